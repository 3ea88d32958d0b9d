/*
 * Adds a JSON match protocol to the base WebSocketContext. The connection URL gets product, device
 * and version queries, and each incoming frame is parsed by its "type" field into a BaseMessage
 * subclass. PK info and opponent-leave messages are acknowledged automatically, and a PK start ack
 * closes the socket. Outgoing messages, including a ping every 5 seconds, are queued to one
 * HandlerThread. That thread starts on first send, serializes each message with writeJson and
 * passes it to the base class. onSocketClose stops that thread and waits for it to end.
 */
package com.vallenix.ape.zebritz.websocket;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.zensazo.android.common.data.BaseData;
import com.zensazo.android.common.network.websocket.WebSocketContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import unnamed.AppConfig;
import unnamed.DeviceIdentity;
import unnamed.AppVersionInfo;
import unnamed.JsonUtils;
import unnamed.Logger;
import unnamed.StringPair;
import unnamed.UrlUtils2;

public abstract class MatchWebSocketContext extends WebSocketContext {
    private HandlerThread handlerThread;

    private Handler sendHandler;

    /**
     * Static and created lazily, so every instance reuses one ping whose timestamp is fixed at its
     * first creation.
     */
    private static PingMessage pingMessage;

    public MatchWebSocketContext(String url) {
        super(url);
    }

    @Override
    public String getUrl() {
        List<StringPair> queries = getExtraQueries();
        return UrlUtils2.appendQuery(url, UrlUtils2.toQueryString(queries));
    }

    /**
     * Builds a new list on each call, so a subclass can override it and add pairs, and getUrl
     * appends them to the base url.
     */
    public List<StringPair> getExtraQueries() {
        List<StringPair> extraQuery = new ArrayList<StringPair>();

        extraQuery.add(new StringPair("productId", String.valueOf(AppConfig.getInstance().getProductId())));
        extraQuery.add(new StringPair("deviceId", String.valueOf(DeviceIdentity.getInstance().getIdHash())));
        extraQuery.add(new StringPair("version", AppVersionInfo.getVersionName()));
        return extraQuery;
    }

    @Override
    public boolean isPingAlive() {
        if (pingMessage == null) {
            pingMessage = new PingMessage();
        }
        sendMessage(pingMessage);
        return true;
    }

    @Override
    public long getPingInterval() {
        return 5 * 1000;
    }

    @Override
    public Object parseMessage(ResponseBody body) throws IOException {
        String txt = body.string();
        BaseMessage baseMessage;
        try {
            baseMessage = BaseMessage.parseJson(txt);
        } catch (Throwable e) {
            throw new IOException("parse ws response failed", e);
        }
        // The ack sent is the type one above the one received: PK_INFO (3) is answered with
        // PK_INFO_ACK (4), and OPPONENT_LEAVE_ROOM (5) with its ack (6). Every message,
        // acknowledged or not, is still returned.
        if (baseMessage.type == BaseMessage.TYPE_PONG) {
            handlePong();
        } else if (baseMessage.type == BaseMessage.TYPE_PK_INFO) {
            sendMessage(new PKInfoAckMessage());
        } else if (baseMessage.type == BaseMessage.TYPE_OPPONENT_LEAVE_ROOM) {
            sendMessage(new OpponentLeaveRoomAckMessage());
        } else if (baseMessage.type == BaseMessage.TYPE_PK_START_ACK) {
            // PK_START_ACK is the reply to the PKStartMessage sent by sendPkStart, and it ends
            // this socket.
            close();
        }
        return baseMessage;
    }

    /**
     * A message sent after the socket has closed is dropped silently. Otherwise it is queued, not
     * written on the caller's thread.
     */
    private void sendMessage(BaseMessage message) {
        if (!isClosed()) {
            startSendThread();
            Message msg = new Message();
            msg.obj = message;
            sendHandler.sendMessage(msg);
        }
    }

