/*
 * Holds one call participant's mediasoup state, keyed by a string uid: video, audio and screen
 * producers and consumers, a whiteboard consumer, plus the device, attendee, renderer and flags.
 * Callers fill the media fields through setters. getVideoTrack picks the track that
 * updateSurfaceViewRenderer attaches to a SurfaceViewRenderer and that removeSink later detaches.
 * pause, close, closeAll and the remove methods tear the media down in different ways. Two
 * entities count as equal when they share an identity, by uid or effective anonymous id, and have
 * the same screen and whiteboard flags.
 */
package com.im.chat.call.model;

import android.text.TextUtils;

import com.zenlenix.utils.LogUtils;
import com.im.common.string.StringUtils2;

import org.mediasoup.droid.Consumer;
import org.mediasoup.droid.MediasoupException;
import org.mediasoup.droid.Producer;
import org.webrtc.MediaStreamTrack;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

public class CallEntity {

    private org.mediasoup.droid.Producer videoProducer;
    private org.mediasoup.droid.Producer audioProducer;
    private String uid;
    private Consumer videoConsumer;
    private Consumer audioConsumer;
    private Producer screenProducer;
    private Consumer screenConsumer;
    private Consumer whiteBoardConsumer;
    private CallDevice device;
    private boolean isMe;
    private boolean isMeScreenShare;
    private Attendee attendee;
    /**
     * Starts at 5 and is only read or written through getVolume and setVolume, and copied by
     * updateWithCallEntity.
     */
    private float mVolume = 5f;
    private SurfaceViewRenderer surfaceViewRenderer;
    private boolean canvasMirror;//是否翻转
    /**
     * Only copied across in updateWithCallEntity, together with canvasMirror.
     */
    private boolean mirrorUpdateToRender;
    /**
     * Zero or negative means unset, and getAnonymousUserId then falls back to the uid.
     */
    private long anonymousUserId;
    public boolean isAnonymousGroup;//是不是匿名群聊
    /**
     * These flags change only through their setters and are reported only while the matching
     * producer is non-null.
     */
    private boolean videoProducerPause;//是否暂停了发布
    private boolean audioProducerPause;//是否暂停了发布


    /**
     * The uid is the identity compared by equals and isCurrentAttendee, and createMeShare requires
     * it to be numeric.
     */
    public CallEntity(String uid) {
        this.uid = uid;
    }

    /**
     * An enabled track is disabled first. Every track is then disposed, including one that is
     * already disabled.
     */
    private void disposeTrack(MediaStreamTrack track) {
        if (track == null) {
            return;
        }
        if (track.enabled()) {
            track.setEnabled(false);
        }
        track.dispose();
    }

    /**
     * For each media kind the producer takes priority: an open producer is paused, closed and
     * nulled, and that kind's consumer is left untouched. Only when no open producer exists is the
     * consumer handled. Objects that are already closed stay in their fields.
     */
    public void close() {
        if (videoProducer != null && !videoProducer.isClosed()) {
            videoProducer.pause();
            videoProducer.close();
            videoProducer = null;
        } else if (videoConsumer != null && !videoConsumer.isClosed()) {
            videoConsumer.pause();
            videoConsumer.close();
            videoConsumer = null;
        }

        if (audioProducer != null && !audioProducer.isClosed()) {
            audioProducer.pause();
            audioProducer.close();
            audioProducer = null;
        } else if (audioConsumer != null && !audioConsumer.isClosed()) {
            audioConsumer.pause();
            audioConsumer.close();
            audioConsumer = null;
        }

        if (screenProducer != null && !screenProducer.isClosed()) {
            screenProducer.pause();
            screenProducer.close();
            screenProducer = null;
        } else if (screenConsumer != null && !screenConsumer.isClosed()) {
            screenConsumer.pause();
            screenConsumer.close();
            screenConsumer = null;
        }

        if (whiteBoardConsumer != null && !whiteBoardConsumer.isClosed()) {
            whiteBoardConsumer.pause();
            whiteBoardConsumer.close();
            whiteBoardConsumer = null;
        }
    }

