/*
 * Background task that marks the lottery's chat message as opened and saves it through the
 * per-user message cache. When the draw callback carried no message, it looks the message up from
 * the row's dialog id and the proto's message id.
 */
package com.im.chat.lottery.engine;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.model.DefaultImplMessage;

import im.Lottery;

class DrawUpdateTask extends TaskRunner.ThreadTask {
    final Lottery lottery;
    final DrawLotteryCallback outer;

    DrawUpdateTask(DrawLotteryCallback outer, Lottery lottery) {
        this.outer = outer;
        this.lottery = lottery;
    }

    @Override
    public void run() {
        DefaultImplMessage message = outer.message;
        if (message == null) {
            // Falls back to the cache or database lookup. If that finds nothing too, the task does
            // nothing.
            message = ImMessageCache.getInstance(outer.manager.userId).getMsgByServerIdOrDb(outer.lottery.getDialog_id(), lottery.getMessageId());
        }
        if (message != null) {
            LogUtils.debug(LotteryManager.TAG, "drawLottery, update message");
            message.setLotteryHasOpen(true);
            ImMessageCache.getInstance(outer.manager.userId).saveMsg(message);
        }
    }
}
