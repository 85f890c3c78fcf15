/*
 * A span for a user id found in text. The constructor keeps the first id match. A tap, or the
 * dialog's first button, searches for that id through the account's ContactManager. A found
 * contact opens its user card by contact id. A network error, HTTP 429 and not-found each get
 * their own message. handleClick offers open-profile and copy through the inherited dialog.
 */
package com.im.chat.chatwindow.widgets.span;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.View;

import androidx.annotation.NonNull;

import com.zenlenix.BaseActivity;
import com.zenlenix.utils.LinkPatterns;
import com.zenlenix.utils.NoDoubleClickUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.common.dialog.CommonDialog;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.contact.ui.usercard.UsercardActivity;
import com.im.setting.manager.SettingManager;

import java.util.regex.Matcher;

public class UserIdLinkSpan extends TextActionSpan {
    private boolean bold;
    /**
     * Stays null when the matcher is null or finds no id in the text.
     */
    private String userId;
    /**
     * A single callback per span serves every search, and it uses BaseActivity.instance as its
     * context rather than the span's context.
     */
    private ContactManager.UserSearchCallback searchListener = new ContactManager.UserSearchCallback() {
        @Override
        public void onSearchFail(boolean networkError, int status) {
            if (networkError) {
                PopTipUtils.showShortToastRes(R.string.net_err);
            } else if (status == 429) {
                PopTipUtils.showShortToastRes(R.string.str_too_many_requests);
            } else {
                // Any other failure, including status 0 from the success path, shows a not-found
                // dialog with an OK button.
                new CommonDialog.Builder(BaseActivity.instance)
                        .setMessageRes(R.string.not_found_user_by_id)
                        .setRightButtonAction(R.string.ok, null)
                        .setLeftButtonText(null, null)
                        .build()
                        .show();
            }
        }

        @Override
        public void onSearchSuccess(ContactBean contactBean, String userId, String source) {
            if (contactBean != null) {
                UsercardActivity.openUsercardById(BaseActivity.instance, contactBean.getContactIdL());
            } else {
                // A success that returns no contact is treated as not-found by routing into
                // onSearchFail(false, 0).
                onSearchFail(false, 0);
            }
        }
    };


    public UserIdLinkSpan(Context context, String text, int accountId, boolean bold) {
        super(context, text, accountId);
        this.bold = bold;
        // Only the first match of find() is kept, so characters around the id in text do not reach
        // the search.
        Matcher matcher = LinkPatterns.userIdMatcher(text);
        if (matcher != null && matcher.find()) {
            userId = matcher.group();
        }
    }

    @Override
    public void handleClick(@NonNull View view) {
        showActionDialog(R.string.open_profile, R.string.copy);
    }

    @Override
    protected void performAction() {
        ContactManager.getInstance(accountId).searchContactByName(userId, false, searchListener);
    }

    @Override
    public void onClick(@NonNull View widget) {
        // A repeat tap flagged by the double-click check is dropped before any search starts.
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
