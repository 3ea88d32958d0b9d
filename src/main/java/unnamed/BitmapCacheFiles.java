/*
 * Gives callers a file inside a bitmap_compress folder under StoragePaths' storage directory. The
 * folder is created on demand, and an IOException is thrown when it cannot be made.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

public abstract class BitmapCacheFiles {

    public static File getCacheFile(String file) throws IOException {
        return resolveCacheFile("bitmap_compress", file);
    }

    private static File resolveCacheFile(String category, String file) throws IOException {
        return new File(ensureCacheDir(category), file);
    }

    private static File ensureCacheDir(String category) throws IOException {
        File dir = new File(StoragePaths.getStorageDir(), category);
        // The directory is checked on every call, so a folder removed between calls is made again.
        if (!DirUtils.ensureDirectory(dir)) {
            throw new IOException("create cache dir failed : " + dir.getAbsolutePath());
        }
        return dir;
    }
}
