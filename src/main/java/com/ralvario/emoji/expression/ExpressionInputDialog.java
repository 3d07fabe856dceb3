/*
 * Shows a focusable popup along the bottom of the activity's window, holding an eight-column grid
 * of smiley images. Each grid position indexes two parallel tables from SmileyParser: one of text
 * codes to send, one of image resources to draw. A tap passes the text code at that position to
 * the listener, if one is set, and then closes the popup. If SmileyParser has no instance yet, the
 * constructor initializes it with the application context.
 */
package com.ralvario.emoji.expression;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ralvario.emoji.util.SystemUtil;

/**
 * Emoji picker shown at the bottom of the screen: tapping a smiley sends its text code.
 */
public class ExpressionInputDialog {

    private final Activity mActivity;
    private final PopupWindow mPopupWindow;
    private OnSendClickListener mListener;

    public ExpressionInputDialog(Activity activity) {
        mActivity = activity;
        if (SmileyParser.getInstance() == null) {
            SmileyParser.init(activity.getApplicationContext());
        }
        final String[] texts = SmileyParser.getInstance().arrTextEMoji;
        // Cell edge in pixels from 40 dp, for example 80 px at density 2.0. The padding on each
        // side is an eighth of the edge, which is 10 px there.
        final int size = SystemUtil.dp2px(activity, 40);
        GridView grid = new GridView(activity);
        grid.setNumColumns(8);
        grid.setBackgroundColor(Color.WHITE);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return texts.length;
            }

            @Override
            public Object getItem(int position) {
                return texts[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView != null ? (ImageView) convertView : new ImageView(parent.getContext());
                image.setLayoutParams(new AbsListView.LayoutParams(size, size));
                image.setPadding(size / 8, size / 8, size / 8, size / 8);
                // The image resource and the text code share one position, so EMOJI_SMILEY_RES_IDS
                // must hold at least as many entries as arrTextEMoji, in the same order.
                image.setImageResource(SmileyParser.EMOJI_SMILEY_RES_IDS[position]);
                return image;
            }
        });
        // Focusable, so the popup takes key events such as back while it is shown.
        mPopupWindow = new PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (mListener != null) {
                mListener.onSend(texts[position]);
            }
            mPopupWindow.dismiss();
        });
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Together with the background drawable, this lets a touch outside the popup dismiss it.
        mPopupWindow.setOutsideTouchable(true);
    }

    public void showAtLocation() {
        mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void setOnSendClickListener(OnSendClickListener listener) {
        mListener = listener;
    }

    public interface OnSendClickListener {
        void onSend(String emoji);
    }
}
