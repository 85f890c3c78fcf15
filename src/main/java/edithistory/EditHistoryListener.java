package edithistory;

/**
 * Told when undo or redo becomes possible or impossible in an editor.
 */
public interface EditHistoryListener {
    void onUndoStateChanged(boolean enabled);

    void onRedoStateChanged(boolean enabled);
}
