/*
 * Binds the clicker layout, in which no view carries an expression and the only live parts are
 * eight included bindings: a header, three steps, three tips and a footer. The static tables tell
 * mapBindings which of 13 slots each view fills. The constructor casts those slots into the
 * superclass fields, links each include as a child, and marks everything dirty. mDirtyFlags holds
 * one bit per include plus bit 8 for a full invalidation. onFieldChange sets the include bits, and
 * executeBindings clears every bit and then forwards the pass to each include.
 */
package com.zenmelin.puppr.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ClickerBindingImpl extends ClickerBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Sized to the 13 binding slots: slot 0 is the root ClickerView, slot 1 lessonList, slots
        // 2 to 9 the includes, and slots 10 to 12 views found only by id.
        sIncludes = new ViewDataBinding.IncludedLayouts(13);
        // Every include sits inside slot 1, the lessonList container. The three parallel arrays
        // give each include's layout name, its slot and its layout id, so the fifth entry puts a
        // lesson_tip_item binding into slot 6, which the constructor passes on as clickerTip1.
        sIncludes.setIncludes(1, 
            new String[] {"lesson_header", "lesson_item", "lesson_item", "lesson_item", "lesson_tip_item", "lesson_tip_item", "lesson_tip_item", "lesson_footer_done"},
            new int[] {2, 3, 4, 5, 6, 7, 8, 9},
            new int[] {com.zenmelin.puppr.R.layout.lesson_header, com.zenmelin.puppr.R.layout.lesson_item, com.zenmelin.puppr.R.layout.lesson_item, com.zenmelin.puppr.R.layout.lesson_item, com.zenmelin.puppr.R.layout.lesson_tip_item, com.zenmelin.puppr.R.layout.lesson_tip_item, com.zenmelin.puppr.R.layout.lesson_tip_item, com.zenmelin.puppr.R.layout.lesson_footer_done});
        // Views that have an id but no binding expression carry no tag, so mapBindings finds them
        // through this table; slots 10, 11 and 12 become scrollView, overlay and arrow.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.zenmelin.puppr.R.id.scroll_view, 10);
        sViewsWithIds.put(com.zenmelin.puppr.R.id.overlay, 11);
        sViewsWithIds.put(com.zenmelin.puppr.R.id.arrow, 12);
    }

    public ClickerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root once and returns the filled 13-element array, which the
        // private constructor then unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ClickerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 8 is the number of observed local fields, one per include, matching onFieldChange cases
        // 0 to 7. Each slot index must stay in step with the tables above; for example,
        // bindings[12] is the arrow because R.id.arrow maps to 12.
        super(bindingComponent, root, 8
            , (android.widget.ImageView) bindings[12]
            , (com.zenmelin.puppr.databinding.LessonFooterDoneBinding) bindings[9]
            , (com.zenmelin.puppr.databinding.LessonHeaderBinding) bindings[2]
            , (com.zenmelin.puppr.databinding.LessonItemBinding) bindings[3]
            , (com.zenmelin.puppr.databinding.LessonItemBinding) bindings[4]
            , (com.zenmelin.puppr.databinding.LessonItemBinding) bindings[5]
            , (com.zenmelin.puppr.databinding.LessonTipItemBinding) bindings[6]
            , (com.zenmelin.puppr.databinding.LessonTipItemBinding) bindings[7]
            , (com.zenmelin.puppr.databinding.LessonTipItemBinding) bindings[8]
            , (com.zenmelin.puppr.flow.screens.ClickerView) bindings[0]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[11]
            , (androidx.core.widget.NestedScrollView) bindings[10]
            );
        // Makes this binding the container of each include, so a rebind requested by any of them
        // is routed up to this binding and runs inside its executeBindings.
        setContainedBinding(this.clickerFooter);
        setContainedBinding(this.clickerHeader);
        setContainedBinding(this.clickerStep1);
        setContainedBinding(this.clickerStep2);
        setContainedBinding(this.clickerStep3);
        setContainedBinding(this.clickerTip1);
        setContainedBinding(this.clickerTip2);
        setContainedBinding(this.clickerTip3);
        // Clears the tags that mapBindings used to find these two bound views, which leaves the
        // views' tags free afterwards.
        this.clickerView.setTag(null);
        this.lessonList.setTag(null);
        // Stores this binding on the root view so the library can find it again from that view.
        setRootTag(root);
        // Runs after every field and container link is set, so the first pass covers this binding
        // and all eight includes.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x100 is flag 8 in the mapping at the end of the class, the flag not tied to any
                // include; the include bits are left for their own onChange methods.
                mDirtyFlags = 0x100L;
        }
        // Each include's own invalidateAll also requests a rebind, and because of
        // setContainedBinding that request reaches this binding.
        clickerHeader.invalidateAll();
        clickerStep1.invalidateAll();
        clickerStep2.invalidateAll();
        clickerStep3.invalidateAll();
        clickerTip1.invalidateAll();
        clickerTip2.invalidateAll();
        clickerTip3.invalidateAll();
        clickerFooter.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Checks this binding's own flags under the lock first, then each include in turn,
            // returning true at the first dirty one; it returns false only when all nine are
            // clean.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (clickerHeader.hasPendingBindings()) {
            return true;
        }
        if (clickerStep1.hasPendingBindings()) {
            return true;
        }
        if (clickerStep2.hasPendingBindings()) {
            return true;
        }
        if (clickerStep3.hasPendingBindings()) {
            return true;
        }
        if (clickerTip1.hasPendingBindings()) {
            return true;
        }
        if (clickerTip2.hasPendingBindings()) {
            return true;
        }
        if (clickerTip3.hasPendingBindings()) {
            return true;
        }
        if (clickerFooter.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Records the owner for this binding, then hands the same owner to each of the eight
        // includes.
        super.setLifecycleOwner(lifecycleOwner);
        clickerHeader.setLifecycleOwner(lifecycleOwner);
        clickerStep1.setLifecycleOwner(lifecycleOwner);
        clickerStep2.setLifecycleOwner(lifecycleOwner);
        clickerStep3.setLifecycleOwner(lifecycleOwner);
        clickerTip1.setLifecycleOwner(lifecycleOwner);
        clickerTip2.setLifecycleOwner(lifecycleOwner);
        clickerTip3.setLifecycleOwner(lifecycleOwner);
        clickerFooter.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the observed-field slot of each include, and this order does not follow
        // the field order. For example, a change from clickerHeader arrives as id 3 and sets bit
        // 0x8. Any id outside 0 to 7 returns false, so no rebind follows.
        switch (localFieldId) {
            case 0 :
                return onChangeClickerTip2((com.zenmelin.puppr.databinding.LessonTipItemBinding) object, fieldId);
            case 1 :
                return onChangeClickerTip3((com.zenmelin.puppr.databinding.LessonTipItemBinding) object, fieldId);
            case 2 :
                return onChangeClickerTip1((com.zenmelin.puppr.databinding.LessonTipItemBinding) object, fieldId);
            case 3 :
                return onChangeClickerHeader((com.zenmelin.puppr.databinding.LessonHeaderBinding) object, fieldId);
            case 4 :
                return onChangeClickerFooter((com.zenmelin.puppr.databinding.LessonFooterDoneBinding) object, fieldId);
            case 5 :
                return onChangeClickerStep1((com.zenmelin.puppr.databinding.LessonItemBinding) object, fieldId);
            case 6 :
                return onChangeClickerStep2((com.zenmelin.puppr.databinding.LessonItemBinding) object, fieldId);
            case 7 :
                return onChangeClickerStep3((com.zenmelin.puppr.databinding.LessonItemBinding) object, fieldId);
        }
        return false;
    }
    // field id 0 means "all fields changed"
    private boolean onChangeClickerTip2(com.zenmelin.puppr.databinding.LessonTipItemBinding ClickerTip2, int fieldId) {
        // Only a whole-binding change (field id 0) counts; any other id returns false. Returning
        // true makes the library request a rebind. The bit is set under the same lock that
        // executeBindings uses to clear it.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same rule as for clickerTip2, recorded in bit 0x2.
     */
    private boolean onChangeClickerTip3(com.zenmelin.puppr.databinding.LessonTipItemBinding ClickerTip3, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeClickerTip1(com.zenmelin.puppr.databinding.LessonTipItemBinding ClickerTip1, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same rule, recorded in bit 0x8 for the header.
     */
    private boolean onChangeClickerHeader(com.zenmelin.puppr.databinding.LessonHeaderBinding ClickerHeader, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeClickerFooter(com.zenmelin.puppr.databinding.LessonFooterDoneBinding ClickerFooter, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeClickerStep1(com.zenmelin.puppr.databinding.LessonItemBinding ClickerStep1, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeClickerStep2(com.zenmelin.puppr.databinding.LessonItemBinding ClickerStep2, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same rule, recorded in bit 0x80, the highest include bit.
     */
    private boolean onChangeClickerStep3(com.zenmelin.puppr.databinding.LessonItemBinding ClickerStep3, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Flags are cleared before the includes run, so a change reported while they run sets a
        // new bit and leads to another pass instead of being wiped out.
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // No view here has an expression, so the whole pass is running each include's pending
        // bindings, in the same order used by invalidateAll.
        executeBindingsOn(clickerHeader);
        executeBindingsOn(clickerStep1);
        executeBindingsOn(clickerStep2);
        executeBindingsOn(clickerStep3);
        executeBindingsOn(clickerTip1);
        executeBindingsOn(clickerTip2);
        executeBindingsOn(clickerTip3);
        executeBindingsOn(clickerFooter);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): clickerTip2
        flag 1 (0x2L): clickerTip3
        flag 2 (0x4L): clickerTip1
        flag 3 (0x8L): clickerHeader
        flag 4 (0x10L): clickerFooter
        flag 5 (0x20L): clickerStep1
        flag 6 (0x40L): clickerStep2
        flag 7 (0x80L): clickerStep3
        flag 8 (0x100L): null
    flag mapping end*/
}
