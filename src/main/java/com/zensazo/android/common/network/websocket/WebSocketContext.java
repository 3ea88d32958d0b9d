package com.zensazo.android.common.network.websocket;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.SocketException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.ws.WebSocket;
import okhttp3.ws.WebSocketCall;
import okhttp3.ws.WebSocketListener;

import okio.Buffer;

import unnamed.Logger;
import unnamed.NetworkUtils;
import unnamed.HttpClientFactory;
import unnamed.PingPongTimer;
import unnamed.WebSocketManager;
import unnamed.MathUtils;

/**
 * WebSocketContext 业务WebSocket上下文
 * 负责与具体业务相关的WebSocket，如：消息发送、接收、错误处理; 断网自动重连机制，用户无需关心，只需要负责发送心跳;
 * 
 */
public abstract class WebSocketContext {
    /** listener 回调 */
    protected SocketListener listener;
    /** WebSocket状态 */
    protected State currentState = State.CLOSED;
    /** WebSocket的url */
    protected String url;
    /** okhttp的网络请求类 */
    protected OkHttpClient client;
    /** WebSocket的call，用来取消连接 */
    protected WebSocketCall call;
    /** WebSocket的网络请求类，用来send操作 */
    protected WebSocket socket;
    /** 心跳引擎 */
    protected PingPongTimer heartbeat;
    /** 用来延时重连的handler */
    protected Handler handler;
    /** 重连的次数 */
    protected int reconnectCount;
    /** 下次重连时间 */
    private long reconnectDelay;
    /** 自动重连标志 */
    protected boolean shouldReconnect = true;
    /** 重连的引擎 */
    protected Runnable reconnectTask;

    public enum State {
        CLOSED,
        CONNECTING,
        CONNECTED
    }

    public interface SocketListener {
        /**
         * onConnecting
         */
        void onConnecting(int reconnectCount);

        /**
         * onOpen
         */
        void onOpen(WebSocket websocket, Response response);

        /**
         * connection failure
         * 
         * @param e
         * @param response this param may be null
         */
        void onFailure(IOException e, Response response);

        /**
         * onMessage
         */
        void onMessage(Object message) throws IOException;

        /**
         * onPong
         */
        void onPong(Buffer payload);

        /**
         * called when the websocket is closed
         * 
         * @param code
         * @param reason
         */
        void onClosed(int code, String reason);

        /**
         * called with the result of each ping attempt
         * 
         * @param isPingSuccessful
         */
        void onPing(boolean isPingSuccessful);
    }

    /**
     * 创建WebSocketContext
     * 
     * @param pURL 服务器地址
     * @param pHeart 是否开启心跳
     */
    public WebSocketContext(String pURL, boolean pHeart) {
        // The handler is bound to the main looper, so delayed reconnects always run connect() on
        // the main thread, whatever thread closed the socket.
        url = pURL;
        handler = new Handler(Looper.getMainLooper());
        resetCounters();
        if (pHeart) {
            initHeartbeat();
        }
        // Registers under the URL given here. Only close code 4002 unregisters it.
        WebSocketManager.getInstance().register(pURL, this);
    }

    public WebSocketContext(String pURL) {
        this(pURL, true);
    }

    private void resetCounters() {
        reconnectCount = 0;
        reconnectDelay = 0;
    }

    private void initHeartbeat() {
        heartbeat = new PingPongTimer(new PingPongTimer.Callback() {

            @Override
            public boolean isConnected() {
                // isPingAlive is the point where the subclass sends its ping. Its result is
                // reported to the listener before being handed back to the timer.
                boolean isPingAlive = isPingAlive();
                if (listener != null) {
                    listener.onPing(isPingAlive);
                }
                return isPingAlive;
            }

            @Override
            public void onTimeout() {
                // 4000 is not 4002, so a ping timeout leaves shouldReconnect untouched and a
                // reconnect still gets scheduled.
                closeWithCode(4000,
                        "ping time out");
            }
        });
    }

    /**
     * Set socket listener.
     * <p>
     * SDK can get socket's message from this listener.
     * 
     * @param pListener
     */
    public void setListener(SocketListener pListener) {
        listener = pListener;
    }

