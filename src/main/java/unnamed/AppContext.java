/*
 * Holds the application Context set by init and a lazily created Handler on the main Looper; post
 * and postDelayed queue work on the main thread from any thread.
 */
package unnamed;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

/**
 * 应用级 Context：由 ZebritzApplicationLike 启动时交给本类，并在主线程上执行任务
 */
public class AppContext {

    private static Handler mainHandler;

    private static Context context;

    /**
     * ZebritzApplicationLike.onCreate 调用一次，传入进程的 Application
     */
    public static void init(Application application) {
        // Keeps the application context, not an activity; init must run before the getters, which
        // dereference it.
        context = application.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static Resources getResources() {
        return context.getResources();
    }

    public static ContentResolver getContentResolver() {
        return context.getContentResolver();
    }

    /**
     * Synchronized so that concurrent first posts create only one handler.
     */
    private static synchronized Handler getHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static void post(Runnable runnable) {
        getHandler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        getHandler().postDelayed(runnable, delayMillis);
    }
}
