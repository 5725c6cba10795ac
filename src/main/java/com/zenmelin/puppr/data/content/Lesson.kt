/*
 * Holds one training lesson read by Moshi from JSON whose field names are capitalised, and is
 * Serializable so it can be passed whole. It builds asset paths of the form
 * lessons/<pack>/<lesson>/<lesson>… with both keys lowercased. The step and phase image paths also
 * index into steps or phases to get each image's file extension. Their indexes are therefore
 * 1-based and must be in range.
 */
package com.zenmelin.puppr.data.content

import com.zenmelin.puppr.data.Phase
import com.zenmelin.puppr.data.Step
import com.squareup.moshi.Json
import java.io.Serializable

data class Lesson(
  @Json(name = "Key")
  val key: String,
  @Json(name = "Name")
  val title: String,
  @Json(name = "LongName")
  val longTitle: String = "",
  @Json(name = "Intro")
  val description: String,
  @Json(name = "Version")
  val version: String = "",
  @Json(name = "Difficulty")
  val difficulty: Int = 0,
  @Json(name = "PuppySafe")
  val puppySafe: Boolean = true,
  @Json(name = "Steps")
  val steps: List<Step> = emptyList(),
  @Json(name = "Phases")
  val phases: List<Phase> = emptyList(),
  @Json(name = "Tips")
  val tips: List<String> = emptyList(),
  @Json(name = "UseVideo")
  val useVideo: Boolean = false,
  @Json(name = "Premium")
  val premium: Boolean = false,
  val centerX: Float = .5F,
  val centerY: Float = .5F,
  val masterable: Boolean = true
) : Serializable {

  fun getImagePath(packKey: String): String {
    // version may still be null when the lesson came from deserialized data
    val lessonVersion = if (version.isNullOrBlank()) "" else version
    return "lessons/${packKey.toLowerCase()}/${key.toLowerCase()}/${key.toLowerCase()}$lessonVersion@2x.jpg"
  }

  fun getVideoPath(packKey: String): String {
    return "lessons/${packKey.toLowerCase()}/${key.toLowerCase()}/${key.toLowerCase()}-video.mp4"
  }

  /**
   * index is 1-based: index 1 reads steps[0]. An index of 0, or one larger than steps.size, throws
   * IndexOutOfBoundsException.
   */
  fun getStepImagePath(packKey: String, index: Int): String {
    return "lessons/${packKey.toLowerCase()}/${key.toLowerCase()}/${key.toLowerCase()}" +
        "-step$index@2x${steps[index - 1].imageExtension}"
  }

  /**
   * Builds the path from the index alone and never touches steps, so an out-of-range index still
   * yields a path.
   */
  fun getStepVideoPath(packKey: String, index: Int): String {
    return "lessons/${packKey.toLowerCase()}/${key.toLowerCase()}/${key.toLowerCase()}" +
        "-step$index-video.mp4"
  }

  /**
   * Both indexes are 1-based. For example, phaseIndex 2 and stepIndex 3 read phases[1].steps[2]
   * and give …-phase2-step3@2x plus that step's extension.
   */
  fun getPhaseStepImagePath(packKey: String, phaseIndex: Int, stepIndex: Int): String {
    return "lessons/${packKey.toLowerCase()}/${key.toLowerCase()}/${key.toLowerCase()}" +
        "-phase$phaseIndex-step$stepIndex@2x${phases[phaseIndex - 1].steps[stepIndex - 1].imageExtension}"
  }

  fun getPhaseStepVideoPath(packKey: String, phaseIndex: Int, stepIndex: Int): String {
    return "lessons/${packKey.toLowerCase()}/${key.toLowerCase()}/${key.toLowerCase()}" +
        "-phase$phaseIndex-step$stepIndex-video.mp4"
  }
}
