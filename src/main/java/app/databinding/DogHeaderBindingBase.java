/*
 * Declares the eight header views as public final fields and assigns each one once in the
 * constructor. The subclass supplies the views in the parameter order shown, which is alphabetical
 * by field name and not the order of the view slots.
 */
package app.databinding;

import androidx.databinding.ViewDataBinding;

public abstract class DogHeaderBindingBase extends ViewDataBinding {
    // views for binding
    public final android.widget.ImageView bone;
    public final android.widget.ImageView chatBubble;
    public final com.zenmelin.puppr.views.PupprButton enterButton;
    public final android.widget.ImageView headerDog;
    public final android.widget.ImageView paw;
    public final com.zenmelin.puppr.views.PupprTextView subtitle;
    public final com.zenmelin.puppr.views.PupprTextView title;
    public final com.zenmelin.puppr.views.PupprTextView unread;

    /**
     * Each parameter must be the view the subclass cast for that name. Nothing here checks it, so
     * swapping two arguments of the same type binds them to the wrong fields without any error.
     */
    protected DogHeaderBindingBase(Object _bindingComponent, android.view.View _root, int _localFieldCount
        , android.widget.ImageView bone
        , android.widget.ImageView chatBubble
        , com.zenmelin.puppr.views.PupprButton enterButton
        , android.widget.ImageView headerDog
        , android.widget.ImageView paw
        , com.zenmelin.puppr.views.PupprTextView subtitle
        , com.zenmelin.puppr.views.PupprTextView title
        , com.zenmelin.puppr.views.PupprTextView unread
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bone = bone;
        this.chatBubble = chatBubble;
        this.enterButton = enterButton;
        this.headerDog = headerDog;
        this.paw = paw;
        this.subtitle = subtitle;
        this.title = title;
        this.unread = unread;
    }
}
