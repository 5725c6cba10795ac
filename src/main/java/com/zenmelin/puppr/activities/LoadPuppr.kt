/*
 * Hands AppState the restored puppr along with handlers that open the main screen or registration.
 */
package com.zenmelin.puppr.activities

import app.state.AppState

class LoadPuppr(val activity: StartActivity) : (String) -> Unit {
	override fun invoke(userId: String) {
		AppState.savePuppr(
				AppState.restoredPuppr!!,
				OpenMainWithPuppr(activity),
				OpenRegistrationFallback(activity))
	}
}
