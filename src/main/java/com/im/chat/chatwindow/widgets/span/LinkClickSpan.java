/*
 * A URL span in chat text. A tap hands the URL to LinkHandler, with external passed as the
 * show-confirm flag. A long press opens a link dialog showing the URL and the optional title.
 * Drawing sets only the theme color.
 */
package com.im.chat.chatwindow.widgets.span;

import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.NonNull;

import com.im.chat.chatwindow.LinkActionDialog;
import com.im.chat.chatwindow.list.ChatMessageCell;
import com.im.common.string.LinkHandler;
import com.im.common.util.ChatViewUtilities;
import com.im.setting.manager.SettingManager;

public class LinkClickSpan extends URLSpan implements SpanClickListener {

    private final long accountId;
    private final boolean external;
    /**
     * Set only by the four-argument constructor; otherwise it stays null and is passed as such to
     * the long-press dialog.
     */
    private String title;

    public LinkClickSpan(long accountId, String url, boolean external) {
        super(url);
        this.accountId = accountId;
        this.external = external;
    }

    @Override public void onClick(@NonNull View widget) {
        ChatMessageCell cell = null;
        String url = getURL();
        if (TextUtils.isEmpty(url)) return;
        if (widget instanceof ChatMessageCell) {
            cell = (ChatMessageCell) widget;
            // The cell's delegate, if any, is told about the click before the link opens. For any
            // other host view, cell stays null and openFromCell receives null.
            if (cell.getDelegate() != null) {
                cell.getDelegate().didClick(cell, cell.getModel(), true);
            }
        }
        // external becomes the request's show-confirm flag; visitWithCell gets the cell, or null
        // when the host is not a cell.
        LinkHandler.VisitRequest request = new LinkHandler.VisitRequest(url, false, true);
        request.setShowConfirm(external);
        LinkHandler.visitWithCell(request, cell);
    }

    @Override public boolean onLongClick(@NonNull View view) {
        ViewParent parent = view.getParent();
        // With no parent the long press is not consumed, so it returns false and default handling
        // continues.
        if (parent == null) {
            return false;
        }
        // Keeps the parent from taking over the rest of the touch gesture, such as a list scroll,
        // while the dialog opens.
        view.getParent().requestDisallowInterceptTouchEvent(true);
        ChatViewUtilities.hideKeyboard(view.getRootView());
        LinkActionDialog.create(view.getContext(), getURL(), title).show();
        return true;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // Only the color is set; super is not called, so underline is left as the paint already
        // has it.
        paint.setColor(SettingManager.getInstance(accountId).getThemeColor());
    }

    /**
     * Adds the title shown by the long-press dialog.
     */
    public LinkClickSpan(long accountId, String url, boolean external, String title) {
        this(accountId, url, external);
        this.title = title;
    }
}
