/*
 * An IOException subtype, so catch blocks written for IOException also receive it.
 */
package com.zensazo.android.common.network.exception;

import java.io.IOException;

/**
 * 没有网络连接，请求没有发出
 */
public class NoNetworkException extends IOException {

    public NoNetworkException() {
        super("no network");
    }
}
