/*
 * Builds one row of a lesson list, with the title text and a PupprImageView that is dimmed,
 * desaturated when locked and loaded from the lesson's data. The list adapter calls bind,
 * setLocked and, where needed, setWide on views recycled between lessons. So each setter writes
 * its state in both directions, and no earlier lesson's lock icon or saturation is left behind.
 */
package com.zenmelin.puppr.flow.screens

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.data.content.Lesson
import com.zenmelin.puppr.data.content.LessonPack
import com.zenmelin.puppr.views.PupprImageView
import app.helpers.ViewUtils
import media.VideoStore

class LessonListItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    var imageView: PupprImageView? = null
    var textView: TextView? = null
    /**
     * Only the alpha of the overlay colour is used, mapped to 0..1. For example, an alpha of 128
     * gives about 0.502.
     */
    val brightness = Color.alpha(ViewUtils.getColorCompat(context, R.color.item_overlay)).toFloat() / 255

    override fun onFinishInflate() {
        super.onFinishInflate()
        textView = findViewById(R.id.text)
        imageView = findViewById(R.id.image)
        imageView?.setBrightness(brightness)
    }

    fun setLocked(locked: Boolean) {
        // Saturation 0 turns a locked lesson's image greyscale, and 1 brings back full colour for
        // recycled rows.
        imageView?.setSaturation(if (locked) 0f else 1f)
        imageView?.setBrightness(brightness)
        textView?.let {
            it.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, if (locked) R.drawable.lock else 0)
        }
    }

    fun setWide(wide: Boolean) {
        val params: ViewGroup.LayoutParams? = this.layoutParams
        // Wide rows take the lesson_list_height_less dimension, and the pixel value is truncated
        // to an Int.
        params?.height = context.resources.getDimension(if (wide) R.dimen.lesson_list_height_less else R.dimen.lesson_list_height).toInt()
        // Reassigning layoutParams is what makes the view pick up the changed height.
        this.layoutParams = params
    }

    fun bind(lesson: Lesson, lessonPack: LessonPack) {
        textView?.let {
            ViewUtils.setText(it, lesson.title)

            // One line when the title has no spaces, otherwise up to two
            val shouldChange = it.text?.let { SpaceChecks.hasNoSpaces(it) } ?: false
            it.maxLines = if (shouldChange) 1 else 2
        }

        imageView?.let {
            // This one lesson key uses a bundled drawable, and every other lesson loads its image
            // through VideoStore with a path built from the pack key.
            if ("ClickerTraining" == lesson.key) {
                it.setImageResource(R.drawable.clicker)
            } else {
                VideoStore.loadImage(it, lesson.getImagePath(lessonPack.key))
            }
        }
        imageView?.setCenter(lesson.centerX, lesson.centerY)
    }
}
