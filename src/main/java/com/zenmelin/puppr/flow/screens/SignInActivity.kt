/*
 * Hosts the sign-in view and forwards activity results to a Facebook CallbackManager, so login
 * results returned as activity results reach the SDK callbacks. The activity also offers a loading
 * dialog that the view can show and dismiss.
 */
package com.zenmelin.puppr.flow.screens

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zenmelin.dogtrainer.R
import com.facebook.CallbackManager

class SignInActivity : AppCompatActivity() {
    lateinit var callbackManager: CallbackManager

    private var progressDialog: ProgressDialog? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Passes every result to the Facebook callback manager, which exists from onCreate onward.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        callbackManager = CallbackManager.Factory.create()

        setContentView(R.layout.sign_in)

        val registrationView = findViewById<SignInView>(R.id.registration)
        registrationView.setBackgroundResource(R.drawable.background)
        // Gives the view a reference to this activity.
        registrationView.activity = this
    }

    fun dismissProgressDialog() {
        // Does nothing if no dialog was ever shown.
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        }
    }

    fun showProgressDialog(loadingId: Int) {
        // Indeterminate and not cancelable, so it stays up until dismissProgressDialog is called.
        progressDialog = ProgressDialog.show(
            this, getString(R.string.loading), getString(loadingId), true, false)
    }
}
