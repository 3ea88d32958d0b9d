/*
 * Handles system broadcasts. When the device finishes booting, it registers for push messages
 * again. Any other action, or an intent with no action at all, is only logged as an error and
 * otherwise ignored.
 */
package com.vallenix.ape.zebritz.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.PushRegistrar;
import unnamed.Logger;

public class ZebritzBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            Logger.error(this, "No Action");
            return;
        }

        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            Logger.debug(this, "onBootComplete");
            PushRegistrar.register();
        } else {
            Logger.error(this, "Other Action: " + action);
        }
    }
}
