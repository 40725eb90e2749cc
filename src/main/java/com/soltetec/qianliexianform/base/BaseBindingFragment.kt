/*
 * Gives fragments one loading popup per view. showLoadingView builds the XPopup loading dialog on
 * first use, keeps it in loadingPopupView and reuses it after that. hideLoadingView asks it to
 * delayDismiss(500). onDestroyView closes and forgets it. The three page-level LoadView calls do
 * nothing here.
 */
package com.soltetec.qianliexianform.base

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.soltetec.qianliexianform.listener.LoadView

/**
 * The fragment twin of BaseBindingActivity: the layout is inflated by Fragment(layoutId), then
 * initView, initData and initListener run in that order once the view exists.
 */
abstract class BaseBindingFragment(@LayoutRes layoutId: Int) : Fragment(layoutId), LoadView {
    private var loadingPopupView: LoadingPopupView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        initListener()
    }

    override fun showLoadingView() {
        // Before the fragment is attached, or after it is detached, there is no context, so
        // nothing is shown.
        val context = context ?: return
        val popup = loadingPopupView ?: XPopup.Builder(context)
            .hasShadowBg(false)
            .dismissOnBackPressed(true)
            .dismissOnTouchOutside(false)
            .asLoading()
            .also { loadingPopupView = it }
        // A popup that is already on screen is not shown a second time.
        if (!popup.isShow) popup.show()
    }

    override fun hideLoadingView() {
        loadingPopupView?.delayDismiss(500)
    }

    override fun showLoadingPage() {}

    override fun hideLoadingPage() {}

    override fun showErrorPage() {}

    override fun onDestroyView() {
        loadingPopupView?.let { if (!it.isDismiss) it.dismiss() }
        // Dropping the reference means the next view builds a fresh popup.
        loadingPopupView = null
        super.onDestroyView()
    }

    abstract fun initListener()
    abstract fun initView()
    abstract fun initData()
}
