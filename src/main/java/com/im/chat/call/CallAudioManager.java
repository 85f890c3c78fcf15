/*
 * Manages audio routing for a call. start snapshots the speakerphone and mute state, takes audio
 * focus on the ring stream, switches to communication mode, starts the Bluetooth helper and
 * registers broadcast and telephony listeners; stop undoes these and restores the snapshot. Every
 * routing decision goes through updateAudioDeviceState. It rebuilds the set of available devices
 * from the wired-headset flag, the Bluetooth state and the telephony feature, reconciles the
 * user's choice, starts or stops SCO, then applies the chosen device and reports it to the view
 * model and listener. User choices and headset broadcasts both feed that method.
 */
package com.im.chat.call;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.zenlenix.BaseApplication;
import com.zenlenix.utils.LogUtils;
import com.im.chat.call.model.state.AudioDevice;
import com.im.chat.call.viewmodel.CallViewModel;
import com.im.common.audio.focus.AudioFocusHandler;
import com.im.common.audio.focus.AudioFocusManager;
import com.lorrotor.ApplicationLoader;

import java.util.HashSet;
import java.util.Set;

public class CallAudioManager {
    private static final String TAG = "CALL_DEBUG_TAG_" + CallAudioManager.class.getSimpleName();
    private final Context context;
    private final AudioManager audioManager;
    private final CallViewModel callViewModel;
    /**
     * Rebuilt on each update and trimmed when SCO fails to start. The getter hands out this live
     * set, not a copy.
     */
    private Set<AudioDevice> availableAudioDevices = new HashSet<>();
    /**
     * start sets RUNNING and stop sets UNINITIALIZED. These two checks turn a repeated start or
     * stop into a logged no-op.
     */
    private AudioManagerState audioManagerState;
    /**
     * The fallback route when the user has no preference and neither SCO nor a wired headset takes
     * priority.
     */
    private AudioDevice defaultAudioDevice;
    /**
     * The device actually applied. setAudioDeviceInternal returns early when asked for this same
     * value, which is why switchAudioDevice resets it to NONE.
     */
    private AudioDevice selectedAudioDevice;
    /**
     * Captured in start before the mode and mute are changed, so that stop can restore the
     * pre-call values.
     */
    private boolean wasSpeakerphoneOn;
    private boolean wasMicrophoneMuted;
    /**
     * Set in start and on every headset-plug broadcast. USB audio devices also count as a wired
     * headset here.
     */
    private boolean hasWiredHeadset;
    /**
     * Written as a side effect of each update, from whether Bluetooth audio is active.
     */
    private boolean hasBluetoothHeadset;
    private final BroadcastReceiver headsetReceiver = new CallAudioReceiver();
    private AudioDeviceListener listener;
    /**
     * NONE means no preference. Each update may rewrite this, for example forcing WIRED_HEADSET
     * while a headset is plugged.
     */
    private AudioDevice userSelectedAudioDevice;
    /**
     * Non-null means focus has already been requested. stop clears it so the next start requests
     * focus again.
     */
    private AudioFocusHandler audioFocusListener;
    private final CallBluetoothManager bluetoothManager;

