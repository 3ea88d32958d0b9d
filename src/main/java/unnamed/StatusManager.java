/*
 * Static registry of PK status listeners in a copy-on-write list, so listeners can be added or
 * removed while the list is being iterated.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * PK 状态变化的监听者登记处
 */
public class StatusManager {

    private static final List<StatusChangeListener> listeners = new CopyOnWriteArrayList<StatusChangeListener>();

    private StatusManager() {
    }

    public static void addStatusListener(StatusChangeListener listener) {
        // Adding the same listener twice keeps one entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeStatusListener(StatusChangeListener listener) {
        listeners.remove(listener);
    }

    public interface StatusChangeListener {
        void onStatusChanged();
    }
}
