package com.im.chat.qiuckreply.engine;

/**
 * Callback that fires after the server-side delete of a keyword completes.
 */
class KeywordDbCallback implements QuickReplyNetworkClient.VoidCallback {
    final SaveKeywordTask task;

    KeywordDbCallback(SaveKeywordTask saveKeywordTask) {
        task = saveKeywordTask;
    }

    /**
     * Unlike the category path, this failure shows no tip and is reported on the calling thread,
     * with shouldRetry true only for code 2.
     */
    @Override
    public void onFailed(int i) {
        task.callback.onFailed(i == 2);
    }

    @Override
    public void onSuccess() {
        // Server delete confirmed; remove the keyword locally.
        new KeywordPersistTask(this).setTag(QuickReplyMan.TASK_TAG).start();
    }
}
