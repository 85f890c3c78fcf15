/*
 * Shows a dialog with the details of one file held in a FileInfoDetail: name, source name, folder,
 * type, size, modification time, and an expandable media detail section. Building the dialog does
 * all the work: it inflates and binds the layout, wires the click handlers, fills the fields
 * through refreshFileInfo, subscribes to upload-task and transfer-progress events on the EventBus,
 * and then shows itself at 90% of the screen width. Event handlers and click handlers share the
 * fields canJumpToDir, isDownloading, expanded, fileType and fileOpenInfo. Dismissing the dialog
 * unsubscribes the events, then unbinds the views.
 */
package com.im.common.media.file.browser;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.StatusBarUtil;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.chathistorycontent.ChatHistoryContentActivity;
import com.im.chat.chathistorycontent.imagebrowse.PlayVideoView;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.im.chat.message.attachment.Attachment;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.constant.MsgDirectionEnum;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.message.imMsgCenter.EventManage.MessageEventData;
import com.im.common.media.file.FileUtil;
import com.im.main.CurrentUser;

import app.util.CooldownFormatter;

import java.io.File;

//
// 文件详情信息界面
//
public class FileDetailDialog extends Dialog {

    /**
     * Used both as the log tag and as part of the EventBus subscription key.
     */
    private static final String TAG = "FileDetailDialogFragment";

    @BindView(com.zenlenix.R.id.tv_name) TextView tvName;
    @BindView(R.id.ll_src_name) LinearLayout llSrcName;
    @BindView(R.id.tv_src_name) TextView tvSrcName;
    @BindView(R.id.ll_modify_time) LinearLayout llModifyTime;
    @BindView(R.id.tv_modify_time) TextView tvModifyTime;
    @BindView(R.id.ll_dir) LinearLayout llDir;
    @BindView(R.id.tv_path) TextView tvPath;
    @BindView(R.id.tv_type) TextView tvType;
    @BindView(R.id.tv_size) TextView tvSize;
    @BindView(R.id.tv_query_detail) TextView tvQueryDetail;
    @BindView(R.id.tv_jump2_dir) TextView tvJump2Dir;
    @BindView(R.id.tv_copy_name) TextView tvCopyName;
    @BindView(R.id.tv_copy_src_name) TextView tvCopySrcName;
    /**
     * Filled by show() with a content type, path and the detail object when the user expands
     * details, and emptied by hide().
     */
    @BindView(R.id.expand_view) FileDetailExpandView expandView;

    /**
     * Format for modification times, passed to CooldownFormatter.formatTime.
     */
    private final String datePattern = "yyyy-MM-dd HH:mm:ss";
    private boolean expanded = false;
    /**
     * Set only for a local regular file; it supplies the type name and the MIME type that type and
     * detail decisions fall back on.
     */
    private FileOpenUtil.RecordInfo fileOpenInfo = null;
    private boolean isLocalFile = false;
    private boolean isDirectory = false;
    private FileInfoDetail fileInfo;
    /**
     * The type that fileInfo had at the start of refreshFileInfo, before that method may fill it
     * in from fileOpenInfo; detail visibility and the expanded content type depend on this value.
     */
    private String fileType = null;
    private Context context;
    /**
     * Selects what tvJump2Dir does: when true it toggles a download, when false it opens the
     * file's folder.
     */
    private boolean canJumpToDir = false;
    /**
     * Starts from fileInfo.isDownloading() and is changed by clicks and by upload-task events;
     * transfer progress is shown only while it is true.
     */
    private boolean isDownloading = false;
    private Unbinder unbinder;

    /**
     * Read only when tvJump2Dir opens the folder, to pause a PlayVideoView before leaving.
     */
    private View sourceView = null;

    /**
     * Constructing the dialog also shows it, because setupView ends with show().
     */
    public FileDetailDialog(Context context, FileInfoDetail fileInfo) {
        super(context, R.style.Dialog);

        this.context = context;
        this.fileInfo = fileInfo;
        isDownloading = fileInfo.isDownloading();

        setupView();
    }

     /**
      * sourceView is stored after setupView has already shown the dialog. It is used only inside a
      * click handler.
      */
     public FileDetailDialog(Context context, FileInfoDetail fileInfo, View sourceView){
        super(context, R.style.Dialog);

        this.context = context;
        this.fileInfo = fileInfo;
        isDownloading = fileInfo.isDownloading();

        setupView();
        this.sourceView = sourceView;
    }

    /**
     * The constructor shows the dialog, so the new instance does not need to be kept.
     */
    public static void showDetail(Context context, FileInfoDetail detail) {
        new FileDetailDialog(context, detail);
    }

