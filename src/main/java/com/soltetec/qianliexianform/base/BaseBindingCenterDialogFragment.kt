/*
 * Base centered dialog fragment: it applies a dialog theme and sizes its window to a fraction of
 * the screen width once the activity exists. After the view is created it runs initData, initView
 * and initListener, with data before view, the reverse of the activity base. show goes through a
 * commit that allows state loss, so showing after the state is saved does not throw. A lazily
 * built loading popup is shared by show and hide, and cancelLoadingView controls whether back
 * press cancels it.
 */
package com.soltetec.qianliexianform.base

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.soltetec.qianliexianform.R

abstract class BaseBindingCenterDialogFragment : AppCompatDialogFragment() {

    private var loadingPopupView: LoadingPopupView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (dialog != null && dialog!!.window != null && context != null) {
            val window = dialog!!.window
            val windowParams = window!!.attributes

            val dm = context!!.resources.displayMetrics
            // For example, on a 1080 px wide screen with the default 4/5 ratio the dialog is 864
            // px wide, and its height wraps the content.
            windowParams.width = (dm.widthPixels * initDialogWidth()).toInt()
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = windowParams
        }
    }

    private fun showAllowingStateLoss(manager: FragmentManager, tag: String?) {
        try {
            // Because the stock show() is bypassed, DialogFragment's private dismissed and
            // shown-by-me flags are set by reflection, as show() sets them. If a field is missing,
            // the error is printed and the transaction still goes ahead.
            val dismissed = DialogFragment::class.java.getDeclaredField("mDismissed")
            dismissed.isAccessible = true
            dismissed[this] = false
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        try {
            val shown = DialogFragment::class.java.getDeclaredField("mShownByMe")
            shown.isAccessible = true
            shown[this] = true
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        val ft = manager.beginTransaction()
        ft.add(this, tag)
        // Unlike commit(), this does not throw after the FragmentManager has saved its state, but
        // the add can be lost if the activity is later restored.
        ft.commitAllowingStateLoss()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        showAllowingStateLoss(manager, tag)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initView()
        initListener()
    }

    protected open fun hideLoadingView() {
        if (loadingPopupView == null) {
            loadingPopupView = XPopup.Builder(context)
                    .hasShadowBg(false) // 去掉半透明背景
                    .dismissOnBackPressed(cancelLoadingView())
                    .dismissOnTouchOutside(false)
                    .asLoading()
        }
        // The popup is dismissed after a 500 ms delay, so a short load still shows the loader
        // briefly.
        loadingPopupView?.delayDismiss(500)
    }

    protected open fun showLoadingView() {
        if (loadingPopupView == null) {
            loadingPopupView = XPopup.Builder(context)
                    .hasShadowBg(false) // 去掉半透明背景
                    .dismissOnBackPressed(cancelLoadingView())
                    .dismissOnTouchOutside(false)
                    .asLoading()
            loadingPopupView?.show()
        }else if (!(loadingPopupView?.isShow!!)) {
            loadingPopupView?.show()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * This is read only when the popup is first built, so changing its result afterwards has no
     * effect on an existing popup.
     */
    protected open fun cancelLoadingView(): Boolean = true

    abstract fun initData()
    abstract fun initView()
    abstract fun initListener()

    /**
     * The fraction of screen width used for the dialog window in onActivityCreated.
     */
    open fun initDialogWidth(): Float = 4f / 5f
}
