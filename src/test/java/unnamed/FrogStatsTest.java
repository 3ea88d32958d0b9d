/*
 * Checks the stats pipeline from logging to upload. Events logged through SingletonInstance and
 * ZebritzFrogData are counted in the store through FrogDbHelper. The test server's recorded
 * /statV2 bodies come back as Frog.PostData, whose header user and entries are compared. Each step
 * polls with await until the post count or the stored row count reaches an exact value, so the
 * tests rely on a fixed order: stored, uploaded, then deleted. The helper opened in setUp is the
 * tests' only view of the store.
 */
package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.vallenix.ape.zebritz.data.account.User;
import com.vallenix.ape.zebritz.frog.ZebritzFrogData;
import com.vallenix.frog.v2.protobuf.Frog;

import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Events logged the way the screens log them are stored in SQLite and, with the shipped
 * release settings, uploaded in batches (the first at once, the rest at the next upload) as gzip
 * protobuf PostData (the header carries the user who logged them) to the stand-in's /statV2, and
 * removed once it answers 200; a failed send keeps them for the next upload.
 */
public class FrogStatsTest extends AppTestBase {

    /**
     * Opened fresh in setUp on the app context; awaitStored reads its row count and nothing else.
     */
    private FrogDbHelper db;

    @Before
    public void setUp() throws Exception {
        // Every test starts with trial user 7, so events carry 7 in their header until a test sets
        // another user.
        UserManager.getInstance().setTrialUser(JsonUtils.fromJson("{\"id\":7,\"trial\":true}", User.class));
        db = new FrogDbHelper(AppContext.getContext());
    }

    @Test
    public void eventsAreSentWithTheirUserAndRemovedAfter200() throws Exception {
        // The first event goes up alone. Waiting for that post before logging more keeps post 0
        // fixed as the Feedback event.
        SingletonInstance.getInstance().logEvent("Feedback", "enter");
        awaitPosts(1);
        new ZebritzFrogData("/click", "ExerciseResult", "backButton")
                .extra("keyPoint", 12)
                .extra("score", 90)
                .log();
        // A login changes the header.
        UserManager.getInstance().clearTrialUser();
        // User 8 applies only to events logged from here on; the ExerciseResult click above was
        // already logged under 7.
        UserManager.getInstance().setUser(JsonUtils.fromJson("{\"id\":8,\"phone\":\"13800000000\"}", User.class));
        SingletonInstance.getInstance().logClick("RandomPK", "back");
        // Release batches: the later events wait, stored, for the next upload.
        awaitStored(2);
        // flush starts the next upload. The two stored events then arrive as two more posts, three
        // in all, and the store must empty.
        FrogManager.getInstance().flush();
        awaitPosts(3);
        awaitStored(0);

        List<Frog.PostData> posts = server.getStatsPosts();
        assertEquals(7, posts.get(0).getHeader().getUserId());
        assertEquals("/event/Feedback/enter", posts.get(0).getEntry(0).getUrl());
        // The two later posts may arrive in either order, so the one carrying user 7 is located
        // first. If post 1 has 7, first is 1 and the other is 3 - 1 = 2; otherwise first is 2 and
        // the other is 3 - 2 = 1.
        int first = posts.get(1).getHeader().getUserId() == 7 ? 1 : 2;
        Frog.Entry click = posts.get(first).getEntry(0);
        assertEquals(7, posts.get(first).getHeader().getUserId());
        assertEquals("/click/ExerciseResult/backButton", click.getUrl());
        assertEquals(AppConfig.getInstance().getProductId(), click.getProductId());
        // Sequence ids grow across posts: the click, logged after the Feedback event, must have
        // the larger one.
        assertTrue(click.getSeqId() > posts.get(0).getEntry(0).getSeqId());
        Map<String, String> extras = new HashMap<String, String>();
        // Extras arrive as key-value pairs with string values, so the ints 12 and 90 are checked
        // as "12" and "90".
        for (Frog.KeyValue kv : click.getExtensionsList()) {
            extras.put(kv.getKey(), kv.getValue());
        }
        assertEquals("12", extras.get("keyPoint"));
        assertEquals("90", extras.get("score"));
        assertEquals(8, posts.get(3 - first).getHeader().getUserId());
        assertEquals("/click/RandomPK/back", posts.get(3 - first).getEntry(0).getUrl());
    }

    @Test
    public void failedSendKeepsEvents() throws Exception {
        // A stats host that answers 500: the upload fails and the event stays stored.
        final AtomicInteger refused = new AtomicInteger();
        // Port 0 lets the system choose a free port, read back through getAddress to build the
        // host property.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/statV2", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The body is drained before the 500 goes out. A length of -1 sends no response
                // body, and refused counts only after the exchange is closed.
                exchange.getRequestBody().close();
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                refused.incrementAndGet();
            }
        });
        failing.start();
        // The previous host is kept so the finally block can restore it for later tests, even when
        // an await times out.
        String standIn = System.getProperty("zebritz.server.http");
        System.setProperty("zebritz.server.http", "127.0.0.1:" + failing.getAddress().getPort());
        try {
            SingletonInstance.getInstance().logClick("Feedback", "submit");
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return refused.get() == 1;
                }
            });
            // After the refusal, the event must still be stored as one row.
            awaitStored(1);
        } finally {
            System.setProperty("zebritz.server.http", standIn);
            failing.stop(0);
        }

        // The next upload sends the kept one too, in one post with the new one.
        SingletonInstance.getInstance().logEvent("Feedback", "enter");
        // Two rows: the kept click and the new event, both waiting for the flush.
        awaitStored(2);
        FrogManager.getInstance().flush();
        awaitPosts(1);
        awaitStored(0);
        List<String> urls = new ArrayList<String>();
        // Both urls are looked for in the first and only post, in any order.
        for (Frog.Entry entry : server.getStatsPosts().get(0).getEntryList()) {
            urls.add(entry.getUrl());
        }
        assertTrue(urls.contains("/click/Feedback/submit"));
        assertTrue(urls.contains("/event/Feedback/enter"));
    }

    @Test
    public void eventsAreReadBackUnderALocaleWithOtherDigits() throws Exception {
        Locale locale = Locale.getDefault();
        // The fa locale formats numbers with other digit characters. The event must still be
        // stored, read back and uploaded, so reaching one post is the whole check.
        Locale.setDefault(new Locale("fa"));
        try {
            SingletonInstance.getInstance().logEvent("Feedback", "enter");
            awaitPosts(1);
        } finally {
            // The default locale is global to the JVM, so it is put back even when the wait fails.
            Locale.setDefault(locale);
        }
    }

    /**
     * Waits for exactly count posts. Extra posts never satisfy the check, so overshooting also
     * ends in a timeout.
     */
    private void awaitPosts(final int count) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getStatsPosts().size() == count;
            }
        });
    }

    /**
     * Waits for exactly count stored rows; like awaitPosts, a different count ends only in a
     * timeout.
     */
    private void awaitStored(final int count) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return db.count() == count;
            }
        });
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for at most 10 000 ms. The first check past the deadline fails with
        // "timed out", and any exception from the condition passes straight out.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
