/*
 * Handles the server's reply to a pin or unpin request. On success it updates local pin state
 * through a PinUpdateTask on a new thread and reports success to the caller's SendCallback. Server
 * errors and exceptions are turned into onFailed codes.
 */
package com.im.chat.message.imMsgCenter;

import com.zenlenix.utils.LogUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;

 class SendResultCallback extends TcpReqObserver<Object> {
     final MsgManager outer;
     final boolean pin;
     final String dialogId;
     final long msgId;
     final MsgManager.SendCallback callback;

     SendResultCallback(MsgManager manager, boolean observerFlag, Object[] observerArgs, boolean pin, String dialogId, long msgId, MsgManager.SendCallback callback) {
        super(observerFlag, observerArgs);
         this.outer = manager;
         this.pin = pin;
         this.dialogId = dialogId;
         this.msgId = msgId;
         this.callback = callback;
    }

    /**
     * The response body is not parsed, so onSuccess receives null; the data it needs is held in
     * this object's fields.
     */
    @Override
    public Object parseFromPB(Packet pack) throws InvalidProtocolBufferException {
        return null;
    }

    @Override
    public void onSuccess(Object response) {
        // The local update runs on its own thread, so callback.onSuccess can run before the pin
        // change has been applied.
        new Thread(new PinUpdateTask(this)).start();
        this.callback.onSuccess();
    }
    @Override
    public void onError(int err, Packet pack) {
        // Maps 400 to 4, 18601 to 1, 18602 to 0, and any other code to 5.
        switch(err) {
            case 400:
                this.callback.onFailed(4);
                break;
            case 18601:
                this.callback.onFailed(1);
                break;
            case 18602:
                this.callback.onFailed(0);
                break;
            default:
                this.callback.onFailed(5);
        }

    }

    @Override
    public void onException(Throwable e, boolean maybeResend) {
        // When a resend is possible the caller gets 2 and nothing is logged; otherwise it gets 5
        // and the stack trace is logged.
        if (maybeResend) {
            this.callback.onFailed(2);
        } else {
            this.callback.onFailed(5);
            LogUtils.printStackTrace(e);
        }

    }
}
