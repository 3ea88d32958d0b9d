package unnamed;

import android.content.Intent;

import com.vallenix.ape.zebritz.activity.HomeActivity;

import org.cocos2dx.cpp.AppActivity;

public class NativeRouter {

    public static void route(String url) {
        if (!AppActivity.isShowing()) {
            Intent intent = new Intent(AppContext.getContext(), HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            if (StringUtils.equalsString(url, "native://pk")) {
                intent.putExtra("HomeActivity.tab", "combat");
            }
            AppContext.getContext().startActivity(intent);
        }
    }
}
