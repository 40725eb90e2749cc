/*
 * Sets up process-wide state at startup: it stores the Application in a static instance so that
 * companion context works anywhere, then initializes Utils. It puts a saved logged-in user into
 * UserInfoLiveData, then configures Umeng push.
 */
package com.soltetec.qianliexianform

import android.app.Application
import android.content.Context
import com.soltetec.qianliexianform.livedata.UserInfoLiveData
import com.soltetec.qianliexianform.utils.PushHelper
import com.soltetec.qianliexianform.utils.SettingManager
import com.soltetec.qianliexianform.utils.UserDataHelper
import com.soltetec.qianliexianform.utils.tool.Utils
import com.umeng.commonsdk.UMConfigure
import com.umeng.commonsdk.utils.UMUtils
import kotlin.jvm.JvmStatic

class MyApplication:Application() {
    companion object {

        @JvmStatic
        val context: Context get() = instance.applicationContext

        lateinit var instance: MyApplication
    }

    override fun onCreate() {
        super.onCreate()
        // This must be assigned before anything reads context, because reading the lateinit
        // property earlier throws.
        instance = this
        Utils.init(this)

        if (UserDataHelper.getInstance().isLogin()) {
            UserInfoLiveData.get()
                .value =  UserDataHelper.getInstance().userInfo
        }
        initUmengSDK()
    }

    private fun initUmengSDK() {
        UMConfigure.setLogEnabled(false)

        PushHelper.preInit(this)

        // Pre-init always runs, but full push init is skipped on first open. Otherwise it runs
        // only in the main process, on a background thread so it does not block startup.
        if (SettingManager.isFirstOpen()) {
            return
        }

        if (UMUtils.isMainProgress(this)) {
            Thread {
                PushHelper.init(applicationContext)
            }.start()
        }
    }
}
