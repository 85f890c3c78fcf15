/*
 * Static helpers the media browser uses to turn chat messages into VideoImageBean entries and to
 * decide what may happen to them. createBrowseBean copies attachment metadata into a bean and then
 * calls fillThumbPaths, which replaces the file and thumbnail paths with the save paths of
 * finished download records for the message's server ids. The auto-download checks combine the
 * current Wi-Fi or mobile state with SettingsManager switches and size limits. The bounds decoders
 * read only image dimensions to flag pictures at least as large as the screen. The remaining
 * helpers build sender photo info, album entries and view rectangles, reading everything from
 * shared managers while the class itself keeps no state.
 */
package com.im.chat.chathistorycontent.imagebrowse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import androidx.annotation.Nullable;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.StatusBarUtil;
import com.zenlenix.utils.TaskRunner;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.im.chat.chathistorycontent.imagebrowse.listener.ImageBrowseRect;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.message.attachment.Attachment;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.attachment.ImageAttachment;
import com.im.chat.message.attachment.VideoAttachment;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.media.HeadPhoto;
import com.im.common.media.MediaEntity;
import com.im.common.media.MediaManager;
import com.im.common.media.file.FileStatusManager;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.network.tcp.TcpClient;
import com.im.common.util.ChatViewUtilities;
import com.im.common.util.json.JsonUtil;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;
import com.im.setting.dataManager.SettingsManager;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserInfo;

import app.util.NetworkUtil;

import im.Photo;

import java.util.ArrayList;
import java.util.List;

public class MediaBrowseUtils {

    /**
     * The extension is lowercased before the lookup, so "MP4" and "mp4" are classified the same
     * way.
     */
    private static boolean isVideoFile(FileAttachment attachment){
        return FileOpenUtil.isSupportedType(attachment.getExtension().toLowerCase(), FileOpenUtil.CHECK_SP_TYPE.CHECK_SP_VIDEO);
    }

    private static boolean isImageFile(FileAttachment attachment){
        return FileOpenUtil.isSupportedType(attachment.getExtension().toLowerCase(), FileOpenUtil.CHECK_SP_TYPE.CHECK_SP_IMAGE);
    }

    /**
     * Returns 1 only for video messages or file attachments whose extension is a supported video
     * type. Every other case yields 2, including a null message, image messages, heic files and
     * unrecognised extensions. Image extensions are tested before video ones, so an extension
     * found in both lists counts as 2. Messages that are neither image nor video are cast to
     * FileAttachment, so they must carry one.
     */
    public static int getFileType2(DefaultImplMessage message){
        if (message != null){
            if (message.getMsgTypeEnum() == MsgTypeEnum.image){
                return 2; //图片
            } else if (message.getMsgTypeEnum() == MsgTypeEnum.video){
                return 1;
            } else {
                FileAttachment attachment = (FileAttachment) message.getAttachment();
                //根据扩展名
                if(isImageFile(attachment)){
                    return 2;
                } else if (isVideoFile(attachment)){
                    return 1;
                } else if ("heic".equalsIgnoreCase(attachment.getExtension())){
                    return 2;
                }
            }
        }
        return 2;
    }

    /**
     * Only a message with both a positive ttl and a positive trigger time can count as destroyed.
     * Each call that finds it destroyed also shows a toast before returning true.
     */
    public static boolean isMessageDestroyed(DefaultImplMessage message) {
        if (message == null) return false;

        if (message.getTtl() > 0 && message.getTriggerTTLTime() > 0) {
            // Uses the TcpClient of the message's own user, not the current user.
            long diff = TcpClient.getInstance(message.userId).getServerTime() - message.getTriggerTTLTime();
            // diff is in milliseconds and ttl in seconds. With ttl 10 the message stays alive only
            // while 0 <= diff <= 10000; any other diff counts as destroyed.
            if (diff >= 0 && diff <= message.getTtl() * 1000) {
                return false;
            } else {
                PopTipUtils.showShortToast(ApplicationUtil.getResString(R.string.browse_media_had_been_destroy));
                return true;
            }
        }
        return false;
    }

