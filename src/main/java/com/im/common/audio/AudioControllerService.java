/*
 * A bound Service that passes playback events from callers holding its ControllerBinder to the
 * rest of the app. Each binder callback wraps the item in a LabeledPlayItem with a label and sends
 * it to AudioPlayController.updateAudioSet, where views such as ActivityPlayView receive it. Most
 * callbacks also dispatch a per-item event on AudioPlayController. Notification work is posted to
 * the main looper: the notification is started for music items and cancelled for other items. Once
 * activate() sets the active flag, the guarded callbacks send a selected stop instead.
 */
package com.im.common.audio;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.zenlenix.utils.LogUtils;
import com.im.common.audio.beans.AudioPlayItem;
import com.im.common.audio.beans.LabeledPlayItem;

import app.audio.playback.AudioPlayController;

//实现媒体控制
public class AudioControllerService extends Service {

    private PlayerNotification playback;
    private ControllerBinder binder;
    /**
     * Bound to the main looper, so PlayerNotification calls run on the main thread whatever thread
     * the binder methods are called from.
     */
    private Handler handler;
    /**
     * Set only by activate() and reset only in onCreate, so after activation every guarded
     * callback becomes a stop until the service is created again.
     */
    private boolean active;

    private void postPlayback(AudioPlayItem item) {
        // Does nothing before onCreate has set these fields.
        if (handler != null && playback != null) {
            handler.post(() -> handlePlayback(item));
        }
    }

    //是否启用通知
    private void handlePlayback(AudioPlayItem item) {
        if (item.isMusic()) {
            playback.startNotification(item);
        } else {
            playback.cancelNotification();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        // The fields are set before super.onCreate so that the binder and handler exist before any
        // bind.
        this.playback = new PlayerNotification(this);
        binder = new ControllerBinder();
        active = false;
        this.handler = new Handler(Looper.getMainLooper());
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (playback != null) {
            playback.release();
        }
        if (binder != null) {
            // close() sends the "close" label, so listening views hide before PlayerManager is
            // reset.
            binder.close();
        }
        super.onDestroy();
        PlayerManager.getInstance().resetOnDisconnect();
    }

    public class ControllerBinder extends Binder {

        //播放出错
        public void onError(AudioPlayItem item, int err) {
            // The "error" label goes to the else branch of ActivityPlayView.onAudioSetChanged,
            // which shows the bar for the item.
            sendStatusChange(new LabeledPlayItem(item, "error"));
            postPlayback(item);
            AudioPlayController.getInstance().dispatchItemProgress(item, err);
        }

        //在主线程取消播放通知
        private void postStopPlayback() {
            handler.post(this::stopPlayback);
        }

        //取消播放通知
        private void stopPlayback() {
            if (playback != null) {
                playback.cancelNotification();
            }
        }

        public void onResume(AudioPlayItem item) {
            if (handleIfActive(item)) {
                return;
            }
            this.sendStatusChange(new LabeledPlayItem(item, "onResume"));
            postPlayback(item);
            // 标记播放状态
            AudioPlayController.getInstance().dispatchItemSeekEnd(item);
        }

        // 设置播放进度
        public void onProgress(AudioPlayItem item) {
            if (handleIfActive(item)) {
                return;
            }
            // Unlike the other callbacks, progress is not posted to the notification, and
            // sendStatusChange does not log it.
            this.sendStatusChange(new LabeledPlayItem(item, "progress"));
            // 标记播放状态
            AudioPlayController.getInstance().dispatchItemResumed(item);
        }

        //启用或禁用通知栏的请求播放
        public void requestPlayback(AudioPlayItem item) {
            postPlayback(item);
        }

        //停止播放
        public void onStop(AudioPlayItem item, boolean selected) {
            LabeledPlayItem labeledPlayItem = new LabeledPlayItem(item, "stop");
            // ActivityPlayView hides the bar on "stop" only when this flag is true and its current
            // item is audio.
            labeledPlayItem.setSelected(selected);
            this.sendStatusChange(labeledPlayItem);
            postPlayback(item);
            // 标记play状态为停止
            AudioPlayController.getInstance().dispatchItemStopped(item);
        }

        private boolean handleIfActive(AudioPlayItem item) {
            // For example, after activate() a call to onPlaying(item) sends "stop" with selected
            // true and dispatches stopped instead of seeked, and the caller then returns.
            if (active) {
                binder.onStop(item, true);
            }
            return active;
        }

        //激活了音频
        public void activate() {
            active = true;
        }

        //关闭了音频
        public void close() {
            // The item is null, and ActivityPlayView reads only the label in this case.
            this.sendStatusChange(new LabeledPlayItem(null, "close"));
            postStopPlayback();
        }

        //更改item播放状态为playing
        public void onPlaying(AudioPlayItem item) {
            if (handleIfActive(item)) {
                return;
            }
            this.sendStatusChange(new LabeledPlayItem(item, "playing"));
            postPlayback(item);
            AudioPlayController.getInstance().dispatchItemSeeked(item);
        }

        //更改item播放状态为PAUSE
        public void onPause(AudioPlayItem item) {
            if (handleIfActive(item)) {
                return;
            }
            this.sendStatusChange(new LabeledPlayItem(item, "onPause"));
            postPlayback(item);
            //标记playItem状态为PAUSE
            AudioPlayController.getInstance().dispatchItemPaused(item);
        }

        //开始播放
        public void onStartPlay(AudioPlayItem item) {
            if (handleIfActive(item)) {
                return;
            }
            //改变playItem为start状态
            this.sendStatusChange(new LabeledPlayItem(item, "start_play"));
            postPlayback(item);
            //改变playItem为started状态
            AudioPlayController.getInstance().dispatchItemStarted(item);
        }

        //标记播放状态
        public void onBlocking(AudioPlayItem item) {
            if (handleIfActive(item)) {
                return;
            }
            LogUtils.debug("AudioConstant", "onBlocking:" + item.getName() + "|" + item.isBlocking());
            this.sendStatusChange(new LabeledPlayItem(item, "blocking"));
            AudioPlayController.getInstance().dispatchItemBlocking(item);
        }

        //将状态变化分发给监听器
        public void sendStatusChange(LabeledPlayItem item) {
            // Every label except "progress" is logged before it is dispatched.
            if (!"progress".equals(item.getLabel())) {
                LogUtils.debug("AudioConstant", "sendStatusChange:" + item.getLabel() + "|" + item.item);
            }
            AudioPlayController.getInstance().updateAudioSet(item);
        }
    }
}
