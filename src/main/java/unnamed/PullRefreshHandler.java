package unnamed;

import in.srain.cube.views.ptr.PtrHandler;

/**
 * 下拉刷新的回调：开始刷新，以及此刻能否下拉
 */
public interface PullRefreshHandler extends PtrHandler {
}
