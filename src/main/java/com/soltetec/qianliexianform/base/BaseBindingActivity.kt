/*
 * Base activity that runs the subclass setup hooks in a fixed order and styles the system bars
 * with ImmersionBar. onCreate keeps the state bundle, then calls initView, initData and
 * initListener, so views exist before data code runs. onStart applies either a transparent
 * full-screen status bar or a colored one that fits system windows, chosen by overridable flags.
 * One lazily built XPopup loading popup is shared by showLoadingView and hideLoadingView and
 * dismissed in onDestroy.
 */
package com.soltetec.qianliexianform.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.soltetec.qianliexianform.R
import com.soltetec.qianliexianform.listener.LoadView
import com.soltetec.qianliexianform.utils.tool.KeyboardUtils

abstract class BaseBindingActivity : AppCompatActivity(), LoadView {
    private var loadingPopupView: LoadingPopupView? = null
    protected var savedInstanceState: Bundle? = null
    override fun onStart() {
        super.onStart()
        // This runs on every onStart, so the bar styling is applied again each time the activity
        // becomes visible.
        if (needImmersionBar()) {
            if (needFullscreen()) {
                initFullScreenStatusBar()
            } else {
                ImmersionBar.with(this)
                        .fitsSystemWindows(true)
                        .statusBarDarkFont(false)
                        .statusBarColor(getStatusColor())
                        .navigationBarColor(getStatusColor())
                        .init()
            }
        }
    }

    // 透明状态栏，导航栏使用状态颜色
    protected fun initFullScreenStatusBar() {
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(false)
                .navigationBarColor(getStatusColor())
                .init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.savedInstanceState = savedInstanceState
        initView()
        initData()
        initListener()
    }

    private fun initStatusPageView() {}

    //是否需要全屏
    protected open fun needFullscreen(): Boolean = false

    protected open fun needImmersionBar(): Boolean = true
    /**
     * Returns a color resource id, not a color value, and it is used for both the status bar and
     * the navigation bar.
     */
    protected open fun getStatusColor(): Int = R.color.windowBackground

    protected open fun screenOrientationChanged(landscape: Boolean) {}

    override fun showLoadingView() {
        // Nothing happens once the activity is finishing. The popup is built once and reused, and
        // later calls show it only if it is not already showing.
        if (!this.isFinishing) {
            if (loadingPopupView == null) {
                loadingPopupView=XPopup.Builder(this)
                        .hasShadowBg(false) // 去掉半透明背景
                        .hasNavigationBar(false)
                        .dismissOnBackPressed(true)
                        .dismissOnTouchOutside(false)
                        .asLoading()
                loadingPopupView?.show()
            }else if (!(loadingPopupView?.isShow!!)) {
                loadingPopupView?.show()
            }
        }
    }

    override fun hideLoadingView() {
        if (!this.isFinishing) {
            // The popup is built here if needed so that delayDismiss has a target. This build
            // omits hasNavigationBar(false), so a popup first created here differs from one
            // created by showLoadingView.
            if (loadingPopupView == null) {
                loadingPopupView=XPopup.Builder(this)
                        .hasShadowBg(false) // 去掉半透明背景
                        .dismissOnBackPressed(true)
                        .dismissOnTouchOutside(false)
                        .asLoading()
            }
            // The popup is dismissed after 500 ms, so a quick show-then-hide still displays the
            // loader briefly.
            loadingPopupView?.delayDismiss(500)
        }
    }

    override fun showLoadingPage() {}

    override fun hideLoadingPage() {}

    override fun showErrorPage() {}

    protected open fun initStatusContainerView(): View {
        // Returns the first child of the content frame, which is the root of the layout passed to
        // setContentView.
        val windowView = window.decorView.findViewById<View>(android.R.id.content)
        return (windowView as ViewGroup).getChildAt(0)
    }

    override fun onDestroy() {
        // The loader is dismissed before super.onDestroy so that the popup does not outlive the
        // activity. The soft-input listener on this window is also unregistered.
        loadingPopupView?.let {
            if (!it.isDismiss) {
                it.dismiss()
            }
        }
        if (window != null)
            KeyboardUtils.unregisterSoftInputChangedListener(window)
        super.onDestroy()
    }

    protected open fun loadData() {

    }

    abstract fun initData()
    abstract fun initView()
    abstract fun initListener()
}
