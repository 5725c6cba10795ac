/*
 * Checks the badge rules for dogs and for the user. Pack badges need every lesson of their pack
 * mastered. The streak, session and clicker badges read per-dog counters in AppState.localState,
 * keyed by the dog's key. User badges depend on the account and the reminder preference, never on
 * a dog. Progress comes back as a pair: the count reached and the count needed.
 */
package app.helpers

import android.preference.PreferenceManager
import app.state.AppState
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.data.LessonDataHelper
import com.zenmelin.puppr.data.ProgressState
import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.data.content.Badge
import com.zenmelin.puppr.flow.screens.DogOwner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Each badge's earning rule and progress, judged on the dog being checked, whichever dog is current. */
@RunWith(RobolectricTestRunner::class)
class BadgeUtilsTest {
    /**
     * The dog badges under test. SILLY_DOG is added only where the two pack badges are compared.
     */
    private val dogBadges = setOf(Badge.GOOD_DOG, Badge.DEDICATED_DOGGO, Badge.SUPER_PUPPR, Badge.ACTIVE_WOOFER)

    /**
     * Builds a lessonProgressState map that marks each named lesson MASTERED. The !! fails the
     * test at once on an unknown lesson key.
     */
    private fun mastered(vararg keys: String) = keys.associate { LessonDataHelper.lessonWithKey(it)!! to ProgressState.MASTERED }

    @Test
    fun aPackBadgeNeedsEveryLessonOfThePackMasteredByThatDog() {
        val owner = DogOwner()
        val ace = owner.save(Puppr("Ace", true, lessonProgressState = mastered("Sit", "Down", "Stay", "Spin")))
        val pip = owner.save(Puppr("Pip", false, lessonProgressState = mastered("Sit", "Spin", "Speak", "PlayDead")))
        // With pip current, ace is still judged on its own lessons.
        AppState.setCurrentPuppr(pip)

        assertEquals(setOf(Badge.GOOD_DOG), ace.filterBadgesForPuppr(dogBadges + Badge.SILLY_DOG))
        assertEquals(setOf(Badge.SILLY_DOG), pip.filterBadgesForPuppr(dogBadges + Badge.SILLY_DOG))
        // GOOD_DOG's pack has three lessons. Ace has mastered all three and pip only Sit. Of
        // SILLY_DOG's three, ace has mastered only Spin.
        assertEquals(Pair(3, 3), ace.getBadgeProgress(Badge.GOOD_DOG))
        assertEquals(Pair(1, 3), pip.getBadgeProgress(Badge.GOOD_DOG))
        assertEquals(Pair(1, 3), ace.getBadgeProgress(Badge.SILLY_DOG))
    }

    @Test
    fun streakSessionsAndClicksCountForTheirOwnDog() {
        val owner = DogOwner()
        val ace = owner.save(Puppr("Ace", true))
        val pip = owner.save(Puppr("Pip", false))
        val new = owner.save(Puppr("Newbie", true))
        // Ace sits exactly at each threshold (3 days, 3 sessions, 100 clicks) and pip one short of
        // each, which shows the thresholds are inclusive.
        AppState.localState.apply {
            consecutiveTrainingDays[ace.key!!] = 3
            dailySession[ace.key!!] = 3
            clickerCount[ace.key!!] = 100
            consecutiveTrainingDays[pip.key!!] = 2
            dailySession[pip.key!!] = 2
            clickerCount[pip.key!!] = 99
        }
        AppState.setCurrentPuppr(pip)

        assertEquals(setOf(Badge.DEDICATED_DOGGO, Badge.SUPER_PUPPR, Badge.ACTIVE_WOOFER), ace.filterBadgesForPuppr(dogBadges))
        assertEquals(emptySet<Badge>(), pip.filterBadgesForPuppr(dogBadges))
        assertEquals(listOf(Pair(3, 3), Pair(3, 3), Pair(100, 100)), progress(ace))
        assertEquals(listOf(Pair(2, 3), Pair(2, 3), Pair(99, 100)), progress(pip))
        // A dog that never trained: a streak of one day, no session, no click
        assertEquals(listOf(Pair(1, 3), Pair(0, 3), Pair(0, 100)), progress(new))
    }

    private fun progress(dog: Puppr) =
        listOf(Badge.DEDICATED_DOGGO, Badge.SUPER_PUPPR, Badge.ACTIVE_WOOFER).map { dog.getBadgeProgress(it) }

    @Test
    fun userBadgesFollowTheAccountAndTheReminder() {
        val context = RuntimeEnvironment.getApplication()
        val userBadges = setOf(Badge.HELLO_FRIEND, Badge.COMMITTED_CANINE)
        val dog = DogOwner(guest = true).save(Puppr("Ace", true))

        // As a guest with the reminder off, neither user badge is earned.
        assertEquals(emptySet<Badge>(), filterEarnedBadges(context, userBadges))
        // User badges are never a dog's own
        assertEquals(emptySet<Badge>(), dog.filterBadgesForPuppr(userBadges))

        // Setting the reminder preference earns COMMITTED_CANINE even for a guest.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean(context.getString(R.string.prefKey_reminder), true).commit()
        assertEquals(setOf(Badge.COMMITTED_CANINE), filterEarnedBadges(context, userBadges))

        // Building a non-guest DogOwner is enough for HELLO_FRIEND to count as well.
        DogOwner()
        assertEquals(userBadges, filterEarnedBadges(context, userBadges))
    }
}
