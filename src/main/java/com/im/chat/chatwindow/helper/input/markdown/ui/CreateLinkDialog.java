/*
 * Shows a dialog that asks for a URL and hands the accepted text to a LinkListener. The
 * constructors only store formatArg and the listener. onCreate does all the view work: it sizes
 * the window, wires the views, and fills formatArg into the hint, so the view fields stay null
 * until the dialog is created. OK checks the trimmed input with two link checks. It dismisses and
 * notifies the listener on success, or shows and shakes the error text on failure. Typing again
 * hides the error.
 */
package com.im.chat.chatwindow.helper.input.markdown.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.BaseDialog;
import com.zenlenix.utils.UrlUtils;
import com.im.R;
import com.im.common.string.LinkChecker;
import com.im.common.util.AnimUtils;
import com.im.common.util.ScreenUtils;
import com.im.common.view.EmojiAppCompatEditText;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.common.view.tintview.TintTextView;

public class CreateLinkDialog extends BaseDialog {

    public interface LinkListener {
        void onLinkCreated(String url);

    }

    private EmojiAppCompatEditText inputEdit;

    private TextView cancelText;

    private TintTextView okText;

    /**
     * Argument put into the hint's own text as a format string; when null or empty the hint keeps
     * its layout text.
     */
    private String formatArg;

    private TextView errorText;

    private LinkListener listener;

    private EmojiAppCompatTextView hintText;

    public CreateLinkDialog(@NonNull Context context, String formatArg, LinkListener listener) {
        super(context);
        this.formatArg = formatArg;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.dialog_markd_create_link);
        // Width is 90% of the display, truncated to int: a 1080 px display gives (int) 972.0 = 972
        // px. Height wraps the content.
        getWindow().setLayout((int) (ScreenUtils.getDisplayWidth(getContext()) * 0.9),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Leaves the soft keyboard in whatever state it had when the dialog opened.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
        );

        // These lookups only succeed after setContentView above; earlier they would return null.
        errorText = findViewById(R.id.markd_create_link_error_text);
        inputEdit = findViewById(R.id.markd_create_link_edittext);
        hintText = findViewById(R.id.markd_create_link_hint_text);
        cancelText = findViewById(com.dorlalor.im.R.id.tv_cancel);
        okText = findViewById(R.id.tv_ok);

        inputEdit.setHint("URL");
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit hides the error again. INVISIBLE keeps its space, so the dialog does
                // not change height.
                errorText.setVisibility(View.INVISIBLE);
            }
        });
        inputEdit.setFocusable(true);
        inputEdit.requestFocus();
        // One listener serves both buttons and tells them apart by view id.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == com.dorlalor.im.R.id.tv_cancel) {
                    dismiss();
                } else if (id == R.id.tv_ok) {
                    // Lower-casing is used only for the two checks; the listener receives the
                    // trimmed text in its original case.
                    String inputText = inputEdit.getText().toString().trim();
                    // Empty or all-whitespace input makes OK do nothing: no error, and the dialog
                    // stays open.
                    if (!TextUtils.isEmpty(inputText)) {
                        if (UrlUtils.isUrl(inputText.toLowerCase())
                                || LinkChecker.isLink(inputText.toLowerCase())) {
                            // The dialog is dismissed before the callback runs, so the listener
                            // acts with the dialog already closing.
                            dismiss();
                            if (listener != null) {
                                listener.onLinkCreated(inputText);
                            }
                        } else {
                            errorText.setVisibility(View.VISIBLE);
                            AnimUtils.shake(errorText, 2.0F, 0);
                        }
                    }
                }
            }
        };
        okText.setOnClickListener(clickListener);
        cancelText.setOnClickListener(clickListener);
        if (!TextUtils.isEmpty(formatArg)) {
            // The hint's current text is the format pattern, e.g. "Link for %s" with "docs" gives
            // "Link for docs"; a pattern with no specifier is left unchanged.
            hintText.setText(String.format(hintText.getText().toString(), formatArg));
        }
    }

    /**
     * Same as the first constructor, but passes a theme resource to the base dialog.
     */
    public CreateLinkDialog(@NonNull Context context, int themeResId, String formatArg, LinkListener listener) {
        super(context, themeResId);
        this.formatArg = formatArg;
        this.listener = listener;
    }

    protected CreateLinkDialog(@NonNull Context context, boolean cancelable,
                               @Nullable DialogInterface.OnCancelListener cancelListener, String formatArg, LinkListener listener) {
        super(context, cancelable, cancelListener);
        this.formatArg = formatArg;
        this.listener = listener;

    }

}
