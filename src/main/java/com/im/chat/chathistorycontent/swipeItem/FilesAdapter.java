/*
 * Binds chat-history rows for one media category (images and videos, files, links, audio or voice)
 * in a RecyclerView that also has sticky group headers and a refresh footer, and initHeader picks
 * the content layout from layoutId. convert sends each content row, by its BaseShow subtype,
 * through selection, listener and content binders. File-like rows request downloads through
 * FileTranslateHelper and keep at most one FileDownloadListener per show in downloadListeners,
 * while image and video rows first show a blurred placeholder and then the real thumbnail once it
 * is on disk. Views are recycled, so the async callbacks check the view's tag or thumbHashes
 * before they touch it. Selection lives in selectedItems keyed by media key, and audio and voice
 * play listeners are tracked in playingMessages so that releasePlayListeners and onViewRecycled
 * can remove them.
 */
package com.im.chat.chathistorycontent.swipeItem;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewKt;

import com.zenlenix.BaseActivity;
import com.zenlenix.database.Conversation;
import com.zenlenix.database.message.RowImMessage;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.ScreenUtil;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.im.R;
import com.im.chat.ChatInfoManager;
import com.im.chat.chathistorycontent.BlurTransformation2;
import com.im.chat.chathistorycontent.HistoryFileFragment;
import com.im.chat.chathistorycontent.HistoryHost;
import com.im.chat.chathistorycontent.MediaRoundProgress;
import com.im.chat.chathistorycontent.bean.AudioShow;
import com.im.chat.chathistorycontent.bean.BaseShow;
import com.im.chat.chathistorycontent.bean.FileShow;
import com.im.chat.chathistorycontent.bean.ImageVideoShow;
import com.im.chat.chathistorycontent.bean.LinkShow;
import com.im.chat.chathistorycontent.bean.MediaShow;
import com.im.chat.chathistorycontent.bean.MultiItemBean;
import com.im.chat.chathistorycontent.bean.VoiceShow;
import com.im.chat.chathistorycontent.imagebrowse.ImageBrowseState;
import com.im.chat.chathistorycontent.itemview.AudioCoverDrawable;
import com.im.chat.chathistorycontent.itemview.FileItemLayout;
import com.im.chat.chathistorycontent.itemview.LinkItemLayout;
import com.im.chat.chathistorycontent.itemview.MediaItemLayout;
import com.im.chat.chathistorycontent.itemview.RoundedBitmapDrawable;
import com.im.chat.chathistorycontent.itemview.VoiceHeadDrawable;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.im.chat.chathistorycontent.manager.FileTypeUtils;
import com.im.chat.chathistorycontent.manager.MusicInfo;
import com.im.chat.chathistorycontent.stickyhead.BaseHeaderAdapter;
import com.im.chat.chathistorycontent.stickyhead.GroupHeadView;
import com.im.chat.chathistorycontent.stickyhead.HeaderTextDrawable;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.message.attachment.Attachment;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.attachment.ImageAttachment;
import com.im.chat.message.attachment.VideoAttachment;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;
import com.im.common.audio.PlayerManager;
import com.im.common.audio.beans.PlayOptions;
import com.im.common.glide.GlideRequest;
import com.im.common.glide.GlideUtils;
import com.im.common.media.ImageLoader;
import com.im.common.media.ViewImageLoader;
import com.im.common.media.file.FileUtil;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileError;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener;
import com.im.common.string.LinkHandler;
import com.im.main.CurrentUser;
import com.im.model.message.ImContentData;
import com.im.setting.manager.Performance;
import app.audio.playback.AudioPlayController;
import app.audio.playback.AudioPlayListener;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each item is a MultiItemBean whose item type selects the row kind: 1 is a group header drawn
 * with HeaderTextDrawable, 2 is a content row whose layout depends on layoutId, and 3 is the
 * refresh footer.
 */
public class FilesAdapter extends BaseHeaderAdapter<MultiItemBean<BaseShow>> {

    /**
     * Log tag used by every debug and error line in this adapter.
     */
    private final String tag = FilesAdapter.class.getSimpleName();
    /**
     * Supplies select-mode state and receives refreshData after each selection toggle; most
     * readers null-check it before calling isSelectMode.
     */
    private final HistoryHost selectionHost;
    /**
     * Side of one image or video cell in pixels, recomputed in convert for every ImageVideoShow
     * bind and passed to Glide as the override size; it is 0 until the first such row is bound.
     */
    private int itemSize = 0;
    private final HistoryFileFragment historyFragment;
    /**
     * Maps a MediaItemLayout's identity hash to the hash of the content last requested for it, so
     * late Glide results for a recycled view are dropped. Example: a view requests path A, is
     * rebound to path B, and A's result arrives later carrying A's hash, which no longer matches
     * the stored hash of B, so applyThumbnail ignores it.
     */
    private HashMap<Integer, Integer> thumbHashes = new HashMap<>();
    /**
     * Called from convert whenever a bind happens while the data list has size 0.
     */
    private final EmptyListener emptyListener;

    /**
     * While true, onBindViewHolder only swaps content rows for their placeholder and skips the
     * real bind; setting it does not trigger a rebind.
     */
    private boolean bindingPaused = false;
    /**
     * Selected rows keyed by BaseShow.getMediaKey(); a LinkedHashMap keeps selection order, and
     * setSelectedItems can replace the instance with a map owned by the caller.
     */
    private @NonNull Map<String, MultiItemBean<BaseShow>> selectedItems = new LinkedHashMap<>();
    /**
     * Play listener to the message it was registered for, needed because
     * AudioPlayController.removeMessageListener takes both.
     */
    private final HashMap<AudioPlayListener, DefaultImplMessage> playingMessages = new HashMap<>();
    /**
     * At most one download listener per show, so rebinding a row mid-download does not stack
     * listeners; concurrent because onSuccess removes entries from inside download callbacks,
     * which hop to the main thread before touching views.
     */
    private final Map<BaseShow, FileDownloadListener> downloadListeners = new ConcurrentHashMap<>();

    /**
     * 构造方法
     *
     * @param data     数据
     * @param showType
     */
    public FilesAdapter(List<MultiItemBean<BaseShow>> data, int showType, HistoryHost selectionHost, HistoryFileFragment historyFragment, EmptyListener emptyListener) {
        // The base adapter receives the data list and showType; the three collaborators are stored
        // as given and historyFragment is used directly by the click and link handlers.
        super(data, showType);
        this.selectionHost = selectionHost;
        this.historyFragment = historyFragment;
        this.emptyListener = emptyListener;
    }


    //<editor-fold desc="点击 打开等交互 ">

    /**
     * 打开文件
     */
    private void openFile(View item, BaseShow show, String path) {

        // A missing view, show or path makes the open a no-op with no feedback to the user.
        if (item == null || show == null || TextUtils.isEmpty(path)) {
            return;
        }
        ImageBrowseState.getInstance().setCurrentMode(3);
        String fileName = null;
        // Only FileShow carries a file name; audio and voice shows open with a null name.
        if (show instanceof FileShow) {
            fileName = ((FileShow) show).getFileName();
        }
        FileOpenUtil.openFile(path, fileName, show.getDefaultImplMessage(), true);
    }


