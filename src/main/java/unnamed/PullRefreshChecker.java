/*
 * Static-only wrapper around the library's default pull-down check; the private constructor keeps
 * it from being instantiated.
 */
package unnamed;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 内容已滚到顶部时才可以下拉刷新
 */
public class PullRefreshChecker {

    private PullRefreshChecker() {
    }

    public static boolean canRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }
}
