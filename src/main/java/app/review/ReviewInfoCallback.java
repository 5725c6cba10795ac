/*
 * Base for callbacks from the remote review service. On each reply it removes its completion
 * source from the review service's signInPrompt, when one is set, and logs the event; subclasses
 * call it before completing the source.
 */
package app.review;

import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

import app.review.remote.BundleCallback;
import app.review.remote.SignInPrompt;
import app.review.remote.TaggedLogger;

abstract class ReviewInfoCallback extends BundleCallback
{
    final ReviewService reviewService;
    final TaggedLogger logger;
    final TaskCompletionSource taskCompletionSource;

    ReviewInfoCallback(ReviewService reviewService,
                       TaggedLogger onRequestInstallCallback,
                       TaskCompletionSource cts)
    {
        this.reviewService = reviewService;
        this.logger = onRequestInstallCallback;
        this.taskCompletionSource = cts;
    }

    @Override
    public void onGetLaunchReviewFlowInfo(Bundle bundle)
    {
        SignInPrompt signInPrompt = reviewService.signInPrompt;
        // Without a prompt there is nothing registered to remove, so only the logging happens.
        if (signInPrompt != null)
        {
            signInPrompt.removeTask(taskCompletionSource);
        }
        logger.log("onGetLaunchReviewFlowInfo");
    }
}
