/*
 * Runs one in-app review request against the remote service. It fetches the service through the
 * review service's signInPrompt, sends the package name with a request bundle, and hands a
 * LaunchReviewCallback the completion source that callback will complete. Two sources are held:
 * the one given to the RemoteTask base, and the one that this task fails or the callback fulfils.
 */
package app.review;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.tasks.TaskCompletionSource;

import app.review.remote.InAppReviewService;
import app.review.remote.RemoteTask;

final class ReviewFlowTask extends RemoteTask
{
    final ReviewService reviewService;
    /**
     * Source completed with the review info by the callback, or failed here on a remote error.
     */
    final TaskCompletionSource taskCompletionSource;

    ReviewFlowTask(ReviewService reviewService,
                   TaskCompletionSource cts2,
                   TaskCompletionSource cts1)
    {
        super(cts2);
        this.reviewService = reviewService;
        this.taskCompletionSource = cts1;
    }

    @Override
    protected final void requestReview()
    {
        try
        {
            InAppReviewService service
                    = (InAppReviewService) reviewService.signInPrompt.getService();
            String text1 = ReviewService.packageName(reviewService);
            Bundle bundle = RequestBundles.empty();
            String text2 = ReviewService.packageName(reviewService);
            service.requestInAppReview(
                    text1,
                    bundle,
                    new LaunchReviewCallback(reviewService, taskCompletionSource, text2));
        }
        catch (RemoteException e)
        {
            ReviewService.logger().error
                    (
                            e,
                            "error requesting in-app review for %s",
                            ReviewService.packageName(reviewService)
                    );
            // Fails the same source the callback would have completed, so a caller waiting on it
            // is not left pending.
            taskCompletionSource.trySetException(new RuntimeException(e));
        }
    }
}
