// Stand-in for the RTC SDK's event callbacks (the SDK is served only with native libraries that do
// not load here). The engine calls these on the main thread; each does nothing unless overridden.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
    public static class AudioVolumeInfo {
        public int uid;
    }

    public static class RemoteVideoStats {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    /** reason: 0 the user left, 1 the user dropped. */
    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onConnectionLost() {
    }
}
