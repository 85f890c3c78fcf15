/*
 * Implements every NoteEventListener callback with an empty body, so subclasses override only the
 * events they need; being abstract, it must be subclassed.
 */
package app.notebook.listener;

import com.im.notebook.model.NoteModel;

import java.util.List;

/**
 * 做一层适配，按需覆盖即可
 */

public abstract class NoteEventAdapter implements NoteEventListener {

   @Override
   public void onNotesSynced(List<NoteModel> syncNew) {
   }

   @Override
   public void onNoteUpdated(NoteModel noteModel) {
   }

   @Override
   public void onNoteDeleted(NoteModel noteModel) {
   }

   @Override
   public void onNotesDeleted(List<NoteModel> parseArray) {
   }

   @Override
   public void onNotesMoved(List<NoteModel> toMove) {
   }

   @Override
   public void onCategoryChanged(String category, boolean needSync) {
   }
}
