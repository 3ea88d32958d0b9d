package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.vallenix.ape.zebritz.api.ApeApi;
import com.vallenix.ape.zebritz.api.PlanetApi;
import com.vallenix.ape.zebritz.api.ZebritzApi;
import com.vallenix.ape.zebritz.data.Profile;
import com.vallenix.ape.zebritz.data.account.User;
import com.zensazo.android.common.network.exception.NoNetworkException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/**
 * The api classes through ApiCall, the shared client and the host table, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkClientTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = NetTestSupport.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void statusErrorsAndOfflineReachOnFailureOnTheMainThread() throws Exception {
        // Not logged in: the profile call is refused with 401, while the host shows the page.
        Host host = new Host();
        NetTestSupport.Recorder<Profile> profile = new NetTestSupport.Recorder<Profile>();
        profile.pageClass = Loading.class;
        ZebritzApi.buildGetUserProfileCall().call(host, profile);
        assertEquals(Collections.singletonList(Loading.class), host.shown);
        assertTrue(host.dismissed.isEmpty());
        assertEquals(401, profile.await());
        assertTrue(profile.onMainThread);
        assertEquals(Collections.singletonList(Loading.class), host.dismissed);

        // Offline: NoNetworkException, and a host that has finished gets nothing.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NetTestSupport.Recorder<Void> ping = new NetTestSupport.Recorder<Void>();
        PlanetApi.buildPingCall().enqueue(ping);
        assertEquals(-1, ping.await());
        assertTrue(ping.error instanceof NoNetworkException);

        Host finished = new Host();
        finished.finished = true;
        NetTestSupport.Recorder<Void> gone = new NetTestSupport.Recorder<Void>();
        gone.pageClass = Loading.class;
        PlanetApi.buildPingCall().call(finished, gone);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(gone.done);
        assertTrue(finished.shown.isEmpty());
        assertEquals(0, server.getPingCount());
    }

    @Test
    public void sessionCookieOfLoginIsSentAndSurvivesANewCookieStore() throws Exception {
        NetTestSupport.Recorder<Profile> before = new NetTestSupport.Recorder<Profile>();
        ZebritzApi.buildGetUserProfileCall().enqueue(before);
        assertEquals(401, before.await());

        NetTestSupport.Recorder<User> login = new NetTestSupport.Recorder<User>();
        ApeApi.buildLoginCall("13800000000", "123456").enqueue(login);
        assertEquals(200, login.await());
        assertNotNull(login.data);

        // The session is known now: the player has no profile yet.
        NetTestSupport.Recorder<Profile> after = new NetTestSupport.Recorder<Profile>();
        ZebritzApi.buildGetUserProfileCall().enqueue(after);
        assertEquals(404, after.await());

        // A new cookie store over the same database still sends it.
        NetTestSupport.dropCookieStore();
        NetTestSupport.Recorder<Profile> restarted = new NetTestSupport.Recorder<Profile>();
        ZebritzApi.buildGetUserProfileCall().enqueue(restarted);
        assertEquals(404, restarted.await());
    }

    @Test
    public void hostSetSwitchRebuildsTheServices() throws Exception {
        NetTestSupport.Recorder<Void> ping = new NetTestSupport.Recorder<Void>();
        PlanetApi.buildPingCall().enqueue(ping);
        assertEquals(200, ping.await());
        assertEquals(1, server.getPingCount());

        StandInServer other = StandInServer.start();
        try {
            NetworkConfigs.getInstance().setHostSetName("test");
            NetTestSupport.Recorder<Void> switched = new NetTestSupport.Recorder<Void>();
            PlanetApi.buildPingCall().enqueue(switched);
            assertEquals(200, switched.await());
            assertEquals(1, other.getPingCount());
            assertEquals(1, server.getPingCount());
            assertEquals("wss://127.0.0.1:" + other.getHttpsPort() + "/ape-zebritz/android/pk/match",
                    AppBootstrap.getMatchSocketUrl());
        } finally {
            other.stop();
        }
    }

    static class Loading implements BasePage {
    }

    /** A page host that records the pages it was asked to show and dismiss. */
    static class Host implements PageHost {
        boolean finished;
        final List<Class<? extends BasePage>> shown = new ArrayList<Class<? extends BasePage>>();
        final List<Class<? extends BasePage>> dismissed = new ArrayList<Class<? extends BasePage>>();
        final TaskManager tasks = new TaskManager();

        @Override
        public boolean canShowDialog() {
            return finished;
        }

        @Override
        public void showDialog(Class<? extends BasePage> fragmentClass) {
            shown.add(fragmentClass);
        }

        @Override
        public void dismissDialog(Class<? extends BasePage> fragmentClass) {
            dismissed.add(fragmentClass);
        }

        @Override
        public TaskManager getSharedState() {
            return tasks;
        }
    }
}
