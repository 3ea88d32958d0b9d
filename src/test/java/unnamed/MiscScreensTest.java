package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.vallenix.ape.zebritz.data.account.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import standin.StandInServer;

/** The misc tab's jobs against the stand-in: keep-alive and clock. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MiscScreensTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = NetTestSupport.start();
        Field lastPing = PingScheduler.class.getDeclaredField("lastPingTime");
        lastPing.setAccessible(true);
        lastPing.set(null, 0L);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void resumePingsPlanetSixtySecondsApartAndSyncsTheClock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new GameActivityHooks());
        // The local clock is an hour behind the server's.
        TimeSyncStore.getInstance().setTimeDelta(-3600000L);

        // No user yet: nothing is sent.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.getPingCount());

        UserManager.getInstance().setTrialUser(JsonUtils.fromJson("{\"id\":7,\"trial\":true}", User.class));
        screen.pause().resume();
        NetTestSupport.await(() -> server.getPingCount() == 1);
        // The answer's Date header sets the offset that the rank label and the PK hours read.
        NetTestSupport.await(() -> Math.abs(TimeSyncStore.getInstance().getTimeDelta()) < 20000L);
        assertTrue(Math.abs(TimeSyncStore.getInstance().getServerTime() - System.currentTimeMillis()) < 20000L);

        // Within 60 s of the last ping, a resume sends none.
        screen.pause().resume();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.getPingCount());
    }
}
