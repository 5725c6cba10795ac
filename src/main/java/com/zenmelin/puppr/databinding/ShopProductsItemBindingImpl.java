/*
 * Concrete binding for a product row that maps a ShopProduct onto the row's widgets: the title and
 * subtitle text, the subtitle visibility, the buy button label and the visibility of an image held
 * in slot 4. setProduct and invalidateAll set dirty bits and request a rebind. executeBindings
 * swaps the bits out under the lock, reads the product's four fields once and, when either bit is
 * set, writes all five view properties in one pass. The product image and content frame are
 * exposed but not written here.
 */
package com.zenmelin.puppr.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.zenmelin.puppr.R;
import com.zenmelin.puppr.shop.model.ShopProduct;
import com.zenmelin.puppr.views.PupprButton;
import com.zenmelin.puppr.views.PupprTextView;

public class ShopProductsItemBindingImpl extends ShopProductsItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only ll_content and iv_product have ids, and they take slots 5 and 6. The button, title,
        // subtitle and slot-4 image are found through their binding tags in slots 1 to 4.
        sViewsWithIds.put(R.id.ll_content, 5);
        sViewsWithIds.put(R.id.iv_product, 6);
    }
    @NonNull
    private final ConstraintLayout mboundView0;
    /**
     * Image with no public field; its visibility follows the product's favourite flag.
     */
    @NonNull
    private final ImageView mboundView4;

    public ShopProductsItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: the root, four tagged views and two id views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ShopProductsItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (PupprButton) bindings[2]
            , (ImageView) bindings[6]
            , (FrameLayout) bindings[5]
            , (PupprTextView) bindings[3]
            , (PupprTextView) bindings[1]
            );
        // Binding tags are cleared on every view that carries an expression, including the root.
        this.btnBuy.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView4 = (ImageView) bindings[4];
        this.mboundView4.setTag(null);
        this.tvSubtitle.setTag(null);
        this.tvTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 forces a full rebind, and 0x1 is the bit setProduct uses. executeBindings
                // tests both with the 0x3 mask.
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Variable id 1 is the product; every other id is rejected with false.
            if (1 == variableId) {
                setProduct((ShopProduct) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    @Override
    public void setProduct(@Nullable ShopProduct Product) {
        // The product is stored before the dirty bit is set, so the scheduled rebind sees it.
        this.mProduct = Product;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Fires the change on property id 1 before the rebind is requested.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are taken and cleared under the lock. A setProduct that runs during the
            // view writes below therefore sets the dirty bit again instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String productName = null;
        boolean productHideStoreName = false;
        int mboundView4VISIBLEGONE = 0;
        String productSubtitle = null;
        boolean productSubtitleEmpty = false;
        ShopProduct product = mProduct;
        String btnBuyAndroidStringBuyOnAmazonAndroidStringBuy = null;
        int tvSubtitleVISIBLEGONE = 0;
        boolean productSaraFavorite = false;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null product, every flag stays false and the texts stay null. The button
                // then gets R.string.buy_on_amazon, the slot-4 image is GONE, the title and
                // subtitle receive null text, and the subtitle stays VISIBLE.
                if (product != null) {
                    // read product.hideStoreName
                    productHideStoreName = product.getHideStoreName();
                    // read product.name
                    productName = product.getName();
                    // read product.saraFavorite
                    productSaraFavorite = product.getSaraFavorite();
                    // read product.subtitle
                    productSubtitle = product.getSubtitle();
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(productHideStoreName) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(productSaraFavorite) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
                // For example, hideStoreName true gives the plain R.string.buy label, and false
                // gives the other buy resource.
                if(productHideStoreName) {
                    btnBuyAndroidStringBuyOnAmazonAndroidStringBuy = btnBuy.getResources().getString(R.string.buy);
                } else {
                    btnBuyAndroidStringBuyOnAmazonAndroidStringBuy = btnBuy.getResources().getString(R.string.buy_on_amazon);
                }
                // The slot-4 image shows only for products whose favourite flag is true.
                if(productSaraFavorite) {
                    mboundView4VISIBLEGONE = View.VISIBLE;
                } else {
                    mboundView4VISIBLEGONE = View.GONE;
                }
                // A null subtitle is treated as non-empty, so the subtitle view stays visible;
                // only a non-null empty subtitle hides it.
                if (productSubtitle != null) {
                    // read product.subtitle.empty
                    productSubtitleEmpty = productSubtitle.isEmpty();
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(productSubtitleEmpty) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
                if(productSubtitleEmpty) {
                    tvSubtitleVISIBLEGONE = View.GONE;
                } else {
                    tvSubtitleVISIBLEGONE = View.VISIBLE;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Every bound property is rewritten whenever either dirty bit is set, even if only one
            // product field changed.
            TextViewBindingAdapter.setText(this.btnBuy, btnBuyAndroidStringBuyOnAmazonAndroidStringBuy);
            this.mboundView4.setVisibility(mboundView4VISIBLEGONE);
            TextViewBindingAdapter.setText(this.tvSubtitle, productSubtitle);
            this.tvSubtitle.setVisibility(tvSubtitleVISIBLEGONE);
            TextViewBindingAdapter.setText(this.tvTitle, productName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