    /**
     * Unlike close, this disposes each chosen object's track before closing it and does not null
     * any field. The getters therefore still return the closed objects, and a later call skips
     * them through the isClosed checks. It uses the same producer-over-consumer choice for each
     * kind.
     */
    public void closeAll() {

        if (audioProducer != null && !audioProducer.isClosed()) {
            disposeTrack(audioProducer.getTrack());
            audioProducer.close();
        } else if (audioConsumer != null && !audioConsumer.isClosed()) {
            disposeTrack(audioConsumer.getTrack());
            audioConsumer.close();
        }

        if (videoProducer != null && !videoProducer.isClosed()) {
            disposeTrack(videoProducer.getTrack());
            videoProducer.close();
        } else if (videoConsumer != null && !videoConsumer.isClosed()) {
            disposeTrack(videoConsumer.getTrack());
            videoConsumer.close();
        }

        if (screenProducer != null && !screenProducer.isClosed()) {
            disposeTrack(screenProducer.getTrack());
            screenProducer.close();
        } else if (screenConsumer != null && !screenConsumer.isClosed()) {
            disposeTrack(screenConsumer.getTrack());
            screenConsumer.close();
        }

        if (whiteBoardConsumer != null && !whiteBoardConsumer.isClosed()) {
            disposeTrack(whiteBoardConsumer.getTrack());
            whiteBoardConsumer.close();
        }
    }

    /**
     * Mutates and returns this same entity rather than a new one. Long.parseLong throws
     * NumberFormatException if the uid is not a plain decimal number.
     */
    public CallEntity createMeShare() {
        setMeScreenShare(true);
        CallDevice device = new CallDevice();
        device.setLabel("screen");
        setDevice(device);
        Attendee attendee = new Attendee();
        attendee.setId(Long.parseLong(uid));
        setAttendee(attendee);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        // Delegates to isSameDevice, so the camera entity and the screen-share entity of one user
        // are not equal.
        return isSameDevice((CallEntity) o);
    }

    /**
     * With anonymousUserId 0 and uid "42", the result is whatever StringUtils2.toLong gives for
     * "42". A positive stored id is returned unchanged.
     */
    public long getAnonymousUserId() {
        if (anonymousUserId <= 0) {
            return StringUtils2.toLong(uid);
        }
        return anonymousUserId;
    }

    public Attendee getAttendee() {
        return attendee;
    }

    public Consumer getAudioConsumer() {
        return audioConsumer;
    }

    public Producer getAudioProducer() {
        return audioProducer;
    }

    /**
     * 主要去播放这个的内容
     */
    public Consumer getConsumer() {
        // Video is preferred over audio, and the result is null when neither consumer is set.
        return videoConsumer == null ? audioConsumer : videoConsumer;
    }

    public CallDevice getDevice() {
        return device;
    }

    public Consumer getScreenConsumer() {
        return screenConsumer;
    }

    public Producer getScreenProducer() {
        return screenProducer;
    }

    /**
     * Returns the stats of the first non-null object in this fixed order: video producer, audio
     * producer, video consumer, audio consumer, whiteboard consumer, screen consumer, screen
     * producer. Closed state is not checked, a MediasoupException is passed to the caller, and the
     * result is null when all fields are null.
     */
    public String getStats() throws MediasoupException {
        String stats = null;
        if (videoProducer != null) {
            stats = videoProducer.getStats();
        } else if (audioProducer != null) {
            stats = audioProducer.getStats();
        } else if (videoConsumer != null) {
            stats = videoConsumer.getStats();
        } else if (audioConsumer != null) {
            stats = audioConsumer.getStats();
        } else if (whiteBoardConsumer != null) {
            stats = whiteBoardConsumer.getStats();
        } else if (screenConsumer != null) {
            stats = screenConsumer.getStats();
        } else if (screenProducer != null) {
            stats = screenProducer.getStats();
        }
        return stats;
    }

    public String getUid() {
        return uid;
    }

