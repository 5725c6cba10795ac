/*
 * Shows the current puppr's profile in a pager and rebinds it from AppState when the view is
 * created, when the fragment starts and when the page is shown. Between onStart and onStop it is
 * registered on the default EventBus, and each PupprsUpdatedEvent refreshes the lesson progress
 * view. Each refresh also reveals pending badge unlocks when the profile page is current. Hiding
 * the page hides the activity's spinner and settings item. It also saves the progress view's sort
 * id, which the next refresh passes back to bindPuppr.
 */
package com.zenmelin.puppr.flow.screens

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.recycler.edge.ProfilePagerAdapter
import app.state.AppState
import app.base.BaseFragment
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import events.PupprsUpdatedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.auth.FirebaseUserUtils

class ProfileFragment : BaseFragment() {

    /**
     * Stays 0 until the page is first hidden with a pager adapter in place.
     */
    private var sortId: Int = 0
    lateinit var profileView: ProfileView

    override fun asFragment() = this

    /**
     * Unlocks are merged into the badges view at once, then shown after 350 ms and cleared. Puppr
     * unlocks are handled first, then user unlocks.
     */
    fun checkBadgeUnlocks() {
        // Only while the profile tab is the current page
        if ((activity as MainActivity).viewPager.currentItem != 3) {
            return
        }

        val currPuppr = AppState.currentPuppr
        currPuppr?.key?.let { pupprKey ->
            val pendingUnlocks = AppState.localState.getPendingBadgeUnlocks(pupprKey)
            if (!pendingUnlocks.isEmpty() && profileView.pagerView.adapter != null) {
                val adapter = profileView.pagerView.adapter as ProfilePagerAdapter
                adapter.badgesView?.let { badgesView ->
                    badgesView.bindBadges(
                        AppState.currentPuppr?.copy(
                            badgeProgress = AppState.currentPuppr?.badgeProgress!! + pendingUnlocks.map { it to true }.toMap()
                        ),
                        (AppState.currentPuppr?.badgeProgress!! + pendingUnlocks.map { it to true }.toMap()).toMutableMap(),
                    )
                }
                // The no-argument Handler posts to the calling thread's looper, here the main
                // thread.
                Handler().postDelayed({
                    // If the activity is gone or finishing, nothing is shown or cleared, so the
                    // unlocks stay pending for a later refresh.
                    if (activity != null && !activity!!.isFinishing) {
                        FirebaseUserUtils.showBadgeUnlocks(
                            activity as MainActivity,
                            pendingUnlocks.toList()
                        )
                        pendingUnlocks.clear()
                    }
                }, 350)
            }
        }
        // User unlocks are checked even when the puppr has no key or the puppr unlocks returned
        // early from the let.
        val pendingUserUnlocks = AppState.localState.pendingUserBadgeUnlocks
        if (!pendingUserUnlocks.isEmpty() && profileView.pagerView.adapter != null) {
            val adapter = profileView.pagerView.adapter as ProfilePagerAdapter
            adapter.badgesView?.let { badgesView ->
                badgesView.bindBadges(
                    AppState.currentPuppr?.copy(
                        badgeProgress = (AppState.currentPuppr?.badgeProgress)!! + pendingUserUnlocks.map { it to true }.toMap()
                    ),
                    (AppState.currentPuppr?.badgeProgress.orEmpty() + pendingUserUnlocks.map { it to true }.toMap()).toMutableMap()
                )
            }
            Handler().postDelayed({
                if (activity != null && !activity!!.isFinishing) {
                    FirebaseUserUtils.showBadgeUnlocks(
                        activity as MainActivity,
                        pendingUserUnlocks.toList()
                    )
                    pendingUserUnlocks.clear()
                }
            }, 350)
        }
    }

    /**
     * Delivered on the main thread, and only while registered between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PupprsUpdatedEvent) {
        if (activity == null) {
            return
        }
        if (profileView.pagerView != null && profileView.pagerView.adapter != null) {
            val adapter = profileView.pagerView.adapter as ProfilePagerAdapter
            adapter.progressView?.let { progressView ->
                progressView.setLessonStates(AppState.currentPuppr?.lessonProgressState)
            }
        }
    }

    /**
     * True once onCreateView has cast and stored the inflated layout.
     */
    fun hasProfileView() = ::profileView.isInitialized

    fun bindProfileView(view: View) {
        profileView = view as ProfileView
    }

    /**
     * profileView must already be bound. The saved sortId carries the last sort order into the
     * rebind.
     */
    fun refreshProfile() {
        profileView.bindPuppr(AppState.currentPuppr, sortId)
        checkBadgeUnlocks()
    }

    /**
     * The settings item opens SettingsFragment. The casts assume a MainActivity host.
     */
    fun setupSettingsMenu() {
        (activity as MainActivity).updateToolbar()
        (activity as MainActivity).resetToolbar()

        (activity as MainActivity).showMenuItem(R.id.settings) {
            (activity as MainActivity).showFragment(SettingsFragment())
        }
    }

    // region BaseFragment overrides

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.profile, container, false)
        bindProfileView(view)
        refreshProfile()
        return view
    }

    /**
     * Refreshes on every start so the profile reflects AppState changes made elsewhere, then
     * starts receiving events.
     */
    override fun onStart() {
        super.onStart()
        if (activity != null) {
            refreshProfile()
        }
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * This hook can fire before onCreateView, so each branch checks the activity and the bound
     * view first.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (activity == null) {
                return
            }
            // Before its view exists, onCreateView refreshes the profile.
            if (hasProfileView()) refreshProfile()
            setupSettingsMenu()
            if (!hasProfileView() || profileView.pagerView.adapter == null) {
                return
            }
            val adapter = profileView.pagerView.adapter as ProfilePagerAdapter
            val progressView = adapter.progressView ?: return
            progressView.setLessonStates(AppState.currentPuppr?.lessonProgressState)
        } else {
            if (activity == null) {
                return
            }

            // Clearing the adapter and listener happens only when the activity has a spinner. The
            // settings item is hidden in the same case.
            val spinner = (activity as MainActivity).spinner
            spinner?.let {
                spinner.visibility = View.GONE
                // Dropping the adapter and listener stops the hidden spinner from reacting to item
                // selection.
                spinner.adapter = null
                spinner.setOnItemSelectedListener(null)
                (activity as MainActivity).hideMenuItem(R.id.settings)
            }

            if (!hasProfileView() || profileView.pagerView == null || profileView.pagerView.adapter == null) {
                return
            }
            val adapter = profileView.pagerView.adapter as ProfilePagerAdapter
            // The sort id is saved here, before the page is left. Example: with no progress view
            // it falls back to R.id.name.
            sortId = adapter.progressView?.sortId ?: R.id.name
            val progressView = adapter.progressView ?: return
            progressView.setLessonStates(AppState.currentPuppr?.lessonProgressState)
        }
    }
    // endregion
}
