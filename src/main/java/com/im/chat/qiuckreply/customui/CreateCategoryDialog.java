/*
 * Lets the user create a quick-reply category or rename an existing one, then saves it through
 * QuickReplyMan. onCreate inflates the layout and, when a row was passed in, prefills the name and
 * switches the title; it also wires the cancel and confirm buttons. Confirm runs saveCategory,
 * which sends the row; on success it hands the saved row to OnCategoryCreatedListener and closes
 * the dialog. The confirm button stays disabled while the name is empty or only spaces, and while
 * a save is running.
 */
package com.im.chat.qiuckreply.customui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenlenix.BaseDialog;
import com.zenlenix.database.RowQRCategory;
import com.zenlenix.utils.KeyboardUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.qiuckreply.engine.QuickReplyMan;
import com.im.chat.qiuckreply.engine.ReplyInputFilter;
import com.im.common.util.ScreenUtils;
import com.im.common.view.EmojiAppCompatEditText;
import com.im.main.CurrentUser;

public class CreateCategoryDialog extends BaseDialog {

    public interface OnCategoryCreatedListener {
        void onCreated(RowQRCategory cat);
    }

    private EmojiAppCompatEditText nameEdit;
    private TextView titleView;
    private View confirmView;
    /**
     * Holds the row being edited, or null for a new category; saveCategory creates a row here on
     * the first save.
     */
    private RowQRCategory category;
    private OnCategoryCreatedListener listener;


    /**
     * Disabling only stops clicks and dims the view to half opacity; the view stays visible.
     */
    private void setConfirmEnabled(boolean aBoolean) {
        confirmView.setClickable(aBoolean);
        confirmView.setAlpha(aBoolean ? 1 : 0.5f);
    }

    public CreateCategoryDialog(@NonNull Context context, RowQRCategory category, OnCategoryCreatedListener l) {
        super(context);
        listener = l;
        this.category = category;
    }

    private void saveCategory() {

        // Disabled before the request so repeated taps cannot send a second save; the failure
        // callback turns it back on.
        setConfirmEnabled(false);
        final String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) return;

        if (category == null) {
            // A new category gets a fresh row here, and a retry after a failure reuses the same
            // row.
            category = new RowQRCategory();
        }

        // When renaming, the caller's row gets the new name before the save result is known.
        // A failed save puts the previous name back.
        final String previousName = category.name;
        category.name = name;

        QuickReplyMan.getInstance(CurrentUser.getUserId()).saveCategory(category, new QuickReplyMan.ResultCallback<RowQRCategory>() {
            @Override
            public void onFailed(boolean needLogin) {
                category.name = previousName;
                PopTipUtils.showShortToastRes(needLogin ? R.string.net_err : R.string.fail);
                // Re-enabled whenever any text is present; this check does not trim spaces, unlike
                // the text watcher.
                setConfirmEnabled(nameEdit.getText() != null && nameEdit.getText().length() > 0);
            }

            @Override
            public void onSuccess(RowQRCategory category) {
                // The listener gets the row passed to the callback, not the local field.
                listener.onCreated(category);
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        KeyboardUtils.hideKeyboard(getWindow());
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancelable, so the back key and taps outside do not close it; only the two buttons
        // do.
        setCancelable(false);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.layout_quick_reply_create_category);
        // The width is 90% of the display, e.g. 972 px on a 1080 px-wide screen, and the height
        // wraps the content.
        getWindow().setLayout((int) (ScreenUtils.getDisplayWidth(getContext()) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        titleView = findViewById(R.id.qr_create_group_title);
        nameEdit = findViewById(R.id.qr_create_group_name_edit);
        TextView cancel = findViewById(com.dorlalor.im.R.id.tv_cancel);
        confirmView = findViewById(R.id.tv_ok);
        nameEdit.setFocusable(true);
        nameEdit.requestFocus();

        // This replaces any filters set on the field from the layout.
        nameEdit.setFilters(new InputFilter[]{new ReplyInputFilter(32, true)});
        if (category != null) {
            nameEdit.setText(category.getName());
            titleView.setText(R.string.quick_reply_edit_group);
        }
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input such as "   " counts as empty and disables confirm.
                setConfirmEnabled(s != null && s.length() > 0 && s.toString().trim().length() > 0);
            }
        });

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                // One listener serves both buttons by switching on the clicked view's id.
                if (id == com.dorlalor.im.R.id.tv_cancel) {
                    dismiss();
                } else if (id == R.id.tv_ok) {
                    saveCategory();
                }
            }
        };
        confirmView.setOnClickListener(listener);
        cancel.setOnClickListener(listener);
        // Starts enabled only for an existing category. A new one opens with an empty field, and
        // the watcher has not fired yet.
        setConfirmEnabled(category != null);
    }
}
