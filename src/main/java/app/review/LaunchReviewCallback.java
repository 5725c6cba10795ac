/*
 * Completes a pending review request when the remote service replies. After the base cleanup and
 * logging, it reads the confirmation intent and the no-op flag from the reply bundle and sets them
 * as the task's result.
 */
package app.review;

import android.app.PendingIntent;
import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

import app.review.remote.TaggedLogger;

final class LaunchReviewCallback extends ReviewInfoCallback
{
    final String packageName;

    LaunchReviewCallback(ReviewService reviewService,
                         TaskCompletionSource taskCompletionSource,
                          String packageName)
    {
        super(reviewService,
                new TaggedLogger("OnRequestInstallCallback"),
                taskCompletionSource);
        this.packageName = packageName;
    }

    @Override
    public final void onGetLaunchReviewFlowInfo(Bundle bundle)
    {
        // Runs first so the completion source is removed from the prompt before it is completed.
        super.onGetLaunchReviewFlowInfo(bundle);
        PendingIntent pendingIntent = (PendingIntent) bundle.get("confirmation_intent");
        boolean isNoOp = bundle.getBoolean("is_review_no_op");
        // trySetResult leaves an already completed task unchanged instead of throwing.
        taskCompletionSource.trySetResult(new ReviewInfoImpl(pendingIntent, isNoOp));
    }
}
