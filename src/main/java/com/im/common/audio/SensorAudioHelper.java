/*
 * Routes playback between the earpiece and the loudspeaker from proximity sensor readings. Each
 * sensor event cancels the previous pending task and starts a new TaskRunner task, and the
 * handling runs under routeLock so that two handled events never overlap. With the app active, an
 * audio item current and something near, playing audio switches to earpiece mode with a screen-off
 * wake lock, while paused audio keeps its route. Otherwise the speaker is restored, and a wired
 * headset leaves the route alone. stopListening also restores the speaker.
 */
package com.im.common.audio;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.common.audio.beans.AudioPlayItem;

public class SensorAudioHelper {
    private final static String logTag = "AudioSensorHelper";
    private PowerManager.WakeLock wakeLock;
    private TaskRunner.ThreadTask pendingTask;
    private final Object routeLock = new Object();

    private final SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(final SensorEvent event) {
            synchronized (SensorAudioHelper.this) {
                // The helper's own monitor guards pendingTask, separate from routeLock, so
                // swapping tasks never waits for a route change in progress.
                if (pendingTask != null) {
                    pendingTask.cancel();
                }
                pendingTask = new TaskRunner.ThreadTask() {
                    @Override
                    public void run() {
                        synchronized (routeLock) {
                            handleProximityEvent(event);
                        }
                        synchronized (SensorAudioHelper.this) {
                            // A finished task clears the field only if no newer task has replaced
                            // it, so it never drops a later event's task.
                            if (pendingTask == this) {
                                pendingTask = null;
                            }
                        }
                    }
                };
                pendingTask.setTag(logTag).start();
            }
        }
    };

    private final SensorManager sensorManager;
    private final AudioManager audioManager;
    private Sensor proximitySensor;

    /**
     * proximitySensor stays null when either system service is missing or the device has no
     * proximity sensor, and then startListening and stopListening do nothing.
     */
    public SensorAudioHelper() {
        sensorManager = (SensorManager) ApplicationUtil.getContext().getSystemService(Context.SENSOR_SERVICE);
        audioManager = (AudioManager) ApplicationUtil.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (sensorManager != null && audioManager != null) {
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
    }

    private void handleProximityEvent(SensorEvent sensorEvent) {
        if (audioManager == null) return;

        // 插入耳机时不处理
        if (isWiredHeadsetConnected()) {
            // With a wired headset plugged in, the route is left unchanged whatever the sensor
            // reports.
            return;
        }

        final AudioPlayItem audioPlayItem = PlayerManager.getInstance().getCurrentItem();
        // 没有可播放得音频
        if (audioPlayItem == null || !audioPlayItem.isAudio()) {
            switchToSpeaker();
            return;
        }

        // Readings below the sensor's maximum range count as near; with a maximum of 5.0, a
        // reading of 0 is near and 5.0 is far.
        final float sensorValue = sensorEvent.values[0];

        // 是否靠近
        final boolean proximityClose = !(sensorValue >= proximitySensor.getMaximumRange());

        // 应用处于活动状态且靠近手机时，正在播放则切换听筒
        if (ApplicationUtil.isAppActive() && proximityClose) {
            if (PlayerManager.getInstance().isPlaying()) {
                switchToEarpiece();
                PlayerManager.getInstance().pauseAndResume(1000, 600);
            }
        } else {
            switchToSpeaker();
        }
    }

    /**
     * 切换听筒播放
     */
    private void switchToEarpiece() {
        if (audioManager == null) {
            return;
        }
        // Errors from the audio service are logged and swallowed, so the route may stay unchanged.
        try {
            // 靠近时熄屏
            acquireWakeLock();
            // 关闭喇叭
            audioManager.setSpeakerphoneOn(false);
            // 通话模式，走听筒
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * 切换扬声器播放
     */
    private void switchToSpeaker() {
        if (audioManager == null) {
            return;
        }
        try {
            // Releasing the wake lock first lets the screen turn back on even if the audio calls
            // below throw.
            releaseWakeLock();
            // 恢复普通模式
            audioManager.setMode(AudioManager.MODE_NORMAL);
            // 打开扬声器
            audioManager.setSpeakerphoneOn(true);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * 是否插入耳机
     *
     * @return 插入检测
     */
    @SuppressWarnings("deprecation")
    private boolean isWiredHeadsetConnected() {
        if (audioManager == null) return false;
        // On Android 6 and later the attached devices are scanned for wired headphones or a wired
        // headset; older versions use the deprecated isWiredHeadsetOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
            for (AudioDeviceInfo device : devices) {
                if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                        device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                    return true;
                }
            }
            return false;
        } else {
            return audioManager.isWiredHeadsetOn();
        }
    }


    /**
     * 获取距离传感器熄屏唤醒锁，最长 600s
     */
    @SuppressWarnings("deprecation")
    private void acquireWakeLock() {
        // The lock is created once and reused, with a 10-minute timeout on each acquire; repeated
        // near events acquire it again.
        if (wakeLock == null) {
            final PowerManager powerManager = (PowerManager) ApplicationUtil.getContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, this.getClass().getCanonicalName());
        }
        wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
    }

    /**
     * 释放唤醒锁
     */
    private void releaseWakeLock() {
        if (wakeLock != null) {
            // Turning off reference counting makes one release free the lock however many times it
            // was acquired; the field is then cleared, so the next acquire creates a fresh lock.
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * 注册监听器
     */
    public void startListening() {
        // 判断有效性
        if (sensorManager != null && proximitySensor != null) {
            sensorManager.registerListener(
                    sensorListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL
            );
        }
    }

    /**
     * 取消监听器
     */
    public void stopListening() {
        // 判断有效性
        if (sensorManager != null && proximitySensor != null) {
            sensorManager.unregisterListener(sensorListener);
            // 恢复扬声器播放
            switchToSpeaker();
        }
    }
}
