/*
 * Holds note models under a group id. The list is created on the first addNote, so getNotes
 * returns null until then or until setNotes, while getNoteCount reports 0 for a null list.
 */
package com.im.notebook.model;

import java.util.ArrayList;
import java.util.List;

public class NoteGroup {
    private List<NoteModel> notes;
    private String groupId;


    public void addNote(NoteModel note) {
        if (notes == null) {
            notes = new ArrayList<>();
        }
        notes.add(note);
    }

    public int getNoteCount() {
        return notes == null ? 0 : notes.size();
    }

    public List<NoteModel> getNotes() {
        return notes;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setNotes(List<NoteModel> notes) {
        this.notes = notes;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public NoteGroup(String groupId) {
        this.groupId = groupId;
    }
}
