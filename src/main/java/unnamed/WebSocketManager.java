/*
 * Process-wide registry of WebSocketContext objects keyed by URL that opens and closes them
 * together. The first getInstance call runs the constructor, which registers two receivers on the
 * app context: one for connectivity changes and one for the app's foreground and background
 * broadcasts. Losing the network closes every open context with code 4003, and going to the
 * background closes them with 4004. Regaining the network or returning to the foreground connects
 * every closed one. Registering only tracks a context; it neither connects nor closes it.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;

import com.zensazo.android.common.network.websocket.WebSocketContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebSocketManager {

    private static volatile WebSocketManager instance;

    /**
     * ConcurrentHashMap lets the broadcast handlers iterate while register and unregister change
     * the map, without a ConcurrentModificationException.
     */
    private Map<String, WebSocketContext> contexts = new ConcurrentHashMap<>();
    private ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    private LifecycleReceiver lifecycleReceiver;

    public static WebSocketManager getInstance() {
        if (instance == null) {
            synchronized (WebSocketManager.class) {
                if (instance == null) {
                    instance = new WebSocketManager();
                }
            }
        }
        return instance;
    }

    private WebSocketManager() {
        AppContext.getContext().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        lifecycleReceiver = new LifecycleReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("app.enter.background");
        intentFilter.addAction("app.enter.foreground");
        AppContext.getContext().registerReceiver(lifecycleReceiver, intentFilter);
    }

    public boolean isRegistered(@NonNull String url) {
        return contexts.containsKey(url);
    }

    public void register(@NonNull String url, @NonNull WebSocketContext context) {
        synchronized (this) {
            Logger.debug(this, "[register] url = " + url);
            // The first context for a URL wins; registering the URL again with another context
            // does nothing until unregister removes it. The lock makes the check and the put one
            // step.
            if (!isRegistered(url)) {
                contexts.put(url, context);
            }
        }
    }

    public void unregister(@NonNull String url) {
        synchronized (this) {
            Logger.debug(this, "[unregister] url = " + url);
            // Unregistering only drops the entry; the context is not closed here.
            if (isRegistered(url)) {
                contexts.remove(url);
            }
        }
    }

    public void onNetworkStateChanged() {
        Logger.debug(this, "[onNetworkStateChanged]");
        if (NetworkUtils.isConnected()) {
            connectAll();
        }
        else {
            // Codes 4003 and 4004 fall in the 4000 to 4999 range that the WebSocket protocol
            // leaves to applications, and they reach the peer along with the reason text.
            disconnectAll(4003, "close no network");
        }
    }

    public void onBackground() {
        Logger.debug(this, "[onBackground]");
        disconnectAll(4004, "close on background");
    }

    public void onForeground() {
        Logger.debug(this, "[onForeground]");
        connectAll();
    }

    private void connectAll() {
        Logger.debug(this, "[connectAll]");
        if (!ArrayUtils.isEmpty(contexts)) {
            for (WebSocketContext context: contexts.values()) {
                // Only closed contexts reconnect, so one already open is left alone; disconnectAll
                // likewise closes only open ones.
                if (context.isClosed()) {
                    Logger.debug(this, "[connectAll] connect");
                    context.connect();
                }
            }
        }
    }

    private void disconnectAll(int code, String reason) {
        Logger.debug(this, "[disconnectAll]");
        if (!ArrayUtils.isEmpty(contexts)) {
            for (WebSocketContext context: contexts.values()) {
                if (!context.isClosed()) {
                    Logger.debug(this, "[disconnectAll] close");
                    context.closeWithCode(code, reason);
                }
            }
        }
    }

    class ConnectivityReceiver extends BroadcastReceiver {

        private ConnectivityReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Logger.debug(this, "receive: " + ConnectivityManager.CONNECTIVITY_ACTION);
                onNetworkStateChanged();
            }
        }

    }

    class LifecycleReceiver extends BroadcastReceiver {

        private LifecycleReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both actions are app-defined strings from the filter built in the constructor; any
            // other action is ignored.
            if (action.equals("app.enter.foreground")) {
                onForeground();
            }
            else if (action.equals("app.enter.background")) {
                onBackground();
            }
        }

    }
}
