/*
 * Records a loaded user id in AppState auth, signals the auth change, then tags Crashlytics with
 * it.
 */
package com.zenmelin.puppr.activities

import app.state.AppState
import com.google.firebase.crashlytics.FirebaseCrashlytics

object UserIdSetter : (String) -> Unit {
	override fun invoke(userId: String) {
		AppState.auth.setId(userId)
		AppState.onAuthChanged()
		FirebaseCrashlytics.getInstance().setUserId(userId)
	}
}
