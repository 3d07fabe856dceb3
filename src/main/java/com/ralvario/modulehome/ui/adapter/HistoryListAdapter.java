/*
 * Binds a list of past sessions to RecyclerView rows, each showing the session's details and
 * either a download button or a status text. The status comes from three sources: the recording
 * status, the offline-playback rows stored for the session's room number, and the total size of
 * that room's folder on external storage. Binding can write back to the DAO, marking a room as
 * finished once its folder size matches the stored size. Clicks are not handled here; they are
 * forwarded as positions to two optional listener interfaces. Both listeners must be set before
 * rows are bound to take effect.
 */
package com.ralvario.modulehome.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.ralvario.modulebase.db.bean.OfflinePlaybackBean;
import com.ralvario.modulebase.db.dao.OfflinePlaybackDao;
import com.ralvario.modulebase.utils.Util;
import com.ralvario.modulehome.R;
import com.ralvario.modulehome.mvp.m.SessionModel;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;

public class HistoryListAdapter extends RecyclerView.Adapter<HistoryListAdapter.MainListViewHolder> {

    /**
     * The caller's list is stored by reference, so the caller's later changes show once the
     * adapter is notified. A null list gives zero rows, and binding then skips all session
     * content.
     */
    private List<SessionModel> sessionList;
    private int itemLayout;
    private OnItemClickListener mOnItemClickListener;
    private OnClickListener mOnClickListener;
    private MainListViewHolder mHolder;
    private View mView;
    private String mBtnText;
    /**
     * Built once in the constructor from the given context; each bind queries it, and a bind may
     * also write to it.
     */
    private OfflinePlaybackDao mDao;
    private Context mContext;

