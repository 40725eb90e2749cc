/*
 * Pushes two new threads to the top of the server's hot list by replying to them. It then checks
 * that HotFragment's first list shows the top thread first, and that this row opens the thread
 * and, through tvFloor, its forum. hot reads the first entry of page 1 of get_thread_hot, and
 * onTop posts a thread and keeps replying until hot returns its tid.
 */
package com.soltetec.qianliexianform.ui.fragment

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.soltetec.qianliexianform.Jobs
import com.soltetec.qianliexianform.R
import com.soltetec.qianliexianform.ui.activity.MainActivity
import com.soltetec.qianliexianform.ui.activity.PostListActivity
import com.soltetec.qianliexianform.ui.activity.ReviewDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HotThreadsTest {
    @Test
    fun hotThreadsShowTheServersTopRowAndOpenThreadAndForum() {
        val auth = Jobs.register().getString("auth")
        fun hot() = Jobs.call("get_thread_hot", "page" to 1, "version" to "1.0")
            .getJSONObject("data").getJSONArray("threadhot_list").getJSONObject(0)
        // A new thread, replied to until it leads the hot list.
        fun onTop(message: String) = Jobs.call("newthread", "auth" to auth, "fid" to "2", "subject" to "热帖${Jobs.newName()}",
            "message" to message).getJSONObject("data").getString("tid").let { tid ->
            var replies = 0
            // Stops when the thread leads or after 500 replies; replies++ runs only once the tid
            // comparison fails, and the values 0 to 499 pass the check, so at most 500 replies are
            // sent per thread.
            while (hot().getString("tid") != tid && replies++ < 500) Jobs.call("sendreply", "auth" to auth, "tid" to tid, "message" to "顶")
        }
        // Row kinds with no layout or no size of their own: a first image that is an alt item
        // (type "1", no aid), and a single image without w and h.
        onTop("大家好<img type=\"1\" src=\"v.png\" videoid=\"9\">")
        // The image thread is made last, so it has to overtake the first one, and top is read
        // after both.
        onTop("<img aid=\"1\" src=\"${Jobs.server.url()}i1.png\" data-src=\"${Jobs.server.url()}t1.png\">")
        val top = hot()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        // The main pager's index 1 holds the hot page; the wait ends when the first child
        // fragment's RecyclerView shows the top subject.
        val list = Jobs.waitFor {
            main.supportFragmentManager.fragments.firstOrNull { it is HotFragment }?.childFragmentManager?.fragments
                ?.firstOrNull()?.view?.findViewById<RecyclerView>(R.id.recyclerView)
                ?.takeIf { Jobs.texts(it).contains(top.getString("subject")) }
        }
        // Laying the list out on a tall 1080 by 20000 area gives the first rows view holders to
        // read.
        list.measure(0, 0); list.layout(0, 0, 1080, 20000)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(Jobs.texts(row).containsAll(listOf(top.getString("author"), top.getString("subject"))))
        // The first two rows must be bound with view types 300 and 400, in that order.
        assertEquals(listOf(300, 400), (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemViewType })

        row.performClick()
        val thread = shadowOf(main).nextStartedActivity
        assertEquals(ReviewDetailActivity::class.java.name, thread.component!!.className)
        assertEquals(top.getString("tid"), thread.getStringExtra("id"))
        // tvFloor inside the same row opens PostListActivity with the thread's fid; the test waits
        // for that start instead of reading it at once.
        row.findViewById<android.view.View>(R.id.tvFloor).performClick()
        val forum = Jobs.waitFor { shadowOf(main).nextStartedActivity }
        assertEquals(PostListActivity::class.java.name, forum.component!!.className)
        assertEquals(top.getString("fid"), forum.getStringExtra("id"))
    }
}
