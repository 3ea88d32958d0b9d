/*
 * Handles push SDK callbacks and hands the real work to PushMessageReceiverService through
 * Intents. Their int "type" extra picks the branch there: 0 uploads the device's push registration
 * id, and 1 acts on a clicked message. Arrivals and clicks are logged as events, and a successful
 * register command triggers the id upload.
 */
package com.vallenix.ape.zebritz.notify;

import android.content.Context;
import android.content.Intent;

import com.vallenix.ape.zebritz.service.PushMessageReceiverService;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONObject;

import unnamed.UserManager;
import unnamed.Logger;
import unnamed.SingletonInstance;

public class MiPushMessageReceiver extends PushMessageReceiver {
    private static final String KEY_URL = "url";
    private static final String KEY_MESSAGE_ID = "mId";
    private static final int TYPE_MESSAGE = 1;

    @Override
    public void onNotificationMessageArrived(Context context,
                                             MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);

        // 收到notification回调
        SingletonInstance.getInstance().logEvent("Push", "enter");
    }

    @Override
    public void onNotificationMessageClicked(Context context,
                                             MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);

        SingletonInstance.getInstance().logClick("Push", "open");

        // Content must be a JSON object with type 1 and an mId; anything else is ignored, and
        // malformed JSON or any other failure is only logged.
        try {
            JSONObject content = new JSONObject(message.getContent());
            if (content.optInt("type", -1) == TYPE_MESSAGE
                    && content.has(KEY_MESSAGE_ID)) {
                handlePushedMessage(context, content.optInt(KEY_MESSAGE_ID, -1),
                        content.optString(KEY_URL, ""));
            }
        } catch (Throwable throwable) {
            Logger.error(this, throwable);
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        super.onReceiveRegisterResult(context, message);

        // Only a successful register result, code 0, uploads the id; other commands and failures
        // do nothing here.
        if ("register".equals(message.getCommand())) {
            if (message.getResultCode() == 0L) {
                sendPushDeviceKeyIfNeeded(context);
            }
        }
    }

    /**
     * Static and public; it does nothing while logged out and otherwise starts the service with
     * type 0 and the current registration id.
     */
    public static void sendPushDeviceKeyIfNeeded(Context context) {
        if (UserManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent(context, PushMessageReceiverService.class);
            intent.putExtra("type", 0);
            intent.putExtra("channel_id", MiPushClient.getRegId(context));
            context.startService(intent);
        }
    }

    private void handlePushedMessage(Context context, int messageId, String url) {
        Intent intent = new Intent(context, PushMessageReceiverService.class);
        // Type 1 plus message id and url; an mId that cannot be read as an int arrives as -1.
        intent.putExtra("type", 1);
        intent.putExtra("message_id", messageId);
        intent.putExtra("url", url);
        context.startService(intent);
    }
}
