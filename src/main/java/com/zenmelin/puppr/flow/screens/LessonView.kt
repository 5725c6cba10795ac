/*
 * Builds a scrollable lesson screen: a header with media, then either collapsible phases of steps
 * or a flat step list, then tips and a footer. If the lesson is locked, it shows only the header
 * and an unlock view instead. bindLesson builds two view lists, listItems and summaryItems, and
 * showItems moves one of them into lessonList. onFinishInflate must run before bindLesson, because
 * it sets the lateinit views that bindLesson uses. On each scroll, updateVideoPlayback measures
 * how much of each step video lies inside the scroll view, plays the winner and stops the previous
 * one. DialogCallback reports purchase outcomes back to this view.
 */
package com.zenmelin.puppr.flow.screens

import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.data.Analytics
import com.zenmelin.puppr.data.ProgressState
import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.data.Step
import com.zenmelin.puppr.data.content.Lesson
import com.zenmelin.puppr.data.content.LessonPack
import com.zenmelin.puppr.flow.LessonUnlockView
import com.zenmelin.puppr.iap.GoogleIap
import com.zenmelin.puppr.iap.Iap
import com.zenmelin.puppr.utils.ViewWithVideo
import com.zenmelin.puppr.views.PhaseView
import fonts.FontWeight
import app.helpers.ViewUtils
import spans.FontSpan
import app.state.AppState
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

