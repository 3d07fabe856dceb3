/*
 * Plays one audio file inside a longer class timeline and drives the on-screen controls around it.
 * The seek bar spans the whole class in milliseconds, and beforeAudioDuration marks where the
 * audio begins on it. Audio position is therefore timeline position minus that offset. A
 * java.util.Timer ticks every 1000 / speedX ms and posts to a main-looper Handler, whose
 * syncProgress step advances mSeekBarCurrentMilliSec by one second per tick and starts, pauses and
 * relabels as needed. Swipes, the seek bar, the speed list and player info codes all feed the same
 * shared state: mSeekBarPlay, mAudioStatus and the timeline position. setPlaySource selects 1.0x,
 * which flags the next startPlay to load currentUrl, and onDestroy stops the player and the timer.
 */
package com.ralvario.moduleplayback.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.orhanobut.logger.Logger;
import com.ralvario.ijkplayer.adapter.StreamSelectAdapter;
import com.ralvario.ijkplayer.bean.VideoijkBean;
import com.ralvario.ijkplayer.listener.OnPlayerBackListener;
import com.ralvario.ijkplayer.utils.NetworkUtils;
import com.ralvario.ijkplayer.widget.IjkVideoView;
import com.ralvario.ijkplayer.widget.LayoutQuery;
import com.ralvario.moduleplayback.R;
import com.ralvario.moduleplayback.mvp.m.MarkModel;
import com.ralvario.moduleplayback.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Handles taps on the play buttons, speed label, menu, back, network-warning and replay icons; the
 * constructor registers this instance on each of them.
 */
