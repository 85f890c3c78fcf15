/*
 * Deletes a quick reply category as a background task: it sends the server delete through a
 * CategoryDbCallback, which on success starts CategoryPersistTask for the local delete and on
 * failure reports on the main thread. An exception while sending calls onFailed(false) directly.
 */
package com.im.chat.qiuckreply.engine;

import com.zenlenix.database.RowQRCategory;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;

/**
 * Task that deletes a QR category on the server and then locally.
 */
class SaveCategoryTask extends TaskRunner.ThreadTask {
    final RowQRCategory category;
    final QuickReplyMan.ResultCallback callback;
    final QuickReplyMan outer;

    SaveCategoryTask(QuickReplyMan quickReplyMan, RowQRCategory cat, QuickReplyMan.ResultCallback callback1) {
        category = cat;
        callback = callback1;
        outer = quickReplyMan;
    }

    @Override
    public void run() {
        try {
            CategoryDbCallback callback1 = new CategoryDbCallback(this);
            outer.requestOperator.deleteReply(category, callback1);
        } catch (Exception e) {
            LogUtils.logException(e);
            callback.onFailed(false);
        }
    }
}
