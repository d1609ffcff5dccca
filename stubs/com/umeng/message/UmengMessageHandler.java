// Stand-in for the Umeng push SDK (registering needs the service's servers): builds the
// notification shown for a delivered message.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    static final String CHANNEL_ID = "push";

    /** The default: a plain notification with the message's title and text. */
    public Notification getNotification(Context context, UMessage msg) {
        return new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(msg.title)
                .setContentText(msg.text)
                .build();
    }
}
