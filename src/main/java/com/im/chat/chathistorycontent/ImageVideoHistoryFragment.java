/*
 * Builds the image and video tab of a dialog's chat history. queryMediaList resets the paging
 * cursor, fetches every image and video message of the dialog through the media search, and passes
 * them to the inherited buildItems. convertToShows overrides the parent's conversion step: it
 * turns each image or video message into an ImageVideoShow and fills in local file and thumbnail
 * paths from stored download records. Alongside each show it stores a VideoImageBean in the
 * inherited videoImageBeans, so the displayed list and that media lookup are filled in the same
 * pass.
 */
package com.im.chat.chathistorycontent;

import android.text.TextUtils;

import com.zenlenix.database.search.SearchApi;
import com.zenlenix.utils.LogUtils;
import com.im.chat.chathistorycontent.bean.BaseShow;
import com.im.chat.chathistorycontent.bean.ImageVideoShow;
import com.im.chat.chathistorycontent.bean.MultiItemBean;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.message.attachment.Attachment;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.attachment.ImageAttachment;
import com.im.chat.message.attachment.VideoAttachment;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.imMsgCenter.MediaLoadManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;

import java.util.ArrayList;
import java.util.List;

public class ImageVideoHistoryFragment extends HistoryFileFragment {

    private final String tag = ImageVideoHistoryFragment.class.getSimpleName();

    public ImageVideoHistoryFragment() {
    }

    public ImageVideoHistoryFragment(HistoryHost historyHost) {
        super(historyHost);
    }

    /**
     * Copies a finished show into a VideoImageBean keyed by the show's media key. File type is 2
     * for images and 1 for everything else, source type is fixed at 1, and both view references
     * start null.
     */
    private void putMediaBean(ImageVideoShow imageVideoShow) {
        VideoImageBean videoImageBean = new VideoImageBean();
        videoImageBean.setFileType(imageVideoShow.isImage() ? 2 : 1);
        videoImageBean.setFilePath(imageVideoShow.getBasePath());
        videoImageBean.setThumbPath(imageVideoShow.getThumbPath());
        videoImageBean.setOriginalPath(imageVideoShow.getOriginalPath());
        videoImageBean.setPlaceHolderPic(imageVideoShow.getPlaceHolderThumbnail());
        videoImageBean.setWidth(imageVideoShow.getWidth());
        videoImageBean.setHeight(imageVideoShow.getHeight());
        videoImageBean.setDuration(imageVideoShow.getVideoDuration());
        videoImageBean.setMsg(imageVideoShow.getDefaultImplMessage());
        videoImageBean.setSize(imageVideoShow.getFileSize());
        videoImageBean.setVideoView(null);
        videoImageBean.setImageView(null);
        videoImageBean.setSourceType(1);
        videoImageBean.setDeletedFromServer(imageVideoShow.isDeletedFromServer());
        videoImageBeans.put(imageVideoShow.getMediaKey(), videoImageBean);
    }

    /**
     * Looks up download records by owner, dialog and server id. Only a record whose state is 3
     * supplies a saved path; any other state, or no record, leaves the path null. Either null
     * argument leaves the show untouched.
     */
    private void fillFilePaths(long uid, String dialogId, FileAttachment fileAttachment, ImageVideoShow imageVideoShow) {
        if (fileAttachment == null || imageVideoShow == null) {
            return;
        }
        DownloadTask serverIdFileRecord = FileTranslateHelper.getFileRecord(uid, dialogId, fileAttachment.getServerId());
        if (serverIdFileRecord != null) {
            if (serverIdFileRecord.getState() == 3) {
                imageVideoShow.setFilePath(serverIdFileRecord.getSavePath());
            } else {
                imageVideoShow.setFilePath(null);
            }
            // A record of type 11 marks the file deleted from the server. Without a record, the
            // deleted flag keeps whatever value the show already had.
            imageVideoShow.setDeletedFromServer(serverIdFileRecord.getType() == 11);
        } else {
            imageVideoShow.setFilePath(null);
        }
        if (fileAttachment instanceof ImageAttachment) {
            ImageAttachment imageAttachment = (ImageAttachment) fileAttachment;
            // The thumbnail has its own server id and its own record, checked with the same
            // state-3 rule. An empty thumbnail id clears the thumbnail path.
            if (!TextUtils.isEmpty(imageAttachment.getThumbServerId())) {
                DownloadTask thumbRecord = FileTranslateHelper.getFileRecord(uid, dialogId, imageAttachment.getThumbServerId());
                if (thumbRecord != null && thumbRecord.getState() == 3) {
                    imageVideoShow.setThumbPath(thumbRecord.getSavePath());
                } else {
                    imageVideoShow.setThumbPath(null);
                }
            } else {
                imageVideoShow.setThumbPath(null);
            }
        } else if (fileAttachment instanceof VideoAttachment) {
            VideoAttachment videoAttachment = (VideoAttachment) fileAttachment;
            if (!TextUtils.isEmpty(videoAttachment.getThumbServerId())) {
                DownloadTask thumbRecord = FileTranslateHelper.getFileRecord(uid, dialogId, videoAttachment.getThumbServerId());
                if (thumbRecord != null && thumbRecord.getState() == 3) {
                    imageVideoShow.setThumbPath(thumbRecord.getSavePath());
                } else {
                    imageVideoShow.setThumbPath(null);
                }
            } else {
                imageVideoShow.setThumbPath(null);
            }
        }
    }

