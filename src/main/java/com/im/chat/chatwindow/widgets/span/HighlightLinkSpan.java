/*
 * A contact span that only restyles its text. accent draws in the title color. Otherwise, unless
 * plain, the text is drawn bold in a theme-dependent color. accent takes precedence over plain,
 * and plain without accent leaves the paint untouched. super.updateDrawState is not called, so
 * ContactSpan's own drawing is not applied here.
 */
package com.im.chat.chatwindow.widgets.span;

import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.annotation.NonNull;

import com.im.R;
import com.im.chat.chatwindow.helper.ChatThemeUtils;

public class HighlightLinkSpan extends ContactSpan {

    private final boolean accent;
    private final boolean plain;

    public HighlightLinkSpan(int accountId, long uid, @NonNull String displayName, String maskedName,
                             @NonNull String userTypeIconName, boolean accent, boolean plain) {
        super(accountId, uid, displayName, maskedName, userTypeIconName);
        this.accent = accent;
        this.plain = plain;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        if (accent) {
            ds.setColor(ChatThemeUtils.getTitleColor());
        } else if (!plain) {
            // The color is white_final under a custom theme and the two-tone gray resource
            // otherwise.
            ds.setColor(ChatThemeUtils.getColor(
                    ChatThemeUtils.isCustomTheme(accountId)
                            ? R.color.white_final : R.color.color_ff909399_ffffffff));
            ds.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }
}
