/*
 * Static helpers around the pull-to-refresh library: attach wires a layout to its handler and time
 * key once, and finishRefresh must be called when loading ends so the layout leaves its refreshing
 * state.
 */
package unnamed;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 下拉刷新控件的接入：挂上回调，刷新结束时收起
 */
public class PullRefreshHelper {

    private PullRefreshHelper() {
    }

    /**
     * @param timeKey 下拉头按它记住"上次更新时间"
     */
    public static void attach(PtrClassicFrameLayout layout, Object timeKey, PtrHandler handler) {
        layout.setPtrHandler(handler);
        layout.setLastUpdateTimeRelateObject(timeKey);
    }

    public static void finishRefresh(PtrFrameLayout layout) {
        layout.refreshComplete();
    }
}
