/*
 * Enumerates progress states, each tied to a string resource for its label.
 */
package com.zenmelin.puppr.data

import com.zenmelin.dogtrainer.R
import java.util.Random

enum class ProgressState(
    val resId: Int
) {
    IN_PROGRESS(R.string.in_progress),
    MASTERED(R.string.mastered),
    NOT_STARTED(R.string.not_started);

    companion object {
        fun random() : ProgressState {
            // Picks any constant with equal chance.
            return values()[Random().nextInt(ProgressState.values().size)]
        }
    }
}
