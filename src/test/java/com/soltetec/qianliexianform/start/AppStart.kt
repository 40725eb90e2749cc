package com.soltetec.qianliexianform.start

import android.app.Activity
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.soltetec.qianliexianform.Jobs
import com.soltetec.qianliexianform.R
import com.soltetec.qianliexianform.ui.activity.SplashActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start command (README, tools/start.sh): the host's part of starting the app as Android
 * does, under Robolectric. It starts the stand-in forum server from stubs/ on a free port of
 * 127.0.0.1 and points the app's base-URL setting at it; Robolectric creates MyApplication and
 * this launches the manifest's launcher, printing the texts of each screen reached.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        println("Stand-in forum server: ${Jobs.server.url()}")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        show("启动页 SplashActivity", splash.window.decorView)
        Jobs.waitFor { shadowOf(splash).peekNextStartedActivity() ?: privacyDialog(splash) }
        privacyDialog(splash)?.let {
            show("隐私协议 ServicePrivacyDialog", it.dialog!!.window!!.decorView)
            println("-> 同意")
            it.dialog!!.window!!.decorView.findViewById<View>(R.id.tvConfirm).performClick()
        }
        val next = Jobs.waitFor { shadowOf(splash).nextStartedActivity }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(next.component!!.className) as Class<Activity>
        val main = Robolectric.buildActivity(type, next).setup().get()
        Jobs.waitFor { main.findViewById<View>(R.id.recyclerView)?.let { if (Jobs.texts(it).isNotEmpty()) it else null } }
        show("首页 ${type.simpleName}", main.window.decorView)
    }

    private fun privacyDialog(a: FragmentActivity) =
        a.supportFragmentManager.findFragmentByTag("ServicePrivacyDialog") as DialogFragment?

    private fun show(title: String, root: View) {
        println("==== $title")
        Jobs.texts(root).forEach { println("  $it") }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore().run(AppStart::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
