/*
 * Base view for a chat message that carries a file attachment. setObject stores the message, lets
 * the subclass bind its views, puts one click listener on both the cell and the progress view,
 * then calls refreshState and shows loaded or placeholder content depending on the result.
 * refreshState asks the AttachStateManager to resolve the helper's attach type into an
 * AttachState, and may mark a download as started and post UpdateMessageEvents depending on
 * network type and settings. Clicks are dispatched on that attach type to open, download, cancel,
 * upload, or pause and resume audio. Transfer callbacks write into the helper held in
 * message.viewModel and then refresh again.
 */
package com.dorlalor.im.chat.chatwindow.cells;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.dorlalor.baselib.utils.ClickUtils;
import com.dorlalor.baselib.utils.ToastUtils;
import com.dorlalor.baselib.utils.FileUtils;
import com.dorlalor.im.R;
import com.dorlalor.im.chat.chatwindow.beans.UIPreHandledMessage;
import com.dorlalor.im.chat.chatwindow.helper.attach.AttachHelper;
import com.dorlalor.im.chat.chatwindow.helper.attach.MusicAttachHelper;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.dorlalor.im.chat.chatwindow.widgets.ChatTtlView;
import com.dorlalor.im.chat.chatwindow.widgets.progress.ChatAttachProgressView;
import com.dorlalor.im.chat.k.a.AttachState;
import com.dorlalor.im.chat.k.a.AttachStateManager;
import com.im.chat.message.attachment.Attachment;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.attachment.VideoAttachment;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.chat.message.constant.SessionTypeEnum;
import com.dorlalor.im.chat.message.imMsgCenter.EventManage.EventManager;
import com.dorlalor.im.chat.message.imMsgCenter.EventManage.JsonSerializer;
import com.dorlalor.im.common.audio.AudioPlayer;
import com.im.common.glide.GlideLoader;
import com.im.common.glide.GlideRequests;
import com.dorlalor.im.common.media.file.FileRepository;
import com.dorlalor.im.common.media.file.fileupdownload.FileUpDownloadManager;
import com.dorlalor.im.common.media.file.fileupdownload.FileUpDownloadTask;
import com.dorlalor.im.common.sys.NetworkUtil;
import com.dorlalor.im.main.MyApplication;
import com.dorlalor.im.setting.dataManager.SettingManager;

