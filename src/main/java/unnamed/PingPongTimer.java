/*
 * Checks a connection's liveness on a private HandlerThread. start posts an immediate ping; while
 * the callback reports a connection, each ping schedules a timeout after timeoutMs and the next
 * ping after pingIntervalMs. The caller calls cancelTimeout when a reply arrives; otherwise
 * timeoutRunnable stops the timer and calls onTimeout. If isConnected is false at ping time,
 * onTimeout is called and no further ping is scheduled.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;

public class PingPongTimer {

    private HandlerThread thread;
    private Handler handler;

    private Runnable pingRunnable;
    private Runnable timeoutRunnable;

    private long pingIntervalMs;
    private long timeoutMs;

    private Callback callback;

    public PingPongTimer(@NonNull Callback callback) {
        initRunnables();
        this.callback = callback;
    }

    private void initRunnables() {
        pingRunnable = new Runnable() {
            @Override
            public void run() {
                performPing(true);
            }
        };
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // stop runs first so that onTimeout may call start again without the old loop
                // continuing.
                stop();
                callback.onTimeout();
            }
        };
    }

    /**
     * Synchronized with stop, so a ping cannot post onto a handler that stop is tearing down;
     * after stop, the null check ends the ping.
     */
    private synchronized void performPing(boolean isDelayedPing) {
        if (callback == null || handler == null) {
            return;
        }
        if (callback.isConnected()) {
            // Example: start(5000, 3000) pings at 0, with a timeout due at 3000 and the next ping
            // at 5000; a reply before 3000 cancels that timeout.
            handler.postDelayed(timeoutRunnable, timeoutMs);
            if (isDelayedPing) {
                handler.postDelayed(pingRunnable, pingIntervalMs);
            }
        }
        else {
            callback.onTimeout();
        }
    }

    private void startThread() {
        thread = new HandlerThread("PingPongTimer");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    private void stopThread() {
        if (thread != null) {
            thread.quit();
            thread = null;
        }
        handler = null;
    }

    public void start(long pingIntervalMs, long timeoutMs) {
        this.pingIntervalMs = pingIntervalMs;
        this.timeoutMs = timeoutMs;

        // Stopping first means a second start replaces the thread instead of running two loops.
        stop();
        startThread();
        handler.post(pingRunnable);
    }

    public synchronized void stop() {
        if (handler != null) {
            handler.removeCallbacks(pingRunnable);
            handler.removeCallbacks(timeoutRunnable);
        }
        stopThread();
    }

    public void cancelTimeout() {
        // Read once: stop() on the timer thread may clear the field between a check and a use.
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    public interface Callback {

        boolean isConnected();

        void onTimeout();
    }
}
