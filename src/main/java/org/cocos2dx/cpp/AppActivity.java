/*
 * Hosts one engine scene per launch and exposes its state statically. onCreate attaches a
 * full-size StrokeView over the engine's frame. On a fresh start only, it queues a Runnable onto
 * the GL thread that passes the sound setting and the scene's extras to NativeHelper. The static
 * current field lets finishGame close the screen from outside, and showing follows onResume and
 * onPause so other code can check whether the game is in front.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vallenix.ape.zebritz.util.NativeHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.StrokeView;
import org.cocos2dx.lib.StrokeViewHelper;

import unnamed.SoundManager;

/**
 * The game screen: the engine's game view with the handwriting StrokeView over it. The scene to
 * play comes in the extras (a practice from PkNavigator.startMission, a combat from
 * PkNavigator.startGame); it is asked of the engine once, on the engine's thread, and the engine
 * reports its end through NativeHelper.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * MODE_PRACTICE (the default) or MODE_COMBAT.
     */
    public static final String KEY_MODE = "AppActivity.mode";
    public static final int MODE_PRACTICE = 0;
    public static final int MODE_COMBAT = 1;
    /**
     * A single mission: its keypoint id.
     */
    public static final String KEY_KEYPOINT_ID = "AppActivity.keypoint_id";
    /**
     * A fast pass: the keypoint ids of the round, comma separated.
     */
    public static final String KEY_KEYPOINT_IDS = "AppActivity.keypoint_ids";
    /**
     * Practice extras: a missing question count becomes 0 and a missing fast flag becomes false.
     */
    public static final String KEY_QUESTION_COUNT = "AppActivity.question_count";
    public static final String KEY_FAST = "AppActivity.fast";
    /**
     * A combat: the match's id, the opponent's avatar and name, its question ids (comma separated)
     * and whether its questions use the two-column layout.
     */
    public static final String KEY_PK_ID = "AppActivity.pk_id";
    public static final String KEY_AVATAR_ID = "AppActivity.avatar_id";
    public static final String KEY_NAME = "AppActivity.name";
    public static final String KEY_QUESTION_IDS = "AppActivity.question_ids";
    public static final String KEY_DUAL_COLUMN = "AppActivity.dual_column";

    /**
     * The game screen now open, or null.
     */
    private static AppActivity current;
    /**
     * Set in onResume and cleared in onPause; isShowing reads it.
     */
    private static boolean showing;

    /**
     * Whether the game screen is in front.
     */
    public static boolean isShowing() {
        return showing;
    }

    /**
     * Closes the game screen once its scene has ended.
     */
    public static void finishGame() {
        // Does nothing when no game screen is open.
        if (current != null) {
            current.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Points current at the newest instance, so finishGame closes this one even if an older
        // instance has not been destroyed yet.
        current = this;

        // The engine draws the handwriting through StrokeViewHelper, whose handler binds to this
        // (the UI) thread.
        StrokeView strokeView = new StrokeView(this);
        // Added to the FrameLayout after the engine's view, so it is drawn on top, and sized to
        // match the whole frame.
        mFrameLayout.addView(strokeView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        StrokeViewHelper.getInstance().setStrokeView(strokeView);

        // A recreated screen keeps the scene the engine is already playing.
        if (savedInstanceState == null) {
            final Intent intent = getIntent();
            // Read here on the UI thread and captured as a final local, because the Runnable runs
            // later on the GL thread.
            final boolean soundEnabled = SoundManager.getInstance().isMusicEnabled();
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    NativeHelper.setSoundEnabled(soundEnabled);
                    // Combat passes null for the second and third arguments and uses the
                    // single-column layout when the flag is absent.
                    if (intent.getIntExtra(KEY_MODE, MODE_PRACTICE) == MODE_COMBAT) {
                        NativeHelper.showCombatScene(intent.getStringExtra(KEY_PK_ID), null, null,
                                intent.getStringExtra(KEY_AVATAR_ID), intent.getStringExtra(KEY_NAME),
                                intent.getStringExtra(KEY_QUESTION_IDS),
                                intent.getBooleanExtra(KEY_DUAL_COLUMN, false));
                        return;
                    }
                    int questionCount = intent.getIntExtra(KEY_QUESTION_COUNT, 0);
                    boolean fast = intent.getBooleanExtra(KEY_FAST, false);
                    // Comma-separated ids take precedence over a single keypoint id; with neither
                    // extra, only the sound setting is passed and no practice scene is requested.
                    if (intent.hasExtra(KEY_KEYPOINT_IDS)) {
                        NativeHelper.showPracticeSceneWithKeypointIds(
                                intent.getStringExtra(KEY_KEYPOINT_IDS), questionCount, fast);
                    } else if (intent.hasExtra(KEY_KEYPOINT_ID)) {
                        NativeHelper.showPracticeScene(
                                intent.getIntExtra(KEY_KEYPOINT_ID, 0), questionCount, fast);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showing = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        showing = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the field only if it still refers to this instance, so destroying an older screen
        // after a newer onCreate keeps the newer one.
        if (current == this) {
            current = null;
        }
    }
}
