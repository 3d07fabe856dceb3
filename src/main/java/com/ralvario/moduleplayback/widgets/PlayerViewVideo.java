/*
 * Adds a video to the audio player view and keeps it in step with the shared seek bar. mVideoLists
 * maps start seconds on the seek-bar timeline to clip URLs. updateUrl picks the clip for the
 * current position, and the position inside the clip is mSeekBarCurrentMilliSec minus
 * currentStartMillSecond. The constructor hooks into the superclass listener slots (seek, touch
 * move, play/pause, speed, start, sync) and sends each action on to IjkVideoView. The video
 * container is hidden once the position runs past the clip's end. Player info codes pass through
 * statusChange, which sets mVideoStatus and the inherited mVideoPlayPause.
 */
package com.ralvario.moduleplayback.widgets;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;

import com.ralvario.ijkplayer.widget.IjkVideoView;
import com.ralvario.moduleplayback.R;
import com.ralvario.moduleplayback.mvp.m.VideoModel;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayerViewVideo extends PlayerViewAudio {
    private final IjkVideoView videoView;
    private List<VideoModel> mVideoLists;
    private String currentVideoUrl;
    /**
     * Start of the current clip on the seek-bar timeline, in milliseconds.
     */
    private int currentStartMillSecond;
    /**
     * Set whenever currentVideoUrl changes, so the next startVideoPlay resets the render and path
     * before starting; that method clears it.
     */
    private boolean isHasSwitchClip;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private int mVideoStatus = IjkVideoView.STATE_IDLE;
    /**
     * The last speed applied. It is re-applied when the clip changes and scales the drift
     * tolerance in the sync listener.
     */
    private float mSpeedX = 1.0f;

    public PlayerViewVideo(Activity activity, View rootView) {
        super(activity, rootView);

        if (rootView == null) videoView = mActivity.findViewById(R.id.ijk_video_view);
        else videoView = rootView.findViewById(R.id.ijk_video_view);

        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // The info code goes to statusChange first, then to the optional external
                // listener; the event is always reported as handled.
                statusChange(what);
                if (onInfoListener != null) onInfoListener.onInfo(mp, what, extra);
                return true;
            }
        });

        // mSeekListener is a field initializer, which runs before this constructor body, so it is
        // already set here.
        super.setOnVideoSeekBarChangeListener(mSeekListener);

        super.setOnTouchMoveListener(new IOnTouchMoveListener() {
            @Override
            public void setOnTouchMove() {
                if (currentVideoUrl != null && currentVideoUrl.length() != 0
                        && !query.id(R.id.app_video_show).selected()) {
                    // Example: seek bar at 95,000 ms and clip start 60,000 ms give 35,000 ms into
                    // the clip; with a 30,000 ms clip the container is hidden and nothing is
                    // started.
                    if (mSeekBarCurrentMilliSec - currentStartMillSecond > videoView.getDuration()) {
                        query.id(R.id.video_view_container).gone();
                    } else {
                        query.id(R.id.video_view_container).visible();
                        videoView.seekTo(mSeekBarCurrentMilliSec - currentStartMillSecond);
                        startVideoPlay();
                    }
                }
            }
        });

        super.setOnClickPlayPauseListener(new IOnClickPlayPauseListener() {
            @Override
            public void onPauseVideo() {
                if (currentVideoUrl != null && currentVideoUrl.length() != 0) {
                    videoView.pause();
                }
            }

            @Override
            public void onPlayVideo() {
                if (currentVideoUrl != null && currentVideoUrl.length() != 0) videoView.start();
            }
        });

        super.setOnClickChangeSpeedListener(new IOnClickChangeSpeedListener() {
            @Override
            public void onChangeSpeed(float speedX) {
                if (currentVideoUrl != null && currentVideoUrl.length() != 0) {
                    videoView.setSpeed(speedX);
                    mSpeedX = speedX;
                }
            }
        });

        super.setOnVideoStartPlayListener(new IOnVideoStartPlayListener() {
            @Override
            public void onVideoStartPlay() {
                if (currentVideoUrl != null && currentVideoUrl.length() != 0
                        && !query.id(R.id.app_video_show).selected()) {
                    if (mSeekBarCurrentMilliSec - currentStartMillSecond > videoView.getDuration()) {
                        query.id(R.id.video_view_container).gone();
                    } else {
                        query.id(R.id.video_view_container).visible();
                        startVideoPlay();
                    }
                } else {
                    // With no clip URL, or with app_video_show selected, the video area stays
                    // hidden.
                    query.id(R.id.video_view_container).gone();
                }
            }
        });

        super.setOnVideoSyncProgressListener(new IOnVideoSyncProgressListener() {
            @Override
            public void onVideoSyncProgress() {
                if (!query.id(R.id.app_video_show).selected()) {
                    // The cast applies to the sum before dividing, so the position is floored to a
                    // whole second: 12,345 ms into a clip starting at 60,000 gives 72,000.
                    int currentPlayPosition = (int) (videoView.getCurrentPosition() + currentStartMillSecond) / 1000 * 1000;
                    int abs = Math.abs(mSeekBarCurrentMilliSec - currentPlayPosition);
                    // The allowed drift grows with speed: at 1.0× a seek bar at 74,000 against
                    // 72,000 (a gap of 2000) triggers a seek, while at 2.5× it would not.
                    if (abs >= 1000 * mSpeedX) {
                        videoView.seekTo(mSeekBarCurrentMilliSec - currentStartMillSecond);
                        // The seek is repeated 100 ms later, using the seek-bar value read at that
                        // moment.
                        new Handler().postDelayed(() -> videoView.seekTo(mSeekBarCurrentMilliSec - currentStartMillSecond), 100);
                    }
                }
            }
        });
    }

    private final IOnVideoSeekBarChangeListener mSeekListener = new IOnVideoSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (currentVideoUrl != null && currentVideoUrl.length() != 0
                    && !query.id(R.id.app_video_show).selected()) {
                // Only programmatic progress changes toggle visibility; for drags, the touch-move
                // listener decides. Both kinds pass on to updateUrl, which takes seconds while
                // progress is in milliseconds.
                if (!fromUser) {
                    if (progress >= videoView.getDuration() + currentStartMillSecond) {
                        query.id(R.id.video_view_container).gone();
                    } else {
                        query.id(R.id.video_view_container).visible();
                    }
                }
                updateUrl(progress / 1000);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (currentVideoUrl != null && currentVideoUrl.length() != 0) {
                videoView.seekTo(mSeekBarCurrentMilliSec - currentStartMillSecond);
            }
        }
    };

    /**
     * Only the first entry is looked at here; playback starts at once only if beforeAudioDuration
     * has reached that clip's start. A null or empty list leaves the earlier state unchanged.
     */
    public PlayerViewVideo setSourceList(List<VideoModel> videoLists) {
        if (videoLists != null && videoLists.size() > 0) {
            mVideoLists = videoLists;
            currentVideoUrl = videoLists.get(0).getVideoUrl();
            currentStartMillSecond = videoLists.get(0).getSecond() * 1000;
            if (beforeAudioDuration >= currentStartMillSecond) {
                isHasSwitchClip = true;
                startVideoPlay();
                query.id(R.id.video_view_container).visible();
            }
        }
        return this;
    }

    public void updateUrl(int currentSeconds) {
        if (mVideoLists != null) {
            // Scanning from the end selects the last entry whose start is at or before
            // currentSeconds: with starts 0, 60 and 120 s, a value of 90 picks the 60 s clip. If
            // no entry qualifies, nothing changes.
            for (int i = mVideoLists.size() - 1; i >= 0; i--) {
                if (currentSeconds >= mVideoLists.get(i).getSecond()) {
                    currentVideoUrl = mVideoLists.get(i).getVideoUrl();
                    currentStartMillSecond = mVideoLists.get(i).getSecond() * 1000;
                    // The player is reloaded only when the chosen URL differs from the path
                    // already set, so repeated progress ticks within one clip cost nothing.
                    if (!currentVideoUrl.equals(videoView.getPath())) {
                        isHasSwitchClip = true;
                        videoView.setVideoPath(currentVideoUrl);
                        videoView.setSpeed(mSpeedX);
                        startVideoPlay();
                    }
                    return;
                }
            }
        }
    }

    private PlayerViewVideo startVideoPlay() {
        if (isHasSwitchClip || mVideoStatus == IjkVideoView.STATE_ERROR) {
            videoView.setRender(IjkVideoView.RENDER_TEXTURE_VIEW);
            videoView.setVideoPath(currentVideoUrl);
            isHasSwitchClip = false;
        }

        if (playerSupport) {
            // A duration of -1 means the player has no length for the clip yet, so the loading
            // view is shown while it starts.
            if (videoView.getDuration() == -1) {
                query.id(R.id.ijk_video_loading).visible();
                videoView.start();
            } else if (mSeekBarCurrentMilliSec - currentStartMillSecond <= videoView.getDuration()) {
                videoView.start();
            } else if (mSeekBarCurrentMilliSec - currentStartMillSecond > videoView.getDuration() && videoView.isPlaying()) {
                query.id(R.id.ijk_video_loading).gone();
                videoView.pause();
            }
        } else {
            showStatus(mActivity.getResources().getString(R.string.not_support));
        }
        return this;
    }

    public PlayerViewVideo setVideoName(String videoName) {
        query.id(R.id.video_teacher_name).text(videoName);
        return this;
    }

    /**
     * Each code is tested against IjkVideoView state constants and against literal codes, in
     * branch order. Completion sets mVideoPlayPause to 0, preparing to 2, playing to 1, and paused
     * or error to 3. Codes that match no branch change nothing. An error state makes the next
     * startVideoPlay reload the path.
     */
    private void statusChange(int newStatus) {
        if (newStatus == IjkVideoView.STATE_COMPLETED) {
            mVideoStatus = IjkVideoView.STATE_COMPLETED;
            mVideoPlayPause = 0;
        } else if (newStatus == 701 || newStatus == IjkVideoView.STATE_PREPARING
                || newStatus == -10000) {
            mVideoStatus = IjkVideoView.STATE_PREPARING;
            mVideoPlayPause = 2;
            query.id(R.id.ijk_video_loading).visible();
        } else if (newStatus == 3 || newStatus == IjkVideoView.STATE_PLAYING
                || newStatus == IjkVideoView.STATE_PREPARED || newStatus == 702 || newStatus == IjkVideoView.STATE_PAUSED) {
            if (newStatus == IjkVideoView.STATE_PAUSED) {
                query.id(R.id.ijk_video_loading).gone();
                mVideoStatus = IjkVideoView.STATE_PAUSED;
                mVideoPlayPause = 3;
            } else {
                mVideoStatus = IjkVideoView.STATE_PLAYING;
                mVideoPlayPause = 1;
                query.id(R.id.ijk_video_loading).gone();
            }
        } else if (newStatus == IjkVideoView.STATE_ERROR || newStatus == 1
                || newStatus == IMediaPlayer.MEDIA_ERROR_IO || newStatus == -1007
                || newStatus == IMediaPlayer.MEDIA_ERROR_UNSUPPORTED || newStatus == -110
                || newStatus == 100) {
            mVideoStatus = IjkVideoView.STATE_ERROR;
            mVideoPlayPause = 3;
            showStatus(mActivity.getResources().getString(R.string.small_problem));
        }
    }

}
