// Stand-in for the Meizu push SDK (not served; its service runs only on Meizu phones): keeps which
// app id and key this app is registered with, null when it is not.
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {
    public static String registeredAppId;
    public static String registeredAppKey;

    public static void register(Context context, String appId, String appKey) {
        registeredAppId = appId;
        registeredAppKey = appKey;
    }

    public static void unRegister(Context context, String appId, String appKey) {
        registeredAppId = null;
        registeredAppKey = null;
    }
}
