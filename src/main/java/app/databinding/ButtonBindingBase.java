/*
 * Abstract binding base that holds the one button view found in its layout; a subclass supplies
 * that view after mapping the layout's views.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.zenmelin.puppr.views.PupprButton;

public abstract class ButtonBindingBase extends ViewDataBinding  {

    // views
    public final PupprButton doneButton;

    protected ButtonBindingBase(Object bindingComponent, View root, int localFieldCount
        , PupprButton doneButton
    ) {
        super(bindingComponent, root, localFieldCount);
        this.doneButton = doneButton;
    }

}
