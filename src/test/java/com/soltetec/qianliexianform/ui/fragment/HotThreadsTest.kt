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
        Jobs.call("newthread", "auth" to auth, "fid" to "2", "subject" to "热帖${Jobs.newName()}", "message" to "大家好")
        val top = Jobs.call("get_thread_hot", "page" to 1, "version" to "1.0")
            .getJSONObject("data").getJSONArray("threadhot_list").getJSONObject(0)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        val list = Jobs.waitFor {
            main.supportFragmentManager.fragments.firstOrNull { it is HotFragment }?.childFragmentManager?.fragments
                ?.firstOrNull()?.view?.findViewById<RecyclerView>(R.id.recyclerView)
                ?.takeIf { Jobs.texts(it).contains(top.getString("subject")) }
        }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(Jobs.texts(row).containsAll(listOf(top.getString("author"), top.getString("subject"))))

        row.performClick()
        val thread = shadowOf(main).nextStartedActivity
        assertEquals(ReviewDetailActivity::class.java.name, thread.component!!.className)
        assertEquals(top.getString("tid"), thread.getStringExtra("id"))
        row.findViewById<android.view.View>(R.id.tvFloor).performClick()
        val forum = Jobs.waitFor { shadowOf(main).nextStartedActivity }
        assertEquals(PostListActivity::class.java.name, forum.component!!.className)
        assertEquals(top.getString("fid"), forum.getStringExtra("id"))
    }
}
