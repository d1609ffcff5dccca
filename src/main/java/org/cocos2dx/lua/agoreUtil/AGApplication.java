/*
 * Sets up process-wide push handling when the application starts, and holds a single worker thread
 * that is started only when first asked for. onCreate configures the Umeng push agent once. It
 * stores the registration token in myToken and in PushDataManager, and copies the fields of each
 * received or clicked message into PushDataManager under YOUMENG_ keys for other code to read. It
 * then registers or unregisters Meizu push depending on the device brand. The worker thread is
 * created by initWorkerThread, fetched by getWorkerThread and torn down by deInitWorkerThread, all
 * synchronized on the application instance.
 */
package org.cocos2dx.lua.agoreUtil;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.util.Log;

import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.cocos2dx.lua.BaseAppActivity;
import org.cocos2dx.lua.PushDataManager;

public class AGApplication extends Application {
    /**
     * Static, so the null check in onCreate sees a value set by an earlier instance of this class
     * in the same process; it stays null until onCreate runs.
     */
    static PushAgent mPushAgent = null;
    /**
     * Starts as the empty string and changes only when registration succeeds, so readers should
     * treat empty as not yet registered.
     */
    public static String myToken = "";

    /**
     * Null until initWorkerThread runs and again after deInitWorkerThread; reads and writes go
     * through methods locked on this object.
     */
    private WorkerThread mWorkerThread;

    /**
     * Repeated calls are harmless because a thread is built only while the field is null. The lock
     * is held through waitForReady, so a concurrent getWorkerThread blocks until this setup
     * returns.
     */
    public synchronized void initWorkerThread() {
        if (mWorkerThread == null) {
            mWorkerThread = new WorkerThread(getApplicationContext());
            mWorkerThread.start();
            mWorkerThread.waitForReady();
        }
    }

    /**
     * Returns null before initWorkerThread or after deInitWorkerThread, so callers must check the
     * result.
     */
    public synchronized WorkerThread getWorkerThread() {
        return mWorkerThread;
    }

    /**
     * Asks the thread to exit, then join blocks until it has finished before the field is cleared,
     * so a later initWorkerThread starts a fresh thread rather than reusing a stopping one.
     */
    public synchronized void deInitWorkerThread() {
        mWorkerThread.exit();
        try {
            mWorkerThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Reached even when join was interrupted, because the catch only prints the trace.
        mWorkerThread = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        {
            // Guards the whole push setup, so the callbacks and handlers are installed only once
            // while the static agent is set.
            if (mPushAgent == null) {
                mPushAgent = PushAgent.getInstance(this);

                //注册推送服务
                mPushAgent.register(new IUmengRegisterCallback() {

                    @Override
                    public void onSuccess(String deviceToken) {
                        // Kept both in the static field, for Java readers in this process, and in
                        // PushDataManager under a fixed key.
                        myToken = deviceToken;

                        // Prefixing with "" turns a null token into the text "null" instead of
                        // passing null on.
                        PushDataManager.getInstance().setMapData("YOUMENG_DeviceToken", "" + deviceToken, true);
                    }

                    @Override
                    public void onFailure(String s, String s1) {
                        // Only the first failure argument is logged, and myToken keeps its
                        // previous value.
                        Log.d("myToken Fail", s);
                    }
                });

                mPushAgent.setDebugMode(false);

                // Runs when the user opens a notification carrying a custom action, and copies
                // twenty message fields into PushDataManager.
                UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
                    @Override
                    public void dealWithCustomAction(Context context, UMessage msg) {

                        Log.i("push", "========================= puth msg = " + msg.toString());

                        // Each "" + field converts numbers, objects and null (as "null") into
                        // strings, so every key receives a String value.
                        PushDataManager.getInstance().setMapData("YOUMENG_activity", "" + msg.activity, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_after_open", "" + msg.after_open, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_alias", "" + msg.alias, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_builder_id", "" + msg.builder_id, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_custom", "" + msg.custom, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_display_type", "" + msg.display_type, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_icon", "" + msg.icon, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_img", "" + msg.img, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_message_id", "" + msg.message_id, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_msg_id", "" + msg.msg_id, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_pulled_package", "" + msg.pulled_package, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_pulled_service", "" + msg.pulled_service, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_random_min", "" + msg.random_min, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_sound", "" + msg.sound, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_task_id", "" + msg.task_id, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_text", "" + msg.text, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_ticker", "" + msg.ticker, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_title", "" + msg.title, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_url", "" + msg.url, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_extra", "" + msg.extra, true);
                    }
                };

                mPushAgent.setNotificationClickHandler(notificationClickHandler);

                // Records the same twenty keys when a message arrives and its notification is
                // built, so the data is stored even if the user never taps the notification.
                UmengMessageHandler messageHandler = new UmengMessageHandler() {

                    @Override
                    public Notification getNotification(Context context, UMessage msg) {
                        PushDataManager.getInstance().setMapData("YOUMENG_activity", "" + msg.activity, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_after_open", "" + msg.after_open, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_alias", "" + msg.alias, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_builder_id", "" + msg.builder_id, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_custom", "" + msg.custom, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_display_type", "" + msg.display_type, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_icon", "" + msg.icon, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_img", "" + msg.img, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_message_id", "" + msg.message_id, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_msg_id", "" + msg.msg_id, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_pulled_package", "" + msg.pulled_package, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_pulled_service", "" + msg.pulled_service, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_random_min", "" + msg.random_min, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_sound", "" + msg.sound, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_task_id", "" + msg.task_id, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_text", "" + msg.text, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_ticker", "" + msg.ticker, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_title", "" + msg.title, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_url", "" + msg.url, true);
                        PushDataManager.getInstance().setMapData("YOUMENG_extra", "" + msg.extra, true);

                        // Returning the library's default notification keeps normal display, and
                        // recording the fields is the only behaviour added.
                        return super.getNotification(context, msg);
                    }
                };

                mPushAgent.setMessageHandler(messageHandler);
            }
        }

        {
            // On devices of other brands the Meizu registration is explicitly undone, using the
            // same app ID and key from BaseAppActivity.
            if (MzSystemUtils.isBrandMeizu()) {
                PushManager.register(this, BaseAppActivity.meizuAppID, BaseAppActivity.meizuAppKey);
            } else {
                PushManager.unRegister(this, BaseAppActivity.meizuAppID, BaseAppActivity.meizuAppKey);
            }
        }
    }
}
