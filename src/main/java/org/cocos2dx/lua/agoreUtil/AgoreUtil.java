/*
 * Bridges a Lua game layer to an Agora RTC engine by placing local and remote video surfaces
 * inside one full-screen FrameLayout laid over the activity. The Lua-facing static methods take
 * comma- and semicolon-delimited strings. They convert design-space rectangles to screen pixels
 * with getRealRect and keep per-user state in a static map keyed by the decimal uid string. View
 * work is posted to the UI thread, either directly with runOnUiThread or through the Handler built
 * in createInstance, while results for Lua go back through runOnGLThread. getAgoreInstence and
 * createInstance must run before anything else, because the static methods dereference mAgoreUtil,
 * mContext, mLayout and handler without checks.
 */
package org.cocos2dx.lua.agoreUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

/**
 * Lazily created singleton whose state is all static, so the instance serves as the engine event
 * handler and as the receiver for the private helpers.
 */
public class AgoreUtil implements AGEventHandler {
    /**
     * Holds the key passed to createInstance; no method shown here reads it back.
     */
    public static String Agore_ID = "";

    /**
     * Lua function handle set by joinChannel; -1 means none, and luaFuncCallBack skips the call in
     * that case.
     */
    private static int _luaCallbackFunction = -1;

    /**
     * Screen size in pixels; createInstance replaces these defaults with the real display metrics.
     */
    private static int mWinWidth = 1024;
    private static int mWinHeight = 768;

    /**
     * Design resolution of the Lua scene, set by createInstance; getRealRect scales from these
     * units to pixels.
     */
    private static float designWinWidth = 1280;
    private static float designWinHeight = 720;

    /**
     * Lua handle that receives "1" when extra callback type 20 shuts the session down; it is 0
     * until bindAgoraFoeceQuit sets it.
     */
    private static int _bindAgoraFoeceQuitHandler = 0;

    private static EngineConfig mEngineConfig;

    /**
     * Per-user video and mute state keyed by the uid as a decimal string. Entries are added on the
     * calling thread in addRemoteVideo and removed on the UI thread, which is why a concurrent map
     * is used.
     */
    private static ConcurrentHashMap<String, UserStatusData> mUserStatusDatas = new ConcurrentHashMap<String, UserStatusData>();

    private static Context mContext;

    private static RtcEngine mRtcEngine;

    private static FrameLayout mLayout;

    private static AgoreUtil mAgoreUtil;


    private static Handler handler;

    /**
     * Returns the single instance and creates it on the first call; handler messages and every
     * static entry point use mAgoreUtil, so this must run before them.
     */
    public static AgoreUtil getAgoreInstence(){
        if(mAgoreUtil == null){
            mAgoreUtil = new AgoreUtil();
        }

        return mAgoreUtil;
    }




    /**
     * Stores the Lua handle that is invoked when the engine forces the session down (extra
     * callback type 20).
     */
    public static void bindAgoraFoeceQuit(int callFun){
        Log.v("BaseAppActivity", "bindAgoraFoeceQuit" + callFun);
        _bindAgoraFoeceQuitHandler = callFun;
    }

