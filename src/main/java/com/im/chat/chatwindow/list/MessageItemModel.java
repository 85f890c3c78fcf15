/*
 * Turns stored chat messages into list row models and keeps those rows current as messages are
 * sent, edited, pinned or selected. Messages that share a non-empty bundle id and sit next to each
 * other in the list, walking backwards from an index, are folded into one media-group row.
 * Adjacent rows get a byte grouping mode through checkSibling, so that bubbles of the same sender,
 * date and direction join up. Many accessors answer for the whole media group when one exists and
 * for the single message otherwise. UI refreshes run only on the main looper, after the row has a
 * formatted date.
 */
package com.im.chat.chatwindow.list;

import android.annotation.SuppressLint;
import android.os.Looper;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.util.Pair;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.RowDiscussion;
import com.zenlenix.utils.LogUtils;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.controller.message.MessageObject;
import com.im.chat.chatwindow.controller.message.MessageStorage;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.controller.others.UserObject;
import com.im.chat.chatwindow.list.modelview.MessageInnerView;
import com.im.chat.chatwindow.list.modelview.ModelEncryptView;
import com.im.chat.chatwindow.list.modelview.ModelFileView;
import com.im.chat.chatwindow.list.modelview.ModelReceiptFlagView;
import com.im.chat.chatwindow.list.modelview.ModelTextView;
import com.im.chat.chatwindow.list.modelview.ModelVoiceView;
import com.im.chat.chatwindow.list.union.media.MediaGroupView;
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils;
import com.im.chat.group.GroupManager;
import com.im.chat.group.util.GroupUtils;
import com.im.chat.ChatInfoManager;
import com.im.chat.message.attachment.Attachment;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.message.imMsgCenter.EventManage.MessageEventData;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.pinMsg.PinMsgManager;
import com.im.chat.recent.ConversationRouter;
import com.im.common.network.tcp.TcpClient;

import java.util.List;

/**
 * Row model for one message, or for the head of a media group, built on ViewBinder's content,
 * inner views and outer views.
 */
@SuppressLint("UnknownNullness")
public class MessageItemModel extends ViewBinder implements Cloneable {

    protected Boolean multiSelect;

    private MessageItemModel(@NonNull DefaultImplMessage message, UiMode.MsgPlaceType place,
                             boolean isForQuickReply) {
        super(message, place, isForQuickReply);
    }

    /**
     * Returns the row for list[index] and the lowest list index it used, so the caller can resume
     * below it. Rows already in storage, or deleted on the server after a successful send, give a
     * null model with the index unchanged. For a bundle, the walk runs down from index-1 and skips
     * null, stored and deleted entries without ending the run. For example, with entries 3 to 5 in
     * bundle "b", entry 2 in another bundle and index 5, the loop stops at 2 and the pair holds
     * the group row and 3.
     */
    static public @NonNull Pair<MessageItemModel, Integer> buildGroupedAt(@NonNull List<DefaultImplMessage> list,
                                                                          @NonNull MessageStorage storage,
                                                                          int index) {
        UiMode.MsgPlaceType place = storage.getMsgPlaceType();
        DefaultImplMessage ori = list.get(index);
        // A media-editing copy held by Depot for the same account, dialog and uuid replaces the
        // list entry, so the row shows the in-progress edit.
        DefaultImplMessage override = Depot.getMediaEditingMessage((int) ori.userId, ori.getDialogId(), ori.getUuid());
        if (override != null) {
            ori = override;
        }
        String bundleId = ori.getBundleId();
        if (TextUtils.isEmpty(bundleId)) {
            // Outside a bundle, a deleted successful message is still shown when showDeleted()
            // holds. The bundle branch below does not make that exception.
            if (storage.contains(ori) ||
                    (storage.isDeleted(ori.getMsgServerId()) && !ori.showDeleted() &&
                            MessageObject.isSuccess(ori))) {
                return Pair.create(null, index);
            }
            MessageItemModel cell = createDefault(ori, place);
            // Each new cell is registered in storage before it is returned, so later calls report
            // it through storage.contains and skip it.
            storage.addConverter(cell);
            return Pair.create(cell, index);
        } else {
            if (storage.contains(ori) ||
                    (storage.isDeleted(ori.getMsgServerId()) && MessageObject.isSuccess(ori))) {
                return Pair.create(null, index);
            }
            MessageItemModel cell = createDefault(ori, place);
            storage.addConverter(cell);
            MediaGroupView group = MediaGroupView.create(cell);

            // last is declared outside the loop because it is read after the loop. If the walk
            // reaches -1, the returned start index is 0.
            int last;
            for (last = index - 1; last >= 0; --last) {
                DefaultImplMessage msg = list.get(last);
                if (msg == null ||
                        storage.contains(msg) ||
                        (storage.isDeleted(msg.getMsgServerId()) && MessageObject.isSuccess(msg))) {
                    continue;
                }
                override = Depot.getMediaEditingMessage((int) msg.userId, msg.getDialogId(), msg.getUuid());
                if (override != null) {
                    msg = override;
                }
                if (TextUtils.equals(bundleId, msg.getBundleId())) {
                    MessageItemModel m = createDefault(msg, place);
                    storage.addConverter(m);
                    group.addBinder(m);
                } else {
                    break;
                }
            }
            // ungroup() decides which binder is handed back as the row. getGroupHead reads the
            // same group's lastBinder.
            cell = group.ungroup();
            return Pair.create(cell, last + 1);
        }
    }

