/*
 * Plays back a recorded class: onCreate reads course, room and teacher extras, fills the teacher
 * panel, sets up the chat list and courseware pager, builds a PlayerViewVideo over the inflated
 * layout with the presenter as its playback listener, and asks the presenter for the room's
 * presentations. Results arrive through the IPlayBackView callbacks: getPresentationSuccess sets
 * the pager adapter, getClassRoomSuccess hands sources and timing to the player, updateTime moves
 * slide, whiteboard and messages, and getDataFail reports errors. mViewPageAdapter and
 * messagesAdapter are shared by these callbacks. Lifecycle calls are forwarded to the player, and
 * both the back key and the player's back action lead to an exit confirmation.
 */
package com.ralvario.moduleplayback;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.orhanobut.logger.Logger;
import com.ralvario.annotation.RegisterRouter;
import com.ralvario.emoji.util.SystemUtil;
import com.ralvario.ijkplayer.listener.OnPlayerBackListener;
import com.ralvario.modulebase.ui.base.system.AppManager;
import com.ralvario.modulebase.ui.widget.OViewPager;
import com.ralvario.modulechat.messages.MessageHolders;
import com.ralvario.modulechat.messages.MessagesList;
import com.ralvario.modulechat.messages.MessagesListAdapter;
import com.ralvario.moduleplayback.bean.Message;
import com.ralvario.moduleplayback.mvp.m.MarkModel;
import com.ralvario.moduleplayback.mvp.m.PresentationModel;
import com.ralvario.moduleplayback.mvp.m.VideoModel;
import com.ralvario.moduleplayback.mvp.m.WhiteboardModel;
import com.ralvario.moduleplayback.mvp.p.PlaybackPresender;
import com.ralvario.moduleplayback.mvp.v.IPlayBackView;
import com.ralvario.moduleplayback.ui.MvpPlaybackBaseActivity;
import com.ralvario.moduleplayback.ui.adapter.CoursewareViewPagerAdapter;
import com.ralvario.moduleplayback.widgets.PlayerViewVideo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

@RegisterRouter(module = "playback", path = "main")
public class PlaybackActivity extends MvpPlaybackBaseActivity<PlaybackPresender> implements IPlayBackView, OnPlayerBackListener {
    /**
     * Fields marked with BindView are filled by PlaybackActivity_ViewBinding, so they cannot be
     * private.
     */
    @BindView(R.id.image_list_viewpager)
    OViewPager imageListViewPager;

    @BindView(R.id.teacher_info)
    TextView teacherInfo;

    @BindView(R.id.teacher_name)
    TextView teacherName;
    @BindView(R.id.image_teacher_avatar)
    ImageView teacherAvatar;

    @BindView(R.id.messagesList)
    MessagesList messagesList;

    @BindView(R.id.app_video_show)
    ImageView appVideoShow;

    @BindView(R.id.video_view_container)
    RelativeLayout videoViewContainer;

    @BindView(R.id.img_min_fullscreen)
    ImageView imgMinFullscreen;

    /**
     * Overwritten in onCreate from the roomNo extra, which defaults to an empty string.
     */
    private String mRoomNo = "2-35376";
    private PlayerViewVideo mPlayerViewVideo;
    /**
     * Stays null until getPresentationSuccess runs; updateTime uses it whenever a slide or sync is
     * given, so it relies on that order.
     */
    private CoursewareViewPagerAdapter mViewPageAdapter;
    private String mCourseName;
    private String mSessionName;
    private String mTeacherName;
    private String mTeacherTag;
    private String mTeacherId;
    private String mTeacherAvatarUrl;


    @Override
    public String returnToolBarTitle() {
        return null;
    }

