/*
 * Chooses per-user cache directories for images and videos and copies image files into the device
 * gallery, depending on settings and on the state of a conversation. Both cache-directory methods
 * look the conversation up through ConversationRouter. They pick the type-13 directory only when
 * that conversation has unread messages, and otherwise use the type-0 directory. The two save
 * methods gate BitmapUtils.saveToGallery on a settings flag, the operation count and the
 * conversation's visible mode. describeMessage builds a bracketed, newline-separated text of a
 * message's ids and image attachment ids.
 */
package com.im.chat.chathistorycontent.imagebrowse.util;

import android.text.TextUtils;

import com.zenlenix.database.Conversation;
import com.im.chat.message.attachment.ImageAttachment;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;
import com.im.common.activity.BaseUI;
import com.im.common.media.file.BitmapUtils;
import com.im.common.media.file.FilePathUtils;
import com.im.setting.dataManager.SettingsManager;

import java.io.File;

public class ImageFileHelper {

    public static final int MAX_VIDEO_EDGE = 1280;

    public static final int MAX_IMAGE_EDGE = 640;

    public static final int THUMB_EDGE = 220;

    public static final int DEFAULT_SAMPLE_SIZE = 3;

    public static final long PROGRESS_INTERVAL_MS = 100;

    public static final String IMAGE_SAVED_ACTION = "image_edit_image_saved";

    public static final String MIME_TYPE_AVC = "video/avc";

    /**
     * An empty or null path is skipped, so saveToGallery is only reached with a non-empty string;
     * the fixed arguments 1, true, true and null are passed as they are.
     */
    public static void refreshGalleryImage(String path){
        if (!TextUtils.isEmpty(path)){
            BitmapUtils.saveToGallery(com.zenlenix.ContextHolder.getContext(), path,1, true, true, null);
        }
    }

    /**
     * The type-13 directory is chosen only if all three hold: conversationId is non-empty, the
     * conversation is found, and its unread count is above zero. For example, a found conversation
     * with an unread count of 0 falls through to the type-0 directory. The returned path ends with
     * the separator, so callers can append a file name directly.
     */
    public static String getImageCacheDir(long userId, String conversationId) {
        String cachePath = null;

        if (!TextUtils.isEmpty(conversationId)) {
            Conversation conversation = ConversationRouter.getInstance(userId).getConversation(conversationId, true);

            if (conversation != null && conversation.getUnreadCount() > 0){
                cachePath = FilePathUtils.getOrCreateTypeDir(13, userId) + ("image" + File.separator);
            }
        }

        return (TextUtils.isEmpty(cachePath) ? (FilePathUtils.getOrCreateTypeDir(0, userId) + ("image" + File.separator))  : cachePath);
    }

    /**
     * Uses the same selection as getImageCacheDir, with a "video" subfolder. Only the fallback
     * type-0 path is created here with mkdirs. Any exception from creating it is swallowed, so the
     * path string is returned even if the folder could not be made.
     */
    public static String getVideoCacheDir (long userId, String conversationId) {
        String cachePath = null;

        if (!TextUtils.isEmpty(conversationId)) {
            Conversation conversation = ConversationRouter.getInstance(userId).getConversation(conversationId, true);

            if (conversation != null && conversation.getUnreadCount() > 0){
                cachePath = FilePathUtils.getOrCreateTypeDir(13, userId) + ("video" + File.separator);
            }
        }

        String videoCacheDir = cachePath;

        if (TextUtils.isEmpty(videoCacheDir)) {
            videoCacheDir = FilePathUtils.getOrCreateTypeDir(0, userId) + ("video" + File.separator);

            //这个文件夹不一定创建了 这里创建一下 不影响
            try {
                File videoCacheDirFile = new File(videoCacheDir);
                if (!videoCacheDirFile.exists()){
                    videoCacheDirFile.mkdirs();
                }
            } catch (Exception e) {
            }
        }

        return  videoCacheDir;
    }


    /**
     * 保存编辑原图到本地相册中
     */
    public static void saveImageIfAllowed(long userId, int operateCount, File path, int config) {
        // Three gates run in order: the edited-image save setting, then hasUnreadMessages for the
        // current conversation, then the operation-count and visible-mode check. The current
        // conversation id is read from BaseUI twice, once for the unread check and once for this
        // lookup.
        if (!SettingsManager.getInstance().isSaveEditedImageEnabled()) {
            return;
        }

        if (hasUnreadMessages(userId,BaseUI.getCurrentConversationId())) {
            return;
        }

        Conversation conversation = ConversationRouter.getInstance(userId).getConversation(BaseUI.getCurrentConversationId(), true);

        // A zero or negative operateCount saves regardless of the conversation. For example,
        // operateCount 2 with a conversation that is not in visible mode saves nothing. The path
        // must also exist and be a regular file.
        if (operateCount <= 0 || (conversation != null && conversation.isVisibleMode())) { // 非隐身状态
            if (path != null && path.exists() && path.isFile()) {
                final String description = path.getAbsolutePath();

                BitmapUtils.saveToGallery(com.zenlenix.ContextHolder.getContext(), description, config, false, false, null);

            }
        }
    }

    /**
     * Same gate as saveImageIfAllowed, but it uses the caller's conversationId and the
     * conversation-image setting, and it has no unread-message check.
     */
    public static void saveImageForConversation(String conversationId, long userId, int operateCount, File path, int config) {
        if (!SettingsManager.getInstance().isSaveConversationImageEnabled()) {
            return;
        }

        Conversation conversation = ConversationRouter.getInstance(userId).getConversation(conversationId, true);

        if (operateCount <= 0 || (conversation != null && conversation.isVisibleMode())) { // 非隐身状态
            if (path != null && path.exists() && path.isFile()) {
                final String description = path.getAbsolutePath();

                BitmapUtils.saveToGallery(com.zenlenix.ContextHolder.getContext(), description, config, false, false, null);
            }
        }
    }

    /**
     * 是否有未读消息
     *
     * @return
     */
    private static boolean hasUnreadMessages(long userId, String conversationId) {
        // True only when the conversation exists, has unread messages and is not in visible mode.
        // A missing conversation counts as no unread messages.
        Conversation conversation = ConversationRouter.getInstance(userId).getConversation(conversationId, true);
        if (conversation != null && conversation.getUnreadCount() > 0 && !conversation.isVisibleMode()) {
            return true;
        }
        return false;
    }


    /**
     * A null message yields an empty string. Attachment lines are added only for ImageAttachment,
     * and the "attachCode" line is the attachment object's hashCode, not a stored field.
     */
    public static String describeMessage(DefaultImplMessage msg) {
        StringBuilder sb = new StringBuilder();
        if (msg != null) {
            sb.append("[").append("\n");
            sb.append("msg.uuid=").append(msg.getMsgClientId()).append("\n");
            sb.append("msg.msgId=").append(msg.getMsgServerId()).append("\n");
            if (msg.getAttachment() != null) {
                if (msg.getAttachment() instanceof ImageAttachment) {
                    ImageAttachment attachment = (ImageAttachment) msg.getAttachment();
                    sb.append("msg.attachCode=").append(attachment.hashCode()).append("\n");
                    sb.append("msg.imgPath=").append(attachment.getServerId()).append("\n");
                    sb.append("msg.thumbPath=").append(attachment.getThumbServerId()).append("\n");
                }
            }
            sb.append("] ");
        }
        return sb.toString();
    }
}
