/*
 * Wraps one chat message whose attachment is a FileAttachment as an entry in an audio playlist.
 * The constructors copy the display name, singer, duration and server file id from the attachment.
 * The item itself tracks the local path, seek position, progress, play status and download status.
 * For voice messages the name and singer getters recompute their values on each call from the
 * message time and the sender's name in the conversation. Items sort by message server id, and
 * inner items of a combined message are placed by their container's id.
 */
package com.im.common.audio.beans;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zenlenix.database.Conversation;
import com.im.chat.ChatInfoManager;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;

import app.util.CooldownFormatter;

import java.io.Serializable;
import java.util.Objects;

public class AudioPlayItem implements Serializable, Comparable<AudioPlayItem> {
    private String name;
    private String path;
    private String singer;
    private long duration;
    /**
     * Playback position; init sets it to 0 in both constructors.
     */
    private int seek;
    /**
     * Playback progress; isBlocking treats a value of 1 or more as finished.
     */
    private float progress;
    private int playStatus;
    /**
     * Download state code: isDownloadSuccess reads 3 as downloaded and isDownloading reads 2 as
     * downloading; init starts every item at 3.
     */
    private int downloadStatus;
    private DefaultImplMessage msg;
    protected String fileId;
    private boolean isMusicInfoLoaded;
    /**
     * Decoded cover image, held apart from the cover string that is stored on the attachment.
     */
    private Bitmap music_cover;
    private boolean isBlocking;

    public AudioPlayItem(DefaultImplMessage msg) {
        this.msg = msg;
        // The cast throws ClassCastException unless the message carries a FileAttachment, so only
        // such messages can be wrapped.
        FileAttachment file = (FileAttachment) msg.getAttachment();
        fileId = file.getServerId();
        // Path starts null, so isLocalExist stays false until setPath supplies a local file.
        init(file.getDisplayName(), file.getSinger(), null, file.getDuration());
    }

    public AudioPlayItem(DefaultImplMessage msg, int seek) {
        this.msg = msg;
        this.seek = seek;
        FileAttachment file = (FileAttachment) msg.getAttachment();
        fileId = file.getServerId();
        init(file.getDisplayName(), file.getSinger(), null, file.getDuration());
    }

    private void init(String name, String singer, String path, long duration) {
        this.name = name;
        this.singer = singer;
        this.duration = duration;
        this.path = path;
        seek = 0;
        playStatus = PlayStatus.NORMAL;
        downloadStatus = 3;
    }

    /**
     * Returns true only when the flag actually changes; setting the value it already has returns
     * false.
     */
    public boolean setBlocking(boolean v) {
        if (isBlocking != v) {
            isBlocking = v;
            return true;
        }
        return false;
    }

    /**
     * Blocking ends once progress reaches 1, even while the flag is still set.
     */
    public boolean isBlocking() {
        return isBlocking && progress < 1;
    }

    /**
     * The cover is kept on the message's FileAttachment rather than in this item. With no message,
     * or an attachment of another type, this returns an empty string and setMusicCover does
     * nothing.
     */
    public String getMusicCover() {
        if (msg != null && msg.getAttachment() instanceof FileAttachment) {
            return ((FileAttachment) msg.getAttachment()).getMusicCover();
        }
        return "";
    }

    public void setMusicCover(String musicCover) {
        if (msg != null && msg.getAttachment() instanceof FileAttachment) {
            ((FileAttachment) msg.getAttachment()).setMusicCover(musicCover);
        }
    }

    public boolean isDownloadSuccess() {
        return downloadStatus == 3;
    }

    public boolean isDownloading() {
        return downloadStatus == 2;
    }


    /**
     * For voice messages the stored name is replaced on every call by the message time formatted
     * as MMM dd HH:mm, so setName only lasts for other message types.
     */
    public String getName() {
        if (this.msg != null && this.msg.getMsgType() == MsgTypeEnum.audio.getValue()) {
            name = CooldownFormatter.format(this.msg.getTime(), "MMM dd HH:mm");
        }
        return name;
    }

    public String getUniqueKey() {
        return msg != null ? msg.getUniqueKey() : "";
    }

    public String getPath() {
        return path;
    }

    /**
     * True only when downloadStatus is 3 and a non-empty path has been set.
     */
    public boolean isLocalExist() {
        return isDownloadSuccess() && !TextUtils.isEmpty(getPath());
    }

    public boolean isAudio() {
        return msg != null && msg.getMsgTypeEnum() == MsgTypeEnum.audio;
    }

    public boolean isMusic() {
        return msg != null && msg.getMsgTypeEnum() == MsgTypeEnum.file && msg.isMusicFile();
    }

    /**
     * Online playback is refused only for self-destroying voice messages; music files and ordinary
     * voice messages allow it.
     */
    public boolean isSupportPlayOnline() {
        return !isAudio() || !isSelfDestroy();
    }

