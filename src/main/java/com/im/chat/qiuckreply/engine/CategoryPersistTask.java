/*
 * Runs off the main thread after the server deletes a category: removes it from the local
 * repository, calls the caller's onSuccess on this thread, then notifies category listeners.
 */
package com.im.chat.qiuckreply.engine;

import com.zenlenix.utils.TaskRunner;

/**
 * Background task that executes the local database deletion for the category.
 */
class CategoryPersistTask extends TaskRunner.ThreadTask {
    final CategoryDbCallback dbCallback;

    CategoryPersistTask(CategoryDbCallback callback) {
        dbCallback = callback;
    }

    @Override
    public void run() {
        dbCallback.task.outer.dbOperator.deleteCategory(dbCallback.task.category);
        dbCallback.task.callback.onSuccess(dbCallback.task.category);
        dbCallback.task.outer.listeners.notifyCategoryDeleted(dbCallback.task.category);
    }
}
