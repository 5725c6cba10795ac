package app.auth

import android.content.Context
import app.callbacks.AuthError
import app.callbacks.ErrorListener
import app.helpers.ViewUtils

abstract class AbstractToastErrorHandler(val context: Context) : ErrorListener {
    override fun onStart() { }

    /**
     * The toast shows the error's string form.
     */
    override fun onError(error: AuthError) = ViewUtils.showToast(context, "$error")

}
