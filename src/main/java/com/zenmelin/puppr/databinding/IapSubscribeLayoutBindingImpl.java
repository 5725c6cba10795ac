/*
 * Binds the subscription layout, which has no variables, no includes and no expressions, so the
 * binding only locates views once. The id table gives mapBindings one slot for each of 15 named
 * views, and slot 0 holds the root FrameLayout. The constructor casts those slots into the
 * superclass fields, clears the root's tag and requests one pass. That pass only resets the single
 * dirty flag.
 */
package com.zenmelin.puppr.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class IapSubscribeLayoutBindingImpl extends IapSubscribeLayoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No included layouts, so mapBindings gets no include table.
        sIncludes = null;
        // Views with no expression carry no tag and are found by id instead; for example,
        // R.id.close maps to slot 15, which the constructor passes on as close.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.zenmelin.puppr.R.id.paw, 1);
        sViewsWithIds.put(com.zenmelin.puppr.R.id.bone, 2);
        sViewsWithIds.put(com.zenmelin.puppr.R.id.view_pager, 3);
        sViewsWithIds.put(com.zenmelin.puppr.R.id.title, 4);
        sViewsWithIds.put(com.zenmelin.puppr.R.id.selection1, 5);
        sViewsWithIds.put(com.zenmelin.puppr.R.id.selection2, 6);
        sViewsWithIds.put(com.zenmelin.puppr.R.id.select_plan, 7);
        sViewsWithIds.put(com.zenmelin.puppr.R.id.sub1_button, 8);
        sViewsWithIds.put(com.zenmelin.puppr.R.id.sub1_description, 9);
        sViewsWithIds.put(com.zenmelin.puppr.R.id.sub2_button, 10);
        sViewsWithIds.put(com.zenmelin.puppr.R.id.sub2_description, 11);
        sViewsWithIds.put(com.zenmelin.puppr.R.id.legal, 12);
        sViewsWithIds.put(com.zenmelin.puppr.R.id.save, 13);
        sViewsWithIds.put(com.zenmelin.puppr.R.id.save_percent, 14);
        sViewsWithIds.put(com.zenmelin.puppr.R.id.close, 15);
    }
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public IapSubscribeLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 slots: the root plus the 15 ids in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private IapSubscribeLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observed fields, since nothing in this layout is watched. Each cast must match the
        // view's real type in the layout, or construction throws ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[15]
            , (com.zenmelin.puppr.views.PupprTextView) bindings[12]
            , (android.widget.ImageView) bindings[1]
            , (com.zenmelin.puppr.views.PupprTextView) bindings[13]
            , (com.zenmelin.puppr.views.PupprTextView) bindings[14]
            , (com.zenmelin.puppr.views.PupprTextView) bindings[7]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[6]
            , (com.zenmelin.puppr.views.PupprButton) bindings[8]
            , (com.zenmelin.puppr.views.PupprTextView) bindings[9]
            , (com.zenmelin.puppr.views.PupprButton) bindings[10]
            , (com.zenmelin.puppr.views.PupprTextView) bindings[11]
            , (com.zenmelin.puppr.views.PupprTextView) bindings[4]
            , (androidx.viewpager.widget.ViewPager) bindings[3]
            );
        // The root FrameLayout comes from slot 0, the one slot not listed in the id table.
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so the library can find it from that view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag, so setting it marks the whole binding dirty until the next
                // executeBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending only while that one flag is set; with no includes there is nothing else to
            // check.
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
        // Nothing is observed, so no change can schedule a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole pass, because no view has a value to set.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