    /**
     * Synchronized on the same lock as the block in onSocketClose, so two first sends cannot start
     * two threads, and a send cannot race with the shutdown.
     */
    private synchronized void startSendThread() {
        if (handlerThread == null) {
            // The thread is named after the runtime subclass, such as a concrete match context.
            handlerThread = new HandlerThread(getClass().getSimpleName());
            handlerThread.start();
            sendHandler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    BaseMessage object = (BaseMessage) msg.obj;
                    // Failures are logged and not thrown, so one bad message does not stop the
                    // thread from handling later ones.
                    try {
                        MatchWebSocketContext.this.sendMessage(object.writeJson());
                    } catch (Exception e) {
                        Logger.error(this, e);
                    }
                }
            };
        }
    }

    @Override
    public void onSocketClose(int code, String reason) {
        super.onSocketClose(code, reason);
        synchronized (this) {
            if (handlerThread != null) {
                // quit ends the looper without delivering messages still queued, and join waits
                // for the message in progress to finish.
                handlerThread.quit();
                try {
                    handlerThread.join();
                } catch (InterruptedException e) {
                    Logger.error(this, e);
                }
                // Clearing the field lets a later send start a fresh thread if the socket is
                // reopened.
                handlerThread = null;
            }
        }
    }

    /**
     * Each request type pairs with an ack one number higher: 1/2, 3/4, 5/6 and 7/8.
     */
    public abstract static class BaseMessage extends BaseData {
        public static final int TYPE_PING = 1;

        public static final int TYPE_PONG = 2;

        public static final int TYPE_PK_INFO = 3;

        public static final int TYPE_PK_INFO_ACK = 4;

        public static final int TYPE_PK_START = 7;

        public static final int TYPE_PK_START_ACK = 8;

        public static final int TYPE_OPPONENT_LEAVE_ROOM = 5;

        public static final int TYPE_OPPONENT_LEAVE_ROOM_ACK = 6;

        public int type;
        public long timestamp;

        /**
         * Leaves type and timestamp at 0; the typed subclasses use the other constructor.
         */
        public BaseMessage() {

        }

        public BaseMessage(int type) {
            this.type = type;
            this.timestamp = System.currentTimeMillis();
        }

        /**
         * For example, {"type":3,...} becomes a PKInfoMessage. A missing "type" field makes
         * getAsJsonPrimitive return null, and getAsInt then throws.
         */
        public static BaseMessage parseJson(String txt) throws Throwable {
            BaseMessage baseMessage;
            JsonObject jsonObject = JsonUtils.toJsonObject(txt);
            JsonPrimitive jsonPrimitive = jsonObject.getAsJsonPrimitive("type");
            switch (jsonPrimitive.getAsInt()) {
                case TYPE_PING: {
                    baseMessage = JsonUtils.fromJson(jsonObject,
                            PingMessage.class);
                    break;
                }
                case TYPE_PONG: {
                    baseMessage = JsonUtils.fromJson(jsonObject,
                            PongMessage.class);
                    break;
                }
                case TYPE_PK_INFO: {
                    baseMessage = JsonUtils.fromJson(jsonObject,
                            PKInfoMessage.class);
                    break;
                }

                case TYPE_PK_INFO_ACK: {
                    baseMessage = JsonUtils.fromJson(jsonObject,
                            PKInfoAckMessage.class);
                    break;
                }

                case TYPE_OPPONENT_LEAVE_ROOM: {
                    baseMessage = JsonUtils.fromJson(jsonObject,
                            OpponentLeaveRoomMessage.class);
                    break;
                }

                case TYPE_OPPONENT_LEAVE_ROOM_ACK: {
                    baseMessage = JsonUtils.fromJson(jsonObject,
                            OpponentLeaveRoomAckMessage.class);
                    break;
                }

                case TYPE_PK_START: {
                    baseMessage = JsonUtils.fromJson(jsonObject,
                            PKStartMessage.class);
                    break;
                }

                case TYPE_PK_START_ACK: {
                    baseMessage = JsonUtils.fromJson(jsonObject,
                            PKStartAckMessage.class);
                    break;
                }

                default: {
                    // BaseMessage is abstract: an unknown type is handed on as a bare message of
                    // that type, which the listeners pass over.
                    baseMessage = new BaseMessage(jsonPrimitive.getAsInt()) {
                    };
                    break;
                }
            }
            return baseMessage;
        }
    }

    /**
     * Message constructors here are package-private, so only code in this package creates them
     * directly; parseJson builds them through JsonUtils.fromJson.
     */
    public static class PingMessage extends BaseMessage {
        PingMessage() {
            super(TYPE_PING);
        }
    }

    public static class PongMessage extends BaseMessage {
        PongMessage() {
            super(TYPE_PONG);
        }
    }

    /**
     * The only message with a payload. Its fields are filled from the JSON members of the same
     * names when parsed.
     */
    public static class PKInfoMessage extends BaseMessage {
        public int composeType;
        public String pkId;
        public int userId;
        public String avatarId;
        public String name;
        public int graduationYear;
        public int birthYear;
        public int birthMonth;
        public int birthDay;
        public int provinceId;

        public PKInfoMessage() {
            super(TYPE_PK_INFO);
        }
    }

    public static class PKInfoAckMessage extends BaseMessage {
        PKInfoAckMessage() {
            super(TYPE_PK_INFO_ACK);
        }
    }

    public static class OpponentLeaveRoomMessage extends BaseMessage {
        OpponentLeaveRoomMessage() {
            super(TYPE_OPPONENT_LEAVE_ROOM);
        }
    }

    public static class OpponentLeaveRoomAckMessage extends BaseMessage {
        OpponentLeaveRoomAckMessage() {
            super(TYPE_OPPONENT_LEAVE_ROOM_ACK);
        }
    }

    public static class PKStartMessage extends BaseMessage {
        PKStartMessage() {
            super(TYPE_PK_START);
        }
    }

    public static class PKStartAckMessage extends BaseMessage {
        PKStartAckMessage() {
            super(TYPE_PK_START_ACK);
        }
    }

    /**
     * Goes through the same queue as every other message, so nothing is sent once the socket has
     * closed.
     */
    public void sendPkStart() {
        sendMessage(new PKStartMessage());
    }
}
