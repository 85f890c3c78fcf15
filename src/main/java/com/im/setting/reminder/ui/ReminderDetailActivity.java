/*
 * Edits one reminder: its text, a single attachment held at index 0 of attachments, the source
 * conversation, remind time, repeat, end of repeat and snooze. onCreate runs initData first, which
 * takes the ReminderData extra or a fresh one, snapshots its original values and rebuilds
 * attachment and text; initViews and initListeners then bind the views to that state. Files under
 * MAX_FILE_SIZE upload directly behind a wait dialog, while larger ones go through ReminderManager
 * and report back via uploadListener. Transfer callbacks may arrive off the main thread and reach
 * the adapter through runOnMain or mainHandler3. save rebuilds the Content and the schedule
 * fields, then finishes the activity on success.
 */
package com.im.setting.reminder.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.database.RowDiscussion;
import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.util.ImageFileHelper;
import com.im.chat.chathistorycontent.imagebrowse.util.VideoTranscodeManager;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.im.chat.chathistorycontent.manager.FileTypeUtils;
import com.im.chat.chathistorycontent.manager.MusicInfo;
import com.im.chat.chatwindow.DiscussionActivity;
import com.im.chat.discussion.DiscussionManager;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.observer.DialogChangeListeners;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.dialog.CommonDialog;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileEventContent;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener;
import com.im.common.network.tcp.TcpClient;
import com.im.common.util.OverlayPermissionHelper;
import com.im.common.string.StringUtils2;
import com.im.common.view.tintview.TintTextView;
import com.im.common.widget.ClearableEditTextWithIcon;
import com.im.common.widget.MNewUISwitchButton;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.im.model.message.ImContentData;
import com.im.setting.reminder.ReminderFileManager;
import com.im.setting.reminder.ReminderManager;
import com.im.setting.reminder.data.ReminderData;
import com.im.setting.reminder.utils.ReminderDataUtils;
import com.im.setting.reminder.utils.ReminderUtils;
import com.lorrotor.ui.fits.FitsMode;

import chat.ChatContentItem;
import im.content.Content;
import im.content.Reminder;
import im.content.Text;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 稍后处理详情页
 */
public class ReminderDetailActivity extends BaseUI {
    /**
     * Package-visible so VideoClipCallback logs under the same tag.
     */
    static final String TAG = "ReminderDetailActivity";
    private static final String EXTRA_REMINDER_DATA = "extra_param_reminder_data"; // extra参数：稍后处理详情页数据
    private static final String EXTRA_REMINDER_TIME = "extra_param_reminder_time"; // extra参数：稍后处理提醒时间
    /**
     * Equals 5 × 1024 × 1024 bytes. uploadFile and uploadImage send a file below this size
     * straight through FileTranslateHelper behind a wait dialog. A file of this size or larger
     * goes through ReminderManager.uploadFile and is tracked by lastUploadUid.
     */
    private static final long MAX_FILE_SIZE = 5242880L; // 小于该大小的文件直接上传

    /**
     * Builds the launch intent; a null reminder, or a time of 0 or less, leaves that extra out.
     * initData then opens the given reminder, or, with no reminder, creates an empty one whose
     * remind time is the passed value, defaulting to 0 when absent.
     */
    public static Intent newIntent(Context context, ReminderData reminderData, long reminderTime) {
        Intent intent = new Intent(context, ReminderDetailActivity.class);
        if (reminderData != null) {
            intent.putExtra(EXTRA_REMINDER_DATA, reminderData);
        }
        if (reminderTime > 0) {
            intent.putExtra(EXTRA_REMINDER_TIME, reminderTime);
        }
        return intent;
    }

    /**
     * Read once when the activity object is created. accountId11 is the key passed to every
     * manager, cache and transfer call here; currentUserId is used only to build the id of a new
     * reminder in save.
     */
    private final long accountId11 = CurrentUser.getUserId();
    private final long currentUserId = CurrentUser.getUserSid();

    /**
     * The reminder being edited, changed in place by every picker and by save; the update*UI
     * methods read their values from it.
     */
    private ReminderData reminderData;

    private TintTextView saveButton;
    private ClearableEditTextWithIcon contentEdit;
    private RecyclerView attachmentList;
    private TextView attachAddText;
    private ReminderAttachAdapter attachmentAdapter;
    /**
     * Holds at most one item, because assembleAttachData and restoreUploadingFile clear it before
     * adding. For that reason the upload and download callbacks address index 0.
     */
    private final List<ChatContentItem> attachments = new ArrayList<>();
    private ViewGroup sourceLayout;
    private TextView sourceText;
    private Conversation conversation;
    private TextView remindTimeText;
    private ViewGroup repeatLayout;
    private TextView repeatText;
    private ViewGroup overdueLayout;
    private TextView overdueText;
    private ViewGroup endRepeatLayout;
    private TextView endRepeatText;
    private MNewUISwitchButton remindMeSwitch;
    private ViewGroup remindMeInnerLayout;
    private TextView zoneText;

    /**
     * Posts adapter refreshes from updateAttachByFileUpdate when a transfer callback arrives on
     * another thread.
     */
    private final Handler mainHandler3 = new Handler(Looper.getMainLooper());

    /**
     * Protobuf content of the reminder. It is parsed from the stored bytes in initData, and
     * rebuilt from the edited text and attachment in save before being stored with
     * updateReminderContent.
     */
    private Content content;

    /**
     * Replaced on each startDownloading call. It is kept together with downloadingFileId so the
     * previous listener can be released before a new download and in onDestroy.
     */
    private FileDownloadListener downloadListener;

    /**
     * Created in initListeners and passed to ReminderManager for uploads at or above
     * MAX_FILE_SIZE; onDestroy unregisters it by passing null.
     */
    private ReminderFileManager.UploadCallback uploadListener; // 回调监听
    /**
     * The candidate time row that currently shows the tick; a click moves the tick from this row
     * to the clicked one by flipping the Boolean tags and check icons.
     */
    private ViewGroup selectedTimeView; // 选中的时间视图

    /**
     * Id returned by ReminderManager.uploadFile for the latest large upload; it stays null when
     * only small uploads happened. It is passed to removeFileData, updateFileListener,
     * updateLastUpdate and updateReminderId to address that pending upload.
     */
    private String lastUploadUid; // 上传文件的唯一标识
    /**
     * Text shown when the screen opened, taken from the stored content or a restored upload;
     * hasChanges compares the trimmed edit field with it.
     */
    private String contentText; // 显示的内容文本
    /**
     * Set by attachment changes, and by setRemindTime when the time differs; hasChanges returns
     * true at once when it is set.
     */
    private boolean dataChanged; // 数据是否修改过
    /**
     * Volatile because the worker thread started by the source click clears it in its finally
     * block, while the main thread reads it to ignore repeated clicks.
     */
    private volatile boolean opening; // 是否正在打开会话
    /**
     * The original* fields are filled by loadOriginalValues before any edit and compared by
     * isTimeChanged, isRepeatChanged and isSnoozeChanged.
     */
    private long originalRemindTime; // 原始提醒时间
    private long originalEndDate; // 原始结束日期
    private int originalRepeatCount; // 原始重复次数

    /**
     * Stays null when the reminder had no pattern; isRepeatChanged compares it with the current
     * pattern through ReminderUtils.isRepeatPatternEqual.
     */
    private Reminder.RepeatPattern originalRepeatPattern;

    private int originalSnooze; // 原始重复间隔

    private long originalValidTime; // 原始有效时间

    /**
     * Built on first use in showDiscardDialog and reused afterwards.
     */
    private Dialog discardDialog; // 放弃修改对话框

    /**
     * Request codes matched in onActivityResult for the repeat and end-of-repeat pickers.
     */
    private static final int REQUEST_REPEAT = 100; // 请求重复
    private static final int REQUEST_END_REPEAT = 101; // 请求结束重复

    /**
     * Set when the source conversation loads in initViews; onDestroy passes it to
     * ConversationRouter again when it is non-null.
     */
    private DialogChangeListeners.SaveMediaListener conversationListener;

    /**
     * Requires initData to have returned true, since every step reads reminderData. It fills the
     * views from reminderData, contentText and attachments, starts the asynchronous
     * source-conversation lookup and shows the remind-time rows. It runs before initListeners, so
     * listeners added there do not fire for the state set here.
     */
    private void initViews() {
        // 设置标题栏
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());
        TextView title = (TextView) getToolbar().findViewById(R.id.tv_toolbar_title);
        // 设置标题
        title.setText(R.string.details);

        saveButton = (TintTextView) findView(com.dorlalor.im.R.id.action_bar_right_clickable_textview);

        contentEdit = (ClearableEditTextWithIcon) findViewById(R.id.et_content); // 内容编辑框
        attachmentList = (RecyclerView) findViewById(R.id.rv_attachment); // 附件列表
        attachAddText = (TextView) findViewById(R.id.tv_attachment_add); // 附件添加文本视图
        sourceLayout = (ViewGroup) findViewById(R.id.vg_source); // 来源布局
        sourceText = (TextView) findViewById(R.id.tv_source); // 来源文本视图
        remindTimeText = (TextView) findViewById(R.id.tv_remind_time); // 提醒时间文本视图
        repeatText = (TextView) findViewById(R.id.tv_repeat); // 重复文本视图
        overdueText = (TextView) findViewById(R.id.tv_set_overdue); // 设置过期文本视图
        endRepeatText = (TextView) findViewById(R.id.tv_end_repeat); // 结束重复文本视图
        repeatLayout = (ViewGroup) findViewById(R.id.vg_repeat); // 重复布局
        overdueLayout = (ViewGroup) findViewById(R.id.vg_set_overdue); // 设置过期布局
        endRepeatLayout = (ViewGroup) findViewById(R.id.vg_end_repeat); // 结束重复布局
        remindMeSwitch = (MNewUISwitchButton) findViewById(R.id.st_remind_me); // 提醒我开关
        remindMeInnerLayout = (ViewGroup) findViewById(R.id.vg_remind_me_inner); // 提醒我内部布局
        zoneText = (TextView) findViewById(R.id.tv_zone); // 时区文本视图

