/*
 * Popup window that closes itself when the signed-in account is about to change. Showing it
 * through showAtLocation or the four-argument showAsDropDown registers it with UserAccountManager
 * as a before-change listener, and dismiss unregisters it, so it is subscribed only while on
 * screen. When the manager fires the callback, execute posts the dismissal to the main thread,
 * which both hides the window and removes the listener.
 */
package com.im.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

import app.user.callback.UserCallbacks;
import com.zenlenix.utils.ApplicationUtil;
import com.im.user.uinfo.UserAccountManager;

public class AccountAwarePopup extends PopupWindow implements UserCallbacks.NoArgCallback {

    public AccountAwarePopup(final Context context) {
        super(context);
    }

    public AccountAwarePopup(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountAwarePopup(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AccountAwarePopup(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public AccountAwarePopup() {
    }

    public AccountAwarePopup(final View contentView) {
        super(contentView);
    }

    public AccountAwarePopup(final int width, final int height) {
        super(width, height);
    }

    public AccountAwarePopup(final View contentView, final int width, final int height) {
        super(contentView, width, height);
    }

    public AccountAwarePopup(final View contentView, final int width, final int height, final boolean focusable) {
        super(contentView, width, height, focusable);
    }

    private void closePopup() {
        dismiss();
    }

    @Override
    public void execute() {
        // Dismissal is routed through runOnMain so the window is closed on the main thread,
        // whichever thread invokes the callback.
        ApplicationUtil.runOnMain(this::closePopup);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unregistering after super.dismiss stops the account manager from keeping a reference to
        // this popup once it is gone, so a later account change no longer reaches it.
        UserAccountManager.getInstance().removeOnBeforeChangeAccountListener(this);
    }

    @Override
    public void showAsDropDown(final View anchor, final int xoff, final int yoff, final int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        UserAccountManager.getInstance().addOnBeforeChangeAccountListener(this);
    }

    @Override
    public void showAtLocation(final View parent, final int gravity, final int x, final int y) {
        super.showAtLocation(parent, gravity, x, y);
        UserAccountManager.getInstance().addOnBeforeChangeAccountListener(this);
    }
}