    /**
     * Decides whether fileSize bytes may be fetched without asking; a zero size or a null message
     * gives false. On Wi-Fi (state 1) or mobile data (state 0), the matching global switch must be
     * on, the team or one-to-one switch for the session type must be on, and the size must not
     * exceed the media or file limit times 1024. Example: a limit of 500 gives 512000, so 512000
     * bytes passes and 512001 fails. Any other network state gives false.
     */
    public static boolean canAutoDownloadFile(long fileSize, DefaultImplMessage message) {
        boolean canAutoDownload = false;
        if (fileSize == 0 || message == null){
            return false;
        }
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        // The media or file limit is chosen from the attachment, and a null attachment falls back
        // to the file limit.
        boolean isMedia = attachment != null && ChatViewUtilities.isMediaAttachment(attachment, attachment.getPath());
        if (NetworkUtil.getWifiState() == 1) {//wifi
            if (SettingsManager.getInstance().isWifiAutoDownloadEnabled()) {
                long maxSize = (isMedia ? SettingsManager.getInstance().getWifiMediaSizeLimit() : SettingsManager.getInstance().getWifiFileSizeLimit()) * 1024;
                boolean sessionEnabled = message.getSessionTypeEnum() == SessionTypeEnum.Team ? SettingsManager.getInstance().isWifiGroupAutoDownload() : SettingsManager.getInstance().isWifiP2PAutoDownload();
                canAutoDownload = sessionEnabled && fileSize <= maxSize;
            }
        } else if (NetworkUtil.getWifiState() == 0 && SettingsManager.getInstance().isMobileAutoDownloadEnabled()) {//流量
            long maxSize = (isMedia ? SettingsManager.getInstance().getMobileMediaSizeLimit() : SettingsManager.getInstance().getMobileFileSizeLimit()) * 1024;
            boolean sessionEnabled = message.getSessionTypeEnum() == SessionTypeEnum.Team ? SettingsManager.getInstance().isMobileGroupAutoDownload() : SettingsManager.getInstance().isMobileP2PAutoDownload();
            canAutoDownload = sessionEnabled && fileSize <= maxSize;
        }
        return canAutoDownload;
    }

    /**
     * Runs the same checks with the same limits as canAutoDownloadFile, including choosing the
     * media or file limit from the attachment, so both give the same answer for the same input.
     */
    public static boolean canAutoDownloadMedia(long fileSize, DefaultImplMessage message) {
        boolean canAutoDownload = false;
        if (fileSize == 0 || message == null){
            return false;
        }
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        boolean isMedia = attachment != null && ChatViewUtilities.isMediaAttachment(attachment, attachment.getPath());
        if (NetworkUtil.getWifiState() == 1) {//wifi
            if (SettingsManager.getInstance().isWifiAutoDownloadEnabled()) {
                long maxSize = (isMedia ? SettingsManager.getInstance().getWifiMediaSizeLimit() : SettingsManager.getInstance().getWifiFileSizeLimit()) * 1024;
                boolean sessionEnabled = message.getSessionTypeEnum() == SessionTypeEnum.Team ? SettingsManager.getInstance().isWifiGroupAutoDownload() : SettingsManager.getInstance().isWifiP2PAutoDownload();
                canAutoDownload = sessionEnabled && fileSize <= maxSize;
            }
        } else if (NetworkUtil.getWifiState() == 0 && SettingsManager.getInstance().isMobileAutoDownloadEnabled()) {//流量
            long maxSize = (isMedia ? SettingsManager.getInstance().getMobileMediaSizeLimit() : SettingsManager.getInstance().getMobileFileSizeLimit()) * 1024;
            boolean sessionEnabled = message.getSessionTypeEnum() == SessionTypeEnum.Team ? SettingsManager.getInstance().isMobileGroupAutoDownload() : SettingsManager.getInstance().isMobileP2PAutoDownload();
            canAutoDownload = sessionEnabled && fileSize <= maxSize;
        }
        return canAutoDownload;
    }

