/*
 * Checks the favourites screen, CollectActivity, against the server's store. Before each test a
 * fresh user signs in and favourites two threads by another author, the older one first. open then
 * builds the screen and waits until the list shows the older thread. icon reads which drawable
 * resource an ImageView was created from, and that is how the like and favourite states are
 * checked after each click.
 */
package com.soltetec.qianliexianform.ui.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soltetec.qianliexianform.Jobs
import com.soltetec.qianliexianform.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** My favourites, and like and unfavourite from its rows. */
@RunWith(RobolectricTestRunner::class)
class CollectTest {
    /**
     * Built with the class instance, so each test gets its own author for the two threads.
     */
    private val author = Jobs.register()
    private lateinit var tids: List<String>
    private lateinit var me: String

    @Before
    fun favouriteTwo() {
        val mine = Jobs.signIn()
        me = mine.member_uid!!
        tids = listOf("旧帖", "新帖").map { Jobs.thread(author, it) }
        // Order matters: 旧帖 is created and favourited first, so a newest-first list puts 新帖 at row
        // 0 and 旧帖 at row 1.
        tids.forEach { Jobs.call("common_favorite", "auth" to mine.auth, "id" to it, "type" to "tid", "operation" to "add") }
    }

    private fun open(): Pair<CollectActivity, RecyclerView> {
        val a = Robolectric.buildActivity(CollectActivity::class.java).setup().get()
        return a to Jobs.waitFor { a.findViewById<RecyclerView>(R.id.recyclerView)?.takeIf { Jobs.texts(it).contains("旧帖") } }
    }

    private fun icon(row: View, id: Int) = shadowOf(row.findViewById<ImageView>(id).drawable).createdFromResId

    @Test
    fun myFavouritesListNewestFirstAndARowOpensTheThread() {
        val (a, list) = open()
        assertTrue(Jobs.texts(list.getChildAt(0)).contains("新帖"))
        assertTrue(Jobs.texts(list.getChildAt(1)).contains("旧帖"))
        list.getChildAt(1).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(ReviewDetailActivity::class.java.name, next.component!!.className)
        // Checks only that some extra holds the tid of 旧帖, whatever key carries it.
        assertTrue(next.extras!!.keySet().any { next.extras!!.get(it) == tids[0] })
    }

    @Test
    fun likeFromARowFlipsIconAndCountAndCountsOncePerUser() {
        val (_, list) = open()
        list.getChildAt(0).findViewById<View>(R.id.llLike).performClick()
        Jobs.waitFor { list.getChildAt(0).takeIf { icon(it, R.id.ivLike) == R.mipmap.ic_liked } }
        assertEquals("1", list.getChildAt(0).findViewById<TextView>(R.id.tvLikeNum).text.toString())
        // tids[1] is 新帖, the thread in row 0; its likers must hold this user's uid exactly once.
        assertEquals(setOf(me.toInt()), Jobs.server.store().topics[tids[1].toInt()]!!.likers)
        list.getChildAt(0).findViewById<View>(R.id.llLike).performClick()
        Jobs.waitFor { list.getChildAt(0).takeIf { icon(it, R.id.ivLike) == R.mipmap.ic_do_like } }
        assertTrue(Jobs.server.store().topics[tids[1].toInt()]!!.likers.isEmpty())
    }

    @Test
    fun unfavouriteFromARowFlipsTheIconAndTheThreadLeavesMyFavourites() {
        val (_, list) = open()
        assertEquals(R.mipmap.ic_collected, icon(list.getChildAt(0), R.id.ivCollect))
        list.getChildAt(0).findViewById<View>(R.id.llCollect).performClick()
        Jobs.waitFor { list.getChildAt(0).takeIf { icon(it, R.id.ivCollect) == R.mipmap.ic_gray_collect } }
        val left = Jobs.server.store().favorites.filter { it.uid == me.toInt() }.map { it.tid.toString() }
        assertEquals(listOf(tids[0]), left)
        // Reopening reads the list again from the server, and only 旧帖 should remain.
        assertFalse(Jobs.texts(open().second).contains("新帖"))
    }
}
