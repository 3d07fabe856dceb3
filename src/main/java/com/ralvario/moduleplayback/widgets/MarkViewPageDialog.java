/*
 * Shows a modal AlertDialog wrapping a ViewPager with one page per mark. An anonymous PagerAdapter
 * inflates each page on demand and fills in its time, note and slide image. The jump button reads
 * the pager's current position at click time and passes that mark's second to the caller. The
 * close button only dismisses.
 */
package com.ralvario.moduleplayback.widgets;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralvario.moduleplayback.R;
import com.ralvario.moduleplayback.mvp.m.MarkModel;
import com.ralvario.moduleplayback.utils.Util;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Pages through the user's marks (note, slide, time); the jump button reports the shown mark's
 * second.
 */
public class MarkViewPageDialog {

    public interface OnJumpListener {
        void onJump(int playbackPosition);
    }

    public static void showAlertDialog(Activity activity, boolean cancelable, OnJumpListener listener, List<MarkModel> marks) {
        // Inflated without a parent because the dialog supplies the container through setView.
        View content = LayoutInflater.from(activity).inflate(R.layout.playback_mark_dialog, null);
        ViewPager pager = content.findViewById(R.id.mark_view_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return marks.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                MarkModel mark = marks.get(position);
                // The time label is formatted from milliseconds: a mark at second 125 is formatted
                // from 125000.
                View page = LayoutInflater.from(activity).inflate(R.layout.playback_mark_item, container, false);
                ((TextView) page.findViewById(R.id.mark_time)).setText(Util.generateTime(mark.getSecond() * 1000L));
                ((TextView) page.findViewById(R.id.mark_note)).setText(mark.getData().getMarkMessage());
                // Picasso loads the slide asynchronously, so the image may appear after the page
                // is shown.
                Picasso.get().load(mark.getData().getPresentationUrl()).into((ImageView) page.findViewById(R.id.mark_slide));
                // PagerAdapter leaves adding the page to the adapter; without this the page never
                // appears.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages scrolled out of range are removed and are inflated again when they return.
                container.removeView((View) object);
            }
        });
        new AlertDialog.Builder(activity)
                .setTitle(R.string.playback_mark_title)
                .setView(content)
                .setCancelable(cancelable)
                .setNegativeButton(R.string.playback_mark_close, null)
                .setPositiveButton(R.string.playback_mark_jump, (dialog, which) ->
                        listener.onJump(marks.get(pager.getCurrentItem()).getSecond()))
                .show();
    }
}
