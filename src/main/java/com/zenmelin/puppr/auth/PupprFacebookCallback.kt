/*
 * Base Facebook login callback that ignores cancellation and shows any Facebook error as a toast
 * in the given context, leaving onSuccess to subclasses.
 */
package com.zenmelin.puppr.auth

import android.content.Context
import com.zenmelin.puppr.misc.toast
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult

abstract class PupprFacebookCallback(val context: Context) : FacebookCallback<LoginResult> {

    override fun onCancel() {
        // ignore
    }

    override fun onError(error: FacebookException) {
        context.toast(error.toString())
    }
}