    /**
     * 请求连接
     */
    public void connect() {
        Logger.debug(this, "[connect]");
        // Returns without changing state or scheduling a retry, so nothing reconnects until
        // connect() is called again.
        if (!NetworkUtils.isConnected()) {
            Logger.debug(this, "[connect] no network, connect return");
            return;
        }
        // Guards against duplicate calls: a second connect() while CONNECTING or CONNECTED is
        // ignored.
        if (!isConnecting() && !isConnected()) {
            // Drops any earlier call before a new one is enqueued.
            cancelCall();
            client = HttpClientFactory.getClient();
            call = WebSocketCall.create(client, buildRequest());
            call.enqueue(new WebSocketListener() {
                public void onOpen(WebSocket webSocket, Response response) {
                    onSocketOpen(webSocket, response);
                }

                public void onFailure(IOException failure, Response response) {
                    onSocketFailure(failure, response);
                }

                public void onMessage(ResponseBody responseBody)
                        throws IOException {
                    onSocketMessage(responseBody);
                }

                public void onPong(Buffer payload) {
                    onSocketPong(payload);
                }

                public void onClose(int code, String reason) {
                    onSocketClose(code, reason);
                }
            });
            setCurrentState(State.CONNECTING);
            // Any connect() turns auto-reconnect back on, even after close().
            shouldReconnect = true;
            if (listener != null) {
                listener.onConnecting(reconnectCount);
            }
        } else {
            Logger.debug(this, "[connect] connecting or connected");
        }
    }

    private void cancelCall() {
        if (call != null) {
            call.cancel();
            call = null;
        }
    }

    private Request buildRequest() {
        return new Request.Builder().url(getUrl())
                .header("Connection", "Upgrade").addHeader("Origin", url)
                .build();
    }

    /**
     * Get web socket's request url string.
     * <p>
     * If you want to check web socket's status, this can help you compare the url.
     * 
     * @return request url.
     */
    public String getUrl() {
        return url;
    }

    /**
     * 关闭websocket，并停止自动重连
     */
    public void close() {
        closeWithCode(4002, "close");
    }

    /**
     * 关闭WebSocket
     * 
     * @param pCode 关闭码
     * @param pReason 关闭原因
     */
    public synchronized void closeWithCode(int pCode, String pReason) {
        Logger.debug(this, "close(), code = " + pCode + ", reason = " + pReason);
        // 4002 is the only code that disables auto-reconnect and unregisters from
        // WebSocketManager. Every other code still lets onSocketClose schedule a retry.
        if (pCode == 4002) {
            shouldReconnect = false;
            WebSocketManager.getInstance().unregister(url);
        }
        // From CLOSED this does nothing, so closing twice neither notifies onClosed again nor
        // schedules a second reconnect.
        if (isConnected() || isConnecting()) {
            cancelCall();
            // The call was just cancelled, so onSocketClose is invoked here directly to set CLOSED,
            // stop pings, notify and maybe schedule a reconnect.
            onSocketClose(pCode, pReason);
        }
    }

    /**
     * 发送数据
     * 
     * @param pMessage 要发送的数据
     * @throws Exception 发送过程中的Exception
     */
    public void sendMessage(String pMessage) throws Exception {
        Logger.debug(this, "[sendMessage] message = " + pMessage);
        try {
            // Any exception here, including one thrown while socket is still null before the first
            // open, closes with 4001 and is then rethrown to the caller.
            socket.sendMessage(RequestBody.create(WebSocket.TEXT, pMessage));
        } catch (Exception e) {
            closeWithCode(4001, "send message exception");
            throw e;
        }
    }

    /**
     * 解析数据消息
     * 
     * @throws IOException
     */
    public abstract Object parseMessage(ResponseBody body) throws IOException;

    /**
     * 设置当前状态
     * 
     * @param pCurrentState CONNECTING，CONNECTED，CLOSED
     */
    private void setCurrentState(State pCurrentState) {
        Logger.debug(this, "[setCurrentState] state = " + pCurrentState.toString());
        currentState = pCurrentState;
    }

    protected void onSocketOpen(WebSocket pWebSocket, Response pResponse) {
        Logger.debug(this, "[onOpen]");
        socket = pWebSocket;
        // The state becomes CONNECTED before pings start and before the listener hears of it.
        setCurrentState(State.CONNECTED);
        startPing();
        // A successful open resets the backoff, so the next outage starts again from the shortest
        // delay.
        resetCounters();
        if (listener != null) {
            listener.onOpen(pWebSocket, pResponse);
        }
    }

