package app.notebook.listener;

import com.im.notebook.model.NoteModel;

import java.util.List;

/**
 * Receives the query string together with its result list.
 */
public interface NoteQueryListener {

   /**
    * 查询结束后回调
    * @param queryString 查询关键字
    * @param result 查询结果
    */
   void onNotesLoaded(String queryString, List<NoteModel> result);
}
