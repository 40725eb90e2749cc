/*
 * Drives the profile, follow-list, notice and user-search screens under Robolectric against the
 * server that Jobs provides, and checks both what the screens show and what the server's store
 * holds afterwards. Each test instance signs in as `me` and registers a fresh `other`, because
 * JUnit builds a new instance for every test method. Tests seed data through Jobs.call, build an
 * activity, and then wait on screen text with Jobs.waitFor before clicking, since the screens fill
 * in after loading. A follow button's menu is answered through pick, which clicks a row of the
 * latest alert dialog's list. The result is read back from the store through follow, which shows
 * whether the follow row exists and its special flag.
 */
package com.soltetec.qianliexianform.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.soltetec.qianliexianform.Jobs
import com.soltetec.qianliexianform.Jobs.clickToast
import com.soltetec.qianliexianform.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** A user's profile, the follow button, following/followers, my notices. */
@RunWith(RobolectricTestRunner::class)
class PeopleTest {
    private val me = Jobs.signIn()
    private val other = Jobs.register()
    /**
     * The name and uid come from the registration JSON as strings; the uid goes into the profile
     * intent and, turned into an Int, into the store lookups.
     */
    private val otherName = other.getString("member_username")
    private val otherUid = other.getString("member_uid")

    /**
     * Opens UserDetailActivity on `other` with the uid and username extras; setup runs create,
     * start and resume, so loading has begun when this returns.
     */
    private fun profile(): UserDetailActivity {
        val intent = Intent().putExtra("uid", otherUid).putExtra("username", otherName)
        return Robolectric.buildActivity(UserDetailActivity::class.java, intent).setup().get()
    }

    /**
     * takeIf gives null until some text under the window contains `text`, so waitFor keeps trying
     * until it appears; the result is the list of texts.
     */
    private fun screenHas(a: Activity, text: String) = Jobs.waitFor { Jobs.texts(a.window.decorView).takeIf { it.contains(text) } }

    /**
     * The store's row for "me follows other", or null when there is none; both uids are compared
     * as Ints. Null is the unfollowed state, and `special` tells a special follow from a plain
     * one.
     */
    private fun follow() = Jobs.server.store().follows.firstOrNull { it.uid == me.member_uid!!.toInt() && it.followuid == otherUid.toInt() }

