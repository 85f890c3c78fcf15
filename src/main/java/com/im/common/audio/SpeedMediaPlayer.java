/*
 * Wraps MediaPlayer with its own playState, so calls that would fail in the wrong player state are
 * ignored or return defaults. It also adds a playback speed that is applied after playback starts.
 * State moves through setDataSource, prepare or prepareAsync, start, pause, stop, reset and
 * release. The error and prepared listeners are wrapped so that an error marks the state, and an
 * async preparation marks it prepared, before the caller's listener runs. setSpeed stores the
 * speed, and a tagged background task pushes it to the player, retrying when it cannot.
 */
package com.im.common.audio;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.ExecutorsManager;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;

import java.io.IOException;

public class SpeedMediaPlayer extends MediaPlayer {
    private static final String logTag = "SpeedMediaPlayer";
    private static final String speedTaskTag = logTag + ":setSpeed";

    /**
     * Readiness checks use playState < statePrepared. Idle, initialized, preparing and invalid
     * count as not ready, and every value from statePrepared up passes; start() also refuses
     * error, released and stopped.
     */
    public static final int stateInvalid = -1;
    public static final int stateIdle = 1;//已经重置缓存
    public static final int stateInitialized = 2;
    public static final int statePreparing = 3;
    public static final int statePrepared = 4;
    public static final int stateStarted = 5;
    public static final int statePaused = 6;
    public static final int stateError = 7;
    public static final int stateReleased = 8;
    public static final int stateStopped = 9;

    /**
     * True after prepareAsync, where only the prepared callback can move the state to prepared;
     * false after prepare, which sets it directly.
     */
    private boolean preparedAsync;
    // 请求的倍速与已生效的倍速
    private float requestedSpeed = 1.0f, appliedSpeed = 1.0f;

    private OnPreparedListener preparedListener;
    private OnErrorListener errorListener;

    private int playState = stateIdle;
    private PlaybackParams playbackParams;
    /**
     * When false, getSpeed reports 1.0 while the requested speed is kept for later.
     */
    private boolean speedEnabled = true;

    /**
     * 拦截错误回调，记录错误状态.
     */
    private boolean dispatchError(OnErrorListener listener, MediaPlayer mp, int what, int extra) {
        // The error is recorded before the caller's listener runs, and start() then refuses until
        // the player is reset and prepared again.
        setPlayState(stateError);
        return listener.onError(mp, what, extra);
    }

    private void dispatchPrepared(OnPreparedListener listener, MediaPlayer mp) {
        if (preparedAsync) {
            setPlayState(statePrepared);
        }
        listener.onPrepared(mp);
    }

    /**
     * 播放状态变化.
     */
    private void setPlayState(int state) {
        playState = state;
        LogUtils.debug(logTag, "setPlayStatus:" + state);
    }

