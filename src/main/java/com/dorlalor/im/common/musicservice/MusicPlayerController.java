/*
 * Owns one MediaPlayer and pauses it during phone calls and when a headset is unplugged. The
 * pausedByCall flag means only playback that a call stopped resumes once the line is idle again.
 */
package com.dorlalor.im.common.musicservice;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;

import com.dorlalor.im.common.musicservice.binder.MusicBinderProvider;

/**
 * 播放器服务控制器
 */
public class MusicPlayerController {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final MusicBinderProvider.MusicBinder binder;
    // 电话空闲（无来电、无通话）
    private boolean isIdle;
    // 因来电而暂停，通话结束后恢复
    private boolean pausedByCall;

    /**
     * The service is not kept. isIdle is the call state known when the controller starts.
     */
    public MusicPlayerController(Service service, boolean isIdle) {
        this.isIdle = isIdle;
        this.binder = new MusicBinderProvider.MusicBinder(this);
    }

    public MusicBinderProvider.MusicBinder getBinder() {
        return binder;
    }

    public void onBind(Intent intent) {
    }

    public boolean onUnbind(Intent intent) {
        // 允许客户端重新绑定时收到onRebind
        return true;
    }

    /**
     * Ringing or off-hook pauses the player if it is playing. Going back to idle restarts it only
     * when the call caused the pause.
     */
    public void onCallStateChanged(int state) {
        isIdle = state == TelephonyManager.CALL_STATE_IDLE;
        if (!isIdle) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                pausedByCall = true;
            }
        } else if (pausedByCall) {
            pausedByCall = false;
            mediaPlayer.start();
        }
    }

    public void onTimeTick() {
    }

    public void onHeadsetStateChanged(int state) {
        // 耳机拔出时暂停，插入时不自动播放
        if (state == 0 && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * After release the player can't be used again, so this must be the last call.
     */
    public void release() {
        mediaPlayer.release();
    }
}
