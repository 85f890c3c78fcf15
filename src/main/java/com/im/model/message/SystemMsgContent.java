/*
 * Holds one chat system alert: who acted, on which users, the group name and photos, and values
 * that depend on the alert type, such as a pinned message id or message limits. For pinned
 * messages it also holds details of the message that was pinned. pb2SystemMsgContent builds an
 * instance from the protocol object and copies only the type-specific fields that match its
 * numeric type. Pin details arrive later through setPinInfo or setPinInfoAfterDecryptSucc. The
 * pinned content is kept as raw text and parsed on first use into a cached bean, and the content
 * setters drop that cache so later reads parse the new text.
 */
package com.im.model.message;

import android.text.TextUtils;
import android.util.Base64;

import com.zenlenix.utils.LogUtils;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.constant.SystemMsgTypeEnum;
import com.im.chat.message.ImMessageUtils;
import com.im.chat.message.imMsgCenter.MsgManager;

import im.Photo;
import im.User;
import im.content.SystemAlert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统消息内容
 * */
public class SystemMsgContent implements Serializable {
    //更新类型
    private int type;
    //操作的人
    private int operator;
    //操作的人名字
    private String operatorName;
    //目标人
    private long targetId = -1;
    /**
     * Name of the last user in the alert's target list, because pb2SystemMsgContent overwrites it
     * for each target in turn; targetId follows the same rule.
     */
    private String targetName ;
    /**
     * Ids of every target in list order, with duplicates kept; stays null when the alert has no
     * targets.
     */
    private List<Long> targetIds;
    /**
     * Target names keyed by the decimal string of the user id, so a repeated id keeps only the
     * last name seen.
     */
    private Map<String,String> targets;
    //组名
    private String groupName;
    //头像
    private PhotoBean hiResPhoto;
    /**
     * Low-resolution copy of the photo, read through getThumbPhoto and setThumbPhoto.
     */
    private PhotoBean loResPhoto;
    /**
     * Copied from the alert's time field as received; no unit conversion is done here.
     */
    private long time;
    /**
     * Set only for dismissAtUpdated alerts, otherwise left at 0.
     */
    private long dismissAt;
    /**
     * -1 means no messageLimitUpdated alert has filled these values, or that alert carried no
     * limit object.
     */
    private int msgLimitDays = -1,msgLimitLength = -1;

    //置頂消息
    private boolean mentionAll;
    /**
     * Shares the alert's messageId field with receiptMessageId, and only one of the two is set,
     * chosen by the alert type.
     */
    private long pinMessageId;

    //PinMsgExt
    private	boolean pinRelatedMsgDeleted,pinRelatedMsgLessThanBegin,pinRelatedMsgIsTTL,pinRelatedMsgIsMusic,isPlaintextOfPin,pinRelatedUnreadReceipt,pinRelatedForward;
    /**
     * pinRelatedMsgContent is the raw pinned text that getPinRelatedMsgContentBean parses;
     * pinRelatedMsgLotteryId is set only by setPinInfo and gates getLotteryTitle.
     */
    private String pinRelatedSender,pinRelatedMsgContent,pinRelatedContentSignature,pinRelatedMsgLotteryId;
    /**
     * Stays undef after setPinInfoAfterDecryptSucc when the pinned message's type string is not
     * one it recognises.
     */
    private MsgTypeEnum pinRelatedMsgType;

    //收条消息
    private long receiptMessageId;

    //群組、頻道限制模式
    private int dialogFlags = -1;

    //話題
    private byte[] originTopicPB,currentTopicPB;
    /**
     * Cache of the parsed pinRelatedMsgContent. It must be set to null whenever that text changes,
     * or the getters keep returning the old message.
     */
    private ImContentData.DataBean.MessagesBean pinRelatedMsgContentBean;


    //图片信息
    public static class PhotoBean implements Serializable {
        /**
         * When built by pb2SystemMsgContent, key holds the photo key bytes as Base64 text without
         * line breaks, and fid holds the file id.
         */
        String fid,key,type;

        public String getFid() {
            return fid;
        }

        public String getKey() {
            return key;
        }

        public String getType() {
            return type;
        }

