package com.zenmelin.puppr

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.multidex.MultiDex
import com.bumptech.glide.Glide
import com.bumptech.glide.MemoryCategory
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.data.Analytics
import com.zenmelin.puppr.data.content.Badge
import com.zenmelin.puppr.data.database.LocalStorage
import com.zenmelin.puppr.utils.RateUsHelper
import com.freshchat.consumer.sdk.Freshchat
import com.freshchat.consumer.sdk.FreshchatConfig
import com.scopely.fontain.Fontain
import com.google.firebase.FirebaseApp
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import sessions.SessionRegistry
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import app.state.AppState

class App : Application(), Application.ActivityLifecycleCallbacks {
    private var startedActivityCount = 0
    private var changingConfigurations = false
    private var foregroundStartTime: Long = 0
    /**
     * Also true before the first activity has started.
     */
    val isInBackground get() = startedActivityCount == 0
    private val restoreIdReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // This runs when the chat SDK broadcasts a new restore ID. The ID is stored in
            // preferences and the subscription is saved with it.
            val restoreId = Freshchat.getInstance(this@App.applicationContext).user.restoreId
            AppState.subscription.freshchatRestoreId = restoreId
            AppState.database?.saveSubscription()
        }
    }

    private fun createSessionCallbacks() = object : SessionRegistry.Callbacks() {
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        MultiDex.install(this)
    }

    /*
     * Detects when the application enters and exits the background.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle
    ) {}

    override fun onActivityStarted(activity: Activity) {
        startedActivityCount++
        if (startedActivityCount == 1 && !changingConfigurations) {
            Log.d("SESSION_DEBUG", "APP ENTERS FOREGROUND")
            // onActivityStopped measures the session length from this time when the app goes to
            // the background.
            foregroundStartTime = System.currentTimeMillis()
            setOf(Badge.DEDICATED_DOGGO, Badge.SUPER_PUPPR)
            for (puppr in AppState.pupprs) {
                // On each foreground entry, every puppr is checked against the full set of badges.
                AppState.unlockPupprBadges(baseContext, puppr, Badge.values().toSet())
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // A rotation stops and restarts the activity; this flag keeps that dip to zero from
        // counting as leaving and re-entering the foreground.
        changingConfigurations = activity.isChangingConfigurations
        if (--startedActivityCount == 0 && !changingConfigurations) {
            Log.d("SESSION_DEBUG", "APP ENTERS BACKGROUND")
            RateUsHelper.countSession(this)
            val today = Calendar.getInstance()
            today.setTime(Date(System.currentTimeMillis()))
            val lastSessionTime = Calendar.getInstance()
            val lastSessionTimeMilli: Long // used to check if this is a new puppr
            // A puppr with no stored time falls back to the epoch, and a time of 0 marks it as
            // new.
            if (AppState.localState.lastSessionTime.containsKey(AppState.currentPuppr?.key)) {
                lastSessionTime.setTime(
                    Date(
                        AppState.localState.lastSessionTime[AppState.currentPuppr?.key]!!
                    )
                )
                lastSessionTimeMilli =
                    AppState.localState.lastSessionTime[AppState.currentPuppr?.key]!!
            } else {
                lastSessionTime.setTime(Date(0))
                lastSessionTimeMilli = 0
            }
            if (AppState.currentPuppr != null) {
                // handle consecutive training days
                if (!AppState.localState.consecutiveTrainingDays.containsKey(
                        AppState.currentPuppr?.key
                    )
                ) {
                    // first time puppr is training
                    AppState.localState.consecutiveTrainingDays[AppState.currentPuppr!!.key!!] =
                        1
                }
                if (!AppState.localState.dailySession.containsKey(AppState.currentPuppr?.key)) {
                    // first time puppr is training
                    AppState.localState.dailySession[AppState.currentPuppr!!.key!!] = 0
                }
                // The streak only changes while below 3, so once it reaches 3 it stays there. Only
                // the calendar day is compared: the day after adds one, a larger gap resets to 1,
                // and the same day leaves it unchanged, across the turn of a year too.
                if (AppState.localState.consecutiveTrainingDays[AppState.currentPuppr!!.key]!! < 3) {
                    if (today.localDay() - lastSessionTime.localDay() == 1L) {
                        // trained again on the next day
                        AppState.localState.consecutiveTrainingDays[AppState.currentPuppr!!.key!!] =
                            AppState.localState.consecutiveTrainingDays[AppState.currentPuppr!!.key]!! + 1
                    } else if (today.localDay() - lastSessionTime.localDay() > 1) {
                        // a day was skipped - reset to 1
                        AppState.localState.consecutiveTrainingDays[AppState.currentPuppr!!.key!!] =
                            1
                    }
                }
                // Sessions are only counted while below 3. A new puppr skips the day reset and
                // goes straight to the length check. For example, foreground at 10:00 and
                // background at 10:06 is 6 minutes, which is at least 5, so the count goes up by
                // one.
                if (AppState.localState.dailySession[AppState.currentPuppr!!.key]!! < 3) {
                    if (lastSessionTimeMilli > 0 && today.localDay() != lastSessionTime.localDay()) {
                        // not the same day - reset
                        AppState.localState.dailySession[AppState.currentPuppr!!.key!!] =
                            0
                    } else if (System.currentTimeMillis() - foregroundStartTime >= TimeUnit.MINUTES.toMillis(5)) {
                        // it's a valid session - update the daily count
                        AppState.localState.dailySession[AppState.currentPuppr!!.key!!] =
                            AppState.localState.dailySession[AppState.currentPuppr!!.key]!! + 1
                    } // else they didn't spend enough time training
                }

                // This is written after both checks so that they compare against the previous
                // session. The state is then saved to storage.
                AppState.localState.lastSessionTime[AppState.currentPuppr?.key!!] =
                    System.currentTimeMillis()
                LocalStorage.saveState(baseContext, AppState.localState)
            }
        }
    }

    /*
     * Initializes the application.
     */
    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(this)
        SessionRegistry.INSTANCE.register(createSessionCallbacks())
        Fontain.init(this, "Trenda")
        ViewPump.init(
            ViewPump.builder()
                .addInterceptor(
                    CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                            .setDefaultFontPath("fonts/Trenda/Trenda-Semibold.ttf")
                            .setFontAttrId(R.attr.fontPath)
                            .build()
                    )
                )
                .build()
        )

        // 1048576 is the number of bytes in a MiB, so these logs show sizes in MiB.
        Log.d("MEMORY_DEBUG", "HEAP AVAILABLE: " + Runtime.getRuntime().maxMemory() / 1048576L)
        Log.d("MEMORY_DEBUG", "BITMAP POOL SIZE: " + Glide.get(baseContext).bitmapPool.maxSize / 1048576L)
        Glide.get(baseContext).setMemoryCategory(MemoryCategory.HIGH)
        Log.d("MEMORY_DEBUG", "BITMAP POOL SIZE2: " + Glide.get(baseContext).bitmapPool.maxSize / 1048576L)

        FirebaseApp.initializeApp(this)
        // This loads before any activity starts, so the lifecycle callbacks registered above
        // always see the stored state.
        AppState.localState = LocalStorage.getState(this)

        setOf(Badge.DEDICATED_DOGGO, Badge.SUPER_PUPPR)

        Analytics.init(this)
        // Firebase requires persistence to be enabled before the database instance is used for
        // anything else.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true)

        // Initialize Freshchat
        val freshchatConfig =
            FreshchatConfig(
                getString(R.string.freshchat_app_id),
                getString(R.string.freshchat_app_key)
            )
        freshchatConfig.setCameraCaptureEnabled(true)
        freshchatConfig.setGallerySelectionEnabled(true)
        freshchatConfig.responseExpectationEnabled = false
        Freshchat.getInstance(applicationContext).init(freshchatConfig)

        // Listener for Restore ID
        val filter =
            IntentFilter("com.freshchat.consumer.sdk.UserRestoreIdGenerated")
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(restoreIdReceiver, filter)

        // Register for Push
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    // When the token fetch fails, no push token is registered.
                    return@addOnCompleteListener
                }

                // Get new FCM registration token
                val token = task.result

                // A null token is skipped rather than passed to the chat SDK.
                if (token != null) {
                    Freshchat.getInstance(baseContext).setPushRegistrationToken(token)
                }
            }
    }
}

/** Days since the epoch in this calendar's time zone, so that a gap of days counts across the turn of a year. */
private fun Calendar.localDay(): Long = TimeUnit.MILLISECONDS.toDays(timeInMillis + timeZone.getOffset(timeInMillis))
