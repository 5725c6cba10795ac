/*
 * Decides which badges are earned and how far along each one is. Most badges come from a Puppr.
 * Lesson-pack badges need every qualifying lesson in the pack mastered, while counter badges
 * compare values in State.localState against thresholds. HELLO_FRIEND and COMMITTED_CANINE instead
 * need a Context and check sign-in state and the reminder preference. Lesson mastery is read from
 * State.currentPuppr, and badgeProgress repeats the pack keys and thresholds of isEligible, so the
 * two must change together.
 */
package com.zenmelin.puppr.misc

import android.content.Context
import com.zenmelin.puppr.State
import com.zenmelin.puppr.data.LessonDataHelper
import com.zenmelin.puppr.data.ProgressState
import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.data.content.Badge
import com.zenmelin.puppr.data.content.Lesson
import com.zenmelin.puppr.data.content.LessonPack

/** For a given [Puppr], determine which [Badge]s the Puppr is currently eligible for. */
fun Puppr.eligibleBadges(restrictedTo: Set<Badge> = Badge.values().toSet()): Set<Badge> {
  // Badges without a case in the Puppr check, such as HELLO_FRIEND, are always filtered out here.
  return restrictedTo.filter { badge -> isEligible(badge) }.toSet()
}

/**
 * Using [context], determine which [Badge]s are currently eligible.
 */
fun eligibleBadges(context: Context, restrictedTo: Set<Badge> = Badge.values().toSet()): Set<Badge> {
  // Only HELLO_FRIEND and COMMITTED_CANINE can pass this check; every other badge is dropped.
  return restrictedTo.filter { badge -> isEligible(badge, context) }.toSet()
}

/**
 * Returns the progress of a puppr at achieving a certain badge.
 *
 *  The return is in the form "currentProgress / maxProgress"
 *  Returns null if this badge's progress doesn't make sense / is undefined
 */
fun Puppr.badgeProgress(badge: Badge): Pair<Int, Int>? {
  return when (badge) {
    Badge.GOOD_DOG -> lessonPackProgress(LessonDataHelper.lessonPackWithKey("Basics"))
    Badge.SILLY_DOG -> lessonPackProgress(LessonDataHelper.lessonPackWithKey("Silly"))
    Badge.SILLY_V2_DOG -> lessonPackProgress(LessonDataHelper.lessonPackWithKey("SillyV2"))
    Badge.CHARMING_DOG -> lessonPackProgress(LessonDataHelper.lessonPackWithKey("Charming"))
    Badge.TRICKY_DOG -> lessonPackProgress(LessonDataHelper.lessonPackWithKey("Circus"))
    Badge.TRICKY_V2_DOG -> lessonPackProgress(LessonDataHelper.lessonPackWithKey("CircusV2"))
    Badge.USEFUL_DOG -> lessonPackProgress(LessonDataHelper.lessonPackWithKey("Useful"))
    Badge.SHOW_STEALER -> lessonPackProgress(LessonDataHelper.lessonPackWithKey("Performer"))
    Badge.AGILE_PAWS -> lessonPackProgress(LessonDataHelper.lessonPackWithKey("Agility"))
    Badge.DISC_DOG -> lessonPackProgress(LessonDataHelper.lessonPackWithKey("Frisbee"))
    // The count is returned as it stands, so the first value can exceed the maximum of 100.
    Badge.ACTIVE_WOOFER -> Pair(State.localState.getClickerCount(this),100)
    // Keyed by State.currentPuppr rather than the receiver. A missing streak counts as 1 day,
    // giving (1, 3).
    Badge.DEDICATED_DOGGO -> Pair(State.localState.consecutiveTrainingDays[State.currentPuppr?.key] ?: 1, 3)
    Badge.SUPER_PUPPR -> Pair(State.localState.dailySession[State.currentPuppr?.key] ?:0, 3)
    else -> null
  }
}

private fun lessonPackProgress(pack: LessonPack?): Pair<Int, Int> {
  // For example, a pack with 10 masterable lessons and 3 still unmastered gives (7, 10). A null
  // pack, as from an unknown key, throws here.
  return Pair(pack!!.masterableLessons - unmasteredLessonCount(pack), pack.masterableLessons)
}

private fun Puppr.isEligible(badge: Badge): Boolean {
  return when (badge) {
    Badge.GOOD_DOG -> isMastered(LessonDataHelper.lessonPackWithKey("Basics"))
    Badge.SILLY_DOG -> isMastered(LessonDataHelper.lessonPackWithKey("Silly"))
    Badge.SILLY_V2_DOG -> isMastered(LessonDataHelper.lessonPackWithKey("SillyV2"))
    Badge.CHARMING_DOG -> isMastered(LessonDataHelper.lessonPackWithKey("Charming"))
    Badge.TRICKY_DOG -> isMastered(LessonDataHelper.lessonPackWithKey("Circus"))
    Badge.TRICKY_V2_DOG  -> isMastered(LessonDataHelper.lessonPackWithKey("CircusV2"))
    Badge.USEFUL_DOG  -> isMastered(LessonDataHelper.lessonPackWithKey("Useful"))
    Badge.SHOW_STEALER  -> isMastered(LessonDataHelper.lessonPackWithKey("Performer"))
    Badge.AGILE_PAWS  -> isMastered(LessonDataHelper.lessonPackWithKey("Agility"))
    Badge.DISC_DOG  -> isMastered(LessonDataHelper.lessonPackWithKey("Frisbee"))
    Badge.ACTIVE_WOOFER  -> (State.localState.getClickerCount(this) >= 100)
    // Elvis binds tighter than >=, so a missing entry defaults to 1 and then fails the 3-day
    // check.
    Badge.DEDICATED_DOGGO  -> ( State.localState.consecutiveTrainingDays[State.currentPuppr?.key] ?: 1 >= 3 )
    Badge.SUPER_PUPPR -> ( State.localState.dailySession[State.currentPuppr?.key] ?: 0 >= 3 )
    else -> false
  }
}

private fun isEligible(badge: Badge, context: Context): Boolean {
  return when (badge) {
    Badge.HELLO_FRIEND -> State.auth.isSignedIn() && !State.auth.isAnonymous()
    Badge.COMMITTED_CANINE -> Alarm.isSet(context)
    else -> false
  }
}

private fun isMastered(pack: LessonPack?): Boolean {
  // A pack with no qualifying lessons counts as mastered, since its count is 0.
  return unmasteredLessonCount(pack) == 0
}

/** Counts the masterable lessons of [pack] that the current Puppr has not mastered yet. */
private fun unmasteredLessonCount(pack: LessonPack?): Int {
  // A lesson counts only if it is masterable with difficulty above 0. With no current Puppr, every
  // such lesson counts as unmastered, and a null pack throws.
  return pack?.lessons!!.count { lesson: Lesson ->
    lesson.masterable && lesson.difficulty > 0 &&
        State.currentPuppr?.lessonProgressState?.get(lesson) != ProgressState.MASTERED
  }
}
