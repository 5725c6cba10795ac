/*
 * Bundles a lesson, a lesson pack and a progress state into one value.
 */
package com.zenmelin.puppr.data

import com.zenmelin.puppr.data.content.Lesson
import com.zenmelin.puppr.data.content.LessonPack

data class LessonState (
        val lessonPack: LessonPack,
        val lesson: Lesson,
        val state: ProgressState
)
