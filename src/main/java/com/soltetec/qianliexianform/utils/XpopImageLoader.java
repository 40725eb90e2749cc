/*
 * Image loader handed to XPopup's image viewer; its snapshot step loads the given uri with Glide
 * straight into the supplied ImageView.
 */
package com.soltetec.qianliexianform.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.lxj.xpopup.core.ImageViewerPopupView;
import com.lxj.xpopup.interfaces.XPopupImageLoader;
import com.lxj.xpopup.photoview.PhotoView;

import java.io.File;

public class XpopImageLoader implements XPopupImageLoader {
    @Override
    public void loadSnapshot(Object uri, PhotoView snapshotView, ImageView imageView) {
        // Glide is bound to the ImageView's context, so the request follows that context's
        // lifecycle; the uri object is passed through unchanged, whatever its type.
        Glide.with(imageView.getContext()).load(uri).into(imageView);
    }

    @Override
    public File getImageFile(Context context, Object uri) {
        return null;
    }

    @Override
    public View loadImage(int position, Object uri, ImageViewerPopupView popupView, PhotoView photoView, ProgressBar progressBar) {
        return null;
    }

}