    @Override
    protected PlaybackPresender createPresenter() {
        return new PlaybackPresender(this, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater();
        // Inflated with no parent so the same root can go both to setContentView and to
        // PlayerViewVideo, which is built on it.
        View v = LayoutInflater.from(this).inflate(R.layout.playback_activity_main, null);
        Bundle bundle = getIntent().getExtras();
        setContentView(v);
        // Each getString default applies when its key is absent from the extras.
        mCourseName = bundle.getString("courseName", "");
        mSessionName = bundle.getString("sessionName", "");
        mRoomNo = bundle.getString("roomNo", "");
        mTeacherId = bundle.getString("teacherId", "0");
        mTeacherName = bundle.getString("teacherName", "教师");
        mTeacherTag = bundle.getString("teacherTag", "暂无介绍");
        mTeacherAvatarUrl = bundle.getString("teacherAvatarUrl", "");
        Logger.d("=======================mRoomNo==============================" + mRoomNo);

        // initTeacherInfo must run after the extras are read, since it shows them.
        initTeacherInfo();
        initAdapter();
        // Turns scrolling off for the pager; its page is set from code in getPresentationSuccess
        // and updateTime.
        imageListViewPager.disableScroll(true);
        mPlayerViewVideo = new PlayerViewVideo(this, v);
        // Title example: courseName "Math" and sessionName "Lesson 2" give "Math：Lesson 2"; an
        // empty courseName gives just "Lesson 2".
        mPlayerViewVideo.setTitle(mCourseName.length() == 0 ? mSessionName : mCourseName + "：" + mSessionName)
                .hideMenu(true).forbidTouch(false)
                .setProcessDurationOrientation(1); // 隐藏菜单，是否禁止手势
        mPlayerViewVideo.setPlaybackListener(mvpPresenter);
        // The player's back action goes to onPlayerBack, the same exit dialog the back key opens.
        mPlayerViewVideo.setPlayerBackListener(this);
        // Starts loading the room's data at time 0.
        mvpPresenter.getEventPresentation(mRoomNo, 0L);

        // Tapping the small video enlarges it. MATCH_PARENT is -1, so the check holds for a fixed
        // size, including the width 0 set by the shrink button, and an already enlarged container
        // keeps its size; either way the shrink button is shown.
        videoViewContainer.setOnClickListener(view -> {
            ViewGroup.LayoutParams params = videoViewContainer.getLayoutParams();

            if (params.width >= 0) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            videoViewContainer.setLayoutParams(params);
            imgMinFullscreen.setVisibility(View.VISIBLE);
        });

        // Shrinks the video back to width 0 and 90 dp high, and hides this button until the next
        // enlarge.
        imgMinFullscreen.setOnClickListener(v1 -> {
            ViewGroup.LayoutParams params = videoViewContainer.getLayoutParams();
            params.width = 0;
            params.height = SystemUtil.dp2px(PlaybackActivity.this, 90);
            videoViewContainer.setLayoutParams(params);
            imgMinFullscreen.setVisibility(View.GONE);
        });

    }

    private void initTeacherInfo() {
        // An empty tag leaves the view's layout text; a missing key gives the default text
        // instead.
        if (teacherInfo != null && !"".equals(mTeacherTag)) {
            teacherInfo.setText(mTeacherTag);
        }
        if (teacherName != null) {
            teacherName.setText(mTeacherName);
        }
        // The avatar is loaded only when a URL was passed; otherwise the layout image stays.
        if (teacherAvatar != null && !"".equals(mTeacherAvatarUrl)) {
            Picasso.get().load(mTeacherAvatarUrl).into(teacherAvatar);
        }
    }

    private void initAdapter() {
        MessageHolders holdersConfig = new MessageHolders();
        // Falls back to "0" when mSharePre is null or holds no userId.
        String userId = "0";
        if (mSharePre != null) {
            userId = mSharePre.getString("userId", "0");
        }
        messagesAdapter = new MessagesListAdapter<>(userId, holdersConfig, imageLoader);
        messagesAdapter.setDateHeadersFormatter(super.getMessageDate());
        messagesList.setAdapter(messagesAdapter);
    }


    /**
     * Replaces the adapter on every call. The pager moves to the first presentation whose id
     * equals presentationId. With no match, or a null list, it keeps its default page.
     */
    @Override
    public void getPresentationSuccess(String presentationId, final List<PresentationModel.DataBean.PresentationsBean> presentationList) {
        mViewPageAdapter = new CoursewareViewPagerAdapter(presentationList, null, mRoomNo);
        imageListViewPager.setAdapter(mViewPageAdapter);
        if (presentationList != null) {
            for (int i = 0; i < presentationList.size(); i++) {
                if (presentationList.get(i).getPresentationId().equals(presentationId)) {
                    imageListViewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    }

    @Override
    public void getClassRoomSuccess(String audioUrl, int startTime, int classDuration,
                                    boolean noWifiLimit, List<VideoModel> videoList, List<MarkModel> markModels) {
        ToastUtils.showShort(R.string.playback_jupe_class_before);
        try {
            // The flag is inverted: noWifiLimit true passes false.
            mPlayerViewVideo.setNetWorkTypeTie(!noWifiLimit);
            mPlayerViewVideo.setPlaySource(audioUrl);
            if (videoList != null && videoList.size() > 0) {
                // Both dialog actions start the seekbar; only the second hands videoList to the
                // player and shows the video container and its toggle, while the first hides them
                // and keeps only the source set above.
                getMaterialDialog("", "是否加载回放中的视频文件？\n\ntip:这可能需要更长的加载时间", "确定加载", "不加载", (dialog, which) -> {
                    videoViewContainer.setVisibility(View.GONE);
                    appVideoShow.setVisibility(View.GONE);
                    // startTime and classDuration are multiplied by 1000 for the player, e.g. 90
                    // becomes 90000.
                    mPlayerViewVideo.startSeekbarProgress(startTime * 1000, classDuration * 1000, markModels);
                }, (dialog, which) -> {
                    mPlayerViewVideo.setSourceList(videoList);
                    mPlayerViewVideo.setVideoName(mTeacherName);
                    mPlayerViewVideo.startSeekbarProgress(startTime * 1000, classDuration * 1000, markModels);
                    videoViewContainer.setVisibility(View.VISIBLE);
                    appVideoShow.setVisibility(View.VISIBLE);
                    appVideoShow.setSelected(false);
                });
            } else {
                // Without videos the seekbar starts right away on the source set above.
                mPlayerViewVideo.startSeekbarProgress(startTime * 1000, classDuration * 1000, markModels);
            }
        } catch (Exception e) {
            // Any setup failure is logged and shown in a snackbar; the activity stays open.
            Logger.e("getClassRoomSuccess:" + e.toString());
            e.printStackTrace();
            topSnackBar(e.toString());
        }
    }

    @Override
    public void getDataFail(String err, boolean finishPage) {
        // finishPage true closes through AppManager and then toasts; otherwise the error shows as
        // a snackbar and the page stays.
        if (finishPage) {
            AppManager.getAppManager().finishActivity();
            toastShow(err);
        } else {
            topSnackBar(err);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player is null before onCreate builds it and after onDestroy clears it.
        if (mPlayerViewVideo != null) {
            mPlayerViewVideo.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPlayerViewVideo != null) {
            mPlayerViewVideo.onPause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayerViewVideo != null) {
            // Released and nulled so the lifecycle methods skip it afterwards.
            mPlayerViewVideo.onDestroy();
            mPlayerViewVideo = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is not called, so the default back handling does not run; the activity finishes
        // only from the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onPlayerBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * synchronized so concurrent calls apply their updates one at a time. slide -1 means no page
     * change; sync refreshes the whiteboards without moving the page. Message steps run in order:
     * clear, then replace with messages, then add one to the start.
     */
    @Override
    public synchronized void updateTime(int slide, List<WhiteboardModel> whiteboardModels,
                                        List<Message> messages, boolean sync, Message addmessage,
                                        boolean clearMessage, long milliseconds) {
        if (slide != -1) {
            imageListViewPager.setCurrentItem(slide, true);
            mViewPageAdapter.updateWhiteboardList(whiteboardModels);
            mViewPageAdapter.notifyDataSetChanged();
        }
        if (clearMessage) {
            // An empty list with addClear empties the chat.
            messagesAdapter.addClear(new ArrayList<>(), true, true);
        }
        if (messages != null && messages.size() > 0) {
            messagesAdapter.addClear(messages, true, true);
        }
        if (addmessage != null) {
            messagesAdapter.addToStart(addmessage, true);
        }
        if (sync) {
            mViewPageAdapter.updateWhiteboardList(whiteboardModels);
            mViewPageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlayerBack() {
        // Only the listener passed here finishes the activity; the other action gets null.
        getMaterialDialog("", "确定要退出？", "", "是的，确定退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }, null);
    }

    @OnClick(R.id.app_video_show)
    public void onClick(View view) {
        // Toggles the video: when visible it hides it, marks the button selected and shows the
        // disabled icon; when hidden it shows it again with the normal icon.
        if (view.getId() == R.id.app_video_show) {
            if (videoViewContainer.getVisibility() == View.VISIBLE) {
                appVideoShow.setSelected(true);
                videoViewContainer.setVisibility(View.GONE);
                appVideoShow.setImageResource(R.mipmap.ic_playback_viedio_disable);
            } else {
                appVideoShow.setSelected(false);
                videoViewContainer.setVisibility(View.VISIBLE);
                appVideoShow.setImageResource(R.mipmap.ic_playback_video);
            }
        }
    }
}
