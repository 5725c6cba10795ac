/*
 * Binds a lesson screen whose root is the clicker view and which embeds eight child bindings: a
 * header, three step items, three tips and a done footer. The constructor maps views and includes,
 * attaches each child as a contained binding, tags the root and invalidates everything. Each
 * binding pass clears this binding's flags and then runs the children's pending bindings.
 * hasPendingBindings checks this binding first and then each child.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenmelin.dogtrainer.R;
import com.zenmelin.puppr.flow.screens.ClickerView;

public class LessonBinding extends LessonBindingBase  {

    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    static {
        // Thirteen slots in all. Slot 0 is the root and slot 1 the container; the container's
        // includes fill slots 2 to 9 in the order of the layout names, and slots 10 to 12 hold the
        // views found by id below.
        includedLayouts = new ViewDataBinding.IncludedLayouts(13);
        includedLayouts.setIncludes(
            1, new String[]{"lesson_header", "lesson_item", "lesson_item", "lesson_item", "lesson_tip_item", "lesson_tip_item", "lesson_tip_item", "lesson_footer_done"},
            new int[]{2, 3, 4, 5, 6, 7, 8, 9},
            new int[]{R.layout.lesson_header, R.layout.lesson_item, R.layout.lesson_item,
                R.layout.lesson_item, R.layout.lesson_tip_item, R.layout.lesson_tip_item,
                R.layout.lesson_tip_item, R.layout.lesson_footer_done});
    }
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.scroll_view, 10);
        viewsWithIds.put(R.id.overlay, 11);
        viewsWithIds.put(R.id.arrow, 12);
    }
    // pending-binding flags, all set until the first bind
    private long mDirtyFlags = -1L;

    public LessonBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, includedLayouts, viewsWithIds));
    }
    private LessonBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 8 gives one observable field per included binding, and
        // onFieldChange reads these as ids 0 to 7.
        super(bindingComponent, root, 8
            , (ImageView) bindings[12]
            , (ButtonBindingBase) bindings[9]
            , (VideoCardBindingBase) bindings[2]
            , (StepBindingBase) bindings[3]
            , (StepBindingBase) bindings[4]
            , (StepBindingBase) bindings[5]
            , (TextViewBindingBase) bindings[6]
            , (TextViewBindingBase) bindings[7]
            , (TextViewBindingBase) bindings[8]
            , (ClickerView) bindings[0]
            , (LinearLayout) bindings[1]
            , (RelativeLayout) bindings[11]
            , (NestedScrollView) bindings[10]
            );
        // Links each child to this binding, so a child's rebind request goes through this binding
        // instead of being scheduled on its own.
        setContainedBinding(footer);
        setContainedBinding(header);
        setContainedBinding(item1);
        setContainedBinding(item2);
        setContainedBinding(item3);
        setContainedBinding(tip1);
        setContainedBinding(tip2);
        setContainedBinding(tip3);
        clickerView.setTag(null);
        container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
                mDirtyFlags = 0L;
        }
        executeBindingsOn(header);
        executeBindingsOn(item1);
        executeBindingsOn(item2);
        executeBindingsOn(item3);
        executeBindingsOn(tip1);
        executeBindingsOn(tip2);
        executeBindingsOn(tip3);
        executeBindingsOn(footer);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A child can still be dirty after this binding's flags are zero. For example, if only
        // tip2 was invalidated after the last pass, this method returns true at the tip2 check.
        if (header.hasPendingBindings()) {
            return true;
        }
        if (item1.hasPendingBindings()) {
            return true;
        }
        if (item2.hasPendingBindings()) {
            return true;
        }
        if (item3.hasPendingBindings()) {
            return true;
        }
        if (tip1.hasPendingBindings()) {
            return true;
        }
        if (tip2.hasPendingBindings()) {
            return true;
        }
        if (tip3.hasPendingBindings()) {
            return true;
        }
        if (footer.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x100 is bit 8, just above the eight include bits 0x1 to 0x80 that onFieldChange
            // sets, so it never overlaps them.
            mDirtyFlags = 0x100L;
        }
        header.invalidateAll();
        item1.invalidateAll();
        item2.invalidateAll();
        item3.invalidateAll();
        tip1.invalidateAll();
        tip2.invalidateAll();
        tip3.invalidateAll();
        footer.invalidateAll();
        // The children are invalidated first. Each is a contained binding, so their rebind
        // requests also go through this binding.
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Fields 0 to 7 are the eight included bindings. A whole-object change (field id 0) sets
        // that include's bit.
        if (localFieldId >= 0 && localFieldId < 8 && fieldId == 0) {
            synchronized(this) {
                    // For example, local field 3 with field id 0 sets 1L << 3, which is 0x8; a
                    // non-zero field id falls through and returns false.
                    mDirtyFlags |= 1L << localFieldId;
            }
            return true;
        }
        return false;
    }
}
