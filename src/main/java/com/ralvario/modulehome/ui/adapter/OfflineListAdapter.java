/*
 * Shows downloaded offline-playback records as swipeable rows, with size, type, time range,
 * teacher, title and avatar, plus a delete action revealed by sliding. The adapter registers
 * itself as the listener of every row's SlidingButtonView, so it always knows which single row has
 * its menu open. While a menu is open, touching another row closes it, and tapping row content
 * closes it instead of opening the item. Deletes and item taps are forwarded to optional
 * listeners.
 */
package com.ralvario.modulehome.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvario.modulebase.db.bean.OfflinePlaybackBean;
import com.ralvario.modulebase.utils.Util;
import com.ralvario.modulehome.R;
import com.ralvario.modulehome.utils.SlidingButtonView;
import com.ralvario.modulehome.utils.Utils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class OfflineListAdapter extends RecyclerView.Adapter<OfflineListAdapter.MainListViewHolder> implements SlidingButtonView.IonSlidingButtonListener {

    /**
     * Stored by reference and read on each bind; a null list gives zero rows.
     */
    private List<OfflinePlaybackBean> sessionList;
    private int itemLayout;
    private OnItemClickListener mOnItemClickListener;
    private IonSlidingViewClickListener mIDeleteBtnClickListener;
    /**
     * The row whose delete menu is currently open, or null when none is; menuIsOpen is just this
     * null test.
     */
    private SlidingButtonView mMenu = null;
    private String mBtnText;
    private Context mContext;

    public OfflineListAdapter(Context context, List<OfflinePlaybackBean> sessionList, int itemLayout, String btnText){
        this.mContext = context;
        this.sessionList = sessionList;
        this.itemLayout = itemLayout;
        this.mBtnText = btnText;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    public void setOnClickListener(IonSlidingViewClickListener listener){
        this.mIDeleteBtnClickListener = listener;
    }

    @NonNull
    @Override
    public MainListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        view.setLayoutParams(lp);

        return new MainListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MainListViewHolder holder, final int position) {
        // Stretches the content area to the full screen width inside the sliding row; it runs
        // before the null check, so every row gets it.
        holder.mLayoutContent.getLayoutParams().width = Utils.getScreenWidth(mContext);
        if(sessionList != null){
            // The stored byte count is formatted into a readable size string by the module's Utils
            // helper.
            String size = Utils.byte2FitMemorySize(sessionList.get(position).getSize());
            holder.mTxtOfflineSize.setText(size);
            holder.mTxtType.setText(sessionList.get(position).getType());
            holder.mTxtSessionTime.setText(Util.timeStamp2Date(sessionList.get(position).getStartTime(), sessionList.get(position).getEndTime()));
            String teacherName = sessionList.get(position).getTeacherName();
            if(teacherName != null){
                holder.mTxtCourseName.setText("老师：" + teacherName);
            } else {
                holder.mTxtCourseName.setText("");
            }
            if(sessionList.get(position).getCourseName() == null|| sessionList.get(position).getCourseName().length() == 0){
                holder.mTxtClassName.setText(sessionList.get(position).getSessionName());
            } else {
                holder.mTxtClassName.setText(sessionList.get(position).getCourseName() + "：" + sessionList.get(position).getSessionName());
            }

            // The avatar URL is read once and tested before loading.
            String url = sessionList.get(position).getImageTeacher();
            // A null or blank avatar URL is not loaded, because Picasso rejects an empty path; the
            // row's earlier photo is cleared instead.
            if(url != null && !url.trim().isEmpty()){
                Picasso.get()
                        .load(sessionList.get(position).getImageTeacher())
                        .into(holder.mImageTeacher);
            } else {
                // Cancelling first stops a pending load for this recycled view from filling it
                // later with another record's photo.
                Picasso.get().cancelRequest(holder.mImageTeacher);
                holder.mImageTeacher.setImageDrawable(null);
            }
        }

        // The delete handler is attached only if its listener was set before binding.
        if(mIDeleteBtnClickListener != null){
            // Uses the holder's layout position at click time, not the bound position, so it
            // reflects the row's current place.
            holder.mBtnDelete.setOnClickListener(view -> {
                //删除按钮
                mIDeleteBtnClickListener.onDeleteBtnCilck(view, holder.getLayoutPosition());
            });
        }

        // If any row's menu is open, the first tap only closes it, and a second tap is needed to
        // open the item.
        holder.mLayoutContent.setOnClickListener(view -> {
            //删除菜单是否开启
            if (menuIsOpen()) {
                closeMenu();
            } else {
                if (mOnItemClickListener != null ) {
                    mOnItemClickListener.ItemOnClick(position);
                }
            }
        });

        holder.mLayoutContent.setOnLongClickListener(view -> {
            if (mOnItemClickListener != null ) {
                mOnItemClickListener.ItemOnLongClick(position);
            }
            return true;

        });
    }

    @Override
    public void onMenuIsOpen(View view) {
        // Called by a row when its menu opens; that row becomes the single tracked open menu.
        mMenu = (SlidingButtonView) view;
    }

    /**
     * 滑动View down来时
     */
    @Override
    public void onDownOrMove(SlidingButtonView slidingButtonView) {
        // Touching the row that is already open leaves it open, while touching any other row
        // closes the open one.
        if (menuIsOpen()) {
            if (mMenu != slidingButtonView) {
                closeMenu();
            }
        }
    }

    /**
     * 关闭slidingButtonView
     */
    public void closeMenu() {
        // Must only be called while a menu is open, since mMenu is dereferenced. Clearing it
        // afterwards makes menuIsOpen false.
        mMenu.closeMenu();
        mMenu = null;
    }

    /**
     * 判断slidingButtonView是否显示
     */
    public Boolean menuIsOpen() {
        if (mMenu != null) {
            return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return sessionList != null ? sessionList.size() : 0;
    }

    class MainListViewHolder extends RecyclerView.ViewHolder
    {
        public TextView mBtnDelete;
        public RelativeLayout mLayoutContent;
        public TextView mTxtType;
        public TextView mTxtCourseName;
        public TextView mTxtSessionTime;
        public TextView mTxtClassName;
        public CircleImageView mImageTeacher;
        public TextView mTxtOfflineSize;


        public MainListViewHolder(View view)
        {
            super(view);
            mBtnDelete = view.findViewById(R.id.tv_delete);
            mLayoutContent = view.findViewById(R.id.layout_content);
            mTxtType = view.findViewById(R.id.txt_type);
            mTxtCourseName = view.findViewById(R.id.txt_course_name);
            mTxtSessionTime = view.findViewById(R.id.txt_session_time);
            mTxtClassName = view.findViewById(R.id.txt_class_name);
            mImageTeacher = view.findViewById(R.id.image_teacher);
            mTxtOfflineSize = view.findViewById(R.id.txt_offline_size);
            ((SlidingButtonView) view).setSlidingButtonListener(OfflineListAdapter.this);
        }
    }

    public interface OnItemClickListener {
        void ItemOnClick(int position);
        void ItemOnLongClick(int position);
    }

    /**
     * Receives the tapped delete view and the row's layout position at the time of the click.
     */
    public interface IonSlidingViewClickListener {
        void onDeleteBtnCilck(View view, int position);
    }
}
