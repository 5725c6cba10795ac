/*
 * Works out which badges are earned and how far along each one is. Each pack badge maps to a
 * lesson pack key, and its progress is mastered lessons out of the pack's masterableLessons.
 * DEDICATED_DOGGO and SUPER_PUPPR read per-puppr counters from AppState.localState with a target
 * of 3, and ACTIVE_WOOFER compares the clicker count with 100. getBadgeProgress and
 * isBadgeEarnedByPuppr repeat the same mapping, so a pack key or threshold has to change in both.
 * COMMITTED_CANINE and HELLO_FRIEND depend on app-wide state instead of the puppr and are checked
 * only through filterEarnedBadges.
 */
package app.helpers

import android.content.Context
import app.state.AppState
import com.zenmelin.puppr.data.LessonDataHelper
import com.zenmelin.puppr.data.ProgressState
import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.data.content.Badge
import com.zenmelin.puppr.data.content.Lesson
import com.zenmelin.puppr.data.content.LessonPack

/**
 * Returns (done, target) for puppr-based badges and null for every other badge, including the two
 * checked through a Context.
 */
fun Puppr.getBadgeProgress(badge: Badge): Pair<Int, Int>? {
    when (badge) {
        Badge.GOOD_DOG -> return getPackProgress(LessonDataHelper.lessonPackWithKey("Basics"))
        Badge.SILLY_DOG -> return getPackProgress(LessonDataHelper.lessonPackWithKey("Silly"))
        Badge.SILLY_V2_DOG -> return getPackProgress(LessonDataHelper.lessonPackWithKey("SillyV2"))
        Badge.CHARMING_DOG -> return getPackProgress(LessonDataHelper.lessonPackWithKey("Charming"))
        Badge.TRICKY_DOG -> return getPackProgress(LessonDataHelper.lessonPackWithKey("Circus"))
        Badge.TRICKY_V2_DOG -> return getPackProgress(LessonDataHelper.lessonPackWithKey("CircusV2"))
        Badge.USEFUL_DOG -> return getPackProgress(LessonDataHelper.lessonPackWithKey("Useful"))
        Badge.SHOW_STEALER -> return getPackProgress(LessonDataHelper.lessonPackWithKey("Performer"))
        Badge.AGILE_PAWS -> return getPackProgress(LessonDataHelper.lessonPackWithKey("Agility"))
        Badge.DISC_DOG -> return getPackProgress(LessonDataHelper.lessonPackWithKey("Frisbee"))

        // With no entry the streak counts as 1 day, so progress starts at 1/3.
        Badge.DEDICATED_DOGGO -> {
            val days = if (AppState.localState.consecutiveTrainingDays.containsKey(key)) {
                AppState.localState.consecutiveTrainingDays[key]!!
            } else {
                1
            }
            // Not clamped: a five-day streak yields (5, 3).
            return Pair(days, 3)
        }

        // With no entry the count is 0, so progress starts at 0/3.
        Badge.SUPER_PUPPR -> {
            val count = if (AppState.localState.dailySession.containsKey(key)) {
                AppState.localState.dailySession[key]!!
            } else {
                0
            }
            return Pair(count, 3)
        }

        // Also unclamped: 250 clicks gives (250, 100).
        Badge.ACTIVE_WOOFER -> return Pair(AppState.localState.getClickerCount(this), 100)
        else -> {}
    }

    return null
}

/**
 * Only COMMITTED_CANINE and HELLO_FRIEND can pass here. Every other badge is dropped.
 */
fun filterEarnedBadges(context: Context, restrictedTo: Set<Badge>): Set<Badge> = restrictedTo.filter { isBadgeEarnedInContext(it, context) }.toSet()

/**
 * Keeps the badges that isBadgeEarnedByPuppr accepts. The Context-based badges always fall through
 * to false there.
 */
fun Puppr.filterBadgesForPuppr(restrictedTo: Set<Badge>): Set<Badge> = restrictedTo.filter { isBadgeEarnedByPuppr(it) }.toSet()

