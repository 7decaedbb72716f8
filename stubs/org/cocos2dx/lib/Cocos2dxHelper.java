// Stand-in for the Cocos2d-x engine's Cocos2dxHelper, which no registry serves:
// only the member the app calls. There is no GL thread here, so the Runnable runs at once.
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    public static void runOnGLThread(final Runnable runnable) {
        runnable.run();
    }
}
