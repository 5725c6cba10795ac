/*
 * Shows a vertical list of lesson packs and sends a tap on a pack either to a nested list of its
 * sub-packs or to that pack's lesson list. setup takes pack keys and a title from the fragment
 * arguments and resolves them through LessonDataHelper. Without arguments it falls back to
 * LessonDataHelper.standardValues(). onCreateView binds the RecyclerView before setup runs,
 * because setup sets its layout manager and adapter. The toolbar title comes from lessonPacksName,
 * which is set in setup and applied when the view is created and whenever the fragment becomes
 * visible.
 */
package com.zenmelin.puppr.flow.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenmelin.puppr.R
import com.zenmelin.puppr.State
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.data.Analytics
import com.zenmelin.puppr.data.LessonDataHelper
import com.zenmelin.puppr.data.content.LessonPack
import com.zenmelin.puppr.flow.BackStackFragment
import com.scopely.adapper.adapters.ListAdapper
import com.scopely.adapper.impls.ViewProviderImpl
import com.scopely.adapper.interfaces.SelectionManager

class HomeFragment : BackStackFragment() {

    companion object {

        /**
         * Argument keys: LESSON_PACKS_ID holds an ArrayList of pack keys, and LESSON_PACKS_NAME
         * holds the toolbar title.
         */
        val LESSON_PACKS_ID = ".lessonPacksId"
        val LESSON_PACKS_NAME = ".lessonPacksName"
    }

    lateinit var recyclerView: RecyclerView
    var lessonPacks: MutableList<LessonPack>? = null
    /**
     * A fragment is not attached when it is constructed, so context is null here and this starts
     * empty; setup replaces it before setupToolbar reads it.
     */
    var lessonPacksName = context?.getString(R.string.lesson_packs) ?: ""

    override fun getRootFragment(): Fragment = this

    /**
     * Must run before setup, which reads the lateinit recyclerView.
     */
    fun inflate(view: View) {
        recyclerView = view.findViewById(R.id.recycler)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.home, container, false)
        inflate(view)
        setup()
        setupToolbar()
        return view
    }

    /**
     * Applies the title again when the fragment becomes visible, unless it is detached.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && activity != null) {
            setupToolbar()
        }
    }

    fun setup() {

        if (arguments != null) {

            // Loads the pack catalogue on first use so that the key lookups below can resolve.
            if (LessonDataHelper.lessonPacks == null) {
                LessonDataHelper.initLessonPacks(context!!)
            }

            val lessonPacksStringKeys = arguments!!.getStringArrayList(LESSON_PACKS_ID)
            // mapNotNull drops keys with no matching pack, so the keys [a, b, unknown] give two
            // packs. If the key list is absent, lessonPacks ends up empty but non-null, and the
            // standard-list fallback below is skipped.
            val lessonPacksArray = lessonPacksStringKeys?.mapNotNull {
                LessonDataHelper.lessonPackWithKey(it)
            }
            lessonPacks = ArrayList<LessonPack>()
            lessonPacksArray?.let { lessonPacks?.addAll(it) }
            lessonPacksName = arguments!!.getString(LESSON_PACKS_NAME, getString(R.string.lesson_packs))
        }

        // Reached only when there were no arguments and no list is left from an earlier setup
        // call.
        if(lessonPacks == null) {
            lessonPacksName = getString(R.string.lesson_packs)
            lessonPacks = ArrayList<LessonPack>()
            lessonPacks?.addAll(LessonDataHelper.standardValues())
        }


        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = ListAdapper(lessonPacks!!, object : ViewProviderImpl<LessonPack, HomeItemView>(R.layout.home_item) {

            // All rows share the single home_item layout.
            override fun getViewType(model: LessonPack?) = R.layout.home_item

            override fun bind(view: HomeItemView?, model: LessonPack?, position: Int, selectionManager: SelectionManager<*>?) {
                model?.let {
                    view?.bind(it, State.isNew(it))

                    // Only the image handles taps. The listener is set again on every bind, so a
                    // recycled row always opens its current pack.
                    view?.imageView?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            Analytics.onPackClicked(context!!, it)
                            // A pack with sub-packs opens a nested HomeFragment listing them.
                            // Otherwise the pack's lessons open in HomeLessonListFragment.
                            if(!it.lessonPacks.isNullOrEmpty()) {
                                val homeFragment = HomeFragment()
                                val b = Bundle()

                                b.putString(HomeFragment.LESSON_PACKS_NAME, it.title)
                                // Only the sub-pack keys are passed; the nested fragment resolves
                                // them again in its own setup.
                                val lessonPacksStringKeys = ArrayList<String>()
                                it.lessonPacks?.map {
                                    lessonPacksStringKeys.add(it.key)
                                }
                                b.putStringArrayList(HomeFragment.LESSON_PACKS_ID, lessonPacksStringKeys)
                                homeFragment.setArguments(b)

                                (activity as MainActivity).showFragment(homeFragment)

                            } else {
                                val lessonListFragment = HomeLessonListFragment()
                                val b = Bundle()
                                // The whole pack travels as a Serializable argument.
                                b.putSerializable(HomeLessonListFragment.LESSON_PACK_ID, it)
                                lessonListFragment.setArguments(b)

                                (activity as MainActivity).showFragment(lessonListFragment)
                            }
                        }
                    })
                }
            }
        })
    }

    fun setupToolbar() {
        if (activity == null) {
            return
        }
        // Leaves the toolbar untouched while the activity keeps it hidden.
        if ((activity as MainActivity).getToolbar().visibility != View.VISIBLE) {
            return
        }

        // Both branches let MainActivity set the back button from the tab's back stack.
        if(lessonPacksName.equals(getString(R.string.lesson_packs))) {
            (activity as MainActivity).updateToolbar()

        } else {
            (activity as MainActivity).updateToolbar()
        }
        (activity as MainActivity).resetToolbar()
        (activity as MainActivity).setToolbarTitle(lessonPacksName)
    }
}
