/*
 * Shows a single shared AlertDialog holding a five-column grid of the users whose isCamera() is
 * true, filtered from a list the caller passes in. dialog() copies the filtered users into a list
 * kept inside the singleton, builds fresh views and an adapter, and sizes the window to half the
 * display width and the full display height. notifyUserList refilters that same list and refreshes
 * the grid, but does nothing until dialog() has created an adapter. Tapping a user's video image
 * hands the user id and name to the registered IOnItemListener and closes the dialog.
 */
package com.ralvario.moduleroom.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allen.library.SuperTextView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.ralvario.moduleroom.R;
import com.ralvario.moduleroom.mvp.m.UserListModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class UserVideoListDialog implements View.OnClickListener {

    private Context mContext;
    private UserListAdapter mUserAdapter = null;
    /**
     * Holds only camera users and is shared by the adapter, updateList and the click handlers.
     */
    private List<UserListModel.UserListBean> mUserVideoList = new ArrayList<>();
    private XRecyclerView mUserList;
    //单例模式
    private static UserVideoListDialog instance;
    private AlertDialog mDialog;
    protected IOnItemListener mItemListener = null;
    //设置接口回调监听事件
    public void setOnItemListener(IOnItemListener mItemListener) {
        this.mItemListener = mItemListener;
    }

    private UserVideoListDialog() {

    }

    /**
     * Created lazily, once per process, and synchronized so that concurrent first calls get the
     * same object.
     */
    public synchronized static UserVideoListDialog getInstance() {
        if (instance == null) {
            instance = new UserVideoListDialog();
        }
        return instance;
    }


    /**
     * The context must be an Activity, because it is cast to one below to read the display size.
     */
    public UserVideoListDialog dialog(Context context, List<UserListModel.UserListBean> videoList) {
        this.mContext = context;
        //防止重复创建
        if (mDialog != null) {
            // Dismisses any dialog still open from an earlier call, so only one is ever shown.
            mDialog.dismiss();
            mDialog = null;
        }

        updateList(videoList);

        View view = LayoutInflater.from(context).inflate(R.layout.room_user_video_dialog_view, null);
        ImageButton imageBtnClose = view.findViewById(R.id.image_btn_close);
        mUserList = view.findViewById(R.id.user_recycler);
        mUserList.setLayoutManager(new GridLayoutManager(mContext, 5));
        mUserList.setPullRefreshEnabled(false);
        mUserList.setLoadingMoreEnabled(false);
        mUserAdapter = new UserListAdapter();
        mUserList.setAdapter(mUserAdapter);
        //设置点击事件
        imageBtnClose.setOnClickListener(this);

        mDialog = new AlertDialog.Builder(context).create();
        mDialog.setView(view);
        mDialog.show();
        WindowManager.LayoutParams layoutParams = mDialog.getWindow().getAttributes();
        //设置 dialog 宽度为手机屏幕的 1/2，高度为屏幕高度
        layoutParams.width = ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth()*1/2;
        layoutParams.height = ((Activity)mContext).getWindowManager().getDefaultDisplay().getHeight();
        mDialog.getWindow().setAttributes(layoutParams);
        return this;

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_btn_close) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
    }

    class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.VideoViewHolder> {


        @NonNull
        @Override
        public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_user_video_dialog_view_item, parent, false);
            // Each cell fills its grid column's width and takes its height from its content.
            view.setLayoutParams(new RelativeLayout.LayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
            return new VideoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
            if(mUserVideoList.get(position).isCamera()) {
                Picasso.get().load(mUserVideoList.get(position).getAvatarUrl()).into(holder.info.getLeftIconIV());
            }
            holder.txtUserName.setText(mUserVideoList.get(position).getUserName());
            holder.imageVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemListener != null) {
                        // The listener gets the id and name of the user at the bound position, and
                        // the dialog closes only when a listener is set.
                        mItemListener.onItemClick(mUserVideoList.get(position).getUserId(), mUserVideoList.get(position).getUserName());
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mUserVideoList.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        class VideoViewHolder extends RecyclerView.ViewHolder {
            public SuperTextView info;
            public ConstraintLayout layoutUserVideo;
            public TextView txtUserName;
            public ImageView imageVideo;

            public VideoViewHolder(View view) {
                super(view);
                this.info = view.findViewById(R.id.stv_avatar);
                this.layoutUserVideo = view.findViewById(R.id.layout_user_video);
                this.txtUserName = view.findViewById(R.id.txt_user_name);
                this.imageVideo = view.findViewById(R.id.image_video);
            }
        }
    }

    public void notifyUserList(List<UserListModel.UserListBean> videoList) {
        if(mUserAdapter != null) {
            // Refilters before notifying, so the grid shows only the camera users of the new list.
            updateList(videoList);
            mUserAdapter.notifyDataSetChanged();
        }
    }

    private void updateList(List<UserListModel.UserListBean> videoList) {
        // Clears and then refills: with three users of which two have a camera, the grid shows two
        // cells. The list passed in must not be null.
        mUserVideoList.clear();
        for (UserListModel.UserListBean user : videoList) {
            if (user.isCamera()) {
                mUserVideoList.add(user);
            }
        }
    }

    public interface IOnItemListener {

        void onItemClick(String userId, String userName);
    }
}
