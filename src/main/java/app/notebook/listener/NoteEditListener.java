/*
 * Callbacks receiving a note when it is saved or pinned.
 */
package app.notebook.listener;

import com.im.notebook.model.NoteModel;

public interface NoteEditListener {

   /**
    * 保存便签
    */
   void onNoteSaved(NoteModel model);

   void onNotePinned(NoteModel pinned);
}
