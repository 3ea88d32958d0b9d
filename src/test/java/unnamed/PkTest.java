/*
 * Tests of the PK screens against a local test server: the PK tab's stats and board, random and
 * room matching with an opponent on a second match socket, the combat played by the engine, its
 * report, and the leaderboard. The login call sets the device's single session, so `opponent`
 * registers a trial account and opens its socket first, and the test player signs in again
 * afterwards. `awaitSlowly` and `idleFor` advance the paused main looper, one polling across
 * threads and one frame by frame, and `nextStarted` searches the application's started-activity
 * queue for a given screen. `Player` records one socket's messages so tests can see when the
 * server paired it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.activity.CombatReportActivity;
import com.vallenix.ape.zebritz.activity.GroupMatchActivity;
import com.vallenix.ape.zebritz.activity.HomeActivity;
import com.vallenix.ape.zebritz.activity.RandomMatchActivity;
import com.vallenix.ape.zebritz.activity.RankActivity;
import com.vallenix.ape.zebritz.api.ApeApi;
import com.vallenix.ape.zebritz.api.ZebritzApi;
import com.vallenix.ape.zebritz.data.Profile;
import com.vallenix.ape.zebritz.data.account.User;
import com.vallenix.ape.zebritz.ui.GameCodeInputView;
import com.vallenix.ape.zebritz.websocket.MatchWebSocketContext;
import com.zensazo.android.common.network.websocket.WebSocketContext;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import in.srain.cube.views.ptr.PtrFrameLayout;
import okhttp3.Response;
import okhttp3.ws.WebSocket;
import okio.Buffer;

/**
 * The PK screens against the stand-in server: the PK tab, the match screens with an opponent on
 * another device (a trial account's match socket), the combat through the engine stand-in, its
 * report, and the leaderboard.
 */
public class PkTest extends AppTestBase {

    /** The engine stand-in gives the player the odd ids: three of four. */
    private static final String WON = "[{id:101,type:1,content:'1+1',answer:'2'},{id:103,type:1,content:'1+3',answer:'4'},"
            + "{id:105,type:1,content:'1+5',answer:'6'},{id:102,type:1,content:'1+2',answer:'3'}]";
    /** One of three. */
    private static final String LOST = "[{id:102,type:1,content:'1+2',answer:'3'},{id:104,type:1,content:'1+4',answer:'5'},"
            + "{id:101,type:1,content:'1+1',answer:'2'}]";

