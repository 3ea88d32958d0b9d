package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the cocos2d-x Java library's Cocos2dxActivity, which no registry serves: the base
 * of the game's activity. It sets up {@link Cocos2dxHelper}, then shows a frame layout holding
 * the game view from {@link #onCreateView()}; subclasses add their own views (for instance the
 * handwriting overlay) to {@link #mFrameLayout}. The native engine is driven through
 * {@link #runOnGLThread(Runnable)}.
 */
public class Cocos2dxActivity extends Activity {

    protected FrameLayout mFrameLayout;
    protected Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);

        mFrameLayout = new FrameLayout(this);
        mGLSurfaceView = onCreateView();
        mFrameLayout.addView(mGLSurfaceView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mFrameLayout);
    }

    /**
     * The game view. Subclasses may return their own.
     */
    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    /**
     * Runs the task on the engine's thread, after the tasks queued before it.
     */
    public void runOnGLThread(Runnable task) {
        mGLSurfaceView.queueEvent(task);
    }
}
