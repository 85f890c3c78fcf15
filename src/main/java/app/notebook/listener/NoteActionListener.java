package app.notebook.listener;

import com.im.notebook.model.NoteModel;

/**
 * 便签事件回调接口
 * 1. 点击某个条目
 * 2. 打开便签
 */
public interface NoteActionListener {

   /**
    * 点击某个条目事件
    */
   void onNoteClicked(NoteModel model);

   /**
    * 打开便签事件
    */
   void onNoteOpened(NoteModel open);
}
