/*
 * Keeps one user's dogs, badges, unlocked lesson packs, review flag and subscription in sync with
 * Firebase Realtime Database, and handles promo code redemption. Listeners attached during
 * construction fill in-memory caches and post EventBus events, and the getters read those caches,
 * so they stay empty until the first callbacks arrive. Write methods mostly change the local cache
 * and then overwrite the matching node with the whole list. A promo code goes through applyPromo,
 * then a redeemer check, then an optional redeem-count check, and ends in redeemPromo, which
 * unlocks packs or updates AppState.subscription and shows a message.
 */
package com.zenmelin.puppr.data.database

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.data.LessonDataHelper
import com.zenmelin.puppr.data.ProgressState
import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.data.content.Badge
import com.zenmelin.puppr.data.content.LessonPack
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.zenmelin.puppr.events.UpdatePacksEvent
import events.PupprsUpdatedEvent
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import com.zenmelin.puppr.promo.PromoCode
import com.zenmelin.puppr.promo.PromoCodeType
import app.state.AppState

/**
 * Every reference except promoCodes is scoped to the given uid, and the listeners start as soon as
 * an instance is built, so each instance serves one signed-in user.
 */
class FirebasePupprDatabase(uid: String, firebaseDatabase: FirebaseDatabase = FirebaseDatabase.getInstance()) : Database {
    /**
     * Set by the packs listener when the stored list contains "AllPacks". unlockPack reads it to
     * add the marker back, so rewriting the list keeps the unlock-all state.
     */
    private var unlockAll = false

    val user: DatabaseReference = firebaseDatabase.reference.child("users").child(uid)
    val dogs: DatabaseReference = firebaseDatabase.reference.child("dogs").child(uid)
    val badges: DatabaseReference = firebaseDatabase.reference.child("badges").child(uid).child("unlockedBadges")
    val packs: DatabaseReference = firebaseDatabase.reference.child("unlockedPacks").child(uid).child("unlockedPacks")
    val review: DatabaseReference = firebaseDatabase.reference.child("androidReviews").child(uid)
    /**
     * Shared across all users and keyed by the upper-cased code string, unlike the per-uid
     * references around it.
     */
    val promoCodes: DatabaseReference = firebaseDatabase.reference.child("promoCodes")
    /**
     * Holds one child per code this user has redeemed. Any child here blocks every later code
     * except GIFT_PREMIUM ones.
     */
    val promoCodeUsers: DatabaseReference = firebaseDatabase.reference.child("promoCodeRedeemers").child(uid)
    val subscription: DatabaseReference = firebaseDatabase.reference.child("subscribers").child(uid)

    /**
     * Keyed by the Firebase child key of each dog, so only dogs that have a key appear here.
     */
    private val pupprMap: MutableMap<String, Puppr> = mutableMapOf()
    private val unlockedBadgeSet: MutableSet<Badge> = mutableSetOf()
    private val unlockedPackSet: MutableSet<LessonPack> = mutableSetOf()

