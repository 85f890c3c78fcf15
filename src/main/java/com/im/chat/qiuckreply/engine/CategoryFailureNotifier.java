package com.im.chat.qiuckreply.engine;

import com.zenlenix.utils.PopTipUtils;
import com.im.R;

/**
 * Runnable that notifies the caller of delete failure on the main thread.
 */
class CategoryFailureNotifier implements Runnable {
    final CategoryDbCallback dbCallback;
    final int resultCode;

    CategoryFailureNotifier(CategoryDbCallback dbCallback, int statusCode) {
        this.dbCallback = dbCallback;
        resultCode = statusCode;
    }

    @Override
    public void run() {
        // The failure tip is shown before the callback runs, and shouldRetry is true only for code
        // 2.
        PopTipUtils.showShortToastRes(R.string.fail);
        dbCallback.task.callback.onFailed(resultCode == 2);
    }
}
