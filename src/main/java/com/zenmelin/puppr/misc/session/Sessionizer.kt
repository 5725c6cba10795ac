package com.zenmelin.puppr.misc.session

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import app.state.AppState
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * A class that splits up how much time the user spends in the app into discrete [Session]s.
 */
class Sessionizer(app: Application, val settings: SessionizerSettings, val history: SessionHistory)
    : Application.ActivityLifecycleCallbacks {

    var sessionActive: Boolean

    init {
        // Initialize
        sessionActive = true
        // Run the heartbeat every [SessionizerSettings.heartbeatLength]
        val delayMs = settings.heartbeatLength
        val handler = Handler()
        val runnable = object : Runnable {
            override fun run() {
                onHeartbeat()
                handler.postDelayed(this, delayMs)
            }
        }
        // Runs the first beat at once. Each run then reposts itself after heartbeatLength, so the
        // loop never ends.
        runnable.run()
        app.registerActivityLifecycleCallbacks(this)
    }

    /**
     * The heart-beats every [SessionizerSettings.heartbeatLength].
     * <p/>
     * In order to ensure that we collapse sessions that are close to each other,
     * if the [Session.lastHeartbeat] is within [SessionizerSettings.sessionDivisionLength] of now
     * then we just count the two sessions together. Otherwise, we start a new session.
     * <p/>
     * We also trim the "history" to only be 5 days long, or else it could just keep growing
     * forever. IDK why you'd use the app so much though.
     */
    private fun onHeartbeat() {
        Timber.d("On Heartbeat")
        // A paused beat does nothing, not even trimming. The loop keeps posting, so beats resume
        // after onActivityResumed.
        if (!sessionActive) return
        Timber.d("On Active Heartbeat")
        // Get the current session
        val currentSession = history.lastOrNull()
        val now = System.currentTimeMillis()
        // A gap no longer than sessionDivisionLength extends the latest session. A longer gap, or
        // an empty history, starts a new one. With a 60000 ms division, a beat 45000 ms after the
        // last one extends it.
        if (currentSession != null && now - currentSession.lastHeartbeat <= settings.sessionDivisionLength) {
            onSessionUpdated(
                    currentSession,
                    currentSession.copy(
                            lastHeartbeat = System.currentTimeMillis(),
                            pupprsActive = AppState.currentPuppr?.key?.let {
                                // Set addition, so a key already in the session is not added
                                // twice.
                                currentSession.pupprsActive + it
                            } ?: currentSession.pupprsActive
                    )
            )
        } else {
            // Create a new session
            val newSession = Session()
            onNewSession(currentSession, newSession)
        }
        // Trim the history to include only the "last 5 days"
        history.trimBefore(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(5))
    }

    private fun onNewSession(old: Session?, session: Session) {
        history.add(session)
        settings.onNewSession(history)
    }

    private fun onSessionUpdated(current: Session, updated: Session) {
        // Just add to the top
        history.remove(current)
        // The updated copy goes back at the end, where lastOrNull finds it on the next beat.
        history.add(updated)
        settings.onSessionUpdated(history)
    }

    override fun onActivityPaused(activity: Activity?) {
        // When we stop the session we want to update the shared preferences to avoid data loss
        sessionActive = false
        history.saveDefault(activity!!)
    }

    override fun onActivityResumed(activity: Activity?) {
        sessionActive = true
    }

    override fun onActivityStarted(activity: Activity?) {
    }

    override fun onActivityDestroyed(activity: Activity?) {
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
    }

    override fun onActivityStopped(activity: Activity?) {
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
    }
}