    init {
        this.dogs.addChildEventListener(object : ChildEventListener {
            override fun onCancelled(databaseError: DatabaseError) {}
            override fun onChildMoved(dataSnapshot: DataSnapshot, s: String?) {}

            // Firebase calls this once for each dog already stored when the listener attaches, and
            // again for each dog added later.
            override fun onChildAdded(dataSnapshot: DataSnapshot, s: String?) {
                val puppr = dataSnapshot.toPuppr()
                pupprMap[puppr.key!!] = puppr
                // Posts an event only when the added dog is the selected one, or when no dog is
                // selected and this is the first cached dog. For example, with currentPupprId
                // null, the first dog triggers an event and the second does not.
                if (
                    AppState.localState.currentPupprId == puppr.key ||
                    (
                        AppState.localState.currentPupprId == null &&
                            pupprMap.size == 1
                        )
                ) EventBus.getDefault().post(PupprsUpdatedEvent)
            }

            // The same event rule as onChildAdded applies, so edits to a dog that isn't selected
            // update the cache silently.
            override fun onChildChanged(dataSnapshot: DataSnapshot, s: String?) {
                val puppr = dataSnapshot.toPuppr()
                pupprMap[puppr.key!!] = puppr
                if (
                    AppState.localState.currentPupprId == puppr.key ||
                    (
                        AppState.localState.currentPupprId == null &&
                            pupprMap.size == 1
                        )
                ) EventBus.getDefault().post(PupprsUpdatedEvent)
            }

            override fun onChildRemoved(dataSnapshot: DataSnapshot) {
                // Just clear the mapping
                pupprMap.remove(dataSnapshot.key)
            }
        })

        this.badges.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {}
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                dataSnapshot.asStringList?.let {
                    // Badge keys that Badge.fromKey cannot map are skipped. The set is only added
                    // to here, never cleared.
                    unlockedBadgeSet.addAll(it.mapNotNull { Badge.fromKey(it) })
                }
            }
        })

        this.packs.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {}
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                dataSnapshot.asStringList?.let {
                    // For example, ["Silly", "AllPacks"] sets unlockAll, and the set is then
                    // filled with every standard pack instead of just Silly.
                    unlockAll = it.contains("AllPacks")
                    if (unlockAll) {
                        unlockedPackSet.clear()
                        unlockedPackSet.addAll(LessonDataHelper.standardValues())
                    } else {
                        unlockedPackSet.clear()
                        // Null entries and keys that lessonPackWithKey cannot resolve are dropped
                        // without an error.
                        unlockedPackSet.addAll(it.filterNotNull().mapNotNull { LessonDataHelper.lessonPackWithKey(it) })
                    }
                    // Posted after every packs change, including the server echo of this class's
                    // own unlockPack and unlockAllPack writes.
                    EventBus.getDefault().post(UpdatePacksEvent)
                }
            }
        })

        this.review.child("leftReview").addValueEventListener(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {}
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A missing node leaves localState.leftReview as it was. The non-null assertion
                // assumes any stored value is a Boolean.
                if (dataSnapshot.exists()) {
                    val leftReview = dataSnapshot.getValue(Boolean::class.java)!!
                    AppState.localState.apply {
                        this.leftReview = leftReview
                    }
                }
            }
        })

        this.subscription.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    // The snapshot first replaces the whole subscription object, and only then is
                    // its active state recalculated from the fresh data.
                    AppState.subscription = dataSnapshot.toSubscription()
                    AppState.subscription.updateActiveState()
                }
            }

            override fun onCancelled(error: DatabaseError) {
            }
        })
    }

    object Keys {
        const val KEY_NAME = "name"
        const val KEY_IS_MALE = "isMale"
        const val KEY_PHOTO_URL = "photoURL"
        const val KEY_IN_PROGRESS_LESSONS = "inProgressLessons"
        const val KEY_MASTERED_LESSONS = "masteredLessons"
        const val KEY_UNLOCKED_BADGES = "unlockedBadges"
        const val KEY_DATE_ADDED = "dateAddedTimestamp"
        const val KEY_SUBSCRIPTION_TYPE = "subscriptionType"
        const val KEY_RECENT_PURCHASE_DATE = "recentPurchaseDate"
        const val KEY_ORIGINAL_PURCHASE_DATE = "originalPurchaseDate"
        const val KEY_EXPIRATION_DATE = "expirationDate"
        const val KEY_SUBSCRIPTION_ACTIVE = "active"
        const val KEY_FRESHCHAT_RESTORE_ID = "freshchatRestoreId"
    }

    fun createPromoCodeFromDataSnapshot(snapshot: DataSnapshot): PromoCode {
        // Expects the code node to be a map of fields. applyPromo only calls this after checking
        // that the node exists and has children.
        val json = snapshot.value as Map<String, Any>

        val code = json["code"] as String? ?: ""
        val type = PromoCodeType.fromString(json["type"] as String)
        // Only a stored value of exactly true makes the code active. A missing field gives false.
        val active = json["active"] as Boolean? == true
        val customPack = json["customPack"] as String?
        val trialLengthInWeeks = json["trialLengthInWeeks"] as Long? ?: 0L
        // A missing maxActivations becomes -1, which makes applyPromo skip the redeem-count check.
        // GIFT_PREMIUM codes are always forced to 1, whatever is stored.
        var maxActivations = json["maxActivations"] as? Long ?: -1L
        if (type == PromoCodeType.GIFT_PREMIUM) {
            maxActivations = 1L
        }
        val premiumLengthInMonths = json["premiumLengthInMonths"] as Long?
        return PromoCode(code, active, type, customPack, trialLengthInWeeks, maxActivations, premiumLengthInMonths)
    }

    fun redeemPromo(activity: Activity, promoCode: PromoCode) {
        // A code without customPack is treated as unlocking the "Silly" pack.
        val customPackKey = promoCode.customPack ?: "Silly"

        val message = when (promoCode.type) {
            PromoCodeType.LESSON_PACK -> {
                // The "AllPacks" key unlocks everything through the marker instead of naming a
                // single pack.
                if (customPackKey == "AllPacks") {
                    unlockAllPack()
                    activity.getString(R.string.you_unlocked_all_packs) + "!"
                } else {
                    // An unknown pack key falls back to the Silly pack. The unlock runs in also,
                    // after the message string has been built.
                    val pack = LessonDataHelper.lessonPackWithKey(customPackKey) ?: LessonDataHelper.lessonPackWithKey("Silly")
                    String.format(activity.getString(R.string.you_unlocked_pack_x) + "!", pack?.title)
                        .also {
                            if (pack != null) unlockPack(pack)
                        }
                }
            }
            PromoCodeType.LIVECHAT_LESSON_PACK -> {
                val packString =
                    if (customPackKey == "AllPacks") {
                        unlockAllPack()
                        activity.getString(R.string.you_unlocked_all_packs)
                    } else {
                        val pack = LessonDataHelper.lessonPackWithKey(customPackKey) ?: LessonDataHelper.lessonPackWithKey("Silly")
                        String.format(activity.getString(R.string.you_unlocked_pack_x), pack?.title)
                            .also {
                                if (pack != null) unlockPack(pack)
                            }
                    }

                // A trial subscription starts only for users who aren't subscribed. Subscribers
                // get the pack message without the trial text.
                if (!AppState.subscription.isSubscribed) {
                    AppState.subscription.updateSubscription(promoCode)
                    "$packString${String.format(activity.getString(R.string.code_unlock_subscription), promoCode.trialLengthInWeeks)}"
                } else {
                    "$packString!"
                }
            }
            PromoCodeType.GIFT_PREMIUM -> {
                // A missing length counts as 12 months. For example, 12 gives "1 year", 1 gives "1
                // month" and 6 gives "6 months".
                val monthsOfGift = promoCode.premiumLengthInMonths ?: 12L
                val time = when (monthsOfGift) {
                    12L -> "1 year"
                    1L -> "1 month"
                    else -> "$monthsOfGift months"
                }
                AppState.subscription.updateSubscription(promoCode)
                "You've redeemed a gift of $time of Puppr Premium! Happy training 🐶"
            }
            else -> ""
        }

        // The dialog appears only for a non-empty message on MainActivity. For any other activity
        // the unlock still happens, just without a dialog.
        if (message.isNotEmpty() && activity is MainActivity) {
            activity.showMessage(activity.getString(R.string.hooray), message)
        }
    }

    override fun applyPromo(activity: AppCompatActivity, codeString: String, onComplete: () -> Unit, onFailed: () -> Unit) {
        // User input is normalised before the lookup, so " puppy10 " searches promoCodes/PUPPY10.
        val code = codeString.trim().toUpperCase(Locale.ROOT)

        if (activity is MainActivity) {
            activity.showProgress(activity.getString(R.string.applying_code))
        }

        // Each step is a one-shot read nested in the previous callback, so the checks always run
        // in order: code exists, code is active, user eligible, count below limit.
        promoCodes.child(code).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {}
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A node with a plain value and no children is also treated as a nonexistent code.
                if (!dataSnapshot.exists() || !dataSnapshot.hasChildren()) {
                    if (activity is MainActivity) activity.showAlert(R.string.code_does_not_exist, R.string.code_does_not_exist_message)
                    return
                }

                // we found a code matching the provided code and it has properties specified
                val promoFromDataSnapshot = createPromoCodeFromDataSnapshot(dataSnapshot)

                if (!promoFromDataSnapshot.isActive) {
                    if (activity is MainActivity) activity.showAlert(R.string.code_not_active, R.string.code_not_active_message)
                    return
                }

                // if it is active, we have to make sure this user hasn't redeemed a code before
                promoCodeUsers.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onCancelled(p0: DatabaseError) {}
                    override fun onDataChange(snapshotM: DataSnapshot) {
                        // Gift codes skip the one-code-per-user rule, so a user who redeemed
                        // another code can still redeem a gift.
                        if (promoFromDataSnapshot.type != PromoCodeType.GIFT_PREMIUM &&
                            snapshotM.hasChildren()) {
                            // this means that this is some other promotional code, not a gift
                            if (activity is MainActivity)
                                activity.showAlert(R.string.code_already_used, R.string.code_already_used_message)
                            return
                        }

                        // Kept as a lambda so both the counted and uncounted paths share it. It
                        // records the redemption under the code and then applies the promo.
                        val redeemCode = {
                            try {
                                // mark the code as redeemed by this user
                                promoCodeUsers.child(promoFromDataSnapshot.code).child("redeemed").setValue(true)
                                redeemPromo(activity, promoFromDataSnapshot)
                            } catch (e: ClassCastException) {
                                e.printStackTrace()
                                if (activity is MainActivity) activity.showAlert(R.string.code_does_not_exist, R.string.code_does_not_exist_message)
                            }
                        }

                        // The count check runs only for positive limits, so the default -1 means
                        // unlimited redemptions.
                        if (promoFromDataSnapshot.maxActivations > 0L) {
                            val redeemCountRef = FirebaseDatabase.getInstance().getReference("promoCodeRedeemCount")
                                .child(code).child("redeemCount")

                            redeemCountRef.addListenerForSingleValueEvent(object : ValueEventListener {
                                override fun onCancelled(p0: DatabaseError) {}
                                override fun onDataChange(dataSnapshotR: DataSnapshot) {
                                    var redeemCount = 0L
                                    if (dataSnapshotR.exists()) {
                                        redeemCount = dataSnapshotR.getValue(Long::class.java) ?: 0L
                                    }

                                    // For example, with maxActivations 1, a stored count of 0 or
                                    // no stored count redeems the code, while a count of 1 shows
                                    // the max-activations alert.
                                    if (redeemCount < promoFromDataSnapshot.maxActivations) {
                                        redeemCode()
                                    } else {
                                        if (activity is MainActivity) activity.showAlert(R.string.max_activations, R.string.max_activations_message)
                                    }
                                }

                            })

                        } else {
                            redeemCode()
                        }
                    }
                })
            }
        })
    }

    /**
     * Returns the map's live values view, so later listener updates show through without calling
     * the getter again.
     */
    override val pupprs: Collection<Puppr>
        get() = pupprMap.values

    override val unlockedUserBadges: Set<Badge>
        get() = this.unlockedBadgeSet

    override val unlockedPacks: Set<LessonPack>
        get() = this.unlockedPackSet

    /**
     * Reflects the "AllPacks" marker as last seen by the packs listener.
     */
    override fun hasUnlockAll(): Boolean {
        return unlockAll
    }

    override fun savePuppr(puppr: Puppr, onComplete: (puppr: Puppr) -> Unit, onFailed: () -> Unit) {
        // A dog without a key gets a new unique child from push(), and ref.key then supplies that
        // key.
        val ref = if (puppr.key != null) dogs.child(puppr.key) else dogs.push()
        // Both maps write the same lesson and badge fields. Only a new dog also gets
        // dateAddedTimestamp, and because updateChildren touches only the listed fields, an
        // existing dog keeps its original timestamp.
        val values = if (puppr.key == null) {
            mapOf(
                Keys.KEY_IS_MALE to puppr.isMale,
                Keys.KEY_NAME to puppr.name,
                Keys.KEY_PHOTO_URL to puppr.photoURL,
                Keys.KEY_IN_PROGRESS_LESSONS to puppr.lessonProgressState
                    .filter { it.value == ProgressState.IN_PROGRESS }
                    .map {
                        // Each lesson is stored as its key plus the time recorded for it in
                        // lessonProgressLastUpdated.
                        mapOf(
                            "key" to it.key.key,
                            Keys.KEY_DATE_ADDED to puppr.lessonProgressLastUpdated[it.key]
                        )
                    },
                Keys.KEY_MASTERED_LESSONS to puppr.lessonProgressState
                    .filter { it.value == ProgressState.MASTERED }
                    .map {
                        mapOf(
                            "key" to it.key.key,
                            Keys.KEY_DATE_ADDED to puppr.lessonProgressLastUpdated[it.key]
                        )
                    },
                Keys.KEY_UNLOCKED_BADGES to puppr.badgeProgress
                    .filterValues { it == true }
                    .map { it.key.key },
                Keys.KEY_DATE_ADDED to (System.currentTimeMillis() / 1000)
            )
        } else {
            mapOf(
                Keys.KEY_IS_MALE to puppr.isMale,
                Keys.KEY_NAME to puppr.name,
                Keys.KEY_PHOTO_URL to puppr.photoURL,
                Keys.KEY_IN_PROGRESS_LESSONS to puppr.lessonProgressState
                    .filter { it.value == ProgressState.IN_PROGRESS }
                    .map {
                        mapOf(
                            "key" to it.key.key,
                            Keys.KEY_DATE_ADDED to puppr.lessonProgressLastUpdated[it.key]
                        )
                    },
                Keys.KEY_MASTERED_LESSONS to puppr.lessonProgressState
                    .filter { it.value == ProgressState.MASTERED }
                    .map {
                        mapOf(
                            "key" to it.key.key,
                            Keys.KEY_DATE_ADDED to puppr.lessonProgressLastUpdated[it.key]
                        )
                    },
                Keys.KEY_UNLOCKED_BADGES to puppr.badgeProgress
                    .filterValues { it == true }
                    .map { it.key.key }
            )
        }
        // The cache is updated and onComplete is called only after the write succeeds, with a copy
        // that carries the key that was used. A failure leaves pupprMap unchanged.
        ref.updateChildren(values) { databaseError, _ ->
            if (databaseError == null) {
                val puppr = puppr.copy(key = ref.key)
                pupprMap[puppr.key!!] = puppr
                onComplete(puppr)
            } else {
                onFailed()
            }
        }
    }

    override fun deletePuppr(puppr: Puppr, onComplete: () -> Unit, onFailed: () -> Unit) {
        if (puppr.key != null) {
            // A dog without a key is left alone and neither callback runs. The cache entry is
            // dropped later, by onChildRemoved.
            return dogs.child(puppr.key).removeValue { databaseError, _ ->
                if (databaseError == null) {
                    onComplete()
                } else {
                    onFailed()
                }
            }
        }
    }

    override fun saveEmail(email: String, onComplete: () -> Unit, onFailed: () -> Unit) {
        user.child("email").setValue(email) { databaseError, _ ->
            if (databaseError == null) {
                onComplete()
            } else {
                onFailed()
            }
        }
    }

    /**
     * Adds the badges to the local set before the write, so they stay in the set even if the write
     * fails. The node is then overwritten with every cached badge key.
     */
    override fun unlockBadge(badges: Collection<Badge>, onComplete: () -> Unit, onFailed: () -> Unit) {
        unlockedBadgeSet.addAll(badges)
        this.badges.setValue(unlockedBadgeSet.map { it.key }) { databaseError, _ ->
            if (databaseError == null) {
                onComplete()
            } else {
                onFailed()
            }
        }
    }

    override fun unlockPack(lessonPack: LessonPack, onComplete: () -> Unit, onFailed: () -> Unit) {
        // Writes the whole pack list, not just the new key, because setValue replaces the node.
        unlockedPackSet.add(lessonPack)
        val arr: MutableList<String?> = mutableListOf<String?>().apply {
            addAll(unlockedPackSet.map { it.key })
            // Keeps the "AllPacks" marker when it is already set, so unlocking one pack doesn't
            // cancel unlock-all.
            if (unlockAll) add("AllPacks")
        }
        this.packs.setValue(arr) { databaseError, _ ->
            if (databaseError == null) {
                onComplete()
            } else {
                onFailed()
            }
        }
    }

    override fun unlockAllPack(onComplete: () -> Unit, onFailed: () -> Unit) {
        val arr: MutableList<String?> = mutableListOf<String?>().apply {
            addAll(unlockedPackSet.map { it.key })
            // Adds the marker to the current keys. The packs listener then refills the local set
            // with every standard pack when the change arrives.
            add("AllPacks")
        }
        this.packs.setValue(arr) { databaseError, _ ->
            if (databaseError == null) {
                onComplete()
            } else {
                onFailed()
            }
        }
    }

    override fun clearPacks() {
        val arr: MutableList<String?> = mutableListOf<String?>()
        // No callback is given, and the local pack set only changes when the packs listener reacts
        // to this write.
        packs.setValue(arr)
    }

    override fun leaveReview(onComplete: () -> Unit, onFailed: () -> Unit) {
        // Writes to the same node the review listener watches, so localState.leftReview is updated
        // through that listener.
        review.child("leftReview").setValue(true) { databaseError, _ ->
            if (databaseError == null) {
                onComplete()
            } else {
                onFailed()
            }
        }
    }

    override fun saveSubscription() {
        // Overwrites the user's subscription node with the current AppState.subscription object.
        // Its listener then reads that value back into AppState.
        subscription.setValue(AppState.subscription)
    }
}
