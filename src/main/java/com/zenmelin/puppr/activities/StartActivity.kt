/*
 * Launcher screen that asks Play Services to become available and finishes if that fails, while it
 * loads lesson packs and stores their images in the meantime. Once services are ready, it installs
 * Firebase auth in AppState, restores legacy state and refreshes the user id. It then routes a
 * linked account to the main screen, signs in anonymously when a restored puppr exists, and
 * otherwise opens registration.
 */
package com.zenmelin.puppr.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import app.auth.FirebaseAuthService
import app.auth.FirebaseUserUtils
import media.VideoStore
import app.state.AppState
import com.zenmelin.puppr.data.LessonDataHelper
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.auth.FirebaseAuth

class StartActivity : AppCompatActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		val apiAvailability = GoogleApiAvailability.getInstance()
		val availabilityTask = apiAvailability.makeGooglePlayServicesAvailable(this)
		availabilityTask.addOnCompleteListener(this, OnCompleteListener<Void> { task ->
			if (task.isSuccessful) {
				routeToNextScreen()
			} else {
				finish()
			}
		})
		// lessonPacks stays null until this call, so the call must come before the non-null
		// assertion in the loop.
		LessonDataHelper.initLessonPacks(baseContext)
		for (lessonPack in LessonDataHelper.lessonPacks!!) {
			// Save all lesson pack images
			VideoStore.save(lessonPack.key, lessonPack.imagePath)
			// Pack images use the pack key alone, and lesson images use pack key, underscore and
			// lesson key; for example, pack Basics with lesson Sit gives Basics_Sit.
			if (lessonPack.lessons != null) {
				// Save all lesson images too
				for (lesson in lessonPack.lessons) {
					VideoStore.save(
							lessonPack.key + "_" + lesson.key,
							lesson.getImagePath(lessonPack.key))
				}
			}
		}
	}

	fun routeToNextScreen() {
		Log.d("PUPPR_DEBUG", "STARTING MAIN ACTIVITY")
		AppState.fetchServerDate()
		val mAuth = FirebaseAuth.getInstance()
		mAuth.addAuthStateListener { mAuth -> onAuthStateChanged(mAuth) }
		// AppState.auth has to be set here, because the refreshUserId call below and UserIdSetter
		// both read it.
		AppState.auth = FirebaseAuthService(mAuth)

		AppState.restoreLegacyState(this)
		AppState.auth.refreshUserId {
			val destination = if (AppState.auth.isAccountLinked()) {
				Log.d("PUPPR_DEBUG", "STARTING MAIN ACTIVITY")
				Intent(this@StartActivity, MainActivity::class.java)
			} else if (AppState.restoredPuppr != null) {
				AppState.auth.signInAnonymously(
						LoadPuppr(this@StartActivity),
						SignInFailureHandler(this@StartActivity))
				// This branch starts no activity here; LoadPuppr or SignInFailureHandler handles
				// navigation once sign-in finishes.
				return@refreshUserId
			} else {
				Intent(this@StartActivity, RegistrationActivity::class.java)
			}
			startActivity(destination)
		}
	}

	private fun onAuthStateChanged(auth: FirebaseAuth) {
		// Auth states with no current user are ignored.
		auth.currentUser?.let { u ->
			FirebaseUserUtils.loadProfile(u, UserIdSetter)
		}
	}
}
