// Stand-in (stubs/server): the IM server replacement's dialog and message commands: dialogs, sending
// (with edits and revokes of earlier messages), listing and syncing, read state, device messages and
// dialog keys, deletes, reactions, pins, receipts, drafts and typing, history exports, with the pushes that tell the other
// devices and users concerned. Message contents stay as the clients encrypted them.
package stubs.server;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message.Builder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import im.DeviceMessage;
import im.Dialog;
import im.DialogAnchor;
import im.Empty;
import im.InvalidDeviceMessageErrorData;
import im.InvalidKeyErrorData;
import im.MembersKeyMissingErrorData;
import im.Message;
import im.MessageDraft;
import im.MessageRange;
import im.MessageReaction;
import im.Receipt;
import im.chat.ConfirmMessageReq;
import im.chat.CreateDialogReq;
import im.chat.CreateDialogResp;
import im.chat.DeleteMessageReq;
import im.chat.DeleteMessageResp;
import im.chat.GetDialogReq;
import im.chat.GetDialogResp;
import im.chat.ListDeviceMessagesReq;
import im.chat.ListDeviceMessagesResp;
import im.chat.ListDialogsReq;
import im.chat.ListDialogsResp;
import im.chat.ListLatestDialogsReq;
import im.chat.ListLatestDialogsResp;
import im.chat.ListMessageReactionsReq;
import im.chat.ListMessageReactionsResp;
import im.chat.ListMessagesByCountReq;
import im.chat.ListMessagesByCountResp;
import im.chat.ListMessagesReq;
import im.chat.ListMessagesResp;
import im.chat.ListReceiptsReq;
import im.chat.ListReceiptsResp;
import im.chat.GetMessageReactionReq;
import im.chat.GetMessageReactionResp;
import im.chat.PinMessageReq;
import im.chat.ReadAllReq;
import im.chat.ReadAllResp;
import im.chat.SendDeviceMessageReq;
import im.chat.SendMessageMultiReq;
import im.chat.SendMessageMultiResp;
import im.chat.SendMessageReq;
import im.chat.SendMessageResp;
import im.chat.SendReactionsReq;
import im.chat.SendReactionsResp;
import im.chat.SendReceiptReq;
import im.chat.ShareDialogKeyReq;
import im.chat.UpdateDialogKeyReq;
import im.chat.UpdateMessageDraftReq;
import im.chat.UpdatePinnedDialogsOrderReq;
import im.chat.UpdatePinnedDialogsOrderResp;
import im.notif.DialogUpdatedNotif;
import im.notif.MessageContentUpdatedNotif;
import im.notif.MessageCreatedNotif;
import im.notif.MessageReactionsUpdatedNotif;
import im.notif.PinnedDialogsOrderUpdatedNotif;
import im.notif.ReceiptUpdatedNotif;

final class ChatCmds {
    private static final Pattern PRIVATE = Pattern.compile("C-(\\d+)-(\\d+)");
    private static final int PAGE = 100;
    private final ImServer server;
    private final Store store;
    AccountCmds accounts;

