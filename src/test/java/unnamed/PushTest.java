package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** Push: registration at boot. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushTest {

    @Before
    public void setUp() throws Exception {
        StateTestSupport.start();
        // A new process: push not registered yet.
        Field registered = PushRegistrar.class.getDeclaredField("registered");
        registered.setAccessible(true);
        registered.set(null, false);
    }

    @Test
    public void bootRegistersPush() {
        Application app = RuntimeEnvironment.getApplication();
        assertNull(MiPushClient.getRegId(app));

        // The system's boot broadcast reaches the manifest's ZebritzBroadcastReceiver.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(MiPushClient.getRegId(app));
    }
}
