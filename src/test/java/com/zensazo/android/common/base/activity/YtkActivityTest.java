/*
 * Robolectric tests of YtkActivity through a minimal subclass that counts applyTheme calls. The
 * first test registers two back handlers and checks that the last added is asked first and that a
 * handler which took a press is not asked again. The second checks that a theme broadcast sent
 * while the activity is paused does not apply then, but applies once on resume.
 */
package com.zensazo.android.common.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.vallenix.ape.zebritz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The activity base every screen stands on: back handling and broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class YtkActivityTest {

    /** A screen on the dialog layout that counts the theme broadcasts it applies. */
    public static class ThemedActivity extends YtkActivity {
        /**
         * The tests compare against the count after setup rather than against zero.
         */
        int themeApplied;

        @Override
        protected int getLayoutResId() {
            // Any inflatable layout will do for these tests; the alert dialog layout is reused.
            return R.layout.ytkfdialog_alert;
        }

        @Override
        public void applyTheme() {
            themeApplied++;
        }
    }

    @Test
    public void backPressGoesToTheLastHandlerFirstAndFallsThroughWhenNoneTakesIt() {
        ThemedActivity a = Robolectric.buildActivity(ThemedActivity.class).setup().get();
        final List<String> calls = new ArrayList<String>();
        a.addBackPressHandler(() -> {
            calls.add("first");
            return false;
        });
        a.addBackPressHandler(() -> {
            calls.add("second");
            return true;
        });

        a.onBackPressed();
        assertEquals(Arrays.asList("second"), calls);
        // A handler returning true consumes the press, so the activity does not finish.
        assertFalse(a.isFinishing());

        // "second" was used up; "first" declines, so the activity handles back itself.
        a.onBackPressed();
        assertEquals(Arrays.asList("second", "first"), calls);
        assertTrue(a.isFinishing());
    }

    @Test
    public void themeBroadcastReachesAPausedActivityAndAppliesOnResume() {
        ActivityController<ThemedActivity> controller = Robolectric.buildActivity(ThemedActivity.class).setup();
        ThemedActivity a = controller.get();
        int applied = a.themeApplied;

        controller.pause();
        // LocalBroadcastManager delivers on the main looper, so the looper is idled before the
        // count is checked.
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("update.theme"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(applied, a.themeApplied);

        controller.resume();
        // resume() alone applies the pending theme exactly once, with no extra looper idle.
        assertEquals(applied + 1, a.themeApplied);
    }
}
