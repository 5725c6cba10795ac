/*
 * Binds a FrameLayout-rooted plan selection layout with no variables, using the same fifteen ids,
 * slots and view types as PlanSelectionBinding. The constructor maps the views, hands them to
 * SubscriptionBindingBase in its parameter order, stores this binding on the root and schedules a
 * first pass. Each pass only clears the dirty flag, and no view content is set here.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.zenmelin.puppr.views.PupprButton;
import com.zenmelin.puppr.views.PupprTextView;

public class PlanSelectionLayoutBinding extends SubscriptionBindingBase  {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewsWithIds;
    static {
        // Sixteen slots: the root at 0 and these ids at 1 to 15, so the count passed to
        // mapBindings must stay one more than the highest slot.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.paw, 1);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.bone, 2);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.view_pager, 3);
        viewsWithIds.put(com.google.firebase.R.id.title, 4);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.selection1, 5);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.selection2, 6);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.select_plan, 7);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.sub1_button, 8);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.sub1_description, 9);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.sub2_button, 10);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.sub2_description, 11);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.legal, 12);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.save, 13);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.save_percent, 14);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.close, 15);
    }
    // views
    private final FrameLayout root;
    // pending-binding flags, all set until the first bind
    private long mDirtyFlags = -1L;

    public PlanSelectionLayoutBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, includedLayouts, viewsWithIds));
    }
    private PlanSelectionLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base parameter order, not slot order: slot 2 first, slot 15 second,
        // slot 12 third. A view of an unexpected type at any id makes its cast throw
        // ClassCastException.
        super(bindingComponent, root, 0
            , (ImageView) bindings[2]
            , (ImageView) bindings[15]
            , (PupprTextView) bindings[12]
            , (ImageView) bindings[1]
            , (PupprTextView) bindings[13]
            , (PupprTextView) bindings[14]
            , (PupprTextView) bindings[7]
            , (View) bindings[5]
            , (View) bindings[6]
            , (PupprButton) bindings[8]
            , (PupprTextView) bindings[9]
            , (PupprButton) bindings[10]
            , (PupprTextView) bindings[11]
            , (PupprTextView) bindings[4]
            , (ViewPager) bindings[3]
            );
        this.root = (FrameLayout) bindings[0];
        // The root's tag is cleared once mapping has used it, and setRootTag then stores this
        // binding there for lookup from the view.
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
                mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Synchronized with invalidateAll and executeBindings, which write the flag under the
            // same lock.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // A single bit is enough, as nothing is observed; hasPendingBindings stays true until
            // executeBindings resets it.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
