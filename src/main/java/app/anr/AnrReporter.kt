/*
 * Collects saved ANR reports from disk, uploads them, and starts the watchdog that records new
 * ones. The first enable call uploads pending reports when crash reporting is on, then starts
 * AnrWatchdog; later calls do nothing. sendReports loads each report file and drops invalid ones.
 * It sorts the rest with AnrReport's own ordering, uploads at most five as a JSON array, and on a
 * successful response deletes only those five. Every method first asks CrashShield whether this
 * object is flagged, and hands any Throwable to it instead of letting it escape.
 */
package app.anr

import app.crash.CrashShield
import app.instrument.AnrReport
import app.instrument.AnrUtils
import app.sdk.SdkEnvironment
import app.sdk.UploadResponse
import app.util.AnrFlags
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray
import org.json.JSONException

object AnrReporter {
    /**
     * Set by enable and never cleared, so it is what makes enable run its body once per process.
     */
    private val enabled = AtomicBoolean(false)

    @JvmStatic
    @Synchronized
    fun enable() {
        if (CrashShield.isObjectCrashing(AnrReporter::class.java)) {
            return
        }

        try {
            // getAndSet checks and sets in one atomic step, so a second call returns here without
            // uploading again or scheduling a second watchdog task.
            if (enabled.getAndSet(true)) {
                return
            }
            if (SdkEnvironment.isCrashReportingEnabled()) {
                sendReports()
            }
            AnrWatchdog.start()
        } catch (t: Throwable) {
            CrashShield.handleThrowable(t, AnrReporter::class.java)
        }
    }

    @JvmStatic
    fun sendReports() {
        if (CrashShield.isObjectCrashing(AnrReporter::class.java)) {
            return
        }

        try {
            if (AnrFlags.isDisabled()) {
                return
            }
            // Sorting comes before the cap, so the reports sent are the first in compareTo order;
            // with seven valid files, indices 0 to 4 go out and the other two stay on disk.
            val reports = AnrUtils.getAnrFiles().map { AnrReport.fromFile(it) }.filter { it.isValid }
                .sortedWith { o1, o2 -> compareReports(o1, o2) }
            val array = JSONArray()
            // minOf keeps the loop inside the list when fewer than five reports exist; with none,
            // an empty array is uploaded.
            for (i in 0 until minOf(reports.size, 5)) {
                array.put(reports[i])
            }
            AnrUtils.uploadReports("anr_reports", array) { response ->
                // Only the reports that went into the upload are deleted once it succeeds.
                onReportsSent(reports.take(5), response)
            }
        } catch (t: Throwable) {
            CrashShield.handleThrowable(t, AnrReporter::class.java)
        }
    }

    @JvmStatic
    private fun compareReports(o1: AnrReport, o2: AnrReport): Int {
        if (CrashShield.isObjectCrashing(AnrReporter::class.java)) {
            return 0
        }

        return try {
            o1.compareTo(o2)
        } catch (t: Throwable) {
            CrashShield.handleThrowable(t, AnrReporter::class.java)
            // Returning 0 treats the pair as equal so the sort can carry on.
            0
        }
    }

    @JvmStatic
    private fun onReportsSent(sentReports: List<AnrReport>, response: UploadResponse) {
        if (CrashShield.isObjectCrashing(AnrReporter::class.java)) {
            return
        }

        try {
            // Success needs both no error and a JSON body whose success field is true. A null body
            // counts as failure, and a missing or non-boolean field throws JSONException, which is
            // caught below.
            val success = response.error == null && (response.jsonObject?.getBoolean("success") ?: false)
            if (success) {
                sentReports.forEach {
                    it.delete()
                }
            }
        } catch (e: JSONException) {
            // success will remain false, ignore it otherwise
        } catch (t: Throwable) {
            CrashShield.handleThrowable(t, AnrReporter::class.java)
        }
    }
}