    /**
     * Requests the thumbnail download for an image or video cell if it has not finished, then
     * draws whatever is available now. The view's tag is set to the show so that callbacks
     * arriving after the view is recycled can tell whether it still shows this item.
     */
    private void loadMedia(BaseShow show, MediaItemLayout mediaItem) {
        if (show == null || mediaItem == null) {
            return;
        }
        // Example: an image attachment with thumb server id T returns T; a video with an empty
        // thumb id falls back to the full server id.
        String fileKey = getFileKey(show);
        mediaItem.setTag(show);
        DownloadTask downloadTask = getThumbDownloadTask(show);
        // Any record state other than 3 (finished, per updateFileState) triggers a download
        // request; a finished record goes straight to bindMediaThumbnail.
        if (downloadTask == null || downloadTask.getState() != 3) {
            // The listener is registered only once per show, but downloadData below is still
            // issued on every bind that lacks a finished record.
            if (!downloadListeners.containsKey(show)) {
                FileDownloadListener downloadListener = new FileDownloadListener() {
                    @Override
                    public void onProgress(DownloadTask task, long offset, long total, long speed) {
                        //不需要实现
                    }

                    @Override
                    public void onSuccess(DownloadTask task) {

                        // The view may already show another item when the download ends, so only a
                        // matching view is updated; the listener cleanup below runs either way.
                        if (show.equals(mediaItem.getTag())) {
                            LogUtils.debug(tag, "download onSuccess fileId:" + task.getFileId() + " path:" + task.getSavePath());
                            ApplicationUtil.runOnMain(() -> onMediaDownloaded(show, task, mediaItem));
                        }
                        // Passes this listener to FileTranslateHelper.attachListener, the same
                        // call releaseDownloadListeners makes for each entry, then drops the map
                        // entry so a later bind may register again.
                        FileTranslateHelper.attachListener(fileKey, this);
                        downloadListeners.remove(show);
                    }

                    @Override
                    public void onFail(DownloadTask task, int errorCode, String msg) {
                        // Error 11 is the code whose message is toasted for items flagged as
                        // deleted from the server; the flag is set once and a still-matching cell
                        // is redrawn as deleted. Other errors leave the cell as it is, and the
                        // entry stays in downloadListeners.
                        if (errorCode == 11 && !show.isDeletedFromServer()) {
                            show.setDeletedFromServer(true);
                            if (show.equals(mediaItem.getTag())) {
                                ApplicationUtil.runOnMain(() -> refreshMedia(show, mediaItem));
                            }
                        }
                    }

                    private void onMediaDownloaded(BaseShow show, DownloadTask task, MediaItemLayout mediaItem) {
                        // Storing the saved path as the thumbnail path lets loadMediaContent load
                        // the file from disk instead of the placeholder bytes.
                        if (show instanceof ImageVideoShow) {
                            ((ImageVideoShow) show).setThumbPath(task.getSavePath());
                        }
                        LogUtils.debug(tag, "media download path:" + task.getSavePath());
                        loadMediaContent(show, mediaItem);
                    }

                    private void refreshMedia(BaseShow show, MediaItemLayout mediaItem) {
                        // With a null task and the deleted flag now set, bindMediaThumbnail takes
                        // its deleted branch and clears the image.
                        bindMediaThumbnail(show, mediaItem, null);
                    }
                };
                FileTranslateHelper.downloadFileTask(fileKey, downloadListener);
                downloadListeners.put(show, downloadListener);
                LogUtils.debug(tag, "registerListener fileId:" + fileKey + " listerMap size:" + downloadListeners.size());
            }
            LogUtils.debug(tag, "downloadFile fileId:" + fileKey);
            FileTranslateHelper.downloadData(show.getDefaultImplMessage(), fileKey);
        }
        // Uses the record read before the request, so a download started on this bind still shows
        // the placeholder until onSuccess reloads the cell.
        bindMediaThumbnail(show, mediaItem, downloadTask);
    }


    /**
     * Tap handler for file, audio and voice rows outside select mode: a finished download is
     * opened or played, a running one is cancelled, and anything else starts a download unless the
     * server copy is flagged deleted.
     */
    private void handleFileClick(BaseShow show, FileItemLayout fileItem) {
        if (show == null || show.getDefaultImplMessage() == null || fileItem == null) {
            return;
        }
        DownloadTask task = getDownloadTask(show);
        if (task != null) {
            // State 3 is the finished state, in which the record's save path holds the local file.
            if (task.getState() == 3) {
                if (show instanceof FileShow) {
                    openFile(fileItem, show, task.getSavePath());
                } else if (show instanceof VoiceShow || show instanceof AudioShow) {
                    // Audio and voice shows are treated as MediaShow here. State 1 resumes and
                    // state 2 pauses the player; any other state starts the message, with auto
                    // play only when the message type is audio, so voice messages get auto play
                    // off.
                    MediaShow mediaShow = (MediaShow) show;
                    int state = mediaShow.getState();
                    if (state == 1) {
                        PlayerManager.getInstance().resume();
                    } else if (state == 2) {
                        PlayerManager.getInstance().pause();
                    } else {
                        PlayOptions options = new PlayOptions();
                        DefaultImplMessage voiceMessage = mediaShow.getDefaultImplMessage();
                        options.setAutoPlay(voiceMessage.getMsgTypeEnum() == MsgTypeEnum.audio);
                        PlayerManager.getInstance().playMessage(voiceMessage, options);
                    }
                }
            } else if (task.getState() == 2) {  //下载中
                FileTranslateHelper.cancelTask(getFileServerId(show));
                fileItem.setProgressTextVisible(false, true);
                fileItem.setMediaProgressVisible(false, true);
                fileItem.setDownloadArrowVisible(true, true);
            } else {
                // A show flagged deleted gets the error-11 toast and no download request.
                if (show.isDeletedFromServer()) {
                    PopTipUtils.showShortToast(FileError.getErrorMessage(11));
                } else {
                    fileItem.setProgressTextVisible(true, true);
                    fileItem.setMediaProgressVisible(true, true);
                    // getSpeed() scaled by 100 is shown as the progress percent, and the cast
                    // truncates: 0.427 gives 42.
                    int filePro = (int) (task.getSpeed() * 100);
                    fileItem.setMediaBgProgress(filePro);
                    fileItem.setTvFrontProgress(filePro);
                    fileItem.setDownloadArrowVisible(false, true);
                    FileTranslateHelper.downloadMessageIfRequired(show.getDefaultImplMessage(), true);
                }
            }
        } else {
            // With no record at all the same choice is made, but the progress is drawn from 0.
            if (show.isDeletedFromServer()) {
                PopTipUtils.showShortToast(FileError.getErrorMessage(11));
            } else {
                fileItem.setProgressTextVisible(true, true);
                fileItem.setMediaProgressVisible(true, true);
                fileItem.setMediaBgProgress(0);
                fileItem.setTvFrontProgress(0);
                fileItem.setDownloadArrowVisible(false, true);
                FileTranslateHelper.downloadMessageIfRequired(show.getDefaultImplMessage(), true);
            }
        }
    }

    /**
     * Registers a progress listener for a file, audio or voice row that has not finished
     * downloading, then draws the current record state with updateFileState. The row's tag is set
     * to the show so callbacks can detect recycling.
     */
    private void bindFileDownload(BaseShow show, FileItemLayout binding) {
        if (show == null || show.getDefaultImplMessage() == null || binding == null) {
            return;
        }
        // Listeners for these rows are keyed by the full file server id, while loadMedia keys
        // image and video rows by getFileKey.
        String fileId = getFileServerId(show);
        DownloadTask fileRecord = getDownloadTask(show);
        binding.setTag(show);
        if (fileRecord == null || fileRecord.getState() != 3) {
            if (!downloadListeners.containsKey(show)) {
                FileDownloadListener downloadListener = new FileDownloadListener() {
                    @Override
                    public void onProgress(DownloadTask task, long offset, long total, long speed) {
                        // Progress is posted only while the view still shows this item;
                        // showFileProgress itself does not recheck the tag.
                        if (show.equals(binding.getTag())) {
                            ApplicationUtil.runOnMain(() -> showFileProgress(binding, task));
                        }
                    }

                    @Override
                    public void onSuccess(DownloadTask task) {
                        // Posted whatever the current tag is, because onFileDownloaded checks the
                        // tag itself before changing the view.
                        ApplicationUtil.runOnMain(() -> onFileDownloaded(show, binding, task));
                        FileTranslateHelper.attachListener(fileId, this);
                        downloadListeners.remove(show);
                    }

                    @Override
                    public void onFail(DownloadTask downloadTask, int errorCode, String errorMsg) {
                        // The deleted flag is set only for error 11 and only while the view still
                        // shows this item; any failure posts a reset to the arrow state.
                        if (show.equals(binding.getTag()) && errorCode == 11) {
                            show.setDeletedFromServer(true);
                        }
                        ApplicationUtil.runOnMain(() -> showFileIdle(show, binding));
                    }

                    // Hides all progress and the arrow, records the saved path on the show, and
                    // asks loadFileIcon for a preview taken from the local file.
                    private void onFileDownloaded(BaseShow show, FileItemLayout fileItem, DownloadTask task) {
                        if (show.equals(fileItem.getTag())) {
                            fileItem.setMediaProgressVisible(false, true);
                            fileItem.setDownloadArrowVisible(false, true);
                            fileItem.setProgressTextVisible(false, true);
                            show.setFilePath(task.getSavePath());
                            loadFileIcon(show, fileItem, true);
                        }
                    }

                    private void showFileProgress(FileItemLayout fileItem, DownloadTask task) {
                        setFileProgressState(fileItem, true);
                        int progress = (int) (task.getSpeed() * 100);
                        fileItem.setMediaBgProgress(progress);
                        fileItem.setTvFrontProgress(progress);
                    }

                    private void showFileIdle(BaseShow show, FileItemLayout fileItem) {
                        if (show.equals(fileItem.getTag())) {
                            setFileProgressState(fileItem, false);
                        }
                    }
                };
                FileTranslateHelper.downloadFileTask(fileId, downloadListener);
                downloadListeners.put(show, downloadListener);
            }
        }
        // Runs whether or not a listener was registered, so a recycled view always shows the state
        // of its current show.
        updateFileState(show, binding);
    }

