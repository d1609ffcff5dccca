// Stand-in for the cocos2d-x Lua bridge (the engine is not served). There is no Lua here: each call
// is logged and kept in `calls`, so a run can see which function got which value. A released
// function gets no more calls.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Cocos2dxLuaJavaBridge {
    /** "functionId:value", in call order. */
    public static final List<String> calls = new ArrayList<String>();

    private static final Set<Integer> released = new HashSet<Integer>();

    public static synchronized int callLuaFunctionWithString(int functionId, String value) {
        if (released.contains(functionId)) {
            return -1;
        }
        Log.i("Cocos2dxLuaJavaBridge", "Lua function " + functionId + " <- " + value);
        calls.add(functionId + ":" + value);
        return 0;
    }

    public static synchronized int releaseLuaFunction(int functionId) {
        released.add(functionId);
        return 0;
    }
}
