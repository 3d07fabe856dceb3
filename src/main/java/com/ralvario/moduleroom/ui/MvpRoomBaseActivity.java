package com.ralvario.moduleroom.ui;

import android.text.TextUtils;

import com.ralvario.modulebase.mvp.p.BasePresender;
import com.ralvario.modulebase.ui.base.MvpBaseActivity;
import com.ralvario.modulechat.commons.ImageLoader;
import com.ralvario.modulechat.messages.MessagesListAdapter;
import com.ralvario.modulechat.utils.DateFormatter;
import com.ralvario.moduleroom.R;
import com.ralvario.moduleroom.bean.Message;
import com.squareup.picasso.Picasso;

/**
 * Base of the classroom screen: the MVP activity plus the chat list's adapter, image loader and
 * date header format.
 */
public abstract class MvpRoomBaseActivity<P extends BasePresender> extends MvpBaseActivity<P> {

    protected MessagesListAdapter<Message> messagesAdapter;

    // An own image shows with an empty URL until its upload is converted; Picasso rejects "".
    protected ImageLoader imageLoader = (imageView, url, payload) -> Picasso.get()
            .load(TextUtils.isEmpty(url) ? null : url)
            .placeholder(R.drawable.base_image_loading)
            .into(imageView);

    public DateFormatter.Formatter getMessageDate() {
        return date -> DateFormatter.format(date, "yyyy-MM-dd");
    }
}
