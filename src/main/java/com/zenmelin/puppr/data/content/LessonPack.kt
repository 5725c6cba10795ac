/*
 * Models a lesson pack read from JSON, whose keys are mapped by Moshi's @Json names, and which can
 * hold both lessons and nested packs. From the pack key it derives an asset path and a count of
 * lessons that can be mastered. The companion object builds one clicker training lesson in code
 * and wraps it in a tutorial pack.
 */
package com.zenmelin.puppr.data.content

import com.zenmelin.puppr.data.Step
import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Both lists default to empty but are nullable, so any code that reads them must handle null, as
 * masterableLessons does.
 */
data class LessonPack(
    @Json(name = "Key") val key: String,
    @Json(name = "Name") val title: String,
    @Json(name = "Lessons") val lessons: List<Lesson>? = ArrayList(),
    @Json(name = "LessonPacks") val lessonPacks: List<LessonPack>? = ArrayList(),
    @Json(name = "SkuIdentifier") val sku: String? = null,
    val standard: Boolean = true
) : Serializable {
    val imagePath: String
        get() = "lessons/${key.toLowerCase()}/${key.toLowerCase()}@2x.jpg"

    /**
     * Counts only lessons that are masterable and have a difficulty above zero, and gives 0 when
     * lessons is null.
     */
    val masterableLessons: Int
        get() = lessons?.filter { it.masterable && it.difficulty > 0 }?.size ?: 0

    companion object {
        val CLICKERTRAINING = Lesson(
            "ClickerTraining", "Clicker Training", "null",
            "Clicker training is a method of training based on positive reinforcement. The clicker is used as a distinct signal that marks the exact moment your dog performs a desired behavior. Try it out with the Name Game below.",
            "", 0,
            true, listOf(
                Step("When {name} isn\u2019t looking, say {gender_his} name.", false, "", ".png"),
                Step(
                    "When {gender_he} makes eye contact with you, press the clicker and reward {gender_him} with a treat.",
                    false, "", ".png"
                ),
                Step("Repeat several times throughout the day.", false, "", ".png")
            ), emptyList(), listOf(
                "Timing is extremely important when using a clicker. You want to be sure that you click right as {name} performs the desired action.",
                "Play the Name Game in various environments (at home, during a walk, etc).",
                "Make sure your phone\u2019s volume is turned up when using the clicker in the app!"
            ), false, false)

        /**
         * Passes standard = false instead of the default true, and leaves sku null.
         */
        val TUTORIAL = LessonPack("Tutorial", "Clicker Tutorial", listOf(
            CLICKERTRAINING
        ), standard = false)
    }
}
