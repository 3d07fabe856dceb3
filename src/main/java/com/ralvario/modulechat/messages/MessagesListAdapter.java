/*
 * Keeps one list that mixes messages with Date objects acting as day headers, and hands each item
 * to MessageHolders for its type, layout and binding. A header sits right after the last listed
 * message of its day, and the reversed layout shows it above that day. addToStart inserts at the
 * front, addClear rebuilds the whole list, and update swaps one message in place.
 */
package com.ralvario.modulechat.messages;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvario.modulechat.commons.ImageLoader;
import com.ralvario.modulechat.commons.models.IMessage;
import com.ralvario.modulechat.utils.DateFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Adapter of MessagesList. Items are kept newest first (position 0 is the bottom row of the
 * reversed list); a date header follows the oldest message of each day.
 */
public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Index 0 is always a message and never a header, because both adding methods place the header
     * behind the message; addToStart relies on this when it casts the first item.
     */
    private final List<Object> items = new ArrayList<>();
    private final String senderId;
    private final MessageHolders holders;
    private final ImageLoader imageLoader;
    /**
     * Null until MessagesList.setAdapter supplies it; while it is null the scroll calls are
     * skipped.
     */
    private RecyclerView.LayoutManager layoutManager;
    private DateFormatter.Formatter dateHeadersFormatter;
    private OnMessageClickListener<MESSAGE> onMessageClickListener;

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemViewType(int position) {
        return holders.getViewType(items.get(position), senderId);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return holders.getHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        holders.bind(holder, item, imageLoader, dateHeadersFormatter);
        // The listener is reset on every bind because holders are recycled, and headers get none.
        // The null check runs at bind time, so a listener set later reaches only rows bound after
        // it.
        holder.itemView.setOnClickListener(item instanceof Date || onMessageClickListener == null ? null
                : v -> onMessageClickListener.onMessageClick((MESSAGE) item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Adds a message at the bottom, with a date header when it starts a new day.
     */
    public void addToStart(MESSAGE message, boolean scroll) {
        int added = 1;
        // Example: the list starts with a Monday message and a Tuesday message arrives. Its date
        // goes in at 0, the message goes in front of it, and two rows are reported. A message
        // without a date gets no header.
        if (message.getCreatedAt() != null && (items.isEmpty() || !sameDay(message, (IMessage) items.get(0)))) {
            items.add(0, message.getCreatedAt());
            added = 2;
        }
        items.add(0, message);
        notifyItemRangeInserted(0, added);
        if (scroll && layoutManager != null) {
            // In the reversed layout position 0 is the bottom row, which holds the newest message.
            layoutManager.scrollToPosition(0);
        }
    }

    /**
     * Replaces all messages by the given ones (an empty list clears the chat).
     *
     * @param reverse true when the list is oldest first
     */
    public void addClear(List<MESSAGE> messages, boolean reverse, boolean scroll) {
        items.clear();
        List<MESSAGE> list = new ArrayList<>(messages);
        if (reverse) {
            Collections.reverse(list);
        }
        for (int i = 0; i < list.size(); i++) {
            MESSAGE message = list.get(i);
            items.add(message);
            // A header follows the oldest message and each message whose older neighbour falls on
            // another day: newest first, Tue, Mon, Mon gives Tue, header, Mon, Mon, header.
            if (message.getCreatedAt() != null && (i == list.size() - 1 || !sameDay(message, list.get(i + 1)))) {
                items.add(message.getCreatedAt());
            }
        }
        notifyDataSetChanged();
        if (scroll && layoutManager != null) {
            layoutManager.scrollToPosition(0);
        }
    }

    /**
     * Replaces the first message with the same id.
     */
    public boolean update(MESSAGE message) {
        for (int i = 0; i < items.size(); i++) {
            // Headers are skipped, and ids are compared with equals, so stored message ids must be
            // non-null. Only the slot is replaced; headers are not recomputed if the new message
            // carries another date.
            if (items.get(i) instanceof IMessage && ((IMessage) items.get(i)).getId().equals(message.getId())) {
                items.set(i, message);
                notifyItemChanged(i);
                return true;
            }
        }
        return false;
    }

    public void setDateHeadersFormatter(DateFormatter.Formatter dateHeadersFormatter) {
        this.dateHeadersFormatter = dateHeadersFormatter;
    }

    public void setOnMessageClickListener(OnMessageClickListener<MESSAGE> onMessageClickListener) {
        this.onMessageClickListener = onMessageClickListener;
    }

    void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    private static boolean sameDay(IMessage m1, IMessage m2) {
        // A missing date counts as the same day, so it never starts a header.
        return m1.getCreatedAt() == null || m2.getCreatedAt() == null
                || DateFormatter.isSameDay(m1.getCreatedAt(), m2.getCreatedAt());
    }

    public interface OnMessageClickListener<MESSAGE extends IMessage> {
        void onMessageClick(MESSAGE message);
    }
}