        saveButton.setText(R.string.done);

        contentEdit.setText(contentText);

        // Puts the cursor after the restored text so typing appends to it.
        if(!TextUtils.isEmpty(contentEdit.getText())){
            contentEdit.setSelection(contentEdit.getText().length());
        }
        contentEdit.setHasDeleteDrawable(false);
        contentEdit.hideDeleteDrawable();
        // The add hint shows only while there is no attachment; INVISIBLE keeps its space in the
        // layout.
        attachAddText.setVisibility(attachments.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        // The label shows the device default time zone's short name without daylight saving, so
        // the times below are read in that zone.
        zoneText.setText(getString(R.string.remindertime_reminder_time) + " (" + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) + ')');

        // Visibility runs first because the end-repeat row appears only when there is a remind
        // time and a repeat interval above 0.
        updateRepeatVisibility(); // 更新重复可见性
        updateRepeatUI();   // 更新重复UI
        updateSnoozeUI();   // 更新静音UI
        updateEndRepeatUI();    // 更新结束重复UI

        // 加载来源的对话
        if (!TextUtils.isEmpty(reminderData.getDialog_id())) {
            sourceLayout.setVisibility(View.VISIBLE);
            // The summary arrives in a callback. conversation stays null until then, and the
            // source click shows a not-found tip while it is null.
            ConversationRouter.getInstance(accountId11).loadSummary(reminderData.getDialog_id(), false, new CallbackUtils.Callback2<Conversation>() {
                @Override
                public void onCallBack(Conversation conv) {
                    // The conversation is adopted only when it exists, has a display name, the
                    // activity is still alive and isHasMessage() is false. Otherwise the source
                    // text stays empty, and clicks on the row report the dialog as not found.
                    if (conv != null && !TextUtils.isEmpty(conv.getDisplayName()) && !OverlayPermissionHelper.isActivityFinishedOrDestroyed(ReminderDetailActivity.this) && !conv.isHasMessage()) {
                        conversation = conv;
                        sourceText.setText(conv.getDisplayName());
                        // For a one-to-one conversation, the contact's name, looked up by
                        // conv.getReadTime(), replaces the conversation name when the contact is
                        // in memory; group chats keep the conversation name.
                        if (!conv.isGroupChat()) {
                            ContactBean contact = ContactManager.getInstance(accountId11).getContactInMemory(conv.getReadTime());
                            if (contact != null) {
                                sourceText.setText(contact.getDisplayName());
                            }
                        }
                        // 监听会话变化
                        ConversationRouter.getInstance(accountId11).queryConversationList(reminderData.getDialog_id(), false, conversationListener = (dialogId, shouldClear) -> {
                            clearConversation(dialogId, shouldClear);
                        });
                    }
                }

                private void clearConversation(String dialogId, boolean shouldClear) {
                    // The listener is also stored in conversationListener for onDestroy. Dropping
                    // conversation here makes later source clicks show the not-found tip instead
                    // of opening a chat.
                    if (shouldClear) {
                        conversation = null;
                        sourceText.setText("");
                    }
                }
            });
        } else {
            sourceLayout.setVisibility(View.GONE);
        }

        // 如果有提醒时间，显示并设置
        if (reminderData.getRemind_time() > 0) {
            // This runs before initListeners installs the switch listener, so
            // setRemindEnabled(true) is called once here and not again by the switch's change
            // callback. The checked option ends up with the existing remind time, so setRemindTime
            // sees no change and dataChanged stays false: merely opening a reminder does not count
            // as an edit.
            final Pair<Boolean, String> reminderTimeShowPair = ReminderUtils.buildReminderTimePair(accountId11, reminderData, ReminderUtils.getServerTime(accountId11));
            // When the helper returns null, the switch stays off and no candidate rows are built,
            // although remind_time is still set.
            if (reminderTimeShowPair != null) {
                remindTimeText.setVisibility(View.VISIBLE);
                remindTimeText.setText(reminderTimeShowPair.second);
                remindMeSwitch.setCheckedAnimated(true, false);
                setRemindEnabled(true);
            }
        }

