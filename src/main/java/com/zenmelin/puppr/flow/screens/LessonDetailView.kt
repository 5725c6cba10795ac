/*
 * Shows one lesson inside a pack: a looping header video or a still image, the formatted
 * description, difficulty bones, a puppy-safety badge, and a spinner that stores the current dog's
 * progress on the lesson. bindLesson writes straight to the lateinit views, so they must be
 * assigned before it runs. For video lessons it starts a fetch through VideoStore, and the
 * callback sets videoUri and calls playVideo. playVideo hands the URI to the VideoView once per
 * load, guarded by videoLoaded. The prepared handler hides the thumbnail once frames render; the
 * error handler clears the cached file and resets videoLoaded so the next playVideo reloads.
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
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.data.ProgressState
import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.data.content.Lesson
import com.zenmelin.puppr.data.content.LessonPack
import app.state.AppState
import app.state.save
import java.io.File
import app.recycler.edge.LessonStatusAdapter
import app.helpers.setFormattedText
import app.helpers.withEntry
import com.zenmelin.puppr.utils.ViewWithVideo
import media.VideoStore

class LessonDetailView : ConstraintLayout, ViewWithVideo {

    lateinit var puppySafe: ImageView
    lateinit var imageView: ImageView
    lateinit var lesson: Lesson
    lateinit var lessonPack: LessonPack
    lateinit var videoUri: Uri
    /**
     * Set once a URI has been handed to the VideoView; the error handler resets it so a later
     * playVideo reloads the video instead of only calling start.
     */
    var videoLoaded: Boolean = false
    lateinit var videoView: VideoView
    lateinit var mediaContainer: View
    lateinit var thumb: ImageView
    lateinit var loading: View

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * progressState picks the spinner's first row; activeDog, when given, is passed to
     * setFormattedText with the description.
     */
    fun bindLesson(lessonPack: LessonPack, lesson: Lesson, progressState: ProgressState?, activeDog: Puppr? = null) {
        this.lesson = lesson
        this.lessonPack = lessonPack
        // show the lesson's header video
        if (lesson.useVideo) {
            videoView.visibility = View.VISIBLE
            imageView.visibility = View.INVISIBLE
            // The thumbnail covers the video with a placeholder until a frame is extracted, and is
            // hidden only when the player reports that rendering has started.
            thumb.visibility = View.VISIBLE
            thumb.setImageResource(R.drawable.placeholder)
            loading.visibility = View.VISIBLE
            // The callback receives the cached entry; the trailing key names the cache slot, the
            // same key handleVideoError clears.
            VideoStore.fetchVideo(context, { entry ->
                val headerVideoFile = File(entry.path)
                videoUri = Uri.fromFile(headerVideoFile)
                val progressBar = CircularProgressDrawable(context)
                progressBar.strokeWidth = 5f
                progressBar.centerRadius = 30f
                progressBar.setBackgroundColor(Color.BLUE)
                progressBar.start()

                // extract thumbnail bitmap from Uri
                var metaRetriever = MediaMetadataRetriever()
                try {
                    // Reads frame 0 from the file in the cache directory named after the pack key,
                    // the lesson key and _header.mp4; any exception leaves the placeholder
                    // showing, and the retriever is released either way.
                    metaRetriever.setDataSource(context, Uri.parse(context.cacheDir.path + "/" + lessonPack.key + "_" + lesson.key + "_header.mp4"))
                    val frame = metaRetriever.getFrameAtTime(0)
                    thumb.setImageBitmap(frame)
                } catch (e: Exception) {
                } finally {
                    metaRetriever.release()
                }

                // Runs after videoUri is set above, so playVideo gets past its initialization
                // check here.
                playVideo()
                loading.visibility = View.GONE
            }, lesson.getVideoPath(lessonPack.key), "${lessonPack.key}_${lesson.key}_header")
        } else { // use an image
            thumb.visibility = View.GONE
            loading.visibility = View.GONE
            videoView.visibility = View.GONE
            imageView.visibility = View.VISIBLE
            // The clicker lesson uses a bundled drawable; every other lesson loads its image path
            // through VideoStore.
            if ("ClickerTraining" == lesson.key) {
                imageView.setImageResource(R.drawable.clicker)
            } else {
                VideoStore.loadImage(imageView, lesson.getImagePath(lessonPack.key), false)
            }
        }

        val spinner: Spinner = findViewById<Spinner>(R.id.spinner)
        // Rows come from the progress_states array; positions 0, 1 and 2 are mapped to progress
        // states below.
        val adapter = LessonStatusAdapter(context, R.layout.spinner_item, context.resources.getStringArray(R.array.progress_states).toList())
        spinner.adapter = adapter

        val description = findViewById<TextView>(R.id.description)
        if (activeDog == null) {
            setFormattedText(description, lesson.description)
        } else {
            setFormattedText(description, lesson.description, activeDog)
        }

        val bones: List<Int> = listOf(R.id.bone1, R.id.bone2, R.id.bone3, R.id.bone4)

        // Difficulty below 1 hides the difficulty, status, bones and badge, and such lessons also
        // get no spinner further down.
        if (lesson.difficulty < 1) {
            findViewById<View>(R.id.difficulty).visibility = View.GONE
            findViewById<View>(R.id.status).visibility = View.GONE
            findViewById<ViewGroup>(R.id.bone_container).visibility = View.GONE
            findViewById<ImageView>(R.id.safe_for_puppies_icon).visibility = View.GONE
        } else {
            // Fills the first difficulty entries of a four-item list, e.g. difficulty 3 fills
            // bone1 to bone3 and leaves bone4 as laid out.
            for (i in 1..lesson.difficulty) {
                findViewById<ImageView>(bones[i - 1]).setImageResource(R.drawable.common_difficulty_icon_filled)
            }
            findViewById<ImageView>(R.id.safe_for_puppies_icon).visibility = View.VISIBLE
        }

        findViewById<ImageView>(R.id.safe_for_puppies_icon).setImageResource(if (lesson.puppySafe) R.drawable.badge_puppy_safe else R.drawable.badge_puppy_not_safe)

        if (!lesson.masterable || lesson.difficulty < 1) {
            spinner.visibility = View.GONE
        } else {
            spinner.visibility = View.VISIBLE
            // Any state other than in-progress or mastered, null included, selects row 0.
            spinner.setSelection(
                when (progressState) {
                    ProgressState.IN_PROGRESS -> 1
                    ProgressState.MASTERED -> 2
                    else -> 0
                }
            )
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    var progressState = when (position) {
                        1 -> ProgressState.IN_PROGRESS
                        2 -> ProgressState.MASTERED
                        else -> ProgressState.NOT_STARTED
                    }
                    val dog = AppState.currentPuppr
                    // Saves only when the chosen state differs from the stored one, so picking the
                    // stored state writes nothing. With no stored entry, even row 0 differs
                    // (NOT_STARTED against null) and is saved. Nothing is saved when there is no
                    // current dog.
                    if (progressState != dog?.lessonProgressState?.get(lesson)) {
                        // Copies the current dog with this lesson's new state and a timestamp in
                        // whole seconds, e.g. 12345678 ms becomes 12345, then saves the copy.
                        AppState.currentPuppr?.let { s ->
                            s.copy(
                                lessonProgressState = withEntry(s.lessonProgressState, lesson, progressState),
                                lessonProgressLastUpdated = withEntry(s.lessonProgressLastUpdated, lesson, System.currentTimeMillis() / 1000))

                        }?.save()
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
    }

    override fun getVideo(): VideoView {
        return videoView
    }

    /**
     * The host gets the container's height and top rather than the VideoView's own bounds.
     */
    override fun getVideoHeight(): Int {
        return mediaContainer.height
    }

    override fun getVideoY(): Int {
        return mediaContainer.top
    }

    /**
     * Only video lessons get the thumbnail back; image lessons keep it gone.
     */
    override fun showThumbnail() {
        if (lesson?.useVideo == true)
            thumb?.visibility = View.VISIBLE
    }

    override fun pauseVideo() {
        videoView.pause()
    }

    override fun playVideo() {
        // Returns until the fetch callback has set videoUri, so calls made before the download
        // finishes do nothing.
        if (!::videoUri.isInitialized || (::videoUri.isInitialized && videoUri == null)) {
            return
        }
        // Listeners and URI are set once per load; later calls only resume playback.
        if (!videoLoaded && ::videoUri.isInitialized) {
            videoLoaded = true
            videoView.setOnErrorListener { mp, what, extra -> handleVideoError(mp, what, extra) }
            videoView.setOnPreparedListener { mp -> handleVideoPrepared(mp) }
            videoView.setVideoURI(videoUri)
        }
        videoView.start()
    }

    private fun handleVideoPrepared(mp: MediaPlayer) {
        // Loops the header video and hides the thumbnail on the first rendered frame, returning
        // true for that event only.
        mp.isLooping = true
        mp.setOnInfoListener { mp, what, extra ->
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                thumb.visibility = View.INVISIBLE
                true
            } else {
                false
            }
        }
    }

    /**
     * Deletes the cached file under this lesson's key and clears videoLoaded; returning true marks
     * the error handled, and the next playVideo sets the same URI again.
     */
    private fun handleVideoError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        VideoStore.clearCachedVideo(context, "${lessonPack.key}_${lesson.key}_header")
        videoLoaded = false
        return true
    }

}