    /**
     * Must run on a thread with a Looper, normally the main thread, because new Handler() binds to
     * the current thread's Looper. It also adds the overlay layout and starts the worker thread
     * that rtcEngine(), worker(), config() and event() depend on.
     */
    public static void createInstance(Context context, String Agore_Key,float dw,float dh){
        designWinWidth = dw;
        designWinHeight = dh;
        Agore_ID = Agore_Key;
        AgoreUtil.mContext = context;

        AgoreUtil.createFrameLayout();
        mEngineConfig = new EngineConfig();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The saved uid defaults to 0 when the preference is absent.
        mEngineConfig.mUid = pref.getInt("pOCXx_uid", 0);

        // Reads the real display size so that getRealRect can scale design coordinates.
        DisplayMetrics dm = new DisplayMetrics();
        ((AppActivity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);

        mWinWidth = dm.widthPixels;
        mWinHeight = dm.heightPixels;

        ((AGApplication)((AppActivity)mContext).getApplication()).initWorkerThread();

        // Message 1 renders a remote user's view from its stored rect (arg1 = uid). Message 2 sets
        // a view's visibility (arg1 = uid, arg2 = a View visibility value). Both helpers post to
        // the UI thread again.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        mAgoreUtil.doRenderRemoteUi(msg.arg1,null);
                        break;
                    case 2:
                        mAgoreUtil.setVideoMuted(""+msg.arg1,msg.arg2);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * The layout fills the activity content and is added above the existing content; every video
     * surface is a child of it.
     */
    public static void createFrameLayout() {
        mLayout = new FrameLayout(mContext);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        ((AppActivity)mContext).addContentView(mLayout,p);
    }

    /**
     * channelStr has the form "channel,uid;x,y,w,h". The first segment must contain a comma and a
     * second segment must follow, or the array indexing below throws. The Lua handle replaces any
     * earlier one. The returned empty string is only an acknowledgement, because the real work
     * runs later on the UI thread.
     */
    public static String joinChannel(final String channelStr, int handler) {
        _luaCallbackFunction = handler;

        String[] tempList = channelStr.split(";");
        String[][] channelList = new String[tempList.length][];
        System.out.println(tempList.length);
        for (int i = 0; i < tempList.length; i++) {
            // The -1 limit keeps trailing empty fields, so "room," yields an empty uid rather than
            // a one-element array.
            channelList[i] = tempList[i].split(",", -1);
        }


        // Empty fields fall back to channel "-1" and uid "0"; for example, "room,;..." joins
        // "room" with uid 0.
        String channel = "-1";
        if (!channelList[0][0].isEmpty()) {
            channel = channelList[0][0];
        }
        String uidStr = "0";
        if (!channelList[0][1].isEmpty()) {
            uidStr = channelList[0][1];
        }

        final String finalChannel = channel;

        final String uid = uidStr;

        final String[] localRect = channelList[1];

        ((AppActivity)mContext).runOnUiThread(new Runnable() {
            public void run() {
                mEngineConfig.mChannel = finalChannel;
                // Any view left from an earlier join for the same uid is removed first, so the
                // layout never holds two surfaces for one user.
                if(mAgoreUtil.fetchSessionOfUid(uid) != null && mAgoreUtil.fetchSessionOfUid(uid).mView != null) {
                    mLayout.removeView(mAgoreUtil.fetchSessionOfUid(uid).mView);
                    mAgoreUtil.fetchSessionOfUid(uid).mView = null;
                }

                SurfaceView surfaceV = mAgoreUtil.drawLocalSurface();

                int[] realRect = getRealRect(localRect);
                

                // Add to the local container
                FrameLayout.LayoutParams cameraFL = new FrameLayout.LayoutParams(realRect[2], realRect[3], Gravity.TOP);
                cameraFL.setMargins(realRect[0], realRect[1], 0, 0);
                // Index 0 puts the surface behind the layout's other children, so views added
                // later draw over it.
                mLayout.addView(surfaceV, 0, cameraFL);

                // Add to UserlistData
                VideoInfoData videoInfoData = new VideoInfoData(realRect[0], realRect[1], realRect[2], realRect[3], 0, 1, 1);
                // An existing entry keeps its mute flags and only gets the new rect and surface,
                // which lets the stored mute state be reapplied below.
                if(mAgoreUtil.fetchSessionOfUid(uid) == null){
                    UserStatusData userStatusData = new UserStatusData(Integer.parseInt(uid), surfaceV, 50, 0, "0", "0", videoInfoData);
                    mUserStatusDatas.put(uid, userStatusData);
                }else{
                    mUserStatusDatas.get(uid).setVideoInfo(videoInfoData);
                    mUserStatusDatas.get(uid).setSuerfaceView(surfaceV);
                }
                
                // Engine setup runs in this order: configure, start the local preview on the new
                // surface, then join. The singleton is registered for events only after the join
                // call is issued.
                mAgoreUtil.worker().configEngine(ConstantApp.VIDEO_PROFILES[0], null, null);
                mAgoreUtil.worker().preview(true, surfaceV, Integer.parseInt(uid));
                mAgoreUtil.worker().joinChannel(finalChannel, Integer.parseInt(uid));

                mAgoreUtil.event().addEventHandler(mAgoreUtil);
                // After joining, the local view is made visible and the stored video and audio
                // mute flags are pushed back to the engine, so a rejoin keeps earlier mute
                // choices.
                mAgoreUtil.setVideoMuted(uid,View.VISIBLE);
                mAgoreUtil._optLocalVideoStream(""+uid,mUserStatusDatas.get(uid).getmVideoMuted());
                mAgoreUtil._optLocalAudioStream(""+uid,mUserStatusDatas.get(uid).getmAudioMuted());
            }
        });

        return  "";
    }

    /**
     * localRect holds x, y, w, h in design units: x and y are the rect's centre, and y counts up
     * from the bottom. Scaling uses the width ratio only (rateW), and offsetY adds half the height
     * gap between the screen and the design aspect ratio. Example: design 1280x720 on a 1920x1080
     * screen gives rateW 0.6667 and offsetY 0. Input 640,360,320,180 then gives left 960-240 =
     * 720, top (720-360-90)*1.5 = 405, width 480 and height 270. The result is left, top, width,
     * height in pixels.
     */
    public static int[] getRealRect(String[] localRect){
        int[] rect = new int[4];
        float rateW = (designWinWidth / mWinWidth);

        // Vertical offset between the window and the design aspect ratio
        float offsetY = Math.abs(mWinHeight - mWinWidth * designWinHeight / designWinWidth);

        rect[0] = (int) (Float.parseFloat(localRect[0]) / rateW - Float.parseFloat(localRect[2]) / rateW / 2);
        rect[1] = (int) ((designWinHeight - Float.parseFloat(localRect[1]) - Float.parseFloat(localRect[3]) / 2) / rateW + offsetY / 2);

        rect[2] = (int) (Float.parseFloat(localRect[2]) / rateW);
        rect[3] = (int) (Float.parseFloat(localRect[3]) / rateW);


        return rect;
    }

    /**
     * Returns the entry whose key equals uid, or null if there is none; this gives the same result
     * as mUserStatusDatas.get(uid). uid must not be null.
     */
    private UserStatusData fetchSessionOfUid(String uid) {
        Iterator<Map.Entry<String, UserStatusData>> iter = mUserStatusDatas.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, UserStatusData> entry = iter.next();
            if(uid.equals(entry.getKey()))
            {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * dicStr is "uid,visibility". An empty uid becomes -1, which matches no entry, and an empty
     * visibility becomes 4, the value of View.INVISIBLE. Both fields must parse as int, and the
     * update goes through handler message 2.
     */
    public static String hideViewByUid(final String dicStr, int handl){

        final int uid ;
        final int muted;


        String[] strList = dicStr.split(",", -1);
        String uidStr;
        if (!strList[0].isEmpty()) {
            uidStr = strList[0];
        } else {
            uidStr = "-1";
        }

        String mutedStr;
        if (!strList[1].isEmpty()) {
            mutedStr = strList[1];
        } else {
            mutedStr = "4";
        }

        System.out.println(mUserStatusDatas);
        Message msg = new Message();
        msg.what = 2;
        uid = Integer.parseInt(uidStr);
        muted = Integer.parseInt(mutedStr);
        msg.arg1 = uid;
        msg.arg2 = muted;
        handler.sendMessage(msg);

        return "";
    }

    /**
     * muted is applied as a View visibility value (VISIBLE, INVISIBLE or GONE), not as a mute
     * flag; entries without a view are left alone.
     */
    private void  setVideoMuted(String uid ,final Integer muted){
        final String finalUid = uid;
        ((AppActivity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserStatusData userStatusData = fetchSessionOfUid(finalUid);
                if(userStatusData != null && userStatusData.mView != null) {
                    userStatusData.mView.setVisibility(muted);
                }
            }
        });

    }

    /**
     * Redraws the remote view for uid on the UI thread. Any old surface is removed. A new surface
     * is created, bound to the engine's remote stream and placed at the stored rect only when the
     * entry has VideoInfoData. realRect is not read, because the position comes from the entry.
     */
    private void  doRenderRemoteUi(int uid, int[] realRect){
        final int finalUid = uid;
        ((AppActivity)mContext).runOnUiThread(new Runnable() {
            public void run() {
                UserStatusData userStatusData = mAgoreUtil.fetchSessionOfUid(""+finalUid);

                if(userStatusData != null){
                    if(userStatusData.mView != null){
                        mLayout.removeView(userStatusData.mView);
                        userStatusData.mView = null;
                    }
                    if(userStatusData.getVideoInfoData() != null) {
                        SurfaceView surfaceV = mAgoreUtil.drawLocalSurface();

                        // RENDER_MODE_HIDDEN fills the whole surface and crops the video to keep
                        // its aspect ratio.
                        mAgoreUtil.rtcEngine().setupRemoteVideo(new VideoCanvas(surfaceV, VideoCanvas.RENDER_MODE_HIDDEN, finalUid));

                        int mWidth = 0;
                        int mHeight = 0;
                        int mPosX = 0;
                        int mPosY = 0;
                        mWidth = userStatusData.getVideoInfoData().mWidth;
                        mHeight = userStatusData.getVideoInfoData().mHeight;
                        mPosX = userStatusData.getVideoInfoData().mPosX;
                        mPosY = userStatusData.getVideoInfoData().mPosY;
                        FrameLayout.LayoutParams cameraFL = new FrameLayout.LayoutParams(mWidth, mHeight, Gravity.TOP);
                        cameraFL.setMargins(mPosX, mPosY, 0, 0);
                        // mView was cleared above, so the new surface has to be stored before the
                        // visibility call on the next line.
                        userStatusData.setSuerfaceView(surfaceV);
                        userStatusData.mView.setVisibility(View.VISIBLE);
                        mLayout.addView(surfaceV, 0, cameraFL);
                    }
                }
            }
        });
    }

    /**
     * dicStr is "uid;x,y,w,h" in design units. The existing view of uid is moved and resized
     * without changing its stored VideoInfoData, so resetVideoRect can later restore the stored
     * rect. Unknown uids are ignored.
     */
    public static String setViewPositionAndSizeByUid(final String dicStr, int handl){

        String[] tempList = dicStr.split(";");
        String[][] channelList = new String[tempList.length][];
        for (int i = 0; i < tempList.length; i++) {
            // Without the -1 limit, trailing empty fields are dropped, so all four rect values
            // must be present here.
            channelList[i] = tempList[i].split(",");
        }

        final int uid = Integer.parseInt(channelList[0][0]);
        final int[] realRect = getRealRect(channelList[1]);

        // The entry is looked up again inside the runnable because it may have been removed before
        // the runnable runs.
        if(mAgoreUtil.fetchSessionOfUid(""+uid) != null){
            ((AppActivity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(realRect[2], realRect[3], Gravity.TOP);
                    lp.setMargins(realRect[0], realRect[1], 0, 0);
                    UserStatusData userStatusData = mAgoreUtil.fetchSessionOfUid(""+uid);
                    if(userStatusData != null && userStatusData.mView != null){
                        userStatusData.mView.setLayoutParams(lp);
                    }

                }
            });
        }
        return "";
    }

    // 重新设置视频矩形
    public static String resetVideoRect(final String dicStr, int handl){
        // dicStr is the bare uid. The view goes back to the rect saved in its VideoInfoData,
        // undoing any setViewPositionAndSizeByUid move. Nothing happens if the entry, its rect or
        // its view is missing.
        final int uid = Integer.parseInt(dicStr);
        if(mAgoreUtil.fetchSessionOfUid(""+uid) != null){
            ((AppActivity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UserStatusData userStatusData = mAgoreUtil.fetchSessionOfUid(""+uid);
                    if(userStatusData == null || userStatusData.getVideoInfoData() == null || userStatusData.mView == null){
                        return;
                    }
                    VideoInfoData videoInfoData = userStatusData.getVideoInfoData();

                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(videoInfoData.mWidth,videoInfoData.mHeight, Gravity.TOP);
                    lp.setMargins(videoInfoData.mPosX, videoInfoData.mPosY, 0, 0);

                   userStatusData.mView.setLayoutParams(lp);
                }
            });
        }
        return "";
    }

    /**
     * dicStr is "uid;x,y,w,h". The entry is created or updated at once on the calling thread, and
     * message 1 renders it afterwards, so the entry and its rect already exist when
     * doRenderRemoteUi looks them up.
     */
    public static String addRemoteVideo(final String dicStr, int handl) {

        String[] tempList = dicStr.split(";");
        String[][] channelList = new String[tempList.length][];
        for (int i = 0; i < tempList.length; i++) {
            channelList[i] = tempList[i].split(",");
        }


        final int uid = Integer.parseInt(channelList[0][0]);
        final int[] realRect = getRealRect(channelList[1]);

        System.out.println(realRect);
        mAgoreUtil.createRemoteUserStatusData(uid,realRect);

        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = uid;
        handler.sendMessage(msg);


        return "";
    }


    /**
     * A null rect gives a new entry no VideoInfoData, so doRenderRemoteUi will not draw a view for
     * it; an existing entry keeps its rect.
     */
    private void createRemoteUserStatusData(int uid,int[] realRect){
        VideoInfoData videoInfoData = null;
        if(realRect != null){
            videoInfoData = new VideoInfoData(realRect[0], realRect[1], realRect[2], realRect[3], 0, 1, 1);
        }

        UserStatusData myUserStatusData = mAgoreUtil.fetchSessionOfUid(""+uid);
        if(myUserStatusData == null){
            // New remote entries start without a surface; the other constructor values match those
            // used for the local user in joinChannel.
            myUserStatusData = new UserStatusData(uid, null, 50, 0, "0", "0", videoInfoData);
            mUserStatusDatas.put(""+uid,myUserStatusData);
        }else if(videoInfoData != null){
            myUserStatusData.setVideoInfo(videoInfoData);
        }
    }

    /**
     * Removes every surface from the layout on the UI thread but keeps the map entries with their
     * rects and mute flags, so views can be rendered again later; removeAllVideo clears the map as
     * well.
     */
    public static void removeAllViews(){
        ((AppActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Iterator<Map.Entry<String, UserStatusData>> iter = mUserStatusDatas.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, UserStatusData> entry = iter.next();
                    UserStatusData value = entry.getValue();
                    if(value != null && value.mView != null){
                        mLayout.removeView(value.mView);
                        value.mView = null;
                    }
                }
            }
        });
    }

    /**
     * Teardown runs in this order: remove the event handler, leave the worker's channel, stop the
     * preview, reset the config, drop the views and release the Lua handle. The channel argument
     * is used only in the log line, and the handler argument is not read.
     */
    public static String leaveChannel(String channel, int handler) {
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
            mRtcEngine.enableVideo();
        }


        mAgoreUtil.event().removeEventHandler(mAgoreUtil);
        mAgoreUtil.worker().leaveChannel(mAgoreUtil.config().mChannel);
        mAgoreUtil.worker().preview(false, null, 0);

        mEngineConfig.reset();
        removeAllViews();
        Cocos2dxLuaJavaBridge.releaseLuaFunction(_luaCallbackFunction);

        System.out.print("leaveChannel "+ channel);

        return "leaveChannel";
    }

    /**
     * Creates an Agora renderer view. The media-overlay Z order places it above other surface
     * views but below the window, and the surface requests a translucent pixel format.
     */
    private SurfaceView drawLocalSurface() {
        SurfaceView surfaceV = RtcEngine.CreateRendererView(mContext);
        surfaceV.setZOrderOnTop(false);
        surfaceV.setZOrderMediaOverlay(true);
        surfaceV.getHolder().setFormat(PixelFormat.TRANSPARENT);

        return surfaceV;
    }

    /**
     * Tells Lua that a remote user's video can now be shown by passing that uid as a string to the
     * handle from joinChannel; width, height and elapsed are not passed on.
     */
    @Override
    public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {

        mAgoreUtil.luaFuncCallBack(""+uid);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        // Masking to a long prints the uid as an unsigned 32-bit value, so -1 prints as
        // 4294967295.
        System.out.println("onJoinChannelSuccess " + channel + " " + (uid & 0xFFFFFFFFl) + " " + elapsed);

        final int fuid = uid;
        ((AppActivity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                System.out.println("uid = " + fuid);
            }
        });
    }



    /**
     * A user leaving the channel loses both its view and its map entry, so a later addRemoteVideo
     * starts from a fresh entry.
     */
    @Override
    public void onUserOffline(int uid, int reason) {

        doRemoveRemoteUi(uid);
    }

    /**
     * removeVideobyUid calls removeView, so it is posted to the UI thread.
     */
    private void doRemoveRemoteUi(final int uid) {
        ((AppActivity) mContext).runOnUiThread(new Runnable() {
            public void run() {

                mAgoreUtil.removeVideobyUid(""+uid);
                System.out.println("doRemoveRemoteUi " + (uid & 0xFFFFFFFFl) + " ");
                System.out.println("uid = " + uid);

            }
        });
    }

    /**
     * dicStr is the bare uid string and must match the map key exactly, for example "123" and not
     * "0123".
     */
    public static String removeVideoByUid(final String dicStr, int handler){
        final String uid  = dicStr;

        ((AppActivity) mContext).runOnUiThread(new Runnable() {
            public void run() {

                mAgoreUtil.removeVideobyUid(uid);

            }
        });

             return "";
    }

    /**
     * Unlike removeAllViews, this also empties the map, so stored rects and mute flags are lost;
     * the argument is not read.
     */
    public static String removeAllVideo(final String dicStr, int handler){
        ((AppActivity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                Iterator<Map.Entry<String, UserStatusData>> iter = mUserStatusDatas.entrySet().iterator();
                UserStatusData value ;
                while (iter.hasNext()) {
                    Map.Entry<String, UserStatusData> entry = iter.next();
                     value = entry.getValue();
                    if(value != null) {
                        mLayout.removeView(value.mView);
                        value.mView = null;

                    }
                }
                mUserStatusDatas.clear();
            }
        });



        return "";
    }
    /**
     * Must run on the UI thread because it calls removeView; both callers post it there.
     */
    private void removeVideobyUid(String uid){
        UserStatusData userStatusData = mAgoreUtil.fetchSessionOfUid(uid);
        if(userStatusData != null){
            mLayout.removeView(userStatusData.mView);
            userStatusData.mView = null;
            mUserStatusDatas.remove(uid);
        }
    }

    /**
     * dicStr is "uid,muted", where "1" means muted. An empty uid becomes "-1" and an empty muted
     * field becomes "1". The call runs synchronously on the calling thread, and a missing comma
     * throws.
     */
    public static String optRemoteAudioStream(String dicStr, int handler){

        String[] strList = dicStr.split(",", -1);
        String uid;
        if (!strList[0].isEmpty()) {
            uid = strList[0];
        } else {
            uid = "-1";
        }

        String muted;
        if (!strList[1].isEmpty()) {
            muted = strList[1];
        } else {
            muted = "1";
        }

        mAgoreUtil._optRemoteAudioStream(uid,muted);
        return "";
    }
    /**
     * Only known uids are handled. The flag is stored before the engine call so the entry matches
     * the requested state, and any value other than "1" unmutes.
     */
    private void _optRemoteAudioStream(String uid, String muted) {

        UserStatusData userStatusData = mAgoreUtil.fetchSessionOfUid(uid);

                if (userStatusData != null) {
                    mAgoreUtil.fetchSessionOfUid(uid).setmAudioMuted(muted);
                    Boolean mutedb = muted.equals("1");
                    mAgoreUtil.rtcEngine().muteRemoteAudioStream(Integer.parseInt(uid), mutedb);
                }
            }

    /**
     * Applies to every remote stream at once and leaves the per-user mVideoMuted flags unchanged;
     * empty input mutes.
     */
    public static String optAllRemoteVideoStream(final String allMute, int handler){
        String muted;
        if (!allMute.isEmpty()) {
            muted = allMute;
        } else {
            muted = "1";
        }
        final Boolean mutedb = muted.equals("1");
        ((AppActivity)mContext).runOnUiThread(new Runnable() {
            public void run() {
                mAgoreUtil.rtcEngine().muteAllRemoteVideoStreams(mutedb);
            }
        });
        return  "";
    }

    /**
     * Uses the same "uid,muted" format and defaults as optRemoteAudioStream, but the engine call
     * is posted to the UI thread.
     */
    public static String optRemoteVideoStream(String dicStr, int handler){
        String[] strList = dicStr.split(",", -1);
        String uid;
        if (!strList[0].isEmpty()) {
            uid = strList[0];
        } else {
            uid = "-1";
        }

        String muted;
        if (!strList[1].isEmpty()) {
            muted = strList[1];
        } else {
            muted = "1";
        }

        mAgoreUtil._optRemoteVideoStream(uid,muted);
        return "";
    }

    private void _optRemoteVideoStream(final String uid, final String muted) {
        UserStatusData userStatusData = mAgoreUtil.fetchSessionOfUid(uid);
        if(userStatusData != null) {
            final Boolean mutedb = muted.equals("1");
            ((AppActivity)mContext).runOnUiThread(new Runnable() {
                public void run() {

                    // The entry is looked up again because it may have been removed between
                    // posting and running.
                    UserStatusData remoteStatus = mAgoreUtil.fetchSessionOfUid(uid);
                    if(remoteStatus != null){
                        remoteStatus.setmVideoMuted(muted);
                        mAgoreUtil.rtcEngine().muteRemoteVideoStream(Integer.parseInt(uid), mutedb);
                    }
                }
            });
        }
    }

    /**
     * dicStr is "uid,muted". The uid only selects which entry records the flag; the engine call
     * targets the local stream whenever that entry exists.
     */
    public static String optLocalAudioStream(String dicStr, int handler){
        String uid;
        String[] strList = dicStr.split(",", -1);

        if (!strList[0].isEmpty()) {
            uid = strList[0];
        } else {
            uid = "-1";
        }

        String muted;
        if (!strList[1].isEmpty()) {
            muted = strList[1];
        } else {
            muted = "1";
        }

        mAgoreUtil._optLocalAudioStream(uid,muted);


       return "";

    }
    private void _optLocalAudioStream(final String uid, final String muted) {

        UserStatusData userStatusData = mAgoreUtil.fetchSessionOfUid(uid);
        if(userStatusData != null) {
            final Boolean mutedb = muted.equals("1");
            ((AppActivity)mContext).runOnUiThread(new Runnable() {
                public void run() {

                    UserStatusData localStatus = mAgoreUtil.fetchSessionOfUid(uid);
                    if(localStatus != null){
                        localStatus.setmAudioMuted(muted);
                    }
                    // The engine call runs even if the entry vanished after posting; the outer
                    // check only required the entry to exist at call time.
                    mAgoreUtil.rtcEngine().muteLocalAudioStream(mutedb);

                }
            });
        }
    }

    /**
     * Uses the same parsing as optLocalAudioStream, but _optLocalVideoStream calls the engine
     * directly on the calling thread.
     */
    public static String optLocalVideoStream(String dicStr, int handler){
        String uid;
        String[] strList = dicStr.split(",", -1);

        if (!strList[0].isEmpty()) {
            uid = strList[0];
        } else {
            uid = "-1";
        }

        String muted;
        if (!strList[1].isEmpty()) {
            muted = strList[1];
        } else {
            muted = "1";
        }

        mAgoreUtil._optLocalVideoStream(uid,muted);
        return  "";
    }
    private void _optLocalVideoStream(String uid, String muted) {

        UserStatusData userStatusData = mAgoreUtil.fetchSessionOfUid(uid);
        if(userStatusData != null)
        {
            mAgoreUtil.fetchSessionOfUid(uid).setmVideoMuted( muted);

            final Boolean mutedb = muted.equals("1");
                mAgoreUtil.rtcEngine().muteLocalVideoStream(mutedb);
        }
    }

    /**
     * These four methods call the engine directly on the caller's thread; their arguments are not
     * read.
     */
    public static String enableVideo(String dicStr, int handler){
        mAgoreUtil.rtcEngine().enableVideo();
        return "";
    }

    public static String disableVideo(String dicStr, int handler){
        mAgoreUtil.rtcEngine().disableVideo();
        return "";
    }

    public static String enableAudio(String dicStr, int handler){
        mAgoreUtil.rtcEngine().enableAudio();
        return "";
    }

    public static String disableAudio(String dicStr, int handler){
        mAgoreUtil.rtcEngine().disableAudio();
        return "";
    }

    /**
     * Lua calls are posted to the GL thread, where Cocos2d-x runs the Lua state; with no handle
     * (-1) nothing is sent.
     */
    private void luaFuncCallBack(final String data){
        ((AppActivity)mContext).runOnGLThread(new Runnable() {
            public void run() {
                if (_luaCallbackFunction != -1) {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_luaCallbackFunction, data);
                }
            }
        });
    }

    /**
     * Works like luaFuncCallBack but takes an explicit handle; it is used to send the force-quit
     * notice.
     */
    private void executeluaFuncCallBack(final int callfun, final String data){
        ((AppActivity)mContext).runOnGLThread(new Runnable() {
            public void run() {
                if (callfun != -1) {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callfun, data);
                }
            }
        });
    }

    /**
     * Handling is posted to the UI thread because several cases in doHandleExtraCallback change
     * views.
     */
    @Override
    public void onExtraCallback(final int type, final Object... data) {
        ((AppActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doHandleExtraCallback(type, data);
            }
        });
    }

    /**
     * type selects the event and data holds its values. Only types 6, 7 and 20 change state here;
     * the other listed cases just cast their values.
     */
    private void doHandleExtraCallback(int type, Object ... data) {
        int peerUid;
        boolean muted;
        switch (type) {
            case 8:
                IRtcEngineEventHandler.AudioVolumeInfo[] infos = (IRtcEngineEventHandler.AudioVolumeInfo[]) data[0];
                if (infos.length == 1 && infos[0].uid == 0) {
                }

                break;
            case 3:
                int uid = (Integer) data[0];
                byte[] bytes = (byte[]) data[1];
                break;
            case 6:
                // For type 6, data is (peer uid, boolean). The view is hidden when the value is
                // true and shown when it is false, but only when the user's stored mVideoMuted is
                // "0", so a view muted through optRemoteVideoStream is left as it is.
                peerUid = (Integer) data[0];
                muted = (Boolean) data[1];

                final Integer status = muted ? View.INVISIBLE : View.VISIBLE;

                if(mAgoreUtil.fetchSessionOfUid(""+peerUid) != null) {
                    String videoStatus = mAgoreUtil.fetchSessionOfUid("" + peerUid).getmVideoMuted();
                    if (videoStatus != null && videoStatus.equals("0")) {
                        mAgoreUtil.setVideoMuted(""+peerUid,status);
                    }
                }
                break;

            case 7:
                // For type 7, data is (peer uid, boolean). An entry is ensured without a rect,
                // which keeps any existing rect, and the boolean is recorded and applied as the
                // remote audio mute through _optRemoteAudioStream.
                peerUid = (Integer) data[0];
                muted = (Boolean) data[1];
                mAgoreUtil.createRemoteUserStatusData(peerUid,null);
                String mutedStr = muted ? "1": "0";
                mAgoreUtil._optRemoteAudioStream(""+peerUid,mutedStr);

                break;
            case 10:
                IRtcEngineEventHandler.RemoteVideoStats stats = (IRtcEngineEventHandler.RemoteVideoStats) data[0];
                break;
            case 13:
                if ((Integer) data[0] == 3) {

                }

                break;
            case 9:
                int networkQuality = (Integer) data[0];
                String uiString = (String) data[1];
                break;
            case 20:
                // Type 20 tears the session down like leaveChannel and also mutes all remote
                // audio. It then sends "1" to the force-quit Lua handle and shows a long toast.
                if (mRtcEngine != null) {
                    mRtcEngine.leaveChannel();
                    mRtcEngine.enableVideo();
                }
                mAgoreUtil.rtcEngine().muteAllRemoteAudioStreams(true);
                mAgoreUtil.event().removeEventHandler(mAgoreUtil);
                mAgoreUtil.worker().leaveChannel(mAgoreUtil.config().mChannel);
                mAgoreUtil.worker().preview(false, null, 0);

                mEngineConfig.reset();
                removeAllViews();
                Cocos2dxLuaJavaBridge.releaseLuaFunction(_luaCallbackFunction);
                mAgoreUtil.executeluaFuncCallBack(_bindAgoraFoeceQuitHandler,"1");
               showLongToast("性能或网络瓶颈，当前无法视频！");
                break;
            default:
                break;
        }
    }

    private Context getApplicationContext() {
        return null;
    }

    /**
     * These accessors reach the engine, worker thread, config and event handler through the
     * application. They need mContext to be an AppActivity whose application is an AGApplication,
     * with initWorkerThread already called.
     */
    protected RtcEngine rtcEngine() {
        return ((AGApplication) ((AppActivity)mContext).getApplication()).getWorkerThread().getRtcEngine();
    }

    protected final WorkerThread worker() {
        return ((AGApplication) ((AppActivity)mContext).getApplication()).getWorkerThread();
    }

    protected final EngineConfig config() {
        return ((AGApplication) ((AppActivity)mContext).getApplication()).getWorkerThread().getEngineConfig();
    }

    protected final MyEngineEventHandler event() {
        return ((AGApplication) ((AppActivity)mContext).getApplication()).getWorkerThread().eventHandler();
    }

    /**
     * Can be called from any thread; the toast is shown on the UI thread using the application
     * context.
     */
    public final void showLongToast(final String msg) {
        ((AppActivity)mContext).runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(mContext.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

}
