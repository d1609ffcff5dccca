package org.cocos2dx.lua.agoreUtil;

/**
 * What a receiver of engine events implements; MyEngineEventHandler forwards to every registered
 * one. Events without a method of their own arrive through onExtraCallback with a type number.
 */
public interface AGEventHandler {
    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onExtraCallback(int type, Object... data);
}
