/*
 * Sets up Umeng push in two stages: preInit with the app key and channel, then init with the
 * message secret, which also routes incoming messages to MyCustomMessageService and registers for
 * a device token. A successful registration publishes the token through DeviceTokenLiveData on the
 * main thread.
 */
package com.soltetec.qianliexianform.utils;

import android.content.Context;
import android.util.Log;

import com.soltetec.qianliexianform.livedata.DeviceTokenLiveData;
import com.soltetec.qianliexianform.service.MyCustomMessageService;
import com.soltetec.qianliexianform.utils.tool.ThreadUtils;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushRegisterCallback;

public class PushHelper {

    public static final String TAG = "PushHelper";

    public static void preInit(Context context) {
        // 预初始化友盟
        UMConfigure.preInit(context, "YOUR_UMENG_APPKEY", "web");
    }
    

    public static void init(Context context) {
        // 初始化友盟：上下文、Appkey、渠道、设备类型（手机）、Push推送的secret
        UMConfigure.init(context, "YOUR_UMENG_APPKEY", "web", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");

        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.setResourcePackageName("com.soltetec.qianliexianform");

        // pushSetting runs before register, so the intent service class is already set when
        // registration starts.
        pushSetting(context);

        // 获取DeviceToken
        mPushAgent.register(new UPushRegisterCallback() {

            @Override
            public void onSuccess(final String deviceToken) {
                Log.i(TAG, "deviceToken: " + deviceToken);
                // LiveData.setValue may only be called on the main thread, so the token is handed
                // over through ThreadUtils.runOnUiThread instead of being set in the callback.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            DeviceTokenLiveData.Companion.get().setValue(deviceToken);
                        }catch (Exception e){
                            Log.d(TAG,"sdas");
                        }
                    }
                });
            }

            @Override
            public void onFailure(String code, String desc) {
                // A failed registration is only logged; no token is published and nothing retries.
                Log.e(TAG, "register failed! code:" + code + ",desc:" + desc);
            }
        });

        // registerDevicePush runs only in the app's main process, not in any other process the app
        // starts.
        if (UMUtils.isMainProgress(context)) {
            registerDevicePush(context);
        }

    }

    private static void pushSetting(Context context){
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.setDisplayNotificationNumber(0);
        mPushAgent.setPushIntentServiceClass(MyCustomMessageService.class);
    }

    private static void registerDevicePush(Context context) {

    }

}
