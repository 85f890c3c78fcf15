/*
 * Music tab of the chat history. Matching messages are loaded with the allMusic full-text type,
 * and each file attachment becomes an AudioShow row for the inherited list. A local path is
 * attached only when the download record allows it. Deletion status combines the attachment's own
 * flag with FileStatusManager's check on the server id. The inherited adapter is always created
 * with view type 4.
 */
package com.im.chat.chathistorycontent;

import com.zenlenix.database.search.SearchApi;
import com.zenlenix.utils.LogUtils;
import com.im.chat.chathistorycontent.bean.AudioShow;
import com.im.chat.chathistorycontent.bean.BaseShow;
import com.im.chat.chathistorycontent.bean.MultiItemBean;
import com.im.chat.message.attachment.Attachment;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.imMsgCenter.MediaLoadManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.media.file.FileStatusManager;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;

import java.util.ArrayList;
import java.util.List;

public class MusicHistoryFragment extends HistoryFileFragment {
	private final String logTag3 = MusicHistoryFragment.class.getSimpleName();
	public MusicHistoryFragment() {
	}
	public MusicHistoryFragment(HistoryHost host) {
		super(host);
	}
	@Override
	protected List<BaseShow> convertToShows(List<DefaultImplMessage> messages) {
		FileTranslateHelper.pauseMsgFileRecords(messages);
		List<BaseShow> items = new ArrayList<>();
		// Messages whose attachment is not a FileAttachment produce no row, so the result can be
		// shorter than the input.
		for (int i = 0; i < messages.size(); i++) {
			DefaultImplMessage msg = messages.get(i);
			Attachment attachment = msg.getAttachment();
			if (attachment instanceof FileAttachment) {
				FileAttachment file = (FileAttachment) attachment;
				AudioShow initViews = new AudioShow();
				initViews.setDefaultImplMessage(msg);
				initViews.setFileSize(file.getSize());
				String filePath;
				// The record is looked up by user, dialog and server id. Only a record whose state
				// is 3 supplies savePath; otherwise, or with no record, the path is null.
				DownloadTask fileRecord = FileTranslateHelper.getFileRecord(msg.userId, msg.getDialogId(), file.getServerId());
				if (fileRecord != null) {
					if (fileRecord.getState() == 3) {
						filePath = fileRecord.getSavePath();
						initViews.setFilePath(filePath);
					} else {
						initViews.setFilePath(null);
					}
					if (fileRecord.getType() == 11) {
						initViews.setDeletedFromServer(true);
					} else {
						initViews.setDeletedFromServer(false);
					}
				} else {
					initViews.setFilePath(null);
				}
				initViews.setCreateTime(msg.getTime());
				initViews.setMusicName(file.getDisplayName());
				initViews.setSinger(file.getSinger());
				initViews.setDirection(msg.getDirectEnum());
				initViews.setHeadPath(file.getMusicCover());
				// This combined value is what the row keeps for deletion status.
				boolean isDeletedFromServer = file.isFileDeletedFromServer() || FileStatusManager.getInstance().isInvalidFile(file.getServerId());
				initViews.setDeletedFromServer(isDeletedFromServer);
				items.add(initViews);
			}
		}
		return items;
	}
	
	@Override
	public SearchApi.FtsMsgType getFtsMsgType() {
		return SearchApi.FtsMsgType.allMusic;
	}
	
	@Override
	protected void createAdapter(int viewType) {
		// The requested viewType is ignored; every music list uses type 4.
		super.createAdapter(4);
	}
	
	@Override
	protected List<MultiItemBean<BaseShow>> queryMediaList(long timeStamp, String searchWord) {
		long startTime = System.currentTimeMillis();
		// Each query resets the inherited loadCursor to 0 before loading and timing the database
		// read and the row building separately.
		loadCursor = 0;
		List<DefaultImplMessage> datas = MediaLoadManager.searchMediaMessages(logTag3, timeStamp, searchWord, SearchApi.FtsMsgType.allMusic);
		LogUtils.debug(logTag3, "query db music use time:" + (System.currentTimeMillis() - startTime) + " ms");
		long time = System.currentTimeMillis();
		ArrayList<MultiItemBean<BaseShow>> showsList = buildItems(datas);
		LogUtils.debug(logTag3, "music init data use time:" + (System.currentTimeMillis() - time) + " ms");
		return showsList;
	}
}
