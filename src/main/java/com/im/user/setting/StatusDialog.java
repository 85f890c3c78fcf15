/*
 * Shows a bottom sheet where the signed-in user picks or clears a presence status and moves
 * between accounts. setupViews builds everything from userInfo: a horizontal row of account
 * avatars with unread badges, a divider, an optional busy banner, and a four-column grid of status
 * choices built by UserInfoManager2. Each action (choose a status, turn off busy, clear, edit, add
 * or open an account) calls a manager or starts an activity, and most close the dialog when they
 * succeed. While the sheet is shown it listens on the EventBus through StatusEventListener,
 * rebuilding the views or updating badges as user data changes; dismissing it removes those
 * subscriptions.
 */
package com.im.user.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.PopTipUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.im.R;
import com.im.common.CustomException.ResponseException;
import com.im.common.dialog.BottomDialog;
import com.im.common.widget.imageview.HeadImageView;
import com.im.search.chat.calendar.WrapContentGridLayoutManager;
import com.im.user.UserIntentHelper;
import com.im.user.sign.LoginActivity;
import com.im.user.uinfo.UserAccountManager;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserInfo;
import com.im.user.uinfo.UserInfoManager2;
import com.lorrotor.utilities.BaseAndroidUtilities;
import app.user.callback.UserCallbacks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatusDialog
        extends BottomDialog {

    /**
     * Subscriber key passed to every subscribe call and the matching unsubscribe call on the five
     * topics.
     */
    private final String tag = StatusDialog.class.getSimpleName();
    private StatusAdapter statusAdapter;
    /**
     * Badge labels keyed by account user id. createUserView fills them and
     * EVENT_USER_UNREAD_CHANGE reads them; rebuilding the row overwrites the entries for the same
     * ids.
     */
    private final Map<Long, TextView> unreadViews = new HashMap<>();
    /**
     * Account whose status is shown. A status or info event replaces it with the cached current
     * user info, and a null value makes setupViews dismiss instead of drawing.
     */
    private UserInfo userInfo;

    public StatusDialog(@NonNull Context context, @NonNull UserInfo user) {
        super(context);
        Window w = getWindow();
        if (w != null) {
            WindowManager.LayoutParams attrs = w.getAttributes();

            // Applies the bottom-sheet animation style; nothing is set when the dialog has no
            // window.
            attrs.windowAnimations = R.style.BottomDialogAnimation;
        }

        this.userInfo = user;
        // The views are built inside the constructor, so the user must be stored first because
        // setupViews reads this.userInfo.
        setupViews();
    }

    // Entry point used by StatusEventListener to forward bus events to the dialog.
    public static void dispatchEvent(StatusDialog dialog, EventBus.Event event) {
        dialog.onEventReceived(event);
    }

    private void clearStatus() {
        // Asks the account manager for a reset with the two flags shown. On success a confirmation
        // toast appears and the dialog closes; on failure the error message is shown and the
        // dialog stays open.
        UserAccountManager2.getInstance().logoutWithStatusReset(true, false, new UserCallbacks.ResultCallback<Object>() {
            @Override
            public void onError(ResponseException e) {
                PopTipUtils.showShortToast(e.getMessage());
            }

            @Override
            public void onSuccess(Object result) {
                PopTipUtils.showShortToastRes(R.string.status_clear);
                StatusDialog.this.dismiss();
            }
        });
    }

    private View createAddView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_status_add, null);
        view.setOnClickListener(v -> onAddClick(v));
        return view;
    }

    private View createDividerView() {
        View view = new View(getContext());

        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_line));
        return view;
    }

    private View createBusyView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_status_top, null);
        View ivSmile = view.findViewById(R.id.emoji_busy);
        TextView tvDesc = (TextView) view.findViewById(R.id.desc);
        TextView tvClose = (TextView) view.findViewById(R.id.turn_off);

        ivSmile.setVisibility(View.VISIBLE);
        tvDesc.setText(R.string.busy);
        tvClose.setOnClickListener(v -> onBusyClick(v));
        return view;
    }

    /**
     * Builds a horizontally scrolling row with one tile per sorted account, the first with default
     * params and the rest with a 30dp left margin. An add-account tile follows while there are
     * fewer than five accounts: with 3 accounts the row holds 3 user tiles plus the add tile, and
     * with 5 none is added. A null or empty list gives a row holding only the add tile.
     */
    private View createUserList() {
        HorizontalScrollView scrollRoot = new HorizontalScrollView(getContext());

        scrollRoot.setHorizontalScrollBarEnabled(false);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        scrollRoot.addView(layout);
        int userCount = 0;
        List<UserInfo> accounts = UserAccountManager.getInstance().getSortedAccounts(true);
        if (accounts != null && !accounts.isEmpty()) {
            int i = 0;

            userCount = accounts.size();
            while (i < userCount) {
                UserInfo userInfo = accounts.get(i);

                if (i != 0) {
                    layout.addView(createUserView(userInfo), createItemParams());
                } else {
                    layout.addView(createUserView(userInfo));
                }

                ++i;
            }
        }

        if (userCount < 5) {
            layout.addView(this.createAddView(), createItemParams());
        }

        return scrollRoot;
    }

    private View createUserView(UserInfo user) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_status_user, null);
        View viewBg = view.findViewById(R.id.bg_avatar);
        HeadImageView ivAvatar = (HeadImageView) view.findViewById(com.dorlalor.im.R.id.avatar);
        TextView tvName = (TextView) view.findViewById(com.dorlalor.im.R.id.name);
        TextView tvCount = (TextView) view.findViewById(R.id.count);

        // The badge is registered before it is filled, so later unread events can reach the same
        // view by user id.
        this.unreadViews.put(user.getUserId(), tvCount);
        updateUnreadCount(tvCount, user.getUnReadCount());
        // The highlight background marks the current account; INVISIBLE keeps the tile's layout
        // the same for the other accounts.
        viewBg.setVisibility(user.isCurrentAccount() ? View.VISIBLE : View.INVISIBLE);
        ivAvatar.loadLoginAvatar(true, user);
        tvName.setText(user.getNick());
        view.setOnClickListener(v -> onUserClick(user, v));
        return view;
    }

    private void onStatusItemClick(int position, StatusEntity status) {
        // The "more" entry opens StatusCustomActivity instead of setting a status.
        if (status.isMore) {
            getContext().startActivity(new Intent(getContext(), StatusCustomActivity.class));
            dismiss();
            return;
        }

        // Other entries get the cached user's data attached before they are sent. The dialog
        // closes only on success; an error just shows a toast.
        status.addCustomData(UserAccountManager2.getInstance().getCachedUserInfo());
        UserInfoManager2.getInstance().setUserStatus(status, true, new UserCallbacks.ResultCallback<Object>() {
            @Override
            public void onError(ResponseException e) {
                PopTipUtils.showShortToast(e.getMessage());
            }

            @Override
            public void onSuccess(Object result) {
                StatusDialog.this.dismiss();
            }
        });
    }

    private void onAddClick(View view) {
        dismiss();
        LoginActivity.start(getContext());
    }

    private void onBusyClick(View view) {
        setBusy();
    }

    private void onSwitchAccount(UserInfo userInfo, View view) {
        UserIntentHelper.startUserActivity(getContext(), userInfo.getUserId());
    }

    private void onUserClick(UserInfo userInfo, View view) {
        // When switching is allowed, this dialog closes before SwitchAccountDialog is shown, and
        // that dialog's switch callback opens the chosen user's page. Otherwise the page opens
        // directly.
        if (UserAccountManager.getInstance().isAccountSwitchAllowed()) {
            SwitchAccountDialog dialog = new SwitchAccountDialog(getContext());

            dialog.setSwitchListener(v -> onSwitchAccount(userInfo, v));
            dismiss();
            dialog.show();
        } else {
            UserIntentHelper.startUserActivity(getContext(), userInfo.getUserId());
            dismiss();
        }
    }

    private void onStatusCancelClick(View view) {
        dismiss();
    }

    private void onClearClick(View view) {
        clearStatus();
    }

    private void onEditClick(View view) {
        getContext().startActivity(new Intent(getContext(), StatusActivity.class));
        dismiss();
    }

    private void onDismissed(DialogInterface dialog) {
        // Drops the five topic subscriptions made in registerListeners, so the bus stops reaching
        // a closed dialog.
        unregisterListeners();
    }

    /**
     * Routes bus events by target name. A current-user change closes the dialog. A
     * user_info_updated event counts only when its delay field equals the shown user's id (the &&
     * binds before the ||), while status-expiry-end and status-updated events always count; each
     * of these reloads the cached user info and rebuilds all views. An unread change uses delay as
     * the account id and payload as the new count.
     */
    private void onEventReceived(EventBus.Event event) {
        String target = (String) event.target;

        if (TextUtils.equals(target, "EVENT_CURRENT_USER_CHANGED")) {
            dismiss();
            return;
        }

        if (TextUtils.equals(target, "user_info_updated") && event.delay == userInfo.getUserId()
                || TextUtils.equals("EVENT_USER_STATUS_EXPIRE_END", target)
                || TextUtils.equals("EVENT_USER_STATUS_UPDATED", target)) {
            this.userInfo = UserAccountManager2.getInstance().getCachedUserInfo();
            setupViews();
            return;
        }

        if (TextUtils.equals(target, "EVENT_USER_UNREAD_CHANGE")) {
            // An id with no tile gives null from the map, and updateUnreadCount ignores it.
            updateUnreadCount(this.unreadViews.get(event.delay), (Integer) event.payload);
        }
    }

    /**
     * Spacing between tiles in the account row: every tile after the first gets a 30dp left
     * margin.
     */
    private LinearLayout.LayoutParams createItemParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        params.leftMargin = BaseAndroidUtilities.dp(30f);
        return params;
    }

    /**
     * Margins around the account row at the top of the sheet.
     */
    private LinearLayout.LayoutParams createTopParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        params.leftMargin = BaseAndroidUtilities.dp(22f);
        params.rightMargin = BaseAndroidUtilities.dp(22f);
        params.topMargin = BaseAndroidUtilities.dp(14f);
        params.bottomMargin = BaseAndroidUtilities.dp(16f);
        return params;
    }

    private void refreshStatusList(UserInfo user) {
        if (this.statusAdapter != null && user != null) {
            // Resets the adapter's selected position to -1, then loads the list built for this
            // user, with the custom entry labelled by setting_data_custom.
            this.statusAdapter.setSelectedPosition(-1);
            this.statusAdapter.setStatuses(UserInfoManager2.getInstance().buildStatusList(user, getContext()
                    .getString(R.string.setting_data_custom)));
        }
    }

    private void registerListeners() {
        StatusEventListener listener = new StatusEventListener(this);

        EventBus.getInstance().subscribe("EVENT_CURRENT_USER_CHANGED", this.tag, false, listener);
        EventBus.getInstance().subscribe("user_info_updated", this.tag, false, listener);
        EventBus.getInstance().subscribe("EVENT_USER_STATUS_EXPIRE_END", this.tag, false, listener);
        EventBus.getInstance().subscribe("EVENT_USER_STATUS_UPDATED", this.tag, false, listener);
        EventBus.getInstance().subscribe("EVENT_USER_UNREAD_CHANGE", this.tag, false, listener);
    }

    /**
     * Triggered by the busy banner's turn-off button. It starts from an entity initialised from
     * userInfo, clears its busy flag and submits it; success shows a toast and closes the dialog.
     */
    private void setBusy() {
        StatusEntity status = new StatusEntity();

        status.init(this.userInfo);
        status.busy = false;
        UserInfoManager2.getInstance().setUserStatus(status, true, new UserCallbacks.ResultCallback<Object>() {
            @Override
            public void onError(ResponseException e) {
                PopTipUtils.showShortToast(e.getMessage());
            }

            @Override
            public void onSuccess(Object result) {
                PopTipUtils.showShortToastRes(R.string.contact_deal_success);
                StatusDialog.this.dismiss();
            }
        });
    }

    /**
     * Rebuilds the whole sheet. It is called from the constructor and again after status or info
     * events, and each call inflates a fresh layout and adapter and subscribes to the bus again.
     */
    private void setupViews() {
        if (this.userInfo == null) {
            dismiss();
            return;
        }

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_status, null);
        LinearLayout topContainer = (LinearLayout) view.findViewById(R.id.top_container);

        setContentView(view);
        RecyclerView rvStatus = (RecyclerView) view.findViewById(R.id.content_container);

        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> onStatusCancelClick(v));
        view.findViewById(R.id.btn_clear).setOnClickListener(v -> onClearClick(v));
        view.findViewById(R.id.edit).setOnClickListener(v -> onEditClick(v));

        String desc = this.userInfo.getStatusDesc();
        boolean busy = this.userInfo.isStatusBusy();

        // The busy banner appears only when there is a description and the busy flag is set.
        if (!TextUtils.isEmpty(desc) && busy) {
            topContainer.addView(createBusyView(), 0);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getContext().getResources()
                .getDimensionPixelSize(R.dimen.split_size));
        params.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.dp_16);
        params.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.dp_16);
        // Each insert goes to index 0, so the final order from the top is the account row, the
        // divider, then the busy banner when present, all ahead of the layout's own children.
        topContainer.addView(createDividerView(), 0, params);
        topContainer.addView(createUserList(), 0, createTopParams());
        // Four columns per row. The decoration below adds 10dp above every item from position 4
        // on, which covers every row after the first; position 3 is the last item of row one.
        rvStatus.setLayoutManager(new WrapContentGridLayoutManager(getContext(), 4));
        rvStatus.setItemViewCacheSize(0);
        this.statusAdapter = new StatusAdapter();
        rvStatus.setAdapter(this.statusAdapter);
        rvStatus.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildAdapterPosition(view) > 3) {
                    outRect.top = BaseAndroidUtilities.dp(10f);
                }
            }
        });
        this.statusAdapter.setOnItemClickListener((position, status) -> onStatusItemClick(position, status));
        refreshStatusList(this.userInfo);
        // Opens the sheet fully expanded instead of at its peek height.
        this.behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        registerListeners();
        setOnDismissListener(dialog -> onDismissed(dialog));
    }

    private void unregisterListeners() {
        EventBus.getInstance().unsubscribe("EVENT_CURRENT_USER_CHANGED", this.tag);
        EventBus.getInstance().unsubscribe("EVENT_USER_STATUS_EXPIRE_END", this.tag);
        EventBus.getInstance().unsubscribe("EVENT_USER_STATUS_UPDATED", this.tag);
        EventBus.getInstance().unsubscribe("user_info_updated", this.tag);
        EventBus.getInstance().unsubscribe("EVENT_USER_UNREAD_CHANGE", this.tag);
    }

    /**
     * Hides the badge for a zero or negative total and shows the number otherwise: 0 hides it and
     * 7 shows "7". A null view is ignored.
     */
    private void updateUnreadCount(TextView tvCount, int total) {
        if (tvCount == null) {
            return;
        }

        if (total <= 0) {
            tvCount.setVisibility(View.GONE);
            return;
        }

        if (tvCount.getVisibility() != View.VISIBLE) {
            tvCount.setVisibility(View.VISIBLE);
        }

        tvCount.setText(String.valueOf(total));
    }
}
