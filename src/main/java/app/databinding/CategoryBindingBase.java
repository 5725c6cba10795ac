/*
 * Holds the icon image view and the label text view of a category layout as public final fields,
 * set once in the constructor from views the subclass found.
 */
package app.databinding;

import androidx.databinding.ViewDataBinding;

public abstract class CategoryBindingBase extends ViewDataBinding {
    // views for binding
    public final com.zenmelin.puppr.views.PupprImageView icon;
    public final com.zenmelin.puppr.views.PupprTextView label;

    /**
     * _localFieldCount goes straight to ViewDataBinding; the subclass passes 0.
     */
    protected CategoryBindingBase(Object _bindingComponent, android.view.View _root, int _localFieldCount
        , com.zenmelin.puppr.views.PupprImageView icon
        , com.zenmelin.puppr.views.PupprTextView label
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.icon = icon;
        this.label = label;
    }
}
