/*
 * Starts the app's screens; most methods only fire an intent. startMission and startGame register
 * a one-shot NativeHelper listener and open the AppActivity game screen with extras. On the
 * engine's report they post to the main thread to close the game and open a report screen. The
 * mission path updates the local best score and unlocks, uploads the round, then opens the report
 * for a result before calling the caller back.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.vallenix.ape.zebritz.activity.CombatReportActivity;
import com.vallenix.ape.zebritz.activity.EditProfileActivity;
import com.vallenix.ape.zebritz.activity.FeedbackActivity;
import com.vallenix.ape.zebritz.activity.GroupMatchActivity;
import com.vallenix.ape.zebritz.activity.LoginActivity;
import com.vallenix.ape.zebritz.activity.MissionReportActivity;
import com.vallenix.ape.zebritz.activity.RandomMatchActivity;
import com.vallenix.ape.zebritz.activity.RankActivity;
import com.vallenix.ape.zebritz.api.ZebritzApi;
import com.vallenix.ape.zebritz.data.Keypoint;
import com.vallenix.ape.zebritz.data.UserKeypointStat;
import com.vallenix.ape.zebritz.data.UserKeypointTestInfo;
import com.vallenix.ape.zebritz.data.question.Question;
import com.vallenix.ape.zebritz.keypoint.KeypointInfo;
import com.vallenix.ape.zebritz.util.NativeHelper;
import com.vallenix.ape.zebritz.websocket.MatchWebSocketContext;

import org.cocos2dx.cpp.AppActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 页面跳转
 */
public class PkNavigator {

