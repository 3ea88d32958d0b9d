/*
 * File helpers: deleteIfExists returns true when the file is gone afterwards, and createNewFile
 * makes the parent directories first and leaves an existing file untouched.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtils {

    public static boolean deleteIfExists(File file) {
        return !file.exists() || file.delete();
    }

    /**
     * 先建好所在目录，再建空文件；文件已存在时不动它
     */
    public static boolean createNewFile(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            DirUtils.ensureDirectory(parent);
        }
        return file.createNewFile();
    }
}
