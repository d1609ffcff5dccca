package org.cocos2dx.lua.agoreUtil;

import android.content.Context;
import android.os.Looper;
import android.view.SurfaceView;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * Owns the RTC engine. The engine is created on this thread, with the app id that
 * AgoreUtil.createInstance stored, once its Looper is prepared; the thread then loops until exit().
 */
public class WorkerThread extends Thread {
    private final Context mContext;

    private final EngineConfig mEngineConfig = new EngineConfig();

    private final MyEngineEventHandler mEngineEventHandler = new MyEngineEventHandler();

    private RtcEngine mRtcEngine;

    private Looper mLooper;

    private boolean mReady;

    public WorkerThread(Context context) {
        mContext = context;
    }

    @Override
    public void run() {
        Looper.prepare();
        mRtcEngine = RtcEngine.create(mContext, AgoreUtil.Agore_ID, mEngineEventHandler.mRtcEventHandler);
        synchronized (this) {
            mLooper = Looper.myLooper();
            mReady = true;
            notifyAll();
        }
        Looper.loop();

        // A worker that ends takes its engine out of the channel.
        mRtcEngine.leaveChannel();
    }

    /**
     * Blocks until the Looper is prepared and the engine exists.
     */
    public synchronized void waitForReady() {
        while (!mReady) {
            try {
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends the loop, so that run() returns.
     */
    public synchronized void exit() {
        if (mLooper != null) {
            mLooper.quit();
        }
    }

    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    public EngineConfig getEngineConfig() {
        return mEngineConfig;
    }

    public MyEngineEventHandler eventHandler() {
        return mEngineEventHandler;
    }

    /**
     * Video on, at the given profile. AgoreUtil passes no encryption key or mode, so the channel is
     * not encrypted.
     */
    public void configEngine(int videoProfile, String encryptionKey, String encryptionMode) {
        mRtcEngine.enableVideo();
        mRtcEngine.setVideoProfile(videoProfile, false);
    }

    /**
     * start: the local video is shown on view and the preview runs; otherwise the preview stops.
     */
    public void preview(boolean start, SurfaceView view, int uid) {
        if (start) {
            mRtcEngine.setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            mRtcEngine.startPreview();
        } else {
            mRtcEngine.stopPreview();
        }
    }

    public void joinChannel(String channel, int uid) {
        mRtcEngine.joinChannel(null, channel, "", uid);
        mEngineConfig.mChannel = channel;
        mEngineConfig.mUid = uid;
    }

    public void leaveChannel(String channel) {
        mRtcEngine.leaveChannel();
        mEngineConfig.reset();
    }
}
