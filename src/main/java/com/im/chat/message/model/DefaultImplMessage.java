/*
 * Wraps a stored chat message row with cached, typed views of its JSON text fields and with the
 * rules the chat screens apply to it. Content, extend data, caption, attachment and common-extra
 * JSON are each parsed on first access into a cached object, and most setters write the changed
 * object back into the row as JSON. Equality, hashing and ordering come from origin and server
 * ids, not from object identity. Decryption futures are attached and released under a read-write
 * lock as the message's signal states move out of decrypting. The remaining methods derive
 * visibility, mention, unread, search text and copy behaviour from the row fields and from the
 * account held in userId.
 */
package com.im.chat.message.model;

import android.text.TextUtils;
import android.util.Pair;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.RowLottery;
import com.zenlenix.database.message.RowImMessage;
import com.zenlenix.database.RowDiscussion;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.GsonUtils;
import com.google.gson.JsonSyntaxException;
import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.LinkPreviewInfo;
import com.im.chat.chathistorycontent.manager.FileTypeUtils;
import com.im.chat.discussion.DiscussionManager;
import com.im.chat.emot.emoji.EmojiTextHelper;
import com.im.chat.message.AttachmentHandleUtils;
import com.im.chat.message.attachment.Attachment;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.constant.MsgDirectionEnum;
import com.im.chat.message.constant.MsgSignalStateEnum;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.constant.SystemMsgTypeEnum;
import com.im.chat.message.imMsgCenter.DecryptFuture;
import com.im.chat.message.imMsgCenter.EventManage.SignalEventHandle;
import com.im.chat.message.imMsgCenter.WaitSendMsgFuture;
import com.im.chat.qiuckreply.QuickReplyHelper;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.ConversationRouter;
import com.im.model.message.ImContentData;
import com.im.model.message.SystemMsgContent;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.util.JsonUtils;
import com.util.GsonHelper;

import im.Meeting;
import im.Message;
import im.PollInfo;
import im.content.TextEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Instances compare by server id, newest first, and are equal when getKey matches, so two objects
 * loaded separately for the same origin message count as one in sets and maps.
 */
public class DefaultImplMessage extends RowImMessage implements Comparable<DefaultImplMessage> {

    /**
     * Guards decryptFutures; addDecryptFuture and consumeDecryptFuture both take the write lock
     * for the whole check-and-update, so a future cannot be added and released at the same moment.
     */
    public ReentrantReadWriteLock decryptFuturesLock = new ReentrantReadWriteLock();

    /**
     * Futures still waiting for this message to finish decrypting; created on the first
     * registration, holds each future at most once, and shrinks as consumeDecryptFuture releases
     * them.
     */
    public List<DecryptFuture> decryptFutures;

    /**
     * Account this message is viewed from; it selects the per-account ConversationRouter and
     * DiscussionManager, feeds the self and contact checks, the saved-message test and the
     * schedule dialog id, and is passed on by copy.
     */
    public long userId;

    long syncMsgId;

    public long scheduleTime = -1;
    public boolean isSendFileFromCloudDisk = false;
    public boolean isSendFromEmojPanel = false;
    public boolean justGetFromServerAndNotNeedDecrypt = false;

    private boolean currComeFromServer = false;

    public boolean tempCombine = false;

    public boolean lessThanBeginMsgId;

    public MsgStatusEnum getMsgStatusEnum() {
        return MsgStatusEnum.statusOfValue(getMsgStatus());
    }

    public void setMsgStatusEnum(MsgStatusEnum status) {
        setMsgStatus(status.getValue());
    }

    public SessionTypeEnum getSessionTypeEnum() {
        return SessionTypeEnum.typeOfValue(getSessionType());
    }

    public void setSessionTypeEnum(SessionTypeEnum sessionType) {
        setSessionType(sessionType.getValue());
    }

    public MsgTypeEnum getMsgTypeEnum() {
        return MsgTypeEnum.typeOfValue(getMsgType());
    }

    /**
     * Goes through the overridden getDirect, so any "System" message reports MsgDirectionEnum.In
     * whatever direction is stored.
     */
    public MsgDirectionEnum getDirectEnum() {
        return MsgDirectionEnum.directionOfValue(getDirect());
    }

    /**
     * Stores the enum's integer value through the int setter of the parent row.
     */
    public void setDirect(MsgDirectionEnum msgDirectionEnum) {
        setDirect(msgDirectionEnum.getValue());
    }

    /**
     * Builds the identity key from the origin ids, prefixed with the reference dialog id when
     * there is one; for example origin id 100 and origin sub id 2 give "100,2", and with reference
     * dialog id "D" they give "D100,2". Combined inner messages get "" from getReferenceDialogId,
     * so they never get the prefix.
     */
    public Object getKey() {
        if (!TextUtils.isEmpty(getReferenceDialogId())) {
            return new StringBuilder().append(getReferenceDialogId()).append(getOriginMsgId()).append(",").append(getOriginSubId()).toString();
        }
        return new StringBuilder().append(getOriginMsgId()).append(",").append(getOriginSubId()).toString();
    }

    /**
     * Returns the hash from the parent class's hashCode as a string, not the key-based hash this
     * class overrides it with.
     */
    public String getOriginHashCode() {
        return "" + super.hashCode();
    }

