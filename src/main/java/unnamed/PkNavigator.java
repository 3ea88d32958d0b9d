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
import com.vallenix.ape.zebritz.activity.RandomMatchActivity;
import com.vallenix.ape.zebritz.activity.RankActivity;
import com.vallenix.ape.zebritz.data.question.Question;
import com.vallenix.ape.zebritz.util.NativeHelper;
import com.vallenix.ape.zebritz.websocket.MatchWebSocketContext;

import org.cocos2dx.cpp.AppActivity;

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
    public static void showLogin(Context context, boolean hideBack) {
        Intent intent = new Intent(context, EditProfileActivity.class);
        intent.putExtra("hide_back", hideBack);
        context.startActivity(intent);
    }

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
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * 对战：随机匹配的入口，同 startGame
     */
    public static void navigate(Activity activity, boolean randomOrGroup,
                                MatchWebSocketContext.PKInfoMessage pkInfo, List<Question> questions) {
        startGame(activity, randomOrGroup, pkInfo, questions);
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
                questionIds.append(questionIds.length() == 0 ? "" : ",").append(question.id);
            }
        }
        SoundManager.getInstance().stopBgm();
        NativeHelper.setOnCombatResultListener(new NativeHelper.CombatResultListener() {
            @Override
            public void onCombatResult2(final int pkResult, final int myStar) {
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
                        intent.putExtra(CombatReportActivity.KEY_OPP_SCORE, myStar - pkResult);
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
