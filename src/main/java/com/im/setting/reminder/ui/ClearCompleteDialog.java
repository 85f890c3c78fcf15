/*
 * Bottom sheet that asks the user to confirm a clear action, built from the
 * dialog_reminder_clear_complete layout. The clear button closes the dialog and then calls
 * ClearConfirmListener.onClearConfirmed. Cancel only closes it.
 */
package com.im.setting.reminder.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.dialog.BottomDialog;

public class ClearCompleteDialog extends BottomDialog {

    private final String TAG = ClearCompleteDialog.class.getSimpleName();

    private ClearConfirmListener listener;

    public ClearCompleteDialog(@NonNull Context context, @NonNull ClearConfirmListener listener) {
        super(context);
        this.listener = listener;
        initView(context);
    }

    private void initView(Context context) {
        // The layout is inflated with a null parent, so any layout attributes on its root that
        // need a parent's LayoutParams are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_reminder_clear_complete, null);
        setContentView(view);
        bindButtons(view);
    }

    private void bindButtons(View view) {
        // 清空
        view.findViewById(R.id.tv_clear).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The dialog is dismissed before the listener is notified, so the callback always
                // runs with the dialog already closed.
                ClearCompleteDialog.this.dismiss();
                listener.onClearConfirmed();
            }
        });
        // 取消
        view.findViewById(com.dorlalor.im.R.id.cancel).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                ClearCompleteDialog.this.dismiss();
            }
        });
    }

    /**
     * 清空操作监听接口
     */
    public interface ClearConfirmListener {
        void onClearConfirmed();
    }
}
