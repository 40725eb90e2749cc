// Stand-in for Umeng push's UTrack (com.umeng.message, not served here): Umeng's message statistics are not rebuilt,
// so a shown message is recorded nowhere.
package com.umeng.message;

import android.app.Notification;

import com.umeng.message.entity.UMessage;

public class UTrack {
    private static final UTrack INSTANCE = new UTrack();

    public static UTrack getInstance() {
        return INSTANCE;
    }

    public void trackMsgShow(UMessage msg, Notification notification) {
    }
}
