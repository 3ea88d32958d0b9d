/*
 * Uploads in batches of 100. It asks for an upload when either count reaches 100 or more than five
 * minutes have passed since the last yes.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public class TimeUploadStrategy implements UploadStrategy {

    private static final long UPLOAD_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(5);

    private long lastUploadTime = 0;

    @Override
    public int getBatchSize() {
        return 100;
    }

    @Override
    public boolean shouldUpload(int pendingSize, int storedCount) {
        // lastUploadTime starts at 0, so the first call returns true; each true result restarts
        // the timer.
        if (storedCount >= 100 || pendingSize >= 100
                || System.currentTimeMillis() - lastUploadTime > UPLOAD_INTERVAL_MILLIS) {
            lastUploadTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

}