    /**
     * Builds a placeholder row for a conversation, with a fixed server id equal to
     * Integer.MIN_VALUE and the conversation's user id as its account. The encrypt inner view, if
     * one exists, follows the conversation's secured flag.
     */
    public static @NonNull MessageItemModel fromConversation(@NonNull Conversation conversation) {
        DefaultImplMessage model = new DefaultImplMessage(conversation.getUserId());
        model.setMsgServerId(-2147483648L);
        model.userId = conversation.getUserId();
        MessageItemModel result = createDefault(model, UiMode.MsgPlaceType.NORMAL);
        result.setEncryptOpened(conversation.isSecured());
        return result;
    }

    static public @NonNull MessageItemModel createDefault(@NonNull DefaultImplMessage msg, UiMode.MsgPlaceType place) {
        return create(msg, place, false);
    }

    /**
     * The boolean goes into the super constructor's quick-reply slot, whatever it is called here.
     */
    static public @NonNull MessageItemModel create(@NonNull DefaultImplMessage model,
                                                   UiMode.MsgPlaceType place,
                                                   boolean isForward) {
        return new MessageItemModel(model, place, isForward);
    }

    static public @NonNull MessageItemModel createWithFlag(@NonNull DefaultImplMessage msg, boolean isForQuickReply) {
        return create(msg, UiMode.MsgPlaceType.NORMAL, isForQuickReply);
    }

    /**
     * Same backwards bundle walk as buildGroupedAt, but it has no storage to check. Only null
     * entries are skipped, deleted ones are kept, and no start index is returned.
     */
    static public @NonNull MessageItemModel createGrouped(@NonNull List<DefaultImplMessage> list,
                                                          @NonNull UiMode.MsgPlaceType place,
                                                          int index) {
        DefaultImplMessage ori = list.get(index);
        DefaultImplMessage override = Depot.getMediaEditingMessage((int) ori.userId, ori.getDialogId(), ori.getUuid());
        if (override != null) {
            ori = override;
        }
        String bundleId = ori.getBundleId();

        if (TextUtils.isEmpty(bundleId)) {
            return createDefault(ori, place);
        } else {
            MediaGroupView group = MediaGroupView.create(createDefault(ori, place));
            for (int last = index - 1; last >= 0; --last) {
                DefaultImplMessage msg = list.get(last);
                if (msg == null) {
                    continue;
                }
                override = Depot.getMediaEditingMessage((int) msg.userId, msg.getDialogId(), msg.getUuid());
                if (override != null) {
                    msg = override;
                }
                if (TextUtils.equals(bundleId, msg.getBundleId())) {
                    MessageItemModel m = createDefault(msg, place);
                    group.addBinder(m);
                } else {
                    break;
                }
            }
            return group.ungroup();
        }
    }

