/*
 * Reads lessons through their LessonView. It checks the ordered texts of Sit, the bullet added to
 * a tip, and two Stay phases that open and close on their own. It also checks that Spin's videos
 * start and pause as the scroll view brings them in and out of view. Videos are first put into
 * Firebase Storage so the views have something to load. The private allViews and findViewsOfType
 * helpers walk the view tree to find phases, steps and the header.
 */
package com.zenmelin.puppr.flow.screens

import android.view.View
import android.widget.TextView
import android.widget.VideoView
import com.google.firebase.storage.FirebaseStorage
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.activities.MainScreen
import com.zenmelin.puppr.activities.MainScreen.Companion.idle
import com.zenmelin.puppr.activities.MainScreen.Companion.open
import com.zenmelin.puppr.activities.MainScreen.Companion.texts
import com.zenmelin.puppr.views.PhaseView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowVideoView

/** Reading a lesson: header, intro, steps or phases, tips, and videos that play as they come into view. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class LessonViewTest {
    private val screen = MainScreen()

    @After
    fun close() = screen.close()

    private fun lesson(main: MainActivity, pack: String, lesson: String): LessonView {
        main.open(pack)
        main.open(lesson)
        // The lesson fragment's root view must be a LessonView, or the cast throws.
        return main.getCurrentFragment()!!.requireView() as LessonView
    }

    @Test
    fun aLessonShowsItsHeaderIntroStepsAndTips() {
        val main = screen.main()
        val view = lesson(main, "Basics", "Sit")
        assertEquals("Sit", main.toolbarTitle.text.toString())
        // The whole ordered list is compared, so header, intro, the "Steps" title, number and text
        // pairs, then "Tips" and each tip must appear exactly in this order.
        assertEquals(listOf("Difficulty", "Not started",
            "Sit is the first thing most dogs learn, and a calm way for Loki to ask for things.",
            "Steps",
            "1", "Hold a treat just above Loki's nose.",
            "2", "Slowly move the treat back over his head. As his head goes up, his bottom goes down.",
            "3", "The moment he sits, click and give him the treat.",
            "4", "Once he sits every time, say \"sit\" just before you move your hand.",
            "Tips", "Keep sessions short: five minutes is plenty.", "Reward Loki only while he is still sitting."),
            texts(view))
        // Scans only the direct children of lesson_list that are TextViews and takes the last one
        // starting with "Keep".
        val tip = view.findViewById<View>(R.id.lesson_list).let { it as android.view.ViewGroup }.let { list ->
            (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<TextView>().last { it.text.startsWith("Keep") }
        }
        // The stored text starts with "Keep"; the bullet and space come only from the
        // transformation method, so the raw text and the shown text differ.
        assertEquals("\u2022 Keep sessions short: five minutes is plenty.", tip.transformationMethod.getTransformation(tip.text, tip).toString())
    }

    @Test
    fun phasesExpandAndCollapse() {
        val main = screen.main()
        val view = lesson(main, "Basics", "Stay")
        val phases = view.findViewsOfType<PhaseView>()
        assertEquals(2, phases.size)
        // The first phase starts open and the second closed.
        assertEquals(listOf(View.VISIBLE, View.GONE), phases.map { it.contentView.visibility })
        assertTrue(texts(view).contains("Phases"))

        // The first child is taken as the phase's header. Clicking the second header gives
        // VISIBLE, VISIBLE. Clicking the first then gives GONE, VISIBLE, so each phase toggles on
        // its own and opening one never closes another.
        phases[1].getChildAt(0).performClick()
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), phases.map { it.contentView.visibility })
        phases[0].getChildAt(0).performClick()
        assertEquals(listOf(View.GONE, View.VISIBLE), phases.map { it.contentView.visibility })
    }

    @Test
    fun videosPlayAsTheyScrollIntoView() {
        // The header video and step 2's video of Spin, as the storage holds them
        for (path in listOf("lessons/silly/spin/spin-video.mp4", "lessons/silly/spin/spin-step2-video.mp4")) {
            // Sixteen zero bytes are enough; only the object's existence at the path is needed.
            FirebaseStorage.getInstance().reference.child(path).putBytes(ByteArray(16))
        }
        idle()
        val main = screen.main()
        val view = lesson(main, "Silly", "Spin")
        val header = view.findViewsOfType<LessonDetailView>().single().video
        val step = view.findViewsOfType<StepView>()[1]
        // The header video starts on opening, while step 2's video has neither a path nor a URI
        // yet, so it is not loaded before it scrolls into view.
        assertEquals(ShadowVideoView.START, shadowOf(header).currentVideoState)
        assertTrue(shadowOf(step.video).videoPath == null && shadowOf(step.video).videoURIString == null)

        // Scrolling to the step's top starts its video and pauses the header; scrolling back
        // reverses both.
        view.scrollView.scrollTo(0, step.top)
        idle()
        assertEquals(ShadowVideoView.START, shadowOf(step.video).currentVideoState)
        assertEquals(ShadowVideoView.PAUSE, shadowOf(header).currentVideoState)

        view.scrollView.scrollTo(0, 0)
        idle()
        assertEquals(ShadowVideoView.START, shadowOf(header).currentVideoState)
        assertEquals(ShadowVideoView.PAUSE, shadowOf(step.video).currentVideoState)
    }

    /**
     * Depth-first, with the view itself before its descendants, so a ViewGroup yields itself and
     * then every nested child in child order.
     */
    private fun View.allViews(): List<View> =
        listOf(this) + ((this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).allViews() } } ?: emptyList())

    /**
     * reified keeps T at run time, so filterIsInstance can test against it.
     */
    private inline fun <reified T : View> View.findViewsOfType(): List<T> = allViews().filterIsInstance<T>()
}
