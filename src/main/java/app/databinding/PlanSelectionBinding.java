/*
 * Binds a FrameLayout-rooted plan selection screen with fifteen views found by id and no
 * variables: icons, a pager, two selectable plan areas with their buttons and descriptions, and
 * several texts. The constructor maps the views by id, passes them to SubscriptionBindingBase,
 * tags the root with this binding and schedules a first pass. Binding passes only reset the dirty
 * flag, so this class writes nothing to the views.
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

public class PlanSelectionBinding extends SubscriptionBindingBase  {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewsWithIds;
    static {
        // Slot 0 is the root and the fifteen ids take slots 1 to 15, matching the size of 16
        // passed to mapBindings. If an id is missing from the layout, its slot stays null and so
        // does the matching field.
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

    public PlanSelectionBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, includedLayouts, viewsWithIds));
    }
    private PlanSelectionBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, so slot 2 (bone) goes first and
        // slot 15 (close) second. selection1 and selection2 are cast only to View, so any view
        // type is accepted there.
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
        // mapBindings has already found the root, so its tag is cleared; setRootTag then stores
        // this binding on the root view.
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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Sets one bit and schedules a pass; executeBindings clears the flag back to zero.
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