    /**
     * Copies another row's state in. The group members are refreshed first, then this row's own
     * content.
     */
    public void mergeFrom(@NonNull MessageItemModel o, boolean onlyFormat) {
        if (getMediaGroupView() != null) {
            getMediaGroupView().bindFrom(o, onlyFormat);
        }
        setContent(o.getContent(), onlyFormat);
    }

    @Override
    public void setContent(@NonNull DefaultImplMessage msg, boolean onlyFormat) {
        super.setContent(msg, onlyFormat);
        // The content is always stored by super. The view refresh below is skipped off the main
        // thread, and while no formatted date exists yet, which means before the first formatting.
        if (Looper.getMainLooper() != Looper.myLooper() || TextUtils.isEmpty(getFormatDate())) {
            return;
        }
        // The order matters. Forward and combined flags and the status are settled before the time
        // view and inner layouts read them.
        setForward();
        setCombined();
        setFormatDate(formatDate());
        updateMsgStatus();
        if (getTimeView() != null) {
            getTimeView().setDateText(getFormatDate());
        }
        refreshInners();
    }

    /**
     * The media group, if present, receives the whole list, while this row takes the first
     * element. A null or empty list changes nothing.
     */
    public void setContentList(List<DefaultImplMessage> list, boolean onlyFormat) {
        if (list == null || list.isEmpty()) {
            return;
        }
        if (getMediaGroupView() != null) {
            getMediaGroupView().setContents(list, onlyFormat);
        }
        setContent(list.get(0), onlyFormat);
    }

    public void setEncryptOpened(boolean encrypted) {
        // Only the first ModelEncryptView found is updated. The inner views are then rebuilt once.
        for (MessageInnerView inner : getInners()) {
            if (inner instanceof ModelEncryptView) {
                ((ModelEncryptView) inner).setEncrypted(encrypted);
                refreshInners();
                break;
            }
        }
    }

    @UiThread
    public void setMultiSelectMode(boolean isMulti, boolean expand) {
        // Multi-select is stored as true or null, never false. When not expanding, the media
        // group's expanded state follows the select mode.
        setMultiSelect(isMulti ? true : null);
        if (!expand && getMediaGroupView() != null) {
            getMediaGroupView().setAllExpanded(isMulti);
        }
        invalidate();
    }

    /**
     * When this row belongs to a media group, the send data comes from the binder's group.
     * Otherwise it is the single send data of this row's own content.
     */
    public MsgManager.SendMsgData getSendMsgData(@NonNull MessageItemModel binder) {
        if (isInMediaGroup() && binder.getMediaGroupView() != null) {
            return binder.getMediaGroupView().toSendData();
        }
        return ChatMessageUtils.singleSendData(getContent());
    }

    /**
     * Applies a server result to a row that is still sending. Nothing changes, and false is
     * returned, unless the binder succeeded and is not shown as deleted. On success the edit info
     * is dropped from Depot under the binder's uuid, so no pending edit stays behind for the sent
     * message.
     */
    public boolean applySentResult(@NonNull MessageItemModel binder) {
        if (!isSending() || !binder.isSuccess() || binder.getContent().showDeleted()) {
            return false;
        }
        setContent(binder.getContent(), false);
        setMsgStatus();
        Depot.getAs(binder.getAccountId(), binder.getDialogId())
                .removeEditInfo(binder.getUuid());
        // Receipt messages also refresh their receipt flag outer view, if it has been built.
        if (getContent().isReceipt()) {
            ModelReceiptFlagView separatorView = getOuterView(ModelReceiptFlagView.class);
            if (separatorView != null) {
                separatorView.refreshReceipts();
            }
        }
        return true;
    }

