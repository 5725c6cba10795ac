/*
 * Timing values and history callbacks that the Sessionizer reads on each heartbeat.
 */
package com.zenmelin.puppr.misc.session

/**
 * Both callbacks default to doing nothing, so callers may omit them.
 */
data class SessionizerSettings(
        val heartbeatLength: Long,
        val sessionDivisionLength: Long,
        val onSessionUpdated: (SessionHistory) -> Unit = {},
        val onNewSession: (SessionHistory) -> Unit = {}
)
