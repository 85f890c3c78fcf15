/*
 * Tracks a Bluetooth headset during a call and routes call audio over SCO when asked. start()
 * fetches the adapter, requests the headset profile proxy, which arrives later through
 * serviceListener, and registers stateReceiver for headset connection and audio broadcasts. The
 * state field moves from UNINITIALIZED through HEADSET_UNAVAILABLE or HEADSET_AVAILABLE to
 * SCO_CONNECTING, SCO_CONNECTED and SCO_DISCONNECTING, and the receiver, the listener and the
 * timeout call CallAudioManager.refreshAudioDeviceState() after they act. startScoAudio arms a
 * 4000 ms timeout that rechecks the headset unless an audio-connected broadcast cancels it first.
 * stop() undoes start() and returns to UNINITIALIZED.
 */
package com.im.chat.call;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.zenlenix.BaseApplication;
import com.zenlenix.utils.LogUtils;
import com.im.chat.call.model.state.AudioDevice;
import com.lorrotor.ApplicationLoader;

import java.util.List;

public class CallBluetoothManager {

    /**
     * Timeout interval for starting or stopping audio to a Bluetooth SCO device.
     */
    private static final int SCO_TIMEOUT_MS = 4000;
    /**
     * Maximum number of SCO connection attempts.
     */
    private static final int MAX_SCO_ATTEMPTS = 2;

    private static final String LOG_TAG ="CALL_DEBUG_TAG_"+CallBluetoothManager.class.getSimpleName();

    /**
     * Bluetooth connection state.
     */
    public enum BluetoothState {
        /**
         * Manager is not started or has been stopped.
         */
        UNINITIALIZED,

        ERROR,
        /**
         * Bluetooth is available; waiting for bluetooth state change.
         */
        HEADSET_UNAVAILABLE,
        /**
         * Bluetooth is available; and have headset.
         */
        HEADSET_AVAILABLE,
        /**
         * Bluetooth audio SCO connection with remote device is closing.
         */
        SCO_DISCONNECTING,
        /**
         * Bluetooth audio SCO connection with remote device is initiated.
         */
        SCO_CONNECTING,
        /**
         * Bluetooth audio SCO connection with remote device is established.
         */
        SCO_CONNECTED
    }
    private final CallAudioManager callAudioManager;
    private final Context context;
    private final AudioManager audioManager;
    /**
     * Uses the Looper of the thread that constructs the manager; the SCO timeout runs there.
     */
    private final Handler handler;

