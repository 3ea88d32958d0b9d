package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Stand-in for Xiaomi's push SDK (com.xiaomi.mipush.sdk), which no registry serves: the result
 * of a command sent to the push service ("register"), as handed to {@link PushMessageReceiver}.
 */
public class MiPushCommandMessage implements Serializable {

    private final String command;
    /** 0 = success. */
    private final long resultCode;

    MiPushCommandMessage(String command, long resultCode) {
        this.command = command;
        this.resultCode = resultCode;
    }

    public String getCommand() {
        return command;
    }

    public long getResultCode() {
        return resultCode;
    }
}
