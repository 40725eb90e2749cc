// Stand-in for XPopup's OnSrcViewUpdateListener (com.lxj.xpopup, not served here): told the page the image viewer shows.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.ImageViewerPopupView;

public interface OnSrcViewUpdateListener {
    void onSrcViewUpdate(ImageViewerPopupView popupView, int position);
}
