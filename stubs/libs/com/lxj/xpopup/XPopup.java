// Stand-in for XPopup (com.lxj.xpopup, not served here): the popups are plain Android dialogs. Confirm and list
// popups are android.app.AlertDialogs (lists as a ListView set with setView); the loading popup is a Dialog with a
// spinner; the image viewer is a full-screen Dialog.
package com.lxj.xpopup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.ImageViewerPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import com.lxj.xpopup.interfaces.XPopupImageLoader;

import java.util.Collections;
import java.util.List;

public class XPopup {
    public static class Builder {
        private final Context context;
        private boolean shadowBg = true, backDismiss = true, outsideDismiss = true, dark;
        private View atView;
        private int maxHeight;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder hasShadowBg(boolean hasShadowBg) {
            shadowBg = hasShadowBg;
            return this;
        }

        /** A dialog window already keeps clear of the navigation bar, so this changes nothing. */
        public Builder hasNavigationBar(boolean hasNavigationBar) {
            return this;
        }

        public Builder dismissOnBackPressed(boolean dismiss) {
            backDismiss = dismiss;
            return this;
        }

        public Builder dismissOnTouchOutside(boolean dismiss) {
            outsideDismiss = dismiss;
            return this;
        }

        /**
         * Only the confirm and list popups follow the dark theme here; the loading popup and image
         * viewer ignore it, unlike XPopup's.
         */
        public Builder isDarkTheme(boolean isDarkTheme) {
            dark = isDarkTheme;
            return this;
        }

        public Builder atView(View view) {
            atView = view;
            return this;
        }

        public Builder maxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        public LoadingPopupView asLoading() {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(new ProgressBar(context));
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            return new LoadingPopupView(apply(dialog));
        }

        public BasePopupView asConfirm(CharSequence title, CharSequence content, OnConfirmListener listener) {
            return new BasePopupView(apply(alert().setTitle(title).setMessage(content)
                    .setPositiveButton("确定", (d, which) -> listener.onConfirm())
                    .setNegativeButton("取消", null).create()));
        }

        /**
         * iconIds are never shown, unlike XPopup, which draws each icon beside its row.
         */
        public BasePopupView asAttachList(String[] data, int[] iconIds, OnSelectListener listener) {
            return list(null, data, listener);
        }

        public BasePopupView asBottomList(CharSequence title, String[] data, OnSelectListener listener) {
            return list(title, data, listener);
        }

        public ImageViewerPopupView asImageViewer(ImageView srcView, Object url, XPopupImageLoader loader) {
            return asImageViewer(srcView, 0, Collections.singletonList(url), null, loader);
        }

        public ImageViewerPopupView asImageViewer(ImageView srcView, int currentPosition, List<?> urls,
                                                  OnSrcViewUpdateListener listener, XPopupImageLoader loader) {
            Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            return new ImageViewerPopupView(apply(dialog), srcView, currentPosition, urls, listener, loader);
        }

        private AlertDialog.Builder alert() {
            return new AlertDialog.Builder(context, dark ? android.R.style.Theme_DeviceDefault_Dialog_Alert
                    : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        }

        /**
         * The rows of data in a ListView no taller than maxHeight; a picked row closes the popup, then reaches listener.
         * A bottom list (one with a title, even "") sits at the bottom; an attach list sits below atView.
         */
        private BasePopupView list(CharSequence title, String[] data, OnSelectListener listener) {
            ListView listView = new ListView(context) {
                @Override
                protected void onMeasure(int widthSpec, int heightSpec) {
                    super.onMeasure(widthSpec, maxHeight > 0 ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightSpec);
                }
            };
            AlertDialog.Builder builder = alert().setView(listView);
            if (!TextUtils.isEmpty(title)) builder.setTitle(title);
            AlertDialog dialog = builder.create();
            listView.setAdapter(new ArrayAdapter<>(dialog.getContext(), android.R.layout.simple_list_item_1, data));
            listView.setOnItemClickListener((parent, view, position, id) -> {
                dialog.dismiss();
                listener.onSelect(position, data[position]);
            });
            Window window = dialog.getWindow();
            if (title != null) window.setGravity(Gravity.BOTTOM);
            // The list always opens below atView, while XPopup shows an attach list above it when
            // there is more room there.
            if (atView != null) {
                int[] at = new int[2];
                atView.getLocationOnScreen(at);
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.TOP | Gravity.START;
                params.x = at[0];
                params.y = at[1] + atView.getHeight();
                window.setAttributes(params);
            }
            return new BasePopupView(apply(dialog));
        }

        private Dialog apply(Dialog dialog) {
            dialog.setCanceledOnTouchOutside(outsideDismiss);
            dialog.setCancelable(backDismiss);
            if (!shadowBg) dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            return dialog;
        }
    }
}
