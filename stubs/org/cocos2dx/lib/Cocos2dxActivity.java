// Stand-in for the cocos2d-x engine's activity (the engine is not served). There is no GL view
// here: the main thread stands for the GL thread.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
