/*
 * Routes playback events for audio items to listeners through one shared instance. Per-item events
 * such as played, progress, paused and completed go to playItemListeners on the caller's thread,
 * under a key built from the item's message. Playlist, audio set, volume and completion broadcasts
 * are posted through ApplicationUtil.postToMain and run over four ListenerLists. addListener and
 * removeListener also change those lists only inside posted tasks. A Marker2 listener joins every
 * group whose interface it implements, while per-message listeners are added and removed directly
 * by message key.
 */
package app.audio.playback;

import com.zenlenix.Marker2;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.ListenerList;
import com.im.chat.message.ImMessageUtils;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.audio.beans.AudioPlayItem;
import com.im.common.audio.beans.LabeledPlayItem;
import com.im.common.util.ObservablesMap;

import java.util.List;

public class AudioPlayController {

    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed object, as double-checked locking requires.
     */
    private static volatile AudioPlayController instance = null;

    /**
     * Per-message listeners keyed by getMessageKey; changed at once on the calling thread, unlike
     * the four group lists below.
     */
    private ObservablesMap<AudioPlayListener> playItemListeners = new ObservablesMap<>();

    /**
     * Group lists filled by addListenerToGroups; one listener object can sit in several of them.
     */
    private ListenerList<AudioPlayListeners.PlaylistListener> playlistListeners = new ListenerList<>();
    private ListenerList<AudioPlayListeners.CompletionListener> itemCompletionListeners = new ListenerList<>();
    private ListenerList<AudioPlayListeners.AudioSetListener> audioSetListeners = new ListenerList<>();
    private ListenerList<AudioPlayListeners.VolumeListener> volumeListeners = new ListenerList<>();


