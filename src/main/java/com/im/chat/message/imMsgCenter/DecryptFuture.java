package com.im.chat.message.imMsgCenter;

import com.im.chat.message.imMsgCenter.EventManage.SignalEventHandle;
import com.im.chat.message.model.DefaultImplMessage;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Waits for the decrypt requests of one load. Each message adds its uuid to the wait list of its
 * decrypt kind (addSurplusDecrypt) and takes it off when the result arrives (reduceSurplusDecrypt).
 * The loader calls finishCountDecrptNum once no more messages will be added; get() then returns
 * as soon as every wait list is empty, with true, or false when the wait timed out.
 */
public class DecryptFuture {
    public final long userId;
    public final String dialogId;
    public final LinkedHashSet<DefaultImplMessage> relatedMsgList;
    public final MsgManager.GetMsgFromServerType fetchType;
    public final Set<String> waitNormalDecryptLocalIds = new HashSet<>();
    public final Set<String> waitEditDecryptLocalIds = new HashSet<>();
    public final Set<String> waitReplyDecryptLocalIds = new HashSet<>();
    private boolean countFinished;

    public DecryptFuture(long userId, String dialogId, LinkedHashSet<DefaultImplMessage> relatedMsgList, MsgManager.GetMsgFromServerType fetchType) {
        this.userId = userId;
        this.dialogId = dialogId;
        this.relatedMsgList = relatedMsgList == null ? new LinkedHashSet<>() : relatedMsgList;
        this.fetchType = fetchType;
    }

    private Set<String> waitList(SignalEventHandle.DecriptTypeEnum type) {
        if (type == SignalEventHandle.DecriptTypeEnum.editContentDecript) return waitEditDecryptLocalIds;
        if (type == SignalEventHandle.DecriptTypeEnum.replyOriginContentDecript) return waitReplyDecryptLocalIds;
        return waitNormalDecryptLocalIds;
    }

    public synchronized void addSurplusDecrypt(String uuid, SignalEventHandle.DecriptTypeEnum type) {
        waitList(type).add(uuid);
    }

    public synchronized void reduceSurplusDecrypt(String uuid, SignalEventHandle.DecriptTypeEnum type) {
        waitList(type).remove(uuid);
        notifyAll();
    }

    public synchronized void finishCountDecrptNum() {
        countFinished = true;
        notifyAll();
    }

    private boolean isDone() {
        return countFinished && waitNormalDecryptLocalIds.isEmpty() && waitEditDecryptLocalIds.isEmpty() && waitReplyDecryptLocalIds.isEmpty();
    }

    public synchronized boolean get() throws InterruptedException {
        while (!isDone()) {
            wait();
        }
        return true;
    }

    public synchronized boolean get(long timeout, TimeUnit unit) throws InterruptedException {
        long end = System.currentTimeMillis() + unit.toMillis(timeout);
        while (!isDone()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }
}
