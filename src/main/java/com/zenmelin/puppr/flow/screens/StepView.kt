/*
 * A custom LinearLayout that shows one numbered lesson step: its formatted text, and either a
 * looping downloaded video with a thumbnail overlay or a static image sized from the step's data.
 * bind() stores the step, pack, lesson and numbers, then calls loadVideo(), which asks VideoStore
 * to download the clip; the download callback sets videoUri and loads the thumbnail from the cache
 * directory. playVideo(), pauseVideo() and showThumbnail() serve the ViewWithVideo interface and
 * need bind() to have run first, and playVideo() also waits for videoUri. A playback error clears
 * the cached clip and resets videoLoaded, so the next play sets the URI again.
 */
package com.zenmelin.puppr.flow.screens

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import app.helpers.findAppCompatActivity
import app.helpers.setFormattedString
import com.bumptech.glide.Glide
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.data.Step
import com.zenmelin.puppr.data.content.Lesson
import com.zenmelin.puppr.data.content.LessonPack
import java.io.File
import com.zenmelin.puppr.utils.ViewWithVideo
import media.VideoStore

class StepView : LinearLayout, ViewWithVideo {

    /**
     * Attached on the first play; looping keeps the step clip repeating, and the info listener
     * hides the thumbnail once frames are drawn.
     */
    private val onVideoPrepared = { player: MediaPlayer ->
        player.isLooping = true
        player.setOnInfoListener(ThumbHideListener(this))
    }

    /**
     * The name must match the one built in loadVideo, so the failing cached file is cleared.
     * Resetting videoLoaded makes the next playVideo() set the listeners and URI again. Returning true
     * marks the error as handled, so VideoView does not run its own error handling.
     */
    private val onVideoError = { player: MediaPlayer, what: Int, extra: Int ->
        val videoName = if (phaseNumber > 0)
            "${pack.key}_${lesson.key}_${phaseNumber}_$number"
        else
            "${pack.key}_${lesson.key}_$number"

        VideoStore.clear(context, videoName)
        videoLoaded = false

        true
    }

    /**
     * Keeps the thumbnail over the video until the player reports the first rendered frame, then
     * hides it 400 ms later.
     */
    private class ThumbHideListener(private val view: StepView) : MediaPlayer.OnInfoListener {

        override fun onInfo(player: MediaPlayer, what: Int, extra: Int): Boolean {
            // Only the rendering-start event is consumed; returning false leaves every other info
            // event unhandled.
            return when (what) {
                MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                    // The no-argument Handler posts to the looper of the thread that calls onInfo.
                    Handler().postDelayed({ hideThumb(this.view) }, 400)
                    true
                }
                else -> false
            }
        }

