/*
 * Abstract base exposing the views of a video card: a media container with a video, thumbnail,
 * image and loading bar; a safe-for-puppies icon; difficulty, status and description texts; a
 * spinner; and four bone images inside a bone container. LessonBindingBase uses it as the type of
 * its header binding; each field is final and set once from the views a subclass maps out of its
 * layout.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.zenmelin.puppr.views.PupprTextView;

public abstract class VideoCardBindingBase extends ViewDataBinding  {

    // views
    public final ImageView bone1;
    public final ImageView bone2;
    public final ImageView bone3;
    public final ImageView bone4;
    public final LinearLayout boneContainer;
    public final PupprTextView description;
    public final PupprTextView difficulty;
    public final ImageView image;
    public final ConstraintLayout mediaContainer;
    public final ImageView safeForPuppiesIcon;
    public final Spinner spinner;
    public final PupprTextView status;
    public final ImageView thumb;
    public final VideoView video;
    public final ProgressBar videoLoading;

    protected VideoCardBindingBase(Object bindingComponent, View root, int localFieldCount
        , ImageView bone1
        , ImageView bone2
        , ImageView bone3
        , ImageView bone4
        , LinearLayout boneContainer
        , PupprTextView description
        , PupprTextView difficulty
        , ImageView image
        , ConstraintLayout mediaContainer
        , ImageView safeForPuppiesIcon
        , Spinner spinner
        , PupprTextView status
        , ImageView thumb
        , VideoView video
        , ProgressBar videoLoading
    ) {
        // VideoCardBinding passes a local field count of 0, so no observable fields are tracked.
        super(bindingComponent, root, localFieldCount);
        this.bone1 = bone1;
        this.bone2 = bone2;
        this.bone3 = bone3;
        this.bone4 = bone4;
        this.boneContainer = boneContainer;
        this.description = description;
        this.difficulty = difficulty;
        this.image = image;
        this.mediaContainer = mediaContainer;
        this.safeForPuppiesIcon = safeForPuppiesIcon;
        this.spinner = spinner;
        this.status = status;
        this.thumb = thumb;
        this.video = video;
        this.videoLoading = videoLoading;
    }

}
