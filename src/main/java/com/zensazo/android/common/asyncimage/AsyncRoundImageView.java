/*
 * A round image view that shows a bitmap fetched by URL through ImageCache. A cached copy is used
 * at once; otherwise an AsyncTask runs on a three-thread pool shared by all instances. Each view
 * tracks one currentTask: a different URL cancels the old task, the URL already loading keeps it,
 * and a result is applied only by the task that is still current. The loaded flag switches theming
 * from the preview resource to the remote image, and an optional callback hears each outcome.
 */
package com.zensazo.android.common.asyncimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.zensazo.android.common.theme.ThemePlugin;
import com.zensazo.android.common.ui.image.RoundImageView;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ImageCache;
import unnamed.Logger;
import unnamed.ThemeUtils;
import unnamed.Themeable;
import unnamed.VersionUtils;

public class AsyncRoundImageView extends RoundImageView implements Themeable{

    private static ExecutorService threadPool;
    private AsyncImageView.Mode mode = AsyncImageView.Mode.NONE;


    private boolean localLoaded;
    private boolean remoteLoaded;
    private boolean loaded = false;
    private String url;
    private int previewRes;
    private AsyncImageView.ImageLoadedCallback imageLoadedCallback;
    private LoadTask currentTask;

    public AsyncRoundImageView(Context context) {
        super(context);
        onInit(context, LayoutInflater.from(context), null);
    }

