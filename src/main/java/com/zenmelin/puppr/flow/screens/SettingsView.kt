/*
 * Builds the settings screen from an inflated preference layout, wiring the daily reminder switch
 * and time picker, account actions, legal links, invite codes and the live chat or premium entry.
 * onFinishInflate installs a storage module, restores the saved reminder time, then picks titles,
 * visibility and click handlers from AppState's auth and subscription state. Later clicks route
 * through MainActivity fragments, other activities, Freshchat or the database. The time picker
 * listener keeps the saved reminder time and the scheduled alarm in step with the picker.
 */
package com.zenmelin.puppr.flow.screens

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.InputFilter
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import app.helpers.AlarmScheduler
import app.helpers.UrlLauncher
import app.helpers.ViewUtils
import app.state.AppState
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.activities.RegistrationActivity
import com.zenmelin.puppr.data.database.LocalState
import com.zenmelin.puppr.iap.Subscription
import com.freshchat.consumer.sdk.Freshchat
import com.yarolegovich.mp.MaterialPreferenceScreen
import com.yarolegovich.mp.MaterialStandardPreference
import com.yarolegovich.mp.MaterialSwitchPreference
import java.util.Calendar
import com.yarolegovich.mp.io.StorageModule
import styling.ViewStyling
import com.facebook.FacebookSdk

