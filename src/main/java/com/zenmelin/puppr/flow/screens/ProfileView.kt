/*
 * Shows a dog's profile in a CoordinatorLayout and drives the host MainActivity's toolbar spinner
 * as a dog picker. After inflation, onFinishInflate looks up the child views, lets the app bar be
 * dragged only by signed-in non-guest users, and shows a guest sign-up/login popup to anonymous
 * users. bindPuppr rebuilds the spinner list from AppState.pupprs plus one trailing extra item,
 * selects the given dog, binds the header, and either creates the pager adapter or refreshes its
 * badge and lesson pages. Picking another dog in the spinner updates AppState and re-enters
 * bindPuppr through setPuppr, so onFinishInflate must run before any bind call.
 */
package com.zenmelin.puppr.flow.screens

import app.recycler.edge.DogSpinnerAdapter
import app.recycler.edge.ProfilePagerAdapter
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager.widget.ViewPager
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.flow.screens.profile.ProfileHeaderView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.scopely.fontain.views.FontTextView
import helpers.findAppCompatActivity
import app.state.AppState

/**
 * The !! makes construction throw if the inflater passes a null context.
 */
class ProfileView(context: Context?, attrs: AttributeSet?) : CoordinatorLayout(context!!, attrs) {
    private lateinit var appBarLayout: AppBarLayout
    private lateinit var guestLayout: View
    private lateinit var guestSignUp: View
    private lateinit var guestLogin: View
    private lateinit var tabLayout: TabLayout
    /**
     * Public but lateinit, so reading it before onFinishInflate throws.
     */
    lateinit var pagerView: ViewPager

    private lateinit var adapter: DogSpinnerAdapter

    /**
     * The dog last fully bound; its key decides whether the pager is rebound and whether a spinner
     * pick is a real change.
     */
    var boundPuppr: Puppr? = null

    private lateinit var headerView: ProfileHeaderView

    /**
     * Shared with the spinner adapter: index 0..n-1 mirror AppState.pupprs at the last bind, and
     * the final item wraps null.
     */
    val source = mutableListOf<DogSpinnerAdapter.DogItem>()

    override fun onFinishInflate() {
        super.onFinishInflate()

        appBarLayout = findViewById(R.id.app_bar_layout)
        headerView = findViewById(R.id.header)
        guestLayout = findViewById(R.id.guest_popup)
        guestSignUp = findViewById(R.id.sign_up)
        guestLogin = findViewById(R.id.log_in)
        tabLayout = findViewById(R.id.tab_layout)
        pagerView = findViewById(R.id.view_pager)

        // The adapter holds this same list, so bindPuppr changes it in place and calls
        // notifyDataSetChanged.
        adapter = DogSpinnerAdapter(context, R.layout.toolbar_item, source)

        // The cast assumes the app bar sits directly in this CoordinatorLayout; the drag guard
        // replaces any behavior already set.
        if (appBarLayout.layoutParams != null) {
            val params = appBarLayout.layoutParams as CoordinatorLayout.LayoutParams
            val appBarLayoutBehaviour = AppBarLayout.Behavior()
            appBarLayoutBehaviour.setDragCallback(DragGuard())
            params.behavior = appBarLayoutBehaviour
        }

        // Popup visibility is decided once here and is not recomputed when auth changes later.
        if (AppState.isAuthReady() && AppState.auth.isAnonymous()) {
            guestLayout.setVisibility(View.VISIBLE)
        } else {
            guestLayout.setVisibility(View.GONE)
        }

        guestSignUp.setOnClickListener {
            val intent = Intent(context, SignUpActivity::class.java)
            // With no current dog, a new Puppr("", true) is sent instead.
            intent.putExtra(SignUpActivity.extraKey, AppState.currentPuppr ?: Puppr("", true))
            findAppCompatActivity(this)?.startActivity(intent)
        }

        guestLogin.setOnClickListener {
            val intent = Intent(context, SignInActivity::class.java)
            findAppCompatActivity(this)?.startActivity(intent)
        }
    }