    /**
     * Rebuilds each inner view against the current content. Because the checks are made in order,
     * an inner that is a UserListener takes only the first branch, even if it is also one of the
     * other view types.
     */
    public void refreshInners() {
        for (MessageInnerView inner : getInners()) {
            // view reset
            if (inner instanceof UserObject.UserListener) {
                ((UserObject.UserListener) inner).onUpdateName(0, "");
            } else if (inner instanceof ModelTextView) {
                // An empty show text leaves the old text layout in place.
                if (TextUtils.isEmpty(getShowText())) {
                    continue;
                }
                Pair<Layout, Boolean> result = ModelTextView.createLayoutPair(this);
                ((ModelTextView) inner).setLayout(result.first, result.second);
                inner.requestRelayout();
            } else if (inner instanceof ModelFileView) {
                ((ModelFileView) inner).rebuildLayouts();
            } else if (inner instanceof ModelVoiceView) {
                ((ModelVoiceView) inner).refreshSize();
            }
        }
    }


    /**
     * When setPin reports no change, the pin reset and the layout pass are skipped.
     */
    public final void updatePin(boolean isPin) {
        if (!setPin(isPin)) {
            return;
        }
        resetPin();
        requestLayout();
    }

    /**
     * Always false, so no sibling is ever skipped by this model.
     */
    public boolean shouldSkip(@NonNull MessageItemModel binder, boolean withTime) {
        return false;
    }

    /**
     * Each check below can refuse an edit. Only a right-side message of an editable type that is
     * not forwarded can pass. Quick-reply rows are allowed before any time check runs.
     */
    @Override
    public boolean canEdit() {
        if (!(getTopView() instanceof ChatMessageCell)) {
            return false;
        }
        if (isInConversationReply() || isForCombined() || isForMentions()) {
            return false;
        }
        boolean hasMarkUp = getInineKeyboardView() != null;
        boolean hasUserView = getUserView() != null;

        // An inline keyboard blocks editing. So does a positive ttl, unless the main inner type is
        // text.
        if (hasMarkUp || (getTtl() > 0 && getMainType() != InnerType.TEXT)) {
            return false;
        }

        if (hasUserView) {
            int uid = GroupUtils.getCurrentUserId(getAccountId(), getDialogId());
            if (getFromUserIdL() != uid) {
                return false;
            }
        }

        // A message with a dialog key version above zero can be edited only while its conversation
        // is secured. A missing conversation does not block it.
        if (getContent().getDialogKeyVer() > 0) {
            Conversation c = ConversationRouter.getInstance(getAccountId()).getConversation(getDialogId(), false);
            if (c != null && !c.isSecured()) {
                return false;
            }
        }

        if (isGroup() && !isForScheduled()) {
            int parseId = (int) getSessionId();
            boolean isJoined = (GroupManager.getInstance().isGroupMember(getAccountId(), parseId)
                    && GroupManager.getInstance().canSendMessage(getAccountId(), parseId));
            if (!isJoined) {
                return false;
            }
            if (isLeftGroup()) {
                return false;
            }
        }

        if (isDirectRight() && isMsgTypeCanEdit(getContent().getMsgTypeEnum()) && !isForward()) {
            if (isForQuickReply()) {
                return true;
            }
            boolean timeValid = true;
            // The edit window is checked only when the TCP client is connected and the row is
            // neither scheduled nor combined. Otherwise timeValid stays true. The limit is
            // 172800000, which is 48 hours if both times are in milliseconds, and storage rows
            // ignore it.
            if (!isForScheduled() && !isForCombined() &&
                    TcpClient.getInstance(getAccountId()).getConnectState() == TcpClient.ConnectState.connected) {
                timeValid = TcpClient.getInstance(getAccountId()).getServerTime() -
                        getTime() < 172800000 || isStorage();
            }
            // A pinned message stays editable after the window has closed.
            return timeValid || PinMsgManager.getInstance(getAccountId()).isPinned(getDialogId(), getId());
        }
        return false;
    }

