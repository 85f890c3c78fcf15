/*
 * Keeps one call's signalling and local media together. connect opens a ProtooRequester over a
 * ProtooTransport. Each room command goes through request, which builds its JSON body with json
 * and turns the peer's resolve or reject into the callback's onSuccess or onFailure. A mic or
 * camera change updates the CallViewModel first, then pauses or resumes the producer stored under
 * "audio" or "video". pausedProducers remembers that choice, so a producer added later starts in
 * the right state. The constructor starts a worker HandlerThread and close stops it; once close
 * has run, connect, request and runOnWorkerThread do nothing.
 */
package com.im.chat.call;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.im.chat.call.CallCallbacks.CompletionCallback;
import com.im.chat.call.model.CallEntity;
import com.im.chat.call.model.CallOptions;
import com.im.chat.call.model.RoomInfo;
import com.im.chat.call.model.state.DeviceState;
import com.im.chat.call.socket.ProtooRequester;
import com.im.chat.call.socket.ProtooTransport;
import com.im.chat.call.viewmodel.CallViewModel;
import com.zenlenix.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mediasoup.droid.Producer;
import org.mediasoup.droid.SendTransport;
import org.protoojs.droid.Peer;
import org.webrtc.PeerConnectionFactory;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import app.user.callback.CallJoinCallback;

/**
 * The room client of one call: the protoo signalling peer to the media server that JOIN_MEETING
 * names, the local producers, and the device states it keeps in the call's view model.
 * Stand-in for the media engine (mediasoup/WebRTC need a device and a media server): the signalling
 * requests go over protoo when a server answers; media state changes are applied locally.
 */
public class CallController {
    private static final String TAG = "CALL_DEBUG_TAG_Controller";

    private final Context context;
    private final CallOptions callOptions;
    private final CallViewModel viewModel;
    private final CallManager2 callManager;
    private final HandlerThread workerThread;
    private final Handler workerHandler;
    /**
     * Local producers keyed by kind. This class itself uses the keys "audio", "video" and
     * "screen".
     */
    private final Map<String, Producer> producers = new ConcurrentHashMap<>();
    /**
     * The last pause choice for each key, kept even when no producer exists yet. Example:
     * setMicState(OFF) before any audio producer stores "audio" → true, so a later
     * addProducer("audio", p) pauses p at once.
     */
    private final Map<String, Boolean> pausedProducers = new ConcurrentHashMap<>();
    private final PeerConnectionUtils peerConnectionUtils = new PeerConnectionUtils();
    /**
     * Set by connect. It is replaced only after the previous peer reports that it is closed.
     */
    private ProtooRequester protoo;
    /**
     * Made when the peer opens, or earlier on demand by getSendTransport. Each open closes the
     * previous one and makes a new one.
     */
    private SendTransport sendTransport;
    /**
     * Set once by close and never cleared. It is read from whichever thread calls the controller.
     */
    private volatile boolean closed;
    /**
     * Read only by canProduce.
     */
    private boolean paused;
    private boolean mirror;
    private boolean voiceChangeEnabled;
    private int voiceChangeType;

    /** Holds the factory that makes the call's local video sources and tracks. */
    public static class PeerConnectionUtils {
        private PeerConnectionFactory factory;

        /**
         * synchronized, so concurrent first calls still make only one factory per
         * PeerConnectionUtils.
         */
        public synchronized PeerConnectionFactory getPeerConnectionFactory(Context context) {
            if (factory == null)
                factory = new PeerConnectionFactory();
            return factory;
        }
    }