    /**
     * Uses the same network and session switches as the size-based checks but applies no size
     * limit. Network states other than 0 and 1 give false.
     */
    public static boolean isAutoDownloadEnabled(DefaultImplMessage message) {
        if (message == null) {
            return false;
        }
        if (NetworkUtil.getWifiState() == 1) {//wifi
            if (SettingsManager.getInstance().isWifiAutoDownloadEnabled()) {
                if (message.getSessionTypeEnum() == SessionTypeEnum.Team) {
                    return SettingsManager.getInstance().isWifiGroupAutoDownload();
                }
                return SettingsManager.getInstance().isWifiP2PAutoDownload();
            }
        } else if (NetworkUtil.getWifiState() == 0) {//流量
            if (SettingsManager.getInstance().isMobileAutoDownloadEnabled()) {
                if (message.getSessionTypeEnum() == SessionTypeEnum.Team) {
                    return SettingsManager.getInstance().isMobileGroupAutoDownload();
                }
                return SettingsManager.getInstance().isMobileP2PAutoDownload();
            }
        }
        return false;
    }

    /**
     * Coordinates come from getLocationInWindow, so they are relative to the window rather than
     * the screen. Width and height read 0 if the view has not been laid out yet.
     */
    public static ImageBrowseRect getViewLocation(View view) {
        if(view == null){
            return null;
        }
        ImageBrowseRect rect = new ImageBrowseRect();
        int[] location = new int[2];
        //获取视图在窗口中的坐标
        view.getLocationInWindow(location);
        rect.x = location[0];
        rect.y = location[1];
        rect.width = view.getWidth();
        rect.height = view.getHeight();
        return rect;
    }

    /**
     * 创建浏览的 Bean
     */
    public static VideoImageBean createBrowseBean(DefaultImplMessage message){
        // The message must be non-null, and its attachment, when present, must be a
        // FileAttachment. The file path and thumbPath set below are provisional: fillThumbPaths at
        // the end clears both and refills them only from finished download records, so a bean for
        // a file that was never downloaded ends with null paths.
        VideoImageBean videoImageBean = new VideoImageBean();
        videoImageBean.setMsg(message);
        FileAttachment fileAttachment = (FileAttachment) message.getAttachment();
        if(fileAttachment != null){
            videoImageBean.setFilePath(fileAttachment.getPath());//未下载时
            videoImageBean.setOriginalPath(fileAttachment.getOriginPath());
            videoImageBean.setFileType(MediaBrowseUtils.getFileType2(message));
            videoImageBean.setName(fileAttachment.getDisplayName());
            videoImageBean.setSize(fileAttachment.getSize());
            // The bean is marked deleted if the attachment says so or if FileStatusManager lists
            // its server id as invalid. fillThumbPaths may also set this flag but never clears it.
            videoImageBean.setDeletedFromServer(fileAttachment.isFileDeletedFromServer() || FileStatusManager.getInstance().isInvalidFile(fileAttachment.getServerId()));
            if(fileAttachment.getThumbnail() != null){
                videoImageBean.setPlaceHolderPic(fileAttachment.getThumbnail());
            }
            if(!TextUtils.isEmpty(fileAttachment.getThumbPath())){
                videoImageBean.setThumbPath(fileAttachment.getThumbPath());
            }
            // Width, height and duration are copied only when the message type matches, because
            // only then is the attachment known to be a VideoAttachment or ImageAttachment. A file
            // message that is classified as video by its extension keeps the defaults.
            if(videoImageBean.getFileType() == VideoImageBean.TYPE_VIDEO){//视频
                if(message.getMsgTypeEnum() == MsgTypeEnum.video){//重设 duration
                    videoImageBean.setDuration(fileAttachment.getDuration());
                    VideoAttachment videoAttachment = (VideoAttachment) fileAttachment;
                    videoImageBean.setWidth(videoAttachment.getWidth());
                    videoImageBean.setHeight(videoAttachment.getHeight());
                }
            } else if(videoImageBean.getFileType() == VideoImageBean.TYPE_IMAGE) {//图片
                if(message.getMsgTypeEnum() == MsgTypeEnum.image){//重设 宽高
                    ImageAttachment imageAttachment = (ImageAttachment) fileAttachment;
                    videoImageBean.setWidth(imageAttachment.getWidth());
                    videoImageBean.setHeight(imageAttachment.getHeight());
                }
            }
        }
        MediaBrowseUtils.fillThumbPaths(message.userId, message.getDialogId(), videoImageBean);
        videoImageBean.setSourceType(1);
        return videoImageBean;
    }

