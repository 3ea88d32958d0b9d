/*
 * A single end-to-end start test on AppTestBase, so the app starts from fresh static state with
 * the server running. It checks what the Application's boot left behind. It then drives
 * WelcomeActivity's timed handoff by advancing the main looper 900 ms and then 100 ms, which pins
 * the delay at 1 s. HomeActivity's tabs are fragments tagged tab0 to tab2; shownTab asserts which
 * single one is visible. Absent tags show that a tab's fragment is only created once that tab is
 * shown.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.SampleApplication;
import com.vallenix.ape.zebritz.ZebritzApplicationLike;
import com.vallenix.ape.zebritz.activity.HomeActivity;
import com.vallenix.ape.zebritz.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The manifest's Application boots through the Tinker loader, the launcher's splash hands
 * on to Home after 1 s, Home opens on the mission tab (or the combat tab for the "combat" extra)
 * and a tab tap switches the shown fragment.
 */
public class AppStartTest extends AppTestBase {

    @Test
    public void launcherShowsSplashThenHomeTabs() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SampleApplication);
        assertSame(app, ZebritzApplicationLike.getInstance().getApplication());
        // The shipped settings give no Bugly id, so the start skipped Bugly; its upgrade check
        // stored this version.
        assertTrue(AppConfig.getInstance().isBuglyDisabled());
        assertEquals(StoragePaths.getVersionCode(), AppSettings.getInstance().getVersion());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // At 900 ms nothing has started yet; the next 100 ms reaches the 1 s mark, where the start
        // fires and the splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(welcome).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        Fragment mission = shownTab(home, 0);
        assertTrue(mission instanceof MissionFragment);
        // Only the shown tab's fragment exists at first; tab1 is created only when it is selected.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("tab1"));

        home.findViewById(R.id.tab_misc).performClick();
        assertTrue(shownTab(home, 2) instanceof MiscFragment);
        // Switching hides the previous fragment instead of removing it, so going back shows the
        // same instance.
        assertTrue(mission.isHidden());
        home.findViewById(R.id.tab_mission).performClick();
        assertSame(mission, shownTab(home, 0));

        // The extra HomeActivity.tab with value "combat" selects tab 1, and tab 0's fragment is
        // then never created.
        Intent combat = new Intent(app, HomeActivity.class).putExtra("HomeActivity.tab", "combat");
        HomeActivity combatHome = Robolectric.buildActivity(HomeActivity.class, combat).setup().get();
        assertTrue(shownTab(combatHome, 1) instanceof RandomPkFragment);
        assertNull(combatHome.getSupportFragmentManager().findFragmentByTag("tab0"));
    }

    /** The fragment of the given tab, which must be the only one shown. */
    private static Fragment shownTab(FragmentActivity home, int tab) {
        Fragment shown = null;
        // Scans all three tags and fails if a tab other than the expected one is visible, then
        // fails if none is.
        for (int i = 0; i < 3; i++) {
            Fragment f = home.getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (f != null && !f.isHidden()) {
                assertEquals(tab, i);
                shown = f;
            }
        }
        assertFalse(shown == null);
        return shown;
    }
}
