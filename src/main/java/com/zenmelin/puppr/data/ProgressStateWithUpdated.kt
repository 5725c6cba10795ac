/*
 * Pairs a progress state with a Long time value.
 */
package com.zenmelin.puppr.data

data class ProgressStateWithUpdated (
        val state: ProgressState,
        val time: Long
)
