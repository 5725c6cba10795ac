/*
 * Routes Firebase Cloud Messaging traffic to the Freshchat SDK. Incoming messages are passed on
 * only when Freshchat recognises them as its own, and the rest are ignored here. Each refreshed
 * token is registered with Freshchat so its pushes can reach this device.
 */
package com.zenmelin.puppr.services

import android.util.Log
import com.freshchat.consumer.sdk.Freshchat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class PupprFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (Freshchat.isFreshchatNotification(remoteMessage)) {
            Freshchat.handleFcmMessage(this, remoteMessage)
        }
    }

    override fun onNewToken(token: String) {
        Log.d("Firebase Token", "Refreshed token: $token")
        val freshchat = Freshchat.getInstance(this)
        freshchat.setPushRegistrationToken(token)
    }
}
