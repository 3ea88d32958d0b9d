package unnamed;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.vallenix.ape.zebritz.network.ZebritzCookieManager;
import com.zensazo.android.common.network.exception.HttpStatusException;

import org.cocos2dx.cpp.AppActivity;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;

import standin.StandInServer;

/**
 * Test-only: what the device and the user do around the app's own start. A test class marked
 * {@code @LazyApplication(LazyLoad.ON)} calls {@link #start()} first: a new process (Robolectric
 * keeps static fields from test to test, so the app's singletons are dropped), then the stand-in
 * server, then the manifest's Application boots, and the user has granted what the screens ask
 * for on their first start.
 */
final class AppTestSupport {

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
    };

    private AppTestSupport() {
    }

    /**
     * A new process with the stand-in server running, then the app's own start.
     */
    static StandInServer start() throws IOException {
        newProcess();
        StandInServer server = StandInServer.start();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        return server;
    }

    /**
     * Drops the app's singletons and in-memory state, as a new process has none; stored files,
     * databases and preferences stay.
     */
    static void newProcess() {
        try {
            for (Object[] state : PROCESS_STATE) {
                Field field = ((Class<?>) state[0]).getDeclaredField((String) state[1]);
                field.setAccessible(true);
                Class<?> type = field.getType();
                field.set(null, type == boolean.class ? (Object) false : type == long.class ? (Object) 0L : null);
            }
        } catch (ReflectiveOperationException e) {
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
        long end = System.currentTimeMillis() + 20000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Records what an ApiCall delivers.
     */
    static class Recorder<T> extends ApiCallback<T> {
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
            AppTestSupport.await(() -> done);
            if (error == null) {
                return 200;
            }
            return error instanceof HttpStatusException ? ((HttpStatusException) error).getStatusCode() : -1;
        }
    }
}
