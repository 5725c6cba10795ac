package app.auth

import android.content.Context
import app.callbacks.AuthError
import app.callbacks.ErrorListener
import app.helpers.showToastText

abstract class AbstractToastErrorHandler(val context: Context) : ErrorListener {
    override fun onStart() { }

    /**
     * The toast shows the error's string form.
     */
    override fun onError(error: AuthError) = context.showToastText("$error")

}
