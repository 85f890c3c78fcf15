/*
 * Shows a bottom sheet for attaching media to a reminder from the album, the camera or files, plus
 * a delete row in replace mode. Each row dismisses the sheet first, then passes the shared
 * MediaSelectListener to a ReminderUtils picker. The delete row instead calls onCancelled2 on that
 * listener.
 */
package com.im.setting.reminder.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.dialog.BottomDialog;
import com.im.setting.reminder.utils.ReminderUtils;

public class ReplaceAttachDialog extends BottomDialog {
    private final String tag = ReplaceAttachDialog.class.getSimpleName();
    /**
     * Controls both the visibility of the delete row and its divider and whether the tip reads as
     * replacing or adding an attachment.
     */
    private boolean replace;
    private ReminderUtils.MediaSelectListener callback;

    public ReplaceAttachDialog(@NonNull Activity ownerAc, boolean replace, @NonNull ReminderUtils.MediaSelectListener callback) {
        super(ownerAc);
        // The owner activity is stored so the camera handler can pass getOwnerActivity(); the
        // album and file handlers use getContext().
        setOwnerActivity(ownerAc);
        this.replace = replace;
        this.callback = callback;
        setupViews(ownerAc);
    }

    private void setupViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_reminder_replace_attach, null);
        setContentView(view);
        view.findViewById(R.id.tv_del_file).setVisibility(replace ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.line_del_file).setVisibility(replace ? View.VISIBLE : View.GONE);
        TextView tv_tip = view.findViewById(R.id.tv_tip);
        tv_tip.setText(replace ? R.string.reminder_replace_attach : R.string.reminder_add_attach);
        bindClicks(view);
    }

    private void bindClicks(View view) {
        view.findViewById(R.id.tv_photos).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
                ReminderUtils.selectMediaFromAlbum(getContext(), callback);
            }
        });

        view.findViewById(R.id.tv_camera).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
                // The camera picker gets the owner activity, unlike the album and file pickers,
                // which get the dialog context.
                ReminderUtils.selectMediaFromCamera(getOwnerActivity(), callback);
            }
        });

        view.findViewById(R.id.tv_files).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
                ReminderUtils.selectFile(getContext(), callback);
            }
        });

        view.findViewById(com.dorlalor.im.R.id.cancel).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });

        // The listener is always attached, but the row is visible only in replace mode, so it can
        // only be tapped there.
        view.findViewById(R.id.tv_del_file).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
                callback.onCancelled2();
            }
        });
    }
}
