/*
 * Builds the account settings preference screen: after inflation it applies the default theme,
 * uses a PasswordDialog for input, and stores values through an AccountPreferenceStore over the
 * email and password rows. The Facebook row's title shows whether auth already has a Facebook
 * provider. Tapping it registers a login callback on MainActivity's callbackManager and starts a
 * Facebook login asking for email. A successful login passes the access token to auth for linking,
 * and only a successful link changes the row and unlocks a badge.
 */
package com.zenmelin.puppr.flow.screens

import android.content.Context
import android.util.AttributeSet
import app.auth.AbstractToastErrorHandler
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.data.content.Badge
import com.yarolegovich.mp.MaterialEditTextPreference
import com.yarolegovich.mp.MaterialPreferenceScreen
import com.yarolegovich.mp.MaterialStandardPreference
import app.dialog.PasswordDialog
import helpers.findAppCompatActivity
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import app.state.AppState
import theme.ThemeHelper

class SettingsAccountInfoView(context: Context?, attrs: AttributeSet?) : MaterialPreferenceScreen(context, attrs) {
    override fun onFinishInflate() {
        super.onFinishInflate()
        ThemeHelper.attach(this, ThemeHelper.defaultTheme())

        // set preferences
        val emailPref = findViewById<MaterialEditTextPreference>(R.id.email)
        val passwordPref = findViewById<MaterialEditTextPreference>(R.id.password)
        val fbPref = findViewById<MaterialStandardPreference>(R.id.facebook)

        // set user input module
        val dialog = PasswordDialog(context)
        setUserInputModule(dialog)

        // set storage module
        val module = AccountPreferenceStore(findAppCompatActivity(this)!!, emailPref, passwordPref)
        setStorageModule(module)
        // Chosen once at inflation; afterwards only a successful link changes it.
        if (AppState.isAuthReady() && AppState.auth.hasFacebookProvider()) {
            fbPref.setTitle(R.string.settings_fb_connected)
        } else {
            fbPref.setTitle(R.string.connect_to_facebook)
        }

        // set facebook button onclick
        fbPref.setOnClickListener {
            // Registered before login starts so the result routed through MainActivity's
            // callbackManager reaches this callback.
            LoginManager.getInstance().registerCallback((findAppCompatActivity(this) as MainActivity).callbackManager, LoginSuccessCallback(fbPref, context))
            findAppCompatActivity(this)?.let { LoginManager.getInstance().logInWithReadPermissions(it, listOf("email")) }
        }
    }

    /**
     * Overrides only onSuccess; other login outcomes go to AbstractToastErrorHandler.
     */
    private class LoginSuccessCallback(private val preference: MaterialStandardPreference, context: Context) : AbstractToastErrorHandler(context) {

        override fun onSuccess(result: LoginResult) {
            // First lambda runs when linking succeeds, second gets the link error and hands it the
            // context to handle.
            AppState.auth.linkFacebookAccount(result.accessToken.token, {
                preference.setTitle(R.string.settings_fb_connected)
                // Removing the listener stops the row from starting another link once connected.
                preference.setOnClickListener(null)
                AppState.unlockUserBadges(context, setOf(Badge.HELLO_FRIEND))
            }, { error -> error.handleFailure(context) })
        }
    }
}
