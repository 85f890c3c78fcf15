/*
 * Lists audio output routes and, as a comparator, orders them by declaration position: EARPIECE,
 * WIRED_HEADSET, SPEAKER, BLUETOOTH, NONE.
 */
package com.im.chat.call.model.state;

import java.util.Comparator;

public enum AudioDevice implements Comparator<AudioDevice> {
    // EARPIECE:手机的正前方出声
    EARPIECE,

    // WIRED_HEADSET:耳机接口出声
    WIRED_HEADSET,

    // SPEAKER:手机的正后方出声
    SPEAKER,

    BLUETOOTH,

    // 未指定
    NONE;

    @Override
    public int compare(AudioDevice audioDevice1, AudioDevice audioDevice2) {
        return Integer.compare(audioDevice1.ordinal(), audioDevice2.ordinal());
    }
}
