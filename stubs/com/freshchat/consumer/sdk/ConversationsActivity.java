// Stand-in for the Freshchat chat SDK's conversation screen, which no registry here serves: a plain list of the chat messages that reached this install.
package com.freshchat.consumer.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;

public class ConversationsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONArray messages = Freshchat.getInstance(this).getMessages();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < messages.length(); i++) {
            if (i > 0) {
                text.append("\n\n");
            }
            text.append(messages.optString(i));
        }
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        TextView messageList = new TextView(this);
        messageList.setPadding(padding, padding, padding, padding);
        messageList.setText(text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(messageList);
        setContentView(scroll);
    }
}
