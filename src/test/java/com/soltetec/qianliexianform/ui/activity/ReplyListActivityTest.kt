/*
 * Follows a quote from a thread's detail screen into ReplyListActivity, which lists the quoted
 * post and the posts quoting it, and then replies there twice: from the bottom bar and through
 * FullReplyActivity. The detail screen is started from a blank host activity, and
 * ReplyListActivity is built from the intent that the detail screen started. Each reply is checked
 * on screen, and the bar reply is also checked in the store through its quotePid.
 */
package com.soltetec.qianliexianform.ui.activity

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.soltetec.qianliexianform.Jobs
import com.soltetec.qianliexianform.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReplyListActivityTest {
    @Test
    fun aQuoteBoxOpensTheQuotedPostsChainAndAReplyThereJoinsIt() {
        val other = Jobs.register()
        val tid = Jobs.thread(other, "引用链")
        val quoted = Jobs.call("sendreply", "auth" to other.getString("auth"), "tid" to tid, "message" to "被引用的话")
            .getJSONObject("data").getString("pid")
        // reply=1 together with pid marks this second reply as quoting the first one, so it alone
        // carries a quote box on the detail screen.
        Jobs.call("sendreply", "auth" to other.getString("auth"), "tid" to tid, "message" to "引用它", "reply" to 1, "pid" to quoted)
        val me = loginAs().getString("member_uid").toInt()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ReviewDetailActivity.start(host, "引用链", tid, null)
        val detail = Robolectric.buildActivity(ReviewDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        postRows(detail.findViewById(R.id.reviewContainer)) { it.size >= 3 }
        // single() requires exactly one visible relativeLayout, the quote box of the quoting
        // reply; clicking it starts the chain screen with the quoted pid.
        under(recycler(detail.findViewById(R.id.reviewContainer))!!)
            .single { it.id == R.id.relativeLayout && it.visibility == View.VISIBLE }.performClick()

        val started = shadowOf(detail).nextStartedActivity
        assertEquals(quoted, started.getStringExtra("pid"))
        val chain = Robolectric.buildActivity(ReplyListActivity::class.java, started).setup().get()
        val rows = postRows(chain.findViewById(R.id.flContainer)) { it.size >= 2 }
        // The top row is the quoted post together with its count of one quote.
        assertTrue(rows[0].contains("被引用的话") && rows[0].contains("共1次引用"))
        // The top post's time reads as a time (it was just made), not as its raw add_time.
        assertTrue(rows[0], Regex("刚刚|\\d+秒前|\\d+分钟前").containsMatchIn(rows[0]))
        assertTrue(rows[1].contains("引用它"))

        val bar = chain.findViewById<View>(R.id.container)
        bar.findViewById<View>(R.id.llReview).performClick()
        bar.findViewById<EditText>(R.id.etContent).setText("我也引用")
        bar.findViewById<View>(R.id.ivSend).performClick()
        postRows(chain.findViewById(R.id.flContainer)) { it.size >= 3 && it[2].contains("我也引用") }
        // The bar reply is stored by `me` with quotePid set to the chain's top post.
        assertTrue(Jobs.server.store().posts.values.any { it.authorid == me && it.quotePid == quoted.toInt() && it.message == "我也引用" })

        // The same from the full-screen reply: the chain shows it after the screen returns.
        bar.findViewById<View>(R.id.ivFullReply).performClick()
        val req = shadowOf(chain).nextStartedActivityForResult
        val full = Robolectric.buildActivity(FullReplyActivity::class.java, req.intent).setup().get()
        full.findViewById<jp.wasabeef.richeditor.RichEditor>(R.id.richEditor).html = "全屏也引用"
        full.findViewById<View>(R.id.ll_right).performClick()
        Jobs.waitFor { full.isFinishing.takeIf { it } }
        // The full-screen activity's own result code and intent are handed to the chain screen, as
        // the system would deliver them.
        shadowOf(chain).receiveResult(req.intent, shadowOf(full).resultCode, shadowOf(full).resultIntent)
        postRows(chain.findViewById(R.id.flContainer)) { rows -> rows.any { "全屏也引用" in it } }
    }
}
