/*
 * Shows the live-chat entry screen with an unread-message badge and opens a Freshchat conversation
 * for subscribers. Visibility changes drive it: becoming visible either shows a subscribe overlay
 * or hides it, then refreshes the button, badge and toolbar. Becoming hidden clears the activity's
 * spinner and stops the overlay animations. While the fragment is started it listens on the
 * default EventBus for unread-count events and redraws the badge. The badge count always comes
 * from MainActivity.
 */
package com.zenmelin.puppr.flow.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import app.databinding.DogHeaderBindingBase
import com.zenmelin.puppr.events.UnreadCountUpdatedEvent as RefreshEvent
import app.base.BaseFragment
import app.state.AppState as State
import com.facebook.FacebookSdk
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.iap.ui.IapSubscribeView
import com.freshchat.consumer.sdk.Freshchat
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LiveChatFragment : BaseFragment(){
    /**
     * Assigned in onCreateView, so any method that touches it must run after the view is created.
     */
    lateinit var binding: DogHeaderBindingBase
    /**
     * Created lazily on first use and then reused. Only one subscribe view ever exists per
     * fragment.
     */
    private var subscribeView: IapSubscribeView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.livechat, container, false)
        setupChatButton()
        updateToolbarTitle()
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so events are delivered only while the fragment is
        // started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Each branch does nothing if no activity is attached, because both depend on MainActivity.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (activity != null) {
                // Non-subscribers get the subscribe overlay on top of the chat screen. Subscribers
                // only have an existing overlay hidden.
                if (!State.subscription.isSubscribed) {
                    showSubscribeView()
                    subscribeView?.startAnims()
                } else {
                    subscribeView?.visibility = View.GONE
                }
                setupChatButton()
                updateToolbarTitle()
            }
        } else {
            if (activity != null) {
                (activity as MainActivity).let {
                    // Removes the spinner's adapter and listener so a hidden chat screen leaves no
                    // toolbar dropdown or settings item behind.
                    if (it.spinner != null) {
                        it.spinner.visibility = View.GONE
                        it.spinner.adapter = null
                        it.spinner.onItemSelectedListener = null
                        it.hideMenuItem(R.id.settings)
                    }
                }
                subscribeView?.stopAnims()
            }
        }
    }

    private fun openChat(view: View) {
        // Nothing happens unless auth is ready and the user is subscribed, and also no context or
        // user id is available.
        if (State.isAuthReady() && State.subscription.isSubscribed) {
            context?.let { ctx ->
                State.auth.getId()?.let { userId ->
                    val restoreId = State.subscription.freshchatRestoreId
                    // Fall back to the restore id Freshchat holds locally
                    val rid = if (restoreId != null && !restoreId.isBlank())
                        restoreId
                    else Freshchat.getInstance(FacebookSdk.getApplicationContext()).user.restoreId
                    // Links this user id to the chosen restore id so Freshchat can resume the
                    // earlier conversation history.
                    Freshchat.getInstance(ctx).identifyUser(userId, rid)
                    // Set the user properties
                    val properties: MutableMap<String, String> = HashMap()
                    properties["isSubscriber"] = State.subscription.isSubscribed.toString()
                    properties["platform"] = "Android"
                    properties["buildNumber"] = "49"
                    Freshchat.getInstance(FacebookSdk.getApplicationContext()).setUserProperties(properties)
                    // launch the chat
                    Freshchat.showConversations(ctx)
                    // Posts a zero count. onMessageEvent ignores the value and rereads the count
                    // from MainActivity.
                    EventBus.getDefault().post(RefreshEvent(0))
                }
            }
        }
    }

    /**
     * Runs on the main thread, since updateUnreadBadge changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RefreshEvent) {
        updateUnreadBadge()
    }

    /**
     * Detaches the view from any previous parent before adding it to this root; adding a view that
     * already has a parent throws an exception.
     */
    fun showSubscribeView() {
        if (subscribeView == null) {
            val layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            subscribeView = context?.let {
                IapSubscribeView(it)
            }
            subscribeView?.let {
                it.layoutParams = layoutParams
            }
        }
        subscribeView?.showClose(false)
        subscribeView?.parent?.let {
            (it as ViewGroup).removeView(subscribeView)
        }
        (binding.root as ViewGroup).addView(subscribeView)

    }

    /**
     * For example, a count of 3 formats the plural string chosen for 3. A count of 0 or less hides
     * the badge.
     */
    fun updateUnreadBadge() {
        activity?.let { activity ->
            val count = (activity as MainActivity).unreadMessageCount()
            if (count > 0) {
                binding.unread.visibility = View.VISIBLE
                val formatted = String.format(
                        resources.getQuantityString(R.plurals.livechat_unread, count),
                        count
                )
                binding.unread.text = formatted
            } else {
                binding.unread.visibility = View.GONE
            }
        }
    }

    /**
     * Also refreshes the badge, so the count is up to date whenever the button is set up again.
     */
    fun setupChatButton() {
        updateUnreadBadge()
        binding.enterButton.setOnClickListener {
            openChat(it)
        }
    }

    /**
     * Only changes the toolbar when MainActivity reports this screen as the current fragment. The
     * title depends on whether the user is subscribed.
     */
    fun updateToolbarTitle() {
        if ((activity as MainActivity).getCurrentFragment() is LiveChatFragment) {
            (activity as MainActivity).resetToolbar()
            (activity as MainActivity).updateToolbar()
            if ((activity as MainActivity).getCurrentFragment() is LiveChatFragment) {
                (activity as MainActivity).setToolbarTitle(getString(if (State.subscription.isSubscribed) R.string.live_chat_toolbar_title else R.string.live_chat_toolbar_title_no_subscription))
            }
        }
    }

    override fun asFragment(): Fragment = this
}