    /**
     * Runs before each test. With the choreographer paused, frames come only from the test's
     * idling, so the endless radar animation cannot keep the looper busy forever.
     */
    @Before
    public void setUp() throws Exception {
        // The radar of the random match turns forever: frames come only as the clock moves.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void pkTabShowsTheStandInsStatsRefreshesOnPullAndGuidesOnce() throws Exception {
        logIn();
        // One won match gives the tab a total of 1 round, a win rate of 100% and rank 1. After a
        // lost match, the same counts become 2 rounds and 50%.
        countedMatch(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        intent.putExtra("HomeActivity.tab", "combat");
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // The stats and the online count come from separate requests, so both values must appear
        // before either is read.
        awaitSlowly(() -> text(home, R.id.text_total_round).equals("1")
                && text(home, R.id.btn_random_pk_message).length() > 0);
        assertEquals("小明", text(home, R.id.text_nick_name));
        assertEquals("100%", text(home, R.id.text_win_rate));
        assertEquals("1", text(home, R.id.text_rank));
        assertEquals("2人在线", text(home, R.id.btn_random_pk_message));
        assertEquals("我的今日排名", text(home, R.id.text_my_rank));
        ViewGroup top = (ViewGroup) home.findViewById(R.id.rank_container);
        assertEquals(1, top.getChildCount());
        assertEquals("小明", text(top.getChildAt(0), R.id.text_nick_name));

        // A lost match since: the pull shows it.
        countedMatch(false);
        final PtrFrameLayout ptr = (PtrFrameLayout) home.findViewById(R.id.frame_ptr);
        // The header's scrolls are instant here: its scroller would wait for a clock that stands
        // still while the looper runs.
        ptr.setDurationToClose(0);
        // With both durations at 0 the header closes at once, so `isRefreshing` can turn false
        // while the looper idles.
        ptr.setDurationToCloseHeader(0);
        ptr.autoRefresh();
        awaitSlowly(() -> text(home, R.id.text_total_round).equals("2") && !ptr.isRefreshing());
        assertEquals("50%", text(home, R.id.text_win_rate));
        assertEquals("2", text(home, R.id.text_rank));
        assertEquals(2, top.getChildCount());

        // The first room match shows the guide first; a tap on it goes on to the room.
        assertFalse(AppSettings.getInstance().isPkGuideShown());
        home.findViewById(R.id.btn_group_pk).performClick();
        // The flag is set on the click itself, before the guide is tapped. The random match click
        // below therefore opens its screen with no guide.
        assertTrue(AppSettings.getInstance().isPkGuideShown());
        // One frame lets the guide fragment's view be created before it is tapped.
        idleFor(16);
        home.getSupportFragmentManager().findFragmentByTag("guide_fragment").getView().performClick();
        nextStarted(GroupMatchActivity.class);
        home.findViewById(R.id.btn_random_pk).performClick();
        nextStarted(RandomMatchActivity.class);
    }

    @Test
    public void randomMatchWithoutOpponentTimesOut() throws Exception {
        logIn();
        RandomMatchActivity activity = Robolectric.buildActivity(RandomMatchActivity.class).setup().get();
        assertEquals("等待匹配", text(activity, R.id.tips));

        // 30100 ms in 16 ms frames is 1882 frames, or 30112 ms, just past the 30-second wait after
        // which the screen shows its toast and finishes.
        idleFor(30100);
        assertEquals("未找到可以与你匹配的对手", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opponentWhoDropsBeforeTheStartLeavesTheMatch() throws Exception {
        // The opponent connects first, because `opponent` signs in as a trial account and `logIn`
        // then restores the test player's session.
        final Player opponent = opponent(null);
        logIn();
        final RandomMatchActivity activity = Robolectric.buildActivity(RandomMatchActivity.class).setup().get();
        final TextView opponentName = (TextView) activity.findViewById(R.id.right_player_container)
                .findViewById(R.id.player_name);
        // Pairing is done once both sides have it: the screen shows the opponent's name and the
        // opponent's socket has received its PK info, which names the test player.
        awaitSlowly(() -> opponentName.getText().length() > 0 && opponent.pkInfo() != null);
        assertEquals("小明", opponent.pkInfo().name);

        // Closing the opponent's socket before the countdown ends makes the server drop the match,
        // and the screen leaves with a toast.
        opponent.context.close();
        awaitSlowly(activity::isFinishing);
        assertEquals("对手退出了房间", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void matchCancelledWhilePausedWaitsAgainAndItsRadarStopsWithTheScreen() throws Exception {
        opponent(null);
        logIn();
        // The screen is paused right after setup, so the pairing arrives while it is in the
        // background. After the 3000 ms idle, resuming finds the versus panel hidden and the
        // waiting image shown again.
        ActivityController<RandomMatchActivity> controller = Robolectric.buildActivity(RandomMatchActivity.class).setup().pause();
        final RandomMatchActivity activity = controller.get();
        final View opponentName = activity.findViewById(R.id.right_player_container).findViewById(R.id.player_name);
        awaitSlowly(() -> ((TextView) opponentName).getText().length() > 0);
        idleFor(3000);
        controller.resume();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.versus_players_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_image).getVisibility());

        controller.pause().stop().destroy();
        // The radar's rotation after destroy must not change over 500 ms of frames, which shows
        // its endless animation ended with the screen.
        View radar = activity.findViewById(R.id.image_radar);
        float rotation = radar.getRotation();
        idleFor(500);
        assertEquals(rotation, radar.getRotation(), 0f);
    }

    @Test
    public void pkTabLeavesNoStatusListenerBehind() throws Exception {
        // Reads the private static listener list of `StatusManager` through reflection. The test
        // counts entries instead of naming them, so listeners left by other code do not matter.
        Field field = StatusManager.class.getDeclaredField("listeners");
        field.setAccessible(true);
        List<?> listeners = (List<?>) field.get(null);
        int before = listeners.size();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("HomeActivity.tab", "combat");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        // Opening the PK tab adds exactly one listener, and destroying the home screen must remove
        // it again.
        assertEquals(before + 1, listeners.size());
        home.pause().stop().destroy();
        assertEquals(before, listeners.size());
    }

    @Test
    public void roomPlayersArePairedCountDownAndAreOfferedTheRoomAgainAfterALoss() throws Exception {
        // The questions are set before matching so that the server uses them for this combat. With
        // `LOST` the player takes only id 101 and the opponent takes 102 and 104, giving 1 against
        // 2.
        server.setQuestions(LOST);
        // Both sides must use the same room number, here the one typed into the code field below.
        final Player opponent = opponent("4321");
        logIn();
        final GroupMatchActivity activity = Robolectric.buildActivity(GroupMatchActivity.class).setup().get();
        ((GameCodeInputView) activity.findViewById(R.id.code)).getEditText().setText("4321");
        final ViewGroup players = (ViewGroup) activity.findViewById(R.id.pk_users_container);
        awaitSlowly(() -> players.getChildCount() == 2 && text(players.getChildAt(1), R.id.text_nick_name).length() > 0
                && opponent.pkInfo() != null);
        assertEquals("小明", text(players.getChildAt(0), R.id.text_nick_name));
        assertEquals("小明", opponent.pkInfo().name);

        // The 3 s countdown beeps each second once the sounds have loaded.
        Field soundPool = SoundManager.class.getDeclaredField("soundPool");
        soundPool.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) soundPool.get(SoundManager.getInstance()));
        for (int sound : new int[]{R.raw.button, R.raw.match, R.raw.countdown, R.raw.start, R.raw.success,
                R.raw.unlock, R.raw.celebrate}) {
            pool.notifyResourceLoaded(sound, true);
        }
        idleFor(1000);
        // Plays from the first second are cleared, so a countdown beep seen after the next second
        // shows that a beep sounds each second, not once.
        pool.clearPlayed();
        idleFor(1000);
        assertTrue(pool.wasResourcePlayed(R.raw.countdown));
        // 1000 + 1000 + 1100 ms (the last run is 69 frames, 1104 ms) passes the 3 s countdown,
        // after which the match screen finishes and opens the combat.
        idleFor(1100);
        awaitSlowly(activity::isFinishing);
        CombatReportActivity report = playCombat(opponent.pkInfo().pkId);
        assertEquals("1", text(report, R.id.text_score));
        assertEquals("2", text(report, R.id.text_opp_score));
        // After a loss in a room match, the share slot becomes the button that reopens the room
        // screen.
        TextView again = (TextView) report.findViewById(R.id.button_share);
        assertEquals("再来一局", again.getText().toString());

        again.performClick();
        nextStarted(GroupMatchActivity.class);
        assertTrue(report.isFinishing());
    }

    @Test
    public void wonCombatShowsTheWinReportSharesAndRematchReopensTheRandomMatch() throws Exception {
        // With `WON` the player takes ids 101, 103 and 105 and the opponent takes 102, giving the
        // 3 against 1 checked in the report.
        server.setQuestions(WON);
        final Player opponent = opponent(null);
        logIn();
        final RandomMatchActivity activity = Robolectric.buildActivity(RandomMatchActivity.class).setup().get();
        // The timer shows 3 once the countdown starts. Its 3100 ms idle, 194 frames or 3104 ms,
        // lets it run out.
        awaitSlowly(() -> opponent.pkInfo() != null && text(activity, R.id.timer).equals("3"));
        idleFor(3100);
        awaitSlowly(activity::isFinishing);

        CombatReportActivity report = playCombat(opponent.pkInfo().pkId);
        idleFor(3000);
        assertEquals("3", text(report, R.id.text_score));
        assertEquals("1", text(report, R.id.text_opp_score));
        assertEquals(View.VISIBLE, report.findViewById(R.id.image_tiara).getVisibility());
        // The victory animation ends on its banner.
        ViewGroup banner = (ViewGroup) report.findViewById(R.id.banner_container);
        // The victory text is the banner's last child. An alpha of 1 within 0.01 shows that the
        // animation ran to its end during the 3000 ms idle.
        View victory = banner.getChildAt(banner.getChildCount() - 1);
        assertEquals("胜利", ((TextView) victory).getText().toString());
        assertEquals(1f, victory.getAlpha(), 0.01f);

        report.findViewById(R.id.button_share).performClick();
        assertNotNull(report.getSupportFragmentManager().findFragmentByTag("ResultShareFragment"));
        report.findViewById(R.id.text_again).performClick();
        nextStarted(RandomMatchActivity.class);
    }

    @Test
    public void leaderboardShowsBothBoardsAndTheErrorViewWhenTheServerFails() throws Exception {
        logIn();
        countedMatch(true);
        RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
        final ListView list = (ListView) rank.findViewById(R.id.list_view);
        // one row and the footer
        awaitSlowly(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, list.getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("小明", text(row, R.id.text_nick_name));
        assertEquals("1", text(row, R.id.text_beat_num));
        // The daily board shows beat counts without a rate, while the total board shows the win
        // rate instead.
        assertEquals(View.GONE, row.findViewById(R.id.text_beat_rate).getVisibility());
        View mine = ((ViewGroup) rank.findViewById(R.id.user_rank_container)).getChildAt(0);
        assertEquals(View.VISIBLE, mine.getVisibility());
        assertEquals("小明", text(mine, R.id.text_nick_name));

        rank.findViewById(R.id.text_total).performClick();
        assertEquals("累计胜利局数/胜率", text(rank, R.id.text_rank_info));
        awaitSlowly(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 2);
        row = list.getAdapter().getView(0, null, list);
        assertEquals("100%", text(row, R.id.text_beat_rate));

        // With the server stopped, a fresh screen's request fails. Only the error view shows, with
        // both the list and the empty text gone.
        server.stop();
        RankActivity failed = Robolectric.buildActivity(RankActivity.class).setup().get();
        final View error = failed.findViewById(R.id.view_error);
        awaitSlowly(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, failed.findViewById(R.id.list_view).getVisibility());
        assertEquals(View.GONE, failed.findViewById(R.id.text_empty).getVisibility());
    }

    @Test
    public void aRefusedMatchSocketClosesAndTriesAgain() throws Exception {
        // The stand-in refuses the handshake of a room socket without a room number.
        RoomMatchWebSocketContext refused = new RoomMatchWebSocketContext("");
        final List<Object> tries = new CopyOnWriteArrayList<Object>();
        // A dynamic proxy implements the listener and records only the argument of `onConnecting`,
        // the reconnect count. Every other callback does nothing and returns null, which suits the
        // interface's void methods.
        refused.setListener((WebSocketContext.SocketListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebSocketContext.SocketListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onConnecting")) {
                        tries.add(args[0]);
                    }
                    return null;
                }));
        refused.connect();
        // Two connecting calls with a count of 1 on the second show that one reconnect followed
        // the refusal. The socket is then closed so that it stops retrying.
        awaitSlowly(() -> tries.size() == 2);
        assertEquals(1, tries.get(1));
        refused.close();
    }

