package com.im.setting.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.group.callback.BaseClickListener;
import com.im.common.dialog.LogoutDialog;
import com.im.common.widget.SwipeLayout;
import com.im.common.widget.SwipeManager;
import com.im.common.widget.imageview.HeadImageView;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.im.setting.appearance.AppearanceManager;
import com.im.user.setting.SwitchAccountDialog;
import com.im.user.sign.LoginActivity;
import com.im.user.uinfo.UserAccountManager;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserException;
import com.im.user.uinfo.UserInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.user.callback.CallJoinCallback;
import app.user.callback.UserCallbacks;

/**
 * Lists the signed-in accounts other than the current one as swipeable rows, with avatar, nick,
 * unread badge and logout button, followed by an add-account row. Rows are cached by user id in
 * accountViews and reused across refreshes.
 */
public class AccountView extends LinearLayout {
    private static final String TAG = "APP_USER_DEBUG_TAG_" + AccountView.class.getSimpleName();
    /**
     * Key of the add row in accountViews, and also its view id.
     */
    private static final long ADD_VIEW_ID = -9999;
    private boolean isListening;
    private boolean isAddViewShown;
    private Map<Long, View> accountViews;
    private Map<Long, View> unreadViews = new HashMap<>();
    private boolean isSwitching;
    private SwipeManager swipeManager;

    public AccountView(Context context) {
        this(context, null);
    }

