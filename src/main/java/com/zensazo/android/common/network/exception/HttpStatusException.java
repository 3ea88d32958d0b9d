/*
 * Checked exception keeping the status number for getStatusCode, with a message such as "HTTP 404
 * Not Found" for (404, "Not Found").
 */
package com.zensazo.android.common.network.exception;

/**
 * 服务器返回了非 2xx 的状态码
 */
public class HttpStatusException extends Exception {
    private final int statusCode;

    public HttpStatusException(int statusCode, String message) {
        super("HTTP " + statusCode + " " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