    protected void onSocketFailure(IOException pException, Response pResponse) {
        Logger.debug(this, "[onFailure] Exception = " + pException.toString());
        // Any failure (a refused handshake, an unknown host, a lost socket) closes and can trigger
        // a reconnect, so the state never stays CONNECTING or CONNECTED on a dead call.
        closeWithCode(4005, "close failure");
        if (listener != null) {
            listener.onFailure(pException, pResponse);
        }
    }

    protected void onSocketMessage(ResponseBody pResponseBody) throws IOException {
        Logger.debug(this, "[onMessage]");
        try {
            Object objMessage = parseMessage(pResponseBody);
            if (listener != null) {
                listener.onMessage(objMessage);
            }
        } finally {
            pResponseBody.close();
        }
    }

    protected void onSocketPong(Buffer payload) {
        Logger.debug(this, "[onPong]");
        if (listener != null) {
            listener.onPong(payload);
        }
    }

    public void onSocketClose(int pCode, String pReason) {
        Logger.debug(this, "[onClose] code = " + pCode + ", reason = " + pReason);
        setCurrentState(State.CLOSED);
        stopPing();
        if (listener != null) {
            listener.onClosed(pCode, pReason);
        }
        scheduleReconnect(pCode);
    }

    /**
     * 延时重连: 间隔随重连次数增长，最长60秒; 关闭码4004不重连
     */
    protected void scheduleReconnect(int pCode) {
        // Code 4004 never reconnects, and neither does any close after close().
        if (shouldReconnectNow() && pCode != 4004) {
            reconnectCount++;
            // Once the delay reaches 60000 ms it is no longer recomputed and stays at the cap. For
            // example, a fibonacci result of 89 gives 89000 ms, which is capped to 60000.
            if (reconnectDelay < 60000L) {
                reconnectDelay = MathUtils.fibonacci(reconnectCount) * 1000L;
            }
            reconnectDelay = Math.min(reconnectDelay, 60000L);

            if (handler != null) {
                // Removing before posting keeps at most one pending reconnect. This relies on
                // getReconnectTask returning the same instance.
                handler.removeCallbacks(getReconnectTask());
                handler.postDelayed(getReconnectTask(), reconnectDelay);
            }
        }
    }

    /**
     * Subclasses may override this to veto reconnects, for example by checking extra conditions.
     */
    protected  boolean shouldReconnectNow() {
        return shouldReconnect;
    }

    protected Runnable getReconnectTask() {
        // Created once and reused, so removeCallbacks can match the Runnable that was posted
        // earlier.
        if (reconnectTask == null) {
            reconnectTask = new Runnable() {
                @Override
                public void run() {
                    // Uses the same lock as closeWithCode and re-checks the flag, so a close()
                    // during the delay stops the pending reconnect.
                    synchronized (WebSocketContext.this) {
                        if (shouldReconnect) {
                            connect();
                        }
                    }
                }
            };
        }
        return reconnectTask;
    }

    /**
     * 是否连接上
     * 
     * @return true：连接上
     */
    public boolean isConnected() {
        return currentState == State.CONNECTED;
    }

    /**
     * 是否在连接中
     * 
     * @return true：在连接中
     */
    public boolean isConnecting() {
        return currentState == State.CONNECTING;
    }

    /**
     * 是否是关闭的
     * 
     * @return true：是关闭的
     */
    public boolean isClosed() {
        return currentState == State.CLOSED;
    }

    // Heartbeat & timeout.

    /**
     * 收到心跳
     */
    protected void handlePong() {
        Logger.debug(this, "[pong]");
        // heartbeat is null when the object was constructed with pHeart false.
        if (heartbeat != null) {
            heartbeat.cancelTimeout();
        }
    }

    /**
     * 开始心跳
     */
    protected void startPing() {
        Logger.debug(this, "[startPing]");
        if (heartbeat != null) {
            heartbeat.start(getPingInterval(), getPingTimeout());
        }
    }

    /**
     * 停止心跳
     */
    protected void stopPing() {
        Logger.debug(this, "[stopPing]");
        if (heartbeat != null) {
            heartbeat.stop();
        }
    }

    /**
     * 是否能收到Pong;在此处发送Ping;
     * 
     * @return true：可以收到Pong
     */
    public abstract boolean isPingAlive();

    /**
     * Milliseconds. Subclasses override this to change the heartbeat period.
     */
    public long getPingInterval() {
        return 60000;
    }

    /**
     * Milliseconds to wait for a pong before onTimeout closes with 4000.
     */
    protected long getPingTimeout() {
        return 20000;
    }
}