    /**
     * The combat the match screen opened: the game screen plays it through the engine stand-in,
     * whose result opens the report.
     */
    private static CombatReportActivity playCombat(String pkId) throws Exception {
        // The game intent must carry the match's PK id. Setting up the game screen plays the
        // combat, and its result starts the combat report.
        Intent game = nextStarted(AppActivity.class);
        assertEquals(pkId, game.getStringExtra(AppActivity.KEY_PK_ID));
        Robolectric.buildActivity(AppActivity.class, game).setup();
        Intent report = nextStarted(CombatReportActivity.class);
        return Robolectric.buildActivity(CombatReportActivity.class, report).setup().get();
    }

    /** The phone login's session: the device's phone account. */
    private static User signIn() throws Exception {
        // The call's result is the phone account's user. The session it opens becomes the
        // device's, replacing any earlier one.
        AppTestBase.Recorder<User> login = new AppTestBase.Recorder<User>();
        ApeApi.buildLoginCall("13800000000", "123456").enqueue(login);
        succeeded(login);
        return login.data;
    }

    /** The app's player: a phone login with a profile, as after login and profile editing. */
    private static void logIn() throws Exception {
        // The user is set only after the login call succeeds. The profile is set locally only
        // after the server has accepted it, so later screens and the server agree on the name.
        UserManager.getInstance().setUser(signIn());
        Profile profile = new Profile();
        profile.name = "小明";
        profile.provinceId = 11;
        profile.birthYear = 2010;
        profile.birthMonth = 3;
        profile.birthDay = 1;
        AppTestBase.Recorder<Void> put = new AppTestBase.Recorder<Void>();
        ZebritzApi.buildPutUserProfileCall(profile).enqueue(put);
        succeeded(put);
        UserManager.getInstance().setProfile(profile);
    }

