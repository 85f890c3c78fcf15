/*
 * Span for an @mention that searches for the named user on tap and opens their card, and offers
 * add-contact actions on long press. The nested MentionSearchListener handles the asynchronous
 * search result. Before it shows a user card, a toast or a not-found dialog, it checks that the
 * open chat still matches the id it was built with, so results that arrive after the user leaves
 * that chat are dropped.
 */
package com.im.chat.chatwindow.widgets.span;

import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.zenlenix.BaseActivity;
import com.zenlenix.utils.NoDoubleClickUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chatwindow.LinkActionDialog;
import com.im.common.activity.BaseUI;
import com.im.common.dialog.CommonDialog;
import com.im.common.util.ChatViewUtilities;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.contact.ui.UsercardNavigator;
import com.im.contact.ui.usercard.UsercardActivity;
import com.im.setting.manager.SettingManager;

public class MentionSpan2 extends ClickableSpan implements SpanClickListener {
    private final long userId;
    private String userName;
    private String imId;
    MentionSearchListener searchListener;

    public MentionSpan2(long userId, String userName, String imId) {
        this.userId = userId;
        this.userName = userName;
        this.imId = imId;
        searchListener = new MentionSearchListener(imId);

    }

    @Override
    public void onClick(@NonNull View widget) {
        if (NoDoubleClickUtils.isDoubleClick()) {
            return;
        }
        if (!TextUtils.isEmpty(userName)) {
            // The first "@" is stripped before the search, so "@alice" is looked up as "alice"; an
            // empty userName makes the tap do nothing beyond the double-click bookkeeping.
            UsercardActivity.searchAndOpen(userName.replaceFirst("@", ""), imId);
            ChatViewUtilities.hideKeyboardIfFocused(widget);
        }
        NoDoubleClickUtils.isDoubleClick();
    }

    @Override
    public boolean onLongClick(@NonNull View widget) {
        // The dialog needs both a name and an imId; if either is empty the long press is reported
        // as not handled.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(imId)) {
            LinkActionDialog.create(widget.getContext(), userName, imId).showAddContactOptions();
            return true;
        }
        return false;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(SettingManager.getInstance(userId).getThemeColor());
        ds.setUnderlineText(false);
    }


    public static class MentionSearchListener implements ContactManager.UserSearchCallback {
        String targetId;

        public MentionSearchListener(String targetId) {
            this.targetId = targetId;
        }

        @Override
        public void onSearchSuccess(ContactBean result, String description, String type) {
            String chatId = BaseUI.getCurrentChatId();
            //判断是否在搜索时已切换到其他聊天
            if (TextUtils.isEmpty(chatId) || !chatId.equals(targetId)) return;

            if (result != null) {
                UsercardNavigator.start(BaseActivity.instance, result.getContactIdL(), null, "imid");
            } else {
                // A successful callback with no result is handled like a plain not-found failure
                // with error code 0.
                onSearchFail(false, 0);
            }
        }

        @Override
        public void onSearchFail(boolean isTimeout, int errorCode) {
            String chatId = BaseUI.getCurrentChatId();
            //判断是否在搜索时已切换到其他聊天
            if (TextUtils.isEmpty(chatId) || !chatId.equals(targetId)) return;

            // A timeout shows a network-error toast and error code 429 shows the too-many-requests
            // toast. Every other code, including 0, opens a one-button not-found dialog.
            if (isTimeout) {
                PopTipUtils.showShortToastRes(R.string.net_err);
            } else {
                if (errorCode != 429) {
                    CommonDialog.Builder builder = new CommonDialog.Builder(BaseActivity.instance);
                    builder.setMessageRes(R.string.not_found_user_by_id)
                            .setRightButtonAction(R.string.ok, null)
                            .setLeftButtonText(null, null)
                            .build().show();
                } else {
                    PopTipUtils.showShortToastRes(R.string.str_too_many_requests);
                }
            }
        }
    }

}
