/*
 * Binds a ShopSubcategory to a scrolling page with an intro text, a disclaimer text and a product
 * RecyclerView. setSubcategory sets dirty bit 0x1 and invalidateAll sets 0x2. executeBindings
 * copies and clears those flags, reads the subcategory's disclaimer flag and intro, and updates
 * the two text views when either bit was set. The RecyclerView is only exposed for callers to
 * fill; no data is bound to it here.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.zenmelin.dogtrainer.R;

public class ShopSubcategoryBinding extends ShopSubcategoryBindingBase  {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the list is found by id, at slot 3. The intro (slot 1) and disclaimer (slot 2) are
        // bound views whose tags the constructor clears.
        sViewsWithIds.put(R.id.rv_products, 3);
    }
    // views
    @NonNull
    private final androidx.core.widget.NestedScrollView rootScroll;
    /**
     * Starts with all bits set; the constructor's invalidateAll replaces it with 0x2.
     */
    private long mDirtyFlags = -1L;

    public ShopSubcategoryBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ShopSubcategoryBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (com.zenmelin.puppr.views.PupprTextView) bindings[2]
            , (com.zenmelin.puppr.views.PupprTextView) bindings[1]
            );
        this.rootScroll = (androidx.core.widget.NestedScrollView) bindings[0];
        this.rootScroll.setTag(null);
        this.disclaimer.setTag(null);
        this.intro.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 requests a full refresh and pairs with 0x1 in the 0x3 mask that
                // executeBindings tests.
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
     * Stores the value, marks bit 0x1, notifies property id 2 and schedules a rebind; null is
     * accepted.
     */
    @Override
    public void setSubcategory(@Nullable com.zenmelin.puppr.shop.model.ShopSubcategory Subcategory) {
        this.mSubcategory = Subcategory;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // property id of the subcategory variable
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under one lock, so a change that arrives mid-pass keeps
        // its bit for the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // For a null subcategory the defaults apply: the disclaimer shows the shop_disclaimer
        // string, and the intro gets null text but stays VISIBLE.
        boolean subcategoryHideAmazonDisclaimer = false;
        java.lang.String subcategoryGetIntro = null;
        com.zenmelin.puppr.shop.model.ShopSubcategory subcategory = mSubcategory;
        java.lang.String disclaimerResourcesGetStringShop_disclaimer = null;
        boolean subcategoryGetIntroEmpty = false;
        int introVISIBLEIntroInVISIBLE = 0;

        if ((dirtyFlags & 0x3L) != 0) {

                if (subcategory != null) {
                    // read subcategory.hideAmazonDisclaimer
                    subcategoryHideAmazonDisclaimer = subcategory.getHideAmazonDisclaimer();
                    // read subcategory.intro
                    subcategoryGetIntro = subcategory.getIntro();
                }
            // Bits 0x10 and 0x20 note the disclaimer branch, and 0x4 and 0x8 the intro branch;
            // none of them affects the 0x3 test that gates view updates.
            if((dirtyFlags & 0x3L) != 0) {
                if(subcategoryHideAmazonDisclaimer) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }

                // read subcategory.hideAmazonDisclaimer ? "" : @string/shop_disclaimer
                disclaimerResourcesGetStringShop_disclaimer = subcategoryHideAmazonDisclaimer ? "" : disclaimer.getResources().getString(R.string.shop_disclaimer);

                // read subcategory.intro.isEmpty()
                subcategoryGetIntroEmpty = subcategoryGetIntro != null ? subcategoryGetIntro.isEmpty() : false;
            // Example: an intro of "" is empty, so bit 0x8 is set and the intro becomes GONE; a
            // null or non-empty intro gives VISIBLE.
            if((dirtyFlags & 0x3L) != 0) {
                if(subcategoryGetIntroEmpty) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }

                // read subcategory.intro.isEmpty() ? View.GONE : View.VISIBLE
                introVISIBLEIntroInVISIBLE = subcategoryGetIntroEmpty ? android.view.View.GONE : android.view.View.VISIBLE;
        }
        // A hidden disclaimer gets empty text, and its visibility is never changed here.
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.disclaimer, disclaimerResourcesGetStringShop_disclaimer);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.intro, subcategoryGetIntro);
            this.intro.setVisibility(introVISIBLEIntroInVISIBLE);
        }
    }

    /**
     * Id 2 is the subcategory, matching notifyPropertyChanged; other ids return false, and a value
     * of the wrong type fails at the cast.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            if (2 == variableId) {
                setSubcategory((com.zenmelin.puppr.shop.model.ShopSubcategory) variable);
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
