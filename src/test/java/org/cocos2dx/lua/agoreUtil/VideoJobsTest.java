/*
 * Drives the video calls as Lua makes them, on a 1920x1080 window where the 1280x720 design scales
 * by 1.5. A second engine, remote, joins as user 9. Lua arguments are strings: "channel,uid;rect"
 * to join, "uid;rect" to add or move a view, and "uid,flag" to mute or hide. Outcomes are read
 * from the engine's recorded state, the overlay's children and Cocos2dxLuaJavaBridge.calls, which
 * lists each call into Lua as "function:value". Tests idle the main looper after engine-side
 * actions, before checking what those actions caused.
 */
package org.cocos2dx.lua.agoreUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The video jobs as the Lua scripts call them, from the start, with a second engine in the same
 * channel as the remote user. "640,360,200,100" maps to margins 810,465 and size 300x150.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-mdpi")
public class VideoJobsTest {
    /**
     * Design centre 640,360 (y counted up from the bottom) with size 200x100 scales to 300x150.
     * The margins are 960-150=810 and 540-75=465.
     */
    private static final String RECT = "640,360,200,100";
    /**
     * The Lua function id bound at join. The first remote frame calls it with the remote uid, seen
     * as "5:9".
     */
    private static final int FN = 5;

    private ActivityController<AppActivity> controller;
    private FrameLayout overlay;
    private RtcEngine engine;
    private RtcEngine remote;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        overlay = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        engine = worker().getRtcEngine();
        remote = RtcEngine.create(controller.get(), "remote", new IRtcEngineEventHandler() {
        });
        // calls is static, so it would otherwise still hold records from setup or from earlier
        // tests.
        Cocos2dxLuaJavaBridge.calls.clear();
    }

    @After
    public void stop() {
        remote.leaveChannel();
        // Drops every view and entry AgoreUtil holds, so none carry into the next test.
        AgoreUtil.removeAllVideo("", 0);
        controller.destroy();
        ShadowLooper.idleMainLooper();
    }

    private WorkerThread worker() {
        return ((AGApplication) controller.get().getApplication()).getWorkerThread();
    }

    /** Local user 7 and remote user 9 in "room", 9's video added by Lua. */
    private View joinWithRemote() {
        return joinWithRemote(FN);
    }

    private View joinWithRemote(int luaFunction) {
        AgoreUtil.joinChannel("room,7;" + RECT, luaFunction);
        remote.joinChannel(null, "room", "", 9);
        AgoreUtil.addRemoteVideo("9;" + RECT, 0);
        ShadowLooper.idleMainLooper();
        // The view is taken from the canvas the engine was given for uid 9, so it is the surface
        // addRemoteVideo bound to that user.
        return engine.remoteCanvases.get(9).view;
    }

    private void assertPlaced(View view, int... rect) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(overlay, view.getParent());
        // The four values are checked in order as left margin, top margin, width and height, in
        // pixels, on a child of the overlay.
        assertArrayEquals(rect, new int[]{lp.leftMargin, lp.topMargin, lp.width, lp.height});
    }

    @Test
    public void getRealRectMapsTheDesignCentreToWindowMargins() {
        assertArrayEquals(new int[]{810, 465, 300, 150}, AgoreUtil.getRealRect(RECT.split(",")));
    }

    @Test
    @Config(qualifiers = "w1920dp-h1200dp-mdpi")
    public void getRealRectCentresTheDesignOnATallerWindow() {
        // 1200 - 1920 * 720 / 1280 = 120 spare rows, half of them above the design.
        assertArrayEquals(new int[]{810, 525, 300, 150}, AgoreUtil.getRealRect(RECT.split(",")));
    }

    @Test
    public void joinChannelPlacesThePreviewAndJoinsAsTheUid() {
        AgoreUtil.joinChannel("room,7;" + RECT, FN);
        ShadowLooper.idleMainLooper();

        assertPlaced(engine.localCanvas.view, 810, 465, 300, 150);
        assertEquals(7, engine.localCanvas.uid);
        assertTrue(engine.previewing);
        assertTrue(engine.videoEnabled);
        assertEquals(ConstantApp.VIDEO_PROFILES[0], engine.videoProfile);
        assertEquals("room", engine.channel);
        assertEquals(7, engine.uid);
        assertEquals("room", worker().getEngineConfig().mChannel);
    }

    @Test
    public void aRemoteFirstFrameTellsLuaItsUid() {
        AgoreUtil.joinChannel("room,7;" + RECT, FN);
        remote.joinChannel(null, "room", "", 9);
        ShadowLooper.idleMainLooper();

        // Only user 9's first decoded frame reaches Lua here: one call, to function 5, with value
        // 9.
        assertEquals("[5:9]", Cocos2dxLuaJavaBridge.calls.toString());
    }

    @Test
    public void addRemoteVideoPlacesASurfaceBoundToTheUid() {
        View view = joinWithRemote();

        assertPlaced(view, 810, 465, 300, 150);
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void hideViewByUidSetsTheVisibility() {
        View view = joinWithRemote();

        // The flag is used as a View visibility: 8 is GONE.
        AgoreUtil.hideViewByUid("9,8", 0);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void aViewMovesAndResetVideoRectPutsItBack() {
        View view = joinWithRemote();

        // Centre 100,620 with size 100x50 becomes 150x75 pixels. The left margin is 150-75=75, and
        // the top is (720-620)*1.5-37.5=112.5, cut to 112.
        AgoreUtil.setViewPositionAndSizeByUid("9;100,620,100,50", 0);
        assertPlaced(view, 75, 112, 150, 75);

        // Reset goes back to the rect the view was added with, not to its last move.
        AgoreUtil.resetVideoRect("9", 0);
        assertPlaced(view, 810, 465, 300, 150);
    }

    @Test
    public void removeVideoByUidAndGoingOfflineDropViewAndEntry() {
        View view = joinWithRemote();
        AgoreUtil.removeVideoByUid("9", 0);
        assertNull(view.getParent());
        // With the entry gone, muting uid 9 no longer reaches the engine.
        AgoreUtil.optRemoteAudioStream("9,1", 0);
        assertFalse("no entry is left to mute", engine.mutedRemoteAudio.contains(9));

        AgoreUtil.addRemoteVideo("9;" + RECT, 0);
        ShadowLooper.idleMainLooper();
        view = engine.remoteCanvases.get(9).view;
        // Going offline removes the view and the entry in the same way.
        remote.leaveChannel();
        ShadowLooper.idleMainLooper();
        assertNull(view.getParent());
        AgoreUtil.optRemoteAudioStream("9,1", 0);
        assertFalse(engine.mutedRemoteAudio.contains(9));
    }

    @Test
    public void removeAllVideoDropsEveryViewAndEntry() {
        View view = joinWithRemote();
        View local = engine.localCanvas.view;

        // Also drops the local preview view and its entry, so the local mute after it has no
        // effect.
        AgoreUtil.removeAllVideo("", 0);
        assertNull(view.getParent());
        assertNull(local.getParent());
        AgoreUtil.optLocalAudioStream("7,1", 0);
        assertFalse(engine.localAudioMuted);
    }

    @Test
    public void localStreamsMuteOnOneAndUnmuteOtherwise() {
        AgoreUtil.joinChannel("room,7;" + RECT, FN);
        AgoreUtil.optLocalAudioStream("7,1", 0);
        AgoreUtil.optLocalVideoStream("7,1", 0);
        assertTrue(engine.localAudioMuted);
        assertTrue(engine.localVideoMuted);

        // Only "1" mutes: "0" and even "x" unmute.
        AgoreUtil.optLocalAudioStream("7,0", 0);
        AgoreUtil.optLocalVideoStream("7,x", 0);
        assertFalse(engine.localAudioMuted);
        assertFalse(engine.localVideoMuted);
    }

    @Test
    public void remoteStreamsMuteByUidAndAll() {
        joinWithRemote();
        AgoreUtil.optRemoteAudioStream("9,1", 0);
        AgoreUtil.optRemoteVideoStream("9,1", 0);
        assertTrue(engine.mutedRemoteAudio.contains(9));
        assertTrue(engine.mutedRemoteVideo.contains(9));
        AgoreUtil.optRemoteVideoStream("9,0", 0);
        assertFalse(engine.mutedRemoteVideo.contains(9));

        // An empty flag mutes all remote video; "0" unmutes it.
        AgoreUtil.optAllRemoteVideoStream("", 0);
        assertTrue(engine.allRemoteVideoMuted);
        AgoreUtil.optAllRemoteVideoStream("0", 0);
        assertFalse(engine.allRemoteVideoMuted);
    }

    @Test
    public void emptyFieldsTakeTheirDefaults() {
        // With empty fields, the channel becomes "-1" and the uid 0. As shown below, an empty mute
        // flag mutes and an empty visibility flag gives INVISIBLE.
        AgoreUtil.joinChannel(",;" + RECT, FN);
        assertEquals("-1", engine.channel);
        assertEquals(0, engine.uid);

        AgoreUtil.optLocalAudioStream("0,", 0);
        AgoreUtil.optLocalVideoStream("0,", 0);
        assertTrue(engine.localAudioMuted);
        assertTrue(engine.localVideoMuted);

        // The remote joins "-1" so that it meets the local user in that default channel.
        remote.joinChannel(null, "-1", "", 9);
        AgoreUtil.addRemoteVideo("9;" + RECT, 0);
        ShadowLooper.idleMainLooper();
        AgoreUtil.optRemoteAudioStream("9,", 0);
        AgoreUtil.optRemoteVideoStream("9,", 0);
        assertTrue(engine.mutedRemoteAudio.contains(9));
        assertTrue(engine.mutedRemoteVideo.contains(9));

        AgoreUtil.hideViewByUid("9,", 0);
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, engine.remoteCanvases.get(9).view.getVisibility());
    }

    @Test
    public void enableAndDisableReachTheEngine() {
        AgoreUtil.disableVideo("", 0);
        AgoreUtil.disableAudio("", 0);
        assertFalse(engine.videoEnabled);
        assertFalse(engine.audioEnabled);

        AgoreUtil.enableVideo("", 0);
        AgoreUtil.enableAudio("", 0);
        assertTrue(engine.videoEnabled);
        assertTrue(engine.audioEnabled);
    }

    @Test
    public void aRemoteVideoMuteHidesAndShowsItsView() {
        View view = joinWithRemote();

        // The remote's video mute arrives as event type 6 and hides the view; unmuting shows the
        // view again.
        remote.muteLocalVideoStream(true);
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, view.getVisibility());
        remote.muteLocalVideoStream(false);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void aRemoteVideoMuteLeavesTheViewAloneOnceLuaMutedThatUser() {
        View view = joinWithRemote();
        // With user 9's video muted from Lua, the remote's own mute event leaves the view as it
        // is.
        AgoreUtil.optRemoteVideoStream("9,1", 0);

        remote.muteLocalVideoStream(true);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void aRemoteAudioMuteMutesThatUserHereAndKeepsItsRect() {
        AgoreUtil.joinChannel("room,7;" + RECT, FN);
        remote.joinChannel(null, "room", "", 9);
        // The audio mute, event type 7, arrives before any view is added for 9, yet it makes an
        // entry and mutes 9 here. resetVideoRect on that viewless entry must not fail.
        remote.muteLocalAudioStream(true);
        ShadowLooper.idleMainLooper();
        assertTrue("an entry is made for 9", engine.mutedRemoteAudio.contains(9));
        AgoreUtil.resetVideoRect("9", 0);

        AgoreUtil.addRemoteVideo("9;" + RECT, 0);
        ShadowLooper.idleMainLooper();
        View view = engine.remoteCanvases.get(9).view;
        AgoreUtil.setViewPositionAndSizeByUid("9;100,620,100,50", 0);
        // A second audio mute after the move must leave the entry's added rect in place, so the
        // reset still returns to 810,465.
        remote.muteLocalAudioStream(true);
        ShadowLooper.idleMainLooper();
        AgoreUtil.resetVideoRect("9", 0);
        assertPlaced(view, 810, 465, 300, 150);
    }

    @Test
    public void leaveChannelLeavesStopsThePreviewAndReleasesTheLuaFunction() {
        View view = joinWithRemote(14);
        View local = engine.localCanvas.view;

        // The leave releases function 14, bound at join, so a later call to it from Java returns
        // -1.
        AgoreUtil.leaveChannel("room", 0);
        assertNull(engine.channel);
        assertFalse(engine.previewing);
        assertNull(worker().getEngineConfig().mChannel);
        assertNull(view.getParent());
        assertNull(local.getParent());
        assertEquals(-1, Cocos2dxLuaJavaBridge.callLuaFunctionWithString(14, "after leave"));
        AgoreUtil.resetVideoRect("9", 0);

        // Leaving keeps the entries, so unlike after removeAllVideo the local mute still reaches
        // the engine.
        AgoreUtil.optLocalAudioStream("7,1", 0);
        assertTrue("entries are kept", engine.localAudioMuted);
    }

    @Test
    public void aLostConnectionTearsDownAndTellsTheForceQuitFunction() {
        View view = joinWithRemote(15);
        // The forced-quit function, 6, is called with value 1 when the connection is lost.
        AgoreUtil.bindAgoraFoeceQuit(6);

        // The lost connection arrives as event type 20. It tears down as a leave does, and also
        // mutes all remote audio and shows a long toast.
        engine.loseConnection();
        ShadowLooper.idleMainLooper();

        assertTrue(Cocos2dxLuaJavaBridge.calls.contains("6:1"));
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertTrue(engine.allRemoteAudioMuted);
        assertFalse(engine.previewing);
        assertNull(view.getParent());
        assertEquals(-1, Cocos2dxLuaJavaBridge.callLuaFunctionWithString(15, "after force quit"));
    }
}
