/*
 * Common serializable record for one chat-history item: the wrapped message plus dialog id,
 * direction, download progress and flags, timestamps and file details. Identity comes from the
 * wrapped DefaultImplMessage. equals, hashCode and getMediaKey all defer to it when it is set and
 * fall back to object identity otherwise. Subclasses add fields for each kind of item, and some of
 * them shadow createTime and fileSize with their own copies.
 */
package com.im.chat.chathistorycontent.bean;

import com.im.chat.message.constant.MsgDirectionEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.ktx.MessageUtilsKt;

import java.io.Serializable;

public class BaseShow implements Serializable {
    protected DefaultImplMessage defaultImplMessage; //具体的实体类
    private String dialogId;
    private MsgDirectionEnum direction;
    private int downloadProgress = 0;
    private boolean isDownloading = false;

    private long createTime;
    private String filePath;
    private long fileSize;
    private String fromWho;
    private boolean isDeletedFromServer; //是否被服务端删除

    /**
     * Two shows are equal only when they are the same class and both wrap equal messages. If
     * either message is null they are unequal unless they are the same instance, which matches
     * hashCode falling back to identity.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null || obj.getClass() != this.getClass())
            return false;

        // property &state check
        if (!(obj instanceof BaseShow))
            return false;
        BaseShow other = (BaseShow) obj;

        if (other.getDefaultImplMessage() == null || this.getDefaultImplMessage() == null)
            return false;

        return other.getDefaultImplMessage().equals(this.getDefaultImplMessage());
    }

    public long getCreateTime() {
        return createTime;
    }

    public DefaultImplMessage getDefaultImplMessage() {
        return defaultImplMessage;
    }

    public String getDialogId() {
        return dialogId;
    }

    public MsgDirectionEnum getDirection() {
        return direction;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * With a message, the key comes from messageKey, so two shows of one message share a key.
     * Without one, the identity hash written as a decimal string is used, and that key is stable
     * only for this object.
     */
    public String getMediaKey() {
        if (defaultImplMessage != null) {
            return MessageUtilsKt.messageKey(defaultImplMessage);
        }
        return hashCode() + "";
    }

    @Override
    public int hashCode() {
        if (this.getDefaultImplMessage() != null) {
            return this.getDefaultImplMessage().hashCode();
        }
        return super.hashCode();
    }

    public boolean isDeletedFromServer() {
        return isDeletedFromServer;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDefaultImplMessage(DefaultImplMessage defaultImplMessage) {
        this.defaultImplMessage = defaultImplMessage;
    }

    public void setDeletedFromServer(boolean deletedFromServer) {
        isDeletedFromServer = deletedFromServer;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public void setDirection(MsgDirectionEnum direction) {
        this.direction = direction;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

}
