/*
 * Base callback whose success does nothing and whose failure only logs; getPageClass returning
 * null means no loading page.
 */
package unnamed;

import android.support.annotation.Nullable;

/**
 * ApiCall 的回调，都在主线程执行。子类覆盖需要的方法（覆盖时会调用 super）。
 */
public class ApiCallback<T> {

    public void onSuccess(@Nullable T data) {
    }

    /**
     * 非 2xx 的响应是 HttpStatusException，没有网络是 NoNetworkException
     */
    public void onFailure(@Nullable Throwable e) {
        Logger.error(this, "api call failed", e);
    }

    /**
     * 带宿主调用时，请求进行中显示的加载页；null 表示不显示
     */
    @Nullable
    public Class<? extends BasePage> getPageClass() {
        return null;
    }
}
