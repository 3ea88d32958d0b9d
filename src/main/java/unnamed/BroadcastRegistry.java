/*
 * Collects action-to-subscriber entries with addHandler. register then builds one IntentFilter
 * from all actions present at that moment and attaches a single receiver that passes each intent
 * to the subscribers of its action. Handlers added after register are stored, but their new
 * actions are not in the filter until the next register.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地广播的登记表：action 到处理者的映射，由一个接收器统一注册到 LocalBroadcastManager。
 * FragmentDelegateBase 按 getRegisterTiming / getUnregisterTiming 决定注册和注销的时机。
 */
public class BroadcastRegistry {

    /**
     * 注册时机：1 在 onCreate 注册，2 在 onResume 注册
     */
    static final int REGISTER_ON_CREATE = 1;
    /**
     * 注销时机：3 在 onDestroy 注销，4 在 onPause 注销
     */
    static final int UNREGISTER_ON_DESTROY = 3;

    /**
     * 广播的处理者：提供自己的登记表并处理收到的广播
     */
    public interface BroadcastSubscriber {
        BroadcastRegistry getBroadcastRegistry();

        void onBroadcast(Intent intent);
    }

    /**
     * Insertion-ordered map; several subscribers of one action are called in the order added, and
     * the same subscriber may appear twice.
     */
    private final Map<String, List<BroadcastSubscriber>> handlers =
            new LinkedHashMap<String, List<BroadcastSubscriber>>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<BroadcastSubscriber> subscribers = handlers.get(intent.getAction());
            if (subscribers == null) {
                return;
            }
            // Iterating a copy lets a subscriber add handlers during delivery without a
            // ConcurrentModificationException.
            for (BroadcastSubscriber subscriber : new ArrayList<BroadcastSubscriber>(subscribers)) {
                subscriber.onBroadcast(intent);
            }
        }
    };

    public BroadcastRegistry addHandler(String action, BroadcastSubscriber subscriber) {
        List<BroadcastSubscriber> subscribers = handlers.get(action);
        if (subscribers == null) {
            subscribers = new ArrayList<BroadcastSubscriber>();
            handlers.put(action, subscribers);
        }
        subscribers.add(subscriber);
        // Returning this allows chained addHandler calls.
        return this;
    }

    /**
     * True only when no handler was ever added, since entries are never removed.
     */
    public boolean isEmpty() {
        return handlers.isEmpty();
    }

    /**
     * Registered from onCreate to onDestroy, so broadcasts reach a paused host too.
     */
    public int getRegisterTiming() {
        return REGISTER_ON_CREATE;
    }

    public int getUnregisterTiming() {
        return UNREGISTER_ON_DESTROY;
    }

    public void register(LocalBroadcastManager manager) {
        IntentFilter filter = new IntentFilter();
        for (String action : handlers.keySet()) {
            filter.addAction(action);
        }
        // The same receiver object is used by unregister, so each register must be paired with one
        // unregister on the same manager.
        manager.registerReceiver(receiver, filter);
    }

    public void unregister(LocalBroadcastManager manager) {
        manager.unregisterReceiver(receiver);
    }
}
