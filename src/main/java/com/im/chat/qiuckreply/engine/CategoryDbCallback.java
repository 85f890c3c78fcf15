package com.im.chat.qiuckreply.engine;

import com.zenlenix.utils.ApplicationUtil;

/**
 * Callback that runs the local database deletion after the server-side delete succeeds.
 */
class CategoryDbCallback implements QuickReplyNetworkClient.VoidCallback {
    final SaveCategoryTask task;

    CategoryDbCallback(SaveCategoryTask task) {
        this.task = task;
    }

    /**
     * Code 2 alone maps to shouldRetry true, in CategoryFailureNotifier.
     */
    @Override
    public void onFailed(int i) {
        // Report the failure on the main thread.
        ApplicationUtil.runOnMain(new CategoryFailureNotifier(this, i));
    }

    @Override
    public void onSuccess() {
        // Server delete confirmed; remove the category locally.
        new CategoryPersistTask(this).setTag(QuickReplyMan.TASK_TAG).start();
    }
}
