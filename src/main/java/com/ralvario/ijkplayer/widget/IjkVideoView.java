/*
 * Wraps one IjkMediaPlayer per path and tracks two states: mCurrentState is what the player has
 * reached, and mTargetState is what the caller last asked for. setVideoPath releases any old
 * player, wires the listeners and starts asynchronous preparation. When preparation ends, the
 * prepared callback applies any pending seek and starts playback if the target is playing. Public
 * controls act on the player only once it is prepared; before that they just record what was
 * asked. Every state change passes through setState, which reports it to the info listener.
 */
package com.ralvario.ijkplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * A view that plays one media path with an ijk player. Besides the player's own codes, its state
 * changes reach the info listener: 330 idle, 331 error, 332 preparing, 333 prepared, 334 playing,
 * 335 paused, 336 completed. Calls made before the player is prepared (start, seek) take effect
 * once it is.
 */
public class IjkVideoView extends FrameLayout {
    public static final int STATE_IDLE = 330;
    public static final int STATE_ERROR = 331;
    public static final int STATE_PREPARING = 332;
    public static final int STATE_PREPARED = 333;
    public static final int STATE_PLAYING = 334;
    public static final int STATE_PAUSED = 335;
    public static final int STATE_COMPLETED = 336;
    /**
     * This is the only render value setRender acts on.
     */
    public static final int RENDER_TEXTURE_VIEW = 2;

    private IjkMediaPlayer mMediaPlayer;
    private String mPath;
    private int mCurrentState = STATE_IDLE;
    /**
     * Requested state, kept across preparation so that a start or pause called early still decides
     * what happens once the player is prepared.
     */
    private int mTargetState = STATE_IDLE;
    private int mStateOnPause = STATE_IDLE;
    /**
     * Pending seek in milliseconds, where 0 means none. A seek to 0 made before preparation
     * therefore counts as no seek.
     */
    private int mSeekWhenPrepared;
    /**
     * Stored so that each new player created in setVideoPath starts at the last speed set.
     */
    private float mSpeed = 1f;
    private TextureView mRenderView;
    private IMediaPlayer.OnInfoListener mOnInfoListener;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setRender(int render) {
        // Adds the TextureView only once; later calls leave the existing one in place.
        if (render == RENDER_TEXTURE_VIEW && mRenderView == null) {
            mRenderView = new TextureView(getContext());
            addView(mRenderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setVideoPath(String path) {
        mPath = path;
        // Cleared before the old player is released, so a seek recorded for the previous path does
        // not carry over to the new one.
        mSeekWhenPrepared = 0;
        // Keeps the target state, so calling start() and then setVideoPath plays as soon as the
        // new player is prepared.
        release(false);
        mMediaPlayer = new IjkMediaPlayer();
        mMediaPlayer.setSpeed(mSpeed);
        mMediaPlayer.setOnPreparedListener(mp -> {
            setState(STATE_PREPARED);
            if (mSeekWhenPrepared != 0) {
                seekTo(mSeekWhenPrepared);
            }
            if (mTargetState == STATE_PLAYING) {
                start();
            }
        });
        mMediaPlayer.setOnCompletionListener(mp -> {
            mTargetState = STATE_COMPLETED;
            setState(STATE_COMPLETED);
        });
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            mTargetState = STATE_ERROR;
            setState(STATE_ERROR);
            // Returning true marks the error as handled by this listener.
            return true;
        });
        try {
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepareAsync();
            setState(STATE_PREPARING);
        } catch (IOException e) {
            mTargetState = STATE_ERROR;
            setState(STATE_ERROR);
        }
    }

    public String getPath() {
        return mPath;
    }

    public void start() {
        // The target is set even when the player is not yet prepared, so the prepared callback
        // calls start later.
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            setState(STATE_PLAYING);
        }
        mTargetState = STATE_PLAYING;
    }

    public void pause() {
        // Also cancels a pending start, because the target becomes paused whether or not the
        // player was playing.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            setState(STATE_PAUSED);
        }
        mTargetState = STATE_PAUSED;
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
        if (mMediaPlayer != null) {
            mMediaPlayer.setSpeed(speed);
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    /**
     * -1 until the player is prepared.
     */
    public int getDuration() {
        return isInPlaybackState() ? (int) mMediaPlayer.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * The player reads the whole media while preparing.
     */
    public int getBufferPercentage() {
        return isInPlaybackState() ? 100 : 0;
    }

    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            if (clearTargetState) {
                mTargetState = STATE_IDLE;
            }
            // Reported after the player field is cleared, so the listener receives STATE_IDLE with
            // a null player.
            setState(STATE_IDLE);
        }
    }

    public void stopPlayback() {
        // Also clears the target, so a later setVideoPath does not start playback on its own.
        release(true);
    }

    /**
     * Pauses for the activity's pause; onResume plays on if it was playing.
     */
    public void onPause() {
        mStateOnPause = mTargetState;
        pause();
    }

    public void onResume() {
        // Example: if the view was playing, onPause stores 334 and playback resumes here. After a
        // user pause, 335 is stored and the view stays paused.
        if (mStateOnPause == STATE_PLAYING) {
            start();
        }
    }

    private boolean isInPlaybackState() {
        // Prepared, playing, paused and completed count as playback states.
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    private void setState(int state) {
        mCurrentState = state;
        if (mOnInfoListener != null) {
            // The state code is passed as the what argument, with extra set to 0.
            mOnInfoListener.onInfo(mMediaPlayer, state, 0);
        }
    }
}
