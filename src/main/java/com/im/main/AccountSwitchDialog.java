/*
 * A popup menu, shown above a target view, that lists the signed-in user, each other stored
 * account and, while fewer than five accounts are stored, an entry for adding one. Tapping another
 * account closes the menu and switches to it. The switch goes through a confirmation dialog when
 * the account manager allows switching, and happens directly otherwise. A switch shows a loading
 * tip, asks UserAccountManager to change the current user and, on success, starts MainActivity
 * with a change-user intent. The menu also closes itself when the "action_main_close_dialog" event
 * arrives, and it stops listening once it is detached from the window.
 */
package com.im.main;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.event.EventActionManager;
import com.zenlenix.utils.event.EventHandler;
import com.im.R;
import com.im.common.util.ViewUtils;
import com.im.common.widget.TipDialog;
import com.im.user.setting.SwitchAccountDialog;
import com.im.user.sign.LoginActivity;
import com.im.user.uinfo.UserAccountManager;
import com.im.user.uinfo.UserException;
import com.im.user.uinfo.UserInfo;

import java.util.List;

import app.user.callback.UserCallbacks;

/**
 * 显示账户切换的对话框
 */

public class AccountSwitchDialog extends TipDialog {

    private static final String TAG = "a1";
    /**
     * Kept so that the subscription registered in the constructor can be undone in
     * onDetachedFromWindow.
     */
    private final EventActionManager.Observer eventSubscriber;

    public AccountSwitchDialog(View targetView, boolean isMyView) {
        super(targetView, isMyView);
        setCancelable(true);

        eventSubscriber = new EventActionManager.Observer(Long.MIN_VALUE)
                .addHandler("action_main_close_dialog", new EventHandler(true) {
                    @Override
                    protected void handle(EventActionManager.Event event) {
                        // The close event may arrive while the menu is already hidden, so dismiss
                        // is only called while it is showing.
                        if (AccountSwitchDialog.this.isShowing()) {
                            AccountSwitchDialog.this.dismiss();
                        }
                    }
                })
                .register();
    }

    /**
     * With switching allowed and a live context, the switch waits for the user to confirm in
     * SwitchAccountDialog. In every other case, including a null context, the account changes at
     * once.
     */
    private void showSwitchAccount(final UserInfo userInfo) {
        if (UserAccountManager.getInstance().isAccountSwitchAllowed() && getContext() != null) {
            SwitchAccountDialog dialog = new SwitchAccountDialog(getContext());
            dialog.setSwitchListener((v) -> {
                switchAccount(userInfo, v);
            });
            dialog.show();
        } else {
            changeAccount(userInfo);
        }
    }

    /**
     * The tapped view is not used; the switch goes straight to changeAccount.
     */
    private void switchAccount(UserInfo newUserInfo, View view) {
        changeAccount(newUserInfo);
    }

    private void dismissDialog(View view) {
        dismiss();
    }

    /**
     * The menu is closed first, and then the switch or its confirmation starts.
     */
    private void onAccountClick(UserInfo userInfo, View view) {
        dismiss();
        showSwitchAccount(userInfo);
    }

    /**
     * Opens the login screen for adding another account, then closes the menu.
     */
    private void onAddAccountClick(View view) {
        LoginActivity.start(getContext());
        dismiss();
    }

    /**
     * The loading tip shown here is dismissed on both success and error. On error nothing else
     * happens.
     */
    private void changeAccount(UserInfo userInfo) {
        PopTipUtils.showDefaultLoadingDialog();
        UserAccountManager.getInstance().changeCurrentUser(userInfo, new UserCallbacks.UserFetchCallback() {
            @Override
            public void onFetched(UserInfo userInfo) {
                LogUtils.debug(TAG, "change account success id = " + userInfo.getUserIdStr());
                PopTipUtils.dismissCurrentDialog();
                // The new MainActivity intent takes CurrentUser.getUserId(), which is read after
                // the manager reports the change, rather than the id of the fetched user.
                AccountSwitchDialog.this.getContext().startActivity(MainActivity.createChangeUserIntent(AccountSwitchDialog.this.getContext(), CurrentUser.getUserId()));
            }

            @Override
            public void onError(UserException exception) {
                PopTipUtils.dismissCurrentDialog();
            }
        });
    }

