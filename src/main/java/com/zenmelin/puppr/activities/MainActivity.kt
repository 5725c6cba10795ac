/*
 * Owns the toolbar and tabs that every screen shares and lets screens drive them through public
 * calls. showFragment pushes onto the current tab's HostFragment, showMenuItem and hideMenuItem
 * pair menu items with actions, and updateToolbar sets the back button from that tab's back stack
 * depth. Views laid over the screen and the clicker tutorial's overlay mode sit above the tabs, so
 * back presses clear them first. Dog changes arrive over EventBus only while the screen is
 * started; unread chat counts arrive by local broadcast from onCreate until onDestroy.
 */
package com.zenmelin.puppr.activities

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import app.state.AppState
import com.facebook.CallbackManager
import com.freshchat.consumer.sdk.Freshchat
import com.google.android.material.tabs.TabLayout
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.data.Analytics
import com.zenmelin.puppr.data.LessonDataHelper
import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.events.SetCurrentPupprEvent
import com.zenmelin.puppr.events.UnreadCountUpdatedEvent
import com.zenmelin.puppr.flow.HostFragment
import com.zenmelin.puppr.flow.MainPagerAdapter
import com.zenmelin.puppr.flow.screens.ProfileFragment
import com.zenmelin.puppr.flow.screens.fragments.ReAuthDialogFragment
import com.zenmelin.puppr.iap.GoogleIap
import com.zenmelin.puppr.iap.Iap
import com.zenmelin.puppr.iap.ui.IapSubscribeView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The main screen: four tabs (Home, Live chat, Shop, Profile) in a ViewPager, each tab a HostFragment with its own
 * back stack, under one toolbar (title, back button, dog picker, menu items buy / settings / close).
 */
class MainActivity : AppCompatActivity() {

    lateinit var viewPager: ViewPager
        private set
    lateinit var toolbarTitle: TextView
        private set
    /** The dog picker; the screens that use it show it. */
    lateinit var spinner: Spinner
        private set
    /**
     * Every activity result is forwarded to it in onActivityResult, so Facebook SDK calls started
     * from here reach the callbacks registered on it.
     */
    lateinit var callbackManager: CallbackManager
        private set

    private lateinit var toolbar: Toolbar
    private lateinit var backButton: View
    private lateinit var tabBar: TabLayout
    private lateinit var overlay: FrameLayout
    private lateinit var pagerAdapter: MainPagerAdapter
    /**
     * At most one progress dialog exists: showProgress dismisses the previous one first, and null
     * means none is showing.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * True between enterOverlayMode and exitOverlayMode; while it is true, updateToolbar keeps the
     * back button hidden.
     */
    private var overlayMode = false
    private var unreadMessages = 0

    // Tap actions of the menu items that are shown, by item id
    private val menuActions = HashMap<Int, () -> Unit>()

    /**
     * Each unread-count change broadcast starts a new async fetch; the count is not read from the
     * intent.
     */
    private val unreadCountReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            fetchUnreadCount()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        callbackManager = CallbackManager.Factory.create()
        // A screen restored in a new process comes here without the launcher, which loads the packs
        if (LessonDataHelper.lessonPacks == null) {
            LessonDataHelper.initLessonPacks(this)
        }
        // Comes after the pack load above because knownSkus reads every pack's sku, and
        // AppState.iap is replaced on every creation.
        AppState.iap = GoogleIap(this, knownSkus())