    fun bindPuppr(dog: Puppr?, sortId: Int) {
        // Snapshot that the spinner listener closes over, so positions are read against the list
        // from this call; with 2 dogs, source has 3 items, position 2 is the extra item and 0–1
        // index this list.
        val pupprs = AppState.pupprs.toList()

        // On the profile screen the toolbar shows a dog picker instead of its title.
        if ((findAppCompatActivity(this) as MainActivity).getCurrentFragment() is ProfileFragment) {
            val activity = findAppCompatActivity(this) as MainActivity
            activity.toolbarTitle.visibility = View.GONE

            (findAppCompatActivity(this) as MainActivity).spinner?.adapter = adapter
            (findAppCompatActivity(this) as MainActivity).spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // The extra last item leads to sign-up for guests, else to the dog editor.
                    if (position == source.lastIndex) {
                        if (AppState.isAuthReady() && AppState.auth.isAnonymous()) {
                            if (AppState.currentPuppr != null) {
                                val intent = Intent(context, SignUpActivity::class.java)
                                intent.putExtra(SignUpActivity.extraKey, AppState.currentPuppr!!)
                                findAppCompatActivity(this@ProfileView)?.startActivity(intent)
                            }
                        } else {
                            val activity = findAppCompatActivity(this@ProfileView) as MainActivity
                            activity.showFragment(EditPupprFragment())
                        }
                    } else {
                        val dog = pupprs[position]
                        // Picking the dog already bound is ignored, so only a real change updates
                        // AppState and refreshes the activity.
                        if (dog.key != boundPuppr?.key) {
                            AppState.setCurrentPuppr(dog)
                            // Rebinds with sortId 0.
                            setPuppr(dog)

                            (findAppCompatActivity(this@ProfileView) as MainActivity).refreshViews()
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }

            activity.spinner?.visibility = View.VISIBLE
        }

        // Clear, dogs, then the null item, in that order, so the extra item is always at
        // lastIndex.
        source.clear()
        source.addAll(pupprs.map { DogSpinnerAdapter.DogItem(it) })
        source.add(DogSpinnerAdapter.DogItem(null))

        adapter.notifyDataSetChanged()

        headerView.setPuppr(dog)

        val metrics = DisplayMetrics()
        // The window's pixel width becomes the drop-down width, making the list span the screen.
        findAppCompatActivity(this)?.windowManager?.defaultDisplay?.getMetrics(metrics)
        val width = metrics.widthPixels
        (findAppCompatActivity(this) as MainActivity).spinner?.dropDownWidth = width

        (findAppCompatActivity(this) as MainActivity).spinner?.setSelection(pupprs.indexOf(dog))

        // Kotlin's nullable equals treats two null keys as equal, so a first call with a null dog
        // returns here and leaves the pager without an adapter; the spinner and header were
        // already refreshed above.
        if (boundPuppr?.key.equals(dog?.key)) {
            return
        }

        boundPuppr = dog

        // sortId only takes effect when the pager adapter is first made. Later dogs only refresh
        // badges and lesson states.
        if (pagerView.adapter == null) {
            val profilePagerAdapter = ProfilePagerAdapter(context, dog)
            profilePagerAdapter.setSortCheckedId(sortId)
            pagerView.adapter = profilePagerAdapter

            // tab view
            setupTabs()
        } else {
            (pagerView.adapter as ProfilePagerAdapter).badgesView?.bindBadges(dog, dog?.badgeProgress?.toMap())
            (pagerView.adapter as ProfilePagerAdapter).progressView?.setLessonStates(dog?.lessonProgressState)
        }
    }

    /**
     * sortId 0 only matters if the pager has no adapter yet.
     */
    fun setPuppr(puppr: Puppr?) {
        bindPuppr(puppr, 0)
    }

    private fun setupTabs() {
        // Needs the pager adapter set first, since the tabs come from its pages.
        tabLayout.setupWithViewPager(pagerView)

        // Child 0 is the tab strip; its child count gives the number of tabs to customise.
        val tabsContainer = tabLayout.getChildAt(0) as ViewGroup
        for (i in 0 until tabsContainer.childCount) {
            val tabView = tabLayout.getTabAt(i)
            val tab = tabLayout.getChildAt(0) as ViewGroup
            val tabViewChild = tab.getChildAt(i)
            tabViewChild.requestLayout()

            val inflater = LayoutInflater.from(context)
            // Each tab gets its own inflated layout, with the tab's existing text copied into
            // tab_title before it becomes the custom view.
            val customLayout = inflater.inflate(R.layout.profile_tab_layout, null)

            // title
            val tabTitle = customLayout.findViewById<FontTextView>(R.id.tab_title)
            tabTitle.text = tabView?.text

            tabView?.customView = customLayout
        }
    }

    /**
     * Read on every drag attempt, so a user who signs in later can drag without reinstalling the
     * behavior.
     */
    private class DragGuard : AppBarLayout.Behavior.DragCallback() {
        override fun canDrag(appBarLayout: AppBarLayout): Boolean {
            // Only allow dragging the app bar once auth is ready and the user isn't a guest.
            return AppState.isAuthReady() && !AppState.auth.isAnonymous()
        }
    }
}