    /**
     * Kept in step with equals: both go through getKey, so equal messages always produce equal
     * hash codes.
     */
    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    /**
     * Any exception while building either key is logged and treated as not equal; objects of other
     * types are never equal.
     */
    public boolean equals(Object obj) {
        try {
            if (obj instanceof DefaultImplMessage) return ((DefaultImplMessage) obj).getKey().equals(getKey());
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return false;
    }

    public boolean isCurrComeFromServer() {
        return currComeFromServer;
    }

    public void setCurrComeFromServer(boolean currComeFromServer) {
        this.currComeFromServer = currComeFromServer;
    }

    /**
     * Only the owning account is set; every row field starts at its default until filled by
     * setters.
     */
    public DefaultImplMessage(long uid) {
        userId = uid;
    }

    /**
     * Registers a future that waits for this message, but only while the relevant signal state is
     * still decrypting; it returns false for a null future or when the state has already moved on,
     * and true otherwise. Other decrypt types skip the state check entirely.
     */
    public boolean addDecryptFuture(DecryptFuture future, SignalEventHandle.DecriptTypeEnum decriptTypeEnum) {
        if (future == null) return false;
        decryptFuturesLock.writeLock().lock();
        try {
            switch (decriptTypeEnum) {
                case editContentDecript:
                case normlDecript:
                    //解密过程中被改了……
                    if (getMsgSignalStateEnum() != MsgSignalStateEnum.decrypting.getValue()) {
                        // The future is not registered here, so the caller must not wait on this
                        // message for this decrypt type.
                        return false;
                    }
                    break;
                case replyOriginContentDecript:
                    // Reply-origin decryption is judged by the reply-origin signal state, not by
                    // the message's own state.
                    if (getReplyOrignmsgSignalStateEnum() != MsgSignalStateEnum.decrypting.getValue()) {
                        return false;
                    }
                    break;
            }

            if (decryptFutures == null) decryptFutures = new ArrayList<>();
            // A future is listed only once, yet addSurplusDecrypt below runs on every call, so the
            // future's pending count for this uuid can rise more than once for the same future.
            if (decryptFutures.contains(future) == false) {
                decryptFutures.add(future);
            }
            future.addSurplusDecrypt(getUuid(), decriptTypeEnum);
        } finally {
            decryptFuturesLock.writeLock().unlock();
        }

        return true;
    }

    /**
     * Tells every registered future that one decryption of the given type finished for this uuid,
     * then drops each future that no longer waits on this uuid in its normal, edit or reply sets.
     */
    public void consumeDecryptFuture(SignalEventHandle.DecriptTypeEnum decriptEnum) {
        decryptFuturesLock.writeLock().lock();
        try {
            if (decryptFutures != null) {
                // Walks from the end so removing the current entry does not shift the entries
                // still to be visited; duplicates are never added, so remove(future) removes
                // exactly the entry at i.
                for (int i = decryptFutures.size() - 1; i >= 0; i--) {
                    DecryptFuture future = decryptFutures.get(i);
                    future.reduceSurplusDecrypt(getUuid(), decriptEnum);
                    // A future that still lists this uuid in any of its three waiting sets stays
                    // registered for the other decrypt types.
                    if (future.waitNormalDecryptLocalIds.contains(getUuid())
                            || future.waitEditDecryptLocalIds.contains(getUuid())
                            || future.waitReplyDecryptLocalIds.contains(getUuid())) {

                    } else {
                        decryptFutures.remove(future);
                    }
                }
            }
        } finally {
            decryptFuturesLock.writeLock().unlock();
        }
    }


    public boolean isHandleDialogLastMsg = false;

    public boolean needUpdateFtsWhenConChanged = false;

    public boolean needUpdatedFtsWhenServerIdChanged = false;

    public boolean needInsertFtsWhenReceiptSent = false;

    public boolean recvFromServerButIsSendFailNeedHandle = false;

    public boolean waitInsertDBUpdated = false;

    public boolean notPutInDB = false;

    /**
     * Parsed form of the content JSON, filled by getImContentData or updateImContentData and
     * serialized back by selfContentDataChange2UpdateContent.
     */
    private ImContentData imContentData;

    /**
     * Screen positions and scale stored for the send animation; only held and returned here, and
     * Serializable so clone can carry it.
     */
    public static class SendAnimationData implements Serializable {
        public float x, y, currentX, currentY, width, height, currentScale, timeAlpha;
    }

    private SendAnimationData sendAnimationData;

    /**
     * Preview text of one child of a combined message, kept in the extend data JSON.
     */
    public static class CombinedChildPreviewData implements Serializable {
        public String previewInfo;

        public CombinedChildPreviewData(String previewInfo) {
            this.previewInfo = previewInfo;
        }
    }

    /**
     * Gson model of the extendData column; callers change its fields on the cached instance and
     * then call updateExtendData so the column JSON matches.
     */
    public static class ExtendDataBean implements Serializable {
        public String relatedRepliesDialogId;
        public long relatedRepliesMsgId;
        public String referenceSessionId;
        public int referenceSessionType;
        public String referenceFromUserId;

        @Deprecated
        public String referenceDialogId;
        @Deprecated
        public long referenceMsgId;

        //合并转发专属，存储 combinedCount
        public int combinedTotalCount;
        //合并转发专属
        public ImContentData.SourceDataBean combinedSourceDataBean;

        public String signature;

        public String replySignature;

        public boolean mentionAll;

        public boolean duplicate;
        public boolean showDeleted;
        //标记是否在群中发送
        public boolean sendInDiscussion;
        //标记置顶消息
        public boolean isTopMsg = false;
        // 是否是讨论組自帶的消息
        public boolean genuineDiscussionMsg;

        /**
         * Written by setOriginMsgId and setOriginSubId, so the extend data always carries the
         * latest origin ids set on this object.
         */
        public long previousMsgId;
        public long previousSubId;
        public boolean unableRecoveredDecryptFail = false;

        public boolean isNeedCopyFileForClone = false;
        public boolean isNeedCopyThumbFileForClone = false;

        private List<CombinedChildPreviewData> combinedChildPreviewDatas;

        /**
         * Creates the list on first access so callers can add to it without a null check; once
         * created it is serialized with the rest of the bean.
         */
        public List<CombinedChildPreviewData> getCombinedChildPreviewDatas() {
            if (combinedChildPreviewDatas == null) {
                combinedChildPreviewDatas = new ArrayList<>();
            }
            return combinedChildPreviewDatas;
        }

        public void setCombinedChildPreviewDatas(List<CombinedChildPreviewData> combinedChildPreviewDatas) {
            this.combinedChildPreviewDatas = combinedChildPreviewDatas;
        }
    }

    public boolean notNeedWritDBWhenBindSync;

    public Pair<List<DefaultImplMessage>, Set<Long>> childDecryptedConvertedPair;

    /**
     * Cached parse of the extendData column; reset only by updateExtendData(ExtendDataBean).
     */
    private ExtendDataBean extendDataBean;

    /**
     * Parses extendData once and caches the result; a syntax error is logged and an empty column
     * gives no bean, and in both cases a new default bean is cached. That default is not written
     * to the column until updateExtendData runs.
     */
    public ExtendDataBean getExtendDataBean() {
        if (extendDataBean == null) {
            try {
                extendDataBean = GsonHelper.getInstance().fromJson(getExtendData(), ExtendDataBean.class);
            } catch (JsonSyntaxException e) {
                LogUtils.logException(e);
            }
        }
        if (extendDataBean == null) {
            extendDataBean = new ExtendDataBean();
        }
        return extendDataBean;
    }

    /**
     * Replaces the cached bean and rewrites the extendData column from it; a null bean leaves both
     * untouched.
     */
    public void updateExtendData(ExtendDataBean sourceDataBean) {
        if (sourceDataBean == null) return;
        this.extendDataBean = sourceDataBean;
        setExtendData(GsonHelper.getInstance().toJson(extendDataBean));
    }

    /**
     * Rewrites the extendData column from the cached bean, parsing it first if needed; used after
     * changing bean fields in place.
     */
    public void updateExtendData() {
        setExtendData(GsonHelper.getInstance().toJson(getExtendDataBean()));
    }

    public boolean bindSyncNewMsg = false;

    /**
     * Each of these setters changes one bean field and then re-serializes the whole bean into the
     * column.
     */
    public void setIsTopMsg() {
        getExtendDataBean().isTopMsg = true;
        updateExtendData(getExtendDataBean());
    }

    public Map<Integer, String> needUpdateChildPreviewNicks;
    public boolean updatingScheduleTime;
    public Meeting meeting;
    public PollInfo pollInfo;
    public String meetingId;
    public String quizComment;

    public String mediaServerUrl;
    public String scheduleClientId;
    public String createMeetingPassword;
    public Meeting createMeeting;

    public Throwable isCloneFailThrowable;
    public boolean exportChatRecordsFromServer = false;
    public String nonce;

    public com.im.chat.webTranspond.WebTranspondManager.ReceiptCallback msgOperateWebObserver;
    public String editedScheduleOriginUUid;

    public void setRepliesMsgShowDeleted() {
        getExtendDataBean().showDeleted = true;
        updateExtendData(getExtendDataBean());
    }

    public void setPreviousMsgId(long previousMsgId) {
        getExtendDataBean().previousMsgId = previousMsgId;
        updateExtendData(getExtendDataBean());
    }

    public void setPreviousSubId(long previousSubId) {
        getExtendDataBean().previousSubId = previousSubId;
        updateExtendData(getExtendDataBean());
    }

    /**
     * Displayable when neither the body nor the reply origin is decrypting or has failed to
     * decrypt; a message marked unrecoverable in extend data is shown even while those states
     * persist.
     */
    public boolean msgCanShowForSignal() {
        if ((getMsgSignalStateEnum() != MsgSignalStateEnum.decryptFail.getValue()
                && getMsgSignalStateEnum() != MsgSignalStateEnum.decrypting.getValue()
                && getReplyOrignmsgSignalStateEnum() != MsgSignalStateEnum.decryptFail.getValue()
                && getReplyOrignmsgSignalStateEnum() != MsgSignalStateEnum.decrypting.getValue())
                || getExtendDataBean().unableRecoveredDecryptFail) {
            return true;
        }
        return false;
    }

    /**
     * True when either the body or the replied-to origin failed to decrypt; a decrypting state
     * alone does not count.
     */
    public boolean needReDecrypt() {
        return getMsgSignalStateEnum() == MsgSignalStateEnum.decryptFail.getValue()
                || getReplyOrignmsgSignalStateEnum() == MsgSignalStateEnum.decryptFail.getValue();
    }

    /**
     * Ids involved in the system message, computed once by containsUser and never rebuilt
     * afterwards.
     */
    private Set<Integer> containsUserIds;

    /**
     * Collects the operator and targets of a system message; a non-system message gives an empty
     * set.
     */
    private Set<Integer> getTargetUserId() {
        Set<Integer> userIds = new HashSet<>();
        SystemMsgContent system = getSystemMsgContent();
        if (system == null) return userIds;
        if (system.getOperator() > 0) {
            userIds.add(system.getOperator());
        }
        // The targetIds list is used only when the targets list is also present; otherwise the
        // single targetId is used if positive. Ids are narrowed from long to int.
        if (system.getTargetIds() != null && system.getTargets() != null) {
            for (int i = 0; i < system.getTargetIds().size(); i++) {
                Long targetId = system.getTargetIds().get(i);
                if (targetId != null) {
                    userIds.add(targetId.intValue());
                }
            }
        } else {
            if (system.getTargetId() > 0) {
                userIds.add((int) system.getTargetId());
            }
        }
        return userIds;
    }

    /**
     * Answers from the cached id set, so a system message parsed later does not change the answer.
     */
    public boolean containsUser(int userId) {
        if (containsUserIds == null) {
            containsUserIds = getTargetUserId();
        }
        return containsUserIds.contains(userId);
    }

    /**
     * True for a positive discussion id unless the server type is "REFERENCE".
     */
    public boolean belong2DiscussionMsg() {
        return getDiscussionId() > 0 && !"REFERENCE".equals(getServerType());
    }

    public Attachment getAttachment() {
        // Parses the attach JSON according to the message type the first time it is asked for,
        // then keeps returning the cached attachment.
        if (msgAttachment == null && !TextUtils.isEmpty(getAttach())) {
            msgAttachment = AttachmentHandleUtils.getInstance().parseAttachment(getMsgType(), getAttach());
        }
        return msgAttachment;
    }

    private Attachment msgAttachment;

    /**
     * Stores the raw JSON, then parses it only when no attachment is cached yet; parse errors are
     * swallowed and leave the cache empty, so a later getAttachment tries again.
     */
    public void setAttach(String atta) {
        super.setAttach(atta);
        if (!TextUtils.isEmpty(atta) && msgAttachment == null) {
            try {
                msgAttachment = AttachmentHandleUtils.getInstance().parseAttachment(getMsgType(), atta);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Writes the attachment's JSON to the row when not null, and replaces the cached attachment in
     * every case, so passing null clears the cache while the old JSON stays in the row.
     */
    public void setAttachment(Attachment attachment) {
        if (attachment != null) {
            super.setAttach(attachment.toJson());
        }
        msgAttachment = attachment;
    }

    /**
     * Cached caption, taken from the first content entry or parsed from the caption JSON column.
     */
    ImContentData.CaptionBean captionBean;

    /**
     * Takes the caption from the first content entry; if that gives nothing or an empty text and
     * the caption column holds JSON, it parses the column instead, swallowing syntax errors.
     */
    public ImContentData.CaptionBean getCaptionBean() {
        if (captionBean == null) {
            ImContentData.DataBean.MessagesBean data = getLocalMsgContentBean();
            if (data != null) {
                captionBean = data.getCaptionBean();
            }
        }
        if ((captionBean == null || TextUtils.isEmpty(captionBean.getContent()))
                && !TextUtils.isEmpty(getCaptionJson())) {
            try {
                captionBean = GsonHelper.getInstance().fromJson(getCaptionJson(), ImContentData.CaptionBean.class);
            } catch (JsonSyntaxException e) {

            }
        }

        return captionBean;
    }

    /**
     * Keeps the caption in three places so they agree: the cache, the first content entry if there
     * is one, and the caption JSON column, which is set to null for a null caption.
     */
    public void setCaptionBean(ImContentData.CaptionBean captionBean) {
        this.captionBean = captionBean;
        ImContentData.DataBean.MessagesBean data = getLocalMsgContentBean();
        if (data != null) {
            data.setCaptionBean(this.captionBean);
        }
        setCaptionJson(this.captionBean != null ? GsonHelper.getInstance().toJson(this.captionBean) : null);
    }

    /**
     * Reads the card's id from the first content entry, giving "" when there is none;
     * getLocalCardImId instead returns the value stored through setCardImId.
     */
    public String getCardImId() {
        ImContentData.DataBean.MessagesBean data = getLocalMsgContentBean();
        if (data == null) return "";
        return data.getIMId();
    }

    private String mCardImId;

    public String getLocalCardImId() {
        return mCardImId;
    }

    public void setCardImId(String mCardImId) {
        this.mCardImId = mCardImId;
    }

    public LinkPreviewInfo getLinkPreViewInfo() {
        return mLinkPreViewInfo;
    }

    public void setLinkPreViewInfo(LinkPreviewInfo mLinkPreViewInfo) {
        this.mLinkPreViewInfo = mLinkPreViewInfo;
    }

    public LinkPreviewInfo mLinkPreViewInfo;

    /**
     * Parses the content column, falling back to the original server content, but only for strings
     * starting with "{"; parse errors are swallowed.
     */
    public ImContentData getImContentData() {
        if (imContentData == null) {
            String data = getContent();
            if (!TextUtils.isEmpty(data) && data.startsWith("{")) {
                try {
                    imContentData = GsonHelper.getInstance().fromJson(data, ImContentData.class);
                } catch (Exception e) {

                }
            }
        }
        // Reached when the content column was empty, not JSON or unparseable.
        if (imContentData == null) {
            String data = getOriginServerContent();
            if (!TextUtils.isEmpty(data) && data.startsWith("{")) {
                try {
                    imContentData = GsonHelper.getInstance().fromJson(data, ImContentData.class);
                } catch (Exception e) {

                }
            }
        }

        try {
            // A parsed object missing data or source data is still cached, but callers get null
            // for it.
            if (imContentData == null || imContentData.getData() == null || imContentData.getSourceData() == null) {
                return null;
            } else {
                return imContentData;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    List<ImContentData.InnerTextEntity> textEntityList;

    private List<ImContentData.InnerTextEntity> textSelectEntityList;

    public List<ImContentData.InnerTextEntity> getTextEntityList() {
        return textEntityList;
    }

    public void setTextEntityList(List<ImContentData.InnerTextEntity> textEntityList) {
        this.textEntityList = textEntityList;
    }

    public List<ImContentData.InnerTextEntity> getTextSelectEntityList() {
        return textSelectEntityList;
    }

    public void setTextSelectEntityList(List<ImContentData.InnerTextEntity> textSelectEntityList) {
        this.textSelectEntityList = textSelectEntityList;
    }

    /**
     * Writes the in-memory content object back to the content column; passing true keeps
     * setContent from reparsing the string it just produced.
     */
    public void selfContentDataChange2UpdateContent() {
        if (imContentData != null) {
            setContent(GsonHelper.getInstance().toJson(imContentData), true);
        }
    }

    /**
     * Unlike getImContentData, this reparses even when a cached object exists; if both parses
     * fail, the object cached before stays in place.
     */
    public void updateImContentData() {
        String data = getContent();
        if (!TextUtils.isEmpty(data) && data.startsWith("{")) {
            try {
                imContentData = GsonHelper.getInstance().fromJson(data, ImContentData.class);
            } catch (Exception e) {

            }
        }
        if (imContentData == null) {
            data = getOriginServerContent();
            if (!TextUtils.isEmpty(data) && data.startsWith("{")) {
                try {
                    imContentData = GsonHelper.getInstance().fromJson(data, ImContentData.class);
                } catch (Exception e) {

                }
            }
        }
    }

    public void setImContentData(ImContentData imContentData) {
        this.imContentData = imContentData;
    }

    private SystemMsgContent systemMsgContent;

    /**
     * Only messages whose server type is "System" get a system content, parsed once from content
     * JSON; all others return null.
     */
    public SystemMsgContent getSystemMsgContent() {
        if (!TextUtils.isEmpty(getServerType()) && "System".equals(getServerType())) {
            if (systemMsgContent == null && !TextUtils.isEmpty(getContent()) && getContent().startsWith("{")) {
                try {
                    systemMsgContent = GsonHelper.getInstance().fromJson(getContent(), SystemMsgContent.class);
                } catch (Exception e) {

                }
            }
            return systemMsgContent;
        }
        return null;
    }

    public void setSystemMsgContent(SystemMsgContent systemMsgContent) {
        this.systemMsgContent = systemMsgContent;
    }

    /**
     * Routes every plain content change through the change check, so the parsed content is
     * refreshed as well.
     */
    @Override
    public void setContent(String c) {
        setContent(c, false);
    }

    /**
     * Treats null and "" as the same value, so for example replacing "" with null is not a change.
     * On a real change it stores the string, reparses the content object unless the change came
     * from that object itself, and flags the full-text index for an update.
     */
    public void setContent(String c, boolean fromSelfEdit) {
        boolean change = false;
        if (TextUtils.isEmpty(getContent())) {
            change = !TextUtils.isEmpty(c);
        } else if (TextUtils.isEmpty(c)) {
            change = true;
        } else {
            change = !getContent().equals(c);
        }

        if (change) {
            super.setContent(c);
            if (!fromSelfEdit) {
                updateImContentData();
            }
            needUpdateFtsWhenConChanged = true;
        }
    }

    /**
     * 是否是本人发的消息
     *
     * @param uid
     * @return
     */
    public boolean isSendBySelf(long uid) {
        return isSendBySelf(uid, true);
    }

    /**
     * With the sync flag, a "System" message with a sender counts as sent by self when that sender
     * is a contact of uid as UserAccountManager2 reports it, which covers the same account on
     * other devices. Without the flag, or for other messages, only outgoing non-system messages
     * count.
     */
    public boolean isSendBySelf(long uid, boolean needHandleSyncSentFlag) {
        if (needHandleSyncSentFlag) {
            //多端发送处理
            if ("System".equals(getServerType()) && !TextUtils.isEmpty(getFromUserId())) {
                // Long.parseLong throws on a sender id that is not numeric.
                return UserAccountManager2.getInstance().isContactOf(uid, Long.parseLong(getFromUserId()));
            }
        }
        return getDirectEnum() == MsgDirectionEnum.Out && !"System".equals(getServerType());
    }

    /**
     * Any state other than sending or fail counts as success; isMsgSucc applies the same rule to
     * the raw integer status.
     */
    public boolean isSuccState() {
        return !(getMsgStatusEnum() == MsgStatusEnum.sending || getMsgStatusEnum() == MsgStatusEnum.fail);
    }

    /**
     * Looks for a thumbnail in the first content entry, then in a file attachment, and for file
     * messages with no thumbnail it falls back to an icon for the file's extension; it may still
     * return null.
     */
    public byte[] getThumbNail() {
        byte[] bytes = null;
        if (getLocalMsgContentBean() != null) {
            bytes = getLocalMsgContentBean().getThumb_nail();
        }

        if (bytes == null || bytes.length <= 0) {
            Attachment att = getAttachment();
            if (att instanceof FileAttachment) {
                bytes = ((FileAttachment) att).getThumbnail();
                if (bytes == null) {
                    if (getMsgTypeEnum().getValue() == MsgTypeEnum.file.getValue()) {
                        //文件类型可显示类型的缩略图
                        bytes = FileTypeUtils.getIconBytes(((FileAttachment) att).getExtension());
                    }
                }
            }
        }
        return bytes;
    }

    public boolean isMsgSucc() {
        return getMsgStatus() != MsgStatusEnum.sending.getValue() && getMsgStatus() != MsgStatusEnum.fail.getValue();
    }

    /**
     * An incoming message that asks for a receipt and has not yet sent one.
     */
    public boolean isReceiptUnread() {
        return getDirectEnum() == MsgDirectionEnum.In && isReceipt() && !sentReceipt();
    }

    /**
     * The && binds before the ||: it is schedule data when the schedule state is neither -1 nor 3,
     * or when the server id is above Integer.MAX_VALUE and the dialog is not "C-5-" followed by
     * userId, so for userId 7 the dialog "C-5-7" is excluded.
     */
    public boolean isScheduleData() {
        return getScheduleState() != -1 && getScheduleState() != 3 || (getMsgServerId() > Integer.MAX_VALUE && !TextUtils.equals("C-5-" + userId, getDialogId()));
    }

    public long scheduleTimescuss = -1;

    public boolean updateScheduleReplyContent = false;

    /**
     * Returns the positive mention user ids from the caption entities when there is a caption,
     * else from the first content entry; returns null, not an empty list, when there are no
     * entities.
     */
    public List<Long> getAitList() {
        List<ImContentData.InnerTextEntity> innerTextEntityList = null;
        if (hasCaption()) {
            if (getCaptionBean() != null) {
                innerTextEntityList = getCaptionBean().getInnerTextEntityList();
            }
        } else if (getImContentData() != null && getImContentData().getData() != null
                && getImContentData().getData().getContent() != null
                && getImContentData().getData().getContent().size() > 0) {
            innerTextEntityList = getImContentData().getData().getContent().get(0).getInnerTextEntityList();
        }
        List<Long> aitList = null;
        if (innerTextEntityList != null && innerTextEntityList.size() > 0) {
            aitList = new ArrayList<>();
            for (ImContentData.InnerTextEntity innerTextEntity : innerTextEntityList) {
                if (innerTextEntity.type == TextEntity.Type.MENTION_NAME) {
                    int mentionUserId = innerTextEntity.mention_user_id;
                    if (mentionUserId > 0) {
                        aitList.add(Long.valueOf(mentionUserId));
                    }
                }
            }
        }
        return aitList;
    }

    //被@了
    public boolean isAitMsg(boolean ignoreSource) {
        // An unread marker of this server id in the conversation decides first, before any other
        // rule; the server id is cast to int for that lookup. Calls add entries to aitTypeList and
        // never clear it, so getAitTypeList is the way to read the types.
        if (getSubId() == 0 && ConversationRouter.getInstance(userId).hasUnreadOfType(getDialogId(), (int) getMsgServerId())) {
            return true;
        }
        if (SessionTypeEnum.P2P == getSessionTypeEnum()) {
            return false;
        }

        if (isDeleted() || "Edit".equals(getServerType())) return false;
        if (isNotShowInUi()) {
            return false;
        }

        // Forwarded messages, source type 2 as in isForward, count only when the caller ignores
        // the source.
        if (!ignoreSource) {
            ImContentData.SourceDataBeanBase base = getLocalMsgContentSource();
            if (base != null && base.getType() == 2) {
                return false;
            }
        }
        // Edited messages are skipped under the same condition as forwarded ones.
        if (getEditMsgId() > 0 && !ignoreSource) {
            return false;
        }
        boolean isAitMsg = false;
        if ("Reply".equals(getServerType())) {//回复我的消息
            //再讨论组中回复我的，我在话题模式，不处理这种逻辑
            if (!(isShowInDiscussionOnly() && getDiscussionId() > 0 && getDiscussionId() == getReplyOrignMsgId())) {
                // Adds 1 when the replied-to author is a contact of this account and the reply
                // came from someone else.
                if (UserAccountManager2.getInstance().isContactOf(userId, getReplyOrignUserId()) && !isSendBySelf(userId)) {
                    aitTypeList.add(1);
                    isAitMsg = true;
                }
            }
        }

        // Adds 3 for a mention-all flag on an unsecured message from someone else.
        if (!isSendBySelf(userId) && !isSecured() && getExtendDataBean().mentionAll) {//所有人
            aitTypeList.add(3);
            isAitMsg = true;
        }
        // Uses the caption entities when there is a caption, else those of the first content
        // entry; every matching entity adds an entry, so the list can hold repeats.
        if (getLocalMsgContentBean() != null) {
            List<ImContentData.InnerTextEntity> innerTextEntityList = null;
            if (hasCaption()) {
                innerTextEntityList = getCaptionBean().getInnerTextEntityList();
            } else {
                innerTextEntityList = getLocalMsgContentBean().getInnerTextEntityList();
            }

            if (innerTextEntityList != null && innerTextEntityList.size() > 0) {
                for (ImContentData.InnerTextEntity innerTextEntity : innerTextEntityList) {
                    if (innerTextEntity.type == TextEntity.Type.MENTION_NAME) {
                        // Adds 2 for a named mention of a contact of this account, and 3 when a
                        // secured message carries a mention with no positive user id.
                        if (!isSendBySelf(userId) && UserAccountManager2.getInstance().isContactOf(userId, innerTextEntity.mention_user_id)) {
                            aitTypeList.add(2);
                            isAitMsg = true;
                        }
                        if (!isSendBySelf(userId) && isSecured() && innerTextEntity.mention_user_id <= 0) {
                            aitTypeList.add(3);
                            isAitMsg = true;
                        }
                    }
                }
            }
        }

        // System messages add 3 for mention-all from someone else, and 2 for system type 23
        // regardless of sender.
        SystemMsgContent systemMsgContent = getSystemMsgContent();
        if (systemMsgContent != null) {
            if (systemMsgContent.isMentionAll() && !isSendBySelf(userId)) {
                aitTypeList.add(3);
                isAitMsg = true;
            }
            if (systemMsgContent.getType() == 23) {
                aitTypeList.add(2);
                isAitMsg = true;
            }
        }

        return isAitMsg;
    }


    /**
     * Filled as a side effect of isAitMsg; values can repeat.
     */
    ArrayList<Integer> aitTypeList = new ArrayList<>();

    /**
     * Clears first so the list holds only the types of this evaluation, always with the source
     * taken into account.
     */
    public ArrayList<Integer> getAitTypeList() {
        aitTypeList.clear();
        isAitMsg(false);
        return aitTypeList;
    }

    public boolean isAitSelf() {
        // Same mention rules as isAitMsg without its unread check, reply check or type list:
        // system messages, sub messages, one-to-one chats, edits and forwards never count, and it
        // returns on the first match.
        if ("System".equals(getServerType()) || getSubId() > 0) return false;
        if (SessionTypeEnum.P2P == getSessionTypeEnum()) return false;
        if ("Edit".equals(getServerType())) {
            return false;
        }
        if (getEditMsgId() > 0) {
            return false;
        }
        ImContentData.SourceDataBeanBase base = getLocalMsgContentSource();
        if (base != null && base.getType() == 2) {
            //转发的不考虑
            return false;
        }
        if (!isSendBySelf(userId) && !isSecured() && getExtendDataBean().mentionAll) {//所有人
            return true;
        }
        if (getLocalMsgContentBean() != null) {
            List<ImContentData.InnerTextEntity> innerTextEntityList = null;
            if (hasCaption()) {
                innerTextEntityList = getCaptionBean().getInnerTextEntityList();
            } else {
                innerTextEntityList = getLocalMsgContentBean().getInnerTextEntityList();
            }

            if (innerTextEntityList != null && innerTextEntityList.size() > 0) {
                for (ImContentData.InnerTextEntity innerTextEntity : innerTextEntityList) {
                    if (innerTextEntity.type == TextEntity.Type.MENTION_NAME) {
                        if (!isSendBySelf(userId) && UserAccountManager2.getInstance().isContactOf(userId, innerTextEntity.mention_user_id)) {
                            return true;
                        }
                        if (!isSendBySelf(userId) && isSecured() && innerTextEntity.mention_user_id <= 0) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * For an ordinary message, drops the stored reply-origin content when the replied-to id is
     * below the conversation's next message id; for example with next id 50 and replied-to id 40
     * the content is cleared before being returned. This getter therefore changes the row.
     */
    public String getReplyOrignContent() {
        if (!isCombinedInnerMessage) {
            Conversation conversation = ConversationRouter.getInstance(userId).getConversation(getDialogId(), false);
            if (conversation != null && getReplyOrignMsgId() < conversation.getNextMessageId()) {
                setReplyOrignContent(null);
            }
        }

        return super.getReplyOrignContent();
    }

    /**
     * When set, the reference dialog id, reference message id and sub id columns hold the parent
     * combined message's uuid, id and sub id, and their normal getters hide them.
     */
    private boolean isCombinedInnerMessage = false;

    public void setCombinedInnerMessage(boolean combinedInnerMessage) {
        isCombinedInnerMessage = combinedInnerMessage;
    }

    public boolean isCombinedInnerMessage() {
        return isCombinedInnerMessage;
    }

    /**
     * The combined getters read the parent row directly, so they see the stored values that the
     * overridden getters hide; outside a combined message they return 0 or "".
     */
    public long getCombinedMsgId() {
        if (isCombinedInnerMessage) {
            return super.getReferenceMsgId();
        } else {
            return 0;
        }
    }

    public void setCombinedMsgId(long referenceMsgId) {
        super.setReferenceMsgId(referenceMsgId);
    }

    public String getCombinedMsgUuid() {
        if (isCombinedInnerMessage) {
            return super.getReferenceDialogId();
        } else {
            return "";
        }
    }

    public void setCombinedMsgUuid(String referenceDialogId) {
        super.setReferenceDialogId(referenceDialogId);
    }

    public long getCombinedMsgSubId() {
        if (isCombinedInnerMessage) {
            return super.getSubId();
        } else {
            return 0;
        }
    }

    public void setCombinedMsgSubId(long subId) {
        super.setSubId(subId);
    }

    /**
     * Combined inner messages report no reference, so getKey and the reference checks treat them
     * as plain messages.
     */
    @Override
    public String getReferenceDialogId() {
        if (isCombinedInnerMessage) return "";
        else return super.getReferenceDialogId();
    }

    @Override
    public long getReferenceMsgId() {
        if (isCombinedInnerMessage) return 0;
        else return super.getReferenceMsgId();
    }

    @Override
    public long getSubId() {
        // Hides the stored sub id for combined inner messages, which affects compareTo, isAitMsg
        // and the visibility checks that read getSubId.
        if (isCombinedInnerMessage) {
            return 0;
        } else {
            return super.getSubId();
        }
    }

    @Override
    public long getEditMsgId() {
        // In a quick-reply dialog every message except an "Edit" one reads as having no edit id,
        // and the setter below ignores writes; the related message id follows the same rule.
        if (QuickReplyHelper.isQuickReplyDialog(getDialogId()) && !"Edit".equals(getServerType())) {
            return 0;
        }
        return super.getEditMsgId();
    }

    @Override
    public void setEditMsgId(long editMsgId) {
        if (QuickReplyHelper.isQuickReplyDialog(getDialogId()) && !"Edit".equals(getServerType())) {
            return;
        }
        super.setEditMsgId(editMsgId);
    }

    @Override
    public long getRelated_message_id() {
        if (QuickReplyHelper.isQuickReplyDialog(getDialogId()) && !"Edit".equals(getServerType())) {
            return 0;
        }
        return super.getRelated_message_id();
    }

    @Override
    public void setRelated_message_id(long relatedMessageId) {
        if (QuickReplyHelper.isQuickReplyDialog(getDialogId()) && !"Edit".equals(getServerType())) {
            return;
        }
        super.setRelated_message_id(relatedMessageId);
    }

    /**
     * A positive id also marks the message as a genuine discussion message in extend data; zero or
     * a negative id never clears that mark.
     */
    @Override
    public void setDiscussionId(long discussionId) {
        super.setDiscussionId(discussionId);
        if (discussionId > 0) {
            getExtendDataBean().genuineDiscussionMsg = true;
            updateExtendData(getExtendDataBean());
        }
    }

    /**
     * Flags the full-text index only when the id really changes, so setting the same id again
     * costs nothing.
     */
    @Override
    public void setMsgServerId(long msgServerId) {
        if (getMsgServerId() != msgServerId) {
            super.setMsgServerId(msgServerId);
            needUpdatedFtsWhenServerIdChanged = true;
        }
    }

    /**
     * Mirrors the origin id into extend data, which re-serializes the extend JSON on each call;
     * setOriginSubId does the same for the sub id.
     */
    @Override
    public void setOriginMsgId(long originMsgId) {
        super.setOriginMsgId(originMsgId);
        setPreviousMsgId(originMsgId);
    }

    @Override
    public void setOriginSubId(long originSubId) {
        super.setOriginSubId(originSubId);
        setPreviousSubId(originSubId);
    }

    public long preChangeMsgId;
    public long updatScheduleTimeFailTime = -1;

    /**
     * Text of the first content entry when the parsed content has one, else the raw content
     * string, which may be JSON.
     */
    public String getRealShowText() {
        ImContentData imContentData = getImContentData();
        if (imContentData != null && imContentData.getData() != null && imContentData.getData().getContent() != null && imContentData.getData().getContent().size() > 0) {
            return imContentData.getData().getContent().get(0).getContent();
        } else {
            return getContent();
        }
    }

    /**
     * First content entry of the parsed content, or null when any step of that path is missing.
     */
    public ImContentData.DataBean.MessagesBean getLocalMsgContentBean() {
        if (getImContentData() == null || getImContentData().getData() == null
                || getImContentData().getData().getContent() == null || getImContentData().getData().getContent().size() == 0
                || getImContentData().getData().getContent().get(0) == null) {
            return null;
        }
        return getImContentData().getData().getContent().get(0);
    }

    /**
     * Source data of the parsed content; null whenever getImContentData returns null.
     */
    public ImContentData.SourceDataBean getLocalMsgContentSource() {
        if (getImContentData() == null || getImContentData().getSourceData() == null) {
            return null;
        }
        return getImContentData().getSourceData();
    }

    /**
     * Parses the separate source data column; when it is empty or unparseable it writes a default
     * bean's JSON into the column and returns that bean.
     */
    public ImContentData.SourceDataBean getSourceDataBeanFromMsgField() {
        ImContentData.SourceDataBean sourceDataBean = null;
        if (!TextUtils.isEmpty(getSourceData())) {
            try {
                sourceDataBean = GsonHelper.getInstance().fromJson(getSourceData(), ImContentData.SourceDataBean.class);
            } catch (Exception e) {
            }
        }
        if (sourceDataBean == null) {
            sourceDataBean = new ImContentData.SourceDataBean();
            setSourceData(GsonHelper.getInstance().toJson(sourceDataBean));
        }
        return sourceDataBean;
    }

    /**
     * Forwarded means the parsed content's source type is 2.
     */
    public boolean isForward() {
        return (getImContentData() != null && getImContentData().getSourceData() != null
                && getImContentData().getSourceData().getType() == 2);
    }

    public String editingRelatedLocalId;
    public boolean quickReplyCurrentEditSucc;
    public int decryptReplyHeaderTempPassCombinedChildCount;


    /**
     * "System" messages always read as incoming, whatever direction is stored.
     */
    public int getDirect() {
        if (!TextUtils.isEmpty(getServerType()) && getServerType().equals("System")) {
            return MsgDirectionEnum.In.getValue();
        }
        return super.getDirect();
    }

    public long stateScheduleTime = -1;

    /**
     * Reads the send-from type from common extra JSON and caches it only when present, so a
     * missing value is looked up again on every call.
     */
    public Integer getSendFromType() {
        if (msgSendFromType == null) {
            String extStr = getCommonExtra();
            if (!TextUtils.isEmpty(extStr)) {
                CommonExtra commonExtra = GsonUtils.fromJson(extStr, CommonExtra.class);
                if (commonExtra != null) {
                    Integer sendFromType = commonExtra.sendFromType;
                    if (sendFromType != null) {
                        msgSendFromType = sendFromType;
                        return msgSendFromType;
                    }
                }
            }
        }
        return msgSendFromType;
    }

    /**
     * A null type is ignored. Otherwise the existing common extra JSON is parsed and updated, so
     * its other fields modelled by CommonExtra survive the rewrite.
     */
    public void setSendFromType(Integer sendFromType) {
        if (sendFromType == null) return;
        this.msgSendFromType = sendFromType;
        CommonExtra commonExtra;
        if (TextUtils.isEmpty(getCommonExtra())) {
            commonExtra = new CommonExtra();
        } else {
            commonExtra = GsonUtils.fromJson(getCommonExtra(), CommonExtra.class);
        }
        commonExtra.sendFromType = sendFromType;
        setCommonExtra(JsonUtils.toJson(commonExtra));
    }

    private String lotteryId;

    /**
     * Caches the lottery id only when non-empty; until then each call reparses common extra.
     */
    public String getLotteryId() {
        if (!TextUtils.isEmpty(lotteryId)) {
            return lotteryId;
        }
        String extStr = getCommonExtra();
        if (!TextUtils.isEmpty(extStr)) {
            CommonExtra commonExtra = GsonUtils.fromJson(extStr, CommonExtra.class);
            if (commonExtra != null) {
                CommonExtra.LotteryExtra lotteryExtra = commonExtra.lottery;
                if (lotteryExtra != null) {
                    lotteryId = lotteryExtra.lotteryId;
                    return lotteryId;
                }
            }
        }
        return lotteryId;
    }

    /**
     * Creates the lottery section of common extra when missing and rewrites the whole JSON.
     */
    public void setLotteryId(String lotteryId) {
        this.lotteryId = lotteryId;
        CommonExtra commonExtra;
        if (TextUtils.isEmpty(getCommonExtra())) {
            commonExtra = new CommonExtra();
        } else {
            commonExtra = GsonUtils.fromJson(getCommonExtra(), CommonExtra.class);
        }
        CommonExtra.LotteryExtra lotteryExtra = commonExtra.lottery;
        if (lotteryExtra == null) {
            lotteryExtra = new CommonExtra.LotteryExtra();
            commonExtra.lottery = lotteryExtra;
        }
        lotteryExtra.lotteryId = lotteryId;
        setCommonExtra(JsonUtils.toJson(commonExtra));
    }

    private boolean lotteryHasOpen = false;

    /**
     * While false, every call reparses common extra; once it reads true it stays cached.
     */
    public boolean isLotteryHasOpen() {
        if (lotteryHasOpen == false) {
            String extStr = getCommonExtra();
            if (!TextUtils.isEmpty(extStr)) {
                CommonExtra commonExtra = GsonUtils.fromJson(extStr, CommonExtra.class);
                if (commonExtra != null) {
                    CommonExtra.LotteryExtra lotteryExtra = commonExtra.lottery;
                    if (lotteryExtra != null) {
                        lotteryHasOpen = lotteryExtra.opened;
                        return lotteryHasOpen;
                    }
                }
            }
        }
        return lotteryHasOpen;
    }

    /**
     * Caches the flag and writes it into the lottery section of common extra, creating that
     * section when needed.
     */
    public void setLotteryHasOpen(boolean opened) {
        this.lotteryHasOpen = opened;

        CommonExtra commonExtra;
        if (TextUtils.isEmpty(getCommonExtra())) {
            commonExtra = new CommonExtra();
        } else {
            commonExtra = GsonUtils.fromJson(getCommonExtra(), CommonExtra.class);
        }
        CommonExtra.LotteryExtra lotteryExtra = commonExtra.lottery;
        if (lotteryExtra == null) {
            lotteryExtra = new CommonExtra.LotteryExtra();
            commonExtra.lottery = lotteryExtra;
        }
        lotteryExtra.opened = opened;
        setCommonExtra(JsonUtils.toJson(commonExtra));
    }

    public RowLottery lottery;

    public void setSyncMsgId(long id) {
        syncMsgId = id;
    }

    public long getSyncMsgId() {
        return syncMsgId;
    }


    /**
     * Strips the 21-character prefix that isQRMsg checks, leaving the keyword id; null for other
     * dialogs.
     */
    public String getQRKeywordId() {
        if (isQRMsg()) {
            return getDialogId().substring(21);
        }
        return null;
    }

    public boolean isQRMsg() {
        return !TextUtils.isEmpty(getDialogId()) && getDialogId().startsWith("quick_reply_dialogid_");
    }

    /**
     * A dialog id of exactly three dash-separated parts whose second and third parts both equal
     * this account id, such as "X-7-7" for account 7; any exception, such as a null dialog id,
     * gives false.
     */
    public boolean isSavedMsg() {
        try {
            String[] ss = getDialogId().split("-");
            if (ss.length == 3) {
                String uid = ss[1];
                if (uid.equals(ss[2]) && uid.equals(String.valueOf(userId))) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Any positive dialog key version marks the message as secured.
     */
    public boolean isSecured() {
        return getDialogKeyVer() > 0;
    }


    byte[] plaintextContentBytes;

    public void setPlaintextContentBytes(byte[] plaintext) {
        this.plaintextContentBytes = plaintext;
    }

    /**
     * Returns an empty array rather than null when no plaintext was set.
     */
    public byte[] getPlaintextContentBytes() {
        if (plaintextContentBytes == null) return new byte[0];
        return plaintextContentBytes;
    }

    /**
     * Builds the text that search indexes for each message type; any type not handled below gives
     * "".
     */
    public String getSearchText() {

        if (getMsgTypeEnum() == MsgTypeEnum.text || getMsgTypeEnum() == MsgTypeEnum.richtext) {
            return getTransferSystemEmojiText();
        }

        // Files index their display name plus the caption, separated by a space.
        if (getMsgTypeEnum() == MsgTypeEnum.file) {
            if (getAttachment() == null || !(getAttachment() instanceof FileAttachment)) {
                return "";
            }
            FileAttachment fileAttachment = (FileAttachment) getAttachment();

            String shortName = fileAttachment.getDisplayName();

            if (hasCaption()) {
                shortName = shortName + " " + getCaptionBean().getContent();
            }
            return shortName;
        }

        // Locations index place and address from the first content entry.
        if (getMsgTypeEnum() == MsgTypeEnum.location) {
            if (getImContentData() == null || getImContentData().getData() == null || getImContentData().getData().getContent() == null)
                return "";
            List<ImContentData.DataBean.MessagesBean> locationBeanList = getImContentData().getData().getContent();
            if (locationBeanList.size() > 0) {
                ImContentData.DataBean.MessagesBean location = locationBeanList.get(0);

                return location.getPlace() + " " + location.getAddress();

            } else return "";
        }

        // Business cards index the card nick, plus the caption when there is one.
        if (getMsgTypeEnum() == MsgTypeEnum.businessCard) {
            String caption = getCaptionBean() != null ? getCaptionBean().getContent() : null;
            if (TextUtils.isEmpty(caption)) {
                return getCardNick();
            } else {
                return getCardNick() + " " + caption;
            }
        }

        if (getMsgTypeEnum() == MsgTypeEnum.image || getMsgTypeEnum() == MsgTypeEnum.video) {
            if (hasCaption()) {
                return getCaptionBean().getContent();
            }
            return "";
        }

        // Lotteries index their title; images and videos above index only the caption.
        if (getMsgTypeEnum() == MsgTypeEnum.lottery) {
            if (getLocalMsgContentBean() != null) {
                return getLocalMsgContentBean().getLotteryTitle();
            }
            return "";
        }

        // Forwarded polls are not indexed; others index the description followed by each option,
        // each option after a space.
        if (getMsgTypeEnum() == MsgTypeEnum.poll && !isForward()) {
            if (getImContentData() == null) return "";
            List<ImContentData.DataBean.MessagesBean> pollBeanList = getImContentData().getData().getContent();
            if (pollBeanList != null && pollBeanList.size() > 0) {

                ImContentData.DataBean.MessagesBean pollBean = pollBeanList.get(0);

                List<String> list = pollBean.getOptions();

                StringBuilder shortName = new StringBuilder(pollBean.getDesc());

                if (list != null && list.size() > 0) {
                    for (String option : list) {
                        shortName.append(" " + option);
                    }
                }
                return shortName.toString();
            } else return "";
        }

        return "";
    }

    /**
     * Passes the visible text through the emoji helper; a failure there is logged and the
     * unconverted text is used.
     */
    public String getTransferSystemEmojiText() {
        String msgContent = getRealShowText();
        if (TextUtils.isEmpty(msgContent)) {
            return "";
        }
        try {
            msgContent = EmojiTextHelper.identity(msgContent);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return msgContent;
    }

    /**
     * Inner messages of a combined message add the parent's uuid after a colon, since the same
     * child uuid can appear under different parents.
     */
    public String getUniqueKey() {
        if (isCombinedInnerMessage) {
            return getUuid() + ":" + getCombinedMsgUuid();
        } else {
            return "" + getUuid();
        }
    }

    /**
     * Deep copy through Java serialization, so every field reachable from this object must be
     * serializable; any failure is logged and null is returned.
     */
    public DefaultImplMessage clone() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(this);
            oo.close();

            ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
            ObjectInputStream oi = new ObjectInputStream(bi);
            DefaultImplMessage defaultImplMessage = (DefaultImplMessage) oi.readObject();
            oi.close();
            return defaultImplMessage;
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /**
     * New message for the same account carrying only the displayed content fields; ids, dialog and
     * states stay at defaults. The caption object is shared with this message, not duplicated.
     */
    public final DefaultImplMessage copy() {
        try {
            DefaultImplMessage defaultImplMessage = new DefaultImplMessage(userId);
            defaultImplMessage.setCardNick(getCardNick());
            defaultImplMessage.setCardPortrait(getCardPortrait());
            defaultImplMessage.setCardUid(getCardUid());
            defaultImplMessage.setContent(getContent());
            defaultImplMessage.setMsgType(getMsgType());
            defaultImplMessage.setHasUrlLinkInfo(isHasUrlLinkInfo());
            defaultImplMessage.setUrlLink(getUrlLink());
            defaultImplMessage.setUrlLinkTitle(getUrlLinkTitle());
            defaultImplMessage.setUrlLinkIntro(getUrlLinkIntro());
            defaultImplMessage.setUrlLinkCoverUrl(getUrlLinkCoverUrl());
            defaultImplMessage.setMusicFile(isMusicFile());
            defaultImplMessage.setContentFormatVer(getContentFormatVer());
            defaultImplMessage.setCaptionBean(getCaptionBean());
            defaultImplMessage.setAttach(getAttach());
            defaultImplMessage.setCardImId(getLocalCardImId());
            defaultImplMessage.setLinkPreViewInfo(getLinkPreViewInfo());
            defaultImplMessage.setClipInfo(getClipInfo());
            return defaultImplMessage;
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /**
     * Overwrites this message's displayed content with the target's in place; unlike copy, content
     * format version and link preview info are left unchanged.
     */
    public final void edit(DefaultImplMessage target) {
        if (target == null) return;
        setCardNick(target.getCardNick());
        setCardPortrait(target.getCardPortrait());
        setCardUid(target.getCardUid());
        setContent(target.getContent());
        setMsgType(target.getMsgType());
        setHasUrlLinkInfo(target.isHasUrlLinkInfo());
        setUrlLink(target.getUrlLink());
        setUrlLinkTitle(target.getUrlLinkTitle());
        setUrlLinkIntro(target.getUrlLinkIntro());
        setUrlLinkCoverUrl(target.getUrlLinkCoverUrl());
        setMusicFile(target.isMusicFile());
        setCaptionBean(target.getCaptionBean());
        //清除缓存的附件，由新的attach重新解析
        msgAttachment = null;
        // setAttach parses only when no attachment is cached, which is why the cache is cleared
        // just above; without that the old attachment would survive the edit.
        setAttach(target.getAttach());
        setCardImId(target.getLocalCardImId());

        setClipInfo(target.getClipInfo());
    }

    /**
     * Only file attachments can be spoilers.
     */
    public boolean isSpoiler() {
        return getAttachment() != null && getAttachment() instanceof FileAttachment && ((FileAttachment) getAttachment()).isSpoiler();
    }

    public void setSendAnimationData(SendAnimationData sendAnimationData) {
        this.sendAnimationData = sendAnimationData;
    }

    public SendAnimationData getSendAnimationData() {
        return sendAnimationData;
    }

    /**
     * A caption counts only when its text is non-empty.
     */
    public boolean hasCaption() {
        ImContentData.CaptionBean captionBean = getCaptionBean();
        if (captionBean != null) {
            return !TextUtils.isEmpty(captionBean.getContent());
        }
        return false;
    }

    /**
     * A message with no first content entry, or with no prize options, counts as a red packet.
     */
    public boolean isRedPacket() {
        ImContentData.DataBean.MessagesBean locaMsgBean = getLocalMsgContentBean();
        if (locaMsgBean == null) return true;
        return locaMsgBean.getPrizeOptions() == null || locaMsgBean.getPrizeOptions().isEmpty();
    }

    /**
     * True for an ordinary top-level server message whose source data carries neither a user nick
     * nor a signature; special accounts, "AudioCall", "Combined" and any message with a sub id are
     * excluded.
     */
    public boolean fromServerButNoSignature() {
        return !ConversationManager.isSpecialAccount(getSessionId(), getSessionTypeEnum() == SessionTypeEnum.Team)
                && !"AudioCall".equals(getServerType())
                && !"Combined".equals(getServerType()) && getOriginSubId() == 0 && getSubId() == 0
                && getImContentData() != null && getImContentData().getSourceData() != null
                && TextUtils.isEmpty(getImContentData().getSourceData().getUserNick())
                && TextUtils.isEmpty(getImContentData().getSourceData().getSignature());
    }

    public void setMsgEffect(int msgEffect) {
        this.mMsgEffectType = msgEffect;
    }

    public int getMsgEffect() {
        return mMsgEffectType;
    }

    /**
     * Message effect type, 0 until set; only stored and returned here.
     */
    private int mMsgEffectType = 0;

    /**
     * Orders newest first: the higher server id sorts earlier, with sub id breaking ties the same
     * way; for example server id 12 sorts before 10, and at equal server ids sub id 3 sorts before
     * 1.
     */
    public int compareTo(DefaultImplMessage defaultImplMessage) {
        if (getMsgServerId() == defaultImplMessage.getMsgServerId()) {
            if (getSubId() == defaultImplMessage.getSubId()) {
                return 0;
            }
            return getSubId() > defaultImplMessage.getSubId() ? -1 : 1;
        }
        return getMsgServerId() > defaultImplMessage.getMsgServerId() ? -1 : 1;
    }

    public long getScheduleTime() {
        return scheduleTime;
    }

    public void setScheduleTime(long scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    public String getScheduleClientId() {
        return scheduleClientId;
    }

    public void setScheduleClientId(String scheduleClientId) {
        this.scheduleClientId = scheduleClientId;
    }

    public WaitSendMsgFuture waitSendMsgFuture;

    /**
     * Own messages, hidden messages and thread-only messages are never counted unread. A system
     * message is not counted when its sender is a contact of this account or it is a
     * not-mutual-contact notice, and an incoming call whose state is finished is not counted
     * either.
     */
    public boolean isUnreadInvalid(boolean isThread) {
        if (isThread && isShowInDiscussionOnly()) {
            return true;
        }
        //自己发送的消息、不可见的消息不计入未读
        if (MsgDirectionEnum.Out == getDirectEnum() || isNotVisible(false)) {
            return true;
        } else {
            if ("System".equals(getServerType())) {
                SystemMsgContent systemMsg = getSystemMsgContent();
                return systemMsg != null && (UserAccountManager2.getInstance().isContactOf(userId, Long.parseLong(getFromUserId()))
                        || systemMsg.getType() == SystemMsgTypeEnum.notMutualContact.getValue());
            } else {
                if (MsgDirectionEnum.In == getDirectEnum()) {
                    ImContentData.DataBean.MessagesBean msgBean = getLocalMsgContentBean();
                    return msgBean != null && Message.CallState.FINISHED == msgBean.getState();
                }
            }
        }
        return false;
    }

    /**
     * Deleted, hidden, "meeting" and control messages are invisible by default. A top-level pinned
     * message stays visible while its top discussion still has a positive visible count, and
     * thread views also hide discussion-only messages.
     */
    public boolean isNotVisible(boolean isThread) {
        boolean defaultVisible = isDeleted() || isNotShowInUi() || "meeting".equals(getServerType()) || isControlType();
        if (defaultVisible && getSubId() <= 0 && getExtendDataBean().isTopMsg) {
            DiscussionManager discussionManager = DiscussionManager.getInstance(userId);
            RowDiscussion discussion = discussionManager.findTopDiscussion(this);
            if (discussion != null) {
                defaultVisible = discussion.getVisibleCount() <= 0;
            }
        }

        return defaultVisible || (isThread && isShowInDiscussionOnly());
    }

    /**
     * A "REFERENCE" message shows a deleted placeholder when visible, unless its flag is unset and
     * its conversation exists, is available and has not yet reached the referenced id. Other
     * messages show it only when they belong to a discussion or are pinned, have no sub id, are
     * visible and are deleted.
     */
    public boolean showDeleted() {
        if ("REFERENCE".equals(getServerType())) {
            Conversation conversation = ConversationRouter.getInstance(userId).getConversation(getReferenceDialogId(), false);
            return !isNotVisible(false) && !(!getExtendDataBean().showDeleted && conversation != null
                    && !conversation.isUnavailable() && getReferenceMsgId() >= conversation.getNextMessageId());
        }
        if (getDiscussionId() <= 0 && !getExtendDataBean().isTopMsg || getSubId() > 0) {
            return false;
        }
        return !isNotVisible(false) && isDeleted();
    }

    /**
     * Revoke, sender revoke and edit messages only change other messages, so they are never shown
     * themselves.
     */
    public boolean isControlType() {
        return "Revoke".equals(getServerType()) || "REVOKE_BY_SENDER".equals(getServerType())
                || "Edit".equals(getServerType());
    }

    private Integer msgSendFromType = null;

    /**
     * Only stored and returned through its accessors.
     */
    boolean comeFromPush = false;

    public boolean isComeFromPush() {
        return comeFromPush;
    }

    public void setComeFromPush(boolean comeFromPush) {
        this.comeFromPush = comeFromPush;
    }

}
