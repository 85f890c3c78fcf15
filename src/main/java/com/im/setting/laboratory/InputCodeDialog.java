/*
 * Shows a centered dialog with a close button, optional title, message, icon and a text field, and
 * hands the trimmed text to an InputListener when confirm is pressed. The nested builder stores
 * the title, message, icon, cancel listener and input listener; build() passes it to bindBuilder,
 * which only keeps it because no views exist yet. onCreate inflates the layout, sizes the window
 * to 90% of the display width and calls bindViews, which finds the views and runs bindBuilder
 * again to fill them and set the listeners.
 */
package com.im.setting.laboratory;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenlenix.BaseDialog;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.common.util.ScreenUtils;
import com.util.DialogListeners;

public class InputCodeDialog extends BaseDialog {

    public InputCodeDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
    }

    private View closeView;
    private TextView titleView;
    private TextView messageView;
    private TextView confirmView;
    private ImageView avatarView;
    private InputCodeDialogBuilder builder;
    private EditText inputView;

    /**
     * Called from onCreate after setContentView; without a builder the views keep the layout's
     * defaults and no click or cancel listeners are set.
     */
    private void bindViews() {
        closeView = findViewById(R.id.btn_close);
        titleView = findViewById(com.dorlalor.im.R.id.tv_title);
        avatarView = findViewById(com.dorlalor.im.R.id.avatar);
        messageView = findViewById(R.id.message);
        inputView = findViewById(R.id.input);
        confirmView = findViewById(R.id.btn_confirm);

        if (builder != null) {
            bindBuilder(builder);
        }
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    /**
     * An input listener must be set on the builder, as it is called without a null check. The
     * field still holds its text after dismiss; surrounding spaces are trimmed, so "  1234 "
     * arrives as "1234" and a blank field as an empty string.
     */
    private void onConfirmClicked(InputCodeDialogBuilder builder, View v) {
        dismiss();

        builder.inputListener.onInput(v, inputView.getText().toString().trim());
    }

    /**
     * The titleView check separates the early call from build(), which only stores the builder,
     * from the later call from bindViews, which binds everything.
     */
    private void bindBuilder(InputCodeDialogBuilder builder) {
        this.builder = builder;
        if (titleView == null) {
            return;
        }

        // Without a title the title view is hidden and the message's top margin is set to dp_31 so
        // the message takes its place.
        if (TextUtils.isEmpty(builder.title)) {
            titleView.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams messageLayout = (ConstraintLayout.LayoutParams) messageView.getLayoutParams();
            messageLayout.topMargin = ApplicationUtil.getResources().getDimensionPixelSize(R.dimen.dp_31);
            messageView.setLayoutParams(messageLayout);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(builder.title);
            titleView.getPaint().setStrokeWidth(ApplicationUtil.getResources().getDimensionPixelSize(R.dimen.text_bold_stroke_with));
            titleView.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        }

        if (!TextUtils.isEmpty(builder.message)) {
            messageView.setText(builder.message);
        }

        closeView.setOnClickListener(v -> onCloseClicked(v));
        avatarView.setImageResource(builder.iconRes);
        confirmView.setOnClickListener(v -> onConfirmClicked(builder, v));

        // Attached only in the second pass, once the dialog has been created and its views exist.
        DialogListeners.setCancelListenerCompat(this, builder.cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }

        setContentView(R.layout.dialog_input_code);

        if (window != null) {
            window.setLayout((int) (ScreenUtils.getDisplayWidth(getContext()) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        bindViews();
    }

    /**
     * Each setter overwrites the previous value and returns the builder; setTitleRes and
     * setMessageRes resolve the string immediately through the builder's context.
     */
    public static class InputCodeDialogBuilder {
        private final Context context;

        public InputCodeDialogBuilder(Context context) {
            this.context = context;
        }

        private String title;

        private CharSequence message;

        @DrawableRes
        private int iconRes;

        private DialogInterface.OnCancelListener cancelListener;

        private InputListener inputListener;

        public InputCodeDialog build() {
            InputCodeDialog ret = new InputCodeDialog(context);
            ret.bindBuilder(this);
            return ret;
        }

        public InputCodeDialogBuilder setIconRes(@DrawableRes int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public InputCodeDialogBuilder setInputListener(InputListener listener) {
            this.inputListener = listener;
            return this;
        }

        public InputCodeDialogBuilder setMessageRes(@StringRes int messageId) {
            this.message = context.getString(messageId);
            return this;
        }

        public InputCodeDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public InputCodeDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public InputCodeDialogBuilder setTitleRes(@StringRes int titleId) {
            this.title = context.getString(titleId);
            return this;
        }

        public InputCodeDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Builds a new dialog on each call and shows it.
         */
        public void show() {
            this.build().show();
        }
    }

    /**
     * Receives the confirm button and the trimmed text of the input field.
     */
    public interface InputListener {
        void onInput(View view, String inputText);
    }
}
