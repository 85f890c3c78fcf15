/*
 * Holds back one SendMsgData batch until every message in it has been either handled or deleted
 * and endSend2 is set. reduceSurplus and removeSendMsg record progress and call checkSend, which
 * strips deleted messages and passes the rest to MsgManager.sendOrQueue, at most once.
 * appearError, removeAllMsg and removal of a batch's last message set the error flag, after which
 * checkSend does nothing. Before startSend2Step a removal takes the batch out of MsgManager's
 * orderedBatches; after it, the result goes through notifySendResult.
 */
package com.im.chat.message.imMsgCenter;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.StringUtils2;
import com.im.R;
import com.im.chat.message.model.DefaultImplMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WaitSendMsgFuture implements Serializable {
    /**
     * startSend2Step chooses which removal path runs; endSend2 must be true before checkSend will
     * send.
     */
    public boolean startSend2Step;
    public boolean endSend2;
    long userId;

    /**
     * wait send msgs whose handling has finished
     */
    private final List<DefaultImplMessage> handleFinishMsgs = new ArrayList<>();

    /**
     * wait send msg is deleted
     */
    public List<DefaultImplMessage> deleteMsgs = new ArrayList<>();

    private final MsgManager.SendMsgData sendMsgData;

    /**
     * Either flag turns checkSend into a no-op; sent is set when the send starts, so a batch is
     * handed to sendOrQueue at most once.
     */
    private boolean error;
    private boolean sent;

    public WaitSendMsgFuture(long userId, MsgManager.SendMsgData sendMsgData) {
        this.startSend2Step = false;
        this.endSend2 = false;
        this.userId = userId;
        this.sendMsgData = sendMsgData;
    }

    public synchronized void appearError(boolean fileDeleted, Throwable throwable, boolean directCallback) {
        error = true;
        MsgManager.getInstance(userId).onSendExceptionChecked(sendMsgData, fileDeleted, throwable, directCallback);
    }

    public void appearFileOfSendNotExist() {
        appearError(false, new Throwable(StringUtils2.getStringResource(R.string.fileupdownload_upload_file_not_exist)), false);
    }

    public synchronized void checkSend() {
        if (error || sent) {
            return;
        }

        List<DefaultImplMessage> sources = sendMsgData.msgs;
        if (sources != null && sources.size() > 0) {
            for (DefaultImplMessage msg : sendMsgData.msgs) {
                // Any message that is neither handled nor deleted ends the check; contains relies
                // on DefaultImplMessage equality.
                if (!handleFinishMsgs.contains(msg) && !deleteMsgs.contains(msg))
                    return;
            }
            // Even with every message accounted for, sending waits for endSend2, so a later
            // checkSend call is needed once it is set.
            if (!endSend2)
                return;
            sent = true;
            // Deleted messages are removed in place through the iterator, changing the batch's own
            // list.
            Iterator<DefaultImplMessage> it = sendMsgData.msgs.iterator();
            while (it.hasNext()) {
                DefaultImplMessage msg = it.next();
                if (deleteMsgs.contains(msg)) {
                    it.remove();
                }
            }
            // If every message was deleted nothing is sent, yet sent stays true; an empty or null
            // list leaves sent false.
            if (sendMsgData.msgs.size() > 0)
                MsgManager.getInstance(userId).sendOrQueue(sendMsgData);
        }
    }

    public synchronized void reduceSurplus(DefaultImplMessage msg) {
        handleFinishMsgs.add(msg);
        checkSend();
    }

    /**
     * userStop reaches notifySendResult only on the path after the second step has started.
     */
    public synchronized void removeAllMsg(boolean userStop) {
        error = true;
        if (startSend2Step) {
            MsgManager.getInstance(userId).notifySendResult(sendMsgData, userStop, true);
        } else {
            sendMsgData.deletedWhenSending = true;

            List<MsgManager.SendMsgData> msgs = MsgManager.getInstance(userId).orderedBatches.get(sendMsgData.orderedId);
            if (msgs != null)
                msgs.remove(sendMsgData);

        }
        // Both lists are cleared on either path; an exception from clearing is logged, not thrown.
        try {
            handleFinishMsgs.clear();
            sendMsgData.msgs.clear();
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    public synchronized void removeSendMsg(DefaultImplMessage msg) {
        if (null == msg) {
            return;
        }
        // The whole batch is cancelled only when msg is its sole message. Example: removing m from
        // [m] after the start notifies with userStop true and reports onSendFinished with code 2;
        // removing m from [m1, m] only drops m from the sending and failed records.
        if (sendMsgData.msgs.size() == 1 && sendMsgData.msgs.contains(msg)) {
            error = true;
            if (startSend2Step) {
                MsgManager.getInstance(userId).notifySendResult(sendMsgData, true, true);
                MsgManager.getInstance(userId).onSendFinished(msg.getDialogId(), sendMsgData, 2);
            } else {
                sendMsgData.deletedWhenSending = true;
                List<MsgManager.SendMsgData> msgs = MsgManager.getInstance(userId).orderedBatches.get(sendMsgData.orderedId);
                if (msgs != null)
                    msgs.remove(sendMsgData);
                MsgManager.getInstance(userId).removeSendingMsg(msg);
                MsgManager.getInstance(userId).removeSendFailMessage(msg);
            }
        } else {
            MsgManager.getInstance(userId).removeSendingMsg(msg);
            MsgManager.getInstance(userId).removeSendFailMessage(msg);
        }
        // Moving msg from handled to deleted lets checkSend count it as accounted for and strip
        // it. Example: with m1 handled and endSend2 set, removing m2 from [m1, m2] sends the batch
        // as [m1].
        try {
            handleFinishMsgs.remove(msg);
            deleteMsgs.add(msg);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        checkSend();
    }

}
