/*
 * Shows a modal dialog for an export with a themed progress bar and percentage text. Both the
 * cancel button and the back key invoke the cancel callback, and touches outside the dialog do not
 * close it.
 */
package com.im.setting.export;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenlenix.BaseDialog;
import com.zenlenix.CallbackUtils;
import com.im.R;
import com.im.setting.appearance.AppearanceManager;

import java.text.DecimalFormat;

class ExportProgressDialog extends BaseDialog {
    private final CallbackUtils.VoidCallback cancelListener;
    private final ProgressBar progressBar;
    private final TextView progressHint;
    private final DecimalFormat percentFormat = new DecimalFormat("0%");

    ExportProgressDialog(@NonNull Context context, CallbackUtils.VoidCallback cancelListener) {
        super(context, R.style.Dialog);
        this.cancelListener = cancelListener;
        final Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }
        setContentView(R.layout.dialog_export_chat_progress);
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        progressBar = findViewById(R.id.progressBar);
        if (progressBar != null) {
            progressBar.setProgressTintList(ColorStateList.valueOf(AppearanceManager.getThemeColor()));
            // A fine-grained maximum lets float progress map smoothly, for example 0.25 becomes
            // 25000.
            progressBar.setMax(100000);
            progressBar.setProgress(0);
        }
        progressHint = findViewById(R.id.progressHint);
        setCanceledOnTouchOutside(false);
        View cancel = findViewById(com.dorlalor.im.R.id.cancel);
        if (cancel != null) {
            cancel.setOnClickListener(v -> onCancelClicked(cancelListener, v));
        }
    }

    private static void onCancelClicked(CallbackUtils.VoidCallback cancelListener, View view) {
        if (null != cancelListener) {
            cancelListener.run2();
        }
    }

    @Override
    protected boolean isBackBlocked() {
        // back key is handled as cancel
        if (null != cancelListener) {
            cancelListener.run2();
        }
        return true;
    }


    /**
     * Expects v in 0..1. The "0%" pattern shows whole percents, so 0.256 becomes 25.6 and displays
     * as "26%".
     */
    void setProgress(float v) {

        progressBar.setProgress((int) (progressBar.getMax() * v));
        progressHint.setText(getContext().getString(R.string.ech_loading, percentFormat.format(v)));
    }
}
