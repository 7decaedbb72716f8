// Stand-in for the Cocos2d-x engine's Lua bridge, which no registry serves:
// only the member the app calls. There is no Lua here, so it logs what the game's
// global function would get.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.i(TAG, luaFunctionName + "(" + value + ")");
        // Always 0, unlike the engine, which returns the Lua function's result.
        return 0;
    }
}
