package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the cocos2d-x Java library's Cocos2dxGLSurfaceView, which no registry serves: the
 * game view. Here it is a plain view in one colour: the engine stand-in draws nothing. There is
 * no separate GL thread either: queued events run in order on the main thread.
 */
public class Cocos2dxGLSurfaceView extends View {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x2e, 0x7d, 0x32));
    }

    public void queueEvent(Runnable event) {
        handler.post(event);
    }
}
