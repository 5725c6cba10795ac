/*
 * Robolectric test that chat pushes raise the live-chat tab's unread badge and that a new push
 * token is stored for the chat. The messaging service is built directly, fed one chat push and one
 * other push, and the badge must count only the chat one; tapping enter then hides it.
 */
package com.zenmelin.puppr.services

import android.view.View
import com.google.firebase.messaging.RemoteMessage
import com.zenmelin.puppr.flow.screens.LiveChatFragment
import com.zenmelin.puppr.iap.Customer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class PupprFirebaseMessagingServiceTest {
    private val customer = Customer()

    @After
    fun tearDown() = customer.close()

    @Test
    fun chatPushesShowAsUnreadAndNewTokensReachTheChat() {
        customer.subscribe()
        val main = customer.openMain()
        customer.openTab(1)
        val unread = (main.getCurrentFragment() as LiveChatFragment).binding.unread
        assertEquals(View.GONE, unread.visibility)
        val service = Robolectric.buildService(PupprFirebaseMessagingService::class.java).create().get()

        service.onMessageReceived(RemoteMessage.Builder("trainer@fcm.googleapis.com").addData("source", "freshchat").addData("body", "Good boy!").build())
        // This push lacks the source=freshchat pair, so it must not count: two pushes give a badge
        // of 1.
        service.onMessageReceived(RemoteMessage.Builder("news@fcm.googleapis.com").addData("title", "New pack").build())
        Customer.idle()
        assertEquals(View.VISIBLE, unread.visibility)
        assertEquals("1 unread message", unread.text.toString())

        service.onNewToken("device-token-2")
        // the chat keeps the token it pushes to
        assertEquals("device-token-2", customer.app.getSharedPreferences("com.freshchat.consumer.sdk", 0).getString("pushToken", null))

        (main.getCurrentFragment() as LiveChatFragment).binding.enterButton.performClick()
        Customer.idle()
        assertEquals(View.GONE, unread.visibility)
    }
}
