/*
 * Resolves a cache file as the storage dir, then getDirName, then getFileName(key). The folder is
 * created on every lookup if it is missing, so callers can write to the file at once.
 */
package unnamed;

import java.io.File;

/**
 * 文件缓存的基类：每个缓存在存储目录下有自己的文件夹（getDirName），每个 key 对应其中一个文件
 * （getFileName）
 */
public abstract class BaseDiskCache {

    protected abstract String getDirName();

    protected abstract String getFileName(String key);

    /**
     * key 对应的缓存文件；文件夹不存在时先建好，文件本身不创建
     */
    public File getFile(String key) {
        File dir = new File(StoragePaths.getStorageDir(), getDirName());
        DirUtils.ensureDirectory(dir);
        return new File(dir, getFileName(key));
    }
}
