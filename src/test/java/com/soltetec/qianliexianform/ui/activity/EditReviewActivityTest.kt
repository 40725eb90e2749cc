/*
 * Covers a thread author editing their thread from its detail screen, and holds postRows, a
 * top-level helper other tests in the package can call. The test opens ReviewDetailActivity from a
 * plain host activity and picks the edit item of its popup menu. It builds EditReviewActivity from
 * the started-for-result intent, checks the blank-title and blank-content toasts, and saves. It
 * then hands the editor's result back to the detail so that the detail shows the new text.
 */
package com.soltetec.qianliexianform.ui.activity

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.soltetec.qianliexianform.Jobs
import com.soltetec.qianliexianform.R
import jp.wasabeef.richeditor.RichEditor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

/** What each row of the first list under [root] shows (texts and WebView html), once [ready] holds. */
fun postRows(root: View, ready: (List<String>) -> Boolean): List<String> = Jobs.waitFor {
    // The block yields null until the list has at least one row and ready accepts the rows, so
    // callers pass a condition on the row texts to wait for fresh content.
    recycler(root)?.let { r -> (0 until r.childCount).map { shown(r.getChildAt(it)) } }?.takeIf { it.isNotEmpty() && ready(it) }
}

@RunWith(RobolectricTestRunner::class)
class EditReviewActivityTest {
    @Test
    fun theAuthorEditsHisThreadAndSeesItAfterReturn() {
        val tid = Jobs.thread(loginAs(), "旧标题")
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ReviewDetailActivity.start(host, "旧标题", tid, null)
        val detail = Robolectric.buildActivity(ReviewDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        postRows(detail.findViewById<ViewGroup>(R.id.reviewContainer)) { it[0].contains("旧标题 的内容") }
        detail.findViewById<View>(R.id.ll_right).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        assertTrue(menu.menu.findItem(R.id.edit).isVisible)
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.edit))
        val req = shadowOf(detail).nextStartedActivityForResult
        val edit = Robolectric.buildActivity(EditReviewActivity::class.java, req.intent).setup().get()
        // The editor page runs no script here: it is told it has loaded, and the html it is handed is read.
        val editor = edit.findViewById<RichEditor>(R.id.richEditor)
        shadowOf(editor).webViewClient.onPageFinished(editor, "file:///android_asset/editor.html")
        val title = edit.findViewById<EditText>(R.id.etTitle)
        Jobs.waitFor { title.text.toString().takeIf { it == "旧标题" } }
        // Runs up to 300 main-looper tasks one at a time and keeps the latest evaluated script
        // after each one, because the insertHTML call may be queued behind other scripts and only
        // the latest one can be read.
        val handed = (1..300).mapNotNull { shadowOf(Looper.getMainLooper()).runOneTask(); shadowOf(editor).lastEvaluatedJavascript }
        assertTrue(handed.contains("javascript:RE.insertHTML('旧标题 的内容');"))

        // A title of one space must already count as blank.
        title.setText(" ")
        edit.findViewById<View>(R.id.ll_right).performClick()
        assertEquals("Title cannot be blank", ShadowToast.getTextOfLatestToast())
        title.setText("新标题")
        editor.html = ""
        edit.findViewById<View>(R.id.ll_right).performClick()
        assertEquals("Content cannot be blank", ShadowToast.getTextOfLatestToast())
        editor.html = "改过的正文"
        edit.findViewById<View>(R.id.ll_right).performClick()
        Jobs.waitFor { edit.isFinishing.takeIf { it } }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        val topic = Jobs.server.store().topics[tid.toInt()]!!
        assertEquals("新标题", topic.subject)
        assertEquals("改过的正文", Jobs.server.store().posts[topic.firstPid]!!.message)

        // Passing the edit screen's own result code and intent back to the detail is what should
        // make it show the new title and text.
        shadowOf(detail).receiveResult(req.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        postRows(detail.findViewById<ViewGroup>(R.id.reviewContainer)) { it[0].contains("新标题") && it[0].contains("改过的正文") }
    }
}
