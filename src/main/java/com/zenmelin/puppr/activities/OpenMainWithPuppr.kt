/*
 * Makes the given puppr current, then opens MainActivity as the only screen in a fresh task.
 */
package com.zenmelin.puppr.activities

import android.content.Intent
import app.state.AppState
import com.zenmelin.puppr.data.Puppr

internal class OpenMainWithPuppr(private val activity: StartActivity) : (Puppr) -> Unit {
	override operator fun invoke(it: Puppr) {
		AppState.setCurrentPuppr(it)
		val intent = Intent(activity, MainActivity::class.java)
		// Together these flags clear the existing task before starting, so Back leaves the app
		// instead of returning to StartActivity.
		intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
		activity.startActivity(intent)
	}

}
