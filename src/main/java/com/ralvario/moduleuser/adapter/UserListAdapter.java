/*
 * Feeds a list of users, each a HashMap, to an AdapterView. getCount follows the list's current
 * size, and getView inflates a new row on every call. Each row shows the user's role, avatar,
 * name, and camera and microphone icons read from that user's map.
 */
package com.ralvario.moduleuser.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allen.library.SuperTextView;
import com.ralvario.moduleuser.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class UserListAdapter extends BaseAdapter {
    //声明布局填充器
    private LayoutInflater mLayoutInflater;


    /**
     * The list is kept by reference, not copied, so changes made by the caller are seen on the
     * next getCount and getView.
     */
    public UserListAdapter(LayoutInflater layoutInflater, List<HashMap> userListMap) {
        mLayoutInflater = layoutInflater;
        mUserListMap = userListMap;

    }


    //声明数据源
    private List<HashMap> mUserListMap;

    //获取条目数
    @Override
    public int getCount() {
        return mUserListMap.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = mLayoutInflater.inflate(R.layout.user_list_dialog_view_item, null);
        TextView tvSubTitle = view.findViewById(R.id.sub_title);
        SuperTextView stvTxt = view.findViewById(R.id.stv_txt);
        ImageView imageVideo = view.findViewById(R.id.image_video);
        ImageView imageMic = view.findViewById(R.id.image_microphone);
        ImageView imageBrush = view.findViewById(R.id.image_brush);


        if (mUserListMap.size() <= position) {
           return null;
        }
        // The subtitle is set and shown only for a non-empty role; otherwise it keeps the
        // visibility set in the layout.
        if (mUserListMap.get(position).get("role") != null && mUserListMap.get(position).get("role").toString().length() != 0) {
            tvSubTitle.setText(mUserListMap.get(position).get("role").toString());
            tvSubTitle.setVisibility(View.VISIBLE);
        }
        if (mUserListMap.get(position).get("avatarUrl") != null && mUserListMap.get(position).get("avatarUrl").toString().length() != 0) {
            Picasso.get().load(mUserListMap.get(position).get("avatarUrl").toString()).into(stvTxt.getLeftIconIV());
        }

        // "userName", "camera" and "microphone" must be present, or toString throws.
        stvTxt.setLeftString(mUserListMap.get(position).get("userName").toString());
        // parseBoolean is true only for "true" in any case, so a Boolean true or the string "TRUE"
        // shows the icon, while "1" hides it.
        imageVideo.setVisibility(Boolean.parseBoolean(mUserListMap.get(position).get("camera").toString()) ? View.VISIBLE : View.GONE);
        imageMic.setVisibility(Boolean.parseBoolean(mUserListMap.get(position).get("microphone").toString()) ? View.VISIBLE : View.GONE);
        return view;
    }

}
