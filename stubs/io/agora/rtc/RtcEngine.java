// Stand-in for the RTC SDK's engine (the SDK is served only with native libraries that do not load
// here and a network that is not reached). Channels live inside this process: engines that join the
// same channel name see each other, and what one does reaches the others' event handlers, posted to
// the main thread as the network would deliver it. No media flows; the public fields are the
// engine's state, for a run to read. loseConnection() stands for the network going away.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Imitates the RTC engine within one process: engines that join the same channel name are kept in
 * a shared static map and pass each other join, leave, mute and first-frame callbacks, while the
 * other calls only set public fields, with no media and no network.
 */
public class RtcEngine {
    private static final Map<String, List<RtcEngine>> channels = new HashMap<String, List<RtcEngine>>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final IRtcEngineEventHandler mHandler;
    private long mJoinedAt;

    public final String appId;
    public String channel;
    public int uid;
    public int videoProfile;
    public VideoCanvas localCanvas;
    public final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<Integer, VideoCanvas>();
    public boolean previewing;
    public boolean videoEnabled;
    public boolean audioEnabled = true;
    public boolean localVideoMuted;
    public boolean localAudioMuted;
    public boolean allRemoteVideoMuted;
    public boolean allRemoteAudioMuted;
    public final Set<Integer> mutedRemoteVideo = new HashSet<Integer>();
    public final Set<Integer> mutedRemoteAudio = new HashSet<Integer>();

    private RtcEngine(String appId, IRtcEngineEventHandler handler) {
        this.appId = appId;
        mHandler = handler;
    }

    /**
     * Ignores the context and cannot fail, unlike the SDK's create, which declares that it throws
     * when the engine cannot be started.
     */
    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(appId, handler);
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    private interface Event {
        void on(IRtcEngineEventHandler handler);
    }

    private void post(final Event event) {
        mMainHandler.post(new Runnable() {
            public void run() {
                event.on(mHandler);
            }
        });
    }

    /** Call with channels held. */
    private void toOthers(Event event) {
        if (channel != null) {
            for (RtcEngine other : channels.get(channel)) {
                if (other != this) {
                    other.post(event);
                }
            }
        }
    }

    private void firstFrameFrom(final int senderUid) {
        final int elapsed = (int) (SystemClock.elapsedRealtime() - mJoinedAt);
        post(new Event() {
            public void on(IRtcEngineEventHandler handler) {
                // Width and height are always 0 here, where the SDK reports the decoded stream's
                // size, and the event fires as soon as both users share the channel, whatever
                // their video or mute state.
                handler.onFirstRemoteVideoDecoded(senderUid, 0, 0, elapsed);
            }
        });
    }

    /** Returns -17 (join rejected) while this engine is in a channel. */
    public int joinChannel(String token, final String channelName, String optionalInfo, final int optionalUid) {
        synchronized (channels) {
            if (channel != null) {
                return -17;
            }
            channel = channelName;
            uid = optionalUid;
            mJoinedAt = SystemClock.elapsedRealtime();
            post(new Event() {
                public void on(IRtcEngineEventHandler handler) {
                    // Elapsed is fixed at 0, where the SDK gives the time since joinChannel was
                    // called.
                    handler.onJoinChannelSuccess(channelName, optionalUid, 0);
                }
            });
            List<RtcEngine> members = channels.get(channelName);
            if (members == null) {
                members = new ArrayList<RtcEngine>();
                channels.put(channelName, members);
            }
            for (RtcEngine other : members) {
                firstFrameFrom(other.uid);
                other.firstFrameFrom(optionalUid);
            }
            members.add(this);
            return 0;
        }
    }

    public int leaveChannel() {
        leave(0);
        return 0;
    }

    /** The network goes away: the others see this user drop, and this engine reports the loss. */
    public void loseConnection() {
        leave(1);
        post(new Event() {
            public void on(IRtcEngineEventHandler handler) {
                handler.onConnectionLost();
            }
        });
    }

    private void leave(final int reason) {
        synchronized (channels) {
            if (channel == null) {
                return;
            }
            final int leaverUid = uid;
            toOthers(new Event() {
                public void on(IRtcEngineEventHandler handler) {
                    handler.onUserOffline(leaverUid, reason);
                }
            });
            List<RtcEngine> members = channels.get(channel);
            members.remove(this);
            if (members.isEmpty()) {
                channels.remove(channel);
            }
            channel = null;
        }
    }

    public int muteLocalVideoStream(final boolean muted) {
        synchronized (channels) {
            localVideoMuted = muted;
            final int senderUid = uid;
            toOthers(new Event() {
                public void on(IRtcEngineEventHandler handler) {
                    handler.onUserMuteVideo(senderUid, muted);
                }
            });
        }
        return 0;
    }

    public int muteLocalAudioStream(final boolean muted) {
        synchronized (channels) {
            localAudioMuted = muted;
            final int senderUid = uid;
            toOthers(new Event() {
                public void on(IRtcEngineEventHandler handler) {
                    handler.onUserMuteAudio(senderUid, muted);
                }
            });
        }
        return 0;
    }

    public int muteRemoteVideoStream(int uid, boolean muted) {
        return keep(mutedRemoteVideo, uid, muted);
    }

    public int muteRemoteAudioStream(int uid, boolean muted) {
        return keep(mutedRemoteAudio, uid, muted);
    }

    private static int keep(Set<Integer> muted, int uid, boolean mute) {
        if (mute) {
            muted.add(uid);
        } else {
            muted.remove(uid);
        }
        return 0;
    }

    public int muteAllRemoteVideoStreams(boolean muted) {
        allRemoteVideoMuted = muted;
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        allRemoteAudioMuted = muted;
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int disableVideo() {
        videoEnabled = false;
        return 0;
    }

    public int enableAudio() {
        audioEnabled = true;
        return 0;
    }

    public int disableAudio() {
        audioEnabled = false;
        return 0;
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        videoProfile = profile;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        localCanvas = local;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        remoteCanvases.put(remote.uid, remote);
        return 0;
    }

    public int startPreview() {
        previewing = true;
        return 0;
    }

    public int stopPreview() {
        previewing = false;
        return 0;
    }
}
