/*
 * Static helper class for audio playback, with one applyItem method taking a listener and an item.
 */
package app.audio.playback;

import com.im.common.audio.beans.AudioPlayItem;

public final class AudioPlayUtils {

    public static void applyItem(AudioPlayListener errorHandler, AudioPlayItem itemToPlay) {
    }
}