    /**
     * Searches depth-first for the first ListView under the latest alert dialog and clicks item
     * `row`; the !! throws when no dialog list is showing. Inside this class this private pick is
     * used rather than the package-level one.
     */
    private fun pick(row: Int) {
        fun list(v: View): ListView? = v as? ListView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { list(g.getChildAt(it)) } }
        val l = list(ShadowAlertDialog.getLatestAlertDialog().window!!.decorView)!!
        shadowOf(l).performItemClick(row)
    }

    /**
     * `other` follows `me` and posts a thread, so other's profile counts 1 followed and 0 fans.
     * The button still reads "关注" because `me` does not follow `other`, and the thread's subject
     * shows in the feed.
     */
    @Test
    fun profileShowsNameCountsFollowStateAndFeed() {
        Jobs.thread(other, "他的帖子")
        Jobs.call("follow", "auth" to other.getString("auth"), "fuid" to me.member_uid, "op" to "add")
        val a = profile()
        screenHas(a, otherName)
        assertEquals("1", a.findViewById<TextView>(R.id.tvFollowNum).text.toString())
        assertEquals("0", a.findViewById<TextView>(R.id.tvFanNum).text.toString())
        assertEquals(listOf("关注"), Jobs.texts(a.findViewById(R.id.followView)))
        screenHas(a, "他的帖子")
    }

    /**
     * Steps the button through its states: a click follows (special false); click plus menu item 0
     * makes the follow special; item 0 again demotes it; item 1 unfollows and removes the row.
     * Each step waits for the button text before checking the store.
     */
    @Test
    fun followButtonFollowsMakesSpecialDemotesAndUnfollows() {
        val a = profile()
        screenHas(a, otherName)
        val button = a.findViewById<View>(R.id.followView)
        // Waits until the button's texts are exactly the one string `t`, so a stale label with
        // extra text does not pass.
        fun shows(t: String) = Jobs.waitFor { Jobs.texts(button).takeIf { it == listOf(t) } }
        button.performClick()
        shows("已关注")
        assertEquals(false, follow()!!.special)
        button.performClick(); pick(0)
        shows("特别关注")
        assertEquals(true, follow()!!.special)
        button.performClick(); pick(0)
        shows("已关注")
        assertEquals(false, follow()!!.special)
        button.performClick(); pick(1)
        shows("关注")
        assertNull(follow())
    }

    /**
     * `other` already follows `me`, so following back turns the button to "相互关注" rather than
     * "已关注".
     */
    @Test
    fun followingWhoFollowsMeShowsMutual() {
        Jobs.call("follow", "auth" to other.getString("auth"), "fuid" to me.member_uid, "op" to "add")
        val a = profile()
        screenHas(a, otherName)
        a.findViewById<View>(R.id.followView).performClick()
        Jobs.waitFor { Jobs.texts(a.findViewById(R.id.followView)).takeIf { it == listOf("相互关注") } }
    }

    /**
     * `fan` follows `me` and `me` follows `other`; the pager's page 0 lists other and page 1 lists
     * fan. Clicking fan's row starts a screen with fan's uid, and page 0's first row opens
     * UserDetailActivity on other.
     */
    @Test
    fun followListsShowBothTabsAndARowOpensThatUser() {
        val fan = Jobs.register()
        Jobs.call("follow", "auth" to fan.getString("auth"), "fuid" to me.member_uid, "op" to "add")
        Jobs.call("follow", "auth" to me.auth, "fuid" to otherUid, "op" to "add")
        val a = Robolectric.buildActivity(FollowActivity::class.java).setup().get()
        screenHas(a, otherName)
        a.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        // rowOf waits until fan's row is bound in some RecyclerView under the window, after the
        // pager has switched to page 1.
        rowOf(a.window.decorView, fan.getString("member_username")).performClick()
        assertEquals(fan.getString("member_uid"), shadowOf(a).nextStartedActivity.getStringExtra("uid"))
        a.findViewById<ViewPager>(R.id.viewPager).currentItem = 0
        // findViewById on the pager returns the first view with id recyclerView in its tree, taken
        // here as page 0's list; the wait lasts until that list has a child.
        val rows = Jobs.waitFor { a.findViewById<ViewPager>(R.id.viewPager).findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)?.takeIf { it.childCount > 0 } }
        rows.getChildAt(0).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(UserDetailActivity::class.java.name, next.component!!.className)
        assertEquals(otherUid, next.getStringExtra("uid"))
    }

    /**
     * `me` posts a thread and `other` replies and likes it. Page 0 of NoticeActivity shows the
     * reply text and page 1 the "点赞了" entry. Clicking the first reply row starts
     * ReviewDetailActivity with the tid under some extra key, which the check finds by value.
     */
    @Test
    fun noticesShowRepliesAndLikesOnMyPostsAndARowOpensTheThread() {
        // A JSONObject holding only me's auth is passed, so the thread is made by `me`.
        val tid = Jobs.thread(com.alibaba.fastjson.JSONObject().fluentPut("auth", me.auth), "我的帖子")
        Jobs.call("sendreply", "auth" to other.getString("auth"), "tid" to tid, "message" to "写得好", "reply" to 0)
        Jobs.call("postreview", "auth" to other.getString("auth"), "tid" to tid, "do" to "add")
        val a = Robolectric.buildActivity(NoticeActivity::class.java).setup().get()
        screenHas(a, "写得好")
        a.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        screenHas(a, "点赞了")
        a.findViewById<ViewPager>(R.id.viewPager).currentItem = 0
        val rows = Jobs.waitFor { a.findViewById<ViewPager>(R.id.viewPager).findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)?.takeIf { it.childCount > 0 } }
        rows.getChildAt(0).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(ReviewDetailActivity::class.java.name, next.component!!.className)
        assertTrue(next.extras!!.keySet().any { next.extras!!.get(it) == tid })
    }

    /** The row showing [name] in a list under [root]. */
    private fun rowOf(root: View, name: String): View = Jobs.waitFor {
        // Depth-first: the first view whose direct parent is a RecyclerView and whose texts
        // include `name`; null until then, so the enclosing waitFor retries.
        fun find(v: View): View? = if (v.parent is androidx.recyclerview.widget.RecyclerView && name in Jobs.texts(v)) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(root)
    }

    /** The follow button of the row showing [name] in a list under [root]. */
    private fun rowButton(root: View, name: String): View = rowOf(root, name).findViewById(R.id.followView)

    /**
     * Always looks at other's row button, whichever list `root` holds, and waits until its texts
     * are exactly [text].
     */
    private fun shows(root: View, text: String) = Jobs.waitFor { Jobs.texts(rowButton(root, otherName)).takeIf { it == listOf(text) } }

    /**
     * Searches for other's name and switches to results page 1, where users are listed. Because
     * other already follows me, the first click gives "相互关注"; menu item 0 makes the follow
     * special, and item 1 unfollows back to "关注" and deletes the store row.
     */
    @Test
    fun followButtonInUserResultsFollowsBackMakesSpecialAndUnfollows() {
        Jobs.call("follow", "auth" to other.getString("auth"), "fuid" to me.member_uid, "op" to "add")
        val a = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        a.findViewById<android.widget.EditText>(R.id.etContent).setText(otherName)
        a.findViewById<View>(R.id.tvSearch).performClick()
        val pager = a.findViewById<ViewPager>(R.id.viewPager).apply { currentItem = 1 }
        shows(pager, "关注")
        rowButton(pager, otherName).performClick()
        shows(pager, "相互关注")
        rowButton(pager, otherName).performClick(); pick(0)
        shows(pager, "特别关注")
        assertEquals(true, follow()!!.special)
        rowButton(pager, otherName).performClick(); pick(1)
        shows(pager, "关注")
        assertNull(follow())
    }

    /**
     * With `me` already following `other`, the row in FollowActivity reads "已关注", and menu item 0
     * switches the special flag on and then off again.
     */
    @Test
    fun followButtonInMyFollowingListMakesSpecialAndDemotes() {
        Jobs.call("follow", "auth" to me.auth, "fuid" to otherUid, "op" to "add")
        val a = Robolectric.buildActivity(FollowActivity::class.java).setup().get()
        val root = a.window.decorView
        shows(root, "已关注")
        rowButton(root, otherName).performClick(); pick(0)
        shows(root, "特别关注")
        assertEquals(true, follow()!!.special)
        rowButton(root, otherName).performClick(); pick(0)
        shows(root, "已关注")
        assertEquals(false, follow()!!.special)
    }

    /**
     * On my own profile, clicking the follow button yields the toast "加载失败：不能关注自己", the label
     * stays "关注", and the store holds no row whose uid follows itself.
     */
    @Test
    fun followingMyselfIsRefusedAndTheButtonStays() {
        val intent = Intent().putExtra("uid", me.member_uid).putExtra("username", me.member_username)
        val a = Robolectric.buildActivity(UserDetailActivity::class.java, intent).setup().get()
        screenHas(a, me.member_username!!)
        assertEquals("加载失败：不能关注自己", a.clickToast(R.id.followView))
        assertEquals(listOf("关注"), Jobs.texts(a.findViewById(R.id.followView)))
        assertTrue(Jobs.server.store().follows.none { it.uid == it.followuid })
    }
}
