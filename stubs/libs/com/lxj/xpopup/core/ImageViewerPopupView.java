// Stand-in for XPopup's ImageViewerPopupView (com.lxj.xpopup, not served here): a full-screen dialog paging through
// the images, each loaded by the given loader; a tap closes it.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import com.lxj.xpopup.interfaces.XPopupImageLoader;
import com.lxj.xpopup.photoview.PhotoView;

import java.util.List;

public class ImageViewerPopupView extends BasePopupView {
    private ImageView srcView;

    public ImageViewerPopupView(Dialog dialog, ImageView srcView, int position, List<?> urls,
                                OnSrcViewUpdateListener listener, XPopupImageLoader loader) {
        super(dialog);
        // srcView only feeds loadSnapshot here; XPopup also animates the viewer open from srcView
        // and closed back into it.
        this.srcView = srcView;
        ViewPager pager = new ViewPager(dialog.getContext());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int i) {
                PhotoView snapshot = new PhotoView(container.getContext());
                View page = loader.loadImage(i, urls.get(i), ImageViewerPopupView.this, snapshot, new ProgressBar(container.getContext()));
                if (page == null) {
                    loader.loadSnapshot(urls.get(i), snapshot, ImageViewerPopupView.this.srcView);
                    page = snapshot;
                }
                page.setOnClickListener(v -> dismiss());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int i, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(position, false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                if (listener != null) listener.onSrcViewUpdate(ImageViewerPopupView.this, i);
            }
        });
        // No page number or save button is shown, both of which XPopup's viewer offers.
        dialog.setContentView(pager);
    }

    public void updateSrcView(ImageView srcView) {
        this.srcView = srcView;
    }
}
