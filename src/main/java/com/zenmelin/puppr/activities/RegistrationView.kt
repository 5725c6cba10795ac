/*
 * Custom layout behind registration that, once its children are inflated, wires a round-cropped
 * logo, a dog-name field and a gender choice. Next packs name and gender into a Puppr extra for
 * SignUpActivity, while sign-in opens SignInActivity with no extras.
 */
package com.zenmelin.puppr.activities

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import app.state.AppState
import app.helpers.appCompatActivity
import app.helpers.textOrNull
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.flow.screens.SignInActivity
import com.zenmelin.puppr.flow.screens.SignUpActivity

class RegistrationView : LinearLayout {
	constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

	/**
	 * Child lookups must wait until inflation finishes, because the children do not exist yet when
	 * the constructor runs.
	 */
	override fun onFinishInflate() {
		super.onFinishInflate()

		val logo = findViewById<ImageView>(R.id.logo)
		val signIn = findViewById<View>(R.id.sign_in)
		val next = findViewById<View>(R.id.next)
		val edit = findViewById<EditText>(R.id.edit)
		val gender = findViewById<RadioGroup>(R.id.gender)

		Glide.with(context)
			.load(R.drawable.nuf_intro)
			.apply(RequestOptions().transform(CircleCrop()))
			.into(logo)

		val puppr = AppState.currentPuppr
		// With no current puppr, the gender selection defaults to male.
		val isMale = puppr?.isMale ?: true
		edit.setHint(R.string.loki)
		gender.check(if (isMale) R.id.male else R.id.female)
		next.setOnClickListener { onSignUpClicked(edit, gender, this, it) }
		signIn.setOnClickListener { onSignInClicked(this, it) }
	}

	private fun onSignUpClicked(textView: EditText, radioGroup: RadioGroup,
	                            parentView: RegistrationView, view: View) {
		var name = textView.textOrNull
		// A null text becomes an empty name, so the Puppr is always built with a string.
		if (name == null) {
			name = ""
		}
		val intent = Intent(parentView.context, SignUpActivity::class.java)
		// Copying the current puppr keeps its other fields and replaces only name and gender; with
		// no current puppr, a new Puppr is built from those two values alone.
		intent.putExtra(SignUpActivity.extraKey,
				(AppState.currentPuppr?.copy(
						name = name.toString(),
						isMale = radioGroup.checkedRadioButtonId == R.id.male) ?:
						Puppr(name.toString(), radioGroup.checkedRadioButtonId == R.id.male)))
		// If appCompatActivity is null, the click does nothing.
		parentView.appCompatActivity?.startActivity(intent)
	}

	private fun onSignInClicked(parentView: RegistrationView, view: View) {
		val intent = Intent(parentView.context, SignInActivity::class.java)
		parentView.appCompatActivity?.startActivity(intent)
	}
}
