// Stand-in for XPopup's LoadingPopupView (com.lxj.xpopup, not served here): a dialog holding a spinner.
package com.lxj.xpopup.impl;

import android.app.Dialog;

import com.lxj.xpopup.core.BasePopupView;

public class LoadingPopupView extends BasePopupView {
    public LoadingPopupView(Dialog dialog) {
        super(dialog);
    }
}