    /**
     * Counts startScoAudio calls since the last success. It is reset to 0 by start(), a headset
     * STATE_CONNECTED broadcast and a confirmed SCO connect. At MAX_SCO_ATTEMPTS, startScoAudio
     * refuses.
     */
    private int scoAttemptCount;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothHeadset bluetoothHeadset;
    /**
     * First device in the headset's connected list, or null; set by updateDevice and the timeout
     * check, cleared on service disconnect and stop().
     */
    private BluetoothDevice connectedDevice;
    private BluetoothState state;
    private final BluetoothProfile.ServiceListener serviceListener= new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // Drops other profiles. A headset proxy that arrives after stop() is handed back to the
            // adapter. The state is not changed here; only updateDevice sets HEADSET_AVAILABLE.
            if (profile != BluetoothProfile.HEADSET) {
                return;
            }
            if (state == BluetoothState.UNINITIALIZED) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    adapter.closeProfileProxy(profile, proxy);
                }
                return;
            }

            bluetoothHeadset = (BluetoothHeadset) proxy;

            notifyAudioManager();

            LogUtils.debug(LOG_TAG,"onServiceConnected, bt state: " + state);
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile != BluetoothProfile.HEADSET || state == BluetoothState.UNINITIALIZED) {
                return;
            }

            // Stops SCO first if it was connecting or connected, then forces HEADSET_UNAVAILABLE
            // over whatever stopScoAudio left.
            stopScoAudio();
            bluetoothHeadset = null;
            connectedDevice = null;
            state = BluetoothState.HEADSET_UNAVAILABLE;

            notifyAudioManager();

            LogUtils.debug(LOG_TAG,"onServiceDisconnected, bt state: " + state);
        }
    };
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored while the manager is not started.
            if (state == BluetoothState.UNINITIALIZED) {
                return;
            }

            final String action = intent.getAction();

            switch (action) {
                case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
                    // This local shadows the state field for the rest of the switch block, which
                    // is why the audio case below writes CallBluetoothManager.this.state.
                    final int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
                    LogUtils.debug(LOG_TAG, "onReceive, action: " + action + " state: " + state);
                    if (state == BluetoothHeadset.STATE_CONNECTED) {
                        // A newly connected headset gets a fresh allowance of SCO attempts; the
                        // state is not changed here.
                        scoAttemptCount = 0;
                        notifyAudioManager();
                    } else if (state == BluetoothHeadset.STATE_CONNECTING) {
                        // do nothing
                    } else if (state == BluetoothHeadset.STATE_DISCONNECTING) {
                        // do nothing
                    } else if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                        // Tears down SCO if it was connecting or connected; updateDevice is not
                        // called, so the state stays SCO_DISCONNECTING or unchanged.
                        stopScoAudio();
                        notifyAudioManager();
                    }
                    break;
                case BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED:
                    // Defaults to -1, so an intent without the extra matches none of the branches.
                    final int audioState = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                    LogUtils.debug(LOG_TAG, "onReceive, action: " + action + " state: " + audioState);
                    if (audioState == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                        // The timeout is cancelled before the state check, so even an unexpected
                        // audio-connected broadcast drops the pending recheck.
                        cancelTimeout();
                        if (CallBluetoothManager.this.state == BluetoothState.SCO_CONNECTING) {
                            LogUtils.debug(LOG_TAG,"Bluetooth audio SCO is now connected");
                            CallBluetoothManager.this.state = BluetoothState.SCO_CONNECTED;
                            scoAttemptCount = 0;
                            notifyAudioManager();
                        } else {
                            LogUtils.warn(LOG_TAG,"Unexpected state BluetoothHeadset.STATE_AUDIO_CONNECTED");
                        }
                    } else if (audioState == BluetoothHeadset.STATE_AUDIO_CONNECTING) {
                        LogUtils.debug(LOG_TAG,"Bluetooth audio sco is now connecting");
                    } else if (audioState == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
                        LogUtils.debug(LOG_TAG,"Bluetooth audio sco is now disconnected");
                        // isInitialStickyBroadcast is true only for a sticky intent replayed when
                        // the receiver is registered; that replay neither refreshes the device nor
                        // restarts SCO.
                        if (isInitialStickyBroadcast()) {
                            Log.d(LOG_TAG,"ignore STATE_AUDIO_DISCONNECTED initial sticky broadcast.");
                            return;
                        }

                        // When the proxy is present and permissions allow, updateDevice resets the
                        // state to HEADSET_AVAILABLE or HEADSET_UNAVAILABLE, which lets
                        // startScoAudio retry below. Example: the link drops while BLUETOOTH is
                        // selected and a headset is listed, so SCO restarts until scoAttemptCount
                        // reaches 2.
                        updateDevice();

                        if (connectedDevice != null && callAudioManager.getSelectedAudioDevice() == AudioDevice.BLUETOOTH) {
                            LogUtils.warn(LOG_TAG,"select device is bluetooth, startScoAudio");
                            startScoAudio();
                        }
                        // Only writes log lines; no fields change.
                        checkHeadsetConnection();
                        notifyAudioManager();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // Runs when the Bluetooth timeout expires.
    private final Runnable timeoutRunnable=() -> onBluetoothTimeout();

    /** Construction. */
    protected CallBluetoothManager(Context context, CallAudioManager callAudioManager) {
        // The no-argument Handler binds to the calling thread's Looper, so the constructor must
        // run on a thread that has one.
        this.handler=new Handler();
        this.state= BluetoothState.UNINITIALIZED;

        this.context = context;
        this.callAudioManager=callAudioManager;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * HEADSET_AVAILABLE counts as active too, so a listed headset with no SCO link still gives
     * true.
     */
    public boolean isAudioActive() {
        return this.state == BluetoothState.SCO_CONNECTING
                || this.state == BluetoothState.SCO_CONNECTED
                || this.state == BluetoothState.HEADSET_AVAILABLE;
    }

    /**
     * True for HEADSET_AVAILABLE, HEADSET_UNAVAILABLE and SCO_DISCONNECTING; UNINITIALIZED, ERROR
     * and both SCO-active states give false.
     */
    public boolean isScoIdle(){
        return this.state==BluetoothState.HEADSET_AVAILABLE
                ||this.state==BluetoothState.HEADSET_UNAVAILABLE
                ||this.state==BluetoothState.SCO_DISCONNECTING;
    }

    protected boolean hasPermission(String permission) {
        // Checks against ApplicationLoader's context, not the context given to the constructor.
        return ContextCompat.checkSelfPermission(ApplicationLoader.getContext(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void scheduleTimeout() {
        // Posts the single timeoutRunnable instance, which lets cancelTimeout remove it by
        // reference; startScoAudio is the only caller.
        handler.postDelayed(timeoutRunnable, SCO_TIMEOUT_MS);
    }

    private void notifyAudioManager() {
        callAudioManager.refreshAudioDeviceState();
    }

    @SuppressLint("MissingPermission")
    private void onBluetoothTimeout() {
        if (state == BluetoothState.UNINITIALIZED || bluetoothHeadset == null) {
            return;
        }
        // hasBluetoothPermission returns true when a permission is missing, so on Android 12+
        // without BLUETOOTH_CONNECT or BLUETOOTH_SCAN the timeout returns here and the state stays
        // SCO_CONNECTING.
        if (this.hasBluetoothPermission()) {
            return;
        }

        LogUtils.debug(LOG_TAG,"bluetoothTimeout, bt state: " + state + ", attempts: " + scoAttemptCount + ", sco is on: " + isScoOn());

        // Only a connect that is still pending is rechecked; if a broadcast has already moved the
        // state on, the timeout is stale.
        if (state != BluetoothState.SCO_CONNECTING) {
            return;
        }

        // Bluetooth SCO should be connecting; check the latest result.
        boolean scoConnected = false;
        // Only the first connected device is checked, as in updateDevice; a null or empty list
        // leaves scoConnected false and leads to stopScoAudio.
        List<BluetoothDevice> devices = bluetoothHeadset.getConnectedDevices();
        if (devices != null && devices.size() > 0) {
            connectedDevice = devices.get(0);
            if (bluetoothHeadset.isAudioConnected(connectedDevice)) {
                LogUtils.debug(LOG_TAG,"sco connected with: " + connectedDevice.getName());
                scoConnected = true;
            } else {
                LogUtils.debug(LOG_TAG,"sco is not connected with: " + connectedDevice.getName());
            }
        }
        if (scoConnected) {
            // We thought BT had timed out, but it's actually on; updating state.
            state = BluetoothState.SCO_CONNECTED;
            scoAttemptCount = 0;
        } else {
            // Give up and "cancel" our request by calling stopBluetoothSco().
            LogUtils.warn(LOG_TAG,"bt failed to connect after timeout");
            stopScoAudio();
        }

        notifyAudioManager();
        Log.d(LOG_TAG,"bluetoothTimeout done: bt state=" + state);
    }

    private void cancelTimeout() {
        handler.removeCallbacks(timeoutRunnable);
    }

    /**
     * Package-level factory; the protected constructor also allows subclasses.
     */
    static CallBluetoothManager create(Context context, CallAudioManager callAudioManager) {
        return new CallBluetoothManager(context, callAudioManager);
    }

    /**
     * Returns true when a required Bluetooth permission is missing.
     */
    private boolean hasBluetoothPermission() {
        // Only need bluetooth permissions on 12+
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return false;
        } else {
            // From Android 12 (API 31) on, lacking either permission gives true, and every caller
            // returns early on true; below 12 the result is always false.
            return androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                    != PackageManager.PERMISSION_GRANTED ||
                    androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN)
                            != PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Logs whether a wired headset is on and whether A2DP, HEADSET or HEALTH reports
     * STATE_CONNECTED, checked in that order with the first match winning; no fields change.
     */
    @SuppressLint("MissingPermission")
    private void checkHeadsetConnection() {
        AudioManager audioManager = (AudioManager) BaseApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        boolean isWiredHeadset = audioManager.isWiredHeadsetOn();
        if (isWiredHeadset) {
            LogUtils.debug(LOG_TAG,"wiredHeadset");
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            LogUtils.debug(LOG_TAG,"no bluetooth");
            return;
        }
        if (bluetoothAdapter.isEnabled()) {
            if (this.hasBluetoothPermission()) {
                return;
            }
            int getProfileA2DP = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
            int getProfileHEADSET = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            int getProfileHEALTH = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH);
            int mFlag = -1; //标记， -1 为没连接
            if (getProfileA2DP == BluetoothProfile.STATE_CONNECTED) {
                mFlag = getProfileA2DP;
            } else if (getProfileHEADSET == BluetoothProfile.STATE_CONNECTED) {
                mFlag = getProfileHEADSET;
            } else if (getProfileHEALTH == BluetoothProfile.STATE_CONNECTED) {
                mFlag = getProfileHEALTH;
            }
            LogUtils.debug(LOG_TAG,"current connect flag =  " + mFlag);
        }
    }

    private boolean isScoOn() {
        return this.audioManager.isBluetoothScoOn();
    }

    /**
     * Stops and closes all components related to Bluetooth audio.
     */
    public void stop() {
        LogUtils.debug(LOG_TAG,"AVCallBluetoothManager stop");
        // The adapter is set only by start(), so a stop() without a start() returns here.
        if (null==this.bluetoothAdapter) {
            return;
        }

        stopScoAudio();
        // If start() failed after fetching the adapter, the state is still UNINITIALIZED and this
        // returns before unregisterReceiver, which would throw for a receiver that was never
        // registered.
        if (this.state == BluetoothState.UNINITIALIZED) {
            return;
        }

        this.context.unregisterReceiver(this.stateReceiver);

        cancelTimeout();

        if (this.bluetoothHeadset != null) {
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, this.bluetoothHeadset);
            this.bluetoothHeadset = null;
        }

        this.bluetoothAdapter = null;
        this. connectedDevice = null;
        // Back at UNINITIALIZED, a later start() is accepted, and a proxy that connects late is
        // closed by serviceListener.
        this.state = BluetoothState.UNINITIALIZED;

        LogUtils.debug(LOG_TAG,"AVCallBluetoothManager stop finish");
    }

    public void stopScoAudio() {
        LogUtils.debug(LOG_TAG,"stopScoAudio, bt state: " + this.state + " sco is on: " + isScoOn());
        // Does nothing in any other state, so callers such as stop() and the disconnect paths
        // invoke it without checking first.
        if (this.state != BluetoothState.SCO_CONNECTING &&this.state != BluetoothState.SCO_CONNECTED) {
            return;
        }

        cancelTimeout();
        this.audioManager.stopBluetoothSco();
        this.audioManager.setBluetoothScoOn(false);
        // SCO_DISCONNECTING is idle for isScoIdle but is not HEADSET_AVAILABLE, so startScoAudio
        // refuses until updateDevice runs again.
        this.state = BluetoothState.SCO_DISCONNECTING;
        LogUtils.debug(LOG_TAG,"stopScoAudio done, bt state: " +this.state + " sco is on: " + isScoOn());
    }

    /**
     * Updates the connected headset device and the Bluetooth state.
     */
    @SuppressLint("MissingPermission")
    public void updateDevice() {
        if (state == BluetoothState.UNINITIALIZED || bluetoothHeadset == null) {
            return;
        }
        // As in the timeout, a missing Android 12+ Bluetooth permission leaves connectedDevice and
        // the state untouched.
        if (this.hasBluetoothPermission()) {
            return;
        }

        // Overwrites any SCO state, including SCO_CONNECTED, with one of the two headset states,
        // and does not call notifyAudioManager itself.
        List<BluetoothDevice> devices = bluetoothHeadset.getConnectedDevices();
        if (devices.isEmpty()) {
            connectedDevice = null;
            state = BluetoothState.HEADSET_UNAVAILABLE;
            LogUtils.debug(LOG_TAG,"no connected bluetooth headset");
        } else {
            // Always use first device in list.
            connectedDevice = devices.get(0);
            state = BluetoothState.HEADSET_AVAILABLE;
            LogUtils.debug(LOG_TAG,"connected bluetooth headset, " + "name: " + connectedDevice.getName());
        }
        LogUtils.debug(LOG_TAG,"updateDevice finish, bt state: " + state);
    }

    /**
     * Requests a profile proxy from the Bluetooth adapter.
     */
    protected boolean requestHeadsetProxy(Context context, BluetoothProfile.ServiceListener listener, int profile) {
        // bluetoothAdapter must already be set, as start() does; a true result only means the
        // request went out, and the proxy arrives through the listener.
        return bluetoothAdapter.getProfileProxy(context, listener, profile);
    }

    /**
     * Get connected bluetooth device
     */
    public BluetoothDevice getConnectedDevice() {
        return connectedDevice;
    }

    /**
     * Gets the current Bluetooth state.
     */
    public BluetoothState getState() {
        return state;
    }

    public void start() {
        LogUtils.debug(LOG_TAG,"AVCallBluetoothManager start");
        // Each early return leaves the state UNINITIALIZED with no receiver registered.
        if (!this.hasPermission(Manifest.permission.BLUETOOTH)) {
            LogUtils.error(LOG_TAG,"no BLUETOOTH permission");
            return;
        }

        if(state != BluetoothState.UNINITIALIZED) {
            LogUtils.error(LOG_TAG,"invalid bt state");
            return;
        }

        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if ( this.bluetoothAdapter == null) {
            LogUtils.error(LOG_TAG,"device not support Bluetooth");
            return;
        }

        if (!this.audioManager.isBluetoothScoAvailableOffCall()) {
            LogUtils.error(LOG_TAG,"Bluetooth sco audio is not support");
            return;
        }

        if (!this.requestHeadsetProxy(this.context, this.serviceListener, BluetoothProfile.HEADSET)) {
            LogUtils.error(LOG_TAG,"BluetoothAdapter getProfile failed");
            return;
        }
        // Clears fields left over from an earlier session, and the attempt count restarts at 0.
        this.bluetoothHeadset=null;
        this.connectedDevice=null;
        this.scoAttemptCount=0;

        // Register receivers for BluetoothHeadset change notifications.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        this.context.registerReceiver(this.stateReceiver, filter);
        // The state leaves UNINITIALIZED only once the receiver is registered; HEADSET_AVAILABLE
        // is set only by updateDevice.
        this.state=BluetoothState.HEADSET_UNAVAILABLE;

        checkHeadsetConnection();

        LogUtils.debug(LOG_TAG,"AVCallBluetoothManager start finish");
    }

    /**
     * Starts Bluetooth SCO connection with remote device.
     */
    public boolean startScoAudio() {
        // Example: with MAX_SCO_ATTEMPTS = 2, two starts that both time out leave scoAttemptCount
        // at 2, and a third call returns false until a successful connect resets the count.
        if (this.scoAttemptCount >= MAX_SCO_ATTEMPTS) {
            Log.e(LOG_TAG,"bt sco connection fails - no more attempts");
            return false;
        }
        if (this.state != BluetoothState.HEADSET_AVAILABLE) {
            Log.e(LOG_TAG,"bt sco connection fails - no headset available");
            return false;
        }

        // The state becomes SCO_CONNECTING before SCO is requested, so the receiver's
        // audio-connected branch accepts the result; otherwise the timeout rechecks after 4000 ms.
        this.state = BluetoothState.SCO_CONNECTING;
        this.audioManager.startBluetoothSco();
        this.audioManager.setBluetoothScoOn(true);
        this.scoAttemptCount++;
        scheduleTimeout();
        LogUtils.debug(LOG_TAG,"startScoAudio done: bt state=" + this.state + ", sco is on: " + isScoOn());
        return true;
    }
}
