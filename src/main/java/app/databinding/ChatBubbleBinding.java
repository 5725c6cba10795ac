/*
 * Binds a ConstraintLayout-rooted layout with five views found by id and no variables. The
 * constructor maps the views into an array, hands them to the base class, stores this binding on
 * the root and schedules a first pass. Binding passes only clear the dirty flag, so this class
 * writes nothing to the views.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenmelin.puppr.views.PupprTextView;

public class ChatBubbleBinding extends PhotoGridBindingBase  {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Maps each view id to its slot in the array that mapBindings fills. Slot 0 is the root, so
     * ids at slots 1 to 5 match the count of 6 passed below.
     */
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.header_dog, 1);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.bone, 2);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.chat_bubble, 3);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.paw, 4);
        viewsWithIds.put(com.google.firebase.R.id.title, 5);
    }
    // views
    private final ConstraintLayout root;
    // pending-binding flags, all set until the first bind
    private long mDirtyFlags = -1L;

    public ChatBubbleBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includedLayouts, viewsWithIds));
    }
    private ChatBubbleBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots go in base-class parameter order, not id order: slot 2 goes first and slot 1
        // third. If the layout holds another view type at one of these ids, its cast throws
        // ClassCastException.
        super(bindingComponent, root, 0
            , (ImageView) bindings[2]
            , (ImageView) bindings[3]
            , (ImageView) bindings[1]
            , (ImageView) bindings[4]
            , (PupprTextView) bindings[5]
            );
        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag(null);
        // Stores this binding on the root so it can later be fetched from the view.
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
