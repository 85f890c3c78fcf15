/*
 * Two callbacks for a task ending in error or finishing.
 */
package app.notebook.listener;

/**
 * 进度回调
 */
public interface ProgressListener {

   void onError();

   void onFinish();
}