    public static AudioPlayController getInstance() {
        // The first check skips locking once the instance exists; the second, under the class
        // lock, stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (AudioPlayController.class) {
                if (instance == null) {
                    instance = new AudioPlayController();
                }
            }
        }
        return instance;
    }

    private AudioPlayController() {
    }

    /**
     * The key joins the client id (when ImMessageUtils.isOwnDialogKey accepts it) or else the uuid
     * with the combined flag, e.g. uuid abc inside a combined message gives "abc+true" and the
     * same message on its own gives "abc+false".
     */
    public static String getMessageKey(DefaultImplMessage message) {
        if (ImMessageUtils.isOwnDialogKey(message.getMsgClientId())) {
            return message.getMsgClientId() + "+" + message.isCombinedInnerMessage(); //区分合并消息
        } else {
            return message.getUuid() + "+" + message.isCombinedInnerMessage(); //区分合并消息
        }
    }

    /**
     * Item events are keyed through the item's message, so they reach listeners registered with
     * addMessageListener for that same message.
     */
    private static String getItemKey(AudioPlayItem item) {
        return getMessageKey(item.getMsg());
    }

    public void dispatchItemPlayed(AudioPlayItem item) {
        playItemListeners.notify(getItemKey(item), listener -> {
            listener.onItemPlayed(item);
            return null;
        });
    }

    public void dispatchItemProgress(AudioPlayItem item, int progress) {
        playItemListeners.notify(getItemKey(item), listener -> {
            listener.onItemProgress(item, progress);
            return null;
        });
    }

    public void dispatchItemCompleted(AudioPlayItem item) {
        playItemListeners.notify(getItemKey(item), listener -> {
            listener.onItemCompleted(item);
            return null;
        });

        // Per-item listeners were notified within this call; the completion group is reached only
        // later, when the posted task runs.
        ApplicationUtil.postToMain(() -> broadcastItemCompleted(item));
    }

    public void dispatchItemPrepared(AudioPlayItem item) {
        playItemListeners.notify(getItemKey(item), listener -> {
            listener.onItemPrepared(item);
            return null;
        });
    }

    public void dispatchItemStarted(AudioPlayItem item) {
        playItemListeners.notify(getItemKey(item), listener -> {
            listener.onItemStarted(item);
            return null;
        });
    }

    public void updatePlaylist(List<AudioPlayItem> playlist, boolean shouldNotifyUi) {
        // The task captures the caller's list reference, so listeners see the list as it is when
        // the task runs.
        ApplicationUtil.postToMain(() -> broadcastPlaylistChanged(playlist, shouldNotifyUi));
    }

    public void updateAudioSet(LabeledPlayItem audioSetInfo) {
        ApplicationUtil.postToMain(() -> broadcastAudioSetChanged(audioSetInfo));
    }

    public void dispatchItemSeeked(AudioPlayItem item) {
        // A seek start reaches listeners as onItemStopped; onItemSeeked is sent by
        // dispatchItemSeekEnd.
        playItemListeners.notify(getItemKey(item), listener -> {
            listener.onItemStopped(item);
            return null;
        });
    }

    public void dispatchItemResumed(AudioPlayItem item) {
        playItemListeners.notify(getItemKey(item), listener -> {
            listener.onItemResumed(item);
            return null;
        });
    }

    public void dispatchItemSeekEnd(AudioPlayItem item) {
        playItemListeners.notify(getItemKey(item), listener -> {
            listener.onItemSeeked(item);
            return null;
        });
    }

    public void updateVolume(float progress) {
        ApplicationUtil.postToMain(() -> broadcastVolumeChanged(progress));
    }

    public void dispatchItemStopped(AudioPlayItem item) {
        playItemListeners.notify(getItemKey(item), listener -> {
            listener.onItemStopped(item);
            return null;
        });
    }

    /**
     * A blocked item does not play on, so its listeners see it as paused.
     */
    public void dispatchItemBlocking(AudioPlayItem item) {
        dispatchItemPaused(item);
    }

    public void dispatchItemPaused(AudioPlayItem item) {
        playItemListeners.notify(getItemKey(item), listener -> {
            listener.onItemPaused(item);
            return null;
        });
    }

    //////// listener setters
    public void removeListener(Marker2 listener) {
        // Posted like addListener, so the group lists change only in posted tasks, the same path
        // the broadcasts read them from.
        ApplicationUtil.postToMain(() -> removeListenerFromGroups(listener));
    }

    public void removeMessageListener(DefaultImplMessage message, AudioPlayListener listener) {
        // Takes effect at once and needs the same message key and listener object that were given
        // to addMessageListener.
        playItemListeners.remove(getMessageKey(message), listener);
    }

    public void addListener(Marker2 listener) {
        ApplicationUtil.postToMain(() -> addListenerToGroups(listener));
    }

    public void addMessageListener(DefaultImplMessage message, AudioPlayListener listener) {
        // Only per-item events reach this listener; group broadcasts need a separate addListener
        // call.
        playItemListeners.put(getMessageKey(message), listener);
    }


    //////// broadcast methods
    private void broadcastPlaylistChanged(List<AudioPlayItem> playlist, boolean shouldNotifyUi) {
        playlistListeners.forEach(listener -> {
            listener.onPlaylistChanged(playlist, shouldNotifyUi);
        });
    }

    private void broadcastItemCompleted(AudioPlayItem lastPlayed) {
        itemCompletionListeners.forEach(listener -> {
            listener.onItemCompleted(lastPlayed);
        });
    }

    private void broadcastAudioSetChanged(LabeledPlayItem audioSetInfo) {
        audioSetListeners.forEach(listener -> {
            listener.onAudioSetChanged(audioSetInfo);
        });
    }

    private void broadcastVolumeChanged(float progress) {
        volumeListeners.forEach(listener -> {
            listener.onVolumeChanged(progress);
        });
    }

    private void addListenerToGroups(Marker2 listener) {
        // The checks are independent, so a listener implementing two group interfaces joins both
        // lists, and one implementing none, such as a plain AudioPlayListener, is ignored.
        if (listener instanceof AudioPlayListeners.PlaylistListener) {
            playlistListeners.add((AudioPlayListeners.PlaylistListener) listener);
        }
        if (listener instanceof AudioPlayListeners.CompletionListener) {
            itemCompletionListeners.add((AudioPlayListeners.CompletionListener) listener);
        }
        if (listener instanceof AudioPlayListeners.AudioSetListener) {
            audioSetListeners.add((AudioPlayListeners.AudioSetListener) listener);
        }
        if (listener instanceof AudioPlayListeners.VolumeListener) {
            volumeListeners.add((AudioPlayListeners.VolumeListener) listener);
        }
    }

    private void removeListenerFromGroups(Marker2 listener) {
        // Mirrors addListenerToGroups, removing the listener from every group whose interface it
        // implements.
        if (listener instanceof AudioPlayListeners.PlaylistListener) {
            playlistListeners.remove((AudioPlayListeners.PlaylistListener) listener);
        }
        if (listener instanceof AudioPlayListeners.CompletionListener) {
            itemCompletionListeners.remove((AudioPlayListeners.CompletionListener) listener);
        }
        if (listener instanceof AudioPlayListeners.AudioSetListener) {
            audioSetListeners.remove((AudioPlayListeners.AudioSetListener) listener);
        }
        if (listener instanceof AudioPlayListeners.VolumeListener) {
            volumeListeners.remove((AudioPlayListeners.VolumeListener) listener);
        }
    }
}
