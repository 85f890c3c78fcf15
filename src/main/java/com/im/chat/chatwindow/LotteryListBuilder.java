/*
 * Turns a lottery list response into record rows off the UI thread and hands them to the
 * LotteryRecordActivity tab named by the callback. Each lottery's message is looked up in the
 * message cache or database to pick its title. The UI-thread step fills the adapter and asks for
 * the next page while the server reports more.
 */
package com.im.chat.chatwindow;

import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.model.DefaultImplMessage;

import im.Lottery;
import im.chat.ListLotteriesResp;

import java.util.ArrayList;
import java.util.List;

class LotteryListBuilder extends TaskRunner.ThreadTask
{
    final LotteryListCallback callback;
    final ListLotteriesResp response;

    LotteryListBuilder(LotteryListCallback callback, ListLotteriesResp response)
    {
        this.callback = callback;
        this.response = response;
    }
    /**
     * Tab 0 fills the participated list and any other tab fills the initiated list, dismissing the
     * wait dialog only for the latter. When the page holds lotteries and more remain, the last
     * lottery's create time becomes the cursor for the next request, so a page of 20 asks again
     * from the 20th lottery's time.
     */
    private void refreshLotteryList(int tabIndex, List list,
                boolean redPacket, ListLotteriesResp response, long dialogId)
    {
        LotteryRecordActivity.RecordAdapter adapter =
                (LotteryRecordActivity.RecordAdapter) (tabIndex == 0 ?
                        callback.activity.participatedList.getAdapter() : callback.activity.initiatedList.getAdapter());
        if (tabIndex == 0) {
            adapter.setItems(list, redPacket);
        } else {
            adapter.setItems(list, redPacket);
            callback.activity.dismissWaitDialogAsync();
        }

        if (response.getLotteriesCount() > 0 && response.getHasRemaining()) {
            callback.activity.requestRecords(dialogId,
                    response.getLotteries(response.getLotteriesCount() - 1).getCreateTime(),
                    tabIndex, false);
        }
    }

    /**
     * A missing or deleted message, or one without local content, is shown as deleted, using the
     * red-envelope wording when the lottery has a red packet; otherwise the title comes from the
     * message content.
     */
    @Override
    public void run()
    {
        List<LotteryRecordActivity.RecordItem> list = new ArrayList<>();
        String title2;
        boolean isDeleted = false;
        for (Lottery lottery : response.getLotteriesList()) {
            DefaultImplMessage message = ImMessageCache.getInstance(callback.activity.accountId).
                    getMsgByServerIdOrDb(lottery.getDialogId(), lottery.getMessageId());
            if (message == null ||
                    message.isDeleted() || message.getLocalMsgContentBean() == null) {
                title2 = lottery.hasRedPacket() ?
                        callback.activity.getString(R.string.lottery_deleted_red_envelopes) :
                        callback.activity.getString(R.string.lottery_deleted);
                isDeleted = true;
            } else {
                title2 = message.getLocalMsgContentBean().getLotteryTitle();
                isDeleted = false;
            }
            LotteryRecordActivity.RecordItem item = new LotteryRecordActivity.RecordItem(lottery, title2, isDeleted);
            list.add(item);
        }

        callback.activity.runOnUiThread(()-> refreshLotteryList(callback.tabIndex, list, callback.redPacket, response, callback.dialogId));
    }
}
