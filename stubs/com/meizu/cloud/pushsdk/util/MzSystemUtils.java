// Stand-in for the Meizu push SDK (not served): tells a Meizu phone by its brand or maker.
package com.meizu.cloud.pushsdk.util;

import android.os.Build;

public class MzSystemUtils {
    public static boolean isBrandMeizu() {
        return "meizu".equalsIgnoreCase(Build.BRAND) || "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
