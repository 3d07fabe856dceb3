/*
 * Decides the row type of each chat item, inflates the matching layout and fills it. An item is
 * either a Date, which becomes a date header, or an IMessage, which is outgoing when its user id
 * equals the sender id. All three layouts share one Holder, so bind works with whichever views the
 * layout provides.
 */
package com.ralvario.modulechat.messages;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvario.emoji.expression.SmileyParser;
import com.ralvario.modulechat.R;
import com.ralvario.modulechat.commons.ImageLoader;
import com.ralvario.modulechat.commons.models.IMessage;
import com.ralvario.modulechat.commons.models.MessageContentType;
import com.ralvario.modulechat.utils.DateFormatter;

import java.util.Date;

/**
 * The default row layouts of the chat list: incoming and outcoming messages (text or image) and
 * date headers.
 */
public class MessageHolders {

    /**
     * Distinct values that travel from getViewType through the adapter into getHolder.
     */
    static final int VIEW_TYPE_DATE_HEADER = 130;
    static final int VIEW_TYPE_INCOMING = 131;
    static final int VIEW_TYPE_OUTCOMING = 132;

    int getViewType(Object item, String senderId) {
        if (item instanceof Date) {
            return VIEW_TYPE_DATE_HEADER;
        }
        IMessage message = (IMessage) item;
        // A message without a user counts as incoming; TextUtils.equals is null-safe, so a null
        // sender id matches only a user whose id is also null.
        return message.getUser() != null && TextUtils.equals(senderId, message.getUser().getId())
                ? VIEW_TYPE_OUTCOMING : VIEW_TYPE_INCOMING;
    }

    RecyclerView.ViewHolder getHolder(ViewGroup parent, int viewType) {
        // Any view type other than header or outgoing falls back to the incoming layout.
        int layout = viewType == VIEW_TYPE_DATE_HEADER ? R.layout.chat_item_date_header
                : viewType == VIEW_TYPE_OUTCOMING ? R.layout.chat_item_outcoming : R.layout.chat_item_incoming;
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    void bind(RecyclerView.ViewHolder viewHolder, Object item, ImageLoader imageLoader, DateFormatter.Formatter dateFormatter) {
        Holder holder = (Holder) viewHolder;
        if (item instanceof Date) {
            holder.text.setText(dateFormatter != null ? dateFormatter.format((Date) item)
                    : DateFormatter.format((Date) item, "yyyy-MM-dd"));
            return;
        }
        IMessage message = (IMessage) item;
        // The user name view may be missing from a layout, in which case findViewById left it
        // null.
        if (holder.userName != null) {
            holder.userName.setText(message.getUser() != null ? message.getUser().getName() : "");
        }
        holder.time.setText(DateFormatter.format(message.getCreatedAt(), "HH:mm"));
        String imageUrl = message instanceof MessageContentType.Image ? ((MessageContentType.Image) message).getImageUrl() : null;
        // Both visibilities are set on every bind because one holder can be reused for an image
        // message and then a text message.
        holder.image.setVisibility(imageUrl != null ? View.VISIBLE : View.GONE);
        holder.text.setVisibility(imageUrl != null ? View.GONE : View.VISIBLE);
        if (imageUrl != null) {
            // Without an image loader the image view is shown but nothing is loaded into it.
            if (imageLoader != null) {
                imageLoader.loadImage(holder.image, imageUrl, null);
            }
        } else {
            // The smiley parser is created on first use, from the application context so that it
            // does not hold the activity.
            if (SmileyParser.getInstance() == null) {
                SmileyParser.init(holder.itemView.getContext().getApplicationContext());
            }
            holder.text.setText(SmileyParser.getInstance().addSmileySpans(message.getText() == null ? "" : message.getText()));
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;
        final TextView userName;
        final TextView time;
        final ImageView image;

        Holder(View itemView) {
            super(itemView);
            // A header layout needs at least the text view; message layouts also need the time and
            // image views, which bind uses without null checks.
            text = itemView.findViewById(R.id.chat_message_text);
            userName = itemView.findViewById(R.id.chat_message_user_name);
            time = itemView.findViewById(R.id.chat_message_time);
            image = itemView.findViewById(R.id.chat_message_image);
        }
    }
}
