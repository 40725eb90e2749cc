package com.soltetec.qianliexianform.listener;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;

/**
 * Registered on post WebViews as "OpenImageBridge"; assets/ClickEvent.js calls it when a picture,
 * a post link or an avatar in the post is tapped. Calls arrive on the WebView's JS thread.
 */
public class ImageClickJSBridge {
    private OnImageClickListener listener;

    public void setListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    /**
     * images: a JSON array with one "id,refer,url" entry per picture of the page ("null" where the
     * img has no such attribute); url: the tapped picture.
     */
    @JavascriptInterface
    public void openImage(String images, String url) {
        if (listener != null) {
            listener.onImageClick(JSON.parseArray(images, String.class).toArray(new String[0]), url);
        }
    }

    @JavascriptInterface
    public void openReview(String pid) {
        if (listener != null) {
            listener.onReviewClick(pid);
        }
    }

    @JavascriptInterface
    public void openAvatar(String uid) {
        if (listener != null) {
            listener.onAvatarClick(uid);
        }
    }

    public interface OnImageClickListener {
        void onImageClick(String[] imageUrls, String url);

        void onReviewClick(String pid);

        void onAvatarClick(String uid);
    }
}
