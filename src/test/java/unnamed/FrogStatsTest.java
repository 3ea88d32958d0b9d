package unnamed;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.vallenix.ape.zebritz.data.account.User;
import com.vallenix.ape.zebritz.frog.ZebritzFrogData;
import com.vallenix.frog.v2.protobuf.Frog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J24: events logged the way the screens log them are stored in SQLite, sent by the upload
 * strategy as one gzip protobuf PostData per header to the stand-in's /statV2, and removed once
 * it answers 200; a failed send keeps them for the next upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrogStatsTest {

    private StandInServer server;
    private FrogDbHelper db;

    @Before
    public void setUp() throws Exception {
        StateTestSupport.start();
        server = StandInServer.start();
        // A new process: FrogManager makes its sender (and upload timer) on first use.
        for (Class<?> clazz : new Class<?>[]{FrogManager.class, FrogDatabase.class}) {
            Field instance = clazz.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        UserManager.getInstance().setTrialUser(JsonUtils.fromJson("{\"id\":7,\"trial\":true}", User.class));
        AccountTestSupport.setAnalyticsConfig();
        db = new FrogDbHelper(AppContext.getContext());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eventsAreStoredSentOnePostPerHeaderAndRemovedAfter200() throws Exception {
        // The first event of a run is uploaded at once (the strategy's timer starts there).
        SingletonInstance.getInstance().logEvent("Feedback", "enter");
        awaitPosts(1);
        awaitStored(0);

        // Later ones stay stored until the next upload; a login in between changes the header.
        new ZebritzFrogData("/click", "ExerciseResult", "backButton")
                .extra("keyPoint", 12)
                .extra("score", 90)
                .log();
        UserManager.getInstance().clearTrialUser();
        UserManager.getInstance().setUser(JsonUtils.fromJson("{\"id\":8,\"phone\":\"13800000000\"}", User.class));
        SingletonInstance.getInstance().logClick("RandomPK", "back");
        awaitStored(2);
        assertEquals(1, server.getStatsPosts().size());

        FrogManager.getInstance().flush();
        awaitPosts(3);
        awaitStored(0);

        List<Frog.PostData> posts = server.getStatsPosts();
        Frog.PostData first = posts.get(0);
        assertEquals(7, first.getHeader().getUserId());
        assertEquals("/event/Feedback/enter", first.getEntry(0).getUrl());
        Map<Long, Frog.PostData> byUser = new HashMap<Long, Frog.PostData>();
        for (Frog.PostData post : posts.subList(1, 3)) {
            byUser.put(post.getHeader().getUserId(), post);
        }
        Frog.PostData seven = byUser.get(7L);
        assertEquals(1, seven.getEntryCount());
        Frog.Entry click = seven.getEntry(0);
        assertEquals("/click/ExerciseResult/backButton", click.getUrl());
        assertEquals(102, click.getProductId());
        assertTrue(click.getSeqId() > first.getEntry(0).getSeqId());
        Map<String, String> extras = new HashMap<String, String>();
        for (Frog.KeyValue kv : click.getExtensionsList()) {
            extras.put(kv.getKey(), kv.getValue());
        }
        assertEquals("12", extras.get("keyPoint"));
        assertEquals("90", extras.get("score"));
        Frog.PostData eight = byUser.get(8L);
        assertEquals(1, eight.getEntryCount());
        assertEquals("/click/RandomPK/back", eight.getEntry(0).getUrl());
    }

    @Test
    public void failedSendKeepsEvents() throws Exception {
        SingletonInstance.getInstance().logEvent("Feedback", "enter");
        awaitPosts(1);

        // A stats host that answers 500: the upload fails and the event stays stored.
        final AtomicInteger refused = new AtomicInteger();
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/statV2", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getRequestBody().close();
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                refused.incrementAndGet();
            }
        });
        failing.start();
        String standIn = System.getProperty("zebritz.server.http");
        System.setProperty("zebritz.server.http", "127.0.0.1:" + failing.getAddress().getPort());
        try {
            SingletonInstance.getInstance().logClick("Feedback", "submit");
            awaitStored(1);
            FrogManager.getInstance().flush();
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return refused.get() == 1;
                }
            });
        } finally {
            System.setProperty("zebritz.server.http", standIn);
            failing.stop(0);
        }

        // The next upload sends it to the stand-in.
        FrogManager.getInstance().flush();
        awaitPosts(2);
        awaitStored(0);
        assertEquals("/click/Feedback/submit", server.getStatsPosts().get(1).getEntry(0).getUrl());
    }

    private void awaitPosts(final int count) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getStatsPosts().size() == count;
            }
        });
    }

    private void awaitStored(final int count) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return db.count() == count;
            }
        });
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