private fun Puppr.isBadgeEarnedByPuppr(badge: Badge): Boolean {
    when (badge) {
        Badge.GOOD_DOG -> return isPackComplete(LessonDataHelper.lessonPackWithKey("Basics"))
        Badge.SILLY_DOG -> return isPackComplete(LessonDataHelper.lessonPackWithKey("Silly"))
        Badge.SILLY_V2_DOG -> return isPackComplete(LessonDataHelper.lessonPackWithKey("SillyV2"))
        Badge.CHARMING_DOG -> return isPackComplete(LessonDataHelper.lessonPackWithKey("Charming"))
        Badge.TRICKY_DOG -> return isPackComplete(LessonDataHelper.lessonPackWithKey("Circus"))
        Badge.TRICKY_V2_DOG -> return isPackComplete(LessonDataHelper.lessonPackWithKey("CircusV2"))
        Badge.USEFUL_DOG -> return isPackComplete(LessonDataHelper.lessonPackWithKey("Useful"))
        Badge.SHOW_STEALER -> return isPackComplete(LessonDataHelper.lessonPackWithKey("Performer"))
        Badge.AGILE_PAWS -> return isPackComplete(LessonDataHelper.lessonPackWithKey("Agility"))
        Badge.DISC_DOG -> return isPackComplete(LessonDataHelper.lessonPackWithKey("Frisbee"))

        Badge.DEDICATED_DOGGO -> {
           val days = if (AppState.localState.consecutiveTrainingDays.containsKey(key)) {
                AppState.localState.consecutiveTrainingDays[key]!!
            } else {
                1
            }
            // A missing entry counts as 1 day, so the badge needs a recorded streak of at least 3.
            return days >= 3
        }

        Badge.SUPER_PUPPR -> {
            val count = if (AppState.localState.dailySession.containsKey(key)) {
                AppState.localState.dailySession[key]!!
            } else {
                0
            }

            return count >= 3
        }

        // Earned at exactly 100 clicks or more.
        Badge.ACTIVE_WOOFER -> return AppState.localState.getClickerCount(this) >= 100
        else -> {}
    }

    return false
}

private fun isBadgeEarnedInContext(badge: Badge, context: Context): Boolean {
    return when (badge) {
        Badge.COMMITTED_CANINE -> AlarmScheduler.isReminderEnabled(context)
        // isAuthReady is checked first, and because && stops early, auth is only read once it is
        // ready.
        Badge.HELLO_FRIEND -> AppState.isAuthReady() && !AppState.auth.isAnonymous()
        else -> false
    }
}

private fun Puppr.isPackComplete(pack: LessonPack?): Boolean {
    // A null pack counts as 1 unmastered lesson, so a missing pack is never complete.
    return pack.countUnmasteredLessons(this) == 0
}

private fun Puppr.getPackProgress(pack: LessonPack?): Pair<Int, Int> {
    if (pack != null) {
        // Example: masterableLessons 10 with 3 still unmastered gives (7, 10).
        return Pair(pack.masterableLessons - pack.countUnmasteredLessons(this), pack.masterableLessons)
    }

    // A missing pack gives (0, 1): zero progress with a nonzero denominator.
    return Pair(0, 1)
}

/**
 * Counts lessons that are masterable, have difficulty above 0 and are not MASTERED for puppr.
 */
private fun LessonPack?.countUnmasteredLessons(puppr: Puppr): Int {
    // Lessons with difficulty 0 never count even when masterable. A null pack or a null lesson
    // list yields 1, never 0.
    return this?.lessons?.fold(0) { currentCount, lesson: Lesson ->
        val masterable = lesson.masterable && lesson.difficulty > 0
        if (masterable && (puppr.lessonProgressState[lesson] != ProgressState.MASTERED)) {
            currentCount + 1
        } else {
            currentCount
        }
    } ?: 1
}
