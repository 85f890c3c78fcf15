/*
 * An email address span. onClick opens a mail app at once. handleClick instead opens the inherited
 * action dialog, whose first button runs the same performAction and whose second copies the
 * address. performAction builds a mailto send intent, or shows a toast when no app can handle it.
 * Bold spans get a theme-dependent color and a bold face, the others get the account's theme
 * color, and neither is underlined.
 */
package com.im.chat.chatwindow.widgets.span;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextPaint;
import android.view.View;

import androidx.annotation.NonNull;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.NoDoubleClickUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.setting.manager.SettingManager;

public class EmailLinkSpan extends TextActionSpan {
    private boolean bold;

    public EmailLinkSpan(Context context, String text, int accountId, boolean bold) {
        super(context, text, accountId);
        this.bold = bold;
    }

    @Override
    public void handleClick(@NonNull View view) {
        showActionDialog(R.string.open, R.string.copy_email);
    }

    @Override
    protected void performAction() {
        // Null or empty text does nothing.
        if (text == null || text.length() <= 0) {
            return;
        }

        Uri data = Uri.parse("mailto:" + text);
        Intent intent = new Intent(Intent.ACTION_SENDTO, data);
        // NEW_TASK lets startActivity work even when the stored context is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A null result means no installed app handles mailto, so a toast is shown instead.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            PopTipUtils.showShortToast(ApplicationUtil.getResString(R.string.no_mailbox));
        }
    }

    @Override
    public void onClick(@NonNull View widget) {
        // A repeat tap flagged by the double-click check is dropped before any intent is built.
        if (NoDoubleClickUtils.isDoubleClick()) return;
        performAction();
        NoDoubleClickUtils.isDoubleClick();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (bold) {
            ds.setColor(ChatThemeUtils.getColor(
                    ChatThemeUtils.isCustomTheme(accountId)
                            ? R.color.color_ffffffff_ff909399 : R.color.color_ff909399_ffffffff));
            ds.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            ds.setColor(SettingManager.getInstance(accountId).getThemeColor());
        }
        ds.setUnderlineText(false);
    }
}