    // A phone call going off-hook ends the current call
    private final PhoneStateListener phoneStateListener = Build.VERSION.SDK_INT < Build.VERSION_CODES.S
            ? new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                CallManager.getInstance().hangUpCurrentCall();
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }
            : null;
    /**
     * On Android S and above, call state arrives through TelephonyCallback instead of
     * PhoneStateListener.
     */
    private final CallStateCallback callStateCallback = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? new CallStateCallback() {
        @Override
        public void onCallStateChanged(int state) {
            if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                CallManager.getInstance().hangUpCurrentCall();
            }
        }
    }
            : null;

    /**
     * Joins TelephonyCallback and CallStateListener in one type, so a single anonymous object can
     * be passed to registerTelephonyCallback.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    private abstract static class CallStateCallback extends TelephonyCallback
            implements TelephonyCallback.CallStateListener {
        @Override
        public abstract void onCallStateChanged(int state);
    }

    /**
     * The system AudioManager comes from CallFloatController rather than this context. The state
     * begins as UNINITIALIZED so the first start is accepted.
     */
    private CallAudioManager(final Context context, CallViewModel callViewModel) {
        this.context = context;
        this.callViewModel = callViewModel;
        audioManager = CallFloatController.getInstance().getSystemAudioManager();
        bluetoothManager = CallBluetoothManager.create(context, this);
        audioManagerState = AudioManagerState.UNINITIALIZED;
    }

    public static CallAudioManager create(Context context, CallViewModel callViewModel) {
        return new CallAudioManager(context, callViewModel);
    }

    public enum AudioManagerState {
        UNINITIALIZED,
        PREINITIALIZED,
        RUNNING,
    }

    public interface AudioDeviceListener {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    /**
     * Only devices reporting the telephony feature offer the earpiece as a route.
     */
    private boolean hasTelephonyFeature() {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Before M this uses isWiredHeadsetOn. From M on it scans every input and output device and
     * returns true on the first TYPE_WIRED_HEADSET or TYPE_USB_DEVICE. Only those two types count.
     */
    private boolean hasWiredHeadset() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return audioManager.isWiredHeadsetOn();
        }
        final AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
        for (AudioDeviceInfo device : devices) {
            final int type = device.getType();
            if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                LogUtils.debug(TAG, "hasWiredHeadset, found wired headset");
                return true;

            } else if (type == AudioDeviceInfo.TYPE_USB_DEVICE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Repeated calls register only one handler. Full or transient loss drops the Bluetooth SCO
     * link. Gain and duckable loss do nothing further here.
     */
    private void requestAudioFocus() {
        if (audioFocusListener != null) return;
        audioFocusListener = new AudioFocusHandler() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                LogUtils.error(TAG, "onAudioFocusChange: focusChange " + focusChange);
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        CallAudioManager.this.onAudioFocusGained();
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        CallAudioManager.this.onAudioFocusLost();
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        break;
                }
            }
        };
        // Focus is held on STREAM_RING, the same stream stop abandons.
        AudioFocusManager.requestAudioFocus(AudioManager.STREAM_RING, audioFocusListener);
    }

    /**
     * Only the SCO link is stopped. The selected device and the listener are not updated here.
     */
    public void onAudioFocusLost() {
        bluetoothManager.stopScoAudio();
    }

    public void onAudioFocusGained() {

    }

    /**
     * Only the speakerphone flag is toggled. Earpiece, wired headset and Bluetooth all turn the
     * speaker off and rely on the system to route. The device is then recorded and pushed to the
     * view model, when one is attached with live data.
     */
    private void setAudioDeviceInternal(AudioDevice device) {
        if (selectedAudioDevice == device) return;
        LogUtils.debug(TAG, "setAudioDeviceInternal, device: " + device);
        switch (device) {
            case SPEAKER:
                setSpeakerphoneOn(true);
                break;
            case EARPIECE:
                setSpeakerphoneOn(false);
                break;
            case WIRED_HEADSET:
                setSpeakerphoneOn(false);
                break;
            case BLUETOOTH:
                setSpeakerphoneOn(false);
                break;
            default:
                LogUtils.error(TAG, "invalid audio device");
        }
        selectedAudioDevice = device;
        if (callViewModel != null && callViewModel.getAudioDeviceLiveData() != null)
            callViewModel.setAudioDevice(selectedAudioDevice);
    }

    /**
     * Skips the system call when the mute state already matches.
     */
    private void setMicrophoneMute(boolean on) {
        if (audioManager.isMicrophoneMute() == on) return;
        audioManager.setMicrophoneMute(on);
    }

    /**
     * Order matters. The snapshot precedes setMode and unmuting, and both devices are reset to
     * NONE. The Bluetooth helper starts before the first update so its state is known when routing
     * is chosen.
     */
    public void start(AudioDevice audioDevice) {
        if (audioManagerState == AudioManagerState.RUNNING) {
            LogUtils.error(TAG, "AudioManager is already active");
            return;
        }
        LogUtils.debug(TAG, "start audioDevice " + audioDevice);
        defaultAudioDevice = audioDevice;
        audioManagerState = AudioManagerState.RUNNING;
        wasSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        wasMicrophoneMuted = audioManager.isMicrophoneMute();
        hasWiredHeadset = hasWiredHeadset();
        requestAudioFocus();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        setMicrophoneMute(false);
        userSelectedAudioDevice = AudioDevice.NONE;
        selectedAudioDevice = AudioDevice.NONE;
        bluetoothManager.start();
        // true forces setAudioDeviceInternal and the listener callback even when nothing differs
        // from before.
        updateAudioDeviceState(true);
        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(headsetReceiver, intentFilter);

        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // On S and above the callback is registered only if READ_PHONE_STATE is granted. Below S,
        // listen is called without this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(ApplicationLoader.getContext(),
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                telephonyManager.registerTelephonyCallback(BaseApplication.getInstance().getMainExecutor(), callStateCallback);
            }
        } else {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        LogUtils.debug(TAG, "audioManager start finish");
    }

    /**
     * Focus is abandoned before the state check, so it is released even when stop is called while
     * not running.
     */
    public void stop() {
        AudioFocusManager.abandonAudioFocus(AudioManager.STREAM_RING);
        if (audioManagerState != AudioManagerState.RUNNING) {
            LogUtils.error(TAG, "try to stop AudioManager in incorrect state: " + audioManagerState);
            return;
        }
        // The order mirrors start: receiver and Bluetooth stop first, then speakerphone, mute and
        // mode are restored from the snapshot.
        audioManagerState = AudioManagerState.UNINITIALIZED;
        context.unregisterReceiver(headsetReceiver);
        bluetoothManager.stop();
        setSpeakerphoneOn(wasSpeakerphoneOn);
        setMicrophoneMute(wasMicrophoneMuted);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioFocusListener = null;
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            telephonyManager.unregisterTelephonyCallback(callStateCallback);
        } else {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        LogUtils.debug(TAG, "audioManager stopped");
    }

    /**
     * Not forced. The device is applied and the listener told only if the route or the available
     * set changed.
     */
    public void refreshAudioDeviceState() {
        updateAudioDeviceState(false);
    }

    /**
     * Example: headset plugged, no user choice, Bluetooth unavailable gives the set {SPEAKER,
     * WIRED_HEADSET}, the choice WIRED_HEADSET and the route WIRED_HEADSET. After unplugging, the
     * choice becomes SPEAKER and the set {SPEAKER, EARPIECE} with telephony, so the route becomes
     * SPEAKER.
     */
    public void updateAudioDeviceState(boolean startNewSco) {
        // The Bluetooth device is refreshed only while SCO is idle.
        if (bluetoothManager.isScoIdle()) bluetoothManager.updateDevice();
        Set<AudioDevice> newAudioDevices = new HashSet<>();
        // The assignment inside the condition also caches the result for hasBluetoothHeadset().
        if (hasBluetoothHeadset = bluetoothManager.isAudioActive()) newAudioDevices.add(AudioDevice.BLUETOOTH);
        // The speaker is always offered. The earpiece is offered only without a wired headset.
        if (hasWiredHeadset) {

            newAudioDevices.add(AudioDevice.SPEAKER);
            newAudioDevices.add(AudioDevice.WIRED_HEADSET);
        } else {
            newAudioDevices.add(AudioDevice.SPEAKER);

            if (hasTelephonyFeature())
                newAudioDevices.add(AudioDevice.EARPIECE);
        }

        // Compared before replacement so a change in the set alone still triggers the apply and
        // the listener below.
        boolean audioDeviceSetUpdated = !availableAudioDevices.equals(newAudioDevices);
        availableAudioDevices = newAudioDevices;
        // A Bluetooth choice is dropped once the headset is gone, so the route falls back to the
        // other rules.
        if (bluetoothManager.getState() == CallBluetoothManager.BluetoothState.HEADSET_UNAVAILABLE
                && userSelectedAudioDevice == AudioDevice.BLUETOOTH) {
            userSelectedAudioDevice = AudioDevice.NONE;
        }
        // A plugged headset overrides any choice but SPEAKER. Unplugging turns a headset choice
        // into SPEAKER.
        if (hasWiredHeadset && userSelectedAudioDevice != AudioDevice.SPEAKER) {
            userSelectedAudioDevice = AudioDevice.WIRED_HEADSET;
        }
        if (!hasWiredHeadset && userSelectedAudioDevice == AudioDevice.WIRED_HEADSET) {
            userSelectedAudioDevice = AudioDevice.SPEAKER;
        }
        // SCO starts when a headset is available and the user chose Bluetooth or nothing. It stops
        // when SCO is connected or connecting and the user chose some other device.
        boolean needBluetoothAudioStart =
                bluetoothManager.getState() == CallBluetoothManager.BluetoothState.HEADSET_AVAILABLE
                        && (userSelectedAudioDevice == AudioDevice.NONE
                        || userSelectedAudioDevice == AudioDevice.BLUETOOTH);
        boolean needBluetoothAudioStop =
                (bluetoothManager.getState() == CallBluetoothManager.BluetoothState.SCO_CONNECTED
                        || bluetoothManager.getState() == CallBluetoothManager.BluetoothState.SCO_CONNECTING)
                        && (userSelectedAudioDevice != AudioDevice.NONE
                        && userSelectedAudioDevice != AudioDevice.BLUETOOTH);
        if (needBluetoothAudioStop) {
            bluetoothManager.stopScoAudio();
            bluetoothManager.updateDevice();
        }
        // If SCO fails to start, Bluetooth is removed from the offered set and a notification is
        // forced.
        if (needBluetoothAudioStart && !needBluetoothAudioStop) {
            if (!bluetoothManager.startScoAudio()) {
                availableAudioDevices.remove(AudioDevice.BLUETOOTH);
                audioDeviceSetUpdated = true;
            }
        }
        LogUtils.debug(TAG, "updateAudioDeviceState mBluetoothManager.getState() = " + bluetoothManager.getState() +
                " mHasWiredHeadset = " + hasWiredHeadset +
                " mUserSelectedAudioDevice = " + userSelectedAudioDevice +
                " mDefaultAudioDevice = " + defaultAudioDevice);
        // Priority: connected SCO, then a wired headset unless the speaker was chosen, then the
        // user's choice, then the default. While SCO is only connecting, one of the later rules
        // decides.
        AudioDevice newAudioDevice;
        if (bluetoothManager.getState() == CallBluetoothManager.BluetoothState.SCO_CONNECTED) {
            newAudioDevice = AudioDevice.BLUETOOTH;
        } else if (hasWiredHeadset && userSelectedAudioDevice != AudioDevice.SPEAKER) {
            newAudioDevice = AudioDevice.WIRED_HEADSET;
        } else {
            if (userSelectedAudioDevice != AudioDevice.NONE) {
                newAudioDevice = userSelectedAudioDevice;
            } else {
                newAudioDevice = defaultAudioDevice;
            }
        }

        // Applies and notifies when forced, when the route changed, or when the available set
        // changed.
        if (startNewSco || newAudioDevice != selectedAudioDevice || audioDeviceSetUpdated) {
            setAudioDeviceInternal(newAudioDevice);
            LogUtils.debug(TAG, "new device status, " + "available: " + availableAudioDevices + " selected: " + newAudioDevice);
            if (listener != null) {
                listener.onAudioDeviceChanged(selectedAudioDevice, availableAudioDevices);
            }
        }
    }

    /**
     * isZoomIn true lowers the volume and false raises it. FLAG_SHOW_UI shows the system volume
     * panel.
     */
    public boolean adjustMusicVolume(boolean isZoomIn) {
        return adjustStreamVolume(AudioManager.STREAM_MUSIC, isZoomIn);
    }

    public boolean adjustRingVolume(boolean isZoomIn) {
        return adjustStreamVolume(AudioManager.STREAM_RING, isZoomIn);
    }

    /**
     * Returns false when there is no AudioManager or the adjustment throws, and true otherwise.
     */
    public boolean adjustStreamVolume(int streamType, boolean isZoomIn) {
        try {
            if (audioManager == null) return false;
            audioManager.adjustStreamVolume(streamType, isZoomIn ? AudioManager.ADJUST_LOWER : AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_SHOW_UI);
            return true;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return false;
    }

    /**
     * Acts when the choice differs, or when the speakerphone state disagrees with it, for example
     * SPEAKER chosen while the speaker is off. Resetting both to NONE keeps setAudioDeviceInternal
     * from skipping and forces a full update.
     */
    public void switchAudioDevice(AudioDevice audioDevice) {
        if (userSelectedAudioDevice != audioDevice ||
                audioManager.isSpeakerphoneOn() != (audioDevice == AudioDevice.SPEAKER)) {
            selectedAudioDevice = userSelectedAudioDevice = AudioDevice.NONE;
            selectAudioDeviceWithUpdate(audioDevice, true);
        }
    }

    public Set<AudioDevice> getAvailableAudioDevices() {
        return availableAudioDevices;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothManager.getConnectedDevice();
    }

    public AudioDevice getSelectedAudioDevice() {
        return selectedAudioDevice;
    }

    public boolean hasBluetoothHeadset() {
        return hasBluetoothHeadset;
    }

    /**
     * Compares by identity, so only the view model given at creation matches.
     */
    public boolean isCallOwner(CallViewModel viewModel) {
        return viewModel != null && viewModel == callViewModel;
    }

    public boolean isWiredHeadsetConnected() {
        return hasWiredHeadset;
    }

    public void setAudioDeviceListener(AudioDeviceListener listener) {
        this.listener = listener;
    }

    /**
     * Not forced, so an unchanged route produces no callback.
     */
    public void selectAudioDevice(AudioDevice device) {
        selectAudioDeviceWithUpdate(device, false);
    }

    /**
     * Rejects devices outside the current set, for example EARPIECE while a wired headset is
     * plugged in.
     */
    public void selectAudioDeviceWithUpdate(AudioDevice device, boolean update) {
        if (!availableAudioDevices.contains(device)) {
            LogUtils.error(TAG, "can not select device: " + device);
            return;
        }
        userSelectedAudioDevice = device;
        updateAudioDeviceState(update);
    }

    /**
     * Applies the earpiece directly without touching the user's choice, so a later update can
     * route elsewhere.
     */
    public void useEarpieceIfNoHeadset() {
        boolean connectSCO = bluetoothManager.getState() == CallBluetoothManager.BluetoothState.SCO_CONNECTED;
        if (!connectSCO && !hasWiredHeadset) {
            setAudioDeviceInternal(AudioDevice.EARPIECE);
        }
    }

    public void setSpeakerphoneOn(boolean on) {
        audioManager.setSpeakerphoneOn(on);
    }

    /**
     * Inner class, so it writes the outer hasWiredHeadset and reads selectedAudioDevice.
     */
    private class CallAudioReceiver extends BroadcastReceiver {
        private static final int STATE_UNPLUGGED = 0;
        private static final int STATE_PLUGGED = 1;
        private static final int MICROPHONE_ABSENT = 0;
        private static final int MICROPHONE_PRESENT = 1;

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // Missing extras default to unplugged and no microphone. The microphone and name
                // values are only logged.
                final int state = intent.getIntExtra("state", STATE_UNPLUGGED);
                final int microphone = intent.getIntExtra("microphone", MICROPHONE_ABSENT);
                final String name = intent.getStringExtra("name");
                LogUtils.debug(TAG, "onReceive, state: " + state +
                        " microphone: " + microphone +
                        " name: " + name);

                // Any state other than 1 counts as unplugged before routing is refreshed.
                hasWiredHeadset = state == STATE_PLUGGED;
                refreshAudioDeviceState();
            } else if ("android.intent.action.PHONE_STATE".equals(action)) {
                String telState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(telState)) {
                    LogUtils.debug(TAG, "phone state changed");
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // The call is hung up on screen-off only while audio goes to the earpiece or no
                // device has been applied yet.
                if (selectedAudioDevice == AudioDevice.NONE || selectedAudioDevice == AudioDevice.EARPIECE) {
                    CallManager.getInstance().hangUpCurrentCall();
                }
            }
        }
    }

}