    public Consumer getVideoConsumer() {
        return videoConsumer;
    }

    public Producer getVideoProducer() {
        return videoProducer;
    }


    /**
     * Takes the track of the first open object among the video producer, video consumer, screen
     * consumer and whiteboard consumer. The screen producer is never considered. The cast throws
     * ClassCastException if the chosen track is not a VideoTrack.
     */
    public VideoTrack getVideoTrack() {
        VideoTrack videoTrack = null;
        if (videoProducer != null && !videoProducer.isClosed()) {
            videoTrack = (VideoTrack) videoProducer.getTrack();
        } else if (videoConsumer != null && !videoConsumer.isClosed()) {
            videoTrack = (VideoTrack) videoConsumer.getTrack();
        } else if (screenConsumer != null && !screenConsumer.isClosed()) {
            videoTrack = (VideoTrack) screenConsumer.getTrack();
        } else if (whiteBoardConsumer != null && !whiteBoardConsumer.isClosed()) {
            videoTrack = (VideoTrack) whiteBoardConsumer.getTrack();
        }
        return videoTrack;
    }

    public float getVolume() {
        return mVolume;
    }

    public Consumer getWhiteBoardConsumer() {
        return whiteBoardConsumer;
    }

    @Override
    public int hashCode() {
        // Uses only the two flags that equals also compares, so equal entities always hash alike.
        // The result can only be 0, 1, 31 or 32; for example, a screen entity that is not a
        // whiteboard gives 1*31+0 = 31.
        return (isScreen() ? 1 : 0) * 31 + (isWhiteBoard() ? 1 : 0);
    }

    public boolean isActive() {
        return attendee != null && attendee.getStatusEnum() == Attendee.Status.ACTIVE;
    }

    public boolean isAnonymousGroup() {
        return isAnonymousGroup;
    }

    /**
     * These checks look only for non-null fields, so a closed object still held after closeAll
     * counts as present.
     */
    public boolean isAudio() {
        return audioProducer != null || audioConsumer != null;
    }

    public boolean isAudioProducerPaused() {
        return audioProducer != null && audioProducerPause;
    }

    public boolean isConsumer() {
        return videoConsumer != null || audioConsumer != null;
    }

    public boolean isCurrentAttendee(Attendee attendee) {
        // A null attendee never matches.
        if (attendee == null) {
            return false;
        }
        // The uid is compared through StringUtils2.isEqual, while the raw anonymousUserId is
        // compared without the getAnonymousUserId fallback.
        return StringUtils2.isEqual(uid, attendee.getId()) ||
                anonymousUserId == attendee.getId();
    }

    public boolean isHost() {
        // Either the device flag or the attendee flag is enough.
        if ((device != null && device.isHost()) || (attendee != null && attendee.isHost())) {
            return true;
        }
        return false;
    }

    public boolean isMe() {
        return isMe;
    }

    public boolean isMeScreenShare() {
        return isMeScreenShare;
    }

    public boolean isProducer() {
        return videoProducer != null || audioProducer != null;
    }

    public boolean isSameDevice(CallEntity deviceInfo) {
        // Example: uid "7" on both sides, both camera entities, gives true. If the uids differ,
        // the effective anonymous ids must match instead, and the screen and whiteboard flags must
        // still agree.
        return deviceInfo != null
                && (TextUtils.equals(deviceInfo.getUid(), uid) || deviceInfo.getAnonymousUserId() == getAnonymousUserId())
                && deviceInfo.isScreen() == isScreen()
                && deviceInfo.isWhiteBoard() == isWhiteBoard();
    }

    public boolean isScreen() {
        return device != null && device.isScreen();
    }

    public boolean isShare() {
        // Ignores the screen producer and the attendee's share flag, which isShareReal also
        // accepts.
        return screenConsumer != null || (device != null && device.isScreen());
    }

    public boolean isShareReal() {
        return screenConsumer != null || screenProducer != null
                || (device != null && device.isScreen())
                || (attendee != null && attendee.isShare());
    }

