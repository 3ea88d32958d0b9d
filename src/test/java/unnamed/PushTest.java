/*
 * Drives the push flow through the real manifest: a boot broadcast registers the push client, a
 * login makes the app start PushMessageReceiverService, and running that service posts the device
 * key to the test server. The tests share the application object and the queue of started services
 * and activities, which each step consumes in order. The service is run by hand, so each test must
 * take the service intent a step queued before that intent can be run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.activity.HomeActivity;
import com.vallenix.ape.zebritz.activity.LoginActivity;
import com.vallenix.ape.zebritz.activity.WelcomeActivity;
import com.vallenix.ape.zebritz.api.ApeApi;
import com.vallenix.ape.zebritz.data.PushDevice;
import com.vallenix.ape.zebritz.service.PushMessageReceiverService;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Push, booted from the app's own Application: registration at boot, the device key sent once
 * after login, a tapped push opening the app.
 */
public class PushTest extends AppTestBase {

    /**
     * The Robolectric application for the current test; each test gets it fresh in setUp.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void bootRegistersPushAndTheDeviceKeyIsPostedOnceAfterLogin() throws Exception {
        // A registration id must not exist before boot, or the next checks would prove nothing.
        assertNull(MiPushClient.getRegId(app));
        // The system's boot broadcast reaches the manifest's ZebritzBroadcastReceiver.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Delivers the broadcast and runs whatever the receiver posted to the main thread, which
        // is where the registration id gets set.
        shadowOf(Looper.getMainLooper()).idle();
        String regId = MiPushClient.getRegId(app);
        assertNotNull(regId);
        // Nobody logged in: nothing for the service to send.
        assertNull(shadowOf(app).peekNextStartedService());

        logIn();
        // A login also pings planet.
        AppTestBase.await(() -> server.getPingCount() == 1);
        // Consumes the service intent queued by the login and runs it; the post is asynchronous,
        // hence the wait for the stored key.
        runPushService();
        AppTestBase.await(() -> !StringUtils.isBlank(AppSettings.getInstance().getPushDeviceKey()));
        assertEquals(1, server.getPushDevices().size());
        // Exactly one device was posted, and it carries this registration id.
        assertTrue(server.getPushDevices().get(0).contains(regId));

        // The next login leaves the devices path alone: its planted failure is still waiting.
        server.failNext("/android/push/devices", 500);
        logIn();
        runPushService();
        // Gives any background request from the second login time to reach the server before the
        // probe runs.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        AppTestBase.Recorder<PushDevice> probe = new AppTestBase.Recorder<PushDevice>();
        ApeApi.buildRegisterPushDeviceCall(PushDevice.newInstance("probe")).enqueue(probe);
        // The probe receiving the 500 shows the second login sent nothing to the devices path.
        assertEquals(500, probe.await());
    }

    @Test
    public void tappedPkPushOpensHomeOnTheCombatTab() throws Exception {
        MiPushClient.clickNotification(app, "{\"type\":1,\"mId\":12,\"url\":\"native://pk\"}");
        shadowOf(Looper.getMainLooper()).idle();
        runPushService();

        // Not logged in: the app is launched, then the url is routed.
        List<String> started = new ArrayList<String>();
        Intent route = null;
        Intent intent;
        // Drains every started activity, keeping the HomeActivity intent that carries the route.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            started.add(intent.getComponent().getClassName());
            if (intent.getComponent().getClassName().equals(HomeActivity.class.getName())) {
                route = intent;
            }
        }
        assertTrue(started.contains(WelcomeActivity.class.getName()));
        assertNotNull(route);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, route).setup().get();
        // Routing the pk url shows the second tab, and the first tab's fragment is never created.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("tab1").isVisible());
        assertNull(home.getSupportFragmentManager().findFragmentByTag("tab0"));
    }

    /** Logs in through the login screen and waits for the account. */
    private void logIn() throws InterruptedException {
        // Fills the phone and code fields, taps login, then waits until the login has queued a
        // service intent. It peeks without consuming, so runPushService can take that intent next.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_phone)).setText("13812345678");
        ((EditText) login.findViewById(R.id.edit_vericode)).setText("123456");
        login.findViewById(R.id.button_login).performClick();
        AppTestBase.await(() -> shadowOf(app).peekNextStartedService() != null);
    }

    /** Runs the intent the push receiver started, as the system would run the IntentService. */
    private void runPushService() throws Exception {
        // Takes the next queued service intent and fails if it is not for the push service.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(PushMessageReceiverService.class.getName(), intent.getComponent().getClassName());
        PushMessageReceiverService service = Robolectric.buildService(PushMessageReceiverService.class, intent)
                .create().get();
        // onHandleIntent is protected, so reflection is used to call it as the system would.
        Method handle = PushMessageReceiverService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
    }
}
