/*
 * Callbacks for one message's playback, registered per message via
 * AudioPlayController.addMessageListener and called from its dispatch methods.
 */
package app.audio.playback;

import com.zenlenix.Marker2;
import com.im.common.audio.beans.AudioPlayItem;

public interface AudioPlayListener extends Marker2 {
    void onItemPlayed(AudioPlayItem playItem);
    /**
     * Also receives seek starts from dispatchItemSeeked.
     */
    void onItemStopped(AudioPlayItem playItem);

    void onItemPaused(AudioPlayItem playItem);
    void onItemResumed(AudioPlayItem playItem);

    void onItemSeeked(AudioPlayItem playItem);
    void onItemStarted(AudioPlayItem playItem);

    void onItemPrepared(AudioPlayItem playItem);
    void onItemProgress(AudioPlayItem playItem, int progress);

    void onItemCompleted(AudioPlayItem playItem);
}
