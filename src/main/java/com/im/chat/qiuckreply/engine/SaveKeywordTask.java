/*
 * Deletes a quick reply keyword as a background task: it sends the server delete through a
 * KeywordDbCallback, which on success starts KeywordPersistTask for the local delete and on
 * failure calls onFailed. An exception while sending calls onFailed(false) directly.
 */
package com.im.chat.qiuckreply.engine;

import com.zenlenix.database.RowQRKeyword;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;

/**
 * Task that deletes a QR keyword on the server and then locally.
 */
class SaveKeywordTask extends TaskRunner.ThreadTask {
    final RowQRKeyword keyword;
    final QuickReplyMan.ResultCallback callback;
    final QuickReplyMan outer;

    SaveKeywordTask(QuickReplyMan quickReplyMan, RowQRKeyword qr_keyword, QuickReplyMan.ResultCallback callback1) {
        keyword = qr_keyword;
        callback = callback1;
        outer = quickReplyMan;
    }

    @Override
    public void run() {
        try {
            KeywordDbCallback callback1 = new KeywordDbCallback(this);
            outer.requestOperator.deleteReply(keyword, callback1);
        } catch (Exception e) {
            LogUtils.logException(e);
            callback.onFailed(false);
        }
    }
}
