package org.cocos2dx.lua;

import java.util.HashMap;

/**
 * Keeps the push data (token, last message) for the game to read.
 */
public class PushDataManager {
    private static PushDataManager mInstance;

    private final HashMap<String, String> mMapData = new HashMap<String, String>();

    public static synchronized PushDataManager getInstance() {
        if (mInstance == null) {
            mInstance = new PushDataManager();
        }
        return mInstance;
    }

    /**
     * replace says whether a value already kept under key is overwritten.
     */
    public synchronized void setMapData(String key, String value, boolean replace) {
        if (replace || !mMapData.containsKey(key)) {
            mMapData.put(key, value);
        }
    }

    public synchronized String getMapData(String key) {
        return mMapData.get(key);
    }
}
