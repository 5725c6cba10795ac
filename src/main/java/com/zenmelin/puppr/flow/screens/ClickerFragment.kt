/*
 * Builds the clicker-training lesson screen by inflating one data-bound layout and filling its
 * header, three step views and three bullet tips from the clicker lesson. onCreateView hands the
 * binding to initView, which reads the optional overlay flag and Puppr from the arguments, calls
 * bindLesson, then puts MainActivity into or out of overlay mode to match. The done button leaves
 * overlay mode before going back. Every cast here assumes the host activity is a MainActivity.
 */
package com.zenmelin.puppr.flow.screens

import android.graphics.Rect
import android.os.Bundle
import android.text.method.TransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import app.databinding.LessonBindingBase
import app.helpers.ViewUtils
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.data.ProgressState
import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.data.content.Lesson
import com.zenmelin.puppr.data.content.LessonPack

class ClickerFragment : Fragment() {

    /**
     * Set to true only when initView is told not to show the completion overlay; this class never
     * resets or reads it.
     */
    var overlayDismissed = false
    /**
     * Scroll back to top of lesson
     */
    private fun scrollToTop(binding: LessonBindingBase) {
        binding.clickerView.scrollView.scrollTo(0, 0)
    }

    /**
     * Overlay mode is left before the back press, so the activity is out of it by the time the
     * previous screen shows.
     */
    private fun goBack(view: View) {
        (activity as MainActivity).exitOverlayMode()
        activity?.onBackPressed()
    }

    /**
     * Fills the shared lesson layout with fixed clicker content: the step text always comes from
     * LessonPack.CLICKERTRAINING, and only the description and tips come from lesson. A non-null
     * puppr selects the ViewUtils and stepView overloads that take it.
     */
    fun bindLesson(binding: LessonBindingBase, lessonPack: LessonPack, lesson: Lesson, state: ProgressState?, puppr: Puppr? = null) {
        ViewCompat.setElevation(binding.header.image, 15f)
        // Hides the header's video, thumbnail and rating widgets so only the static clicker image
        // shows.
        binding.header.thumb.visibility = View.GONE
        binding.header.videoLoading.visibility = View.GONE
        binding.header.video.visibility = View.GONE
        binding.header.image.visibility = View.VISIBLE
        binding.header.image.setImageResource(R.drawable.benefit_clicker)
        binding.header.difficulty.visibility = View.GONE
        binding.header.status.visibility = View.GONE
        binding.header.boneContainer.visibility = View.GONE
        binding.header.safeForPuppiesIcon.visibility = View.GONE
        if (puppr == null) {
            ViewUtils.setFormattedString(binding.header.description, lesson.description)
        } else {
            ViewUtils.setFormattedString(binding.header.description, lesson.description, puppr)
        }

        if (puppr == null) {
            // Assumes the clicker pack has at least three steps; fewer throws
            // IndexOutOfBoundsException.
            binding.item1.stepView.bind(1, LessonPack.CLICKERTRAINING.steps[0], lessonPack, lesson)
            binding.item2.stepView.bind(2, LessonPack.CLICKERTRAINING.steps[1], lessonPack, lesson)
            binding.item3.stepView.bind(3, LessonPack.CLICKERTRAINING.steps[2], lessonPack, lesson)
        } else {
            binding.item1.stepView.bind(1, LessonPack.CLICKERTRAINING.steps[0], lessonPack, lesson, 0, puppr)
            binding.item2.stepView.bind(2, LessonPack.CLICKERTRAINING.steps[1], lessonPack, lesson, 0, puppr)
            binding.item3.stepView.bind(3, LessonPack.CLICKERTRAINING.steps[2], lessonPack, lesson, 0, puppr)
        }

        // One instance serves all three tips because the transformation keeps no state.
        val transform = BulletTransformation()
        binding.tip1.tipText.transformationMethod = transform
        binding.tip2.tipText.transformationMethod = transform
        binding.tip3.tipText.transformationMethod = transform
        // The lesson needs at least three tips; any beyond the third are never shown.
        if (puppr == null) {
            ViewUtils.setFormattedString(binding.tip1.tipText, lesson.tips[0])
            ViewUtils.setFormattedString(binding.tip2.tipText, lesson.tips[1])
            ViewUtils.setFormattedString(binding.tip3.tipText, lesson.tips[2])
        } else {
            ViewUtils.setFormattedString(binding.tip1.tipText, lesson.tips[0], puppr)
            ViewUtils.setFormattedString(binding.tip2.tipText, lesson.tips[1], puppr)
            ViewUtils.setFormattedString(binding.tip3.tipText, lesson.tips[2], puppr)
        }
        binding.footer.doneButton.setOnClickListener {
            goBack(it)
        }
    }

    /**
     * Returns without binding anything if the fragment has no activity yet.
     */
    fun initView(binding: LessonBindingBase) {
        if (activity == null) {
            return
        }

        (activity as MainActivity).setToolbarTitle(LessonPack.CLICKERTRAINING.title)
        var showCompleteOverlay = true
        var puppr: Puppr? = null
        // With no arguments the overlay is shown and no Puppr is used. With arguments but no
        // overlay key, getBoolean still returns true.
        if (arguments != null) {
            showCompleteOverlay = requireArguments().getBoolean(
                OVERLAY_ARG_KEY, true)
            puppr = requireArguments().getParcelable("PUPPR")
        }
        val pack = LessonPack.TUTORIAL
        val lesson = LessonPack.CLICKERTRAINING

        if (puppr == null) {
            bindLesson(binding, pack, lesson, null)
        } else {
            // The progress state is always null on this screen.
            bindLesson(binding, pack, lesson, null, puppr)
        }

        // The clicker view and MainActivity get the same flag. True resets the toolbar and enters
        // overlay mode. False exits overlay mode and marks the overlay as dismissed.
        binding.clickerView.setupOverlay(showCompleteOverlay)
        if (showCompleteOverlay) {
            (activity as MainActivity).resetToolbar()
            (activity as MainActivity).enterOverlayMode()
        } else {
            overlayDismissed = true
            (activity as MainActivity).exitOverlayMode()
        }
        // Posted so the scroll runs after the newly bound content has been laid out.
        binding.clickerView.post {
            scrollToTop(binding)
        }
    }

    /**
     * Binding happens here, before the view is returned, so initView runs while the fragment's
     * activity is available.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val binding: LessonBindingBase = DataBindingUtil.inflate<LessonBindingBase>(
            inflater, R.layout.clicker, container, false)

        initView(binding)
        return binding.root
    }
    /**
     * Draws each tip with a leading bullet without changing the text stored in the TextView.
     */
    class BulletTransformation: TransformationMethod {
        override fun onFocusChanged(
            view: View?,
            sourceText: CharSequence?,
            focused: Boolean,
            direction: Int,
            previouslyFocusedRect: Rect?
        ) {

        }
        /**
         * For example, a tip of "Sit first" is displayed as "• Sit first".
         */
        override fun getTransformation(source: CharSequence?, view: View?): CharSequence {
            return "\u2022 $source"
        }

    }

    companion object {
        private const val OVERLAY_ARG_KEY = ".showClickerTurorialOverlay"
        /**
         * Lets callers put the overlay flag into this fragment's arguments under the same key
         * initView reads.
         */
        fun getOverlayArgKey(): String {
            return OVERLAY_ARG_KEY
        }
    }

}
