/*
 * Short-lived activity opened by a tapped push notification: it parses the message JSON from the
 * body extra, sends the message extras either to a fresh MainActivity launch or to the in-app open
 * handler, and then finishes itself.
 */
package com.soltetec.qianliexianform.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.soltetec.qianliexianform.utils.CommonUtils;
import com.soltetec.qianliexianform.utils.tool.ActivityUtils;
import com.umeng.message.entity.UMessage;

import java.util.List;

import org.json.JSONObject;

/**
 * 自定义的通知点击Activity
 */
public class MyCustomNotificationClickActivity extends Activity {

    public static final String EXTRA_BODY = "body";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (null != intent) {
            String body = intent.getStringExtra(EXTRA_BODY);
            if (null != body) {
                try {
                    UMessage msg = new UMessage(new JSONObject(body));
                    List<Activity> list = ActivityUtils.getActivityList();
                    // Both conditions are needed: the list must hold exactly one activity and that
                    // one must be this class; a single other activity still takes the in-app path.
                    if (list.size() == 1 && hasNotificationClickActivity(list)) {
                        // 只有当前Activity，应用未在运行，启动MainActivity并带上通知内容
                        Intent launchIntent = new Intent(this, MainActivity.class);
                        launchIntent.setPackage(getPackageName());
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The extras map travels as a fastjson JSON string under
                        // MainActivity.MSG_BODY rather than as a map.
                        launchIntent.putExtra(MainActivity.MSG_BODY, com.alibaba.fastjson.JSONObject.toJSONString(msg.extra));
                        startActivity(launchIntent);
                    } else {
                        // 应用已在运行，直接处理通知的打开
                        CommonUtils.INSTANCE.dealNoticeOpen(this, msg.extra);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // finish runs whether the body was missing, parsed or failed, so this activity does not
        // remain open.
        finish();
    }

    private boolean hasNotificationClickActivity(List<Activity> list) {
        for (Activity activity : list) {
            if (activity instanceof MyCustomNotificationClickActivity) {
                return true;
            }
        }
        return false;
    }
}
