/*
 * Tests the thread detail screen ReviewDetailActivity: loading and sorting, quick and floor
 * replies, favourites, sharing, author-only floors with paging, drafts, full-screen replies with
 * images, and the image viewer. It also defines package-level helpers that read lists, in which
 * post bodies are rendered into WebViews. shown joins the texts with the html last loaded into
 * each WebView, and recycler lays a list out tall so that all its rows are bound. Each test
 * instance has one host activity; open calls ReviewDetailActivity.start on it and builds the
 * screen from the intent that the host recorded. Threads come from seedThread or Jobs.call, and
 * results are checked on screen and in the server's store.
 */
package com.soltetec.qianliexianform.ui.activity

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.soltetec.qianliexianform.Jobs
import com.soltetec.qianliexianform.R
import com.soltetec.qianliexianform.listener.ImageClickJSBridge
import com.soltetec.qianliexianform.model.ReviewModel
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

/** [v] and every view under it. */
fun under(v: View): Sequence<View> = sequenceOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { under(g.getChildAt(it)) } } ?: emptySequence())

/** The first list under [root], laid out in full. */
fun recycler(root: View): androidx.recyclerview.widget.RecyclerView? {
    // The root is laid out first so that nested views get sizes; the list is then laid out again
    // at 20000 pixels high so that rows far down are bound as children.
    root.measure(0, 0); root.layout(0, 0, 1080, 20000)
    return under(root).firstNotNullOfOrNull { it as? androidx.recyclerview.widget.RecyclerView }
        ?.apply { measure(0, 0); layout(0, 0, 1080, 20000) }
}

/** The row of the first list under [root] that shows [text]. */
fun row(root: View, text: String): View = Jobs.waitFor {
    // Null until some row's shown content contains `text`, so waitFor keeps retrying.
    recycler(root)?.let { r -> (0 until r.childCount).map(r::getChildAt).firstOrNull { text in shown(it) } }
}

/** The pager of the image viewer opened last. */
fun viewer() = under(org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView).firstNotNullOf { it as? androidx.viewpager.widget.ViewPager }

/** Picks item [i] of the latest XPopup list. */
fun pick(i: Int) = shadowOf(under(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().window!!.decorView)
    .firstNotNullOf { it as? android.widget.ListView }).performItemClick(i)

/** A thread of another user with two replies: its tid. */
fun seedThread(subject: String): String {
    // The author is a fresh user rather than the one logged in, so the thread is someone else's;
    // the body and the two replies are sent in order, giving three rows.
    val auth = Jobs.register().getString("auth")
    val tid = Jobs.call("newthread", "auth" to auth, "fid" to "6", "subject" to subject, "message" to "首帖正文")
        .getJSONObject("data").getString("tid")
    listOf("回复一", "回复二").forEach { Jobs.call("sendreply", "auth" to auth, "tid" to tid, "message" to it) }
    return tid
}

@RunWith(RobolectricTestRunner::class)
class ReviewDetailActivityTest {
    /**
     * One host per test instance; every open must be followed by reading its nextStartedActivity,
     * or a later read gets the wrong intent.
     */
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun open(tid: String, row: ReviewModel? = null) = run {
        ReviewDetailActivity.start(host, "标题", tid, row)
        Robolectric.buildActivity(ReviewDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup()
    }

    private fun list(act: Activity, ready: (List<String>) -> Boolean) = Jobs.waitFor {
        // Returns null while the list is not yet present or `ready` rejects it, so the wait
        // continues.
        val r = recycler(act.findViewById(R.id.reviewContainer)) ?: return@waitFor null
        (0 until r.childCount).map { shown(r.getChildAt(it)) }.takeIf { it.isNotEmpty() && ready(it) }
    }

    private fun row(act: Activity, text: String) = row(act.findViewById(R.id.reviewContainer), text)

    /**
     * A blank tid gives the "无法加载帖子" toast. The seeded thread then reads as post, reply one and
     * reply two on page "1/1", and sort menu item 1 puts "回复二" first among the replies.
     */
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
        // llCurrReview opens the input bar for the thread itself; sending it empty must leave the
        // store's post count unchanged.
        act.findViewById<View>(R.id.llCurrReview).performClick()
        act.findViewById<View>(R.id.ivSend).performClick()
        assertEquals(before, posts.size)
        act.findViewById<EditText>(R.id.etContent).setText("我来回复")
        act.findViewById<View>(R.id.ivSend).performClick()
        assertTrue(list(act) { it.any { r -> r.contains("我来回复") } }.isNotEmpty())
        assertTrue(posts.values.any { it.authorid == me && it.message.contains("我来回复") })
    }

