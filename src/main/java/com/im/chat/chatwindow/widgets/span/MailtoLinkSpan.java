/*
 * A span for a fixed email address. A tap starts a mailto send intent from the application
 * context, or shows a toast when no mail app exists. A long press hides the keyboard and opens the
 * link dialog's email options. It is drawn underlined in the account's theme color.
 */
package com.im.chat.chatwindow.widgets.span;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chatwindow.LinkActionDialog;
import com.im.common.util.ChatViewUtilities;
import com.im.main.MyApplication;
import com.im.setting.manager.SettingManager;

public class MailtoLinkSpan extends ClickableSpan implements SpanClickListener {

    private final long accountId;
    private final String email;
    private final String title;

    public MailtoLinkSpan(long accountId, String title, String email) {
        this.accountId = accountId;
        this.title = title;
        this.email = email;
    }

    @Override public void onClick(@NonNull View widget) {
        // A null or empty address makes the tap do nothing.
        if (email == null || email.length() <= 0) {
            return;
        }

        Uri data = Uri.parse("mailto:" + email);
        // The application's base context is used, not the widget's, which is why the intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        Context context = MyApplication.getInstance4().getBaseContext();

        Intent intent = new Intent(Intent.ACTION_SENDTO, data);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            PopTipUtils.showShortToast(ApplicationUtil.getResString(R.string.no_mailbox));
        }
    }

    @Override public boolean onLongClick(@NonNull View view) {
        // Stops the parent from intercepting the rest of the gesture while the keyboard hides and
        // the dialog opens.
        view.getParent().requestDisallowInterceptTouchEvent(true);
        ChatViewUtilities.hideKeyboard(view.getRootView());
        LinkActionDialog.create(view.getContext(), email, title).showEmailOptions();
        return true;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(SettingManager.getInstance(accountId).getThemeColor());
        ds.setUnderlineText(true);
    }
}
