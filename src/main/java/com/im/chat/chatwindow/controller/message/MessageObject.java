package com.im.chat.chatwindow.controller.message;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.Poll2;
import com.zenlenix.database.Receipt2;
import com.zenlenix.database.RowDiscussion;
import com.zenlenix.database.RowLottery;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.chatwindow.ForwardMsgDialog;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.controller.others.ThreadStorage;
import com.im.chat.chatwindow.controller.reaction.ReactionObject;
import com.im.chat.chatwindow.list.ChatMessageCell;
import com.im.chat.chatwindow.list.ChatMessageItem;
import com.im.chat.chatwindow.list.MsgCell;
import com.im.chat.chatwindow.list.receipt.ReceiptManager;
import com.im.chat.chatwindow.list.utilities.CombinedSimpleData;
import com.im.chat.chatwindow.list.vote.VotePollManager;
import com.im.chat.discussion.DiscussionManager;
import com.im.chat.emot.sticker.RecentEmojiStickerManager;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.emot.sticker.UserStickerManager;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.lottery.engine.LotteryManager;
import com.im.chat.message.attachment.Attachment;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.attachment.ImageAttachment;
import com.im.chat.message.constant.MsgDirectionEnum;
import com.im.chat.message.constant.MsgSignalStateEnum;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.constant.SystemMsgTypeEnum;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.message.imMsgCenter.EventManage.MessageEventData;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.ConversationUtils;
import com.im.chat.recent.RecentConversationKt;
import com.im.chat.recent.unread.UnreadManager;
import com.im.chat.session.extension.StickerAttachment;
import com.im.common.audio.beans.PlayOptions;
import com.im.common.audio.PlayerManager;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.util.OverlayPermissionHelper;
import com.im.contact.GroupManager;
import com.im.model.message.ImContentData;
import com.im.model.message.SystemMsgContent;
import com.im.setting.dataManager.ChatMessageUtils;
import com.im.setting.notification.AppRingtoneManager;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserInfo;
import com.lorrotor.ApplicationLoader;
import com.lorrotor.utilities.Utilities;

import im.Message;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Base for message items whose content is the DefaultImplMessage handed to super; subclasses must
 * supply canEdit.
 */
public abstract class MessageObject extends ChatMessageItem<DefaultImplMessage> {
    /**
     * Set by the constructor only when the message succeeded or has media-editing info; stays null
     * when no discussion is found.
     */
    @Nullable
    protected RowDiscussion discussion;
    /**
     * Set only through setMainType; each isTargetType/isAnyTargetType check compares against it,
     * so all of them are false while it is null.
     */
    private ViewBinder.InnerType mainType;
    /**
     * If either this or systemMsgContent is non-null, isReply returns true.
     */
    private ImContentData replyContentData;
    private SystemMsgContent systemMsgContent;
    /**
     * Changed only through setPin; isPin still reports false for tombstone messages even when this
     * is true.
     */
    private boolean pin;

    private boolean recive;
    /**
     * Filled by updateDirect or setDirect; isDirectLeft/Right/Center all return false until then.
     */
    private UiMode.Direct direct;
    /**
     * Computed in the constructor for non-list items; list items must receive it through
     * setFormatDate.
     */
    private String formatDate;
    private Poll2 poll;
    /**
     * Lazy cache for getCombinedChildContents, which can also be replaced through
     * setCombinedContentDatas.
     */
    private List<CombinedSimpleData> combinedContentDatas;
    /**
     * Loaded once by initMessageCache; stays null until that is called.
     */
    private ThreadStorage.MessageCache messageCache;
    /**
     * Looked up only for outgoing messages that carry the receipt flag.
     */
    private Receipt2 receipt;
    private RowLottery lottery;
    private ReactionObject reactionObject;
    /**
     * Fixed for the object's lifetime; every isFor* check reads it.
     */
    private final UiMode.MsgPlaceType msgPlaceType;
    protected boolean replyTop;

    public MessageObject(@NonNull DefaultImplMessage message, UiMode.MsgPlaceType msgPlaceType, boolean isList) {
        super(message);
        this.msgPlaceType = msgPlaceType;
        // Because && binds tighter than ||, this means success, or a non-empty dialog id together
        // with pending media-editing info. Discussion data is only looked up in those cases.
        if (isSuccess() || !TextUtils.isEmpty(message.getDialogId()) && Depot.getMediaEditingInfo((int) message.userId, message.getDialogId(), message.getUuid()) != null) {
            RowDiscussion discussion = DiscussionManager.getInstance(message.userId).getDiscussion(message.getDialogId(), message.getMsgServerId());
            this.discussion = discussion;
            // In discussion view, a discussion that the manager does not know is taken from the
            // discussion storage kept by Depot, when that storage exists.
            if (discussion == null && isForDiscussion()) {
                MessageStorage storage = Depot.getInstance(message.userId).getDiscussionStorage(message.getDialogId(), message.getMsgServerId());
                if (storage != null) {
                    this.discussion = storage.getDiscussion();
                }
            }
        }
        // Items built for a list skip date formatting and direction here, so whoever builds them
        // must call setFormatDate and updateDirect.
        if (!isList) {
            setFormatDate(formatDate());
            updateDirect();
        }
        // Hidden polls keep the instance returned by VotePollManager. Visible polls are stored as
        // the result of copy().
        if (message.getMsgTypeEnum() == MsgTypeEnum.poll) {
            Poll2 poll1 = VotePollManager.getInstance(getAccountId()).getOrCreatePoll(message);
            if (poll1 != null) {
                if (poll1.isHidden()) {
                    poll = poll1;
                } else {
                    poll = poll1.copy();
                }
            }
        }
        // Receipt state is only tracked for messages this account sent.
        if (message.isReceipt() && message.getDirectEnum() == MsgDirectionEnum.Out) {
            receipt = ReceiptManager.getInstance(getAccountId()).getReceipt2(message.getServerDialogId(), message.getUuid());
        }
        if (message.getMsgTypeEnum() == MsgTypeEnum.lottery) {
            lottery = LotteryManager.getInstance(getAccountId()).findByMessage(message);
        }
        // Runs canShowReaction now, so a message that fails those checks at construction gets no
        // reaction object until initReactionObject is called again.
        initReactionObject();
    }

    /**
     * Builds the expected id from the account. For example, account 7 matches only the dialog id
     * "C-2-7".
     */
    public static boolean isConversationReply(@NonNull String dialogId, int accountId) {
        return ("C-2-" + accountId).equals(dialogId);
    }

