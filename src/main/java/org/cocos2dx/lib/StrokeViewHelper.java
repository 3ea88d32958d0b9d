/*
 * Lets static callers enable, clear or export one registered StrokeView by posting messages to a
 * Handler, so the view work runs on that handler's looper thread instead of the caller's.
 * setStrokeView must come before any static call, because it creates the handler; earlier calls
 * fail on a null handler. The handler uses Handler's no-argument constructor, so it binds to the
 * looper of the thread that calls setStrokeView.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Message;

public class StrokeViewHelper {
    private static StrokeViewHelper instance;

    private static final int MSG_ENABLE = 1;
    private static final int MSG_CLEAR = 2;
    private static final int MSG_SAVE_STROKE_IMAGE = 3;

    private StrokeViewHandler handler;
    private StrokeView strokeView;

    public static StrokeViewHelper getInstance() {
        // Created on first use, without locking.
        if (instance == null) {
            instance = new StrokeViewHelper();
        }
        return instance;
    }

    public void setStrokeView(StrokeView strokeView) {
        this.strokeView = strokeView;
        // Registering a new view makes a new handler. Messages still queued in an older handler
        // reach the new view too, because handling reads the view from the singleton.
        this.handler = new StrokeViewHandler();
    }

    public static void enable(boolean enabled) {
        StrokeViewHelper.getInstance()._enable(enabled);
    }
    private void _enable(boolean enabled) {
        Message msg = Message.obtain();
        msg.what = MSG_ENABLE;
        msg.arg1 = enabled ? 1 : 0;
        handler.sendMessage(msg);
    }

    public static void clear() {
        StrokeViewHelper.getInstance()._clear();
    }
    private void _clear() {
        Message msg = Message.obtain();
        msg.what = MSG_CLEAR;
        handler.sendMessage(msg);
    }

    public static void saveStrokeImage(String absolutePathName, int sqSize) {
        StrokeViewHelper.getInstance()._saveStrokeImage(absolutePathName, sqSize);
    }
    private void _saveStrokeImage(String absolutePathName, int sqSize) {
        Message msg = Message.obtain();
        msg.what = MSG_SAVE_STROKE_IMAGE;
        msg.obj = absolutePathName;
        // The path travels in obj and the side length in arg1.
        msg.arg1 = sqSize;
        handler.sendMessage(msg);
    }

    static class StrokeViewHandler extends Handler {
        private StrokeViewHandler() {}

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ENABLE:
                    StrokeViewHelper.getInstance().strokeView.setEnabled(msg.arg1 == 1);
                    break;
                case MSG_CLEAR:
                    StrokeViewHelper.getInstance().strokeView.clear();
                    break;
                case MSG_SAVE_STROKE_IMAGE:
                    StrokeViewHelper.getInstance().strokeView.saveStrokeImage((String) msg.obj, msg.arg1);
                    break;
            }
        }
    }
}
