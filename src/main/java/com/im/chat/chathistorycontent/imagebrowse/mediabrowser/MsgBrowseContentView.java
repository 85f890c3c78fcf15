/*
 * Base view for one message's media in the browser. setData stores the VideoImageBean and starts
 * fetching its thumbnail and its original file. Download callbacks move to the main thread, pass
 * saved paths to the subclass through setMediaPath, and drive the mask view's progress, finished
 * and cleared states. A failed task of type 11 marks the bean as deleted on the server and
 * replaces all children with a centred "file not exist" notice. Subclasses build their content in
 * initView, which all three constructors call, and supply zoom, size and orientation behaviour;
 * the playback hooks default to no-ops.
 */
package com.im.chat.chathistorycontent.imagebrowse.mediabrowser;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.MediaBrowseUtils;
import com.im.chat.message.constant.MsgSignalStateEnum;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.widget.subscaleview.ScaleState;

/** 单条消息浏览 View。 */
public abstract class MsgBrowseContentView extends FrameLayout {

    /** 子类实现此方法。 */
    public abstract void initView(Context context);

    /** 子类实现此方法。 */
    public abstract boolean isZoomedIn();

    /** 子类实现此方法。 */
    public abstract void setMediaPath(String path, boolean isCache);

    /** 子类实现此方法。 */
    public abstract ScaleState getViewRealShowSize();

    /** 子类实现此方法。 */
    public abstract void resetOrientation();

    /**
     * Set by setData; startDownload, onDetachedFromWindow and subclasses read it without null
     * checks, so setData must run first.
     */
    VideoImageBean videoImageBean;
    /**
     * Receives download progress, finish, failure and cleared notifications; it is not assigned in
     * this class.
     */
    MsgBrowseMaskView maskView;

    /**
     * initView runs inside the super constructor chain, before the subclass's own field
     * initializers and constructor body, so a subclass's initView must not rely on those fields.
     */
    public MsgBrowseContentView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    /**
     * Listener for the preview thumbnail download; it stays null when startDownload returns early
     * or the bean has no thumbnail id.
     */
    private FileDownloadListener thumbDownloadListener;

    /**
     * Listener for the original file download; it is created whenever startDownload passes its
     * null-message check, but registered only when the original file id is non-empty.
     */
    private FileDownloadListener downloadListener;

    /**
     * Non-null once the "not exist" notice has been added; showNotExistView uses it to add the
     * notice only once.
     */
    View emptyView;

    private final String logTag = MsgBrowseContentView.class.getSimpleName();


    /**
     * 设置媒体数据并启动下载。
     */

    public void setData(VideoImageBean videoImpressDTO) {
        videoImageBean = videoImpressDTO;
        startDownload();
    }