        attachmentList.setLayoutManager(new LinearLayoutManager(this)); // 设置附件列表布局管理器
        attachmentAdapter = new ReminderAttachAdapter(this, this.attachments, new ReminderAttachAdapter.AttachActionListener() {
            @Override
            public void onDelete(int position) {
                // Deleting marks the reminder as changed and also drops the pending upload record
                // keyed by lastUploadUid.
                dataChanged = true;
                attachments.remove(position);
                attachAddText.setVisibility(attachments.isEmpty() ? View.VISIBLE : View.INVISIBLE); // 更新附件添加文本可见性
                attachmentAdapter.notifyDataSetChanged();
                ReminderManager.getInstance().removeFileData(accountId11, reminderData.getRemind_id(), lastUploadUid);
            }

            @Override
            public void onItemClick(int position) {
                ChatContentItem item = attachments.get(position);
                // Tapping an item whose task is in state 2 cancels that transfer by file id
                // instead of starting a download.
                DownloadTask uploadState = item.getUploadTask();
                // 上传进行中
                if (uploadState != null && uploadState.getState() == 2) {
                    // 取消上传
                    FileTranslateHelper.cancelTask(item.getMessageBean().getFileId());
                    return;
                }
                // 开始下载
                ImContentData.DataBean.MessagesBean messagesBean = item.getMessageBean();
                int type;
                // Audio maps to download type 1 and every other message type to 6; the value goes
                // to downloadWithKeys.
                switch (messagesBean.getType()) {
                    case "audio":
                        type = 1;
                        break;
                    default:
                        type = 6;
                        break;
                }
                String fileId = messagesBean.getFileId();
                // File id, MD5 and AES key must all be present, because the last two are
                // Base64-decoded into the byte arrays the keyed download needs; any missing one
                // shows a data-error toast.
                if (TextUtils.isEmpty(fileId) || messagesBean.getFileMd5() == null || messagesBean.getFileMd5().length() == 0
                        || messagesBean.getAesKey() == null || messagesBean.getAesKey().length() == 0) {
                    LogUtils.error(TAG, "startDownloading error: TextUtils.isEmpty(fileId) || messagesBean.getFileMd5() == null || messagesBean.getFileMd5().length() == 0  || messagesBean.getAesKey() == null || messagesBean.getAesKey().length() == 0");
                    PopTipUtils.showShortToastRes(R.string.common_data_error);
                    return;
                }
                try {
                    // 移除之前的下载监听
                    if (!TextUtils.isEmpty(downloadingFileId) && downloadListener != null) {
                        FileTranslateHelper.releaseListener(downloadingFileId, downloadListener); // 移除旧监听
                    }
                    // Must run before downloadWithKeys, because it creates the downloadListener
                    // handed to it and records fileId for later release.
                    startDownloading(fileId); // 开始新下载
                    // Android's Base64.decode throws IllegalArgumentException on malformed input,
                    // which the catch below turns into the same data-error toast.
                    byte[] fileMD5Byte = Base64.decode(messagesBean.getFileMd5(), Base64.NO_WRAP);
                    byte[] aesKeyByte = Base64.decode(messagesBean.getAesKey(), Base64.NO_WRAP);
                    FileTranslateHelper.downloadWithKeys(accountId11, fileId, messagesBean.getFileName(), fileMD5Byte, aesKeyByte, type, downloadListener);
                } catch (Exception e) {
                    LogUtils.error(TAG, "startDownloading: exception " + e.getMessage());
                    PopTipUtils.showShortToastRes(R.string.common_data_error);
                }
            }

            @Override
            public void onCancelUpload(int position) {
                // Removes the item and its pending upload record; the list refresh is triggered
                // only when the reminder already has an id.
                attachments.remove(position);
                attachmentAdapter.notifyDataSetChanged();
                ReminderManager.getInstance().removeFileData(accountId11, reminderData.getRemind_id(), lastUploadUid);
                if (!TextUtils.isEmpty(reminderData.getRemind_id())) {
                    // 通知列表刷新
                    ReminderManager.getInstance().triggerUpdateList(accountId11);
                }
            }
        });
        attachmentList.setAdapter(attachmentAdapter);
        // Reserves dividerHeight above every item and draws a line in that gap, inset by
        // horizontalPadding on the left and running to the item's right edge.
        attachmentList.addItemDecoration(new RecyclerView.ItemDecoration() {
            private final int dividerHeight = getResources().getDimensionPixelSize(R.dimen.dp_05);
            private final int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.dp_16);
            private Paint paint;

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = dividerHeight;
            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.onDraw(c, parent, state);
                // The Paint is created on the first draw and reused afterwards.
                if (paint == null) {
                    paint = new Paint();
                    paint.setColor(getResources().getColor(R.color.gray_line));
                }
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    int left = child.getLeft() + horizontalPadding;
                    int right = child.getRight();
                    int top = child.getTop() - dividerHeight;
                    int bottom = child.getTop();
                    c.drawLine(left, top, right, bottom, paint);
                }
            }
        });
    }

    /**
     * Must run after initViews, which creates saveButton, sourceLayout, the switch and
     * attachmentAdapter used by these listeners.
     */
    private void initListeners() {
        uploadListener = new ReminderFileManager.UploadCallback() {
            @Override
            public void onUploadFinished(boolean sameUpload, String reminderId, DownloadTask fileInfo, String error) {
                // Results of other uploads, or results without file info, are ignored; the rest is
                // applied on the main thread.
                if (!sameUpload || fileInfo == null) {
                    return;
                }
                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first attachment is updated, and nothing happens if the user
                        // removed it meanwhile. Copying the file id, key, MD5, name and size into
                        // its message bean lets save build a file message instead of the text-only
                        // fallback it uses while the bean has no file id.
                        if (attachments.size() > 0) {
                            ImContentData.DataBean.MessagesBean messagesBean = attachments.get(0).getMessageBean();
                            if (messagesBean != null) {
                                attachments.get(0).setUploadTask(fileInfo);
                                FileEventContent eventContent = new FileEventContent(fileInfo.getFileId(), fileInfo.getKey(), fileInfo.getIv(), fileInfo.getFileName(), fileInfo.getFileSize(), null);
                                messagesBean.setFileId(eventContent.fileID);
                                messagesBean.setAesKey(eventContent.fileKey);
                                messagesBean.setFileMd5(eventContent.fileMD5);
                                messagesBean.setFileName(eventContent.fileName);
                                messagesBean.setSize(eventContent.curTotalLength);
                                attachmentAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }

            @Override
            public void onUploadFailed(String uploadUid, boolean sameUpload, int errorCode, String errorMsg) {
                LogUtils.error(TAG, "uploadFailed: errorCode: " + errorCode + ", errorMsg: " + errorMsg);
                // Continues only for the same upload whose id equals this reminder's id; the first
                // attachment is then removed on the main thread and the error message is shown.
                if (!sameUpload || !StringUtils2.isEqual(uploadUid, reminderData.getRemind_id())) {
                    return;
                }
                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        attachments.remove(0); // 移除第一个附件
                        attachmentAdapter.notifyDataSetChanged();
                        PopTipUtils.showShortToast(errorMsg); // 显示错误提示
                    }
                });
            }
        };
        // Registers uploadListener for this reminder. lastUploadUid is still null here, because
        // only the upload methods set it; onDestroy clears the registration by passing null.
        ReminderManager.getInstance().updateFileListener(accountId11, reminderData.getRemind_id(), lastUploadUid, uploadListener);

        // 若下载获取文件
        if (!attachments.isEmpty()) {
            // For an attachment that already has a file id, the local file record is looked up.
            // The listener refreshes the item and, on the first progress tick, starts the download
            // with its own listener.
            String fileId = attachments.get(0).getMessageBean().getFileId();
            if (!TextUtils.isEmpty(fileId)) {
                FileTranslateHelper.updateFileRecord(accountId11, null, fileId, new FileDownloadListener() {
                    @Override
                    public void onProgress(DownloadTask task, long currentSize, long totalSize, long speed) {
                        // 回调不保证在主线程
                        updateAttachByFileUpdate(task);
                        // The first tick for a file installs a fresh downloadListener and hands
                        // it on; later ticks for the same file do nothing here. conversation may
                        // still be null if loadSummary has not returned, in which case a null
                        // dialog id is passed.
                        if (downloadListener == null || !TextUtils.equals(downloadingFileId, task.getFileId())) {
                            if (!TextUtils.isEmpty(downloadingFileId) && downloadListener != null) {
                                FileTranslateHelper.releaseListener(downloadingFileId, downloadListener);
                            }
                            startDownloading(task.getFileId());
                            FileTranslateHelper.startDownload(accountId11, conversation != null ? conversation.getNormalizedDialogId() : null, task.getFileId(), downloadListener);
                        }
                    }

                    @Override
                    public void onSuccess(DownloadTask task) {
                        // 回调不保证在主线程
                        updateAttachByFileUpdate(task);
                    }

                    @Override
                    public void onFail(DownloadTask task, int code, String errorMsg) {
                        // 回调不保证在主线程
                        LogUtils.error(TAG, "initListeners onFail: errorCode " + code + " errorMsg " + errorMsg);
                        updateAttachByFileUpdate(task);
                    }
                });
            }
        }

        // 保存按钮点击事件
        saveButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                save(); // 保存
            }
        });

        // 附件布局点击事件
        findViewById(R.id.vg_attachment).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The dialog is told whether an attachment exists. Its three callbacks pick media,
                // remove the attachment, or pick a file.
                new ReplaceAttachDialog(ReminderDetailActivity.this, attachments.size() > 0, new ReminderUtils.MediaSelectListener() {
                    // 处理文件选择
                    @Override
                    public void onMediaSelected(List<VideoImageBean> beanList) {
                        // Only the first selected bean is used, matching the single-attachment
                        // list.
                        if (beanList == null || beanList.isEmpty()) {
                            LogUtils.warn(TAG, "onSelect: warning beanList == null || beanList.isEmpty()");
                            return;
                        }

                        // 创建默认消息
                        DefaultImplMessage defaultImplMessage = buildAttachMessage(beanList);
                        if (defaultImplMessage == null) {
                            LogUtils.error(TAG, "onSelect: error defaultImplMessage == null");
                            PopTipUtils.showShortToastRes(R.string.common_data_error);
                            return;
                        }

                        // Any earlier pending upload is dropped before the new one starts.
                        ReminderManager.getInstance().removeFileData(accountId11, reminderData.getRemind_id(), lastUploadUid);

                        // 延时执行文件上传
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            // 视频裁剪
                            if (beanList.get(0).getmClipInfoBean() != null) {
                                // Beans with clip info are transcoded first and uploaded from
                                // ClipCompletedTask. Others upload directly, and the null path
                                // lets uploadImage choose the edited image path or the original
                                // file.
                                clipAndSendVideo(defaultImplMessage, beanList.get(0)); // 裁剪并发送视频
                            } else {
                                uploadImage(defaultImplMessage, beanList.get(0), null); // 上传图片
                            }
                        }, 32);
                        // The upload itself runs 32 ms later on the main looper, while the changed
                        // flag is set right away.
                        dataChanged = true; // 标记数据已更改
                    }

                    @Override
                    public void onCancelled2() {
                        dataChanged = true;
                        // Removing index 0 takes out the single attachment; its pending upload
                        // record is dropped as well.
                        attachments.remove(0);
                        attachAddText.setVisibility(!attachments.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                        attachmentAdapter.notifyDataSetChanged();
                        ReminderManager.getInstance().removeFileData(accountId11, reminderData.getRemind_id(), lastUploadUid);
                    }

                    @Override
                    public void onFilesSelected(List<String> paths) {
                        // Only the first path is uploaded.
                        if (paths == null || paths.isEmpty()) {
                            LogUtils.error(TAG, "onSelectFile: error filePaths == null || filePaths.isEmpty()");
                            return;
                        }
                        ReminderManager.getInstance().removeFileData(accountId11, reminderData.getRemind_id(), lastUploadUid);
                        // 延时执行文件上传
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            // 标记数据已更改
                            dataChanged = true;

                            // 上传文件
                            uploadFile(paths.get(0));
                        }, 32);
                    }
                }).show();
            }
        });

        // 来源布局点击事件
        sourceLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // A missing conversation, or one where isHasMessage() is true, cannot be opened,
                // so the tip is shown instead.
                if (conversation == null || conversation.isHasMessage()) {
                    PopTipUtils.showShortToastRes(R.string.chat_net_DIALOG_NOT_FOUND);
                    LogUtils.error(TAG, "vgSource onNoDoubleClick: conversation == null || conversation.isServerDelete(), dialogId: " +
                            reminderData.getDialog_id());
                    return;
                }

                // opening blocks a second launch while the worker thread is still looking up the
                // message.
                if (opening) {
                    return;
                }
                opening = true;
                showWaitDialog(false);
                // The message lookup runs on a plain thread, and each outcome hops back with
                // runOnUiThread to start an activity.
                new Thread() {
                    public void run() {
                        try {
                            DefaultImplMessage message = ImMessageCache.getInstance(accountId11).getMsgByServerIdOrDb(conversation.getNormalizedDialogId(), reminderData.getMessage_id());
                            // A message shown only in a discussion opens DiscussionActivity at its
                            // server id and sub id. Any other case, including a message not found,
                            // opens the chat in MainActivity at the reminder's message id.
                            if (message != null && message.isShowInDiscussionOnly()) {
                                RowDiscussion discussion = DiscussionManager.getInstance(accountId11).findDiscussionForMessage(message);
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        long serverSid = message.getMsgServerId();
                                        long subSid = message.getSubId();
                                        DiscussionActivity.launchWithSearch(ReminderDetailActivity.this, message.hashCode(), conversation, discussion, serverSid, subSid, null, null);
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        startChatInActivity(MainActivity.class, conversation, FitsMode.NORMAL, reminderData.getMessage_id(), 0, null);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            LogUtils.error(TAG, "vgSource click thread run error: " + e.getMessage());
                            PopTipUtils.showShortToastRes(R.string.common_data_error);
                        } finally {
                            // The finally block runs on success and on exception, so the guard is
                            // released and the wait dialog is dismissed either way.
                            opening = false;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    dismissWaitDialogAsync();
                                }
                            });
                        }
                    }
                }.start();
            }
        });

        // 重复布局点击事件
        repeatLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Repeat needs a remind time. The picker gets the shown reminder time when set,
                // else remind_time, and gets the current pattern only when its interval is above
                // 0.
                if (reminderData.getRemind_time() <= 0) {
                    LogUtils.warn(TAG, "onNoDoubleClick: reminderData.getRemind_time() <= 0, can't set repeat");
                    return;
                }
                // 启动设置重复时间的活动
                startActivityForResult(ReminderSetRepeatActivity.createIntent(
                        ReminderDetailActivity.this,
                        reminderData.getShowReminderTime() > 0 ? reminderData.getShowReminderTime() :
                                reminderData.getRemind_time(),
                        reminderData.getRepeatPattern() != null && reminderData.getRepeatPattern().getInterval() > 0 ?
                                reminderData.getRepeatPattern() : null), REQUEST_REPEAT);
            }
        });

        // 过期设置布局点击事件
        overdueLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // 显示过期设置对话框
                new MuteDurationDialog(v.getContext(), reminderData.getSnooze(), new MuteDurationDialog.MuteDurationListener() {
                    @Override
                    public void onDurationSelected(int muteTimeInMin) {
                        // 更新过期时间
                        reminderData.setSnooze(muteTimeInMin);
                        // Choosing -1 also clears validTime to 0; updateSnoozeUI shows both -1 and
                        // 0 as disabled.
                        if (muteTimeInMin == -1) {
                            reminderData.setValidTime(0);
                        }
                        updateSnoozeUI(); // 更新过期UI
                    }
                }).show();
            }
        });

        // The end-repeat picker receives the same base time, plus the current repeat count and end
        // date.
        endRepeatLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // 启动设置结束重复时间的活动
                startActivityForResult(ReminderSetEndRepeatActivity.createIntent(
                        ReminderDetailActivity.this,
                        reminderData.getShowReminderTime() > 0 ? reminderData.getShowReminderTime() :
                                reminderData.getRemind_time(),
                        reminderData.getRepeatCount(),
                        reminderData.getEndDate()), REQUEST_END_REPEAT);
            }
        });

        remindMeSwitch.setChangedListener(new MNewUISwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View buttonView, boolean isChecked) {
                // Turning the switch off clears the remind time and its rows; turning it on builds
                // the candidate rows and applies the checked one.
                setRemindEnabled(isChecked); // 设置提醒启用状态
            }
        });
    }

    // 处理重复和结束重复的回调结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers are ignored. For end of repeat, -1 is the default when an extra is
        // absent, so a result may set only the count, only the end date, or both.
        if (resultCode != Activity.RESULT_OK) {
            LogUtils.error(TAG, "onActivityResult: error resultCode != Activity.RESULT_OK, resultCode: "
                    + resultCode + ", requestCode: " + requestCode);
            return;
        }
        switch (requestCode) {
            case REQUEST_REPEAT:
                // A missing extra gives null. updateRepeatUI then shows no repeat, and
                // updateRepeatVisibility hides the end-repeat row.
                Reminder.RepeatPattern repeatPattern = (Reminder.RepeatPattern) data.getSerializableExtra("result_repeat_pattern"); // 从结果中获取重复模式
                reminderData.setRepeatPattern(repeatPattern); // 设置重复模式
                updateRepeatUI(); // 更新重复UI
                updateRepeatVisibility(); // 更新重复可见性
                break;
            case REQUEST_END_REPEAT:
                int repeatCount = data.getIntExtra("result_repeat_count", -1); // 获取重复次数
                if (repeatCount != -1) {
                    reminderData.setRepeatCount(repeatCount); // 设置重复次数
                }

                long endDate = data.getLongExtra("result_end_date", -1); // 获取结束日期
                if (endDate != -1) {
                    reminderData.setEndDate(endDate); // 设置结束日期
                }
                updateEndRepeatUI(); // 更新结束重复UI
                break;
        }
    }

    // 重写返回键事件
    @Override
    public void onBackPressed() {
        // When getCurrentChatId returns a non-empty id, back goes straight to the default handling
        // without the discard check.
        if(!TextUtils.isEmpty(getCurrentChatId())){
            super.onBackPressed();
            return;
        }
        if (hasChanges()) {
            showDiscardDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean canFinishBySwipe() {
        // Returning false blocks the swipe while the discard dialog asks the user.
        if (hasChanges()) {
            showDiscardDialog();
            return false;
        }
        return super.canFinishBySwipe();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reminder_detail);
        // When initData fails, a non-cancelable error dialog is shown whose OK finishes the
        // activity. initViews and initListeners are skipped, so views, adapter and listeners stay
        // null, and onDestroy has to cope with that.
        if (!initData()) {
            new CommonDialog.Builder(this)
                    .setMessageRes(R.string.common_data_error)
                    .setLeftButtonLabel("")
                    .setRightButtonAction(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setCancelable3(false)
                    .show();
            return;
        }
        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        // Each release is guarded because onCreate may have returned before initViews and
        // initListeners ran.
        if (reminderData != null) {
            ReminderManager.getInstance().updateFileListener(accountId11, reminderData.getRemind_id(), lastUploadUid, null);
        }
        if (!TextUtils.isEmpty(downloadingFileId) && downloadListener != null) {
            FileTranslateHelper.releaseListener(downloadingFileId, downloadListener);
        }
        if (attachmentAdapter != null) {
            attachmentAdapter.release(); // 释放适配器资源
        }
        if (conversationListener != null) {
            // conversationListener is set only inside initViews, which needs reminderData, so
            // getDialog_id() is reached only with reminderData present.
            ConversationRouter.getInstance(accountId11).queryUnreadCount(reminderData.getDialog_id(), false, conversationListener);
        }
        super.onDestroy();
    }

    // 初始化数据
    private boolean initData() {
        // 检查意图是否存在并获取提醒数据
        if (getIntent() != null) {
            // initData returns false only when the stored content fails to parse, parses to null,
            // or cannot be turned into an attachment and text; its other paths return true.
            reminderData = (ReminderData) getIntent().getSerializableExtra(EXTRA_REMINDER_DATA);
            if (reminderData != null) {
                // The snapshot is taken before anything edits reminderData, so the change checks
                // compare against the stored reminder.
                loadOriginalValues(); // 加载原始值

                // 如果提醒数据的内容不为空，解析内容
                if (reminderData.getContent() != null && reminderData.getContent().length > 0) {
                    // Empty content skips the rebuild, leaving attachments empty and contentText
                    // null.
                    try {
                        content = Content.parseFrom(reminderData.getContent());
                    } catch (InvalidProtocolBufferException e) {
                        LogUtils.error(TAG, "initDatas: Content.parseFrom(reminderData.getContent()) error " + e.getMessage());
                        return false;
                    }
                    if (content == null) {
                        LogUtils.error(TAG, "initDatas: error content == null");
                        return false;
                    }

                    // 转换内容为ImContentData
                    ImContentData imContentData = ReminderUtils.convertToImContentData(content, null);
                    // Passing true resets contentText and fills it from the stored content; that
                    // text becomes the baseline for hasChanges.
                    if (!assembleAttachData(imContentData, null, null, true)) {
                        return false;
                    }
                    // A pending upload for this reminder replaces the attachment built from the
                    // content; the return value is not checked.
                    restoreUploadingFile();
                }
            } else {
                long remindTime = getIntent().getLongExtra(EXTRA_REMINDER_TIME, 0);
                this.reminderData = new ReminderData();
                // Here the snapshot is taken before the requested time is set, so a requested time
                // that differs from the new object's default already counts as a time change.
                loadOriginalValues(); // 加载原始值
                reminderData.setRemind_time(remindTime);
            }
        }
        return true;
    }

    /**
     * Looks up the pending upload data for the reminder id. The attachment is rebuilt from the
     * local file, with the found record as its upload task, only when the data has both a unique
     * id and a path and a local file record exists. attachAddText is still null when this is
     * called from initData, so the hint is set later in initViews.
     */
    private boolean restoreUploadingFile(){
        ReminderFileManager.FileData fileData = ReminderManager.getInstance().queryFileData(accountId11, reminderData.getRemind_id());

        if (fileData != null) {
            if (!TextUtils.isEmpty(fileData.getMessageUniqueId()) && !TextUtils.isEmpty(fileData.getFilePath())) {
                // 获取本地未完成上传的记录
                DownloadTask record = FileTranslateHelper.findCurrentUserFileRecord(fileData.getMessageUniqueId());
                if (record != null) {
                    // 重建本地文件数据
                    Pair<ImContentData, MusicInfo> datas = ReminderDataUtils.buildImContentFromFile(null, fileData.getFilePath());
                    ImContentData imContentData = datas.first;
                    MusicInfo musicInfo = datas.second;
                    if (imContentData == null || imContentData.getData() == null || imContentData.getData().getContent() == null || imContentData.getData().getContent().isEmpty()) {
                        LogUtils.error(TAG, "getUploadingFileData: imContentData == null || imContentData.getData() == null\n || imContentData.getData().getContent() == null || imContentData.getData().getContent().isEmpty()");
                        return false;
                    }
                    ImContentData.DataBean.MessagesBean messagesBean = imContentData.getData().getContent().get(0);

                    attachments.clear(); // 清空附件列表
                    // 创建附件项并添加到列表
                    ChatContentItem chatContentItem = new ChatContentItem(messagesBean);
                    chatContentItem.setUploadTask(record);
                    chatContentItem.setContentHandler(musicInfo);
                    chatContentItem.setFilePath(fileData.getFilePath());
                    attachments.add(chatContentItem);
                    if (attachAddText != null) {
                        attachAddText.setVisibility(attachments.isEmpty() ? View.VISIBLE : View.INVISIBLE); // 更新附件添加文本可见性
                    }
                    // 构建内容对
                    Pair<Boolean, String> pair = ReminderUtils.buildContentPair(true, imContentData, null);
                    if (pair == null) {
                        LogUtils.error(TAG, "getUploadingFileData: error result == null");
                        return false;
                    }
                    // 设置内容文本
                    if (contentText == null) {
                        // Kept when initData has already set text from the stored content.
                        contentText = pair.second;
                    }
                }
            } else {
                LogUtils.error(TAG, "getUploadingFileData: TextUtils.isEmpty(fileData.getMessageUniqueId()) || TextUtils.isEmpty(fileData.getFilePath())");
            }
        }
        return true;
    }

    /**
     * Replaces the attachment list with the first message of imContentData when its type is file,
     * audio, image, music or video; any other type leaves the list empty. clearPreviousText is
     * true only from initData, where contentText is rebuilt; the upload paths pass false so the
     * user's baseline text survives. When the content pair is null it returns false, after the
     * list has already been replaced.
     */
    private boolean assembleAttachData(ImContentData imContentData, DownloadTask record, MusicInfo musicInfo, boolean clearPreviousText) {
        if (imContentData == null || imContentData.getData() == null || imContentData.getData().getContent() == null || imContentData.getData().getContent().isEmpty()) {
            LogUtils.error(TAG, "refreshImContentData: imContentData == null || imContentData.getData() == null\n || imContentData.getData().getContent() == null || imContentData.getData().getContent().isEmpty()");
            return false;
        }
        attachments.clear(); // 清空附件列表
        if (clearPreviousText) {
            contentText = null;
        }

        // 获取附件消息
        ImContentData.DataBean.MessagesBean messagesBean = imContentData.getData().getContent().get(0);
        // 判断附件类型并添加
        switch (messagesBean.getType()) {
            case "file":
            case "audio":
            case "image":
            case "music":
            case "video":
                // 创建附件项并添加到列表
                ChatContentItem chatContentItem = new ChatContentItem(messagesBean);
                if (record != null) {
                    chatContentItem.setUploadTask(record);
                }
                chatContentItem.setContentHandler(musicInfo);
                attachments.add(chatContentItem);
                break;
            default:
                break;
        }
        if (attachAddText != null) {
            attachAddText.setVisibility(attachments.isEmpty() ? View.VISIBLE : View.INVISIBLE); // 更新附件添加文本可见性
        }
        // 构建内容对
        Pair<Boolean, String> result = ReminderUtils.buildContentPair(true, imContentData, null);
        if (result == null) {
            LogUtils.error(TAG, "assembleAttachData: error result == null");
            return false;
        }
        if (clearPreviousText) {
            // 设置内容文本
            contentText = result.second;
        }
        return true;
    }

    // 构建附件消息
    private DefaultImplMessage buildAttachMessage(List<VideoImageBean> beanList) {
        // 获取可用的VideoImageBean
        VideoImageBean validVideoBean = beanList.get(0);
        // Uses only the first bean: TYPE_IMAGE gives an image message and any other file type a
        // video message. Either helper may return null, which the caller turns into a data-error
        // toast.
        DefaultImplMessage defaultImplMessage;
        if (validVideoBean.getFileType() == VideoImageBean.TYPE_IMAGE) {
            // 获取图片消息
            defaultImplMessage = ReminderDataUtils.obtainImageDefaultMsgForCurrentUser(validVideoBean, true);
        } else {
            // 获取视频消息
            defaultImplMessage = ReminderDataUtils.getVideoDefaultMsgForCurrentUser(validVideoBean, true);
        }
        return defaultImplMessage;
    }

    /**
     * Package-visible for ClipCompletedTask and ClipFailedTask. Dismissing fires the listener set
     * in showWaitDialog, which cancels the transcode while clipTaskId is non-empty;
     * VideoClipCallback clears that id first, so a finished clip is not cancelled.
     */
    final void dismissWaitDialog4() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Set from startTranscode and cleared by VideoClipCallback on completion or failure; the wait
     * dialog's dismiss listener cancels the task it names.
     */
    volatile String clipTaskId;

    /**
     * Shows the processing dialog, then transcodes into the video cache directory under a random
     * name. A UUID without its four hyphens is 32 hex characters, so the file is named with those
     * plus -edited.mp4. Backing out of the dialog cancels the transcode through clipTaskId, and
     * VideoClipCallback carries the message and bean on to uploadImage.
     */
    private void clipAndSendVideo(final DefaultImplMessage defaultImplMessage, final VideoImageBean videoBean) {
        // 显示进度对话框
        showWaitDialog(getString(R.string.common_processing));
        // 获取剪辑后视频的输出目录
        String thumbnailPath = ImageFileHelper.getVideoCacheDir(accountId11, null);
        final String thumbnailName = UUID.randomUUID().toString().replaceAll("-", "") + "-edited";
        clipTaskId = VideoTranscodeManager.getInstance().startTranscode(videoBean.getFilePath(), thumbnailPath + thumbnailName + ".mp4", videoBean.getmClipInfoBean(), new VideoClipCallback(this, defaultImplMessage, videoBean));
    }


    // 保存稍后处理
    private void save() {
        // save validates the input, builds Content from the edit field and attachment, stamps the
        // times, then adds or updates through ReminderManager; only onSaved finishes the activity,
        // so a failed save keeps the screen and its edits. Blank or whitespace-only text is
        // accepted only when an attachment exists.
        if (TextUtils.isEmpty(contentEdit.getText()) || TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
            if (attachments.isEmpty()) {
                PopTipUtils.showShortToastRes(R.string.reminder_content_no_non);
                return;
            }
        }

        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (contentEdit != null && imm != null) {
            imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
        }

        // 判断是否为新提醒
        boolean isNewReminder = TextUtils.isEmpty(reminderData.getRemind_id());

        // 构建内容
        if (attachments.size() > 0) {
            // With a file id, the trimmed text becomes the caption of a one-message ImContentData
            // that is converted to protobuf. Without one, only the text is saved and it must not
            // be blank; onUploadFinished is what fills the file id for large uploads.
            ImContentData.DataBean.MessagesBean messagesBean = attachments.get(0).getMessageBean();
            // 检查 fileId 是否为空
            // 无fileId表示不是文件消息
            if (!TextUtils.isEmpty(messagesBean.getFileId())) {
                // 创建新的本地ImContentData
                List<ImContentData.DataBean.MessagesBean> messagesBeansLocal = new ArrayList<>(1);
                messagesBeansLocal.add(messagesBean);
                if (messagesBean.getCaptionBean() == null) {
                    messagesBean.setCaptionBean(new ImContentData.CaptionBean());
                }
                messagesBean.getCaptionBean().setContent(contentEdit.getText().toString().trim());
                ImContentData imContentDataLocal = new ImContentData();
                ImContentData.DataBean dataLocal = new ImContentData.DataBean();
                imContentDataLocal.setData(dataLocal);
                dataLocal.setContent(messagesBeansLocal);
                // 转换为protobuf格式
                content = ReminderUtils.convertToContent(imContentDataLocal);
                if (content == null) {
                    LogUtils.error(TAG, "doSave: error MsgHandleUtils.imContentData2Pb(imContentDataLocal) == null");
                    PopTipUtils.showShortToastRes(R.string.common_data_error);
                    return;
                }
            } else {
                if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                    LogUtils.error(TAG, "doSave: uploading file and TextUtils.isEmpty(contentStr)");
                    PopTipUtils.showShortToastRes(R.string.reminder_content_no_non);
                    return;
                }
                content = Content.newBuilder().setText(Text.newBuilder().setText(contentEdit.getText().toString().trim())).build();
            }
        } else {
            content = Content.newBuilder().setText(Text.newBuilder().setText(contentEdit.getText().toString().trim())).build();
        }

        // Stores content into reminderData; a false result aborts the save with a data-error
        // toast.
        boolean updateReminderContent = ReminderDataUtils.updateReminderContent(accountId11, reminderData, content);
        if (!updateReminderContent) {
            LogUtils.error(TAG, "doSave: encrpt error updateReminderContent failed");
            PopTipUtils.showShortToastRes(R.string.common_data_error);
            return;
        }

        // Two clocks are used: ReminderUtils' server time decides reminded and the schedule, and
        // the TCP client's time stamps last_updated. reminded is true when remind_time is before
        // now, so a remind time of 0, as with the switch off, gives true for any positive server
        // time.
        long currentServerTime = ReminderUtils.getServerTime(accountId11);
        long lastUpdate = TcpClient.getInstance(accountId11).getServerTime();
        reminderData.setReminded(reminderData.getRemind_time() < currentServerTime);
        reminderData.setNotifyUnRead(false);
        reminderData.setLast_updated(lastUpdate);

        // 同步上传文件的结果
        if (!TextUtils.isEmpty(lastUploadUid)) {
            // For a new reminder, remind_id may still be empty here; the same update is repeated
            // after the id is assigned below.
            ReminderManager.getInstance().updateLastUpdate(accountId11, reminderData.getRemind_id(), lastUploadUid, lastUpdate);
        }

        // 设置排序时间的初始值
        if (reminderData.getOrderTime() == 0) {
            // orderTime is set once, from the first save's last_updated, and is kept on later
            // edits.
            reminderData.setOrderTime(reminderData.getLast_updated());
        }

        // A reminder with an empty remind id has not been stored yet, so it takes this add path
        // with a key built from the account and the user sid.
        if (isNewReminder) {
            reminderData.setRemind_id(ReminderUtils.buildReminderKey(accountId11, currentUserId));

            reminderData.setNeedSync(true);
            reminderData.setNeedWriteDb(true);
            // With snooze 10 and no valid time, validTime takes remind_time. This is done before
            // the schedule fields are computed from reminderData.
            if (reminderData.getValidTime() == 0 && reminderData.getSnooze() > 0) {
                reminderData.setValidTime(reminderData.getRemind_time());
            }

            reminderData.setRemainingRepeatCount(ReminderUtils.getRemainingRepeatCount(reminderData, currentServerTime));
            reminderData.setNextRepeatTime(ReminderUtils.getNextRepeatTime(reminderData, currentServerTime));
            reminderData.setNextSnoozeTime(ReminderUtils.getNextSnoozeTime(reminderData, currentServerTime));

            // 将上传文件关联到新的提醒id
            if (!TextUtils.isEmpty(lastUploadUid)) {
                // The pending large upload is relinked to the new id before the reminder is added.
                ReminderManager.getInstance().updateReminderId(accountId11, reminderData.getRemind_id(), lastUploadUid);
                ReminderManager.getInstance().updateLastUpdate(accountId11, reminderData.getRemind_id(), lastUploadUid, lastUpdate);
            }

            ReminderManager.getInstance().addNewReminder(accountId11, reminderData, true, new ReminderManager.OnReminderSavedListener() {
                @Override
                public void onSaved(ReminderData savedData) {
                    PopTipUtils.showShortToastRes(R.string.group_save_success);
                    finish();
                }

                @Override
                public void onError(String errorMessage) {
                    LogUtils.error(TAG, "doSave addNew onError: " + errorMessage);
                    PopTipUtils.showShortToastRes(R.string.group_save_fail);
                }
            });
        } else {
            // Changes are measured against the snapshot from loadOriginalValues. A time change
            // resets lastNotifyTime, and the schedule fields are recomputed only for reminders
            // that are not completed.
            boolean timeChanged = isTimeChanged();
            boolean repeatChanged = isRepeatChanged();
            boolean snoozeChanged = isSnoozeChanged();

            if (timeChanged) {
                reminderData.setLastNotifyTime(0);
            }
            if ((timeChanged || repeatChanged) && !reminderData.isCompleted()) {
                reminderData.setRemainingRepeatCount(ReminderUtils.getRemainingRepeatCount(reminderData, currentServerTime));
            }
            if ((repeatChanged || timeChanged) && !reminderData.isCompleted()) {
                // Cleared first, so getNextRepeatTime receives a reminderData whose next repeat
                // time is 0; the snooze fields are handled the same way below.
                reminderData.setNextRepeatTime(0);
                reminderData.setNextRepeatTime(ReminderUtils.getNextRepeatTime(reminderData, currentServerTime));
            }
            if ((snoozeChanged || timeChanged) && !reminderData.isCompleted()) {
                if (reminderData.getValidTime() == 0 && reminderData.getSnooze() > 0) {
                    reminderData.setValidTime(reminderData.getRemind_time());
                }
                reminderData.setLastSnoozeNotifyTime(0);
                reminderData.setNextSnoozeTime(0);
                reminderData.setNextSnoozeTime(ReminderUtils.getNextSnoozeTime(reminderData, currentServerTime));
            }

            // remindType 1 is reset to -1 after a repeat change, and 2 after a snooze change;
            // other values are kept.
            if (repeatChanged && reminderData.getRemindType() == 1) {
                reminderData.setRemindType(-1);
            }
            if (snoozeChanged && reminderData.getRemindType() == 2) {
                reminderData.setRemindType(-1);
            }

            // Same callbacks as the add path: success finishes the activity, failure only shows a
            // toast.
            ReminderManager.getInstance().updateReminder(accountId11, reminderData, true, true, new ReminderManager.OnReminderSavedListener() {
                @Override
                public void onSaved(ReminderData savedData) {
                    PopTipUtils.showShortToastRes(R.string.group_save_success);
                    finish();
                }

                @Override
                public void onError(String errorMessage) {
                    LogUtils.error(TAG, "doSave update onError: " + errorMessage);
                    PopTipUtils.showShortToastRes(R.string.group_save_fail);
                }
            });
        }
    }

    /**
     * Called from the download and upload listeners on any thread. It acts only when the first
     * attachment's file id equals the task's: the task becomes the item's upload task, and the
     * adapter is notified directly on the main thread, otherwise through mainHandler3.
     */
    private void updateAttachByFileUpdate(DownloadTask fileInfo) {
        if (fileInfo == null) {
            LogUtils.error(TAG, "updateAttachByFileUpdate: error fileInfo == null");
            return;
        }

        if (attachments.size() > 0) {
            ChatContentItem chatContentItem = attachments.get(0);
            if (chatContentItem.getMessageBean().getFileId().equals(fileInfo.getFileId())) {
                chatContentItem.setUploadTask(fileInfo);

                // Only state 3 reloads music info, read from the task's save path.
                if (fileInfo.getState() == 3) {
                    if (chatContentItem.getMessageBean().getType().equals("music")) {
                        chatContentItem.setContentHandler(FileOpenUtil.getMusicInfo(fileInfo.getSavePath(), true));
                    }
                }
                // 判断当前线程是否为主线程
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    attachmentAdapter.notifyDataSetChanged();
                } else {
                    mainHandler3.post(new Runnable() {
                        @Override
                        public void run() {
                            attachmentAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    // 加载原始值
    private void loadOriginalValues() {
        // Called once from each initData branch, before any edit.
        originalRemindTime = reminderData.getRemind_time(); // 获取原始提醒时间
        originalEndDate = reminderData.getEndDate(); // 获取原始结束日期
        originalRepeatCount = reminderData.getRepeatCount(); // 获取原始重复次数
        originalSnooze = reminderData.getSnooze(); // 获取原始重复间隔
        originalValidTime = reminderData.getValidTime(); // 获取原始有效时间

        if (reminderData.getRepeatPattern() != null) {
            originalRepeatPattern = Reminder.RepeatPattern.newBuilder(reminderData.getRepeatPattern()).build();
        }
    }

    // 更新结束重复UI
    private void updateEndRepeatUI() {
        // Both values 0 means no end. An end date wins over a count when both are positive; a
        // count of 3 alone shows 3 followed by the plural times string. Negative values fall
        // through to an empty text and an error log.
        if (reminderData.getEndDate() == 0 && reminderData.getRepeatCount() == 0) {
            endRepeatText.setText(R.string.never_real); // 显示“永不”
        } else if (reminderData.getEndDate() > 0) {
            endRepeatText.setText(ReminderUtils.formatDateAndWeekday(reminderData.getEndDate())); // 显示结束日期
        } else if (reminderData.getRepeatCount() > 0) {
            endRepeatText.setText(
                    reminderData.getRepeatCount() +
                            getResources().getQuantityString(R.plurals.times,
                                    reminderData.getRepeatCount())); // 显示重复次数

        } else {
            endRepeatText.setText("");
            LogUtils.error(TAG, "updateEndRepeatUI: invalid end repeat data, end date: "
                    + reminderData.getEndDate() + ", repeat count: " + reminderData.getRepeatCount());
        }
    }

    // 更新重复UI
    private void updateRepeatUI() {
        Reminder.RepeatPattern repeatPattern = reminderData.getRepeatPattern(); // 获取重复模式
        // An interval of 0 or less is treated as no repeat; otherwise only the unit value picks
        // the text.
        if (repeatPattern == null || repeatPattern.getInterval() <= 0) {
            repeatText.setText(""); // 如果没有重复模式，设置为空
        } else {
            repeatText.setText(ReminderUtils.getRepeatText(this, repeatPattern.getUnitValue())); // 显示重复文本
        }
    }

    // 更新重复可见性
    private void updateRepeatVisibility() {
        // The repeat and snooze rows need a remind time; the end-of-repeat row also needs an
        // interval above 0.
        if (reminderData.getRemind_time() > 0) { // 如果有提醒时间
            repeatLayout.setVisibility(View.VISIBLE); // 显示重复布局
            overdueLayout.setVisibility(View.VISIBLE); // 显示静音布局

            // 如果有重复模式且间隔大于0，显示结束重复布局
            if (reminderData.getRepeatPattern() != null && reminderData.getRepeatPattern().getInterval() > 0) {
                endRepeatLayout.setVisibility(View.VISIBLE);
            } else {
                endRepeatLayout.setVisibility(View.GONE);
            }

        } else { // 如果没有提醒时间
            repeatLayout.setVisibility(View.GONE); // 隐藏重复布局
            overdueLayout.setVisibility(View.GONE); // 隐藏静音布局
            endRepeatLayout.setVisibility(View.GONE);
        }
    }

    // 更新过期UI
    private void updateSnoozeUI() {
        int snooze = reminderData.getSnooze(); // 获取静音时间
        // -1 and 0 both show as disabled; a snooze of 15 shows 15 followed by the plural minutes
        // string.
        if (snooze == -1 || snooze == 0) {
            overdueText.setText(R.string.str_mute_disable); // 显示“禁用”
        } else {
            overdueText.setText(reminderData.getSnooze() + getResources().getQuantityString(R.plurals.min,
                    reminderData.getSnooze())); // 显示静音时间
        }
    }

    // 上传文件
    private void uploadFile(String filePath) {
        // Picks type 3 for an image extension and 6 otherwise, then chooses by size. A 3 MB file
        // goes to uploadFileSmall, while a file of 5242880 bytes or more takes the ReminderManager
        // path with lastUploadUid. On that path the attachment is built at once from the local
        // file, with the record found for lastUploadUid, keeping contentText; onUploadFinished
        // later fills in the file id.
        if (TextUtils.isEmpty(filePath)) {
            LogUtils.error(TAG, "uploadFile: error TextUtils.isEmpty(filePath)");
            return;
        }
        long fileSize = AppFileUtils.getFileSize(filePath); // 获取文件大小

        // 获取文件扩展名
        String extensionName = FileTypeUtils.getFileExtension(filePath);
        int type;
        if (!TextUtils.isEmpty(extensionName) && FileTypeUtils.isImage(extensionName)) {
            type = 3;
        } else {
            type = 6;
        }

        if (fileSize < MAX_FILE_SIZE) {
            uploadFileSmall(filePath, type); // 上传小文件
            return;
        }

        lastUploadUid = ReminderManager.getInstance().uploadFile(accountId11, reminderData, type, filePath, uploadListener); // 上传文件
        if (TextUtils.isEmpty(lastUploadUid)) {
            LogUtils.error(TAG,  "uploadFile: TextUtils.isEmpty(lastUploadUUID)");
            PopTipUtils.showShortToastRes(R.string.str_option_fail); // 显示失败
            return;
        }

        Pair<ImContentData, MusicInfo> datas = ReminderDataUtils.buildImContentFromFile(null, filePath);
        ImContentData imContentData = datas.first;
        MusicInfo musicInfo = datas.second;
        if (!assembleAttachData(imContentData, FileTranslateHelper.findCurrentUserFileRecord(lastUploadUid), musicInfo, false)) {
            PopTipUtils.showShortToastRes(R.string.common_data_error);
        } else {
            attachments.get(0).setFilePath(filePath); // 设置附件路径
            ReminderDetailActivity.this.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    attachmentAdapter.notifyDataSetChanged(); // 通知适配器数据变化
                }
            }, 16);
        }
        dataChanged = false; // 标记为数据未更改
    }

    // 上传小文件
    private void uploadFileSmall(String filePath, int type) {
        // 上传文件
        showWaitDialog(null); // 显示等待对话框
        // Uploads behind a wait dialog, with a random UUID as task id, and does not touch
        // lastUploadUid. The callbacks stop when the activity is finished. On success the
        // attachment is rebuilt from the returned file info and the path; on failure only the
        // dialog is dismissed and the current attachment stays.
        FileTranslateHelper.submitLegacyTaskWithMode(accountId11, filePath, type, true, false, UUID.randomUUID().toString(), new FileDownloadListener() {
            @Override
            public void onProgress(DownloadTask task, long currentSize, long totalSize, long speed) {
                // 回调不在主线程
            }

            @Override
            public void onSuccess(final DownloadTask fileInfo) {
                // 回调不在主线程
                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(ReminderDetailActivity.this)) {
                    return;
                }
                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        dismissWaitDialog4();
                    }
                });
                // The dialog is already dismissed on this path, so a null result ends without
                // changing the attachment.
                if (fileInfo == null) {
                    LogUtils.error(TAG, "uploadFile onSuccess: error fileInfo == null");
                    return;
                }
                FileEventContent eventContent = new FileEventContent(fileInfo.getFileId(), fileInfo.getKey(), fileInfo.getIv(), fileInfo.getFileName(), fileInfo.getFileSize(), null);
                // Built on the callback thread; only assembleAttachData and the adapter refresh
                // run on the main thread.
                Pair<ImContentData, MusicInfo> datas = ReminderDataUtils.buildImContentFromFile(eventContent, filePath);

                final ImContentData first = datas.first;
                final MusicInfo second = datas.second;

                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (!assembleAttachData(first, fileInfo, second, false)) {
                            PopTipUtils.showShortToastRes(R.string.common_data_error);
                        } else {
                            attachmentAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onFail(DownloadTask task, int errorCode, String errorInfo) {
                // 回调不在主线程
                LogUtils.error(TAG,  "uploadFile onFail: errorCode " + errorCode + " errorMsg " + errorInfo + " filePath " + filePath);
                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(ReminderDetailActivity.this)) {
                    return;
                }
                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        dismissWaitDialogAsync();
                    }
                });
            }
        });
    }
    /**
     * Package-visible so ClipCompletedTask can pass the clipped file. An empty path means the
     * edited image if there is one, else the original. The size threshold is the same as in
     * uploadFile, with type 3 for images and 2 for anything else, and the large path attaches no
     * music info.
     */
    final void uploadImage(final DefaultImplMessage defaultImplMessage, final VideoImageBean imageBean, String editFilePath) {
        if(TextUtils.isEmpty(editFilePath)){
            editFilePath = TextUtils.isEmpty(imageBean.getmEditImagePath()) ? imageBean.getFilePath() : imageBean.getmEditImagePath();
        }
        if (AppFileUtils.getFileSize(editFilePath) < MAX_FILE_SIZE) {
            uploadImageSmall(defaultImplMessage, imageBean, editFilePath);
            return;
        }

        lastUploadUid = ReminderManager.getInstance().uploadFile(accountId11, reminderData, imageBean.getFileType() == VideoImageBean.TYPE_IMAGE ? 3 : 2, editFilePath, uploadListener); // 上传图片或视频
        if (TextUtils.isEmpty(lastUploadUid)) {
            LogUtils.error(TAG,  "uploadImage: TextUtils.isEmpty(lastUploadUUID)");
            PopTipUtils.showShortToastRes(R.string.str_option_fail); // 显示失败
            return;
        }

        Pair<ImContentData, MusicInfo> datas = ReminderDataUtils.buildImContentFromFile(null, editFilePath);
        ImContentData imContentData = datas.first;
        MusicInfo musicInfo = datas.second;
        if (!assembleAttachData(imContentData, FileTranslateHelper.findCurrentUserFileRecord(lastUploadUid), null,  false)) {
            PopTipUtils.showShortToastRes(R.string.common_data_error);
        } else {
            attachments.get(0).setFilePath(editFilePath); // 设置附件路径
            attachmentAdapter.notifyDataSetChanged(); // 通知适配器数据变化
        }
    }

    /**
     * Unlike uploadFileSmall, the attachment is built with fillMessageContent from the message
     * prepared by buildAttachMessage and the returned file info, not from the file path.
     */
    private void uploadImageSmall(final DefaultImplMessage defaultImplMessage, final VideoImageBean imageBean, String editFilePath) {
        showWaitDialog(null); // 显示等待对话框
        if(TextUtils.isEmpty(editFilePath)){
            editFilePath = TextUtils.isEmpty(imageBean.getmEditImagePath()) ? imageBean.getFilePath() : imageBean.getmEditImagePath();
        }
        FileTranslateHelper.submitLegacyTaskWithMode(accountId11, editFilePath, imageBean.getFileType() == VideoImageBean.TYPE_IMAGE ? 3 : 2, true, false, UUID.randomUUID().toString(), new FileDownloadListener() {
            @Override
            public void onProgress(DownloadTask fileInfo, long currentSize, long totalSize, long speed) {
            }

            @Override
            public void onSuccess(final DownloadTask fileInfo) {
                // Stops when the activity is already gone. The dialog is dismissed before the null
                // check, so it closes even for a null result.
                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(ReminderDetailActivity.this)) {
                    return;
                }
                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        dismissWaitDialog4();
                    }
                });
                if (fileInfo == null) {
                    LogUtils.error(TAG,  "uploadImage onSuccess: error fileInfo == null");
                    return;
                }
                FileEventContent eventContent = new FileEventContent(fileInfo.getFileId(), fileInfo.getKey(), fileInfo.getIv(), fileInfo.getFileName(), fileInfo.getFileSize(), null);
                final ImContentData imContentData = ReminderDataUtils.fillMessageContent(defaultImplMessage, eventContent, false, true);
                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (!assembleAttachData(imContentData, fileInfo, null, false)) {
                            PopTipUtils.showShortToastRes(R.string.common_data_error); // 显示失败
                        } else {
                            attachmentAdapter.notifyDataSetChanged(); // 通知适配器数据变化
                        }
                    }
                });
            }

            @Override
            public void onFail(DownloadTask fileInfo, int errorCode, String errorInfo) {
                // The log shows the bean's original and edited paths, which may differ from
                // editFilePath after a clip.
                LogUtils.error(TAG,  "uploadImage onFail: errorCode " + errorCode + " errorMsg " + errorInfo + " imageBean.getFilePath() " + imageBean.getFilePath() + ", editFilePath: " + imageBean.getmEditImagePath());
                if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(ReminderDetailActivity.this)) {
                    return;
                }
                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        dismissWaitDialogAsync(); // 隐藏等待对话框
                    }
                });
            }
        });
    }

    // 检查是否有更改
    private boolean hasChanges() {
        // Checks, in order, the dataChanged flag, the time, repeat and snooze differences, and
        // then the text. An empty field with a null baseline counts as unchanged; otherwise the
        // trimmed field is compared, so a baseline of "buy milk" and a field of "buy milk  " count
        // as unchanged.
        if (dataChanged) {
            return true;
        }
        if (isTimeChanged() || isRepeatChanged() || isSnoozeChanged()) {
            return true;
        }
        if (contentEdit == null) {
            return false;
        }
        if ((contentEdit.getText() == null || TextUtils.isEmpty(contentEdit.getText())) && contentText == null) {
            return false;
        }

        return contentEdit.getText() != null
                && !StringUtils2.isEqual(contentText, contentEdit.getText().toString().trim());
    }

    // 检查时间是否更改
    private boolean isTimeChanged() {
        // Compares only remind_time; showReminderTime is not checked.
        if (originalRemindTime != reminderData.getRemind_time()) {
            return true;
        }
        return false;
    }

    // 检查重复是否更改
    private boolean isRepeatChanged() {
        // A change in end date, repeat count or pattern counts; isRepeatPatternEqual also receives
        // a null original when the reminder had none.
        if (originalEndDate != reminderData.getEndDate()) {
            return true;
        }
        if (originalRepeatCount != reminderData.getRepeatCount()) {
            return true;
        }
        return !ReminderUtils.isRepeatPatternEqual(originalRepeatPattern, reminderData.getRepeatPattern());
    }

    // 检查静音是否更改
    private boolean isSnoozeChanged() {
        // Picking -1 in the snooze dialog resets validTime as well, so either field can report the
        // change.
        if (originalSnooze != reminderData.getSnooze()) {
            return true;
        }
        if (originalValidTime != reminderData.getValidTime()) {
            return true;
        }
        return false;
    }

    // 设置提醒时间
    private void setRemindTime(long timeInMillis) {
        // Marks dataChanged only when the value differs. The block below, however, runs whenever
        // dataChanged is true, including after an earlier attachment edit with an unchanged time.
        // Turning the switch off calls this with 0, which hides the time and the repeat rows.
        if (timeInMillis != reminderData.getRemind_time()) {
            this.dataChanged = true;
        }
        reminderData.setRemind_time(timeInMillis);
        if (reminderData.getRemind_time() > 0) {
            remindTimeText.setVisibility(View.VISIBLE);
            remindTimeText.setText(ReminderUtils.formatReminderTime(accountId11, reminderData.getRemind_time(), 0));
        } else {
            remindTimeText.setText("");
            remindTimeText.setVisibility(View.GONE);
        }
        updateRepeatVisibility();
        if (dataChanged) {
            reminderData.setShowReminderTime(timeInMillis);
            // The end date keeps its day and takes the remind time's hour through millisecond in
            // the device calendar. A remind time at 09:30 and an end date at 18:00 give an end
            // date at 09:30 on the same day.
            if (reminderData.getEndDate() > 0) {
                // 时分秒改和提醒时间一致
                Calendar oldCalendar = Calendar.getInstance();
                oldCalendar.setTimeInMillis(reminderData.getRemind_time());
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(reminderData.getEndDate());
                calendar.set(Calendar.HOUR_OF_DAY, oldCalendar.get(Calendar.HOUR_OF_DAY));
                calendar.set(Calendar.MINUTE, oldCalendar.get(Calendar.MINUTE));
                calendar.set(Calendar.SECOND, oldCalendar.get(Calendar.SECOND));
                calendar.set(Calendar.MILLISECOND, oldCalendar.get(Calendar.MILLISECOND));
                reminderData.setEndDate(calendar.getTimeInMillis());
            }
            long now = ReminderUtils.getServerTime(accountId11);
            // Completed reminders keep their repeat bookkeeping. remindType is reset, and a
            // positive snooze restarts from the new remind time.
            if (!reminderData.isCompleted()) {
                ReminderUtils.updateRepeatAfterRemindTimeChanged(reminderData, now);
            }
            reminderData.setRemindType(-1);
            if (reminderData.getSnooze() > 0) {
                reminderData.setValidTime(reminderData.getRemind_time());
            }
            updateRepeatUI();
            updateEndRepeatUI();
            updateSnoozeUI();
        }
    }

    /**
     * Id of the file that downloadListener was created for; the two are released together.
     */
    private String downloadingFileId; // 正在下载的文件ID

    // 开始下载
    private void startDownloading(String fileId) {
        // Only creates the listener and records the id. The caller starts the transfer and must
        // release any previous listener first, as onItemClick and the record listener do.
        downloadListener = new FileDownloadListener() {
            @Override
            public void onProgress(DownloadTask task, long currentSize, long totalSize, long speed) {
                updateAttachByFileUpdate(task);
            }

            @Override
            public void onSuccess(DownloadTask fileInfo) {
                updateAttachByFileUpdate(fileInfo); // 更新附件
            }

            @Override
            public void onFail(DownloadTask fileInfo, int errorCode, String errorInfo) {
                LogUtils.error(TAG, "startDownloading error onFail: " + errorCode + " msg " + errorInfo);
                updateAttachByFileUpdate(fileInfo); // 更新附件
            }
        };
        downloadingFileId = fileId;
    }

    // 显示放弃更改对话框
    private void showDiscardDialog() {
        // Confirm discards the edits by finishing the activity; cancel just closes the dialog.
        if (discardDialog == null) {
            discardDialog = new CommonDialog.Builder(this)
                    .setMessageRes(R.string.discard_changes)
                    .setRightButtonAction(R.string.common_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setLeftButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setMessageTextColor(getResources().getColor(R.color.negative))
                    .setCancelable3(false)
                    .build();
        }
        if (discardDialog != null && !discardDialog.isShowing()) {
            discardDialog.show();
        }
    }

    /**
     * When on, builds one row per option after child 0 of remindMeInnerLayout. Without a remind
     * time the first option is checked, so setRemindTime applies that option's time and marks the
     * data changed when the time is not 0. With a time, a preset whose time matches is checked,
     * and the custom option, whenever its time differs, takes the remind time and is checked. When
     * off, hides the layout, removes every row but child 0 and clears the time.
     */
    private void setRemindEnabled(boolean remindMeChecked) {
        if (remindMeChecked) {
            getResources();
            boolean hasRemindTime = reminderData.getRemind_time() > 0;
            // 设置提醒时间的选项
            List<ReminderSetTimeDialog.TimeOption> options = ReminderSetTimeDialog.buildOptions(this, accountId11);
            for (int i = 0; i < options.size(); i++) {
                ReminderSetTimeDialog.TimeOption item = options.get(i);
                boolean checked;
                if (!hasRemindTime) {
                    checked = i == 0;
                } else {
                    // 选中的时间不相同
                    if (item.timeMillis != reminderData.getRemind_time()) {
                        // 自定义
                        if (item.isCustom) {
                            item.timeMillis = reminderData.getRemind_time();
                            item.timeText = ReminderUtils.formatTime(reminderData.getRemind_time(), ReminderUtils.getServerTime(accountId11));
                            checked = true;
                        } else {
                            checked = false;
                        }
                    } else {
                        checked = true;
                    }
                }
                ViewGroup every = createCandidateTimeView(item.label, item.timeMillis, item.timeText, checked, item.isCustom);
                remindMeInnerLayout.addView(every);
                if (checked) {
                    setRemindTime(item.timeMillis);
                }
            }
            remindMeInnerLayout.setVisibility(View.VISIBLE);
        } else {
            remindMeInnerLayout.setVisibility(View.GONE);
            if (remindMeInnerLayout.getChildCount() > 1) {
                remindMeInnerLayout.removeViews(1, remindMeInnerLayout.getChildCount() - 1);
            }
            setRemindTime(0);
        }
    }

    /**
     * Inflates one candidate row; its Boolean tag holds the checked state. Without a time string
     * the time line is hidden and the title loses its top margin. The custom row hides the divider
     * and shows the edit arrow only while unchecked.
     */
    private ViewGroup createCandidateTimeView(String title, long timeInMillis, String time, boolean checked, boolean customFlag) {
        ViewGroup candidateTimeView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.adapter_reminder_detail_candicate_time, null);
        TextView titleText = (TextView) candidateTimeView.findViewById(com.dorlalor.im.R.id.tv_title);
        TextView timeText = (TextView) candidateTimeView.findViewById(R.id.tv_time);
        ImageView checkIcon = (ImageView) candidateTimeView.findViewById(R.id.iv_checked);
        ImageView editIcon = (ImageView) candidateTimeView.findViewById(R.id.iv_arrow);
        View line = candidateTimeView.findViewById(R.id.view_line);
        titleText.setText(title);
        if (!TextUtils.isEmpty(time)) {
            timeText.setText(time);
        } else {
            timeText.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleText.getLayoutParams();
            layoutParams.topMargin = 0;
            titleText.setLayoutParams(layoutParams);
        }
        checkIcon.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        line.setVisibility(customFlag ? View.INVISIBLE : View.VISIBLE);
        if (customFlag) {
            editIcon.setVisibility(checked ? View.GONE : View.VISIBLE);
        } else {
            editIcon.setVisibility(View.GONE);
        }

        if (checked) {
            selectedTimeView = candidateTimeView;
        }
        candidateTimeView.setTag(checked);
        candidateTimeView.setOnClickListener(new DebouncedClickListener<Object>() {
            @Override
            protected void onSafeClick(View v) {
                // The custom row opens the time picker even when already checked. A preset row
                // ignores clicks when checked; otherwise it moves the tick here and applies its
                // time.
                final boolean currentChecked = (boolean) candidateTimeView.getTag();
                if (customFlag) {
                    new ReminderTimeDialog(ReminderDetailActivity.this, timeInMillis, (calendar, timeStr) -> applyCustomTime(titleText, timeText, candidateTimeView, checkIcon, calendar, timeStr)).show();
                } else {
                    if (currentChecked) {
                        return;
                    }
                    candidateTimeView.setTag(true);
                    checkIcon.setVisibility(View.VISIBLE);
                    if (selectedTimeView != null) {
                        selectedTimeView.setTag(false);
                        ((ImageView) selectedTimeView.findViewById(R.id.iv_checked)).setVisibility(View.INVISIBLE);
                    }
                    selectedTimeView = candidateTimeView;
                    setRemindTime(timeInMillis);
                }
            }

            // 应用自定义时间并切换选中项
            private void applyCustomTime(TextView titleText, TextView timeText, ViewGroup candidateTimeView, ImageView checkIcon, Calendar calendar, String time) {
                // The title margin is restored to dp_10 only when a time string comes back. The
                // time is applied before the tick moves, and the tick moves only if this row was
                // not already selected.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleText.getLayoutParams();
                if (!TextUtils.isEmpty(time)) {
                    layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_10);
                    timeText.setVisibility(View.VISIBLE);
                } else {
                    layoutParams.topMargin = 0;
                    timeText.setVisibility(View.GONE);
                }
                titleText.setLayoutParams(layoutParams);
                timeText.setText(time);
                setRemindTime(calendar.getTimeInMillis());
                if (selectedTimeView != candidateTimeView) {
                    candidateTimeView.setTag(true);
                    checkIcon.setVisibility(View.VISIBLE);
                    if (selectedTimeView != null) {
                        selectedTimeView.setTag(false);
                        ((ImageView) selectedTimeView.findViewById(R.id.iv_checked)).setVisibility(View.INVISIBLE);
                    }
                    selectedTimeView = candidateTimeView;
                }
            }
        });
        return candidateTimeView;
    }

    /**
     * Creates the dialog when none exists: back cancels it, outside touches do not. Its dismiss
     * listener cancels any transcode named by clipTaskId, so backing out during a clip stops it.
     * The tip text is set only when the dialog is not already showing, and null or empty text
     * gives the default tip.
     */
    private void showWaitDialog(String text) {
        if (dialog == null) {
            dialog = new Dialog(ReminderDetailActivity.this, R.style.theme_dialog_wait);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_wait);
            ((TextView) dialog.findViewById(R.id.tv_tip)).setText(R.string.upload_log);
            // 设置dialog的消失监听
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    if (!TextUtils.isEmpty(clipTaskId)) {
                        VideoTranscodeManager.getInstance().cancelTranscode(clipTaskId);
                    }
                }
            });
        }
        if (!dialog.isShowing()) {
            if (!TextUtils.isEmpty(text)) {
                ((TextView) dialog.findViewById(R.id.tv_tip)).setText(text);
            } else {
                ((TextView) dialog.findViewById(R.id.tv_tip)).setText(R.string.upload_log);
            }

            dialog.show();
        }
    }
}
