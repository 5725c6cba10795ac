/*
 * Binds one step layout whose root is a StepView and which has eight views found by id: a divider,
 * number and text labels, and a media area holding a video, its thumbnail, an image and a loading
 * bar. The constructor maps them, passes them to StepBindingBase, tags the root and schedules a
 * first pass that only clears the dirty flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenmelin.puppr.flow.screens.StepView;
import com.zenmelin.puppr.views.PupprTextView;

public class StepBinding extends StepBindingBase  {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewsWithIds;
    static {
        // Nine slots: the root StepView at 0 and the eight ids at 1 to 8. Two ids come from other
        // libraries' resource classes, so the layout must use those same ids or their slots stay
        // null.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.divider, 1);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.number, 2);
        viewsWithIds.put(com.google.firebase.R.id.text, 3);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.media_container, 4);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.video, 5);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.thumb, 6);
        viewsWithIds.put(com.freshchat.consumer.sdk.R.id.image, 7);
        viewsWithIds.put(com.zenmelin.dogtrainer.R.id.video_loading, 8);
    }
    // pending-binding flags, all set until the first bind
    private long mDirtyFlags = -1L;

    public StepBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, includedLayouts, viewsWithIds));
    }
    private StepBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The root is passed in as the stepView field instead of being kept privately, so callers
        // reach it through the base class.
        super(bindingComponent, root, 0
            , (View) bindings[1]
            , (ImageView) bindings[7]
            , (ConstraintLayout) bindings[4]
            , (PupprTextView) bindings[2]
            , (StepView) bindings[0]
            , (PupprTextView) bindings[3]
            , (ImageView) bindings[6]
            , (VideoView) bindings[5]
            , (ProgressBar) bindings[8]
            );
        // Only the root's tag is cleared here. setRootTag then stores this binding on the root so
        // it can be fetched from the view later.
        stepView.setTag(null);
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
