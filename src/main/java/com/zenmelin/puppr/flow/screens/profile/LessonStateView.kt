/*
 * One lesson row in the progress list, filled by one of three bind methods chosen by the list's
 * current sort. Each bind sets the padlock, the display title and a click handler that opens
 * LessonFragment for the row's pack and lesson. The methods differ only in whether the progress
 * text or the difficulty markers are shown. The fields are looked up in onFinishInflate, which
 * must run before any bind.
 */
package com.zenmelin.puppr.flow.screens.profile

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.helpers.ViewUtils
import app.state.AppState
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.data.LessonState
import com.zenmelin.puppr.flow.screens.LessonFragment
import com.zenmelin.puppr.flow.screens.LessonListFragment

class LessonStateView(context: Context?, attrs: AttributeSet?) :
        LinearLayout(context, attrs)
{
    lateinit var padlock        : ImageView
    lateinit var nameView       : TextView
    lateinit var progressView   : TextView
    lateinit var difficultyView : ViewGroup

    fun bindNameView(s: LessonState) {
        // Every visibility is set on each bind because rows are recycled. Otherwise a row last
        // bound in difficulty mode would keep its markers.
        padlock.visibility = if (AppState.isLessonLocked(s.lessonPack, s.lesson)) VISIBLE else GONE
        val t = s.lesson.longTitle
        val title = if(t.isBlank()){s.lesson.title}else{t}

        ViewUtils.setText(nameView, title)

        progressView.visibility = View.VISIBLE
        progressView.setText(s.state.resId)

        // Replaces any listener from a previous bind. The cast requires the hosting activity to be
        // MainActivity. The fragment receives the pack as a Serializable and the lesson by its
        // key.
        this.setOnClickListener {
            (ViewUtils.findAppCompatActivity(this) as MainActivity).showFragment(LessonFragment().also {
                it.arguments = Bundle().also {
                    it.putSerializable(LessonListFragment.LESSON_PACK_ID, s.lessonPack)
                    it.putString(LessonFragment.LESSON_ID, s.lesson.key)
                }
            })
        }

        difficultyView.visibility = GONE
    }

    fun bindDifficultyView(s: LessonState) {
        padlock.visibility = if (AppState.isLessonLocked(s.lessonPack, s.lesson)) VISIBLE else GONE
        val t = s.lesson.longTitle
        val title = if(t.isBlank()){s.lesson.title}else{t}

        ViewUtils.setText(nameView, title)
        progressView.visibility = View.GONE

        this.setOnClickListener {
            (ViewUtils.findAppCompatActivity(this) as MainActivity).showFragment(LessonFragment().also {
                it.arguments = Bundle().also {
                    it.putSerializable(LessonListFragment.LESSON_PACK_ID, s.lessonPack)
                    it.putString(LessonFragment.LESSON_ID, s.lesson.key)
                }
            })
        }

        difficultyView.visibility = View.VISIBLE
        // Shows one marker per difficulty level among the first four children: difficulty 2 shows
        // children 0 and 1 and hides 2 and 3. difficultyView needs at least four children.
        repeat(4) {
            difficultyView.getChildAt(it).visibility =
            if (s.lesson.difficulty <= it) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }

    /**
     * Produces the same row as bindNameView, but is kept as its own method for the status sort
     * mode.
     */
    fun bindStatusView(s: LessonState) {
        padlock.visibility = if (AppState.isLessonLocked(s.lessonPack, s.lesson)) VISIBLE else GONE
        val t = s.lesson.longTitle
        val title = if(t.isBlank()){s.lesson.title}else{t}

        ViewUtils.setText(nameView, title)

        progressView.visibility = View.VISIBLE
        progressView.setText(s.state.resId)

        this.setOnClickListener {
            (ViewUtils.findAppCompatActivity(this) as MainActivity).showFragment(LessonFragment().also {
                it.arguments = Bundle().also {
                    it.putSerializable(LessonListFragment.LESSON_PACK_ID, s.lessonPack)
                    it.putString(LessonFragment.LESSON_ID, s.lesson.key)
                }
            })
        }

        difficultyView.visibility = GONE
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        padlock        = findViewById(R.id.padlock)
        nameView       = findViewById(R.id.name)
        progressView   = findViewById(R.id.progress)
        difficultyView = findViewById(R.id.difficulty)
    }
}
