package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.vallenix.ape.zebritz.ZebritzApplicationLike;

/**
 * 应用级 Context：取自 ZebritzApplicationLike，并在主线程上执行任务
 */
public class AppContext {

    private static Handler mainHandler;

    public static Context get() {
        return ZebritzApplicationLike.getInstance().getApplication().getApplicationContext();
    }

    public static Context getContext() {
        return get();
    }

    public static Context getAppContext() {
        return get();
    }

    public static Resources getResources() {
        return get().getResources();
    }

    public static Resources getAppResources() {
        return getResources();
    }

    public static ContentResolver getContentResolver() {
        return get().getContentResolver();
    }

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