    /**
     * Handles the thumbnail first, then the original. For each one it registers a listener, then
     * either reuses a finished task's save path or starts a new download, depending on the
     * auto-download rules and the message's signal state.
     */
    private void startDownload() {
        if (videoImageBean.getMsg() == null) {
            return;
        }

        String previewThumb = MediaBrowseUtils.getServerFileId(videoImageBean, true);
        if (!TextUtils.isEmpty(previewThumb)) {
            thumbDownloadListener = new FileDownloadListener() {

                // Runs on the main thread. It flags the bean so other code can see the server copy
                // is gone, then tells the mask that the thumbnail task (true) was cleared.
                private void markDeletedAndShowEmpty(DownloadTask task) {
                    MsgBrowseContentView.this.videoImageBean.setDeletedFromServer(true);
                    MsgBrowseContentView.this.maskView.onDownloadCleared(task, true);
                    MsgBrowseContentView.this.showNotExistView();
                }

                // A finished thumbnail goes through setMediaPath with the flag set to true, so the
                // subclass treats it as the thumbnail path.
                private void applyDownloadedPath(DownloadTask task) {
                    MsgBrowseContentView.this.setMediaPath(task.getSavePath(), true);
                }

                @Override
                public void onFail(DownloadTask task, int errorCode, String reason) {
                    // 网址源文件在服务器端已被删除
                    if (task != null && task.getType() == 11) {
                        ApplicationUtil.runOnMain(() -> markDeletedAndShowEmpty(task));
                    }

                }

                @Override
                public void onProgress(DownloadTask task, long current, long total, long speed) {

                }

                @Override
                public void onSuccess(DownloadTask task) {
                    // The thumbnail has no progress or file-type filter; any success is applied.
                    ApplicationUtil.runOnMain(() -> applyDownloadedPath(task));
                }
            };
            // The listener is registered before the existing task is looked up, so a download that
            // is already running still reports to this view.
            FileTranslateHelper.downloadFileTask(previewThumb, thumbDownloadListener);
            DownloadTask task = MediaBrowseUtils.getFileTranslateTask(previewThumb);
            // A task in state 3 already has a saved file, so its path is stored directly and no
            // download starts. Otherwise the thumbnail is fetched only when auto-download is
            // enabled for the message and its signal state is normal; any other state is just
            // logged.
            if (task != null && task.getState() == 3) {
                videoImageBean.setThumbPath(task.getSavePath());
            } else if (MediaBrowseUtils.isAutoDownloadEnabled(videoImageBean.getMsg())) {
                if (videoImageBean.getMsg().getMsgSignalStateEnum() == MsgSignalStateEnum.normal.getValue()) {
                    FileTranslateHelper.downloadData(videoImageBean.getMsg(), previewThumb);
                } else {
                    LogUtils.debug(logTag, "getMsgSignalStateEnum():" + videoImageBean.getMsg().getMsgSignalStateEnum());
                }
            }
        }

        // Passing false selects the original file's id instead of the thumbnail's.
        String originalFile = MediaBrowseUtils.getServerFileId(videoImageBean, false);
        downloadListener = new FileDownloadListener() {
            private void markDeletedAndShowEmpty(DownloadTask task) {
                MsgBrowseContentView.this.videoImageBean.setDeletedFromServer(true);
                // The false flag tells the mask that the original file (not the thumbnail) was
                // cleared.
                MsgBrowseContentView.this.maskView.onDownloadCleared(task, false);
                MsgBrowseContentView.this.showNotExistView();
            }

            private void reportProgress(DownloadTask task, long current, long total) {
                MsgBrowseContentView.this.maskView.onDownloadProgress(task,
                        false, current, total);
            }

            private void applyDownloadedFile(DownloadTask task) {
                MsgBrowseContentView.this.setMediaPath(task.getSavePath(), false);
                MsgBrowseContentView.this.maskView.onDownloadFinished(task, false);
            }

            @Override
            public void onFail(DownloadTask task, int errorCode, String reason) {
                // 网址源文件在服务器端已被删除
                if (task != null && task.getType() == 11) {
                    ApplicationUtil.runOnMain(() -> markDeletedAndShowEmpty(task));
                }
            }

            @Override
            public void onProgress(DownloadTask task, long current, long total, long speed) {
                // Progress is dropped when the task is null; otherwise current and total bytes go
                // to the mask on the main thread.
                if (task != null) {
                    ApplicationUtil.runOnMain(() -> {
                        // 查看原图或原文件才显示进度条，预览图下载没有进度
                        reportProgress(task, current, total);
                    });
                }
            }

            @Override
            public void onSuccess(DownloadTask task) {
                // Only image entries apply the downloaded original here; other file types are
                // ignored even when their download succeeds.
                if (task == null
                        || videoImageBean.getFileType() != VideoImageBean.TYPE_IMAGE) {
                    return;
                }
                // 查看原图或原文件
                ApplicationUtil.runOnMain(() -> applyDownloadedFile(task));

            }

        };

        if (!TextUtils.isEmpty(originalFile)) {
            FileTranslateHelper.downloadFileTask(originalFile, downloadListener);
            DownloadTask task = MediaBrowseUtils.getFileTranslateTask(originalFile);
            // Same state-3 shortcut as for the thumbnail: an existing saved copy becomes the file
            // path without a new download.
            if (task != null && task.getState() == 3) {
                videoImageBean.setFilePath(task.getSavePath());
            } else {
                // Auto-downloading the original is decided only for image entries; for other types
                // nothing starts and the mask is not notified.
                if (videoImageBean.getFileType() == VideoImageBean.TYPE_IMAGE) {

                    // Image messages use the file size rule and file messages use the media size
                    // rule; any other message type leaves this false, so the mask is told the
                    // download failed.
                    boolean shouldDownload = false;
                    if (videoImageBean.getMsg() != null && videoImageBean.getMsg().getMsgTypeEnum() == MsgTypeEnum.image) {
                        shouldDownload = MediaBrowseUtils.canAutoDownloadFile(videoImageBean.getSize(), videoImageBean.getMsg());
                    } else if (videoImageBean.getMsg() != null && videoImageBean.getMsg().getMsgTypeEnum() == MsgTypeEnum.file) {
                        shouldDownload = MediaBrowseUtils.canAutoDownloadMedia(videoImageBean.getSize(), videoImageBean.getMsg());
                    }
                    if (shouldDownload) {
                        // getMsg() cannot be null here because startDownload returns early when it
                        // is.
                        if (videoImageBean.getMsg().getMsgSignalStateEnum() == MsgSignalStateEnum.normal.getValue()) {
                            FileTranslateHelper.downloadData(videoImageBean.getMsg(), originalFile);
                        } else {
                            LogUtils.debug(logTag, "getMsgSignalStateEnum():" + videoImageBean.getMsg().getMsgSignalStateEnum());
                        }
                    } else {
                        maskView.onDownloadFailed(originalFile);
                    }
                }
            }
        }

    }

