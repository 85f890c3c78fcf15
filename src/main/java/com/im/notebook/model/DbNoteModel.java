/*
 * Wraps a database row as a NoteModel whose display title is always the default title text.
 */
package com.im.notebook.model;

import com.zenlenix.database.RowNote;

public class DbNoteModel extends NoteModel {
    public DbNoteModel(RowNote noteData) {
        super(noteData);
    }


    /**
     * 获取展示的title
     */
    @Override
    public String getDisplayTitle() {
        return NoteTexts.getDefaultTitle();
    }
}
