/*
 * Holds one BaseObservable per change type in a SparseArray keyed by the ChangeType value, all
 * built on the same ConversationManager2 store. Registration fans out: adding or removing a dialog
 * or folder listener offers it to every observable, and each observable decides whether to keep
 * it. Notification goes the other way, to the single observable of the given type, and a type with
 * no observable is dropped. The snooze observable is also held in its own field, so contains can
 * ask it directly.
 */
package com.im.chat.recent.observer;

import android.util.SparseArray;

import com.im.chat.recent.ConversationManager2;
import com.zenlenix.Marker2;

/**
 * The observables of one account's conversations, one per kind of change (ChangeType). A
 * listener is offered to all of them and kept by those whose listener type it is.
 */
public class ObserverManager {
    /**
     * SparseArray keys are ints, so a second put with the same ChangeType would replace the first
     * observable.
     */
    private final SparseArray<BaseObservable<?>> observables = new SparseArray<>();
    private final SnoozeObservable snoozeObservable;

    public ObserverManager(ConversationManager2 store) {
        observables.put(ChangeType.AIT, new AitObservable(store));
        observables.put(ChangeType.DESTRUCT_TIME, new DestructTimeObservable(store));
        observables.put(ChangeType.MUTE, new MuteObservable(store));
        observables.put(ChangeType.PIN, new PinObservable(store));
        observables.put(ChangeType.LEFT, new LeftObservable(store));
        observables.put(ChangeType.SECURED, new SecuredObservable(store));
        observables.put(ChangeType.DELETE, new DeleteObservable(store));
        observables.put(ChangeType.ARCHIVE, new ArchiveObservable(store));
        observables.put(ChangeType.FAIL_MESSAGE, new SendFailMessageObservable(store));
        // Also kept in a field so contains needs neither a lookup nor a cast.
        snoozeObservable = new SnoozeObservable(store);
        observables.put(ChangeType.SNOOZE, snoozeObservable);
        observables.put(ChangeType.REACTED, new ReactedObservable(store));
        observables.put(ChangeType.MESSAGE_LIMIT, new MessageLimitObservable(store));
        observables.put(ChangeType.TOPIC_CATEGORY, new TopicCategoryObservable(store));
        observables.put(ChangeType.TOPIC_ADD, new TopicAddObservable(store));
        observables.put(ChangeType.COPY_FORWARD_ENABLE, new CopyForwardEnableObservable(store));
        observables.put(ChangeType.SAVE_MEDIA_ENABLE, new SaveMediaEnableObservable(store));
        observables.put(ChangeType.SCREEN_SHOT_ENABLE, new ScreenshotEnableObservable(store));
    }

    public void addObserver(String dialogId, boolean topicParent, Marker2 listener) {
        for (int i = 0; i < observables.size(); i++) {
            // Every observable is offered the listener, whatever its type, so callers need not
            // know which change kinds a listener handles.
            observables.valueAt(i).addDialogObserver(dialogId, topicParent, listener);
        }
    }

    public void removeObserver(String dialogId, boolean topicParent, Marker2 listener) {
        for (int i = 0; i < observables.size(); i++) {
            observables.valueAt(i).removeDialogObserver(dialogId, topicParent, listener);
        }
    }

    public void addFolderObserver(String folderKey, String dialogId, Marker2 listener) {
        for (int i = 0; i < observables.size(); i++) {
            // The observable takes dialogId first, the reverse of this method's parameter order.
            observables.valueAt(i).addFolderObserver(dialogId, folderKey, listener);
        }
    }

    public void removeFolderObserver(String folderKey, String dialogId, Marker2 listener) {
        for (int i = 0; i < observables.size(); i++) {
            observables.valueAt(i).removeFolderObserver(dialogId, folderKey, listener);
        }
    }

    public void notifyObservers(String dialogId, boolean topicParent, int type, Object value) {
        // get returns null for a type with no observable, and the notification is then silently
        // dropped.
        BaseObservable<?> observable = observables.get(type);
        if (observable != null) {
            observable.notifyDialogChanged(dialogId, topicParent, value);
        }
    }

    public void dispatchChange(String dialogId, boolean topicParent, int type) {
        // Equivalent to notifyObservers with a null value, for changes that carry no payload.
        notifyObservers(dialogId, topicParent, type, null);
    }

    public void notifyFolder(String dialogId, String folderKey, int type, Object value) {
        BaseObservable<?> observable = observables.get(type);
        if (observable != null) {
            // Folder-level changes also reach only the observable registered for the given type.
            observable.notifyFolderChanged(dialogId, folderKey, value);
        }
    }

    /** The snooze mark of the dialog changed a moment ago, so its row stays shown for now. */
    public boolean contains(String dialogId) {
        // The answer comes straight from the snooze observable's own record of the dialog.
        return snoozeObservable.isSnoozed(dialogId);
    }
}
