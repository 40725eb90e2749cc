/*
 * Exercises moderation actions from the thread, reply and post-list screens against the server's
 * store. thread and reply create content through Jobs.call, and detail opens ReviewDetailActivity
 * from a plain host activity. rowsOf and row read a list's rows after forcing a tall layout.
 * choose picks an item from the latest popup menu, and likeToast clears earlier toasts before a
 * like click, so the toast it returns belongs to that click. Each test checks both the visible
 * rows or toasts and the records the server keeps.
 */
package com.soltetec.qianliexianform.ui.activity

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soltetec.qianliexianform.Jobs
import com.soltetec.qianliexianform.Jobs.clickToast
import com.soltetec.qianliexianform.Jobs.type
import com.soltetec.qianliexianform.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

/** Like a reply, delete my thread or reply, block an author, report a post. */
@RunWith(RobolectricTestRunner::class)
class ModerationTest {
    /**
     * A plain activity used only as the context that starts the screens under test; their started
     * intents are then read from it.
     */
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * fid 6 by default; the blocking test passes 7 so that its threads appear in the forum it
     * opens.
     */
    private fun thread(auth: String, subject: String, fid: String = "6") = Jobs.call("newthread", "auth" to auth,
        "fid" to fid, "subject" to subject, "message" to "首帖正文").getJSONObject("data").getString("tid")

    /**
     * Extra pairs are sent as further parameters, which is how a reply quotes another post.
     */
    private fun reply(auth: String, tid: String, text: String, vararg quote: Pair<String, Any?>) =
        Jobs.call("sendreply", "auth" to auth, "tid" to tid, "message" to text, *quote).getJSONObject("data").getString("pid")

