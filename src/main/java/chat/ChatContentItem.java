/*
 * Holds one chat message bean together with extra per-item state: an optional MusicInfo, a
 * DownloadTask kept under the upload name, a local file path and a pending flag. Only the message
 * bean comes through the constructor, and every field can be replaced later through its setter.
 */
package chat;

import com.im.chat.chathistorycontent.manager.MusicInfo;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.model.message.ImContentData;

public class ChatContentItem {
    private MusicInfo contentHandler;

    private DownloadTask uploadTask;

    private boolean pending;

    /**
     * 文件路径
     */
    private String filePath;

    private ImContentData.DataBean.MessagesBean messageBean;

    /**
     * The other fields start as null or false here and stay so until their setters run, so getters
     * may return null on a freshly built item.
     */
    public ChatContentItem(ImContentData.DataBean.MessagesBean messageBean) {
        this.messageBean = messageBean;
    }

    public DownloadTask getUploadTask() {
        return uploadTask;
    }

    public String getFilePath() {
        return filePath;
    }

    public ImContentData.DataBean.MessagesBean getMessageBean() {
        return messageBean;
    }

    public MusicInfo getContentHandler() {
        return contentHandler;
    }

    public boolean isPending() {
        return pending;
    }

    public void setUploadTask(DownloadTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setMessageBean(ImContentData.DataBean.MessagesBean messageBean) {
        this.messageBean = messageBean;
    }

    public void setContentHandler(MusicInfo contentHandler) {
        this.contentHandler = contentHandler;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }
}