    /**
     * Applies the drawable only when the hash stored for this view equals the hash the request
     * started with; a view with no stored hash ignores every result.
     */
    private void applyThumbnail(Drawable drawable, MediaItemLayout mediaView, int hashCode) {
        Integer vHashCode = thumbHashes.get(mediaView.hashCode());
        if (vHashCode != null && vHashCode == hashCode) {
            mediaView.getIvBase().setImageDrawable(drawable);
        }
    }


    /**
     * Draws the bottom divider only when the next data item is another content row (type 2), so
     * the last row before a header, before the footer or at the end has none. Example: layout
     * position 5 with one header view is data index 4, so index 5 is checked.
     */
    private void updateDividerLine(FileItemLayout fileItemLayout, FilesViewHolder holder) {
        if (fileItemLayout == null || holder == null) {
            return;
        }
        int position = holder.getLayoutPosition() - getHeaderLayoutCount();
        int nextPosition = position + 1;
        if (nextPosition < getData().size()) {
            MultiItemBean<BaseShow> nextItem = getData().get(nextPosition);
            if (nextItem.getItemType() == 2) {
                fileItemLayout.setDividerLine(true);
                return;
            }
        }
        fileItemLayout.setDividerLine(false);
    }

    /**
     * Same rule as updateDividerLine, applied to a link row's divider.
     */
    private void updateLinkDivider(LinkItemLayout linkItemLayout, FilesViewHolder holder) {
        if (linkItemLayout == null || holder == null) {
            return;
        }
        int position = holder.getLayoutPosition() - getHeaderLayoutCount();
        int nextPosition = position + 1;
        if (nextPosition < getData().size()) {
            MultiItemBean<BaseShow> nextItem = getData().get(nextPosition);
            if (nextItem.getItemType() == 2) {
                linkItemLayout.setDrawDivider(true);
                return;
            }
        }
        linkItemLayout.setDrawDivider(false);
    }

    /**
     * Registers the show's play listener with AudioPlayController, has PlayerManager push the
     * current play state for this message uuid and file path to it, and records the pair so
     * releasePlayListeners or onViewRecycled can remove it later.
     */
    private void attachPlayListener(MediaShow mediaShow) {
        AudioPlayController.getInstance().addMessageListener(mediaShow.getDefaultImplMessage(), mediaShow.getPlayListener());
        PlayerManager.getInstance().syncPlayState(mediaShow.getDefaultImplMessage().getUuid(), mediaShow.getFilePath(), mediaShow.getPlayListener());
        playingMessages.put(mediaShow.getPlayListener(), mediaShow.getDefaultImplMessage());
    }

    /**
     * Draws a file row from its download record without animation (false), whereas the click paths
     * pass true. A finished record also stores the save path on the show and lets loadFileIcon use
     * the local file.
     */
    private void updateFileState(BaseShow show, FileItemLayout binding) {
        if (show == null || binding == null) {
            return;
        }
        boolean hasLocalFile = false;
        DownloadTask task = getDownloadTask(show);
        if (task != null) {
            if (task.getState() == 3) {   //加载下载完成 文件节点
                binding.setMediaProgressVisible(false, false);
                binding.setDownloadArrowVisible(false, false);
                binding.setProgressTextVisible(false, false);
                show.setFilePath(task.getSavePath());
                hasLocalFile = true;
            } else if (task.getState() == 2) {  //下载中 显示进度
                int filePro = (int) (task.getSpeed() * 100);
                binding.setMediaBgProgress(filePro);
                binding.setTvFrontProgress(filePro);
                binding.setMediaProgressVisible(true, false);
                binding.setProgressTextVisible(true, false);
                binding.setDownloadArrowVisible(false, false);
            } else {  //未下载  显示下载图标
                binding.setDownloadArrowVisible(true, false);
                binding.setProgressTextVisible(false, false);
                binding.setMediaProgressVisible(false, false);
            }

        } else {
            binding.setDownloadArrowVisible(true, false);
            binding.setProgressTextVisible(false, false);
            binding.setMediaProgressVisible(false, false);
        }
        loadFileIcon(show, binding, hasLocalFile);
    }

    /**
     * true shows the progress bar and text and hides the arrow; false shows the arrow and hides
     * both, always without animation.
     */
    private void setFileProgressState(FileItemLayout fileItem, boolean show) {
        if (fileItem == null) {
            return;
        }
        if (show) {
            fileItem.setMediaProgressVisible(true, false);
            fileItem.setProgressTextVisible(true, false);
            fileItem.setDownloadArrowVisible(false, false);
        } else {
            fileItem.setDownloadArrowVisible(true, false);
            fileItem.setProgressTextVisible(false, false);
            fileItem.setMediaProgressVisible(false, false);
        }
    }

    /**
     * In select mode the select icon is shown and checked only if the media key is in
     * selectedItems; otherwise the icon is hidden.
     */
    private void updateLinkSelection(BaseShow show, LinkItemLayout binding) {
        if (show == null || binding == null || selectionHost == null) {
            return;
        }

        if (selectionHost.isSelectMode()) {
            binding.setSelectState(true, selectedItems.containsKey(show.getMediaKey()));
        } else {
            binding.setSelectIcon(false);
        }
    }

