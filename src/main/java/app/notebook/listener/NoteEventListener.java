/*
 * Callbacks for note data changes: sync results, single or bulk updates and deletions, moves, and
 * category changes with a flag saying whether to sync.
 */
package app.notebook.listener;

import com.im.notebook.model.NoteModel;

import java.util.List;

/**
 * 便签业务事件的监听
 */
public interface NoteEventListener {

   void onNotesSynced(List<NoteModel> syncNew);

   void onNoteUpdated(NoteModel noteModel);

   void onNoteDeleted(NoteModel noteModel);

   void onNotesDeleted(List<NoteModel> parseArray);

   void onNotesMoved(List<NoteModel> toMove);

   void onCategoryChanged(String category, boolean needSync);
}