        toolbar = findViewById(R.id.toolbar)
        toolbarTitle = findViewById(R.id.toolbar_title)
        backButton = findViewById(R.id.toolbar_back)
        spinner = findViewById(R.id.toolbar_spinner)
        viewPager = findViewById(R.id.main_pager)
        tabBar = findViewById(R.id.tab_bar)
        overlay = findViewById(R.id.main_overlay)
        // Returning true consumes every touch on the clicker, and only ACTION_DOWN counts, so
        // holding or sliding a finger still gives one click.
        findViewById<View>(R.id.clicker).setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                AppState.localState.onClickerClicked(AppState.currentPuppr)
                Analytics.onClickerClicked(view)
            }
            true
        }

        // The menu is inflated once with every item; resetToolbar then hides all of them until a
        // screen asks for some.
        toolbar.inflateMenu(R.menu.main_menu)
        toolbar.setOnMenuItemClickListener { onMenuItemClicked(it) }
        backButton.setOnClickListener { onBackPressed() }
        resetToolbar()

        pagerAdapter = MainPagerAdapter(supportFragmentManager)
        // All four tabs stay alive, so each keeps its back stack while another tab is shown.
        viewPager.offscreenPageLimit = pagerAdapter.count - 1
        viewPager.adapter = pagerAdapter
        // A re-created screen gets its restored tab pages back now, before their screens ask for them (onStart)
        savedInstanceState?.getBundle("android:viewHierarchyState")?.let { window.restoreHierarchyState(it) }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                updateToolbar()
            }
        })
        tabBar.setupWithViewPager(viewPager)
        // Titles are set by index after setupWithViewPager creates the tabs; getTabAt returns null
        // past the last tab, and index 3 is the profile page that PROFILE_TAB names.
        listOf(R.string.lesson_packs, R.string.livechat, R.string.shop_toolbar_title, R.string.your_dog)
            .forEachIndexed { i, title -> tabBar.getTabAt(i)?.setText(title) }

        // Only on the first creation, so a re-created screen keeps the dog picked since
        if (savedInstanceState == null && intent.getBooleanExtra(RESTORE_EXTRA, false)) {
            intent.getParcelableExtra<Puppr>(PUPPR_EXTRA)?.let { AppState.setCurrentPuppr(it) }
        }

        // Registered here and removed in onDestroy, so counts keep updating while the screen is
        // stopped.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(unreadCountReceiver, IntentFilter(Freshchat.FRESHCHAT_UNREAD_MESSAGE_COUNT_CHANGED))
        fetchUnreadCount()
    }

    override fun onStart() {
        super.onStart()
        // Registered only while started, and the subscription is not sticky, so a dog change
        // posted while stopped never reaches onDogChanged.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        // The receiver goes before super, and a progress dialog still showing is dismissed so it
        // does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(unreadCountReceiver)
        dismissProgress()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result, whatever its request code, is passed to callbackManager as well.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Back first closes a view shown over the screen; else it pops the current tab's back stack (ending the clicker
     * tutorial's overlay mode with it); at a tab's root it leaves the app.
     */
    override fun onBackPressed() {
        // For example, with a subscribe view overlaid, the first back press removes it and the
        // second pops the tab's stack.
        if (overlay.childCount > 0) {
            clearOverlay()
            return
        }
        // Runs on every back press that gets past the overlay check, even outside overlay mode,
        // where it only shows the tab bar and recomputes the back button.
        exitOverlayMode()
        val host = currentHost()
        // A host that is not added has no child fragments, so the press goes straight to the
        // activity's default handling.
        if (host.isAdded && host.onBackPressed()) {
            updateToolbar()
            return
        }
        super.onBackPressed()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDogChanged(event: SetCurrentPupprEvent) {
        refreshViews()
    }

    // region Fragments

    /** Pushes the fragment onto the current tab's back stack. */
    fun showFragment(fragment: Fragment) {
        val host = currentHost()
        // Before the host is attached, the request is dropped rather than queued.
        if (!host.isAdded) {
            return
        }
        host.addFragment(fragment, true)
        // Runs the pending push now, so updateToolbar below already counts the new back stack
        // entry.
        host.childFragmentManager.executePendingTransactions()
        updateToolbar()
    }

    /** The fragment on top of the current tab. */
    fun getCurrentFragment(): Fragment? = currentHost().topFragment()

    private fun currentHost() = host(viewPager.currentItem)

    // The page the pager shows, which after a restore is the restored HostFragment, not a new one of the adapter's
    private fun host(position: Int) = pagerAdapter.instantiateItem(viewPager, position) as HostFragment

    // endregion

    // region Toolbar

    fun getToolbar(): View = toolbar

    fun setToolbarTitle(title: CharSequence?) {
        toolbarTitle.text = title
        toolbarTitle.visibility = View.VISIBLE
    }

    /** Shows the back button when the current tab has a screen pushed over its root. */
    fun updateToolbar() {
        val host = currentHost()
        // For example, a tab showing only its root has 0 entries and the button hides; one pushed
        // screen gives 1 and shows it unless overlayMode is on.
        val subLevel = host.isAdded && host.childFragmentManager.backStackEntryCount > 0
        backButton.visibility = if (subLevel && !overlayMode) View.VISIBLE else View.GONE
    }

    /** Hides every menu item and drops their actions. */
    fun resetToolbar() {
        // The actions are cleared along with the items, so a screen that shows an item again must
        // pass its action again.
        for (i in 0 until toolbar.menu.size()) {
            toolbar.menu.getItem(i).isVisible = false
        }
        menuActions.clear()
    }

    fun showMenuItem(@IdRes id: Int, action: () -> Unit) {
        // An id missing from the menu is ignored and stores no action; a second call for the same
        // id replaces the action.
        val item = toolbar.menu.findItem(id) ?: return
        item.isVisible = true
        menuActions[id] = action
    }

    fun hideMenuItem(@IdRes id: Int) {
        toolbar.menu.findItem(id)?.isVisible = false
        menuActions.remove(id)
    }

    private fun onMenuItemClicked(item: MenuItem): Boolean {
        // Returning false for an item with no stored action leaves the click unhandled.
        val action = menuActions[item.itemId] ?: return false
        action()
        return true
    }

    /** The clicker tutorial: the tab bar and the back button are hidden until exitOverlayMode. */
    fun enterOverlayMode() {
        overlayMode = true
        tabBar.visibility = View.GONE
        updateToolbar()
    }

    fun exitOverlayMode() {
        overlayMode = false
        tabBar.visibility = View.VISIBLE
        updateToolbar()
    }

    // endregion

    // region Dialogs

    fun showProgress(message: String) {
        // Dismissing first means a second call replaces the dialog rather than stacking another
        // over it.
        dismissProgress()
        // Indeterminate and not cancelable, so it stays until dismissProgress runs, which
        // showMessage and onDestroy also call.
        progressDialog = ProgressDialog.show(this, null, message, true, false)
    }

    fun dismissProgress() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    fun showAlert(@StringRes title: Int, @StringRes message: Int) = showMessage(getString(title), getString(message))

    fun showMessage(title: String, message: String) {
        // An alert replaces any progress dialog, so a finished call's result is not hidden behind
        // the spinner.
        dismissProgress()
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    /** Asks for the account's e-mail and password again; closing the dialog counts as a failure. */
    fun reauthenticate(success: () -> Unit, failure: () -> Unit) {
        val dialog = ReAuthDialogFragment()
        dialog.onSuccess = success
        dialog.onFail = failure
        dialog.show(supportFragmentManager, "reauth")
    }

    // endregion

    // region Overlay

    /** Shows the view over the whole screen, in place of any earlier one. */
    fun overlay(view: View) {
        // The overlay holds at most one child, so a single back press in onBackPressed clears it.
        clearOverlay()
        overlay.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun clearOverlay() {
        overlay.removeAllViews()
    }

    // endregion

    /** Rebinds the profile tab (dog header, dog picker) to the current dog. */
    fun refreshViews() {
        // Refreshes only when the profile tab's top screen is a ProfileFragment; with another
        // screen pushed over it, nothing is refreshed.
        val profile = host(PROFILE_TAB).topFragment() as? ProfileFragment ?: return
        if (profile.isAdded && profile.hasProfileView()) {
            profile.refreshProfile()
        }
    }

    /** Offers the subscription, which unlocks every pack, over the whole screen. */
    fun onUnlockRequested() {
        // A new view is built on each request; overlay drops any earlier one, and startAnims runs
        // after the view is attached.
        val subscribeView = IapSubscribeView(this)
        subscribeView.showClose(true)
        overlay(subscribeView)
        subscribeView.startAnims()
    }

    fun unreadMessageCount() = unreadMessages

    private fun fetchUnreadCount() {
        // The count is both stored for unreadMessageCount and posted as UnreadCountUpdatedEvent
        // for screens that listen for it.
        Freshchat.getInstance(this).getUnreadCountAsync { count ->
            unreadMessages = count
            EventBus.getDefault().post(UnreadCountUpdatedEvent(count))
        }
    }

    /**
     * mapNotNull drops packs without an sku, and the three all-packs SKUs are always appended, so
     * two pack SKUs give a list of five.
     */
    private fun knownSkus(): List<String> =
        LessonDataHelper.allValues().mapNotNull { it.sku } +
            listOf(Iap.ALL_PACKS_SKU, Iap.ALL_PACKS_SKU_OLD, Iap.ALL_PACKS_SKU_OLD2)

    companion object {
        private const val RESTORE_EXTRA = ".restore"
        private const val PUPPR_EXTRA = "PUPPR"
        private const val PROFILE_TAB = 3

        /** Name of the boolean extra that asks this screen to restore the dog handed over under "PUPPR". */
        @JvmStatic
        fun getRestoreExtra() = RESTORE_EXTRA
    }
}