    private void applySpeedWithRetry(final int retry, long delay) {
        if (!AudioHelper.isAndroidMOrLater()) {
            return;
        }
        // Work queued under speedTaskTag is removed through ExecutorsManager before the new task
        // is queued under that tag.
        ExecutorsManager.removeTasks(speedTaskTag);
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                if (!AudioHelper.isAndroidMOrLater()) return;

                if (!isPlaying()) {//异步调用后延时执行，可能已经处于停止播放状态
                    LogUtils.debug(logTag, "setPlayerSpeed fail: not playing");
                    return;
                }
                // 倍速已生效
                if (appliedSpeed == getSpeed()) return;
                // The task has already returned if the player stopped during the delay or the
                // speed matches; PlaybackParams is read once and cached.
                try {
                    if (playbackParams == null) {//避免频繁调用get接口，获取播放模式
                        playbackParams = SpeedMediaPlayer.this.getPlaybackParams();
                    }
                    if (playbackParams == null) {
                        // 获取播放参数失败，延时重试
                        LogUtils.debug(logTag, "setPlayerSpeed fail: mPlaybackParams is null ");
                        // Retries count from 0 to 3 with a 500 ms delay, so a request gets at most
                        // four attempts in total.
                        if (retry < 3) {
                            applySpeedWithRetry(retry + 1, 500);
                        }
                        return;
                    }
                    setPlaybackParams(playbackParams.setSpeed(getSpeed()));
                    appliedSpeed = getSpeed();
                    LogUtils.debug(logTag, "setPlayerSpeed success:" + getSpeed());
                } catch (Exception e) {
                    if (e instanceof InterruptedException) return;
                    LogUtils.debug(logTag, "setPlayerSpeed fail:" + appliedSpeed + "|" + e);
                    if (retry < 3) {
                        applySpeedWithRetry(retry + 1, 500);
                    } else {
                        // After the last failed attempt, the requested speed falls back to the one
                        // last applied, so getSpeed matches the real playback again.
                        requestedSpeed = appliedSpeed;
                    }
                }
            }
        }.setTag(speedTaskTag).delayStart(delay);
    }

    @Override
    public int getCurrentPosition() {
        // Before preparation the position is reported as -1, and the duration below as 0, instead
        // of calling into the native player.
        if (playState < statePrepared) {
            return -1;
        }
        return super.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        if (playState < statePrepared) {
            return 0;
        }
        return super.getDuration();
    }

    public int getPlayState() {
        return playState;
    }

    @Override
    public boolean isPlaying() {
        // An idle player, as right after reset, reports not playing without asking the native
        // player.
        if (playState == stateIdle) {
            return false;
        }
        return super.isPlaying();
    }

    public float getSpeed() {
        if (!speedEnabled) return 1.0f;
        return requestedSpeed;
    }

    public boolean isAsyncPrepare() {
        return preparedAsync;
    }

    public void seekToSafely(int msec, CallbackUtils.Callback2<Boolean> callback) {
        // Before preparation the callback reports true without seeking, and an async-prepared
        // player with no known duration reports false. Otherwise seekTo runs and true is reported,
        // even if seekTo itself skips because the duration is not positive.
        if (playState < statePrepared) {
            callback.onCallBack(true);
            return;
        }
        if (getDuration() <= 0 && isAsyncPrepare()) {
            LogUtils.debug(logTag, "seekTo: msec:" + msec + ",duration:" + getDuration());
            callback.onCallBack(false);
            return;
        }
        this.seekTo(msec);
        callback.onCallBack(true);
    }

    @Override
    public void pause() throws IllegalStateException {
        if (playState < statePrepared) {
            LogUtils.debug(logTag, "pause: music not ready:" + playState);
            return;
        }
        setPlayState(statePaused);
        super.pause();
    }

    @Override
    public void prepare() throws IOException, IllegalStateException {
        preparedAsync = false;
        // A new source starts at normal speed, so appliedSpeed is reset; with a requested 2.0, the
        // next start() sees 1.0 != 2.0 and applies it again.
        appliedSpeed = 1.0f;
        super.prepare();
        setPlayState(statePrepared);
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        preparedAsync = true;
        appliedSpeed = 1.0f;
        setPlayState(statePreparing);
        super.prepareAsync();
    }

    public void setSpeed(float speed) {
        if (requestedSpeed != speed && AudioHelper.isAndroidMOrLater()) {
            requestedSpeed = speed;
            applySpeedWithRetry(0, 0);
        }
    }

    public void setSpeedEnabled(boolean isEnabled) {
        speedEnabled = isEnabled;
        // start() reapplies the speed, and it also resumes playback when the player is prepared or
        // paused.
        start();
    }

    @Override
    public void release() {
        setPlayState(stateReleased);
        super.release();
    }

    @Override
    public void reset() {
        if (isPlaying()) {
            stop();
        }
        setPlayState(stateIdle);
        super.reset();
    }

    public boolean toggleSpeed() {
        // 1.0 becomes 2.0 and any other speed becomes 1.0; for example, 1.5 toggles to 1.0 and
        // returns false.
        setSpeed(requestedSpeed == 1.0f ? 2.0f : 1.0f);
        return requestedSpeed == 2.0f;
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        if (playState < SpeedMediaPlayer.statePrepared) {
            LogUtils.debug(logTag, "seekTo: music not ready:" + playState);
            return;
        }
        LogUtils.debug(logTag, "seekTo: msec:" + msec + ",duration:" + getDuration());
        // A non-positive duration skips the seek silently.
        if (getDuration() <= 0) return;
        super.seekTo(msec);
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = (mp, what, extra) -> dispatchError(listener, mp, what, extra);
        super.setOnErrorListener(errorListener);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = mp -> dispatchPrepared(listener, mp);
        super.setOnPreparedListener(preparedListener);
    }

    @Override
    public void start() throws IllegalStateException {
        if (playState < statePrepared || playState >= stateError) {
            LogUtils.debug(logTag, "start: music not ready:" + playState);
            return;
        }
        setPlayState(stateStarted);
        super.start();
        // Speed is applied after super.start(), since the speed task gives up unless the player
        // reports playing.
        applySpeedWithRetry(0, 0);
    }

    @Override
    public void stop() throws IllegalStateException {
        setPlayState(stateStopped);
        super.stop();
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, IllegalStateException, SecurityException {
        try {
            // State is set before the call, so it stays initialized even if the native call
            // throws.
            setPlayState(stateInitialized);
            super.setDataSource(path);
        } catch (Exception e) {
            throw e;
        }
    }
}
