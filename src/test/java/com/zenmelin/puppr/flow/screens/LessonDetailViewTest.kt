/*
 * Checks that the status spinner in a lesson's header writes progress to the current dog. The
 * chosen status lands in AppState.currentPuppr and under the dog's masteredLessons in the
 * database. It also has to show again when the lesson is reopened and after a MainScreen restart.
 * Navigation goes through MainScreen's open, from pack to lesson.
 */
package com.zenmelin.puppr.flow.screens

import android.widget.Spinner
import app.state.AppState
import com.google.firebase.database.FirebaseDatabase
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.activities.MainScreen
import com.zenmelin.puppr.activities.MainScreen.Companion.idle
import com.zenmelin.puppr.activities.MainScreen.Companion.open
import com.zenmelin.puppr.activities.MainScreen.Companion.texts
import com.zenmelin.puppr.data.LessonDataHelper
import com.zenmelin.puppr.data.ProgressState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Setting a lesson's status from its header. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class LessonDetailViewTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own MainScreen, closed
     * after it.
     */
    private val screen = MainScreen()

    @After
    fun close() = screen.close()

    /**
     * Opens the pack and then the lesson by title from the current screen, and returns the status
     * spinner of the lesson screen.
     */
    private fun statusOf(main: MainActivity, pack: String, lesson: String): Spinner {
        main.open(pack)
        main.open(lesson)
        return main.getCurrentFragment()!!.requireView().findViewById(R.id.spinner)
    }

    @Test
    fun aStatusIsSavedToTheDogShownWhenTheLessonOpensAgainAndKeptAcrossARestart() {
        val main = screen.main()
        val status = statusOf(main, "Basics", "Sit")
        // The adapter order is asserted, so index 2 is "Mastered"; setSelection(2) below picks it.
        assertEquals(listOf("Not started", "In progress", "Mastered"), (0 until status.adapter.count).map { status.adapter.getItem(it) })

        status.setSelection(2)
        idle()
        // The !! fails the test if no lesson has the key "Sit".
        val sit = LessonDataHelper.lessonWithKey("Sit")!!
        assertEquals(ProgressState.MASTERED, AppState.currentPuppr!!.lessonProgressState[sit])
        // Reads from dogs, then the signed-in user's id, then the current dog's key; both !! need
        // a signed-in user and a saved dog.
        val dog = FirebaseDatabase.getInstance().reference.child("dogs").child(AppState.auth.getId()!!).child(AppState.currentPuppr!!.key!!)
        var mastered: Any? = null
        dog.child("masteredLessons").addListenerForSingleValueEvent(object : com.google.firebase.database.ValueEventListener {
            override fun onDataChange(snapshot: com.google.firebase.database.DataSnapshot) { mastered = snapshot.value }
            override fun onCancelled(error: com.google.firebase.database.DatabaseError) {}
        })
        idle()
        // Matches on the string form of whatever was read, so any entry holding key=Sit passes;
        // the message prints the value.
        assertTrue(mastered.toString(), mastered.toString().contains("key=Sit"))

        // Opened again, the lesson shows it
        main.onBackPressed()
        main.open("Sit")
        assertEquals("Mastered", main.getCurrentFragment()!!.requireView().findViewById<Spinner>(R.id.spinner).selectedItem)

        val next = screen.restart()
        val kept = statusOf(next, "Basics", "Sit")
        // After the restart, position 2, "Mastered", is still selected.
        assertEquals(2, kept.selectedItemPosition)
        assertTrue(texts(kept).contains("Mastered"))
    }

}