     public static void showDetailWithView(Context context, FileInfoDetail detail, View sourceView) {
        new FileDetailDialog(context, detail, sourceView);
    }

    /*
     * 界面接口
     */

    private void setupView() {
        // Android rejects a window feature request once content has been added, so this must come
        // before addContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater l = LayoutInflater.from(context);
        View v = l.inflate(R.layout.layout_file_detail, null);
        // Bound fields are usable only after this call; the unbinder is released in the dismiss
        // listener.
        unbinder = ButterKnife.bind(this, v);
        addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Order matters: click handlers need the bound views, refreshFileInfo fills them, and
        // events are subscribed last, once the views hold data.
        setupClickListeners();

        refreshFileInfo();

        registerEventListeners();

        // 监听者回调
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Events are unsubscribed before unbinding, so no handler touches the views after
                // they are released.
                unregisterEventListeners();
                unbinder.unbind();

                // 下载中关闭界面时发送消息事件
                if (null != context
                        && !(context instanceof ChatHistoryContentActivity)
                        && canJumpToDir
                        && isDownloading) {
                    AppEventPoster.postObjectEvent(CurrentUser.getUserId(), new MessageEventData.OptionalMessage(fileInfo.getMsg()));
                }
            }
        });

        // 动态设置窗口界面
        show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width  = (int) (StatusBarUtil.screenWidth * 0.9);
        getWindow().setAttributes(params);
    }

    // 资源文件
    private String getStringRes(int resId) {
        return context.getResources().getString(resId);
    }

    // 事件处理
    private void handleEvent(EventBus.Event event) {
        if (null == event) {
            return;
        }

        // The target holds the class name of the payload and selects which cast applies.
        if (event.target instanceof String) {
            String eventName = (String)event.target;

            // 文件任务状态
            if (eventName.equals(MessageEventData.FileUploadTask.class.getName())) {
                final MessageEventData.FileUploadTask task = (MessageEventData.FileUploadTask)event.payload;
                // Only tasks whose uuid equals this file's message uuid are handled.
                if (task.uuid.equals(fileInfo.getMsg().getUuid())) {

                    // run returns the payload unchanged, so all view work happens in onResult.
                    TaskRunner.execute(true, new TaskRunner.TaskCallback(task) {
                        @Override
                        public Object run(Object data) throws InterruptedException {
                            return data;
                        }

                        @Override
                        public void onResult(Object data) {
                            MessageEventData.FileUploadTask taskObj = (data != null ? (MessageEventData.FileUploadTask)data : null);

                            if (null != taskObj) {
                                // 下载完成
                                if (taskObj.uploader.started.get()) {
                                    canJumpToDir = false;
                                    tvJump2Dir.setText(getStringRes(R.string.local_file_jump2_dir));

                                    // 更新文件路径
                                    File file;

                                    try {
                                        // 文件
                                        file = new File(taskObj.uploader.filePath);
                                        tvPath.setText(file.getParent());

                                        // 最后修改时间
                                        if (file.lastModified() > 0) {
                                            llModifyTime.setVisibility(View.VISIBLE);
                                            tvModifyTime.setText(CooldownFormatter.formatTime(file.lastModified(), datePattern));
                                        }

                                        // 对应的文件消息
                                        fileInfo.setFilePath(taskObj.uploader.filePath);
                                        if (null != fileInfo.getMsg()) {
                                            Attachment attachment = fileInfo.getMsg().getAttachment();
                                            if (null != attachment && attachment instanceof FileAttachment) {
                                                ((FileAttachment) attachment).setPath(taskObj.uploader.filePath);
                                            }
                                        }

                                        if (null != fileInfo.getBaseShow()) {
                                            fileInfo.getBaseShow().setFilePath(taskObj.uploader.filePath);
                                        }
                                        // Re-runs the whole refresh, so a regular file at the new
                                        // path makes the dialog treat the file as local.
                                        refreshFileInfo();

                                    } catch (Exception ex) {}


                                    // 下载中
                                } else {
                                    tvJump2Dir.setText(getStringRes(R.string.local_file_download));

                                }
                            }
                        }

                        @Override
                        public void onInterrupted(Object e) {
                        }
                    });

                    // Cleared right after the task is handed to TaskRunner, so transfer progress
                    // for this file stops being shown.
                    isDownloading = false;
                }


                // 文件传输
            } else if (eventName.equals(MessageEventData.FileTransferInfo.class.getName())) {
                final MessageEventData.FileTransferInfo info = (MessageEventData.FileTransferInfo)event.payload;
                // Transfer events are matched by their url field against the message uuid.
                if (info.url.equals(fileInfo.getMsg().getUuid())) {

                    TaskRunner.execute(true, new TaskRunner.TaskCallback(info) {
                        @Override
                        public Object run(Object data) throws InterruptedException {
                            return data;
                        }

                        @Override
                        public void onResult(Object data) {
                            if (null != tvJump2Dir && isDownloading) {
                                MessageEventData.FileTransferInfo transferInfo = (data != null ? (MessageEventData.FileTransferInfo)data : null);

                                if (null != transferInfo) {
                                    // Integer percent, truncated: 512000 of 2048000 bytes gives
                                    // 51200000 / 2048000 = 25.
                                    int percent = (int)(transferInfo.transfer.getBytesTransferred() * 100L / transferInfo.transfer.curTotalLength);
                                    if (null != tvJump2Dir) {
                                        String progress = getStringRes(R.string.local_file_cancel_download) + percent + "%";
                                        tvJump2Dir.setText(progress);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onInterrupted(Object e) {
                        }
                    });
                }
            }
        }
    }

    // 更新文件详情
    private void refreshFileInfo() {
        // Fills the empty fields of fileInfo from the file on disk, then writes every field and
        // row visibility into the views. Any exception is logged and stops the rest of the
        // refresh.
        if (null == fileInfo) {
            return;
        }

        try {
            // 保存原始文件类型
            fileType = fileInfo.getFileType();

            File file = null;

            // 本地文件
            if (AppFileUtils.isRegularFile(fileInfo.getFilePath())) {
                file = new File(fileInfo.getFilePath());
                isLocalFile = true;

                // 文件未下载完成，路径待定
            } else {
                // 未下载
                if (TextUtils.isEmpty(fileInfo.getFilePath())) {
                    // The placeholder text is stored as the path, so tvPath later shows its parent
                    // path as computed by AppFileUtils.getParentPath.
                    fileInfo.setFilePath(getStringRes(R.string.file_not_downloaded));
                } else {
                    // 路径可能是目录
                    File dirFile = new File(fileInfo.getFilePath());
                    if (dirFile.exists() && dirFile.isDirectory()) {
                        isDirectory = true;  //是文件目录
                    } else {
                        //不是已存在的目录
                        fileInfo.setFilePath(getStringRes(R.string.file_not_downloaded));
                    }
                }
            }

            // 文件名称
            if (TextUtils.isEmpty(fileInfo.getFileName()) && null != file) {
                fileInfo.setFileName(file.getName());
            }

            // 文件打开类型信息
            if (null != file) {
                // Looked up only for local files, so fileOpenInfo stays null for directories and
                // files not yet downloaded.
                fileOpenInfo = FileOpenUtil.getRecordInfo(fileInfo.getFilePath());
            }

            // 文件类型描述
            if (TextUtils.isEmpty(fileType)) {
                if (isLocalFile) {
                    if (null != fileOpenInfo && !TextUtils.isEmpty(fileOpenInfo.fileTypeName)) {
                        fileInfo.setFileType(fileOpenInfo.fileTypeName);
                    }
                }
            }

            // 文件大小
            if (TextUtils.isEmpty(fileInfo.getFileSize())) {
                if (null != file) {
                    fileInfo.setFileSize(FileUtil.formatSize(file.length()));
                }
            }

            // 最后修改时间
            if (TextUtils.isEmpty(fileInfo.getFileModifyTime())) {
                if (null != file) {
                    fileInfo.setFileModifyTime(CooldownFormatter.formatTime(file.lastModified(), datePattern));
                }
            }

            // 图片：长宽比
            if (TextUtils.isEmpty(fileInfo.getFileRatio())) {
                // Empty values, including null, become "", and the detail visibility check below
                // treats them as "no data".
                fileInfo.setFileRatio("");
            }

            // 音视频：播放时长
            if (TextUtils.isEmpty(fileInfo.getFileDuration())) {
                fileInfo.setFileDuration("");
            }

            // 滚动
            tvSrcName.setMovementMethod(ScrollingMovementMethod.getInstance());
            tvName.setMovementMethod(ScrollingMovementMethod.getInstance());
            tvPath.setMovementMethod(ScrollingMovementMethod.getInstance());
            tvQueryDetail.setMovementMethod(ScrollingMovementMethod.getInstance());

            // 文件名称
            tvName.setText(fileInfo.getFileName());

            // 接收文件源名称
            fileInfo.setFileSrcName(null);
            // Only incoming messages with an attachment qualify, and of those only file-type
            // messages set the source name.
            if (null != fileInfo.getMsg()
                    && null != fileInfo.getMsg().getAttachment()
                    && fileInfo.getMsg().getDirect() == MsgDirectionEnum.In.getValue()) {
                // 文件信息
                 FileAttachment fileAttachment = (FileAttachment)fileInfo.getMsg().getAttachment();
                 if (null != fileAttachment && fileInfo.getMsg().getMsgTypeEnum() == MsgTypeEnum.file) {
                     fileInfo.setFileSrcName(fileAttachment.getDisplayName());
                }
            }

            // 源文件名称
            if (TextUtils.isEmpty(fileInfo.getFileSrcName())) {
                llSrcName.setVisibility(View.GONE);
            } else {
                llSrcName.setVisibility(View.VISIBLE);
                tvSrcName.setText(fileInfo.getFileSrcName());
            }

            // 文件目录
            tvPath.setText(AppFileUtils.getParentPath(fileInfo.getFilePath()));

            // 文件类型
            tvType.setText(TextUtils.isEmpty(fileInfo.getFileType()) ? context.getString(R.string.local_file_unknown_type) : fileInfo.getFileType());

            // 文件大小
            tvSize.setText(fileInfo.getFileSize());

            // 更新时间
            if (TextUtils.isEmpty(fileInfo.getFileModifyTime())) {
                llModifyTime.setVisibility(View.GONE);
            } else {
                llModifyTime.setVisibility(View.VISIBLE);
                tvModifyTime.setText(fileInfo.getFileModifyTime());
            }

            // 是否显示文件详情
            if (TextUtils.isEmpty(fileType)) {
                String mimeType = (null != fileOpenInfo ? fileOpenInfo.mimeType : null);
                if (TextUtils.isEmpty(mimeType) || (!mimeType.contains("image") && !mimeType.contains("video") && !mimeType.contains("audio"))) {
                    tvQueryDetail.setVisibility(View.GONE);
                } else {
                    tvQueryDetail.setVisibility(View.VISIBLE);
                }

            } else {
                if (isDirectory
                        || (TextUtils.isEmpty(fileInfo.getFileRatio())
                        && TextUtils.isEmpty(fileInfo.getFileDuration())
                        && !isLocalFile)) {
                    tvQueryDetail.setVisibility(View.GONE);
                } else {
                    tvQueryDetail.setVisibility(View.VISIBLE);
                }
            }

            // 本地可跳转目录
            if (!isLocalFile) {
                tvJump2Dir.setVisibility(View.GONE);
                canJumpToDir = false;
            }

        } catch (Exception e){
            // Errors are only logged; views not yet set keep their previous content.
            LogUtils.debug(TAG, e.getLocalizedMessage());
        }
    }

    /*
     * 注册/注销事件监听
     */

    // 事件名称列表
    private final String[] eventClassNames = new String[] {
            MessageEventData.FileTransferInfo.class.getName(),
            MessageEventData.FileUploadTask.class.getName()
    };

    // 注册监听Key
    private final String logTag = EventBus.makeKey(FileDetailDialog.class, TAG);

    // 注册事件监听
    private void registerEventListeners() {
        // The event name list and logTag are field initializers, so they are set before the
        // constructor body runs setupView and reaches this method. One callback is subscribed to
        // both event names under the same key, and unregisterEventListeners removes them with that
        // key.
        EventBus.EventCallback callback = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) throws InterruptedException {
                handleEvent(event);
            }

            @Override
            public void onObserverException(String observerTag) {
            }
        };

        for (int i=0; i<eventClassNames.length; ++i) {
            EventBus.getInstance().subscribe(eventClassNames[i], logTag, true, callback );
        }
    }

    // 注销事件监听
    private void unregisterEventListeners() {
        for (int i=0; i<eventClassNames.length; ++i) {
            EventBus.getInstance().unsubscribe(eventClassNames[i], logTag);
        }
    }

    /*
     * 点击事件
     */

    private void setupClickListeners() {
        // 阅后即焚
        if (null != fileInfo && null != fileInfo.getMsg() && fileInfo.getMsg().getTtl() > 0) {
            // A message with a ttl above 0 hides the folder row.
            llDir.setVisibility(View.GONE);
        }

        // 去往下载目录
        tvJump2Dir.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // setFlags replaces all paint flags with underline only, so anti-aliasing has to be turned
        // back on after it; the same pattern is repeated below.
        tvJump2Dir.getPaint().setAntiAlias(true);
        tvJump2Dir.setClickable(true);

        // 复制文件名
        tvCopyName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvCopyName.getPaint().setAntiAlias(true);
        tvCopyName.setClickable(true);

        // 复制文件源名
        tvCopySrcName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvCopySrcName.getPaint().setAntiAlias(true);
        tvCopySrcName.setClickable(true);

        // 复制文件名
        tvCopyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != fileInfo && !TextUtils.isEmpty(fileInfo.getFileName())) {
                    // Copies only a non-empty name, under the clip label "clip", and then shows a
                    // short confirmation.
                    ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("clip", fileInfo.getFileName());
                    clipboard.setPrimaryClip(clipData);

                    PopTipUtils.showShortToastRes(R.string.file_detail_cp_name_clipboard);
                }
            }
        });

        // 复制源文件名
        tvCopySrcName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != fileInfo && !TextUtils.isEmpty(fileInfo.getFileSrcName())) {
                    ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("clip", fileInfo.getFileSrcName());
                    clipboard.setPrimaryClip(clipData);

                    PopTipUtils.showShortToastRes(R.string.file_detail_cp_name_clipboard);
                }
            }
        });

        // 本地文件浏览界面不显示跳转目录
        if(null != context && context instanceof LocalFileBrowseActivity) {
            // Inside LocalFileBrowseActivity the user is already browsing files, so the folder
            // button is hidden.
            tvJump2Dir.setVisibility(View.GONE);
        }

        // 去往文件对应目录
        tvJump2Dir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canJumpToDir) {
                    // 取消下载
                    if (isDownloading) {
                        isDownloading = false;
                        // Cancelling posts the message event with false and resets the labels to
                        // their not-downloaded state.
                        AppEventPoster.postObjectEvent(CurrentUser.getUserId(), new MessageEventData.OptionalMessage(fileInfo.getMsg(), false));

                        tvJump2Dir.setText(getStringRes(R.string.local_file_download));
                        tvPath.setText(getStringRes(R.string.file_not_downloaded));

                        // 开始下载
                    } else {
                        // Starting only changes local state and labels here.
                        isDownloading = true;
                        tvJump2Dir.setText(getStringRes(R.string.local_file_cancel_download));
                        tvPath.setText(getStringRes(R.string.local_file_downloading));
                    }

                } else {
                    if (null != fileInfo && !TextUtils.isEmpty(fileInfo.getFilePath()) && null != context) {
                        // Video playing in the source view is paused before the dialog closes and
                        // the folder opens.
                        if(sourceView instanceof PlayVideoView) {
                            ((PlayVideoView) sourceView).pausePlayback();
                        }
                        // The dialog is dismissed before the folder activity starts, which also
                        // runs the dismiss cleanup.
                        dismiss();
                        LocalFileBrowseActivity.startWithMaxCount(context, false, null, fileInfo.getFilePath(), 2, null, null);
                    }
                }
            }
        });

        // 显示/隐藏文件详情
        tvQueryDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the label, arrow icon and expanded flag each time, and fills the detail
                // view only when expanding.
                if (expanded) {
                    tvQueryDetail.setText(context.getString(R.string.local_file_show_type_detail));
                    expanded = false;

                    Drawable drawable = context.getResources().getDrawable(R.drawable.file_detail_pull_down);
                    // setCompoundDrawables draws using the drawable's own bounds, so without
                    // setBounds the icon would have zero size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvQueryDetail.setCompoundDrawables(null, null, drawable, null);

                    expandView.hide(false);

                } else {
                    tvQueryDetail.setText(context.getString(R.string.local_file_hide_type_detail));
                    expanded = true;

                    Drawable drawable = context.getResources().getDrawable(R.drawable.file_detail_pull_up);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvQueryDetail.setCompoundDrawables(null, null, drawable, null);

                    String fileContentType;
                    // With no original type, the MIME type found for the local file is used.
                    // Otherwise the type is mapped to a MIME type, and if that gives nothing the
                    // raw type string is passed on.
                    if (TextUtils.isEmpty(fileType) && null != fileOpenInfo) {
                        fileContentType = fileOpenInfo.mimeType;
                    } else {
                        fileContentType = FileOpenUtil.getMimeType(fileType);
                        if (TextUtils.isEmpty(fileContentType)) {
                            fileContentType = fileType;
                        }
                    }

                    expandView.show(fileContentType, fileInfo.getFilePath(), false, fileInfo);
                }
            }
        });

        // 默认信息
        expanded = false;
        // The detail section starts collapsed, matching expanded being false.
        expandView.hide(false);
    }
}
