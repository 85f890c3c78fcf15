/*
 * Shows a centred, title-less dialog built from the login-error QR code layout, whose OK button
 * only dismisses it. onCreate inflates the layout, installs it full width with wrapped height,
 * then wires the button. onStart runs after onCreate each time the dialog is shown: it recentres
 * the window and narrows it to 90 percent of the display width, replacing the MATCH_PARENT width
 * set earlier.
 */
package com.im.common.qrcode;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;

import com.zenlenix.BaseDialog;
import com.im.R;
import com.im.common.util.ScreenUtils;

public class LoginErrorDialog extends BaseDialog {

    public LoginErrorDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
    }

    private void bindOkButton(View rootView) {
        rootView.findViewById(R.id.ok).setOnClickListener(this::onOkClicked);
    }

    private void onOkClicked(View okView) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView below, otherwise the
        // window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_show_login_error_qrcode, null);

        setContentView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        bindOkButton(contentView);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
        }

        //宽度为屏幕宽度的 90%
        if (dialogWindow != null) {
            double scale = 0.9;
            // On a 1080-pixel-wide display this gives 1080 * 0.9 = 972 pixels, and the int cast
            // drops any fraction.
            dialogWindow.setLayout((int) (ScreenUtils.getDisplayWidth(getContext()) * scale),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
