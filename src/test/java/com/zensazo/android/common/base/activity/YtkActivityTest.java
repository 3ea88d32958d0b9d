package com.zensazo.android.common.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallenix.ape.zebritz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.BaseFragment2;
import unnamed.BindView;
import unnamed.BindViewId;
import unnamed.InjectView;
import unnamed.ViewByName;
import unnamed.ViewId;
import unnamed.ViewInject;

/** The activity and fragment bases every screen stands on: back handling, broadcasts, binding. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YtkActivityTest {

    /** A screen on the dialog layout, binding its views with every annotation form. */
    public static class BoundActivity extends YtkActivity {
        @BindView(R.id.ytkfdialog_title) TextView positional;
        @BindView(id = R.id.ytkfdialog_desc) TextView namedId;
        @BindView(value = R.id.divider_top) View namedValue;
        @BindViewId(R.id.divider_middle) View bindViewId;
        @InjectView(R.id.btn_positive) TextView injectView;
        @ViewInject(id = R.id.btn_negative) TextView viewInject;
        @ViewId(id = R.id.ytkfdialog_container) ViewGroup viewIdById;
        @ViewId(name = "ytkfdialog_title") TextView viewIdByName;
        @ViewByName(idName = "btn_negative") TextView viewByName;

        int themeApplied;

        @Override
        protected int getLayoutResId() {
            return R.layout.ytkfdialog_alert;
        }

        @Override
        public void applyTheme() {
            themeApplied++;
        }
    }

    public static class BoundFragment extends BaseFragment2 {
        @ViewId(id = R.id.btn_positive) TextView positive;
        @ViewInject(id = R.id.ytkfdialog_desc) TextView desc;

        @Override
        protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.dialog_confirm, container, false);
        }
    }

    @Test
    public void bindsEveryAnnotationFormInActivityAndFragment() {
        BoundActivity a = Robolectric.buildActivity(BoundActivity.class).setup().get();
        assertSame(a.findViewById(R.id.ytkfdialog_title), a.positional);
        assertSame(a.findViewById(R.id.ytkfdialog_desc), a.namedId);
        assertSame(a.findViewById(R.id.divider_top), a.namedValue);
        assertSame(a.findViewById(R.id.divider_middle), a.bindViewId);
        assertSame(a.findViewById(R.id.btn_positive), a.injectView);
        assertSame(a.findViewById(R.id.btn_negative), a.viewInject);
        assertSame(a.findViewById(R.id.ytkfdialog_container), a.viewIdById);
        assertSame(a.positional, a.viewIdByName);
        assertSame(a.viewInject, a.viewByName);

        BoundFragment f = new BoundFragment();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        assertSame(f.getView().findViewById(R.id.btn_positive), f.positive);
        assertSame(f.getView().findViewById(R.id.ytkfdialog_desc), f.desc);
    }

    @Test
    public void backPressGoesToTheLastHandlerFirstAndFallsThroughWhenNoneTakesIt() {
        BoundActivity a = Robolectric.buildActivity(BoundActivity.class).setup().get();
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
        assertFalse(a.isFinishing());

        // "second" was used up; "first" declines, so the activity handles back itself.
        a.onBackPressed();
        assertEquals(Arrays.asList("second", "first"), calls);
        assertTrue(a.isFinishing());
    }

    @Test
    public void themeBroadcastReachesAPausedActivityAndAppliesOnResume() {
        ActivityController<BoundActivity> controller = Robolectric.buildActivity(BoundActivity.class).setup();
        BoundActivity a = controller.get();
        int applied = a.themeApplied;

        controller.pause();
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("update.theme"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(applied, a.themeApplied);

        controller.resume();
        assertEquals(applied + 1, a.themeApplied);
    }
}
