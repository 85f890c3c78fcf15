/*
 * A web link span. A tap visits the stored text through LinkHandler at once. handleClick first
 * makes sure the text has a scheme, then offers open and copy-link in the inherited dialog. Bold
 * spans get a theme-dependent color and a bold face, the others get the account's theme color, and
 * neither is underlined.
 */
package com.im.chat.chatwindow.widgets.span;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.zenlenix.utils.LinkPatterns;
import com.zenlenix.utils.NoDoubleClickUtils;
import com.im.R;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.common.string.LinkHandler;
import com.im.setting.manager.SettingManager;

import java.util.regex.Matcher;

public class WebLinkSpan extends TextActionSpan {
    private boolean bold;

    public WebLinkSpan(Context context, String text, int accountId, boolean bold) {
        super(context, text, accountId);
        this.bold = bold;
    }

    /**
     * Null or empty input comes back unchanged. Lowercasing is used only for matching, so the
     * returned string keeps its original case.
     */
    private String withScheme(String original) {
        if (TextUtils.isEmpty(original)) return original;
        Matcher matcher = LinkPatterns.SCHEME_PATTERN.matcher(original.toLowerCase());
        if (!matcher.find()) {
            // prefix http:// when the text has no scheme
            return "http://" + original;
        }
        return original;
    }

    @Override
    public void handleClick(@NonNull View view) {
        // The rewrite is stored in text, so the dialog content, the copy and any later tap all use
        // the prefixed value.
        text = withScheme(text);
        showActionDialog(R.string.open, R.string.copy_link);
    }

    @Override
    protected void performAction() {
        // Null or empty text is not visited.
        if (TextUtils.isEmpty(text)) return;
        LinkHandler.visit(new LinkHandler.VisitRequest(text, false, true));
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (NoDoubleClickUtils.isDoubleClick()) return;
        // onClick passes text as stored, so it carries an added scheme only if handleClick has run
        // before.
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
