/*
 * Plays a voice-message file through one shared SpeedMediaPlayer, keeping its own playback state
 * and reporting duration, progress and completion to a single listener. setSource() sets the file
 * and listener, and play() prepares on first use, then starts or resumes. prepare() also starts a
 * 20 ms progress poll on the main looper. On completion the position returns to 0 and the state
 * becomes paused, so the next play() starts over. A player error rebuilds the player from the same
 * file.
 */
package com.im.chat.chatwindow.helper.input.audiorecord;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zenlenix.utils.LogUtils;
import com.im.common.audio.SpeedMediaPlayer;

import java.io.File;

/**
 * 语音条播放
 *
 */

public class AudioPlayer {
    public interface PlayerListener {
        void onError5(Exception e);
        void onDurationReady(int maxDuration);
        void onProgress(int progress);
        void onCompletion2();
    }

    /**
     * In STATE_IDLE there is no prepared player, and play() prepares again from filePath.
     */
    private final static int STATE_IDLE = 1;
    private final static int STATE_PREPARED = 2;
    private final static int STATE_PAUSED = 3;
    private final static int STATE_PLAYING = 4;
    private volatile int state = STATE_IDLE;

    private SpeedMediaPlayer mediaPlayer;
    private final static int NO_POSITION = -1;
    private int pendingSeek = NO_POSITION;
    private String filePath = null;
    private PlayerListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private static volatile AudioPlayer instance = null;
    private int duration = 0;
    /**
     * Reschedules itself every 20 ms and reports the position only while playing. It stops
     * rescheduling the first time it runs with no player.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null) {
                return;
            }
            int progress = mediaPlayer.getCurrentPosition();
            if (listener != null && isPlaying()) {
                listener.onProgress(progress);
            }
            handler.postDelayed(progressUpdater, 20);
        }
    };

    private AudioPlayer() {
    }

    /**
     * Double-checked locking on the volatile field, so concurrent first calls still create one
     * instance.
     */
    public static AudioPlayer getInstance() {
        if (instance == null) {
            synchronized (AudioPlayer.class) {
                if (instance == null) {
                    instance = new AudioPlayer();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false without touching the player when filePath is empty or not an existing regular
     * file. Otherwise it replaces any current player, prepares synchronously, reports the duration
     * and starts the progress poll. Any exception is reported through onError5 and returns false.
     */
    public boolean prepare() {
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists() || !new File(filePath).isFile()) {
            return false;
        }
        try {
            releasePlayer();
            mediaPlayer = new SpeedMediaPlayer();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Rewinds to 0 and marks the player paused, so play() resumes from the start
                    // without preparing again.
                    seekTo(0);
                    if (listener != null) {
                        listener.onProgress(0);
                        listener.onCompletion2();
                    }
                    state = STATE_PAUSED;
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener. The player is then rebuilt from the same file.
                    releasePlayer();
                    prepare();
                    return true;
                }
            });
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration();
            if (listener != null) {
                listener.onDurationReady(duration);
            }
            handler.post(progressUpdater);
            state = STATE_PREPARED;
        } catch (Exception e) {
            LogUtils.logException(e);
            if (listener != null) {
                listener.onError5(e);
            }
            handler.removeCallbacks(progressUpdater);
            return false;
        }
        return true;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public synchronized boolean pause() {
        try {
            if (mediaPlayer != null && state == STATE_PLAYING) {
                mediaPlayer.pause();
                state = STATE_PAUSED;
                return true;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            return false;
        }
        return false;
    }

    /**
     * From IDLE it prepares first; from PREPARED or PAUSED it applies any pending seek, then
     * starts. Any exception returns false.
     */
    public synchronized boolean play() {
        try {
            if (state == STATE_IDLE) {
                if (!prepare()) {
                    return false;
                }
                state = STATE_PREPARED;
            }
            if (mediaPlayer != null && (state == STATE_PREPARED || state == STATE_PAUSED)) {
                if (pendingSeek >= 0) {
                    mediaPlayer.seekTo(pendingSeek);
                    pendingSeek = NO_POSITION;
                }
                mediaPlayer.start();
            }
            state = STATE_PLAYING;
        } catch (Exception e) {
            LogUtils.logException(e);
            return false;
        }
        return true;
    }

    /**
     * Stops playback, resets and releases the player, and returns to IDLE. It always returns true,
     * and the progress poll ends on its next run because the player is null.
     */
    public synchronized boolean releasePlayer() {
        try {
            if (mediaPlayer != null) {
                stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
                state = STATE_IDLE;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return true;
    }

    public void clearListener() {
        listener = null;
    }

    public void setSource(PlayerListener l, String filePath) {
        listener = l;
        this.filePath = filePath;
    }

    /**
     * Returns false, doing nothing, while idle or with no player.
     */
    public synchronized boolean seekTo(int seekTo) {
        try {
            if (mediaPlayer != null && state != STATE_IDLE) {
                mediaPlayer.seekTo(seekTo);
                return true;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return false;
    }

    /**
     * Acts only while playing. It then sets IDLE, so the next play() prepares again.
     */
    public synchronized boolean stop() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                state = STATE_IDLE;
                return true;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            return false;
        }
        return false;
    }

    public boolean isSeekable() {
        return mediaPlayer != null && mediaPlayer.toggleSpeed();
    }

}
