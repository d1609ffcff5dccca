package org.cocos2dx.lua.agoreUtil;

import android.view.SurfaceView;

/**
 * One user's entry in AgoreUtil: the view shown for it, where it stands, and the mute flags ("1"
 * muted) that Lua and the engine set.
 */
public class UserStatusData {
    public SurfaceView mView;

    private String mAudioMuted;

    private String mVideoMuted;

    private VideoInfoData mVideoInfoData;

    /**
     * The uid is the entry's key in AgoreUtil; status and volume are passed as 50 and 0 and not read.
     */
    public UserStatusData(int uid, SurfaceView view, Integer status, int volume, String audioMuted, String videoMuted, VideoInfoData videoInfoData) {
        mView = view;
        mAudioMuted = audioMuted;
        mVideoMuted = videoMuted;
        mVideoInfoData = videoInfoData;
    }

    public void setSuerfaceView(SurfaceView view) {
        mView = view;
    }

    public void setVideoInfo(VideoInfoData videoInfoData) {
        mVideoInfoData = videoInfoData;
    }

    public VideoInfoData getVideoInfoData() {
        return mVideoInfoData;
    }

    public String getmAudioMuted() {
        return mAudioMuted;
    }

    public void setmAudioMuted(String audioMuted) {
        mAudioMuted = audioMuted;
    }

    public String getmVideoMuted() {
        return mVideoMuted;
    }

    public void setmVideoMuted(String videoMuted) {
        mVideoMuted = videoMuted;
    }
}
