// Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media:ijkplayer-java, native): plays by the clock, no sound or picture.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Prepares by reading the media (http or file URL) and taking its length from the header (WAV,
 * MP3, MP4); then its position runs with the clock at the set speed, and it completes at the end.
 * Listeners are called on the main thread.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private static final int[] MP3_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MP3_RATES = {44100, 48000, 32000, 44100};

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Timer mTimer = new Timer(true);
    private TimerTask mCompletion;
    private String mPath;
    private long mDuration = -1;
    private long mPosition;
    private long mStartedAt;
    private float mSpeed = 1f;
    private boolean mPrepared;
    private boolean mPlaying;
    private volatile boolean mReleased;
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;

    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    @Override
    public void setDataSource(String path) throws IOException {
        if (path == null || path.isEmpty()) {
            throw new IOException("no data source");
        }
        mPath = path;
    }

    @Override
    public void prepareAsync() {
        new Thread(() -> {
            long duration;
            // Reads the whole media before preparing; a path with no URL scheme fails as
            // MEDIA_ERROR_IO, though the library takes plain file paths.
            try (InputStream in = new URL(mPath).openStream()) {
                duration = durationOf(readAll(in));
            } catch (IOException e) {
                duration = MEDIA_ERROR_IO;
            }
            final long result = duration;
            mHandler.post(() -> {
                if (mReleased) {
                    return;
                }
                if (result < 0) {
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(this, (int) result, 0);
                    }
                    return;
                }
                mDuration = result;
                mPrepared = true;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(this);
                }
            });
        }).start();
    }

    @Override
    public synchronized void start() {
        if (mPrepared && !mPlaying && mPosition < mDuration) {
            mPlaying = true;
            mStartedAt = now();
            scheduleCompletion();
        }
    }

    @Override
    public synchronized void pause() {
        mPosition = getCurrentPosition();
        mPlaying = false;
        scheduleCompletion();
    }

    @Override
    public synchronized void seekTo(long msec) {
        if (mPrepared) {
            mPosition = Math.max(0, Math.min(msec, mDuration));
            mStartedAt = now();
            scheduleCompletion();
        }
    }

    public synchronized void setSpeed(float speed) {
        mPosition = getCurrentPosition();
        mStartedAt = now();
        mSpeed = speed;
        scheduleCompletion();
    }

    @Override
    public synchronized long getCurrentPosition() {
        if (!mPlaying) {
            return mPosition;
        }
        // Position comes from the clock, not from decoding: after seekTo(10000) at speed 1.5, 4000
        // ms of play gives 16000, capped at the duration.
        return Math.min(mDuration, mPosition + (long) ((now() - mStartedAt) * mSpeed));
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public synchronized boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public synchronized void release() {
        mReleased = true;
        mPlaying = false;
        mTimer.cancel();
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    private void scheduleCompletion() {
        if (mCompletion != null) {
            mCompletion.cancel();
            mCompletion = null;
        }
        if (!mPlaying || mReleased) {
            return;
        }
        mCompletion = new TimerTask() {
            @Override
            public void run() {
                synchronized (IjkMediaPlayer.this) {
                    if (mCompletion != this) {
                        return;
                    }
                    mPosition = mDuration;
                    mPlaying = false;
                }
                mHandler.post(() -> {
                    if (!mReleased && mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion(IjkMediaPlayer.this);
                    }
                });
            }
        };
        // Completion fires when the clock reaches the end: 60000 ms left at speed 2 schedules it
        // after 30000 ms.
        mTimer.schedule(mCompletion, (long) ((mDuration - mPosition) / mSpeed));
    }

    private static long now() {
        return System.nanoTime() / 1000000;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }

    /**
     * Length in ms from the media header, or MEDIA_ERROR_UNSUPPORTED.
     */
    static long durationOf(byte[] b) {
        if (b.length > 44 && startsWith(b, 0, "RIFF") && startsWith(b, 8, "WAVE")) {
            long byteRate = le32(b, 28);
            // Assumes a 44-byte header: 1,764,044 bytes at 176,400 bytes per second gives 10000
            // ms.
            return byteRate > 0 ? (b.length - 44) * 1000L / byteRate : MEDIA_ERROR_UNSUPPORTED;
        }
        for (int i = 4; i + 32 < b.length; i++) {
            if (startsWith(b, i, "mvhd")) {
                boolean v1 = b[i + 4] == 1;
                long scale = be(b, i + (v1 ? 24 : 16), 4);
                long length = be(b, i + (v1 ? 28 : 20), v1 ? 8 : 4);
                return scale > 0 ? length * 1000 / scale : MEDIA_ERROR_UNSUPPORTED;
            }
        }
        int start = 0;
        if (b.length > 10 && startsWith(b, 0, "ID3")) {
            start = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f));
        }
        for (int i = start; i + 2 < b.length; i++) {
            // MPEG-1 Layer III frame header: a Xing/Info tag gives the frame count, else constant bit rate
            if ((b[i] & 0xff) == 0xff && (b[i + 1] & 0xfe) == 0xfa) {
                int index = (b[i + 2] & 0xf0) >> 4;
                int rate = MP3_RATES[(b[i + 2] & 0x0c) >> 2];
                for (int j = i + 4; j + 12 < b.length && j < i + 64; j++) {
                    if ((startsWith(b, j, "Xing") || startsWith(b, j, "Info")) && (be(b, j + 4, 4) & 1) != 0) {
                        // Frames times 1152 samples each: 1000 frames at 44100 Hz gives 26122 ms.
                        return be(b, j + 8, 4) * 1152 * 1000 / rate;
                    }
                }
                if (index > 0 && index < MP3_KBPS.length) {
                    // Constant-bit-rate estimate in ms: 160000 bytes from the frame on, at 128
                    // kbps, gives 10000.
                    return (b.length - i) * 8L / MP3_KBPS[index];
                }
            }
        }
        // Any other format fails as unsupported here, though the library decodes many more.
        return MEDIA_ERROR_UNSUPPORTED;
    }

    private static boolean startsWith(byte[] b, int offset, String tag) {
        for (int i = 0; i < tag.length(); i++) {
            if (offset + i >= b.length || b[offset + i] != tag.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static long le32(byte[] b, int offset) {
        return (b[offset] & 0xff) | (b[offset + 1] & 0xff) << 8 | (b[offset + 2] & 0xff) << 16 | (long) (b[offset + 3] & 0xff) << 24;
    }

    private static long be(byte[] b, int offset, int size) {
        long value = 0;
        for (int i = 0; i < size; i++) {
            value = value << 8 | (b[offset + i] & 0xff);
        }
        return value;
    }
}
