package com.zenmelin.puppr.data.content

import com.zenmelin.puppr.data.Phase
import com.zenmelin.puppr.data.Step
import g7.e_2
import java.io.Serializable

data class Lesson(
  @e_2(name = "Key")
  val key: String,
  @e_2(name = "Name")
  val title: String,
  @e_2(name = "LongName")
  val longTitle: String = "",
  @e_2(name = "Intro")
  val description: String,
  @e_2(name = "Version")
  val version: String = "",
  @e_2(name = "Difficulty")
  val difficulty: Int = 0,
  @e_2(name = "PuppySafe")
  val puppySafe: Boolean = true,
  @e_2(name = "Steps")
  val steps: List<Step> = emptyList(),
  @e_2(name = "Phases")
  val phases: List<Phase> = emptyList(),
  @e_2(name = "Tips")
  val tips: List<String> = emptyList(),
  @e_2(name = "UseVideo")
  val useVideo: Boolean = false,
  @e_2(name = "Premium")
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
   * index is 1-based, so index 1 reads steps[0]. Index 0 or above steps.size throws, because the
   * extension is taken from that step.
   */
  fun getStepImagePath(packKey: String, index: Int): String {
    return "lessons/${packKey.toLowerCase()}/${key.toLowerCase()}/${key.toLowerCase()}" +
        "-step$index@2x${steps[index - 1].getImageExtension()}"
  }

  /**
   * Unlike the image path, this never reads steps, so any index builds a path.
   */
  fun getStepVideoPath(packKey: String, index: Int): String {
    return "lessons/${packKey.toLowerCase()}/${key.toLowerCase()}/${key.toLowerCase()}" +
        "-step$index-video.mp4"
  }

  /**
   * Both indices are 1-based. Phase 2, step 1 reads phases[1].steps[0].
   */
  fun getPhaseStepImagePath(packKey: String, phaseIndex: Int, stepIndex: Int): String {
    return "lessons/${packKey.toLowerCase()}/${key.toLowerCase()}/${key.toLowerCase()}" +
        "-phase$phaseIndex-step$stepIndex@2x${phases[phaseIndex - 1].steps[stepIndex - 1].getImageExtension()}"
  }

  fun getPhaseStepVideoPath(packKey: String, phaseIndex: Int, stepIndex: Int): String {
    return "lessons/${packKey.toLowerCase()}/${key.toLowerCase()}/${key.toLowerCase()}" +
        "-phase$phaseIndex-step$stepIndex-video.mp4"
  }
}