        private fun hideThumb(view: StepView) {
            view.thumbView?.visibility = View.INVISIBLE
        }
    }

    /**
     * Filled in onFinishInflate; each stays null if the inflated layout has no view with that id,
     * which is why every use goes through a safe call.
     */
    var textView: TextView? = null
    var numberView: TextView? = null
    var mediaContainer: View? = null
    var imageView: ImageView? = null
    var videoView: VideoView? = null
    var thumbView: ImageView? = null
    var loading: View? = null
    var divider: View? = null

    /**
     * Set only by bind(); playVideo(), pauseVideo(), showThumbnail() and loadVideo() read these
     * and throw if called before bind().
     */
    lateinit var pack: LessonPack
    lateinit var lesson: Lesson
    lateinit var step: Step
    /**
     * Step position, counted from 1; the divider logic reads the previous step at index number -
     * 2.
     */
    var number = 0
    /**
     * 0 means a lesson without phases; a positive value selects phases[phaseNumber - 1].
     */
    var phaseNumber = 0

    lateinit var videoUri: Uri
    /**
     * True once the URI and listeners have been handed to the VideoView.
     */
    var videoLoaded = false

    /**
     * Only the XML constructor exists, so this view is built by layout inflation.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onFinishInflate() {
        super.onFinishInflate()

        textView = findViewById(R.id.text)
        numberView = findViewById(R.id.number)
        mediaContainer = findViewById(R.id.media_container)
        imageView = findViewById(R.id.image)
        videoView = findViewById(R.id.video)
        thumbView = findViewById(R.id.thumb)
        loading = findViewById(R.id.video_loading)
        divider = findViewById(R.id.divider)
    }

    /**
     * Throws if the layout has no video view.
     */
    override fun getVideo(): VideoView = videoView!!
    override fun getVideoHeight(): Int = mediaContainer?.height ?: 0

    override fun getVideoY(): Int = mediaContainer?.top ?: 0

    override fun playVideo() {
        if (!step.useVideo) {
            return
        }

        // Until the download callback sets videoUri, playVideo() does nothing.
        if (!::videoUri.isInitialized) {
            return
        }

        // On a replay the prepared listener does not run again, so the thumbnail is hidden here
        // after the same 400 ms delay.
        val firstPlay = !videoLoaded

        if (firstPlay && ::videoUri.isInitialized) {
            videoLoaded = true
            videoView?.setOnErrorListener(onVideoError)
            videoView?.setOnPreparedListener(onVideoPrepared)
            videoView?.setVideoURI(videoUri)
        } else if (!firstPlay) {
            Handler().postDelayed({ thumbView?.visibility = View.INVISIBLE }, 400)
        }

        // A visible thumbnail, such as after showThumbnail(), means playback restarts from the
        // beginning.
        if (thumbView?.visibility == View.VISIBLE) {
            videoView?.seekTo(0)
        }

        videoView?.start()
    }

    override fun pauseVideo() {
        if (step.useVideo) {
            videoView?.pause()
        }
    }

    override fun showThumbnail() {
        if (step.useVideo) {
            thumbView?.visibility = View.VISIBLE
        }
    }

    fun loadVideo() {
        if (!step.useVideo) {
            loading?.visibility = View.GONE
            return
        }

        // For example pack key "p", lesson key "l", phase 2, step 3 gives "p_l_2_3"; with phase 0
        // it gives "p_l_3".
        val videoName = if (phaseNumber > 0) {
            "${pack.key}_${lesson.key}_${phaseNumber}_$number"
        } else {
            "${pack.key}_${lesson.key}_$number"
        }

        val videoPath = if (phaseNumber > 0) {
            lesson.getPhaseStepVideoPath(pack.key, phaseNumber, number)
        } else {
            lesson.getStepVideoPath(pack.key, number)
        }

        // Stays visible until the callback runs with the activity still alive.
        loading?.visibility = View.VISIBLE

        // The result is dropped if the hosting activity is gone, destroyed or finishing, so no
        // views are touched after that.
        val callback = { uri: Uri ->
            val activityPresent = this.findAppCompatActivity() != null &&
                    this.findAppCompatActivity()!!.isDestroyed.not() &&
                    this.findAppCompatActivity()!!.isFinishing.not()
            if (activityPresent) {
                // Rebuilds the URI from its path as a file URI for the VideoView.
                val videoFile = File(uri.path)
                videoUri = Uri.fromFile(videoFile)
                loading?.visibility = View.GONE
                thumbView?.let {
                    // The thumbnail comes from the cache file named like videoName plus ".mp4",
                    // with a placeholder shown until it loads.
                    Glide.with(context)
                        .load(
                            if (phaseNumber > 0)
                                "${context.cacheDir.path}/${pack.key}_${lesson.key}_${phaseNumber}_${number}.mp4"
                            else
                                "${context.cacheDir.path}/${pack.key}_${lesson.key}_$number.mp4"
                        )
                        .placeholder(R.drawable.placeholder)
                        .into(it)
                }
            }
        }

        VideoStore.download(context, callback, videoPath, videoName)
    }

    fun bind(number: Int, step: Step, pack: LessonPack, lesson: Lesson, phaseNumber: Int = 0, puppr: Puppr? = null) {
        this.number = number
        this.phaseNumber = phaseNumber
        this.pack = pack
        this.lesson = lesson
        this.step = step

        // Runs after the fields are set, because loadVideo() reads all of them.
        loadVideo()

        if (puppr == null) {
            textView?.setFormattedString(step.text)
        } else {
            textView?.setFormattedString(step.text, puppr)
        }

        numberView?.text = number.toString()

        if (imageView != null) {
            // This lesson uses bundled drawables for steps 1 and 2; any other step gets height 0,
            // so no image takes space.
            if ("ClickerTraining" == lesson.key) {
                videoView?.visibility = View.GONE
                thumbView?.visibility = View.GONE

                imageView?.let {
                    it.layoutParams.height = when (number) {
                        1 -> {
                            it.setImageResource(R.drawable.clicker_step1)

                            ViewGroup.LayoutParams.WRAP_CONTENT
                        }
                        2 -> {
                            it.setImageResource(R.drawable.clicker_step2)

                            ViewGroup.LayoutParams.WRAP_CONTENT
                        }
                        else -> 0
                    }
                }
            } else {
                if (step.useVideo) {
                    imageView?.visibility = View.GONE
                    thumbView?.visibility = View.VISIBLE
                } else {
                    videoView?.visibility = View.GONE
                    thumbView?.visibility = View.GONE

                    var height = 0

                    step.imageSize?.let { size ->
                        if (size.isNotBlank()) {
                            // imageSize is read as width "x" height: "300x150" gives index 3 and h
                            // = 150, which becomes 300 px at density 2.0.
                            val index = size.indexOf("x")

                            if (index >= 0) {
                                try {
                                    val h = size.substring(index + 1).toInt()

                                    // A height that is not a number throws, is caught, and leaves
                                    // height at 0.
                                    height = (h * resources.displayMetrics.density).toInt()
                                } catch (e: Exception) {
                                }
                            }
                        }
                    }

                    imageView?.let {
                        it.layoutParams.height = height

                        // The image is only fetched when a positive height was parsed.
                        if (height > 0) {
                            val imagePath = if (phaseNumber > 0)
                                lesson.getPhaseStepImagePath(pack.key, phaseNumber, number)
                            else
                                lesson.getStepImagePath(pack.key, number)

                            VideoStore.loadImage(it, imagePath, false)
                        }
                    }
                }
            }
        }

        val phases = lesson.phases

        if (!phases.isNullOrEmpty()) {
            // The divider shows only when this is not the first step and the previous step, at
            // index number - 2, has no video; step 3 checks steps[1].
            divider?.visibility = if (number != 1 && !phases[phaseNumber - 1].steps[number - 2].useVideo)
                View.VISIBLE
            else
                View.GONE
        } else {
            divider?.visibility = if (number != 1 && !lesson.steps[number - 2].useVideo)
                View.VISIBLE
            else
                View.GONE
        }
    }

}
