/*
 * Saves dogs through FirebasePupprDatabase and reads them back with a new instance after
 * Install.newProcess(), so every check sees only what was persisted. The tests check that
 * progress, last-updated times and badges survive keyed by lesson key. They also check that dogs
 * are kept per user id, that a rename keeps the dog's key, and that a delete still holds in a
 * later read.
 */
package com.zenmelin.puppr.data.database

import com.zenmelin.puppr.Install
import com.zenmelin.puppr.Install.idle
import com.zenmelin.puppr.data.LessonDataHelper
import com.zenmelin.puppr.data.ProgressState
import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.data.content.Badge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirebasePupprDatabaseDogsTest {
    @Before
    fun newProcess() = Install.newProcess()

    /** The user's dogs as a new process reads them back from the database's file. */
    private fun dogsReadBack(uid: String): List<Puppr> {
        Install.newProcess()
        val database = FirebasePupprDatabase(uid)
        idle()
        return database.pupprs.toList()
    }

    @Test
    fun aDogWithItsProgressAndBadgesIsKeptAcrossANewInstance() {
        val (sit, down) = LessonDataHelper.lessonPackWithKey("Basics")!!.lessons!!.take(2)
        var saved: Puppr? = null
        // Only the success callback is used; it hands back the saved dog with its assigned key,
        // which the read-back must match.
        FirebasePupprDatabase("user1").savePuppr(Puppr("Rex", false,
            lessonProgressState = mapOf(sit to ProgressState.IN_PROGRESS, down to ProgressState.MASTERED),
            lessonProgressLastUpdated = mapOf(sit to 100L, down to 200L),
            badgeProgress = mapOf(Badge.HELLO_FRIEND to true)), { saved = it }, {})
        idle()

        val read = dogsReadBack("user1").single()

        assertEquals(saved!!.key, read.key)
        assertEquals("Rex", read.name)
        assertEquals(false, read.isMale)
        // Progress maps are compared by lesson key, so the check holds whether or not the lessons
        // read back are the same objects as sit and down.
        assertEquals(mapOf(sit.key to ProgressState.IN_PROGRESS, down.key to ProgressState.MASTERED),
            read.lessonProgressState.mapKeys { it.key.key })
        assertEquals(mapOf(sit.key to 100L, down.key to 200L), read.lessonProgressLastUpdated.mapKeys { it.key.key })
        assertEquals(mapOf(Badge.HELLO_FRIEND to true), read.badgeProgress)
        // user2 saved nothing, so an empty list shows that user1's dog is stored under user1 only.
        assertTrue(dogsReadBack("user2").isEmpty())
    }

    @Test
    fun aRenamedDogKeepsItsKeyAndARemovedOneStaysRemoved() {
        val database = FirebasePupprDatabase("user1")
        var rex: Puppr? = null
        database.savePuppr(Puppr("Rex", true), { rex = it }, {})
        // Both saves are queued before one idle; Rex's key exists only after that idle, which is
        // why the rename waits for it.
        database.savePuppr(Puppr("Max", true), {}, {})
        idle()
        database.savePuppr(rex!!.copy(name = "Rexy"), {}, {})
        idle()
        // Only Rex's entry is checked here, because Max is still stored until the delete below.
        assertEquals(setOf(rex!!.key to "Rexy"), dogsReadBack("user1").filter { it.key == rex!!.key }.map { it.key to it.name }.toSet())

        // A separate instance performs the delete, so it works on a dog read back from storage
        // rather than one held by the instance that saved it.
        val again = FirebasePupprDatabase("user1")
        idle()
        again.deletePuppr(again.pupprs.first { it.name == "Max" }, {}, {})
        idle()

        assertEquals(listOf("Rexy"), dogsReadBack("user1").map { it.name })
    }
}
