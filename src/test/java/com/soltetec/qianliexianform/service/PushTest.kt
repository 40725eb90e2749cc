/*
 * Checks the push side of start-up and of incoming messages under Robolectric. The first test
 * resets the device-token and user LiveData and reruns the application's onCreate on both sides of
 * SettingManager.saveFirstOpen. It expects the login to be restored both times, but a device token
 * only after the first-open flag is saved, and the device reaches the server store once
 * MainActivity is set up. The second test hands raw message JSON to PushAgent, runs
 * MyCustomMessageService on the intent that started it, and follows the notification tap to
 * ReviewDetailActivity.
 */
package com.soltetec.qianliexianform.service

import android.app.NotificationManager
import android.content.Context
import com.soltetec.qianliexianform.Jobs
import com.soltetec.qianliexianform.livedata.DeviceTokenLiveData
import com.soltetec.qianliexianform.livedata.UserInfoLiveData
import com.soltetec.qianliexianform.ui.activity.MainActivity
import com.soltetec.qianliexianform.ui.activity.MyCustomNotificationClickActivity
import com.soltetec.qianliexianform.ui.activity.ReviewDetailActivity
import com.soltetec.qianliexianform.utils.SettingManager
import com.umeng.message.PushAgent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun startRestoresTheLoginAndRegistersPushOnlyAfterFirstOpen() {
        Jobs.server
        val user = Jobs.loggedIn()
        DeviceTokenLiveData.get().value = null
        // An empty UserInfoModel, so a matching member_uid after onCreate can only come from the
        // restored login.
        UserInfoLiveData.get().value = com.soltetec.qianliexianform.model.UserInfoModel()
        app.onCreate()
        // The pause and then idling the main looper let work started by onCreate finish before the
        // two values are read.
        Thread.sleep(300)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(user.member_uid, UserInfoLiveData.get().value!!.member_uid)
        assertNull(DeviceTokenLiveData.get().value)

        SettingManager.saveFirstOpen()
        app.onCreate()
        val token = Jobs.waitFor { DeviceTokenLiveData.get().value }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Passes only when the server holds a device with this token bound to the logged-in uid.
        Jobs.waitFor { Jobs.server.store().devices.firstOrNull { it.token == token && it.uid == user.member_uid!!.toInt() } }
    }

    @Test
    fun aNotificationMessageIsShownAndItsTapOpensTheThread() {
        PushAgent.getInstance(app).setPushIntentServiceClass(MyCustomMessageService::class.java)
        // A custom display type must not produce a notification, which the zero count below
        // checks.
        PushAgent.getInstance(app).deliver("""{"display_type":"custom","body":{"custom":"x"}}""")
        Robolectric.buildService(MyCustomMessageService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        val notices = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertEquals(0, notices.allNotifications.size)

        PushAgent.getInstance(app).deliver("""{"display_type":"notification","body":{"title":"新回复","text":"有人回复了你","ticker":"新回复"},"extra":{"bbstype":"post","tid":"42"}}""")
        // Each delivery starts the service once, so nextStartedService is read anew for this
        // second message.
        Robolectric.buildService(MyCustomMessageService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        val shown = notices.allNotifications.single()
        assertEquals("新回复", shadowOf(shown).contentTitle)
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(MyCustomNotificationClickActivity::class.java.name, tap.component!!.className)

        // Cold start: the tap opens MainActivity, which opens the thread.
        val click = Robolectric.buildActivity(MyCustomNotificationClickActivity::class.java, tap).setup().get()
        val mainIntent = shadowOf(click).nextStartedActivity
        assertEquals(MainActivity::class.java.name, mainIntent.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, mainIntent).setup().get()
        val thread = shadowOf(main).nextStartedActivity
        assertEquals(ReviewDetailActivity::class.java.name, thread.component!!.className)
        assertEquals("42", thread.getStringExtra("id"))

        // With the app running the tap opens the thread directly.
        val again = Robolectric.buildActivity(MyCustomNotificationClickActivity::class.java, tap).setup().get()
        // The second tap finishes the click activity itself and starts the thread screen directly,
        // with tid 42 carried as the id extra.
        assertTrue(again.isFinishing)
        assertEquals("42", shadowOf(app).nextStartedActivity.getStringExtra("id"))
    }
}
