/*
 * Bottom sheet for reporting a contact. The constructor builds one text row per report reason,
 * tagged with its index into three parallel tables of names, tips and report values. Tapping a row
 * shows the lazily created confirm dialog for that index and hides this sheet; the confirm dialog
 * asks for agreement and an optional comment, and on confirm the index is mapped to its report
 * value and passed with the comment to the listener set through setOnReportListener. showToast
 * shows a custom toast whose bottom offset is taken from the chat panel when one is available.
 */
package com.im.contact.ui.setting;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.chatwindow.widgets.CheckBoxView;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.activity.BaseUI;
import com.im.common.dialog.BottomDialog;
import com.im.common.ktx.CommonExtKt;
import com.im.common.util.ChatViewUtilities;
import com.im.contact.utils.ProfileBindingAdapters;

public class ReportContactDialog extends BottomDialog {
    public ReportContactDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_report_contact);

        LinearLayout optionPanel = findViewById(R.id.optionsContainer);
        // Rows are only built when the layout has the options container.
        if (optionPanel != null) {
            int type = LinearLayout.LayoutParams.MATCH_PARENT;
            int height = context.getResources().getDimensionPixelSize(R.dimen.report_contact_item_height);
            int fontSize = context.getResources().getDimensionPixelSize(R.dimen.sp_18);
            int color = context.getResources().getColor(R.color.title_font_main);
            // One debounced listener is shared by all rows; the row's tag tells which reason was
            // hit.
            View.OnClickListener listener = new DebouncedClickListener<Object>() {
                @Override
                protected void onSafeClick(View v) {
                    onTypeClicked(v);
                }
            };
            for (int i = 0; i < REPORT_TYPE_NAMES.length; i++) {
                TextView itemView = new TextView(context);
                itemView.setText(REPORT_TYPE_NAMES[i]);
                itemView.setId(View.generateViewId());
                itemView.setGravity(Gravity.CENTER);
                // The dimension is already in pixels, so the size is set in pixel units.
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                itemView.setTextColor(color);
                // The index is the key into the name, tip and value tables.
                itemView.setTag(i);
                itemView.setIncludeFontPadding(false);
                itemView.setOnClickListener(listener);
                optionPanel.addView(itemView, type, height);
            }
        }

        View cancelBtn = findViewById(com.dorlalor.im.R.id.cancel);
        if(cancelBtn != null) {
            cancelBtn.setOnClickListener(v -> onCancelClicked(v));
        }
    }

    //*************************** On Click Event **************************************//

    private void onCancelClicked(View v) {
        this.dismiss();
    }

    private void onReportConfirmed(int type, String content) {
        // Maps the row index to its report value, e.g. index 0 (spam) gives 1 and index 5 (other)
        // gives 0; reportListener must have been set beforehand.
        int reportType = REPORT_TYPE_VALUES[type];
        reportListener.accept(reportType, content);
    }

    private void onTypeClicked(View v) {
        Object tag = v.getTag();
        if (!(tag instanceof Integer)) {
            return;
        }

        // Created once and reused; each showForType resets its content.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmReportDialog(getContext(), (type, content) -> {
                onReportConfirmed(type, content);
            });
        }

        confirmDialog.showForType((Integer) tag);
        // Uses super.dismiss so the overridden dismiss doesn't close the confirm dialog just
        // shown.
        dismissSelf();
    }

    /**
     * Names, tips and values are parallel tables of six entries, all indexed by the row position.
     */
    private static final int[] REPORT_TYPE_NAMES = {
            R.string.msg_op_spam,
            R.string.msg_op_violence,
            R.string.msg_op_scam,
            R.string.msg_op_pornography,
            R.string.msg_op_child_abuse,
            R.string.msg_op_report_other
    };

    private static final int[] REPORT_TYPE_TIPS = {
            R.string.spam_tip,
            R.string.violence_tip,
            R.string.scam_tip,
            R.string.pornography_tip,
            R.string.child_abuse_tip,
            R.string.details_report_new_title
    };

    private static final int[] REPORT_TYPE_VALUES = {
            1,
            2,
            3,
            4,
            5,
            0
    };

    private CallbackUtils.BiCallback<Integer, String> reportListener;
    private ConfirmReportDialog confirmDialog;

    private void dismissSelf() {
        super.dismiss();
    }

    public void setOnReportListener(CallbackUtils.BiCallback<Integer, String> listener) {
        this.reportListener = listener;
    }

    public void showToast() {
        // The bottom offset starts at dp_90; inside a BaseUI with a chat main view it becomes the
        // screen width minus the center panel's bottom, e.g. 1080 − 900 = 180 px, and dp_40 is
        // then added in either case.
        int offset = ApplicationUtil.getResources2().getDimensionPixelOffset(R.dimen.dp_90);
        Context context = getContext();
        if (context instanceof BaseUI) {
            BaseUI baseUI = (BaseUI) context;
            if (baseUI.getChatHelper() != null) {
                if (baseUI.getChatHelper().getMainView() != null) {
                    offset = ChatViewUtilities.getScreenWidth() - baseUI.getChatHelper().getMainView().getCenterPanel().getBottom();
                }
            }
        }

        offset += ApplicationUtil.getResources2().getDimensionPixelOffset(R.dimen.dp_40);

        Toast toast = new Toast(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.report_toast, null);
        toast.setView(contentView);
        toast.setGravity(Gravity.BOTTOM, 0, offset);
        toast.show();
    }

    @Override
    public void dismiss() {
        // Closing the sheet also closes the confirm dialog if one was created.
        super.dismiss();
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

    private static class ConfirmReportDialog extends BottomDialog implements View.OnClickListener{
        private final TextView confirmButton;
        private final CheckBoxView agreeCheckBox;
        private final EditText commentsEdit;
        private final TextView typeNameView;
        private final TextView descriptionView;
        private final CallbackUtils.BiCallback<Integer, String> listener;
        /**
         * -1 until showForType picks a reason; refreshContent does nothing while it stays -1.
         */
        private int selectedType = -1;

        private void showForType(int type) {
            // Shown first, then filled for the chosen type.
            super.show();
            selectedType = type;
            refreshContent();
        }

        private ConfirmReportDialog(@NonNull Context context, @NonNull CallbackUtils.BiCallback<Integer, String> listener) {
            super(context);
            this.listener = listener;
            setContentView(R.layout.dialog_report_contact_confirm);

            descriptionView = findViewById(R.id.typeDescription);
            typeNameView = findViewById(R.id.typeName);
            agreeCheckBox = findViewById(R.id.checkBox);
            commentsEdit = findViewById(R.id.commentsEt);
            confirmButton = findViewById(R.id.confirm);
            if (agreeCheckBox != null) {
                agreeCheckBox.setOnClickListener(this);
            }
            if (confirmButton != null) {
                confirmButton.setOnClickListener(this);
            }
            View cancelView = findViewById(com.dorlalor.im.R.id.cancel);
            if (cancelView != null) {
                cancelView.setOnClickListener(this);
            }

            // selectedType is still -1 here, so this call returns without changes.
            refreshContent();
        }

        private void updateConfirmEnabled() {
            // Confirm is enabled only while the agreement box is checked, with white text when
            // enabled and the disabled colour otherwise.
            confirmButton.setEnabled(agreeCheckBox.isChecked());
            confirmButton.setTextColor(CommonExtKt.getColorRes(confirmButton.isEnabled() ? R.color.white : R.color.font_disable, getContext()));
        }

        private void refreshContent() {
            if (descriptionView == null || selectedType == -1) {
                return;
            }

            descriptionView.setText(REPORT_TYPE_TIPS[selectedType]);
            typeNameView.setText(REPORT_TYPE_NAMES[selectedType]);
            // Each show clears the comment and the agreement, so input from a previous reason
            // doesn't carry over and confirm starts disabled.
            commentsEdit.setText("", TextView.BufferType.NORMAL);
            agreeCheckBox.setChecked(false, false);
            updateConfirmEnabled();
            // Hides the description when the tip text is empty.
            ProfileBindingAdapters.bindGoneIfTrue(descriptionView, TextUtils.isEmpty(descriptionView.getText()));
        }

        //*************************** On Click Event  **************************************//

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.confirm) {
                String content = commentsEdit.getText().toString();
                // Confirming reports through the listener but does not dismiss this dialog.
                listener.accept(selectedType, content);
            } else if (id == R.id.checkBox) {
                // The check state is flipped by hand here and the confirm button updated to match.
                agreeCheckBox.setChecked(!agreeCheckBox.isChecked(), true);
                updateConfirmEnabled();
            } else if (id == com.dorlalor.im.R.id.cancel) {
                this.dismiss();
            }
        }
    }
}
