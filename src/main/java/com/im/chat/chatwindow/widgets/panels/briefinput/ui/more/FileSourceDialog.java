/*
 * Bottom sheet that asks where to pick a file from. Tapping the cloud-disk or local-files row
 * dismisses the sheet and reports SOURCE_CLOUD_DISK or SOURCE_LOCAL_FILES to the SourceListener
 * given at construction.
 */
package com.im.chat.chatwindow.widgets.panels.briefinput.ui.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.dialog.BottomDialog;

public class FileSourceDialog extends BottomDialog {

    public static final int SOURCE_LOCAL_FILES = 1;
    public static final int SOURCE_CLOUD_DISK = 2;
    private SourceListener listener;

    public interface SourceListener {
        void onSourceSelected(int source);
    }

    public FileSourceDialog(@NonNull Context context, SourceListener listener) {
        super(context);
        this.listener = listener;
        initView(context);
    }

    private void bindClickListeners(View view) {
        // One debounced listener serves all three rows and tells them apart by view id. The cancel
        // row matches neither id, so tapping it only dismisses the sheet.
        DebouncedClickListener clickListener = new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Dismissal comes first, so the sheet is gone before the listener acts. With a
                // null listener the sheet just closes.
                dismiss();
                if (v.getId() == R.id.file_source_cloud_disk) {
                    if (listener != null) listener.onSourceSelected(SOURCE_CLOUD_DISK);
                } else if (v.getId() == R.id.file_source_local_files) {
                    if (listener != null) listener.onSourceSelected(SOURCE_LOCAL_FILES);
                }
            }
        };
        view.findViewById(R.id.file_source_cloud_disk).setOnClickListener(clickListener);
        view.findViewById(R.id.file_source_local_files).setOnClickListener(clickListener);
        view.findViewById(R.id.file_source_cancel).setOnClickListener(clickListener);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_file_source_selector, null);
        setContentView(view);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // FLAG_ALT_FOCUSABLE_IM is OR-ed in, which keeps the existing window flags while changing
        // how this window interacts with the soft keyboard.
        params.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        window.setAttributes(params);

        bindClickListeners(view);
    }
}
