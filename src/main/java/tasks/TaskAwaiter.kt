package tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The [TaskAwaiter] enables asynchronous awaiting of Task
 * instances from within a coroutine ensuring that exceptions are handled
 * correctly and, when possible, appropriate coroutine cancellation behavior
 * propagates into the Task.
 */
public object TaskAwaiter {
    /**
     * Await for the successful completion of [task] or throw the exception
     * that was thrown by the Task.
     * @param task  The Task on which to await.
     * @return      The object that was produced by the Task.
     */
    @JvmStatic
    public suspend fun <T> await(task: Task<T>): T =
        awaitInternal(task, null)

    private suspend fun <T> awaitInternal(
        task: Task<T>,
        source: CancellationTokenSource?
    ): T = if (task.isComplete) {
        // A failed task rethrows its own exception, so this check comes before the cancelled
        // check.
        task.exception?.let { throw it }
        if (task.isCanceled) {
            throw CancellationException("Task $task was cancelled normally.")
        } else {
            // Reached only when the task succeeded, so reading the result cannot throw.
            task.result
        }
    } else {
        // The task is still running, so suspend until its completion listener resumes this
        // continuation.
        suspendCancellableCoroutine { cont: CancellableContinuation<T> ->
            task.addOnCompleteListener(CompletionExecutor.executor, OnCompleteListener<T> {
                val exception = it.exception
                if (exception == null) {
                    // A cancelled task has no exception, so cancelling the continuation makes the
                    // awaiter see a CancellationException.
                    if (it.isCanceled) cont.cancel()
                    else cont.resume(it.result)
                } else {
                    cont.resumeWithException(exception)
                }
            })
            // cancelling the coroutine also cancels the task's token source
            source?.let { src: CancellationTokenSource ->
                cont.invokeOnCancellation { src.cancel() }
            }
        }
    }
}