    public static void toLogin(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /**
     * 已登录但还没有资料：去填写资料
     */
    public static void toEditProfile(Context context, boolean hideBack) {
        Intent intent = new Intent(context, EditProfileActivity.class);
        intent.putExtra("hide_back", hideBack);
        context.startActivity(intent);
    }

    /**
     * The result returns to the fragment's onActivityResult with requestCode; the rematch methods
     * below start the same screens without a result.
     */
    public static void toRandomPk(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), RandomMatchActivity.class), requestCode);
    }

    public static void toGroupPk(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), GroupMatchActivity.class), requestCode);
    }

    public static void rematchRandom(Activity activity) {
        activity.startActivity(new Intent(activity, RandomMatchActivity.class));
    }

    public static void rematchGroup(Activity activity) {
        activity.startActivity(new Intent(activity, GroupMatchActivity.class));
    }

    public static void toRank(Activity activity) {
        activity.startActivity(new Intent(activity, RankActivity.class));
    }

    public static void openFeedback(Activity activity) {
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
    }

    /**
     * 用浏览器打开（例如新版本的下载页）
     */
    public static void navigateToUrl(Activity activity, String url) {
        // If no installed app handles the URL, startActivity throws ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * 闯关（一个关卡，或 fast 时整个阶段的快速通关 / 一个年级的解锁测试）结束后的回调
     */
    public interface MissionCallback {
        void onMissionFinished(boolean success);
    }

    /**
     * 闯关：游戏界面 AppActivity 请引擎出题，引擎答完通过 NativeHelper.onPracticeEnded 报告答对的题数（即得分）。
     * 之后记下星级和最高分、解锁下一关、上传成绩，从 activity 打开成绩页（请求码 1003），再回调 callback。
     */
    public static void startMission(final Activity activity, final KeypointInfo info, final boolean fast,
                                    final MissionCallback callback) {
        // The game plays its own sounds; the stage screen restarts the music when the report
        // returns.
        SoundManager.getInstance().stopBgm();
        NativeHelper.setOnPracticeEndListener(new NativeHelper.PracticeEndListener() {
            @Override
            public void onPracticeEnded(final int correctCount, boolean lastQuestionCorrect) {
                // Cleared on the first report so one round finishes once.
                NativeHelper.setOnPracticeEndListener(null);
                // The engine calls back on its own thread.
                AppContext.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread with the values captured at start.
                        finishMission(activity, info, fast, correctCount, callback);
                    }
                });
            }
        });

        // The listener is registered before the game screen is started, so it is in place when the
        // round ends.
        Intent intent = new Intent(activity, AppActivity.class);
        if (fast) {
            // A fast round gets the comma-joined leaf ids, e.g. a stage with missions 5, 6 and 7
            // sends "5,6,7"; a normal round gets its own id.
            intent.putExtra(AppActivity.KEY_KEYPOINT_IDS, StringUtils.join(getLeafIds(info), ","));
        } else {
            intent.putExtra(AppActivity.KEY_KEYPOINT_ID, info.keypoint.id);
        }
        // A round holds as many questions as the three-star line, so a round without a miss
        // earns three stars.
        intent.putExtra(AppActivity.KEY_QUESTION_COUNT, info.keypoint.scores.get(2));
        intent.putExtra(AppActivity.KEY_FAST, fast);
        activity.startActivity(intent);
    }

    /**
     * The missions under a stage or level (a mission itself when it has none), whose questions
     * make up a fast round.
     */
    private static List<Integer> getLeafIds(KeypointInfo info) {
        // Depth-first, in child order; e.g. a level with stage A (missions 1, 2) and stage B (no
        // missions) gives [1, 2, B].
        List<Integer> ids = new ArrayList<Integer>();
        if (info.subKeypointInfos.isEmpty()) {
            ids.add(info.keypoint.id);
        }
        for (KeypointInfo sub : info.subKeypointInfos) {
            ids.addAll(getLeafIds(sub));
        }
        return ids;
    }

    /**
     * 0 to 3 stars: scores holds the lines for 1, 2 and 3 stars.
     */
    private static int getStars(Keypoint keypoint, int score) {
        // Checks all three lines without stopping, so stars is one more than the last index whose
        // line is met. For example, lines [3, 6, 10] with score 7 give 2, and a score below 3
        // gives 0.
        int stars = 0;
        for (int i = 0; i < 3; i++) {
            if (score >= keypoint.scores.get(i)) {
                stars = i + 1;
            }
        }
        return stars;
    }

    private static void finishMission(Activity activity, KeypointInfo info, boolean fast, int score,
                                      MissionCallback callback) {
        // The node of the tree the screens now read: an account made for this practice (a trial)
        // has rebuilt the tree since the practice started.
        info = KeypointRepository.getKeypointInfo(info.keypoint.id);
        int stars = getStars(info.keypoint, score);
        // Strictly greater: equalling the best is no record, so no stat is stored or sent.
        boolean newRecord = score > info.maxScore;
        if (newRecord) {
            KeypointStatStore.getInstance().updateMaxScore(info.keypoint.id, score);
            // The node is updated too, so screens reading it see the new best at once.
            info.maxScore = score;
        }
        // At least one star counts as a pass; a failed round still uploads and opens the report.
        boolean success = stars > 0;
        if (success) {
            if (fast && info.depth == 1) {
                // A level's unlock test opens the level.
                info.unlock(true);
            } else {
                // A fast round over a stage first calls forcePass on it; then the next node in the
                // tree is unlocked.
                if (fast) {
                    info.forcePass();
                }
                KeypointRepository.unlockNextInTree(info, true);
            }
        }
        uploadResult(info, score, newRecord);
        PromptCounter.incrementCounter();

        AppActivity.finishGame();
        Intent intent = new Intent(activity, MissionReportActivity.class);
        intent.putExtra("MissionReportActivity.keypoint_id", info.keypoint.id);
        intent.putExtra("MissionReportActivity.fast", fast);
        intent.putExtra("MissionReportActivity.title", info.keypoint.name);
        intent.putExtra("MissionReportActivity.score", score);
        intent.putExtra("MissionReportActivity.stars", stars);
        intent.putExtra("MissionReportActivity.new_record", newRecord);
        // The report's result comes back to activity's onActivityResult with 1003, not to a
        // fragment.
        activity.startActivityForResult(intent, 1003);

        // Called after the report has been started, on the main thread.
        callback.onMissionFinished(success);
    }

    /**
     * Every round is sent as a test result; a new best score also goes up as the keypoint stat.
     */
    private static void uploadResult(KeypointInfo info, int score, boolean newRecord) {
        // Without an account nothing is uploaded; the local best score set above stays.
        if (!UserManager.getInstance().hasUserAccount()) {
            return;
        }
        UserKeypointTestInfo testInfo = new UserKeypointTestInfo();
        testInfo.userId = UserManager.getInstance().getUserId();
        testInfo.keypoint = info.keypoint;
        testInfo.score = score;
        // Sent without waiting; the plain ApiCallback handles the answer.
        ZebritzApi.buildPostUserKeypointTestInfo(testInfo).enqueue(new ApiCallback<Void>());
        if (newRecord) {
            // Read after updateMaxScore, so the stat sent carries the new best.
            UserKeypointStat stat = KeypointStatStore.getInstance().getStat(info.keypoint.id);
            ZebritzApi.buildPutUserKeypointStatsCall(Collections.singletonList(stat))
                    .enqueue(new ApiCallback<Void>());
        }
    }

    /**
     * 对战：打开游戏页，由引擎播放对战场景（题目按 id 以逗号连接交给引擎）；引擎报出结果后关闭游戏页，
     * 打开对战结果页。
     *
     * @param randomOrGroup true 为随机匹配，结果页的"再来一局"据此回到同一种匹配
     */
    public static void startGame(final Context context, final boolean randomOrGroup,
                                 final MatchWebSocketContext.PKInfoMessage pkInfo, List<Question> questions) {
        StringBuilder questionIds = new StringBuilder();
        for (Question question : questions) {
            // 非填空题解析为 null
            if (question != null) {
                // A comma goes before every id but the first; e.g. questions 12, null, 15 give
                // "12,15".
                questionIds.append(questionIds.length() == 0 ? "" : ",").append(question.id);
            }
        }
        // Music stops for the game, as in startMission.
        SoundManager.getInstance().stopBgm();
        NativeHelper.setOnCombatResultListener(new NativeHelper.CombatResultListener() {
            @Override
            public void onCombatResult(final int pkResult, final int myStar) {
                // Cleared first so one match reports once.
                NativeHelper.setOnCombatResultListener(null);
                // 引擎线程回调，界面的事交给主线程
                AppContext.post(new Runnable() {
                    @Override
                    public void run() {
                        AppActivity.finishGame();
                        // pkResult = 我的得分 - 对手得分，myStar = 我的得分
                        Intent intent = new Intent(context.getApplicationContext(), CombatReportActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(CombatReportActivity.KEY_RANDOM_OR_GROUP, randomOrGroup);
                        intent.putExtra(CombatReportActivity.KEY_SCORE, myStar);
                        // For example, myStar 7 and pkResult 3 give the opponent 4.
                        intent.putExtra(CombatReportActivity.KEY_OPP_SCORE, myStar - pkResult);
                        // The opponent's info travels as JSON.
                        intent.putExtra(CombatReportActivity.KEY_OPP_INFO, pkInfo.writeJson());
                        context.getApplicationContext().startActivity(intent);
                    }
                });
            }
        });
        Intent intent = new Intent(context, AppActivity.class);
        intent.putExtra(AppActivity.KEY_MODE, AppActivity.MODE_COMBAT);
        intent.putExtra(AppActivity.KEY_PK_ID, pkInfo.pkId);
        intent.putExtra(AppActivity.KEY_AVATAR_ID, pkInfo.avatarId);
        intent.putExtra(AppActivity.KEY_NAME, pkInfo.name);
        intent.putExtra(AppActivity.KEY_QUESTION_IDS, questionIds.toString());
        intent.putExtra(AppActivity.KEY_DUAL_COLUMN, pkInfo.composeType == 2);
        context.startActivity(intent);
    }
}
