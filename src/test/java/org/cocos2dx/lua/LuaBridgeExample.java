/*
 * Runs one video-chat session end to end and prints what each Lua call does to the views, instead
 * of asserting it. Lua strings take the form "channel,uid;x,y,w,h" or "uid;x,y,w,h". Here x,y is
 * the view's centre in the 1280x720 design, with y counted up from the bottom; on this 1920x1080
 * window each design unit is 1.5 pixels. The main looper is idled after each step before the views
 * are read.
 */
package org.cocos2dx.lua;

import android.view.View;
import android.widget.FrameLayout;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.agoreUtil.AGApplication;
import org.cocos2dx.lua.agoreUtil.AgoreUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's example: the app starts, and the game's Lua side calls AgoreUtil as a video chat
 * would. A second engine in this process is the remote user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-mdpi")
public class LuaBridgeExample {
    private static void print(String what, View view) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        System.out.println(what + ": margins " + lp.leftMargin + "," + lp.topMargin + " size " + lp.width + "x"
                + lp.height + " visibility " + view.getVisibility() + (view.getParent() == null ? " (removed)" : ""));
    }

    @Test
    public void videoChat() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        RtcEngine engine = ((AGApplication) activity.getApplication()).getWorkerThread().getRtcEngine();

        // Local user 7 at 320,540 with size 320x180 becomes 480x270 pixels, with margins
        // 480-240=240 and (720-540)*1.5-135=135.
        AgoreUtil.joinChannel("room,7;320,540,320,180", 1);
        RtcEngine remote = RtcEngine.create(activity, "remote", new IRtcEngineEventHandler() {
        });
        remote.joinChannel(null, "room", "", 9);
        ShadowLooper.idleMainLooper();
        System.out.println("Lua got (function:value): " + Cocos2dxLuaJavaBridge.calls);

        // Remote user 9 at 960,540 gets the same size, with margins 1440-240=1200 and 135.
        AgoreUtil.addRemoteVideo("9;960,540,320,180", 0);
        ShadowLooper.idleMainLooper();
        View remoteView = engine.remoteCanvases.get(9).view;
        print("local 7", engine.localCanvas.view);
        print("remote 9", remoteView);

        // The second value is used as a View visibility: 4 is INVISIBLE.
        AgoreUtil.hideViewByUid("9,4", 0);
        ShadowLooper.idleMainLooper();
        print("remote 9 hidden", remoteView);

        AgoreUtil.hideViewByUid("9,0", 0);
        // Visibility 0 shows the view again. The full design rect 640,360,1280,720 becomes margins
        // 0,0 and size 1920x1080.
        AgoreUtil.setViewPositionAndSizeByUid("9;640,360,1280,720", 0);
        ShadowLooper.idleMainLooper();
        print("remote 9 moved", remoteView);

        System.out.println("\nleaveChannel returned: " + AgoreUtil.leaveChannel("room", 1));
        print("remote 9 after leave", remoteView);
        System.out.println("engine channel after leave: " + engine.channel + ", preview " + engine.previewing);
    }
}
