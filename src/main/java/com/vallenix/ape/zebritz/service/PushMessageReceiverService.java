package com.vallenix.ape.zebritz.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.vallenix.ape.zebritz.api.ApeApi;
import com.vallenix.ape.zebritz.data.PushDevice;

import unnamed.UserManager;
import unnamed.AppSettings;
import unnamed.NativeRouter;
import unnamed.Logger;
import unnamed.ApiCallback;
import unnamed.AppLauncher;
import unnamed.StringUtils;

/**
 * IntentService handles the intents one at a time on a worker thread.
 */
public class PushMessageReceiverService extends IntentService {
    public PushMessageReceiverService() {
        super("PushMessageReceiverService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }
        // A missing or unknown type (-1) matches no case and is ignored.
        int type = intent.getIntExtra("type", -1);
        switch (type) {
            case 0:
                String channelId = intent.getStringExtra("channel_id");
                registerPushDevice(channelId);
                break;
            case 1:
                int messageId = intent.getIntExtra("message_id", -1);
                String url = intent.getStringExtra("url");
                handleMessageAction(messageId, url);
                break;
        }
    }

    private void registerPushDevice(String xpushKey) {
        // Registers only when no device token is stored and the push key is not blank. A non-null
        // result's id is saved as the push device id.
        if (StringUtils.isBlank(AppSettings.getInstance().getPushDeviceKey())
                && StringUtils.isNotBlank(xpushKey)) {
            final PushDevice pushDevice = PushDevice.newInstance(xpushKey);
            try {
                ApeApi.buildRegisterPushDeviceCall(pushDevice).enqueue(new ApiCallback<PushDevice>() {
                    @Override
                    public void onSuccess(@Nullable PushDevice result) {
                        super.onSuccess(result);
                        if (result != null) {
                            AppSettings.getInstance().setPushDeviceKey(String.valueOf(result.getId()));
                        }
                    }
                });
            } catch (Exception e) {
                Logger.error(this, e);
            }
        }
    }

    private void handleMessageAction(int messageId, String url) {
        // A missing message id (-1) or no logged-in user launches the app first. The url is routed
        // in every case.
        if (messageId == -1 || !UserManager.getInstance().isLoggedIn()) {
            AppLauncher.launchApp(false);
        }
        NativeRouter.route(url);
    }
}
