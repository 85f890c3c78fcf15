package com.im.common.audio.receiver;

import android.content.IntentFilter;
import android.media.AudioManager;

import com.zenlenix.utils.ApplicationUtil;

/**
 * While the player is active, unplugging the headset (ACTION_AUDIO_BECOMING_NOISY, which only
 * reaches receivers registered at runtime) goes to {@link AudioPlayerReceiver}, which pauses.
 */
public final class HeadsetPlugReceiver {
    private static AudioPlayerReceiver receiver;

    private HeadsetPlugReceiver() {
    }

    public static synchronized void register() {
        if (receiver != null) return;
        receiver = new AudioPlayerReceiver();
        ApplicationUtil.getContext().registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    public static synchronized void unregister() {
        if (receiver == null) return;
        ApplicationUtil.getContext().unregisterReceiver(receiver);
        receiver = null;
    }
}
