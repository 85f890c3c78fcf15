/*
 * Describes one image or video entry for the chat-history media browser: paths, thumbnail,
 * dimensions, duration, download and playback flags, the owning chat message and attached views.
 * The MediaEntity constructors fill it from a media record. They set the type to TYPE_IMAGE or
 * TYPE_VIDEO, flag GIFs by path, and fill a missing video duration from the file's metadata.
 * Everything else is set through plain setters. Identity follows the attached message: equals
 * compares messages with MessageUtilsKt.isSameMessage, hashCode uses the message key, and both
 * fall back to object identity when no message is set.
 */
package com.im.chat.chathistorycontent.bean;

import android.net.Uri;
import android.view.View;

import com.zenlenix.BaseApplication;
import com.im.chat.chathistorycontent.imagebrowse.ImageBrowseState;
import com.im.chat.chathistorycontent.imagebrowse.util.VideoUtil;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.im.chat.chathistorycontent.manager.FileTypeUtils;
import com.im.chat.chatwindow.helper.input.ChatImageUtils;
import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.LinkPreviewInfo;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.ktx.MessageUtilsKt;
import com.im.common.media.MediaEntity;

import java.io.File;
import java.io.Serializable;

public class VideoImageBean implements Serializable {
    /**
     * Values the MediaEntity constructor stores in fileType; a media type that is neither image
     * nor video leaves fileType at 0.
     */
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_IMAGE = 2;
    private String name;
    private String thumbPath;
    /**
     * The MediaEntity constructor copies the entity's getDuration value here, separately from the
     * duration field that it fills only for videos.
     */
    private long time;
    private int width;
    private int height;
    private int fileType;
    /**
     * The MediaEntity constructors without an explicit source type set this to 3.
     */
    private int sourceType;
    private View imageView;
    private View videoView;
    /*
     * 是否Gif图片
     */
    private boolean isGif;

    /**
     * This message drives equals and hashCode, so changing it while the bean sits in a hash-based
     * collection moves it to a different bucket.
     */
    DefaultImplMessage msg;

    private String originalPath;//原图片路径
    /**
     * Marked volatile so a write from one thread is visible to readers on other threads without
     * locking.
     */
    private volatile String mEditImagePath;
    private VideoUtil.Resolution mOriginalResolution;//视频分辨率
    /**
     * Defaults to 1, not 0, and changes only through setImageQuality.
     */
    private int imageQuality = 1;

    /**
     * Progress and the downloading flag are separate fields that the setters never keep in step,
     * so callers must update both.
     */
    private int downloadProgress = 0;
    private boolean isDownloading = false;
    private int defaultIcon;
    private String editName;
    private VideoClipInfoBean mClipInfoBean;
    private CharSequence mComments;
    private LinkPreviewInfo mLinkPreviewInfo;

    private long size;

    /**
     * Stays 0 until setTtl is called.
     */
    private int mTtl = 0;

    private long curProgress = 0;

    private long duration;

    public boolean isVideoAutoPlay() {
        return isVideoAutoPlay;
    }

    public void setVideoAutoPlay(boolean videoAutoPlay) {
        isVideoAutoPlay = videoAutoPlay;
    }

    private boolean isVideoAutoPlay = false;

    public boolean isVideoBufferCompleted() {
        return videoBufferCompleted;
    }

    public void setVideoBufferCompleted(boolean videoBufferCompleted) {
        this.videoBufferCompleted = videoBufferCompleted;
    }

    private boolean videoBufferCompleted;

    public boolean isFromPipVideo() {
        return isFromPipVideo;
    }

    public void setFromPipVideo(boolean fromPipVideo) {
        isFromPipVideo = fromPipVideo;
    }

    private boolean isFromPipVideo = false;

    /**
     * The deleted, deleted-from-server and media-invalid flags are independent, and each setter
     * changes only its own field.
     */
    public boolean isDeletedFromServer() {
        return isDeletedFromServer;
    }

    public void setDeletedFromServer(boolean deletedFromServer) {
        isDeletedFromServer = deletedFromServer;
    }

