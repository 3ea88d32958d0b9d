/*
 * End-to-end Robolectric tests of the mission path: the level map, a stage's pager of mission
 * cards, the game screen that runs the engine, and the report that answers with a result code. The
 * helpers pass intents between screens the way the system would: `openStage` and `playGame` build
 * the started activity, and `openReport` captures the for-result request so that tests can feed
 * the report's result back with `receiveResult`. The helpers share the main looper, which `idle`
 * moves forward. Several tests also reach shared singletons (`UserManager`, `AppSettings`,
 * `KeypointRepository`, the stat store), so keypoint trees must be fetched again after the account
 * changes.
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
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.activity.HomeActivity;
import com.vallenix.ape.zebritz.activity.MissionReportActivity;
import com.vallenix.ape.zebritz.activity.StageActivity;
import com.vallenix.ape.zebritz.api.ZebritzApi;
import com.vallenix.ape.zebritz.data.Keypoint;
import com.vallenix.ape.zebritz.data.UserKeypointStat;
import com.vallenix.ape.zebritz.data.account.User;
import com.vallenix.ape.zebritz.keypoint.KeypointInfo;
import com.vallenix.ape.zebritz.util.NativeHelper;
import com.zensazo.android.common.base.activity.YtkActivity;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** The mission map, a stage, a practice played by the engine and its report, as the screens join them. */
public class MissionFlowTest extends AppTestBase {

