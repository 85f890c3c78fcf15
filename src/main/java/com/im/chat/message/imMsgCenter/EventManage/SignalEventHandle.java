/*
 * Handles the results of signal-protocol encryption and decryption, and requests to decrypt
 * messages again, all delivered as EventBus events. registerSignalObservers subscribes one
 * callback to five topics. That callback moves each event onto a TaskRunner worker, reads the user
 * id from the event, and branches on the topic name. On each branch it either writes decrypted
 * content into cached messages, finishes or retries a pending send, or starts new decrypt calls.
 * The branches share the static key constants and the DecriptTypeEnum and EncryptTypeEnum values,
 * which travel in each result's extras map to choose what is done. processDecryptedMessage and
 * applyEncryptInfo are the helpers the callback uses for the two main success paths.
 */
package com.im.chat.message.imMsgCenter.EventManage;

import android.text.TextUtils;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NetworkUtils;
import com.zenlenix.utils.StringUtils2;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.chatwindow.list.vote.VotePollManager;
import com.im.chat.lottery.engine.LotteryManager;
import com.im.chat.message.constant.MsgDirectionEnum;
import com.im.chat.message.constant.MsgSignalStateEnum;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.imMsgCenter.ChatMsgLoader;
import com.im.chat.message.imMsgCenter.DecryptFuture;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.imMsgCenter.IncomingMsgProcessor;
import com.im.chat.message.imMsgCenter.MsgCenter;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.signal.SignalEvents;
import com.im.common.network.tcp.TcpClient;
import com.im.model.message.ImContentData;
import com.im.user.uinfo.UserAccountManager2;
import com.util.GsonHelper;

import java.util.List;

/**
 * Holds only static members; nothing runs until registerSignalObservers has been called, and every
 * piece of work happens on TaskRunner threads keyed by TAG.
 */
public class SignalEventHandle {

    /**
     * Serves as the log tag and as the TaskRunner pool key under which every event is queued.
     */
    public final static String TAG = "SignalEventHandle";
    /**
     * Despite its name, this value is passed to TaskRunner.setPoolSize as the pool size for TAG
     * each time an event arrives.
     */
    public final static int logLevel = 5;
    /**
     * These strings are keys into the extras map carried by decrypt, encrypt and dialog results,
     * and the handler reads values back by these exact strings. A value stored under a different
     * key arrives here as null: Booleans then default to false and listeners are skipped.
     */
    public final static String keyDecryptType = "key_decryptType";
    public final static String keyRecvMsgData = "key_recvMsgData";
    public final static String keySendMsgData = "key_sendMsgData";
    public final static String keyRelatedId = "key_relatedId";

    public final static String keySyncMsg = "key_syncMsg";
    public final static String keySendMulti = "key_sendMulti";
    /**
     * When the value is true, a successful decrypt also sends notifyReDecryptSucc, so open views
     * can refresh a message that failed before.
     */
    public final static String keyRedecrypt = "key_redecrypt"; //是否重新解密
    public final static String keyServertype = "key_servertype";
    /**
     * Holds a MsgManager.DecryptCallback that is read only in the decryptOfOriginPBMsg branch.
     */
    public final static String keyHandleDecryptOfOriginPBMsgCallback = "key_handleDecryptOfOriginPBMsgCallback"; //handleDecryptOfOriginPBMsg的解密回调
    public final static String keyAloneEncryptListener = "key_aloneEncryptListener";
    /**
     * Holds an EncryptTypeEnum that chooses the branch of the encrypt-result switch.
     */
    public final static String keyEncryptType = "key_encryptType";//加密类型区分

