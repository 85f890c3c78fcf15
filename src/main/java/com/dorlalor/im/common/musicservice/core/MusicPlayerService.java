/*
 * Hosts a music player controller and feeds it system events: call state changes, headphone plug
 * and unplug broadcasts, and the per-minute clock tick. onCreate registers these listeners,
 * creates the controller from the call state at that moment and takes its binder, which onBind
 * hands to each client. Bind, unbind and rebind calls are passed on to the controller. onDestroy
 * removes every listener before releasing the controller.
 */
package com.dorlalor.im.common.musicservice.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.dorlalor.im.common.musicservice.MusicPlayerController;
import com.dorlalor.im.common.musicservice.binder.MusicBinderProvider;

/**
 * 音乐播放器服务
 */

public class MusicPlayerService extends Service {
    // 电话状态监听器
    private PhoneStateListener phoneStateListener;
    // 电话管理
    private TelephonyManager telephonyManager;

    // 每分钟时间广播监听器
    private TimeTickReceiver timeTickReceiver;
    //耳机插拔广播器
    private HeadsetPlugReceiver headsetReceiver;

    // 播放器服务控制器
    private MusicPlayerController playerController;

    // Binder,提供给activity操作服务
    private MusicBinderProvider.MusicBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();

        //初始化播放
        startPlayback();
    }

    @Override
    public void onDestroy() {
        // Each teardown step is guarded so that a service whose setup stopped partway can still
        // shut down; LISTEN_NONE stops the call-state callbacks.
        if (telephonyManager != null && phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
        }

        if (timeTickReceiver != null) {
            unregisterReceiver(timeTickReceiver);
        }

        // Released only after the phone listener and both receivers are removed, so no further
        // event reaches the controller.
        if (playerController != null) {
            playerController.release();
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (playerController != null) {
            playerController.onBind(intent);
        }
        // The same binder, fetched once in bindPlayer, is returned to every client.
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (playerController != null) {
            // The controller's answer goes back to the system; returning true makes Android call
            // onRebind rather than onBind when a client binds again.
            return playerController.onUnbind(intent);
        } else {
            return super.onUnbind(intent);
        }
    }

    @Override
    public void onRebind(Intent intent) {
        // A rebind is passed to the controller as onBind.
        if (playerController != null) {
            playerController.onBind(intent);
        }
        super.onRebind(intent);
    }

    /**
     * 从播放器控制器获取Binder
     */
    private void bindPlayer() {
        if (binder != null) {
            return;
        }

        // Needs playerController to exist, so startPlayback calls this only after creating it; any
        // later call keeps the first binder.
        binder = playerController.getBinder();
    }

    /**
     * 电话状态监听
     */
    private void registerPhoneStateListener() {
        // Kept in a field because startPlayback reads the call state through it and onDestroy
        // stops listening through it.
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // The listener is created once and reused if this method runs again.
        if (phoneStateListener == null) {
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    super.onCallStateChanged(state, incomingNumber);
                    if (playerController != null) {
                        playerController.onCallStateChanged(state);
                    }
                }
            };
        }
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * 每分钟的广播，时间过去
     */
    private class TimeTickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // compareTo == 0 is a string equality test on the action. ACTION_TIME_TICK fires once
            // a minute and is delivered only to receivers registered in code, as this one is.
            if (intent != null && intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                if (playerController != null) {
                    playerController.onTimeTick();
                }
            }
        }
    }

    /**
     * 耳机插拔广播器
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both ACTION_AUDIO_BECOMING_NOISY and ACTION_HEADSET_PLUG reach this receiver;
            // noisy-audio intents are passed on as unplugged, and other intents without a "state"
            // extra return here before the controller sees them.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                if (playerController != null) {
                    playerController.onHeadsetStateChanged(0);
                }
                return;
            }
            if (!intent.hasExtra("state")) {
                return;
            }
            // The plug broadcast uses 0 for unplugged and 1 for plugged; any other value, such as
            // 2, reaches neither branch.
            if (intent.getIntExtra("state", 0) == 0) {
                if (playerController != null) {
                    playerController.onHeadsetStateChanged(0);
                }
            } else if (intent.getIntExtra("state", 0) == 1) { // 耳机插入
                if (playerController != null) {
                    playerController.onHeadsetStateChanged(1);
                }
            }
        }
    }

    /**
     * 注册各监听器并创建播放器控制器
     */
    private void startPlayback() {
        // 注册电话状态监听器
        registerPhoneStateListener();

        // 耳机插拔监听器
        if (headsetReceiver == null) {
            headsetReceiver = new HeadsetPlugReceiver();
            // One filter covers both actions, so the noisy-audio broadcast and the plug broadcast
            // go to the same receiver.
            IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            registerReceiver(headsetReceiver, filter);
        }

        // 注册每分钟时间广播监听器
        if (timeTickReceiver == null) {
            timeTickReceiver = new TimeTickReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            registerReceiver(timeTickReceiver, filter);
        }

        // 创建播放器控制器
        if (playerController == null) {
            // telephonyManager is set by registerPhoneStateListener, which must already have run.
            // isIdle is false while a call is ringing or active; for example, CALL_STATE_OFFHOOK
            // gives false and CALL_STATE_IDLE gives true.
            int callState = telephonyManager.getCallState();
            boolean isIdle = !(callState == TelephonyManager.CALL_STATE_RINGING || callState == TelephonyManager.CALL_STATE_OFFHOOK);
            playerController = new MusicPlayerController(this, isIdle);
        }

        // 获取Binder
        bindPlayer();
    }
}
