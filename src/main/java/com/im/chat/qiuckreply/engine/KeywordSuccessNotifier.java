package com.im.chat.qiuckreply.engine;

/**
 * Runnable that delivers the success callback for keyword deletion on the main thread.
 */
class KeywordSuccessNotifier implements Runnable {
    final KeywordPersistTask persistTask;

    KeywordSuccessNotifier(KeywordPersistTask task) {
        persistTask = task;
    }

    @Override
    public void run() {
        // Reports the keyword object that was passed in, not a row reloaded from the database.
        persistTask.dbCallback.task.callback.onSuccess(persistTask.dbCallback.task.keyword);
    }
}
