/*
 * Moves logging and flushing off the caller's thread: log and flush only post messages, and two
 * background looper threads hand them to a FrogUploader built from the given store, endpoint and
 * policy. Items reach the uploader one at a time in posting order on the send thread, while
 * flushes run on their own thread, so a flush has no ordering against log messages still queued.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class AsyncFrogSender implements FrogLogger {
    private final FrogLogger sender;
    private final Handler sendHandler;
    private final HandlerThread sendThread;
    private final Handler flushHandler;
    private final HandlerThread flushThread;

    public AsyncFrogSender(FrogStore store, FrogSender endpoint, UploadStrategy policy) {
        this.sender = new FrogUploader(
                store,
                endpoint,
                policy);
        this.sendThread = new HandlerThread("FrogLogHandlerThread");
        this.sendThread.start();
        this.sendHandler = new Handler(this.sendThread.getLooper(),
                new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Only what == 1 messages, as posted by log, are handled here; returning
                        // false for anything else lets the Handler's own handleMessage see it.
                        if (msg == null || msg.what != 1)
                            return false;
                        LogItem item = (LogItem) msg.obj;
                        sender.log(item);
                        return true;
                    }
                });

        this.flushThread = new HandlerThread("FrogFlushHandlerThread");
        this.flushThread.start();
        this.flushHandler = new Handler(this.flushThread.getLooper(),
                new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Same filter for the flush queue, which only expects code 2 from flush.
                        if (msg == null || msg.what != 2)
                            return false;
                        sender.flush();
                        return true;
                    }
                });
    }

    @Override
    public void log(LogItem item) {
        sendHandler.sendMessage(
                sendHandler.obtainMessage(1, item));

    }

    @Override
    public void flush() {
        flushHandler.sendMessage(flushHandler.obtainMessage(2));

    }
}