    /**
     * Calling this again does nothing. The child count is read before the notice is added, so only
     * the earlier children are hidden.
     */
    public void showNotExistView() {
        if (emptyView == null) {
            for (int i = 0, len = this.getChildCount(); i < len; i++) {
                View v = this.getChildAt(i);
                v.setVisibility(View.GONE);
            }
            View v = createNotExistView(getContext());
            addView(v);
            emptyView = v;
        }
    }

    /**
     * Builds a vertical, centred layout with the deleted-media icon above a grey tip text. The
     * same wrap-content params object is used for both children.
     */
    private View createNotExistView(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        ImageView image = new ImageView(context);
        image.setImageResource(R.drawable.media_delete_by_server);

        TextView tips = new TextView(context);
        tips.setTextColor(ContextCompat.getColor(context, R.color.color_day_909399));
        // getDimension already returns pixels, so the size is applied with the PX unit rather than
        // being scaled a second time.
        tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.dp_15));

        tips.setText(context.getString(R.string.browse_media_file_not_exist));

        tips.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(image, params);
        linearLayout.addView(tips, params);

        return linearLayout;
    }

    public VideoImageBean getVideoImageBean() {
        return videoImageBean;
    }

    /**
     * Playback and position hooks return false or 0 or do nothing by default; MsgBrowseImageView
     * does not override them.
     */
    public boolean isPlaying(){
        return false;
    }

    public void onStart(){}
    public void onPlay(){}
    public void onStop(){}

    public void releaseResources(){}
    public int getDuration() {
        return 0;
    }

    public int getVideoBufferedPos() {
        return 0;
    }

    public int getVideoCurPos() {
        return 0;
    }

    public void onPositionChanged(int progress) {}

    public void onClick() {}

    public void onScaleChanged(boolean isZoomedIn, float zoomedOriginRatio) {}
    public void onSelectedChanged(boolean isSelected) {}


    public void onScrollOffset(float dy) {
    }

    /**
     * The listener keys are recomputed from the current bean, and
     * FileTranslateHelper.attachListener is called with each stored listener before the subclass
     * releases its resources.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        String cacheKey1 = MediaBrowseUtils.getServerFileId(videoImageBean, true);
        FileTranslateHelper.attachListener(cacheKey1, thumbDownloadListener);
        String cacheKey = MediaBrowseUtils.getServerFileId(videoImageBean, false);
        FileTranslateHelper.attachListener(cacheKey, downloadListener);
        releaseResources();
    }

    public MsgBrowseContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MsgBrowseContentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
