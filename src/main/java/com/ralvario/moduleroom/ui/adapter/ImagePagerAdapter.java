/*
 * Shows the chat images full screen, one page per entry. Each page is a FrameLayout with an
 * ImageView that loads the entry's URL through Picasso and gets gesture handling. A tap on a page
 * calls the registered listener. Pages are built fresh, not reused, and any data change rebuilds
 * them all.
 */
package com.ralvario.moduleroom.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.ralvario.moduleroom.widgets.desture.GestureViewManager;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

/**
 * Full-screen viewer of the chat images: one zoomable page per image; a tap closes the viewer.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private List<Object> mUrls;
    private PhotoViewOnClickListener mListener;

    public void setPhotoViewOnClickListener(PhotoViewOnClickListener listener) {
        mListener = listener;
    }

    /**
     * @param urls chat image entries: maps with normalUrl and mediumUrl
     */
    public void setUrl(String currentUrl, List<Object> urls) {
        // Keeps the caller's list itself, so later changes to it appear only after another notify.
        mUrls = urls;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list means no pages.
        return mUrls == null ? 0 : mUrls.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        FrameLayout page = new FrameLayout(container.getContext());
        ImageView image = new ImageView(container.getContext());
        page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Object entry = mUrls.get(position);
        // A non-map entry, such as a plain URL string, is used through its string form.
        String url = String.valueOf(entry);
        if (entry instanceof Map) {
            Object normalUrl = ((Map) entry).get("normalUrl");
            // Prefers normalUrl and falls back to mediumUrl only when normalUrl is missing.
            url = String.valueOf(normalUrl != null ? normalUrl : ((Map) entry).get("mediumUrl"));
        }
        // Picasso rejects an empty path, so an empty URL leaves the page blank.
        if (!TextUtils.isEmpty(url)) {
            Picasso.get().load(url).into(image);
        }
        GestureViewManager.bind(container.getContext(), page, image).setFullGroup(true);
        // The listener is read at tap time, so it may be set or replaced after the pages exist.
        page.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClick();
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The page key is the FrameLayout itself, as returned by instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Makes setUrl rebuild every page, not only the pages whose entry moved.
        return POSITION_NONE;
    }

    public interface PhotoViewOnClickListener {
        void onClick();
    }
}
