package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the cocos2d-x Java library's Cocos2dxHelper, which no registry serves. The native
 * engine asks it where it may write files (its question snapshots and handwriting images).
 */
public class Cocos2dxHelper {

    private static String writablePath;

    private Cocos2dxHelper() {
    }

    /**
     * Called by {@link Cocos2dxActivity#onCreate}.
     */
    public static void init(Activity activity) {
        writablePath = activity.getFilesDir().getAbsolutePath();
    }

    /**
     * The app's files folder, or null before any game activity was created. Called from native
     * code.
     */
    public static String getCocos2dxWritablePath() {
        return writablePath;
    }
}
