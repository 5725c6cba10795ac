/*
 * Abstract base exposing the views of a subscription plan screen: bone, paw and close icons, a
 * title, a pager, two plan areas each with a button and a description, and texts for plan choice,
 * savings and legal notes. Both plan selection bindings extend it and pass in views mapped from
 * their layouts; each field is final and set once in the constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.zenmelin.puppr.views.PupprButton;
import com.zenmelin.puppr.views.PupprTextView;

public abstract class SubscriptionBindingBase extends ViewDataBinding  {

    // views
    public final ImageView boneIcon;
    public final ImageView closeIcon;
    public final PupprTextView legalText;
    public final ImageView pawIcon;
    public final PupprTextView saveText;
    public final PupprTextView savePercentText;
    public final PupprTextView selectPlanText;
    /**
     * The two selection fields are typed as plain View, so any view type from the layout is
     * accepted for them.
     */
    public final View selection1;
    public final View selection2;
    public final PupprButton sub1Button;
    public final PupprTextView sub1Description;
    public final PupprButton sub2Button;
    public final PupprTextView sub2Description;
    public final PupprTextView titleText;
    public final ViewPager viewPager;

    protected SubscriptionBindingBase(Object bindingComponent, View root, int localFieldCount
        , ImageView boneIcon
        , ImageView closeIcon
        , PupprTextView legalText
        , ImageView pawIcon
        , PupprTextView saveText
        , PupprTextView savePercentText
        , PupprTextView selectPlanText
        , View selection1
        , View selection2
        , PupprButton sub1Button
        , PupprTextView sub1Description
        , PupprButton sub2Button
        , PupprTextView sub2Description
        , PupprTextView titleText
        , ViewPager viewPager
    ) {
        // Both subclasses pass a local field count of 0, so no observable fields are tracked.
        super(bindingComponent, root, localFieldCount);
        this.boneIcon = boneIcon;
        this.closeIcon = closeIcon;
        this.legalText = legalText;
        this.pawIcon = pawIcon;
        this.saveText = saveText;
        this.savePercentText = savePercentText;
        this.selectPlanText = selectPlanText;
        this.selection1 = selection1;
        this.selection2 = selection2;
        this.sub1Button = sub1Button;
        this.sub1Description = sub1Description;
        this.sub2Button = sub2Button;
        this.sub2Description = sub2Description;
        this.titleText = titleText;
        this.viewPager = viewPager;
    }

}
