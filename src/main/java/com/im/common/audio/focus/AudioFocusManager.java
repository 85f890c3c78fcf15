package com.im.common.audio.focus;

import android.content.Context;
import android.media.AudioManager;
import android.util.Pair;

import com.zenlenix.utils.ApplicationUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Arbitrates audio focus between the app's own players (by {@link InnerAudioFocusType}) on one
 * shared {@link AudioFocusStack}, and holds the system focus while any of them plays. A new owner
 * takes the focus from a current one of lower or equal priority; the one below it gets the focus
 * back when the top one is abandoned.
 */
public final class AudioFocusManager {
    private static final AudioFocusStack stack = new AudioFocusStack();
    private static final Map<Integer, FocusRequest> requests = new HashMap<>();
    private static final CopyOnWriteArrayList<AudioFocusCallback> callbacks = new CopyOnWriteArrayList<>();
    private static AudioFocusHelper systemFocus;

    private AudioFocusManager() {
    }

    private static AudioManager audioManager() {
        return (AudioManager) ApplicationUtil.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    private static synchronized AudioFocusHelper systemFocus() {
        if (systemFocus == null) {
            systemFocus = new AudioFocusHelper(audioManager());
            // A loss of the system focus goes to the current owner.
            systemFocus.setOnAudioFocusChangeListener(focusChange -> {
                Pair<Integer, AudioFocusHandler> top = stack.getTop();
                if (top != null) top.second.notifyFocusChange(focusChange);
            });
        }
        return systemFocus;
    }

    /**
     * Rank of a focus type: a call outranks recording, recording outranks playback, and a silent
     * video ranks lowest.
     */
    public static int priorityOf(@InnerAudioFocusType int focusType) {
        switch (focusType) {
            case InnerAudioFocusType.CALL:
                return 5;
            case InnerAudioFocusType.AUDIO_RECORD:
            case InnerAudioFocusType.MEDIA_RECORD:
                return 4;
            case InnerAudioFocusType.RECORD_PLAY_VIDEO:
            case InnerAudioFocusType.VIDEO:
            case InnerAudioFocusType.PIP_VIDEO:
            case InnerAudioFocusType.REMINDER_AUDIO:
            case InnerAudioFocusType.NOTE_AUDIO:
            case InnerAudioFocusType.MUSIC:
                return 2;
            case InnerAudioFocusType.SILENT_VIDEO_PLAY:
                return 1;
            default:
                return 0;
        }
    }

    public static boolean isFocusLoss(int focusChange) {
        return focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
    }

    public static boolean requestFocus(@InnerAudioFocusType int focusType, AudioFocusHandler handler) {
        return requestFocus(new FocusRequest(focusType), handler);
    }

    /**
     * Refused while an owner of higher priority holds the focus. The previous owner is told of
     * the loss (a ducking loss for a transient request when it ducks, none when it doesn't pause).
     */
    public static boolean requestFocus(FocusRequest request, AudioFocusHandler handler) {
        int type = request.getFocusType();
        Pair<Integer, AudioFocusHandler> top;
        FocusRequest previous;
        synchronized (AudioFocusManager.class) {
            top = stack.getTop();
            if (top != null && top.first != type && priorityOf(top.first) > priorityOf(type)) {
                return false;
            }
            previous = top == null ? null : requests.get(top.first);
            requests.put(type, request);
            stack.addListener(type, handler);
        }
        if (top != null && top.first != type) {
            if (previous == null || previous.isPauseOnLoss()) {
                boolean duck = request.isTransientFocus() && previous != null && previous.isDuckOnLoss();
                top.second.notifyFocusChange(duck ? AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
                        : request.isTransientFocus() ? AudioManager.AUDIOFOCUS_LOSS_TRANSIENT : AudioManager.AUDIOFOCUS_LOSS);
            }
        }
        systemFocus().requestFocus(!request.isTransientFocus());
        for (AudioFocusCallback callback : callbacks) {
            callback.onFocusChanged(type, true);
        }
        return true;
    }

    /**
     * The owner below gets the focus back (when it resumes on gain); with no owner left the
     * system focus is abandoned.
     */
    public static void abandonFocus(@InnerAudioFocusType int focusType) {
        Pair<Integer, AudioFocusHandler> before;
        Pair<Integer, AudioFocusHandler> after;
        FocusRequest request;
        synchronized (AudioFocusManager.class) {
            before = stack.getTop();
            stack.removeListener(focusType);
            requests.remove(focusType);
            after = stack.getTop();
            request = after == null ? null : requests.get(after.first);
        }
        if (after == null) {
            systemFocus().abandonFocus();
        } else if (before != null && before.first == focusType) {
            if (request == null || request.isResumeOnGain()) {
                after.second.notifyFocusChange(AudioManager.AUDIOFOCUS_GAIN);
            }
        }
        for (AudioFocusCallback callback : callbacks) {
            callback.onFocusReleased(focusType);
        }
    }

    public static void releaseFocus(@InnerAudioFocusType int focusType) {
        abandonFocus(focusType);
    }

    /**
     * Focus for a call's stream (ringing or talking): the call type, which outranks all others.
     */
    public static boolean requestAudioFocus(int streamType, AudioFocusHandler handler) {
        return requestFocus(new FocusRequest(InnerAudioFocusType.CALL), handler);
    }

    public static void abandonAudioFocus(int streamType) {
        abandonFocus(InnerAudioFocusType.CALL);
    }

    /**
     * The type of the current owner, {@link InnerAudioFocusType#NON} when none.
     */
    public static int getFocusType() {
        Pair<Integer, AudioFocusHandler> top = stack.getTop();
        return top == null ? InnerAudioFocusType.NON : top.first;
    }

    public static int getFocusMode() {
        return getFocusType();
    }

    public static int getFocusState() {
        return getFocusType();
    }

    public static int getAudioMode() {
        return audioManager().getMode();
    }

    public static void addCallback(AudioFocusCallback callback) {
        if (callback != null) callbacks.addIfAbsent(callback);
    }

    public static void registerFocusCallback(AudioFocusCallback callback) {
        addCallback(callback);
    }

    public static void removeCallback(AudioFocusCallback callback) {
        callbacks.remove(callback);
    }
}