    /**
     * Matches "gif" in any letter case; a null or empty extension is not a GIF.
     */
    private boolean isGifExtension(String extension) {
        if (TextUtils.isEmpty(extension)) return false;
        return extension.equalsIgnoreCase("gif");
    }

    /**
     * Splits whole seconds into hours, minutes and seconds and always prints all three as
     * two-digit fields. For example, 3725000 ms gives 3725 s, so hour 1 leaves 125 s, minute 2
     * leaves 5 s, and the result is "01:02:05". A value of 90000 ms gives "00:01:30".
     */
    private String formatDuration(long millis) {
        long seconds = millis / 1000;
        long minute = 0;
        long hour = 0;

        // Anything under one second, including zero and negative values, is shown as one second.
        if (seconds <= 0) return "00:00:01";
        if (seconds >= 3600) {
            hour = seconds / 3600;
            seconds -= hour * 3600;
            minute = seconds / 60;
            seconds -= minute * 60;
        } else if (seconds >= 60) {
            minute = seconds / 60;
            seconds -= minute * 60;
        }
        return String.format("%02d:", hour) + String.format("%02d:", minute) + String.format("%02d", seconds);
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    @Override
    protected List<BaseShow> convertToShows(List<DefaultImplMessage> defaultImplMessages) {
        List<BaseShow> baseShowList = new ArrayList<>();
        // Runs once for the whole batch, before any per-message record is read in the loop below.
        FileTranslateHelper.pauseMsgFileRecords(defaultImplMessages);
        for (int i = 0; i < defaultImplMessages.size(); i++) {
            DefaultImplMessage defaultImplMessage = defaultImplMessages.get(i);
            Attachment attachment = defaultImplMessage.getAttachment();
            // Only image and video messages become shows; every other type is skipped.
            if (!(defaultImplMessage.getMsgTypeEnum() == MsgTypeEnum.image || defaultImplMessage.getMsgTypeEnum() == MsgTypeEnum.video))
                continue;
            // Image and video messages are taken to carry a FileAttachment. A null attachment
            // passes the cast and is skipped on the next line.
            FileAttachment fileAttachment = (FileAttachment) attachment;
            if (fileAttachment == null) continue;
            ImageVideoShow imageVideoShow = new ImageVideoShow();
            imageVideoShow.setSpoiler(fileAttachment.isSpoiler());
            // Images record size and GIF status; videos record duration and its formatted text.
            // Both take the placeholder thumbnail and the spoiler flag.
            if (fileAttachment instanceof ImageAttachment) {
                imageVideoShow.setImage(true);
                imageVideoShow.setPlaceHolderThumbnail(fileAttachment.getThumbnail());
                imageVideoShow.setGif(isGifExtension(fileAttachment.getExtension()));
                imageVideoShow.setWidth(((ImageAttachment) fileAttachment).getWidth());
                imageVideoShow.setHeight(((ImageAttachment) fileAttachment).getHeight());
            } else if (fileAttachment instanceof VideoAttachment) {
                imageVideoShow.setVideoDuration(fileAttachment.getDuration());
                imageVideoShow.setDurationStr(formatDuration(imageVideoShow.getVideoDuration()));
                imageVideoShow.setWidth(((VideoAttachment) fileAttachment).getWidth());
                imageVideoShow.setHeight(((VideoAttachment) fileAttachment).getHeight());
                imageVideoShow.setPlaceHolderThumbnail(fileAttachment.getThumbnail());
            }
            // Paths are filled after the type-specific fields, and the bean below is built only
            // after every field is set, so it copies the final values.
            fillFilePaths(defaultImplMessage.userId, defaultImplMessage.getDialogId(), fileAttachment, imageVideoShow);
            imageVideoShow.setOriginalPath(fileAttachment.getOriginPath());
            imageVideoShow.setFileSize(fileAttachment.getSize());
            imageVideoShow.setDefaultImplMessage(defaultImplMessage);
            imageVideoShow.setCreateTime(defaultImplMessage.getTime());
            imageVideoShow.setDirection(defaultImplMessage.getDirectEnum());
            baseShowList.add(imageVideoShow);
            putMediaBean(imageVideoShow);
        }
        return baseShowList;
    }

    @Override
    public SearchApi.FtsMsgType getFtsMsgType() {
        return SearchApi.FtsMsgType.allMedia;
    }

    @Override
    protected void createAdapter(int type) {
        // Ignores the requested type and always asks the parent for adapter type 1.
        super.createAdapter(1);
    }

    @Override
    protected List<MultiItemBean<BaseShow>> queryMediaList(long userId, String dialogId) {
        long nowTime = System.currentTimeMillis();
        // Each full query restarts paging from the start of the result.
        loadCursor = 0;
        List<DefaultImplMessage> defaultImplMessages = MediaLoadManager.searchMediaMessages(tag, userId, dialogId, SearchApi.FtsMsgType.allMedia);
        LogUtils.debug(tag, "query image/video use time:" + (System.currentTimeMillis() - nowTime) + " ms");
        nowTime = System.currentTimeMillis();
        ArrayList<MultiItemBean<BaseShow>> result = buildItems(defaultImplMessages);
        LogUtils.debug(tag, "image/video init data use time:" + (System.currentTimeMillis() - nowTime) + " ms");
        return result;
    }
}