    /**
     * When the two rows can't be combined, both grouping runs are closed and true is returned only
     * if a time view was attached to the other row. When they can, both are marked as joined and
     * false is returned.
     */
    @Override
    public <M extends ChatMessageItem<DefaultImplMessage>> boolean checkSibling(@NonNull M binder, boolean before, @Nullable RowDiscussion discussion) {
        MessageItemModel item = (MessageItemModel) binder;
        if (!canCombineWith(item, discussion)) {
            return mergeWithPrevious(item, before);
        } else {
            mergeWithNext(item, before);
            return false;
        }
    }

    /**
     * Closes the run between this row and an older one. In this row, modes -1, 1 and 2 become 0, 3
     * becomes 5 and 4 becomes 6. In the older row, -1, 5 and 6 become 0, 3 becomes 1 and 4 becomes
     * 2. Modes not listed stay as they are.
     */
    private boolean mergeWithPrevious(@NonNull MessageItemModel older, boolean withTime) {
        byte newbieMode = groupingMode();
        switch (newbieMode) {
            case -1:
            case 1:
            case 2:
                updateGroupMode((byte) 0);
                break;
            case 3:
                updateGroupMode((byte) 5);
                break;
            case 4:
                updateGroupMode((byte) 6);
                break;
        }

        byte oldieMode = older.groupingMode();
        switch (oldieMode) {
            case -1:
                older.updateGroupMode((byte) 0);
                break;
            case 3:
                older.updateGroupMode((byte) 1);
                break;
            case 4:
                older.updateGroupMode((byte) 2);
                break;
            case 5:
            case 6:
                older.updateGroupMode((byte) 0);
                break;
        }

        // A time view is built on the older row only when it has none and the formatted dates
        // differ. It is attached to this row's top view if both exist.
        if (older.getTimeView() == null &&
                !TextUtils.equals(getFormatDate(), older.getFormatDate())) {
            OuterType.TIME.build(older);
            View topView = getTopView();
            if (topView != null && older.getTimeView() != null) {
                older.getTimeView().onAttachViews(topView);
                return true;
            }
        }
        return false;
    }

    /**
     * Joins this row to the next one. This row goes from -1 or 0 to 1 if it is left-side and 2 if
     * it is right-side, 5 becomes 3 and 6 becomes 4. The other row goes from -1 or 0 to 5 or 6 by
     * its own side, 1 becomes 3 and 2 becomes 4. For it, 3 and 4 change to 5 and 6 only when
     * withTime is set.
     */
    private void mergeWithNext(@NonNull MessageItemModel newbie, boolean withTime) {
        byte newbieMode = groupingMode();
        switch (newbieMode) {
            case -1:
            case 0:
                updateGroupMode(isDirectLeft() ? (byte) 1 : (byte) 2);
                break;
            case 5:
                updateGroupMode((byte) 3);
                break;
            case 6:
                updateGroupMode((byte) 4);
                break;
        }

        byte oldieMode = newbie.groupingMode();
        switch (oldieMode) {
            case -1:
            case 0:
                newbie.updateGroupMode(newbie.isDirectLeft() ? (byte) 5 : (byte) 6);
                break;
            case 1:
                newbie.updateGroupMode((byte) 3);
                break;
            case 2:
                newbie.updateGroupMode((byte) 4);
                break;
            case 3:
                if (withTime) {
                    newbie.updateGroupMode((byte) 5);
                }
                break;
            case 4:
                if (withTime) {
                    newbie.updateGroupMode((byte) 6);
                }
                break;
        }
    }

    /**
     * Rows combine only when they share a date, direction and user view, are not reply tops or
     * tombstones, the other row is not the unread anchor, and it is at most 120000 later, which is
     * two minutes if the times are in milliseconds.
     */
    private boolean canCombineWith(@NonNull MessageItemModel o, @Nullable RowDiscussion discussion) {
        if (isReplyTop() || TextUtils.isEmpty(getFormatDate()) || !isSameDate(o)) {
            return false;
        }
        // The other row's time view is cleared as soon as the dates match, even if a later check
        // refuses to combine.
        o.clearTimeView();

        if (getDirect() != o.getDirect() || o.isUnreadAnchor(discussion)) {
            return false;
        }

        if (o.getContent().getTime() - getContent().getTime() > 120000) {
            return false;
        }

        if (isTargetType(InnerType.TOMBSTONE) || o.isTargetType(InnerType.TOMBSTONE)) {
            return false;
        }

        return getUserView() == null || getUserView().equals(o.getUserView());
    }