    /**
     * Builds one shared callback and subscribes it to all five signal topics under a single flag
     * key. Calling it again subscribes the same callback and key again; how EventBus treats a
     * repeated key is not decided here.
     */
    public static void registerSignalObservers() {
        //信令加解密相关事件的回调
        EventBus.EventCallback callbackDecriptResult = new EventBus.EventCallback() {
            @Override
            public void onEvent(final EventBus.Event event) {
                // The pool size is set again on every event, before the submit.
                TaskRunner.setPoolSize(TAG, SignalEventHandle.logLevel);
                // The work leaves the EventBus thread, so message and cache updates below run on a
                // TaskRunner worker; the event itself is passed in as the task's input data.
                TaskRunner.submit(TAG, new TaskRunner.TaskCallback(event) {

                    @Override
                    public Object run(Object inputData) throws InterruptedException {
                        // Any Exception from the branches below is logged and swallowed, so one
                        // bad event never reaches TaskRunner and never blocks later events.
                        try {

                            EventBus.Event evt = (EventBus.Event) inputData;
                            // The event's delay field carries the owning user id. Every
                            // MsgManager, ImMessageCache and MsgCenter instance below is looked up
                            // per user with this id.
                            long userId = evt.delay;

                            // A zero or negative id stops the task at once, before any branch
                            // runs.
                            if (userId <= 0) {
                                LogUtils.error2("the userid <= 0,signaleventhandle eventType:" + evt.target);
                                return null;
                            }

                            // String.valueOf turns a null target into the text "null", which
                            // matches no case, so such events are ignored.
                            switch (String.valueOf(evt.target)) {
                                case "signal_decrypt_result":
                                    Object obj = evt.payload;
                                    // A MsgInsertParams payload is a reply-decrypt result made
                                    // elsewhere. It goes straight to applyReplyDecryptResult,
                                    // skips the extras lookup, and calls no consumeDecryptFuture.
                                    if (obj instanceof MsgManager.MsgInsertParams) {
                                        MsgManager.getInstance(userId)
                                                .applyReplyDecryptResult((MsgManager.MsgInsertParams) obj, false);
                                        return null;
                                    }

                                    SignalEvents.DecryptResult result = (SignalEvents.DecryptResult) evt.payload;
                                    // Any payload that is not MsgInsertParams is cast to
                                    // DecryptResult. Its extras give the decrypt type, the target
                                    // message and the two flags.
                                    DecriptTypeEnum decryptType = (DecriptTypeEnum) result.extras.get(SignalEventHandle.keyDecryptType);
                                    DefaultImplMessage defaultImplMessage = (DefaultImplMessage) result.extras.get(SignalEventHandle.keyRecvMsgData);
                                    Boolean syncMsg = (Boolean) result.extras.get(SignalEventHandle.keySyncMsg);
                                    // A missing flag is treated as false.
                                    syncMsg = syncMsg == null ? false : syncMsg;
                                    Boolean redecrypt = (Boolean) result.extras.get(SignalEventHandle.keyRedecrypt);
                                    redecrypt = redecrypt == null ? false : redecrypt;
                                    //content是解密后的结果内容
                                    String content = result.getErrorMessage();
                                    // consumeDecryptFuture(decryptType) runs on each way out of
                                    // this try: when the user is invalid, in the catch before the
                                    // rethrow, and after the switch. It also runs when a branch
                                    // does nothing.
                                    try {
                                        // If the account is no longer valid, the future is still
                                        // consumed but nothing is written to the message.
                                        if (!UserAccountManager2.getInstance().isUserValid(userId)) {
                                            if (defaultImplMessage != null) {
                                                defaultImplMessage.consumeDecryptFuture(decryptType);
                                            }
                                            return null;
                                        }

                                        // Only push-delivered messages log the hash codes of their
                                        // pending decrypt futures, so their completion can be
                                        // matched in the file log.
                                        if (defaultImplMessage.isComeFromPush()) {
                                            String futuresStr = ",decryptFuture:";
                                            if (defaultImplMessage.decryptFutures != null) {
                                                String futures = "";
                                                for (DecryptFuture decryptFuture : defaultImplMessage.decryptFutures) {
                                                    // A null future adds an empty entry, so the list
                                                    // keeps one comma per slot; for example [f, null]
                                                    // gives "<hash>,,".
                                                    futures = futures + (decryptFuture == null ? "" : decryptFuture.hashCode()) + ",";
                                                }
                                                futuresStr += futures;
                                            }
                                            LogUtils.writeToFileAsync("DecriptResult-event", "dialogid:" + defaultImplMessage.getDialogId() + ",msgid:" + defaultImplMessage.getMsgServerId() + ",msgtype:" + defaultImplMessage.getServerType() + futuresStr);
                                        }
                                        // A null decryptType makes this switch throw. The catch
                                        // below then consumes the future with null and rethrows,
                                        // and the outer catch logs it.
                                        switch (decryptType) {
                                            case normlDecript:
                                                //正常的解密结果
                                                boolean bParseFail = false;
                                                // The two flags are kept apart so the UI text can
                                                // tell a parse error from a key failure.
                                                boolean bDecryptFail = false;
                                                // A message already in the normal state is handled
                                                // even when this decrypt failed.
                                                // processDecryptedMessage then gets
                                                // bAlreadyParsed=true, skips parsing and returns
                                                // true, so an earlier good result is never marked as
                                                // failed.
                                                if (result.isSuccess || defaultImplMessage.getMsgSignalStateEnum() == MsgSignalStateEnum.normal.getValue()) {
                                                    if (!processDecryptedMessage(userId, defaultImplMessage, redecrypt, result, defaultImplMessage.getMsgSignalStateEnum() == MsgSignalStateEnum.normal.getValue())) {
                                                        bParseFail = true;
                                                    }
                                                } else {
                                                    bDecryptFail = true;
                                                }

                                                //解密或解析失败
                                                if ((bParseFail || bDecryptFail) && defaultImplMessage.getMsgSignalStateEnum() != MsgSignalStateEnum.normal.getValue()) {
                                                    // This block runs only for messages not in the
                                                    // normal state. Example: isSuccess=false,
                                                    // canRetry=true gives
                                                    // unableRecoveredDecryptFail=false and the
                                                    // wait-and-retry string; canRetry=false gives true
                                                    // and the permanent-failure string.
                                                    String decryptFailStr = "";
                                                    if (bParseFail) {
                                                        // A parse failure keeps the literal English text and
                                                        // leaves the extend-data flag as it is; only decrypt
                                                        // failures change it.
                                                        decryptFailStr = "parse msg content fail";
                                                    } else {
                                                        defaultImplMessage.getExtendDataBean().unableRecoveredDecryptFail = !result.canRetry;
                                                        // The changed extend-data bean is written back so
                                                        // the can't-recover flag survives a reload.
                                                        defaultImplMessage.updateExtendData(defaultImplMessage.getExtendDataBean());
                                                        if (result.canRetry) {
                                                            decryptFailStr = StringUtils2.getStringResource(R.string.str_decrypt_wait_retry);
                                                        } else {
                                                            decryptFailStr = StringUtils2.getStringResource(R.string.str_decrypt_fail);
                                                        }
                                                    }
                                                    // The decrypt error code and the chosen string are
                                                    // stored on the message through the cache.
                                                    ImMessageCache.getInstance(userId).markDecryptFail(defaultImplMessage, result.errorCode, decryptFailStr);
                                                }
                                                break;

                                            // An edit event carries new content for a message that
                                            // already exists, and applyEditDecryptResult applies
                                            // it to that message.
                                            case editContentDecript:
                                                //解密成功
                                                if (result.isSuccess) {
                                                    // An empty decrypted string is ignored and the
                                                    // message is left untouched; no failure state is
                                                    // set.
                                                    if (!TextUtils.isEmpty(content)) {
                                                        // The pattern is the six-character text backslash,
                                                        // u, 2028 (the Java escape is doubled), not the
                                                        // U+2028 character. Each such run in the decrypted
                                                        // text becomes a newline.
                                                        content = content.replace("\\u2028", "\n");
                                                        // The state is set to normal before saveMsg, so the
                                                        // cached copy is stored already decrypted.
                                                        defaultImplMessage.setMsgSignalStateEnum(MsgSignalStateEnum.normal.getValue());
                                                        defaultImplMessage.setContent(content);
                                                        ImMessageCache.getInstance(userId).saveMsg(defaultImplMessage);
                                                        // The method returns the original message the edit
                                                        // applies to, or null. Only a non-null original, on
                                                        // a re-decrypt pass, sends the success notice for
                                                        // that original's dialog.
                                                        DefaultImplMessage mOrignMessage = MsgManager
                                                                .getInstance(userId).applyEditDecryptResult(defaultImplMessage, syncMsg);
                                                        if (mOrignMessage != null && redecrypt) {
                                                            MsgCenter.getInstance(userId, mOrignMessage.isScheduleData()).notifyReDecryptSucc(mOrignMessage.getDialogId(), mOrignMessage);
                                                        }
                                                    }
                                                } else {
                                                    // A failed edit decrypt is recorded only when the
                                                    // edit message is not already normal, just as in the
                                                    // normal branch.
                                                    if (defaultImplMessage.getMsgSignalStateEnum() != MsgSignalStateEnum.normal.getValue()) {
                                                        defaultImplMessage.getExtendDataBean().unableRecoveredDecryptFail = !result.canRetry;
                                                        defaultImplMessage.updateExtendData(defaultImplMessage.getExtendDataBean());
                                                        String decryptFailStr = "";
                                                        if (result.canRetry) {
                                                            decryptFailStr = StringUtils2.getStringResource(R.string.str_decrypt_wait_retry);
                                                        } else {
                                                            decryptFailStr = StringUtils2.getStringResource(R.string.str_decrypt_fail);
                                                        }
                                                        ImMessageCache.getInstance(userId).markDecryptFail(defaultImplMessage, result.errorCode, decryptFailStr);
                                                    }
                                                }
                                                break;
                                            // For a system notice, the decrypted text goes to
                                            // handleSystemMsgRelate. On failure nothing is
                                            // recorded, and only the future is consumed.
                                            case systemMsgRelate:
                                                //解密成功
                                                if (result.isSuccess) {
                                                    if (!TextUtils.isEmpty(content)) {
                                                        content = content.replace("\\u2028", "\n");
                                                    }
                                                    DefaultImplMessage decryptSystemRelateMsg = defaultImplMessage;
                                                    // content may be null or empty here;
                                                    // handleSystemMsgRelate receives it unchanged in
                                                    // that case.
                                                    MsgManager.getInstance(userId).handleSystemMsgRelate(decryptSystemRelateMsg, content);
                                                }
                                                break;
                                            // Decrypts the quoted original inside a reply. The
                                            // result is written to the reply state of the same
                                            // message through setReplyNormal or
                                            // setReplyDecryptFail, not to its main state.
                                            case replyOriginContentDecript:
                                                //解密成功
                                                if (result.isSuccess) {
                                                    if (!TextUtils.isEmpty(content)) {
                                                        content = content.replace("\\u2028", "\n");
                                                    }
                                                    //合并消息需要写回子消息个数
                                                    if (defaultImplMessage.decryptReplyHeaderTempPassCombinedChildCount > 0) {
                                                        // The count is put back by parsing the decrypted
                                                        // JSON, setting combinedCount on its source data,
                                                        // and serializing again. Example: with a count of 3,
                                                        // content {"sourceData":{...}} is rewritten with
                                                        // combinedCount 3 before it is saved.
                                                        ImContentData mImageData = GsonHelper.getInstance().fromJson(content, ImContentData.class);
                                                        // If the JSON has no source data, the content is
                                                        // saved without the count.
                                                        if (mImageData != null && mImageData.getSourceData() != null) {
                                                            mImageData.getSourceData().setCombinedCount(defaultImplMessage.decryptReplyHeaderTempPassCombinedChildCount);
                                                            content = GsonHelper.getInstance().toJson(mImageData);
                                                        }
                                                    }

                                                    ImMessageCache.getInstance(userId).setReplyNormal(defaultImplMessage, content);
                                                    if (redecrypt) {
                                                        MsgCenter.getInstance(userId, defaultImplMessage.isScheduleData()).notifyReDecryptSucc(defaultImplMessage.getDialogId(), defaultImplMessage);
                                                    }

                                                } else {
                                                    // Unlike the normal and edit branches, this failure
                                                    // path does not check the main signal state before
                                                    // recording the reply failure.
                                                    defaultImplMessage.getExtendDataBean().unableRecoveredDecryptFail = !result.canRetry;
                                                    defaultImplMessage.updateExtendData(defaultImplMessage.getExtendDataBean());
                                                    String decryptFailStr = "";
                                                    if (result.canRetry) {
                                                        decryptFailStr = StringUtils2.getStringResource(R.string.str_decrypt_wait_retry);
                                                    } else {
                                                        decryptFailStr = StringUtils2.getStringResource(R.string.str_decrypt_fail);
                                                    }
                                                    // The reply part is marked failed with the same
                                                    // retry-dependent string, and the error code is
                                                    // kept.
                                                    ImMessageCache.getInstance(userId).setReplyDecryptFail(defaultImplMessage, result.errorCode, decryptFailStr);
                                                }
                                                break;
                                            // This branch touches no message state. It decrypts an
                                            // embedded original message for a caller and hands the
                                            // parsed content back through the callback in extras.
                                            case decryptOfOriginPBMsg:
                                                MsgManager.DecryptCallback callback = (MsgManager.DecryptCallback) result.extras.get(keyHandleDecryptOfOriginPBMsgCallback);
                                                // With no callback stored, the result is dropped.
                                                if (callback != null) {
                                                    DefaultImplMessage originmsg = null;
                                                    //解密成功
                                                    if (result.isSuccess) {
                                                        if (!TextUtils.isEmpty(content)) {
                                                            content = content.replace("\\u2028", "\n");
                                                            originmsg = MsgManager.parseOriginMsg(null, content);
                                                        }
                                                    }
                                                    // The callback always gets the raw result. The
                                                    // content it gets is null when decryption failed,
                                                    // when the text was empty, or when parseOriginMsg
                                                    // returned null.
                                                    callback.onDecrypted(result, originmsg == null ? null : originmsg.getImContentData());
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    } catch (Throwable e) {
                                        if (defaultImplMessage != null) {
                                            // A null message has no future to consume, but the
                                            // exception is still rethrown so the outer catch logs
                                            // it.
                                            defaultImplMessage.consumeDecryptFuture(decryptType);
                                        }
                                        throw e;
                                    }
                                    // Any branch that ends normally reaches this consume,
                                    // including the default case.
                                    defaultImplMessage.consumeDecryptFuture(decryptType);
                                    break;
                                case "signal_encrypt_result":

                                    // Unlike the decrypt branch, an invalid user here simply drops
                                    // the result.
                                    if (!UserAccountManager2.getInstance().isUserValid(userId)) {
                                        break;
                                    }

                                    SignalEvents.EncryptResult encryptResult = (SignalEvents.EncryptResult) evt.payload;
                                    EncryptTypeEnum encryptType = (EncryptTypeEnum) encryptResult.extras.get(SignalEventHandle.keyEncryptType);
                                    MsgManager.SendMsgData sendMsgData = (MsgManager.SendMsgData) encryptResult.extras.get(SignalEventHandle.keySendMsgData);

                                    // A null encryptType makes this switch throw, and the outer
                                    // catch logs it.
                                    switch (encryptType) {
                                        case sendCommonMsgNeed:
                                        case alone:
                                            // The sender uid is synced before the success check,
                                            // so a failed encryption still updates fromUserId.
                                            for (DefaultImplMessage defaultMessage : sendMsgData.msgs) {
                                                //发送者userId有变化时更新到消息中
                                                if (encryptResult.senderUid > 0) {
                                                    // The id needs updating when it is empty or differs
                                                    // from senderUid as a decimal string. A senderUid of
                                                    // 0 or below leaves messages unchanged.
                                                    boolean userIdChanged = TextUtils.isEmpty(defaultMessage.getFromUserId())
                                                            || !defaultMessage.getFromUserId().equals(String.valueOf(encryptResult.senderUid));
                                                    if (userIdChanged) {
                                                        defaultMessage.setFromUserId(String.valueOf(encryptResult.senderUid));
                                                        // Only normal sends report the new id to the dialog
                                                        // and list UI. The alone type updates the field
                                                        // without notice.
                                                        if (EncryptTypeEnum.sendCommonMsgNeed == encryptType) {
                                                            MsgCenter.getInstance(userId, defaultMessage.isScheduleData()).notifySendUserIdGot(defaultMessage);
                                                            // Schedule-data messages are left out of the chat
                                                            // list update.
                                                            if (!defaultMessage.isScheduleData()) {
                                                                ChatMsgLoader.getInstance(userId).notifyMsgChanged(defaultMessage.getDialogId(), true, defaultMessage, null, sendMsgData.msgs);
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            if (encryptResult.isSuccess) {
                                                //加密成功
                                                for (DefaultImplMessage defaultMessage : sendMsgData.msgs) {
                                                    // Each top-level message gets the encryption fields
                                                    // and then becomes normal in the cache.
                                                    applyEncryptInfo(defaultMessage, encryptResult);
                                                    ImMessageCache.getInstance(userId).markNormal(defaultMessage);
                                                }
                                                if (sendMsgData.combinedChildDatas != null && sendMsgData.combinedChildDatas.size() > 0) {
                                                    for (DefaultImplMessage defaultMessage : sendMsgData.combinedChildDatas) {
                                                        // Combined child messages get the encryption fields
                                                        // only. Their cache state is not changed here.
                                                        applyEncryptInfo(defaultMessage, encryptResult);
                                                    }
                                                }
                                                if (EncryptTypeEnum.sendCommonMsgNeed == encryptType) {
                                                    // Normal sends go on to the actual send once
                                                    // everything is encrypted.
                                                    IncomingMsgProcessor.getInstance(userId).sendMessages(sendMsgData, true);
                                                } else if (EncryptTypeEnum.alone == encryptType) {
                                                    // The alone type skips sending and returns the
                                                    // messages to the listener from extras, which may be
                                                    // absent.
                                                    AloneEncryptListener aloneEncryptListener = ((AloneEncryptListener) encryptResult.extras.get(SignalEventHandle.keyAloneEncryptListener));
                                                    if (aloneEncryptListener != null) {
                                                        aloneEncryptListener.onEncrypted(sendMsgData.msgs, true);
                                                    }
                                                }
                                            } else {
                                                if (EncryptTypeEnum.alone == encryptType) {
                                                    AloneEncryptListener aloneEncryptListener = ((AloneEncryptListener) encryptResult.extras.get(SignalEventHandle.keyAloneEncryptListener));
                                                    if (aloneEncryptListener != null) {
                                                        aloneEncryptListener.onEncrypted(sendMsgData.msgs, false);
                                                    }
                                                } else {
                                                    //加密失败
                                                    if (!ImMessageCache.getInstance(userId).isMsgDeleted(sendMsgData.getFirstMsg().getDialogId(), sendMsgData.getFirstMsg().getMsgServerId(), sendMsgData.getFirstMsg().getUuid())) {
                                                        // Error code 403 is never retried. When the UI and
                                                        // the socket are both connected, any other error is
                                                        // resent at once.
                                                        if (TcpClient.getInstance(userId).getUiState() == TcpClient.UIDisplayState.connected && TcpClient.getInstance(userId).getConnectState() == TcpClient.ConnectState.connected && encryptResult.errorCode != 403) {
                                                            MsgManager.getInstance(userId).resend(sendMsgData, true);
                                                        } else if (TcpClient.getInstance(userId).getUiState() == TcpClient.UIDisplayState.connecting && encryptResult.errorCode != 403) {
                                                            // While the UI shows connecting, the send is queued
                                                            // until the network is back. If the queue refuses it
                                                            // (false), it is resent right away.
                                                            boolean waitingNetMgr = MsgManager.getInstance(userId).addToWaitNetQueue(sendMsgData.getFirstMsg().getDialogId(), sendMsgData);
                                                            if (!waitingNetMgr) {
                                                                MsgManager.getInstance(userId).resend(sendMsgData, true);
                                                            }
                                                        } else {
                                                            // In all other states a 403, or a failure with the
                                                            // network up, is reported as a send error. A failure
                                                            // with no network is queued for later.
                                                            if (NetworkUtils.isConnected() || encryptResult.errorCode == 403) {
                                                                MsgManager.getInstance(userId).handleSendError(sendMsgData, true, true, encryptResult.errorCode, encryptResult.errorMsg, null);
                                                            } else {
                                                                MsgManager.getInstance(userId).addToWaitNetQueue(sendMsgData.getFirstMsg().getDialogId(), sendMsgData);
                                                            }
                                                        }
                                                    } else {
                                                        // For a deleted send, any messages waiting on its
                                                        // future are removed first, and then the send is
                                                        // cancelled.
                                                        if (sendMsgData.getFirstMsg().waitSendMsgFuture != null) {
                                                            sendMsgData.getFirstMsg().waitSendMsgFuture.removeAllMsg(true);
                                                        }
                                                        // The last argument, 2, is passed to cancelSend
                                                        // unchanged.
                                                        MsgManager.getInstance(userId).cancelSend(sendMsgData.getFirstMsg().getDialogId(), sendMsgData, 2);
                                                    }
                                                }
                                            }
                                            break;
                                        // AV-call encryption results reach this case and are
                                        // ignored.
                                        case sendAvcallNeed:
                                            break;
                                    }

                                    break;
                                case "signal_send_msg_error_deal_result":

                                    if (!UserAccountManager2.getInstance().isUserValid(userId)) {
                                        break;
                                    }

                                    // This branch handles the outcome of a send-error dialog,
                                    // which is either go on or fail.
                                    SignalEvents.DialogResultEvent errorDialogEvent = (SignalEvents.DialogResultEvent) evt.payload;
                                    MsgManager.SendMsgData errorDeal = (MsgManager.SendMsgData) errorDialogEvent.extras.get(SignalEventHandle.keySendMsgData);
                                    // The value at keyRelatedId is unboxed straight into a long.
                                    long relatedId = (long) errorDialogEvent.extras.get(SignalEventHandle.keyRelatedId);
                                    // This deletion check uses the first message's origin message
                                    // id, unlike the encrypt branch, which uses its server id.
                                    if (errorDialogEvent.isSuccess && !ImMessageCache.getInstance(userId).isMsgDeleted(errorDeal.getFirstMsg().getDialogId(), errorDeal.getFirstMsg().getOriginMsgId(), errorDeal.getFirstMsg().getUuid())) {
                                        // Proceeding resends the whole batch through
                                        // handleSendData.
                                        IncomingMsgProcessor.getInstance(userId).handleSendData(errorDeal);
                                    } else {
                                        // Otherwise every data set requested in the batch, not
                                        // only the first, is marked failed, each carrying the
                                        // result's error message.
                                        for (int i = 0; i < errorDeal.getAllRequestedMsgDatas().size(); i++) {
                                            MsgManager.SendMsgData needDeal = (MsgManager.SendMsgData) errorDeal.getAllRequestedMsgDatas().get(i);
                                            MsgManager.getInstance(userId).markSendFailed(needDeal, true, new Throwable(errorDialogEvent.errorMsg));
                                        }
                                    }
                                    break;
                                case "signal_msg_re_decrypt":
                                    if (!UserAccountManager2.getInstance().isUserValid(userId)) {
                                        break;
                                    }
                                    // Re-decrypt requests name a dialog and a key version and
                                    // iteration. The messages the cache returns for that range are
                                    // retried.
                                    SignalEvents.DialogKeyInfo decryptInfo = (SignalEvents.DialogKeyInfo) evt.payload;
                                    if (decryptInfo != null) {
                                        if (!TextUtils.isEmpty(decryptInfo.dialogId)) {
                                            List<DefaultImplMessage> reDecryptMsgs = ImMessageCache.getInstance(userId).getMsgsInRange(decryptInfo.dialogId, decryptInfo.keyVer, decryptInfo.keyIter);
                                            if (reDecryptMsgs != null && reDecryptMsgs.size() > 0) {
                                                for (DefaultImplMessage defaultImplMessage1 : reDecryptMsgs) {
                                                    // Precedence makes the test isDeleted || (ttl>0 &&
                                                    // trigger>0 && expired). TTL is in seconds and times
                                                    // are in ms. Example: trigger 1,000,000 and ttl 30
                                                    // expire at 1,030,000, so at a server time of
                                                    // 1,030,001 the message is skipped.
                                                    if (defaultImplMessage1.isDeleted() || defaultImplMessage1.getTtl() > 0 && defaultImplMessage1.getTriggerTTLTime() > 0 && (defaultImplMessage1.getTriggerTTLTime() + defaultImplMessage1.getTtl() * 1000) < TcpClient.getInstance(userId).getServerTime()) {
                                                        continue;
                                                    }
                                                    // Messages with key version 0 are skipped, and so
                                                    // are System messages.
                                                    if (defaultImplMessage1.getDialogKeyVer() == 0) {
                                                        continue;
                                                    }
                                                    if (defaultImplMessage1.getServerType().equals("System")) {
                                                        continue;
                                                    }
                                                    // Edit messages are retried only as edits and linked
                                                    // through their related message id. The continue
                                                    // keeps them out of the normal and reply retries
                                                    // below.
                                                    if (defaultImplMessage1.getServerType().equals("Edit")) {
                                                        if (defaultImplMessage1.getMsgSignalStateEnum() == MsgSignalStateEnum.decryptFail.getValue() || defaultImplMessage1.getMsgSignalStateEnum() == MsgSignalStateEnum.decrypting.getValue()) {
                                                            MsgManager.getInstance(userId)
                                                                    .decryptMsg(false, DecriptTypeEnum.editContentDecript, defaultImplMessage1, defaultImplMessage1.getRelated_message_id(), defaultImplMessage1.getOriginServerContent(), defaultImplMessage1.getFromUserId(), defaultImplMessage1.getExtendDataBean().signature, defaultImplMessage1.getDialogKeyVer(), (defaultImplMessage1.getDialogKeyIter()), defaultImplMessage1.getSenderDeviceId(), defaultImplMessage1.getIver(), false, false, null);
                                                        }
                                                        continue;
                                                    }
                                                    // Only messages that failed or are still decrypting
                                                    // are tried again. A related id of -1 means no
                                                    // related message.
                                                    if (defaultImplMessage1.getMsgSignalStateEnum() == MsgSignalStateEnum.decryptFail.getValue() || defaultImplMessage1.getMsgSignalStateEnum() == MsgSignalStateEnum.decrypting.getValue()) {
                                                        MsgManager.getInstance(userId)
                                                                .decryptMsg(false, DecriptTypeEnum.normlDecript, defaultImplMessage1, -1L, defaultImplMessage1.getOriginServerContent(), defaultImplMessage1.getFromUserId(), defaultImplMessage1.getExtendDataBean().signature, defaultImplMessage1.getDialogKeyVer(), (defaultImplMessage1.getDialogKeyIter()), defaultImplMessage1.getSenderDeviceId(), defaultImplMessage1.getIver(), false, false, null);
                                                    }
                                                    // This check is separate from the main-content
                                                    // check. A message whose body is normal but whose
                                                    // quoted original failed still has its reply part
                                                    // retried, using the reply-specific sender,
                                                    // signature, key version, iteration and iver.
                                                    if (defaultImplMessage1.getReplyOrignmsgSignalStateEnum() == MsgSignalStateEnum.decryptFail.getValue() || defaultImplMessage1.getReplyOrignmsgSignalStateEnum() == MsgSignalStateEnum.decrypting.getValue()) {
                                                        MsgManager.getInstance(userId)
                                                                .decryptMsg(false, DecriptTypeEnum.replyOriginContentDecript, defaultImplMessage1, -1L, defaultImplMessage1.getReplyOriginServerContent(), "" + defaultImplMessage1.getReplyOrignUserId(), defaultImplMessage1.getExtendDataBean().replySignature, defaultImplMessage1.getReplyOrignDialogKeyVer(), (defaultImplMessage1.getReplyOrignDialogKeyIter()), defaultImplMessage1.getReplyOrignSenderDeviceId(), defaultImplMessage1.getReplyOrignIver(), false, false, null);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case "signal_re_decrypt_dialogs":
                                    if (!UserAccountManager2.getInstance().isUserValid(userId)) {
                                        break;
                                    }
                                    // Asks each named dialog to re-decrypt through the
                                    // non-schedule MsgCenter. An empty or null list does nothing.
                                    SignalEvents.DialogSetEvent dialogSetEvent = (SignalEvents.DialogSetEvent) evt.payload;
                                    if (dialogSetEvent != null) {
                                        if (dialogSetEvent.dialogIds != null && dialogSetEvent.dialogIds.size() > 0) {
                                            for (String strDialogId : dialogSetEvent.dialogIds) {
                                                MsgCenter.getInstance(userId, false).notifyCurrDialogNeedReDecrypt(strDialogId);
                                            }
                                        }
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                            // Caught exceptions are logged here and the task returns null, so
                            // onResult receives nothing useful.
                            LogUtils.logException(e);
                        }
                        return null;
                    }

                    // The task's return value is not used, so this does nothing.
                    @Override
                    public void onResult(Object result) {

                    }

                    // An interrupted task leaves no cleanup here; decrypt futures not yet consumed
                    // stay as they are.
                    @Override
                    public void onInterrupted(Object params) {

                    }
                }.setNeedCheckUser(true));
            }

            // Observer-thread exceptions reported by EventBus are ignored.
            @Override
            public void onObserverException(String msgThreadName) {

            }
        };

        //注册事件监听
        String flag = EventBus.makeKey(SignalEventHandle.class, "registerEventObserver");
        //解密结果回调
        EventBus.getInstance().subscribe("signal_decrypt_result", flag, true, callbackDecriptResult);
        //加密结果回调
        EventBus.getInstance().subscribe("signal_encrypt_result", flag, true, callbackDecriptResult);
        //发送消息发生错误回调
        EventBus.getInstance().subscribe("signal_send_msg_error_deal_result", flag, true, callbackDecriptResult);

        // Both re-decrypt topics use the same callback and flag key as the three above. The
        // callback tells them apart only by event target, so each topic name must match a case
        // label in its switch.
        EventBus.getInstance().subscribe("signal_msg_re_decrypt", flag, true, callbackDecriptResult);
        EventBus.getInstance().subscribe("signal_re_decrypt_dialogs", flag, true, callbackDecriptResult);
    }

    /**
     * Tells a decrypt result where its plaintext goes: the message body, an edit, a reply's quoted
     * original, a system notice, or a caller's callback. Values are matched one for one by the
     * result handler's switch.
     */
    public enum DecriptTypeEnum {
        normlDecript,
        editContentDecript,
        replyOriginContentDecript,
        systemMsgRelate,

        decryptOfOriginPBMsg,
    }

    /**
     * Tells an encrypt result how to go on. sendCommonMsgNeed sends the batch, alone calls
     * AloneEncryptListener, and sendAvcallNeed is ignored by the handler.
     */
    public enum EncryptTypeEnum {
        sendCommonMsgNeed,
        sendAvcallNeed,
        alone,
    }

    /**
     * For the alone encrypt type, this is called once per result with the batch's message list and
     * a success flag. Nothing is sent.
     */
    public interface AloneEncryptListener {
        void onEncrypted(List<DefaultImplMessage> sendMsgData, boolean success);
    }

    //处理解密后的消息，返回是否处理成功
    public static boolean processDecryptedMessage(long userId, DefaultImplMessage orignMessage, boolean re, SignalEvents.DecryptResult result, boolean bAlreadyParsed) {
        // The decrypted text is read from getErrorMessage, just as in the event handler, and the
        // escape text is turned into newlines there as well.
        String content = result.getErrorMessage();
        if (!TextUtils.isEmpty(content)) {
            content = content.replace("\\u2028", "\n");
        }

        // When bAlreadyParsed is true, msg stays as the original message and the decrypted text is
        // never used.
        DefaultImplMessage msg = orignMessage;
        if (!bAlreadyParsed) {
            // Parsing builds the finished message from the decrypted text. A null result makes the
            // method return false, which the caller treats as a parse failure.
            DefaultImplMessage parsedMsg = MsgManager.getInstance(userId).parseDecryptedMsg(orignMessage, null, content);
            if (parsedMsg == null) {
                return false;
            }
            msg = parsedMsg;

            // The direction is set on the original message, Out when this user sent it and In
            // otherwise.
            orignMessage.setDirect(orignMessage.isSendBySelf(userId) ? MsgDirectionEnum.Out : MsgDirectionEnum.In);
        }

        // Meeting messages are sent to AV-call listeners even when already parsed, so a re-decrypt
        // notifies them again.
        if ("meeting".equals(orignMessage.getServerType())) {
            MsgCenter.getInstance(userId, msg.isScheduleData()).notifyAVCallMsgAdded(msg);
        }

        if (!bAlreadyParsed) {
            // Marking normal, creating polls and adding lotteries happen only on the first parse.
            // An already parsed message does not create a second poll or lottery.
            ImMessageCache.getInstance(userId).markNormalState(msg);

            if (msg.getMsgTypeEnum() == MsgTypeEnum.poll) {
                VotePollManager.getInstance(userId).createPollForMessage(msg);
            }
            if (msg.getMsgTypeEnum() == MsgTypeEnum.lottery) {
                LotteryManager.getInstance(userId).addLottery(msg, true);
            }
        }

        // The chat list is updated only for non-schedule messages whose original is flagged to
        // drive the dialog's last-message display.
        if (!msg.isScheduleData() && orignMessage.isHandleDialogLastMsg) {
            ChatMsgLoader.getInstance(userId).notifyMsgChanged(orignMessage.getDialogId(), true, msg, null, null);
        }

        if (re) {
            // The re-decrypt success notice uses the parsed message's dialog and schedule flag.
            MsgCenter.getInstance(userId, msg.isScheduleData()).notifyReDecryptSucc(msg.getDialogId(), msg);
        }

        // Reaching this line means success, even for an already parsed message that skipped all
        // parsing.
        return true;
    }

    /**
     * 将加密结果写入消息
     */
    public static void applyEncryptInfo(DefaultImplMessage msg, SignalEvents.EncryptResult encryptResult) {

        //encryptResult.payloads用于处理sourcedata里的加密数据
        SignalEvents.EncryptedPayload encryptedPayload = encryptResult.payloads.get(msg);

        // The payload for this exact message, looked up in the result's payloads map, is copied
        // with the result's dialog id into the content's source data. The updated data is then set
        // back on the message.
        try {
            ImContentData mData = msg.getImContentData();
            ImContentData.SourceDataBean mContentBean = mData.getSourceData();
            mContentBean.setIpk(encryptResult.dialogId);
            mContentBean.setSignature(encryptedPayload.senderId);
            mContentBean.setOrignMsg(encryptedPayload.signature);

            mContentBean.setCurrentSignature(encryptedPayload.content);
            mData.setSourceData(mContentBean);

            // The content JSON is rebuilt from the changed data so the stored string and the
            // parsed object stay the same.
            msg.setContent(GsonHelper.getInstance().toJson(mData));

            msg.setImContentData(mData);
        } catch (Exception e) {
            // A failure while updating the source data, such as a message with no source data, is
            // only logged. The fields below are still set.
            LogUtils.logException(e);
        }

        // The sender device and the key counters come from the encrypt result. The long counters
        // are cast to int, which drops their high bits.
        msg.setSenderDeviceId(encryptResult.senderDeviceId);
        msg.setDialogKeyVer((int) encryptResult.firstMsgId);
        msg.setDialogKeyIter((int) encryptResult.lastMsgId);
        msg.setIver((int) encryptResult.senderKeyVer);

        // The payload is stored as the message's origin server content, which the re-decrypt
        // branch later passes to decryptMsg.
        msg.setOriginServerContent(encryptedPayload.dialogId);

    }

}