    public boolean isTimeout() {
        return attendee != null && attendee.getStatusEnum() == Attendee.Status.TIMEOUT;
    }

    public boolean isVideo() {
        return videoProducer != null || videoConsumer != null;
    }

    public boolean isVideoModel() {
        // Also true for a share or whiteboard entity that has no camera producer or consumer.
        return videoProducer != null || videoConsumer != null || isShare() || isWhiteBoard();
    }

    public boolean isVideoProducerPaused() {
        return videoProducer != null && videoProducerPause;
    }

    public boolean isWhiteBoard() {
        return device != null && device.isWhiteBoard();
    }

    /**
     * Uses the same producer-over-consumer choice as close but only pauses. It changes neither the
     * fields nor the videoProducerPause and audioProducerPause flags.
     */
    public void pause() {
        if (videoProducer != null && !videoProducer.isClosed()) {
            videoProducer.pause();
        } else if (videoConsumer != null && !videoConsumer.isClosed()) {
            videoConsumer.pause();
        }

        if (audioProducer != null && !audioProducer.isClosed()) {
            audioProducer.pause();
        } else if (audioConsumer != null && !audioConsumer.isClosed()) {
            audioConsumer.pause();
        }

        if (screenProducer != null && !screenProducer.isClosed()) {
            screenProducer.pause();
        } else if (screenConsumer != null && !screenConsumer.isClosed()) {
            screenConsumer.pause();
        }

        if (whiteBoardConsumer != null && !whiteBoardConsumer.isClosed()) {
            whiteBoardConsumer.pause();
        }

    }

    /**
     * Only the renderer is released and forgotten. Tracks and media objects are left as they are,
     * and the sink added by updateSurfaceViewRenderer is detached only by removeSink.
     */
    public void release() {
        if (surfaceViewRenderer != null) {
            surfaceViewRenderer.release();
            surfaceViewRenderer = null;
        }
    }

    /**
     * The field is cleared even when the producer was already closed, unlike close, which keeps
     * closed objects.
     */
    public void removeAudioProducer() {
        if (audioProducer != null && !audioProducer.isClosed()) {
            audioProducer.pause();
            audioProducer.close();
        }
        audioProducer = null;
    }

    /**
     * Unlike close, producer and consumer are both closed here, and all three fields end up null.
     */
    public void removeScreenAndWhiteBoard() {
        if (screenProducer != null && !screenProducer.isClosed()) {
            screenProducer.pause();
            screenProducer.close();
        }
        screenProducer = null;

        if (screenConsumer != null && !screenConsumer.isClosed()) {
            screenConsumer.pause();
            screenConsumer.close();
        }
        screenConsumer = null;

        if (whiteBoardConsumer != null && !whiteBoardConsumer.isClosed()) {
            whiteBoardConsumer.pause();
            whiteBoardConsumer.close();
        }
        whiteBoardConsumer = null;

    }

    public void removeSink() {
        // Detaches from whatever track getVideoTrack chooses now, and the renderer field is kept.
        VideoTrack videoTrack = getVideoTrack();
        if (videoTrack != null && surfaceViewRenderer != null) {
            videoTrack.removeSink(surfaceViewRenderer);
        }
    }

    /**
     * The field is cleared even if the producer was already closed.
     */
    public synchronized void removeVideoProducer() {
        if (videoProducer != null && !videoProducer.isClosed()) {
            videoProducer.pause();
            videoProducer.close();
        }
        videoProducer = null;
    }

    public void setAnonymousGroup(boolean anonymousGroup) {
        isAnonymousGroup = anonymousGroup;
    }

    public void setAnonymousUserId(long anonymousUserId) {
        this.anonymousUserId = anonymousUserId;
    }

    public void setAttendee(Attendee attendee) {
        this.attendee = attendee;
    }

    public void setAudioConsumer(Consumer audioConsumer) {
        this.audioConsumer = audioConsumer;
    }

    public void setAudioProducer(Producer audioProducer) {
        this.audioProducer = audioProducer;
    }

    public void setAudioProducerPause(boolean audioProducerPause) {
        this.audioProducerPause = audioProducerPause;
    }

