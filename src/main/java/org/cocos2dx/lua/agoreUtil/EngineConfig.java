package org.cocos2dx.lua.agoreUtil;

/**
 * The uid and the channel of the current session.
 */
public class EngineConfig {
    public int mUid;

    public String mChannel;

    /**
     * Forgets the channel after leaving it. The uid stays for the next join.
     */
    public void reset() {
        mChannel = null;
    }
}