    /**
     * True when the content's source data has a non-positive user id and a non-empty nick. Unlike
     * the static isPrivacyForward, this does not require the message to be a forward.
     */
    public static boolean isNormalPrivacy(@NonNull DefaultImplMessage message) {
        ImContentData imContentData = message.getImContentData();
        if (imContentData == null) {
            return false;
        }
        ImContentData.SourceDataBeanBase sourceData = imContentData.getSourceData();
        if (sourceData == null) {
            return false;
        }
        return sourceData.getUserId() <= 0 && !TextUtils.isEmpty(sourceData.getUserNick());
    }

    /**
     * Success, played and read all count as a delivered message.
     */
    public static boolean isSuccess(@NonNull DefaultImplMessage message) {
        return message.getMsgStatus() == MsgStatusEnum.success.getValue() || message.getMsgStatus() == MsgStatusEnum.played.getValue() || message.getMsgStatus() == MsgStatusEnum.read.getValue();
    }

    /**
     * Only a ChatMessageCell qualifies, and only while overlay drawing is not permitted. In that
     * case the result is whether its model has a non-empty card uid. Every other view gives false.
     */
    public static boolean isValidCard(View view) {
        if (view instanceof ChatMessageCell) {
            if (!OverlayPermissionHelper.canDrawOverlays(view.getContext())) {
                MsgCell chatMessageCell = (ChatMessageCell) view;
                return chatMessageCell.getModel() != null && !TextUtils.isEmpty(chatMessageCell.getModel().getContent().getCardUid());
            }
        }
        return false;
    }

    /**
     * Returns null when the action does not apply. That is the case when the message has not
     * succeeded, is not an IMAGE with a FileAttachment, has a download task in state 11 or 2, is
     * too large or invalid, or has no md5. Otherwise it returns true when the md5 is not yet in
     * the GIF history and false when it is.
     */
    @Nullable
    public Boolean addGif() {
        if (!isSuccess()) {
            return null;
        }
        if (isTargetType(ViewBinder.InnerType.IMAGE) && getContent().getAttachment() instanceof FileAttachment) {
            DownloadTask task = FileTranslateHelper.findCurrentUserFileRecord(((FileAttachment) getContent().getAttachment()).getServerId());
            if (task != null && (task.getState() == 11 || task.getState() == 2)) {
                return null;
            }
            FileAttachment fileAttachment = (FileAttachment) getContent().getAttachment();
            // 10 * 1024 * 1024 is 10,485,760 bytes, and a file of exactly that size still passes.
            // The file must also pass the validity check at its stored path.
            if (fileAttachment.getSize() <= 10 * 1024 * 1024 && com.im.common.util.ChatViewUtilities.isFileValid(fileAttachment, fileAttachment.getPath())) {
                if (TextUtils.isEmpty(fileAttachment.getMd5())) {
                    return null;
                }
                // The cast is redundant because fileAttachment is already a FileAttachment.
                return !RecentEmojiStickerManager.getInstance(getAccountId()).hasGifHistory(((FileAttachment) fileAttachment).getMd5());
            }
        }

        return null;
    }

    /**
     * Only incoming (left-side) images with both a data path and an attachment are handed on,
     * together with their width, height and server id.
     */
    public void autoSaveImage(@Nullable String dataPath, @Nullable ImageAttachment attachment) {
        if (TextUtils.isEmpty(dataPath) || !isDirectLeft() || attachment == null) {
            return;
        }
        ChatMessageUtils.processMediaFile(getAccountId(), getContent(), getFromUserIdL(), getDialogId(), dataPath, attachment.getWidth(), attachment.getHeight(), attachment.getServerId());
    }

    /**
     * Offered only for successful MUSIC or VOICE messages with a FileAttachment, outside quick
     * reply, and only when getRingtoneType returns a negative value for that attachment.
     */
    public boolean canAddRingtone() {
        if (isForQuickReply()) {
            return false;
        }
        if (isTargetType(ViewBinder.InnerType.MUSIC) || isTargetType(ViewBinder.InnerType.VOICE)) {
            if (!isSuccess()) {
                return false;
            }
            Attachment attachment = getContent().getAttachment();
            if (!(attachment instanceof FileAttachment)) {
                return false;
            }
            return AppRingtoneManager.getRingtoneType(((FileAttachment) attachment)) < 0;
        } else {
            return false;
        }
    }

    /**
     * True while Depot holds media-editing info for this account, dialog and uuid.
     */
    public boolean canCancelEdit() {
        return Depot.getMediaEditingInfo(getAccountId(), getDialogId(), getUuid()) != null;
    }

    /**
     * The conversation must pass isStatusBit12Clear before the place-type and VOIP exclusions are
     * checked.
     */
    public boolean canCopyMessageLink() {
        if (!RecentConversationKt.isStatusBit12Clear(ConversationRouter.getInstance(getAccountId()).getConversation(getDialogId(), false))) {
            return false;
        }
        if (isForQuickReply() || isForScheduled() || isForCombined()) {
            return false;
        }

        if (isTargetType(ViewBinder.InnerType.VOIP)) {
            return false;
        }

        return true;
    }

    /**
     * Evaluated as (text type with non-empty shown text) or any caption. An unread receipt message
     * blocks both cases.
     */
    public boolean canCopyText() {
        if (isReceiptUnread()) {
            return false;
        }
        return getMsgTypeEnum() == MsgTypeEnum.text.getValue() && !TextUtils.isEmpty(getRealShowText()) || getContent().hasCaption();
    }

    /**
     * Combined and mentions views never allow deletion. One-on-one chats always do, and so do
     * scheduled group messages. Other group messages need the delete permission for the session id
     * cast to int.
     */
    public boolean canDelete() {
        if (isForCombined() || isForMentions()) {
            return false;
        }
        if (!isGroup()) {
            return true;
        }
        if (isForScheduled()) {
            return true;
        }
        return GroupPermissionManager.getInstance().hasDelMsgPermissionInGroup(getAccountId(), (int) getSessionId());
    }

    public boolean canDrawNormalLottery() {
        return isTargetType(ViewBinder.InnerType.LOTTERY) && !isLotteryUnavailable();
    }

