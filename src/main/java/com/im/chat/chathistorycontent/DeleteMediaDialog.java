/*
 * Shows a confirmation dialog before media items are deleted. The Builder inflates the layout,
 * binds its views, fills in the count text, and shows or hides the revoke-from-other-side row. The
 * confirm button reports the checkbox state to a ConfirmListener and then dismisses the dialog,
 * while cancel only dismisses it. A change listener set up in create keeps the Builder's checked
 * field in step with the checkbox.
 */
package com.im.chat.chathistorycontent;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.utils.StatusBarUtil;
import com.im.R;

/**
 * 删除多媒体确认弹窗
 */
public class DeleteMediaDialog extends Dialog {
    public DeleteMediaDialog(Context context) {
        super(context);
    }

    public DeleteMediaDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Runs each time the dialog starts and sets the window width to 80% of the screen width, for
     * example 864 pixels on a 1080-pixel-wide screen. The cast truncates any fraction.
     */
    @Override
    protected void onStart() {
        super.onStart();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = (int) (StatusBarUtil.screenWidth * 0.8);
        getWindow().setAttributes(layoutParams);
    }

    public static final class Builder {
        private Context context;
        private int mediaCount;
        private boolean showRevokeOption;
        private String otherSideName;
        /**
         * Mirrors the checkbox: create first copies the checkbox's initial state into it, then
         * updates it on every change.
         */
        private boolean checked = false;
        private ConfirmListener listener;
        @BindView(R.id.tv_desc)
        TextView tvDesc;
        @BindView(R.id.cb_select)
        CheckBox cbSelect;
        @BindView(R.id.tv_delete_who)
        TextView tvDeleteWho;
        @BindView(R.id.ll_delete_select)
        LinearLayout llDeleteSelect;
        @BindView(R.id.tv_sure)
        TextView tvSure;
        @BindView(com.dorlalor.im.R.id.tv_cancel)
        TextView tvCancel;

        /**
         * 构造器
         *
         * @param context          上下文
         * @param mediaCount       多媒体个数
         * @param showRevokeOption 是否显示撤回事件
         * @param listener         回调
         */
        public Builder(Context context, int mediaCount, boolean showRevokeOption, String otherSideName, ConfirmListener listener) {
            this.context = context;
            this.mediaCount = mediaCount;
            this.showRevokeOption = showRevokeOption;
            this.otherSideName = otherSideName;
            this.listener = listener;
        }

        public DeleteMediaDialog create() {
            View view = LayoutInflater.from(context).inflate(R.layout.media_delete_query_dialog, null);
            DeleteMediaDialog dialog = new DeleteMediaDialog(context, R.style.Dialog);
            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dialog.setContentView(view);
            // Fills the @BindView fields, so every view access below depends on this call having
            // run first.
            ButterKnife.bind(this, view);
            checked = cbSelect.isChecked();
            cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checked = isChecked;
                }
            });
            // The format string receives mediaCount, so a count of 3 becomes part of the
            // description text.
            tvDesc.setText(String.format(context.getString(R.string.media_delete_count_tips), mediaCount));
            if (showRevokeOption) {
                llDeleteSelect.setVisibility(View.VISIBLE);
                // With an empty or null name, the who-text keeps the text set in the layout.
                if (!TextUtils.isEmpty(otherSideName)) {
                    tvDeleteWho.setText(String.format(context.getString(R.string.media_delete_revoke_from_other_side), otherSideName));
                }
            } else {
                llDeleteSelect.setVisibility(View.GONE);
            }
            tvSure.setOnClickListener(v -> confirm(dialog, v));
            tvCancel.setOnClickListener(v -> cancel(dialog, v));
            return dialog;
        }

        /**
         * checked is passed even when the revoke row is hidden, and in that case it still holds
         * the checkbox's starting state from the layout. With a null listener the dialog just
         * closes.
         */
        private void confirm(DeleteMediaDialog dialog, View v) {
            if (listener != null) {
                listener.onConfirm(checked);
            }
            dialog.dismiss();
        }

        private static void cancel(DeleteMediaDialog dialog, View v) {
            dialog.dismiss();
        }

        /**
         * Each call builds a fresh dialog and view set. Touches outside the dialog do not close
         * it.
         */
        public void show() {
            Dialog dialog = create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * deleteOther receives the checkbox state held in the Builder's checked field.
     */
    public interface ConfirmListener {
        void onConfirm(boolean deleteOther);
    }
}