        public void setFid(String fid) {
            this.fid = fid;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Returns null only for a null input. If any read throws, the exception is logged and the
     * partly filled object is still returned, so callers must expect fields left at their
     * defaults. For example, a messagePinned alert fills pinMessageId and mentionAll, while
     * dismissAt keeps 0 and msgLimitDays keeps -1.
     */
    public static SystemMsgContent pb2SystemMsgContent(SystemAlert pb){
        if(null == pb){
            return null;
        }

        SystemMsgContent m=new SystemMsgContent();
        try{
            m.setType(pb.getType().getNumber());// 类型
            m.setOperator(pb.getOperator().getUserId());//操作人
            m.setOperatorName(pb.getOperator().getName());//操作人名字
            // Each target overwrites the single targetId and targetName, so with targets 5 then 9
            // targetId ends as 9, while the list holds both.
            if(null != pb.getTargetsList() && pb.getTargetsList().size() > 0){//目标人
                List<Long>list=new ArrayList<>();
                Map<String,String>targetmap=new HashMap<>();
                for(User user : pb.getTargetsList()){
                    m.setTargetId(user.getUserId());
                    m.setTargetName(user.getName());
                    list.add(Long.valueOf(user.getUserId()));
                    targetmap.put(String.valueOf(user.getUserId()),user.getName());
                }
                m.setTargetIds(list);
                m.setTargets(targetmap);
            }
            m.setGroupName(pb.getName());
            // The high-resolution photo goes to hiResPhoto through setPhoto; the low-resolution
            // one below goes to loResPhoto through setThumbPhoto.
            if(pb.getPhoto().getHiRes()!=null){
                PhotoBean photoBean = new PhotoBean();
                Photo photo = pb.getPhoto().getHiRes();
                photoBean.setFid(photo.getFileId());
                // NO_WRAP keeps the encoded key on a single line with no trailing newline.
                photoBean.setKey(Base64.encodeToString(photo.getKey().toByteArray(),Base64.NO_WRAP));
                photoBean.setType(photo.getType());
                m.setPhoto(photoBean);
            }
            if(pb.getPhoto().getLoRes()!=null){
                PhotoBean photoBean = new PhotoBean();
                Photo photo = pb.getPhoto().getLoRes();
                photoBean.setFid(photo.getFileId());
                photoBean.setKey(Base64.encodeToString(photo.getKey().toByteArray(),Base64.NO_WRAP));
                photoBean.setType(photo.getType());
                m.setThumbPhoto(photoBean);
            }
            m.setTime(pb.getTime());
            // Only the branch for the alert's own type runs, so each alert fills at most one group
            // of type-specific fields.
            if(m.getType()== SystemMsgTypeEnum.messagePinned.getValue()){//置頂消息
                m.setPinMessageId(pb.getMessageId());
                m.setMentionAll(pb.getMentionAll());
            }else if(m.getType()==SystemMsgTypeEnum.receiptComplete.getValue()){//收條消息
                m.setReceiptMessageId(pb.getMessageId());
            }else if(m.getType()==SystemMsgTypeEnum.messageLimitUpdated.getValue()){
                if(pb.getMessageLimit()!=null){
                    m.setMsgLimitDays(pb.getMessageLimit().getDays());
                    m.setMsgLimitLength(pb.getMessageLimit().getLength());
                }
            }else if(m.getType()==SystemMsgTypeEnum.dismissAtUpdated.getValue()){
                m.setDismissAt(pb.getDismissAt());
            }else if(m.getType()==SystemMsgTypeEnum.topicUpdated.getValue()){
                // Both topics are kept as serialized protocol bytes, not as decoded objects.
                m.setOriginTopicPB(pb.getOriginTopic().toByteArray());
                m.setCurrentTopicPB(pb.getCurrentTopic().toByteArray());
            }else if(m.getType()==SystemMsgTypeEnum.restrictedModeUpdated.getValue()){
                m.setDialogFlags(pb.getDialogFlags());
            }
        }catch (Exception e){
            LogUtils.logException(e);
        }
        return m;
    }

    public long getMeetingMessageId() {
        return meetingMessageId;
    }

    public void setMeetingMessageId(long meetingMessageId) {
        this.meetingMessageId = meetingMessageId;
    }

    /**
     * Not filled by pb2SystemMsgContent; only the setter above changes it, and it defaults to 0.
     */
    private long meetingMessageId;

    public void setPinRelatedMsgContent(String content) {
        //如果content传过来是空，那么需要将PB消息对象设置为null
        // An empty, null or changed content drops the cached bean, so the getters then return
        // null, "" or freshly parsed data instead of stale data.
        if (TextUtils.isEmpty(content) || !TextUtils.equals(content, pinRelatedMsgContent)) {
            pinRelatedMsgContentBean = null;
        }
        pinRelatedMsgContent = content;
    }

    /**
     * Returns an empty string rather than null when there is no parsed pinned message or it has no
     * caption.
     */
    public String getCaption(){
        if(getPinRelatedMsgContentBean()!=null&&getPinRelatedMsgContentBean().getCaptionBean()!=null){
            return getPinRelatedMsgContentBean().getCaptionBean().getContent();
        }else{
            return "";
        }
    }

    /**
     * Unlike getCaption, returns null when no pinned message can be parsed.
     */
    public String getPinRelatedMsgFileName(){
        if(getPinRelatedMsgContentBean()!=null){
            return getPinRelatedMsgContentBean().getFileName();
        }else{
            return null;
        }
    }

    /**
     * A forwarded pinned message always yields an empty description, even when its content parses.
     */
    public String getPollDesc(){
        if(!pinRelatedForward&&getPinRelatedMsgContentBean()!=null){
            return getPinRelatedMsgContentBean().getDesc();
        }
        return "";
    }

    public String getPinRelatedMsgShowText(){
        if(getPinRelatedMsgContentBean()!=null){
            return getPinRelatedMsgContentBean().getContent();
        }else{
            return null;
        }
    }
    /**
     * Returns true when no pinned message can be parsed or it has no prize options, and false only
     * when at least one prize option exists.
     */
    public boolean isRedPacket(){
        ImContentData.DataBean.MessagesBean messagesBean = getPinRelatedMsgContentBean();
        if(messagesBean==null||messagesBean.getPrizeOptions()==null||messagesBean.getPrizeOptions().isEmpty()){
            return true;
        }
        return false;
    }

    /**
     * Parses on first call and caches the result. If parsing returns null the cache stays null, so
     * the next call parses again. Empty text skips parsing and returns the cached value, which the
     * setters have cleared.
     */
    public ImContentData.DataBean.MessagesBean getPinRelatedMsgContentBean() {
        if(pinRelatedMsgContentBean==null&& !TextUtils.isEmpty(pinRelatedMsgContent)){
            pinRelatedMsgContentBean = ImMessageUtils.parseFirstContent(pinRelatedMsgContent);
        }
        return pinRelatedMsgContentBean;
    }
    /**
     * Needs both a lottery id set through setPinInfo and a parsable pinned message; otherwise
     * returns an empty string.
     */
    public String getLotteryTitle(){
        if(!TextUtils.isEmpty(pinRelatedMsgLotteryId)&& getPinRelatedMsgContentBean()!=null){
            return getPinRelatedMsgContentBean().getLotteryTitle();
        }
        return "";
    }

    public ImContentData.CaptionBean getCaptionBean(){
        if(getPinRelatedMsgContentBean()!=null){
            return getPinRelatedMsgContentBean().getCaptionBean();
        }else{
            return null;
        }
    }

    public int getType() {
        return type;
    }

    public int getOperator() {
        return operator;
    }

    public long getTargetId() {
        return targetId;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * Returns the high-resolution photo; the low-resolution one comes from getThumbPhoto.
     */
    public PhotoBean getPhoto() {
        return hiResPhoto;
    }

    public long getTime() {
        return time;
    }

    public boolean isPlaintextOfPin() {
        return isPlaintextOfPin;
    }

    public boolean isPinRelatedMsgDeleted() {
        return pinRelatedMsgDeleted;
    }

    public void setPinRelatedMsgDeleted(boolean pinRelatedMsgDeleted) {
        this.pinRelatedMsgDeleted = pinRelatedMsgDeleted;
    }

    public boolean isPinRelatedMsgLessThanBegin() {
        return pinRelatedMsgLessThanBegin;
    }

    public void setPinRelatedMsgLessThanBegin(boolean pinRelatedMsgLessThanBegin) {
        this.pinRelatedMsgLessThanBegin = pinRelatedMsgLessThanBegin;
    }

    public boolean isPinRelatedMsgIsTTL() {
        return pinRelatedMsgIsTTL;
    }

    public void setPinRelatedMsgIsTTL(boolean pinRelatedMsgIsTTL) {
        this.pinRelatedMsgIsTTL = pinRelatedMsgIsTTL;
    }

    public boolean isPinRelatedMsgIsMusic() {
        return pinRelatedMsgIsMusic;
    }

    public void setPinRelatedMsgIsMusic(boolean pinRelatedMsgIsMusic) {
        this.pinRelatedMsgIsMusic = pinRelatedMsgIsMusic;
    }

    public void setPlaintextOfPin(boolean plaintextOfPin) {
        isPlaintextOfPin = plaintextOfPin;
    }

    public String getPinRelatedContentSignature() {
        return pinRelatedContentSignature;
    }

    public MsgTypeEnum getPinRelatedMsgType() {
        return pinRelatedMsgType;
    }

    public String getPinRelatedSender() {
        return pinRelatedSender;
    }

    public boolean isPinRelatedUnreadReceipt() {
        return pinRelatedUnreadReceipt;
    }

    public long getDismissAt() {
        return dismissAt;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Sets the high-resolution photo field.
     */
    public void setPhoto(PhotoBean photo) {
        this.hiResPhoto = photo;
    }

    public PhotoBean getThumbPhoto() {
        return loResPhoto;
    }

    public void setThumbPhoto(PhotoBean loResPhoto) {
        this.loResPhoto = loResPhoto;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setDismissAt(long dismissAt) {
        this.dismissAt = dismissAt;
    }

    /**
     * Call with the decrypted pinned text. It first stores the text through
     * setPinRelatedMsgContent, which clears the cached bean if the text changed. It then parses
     * the text separately and reads the first content item. Any exception is logged and leaves the
     * fields set so far, such as the stored content.
     */
    public void setPinInfoAfterDecryptSucc(String pinMsgContent) {
        try {

            SystemMsgContent systemMsgContent=this;
            String contentString = pinMsgContent;
            systemMsgContent.setPinRelatedMsgContent(contentString);
            ImContentData imContentData = MsgManager.parseContentData(null, contentString);
            ImContentData.DataBean.MessagesBean messagesBean = null;
            // Only the first entry of the parsed content list decides the pinned message type.
            if (imContentData != null) {
                messagesBean = imContentData.getData().getContent().get(0);
            }
            if (messagesBean != null) {
                MsgTypeEnum msgTypeEnum = MsgTypeEnum.undef;
                String msgTypeString = messagesBean.getType();

                // Cleared before the switch so that a music flag from an earlier call does not
                // remain when the new type is not music.
                systemMsgContent.setPinRelatedMsgIsMusic(false);
                // A null type string makes the switch throw, and the catch below logs it. Unknown
                // strings fall through and leave the type as undef.
                switch (msgTypeString) {
                    case "text":
                        msgTypeEnum = MsgTypeEnum.text;
                        break;
                    case "audio":
                        msgTypeEnum = MsgTypeEnum.audio;
                        break;
                    case "video":
                        msgTypeEnum = MsgTypeEnum.video;
                        break;
                    case "file":
                        msgTypeEnum = MsgTypeEnum.file;
                        break;
                    // Music is reported as a file type, with the music flag set to tell it apart.
                    case "music":
                        msgTypeEnum = MsgTypeEnum.file;
                        systemMsgContent.setPinRelatedMsgIsMusic(true);
                        break;
                    case "location":
                        msgTypeEnum = MsgTypeEnum.location;
                        break;
                    case "image":
                        msgTypeEnum = MsgTypeEnum.image;
                        break;
                    case "sticker":
                        msgTypeEnum = MsgTypeEnum.sticker;
                        break;
                    case "card":
                        msgTypeEnum = MsgTypeEnum.businessCard;
                        break;
                    case "AudioCall":
                        msgTypeEnum = MsgTypeEnum.audioCall;
                        break;
                }
                systemMsgContent.setPinRelatedMsgType(msgTypeEnum);
                // Marked as plaintext only when a message item was found, so a failed parse leaves
                // the earlier flag unchanged.
                systemMsgContent.setPlaintextOfPin(true);
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void setPinRelatedMsgType(MsgTypeEnum pinRelatedMsgType) {
        this.pinRelatedMsgType = pinRelatedMsgType;
    }

    public void setPinRelatedSender(String pinRelatedSender) {
        this.pinRelatedSender = pinRelatedSender;
    }

    public void setPinRelatedUnreadReceipt(boolean pinRelatedUnreadReceipt) {
        this.pinRelatedUnreadReceipt = pinRelatedUnreadReceipt;
    }

    public void setPinRelatedContentSignature(String pinRelatedContentSignature) {
        this.pinRelatedContentSignature = pinRelatedContentSignature;
    }

    public long getPinMessageId() {
        return pinMessageId;
    }

    public void setPinMessageId(long pinMessageId) {
        this.pinMessageId = pinMessageId;
    }

    public List<Long> getTargetIds() {
        return targetIds;
    }

    public void setTargetIds(List<Long> targetIds) {
        this.targetIds = targetIds;
    }

    public void setReceiptMessageId(long receiptMessageId) {
        this.receiptMessageId = receiptMessageId;
    }

    public long getReceiptMessageId() {
        return receiptMessageId;
    }

    public boolean isMentionAll() {
        return mentionAll;
    }

    public void setMentionAll(boolean mentionAll) {
        this.mentionAll = mentionAll;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public Map<String,String> getTargets() {
        return targets;
    }

    public void setTargets(Map<String,String> targets) {
        this.targets = targets;
    }

    public int getMsgLimitDays() {
        return msgLimitDays;
    }

    public void setMsgLimitDays(int msgLimitDays) {
        this.msgLimitDays = msgLimitDays;
    }

    public int getMsgLimitLength() {
        return msgLimitLength;
    }

    public void setMsgLimitLength(int msgLimitLength) {
        this.msgLimitLength = msgLimitLength;
    }

    public int getDialogFlags() {
        return dialogFlags;
    }

    public void setDialogFlags(int dialogFlags) {
        this.dialogFlags = dialogFlags;
    }

    public byte[] getOriginTopicPB() {
        return originTopicPB;
    }

    /**
     * Stores the array reference it is given, and the getters return that same array.
     */
    public void setOriginTopicPB(byte[] originTopicPB) {
        this.originTopicPB = originTopicPB;
    }

    public byte[] getCurrentTopicPB() {
        return currentTopicPB;
    }

    public void setCurrentTopicPB(byte[] currentTopicPB) {
        this.currentTopicPB = currentTopicPB;
    }

    /**
     * Replaces every pin-related field in one call and always drops the cached bean, even when the
     * content text is the same. pinMessageId and mentionAll are not touched; they come from
     * pb2SystemMsgContent.
     */
    public void setPinInfo(boolean isPinMsgDeleted, boolean isPinMsgLessThanBegin, boolean isPinMsgIsTTL, boolean isIsMusic, boolean plaintextOfPin, String pinMsgContent, String pinContentSign, MsgTypeEnum pinMsgType, String sender, boolean unreadReceipt, String luckyBagId, boolean isForward){
        pinRelatedMsgDeleted = isPinMsgDeleted;
        pinRelatedMsgLessThanBegin = isPinMsgLessThanBegin;
        pinRelatedMsgIsTTL = isPinMsgIsTTL;
        pinRelatedMsgIsMusic = isIsMusic;
        isPlaintextOfPin = plaintextOfPin;
        pinRelatedMsgContent = pinMsgContent;
        pinRelatedMsgContentBean = null;
        pinRelatedContentSignature = pinContentSign;
        pinRelatedMsgType = pinMsgType;
        pinRelatedSender = sender;
        pinRelatedUnreadReceipt = unreadReceipt;
        pinRelatedMsgLotteryId=luckyBagId;
        pinRelatedForward = isForward;
    }
}
