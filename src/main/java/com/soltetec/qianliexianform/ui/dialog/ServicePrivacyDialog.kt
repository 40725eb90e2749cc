/*
 * A centered, non-cancellable dialog shows a consent message with two tappable links that open web
 * pages in a browser, then passes the user's choice to listeners. onCreateView creates the binding
 * that initView and initListener read, so those two only work after it has run. Listeners set
 * through setListener are kept only in fields, and a tap before they are set reaches no listener.
 */
package com.soltetec.qianliexianform.ui.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.soltetec.qianliexianform.R
import com.soltetec.qianliexianform.base.BaseBindingCenterDialogFragment
import com.soltetec.qianliexianform.databinding.DialogServicePrivacyBinding
import com.soltetec.qianliexianform.listener.DialogAction
import com.soltetec.qianliexianform.utils.CommonUtils
import com.soltetec.qianliexianform.utils.CustomClickableSpan
import com.soltetec.qianliexianform.utils.SpanUtils
import com.soltetec.qianliexianform.utils.addTextWithColor

class ServicePrivacyDialog : BaseBindingCenterDialogFragment() {
    private lateinit var binding: DialogServicePrivacyBinding
    private var confirmListener: DialogAction.ActionListener? = null
    private var cancelListener: DialogAction.ActionListener? = null
    /**
     * Both listeners are always replaced together. A listener is only called if it was set before
     * its button is tapped.
     */
    fun setListener(confirmListener: DialogAction.ActionListener,cancelListener: DialogAction.ActionListener){
        this.cancelListener=cancelListener
        this.confirmListener=confirmListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding= DataBindingUtil.inflate(inflater, R.layout.dialog_service_privacy,container,false)
        return binding.root
    }

    override fun initData() {
        // Together with the next line, this leaves the two buttons as the only way to close the
        // dialog. Outside taps and the back key do nothing. While dialog is null, both calls are
        // skipped.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
    }

    override fun initView() {
        // The message is built as colored segments in reading order. Each link segment is followed
        // by setBold and setClickSpan before the next segment is added, and create writes the
        // result into the text view.
        SpanUtils.with(binding.tvPrivacy)
            .addTextWithColor("为了使用户感受到更优质的服务和愉快的体验，同时保障用户的信息和隐私安全。请仔细阅读", 15, Color.parseColor("#FF5C5C7E"))
            .addTextWithColor("用户协议", 15,Color.parseColor("#FF7F5AFF")).setBold()
            .setClickSpan(object : CustomClickableSpan(Color.parseColor("#FF5C5C7E"),true){
                override fun onClick(widget: View) {
                    // context is passed as is, so it may be null if the fragment is detached when
                    // the link is tapped.
                    CommonUtils.startBrowser(context,"https://www.app-site.example/user_agreement.html")
                }
            })
            .addTextWithColor("和",15,Color.parseColor("#FF5C5C7E"))
            .addTextWithColor("隐私政策",15,Color.parseColor("#FF7F5AFF")).setBold()
            .setClickSpan(object : CustomClickableSpan(Color.parseColor("#FF5C5C7E"),true){
                override fun onClick(widget: View) {
                    CommonUtils.startBrowser(context,"https://www.app-site.example/privacy_policy.html")
                }
            })
            .addTextWithColor("，以知晓我们的产品运营方式与数据处理方式，点击同意并继续即表示您本人确认过并同意。",15,Color.parseColor("#FF5C5C7E"))
            .create()
    }

    override fun initListener() {
        binding.tvCancel.setOnClickListener {
           cancelListener?.onClick()
            // The listener runs first, then the dialog closes. Allowing state loss lets the
            // dismiss go through even after the fragment's state has been saved.
            dismissAllowingStateLoss()
        }
        binding.tvConfirm.setOnClickListener {
            // Confirm does not dismiss the dialog, so closing it after agreement is left to the
            // listener.
            confirmListener?.onClick()
        }
    }
}
