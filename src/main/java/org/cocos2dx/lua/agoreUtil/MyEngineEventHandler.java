/*
 * Fans the RTC engine's callbacks out to a set of AGEventHandler receivers. WorkerThread passes
 * mRtcEventHandler to RtcEngine.create, so every event goes, unchanged, to each handler registered
 * at that moment. Three callbacks have AGEventHandler methods of their own. Video mute, audio mute
 * and a lost connection go through onExtraCallback as types 6, 7 and 20.
 */
package org.cocos2dx.lua.agoreUtil;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Owns the IRtcEngineEventHandler the engine is created with and forwards its events to every
 * registered AGEventHandler. A handler may remove itself while an event is being forwarded.
 */
public class MyEngineEventHandler {
    /**
     * Iteration walks a snapshot, so a handler that removes itself mid-event causes no
     * ConcurrentModificationException and still gets that event. Adding the same handler twice
     * registers it once.
     */
    private final CopyOnWriteArraySet<AGEventHandler> mEventHandlerList = new CopyOnWriteArraySet<AGEventHandler>();

    public void addEventHandler(AGEventHandler handler) {
        mEventHandlerList.add(handler);
    }

    public void removeEventHandler(AGEventHandler handler) {
        mEventHandlerList.remove(handler);
    }

    final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            for (AGEventHandler handler : mEventHandlerList) {
                handler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            }
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            for (AGEventHandler handler : mEventHandlerList) {
                handler.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            for (AGEventHandler handler : mEventHandlerList) {
                handler.onUserOffline(uid, reason);
            }
        }

        // The types below are the ones AgoreUtil.doHandleExtraCallback acts on.
        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            forwardExtra(6, uid, muted);
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            forwardExtra(7, uid, muted);
        }

        @Override
        public void onConnectionLost() {
            forwardExtra(20);
        }
    };

    /**
     * data travels as the varargs array: forwardExtra(6, 9, true) gives each handler type 6 and
     * {9, true}. onConnectionLost passes nothing, so handlers get an empty array, not null.
     */
    private void forwardExtra(int type, Object... data) {
        for (AGEventHandler handler : mEventHandlerList) {
            handler.onExtraCallback(type, data);
        }
    }
}
