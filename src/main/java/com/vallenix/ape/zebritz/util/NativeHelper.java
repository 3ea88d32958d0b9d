/*
 * Bridges Java and the native library ApeZebritz, which loads when the class initializes. Java
 * starts practice and combat scenes and toggles sound and skip through the native methods. Results
 * come back through the static onPracticeEnded and onCombatResult methods, which forward to
 * listeners held in static fields.
 */
package com.vallenix.ape.zebritz.util;

import unnamed.AppContext;
import unnamed.Toast;

public class NativeHelper {
    private static PracticeEndListener onPracticeEndListener;

    private static CombatResultListener onCombatResultListener;

    /**
     * Only one listener is held per event, so a new registration replaces the previous one, and
     * passing null unregisters it.
     */
    public static void setOnPracticeEndListener(PracticeEndListener listener) {
        onPracticeEndListener = listener;
    }

    public static void setOnCombatResultListener(CombatResultListener onCombatResultListener) {
        NativeHelper.onCombatResultListener = onCombatResultListener;
    }

    public static void onPracticeEnded(int correctCount, boolean lastQuestionCorrect) {
        // With no listener registered, the result is dropped without error.
        if (onPracticeEndListener != null) {
            onPracticeEndListener.onPracticeEnded(correctCount, lastQuestionCorrect);
        }
    }

    public static void onCombatResult(int pkResult, int myStar) {
        if (onCombatResultListener != null) {
            onCombatResultListener.onCombatResult(pkResult, myStar);
        }
    }

    public static void onToast(final String message) {
        // The toast is not shown on the calling thread; it is wrapped in a Runnable and handed to
        // AppContext.post.
        AppContext.post(new Runnable() {
            @Override
            public void run() {
                Toast.showToast(message);
            }
        });
    }

    public static native void showPracticeScene(int keyPointId, int questionCount, boolean extraPk);

    public static native void showCombatScene(String pkId, String pkTkt, String roomId, String avatarId, String name, String selectPkPointKeyScheme, boolean extra);

    public static native void setSoundEnabled(boolean enabled);

    public static native void setSkipEnabled(boolean enabled);

    public static native void showPracticeSceneWithKeypointIds(String keypointIds, int questionCount, boolean extraPk);

    static {
        // This static initializer runs on first use of the class, so each native method above can
        // only be called after the library has loaded, and a missing library fails at that point.
        System.loadLibrary("ApeZebritz");
    }

    public static interface PracticeEndListener {
        void onPracticeEnded(int correctCount, boolean lastQuestionCorrect);
    }

    public static interface CombatResultListener {
        void onCombatResult(int pkResult, int myStar);
    }
}
