/*
 * Concrete binding for the shop products screen. It turns the current ShopSubcategory into the
 * header text, the header visibility and the footer disclaimer text. setSubcategory and
 * invalidateAll each set a dirty bit and request a rebind. executeBindings later takes and clears
 * the bits under the lock, derives the values from the subcategory and writes all three header and
 * footer properties whenever either bit is set. The list view is only exposed and is never written
 * here.
 */
package com.zenmelin.puppr.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmelin.puppr.R;
import com.zenmelin.puppr.shop.model.ShopSubcategory;
import com.zenmelin.puppr.views.PupprTextView;

public class ShopProductsFragmentBindingImpl extends ShopProductsFragmentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the list has an id. The header and footer carry binding expressions, so mapBindings
        // finds them by their binding tags and places them in slots 1 and 2.
        sViewsWithIds.put(R.id.rv_products, 3);
    }
    @NonNull
    private final NestedScrollView mboundView0;

    public ShopProductsFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: root, header, footer and list.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ShopProductsFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RecyclerView) bindings[3]
            , (PupprTextView) bindings[2]
            , (PupprTextView) bindings[1]
            );
        this.mboundView0 = (NestedScrollView) bindings[0];
        this.mboundView0.setTag(null);
        // The binding tags on the two text views are cleared once mapping is done.
        this.tvFooter.setTag(null);
        this.tvHeader.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 marks a full rebind, while setSubcategory uses 0x1. executeBindings tests
                // both bits through the 0x3 mask.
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
            // Only variable id 2 is accepted, and it is routed to setSubcategory. Any other id
            // returns false, which tells callers the variable does not belong to this layout.
            if (2 == variableId) {
                setSubcategory((ShopSubcategory) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    @Override
    public void setSubcategory(@Nullable ShopSubcategory Subcategory) {
        // The field is written before the dirty bit is set, so the rebind that follows reads the
        // new value.
        this.mSubcategory = Subcategory;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners on property id 2, the same id setVariable accepts, before scheduling
        // the rebind.
        notifyPropertyChanged(2);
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
            // The flags are copied and reset together under the lock. A setSubcategory that
            // arrives while the views are being updated therefore leaves its bit in place for a
            // later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String subcategoryDisclaimer = null;
        ShopSubcategory subcategory = mSubcategory;
        int tvHeaderVISIBLEGONE = 0;
        boolean subcategoryHideAmazonDisclaimer = false;
        boolean subcategoryIntroEmpty = false;
        String subcategoryIntro = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null subcategory leaves the hide flag false and the intro null. The footer
                // then gets the shop_disclaimer string, and the header stays visible with no text.
                if (subcategory != null) {
                    // read subcategory.hideAmazonDisclaimer
                    subcategoryHideAmazonDisclaimer = subcategory.getHideAmazonDisclaimer();
                    // read subcategory.intro
                    subcategoryIntro = subcategory.getIntro();
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(subcategoryHideAmazonDisclaimer) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
                // Only a non-null empty intro hides the header; a null intro counts as not empty.
                if (subcategoryIntro != null) {
                    // read subcategory.intro.empty
                    subcategoryIntroEmpty = subcategoryIntro.isEmpty();
                }
                // When the hide flag is true, the footer text is cleared; otherwise the footer
                // shows the shop_disclaimer resource.
                if (subcategoryHideAmazonDisclaimer) {
                        subcategoryDisclaimer = "";
                } else {
                        subcategoryDisclaimer = tvFooter.getResources().getString(R.string.shop_disclaimer);
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(subcategoryIntroEmpty) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
                // For example, an intro set to an empty string gives GONE, while an intro with any
                // text gives VISIBLE and shows that text.
                if(subcategoryIntroEmpty) {
                    tvHeaderVISIBLEGONE = View.GONE;
                } else {
                    tvHeaderVISIBLEGONE = View.VISIBLE;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // All three view properties are rewritten together whenever either dirty bit was set.
            TextViewBindingAdapter.setText(this.tvFooter, subcategoryDisclaimer);
            TextViewBindingAdapter.setText(this.tvHeader, subcategoryIntro);
            this.tvHeader.setVisibility(tvHeaderVISIBLEGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
