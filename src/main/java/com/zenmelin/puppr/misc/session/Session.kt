package com.zenmelin.puppr.misc.session

import app.state.AppState

/**
 * An object that represents a session.
 * @param start The [System.currentTimeMillis] that the session started.
 * @param lastHeartbeat The [System.currentTimeMillis] that we beat our heart. This is here in
 * case the application closes without us knowing, in which case our next heartbeat will compare to
 * this instead of to the start.
 * @param pupprsActive The list of puppr keys that are in this session.
 */
data class Session(
        val start: Long,
        val lastHeartbeat: Long,
        val pupprsActive: Set<String>) {
    /**
     * Starts a session now: start and lastHeartbeat get the current time, and the set holds the
     * current puppr's key if there is one.
     */
    constructor() : this(
            start = System.currentTimeMillis(),
            lastHeartbeat = System.currentTimeMillis(),
            pupprsActive = AppState.currentPuppr?.key?.let { setOf(it) } ?: emptySet()
    ) {}
}
