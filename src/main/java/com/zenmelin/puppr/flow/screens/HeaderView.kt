/*
 * Fills a lesson header with either a looping video or a still image, plus a description,
 * difficulty bones, a puppy-safety badge and a progress spinner, and drives that video through the
 * ViewWithVideo methods. setup must run first. For video lessons it hands a callback to
 * FirebaseStorageUtils.playVideo, and that callback sets videoUri, shows a first-frame thumbnail
 * and calls startVideo. startVideo does nothing until videoUri is set, binds the URI once under
 * the videoLoaded flag and then starts playback on each call. Choosing a spinner entry saves a
 * copy of the current puppy with that lesson's new state.
 */
package com.zenmelin.puppr.flow.screens

import android.content.Context
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.zenmelin.puppr.R
import com.zenmelin.puppr.State
import com.zenmelin.puppr.data.ProgressState
import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.data.content.Lesson
import com.zenmelin.puppr.data.content.LessonPack
import com.zenmelin.puppr.flow.screens.profile.LessonStatusSpinnerAdapter
import com.zenmelin.puppr.misc.copyPut
import com.zenmelin.puppr.misc.phrase
import com.zenmelin.puppr.save
import com.zenmelin.puppr.utils.FirebaseStorageUtils
import com.zenmelin.puppr.utils.ViewWithVideo
import java.io.File

class HeaderView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet) : ConstraintLayout(context, attrs), ViewWithVideo {

