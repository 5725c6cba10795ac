// Stand-in for the Freshchat chat SDK, which no registry here serves: the chat user, restore id, pushes and unread count live in this install's SharedPreferences.
package com.freshchat.consumer.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Map;
import java.util.UUID;

public class Freshchat {
    /** Broadcast (LocalBroadcastManager) after identifyUser generated a new restore id. */
    public static final String FRESHCHAT_USER_RESTORE_ID_GENERATED = "com.freshchat.consumer.sdk.UserRestoreIdGenerated";
    /** Broadcast (LocalBroadcastManager) when a push raised the unread count or the conversation was read. */
    public static final String FRESHCHAT_UNREAD_MESSAGE_COUNT_CHANGED = "com.freshchat.consumer.sdk.UnreadCountChanged";
    /** A push is a chat message when its data holds source=freshchat; its text is under "body". */
    static final String PUSH_SOURCE_KEY = "source";
    static final String PUSH_SOURCE = "freshchat";
    static final String PUSH_BODY_KEY = "body";

    private static final String PREFS = "com.freshchat.consumer.sdk";
    private static final String KEY_EXTERNAL_ID = "externalId";
    private static final String KEY_RESTORE_ID = "restoreId";
    private static final String KEY_UNREAD = "unreadCount";
    private static final String KEY_MESSAGES = "messages";
    private static final String KEY_PUSH_TOKEN = "pushToken";
    private static final String KEY_PROPERTY = "property.";

    private static Freshchat instance;

    private final Context context;
    private final SharedPreferences prefs;
    private FreshchatConfig config;

    private Freshchat(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized Freshchat getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new Freshchat(app);
        }
        return instance;
    }

    public void init(FreshchatConfig config) {
        // Only keeps the config, which nothing here reads; the SDK's init sets up the chat with
        // this app id and key.
        this.config = config;
    }

    public FreshchatUser getUser() {
        return new FreshchatUser(prefs.getString(KEY_RESTORE_ID, null));
    }

    /**
     * With a restore id, the conversation kept under it is taken up again. Without one, the user
     * keeps the id already generated for it, or gets a new one, announced by
     * FRESHCHAT_USER_RESTORE_ID_GENERATED.
     */
    public void identifyUser(String externalId, String restoreId) {
        String storedRestoreId = prefs.getString(KEY_RESTORE_ID, null);
        if (restoreId == null || restoreId.isEmpty()) {
            if (storedRestoreId != null && externalId.equals(prefs.getString(KEY_EXTERNAL_ID, null))) {
                return;
            }
            restoreId = UUID.randomUUID().toString();
            switchUser(externalId, restoreId, storedRestoreId);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(FRESHCHAT_USER_RESTORE_ID_GENERATED));
        } else {
            switchUser(externalId, restoreId, storedRestoreId);
        }
    }

    private void switchUser(String externalId, String restoreId, String storedRestoreId) {
        SharedPreferences.Editor editor = prefs.edit()
                .putString(KEY_EXTERNAL_ID, externalId)
                .putString(KEY_RESTORE_ID, restoreId);
        if (!restoreId.equals(storedRestoreId)) {
            // another conversation: the messages and count kept here belonged to the previous one
            editor.remove(KEY_MESSAGES).remove(KEY_UNREAD);
        }
        editor.commit();
    }

    public void setUserProperties(Map<String, String> properties) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, String> property : properties.entrySet()) {
            editor.putString(KEY_PROPERTY + property.getKey(), property.getValue());
        }
        editor.apply();
    }

    public void setPushRegistrationToken(String token) {
        // Only saved in this install's preferences; the SDK also hands the token to the chat
        // service so its pushes can reach the device.
        prefs.edit().putString(KEY_PUSH_TOKEN, token).apply();
    }

    /** Answers on the main thread. */
    public void getUnreadCountAsync(UnreadCountCallback callback) {
        int count = prefs.getInt(KEY_UNREAD, 0);
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(count));
    }

    public static boolean isFreshchatNotification(RemoteMessage message) {
        return PUSH_SOURCE.equals(message.getData().get(PUSH_SOURCE_KEY));
    }

    /** Keeps the pushed message in the conversation and counts it as unread. */
    public static void handleFcmMessage(Context context, RemoteMessage message) {
        // Only stores and counts the message; unlike the SDK, this stub shows no notification for
        // the push.
        Freshchat chat = getInstance(context);
        String body = message.getData().get(PUSH_BODY_KEY);
        synchronized (chat) {
            JSONArray messages = chat.getMessages();
            messages.put(body != null ? body : "");
            chat.prefs.edit()
                    .putString(KEY_MESSAGES, messages.toString())
                    .putInt(KEY_UNREAD, chat.prefs.getInt(KEY_UNREAD, 0) + 1)
                    .commit();
        }
        LocalBroadcastManager.getInstance(chat.context).sendBroadcast(new Intent(FRESHCHAT_UNREAD_MESSAGE_COUNT_CHANGED));
    }

    /** Opens the conversation, which marks its messages read. */
    public static void showConversations(Context context) {
        Freshchat chat = getInstance(context);
        chat.prefs.edit().putInt(KEY_UNREAD, 0).commit();
        LocalBroadcastManager.getInstance(chat.context).sendBroadcast(new Intent(FRESHCHAT_UNREAD_MESSAGE_COUNT_CHANGED));
        Intent intent = new Intent(context, ConversationsActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    JSONArray getMessages() {
        try {
            return new JSONArray(prefs.getString(KEY_MESSAGES, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
