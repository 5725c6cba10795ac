/*
 * Binds the live-chat layout, which has no variables, includes or expressions. mapBindings places
 * the five named views into slots 1 to 5 by id and the root ConstraintLayout into slot 0. The
 * constructor unpacks them and requests one pass, which only clears the single dirty flag.
 */
package com.zenmelin.puppr.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class IapSubscribeLivechatLayoutBindingImpl extends IapSubscribeLivechatLayoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No includes in this layout.
        sIncludes = null;
        // Untagged views are found by id; for example, R.id.anchor lands in slot 2 and becomes the
        // anchor field.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.zenmelin.puppr.R.id.image, 1);
        sViewsWithIds.put(com.zenmelin.puppr.R.id.anchor, 2);
        sViewsWithIds.put(com.zenmelin.puppr.R.id.subtitle, 3);
        sViewsWithIds.put(com.zenmelin.puppr.R.id.subtitle2, 4);
        sViewsWithIds.put(com.zenmelin.puppr.R.id.description, 5);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public IapSubscribeLivechatLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 slots: the root plus the five ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private IapSubscribeLivechatLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observed fields. The casts must match the view types in the layout, or a
        // ClassCastException is thrown here.
        super(bindingComponent, root, 0
            , (com.zenmelin.puppr.views.PupprTextView) bindings[2]
            , (com.zenmelin.puppr.views.PupprTextView) bindings[5]
            , (android.widget.ImageView) bindings[1]
            , (com.zenmelin.puppr.views.PupprTextView) bindings[3]
            , (com.zenmelin.puppr.views.PupprTextView) bindings[4]
            );
        // Slot 0 is the root, and its tag is cleared once it has been found.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root so it can be looked up from the view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The single flag 0x1 stands for the whole binding being dirty.
                mDirtyFlags = 0x1L;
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no change can request a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // The pass only resets the flag; there are no view values to set.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
