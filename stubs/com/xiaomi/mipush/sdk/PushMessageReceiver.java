package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Xiaomi's push SDK (com.xiaomi.mipush.sdk), which no registry serves: the base of
 * the app's push receiver. {@link MiPushClient} sends it explicit broadcasts; onReceive hands
 * each one to the callback the app overrides. The callbacks here do nothing.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_KIND = "mipush_kind";
    static final String EXTRA_MESSAGE = "mipush_message";
    static final String KIND_COMMAND = "command";
    static final String KIND_ARRIVED = "arrived";
    static final String KIND_CLICKED = "clicked";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        String kind = intent.getStringExtra(EXTRA_KIND);
        Object message = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (KIND_COMMAND.equals(kind)) {
            MiPushCommandMessage commandMessage = (MiPushCommandMessage) message;
            if (MiPushClient.COMMAND_REGISTER.equals(commandMessage.getCommand())) {
                onReceiveRegisterResult(context, commandMessage);
            }
        } else if (KIND_ARRIVED.equals(kind)) {
            onNotificationMessageArrived(context, (MiPushMessage) message);
        } else if (KIND_CLICKED.equals(kind)) {
            onNotificationMessageClicked(context, (MiPushMessage) message);
        }
    }

    /** A notification was shown. */
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    /** The user tapped a notification. */
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    /** The answer to {@link MiPushClient#registerPush}. */
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
