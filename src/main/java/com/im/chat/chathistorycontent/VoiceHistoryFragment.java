/*
 * Builds the voice tab of a dialog's chat history. queryMediaList resets the paging cursor,
 * fetches the dialog's audio messages through the media search, and passes them to the inherited
 * buildItems. convertToShows turns each audio message into a VoiceShow. It resolves the local file
 * from download records and formats a send time and a localized duration for display.
 */
package com.im.chat.chathistorycontent;

import com.zenlenix.database.search.SearchApi;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.chathistorycontent.bean.BaseShow;
import com.im.chat.chathistorycontent.bean.MultiItemBean;
import com.im.chat.chathistorycontent.bean.VoiceShow;
import com.im.chat.message.attachment.AudioAttachment;
import com.im.chat.message.attachment.Attachment;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.imMsgCenter.MediaLoadManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.media.file.FileStatusManager;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.contact.utils.LastSeenTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class VoiceHistoryFragment extends HistoryFileFragment {

    private String tag = VoiceHistoryFragment.class.getSimpleName();

    public VoiceHistoryFragment() {

    }

    public VoiceHistoryFragment(HistoryHost historyHost) {
        super(historyHost);
    }

    /**
     * Chooses the pattern by age: a time-only pattern for today, a month-day pattern when
     * isAfterTodayStart holds, and a two-digit day.month.year pattern otherwise.
     */
    private String formatSendTime(long time) {
        String sendTime;
        if (LastSeenTimeUtils.isToday(time)) {
            sendTime = LastSeenTimeUtils.formatTime(time, "HH:mm").toString();
        } else if (LastSeenTimeUtils.isAfterTodayStart(time)) {
            sendTime = LastSeenTimeUtils.formatTime(time, "MMMd HH:mm").toString();
        } else {
            sendTime = LastSeenTimeUtils.formatTime(time, "dd.MM.yy HH:mm").toString();
        }
        return sendTime + "";
    }

    /**
     * Uses localized minute and second templates and always ends with a comma. For example, 125000
     * ms gives min 2 and second 5, so the output is the minute text, then the second text, then
     * ",". Zero or negative input gives the zero-second text plus a comma.
     */
    private String formatVoiceDuration(long millis) {
        long min;
        long second;
        StringBuilder sb = new StringBuilder();

        if (millis <= 0) {
            return String.format(ApplicationUtil.getResString(R.string.media_voice_duration_second), 0) + ",";
        }

        // Only durations strictly over one minute are split. Exactly 60000 ms takes the else
        // branch and shows 60 seconds with no minute part.
        if (millis > 60 * 1000) {
            min = millis / (60 * 1000);
            second = (millis % (60 * 1000)) / 1000;
        } else {
            second = millis / 1000;
            min = 0;
        }
        if (min > 0) {
            sb.append(String.format(ApplicationUtil.getResString(R.string.media_voice_duration_min), min));
        }
        sb.append(String.format(ApplicationUtil.getResString(R.string.media_voice_duration_second), second));
        return sb.append(",").toString();
    }

    @Override
    protected List<BaseShow> convertToShows(List<DefaultImplMessage> defaultImplMessages) {
        List<BaseShow> baseShowList = new ArrayList<>();
        for (int i = 0; i < defaultImplMessages.size(); i++) {
            DefaultImplMessage defaultImplMessage = defaultImplMessages.get(i);
            Attachment attachment = defaultImplMessage.getAttachment();
            // Only audio attachments become voice shows; all other messages are skipped.
            if (!(attachment instanceof AudioAttachment)) continue;
            FileAttachment fileAttachment = (FileAttachment) attachment;
            VoiceShow voiceShow = new VoiceShow();
            voiceShow.setDefaultImplMessage(defaultImplMessage);
            DownloadTask serverIdFileRecord = FileTranslateHelper.getFileRecord(defaultImplMessage.userId, defaultImplMessage.getDialogId(), fileAttachment.getServerId());
            if (serverIdFileRecord != null) {
                // Only a download record with state 3 supplies the saved path; any other state, or
                // no record, leaves the path null.
                if (serverIdFileRecord.getState() == 3) {
                    voiceShow.setFilePath(serverIdFileRecord.getSavePath());
                } else {
                    voiceShow.setFilePath(null);
                }
                if (serverIdFileRecord.getType() == 11) {
                    voiceShow.setDeletedFromServer(true);
                } else {
                    voiceShow.setDeletedFromServer(false);
                }
            } else {
                voiceShow.setFilePath(null);
            }
            voiceShow.setCreateTime(defaultImplMessage.getTime());
            voiceShow.setDirection(defaultImplMessage.getDirectEnum());
            voiceShow.setFileSize(fileAttachment.getSize());
            // Reads the create time set two lines above, so it must stay after setCreateTime.
            voiceShow.setSendTime(formatSendTime(voiceShow.getCreateTime()));
            voiceShow.setDuration(formatVoiceDuration(fileAttachment.getDuration()));
            // Replaces the deleted flag taken from the download record above. The flag is true
            // when the attachment says it was deleted or the file status manager reports its
            // server id as invalid.
            voiceShow.setDeletedFromServer(fileAttachment.isFileDeletedFromServer() || FileStatusManager.getInstance().isInvalidFile(fileAttachment.getServerId()));
            baseShowList.add(voiceShow);
        }

        return baseShowList;
    }

    @Override
    public SearchApi.FtsMsgType getFtsMsgType() {
        return SearchApi.FtsMsgType.audio;
    }

    @Override
    protected void createAdapter(int type) {
        // Ignores the requested type and always asks the parent for adapter type 5.
        super.createAdapter(5);
    }

    @Override
    protected List<MultiItemBean<BaseShow>> queryMediaList(long userId, String dialogId) {
        long nowTime = System.currentTimeMillis();
        // Each full query restarts paging from the start of the result.
        loadCursor = 0;
        List<DefaultImplMessage> defaultImplMessages = MediaLoadManager.searchMediaMessages(tag, userId, dialogId, SearchApi.FtsMsgType.audio);
        LogUtils.debug(tag, "query db voice use time:" + (System.currentTimeMillis() - nowTime) + " ms");
        nowTime = System.currentTimeMillis();
        ArrayList<MultiItemBean<BaseShow>> result = buildItems(defaultImplMessages);
        LogUtils.debug(tag, "voice init data use time:" + (System.currentTimeMillis() - nowTime) + " ms");
        return result;
    }
}
