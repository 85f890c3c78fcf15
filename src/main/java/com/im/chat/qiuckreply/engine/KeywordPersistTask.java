package com.im.chat.qiuckreply.engine;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.TaskRunner;

/**
 * Background task that removes the keyword from the local database.
 */
class KeywordPersistTask extends TaskRunner.ThreadTask {
    final KeywordDbCallback dbCallback;

    KeywordPersistTask(KeywordDbCallback callback) {
        dbCallback = callback;
    }

    @Override
    public void run() {
        // The local row is deleted before success is posted. The success callback is posted to the
        // main thread before the listener callbacks.
        dbCallback.task.outer.dbOperator.deleteKeyword(dbCallback.task.keyword);
        // Report success on the main thread.
        ApplicationUtil.runOnMain(new KeywordSuccessNotifier(this));
        dbCallback.task.outer.listeners.notifyKeywordDeleted(dbCallback.task.keyword);
    }
}
