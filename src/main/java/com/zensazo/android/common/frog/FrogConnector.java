/*
 * Builds log records and passes them to the FrogManager sender, through one lazily created shared
 * instance. Each record carries the manager's header and product id, a sequence number, the
 * current network type, and the current time shifted by the manager's timestamp offset.
 */
package com.zensazo.android.common.frog;

import com.zensazo.android.common.frog.utils.FrogHelper;

import java.io.Serializable;

import unnamed.DeviceUtils;
import unnamed.FrogDatabase;
import unnamed.FrogEntry;
import unnamed.FrogHeader;
import unnamed.FrogItemLogger;
import unnamed.FrogManager;
import unnamed.LogItem;
import unnamed.LogRecord;

/**
 *
 * This class is responsible for interacting with FrogManager by
 * calling FrogManager's function.
 */
public class FrogConnector
        implements FrogItemLogger, Serializable {

    private static FrogItemLogger frogConnector;

    public static FrogItemLogger getFrogConnector() {
        if (frogConnector == null) {
            synchronized (FrogConnector.class) {
                if (frogConnector == null) {
                    frogConnector = new FrogConnector();
                }
            }
        }
        return frogConnector;
    }

    private static long seqId = 0;

    @Override
    public void logFrogItem(LogItem logItem) {
        FrogManager.getInstance().getSender().log(logItem);
    }

    @Override
    public LogItem createFrogItem(String key) {
        FrogHeader header = FrogManager.getInstance().getHeader();
        FrogEntry entryData = new FrogEntry(
                FrogManager.getInstance().getProductId(),
                getNextSeqId(),
                key,
                FrogHelper.getNetworkType(DeviceUtils.getActiveNetworkInfo()),
                System.currentTimeMillis() + FrogManager.getInstance().getTimestampOffset());
        return new LogRecord(header, entryData);
    }

    /**
     * Loads the stored number from FrogDatabase only while the in-memory value is not positive,
     * then increments and saves it, so numbering continues across restarts. For example, a stored
     * 41 yields 42, and 42 is saved. Being synchronized keeps concurrent callers from getting the
     * same number.
     */
    private static synchronized long getNextSeqId() {
        if (seqId <= 0) {
            seqId = FrogDatabase.getInstance().getSeqId();
        }
        seqId += 1;
        FrogDatabase.getInstance().setSeqId(seqId);
        return seqId;
    }
}
