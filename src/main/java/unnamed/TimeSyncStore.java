/*
 * Stores the offset between the server and device clocks, plus a host set name, in
 * DbNetworkStore's preference table. syncServerTime turns a server timestamp into that offset, and
 * getServerTime adds it back to the device clock. The offset is cached in memory and read from
 * storage only on first use, defaulting to 0.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class TimeSyncStore extends PrefTableHelper {
    private static TimeSyncStore instance;

    private Long timeDelta;

    private TimeSyncStore() {

    }

    public static TimeSyncStore getInstance() {
        if (instance == null) {
            synchronized (TimeSyncStore.class) {
                if (instance == null) {
                    instance = new TimeSyncStore();
                }
            }
        }
        return instance;
    }

    public long getTimeDelta() {
        if (timeDelta == null) {
            timeDelta = getLong(getPrefTable(), "time.delta", 0L);
        }
        return timeDelta;
    }

    public synchronized void setTimeDelta(long delta) {
        // Storage is written on the first set, or when TimeUtils.isOutOfRange, given a 20000
        // threshold, reports the change as large; the cached value updates every time.
        if (timeDelta == null || TimeUtils.isOutOfRange(timeDelta, delta, 20000l)) {
            setLong(getPrefTable(), "time.delta", delta);
        }
        timeDelta = delta;
    }

    public long getServerTime() {
        return System.currentTimeMillis() + getTimeDelta();
    }

    public void syncServerTime(long serverTime) {
        if (serverTime > 0) {
            // Example: a server time of 1000500 against a device time of 1000000 gives a delta of
            // 500, so getServerTime runs 500 ms ahead of the device clock.
            long diff = serverTime - System.currentTimeMillis();
            Logger.debug(this, "diff: " + (int) diff / 1000l);

            setTimeDelta(diff);
        }
    }


    @Nullable public String getHostSetName() {
        return getString(getPrefTable(), "host.set.name");
    }

    public void setHostSetName(@NonNull String name) {
        setString(getPrefTable(), "host.set.name", name);
    }

    @NonNull
    private PrefTable getPrefTable() {
        return DbNetworkStore.getInstance().getTable();
    }
}
