/*
 * Plays one local video file at a time through a single shared MediaPlayer and reports changes of
 * the music stream volume to a registered observer. ins returns the one instance, which holds the
 * current path and player. startPlay releases any earlier player before opening a new one, and
 * stopPlay tears it down. registerReceiver must run before volume callbacks can arrive;
 * VolumeReceiver then checks each broadcast against the cached volume.
 */
package com.lorrotor.utilities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import java.io.IOException;
import java.lang.ref.WeakReference;

@UiThread
public class SilenceVideoPlayer {

    private MediaPlayer mPlayer;
    private String mPath;
    protected int mStreamVolume;
    /**
     * Held weakly, so an observer can be garbage-collected without unregistering; callbacks then
     * stop silently.
     */
    private WeakReference<VolumeChangeObserver> mObserverRef;
    private VolumeReceiver mReceiver;
    protected AudioManager mAudioManager;

    @NonNull
    public static SilenceVideoPlayer ins() {
        return Holder.mInstance;
    }

    public boolean isPlay(@Nullable String path) {
        return TextUtils.equals(mPath, path);
    }

    public void registerObserver(VolumeChangeObserver observer) {
        this.mObserverRef = new WeakReference<VolumeChangeObserver>(observer);
    }

    public void registerReceiver(@Nullable Activity activity) {
        if (null == activity || activity.isFinishing()) {
            return;
        }
        // Only one receiver is registered at a time; later calls are ignored until
        // unregisterReceiver clears it.
        if (null != mReceiver) {
            return;
        }
        try {
            mAudioManager = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            // Caches the starting volume so the first broadcast notifies only if the volume has
            // really moved.
            mStreamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            mReceiver = new VolumeReceiver();
            activity.registerReceiver(mReceiver, filter);
        } catch (Exception ignored) {
        }
    }

    public void startPlay(@NonNull String path, int position) {
        // Asking to play the path already loaded does nothing, so repeated calls do not restart
        // playback.
        if (TextUtils.equals(this.mPath, path) && null != mPlayer) {
            return;
        }
        // A forced stop releases the previous player whatever its path, so at most one MediaPlayer
        // is alive.
        stopPlay(mPath, true);
        mPath = path;
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(path);
            mPlayer.setLooping(false);
            mPlayer.prepare();
            mPlayer.setOnCompletionListener(mp -> stopPlay(mPath, true));
            mPlayer.setOnPreparedListener(mp -> {
                mp.seekTo(position);
                mp.start();
            });
        } catch (IOException e) {
            e.printStackTrace();
            stopPlay(mPath, true);
        }
    }

    /**
     * Without force, only the currently loaded path is stopped; with force, the path is ignored.
     * Afterwards player and path are both null, so isPlay(null) returns true.
     */
    public void stopPlay(@Nullable String path, boolean force) {
        if (!force) {
            if (!TextUtils.equals(mPath, path)) {
                return;
            }
        }
        if (null == mPlayer) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.stop();
        }
        mPlayer.release();
        mPlayer = null;
        mPath = null;
    }

    public void unregisterObserver() {
        this.mObserverRef = null;
    }

    public void unregisterReceiver(Activity activity) {
        if (null == mReceiver || null == activity) {
            return;
        }
        try {
            activity.unregisterReceiver(mReceiver);
            // Unregistering also stops playback. mReceiver is cleared even if unregistering
            // throws, so a later registerReceiver can register again.
            stopPlay(mPath, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mReceiver = null;
    }

    public interface VolumeChangeObserver {
        void onVolumeChange();
    }

    private class VolumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!TextUtils.equals(intent.getAction(), "android.media.VOLUME_CHANGED_ACTION")) {
                return;
            }
            if (null == mObserverRef) {
                return;
            }
            VolumeChangeObserver observer = mObserverRef.get();
            if (null == observer) {
                return;
            }
            // Broadcasts at an unchanged music volume are dropped; only a changed value updates
            // the cache and notifies.
            if (mStreamVolume == mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
                return;
            }
            mStreamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            observer.onVolumeChange();
        }
    }

    /**
     * The holder class defers creating the instance until ins is first called, relying on class
     * initialization for one-time setup.
     */
    private static class Holder {
        private static SilenceVideoPlayer mInstance = new SilenceVideoPlayer();
    }

}