    public AsyncRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit(context, LayoutInflater.from(context), attrs);
    }

    public AsyncRoundImageView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        onInit(context, LayoutInflater.from(context), attrs);
    }

    protected void onInit(Context context, LayoutInflater inflater, AttributeSet attrs) {

    }

    /*================ remote load ======================*/


    public void loadUrl(String url) {
        loadUrl(url, false);
    }

    public void loadUrl(String url, boolean cacheOnly) {
        mode = AsyncImageView.Mode.REMOTE;
        this.url = url;
        Bitmap bmp = ImageCache.getInstance().getCachedBitmap(url);
        // A cache hit is shown synchronously, after any pending task is cancelled.
        if (bmp != null) {
            cancelTask();
            setImageBitmap(bmp);
            notifyLoaded(true);
            return;
        }

        // On a cache miss with cacheOnly, the pending task is only cancelled: no network load
        // starts and the callback is not called.
        if (cacheOnly) {
            cancelTask();
        } else {
            startTask(new UrlLoadTask(this, url));
        }
    }

    /*================ preview image ======================*/


    private void setPreviewImage(int resId) {
        previewRes = resId;
        // Marking the local image as loaded lets isThemeEnabled pass before any remote image has
        // loaded.
        localLoaded = true;
        ThemePlugin.getInstance().setImageResource(getContext(), this, resId);
    }



    private void notifyLoaded(boolean success) {
        // Only success sets the flags. After a failure, loaded stays false and theming keeps the
        // preview resource, but the callback hears both outcomes.
        if (success) {
            loaded = true;
            remoteLoaded = true;
        }

        if (imageLoadedCallback != null) {
            imageLoadedCallback.onImageLoaded(success);
        }
    }


    // helper func

    @SuppressLint("NewApi")
    private void startTask(LoadTask task) {
        // If the same URL is already loading, no new task starts; otherwise canStartTask has
        // already cancelled the old task.
        if (!canStartTask(task.getTaskKey())) {
            return;
        }

        // Cleared before starting so that, during the load, theming falls back to the preview
        // resource.
        loaded = false;
        currentTask = task;
        // From Honeycomb on, tasks share the pool, so at most three loads run at once across all
        // instances.
        if (!VersionUtils.isBeforeHoneycomb()) {
            task.executeOnExecutor(threadPool);
        } else {
            task.execute();
        }
    }

    private boolean canStartTask(int taskKey) {
        if (currentTask != null) {
            if (currentTask instanceof UrlLoadTask) {
                UrlLoadTask urlTask = (UrlLoadTask)currentTask;
                // Keys are url hashCodes, so two URLs with equal hashes count as the same task. A
                // finished or cancelled task of the same URL does not stop a new one.
                if (urlTask.getTaskKey() == taskKey && !urlTask.cancelled && !urlTask.isCancelled()
                        && urlTask.getStatus() != AsyncTask.Status.FINISHED) {
                    return false;
                } else if (!urlTask.cancel(false)) {
                    urlTask.setCancelledFlag(true);
                }
            }
        }

        return true;
    }

    public void cancelTask() {
        if (currentTask != null
                && currentTask.getStatus() != AsyncTask.Status.FINISHED) {
            // cancel(false) lets a running load finish, but AsyncTask then skips onPostExecute.
            // The flag covers the case where cancel returns false.
            if (!currentTask.cancel(false)) {
                currentTask.setCancelledFlag(true);
            }
        }
    }

    public void setImageLoadedCallback(AsyncImageView.ImageLoadedCallback imageLoadedCallback) {
        this.imageLoadedCallback = imageLoadedCallback;
    }


    /*================ theme ======================*/

    @Override
    public boolean isThemeEnabled() {
        // Until a remote load succeeds, theming follows localLoaded; after that, it follows
        // remoteLoaded.
        return ThemeUtils.isThemeable((Object) getContext())
                && (loaded ? remoteLoaded : localLoaded);
    }

    @Override
    public void applyTheme() {
        if (!loaded) {
            getThemePlugin().setBackground(this, previewRes);
        }
    }

    public ThemePlugin getThemePlugin() {
        return ThemePlugin.getInstance();
    }


    /*================ load tasks ======================*/

    /**
     * Task that loads a bitmap for the view
     */
    abstract class LoadTask extends AsyncTask<Void, Void, Bitmap> {

        protected final WeakReference<AsyncRoundImageView> viewRef;

        protected boolean cancelled = false;

        @Override
        protected void onPostExecute(Bitmap result) {
            deliverResult(result);
        }

        protected LoadTask(AsyncRoundImageView view) {
            viewRef = new WeakReference<AsyncRoundImageView>(view);
        }



        protected void deliverResult(Bitmap result) {

            // A cancelled task counts as having no bitmap and takes the failure branch below.
            if(isCancelled() || cancelled){
                result = null;
            }

            if(viewRef == null)
                return;

            if (result != null) {
                AsyncRoundImageView view = viewRef.get();
                // A bitmap from a task that has since been replaced is dropped. notifyLoaded runs
                // before setImageBitmap, so the callback fires before the bitmap is shown.
                LoadTask task = currentTask;
                if (view != null && this == task) {
                    notifyLoaded(true);
                    view.setImageBitmap(result);
                }
            } else if (this == currentTask) {
                // A task replaced by a newer URL reports no failure either.
                notifyLoaded(false);
            }
        }

        public void setCancelledFlag(boolean flag) {
            cancelled = flag;
        }

        public abstract int getTaskKey();
    }

    /**
     * Load task for image from url
     */
    class UrlLoadTask extends LoadTask {

        private String url;

        public UrlLoadTask(AsyncRoundImageView view, String url) {
            super(view);
            this.url = url;
        }
        /**
         * Returns null when the view has been collected or the cache load throws. Any Throwable is
         * logged rather than rethrown, so deliverResult receives null.
         */
        protected Bitmap loadBitmap(Void... params) {

            Bitmap result = null;
            AsyncRoundImageView view = viewRef.get();
            if (view != null) {
                try {
                    result = ImageCache.getInstance().loadBitmap(url);
                } catch (Throwable tr) {
                    Logger.error(this, tr);
                }
            }
            return result;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return loadBitmap(params);
        }

        @Override
        public int getTaskKey() {
            // The same url string always gives the same key, so calling loadUrl again with it
            // while its task runs starts nothing new.
            return url.hashCode();
        }
    }

    static {
        threadPool = Executors.newFixedThreadPool(3);
    }


}
