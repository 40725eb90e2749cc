// Stand-in for XPopup's SmartGlideImageLoader (com.lxj.xpopup, not served here): loads viewer images with Glide.
package com.lxj.xpopup.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.lxj.xpopup.core.ImageViewerPopupView;
import com.lxj.xpopup.interfaces.XPopupImageLoader;
import com.lxj.xpopup.photoview.PhotoView;

import java.io.File;

public class SmartGlideImageLoader implements XPopupImageLoader {
    @Override
    public void loadSnapshot(Object uri, PhotoView snapshot, ImageView srcView) {
        Glide.with(snapshot).load(uri).into(snapshot);
    }

    @Override
    public View loadImage(int position, Object uri, ImageViewerPopupView popupView, PhotoView snapshot, ProgressBar progressBar) {
        // progressBar goes unused, unlike XPopup's loader, which shows it while the image loads.
        loadSnapshot(uri, snapshot, null);
        return snapshot;
    }

    @Override
    public File getImageFile(Context context, Object uri) {
        try {
            return Glide.with(context).downloadOnly().load(uri).submit().get();
        } catch (Exception e) {
            return null;
        }
    }
}
