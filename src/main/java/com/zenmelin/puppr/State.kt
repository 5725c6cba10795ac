/*
 * Holds the app's process-wide session state: local preferences, the auth and purchase services,
 * and the per-account database and storage that are rebuilt whenever auth changes. Puppr reads go
 * through the current database, and every successful puppr save runs a badge check that may save
 * the puppr again with new badges marked. Badge checks record newly earned badges as pending in
 * localState and refresh the profile screen when it shows the first pager page. auth must be set
 * before onAuthChanged or isRegistered runs, and iap before isLocked is asked about a priced pack
 * while a database exists.
 */
package com.zenmelin.puppr

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log

import com.zenmelin.puppr.activities.MainActivity
import app.auth.AuthRepository
import com.zenmelin.puppr.data.LessonDataHelper
import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.data.content.Badge
import com.zenmelin.puppr.data.content.Lesson
import com.zenmelin.puppr.data.content.LessonPack
import com.zenmelin.puppr.data.database.Database
import com.zenmelin.puppr.data.database.FirebasePupprDatabase
import com.zenmelin.puppr.data.database.FirebasePupprStorage
import com.zenmelin.puppr.data.database.LocalState
import com.zenmelin.puppr.data.database.Storage
import com.zenmelin.puppr.events.SetCurrentPupprEvent
import com.zenmelin.puppr.flow.screens.ProfileFragment
import com.zenmelin.puppr.iap.Iap
import com.zenmelin.puppr.iap.Subscription
import com.zenmelin.puppr.misc.eligibleBadges
import app.time.DateFetcher

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.greenrobot.eventbus.EventBus

object State {
    var localState = LocalState()
    var legacyPuppr: Puppr? = null
    lateinit var auth: AuthRepository
    lateinit var iap: Iap
    var database: Database? = null
    var storage: Storage? = null
    var subscription = Subscription()
    var imageUrlCache = mutableMapOf<String, String>()
    var serverTime: Date? = null

    /**
     * Packs that isNew flags until they are recorded in localState.seenPacks.
     */
    val newPacks = setOf(
        LessonDataHelper.lessonPackWithKey("Performer")
    )

    /**
     * Moves a puppr from the old JSON preference into the database and keeps it in legacyPuppr; if
     * no database exists yet, the save silently fails.
     */
    fun migrate(context: Context) {
        context.getSharedPreferences(
            "state", Context.MODE_PRIVATE
        ).apply {
            if (contains("state")) {
                val dto = getString("state", "{}")?.let { StateDto.fromJson(it) }
                dto?.currentPuppr?.let { puppr ->
                    savePuppr(puppr)
                }
                legacyPuppr = dto?.currentPuppr
                // Removing the key makes later calls skip the migration.
                edit().remove("state").apply()
            }
        }
    }

    fun onAuthChanged() {
        Log.d("Shamu", "onAuthChanged()")
        // With no auth id, both become null, so pupprs is empty and saves and image calls go to
        // onFailed.
        database = auth.getId()?.let { FirebasePupprDatabase(it) }
        storage = auth.getId()?.let { FirebasePupprStorage(it) }
    }

    val isAuthInit: Boolean get() = ::auth.isInitialized

    val isRegistered: Boolean get() = auth.isAccountLinked()

    var currentPuppr: Puppr?
        get() = pupprs.firstOrNull { localState.currentPupprId == it.key } ?: pupprs.firstOrNull()
        set(value) {
            localState.currentPupprId = value?.key
            // Posts the event even when the value is null.
            EventBus.getDefault().post(SetCurrentPupprEvent)
        }

    fun getPuppr(key: String): Puppr? {
        return pupprs.firstOrNull { key == it.key }
    }

    val pupprs: Collection<Puppr> get() = database?.pupprs ?: emptyList()

    fun savePuppr(
        puppr: Puppr,
        onComplete: (Puppr) -> Unit = {},
        onFailed: () -> Unit = {}
    ) {
        database?.savePuppr(
            puppr, { puppr ->
                badgeCompletionCheck(null, puppr)
                onComplete(puppr)
            }, onFailed
        ) ?: onFailed()
    }

    fun deleteImage(url: String, onComplete: () -> Unit = {}, onFailed: () -> Unit = {}) {
        storage?.deleteImage(
            url, onComplete, onFailed
        ) ?: onFailed()
    }

    fun saveImage(
        key: String, bitmap: Bitmap, onComplete: (Uri) -> Unit = {}, onFailed: () -> Unit = {}
    ) = storage?.saveImage(
        key, bitmap, onComplete, onFailed
    ) ?: onFailed()

