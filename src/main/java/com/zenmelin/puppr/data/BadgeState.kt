/*
 * Pairs a badge with a progress flag, and mastery simply mirrors that flag.
 */
package com.zenmelin.puppr.data

import com.zenmelin.puppr.data.content.Badge

data class BadgeState(val badge: Badge, var progress: Boolean) {
	val isMastered: Boolean
		get() = progress
}
