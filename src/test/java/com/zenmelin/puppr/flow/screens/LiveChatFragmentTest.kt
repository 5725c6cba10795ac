/*
 * Covers the live chat tab through a Customer fixture. Non-subscribers see a subscription offer
 * that cannot be closed, and a chat button that starts nothing. Subscribers open the chat
 * activity, and its restore id is stored with the subscription and picked up from the database. On
 * a phone-sized screen, the unread count must not overlap the button or be clipped. Customer
 * supplies the app, the main activity, the user id, tab switching and idling.
 */
package com.zenmelin.puppr.flow.screens

import android.graphics.Rect
import android.view.View
import app.state.AppState
import com.freshchat.consumer.sdk.ConversationsActivity
import com.freshchat.consumer.sdk.Freshchat
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.RemoteMessage
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.iap.Customer
import com.zenmelin.puppr.iap.Subscription
import com.zenmelin.puppr.iap.ui.IapSubscribeView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class LiveChatFragmentTest {
    private val customer = Customer()

    @After
    fun tearDown() = customer.close()

    /**
     * openMain has to come before openTab, and tab 1 must be the LiveChatFragment or the cast
     * throws.
     */
    private fun openLiveChatTab(): LiveChatFragment {
        customer.openMain()
        customer.openTab(1)
        return customer.main.getCurrentFragment() as LiveChatFragment
    }

    /**
     * Only offers that are actually shown count; hidden IapSubscribeViews in the layout are
     * ignored.
     */
    private fun visibleOffers(chat: LiveChatFragment) = Customer.views<IapSubscribeView>(chat.binding.root).filter { it.isShown }

    @Test
    fun othersSeeTheSubscriptionOfferAndNoChat() {
        val chat = openLiveChatTab()

        assertEquals(customer.main.getString(R.string.live_chat_toolbar_title_no_subscription), customer.main.toolbarTitle.text.toString())
        // single requires exactly one shown offer, and its close icon is gone, so it cannot be
        // dismissed.
        assertEquals(View.GONE, visibleOffers(chat).single().binding!!.closeIcon.visibility)
        chat.binding.enterButton.performClick()
        // Without a subscription, the enter button starts no activity at all.
        assertNull(shadowOf(customer.app).nextStartedActivity)
    }

    @Test
    fun aSubscriberOpensTheChatAndItsRestoreIdIsKeptWithTheSubscription() {
        customer.subscribe()
        val chat = openLiveChatTab()
        assertEquals(customer.main.getString(R.string.live_chat_toolbar_title), customer.main.toolbarTitle.text.toString())
        assertEquals(emptyList<IapSubscribeView>(), visibleOffers(chat))

        chat.binding.enterButton.performClick()
        Customer.idle()
        assertEquals(ConversationsActivity::class.java.name, shadowOf(customer.app).nextStartedActivity.component!!.className)
        // The restore id exists only after the chat has been opened once.
        val restoreId = Freshchat.getInstance(customer.app).user.restoreId
        assertNotNull(restoreId)
        // read back as on the next start
        AppState.subscription = Subscription()
        AppState.onAuthChanged()
        Customer.idle()
        // After the subscription is reset and reloaded, the stored id comes back equal to the one
        // the chat assigned.
        assertEquals(restoreId, AppState.subscription.freshchatRestoreId)

        // a conversation kept from another device is taken up again
        FirebaseDatabase.getInstance().reference.child("subscribers").child(customer.uid).child("freshchatRestoreId")
            .setValue("conversation-from-tablet")
        // The new value is written under subscribers, then the user id; the next click hands it to
        // the chat, replacing the local one.
        Customer.idle()
        chat.binding.enterButton.performClick()
        Customer.idle()
        assertEquals("conversation-from-tablet", Freshchat.getInstance(customer.app).user.restoreId)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun theUnreadCountShowsWholeClearOfTheOpenChatButton() {
        customer.openMain()
        customer.subscribe()
        customer.openTab(1)
        val chat = customer.main.getCurrentFragment() as LiveChatFragment
        repeat(2) {
            // Two chat pushes whose data marks them as chat messages, which makes the count read
            // "2 unread messages".
            Freshchat.handleFcmMessage(customer.app, RemoteMessage.Builder("trainer@fcm.googleapis.com").addData("source", "freshchat").build())
        }
        Customer.idle()

        val unread = chat.binding.unread
        // getHitRect gives each view's bounds in its parent's coordinates.
        val count = Rect().also { unread.getHitRect(it) }
        val button = Rect().also { chat.binding.enterButton.getHitRect(it) }
        assertEquals("2 unread messages", unread.text.toString())
        assertFalse(Rect.intersects(count, button))
        assertTrue(Rect(0, 0, chat.binding.root.width, chat.binding.root.height).contains(count))
        // The measured text width must fit inside the view's width minus its left and right
        // padding, so the count is never cut off.
        assertTrue(unread.paint.measureText(unread.text.toString()) <= unread.width - unread.totalPaddingLeft - unread.totalPaddingRight)
    }
}
