/*
 * Shared fixture for app-level Robolectric tests. Before each test, startAppProcess resets the
 * static fields listed in PROCESS_STATE, starts a StandInServer kept in server, and grants three
 * runtime permissions on the Application. That order matters because the Application is created
 * lazily on first access, and here the first access comes after the server is up. await and
 * Recorder let tests wait for asynchronous results by pumping the main looper, with a 20 s limit.
 */
package unnamed;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.vallenix.ape.zebritz.network.ZebritzCookieManager;
import com.zensazo.android.common.network.exception.HttpStatusException;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.IOException;
import java.lang.reflect.Field;

import standin.StandInServer;

/**
 * Base of the tests that run the app against the stand-in, doing what the device and the user do
 * around the app's own start: before each test a new process (Robolectric keeps static fields
 * from test to test, so the app's singletons are dropped) and the stand-in server; the
 * manifest's Application boots on first use (lazily, so its host table points at the server),
 * and the user has granted what the screens ask for on their first start.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public abstract class AppTestBase {

    /** The app's singletons and in-memory state, dropped as a process end drops them. */
    private static final Object[][] PROCESS_STATE = {
            {AppDatabase.class, "instance"}, {DbNetworkStore.class, "instance"}, {AppSettings.class, "instance"},
            {TimeSyncStore.class, "instance"}, {UserManager.class, "instance"}, {KeypointStatStore.class, "instance"},
            {UserStatePrefs.class, "instance"}, {AppConfig.class, "instance"}, {CookieDatabase.class, "instance"},
            {CookieStoreHolder.class, "instance"}, {ZebritzCookieManager.class, "instance"},
            {FrogManager.class, "instance"}, {FrogDatabase.class, "instance"}, {VersionChecker.class, "sInstance"},
            {SoundManager.class, "sInstance"}, {DialogQueue.class, "instance"},
            {KeypointRepository.class, "keypointInfosById"}, {KeypointRepository.class, "listening"},
            {PromotionHelper.class, "promotions"}, {PromotionHelper.class, "hasNewPromotion"},
            {PromotionHelper.class, "loaded"}, {PromotionHelper.class, "lastFetchTime"},
            {PushRegistrar.class, "registered"}, {PingScheduler.class, "lastPingTime"},
            {AppActivity.class, "current"}, {AppActivity.class, "showing"},
            {DeviceIdentity.class, "instance"}, {AppConfigurator.class, "commonParams"},
    };

    /**
     * Started anew for each test; subclasses query and configure it directly.
     */
    protected StandInServer server;

    @Before
    public void startAppProcess() throws IOException {
        // Must run first, so that nothing started afterwards sees the previous test's singletons.
        newProcess();
        server = StandInServer.start();
        // With lazy loading, the Application is created on first access, which here comes after
        // the server started.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    @After
    public void stopServer() {
        // Runs even when the test fails, so each test's server is always stopped.
        server.stop();
    }

    /**
     * Drops the app's singletons and in-memory state, as a new process has none; stored files,
     * databases and preferences stay.
     */
    static void newProcess() {
        try {
            for (Object[] state : PROCESS_STATE) {
                // getDeclaredField requires each name to be declared in exactly that class; a
                // renamed field fails every test with an AssertionError.
                Field field = ((Class<?>) state[0]).getDeclaredField((String) state[1]);
                field.setAccessible(true);
                Class<?> type = field.getType();
                // Primitive fields cannot take null, so boolean gets false and long gets 0; any
                // other primitive type would make set throw.
                field.set(null, type == boolean.class ? (Object) false : type == long.class ? (Object) 0L : null);
            }
        } catch (ReflectiveOperationException e) {
            // Wrapping in AssertionError makes a missing or inaccessible field fail the test with
            // its cause attached.
            throw new AssertionError(e);
        }
    }

    interface Condition {
        boolean met();
    }

    /**
     * Runs the main looper (where the callbacks are posted) until the condition is met.
     */
    static void await(Condition condition) throws InterruptedException {
        // A 20 s wall-clock limit; fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // idle() runs only the tasks already due without advancing the looper clock, so
            // delayed posts do not fire; the 10 ms real sleep gives background threads time to
            // post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Records what an ApiCall delivers.
     */
    static class Recorder<T> extends ApiCallback<T> {
        /**
         * Volatile so the polling loop sees the write from any thread; data and error are written
         * before it, so they are visible once done reads true.
         */
        volatile boolean done;
        T data;
        Throwable error;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onFailure(Throwable e) {
            this.error = e;
            done = true;
        }

        /** 200 for a success, else the status of the HttpStatusException, else -1 */
        int await() throws InterruptedException {
            // Blocks until either callback has run. A success maps to 200 whatever the real status
            // was; failures other than HttpStatusException, such as an IOException, give -1.
            AppTestBase.await(() -> done);
            if (error == null) {
                return 200;
            }
            return error instanceof HttpStatusException ? ((HttpStatusException) error).getStatusCode() : -1;
        }
    }
}
