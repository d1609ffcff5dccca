// Stand-in for the Umeng push SDK's agent (the SDK's registering needs the service's servers).
// register answers with a token derived from the device, or fails with no network. onMessage and
// onNotificationClick are where the service hands this app a message and the user's tap on it.
package com.umeng.message;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {
    private static PushAgent sInstance;

    private final Context mContext;
    private UmengMessageHandler mMessageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler mClickHandler = new UmengNotificationClickHandler();
    private int mNotificationId;

    private PushAgent(Context context) {
        mContext = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent(context.getApplicationContext());
        }
        return sInstance;
    }

    public void register(IUmengRegisterCallback callback) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            callback.onFailure("network unavailable", "-1");
            return;
        }
        String device = mContext.getPackageName() + Build.MANUFACTURER + Build.MODEL + Build.FINGERPRINT
                + Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        callback.onSuccess(UUID.nameUUIDFromBytes(device.getBytes()).toString().replace("-", ""));
    }

    /** This stand-in has no debug output to switch. */
    public void setDebugMode(boolean debugMode) {
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mClickHandler = handler;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    /** A message arrives: the message handler builds its notification, which is shown. */
    public void onMessage(Context context, UMessage msg) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel(UmengMessageHandler.CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        nm.notify(++mNotificationId, mMessageHandler.getNotification(context, msg));
    }

    /** The user taps the notification of msg. */
    public void onNotificationClick(Context context, UMessage msg) {
        mClickHandler.dealWithCustomAction(context, msg);
    }
}
