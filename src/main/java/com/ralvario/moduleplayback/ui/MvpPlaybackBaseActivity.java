package com.ralvario.moduleplayback.ui;

import com.ralvario.modulebase.mvp.p.BasePresender;
import com.ralvario.modulebase.ui.base.MvpBaseActivity;
import com.ralvario.modulechat.commons.ImageLoader;
import com.ralvario.modulechat.messages.MessagesListAdapter;
import com.ralvario.modulechat.utils.DateFormatter;
import com.ralvario.moduleplayback.bean.Message;
import com.squareup.picasso.Picasso;

/**
 * Base of the replay screen: the MVP activity plus the chat list's adapter, image loader and date
 * header format.
 */
public abstract class MvpPlaybackBaseActivity<P extends BasePresender> extends MvpBaseActivity<P> {

    protected MessagesListAdapter<Message> messagesAdapter;

    protected ImageLoader imageLoader = (imageView, url, payload) -> Picasso.get().load(url).into(imageView);

    public DateFormatter.Formatter getMessageDate() {
        return date -> DateFormatter.format(date, "yyyy-MM-dd");
    }
}