    /**
     * The checks run in order and return at the first failure. The session id must be numeric,
     * because it reaches Long.parseLong below.
     */
    public boolean canForward() {
        int msgStatus = getMsgStatus();
        DefaultImplMessage message = getContent();
        String fromSessionId = message.getSessionId();
        if (fromSessionId == null) {
            return false;
        }
        if (isInConversationReply()) {
            return false;
        }
        if (isForScheduled()) {
            return false;
        }
        if (isForQuickReply()) {
            return false;
        }
        if (isForMentions()) {
            return false;
        }
        if (isTargetType(ViewBinder.InnerType.TOMBSTONE)) {
            return false;
        }
        if (isReceiptUnread()) {
            return false;
        }
        // The special-account check gets the numeric session id and whether the session is a team.
        boolean courier = ConversationUtils.isSpecialAccount(Long.parseLong(message.getSessionId()), message.getSessionTypeEnum() == SessionTypeEnum.Team);
        MsgTypeEnum msgTypeEnum = message.getMsgTypeEnum();
        if (isSystem())
            return false;
        // A message with a TTL is blocked only in non-group chats; group messages with a TTL can
        // still pass.
        if (!isGroup() && getTtl() > 0) {
            return false;
        }
        // Every condition must hold: a real type that is not an audio or video call, a normal
        // signal state, a delivered status, and no special account.
        return msgTypeEnum != MsgTypeEnum.undef
                && msgTypeEnum != MsgTypeEnum.audioCall
                && msgTypeEnum != MsgTypeEnum.videoCall
                && message.getMsgSignalStateEnum() == MsgSignalStateEnum.normal.getValue()
                && isSuccess()
                && !courier;
    }

    /**
     * This mirrors canForward for a message still being sent after a media edit. It requires the
     * sending status, no TTL and pending editing info through canCancelEdit.
     */
    public boolean canForwardWhenEditing() {
        if (isForQuickReply()) {
            return false;
        }
        int msgStatus = getMsgStatus();
        boolean isSend = MsgStatusEnum.sending.getValue() == msgStatus;
        DefaultImplMessage message = getContent();
        String fromSessionId = message.getSessionId();
        if (fromSessionId == null) {
            return false;
        }
        boolean courier = ConversationUtils.isSpecialAccount(Long.parseLong(message.getSessionId()), message.getSessionTypeEnum() == SessionTypeEnum.Team);
        MsgTypeEnum msgTypeEnum = message.getMsgTypeEnum();
        if (isSystem())
            return false;
        return msgTypeEnum != MsgTypeEnum.undef
                && msgTypeEnum != MsgTypeEnum.audioCall
                && msgTypeEnum != MsgTypeEnum.videoCall
                && message.getMsgSignalStateEnum() == MsgSignalStateEnum.normal.getValue()
                && (isSend)
                && message.getTtl() <= 0
                && !courier
                && canCancelEdit();
    }

    public abstract boolean canEdit();

    /**
     * After the place-type exclusions, only the content types listed below allow a reminder. Other
     * types such as ACTION or TOMBSTONE return false.
     */
    public boolean canReminder() {
        if (isInConversationReply())
            return false;
        if (isForScheduled())
            return false;
        if (isForCombined())
            return false;
        if (isForQuickReply())
            return false;
        if (isForMentions()) {
            return false;
        }
        switch (getMainType()) {
            case TEXT:
            case CARD:
            case POLL:
            case IMAGE:
            case VIDEO:
            case VOICE:
            case MUSIC:
            case FILE:
            case LOCATION:
            case COMBINED:
            case STICKER:
            case VOIP:
            case LOTTERY:
                return true;
            default:
                return false;
        }
    }

    /**
     * Group messages with a group id need a known conversation that is not group-interactive, plus
     * send permission for the group id parsed as int. Other messages that pass the exclusions can
     * always be replied to.
     */
    public boolean canReply() {
        if (isInConversationReply())
            return false;
        if (isForScheduled())
            return false;
        if (isForCombined())
            return false;
        if (isOfficialTeam())
            return false;
        if (isForQuickReply()) {
            return false;
        }
        if (isForMentions()) {
            return false;
        }
        // getGroupId is empty for non-team sessions, so the group checks are skipped for them.
        if (isGroup() && !TextUtils.isEmpty(getGroupId())) {
            Conversation conversation = ConversationRouter.getInstance(getAccountId()).getConversation(getDialogId(), false);
            if (conversation == null || conversation.isGroupInteractive()) {
                return false;
            }
            int groupId = Integer.parseInt(getGroupId());
            return GroupPermissionManager.getInstance().hasSendMsgPermissionInGroup(getAccountId(), groupId);
        }
        return true;
    }

    /**
     * After the exclusions, one-on-one messages outside the conversation-reply dialog cannot be
     * reported. Group and conversation-reply messages can, but only when incoming.
     */
    public boolean canReport() {
        if (isForQuickReply()
                || isForScheduled()
                || isReceiptUnread()
                || isTargetType(ViewBinder.InnerType.TOMBSTONE)
                || isTargetType(ViewBinder.InnerType.COMBINED)
                || isForCombined()
                || isForMentions()) {
            return false;
        }
        if (!isGroup() && !isInConversationReply()) {
            return false;
        } else {
            return isDirectLeft();
        }
    }

    /**
     * The checks run in this order: place and type exclusions, the team's allowReaction flag, the
     * user's show-reaction setting, and success or pending edit info. Then come the system,
     * receipt, schedule, link and NSFW checks. A tombstone qualifies only if it has a bundle id.
     */
    public boolean canShowReaction() {
        if (isForCombined()) {
            return false;
        }
        if (isTargetType(ViewBinder.InnerType.ENCRYPT)) {
            return false;
        }
        if (isTargetType(ViewBinder.InnerType.SELF_DESTROY)) {
            return false;
        }
        if (getSessionTypeEnum() == SessionTypeEnum.Team.getValue()) {
            // The group id from getGroupId is parsed to long to fetch the team.
            IMTeam group = GroupManager.getInstance().getGroup(getAccountId(), Long.parseLong(getGroupId()));
            if (group != null && !group.isAllowReaction()) {
                return false;
            }
        }
        UserInfo cachedUserInfo = UserAccountManager2.getInstance().getCachedUserInfo();
        // A cached user who turned reactions off blocks them. With no cached user, the success or
        // edit-info check applies instead.
        if (cachedUserInfo != null && !cachedUserInfo.isShowReaction()) {
            return false;
        } else if (!isSuccess() && Depot.getMediaEditingInfo(getAccountId(), getDialogId(), getUuid()) == null) {
            return false;
        }
        boolean canShow = !isSystem() && !isReceiptUnread() && !isForScheduled()
                && !isForLink()
                && !ConversationUtils.isNsfwBlocked(ConversationRouter.getInstance(getAccountId()).getConversation(getDialogId(), false));
        if (!canShow) {
            return false;
        }
        if (isTargetType(ViewBinder.InnerType.TOMBSTONE)) {
            return !TextUtils.isEmpty(getBundleId());
        }
        return true;
    }