    /**
     * An opponent on another device: a new trial account's match socket. The app's player signs
     * in again after it (the session is the device's).
     */
    private static Player opponent(String roomNumber) throws Exception {
        // The trial registration switches the device session to a new account, and the `Player`
        // built next connects its socket under that account.
        AppTestBase.Recorder<User> trial = new AppTestBase.Recorder<User>();
        ApeApi.buildTrialRegisterCall("ape-opponent").enqueue(trial);
        succeeded(trial);
        return new Player(roomNumber);
    }

    /**
     * A random match of the player against a new opponent, over the sockets alone, that the
     * stand-in counts: it credits the victory to the first PK_START.
     */
    private static void countedMatch(boolean won) throws Exception {
        Player opponent = opponent(null);
        // Signs the phone account in again, so `me` connects as the test player. The match is done
        // once `me` receives its PK info from the server.
        signIn();
        final Player me = new Player(null);
        awaitSlowly(() -> me.pkInfo() != null);
        // The side that should win sends its PK start first. Each side waits for its own socket to
        // close before the other sends, so the order the server sees is the order of the array.
        for (final Player player : won ? new Player[]{me, opponent} : new Player[]{opponent, me}) {
            player.context.sendPkStart();
            awaitSlowly(player.context::isClosed);
        }
    }

