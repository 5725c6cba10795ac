/*
 * Entry point for requesting and launching in-app reviews. requestReview is passed to the review
 * service, and launchReviewFlow shows the confirmation through PlayCoreDialogWrapperActivity and
 * returns a task tied to a result receiver.
 */
package app.review;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

public final class ReviewManagerImpl implements FirebaseUserUtils
{

    private final ReviewService reviewService;
    /**
     * Bound to the main looper, so work posted to it runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    ReviewManagerImpl(ReviewService reviewService)
    {
        this.reviewService = reviewService;
    }

    @Override
    public final Task launchReviewFlow(Activity activity, ReviewInfo reviewInfo)
    {
        if (reviewInfo.isNoOp())
        {
            // A no-op review info gets an already completed task with a null result, and no
            // activity is started.
            return Tasks.forResult(null);
        }
        else
        {
            Intent intent = new Intent(activity,
                    PlayCoreDialogWrapperActivity.class);
            intent.putExtra("confirmation_intent", reviewInfo.getConfirmationIntent());
            // Passes the calling window's system UI flags so the wrapper activity can match them.
            intent.putExtra("window_flags",
                    activity.getWindow().getDecorView().getWindowSystemUiVisibility());
            TaskCompletionSource taskCompletionSource
                    = new TaskCompletionSource<>();
            intent.putExtra("result_receiver",
                    new ReviewResultReceiver(this, handler, taskCompletionSource));
            activity.startActivity(intent);
            // The task stays pending until the source handed to ReviewResultReceiver is completed.
            return taskCompletionSource.getTask();
        }
    }

    @Override
    public final Task requestReview()
    {
        return this.reviewService.requestReview();
    }
}