    public AccountView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AccountView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);
        // Turned off so a second finger's touches are not dispatched to a different row.
        setMotionEventSplittingEnabled(false);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        initViews();
        registerEvents();
    }

    // -------------------------------------------------------------------------------------------------------------
    // private logic
    // -------------------------------------------------------------------------------------------------------------

    private void refreshUnreadCounts() {
        List<UserInfo> accountViewVos = UserAccountManager.getInstance().getAccounts();
        if (accountViewVos == null || accountViewVos.isEmpty()) {
            return;
        }
        // With a single account, that account is the current one, which has no row.
        if (accountViewVos.size() == 1) {
            return;
        }
        // Rows are updated only for accounts listed before the current one, because the loop ends
        // there.
        for (UserInfo other : accountViewVos) {
            if (other.isCurrentAccount()) {
                return;
            }
            updateUnreadView(other.getUserId(), other.getUnReadCount());
        }
    }

    private void updateUnreadView(long userId, int count) {
        View view = unreadViews.get(userId);
        log("refreshUnReadView userId = " + userId + " count = " + count);
        // Ids without a row, such as the current account, are ignored.
        if (view == null) {
            return;
        }

        if (count > 0) {
            TextView textView = (TextView) view;
            textView.setText(String.valueOf(count));
            view.setVisibility(VISIBLE);
        } else {
            view.setVisibility(GONE);
        }
    }

    private void confirmLogout(UserInfo info) {
        log("logout user " + info.getUserIdStr());
        LogoutDialog logoutDialog = new LogoutDialog(getContext(), info, false);
        logoutDialog.setLogoutListener(new CallJoinCallback() {
            @Override
            public void onSuccess() {
                // Suspended accounts are signed out locally only. Their row is dropped at once,
                // without waiting for a sync.
                if (info.isSuspended()) {
                    UserAccountManager2.getInstance().logoutLocal(info.getUserId());
                    View cacheView = accountViews.remove(info.getUserId());
                    if (cacheView != null) {
                        removeView(cacheView);
                    }
                    refreshAccounts();
                    return;
                }
                UserAccountManager2.getInstance().logoutAccountById(info.getUserId(), false, new UserCallbacks.SyncCallback() {
                    @Override
                    public void onError(UserException e) {
                        PopTipUtils.showShortToast(e.getMessage());
                    }

                    @Override
                    public void onSynced(long userId, boolean needReLogin) {
                        // The row is looked up by the id the sync callback reports.
                        View cacheView = accountViews.remove(userId);
                        if (cacheView != null) {
                            removeView(cacheView);
                        }
                        refreshAccounts();
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
        logoutDialog.show();
    }

    private void updateAccountView(View viewCache, UserInfo info) {
        // Depends on the item_account nesting: the swipe layout's first child, whose own first
        // child holds the avatar and the nick in that order. Reordering that layout breaks these
        // casts.
        ViewGroup swipeLayout = (ViewGroup) viewCache;
        ViewGroup container = (ViewGroup) swipeLayout.getChildAt(0);
        ViewGroup contentView = (ViewGroup) container.getChildAt(0);
        HeadImageView avatar = (HeadImageView) contentView.getChildAt(0);
        TextView name = (TextView) contentView.getChildAt(1);

        avatar.loadLoginAvatar(true, info);
        name.setText(info.getNick());
    }

    private void cacheView(View view, long userId) {
        if (accountViews == null) {
            accountViews = new HashMap<>();
        }
        accountViews.put(userId, view);
    }

    private void changeAccount(UserInfo info) {
        PopTipUtils.showDefaultLoadingDialog();
        // Display order follows getAccounts, so this places the outgoing account last.
        UserAccountManager.getInstance().moveCurrentToEnd();
        UserAccountManager.getInstance().changeCurrentUser(info, new UserCallbacks.UserFetchCallback() {
            @Override
            public void onError(UserException e) {
                PopTipUtils.dismissCurrentDialog();
                // Clearing the flag lets a later click try again.
                isSwitching = false;
            }

            @Override
            public void onFetched(UserInfo info) {
                refreshUnreadCounts();
                log("change account success id = " + info.getUserIdStr());
                PopTipUtils.dismissCurrentDialog();
                isSwitching = false;
                log("change account success startMainActivity");
                // Posted on this view 100 ms later. The intent reads CurrentUser at that moment,
                // not the fetched info.
                postDelayed(this::startMainActivity, 100);
            }

            private void startMainActivity() {
                getContext().startActivity(MainActivity.createChangeUserIntent(getContext(), CurrentUser.getUserId()));
            }
        });
    }

    private View createAddView() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.item_add, this, false);
        // Cached under ADD_VIEW_ID so updateAddViewVisibility reuses this instance instead of
        // inflating another.
        root.setId((int) ADD_VIEW_ID);
        TextView add = root.findViewById(R.id.add_text);
        // The layout preview cannot use the theme colour, so it gets a fixed brand colour.
        if (isInEditMode()) {
            add.setTextColor(getResources().getColor(R.color.brand));
        } else {
            add.setTextColor(AppearanceManager.getThemeColor());
        }
        root.setOnClickListener(this::onAddClick);
        cacheView(root, ADD_VIEW_ID);
        return root;
    }

    private static List<UserInfo> createPreviewAccounts() {
        UserInfo accountViewVo = new UserInfo();
        accountViewVo.setNick("A super long long long long long long nick");
        accountViewVo.setUnReadCount(1024);
        return Collections.singletonList(accountViewVo);
    }

    private View createAccountView(UserInfo info) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.item_account, this, false);
        rootView.setId((int) info.getUserId());
        SwipeLayout swipeLayout = rootView.findViewById(R.id.swipe_layout);
        swipeLayout.setSwipeManager(swipeManager);

        HeadImageView avatar = rootView.findViewById(com.dorlalor.im.R.id.avatar);
        TextView name = rootView.findViewById(com.dorlalor.im.R.id.name);
        TextView count = rootView.findViewById(R.id.count);

        if (!isInEditMode()) {
            avatar.loadLoginAvatar(true, info);
        } else {
            avatar.setImageResource(R.drawable.im_avatar_default);
        }

        name.setText(info.getNick());
        // Badges are registered by user id so unread events can reach them.
        unreadViews.put(info.getUserId(), count);

        if (info.getUnReadCount() > 0) {
            count.setVisibility(VISIBLE);
            count.setText(String.valueOf(info.getUnReadCount()));
        }
        View view = rootView.findViewById(com.zenlenix.R.id.container);
        view.setOnClickListener(v -> onAccountClick(info, v));

        rootView.findViewById(R.id.btn_logout).setOnClickListener(new BaseClickListener<Long>() {
            @Override
            protected void onViewClick(View v) {
                // Closes the open swipe before the dialog appears, so the row is not left slid
                // open behind it.
                swipeManager.closeCurrent();
                swipeManager.clearCurrent();
                confirmLogout(info);
            }
        });

        cacheView(rootView, info.getUserId());
        return rootView;
    }

    private View getCachedView(long userId) {
        if (accountViews == null || accountViews.isEmpty()) {
            return null;
        }
        return accountViews.get(userId);
    }

    private void initViews() {
        log("==========init============");
        removeAllViews();

        List<UserInfo> allInfo;
        if (isInEditMode()) {
            allInfo = createPreviewAccounts();
        } else {
            allInfo = UserAccountManager.getInstance().getAccounts();
        }
        // With no accounts, the caches and swipeManager keep their previous state and only the add
        // row is attached.
        if (allInfo != null && allInfo.size() > 0) {
            swipeManager = new SwipeManager();
            if (accountViews == null) {
                accountViews = new HashMap<>();
            } else {
                accountViews.clear();
            }
            if (unreadViews == null) {
                unreadViews = new HashMap<>();
            } else {
                unreadViews.clear();
            }

            for (UserInfo info : allInfo) {
                // The current account never gets a row.
                if (info.isCurrentAccount()) {
                    continue;
                }
                addView(createAccountView(info));
            }
        }

        updateAddViewVisibility();
    }

    private void onAddClick(View view) {
        getContext().startActivity(new Intent(getContext(), LoginActivity.class));
    }

    private void onSwitchConfirmed(UserInfo info, View ignored) {
        changeAccount(info);
    }

    private void onAccountClick(UserInfo info, View view) {
        // Blocks a second tap while a switch is running. In the dialog path the flag is cleared
        // right after show, so it holds only on the direct path, until changeAccount reports back.
        if (isSwitching) {
            return;
        }
        isSwitching = true;
        if (UserAccountManager.getInstance().isAccountSwitchAllowed() && getContext() != null) {
            SwitchAccountDialog dialog = new SwitchAccountDialog(getContext());
            dialog.setSwitchListener(v -> onSwitchConfirmed(info, v));
            dialog.show();
            isSwitching = false;
        } else {
            changeAccount(info);
        }
    }

    private void updateAddViewVisibility() {
        View cache;
        if (accountViews == null) {
            cache = createAddView();
        } else {
            cache = accountViews.get(ADD_VIEW_ID);
        }
        if (cache == null) {
            cache = createAddView();
        }

        // Four or more children hides the add row. The count includes the add row itself when
        // attached, so three account rows plus the add row also remove it.
        if (getChildCount() >= 4) {
            removeView(cache);
            isAddViewShown = false;
        } else {
            // Adding a view that already has a parent throws, so isAddViewShown tracks whether the
            // add row is attached.
            if (!isAddViewShown) {
                addView(cache);
                isAddViewShown = true;
            }
        }
    }

    private void log(Object msg) {
        // Logging is skipped in the layout preview.
        if (isInEditMode()) {
            return;
        }
        LogUtils.debug(TAG, msg);
    }

    // -------------------------------------------------------------------------------------------------------------
    // event listener
    // -------------------------------------------------------------------------------------------------------------

    public void registerEvents() {
        // Subscribing twice would deliver each event twice. unregisterEvents clears this flag.
        if (isListening) {
            return;
        }
        isListening = true;
        EventBus.EventCallback eventCallback = new EventBus.EventCallback() {
            @Override
            public void onObserverException(String s) {

            }

            @Override
            public void onEvent(EventBus.Event event) {
                // For these types, event.delay carries the user id and event.payload carries the
                // unread count.
                String type = (String) event.target;
                if (TextUtils.equals("EVENT_USER_LOGOUT", type)) {
                    if (accountViews == null || !accountViews.containsKey(event.delay)) {
                        return;
                    }
                    log("logout userId = " + event.delay + " delete cache");
                    View cache = accountViews.get(event.delay);
                    removeView(cache);
                    accountViews.remove(event.delay);
                    // Once an account row is gone, the add row may be shown again.
                    updateAddViewVisibility();
                } else if (TextUtils.equals("EVENT_OTHER_USER_UPDATE", type)) {
                    View cache = getCachedView(event.delay);
                    if (cache == null) {
                        return;
                    }
                    UserInfo info = UserAccountManager2.getInstance().getUserInfoById(event.delay);
                    updateAccountView(cache, info);
                } else if (TextUtils.equals("EVENT_USER_UNREAD_CHANGE", type)) {
                    updateUnreadView(event.delay, (Integer) event.payload);
                } else if (TextUtils.equals("EVENT_CURRENT_USER_CHANGED", type)) {
                    AccountView.this.refreshUnreadCounts();
                }
            }
        };
        // Subscriptions are keyed by TAG, which unregisterEvents uses to remove them.
        EventBus.getInstance().subscribe("EVENT_USER_LOGOUT", TAG, false, eventCallback);
        EventBus.getInstance().subscribe("EVENT_USER_UNREAD_CHANGE", TAG, false, eventCallback);
        EventBus.getInstance().subscribe("EVENT_OTHER_USER_UPDATE", TAG, false, eventCallback);
        EventBus.getInstance().subscribe("EVENT_CURRENT_USER_CHANGED", TAG, false, eventCallback);
    }

    public void unregisterEvents() {
        isListening = false;
        EventBus.getInstance().unsubscribe("EVENT_USER_LOGOUT", TAG);
        EventBus.getInstance().unsubscribe("EVENT_USER_UNREAD_CHANGE", TAG);
        EventBus.getInstance().unsubscribe("EVENT_OTHER_USER_UPDATE", TAG);
        EventBus.getInstance().unsubscribe("EVENT_CURRENT_USER_CHANGED", TAG);
    }

    public void refreshAccounts() {
        log("accountView update");
        List<UserInfo> allInfo = UserAccountManager.getInstance().getAccounts();
        if (allInfo == null || allInfo.isEmpty()) {
            log("allAccount is empty");
            removeAllViews();
            // Reset because removeAllViews detached the add row, so updateAddViewVisibility must
            // attach it again.
            isAddViewShown = false;
            updateAddViewVisibility();
            return;
        }
        log("hide add view remove all view & reAdd");
        // All rows are detached and re-added so their order follows getAccounts. Cached rows are
        // updated and reused, not rebuilt.
        removeAllViews();
        isAddViewShown = false;

        for (int i = 0; i < allInfo.size(); i++) {
            UserInfo info = allInfo.get(i);
            View viewCache = getCachedView(info.getUserId());
            if (info.isCurrentAccount()) {
                continue;
            }
            if (viewCache == null) {
                log("user id = " + info.getUserId() + " view is null create");
                addView(createAccountView(info));
            } else {
                log("user id = " + info.getUserId() + " update view");
                updateAccountView(viewCache, info);
                addView(viewCache);
            }
        }
        updateAddViewVisibility();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Events stop on detach. Only the constructor calls registerEvents, so a view attached
        // again must call it itself.
        unregisterEvents();
    }

    public void resetSwipeState() {
        if (swipeManager != null) {
            swipeManager.closeCurrent(false);
            swipeManager.clearCurrent();
        }
    }
}
