/*
 * Shows the current user's dynamics by putting a DynamicFragment.DynamicListFragment into
 * flContainer, with a fixed title.
 */
package com.soltetec.qianliexianform.ui.activity

import com.soltetec.qianliexianform.R
import com.soltetec.qianliexianform.base.BaseBindingActivity
import com.soltetec.qianliexianform.databinding.ActivityMineDynamicBinding
import com.soltetec.qianliexianform.ui.fragment.DynamicFragment
import com.soltetec.qianliexianform.utils.FragmentUtils
import com.soltetec.qianliexianform.utils.UserDataHelper
import com.soltetec.qianliexianform.utils.databinding.ActivityDataBindingDelegate

class MineDynamicActivity : BaseBindingActivity() {

    override fun initListener() {
    }

    private val binding: ActivityMineDynamicBinding by ActivityDataBindingDelegate(ActivityMineDynamicBinding::class.java, this)

    override fun initData() {
        val userInfo = UserDataHelper.getInstance().getUserInfo()
        // The uid comes from the stored user and is null when none is stored. The first argument
        // is always an empty string.
        FragmentUtils.add(supportFragmentManager, DynamicFragment.DynamicListFragment.newInstance("", userInfo?.member_uid), R.id.flContainer)
    }

    override fun initView() {
        binding.toolBar.tvTitle.text = "我的动态"
    }
}
