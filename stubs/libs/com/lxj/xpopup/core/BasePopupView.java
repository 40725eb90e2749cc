// Stand-in for XPopup's BasePopupView (com.lxj.xpopup, not served here): a popup shown in a plain Android dialog.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

public class BasePopupView {
    protected final Dialog dialog;

    public BasePopupView(Dialog dialog) {
        this.dialog = dialog;
    }

    public BasePopupView show() {
        if (!dialog.isShowing()) dialog.show();
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void delayDismiss(long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(this::dismiss, delay);
    }

    public boolean isShow() {
        return dialog.isShowing();
    }

    public boolean isDismiss() {
        return !dialog.isShowing();
    }
}
