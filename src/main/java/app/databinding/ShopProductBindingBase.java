/*
 * Declares the product card's five views as public final fields, plus the bound ShopProduct in
 * mProduct, which subclasses write through setProduct and callers read through getProduct. The
 * views are fixed at construction; only mProduct changes afterward.
 */
package app.databinding;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public abstract class ShopProductBindingBase extends ViewDataBinding {
    // views for binding
    public final com.zenmelin.puppr.views.PupprButton buyButton;
    public final android.widget.ImageView productImage;
    public final android.widget.FrameLayout container;
    public final com.zenmelin.puppr.views.PupprTextView subtitle;
    public final com.zenmelin.puppr.views.PupprTextView name;
    // variables
    @Nullable
    protected com.zenmelin.puppr.shop.model.ShopProduct mProduct;

    protected ShopProductBindingBase(Object _bindingComponent, android.view.View _root, int _localFieldCount
        , com.zenmelin.puppr.views.PupprButton buyButton
        , android.widget.ImageView productImage
        , android.widget.FrameLayout container
        , com.zenmelin.puppr.views.PupprTextView subtitle
        , com.zenmelin.puppr.views.PupprTextView name
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.buyButton = buyButton;
        this.productImage = productImage;
        this.container = container;
        this.subtitle = subtitle;
        this.name = name;
    }

    /**
     * Implementations store the value in mProduct and schedule a rebind so the views reflect it.
     */
    public abstract void setProduct(@Nullable com.zenmelin.puppr.shop.model.ShopProduct value);

    @Nullable
    public com.zenmelin.puppr.shop.model.ShopProduct getProduct() {
        return mProduct;
    }
}
