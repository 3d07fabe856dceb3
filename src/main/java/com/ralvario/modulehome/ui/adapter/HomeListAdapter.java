/*
 * Binds upcoming or current sessions to RecyclerView rows, showing the group name, a formatted
 * time range, the teacher, the class title and avatar, plus a join button. It is a read-only
 * display of the given list, with no storage or download state. Taps are forwarded as positions to
 * optional listeners: one for whole-row click and long-click, one for the join button.
 */
package com.ralvario.modulehome.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvario.modulebase.utils.Util;
import com.ralvario.modulehome.R;
import com.ralvario.modulehome.mvp.m.SessionModel;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class HomeListAdapter extends RecyclerView.Adapter<HomeListAdapter.MainListViewHolder> {

    /**
     * Kept by reference; a null list yields zero rows.
     */
    private List<SessionModel> sessionList;
    private int itemLayout;
    private OnItemClickListener mOnItemClickListener;
    private OnClickListener mOnClickListener;
    private String mBtnText;

    public void setOnItemClickListener(OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    public void setOnClickListener(OnClickListener listener){
        this.mOnClickListener = listener;
    }

    /**
     * The same button text is applied to every row's join button.
     */
    public HomeListAdapter(List<SessionModel> sessionList, int itemLayout, String btnText){
        this.sessionList = sessionList;
        this.itemLayout = itemLayout;
        this.mBtnText = btnText;
    }

    @NonNull
    @Override
    public MainListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        // Forces each inflated row to match the parent's width and wrap its content height.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        view.setLayoutParams(lp);

        return new MainListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MainListViewHolder holder, final int position) {
        // Set even when the list is null, so the button text is always present.
        holder.mBtnJoinClassRoom.setText(mBtnText);
        if(sessionList != null){
            // Requires a non-null session group for every item.
            holder.mTxtType.setText(sessionList.get(position).getSessionGroup().getName());
            holder.mTxtSessionTime.setText(Util.timeStamp2Date(sessionList.get(position).getStartTime(), sessionList.get(position).getEndTime()));
            String teacherName = sessionList.get(position).getTeacherName();
            if(teacherName != null){
                holder.mTxtCourseName.setText("老师：" + teacherName);
            } else {
                holder.mTxtCourseName.setText("");
            }
            // Title becomes "course：session" when a course name exists, else just the session
            // name; for example, course "" and session "Unit 1" give "Unit 1".
            if(sessionList.get(position).getCourseName() == null|| sessionList.get(position).getCourseName().length() == 0){
                holder.mTxtClassName.setText(sessionList.get(position).getSessionName());
            } else {
                holder.mTxtClassName.setText(sessionList.get(position).getCourseName() + "：" + sessionList.get(position).getSessionName());
            }
            // The teacher avatar is loaded by Picasso into the circular image on each bind.
            Picasso.get()
                    .load(sessionList.get(position).getTeacherAvatar())
                    .into(holder.mImageTeacher);

            // The join handler is attached only when the list is non-null, and it checks for the
            // listener at click time.
            holder.mBtnJoinClassRoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mOnClickListener != null){
                        mOnClickListener.btnJoinClassRoomClick(position);
                    }
                }
            });
        }

        // Row click handlers are attached only if the item listener was set before binding.
        if(mOnItemClickListener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.ItemOnClick(position);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    mOnItemClickListener.ItemOnLongClick(position);
                    // Consuming the long press stops a normal click from also firing.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return sessionList != null ? sessionList.size() : 0;
    }

    /**
     * Holds the six child views looked up by id; the item layout must define each of them.
     */
    class MainListViewHolder extends RecyclerView.ViewHolder
    {
        public TextView mTxtType;
        public TextView mTxtCourseName;
        public TextView mTxtSessionTime;
        public TextView mTxtClassName;
        public CircleImageView mImageTeacher;
        public Button mBtnJoinClassRoom;


        public MainListViewHolder(View view)
        {
            super(view);
            mTxtType = view.findViewById(R.id.txt_type);
            mTxtCourseName = view.findViewById(R.id.txt_course_name);
            mTxtSessionTime = view.findViewById(R.id.txt_session_time);
            mTxtClassName = view.findViewById(R.id.txt_class_name);
            mImageTeacher = view.findViewById(R.id.image_teacher);
            mBtnJoinClassRoom = view.findViewById(R.id.btn_join_class_room);
        }
    }

    public interface OnItemClickListener {
        void ItemOnClick(int position);
        void ItemOnLongClick(int position);
    }

    public interface OnClickListener{
        void btnJoinClassRoomClick(int position);
    }
}
