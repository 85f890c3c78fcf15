/*
 * Edit text that accepts images committed directly from the soft keyboard and turns them into
 * image messages. onCreateInputConnection advertises image MIME types and wraps the connection
 * with a commit callback. That callback takes read permission if it is granted, then a background
 * task resolves the content to a readable file, copying it locally when needed. Back on the main
 * thread it either sends the image at once or, in the scheduling input state, after the user picks
 * a time. The InputDelegate supplies the input state and receives the send item.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import app.item.Item;

import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chatwindow.helper.input.msg.MessageSender;
import com.im.chat.message.schedule.ScheduleHelper;
import com.im.common.media.file.FilePathUtils;
import com.im.main.CurrentUser;

public class InputPanelEditText extends MdEditText {

    /**
     * Set through setDelegate; without one, committed images are still resolved to files but never
     * sent.
     */
    public interface InputDelegate {
        void sendMessage(MessageSender.SendItem sendItem);

        BrowserTab getInputState();
    }

    private InputDelegate delegate;

    public InputPanelEditText(Context context) {
        super(context);
    }

    public InputPanelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputPanelEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection ic = super.onCreateInputConnection(outAttrs);

        try {

            // MIME types accepted from the keyboard
            final String[] IMAGE_MIME_TYPES = {
                    "image/gif", "image/*", "image/jpg", "image/png", "image/webp"
            };
            EditorInfoCompat.setContentMimeTypes(outAttrs, IMAGE_MIME_TYPES);

            //Callback to process keyboard submissions
            InputConnectionCompat.OnCommitContentListener callback = new InputConnectionCompat.OnCommitContentListener() {
                @Override
                public boolean onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {
                    // The grant flag and requestPermission apply from API 25; a failed request
                    // returns false, telling the keyboard the content was refused.
                    if (Build.VERSION.SDK_INT >= 25) {
                        if ((flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                            try {
                                inputContentInfo.requestPermission();
                            }
                            catch (Exception e) {
                                return false;
                            }
                        }
                    }

                    TaskRunner.ThreadTask task = new TaskRunner.ThreadTask() {

                        @Override
                        public void run() {
                            Uri uri = inputContentInfo.getContentUri();

                            // A URI that maps to a readable file path is used in place; otherwise
                            // its data is copied into the user's type directory under the name
                            // file.
                            String path = AppFileUtils.getPathFromUri(uri);
                            if (!AppFileUtils.isReadable(path)) {
                                // 不是可直接解析到文件路径的，那么我们自己取出数据，写入一个文件
                                String saveDir = FilePathUtils.getOrCreateTypeDir(6,
                                        CurrentUser.getUserId());
                                path = AppFileUtils.saveUriToDir(uri, saveDir, "file");
                            }
                            // Released only after the possible copy, since the copy still reads
                            // through the granted URI.
                            if ((flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                                inputContentInfo.releasePermission();
                            }

                            if (AppFileUtils.isReadable(path) && delegate != null) {
                                final VideoImageBean bean = new VideoImageBean();
                                bean.setFilePath(path);

                                // The input state and the dialog are touched on the main thread,
                                // while the file work above stays on the task's thread.
                                ApplicationUtil.runOnMain(() -> {
                                    if (delegate.getInputState().type == 4) {
                                        // 弹日程
                                        ScheduleHelper.showScheduleDialog(InputPanelEditText.this.getContext(),
                                                scheduleTime -> addImageItem(bean, scheduleTime));
                                    }
                                    else {
                                        delegate.sendMessage(MessageSender.newImageItem(
                                                bean, new Item(0)));
                                    }
                                });
                            }
                        }

                        private void addImageItem(VideoImageBean bean, long scheduleTime) {
                            // Scheduled sends carry the chosen time in the item, in place of the
                            // immediate-send Item(0).
                            Item meta = new Item(4096, Long.valueOf(scheduleTime));
                            delegate.sendMessage(MessageSender.newImageItem(
                                    bean, meta));
                        }
                    };

                    task.start();

                    // Accepts the content right away, before the file is resolved; a later
                    // unreadable path just means nothing is sent.
                    return true;
                }
            };

            // If building the wrapper throws, the plain connection below is returned and keyboard
            // image insertion is not offered.
            return InputConnectionCompat.createWrapper(ic, outAttrs, callback);
        }
        catch (Exception e) {
            LogUtils.logException(e);
        }

        return ic;
    }

    public void setDelegate(InputDelegate delegate) {
        this.delegate = delegate;
    }
}
