/*
 * When anonymous sign-in fails, opens registration first and then lets the auth callback handle
 * the failure with the activity's base context.
 */
package com.zenmelin.puppr.activities

import android.content.Intent
import app.auth.AuthRepository

class SignInFailureHandler(val activity: StartActivity) : (AuthRepository.Callback) -> Unit {
    override fun invoke(onFailure: AuthRepository.Callback) {
        activity.startActivity(Intent(activity, RegistrationActivity::class.java))
        onFailure.handleFailure(activity.baseContext)
    }
}
