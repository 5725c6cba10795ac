/*
 * Binds a ConstraintLayout header of eight views (four images, a button and three text views) and
 * exposes them through DogHeaderBindingBase. mapBindings fills a nine-slot array with the root at
 * slot 0 and each id from sViewsWithIds at its mapped slot. The private constructor passes the
 * slots to the base in that constructor's parameter order, not in slot order. Nothing is bound
 * from data: invalidateAll marks the binding dirty and executeBindings only clears the flag.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

import com.zenmelin.dogtrainer.R;

public class DogHeaderBinding extends DogHeaderBindingBase  {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The slot numbers here decide which array element each base-class field receives; for
        // example, enter_button is slot 7, which becomes enterButton.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.header_dog, 1);
        sViewsWithIds.put(R.id.bone, 2);
        sViewsWithIds.put(R.id.chat_bubble, 3);
        sViewsWithIds.put(R.id.paw, 4);
        sViewsWithIds.put(com.google.firebase.R.id.title, 5);
        sViewsWithIds.put(R.id.subtitle, 6);
        sViewsWithIds.put(R.id.enter_button, 7);
        sViewsWithIds.put(R.id.unread, 8);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    private long mDirtyFlags = -1L;

    public DogHeaderBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private DogHeaderBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's order (bone, chatBubble, enterButton, headerDog,
        // …), so slot 2 comes first. A wrong index would hand the wrong view to a field, or throw
        // ClassCastException when the types differ.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (com.zenmelin.puppr.views.PupprButton) bindings[7]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[4]
            , (com.zenmelin.puppr.views.PupprTextView) bindings[6]
            , (com.zenmelin.puppr.views.PupprTextView) bindings[5]
            , (com.zenmelin.puppr.views.PupprTextView) bindings[8]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and requests a rebind, so hasPendingBindings reports true until
        // executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * True while any dirty bit is set; it reads under the same lock that invalidateAll and
     * executeBindings write under.
     */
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
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * Accepts any id and returns true without storing a value.
     */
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
