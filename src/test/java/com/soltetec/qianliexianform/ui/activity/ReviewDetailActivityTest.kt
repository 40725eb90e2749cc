package com.soltetec.qianliexianform.ui.activity

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.soltetec.qianliexianform.Jobs
import com.soltetec.qianliexianform.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** What a row shows: its texts and the html loaded into its WebViews. */
fun shown(v: View): String = when (v) {
    is WebView -> shadowOf(v).lastLoadDataWithBaseURL?.data ?: ""
    is ViewGroup -> (0 until v.childCount).joinToString(" ") { shown(v.getChildAt(it)) }
    else -> Jobs.texts(v).joinToString(" ")
}

/** Picks item [i] of the latest XPopup list. */
fun pick(i: Int) {
    fun find(v: View): android.widget.ListView? = v as? android.widget.ListView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    shadowOf(find(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().window!!.decorView)!!).performItemClick(i)
}

/** A thread of another user with two replies: its tid. */
fun seedThread(subject: String): String {
    val auth = Jobs.register().getString("auth")
    val tid = Jobs.call("newthread", "auth" to auth, "fid" to "6", "subject" to subject, "message" to "首帖正文")
        .getJSONObject("data").getString("tid")
    listOf("回复一", "回复二").forEach { Jobs.call("sendreply", "auth" to auth, "tid" to tid, "message" to it) }
    return tid
}

@RunWith(RobolectricTestRunner::class)
class ReviewDetailActivityTest {
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun open(tid: String) = run {
        ReviewDetailActivity.start(host, "标题", tid, null)
        Robolectric.buildActivity(ReviewDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup()
    }

    private fun list(act: Activity, ready: (List<String>) -> Boolean) = Jobs.waitFor {
        val rv = act.findViewById<ViewGroup>(R.id.reviewContainer)
        rv.measure(0, 0); rv.layout(0, 0, 1080, 20000)
        fun find(v: View): androidx.recyclerview.widget.RecyclerView? = v as? androidx.recyclerview.widget.RecyclerView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val r = find(rv) ?: return@waitFor null
        r.measure(0, 0); r.layout(0, 0, 1080, 20000)
        (0 until r.childCount).map { shown(r.getChildAt(it)) }.takeIf { it.isNotEmpty() && ready(it) }
    }

    @Test
    fun aThreadReadsWithItsRepliesSortedAndFiltered() {
        ReviewDetailActivity.start(host, "标题", " ", null)
        assertEquals("无法加载帖子", ShadowToast.getTextOfLatestToast())
        loginAs()
        val act = open(seedThread("晨光")).get()
        val rows = list(act) { it.size >= 3 }
        assertTrue(rows[0].contains("晨光") && rows[0].contains("首帖正文"))
        assertTrue(rows[1].contains("回复一") && rows[2].contains("回复二"))
        assertEquals("1/1", act.findViewById<TextView>(R.id.tvPageInfo).text.toString())
        act.findViewById<View>(R.id.tvSort).performClick()
        pick(1)
        list(act) { it.size >= 3 && it[1].contains("回复二") }
    }

    @Test
    fun aQuickReplyAppearsAndAnEmptyOneIsNotSent() {
        val me = loginAs().getString("member_uid").toInt()
        val tid = seedThread("午后")
        val act = open(tid).get()
        list(act) { it.size >= 3 }
        val posts = Jobs.server.store().posts
        val before = posts.size
        act.findViewById<View>(R.id.llCurrReview).performClick()
        act.findViewById<View>(R.id.ivSend).performClick()
        assertEquals(before, posts.size)
        act.findViewById<EditText>(R.id.etContent).setText("我来回复")
        act.findViewById<View>(R.id.ivSend).performClick()
        assertTrue(list(act) { it.any { r -> r.contains("我来回复") } }.isNotEmpty())
        assertTrue(posts.values.any { it.authorid == me && it.message.contains("我来回复") })
    }

    @Test
    fun sharingSendsTheThreadsLinkThroughTheChooser() {
        val tid = seedThread("分享我")
        val act = open(tid).get()
        list(act) { it.isNotEmpty() }
        act.findViewById<View>(R.id.ll_right).performClick()
        val menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.share))
        val chooser = shadowOf(act).nextStartedActivity
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(android.content.Intent.EXTRA_TEXT)!!.endsWith("tid=$tid"))
    }
}
