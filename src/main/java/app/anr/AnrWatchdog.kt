/*
 * Polls the system every 500 ms for this app's processes that are reported as not responding, and
 * saves a report holding the main thread's stack. start schedules runCheck on one background
 * thread, beginning at once. runCheck gets the ActivityManager from the application context and
 * passes it to checkProcessErrors. lastStack is kept between checks, so an identical main-thread
 * stack is not saved twice in a row.
 */
package app.anr

import android.app.ActivityManager
import android.content.Context
import android.os.Looper
import android.os.Process
import app.crash.CrashShield
import app.instrument.AnrReport
import app.instrument.AnrUtils
import app.sdk.SdkEnvironment
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

object AnrWatchdog {
    /**
     * Read once, so only error entries belonging to this app's uid are considered.
     */
    private val uid = Process.myUid()
    /**
     * A single thread runs the repeating checks one after another, never overlapping.
     */
    private val scheduler = Executors.newSingleThreadScheduledExecutor()
    private val checkTask = Runnable { runCheck() }
    private var lastStack = ""

    @JvmStatic
    private fun runCheck() {
        if (CrashShield.isObjectCrashing(AnrWatchdog::class.java)) {
            return
        }

        try {
            val applicationContext = SdkEnvironment.getApplicationContext()
            val am = applicationContext.getSystemService(Context.ACTIVITY_SERVICE)
                    as ActivityManager
            checkProcessErrors(am)
        } catch (e: Exception) {
            // no-op
        } catch (t: Throwable) {
            CrashShield.handleThrowable(t, AnrWatchdog::class.java)
        }
    }

    @JvmStatic
    fun checkProcessErrors(am: ActivityManager?) {
        if (CrashShield.isObjectCrashing(AnrWatchdog::class.java)) {
            return
        }

        try {
            am?.processesInErrorState?.forEach { processError ->
                if (processError.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING &&
                    processError.uid == uid
                ) {
                    val mainThread = Looper.getMainLooper().thread
                    val stack = AnrUtils.getStackTraceString(mainThread)
                    // A report is written only when the stack differs from the last one saved and
                    // the main thread is judged blocked. A freeze seen on many ticks with an
                    // unchanged stack therefore yields one report.
                    if (stack != lastStack && AnrUtils.isBlocked(mainThread)) {
                        lastStack = stack
                        AnrReport.create(processError.shortMsg, stack).save()
                    }
                }
            }
        } catch (t: Throwable) {
            CrashShield.handleThrowable(t, AnrWatchdog::class.java)
        }
    }

    @JvmStatic
    fun start() {
        if (CrashShield.isObjectCrashing(AnrWatchdog::class.java)) {
            return
        }

        try {
            // Each call adds another repeating task; enable's once-only flag keeps that path from
            // calling it twice.
            scheduler.scheduleAtFixedRate(
                checkTask,
                0L,
                500L,
                TimeUnit.MILLISECONDS
            )
        } catch (t: Throwable) {
            CrashShield.handleThrowable(t, AnrWatchdog::class.java)
        }
    }
}
