package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.vallenix.ape.zebritz.api.ApeApi;
import com.vallenix.ape.zebritz.data.account.User;
import com.vallenix.ape.zebritz.websocket.MatchWebSocketContext;
import com.zensazo.android.common.network.websocket.WebSocketContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;
import okhttp3.ws.WebSocket;
import okio.Buffer;
import standin.StandInServer;

/**
 * Two players on the random match socket (AppBootstrap's URL, the shared client with its
 * session cookie): the stand-in pairs them, each gets PK_INFO about the other and a PONG for its
 * PING.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MatchSocketTest {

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
    public void twoClientsArePairedAndGetPkInfoAndPongs() throws Exception {
        // First player: a trial account.
        NetTestSupport.Recorder<User> trial = new NetTestSupport.Recorder<User>();
        ApeApi.buildTrialRegisterCall("ape-1-2").enqueue(trial);
        assertEquals(200, trial.await());
        final Client first = new Client();
        NetTestSupport.await(() -> first.opened && first.pongs() > 0);

        // Second player: the login replaces the session cookie.
        NetTestSupport.Recorder<User> login = new NetTestSupport.Recorder<User>();
        ApeApi.buildLoginCall("13800000000", "123456").enqueue(login);
        assertEquals(200, login.await());
        final Client second = new Client();
        NetTestSupport.await(() -> first.pkInfo() != null && second.pkInfo() != null && second.pongs() > 0);

        assertEquals(login.data.getId(), first.pkInfo().userId);
        assertEquals(trial.data.getId(), second.pkInfo().userId);
        assertNotNull(first.pkInfo().name);
        assertNotNull(second.pkInfo().name);
        assertEquals(first.pkInfo().pkId, second.pkInfo().pkId);
        first.context.close2();
        second.context.close2();
    }

    private static class Client implements WebSocketContext.SocketListener {
        final MatchWebSocketContext context = new DefaultMatchWebSocketContext();
        final List<Object> messages = new CopyOnWriteArrayList<Object>();
        volatile boolean opened;

        Client() {
            context.setListener(this);
            context.connect();
        }

        MatchWebSocketContext.PKInfoMessage pkInfo() {
            for (Object message : messages) {
                if (message instanceof MatchWebSocketContext.PKInfoMessage) {
                    return (MatchWebSocketContext.PKInfoMessage) message;
                }
            }
            return null;
        }

        int pongs() {
            int count = 0;
            for (Object message : messages) {
                if (message instanceof MatchWebSocketContext.PongMessage) {
                    count++;
                }
            }
            return count;
        }

        @Override
        public void onConnecting(int reconnectCount) {
        }

        @Override
        public void onOpen3(WebSocket websocket, Response response) {
            opened = true;
        }

        @Override
        public void onFailure3(IOException e, Response response) {
        }

        @Override
        public void onMessage3(Object message) {
            messages.add(message);
        }

        @Override
        public void onPong3(Buffer payload) {
        }

        @Override
        public void onClosed(int code, String reason) {
        }

        @Override
        public void onPing(boolean isPingSuccessful) {
        }
    }
}
