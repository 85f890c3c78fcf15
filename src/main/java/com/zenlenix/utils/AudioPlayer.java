/*
 * Singleton wrapper around one MediaPlayer that plays a path and reports its lifecycle to a single
 * PlayerListener. play stops any current player, creates a new one, wires its callbacks, prepares
 * synchronously on the calling thread, reports the duration and starts. A main-thread Handler then
 * fires a progress runnable every 50 ms. stop is called directly or from the error and completion
 * callbacks; it cancels that runnable, releases the player and tells the listener the path
 * stopped. The path, player and listener fields are shared and are replaced on each play.
 */
package com.zenlenix.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.zenlenix.BaseApplication;

public class AudioPlayer {
    private final static String TAG = "AudioPlayer";
    private static AudioPlayer instance;

    /**
     * Lazily creates the single instance, taking the class lock only while it is still null.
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

    private AudioPlayer() {

    }

    public interface PlayerListener {
        void onStop(String path);

        void onPrepared2(String path);

        void onDurationChanged(String path, long duration);

        void onProgress(String path, long progress);

        void onError2(String path, String msg);
    }

    private String path;
    private MediaPlayer player;
    private PlayerListener listener;
    /**
     * Estimated playback position in ms, counted by the progress runnable rather than read from
     * MediaPlayer; reset to 0 on each successful play.
     */
    private long position;
    private int duration;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each tick adds 50 to position and reschedules itself before calling the listener, so a
     * listener exception, which is logged, does not stop the ticking; only stop removes it.
     * Example: after 20 ticks the listener sees 1000.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            position += 50;
            handler.postDelayed(progressRunnable, 50);
            if (listener != null) {
                try {
                    listener.onProgress(path, position);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }
    };

    private void initListeners() {
        if (player == null)
            return;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                try {
                    if (listener != null) {
                        listener.onPrepared2(path);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, final int what, final int extra) {
                // Stops and releases first, so by the time onError2 runs the player field is
                // already null and onStop has fired.
                stop();
                try {
                    if (listener != null) {
                        listener.onError2(path, what + ":" + extra);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return false;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                stop();
            }
        });
    }

    public int getCurrentPosition() {
        if (player != null && player.isPlaying()) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    public boolean isPlayerCreated() {
        return player != null;
    }

    public synchronized boolean play(String aPath, PlayerListener aListener, int audioStreamType) {
        if (aPath == null || aPath.length() <= 0) {
            return false;
        }

        // Playing the same path again while a player exists is refused with false rather than
        // restarting; a different path first stops the current player, which fires onStop for the
        // old path.
        if (player != null && path.compareTo(aPath) == 0) {
            return false;
        }

        if (player != null) {
            stop();
        }
        listener = aListener;
        path = aPath;
        player = new MediaPlayer();
        initListeners();

        try {
            AudioManager am = (AudioManager) BaseApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
            player.setAudioStreamType(audioStreamType);
            // Speakerphone is switched on for STREAM_MUSIC and off for any other stream type.
            am.setSpeakerphoneOn(audioStreamType == AudioManager.STREAM_MUSIC);
            player.setDataSource(aPath);
            // prepare blocks the caller until the source is ready, so the duration is known before
            // start.
            player.prepare();
            duration = player.getDuration();
            try {
                if (listener != null) {
                    listener.onDurationChanged(path, duration);
                }
            } catch (Exception e2) {
                LogUtils.logException(e2);
            }
            player.start();

            position = 0;
            handler.postDelayed(progressRunnable, 50);
            return true;
        } catch (Exception e) {
            LogUtils.logException(e);
            try {
                if (listener != null) {
                    listener.onError2(path, "not supported file format or file broken!");
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            stop();
            return false;
        }
    }

    public synchronized void stop() {
        handler.removeCallbacks(progressRunnable);
        try {
            if (player != null) {
                player.setOnErrorListener(null);
                try {
                    player.stop();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                player.release();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            player = null;
            if (listener != null) {
                listener.onStop(path);
            }
        }
    }
}
