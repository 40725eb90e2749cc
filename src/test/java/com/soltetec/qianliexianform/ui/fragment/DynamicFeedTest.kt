/*
 * Builds a small follow graph on the server and checks the three tabs of DynamicFragment inside
 * MainActivity. Three users are registered, and me follows one of them as special and another
 * plainly, then is stored through UserDataHelper as the logged-in user. Once the pager is moved to
 * the dynamic page, each child fragment's RecyclerView is laid out so its rows get view holders.
 * The rows are read by their tvUsername text and then clicked to check the thread and profile
 * intents.
 */
package com.soltetec.qianliexianform.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.fastjson.JSON
import com.soltetec.qianliexianform.Jobs
import com.soltetec.qianliexianform.R
import com.soltetec.qianliexianform.model.UserInfoModel
import com.soltetec.qianliexianform.ui.activity.MainActivity
import com.soltetec.qianliexianform.ui.activity.ReviewDetailActivity
import com.soltetec.qianliexianform.ui.activity.UserDetailActivity
import com.soltetec.qianliexianform.utils.UserDataHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DynamicFeedTest {
    /**
     * Posts a thread in fid 3, with the subject echoed in the body, and returns its tid.
     */
    private fun post(user: com.alibaba.fastjson.JSONObject, subject: String) =
        Jobs.call("newthread", "auth" to user.getString("auth"), "fid" to "3", "subject" to subject, "message" to "正文$subject")
            .getJSONObject("data").getString("tid")

    @Test
    fun theThreeTabsShowFollowedSpecialAndAllPostsNewestFirst() {
        val special = Jobs.register()
        val followed = Jobs.register()
        val me = Jobs.register()
        val tid = post(special, "特别${Jobs.newName()}")
        // The author replying to their own thread gives the feeds a second item by the same user.
        Jobs.call("sendreply", "auth" to special.getString("auth"), "tid" to tid, "message" to "自己顶一下")
        post(followed, "关注${Jobs.newName()}")
        Jobs.call("follow", "auth" to me.getString("auth"), "fuid" to special.getString("member_uid"), "special" to 1)
        Jobs.call("follow", "auth" to me.getString("auth"), "fuid" to followed.getString("member_uid"))
        UserDataHelper.getInstance().updateUserInfo(JSON.toJavaObject(me, UserInfoModel::class.java))

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Index 2 of the main pager holds the dynamic page.
        main.findViewById<ViewPager>(R.id.viewPager).currentItem = 2
        val dynamic = Jobs.waitFor { main.supportFragmentManager.fragments.firstOrNull { it is DynamicFragment } }
        assertEquals(listOf("我的关注", "特别关注", "动态大厅"), Jobs.texts(dynamic.requireView().findViewById(R.id.tabLayout)))
        val lists = Jobs.waitFor { dynamic.childFragmentManager.fragments.takeIf { it.size == 3 } }
            .map { it.requireView().findViewById<RecyclerView>(R.id.recyclerView) }
        // Waits for the list to have items, then measures it and lays it out 1080 by 20000 so
        // every position has a bound view holder; rows lacking tvUsername are dropped.
        fun names(list: RecyclerView) = Jobs.waitFor { list.takeIf { it.adapter!!.itemCount > 0 } }.let {
            it.measure(0, 0); it.layout(0, 0, 1080, 20000)
            (0 until it.adapter!!.itemCount).map { i -> it.findViewHolderForAdapterPosition(i)!!.itemView }
                .filter { row -> row.findViewById<View>(R.id.tvUsername) != null } // not the load-more footer
        }
        val name = { row: View -> row.findViewById<TextView>(R.id.tvUsername).text.toString() }
        val a = special.getString("member_username")
        val b = followed.getString("member_username")
        // Newest first in 我的关注: the followed user's thread was made last, before it came the
        // special user's reply, and before that the thread itself, giving b, a, a. 特别关注 holds only
        // the special user's two items, and 动态大厅 starts with b.
        assertEquals(listOf(b, a, a), names(lists[0]).map(name))
        val specialRows = names(lists[1])
        assertEquals(listOf(a, a), specialRows.map(name))
        assertEquals(b, name(names(lists[2])[0]))

        // Row 1 of the special tab is the older item, the thread, so it opens ReviewDetailActivity
        // with its tid; the avatar in row 0 opens the special user's profile.
        specialRows[1].performClick()
        val thread = shadowOf(main).nextStartedActivity
        assertEquals(ReviewDetailActivity::class.java.name, thread.component!!.className)
        assertEquals(tid, thread.getStringExtra("id"))
        specialRows[0].findViewById<View>(R.id.ivAvatar).performClick()
        val user = shadowOf(main).nextStartedActivity
        assertEquals(UserDetailActivity::class.java.name, user.component!!.className)
        assertEquals(special.getString("member_uid"), user.getStringExtra("uid"))
    }
}
