/*
 * Binds a ShopProduct to a product card, recomputing the name, subtitle, buy label and a favorite
 * marker image whenever setProduct or invalidateAll marks the binding dirty. Dirty bit 0x1 means
 * the product changed and 0x2 means a full refresh. executeBindings copies and clears the flags
 * under the lock, reads the product's getters once, derives text and visibility values, and pushes
 * them to the views only when either bit was set. mapBindings fills seven slots: the id-mapped
 * views at 5 and 6, and the views that carry bindings at 1 to 4.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.zenmelin.dogtrainer.R;

public class ShopProductBinding extends ShopProductBindingBase  {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the container and the product image are found by id; their slots 5 and 6 come after
        // the four bound views.
        sViewsWithIds.put(R.id.ll_content, 5);
        sViewsWithIds.put(R.id.iv_product, 6);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @NonNull
    private final android.widget.ImageView productImageView;
    /**
     * Starts with all bits set; invalidateAll in the constructor replaces it with 0x2.
     */
    private long mDirtyFlags = -1L;

    public ShopProductBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ShopProductBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.zenmelin.puppr.views.PupprButton) bindings[2]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.FrameLayout) bindings[5]
            , (com.zenmelin.puppr.views.PupprTextView) bindings[3]
            , (com.zenmelin.puppr.views.PupprTextView) bindings[1]
            );
        // Bound views have their layout tags cleared once cast. Slot 4 becomes productImageView,
        // which is a different view from the base's productImage at slot 6.
        this.buyButton.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.productImageView = (android.widget.ImageView) bindings[4];
        this.productImageView.setTag(null);
        this.subtitle.setTag(null);
        this.name.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 forces a full refresh; together with 0x1 it forms the 0x3 mask that
                // executeBindings checks.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the product first, then sets dirty bit 0x1 under the lock, notifies observers of
     * property id 1 and schedules a rebind. A null product is allowed and binds the defaults shown
     * in executeBindings.
     */
    @Override
    public void setProduct(@Nullable com.zenmelin.puppr.shop.model.ShopProduct Product) {
        this.mProduct = Product;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // property id of the product variable
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared together under the lock. A setProduct call made during
        // this pass sets fresh bits that remain for the next pass instead of being wiped.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The local defaults below are what the views receive for a null product: null name and
        // subtitle text, the buy_on_amazon label, the marker image GONE, and the subtitle VISIBLE.
        com.zenmelin.puppr.shop.model.ShopProduct product = mProduct;
        java.lang.String productGetName = null;
        java.lang.String buyButtonResourcesGetStringBuy_on_amazon = null;
        java.lang.String subtitleText = null;
        boolean productFavorite = false;
        int SubtitleVISIBLESubtitleGONE = 0;
        boolean productGetSubtitleEmpty = false;
        boolean productHideStoreName = false;
        int ProductImageVISIBLE = 0;

        if ((dirtyFlags & 0x3L) != 0) {

                // Each getter is read once here; with a null product every local keeps its
                // default.
                if (product != null) {
                    // read product.name
                    productGetName = product.getName();
                    // read the product's favorite flag
                    productFavorite = product.getSaraFavorite();
                    // read product.subtitle
                    subtitleText = product.getSubtitle();
                    // read product.hideStoreName
                    productHideStoreName = product.getHideStoreName();
                }
            // Bits 0x4 and 0x8 record which buy-label branch was taken; they lie outside the 0x3
            // mask and do not affect whether the views update.
            if((dirtyFlags & 0x3L) != 0) {
                if(productHideStoreName) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            // Bits 0x10 and 0x20 record the favorite branch in the same way, again outside the 0x3
            // mask.
            if((dirtyFlags & 0x3L) != 0) {
                if(productFavorite) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }

                // read product.hideStoreName ? @string/buy : @string/buy_on_amazon
                buyButtonResourcesGetStringBuy_on_amazon = buyButton.getResources().getString(productHideStoreName ? R.string.buy : R.string.buy_on_amazon);

                // favorite badge: View.VISIBLE if favorite, else View.GONE
                ProductImageVISIBLE = productFavorite ? android.view.View.VISIBLE : android.view.View.GONE;

                // read product.subtitle.isEmpty()
                productGetSubtitleEmpty = subtitleText != null ? subtitleText.isEmpty() : false;
            // Example: a subtitle of "" gives isEmpty true, bit 0x80 and View.GONE. A null
            // subtitle counts as not empty, so the view stays VISIBLE with null text.
            if((dirtyFlags & 0x3L) != 0) {
                if(productGetSubtitleEmpty) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }

                // read product.subtitle.isEmpty() ? View.GONE : View.VISIBLE
                SubtitleVISIBLESubtitleGONE = productGetSubtitleEmpty ? android.view.View.GONE : android.view.View.VISIBLE;
        }
        // Views are written only when the product changed or a full refresh was requested; a pass
        // with neither bit leaves them untouched.
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.buyButton, buyButtonResourcesGetStringBuy_on_amazon);
            // The favorite flag drives the visibility of productImageView (slot 4), not of the
            // base's productImage field.
            this.productImageView.setVisibility(ProductImageVISIBLE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitle, subtitleText);
            this.subtitle.setVisibility(SubtitleVISIBLESubtitleGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.name, productGetName);
        }
    }

    /**
     * Variable id 1 is the product, matching the id passed to notifyPropertyChanged. Any other id
     * returns false, and a value of another type throws ClassCastException at the cast.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            if (1 == variableId) {
                setProduct((com.zenmelin.puppr.shop.model.ShopProduct) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