    public CallController(Context context, CallOptions callOptions, CallViewModel viewModel, CallManager2 callManager) {
        this.context = context;
        this.callOptions = callOptions;
        this.viewModel = viewModel;
        this.callManager = callManager;
        // The thread runs from construction until close calls quitSafely on it, so each controller
        // owns a live looper until then.
        workerThread = new HandlerThread("CallController");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    // ---- connection ----

    public boolean connect() {
        // Null options give a null url, which connect(String) rejects.
        return connect(callOptions == null ? null : callOptions.getMediaServerUrl());
    }

    public void connectWithUrl(String url) {
        connect(url);
    }

    /** Opens the signalling peer to the media server. Returns false when there is no server url. */
    public boolean connect(String url) {
        // A closed controller never connects again.
        if (closed || TextUtils.isEmpty(url)) {
            LogUtils.error(TAG, "connect without media server url");
            return false;
        }
        // While the current peer is not closed, a second connect reuses it and opens no new
        // socket.
        if (protoo != null && !protoo.isClosed())
            return true;
        protoo = new ProtooRequester(new ProtooTransport(url), new Peer.Listener() {
            @Override
            public void onOpen() {
                LogUtils.debug(TAG, "protoo open");
                // Each open, including one after a reconnect, closes the old transport and makes a
                // new one with a fresh random id.
                if (sendTransport != null)
                    sendTransport.close();
                sendTransport = new SendTransport(UUID.randomUUID().toString());
            }

            @Override
            public void onFail() {
                LogUtils.error(TAG, "protoo failed");
            }

            @Override
            public void onRequest(String method, JSONObject data, Peer.ServerRequestHandler handler) {
                // Every request that the server starts is refused with 403 and the method's name.
                handler.reject(403, "not handled: " + method);
            }

            @Override
            public void onNotification(String method, JSONObject data) {
                LogUtils.debug(TAG, "protoo notification " + method);
            }

            @Override
            public void onDisconnected() {
                LogUtils.debug(TAG, "protoo disconnected");
            }

            @Override
            public void onClose() {
                LogUtils.debug(TAG, "protoo closed");
            }
        });
        return true;
    }

    public boolean isRoomActive() {
        // Being active needs the peer to report connected. A true result from connect only means
        // that a peer exists.
        return !closed && protoo != null && protoo.isConnected();
    }

    public void prepareRoom() {
        paused = false;
    }

    public void resumeRoom() {
        paused = false;
    }

    public void syncRoomState() {
        if (viewModel == null)
            return;
        // Applies the view model's current mic and camera states to the producers again. A null
        // state is skipped by applyMicState and applyCameraState.
        applyMicState(viewModel.getMicStateLiveData().getValue());
        applyCameraState(viewModel.getCameraStateLiveData().getValue());
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void resumeCall() {
        resume();
    }

    public boolean isClosed() {
        return closed;
    }

    public void close(Boolean localOnly) {
        // Runs only once. The flag is set first so that a repeat call returns at once. Producers
        // go first, then the transport and the peer. quitSafely lets messages that are already due
        // finish before the looper stops.
        if (closed)
            return;
        closed = true;
        for (Producer producer : producers.values())
            producer.close();
        producers.clear();
        if (sendTransport != null)
            sendTransport.close();
        if (protoo != null)
            protoo.close();
        workerThread.quitSafely();
    }

    public void endCall(Boolean localOnly, CompletionCallback callback) {
        // The callback runs on the caller's thread after close, even if the controller was already
        // closed.
        close(localOnly);
        if (callback != null)
            callback.complete();
    }

    public void runOnWorkerThread(Runnable runnable) {
        // Posts are dropped after close.
        if (!closed)
            workerHandler.post(runnable);
    }

    // ---- options and state ----

    public CallOptions getCallOptions() {
        return callOptions;
    }

    public CallOptions getOptions() {
        return callOptions;
    }

    public CallViewModel getViewModel() {
        return viewModel;
    }

    public RoomInfo getMeetingInfo() {
        return viewModel == null ? null : viewModel.getRoomInfoLiveData().getValue();
    }

    public PeerConnectionUtils getPeerConnectionUtils() {
        return peerConnectionUtils;
    }

    public SendTransport getSendTransport() {
        // Before the peer opens, this makes a transport with a random id; onOpen later closes it
        // and replaces it.
        if (sendTransport == null)
            sendTransport = new SendTransport(UUID.randomUUID().toString());
        return sendTransport;
    }

    public boolean canProduce() {
        // paused is set by pause and cleared by prepareRoom, resumeRoom and resume.
        return !closed && !paused;
    }

    public void addProducer(String key, Producer producer) {
        producers.put(key, producer);
        // Applies a pause choice that was stored before this producer arrived.
        if (Boolean.TRUE.equals(pausedProducers.get(key)))
            producer.pause();
    }

    public void setProducerPaused(String key, boolean isPaused) {
        Producer producer = producers.get(key);
        // The choice is stored before the null check, so it waits for addProducer when no producer
        // exists yet.
        pausedProducers.put(key, isPaused);
        if (producer == null)
            return;
        if (isPaused)
            producer.pause();
        else
            producer.resume();
    }

    private void closeProducer(String key) {
        // Removes and closes the producer. Any stored pause choice for the key stays.
        Producer producer = producers.remove(key);
        if (producer != null)
            producer.close();
    }

    // ---- local devices ----

    public boolean isMicOn() {
        // False when there is no view model, or when the state is anything but ON, null included.
        return viewModel != null && viewModel.getMicStateLiveData().getValue() == DeviceState.ON;
    }

    public void setMicState(DeviceState state) {
        if (viewModel != null)
            viewModel.setMicState(state);
        // Any state other than ON, not only OFF, pauses the producer.
        setProducerPaused("audio", state != DeviceState.ON);
    }

    public void setCameraState(DeviceState state) {
        if (viewModel != null)
            viewModel.setCameraState(state);
        setProducerPaused("video", state != DeviceState.ON);
    }

    public void applyMicState(DeviceState state) {
        if (state != null)
            setMicState(state);
    }

    public void applyCameraState(DeviceState state) {
        if (state != null)
            setCameraState(state);
    }

    public void toggleMicState(DeviceState current, CallJoinCallback callback) {
        // Any current value other than ON, null included, turns the mic on.
        setMicState(current == DeviceState.ON ? DeviceState.OFF : DeviceState.ON);
        if (callback != null)
            callback.onSuccess();
    }

    public void toggleCameraState(DeviceState current, CallJoinCallback callback) {
        setCameraState(current == DeviceState.ON ? DeviceState.OFF : DeviceState.ON);
        if (callback != null)
            callback.onSuccess();
    }

    /** Screen sharing is started by ScreenRecordService; here only an active share is stopped. */
    public void toggleScreenState(DeviceState current, CallJoinCallback callback) {
        // Only an ON share can be toggled. Any other state sends onFailure and changes nothing.
        if (current == DeviceState.ON) {
            closeProducer("screen");
            if (viewModel != null)
                viewModel.setScreenState(DeviceState.OFF);
            if (callback != null)
                callback.onSuccess();
        } else if (callback != null) {
            callback.onFailure();
        }
    }

    public void switchAudio(DeviceState state) {
        setMicState(state);
    }

    public void switchVideo(DeviceState state) {
        setCameraState(state);
    }

    public void closeCamera() {
        // The OFF state pauses "video" and updates the view model; the producer is then closed and
        // removed as well.
        setCameraState(DeviceState.OFF);
        closeProducer("video");
    }

    public void releaseCamera() {
        closeCamera();
    }

    /** Frees the camera for another user of it, then tells the listener. */
    public void pauseMeVideo(CallListeners.ReleaseListener listener) {
        // Only pauses the producer and keeps it, so a later camera ON resumes it.
        setProducerPaused("video", true);
        if (listener != null)
            listener.onReleased();
    }

    public void closeShare(String shareId) {
        closeScreenShare(shareId);
    }

    public void closeScreenShare(String shareId) {
        // shareId does not choose a producer: whatever is stored under "screen" is closed.
        closeProducer("screen");
        if (viewModel != null)
            viewModel.postScreenState(DeviceState.OFF);
    }

    public void stopShare(String shareId) {
        closeScreenShare(shareId);
    }

    /** Switches between the front and back camera of the local video. */
    public void switchCamera() {
        // Handed to the float controller's shared instance, with no callback.
        CallFloatController.getInstance().switchCamera(null);
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isMirrorEnabled() {
        return mirror;
    }

    /** kind is "audio" or "video"; the local device is switched on or off. */
    public void setMediaMute(String kind, boolean mute) {
        // Example: setMediaMute("video", true) sets the camera OFF and pauses "video". Kinds other
        // than "audio" and "video" are ignored.
        DeviceState state = mute ? DeviceState.OFF : DeviceState.ON;
        if ("audio".equals(kind))
            setMicState(state);
        else if ("video".equals(kind))
            setCameraState(state);
    }

    public void setVoiceChangeEnabled(boolean enabled) {
        voiceChangeEnabled = enabled;
    }

    public void setVoiceChangeType(int type) {
        voiceChangeType = type;
    }

    public void setVolume(CallEntity callEntity, float volume) {
        if (callEntity != null)
            callEntity.setVolume(volume);
    }

    // ---- requests to the room (over protoo) ----

    private void request(String method, JSONObject data, CallJoinCallback callback) {
        // The field is read once, so the check and the request use the same peer even if connect
        // replaces it in between.
        ProtooRequester peer = protoo;
        // Without a peer, or after close, the callback fails at once, on the caller's thread.
        if (peer == null || closed) {
            if (callback != null)
                callback.onFailure();
            return;
        }
        // resolve's result text is dropped; the callback only learns of success or failure.
        peer.request(method, data, new Peer.ClientRequestHandler() {
            @Override
            public void resolve(String result) {
                if (callback != null)
                    callback.onSuccess();
            }

            @Override
            public void reject(long error, String errorReason) {
                LogUtils.error(TAG, method + " rejected " + error + " " + errorReason);
                if (callback != null)
                    callback.onFailure();
            }
        });
    }

    private static JSONObject json(Object... pairs) {
        JSONObject data = new JSONObject();
        try {
            // Reads key, value pairs. A trailing key with no value is dropped by the i + 1 <
            // length test. A null value becomes JSONObject.NULL, so the key is still sent.
            // Example: json("id", 7L, "kind", null) gives {"id":7,"kind":null}.
            for (int i = 0; i + 1 < pairs.length; i += 2)
                data.put(String.valueOf(pairs[i]), pairs[i + 1] == null ? JSONObject.NULL : pairs[i + 1]);
        } catch (Exception ignored) {
        }
        return data;
    }

    public void muteConsumer(String uid, String kind, boolean mute) {
        request("muteConsumer", json("uid", uid, "kind", kind, "mute", mute), null);
    }

    public void requestEnable(String kind) {
        request("requestEnable", json("kind", kind), null);
    }

    public void sendMuteRequest(String kind, boolean enable, Map<String, Object> attrs, boolean notify) {
        // attrs is sent as a nested JSON object, or as null when the map is null.
        request("sendMuteRequest", json("kind", kind, "enable", enable, "attrs", attrs == null ? null : new JSONObject(attrs), "notify", notify), null);
    }

    public void makeHost(long attendeeId) {
        request("makeHost", json("id", attendeeId), null);
    }

    public void removeAttendee(long attendeeId) {
        request("removeAttendee", json("id", attendeeId), null);
    }

    public void handleRequest(long attendeeId, boolean accept, CallJoinCallback callback) {
        request("handleRequest", json("id", attendeeId, "accept", accept), callback);
    }

    public void removeRequest(long attendeeId, CallJoinCallback callback) {
        request("removeRequest", json("id", attendeeId), callback);
    }

    public void updateMember(long attendeeId, boolean speaker, CallJoinCallback callback) {
        request("updateMember", json("id", attendeeId, "speaker", speaker), callback);
    }

    public void setSpeaker(long attendeeId, boolean speaker, boolean invite, CallJoinCallback callback) {
        request("setSpeaker", json("id", attendeeId, "speaker", speaker, "invite", invite), callback);
    }

    public void setJoinOptions(boolean anyoneCanJoin, boolean speakerOn, CallJoinCallback callback) {
        request("setJoinOptions", json("anyoneCanJoin", anyoneCanJoin, "speakerOn", speakerOn), callback);
    }

    public void updateRoomConfig(String name, String password, Map<String, Object> config, boolean notify) {
        request("updateRoomConfig", json("name", name, "password", password, "config", config == null ? null : new JSONObject(config), "notify", notify), null);
    }

    public void stepDown(long attendeeId, CallJoinCallback callback) {
        request("stepDown", json("id", attendeeId), callback);
    }

    /** raised is the current hand state; the server flips it. */
    public void raiseHand(boolean raised, CallJoinCallback callback) {
        request("raiseHand", json("raised", raised), callback);
    }

    public void acceptSpeakInvite(long attendeeId, boolean videoOn, boolean audioOn, CallJoinCallback callback) {
        request("acceptSpeakInvite", json("id", attendeeId, "video", videoOn, "audio", audioOn), callback);
    }

    public void rejectSpeakInvite(long attendeeId, boolean notify, CallJoinCallback callback) {
        request("rejectSpeakInvite", json("id", attendeeId, "notify", notify), callback);
    }

    /** Tells the given attendees the local audio and video states. */
    public void sendMediaState(long attendeeId, List<Long> uids, int audioState, int videoState) {
        // The audio and video states go to the server as the ints given; uids becomes a JSON
        // array.
        request("sendMediaState", json("id", attendeeId, "uids", new JSONArray(uids), "audio", audioState, "video", videoState), null);
    }
}
