/*
 * Binds a ConstraintLayout-rooted video card with fifteen views found by id and no variables: a
 * media area with a video, thumbnail, image and loading bar; an icon; difficulty, status and
 * description texts; a spinner; and a row of four bone images. The constructor maps them by id,
 * hands them to VideoCardBindingBase, tags the root and schedules a first pass, which only clears
 * the dirty flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenmelin.puppr.views.PupprTextView;

public class VideoCardBinding extends VideoCardBindingBase  {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewsWithIds;
    static {
        // Sixteen slots: the root at 0 and the ids at 1 to 15 in this order, matching the count of
        // 16 passed to mapBindings. An id absent from the layout leaves its slot and its field
        // null.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.media_container, 1);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.video, 2);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.thumb, 3);
        viewsWithIds.put(com.freshchat.consumer.sdk.R.id.image, 4);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.video_loading, 5);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.safe_for_puppies_icon, 6);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.difficulty, 7);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.bone_container, 8);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.bone1, 9);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.bone2, 10);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.bone3, 11);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.bone4, 12);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.status, 13);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.spinner, 14);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.description, 15);
    }
    // views
    private final ConstraintLayout root;
    // pending-binding flags, all set until the first bind
    private long mDirtyFlags = -1L;

    public VideoCardBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, includedLayouts, viewsWithIds));
    }
    private VideoCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base parameter order: bone1 to bone4 (slots 9 to 12) come first,
        // then the bone container at slot 8. The root at slot 0 is kept only in this class.
        super(bindingComponent, root, 0
            , (ImageView) bindings[9]
            , (ImageView) bindings[10]
            , (ImageView) bindings[11]
            , (ImageView) bindings[12]
            , (LinearLayout) bindings[8]
            , (PupprTextView) bindings[15]
            , (PupprTextView) bindings[7]
            , (ImageView) bindings[4]
            , (ConstraintLayout) bindings[1]
            , (ImageView) bindings[6]
            , (Spinner) bindings[14]
            , (PupprTextView) bindings[13]
            , (ImageView) bindings[3]
            , (VideoView) bindings[2]
            , (ProgressBar) bindings[5]
            );
        this.root = (ConstraintLayout) bindings[0];
        // The root's tag is cleared after mapping, then setRootTag stores this binding on it.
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
            // Uses the same lock as invalidateAll and executeBindings, so the read sees their
            // latest write.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // One bit is enough, as no variables or fields are bound; executeBindings resets it to
            // 0.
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
