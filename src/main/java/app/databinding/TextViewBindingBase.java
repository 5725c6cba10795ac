/*
 * Abstract base for a binding with a single text view; the lesson screen types its three tips with
 * it, and the view is set once in the constructor.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.zenmelin.puppr.views.PupprTextView;

public abstract class TextViewBindingBase extends ViewDataBinding  {

    // views
    public final PupprTextView tipText;

    protected TextViewBindingBase(Object bindingComponent, View root, int localFieldCount
        , PupprTextView tipText
    ) {
        super(bindingComponent, root, localFieldCount);
        this.tipText = tipText;
    }

}
