/*
 * Round-trips per-dog training state through LocalStorage under a plain Application. After
 * saveState, the state read back must keep the current dog id and the clicker count from two
 * clicks. It must also keep the streak, daily session and last-session entries, all keyed by the
 * dog's key. With nothing stored, getState gives a state with no current dog and a zero clicker
 * count.
 */
package com.zenmelin.puppr.data.database

import android.app.Application
import com.zenmelin.puppr.data.Puppr
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocalStorageTest {

    @Test
    fun keepsADogsClicksStreakAndDailySessionsAcrossANewRead() {
        val context = RuntimeEnvironment.getApplication()
        val dog = Puppr("Loki", true, key = "dog1")
        val state = LocalStorage.getState(context)
        state.currentPupprId = "dog1"
        // Two clicks give a count of 2, kept under the dog's key "dog1", the same key the three
        // maps below use.
        state.onClickerClicked(dog)
        state.onClickerClicked(dog)
        state.consecutiveTrainingDays["dog1"] = 2
        state.dailySession["dog1"] = 1
        state.lastSessionTime["dog1"] = 1234L

        LocalStorage.saveState(context, state)
        val read = LocalStorage.getState(context)

        assertEquals("dog1", read.currentPupprId)
        assertEquals(2, read.getClickerCount(dog))
        assertEquals(2, read.consecutiveTrainingDays["dog1"])
        assertEquals(1, read.dailySession["dog1"])
        assertEquals(1234L, read.lastSessionTime["dog1"])
    }

    @Test
    fun givesAFreshStateWhenNothingIsStored() {
        val read = LocalStorage.getState(RuntimeEnvironment.getApplication())

        assertEquals(null, read.currentPupprId)
        assertEquals(0, read.getClickerCount(Puppr("Loki", true, key = "dog1")))
    }
}
