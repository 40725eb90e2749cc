// Stand-in for XPopup's PhotoView (com.lxj.xpopup, not served here): the image view of one viewer page.
package com.lxj.xpopup.photoview;

import android.content.Context;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    public PhotoView(Context context) {
        super(context);
    }
}
