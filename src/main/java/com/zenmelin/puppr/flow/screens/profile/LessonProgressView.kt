/*
 * Shows the user's masterable lessons in a RecyclerView, with a mastered/total summary and a radio
 * group that re-sorts the list by name, difficulty or status. onFinishInflate wires up the views
 * and adapter, and it must run before setLessonStates. setLessonStates rebuilds the shared
 * lessonStates list, sorts it by the checked button and updates the count. The row binder reads
 * sortId to pick the LessonStateView mode, so sort order and row layout change together.
 */
package com.zenmelin.puppr.flow.screens.profile

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.FilterableAdapter
import app.helpers.ViewUtils
import app.recycler.edge.ColorDividerDecoration
import app.adapter.model.ViewHolderFactory
import app.adapter.support.ItemViewHolder
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.data.LessonDataHelper
import com.zenmelin.puppr.data.LessonState
import com.zenmelin.puppr.data.ProgressState
import com.zenmelin.puppr.data.content.Lesson
import java.util.Collections
import java.util.Comparator
import app.state.AppState

class LessonProgressView(context: Context, attrs: AttributeSet) :
        LinearLayout(context, attrs)
{
    private val difficultyComparator = DifficultyTitleComparator()
    private val titleComparator = TitleComparator()
    lateinit var masteredView: TextView
    lateinit var sortButton: RadioGroup
    lateinit var adapter: RecyclerView.Adapter<*>
    /**
     * Backing list for the adapter. It is only cleared, refilled and sorted in place, never
     * reassigned, so the reference handed over in onFinishInflate is always the list being
     * updated.
     */
    private val lessonStates = mutableListOf<LessonState>()

    override fun onFinishInflate() {
        masteredView = findViewById(R.id.mastered)
        sortButton   = findViewById(R.id.sort_button)
        val recycler = findViewById<RecyclerView>(R.id.recycler)

        // The button is checked before the listener is attached, so the initial selection does not
        // trigger onSortChanged; this matches sortId's initial value.
        sortButton.check(R.id.name)
        sortButton.setOnCheckedChangeListener { group, res_id -> onSortChanged(recycler, group, res_id) }

        recycler.layoutManager = LinearLayoutManager(context)

        val height = ViewUtils.dpToPx(context, 1f)
        val color = ViewUtils.getColorCompat(context, R.color.profile_divider)
        recycler.addItemDecoration(ColorDividerDecoration(height, color))

        val list = source
        val resIds = intArrayOf(R.layout.lesson_state_item)
        val factory = object : ViewHolderFactory<LessonState, LessonStateView>(resIds) {
            override fun itemType(model: LessonState) = R.layout.lesson_state_item
            override fun bind(view: LessonStateView, model: LessonState, position: Int, holder: ItemViewHolder?) {
                // Each row is bound in the mode that matches the current sort: name and status
                // show the progress text, and difficulty shows the difficulty markers.
                when (sortId) {
                    R.id.name       -> view.bindNameView       (model)
                    R.id.difficulty -> view.bindDifficultyView (model)
                    R.id.status     -> view.bindStatusView     (model)
                }
            }
        }

        adapter = FilterableAdapter(list, factory)
        recycler.adapter = adapter
    }

    val source get() = lessonStates
    private val stateComparator = StateComparator()
    var sortId = R.id.name

    /**
     * Sorts the list the adapter displays and requests a full rebind. sortId is what the bind
     * callback reads to choose the row mode.
     */
    private fun onSortChanged(recycler: RecyclerView, group: RadioGroup, id: Int) {
        sortLessons(source, id)
        recycler.adapter?.notifyDataSetChanged()
        sortId = id
    }

    /**
     * Collects masterable lessons with difficulty at least 1, both those directly in each pack and
     * those inside its nested lessonPacks. A lesson missing from states, or a null map, gets
     * NOT_STARTED. The method uses sortButton and adapter, so onFinishInflate must have run first.
     */
    fun setLessonStates(states: Map<Lesson, ProgressState>?) {
        this.lessonStates.clear()

        val pairs = mutableListOf<LessonState>()
        val packs = LessonDataHelper.allValues()

        pairs.addAll(packs.flatMap { pack ->
            pack.lessons!!.filter { it.masterable && it.difficulty >= 1}.map {
                LessonState(pack, it, states?.get(it) ?: ProgressState.NOT_STARTED)
            }
        })

        for (pack in packs) {
            pack.lessonPacks?.forEach { lessonPack ->
                lessonPack.lessons?.forEach{ lesson ->
                    if (lesson.masterable && lesson.difficulty >= 1) {
                        val state = states?.get(lesson) ?: ProgressState.NOT_STARTED
                        // A nested lesson is paired with its own lessonPack, which the row later
                        // uses for the lock check and the fragment arguments.
                        pairs.add(LessonState(lessonPack, lesson, state))
                    }
                }
            }
        }

        lessonStates.addAll(pairs)

        // If no button is checked, the id matches no branch of sortLessons and the list stays in
        // insertion order.
        sortLessons(lessonStates, sortButton.checkedRadioButtonId)
        adapter.notifyDataSetChanged()

        val total = lessonStates.size
        // Counts the MASTERED entries. For example, 10 lessons with 3 mastered give numerator "3"
        // and denominator "10" in the summary string.
        val mastered = lessonStates.fold(0) { acc, lessonState ->
            acc + ViewUtils.boolToInt(lessonState.state == ProgressState.MASTERED)
        }

        ViewUtils.setFormattedText(
                masteredView,
                R.string.total_mastered_tricks,
                lookup = mapOf(
                        "{numerator}"   to "$mastered",
                        "{denominator}" to "$total"
                )
        )
    }

    private fun sortLessons(list: MutableList<LessonState>, id: Int) {
        when (id) {
            R.id.name       -> Collections.sort(list, titleComparator)
            R.id.difficulty -> Collections.sort(list, difficultyComparator)
            R.id.status     -> Collections.sort(list, stateComparator)
        }
    }

    /**
     * Orders by display title: longTitle when it is non-blank, otherwise title. String.compareTo
     * is case-sensitive, so "Sit" sorts before "roll over".
     */
    class TitleComparator : Comparator<LessonState> {
        override fun compare(o1: LessonState, o2: LessonState) : Int {
            val t1 = o1.lesson.longTitle
            val title1 = if(t1.isNullOrBlank()){o1.lesson.title}else{t1}

            val t2 = o2.lesson.longTitle
            val title2 = if(t2.isNullOrBlank()){o2.lesson.title}else{t2}
            return title1.compareTo(title2)
        }
    }

    /**
     * Sorts by ascending difficulty, so 1 comes before 3. Ties fall back to the same display-title
     * order as TitleComparator.
     */
    class DifficultyTitleComparator : Comparator<LessonState> {
        override fun compare(o1: LessonState, o2: LessonState) : Int {
            if (o1.lesson.difficulty != o2.lesson.difficulty) {
                return o1.lesson.difficulty.compareTo(o2.lesson.difficulty)
            }else{
                // Same difficulty: compare by title
                val t1 = o1.lesson.longTitle
                val title1 = if(t1.isNullOrBlank()){o1.lesson.title}else{t1}
                val t2 = o2.lesson.longTitle
                val title2 = if(t2.isNullOrBlank()){o2.lesson.title}else{t2}

                return title1.compareTo(title2)
            }
        }
    }

    /**
     * Groups lessons by ProgressState's natural order. Within IN_PROGRESS or MASTERED, the most
     * recently updated lesson comes first because t2 is compared to t1. Other states break ties by
     * display title.
     */
    class StateComparator : Comparator<LessonState> {
        override fun compare(o1: LessonState, o2: LessonState) : Int {
            if (o1.state != o2.state) {
                return o1.state.compareTo(o2.state)
            } else {
                // Sort by last updated date if they are in the same group (ie. started/mastered),
                // but otherwise sort by title
                if (o1.state == ProgressState.IN_PROGRESS || o1.state == ProgressState.MASTERED) {
                    val t1 = AppState.currentPuppr?.lessonProgressLastUpdated?.get(o1.lesson)
                    val t2 = AppState.currentPuppr?.lessonProgressLastUpdated?.get(o2.lesson)
                    // Requires a current puppr and a lastUpdated entry for both lessons; if either
                    // is missing, the !! throws during the sort.
                    return t2!!.compareTo(t1!!)
                } else {
                    val t1 = o1.lesson.longTitle
                    val title1 = if(t1.isNullOrBlank()){o1.lesson.title}else{t1}
                    val t2 = o2.lesson.longTitle
                    val title2 = if(t2.isNullOrBlank()){o2.lesson.title}else{t2}

                    return title1.compareTo(title2)
                }
            }
        }
    }
}
