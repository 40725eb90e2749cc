/*
 * Checks MainActivity's shell: tabs, the search and avatar entry points, the end-side user drawer,
 * back-to-exit, the forum section list and the push switch. Each test starts logged out with no
 * device token and builds the activity with launch. Drawer state is read through settled, because
 * the drawer only reaches its open or closed position after its slide is stepped through. Results
 * are checked both in the views and in the server's store.
 */
package com.soltetec.qianliexianform.ui.activity

import android.view.View
import android.widget.Switch
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.soltetec.qianliexianform.Jobs
import com.soltetec.qianliexianform.R
import com.soltetec.qianliexianform.livedata.DeviceTokenLiveData
import com.soltetec.qianliexianform.livedata.SignOutLiveData
import com.soltetec.qianliexianform.ui.fragment.ForumFragment
import com.soltetec.qianliexianform.utils.SettingManager
import com.soltetec.qianliexianform.utils.UserDataHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Lets the drawer's slide run to its end, as frames would. */
    private fun settled(drawer: DrawerLayout): Boolean {
        // Forty steps of 20 ms advance the main looper by 800 ms in total, with computeScroll
        // after each step to move the drawer; the method then reports whether the end-side drawer
        // is open.
        repeat(40) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            drawer.computeScroll()
        }
        return drawer.isDrawerOpen(GravityCompat.END)
    }

    @Before
    fun loggedOut() {
        Jobs.server
        UserDataHelper.getInstance().deleteUserInfo()
        // A null token keeps a token left by an earlier test out of this one.
        DeviceTokenLiveData.get().value = null
    }

    @Test
    fun shellTabsSearchAvatarAndBack() {
        val main = launch()
        assertTrue(Jobs.texts(main.findViewById(R.id.tabLayout)).containsAll(listOf("论坛", "热门", "动态")))
        main.findViewById<View>(R.id.ivSearch).performClick()
        assertEquals(SearchActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.findViewById<View>(R.id.ivAvatar).performClick()
        // While logged out, the avatar opens LoginActivity instead of the drawer.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        val user = Jobs.loggedIn()
        val letter = main.findViewById<View>(R.id.ivAvatar).findViewById<android.widget.TextView>(R.id.tvNameAvatar)
        // Logging in after launch must still update the avatar letter, which is the first
        // character of the username.
        Jobs.waitFor { letter.text.toString().takeIf { it == user.member_username!!.take(1) } }
        main.findViewById<View>(R.id.ivAvatar).performClick()
        assertTrue(settled(main.findViewById(R.id.drawerLayout)))
        UserDataHelper.getInstance().deleteUserInfo()
        // Clearing the stored user and posting true to SignOutLiveData makes the avatar fall back
        // to the app logo resource.
        SignOutLiveData.get().value = true
        assertEquals(R.mipmap.ic_logo, shadowOf(main.findViewById<View>(R.id.ivAvatar).findViewById<android.widget.ImageView>(R.id.ivAvatars).drawable).createdFromResId)

        // The first back press only warns; the second must finish the activity.
        main.onBackPressed()
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun forumSectionsAreListedCachedAndOpenTheirPostList() {
        val main = launch()
        val list = main.supportFragmentManager.fragments.first { it is ForumFragment }.requireView()
            .findViewById<RecyclerView>(R.id.recyclerView)
        // The expected names come from the server's own forumindex reply: group 0 and its first
        // forum.
        val forums = Jobs.call("forumindex", "parent_id" to 0, "version" to "4.0").getJSONArray("data")
        val group = forums.getJSONObject(0)
        val forum = group.getJSONArray("forumlist").getJSONObject(0)
        Jobs.waitFor { Jobs.texts(list).takeIf { it.contains(forum.getString("name")) } }
        // Row 0 is the group heading and row 1 is its first forum, which is why position 1 is
        // clicked below.
        assertEquals(listOf(group.getString("name"), forum.getString("name")), Jobs.texts(list).take(2))
        // The fetched list is also saved through SettingManager, shown by the forum name appearing
        // in the saved data.
        assertTrue(SettingManager.getForumData()!!.contains(forum.getString("name")))

        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val open = shadowOf(main).nextStartedActivity
        assertEquals(PostListActivity::class.java.name, open.component!!.className)
        assertEquals(forum.getString("fid"), open.getStringExtra("id"))
        assertEquals(forum.getString("name"), open.getStringExtra("title"))
    }

    @Test
    fun drawerShowsTheUserAndEachLinkOpensItsScreenAndCloses() {
        val user = Jobs.loggedIn()
        val main = launch()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawerLayout)
        val panel = main.findViewById<View>(R.id.flUser)
        val name = panel.findViewById<android.widget.TextView>(R.id.tvName)
        Jobs.waitFor { name.text.toString().takeIf { it == user.member_username } }
        val tag = shadowOf(panel.findViewById<android.widget.ImageView>(R.id.ivTag).drawable).createdFromResId
        assertEquals(com.soltetec.qianliexianform.utils.CommonUtils.getUserTag(user.grouptitle), tag)
        // Each pair is a link id in the user panel and the screen it must start; the drawer is
        // reopened for each link and must be closed after the click.
        listOf(R.id.llDynamic to MineDynamicActivity::class.java, R.id.llFollow to FollowActivity::class.java,
            R.id.clInfo to SettingActivity::class.java, R.id.llCollect to CollectActivity::class.java,
            R.id.llNotice to NoticeActivity::class.java).forEach { (id, screen) ->
            main.findViewById<View>(R.id.ivAvatar).performClick()
            assertTrue(settled(drawer))
            panel.findViewById<View>(id).performClick()
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
            assertFalse(settled(drawer))
        }
    }

    @Test
    fun pushSwitchIsSavedAndSentWithTheToken() {
        val user = Jobs.loggedIn()
        val token = Jobs.newName("token")
        DeviceTokenLiveData.get().value = token
        val main = launch()
        val switch = main.findViewById<Switch>(R.id.switchTuisong)
        assertTrue(switch.isChecked)
        // receive is null until the server has a device with this token bound to the user; after
        // that, 1 means push on and 0 means off.
        fun receive() = Jobs.server.store().devices.firstOrNull { it.token == token && it.uid == user.member_uid!!.toInt() }?.receive
        Jobs.waitFor { receive()?.takeIf { it == 1 } }
        switch.performClick()
        assertFalse(SettingManager.isPush())
        Jobs.waitFor { receive()?.takeIf { it == 0 } }
        switch.performClick()
        assertTrue(SettingManager.isPush())
        Jobs.waitFor { receive()?.takeIf { it == 1 } }
    }
}
