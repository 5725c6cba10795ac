/*
 * Loads the lesson packs shipped with the app under a plain Application and checks the lookups by
 * key. Known packs are found, unknown keys give null, Basics is among the standard values, and a
 * lesson is found again by its own key. The built-in tutorial pack and clicker lesson must come
 * back as the very LessonPack constants, which assertSame checks by identity.
 */
package com.zenmelin.puppr.data

import android.app.Application
import com.zenmelin.puppr.data.content.LessonPack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LessonDataHelperTest {

    @Test
    fun loadsThePacksThatShipAndFindsPacksAndLessonsByKey() {
        LessonDataHelper.initLessonPacks(RuntimeEnvironment.getApplication())

        val basics = LessonDataHelper.lessonPackWithKey("Basics")
        assertNotNull(basics)
        assertNotNull(LessonDataHelper.lessonPackWithKey("Performer"))
        assertNull(LessonDataHelper.lessonPackWithKey("NoSuchPack"))
        assertTrue(LessonDataHelper.standardValues().contains(basics))

        val lesson = basics!!.lessons!!.first()
        // Uses the first lesson of Basics, so the lookup must find lessons inside loaded packs and
        // not just pack keys.
        assertEquals(lesson, LessonDataHelper.lessonWithKey(lesson.key))
        assertNull(LessonDataHelper.lessonWithKey("NoSuchLesson"))
    }

    @Test
    fun findsTheBuiltInClickerTutorial() {
        LessonDataHelper.initLessonPacks(RuntimeEnvironment.getApplication())

        assertSame(LessonPack.TUTORIAL, LessonDataHelper.lessonPackWithKey("Tutorial"))
        assertSame(LessonPack.CLICKERTRAINING, LessonDataHelper.lessonWithKey("ClickerTraining"))
    }
}
