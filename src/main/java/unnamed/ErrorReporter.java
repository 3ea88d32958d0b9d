/*
 * Installs a process-wide uncaught-exception handler that logs and reports crashes through a
 * Callbacks object, then hands each crash on to whatever handler was installed before.
 * setCallbacks stores the callbacks in a volatile static field that the handler reads at crash
 * time, calls onInit, and wraps the current default handler only once.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * 崩溃捕捉：setCallbacks 之后，未捕获的异常（isIgnorable 的除外）先交给 Callbacks.report，
 * 再交给原来的处理者
 */
public class ErrorReporter {

    public interface Callbacks {
        Context getContext();

        String getTag();

        void onInit();

        boolean isIgnorable(Throwable e);

        void report(String desc, String detail, Throwable e);
    }

    private static volatile Callbacks callbacks;

    public static void setCallbacks(Callbacks crashCallbacks) {
        callbacks = crashCallbacks;
        crashCallbacks.onInit();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping when the default handler is already a CrashHandler keeps repeated setCallbacks
        // calls from chaining handlers, which would report one crash several times. The new
        // callbacks still take effect through the shared field.
        if (!(previous instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(previous));
        }
    }

    private static class CrashHandler implements Thread.UncaughtExceptionHandler {

        private final Thread.UncaughtExceptionHandler previous;

        CrashHandler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            Callbacks cb = callbacks;
            if (cb != null && !cb.isIgnorable(e)) {
                try {
                    String desc = "uncaught exception in thread " + thread.getName();
                    Logger.error(cb.getTag(), desc, e);
                    cb.report(desc, Log.getStackTraceString(e), e);
                } catch (Throwable t) {
                    // the crash itself goes on to the previous handler below
                }
            }
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        }
    }
}
