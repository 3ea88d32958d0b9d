/*
 * Stores downloaded bitmaps as PNG files in an "image" cache directory, one file per URL named by
 * the URL's hash code, and decodes them back with the default display-size bound. The size limit
 * is fixed once, when the class loads, from whether external storage is mounted.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Comparator;

class ImageDiskCache extends BaseDiskCache {
    public static long maxCacheSize;
    static {
        if (DeviceUtils.isExternalStorageMounted()) {
            // 100M
            maxCacheSize = 100 * 1024 * 1024L;
        } else {
            // 20M
            maxCacheSize = 20 * 1024 * 1024L;
        }
    }

    @Override
    protected String getDirName() {
        return "image";
    }

    @Override
    protected String getFileName(String url) {
        // The int hash is widened to long, so the name keeps its sign; a hash of -42 gives
        // "-42.png".
        return String.valueOf((long) url.hashCode()) + ".png";
    }

    public ImageDiskCache() {
    }

    /**
     * A missing file and a failed decode both give null, so callers treat either one as a cache
     * miss.
     */
    public Bitmap decodeBitmap(String url, int size) {
        File file = getFile(url);
        Bitmap decodedBitmap = null;
        if (file.exists()) {
            try {
                decodedBitmap = BitmapFileUtils.decodeSampledBitmap(
                        Uri.fromFile(file), size);
            } catch (Throwable th) {
                Logger.error(this, th);
            }
        }
        return decodedBitmap;
    }

    public File saveBitmap(String url, Bitmap bitmap) throws IOException {
        File imageFile = getFile(url);
        FileUtils.deleteIfExists(imageFile);
        FileUtils.createNewFile(imageFile);

        FileOutputStream fos = new FileOutputStream(imageFile);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } finally {
            fos.close();
        }

        return imageFile;
    }

    private static Comparator<File> fileAgeComparator = new Comparator<File>() {
        @Override
        public int compare(File f1, File f2) {
            return compareByModified(f1, f2);
        }

        public int compareByModified(File f1, File f2) {
            // Orders older files first; equal times return 1, never 0.
            return (f1.lastModified() < f2.lastModified()) ? -1 : 1;
        }
    };
}