    /**
     * 填充已下载的本地文件及缩略图路径，并标记服务器上已删除的文件
     */
    public static void fillThumbPaths(long user_id, String dialog_id, VideoImageBean imageBean) {
        // Both paths are cleared first, so a bean whose attachment is not a FileAttachment, or
        // whose download records are missing or unfinished, ends with null paths.
        if(imageBean == null || imageBean.getMsg() == null){
            return;
        }
        imageBean.setThumbPath(null);
        imageBean.setFilePath(null);
        Attachment attachment = imageBean.getMsg().getAttachment();
        if(!(attachment instanceof FileAttachment)){
            return;
        }
        FileAttachment fileAttachment = (FileAttachment) attachment;
        String serverId = fileAttachment.getServerId();
        if(!TextUtils.isEmpty(serverId)){
            DownloadTask task = FileTranslateHelper.getFileRecord(user_id, dialog_id, serverId);
            //检查原文件是否已经下载完成，以供浏览
            if(task != null && task.getState() == 3){
                imageBean.setFilePath(task.getSavePath());
            }

            // 检测文件在服务器上是否被删除
            if (task != null && task.getState() == 4 && task.getType() == 11) {
                imageBean.setDeletedFromServer(true);
            }
        }
        // Images and videos look up their thumbnail record the same way, by thumbServerId. Other
        // file attachments get no thumbPath.
        if(attachment instanceof ImageAttachment){
            String thumbServerId = ((ImageAttachment) attachment).getThumbServerId();
            if(!TextUtils.isEmpty(thumbServerId)) {
                DownloadTask task = FileTranslateHelper.getFileRecord(user_id, dialog_id,thumbServerId);
                //查看缩略图是否已经下载完成，以待填充
                if(task != null && task.getState() == 3){
                    imageBean.setThumbPath(task.getSavePath());
                }
            }
        } else if(attachment instanceof VideoAttachment){
            String thumbServerId = ((VideoAttachment) attachment).getThumbServerId();
            if(!TextUtils.isEmpty(thumbServerId)) {
                DownloadTask task = FileTranslateHelper.getFileRecord(user_id, dialog_id,thumbServerId);
                //查看缩略图是否已经下载完成，以待填充
                if(task != null && task.getState() == 3){
                    imageBean.setThumbPath(task.getSavePath());
                }
            }
        }
    }

    /**
     * Reads only the header through inJustDecodeBounds, so no pixel memory is allocated. decoded
     * is true when either dimension is positive, and oversized is true when the width or height
     * reaches the screen size. Example: on a 1080x2340 screen a 1080x800 image is oversized
     * because 1080 is not below 1080. Non-regular files and decode exceptions return both flags
     * false.
     */
    public static ImageBounds decodeImageBounds(String path) {
        ImageBounds b = new ImageBounds();
        if (!AppFileUtils.isRegularFile(path)) {
            return b;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int w = options.outWidth;
            int h = options.outHeight;
            if (w > 0 || h > 0) {
                b.decoded = true;
                if (w < StatusBarUtil.screenWidth && h < StatusBarUtil.screenHeight) {
                    b.oversized = false;
                } else {
                    b.oversized = true;
                }
            }
            return b;
        } catch (Exception ignore) {
            return b;
        }
    }

