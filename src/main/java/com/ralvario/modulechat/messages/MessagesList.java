/*
 * A RecyclerView whose typed setAdapter installs a vertical, reversed LinearLayoutManager, which
 * puts adapter position 0 at the bottom, and hands that manager to the adapter for its scroll
 * calls.
 */
package com.ralvario.modulechat.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvario.modulechat.commons.models.IMessage;

/**
 * The chat list: newest message at the bottom.
 */
public class MessagesList extends RecyclerView {

    public MessagesList(Context context) {
        super(context);
    }

    public MessagesList(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MessagesList(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This overload is picked only for a MessagesListAdapter argument; any other adapter goes
     * through the plain setAdapter and gets no layout manager here. Each call creates a new
     * manager.
     */
    public <MESSAGE extends IMessage> void setAdapter(MessagesListAdapter<MESSAGE> adapter) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        setLayoutManager(layoutManager);
        adapter.setLayoutManager(layoutManager);
        super.setAdapter(adapter);
    }
}
