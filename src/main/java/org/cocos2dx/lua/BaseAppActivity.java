package org.cocos2dx.lua;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity base. The ids below are settings: put the values given by each service here.
 */
public class BaseAppActivity extends Cocos2dxActivity {
    public static String meizuAppID = "MEIZU_APP_ID";
    public static String meizuAppKey = "MEIZU_APP_KEY";

    public static String agoraAppID = "RTC_APP_ID";
}