    @Override
    public boolean equals(Object o) {
        // Items are equal when their paths match and, if this item has a message, their message
        // uuids match; music files must also have equal name and singer. Without a message only
        // the path counts. The other item's uuid is an empty string when it has no message.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AudioPlayItem item = (AudioPlayItem) o;
        boolean isPathEqual = TextUtils.equals(path, item.path);
        if (msg == null) {
            return isPathEqual;
        }
        if (msg.isMusicFile()) {
            isPathEqual = isPathEqual && TextUtils.equals(name, item.name) && TextUtils.equals(singer, item.singer);
        }
        if (!this.msg.getUuid().equals(item.getUuid())) {
            return false;
        }
        return isPathEqual;
    }

    @Override
    public int hashCode() {
        return Objects.hash(path);
    }

    public int getSeek() {
        return seek;
    }

    public void setSeek(int seek) {
        this.seek = seek;
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isPlaying() {
        return playStatus == PlayStatus.PLAYING;
    }

    public boolean isPause() {
        return playStatus == PlayStatus.PAUSE;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public DefaultImplMessage getMsg() {
        return msg;
    }

    public void setMsg(DefaultImplMessage msg) {
        this.msg = msg;
    }

    public String getFileId() {
        return fileId;
    }

    public String getUuid() {
        return msg != null ? msg.getUuid() : "";
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getSinger() {
        // For voice messages the singer is recomputed from the sender: group conversations use the
        // group lookup and all others use the single-chat lookup. If the conversation is not
        // found, the stored value is kept. Integer.parseInt throws NumberFormatException if the
        // sender id is not a decimal integer.
        if ((this.msg != null && this.msg.getMsgType() == MsgTypeEnum.audio.getValue())) {
            DefaultImplMessage msg = this.msg;
            Conversation conversation = ConversationRouter.getInstance(this.msg.userId).getConversation(this.msg.getDialogId(), false);
            if (conversation != null) {
                if (conversation.isGroupChat()) {
                    singer = ChatInfoManager.getInstance().getSingleNameFromGroup(msg.userId, (int) conversation.getReadTime(), Integer.parseInt(this.msg.getFromUserId()), true);
                } else {
                    singer = ChatInfoManager.getInstance().getSingleNameFromSingleChat(msg.userId, msg.getDialogId(), Integer.parseInt(this.msg.getFromUserId()), true);
                }
            }
        }
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    @Override
    public String toString() {

        return "AudioPlayItem{" +
                "name='" + getName() + '\'' +
                "isCombinedInnerMessage='" + getMsg().isCombinedInnerMessage() + '\'' +
                "messageId='" + getMsg().getMsgServerId() + '\'' +
                "combinedId='" + getMsg().getCombinedMsgId() + '\'' +
                '}';
    }

    /**
     * An item inside a combined message is ranked by its combined message id when compared with a
     * standalone one, so it sorts next to its container. Example: standalone id 500 against an
     * inner item with combined id 480 gives a positive result. Returns 0 when either message is missing.
     */
    @Override
    public int compareTo(AudioPlayItem o) {

        long first = 0, second = 0;
        if (getMsg() != null && o != null && o.getMsg() != null) {
            DefaultImplMessage otherMsg = o.getMsg();
            DefaultImplMessage thisMsg = getMsg();
            // Both items are standalone, or both sit inside combined messages, so their own server
            // ids are compared directly.
            if (otherMsg.isCombinedInnerMessage() == thisMsg.isCombinedInnerMessage()) {
                first = thisMsg.getMsgServerId();
                second = otherMsg.getMsgServerId();
            } else if (otherMsg.isCombinedInnerMessage()) {
                first = thisMsg.getMsgServerId();
                second = otherMsg.getCombinedMsgId();
            } else {
                first = thisMsg.getCombinedMsgId();
                second = otherMsg.getMsgServerId();
            }
            return Long.compare(first, second);
        }
        return 0;
    }

    /**
     * An overload, not an override of equals(Object): it matches by identity or equal uuid, and
     * collections never call it.
     */
    public boolean equals(DefaultImplMessage message) {
        if (msg == message) return true;
        if (message == null) return false;
        return this.msg.getUuid().equals(message.getUuid());
    }

    public Bitmap getMusic_cover() {
        return music_cover;
    }

    public void setMusic_cover(Bitmap music_cover) {
        this.music_cover = music_cover;
    }

    public boolean isMusicInfoLoaded() {
        return isMusicInfoLoaded;
    }

    public void setMusicInfoLoaded(boolean musicInfoLoaded) {
        isMusicInfoLoaded = musicInfoLoaded;
    }

    /**
     * A message counts as self-destroying when its ttl is above 0; a missing message counts as
     * not.
     */
    public boolean isSelfDestroy() {
        return msg != null && msg.getTtl() > 0;
    }

    public String getDialog() {
        return msg != null ? msg.getDialogId() : "";
    }
}
