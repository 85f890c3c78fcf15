/*
 * Span for a searchable keyword that opens global search for it on tap and a search-options dialog
 * on long press, colored with the current user's theme.
 */
package com.im.chat.chatwindow.widgets.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.zenlenix.BaseActivity;
import com.zenlenix.utils.NoDoubleClickUtils;
import com.im.chat.chatwindow.LinkActionDialog;
import com.im.common.util.ChatViewUtilities;
import com.im.main.CurrentUser;
import com.im.search.glob.GlobalSearchActivity;
import com.im.setting.manager.SettingManager;

public class SearchSpan extends ClickableSpan implements SpanClickListener {
    private String extra;
    private String keyword;

    /**
     * The one-argument constructor leaves extra null, and that null is then passed to the
     * long-press dialog.
     */
    public SearchSpan(String keyword, String extra) {
        this(keyword);
        this.extra = extra;
    }

    public SearchSpan(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (NoDoubleClickUtils.isDoubleClick()) {
            return;
        }
        // Launches from BaseActivity.instance rather than from the widget's context; rapid repeat
        // taps are dropped by the double-click check above.
        GlobalSearchActivity.start(BaseActivity.instance, keyword);

        NoDoubleClickUtils.isDoubleClick();
    }

    @Override
    public boolean onLongClick(@NonNull View widget) {
        final View screenView = widget.getRootView();
        ChatViewUtilities.hideKeyboard(screenView);
        LinkActionDialog.create(widget.getContext(), keyword, extra).
                showSearchOptions();
        // The long press is always consumed, with no check on the keyword.
        return true;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
    }
}