    /**
     * Precondition: show must be an ImageVideoShow, as it is cast without a check. Draws a deleted
     * cell, the real thumbnail, a blurred placeholder, or a plain default cell, in that order of
     * priority.
     */
    private void bindMediaThumbnail(BaseShow show, MediaItemLayout mediaView, DownloadTask task) {
        if (show == null || mediaView == null) {
            return;
        }
        ImageVideoShow mShow = (ImageVideoShow) show;
        // A deleted cell gets a fixed colour, no image and the deleted flag; removing its hash
        // makes any Glide result still in flight for this view be ignored.
        if (mShow.isDeletedFromServer()) {
            mediaView.getIvBase().setBackgroundColor(Color.parseColor("#606266"));
            mediaView.getIvBase().setImageDrawable(null);
            thumbHashes.remove(mediaView.hashCode());
            mediaView.setDeleteFlag(true);
            mediaView.setLabel(false, "");
        } else {
            // The real thumbnail is loaded here only when the record is finished and
            // ImageBrowseState reports video mode; otherwise a downloaded cell still shows the
            // blurred placeholder until loadMediaContent is called from the download callback.
            if (task != null && task.getState() == 3 && ImageBrowseState.getInstance().isVideoMode()) {
                mediaView.getIvBase().setBackground(null);
                mShow.setThumbPath(task.getSavePath());
                loadMediaContent(show, mediaView);
            } else {
                mediaView.getIvBase().setScaleType(ImageView.ScaleType.CENTER_CROP);
                byte[] placeHolderThumbnail = mShow.getPlaceHolderThumbnail();
                if (placeHolderThumbnail != null && placeHolderThumbnail.length > 0) {
                    // The hash of the placeholder bytes is stored before the request, so
                    // applyThumbnail accepts only this placeholder's result for the view.
                    thumbHashes.put(mediaView.hashCode(), Arrays.hashCode(placeHolderThumbnail));
                    GlideUtils.withAppContext(mediaView.getIvBase().getContext())
                            .load(placeHolderThumbnail)
                            .override(itemSize, itemSize)
                            .transform(new BlurTransformation2())
                            .into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    applyThumbnail(resource, mediaView, Arrays.hashCode(placeHolderThumbnail));
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });
                }else {
                    // No placeholder bytes: a fixed colour and the default flag instead of any
                    // image.
                    mediaView.getIvBase().setBackgroundColor(Color.parseColor("#D0D7E3"));
                    mediaView.getIvBase().setImageDrawable(null);
                    thumbHashes.remove(mediaView.hashCode());
                    mediaView.setDefaultFlag(true);
                    mediaView.setLabel(false, "");
                }
            }
        }
    }

    /**
     * Like updateLinkSelection but through setCheckState; outside select mode the check mark is
     * hidden and unchecked.
     */
    private void updateMediaSelection(BaseShow show, MediaItemLayout binding) {
        if (show == null || binding == null) {
            return;
        }
        if (selectionHost == null) {
            return;
        }
        if (selectionHost.isSelectMode()) {
            binding.setCheckState(true, selectedItems.containsKey(show.getMediaKey()));
        } else {
            binding.setCheckState(false, false);
        }
    }

    private void updateFileSelection(BaseShow show, FileItemLayout binding) {
        if (show == null || binding == null) {
            return;
        }
        if (selectionHost == null) {
            return;
        }
        if (selectionHost.isSelectMode()) {
            binding.setSelectState(true, selectedItems.containsKey(show.getMediaKey()));
        } else {
            binding.setSelectIcon(false);
        }
    }

    /**
     * Replaces a file row's icon with a preview where one applies: images, videos and PDFs by file
     * name, audio by cover art, voice by a play-state drawable. Rows of other file types keep the
     * type icon set in convert.
     */
    private void loadFileIcon(BaseShow show, FileItemLayout binding, boolean hasLocalFile) {
        if (binding == null) {
            return;
        }
        if (show instanceof FileShow) {
            FileShow fileShow = (FileShow) show;
            // A file name that is not image, video or PDF returns early, leaving the icon
            // untouched.
            boolean isPdfPicture = FileTypeUtils.isPdfPath(fileShow.getFileName());
            if (!FileTypeUtils.isImagePath(fileShow.getFileName()) && !FileTypeUtils.isVideoPath(fileShow.getFileName()) && !isPdfPicture) {
                return;
            }
            byte[] fileThumbnail = getFileThumbnail(show);
            boolean showVideoIcon = FileTypeUtils.isVideoPath(fileShow.getFileName());
            // With no local file, or for any PDF, only the thumbnail bytes embedded in the
            // attachment are used, at a dp_31 square; PDFs are never decoded from disk here.
            if (!hasLocalFile || isPdfPicture) {
                int size = ApplicationUtil.getDimensionInt(R.dimen.dp_31);
                if (fileThumbnail != null) {
                    binding.setFileIcon(new RoundedBitmapDrawable(fileThumbnail, size, size, showVideoIcon));
                } else if (!isPdfPicture) {
                    binding.setFileIcon(ContextCompat.getDrawable(binding.getContext(), R.drawable.media_image_defualt_icon));
                }
                return;
            }
            // Preview decoding needs a BaseActivity context that is not destroyed; any other
            // context keeps the current icon.
            if (!(binding.getContext() instanceof BaseActivity) || ((BaseActivity) binding.getContext()).isDestroyed()) {
                return;
            }
            // Decodes the local file at 320 by 320, center cropped, and wraps it in
            // RoundedBitmapDrawable with a video marker for video names.
            GlideUtils.withAppContext(binding.getContext())
                    .asBitmap()
                    .override(320, 320)
                    .centerCrop()
                    .load(fileShow.getFilePath())
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // The row may have been recycled while decoding, so the icon is set
                            // only if its tag is still this show.
                            if (binding.getTag().equals(show)) {
                                RoundedBitmapDrawable bitmapDrawable = new RoundedBitmapDrawable(resource, showVideoIcon);
                                binding.setFileIcon(bitmapDrawable);
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        } else if (show instanceof AudioShow) {
            AudioShow audioShow = (AudioShow) show;
            // Cover art is extracted only when checking is still enabled, the stored head path is
            // not a regular file and the audio is on disk; if no usable cover results, checking is
            // turned off so later binds skip extraction.
            if (audioShow.isNeedCheckHeadPath() && !AppFileUtils.isRegularFile(audioShow.getHeadPath()) && hasLocalFile) {
                MusicInfo musicInfo = FileOpenUtil.getMusicInfo(audioShow.getFilePath(), true);
                if (musicInfo != null) {
                    audioShow.setHeadPath(musicInfo.coverPic);
                }
                if (!AppFileUtils.isRegularFile(audioShow.getHeadPath())) {
                    audioShow.setNeedCheckHeadPath(false);
                }
            }
            // The drawable receives the head path even when it points to no file.
            binding.setFileIcon(new AudioCoverDrawable(audioShow.getHeadPath()));
        } else if (show instanceof VoiceShow) {
            binding.setFileIcon(new VoiceHeadDrawable(VoiceHeadDrawable.AUDIO_STATUS.play, binding.getIvIcon()));
        }
    }

    /**
     * Shows the actual image or video thumbnail from mShow.getThumbPath() and sets the GIF, video
     * and duration flags. Precondition: imShow is an ImageVideoShow, as it is cast without a
     * check.
     */
    @SuppressLint("CheckResult")
    private void loadMediaContent(BaseShow imShow, MediaItemLayout mediaView) {
        if (imShow == null || mediaView == null) {
            return;
        }
        ImageVideoShow mShow = (ImageVideoShow) imShow;
        mediaView.getIvBase().setScaleType(ImageView.ScaleType.CENTER_CROP);
        // GIFs go through ViewImageLoader rather than Glide and record no hash; onViewRecycled
        // cancels GIF cells through ImageLoader.
        if (mShow.isGif()) {
            mediaView.setGifFlag(true);
            mediaView.setLabel(false, "");
            ViewImageLoader.getInstance().display(mShow.getThumbPath(), mediaView.getIvBase(),
                    Collections.singletonList(Performance.isFlagEnabled(2)),
                    null);
        } else {
            if (mShow.isImage()) {
                mediaView.setVideoFlag(false);
                mediaView.setLabel(false, "");
            } else {
                mediaView.setVideoFlag(true);
                mediaView.setLabel(true, mShow.getDurationStr());
            }
            // The path's hash is stored before the request, so only a result for this path reaches
            // the view through applyThumbnail.
            thumbHashes.put(mediaView.hashCode(), mShow.getThumbPath().hashCode());
            String mediaKey = mShow.getThumbPath();
            // Spoiler cells skip Glide and hand the path to the image view's own spoiler
            // rendering; tapping the cell clears the spoiler and rebinds.
            if (!mShow.isSpoiler()) {
                mediaView.getIvBase().setSpoilerState(false);
                try {
                    GlideRequest<Drawable> requestBuilder = GlideUtils.withView(mediaView.getIvBase()).load(mediaKey);
                    byte[] placeHolderThumbnail = mShow.getPlaceHolderThumbnail();

                    // The blurred placeholder bytes become Glide's thumbnail request, shown until
                    // the full image at the same size arrives.
                    if (placeHolderThumbnail != null && placeHolderThumbnail.length > 0) {
                        GlideRequest<Drawable> tempSetting = GlideUtils.withView(mediaView.getIvBase()).load(placeHolderThumbnail)
                                .override(itemSize, itemSize)
                                .transform(new BlurTransformation2()); // 高斯模糊
                        requestBuilder.thumbnail(tempSetting);
                    }
                    //加载本地的 图片或者视频封面 path
                    requestBuilder.override(itemSize, itemSize)
                            .into(new CustomTarget<Drawable>() {
                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }

                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    applyThumbnail(resource, mediaView, mShow.getThumbPath().hashCode());
                                }
                            });
                } catch (Exception e) {
                    // A failure while building the request is logged and the cell keeps what it
                    // already shows.
                    LogUtils.error(tag, "FilesAdapter->flushMediaContent: " + e.getMessage());
                }

            } else {
                mediaView.getIvBase().setSpoilerState(true);
                mediaView.getIvBase().setImage(mShow.getThumbPath());

            }

        }
    }

    /**
     * Precondition: the message attachment is a FileAttachment, as it is cast without a check;
     * returns null only when there is no show or message.
     */
    private String getFileServerId(BaseShow show) {
        if (show == null || show.getDefaultImplMessage() == null) {
            return null;
        }
        return ((FileAttachment) show.getDefaultImplMessage().getAttachment()).getServerId();
    }

    /**
     * Looks up the download record by the message's userId, the show's dialog id and the file
     * server id; an empty server id gives null.
     */
    private DownloadTask getDownloadTask(BaseShow show) {
        if (show == null) {
            return null;
        }
        String fileId = getFileServerId(show);
        if (!TextUtils.isEmpty(fileId)) {
            return FileTranslateHelper.getFileRecord(show.getDefaultImplMessage().userId, show.getDialogId(), fileId);
        }
        return null;
    }

    /**
     * Same lookup as getDownloadTask but keyed by getFileKey, so image and video rows find their
     * thumbnail record.
     */
    private DownloadTask getThumbDownloadTask(BaseShow show) {
        if (show == null) {
            return null;
        }
        String fileKey = getFileKey(show);
        if (!TextUtils.isEmpty(fileKey)) {
            return FileTranslateHelper.getFileRecord(show.getDefaultImplMessage().userId, show.getDialogId(), fileKey);
        }
        return null;
    }

    /**
     * Unlike getFileServerId this checks the attachment type and returns null for anything that is
     * not a FileAttachment.
     */
    private byte[] getFileThumbnail(BaseShow show) {
        if (show == null || show.getDefaultImplMessage() == null) {
            return null;
        }
        Attachment attachment = show.getDefaultImplMessage().getAttachment();
        if (attachment instanceof FileAttachment) {
            return ((FileAttachment) attachment).getThumbnail();
        }
        return null;
    }

    /**
     * Sets a voice row's size text to its duration followed by the sender's name, or the localized
     * self label for the current user's own messages. Other senders' names arrive asynchronously
     * through ChatInfoManager.
     */
    private void updateVoiceSize(BaseShow show, FileItemLayout binding) {
        if (show == null || show.getDefaultImplMessage() == null || binding == null || !(show instanceof VoiceShow)) {
            return;
        }
        VoiceShow voiceShow = (VoiceShow) show;
        RowImMessage defaultImplMessage = voiceShow.getDefaultImplMessage();
        String dialogId = defaultImplMessage.getDialogId();
        // The from-user id is parsed as an int, so a non-numeric id throws NumberFormatException.
        int readTime = Integer.parseInt(defaultImplMessage.getFromUserId());
        Conversation conversation = ConversationRouter.getInstance(CurrentUser.getUserId()).getConversation(dialogId, true);
        if (CurrentUser.getUserId() == readTime) {
            String selfName = ApplicationUtil.getResString(R.string.group_you);
            binding.setSize(voiceShow.getDuration() + " " + selfName);
            return;
        }
        // Without a conversation no lookup is made and the size text is left as the recycled view
        // had it.
        if (conversation == null) {
            return;
        }
        ChatInfoManager.ChatInfoListener nameListener = new ChatInfoManager.ChatInfoListener() {
            @Override
            public void onNameMapChanged(@NonNull String oldImId, @NonNull Map<Integer, String> resultMap) {
                String name = resultMap.get(readTime);
                // The name may arrive after the view was rebound, so it is applied only while the
                // tag is still this show and the name is non-empty.
                if (!show.equals(binding.getTag())) {
                    return;
                }
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                binding.setSize(voiceShow.getDuration() + " " + name);

            }
            @Override
            public void onUserTypeMapChanged(@NonNull String dialogOrGroupId, @NonNull Map<Integer, Integer> usertypeMap) {
            }

            @Override
            public void onCertifiedMapChanged(@NonNull String dialogOrGroupId, @NonNull Map<Integer, Boolean> certifiedMap) {
            }

            @Override
            public void onSuspiciousMapChanged(@NonNull String dialogOrGroupId, @NonNull Map<Integer, Long> suspiciousMap) {
            }

            @Override
            public void onAppLogicIdMapChanged(@NonNull String dialogOrGroupId, @NonNull Map<Integer, String> appLogicIdMap) {
            }
        };
        // Group chats pass conversation.getReadTime() cast to int as the second argument; single
        // chats look the name up by dialog id.
        if (conversation.isGroupChat()) {
            ChatInfoManager.getInstance().getSingleNameFromGroupAsync(CurrentUser.getUserId(), (int) conversation.getReadTime(), readTime, nameListener);
        } else {
            ChatInfoManager.getInstance().getSingleNameFromSingleChatAsync(CurrentUser.getUserId(), dialogId, readTime, nameListener);
        }
    }


    /**
     * Precondition: the attachment is a FileAttachment. Image and video attachments prefer their
     * thumbnail server id, and an empty one falls back to the full server id, as does every other
     * attachment type.
     */
    private String getFileKey(BaseShow show) {
        if (show == null || show.getDefaultImplMessage() == null) {
            return null;
        }
        FileAttachment attachment = (FileAttachment) show.getDefaultImplMessage().getAttachment();
        String fileKey = "";
        if ((attachment instanceof ImageAttachment) || (attachment instanceof VideoAttachment)) {
            fileKey = attachment.getThumbServerId();
        }
        return TextUtils.isEmpty(fileKey) ? attachment.getServerId() : fileKey;
    }
    //</editor-fold>

    //<editor-fold desc="选择">

    private void toggleFileSelection(MultiItemBean<BaseShow> mediaItemInfo, FileItemLayout binding) {
        // Flips the row's membership in selectedItems and its select icon together, then has the
        // host refresh; a row without data is ignored.
        BaseShow data = mediaItemInfo.getData();
        if (data == null) {
            return;
        }
        if (selectedItems.containsKey(data.getMediaKey())) {
            binding.setSelectState(true, false);
            selectedItems.remove(data.getMediaKey());
        } else {
            binding.setSelectState(true, true);
            selectedItems.put(data.getMediaKey(), mediaItemInfo);
        }
        selectionHost.refreshData();
    }

    private void toggleLinkSelection(MultiItemBean<BaseShow> mediaItemInfo, LinkItemLayout binding) {

        // Same toggle as toggleFileSelection for a link row.
        BaseShow data = mediaItemInfo.getData();
        if (data == null) {
            return;
        }
        if (selectedItems.containsKey(data.getMediaKey())) {
            binding.setSelectState(true, false);
            selectedItems.remove(data.getMediaKey());
        } else {
            binding.setSelectState(true, true);
            selectedItems.put(data.getMediaKey(), mediaItemInfo);
        }
        selectionHost.refreshData();
    }

    private void toggleMediaSelection(MultiItemBean<BaseShow> mediaItemInfo, MediaItemLayout binding) {
        // Same toggle for an image or video cell, through setCheckState.
        BaseShow data = mediaItemInfo.getData();
        if (data == null) {
            return;
        }
        if (selectedItems.containsKey(data.getMediaKey())) {
            binding.setCheckState(true, false);
            selectedItems.remove(data.getMediaKey());
        } else {
            binding.setCheckState(true, true);
            selectedItems.put(data.getMediaKey(), mediaItemInfo);
        }
        selectionHost.refreshData();
    }

    /**
     * Clicks are debounced and either toggle selection or run handleFileClick; with no
     * selectionHost a click does nothing.
     */
    private void bindFileListeners(BaseShow show, MultiItemBean<BaseShow> mediaItemInfo, FileItemLayout binding) {
        if (binding == null || show == null || mediaItemInfo == null) {
            return;
        }
        binding.setOnClickListener(new DebouncedClickListener<Object>() {
            @Override
            protected void onSafeClick(View view) {
                if (selectionHost == null) return;
                if (selectionHost.isSelectMode()) {
                    toggleFileSelection(mediaItemInfo, binding);
                } else {
                    handleFileClick(show, binding);
                }
            }
        });
        // The long click is consumed only if showItemMenu reports it handled.
        binding.setOnLongClickListener(view -> onFileLongClick(show, mediaItemInfo, binding, view));
    }


    private void bindLinkListeners(BaseShow show, MultiItemBean<BaseShow> mediaItemInfo, LinkItemLayout binding) {
        if (binding == null || show == null || mediaItemInfo == null) {
            return;
        }
        // Link clicks use a plain listener, not the debounced one used for file and media rows.
        binding.setOnClickListener(view -> onLinkClick(mediaItemInfo, binding, show, view));
        binding.setOnLongClickListener(view -> onLinkLongClick(show, mediaItemInfo, binding, view));
    }

    private void bindMediaListeners(FilesViewHolder holder, BaseShow show, MultiItemBean<BaseShow> mediaItemInfo, MediaItemLayout binding) {
        if (binding == null || show == null || mediaItemInfo == null) {
            return;
        }
        // The holder is captured so the cell can be rebound after a spoiler is revealed.
        binding.setOnClickListener(new DebouncedClickListener<Object>() {
            @Override
            protected void onSafeClick(View view) {
                if (selectionHost == null) return;
                if (selectionHost.isSelectMode()) {
                    toggleMediaSelection(mediaItemInfo, binding);
                } else {
                    if (show instanceof ImageVideoShow) {
                        ImageVideoShow mShow = (ImageVideoShow) show;
                        historyFragment.openImageBrowser(mShow, binding);
                        // A spoiler is cleared on first open, and notifyItemChanged rebinds the
                        // cell so loadMediaContent takes the non-spoiler path.
                        if (mShow.isSpoiler()) {
                            mShow.setSpoiler(false);
                            notifyItemChanged(holder.getBindingAdapterPosition());
                        }
                    }
                }
            }
        });
        binding.setOnLongClickListener(view -> onMediaLongClick(show, mediaItemInfo, binding, view));
    }

    /**
     * The menu item id is ignored; choosing any item only toggles this row, and only in select
     * mode.
     */
    private void onFileMenuItem(MultiItemBean mediaItemInfo, FileItemLayout binding, Integer itemId) {
        if (selectionHost.isSelectMode()) {
            toggleFileSelection(mediaItemInfo, binding);
        }
    }

    private boolean onFileLongClick(BaseShow show, MultiItemBean mediaItemInfo, FileItemLayout binding, View view) {
        if (historyFragment != null) {
            // Files and media pass 2 to showItemMenu and links pass 1; the menu is anchored on the
            // row's parent view.
            return historyFragment.showItemMenu(show, 2, ((View) view.getParent()), itemId -> onFileMenuItem(mediaItemInfo, binding, itemId));
        }
        return false;
    }

    private void onLinkClick(MultiItemBean<BaseShow> mediaItemInfo, LinkItemLayout binding, BaseShow show, View view) {
        if (selectionHost == null) return;
        if (selectionHost.isSelectMode()) {
            toggleLinkSelection(mediaItemInfo, binding);
        } else {
            if (show instanceof LinkShow) {
                LinkShow mShow = (LinkShow) show;
                historyFragment.openLink(mShow);
            }
        }
    }

    private void onLinkMenuItem(MultiItemBean mediaItemInfo, LinkItemLayout binding, Integer itemId) {
        if (selectionHost.isSelectMode()) {
            toggleLinkSelection(mediaItemInfo, binding);
        }
    }

    private boolean onLinkLongClick(BaseShow show, MultiItemBean mediaItemInfo, LinkItemLayout binding, View view) {

        if (historyFragment != null) {
            return historyFragment.showItemMenu(show, 1, ((View) view.getParent()), itemId -> onLinkMenuItem(mediaItemInfo, binding, itemId));
        }
        return false;
    }

    private void onMediaMenuItem(MultiItemBean mediaItemInfo, MediaItemLayout binding, Integer itemId) {
        if (selectionHost.isSelectMode()) {
            toggleMediaSelection(mediaItemInfo, binding);
        }
    }

    private boolean onMediaLongClick(BaseShow show, MultiItemBean<BaseShow> mediaItemInfo, MediaItemLayout binding, View view) {

        if (historyFragment != null) {
            return historyFragment.showItemMenu(show, 2, ((View) view.getParent()), itemId -> onMediaMenuItem(mediaItemInfo, binding, itemId));
        }
        return false;
    }

    /**
     * Sets the image, video and GIF flags and the duration label from the show before loadMedia
     * starts the thumbnail work; anything that is not an ImageVideoShow is ignored.
     */
    private void bindMediaView(BaseShow imShow, MediaItemLayout mediaView) {
        if (imShow instanceof ImageVideoShow && mediaView != null) {
            ImageVideoShow show = (ImageVideoShow) imShow;
            if (show.isImage()) {
                mediaView.setVideoFlag(false);
                mediaView.setLabel(false, "");
                mediaView.setGifFlag(show.isGif());
            } else {
                mediaView.setVideoFlag(true);
                mediaView.setLabel(true, show.getDurationStr());
            }
            loadMedia(show, mediaView);
        }
    }

    //</editor-fold>


    public void setBindingPaused(boolean paused) {
        // Has effect only on later onBindViewHolder calls; the caller must notify the adapter for
        // visible rows to change.
        bindingPaused = paused;
    }


    public void setSelectedItems(Map<String, MultiItemBean<BaseShow>> selectedItems) {
        // Keeps the given map itself, so later toggles and clearSelection act on the caller's map.
        this.selectedItems = selectedItems;
    }

    /**
     * Passes every registered listener to FileTranslateHelper.attachListener with the show's
     * getFileKey; the map itself is left intact, and clearDownloads empties it afterwards.
     */
    public void releaseDownloadListeners() {
        for (Map.Entry<BaseShow, FileDownloadListener> entry : downloadListeners.entrySet()) {
            String fileKey = getFileKey(entry.getKey());
            FileTranslateHelper.attachListener(fileKey, entry.getValue());
        }
    }

    public void releasePlayListeners() {
        // Only layouts 5 and 4, the voice and audio layouts registered in initHeader, hold play
        // listeners; any other layout does nothing.
        switch (layoutId) {
            case 5:
            case 4:
                for (AudioPlayListener playListener : playingMessages.keySet()) {
                    AudioPlayController.getInstance().removeMessageListener(playingMessages.get(playListener), playListener);
                }
                playingMessages.clear();
                break;
        }
    }

    /**
     * Releases the listeners first and then empties the map, so later binds register new ones.
     */
    public void clearDownloads() {
        if (downloadListeners == null) return;
        releaseDownloadListeners();
        downloadListeners.clear();
    }

    public void clearSelection() {
        // Clears in place, so a map handed in through setSelectedItems is emptied for its owner
        // too.
        selectedItems.clear();
    }

    @Override
    protected void convert(FilesViewHolder holder, MultiItemBean<BaseShow> item) {
        holder.setShow(item.getData());
        // The root view's tag holds the adapter position, while the inner item layouts carry the
        // show as their tag.
        holder.itemView.setTag(holder.getAdapterPosition());
        // An empty data list is reported on each bind that finds it so, and the switch still runs.
        if (getData() != null && getData().size() == 0) {
            LogUtils.debug(tag, " baseshow is null");
            if (emptyListener != null) {
                emptyListener.onEmpty();
            }
        }
        switch (holder.getItemViewType()) {

            case 1:
                GroupHeadView groupHeadView = holder.itemView.findViewById(R.id.group_head_view);
                HeaderTextDrawable headerTextDrawable = groupHeadView.getDrawable();
                // The header drawable is created once per view and reused after recycling, so only
                // its text changes per bind.
                if (null == headerTextDrawable) {
                    headerTextDrawable = new HeaderTextDrawable();
                    groupHeadView.setDrawable(headerTextDrawable);
                }
                headerTextDrawable.setText(item.getTag());

                break;
            case 3:
                bindFooter(holder);
                break;
            case 2:
                BaseShow value = item.getData();
                if (value == null) {
                    break;
                }
                if (value instanceof ImageVideoShow) {
                    // Three cells per row share the screen width less dp_4; for example a 1080 px
                    // screen with dp_4 at 12 px gives (1080 - 12) / 3 = 356 px, used as the cell
                    // height and the Glide size.
                    itemSize = (ScreenUtil.getScreenWidth() - ApplicationUtil.getDimensionInt(R.dimen.dp_4)) / 3;
                    holder.getView(R.id.ll_image_video_item_root).getLayoutParams().height = itemSize;
                    MediaItemLayout mediaView = holder.getView(R.id.media_layout);
                    updateMediaSelection(value, mediaView);
                    bindMediaListeners(holder, value, item, mediaView);
                    bindMediaView(value, mediaView);

                } else if (value instanceof FileShow) {
                    FileShow shoFileShow = (FileShow) value;
                    FileItemLayout fileLayout = holder.getView(R.id.file_layout);
                    bindFileListeners(value, item, fileLayout);
                    updateFileSelection(value, fileLayout);
                    String fileType = shoFileShow.getFileName();
                    int fileResId = FileTypeUtils.getIconResFromPath(fileType);
                    // The type icon is set before bindFileDownload, whose updateFileState can
                    // replace it with a preview.
                    fileLayout.setFileIcon(ContextCompat.getDrawable(fileLayout.getContext(), fileResId));
                    bindFileDownload(value, fileLayout);
                    fileLayout.setName(fileType);
                    fileLayout.setSize(FileUtil.formatSize(shoFileShow.getFileSize()));
                    updateDividerLine(fileLayout, holder);
                } else if (value instanceof AudioShow) {
                    AudioShow shoFileShow = (AudioShow) value;
                    FileItemLayout fileLayout = holder.getView(R.id.file_layout);
                    if (shoFileShow.getDefaultImplMessage() != null) {
                        // The show keeps only a soft reference to the icon view, so it can update
                        // the play or pause icon without holding the recycled view strongly.
                        shoFileShow.setShowPauseOrPlayViewSoft(new SoftReference<>(fileLayout.getIvIcon()));
                        attachPlayListener(shoFileShow);
                    }
                    bindFileListeners(value, item, fileLayout);
                    updateFileSelection(value, fileLayout);
                    bindFileDownload(value, fileLayout);
                    fileLayout.setName(shoFileShow.getMusicName());
                    fileLayout.setSize(shoFileShow.getSinger());
                    updateDividerLine(fileLayout, holder);
                } else if (value instanceof VoiceShow) {
                    VoiceShow shoFileShow = (VoiceShow) value;
                    FileItemLayout fileLayout = holder.getView(R.id.file_layout);
                    if (shoFileShow.getDefaultImplMessage() != null) {
                        shoFileShow.setShowPauseOrPlayViewSoft(new SoftReference<>(fileLayout.getIvIcon()));
                        attachPlayListener(shoFileShow);
                    }
                    bindFileListeners(value, item, fileLayout);
                    updateFileSelection(value, fileLayout);
                    bindFileDownload(value, fileLayout);
                    // Voice rows show the send time as their name, and updateVoiceSize fills the
                    // size text.
                    fileLayout.setName(shoFileShow.getSendTime());
                    updateVoiceSize(value, fileLayout);
                    updateDividerLine(fileLayout, holder);

                } else if (value instanceof LinkShow) {
                    LinkShow mShow = (LinkShow) value;
                    LinkItemLayout mLinkLayout = holder.getView(R.id.link_layout);
                    bindLinkListeners(value, item, mLinkLayout);
                    updateLinkSelection(value, mLinkLayout);
                    // Link rows are filled only when the URL is non-empty; otherwise the recycled
                    // view keeps its previous texts.
                    if (!TextUtils.isEmpty(mShow.getUrlLink())) {
                        String curString = mShow.getUrlLink();
                        mLinkLayout.setTvFirst(curString);
                        DefaultImplMessage defaultImplMessage = mShow.getDefaultImplMessage();
                        if (defaultImplMessage.getMsgTypeEnum() == MsgTypeEnum.text) {
                            String realShowText = defaultImplMessage.getRealShowText();
                            if (!TextUtils.isEmpty(realShowText)) {
                                // The body text is cut to 120 characters, while the entity list is
                                // passed in full.
                                int maxLen = 120;
                                if (realShowText.length() > maxLen) {
                                    realShowText = realShowText.substring(0, maxLen);
                                }
                                mLinkLayout.setSecondTextWithEntities((int) defaultImplMessage.userId,
                                        realShowText, defaultImplMessage.getLocalMsgContentBean().getInnerTextEntityList());
                            }

                        } else {
                            // Non-text messages use their caption instead, when it has content.
                            ImContentData.CaptionBean captionBean = defaultImplMessage.getCaptionBean();
                            if (captionBean != null && !TextUtils.isEmpty(captionBean.getContent())) {
                                mLinkLayout.setSecondTextWithEntities((int) defaultImplMessage.userId,
                                        captionBean.getContent(), captionBean.getInnerTextEntityList());
                            }
                        }

                        mShow.setLinkType(LinkHandler.getLinkEntityType(defaultImplMessage));
                        String tempString = curString.toLowerCase();
                        boolean needAppendPrefix = (mShow.getLinkType() == 1 || mShow.getLinkType() == 11)
                                && (!tempString.startsWith("http://")
                                && !tempString.startsWith("https://")
                                && !LinkHandler.isSchemeLink(tempString));
                        String thirdString = needAppendPrefix ? "http://" + mShow.getUrlLink() : mShow.getUrlLink();
                        mLinkLayout.setTvThird(thirdString);
                    }
                    updateLinkDivider(mLinkLayout, holder);
                }
                break;
        }
    }

    /**
     * Linear scan by equals over the data list. A show that is not found returns 0, the same as
     * the first item, and a null show throws.
     */
    public int indexOfShow(BaseShow show) {
        List<MultiItemBean<BaseShow>> data = this.getData();
        for (int i = 0; i < data.size(); i++) {
            MultiItemBean<BaseShow> multiItemBean = data.get(i);
            if (show.equals(multiItemBean.getData())) {
                return i;
            }
        }
        return 0;


    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Toggles selection for the row at the holder's adapter position and plays haptic feedback;
     * FileShow, AudioShow, VoiceShow and any other show type share the file-layout branch.
     */
    public void toggleSelectionAt(FilesViewHolder holder) {
        int position = holder.getAdapterPosition();
        MultiItemBean<BaseShow> itemInfo = getData().get(position);
        BaseShow shom = itemInfo.getData();
        if (shom == null) {
            return;
        }
        if (shom instanceof ImageVideoShow) {
            MediaItemLayout mediaView = holder.getView(R.id.media_layout);
            toggleMediaSelection(itemInfo, mediaView);
            mediaView.performHapticFeedback(3);
        } else if (shom instanceof LinkShow) {
            LinkItemLayout layout = holder.getView(R.id.link_layout);
            toggleLinkSelection(itemInfo, layout);
            layout.performHapticFeedback(3);
        } else {
            FileItemLayout layout = holder.getView(R.id.file_layout);
            toggleFileSelection(itemInfo, layout);
            layout.performHapticFeedback(3);
        }
    }

    @Override
    protected void initHeader() {
        // Header (1) and footer (3) layouts are always registered; the single content type 2 gets
        // the layout matching layoutId, and any value outside 1 to 5 registers no content layout.
        addItemType(1, R.layout.media_group_head);
        addItemType(3, R.layout.layout_refresh_footer);
        switch (layoutId) {
            case 1:
                addItemType(2, R.layout.item_show_media_image_video);
                break;
            case 2:
                addItemType(2, R.layout.item_show_media_file);
                break;
            case 5:
                addItemType(2, R.layout.item_show_media_voice);
                break;
            case 3:
                addItemType(2, R.layout.item_show_media_link);
                break;
            case 4:
                addItemType(2, R.layout.item_show_media_audio);
                break;
        }
    }

    @Override
    public void onBindViewHolder(FilesViewHolder holder, int position) {
        if (holder.getItemViewType() == 2) {
            // Data index is the layout position minus the header view count, as in
            // updateDividerLine.
            BaseShow shom = mData.get(holder.getLayoutPosition() - getHeaderLayoutCount()).getData();
            if (shom != null) {
                if (shom instanceof ImageVideoShow) {
                    MediaItemLayout imageVideoLayout = holder.getView(R.id.media_layout);
                    ViewKt.setInvisible(imageVideoLayout, bindingPaused);

                } else if (shom instanceof FileShow) {
                    FileItemLayout fileItemLayout = holder.getView(R.id.file_layout);
                    ViewKt.setInvisible(fileItemLayout, bindingPaused);
                } else if (shom instanceof AudioShow) {
                    FileItemLayout fileItemLayout = holder.getView(R.id.file_layout);
                    ViewKt.setInvisible(fileItemLayout, bindingPaused);
                } else if (shom instanceof VoiceShow) {
                    FileItemLayout fileItemLayout = holder.getView(R.id.file_layout);
                    ViewKt.setInvisible(fileItemLayout, bindingPaused);
                } else if (shom instanceof LinkShow) {
                    LinkItemLayout linkItemLayout = holder.getView(R.id.link_layout);
                    ViewKt.setInvisible(linkItemLayout, bindingPaused);
                }

                View placeholder = holder.getView(R.id.placeholder_bg);
                ViewKt.setVisible(placeholder, bindingPaused);
            }

        }
        // Paused rows are not bound at all, so no images load and no download listeners register
        // until the rows are bound again.
        if (bindingPaused) {
            return;
        }
        super.onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull FilesViewHolder holder, int position, @NonNull List<Object> payloads) {

        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            //进行对于不一样收据项的更新
            LogUtils.debug(tag, " onBindViewHolder payloads isn't empty");
            FrameLayout flProgress = holder.getView(R.id.fl_progress);
            if (payloads.get(0) instanceof Integer && flProgress != null) {
                switch ((Integer) payloads.get(0)) {
                    case 1:
                        MediaRoundProgress mediaProgress = holder.getView(R.id.media_progress);
                        MultiItemBean<BaseShow> itemBean = getData().get(position);
                        if (itemBean == null) {
                            break;
                        }
                        BaseShow baseShow = itemBean.getData();
                        if (baseShow == null) {
                            break;
                        }
                        LogUtils.debug(tag, " baseShow.getDownloadProgress():" + baseShow.getDownloadProgress());
                        // A positive progress shows the overlay; reaching 100 clears the show's
                        // downloading flag and progress, and the overlay is hidden 1000 ms later.
                        if (baseShow.getDownloadProgress() > 0) {
                            flProgress.setVisibility(View.VISIBLE);
                            mediaProgress.setProgress(baseShow.getDownloadProgress());
                            if (baseShow.getDownloadProgress() == 100) {
                                baseShow.setDownloading(false);
                                baseShow.setDownloadProgress(0);
                                holder.itemView.postDelayed(new Runnable(
                                ) {
                                    @Override
                                    public void run() {
                                        flProgress.setVisibility(View.GONE);
                                    }
                                }, 1000);
                            }
                        }
                        break;
                    case 2:
                        // Payload 2 hides the progress overlay at once.
                        flProgress.setVisibility(View.GONE);
                        break;
                }
            } else if (payloads.get(0) instanceof String) {
                MultiItemBean<BaseShow> itemBean = getData().get(position);
                if (itemBean == null) {
                    return;
                }
                BaseShow baseShow = itemBean.getData();
                if (baseShow == null) {
                    return;
                }
                if (selectionHost == null) return;
                if (selectionHost.isSelectMode()) {
                    if (baseShow instanceof ImageVideoShow) {
                        MediaItemLayout mediaItem = holder.getView(R.id.media_layout);
                        mediaItem.setCheckState(true, false);
                    } else if (baseShow instanceof FileShow) {
                        FileItemLayout itemLayout = holder.getView(R.id.file_layout);
                        itemLayout.setSelectState(true, false);
                    } else if (baseShow instanceof LinkShow) {
                        LinkItemLayout itemLayout = holder.getView(R.id.link_layout);
                        itemLayout.setSelectState(true, false);
                    } else if (baseShow instanceof AudioShow) {
                        FileItemLayout itemLayout = holder.getView(R.id.file_layout);
                        itemLayout.setSelectState(true, false);
                    } else if (baseShow instanceof VoiceShow) {
                        FileItemLayout itemLayout = holder.getView(R.id.file_layout);
                        itemLayout.setSelectState(true, false);
                    }
                } else {
                    if (baseShow instanceof ImageVideoShow) {
                        MediaItemLayout mediaItem = holder.getView(R.id.media_layout);
                        mediaItem.setCheckState(false, false);
                    } else if (baseShow instanceof FileShow) {
                        FileItemLayout itemLayout = holder.getView(R.id.file_layout);
                        itemLayout.setSelectIcon(false);
                    } else if (baseShow instanceof LinkShow) {
                        LinkItemLayout itemLayout = holder.getView(R.id.link_layout);
                        itemLayout.setSelectIcon(false);
                    } else if (baseShow instanceof AudioShow) {
                        FileItemLayout itemLayout = holder.getView(R.id.file_layout);
                        itemLayout.setSelectIcon(false);
                    } else if (baseShow instanceof VoiceShow) {
                        FileItemLayout itemLayout = holder.getView(R.id.file_layout);
                        itemLayout.setSelectIcon(false);
                    }
                }

            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull FilesViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

    }

    @Override
    public void onViewRecycled(@NonNull FilesViewHolder holder) {
        // Releases per-row resources of recycled content rows: GIF loads are cancelled, and audio
        // or voice play listeners are unregistered.
        if (holder.getItemViewType() == 2) {
            BaseShow show = holder.getShow();
            if (show instanceof ImageVideoShow) {
                ImageVideoShow mShow = (ImageVideoShow) show;
                if (mShow.isGif()) {
                    MediaItemLayout mediaItem = holder.getView(R.id.media_layout);
                    ImageLoader.getInstance().cancel(mediaItem.getIvBase(), null);
                }
            } else if (show instanceof MediaShow) {
                // A media show with no message never registered a play listener in convert, so
                // there is nothing to remove.
                if (show.getDefaultImplMessage() == null) {
                    return;
                }
                AudioPlayController.getInstance().removeMessageListener(show.getDefaultImplMessage(), ((MediaShow) show).getPlayListener());
                // entries are keyed by their play listener
                playingMessages.remove(((MediaShow) show).getPlayListener());
            }
        }
    }

    /**
     * Callback for the host to react when a bind finds the data list empty.
     */
    public interface EmptyListener {
        void onEmpty();


    }
}