    private static void succeeded(final AppTestBase.Recorder<?> call) throws InterruptedException {
        // Waits for the call to finish and fails if it ended with an error.
        awaitSlowly(() -> call.done);
        assertNull(call.error);
    }

    /**
     * Runs the main looper until the condition is met, moving the clock on slower than real time
     * (layout passes wait for the next frame; the countdowns must not outrun the sockets).
     */
    private static void awaitSlowly(AppTestBase.Condition condition) throws InterruptedException {
        // Real time is the limit: about 20 s of polling, each loop adding only 4 ms of looper time
        // per 10 ms of sleep. This gives background threads such as the sockets and network calls
        // time to deliver before the screens' timers move on.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.met()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4));
            Thread.sleep(10);
        }
    }

    /** Moves the clock a frame at a time, so the animations run too. */
    private static void idleFor(long millis) {
        // The clock moves in 16 ms frames until the total reaches the given time, rounded up to a
        // whole frame. For example, 3000 ms runs 188 frames, or 3008 ms.
        for (long frame = 0; frame < millis; frame += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** The next screen started of that class, once it is. */
    private static Intent nextStarted(Class<? extends Activity> activityClass) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Reads the application's queue, which holds starts from any activity. Intents for
            // other classes are consumed and skipped, and the wait times out only while the queue
            // is empty.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) {
                assertTrue(activityClass.getSimpleName() + " not started", System.currentTimeMillis() < end);
                idleFor(16);
                Thread.sleep(10);
            } else if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activityClass.getName())) {
                return intent;
            }
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Same as the activity version, for a view inside a row or container.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A match socket of the session it was opened in; roomNumber null is the random match. */
    private static class Player implements WebSocketContext.SocketListener {
        /**
         * The random match socket when no room number is given, otherwise a room socket for that
         * number. It connects under whichever session is signed in at construction.
         */
        final MatchWebSocketContext context;
        /**
         * Messages are added by the socket's callbacks and read by the test's polling. A
         * copy-on-write list lets `pkInfo` iterate while new messages arrive.
         */
        final List<Object> messages = new CopyOnWriteArrayList<Object>();
        /**
         * Volatile, so the test's wait in the constructor sees the flag that `onOpen` sets.
         */
        volatile boolean opened;

        Player(String roomNumber) throws Exception {
            context = roomNumber == null ? new DefaultMatchWebSocketContext() : new RoomMatchWebSocketContext(roomNumber);
            context.setListener(this);
            context.connect();
            // The constructor returns only after the socket has opened, so callers can send at
            // once.
            awaitSlowly(() -> opened);
        }

        /**
         * Returns the first PK info message received, or null if none has arrived yet. Tests use
         * null to mean that the server has not paired this player.
         */
        MatchWebSocketContext.PKInfoMessage pkInfo() {
            for (Object message : messages) {
                if (message instanceof MatchWebSocketContext.PKInfoMessage) {
                    return (MatchWebSocketContext.PKInfoMessage) message;
                }
            }
            return null;
        }

        @Override
        public void onOpen(WebSocket websocket, Response response) {
            opened = true;
        }

        @Override
        public void onMessage(Object message) {
            messages.add(message);
        }

        /**
         * The other callbacks do nothing. The tests watch only the open flag and the messages, and
         * they check failures through what the screens show.
         */
        @Override
        public void onConnecting(int reconnectCount) {
        }

        @Override
        public void onFailure(IOException e, Response response) {
        }

        @Override
        public void onPong(Buffer payload) {
        }

        @Override
        public void onClosed(int code, String reason) {
        }

        @Override
        public void onPing(boolean isPingSuccessful) {
        }
    }
}
