/*
 * Covers the profile's training-progress page: the mastered count, each row's title and status,
 * sorting by name, difficulty or status, and opening a lesson from a row. openProgress saves the
 * dog, opens the main screen and moves the profile pager to page 1. It then finds the
 * LessonProgressView as the parent of its sort button. rows reads the recycler's laid-out
 * children, while titles reads the view's whole source list, so the order assertions cover every
 * lesson, not just the rows on screen.
 */
package com.zenmelin.puppr.flow.screens.profile

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.data.LessonDataHelper
import com.zenmelin.puppr.data.ProgressState
import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.flow.screens.DogOwner
import com.zenmelin.puppr.flow.screens.DogOwner.Companion.idle
import com.zenmelin.puppr.flow.screens.LessonFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class LessonProgressViewTest {
    private val owner by lazy { DogOwner() }

    @After
    fun tearDown() = owner.close()

    private fun lesson(key: String) = LessonDataHelper.lessonWithKey(key)!!

    /** The dog's training-progress page on the profile tab. */
    private fun openProgress(dog: Puppr): Pair<MainActivity, LessonProgressView> {
        owner.save(dog)
        val main = owner.openMain()
        val pager = main.getCurrentFragment()!!.requireView().findViewById<ViewPager>(R.id.view_pager)
        pager.currentItem = 1
        idle()
        // The progress view is reached through its sort button's parent, not through an id of its
        // own.
        return main to pager.findViewById<View>(R.id.sort_button).parent as LessonProgressView
    }

    private fun rows(progress: LessonProgressView): List<LessonStateView> {
        val recycler = progress.findViewById<RecyclerView>(R.id.recycler)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) as LessonStateView }
    }

    /**
     * These are the titles in the view's current sort order, whether or not their rows are laid
     * out.
     */
    private fun titles(progress: LessonProgressView) = progress.source.map { it.lesson.title }

    @Test
    fun progressPageListsEachLessonsStatusAndOpensOne() {
        val (main, progress) = openProgress(Puppr("Rex", true,
            lessonProgressState = mapOf(lesson("Sit") to ProgressState.MASTERED, lesson("Spin") to ProgressState.IN_PROGRESS),
            lessonProgressLastUpdated = mapOf(lesson("Sit") to 100L, lesson("Spin") to 200L)))

        // Only Sit counts as mastered. Spin is only in progress.
        assertEquals("1 of 25 tricks mastered", progress.masteredView.text.toString())
        val first = rows(progress).first()
        // The default order is by name, so the first row is Back Up, which is not started and
        // shows its padlock.
        assertEquals(listOf("Back Up", "Not started"), DogOwner.texts(first))
        assertEquals(View.VISIBLE, first.padlock.visibility)

        progress.findViewById<View>(R.id.status).performClick()
        idle()
        // Status order puts in-progress lessons before mastered ones, so Spin comes ahead of Sit.
        assertEquals(listOf("Spin", "In progress"), DogOwner.texts(rows(progress)[0]))
        assertEquals(listOf("Sit", "Mastered"), DogOwner.texts(rows(progress)[1]))

        // Tapping a row opens LessonFragment with the lesson's key as the LESSON_ID argument; here
        // "Spin" is both the key and the title.
        rows(progress)[0].performClick()
        idle()
        val opened = main.getCurrentFragment() as LessonFragment
        assertEquals("Spin", opened.requireArguments().getString(LessonFragment.LESSON_ID))
    }

    @Test
    fun lessonsSortByNameDifficultyOrStatus() {
        val (_, progress) = openProgress(Puppr("Rex", true,
            lessonProgressState = mapOf(
                lesson("Sit") to ProgressState.MASTERED, lesson("Down") to ProgressState.MASTERED,
                lesson("Spin") to ProgressState.IN_PROGRESS, lesson("Shake") to ProgressState.IN_PROGRESS),
            lessonProgressLastUpdated = mapOf(lesson("Sit") to 100L, lesson("Down") to 200L, lesson("Spin") to 50L, lesson("Shake") to 300L)))
        // Every lesson of every pack is the expected set in each order.
        val all = LessonDataHelper.allValues().flatMap { it.lessons!! }

        assertEquals(all.map { it.title }.sorted(), titles(progress))

        progress.findViewById<View>(R.id.difficulty).performClick()
        idle()
        // Difficulty is ascending, and the title breaks ties.
        assertEquals(all.sortedWith(compareBy({ it.difficulty }, { it.title })).map { it.title }, titles(progress))
        // Rows show the difficulty in place of the status: one mark for "Down"
        val row = rows(progress)[0]
        assertEquals(View.GONE, row.progressView.visibility)
        // A row's difficulty marks are the first four children of difficultyView, and the number
        // of visible marks is the lesson's difficulty.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, View.GONE), (0..3).map { row.difficultyView.getChildAt(it).visibility })

        progress.findViewById<View>(R.id.status).performClick()
        idle()
        // Traced with the updates above: Shake (300) and Spin (50) are in progress and come first,
        // latest first. Down (200) and Sit (100) are mastered and follow, latest first. The
        // lessons never started come after them.
        val notStarted = all.map { it.title }.filter { it !in setOf("Sit", "Down", "Spin", "Shake") }.sorted()
        // Started and mastered lessons, the latest first, then the rest by name
        assertEquals(listOf("Shake", "Spin", "Down", "Sit") + notStarted, titles(progress))

        // The chosen order stays when the dog's progress changes
        progress.setLessonStates(mapOf(lesson("Stay") to ProgressState.IN_PROGRESS))
        assertEquals(listOf("Stay") + (all.map { it.title } - "Stay").sorted(), titles(progress))
    }
}
