/*
 * Turns a stretch of chat text into a link that, when tapped, sends a friend request for friendId
 * through the ContactManager of accountId. A tap is dropped if the double-click check reports a
 * repeat. Otherwise a loading dialog is shown, and the add-contact callback dismisses it. An error
 * without the alert flag opens the validation screen for the same friend. An alerted error only
 * shows its text. Both drawing branches underline the span, and highlighted picks the title color.
 */
package com.im.chat.chatwindow.widgets.span;

import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.zenlenix.utils.NoDoubleClickUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.contact.ui.AddFriendValidationActivity;
import com.im.main.CurrentUser;

public class AddFriendClickSpan extends ClickableSpan {
    private long accountId;
    private long friendId;
    private boolean highlighted;

    public AddFriendClickSpan(long accountId, long friendId, boolean highlighted) {
        this.accountId = accountId;
        this.friendId = friendId;
        this.highlighted = highlighted;
    }

    @Override
    public void onClick(@NonNull View view) {
        if (NoDoubleClickUtils.isDoubleClick()) {
            return;
        }

        // The dialog is shown before the asynchronous request, and both onError and onSuccess
        // dismiss it, so no outcome leaves it on screen.
        PopTipUtils.showDefaultLoadingDialog();
        ContactManager.getInstance(accountId).addContact(
                CurrentUser.getUserId(), friendId, "imid", null,
                true, null, new ContactManager.AddContactCallback() {
                    @Override public void onError(int statusCode, String statusText, boolean alert, Object extra) {
                        PopTipUtils.dismissLoadingDialogAsync();
                        // With alert false no message is shown here; the user is sent to the
                        // validation screen with the same friendId and "imid" source. An alerted
                        // error with an empty statusText ends with only the dialog dismissed.
                        if (!alert) {
                            AddFriendValidationActivity.start(view.getContext(), friendId, "imid", null);
                        } else if (!TextUtils.isEmpty(statusText)) {
                            PopTipUtils.showShortToast(statusText);
                        }
                    }

                    @Override public void onSuccess(ContactBean ownerBean, Object extra) {
                        PopTipUtils.dismissLoadingDialogAsync();
                        PopTipUtils.showShortToast(view.getContext().getResources()
                                .getString(R.string.contact_friend_accepted));
                    }
                });

        NoDoubleClickUtils.isDoubleClick();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (highlighted) {
            ds.setColor(ChatThemeUtils.getTitleColor());
            ds.setUnderlineText(true);
        } else {
            // The non-highlighted color is one of two resources, picked by whether the account
            // (narrowed to int) uses a custom theme.
            ds.setColor(ChatThemeUtils.getColor(
                    ChatThemeUtils.isCustomTheme((int) accountId)
                            ? R.color.color_ffffffff_ff909399 : R.color.color_ff909399_ffffffff));
            ds.setUnderlineText(true);
        }
    }
}
