/*
 * Base for spans that wrap a piece of text (web link, email, user id) with a two-button action
 * dialog. The first button runs the subclass's performAction; the second copies the text to the
 * clipboard and shows a toast. Subclasses show the dialog from handleClick. Every dismissal
 * reports to the optional completion listener. The constructor is package-private, so only
 * subclasses in this package can extend it.
 */
package com.im.chat.chatwindow.widgets.span;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.StatusBarUtil;
import com.im.R;
import com.im.common.widget.dialog.ActionDialog;

public abstract class TextActionSpan extends ClickableSpan {

    protected final int accountId;
    protected Context context;
    /**
     * Protected and not final, so a subclass may rewrite it before showing the dialog, as
     * WebLinkSpan does; the dialog content, copy and action all read its current value.
     */
    protected String text;
    private OnHandleCompleteListener onHandleCompleteListener;

    TextActionSpan(Context context, String text, int accountId) {
        this.context = context;
        this.text = text;
        this.accountId = accountId;
    }

    private void copyText() {
        StatusBarUtil.copyToClipboard(text);
        PopTipUtils.showShortToastRes(R.string.copy_success);
    }

    private void onOpenClicked(View v) {
        performAction();
    }

    private void onCopyClicked(View v) {
        copyText();
    }

    private void onDismissed(DialogInterface dialog) {
        if (onHandleCompleteListener != null) {
            onHandleCompleteListener.onComplete();
        }
    }

    public String getText() {
        return text;
    }

    protected void showActionDialog(@StringRes int actionStrRes, @StringRes int copyStrRes) {
        Dialog dialog = new ActionDialog.ActionDialogBuilder(context)
                .setContent(text)
                .setFirstButtonText(actionStrRes)
                .setSecondButtonText(copyStrRes)
                .setOnFirstButtonClickListener(this::onOpenClicked)
                .setOnSecondButtonClickListener(this::onCopyClicked)
                .build();
        // Any dismissal, whether by button or not, calls onDismissed, which reports completion if
        // a listener is set.
        dialog.setOnDismissListener(this::onDismissed);
        dialog.show();
    }

    public abstract void handleClick(@NonNull View view);

    protected abstract void performAction();

    /**
     * Only one listener is kept: a new one replaces the old, and null clears it.
     */
    public void setOnHandleCompleteListener(OnHandleCompleteListener listener) {
        this.onHandleCompleteListener = listener;
    }

    public interface OnHandleCompleteListener {
        void onComplete();
    }
}