    /**
     * Moves the paused main looper's clock forward by the given time and runs every task that
     * falls due, such as delayed posts and animation steps.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void mapOpensStage() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Ids 1 and 2 are the first two levels on the map. Their views are the first two children
        // of the level container, in the same order.
        KeypointInfo first = KeypointRepository.getKeypointInfo(1);
        KeypointInfo second = KeypointRepository.getKeypointInfo(2);
        View map = home.findViewById(R.id.level_container);
        KeypointLevelView firstLevel = (KeypointLevelView) ((ViewGroup) map).getChildAt(0);
        Button firstButton = firstLevel.findViewById(R.id.button_level);
        // The first level is open, so its button only names the level and is disabled. A locked
        // level's button instead invites the player to unlock it by name.
        assertEquals("一年级", firstButton.getText().toString());
        assertFalse(firstButton.isEnabled());
        Button secondButton = ((ViewGroup) map).getChildAt(1).findViewById(R.id.button_level);
        assertEquals("我要解锁" + second.keypoint.name, secondButton.getText().toString());

        KeypointInfo stage = first.subKeypointInfos.get(0);
        // Stage views on the map are tagged with their `KeypointInfo` object, so `findViewWithTag`
        // finds the exact view the test has in hand.
        map.findViewWithTag(stage).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(StageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(stage.keypoint.id, intent.getIntExtra("StageActivity.keypoint_id", 0));

        StageActivity stageScreen = Robolectric.buildActivity(StageActivity.class, intent).setup().get();
        // One second lets the stage screen finish its posted setup before its title and pager are
        // read.
        idle(1000);
        assertEquals(stage.keypoint.name, ((TextView) stageScreen.findViewById(R.id.text_title)).getText().toString());
        ViewPager pager = stageScreen.findViewById(R.id.view_pager);
        assertEquals(stage.subKeypointInfos.size(), pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
    }

    /**
     * Builds the stage screen directly with the same extra the map uses, so tests can start at any
     * stage without clicking through the map. The returned controller lets callers drive pause and
     * resume later.
     */
    private static ActivityController<StageActivity> openStage(KeypointInfo stage) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StageActivity.class);
        intent.putExtra("StageActivity.keypoint_id", stage.keypoint.id);
        ActivityController<StageActivity> controller = Robolectric.buildActivity(StageActivity.class, intent).setup();
        idle(1000);
        return controller;
    }

    /** The card of the stage's mission at the given place. */
    private static View card(StageActivity screen, int position) {
        // Cards are `SubStageFragment`s that the pager may create in any order. The card is
        // matched by its position argument, not by its place in the fragment list, and an
        // `AssertionError` is thrown when no such card has been created.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SubStageFragment
                    && fragment.getArguments().getInt("SubStageFragment.position") == position) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no card " + position);
    }

    /** Plays the game screen the stage started: the engine runs its scene and reports the end. */
    private static AppActivity playGame(Activity from) {
        // Consumes the next intent the given screen started and requires it to be the game screen.
        // Building that activity is what runs the engine's scene, and the end-of-practice handling
        // follows on the looper within the 100 ms idle.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());
        AppActivity game = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
        assertTrue(AppActivity.isShowing());
        idle(100);
        return game;
    }

    /** The report the mission end opened from the given screen, for request 1003. */
    private static MissionReportActivity openReport(Activity from, ShadowActivity.IntentForResult[] started) {
        // Unlike plain starts, the report is started for a result. The captured request is handed
        // out through the one-element array so that callers can later call `receiveResult` with
        // the same intent. Five seconds of idle lets the report's entry animations run out.
        ShadowActivity.IntentForResult report = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(MissionReportActivity.class.getName(), report.intent.getComponent().getClassName());
        assertEquals(1003, report.requestCode);
        started[0] = report;
        MissionReportActivity screen = Robolectric.buildActivity(MissionReportActivity.class, report.intent).setup().get();
        idle(5000);
        return screen;
    }

    @Test
    public void passedPracticeKeepsBestScoreUnlocksNextAndReports() throws Exception {
        // Keypoint 101 is the first level's first stage, and its first mission starts out as the
        // only unlocked one.
        KeypointInfo stage = KeypointRepository.getKeypointInfo(101);
        KeypointInfo first = stage.subKeypointInfos.get(0);
        KeypointInfo second = first.next;
        StageActivity screen = openStage(stage).get();
        assertFalse(second.unlocked);

        // The first challenge shows the guide; tapping it goes on, with a trial account made first.
        card(screen, 0).findViewById(R.id.button_challenge).performClick();
        // The guide is shown only while `AppSettings` says it has not been seen. Later tests skip
        // it through `returningPlayer`.
        assertTrue(GuideHelper.isShowing());
        idle(100);
        screen.getSupportFragmentManager().findFragmentByTag("guide_fragment").getView().performClick();
        // The trial account is registered over the network before the game starts, so the test
        // polls until a start is queued instead of idling a fixed time.
        AppTestBase.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertTrue(UserManager.getInstance().isTrialUser());

        AppActivity game = playGame(screen);
        assertTrue(game.isFinishing());
        // The new account has its own tree.
        first = KeypointRepository.getKeypointInfo(first.keypoint.id);
        second = first.next;
        // The expected score is the third entry of the mission's `scores` list, and the following
        // asserts show that it earns 3 stars. It is read only after the tree was fetched again,
        // since the old `first` belongs to the account that existed before the trial one.
        int score = first.keypoint.scores.get(2);
        assertEquals(score, first.maxScore);
        assertEquals(score, KeypointStatStore.getInstance().getStat(first.keypoint.id).maxScore);
        assertEquals(3, first.getStars());
        assertTrue(second.unlocked);
        assertTrue(second.needsAnimation);
        // The engine wrote its handwriting through the game screen's StrokeView, then turned it off.
        assertTrue(new File(game.getFilesDir(), "HandwritingStroke.png").isFile());
        // The game screen's content holds a container whose second child is the handwriting view.
        // It is disabled once the engine has written its image file.
        assertFalse(((ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0))
                .getChildAt(1).isEnabled());
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("guide_fragment"));

        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        MissionReportActivity report = openReport(screen, started);
        assertEquals(String.valueOf(score), ((TextView) report.findViewById(R.id.text_score)).getText().toString());
        TextView next = report.findViewById(R.id.button_next);
        assertEquals("继续闯关", next.getText().toString());
        int id = first.keypoint.id;
        // The best score reaches the server asynchronously, so the test waits until the server's
        // stats for this user map the mission id to that same score.
        AppTestBase.await(() -> Integer.valueOf(score).equals(
                server.getKeypointStats(UserManager.getInstance().getUserId()).get(id)));

        next.performClick();
        assertTrue(report.isFinishing());
        // Result code 2 is the report's "go on" answer. Delivered to the stage, it moves the pager
        // from card 0 to card 1, clears the next mission's unlock animation flag and enables its
        // challenge button.
        assertEquals(2, shadowOf(report).getResultCode());
        shadowOf(screen).receiveResult(started[0].intent, shadowOf(report).getResultCode(), shadowOf(report).getResultIntent());
        idle(3000);
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.view_pager)).getCurrentItem());
        assertFalse(second.needsAnimation);
        assertTrue(card(screen, 1).findViewById(R.id.button_challenge).isEnabled());
    }

    @Test
    public void newRecordReportStopsItsEndlessAnimationsWhenLeft() {
        // Frames come only as the clock moves, a frame at a time.
        ShadowChoreographer.setPaused(true);
        KeypointInfo mission = KeypointRepository.getKeypointInfo(101).subKeypointInfos.get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MissionReportActivity.class)
                .putExtra(MissionReportActivity.KEY_KEYPOINT_ID, mission.keypoint.id)
                .putExtra("MissionReportActivity.score", 20).putExtra("MissionReportActivity.stars", 3)
                .putExtra("MissionReportActivity.new_record", true);
        ActivityController<MissionReportActivity> controller = Robolectric.buildActivity(MissionReportActivity.class, intent).setup();
        // 5000 ms in 16 ms steps is 313 frames, which brings the new-record animations into their
        // repeating part before the screen is torn down.
        for (int t = 0; t < 5000; t += 16) {
            idle(16);
        }
        ViewGroup banner = controller.get().findViewById(R.id.banner_container);
        controller.pause().stop().destroy();
        // Snapshots the banner right after destroy; another 500 ms of frames must leave every
        // child's rotation, scale and alpha as they were, which shows the endless animations
        // stopped with the screen.
        String looks = looks(banner);
        for (int t = 0; t < 500; t += 16) {
            idle(16);
        }
        assertEquals(looks, looks(banner));
    }

    /** Turn, size and alpha of each view in the group. */
    private static String looks(ViewGroup group) {
        // Each child adds "rotation/scaleX/alpha " to the string. For example, an untouched view
        // gives "0.0/1.0/1.0 ", so two snapshots compare equal only if no child moved.
        StringBuilder looks = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            looks.append(view.getRotation()).append('/').append(view.getScaleX()).append('/').append(view.getAlpha()).append(' ');
        }
        return looks.toString();
    }

    /** A player who has seen the guide and has a trial account. */
    private static void returningPlayer() {
        // Marking the guide as seen and setting a trial user with id 7 skips both the guide and
        // the trial registration that the first challenge would otherwise need.
        AppSettings.getInstance().setGuideShown(true);
        UserManager.getInstance().setTrialUser(JsonUtils.fromJson("{\"id\":7,\"trial\":true}", User.class));
    }

    @Test
    public void failedPracticeKeepsNextLockedAndRetries() {
        returningPlayer();
        KeypointInfo stage = KeypointRepository.getKeypointInfo(101);
        KeypointInfo first = stage.subKeypointInfos.get(0);
        // Two practices were played before this one.
        AppSettings.getInstance().setPraisePlayCount(2);
        ActivityController<StageActivity> controller = openStage(stage);
        StageActivity screen = controller.get();
        card(screen, 0).findViewById(R.id.button_challenge).performClick();
        assertEquals(first.keypoint.id, shadowOf(screen).getNextStartedActivity()
                .getIntExtra(AppActivity.KEY_KEYPOINT_ID, 0));

        // The engine's callback: only 3 right.
        NativeHelper.onPracticeEnded(3, false);
        idle(100);
        assertEquals(0, first.getStars());
        assertFalse(first.isPassed());
        assertFalse(first.next.unlocked);

        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        MissionReportActivity report = openReport(screen, started);
        // The stage passes the stars to the report in its intent, here 0 for a failed practice.
        assertEquals(0, started[0].intent.getIntExtra("MissionReportActivity.stars", -1));
        Button retry = report.findViewById(R.id.button_share);
        assertEquals("再来一次", retry.getText().toString());
        assertEquals(View.GONE, report.findViewById(R.id.retry_next_container).getVisibility());
        retry.performClick();
        // Result code 1 is "try again". Once it reaches the stage, the stage restarts the game
        // screen for the same mission id.
        assertEquals(1, shadowOf(report).getResultCode());
        shadowOf(screen).receiveResult(started[0].intent, 1, shadowOf(report).getResultIntent());
        Intent again = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(first.keypoint.id, again.getIntExtra(AppActivity.KEY_KEYPOINT_ID, 0));

        // The third practice brings the rating prompt when the stage shows again; "later" puts it off.
        controller.pause().resume();
        PromptDialog intro = (PromptDialog) screen.getSupportFragmentManager().findFragmentByTag(PromptDialog.class.getSimpleName());
        assertNotNull(intro);
        intro.getDialog().findViewById(R.id.button_later).performClick();
        idle(100);
        assertFalse(intro.isAdded());
        assertFalse(PromptCounter.isThresholdReached());
        assertEquals(1, AppSettings.getInstance().getPraiseDeclinedCount());
    }

    @Test
    public void lastMissionReportIsDone() {
        returningPlayer();
        // Walks to the last entry at each depth: the last level, its last stage and that stage's
        // last mission, so no next mission exists.
        List<Keypoint> levels = KeypointRepository.getKeypoints();
        KeypointInfo level = KeypointRepository.getKeypointInfo(levels.get(levels.size() - 1).id);
        KeypointInfo stage = level.subKeypointInfos.get(level.subKeypointInfos.size() - 1);
        KeypointInfo last = stage.subKeypointInfos.get(stage.subKeypointInfos.size() - 1);
        StageActivity screen = openStage(stage).get();
        // Starts the mission directly, since the challenge button of a locked card may be
        // disabled.
        screen.startKeypointNormal(last);
        playGame(screen);

        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        MissionReportActivity report = openReport(screen, started);
        TextView done = report.findViewById(R.id.button_next);
        assertEquals("完成", done.getText().toString());
        done.performClick();
        assertTrue(report.isFinishing());
        // With nothing left to open, the report's button reads "done" and returns
        // `RESULT_CANCELED`, which the stage treats as no further action.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(report).getResultCode());
    }

    @Test
    public void fastPassOpensStageMissionsAndNextStage() {
        returningPlayer();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        KeypointInfo stage = KeypointRepository.getKeypointInfo(101);
        KeypointInfo nextStage = stage.next;
        home.findViewById(R.id.level_container).findViewWithTag(stage).performClick();
        Intent stageIntent = shadowOf(home).getNextStartedActivity();
        StageActivity screen = Robolectric.buildActivity(StageActivity.class, stageIntent).setup().get();
        idle(1000);

        // The fast-pass text starts one game over all of the stage's missions. Their ids are
        // joined by commas in order in `KEY_KEYPOINT_IDS`, here the four missions of stage 101.
        screen.findViewById(R.id.text_fast).performClick();
        Intent game = shadowOf(screen).peekNextStartedActivity();
        assertEquals("10101,10102,10103,10104", game.getStringExtra(AppActivity.KEY_KEYPOINT_IDS));
        playGame(screen);
        // A passed fast pass marks every mission of the stage unlocked and passed, unlocks the
        // next stage with its animation flag, and hides the fast-pass text.
        assertTrue(stage.isPassed());
        for (KeypointInfo mission : stage.subKeypointInfos) {
            assertTrue(mission.unlocked);
            assertTrue(mission.isPassed());
        }
        assertTrue(nextStage.unlocked);
        assertTrue(nextStage.needsAnimation);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.text_fast).getVisibility());

        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        MissionReportActivity report = openReport(screen, started);
        Button start = report.findViewById(R.id.button_share);
        assertEquals("开始闯关", start.getText().toString());
        start.performClick();
        shadowOf(screen).receiveResult(started[0].intent, shadowOf(report).getResultCode(), shadowOf(report).getResultIntent());
        idle(500);
        assertTrue(screen.isFinishing());
        // The stage reports which stage to open next through its result code, which carries the
        // next stage's keypoint id rather than a fixed code.
        assertEquals(nextStage.keypoint.id, shadowOf(screen).getResultCode());

        // Back on the map, the stage's result opens the next stage.
        controller.pause();
        shadowOf(home).receiveResult(stageIntent, nextStage.keypoint.id, null);
        controller.resume();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(StageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(nextStage.keypoint.id, opened.getIntExtra("StageActivity.keypoint_id", 0));

        // A locked level's button runs its unlock test; its report's retry runs it again.
        KeypointInfo level = KeypointRepository.getKeypointInfo(2);
        ViewGroup levelView = (ViewGroup) ((ViewGroup) home.findViewById(R.id.level_container)).getChildAt(1);
        levelView.findViewById(R.id.button_level).performClick();
        Intent test = shadowOf(home).getNextStartedActivity();
        // Zero right answers fails the unlock test, so the level stays locked and the report
        // offers a retry.
        NativeHelper.onPracticeEnded(0, false);
        idle(100);
        assertFalse(level.unlocked);
        report = openReport(home, started);
        report.findViewById(R.id.button_share).performClick();
        controller.pause();
        shadowOf(home).receiveResult(started[0].intent, shadowOf(report).getResultCode(), shadowOf(report).getResultIntent());
        controller.resume();
        // The retry must rerun exactly the same test, so the comma-joined id list of the new start
        // is compared with the first one.
        assertEquals(test.getStringExtra(AppActivity.KEY_KEYPOINT_IDS),
                shadowOf(home).peekNextStartedActivity().getStringExtra(AppActivity.KEY_KEYPOINT_IDS));
        playGame(home);
        assertTrue(level.unlocked);
        assertTrue(level.subKeypointInfos.get(0).unlocked);
        report = openReport(home, started);
        // The report learns that it follows a fast or unlock test through the "fast" extra, which
        // is what gives it the start button instead of the mission buttons.
        assertTrue(started[0].intent.getBooleanExtra("MissionReportActivity.fast", false));
        // A passed test's 开始闯关 opens the level's first stage.
        start = report.findViewById(R.id.button_share);
        assertEquals("开始闯关", start.getText().toString());
        start.performClick();
        controller.pause();
        shadowOf(home).receiveResult(started[0].intent, shadowOf(report).getResultCode(), shadowOf(report).getResultIntent());
        controller.resume();
        // After the passed test, the level button shows the level's name again, and the map opens
        // the level's first stage with the id of `subKeypointInfos.get(0)`.
        assertEquals("二年级", ((Button) levelView.findViewById(R.id.button_level)).getText().toString());
        opened = shadowOf(home).getNextStartedActivity();
        assertEquals(level.subKeypointInfos.get(0).keypoint.id, opened.getIntExtra("StageActivity.keypoint_id", 0));
    }

    /** A screen without content, for a login before the map opens. */
    public static class LoginHost extends YtkActivity {
        @Override
        protected int getLayoutResId() {
            return 0;
        }
    }

    @Test
    public void loggedInPlayerGetsStatsFromServer() throws Exception {
        LoginHost host = Robolectric.buildActivity(LoginHost.class).setup().get();
        // Both callbacks set the flag, so the wait ends either way, and the logged-in check that
        // follows is what tells success from failure.
        boolean[] done = {false};
        LoginHelper.login(host, "13800000000", "1234", new LoginHelper.LoginCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure() {
                done[0] = true;
            }
        });
        AppTestBase.await(() -> done[0]);
        assertTrue(UserManager.getInstance().isLoggedIn());
        // Played on another device: the server has a best score for the first mission.
        UserKeypointStat stat = new UserKeypointStat();
        stat.userId = UserManager.getInstance().getUserId();
        stat.keypointId = 10101;
        stat.maxScore = 16;
        AppTestBase.Recorder<Void> put = new AppTestBase.Recorder<Void>();
        ZebritzApi.buildPutUserKeypointStatsCall(Collections.singletonList(stat)).enqueue(put);
        // `await` returns the HTTP status, and 200 means the server stored the stat.
        assertEquals(200, put.await());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppTestBase.await(() -> UserStatePrefs.getInstance().isUserFetchedKeypointStats());
        KeypointInfo first = KeypointRepository.getKeypointInfo(10101);
        // The fetched score of 16 gives 2 stars, which is enough to unlock the next mission. The
        // stage view then counts 1 of its 4 missions as done.
        assertEquals(2, first.getStars());
        assertTrue(first.next.unlocked);
        KeypointStageView stageView = (KeypointStageView) home.findViewById(R.id.level_container)
                .findViewWithTag(first.parent);
        assertEquals("1 / 4", ((TextView) stageView.findViewById(R.id.text_state)).getText().toString());
    }
}