public abstract class ChatAttachCell<T extends AttachHelper, M extends FileAttachment> extends BaseLayout
		implements ProgressCell<UIPreHandledMessage>
{
	protected GlideRequests requestManager = GlideLoader.with(MyApplication.getAppContext());
	protected ChatAttachProgressView progressView;
	protected ChatTtlView ttlView;
	protected UIPreHandledMessage message;
	/**
	 * Built over progressView and ttlView; its resolve returns the AttachState whose startFlag,
	 * resumeFlag and result drive refreshState.
	 */
	private AttachStateManager attachHelper;

	public ChatAttachCell(Context context)
	{
		super(context);
		// The views and state manager are created before initView runs, so subclass layout code
		// can use them. initView runs inside the super constructor, so subclass field initializers
		// run only after it and would overwrite anything it assigns to those fields.
		progressView = new ChatAttachProgressView(getContext());
		ttlView = new ChatTtlView(context);
		attachHelper = new AttachStateManager(progressView, ttlView);
		initView(context);
	}

	@Override
	public boolean isDraggable()
	{
		return false;
	}

	@Override
	public boolean isSwipeable()
	{
		return false;
	}

	@Override
	public boolean isExpandable()
	{
		return false;
	}

	@Override
	public boolean isCollapsible()
	{
		return false;
	}

	@Override
	@CallSuper
	public void reset()
	{
		// Subclasses that override reset must call super so the child views are removed.
		removeAllViews();
	}

	@Override
	public View getView()
	{
		return this;
	}

	/**
	 * True when the message is not one this cell can show; see isNotTarget.
	 */
	boolean isMessageSkipped(UIPreHandledMessage message)
	{
		return isNotTarget(message);
	}

	protected abstract void initView(@NonNull Context context);

	@Override
	public final void setObject(@NonNull UIPreHandledMessage message)
	{
		// The message is stored before bindViews so subclasses can read it there. A null result
		// from refreshState, meaning the message is invalid or no state was resolved, falls to the
		// placeholder just like false.
		this.message = message;
		bindViews();
		AttachClickListener listener = new AttachClickListener();
		if (progressView != null)
		{
			progressView.setOnClickListener(listener);
		}
		setOnClickListener(listener);
		Boolean run = refreshState();
		if (run != null && run) showLoaded(message, getAttachment());
		else showPlaceholder(message, getAttachment());
	}

	protected abstract void bindViews();

	protected abstract void showLoaded(UIPreHandledMessage message, M attach);

	protected abstract void showPlaceholder(UIPreHandledMessage message, M attach);

	protected boolean isVideoPreviewEnabled()
	{
		return false;
	}

	protected boolean isWifiAutoPlay()
	{
		return false;
	}

	protected boolean isMobileAutoPlay()
	{
		return false;
	}

	/**
	 * 包括预览图和自动下载。分场合判断。
	 */
	private boolean isAutoDownloadSetting()
	{
		// Network type 1 uses the Wi-Fi settings and 0 the mobile settings. Any other value
		// returns false. In both branches the global download switch is checked first, then the
		// team or personal setting for the session.
		if (NetworkUtil.getNetworkType() == 1)
		{
			if (!SettingManager.getInstance().isWifiAutoDownload())
			{
				return false;
			}
			if (message.message.getSessionTypeEnum() == SessionTypeEnum.Team)
			{
				return SettingManager.getInstance().isTeamWifiAutoPlay();
			}
			else
			{
				return SettingManager.getInstance().isPersonalWifiAutoPlay();
			}
		}
		else if (NetworkUtil.getNetworkType() == 0)
		{
			if (!SettingManager.getInstance().isMobileAutoDownload())
			{
				return false;
			}
			if (message.message.getSessionTypeEnum() == SessionTypeEnum.Team)
			{
				return SettingManager.getInstance().isTeamMobileAutoPlay();
			}
			else
			{
				return SettingManager.getInstance().isPersonalMobileAutoPlay();
			}
		}
		else return false;
	}

	/**
	 * These are the per-subclass hooks that isAutoDownloadAllowed consults. Overrides must call
	 * super.
	 */
	@CallSuper
	protected boolean isMobileAutoDownload()
	{
		return SettingManager.getInstance().isMobileAutoDownload();
	}

	@CallSuper
	protected boolean isWifiAutoDownload()
	{
		return SettingManager.getInstance().isWifiAutoDownload();
	}

	// 网络环境允许的话，是否自动下载。
	private boolean isAutoDownloadAllowed()
	{
		// Returns false while the helper is already downloading or uploading, so refreshState does
		// not start a second transfer.
		if (isMessageInvalid()) return false;
		T attach = getChatAttach();
		if (attach == null || attach.isDownloading() || attach.isUploading()) return false;
		if (NetworkUtil.getNetworkType() == 1)
			return isWifiAutoDownload();
		else if (NetworkUtil.getNetworkType() == 0)
			return isMobileAutoDownload();
		return false;
	}

	// 网络环境允许的话，是否自动播放。
	private boolean isAutoPlayAllowed()
	{
		// The autoplay hooks return false in this class, so the autoplay event is posted only when
		// a subclass overrides them.
		if (NetworkUtil.getNetworkType() == 1)
			return isWifiAutoPlay();
		else if (NetworkUtil.getNetworkType() == 0)
			return isMobileAutoPlay();
		return false;
	}

	/**
	 * Returns null when there is no progress view, the message is invalid, or nothing resolves;
	 * otherwise it returns the result of the first resolve.
	 */
	public Boolean refreshState()
	{
		if (progressView == null || isMessageInvalid()) return null;
		// Cannot be null here, because isMessageInvalid already rejected a message whose
		// viewModel.attachHelper is null.
		T attach = getChatAttach();
		AttachState attachInfo = attachHelper.resolve(attach.getAttachType(), attach);
		if (attachInfo == null) return null;
		boolean update = false;
		// 首先判断是否需要启动下载。
		if (attachInfo.startFlag != null && (Boolean) attachInfo.startFlag)
		{
			// 视频附件单独处理。
			if (isVideoPreviewEnabled() && getAttachment() instanceof VideoAttachment)
			{
				// Video previews post an update only; the helper's download state is not set,
				// unlike the general path below.
				if (isAutoDownloadSetting() && !attach.isUploading())
				{
					EventManager.post(new JsonSerializer
							.UpdateMessageEvent(message.message, true, true));
				}
			}
			else if (isAutoDownloadAllowed())
			{
				attach.setDownloadState(true, true);
				EventManager.post(new JsonSerializer
						.UpdateMessageEvent(message.message, true, true));
				if (isAutoPlayAllowed())
					EventManager.post(new JsonSerializer
							.UpdateMessageEvent(message.message, false, true));
			}
			// Set whenever startFlag is true, even if no download began, so the state is resolved
			// again at the end.
			update = true;
		}
		if (attachInfo.resumeFlag != null && (Boolean) attachInfo.resumeFlag)
		{
			// When resuming is not allowed, this returns at once and skips the second resolve.
			if (isAutoDownloadAllowed())
			{
				attach.setDownloadState(true, true);
				update = true;
				EventManager.post(new JsonSerializer
						.UpdateMessageEvent(message.message, false, true));
			}
			else return (Boolean) attachInfo.result;
		}
		// refresh when the state changed.
		if (update) attachHelper.resolve(attach.getAttachType(), attach);
		return (Boolean) attachInfo.result;
	}

	protected M getAttachment()
	{
		if (isMessageInvalid()) return null;
		// The cast is unchecked; it holds only if M matches the class returned by getTargetClass.
		return (M) message.message.getAttachment();
	}

	abstract Class<? extends FileAttachment> getTargetClass();

	private boolean isNotTarget(UIPreHandledMessage message)
	{
		if (isMessageIncomplete(message)) return true;
		Attachment attachment = message.message.getAttachment();
		// The class must match exactly, not by instanceof. For example, if getTargetClass returns
		// VideoAttachment, an instance of a subclass of VideoAttachment is skipped.
		return !(attachment != null && attachment.getClass().equals(getTargetClass()));
	}

	private boolean isMessageIncomplete(UIPreHandledMessage message)
	{
		// A missing message, inner message, viewModel or helper, or an empty uuid, makes the
		// message incomplete.
		return (message == null) || (message.message == null || message.viewModel == null)
				|| (message.viewModel.attachHelper == null || TextUtils.isEmpty(message.message
				.getUuid()));
	}

	private FileAttachment getAttach()
	{
		// Reads the attachment without the validity check used elsewhere, so a message must
		// already be set.
		return (FileAttachment) message.message.getAttachment();
	}

	private String getAttachPath()
	{
		FileAttachment attachment = getAttach();
		if (attachment == null) return null;
		// The full file is preferred, then the thumbnail. Null means neither exists, which the
		// click handler treats as a missing file.
		if (FileUtils.isFileExists(attachment.getPath()))
			return attachment.getPath();
		else if (FileUtils.isFileExists(attachment.getThumbPath()))
			return attachment.getThumbPath();
		else return null;
	}

	protected String getDisplayName()
	{
		FileAttachment attachment = getAttach();
		if (attachment == null) return null;
		return attachment.getDisplayName();
	}

	protected abstract void onAttachPathReady(UIPreHandledMessage message, String path);

	@Override
	public void onAttachPathSet(String path, boolean force)
	{
		if (isMessageInvalid()) return;
		boolean success = FileUtils.isFileExists(path);
		// Both branches clear the download state; only the file-exists flag differs, and it is set
		// to success.
		if (success)
		{
			message.viewModel.attachHelper.setDownloadState(false, false);
			message.viewModel.attachHelper.setFileExists(true);
		}
		else
		{
			message.viewModel.attachHelper.setDownloadState(false, false);
			message.viewModel.attachHelper.setFileExists(false);
		}
		// force picks setFileReady, otherwise setFileChecked. On failure only the state is
		// refreshed and the displayed content is left as it is.
		if (force) message.viewModel.attachHelper.setFileReady(success, true);
		else message.viewModel.attachHelper.setFileChecked(success, true);
		refreshState();
		if (isMessageInvalid()) return;
		if (success)
		{
			Boolean run = refreshState();
			if (run != null && run) showLoaded(message, getAttachment());
			else showPlaceholder(message, getAttachment());
		}
	}

	private boolean isFileDeleted()
	{
		// Exceptions from the cast, a null attachment or the repository lookup are swallowed, and
		// the transfer-task check still runs.
		try
		{
			FileAttachment attachment = (FileAttachment) message.message.getAttachment();
			if (FileRepository.getInstance().isUserDeleted(attachment.getServerId()))
			{
				ToastUtils.show(R.string.file_user_deleted);
				return true;
			}
		}
		catch (Exception ignore)
		{
			// 异常不处理
		}
		if (isMessageInvalid()) return false;
		FileUpDownloadTask task = message.fileTransfer;
		if (task == null) return false;
		FileUpDownloadManager.FailType failType = task.failType;
		if (failType == null) return false;
		// A FILE_USER_DELETED failure blocks the action only when it has a non-empty message to
		// show.
		if (failType == FileUpDownloadManager.FailType.FILE_USER_DELETED)
		{
			if (TextUtils.isEmpty(task.failMessage)) return false;
			ToastUtils.show(message.fileTransfer.failMessage);
			return true;
		}
		else return false;
	}

	@Override
	public boolean isSameMessage(UIPreHandledMessage what)
	{
		// if message is invalid, skip it anyway.
		if (isMessageSkipped(what) || isMessageInvalid()) return false;
		// Played messages and messages with a different uuid never match; otherwise the two
		// helpers are compared with equals.
		if (what.message.getMsgStatusEnum().equals(MsgStatusEnum.played)) return false;
		if (!this.message.message.getUuid().equals(what.message.getUuid())) return false;
		return getChatAttach().equals(what.viewModel.attachHelper);
	}

	private class AttachClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if (isMessageInvalid()) return;
			T attach = getChatAttach();
			if (attach == null) return;
			// Returns on a fast repeated click; the later isFastClick calls ignore their result.
			if (ClickUtils.isFastClick())
			{
				return;
			}
			// Cleared before dispatch; cancelDownload sets it back to true.
			attach.setHandled(false);
			switch (attach.getAttachType())
			{
				case ATTACH_ERROR:
					ToastUtils.show(R.string.local_file_empty_can_not_open);
					break;
				case ATTACH_IMAGE_NORMAL:
				case ATTACH_VIDEO_NORMAL:
				case ATTACH_MUSIC_NORMAL:
				case ATTACH_FILE_NORMAL:
				case ATTACH_VOICE_NORMAL:
				case ATTACH_TRANSPARENT_VIDEO_GET_THUMB_NORMAL:
					String path = getAttachPath();
					if (!TextUtils.isEmpty(path))
						onAttachPathReady(ChatAttachCell.this.message, path);
					else
					{
						// Image cells also reset fileReady before the file is marked as
						// checked-missing.
						if (ChatAttachCell.this instanceof ChatImageCell)
							message.viewModel.attachHelper.setFileReady(false, false);
						message.viewModel.attachHelper.setFileChecked(false, true);
						refreshState();
					}
					break;
				case ATTACH_TRANSPARENT_DOWNLOAD:
					// Returns before the trailing isFastClick call when the file was deleted by
					// the user.
					if (ChatAttachCell.this.isFileDeleted()) return;
					startDownload();
					refreshState();
					EventManager.post(new JsonSerializer
							.UpdateMessageEvent(message.message, false, true));
					break;
				case ATTACH_TRANSPARENT_VIDEO_THUMB_DOWNLOAD:
					if (ChatAttachCell.this.isFileDeleted()) return;
					startDownload();
					refreshState();
					EventManager.post(new JsonSerializer
							.UpdateMessageEvent(message.message, true, true));
					EventManager.post(new JsonSerializer
							.UpdateMessageEvent(message.message, false, true));
					break;
				case ATTACH_TRANSPARENT_THUMB_DOWNLOAD:
					if (ChatAttachCell.this.isFileDeleted()) return;
					startDownload();
					refreshState();
					EventManager.post(new JsonSerializer
							.UpdateMessageEvent(message.message, true, true));
					break;
				case ATTACH_TRANSPARENT_DOWNLOADING:
				case ATTACH_TRANSPARENT_VIDEO_THUMB_DOWNLOADING:
					cancelDownload();
					refreshState();
					EventManager.post(new JsonSerializer
							.CancelDownloadEvent(message.message, true));
					break;
				case ATTACH_UPLOAD:
				case ATTACH_MUSIC_UPLOAD:
				case ATTACH_TRANSPARENT_UPLOAD:
				case ATTACH_TRANSPARENT_VIDEO_THUMB_UPLOAD:
					// Upload states also set the download state through startDownload, then post
					// StartUploadEvent with -1L and null as the last two arguments.
					startDownload();
					refreshState();
					EventManager.post(new JsonSerializer
							.StartUploadEvent(message.message.getDialogId(),
							message.message.getMsgServerId(), message.message.getUuid(),
							message.message.getServerType(), -1L, null));
					break;
				case ATTACH_MUSIC_UPLOADING:
				case ATTACH_UPLOADING:
				case ATTACH_TRANSPARENT_UPLOADING:
				case ATTACH_TRANSPARENT_VIDEO_THUMB_UPLOADING:
					// Cancelling an upload clears the download state through cancelDownload, then
					// posts CancelUploadEvent.
					cancelDownload();
					refreshState();
					EventManager.post(new JsonSerializer
							.CancelUploadEvent(message.message, false));
					break;
				case ATTACH_MUSIC_PLAYING:
				{
					// Play and pause act only on a MusicAttachHelper; any other helper returns
					// without touching the player.
					if (!(attach instanceof MusicAttachHelper))
					{
						ClickUtils.isFastClick();
						return;
					}
					AudioPlayer.getInstance().pause();
					break;
				}
				case ATTACH_MUSIC_PAUSE:
				{
					if (!(attach instanceof MusicAttachHelper))
					{
						ClickUtils.isFastClick();
						return;
					}
					AudioPlayer.getInstance().resume();
					break;
				}
				default:
					break;
			}
			ClickUtils.isFastClick();
		}
	}

	@Override
	public void setCellLongClickListener(OnLongClickListener l)
	{
		// Long clicks go to the progress view only, not to the cell itself.
		if (progressView != null)
		{
			progressView.setOnLongClickListener(l);
		}
	}

	@Override
	public boolean isReady()
	{
		return false;
	}

	private void startDownload()
	{
		// No validity check is made here; the click handler has already checked the message and
		// helper.
		message.viewModel.attachHelper.setDownloadState(true, true);
		refreshState();
	}

	private void cancelDownload()
	{
		T attach = getChatAttach();
		if (attach == null) return;
		attach.setDownloadState(false, true);
		attach.setHandled(true);
		refreshState();
	}

	T getChatAttach()
	{
		if (isMessageInvalid()) return null;
		return (T) message.viewModel.attachHelper;
	}

	@Override
	public void onProgressChanged(float progress, String path, boolean b)
	{
		// This callback does no validity check, so a message with a viewModel and helper must be
		// bound before progress arrives.
		message.viewModel.attachHelper.setProgress(progress);
		message.viewModel.attachHelper.setMsgStatus(message.message.getMsgStatus(), true);
		refreshState();
	}

	@Override
	public void onDownloadStateChanged(boolean newState, boolean oldState)
	{
		T attach = getChatAttach();
		if (attach == null) return;
		if (isMessageInvalid()) return;
		// Only a false new state is written to the helper; a true one just refreshes the views.
		if (!newState)
		{
			attach.setDownloadState(false, true);
		}
		refreshState();
	}

	@Override
	public void onTransferUpdated(int type, long bytesTransfer)
	{
		T attach = getChatAttach();
		if (attach == null) return;
		if (isMessageInvalid()) return;
		// Byte counts update only the ttl view; refreshState is not called.
		attach.setTransferType(type);
		attach.setTransferredBytes(bytesTransfer);
		ttlView.bind(attach);
	}

	boolean isMessageInvalid()
	{
		// The current message gets the same target test, so before setObject (null message) every
		// guarded method returns early.
		return isMessageSkipped(message);
	}

}
