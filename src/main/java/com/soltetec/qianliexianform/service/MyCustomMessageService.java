/*
 * Receives push payloads from the Umeng service and builds system notifications for
 * notification-type messages itself. onMessage parses the intent's body extra into a UMessage and
 * dispatches on display_type: notification messages are posted here, custom ones are only logged,
 * and any other type is ignored. Each posted notification gets a tap intent that opens
 * MyCustomNotificationClickActivity with the raw message JSON, plus a dismiss intent from the SDK
 * handler, and its display is then reported through UTrack.
 */
package com.soltetec.qianliexianform.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.soltetec.qianliexianform.R;
import com.soltetec.qianliexianform.ui.activity.MyCustomNotificationClickActivity;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengMessageService;
import com.umeng.message.common.UPushNotificationChannel;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class MyCustomMessageService extends UmengMessageService {

    private static final String TAG = "MyCustomMessageService";

    // 根据消息的内容自定义消息的处理方式
    @Override
    public void onMessage(Context context, Intent intent) {
        Log.i(TAG, "onMessage");
        try {
            // A missing body makes the JSONObject constructor throw, as does malformed JSON; the
            // catch below swallows both, so nothing is posted.
            final String message = intent.getStringExtra("body");
            // 取得消息体
            UMessage msg = new UMessage(new JSONObject(message));
            // 针对自定义消息和通知做不同的处理
            if ("notification".equals(msg.display_type)) {
                // 对于通知，需要用户干预处理
                handleNotificationMessage(msg);
            } else if ("custom".equals(msg.display_type)) {
                // 对于自定义消息，SDK默认不做任何处理，由APP自主处理
                handleCustomMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //自定义消息处理方式
    private void handleCustomMessage(UMessage msg) {
        Log.i(TAG, "handleCustomMessage: " + msg.getRaw().toString());
    }

    //通知的处理方式
    private void handleNotificationMessage(UMessage msg) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android 8.0 a notification must name a channel, so the SDK's default channel id is
        // used; older versions use the channel-less builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 8.0及以上的版本，以推送通道作为builder的参数
            NotificationChannel defaultMode = UPushNotificationChannel.getDefaultMode(this);
            builder = new Notification.Builder(this,defaultMode.getId());
        }else {
            builder =  new Notification.Builder(this);
        }
        builder.setContentTitle(msg.title)
                .setContentText(msg.text)
                .setTicker(msg.ticker)//通知首次出现在通知栏，带上升动画效果的
                .setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
                .setSmallIcon(R.mipmap.ic_logo)//设置小图标
                .setAutoCancel(true);//设置这个标志当用户单击面板就可以让通知将自动取消
        Notification notification = builder.getNotification();
        PendingIntent clickPendingIntent = getClickPendingIntent(this, msg);
        notification.deleteIntent = getDismissPendingIntent(this, msg);
        notification.contentIntent = clickPendingIntent;
        // The id is elapsed realtime cast to int, so successive messages normally get different
        // ids and do not replace each other in the tray.
        manager.notify((int) SystemClock.elapsedRealtime(), notification);
        // 上报消息展示事件
        UTrack.getInstance().trackMsgShow(msg, notification);
    }

    /**
     * Builds the tap action: an explicit intent to the click activity, limited to this package,
     * started in a new task since it fires from outside any activity, carrying the raw message
     * JSON under body.
     */
    public PendingIntent getClickPendingIntent(Context context, UMessage uMessage) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = new Intent(context, MyCustomNotificationClickActivity.class);
            intent.setPackage(context.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("body", uMessage.getRaw().toString());
        } else {
            intent = new Intent(context, MyCustomNotificationClickActivity.class);
            intent.setPackage(context.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("body", uMessage.getRaw().toString());
        }
        // FLAG_IMMUTABLE 仅在 API 23 及以上可用
        int pendingIntentFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_IMMUTABLE
                : 0;
        // The request code is the current time cast to int, so each pending intent stays distinct
        // and a later notification does not overwrite an earlier one's extras.
        return PendingIntent.getActivity(context,
                (int) System.currentTimeMillis(),
                intent,
                pendingIntentFlag);

    }

    public PendingIntent getDismissPendingIntent(Context context, UMessage msg) {
        return new UmengMessageHandler().getDismissPendingIntent(context, msg);
    }

}
