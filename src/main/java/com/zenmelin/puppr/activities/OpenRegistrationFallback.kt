/*
 * Opens RegistrationActivity on top of StartActivity, without clearing the task the way the
 * main-screen path does.
 */
package com.zenmelin.puppr.activities

import android.content.Intent

internal class OpenRegistrationFallback(private val activity: StartActivity) : () -> Unit {
    override operator fun invoke() {
        val intent = Intent(activity, RegistrationActivity::class.java)
        activity.startActivity(intent)
    }
}
