/*
 * Single callback for a note item being clicked, extended by NoteViewListener.
 */
package app.notebook.listener;

import com.im.notebook.model.NoteModel;

public interface NoteBaseListener {

   void onNoteClicked(NoteModel model);
}