    /**
     * The anchor is the content view's bottom-right corner in its own coordinates. For example, a
     * 300×120 menu gives (300, 120); before layout both values are zero.
     */
    @Override
    public Point getAnchorPoint() {
        return new Point(contentView.getWidth(), contentView.getHeight());
    }

    /**
     * The menu spans the parent's width less side margins taken from the anchor: an anchor 90 px
     * wide gives a 45 px left margin and a 30 px right margin. It sits directly above the target
     * image, with the dp_7 dimension below it and the dp_100 dimension above it.
     */
    @Override
    public RelativeLayout.LayoutParams createContentLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = anchorRect.width() / 2;
        layoutParams.rightMargin = anchorRect.width() / 3;
        layoutParams.bottomMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_7);
        layoutParams.topMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_100);
        layoutParams.addRule(RelativeLayout.ABOVE, targetImage.getId());
        return layoutParams;
    }

    /**
     * Builds the rows from top to bottom: the signed-in user first (no badge; tapping it just
     * closes the menu), then a thick divider, then, for each other account, a row with its unread
     * count followed by a thin divider.
     */
    @Override
    public View createContentView() {
        LinearLayout menuLayout = new LinearLayout(getContext());
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        BlurMenuMyItem myItem = new BlurMenuMyItem(getContext());
        menuLayout.addView(myItem.setupWithoutBadge(CurrentUser.getUserAddress(), CurrentUser.getUserId(), this::dismissDialog));

        menuLayout.addView(ViewUtils.createDividerView(getContext(), ApplicationUtil.getDimensionInt(R.dimen.dp_8)));

        final List<UserInfo> accounts = UserAccountManager.getInstance().getAccounts();
        for (int index = 0; index < accounts.size(); index++) {
            final UserInfo userInfo = accounts.get(index);
            // Null entries and the signed-in user are skipped, so they get no row.
            if (userInfo == null || userInfo.getUserId() == CurrentUser.getUserId()) {
                continue;
            }
            BlurMenuMyItem item = new BlurMenuMyItem(getContext());
            menuLayout.addView(item.setup(userInfo.getNick(), userInfo.getUserId(), userInfo.getUnReadCount(), (v) -> {
                onAccountClick(userInfo, v);
            }));

            menuLayout.addView(ViewUtils.createDividerView(getContext(), ApplicationUtil.getDimensionInt(R.dimen.dp_05)));
        }

        //添加限制,最多5个账户,如果达到了,不显示添加新账户
        if (accounts.size() < 5) {
            // Reached only while the stored list, counting the current user and null entries,
            // holds fewer than five entries. Five stored accounts show four account rows and no
            // add entry.
            BlurMenuItem addAccount = new BlurMenuItem(getContext());
            menuLayout.addView(addAccount.setup(R.string.add_account, R.drawable.common_action_add,
                    ApplicationUtil.getColorWithContext(R.color.title_font_main, getContext()), this::onAddAccountClick));
        }

        menuLayout.setBackgroundResource(R.drawable.bg_dialog_common);
        return menuLayout;
    }

    /**
     * The target view keeps the anchor's size, is pinned to the parent's bottom and is shifted
     * right by calcAnchorX().
     */
    @Override
    public RelativeLayout.LayoutParams createTargetLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(anchorRect.width(), anchorRect.height());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.leftMargin = calcAnchorX();
        return layoutParams;
    }

    /**
     * Undoes the event registration made in the constructor once the dialog leaves the window.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        eventSubscriber.unregister();
    }
}
