// Stand-in for Umeng push's PushAgent (com.umeng.message, not served here). No push server can be had: register()
// answers with a device token made from this device's ANDROID_ID and the package, and deliver(), the stand-in's end
// of the push channel, starts the service class the app named with the message JSON as extra "body".
package com.umeng.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.umeng.message.api.UPushRegisterCallback;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushAgent {
    @SuppressLint("StaticFieldLeak")
    private static PushAgent instance;
    private final Context context;
    private Class<? extends UmengMessageService> serviceClass;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent(context.getApplicationContext());
        return instance;
    }

    /** Umeng looks its notification resources up in this package; the stand-in builds no notifications itself. */
    public void setResourcePackageName(String packageName) {
    }

    /** How many of Umeng's own notifications stay shown; the app builds its notifications itself. */
    public void setDisplayNotificationNumber(int number) {
    }

    public void setPushIntentServiceClass(Class<? extends UmengMessageService> serviceClass) {
        this.serviceClass = serviceClass;
    }

    public void register(UPushRegisterCallback callback) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "/" + context.getPackageName();
        callback.onSuccess(UUID.nameUUIDFromBytes(device.getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
    }

    /** A push message (Umeng's JSON) arrives: it goes to the service class set with setPushIntentServiceClass. */
    public void deliver(String messageJson) {
        if (serviceClass != null) context.startService(new Intent(context, serviceClass).putExtra("body", messageJson));
    }
}
