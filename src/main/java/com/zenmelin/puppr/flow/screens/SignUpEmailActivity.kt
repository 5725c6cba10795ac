/*
 * Hosts the email sign-up step: it inflates the layout, passes the Puppr from the launching intent
 * to SignUpEmailView, and gives the view a non-cancelable progress dialog to show and dismiss.
 */
package com.zenmelin.puppr.flow.screens

import android.app.ProgressDialog
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.data.Puppr

class SignUpEmailActivity : AppCompatActivity() {
  lateinit var view: SignUpEmailView
  private var progressDialog: ProgressDialog? = null

  fun dismissProgress() {
    progressDialog?.dismiss()
  }

  fun showProgress(@StringRes message: Int) {
    progressDialog = ProgressDialog.show(this, getString(R.string.loading), getString(message), true, false)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.sign_up_email)
    view = findViewById(R.id.registration)

    val puppr = intent.getParcelableExtra<Puppr>(extraKey)

    view.setBackgroundResource(R.drawable.background)
    view.updatePuppr(puppr)
  }

  companion object {
    /**
     * Callers must put the Puppr under this key; if it is absent, the view receives null.
     */
    val extraKey = ".signUpEmailPupprExtra"
  }
}
