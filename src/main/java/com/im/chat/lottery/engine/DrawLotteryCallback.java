/*
 * Handles the server's reply to a draw request for one local lottery row. Every outcome (success,
 * error or exception) removes the lottery id from the manager's drawingLotteryIds, so the same
 * lottery can be drawn again. On success it copies the finish time and the user's own share into
 * the row, then notifies listeners and saves the row through the manager. It then hands the
 * callback an int and starts a DrawUpdateTask that marks the chat message as opened.
 */
package com.im.chat.lottery.engine;

import androidx.annotation.NonNull;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.RowLottery;
import com.zenlenix.utils.LogUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;

import im.Lottery;
import im.chat.DrawLotteryResp;

class DrawLotteryCallback extends TcpReqObserver<DrawLotteryResp> {

    final LotteryManager manager;
    final RowLottery lottery;
    final CallbackUtils.CodeResultCallback callback;
    final DefaultImplMessage message;

    DrawLotteryCallback(LotteryManager manager, boolean tipError, Object[] objects, RowLottery lottery, CallbackUtils.CodeResultCallback callback, DefaultImplMessage message) {
        super(tipError, objects);
        this.manager = manager;
        this.lottery = lottery;
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void onSuccess(DrawLotteryResp resp) {
        //抽完，更新本地数据
        manager.drawingLotteryIds.remove(lottery.getLotteryId());
        // A missing response or lottery is reported as error -1, and the row is left unchanged.
        if (resp == null || !resp.hasLottery()) {
            callback.onError(-1);
            return;
        }
        Lottery proto = resp.getLottery();
        lottery.setFinish_time(proto.getFinishTime());
        // The value passed to the callback stays -1 when the reply carries no share for this user.
        int auth= -1;
        if (proto.hasRedPacket()) {
            LogUtils.debug(LotteryManager.TAG, "drawLottery, myShare: " + proto.getRedPacket().getMyShare());
            // Participation follows whether the reply has a share, so a draw that won nothing
            // clears the flag.
            lottery.setParticipated(proto.getRedPacket().hasMyShare());
            if (proto.getRedPacket().hasMyShare()) {
                Lottery.RedPacket.Share share = proto.getRedPacket().getMyShare();
                lottery.getRedEnv().my_share = new RowLottery.RedPacket.Share(share.getUserId(), share.getAmount(), share.getCreateTime());
                // For a red packet the result is the share amount cast to int. For a prize it is
                // the prize index.
                auth= (int) share.getAmount();
            }
        } else {
            LogUtils.debug(LotteryManager.TAG, "drawLottery, myShare: " + proto.getPrize().getMyShare());
            lottery.setParticipated(proto.getPrize().hasMyShare());
            if (proto.getPrize().hasMyShare()) {
                Lottery.Prize.Share share = proto.getPrize().getMyShare();
                lottery.getPrize().my_share = new RowLottery.Prize.Share(share.getUserId(), share.getPrizeIndex(), share.getCreateTime());
                auth= share.getPrizeIndex();
            }
        }
        // Listeners are notified before the save. Both calls go through the manager, which reposts
        // the notification to the UI thread and moves the store write off the main thread.
        manager.notifyChanged(lottery);
        manager.saveLottery(lottery);
        callback.onResult(auth);
        //更新消息的开启状态
        new DrawUpdateTask(this, proto).start();
    }

    @Override
    public DrawLotteryResp parseFromPB(@NonNull Packet packet) throws InvalidProtocolBufferException {
        return DrawLotteryResp.parseFrom(packet.getContent());
    }

    @Override
    public void onError(int errorCode, Packet packet) {
        // The id is released only after the base class has handled the error.
        super.onError(errorCode, packet);
        manager.drawingLotteryIds.remove(lottery.getLotteryId());
        callback.onError(errorCode);
    }

    @Override
    public void onException(Throwable throwable, boolean rePkg) {
        super.onException(throwable, rePkg);
        manager.drawingLotteryIds.remove(lottery.getLotteryId());
        callback.onError(-1);
    }
}