    fun badgeCompletionCheck(context: Context?, puppr: Puppr, restrictedTo: Set<Badge> = Badge.values().toSet()) {
        puppr.key?.let { pupprId ->
            val pending = localState.getPendingBadgeUnlocks(pupprId)

            // Skips badges already pending or already marked true in badgeProgress.
            val restrictTo = restrictedTo.filter { !pending.contains(it) && !(puppr.badgeProgress[it] ?: false) }.toSet()

            val unlockedBadges = puppr.eligibleBadges(restrictTo)

            pending.addAll(unlockedBadges)

            if (unlockedBadges.isNotEmpty()) {
                puppr.copy(
                    badgeProgress = puppr.badgeProgress.plus(
                        unlockedBadges.map { it to true }.toMap()
                    )
                ).save()
            }

            if (context is MainActivity && context.getCurrentFragment() is ProfileFragment && (context.getCurrentFragment() as ProfileFragment).hasProfileView() && (context.getCurrentFragment() as ProfileFragment).profileView.pagerView.currentItem == 0) {
                (context.getCurrentFragment() as ProfileFragment).checkBadgeUnlocks()
            }
        }
    }

    fun badgeCompletionCheck(context: Context?, restrictedTo: Set<Badge> = Badge.values().toSet()) {
        val availableBadges = restrictedTo.filter { !localState.pendingUserBadgeUnlocks.contains(it) && database?.unlockedUserBadges?.contains(it) != true }.toSet()

        // Throws if context is null, unlike the puppr overload.
        val unlockedBadges = eligibleBadges(context!!, availableBadges)

        localState.pendingUserBadgeUnlocks.addAll(unlockedBadges)

        var c = context

        // Android may hand over a wrapped context, so unwrap it down to the activity
        while (c is ContextWrapper && c !is MainActivity) {
            c = c.baseContext
        }

        // Refreshes the badge display only on the profile's first pager page.
        if (c is MainActivity && c.getCurrentFragment() is ProfileFragment && (c.getCurrentFragment() as ProfileFragment).profileView.pagerView.currentItem == 0) {
            (c.getCurrentFragment() as ProfileFragment).checkBadgeUnlocks()
        }

        if (unlockedBadges.isNotEmpty()) {
            // Persists after the pending set is updated, so a repeated check skips these badges.
            database?.unlockBadge(unlockedBadges)
        }
    }

    fun fetchServerTime() {
        DateFetcher.fetch(Calendar.getInstance().timeZone, object : DateFetcher.Callback {
            override fun onSuccess(rawDate: String) {
                try {
                    // The Z pattern expects a numeric offset such as +0000; a failed parse leaves
                    // serverTime as it was, and fetch errors are ignored.
                    serverTime = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(rawDate)
                } catch (ignore: Exception) {
                }
            }

            override fun onError(ex: Exception) {
            }
        })
    }

    val isAprilFools: Boolean get() {
        return false
    }

    /**
     * Subscribed users see nothing locked; without a database, any pack with a sku is locked.
     * Otherwise a priced pack bought neither alone nor through either all-packs SKU stays locked
     * unless the database grants unlock-all or lists the pack. For example, an unbought pack with
     * unlockedPacks null is locked. Any exception falls back to the sku rule.
     */
    fun isLocked(lessonPack: LessonPack) = when {
        subscription.isSubscribed -> false
        database == null -> lessonPack.sku != null
        else -> try {
            when {
                lessonPack.sku != null && !iap.isPurchased(lessonPack.sku) && !iap.isPurchased("com.zenmelin.dogtrainer.allpacks.1399") && !iap.isPurchased("com.zenmelin.dogtrainer.allpacks.1199") -> database?.let { database ->
                    !database.hasUnlockAll() && database.unlockedPacks?.contains(lessonPack) != true
                } ?: true
                else -> false
            }
        } catch (e: Exception) {
            lessonPack.sku != null
        }
    }

    fun isNew(lessonPack: LessonPack) = newPacks.contains(lessonPack) && !localState.seenPacks.contains(lessonPack)

    /**
     * A lesson is locked only when its pack is locked and the lesson is premium.
     */
    fun isLocked(lessonPack: LessonPack, lesson: Lesson) = isLocked(lessonPack) && lesson.premium
}

private const val STATE_PREF_KEY = "state"

/**
 * Lets callers write puppr.save() and still get the badge check from State.savePuppr.
 */
fun Puppr.save(onComplete: (puppr: Puppr) -> Unit = {}, onFailed: () -> Unit = {}) {
    return State.savePuppr(this, onComplete, onFailed)
}
