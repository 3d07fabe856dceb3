/*
 * Feeds a spinner from a list of strings, showing each string as the text of a
 * login_login_spinner_net_item row.
 */
package com.ralvario.modulelogin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvario.modulelogin.R;

import java.util.List;

public class NetSpinnerAdapter extends BaseAdapter {

    private List<String> mNetList;

    public NetSpinnerAdapter(List<String> mNetList) {
        this.mNetList = mNetList;
    }

    @Override
    public int getCount() {
        return mNetList.size();
    }

    @Override
    public Object getItem(int i) {
        return mNetList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflates a fresh row on every call and ignores the view passed in, so rows are never
        // reused; the string at position i goes into net_text.
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.login_login_spinner_net_item, null);
        TextView netText = view.findViewById(R.id.net_text);
        netText.setText(mNetList.get(i));
        return view;
    }

}
