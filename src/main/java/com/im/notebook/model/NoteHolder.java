/*
 * Mutable box for one NoteModel that lets a note be set or replaced later; isEmpty reports when
 * none is held.
 */
package com.im.notebook.model;

public class NoteHolder {
    private NoteModel note;

    public NoteModel getNote() {
        return note;
    }

    public boolean isEmpty() {
        return note == null;
    }

    public void setNote(NoteModel note) {
        this.note = note;
    }

    public NoteHolder(NoteModel note) {
        this.note = note;

    }

    public NoteHolder() {
    }
}