    public void setOnItemClickListener(OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    public void setOnClickListener(OnClickListener listener){
        this.mOnClickListener = listener;
    }

    /**
     * The button text is applied to every row's join button. The context is kept to resolve the
     * external files directory and string resources during binding.
     */
    public HistoryListAdapter(Context context, List<SessionModel> sessionList, int itemLayout, String btnText){
        this.sessionList = sessionList;
        this.itemLayout = itemLayout;
        this.mBtnText = btnText;
        this.mContext = context;
        mDao = new OfflinePlaybackDao(mContext);

    }

    @NonNull
    @Override
    public MainListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        mView = view;
        // Replaces the inflated params so each row spans the parent's width and wraps its content
        // height.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        view.setLayoutParams(lp);
        mHolder = new MainListViewHolder(view);

        return mHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MainListViewHolder holder, final int position) {
        // Runs even when the list is null, so the join button always carries the configured text.
        holder.mBtnJoinClassRoom.setText(mBtnText);
        if(sessionList != null){
            // Folder for this room's offline files, the external files dir plus the room number
            // plus a separator; for example, room "1001" gives ".../1001/". The re-download click
            // deletes this path.
            String destFileDir = mContext.getExternalFilesDir(null) + File.separator + sessionList.get(position).getRoomNo() + File.separator;
            // Only the first returned row is consulted below; an empty or null result means
            // nothing is stored for this room.
            List<OfflinePlaybackBean>  list = mDao.queryFinishDone(sessionList.get(position).getRoomNo());
            // A recording status of 2 takes precedence: the download button is hidden and a fixed
            // status text is shown, whatever the DAO or folder contents say.
            if (sessionList.get(position).getRecordingStatus().getValue() == 2) {
                holder.mTxtDownloadDone.setVisibility(View.VISIBLE);
                holder.mBtnDownload.setVisibility(View.GONE);
                holder.mTxtDownloadDone.setText("生成回放...");
            } else {
                // When the folder's total byte length equals the size stored in the first record,
                // the DB row and that record are marked as finished (flag 1).
                if(list != null && list.size() > 0){
                    long length = FileUtils.getLength(destFileDir);
                    long size = list.get(0).getSize();
                    if(length == size){
                        mDao.updateIsDownloadFinish(sessionList.get(position).getRoomNo(), 1);
                        list.get(0).setIsDownload(1);
                    }
                }
                // Branches are tried in order: finished flag, then the session's own download-size
                // text, then a partial folder, and otherwise the plain download button. For
                // example, with a stored size of 1000, a folder of 1000 was just marked finished
                // and shows the done text.
                if(list != null && list.size() > 0 && list.get(0).getIsDownload() == 1){
                    holder.mBtnDownload.setVisibility(View.GONE);
                    holder.mTxtDownloadDone.setVisibility(View.VISIBLE);
                    holder.mTxtDownloadDone.setText("缓冲完成");
                } else if (sessionList.get(position).getDownloadSize() != null){
                    holder.mBtnDownload.setVisibility(View.GONE);
                    holder.mTxtDownloadDone.setVisibility(View.VISIBLE);
                    holder.mTxtDownloadDone.setText(sessionList.get(position).getDownloadSize());
                } else if(list != null && list.size() > 0 && FileUtils.getLength(destFileDir) > 0 && FileUtils.getLength(destFileDir) != list.get(0).getSize()){
                    holder.mBtnDownload.setVisibility(View.GONE);
                    holder.mTxtDownloadDone.setVisibility(View.VISIBLE);
                    holder.mTxtDownloadDone.setText("继续下载");
                } else {
                    holder.mBtnDownload.setVisibility(View.VISIBLE);
                    holder.mTxtDownloadDone.setVisibility(View.GONE);
                }
            }
            // Assumes every session has a non-null group, or this throws.
            holder.mTxtType.setText(sessionList.get(position).getSessionGroup().getName());
            // Start and end times are formatted together into one display string by the shared
            // Util helper.
            holder.mTxtSessionTime.setText(Util.timeStamp2Date(sessionList.get(position).getStartTime(), sessionList.get(position).getEndTime()));
            String teacherName = sessionList.get(position).getTeacherName();
            if(teacherName != null){
                holder.mTxtCourseName.setText("老师：" + teacherName);
            } else {
                holder.mTxtCourseName.setText("");
            }
            // A null or empty course name shows only the session name; otherwise, for example,
            // course "Math" and session "Lesson 3" give "Math：Lesson 3".
            if(sessionList.get(position).getCourseName() == null|| sessionList.get(position).getCourseName().length() == 0){
                holder.mTxtClassName.setText(sessionList.get(position).getSessionName());
            } else {
                holder.mTxtClassName.setText(sessionList.get(position).getCourseName() + "：" + sessionList.get(position).getSessionName());
            }
            Picasso.get()
                    .load(sessionList.get(position).getTeacherAvatar())
                    .into(holder.mImageTeacher);

            // Acts only when a click listener is set and the status text matches one of two
            // labels; any other text, such as the done label, does nothing on click.
            holder.mTxtDownloadDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mOnClickListener != null){
                        // The re-download label deletes the whole room folder before requesting a
                        // download, so it starts from an empty folder. The continue label below
                        // keeps the partial files.
                        if(holder.mTxtDownloadDone.getText().equals(mContext.getString(R.string.home_re_download))){
                            FileUtils.delete(destFileDir);
                            mOnClickListener.onDownload(position);
                        } else if (holder.mTxtDownloadDone.getText().equals("继续下载")){
                            mOnClickListener.onDownload(position);
                        }
                    }
                }
            });

        }

        // Item click and long-click handlers are attached only if a listener was set before this
        // bind.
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
                    // Returning true consumes the long press, so no normal click follows it.
                    return true;
                }
            });
        }

        // The download and join buttons get handlers on every bind, and these check for the
        // listener at click time.
        holder.mBtnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnClickListener != null){
                    mOnClickListener.onDownload(position);
                }
            }
        });

        holder.mBtnJoinClassRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnClickListener != null){
                    mOnClickListener.btnJoinClassRoomClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Null list counts as zero rows.
        return sessionList != null ? sessionList.size() : 0;
    }

    /**
     * Caches the row's child views by id; the item layout must contain all eight ids.
     */
    class MainListViewHolder extends RecyclerView.ViewHolder
    {
        public TextView mTxtType;
        public TextView mTxtCourseName;
        public TextView mTxtSessionTime;
        public TextView mTxtClassName;
        public TextView mTxtDownloadDone;
        public CircleImageView mImageTeacher;
        public Button mBtnJoinClassRoom;
        public ImageButton mBtnDownload;


        public MainListViewHolder(View view)
        {
            super(view);
            mTxtType = view.findViewById(R.id.txt_type);
            mTxtCourseName = view.findViewById(R.id.txt_course_name);
            mTxtSessionTime = view.findViewById(R.id.txt_session_time);
            mTxtClassName = view.findViewById(R.id.txt_class_name);
            mTxtDownloadDone = view.findViewById(R.id.txt_download_finish);
            mImageTeacher = view.findViewById(R.id.image_teacher);
            mBtnJoinClassRoom = view.findViewById(R.id.btn_join_class_room);
            mBtnDownload = view.findViewById(R.id.btn_download);

        }
    }

    public interface OnItemClickListener {
        void ItemOnClick(int position);
        void ItemOnLongClick(int position);
    }

    /**
     * Both callbacks receive the adapter position captured when the row was bound.
     */
    public interface OnClickListener{
        void onDownload(int position);
        void btnJoinClassRoomClick(int position);
    }
}
