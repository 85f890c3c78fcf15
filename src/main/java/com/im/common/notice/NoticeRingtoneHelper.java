/*
 * Plays a notification sound through one shared instance and stops it after 5000 ms, or earlier
 * when audio focus is released with type 2. No sound starts while the current focus type is 2, and
 * a request for the URI already playing is ignored. playSound and stopRingtone share the current
 * Ringtone and a single stop task posted on the background handler.
 */
package com.im.common.notice;

import android.app.Notification;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.common.audio.focus.AudioFocusCallback;
import com.im.common.audio.focus.AudioFocusManager;
import com.im.common.audio.focus.AudioFocusNotifier;

/** 通知音乐播放逻辑 */
public class NoticeRingtoneHelper {

  private static final String LOG_TAG = "NoticeRingtoneHelper";

  private static final NoticeRingtoneHelper INSTANCE = new NoticeRingtoneHelper();
  /**
   * A single Runnable instance, so removeCallbacks cancels exactly the pending stop.
   */
  private final Runnable stopRingtoneTask = () -> onStopTimeout();
  private final AudioFocusCallback audioFocusListener;
  private Ringtone ringtone;
  /**
   * Hash of the URI now playing, used to drop repeat requests.
   */
  private int ringtoneUriHash;

  private NoticeRingtoneHelper() {
    audioFocusListener =
        new AudioFocusCallback() {
          @Override
          public void onFocusChanged(int i, boolean b) {
            AudioFocusNotifier.notifyFocusChanged(this, i, b);
          }

          @Override
          public void onFocusReleased(int focusType) {
            if (focusType == 2) {
              stopRingtone();
            }
          }
        };
    // Registered once at construction and kept for the lifetime of the singleton.
    AudioFocusManager.registerFocusCallback(audioFocusListener);
  }

  public static NoticeRingtoneHelper getInstance() {
    return INSTANCE;
  }

  private void onStopTimeout() {
    stopRingtone();
  }

  private void stopRingtone() {
    // Removing the pending stop first keeps an old timer from cutting short the next sound.
    ApplicationUtil.getBgHandler().removeCallbacks(stopRingtoneTask);

    if (ringtone != null && ringtone.isPlaying()) {
      ringtone.stop();
    }
  }

  /** 播放通知声音 */
  public void playSound(Uri notification) {
    if (AudioFocusManager.getFocusType() == 2) {
      return;
    }

    LogUtils.debug(LOG_TAG, "playSound:" + notification);
    // 防止重复播放
    if (ringtone != null && ringtone.isPlaying() && ringtoneUriHash == notification.hashCode()) {
      return;
    }
    // 停止正在播放的声音
    stopRingtone();

    try {
      // 播放
      ringtone = RingtoneManager.getRingtone(ApplicationUtil.getContext(), notification);
      ringtoneUriHash = notification.hashCode();
      ringtone.setAudioAttributes(Notification.AUDIO_ATTRIBUTES_DEFAULT);
      ringtone.play();
      // Each play gets a fresh 5000 ms stop timer.
      ApplicationUtil.getBgHandler().postDelayed(stopRingtoneTask, 5000L);
    } catch (Exception e) {
      // Failures while creating or starting the ringtone are logged and not rethrown.
      LogUtils.debug(LOG_TAG, "playSound error");
    }
  }
}