    /**
     * Holds the result of a bounds decode. Both flags default to false, and oversized only carries
     * meaning when decoded is true.
     */
    public static class ImageBounds {
        public boolean decoded;
        public boolean oversized;
    }


//    异步decode bound
    public static void decodeImageBoundsAsync(String path, function.EditorAction<ImageBounds, Object> callback) {
        // Performs the same decode as decodeImageBounds, but inside a TaskRunner.ThreadTask. The
        // callback sits in finally, so it is invoked even for a non-regular path (with both flags
        // false) or when decoding throws. It runs on whatever thread executes run(), not
        // necessarily the caller's.
        new TaskRunner.ThreadTask() {
            ImageBounds b = new ImageBounds();

            @Override
            public void run() {
                try{
                if (!AppFileUtils.isRegularFile(path)) {
                    return;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int w = options.outWidth;
                int h = options.outHeight;
                if (w > 0 || h > 0) {
                    b.decoded = true;
                    if (w < StatusBarUtil.screenWidth && h < StatusBarUtil.screenHeight) {
                        b.oversized = false;
                    } else {
                        b.oversized = true;
                    }
                }
            } finally {
                    callback.invoke(b);
                }
            }
        }.start();
    }

    /**
     * With thumbFile false it returns the attachment's own server id. For thumbnails, an image
     * with no thumb id falls back to its original id, while a video returns its thumb id as is,
     * which may be empty or null. Plain file attachments and non-file attachments return null.
     */
    public static String getServerFileId(VideoImageBean imageBean, boolean thumbFile) {
        if (imageBean == null) {
            return null;
        }
        DefaultImplMessage msg = imageBean.getMsg();
        if (msg == null) {
            return null;
        }
        Attachment attachment = msg.getAttachment();
        if (!(attachment instanceof FileAttachment)) {
            return null;
        }
        if (!thumbFile) {
            //原始文件
            return ((FileAttachment) attachment).getServerId();
        } else if (attachment instanceof ImageAttachment) {
            //缩略图文件(图片)
            String serverId = ((ImageAttachment) attachment).getThumbServerId();
            if (TextUtils.isEmpty(serverId)) {
                //无缩略图FileID时使用原图FileID
                return ((ImageAttachment) attachment).getServerId();
            } else {
                return serverId;
            }
        } else if (attachment instanceof VideoAttachment) {
            //缩略图文件(视频)
            return ((VideoAttachment) attachment).getThumbServerId();
        } else {
            return null;
        }
    }

    /**
     * A null or empty path returns null without querying FileTranslateHelper.
     */
    public static DownloadTask getFileTranslateTask(String filePath){
        if(!TextUtils.isEmpty(filePath)){
            return FileTranslateHelper.getFileRecord(filePath);
        }
        return null;
    }

    /**
     * Decodes the embedded thumbnail bytes; BitmapFactory returns null when the bytes are not a
     * decodable image.
     */
    public static Bitmap getPlaceHolderBitmap(VideoImageBean imageBean) {
        if(imageBean != null && imageBean.getPlaceHolderPic() != null){
            return BitmapFactory.decodeByteArray(imageBean.getPlaceHolderPic(), 0, imageBean.getPlaceHolderPic().length);
        }
        return null;
    }

    /**
     * The current user's photo comes from the cached account info. For anyone else, a positive
     * dialogUserId first tries that group's member record, and only when none is found does it
     * fall back to the contact record. A missing contact leaves the bean unchanged.
     */
    public static void fillUserPhoto(long dialogUserId, long userId, VideoImageBean imageBean) {
        if(userId <= 0 || imageBean == null){
            return;
        }
        if (CurrentUser.getUserId() == userId) {
            UserInfo userInfo = UserAccountManager2.getInstance().getCachedUserInfo();
            imageBean.setUserPhotoBean(new VideoImageBean.PhotoUserInfo(userId, userInfo.photoHighFileId, userInfo.photoHighFileDecryptKey));
        } else {
            //获取群成员信息
            if (dialogUserId > 0) {
                IMTeamMember imTeamMember = GroupManager.getInstance().getGroupMember(CurrentUser.getUserId(), dialogUserId, userId);
                if (imTeamMember != null) {
                    fillTeamMemberPhoto(imTeamMember, imageBean);
                    return;
                }
            }
            ContactBean contactByUserId = ContactManager.getInstance(CurrentUser.getUserId()).getContactByUserId(userId);
            fillContactPhoto(contactByUserId, imageBean);
        }
    }

    /**
     * Re-encodes the member's HeadPhoto as a Photo protobuf, Base64-decoding the key and using an
     * empty type in place of null. It then prints the protobuf to JSON so that fillPhotoInfo can
     * parse it the same way as a contact's photo JSON. Any failure is logged and leaves the JSON
     * null, but the name and uid are still filled.
     */
    public static void fillTeamMemberPhoto(IMTeamMember teamMember, VideoImageBean bean) {
        if(bean == null || teamMember == null){
            return;
        }
        String highPhotoJson = null;
        if(teamMember.getHighPhoto() != null){
            try {
                HeadPhoto highPhoto = teamMember.getHighPhoto();
                ByteString b = ByteString.EMPTY;
                if(highPhoto.getPhotoFileDecryptKey() != null){
                    b = ByteString.copyFrom(Base64.decode(highPhoto.getPhotoFileDecryptKey(), Base64.NO_WRAP));
                }
                Photo lowPhoto = Photo.newBuilder()
                        .setFileId(highPhoto.getPhotoFileId())
                        .setKey(b)
                        .setType(highPhoto.getPhotoFileType() == null ? "" : highPhoto.getPhotoFileType()).build();
                highPhotoJson = JsonUtil.printer().print(lowPhoto);
            } catch (Exception e){
                LogUtils.logException(e);
            }
        }
        fillPhotoInfo(teamMember.getNick(), teamMember.getUid(), highPhotoJson, bean);
    }

    public static void fillContactPhoto(ContactBean contactBean, VideoImageBean bean) {
        if(bean == null || contactBean == null){
            return;
        }
        fillPhotoInfo(contactBean.getDisplayName(), contactBean.getContactIdL(), contactBean.getHighPhotoFile(), bean);
    }

    /**
     * Always replaces the bean's photo user info. Unknown JSON fields are ignored, and a parse
     * failure is logged while the builder is still read afterwards, so any missing fields take the
     * builder defaults.
     */
    private static void fillPhotoInfo(String photoUserName, long userId, @Nullable String photoJson, VideoImageBean imageBean){
        if(imageBean == null){
            return;
        }
        imageBean.setPhotoUserName(photoUserName);
        Photo.Builder builder = Photo.newBuilder();
        if (photoJson != null) {
            try{
                JsonUtil.parser().ignoringUnknownFields().merge(photoJson, builder);
            } catch (InvalidProtocolBufferException e) {
                LogUtils.logException(e);
            }
        }
        String fileId = builder.getFileId();
        String keyString = Base64.encodeToString(builder.getKey().toByteArray(), Base64.NO_WRAP);
        imageBean.setUserPhotoBean(new VideoImageBean.PhotoUserInfo(userId, fileId, keyString));
    }

    /**
     * Builds one entry per bean, in list order. mediaType receives the list index i, isEdited is
     * true for images, and originalPath is the MediaEntity thumbnail path only when MediaManager
     * knows the file path. A null list gives an empty list.
     */
    public static List<ImageBrowseActivity.MediaUpdateInfo> buildAlbumList(List<VideoImageBean> mediaList) {
        List<ImageBrowseActivity.MediaUpdateInfo> list = new ArrayList<>();
        if (mediaList == null){
            return list;
        }
        for (int i = 0; i < mediaList.size(); i++) {
            ImageBrowseActivity.MediaUpdateInfo info = new ImageBrowseActivity.MediaUpdateInfo();
            info.filePath = mediaList.get(i).getFilePath();
            MediaEntity mediaEntity = MediaManager.INSTANCE.getMediaByPath(info.filePath);
            info.isEdited = mediaList.get(i).getFileType() == VideoImageBean.TYPE_IMAGE;
            if (mediaEntity!= null){
                info.originalPath = mediaEntity.getThumbnailPath();
            }
            info.mediaType = i;
            info.mediaEntity = mediaEntity;
            list.add(info);
        }
        return list;
    }

}