    @NonNull
    public Attachment getAttachment2() {
        return getContent().getAttachment();
    }

    /**
     * For a media group this is the server id of the group's last message, not of this row's own
     * content.
     */
    public long getServerId2() {
        MediaGroupView group = getMediaGroupView();
        if (group == null) {
            return getContent().getMsgServerId();
        } else {
            return group.lastMsgServerId();
        }
    }

    @Override
    public boolean equals(@Nullable String uuid) {
        MediaGroupView group = getMediaGroupView();
        return group != null ? group.containsUuid(uuid) : super.equals(uuid);
    }

    @NonNull
    public MessageItemModel getGroupHead() {
        MediaGroupView group = getMediaGroupView();
        return group == null ? this : group.lastBinder();
    }

    /**
     * For storage rows not sent by the current user, the original forward id is reported instead
     * of the sender id.
     */
    public int getSenderId() {
        if (!isStorage() || isSelfSendInStorage()) {
            return getFromUserIdL();
        } else {
            return getForwardId(true);
        }
    }

    @Override
    public int getAccountId() {
        DefaultImplMessage object = (DefaultImplMessage) getContent();
        return (int) object.userId;
    }

    /**
     * fromUserId must be a decimal int string, since Integer.parseInt throws on anything else.
     * Team sessions resolve the name through the group id, and all other sessions through the
     * dialog id.
     */
    public String getSenderName() {
        DefaultImplMessage object = (DefaultImplMessage) getContent();
        if (object.getSessionTypeEnum() == SessionTypeEnum.Team) {
            return ChatInfoManager.getInstance().getSingleNameFromGroup(getAccountId(), (int) this.getGroupIdL(),
                    Integer.parseInt(object.getFromUserId()), true);
        } else {
            return ChatInfoManager.getInstance().getSingleNameFromSingleChat(getAccountId(), object.getDialogId(),
                    Integer.parseInt(object.getFromUserId()), true);
        }
    }

    public boolean isGrouped() {
        return getMediaGroupView() != null;
    }

    /**
     * False for non-secure messages. Otherwise the result is the flag of the first
     * ModelEncryptView, and false if there is none.
     */
    public boolean isEncryptOpened() {
        if (!isSecureMessage()) {
            return false;
        }
        for (MessageInnerView inner : getInners()) {
            if (inner instanceof ModelEncryptView) {
                return ((ModelEncryptView) inner).isEncrypted();
            }
        }
        return false;
    }

    /**
     * Needs a positive server id and a success, read or played status. Group rows also need the
     * current user to be a group member. A group id that cannot be parsed is logged and counts as
     * sent. Tip, system and audio-call messages never count.
     */
    boolean isSentOk() {
        // for group, we check current group member validation
        if (getContent().getMsgServerId() <= 0) {
            return false;
        }
        MsgStatusEnum status = getContent().getMsgStatusEnum();
        if (status != MsgStatusEnum.success && status != MsgStatusEnum.read && status != MsgStatusEnum.played) {
            return false;
        }
        if (isGroup()) {
            int parseId;
            try {
                parseId = Integer.parseInt(getGroupId());
            } catch (Exception e) {
                LogUtils.logException(e);
                return true;
            }
            if (!GroupManager.getInstance().isGroupMember(getAccountId(), parseId)) {
                return false;
            }
        }
        return getContent().getMsgTypeEnum() != MsgTypeEnum.tip
                && getContent().getMsgTypeEnum() != MsgTypeEnum.system
                && getContent().getMsgTypeEnum() != MsgTypeEnum.audioCall;
    }

    public boolean isGroupMediaReady() {
        return getMediaGroupView() != null && getMediaGroupView().isAllMultiSelect();
    }

