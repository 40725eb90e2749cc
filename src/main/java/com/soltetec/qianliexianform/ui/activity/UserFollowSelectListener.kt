/*
 * Reacts to a choice in a popup list for one user row: option 0 calls changeFollow with the user's
 * followed flag, uid, 1 and the row position, and any other option cancels the follow.
 */
package com.soltetec.qianliexianform.ui.activity

import com.lxj.xpopup.interfaces.OnSelectListener
import com.soltetec.qianliexianform.model.FollowUser

class UserFollowSelectListener(
    private val fragment:SearchActivity.SearchUserListFragment,
    private val item:FollowUser,
    private val position:Int
): OnSelectListener {
    override fun onSelect(pos: Int, text: String?) {
        when(pos) {
            0  -> {
                fragment.changeFollow(item.followed, item.uid, 1, position)
            }
            else -> {
                fragment.cancelFollow(item.uid, position)
            }
        }
    }
}
