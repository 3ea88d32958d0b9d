package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.vallenix.ape.zebritz.activity.EditProfileActivity;
import com.vallenix.ape.zebritz.activity.FeedbackActivity;
import com.vallenix.ape.zebritz.activity.GroupMatchActivity;
import com.vallenix.ape.zebritz.activity.LoginActivity;
import com.vallenix.ape.zebritz.activity.RandomMatchActivity;
import com.vallenix.ape.zebritz.activity.RankActivity;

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
}
