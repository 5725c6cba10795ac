package com.zenmelin.puppr

import com.zenmelin.puppr.data.Puppr

private const val STATE_PREF_KEY = "state"

/**
 * Both callbacks default to no-ops, so callers pass only those needed.
 */
fun Puppr.save(onComplete: (puppr: Puppr) -> Unit = {}, onFailed: () -> Unit = {}) {
    return State.savePuppr(this, onComplete, onFailed)
}
