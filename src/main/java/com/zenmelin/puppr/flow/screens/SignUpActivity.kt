/*
 * Hosts the sign-up form: it inflates the layout, prefills SignUpView with a Puppr when the
 * launching intent carries one, and offers a blocking progress dialog the view can show and
 * dismiss around slow work. Activity results are forwarded to a Facebook CallbackManager so that
 * login callbacks registered on it can fire.
 */
package com.zenmelin.puppr.flow.screens

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.facebook.CallbackManager
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.data.Puppr

class SignUpActivity : AppCompatActivity() {

  lateinit var view: SignUpView
  private var progressDialog: ProgressDialog? = null
  lateinit var callbackManager: CallbackManager

  fun dismissProgress() {
    progressDialog?.dismiss()
  }

  fun showProgress(@StringRes message: Int) {
    // Indeterminate and not cancelable, so the user waits until dismissProgress is called.
    progressDialog = ProgressDialog.show(this, getString(R.string.loading), getString(message), true, false)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    callbackManager.onActivityResult(requestCode, resultCode, data)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    callbackManager = CallbackManager.Factory.create()
    setContentView(R.layout.sign_up)
    view = findViewById(R.id.registration)

    var pupprUser = intent.getParcelableExtra<Puppr?>(extraKey)
    view.setBackgroundResource(R.drawable.background)

    if (pupprUser != null)
      view.bind(pupprUser)
  }

  companion object {
    val extraKey = ".signUpPuppr"
  }
}