    private fun detail(tid: String): ReviewDetailActivity {
        ReviewDetailActivity.start(host, "标题", tid, null)
        return Robolectric.buildActivity(ReviewDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    /** The rows of the first list under [root], laid out whole. */
    private fun rowsOf(root: View): List<View> {
        fun find(v: View): RecyclerView? = v as? RecyclerView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val r = find(root) ?: return emptyList()
        // Measuring and laying out at 1080 by 20000 px lets the list bind more rows than a
        // screen-sized layout would, so a later index can be reached without scrolling.
        r.measure(0, 0); r.layout(0, 0, 1080, 20000)
        return (0 until r.childCount).map { r.getChildAt(it) }
    }

    /**
     * Waits until row i exists, so i = 2 waits for the thread post and both replies.
     */
    private fun row(root: View, i: Int) = Jobs.waitFor { rowsOf(root).getOrNull(i) }

    /** Chooses [id] in the latest 更多 menu, which must offer it. */
    private fun choose(id: Int) {
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        assertTrue(menu.menu.findItem(id).isVisible)
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(id))
    }

    private fun likeToast(root: View, i: Int): String {
        ShadowToast.reset()
        row(root, i).findViewById<View>(R.id.llLike).performClick()
        return Jobs.waitFor { ShadowToast.getTextOfLatestToast() }
    }

    @Test
    fun likingAReplyInTheDetailAndInItsQuoteChainCountsOnce() {
        val me = loginAs().getString("member_uid").toInt()
        val auth = Jobs.register().getString("auth")
        val tid = thread(auth, "点赞楼")
        val pid = reply(auth, tid, "回复一")
        val quoting = reply(auth, tid, "引用一", "reply" to 1, "pid" to pid)
        // A function rather than a value, so each call reads the supporters the store holds at
        // that moment.
        val supporters = { p: String -> Jobs.server.store().posts[p.toInt()]!!.supporters }
        val act = detail(tid)
        val list = act.findViewById<View>(R.id.reviewContainer)
        row(list, 2)
        row(list, 1).findViewById<View>(R.id.llLike).performClick()
        Jobs.waitFor { row(list, 1).findViewById<TextView>(R.id.tvLikeNum).takeIf { it.text.toString() == "1" } }
        assertEquals(setOf(me), supporters(pid))
        // A second like on the same reply is refused and the supporter set stays the single user;
        // the quote chain screen answers the same case with its own text, 你已经点赞过了.
        assertEquals("You have already liked this comment", likeToast(list, 1))
        assertEquals(setOf(me), supporters(pid))

        // Tapping the quoting reply's body opens ReplyListActivity, where row 1 holds the quoting
        // reply whose supporters are checked below.
        row(list, 2).findViewById<View>(R.id.relativeLayout).performClick()
        val chain = Robolectric.buildActivity(ReplyListActivity::class.java, shadowOf(act).nextStartedActivity).setup().get()
        val quotes = chain.findViewById<View>(R.id.flContainer)
        row(quotes, 1).findViewById<View>(R.id.llLike).performClick()
        Jobs.waitFor { row(quotes, 1).findViewById<TextView>(R.id.tvLikeNum).takeIf { it.text.toString() == "1" } }
        assertEquals("你已经点赞过了", likeToast(quotes, 1))
        assertEquals(setOf(me), supporters(quoting))
    }

    @Test
    fun deletingMyReplyDropsItsRowAndDeletingMyThreadClosesTheDetail() {
        val auth = loginAs().getString("auth")
        val tid = thread(auth, "删帖楼")
        val pid = reply(auth, tid, "我的回复")
        val act = detail(tid)
        val list = act.findViewById<View>(R.id.reviewContainer)
        row(list, 1).findViewById<View>(R.id.ivMore).performClick()
        choose(R.id.delete)
        // Delete goes through a confirmation, which Jobs.confirm accepts.
        Jobs.confirm()
        // A non-empty list is required, so an empty list seen mid-reload does not count as the
        // reply being gone.
        Jobs.waitFor { rowsOf(list).takeIf { rows -> rows.isNotEmpty() && rows.none { "我的回复" in shown(it) } } }
        assertNull(Jobs.server.store().posts[pid.toInt()])

        // The thread itself is deleted from the top bar's menu, and the detail must then finish.
        act.findViewById<View>(R.id.ll_right).performClick()
        choose(R.id.delete)
        Jobs.confirm()
        Jobs.waitFor { act.isFinishing.takeIf { it } }
        assertNull(Jobs.server.store().topics[tid.toInt()])
    }

    @Test
    fun blockingAnAuthorDropsAllTheirRowsAndListsThemAsBlocked() {
        val me = loginAs().getString("member_uid").toInt()
        val bad = Jobs.register()
        listOf("拉黑甲", "拉黑乙").forEach { thread(bad.getString("auth"), it, "7") }
        thread(Jobs.register().getString("auth"), "留下的帖", "7")
        PostListActivity.start(host, "7", "美食分享", "规则", "描述", "", 0, 0)
        val act = Robolectric.buildActivity(PostListActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val root = act.window.decorView
        Jobs.waitFor { rowsOf(root).firstOrNull { "拉黑乙" in shown(it) } }.findViewById<View>(R.id.ivMore).performClick()
        choose(R.id.block)
        // Both of the blocked author's threads must leave while the other author's thread stays,
        // which shows the list was reloaded rather than emptied.
        Jobs.waitFor { rowsOf(root).takeIf { rows -> rows.any { "留下的帖" in shown(it) } && rows.none { "拉黑" in shown(it) } } }
        assertEquals(setOf(bad.getString("member_uid").toInt()), Jobs.server.store().blocks[me])
        val blocked = Robolectric.buildActivity(BlockUserListActivity::class.java).setup().get()
        Jobs.waitFor { Jobs.texts(blocked.window.decorView).takeIf { bad.getString("member_username") in it } }
    }

    @Test
    fun reportingAPostNeedsAReasonAndSendsItWithTheText() {
        loginAs()
        val tid = thread(Jobs.register().getString("auth"), "举报楼")
        val act = detail(tid)
        row(act.findViewById(R.id.reviewContainer), 0)
        act.findViewById<View>(R.id.ll_right).performClick()
        choose(R.id.report)
        val report = Robolectric.buildActivity(ReportReviewActivity::class.java, shadowOf(act).nextStartedActivity).setup().get()
        val reports = Jobs.server.store().reports
        val before = reports.size
        // Without a reason nothing is sent, so the report count must not change.
        assertEquals("请选择举报原因", report.clickToast(R.id.tvConfirm))
        assertEquals(before, reports.size)
        // Row 2 of the reason list is 违法违规, the reason recorded with the report.
        row(report.window.decorView, 2).performClick()
        report.type(R.id.etContent, "内容违规")
        assertEquals("举报成功", report.clickToast(R.id.tvConfirm))
        val r = reports.last()
        // The report is filed against the thread's first post.
        assertEquals(Jobs.server.store().topics[tid.toInt()]!!.firstPid, r.pid)
        assertEquals(listOf(tid.toInt(), "违法违规", "内容违规"), listOf(r.tid, r.reason, r.message))
        assertTrue(report.isFinishing)
    }
}
