/*
 * Process-wide state for the app: the signed-in user's database and image storage, locally kept
 * state, purchases and subscription. onAuthChanged swaps database and storage for the current user
 * id. While they are null, lookups return defaults and save or delete calls report failure at
 * once. Pack and lesson locking combine the subscription, in-app purchases and grants stored in
 * the database. The badge methods find newly earned badges, mark them pending in localState,
 * persist them and refresh a visible ProfileFragment. restoreLegacyState moves an older
 * shared-preferences state into the database.
 */
package app.state

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import app.auth.AuthRepository
import app.helpers.filterBadgesForPuppr
import app.helpers.filterEarnedBadges
import app.time.DateFetcher
import com.zenmelin.puppr.activities.MainActivity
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
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object AppState {

    /**
     * Must be assigned before onAuthChanged runs, since that reads auth.getId(); isAuthReady
     * reports whether it has been assigned.
     */
    lateinit var auth: AuthRepository

    /**
     * Replaced by onAuthChanged. It stays null while there is no user id, so database-backed
     * lookups fall back to defaults.
     */
    private var _database: Database? = null
    /**
     * Will change as Auth changes
     */
    val database: Database?
        get() = _database

    private var storage: Storage? = null

    /**
     * Set only by a successful parse in fetchServerDate; it stays null until then and keeps its
     * last value when a fetch fails.
     */
    var serverDate: Date? = null

    /**
     * Set by restoreLegacyState to the puppr it found, whether or not saving it succeeded.
     */
    var restoredPuppr: Puppr? = null
        private set

    /**
     * Keys and values are untyped, so readers must cast what they get back.
     */
    val cache = mutableMapOf<Any?, Any?>()

    lateinit var iap: Iap

    /**
     * Holds the current puppr id, the seen packs and the pending badge-unlock sets that the
     * methods below read and extend.
     */
    var localState = LocalState()

    // Read on each use, since the packs load after AppState is first touched.
    private val performerPacks get() = setOf(
        LessonDataHelper.lessonPackWithKey("Performer")
    )

    /**
     * When isSubscribed is true, isPackLocked returns false before any other check.
     */
    var subscription: Subscription = Subscription()

    fun isAuthReady(): Boolean {
        return this::auth.isInitialized
    }

    fun isAprilFools(): Boolean {
        return false
    }

    /**
     * Falls back to the first puppr when the stored id is null or matches none, for example after
     * the current puppr is deleted; null only when there is no database.
     */
    val currentPuppr: Puppr?
        get() {
            val pupprs = database?.pupprs ?: return null
            return pupprs.find { it.key == localState.currentPupprId } ?: pupprs.firstOrNull()
        }

    val pupprs: Collection<Puppr>
        get() = database?.pupprs ?: emptyList()

    /**
     * Only the id is stored, and currentPuppr resolves it on each read. SetCurrentPupprEvent is
     * posted even for null.
     */
    fun setCurrentPuppr(puppr: Puppr?) {
        localState.currentPupprId = puppr?.key

        EventBus.getDefault().post(SetCurrentPupprEvent)
    }

    /**
     * With no storage (no user id yet), onFailed is called straight away.
     */
    fun saveImage(
        key: String,
        bitmap: Bitmap,
        onComplete: (Uri) -> Unit = { _ -> },
        onFailed: () -> Unit = {}
    ) {
        storage?.saveImage(key, bitmap, onComplete, onFailed) ?: onFailed()
    }

    fun deleteImage(
        url: String,
        onComplete: () -> Unit = {},
        onFailed: () -> Unit = {}
    ) {
        storage?.deleteImage(url, onComplete, onFailed) ?: onFailed()
    }

    /**
     * Asks DateFetcher using the device's time zone; any error, including a string that does not
     * match the pattern, is ignored.
     */
    fun fetchServerDate() {
        DateFetcher.fetch(Calendar.getInstance().timeZone, object : DateFetcher.Callback {

            override fun onSuccess(rawDate: String) {

                try {
                    val date: Date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(rawDate)

                    serverDate = date
                } catch (e: Exception) {
                }

            }

            override fun onError(ex: Exception) {
            }
        })
    }

    /**
     * An active subscription unlocks everything. With no database, any pack with a sku is locked.
     * Otherwise a pack is locked only if its own sku and every all-packs product are unpurchased
     * and the database grants neither unlock-all nor this pack. Packs without a sku are never
     * locked, and a check that throws (no iap set yet) reports locked.
     */
    fun isPackLocked(lessonPack: LessonPack): Boolean {

        if (subscription.isSubscribed) return false

        if (database == null) {
            return lessonPack.sku != null
        }
        try {
            if (lessonPack.sku != null &&

                !iap.isPurchased(lessonPack.sku)
                && !iap.isPurchased("com.zenmelin.dogtrainer.allpacks.1799")
                && !iap.isPurchased("com.zenmelin.dogtrainer.allpacks.1199")
                && !iap.isPurchased("com.zenmelin.dogtrainer.allpacks.1399")
            ) {
                // A null from hasUnlockAll() throws on the !! and reaches the catch below, so the
                // pack reports locked.
                database?.let { db ->
                    return if (db.hasUnlockAll()!!) {
                        false
                    } else {
                        // A null unlockedPacks counts as not containing the pack, so it stays
                        // locked.
                        db.unlockedPacks?.contains(lessonPack) != true
                    }
                }

                return true
            }
        } catch (e: Exception) {
            return true
        }
        return false
    }

    /**
     * Only premium lessons can be locked; non-premium lessons stay open even inside a locked pack.
     */
    fun isLessonLocked(lessonPack: LessonPack, lesson: Lesson): Boolean {
        if (isPackLocked(lessonPack)) {
            if (lesson.premium) {
                return true
            }
        }
        return false
    }

    /**
     * True for a performer pack until it is added to localState.seenPacks.
     */
    fun isNewPerformerPack(lessonPack: LessonPack): Boolean =
        performerPacks.contains(lessonPack) && !localState.seenPacks.contains(lessonPack)

    fun unlockUserBadges(
        context: Context?,
        restrictedTo: Set<Badge>
    ) {
        // Candidates exclude badges already pending or already unlocked in the database;
        // filterEarnedBadges keeps only the earned ones. context must be non-null here despite its
        // nullable type.
        val newBadges: Collection<Badge> = restrictedTo
            .minus(
                localState.pendingUserBadgeUnlocks
            )
            .filter { database?.unlockedUserBadges?.contains(it) != true }
            .toSet()
            .let { filterEarnedBadges(context!!, it) }

        // Marked pending before the database write, so a repeated call does not yield the same
        // badges again.
        localState.pendingUserBadgeUnlocks.addAll(newBadges)

        var currentContext = context
        // Unwraps wrapper contexts, for example a themed wrapper around the activity, until
        // MainActivity or a non-wrapper is reached.
        while (currentContext is ContextWrapper && currentContext !is MainActivity) {
            currentContext = currentContext.baseContext
        }
        (currentContext as? MainActivity)
            ?.let {
                (it.getCurrentFragment() as? ProfileFragment)
                    ?.takeIf { profile ->
                        profile.profileView.pagerView.currentItem == 0
                    }
                    ?.checkBadgeUnlocks()
            }

        if (newBadges.isNotEmpty()) {
            database?.unlockBadge(newBadges)
        }
    }

    fun unlockPupprBadges(
        context: Context?,
        puppr: Puppr,
        restrictedTo: Set<Badge> = Badge.values().toSet()
    ) {
        // A puppr without a key has never been saved, so nothing is unlocked.
        val key = puppr.key ?: return

        val alreadyUnlocked = localState.getPendingBadgeUnlocks(key)

        val newBadges: Set<Badge> = restrictedTo
            .minus(alreadyUnlocked)
            .filter {
                // An entry of true in badgeProgress means the badge is already earned.
                puppr.badgeProgress[it] != true
            }
            .toSet()
            .let { puppr.filterBadgesForPuppr(it) }

        alreadyUnlocked.addAll(newBadges)

        if (newBadges.isNotEmpty()) {
            // save() leads back here through savePuppr's success callback. The saved copy already
            // marks these badges true, so that second pass finds no new badges and stops.
            puppr.copy(
                badgeProgress = puppr.badgeProgress + newBadges.map { it to true }
            ).save()
        }

        (context as? MainActivity)
            ?.let {
                (it.getCurrentFragment() as? ProfileFragment)?.takeIf {
                    it.hasProfileView()
                    && it.profileView.pagerView.currentItem == 0
                }?.checkBadgeUnlocks()
            }
    }

    /**
     * A one-time move of the old "state" preference. The key is removed afterwards, so later calls
     * do nothing.
     */
    fun restoreLegacyState(context: Context) {
        val legacyStateKey = "state"
        val sharedPrefs = context.getSharedPreferences(legacyStateKey, Context.MODE_PRIVATE)

        if (sharedPrefs.contains(legacyStateKey)) {

            val stateJson = sharedPrefs.getString(legacyStateKey, "{}")
            val legacyState = stateJson?.let { StateDto.fromJson(it) }

            // Needs onAuthChanged to have run first, otherwise savePuppr only calls onFailed.
            legacyState?.currentPuppr?.let {
                savePuppr(it)
            }
            restoredPuppr = legacyState?.currentPuppr

            sharedPrefs.edit().remove(legacyStateKey).apply()
        }
    }

    /**
     * A null id clears both database and storage; a new id replaces both for that user.
     */
    fun onAuthChanged() {
        Log.d("Shamu", "onAuthChanged()")
        _database = auth.getId()?.let {
            FirebasePupprDatabase(it)
        }
        storage = auth.getId()?.let {
            FirebasePupprStorage(it)
        }
    }

    /**
     * On success, badges are unlocked for the saved puppr before the caller's onComplete runs.
     */
    fun savePuppr(
        puppr: Puppr,
        onComplete: (Puppr) -> Unit = {},
        onFailed: () -> Unit = {}
    ) {
        _database
            ?.savePuppr(puppr, {
                unlockPupprBadges(null, it)
                onComplete.invoke(it)
            }, onFailed)
            ?: onFailed()
    }

}
