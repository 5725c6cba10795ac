/*
 * Abstract base exposing the views of a step row: a divider, number and text labels, the root
 * StepView, and a media container with a video, a thumbnail, a second image and a loading bar.
 * LessonBindingBase uses it as the type of its three item fields; each field is final and set once
 * from the subclass's mapped views.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.zenmelin.puppr.flow.screens.StepView;
import com.zenmelin.puppr.views.PupprTextView;

public abstract class StepBindingBase extends ViewDataBinding  {

    // views
    public final View divider;
    public final ImageView image;
    public final ConstraintLayout mediaContainer;
    public final PupprTextView number;
    public final StepView stepView;
    public final PupprTextView text;
    public final ImageView thumb;
    public final VideoView video;
    public final ProgressBar videoLoading;

    protected StepBindingBase(Object bindingComponent, View root, int localFieldCount
        , View divider
        , ImageView image
        , ConstraintLayout mediaContainer
        , PupprTextView number
        , StepView stepView
        , PupprTextView text
        , ImageView thumb
        , VideoView video
        , ProgressBar videoLoading
    ) {
        // localFieldCount is passed through unchanged; StepBinding passes 0, so it observes no
        // fields.
        super(bindingComponent, root, localFieldCount);
        this.divider = divider;
        this.image = image;
        this.mediaContainer = mediaContainer;
        this.number = number;
        this.stepView = stepView;
        this.text = text;
        this.thumb = thumb;
        this.video = video;
        this.videoLoading = videoLoading;
    }

}
