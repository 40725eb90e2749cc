/*
 * Drives SearchActivity under Robolectric against the server behind Jobs. Posts and users are
 * created through Jobs.call, then each test types into etContent, presses tvSearch and walks the
 * rendered views to find and click result rows. The shared rows helper finds list rows by text in
 * any of the activity's lists. After each click, shadowOf(activity).nextStartedActivity is read to
 * check which screen was launched and with which extras. Search history and hot keywords are
 * checked both on screen and in Jobs.server's store.
 */
package com.soltetec.qianliexianform.ui.activity

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.soltetec.qianliexianform.Jobs
import com.soltetec.qianliexianform.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Search: an empty search is ignored; a search fills 帖子; a result opens; the history comes back. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    /**
     * Depth-first search for list rows: a view counts as a row when its direct parent is a
     * RecyclerView, and it matches when any string Jobs.texts gathers from it contains text as a
     * substring. A matched row is returned without looking inside it. A row that doesn't match is
     * still a ViewGroup, so its children are searched, and leaf views that don't match give
     * nothing. A page whose list holds a row titled with the subject thus yields that one row
     * view, ready to be clicked.
     */
    private fun rows(v: View, text: String): List<View> = when {
        v.parent is RecyclerView && Jobs.texts(v).any { text in it } -> listOf(v)
        v is ViewGroup -> (0 until v.childCount).flatMap { rows(v.getChildAt(it), text) }
        else -> emptyList()
    }

    /**
     * The author's username goes into the subject, so searching for that name has a thread to
     * find; the tid is kept to check what the opened result carries.
     */
    @Test
    fun searchFillsPostsOpensAResultAndIsRemembered() {
        Jobs.signIn()
        val author = Jobs.register(Jobs.newName("kw"))
        val name = author.getString("member_username")
        // Its first image is an alt item (type "1", no aid), a row kind shown as text.
        val tid = Jobs.call("newthread", "auth" to author.getString("auth"), "fid" to "2", "subject" to "关于${name}的帖子",
            "message" to "<img type=\"1\" src=\"v.png\" videoid=\"9\">正文").getJSONObject("data").getString("tid")
        // With etContent still empty, pressing tvSearch must not build the result pages, so the
        // ViewPager keeps a null adapter.
        val a = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        a.findViewById<View>(R.id.tvSearch).performClick()
        assertNull(a.findViewById<ViewPager>(R.id.viewPager).adapter)

        a.findViewById<EditText>(R.id.etContent).setText(name)
        a.findViewById<View>(R.id.tvSearch).performClick()
        // The 用户 page shows the author's last thread title too: look in the 帖子 page only.
        Jobs.waitFor { a.supportFragmentManager.fragments.firstOrNull { it is SearchActivity.SearchPostListFragment }?.view
            ?.let { rows(it, "关于${name}的帖子").firstOrNull() } }.performClick()
        // nextStartedActivity returns the intent started by the row click; the tid is looked for
        // among all extras, so the check does not depend on the key it is stored under.
        val next = shadowOf(a).nextStartedActivity
        assertEquals(ReviewDetailActivity::class.java.name, next.component!!.className)
        assertTrue(next.extras!!.keySet().any { next.extras!!.get(it) == tid })

        // A second, fresh SearchActivity reads the history back; dropping and regaining focus on
        // etContent is what makes rvHistory show here, and the wait ends once the searched name
        // appears in it.
        val again = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val field = again.findViewById<EditText>(R.id.etContent)
        field.clearFocus()
        field.requestFocus()
        Jobs.waitFor { again.findViewById<View>(R.id.rvHistory).takeIf { Jobs.texts(it).contains(name) } }
    }

    /**
     * Searching for another user's name and switching to the 用户 tab must list that user, and the
     * row must open UserDetailActivity with their uid.
     */
    @Test
    fun searchFillsUsersAndAUserOpensTheirProfile() {
        Jobs.signIn()
        val other = Jobs.register(Jobs.newName("who"))
        val name = other.getString("member_username")
        val a = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        a.findViewById<EditText>(R.id.etContent).setText(name)
        a.findViewById<View>(R.id.tvSearch).performClick()
        // Finds the 用户 tab by walking tabLayout depth-first for the first clickable view whose
        // texts are exactly that one string; the tab is not looked up by id.
        fun tab(v: View): View? = if (v.hasOnClickListeners() && Jobs.texts(v) == listOf("用户")) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { tab(g.getChildAt(it)) } }
        tab(a.findViewById(R.id.tabLayout))!!.performClick()
        val pager = a.findViewById<ViewPager>(R.id.viewPager)
        // The 用户 page is the pager's second page, index 1.
        assertEquals(1, pager.currentItem)
        val row = Jobs.waitFor { rows(pager, name).firstOrNull() }
        row.performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(UserDetailActivity::class.java.name, next.component!!.className)
        assertEquals(other.getString("member_uid"), next.getStringExtra("uid"))
    }

    /**
     * Only the single search for old carries the user's auth, so old is the entry expected in this
     * user's history; the six searches for hot are sent without auth, and rvHot is later expected
     * to list hot. The thread's subject is 建议 followed by hot, so typing that prefix can suggest
     * it.
     */
    @Test
    fun hotKeywordsSuggestionsWhileTypingAndDeletingAHistoryEntry() {
        val me = Jobs.signIn()
        val hot = Jobs.newName("hot")
        val old = Jobs.newName("old")
        repeat(6) { Jobs.call("search", "keyword" to hot, "type" to "thread") }
        Jobs.call("search", "auth" to me.auth, "keyword" to old, "type" to "thread")
        val subject = "建议${hot}帖"
        Jobs.thread(Jobs.register(), subject)
        val a = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val field = a.findViewById<EditText>(R.id.etContent)
        field.clearFocus()
        field.requestFocus()
        // The delete goes through ivDelete inside the history row holding old; the test then waits
        // for rvHistory to drop it and checks that the server store kept no search with that
        // keyword.
        Jobs.waitFor { rows(a.findViewById(R.id.rvHistory), old).firstOrNull() }.findViewById<View>(R.id.ivDelete).performClick()
        Jobs.waitFor { a.findViewById<View>(R.id.rvHistory).takeIf { old !in Jobs.texts(it) } }
        assertTrue(Jobs.server.store().searches.none { it.keywords == old })

        // Tapping a hot keyword copies it into etContent and shows llResult.
        Jobs.waitFor { rows(a.findViewById(R.id.rvHot), hot).firstOrNull() }.performClick()
        assertEquals(hot, field.text.toString())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.llResult).visibility)

        // Emptying the field must hide llResult again before the suggestion step starts.
        field.setText("")
        Jobs.waitFor { a.findViewById<View>(R.id.llResult).takeIf { it.visibility == View.GONE } }
        // Typing 建议 plus hot, a prefix of subject, must list the full subject in rvKeyword.
        // Picking it replaces the field's text with that subject and records a search under this
        // user's uid, which the last wait looks for in the store.
        field.setText("建议$hot")
        Jobs.waitFor { rows(a.findViewById(R.id.rvKeyword), subject).firstOrNull() }.performClick()
        assertEquals(subject, field.text.toString())
        Jobs.waitFor { Jobs.server.store().searches.firstOrNull { it.uid == me.member_uid!!.toInt() && it.keywords == subject } }
    }
}
