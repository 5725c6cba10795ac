/*
 * Holds the subcategory page's product list, disclaimer and intro views as public final fields.
 * The bound ShopSubcategory lives in mSubcategory, which setSubcategory writes and getSubcategory
 * reads.
 */
package app.databinding;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public abstract class ShopSubcategoryBindingBase extends ViewDataBinding {
    // views for binding
    public final androidx.recyclerview.widget.RecyclerView productList;
    public final com.zenmelin.puppr.views.PupprTextView disclaimer;
    public final com.zenmelin.puppr.views.PupprTextView intro;
    // variables
    @Nullable
    protected com.zenmelin.puppr.shop.model.ShopSubcategory mSubcategory;

    protected ShopSubcategoryBindingBase(Object _bindingComponent, android.view.View _root, int _localFieldCount
        , androidx.recyclerview.widget.RecyclerView productList
        , com.zenmelin.puppr.views.PupprTextView disclaimer
        , com.zenmelin.puppr.views.PupprTextView intro
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.productList = productList;
        this.disclaimer = disclaimer;
        this.intro = intro;
    }

    /**
     * Implementations store the value in mSubcategory and schedule a rebind so the text views
     * refresh.
     */
    public abstract void setSubcategory(@Nullable com.zenmelin.puppr.shop.model.ShopSubcategory value);

    @Nullable
    public com.zenmelin.puppr.shop.model.ShopSubcategory getSubcategory() {
        return mSubcategory;
    }
}
