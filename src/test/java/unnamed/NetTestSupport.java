package unnamed;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vallenix.ape.zebritz.network.ZebritzCookieManager;
import com.zensazo.android.common.network.exception.HttpStatusException;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.CookieStore;
import java.util.Collections;
import java.util.Map;

import standin.StandInServer;

/**
 * Test-only start of the network client over the state layer, against a new stand-in server: the
 * provider the app gives NetworkConfigs (the app's cookie store; no common parameters, so the
 * stand-in knows a player only by the session cookie), then a switch of the host set, which
 * points every host at the server just started.
 */
final class NetTestSupport {

    private NetTestSupport() {
    }

    static StandInServer start() throws IOException {
        StateTestSupport.start();
        dropCookieStore();
        NetworkConfigs.setProvider(new NetworkConfigs.Provider() {
            @Override
            public boolean isDebugMode() {
                return false;
            }

            @Override
            public CookieStore getCookieStore() {
                return CookieStoreHolder.getInstance();
            }

            @Override
            public String getAppName() {
                return "Ape-Zebritz";
            }

            @Override
            public Map<String, String> getCommonParams() {
                return Collections.emptyMap();
            }

            @Override
            public void reportError(String message, Throwable e) {
            }

            @Override
            public DnsConfig getDnsConfig() {
                return null;
            }
        });
        StandInServer server = StandInServer.start();
        NetworkConfigs.getInstance().setHostSetName("online");
        return server;
    }

    /**
     * Closes the cookie database and drops the cookie singletons, as a process restart does; the
     * database file stays.
     */
    static void dropCookieStore() {
        try {
            Field instance = CookieDatabase.class.getDeclaredField("instance");
            instance.setAccessible(true);
            CookieDatabase database = (CookieDatabase) instance.get(null);
            if (database != null) {
                for (DbTable table : database.getTables()) {
                    Field helper = DbTable.class.getDeclaredField("database");
                    helper.setAccessible(true);
                    ((DbHelper) helper.get(table)).close();
                }
            }
            instance.set(null, null);
            for (Class<?> clazz : new Class<?>[]{CookieStoreHolder.class, ZebritzCookieManager.class}) {
                Field field = clazz.getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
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
     * Records what an ApiCall delivers, and whether it came on the main thread.
     */
    static class Recorder<T> extends ApiCallback<T> {
        volatile boolean done;
        T data;
        Throwable error;
        boolean onMainThread;
        Class<? extends BasePage> pageClass;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            finish();
        }

        @Override
        public void onFailure(Throwable e) {
            this.error = e;
            finish();
        }

        @Override
        public Class<? extends BasePage> getPageClass() {
            return pageClass;
        }

        private void finish() {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        /** 200 for a success, else the status of the HttpStatusException, else -1 */
        int await() throws InterruptedException {
            NetTestSupport.await(() -> done);
            if (error == null) {
                return 200;
            }
            return error instanceof HttpStatusException ? ((HttpStatusException) error).getStatusCode() : -1;
        }
    }
}
