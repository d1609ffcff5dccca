/*
 * Checks the push and worker jobs of AGApplication. Robolectric creates and starts the application
 * before each test, and the tests then drive it by hand: re-running onCreate, handing PushAgent a
 * message or a tap, and making and ending the worker. Push results are read back from the
 * PushDataManager singleton and the shown notifications. Meizu registration is read from
 * PushManager's static ids.
 */
package org.cocos2dx.lua.agoreUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;

import com.meizu.cloud.pushsdk.PushManager;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.lang.reflect.Field;
import java.util.Collections;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.BaseAppActivity;
import org.cocos2dx.lua.PushDataManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

/**
 * The push and worker jobs of AGApplication, created from the manifest as Android starts the app.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /**
     * The application Robolectric built from the manifest; its onCreate has already run once when
     * a test starts.
     */
    private final AGApplication app = (AGApplication) RuntimeEnvironment.getApplication();

    private static UMessage message(String title) {
        UMessage msg = new UMessage();
        msg.title = title;
        msg.text = "Match starts";
        msg.custom = "room=12";
        msg.extra = Collections.singletonMap("k", "v");
        return msg;
    }

    /** Every field of msg is kept as text under its YOUMENG_ key. */
    private static void assertRecorded(UMessage msg) throws IllegalAccessException {
        // UMessage is expected to have 20 public fields, so any change to that count fails here.
        // Each field is compared as "" + value, so a null field must be stored as the text "null"
        // and the extra map as its toString, e.g. "{k=v}".
        Field[] fields = UMessage.class.getFields();
        assertEquals(20, fields.length);
        for (Field field : fields) {
            assertEquals(field.getName(), "" + field.get(msg), PushDataManager.getInstance().getMapData("YOUMENG_" + field.getName()));
        }
    }

    @Test
    public void registrationKeepsTheDeviceTokenAndLogsAFailure() {
        assertFalse(AGApplication.myToken.isEmpty());
        assertEquals(AGApplication.myToken, PushDataManager.getInstance().getMapData("YOUMENG_DeviceToken"));

        // With the agent field cleared and no active network, register answers onFailure. The
        // second onCreate must then log under the tag "myToken Fail".
        AGApplication.mPushAgent = null;
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.onCreate();
        assertFalse(ShadowLog.getLogsForTag("myToken Fail").isEmpty());
    }

    @Test
    public void anArrivingMessageIsRecordedAndShown() throws Exception {
        UMessage msg = message("Hello");
        PushAgent.getInstance(app).onMessage(app, msg);

        assertRecorded(msg);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Hello", shown.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aTappedMessageIsRecordedOverTheEarlierOne() throws Exception {
        // The earlier message stores its fields first. Every field must then read as the tapped
        // message's, including after_open and builder_id, so the click path overwrites what the
        // arrival path kept.
        PushAgent.getInstance(app).onMessage(app, message("Hello"));
        UMessage tapped = message("Tapped");
        tapped.after_open = "go_custom";
        tapped.builder_id = 3;

        PushAgent.getInstance(app).onNotificationClick(app, tapped);
        assertRecorded(tapped);
    }

    @Test
    public void meizuPushIsRegisteredOnlyOnAMeizuPhone() {
        // The default test build is neither a Meizu brand nor a Meizu maker, so start-up
        // registered nothing. After setBrand("meizu"), a second onCreate registers with the ids
        // from BaseAppActivity.
        assertNull(PushManager.registeredAppId);

        ShadowBuild.setBrand("meizu");
        app.onCreate();
        assertEquals(BaseAppActivity.meizuAppID, PushManager.registeredAppId);
        assertEquals(BaseAppActivity.meizuAppKey, PushManager.registeredAppKey);
    }

    @Test
    public void theWorkerIsMadeOnceReadyAndEndedWithTheActivity() {
        app.initWorkerThread();
        WorkerThread worker = app.getWorkerThread();
        assertNotNull(worker.getRtcEngine());
        // A second init keeps the running worker instead of making another.
        app.initWorkerThread();
        assertSame(worker, app.getWorkerThread());

        // isAlive is already false right after this call, so deInitWorkerThread returns only once
        // run() has ended. It also clears the worker field.
        app.deInitWorkerThread();
        assertFalse(worker.isAlive());
        assertNull(app.getWorkerThread());

        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        assertNotNull(app.getWorkerThread());
        controller.destroy();
        assertNull(app.getWorkerThread());
    }
}
