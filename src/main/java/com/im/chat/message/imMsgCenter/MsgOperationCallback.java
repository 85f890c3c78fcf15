package com.im.chat.message.imMsgCenter;

import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.recent.ConversationRouter;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.model.ServerData.ErrorUtils;

/**
 * Request observer owned by an {@link IncomingMsgProcessor}: refreshes conversations on
 * success, shows an error tip on failure and saves receipt items in the background on exception.
 */
class MsgOperationCallback extends TcpReqObserver {

    final IncomingMsgProcessor processor;

    /**
     * For onException, extras must hold a List at index 0 and a boolean at index 1.
     */
    MsgOperationCallback(IncomingMsgProcessor processor, boolean flag, Object... extras) {
        super(flag, extras);
        this.processor = processor;
    }

    @Override
    public Object parseFromPB(Packet packet) {
        return null;
    }

    @Override
    public void onSuccess(Object data) {
        // Any successful reply refreshes all conversations; the parsed data is ignored.
        ConversationRouter.getInstance(userId).refreshConversations();
    }

    @Override
    public void onError(int errorCode, Packet packet) {
        // Error 400 shows no tip; every other code shows its error tip.
        if (errorCode != 400) {
            PopTipUtils.showShortToast(ErrorUtils.getErrorTipStrRes(errorCode));
        }
    }

    @Override
    public void onException(Throwable throwable, boolean flag) {
        // Receipt items are saved on a background task, reading this callback's extras.
        TaskRunner.submit(new ReplaceMessagesTask(this, null).setNeedCheckUser(true));
    }
}
