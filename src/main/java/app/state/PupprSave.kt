/*
 * Lets a Puppr save itself through AppState.savePuppr with callbacks.
 */
package app.state

import com.zenmelin.puppr.data.Puppr

fun Puppr.save(
    onComplete: (Puppr) -> Unit = {},
    onFailed: () -> Unit = {}
) {
    AppState.savePuppr(this, onComplete, onFailed)
}
