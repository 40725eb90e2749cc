/*
 * Reacts to a choice in a popup list for one user row: option 0 calls cancelSpecialFollow, and any
 * other index calls cancelFollow, each with the user's uid and the row position.
 */
package com.soltetec.qianliexianform.ui.activity

import com.lxj.xpopup.interfaces.OnSelectListener
import com.soltetec.qianliexianform.model.FollowUser

class UserSpecialFollowSelectListener(
    private val fragment:SearchActivity.SearchUserListFragment,
    private val item:FollowUser,
    private val position:Int
): OnSelectListener {
    override fun onSelect(pos: Int, text: String?) {
        when(pos) {
            0 -> {
                fragment.cancelSpecialFollow(item.uid, position)
            }
            else -> {
                fragment.cancelFollow(item.uid, position)
            }
        }
    }
}
