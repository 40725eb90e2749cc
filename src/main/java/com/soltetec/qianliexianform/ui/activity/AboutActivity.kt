/*
 * Fills a static screen: initView writes a toolbar title and a fixed version string, while
 * initData and initListener are left empty.
 */
package com.soltetec.qianliexianform.ui.activity

import com.soltetec.qianliexianform.base.BaseBindingActivity
import com.soltetec.qianliexianform.databinding.ActivityAboutBinding
import com.soltetec.qianliexianform.utils.databinding.ActivityDataBindingDelegate

class AboutActivity : BaseBindingActivity() {

    private val binding by ActivityDataBindingDelegate(ActivityAboutBinding::class.java, this)

    override fun initView() {
        binding.toolBar.tvTitle.text = "关于"
        // The version text is a literal, not read from the package info.
        binding.tvVersion.text = "V1.0"
    }

    override fun initData() {

    }

    override fun initListener() {

    }
}