    public void setDevice(CallDevice device) {
        this.device = device;
    }

    public void setMaxSpatialLayer(int spatialLayer) {
        // Does nothing without a video producer. A library error is logged and not rethrown.
        if (videoProducer == null) {
            return;
        }
        try {
            videoProducer.setMaxSpatialLayer(spatialLayer);
        } catch (MediasoupException e) {
            LogUtils.logException(e);
        }
    }

    public void setMe(boolean me) {
        isMe = me;
    }

    public void setMeScreenShare(boolean screenShare) {
        isMeScreenShare = screenShare;
    }

    public void setScreenConsumer(Consumer screenConsumer) {
        this.screenConsumer = screenConsumer;
    }

    public void setScreenProducer(Producer screenProducer) {
        this.screenProducer = screenProducer;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVideoConsumer(Consumer videoConsumer) {
        this.videoConsumer = videoConsumer;
    }

    public void setVideoProducer(Producer videoProducer) {
        this.videoProducer = videoProducer;
    }

    public void setVideoProducerPause(boolean videoProducerPause) {
        this.videoProducerPause = videoProducerPause;
    }

    public void setVolume(float volume) {
        this.mVolume = volume;
    }

    public void setWhiteBoardConsumer(Consumer whiteBoardConsumer) {
        this.whiteBoardConsumer = whiteBoardConsumer;
    }

    @Override
    public String toString() {
        return "CallEntity{" +
                "device=" + device +
                ", isMe=" + isMe +
                ", attendee=" + attendee +
                ", uid='" + uid + '\'' +
                ", videoProducer='" + videoProducer + '\'' +
                ", videoConsumer='" + videoConsumer + '\'' +
                ", screenProducer='" + screenProducer + '\'' +
                ", screenConsumer='" + screenConsumer + '\'' +
                '}';
    }

    public boolean updateAttendee(Attendee newAttendee) {
        // The first attendee is stored by reference and reported as a change. After that, the
        // existing object is kept and the result of its own update is returned.
        if (attendee == null) {
            attendee = newAttendee;
            return true;
        }
        return attendee.update(newAttendee);
    }

    public void updateSurfaceViewRenderer(SurfaceViewRenderer renderer) {
        // A null renderer is ignored.
        if (renderer == null) {
            return;
        }
        VideoTrack videoTrack = getVideoTrack();
        // The renderer is attached and stored only when a track exists and is enabled. Otherwise
        // the new renderer is not kept. When a different renderer is already stored, removeSink
        // first detaches it from the current track.
        if (videoTrack != null && videoTrack.enabled()) {
            if (surfaceViewRenderer != null && surfaceViewRenderer != renderer) {
                removeSink();
            }
            this.surfaceViewRenderer = renderer;
            videoTrack.addSink(renderer);
        }
    }

    public void updateWithCallEntity(CallEntity callEntity) {
        // Runs only when the uid strings match exactly. References are copied, so both entities
        // then share the same media objects.
        if (callEntity != null && TextUtils.equals(callEntity.getUid(), uid)) {
            this.videoProducer = callEntity.getVideoProducer();
            this.audioProducer = callEntity.audioProducer;
            this.videoConsumer = callEntity.videoConsumer;
            this.audioConsumer = callEntity.audioConsumer;
            this.screenConsumer = callEntity.screenConsumer;
            this.screenProducer = callEntity.screenProducer;
            this.whiteBoardConsumer = callEntity.whiteBoardConsumer;
            this.device = callEntity.device;
            this.isMe = callEntity.isMe;
            // The attendee is merged rather than replaced, so this entity must already have a
            // non-null attendee or a NullPointerException is thrown.
            this.attendee.update(callEntity.attendee);
            this.mVolume = callEntity.mVolume;
            this.surfaceViewRenderer = callEntity.surfaceViewRenderer;
            this.canvasMirror = callEntity.canvasMirror;
            this.mirrorUpdateToRender = callEntity.mirrorUpdateToRender;
        }
    }
}
