/*
 * Binds a ConstraintLayout-rooted card with an image and four text views found by id, and no
 * variables. The constructor maps them, passes them to TextCardBindingBase, tags the root and
 * schedules a first pass, which only resets the dirty flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenmelin.puppr.views.PupprTextView;

public class TextCardBinding extends TextCardBindingBase  {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewsWithIds;
    static {
        // Six slots: the root at 0 and the five ids at 1 to 5. The image id comes from another
        // library's resource class.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(com.freshchat.consumer.sdk.R.id.image, 1);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.anchor, 2);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.subtitle, 3);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.subtitle2, 4);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.description, 5);
    }
    // views
    private final ConstraintLayout root;
    // pending-binding flags, all set until the first bind
    private long mDirtyFlags = -1L;

    public TextCardBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includedLayouts, viewsWithIds));
    }
    private TextCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Base parameter order differs from slot order: anchor (slot 2) is first, description
        // (slot 5) second and image (slot 1) third.
        super(bindingComponent, root, 0
            , (PupprTextView) bindings[2]
            , (PupprTextView) bindings[5]
            , (ImageView) bindings[1]
            , (PupprTextView) bindings[3]
            , (PupprTextView) bindings[4]
            );
        this.root = (ConstraintLayout) bindings[0];
        // The tag is cleared after mapping; setRootTag then puts this binding on the root so it
        // can be looked up from the view.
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
            // Sets the flag and schedules a pass; hasPendingBindings returns true until
            // executeBindings clears it.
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