class SettingsView(
    context: Context?,
    attrs: AttributeSet?
) :
    MaterialPreferenceScreen(context, attrs) {

    /**
     * Assigned in onFinishInflate, so it must not be read before inflation finishes.
     */
    lateinit var timePicker: TimePicker

    var liveChatBadge: TextView? = null

    /**
     * Runs once after the layout's children exist, so every findViewById below can resolve its
     * view.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        ViewStyling.applyStyle(this, ViewStyling.defaultStyle())

        val reminder = findViewById<MaterialSwitchPreference>(R.id.reminder)
        val addPuppr = findViewById<MaterialStandardPreference>(R.id.add_puppr)
        val clickerTutorial = findViewById<View>(R.id.clicker_tutorial)
        val privacyPolicy = findViewById<View>(R.id.privacy_policy)
        val termsOfService = findViewById<View>(R.id.terms_of_service)
        val version = findViewById<MaterialStandardPreference>(R.id.version)
        val resetPurchases = findViewById<MaterialStandardPreference>(R.id.reset_purchases)
        val liveChatLayout = findViewById<View>(R.id.livechat_layout)
        liveChatBadge = findViewById(R.id.livechat_badge)
        val accountInfo = findViewById<View>(R.id.account_info)
        val logOut = findViewById<MaterialStandardPreference>(R.id.log_out)
        val inviteCode = findViewById<MaterialStandardPreference>(R.id.invite_code)

        timePicker = findViewById(R.id.reminder_time)

        // Installed before the switch value and stored times are read below, so those reads go
        // through this module's preferences.
        val storageModule = SettingsStorageModule(context, timePicker, PreferenceManager.getDefaultSharedPreferences(context))
        setStorageModule(storageModule)

        // The picker's starting visibility follows the stored state of the reminder switch.
        if (reminder.value) {
            timePicker.visibility = View.VISIBLE
        } else {
            timePicker.visibility = View.GONE
        }

        // Registered before the stored time is applied below, so applying that time can itself
        // invoke this callback.
        timePicker.setOnTimeChangedListener { tp, hour, minute -> onReminderTimeChanged(reminder, storageModule, tp, hour, minute) }

        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()

        // With nothing stored, both fields default to the current clock time; for example, at
        // 14:05 the picker opens at 14:05.
        val hour = storageModule.getInt(context.getString(R.string.prefKey_reminder_time_hour), calendar.get(Calendar.HOUR_OF_DAY))
        val minute = storageModule.getInt(context.getString(R.string.prefKey_reminder_time_minute), calendar.get(Calendar.MINUTE))

        // API 23 and later use the hour/minute properties; older releases only offer
        // currentHour/currentMinute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            timePicker.hour = hour
            timePicker.minute = minute
        }
        else
        {
            timePicker.currentHour = hour
            timePicker.currentMinute = minute
        }

        val versionName = "4.2.5"
        val versionCode = "49"

        version.setSummary(ViewUtils.formatText(context, R.string.settings_version_value,
                                                 map = mapOf("string" to versionName, "number" to versionCode)))

        clickerTutorial.setOnClickListener { openClickerTutorial(it) }

        accountInfo.setOnClickListener { openAccountInfo(it) }

        // Anonymous users get sign-up and log-in actions instead of add-dog and log-out, and lose
        // account info and live chat. If auth is not ready, the signed-in layout is used.
        if (AppState.isAuthReady() && AppState.auth.isAnonymous()) {
            accountInfo.visibility = View.GONE
            liveChatLayout.visibility = View.GONE
            addPuppr.setTitle(R.string.sign_up_to_add_dog)
            addPuppr.setOnClickListener { openSignUp(it) }
            logOut.setTitle(R.string.settings_log_in)
            logOut.setOnClickListener { openSignIn(it) }
        } else {
            accountInfo.visibility = View.VISIBLE
            liveChatLayout.visibility = View.VISIBLE
            addPuppr.setTitle(R.string.settings_add_puppr)
            addPuppr.setOnClickListener { openAddPuppr(it) }
            logOut.setTitle(R.string.settings_log_out)
            logOut.setOnClickListener { showLogOutDialog(it) }
        }

        privacyPolicy.setOnClickListener { openPrivacyPolicy(it) }
        termsOfService.setOnClickListener { openTermsOfService(it) }

        // The row starts hidden; its handler only runs if something later makes it visible.
        resetPurchases.visibility = View.GONE
        resetPurchases.setOnClickListener { resetPurchases(it) }

        // The same row means live chat for subscribers and a premium offer otherwise, and
        // openLiveChat branches on the same flag.
        if (AppState.subscription.isSubscribed) {
            if ((ViewUtils.findAppCompatActivity(this) as MainActivity).unreadMessageCount() <= 0) {
                liveChatBadge?.visibility = View.GONE
            } else {
                liveChatBadge?.visibility = View.VISIBLE
                // Counts from 1 to 99 are shown as-is, and anything larger collapses, so 150 reads
                // "99+".
                liveChatBadge?.text = if ((ViewUtils.findAppCompatActivity(this) as MainActivity).unreadMessageCount() <= 99) (ViewUtils.findAppCompatActivity(this) as MainActivity).unreadMessageCount().toString() else "99+"
            }

            (liveChatLayout.findViewById<View>(R.id.livechat) as TextView).setText(R.string.livechat)
            (liveChatLayout.findViewById<View>(R.id.livechat_description) as TextView).setText(R.string.livechat_settings_description)
        } else {
            liveChatBadge?.visibility = View.GONE
            (liveChatLayout.findViewById<View>(R.id.livechat) as TextView).setText(R.string.get_puppr_premium)
            (liveChatLayout.findViewById<View>(R.id.livechat_description) as TextView).setText(R.string.premium_settings_description)
        }

        liveChatLayout.setOnClickListener { openLiveChat(it) }

        inviteCode.setOnClickListener { showInviteCodeDialog(it) }
    }

    /**
     * A new alarm is scheduled only while the switch is on, but the time is saved either way, so
     * turning the switch on later can start from the latest picked time.
     */
    private fun onReminderTimeChanged(
        reminder: MaterialSwitchPreference,
        storageModule: StorageModule,
        tp: TimePicker,
        hour: Int,
        minute: Int
    ) {
        if (reminder.value) {
            Log.d("ALARM_DEBUG", "SET ALARM2 $hour:$minute")

            AlarmScheduler.scheduleDailyAlarm(context, hour, minute)
        }

        // Saves from the picker itself, not from the callback arguments, using the API-dependent
        // accessors as in onFinishInflate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            storageModule.saveInt(context.getString(R.string.prefKey_reminder_time_minute), tp.minute)
            storageModule.saveInt(context.getString(R.string.prefKey_reminder_time_hour), tp.hour)
        }
        else
        {
            storageModule.saveInt(context.getString(R.string.prefKey_reminder_time_minute), tp.currentMinute)
            storageModule.saveInt(context.getString(R.string.prefKey_reminder_time_hour), tp.currentHour)
        }
    }

    private fun openAccountInfo(view: View) {
        (ViewUtils.findAppCompatActivity(this) as MainActivity).showFragment(SettingsAccountInfoFragment())
    }

    private fun openTermsOfService(view: View) {
        UrlLauncher.openUrl(context, R.string.settings_tos_url)
    }

    private fun openPrivacyPolicy(view: View) {
        UrlLauncher.openUrl(context, R.string.settings_privacy_policy_url)
    }

    private fun openSignUp(view: View) {
        // currentPuppr is forced non-null, so this throws if no dog is loaded.
        val intent = Intent(
            context,
            SignUpActivity::class.java
        ).putExtra(SignUpActivity.extraKey, AppState.currentPuppr!!)
        ViewUtils.findAppCompatActivity(this)?.startActivity(intent)
    }

    private fun openSignIn(view: View) {
        val intent = Intent(context, SignInActivity::class.java)
        // Clears subscription state before sign-in so nothing from the anonymous session carries
        // over to the account that signs in.
        AppState.subscription = Subscription()
        ViewUtils.findAppCompatActivity(this)?.startActivity(intent)
    }

    private fun openAddPuppr(view: View) {
        (ViewUtils.findAppCompatActivity(this) as MainActivity).showFragment(EditPupprFragment())
    }

    private fun showLogOutDialog(view: View) {
        AlertDialog.Builder(context)
            .setTitle(R.string.settings_log_out)
            .setMessage(R.string.settings_log_out_message)
            .setPositiveButton(R.string.logout) { dialog, which ->
                logOut(
                    dialog,
                    which
                )
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun openLiveChat(view: View) {
        val viewContext: Context? = context
        if (viewContext != null) {
            if (AppState.subscription.isSubscribed) {
                // Without a user id the click does nothing.
                val userid = AppState.auth.getId()

                if (userid != null) {
                    val freshChatRestoreId : String? = AppState.subscription.freshchatRestoreId
                    // Without a stored restore id, use the one the SDK currently holds
                    val freshChatUserRestoreId = if (!freshChatRestoreId.isNullOrBlank()) freshChatRestoreId else Freshchat.getInstance(FacebookSdk.getApplicationContext()).getUser().getRestoreId()

                    // The user is identified first so the conversation list opened next belongs to
                    // this user.
                    Freshchat.getInstance(viewContext).identifyUser(userid, freshChatUserRestoreId)

                    Freshchat.showConversations(viewContext)
                }
            } else {
                (ViewUtils.findAppCompatActivity(this) as MainActivity).onUnlockRequested()
            }
        }
    }

    private fun showInviteCodeDialog(view: View) {
        val editText = EditText(ViewUtils.findAppCompatActivity(this)
        )
        // AllCaps converts typed letters to upper case as they are entered, so the code is sent in
        // upper case.
        editText.filters = arrayOf<InputFilter>(InputFilter.AllCaps())
        editText.layoutParams =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val dialog = androidx.appcompat.app.AlertDialog.Builder(ViewUtils.findAppCompatActivity(this)!!,
            R.style.Puppr_Dialog_Alert
        )
            .setTitle(R.string.settings_invite_code)
            .setPositiveButton(
                R.string.ok
            ) { dialog, which ->
                if (editText.text.length > 0) {
                    val activity = ViewUtils.findAppCompatActivity(this)
                    if (activity != null) {
                        AppState.database?.applyPromo(
                            activity,
                            editText.getText().toString()
                        )
                    }
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
        // Adds a 60-pixel gap on the left and right around the field inside the dialog.
        dialog.setView(editText, 60, 0, 60, 0)

        val win = dialog.window
        if (win != null) {
            // Asks for the keyboard to appear as soon as the dialog opens.
            win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }

        dialog.show()
    }

    private fun openClickerTutorial(view: View) {
        val clickerFragment = ClickerFragment()
        val args = Bundle()
        // The tutorial is opened without its overlay when launched from settings.
        args.putBoolean(ClickerFragment.getOverlayArgKey(), false)
        clickerFragment.setArguments(args)

        (ViewUtils.findAppCompatActivity(this) as MainActivity).showFragment(clickerFragment)
    }

    private fun resetPurchases(view: View) {
        AppState.iap.clearPurchases()
    }

    /**
     * Runs only when auth is ready. On success, the reminder alarm and all local and subscription
     * state are cleared before registration starts. On failure, the error is shown.
     */
    private fun logOut(dialog: DialogInterface, which: Int) {
        if (AppState.isAuthReady()) {
            AppState.auth.signOut(
                {
                    AlarmScheduler.cancelAlarm(context)

                    AppState.localState = LocalState()
                    AppState.subscription = Subscription()

                    val intent = Intent(context, RegistrationActivity::class.java)
                    // CLEAR_TASK with NEW_TASK makes registration the only activity in the task,
                    // so Back cannot return to the signed-in screens.
                    intent.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    ViewUtils.findAppCompatActivity(this)?.startActivity(intent)

                    // Ending with Unit makes the lambda return Unit rather than the nullable
                    // result of the safe-call startActivity.
                    Unit
                },
                { error -> error.handleFailure(context) })
        }
    }
}
