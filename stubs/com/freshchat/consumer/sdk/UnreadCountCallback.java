// Stand-in for the Freshchat chat SDK's unread-count callback, which no registry here serves.
package com.freshchat.consumer.sdk;

public interface UnreadCountCallback {
    void onResult(int unreadCount);
}