    /**
     * Favouriting from the top post's row raises the bottom bar's count to "1"; the bar's own
     * collect button then removes it, leaving no favourite for `me` in the store.
     */
    @Test
    fun aFavouriteFromTheTopPostShowsInTheBottomBarWhichThenTakesItBack() {
        val me = loginAs().getString("member_uid").toInt()
        val act = open(seedThread("收藏我")).get()
        row(act, "首帖正文").findViewById<View>(R.id.llCollect).performClick()
        val bar = act.findViewById<View>(R.id.llBottom)
        Jobs.waitFor { bar.findViewById<TextView>(R.id.tvCollectNum).text.toString().takeIf { it == "1" } }
        bar.findViewById<View>(R.id.llCollect).performClick()
        Jobs.waitFor { Jobs.server.store().favorites.none { it.uid == me }.takeIf { it } }
    }

    @Test
    fun sharingSendsTheThreadsLinkThroughTheChooser() {
        val tid = seedThread("分享我")
        val act = open(tid).get()
        list(act) { it.isNotEmpty() }
        act.findViewById<View>(R.id.ll_right).performClick()
        val menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
        // The popup's listener is called directly with the share item; the app starts a chooser
        // wrapping a send intent whose text ends with "tid=" and the thread's id.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.share))
        val chooser = shadowOf(act).nextStartedActivity
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(android.content.Intent.EXTRA_TEXT)!!.endsWith("tid=$tid"))
    }

    /**
     * Nine replies by another user and one by the author make eleven posts, spread over two pages.
     * The ReviewModel carries the author id, so tvAuthor can filter to the author's floors (one
     * page, no "路人"). tvAll restores both pages, the next arrow reaches "2/2", and picker item 0
     * goes back to "1/2".
     */
    @Test
    fun onlyTheAuthorsFloorsAndThePagesOfAThread() {
        loginAs()
        val author = Jobs.register()
        val tid = Jobs.thread(author, "楼主帖")
        val other = Jobs.register().getString("auth")
        repeat(9) { Jobs.call("sendreply", "auth" to other, "tid" to tid, "message" to "路人$it") }
        Jobs.call("sendreply", "auth" to author.getString("auth"), "tid" to tid, "message" to "楼主补充")
        val act = open(tid, ReviewModel().apply { this.tid = tid; authorid = author.getString("member_uid") }).get()
        val page = act.findViewById<TextView>(R.id.tvPageInfo)
        list(act) { "路人0" in it.joinToString() }
        assertEquals("1/2", page.text.toString())
        act.findViewById<View>(R.id.tvAuthor).performClick()
        list(act) { "楼主补充" in it.joinToString() && "路人" !in it.joinToString() }
        assertEquals("1/1", page.text.toString())
        act.findViewById<View>(R.id.tvAll).performClick()
        list(act) { "路人0" in it.joinToString() && page.text.toString() == "1/2" }
        act.findViewById<View>(R.id.ivNextPage).performClick()
        list(act) { "楼主补充" in it.joinToString() && page.text.toString() == "2/2" }
        page.performClick()
        pick(0)
        list(act) { "路人0" in it.joinToString() && page.text.toString() == "1/2" }
    }

    @Test
    fun anUnsentReplyIsKeptAsTheDraftOfThatPost() {
        loginAs()
        val tid = seedThread("草稿")
        val first = open(tid)
        list(first.get()) { it.size >= 3 }
        first.get().findViewById<View>(R.id.llCurrReview).performClick()
        first.get().findViewById<EditText>(R.id.etContent).setText("还没写完")
        // The activity is destroyed without sending, so the text can only come back if it was kept
        // as the thread's draft.
        first.pause().stop().destroy()
        val again = open(tid).get()
        list(again) { it.size >= 3 }
        again.findViewById<View>(R.id.llCurrReview).performClick()
        assertEquals("还没写完", again.findViewById<EditText>(R.id.etContent).text.toString())
    }

    /**
     * Replying from a floor's own llReview attaches the quote: the new row shows "回复一", and in the
     * store its quotePid is that floor's pid.
     */
    @Test
    fun aReplyToAFloorGoesOutWithItsQuote() {
        val me = loginAs().getString("member_uid").toInt()
        val tid = seedThread("楼层")
        val act = open(tid).get()
        row(act, "回复一").findViewById<View>(R.id.llReview).performClick()
        act.findViewById<EditText>(R.id.etContent).setText("同意楼上")
        act.findViewById<View>(R.id.ivSend).performClick()
        assertTrue("回复一" in shown(row(act, "同意楼上")))
        val posts = Jobs.server.store().posts.values.filter { it.tid == tid.toInt() }
        assertEquals(posts.first { it.message == "回复一" }.pid, posts.first { it.authorid == me }.quotePid)
    }

    /**
     * Part one sends a full-screen floor reply with an image; the stored message must contain an
     * [attach] tag for some upload and quote "回复一". Part two leaves an unsent full-screen thread
     * reply, checks that reopening restores it, and checks that it is sent with quotePid 0.
     */
    @Test
    fun aFullScreenReplyWithAnImageToAFloorAndItsDraftToTheThread() {
        val me = loginAs().getString("member_uid").toInt()
        val tid = seedThread("全屏")
        val act = open(tid).get()
        row(act, "回复一").findViewById<View>(R.id.llReview).performClick()
        act.findViewById<View>(R.id.ivFullReply).performClick()
        val req = shadowOf(act).nextStartedActivityForResult
        val full = Robolectric.buildActivity(FullReplyActivity::class.java, req.intent).setup().get()
        val png = java.io.File(full.cacheDir, "fr.png").apply { outputStream().use {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) } }
        full.findViewById<View>(R.id.ivInsertImage).performClick()
        shadowOf(full).receiveResult(shadowOf(full).nextStartedActivityForResult.intent, Activity.RESULT_OK, android.content.Intent()
            .putParcelableArrayListExtra("keyOfEasyPhotosResult", arrayListOf(com.huantansheng.easyphotos.models.album.entity.Photo(android.net.Uri.fromFile(png), png.path))))
        // The editor's WebView runs no script here: the shown copy the app made is put in as the editor would.
        val thumb = Jobs.waitFor { java.io.File(com.soltetec.qianliexianform.utils.AppConstant.DIR_THUMB!!).listFiles()!!.firstOrNull { it.name.endsWith("_fr.png") } }
        val editor = full.findViewById<jp.wasabeef.richeditor.RichEditor>(R.id.richEditor)
        editor.html = "有图为证<img src=\"${thumb.path}\" alt=\"addImage\">"
        full.findViewById<View>(R.id.ll_right).performClick()
        Jobs.waitFor { full.isFinishing.takeIf { it } }
        // RESULT_OK with no data is enough for the detail screen to show the new reply.
        shadowOf(act).receiveResult(req.intent, Activity.RESULT_OK, null)
        assertTrue("回复一" in shown(row(act, "有图为证")))
        val posts = Jobs.server.store().posts.values.filter { it.tid == tid.toInt() }
        val sent = posts.first { it.authorid == me }
        assertEquals(posts.first { it.message == "回复一" }.pid, sent.quotePid)
        assertTrue(Jobs.server.store().uploads.keys.any { "[attach]$it[/attach]" in sent.message })

        act.findViewById<View>(R.id.llCurrReview).performClick()
        act.findViewById<View>(R.id.ivFullReply).performClick()
        val left = Robolectric.buildActivity(FullReplyActivity::class.java, shadowOf(act).nextStartedActivityForResult.intent).setup()
        left.get().findViewById<jp.wasabeef.richeditor.RichEditor>(R.id.richEditor).html = "稍后再发"
        // Destroying without sending leaves "稍后再发" as the draft that the next full-screen reply
        // opens with.
        left.pause().stop().destroy()
        act.findViewById<View>(R.id.llCurrReview).performClick()
        val back = Robolectric.buildActivity(FullReplyActivity::class.java, shadowOf(act).nextStartedActivityForResult.intent).setup().get()
        assertEquals("稍后再发", back.findViewById<jp.wasabeef.richeditor.RichEditor>(R.id.richEditor).html)
        back.findViewById<View>(R.id.ll_right).performClick()
        Jobs.waitFor { back.isFinishing.takeIf { it } }
        // quotePid 0 shows that, once the floor reply was sent, llCurrReview targets the thread
        // rather than the earlier floor.
        assertEquals(0, Jobs.server.store().posts.values.first { it.authorid == me && it.message == "稍后再发" }.quotePid)
    }

    @Test
    fun aThumbnailAndAnImageInAPostOpenTheViewerOnThatImage() {
        // The image URLs are built from the server URL with its "api/" suffix replaced by "img/".
        val img = Jobs.server.url().removeSuffix("api/") + "img/"
        val pics = listOf("${img}a.png", "${img}b.png")
        val tid = Jobs.call("newthread", "auth" to Jobs.register().getString("auth"), "fid" to "2", "subject" to "两张图",
            "message" to pics.withIndex().joinToString("") { (i, u) -> "<img aid=\"${i + 1}\" src=\"$u\" data-src=\"$u\" w=\"8\" h=\"8\">" })
            .getJSONObject("data").getString("tid")
        PostListActivity.start(host, "2", "闲聊", "规则", "描述", "", 0, 0)
        val forum = Robolectric.buildActivity(PostListActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // In the forum list, tapping the second thumbnail opens the viewer on index 1.
        row(forum.findViewById(android.R.id.content), "两张图").findViewById<View>(R.id.imageViewTwo).performClick()
        assertEquals(1, viewer().currentItem)

        val act = open(tid).get()
        val web = Jobs.waitFor { recycler(act.findViewById(R.id.reviewContainer))?.let { r -> under(r).firstNotNullOfOrNull { it as? WebView } } }
        val listed = viewer()
        // As ClickEvent.js calls it: every picture as "id,refer,url", then the tapped one.
        (shadowOf(web).getJavascriptInterface("OpenImageBridge") as ImageClickJSBridge)
            .openImage(com.alibaba.fastjson.JSON.toJSONString(pics.map { "null,null,$it" }), pics[1])
        // The identity check waits for a newly opened viewer, not the one already showing from the
        // list.
        assertEquals(1, Jobs.waitFor { viewer().takeIf { it !== listed } }.currentItem)
    }
}
