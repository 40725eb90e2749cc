/*
 * Tests the forum thread list, PostListActivity, and its hand-off to SendReviewActivity: login
 * gating, header and paging, sorting by likes, posting a thread with an image, the page picker,
 * and which row type a thread gets from its images. loginAs and rows are package-level so that
 * other test files here can share them. A forum is opened by calling PostListActivity.start from a
 * blank host activity and building PostListActivity from the intent that the host recorded.
 * Threads are seeded through Jobs.call, and results are checked on rows read as lists of texts and
 * in the server's store.
 */
package com.soltetec.qianliexianform.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.soltetec.qianliexianform.Jobs
import com.soltetec.qianliexianform.R
import com.soltetec.qianliexianform.model.UserInfoModel
import com.soltetec.qianliexianform.utils.UserDataHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Logs [name] in through the app's own user store; answers the login data. */
fun loginAs(name: String = Jobs.newName()) = Jobs.register(name).also {
    // fastjson maps the registration JSON onto UserInfoModel and stores it in UserDataHelper, so
    // app screens see a logged-in user; `also` hands the registration JSON back unchanged.
    UserDataHelper.getInstance().updateUserInfo(it.toJavaObject(UserInfoModel::class.java))
}

/** The rows' texts of the first list under [root] once [ready] holds for them. */
fun rows(root: View, ready: (List<List<String>>) -> Boolean = { it.isNotEmpty() }): List<List<String>> = Jobs.waitFor {
    // Finds the first RecyclerView depth-first; the !! below throws when the tree holds none.
    fun find(v: View): RecyclerView? = v as? RecyclerView ?: (v as? android.view.ViewGroup)?.let { g ->
        (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    val rv = find(root)!!
    // The 1080 by 20000 layout gives the list room to bind rows far below a phone-sized screen, so
    // childCount covers them; takeIf(ready) returns null until `ready` accepts, and waitFor
    // retries.
    rv.measure(0, 0); rv.layout(0, 0, 1080, 20000)
    (0 until rv.childCount).map { Jobs.texts(rv.getChildAt(it)) }.takeIf(ready)
}

@RunWith(RobolectricTestRunner::class)
class PostListActivityTest {
    /**
     * The application context, used for the cache directories where the test writes its image and
     * looks for the app's copy.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Returns the controller rather than the activity, so a test can drive pause and resume. The
     * started intent is taken from the host's shadow, so each start must be followed by exactly
     * this read.
     */
    private fun start(fid: String, name: String) = Robolectric.buildActivity(Activity::class.java).setup().get().let { host ->
        PostListActivity.start(host, fid, name, "规则", "描述", "", 0, 0)
        Robolectric.buildActivity(PostListActivity::class.java, shadowOf(host).nextStartedActivity).setup()
    }

    private fun open(fid: String, name: String): PostListActivity = start(fid, name).get()

    /**
     * With no stored user, the review button starts LoginActivity. Pausing, logging in and
     * resuming mimics returning from the login screen, after which the same button starts
     * SendReviewActivity for a result.
     */
    @Test
    fun replyOpensTheLoginAndOnceLoggedInTheReplyScreen() {
        UserDataHelper.getInstance().deleteUserInfo()
        val forum = start("10", "手机交流")
        val act = forum.get()
        act.findViewById<View>(R.id.ivReview).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        forum.pause()
        loginAs()
        forum.resume()
        act.findViewById<View>(R.id.ivReview).performClick()
        // Waiting runs the main looper, so the login's posted user data is delivered within this test.
        assertEquals(SendReviewActivity::class.java.name, Jobs.waitFor { shadowOf(act).nextStartedActivityForResult }.intent.component!!.className)
    }

    @Test
    fun aForumShowsItsThreadsSortedAndPaged() {
        val auth = loginAs().getString("auth")
        val liked = Jobs.call("newthread", "auth" to auth, "fid" to "11", "subject" to "liked", "message" to "m").getJSONObject("data").getString("tid")
        // Together with `liked`, this makes twelve threads in forum 11, enough for a second page;
        // only `liked` receives a like.
        repeat(11) { Jobs.call("newthread", "auth" to auth, "fid" to "11", "subject" to "t$it", "message" to "m") }
        Jobs.call("postreview", "auth" to auth, "tid" to liked, "do" to "add")
        val act = open("11", "电脑硬件")
        // The description is loaded after the activity opens, so the test waits for the text
        // starting with "装机" before reading the header.
        Jobs.waitFor { act.findViewById<TextView>(R.id.tvDesc).text.toString().takeIf { it.startsWith("装机") } }
        assertEquals("电脑硬件", act.findViewById<TextView>(R.id.tvTitle).text.toString())
        // The first row carries the "规则" text passed to start; the wait lasts until t10, the last
        // thread made, is bound.
        val first = rows(act.window.decorView) { it.any { r -> "t10" in r } }
        assertTrue(first[0].contains("规则"))
        val pages = act.findViewById<TextView>(R.id.tvPageInfo)
        assertTrue(pages.text.toString().startsWith("1/"))
        assertFalse(act.findViewById<View>(R.id.ivPrePage).isEnabled)
        act.findViewById<View>(R.id.ivNextPage).performClick()
        Jobs.waitFor { pages.text.toString().takeIf { it.startsWith("2/") } }

        act.findViewById<View>(R.id.llSort).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The popup's listener is called directly with the like item, as Robolectric shows no menu
        // view to click.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.like))
        // After sorting by likes, the header row shows "点赞最多" and the first thread row (index 1)
        // is `liked`.
        assertTrue(rows(act.window.decorView) { it.size > 1 && "liked" in it[1] }[0].contains("点赞最多"))

        act.findViewById<View>(R.id.ivReview).performClick()
        assertEquals(SendReviewActivity::class.java.name, shadowOf(act).nextStartedActivityForResult.intent.component!!.className)
    }

    /**
     * Sending with a blank title gives a toast. An 8 by 8 PNG is returned as the picker's result
     * under "keyOfEasyPhotosResult", and the app writes a copy ending in "_p.png" to external
     * cache. After sending, the store holds the topic, its first post's text and an upload, and
     * the list shows the thread after its result arrives.
     */
    @Test
    fun aNewThreadWithAnImageAppearsOnTopAndReadsBack() {
        loginAs()
        val list = open("10", "手机交流")
        // The predicate accepts any row list, even an empty one, so this only waits until the list
        // view exists.
        rows(list.window.decorView) { true }
        list.findViewById<View>(R.id.ivReview).performClick()
        val req = shadowOf(list).nextStartedActivityForResult
        val send = Robolectric.buildActivity(SendReviewActivity::class.java, req.intent).setup().get()
        val title = send.findViewById<android.widget.EditText>(R.id.etTitle)
        val editor = send.findViewById<jp.wasabeef.richeditor.RichEditor>(R.id.richEditor)
        send.findViewById<View>(R.id.ll_right).performClick()
        assertEquals("Title cannot be blank", ShadowToast.getTextOfLatestToast())
        title.setText("新机到手")
        editor.html = "开箱很顺利"
        val png = File(app.cacheDir, "p.png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        send.findViewById<View>(R.id.ivInsertImage).performClick()
        val pick = shadowOf(send).nextStartedActivityForResult
        shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra(
            "keyOfEasyPhotosResult", arrayListOf(Photo(Uri.fromFile(png), png.path))))
        // The editor's WebView runs no script here: the shown copy the app made is put in as the editor would.
        val thumb = Jobs.waitFor { app.externalCacheDir!!.listFiles()!!.firstOrNull { it.name.endsWith("_p.png") } }
        editor.html = "开箱很顺利<img src=\"${thumb.path}\" alt=\"addImage\">"
        send.findViewById<View>(R.id.ll_right).performClick()
        Jobs.waitFor { send.isFinishing.takeIf { it } }
        // The last of the store's topics is taken as the one just sent.
        val topic = Jobs.server.store().topics.values.last()
        assertEquals("新机到手", topic.subject)
        assertTrue(Jobs.server.store().posts[topic.firstPid]!!.message.contains("开箱很顺利"))
        assertTrue(Jobs.server.store().uploads.isNotEmpty())
        // Answering the list's original request with RESULT_OK makes it reload; row 1 is the first
        // thread row after the header.
        shadowOf(list).receiveResult(req.intent, Activity.RESULT_OK, null)
        assertTrue(rows(list.window.decorView) { it.size > 1 && "新机到手" in it[1] }.isNotEmpty())
    }

    @Test
    fun thePagePickerOffersEveryPageAndAtTheLastOnlyTheBackArrowWorks() {
        val auth = loginAs().getString("auth")
        repeat(11) { Jobs.call("newthread", "auth" to auth, "fid" to "8", "subject" to "p$it", "message" to "m") }
        val act = open("8", "旅行游记")
        rows(act.window.decorView) { it.any { r -> "p10" in r } }
        val label = act.findViewById<TextView>(R.id.tvPageInfo)
        // The page total is read from the label, e.g. "1/2" gives 2.
        val total = label.text.toString().substringAfter("1/").toInt()
        label.performClick()
        // under and pick here are the package-level helpers from ReviewDetailActivityTest.kt.
        val picker = under(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().window!!.decorView)
            .firstNotNullOf { it as? android.widget.ListView }
        // The picker lists one entry per page in order, e.g. with 2 pages: "1 page", "2 page".
        assertEquals((1..total).map { "$it page" }, (0 until picker.count).map { picker.adapter.getItem(it).toString() })
        pick(total - 1)
        Jobs.waitFor { label.text.toString().takeIf { it == "$total/$total" } }
        assertFalse(act.findViewById<View>(R.id.ivNextPage).isEnabled)
        assertTrue(act.findViewById<View>(R.id.ivPrePage).isEnabled)
    }

    /**
     * Six threads in forum 4 with different bodies; each row's view type and whether it shows "+1"
     * are compared with the expected table.
     */
    @Test
    fun aThreadsImagesDecideItsRowKind() {
        val auth = loginAs().getString("auth")
        // Builds an image tag whose aid is n, with src and data-src on the test server and an 8 by
        // 8 size.
        val img = { n: Int -> "<img aid=\"$n\" src=\"${Jobs.server.url()}i$n.png\" data-src=\"${Jobs.server.url()}t$n.png\" w=\"8\" h=\"8\">" }
        val kinds = mapOf("纯文字帖" to "只有文字", "单图帖" to img(1), "双图帖" to img(1) + img(2),
            "多图帖" to (1..4).joinToString("") { img(it) }, "表情在前帖" to "<img src=\"smile.gif\">" + img(1),
            "视频帖" to "<img type=\"1\" src=\"v.png\" videoid=\"9\">" + img(1))
        kinds.forEach { (s, m) -> Jobs.call("newthread", "auth" to auth, "fid" to "4", "subject" to s, "message" to m) }
        val act = open("4", "灌水闲聊")
        rows(act.window.decorView) { r -> kinds.keys.all { k -> r.any { k in it } } }
        val rv = act.findViewById<RecyclerView>(R.id.recyclerView)
        // For each subject, finds the bound row whose texts contain it and pairs its itemViewType
        // with whether "+1" is among its texts.
        val kind = kinds.keys.associateWith { k ->
            val row = (0 until rv.childCount).map { rv.getChildAt(it) }.first { k in Jobs.texts(it) }
            rv.getChildViewHolder(row).itemViewType to Jobs.texts(row).contains("+1") }
        // Only the four-image thread shows "+1". A thread whose first image is an emoticon gets
        // the same type as plain text (1), and a video tag in front gives type 400.
        assertEquals(mapOf("纯文字帖" to (1 to false), "单图帖" to (300 to false), "双图帖" to (200 to false),
            "多图帖" to (100 to true), "表情在前帖" to (1 to false), "视频帖" to (400 to false)), kind)
    }
}
