/*
 * Turns a list of stream entries into centred text rows, one per entry, each showing the entry's
 * stream label. Selected entries are drawn in a highlight colour and the rest in white. The
 * adapter holds the list it was given and reads it on every call, so changes show once the adapter
 * is notified.
 */
package com.ralvario.ijkplayer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvario.ijkplayer.bean.VideoijkBean;

import java.util.List;

/**
 * Rows of the stream (speed) list; the selected one is highlighted.
 */
public class StreamSelectAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<VideoijkBean> mList;

    public StreamSelectAdapter(Context context, List<VideoijkBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public VideoijkBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView; any other recycled view is replaced
        // by a new one.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        textView.setGravity(Gravity.CENTER);
        // This padding is in raw pixels, not dp.
        textView.setPadding(0, 24, 0, 24);
        textView.setText(getItem(position).getStream());
        textView.setTextColor(getItem(position).isSelect() ? Color.parseColor("#ff6600") : Color.WHITE);
        return textView;
    }
}
