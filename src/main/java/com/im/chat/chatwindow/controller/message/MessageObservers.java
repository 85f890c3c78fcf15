/*
 * Keeps one chat window's message storage in step with message-center callbacks and chat event-bus
 * events for a single dialog and account. It applies sends, receives, edits, revokes, deletes,
 * read and ack marks, reactions, pins, schedule changes and discussion updates to the models held
 * in MessageStorage. Models are located through storage snapshots (a resource offset plus an
 * index) and checked again with valid before use, because much of the work is posted first to
 * Utilities.stage() to build models and then to Utilities.ui() to change the list. The constructor
 * registers with both event sources, and release() must be called to undo that. Shared state is
 * the storage, the retry set for send successes and the debounced edit-failure toast.
 */
package com.im.chat.chatwindow.controller.message;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.zenlenix.database.RowDiscussion;
import com.zenlenix.database.message.RowImMessage;
import com.zenlenix.utils.ToastUtils;
import com.im.R;
import com.im.chat.chatwindow.base.ChatEventBus;
import com.im.chat.chatwindow.base.ChatEventHost;
import com.im.chat.chatwindow.base.ChatEventUtils;
import com.im.chat.chatwindow.base.ChatSubscribe;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.list.ChatMessageItem;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.list.modelview.AbstractFileModelView;
import com.im.chat.chatwindow.list.modelview.MessageInnerView;
import com.im.chat.chatwindow.list.modelview.ModelActionView;
import com.im.chat.chatwindow.list.modelview.ModelAttachmentView;
import com.im.chat.chatwindow.list.modelview.ModelReplyView;
import com.im.chat.chatwindow.list.union.media.MediaGroupView;
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils;
import com.im.chat.discussion.DiscussionChangeSet;
import com.im.chat.group.model.GroupPushBean;
import com.im.chat.group.model.IMTeam;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.chat.message.imMsgCenter.MsgCenter;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserInfo;
import com.lorrotor.ApplicationLoader;
import com.lorrotor.utilities.BaseAndroidUtilities;
import com.lorrotor.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MessageObservers extends MsgCenter.MsgCenterListener implements ChatEventHost {

    /**
     * Target of every callback; its account id, dialog id and scheduled flag also pick the
     * MsgCenter instance and event bus this observer is registered on.
     */
    private final MessageStorage storage;
    // uuids of sent messages whose success callback was already retried once
    private final Set<String> retrySet = new HashSet<>();
    /**
     * Kept as one field so editMsgFail can remove the pending toast before posting it again, which
     * turns a burst of failures within 200 ms into a single toast.
     */
    private final Runnable editFailRunnable = () -> ToastUtils.showShortToast(ApplicationLoader.getContext(), ApplicationLoader.getContext().getString(R.string.edit_msg_fail));

    /**
     * Registers on the account's event bus first, then adds itself to the MsgCenter chosen by
     * account id and scheduled flag under the dialog id. release() removes it from the same
     * instance and key, so these three storage values must not change in between.
     */
    public MessageObservers(@NonNull MessageStorage storage) {
        super(null);
        this.storage = storage;
        onOpen(storage.getAccountId());
        MsgCenter.getInstance(storage.getAccountId(), storage.isForScheduled()).addListener(storage.getDialogId(), this);
    }

    private static void logMentionDialogMsgs(List<DefaultImplMessage> sourceList) {
        for (int i = 0; i < sourceList.size(); i++) {
            DefaultImplMessage msg= sourceList.get(i);
            Utilities.e("insertMentionDialogMsgs", msg.getDialogId(), msg.getMsgServerId(), msg.getReferenceDialogId(), msg.getReferenceMsgId());
        }
    }

    @Override
    public void onOpen(int currentAccount) {
        // Paired with onClose; each call registers this host on the bus for the given account,
        // which getEventBus creates on first use.
        ChatEventUtils.register(this, currentAccount);
    }

    @Override
    public void onClose(int currentAccount) {
        ChatEventUtils.unregister(this, currentAccount);
    }

    @Override
    public ChatEventBus getEventBus(int accountId) {
        return ChatEventUtils.getOrCreateBus(this, accountId);
    }

    @Override
    public void addReplyHeadInfo(String dialogId, List<DefaultImplMessage> sourceList) {
        for (int i = 0; i < sourceList.size(); i++) {
            DefaultImplMessage msg = sourceList.get(i);
            MessageStorage.Snapshot snapshot = storage.taskSnapshot(msg.getOriginMsgId(), msg.getOriginSubId());
            if (storage.valid(snapshot)) {
                storage.get(snapshot).resetReply(msg);
            }
        }
    }

    @Override
    public void beginMsgIdReduce(String dialogId, long lastMsgId) {
        // last() is only called on a non-empty storage.
        if (!storage.isEmpty()) {
            storage
                    .last()
                    .clearReachTop();
        }
        // For each list, in this order: page-down state is reset, any queued SUPPLEMENT loader is
        // cleared, and a new supplement is started, so the new request begins with no SUPPLEMENT
        // loader pending.
        Utilities.ui().postDelayed(() -> storage.foreachListArray((MessageList list) -> {
            list.resetPageDown();
            storage.getLoaderManager().clearTargetType(LoaderManager.LoaderType.SUPPLEMENT);
            list.supplement();
        }), 5000);
    }

    @Override
    public void clearMentionDialogMsgs(String dialogId, long lastItemId, long firstId) {
        // Only the mention index is touched; the range runs from lastItemId to firstId, as passed
        // on to storage.removeMentionRange.
        storage.removeMentionRange(dialogId, lastItemId, firstId);
    }

    @Override
    public void clearMsgs(String dialogId, long lastItemId, long firstId, boolean clearCache) {
        if (storage.isEmpty()) {
            return;
        }
        if (clearCache) {
            storage.getConverter().clear();
            storage.getMentionConverter().clear();
            // Taken before storage.clear(), which would drop it; it is the newest model of the
            // newest resource.
            MessageItemModel item = storage.last().last();
            storage.clear();
            // A full clear also resets the max sign to zero, so later numbering starts over.
            storage.setMaxSign(0);
            // Only a secure message survives a full clear, placed alone in a fresh tail resource
            // built with the flag true.
            if (item.isSecureMessage()) {
                MessageResource tail = new MessageResource(storage, true);
                tail.addModel(item);
                storage.add(tail);
            }
        } else {
            storage.removeRange(lastItemId, firstId);
        }
        AuxiliaryStorage as = Depot.getAs(storage.getAccountId(), dialogId);
        as.clearMediaEditingInfo(lastItemId, firstId, clearCache);
        as.setAnchor(null);

        storage.foreachListArray(l -> l.clearMessages(clearCache));
    }

    @Override
    public void clearMsgsForMsgLimit(String dialogId, long lastItemId, long firstId) {
        if (!TextUtils.equals(dialogId, storage.getDialogId())) {
            return;
        }
        Utilities.d("clearMsgsForMsgLimit", lastItemId, firstId);
        // Revokes every id in the inclusive range one at a time. For example, lastItemId 10 and
        // firstId 12 give three onMsgRevoked calls, for 10, 11 and 12. When lastItemId is greater
        // than firstId, nothing runs.
        for (long i = lastItemId; i <= firstId; i++) {
            onMsgRevoked(dialogId, Collections.singletonList(i));
        }
    }

    @Override
    public void currDialogNeedReDecrypt() {
        Set<DefaultImplMessage> messages = new HashSet<>();
        Consumer<MessageItemModel> consumer = item -> {
            // Models inside a media group are skipped.
            if (!item.isInMediaGroup()) {
                if (item.getContent().needReDecrypt()) {
                    messages.add((DefaultImplMessage) item.getContent());
                }
            }
        };

        storage.foreachListArray((MessageList source) -> source.foreachRange(consumer));

        if (messages.isEmpty()) {
            return;
        }

        // The manager is chosen by the current user id from the account manager, and it gets
        // Utilities.getSnapshot of the set rather than the set itself.
        Utilities.stage().post(() -> {
            MsgManager
                    .getInstance(UserAccountManager2.getInstance().getUserId4())
                    .retryDecryptMessages(Utilities.getSnapshot(messages));
        });
    }

    @Override
    public void deleteMentionDialogMsg(String uniqueId, long senderId, String hint) {
        // The row is found through the mention index by unique id and sender id, and that same
        // model is passed as both target and source of the delete.
        MessageStorage.Snapshot snapshot = storage.mentionSnapShot(uniqueId, senderId);
        if (storage.valid(snapshot)) {
            deleteMessage(snapshot, storage.get(snapshot));
        }
    }

    /**
     * Removes or reshapes one row and must run on the main thread. A grouped target is first
     * handed to its media group. A target that can become a tombstone stays in place. Any other
     * target is removed from its resource, and the unread anchor is moved if the target held it.
     */
    protected void deleteMessage(@NonNull MessageStorage.Snapshot snapshot, @NonNull MessageItemModel source) {
        Utilities.assertMainThread();
        if (!storage.valid(snapshot)) {
            return;
        }
        MessageItemModel target = storage.get(snapshot);
        MessageResource tail = storage.get(snapshot.offset);
        // For a grouped target, removeModel asks the media group to replaceBinder(target, source).
        // When it returns a model, that model takes the slot and is registered in the converter.
        // When it returns null, the row is only redrawn.
        Pair<Boolean, MessageItemModel> p = removeModel(target, source);
        if (p.first) {
            if (p.second != null) {
                tail.set(snapshot.index, p.second);
                storage.addConverter(p.second);
            } else {
                tail.notifyChanged(snapshot.index, 1);
            }
            return;
        }

        // When the model turns into a tombstone and the index is still valid, the row stays and
        // only its grouping with neighbours is rechecked. The && means valid is only tested after
        // a successful reset.
        if (target.resetToTombstone(null) && tail.valid(snapshot.index)) {
            tail.checkGroup(snapshot.index);
            return;
        }
        tail.remove(snapshot.index);
        // When the first row of a resource is removed, a page-down reset of every list is posted
        // rather than run inline.
        if (snapshot.index == 0) {
            Utilities.ui().post(() -> {
                storage.foreachListArray(MessageList::resetPageDown);
            });
        }
        // When the removed model held the unread anchor, fixUnreadId picks a new index in the same
        // resource, and that row is redrawn if the index is valid.
        if (target.isUnreadAnchor(storage.getDiscussion())) {
            int i = storage.fixUnreadId(tail, null);
            if (tail.valid(i)) {
                tail.notifyChanged(i, 1);
            }
        }
    }

    @Override
    public void deleteMsgSucc(String dialogId, List<String> uuidList, boolean isFromDstSelfDestroy) {
        // Only an ArrayList is accepted. The cast then picks the uuid overload of onMsgRevoked at
        // compile time instead of the List<Long> one; both share one erased signature shape. Any
        // other List type is dropped without effect.
        if (!(uuidList instanceof ArrayList)) {
            return;
        }
        Utilities.d("deleteMsgSucc", uuidList);
        onMsgRevoked(dialogId, (ArrayList<String>) uuidList);
    }

    @Override
    public void editMsg(DefaultImplMessage msg) {
        // A plain edit replaces content without clearing, and repeated edit ids are not filtered.
        processMessageEdit(msg, false, false, false);
    }

    @Override
    public void editMsgFail(String dialogId, DefaultImplMessage msg, int errorCode, String errorReason) {
        // Any media-editing info for this uuid, keyed by the message's user id and dialog, is
        // dropped with the flag true before the row is restored.
        if (Depot.getMediaEditingInfo((int) msg.userId, msg.getDialogId(), msg.getUuid()) != null) {
            Depot.clearMediaEditingInfo((int) msg.userId, msg.getDialogId(), msg.getUuid(), true);
        }
        // Every error code except -12345 schedules the failure toast 200 ms later, replacing one
        // still pending.
        if (errorCode != -12345) {
            Utilities.ui().removeCallbacks(editFailRunnable);
            Utilities.ui().postDelayed(editFailRunnable, 200);
        }
        // clear is true, so the message's content replaces the row even when applySentResult would
        // have accepted it.
        processMessageEdit(msg, true, false, false);
    }

    @Override
    public void editMsgSuccess(DefaultImplMessage msg) {
        processMessageEdit(msg, false, false, false);
        // After the row is updated, the uuid is passed to updateMessage on Depot.getPs for the
        // message's user id, on the stage thread.
        Utilities.stage().post(() -> Depot.getPs((int) msg.userId).updateMessage(msg.getUuid()));
    }

    @Override
    public void generatedMediaMsgExtraInfo(DefaultImplMessage msg) {
        storage.foreachListArray(list -> {
            MessageItemModel view;
            // For an "Edit" message the target is the row of the related message id with sub id 0.
            // When that row heads a media group, the binder whose server id equals the related id
            // is used instead.
            if ("Edit".equals(msg.getServerType())) {
                view = list.get(msg.getRelated_message_id(), 0);
                if (view != null) {
                    if (view.getMediaGroupView() != null) {
                        for (MessageItemModel wrapper : view.getMediaGroupView().getBinders()) {
                            if (wrapper.getContent().getMsgServerId() == msg.getRelated_message_id()) {
                                view = wrapper;
                                break;
                            }
                        }
                    }
                    // The new attachment is only copied onto a model with edit info stored for its
                    // uuid in the auxiliary storage.
                    if (Depot
                            .getAs(view.getAccountId(), view.getContent().getDialogId())
                            .getEditInfo(view.getUuid()) == null) {
                        Utilities.w("ignore setAttachment: " + view.getContent().getUuid());
                        // This return leaves only the lambda for the current list; the next list
                        // is still visited.
                        return;
                    }
                    view.getContent().setAttachment(msg.getAttachment());
                }
            } else {
                // Other server types look the model up by their own server id and sub id, through
                // tryToPeekModel.
                view = list.tryToPeekModel(msg.getMsgServerId(), msg.getSubId());
            }
            if (view != null) {
                view.reInitAttach();
            }
        });
    }

    @Override
    public String getEventTypePrefix(String eventType) {
        // The event type is ignored, so every event gets the same prefix: the dialog id followed
        // by a dash, such as "d7-" for dialog "d7".
        return storage.getDialogId() + "-";
    }

    @Override
    public void insertMentionDialogMsgs(List<DefaultImplMessage> sourceList) {
        // Each mention message goes through the single-message receive path, so each one is
        // filtered and checked for duplicates on its own.
        for (int i = 0; i < sourceList.size(); i++) {
            onRecvPushMsg(sourceList.get(i));
        }
    }

    public boolean isNoNeedToDeal(@Nullable DefaultImplMessage msg) {
        // Returns true (skip) for an NSFW storage, a null message, or a message that is not
        // visible; the visibility check is passed the negation of isForDiscussion.
        if (storage.isNsfw() || msg == null || msg.isNotVisible(!storage.isForDiscussion())) {
            if (msg != null) {
                Utilities.e("isNoNeedToDeal", msg.getUuid(), msg.isShowInDiscussionOnly());
            }
            return true;
        }
        // In a storage with a discussion, only messages whose discussion id equals the
        // discussion's min read message id pass. Without a discussion, every message that reached
        // this line passes.
        return storage.getDiscussion() != null && storage.getDiscussion().getMinReadMessageId() != msg.getDiscussionId();
    }

    @Override
    public void lastMsgIdIncrease(String dialogId, long lastMsgId) {
        Handler handler = Utilities.ui();
        handler.postDelayed(() -> storage.foreachListArray((MessageList list) -> {
            list.resetPageDown();
            storage.getLoaderManager().clearTargetType(LoaderManager.LoaderType.SUPPLEMENT);
            list.supplement();
        }), lastMsgId > storage.getConversation().getMaxMsgId() ? 5000 : 0);
    }

    @Override
    public void msgBecomeDiscussionTop(DefaultImplMessage msg) {
        MessageItemModel holder = storage.get(msg.getUuid());
        if (msg.isDeleted()) {
            if (holder != null) {
                MessageStorage.Snapshot snapshot = storage.snapshot(msg.getMsgServerId(), 0);
                // A valid snapshot under the server id with sub 0 means the row is still listed,
                // so nothing is reinserted.
                if (storage.valid(snapshot)) {
                    return;
                }
                // Both converter entries are dropped first, the holder's and the combined key
                // built from server id, sub id and the mentions flag, so that the following
                // receive is not seen as already present.
                storage.removeConverter(holder);
                storage.getConverter().remove(MessageResource.combine(msg.getMsgServerId(), msg.getSubId(), storage.isForMentions()));
            }
            onRecvPushMsg(msg);
        } else {
            if (holder == null) {
                return;
            }
            holder.setContent(msg, false);
        }
    }

    @Override
    public void msgContentLiveUpdated(String dialogId, long msgId, String content) {
        // Live updates address sub id 0 only; the text is replaced in place and the inner views
        // are refreshed.
        MessageStorage.Snapshot snapshot = storage.snapshot(msgId, 0);
        if (storage.valid(snapshot)) {
            MessageItemModel message = storage.get(snapshot);
            message.getContent().setContent(content);
            message.refreshInners();
        }
    }

    @Override
    public void msgDeletedBySync(DefaultImplMessage msg) {
        // Null messages and messages from another dialog are ignored.
        if (msg == null || !TextUtils.equals(msg.getDialogId(), storage.getDialogId())) {
            return;
        }
        MessageStorage.Snapshot snapshot = storage.taskSnapshot(msg.getMsgServerId(), msg.getSubId());
        if (!storage.valid(snapshot)) {
            return;
        }
        // The model passed to deleteMessage is fetched again by the same server id and sub id that
        // built the snapshot.
        MessageItemModel m = storage.get(msg.getMsgServerId(), msg.getSubId());
        if (m == null) {
            return;
        }
        deleteMessage(snapshot, m);
    }

    @Override
    public void needDeleteMsgBySender(long senderId) {
        List<Long> revokeList = new ArrayList<>();
        storage.foreachMessageResource((MessageResource source) -> source.foreach(m -> {
            try {
                // Models whose getForwardId(true) is -1 are left out entirely.
                if (m.getForwardId(true) == -1) {
                    return;
                }
                if (m.getFromUserIdL() == senderId) {
                    if (m.isInMediaGroup()) {
                        for (MessageItemModel wrapper : m.getMediaGroupView().getBinders()) {
                            revokeList.add(wrapper.getId());
                        }
                    } else {
                        revokeList.add(m.getContent().getMsgServerId());
                    }
                } else if (m.getContent().getReplyOrignUserId() == senderId) {
                    // It is the quoted origin id that is added, not the replying row's own id.
                    revokeList.add(m.getContent().getReplyOrignMsgId());
                } else if (m.getContent().getSystemMsgContent() == null) {
                    return;
                } else if (!TextUtils.equals(m.getContent().getSystemMsgContent().getPinRelatedSender(), senderId + "")) {
                    return;
                } else {
                    revokeList.add(m.getContent().getSystemMsgContent().getPinMessageId());
                }
            } catch (Exception ignored) {
                Utilities.e(ignored);
            }
        }));
        if (!revokeList.isEmpty()) {
            onMsgRevoked(storage.getDialogId(), revokeList);
        }
    }

    @Override
    public void notifyWindowUpdateQuickReply(String dialogId) {
        // Every list starts a JUMP_END load.
        storage.foreachListArray(list -> storage.startLoader(LoaderManager.LoaderType.JUMP_END, list));
    }

    @Override
    public void onLastOutReadMsgIdUpdate(@NonNull String dialogId, long msgId) {
        // Ignored for discussion storages and other dialogs; the callback's dialog id is
        // dereferenced, matching its @NonNull.
        if (storage.isForDiscussion() || !dialogId.equals(storage.getDialogId())) {
            return;
        }
        // The new max read id is stored in the dialog's auxiliary storage before every row in
        // range recomputes its status from it.
        Depot.getAs(storage.getAccountId(), dialogId).setMaxReadId(msgId);
        updateMessageStatus();
    }

    @Override
    public void onMessageAcked(String dialogId, long msgId) {
        if (storage.isForDiscussion() || !dialogId.equals(storage.getDialogId())) {
            return;
        }
        // Same flow as the read update, but it stores the ack id.
        Depot.getAs(storage.getAccountId(), dialogId).setAckMessageId(msgId);
        updateMessageStatus();
    }

    @Override
    public void onMsgEdited(DefaultImplMessage msg) {
        // Combined views ignore edits.
        if (storage.isForCombined()) {
            return;
        }
        // clear and judgeRepeat are both true, so the content is replaced but an edit id not above
        // the shown one is ignored.
        processMessageEdit(msg, true, true, false);
        Utilities.stage().post(() -> Depot.getPs((int) msg.userId).updateMessage(msg.getUuid()));
    }

    @Override
    public void onMsgRevoked(String dialogId, List<Long> revokeList) {
        if (TextUtils.isEmpty(dialogId) || revokeList == null || revokeList.isEmpty()) {
            return;
        }
        Utilities.global().post(() -> readReaction(new ArrayList<>(revokeList)));
        long logT = Utilities.getLogTime();
        for (int i = 0; i < revokeList.size(); i++) {
            // In a combined view, revoking the combined message itself closes every list window
            // and stops before the remaining ids.
            if (storage.isForCombined() && storage.getCombinedMessage().getMsgServerId() == revokeList.get(i)) {
                storage.foreachListArray(MessageList::closeWindow);
                return;
            }
            MessageStorage.Snapshot snapshot = storage.taskSnapshot(revokeList.get(i), 0);
            // Recorded before the validity check, so ids that are not loaded are still marked
            // deleted.
            storage.addDelete(revokeList.get(i));
            if (!storage.valid(snapshot)) {
                continue;
            }
            MessageItemModel m = storage.get(revokeList.get(i), 0);
            if (m == null) {
                continue;
            }
            deleteMessage(snapshot, m);
        }
        Utilities.logTime(logT, "onMsgRevoked");
    }

    @Override
    public void onReadMediaMsgContent(String dialogId, long msgId) {
        MessageItemModel m = storage.get(msgId, 0);
        if (m == null) {
            return;
        }
        if (m.isTargetType(ViewBinder.InnerType.VOICE)) {
            m.getContent().setMsgStatusEnum(MsgStatusEnum.played);
            m.setMsgStatus();
        }
    }

    @Override
    public void onRecvPushBundledMsgs(List<DefaultImplMessage> msgs) {
        if (msgs == null || msgs.isEmpty() || storage.isForCombined() || isNoNeedToDeal(msgs.get(0))) {
            return;
        }

        if (storage.contains(msgs.get(0))) {
            return;
        }

        storage.foreachListArray(list -> {
            // A list with a positive offset or range start, an empty list, or a list whose unread
            // load failed does not get the push.
            if (list.getOffset() > 0 || list.getRangeStart() > 0 || list.isEmpty() || list.isLoadUnreadFailed()) {
                return;
            }
            list.notifyReceive(msgs);
        });
    }

    @Override
    public void onRecvPushMsg(DefaultImplMessage msg) {
        Utilities.d("onRecvPushMsg", msg.getUuid(), msg.getMsgServerId());
        // A single push is wrapped as a one-element bundle.
        onRecvPushBundledMsgs(Collections.singletonList(msg));
    }

    @ChatSubscribe(eventType = "setting_performance_event_4")
    public void onSuggestStickerChanged(Boolean val) {
        BaseAndroidUtilities.runOnUiThread(() -> storage.foreachListArray(new Consumer<MessageList>() {
            @Override
            public void accept(MessageList messageList) {
                messageList.getListView().updateLoopAnimSticker(val);
            }
        }));
    }

    @Override
    public void reDecryptSucc(DefaultImplMessage msg) {
        // Exceptions from the rebuild are logged and not rethrown.
        try {
            rebuildModels(Collections.singletonList(msg));
        } catch (Exception any) {
            Utilities.e(any);
        }
    }

    /**
     * Replaces each message's row with a freshly built model. The model is built on the stage
     * thread and swapped in on the UI thread. Rows that are no longer present, or that sit inside
     * a media group, are left alone.
     */
    public void rebuildModels(List<DefaultImplMessage> msgs) {
        if (msgs == null || msgs.isEmpty()) {
            return;
        }

        for (DefaultImplMessage msg : msgs) {
            Utilities.stage().post(() -> {
                MessageItemModel newModel = MessageItemModel.createDefault(msg, storage.getMsgPlaceType());
                Utilities.ui().post(() -> {
                    try {
                        MessageStorage.Snapshot snapshot = storage.taskSnapshot(msg.getUuid());
                        if (!storage.valid(snapshot)) {
                            return;
                        }
                        ViewBinder old = storage.get(snapshot);
                        if (old.isInMediaGroup()) {
                            return;
                        }
                        // The old model is removed and its media view reset before the new one is
                        // added with addModel rather than set at the old index, so the resource
                        // decides the new position.
                        storage.get(snapshot.offset).remove(snapshot.index);
                        ChatMessageUtils.resetMediaView(old, false);
                        storage.get(snapshot.offset).addModel(newModel);
                    } catch (Exception any) {
                        Utilities.e(any);
                    }
                });
            });
        }
    }

    public void release() {
        // Undoes the constructor in reverse order: the message-center listener first, then the
        // event-bus registration.
        MsgCenter.getInstance(storage.getAccountId(), storage.isForScheduled()).removeListener(storage.getDialogId(), this);
        onClose(storage.getAccountId());
    }

    /**
     * Returns (false, null) for an ungrouped model or an unknown (firstId, subId); otherwise it
     * removes the member with that row's uuid through removeUuid.
     */
    public Pair<Boolean, MessageItemModel> removeId(MessageItemModel recv, long firstId, long subId) {
        if (!recv.isGrouped()) {
            return Pair.create(Boolean.FALSE, null);
        }
        ChatMessageItem upload = storage.get(firstId, subId);
        if (upload == null) {
            return Pair.create(Boolean.FALSE, null);
        }
        return removeUuid(recv, upload.getUuid());
    }

    /**
     * first tells whether the media group handled the change, which only happens for grouped
     * models. second is whatever replaceBinder returned and may be null. deleteMessage relies on
     * both.
     */
    public Pair<Boolean, MessageItemModel> removeModel(MessageItemModel recv, MessageItemModel upload) {
        if (!recv.isGrouped()) {
            return Pair.create(Boolean.FALSE, null);
        }
        MessageItemModel removed = (MessageItemModel) recv.getMediaGroupView().replaceBinder(recv, upload);
        return Pair.create(Boolean.TRUE, removed);
    }

    /**
     * Same contract as removeModel, but the group removes the member with the given uuid.
     */
    public Pair<Boolean, MessageItemModel> removeUuid(MessageItemModel recv, String uuid) {
        if (!recv.isGrouped()) {
            return Pair.create(Boolean.FALSE, null);
        }
        MessageItemModel removed = (MessageItemModel) recv.getMediaGroupView().removeByUuid(recv, uuid);
        return Pair.create(Boolean.TRUE, removed);
    }

    @Override
    public void replyOriginMsgDeleted(String dialogId, List<DefaultImplMessage> sourceList) {
        if (storage.isForCombined()) {
            return;
        }
        for (int i = 0; i < sourceList.size(); i++) {
            RowImMessage replyMsg = sourceList.get(i);
            ViewBinder oModel = storage.get(replyMsg.getUuid());
            if (oModel == null) {
                continue;
            }
            ModelReplyView replyView = oModel.getInnerView(ModelReplyView.class);
            // When the reply view exists and showDeleted(false) returns false, the row is only
            // laid out again and keeps its reply view.
            if (replyView != null && !(replyView).showDeleted(false)) {
                oModel.requestLayout();
                continue;
            }
            if (replyView != null) {
                oModel.removeInnerView(replyView);
            }

            // After the reply part is gone, attachment inner views refresh their content, then the
            // row is laid out again.
            for (int k = 0; k < oModel.getInners().size(); k++) {
                MessageInnerView inner = oModel.getInners().get(k);
                if (inner instanceof ModelAttachmentView) {
                    inner.refreshContent();
                }
            }
            oModel.requestLayout();
        }
    }

    @Override
    public void sendBundledMsgs(List<DefaultImplMessage> msgs) {
        if (storage.isForCombined() || msgs == null || msgs.isEmpty() || isNoNeedToDeal(msgs.get(0))) {
            return;
        }
        Utilities.d("sendBundledMsgs", msgs.size());
        MessageStorage.Snapshot snapshot = storage.taskSnapshot(msgs.get(0).getUuid());
        if (storage.valid(snapshot)) {
            MessageItemModel target = storage.get(snapshot);
            if (target.isGrouped()) {
                target.setContentList(msgs, false);
            } else {
                target.setContent(msgs.get(0), false);
            }
            // Status is redrawn only when isDirectRight is true.
            if (target.isDirectRight()) {
                target.setMsgStatus();
            }
        } else {
            storage.foreachListArray(list-> list.notifySend(msgs));
        }
    }

    @Override
    public void sendBundledMsgsFail(List<DefaultImplMessage> msgs, int errorCode, String errorReason) {
        if (storage.isForCombined() || msgs == null || msgs.isEmpty() || isNoNeedToDeal(msgs.get(0))) {
            return;
        }
        Utilities.d("sendBundledMsgsFail", msgs.size());
        MessageItemModel item = storage.get(msgs.get(0).getUuid());
        if (item == null) {
            return;
        }
        if (item.isGrouped()) {
            item.setContentList(msgs, false);
        } else {
            item.setContent(msgs.get(0), false);
        }
        if (item.isDirectRight()) {
            item.setMsgStatus();
        }
    }

    @Override
    public void sendBundledMsgsSuccess(List<DefaultImplMessage> msgs) {
        if (storage.isForCombined() || msgs == null || msgs.isEmpty() || isNoNeedToDeal(msgs.get(0))) {
            return;
        }
        Utilities.d("sendBundledMsgsSuccess", msgs.size());
        // The sending rows are kept under their uuid; the origin ids are the server's by now.
        MessageStorage.Snapshot snapshot = storage.taskSnapshot(msgs.get(0).getUuid());
        if (!storage.valid(snapshot)) {
            return;
        }
        MessageItemModel v = storage.get(snapshot);
        if (!v.isGrouped()) {
            return;
        }
        int count = v.getMediaGroupView().getBinders().size();
        List<MessageItemModel> vs = v.getMediaGroupView().getBinders();
        for (int i = 0; i < count; i++) {
            MessageItemModel view = vs.get(i);
            view.setContent(msgs.get(i), false);
            view.initReactionObject();
            if (i == 0) {
                // Reactions are bound only through the first binder's inner view.
                view.firstInner().bindReaction();
            }
            // Each binder is registered in the converter after its content change so it can be
            // found under its new server ids. A tickle is added at the group's index once per
            // binder.
            storage.addConverter(view);
            storage.get(snapshot.offset).addTickle(snapshot.index);
            view.setMsgStatus();
        }
        // After the loop, the group rechecks thread permission and every list resets page-down.
        v.checkSendMsgThreadPermissionInGroup();
        storage.foreachListArray(MessageList::resetPageDown);
    }

    @Override
    public void sendMsg(DefaultImplMessage msg) {
        Utilities.d("sendMsg", msg.getUuid());
        sendBundledMsgs(Collections.singletonList(msg));
    }

    @Override
    public void sendMsgFail(DefaultImplMessage msg, int errorCode, String errorReason) {
        // The only filters are the combined flag, null and visibility, called with isForDiscussion
        // as is; the NSFW and discussion checks of isNoNeedToDeal are not applied.
        if (storage.isForCombined() || msg == null || msg.isNotVisible(storage.isForDiscussion())) {
            return;
        }
        Utilities.d("sendMsgFail:", msg.getUuid());
        MessageItemModel item = storage.get(msg.getUuid());
        if (item == null) {
            return;
        }
        item.setContent(msg, false);
        if (item.isDirectRight()) {
            item.setMsgStatus();
        }
    }

    @Override
    public void sendMsgSuccess(DefaultImplMessage msg) {
        if (storage.isForCombined() || msg == null || isNoNeedToDeal(msg)) {
            return;
        }
        Utilities.d("sendMsgSuccsss", msg.getUuid(), msg.getMsgServerId());
        // The sending row is kept under its uuid; the origin ids are the server's by now.
        MessageStorage.Snapshot snapshot = storage.taskSnapshot(msg.getUuid());
        if (!storage.valid(snapshot)) {
            if (retrySet.remove(msg.getUuid())) {
                return;
            }
            retrySet.add(msg.getUuid());
            Utilities.ui().postDelayed(() -> {
                sendMsgSuccess(msg);
            }, 5000);
            return;
        }

        MessageItemModel v = storage.get(snapshot);
        // Order matters: content first, so that addConverter registers the row under the server
        // ids just received. The tickle, status, page-down reset and reaction set-up follow.
        v.setContent(msg, false);
        storage.addConverter(v);
        storage.get(snapshot.offset).addTickle(snapshot.index);
        v.setMsgStatus();
        storage.foreachListArray(MessageList::resetPageDown);
        v.initReactionObject();
        v.checkSendMsgThreadPermissionInGroup();
        v.firstInner().bindReaction();
    }

    @Override
    public void sendUserIdGot(DefaultImplMessage msg) {
        // Refreshes the row with the message that now carries the user id, and lays out its first
        // inner's cell when one exists.
        MessageItemModel view = storage.get(msg.getUuid());
        if (view == null) {
            return;
        }
        view.setContent(msg, false);
        if (view.firstInner().getMessageCell() != null) {
            view.firstInner().getMessageCell().requestLayout();
        }
    }

    @ChatSubscribe(eventType = "GROUP-PUSH-UPDATE-GROUP-TYPE")
    public void setGroupType(GroupPushBean dto) {
        if (storage.getConversation().isGroup() && dto.getGroupId() == storage.getGroupid()) {
            if (Utilities.isOnBackgroundThread()) {
                Utilities.ui().post(() -> setGroupType(dto));
                return;
            }
            if (storage.isEmpty() || storage.last().isEmpty()) {
                return;
            }
            // Only the newest model of the newest resource is looked at, and only when it is a
            // secure message. Type 1 sets encryption closed, and any other type sets it open.
            MessageItemModel view = storage.last().last();
            if (!view.isSecureMessage()) {
                return;
            }
            view.setEncryptOpened(dto.getType() != 1);
        }
    }

    @Override
    public void startUpdateScheduleTime(List<DefaultImplMessage> msgs) {
        Utilities.d("updateScheduleTime", msgs.size());
        if (msgs.isEmpty() || isNoNeedToDeal(msgs.get(0))) {
            return;
        }

        DefaultImplMessage msg = msgs.get(0);
        MessageStorage.Snapshot snapshot = storage.taskSnapshot(msg.getExtendDataBean().previousMsgId, msg.getExtendDataBean().previousSubId);
        if (!storage.valid(snapshot)) {
            return;
        }

        MessageItemModel target = storage.get(snapshot);
        if (target.isGrouped()) {
            target.setContentList(msgs, false);
        } else {
            target.setContent(msgs.get(0), false);
        }
        if (target.isDirectRight()) {
            target.setMsgStatus();
        }
    }

    @Override
    public void systemPinContentUpdate(String currentDialog, DefaultImplMessage msg) {
        if (storage.isForCombined()) {
            return;
        }
        MessageItemModel v = storage.get(msg.getUuid());
        if (v == null) {
            return;
        }
        v.setContent(msg, false);
        ModelActionView view = v.getInnerView(ModelActionView.class);
        if (view == null) {
            return;
        }
        view.updateMessage(msg);
    }

    @Override
    public void updateDiscussion(Pair<DiscussionChangeSet, RowDiscussion> pair) {
        if (pair == null || pair.first == null || pair.second == null) {
            return;
        }
        RowDiscussion discussion = pair.second;
        if (!discussion.getDialogId().equals(storage.getDialogId())) {
            return;
        }

        Utilities.d("updateDiscussion", discussion.getMinReadMessageId(), discussion.getVisibleCount());

        // The stored discussion is replaced only in a discussion storage showing the same
        // discussion, that is, one with the same min read message id.
        if (storage.isForDiscussion() && storage.getDiscussion().getMinReadMessageId() == discussion.getMinReadMessageId()) {
            storage.setDiscussion(discussion);
        }

        if (pair.first.isMaxCheckedChanged() && storage.isForDiscussion()) {
            // In a discussion storage, a changed max-checked id becomes the max read id under the
            // storage key, not the dialog id, and every row's status is recomputed.
            Depot.getAs(storage.getAccountId(), storage.getStorageKey()).setMaxReadId(pair.second.getMaxCheckedMessageId());
            updateMessageStatus();
        }

        // The row updated is the one whose id equals the discussion's min read message id, with
        // sub id 0.
        ViewBinder m = storage.get(discussion.getMinReadMessageId(), 0);
        if (m == null) {
            return;
        }

        m.updateDiscussion(pair.first, pair.second);
        // When that row is off screen and its followed state changed, every ChatListView refreshes
        // its reply drawable instead.
        if (!m.isAttachToWindow() && pair.first.isFollowedChanged()) {
            storage.foreachListArray((Consumer<MessageList>) list -> {
                if (list.getListView() instanceof ChatListView) {
                    ((ChatListView) list.getListView()).refreshReplyDrawable();
                }
            });
        }
    }

    @Override
    public void updateDiscussions(ArrayList<Pair<DiscussionChangeSet, RowDiscussion>> outList) {
        if (outList == null || outList.isEmpty()) {
            return;
        }
        for (int i = 0; i < outList.size(); i++) {
            updateDiscussion(outList.get(i));
        }
    }

    @ChatSubscribe(eventType = "GROUP-UPDATE-GROUP-INFO")
    public void updateGroup(IMTeam team) {
        if (team == null) {
            return;
        }
        // The match is exact. Only the storage whose dialog id equals the team's dialog id is
        // updated.
        if (!TextUtils.equals(storage.getDialogId(), team.getDialogId())) {
            return;
        }
        AuxiliaryStorage as = Depot.getAs(storage.getAccountId(), storage.getDialogId());
        boolean enable = team.isAllowReaction();
        if (as.isGroupEnableReaction(storage.getDialogId()) != enable) {
            as.setGroupReaction(storage.getDialogId(), enable);
            if (!enable) {
                Depot.getRc(storage.getAccountId()).readReactions(storage.getDialogId(), Collections.emptyList(), true);
            }
            UserInfo me = UserAccountManager2.getInstance().getCachedUserInfo();
            if (me != null && !me.isShowReaction()) {
                return;
            }
            processReaction(enable, storage);
        }
    }

    @Override
    public void updateMentionDialogMsgs(List<DefaultImplMessage> sourceList) {
        for (int i = 0; i < sourceList.size(); i++) {
            processMessageEdit(sourceList.get(i), true, true, true);
        }
    }

    @ChatSubscribe(eventType = "UI-MSG-PIN", needPrefix = true)
    public void updatePin(Pair<Long, Boolean> pin) {
        if (Utilities.isOnBackgroundThread()) {
            Utilities.ui().post(() -> updatePin(pin));
            return;
        }
        MessageItemModel m = storage.get(pin.first, 0);
        if (m == null) {
            return;
        }
        m.updatePin(pin.second);
    }

    @Override
    public void updateScheduleTimeFail(List<DefaultImplMessage> msgs, int errorCode, String errorReason) {
        Utilities.d("updateScheduleTimeFail", msgs.size());
        sendBundledMsgsFail(msgs, errorCode, errorReason);
    }

    @Override
    public void updateScheduleTimeSuccess(List<DefaultImplMessage> msgs) {
        if (msgs == null || msgs.isEmpty() || isNoNeedToDeal(msgs.get(0))) {
            return;
        }
        Utilities.d("updateScheduleTimeSuccess", msgs.size());
        DefaultImplMessage msg = msgs.get(0);
        MessageStorage.Snapshot snapshot = storage.taskSnapshot(msg.getExtendDataBean().previousMsgId, msg.getExtendDataBean().previousSubId);
        if (!storage.valid(snapshot)) {
            return;
        }
        MessageItemModel target = storage.get(snapshot);
        storage.get(snapshot.offset).remove(snapshot.index);
        if (!target.isGrouped()) {
            target.setContent(msgs.get(0), true);
            storage.addConverter(target);
            target.setMsgStatus();
            storage.get(snapshot.offset).addModel(target);
            return;
        }

        // For a group, each binder takes the message at its own index, as in
        // sendBundledMsgsSuccess. The group row is then re-added once.
        int count = target.getMediaGroupView().getBinders().size();
        List<MessageItemModel> vs = target.getMediaGroupView().getBinders();
        for (int i = 0; i < count; i++) {
            MessageItemModel view = vs.get(i);
            view.setContent(msgs.get(i), true);
            storage.addConverter(view);
            view.setMsgStatus();
        }
        storage.get(snapshot.offset).addModel(target);
    }

    @Override
    public void updateSelfDestroy(String dialogId, long msgId, long triggerTime, long ttl) {
        MessageItemModel m = storage.get(msgId, 0);
        if (m == null) {
            return;
        }
        m.getContent().setTriggerTTLTime(triggerTime);
        for (int i = 0; i < m.getInners().size(); i++) {
            MessageInnerView v = m.getInners().get(i);
            if (v instanceof AbstractFileModelView) {
                ((AbstractFileModelView) v).updateProgress((int) ttl, triggerTime);
            }
        }
    }

    @ChatSubscribe(eventType = "show_reaction")
    public void updateShowReaction(Boolean state) {
        if (!state) {
            Depot.getRc(storage.getAccountId()).readReactions(storage.getDialogId(), Collections.emptyList(), true);
        }
        processReaction(state, storage);
    }

    @ChatSubscribe(eventType = "TCP-CONNECTED")
    public void updateTcpConnect() {
        if (Utilities.isOnBackgroundThread()) {
            Utilities.ui().post(this::updateTcpConnect);
            return;
        }
        storage.foreachListArray(MessageList::supplement);
    }

    @ChatSubscribe(eventType = "UI-RECEIVED-MEDIA-MSG-SELF-DESTROY", needPrefix = true)
    public void updateTtl(@NonNull DefaultImplMessage msg) {
        if (Utilities.isOnBackgroundThread()) {
            Utilities.ui().post(() -> updateTtl(msg));
            return;
        }

        MessageItemModel m = storage.get(msg.getUuid());
        if (m == null) {
            return;
        }
        m.getContent().setTriggerTTLTime(msg.getTriggerTTLTime());
        for (int i = 0; i < m.getInners().size(); i++) {
            MessageInnerView v = m.getInners().get(i);
            if (v instanceof AbstractFileModelView) {
                ((AbstractFileModelView) v).updateProgress(msg.getTtl(), msg.getTriggerTTLTime());
            }
        }
    }

    @Override
    public void updateUnSuccMsgId(String dialogId, LinkedHashMap<Pair<Long, Long>, Pair<Long, Long>> outList) {
        if (storage.isEmpty()) {
            return;
        }
        for (Map.Entry<Pair<Long, Long>, Pair<Long, Long>> entry : outList.entrySet()) {
            Pair<Long, Long> oldPair = entry.getKey();
            Pair<Long, Long> newPair = entry.getValue();
            MessageItemModel view = storage.get(oldPair.first, oldPair.second);
            if (view != null) {
                view.getContent().setMsgServerId(newPair.first);
                view.getContent().setSubId(newPair.second);
            }
            storage.addConverter(newPair.first, newPair.second, view);
        }
    }

    @Override
    public void updatedMsgReplyOriginContent(String dialogId, List<DefaultImplMessage> sourceList) {
        for (int i = 0; i < sourceList.size(); i++) {
            DefaultImplMessage msg = sourceList.get(i);
            Utilities.e("updatedMsgReplyOriginContent", dialogId, msg.getUuid());
            ViewBinder m = storage.get(msg.getUuid());
            if (m == null) {
                continue;
            }
            ModelReplyView reply = m.getInnerView(ModelReplyView.class);
            if (reply == null) {
                continue;
            }
            reply.bindMessage(msg);
        }
    }

    @Override
    public void onMsgRevoked(String dialogId, ArrayList<String> uuids) {
        if (TextUtils.isEmpty(dialogId) || uuids == null || uuids.isEmpty()) {
            return;
        }

        for (int i = 0; i < uuids.size(); i++) {
            if (storage.isForCombined() && TextUtils.equals(storage.getCombinedMessage().getUuid(), uuids.get(i))) {
                storage.foreachListArray(MessageList::closeWindow);
                return;
            }
            MessageStorage.Snapshot snapshot = storage.taskSnapshot(uuids.get(i));
            if (!storage.valid(snapshot)) {
                continue;
            }
            MessageItemModel m = storage.get(uuids.get(i));
            if (m == null) {
                continue;
            }
            deleteMessage(snapshot, m);
        }
    }

    /**
     * Puts an edited model in place of the old one. Inside a media group only the member with the
     * same uuid is replaced, and the group is rebuilt. For a single row the new content is merged
     * into the old object, which stays in the list. info records the original content and is
     * stored when the new model is still sending.
     */
    private void processMessageEdit(@NonNull MessageStorage.Snapshot snapshot, MessageItemModel old, @NonNull MessageItemModel newModel, AuxiliaryStorage.MediaEditingInfo info, boolean clear) {
        // The new model takes over the old row's media-group flags before any replacement.
        newModel.setInMediaGroup(old.isInMediaGroup());
        newModel.setLastInMedia(old.isLastInMedia());
        if (old.getMediaGroupView() != null) {
            for (int i = 0; i < old.getMediaGroupView().getBinders().size(); i++) {
                MessageItemModel o = old.getMediaGroupView().getBinders().get(i);
                // Set on each visited binder, so after the loop it holds the matched binder's
                // content, or the last binder's when no uuid matches.
                info.mediaEditOriginMessage = o.getContent();
                if (TextUtils.equals(o.getUuid(), newModel.getUuid())) {
                    // The edited model keeps the old binder's id and sub id.
                    newModel.setIdWhenMsgEdit(o.getId(), o.getSubId());
                    if (i == 0) {
                        // When clear is false and applySentResult on the old binder returns true,
                        // the loop stops without replacing anything.
                        if (!clear && o.applySentResult(newModel)) {
                            break;
                        }
                        // A head binder gets a new media group built on the new model, holding the
                        // old group's other binders in their old order. Only the head's
                        // replacement is written into the resource slot.
                        MediaGroupView mediaGroup = MediaGroupView.create(newModel);
                        for (int k = 1; k < old.getMediaGroupView().getBinders().size(); k++) {
                            mediaGroup.addBinder(old.getMediaGroupView().getBinders().get(k));
                        }
                        mediaGroup.ungroup();
                        newModel.initReactionObject();
                        ViewBinder.OuterType.REACTION.build(newModel);
                        newModel.updateGroupMode(o.groupingMode());
                        newModel.setTimeView(o.getTimeView());
                        newModel.reAttachToModel(o);
                        storage.get(snapshot.offset).set(snapshot.index, newModel);
                        storage.addConverter(newModel.getId(), newModel.getSubId(), newModel);
                        ChatMessageUtils.resetMediaView(o, true);
                        mediaGroup.refreshAllMedia();
                    } else {
                        if (!clear && o.applySentResult(newModel)) {
                            break;
                        }
                        newModel.reAttachToModel(o);
                        // A non-head member is replaced in place in the old group. Reactions are
                        // rebuilt only when the old row showed a reaction view.
                        old.getMediaGroupView().getBinders().set(i, (MessageItemModel) newModel);
                        old.getMediaGroupView().ungroup();
                        if (old.getReactionView() != null) {
                            ViewBinder.OuterType.REACTION.build(old);
                        }
                        storage.addConverter(newModel.getId(), newModel.getSubId(), (MessageItemModel) newModel);

                        if (o.isAttachToWindow() && o.getTopView() != null) {
                            o.getTopView().requestLayout();
                        }
                        ChatMessageUtils.resetMediaView(o, true);
                    }
                    break;
                }
            }
        } else {
            info.mediaEditOriginMessage = old.getContent();
            // A single row is merged only when clear is set or applySentResult returns false. The
            // reaction listener is taken off the first inner first, so it is not left on the
            // rebuilt views.
            if (clear || !old.applySentResult(newModel)) {
                if (old.getReaction() != null) {
                    old.getReaction().removeListener(old.firstInner());
                }
                old.mergeFrom(newModel, false);
                old.rebuild(true);
            }
        }
        // Edit info is kept under the uuid only while the new model is still sending.
        if (newModel.isSending()) {
            Depot
                    .getAs(newModel.getAccountId(), newModel.getDialogId())
                    .putEditInfo(newModel.getUuid(), info);
        }
    }

    /**
     * Runs on the UI thread for every message in the given storage. Enabling creates reaction
     * objects and binds them on attached rows. Disabling unbinds every inner, clears the reaction
     * object and view, and lays attached rows out again.
     */
    private void processReaction(boolean state, MessageStorage storage) {
        if (storage != null) {
            Utilities.ui().post(() -> {
                if (state) {
                    storage.foreachMessages((MessageItemModel item) -> {
                        item.initReactionObject();
                        if (item.isAttachToWindow()) {
                            item.firstInner().bindReaction();
                            item.reaction();
                        }
                    });
                } else {
                    storage.foreachMessages((MessageItemModel item) -> {
                        for (MessageInnerView inner : item.getInners()) {
                            inner.refreshContent();
                            inner.unbindReaction();
                        }
                        item.clearReactionObject();
                        item.setReactionView(null);
                        if (item.isAttachToWindow()) {
                            item.requestLayout();
                        }
                    });
                }
            });
        }
    }

    /**
     * Runs off the UI thread. Each revoked id found in the conversation's unread reaction set is
     * marked read on its own, passing false; nothing happens when the set is null.
     */
    private void readReaction(List<Long> revokeList) {
        Set<Integer> unReadReactions = storage.getConversation().getUnreadReactionIds();
        if (unReadReactions != null) {
            Iterator<Long> iterator = revokeList.iterator();
            while (iterator.hasNext()) {
                // The long id is turned into an int through its decimal text, e.g. 305L gives
                // "305" and then 305, to match the Integer set.
                int messageId = Integer.parseInt("" + iterator.next());
                if (unReadReactions.contains(messageId)) {
                    Depot
                            .getRc(storage.getAccountId())
                            .readReactions(storage.getDialogId(), Collections.singletonList(messageId), false);
                }
            }
        }
    }

    /**
     * Every non-null model in each list's range recomputes its status, for example after a new
     * read or ack id.
     */
    private void updateMessageStatus() {
        storage.foreachListArray(list -> {
            list.foreachRange(view -> {
                if (view == null) {
                    return;
                }
                view.updateMsgStatus();
            });
        });
    }

    /**
     * Finds the edited row by uuid, or through the mention index when mention is set, and bails
     * when it is not loaded. It builds the replacement on the stage thread and applies it on the
     * UI thread, where the snapshot is checked again because the storage may change while both
     * posts are pending.
     */
    private void processMessageEdit(@NonNull DefaultImplMessage msg, boolean clear, boolean judgeRepeat, boolean mention) {
        if (storage.isForCombined()) {
            return;
        }
        MessageStorage.Snapshot snapshot = mention ? storage.mentionSnapShot(msg.getReferenceDialogId(), msg.getReferenceMsgId()) : storage.taskSnapshot(msg.getUuid());
        if (!storage.valid(snapshot)) {
            return;
        }
        Utilities.d("processMessageEdit", msg.getUuid());
        Utilities.stage().post(() -> {
            AuxiliaryStorage.MediaEditingInfo info = new AuxiliaryStorage.MediaEditingInfo(msg);
            // While still sending, the edit info is stored right away, keyed by the message's user
            // id and dialog.
            if (msg.getMsgStatusEnum() == MsgStatusEnum.sending) {
                Depot
                        .getAs((int) msg.userId, msg.getDialogId())
                        .putEditInfo(msg.getUuid(), info);
            }
            MessageItemModel newModel = MessageItemModel.createDefault(msg, storage.getMsgPlaceType());
            Utilities.ui().post(() -> {
                if (!storage.valid(snapshot)) {
                    return;
                }
                MessageItemModel old = storage.get(snapshot);
                // skip edits that are not newer than what is already shown
                if (old.isInConversationReply() || old.isForQuickReply() || !judgeRepeat || old.getContent().getEditMsgId() < msg.getEditMsgId()) {
                    processMessageEdit(snapshot, old, newModel, info, clear);
                } else {
                    Utilities.w("ignore edit");
                }
            });
        });
    }

}
