/*
 * Builds each dialog protobuf request and sends it through the given user's ReqManager, wrapped in
 * a Packet whose short command number selects the server operation. Every method is static and
 * returns nothing, so the reply or failure reaches only the supplied observer. Only
 * muteDialogsMulti catches its own exceptions; the others let builder or send failures propagate
 * to the caller.
 */
package com.im.chat.recent.net;

import android.util.Pair;

import com.zenlenix.utils.LogUtils;
import com.im.common.network.tcp.ProtoTcpReqObserver2;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.chat.recent.mute.MuteInfo;
import com.im.chat.recent.snooze.SnoozeState;

import im.DialogMessageLimit;
import im.MessageRange;
import im.UserReferer;
import im.chat.ArchiveDialogReq;
import im.chat.CreateDialogReq;
import im.chat.DeleteDialogsReq;
import im.chat.GetDialogReq;
import im.chat.ListDialogsReq;
import im.chat.ListLatestDialogsReq;
import im.chat.MarkAsUnreadReq;
import im.chat.MuteDialogMultiReq;
import im.chat.MuteDialogReq;
import im.chat.MuteDialogReqItem;
import im.chat.PinDialogReq;
import im.chat.ReadAllReq;
import im.chat.SnoozeDialogReq;
import im.chat.UpdateMessageLimitReq;
import im.chat.UpdatePinnedDialogsOrderReq;
import im.chat.UpdateRestrictedModeReq;
import im.chat.UpdateSelfDestructTimeReq;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class DialogRequests {
    /**
     * The map is copied into the request, and action goes in as the raw enum number through
     * setActionValue rather than as an enum constant.
     */
    public static void archiveDialogs(long userId, Map<String, Boolean> dialogIds, int action, TcpReqObserver callback) {
        ArchiveDialogReq req = ArchiveDialogReq.newBuilder()
                .putAllDialogIds(dialogIds)
                .setActionValue(action)
                .build();
        ReqManager.getInstance(userId).send(new Packet((short) 177, req), callback);
    }

    public static void createDialog(long userId, long toUid, UserReferer referer, TcpReqObserver callback) {
        // The target uid is narrowed to int, so only ids within int range arrive intact; for
        // example, 4294967301 (2^32 + 5) would be sent as 5.
        CreateDialogReq.Builder builder = CreateDialogReq.newBuilder().setTargetUid((int) toUid);
        // A null referer leaves the field unset instead of failing.
        if (referer != null) builder.setReferer(referer);
        ReqManager.getInstance(userId).send(new Packet((short) 61, builder.build()), callback);
    }

    public static void deleteDialogs(long userId, List<String> dialogIds, TcpReqObserver callback) {
        // All ids go out in one request, so the observer gets a single reply for the whole batch.
        ReqManager.getInstance(userId).send(new Packet((short) 169, DeleteDialogsReq.newBuilder().addAllDialogIds(dialogIds).build()), callback);
    }

    public static void getDialog(long userId, String dialogId, TcpReqObserver callback) {
        ReqManager.getInstance(userId).send(new Packet((short) 80, GetDialogReq.newBuilder()
                .setDialogId(dialogId)
                .build()), callback);
    }

    /**
     * baseMessageId is sent as the paging offset, and topic dialogs are always requested as well.
     */
    public static void listDialogs(long userId, long baseMessageId, TcpReqObserver callback) {
        ReqManager.getInstance(userId).send(new Packet((short) 62, ListDialogsReq.newBuilder()
                .setOffset(baseMessageId)
                .setIncludeDialogsForTopic(true)
                .build()), callback);
    }

    /**
     * Asks for a fixed page of 200 latest dialogs; this method takes no size or offset.
     */
    public static void listLatestDialogs(long userId, TcpReqObserver callback) {
        ReqManager.getInstance(userId).send(new Packet((short) 165, ListLatestDialogsReq.newBuilder()
                .setSize(200)
                .build()), callback);
    }

    /**
     * Each pair becomes one entry, with first as the dialog id and second as the marked time. A
     * null time fails while unboxing, before anything is sent.
     */
    public static void markAsUnread(long userId, Collection<Pair<String, Long>> info, ProtoTcpReqObserver2 callback) {
        List<MarkAsUnreadReq.Entry> entries = new ArrayList<>();
        for (Pair<String, Long> item : info) {
            entries.add(MarkAsUnreadReq.Entry.newBuilder()
                    .setDialogId(item.first)
                    .setMarkedTime(item.second)
                    .build());
        }
        MarkAsUnreadReq req = MarkAsUnreadReq.newBuilder().addAllEntries(entries).build();
        ReqManager.getInstance(userId).send(new Packet((short) 345, req), callback);
    }

    public static void readAll(long userId, List<MessageRange> items, boolean keepMentions, TcpReqObserver callback) {
        ReqManager.getInstance(userId).send(new Packet((short) 168, ReadAllReq.newBuilder()
                .addAllReadMessageRanges(items)
                .setKeepMentions(keepMentions)
                .build()), callback);
    }

    /**
     * Single-flag form with no start time or duration per dialog; muteDialogsMulti carries both.
     */
    @Deprecated
    public static void muteDialogs(long userId, Map<String, Boolean> dialogIds, TcpReqObserver callback) {
        ReqManager.getInstance(userId).send(new Packet((short) 63, MuteDialogReq.newBuilder()
                .putAllDialogIds(dialogIds)
                .build()), callback);
    }

    /**
     * isMuted is inverted into the cancel flag, and the end time is written into the duration
     * field unchanged.
     */
    public static void muteDialogsMulti(long userId, Collection<MuteInfo> items, TcpReqObserver callback) {
        try {
            List<MuteDialogReqItem> muteDialogReqItems = new ArrayList<>();
            for (MuteInfo item : items) {
                muteDialogReqItems.add(MuteDialogReqItem.newBuilder()
                        .setDialogId(item.getDialogId())
                        .setCancel(!item.isMuted())
                        .setOpTime(item.getStartTime())
                        .setDuration(item.getEndTime())
                        .build());
            }
            MuteDialogMultiReq muteDialogMultiReq = MuteDialogMultiReq.newBuilder().addAllRequests(muteDialogReqItems).build();
            ReqManager.getInstance(userId).send(new Packet((short) 189, muteDialogMultiReq), callback);
        } catch (Exception e) {
            callback.onException(new Throwable("data error"), false);
            LogUtils.logException(e);
        }
    }

    @Deprecated
    public static void pinDialog(long userId, String dialogId, boolean cancel, TcpReqObserver callback) {
        ReqManager.getInstance(userId).send(new Packet((short) 64, PinDialogReq.newBuilder()
                .setDialogId(dialogId).setCancel(cancel).build()), callback);
    }

    public static void updateMessageLimit(long userId, String dialogId, int length, int days, TcpReqObserver callback) {
        // length and days are wrapped together in one DialogMessageLimit, so both are always sent.
        DialogMessageLimit dialogMessageLimit = DialogMessageLimit.newBuilder().setLength(length).setDays(days).build();
        UpdateMessageLimitReq req = UpdateMessageLimitReq.newBuilder().setDialogId(dialogId).setLimit(dialogMessageLimit).build();
        ReqManager.getInstance(userId).send(new Packet((short) 341, req), callback);
    }

    public static void snoozeDialogs(long userId, Collection<SnoozeState> items, TcpReqObserver callback) {
        List<SnoozeDialogReq.Entry> entries = new ArrayList<>();
        for (SnoozeState item : items) {
            // Each state becomes one entry: the conversation id, isEnabled written as the cancel
            // flag without inversion, and the server time as the op time.
            entries.add(SnoozeDialogReq.Entry.newBuilder()
                    .setDialogId(item.getConversationId())
                    .setCancel(item.isEnabled())
                    .setOpTime(item.getServerTime())
                    .build());
        }
        SnoozeDialogReq req = SnoozeDialogReq.newBuilder().addAllRequests(entries).build();
        ReqManager.getInstance(userId).send(new Packet((short) 264, req), callback);
    }


    /**
     * Called by PinnedOrderCallbackImpl; timestamp goes into the baseline field, and the ids are
     * sent in list order as the pinned order.
     */
    public static void updatePinnedOrder(long userId, long timestamp, List<String> dialogIds, TcpReqObserver callback) {
        ReqManager.getInstance(userId).send(new Packet((short) 166, UpdatePinnedDialogsOrderReq.newBuilder()
                .setBaseline(timestamp)
                .addAllPinnedDialogIds(dialogIds)
                .build()), callback);
    }

    /**
     * Handles one dialog per request; mode is written to the flags field as given, and replies go
     * to a typed ProtoTcpReqObserver2.
     */
    public static void updateRestrictedMode(long userId, String dialogId, int mode, ProtoTcpReqObserver2 callback) {
        UpdateRestrictedModeReq req = UpdateRestrictedModeReq.newBuilder()
                .setDialogId(dialogId)
                .setFlags(mode)
                .build();
        ReqManager.getInstance(userId).send(new Packet((short) 348, req), callback);
    }

    public static void updateSelfDestructTime(long userId, String dialogId, int time, TcpReqObserver callback) {
        // time is written unchanged for the single dialog.
        UpdateSelfDestructTimeReq req = UpdateSelfDestructTimeReq.newBuilder()
                .setDialogId(dialogId)
                .setTime(time)
                .build();
        ReqManager.getInstance(userId).send(new Packet((short) 183, req), callback);
    }
}
