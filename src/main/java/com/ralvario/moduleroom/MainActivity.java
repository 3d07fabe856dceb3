/*
 * Runs a live class screen that ties a realtime audio/video engine, a socket-driven presenter and
 * many views together. onCreate builds the chat adapter, reads the room from intent extras, wires
 * the drawing tools and the top and bottom bars, creates the RTC engine and joins its channel,
 * asks for device permissions, shows the guide and sets up the chat and notes tabs. User actions
 * go out through mvpPresenter (chat, notes, likes, strokes, page turns, speaking state). The
 * presenter answers through the IRoomView methods, which update shared state: mWhiteboardList and
 * mDeleteShapeMapList for strokes, mUserVideoList for who has a camera on, markList for notes and
 * mChatUrls for chat images. updateVideoView decides from mUserVideoList, and from which of the
 * two video slots are visible, who is rendered where. updatePager replaces the courseware adapter,
 * so the stroke callback must be attached again after each change of adapter or page.
 */
package com.ralvario.moduleroom;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.allen.library.SuperTextView;
import com.blankj.utilcode.util.ToastUtils;
import com.cw.showcase.showcaseview.ShowcaseView;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.tabs.TabLayout;
import com.orhanobut.logger.Logger;
import com.ralvario.annotation.RegisterRouter;
import com.ralvario.emoji.expression.ExpressionInputDialog;
import com.ralvario.modulebase.ui.widget.OViewPager;
import com.ralvario.modulechat.messages.MessageHolders;
import com.ralvario.modulechat.messages.MessageInput;
import com.ralvario.modulechat.messages.MessagesList;
import com.ralvario.modulechat.messages.MessagesListAdapter;
import com.ralvario.moduleroom.bean.Message;
import com.ralvario.moduleroom.bean.User;
import com.ralvario.moduleroom.engine.PicassoEngine;
import com.ralvario.moduleroom.mvp.m.SocketResponseModel;
import com.ralvario.moduleroom.mvp.m.TeacherModel;
import com.ralvario.moduleroom.mvp.m.UserListModel;
import com.ralvario.moduleroom.mvp.p.RoomPresender;
import com.ralvario.moduleroom.mvp.v.IRoomView;
import com.ralvario.moduleroom.ui.MvpRoomBaseActivity;
import com.ralvario.moduleroom.ui.adapter.CoursewareViewPagerAdapter;
import com.ralvario.moduleroom.ui.adapter.ImagePagerAdapter;
import com.ralvario.moduleroom.ui.adapter.MarkAdapter;
import com.ralvario.moduleroom.widgets.DragLinearLayout;
import com.ralvario.moduleroom.widgets.DrawTools;
import com.ralvario.moduleroom.widgets.PopMenus;
import com.ralvario.moduleroom.widgets.UserVideoListDialog;
import com.ralvario.moduleroom.widgets.viewpage.HackyViewPager;
import com.ralvario.moduleuser.view.UserBottomView;
import com.ralvario.moduleuser.view.UserTopView;
import com.ralvario.whiteboard.bean.StrokeRecord;
import com.ralvario.whiteboard.model.WhiteboardModel;
import com.squareup.picasso.Picasso;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RegisterRouter(module = "room", path = "room_main")
public class MainActivity extends MvpRoomBaseActivity<RoomPresender> implements IRoomView, ViewPager.OnPageChangeListener, MessageInput.InputListener, PopMenus.IPopMenusListener, UserVideoListDialog.IOnItemListener, MessageInput.AttachmentsListener, MessageInput.EmojiListener, ShowcaseView.ShowcaseListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Request code for the storage permission asked in onAddAttachments;
     * onRequestPermissionsResult has no message for it and only reaches the leave-and-rejoin at
     * its end.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    /**
     * Request code that onActivityResult matches to read the Matisse picker result.
     */
    private static final int REQUEST_CODE_CHOOSE = 100;
    /**
     * Compared with the roomType extra to choose the channel profile in initChangeProfile and the
     * audio profile in setupAudioProfile.
     */
    private static final String ROOM_TYPE_COMMUNICATION = "communication";
    /**
     * In a room of this type the engine's client role follows the microphone privilege:
     * setClientRole(1) when it is granted, setClientRole(2) when it is taken away.
     */
    private static final String ROOM_TYPE_LIVE = "live";
    /**
     * Request codes for showDialog; onRequestPermissionsResult turns a denial under 80 or 81 into
     * one message, and under 83 checks each of the three permissions by name.
     */
    private static final int PERMISSION_REQ_ID_RECORD_AUDIO = 80;
    private static final int PERMISSION_REQ_ID_CAMERA = 81;
    private static final int PERMISSION_REQ_ID_CAMERA_RECORD_AUDIO = 82;
    private static final int PERMISSION_REQ_ID_CAMERA_RECORD_AUDIO_LOCATION = 83;

    /**
     * Butterknife binds these views from R2 ids, which are constants usable in annotations;
     * onClick compares the same views against R.id at run time.
     */
    @BindView(R2.id.image_user_avatar)
    ImageView imageUserAvatar;
    @BindView(R2.id.user_name)
    TextView userName;
    @BindView(R2.id.user_info)
    TextView userInfo;
    @BindView(R2.id.imageViewPager)
    HackyViewPager imageViewPager;
    @BindView(R2.id.imageListViewPager)
    OViewPager imageListViewPager;
    @BindView(R2.id.layout_teacherInfo)
    RelativeLayout layoutTeacherInfo;
    @BindView(R2.id.messagesList)
    MessagesList messagesList;
    @BindView(R2.id.messageInput)
    MessageInput messageInput;
    @BindView(R2.id.stv_say_mode)
    SuperTextView stvSayMode;
    @BindView(R2.id.image_mute)
    ImageView imageMute;
    @BindView(R2.id.layout_mute)
    DragLinearLayout layoutMute;
    @BindView(R2.id.roomDrawTools)
    public DrawTools roomDrawTools;
    @BindView(R2.id.localVideoViewContainer)
    FrameLayout localVideoViewContainer;
    @BindView(R2.id.local_video_layout)
    ConstraintLayout localVideoLayout;
    @BindView(R2.id.local_video_name)
    TextView localVideoName;
    @BindView(R2.id.remoteVideoViewContainer)
    FrameLayout remoteVideoViewContainer;
    @BindView(R2.id.remoteVideoViewContainerFullScreen)
    FrameLayout remoteVideoViewContainerFullScreen;
    @BindView(R2.id.img_min_fullscreen)
    ImageView imgMinFullScreen;
    @BindView(R2.id.remote_video_layout)
    ConstraintLayout remoteVideoLayout;
    @BindView(R2.id.remote_video_name)
    TextView remoteVideoName;
    @BindView(R2.id.layout_right)
    LinearLayout layoutRight;
    @BindView(R2.id.image_like)
    ImageView imageLike;
    @BindView(R2.id.audioProgressBar)
    ProgressBar audioProgressBar;
    @BindView(R2.id.txt_video_count)
    TextView txtVideoCount;
    @BindView(R2.id.userTopView)
    UserTopView userTopView;
    @BindView(R2.id.txt_pageNumber)
    TextView txtPageNumber;
    @BindView(R2.id.txt_like_count)
    TextView txtLikeCount;
    @BindView(R2.id.img_next_page)
    ImageView imgNextPage;
    @BindView(R2.id.img_pre_page)
    ImageView imgPrePage;
    @BindView(R2.id.userBottomView)
    UserBottomView userBottomView;

    @BindView(R2.id.tab_chat_mark)
    TabLayout tabChatMark;
    @BindView(R2.id.linear_chat)
    LinearLayout linearChat;
    @BindView(R2.id.linear_chat_input)
    LinearLayout linearChatInput;
    @BindView(R2.id.linear_mark)
    LinearLayout linearMark;


    @BindView(R2.id.recycler_mark_list)
    RecyclerView recyclerMarkList;
    /**
     * Shared by the add-note and delete-note dialogs; each opening replaces it, and the button
     * lambdas dismiss whichever dialog the field holds when they run.
     */
    private AlertDialog dlg;
    private TextView dialogTitle;
    private Button btnDetermine;
    private Button btnCancel;

    /**
     * Filled by initRoom from the intent extras; mUserId is the uid passed to joinChannel and, as
     * a string, the id compared with socket user ids throughout.
     */
    private int mUserId;
    private String mFullName;
    private String mRoomId;
    private String mAvatarURL;
    private String mChannelKey;
    private String mAppId;
    private String mRole;
    private String mRoomType;
    /**
     * Index of the selected courseware page, kept by onPageSelected and used for the page counter
     * when whiteboard history arrives.
     */
    private int mDefaultPageNumber = 0;
    private RtcEngine mRtcEngine;
    /**
     * Users known from the socket, each with a camera flag; updateVideoView reads it to pick who
     * fills the two video slots, and the user picker dialog is refreshed from it.
     */
    private List<UserListModel.UserListBean> mUserVideoList = new ArrayList<>();
    private CoursewareViewPagerAdapter mViewPageAdapter;
    /**
     * Courseware pages in pager order, so a pager index is also an index here, for example when a
     * note records the current slide.
     */
    private List<SocketResponseModel.DataBean.PresentationsBean> mPresentationsBeanList;
    private ImagePagerAdapter mAdapterImagePager;
    /**
     * Class start in epoch milliseconds from the beginTime extra; the note dialog subtracts it
     * from now to show elapsed time, and MarkAdapter receives it too.
     */
    private Long mBeginTime = 0L;
    /**
     * Last page onPageScrolled settled on; -1 means none yet.
     */
    private int mCurrentPosition = -1;
    private PopMenus mPopMenus;
    /**
     * Stroke data per whiteboard; the pro, next and trash tools reach a board by page position,
     * the socket callbacks by whiteboard id.
     */
    private List<WhiteboardModel> mWhiteboardList;
    /**
     * For each whiteboard id, a stack of shapes taken off the board by the pro tool, a remote
     * clear-last or an eraser message; its last entry is what next or a redo puts back.
     */
    private Map<String, List<WhiteboardModel.ShapeListBean>> mDeleteShapeMapList;
    /**
     * Rebuilt by each updateVideoView: the users whose camera flag is on, in mUserVideoList order.
     */
    private List<UserListModel.UserListBean> mCameraShowUserList;
    /**
     * Starts as the teacherId extra (default "0") and is replaced whenever a TEACHER-role user
     * logs in or appears with a camera; the like button sends it.
     */
    private String mTeacherId;
    private String mTeacherName;
    /**
     * Bit flags from this user's login record, tested in getSocketLoginUserSuccess.
     */
    private int mPrivilege;

    /**
     * Notes for this room: replaced wholesale on event 167, appended on 168 and trimmed on 169;
     * onMarkClick refuses new ones at 100.
     */
    private List<SocketResponseModel.DataBean> markList = new ArrayList<>();
    private MarkAdapter markAdapter;
    /**
     * Values of the note being sent, kept until event 168 confirms it and copies them into the new
     * list entry.
     */
    private String mPresentationUrl;
    private String mMarkMessage;
    private Long mMarkTimestamp;
    /**
     * Countdown thread of the note cooldown; a new one replaces it on each send.
     */
    private Thread mMarkTimeThread;

    /**
     * True from a like tap until the like result or failure arrives, so only a like started here
     * adds a chat message.
     */
    private Boolean mZan = false;
    /**
     * Like count shown next to the button; each count reply overwrites it.
     */
    private int mZanCount = 0;

    /**
     * Both defaults are only placeholders. mMusicVolumeMax is replaced in onCreate by the real
     * STREAM_MUSIC maximum, and mAdjustAudioVolumeMax is the gain given at full media volume.
     */
    private float mMusicVolumeMax = 20;
    private float mAdjustAudioVolumeMax = 200;

    /**
     * Created in registerVolumeChangeReceiver and unregistered in onDestroy.
     */
    SettingsContentObserver mSettingsContentObserver;
    private AudioManager mAudioManager;

    /**
     * Static, so it is created once when the class loads; it schedules mRunnable to drop the
     * speaking state.
     */
    private static Handler mTimeSpeakingHandler = new Handler();
    /**
     * Whether the last state sent by webSocketSpeaking was speaking; the volume callback checks it
     * so the same state is not sent twice in a row.
     */
    private boolean mSpeakingAlive;
    /**
     * Posted one second after each positive volume reading and removed by the next one, so it runs
     * only after a full second without one and then reports not speaking.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                mSpeakingAlive = false;
                mvpPresenter.webSocketSpeaking(mSpeakingAlive);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The order matters: the chat adapter needs the userId extra, initRoom must read mAppId,
     * mChannelKey and mRoomType before initAgoraEngineAndJoinChannel uses them, and the lists and
     * maps exist before any socket reply can reach them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_activity_main);
        // Loading stays up until this user's own login record arrives in
        // getSocketLoginUserSuccess.
        showLoading();
        mDeleteShapeMapList = new HashMap<>();
        mWhiteboardList = new ArrayList<>();
        // Created before initAdapter, whose image-click handler hands it to the image pager.
        mChatUrls = new ArrayList<>();

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The real maximum of the media stream becomes the divisor of the playback gain; as a
        // float field it keeps that division fractional.
        mMusicVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        initAdapter();
        initRoom();

        mPopMenus = new PopMenus(this);
        mPopMenus.setPopMenusListener(this);
        initAgoraEngineAndJoinChannel();
        // Runs after the channel join; onRequestPermissionsResult later leaves and rejoins the
        // channel whatever the answer.
        checkPermission();
        showGuideView();
        initMark();
    }


    /**
     * Asks for all three only when at least one is missing; the grouped request code lets
     * onRequestPermissionsResult report each denied one.
     */
    private void checkPermission() {
        if (!(hasPermission(this, Manifest.permission.CAMERA) && hasPermission(this, Manifest.permission.RECORD_AUDIO)
                && hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION))) {
            showDialog(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQ_ID_CAMERA_RECORD_AUDIO_LOCATION);
        }
    }

    /**
     * Maps media volume onto the engine's playback gain. Example: with a maximum of 15 and volume
     * 9, 9 / 15 = 0.6 and 0.6 × 200 = 120 is passed; at volume 0 the gain is 0 and a toast asks
     * the user to raise the volume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mRtcEngine != null && mAudioManager != null) {
            int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mRtcEngine.adjustPlaybackSignalVolume((int) ((streamVolume / mMusicVolumeMax) * mAdjustAudioVolumeMax));
            if (streamVolume == 0) {
                ToastUtils.showLong("您当前处于静音状态，请调整手机音量");
            }
        }
    }

    /**
     * Adds two tabs, chat at position 0 and notes at position 1, and swaps which panels are
     * visible on selection; the chat input is hidden together with the chat list.
     */
    private void initMark() {
        TabLayout.Tab chatTab = tabChatMark.newTab();
        chatTab.setText("聊天");
        tabChatMark.addTab(chatTab);
        TabLayout.Tab markTab = tabChatMark.newTab();
        markTab.setText("标记");
        tabChatMark.addTab(markTab);

        tabChatMark.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    linearChat.setVisibility(View.VISIBLE);
                    linearChatInput.setVisibility(View.VISIBLE);
                    linearMark.setVisibility(View.GONE);
                } else if (tab.getPosition() == 1) {
                    linearChat.setVisibility(View.GONE);
                    linearChatInput.setVisibility(View.GONE);
                    linearMark.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Called on each event 167 with the new markList; it builds a new MarkAdapter each time, whose
     * item callback opens a confirm dialog that asks the presenter to delete that note.
     */
    private void initMarkList() {
        // markList comes from the socket data, so a reply without a list skips building, and
        // markAdapter stays as it was.
        if (markList != null) {
            recyclerMarkList.setLayoutManager(new LinearLayoutManager(this));
            markAdapter = new MarkAdapter(markList, mBeginTime, mark -> {
                dlg = new AlertDialog.Builder(mActivity).create();
                dlg.show();
                Window window = dlg.getWindow();
                // 设置窗口的内容页面,room_mark_dialog.xml文件中定义view内容
                window.setBackgroundDrawableResource(R.color.transparent);
                window.setGravity(Gravity.CENTER);
                window.setWindowAnimations(R.style.room_anim_dialog_style);
                window.setContentView(R.layout.room_mark_dialog);
                dialogTitle = window.findViewById(R.id.dialog_title);
                btnDetermine = window.findViewById(R.id.btn_dialog_determine);
                btnCancel = window.findViewById(R.id.btn_dialog_cancel);
                EditText dialogContext = window.findViewById(R.id.dialog_context);
                // The shared dialog layout has a text box for the add-note flow; deleting needs
                // none.
                dialogContext.setVisibility(View.GONE);

                btnDetermine.setText("删除");
                btnCancel.setText("容我三思");
                dialogTitle.setText("是否删除笔记");
                dialogTitle.layout(0, 0, 0, 0);
                // Dismisses first; the note leaves markList only when event 169 reports success.
                btnDetermine.setOnClickListener(view -> {
                    dlg.dismiss();
                    try {
                        mvpPresenter.webSocketDeleteMarkMessage(mark);
                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                        topSnackBar("删除标记失败" + e.toString());
                    }
                });
                btnCancel.setOnClickListener(view -> dlg.dismiss());
            });
            recyclerMarkList.setAdapter(markAdapter);
            // 167 comes again on every refresh: the spacing is added once
            while (recyclerMarkList.getItemDecorationCount() > 0) {
                recyclerMarkList.removeItemDecorationAt(0);
            }
            // Spacing is 6 on both sides and 3 below every item, with 6 above the first item only,
            // so the list top is not doubly spaced.
            recyclerMarkList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.left = 6;
                    outRect.right = 6;
                    outRect.bottom = 3;
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.top = 6;
                    }
                }
            });
        }

    }

    /**
     * 显示功能介绍
     */
    private void showGuideView() {
        // flag stays false unless the reflective call returns true; any exception, such as the
        // class not being found, is printed and leaves it false, so the guide is shown.
        boolean flag = false;
        try {
            Class<?> clazz = Class.forName("com.cw.showcase.showcaseview");
            flag = (Boolean) clazz.getDeclaredMethod("hasTag").invoke(clazz.newInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The bars are shown first so their help, video and full-screen buttons are on screen as
        // targets.
        if (!flag) {
            if (userBottomView != null) {
                userBottomView.showBottom();
            }
            if (userTopView != null) {
                userTopView.showTop();
            }
            // Each addShowcaseQueue closes one step, and showQueue runs the eight steps in order;
            // the second step has no target view. Steps one to seven report to this activity's
            // onClose, while the last uses its own listener that also hides the bars on dismiss.
            new ShowcaseView.Builder(this)
                    .setOnlyOneTag(MainActivity.class.getSimpleName())
                    .setDismissOnTouch(true)
                    .setDuration(100L, 100L)
                    .setMaskColor("#A5000000")
                    .setTargetPadding(10)
                    .addTarget(userBottomView.getHelpView(), 2)
                    .setDismissOnTouch(false)
                    .addImage(R.mipmap.ic_servie_info, 3.5f, 7f, 1.0f, false)
                    .addImage(R.drawable.ic_guide_go, 8f, 8f, 0.66f, true)
                    .addImage(R.mipmap.ic_guide_close, 9.5f, 0.7f, 0.22f, true, true)
                    .addShowcaseListener(this)
                    .addShowcaseQueue()
                    .setMaskColor("#A5000000")
                    .setTargetPadding(-120)
                    .setDismissOnTouch(false)
                    .addImage(R.drawable.ic_service_shoot, 5f, 5f, 1.0f, false)
                    .addImage(R.mipmap.ic_service_2, 5f, 2.3f, 1.0f, false)
                    .addImage(R.drawable.ic_guide_go, 8f, 8f, 0.66f, true)
                    .addImage(R.mipmap.ic_guide_close, 9.5f, 0.7f, 0.22f, true, true)
                    .addShowcaseListener(this)
                    .addShowcaseQueue()
                    .setMaskColor("#A5000000")
                    .setTargetPadding(10)
                    .addTarget(userBottomView.getVideoView(), 2)
                    .setDismissOnTouch(false)
                    .addImage(R.mipmap.ic_txt_video, 4.5f, 6f, 1.6f, false)
                    .addImage(R.drawable.ic_guide_go, 7f, 8f, 0.66f, true)
                    .addImage(R.mipmap.ic_guide_close, 9.5f, 0.7f, 0.22f, true, true)
                    .addShowcaseListener(this)
                    .addShowcaseQueue()
                    .setMaskColor("#A5000000")
                    .setTargetPadding(12)
                    .addTarget(layoutMute, 0)
                    .setDismissOnTouch(false)
                    .addImage(R.mipmap.ic_voice_txt, 3f, 5.3f, 1.0f, false)
                    .addImage(R.drawable.ic_guide_go, 2f, 8f, 0.66f, true)
                    .addImage(R.mipmap.ic_guide_close, 9.5f, 0.7f, 0.22f, true, true)
                    .addShowcaseListener(this)
                    .addShowcaseQueue()
                    .setMaskColor("#A5000000")
                    .setTargetPadding(10)
                    .addTarget(userBottomView.getFullBtnView(), 2)
                    .setDismissOnTouch(false)
                    .addImage(R.mipmap.ic_txt_full, 5f, 6.4f, 1.2f, false)
                    .addImage(R.drawable.ic_guide_go, 2f, 8f, 0.66f, true)
                    .addImage(R.mipmap.ic_guide_close, 9.5f, 0.7f, 0.22f, true, true)
                    .addShowcaseListener(this)
                    .addShowcaseQueue()
                    .setMaskColor("#A5000000")
                    .addTarget(messagesList, 2)
                    .setDismissOnTouch(false)
                    .addImage(R.mipmap.ic_message_txt, 4f, 4.3f, 1.3f, false)
                    .addImage(R.drawable.ic_guide_go, 2f, 8f, 0.66f, true)
                    .addImage(R.mipmap.ic_guide_close, 9.5f, 0.7f, 0.22f, true, true)
                    .addShowcaseListener(this)
                    .addShowcaseQueue()
                    .setMaskColor("#A5000000")
                    .setTargetPadding(10)
                    .addTarget(userTopView.getUserCountView(), 2)
                    .setDismissOnTouch(false)
                    .addImage(R.mipmap.ic_user_txt, 5.3f, 3f, 1.3f, false)
                    .addImage(R.drawable.ic_guide_go, 7f, 8f, 0.66f, true)
                    .addImage(R.mipmap.ic_guide_close, 9.5f, 0.7f, 0.22f, true, true)
                    .addShowcaseListener(this)
                    .addShowcaseQueue()
                    .setMaskColor("#A5000000")
                    .setTargetPadding(10)
                    .addTarget(userTopView.getRefreshView(), 2)
                    .setDismissOnTouch(false)
                    .addImage(R.mipmap.ic_refresh_txt, 5.3f, 3f, 1.2f, false)
                    .addImage(R.drawable.ic_guide_go, 7f, 8f, 0.66f, true)
                    .addImage(R.mipmap.ic_guide_close, 9.5f, 0.7f, 0.22f, true, true)
                    .addShowcaseListener(new ShowcaseView.ShowcaseListener() {
                        // Closing or dismissing the last step hides both bars that were shown at
                        // the start.
                        @Override
                        public void onClose(@NonNull ShowcaseView showcaseView) {
                            if (userBottomView != null) {
                                userBottomView.setOutAnim();
                            }
                            if (userTopView != null) {
                                userTopView.setOutAnim();
                            }
                        }

                        @Override
                        public void onDismiss(@NonNull ShowcaseView showcaseView) {
                            if (userBottomView != null) {
                                userBottomView.setOutAnim();
                            }
                            if (userTopView != null) {
                                userTopView.setOutAnim();
                            }
                        }

                        @Override
                        public void onDisplay(@NonNull ShowcaseView showcaseView) {

                        }
                    })
                    .addShowcaseQueue()
                    .build()
                    .showQueue();
        }
    }

    /**
     * 初始化房间
     */
    private void initRoom() {
        // Missing extras fall back to defaults: 0 for userId and beginTime, "0" for teacherId and
        // "" for the rest; the token is only passed on to the presenter.
        Bundle extras = getIntent().getExtras();
        mUserId = extras.getInt("userId", 0);
        mFullName = extras.getString("fullName", "");
        mRoomId = extras.getString("roomId", "");
        mRole = extras.getString("role", "");
        mAvatarURL = extras.getString("avatarURL", "");
        String token = extras.getString("token", "");
        mChannelKey = extras.getString("channelKey", "");
        mAppId = extras.getString("appId", "");
        mTeacherId = extras.getString("teacherId", "0");
        mTeacherName = extras.getString("teacherName", "");
        mRoomType = extras.getString("roomType", "");
        mBeginTime = extras.getLong("beginTime", 0L);

        //设置MessageInput监听器
        messageInput.setInputListener(this);
        //设置MessageInput附件监听器
        messageInput.setAttachmentsListener(this);
        //设置MessageInput表情监听器
        messageInput.setEmojiListener(this);

        // Hands identity and token to the presenter; its socket replies come back later through
        // the IRoomView callbacks.
        mvpPresenter.initRoomData(String.valueOf(mUserId), mRoomId, mFullName, token, mTeacherId);
        // Dispatches on the tool name string; every branch but close needs the courseware adapter,
        // and without it the tap changes nothing on the board.
        roomDrawTools.setToolOnClickListener((tools, color, isChecked) -> {
            // The draw callback is attached again on each tool click. Page turns and presentation
            // changes also attach it, because getSketchView() is read anew each time.
            // Before the courseware has loaded there is no adapter and no page to draw on.
            if (mViewPageAdapter != null) {
                initSketchViewCallback();//添加白板绘制监听
                mViewPageAdapter.removeEditView();
            }
            // close toggles the drawing tools; setVisibleTools returns whether drawing is now on,
            // and the same value locks pager swiping and switches the sketch view into drawing.
            if (tools.equals("close")) {//开启/关闭绘图状态
                boolean isDraw = roomDrawTools.setVisibleTools();
                if (imageListViewPager != null && mViewPageAdapter != null) {
                    imageListViewPager.disableScroll(isDraw);
                    mViewPageAdapter.getSketchView().setIsDrawWhiteBoard(isDraw);
                }
            } else if (tools.equals("color")) {//修改画笔颜色
                if (mViewPageAdapter != null) {
                    mViewPageAdapter.getSketchView().setTouchStrokeColor(color);
                }
            } else if (tools.equals("pen")) {
                if (mViewPageAdapter != null) {
                    mViewPageAdapter.getSketchView().setTouchStrokeType(isChecked ? 2 : 0);
                }
            } else if (tools.equals("rect")) {
                if (mViewPageAdapter != null) {
                    mViewPageAdapter.getSketchView().setTouchStrokeType(isChecked ? 5 : 0);
                }
            } else if (tools.equals("line")) {
                if (mViewPageAdapter != null) {
                    mViewPageAdapter.getSketchView().setTouchStrokeType(isChecked ? 3 : 0);
                }
            } else if (tools.equals("eraser")) {
                if (mViewPageAdapter != null) {
                    mViewPageAdapter.getSketchView().setTouchStrokeType(1);
                }
            } else if (tools.equals("text")) {
                if (mViewPageAdapter != null) {
                    mViewPageAdapter.getSketchView().setTouchStrokeType(isChecked ? 10 : 0);
                }
            } else if (tools.equals("pro")) {
                // pro takes the last shape of the current page's board off its shape list onto
                // that board's stack, tells the server and redraws after 300 ms. Example: a board
                // with [a, b] ends with [a] and b on top of its stack; an empty board returns at
                // size < 0.
                if (mViewPageAdapter != null) {
                    try {
                        if (mWhiteboardList.size() > 0) {
                            // getPrimaryItemPosition indexes mWhiteboardList, so pages and boards
                            // must share positions; an index error lands in the catch and is only
                            // printed.
                            int size = mWhiteboardList.get(mViewPageAdapter.getPrimaryItemPosition()).getShapeList().size() - 1;
                            if (size < 0) {
                                return;
                            }
                            WhiteboardModel.ShapeListBean shapeListBean = mWhiteboardList.get(mViewPageAdapter.getPrimaryItemPosition()).getShapeList().get(size);
                            mWhiteboardList.get(mViewPageAdapter.getPrimaryItemPosition()).getShapeList().remove(size);
                            List<WhiteboardModel.ShapeListBean> shapeListBeans = mDeleteShapeMapList.get(mWhiteboardList.get(mViewPageAdapter.getPrimaryItemPosition()).getWhiteboardId());
                            // The first pro on a board starts its stack.
                            if (shapeListBeans == null) {
                                shapeListBeans = new ArrayList<>();
                            }
                            shapeListBeans.add(shapeListBean);
                            mDeleteShapeMapList.put(mWhiteboardList.get(mViewPageAdapter.getPrimaryItemPosition()).getWhiteboardId(), shapeListBeans);
                            mvpPresenter.sendDraw(mViewPageAdapter.getPrimaryItemPresentationId(), new StrokeRecord(7), null);
                            mViewPageAdapter.updateWhiteboardList(mWhiteboardList);
                            new Handler().postDelayed(() -> mViewPageAdapter.notifyDataSetChanged(), 300);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (tools.equals("next")) {
                // next reverses pro: it pops the current board's stack, appends that shape back,
                // notifies the server and redraws after 300 ms.
                if (mViewPageAdapter != null) {
                    try {
                        if (mDeleteShapeMapList.size() > 0) {
                            List<WhiteboardModel.ShapeListBean> shapeListBeans = mDeleteShapeMapList.get(mWhiteboardList.get(mViewPageAdapter.getPrimaryItemPosition()).getWhiteboardId());
                            if (shapeListBeans.size() > 0) {
                                WhiteboardModel.ShapeListBean shapeListBean = shapeListBeans.get(shapeListBeans.size() - 1);
                                shapeListBeans.remove(shapeListBeans.size() - 1);
                                mDeleteShapeMapList.put(mWhiteboardList.get(mViewPageAdapter.getPrimaryItemPosition()).getWhiteboardId(), shapeListBeans);
                                mWhiteboardList.get(mViewPageAdapter.getPrimaryItemPosition()).getShapeList().add(shapeListBean);
                                mvpPresenter.sendDraw(mViewPageAdapter.getPrimaryItemPresentationId(), new StrokeRecord(8), null);
                                mViewPageAdapter.updateWhiteboardList(mWhiteboardList);
                                new Handler().postDelayed(() -> mViewPageAdapter.notifyDataSetChanged(), 300);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (tools.equals("wand")) {
                if (mViewPageAdapter != null) {
                    mViewPageAdapter.getSketchView().setTouchStrokeType(isChecked ? 4 : 0);
                }
            } else if (tools.equals("trash")) {
                // trash wipes the sketch view and empties the current board's shape list locally;
                // nothing is sent and the removed shapes are not kept for next.
                if (mViewPageAdapter != null) {
                    mViewPageAdapter.getSketchView().erase();
                    mWhiteboardList.get(mViewPageAdapter.getPrimaryItemPosition()).getShapeList().clear();
                }
            } else if (tools.equals("zoom_big")) {
                // Each zoom tap passes a step of ±0.2 to the adapter.
                if (mViewPageAdapter != null) {
                    mViewPageAdapter.onZoom(0.2f);
                }
            } else if (tools.equals("zoom_small")) {
                if (mViewPageAdapter != null) {
                    mViewPageAdapter.onZoom(-0.2f);
                }
            }
        });
        // Bottom bar actions: full screen, drawing tools and this user's own camera.
        userBottomView.setUserBottomOnClickListener(this, new UserBottomView.UserBottomOnClickListener() {
            @Override
            public void onFullScreenClick() {
                // The right panel's visibility is the full-screen state: visible means normal
                // view, so this tap hides it.
                if (layoutRight.getVisibility() == View.VISIBLE) {
                    setMaxScreenOutAnim();
                } else {
                    setMinScreenInAnim();
                }
                // The pager is rebuilt at the current presentation and the boards handed to the
                // new adapter, which redraws after 300 ms.
                if (mViewPageAdapter != null) {
                    updatePager(mViewPageAdapter.getPrimaryItemPresentationId());
                    mViewPageAdapter.updateWhiteboardList(mWhiteboardList);
                    new Handler().postDelayed(() -> mViewPageAdapter.notifyDataSetChanged(), 300);
                }
            }

            @Override
            public void onBtnToolsClick() {
                // Same toggle as the close tool, after which both bars slide out.
                boolean isDraw = roomDrawTools.setVisibleTools();
                if (imageListViewPager != null && mViewPageAdapter != null) {
                    imageListViewPager.disableScroll(isDraw);
                    mViewPageAdapter.getSketchView().setIsDrawWhiteBoard(isDraw);
                }
                userBottomView.setOutAnim();
                userTopView.setOutAnim();
            }

            @Override
            public void onControlVideo(Boolean isOn) {
                try {
                    // Without camera permission the request is shown and the tap dropped; the user
                    // taps again once it is granted.
                    if (!hasPermission(MainActivity.this, Manifest.permission.CAMERA)) {
                        showDialog(MainActivity.this, Manifest.permission.CAMERA, PERMISSION_REQ_ID_CAMERA);
                        return;
                    }
                    setLocalVideoView(isOn);
                } catch (Exception e) {
                    Logger.e("onControlVideo:" + e.toString());
                    e.printStackTrace();
                }
            }
        });

        userTopView.setUserTopOnClickListener(this, new UserTopView.UserTopOnClickListener() {

            @Override
            public void onRefreshClick() {
                // Refresh reconnects the socket; logins then arrive again, and
                // getSocketLoginUserSuccess replaces known users rather than repeating them.
                mvpPresenter.initWebSocket();
            }

            @Override
            public void onBackClick() {
                try {
                    mvpPresenter.webSocketUserLogout("normalLogout");
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMarkClick() {
                // A positive mEnableMarkTimeSecond means the countdown from the last send is still
                // running.
                if (mEnableMarkTimeSecond > 0) {
                    ToastUtils.showShort("不要过于频繁的标记哦~" + 5 + "秒后再操作");
                    return;
                }
                // At 100 notes no new dialog opens.
                if (markList.size() >= 100) {
                    ToastUtils.showShort("最多可标记100个");
                    return;
                }

                dlg = new AlertDialog.Builder(MainActivity.this).create();
                dlg.show();
                Window window = dlg.getWindow();
                // 设置窗口的内容页面,room_mark_dialog.xml文件中定义view内容
                window.setBackgroundDrawableResource(R.color.transparent);
                window.setGravity(Gravity.CENTER);
                window.setWindowAnimations(R.style.room_anim_dialog_style);
                window.setContentView(R.layout.room_mark_dialog);
                // Clearing these flags lets the dialog's text box take focus and bring up the soft
                // keyboard.
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);//允许弹出软键盘
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                dialogTitle = window.findViewById(R.id.dialog_title);
                btnDetermine = window.findViewById(R.id.btn_dialog_determine);
                btnCancel = window.findViewById(R.id.btn_dialog_cancel);
                EditText dialogContext = window.findViewById(R.id.dialog_context);
                // Elapsed class time in ms. Example: 125000 ms is 125 s, so the title shows 125 /
                // 60 = 2 minutes and 125 − 120 = 5 seconds as "2.5分"; Math.abs keeps the seconds
                // positive when the elapsed time is negative.
                Long currentTimeMillis = new Date().getTime() - mBeginTime;
                dialogTitle.setText(String.format("%s.%s分", currentTimeMillis / 1000 / 60, Math.abs((currentTimeMillis / 1000) - (currentTimeMillis / 1000 / 60 * 60))));
                btnDetermine.setOnClickListener(view -> {
                    try {
                        //开启标记冷却计时
                        // A countdown still running from an earlier press stops, so one thread counts.
                        if (mMarkTimeThread != null) {
                            mMarkTimeThread.interrupt();
                        }
                        mMarkTimeThread = new Thread(new enableMarkTask());
                        // Set before start so the new thread's loop sees 5; the next onMarkClick
                        // reads it on the UI thread.
                        mEnableMarkTimeSecond = 5;
                        mMarkTimeThread.start();

                        mMarkTimestamp = new Date().getTime();
                        mMarkMessage = dialogContext.getText().toString();
                        // The note records the slide at the pager's current position.
                        mPresentationUrl = mPresentationsBeanList.get(imageListViewPager.getCurrentItem()).getSlide();
                        if (mMarkMessage == null || mMarkMessage.trim().equals("")) {
                            ToastUtils.showShort("请填写标记备注");
                        } else {
                            // Switches to the exit animation and dismisses 100 ms later; with a
                            // blank note the dialog stays open.
                            window.setWindowAnimations(R.style.room_anim_dialog_style2);
                            new Handler().postDelayed(() -> dlg.dismiss(), 100);
                            // The presenter sends it; markList only changes when event 168 comes
                            // back.
                            mvpPresenter.webSocketSendMarkMessage(mMarkMessage, mPresentationUrl, mMarkTimestamp);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        topSnackBar("添加标记失败" + e.toString());
                    }
                });
                btnCancel.setOnClickListener(view -> dlg.dismiss());
                // Waits 300 ms for the dialog to be up, then toggles the soft keyboard for the
                // note box.
                new Handler().postDelayed(() -> {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//打开
                }, 300);

            }
        });
        // Push-to-talk on the mute button: onDown opens the microphone and onUp closes it, unless
        // the mode label reads the free-talk string, in which case autoSay has left it open and
        // only the button background changes.
        layoutMute.setDragLinearListener(new DragLinearLayout.IDragLinearLayoutListener() {
            @Override
            public void onDown() {
                if (!hasPermission(MainActivity.this, Manifest.permission.RECORD_AUDIO)) {
                    showDialog(MainActivity.this, Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO);
                    return;
                }
                if (!stvSayMode.getLeftString().equals(getString(R.string.room_auto_say))) {
                    mRtcEngine.muteLocalAudioStream(false);
                    mRtcEngine.enableAudioVolumeIndication(200, 2, false);
                }
                imageMute.setBackgroundResource(R.drawable.mute_round_bg_press);
            }

            @Override
            public void onUp(boolean isUp) {
                // Without the permission onDown has already shown the request, so onUp does
                // nothing.
                if (!hasPermission(MainActivity.this, Manifest.permission.RECORD_AUDIO)) {
                    return;
                }
                if (!stvSayMode.getLeftString().equals(getString(R.string.room_auto_say))) {
                    mRtcEngine.muteLocalAudioStream(true);
                    audioProgressBar.setProgress(0);
                    // Passing 0 stops the volume reports, and the bar is zeroed by hand alongside.
                    mRtcEngine.enableAudioVolumeIndication(0, 2, false);
                    if (isUp) {
                        topSnackBar("请使用按住说话");
                    }
                }
                imageMute.setBackgroundResource(R.drawable.mute_round_bg);
            }
        });
    }

    /**
     * 初始化白板回调
     */
    private void initSketchViewCallback() {
        // Points the current page's sketch view at the presenter, so each stroke goes out with the
        // primary page's presentation id; it must run again whenever getSketchView returns a
        // different view.
        mViewPageAdapter.getSketchView().setDrawWhiteBoardCallback((stroke, slot) -> {
            try {
                mvpPresenter.sendDraw(mViewPageAdapter.getPrimaryItemPresentationId(), stroke, slot);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 操作本视频视图
     *
     * @param isOn
     */
    private void setLocalVideoView(Boolean isOn) throws IOException {
        // Turning on fills the local slot with this user only when it is hidden; turning off
        // clears it only when this user's name is shown there, so another user rendered locally is
        // left alone. The camera state is sent either way.
        if (localVideoLayout.getVisibility() == View.GONE && isOn) {
            setupLocalVideo(true, mUserId, mFullName);
        } else if (!isOn && localVideoName.getText().toString().equals(mFullName)) {
            setupLocalVideo(true, -1, "");
        }
        if (isOn) {
            mvpPresenter.webSocketCameraMicrophone("camera", "open");
        } else {
            mvpPresenter.webSocketCameraMicrophone("camera", "close");
        }
    }

    /**
     * 右侧动画出现
     */
    public void setMinScreenInAnim() {
        // Shows the right panel with its slide-in animation, the normal non-full-screen state.
        layoutRight.setVisibility(View.VISIBLE);
        layoutRight.setAnimation(AnimationUtils.loadAnimation(this, R.anim.room_right_in));
    }

    /**
     * 右侧动画消失
     */
    public void setMaxScreenOutAnim() {
        // Hides the right panel with its slide-out animation, the full-screen state
        // onFullScreenClick tests for.
        layoutRight.setVisibility(View.GONE);
        layoutRight.setAnimation(AnimationUtils.loadAnimation(this, R.anim.room_right_out));
    }

    /**
     * 初始化消息适配器
     */
    private void initAdapter() {
        // The adapter's sender id is the same userId extra initRoom stores in mUserId, letting it
        // tell this user's messages from others.
        MessageHolders holdersConfig = new MessageHolders();
        mAdapterImagePager = new ImagePagerAdapter();
        String senderId = String.valueOf(getIntent().getExtras().getInt("userId", 0));
        messagesAdapter = new MessagesListAdapter<Message>(senderId, holdersConfig, imageLoader);
        messagesAdapter.setDateHeadersFormatter(super.getMessageDate());
        // Tapping the photo closes the full-screen image pager.
        mAdapterImagePager.setPhotoViewOnClickListener(() -> {
            if (imageViewPager != null) {
                imageViewPager.setVisibility(View.GONE);
            }
        });
        messagesAdapter.setOnMessageClickListener(message -> {
            //点击图片消息时浏览大图
            if (message.getImageUrl() != null) {
                // The image pager gets all chat images; after 300 ms the first map whose mediumUrl
                // equals the tapped image becomes the current page and the pager shows. If none
                // matches, it stays hidden.
                mAdapterImagePager.setUrl(message.getImageUrl(), mChatUrls);
                imageViewPager.setAdapter(mAdapterImagePager);
                new Handler().postDelayed(() -> {
                    for (int i = 0; i < mChatUrls.size(); i++) {
                        if (mChatUrls.get(i) instanceof LinkedHashMap) {
                            if (((LinkedHashMap) mChatUrls.get(i)).get("mediumUrl").equals(message.getImageUrl())) {
                                imageViewPager.setCurrentItem(i, true);
                                imageViewPager.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }
                }, 300);
            }
        });

        messagesList.setAdapter(messagesAdapter);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Zero offset pixels means the pager has settled on page position. The adapter is refreshed
        // once per newly settled position; the initial −1 ensures the first settle counts.
        if (positionOffsetPixels == 0 && mCurrentPosition != position) {
            runOnUiThread(() -> {
                mCurrentPosition = position;
                mViewPageAdapter.notifyDataSetChanged();
            });
        }
    }

    /**
     * Removes every shape of type "circle" from the new page's board, then shows the counter as
     * position + 1 over the number of courseware pages. Example: index 2 of 10 pages shows 3 and
     * 10. Errors are only logged.
     */
    @Override
    public void onPageSelected(int i) {
        try {
            mDefaultPageNumber = i;
            if (mWhiteboardList != null && i < mWhiteboardList.size()) {
                // An explicit iterator allows removal during the loop; an index past the board
                // list skips this step.
                for (Iterator<WhiteboardModel.ShapeListBean> it = mWhiteboardList.get(i).getShapeList().iterator(); it.hasNext(); ) {
                    if (it.next().getType().equals("circle")) {
                        it.remove();
                    }
                }
            }

            txtPageNumber.setText(String.format(getResources().getString(R.string.room_coure_page), i + 1, mPresentationsBeanList.size()));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("onPageSelected:" + e.toString());
        }
    }

    /**
     * Returns true even when sending failed, since onSendMessage catches the JSON error itself.
     */
    @Override
    public boolean onSubmit(CharSequence input) {
        onSendMessage(input);
        return true;
    }

    /**
     * 发送消息
     *
     * @param input 发送消息的文本
     */
    private void onSendMessage(CharSequence input) {
        // Only a JsonProcessingException is caught and printed; nothing is added to the message
        // list here.
        try {
            mvpPresenter.webSocketSendChatMessage(input.toString());
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected RoomPresender createPresenter() {
        // The presenter gets this activity both as context and as its IRoomView.
        return new RoomPresender(this, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger.d("onRequestPermissionsResult " + grantResults + " " + requestCode + "  " + permissions);
        StringBuffer ss = new StringBuffer();
        if (requestCode == PERMISSION_REQ_ID_CAMERA_RECORD_AUDIO_LOCATION) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED && permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                    ss.append("话筒权限申请失败" + "\n");
                } else if (grantResults[i] != PackageManager.PERMISSION_GRANTED && permissions[i].equals(Manifest.permission.CAMERA)) {
                    ss.append("相机权限申请失败" + "\n");
                } else if (grantResults[i] != PackageManager.PERMISSION_GRANTED && permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    ss.append("位置权限申请失败" + "\n");

                }
            }
        } else if (requestCode == PERMISSION_REQ_ID_RECORD_AUDIO && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            ss.append("话筒权限申请失败");
        } else if (requestCode == PERMISSION_REQ_ID_CAMERA && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            ss.append("相机权限申请失败");
        }
        if (ss.length() > 0) {
            topSnackBar(ss.toString());
        }
        leaveChannel();
        joinChannel();
    }

    @Override
    protected void onDestroy() {
        // The engine leaves the channel and is destroyed before the renderer views are removed and
        // the volume observer is unregistered.
        if (mRtcEngine != null) {
            leaveChannel();
            mRtcEngine.disableAudio();
            RtcEngine.destroy();
            // Nulling the field makes the null checks in the volume code skip the engine.
            mRtcEngine = null;
        }
        onRemoteUserLeft();
        unregisterVolumeChangeReceiver();
        // last: it unbinds the views used above
        super.onDestroy();
    }

    /**
     * Order matters: the engine is created first, profiles are set, both slots get a hidden
     * renderer view (remote uid 0, local uid -1), local audio starts muted, and only then is the
     * channel joined.
     */
    private void initAgoraEngineAndJoinChannel() {
        initializeAgoraEngine();
        initChangeProfile();
        setupVideoProfile();
        setupRemoteVideo(0, "");
        setupLocalVideo(true, -1, "");
        setupAudioProfile();
        joinChannel();
        registerVolumeChangeReceiver();
        Logger.d("声网sdk版本:" + RtcEngine.getSdkVersion());
    }

    private void initializeAgoraEngine() {
        try {
            // A failure is logged and rethrown unchecked, so onCreate does not continue without an
            // engine.
            mRtcEngine = RtcEngine.create(getBaseContext(), mAppId, mRtcEventHandler);
        } catch (Exception e) {
            Logger.e(TAG, Log.getStackTraceString(e));
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    private void initChangeProfile() {
        // communication and any unknown or missing room type use profile 0; live uses profile 1
        // and calls setClientRole(1) for any role other than AUDITOR and LISTENER, which get no
        // role call here. mRole defaults to "", so it is never null.
        if (mRoomType != null && mRoomType.equals(ROOM_TYPE_COMMUNICATION)) {
            mRtcEngine.setChannelProfile(0);
        } else if (mRoomType != null && mRoomType.equals(ROOM_TYPE_LIVE)) {
            mRtcEngine.setChannelProfile(1);
            if (!mRole.equals("AUDITOR") && !mRole.equals("LISTENER")) {
                mRtcEngine.setClientRole(1);
            }
        } else {
            mRtcEngine.setChannelProfile(0);
        }

    }

    private void setupVideoProfile() {
        // Video and web interoperability are switched on once, before the channel is joined.
        mRtcEngine.enableWebSdkInteroperability(true);
        mRtcEngine.enableVideo();
        mRtcEngine.setVideoProfile(30, false);
    }

    private void setupAudioProfile() {
        // live and communication get different audio profiles; other types keep the engine's
        // default. Local audio starts muted until autoSay or the push-to-talk button opens it.
        if (mRoomType != null && mRoomType.equals(ROOM_TYPE_COMMUNICATION)) {
            mRtcEngine.setAudioProfile(1, 2);
        } else if (mRoomType != null && mRoomType.equals(ROOM_TYPE_LIVE)) {
            mRtcEngine.setAudioProfile(2, 2);
        }
        mRtcEngine.enableAudio();
        mRtcEngine.muteLocalAudioStream(true);
    }

    /**
     * Reuses one renderer view in the local container, creating it on first call; userId -1
     * empties the slot. With isOn true the view shows and publishes this device's camera (or, with
     * -1, stops publishing); with isOn false it renders remote user userId instead, as
     * updateVideoView does with two other users.
     */
    private void setupLocalVideo(boolean isOn, int userId, String userName) {
        SurfaceView mLocalView;

        if (localVideoViewContainer.getChildCount() == 0) {
            mLocalView = RtcEngine.CreateRendererView(getBaseContext());
            localVideoViewContainer.addView(mLocalView);
        } else {
            mLocalView = (SurfaceView) localVideoViewContainer.getChildAt(0);
        }

        if (isOn && userId != -1) {
            mRtcEngine.muteLocalVideoStream(false);//开始发送视频
            ((SurfaceView) localVideoViewContainer.getChildAt(0)).setZOrderMediaOverlay(true);
            mRtcEngine.setupLocalVideo(new VideoCanvas(mLocalView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
            // The tag holds the uid as an Integer; updateVideoView compares its toString with user
            // id strings.
            mLocalView.setTag(userId);

        } else if (isOn && userId == -1) {
            Logger.d("下线:本地视频关闭流");
            mRtcEngine.muteLocalVideoStream(true);
            ((SurfaceView) localVideoViewContainer.getChildAt(0)).setZOrderMediaOverlay(true);
        } else if (userId != -1) {
            mRtcEngine.setupRemoteVideo(new VideoCanvas(mLocalView, VideoCanvas.RENDER_MODE_HIDDEN, userId));
            mLocalView.setTag(userId);
        }
        // Hiding also clears the name, which setLocalVideoView reads to tell whether this user is
        // shown.
        if (userId == -1) {
            mLocalView.setVisibility(View.GONE);
            localVideoLayout.setVisibility(View.GONE);
            localVideoName.setText("");
        } else {
            localVideoName.setText(userName);
            mLocalView.setVisibility(View.VISIBLE);
            // Any visible video hides the teacher info card.
            layoutTeacherInfo.setVisibility(View.GONE);
            localVideoLayout.setVisibility(View.VISIBLE);
        }
    }

    private void joinChannel() {
        // Joins with the channelKey extra as token, the room id as channel name and mUserId as
        // uid; other users' socket ids are parsed into the uids given to setupRemoteVideo.
        mRtcEngine.joinChannel(mChannelKey, mRoomId, "", mUserId);
    }

    /**
     * Remote counterpart of setupLocalVideo with 0 as the empty value: 0 hides the small and
     * full-screen containers and the minimise button; any other uid is bound to the view and
     * stored as its tag.
     */
    private void setupRemoteVideo(int userId, String userName) {
        try {
            SurfaceView mRemoteView;

            if (remoteVideoViewContainer.getChildCount() == 0) {
                mRemoteView = RtcEngine.CreateRendererView(getBaseContext());
                remoteVideoViewContainer.addView(mRemoteView);
            } else {
                mRemoteView = (SurfaceView) remoteVideoViewContainer.getChildAt(0);
            }
            if (userId != 0) {
                mRtcEngine.setupRemoteVideo(new VideoCanvas(mRemoteView, VideoCanvas.RENDER_MODE_HIDDEN, userId));
                mRemoteView.setTag(userId);
            }
            if (userId == 0) {
                mRemoteView.setVisibility(View.GONE);
                remoteVideoLayout.setVisibility(View.GONE);
                remoteVideoName.setText("");
                remoteVideoViewContainerFullScreen.setVisibility(View.GONE);
                imgMinFullScreen.setVisibility(View.GONE);
            } else {
                remoteVideoName.setText(userName);
                mRemoteView.setVisibility(View.VISIBLE);
                remoteVideoLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("setupRemoteVideo:" + e.toString());
        }

    }

    private void leaveChannel() {
        mRtcEngine.leaveChannel();
    }

    /**
     * Removes all three renderer views; a later setup call would create fresh ones.
     */
    private void onRemoteUserLeft() {
        remoteVideoViewContainer.removeAllViews();
        remoteVideoViewContainerFullScreen.removeAllViews();
        localVideoViewContainer.removeAllViews();
    }

    @OnClick({R2.id.layout_mute, R2.id.layout_right, R2.id.messagesList, R2.id.layout_change_txt
            , R2.id.txt_video_count, R2.id.stv_say_mode, R2.id.remote_video_layout, R2.id.local_video_layout
            , R2.id.remoteVideoViewContainerFullScreen, R2.id.img_min_fullscreen, R2.id.image_like, R2.id.img_next_page, R2.id.img_pre_page})
    public void onClick(View view) {
        // One Butterknife handler for the listed views, dispatched on the view id; any exception
        // is shown as a long toast.
        try {
            // A tap on the right panel only hides the keyboard.
            if (R.id.layout_right == view.getId()) {//右侧消息列表-隐藏键盘
                hideKeyBoard();
            } else if (R.id.layout_change_txt == view.getId() || R.id.stv_say_mode == view.getId()) {//弹出说话模式
                // The speaking-mode menu needs the microphone permission; the up arrow stays until
                // autoSay, pressSay or popCancel sets it back.
                if (!hasPermission(MainActivity.this, Manifest.permission.RECORD_AUDIO)) {
                    showDialog(MainActivity.this, Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO);
                    return;
                }
                stvSayMode.setRightIcon(R.drawable.room_ic_up);
                mPopMenus.getPopWindow().showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            } else if (R.id.txt_video_count == view.getId()) {//切换视频通话
                // Opens the picker with all known users; onItemClick receives the choice.
                UserVideoListDialog.getInstance().dialog(this, mUserVideoList).setOnItemListener(this);
            } else if (R.id.remote_video_layout == view.getId()) {//全屏显示老师视频
                // The same SurfaceView is moved, not recreated, from the small container to the
                // full-screen one; the minimise button moves it back.
                SurfaceView mRemoteView = (SurfaceView) remoteVideoViewContainer.getChildAt(0);
                remoteVideoViewContainer.removeAllViews();
                remoteVideoLayout.setVisibility(View.GONE);
                remoteVideoViewContainerFullScreen.addView(mRemoteView);
                remoteVideoViewContainerFullScreen.setVisibility(View.VISIBLE);
                imgMinFullScreen.setVisibility(View.VISIBLE);
                // The shared toast maker is centred for the hint, and three seconds later its
                // gravity is set to -1 values so later toasts do not stay centred.
                ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0);
                ToastUtils.getDefaultMaker().show(View.inflate(MainActivity.this, R.layout.room_toast_touch, null));
                new Handler().postDelayed(() -> ToastUtils.getDefaultMaker().setGravity(-1, -1, -1), 3000);
            } else if (R.id.img_min_fullscreen == view.getId()) {//切换最小化老师视频
                SurfaceView mRemoteView = (SurfaceView) remoteVideoViewContainerFullScreen.getChildAt(0);
                remoteVideoViewContainerFullScreen.removeAllViews();
                remoteVideoViewContainer.addView(mRemoteView);
                remoteVideoLayout.setVisibility(View.VISIBLE);
                remoteVideoViewContainerFullScreen.setVisibility(View.GONE);
                imgMinFullScreen.setVisibility(View.GONE);
            } else if (R.id.image_like == view.getId()) {//给老师点赞
                Log.d(TAG, "当前用户点赞标记...");
                // Marks the like as this user's own, so getSocketLikedSuccess adds the chat
                // message.
                mZan = true;
                mvpPresenter.webSocketZan(mTeacherId, mTeacherName != null ? mTeacherName : "");
            } else if (R.id.img_next_page == view.getId()) {//白板下一页
                Log.d(TAG, "翻页下一个课件...");
                // The text editor is closed before turning. arrowScroll returns whether the pager
                // moved, so the server hears of a change only on an actual turn, and the stroke
                // callback is then attached to the new page's sketch view.
                mViewPageAdapter.removeEditView();
                if (imageListViewPager.arrowScroll(View.FOCUS_RIGHT)) {//向右滑动当前视图
                    if (mViewPageAdapter.getPrimaryItemPresentationId() != null) {
                        mvpPresenter.sendChangePresentation(mViewPageAdapter.getPrimaryItemPresentationId());//推送切换PPT给服务器
                    }
                }
                initSketchViewCallback();
                mViewPageAdapter.setDrawWhiteBoardTouch();
            } else if (R.id.img_pre_page == view.getId()) {//白板上一页
                Log.d(TAG, "翻页上一个课件...");
                mViewPageAdapter.removeEditView();
                if (imageListViewPager.arrowScroll(View.FOCUS_LEFT)) {//向左滑动当前视图
                    if (mViewPageAdapter.getPrimaryItemPresentationId() != null) {
                        mvpPresenter.sendChangePresentation(mViewPageAdapter.getPrimaryItemPresentationId());//推送切换PPT给服务器
                    }
                }
                initSketchViewCallback();
                mViewPageAdapter.setDrawWhiteBoardTouch();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showLong(e.toString());
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // Back first closes the full-screen image viewer; otherwise a confirm dialog appears whose
        // confirm sends the logout and finishes. For back, super.onKeyDown is never reached.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (imageViewPager.getVisibility() == View.VISIBLE) {
                imageViewPager.setVisibility(View.GONE);
                return false;
            } else {
                getMaterialDialog("", "确定要退出课堂？", "", "是的，确定退出",
                        (dialog, which) -> {
                            try {
                                mvpPresenter.webSocketUserLogout("normalLogout");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            finish();
                        }, null);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 注册声音大小监听
     */
    private void registerVolumeChangeReceiver() {
        // Watches all of Settings.System, descendants included; the observer recomputes the
        // playback gain on every change there.
        mSettingsContentObserver = new SettingsContentObserver(this, new Handler());
        if (getApplicationContext() != null && getApplicationContext().getContentResolver() != null) {
            getApplicationContext().getContentResolver().
                    registerContentObserver(Settings.System.CONTENT_URI, true,
                            mSettingsContentObserver);
        }
    }

    /**
     * 销毁声音大小监听
     */
    private void unregisterVolumeChangeReceiver() {
        // A null observer is skipped, for when registration never ran.
        if (getApplicationContext() != null && getApplicationContext().getContentResolver() != null && mSettingsContentObserver != null) {
            getApplicationContext().getContentResolver().
                    unregisterContentObserver(mSettingsContentObserver);
        }
    }

    /**
     * 监听静音状态变化对象
     */
    public class SettingsContentObserver extends ContentObserver {

        /**
         * The context goes unused; onChange is delivered through the handler, created on the main
         * thread in registerVolumeChangeReceiver.
         */
        public SettingsContentObserver(Context context, Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            // Same volume-to-gain formula as onResume, without the silent-volume toast.
            super.onChange(selfChange);
            if (mRtcEngine != null && mAudioManager != null) {
                int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mRtcEngine.adjustPlaybackSignalVolume((int) ((streamVolume / mMusicVolumeMax) * mAdjustAudioVolumeMax));
            }
        }
    }

    @Override
    public void autoSay() {
        stvSayMode.setLeftString(getString(R.string.room_auto_say));
        stvSayMode.setRightIcon(R.drawable.room_ic_down);
        mRtcEngine.muteLocalAudioStream(false);
        mRtcEngine.enableAudioVolumeIndication(200, 2, false);
    }

    @Override
    public void pressSay() {
        pressToSay();
    }

    /**
     * Push-to-talk: the label changes, the microphone is muted, the bar zeroed and volume reports
     * stop until the button is held.
     */
    private void pressToSay() {
        stvSayMode.setLeftString(getString(R.string.room_press_say));
        stvSayMode.setRightIcon(R.drawable.room_ic_down);
        mRtcEngine.muteLocalAudioStream(true);
        audioProgressBar.setProgress(0);
        mRtcEngine.enableAudioVolumeIndication(0, 2, false);
    }

    @Override
    public void popCancel() {
        stvSayMode.setRightIcon(R.drawable.room_ic_down);
    }

    /**
     * Engine callbacks; onUserOffline posts its work to the UI thread because removeVideoUser
     * changes views.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            super.onUserMuteAudio(uid, muted);
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            runOnUiThread(() -> removeVideoUser(String.valueOf(uid)));
        }

        @Override
        public void onAudioRouteChanged(int routing) {
            super.onAudioRouteChanged(routing);
            if (routing == 3) { // 扬声器
                mRtcEngine.setEnableSpeakerphone(true);//设置是否使用扬声器
                mRtcEngine.enableInEarMonitoring(false);//关闭耳返功能
            } else if (routing == 0) { // 耳机
                mRtcEngine.setEnableSpeakerphone(false);
            } else if (routing == 5) { // 蓝牙耳机
                mRtcEngine.enableInEarMonitoring(true);
                mRtcEngine.setEnableSpeakerphone(false);
                mRtcEngine.enableInEarMonitoring(false);
            }
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            super.onAudioVolumeIndication(speakers, totalVolume);
            int v = Math.round((float) Math.sqrt(totalVolume));
            int e = v * 2;
            Logger.d("麦克风音量波动:" + e);
            audioProgressBar.setProgress(e);
            try {
                if (e > 0) {
                    if (!mSpeakingAlive) {
                        mSpeakingAlive = true;
                        mvpPresenter.webSocketSpeaking(true);
                    }
                    // Removing first leaves only one pending drop, which runs a second after the
                    // latest positive reading.
                    mTimeSpeakingHandler.removeCallbacks(mRunnable);
                    mTimeSpeakingHandler.postDelayed(mRunnable, 1000);
                } else {
                    if (mSpeakingAlive) {
                        mSpeakingAlive = false;
                        mvpPresenter.webSocketSpeaking(false);
                    }
                }
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }


        }

    };
    /**
     * Seconds left in the note cooldown; volatile because the countdown thread writes it and the
     * UI thread reads it.
     */
    private volatile int mEnableMarkTimeSecond = 0;

    /**
     * Decrements the cooldown once a second until it reaches 0, so starting from 5 it ends after
     * about five seconds. An interrupt ends the loop early and leaves the value where it was; the
     * next send sets it to 5 again.
     */
    class enableMarkTask implements Runnable {

        @Override
        public void run() {
            try {
                while (mEnableMarkTimeSecond > 0) {
                    Thread.sleep(1000);
                    mEnableMarkTimeSecond--;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String returnToolBarTitle() {
        return null;
    }

    /**
     * 获取老师信息成功
     *
     * @param teacherModel 老师信息
     */
    @Override
    public void getDataSuccess(TeacherModel teacherModel) {
        // Fills the teacher card: avatar through Picasso, trimmed name and the last tag, or "" for
        // an empty tag list; a null list leaves the info text unchanged.
        if (teacherModel != null) {
            Picasso.get().load(teacherModel.getAvatarUrl()).into(imageUserAvatar);
            userName.setText(teacherModel.getTeacherName().trim());
            if (teacherModel.getTags() != null) {
                int size = teacherModel.getTags().size();
                userInfo.setText(size > 0 ? teacherModel.getTags().get(size - 1) : "");
            }
        }
    }

    /**
     * 获取数据失败
     *
     * @param message 错误消息
     */
    @Override
    public void getDataFail(String message) {
        topSnackBar(message);
    }

    /**
     * 获取当前房间课件
     *
     * @param socketResponseModel 房间课件模型
     */
    @Override
    public void getSocketCoursewareSuccess(SocketResponseModel<SocketResponseModel.DataBean> socketResponseModel) {
        // Only a non-empty list builds the pager, opening at the shared presentation id; an empty
        // one still replaces mPresentationsBeanList.
        mPresentationsBeanList = socketResponseModel.getData().getPresentations();
        //初始化课件
        if (mPresentationsBeanList != null && mPresentationsBeanList.size() != 0) {
            updatePager((socketResponseModel.getData().getPresentationShare()));
        }
    }

    private void updatePager(String presentationActiveIndex) {
        // A new adapter on each call, so sketch views and callbacks of the old one are gone;
        // changePresentation reattaches the stroke callback.
        mViewPageAdapter = new CoursewareViewPagerAdapter(mPresentationsBeanList, null, presentationActiveIndex);
        //webview页面点击监听器
        mViewPageAdapter.setItemListener(() -> {
            // Tapping a page hides the keyboard and toggles both bars in or out together.
            hideKeyBoard();
            if (userBottomView.getBottomVisibility() != View.VISIBLE) {
                userBottomView.setInAnim();
                userTopView.setInAnim();
            } else {
                userBottomView.setOutAnim();
                userTopView.setOutAnim();
            }
        });
        imageListViewPager.setAdapter(mViewPageAdapter);
        // updatePager runs again on each full-screen toggle: the listener is added once.
        imageListViewPager.removeOnPageChangeListener(this);
        imageListViewPager.addOnPageChangeListener(this);
        changePresentation(presentationActiveIndex);
    }

    private void changePresentation(String presentationId) {
        // Scrolls to the page whose presentation id matches; if several match the last wins, and
        // no match leaves the pager where it is. The stroke callback is then reattached and the
        // pages redrawn.
        if (mPresentationsBeanList != null && imageListViewPager != null && mViewPageAdapter != null) {
            for (int i = 0; i < mPresentationsBeanList.size(); i++) {
                if (mPresentationsBeanList.get(i).getPresentationId().equals(presentationId)) {
                    imageListViewPager.setCurrentItem(i, true);
                }
            }
            initSketchViewCallback();
            mViewPageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取当前指定老师点赞数量成功
     *
     * @param socketResponseModel 数据模型
     */
    @Override
    public void getSocketLikedCountSuccess(SocketResponseModel<SocketResponseModel.DataBean> socketResponseModel) {
        // Sets the count and the liked look: filled icon and red count when this user has liked,
        // outline icon otherwise.
        mZanCount = socketResponseModel.getData().getLikedCount();
        if (socketResponseModel != null && txtLikeCount != null) {
            txtLikeCount.setText(String.valueOf(mZanCount));
            imageLike.setSelected(socketResponseModel.getData().isLiked());
            if (socketResponseModel.getData().isLiked()) {
                imageLike.setImageDrawable(getDrawable(R.drawable.ic_like));
                txtLikeCount.setTextColor(Color.parseColor("#f66365"));
                imageLike.setSelected(true);
            } else {
                imageLike.setImageDrawable(getDrawable(R.drawable.ic_likes));
                imageLike.setSelected(false);
            }
        }

    }

    /**
     * 点赞成功
     *
     * @param socketResponseModel 数据模型
     */
    @Override
    public void getSocketLikedSuccess(SocketResponseModel<SocketResponseModel.DataBean> socketResponseModel) {
        try {
            // Asks for the fresh count, whose reply overwrites mZanCount; the local +1 holds until
            // then. Only a like started here (mZan) adds the server's message to the chat as this
            // user, after which the flag is reset.
            mvpPresenter.webSocketGetZanCount(mTeacherId);
            mZanCount += 1;
            if (socketResponseModel != null && socketResponseModel.getData().getMessage() != null && mZan) {
                User userProfessor = new User(String.valueOf(mUserId), mFullName, null, false);
                Message message = new Message(String.valueOf(mUserId), userProfessor, socketResponseModel.getData().getMessage(), new Date());
                messagesAdapter.addToStart(message, true);
                imageLike.setImageDrawable(getDrawable(R.drawable.ic_like));
                imageLike.setSelected(true);
                txtLikeCount.setTextColor(Color.parseColor("#f66365"));
                ToastUtils.showShort("点赞成功");
                mZan = false;
            }

        } catch (Exception e) {
            Logger.d(e.toString());
            ToastUtils.showShort("点赞失败:" + e.toString());
        }

    }

    /**
     * 点赞失败
     *
     * @param socketResponseModel 数据模型
     */
    @Override
    public void getSocketLikedFailed(SocketResponseModel<SocketResponseModel.DataBean> socketResponseModel) {
        // Clears the own-like flag so a later like result adds no message for this user.
        mZan = false;
        if (socketResponseModel != null) {
            ToastUtils.showShort(socketResponseModel.getData().getOperatorResultMessage());
        }
    }

    /**
     * Chat image entries; image entries are LinkedHashMaps with a "mediumUrl" key, and the lookups
     * skip anything else. History replaces the list, new messages append to it.
     */
    private List<Object> mChatUrls;

    /**
     * 获取当前聊天室所有分页数据
     *
     * @param messageList   消息列表
     * @param messageUrls   图片链接
     */
    @Override
    public void getSocketChatHistorySuccess(List<Message> messageList, List<Object> messageUrls) {
        // History replaces both the image list and the shown messages.
        mChatUrls = messageUrls;
        messagesAdapter.addClear(messageList, true, true);
    }

    /**
     * 获取当前聊天室单条消息数据
     *
     * @param message       消息
     * @param linkedHashMap 图片链接
     */
    @Override
    public void getSocketChatMessageSuccess(Message message, LinkedHashMap linkedHashMap) {
        // A null map leaves mChatUrls as it is; the message is shown either way.
        if (linkedHashMap != null) {
            mChatUrls.add(linkedHashMap);
        }
        messagesAdapter.addToStart(message, true);
    }

    @Override
    public void getSocketMineChatMessageImageSuccess(Message message, LinkedHashMap linkedHashMap) {
        try {
            for (int i = 0; i < mChatUrls.size(); i++) {
                if (mChatUrls.get(i) instanceof LinkedHashMap) {
                    // This user's own image first appears with an empty mediumUrl. The uploaded
                    // image's map replaces the first such entry.
                    if (((LinkedHashMap) mChatUrls.get(i)).get("mediumUrl").toString().length() == 0) {
                        mChatUrls.set(i, linkedHashMap);
                        break;
                    }
                }
            }
            // The adapter is handed the message that now carries the uploaded image.
            messagesAdapter.update(message);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("error:" + e.toString());
        }


    }

    /**
     * 获取白板历史笔画数据
     *
     * @param whiteboardList 白板数据
     */
    @Override
    public void getSocketWhiteBoardHistorySuccess(List<WhiteboardModel> whiteboardList) {
        // History replaces mWhiteboardList with the server's boards; the adapter gets them at once
        // but redraws after 300 ms, and the counter's total here is the number of boards.
        mWhiteboardList = whiteboardList;
        mViewPageAdapter.updateWhiteboardList(whiteboardList);
        new Handler().postDelayed(() -> mViewPageAdapter.notifyDataSetChanged(), 300);
        txtPageNumber.setText(String.format(getResources().getString(R.string.room_coure_page), mDefaultPageNumber + 1, mWhiteboardList.size()));
    }

    /**
     * 获取白板笔画数据成功
     *
     * @param shapeListBean 笔画记录data模型
     */
    @Override
    public void getSocketWhiteBoardSuccess(WhiteboardModel.ShapeListBean shapeListBean, boolean isShowWhiteBoard) {
        // The stroke is appended to every board with the same id; with isShowWhiteBoard false it
        // is stored but not drawn until the next redraw.
        for (WhiteboardModel whiteboard : mWhiteboardList) {
            if (whiteboard.getWhiteboardId().equals(shapeListBean.getWhiteboardId())) {
                whiteboard.getShapeList().add(shapeListBean);
            }
        }
        if (isShowWhiteBoard) {
            mViewPageAdapter.updateWhiteboardList(mWhiteboardList);
            mViewPageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取白板鼠标悬浮成功
     *
     * @param shapeListBean shapeListBean
     */
    @Override
    public void getSocketWhiteBoardMouseSuccess(WhiteboardModel.ShapeListBean shapeListBean) {
        try {
            // Only the pointer position changes; nothing is stored in mWhiteboardList.
            mViewPageAdapter.updateMouse(shapeListBean);
            mViewPageAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("getSocketWhiteBoardMouseSuccess:" + e.toString());
        }
    }

    @Override
    public void moveTextSocketWhiteBoardSuccess(WhiteboardModel.ShapeListBean drawRecordDataBean) {
        // Replaces a moved shape: the entry with the incoming shape's id is removed and the new
        // one appended, so it now draws last. The labelled break leaves both loops right after the
        // list changed.
        outer:
        for (WhiteboardModel whiteboard : mWhiteboardList) {
            if (whiteboard.getWhiteboardId().equals(drawRecordDataBean.getWhiteboardId())) {
                for (WhiteboardModel.ShapeListBean shapeListBean : whiteboard.getShapeList()) {
                    if (shapeListBean.getShapeId() != null && shapeListBean.getShapeId().equals(drawRecordDataBean.getShapes()[0].getShapeId())) {
                        whiteboard.getShapeList().remove(shapeListBean);
                        whiteboard.getShapeList().add(drawRecordDataBean.getShapes()[0]);
                        mViewPageAdapter.notifyDataSetChanged();
                        break outer;
                    }
                }
            }
        }
    }

    /**
     * 获取白板清屏成功
     *
     * @param dataBean shapeListBean
     */
    @Override
    public void cleanSocketWhiteBoardSuccess(WhiteboardModel.ShapeListBean dataBean) {
        // A shape id of "_blank" clears the whole board. Any other message for that board takes
        // its last shape off and pushes it on the board's stack, as the pro tool does locally.
        // Example: [a, b, c] becomes [a, b] with c on the stack.
        for (WhiteboardModel whiteboard : mWhiteboardList) {
            //清空白板
            if (whiteboard.getWhiteboardId() != null && whiteboard.getWhiteboardId().equals(dataBean.getWhiteboardId()) && dataBean.getShapeId() != null && dataBean.getShapeId().equals("_blank")) {
                whiteboard.setShapeList(new ArrayList<>());
                mViewPageAdapter.updateWhiteboardList(mWhiteboardList);
                mViewPageAdapter.notifyDataSetChanged();
            }
            //多标记清空白板后取上一个为前一笔数据
            else if (whiteboard.getWhiteboardId() != null && whiteboard.getWhiteboardId().equals(dataBean.getWhiteboardId()) && (dataBean.getShapeId() == null || !dataBean.getShapeId().equals("_blank"))) {
                int size = whiteboard.getShapeList().size();
                if (size > 0) {
                    if (mDeleteShapeMapList.containsKey(whiteboard.getWhiteboardId())) {
                        mDeleteShapeMapList.get(whiteboard.getWhiteboardId()).add(whiteboard.getShapeList().get(size - 1));
                    } else {
                        List<WhiteboardModel.ShapeListBean> shapeListBeans = new ArrayList<>();
                        shapeListBeans.add(whiteboard.getShapeList().get(size - 1));
                        mDeleteShapeMapList.put(whiteboard.getWhiteboardId(), shapeListBeans);
                    }
                    whiteboard.getShapeList().remove(size - 1);
                }
                mViewPageAdapter.updateWhiteboardList(mWhiteboardList);
                mViewPageAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void getSocketRemoveCoursewareSuccess(SocketResponseModel<SocketResponseModel.DataBean> socketResponseModel) {
        // The break after each removal stops its loop, so neither loop advances after its list
        // was changed.
        for (SocketResponseModel.DataBean.PresentationsBean presentations : mPresentationsBeanList) {
            if (socketResponseModel.getData().getPresentationId().equals(presentations.getPresentationId())) {
                mPresentationsBeanList.remove(presentations);
                //清空白板
                for (WhiteboardModel whiteboard : mWhiteboardList) {
                    if (whiteboard.getWhiteboardId().equals(presentations.getWhiteboardId())) {
                        mWhiteboardList.remove(whiteboard);
                        break;
                    }
                }
                break;
            }
        }
        mViewPageAdapter.notifyDataSetChanged();

    }

    @Override
    public void eraserSocketWhiteBoardSuccess(WhiteboardModel.ShapeListBean shapeListBean) {
        // Each listed id is matched against the board's shapes; the first match is pushed onto the
        // board's stack, removed and redrawn. The return right after removal ends every loop, so
        // one message removes at most one shape.
        for (WhiteboardModel whiteboard : mWhiteboardList) {
            if (whiteboard.getWhiteboardId().equals(shapeListBean.getWhiteboardId()) && shapeListBean.getShapesId().length > 0) {
                for (WhiteboardModel.ShapeListBean shapes : whiteboard.getShapeList()) {
                    for (int i = 0; i < shapeListBean.getShapesId().length; i++) {
                        if (shapeListBean.getShapesId()[i].equals(shapes.getShapeId())) {
                            if (mDeleteShapeMapList.containsKey(whiteboard.getWhiteboardId())) {
                                mDeleteShapeMapList.get(whiteboard.getWhiteboardId()).add(shapes);
                            } else {
                                List<WhiteboardModel.ShapeListBean> shapeListBeans = new ArrayList<>();
                                shapeListBeans.add(shapes);
                                mDeleteShapeMapList.put(whiteboard.getWhiteboardId(), shapeListBeans);
                            }
                            whiteboard.getShapeList().remove(shapes);
                            mViewPageAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * 上一笔
     *
     * @param shapeListBean shapeListBean
     */
    @Override
    public void redoSocketWhiteBoardSuccess(WhiteboardModel.ShapeListBean shapeListBean) {
        // Redo from the server: the last shape on the board's stack is appended back and removed
        // from the stack; with no stack or an empty one only the redraw happens.
        List<WhiteboardModel.ShapeListBean> shapeListBeans = mDeleteShapeMapList.get(shapeListBean.getWhiteboardId());
        for (WhiteboardModel whiteboard : mWhiteboardList) {
            if (whiteboard.getWhiteboardId() != null && whiteboard.getWhiteboardId().equals(shapeListBean.getWhiteboardId()) && shapeListBeans != null && shapeListBeans.size() > 0) {
                whiteboard.getShapeList().add(shapeListBeans.get(shapeListBeans.size() - 1));
                mDeleteShapeMapList.get(shapeListBean.getWhiteboardId()).remove(shapeListBeans.get(shapeListBeans.size() - 1));
            }
        }
        mViewPageAdapter.updateWhiteboardList(mWhiteboardList);
        mViewPageAdapter.notifyDataSetChanged();
    }

    @Override
    public void getSocketOffsetPageSuccess(SocketResponseModel.DataBean dataBean) {
        // A page change from another participant moves the pager to that presentation.
        changePresentation(dataBean.getPresentationId());
    }

    /**
     * 获取在线用户列表成功
     *
     * @param userListModel 用户列表总数据
     */
    @Override
    public void getSocketUserListSuccess(UserListModel userListModel) {
        // The server's list replaces the local one before the slots are recomputed, and the same
        // users go to the top bar as a JSON string.
        mUserVideoList = userListModel.getUserList();
        updateVideoView();
        try {
            ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            String writeValueAsString = mapper.writeValueAsString(userListModel.getUserList());
            userTopView.setUserList(writeValueAsString);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getSocketNormalLogoutSuccess(String operatorId) {
        // Drops the user from the top bar, then frees their video slot.
        userTopView.updateUserList(operatorId, null, null);
        removeVideoUser(operatorId);
    }

    /**
     * Frees the video slot of a user who left, then drops the user from the video list.
     */
    private void removeVideoUser(String userId) {
        for (UserListModel.UserListBean userListBean : mUserVideoList) {
            if (userListBean.getUserId().equals(userId)) {
                userListBean.setCamera(false);
            }
        }
        updateVideoView();
        // Every entry with the id is removed through the iterator, so the list can change during
        // the loop; the picker dialog then gets the shorter list.
        for (Iterator<UserListModel.UserListBean> it = mUserVideoList.iterator(); it.hasNext(); ) {
            if (it.next().getUserId().equals(userId)) {
                it.remove();
            }
        }
        UserVideoListDialog.getInstance().notifyUserList(mUserVideoList);
    }

    /**
     * 获取摄像头麦克风状态成功
     *
     * @param socketResponseModelBean 数据bean模型
     */
    @Override
    public void getSocketUserCameraMicSuccess(SocketResponseModel.DataBean socketResponseModelBean) {
        //用户打开视频或屏幕分享,执行this;
        if (socketResponseModelBean.getName() != null && socketResponseModelBean.getName().equals("camera") && (socketResponseModelBean.getValue().equals("open") || socketResponseModelBean.isScreenShare())) {
            //更新用户状态
            userTopView.updateUserList(socketResponseModelBean.getOperatorId(), socketResponseModelBean.getName(), socketResponseModelBean.getValue());
            // Opening a camera or starting a screen share turns the user's camera flag on and
            // recomputes the slots; the remote name label hides during a screen share.
            updateVideoList(socketResponseModelBean, true);
            if (socketResponseModelBean.isScreenShare()) {
                remoteVideoName.setVisibility(View.GONE);
            } else {
                remoteVideoName.setVisibility(View.VISIBLE);
            }
        }
        //用户是否已经关闭视频，执行this;
        else if (socketResponseModelBean.getName() != null && socketResponseModelBean.getName().equals("camera") && socketResponseModelBean.getValue().equals("close") && !socketResponseModelBean.isScreenShare()) {
            //更新用户状态
            userTopView.updateUserList(socketResponseModelBean.getOperatorId(), socketResponseModelBean.getName(), socketResponseModelBean.getValue());
            // A closed camera turns the flag off; if the full-screen view was showing, its surface
            // goes back to the small container, hidden, and the teacher card returns.
            updateVideoList(socketResponseModelBean, false);
            if (remoteVideoViewContainerFullScreen.getVisibility() == View.VISIBLE) {
                SurfaceView mRemoteView = (SurfaceView) remoteVideoViewContainerFullScreen.getChildAt(0);
                remoteVideoViewContainerFullScreen.removeAllViews();
                remoteVideoViewContainer.addView(mRemoteView);
                remoteVideoLayout.setVisibility(View.GONE);
                remoteVideoViewContainerFullScreen.setVisibility(View.GONE);
                imgMinFullScreen.setVisibility(View.GONE);
                layoutTeacherInfo.setVisibility(View.VISIBLE);
            }
        }
        //音频回调
        else if (socketResponseModelBean.getSpeakerUserId() != null && !socketResponseModelBean.getSpeakerUserId().equals(String.valueOf(mUserId))) {
            //更新用户麦克风状态
            userTopView.updateUserList(socketResponseModelBean.getSpeakerUserId(), "microphone", !socketResponseModelBean.isAlive() ? "close" : "open");
        }
    }

    /**
     * Recomputes both slots from mUserVideoList. Each camera-on user is first fitted into a free
     * or matching slot and the teacher's id and name are noted; then the count decides: over two
     * puts the teacher remote, hides the local slot and shows the count, two fill both slots, one
     * goes local if it is this user and remote otherwise. The teacher card shows only when neither
     * slot is visible.
     */
    private void updateVideoView() {
        mCameraShowUserList = new ArrayList<>();
        for (UserListModel.UserListBean userListBean : mUserVideoList) {
            if (userListBean.isCamera()) {
                if (userListBean.getRole().equals("TEACHER")) {
                    mTeacherId = userListBean.getUserId();
                    mTeacherName = userListBean.getUserName();
                }
                mCameraShowUserList.add(userListBean);
                //判断是否显示老师视频
                if (remoteVideoLayout.getVisibility() == View.VISIBLE && remoteVideoViewContainer.getChildCount() > 0 && remoteVideoViewContainer.getChildAt(0).getTag().toString().equals(userListBean.getUserId())) {
                    continue;
                } else if (remoteVideoLayout.getVisibility() == View.VISIBLE && remoteVideoViewContainer.getChildCount() == 0 && !userListBean.getUserId().equals(String.valueOf(mUserId))) {
                    //远程视频位为空时显示该用户
                    setupRemoteVideo(Integer.parseInt(userListBean.getUserId()), userListBean.getUserName());
                    continue;
                }
                //判断是否显示当前开视频用户，本地默认显示
                if (localVideoLayout.getVisibility() == View.VISIBLE && localVideoViewContainer.getChildCount() > 0 && localVideoViewContainer.getChildAt(0).getTag().toString().equals(userListBean.getUserId())) {
                    continue;
                } else if (localVideoLayout.getVisibility() == View.VISIBLE && localVideoViewContainer.getChildCount() == 0) {
                    setupLocalVideo(userListBean.getUserId().equals(String.valueOf(mUserId)), Integer.parseInt(userListBean.getUserId()), userListBean.getUserName());
                }
                if (localVideoLayout.getVisibility() == View.VISIBLE && userListBean.getUserId().equals(String.valueOf(mUserId))) {
                    setupLocalVideo(userListBean.getUserId().equals(String.valueOf(mUserId)), Integer.parseInt(userListBean.getUserId()), userListBean.getUserName());
                    continue;
                }
                //判断当前是否有视频在显示
                else if (remoteVideoLayout.getVisibility() == View.GONE && !userListBean.getUserId().equals(String.valueOf(mUserId))) {
                    setupRemoteVideo(Integer.parseInt(userListBean.getUserId()), userListBean.getUserName());
                } else if (localVideoLayout.getVisibility() == View.GONE && !userListBean.getUserId().equals(String.valueOf(mUserId))) {
                    setupLocalVideo(userListBean.getUserId().equals(String.valueOf(mUserId)), Integer.parseInt(userListBean.getUserId()), userListBean.getUserName());
                }
                //显示toast
                if (remoteVideoLayout.getVisibility() == View.VISIBLE && layoutRight.getVisibility() == View.VISIBLE) {
                    ToastUtils.getDefaultMaker().setGravity(Gravity.TOP | Gravity.RIGHT, 50, 50);
                    ToastUtils.getDefaultMaker().show(View.inflate(MainActivity.this, R.layout.room_toast, null));
                    new Handler().postDelayed(() -> ToastUtils.getDefaultMaker().setGravity(-1, -1, -1), 3000);
                }
            } else {
                //当前人关闭了，移除视频
                if (remoteVideoLayout.getVisibility() == View.VISIBLE && remoteVideoViewContainer.getChildCount() > 0 && remoteVideoViewContainer.getChildAt(0).getTag().toString().equals(userListBean.getUserId())) {
                    setupRemoteVideo(0, "");
                } else if (localVideoLayout.getVisibility() == View.VISIBLE && localVideoViewContainer.getChildCount() > 0 && localVideoViewContainer.getChildAt(0).getTag().toString().equals(userListBean.getUserId())) {
                    setupLocalVideo(userListBean.getUserId().equals(String.valueOf(mUserId)), -1, "");
                } else if (remoteVideoLayout.getVisibility() != View.VISIBLE && localVideoLayout.getVisibility() != View.VISIBLE && layoutTeacherInfo.getVisibility() != View.VISIBLE) {
                    layoutTeacherInfo.setVisibility(View.VISIBLE);
                }
            }
        }
        //多人视频时优先显示老师
        if (mCameraShowUserList.size() > 2) {
            if (mTeacherId != null && !mTeacherId.isEmpty() && !mTeacherId.equals("0") && mTeacherName != null && !mTeacherName.isEmpty()) {
                setupRemoteVideo(Integer.parseInt(mTeacherId), mTeacherName);
            }
            localVideoLayout.setVisibility(View.GONE);
            txtVideoCount.setText(mCameraShowUserList.size() + "人视频");
            txtVideoCount.setVisibility(View.VISIBLE);
        }
        //显示正常视频
        else if (mCameraShowUserList.size() == 2) {
            //当前用户显示本地
            if (mCameraShowUserList.get(0).getUserId().equals(String.valueOf(mUserId))) {
                setupLocalVideo(true, mUserId, mFullName);
                setupRemoteVideo(Integer.parseInt(mCameraShowUserList.get(1).getUserId()), mCameraShowUserList.get(1).getUserName());
            }
            //当前用户显示本地
            else if (mCameraShowUserList.get(1).getUserId().equals(String.valueOf(mUserId))) {
                setupRemoteVideo(Integer.parseInt(mCameraShowUserList.get(0).getUserId()), mCameraShowUserList.get(0).getUserName());
                setupLocalVideo(true, mUserId, mFullName);
            }
            //优先显示老师
            else if (mCameraShowUserList.get(0).getRole().equals("TEACHER")) {
                setupRemoteVideo(Integer.parseInt(mCameraShowUserList.get(0).getUserId()), mCameraShowUserList.get(0).getUserName());
                setupLocalVideo(false, Integer.parseInt(mCameraShowUserList.get(1).getUserId()), mCameraShowUserList.get(1).getUserName());
            } else {
                setupRemoteVideo(Integer.parseInt(mCameraShowUserList.get(1).getUserId()), mCameraShowUserList.get(1).getUserName());
                setupLocalVideo(false, Integer.parseInt(mCameraShowUserList.get(0).getUserId()), mCameraShowUserList.get(0).getUserName());
            }
            txtVideoCount.setVisibility(View.GONE);
        }
        //一个视频在显示
        else if (mCameraShowUserList.size() == 1) {
            if (mCameraShowUserList.get(0).getUserId().equals(String.valueOf(mUserId))) {
                setupLocalVideo(mCameraShowUserList.get(0).getUserId().equals(String.valueOf(mUserId)), Integer.parseInt(mCameraShowUserList.get(0).getUserId()), mCameraShowUserList.get(0).getUserName());
            } else {
                setupRemoteVideo(Integer.parseInt(mCameraShowUserList.get(0).getUserId()), mCameraShowUserList.get(0).getUserName());
            }
            txtVideoCount.setVisibility(View.GONE);
        } else {
            txtVideoCount.setVisibility(View.GONE);
        }
        if (remoteVideoLayout.getVisibility() == View.VISIBLE || localVideoLayout.getVisibility() == View.VISIBLE) {
            layoutTeacherInfo.setVisibility(View.GONE);
        } else {
            txtVideoCount.setVisibility(View.GONE);
            layoutTeacherInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新 Video用户列表
     *
     * @param socketResponseModelBean 摄像头关闭或打开数据模型
     * @param isOn                    开启还是关闭
     */
    private void updateVideoList(SocketResponseModel.DataBean socketResponseModelBean, boolean isOn) {
        // Only the first entry with the operator id changes; the picker gets the list before the
        // slots are recomputed.
        for (UserListModel.UserListBean userListModel : mUserVideoList) {
            if (userListModel.getUserId().equals(socketResponseModelBean.getOperatorId())) {
                userListModel.setCamera(isOn);
                break;
            }
        }
        UserVideoListDialog.getInstance().notifyUserList(mUserVideoList);
        updateVideoView();
    }

    /**
     * 登录用户监听
     *
     * @param userListBean 登录用户bean模型
     */
    @Override
    public void getSocketLoginUserSuccess(UserListModel.UserListBean userListBean) {
        // A re-login (refresh, reconnect) replaces the user's entry instead of adding another.
        boolean known = false;
        for (Iterator<UserListModel.UserListBean> it = mUserVideoList.iterator(); it.hasNext(); ) {
            if (it.next().getUserId().equals(userListBean.getUserId())) {
                it.remove();
                known = true;
            }
        }
        //如果是当前登录用户
        if (userListBean.getUserId().equals(String.valueOf(mUserId))) {
            hideLoading();
            //更新权限
            mPrivilege = userListBean.getPrivilege();
            if (1L == (mPrivilege & 1L)) {//麦克风
                layoutMute.setVisibility(View.VISIBLE);
                // In a live room the microphone bit also decides the engine role.
                if (mRoomType != null && mRoomType.equals(ROOM_TYPE_LIVE)) {
                    mRtcEngine.setClientRole(1);
                    Logger.d("设置为主播角色");
                }
            } else {
                layoutMute.setVisibility(View.GONE);
                if (mRoomType != null && mRoomType.equals(ROOM_TYPE_LIVE)) {
                    mRtcEngine.setClientRole(2);
                    Logger.d("设置为听众角色");
                }
            }
            if (4L == (mPrivilege & 4L)) {//相机
                userBottomView.setEnableCamera(false);
            } else {
                userBottomView.setEnableCamera(true);
            }
            if (64L == (mPrivilege & 64L)) {//切换页面
                imageListViewPager.disableScroll(false);
            } else {
                imageListViewPager.disableScroll(true);
            }
            if (16L == (mPrivilege & 16L)) {//聊天框发言
                messageInput.getInputEditText().setEnabled(true);
                messageInput.getInputEditText().setHint(R.string.room_chat_input_hidden);
                messageInput.getButton().setEnabled(messageInput.getInputEditText().length() > 0);
                messageInput.getAttachmentButton().setVisibility(View.VISIBLE);
                messageInput.getEmojiButton().setVisibility(View.VISIBLE);
            } else {
                messageInput.getInputEditText().setEnabled(false);
                messageInput.getInputEditText().setHint(R.string.room_chat_input_hidden_no);
                messageInput.getButton().setEnabled(false);
                messageInput.getAttachmentButton().setVisibility(View.GONE);
                messageInput.getEmojiButton().setVisibility(View.GONE);
            }
            if (128L == (mPrivilege & 128L)) {//画笔工具
                userBottomView.setEnableDrawTools(false);
            } else {
                userBottomView.setEnableDrawTools(true);
            }
        }
        //添加顶部用户数据
        else {
            // Other users go to the top bar with camera and microphone off, unless they were
            // already known.
            HashMap map = new HashMap();
            map.put("userId", userListBean.getUserId());
            map.put("avatarUrl", userListBean.getAvatarUrl());
            map.put("role", userListBean.getRole());
            map.put("userName", userListBean.getUserName());
            map.put("camera", false);//默认是关闭
            map.put("microphone", false);//默认是关闭
            if (userListBean.getRole().equals("TEACHER")) {
                mTeacherId = userListBean.getUserId();
                mTeacherName = userListBean.getUserName();
            }
            if (!known) {
                userTopView.addUserList(map);
            }
        }
        // Every login, own or other, ends up once in mUserVideoList and triggers a slot
        // recomputation.
        mUserVideoList.add(userListBean);
        updateVideoView();
    }

    /**
     * 获取发言模式改变成功
     */
    @Override
    public void getSocketChangeAutoKeyDownSuccess(SocketResponseModel<SocketResponseModel.DataBean> socketResponseModel) {
        // Only messages whose controlled user id is this user switch the mode; keydown means
        // push-to-talk and free means free talk.
        if (socketResponseModel.getData().getType().equals("keydown") && String.valueOf(mUserId).equals(socketResponseModel.getData().getControlledUserId())) {
            topSnackBar("您被设置按键说话");
            pressSay();
        } else if (socketResponseModel.getData().getType().equals("free") && String.valueOf(mUserId).equals(socketResponseModel.getData().getControlledUserId())) {
            topSnackBar("您被设置自由说话");
            autoSay();
        }
    }

    /**
     * 获取权限改变成功
     */
    @Override
    public void getSocketChangeLimitsSuccess(SocketResponseModel<SocketResponseModel.DataBean> socketResponseModel) {
        // Applies one privilege change for this user. chat enables the input and its buttons;
        // microphone in a live room also switches the engine role and, when revoked, returns to
        // push-to-talk; a revoked camera turns off the own camera if the local slot shows;
        // whiteboard toggles the drawing tools. setEnableCamera and setEnableDrawTools receive the
        // opposite of enabled.
        if (socketResponseModel.getData().getUserId().equals(String.valueOf(mUserId))) {
            boolean enabled = socketResponseModel.getData().isEnabled();
            //判断是否开启聊天
            if (socketResponseModel.getData().getPrivilege().equals("chat")) {
                if (enabled) {
                    topSnackBar("老师打开了您的聊天权限");
                } else {
                    topSnackBar("老师关闭了您的聊天权限");
                }
                messageInput.getInputEditText().setEnabled(enabled);
                messageInput.getInputEditText().setHint(enabled ? R.string.room_chat_input_hidden : R.string.room_chat_input_hidden_no);
                messageInput.getAttachmentButton().setVisibility(enabled ? View.VISIBLE : View.GONE);
                messageInput.getEmojiButton().setVisibility(enabled ? View.VISIBLE : View.GONE);
            }
            //判断是否开麦
            else if (socketResponseModel.getData().getPrivilege().equals("microphone")) {
                if (enabled) {
                    if (mRoomType != null && mRoomType.equals(ROOM_TYPE_LIVE)) {
                        mRtcEngine.setClientRole(1);
                        Logger.d("设置为主播角色");
                        topSnackBar("老师打开了您的麦克风权限(主播)");
                    } else {
                        topSnackBar("老师打开了您的麦克风权限");
                    }
                } else {
                    if (mRoomType != null && mRoomType.equals(ROOM_TYPE_LIVE)) {
                        mRtcEngine.setClientRole(2);
                        Logger.d("设置为听众角色");
                        topSnackBar("老师关闭了您的麦克风权限(听众)");
                    } else {
                        topSnackBar("老师关闭了您的麦克风权限");
                    }
                    pressToSay();
                }
                layoutMute.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }
            //判断摄像头
            else if (socketResponseModel.getData().getPrivilege().equals("camera")) {
                if (enabled) {
                    topSnackBar("老师打开了您的视频权限");
                } else {
                    // setLocalVideoView(false) clears the slot only if it shows this user's name,
                    // then sends the camera close.
                    if (localVideoLayout.getVisibility() == View.VISIBLE) {
                        try {
                            setLocalVideoView(false);
                        } catch (Exception e) {
                            Logger.e(e.toString());
                            e.printStackTrace();
                        }
                    }
                    topSnackBar("老师关闭了您的视频权限");
                }
                userBottomView.setEnableCamera(!enabled);
            }
            //判断白板
            else if (socketResponseModel.getData().getPrivilege().equals("whiteboard")) {
                if (enabled) {
                    topSnackBar("老师打开了您的白板权限");
                    userBottomView.setEnableDrawTools(false);
                    roomDrawTools.closeTools(false);
                } else {
                    topSnackBar("老师关闭了您的白板权限");
                    userBottomView.setEnableDrawTools(true);
                    roomDrawTools.closeTools(true);
                }
            }
        }
    }

    @Override
    public void getSocketKickedLogoutSuccess() {
        // Both forced exits show the message and finish a second later.
        topSnackBar("您被踢出教室");
        new Handler().postDelayed(() -> finish(), 1000);
    }

    @Override
    public void getSocketOtherDeviceLoginSuccess() {
        topSnackBar("账号已经在其他端登录");
        new Handler().postDelayed(() -> finish(), 1000);
    }

    @Override
    public void getSocketMarkEvent(int mark, SocketResponseModel.DataBean markDataBean) {
        // 167 replaces the list and rebuilds the adapter.
        if (mark == 167) {//标记列表数据
            markList = markDataBean.getMarkList();
            initMarkList();
        } else if (mark == 168) {//添加标记
            if (!markDataBean.isResult()) {
                topSnackBar("添加标记失败");
            } else {
                // The confirmation is completed with the text, time and slide saved when the note
                // was sent, its operator set to the reply's user id; the list then scrolls to the
                // new last item.
                markDataBean.setMarkMessage(mMarkMessage);
                markDataBean.setMarkTimestamp(mMarkTimestamp);
                markDataBean.setPresentationUrl(mPresentationUrl);
                markDataBean.setOperatorId(markDataBean.getUserId());
                markList.add(markDataBean);
                markAdapter.notifyDataSetChanged();
                recyclerMarkList.scrollToPosition(markList.size() - 1);
            }
        } else if (mark == 169) {//删除标记
            if (markDataBean.isResult()) {
                // Removes only the first note with the same uuid and breaks before the loop
                // advances over the changed list.
                for (SocketResponseModel.DataBean dataBean : markList) {
                    if (dataBean.getUuid().equals(markDataBean.getUuid())) {
                        markList.remove(dataBean);
                        break;
                    }
                }
                markAdapter.notifyDataSetChanged();
            } else {
                topSnackBar("删除标记失败");
            }
        }
    }


    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Picker choice: this user hides the remote slot and shows the own camera locally; another
     * user goes into the remote slot and the local one is emptied. Ids are parsed as ints for the
     * engine.
     */
    @Override
    public void onItemClick(String userId, String name) {
        if (userId.equals(String.valueOf(mUserId))) {
            remoteVideoLayout.setVisibility(View.GONE);
            setupLocalVideo(true, Integer.parseInt(userId), mFullName);
        } else {
            localVideoLayout.setVisibility(View.GONE);
            setupRemoteVideo(Integer.parseInt(userId), name);
            //更新本地视频标语
            setupLocalVideo(false, -1, "");
        }
    }

    @Override
    public void onAddAttachments() {
        // Below API level M no runtime check is made. Otherwise a denied permission with a
        // rationale shows the dialog and stops; without one the request is started and the picker
        // still opens in the same call.
        int permission = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = ContextCompat.checkSelfPermission(
                    this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showDialog(this, Manifest.permission.READ_EXTERNAL_STORAGE, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                    return;
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
            }
        }
        // One JPEG or PNG with the original option on; the result comes back to onActivityResult
        // under REQUEST_CODE_CHOOSE.
        Matisse.from(this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG)) // 选择 mime 的类型
                .countable(false)
                .maxSelectable(1) // 图片选择的最多数量
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .originalEnable(true)
                .maxOriginalSize(10)
                .imageEngine(new PicassoEngine()) // 自定义图片加载类
                .forResult(REQUEST_CODE_CHOOSE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Uses only the first path. Example: "/x/y/photo.jpg" gives fileName "photo.jpg".
        // uploadChatImage is started before sendLocalImageToChat sends the name.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            List<Uri> mSelected = Matisse.obtainResult(data);
            List<String> paths = Matisse.obtainPathResult(data);
            if (paths != null && paths.size() > 0 && mSelected != null && mSelected.size() > 0) {
                String path = paths.get(0);
                String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
                mvpPresenter.uploadChatImage(path);
                mvpPresenter.sendLocalImageToChat(fileName);
            }

            Log.d("Matisse", "mSelected: " + mSelected);
        }
    }

    @Override
    public void onAddEmoji() {
        // A new emoji dialog each time; a chosen emoji is sent as ordinary chat text.
        ExpressionInputDialog expressionInputDialog = new ExpressionInputDialog(this);
        expressionInputDialog.showAtLocation();
        expressionInputDialog.setOnSendClickListener(emoji -> onSendMessage(emoji));
    }

    @Override
    public void onClose(ShowcaseView showcaseView) {
        if (userBottomView != null) {
            userBottomView.setOutAnim();
        }
        if (userTopView != null) {
            userTopView.setOutAnim();
        }
    }

    @Override
    public void onDismiss(ShowcaseView showcaseView) {

    }

    @Override
    public void onDisplay(ShowcaseView showcaseView) {

    }
}
