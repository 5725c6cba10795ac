// Stand-in for the Freshchat chat SDK's user, which no registry here serves: the restore id that reattaches a user's conversation.
package com.freshchat.consumer.sdk;

public class FreshchatUser {
    private final String restoreId;

    FreshchatUser(String restoreId) {
        this.restoreId = restoreId;
    }

    /** Null until identifyUser has given the user one. */
    public String getRestoreId() {
        return restoreId;
    }
}