    /**
     * The sender is compared as a string with this account's user id. For example, a userId of 42
     * matches a from-user id of "42". The poll must be present, visible and not yet ended.
     */
    public boolean canStopVote() {
        return poll != null && !poll.isHidden() && !poll.isEnded()
                && TextUtils.equals("" + getContent().userId, getContent().getFromUserId())
                && !isForQuickReply();
    }

    /**
     * Only successful messages in group chats qualify, excluding ACTION and RECEIPT types and
     * messages already shown inside a discussion.
     */
    public boolean canViewDiscussion() {
        if (isForScheduled() || isForCombined()) {
            return false;
        }
        if (isTargetType(ViewBinder.InnerType.ACTION)) {
            return false;
        }
        if (isTargetType(ViewBinder.InnerType.RECEIPT)) {
            return false;
        }
        if (!isGroup()) {
            return false;
        }
        if (msgPlaceType == UiMode.MsgPlaceType.DISCUSS) {
            return false;
        }

        return isSuccess();
    }

    /**
     * Returns null when no pin action should be offered. Otherwise it returns the current pin
     * state to show. Scheduled messages and messages with pending edits always give null.
     */
    @Nullable
    public Boolean checkPin() {
        DefaultImplMessage message = getContent();
        if (isForScheduled() || Depot.getMediaEditingInfo((int) message.userId, message.getDialogId(), message.getUuid()) != null) {
            return null;
        }
        // One-on-one chats need no permission, so this is checked before isGroup.
        if (message.getSessionTypeEnum().equals(SessionTypeEnum.P2P)) {
            return isPin();
        }
        if (!isGroup()) {
            return null;
        }
        boolean isPermission = false;
        try {
            // If the permission check throws, the exception is logged and the result counts as no
            // permission, so null is returned.
            isPermission = GroupPermissionManager.getInstance().hasPinMsgPermissionInGroup(getAccountId(), (int) getSessionId());
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        if (isPermission) {
            return isPin();
        } else {
            return null;
        }
    }

    /**
     * A quote is shown only in the conversation-reply dialog or for server type "Reply", and only
     * when the original's signal state is normal.
     */
    public boolean checkReply() {
        if (!isInConversationReply() && !getContent().getServerType().equals("Reply")) {
            return false;
        }
        if (isForDiscussion()) {
            // In a discussion, a reply whose origin is the discussion root itself, or a
            // discussion-only message with no origin id, shows no quote.
            if (getContent().getDiscussionId() == getContent().getReplyOrignMsgId()) {
                return false;
            } else if (getContent().isShowInDiscussionOnly() && getContent().getReplyOrignMsgId() <= 0) {
                return false;
            }
        }
        // Outside groups, the stored original content must be non-empty and begin with "{".
        if (!isGroup()) {
            String content = getContent().getReplyOrignContent();
            if (TextUtils.isEmpty(content))
                return false;
            if (!content.startsWith("{"))
                return false;
        }
        return getContent().getReplyOrignmsgSignalStateEnum() == MsgSignalStateEnum.normal.getValue();
    }

    /**
     * Unlike setReactionObject, this drops the reference without calling clearListener on it.
     */
    public void clearReactionObject() {
        this.reactionObject = null;
    }

    /**
     * Only posts a FlaggedMessage event carrying false and this message; nothing is removed here.
     */
    public void deleteMessage() {
        AppEventPoster.postObjectEvent(getAccountId(), new MessageEventData.FlaggedMessage(false, getContent()));
    }

    public void downFile(String filePath, boolean immediately) {
        FileTranslateHelper.downloadMessageIfRequired(getContent(), immediately, filePath);
    }

    /**
     * Returns whether the message can become the unread start for msgID. Outgoing messages never
     * can, and neither can incoming finished calls. ACTION messages from a contact, or of the
     * notMutualContact type, are also excluded. Otherwise the server id must be at least msgID.
     * For example, msgID 100 accepts ids 100 and above.
     */
    public boolean enabledAsUnread(long msgID) {
        if (isDirectRight())
            return false;
        if (isDirectLeft()) {
            ImContentData.DataBean.MessagesBean msgData = getContent().getLocalMsgContentBean();
            if (msgData != null && Message.CallState.FINISHED == msgData.getState()) {
                return false;
            }
        }
        if (isTargetType(ViewBinder.InnerType.ACTION)) {
            SystemMsgContent systemMsgContent = getSystemMsgContent();
            if (systemMsgContent != null &&
                    (UserAccountManager2.getInstance().isContactOf(getAccountId(), Long.parseLong(getFromUserId())) ||
                            systemMsgContent.getType() == SystemMsgTypeEnum.notMutualContact.getValue())) {
                return false;
            }
        }
        return getContent().getMsgServerId() >= msgID;
    }

    /**
     * Together with second(), this forms an (id, subId) pair key, and string() gives the uuid.
     */
    public long first() {
        return getId();
    }

    /**
     * Scheduled messages use the schedule time and wrap either "today" or the short date in the
     * Scheduled string. Other messages show "today" or a date with an abbreviated month.
     */
    public String formatDate() {
        if (isForScheduled()) {
            String dateStr = DateUtils.formatDateTime(ApplicationLoader.getContext(), getScheduleTime(), DateUtils.FORMAT_SHOW_DATE);
            boolean sameDay = DateUtils.isToday(getScheduleTime());
            if (sameDay) {
                dateStr = com.im.chat.chatwindow.helper.ChatThemeUtils.getString2(R.string.date_today);
            }
            return com.im.chat.chatwindow.helper.ChatThemeUtils.getFormattedString(R.string.Schedule_Message_Scheduled, dateStr);
        }
        if (DateUtils.isToday(getTime())) {
            return com.im.chat.chatwindow.helper.ChatThemeUtils.getString2(R.string.date_today);
        }
        return DateUtils.formatDateTime(ApplicationLoader.getContext(), getTime(), DateUtils.FORMAT_ABBREV_MONTH);
    }

    @NonNull
    public String getCardFormatTime() {
        // Returns an empty string outside card view.
        if (!isForCard())
            return "";
        return com.im.common.util.ChatViewUtilities.formatRelativeDate(getTime());
    }

    /**
     * Returns null when there is no extend data. The cache is reused only while it is non-empty,
     * so an empty parse result is parsed again on every call.
     */
    public List<CombinedSimpleData> getCombinedChildContents() {
        if (getContent().getExtendDataBean() == null) {
            return null;
        }
        if (this.combinedContentDatas != null && !this.combinedContentDatas.isEmpty()) {
            return combinedContentDatas;
        }
        this.combinedContentDatas = com.im.chat.chatwindow.list.utilities.CombinedContentUtils.parseCombinedContents(getContent());
        return this.combinedContentDatas;
    }

    @NonNull
    public UiMode.Direct getDirect() {
        return direct;
    }

    /**
     * A missing discussion counts as zero.
     */
    public int getDiscussCount() {
        return discussion == null ? 0 : discussion.getVisibleCount();
    }

    @Nullable
    public final RowDiscussion getDiscussion() {
        return discussion;
    }

    /**
     * Caption entities win when a non-empty caption exists. Otherwise the first content bean's
     * entities are used, or null when there is none.
     */
    @Nullable
    public final List<ImContentData.InnerTextEntity> getEntities() {
        if (hasCaption()) {
            return getContent().getCaptionBean().getInnerTextEntityList();
        }
        if (getImContentData() != null && getImContentData().getData() != null
                && getImContentData().getData().getContent() != null
                && !getImContentData().getData().getContent().isEmpty()) {
            return ((ImContentData.DataBean.MessagesBean) getImContentData().getData().getContent().get(0)).getInnerTextEntityList();
        }
        return null;
    }

    @NonNull
    public String getFormatDate() {
        return formatDate;
    }

    /**
     * In combined view, the combined source is used. A non-negative user id with an empty
     * signature gives 0, and anything else gives the id itself. For example, id 5 with no
     * signature gives 0, and id 5 with a signature gives 5. Otherwise the result is the source
     * data's user id, or -1 when there is no source data.
     */
    public int getForwardId(boolean containCombined) {
        if (isForCombined() && containCombined && getContent().getExtendDataBean().combinedSourceDataBean != null) {
            int userId = getContent().getExtendDataBean().combinedSourceDataBean.getUserId();
            if (userId >= 0 && TextUtils.isEmpty(getContent().getExtendDataBean().combinedSourceDataBean.getSignature())) {
                return 0;
            }
            return userId;
        }
        if (getSourceData() == null) {
            return -1;
        }

        return getSourceData().getUserId();
    }

    /**
     * Returns an empty string when there is no source or when the origin time is 0; the zero case
     * is also logged.
     */
    public String getForwardOriginTimeStr() {
        if (getContent().getLocalMsgContentSource() == null) {
            return "";
        }
        if (0 == getContent().getLocalMsgContentSource().getOriginMsgTime()) {
            Utilities.d("There is no origin msg time.");
            return "";
        }
        return com.im.common.util.ChatViewUtilities.formatRelativeDate(getContent().getLocalMsgContentSource().getOriginMsgTime());
    }

    @NonNull
    public String getForwardUserNick(boolean containCombined) {
        // In combined view, the nick comes from the combined source only when its user id is not
        // positive. Otherwise it comes from the content's source data.
        if (isForCombined() && containCombined && getContent().getExtendDataBean().combinedSourceDataBean != null && getContent().getExtendDataBean().combinedSourceDataBean.getUserId() <= 0) {
            return getContent().getExtendDataBean().combinedSourceDataBean.getUserNick();
        }

        if (getSourceData() == null) {
            return "";
        }
        return getSourceData().getUserNick();
    }

    /**
     * Only team sessions have a group id, and it is their session id.
     */
    @NonNull
    public String getGroupId() {
        if (getContent().getSessionTypeEnum() == SessionTypeEnum.Team) {
            return getContent().getSessionId();
        }
        return "";
    }

    /**
     * An empty group id maps to 0 instead of being parsed.
     */
    public long getGroupIdL() {
        String groupId = getGroupId();
        return TextUtils.isEmpty(groupId) ? 0 : Long.parseLong(groupId);
    }

    @Nullable
    public ImContentData getImContentData() {
        return getContent().getImContentData();
    }

    /**
     * Reads only the first content bean; any missing level gives null.
     */
    @Nullable
    public List<List<ImContentData.LocalInlineKeyboardButton>> getInlineKeyboardRows() {

        return getImContentData() != null && getImContentData().getData() != null
                && getImContentData().getData().getContent() != null
                && !getImContentData().getData().getContent().isEmpty()
                ? ((ImContentData.DataBean.MessagesBean) getImContentData().getData().getContent().get(0)).getInlineKBButtons() : null;
    }

    public RowLottery getLottery() {
        return lottery;
    }

    @NonNull
    public ViewBinder.InnerType getMainType() {
        return mainType;
    }

    @Nullable
    public ThreadStorage.MessageCache getMessageCache() {
        return messageCache;
    }

    @Nullable
    public Poll2 getPoll() {
        return poll;
    }

    @Nullable
    public ReactionObject getReaction() {
        return reactionObject;
    }

    /**
     * Returns 0 when there is no reaction object or it holds no data.
     */
    public int getReactionGroupCount() {
        if (this.reactionObject == null || this.reactionObject.get() == null) {
            return 0;
        }
        return this.reactionObject.get().getGroupsCount();
    }

    @Nullable
    public String getRealShowText() {
        return getContent().getRealShowText();
    }

    @Nullable
    public Receipt2 getReceipt() {
        return receipt;
    }

    @Nullable
    public ImContentData getReplyContentData() {
        return replyContentData;
    }

    /**
     * Returns 0 for any message outside the scheduled view, whatever time the content carries.
     */
    @Override
    public long getScheduleTime() {
        if (!isForScheduled()) {
            return 0;
        }
        return getContent().getScheduleTime();
    }

    /**
     * The caption text takes priority, even when empty, whenever the content has a caption.
     */
    @NonNull
    public final String getShowText() {
        return getContent().hasCaption() ? getContent().getCaptionBean().getContent() : getContent().getRealShowText();
    }

    @Nullable
    public ImContentData.SourceDataBean getSourceData() {
        return getImContentData() == null ? null : getImContentData().getSourceData();
    }

    public String getSourceForwardUserNick() {
        return getSourceData() == null ? "" : getSourceData().getUserNick();
    }

    @Nullable
    public SystemMsgContent getSystemMsgContent() {
        return systemMsgContent;
    }

    /**
     * Stricter than getContent().hasCaption() because the caption text must also be non-empty.
     */
    public boolean hasCaption() {
        return getContent().hasCaption() && !TextUtils.isEmpty(getContent().getCaptionBean().getContent());
    }

    /**
     * Requires a known conversation with topic type 0 and a discussion that either has visible
     * replies or has no discussion id yet.
     */
    public boolean hasDiscuss() {
        Conversation conversation = ConversationRouter.getInstance(getAccountId()).getConversation(getDialogId(), false);
        return conversation != null && conversation.getTopicType() == 0 && getDiscussion() != null && (getDiscussion().getVisibleCount() > 0 || getDiscussion().getDiscussionId() == null);
    }

    /**
     * Only image and video messages with a FileAttachment can carry a spoiler.
     */
    public boolean hasImageSpoiler() {
        DefaultImplMessage fromMsg = getContent();
        boolean isSpoiler = false;
        if (fromMsg.getMsgTypeEnum() == MsgTypeEnum.image || fromMsg.getMsgTypeEnum() == MsgTypeEnum.video) {
            if (fromMsg.getAttachment() != null && fromMsg.getAttachment() instanceof FileAttachment) {
                isSpoiler = ((FileAttachment) fromMsg.getAttachment()).isSpoiler();
            }
        }
        return isSpoiler;
    }

    /**
     * Builds the row list twice, once for the null check and once for the empty check.
     */
    public boolean hasInlineKeyboard() {
        return getInlineKeyboardRows() != null && !getInlineKeyboardRows().isEmpty();

    }

    public boolean hasNewDiscussReply() {
        return discussion != null && discussion.hasUnread();
    }

    public boolean hasReaction() {
        return getReactionGroupCount() > 0;
    }

    /**
     * Loads at most once; if the load returns null, the next call tries again.
     */
    public void initMessageCache() {
        if (this.messageCache != null) {
            return;
        }
        this.messageCache = Depot.getTs(getAccountId()).loadCache(getContent().getDialogId(), getContent().getMsgServerId());
    }

    /**
     * Does nothing when an object is already held. Otherwise it fetches one only when
     * canShowReaction passes at this moment.
     */
    public void initReactionObject() {
        if (reactionObject != null) {
            return;
        }
        if (canShowReaction()) {
            reactionObject = Depot.getRc(getAccountId()).getReaction(getContent().getServerDialogId(), getContent().getMsgServerId());
        }
    }

    /**
     * The flag is passed straight to the content's own mention check.
     */
    public boolean isAit(boolean isFormatString) {
        return getContent().isAitMsg(isFormatString);
    }

    /**
     * Only groups can be anonymous; the team is found from the group id parsed out of the dialog
     * id.
     */
    public boolean isAnonymous() {
        if (!isGroup()) {
            return false;
        }
        IMTeam team = GroupManager.getInstance().getGroup(getAccountId(), TeamUtils.parseGroupId(getDialogId()));
        return team != null && team.isAnonymous();
    }

    /**
     * True when any given type equals the main type; no arguments give false.
     */
    public boolean isAnyTargetType(@NonNull ViewBinder.InnerType... innerType) {
        for (ViewBinder.InnerType type : innerType) {
            if (this.mainType == type) {
                return true;
            }
        }
        return false;
    }

    public boolean isDecryptFail() {
        return getMsgSignalStateEnum() == MsgSignalStateEnum.decryptFail.getValue();
    }

    public boolean isDirectCenter() {
        return direct == UiMode.Direct.CENTER;
    }

    public boolean isDirectLeft() {
        return direct == UiMode.Direct.LEFT;
    }

    public boolean isDirectRight() {
        return direct == UiMode.Direct.RIGHT;
    }

    /**
     * The edit id must be positive, and the scheduled, combined and quick-reply views never show
     * the edited mark.
     */
    public boolean isEdited() {
        return getContent().getEditMsgId() > 0 && !isForScheduled() && !isForCombined() && !isForQuickReply();
    }

    public boolean isEncryptFail() {
        return getMsgSignalStateEnum() == MsgSignalStateEnum.encryptFail.getValue();
    }

    public boolean isFailed() {
        return getContent().getMsgStatus() == MsgStatusEnum.fail.getValue();
    }

    @Nullable
    public Boolean isFavoriteSticker() {
        if (isReceiptUnread()) {
            return null;
        }
        if (getContent().showDeleted()) {
            return null;
        }
        if (getContent().getMsgTypeEnum() != MsgTypeEnum.sticker) {
            return null;
        }
        if (!(getContent().getAttachment() instanceof StickerAttachment)) {
            return null;
        }

        StickerAttachment stickerAttachment = (StickerAttachment) getContent().getAttachment();
        StickerInfo stickerInfo = new StickerInfo(stickerAttachment);
        return UserStickerManager.getInstance(getAccountId()).isFavSticker(stickerInfo);
    }

    /**
     * These isFor* checks each compare the fixed place type with one value, so exactly one of them
     * is true for a non-null place type.
     */
    public final boolean isForCard() {
        return UiMode.MsgPlaceType.CARD == msgPlaceType;
    }

    public final boolean isForCombined() {
        return UiMode.MsgPlaceType.COMBINED == msgPlaceType;
    }

    public final boolean isForDiscussion() {
        return UiMode.MsgPlaceType.DISCUSS == msgPlaceType;
    }

    public final boolean isForLink() {
        return UiMode.MsgPlaceType.LINK == msgPlaceType;
    }

    @Override
    public boolean isForMentions() {
        return UiMode.MsgPlaceType.MENTIONS == msgPlaceType;
    }

    public final boolean isForNormal() {
        return UiMode.MsgPlaceType.NORMAL == msgPlaceType;
    }

    public final boolean isForQuickReply() {
        return UiMode.MsgPlaceType.QUICK_REPLY == msgPlaceType;
    }

    public final boolean isForScheduled() {
        return UiMode.MsgPlaceType.SCHEDULE == msgPlaceType;
    }

    public boolean isForward() {
        return getContent().isForward();
    }

    public boolean isForwardGroup() {
        return false;
    }

    public boolean isInConversationReply() {
        return isConversationReply(getContent().getDialogId(), getAccountId());
    }

    /**
     * A muted discussion counts as followed. Without a discussion, outgoing messages count, and so
     * does any message whose ait type list contains 2.
     */
    public boolean isInFollowed() {
        return (discussion != null && discussion.isMuted())
                || (discussion == null && (isDirectRight() || getContent().getAitTypeList().contains(2)));
    }

    /**
     * An unknown conversation gives false.
     */
    public boolean isLeftGroup() {
        Conversation conversation = ConversationRouter.getInstance(getAccountId()).getConversation(getDialogId(), false);
        if (conversation == null) {
            return false;
        }
        return conversation.isGroupInteractive();
    }

    public boolean isLottery() {
        return getMainType() == ViewBinder.InnerType.LOTTERY;
    }

    /**
     * Reads the lottery without a null check; it also counts as participated when the content says
     * the lottery was opened.
     */
    public boolean isLotteryParticipated() {
        return lottery.getParticipated() || getContent().isLotteryHasOpen();
    }

    /**
     * The lottery is available only when it exists, neither the message nor the lottery is a
     * forward, and the status is not success or the lottery id is non-empty. For example, a
     * successful message whose lottery has an empty id is unavailable.
     */
    public boolean isLotteryUnavailable() {
        if (lottery == null) {
            return true;
        }
        return !(!getContent().isForward() && !lottery.getForward() && (getMsgStatus() != MsgStatusEnum.success.getValue() || !TextUtils.isEmpty(lottery.getLotteryId())));
    }

    public boolean isMainText() {
        return isTargetType(ViewBinder.InnerType.TEXT);
    }

    /**
     * In a discussion, the read key is the dialog id plus "_discussion_" plus the minimum read id.
     * For example, dialog "g1" with minimum 50 gives "g1_discussion_50". The highest read id is
     * the larger of the discussion's checked id and that key's stored value.
     */
    public boolean isMsgReaded(long targetId) {
        String dialogId = getDialogId();
        if (isForDiscussion()) {
            RowDiscussion discussion = getDiscussion();
            if (discussion == null) {
                discussion = DiscussionManager.getInstance(getAccountId()).findDiscussionForMessage(getContent());
            }
            if (discussion == null) {
                return false;
            }
            String key = dialogId + "_discussion_" + discussion.getMinReadMessageId();
            long max = Math.max(discussion.getMaxCheckedMessageId(), Depot.getAs(getAccountId(), key).getMaxReadId());
            // Messages that are not discussion-only are compared with the whole dialog's read id,
            // not the discussion's.
            if (!getContent().isShowInDiscussionOnly()) {
                return getContent().getMsgServerId() <= Depot.getAs(getAccountId(), getDialogId()).getMaxReadId();
            }
            return getContent().getMsgServerId() <= max;
        }
        return getContent().getMsgServerId() <= Depot.getAs(getAccountId(), getDialogId()).getMaxReadId();
    }

    /**
     * Text, image, video, file and business card are the only editable types.
     */
    public boolean isMsgTypeCanEdit(MsgTypeEnum entity) {
        return entity == MsgTypeEnum.text || entity == MsgTypeEnum.image || entity == MsgTypeEnum.video
                || entity == MsgTypeEnum.file || entity == MsgTypeEnum.businessCard;
    }

    /**
     * Uses the numeric session id and the group flag.
     */
    public boolean isOfficialTeam() {
        return ConversationUtils.isSpecialAccount(getSessionId(), isGroup());
    }

    public boolean isPin() {
        return pin && !isTargetType(ViewBinder.InnerType.TOMBSTONE);
    }

    /**
     * Encrypted, center, combined and dialog-less messages are never pinned. Other messages are
     * checked against PinMsgManager only when they succeeded or have a pending edit.
     */
    public boolean isPinInDb() {
        if (isTargetType(ViewBinder.InnerType.ENCRYPT)) {
            return false;
        }
        if (TextUtils.isEmpty(getDialogId())) {
            return false;
        }
        if (isDirectCenter()) {
            return false;
        }
        if (isForCombined()) {
            return false;
        }
        if (isSuccess() || Depot.getMediaEditingInfo(getAccountId(), getDialogId(), getUuid()) != null) {
            DefaultImplMessage message = (DefaultImplMessage) getContent();
            return com.im.chat.message.pinMsg.PinMsgManager.getInstance(getAccountId()).isPinned(message.getServerDialogId(), message.getMsgServerId());
        }
        return false;
    }

    /**
     * Applies to combined-view items and forwards whose forward id is not positive but which carry
     * a non-empty nick.
     */
    public boolean isPrivacyForward(boolean containCombine) {
        boolean forward = isForCombined() || isForward();
        return forward && getForwardId(containCombine) <= 0 && !TextUtils.isEmpty(getForwardUserNick(containCombine));
    }

    /**
     * True only when a receipt exists and lists this account as an attendee.
     */
    public boolean isReceiptSend() {
        return receipt != null && receipt.hasAttendee(getAccountId());
    }

    public boolean isReceiptUnread() {
        return getContent().isReceiptUnread();
    }

    public boolean isRecive() {
        return recive;
    }

    /**
     * An available lottery decides; otherwise the content's own red-packet flag does.
     */
    public boolean isRedPacket() {
        if (!isLotteryUnavailable()) {
            return lottery.isRedPacket();
        }
        return getContent().isRedPacket();
    }

    /**
     * Set through setReplyContentData or setSystemMsgContent.
     */
    public boolean isReply() {
        return replyContentData != null || systemMsgContent != null;
    }

    /**
     * The argument's place type chooses which field is compared. For example, if it is scheduled,
     * both sides use getScheduleTime(), and this side gives 0 when it is not scheduled itself.
     */
    public final boolean isSameDate(@NonNull MessageObject messageObject) {
        if (messageObject.isForScheduled()) {
            return com.im.common.util.ChatViewUtilities.isSameDay(getScheduleTime(), messageObject.getScheduleTime());
        }
        return com.im.common.util.ChatViewUtilities.isSameDay(getTime(), messageObject.getTime());
    }

    /**
     * Only in the account's own storage dialog. Such a message counts as self-sent when it has no
     * content data, or when its source dialog is this dialog and the source type is not 2 or the
     * server type is "Reply".
     */
    public boolean isSelfSendInStorage() {
        return this.isStorage() && ((
                this.getContent().getImContentData() != null
                        && this.getContent().getImContentData().getSourceData() != null
                        && TextUtils.equals(this.getContent().getDialogId(), this.getContent().getImContentData().getSourceData().getDialogId())
                        && (this.getContent().getImContentData().getSourceData().getType() != 2 || "Reply".equals(this.getContent().getServerType()))
        ) || this.getContent().getImContentData() == null);
    }

    /**
     * The read-state key gets a discussion suffix when a discussion is given. Besides its result,
     * this method can move the stored unread marker. For example, for an own message with id 80,
     * sub id 0 and marker 80, the marker becomes 81. The result is whether the server id exceeds
     * msgID.
     */
    protected boolean isSelfUnread(@Nullable RowDiscussion discussion, long msgID) {
        if (isForCombined()) {
            return false;
        }
        if (!isSuccess()) {
            return false;
        }
        if (TextUtils.isEmpty(getDialogId())) {
            return false;
        }
        String dialogId = getDialogId() + (discussion != null ? "_discussion_" + discussion.getMinReadMessageId() : "");
        long punchId = Depot.getAs(getAccountId(), dialogId).getUnreadMsgId();
        // an own message at the unread marker moves the marker past it
        if (isDirectRight() && getContent().getMsgServerId() == punchId && getContent().getSubId() == 0) {
            Depot.getAs(getAccountId(), dialogId).setUnreadMsgId(punchId + 1);
        }
        return getContent().getMsgServerId() > msgID;
    }

    /**
     * A pending schedule-time update also counts as sending.
     */
    public boolean isSending() {
        return getContent().getMsgStatus() == MsgStatusEnum.sending.getValue() || getContent().updatingScheduleTime;
    }

    /**
     * A non-team session whose id equals the account's own user id.
     */
    public boolean isStorage() {
        return getContent().getSessionTypeEnum() != SessionTypeEnum.Team
                && TextUtils.equals(getContent().getSessionId(), String.valueOf(getContent().userId));
    }

    public boolean isSystem() {
        return getContent().getMsgType() == MsgTypeEnum.system.getValue() ||
                getContent().getMsgType() == MsgTypeEnum.tip.getValue();
    }

    public boolean isTargetType(@NonNull ViewBinder.InnerType innerType) {
        return this.mainType == innerType;
    }

    /**
     * Group and storage messages always count. Other messages count when their server id is at or
     * below the dialog's acknowledged id.
     */
    public boolean isToOtherDevice() {
        return isGroup() || isStorage()
                || getContent().getMsgServerId() <= Depot.getAs(getAccountId(), getDialogId()).getAckMessageId();
    }

    /**
     * The server id is cast to int before being looked up in the set.
     */
    public boolean needReadReaction(Set<Integer> ids) {
        return isDirectRight()
                && !ids.isEmpty()
                && ids.contains((int) getContent().getMsgServerId())
                && canShowReaction();
    }

    public void playAudio(boolean isAudioOld) {
        PlayerManager.getInstance().playMessage(getContent(), new PlayOptions().setLoop(isAudioOld));
    }

    public long second() {
        return getSubId();
    }

    /**
     * If the message has a pending media edit, the original message from before the edit is
     * forwarded instead of this one.
     */
    public void sendAsForward(@NonNull Activity activity) {
        DefaultImplMessage target = getContent();
        AuxiliaryStorage.MediaEditingInfo info = Depot.getMediaEditingInfo((int) target.userId, target);
        if (info != null) {
            ForwardMsgDialog.forwardSingleMessage(activity, info.mediaEditOriginMessage);
        } else {
            ForwardMsgDialog.forwardSingleMessage(activity, getContent());
        }
    }

    /**
     * Quick-reply items never change read state; otherwise the dialog is marked read up to this
     * server id and the given sub id.
     */
    public void setAsRead(long msgSubID) {
        if (isForQuickReply())
            return;
        UnreadManager.getInstance(getAccountId()).markRead(getDialogId(), getContent().getMsgServerId(), msgSubID);
    }

    public void setCombinedContentDatas(List<CombinedSimpleData> combinedContentDatas) {
        this.combinedContentDatas = combinedContentDatas;
    }

    public void setDirect(@NonNull UiMode.Direct direct) {
        this.direct = direct;
    }

    protected void setDiscussion(@Nullable RowDiscussion discussion) {
        this.discussion = discussion;
    }

    public void setFormatDate(@NonNull String formatDate) {
        this.formatDate = formatDate;
    }

    /**
     * Null is ignored, so an existing lottery is kept; setPoll behaves the same way.
     */
    public void setLottery(RowLottery lottery) {
        if (lottery != null) {
            this.lottery = lottery;
        }
    }

    public void setMainType(@NonNull ViewBinder.InnerType mainType) {
        this.mainType = mainType;
    }

    /**
     * Returns true only when the value actually changed.
     */
    protected final boolean setPin(boolean value) {
        if (pin == value) {
            return false;
        }
        pin = value;
        return true;
    }

    public void setPoll(Poll2 poll) {
        if (poll != null) {
            this.poll = poll;
        }
    }

    /**
     * Detaches the listener of the previous object before replacing it.
     */
    public void setReactionObject(ReactionObject reactionObject) {
        if (this.reactionObject != null) {
            this.reactionObject.clearListener();
        }
        this.reactionObject = reactionObject;
    }

    public void setRecive(boolean recive) {
        this.recive = recive;
    }

    public void setReplyContentData(@Nullable ImContentData replyContentData) {
        this.replyContentData = replyContentData;
    }

    public void setSystemMsgContent(@NonNull SystemMsgContent systemMsgContent) {
        this.systemMsgContent = systemMsgContent;
    }

    public boolean showLotteryParticipated() {
        return lottery.showParticipated();
    }

    @NonNull
    public String string() {
        return getUuid();
    }

    public List<DefaultImplMessage> toMessageList() {
        return Collections.singletonList(getContent());
    }

    /**
     * Storage dialogs decide by isSelfSendInStorage. Combined items are always on the left.
     * Everything else follows the message direction, with incoming on the left.
     */
    public void updateDirect() {
        if (isStorage()) {
            setDirect(isSelfSendInStorage() ?
                    UiMode.Direct.RIGHT :
                    UiMode.Direct.LEFT);
        } else if (isForCombined()) {
            setDirect(UiMode.Direct.LEFT);
        } else {
            boolean isLeft = getContent().getDirectEnum().equals(MsgDirectionEnum.In);
            setDirect(isLeft ?
                    UiMode.Direct.LEFT :
                    UiMode.Direct.RIGHT);
        }
    }

    /**
     * Only successful messages that hold a reaction object are queued for a reaction update.
     */
    public void updateReaction() {
        if (isSuccess() && this.reactionObject != null) {
            Depot.getRc(getAccountId()).addUpdateReaction(this.reactionObject);
        }
    }

    /**
     * Same rule as isNormalPrivacy, but the message must also be a forward.
     */
    public static boolean isPrivacyForward(@NonNull DefaultImplMessage message) {
        ImContentData imContentData = message.getImContentData();
        if (imContentData == null) {
            return false;
        }
        ImContentData.SourceDataBeanBase sourceData = imContentData.getSourceData();
        if (sourceData == null) {
            return false;
        }
        return message.isForward() && sourceData.getUserId() <= 0 && !TextUtils.isEmpty(sourceData.getUserNick());
    }

    public final boolean isSuccess() {
        return isSuccess(getContent());
    }

    /**
     * Returns an empty string when there is no content data or source data.
     */
    public static String getForwardUserNick(@NonNull DefaultImplMessage message) {
        ImContentData imContentData = message.getImContentData();
        if (imContentData == null) {
            return "";
        }
        ImContentData.SourceDataBeanBase sourceData = imContentData.getSourceData();
        if (sourceData == null) {
            return "";
        }
        return sourceData.getUserNick();
    }
}