public class PlayerViewAudio implements View.OnClickListener {
    /**
     * Codes for messages sent to mHandler, so that timer, gesture and seek-bar work reaches the
     * views on the main thread.
     */
    protected static final int MESSAGE_SHOW_PROGRESS = 1;
    protected static final int MESSAGE_SEEK_NEW_POSITION = 3;
    protected static final int MESSAGE_HIDE_CENTER_BOX = 4;
    protected static final int MESSAGE_RESTART_PLAY = 5;
    protected static final int MESSAGE_SEEK_BAR_PROGRESS = 6;
    // player control
    protected final Activity mActivity;
    // player
    private final IjkVideoView audioView;
    protected final Context mContext;
    // 播放速率列表
    private List<VideoijkBean> listSpeeds = new ArrayList<>();
    protected final LayoutQuery query;
    private final AudioManager audioManager;
    private final View rl_box;
    private final View settingsContainer;
    private final View volumeControllerContainer;
    private final AppCompatSeekBar volumeController;
    private final View brightnessControllerContainer;
    private final SeekBar brightnessController;
    /**
     * Read once in the constructor; a vertical swipe that starts right of half this width changes
     * volume, otherwise brightness.
     */
    private final int screenWidthPixels;
    /**
     * Highest index of the music stream; the volume slider and volume swipes scale between 0 and
     * this value.
     */
    private final int mMaxVolume;
    private final LinearLayout speedSelectView;
    private final ListView streamSelectListView;
    private final View ll_topbar;
    private final View ll_bottombar;
    private final ImageView iv_back;
    private final ImageView iv_menu;
    private final ImageView iv_bar_player;
    private final ImageView iv_player;
    private final TextView tv_steam;
    private final TextView tv_speed;
    private final OSeekBar seekBar;
    private final StreamSelectAdapter streamSelectAdapter;
    /**
     * Runs the progress ticks off the main thread; onDestroy sets it to null, after which
     * switchSpeedX no longer reschedules.
     */
    private Timer mTimer = new Timer();
    /**
     * Bound to the main looper, so every case below runs on the UI thread, including ticks posted
     * from the timer thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MESSAGE_HIDE_CENTER_BOX:
                    query.id(R.id.app_video_volume_box).gone();
                    query.id(R.id.app_video_brightness_box).gone();
                    query.id(R.id.app_video_fastForward_box).gone();
                    break;
                case MESSAGE_SEEK_NEW_POSITION:
                    // newPosition is -1 when no horizontal swipe set a target, and it is reset to
                    // -1 after use, so a repeated message does nothing.
                    if (newPosition >= 0) {
                        // Converts timeline ms to audio ms. Example: offset 60000 and target 90000
                        // give 30000 into the audio; a target of 40000 gives -20000 and takes the
                        // second branch, seeking to 0 and pausing.
                        int position = newPosition - beforeAudioDuration;
                        if (position >= audioView.getDuration()) {
                            audioView.seekTo(audioView.getDuration());
                            audioView.pause();
                        } else if (position <= 0) {
                            audioView.seekTo(0);
                            audioView.pause();
                        } else {
                            audioView.seekTo(position);
                            startPlay();
                        }
                        // The timeline takes the full target even when the audio position was
                        // clamped, so the class clock can sit before or after the audio while the
                        // player waits.
                        mSeekBarCurrentMilliSec = newPosition;
                        if (mOnTouchMoveListener != null) {
                            mOnTouchMoveListener.setOnTouchMove();
                        }
                        newPosition = -1;
                    }
                    break;
                case MESSAGE_RESTART_PLAY:
                    // Marking an error makes startPlay reload currentUrl at the timeline point
                    // instead of resuming the old player.
                    mAudioStatus = IjkVideoView.STATE_ERROR;
                    startPlay();
                    break;
                case MESSAGE_SHOW_PROGRESS:
                    // Sent one second after a seek-bar drag ends; play resumes unless the drag
                    // reached the end of the bar.
                    if (mSeekBarCurrentMilliSec >= seekBar.getMax()) { // 播放结束
                        mSeekBarPlay = false;
                        hideAll();
                        showStatus("播放结束");
                    } else {
                        startPlay();
                    }
                    if (onVideoStartPlayListener != null) {
                        onVideoStartPlayListener.onVideoStartPlay();
                    }
                    break;
                case MESSAGE_SEEK_BAR_PROGRESS:
                    // Each timer tick first reports the current timeline position, then
                    // syncProgress advances it.
                    if (mPlaybackListener != null) {
                        mPlaybackListener.onUpdatePresentation(mSeekBarCurrentMilliSec);
                    }
                    syncProgress();
                    break;
            }
        }
    };
    /**
     * Static, so one slot is shared by all instances; switchSpeedX cancels it before replacing it,
     * and onDestroy sets it to null.
     */
    private static TimerTask mTimerTask;
    /**
     * Last audio position in timeline ms, cached by getCurrentPosition; onResume seeks back to it.
     */
    private int currentPosition;
    private IPlaybackListener mPlaybackListener;
    private IOnVideoSeekBarChangeListener onVideoSeekBarChangeListener;
    private IOnVideoStartPlayListener onVideoStartPlayListener;
    private IOnVideoSyncProgressListener onVideoSyncProgressListener;
    /**
     * Index of the chosen rate in listSpeeds; setPlaySpeed resets it to 0.
     */
    private int currentSelect;
    /**
     * 加载状态
     */
    private int mAudioStatus = IjkVideoView.STATE_IDLE;
    private IOnClickPlayPauseListener mOnClickPlayPauseListener;
    private IOnClickChangeSpeedListener mOnClickChangeSpeedListener;
    private IOnTouchMoveListener mOnTouchMoveListener;
    /**
     * Timeline target in ms chosen by a horizontal swipe, committed by endGesture, or -1 when none
     * is pending.
     */
    private int newPosition = -1;
    /**
     * 自动重连时间 ms
     */
    private int autoConnectTime = 5000;
    // -1 until a swipe reads the current volume and brightness as its starting value
    private int volume = -1;
    private float brightness = -1f;
    /**
     * Current playback rate; the timer period is 1000 / speedX ms, so at 2.0 the one-second step
     * is taken every 500 ms and the timeline runs twice as fast.
     */
    private float speedX = 1f;
    /**
     * Set by switchSpeedX and cleared by startPlay once it has reloaded the source at the new
     * rate.
     */
    private boolean isHasSwitchSpeedX;
    /**
     * While true, startPlay and error codes on network types 4, 5 or 6 show the network warning
     * instead of playing; tapping the warning icon clears it.
     */
    private boolean isGNetWork = true;
    private boolean isForbidTouch;
    private boolean isShowControlPanl;
    /**
     * True between start and stop of a seek-bar drag; syncProgress skips its step and the
     * auto-hide leaves the panel shown meanwhile.
     */
    private boolean isDragging;
    private boolean isErrorStop = true;
    private boolean isHideTopBar;
    private boolean isHideBottonBar;
    private boolean isAutoReConnect = true;
    // seek bar 播放时间记录，播放暂停状态记录
    protected int mSeekBarCurrentMilliSec = 0, beforeAudioDuration;
    /**
     * Whether the timeline should advance; the timer task posts ticks only while it is true, and
     * updatePausePlay picks the icons from it.
     */
    protected Boolean mSeekBarPlay = false;
    protected int mVideoPlayPause = 0;
    // 背景播放标记
    private int bgState;
    // 判断是否支持ijkplayer
    protected boolean playerSupport;
    private final SeekBar.OnSeekBarChangeListener onVolumeControllerChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Slider runs 0..100; with a maximum index of 15, progress 50 gives 7.5, truncated to
            // 7.
            int newVolume = (int) (mMaxVolume * progress * 0.01);
            if (newVolume > mMaxVolume) {
                newVolume = mMaxVolume;
            } else if (newVolume < 0) {
                newVolume = 0;
            }
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Clearing the cached level makes the next swipe read the stream volume again, since
            // the slider has just changed it.
            volume = -1;
        }
    };
    private String currentUrl;
    private AutoPlayRunnable mAutoPlayRunnable = new AutoPlayRunnable();
    private OnPlayerBackListener mPlayerBack;
    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Audio moves to the dropped timeline point minus the offset, so the seek bar and the
            // audio stay on one clock.
            audioView.seekTo(mSeekBarCurrentMilliSec - beforeAudioDuration);
            if (onVideoSeekBarChangeListener != null) {
                onVideoSeekBarChangeListener.onStopTrackingTouch(seekBar);
            }

            // Any earlier resume is dropped and a new one queued one second out, so only the last
            // release resumes play.
            mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
            isDragging = false;
            mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, 1000);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isDragging = true;
            // Drops a pending resume so play does not restart under the finger.
            mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (onVideoSeekBarChangeListener != null) {
                onVideoSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
            }
            // Changes from setProgress in syncProgress arrive with fromUser false; they only check
            // for the end of the class.
            if (!fromUser) {
                if (progress >= seekBar.getMax()) { // 播放结束
                    mSeekBarPlay = false;
                    hideAll();
                    showStatus("播放结束");
                }
                return;
            }
            // During a drag the timeline follows the thumb at once, so the labels show the target
            // before release.
            mSeekBarCurrentMilliSec = progress;
            String time = Util.generateTime(progress);
            query.id(R.id.app_video_currentTime).text(time);
            query.id(R.id.app_video_currentTime_full).text(time);
            query.id(R.id.app_video_currentTime_left).text(time);
        }
    };
    private final SeekBar.OnSeekBarChangeListener onBrightnessControllerChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            WindowManager.LayoutParams lpa = mActivity.getWindow().getAttributes();

            if (brightness < 0) {
                brightness = mActivity.getWindow().getAttributes().screenBrightness;
                if (brightness <= 0.00f) {
                    brightness = 0.50f;
                } else if (brightness < 0.01f) {
                    brightness = 0.01f;
                }
            }
            float newBrightness;
            // Progress is held within 1..100 and divided by 100, so the window brightness stays
            // between 0.01 and 1.0; progress 0 becomes 0.01.
            if (progress < 1) {
                progress = 1;
            }
            if (progress > 100) {
                progress = 100;
            }

            newBrightness = progress * 1.0f / 100;

            lpa.screenBrightness = newBrightness;
            if (lpa.screenBrightness > 1.0f) {
                lpa.screenBrightness = 1.0f;
            } else if (lpa.screenBrightness < 0.01f) {
                lpa.screenBrightness = 0.01f;
            }
            mActivity.getWindow().setAttributes(lpa);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Clears the cached level so a later brightness swipe reads the window value anew.
            brightness = -1.0f;
        }
    };

    public PlayerViewAudio(Activity activity, View view) {
        this.mActivity = activity;
        mContext = activity;

        try {
            // playerSupport is set only when loading the native libraries throws nothing;
            // otherwise the constructor ends by showing the not-supported status.
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            playerSupport = true;
        } catch (Throwable e) {
            Logger.d("loadLibraries error", e);
        }
        screenWidthPixels = mContext.getResources().getDisplayMetrics().widthPixels;

        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // With no view given, widgets are looked up in the activity's layout; otherwise inside the
        // given view, which must hold the same ids.
        if (view == null) {
            query = new LayoutQuery(mActivity);
            rl_box = mActivity.findViewById(R.id.app_video_box);
            audioView = mActivity.findViewById(R.id.audio_view);
            settingsContainer = mActivity.findViewById(R.id.simple_player_settings_container);
            settingsContainer.setVisibility(View.GONE);
            volumeControllerContainer = mActivity.findViewById(R.id.simple_player_volume_controller_container);
            volumeController = mActivity.findViewById(R.id.simple_player_volume_controller);
            volumeController.setMax(100);
            volumeController.setOnSeekBarChangeListener(onVolumeControllerChangeListener);
            brightnessControllerContainer = mActivity.findViewById(R.id.simple_player_brightness_controller_container);
            brightnessController = mActivity.findViewById(R.id.simple_player_brightness_controller);
            brightnessController.setMax(100);
        } else {
            query = new LayoutQuery(mActivity, view);
            rl_box = view.findViewById(R.id.app_video_box);
            audioView = view.findViewById(R.id.audio_view);
            settingsContainer = view.findViewById(R.id.simple_player_settings_container);
            settingsContainer.setVisibility(View.GONE);
            volumeControllerContainer = view.findViewById(R.id.simple_player_volume_controller_container);
            volumeController = view.findViewById(R.id.simple_player_volume_controller);
            volumeController.setMax(100);
            volumeController.setOnSeekBarChangeListener(onVolumeControllerChangeListener);
            brightnessControllerContainer = view.findViewById(R.id.simple_player_brightness_controller_container);
            brightnessController = view.findViewById(R.id.simple_player_brightness_controller);
            brightnessController.setMax(100);
        }
        try {
            // The system setting is on a 0..255 scale, so 128 becomes about 0.502 for the window;
            // the window starts at the system level, and a missing setting leaves it unchanged.
            float newBrightness = Settings.System.getInt(mContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS) * 1f / 255;
            WindowManager.LayoutParams lpa = mActivity.getWindow().getAttributes();
            lpa.screenBrightness = newBrightness;
            mActivity.getWindow().setAttributes(lpa);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        brightnessController.setOnSeekBarChangeListener(onBrightnessControllerChangeListener);
        if (view == null) {
            speedSelectView = mActivity.findViewById(R.id.simple_player_select_stream_container);
            streamSelectListView = mActivity.findViewById(R.id.simple_player_select_streams_list);
            ll_topbar = mActivity.findViewById(R.id.app_video_top_box);
            ll_bottombar = mActivity.findViewById(R.id.ll_bottom_bar);
            iv_back = mActivity.findViewById(R.id.app_video_finish);
            iv_menu = mActivity.findViewById(R.id.app_video_menu);
            iv_bar_player = mActivity.findViewById(R.id.app_video_play);
            iv_player = mActivity.findViewById(R.id.play_icon);
            tv_steam = mActivity.findViewById(R.id.app_video_stream);
            tv_speed = mActivity.findViewById(R.id.app_video_speed);
            seekBar = mActivity.findViewById(R.id.app_video_seekBar);
        } else {
            speedSelectView = view.findViewById(R.id.simple_player_select_stream_container);
            streamSelectListView = view.findViewById(R.id.simple_player_select_streams_list);
            ll_topbar = view.findViewById(R.id.app_video_top_box);
            ll_bottombar = view.findViewById(R.id.ll_bottom_bar);
            iv_back = view.findViewById(R.id.app_video_finish);
            iv_menu = view.findViewById(R.id.app_video_menu);
            iv_bar_player = view.findViewById(R.id.app_video_play);
            iv_player = view.findViewById(R.id.play_icon);
            tv_steam = view.findViewById(R.id.app_video_stream);
            tv_speed = view.findViewById(R.id.app_video_speed);
            seekBar = view.findViewById(R.id.app_video_seekBar);
        }
        // startSeekbarProgress later replaces this range with the class length in ms.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(mSeekListener);
        iv_bar_player.setOnClickListener(this);
        iv_player.setOnClickListener(this);
        tv_steam.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_menu.setOnClickListener(this);
        query.id(R.id.app_video_netTie_icon).clicked(this);
        query.id(R.id.app_video_replay_icon).clicked(this);

        // listen for message from IjkVideoView
        audioView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // 703、503 时以 extra 更新速度文字
                if ((what == 703 || what == 503) && tv_speed != null) {
                    tv_speed.setText(Util.getFormatSize(extra));
                }
                statusChange(what);
                updatePausePlay();
                return true;
            }
        });

        // The adapter shows listSpeeds, which setPlaySpeed fills; notifyDataSetChanged after a
        // pick redraws the selection marks.
        streamSelectAdapter = new StreamSelectAdapter(mContext, listSpeeds);
        streamSelectListView.setAdapter(streamSelectAdapter);
        streamSelectListView.setOnItemClickListener((parent, view1, position, id) -> {
            hideSpeedSelectView();
            // Picking the current rate again only closes the list.
            if (currentSelect == position) {
                return;
            }
            currentSelect = position;
            switchSpeedX(position);
            for (int i = 0; i < listSpeeds.size(); i++) {
                if (i == position) {
                    listSpeeds.get(i).setSelect(true);
                } else {
                    listSpeeds.get(i).setSelect(false);
                }
            }
            streamSelectAdapter.notifyDataSetChanged();
            // switchSpeedX flagged a reload, so this restarts the source at the new rate from the
            // timeline position.
            startPlay();
            if (onVideoStartPlayListener != null) {
                onVideoStartPlayListener.onVideoStartPlay();
            }

        });
        final GestureDetector gestureDetector = new GestureDetector(mContext, new PlayerGestureListener());
        rl_box.setClickable(true);
        rl_box.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch down cancels a pending auto-hide; endGesture rearms it when the finger
                // lifts.
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                    if (mAutoPlayRunnable != null) {
                        mAutoPlayRunnable.stop();
                    }
                }
                // When the detector consumes the event, as a single tap's up does, endGesture is
                // skipped for it.
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }

                // 处理手势结束
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        endGesture();
                        break;
                }
                return false;
            }
        });
        // Bars and status overlays start hidden; the first tap shows the panel.
        hideAll();

        // 不支持时显示提示
        if (!playerSupport) {
            showStatus(mActivity.getResources().getString(R.string.not_support));
        }
    }

    /**
     * These setters store one listener each, replacing any earlier one; those returning this can
     * be chained.
     */
    public PlayerViewAudio setPlayerBackListener(OnPlayerBackListener playerBackListener) {
        mPlayerBack = playerBackListener;
        return this;
    }

    public PlayerViewAudio setPlaybackListener(IPlaybackListener playbackListener) {
        mPlaybackListener = playbackListener;
        return this;
    }

    public void setOnTouchMoveListener(IOnTouchMoveListener onTouchMoveListener) {
        this.mOnTouchMoveListener = onTouchMoveListener;
    }

    public void setOnClickPlayPauseListener(IOnClickPlayPauseListener onClickPlayPauseListener) {
        this.mOnClickPlayPauseListener = onClickPlayPauseListener;
    }

    public void setOnClickChangeSpeedListener(IOnClickChangeSpeedListener onClickChangeSpeedListener) {
        this.mOnClickChangeSpeedListener = onClickChangeSpeedListener;
    }

    public void setOnVideoSeekBarChangeListener(IOnVideoSeekBarChangeListener onVideoSeekBarChangeListener) {
        this.onVideoSeekBarChangeListener = onVideoSeekBarChangeListener;
    }

    public void setOnVideoStartPlayListener(IOnVideoStartPlayListener onVideoStartPlayListener) {
        this.onVideoStartPlayListener = onVideoStartPlayListener;
    }

    public void setOnVideoSyncProgressListener(IOnVideoSyncProgressListener onVideoSyncProgressListener) {
        this.onVideoSyncProgressListener = onVideoSyncProgressListener;
    }

    /*设置变速列表*/
    private PlayerViewAudio setPlaySpeed() {
        // Rebuilding from scratch keeps exactly the four rates 1.0x, 1.25x, 1.5x and 2.0x even if
        // the source is set again.
        listSpeeds.clear();
        currentSelect = 0;
        VideoijkBean streamNormalSpeed = new VideoijkBean();
        streamNormalSpeed.setStream("1.0x");
        streamNormalSpeed.setSpeedX(1.0f);
        listSpeeds.add(streamNormalSpeed);

        VideoijkBean streamA125X = new VideoijkBean();
        streamA125X.setStream("1.25x");
        streamA125X.setSpeedX(1.25f);
        listSpeeds.add(streamA125X);

        VideoijkBean streamA15X = new VideoijkBean();
        streamA15X.setStream("1.5x");
        streamA15X.setSpeedX(1.5f);
        listSpeeds.add(streamA15X);

        VideoijkBean streamA2X = new VideoijkBean();
        streamA2X.setStream("2.0x");
        streamA2X.setSpeedX(2.0f);
        listSpeeds.add(streamA2X);

        // Selecting 1.0x also sets isHasSwitchSpeedX, so the next startPlay loads currentUrl.
        switchSpeedX(0);
        return this;
    }

    /*设置播放源*/
    public PlayerViewAudio setPlaySource(String url) {
        // Only stores the URL; the audio is loaded by the next startPlay.
        this.currentUrl = url;
        setPlaySpeed();
        return this;
    }

    /*设置标题*/
    public PlayerViewAudio setTitle(String title) {
        this.query.id(R.id.app_video_title).text(title);
        return this;
    }

    /*播放时间初始化与标记点*/
    public void startSeekbarProgress(int audioStartMilliSec, int classDuration, List<MarkModel> markList) {
        // Example: audio starting 60 s into a 20-minute class gives an offset of 60000 and a bar
        // max of 1200000, and the timeline starts at the audio's start point.
        this.beforeAudioDuration = audioStartMilliSec;
        this.seekBar.setMax(classDuration);
        this.mSeekBarCurrentMilliSec = audioStartMilliSec;
        mSeekBarPlay = true;

        mTimerTask = getTimerTask();
        // Ticks start at once and repeat every 1000 / speedX ms, so a rate chosen earlier carries
        // over.
        mTimer.schedule(mTimerTask, 0, (long) (1000f / speedX));

        if (markList != null && markList.size() > 0) {
            Logger.d("标记列表:" + markList.toString());
            for (MarkModel mark : markList) {
                // Each mark is passed as its share of the bar: a mark at 30 in a class of 120000
                // ms gives 30 * 1000 / 120000 = 0.25.
                seekBar.addMark((mark.getSecond() * 1000f) / classDuration);
            }
            seekBar.invalidate();
            seekBar.setMarkListListener(() -> MarkViewPageDialog.showAlertDialog((Activity) mContext, false, playbackPosition -> {
                if (playbackPosition >= 0) {
                    // The dialog's position is multiplied by 1000 into timeline ms, then clamped
                    // against the audio the same way as a swipe seek.
                    int newPicturePosition = 1000 * playbackPosition;
                    int position = newPicturePosition - beforeAudioDuration;
                    if (position >= audioView.getDuration()) {
                        audioView.seekTo(audioView.getDuration());
                        audioView.pause();
                    } else if (position <= 0) {
                        audioView.seekTo(0);
                        audioView.pause();
                    } else {
                        audioView.seekTo(position);
                        startPlay();
                    }
                    mSeekBarCurrentMilliSec = newPicturePosition;
                    // the video follows as after a drag: pick the clip, then seek into it
                    if (onVideoSeekBarChangeListener != null) {
                        onVideoSeekBarChangeListener.onProgressChanged(seekBar, newPicturePosition, true);
                        onVideoSeekBarChangeListener.onStopTrackingTouch(seekBar);
                    }
                }
            }, markList));
        }
    }

    /*选择播放速率*/
    public PlayerViewAudio switchSpeedX(int speedIndex) {

        // An index past the list does nothing; before setPlaySource the list is empty, so every
        // call is skipped.
        if (listSpeeds.size() > speedIndex) {
            tv_steam.setText(listSpeeds.get(speedIndex).getStream());
            listSpeeds.get(speedIndex).setSelect(true);
            // A playing player saves its position and is released, since the isHasSwitchSpeedX
            // flag makes startPlay reload the source at the new rate.
            if (audioView.isPlaying()) {
                getCurrentPosition();
                audioView.release(false);
            }
            isHasSwitchSpeedX = true;
            speedX = listSpeeds.get(speedIndex).getSpeedX();
            audioView.setSpeed(speedX);
            if (mOnClickChangeSpeedListener != null) {
                mOnClickChangeSpeedListener.onChangeSpeed(speedX);
            }
            // A java.util.TimerTask cannot be scheduled again once cancelled, so a new task is
            // made with the new period: 1.25x gives 800 ms and 1.5x gives 666 ms after the cast.
            if (mTimer != null && mTimerTask != null) {
                // 重新设置TimerTask
                mTimerTask.cancel();
                mTimerTask = getTimerTask();
                mTimer.schedule(mTimerTask, 0, (long) (1000f / speedX));
            }
        }
        return this;
    }

    @NonNull
    private synchronized TimerTask getTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                if ((mSeekBarPlay)
                        && mActivity.findViewById(R.id.app_video_loading).getVisibility() != View.VISIBLE) {
                    if (mSeekBarCurrentMilliSec < seekBar.getMax()) {
                        mHandler.sendEmptyMessage(MESSAGE_SEEK_BAR_PROGRESS);
                    } else if (mSeekBarCurrentMilliSec > seekBar.getMax()) {
                        mSeekBarPlay = false;
                        mSeekBarCurrentMilliSec = seekBar.getMax();
                    }
                }
            }
        };
    }

    /*播放开始*/
    public PlayerViewAudio startPlay() {
        // The timeline is set running first, even when the branches below end up pausing or
        // waiting on the network prompt.
        mSeekBarPlay = true;
        // After a rate change or an error the source is reloaded and moved to the timeline point;
        // a timeline still before the audio start gives a negative position and seeks to 0.
        if (isHasSwitchSpeedX || mAudioStatus == IjkVideoView.STATE_ERROR) {
            int position = mSeekBarCurrentMilliSec - beforeAudioDuration;
            audioView.setRender(IjkVideoView.RENDER_TEXTURE_VIEW);
            audioView.setVideoPath(currentUrl);
            if (position > 0) {
                audioView.seekTo(position);
            } else {
                audioView.seekTo(0);
            }
            isHasSwitchSpeedX = false;
        }

        if (isGNetWork && (NetworkUtils.getNetworkType(mContext) == 4
                || NetworkUtils.getNetworkType(mContext) == 5
                || NetworkUtils.getNetworkType(mContext) == 6)) {    // 移动网络下显示提示
            query.id(R.id.app_video_netTie).visible();
        } else {
            if (playerSupport) {
                // 音频时长未知时显示加载并开始播放
                if (audioView.getDuration() == -1 && mSeekBarCurrentMilliSec >= beforeAudioDuration) {
                    query.id(R.id.app_video_loading).visible();
                    audioView.start();
                } else if (mSeekBarCurrentMilliSec >= beforeAudioDuration && mSeekBarCurrentMilliSec - beforeAudioDuration <= audioView.getDuration()) {
                    audioView.start();
                } else if (mSeekBarCurrentMilliSec - beforeAudioDuration > audioView.getDuration() && audioView.isPlaying()) {
                    query.id(R.id.app_video_loading).gone();
                    audioView.pause();
                } else {
                    // Otherwise the timeline is before the audio start: a playing player rewinds
                    // to 0 and pauses until the clock reaches the offset.
                    if (audioView.isPlaying()) {
                        query.id(R.id.app_video_loading).gone();
                        audioView.seekTo(0);
                        audioView.pause();
                    }
                }
            } else {
                showStatus(mActivity.getResources().getString(R.string.not_support));
            }
        }
        return this;
    }

    /*播放暂停*/
    public PlayerViewAudio pausePlay() {
        // The position is captured before pausing, so onResume and later reads start from the
        // paused point.
        mAudioStatus = IjkVideoView.STATE_PAUSED;
        mSeekBarPlay = false;
        getCurrentPosition();
        audioView.pause();
        return this;
    }

    //获取当前音频播放点
    public int getCurrentPosition() {
        // Maps the player's position onto the class timeline; 30000 into the audio with an offset
        // of 60000 returns 90000.
        currentPosition = audioView.getCurrentPosition() + beforeAudioDuration;
        return currentPosition;
    }

    /*设置播放网络提醒*/
    public PlayerViewAudio setNetWorkTypeTie(boolean isTie) {
        this.isGNetWork = isTie;
        return this;
    }

    /*设置屏幕触摸模式*/
    public PlayerViewAudio forbidTouch(boolean forbidTouch) {
        this.isForbidTouch = forbidTouch;
        return this;
    }

    /*隐藏菜单*/
    public PlayerViewAudio hideMenu(boolean isHide) {
        iv_menu.setVisibility(isHide ? View.GONE : View.VISIBLE);
        return this;
    }

    /*隐藏TOP*/
    public PlayerViewAudio hideHideTopBar(boolean isHide) {
        // Returns early when the bar is already in that state, so the slide animation is not
        // replayed.
        if (isHide == isHideTopBar) {
            return this;
        }
        isHideTopBar = isHide;
        ll_topbar.setVisibility(isHideTopBar ? View.GONE : View.VISIBLE);

        if (isHideTopBar) {
            Animation hide_top = AnimationUtils.loadAnimation(mContext, R.anim.top_out);
            ll_topbar.setAnimation(hide_top);
        } else {
            Animation show_top = AnimationUtils.loadAnimation(mContext, R.anim.top_in);
            ll_topbar.setAnimation(show_top);
        }
        return this;
    }

    /*隐藏BOTTOM*/
    public PlayerViewAudio hideBottonBar(boolean isHide) {
        if (isHide == isHideBottonBar) {
            return this;
        }

        isHideBottonBar = isHide;
        ll_bottombar.setVisibility(isHideBottonBar ? View.GONE : View.VISIBLE);
        if (isHideBottonBar) {
            Animation hide_botton = AnimationUtils.loadAnimation(mContext, R.anim.bottom_out);
            ll_bottombar.setAnimation(hide_botton);
        } else {
            Animation show_botton = AnimationUtils.loadAnimation(mContext, R.anim.bottom_in);
            ll_bottombar.setAnimation(show_botton);
        }
        return this;
    }

    /*触摸屏幕显示/隐藏全部UI*/
    public PlayerViewAudio operatorPanl() {
        // Each call flips the panel; the settings and speed lists close either way.
        isShowControlPanl = !isShowControlPanl;
        query.id(R.id.simple_player_settings_container).gone();
        query.id(R.id.simple_player_select_stream_container).gone();

        if (isShowControlPanl) {
            hideBottonBar(false);
            hideHideTopBar(false);
            query.id(R.id.app_video_process_panl).visible();
            // 缓冲、播放或暂停状态下显示中间按钮
            if (mAudioStatus == IjkVideoView.STATE_PLAYING || mAudioStatus == IjkVideoView.STATE_PREPARED || mAudioStatus == IjkVideoView.STATE_PREPARING || mAudioStatus == IjkVideoView.STATE_PAUSED) {
                iv_player.setVisibility(View.VISIBLE);
            } else {
                iv_player.setVisibility(View.GONE);
            }
            updatePausePlay();
            // Arms the 15 s auto-hide, which toggles the panel closed again unless touch is
            // forbidden or a drag is under way.
            mAutoPlayRunnable.start();
        } else {
            hideHideTopBar(true);
            hideBottonBar(true);
            // 当音频处于手动暂停状态下，显示中间播放按钮
            if (mAudioStatus == IjkVideoView.STATE_PAUSED && !audioView.isPlaying()) {
                iv_player.setVisibility(View.VISIBLE);
            } else {
                iv_player.setVisibility(View.GONE);
            }
            mAutoPlayRunnable.stop();
        }
        return this;
    }

    /*显示设置菜单（音量、亮度）*/
    public PlayerViewAudio showMenu() {
        // The slider is 0..100: index 7 of 15 gives 7 * 100 / 15 = 46 with integer division.
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeController.setProgress(currentVolume * 100 / mMaxVolume);
        WindowManager.LayoutParams lpa = mActivity.getWindow().getAttributes();
        brightnessController.setProgress((int) (lpa.screenBrightness * 100));
        settingsContainer.setVisibility(View.VISIBLE);
        hideBottonBar(true);
        hideHideTopBar(true);
        return this;
    }

    /*根据屏幕方向调整进度时间显示*/
    public PlayerViewAudio setProcessDurationOrientation(int orientation) {
        // Landscape shows the left-side time labels, portrait the full ones, and any other value
        // the centered ones.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横
            query.id(R.id.app_video_currentTime_full).gone();
            query.id(R.id.app_video_endTime_full).gone();
            query.id(R.id.app_video_center).gone();
            query.id(R.id.app_video_lift).visible();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖
            query.id(R.id.app_video_currentTime_full).visible();
            query.id(R.id.app_video_endTime_full).visible();
            query.id(R.id.app_video_center).gone();
            query.id(R.id.app_video_lift).gone();
        } else {
            query.id(R.id.app_video_currentTime_full).gone();
            query.id(R.id.app_video_endTime_full).gone();
            query.id(R.id.app_video_center).visible();
            query.id(R.id.app_video_lift).gone();
        }
        return this;
    }

    /*播放状态变化*/
    private void statusChange(int newStatus) {

        // Maps player codes to mAudioStatus and mSeekBarPlay; codes outside these cases leave both
        // as they were.
        switch (newStatus) {
            case IjkVideoView.STATE_COMPLETED:
                mAudioStatus = IjkVideoView.STATE_COMPLETED;
                // Completion keeps mSeekBarPlay true, so the timer goes on moving the class
                // timeline after the audio ends.
                mSeekBarPlay = true;
                break;
            case 701: // 视频缓冲进度更新开始
            case IjkVideoView.STATE_PREPARING:
            case -10000:
                // Preparing or buffering stops the timeline, so the bar does not advance while the
                // audio waits.
                mAudioStatus = IjkVideoView.STATE_PREPARING;
                mSeekBarPlay = false;
                query.id(R.id.app_video_loading).visible();
                break;
            case IjkVideoView.STATE_PAUSED:
                query.id(R.id.app_video_loading).gone();
                mAudioStatus = IjkVideoView.STATE_PAUSED;
                mSeekBarPlay = false;
                break;
            case 3: // 视频渲染播放开始
            case IjkVideoView.STATE_PLAYING:
            case IjkVideoView.STATE_PREPARED:
            case 702: // 视频缓冲进度更新完毕
                mAudioStatus = IjkVideoView.STATE_PLAYING;
                mSeekBarPlay = true;
                query.id(R.id.app_video_loading).gone();
                break;
            case IjkVideoView.STATE_ERROR:
            case 1:
            case IMediaPlayer.MEDIA_ERROR_IO:
            case -1007:
            case IMediaPlayer.MEDIA_ERROR_UNSUPPORTED:
            case -110:
            case 100:
                mAudioStatus = IjkVideoView.STATE_ERROR;
                mSeekBarPlay = false;
                // On network types 4, 5 or 6 with the warning still enabled, the warning shows
                // instead of the error text.
                if (isGNetWork && (NetworkUtils.getNetworkType(mContext) == 4
                        || NetworkUtils.getNetworkType(mContext) == 5
                        || NetworkUtils.getNetworkType(mContext) == 6)) {
                    query.id(R.id.app_video_netTie).visible();
                } else {
                    showStatus(mActivity.getResources().getString(R.string.small_problem));
                    if (!isErrorStop && isAutoReConnect) { // 自动重连
                        mHandler.sendEmptyMessageDelayed(MESSAGE_RESTART_PLAY, autoConnectTime);
                    }
                }
                break;
        }
    }

    /*底层提示信息*/
    protected void showStatus(String statusText) {
        // Shows the replay overlay with the given text; hideStatusUI removes it again.
        query.id(R.id.app_video_replay).visible();
        query.id(R.id.app_video_status_text).text(statusText);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.app_video_menu) { // 显示设置菜单
            showMenu();
        } else if (v.getId() == R.id.app_video_stream) { // 显示播放速率
            showSpeedSelectView();
        } else if (v.getId() == R.id.app_video_play || v.getId() == R.id.play_icon) { // 暂停播放
            // At the end of the bar a tap replays from the audio start instead of toggling.
            if (mSeekBarCurrentMilliSec >= seekBar.getMax()) { // 播放结束
                rePlayback();
            } else {
                if (mSeekBarPlay) {
                    pausePlay();
                    if (mOnClickPlayPauseListener != null) {
                        mOnClickPlayPauseListener.onPauseVideo();
                    }
                } else {
                    startPlay();
                    if (mOnClickPlayPauseListener != null) {
                        mOnClickPlayPauseListener.onPlayVideo();
                    }
                }
                updatePausePlay();
            }
        } else if (v.getId() == R.id.app_video_finish) {
            if (mPlayerBack != null) {
                mPlayerBack.onPlayerBack();
            }
        } else if (v.getId() == R.id.app_video_netTie_icon) {
            // Clearing the flag lets startPlay pass the network check, both now and on later
            // calls.
            isGNetWork = false;
            hideStatusUI();
            startPlay();
            updatePausePlay();
        } else if (v.getId() == R.id.app_video_replay_icon) {
            rePlayback();
        }
    }

    public PlayerViewAudio onPause() {
        bgState = audioView.isPlaying() ? 0 : 1;
        getCurrentPosition();
        audioView.onPause();
        mSeekBarPlay = false;
        return this;
    }

    /**
     * Play is re-enabled and the audio moved to the saved point; when audio had not been playing
     * at onPause, pausePlay turns play off again.
     */
    public PlayerViewAudio onResume() {
        mSeekBarPlay = true;
        audioView.onResume();
        audioView.seekTo(currentPosition - beforeAudioDuration);
        if (bgState != 0) {
            pausePlay();
        }
        return this;
    }

    public PlayerViewAudio onDestroy() {
        // Pending restart, seek, resume and progress messages are dropped so they cannot reach the
        // player after stopPlayback.
        mHandler.removeMessages(MESSAGE_RESTART_PLAY);
        mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
        mHandler.removeMessages(MESSAGE_SEEK_NEW_POSITION);
        mHandler.removeMessages(MESSAGE_SEEK_BAR_PROGRESS);
        audioView.stopPlayback();
        // Cancelling the Timer ends its tick thread; nulling it keeps switchSpeedX from scheduling
        // on it.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimerTask = null;
        return this;
    }

    private void rePlayback() {
        // Rewinds the timeline to the audio start and marks an error, so startPlay reloads the
        // source from position 0.
        mSeekBarCurrentMilliSec = beforeAudioDuration;
        mAudioStatus = IjkVideoView.STATE_ERROR;
        hideStatusUI();
        startPlay();
        updatePausePlay();
    }

    private void hideStatusUI() {
        iv_player.setVisibility(View.GONE);
        query.id(R.id.simple_player_settings_container).gone();
        query.id(R.id.simple_player_select_stream_container).gone();
        query.id(R.id.app_video_replay).gone();
        query.id(R.id.app_video_netTie).gone();
        query.id(R.id.app_video_loading).gone();
    }

    private void hideAll() {
        hideBottonBar(true);
        hideHideTopBar(true);
        hideStatusUI();
    }

    private void showSpeedSelectView() {
        speedSelectView.setVisibility(View.VISIBLE);
        streamSelectListView.setItemsCanFocus(true);
    }

    private void hideSpeedSelectView() {
        speedSelectView.setVisibility(View.GONE);
    }

    /**
     * Runs once per timer tick on the main thread and returns the new timeline ms, or 0 while
     * dragging.
     */
    private long syncProgress() {
        if (isDragging) {
            return 0;
        }

        if (mSeekBarCurrentMilliSec == beforeAudioDuration) { // seekbar play but not audio play
            startPlay();
        }
        // 播放中取消拖动后同步
        if (getCurrentPosition() / 1000 > seekBar.getProgress() / 1000 && seekBar.getProgress() > beforeAudioDuration) {
            // Compared in whole seconds: bar at 90000 and audio at 91500 gives 91 > 90, so the
            // timeline adopts 91500 before the step below.
            mSeekBarCurrentMilliSec = getCurrentPosition();
        }

        // 每10秒回调一次
        if (onVideoSyncProgressListener != null && (mSeekBarCurrentMilliSec / 1000) % 10 == 0) {
            onVideoSyncProgressListener.onVideoSyncProgress();
        }

        // The fixed one-second step is what carries the rate: at 1.5x ticks come about every 666
        // ms, and the timeline gains 1000 ms each time.
        mSeekBarCurrentMilliSec += 1000;
        // 获取当前音频播放点
        getCurrentPosition();
        // 获取音频时长
        long duration = audioView.getDuration();
        if (seekBar != null) {
            seekBar.setProgress(mSeekBarCurrentMilliSec);
            if (duration > mSeekBarCurrentMilliSec - beforeAudioDuration || audioView.getCurrentPosition() == 0) {
                // Example: duration 600000 ms at 50 percent buffered, plus offset 60000, puts the
                // secondary mark at 360000.
                int percent = audioView.getBufferPercentage();
                // The buffered share of the audio, placed on the class timeline.
                seekBar.setSecondaryProgress((int) (duration * percent / 100) + beforeAudioDuration);
            }
        }
        query.id(R.id.app_video_currentTime).text(Util.generateTime(mSeekBarCurrentMilliSec));
        query.id(R.id.app_video_currentTime_full).text(Util.generateTime(mSeekBarCurrentMilliSec));
        query.id(R.id.app_video_currentTime_left).text(Util.generateTime(mSeekBarCurrentMilliSec));

        // End labels show the class length from the bar max, not the audio length.
        query.id(R.id.app_video_endTime).text(Util.generateTime(seekBar.getMax()));
        query.id(R.id.app_video_endTime_full).text(Util.generateTime(seekBar.getMax()));
        query.id(R.id.app_video_endTime_left).text(Util.generateTime(seekBar.getMax()));
        return mSeekBarCurrentMilliSec;
    }

    public void updatePausePlay() {
        // Shows the pause icon while the timeline runs and the play icon otherwise, on both the
        // bar and center buttons.
        if (mSeekBarPlay) {
            iv_bar_player.setImageResource(R.drawable.simple_player_icon_media_pause);
            iv_player.setImageResource(R.drawable.simple_player_center_pause);
        } else {
            iv_bar_player.setImageResource(R.drawable.simple_player_arrow_white_24dp);
            iv_player.setImageResource(R.drawable.simple_player_center_play);
        }
    }

    /**
     * Called on finger lift: drops the cached volume and brightness baselines, commits a pending
     * swipe seek, hides the center boxes after 500 ms and rearms the auto-hide.
     */
    private void endGesture() {
        volume = -1;
        brightness = -1f;
        if (newPosition >= 0) {
            // Removing first keeps a single seek queued.
            mHandler.removeMessages(MESSAGE_SEEK_NEW_POSITION);
            mHandler.sendEmptyMessage(MESSAGE_SEEK_NEW_POSITION);
        }
        mHandler.removeMessages(MESSAGE_HIDE_CENTER_BOX);
        mHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_CENTER_BOX, 500);
        if (mAutoPlayRunnable != null) {
            mAutoPlayRunnable.start();
        }
    }

    private void onVolumeSlide(float percent) {
        if (volume == -1) {
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (volume < 0) {
                volume = 0;
            }
        }

        // percent is measured from the gesture start, so it adds to the volume read then. Example:
        // max 15, start 5, a swipe up over 40 percent of the box height gives 0.4 * 15 + 5 = 11,
        // shown as 73%.
        int index = (int) (percent * mMaxVolume) + volume;
        if (index > mMaxVolume) {
            index = mMaxVolume;
        } else if (index < 0) {
            index = 0;
        }
        int newVolume = index;

        // 变更声音
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);

        // 变更音量显示
        int i = (int) ((newVolume * 1.0 / mMaxVolume) * 100);
        String s = i + "%";
        // Zero shows off with the muted icon.
        String volumeText = i != 0 ? s : "off";
        query.id(R.id.app_video_volume_icon).image((i == 0) ? R.drawable.simple_player_volume_off_white_36dp
                : R.drawable.simple_player_volume_up_white_36dp);
        query.id(R.id.app_video_brightness_box).gone();
        query.id(R.id.app_video_volume_box).visible();
        query.id(R.id.app_video_volume_box).visible();
        query.id(R.id.app_video_volume).text(volumeText).visible();
    }

    private void onProgressSlide(float percent) {
        int currentPosition = mSeekBarCurrentMilliSec;
        int duration = seekBar.getMax();
        // A full-width swipe spans at most 100 s, or the time left if less. Example: at 30000 of
        // 60000, a swipe right across half the box gives 0.5 * 30000 = 15000, a target of 45000
        // and the label +15s.
        int maxScreenLength = Math.min(100 * 1000, duration - currentPosition);
        int delta = (int) (maxScreenLength * percent);
        newPosition = delta + currentPosition;
        if (newPosition > duration) {
            newPosition = duration;
        } else if (newPosition <= 0) {
            newPosition = 0;
            // At the zero clamp the shown delta becomes the whole way back to the start.
            delta = -currentPosition;
        }
        int showDelta = delta / 1000;
        // Moves under one second show nothing, though newPosition is still set.
        if (showDelta != 0) {
            query.id(R.id.app_video_fastForward_box).visible();
            String text = showDelta > 0 ? ("+" + showDelta) : "" + showDelta;
            query.id(R.id.app_video_fastForward).text(text + "s");
            query.id(R.id.app_video_fastForward_target).text(Util.generateTime(newPosition) + "/");
            query.id(R.id.app_video_fastForward_all).text(Util.generateTime(duration));
        }
    }

    private void onBrightnessSlide(float percent) {
        // The baseline is read once per gesture; a window value of 0 or below, such as the -1 used
        // when no override is set, is treated as 0.5.
        if (brightness < 0) {
            brightness = mActivity.getWindow().getAttributes().screenBrightness;
            if (brightness <= 0.00f) {
                brightness = 0.50f;
            } else if (brightness < 0.01f) {
                brightness = 0.01f;
            }
        }
        Log.d(this.getClass().getSimpleName(), "brightness:" + brightness + ",percent:" + percent);
        query.id(R.id.app_video_brightness_box).visible();
        WindowManager.LayoutParams lpa = mActivity.getWindow().getAttributes();
        // Example: baseline 0.5 and an upward swipe over 30 percent of the box height give 0.8,
        // shown as 80%.
        lpa.screenBrightness = brightness + percent;
        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        query.id(R.id.app_video_brightness).text(((int) (lpa.screenBrightness * 100)) + "%");
        mActivity.getWindow().setAttributes(lpa);
    }


    /**
     * Told after a play/pause button tap, once the player has paused or started.
     */
    public interface IOnClickPlayPauseListener {
        void onPauseVideo();

        void onPlayVideo();
    }

    /**
     * Receives the new rate from switchSpeedX.
     */
    public interface IOnClickChangeSpeedListener {
        void onChangeSpeed(float speed);
    }

    /**
     * Called after a swipe seek has been applied.
     */
    public interface IOnTouchMoveListener {
        void setOnTouchMove();
    }

    /**
     * Gets the seek bar's changes and drag ends, and the same pair after a jump to a mark.
     */
    public interface IOnVideoSeekBarChangeListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    /**
     * Called after a rate is picked from the list and after the resume that follows a seek-bar
     * drag.
     */
    public interface IOnVideoStartPlayListener {
        void onVideoStartPlay();
    }

    // 定时器，记录课程同步时长
    public interface IOnVideoSyncProgressListener {
        /**
         * Called from syncProgress when the timeline's whole seconds are a multiple of 10, so
         * about every tenth tick.
         */
        void onVideoSyncProgress();
    }

    public interface IPlaybackListener {
        /**
         * Receives the timeline ms on every tick, before it advances.
         */
        void onUpdatePresentation(long milliseconds);
    }

    /**
     * Auto-hide for the control panel, posted on mHandler 15 s after start.
     */
    private class AutoPlayRunnable implements Runnable {
        private int AUTO_PLAY_INTERVAL = 15000;
        private boolean mShouldAutoPlay = false;

        public AutoPlayRunnable() {
        }

        public void start() {
            // Only the first start arms it; later starts leave the deadline as it was until stop
            // or run clears the flag.
            if (!mShouldAutoPlay) {
                mShouldAutoPlay = true;
                mHandler.removeCallbacks(this);
                mHandler.postDelayed(this, AUTO_PLAY_INTERVAL);
            }
        }

        public void stop() {
            if (mShouldAutoPlay) {
                mHandler.removeCallbacks(this);
                mShouldAutoPlay = false;
            }
        }

        @Override
        public void run() {
            if (mShouldAutoPlay) {
                mHandler.removeCallbacks(this);
                mShouldAutoPlay = false;
                // Firing toggles a shown panel, which hides it. This is skipped while touch is
                // forbidden or the thumb is dragged.
                if (!isForbidTouch && !isDragging && isShowControlPanl) {
                    operatorPanl();
                }
            }
        }
    }

    private class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
        private boolean isDownTouch;

        private boolean isVolume;

        private boolean isLandscape;

        @Override
        public boolean onDown(MotionEvent e) {
            // Marks the next onScroll as the first of the gesture, where the axis and side are
            // fixed.
            isDownTouch = true;
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            if (isForbidTouch) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            float mOldX = e1.getX(), mOldY = e1.getY();
            // Deltas are measured from the gesture's down point, so the slide handlers get running
            // totals, not steps.
            float deltaY = mOldY - e2.getY();
            float deltaX = mOldX - e2.getX();
            if (isDownTouch) {
                // The first scroll decides: horizontal if its x step is at least its y step; the
                // choice holds until the next down.
                isLandscape = Math.abs(distanceX) >= Math.abs(distanceY);
                isVolume = mOldX > screenWidthPixels * 0.5f;
                isDownTouch = false;
            }

            if (isLandscape) {
                // Negated so that a rightward swipe gives a positive share of the box width.
                onProgressSlide(-deltaX / rl_box.getWidth());
            } else {
                // deltaY is positive when swiping up, so an upward swipe raises volume or
                // brightness.
                float percent = deltaY / rl_box.getHeight();
                if (isVolume) {
                    onVolumeSlide(percent);
                } else {
                    onBrightnessSlide(percent);
                }
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (isForbidTouch) {
                return true;
            }
            // A tap toggles the panel unless touch is forbidden.
            operatorPanl();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double taps are consumed and do nothing.
            return true;
        }
    }
}
