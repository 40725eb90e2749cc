/*
 * Holds the splash screen for one second, then routes the user. On first launch it shows a service
 * and privacy dialog: accepting opens MainActivity, records that the app has been opened and
 * finishes, while declining only finishes. Later launches go straight to MainActivity and finish
 * the splash.
 */
package com.soltetec.qianliexianform.ui.activity

import android.content.Intent
import com.soltetec.qianliexianform.base.BaseBindingActivity
import com.soltetec.qianliexianform.databinding.ActivitySplashBinding
import com.soltetec.qianliexianform.ui.dialog.ServicePrivacyDialog
import com.soltetec.qianliexianform.utils.SettingManager
import com.soltetec.qianliexianform.utils.databinding.ActivityDataBindingDelegate
import com.soltetec.qianliexianform.utils.subscribeTo
import com.soltetec.qianliexianform.utils.transform
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class SplashActivity : BaseBindingActivity() {

    private val binding: ActivitySplashBinding by ActivityDataBindingDelegate(ActivitySplashBinding::class.java, this)

    override fun initView() {

    }

    override fun initListener() {

    }

    override fun initData() {
        binding.imageView
        // The timer emits a single value after one second, and the routing below runs in its
        // success callback.
        Observable.timer(1, TimeUnit.SECONDS).transform(this)
            .subscribeTo(onSuccess = {
                if (SettingManager.isFirstOpen()) {
                    ServicePrivacyDialog().apply {
                        // The first lambda handles acceptance and the second handles refusal.
                        setListener({
                            this@SplashActivity
                                .startActivity(
                                    Intent(
                                        this@SplashActivity,
                                        MainActivity::class.java
                                    )
                                )
                            // The first-open flag is saved only on acceptance, so a refusal brings
                            // the dialog back on the next launch.
                            SettingManager.saveFirstOpen()
                            this@SplashActivity.finish()
                        }, {
                            // A refusal closes the splash without starting MainActivity.
                            this@SplashActivity.finish()
                        })
                    }.run {
                        // The dialog is shown through the activity's fragment manager under a
                        // fixed tag.
                        show(this@SplashActivity.supportFragmentManager, "ServicePrivacyDialog")
                    }
                } else {
                    this@SplashActivity
                        .startActivity(
                            Intent(
                                this@SplashActivity,
                                MainActivity::class.java
                            )
                        )
                    // Finishing the splash removes it from the back stack, so pressing Back in
                    // MainActivity does not return here.
                    this.finish()
                }

            })
    }
}
