package com.tencent.tauth;

/**
 * Stand-in for QQ's open SDK (com.tencent.tauth), which no registry serves: the listener a share
 * call reports to. The app passes none (null).
 */
public interface IUiListener {

    /** QQ took the share. */
    void onComplete(Object response);

    /** The share was refused: QQ missing or the parameters incomplete. */
    void onError(String message);
}
