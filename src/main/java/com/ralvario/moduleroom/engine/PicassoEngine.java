/*
 * Adapts Picasso to the image picker's ImageEngine. Thumbnails are resized to a square and
 * center-cropped over a placeholder. Full images are resized to the given bounds at high priority
 * and centered inside. The GIF methods reuse the still-image paths, and supportAnimatedGif returns
 * false, so GIFs show as still images.
 */
package com.ralvario.moduleroom.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.zhihu.matisse.engine.ImageEngine;

/**
 * Image loading of the image picker, with Picasso.
 */
public class PicassoEngine implements ImageEngine {

    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        // Picasso needs resize before centerCrop; for example, resize 200 yields a 200 by 200 crop
        // from the middle of the picture.
        Picasso.get().load(uri).placeholder(placeholder).resize(resize, resize).centerCrop().into(imageView);
    }

    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        loadThumbnail(context, resize, placeholder, imageView, uri);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // centerInside scales the whole picture to fit within resizeX by resizeY and keeps its
        // aspect ratio.
        Picasso.get().load(uri).resize(resizeX, resizeY).priority(Picasso.Priority.HIGH).centerInside().into(imageView);
    }

    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        loadImage(context, resizeX, resizeY, imageView, uri);
    }

    @Override
    public boolean supportAnimatedGif() {
        return false;
    }
}