    private boolean isDeletedFromServer;

    private FaceDetectBean mFaceDetectBean = null;



    private byte[] placeHolderPic;


    private Uri mUri ;

    public boolean isMediaInvalid() {
        return isMediaInvalid;
    }

    public void setMediaInvalid(boolean mediaInvalid) {
        isMediaInvalid = mediaInvalid;
    }

    private boolean isMediaInvalid = false;

    public PhotoUserInfo getUserPhotoBean() {
        return userPhotoBean;
    }

    public void setUserPhotoBean(PhotoUserInfo userPhotoBean) {
        this.userPhotoBean = userPhotoBean;
    }

    //图片的聊天用户信息
    private PhotoUserInfo userPhotoBean;

    public String getPhotoUserName() {
        return photoUserName;
    }

    public void setPhotoUserName(String photoUserName) {
        this.photoUserName = photoUserName;
    }

    private String photoUserName;

    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    private boolean isDeleted;

    public boolean isEdited() {
        return isEdited;
    }

    public void setEdited(boolean edited) {
        isEdited = edited;
    }

    //判断图片是否编辑过
    private boolean isEdited;

    /**
     * Beans whose messages have equal keys get the same hash; with no message, or a message with a
     * null key, the identity hash is used. For example, two beans whose messages share key K both
     * return K.hashCode().
     */
    @Override
    public int hashCode() {
        if (this.msg != null && this.msg.getKey()!=null) {
            return msg.getKey().hashCode();
        } else {
            return super.hashCode();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Requires exactly the same class, so a subclass instance never equals a plain
        // VideoImageBean. Two distinct beans are equal only when both carry a message and
        // isSameMessage accepts the pair. If either message is null they are unequal, even when
        // every other field matches.
        if (obj != null && getClass() == obj.getClass()) {
            if (obj == this) {
                return true;
            } else if (((VideoImageBean)obj).getMsg() != null && this.msg != null) {
                return MessageUtilsKt.isSameMessage(this.msg, ((VideoImageBean)obj).getMsg());
            }
        }

        return false;
    }

    public VideoImageBean() {
    }

    public boolean getIsGif() {
        return isGif;
    }

    public void setIsGif(boolean Gif) {
        isGif = Gif;
    }

    public String getPath() {
        // Prefers filePath and falls back to originalPath only when filePath is null. A bean built
        // from a MediaEntity therefore returns the entity's name, because that constructor sets
        // filePath.
        return filePath == null ? originalPath : filePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setUri(Uri uri) {
        this.mUri = uri;
    }

    public Uri getUri(){
        return this.mUri;
    }

    public View getImageView() {
        return imageView;
    }

    public void setImageView(View imageView) {
        this.imageView = imageView;
    }

    public DefaultImplMessage getMsg() {
        return msg;
    }

    public void setMsg(DefaultImplMessage msg) {
        this.msg = msg;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public int getImageQuality() {
        return imageQuality;
    }

    public void setImageQuality(int imageQuality) {
        this.imageQuality = imageQuality;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }

    public VideoUtil.Resolution getOriginalResolution() {
        return mOriginalResolution;
    }

    public void setOriginalResolution(VideoUtil.Resolution originalResolution) {
        this.mOriginalResolution = originalResolution;

    }

    public int getDefaultIcon() {
        return defaultIcon;
    }

    public void setDefaultIcon(int defaultIcon) {
        this.defaultIcon = defaultIcon;
    }

    public String getEditName() {
        return editName;
    }

    public void setEditName(String editName) {
        this.editName = editName;
    }

    public CharSequence getmComments() {
        return mComments;
    }

    public void setmComments(CharSequence mComments) {
        this.mComments = mComments;
    }

    public VideoClipInfoBean getmClipInfoBean() {
        return mClipInfoBean;
    }

    public void setmClipInfoBean(VideoClipInfoBean mClipInfoBean) {
        this.mClipInfoBean = mClipInfoBean;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getmEditImagePath() {
        return mEditImagePath;
    }

    public void setmEditImagePath(String mEditImagePath) {
        this.mEditImagePath = mEditImagePath;
    }

    public int getTtl() {
        return mTtl;
    }

    public void setTtl(int mTTl) {
        this.mTtl = mTTl;
    }

    public long getCurProgress() {
        return curProgress;
    }

    public void setCurProgress(long curProgress) {
        this.curProgress = curProgress;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public View getVideoView() {
        return videoView;
    }

    public void setVideoView(View videoView) {
        this.videoView = videoView;
    }

    public LinkPreviewInfo getLinkPreviewInfo() {
        return mLinkPreviewInfo;
    }

    public void setLinkPreviewInfo(LinkPreviewInfo pLinkPreviewInfo) {
        this.mLinkPreviewInfo = pLinkPreviewInfo;
    }

    public FaceDetectBean getFaceDetectBean() {
        return mFaceDetectBean;
    }

    public void setFaceDetectBean(FaceDetectBean faceDetectBean){
        mFaceDetectBean = faceDetectBean;
    }

    /**
     * The array is stored and returned as it is, with no copy, so callers share the same bytes.
     */
    public byte[] getPlaceHolderPic() { return placeHolderPic; }
    public void setPlaceHolderPic(byte[] placeHolderPic) { this.placeHolderPic = placeHolderPic; }

    /**
     * Delegates with source type 3.
     */
    public VideoImageBean(MediaEntity entity) {
        this(entity, 3);
    }
    /**
     * Builds the bean like the one-argument constructor. When the flag is true, it also sets the
     * shared ImageBrowseState singleton to mode 5, which reaches beyond this bean.
     */
    public VideoImageBean(MediaEntity entity, boolean isFromHistoyImageBrowseActivity) {
        this(entity, 3);
        if (isFromHistoyImageBrowseActivity) {
            ImageBrowseState.getInstance().setCurrentMode(5);
        }
    }
    /**
     * The entity name serves both as filePath and, through FileOpenUtil.getFileName, as the
     * display name. The thumbnail path and duration are copied over as they are.
     */
    public VideoImageBean(MediaEntity entity, int sourceType) {
        this.name = FileOpenUtil.getFileName(entity.getName());
        this.filePath = entity.getName();
        this.sourceType = sourceType;
        this.thumbPath = entity.getThumbnailPath();
        this.time = entity.getDuration();
        if (entity.getType() == MediaEntity.MediaType.VIDEO) {
            int w = entity.getWidth();
            this.width = w == 90 || w == 270 ? entity.getRotation() : entity.getHeight();
            this.height = w == 90 || w == 270 ? entity.getHeight() : entity.getRotation();
        }else{
            this.width = entity.getHeight();
            this.height = entity.getRotation();
        }

        // Only IMAGE and VIDEO set fileType; GIF detection checks filePath, which holds the entity
        // name.
        if (entity.getType().equals(MediaEntity.MediaType.IMAGE)) {
            this.fileType = TYPE_IMAGE;
            if (FileTypeUtils.isGif(filePath)){
                this.isGif = true;
            }
        } else if (entity.getType().equals(MediaEntity.MediaType.VIDEO)) {
            this.fileType = TYPE_VIDEO;
            this.duration = entity.getDateModified();
            // When no positive duration came from the entity and the file exists on disk, the
            // third element of the array from ChatImageUtils.getVideoMetadata is used. If the file
            // is missing, duration keeps its non-positive value.
            if (duration <= 0){
                File tmpFile = new File(entity.getName());
                if (tmpFile.exists()) {
                    duration = ChatImageUtils.getVideoMetadata(BaseApplication.getInstance(), tmpFile)[2];
                }
            }
            //获取视频时长
        }
    }

    /**
     * Sender details for a photo: numeric user id, display name and avatar URL, all public and
     * still writable after construction.
     */
    public static class PhotoUserInfo{
        public long userId;
        public String userName;
        public String avatarUrl;

        public PhotoUserInfo(long userId, String userName, String avatarUrl) {
            this.userId = userId;
            this.userName = userName;
            this.avatarUrl = avatarUrl;
        }
    }
}
