/*
 * Shows one lesson inside a view pager. onCreateView casts the inflated layout to LessonView, sets
 * the toolbar title and binds the lesson named by the fragment arguments, together with the
 * current puppr's progress on it. While started, the fragment is registered on the EventBus, and
 * its videos are paused and then resynced to the scroll position. Time on the page runs from
 * onStart or from the moment the page is selected. Leaving after more than 45 seconds shows the
 * usage prompt when UsagePrompt counts at least 5 uses. The host activity must be a MainActivity,
 * since the toolbar and menu calls cast to it.
 */
package com.zenmelin.puppr.flow.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.data.LessonDataHelper
import com.zenmelin.puppr.data.ProgressState
import com.zenmelin.puppr.data.content.LessonPack
import app.state.AppState
import com.zenmelin.puppr.events.UnreadCountUpdatedEvent as RefreshEvent
import app.base.BaseFragment
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.helpers.ViewUtils
import app.helpers.UsagePrompt

class LessonFragment : BaseFragment() {
    lateinit var lessonView: LessonView
    private var startTime: Long = 0

    override fun asFragment(): Fragment {
        return this;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RefreshEvent) {
        getActivity();
    }

    fun bindLessonView(view: View) {
        // Throws ClassCastException unless the root of R.layout.lesson is a LessonView. lessonView
        // is lateinit, so this must run before loadLesson or onStart use it.
        this.lessonView = view as LessonView
    }

    fun loadLesson() {
        arguments?.let {
            // The pack argument is required, because a missing one makes this non-null cast fail.
            // The lesson is looked up by key, and if no lesson matches, nothing is bound.
            val lessonPack = it.getSerializable(LessonListFragment.LESSON_PACK_ID) as LessonPack
            val lesson = LessonDataHelper.lessonWithKey(it.getString(LESSON_ID, ""))
            lesson?.let { lesson ->
                val puppr = AppState.currentPuppr;
                // Stays null when there is no current puppr or it has no progress map, and
                // bindLesson then gets null progress.
                var progressState: ProgressState? = null
                if (puppr != null) {
                    puppr.lessonProgressState?.let {
                        progressState = it.get(lesson)
                    }
                }
                this.lessonView.bindLesson(lessonPack, lesson, progressState)
            }
        }
    }

    fun updateTitle() {
        (activity as MainActivity).resetToolbar()
        (activity as MainActivity).updateToolbar()
        arguments?.let {
            val lesson = LessonDataHelper.lessonWithKey(it.getString(LESSON_ID, ""))
            lesson?.let {
                (activity as MainActivity).setToolbarTitle((context?.let { ViewUtils.formatString(it, lesson.title) }).toString())
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.lesson, container, false)
        bindLessonView(view)
        updateTitle()
        loadLesson()
        return view
    }

    override fun onStart() {
        super.onStart()
        startTime = System.currentTimeMillis()
        // Paired with unregister in onStop.
        EventBus.getDefault().register(this)
        val scrollView = lessonView.scrollView
        if (scrollView != null) {
            lessonView.pauseVideos()
            // Pauses the videos first, then lets the view decide playback for the current scroll
            // offset.
            lessonView.updateVideoPlayback(scrollView.scrollY, 0)
        }
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this);
        // Only after more than 45 seconds on this lesson
        if (System.currentTimeMillis() - startTime > 45 * 1000) {
            if (UsagePrompt.usageCount(context!!) >= 5) {
                UsagePrompt.show(activity!!)
            }
        }
    }

    /**
     * This method lets us know when the fragment is selected in the view pager
     * @param isVisibleToUser indicates whether it's selected
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (activity != null) {
                updateTitle()
            }
            // Restarts the timer on each selection, so the check on deselection measures time
            // since this page was last selected or started.
            startTime = System.currentTimeMillis()
        } else {
            // Hides the buy item that LessonListFragment shows for locked packs, so it does not
            // stay on this page.
            if (activity != null) {
                (activity as MainActivity).hideMenuItem(R.id.buy)
            }

            // Same rule as onStop: more than 45 seconds on the page and a usage count of at least
            // 5. A page not yet attached has no context to ask with.
            if (context != null && System.currentTimeMillis() - startTime > 45 * 1000) {
                if (UsagePrompt.usageCount(context!!) >= 5) {
                    UsagePrompt.show(activity!!)
                }
            }
        }
    }

    companion object {
        val LESSON_ID = ".lessonId"
    }
}
