/*
 * Wraps a Retrofit Call so that results arrive on the main thread through ApiCallback. With a
 * PageHost, call shows the callback's loading page and registers a Task on the host's shared state
 * whose cancel aborts the request; the page is dismissed later. If the host is disabled by then,
 * nothing is delivered. Every outcome, including the offline check before enqueueing, goes through
 * deliver, which posts to AppContext's main handler.
 */
package unnamed;

import android.support.annotation.Nullable;

import com.zensazo.android.common.network.exception.HttpStatusException;
import com.zensazo.android.common.network.exception.NoNetworkException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 一个 Retrofit 请求。异步执行，结果在主线程交给 ApiCallback：2xx 是 onSuccess，其他状态码是
 * onFailure(HttpStatusException)，没有网络是 onFailure(NoNetworkException)。
 */
public class ApiCall<T> {
    private final Call<T> call;

    public ApiCall(Call<T> call) {
        this.call = call;
    }

    public void enqueue(ApiCallback<T> callback) {
        call(null, callback);
    }

    /**
     * 带宿主执行：请求进行中宿主显示 callback 的加载页，请求挂在宿主的任务上；宿主结束后什么也不回调。
     */
    public void call(@Nullable final PageHost host, final ApiCallback<T> callback) {
        // Only resolved when there is a host; without one, no page is ever shown or dismissed.
        final Class<? extends BasePage> pageClass = host != null ? callback.getPageClass() : null;
        if (host != null) {
            // isHostDisabled() is true once the host is going away.
            if (pageClass != null && !host.isHostDisabled()) {
                host.showDialog(pageClass);
            }
            // The task is added even when no page is shown, so cancelling the host's tasks still
            // aborts the request.
            host.getSharedState().addTask(new Task() {
                @Override
                public boolean cancel() {
                    call.cancel();
                    return true;
                }
            });
        }
        if (!NetworkUtils.isConnected()) {
            // The offline case skips enqueueing but still goes through deliver, so a page shown
            // above is dismissed.
            deliver(host, pageClass, callback, null, new NoNetworkException());
            return;
        }
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                if (response.isSuccessful()) {
                    deliver(host, pageClass, callback, response.body(), null);
                } else {
                    deliver(host, pageClass, callback, null,
                            new HttpStatusException(response.code(), response.message()));
                }
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                // A cancelled call belongs to a host that is gone.
                if (!c.isCanceled()) {
                    deliver(host, pageClass, callback, null, t);
                }
            }
        });
    }

    /**
     * Because it posts instead of calling directly, the callback runs on a later main-loop turn
     * even when deliver is called on the main thread.
     */
    private static <T> void deliver(@Nullable final PageHost host,
            @Nullable final Class<? extends BasePage> pageClass, final ApiCallback<T> callback,
            final T data, final Throwable error) {
        AppContext.post(new Runnable() {
            @Override
            public void run() {
                if (host != null) {
                    // A disabled host gets neither the dismissal nor the callback.
                    if (host.isHostDisabled()) {
                        return;
                    }
                    if (pageClass != null) {
                        host.dismissDialog(pageClass);
                    }
                }
                if (error == null) {
                    callback.onSuccess(data);
                } else {
                    callback.onFailure(error);
                }
            }
        });
    }
}
