/*
 * Finds, for every conversation of one account, the message id spans that are not yet stored
 * locally. It starts one background task per valid conversation and blocks the caller until every
 * task has finished. Each task runs the base class collectRanges. That call appends to two lists
 * and a two-slot counter shared by all tasks. The base class guards each append by locking the
 * list being written. The keep-message time limits are read at the start of each call, so
 * isDialogComplete compares against current values.
 */
package com.im.chat.message.loader;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.message.msgstatistic.dbengine.MessageRange2;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.recent.ConversationRouter;
import com.im.setting.dataManager.KeepMessageUtil;

import im.chat.ExportMessagesReq;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 计算所有会话的消息范围
 */
public class AllDialogRangeLoader extends BaseRangeLoader {
    /**
     * Both limits are refreshed on every calculateRanges call. isDialogComplete picks the first
     * for secured dialogs and the second for the rest.
     */
    private long keepThresholdA;   // 秘密聊天的时间界限
    private long keepThresholdB;   // 普通聊天的时间界限

    public AllDialogRangeLoader(long accountId) {
        super(accountId);
    }

    /**
     * 计算会话的消息范围
     *
     * @return 消息范围
     */
    @Override
    public RangeResult calculateRanges() {
        final RangeResult accum = new RangeResult();
        final List<ExportMessagesReq.MessageRange> ranges = new ArrayList<>();
        final List<ExportMessagesReq.MessageRange> otherRanges = new ArrayList<>();
        // Slot 0 totals the ids added to ranges and slot 1 the ids added to otherRanges. Tasks
        // update each slot inside logRanges, under the lock of the matching list.
        final long[] counter = new long[]{0, 0};

        // 获取时间界限
        keepThresholdA = KeepMessageUtil.getEncryptRemainingMillis(accountId);
        keepThresholdB = KeepMessageUtil.getUnEncryptRemainingMillis(accountId);

        // 计算每个会话的消息范围
        final List<Conversation> conversations = ConversationRouter.getConversationStore(accountId).getAllConversations();
        if (conversations == null || conversations.size() == 0) {
            return accum;
        }
        // Starts at the full conversation count so that skipped and failed conversations count
        // down too. Only the decrement that reaches zero releases the latch.
        final AtomicInteger remaining = new AtomicInteger(conversations.size());
        final CountDownLatch latch = new CountDownLatch(1);
        for (Conversation conversation : conversations) {
            // On cancel, the empty result is returned at once without waiting. Tasks already
            // started keep appending to the local lists, but those lists are never applied to
            // accum.
            if (cancelled) {
                return accum;
            }
            if (isInvalid(conversation)) {
                // A skipped conversation must still count down. Otherwise the latch would never
                // open when the last conversations are invalid. If every conversation is invalid,
                // the latch opens here and await returns immediately.
                if (remaining.decrementAndGet() == 0) {
                    latch.countDown();
                }
                continue;
            }
            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    try {
                        // Passing true sends the ranges of non-secured dialogs to otherRanges.
                        collectRanges(conversation, true, counter, ranges, otherRanges);
                    } catch (Throwable e) {
                        LogUtils.error("CalculateAllDialogRange", "collectRanges failed: " + e);
                        if (remaining.decrementAndGet() == 0) {
                            latch.countDown();
                        }
                        return;
                    }
                    if (remaining.decrementAndGet() != 0) {
                        return;
                    }
                    latch.countDown();
                }
            }.setTag(THREAD_NAME).start();
        }

        // 阻塞线程, 等待完成
        try {
            // On interruption the error is only logged, and the lists collected so far are applied
            // without further waiting.
            latch.await();
        } catch (InterruptedException e) {
            LogUtils.error("CalculateAllDialogRange", "calculate: " + e.getMessage());
        }
        // Once the latch has opened, every task has returned from collectRanges, so the shared
        // lists and counter are complete.
        accum.apply(counter, ranges, otherRanges);
        return accum;
    }

    @Override
    protected MessageRange2 buildRange(final Conversation conversation) {
        // The span runs from the dialog's next message id up to its max id; a dialog whose history
        // was never cleared has no first id (0) and starts at message 1.
        final long msgIdNext = Math.max(1, conversation.getNextMessageId());
        return new MessageRange2(msgIdNext, conversation.getLastMessageIdMax());
    }

    @Override
    protected boolean isDialogComplete(final Conversation dialog, final long nextId) {
        // A time of 0 is taken as unknown, so the dialog is not treated as complete.
        final long time = getMessageTime(dialog.getNormalizedDialogId(), nextId);
        if (time == 0) return false;

        // A message at or before its kind's limit counts as complete. For example, with
        // keepThresholdB at 1000, a plain dialog's message at time 900 returns true and one at
        // 1200 returns false.
        boolean toBreak = false;
        if (dialog.isSecured()) {
            toBreak = time <= keepThresholdA;
        } else {
            toBreak = time <= keepThresholdB;
        }
        return toBreak;
    }
}