    public boolean isMediaGroupReady() {
        return isGroupMediaReady();
    }

    /**
     * True only when a media group exists and its hasMultiSelect holds.
     */
    public boolean isMediaGroupComplete() {
        return getMediaGroupView() != null && getMediaGroupView().hasMultiSelect();
    }

    public boolean isSecureMessage() {
        return isTargetType(InnerType.ENCRYPT) || isQRTitle();
    }

    /**
     * Secure, quick-reply, combined, unsent and dialog-less rows are never the anchor.
     */
    public boolean isUnreadAnchor(@Nullable RowDiscussion discussion) {
        if (isSecureMessage() || isForQuickReply() || isForCombined() || !isSuccess() ||
                TextUtils.isEmpty(getDialogId())) {
            return false;
        }
        // The unread id is kept per dialog, with a separate key for each discussion. For example,
        // dialog "42" with a discussion whose minimum read id is 7 uses "42_discussion_7".
        String discussionRecordKey = getDialogId() + (discussion != null ? "_discussion_" + discussion.getMinReadMessageId() : "");
        long unreadMsgId = Depot.getAs(getAccountId(), discussionRecordKey).getUnreadMsgId();
        // When the user's own message sits exactly on the stored unread id, with subId 0, the id
        // is moved up by one. With the id at 100, this row then returns false and a message with
        // id 101 becomes the anchor.
        if (isDirectRight() && getContent().getMsgServerId() == unreadMsgId &&
                getContent().getSubId() == 0) {
            // case : when continuous, first cell incremented
            Depot.getAs(getAccountId(), discussionRecordKey).setUnreadMsgId(unreadMsgId + 1);
        }
        // The id is read again from Depot so that the increment above is taken into account.
        return getContent().getMsgServerId() == Depot.getAs(getAccountId(), discussionRecordKey).getUnreadMsgId();
    }

    public boolean isUnreadTextLeft(@Nullable RowDiscussion discussion, long unread) {
        return isTargetType(InnerType.TEXT) && isDirectLeft() && isSelfUnread(discussion, unread);
    }

    @Override
    public void setGroupingEnd() {
        if (groupingMode() == -1) {
            updateGroupMode((byte) 0);
            return;
        }
        if (groupingMode() == 0) {
            return;
        }
        switch (groupingMode()) {
            case 1:
            case 2:
                updateGroupMode((byte) 0);
                break;
            default:
                updateGroupMode(isDirectLeft() ? (byte) 5 : (byte) 6);
                break;
        }
    }

    @Override
    public void setGroupingStart() {
        if (groupingMode() == -1) {
            updateGroupMode((byte) 0);
            return;
        }
        if (groupingMode() == 0) {
            return;
        }

        switch (groupingMode()) {
            case 3:
            case 4:
                updateGroupMode(!isDirectLeft() ? (byte) 2 : (byte) 1);
                break;
            case 5:
            case 6:
                updateGroupMode(!isDirectLeft() ? (byte) 4 : (byte) 3);
                break;
            default:
                updateGroupMode(!isDirectLeft() ? (byte) 2 : (byte) 1);
                break;
        }
    }

    @Override
    @NonNull
    public String toString() {
        return "MsgModel{" + "type=" + getMainType() + "uuid=" + getContent().getUuid() +
                "id=" + getContent().getMsgServerId() + "subid=" + getContent().getSubId() + "}";
    }

    /**
     * Resets the media view and the status, then reports whatever resetId returns.
     */
    public boolean resetAsNew() {
        ChatMessageUtils.resetMediaView(this, true);
        setMsgStatus();
        return resetId();
    }

    /**
     * Posts the send data on the account's event poster, built through getSendMsgData, so a media
     * group sends its whole group data.
     */
    public void sendMediaGroupEvent(@NonNull MessageItemModel item) {
        AppEventPoster.postObjectEvent(getAccountId(), new MessageEventData.SendDataWrapper(getSendMsgData(item)));
    }

}
