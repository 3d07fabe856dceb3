/*
 * Binds PlaybackActivity's view fields: the constructor looks up each required view by id in the
 * source view, the window's decor view by default, casts it and stores it in the activity, and
 * puts a debounced click listener on the video toggle that calls the activity's onClick. unbind
 * clears those fields and the listener and works once; a second call throws IllegalStateException.
 */
package com.ralvario.moduleplayback;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvario.modulebase.ui.widget.OViewPager;
import com.ralvario.modulechat.messages.MessagesList;

public class PlaybackActivity_ViewBinding implements Unbinder {
    private PlaybackActivity target;

    /**
     * Held apart from target.appVideoShow so unbind can still remove its listener after the fields
     * are cleared.
     */
    private View appVideoShowView;

    @UiThread
    public PlaybackActivity_ViewBinding(PlaybackActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PlaybackActivity_ViewBinding(final PlaybackActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or of another type, naming the field in the
        // message.
        target.imageListViewPager = Utils.findRequiredViewAsType(source, R.id.image_list_viewpager, "field 'imageListViewPager'", OViewPager.class);
        target.teacherInfo = Utils.findRequiredViewAsType(source, R.id.teacher_info, "field 'teacherInfo'", TextView.class);
        target.teacherName = Utils.findRequiredViewAsType(source, R.id.teacher_name, "field 'teacherName'", TextView.class);
        target.teacherAvatar = Utils.findRequiredViewAsType(source, R.id.image_teacher_avatar, "field 'teacherAvatar'", ImageView.class);
        target.messagesList = Utils.findRequiredViewAsType(source, R.id.messagesList, "field 'messagesList'", MessagesList.class);
        View view;
        view = Utils.findRequiredView(source, R.id.app_video_show, "field 'appVideoShow' and method 'onClick'");
        target.appVideoShow = Utils.castView(view, R.id.app_video_show, "field 'appVideoShow'", ImageView.class);
        appVideoShowView = view;
        // The debouncing listener ignores further clicks until the current one has been handled,
        // so a double tap does not toggle twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onClick(clickView);
            }
        });
        target.videoViewContainer = Utils.findRequiredViewAsType(source, R.id.video_view_container, "field 'videoViewContainer'", RelativeLayout.class);
        target.imgMinFullscreen = Utils.findRequiredViewAsType(source, R.id.img_min_fullscreen, "field 'imgMinFullscreen'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PlaybackActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared first, which marks the bindings as gone for any later call.
        this.target = null;

        target.imageListViewPager = null;
        target.teacherInfo = null;
        target.teacherName = null;
        target.teacherAvatar = null;
        target.messagesList = null;
        target.appVideoShow = null;
        target.videoViewContainer = null;
        target.imgMinFullscreen = null;

        appVideoShowView.setOnClickListener(null);
        appVideoShowView = null;
    }
}
