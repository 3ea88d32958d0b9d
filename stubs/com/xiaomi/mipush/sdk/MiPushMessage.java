package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Stand-in for Xiaomi's push SDK (com.xiaomi.mipush.sdk), which no registry serves: a pushed
 * message as handed to {@link PushMessageReceiver}. Only its content is read.
 */
public class MiPushMessage implements Serializable {

    private final String content;

    MiPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
