/*
 * Shows each auth error and each Facebook login error as a toast of its string form, while start
 * and cancel do nothing, and leaves Facebook's onSuccess for subclasses to implement.
 */
package app.auth

import android.content.Context
import app.callbacks.AuthError
import app.callbacks.ErrorListener
import app.helpers.showToastText
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult

abstract class AbstractToastErrorHandler(val context: Context) : ErrorListener, FacebookCallback<LoginResult> {
    override fun onStart() { }

    override fun onError(error: AuthError) = context.showToastText("$error")

    override fun onCancel() { }

    override fun onError(error: FacebookException) = context.showToastText("$error")

}
