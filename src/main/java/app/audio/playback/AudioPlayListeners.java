/*
 * Group listener interfaces; AudioPlayController.addListener puts a listener into each group it
 * implements, and each callback runs from a task posted by ApplicationUtil.postToMain.
 */
package app.audio.playback;

import com.zenlenix.Marker2;
import com.im.common.audio.beans.AudioPlayItem;
import com.im.common.audio.beans.LabeledPlayItem;

import java.util.List;

public interface AudioPlayListeners {

    interface PlaylistListener extends Marker2 {
        /**
         * shouldNotifyUi is passed through unchanged from updatePlaylist.
         */
        void onPlaylistChanged(List<AudioPlayItem> nowPlaylist, boolean shouldNotifyUi);
    }

    interface CompletionListener extends Marker2 {
        void onItemCompleted(AudioPlayItem audioPlayItem);
    }

    interface AudioSetListener extends Marker2 {
        void onAudioSetChanged(LabeledPlayItem newLabeledPlayItem);
    }

    interface VolumeListener extends Marker2 {
        void onVolumeChanged(float progress);
    }
}
