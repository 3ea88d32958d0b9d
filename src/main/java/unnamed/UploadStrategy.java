/*
 * Decides the batch size and whether the current counts call for an upload.
 */
package unnamed;

public interface UploadStrategy {
    int getBatchSize();

    boolean shouldUpload(int pendingCount, int cacheCount);
}
