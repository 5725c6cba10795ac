/*
 * Holds the product RecyclerView of a shop list layout as a public final field, set once by the
 * constructor from the view the subclass found.
 */
package app.databinding;

import androidx.databinding.ViewDataBinding;

public abstract class ShopListBindingBase extends ViewDataBinding {
    // views for binding
    public final androidx.recyclerview.widget.RecyclerView productList;

    protected ShopListBindingBase(Object _bindingComponent, android.view.View _root, int _localFieldCount
        , androidx.recyclerview.widget.RecyclerView productList
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.productList = productList;
    }
}
