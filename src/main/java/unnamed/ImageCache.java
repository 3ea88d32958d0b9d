/*
 * Loads bitmaps by URL through three tiers: a shared in-memory WeakLruCache, an ImageDiskCache of
 * PNG files, and an HTTP download that then fills both caches. getBitmap serialises loads of the
 * same URL through the loadingUrls set, so a second caller waits and then finds the first caller's
 * result in the cache. When ProviderHolder maps a URL to another one, fetchBitmap tries both and
 * counts failures to switch which one goes first, switching after three failures and returning
 * after ten minutes.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zensazo.android.common.base.activity.YtkActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImageCache {
    private static OkHttpClient httpClient;
    static {
        httpClient = HttpClientFactory.newBuilder().build();
    }

    protected static volatile ImageCache instance;

    private static WeakLruCache<String, Bitmap> memoryCache;
    /**
     * degraded chooses which URL fetchBitmap tries first; blockedSince is when it last became
     * true, and each mode keeps its own consecutive-failure count.
     */
    private boolean degraded = false;
    private long blockedSince;
    private int failCount = 0;
    private int fallbackFailCount = 0;
    private ExecutorService executor = Executors.newCachedThreadPool();
    private final Set<String> loadingUrls = new HashSet<String>();
    private ImageDiskCache diskCache = new ImageDiskCache();

    public static ImageCache getInstance() {
        if (instance == null) {
            synchronized (ImageCache.class) {
                if (instance == null) {
                    instance = new ImageCache();
                }
            }
        }
        return instance;
    }

    protected ImageCache() {
        // The 4 MB bound is in bytes, because sizeOfEntry reports row bytes times height; a
        // 512x512 ARGB_8888 bitmap is 2048 * 512 = 1 MB, so four of them fill the strong tier.
        memoryCache = new WeakLruCache<String, Bitmap>(4 * 1024 * 1024) {
            @Override
            protected int sizeOfEntry(String key, Bitmap value) {
                if (value == null) {
                    return 0;
                } else {
                    return value.getRowBytes() * value.getHeight();
                }
            }

            @Override
            protected Bitmap createValue(String key) {
                // Nothing is computed on a miss, so a miss stays null and callers go on to disk or
                // network.
                return null;
            }
        };
    }

    /*
     * 如果有cache则得到bitmap
     */
    public Bitmap getCachedBitmap(String url) {
        if (StringUtils.isBlank(url)) {
            return null;
        }

        // 1. get bitmap from memory cache
        Bitmap bitmap = memoryCache.get(url);
        // A recycled bitmap still in the cache counts as a miss and is decoded again from disk,
        // where -1 lets decodeSampledBitmap pick the default bound.
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }

        // 2. get bitmap from disk cache
        bitmap = diskCache.decodeBitmap(url, -1);
        if (bitmap != null) {
            memoryCache.put(url, bitmap);
            return bitmap;
        }
        return null;
    }

    /*
     * 如果没有cache则下载，然后cache到内存和文件
     */
    public Bitmap loadBitmap(String url) throws Throwable {
        return getBitmap(url, false);
    }

    /**
     * 1. 已经加载了的bitmap从缓存读 <br>
     * 2. 没有的，去云端拿，再写到内存，如果从网络拿的，再保存到文件
     * @param url 要读取图片的url，为null时返回null
     * @param background 如果为false，下载请求会登记到当前的Activity上
     * @return 读到的bitmap，失败时为null
     */
    public Bitmap getBitmap(String url, boolean background) throws Throwable {
        if (null == url) {
            return null;
        }
        // 读cache
        Bitmap bitmap = getCachedBitmap(url);
        if (bitmap != null) {
            return bitmap;
        }
        // 对url加锁，这么做的目的是当一个url正在下载时，
        // 避免其它线程也下载同样的url，而是等待那个线程下载完成后，直接从cache读取
        acquireLock(url);
        try {
            // Checked again after the lock, because the caller that held it may have just cached
            // this URL.
            bitmap = getCachedBitmap(url);
            if (bitmap != null) {
                return bitmap;
            }
            // 2. download bitmap
            bitmap = fetchBitmap(url, background);

            // 如果 != null 后写入缓存
            if (null != bitmap) {
                // 3. save bitmap into memory cache
                memoryCache.put(url, bitmap);
                // A disk write failure is only logged; the bitmap is still returned and stays in
                // memory.
                try {
                    // 4. save de-compressed bitmap into disk cache
                    diskCache.saveBitmap(url, bitmap);
                } catch (IOException e) {
                    Logger.error(this, e);
                }

            } else {
                Logger.error(this, "bitmap == null: " + url);
            }

        } finally {
            // 释放锁
            releaseLock(url);
        }
        return bitmap;
    }

    @Nullable
    private Bitmap fetchBitmap(@NonNull String url, boolean background)
            throws Throwable {
        Bitmap bitmap;
        // With no alternative URL there is no failure bookkeeping, and the single download's
        // result or exception goes straight to the caller.
        String fallbackUrl = ProviderHolder.getInstance().lookup(url);
        if (fallbackUrl == null) {
            return downloadBitmap(url, background);
        }

        // The unsynchronised read is a fast path; the flag is checked again under the lock before
        // degraded mode is left once 600000 ms, ten minutes, have passed since blockedSince.
        if (degraded) {
            synchronized (this) {
                if (degraded
                        && TimeUtils.isElapsedOver(blockedSince,
                        600000L)) {
                    degraded = false;
                    resetFailCount(degraded);
                }
            }
        }
        // The mode is captured once so the counters updated below belong to the mode this call
        // started in, even if another thread flips degraded meanwhile.
        boolean isDegraded = degraded;
        // 未降级时先下载原url，降级时先下载查到的url，失败后再下载另一个
        if (!isDegraded) {
            // After the swap, fallbackUrl is downloaded first and url is the second try: normally
            // the original first and the looked-up URL second, reversed when degraded.
            String swap = fallbackUrl;
            fallbackUrl = url;
            url = swap;
        }

        // A cached copy under the second-try URL skips both downloads.
        bitmap = getCachedBitmap(url);
        if (bitmap == null) {
            try {
                // A failure of the first try is only logged, so the second try below still runs.
                bitmap = downloadBitmap(fallbackUrl, background);
            } catch (Throwable th) {
                Logger.error(this, th);
            }
            if (bitmap != null) {
                synchronized (this) {
                    resetFailCount(isDegraded);
                }
            } else {
                synchronized (this) {
                    incrementFailCount(isDegraded);
                    // Three consecutive failures in one mode switch to the other: when not
                    // degraded, the third failed first try sets degraded, stamps blockedSince and
                    // calls reset on ProviderHolder; in degraded mode the third failure switches
                    // back.
                    if (getFailCount(isDegraded) >= 3) {
                        degraded = !isDegraded;
                        resetFailCount(degraded);
                        if (degraded) {
                            blockedSince = System.currentTimeMillis();
                            ProviderHolder.getInstance().reset();
                        }
                    }
                }
                // Second try; unlike the first, its exceptions reach the caller, after getBitmap
                // releases the URL lock.
                bitmap = downloadBitmap(url, background);
            }
        }
        return bitmap;
    }

    private int getFailCount(boolean isDegraded) {
        return isDegraded ? fallbackFailCount : failCount;
    }

    private void resetFailCount(boolean isDegraded) {
        if (isDegraded) {
            fallbackFailCount = 0;
        } else {
            failCount = 0;
        }
    }

    private void incrementFailCount(boolean isDegraded) {
        if (isDegraded) {
            fallbackFailCount++;
        } else {
            failCount++;
        }
    }

    @Nullable
    private Bitmap downloadBitmap(String url, boolean background)
            throws Throwable {
        final Request request = new Request.Builder().url(url).build();
        final Call call = httpClient.newCall(request);
        // Foreground loads register a canceller with the current activity's shared state so the
        // call can be cancelled through it; background loads are never registered.
        if (!background) {
            YtkActivity activity = ActivityStack.getInstance().getCurrentActivity();
            if (activity != null) {
                activity.getSharedState()
                        .addTask(new CallCanceller(call));
            }
        }
        Response httpResponse = call.execute();
        try {
            InputStream is = httpResponse.body().byteStream();

            String encoding = httpResponse.header("Content-Encoding");
            if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
                is = new GZIPInputStream(is);
            }

            // if contentLength > cache size, clear all
            long contentLength = httpResponse.body().contentLength();
            // A body larger than the whole 4 MB memory bound empties the memory cache first; an
            // unknown length is reported as -1 and clears nothing.
            if (contentLength > 4 * 1024 * 1024L) {
                clearMemoryCache();
            }
            // Decoding finishes before the finally closes the body; a body that is not an image
            // gives null.
            return BitmapFactory.decodeStream(is);

        } finally {
            httpResponse.body().close();
        }
    }

    private void clearMemoryCache() {
        memoryCache.clear();
    }

    private void acquireLock(String url) throws InterruptedException {
        synchronized (loadingUrls) {
            // A loop, because notifyAll wakes every waiter and another waiter may claim the same
            // URL first.
            while (loadingUrls.contains(url)) {
                try {
                    loadingUrls.wait();
                } catch (InterruptedException e) {
                    // The interrupt ends the wait and the load, and stays set for the caller.
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
            loadingUrls.add(url);
        }
    }

    private void releaseLock(String url) {
        synchronized (loadingUrls) {
            loadingUrls.remove(url);
            // notifyAll, because waiters for different URLs share this monitor, and notify could
            // wake only one waiting on some other URL.
            loadingUrls.notifyAll();
        }
    }

    /**
     * Adapts an OkHttp Call to Task so an activity can cancel an in-flight download; cancel always
     * reports true.
     */
    static class CallCanceller implements Task {
        private final Call call;

        CallCanceller(Call call) {
            this.call = call;
        }

        @Override
        public boolean cancel() {
            call.cancel();
            return true;
        }
    }
}
