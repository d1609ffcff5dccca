package org.cocos2dx.lua.agoreUtil;

public class ConstantApp {
    /**
     * Video profiles of the RTC engine, by its numbering; [0] is the one joinChannel configures.
     * 30 is 640x360 at 15 fps.
     */
    public static final int[] VIDEO_PROFILES = {30};
}
