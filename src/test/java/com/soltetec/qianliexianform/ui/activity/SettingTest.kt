/*
 * Opens SettingActivity for a logged-in user and presses its rows one by one. Clearing the cache
 * is checked by its toast text. Every other row is checked by the intent it starts, read back
 * through shadowOf(settings).nextStartedActivity: the about row's intent is run as AboutActivity
 * to find the V1.0 text, the info row must target UserInfoActivity, and the privacy and agreement
 * rows must carry URLs ending in their page names.
 */
package com.soltetec.qianliexianform.ui.activity

import android.content.Intent
import android.view.View
import com.soltetec.qianliexianform.Jobs
import com.soltetec.qianliexianform.Jobs.clickToast
import com.soltetec.qianliexianform.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingTest {
    @Test
    fun settingsClearTheCacheShowTheVersionAndOpenTheirPages() {
        Jobs.loggedIn()
        val app = RuntimeEnvironment.getApplication()
        val settings = Robolectric.buildActivity(SettingActivity::class.java, Intent(app, SettingActivity::class.java)).setup().get()
        assertEquals("清除完成", settings.clickToast(R.id.llClear))
        // Clicks a row, then returns the intent that click started; each call takes one started
        // intent off Robolectric's queue, so rows are opened one at a time.
        fun open(row: Int): Intent = settings.findViewById<View>(row).performClick().let { shadowOf(settings).nextStartedActivity }
        val about = Robolectric.buildActivity(AboutActivity::class.java, open(R.id.llAbout)).setup().get()
        assertTrue(Jobs.texts(about.window.decorView).contains("V1.0"))
        assertEquals(UserInfoActivity::class.java.name, open(R.id.clInfo).component!!.className)
        assertTrue(open(R.id.llPrivacy).dataString!!.endsWith("privacy_policy.html"))
        assertTrue(open(R.id.llAgreement).dataString!!.endsWith("user_agreement.html"))
    }
}