    ChatCmds(ImServer server) {
        this.server = server;
        this.store = server.store;
        server.on(61, (c, b) -> {
            CreateDialogReq req = CreateDialogReq.parseFrom(b);
            store.account(req.getTargetUid());
            Store.Chat chat = chat(c.uid, Store.privateDialogId(c.uid, req.getTargetUid()));
            chat.seat(c.uid).deleted = false;
            return CreateDialogResp.newBuilder().setDialog(view(chat, c.uid)).build();
        });
        server.on(80, (c, b) -> {
            GetDialogReq req = GetDialogReq.parseFrom(b);
            String id = req.getDialogId().isEmpty() ? "G-" + req.getGroupId() : req.getDialogId();
            return GetDialogResp.newBuilder().setDialog(view(chat(c.uid, id), c.uid)).build();
        });
        server.on(62, (c, b) -> listDialogs(c, ListDialogsReq.parseFrom(b).getOffset(), ListDialogsResp.newBuilder(), Integer.MAX_VALUE));
        server.on(165, (c, b) -> listDialogs(c, 0, ListLatestDialogsResp.newBuilder(), ListLatestDialogsReq.parseFrom(b).getSize()));
        server.on(65, (c, b) -> send(c, SendMessageReq.parseFrom(b)));
        server.on(190, (c, b) -> {
            SendMessageMultiReq req = SendMessageMultiReq.parseFrom(b);
            SendMessageMultiResp.Builder resp = SendMessageMultiResp.newBuilder();
            for (SendMessageReq one : req.getRequestsList()) resp.addResponses(send(c, one));
            if (resp.getResponsesCount() > 0) resp.setGroupedId(resp.getResponses(0).getMessageId());
            return resp.build();
        });
        server.on(66, (c, b) -> {
            ListMessagesReq req = ListMessagesReq.parseFrom(b);
            Store.Chat chat = chat(c.uid, req.getDialogId());
            int to = req.getMessageIdTo() == 0 ? chat.lastId : req.getMessageIdTo();
            return ListMessagesResp.newBuilder().addAllMessages(visible(chat, c.uid, req.getMessageIdFrom(), to, PAGE)).build();
        });
        server.on(230, (c, b) -> {
            ListMessagesByCountReq req = ListMessagesByCountReq.parseFrom(b);
            Store.Chat chat = chat(c.uid, req.getDialogId());
            if (req.getDiscussionId() > 0) {
                // A discussion's comments by sequence number: the start one, count_before before it and count_after after it.
                ListMessagesByCountResp.Builder resp = ListMessagesByCountResp.newBuilder();
                int from = req.getStartMessageId() - req.getCountBefore();
                int to = req.getStartMessageId() + req.getCountAfter();
                for (Message m : visible(chat, c.uid, 0, chat.lastId, Integer.MAX_VALUE)) {
                    if (m.getDiscussionId() == req.getDiscussionId() && m.getDiscussionSeq() >= from && m.getDiscussionSeq() <= to) resp.addMessages(m);
                }
                return resp.build();
            }
            int start = req.getStartMessageId() == 0 ? chat.lastId : req.getStartMessageId();
            List<Message> before = visible(chat, c.uid, 0, start, Integer.MAX_VALUE);
            List<Message> out = new ArrayList<>(before.subList(Math.max(0, before.size() - req.getCountBefore() - 1), before.size()));
            out.addAll(visible(chat, c.uid, start + 1, chat.lastId, req.getCountAfter()));
            return ListMessagesByCountResp.newBuilder().addAllMessages(out).build();
        });
        server.on(227, (c, b) -> {
            im.chat.UpdateDiscussionReq req = im.chat.UpdateDiscussionReq.parseFrom(b);
            Store.Chat chat = chat(c.uid, req.getDialogId());
            message(chat, req.getTopMessageId());
            java.util.Set<Integer> following = chat.followers.computeIfAbsent(req.getTopMessageId(), k -> new java.util.HashSet<>());
            if (req.getFieldCase() == im.chat.UpdateDiscussionReq.FieldCase.FOLLOWED) {
                if (req.getFollowed()) following.add(c.uid);
                else following.remove(c.uid);
            }
            return Empty.getDefaultInstance();
        });
        server.on(74, (c, b) -> {
            ConfirmMessageReq req = ConfirmMessageReq.parseFrom(b);
            read(c, chat(c.uid, req.getDialogId()), req.getMessageId());
            return Empty.getDefaultInstance();
        });
        server.on(168, (c, b) -> {
            ReadAllReq req = ReadAllReq.parseFrom(b);
            ReadAllResp.Builder resp = ReadAllResp.newBuilder();
            List<String> ids = new ArrayList<>();
            for (DialogAnchor anchor : req.getLastMessageIdList()) ids.add(anchor.getDialogId() + "/" + anchor.getMessageId());
            for (MessageRange range : req.getReadMessageRangesList()) ids.add(range.getDialogId() + "/" + range.getLastMessageId());
            for (String entry : ids) {
                String id = entry.substring(0, entry.lastIndexOf('/'));
                int messageId = Integer.parseInt(entry.substring(entry.lastIndexOf('/') + 1));
                Store.Chat chat = chat(c.uid, id);
                read(c, chat, messageId == 0 ? chat.lastId : messageId);
                resp.addMaxReadMessages(DialogAnchor.newBuilder().setDialogId(id).setMessageId(chat.seat(c.uid).maxRead));
            }
            return resp.build();
        });
        server.on(67, (c, b) -> {
            deliver(c, SendDeviceMessageReq.parseFrom(b).getDeviceMessagesList());
            return Empty.getDefaultInstance();
        });
        server.on(68, (c, b) -> listDeviceMessages(c, ListDeviceMessagesReq.parseFrom(b).getOffset()));
        server.on(69, (c, b) -> {
            UpdateDialogKeyReq req = UpdateDialogKeyReq.parseFrom(b);
            Store.Chat chat = chat(c.uid, req.getDialogId());
            if (req.getKeyVer() < chat.keyVer) throw new ImServer.Fail(6403);
            deliver(c, req.getDeviceMessagesList());
            if (req.getKeyVer() > chat.keyVer) {
                chat.keyVer = req.getKeyVer();
                chat.keyIter = 0;
                chat.keyHolders = new java.util.HashSet<>(chat.members);
            }
            return Empty.getDefaultInstance();
        });
        server.on(70, (c, b) -> {
            ShareDialogKeyReq req = ShareDialogKeyReq.parseFrom(b);
            Store.Chat chat = chat(c.uid, req.getDialogId());
            deliver(c, req.getDeviceMessagesList());
            if (chat.keyHolders != null && req.getKeyVer() == chat.keyVer) {
                for (DeviceMessage m : req.getDeviceMessagesList()) chat.keyHolders.add(m.getTargetUser());
            }
            return Empty.getDefaultInstance();
        });
        server.on(76, (c, b) -> delete(c, DeleteMessageReq.parseFrom(b)));
        server.on(77, (c, b) -> {
            MessageDraft draft = UpdateMessageDraftReq.parseFrom(b).getMessageDraft();
            Store.Chat chat = chat(c.uid, draft.getDialogId());
            chat.seat(c.uid).draft = draft.getContent().isEmpty() ? null : draft.toBuilder().setTimestamp(store.tick()).build();
            pushDialog(chat, c.uid, c.did);
            return Empty.getDefaultInstance();
        });
        server.on(130, (c, b) -> {
            for (Store.Chat chat : store.chats.values()) {
                if (chat.members.contains(c.uid) && chat.seat(c.uid).draft != null) {
                    chat.seat(c.uid).draft = null;
                    pushDialog(chat, c.uid, c.did);
                }
            }
            return Empty.getDefaultInstance();
        });
        server.on(267, (c, b) -> react(c, SendReactionsReq.parseFrom(b)));
        server.on(269, (c, b) -> {
            ListMessageReactionsReq req = ListMessageReactionsReq.parseFrom(b);
            Store.Chat chat = chat(c.uid, req.getDialogId());
            ListMessageReactionsResp.Builder resp = ListMessageReactionsResp.newBuilder();
            for (int id : req.getMessageIdList()) resp.addMessageReactions(reaction(chat, id, c.uid));
            return resp.build();
        });
        server.on(270, (c, b) -> {
            GetMessageReactionReq req = GetMessageReactionReq.parseFrom(b);
            return GetMessageReactionResp.newBuilder().setMessageReaction(reaction(chat(c.uid, req.getDialogId()), req.getMessageId(), c.uid)).build();
        });
        server.on(186, (c, b) -> {
            PinMessageReq req = PinMessageReq.parseFrom(b);
            Store.Chat chat = chat(c.uid, req.getDialogId());
            message(chat, req.getMessageId());
            chat.pinned.remove((Integer) req.getMessageId());
            if (!req.getCancel()) {
                if (chat.pinned.size() >= 50 && !req.getRemoveOldest()) throw new ImServer.Fail(18601);
                if (chat.pinned.size() >= 50) chat.pinned.remove(0);
                chat.pinned.add(req.getMessageId());
            }
            for (int member : chat.members) pushDialog(chat, member, member == c.uid ? c.did : -1);
            return Empty.getDefaultInstance();
        });
        server.on(252, (c, b) -> {
            SendReceiptReq req = SendReceiptReq.parseFrom(b);
            Store.Chat chat = chat(c.uid, req.getDialogId());
            Message m = message(chat, req.getMessageId());
            Receipt old = chat.receipts.getOrDefault(m.getMessageId(), Receipt.newBuilder().setDialogId(chat.id).setMessageId(m.getMessageId()).build());
            for (Receipt.Attendee a : old.getAttendeesList()) if (a.getUserId() == c.uid) return Empty.getDefaultInstance();
            long now = store.tick();
            Receipt receipt = old.toBuilder().setLastUpdated(now).addAttendees(Receipt.Attendee.newBuilder().setUserId(c.uid).setCreateTime(now)).build();
            chat.receipts.put(m.getMessageId(), receipt);
            server.push(m.getSender(), -1, 77, ReceiptUpdatedNotif.newBuilder().setReceipt(receipt).build());
            return Empty.getDefaultInstance();
        });
        server.on(251, (c, b) -> {
            long offset = ListReceiptsReq.parseFrom(b).getOffset();
            ListReceiptsResp.Builder resp = ListReceiptsResp.newBuilder().setOffset(offset);
            for (Store.Chat chat : store.chats.values()) {
                for (Receipt receipt : chat.receipts.values()) {
                    Message m = chat.messages.get(receipt.getMessageId());
                    if (m != null && m.getSender() == c.uid && receipt.getLastUpdated() > offset) {
                        resp.addReceipts(receipt).setOffset(Math.max(resp.getOffset(), receipt.getLastUpdated()));
                    }
                }
            }
            return resp.build();
        });
        server.on(63, (c, b) -> {
            for (Map.Entry<String, Boolean> e : im.chat.MuteDialogReq.parseFrom(b).getDialogIdsMap().entrySet()) {
                mute(c, chat(c.uid, e.getKey()), e.getValue() ? Long.MAX_VALUE : 0);
            }
            return Empty.getDefaultInstance();
        });
        server.on(189, (c, b) -> {
            for (im.chat.MuteDialogReqItem item : im.chat.MuteDialogMultiReq.parseFrom(b).getRequestsList()) {
                long until = item.getDuration() <= 0 ? Long.MAX_VALUE : item.getOpTime() + item.getDuration();
                mute(c, chat(c.uid, item.getDialogId()), item.getCancel() ? 0 : until);
            }
            return Empty.getDefaultInstance();
        });
        server.on(169, (c, b) -> {
            for (String id : im.chat.DeleteDialogsReq.parseFrom(b).getDialogIdsList()) chat(c.uid, id).seat(c.uid).deleted = true;
            return Empty.getDefaultInstance();
        });
        server.on(64, (c, b) -> {
            im.chat.PinDialogReq req = im.chat.PinDialogReq.parseFrom(b);
            chat(c.uid, req.getDialogId());
            Store.Account me = store.account(c.uid);
            me.pinnedDialogs.remove(req.getDialogId());
            if (!req.getCancel()) me.pinnedDialogs.add(0, req.getDialogId());
            me.pinnedOrderTime = store.tick();
            server.push(c.uid, c.did, 70, PinnedDialogsOrderUpdatedNotif.newBuilder().setLastReorderTime(me.pinnedOrderTime)
                    .addAllPinnedDialogIds(me.pinnedDialogs).build());
            return Empty.getDefaultInstance();
        });
        server.on(177, (c, b) -> {
            im.chat.ArchiveDialogReq req = im.chat.ArchiveDialogReq.parseFrom(b);
            Map<String, Boolean> changed = new java.util.LinkedHashMap<>();
            if (req.getAction() == im.chat.ArchiveDialogReq.Action.SELECTED) {
                for (Map.Entry<String, Boolean> e : req.getDialogIdsMap().entrySet()) {
                    chat(c.uid, e.getKey()).seat(c.uid).archived = e.getValue();
                    changed.put(e.getKey(), e.getValue());
                }
            } else {
                boolean archive = req.getAction() == im.chat.ArchiveDialogReq.Action.ARCHIVE_ALL;
                for (Store.Chat chat : store.chats.values()) {
                    if (chat.members.contains(c.uid) && chat.seat(c.uid).archived != archive) {
                        chat.seat(c.uid).archived = archive;
                        changed.put(chat.id, archive);
                    }
                }
            }
            server.push(c.uid, c.did, 71, im.notif.ArchivedDialogsUpdated.newBuilder().putAllUpdatedDialogIds(changed)
                    .setActionValue(req.getActionValue()).setUpdateTime(store.tick()).build());
            return Empty.getDefaultInstance();
        });
        server.on(345, (c, b) -> {
            for (im.chat.MarkAsUnreadReq.Entry entry : im.chat.MarkAsUnreadReq.parseFrom(b).getEntriesList()) {
                Store.Chat chat = chat(c.uid, entry.getDialogId());
                List<Message> seen = visible(chat, c.uid, 0, chat.seat(c.uid).maxRead, Integer.MAX_VALUE);
                int last = 0;
                for (Message m : seen) if (m.getSender() != c.uid) last = m.getMessageId();
                if (last > 0) chat.seat(c.uid).maxRead = last - 1;
                pushDialog(chat, c.uid, c.did);
            }
            return Empty.getDefaultInstance();
        });
        server.on(265, (c, b) -> {
            // Each asked message as stored, with the messages that it bundles.
            im.chat.ListCombinedMessagesResp.Builder resp = im.chat.ListCombinedMessagesResp.newBuilder();
            for (DialogAnchor anchor : im.chat.ListCombinedMessagesReq.parseFrom(b).getMessageIdList()) {
                resp.addCombinedMessages(message(chat(c.uid, anchor.getDialogId()), anchor.getMessageId()));
            }
            return resp.build();
        });
        server.on(183, (c, b) -> {
            im.chat.UpdateSelfDestructTimeReq req = im.chat.UpdateSelfDestructTimeReq.parseFrom(b);
            Store.Chat chat = chat(c.uid, req.getDialogId());
            if (req.getTime() < 0) throw new ImServer.Fail(400);
            chat.selfDestructTime = req.getTime();
            chat.updateTime = store.tick();
            for (int member : chat.members) pushDialog(chat, member, member == c.uid ? c.did : -1);
            return Empty.getDefaultInstance();
        });
        server.on(206, (c, b) -> {
            im.chat.GetFirstMessageAfterReq req = im.chat.GetFirstMessageAfterReq.parseFrom(b);
            Store.Chat chat = chat(c.uid, req.getDialogId());
            im.chat.GetFirstMessageAfterResp.Builder resp = im.chat.GetFirstMessageAfterResp.newBuilder();
            for (Message m : visible(chat, c.uid, 0, chat.lastId, Integer.MAX_VALUE)) {
                if (m.getTimestamp() >= req.getAfter()) {
                    return resp.setFirstMessageId(m.getMessageId()).setKeyVer(m.getKeyVer()).build();
                }
            }
            return resp.build();
        });
        server.on(79, (c, b) -> {
            im.chat.GetKeyRangeReq req = im.chat.GetKeyRangeReq.parseFrom(b);
            Store.Chat chat = chat(c.uid, req.getDialogId());
            int start = 0;
            int end = 0;
            for (Message m : chat.messages.values()) {
                if (m.getKeyVer() == req.getKeyVer()) {
                    if (start == 0) start = m.getMessageId();
                    end = m.getMessageId();
                }
            }
            return im.chat.GetKeyRangeResp.newBuilder().setStart(start).setEnd(end).build();
        });
        server.on(207, (c, b) -> {
            im.chat.SyncHistoryMessagesReq req = im.chat.SyncHistoryMessagesReq.parseFrom(b);
            chat(c.uid, req.getDialogId());
            deliver(c, req.getDeviceMessagesList());
            return Empty.getDefaultInstance();
        });
        server.on(268, (c, b) -> {
            im.chat.ReadReactionsReq req = im.chat.ReadReactionsReq.parseFrom(b);
            Store.Seat seat = chat(c.uid, req.getDialogId()).seat(c.uid);
            if (req.getReadAll()) seat.reacted.clear();
            seat.reacted.removeAll(req.getMessageIdsList());
            server.push(c.uid, c.did, 143, im.notif.MessageReactionsReadNotif.newBuilder().setDialogId(req.getDialogId())
                    .setReadAll(req.getReadAll()).addAllMessageIds(req.getMessageIdsList()).build());
            return Empty.getDefaultInstance();
        });
        server.on(344, (c, b) -> {
            im.chat.UpdateMessageContentReq req = im.chat.UpdateMessageContentReq.parseFrom(b);
            Store.Chat chat = chat(c.uid, req.getDialogId());
            Message m = message(chat, req.getMessageId());
            if (m.getSender() != c.uid) throw new ImServer.Fail(403);
            deliver(c, req.getDeviceMessagesList());
            for (int member : chat.members) {
                server.push(member, member == c.uid ? c.did : -1, 145, MessageContentUpdatedNotif.newBuilder().setMessage(m).build());
            }
            return Empty.getDefaultInstance();
        });
        server.on(187, (c, b) -> {
            im.chat.ClearGroupChatHistoryReq req = im.chat.ClearGroupChatHistoryReq.parseFrom(b);
            Store.Chat chat = chat(c.uid, req.getDialogId());
            Store.GroupData group = store.groups.get(chat.groupId);
            im.GroupMember me = group == null ? null : group.members.get(c.uid);
            if (me == null || me.getType() != im.GroupMember.Type.ADMIN && me.getType() != im.GroupMember.Type.OWNER) throw new ImServer.Fail(403);
            int last = req.getLastMessageId() == 0 ? chat.lastId : Math.min(req.getLastMessageId(), chat.lastId);
            for (int member : chat.members) {
                chat.seat(member).firstMessageId = Math.max(chat.seat(member).firstMessageId, last + 1);
                pushDialog(chat, member, -1);
            }
            return im.chat.ClearGroupChatHistoryResp.getDefaultInstance();
        });
        server.on(291, (c, b) -> {
            im.chat.ScheduleMessageReq req = im.chat.ScheduleMessageReq.parseFrom(b);
            im.chat.ScheduleMessageResp.Builder resp = im.chat.ScheduleMessageResp.newBuilder();
            Map<String, Object[]> mine = store.schedules.computeIfAbsent(c.uid, k -> new java.util.LinkedHashMap<>());
            for (im.chat.ScheduledMessage one : req.getScheduleMessagesList()) {
                chat(c.uid, one.getDialogId());
                String id = one.getScheduleId().isEmpty() ? java.util.UUID.randomUUID().toString() : one.getScheduleId();
                Object[] old = mine.get(id);
                if (old != null && ((im.chat.ScheduledMessage) old[0]).getState() != im.chat.ScheduledMessage.State.SCHEDULING) {
                    throw new ImServer.Fail(5701);
                }
                if (!one.getDeleted() && one.getScheduleTime() <= System.currentTimeMillis() - 60_000L) throw new ImServer.Fail(400);
                if (old == null && mine.size() >= 100) throw new ImServer.Fail(29101);
                im.chat.ScheduledMessage saved = one.toBuilder().setScheduleId(id).setState(im.chat.ScheduledMessage.State.SCHEDULING)
                        .setLastUpdated(store.tick()).build();
                mine.put(id, new Object[]{saved, c.did});
                resp.addScheduleMessages(saved);
            }
            server.push(c.uid, c.did, 141, im.notif.ScheduledMessageUpdatedNotif.newBuilder().addAllScheduleMessages(resp.getScheduleMessagesList()).build());
            return resp.build();
        });
        server.on(292, (c, b) -> {
            long offset = im.chat.ListScheduledMessagesReq.parseFrom(b).getOffset();
            im.chat.ListScheduledMessagesResp.Builder resp = im.chat.ListScheduledMessagesResp.newBuilder().setOffset(offset);
            for (Object[] entry : store.schedules.getOrDefault(c.uid, java.util.Collections.emptyMap()).values()) {
                im.chat.ScheduledMessage one = (im.chat.ScheduledMessage) entry[0];
                if (one.getLastUpdated() > offset) resp.addScheduledMessages(one).setOffset(Math.max(resp.getOffset(), one.getLastUpdated()));
            }
            return resp.build();
        });
        server.on(342, (c, b) -> {
            im.chat.DeleteMessagesByTimeReq req = im.chat.DeleteMessagesByTimeReq.parseFrom(b);
            Store.Chat chat = chat(c.uid, req.getDialogId());
            DeleteMessageReq.Builder delete = DeleteMessageReq.newBuilder().setDialogId(chat.id).setDeleteForEveryOne(req.getDeleteForEveryOne());
            for (Message m : visible(chat, c.uid, 0, chat.lastId, Integer.MAX_VALUE)) {
                boolean mine = m.getSender() == c.uid || !req.getDeleteForEveryOne();
                if (mine && m.getTimestamp() >= req.getStart() && (req.getEnd() == 0 || m.getTimestamp() <= req.getEnd())) {
                    delete.addMessageIds(m.getMessageId());
                }
            }
            return delete(c, delete.build());
        });
        server.on(341, (c, b) -> {
            im.chat.UpdateMessageLimitReq req = im.chat.UpdateMessageLimitReq.parseFrom(b);
            Store.Chat chat = chat(c.uid, req.getDialogId());
            chat.messageLimit = req.getLimit();
            long now = store.tick();
            for (int member : chat.members) {
                server.push(member, member == c.uid ? c.did : -1, 171, im.notif.DialogMessageLimitUpdatedNotif.newBuilder().setDialogId(chat.id)
                        .setMessageLimit(req.getLimit()).setFirstMessageId(chat.seat(member).firstMessageId).setUpdateTime(now).build());
            }
            return Empty.getDefaultInstance();
        });
        server.on(348, (c, b) -> {
            im.chat.UpdateRestrictedModeReq req = im.chat.UpdateRestrictedModeReq.parseFrom(b);
            Store.Chat chat = chat(c.uid, req.getDialogId());
            chat.flags = req.getFlags();
            chat.updateTime = store.tick();
            for (int member : chat.members) pushDialog(chat, member, member == c.uid ? c.did : -1);
            return Empty.getDefaultInstance();
        });
        server.on(264, (c, b) -> {
            for (im.chat.SnoozeDialogReq.Entry entry : im.chat.SnoozeDialogReq.parseFrom(b).getRequestsList()) {
                Store.Chat chat = chat(c.uid, entry.getDialogId());
                chat.seat(c.uid).snoozedAt = entry.getCancel() ? 0 : entry.getOpTime();
                pushDialog(chat, c.uid, c.did);
            }
            return Empty.getDefaultInstance();
        });
        server.on(266, (c, b) -> {
            long offset = im.chat.ListOwnedReactionsReq.parseFrom(b).getOffset();
            im.chat.ListOwnedReactionsResp.Builder resp = im.chat.ListOwnedReactionsResp.newBuilder().setOffset(offset);
            for (Store.Chat chat : store.chats.values()) {
                if (!chat.members.contains(c.uid)) continue;
                for (Map.Entry<Integer, Long> e : chat.reactionTimes.entrySet()) {
                    Message m = chat.messages.get(e.getKey());
                    if (m != null && m.getSender() == c.uid && e.getValue() > offset) {
                        resp.addMessageReactions(reaction(chat, e.getKey(), c.uid)).setOffset(Math.max(resp.getOffset(), e.getValue()));
                    }
                }
            }
            return resp.build();
        });
        server.on(346, (c, b) -> {
            // Search of the chats whose messages the server can read (unencrypted text): newest hits first.
            im.chat.SearchMessageMultiReq req = im.chat.SearchMessageMultiReq.parseFrom(b);
            im.chat.GetMultiMessagesResp.Builder resp = im.chat.GetMultiMessagesResp.newBuilder();
            String text = req.getText().toLowerCase(java.util.Locale.ROOT);
            for (String dialogId : req.getDialogIdsList()) {
                List<Message> all = visible(chat(c.uid, dialogId), c.uid, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
                for (int i = all.size() - 1; i >= 0 && (req.getCount() <= 0 || resp.getMessagesCount() < req.getCount()); i--) {
                    Message m = all.get(i);
                    if (req.getEndTime() > 0 && m.getTimestamp() > req.getEndTime() || req.getSenderCount() > 0 && !req.getSenderList().contains(m.getSender())) continue;
                    String body;
                    try {
                        body = im.content.Content.parseFrom(m.getContent()).getText().getText();
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        continue;
                    }
                    if (!text.isEmpty() && body.toLowerCase(java.util.Locale.ROOT).contains(text)) resp.addMessages(m);
                }
            }
            return resp.build();
        });
        server.on(166, (c, b) -> {
            UpdatePinnedDialogsOrderReq req = UpdatePinnedDialogsOrderReq.parseFrom(b);
            Store.Account me = store.account(c.uid);
            if (req.getBaseline() < me.pinnedOrderTime) throw new ImServer.Fail(409);
            me.pinnedDialogs.clear();
            me.pinnedDialogs.addAll(req.getPinnedDialogIdsList());
            me.pinnedOrderTime = store.tick();
            server.push(c.uid, c.did, 70, PinnedDialogsOrderUpdatedNotif.newBuilder().setLastReorderTime(me.pinnedOrderTime)
                    .addAllPinnedDialogIds(me.pinnedDialogs).build());
            return UpdatePinnedDialogsOrderResp.newBuilder().setTimestamp(me.pinnedOrderTime).build();
        });
        // history export (EXPORT_MESSAGES, GET_EXPORT_TASK_STATE): the messages of the asked ranges (field 1) in one
        // file, a 4-byte count then each message with its 4-byte length, AES-CTR encrypted under a new key
        server.on(184, (c, b) -> {
            java.io.ByteArrayOutputStream file = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream out = new java.io.DataOutputStream(file);
            List<Message> found = new ArrayList<>();
            for (com.google.protobuf.ByteString bytes : com.google.protobuf.UnknownFieldSet.parseFrom(b).getField(1).getLengthDelimitedList()) {
                im.chat.ExportMessagesReq.MessageRange range = im.chat.ExportMessagesReq.MessageRange.parseFrom(bytes);
                found.addAll(visible(chat(c.uid, range.getDialogId()), c.uid, range.getFirstMessageId(), range.getLastMessageId(), Integer.MAX_VALUE));
            }
            if (found.isEmpty()) throw new ImServer.Fail(18401);
            out.writeInt(found.size());
            for (Message m : found) {
                out.writeInt(m.getSerializedSize());
                out.write(m.toByteArray());
            }
            byte[] key = new byte[16];
            new java.security.SecureRandom().nextBytes(key);
            javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/CTR/NoPadding");
            aes.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"), new javax.crypto.spec.IvParameterSpec(FILE_IV));
            Store.FileEntry entry = new Store.FileEntry();
            entry.id = java.util.UUID.randomUUID().toString().replace("-", "");
            entry.owner = c.uid;
            entry.data.put(0, aes.doFinal(file.toByteArray()));
            entry.size = entry.partSize = entry.data.get(0).length;
            entry.parts = 1;
            entry.complete = true;
            store.files.put(entry.id, entry);
            String task = java.util.UUID.randomUUID().toString();
            exports.put(task, im.chat.GetExportTaskStateResp.newBuilder().setStateValue(1).setProgress(100).setRecordCount(found.size())
                    .setActualRecordCount(found.size()).setFile(im.FileInfo.newBuilder().setFileId(entry.id).setKey(com.google.protobuf.ByteString.copyFrom(key))
                            .setSize(entry.size).setCheckSum(com.google.protobuf.ByteString.copyFrom(java.security.MessageDigest.getInstance("MD5").digest(entry.data.get(0))))).build());
            return im.chat.ExportMessagesResp.newBuilder().setTaskId(task).build();
        });
        server.on(185, (c, b) -> {
            im.chat.GetExportTaskStateResp state = exports.get(com.google.protobuf.UnknownFieldSet.parseFrom(b).getField(1).getLengthDelimitedList().get(0).toStringUtf8());
            if (state == null) throw new ImServer.Fail(404);
            return state;
        });
    }

    /** The fixed IV of the clients' AES-CTR file encryption. */
    private static final byte[] FILE_IV = {-111, 94, 109, -76, 9, -90, 104, -66, -27, -79, 27, -41, 41, -27, 4, -52};
    /** Export tasks by id: each is packed at once, so its state is final. */
    private final Map<String, im.chat.GetExportTaskStateResp> exports = new java.util.HashMap<>();

    /** Sends the scheduled messages that are due, as their sender's device would have (runs under the store's lock). */
    void sendDue() {
        long now = System.currentTimeMillis();
        for (Map.Entry<Integer, Map<String, Object[]>> user : store.schedules.entrySet()) {
            for (Object[] entry : user.getValue().values()) {
                im.chat.ScheduledMessage one = (im.chat.ScheduledMessage) entry[0];
                if (one.getDeleted() || one.getState() != im.chat.ScheduledMessage.State.SCHEDULING || one.getScheduleTime() > now) continue;
                ImServer.Conn sender = new ImServer.Conn(null);
                sender.uid = user.getKey();
                sender.did = (Integer) entry[1];
                im.chat.ScheduledMessage.Builder done = one.toBuilder().setState(im.chat.ScheduledMessage.State.SENT);
                try {
                    for (SendMessageReq req : one.getReq().getRequestsList()) send(sender, req);
                } catch (ImServer.Fail fail) {
                    done.setState(im.chat.ScheduledMessage.State.FAILED).setErrCodeValue(fail.code);
                }
                entry[0] = done.setLastUpdated(store.tick()).build();
                server.push(sender.uid, -1, 141, im.notif.ScheduledMessageUpdatedNotif.newBuilder().addScheduleMessages((im.chat.ScheduledMessage) entry[0]).build());
            }
        }
    }

    /** The dialog the user may see under this id; a private dialog with an existing user is made on first use. */
    Store.Chat chat(int uid, String dialogId) {
        Store.Chat chat = store.chats.get(dialogId);
        if (chat == null) {
            Matcher m = PRIVATE.matcher(dialogId);
            if (!m.matches()) throw new ImServer.Fail(6401);
            int a = Integer.parseInt(m.group(1));
            int b = Integer.parseInt(m.group(2));
            if ((a != uid && b != uid) || !store.accounts.containsKey(a) || !store.accounts.containsKey(b) || a > b) {
                throw new ImServer.Fail(6401);
            }
            chat = new Store.Chat();
            chat.id = dialogId;
            chat.members.add(a);
            if (b != a) chat.members.add(b);
            chat.updateTime = store.tick();
            store.chats.put(dialogId, chat);
        }
        if (!chat.members.contains(uid)) throw new ImServer.Fail(6401);
        return chat;
    }

    private static Message message(Store.Chat chat, int id) {
        Message m = chat.messages.get(id);
        if (m == null) throw new ImServer.Fail(404);
        return m;
    }

    Dialog view(Store.Chat chat, int uid) {
        Store.Seat seat = chat.seat(uid);
        int checked = 0;
        int unread = 0;
        for (Map.Entry<Integer, Store.Seat> other : chat.seats.entrySet()) {
            if (other.getKey() != uid) checked = Math.max(checked, other.getValue().maxRead);
        }
        List<Message> all = visible(chat, uid, 0, chat.lastId, Integer.MAX_VALUE);
        for (Message m : all) if (m.getMessageId() > seat.maxRead && m.getSender() != uid) unread++;
        Dialog.Builder d = Dialog.newBuilder().setDialogId(chat.id)
                .setTargetId(chat.groupId != 0 ? chat.groupId : chat.peerOf(uid)).setKeyVer(chat.keyVer).setKeyIter(chat.keyIter)
                .setLastMessageId(chat.lastId).setFirstMessageId(seat.firstMessageId).setMaxReadMessageId(seat.maxRead)
                .setMaxCheckedMessageId(checked).setUnreadCount(unread).setUpdateTime(chat.updateTime).setDeleted(seat.deleted)
                .setMuteUntil(seat.muteUntil).addAllPinnedMessageIds(chat.pinned).setSelfDestructTime(chat.selfDestructTime)
                .setFlags(chat.flags);
        if (seat.draft != null) d.setMessageDraft(seat.draft);
        d.addAllReactedMsgIds(seat.reacted);
        if (!all.isEmpty()) d.setLastMessage(all.get(all.size() - 1));
        if (chat.topicMetadata != null) d.setTopicMetadata(chat.topicMetadata);
        if (chat.topic != null) d.setTopic(chat.topic);
        return d.build();
    }

    /** The messages of the dialog that this user may see, from..to, at most max of them. */
    List<Message> visible(Store.Chat chat, int uid, int from, int to, int max) {
        Store.Seat seat = chat.seat(uid);
        List<Message> out = new ArrayList<>();
        int lo = Math.max(from, seat.firstMessageId);
        if (lo > to) return out;
        for (Message m : chat.messages.subMap(lo, true, to, true).values()) {
            if (!seat.hidden.contains(m.getMessageId())) out.add(m);
            if (out.size() >= max) break;
        }
        return out;
    }

    private com.google.protobuf.Message listDialogs(ImServer.Conn c, long offset, Builder resp, int size) {
        List<Store.Chat> mine = new ArrayList<>();
        for (Store.Chat chat : store.chats.values()) {
            if (chat.members.contains(c.uid) && chat.updateTime > offset) mine.add(chat);
        }
        mine.sort((x, y) -> Long.compare(x.updateTime, y.updateTime));
        boolean remaining = mine.size() > Math.min(size, PAGE);
        if (remaining) mine = mine.subList(0, Math.min(size, PAGE));
        List<Object> dialogs = new ArrayList<>();
        long last = offset;
        for (Store.Chat chat : mine) {
            dialogs.add(view(chat, c.uid));
            last = chat.updateTime;
        }
        set(resp, "dialogs", dialogs);
        set(resp, "has_remaining", remaining);
        set(resp, "offset", last);
        return resp.build();
    }

    /** Sets a field by name where the schema has it (repeated fields take a list). */
    static void set(Builder builder, String name, Object value) {
        Descriptors.FieldDescriptor field = builder.getDescriptorForType().findFieldByName(name);
        if (field == null) return;
        if (field.isRepeated()) {
            for (Object item : (Collection<?>) value) builder.addRepeatedField(field, item);
        } else {
            builder.setField(field, value);
        }
    }

    SendMessageResp send(ImServer.Conn c, SendMessageReq req) {
        Message in = req.getMessage();
        Store.Chat chat = chat(c.uid, in.getDialogId());
        if (chat.groupId == 0) {
            int peer = chat.peerOf(c.uid);
            if (store.account(peer).blocked.contains(c.uid)) throw new ImServer.Fail(6101);
            if (store.account(c.uid).blocked.contains(peer)) throw new ImServer.Fail(6102);
        } else {
            Store.GroupData group = store.groups.get(chat.groupId);
            if (group == null || group.blocked.containsKey(c.uid)) throw new ImServer.Fail(403);
            checkGroupKey(c, chat, in);
        }
        Integer known = in.getClientMessageId().isEmpty() ? null : chat.byClientId.get(in.getClientMessageId());
        if (known != null) {
            Message m = chat.messages.get(known);
            return SendMessageResp.newBuilder().setMessageId(m.getMessageId()).setTimestamp(m.getTimestamp()).setMessage(m).build();
        }
        long now = store.tick();
        Message m = in.toBuilder().setMessageId(++chat.lastId).setTimestamp(now).setSender(c.uid).setSenderDeviceId(c.did)
                .setMentionAll(in.getMentionAll() || req.getMentionAll()).addAllMentionedUids(req.getMentionsList())
                // A message without a timer of its own takes the chat's self-destruct time.
                .setTtl(in.getTtl() > 0 ? in.getTtl() : chat.selfDestructTime).build();
        // A lottery or red envelope sent with the message is kept under an id that the message carries (LotteryCmds).
        if (req.hasLottery()) m = m.toBuilder().setLotteryId(LotteryCmds.create(store, chat, m, req.getLottery())).build();
        // A poll gets its id and owner from the server (PollCmds).
        if (m.hasPollInfo() && m.getPollInfo().getPollId().isEmpty()) {
            m = m.toBuilder().setPollInfo(m.getPollInfo().toBuilder().setPollId(Store.pollId(chat.id, m.getMessageId())).setOwnerUid(c.uid)).build();
        }
        // A comment under a message opens or continues that message's discussion: it takes the discussion's next sequence number.
        im.Discussion discussion = null;
        if (m.getDiscussionId() > 0) {
            message(chat, m.getDiscussionId());
            int seq = chat.discussions.merge(m.getDiscussionId(), 1, Integer::sum);
            chat.followers.computeIfAbsent(m.getDiscussionId(), k -> new java.util.HashSet<>()).add(c.uid);
            m = m.toBuilder().setDiscussionSeq(seq).build();
            discussion = im.Discussion.newBuilder().setDialogId(chat.id).setTopMessageId(m.getDiscussionId()).build();
        }
        if (m.getType() == Message.Type.EDIT || m.getType() == Message.Type.REVOKE) {
            Message old = message(chat, m.getReferencedMessage().getMessageId());
            if (old.getSender() != c.uid && m.getType() == Message.Type.EDIT) throw new ImServer.Fail(403);
            Message changed = m.getType() == Message.Type.EDIT
                    ? old.toBuilder().setContent(m.getContent()).setKeyVer(m.getKeyVer()).setKeyIter(m.getKeyIter()).build()
                    : old.toBuilder().setType(Message.Type.REVOKED).clearContent().build();
            chat.messages.put(old.getMessageId(), changed);
            for (int member : chat.members) {
                server.push(member, member == c.uid ? c.did : -1, 145, MessageContentUpdatedNotif.newBuilder().setMessage(changed).build());
            }
        }
        chat.messages.put(m.getMessageId(), m);
        if (!m.getClientMessageId().isEmpty()) chat.byClientId.put(m.getClientMessageId(), m.getMessageId());
        chat.updateTime = now;
        chat.keyIter = Math.max(chat.keyIter, m.getKeyIter());
        Store.Seat seat = chat.seat(c.uid);
        seat.maxRead = m.getMessageId();
        if (!req.getKeepDraft()) seat.draft = null;
        MessageCreatedNotif notif = MessageCreatedNotif.newBuilder().setMessage(m).build();
        for (int member : chat.members) {
            chat.seat(member).deleted = false;
            server.push(member, member == c.uid ? c.did : -1, 62, notif);
        }
        SendMessageResp.Builder resp = SendMessageResp.newBuilder().setMessageId(m.getMessageId()).setTimestamp(now).setTtl(m.getTtl()).setMessage(m);
        if (discussion != null) resp.setDiscussionId(m.getDiscussionId()).setDiscussionSeq(m.getDiscussionSeq()).setDiscussion(discussion);
        return resp.build();
    }

    /**
     * A group message must be encrypted under a key that every member holds and no former member does: a member who
     * left since the key was made expires it (KEY_EXPIRED, the sender makes the next version); members with devices who
     * joined since are named with their key bundles (MEMBERS_KEY_MISSING, the sender shares the key with them).
     */
    private void checkGroupKey(ImServer.Conn c, Store.Chat chat, Message m) {
        if (chat.keyHolders == null || m.getKeyVer() != chat.keyVer) return;
        for (int holder : chat.keyHolders) {
            if (!chat.members.contains(holder)) {
                throw new ImServer.Fail(6402, InvalidKeyErrorData.newBuilder().setKeyVer(chat.keyVer).setKeyIter(chat.keyIter).build());
            }
        }
        MembersKeyMissingErrorData.Builder missing = MembersKeyMissingErrorData.newBuilder();
        for (int member : chat.members) {
            if (!chat.keyHolders.contains(member) && !store.account(member).devices.isEmpty()) missing.addMissingUserBundles(accounts.bundle(c, member, false));
        }
        if (missing.getMissingUserBundlesCount() > 0) throw new ImServer.Fail(6409, missing.build());
    }

    private void read(ImServer.Conn c, Store.Chat chat, int messageId) {
        Store.Seat seat = chat.seat(c.uid);
        if (messageId <= seat.maxRead) return;
        seat.maxRead = Math.min(messageId, chat.lastId);
        for (int member : chat.members) pushDialog(chat, member, member == c.uid ? c.did : -1);
        // The other members learn that their messages up to here were read (MESSAGE_READ).
        im.notif.MessageReadNotif readNotif = im.notif.MessageReadNotif.newBuilder().setDialogId(chat.id).setMessageId(seat.maxRead).build();
        for (int member : chat.members) if (member != c.uid) server.push(member, -1, 63, readNotif);
    }

    private void mute(ImServer.Conn c, Store.Chat chat, long until) {
        chat.seat(c.uid).muteUntil = until;
        pushDialog(chat, c.uid, c.did);
    }

    void pushDialog(Store.Chat chat, int uid, int exceptDid) {
        server.push(uid, exceptDid, 67, DialogUpdatedNotif.newBuilder().setDialog(view(chat, uid)).build());
    }

    /** Hands each device message to its target device (every device of the user when none is named). */
    void deliver(ImServer.Conn c, List<DeviceMessage> messages) {
        List<DeviceMessage> invalid = new ArrayList<>();
        for (DeviceMessage m : messages) {
            Store.Account target = store.accounts.get(m.getTargetUser());
            if (target == null || (m.getTargetDevice() != 0 && !target.devices.containsKey(m.getTargetDevice()))) invalid.add(m);
        }
        if (!invalid.isEmpty()) {
            throw new ImServer.Fail(6902, InvalidDeviceMessageErrorData.newBuilder().addAllInvalidDeviceMessages(invalid).build());
        }
        long now = store.tick();
        for (DeviceMessage m : messages) {
            Store.Account target = store.account(m.getTargetUser());
            DeviceMessage.Builder builder = m.toBuilder().setSourceUser(c.uid).setSourceDevice(c.did);
            set(builder, "timestamp", now);
            DeviceMessage stamped = builder.build();
            Collection<Store.Dev> devices = m.getTargetDevice() == 0 ? target.devices.values()
                    : Collections.singletonList(target.devices.get(m.getTargetDevice()));
            for (Store.Dev dev : devices) {
                if (target.id == c.uid && dev.id == c.did) continue;
                dev.inbox.put(store.nextInboxId++, stamped);
                server.pushDevice(target.id, dev.id, 61, null);
            }
        }
    }

    private ListDeviceMessagesResp listDeviceMessages(ImServer.Conn c, long offset) {
        Store.Dev dev = store.account(c.uid).devices.get(c.did);
        if (dev == null) throw new ImServer.Fail(2207);
        dev.inbox.headMap(offset, true).clear();
        ListDeviceMessagesResp.Builder resp = ListDeviceMessagesResp.newBuilder().setOffset(offset);
        for (Map.Entry<Long, DeviceMessage> e : dev.inbox.entrySet()) {
            if (resp.getMessagesCount() == PAGE) {
                resp.setHasRemaining(true);
                break;
            }
            resp.addMessages(e.getValue()).setOffset(e.getKey());
        }
        return resp.build();
    }

    private DeleteMessageResp delete(ImServer.Conn c, DeleteMessageReq req) {
        Store.Chat chat = chat(c.uid, req.getDialogId());
        List<Integer> ids = new ArrayList<>(req.getMessageIdsList());
        if (req.getMessageId() != 0) ids.add(req.getMessageId());
        List<String> clientIds = new ArrayList<>();
        for (String clientId : req.getClientMessageIdsList()) {
            Integer id = chat.byClientId.get(clientId);
            if (id != null) {
                ids.add(id);
                clientIds.add(clientId);
            }
        }
        long now = store.tick();
        DeleteMessageResp.Builder resp = DeleteMessageResp.newBuilder().setTimestamp(now).addAllDeletedClientMessageIds(clientIds);
        for (int id : ids) {
            Message m = chat.messages.get(id);
            if (m == null || chat.seat(c.uid).hidden.contains(id) || m.getType() == Message.Type.DELETED) continue;
            if (req.getDeleteForEveryOne()) {
                if (m.getSender() != c.uid && chat.groupId == 0) throw new ImServer.Fail(403);
                Message gone = m.toBuilder().setType(Message.Type.DELETED).clearContent().build();
                chat.messages.put(id, gone);
                for (int member : chat.members) {
                    server.push(member, member == c.uid ? c.did : -1, 145, MessageContentUpdatedNotif.newBuilder().setMessage(gone).build());
                }
            } else {
                chat.seat(c.uid).hidden.add(id);
            }
            resp.addDeletedMessageIds(id);
        }
        if (resp.getDeletedMessageIdsCount() > 0) resp.setMessageId(resp.getDeletedMessageIds(0));
        pushDialog(chat, c.uid, c.did);
        return resp.build();
    }

    private SendReactionsResp react(ImServer.Conn c, SendReactionsReq req) {
        Store.Chat chat = chat(c.uid, req.getDialogId());
        Message m = message(chat, req.getMessageId());
        Map<String, List<Integer>> byEmoji = chat.reactions.computeIfAbsent(m.getMessageId(), k -> new java.util.LinkedHashMap<>());
        for (String emoji : req.getEmojiList()) {
            List<Integer> users = byEmoji.computeIfAbsent(emoji, k -> new ArrayList<>());
            users.remove((Integer) c.uid);
            if (!req.getCancel()) users.add(c.uid);
            if (users.isEmpty()) byEmoji.remove(emoji);
        }
        chat.reactionTimes.put(m.getMessageId(), store.tick());
        // A reaction to another member's message is unread for that member until READ_REACTIONS.
        if (!req.getCancel() && m.getSender() != c.uid && chat.members.contains(m.getSender()) && chat.seat(m.getSender()).reacted.add(m.getMessageId())) {
            pushDialog(chat, m.getSender(), -1);
        }
        List<MessageReaction.Reaction> delta = new ArrayList<>();
        for (String emoji : req.getEmojiList()) delta.add(MessageReaction.Reaction.newBuilder().setEmoji(emoji).setUserId(c.uid).setCancelled(req.getCancel()).build());
        for (int member : chat.members) {
            server.push(member, member == c.uid ? c.did : -1, 142, MessageReactionsUpdatedNotif.newBuilder()
                    .addMessageReactions(reaction(chat, m.getMessageId(), member).toBuilder().addAllLastReactionDelta(delta)).build());
        }
        return SendReactionsResp.newBuilder().setMessageReaction(reaction(chat, m.getMessageId(), c.uid)).build();
    }

    private MessageReaction reaction(Store.Chat chat, int messageId, int uid) {
        MessageReaction.Builder r = MessageReaction.newBuilder().setDialogId(chat.id).setMessageId(messageId)
                .setLastUpdated(chat.reactionTimes.getOrDefault(messageId, 0L)).setWithMyReactions(true);
        for (Map.Entry<String, List<Integer>> e : chat.reactions.getOrDefault(messageId, Collections.emptyMap()).entrySet()) {
            MessageReaction.ReactionGroup.Builder group = MessageReaction.ReactionGroup.newBuilder().setEmoji(e.getKey()).setCount(e.getValue().size());
            for (int sender : e.getValue()) {
                group.addSenders(sender);
                r.addReactions(MessageReaction.Reaction.newBuilder().setEmoji(e.getKey()).setUserId(sender));
            }
            r.addGroups(group);
            if (e.getValue().contains(uid)) r.addMyReactions(e.getKey());
        }
        return r.build();
    }
}