open class LessonView(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    private lateinit var lessonList: LinearLayout
    private lateinit var headerView: LessonDetailView
    private lateinit var lockView: LessonUnlockView
    lateinit var scrollView: NestedScrollView
    private var lessonPack: LessonPack? = null
    private var lesson: Lesson? = null
    /**
     * The video last started, kept so it can be stopped when another video wins in
     * updateVideoPlayback.
     */
    private var currentVideoView: ViewWithVideo? = null

    /**
     * Inflates lesson_header without attaching it, wraps it in a new LessonDetailView and hands
     * that view the media views found in the layout; parent only supplies layout params.
     */
    protected fun inflateHeader(parent: ViewGroup): LessonDetailView {
        val inflater = LayoutInflater.from(context)
        val layout = inflater.inflate(R.layout.lesson_header, parent, false)
        val image = layout.findViewById<ImageView>(R.id.image)
        val video = layout.findViewById<VideoView>(R.id.video)
        val thumb = layout.findViewById<ImageView>(R.id.thumb)
        val loading = layout.findViewById<View>(R.id.video_loading)
        val mediaContainer = layout.findViewById<View>(R.id.media_container)
        ViewCompat.setElevation(image, 15f)
        val result = LessonDetailView(context, null)
        result.addView(layout)
        result.videoView = video
        result.thumb = thumb
        result.loading = loading
        result.mediaContainer = mediaContainer
        result.imageView = image
        return result
    }

    /**
     * Open so a subclass can supply its own last list item; by default it is a spacer layout.
     */
    open fun inflateFooter(parent: ViewGroup): View {
        val inflater = LayoutInflater.from(parent.context)
        return inflater.inflate(R.layout.lesson_footer_space, parent, false)
    }

    /**
     * Posted from showItems, so the list becomes visible only after the views just added have been
     * queued for layout; bindLesson hides it first.
     */
    private fun revealLessonList() {
        lessonList.visibility = View.VISIBLE
    }

    private fun scrollToTop() {
        scrollView.scrollTo(0, 0)
    }

    /**
     * Full lesson in display order; summaryItems holds the locked view (header and lock view).
     * Both are cleared and rebuilt on each bind.
     */
    private val listItems = ArrayList<View>()
    private val summaryItems = ArrayList<View>()
    private val steps = ArrayList<Step>()
    private val tips = ArrayList<String>()

    /**
     * With no dialog, the callback only rebuilds the list or shows an error toast; with a dialog,
     * it also dismisses that dialog.
     */
    private fun createCallback(dialog: AlertDialog? = null): Iap.Callback {
        return DialogCallback(dialog, this)
    }

    /**
     * puppr is optional and, when present, is passed on to the header, step and tip bindings.
     */
    fun bindLesson(pack: LessonPack, lesson: Lesson, progress: ProgressState?, puppr: Puppr? = null) {
        lessonList.visibility = View.INVISIBLE
        this.lesson = lesson
        lessonPack = pack
        steps.clear()
        steps.addAll(lesson.steps)
        tips.clear()
        tips.addAll(lesson.tips)
        summaryItems.clear()
        listItems.clear()
        // For ClickerTraining, lessonList is taken out of the scroll view here and added back
        // further down in this method.
        if ("ClickerTraining" == lesson.key) {
            scrollView.removeAllViews()
        }
        // The host activity must be a MainActivity for these casts. When locked, the buy menu item
        // opens a dialog holding a LessonUnlockView.
        if (AppState.isLessonLocked(pack, lesson)) {
            (ViewUtils.findAppCompatActivity(this) as MainActivity).showMenuItem(R.id.buy) {
                Analytics.onUnlockClicked(context, pack)
                val view = LayoutInflater.from(context).inflate(R.layout.lesson_locked_dialog, null) as LessonUnlockView
                // Only a Cancel button is set; unlocking itself is driven by the LessonUnlockView
                // inside the dialog.
                val dialog          = AlertDialog.Builder(context, R.style.Puppr_Dialog_Alert).setTitle(R.string.unlock_lesson_pack).setNegativeButton(R.string.cancel, null).setView(view).show()

                val title = dialog.findViewById<TextView>(R.id.alertTitle)
                // The font is loaded from assets each time the buy item is tapped and applied to
                // the dialog title and the Cancel button.
                val tf = Typeface.createFromAsset(ViewUtils.findAppCompatActivity(this)?.assets, "fonts/Trenda/Trenda-Semibold.otf")
                title?.typeface = tf
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).typeface = tf
                // The unlock action closes the dialog before handing the request to the activity.
                view.bind(pack, lesson, createCallback(dialog)) {
                    dialog.dismiss()
                    (ViewUtils.findAppCompatActivity(this) as MainActivity).onUnlockRequested()
                }
            }
        }

        // The inline lock view shown in the summary gets a callback with no dialog.
        lockView.bind(pack, lesson, createCallback()) {
            (ViewUtils.findAppCompatActivity(this) as MainActivity).onUnlockRequested()
        }

        if (puppr == null) {
            headerView.bindLesson(pack, lesson, progress)
        } else {
            headerView.bindLesson(pack, lesson, progress, puppr)
        }

        // The header is the first item of the full list and also of the summary.
        listItems.add(headerView)

        val phases = lesson.phases
        // A non-empty phases list selects the phased layout; otherwise the flat lesson.steps are
        // shown.
        if (phases != null && !phases.isEmpty()) {
            val phaseHeaderView = LayoutInflater.from(context).inflate(R.layout.lesson_phases_header, lessonList, false)
            listItems.add(phaseHeaderView)
            var phaseCount = 1
            for (phase in phases) {
                val phaseView = PhaseView(context)
                val contentView = LinearLayout(context)
                contentView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                contentView.orientation = LinearLayout.VERTICAL
                // Step numbers restart in each phase, so phase 2 with three steps shows 1, 2, 3;
                // phaseCount is passed along as well.
                var stepCount = 1
                for (step in phase.steps) {
                    // The root of lesson_item must be a StepView for this cast.
                    val stepView = LayoutInflater.from(context).inflate(R.layout.lesson_item, lessonList, false) as StepView
                    stepView.bind(stepCount, step, pack, lesson, phaseCount)
                    contentView.addView(stepView)
                    stepCount++
                }
                // The phase name is formatted through ViewUtils only when a context exists;
                // otherwise null goes into the format.
                val str = String.format(resources.getString(R.string.phase_title), phaseCount, if (context != null ) ViewUtils.formatString(context!!, phase.title) else null)
                // the same title without the phase name, used to style the "phase N" prefix
                val str2 = String.format(resources.getString(R.string.phase_title), phaseCount, "")
                // str2 is the prefix of str, so its position marks the part to set in the BLACK
                // weight. For a format like "%d. %s", phase 2 named "Sit" gives "2. Sit" and "2.
                // ", so i = 0 and the first three characters get the span.
                val span = SpannableString(str)
                val i = str.indexOf(str2)
                span.setSpan(FontSpan(FontWeight.BLACK), i, str2.length + i, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                phaseView.setTitle(span)
                phaseView.contentView = contentView

                // Only the first phase starts expanded; the others start collapsed.
                if (phaseCount == 1) {
                    phaseView.expand()
                } else {
                    phaseView.collapse()
                }

                listItems.add(phaseView)
                phaseCount++
            }
        } else {
            val stepHeaderView = LayoutInflater.from(context).inflate(R.layout.lesson_steps_header, lessonList, false)
            listItems.add(stepHeaderView)

            // Post-increment numbers the first step 1. With puppr, phase 0 is passed, since flat
            // steps belong to no phase.
            var stepCount = 1
            for (step in steps) {
                val stepView = LayoutInflater.from(context).inflate(R.layout.lesson_item, lessonList, false) as StepView
                if (puppr == null) {
                    stepView.bind(stepCount++, step, pack, lesson)
                } else {
                    stepView.bind(stepCount++, step, pack, lesson, 0, puppr)
                }
                listItems.add(stepView)
            }
        }

        // The tips header is added only when there is at least one tip.
        if (!tips.isEmpty()) {
            val tipHeaderView = LayoutInflater.from(context).inflate(R.layout.lesson_tips_header, lessonList, false)
            listItems.add(tipHeaderView)
        }
        // tipCount indexes lesson.tips in step with the loop, which works because tips was just
        // filled from lesson.tips in the same order.
        var tipCount = 0
        for (tip in tips) {
            val tipView = LayoutInflater.from(context).inflate(R.layout.lesson_tip_item, lessonList, false)
            // The root of lesson_tip_item must be a TextView; each tip gets its own bullet
            // transformation.
            val transformation = ClickerFragment.BulletTransformation()
            (tipView as TextView).transformationMethod = transformation
            if (puppr == null) {
                ViewUtils.setFormattedString(tipView, lesson.tips[tipCount++])
            } else {
                ViewUtils.setFormattedString(tipView, lesson.tips[tipCount++], puppr)
            }
            listItems.add(tipView)
        }

        listItems.add(inflateFooter(lessonList))

        // The locked summary is just the header and the unlock view.
        summaryItems.add(headerView)
        summaryItems.add(lockView)

        // The header's video starts at once and is recorded as current, so the first scroll that
        // picks another video stops it.
        if (lesson.useVideo) {
            headerView.playVideo()
            currentVideoView = headerView
        }
        if ("ClickerTraining" == lesson.key) {
            scrollView.addView(lessonList)
        } else {
            // Posting defers the reset until the new items have been laid out, so the screen opens
            // at the top.
            scrollView.post { scrollToTop() }
        }

        // Replaces any listener from an earlier bind; y - prevY is positive while scrolling down.
        scrollView.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(view: NestedScrollView, x: Int, y: Int, prevX: Int, prevY: Int) {
                updateVideoPlayback(y, y - prevY)
            }
        })

        // Locked lessons show the summary, unlocked ones the full list.
        showItems(AppState.isLessonLocked(pack, lesson))

    }

    // Plays the video that is most visible in the scroll view and stops the one played before.
    fun updateVideoPlayback(scrollY: Int, delta: Int) {
        // Largest visible video height in pixels seen so far, used only when delta is 0.
        var bestViewVisibleSize  = 0
        var bestViewWithVideo: ViewWithVideo? = null

        // Scans the direct children of lessonList for video views and the step views nested inside
        // each PhaseView.
        for (i in 0..lessonList.childCount) {
            if (lessonList.getChildAt(i) is ViewWithVideo) {
                val viewWithVideo = lessonList.getChildAt(i) as ViewWithVideo

                if (viewWithVideo.video.visibility == View.VISIBLE) {
                    // Top of the video relative to the scroll view: the child's top minus the
                    // scroll offset, plus the video's offset inside the child. For example, top
                    // 800, scrollY 500 and videoY 40 give 340; with a height of 300, the bottom is
                    // 640. A scroll view spanning 0..600 then shows 600 - 340 = 260 pixels.
                    val videoTop    = (viewWithVideo.top - scrollY) + viewWithVideo.videoY
                    val videoBottom = (videoTop + viewWithVideo.videoHeight)
                    val videoVisibleArea =
                        max(
                            min(videoBottom, scrollView.bottom) - max(videoTop, scrollView.top),
                            0
                        ).toFloat()

                    // With no movement, the largest visible area wins. While scrolling, a video
                    // more than 30% visible qualifies: down (delta > 0) keeps the last such video
                    // in list order, and up keeps the first. In the example above, 260 / 300 ≈
                    // 0.87 qualifies.
                    if (delta == 0 && videoVisibleArea > bestViewVisibleSize) {
                        bestViewVisibleSize = videoVisibleArea.roundToInt()
                        bestViewWithVideo = viewWithVideo
                    } else {
                        val videoVisiblePercentage = videoVisibleArea / viewWithVideo.videoHeight

                        if (videoVisiblePercentage > 0.3 && (delta > 0 || bestViewWithVideo == null)) {
                            bestViewWithVideo = viewWithVideo
                        }
                    }
                }
            } else if (lessonList.getChildAt(i) is PhaseView) {
                val phaseView = lessonList.getChildAt(i) as PhaseView

                // A phase whose content view has no parent is skipped, so its steps cannot be
                // chosen.
                if (phaseView.contentView != null && phaseView.contentView!!.parent != null ) {
                    for (j in 0..phaseView.contentView!!.childCount) {

                        if (phaseView.contentView!!.getChildAt(j) is ViewWithVideo) {
                            val viewWithVideo = phaseView.contentView!!.getChildAt(j) as ViewWithVideo

                            // Step views sit inside the phase's content view, so its top and the
                            // phase's top are added to reach lessonList coordinates.
                            val videoTop =
                                ((viewWithVideo.top + phaseView.contentView!!.top + phaseView.top) - scrollY) + viewWithVideo.videoY

                            val videoBottom = (videoTop + viewWithVideo.videoHeight)

                            val videoVisibleArea =
                                max(
                                    min(videoBottom, scrollView.bottom) - max(
                                        videoTop,
                                        scrollView.top
                                    ), 0
                                ).toFloat()

                            if (delta == 0 && videoVisibleArea > bestViewVisibleSize) {
                                bestViewVisibleSize = videoVisibleArea.roundToInt()
                                bestViewWithVideo = viewWithVideo
                            } else {
                                val videoVisiblePercentage =
                                    videoVisibleArea / viewWithVideo.videoHeight

                                if (videoVisiblePercentage > 0.3 && (delta > 0 || bestViewWithVideo == null)) {
                                    bestViewWithVideo = viewWithVideo
                                }
                            }
                        }
                    }
                }

            }
        }

        // The previous video is stopped only when another one is chosen; if nothing qualifies, or
        // the same view is chosen again, the current one keeps playing.
        if (currentVideoView != null && bestViewWithVideo != null && currentVideoView != bestViewWithVideo) {
            currentVideoView!!.stopVideo()
        }

        // The winner becomes current and is told to play, even if it was already the current one.
        if (bestViewWithVideo != null) {
            currentVideoView = bestViewWithVideo
            bestViewWithVideo.playVideo()
        }

    }

    /**
     * Uses the same traversal as updateVideoPlayback, but pauses every video found.
     * currentVideoView is left as it is, so a later scroll can resume playback.
     */
    fun pauseVideos() {
        for (i in 0..lessonList.childCount) {
            if (lessonList.getChildAt(i) is ViewWithVideo) {
                val viewWithVideo = lessonList.getChildAt(i) as ViewWithVideo

                viewWithVideo.pauseVideo()
            } else if (lessonList.getChildAt(i) is PhaseView) {
                val phaseView = lessonList.getChildAt(i) as PhaseView

                if (phaseView.contentView != null && phaseView.contentView!!.parent != null ) {
                    for (j in 0..phaseView.contentView!!.childCount) {

                        if (phaseView.contentView!!.getChildAt(j) is ViewWithVideo) {
                            val viewWithVideo = phaseView.contentView!!.getChildAt(j) as ViewWithVideo

                            viewWithVideo.pauseVideo()
                        }
                    }
                }
            }
        }
    }

    /**
     * Set in onFinishInflate from the header's status view; protected for subclasses.
     */
    protected lateinit var status: View

    /**
     * Swaps the list contents. Each view is detached from any previous parent first, because a
     * view can have only one parent and the header belongs to both lists. The summary gets the
     * seafoam background; the full list gets white.
     */
    private fun showItems(showSummary: Boolean) {
        lessonList.setBackgroundResource(if (showSummary) R.color.seafoam_light else R.color.white)
        lessonList.removeAllViews()
        for (view in if (showSummary) summaryItems else listItems) {
            if (view.parent != null) (view.parent as ViewGroup).removeView(view)
            lessonList.addView(view)
        }
        lessonList.post { revealLessonList() }
    }

    /**
     * Sets every lateinit view this class uses, so it must finish before bindLesson. The layout
     * must contain lesson_list and scroll_view.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        lessonList = findViewById<LinearLayout>(R.id.lesson_list)
        scrollView = findViewById<NestedScrollView>(R.id.scroll_view)
        val headerView = inflateHeader(lessonList)
        this.headerView = headerView
        status = headerView.findViewById(R.id.status)
        // The lock view is inflated once here and enters lessonList only through summaryItems in
        // showItems.
        lockView = (LayoutInflater.from(context).inflate(R.layout.lesson_locked, lessonList, false)
                as LessonUnlockView)
    }

    /**
     * Dismisses the purchase dialog, when there is one, on every outcome, says why a purchase
     * failed, and on success rebuilds the list for the new lock state.
     */
    class DialogCallback(dialog: AlertDialog?, view: LessonView) : Iap.Callback {
        private val dialog: AlertDialog?
        private val view: LessonView

        init {
            this.dialog = dialog
            this.view   = view
        }

        /**
         * Does nothing, not even dismiss the dialog, until bindLesson has set the lesson and pack.
         * Otherwise it re-checks the lock, so a now-unlocked lesson switches to the full list.
         */
        override fun onPurchaseSuccessful() {
            if (view.lessonPack != null && view.lesson != null) {
                if (dialog != null) dialog.dismiss()
                view.showItems(AppState.isLessonLocked(view.lessonPack!!, view.lesson!!))
            }
        }

        override fun onPurchasedFailed(code: Int) {
            if (dialog != null) {
                dialog.dismiss()
            }
            // As the other purchase callbacks: a cancel (code 1) says nothing
            if (code != 1) Toast.makeText(view.context, GoogleIap.errorString(code), Toast.LENGTH_LONG).show()
        }

        /**
         * Only dismisses the dialog; the list is not rebuilt here.
         */
        override fun onAlreadyOwned() {
            if (dialog != null) {
                dialog.dismiss()
            }
        }
    }

}
