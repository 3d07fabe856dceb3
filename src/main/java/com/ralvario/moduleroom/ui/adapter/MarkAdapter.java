/*
 * Binds lesson marks into RecyclerView rows. Each row shows the mark's offset from the lesson
 * start as minutes and seconds, its message and, when a URL is present, a slide image loaded
 * through Picasso. The list and the start time are kept by reference and read again on every bind.
 * The delete control only forwards the mark's uuid; the listener decides what deleting means.
 */
package com.ralvario.moduleroom.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvario.moduleroom.R;
import com.ralvario.moduleroom.mvp.m.SocketResponseModel;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

/**
 * The marks of the lesson: class time of the mark, its note, the slide, and a delete action that
 * hands on the mark's uuid.
 */
public class MarkAdapter extends RecyclerView.Adapter<MarkAdapter.MarkHolder> {

    private final List<SocketResponseModel.DataBean> mMarkList;
    /**
     * Must be non-null, because it is unboxed when each row computes its offset. It uses the same
     * millisecond scale as getMarkTimestamp(), since the difference is divided by 1000 to get
     * seconds.
     */
    private final Long mBeginTime;
    private final OnDeleteListener mListener;

    public MarkAdapter(List<SocketResponseModel.DataBean> markList, Long beginTime, OnDeleteListener listener) {
        mMarkList = markList;
        mBeginTime = beginTime;
        mListener = listener;
    }

    @NonNull
    @Override
    public MarkHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MarkHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.room_mark_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MarkHolder holder, int position) {
        SocketResponseModel.DataBean mark = mMarkList.get(position);
        // Integer division truncates to whole seconds, and marks stamped before the start clamp to
        // 0. Example: begin 1000000, mark 1125500 gives 125500 / 1000 = 125 s, shown as 2分05秒.
        long seconds = Math.max(0, (mark.getMarkTimestamp() - mBeginTime) / 1000);
        holder.time.setText(String.format(Locale.getDefault(), "%d分%02d秒", seconds / 60, seconds % 60));
        holder.message.setText(mark.getMarkMessage());
        if (mark.getPresentationUrl() != null && !mark.getPresentationUrl().isEmpty()) {
            Picasso.get().load(mark.getPresentationUrl()).into(holder.image);
        }
        // The lambda captures this row's mark, and the listener is replaced on every bind, so a
        // recycled holder deletes the right uuid. mListener must be non-null.
        holder.delete.setOnClickListener(v -> mListener.onDelete(mark.getUuid()));
    }

    @Override
    public int getItemCount() {
        return mMarkList.size();
    }

    static class MarkHolder extends RecyclerView.ViewHolder {
        final TextView time;
        final TextView message;
        final ImageView image;
        final View delete;

        MarkHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.room_mark_time);
            message = itemView.findViewById(R.id.room_mark_message);
            image = itemView.findViewById(R.id.room_mark_image);
            delete = itemView.findViewById(R.id.room_mark_delete);
        }
    }

    public interface OnDeleteListener {
        void onDelete(String uuid);
    }
}
