package unnamed;

import java.io.File;

/**
 * 目录工具：同一个 mkdirs 有四个名字
 */
public class DirUtils {

    /**
     * 目录已在或建成功时为 true
     */
    public static boolean ensureDir(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean ensureDirectory(File dir) {
        return ensureDir(dir);
    }

    public static boolean ensureDirectory(String path) {
        return ensureDir(new File(path));
    }

    public static boolean createDirectory(String path) {
        return ensureDir(new File(path));
    }
}
