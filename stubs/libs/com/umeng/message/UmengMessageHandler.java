// Stand-in for Umeng push's UmengMessageHandler (com.umeng.message, not served here).
package com.umeng.message;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    /** Umeng counts dismissed notifications with this broadcast; nothing here listens, since no statistics are kept. */
    public PendingIntent getDismissPendingIntent(Context context, UMessage msg) {
        Intent intent = new Intent("com.umeng.message.DISMISS").setPackage(context.getPackageName()).putExtra("body", msg.getRaw().toString());
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
