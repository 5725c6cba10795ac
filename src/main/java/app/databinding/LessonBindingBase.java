/*
 * Abstract base holding the lesson screen's views and its eight included child bindings, typed by
 * their abstract bases so any subclass of those can fill them. Subclasses map the views and pass
 * them in; every field is final and set once in the constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;

import com.zenmelin.puppr.flow.screens.ClickerView;

public abstract class LessonBindingBase extends ViewDataBinding  {

    // views
    public final ImageView arrow;
    /**
     * The footer, header, item and tip fields are child bindings, not views, and each has its own
     * views and pending-binding state.
     */
    public final ButtonBindingBase footer;
    public final VideoCardBindingBase header;
    public final StepBindingBase item1;
    public final StepBindingBase item2;
    public final StepBindingBase item3;
    public final TextViewBindingBase tip1;
    public final TextViewBindingBase tip2;
    public final TextViewBindingBase tip3;
    /**
     * The clicker view is the layout's root, taken from slot 0.
     */
    public final ClickerView clickerView;
    public final LinearLayout container;
    public final RelativeLayout overlay;
    public final NestedScrollView scrollView;

    protected LessonBindingBase(Object bindingComponent, View root, int localFieldCount
        , ImageView arrow
        , ButtonBindingBase footer
        , VideoCardBindingBase header
        , StepBindingBase item1
        , StepBindingBase item2
        , StepBindingBase item3
        , TextViewBindingBase tip1
        , TextViewBindingBase tip2
        , TextViewBindingBase tip3
        , ClickerView clickerView
        , LinearLayout container
        , RelativeLayout overlay
        , NestedScrollView scrollView
    ) {
        // localFieldCount sets how many observable fields the base binding tracks for
        // onFieldChange.
        super(bindingComponent, root, localFieldCount);
        this.arrow = arrow;
        this.footer = footer;
        this.header = header;
        this.item1 = item1;
        this.item2 = item2;
        this.item3 = item3;
        this.tip1 = tip1;
        this.tip2 = tip2;
        this.tip3 = tip3;
        this.clickerView = clickerView;
        this.container = container;
        this.overlay = overlay;
        this.scrollView = scrollView;
    }

}
