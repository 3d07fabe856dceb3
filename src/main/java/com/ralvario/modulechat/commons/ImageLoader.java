package com.ralvario.modulechat.commons;

import android.widget.ImageView;

/**
 * Loads images into the chat list (avatars and image messages).
 */
public interface ImageLoader {

    void loadImage(ImageView imageView, String url, Object payload);
}
