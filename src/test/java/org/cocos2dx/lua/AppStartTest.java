/*
 * Starts AppActivity under Robolectric and checks what launching leaves behind: the application
 * object, a full-size video overlay above the content, and a running worker whose engine was
 * created with the configured app id.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.cocos2dx.lua.agoreUtil.AGApplication;
import org.cocos2dx.lua.agoreUtil.WorkerThread;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launchesTheGameWithTheVideoOverlayAndAReadyWorker() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();

        assertTrue(activity.getApplication() instanceof AGApplication);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The overlay is expected as the last child of the content view, so it draws above the
        // game's views.
        View overlay = content.getChildAt(content.getChildCount() - 1);
        assertTrue(overlay instanceof FrameLayout);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.getLayoutParams().height);

        WorkerThread worker = ((AGApplication) activity.getApplication()).getWorkerThread();
        assertTrue(worker.isAlive());
        assertNotNull(worker.getRtcEngine());
        assertEquals(BaseAppActivity.agoraAppID, worker.getRtcEngine().appId);
        // Destroying the activity ends the worker, so no running worker carries over into the next
        // test.
        controller.destroy();
    }
}