    /**
     * These view fields are lateinit and are not assigned here, so they must be set before setup
     * or any video method runs, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var videoView: VideoView
    lateinit var imageView: ImageView
    lateinit var loading: View
    lateinit var mediaContainer: View
    lateinit var thumb: ImageView
    lateinit var lesson: Lesson
    lateinit var videoUri: Uri
    var videoLoaded = false // keep track of when the video is loaded. This is different from the video being prepared.
    lateinit var lessonPack: LessonPack
    lateinit var puppySafe: ImageView

    /**
     * progressState picks the spinner's starting entry, with null counting as not started. A
     * non-null puppr is passed to phrase along with the description.
     */
    fun setup(lessonPack: LessonPack, lesson: Lesson, progressState: ProgressState?, puppr: Puppr? = null) {
        this.lesson = lesson
        this.lessonPack = lessonPack

        if (lesson.useVideo) {
            videoView.visibility = View.VISIBLE
            imageView.visibility = View.INVISIBLE
            thumb?.visibility = View.VISIBLE
            thumb?.setImageResource(R.drawable.placeholder)
            loading.visibility = View.VISIBLE
            // The callback gets a value whose path names the local video file; the thumbnail and
            // playback are set up only once it runs.
            FirebaseStorageUtils.playVideo(context, {
                val file = File(it.path)
                videoUri = Uri.fromFile(file)

                val progressDrawable = CircularProgressDrawable(context)
                progressDrawable.strokeWidth = 5f
                progressDrawable.centerRadius = 30f
                progressDrawable.setBackgroundColor(Color.BLUE)
                progressDrawable.start()

                val retriever = MediaMetadataRetriever()
                try {
                    // The first frame is read from a cache-directory file named from the pack key,
                    // the lesson key and _header.mp4. Any failure is swallowed, so thumb keeps the
                    // placeholder set above, and the retriever is released either way.
                    retriever.setDataSource(context, Uri.parse(context.cacheDir.path + "/" + lessonPack.key + "_" + lesson.key + "_header.mp4"))
                    val frame = retriever.getFrameAtTime(0)
                    thumb?.setImageBitmap(frame)
                } catch (e: Exception) {
                } finally {
                    retriever.release()
                }
                // Called only after videoUri is assigned, because startVideo returns at once while
                // it is unset; the loading view is hidden after this.
                startVideo()
                loading.visibility = View.GONE
            }, lesson.getVideoPath(lessonPack.key), "${lessonPack.key}_${lesson.key}_header")
        } else {
            thumb?.visibility = View.GONE
            loading.visibility = View.GONE
            videoView.visibility = View.GONE
            imageView.visibility = View.VISIBLE

            // The clicker lesson uses a bundled drawable; every other image lesson loads its
            // picture by path.
            if ("ClickerTraining" == lesson.key) {
                imageView.setImageResource(R.drawable.clicker)
            } else {
                FirebaseStorageUtils.loadImage(imageView, lesson.getImagePath(lessonPack.key), false)
            }
        }

        val statusView = findViewById<Spinner>(R.id.spinner)
        statusView.adapter = LessonStatusSpinnerAdapter(
                context = context,
                resource = R.layout.spinner_item,
                options = context.resources.getStringArray(R.array.progress_states).toList())

        val descriptionView = findViewById<TextView>(R.id.description)
        if (puppr == null) {
            descriptionView.phrase(lesson.description)
        } else {
            descriptionView.phrase(lesson.description, puppr)
        }

        // A difficulty below 1 hides the difficulty, status, bone and badge views. Otherwise the
        // first difficulty bones are filled, so difficulty 3 fills bone1 to bone3 and leaves bone4
        // as laid out.
        val bones = listOf(R.id.bone1, R.id.bone2, R.id.bone3, R.id.bone4)
        if (lesson.difficulty < 1) {
            findViewById<View>(R.id.difficulty).visibility = View.GONE
            findViewById<View>(R.id.status).visibility = View.GONE
            findViewById<ViewGroup>(R.id.bone_container).visibility = View.GONE
            findViewById<ImageView>(R.id.safe_for_puppies_icon).visibility = View.GONE
        } else {
            for (i in (1..lesson.difficulty)) {
                findViewById<ImageView>(bones[i - 1]).setImageResource(R.drawable.common_difficulty_icon_filled)
            }
            findViewById<ImageView>(R.id.safe_for_puppies_icon).visibility = View.VISIBLE
        }

        if (lesson.puppySafe) {
            findViewById<ImageView>(R.id.safe_for_puppies_icon).setImageResource(R.drawable.badge_puppy_safe)
        } else {
            findViewById<ImageView>(R.id.safe_for_puppies_icon).setImageResource(R.drawable.badge_puppy_not_safe)
        }

        // The spinner shows only for masterable lessons with difficulty 1 or more. Positions 0, 1
        // and 2 stand for NOT_STARTED, IN_PROGRESS and MASTERED, and the listener maps them back
        // the same way.
        if (!lesson.masterable || lesson.difficulty < 1) {
            statusView.visibility = View.GONE
        } else {
            statusView.visibility = View.VISIBLE
            val i: Int
            if (progressState == null) {
                i = 0
            } else {
                when (progressState) {
                    ProgressState.NOT_STARTED -> i = 0
                    ProgressState.IN_PROGRESS -> i = 1
                    ProgressState.MASTERED -> i = 2
                    else -> {
                        i = 0
                    }
                }
            }
            statusView.setSelection(i)
            statusView.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
                    val newState = when (position) {
                        1 -> ProgressState.IN_PROGRESS
                        2 -> ProgressState.MASTERED
                        else -> ProgressState.NOT_STARTED
                    }
                    // Compares against the state stored on State.currentPuppr, not against
                    // progressState, so a selection matching the stored state writes nothing, and
                    // nothing happens when there is no current puppy. Otherwise both maps get this
                    // lesson through copyPut, with the time in whole seconds (12345 ms becomes
                    // 12), and the copy is saved.
                    if (newState != State.currentPuppr?.lessonProgressState?.get(lesson)) {
                        State.currentPuppr?.let { current ->
                            current.copy(
                                    lessonProgressState = current.lessonProgressState.copyPut(lesson, newState),
                                    lessonProgressLastUpdated = current.lessonProgressLastUpdated.copyPut(lesson, System.currentTimeMillis() / 1000))
                        }?.let {
                            it.save()
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        }
    }

    override fun getVideo() = videoView

    override fun getVideoY() = mediaContainer.top

    override fun getVideoHeight() = mediaContainer.height

    /**
     * The prepared listener and setVideoURI are set only on the first call that has a URI; later
     * calls, for example after pauseVideo, just call start. The listener makes playback loop and
     * hides thumb once the first video frame renders.
     */
    override fun startVideo() {
        if (!this::videoUri.isInitialized) return
        if (this::videoUri.isInitialized && videoUri == null) return
        if (!videoLoaded && this::videoUri.isInitialized) {
            videoLoaded = true
            videoView.setOnPreparedListener {
                it.isLooping = true
                it.setOnInfoListener(object : MediaPlayer.OnInfoListener {
                    override fun onInfo(player: MediaPlayer?, what: Int, extra: Int): Boolean {
                        return if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                            thumb.visibility = View.INVISIBLE
                            true
                        } else {
                            false
                        }
                    }
                })
            }
            videoView.setVideoURI(videoUri)
        }
        videoView.start()
    }

    /**
     * Both thumbnail toggles act only for video lessons, since setup hides thumb for image
     * lessons.
     */
    override fun hideThumbnail() {
        if (lesson?.useVideo == true) {
            thumb?.visibility = View.INVISIBLE
        }
    }

    override fun showThumbnail() {
        if (lesson?.useVideo == true) {
            thumb?.visibility = View.VISIBLE
        }
    }

    override fun pauseVideo() {
        videoView.pause()
    }
}
