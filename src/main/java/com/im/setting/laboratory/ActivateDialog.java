/*
 * Shows a centered dialog with a close button, an optional title, a message, an icon and a confirm
 * button. The nested builder collects the texts, icon, activated flag and confirm listener.
 * build() hands the builder to bindBuilder, which can only store it because no views exist yet.
 * When shown, onCreate inflates the layout, sizes the window and calls bindViews, which finds the
 * views and runs bindBuilder again to fill them. Both buttons dismiss the dialog; confirm first
 * runs the listener, if one is set.
 */
package com.im.setting.laboratory;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.zenlenix.BaseDialog;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.common.util.ScreenUtils;

public class ActivateDialog extends BaseDialog {

    public ActivateDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
    }

    private View closeButton;
    private TextView titleView;
    private TextView messageView;
    private TextView confirmButton;
    private ImageView avatarView;
    private ActivateDialogBuilder builder;

    /**
     * Must run after setContentView, since findViewById returns null before the layout exists; a
     * dialog made without the builder keeps the layout's own texts and gets no click listeners.
     */
    private void bindViews() {
        closeButton = findViewById(R.id.btn_close);
        titleView = findViewById(com.dorlalor.im.R.id.tv_title);
        avatarView = findViewById(com.dorlalor.im.R.id.avatar);
        messageView = findViewById(R.id.message);
        confirmButton = findViewById(R.id.btn_confirm);

        if (builder != null) {
            bindBuilder(builder);
        }
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    /**
     * Runs the optional listener with the clicked view, then dismisses whether or not a listener
     * was set.
     */
    private void onConfirmClicked(ActivateDialogBuilder builder, View v) {
        if (builder.confirmListener != null) {
            builder.confirmListener.onClick(v);
        }
        dismiss();
    }

    /**
     * Called twice per dialog: from build(), when titleView is still null and only the builder is
     * stored, and from bindViews after inflation, when the views are filled. The null check on
     * titleView is what tells the two calls apart.
     */
    private void bindBuilder(ActivateDialogBuilder builder) {
        this.builder = builder;
        if (titleView == null) {
            return;
        }

        // With no title the title view is hidden and the message's top margin is set to the dp_31
        // dimension so the message takes the title's place.
        if (TextUtils.isEmpty(builder.title)) {
            titleView.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams messageLayout = (ConstraintLayout.LayoutParams) messageView.getLayoutParams();
            messageLayout.topMargin = ApplicationUtil.getResources().getDimensionPixelSize(R.dimen.dp_31);
            messageView.setLayoutParams(messageLayout);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(builder.title);
            // Stroking the glyphs with FILL_AND_STROKE at the text_bold_stroke_with width draws
            // the title heavier than the regular text.
            titleView.getPaint().setStrokeWidth(ApplicationUtil.getResources().getDimensionPixelSize(R.dimen.text_bold_stroke_with));
            titleView.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        }

        // An empty or null message leaves the layout's default text in place.
        if (!TextUtils.isEmpty(builder.message)) {
            messageView.setText(builder.message);
        }

        closeButton.setOnClickListener(v -> onCloseClicked(v));
        avatarView.setImageResource(builder.iconRes);

        confirmButton.setOnClickListener(v -> onConfirmClicked(builder, v));
        // The activated flag chooses the button form: false gives a disabled button with the
        // activated string, hollow background and text_enable color; true keeps it clickable and
        // shows confirmText when that is set.
        if (!builder.activated) {
            confirmButton.setText(R.string.activated);
            confirmButton.setEnabled(false);
            confirmButton.setBackgroundResource(R.drawable.bg_tv_hollow_shape);
            confirmButton.setTextColor(ContextCompat.getColor(confirmButton.getContext().getApplicationContext(), R.color.text_enable));
        } else if (!TextUtils.isEmpty(builder.confirmText)) {
            confirmButton.setText(builder.confirmText);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }

        setContentView(R.layout.dialog_feature);

        // Set after setContentView; the window becomes 90% of the display width, e.g. 972 px on a
        // 1080 px display, and as tall as its content.
        if (window != null) {
            window.setLayout((int) (ScreenUtils.getDisplayWidth(getContext()) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        bindViews();
    }

    public static class ActivateDialogBuilder {
        private final Context context;

        public ActivateDialogBuilder(Context context) {
            this.context = context;
        }

        private String title;

        private CharSequence message;

        @DrawableRes
        private int iconRes;

        private boolean activated;

        private View.OnClickListener confirmListener;

        private String confirmText;

        public ActivateDialog build() {
            ActivateDialog ret = new ActivateDialog(context);
            ret.bindBuilder(this);
            return ret;
        }

        public ActivateDialogBuilder setIconRes(@DrawableRes int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public ActivateDialogBuilder setConfirmText(String text) {
            this.confirmText = text;
            return this;
        }

        public ActivateDialogBuilder setActivated(boolean activated) {
            this.activated = activated;
            return this;
        }

        public ActivateDialogBuilder setConfirmListener(View.OnClickListener listener) {
            this.confirmListener = listener;
            return this;
        }

        /**
         * Resolves the string at once through the builder's context, so a later setMessage
         * replaces it and vice versa.
         */
        public ActivateDialogBuilder setMessageRes(@StringRes int messageId) {
            this.message = context.getString(messageId);
            return this;
        }

        public ActivateDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public ActivateDialogBuilder setTitleRes(@StringRes int titleId) {
            this.title = context.getString(titleId);
            return this;
        }

        public ActivateDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public void show() {
            this.build().show();
        }
    }
}
