/*
 * Makes sure a directory exists, creating any missing parents; a plain file already at the path
 * makes it return false.
 */
package unnamed;

import java.io.File;

/**
 * 目录工具
 */
public class DirUtils {

    /**
     * 目录已在或建成功时为 true
     */
    public static boolean ensureDirectory(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean ensureDirectory(String path) {
        return ensureDirectory(new File(path));
    }
}
