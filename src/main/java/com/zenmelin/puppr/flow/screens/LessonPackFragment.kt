/*
 * Navigation arguments carry a display name and a list of pack keys, and are resolved to packs
 * through LessonDataHelper; with no arguments the standard pack set is shown under the default
 * title. onCreateView binds the RecyclerView, loads the packs, then updates the toolbar, in that
 * order, because loading fills the bound RecyclerView and sets the title the toolbar shows. The
 * toolbar is refreshed again whenever the fragment becomes visible to the user.
 */
package com.zenmelin.puppr.flow.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.data.Analytics
import com.zenmelin.puppr.data.LessonDataHelper
import com.zenmelin.puppr.data.content.LessonPack
import app.state.AppState
import app.base.BaseFragment
import app.adapter.FilterableAdapter
import factories.SingleLayoutViewHolderFactory
import app.adapter.support.ItemViewHolder

/**
 * Lists lesson packs; a pack with sub-packs opens another list, otherwise its lessons.
 */
class LessonPackFragment : BaseFragment() {
    override fun asFragment(): Fragment {
        return this
    }

    /**
     * Stays null after the arguments branch only when there are no arguments, which then selects
     * the standard packs.
     */
    private var lessonPacks: ArrayList<LessonPack>? = null

    /**
     * Evaluated at construction, before the fragment has a context, so it starts empty until
     * loadLessonPacks replaces it.
     */
    private var title: String = context?.getString(R.string.lesson_packs) ?: ""
    lateinit var recyclerView: RecyclerView

    /**
     * Must run before loadLessonPacks, which sets the layout manager and adapter on this view.
     */
    fun bindRecyclerView(view: View?) {
        recyclerView = view!!.findViewById(R.id.recycler)
    }

    fun loadLessonPacks() {
        if (arguments != null) {
            // Pack data is initialized on demand so the key lookups below can resolve.
            if (LessonDataHelper.lessonPacks == null) {
                LessonDataHelper.initLessonPacks(requireContext())
            }
            // Keys with no matching pack are dropped; a missing key list yields an empty list
            // rather than the standard packs.
            val packages = requireArguments().getStringArrayList(PACK_IDS_KEY)?.mapNotNull { LessonDataHelper.lessonPackWithKey(it) }
            lessonPacks = ArrayList()
            if (packages != null) {
                lessonPacks!!.addAll(packages)
            }

            // Falls back to the default title when no name was passed.
            title = requireArguments().getString(PACK_NAME_KEY, getString(R.string.lesson_packs))
        }

        if (lessonPacks == null) {
            title = getString(R.string.lesson_packs)
            lessonPacks = ArrayList()
            lessonPacks!!.addAll(LessonDataHelper.standardValues())
        }

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = FilterableAdapter(
            lessonPacks!!,
            object : SingleLayoutViewHolderFactory<HomeItemView, LessonPack>(R.layout.home_item) {

                override fun getItemLayout(item: LessonPack?): Int {
                    return R.layout.home_item
                }

                override fun setViewData(view: HomeItemView?, item: LessonPack?, position: Int, viewHolder: ItemViewHolder?) {
                    if (item != null) {
                        // Binds the pack with its new and locked flags; only the image view takes
                        // the tap.
                        view?.bind(item, AppState.isNewPerformerPack(item))
                        view?.setLocked(AppState.isPackLocked(item))
                        view?.imageView?.setOnClickListener {
                            Analytics.onPackClicked(context!!, item)

                            var fragment: Fragment
                            var args = Bundle()
                            val subPacks = item.lessonPacks
                            // An empty sub-pack list counts as none, so such a pack opens its
                            // lessons.
                            if (subPacks != null && subPacks.isNotEmpty()) {
                                fragment = LessonPackFragment()
                                args.putString(PACK_NAME_KEY, item.title)
                                // Only keys are passed; the child fragment resolves them back to
                                // packs in loadLessonPacks.
                                args.putStringArrayList(PACK_IDS_KEY, ArrayList<String>().apply { for (lessonPack in subPacks) add(lessonPack.key) })
                            } else {
                                fragment = LessonListFragment()
                                // The lesson list gets the whole pack object, serialized, rather
                                // than a key.
                                args.putSerializable(LessonListFragment.LESSON_PACK_ID, item)
                            }
                            fragment.arguments = args
                            (activity as MainActivity).showFragment(fragment)
                        }
                    }
                }
            }
        )
    }

    fun updateToolbar() {
        // Nothing changes while the fragment is detached or the toolbar is hidden.
        if (activity == null || (activity as MainActivity).getToolbar().visibility != View.VISIBLE) {
            return
        }

        // Both branches let MainActivity set the toolbar level from the tab's back stack.
        if (title == getString(R.string.lesson_packs)) {
            (activity as MainActivity).updateToolbar()
        } else {
            (activity as MainActivity).updateToolbar()
        }
        (activity as MainActivity).resetToolbar()
        (activity as MainActivity).setToolbarTitle(title)
    }

    companion object {
        /**
         * Shared by the click handler that writes these arguments and loadLessonPacks that reads
         * them.
         */
        private const val PACK_NAME_KEY: String = ".lessonPacksName"
        private const val PACK_IDS_KEY = ".lessonPacksId"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.home, container, false)
        bindRecyclerView(view)
        loadLessonPacks()
        updateToolbar()
        return view
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Refreshes the toolbar title to this level's name each time the fragment becomes visible
        // while attached.
        if (isVisibleToUser && activity != null) {
            updateToolbar()
        }
    }
}
