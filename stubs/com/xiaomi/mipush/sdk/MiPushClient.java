package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Base64;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for Xiaomi's push SDK (com.xiaomi.mipush.sdk), which no registry serves. There is no
 * push service here, so this class does its part on the device: registerPush issues a
 * registration id (kept in preferences, so getRegId returns it) and tells the app's receiver,
 * the {@link PushMessageReceiver} subclass declared in the manifest, through an explicit
 * broadcast: a "register" {@link MiPushCommandMessage} with result code 0.
 *
 * <p>The id is the URL-safe Base64 of SHA-1(appId, appKey, package name, ANDROID_ID), so the
 * same app on the same device always gets the same id.
 *
 * <p>A test plays the push service's part for messages with {@link #deliverNotification} and
 * {@link #clickNotification}.
 */
public abstract class MiPushClient {

    static final String COMMAND_REGISTER = "register";

    private static final String PREFS_NAME = "mipush_client";
    private static final String KEY_REG_ID = "reg_id";

    public static void registerPush(Context context, String appId, String appKey) {
        Context appContext = context.getApplicationContext();
        String regId = newRegId(appContext, appId, appKey);
        getPrefs(appContext).edit().putString(KEY_REG_ID, regId).commit();
        sendToReceivers(appContext, PushMessageReceiver.KIND_COMMAND,
                new MiPushCommandMessage(COMMAND_REGISTER, 0L));
    }

    /**
     * The id issued by registerPush, or null before it.
     */
    public static String getRegId(Context context) {
        return getPrefs(context.getApplicationContext()).getString(KEY_REG_ID, null);
    }

    /**
     * Stand-in only: a notification message with this content arrives (is shown).
     */
    public static void deliverNotification(Context context, String content) {
        sendToReceivers(context.getApplicationContext(), PushMessageReceiver.KIND_ARRIVED,
                new MiPushMessage(content));
    }

    /**
     * Stand-in only: the user taps a notification message with this content.
     */
    public static void clickNotification(Context context, String content) {
        sendToReceivers(context.getApplicationContext(), PushMessageReceiver.KIND_CLICKED,
                new MiPushMessage(content));
    }

    private static SharedPreferences getPrefs(Context appContext) {
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String newRegId(Context appContext, String appId, String appKey) {
        String androidId = Settings.Secure.getString(appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String seed = appId + "\n" + appKey + "\n" + appContext.getPackageName() + "\n" + androidId;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest(seed.getBytes(Charset.forName("UTF-8")));
            return Base64.encodeToString(digest,
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends the message to every receiver in the manifest that extends PushMessageReceiver.
     */
    private static void sendToReceivers(Context appContext, String kind, Serializable message) {
        PackageInfo info;
        try {
            info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(),
                    PackageManager.GET_RECEIVERS);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (info.receivers == null) {
            return;
        }
        for (ActivityInfo receiver : info.receivers) {
            Class<?> receiverClass;
            try {
                receiverClass = Class.forName(receiver.name, false, appContext.getClassLoader());
            } catch (ClassNotFoundException e) {
                continue;
            }
            if (PushMessageReceiver.class.isAssignableFrom(receiverClass)) {
                Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
                intent.setClassName(appContext.getPackageName(), receiver.name);
                intent.putExtra(PushMessageReceiver.EXTRA_KIND, kind);
                intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
                appContext.sendBroadcast(intent);
            }
        }
    }
}
