/*
 * Adds list view events to the click callback: editing or removing a note, selection mode toggling
 * with a size, and view holder binding.
 */
package app.notebook.listener;

import androidx.recyclerview.widget.RecyclerView;

import com.im.notebook.model.NoteModel;

public interface NoteViewListener extends NoteBaseListener {

   /**
    * 待编辑的便签
    */
   void onNoteEdited(NoteModel model);

   void onNoteRemoved(NoteModel model);

   /**
    * 选择状态发生变化
    */
   void onSelectionChanged(boolean on, int size);

   /*
    * 绑定便签viewholder时的回调
    */
   void onNoteViewHolderBound(RecyclerView.ViewHolder holder);
}
