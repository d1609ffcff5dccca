package org.cocos2dx.lua;

import android.os.Bundle;

import org.cocos2dx.lua.agoreUtil.AGApplication;
import org.cocos2dx.lua.agoreUtil.AgoreUtil;

/**
 * The launcher activity. It sets up the video bridge that the Lua scripts call, at the game's
 * design size, and ends the RTC worker when it goes.
 */
public class AppActivity extends BaseAppActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AgoreUtil.getAgoreInstence();
        AgoreUtil.createInstance(this, agoraAppID, 1280, 720);
    }

    @Override
    protected void onDestroy() {
        ((AGApplication) getApplication()).deInitWorkerThread();
        super.onDestroy();
    }
}
