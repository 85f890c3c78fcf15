/*
 * Span for a phone number that opens the system dialer prefilled with the number on tap, and a
 * call-options dialog on long press.
 */
package com.im.chat.chatwindow.widgets.span;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.zenlenix.utils.LogUtils;
import com.im.chat.chatwindow.LinkActionDialog;
import com.im.common.util.ChatViewUtilities;
import com.im.main.MyApplication;
import com.im.setting.manager.SettingManager;

public class PhoneSpan extends ClickableSpan implements SpanClickListener {

    private final String phone;

    private final String name;
    private final long accountId;

    public PhoneSpan(long accountId, String name, String phone) {
        this.accountId = accountId;
        this.name = name;
        this.phone = phone;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // A null or empty number does nothing.
        if (phone == null || phone.length() <= 0) {
            return;
        }
        // For phone "12345" the URI is tel:12345; ACTION_DIAL only fills in the dialer and does
        // not place the call.
        Uri uri = Uri.parse("tel:" + phone);
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        // NEW_TASK is required because the activity is started from the application's base
        // context, not from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Context ctx = MyApplication.getInstance4().getBaseContext();

        if (intent.resolveActivity(ctx.getPackageManager()) != null) {
            ctx.startActivity(intent);
        } else {
            // When no activity resolves the intent the start is still attempted, and any exception
            // is logged instead of propagated.
            try {
                ctx.startActivity(intent);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    @Override
    public boolean onLongClick(@NonNull View widget) {
        // 长按时，通知父View不拦截事件
        if (widget.getParent() != null) {
            // Stops parent views from intercepting the rest of the gesture once the long press
            // fires.
            widget.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // 处理长按事件
        final View screenView = widget.getRootView();
        ChatViewUtilities.hideKeyboard(screenView);
        // The phone number is passed as the first text and the name as the second.
        LinkActionDialog.create(widget.getContext(), phone, name).
                showCallOptions();
        return true;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(SettingManager.getInstance(accountId).getThemeColor());
        ds.setUnderlineText(true);
    }

}
