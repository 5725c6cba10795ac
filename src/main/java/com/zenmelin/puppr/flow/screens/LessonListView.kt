/*
 * Shows the lessons of one pack in a vertical RecyclerView and opens a LessonFragment when a
 * lesson image is tapped. onFinishInflate has to run before bindLessonPack, which touches the
 * lateinit recyclerView. bindLessonPack fills the source list that the adapter was built on and
 * sets the pack that every row binding reads. Each bind also adds the pack to the app-wide
 * seenPacks state.
 */
package com.zenmelin.puppr.flow.screens

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.data.Analytics
import com.zenmelin.puppr.data.content.Lesson
import com.zenmelin.puppr.data.content.LessonPack
import app.state.AppState
import app.adapter.FilterableAdapter
import app.adapter.model.ViewHolderFactory
import app.adapter.support.ItemViewHolder
import app.helpers.ViewUtils

class LessonListView @JvmOverloads constructor(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * The adapter holds this same list, so it is changed in place and never replaced.
     */
    val source: MutableList<Lesson> = mutableListOf()
    /**
     * Rows bound before bindLessonPack sets this would throw an
     * UninitializedPropertyAccessException.
     */
    lateinit var currentLessonPack: LessonPack
    lateinit var recyclerView: RecyclerView

    fun bindLessonPack(lessonPack: LessonPack) {
        currentLessonPack = lessonPack
        this.source.clear()
        // A pack with null lessons leaves the list empty.
        lessonPack.lessons?.let { this.source.addAll(it) }

        // The list was changed without the adapter seeing it, so a full refresh is needed.
        recyclerView.adapter?.notifyDataSetChanged()

        AppState.localState.seenPacks.add(lessonPack)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        recyclerView = findViewById(R.id.recycler)
        recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = FilterableAdapter(
                this.source,
                object : ViewHolderFactory<Lesson, LessonListItemView>(intArrayOf(R.layout.lesson_list_item)) {
                    override fun itemType(item: Lesson): Int {
                        return lessonLayoutFor(item)
                    }

                    override fun bind(view: LessonListItemView, item: Lesson, viewType: Int, viewHolder: ItemViewHolder?) {
                        bindLessonView(view, item, viewType, viewHolder)
                    }

                    protected fun bindLessonView(view: LessonListItemView?, lesson: Lesson?, viewType: Int, viewHolder: ItemViewHolder?) {
                        if (lesson == null) { return }
                        // Transition names join the pack key and lesson key, so pack key basics
                        // and lesson key sit give basics:sit. Both the view and its imageView are
                        // assumed non-null here.
                        ViewCompat.setTransitionName(view!!.imageView!!, String.format("%s:%s", currentLessonPack.key, lesson.key))
                        view.bind(lesson, currentLessonPack)
                        // Lock state is worked out per row from AppState, and setLocked resets it
                        // for recycled views too.
                        view.setLocked(AppState.isLessonLocked(currentLessonPack, lesson))
                        // The listener is replaced on every bind, so it always captures the lesson
                        // now shown in the row.
                        view.imageView?.setOnClickListener {
                            Analytics.onLessonClicked(this@LessonListView.context, currentLessonPack, lesson)
                            val fragment = LessonFragment()
                            val args = Bundle().apply {
                                // The whole pack is passed as a Serializable, and the lesson only
                                // by its key.
                                putSerializable(LessonListFragment.LESSON_PACK_ID, currentLessonPack)
                                putString(LessonFragment.LESSON_ID, lesson.key)
                            }
                            fragment.arguments = args
                            (ViewUtils.findAppCompatActivity(this@LessonListView) as MainActivity).showFragment(fragment)
                        }
                    }

                    // Every lesson gets the same row layout, the only one registered with the
                    // factory.
                    open fun lessonLayoutFor(lesson: Lesson?): Int {
                        return R.layout.lesson_list_item
                    }
                })

        recyclerView.adapter = adapter
    }
}
