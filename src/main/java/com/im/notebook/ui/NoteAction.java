package com.im.notebook.ui;

import com.im.notebook.model.NoteModel;

/**
 * Callbacks from the note list to the activity that hosts it.
 */
public interface NoteAction {

    /**
     * Asks the host to open the given note.
     */
    void onNoteSelected(NoteModel noteModel);

    /**
     * Reports the multi-select state and the current selection count.
     */
    void onMultiSelectChanged(boolean multiSelect, int selectedCount);
}
