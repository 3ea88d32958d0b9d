/*
 * An image view that tells the theme plugin whether it may restyle it. Theming is allowed only
 * when the context is themeable and the image for the current mode, remote or local, has loaded.
 * In local mode, applyTheme repaints the background from the stored preview resource.
 */
package com.zensazo.android.common.asyncimage;

import android.widget.ImageView;

import com.zensazo.android.common.theme.ThemePlugin;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ThemeUtils;
import unnamed.Themeable;

public class AsyncImageView extends ImageView implements Themeable {

    private static ExecutorService threadPool;
    private boolean localLoaded;
    private boolean remoteLoaded;
    private boolean remoteMode;
    private int previewRes;
    private ImageLoadedCallback imageLoadedCallback;

    private void setPreviewImage(int resId) {
        // The resource is stored so that applyTheme can reapply it after a theme change.
        previewRes = resId;
        ThemePlugin.getInstance().setImageResource(getContext(), this, resId);
    }

    public static enum Mode {
        NONE, LOCAL, REMOTE
    }

    public static interface ImageLoadedCallback {

        void onImageLoaded(boolean success);


    }

    public void setImageLoadedCallback(ImageLoadedCallback imageLoadedCallback) {
        this.imageLoadedCallback = imageLoadedCallback;
    }

    protected AsyncImageView(){
        super(null);
    }

    @Override
    public boolean isThemeEnabled() {

        return ThemeUtils.isThemeable((Object) getContext())
                && (remoteMode
                    ? remoteLoaded
                    : localLoaded);
    }

    @Override
    public void applyTheme() {
        if (!remoteMode) {
            getThemePlugin().setBackground(this, previewRes);
        }
    }

    public ThemePlugin getThemePlugin() {
        return ThemePlugin.getInstance();
    }

    static {
        // Three threads shared by every instance, created once when the class loads.
        threadPool = Executors.newFixedThreadPool(3);
    }
}
