/*
 * Pair of callbacks marking the start and end of a sync.
 */
package app.notebook.listener;

public interface SyncCallback {

   void onSyncStart();

   void onSyncEnd();
}
