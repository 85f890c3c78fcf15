/*
 * Receives the lottery list reply for one tab. The packet content is parsed as ListLotteriesResp,
 * and a successful reply starts a LotteryListBuilder thread that reads this object's tab,
 * red-packet and dialog fields.
 */
package com.im.chat.chatwindow;

import com.google.protobuf.InvalidProtocolBufferException;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;

import im.chat.ListLotteriesResp;

class LotteryListCallback extends TcpReqObserver<ListLotteriesResp>
{
    final LotteryRecordActivity activity;
    final int tabIndex;
    final boolean redPacket;
    final long dialogId;


    LotteryListCallback(LotteryRecordActivity activity, boolean wait, Object[] params, int tabIndex,
                        boolean redPacket, long dialogId)
    {
        super(wait, params);
        this.activity = activity;
        this.tabIndex = tabIndex;
        this.redPacket = redPacket;
        this.dialogId = dialogId;
    }

    @Override
    public void onSuccess(ListLotteriesResp response)
    {
        new LotteryListBuilder(this, response).start();
    }

    @Override
    public ListLotteriesResp parseFromPB(Packet pkt) throws InvalidProtocolBufferException
    {
        return ListLotteriesResp.parseFrom(pkt.getContent());
    }

    /**
     * Failures run the base handling and then dismiss the activity's wait dialog, so it does not
     * stay open after an error or exception.
     */
    @Override
    public void onError(int status, Packet response)
    {
        super.onError(status, response);
        activity.dismissWaitDialogAsync();
    }

    @Override
    public void onException(Throwable cause, boolean networkError)
    {
        super.onException(cause, networkError);
        activity.dismissWaitDialogAsync();
    }
}
