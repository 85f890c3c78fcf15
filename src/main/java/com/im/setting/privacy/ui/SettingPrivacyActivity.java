/*
 * Shows and edits the current user's privacy and security settings. onCreate binds the views,
 * wires the toggles and reads the scroll_to extra; setupViews then asks SettingManager for the
 * privacy settings and the last-seen exceptions and subscribes to EventBus and EventActionManager
 * events. The loaded ListPrivacySettingsResp is kept in privacySettings and drawn by
 * applyPrivacySettings on the main thread. Toggles send changes through
 * SettingManager.updateSharePreference with numeric request types and revert their visual state on
 * failure. Rows open sub-screens whose results come back through onActivityResult and are copied
 * into privacySettings. onDestroy removes the listeners.
 */
package com.im.setting.privacy.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.event.EventActionManager;
import com.zenlenix.utils.event.EventHandler;
import com.google.protobuf.Descriptors;
import com.im.R;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.recent.ConversationRouter;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.dialog.CommonDialog;
import com.im.common.widget.MNewUISwitchButton;
import com.im.common.widget.dialog.BaseDialog;
import com.im.common.util.ChatViewUtilities;
import com.im.contact.model.ChatLimitViewModel;
import com.im.contact.model.IContact;
import com.im.contact.ui.usercard.ChatLengthLimitActivity;
import com.im.contact.utils.ContactUtils;
import com.im.main.CurrentUser;
import com.im.search.SelectContactsActivity;
import com.im.search.model.FilterParam;
import com.im.setting.OnlineStatusExceptionsActivity;
import com.im.setting.OnlineStatusSettingActivity;
import com.im.setting.appearance.widget.SettingCheckable;
import com.im.setting.appearance.widget.SettingClickable;
import com.im.setting.item.OnlineStatusExceptionItem;
import com.im.setting.laboratory.UserFeatures;
import com.im.setting.manager.SettingManager;
import com.im.setting.privacy.PrivacySetting;
import com.im.setting.screenlock.LockManager;
import com.im.setting.screenlock.ScreenLock;
import com.im.setting.screenlock.ScreenLockEnableActivity;
import com.im.setting.search.ViewIdSearchableSettingsActivity;
import com.im.user.setting.DeleteAccountActivity;
import com.im.user.setting.PasswordIntroActivity;
import com.im.user.setting.SettingPasswordActivity;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserException;
import com.im.user.uinfo.UserInfo;

import app.user.callback.UserCallbacks;
import im.DialogMessageLimit;
import im.feature.Feature;
import im.user.GetVerificationSettingResp;
import im.user.LastSeenSetting;
import im.user.ListLastSeenSettingsResp;
import im.user.ListPrivacySettingsResp;
import im.user.UserRange;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Objects;

/**
 * Implements MNewUISwitchButton.OnCheckedChangeListener so that all MNewUISwitchButton toggles
 * share onCheckedChanged, which dispatches by view id. The SettingCheckable toggles get method
 * references instead.
 */
public class SettingPrivacyActivity extends ViewIdSearchableSettingsActivity implements MNewUISwitchButton.OnCheckedChangeListener {

    /**
     * Request code for ChatLengthLimitActivity. onActivityResult answers it by sending the chosen
     * limit with request type 14.
     */
    private static final int REQUEST_CHAT_LENGTH_LIMIT = 0x110;
    /**
     * Request code for the forward sub-screen. The last-seen, call and status screens use the
     * literal codes 1, 2 and 11 instead.
     */
    private static final int REQUEST_FORWARD = 0x143;
    private static final int REQUEST_AVATAR = 0x144;
    /**
     * Intent extra key. launch writes it and onCreate reads it into scrollTarget, defaulting to 0.
     */
    public static final String SCROLL_TO_EXTRA = "scroll_to";
    /**
     * A value of 1 is the only target that getArchivedChatOffset maps to a row, the archived-chat
     * layout.
     */
    public static final int FLAG_ON = 1;
    /**
     * A value of 0 makes scrollToPendingItem return without scrolling.
     */
    public static final int FLAG_OFF = 0;
    /**
     * Lint-only constraint on launch's argument. SOURCE retention means it is not kept in the
     * compiled class.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({FLAG_OFF, FLAG_ON})
    @interface ScrollTo {
    }

    private TextView offlineTimeText;
    private LinearLayout offlineTimeLayout;
    private TextView lastLoginText;
    private LinearLayout lastLoginLayout;
    private TextView callText;
    private LinearLayout callLayout;
    private LinearLayout statusLayout;
    private TextView statusText;
    private MNewUISwitchButton findByIdToggle;
    private MNewUISwitchButton findByPhoneToggle;
    private SettingCheckable strangerChatToggle;
    private SettingCheckable securityNotifyToggle;
    private SettingCheckable showContentToggle;
    private MNewUISwitchButton addContactToggle;
    private TextView onlineStatusText;
    private LinearLayout onlineStatusLayout;
    private View archivedChatLayout;
    private SettingCheckable nsfwToggle;
    private MNewUISwitchButton frequentContactsToggle;
    private MNewUISwitchButton archivedChatToggle;
    private TextView archiveText;
    private View archiveLine;
    private TextView forwardText;
    private View forwardLayout;
    private TextView avatarText;
    private View avatarLayout;
    private ScrollView scrollView;

    /**
     * Captured when the activity is constructed and used for every per-user SettingManager and
     * ConversationRouter lookup. The EventBus filter instead reads CurrentUser.getUserId() live.
     */
    private final long userId = CurrentUser.getUserId();
    /**
     * Null until onPrivacyLoaded runs. The proto is immutable, so each change replaces the whole
     * object through toBuilder. Readers that open sub-screens skip their action while it is null.
     */
    ListPrivacySettingsResp privacySettings;
    /**
     * Set in onCreate from hashCode so that this instance's EventBus subscriptions can be removed
     * without touching other instances.
     */
    private String listenerTag;
    /**
     * Number of last-seen exception entries. At 0 the row reads "add" and a click opens the
     * contact picker; above 0 it shows a plural count and a click opens the exceptions list.
     */
    private int excludedCount = 0;
    /**
     * Created in registerListeners and removed in unregisterListeners.
     */
    private EventActionManager.Observer eventGroup;
    private SettingManager settingManager;
    // true while the option label offers "archive all"
    private volatile boolean archiveAll;
    /**
     * Pending scroll request taken from the intent. scrollToTarget resets it to 0 once it has
     * scrolled.
     */
    private int scrollTarget;
    /**
     * One callback shared by the four EventBus topics subscribed in registerListeners.
     * event.target carries the topic name used for dispatch.
     */
    private final EventBus.EventCallback privacyListener = new EventBus.EventCallback() {
        @Override
        public void onEvent(EventBus.Event event) {
            // Only events whose delay field equals the current user id are handled; all others are
            // dropped.
            if (event.delay != CurrentUser.getUserId()) return;
            // Skips all work once the activity is gone, so no view of a dead screen gets updated.
            if (!ContactUtils.isActivityGone(SettingPrivacyActivity.this)) {
                String eventName = (String) event.target;
                // After a reconnect, both the privacy settings and the last-seen exceptions are
                // fetched again.
                if (TextUtils.equals(eventName, "TCP-CONNECTED")) {
                    requestPrivacySettings();
                } else if (TextUtils.equals(eventName, "SET-UPDT-PRIVACY")) {
                    // The payload pairs a setting kind with a range. Kind 1 replaces the last-seen
                    // range in the cached copy; other kinds only redraw from the existing copy.
                    Pair<Integer, UserRange> data = (Pair<Integer, UserRange>) event.payload;
                    if (data.first == 1) {
                        if (privacySettings != null) {
                            ListPrivacySettingsResp.Builder b = privacySettings.toBuilder();
                            b.setLastseen(data.second);
                            privacySettings = b.build();
                        }
                    }
                    // Runs for every kind. If privacySettings is still null, applyPrivacySettings
                    // does nothing.
                    refreshPrivacyViews();
                } else if (TextUtils.equals(eventName, "SET-UPDT-LASTSEEN-EXC-CT")) {
                    // The payload is the new exception count, and the label is set the same way as
                    // in updateOnlineStatusCount.
                    excludedCount = (int) event.payload;
                    if (excludedCount > 0) {
                        // Example: a count of 3 selects the setting_users plural for quantity 3
                        // and formats 3 into it.
                        final String users = getResources().getQuantityString(R.plurals.setting_users, excludedCount, excludedCount);
                        onlineStatusText.setText(users);
                    } else {
                        onlineStatusText.setText(R.string.add);
                    }
                } else if (TextUtils.equals(eventName, "user_info_updated")) {
                    refreshNsfwToggle();
                } else if (TextUtils.equals(eventName, "FEATURE_PASSCODE_STATE_CHANGED")) {
                    // Only a change to the destruction password feature affects the internet-lock
                    // row.
                    if ((Feature) event.payload == Feature.DESTRUCTION_PASSWORD) {
                        refreshInternetLockToggle();
                    }
                }
            }
        }

        @Override
        public void onObserverException(String errMsg) {
            LogUtils.debug("onObserverException");
        }
    };
    private SettingClickable chatLengthLimitItem;

    /**
     * Mirrors registerListeners, using the same topics and tag plus the same observer. It is
     * called from onDestroy.
     */
    private void unregisterListeners() {
        EventBus.getInstance().unsubscribe("SET-UPDT-PRIVACY", listenerTag);
        EventBus.getInstance().unsubscribe("TCP-CONNECTED", listenerTag);
        EventBus.getInstance().unsubscribe("SET-UPDT-LASTSEEN-EXC-CT", listenerTag);
        EventBus.getInstance().unsubscribe("FEATURE_PASSCODE_STATE_CHANGED", listenerTag);
        EventActionManager.removeObserver(eventGroup);
    }

    /**
     * The message and the positive action follow archiveAll. OK calls confirmArchiveAll when the
     * label offers "archive all", and confirmCancelArchiveAll otherwise. Cancel does nothing.
     */
    private void showArchiveAllDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        if (archiveAll) {
            builder.setMessage(R.string.setting_archive_all_dialog)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.ok), this::confirmArchiveAll);
        } else {
            builder.setMessage(R.string.setting_cancel_archive_all_dialog)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.ok), this::confirmCancelArchiveAll);
        }
        builder.build().show();
    }

    /**
     * Routes the label update to the main thread, because it is called from the ConversationRouter
     * callbacks as well as from setupViews.
     */
    private void postArchiveAllLabel() {
        ApplicationUtil.runOnMain(this::updateArchiveAllLabel);
    }

    /**
     * Sends request type 4 with the month count. The count is handed to the callback as its
     * context value and comes back as timer, so the label shows the value that was sent. On
     * failure, the server message is shown, or a generic failure text if the message is empty.
     */
    private void updateDeleteTimer(int deleteTimer) {
        settingManager.updateSharePreference(4, deleteTimer, false, new CallbackUtils.ContextBiCallback<Integer, Boolean, String>(deleteTimer) {
            @Override
            public void onAccept(Integer timer, Boolean success, String msg) {
                if (success) updateDeleteTimerLabel(timer);
                else {
                    if (TextUtils.isEmpty(msg))
                        PopTipUtils.showShortToast(SettingPrivacyActivity.this.getString(R.string.user_info_update_failed));
                    else
                        PopTipUtils.showShortToast(msg);
                }
            }
        });
    }

    /**
     * isNsfwSwitchShown decides both whether the toggle is enabled and which hint it shows. The
     * checked state comes from the cached user info and is set without notifying, so onNsfwToggled
     * does not send an update. Without cached info, the checked state is left as it was.
     */
    private void refreshNsfwToggle() {
        boolean nsfwSwitchShown = SettingManager.getInstance(userId).isNsfwSwitchShown();
        nsfwToggle.setEnabled(nsfwSwitchShown);
        if (nsfwSwitchShown) {
            // The hint template takes the app name as its only format argument.
            String hint = String.format(getResources().getString(R.string.setting_privacy_disablefiltering_tip), ChatViewUtilities.getAppName(this));
            nsfwToggle.setSettingHint(hint);
        } else {
            nsfwToggle.setSettingHint(getString(R.string.privacy_sensitivecontent_tip));
        }

        UserInfo userInfo = UserAccountManager2.getInstance().getCachedUserInfo();
        if (userInfo == null) {
            return;
        }
        final boolean allow = userInfo.isAllowNsfwContents();
        nsfwToggle.setCheckedWithoutNotify(allow);
    }

    /**
     * The row is shown only while the destruction password function is enabled. In that case it
     * gets its listener and the stored prohibited-without-internet value; otherwise it is hidden.
     */
    private void refreshInternetLockToggle() {
        SettingCheckable pwdLockToggle = findViewById(R.id.prohibitedFromUseWithoutInternet);
        if (ScreenLock.getInstanceForUid(userId).getDestructionPassword().isFunctionEnabled()) {
            pwdLockToggle.setVisibility(View.VISIBLE);
            pwdLockToggle.setOnCheckedChangeListener(this::onInternetLockToggled);
            pwdLockToggle.setChecked(this.settingManager.isProhibitedWithoutInternet());
        } else {
            pwdLockToggle.setVisibility(View.GONE);
        }
    }

    /**
     * Posts to the main thread because callers include the EventBus callback and the
     * SettingManager load callback.
     */
    private void refreshPrivacyViews() {
        ApplicationUtil.runOnMain(this::applyPrivacySettings);
    }

    /**
     * Must run after setContentView and before anything that reads these fields. Every clickable
     * row goes through onViewClicked; the switch listeners are set in onCreate.
     */
    private void bindViews() {
        offlineTimeText = findViewById(R.id.tv_off_line_time);
        offlineTimeLayout = findViewById(R.id.ll_off_line_time);
        lastLoginText = findViewById(R.id.tv_last_login);
        lastLoginLayout = findViewById(R.id.ll_last_login);
        callText = findViewById(R.id.tv_privacy_call);
        callLayout = findViewById(R.id.ll_privacy_call);
        forwardText = findViewById(R.id.tv_privacy_forward);
        forwardLayout = findViewById(R.id.ll_privacy_forward);
        statusLayout = findViewById(R.id.ll_privacy_status);
        statusText = findViewById(R.id.tv_privacy_status);
        findByIdToggle = findViewById(R.id.find_by_id_toggle);
        findByPhoneToggle = findViewById(R.id.find_by_phone_toggle);
        strangerChatToggle = findViewById(R.id.enable_stranger_chat_toggle);
        chatLengthLimitItem = findViewById(R.id.newChatLengthLimit);
        securityNotifyToggle = findViewById(R.id.enable_security_notify_toggle);
        showContentToggle = findViewById(R.id.toggle_show_content_switcher);
        addContactToggle = findViewById(R.id.enable_add_contact_toggle);
        onlineStatusText = findViewById(R.id.tv_online_status);
        onlineStatusLayout = findViewById(R.id.ll_online_status);
        archivedChatToggle = findViewById(R.id.enable_archived_chat_toggle);
        archiveText = findViewById(R.id.tv_archive);
        archiveLine = findViewById(R.id.archive_line);
        archivedChatLayout = findViewById(R.id.ll_enable_archived_chat);
        nsfwToggle = findViewById(R.id.enable_nsfw_toggle);
        frequentContactsToggle = findViewById(R.id.enable_frequent_contacts_toggle);
        avatarText = findViewById(R.id.tv_privacy_avatar);
        avatarLayout = findViewById(R.id.ll_privacy_avatar);
        scrollView = findViewById(R.id.scroll_view);

        findViewById(R.id.ll_last_login).setOnClickListener(this::onViewClicked);
        findViewById(R.id.ll_privacy_call).setOnClickListener(this::onViewClicked);
        findViewById(R.id.ll_privacy_forward).setOnClickListener(this::onViewClicked);
        findViewById(R.id.tv_blacklist).setOnClickListener(this::onViewClicked);
        findViewById(R.id.ll_privacy_status).setOnClickListener(this::onViewClicked);
        findViewById(R.id.screen_lock_item).setOnClickListener(this::onViewClicked);
        findViewById(R.id.ll_off_line_time).setOnClickListener(this::onViewClicked);
        findViewById(R.id.ll_privacy_avatar).setOnClickListener(this::onViewClicked);
        findViewById(R.id.setting_verification_item).setOnClickListener(this::onViewClicked);
        findViewById(R.id.ll_archive_option).setOnClickListener(this::onViewClicked);
        findViewById(R.id.ll_online_status).setOnClickListener(this::onViewClicked);
        findViewById(R.id.setting_delete_account).setOnClickListener(this::onViewClicked);
        chatLengthLimitItem.setOnClickListener(this::onViewClicked);
    }

    /**
     * A target of 0 means nothing to do. Otherwise scrollToTarget is posted with a 50 ms delay,
     * giving the rows time to be measured.
     */
    private void scrollToPendingItem() {
        if (scrollTarget == 0) return;
        ApplicationUtil.postToMainDelayed(this::scrollToTarget, 50);
    }

    /**
     * Returns the same scroll view that bindViews stores in scrollView.
     */
    @Override
    @NonNull
    public ViewGroup getScrollContainer() {
        return findViewById(R.id.scroll_view);
    }

    /**
     * Opens a single-contact picker when there are no exceptions yet. The chosen contact goes to
     * onOnlineStatusContactPicked. With one or more exceptions, the exceptions list opens instead.
     */
    private void onOnlineStatusClicked() {
        if (excludedCount == 0) {
            SelectContactsActivity.launchActivity(this, new FilterParam()
                    .setTitle(getString(R.string.setting_online_status))
                    .setExcludeGroup(true)
                    .setExcludeRobot(true)
                    .setExcludeOfficial(true)
                    .setExcludeMyStorage(true)
                    .setFixedSelectModel(true)
                    .setExcludeTag(true)
                    .setNoFinish(true), null, this::onOnlineStatusContactPicked);
        } else {
            OnlineStatusExceptionsActivity.start(this, null);
        }
    }

    // Sums the heights of the children above the target item; the last child is not considered
    private int getArchivedChatOffset() {
        // Only target 1 resolves to a view; any other value returns -1.
        View scrollTo = scrollTarget == 1 ? archivedChatLayout : null;
        if (scrollTo == null) return -1;
        // Expects the scroll view's first child to be a ViewGroup that holds the rows directly.
        // archivedChatLayout must be one of those direct children to be found.
        ViewGroup vg = (ViewGroup) scrollView.getChildAt(0);
        int h = 0;
        int childCount = vg.getChildCount();
        // Example: if the rows above the target measure 100 and 200 pixels, the result is 300. If
        // the target is the first child, or the rows above are not measured yet, the result is 0.
        for (int i = 0; i < childCount - 1; i++) {
            View child = vg.getChildAt(i);
            if (child == scrollTo) return h;
            h += child.getMeasuredHeight();
        }
        // Reached when the target is not among the children checked, including the case where it
        // is the last child.
        return -1;
    }

    /**
     * The result, whether success or failure, is handled by onVerificationResult.
     */
    private void onVerificationClicked() {
        settingManager.updatePrivacySetting(true, this::onVerificationResult);
    }

    /**
     * Must run after settingManager is assigned in onCreate. The online-status row is only ever
     * made visible here, when its feature is enabled. When the archive feature is off, the
     * archived-chat row and its divider are hidden; otherwise the toggle starts from the stored
     * value without animation.
     */
    private void setupViews() {
        if (UserFeatures.current().isEnabled(Feature.ONLINE_STATUS)) {
            onlineStatusLayout.setVisibility(View.VISIBLE);
        }

        archiveAll = !ConversationRouter.getInstance(userId).isArchiveAllEnabled();
        if (!UserFeatures.current().isEnabled(Feature.HIDE_ARCHIVED_CHATS)) {
            archivedChatLayout.setVisibility(View.GONE);
            archiveLine.setVisibility(View.GONE);
        } else {
            boolean initialChecked = settingManager.isShowArchivedChats();
            archivedChatToggle.setCheckedAnimated(initialChecked, false);
        }
        // The listener is attached before refreshNsfwToggle. That method sets the checked state
        // without notifying, so no update is sent at startup.
        nsfwToggle.setOnCheckedChangeListener(this::onNsfwToggled);
        frequentContactsToggle.setChecked(SettingManager.getInstance(userId).isFrequentContactsEnabled());
        postArchiveAllLabel();
        requestPrivacySettings();
        registerListeners();
        refreshNsfwToggle();
        refreshInternetLockToggle();
    }

    /**
     * Starts two independent loads, with results handled by onPrivacyLoaded and
     * onLastSeenSettingsLoaded. It is also called again on TCP-CONNECTED.
     */
    private void requestPrivacySettings() {
        settingManager.getPrivacySettings(this::onPrivacyLoaded);
        settingManager.fetchLastSeenSettings(false, -1, true, this::onLastSeenSettingsLoaded);
    }

    /**
     * A result of -1 abandons the scroll. A result of 0 is treated as layout not ready, and
     * another attempt is posted 50 ms later. Any positive offset scrolls the view and clears
     * scrollTarget, so the scroll happens once.
     */
    private void scrollToTarget() {
        final int targetHeight = getArchivedChatOffset();
        if (targetHeight == -1) return;
        if (targetHeight == 0) {
            scrollToPendingItem();
            return;
        }
        scrollView.scrollTo(0, targetHeight);
        scrollTarget = 0;
    }

    /**
     * Null or empty selections are ignored, and only the first contact is used. The contact id
     * must be a decimal int, because Integer.parseInt throws otherwise. The contact is opened with
     * a NOT_SET last-seen rule.
     */
    private void onOnlineStatusContactPicked(List<IContact> contacts) {
        if (contacts != null && !contacts.isEmpty()) {
            final IContact contact = contacts.get(0);
            int contactId = Integer.parseInt(contact.getContactId());
            OnlineStatusSettingActivity.start(this, new OnlineStatusExceptionItem(contactId, LastSeenSetting.NOT_SET));
        }
    }

    /**
     * On success with a GetVerificationSettingResp, the response is cached in UserAccountManager2.
     * Enabled verification opens the password page with the returned email; otherwise the intro
     * screen opens. On failure, a locally enabled password still opens the password page with the
     * cached email. Failing that, result's text is shown when non-empty.
     */
    private void onVerificationResult(Boolean success, Object result) {
        if (success) {
            if (result instanceof GetVerificationSettingResp) {
                GetVerificationSettingResp resp = (GetVerificationSettingResp) result;
                boolean hasEnable = resp.getEnabled();
                String hasEmail = resp.getEmail();
                UserAccountManager2.getInstance().updateVerificationSetting(resp);
                if (hasEnable) {
                    SettingPasswordActivity.startWithEmailAndPage(this, 10, hasEmail, 13);
                } else {
                    Intent launcher = new Intent(this, PasswordIntroActivity.class);
                    startActivity(launcher);
                }
            }
        } else {
            if (UserAccountManager2.getInstance().isPasswordEnabled()) {
                String hasEmail = UserAccountManager2.getInstance().getEmail();
                SettingPasswordActivity.startWithEmailAndPage(this, 10, hasEmail, 13);
                return;
            }

            if (result != null && result.toString().length() > 0)
                PopTipUtils.showShortToast(result.toString());
        }
    }

    /**
     * Sends the new NSFW preference. A network-error toast is shown on error. On success,
     * Depot.clearAllAccount is called.
     */
    private void onNsfwToggled(SettingCheckable button, boolean newState) {
        UserAccountManager2.getInstance().updateAccountInfo(newState, false, new UserCallbacks.UserFetchCallback() {
            @Override
            public void onError(UserException exception) {
                PopTipUtils.showShortToastRes(R.string.network_is_not_available);
            }

            @Override
            public void onFetched(UserInfo userInfo) {
                Depot.clearAllAccount();
            }
        });
    }

    /**
     * Stores the response and redraws through the main thread.
     */
    private void onPrivacyLoaded(ListPrivacySettingsResp settings) {
        privacySettings = settings;

        refreshPrivacyViews();
    }

    /**
     * Example: 2 exceptions show the setting_users plural for quantity 2, while 0 shows the "add"
     * label.
     */
    private void updateOnlineStatusCount() {
        final String users;
        if (excludedCount > 0) {
            users = getResources().getQuantityString(R.plurals.setting_users, excludedCount, excludedCount);
            onlineStatusText.setText(users);
        } else {
            onlineStatusText.setText(R.string.add);
        }
    }

    /**
     * The success flag is not read; any non-null response enables the row and sets the count. The
     * label update is posted to the text view so it runs on its UI thread.
     */
    private void onLastSeenSettingsLoaded(Boolean success, ListLastSeenSettingsResp resp) {
        if (resp != null) {
            onlineStatusLayout.setEnabled(true);
            excludedCount = resp.getEntriesCount();
            onlineStatusText.post(this::updateOnlineStatusCount);
        }
    }

    /**
     * On success, the row text and the cached proto take the new limit; this needs privacySettings
     * to be loaded. On failure, the server message is shown, or general_fail when it is empty.
     */
    private void onChatLengthLimitResult(DialogMessageLimit limit, Boolean success, String msg) {
        if (success)  {
            chatLengthLimitItem.setSettingDisplayText(ChatLimitViewModel.formatDialogLimit(limit));
            privacySettings = privacySettings.toBuilder().setNewChatMessageLimit(limit).build();
        } else if (!TextUtils.isEmpty(msg)) {
            PopTipUtils.showShortToast(msg);
        } else {
            PopTipUtils.showShortToastRes(R.string.general_fail);
        }
    }

    /**
     * Positive button of the frequent-contacts confirmation: the feature is turned off only after
     * the user confirms.
     */
    private void disableFrequentContacts(DialogInterface dialog, int which) {
        settingManager.setFrequentContacts(false);
    }

    /**
     * Negative button: the toggle was switched off by the user, so it is turned back on without
     * animation.
     */
    private void restoreFrequentContactsToggle(DialogInterface dialog, int which) {
        frequentContactsToggle.setCheckedAnimated(true, false);
    }

    /**
     * Request type 7 with the toggle passed along so setPrivacyFlag can revert it on failure.
     */
    private void onStrangerChatToggled(SettingCheckable checked, boolean isChecked) {
        setPrivacyFlag(7, isChecked, checked);
    }

    /**
     * Request type 8, reverted the same way on failure.
     */
    private void onSecurityNotifyToggled(SettingCheckable checked, boolean isChecked) {
        setPrivacyFlag(8, isChecked, checked);
    }

    /**
     * Stored locally only; no request is sent and nothing is reverted.
     */
    private void onShowContentToggled(SettingCheckable checked, boolean isChecked) {
        SettingManager.getInstance(userId).setScreenLockAppSwitcher(isChecked);
    }

    /**
     * The month values 1, 3, 6 and 12 match the items in showDeleteTimerDialog and the cases in
     * updateDeleteTimerLabel.
     */
    private void selectOneMonth() {
        updateDeleteTimer(1);
    }

    private void selectThreeMonths() {
        updateDeleteTimer(3);
    }

    private void selectSixMonths() {
        updateDeleteTimer(6);
    }

    private void selectTwelveMonths() {
        updateDeleteTimer(12);
    }

    /**
     * On completion, onArchiveAllCancelled sets the label back to offering "archive all".
     */
    private void confirmCancelArchiveAll(DialogInterface dialog, int i) {
        ConversationRouter.getInstance(userId).setArchiveAll(false, this::onArchiveAllCancelled);
    }

    /**
     * Dispatches row clicks by view id. Each sub-screen receives a setting kind, the current range
     * and a request code that onActivityResult matches: last seen 1/1, status 11/11, call 2/2,
     * forward 9/REQUEST_FORWARD, avatar 10/REQUEST_AVATAR. Rows that need privacySettings ignore
     * the click until it has loaded.
     */
    private void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.ll_last_login) {
            ListPrivacySettingsResp settings = privacySettings;
            if (settings != null) {
                SettingLastSeenOrStatusActivity.start(this, 1, settings.getLastseen(), 1);
            }
        } else if (id == R.id.ll_privacy_status) {
            ListPrivacySettingsResp settings = privacySettings;
            if (settings != null) {
                SettingLastSeenOrStatusActivity.start(this, 11, settings.getShowUserStatus(), 11);
            }
        } else if (id == R.id.ll_privacy_call) {
            ListPrivacySettingsResp settings = privacySettings;
            if (settings != null) {
                SettingCallActivity.start(this, 2, settings.getCall(), 2);
            }
        } else if (id == R.id.ll_privacy_forward) {
            ListPrivacySettingsResp settings = privacySettings;
            if (settings != null) {
                SettingForwardActivity.start(this, 9, settings.getForwardMyMessage(), REQUEST_FORWARD);
            }
        } else if (id == R.id.ll_privacy_avatar) {
            ListPrivacySettingsResp settings = privacySettings;
            if (settings != null) {
                // The avatar screen receives both the real and the alternative photo ranges, and
                // both are read back in onActivityResult.
                SettingAvatarActivity.start(this, 10, settings.getShowRealPhoto(), privacySettings.getShowAlternativePhoto(), REQUEST_AVATAR);
            }
        } else if (id == R.id.tv_blacklist) {
            BlockListActivity.start(this);
        } else if (id == R.id.screen_lock_item) {
            // The screen-lock row does nothing while LockManager reports the setting as locked.
            if (LockManager.getInstance().isLockedSetting()) {
                return;
            }
            ScreenLockEnableActivity.launch(this);
        } else if (id == R.id.setting_verification_item) {
            onVerificationClicked();
        } else if (id == R.id.ll_off_line_time) {
            showDeleteTimerDialog();
        } else if (id == R.id.ll_archive_option) {
            showArchiveAllDialog();
        } else if (id == R.id.ll_online_status) {
            onOnlineStatusClicked();
        } else if (id == R.id.setting_delete_account) {
            startActivity(new Intent(this, DeleteAccountActivity.class));
        } else if (id == R.id.newChatLengthLimit) {
            ListPrivacySettingsResp settings = privacySettings;
            if (settings != null) {
                ChatLengthLimitActivity.startForResult(this, settings.getNewChatMessageLimit(), REQUEST_CHAT_LENGTH_LIMIT);
            }
        }
    }

    /**
     * After archive-all has been turned on, the label switches to offering cancellation.
     */
    private void onArchiveAllApplied() {
        archiveAll = false;
        postArchiveAllLabel();
    }

    private void confirmArchiveAll(DialogInterface dialog, int i) {
        ConversationRouter.getInstance(userId).setArchiveAll(true, this::onArchiveAllApplied);
    }

    private void onArchiveAllCancelled() {
        archiveAll = true;
        postArchiveAllLabel();
    }

    /**
     * Runs on the main thread through postArchiveAllLabel.
     */
    private void updateArchiveAllLabel() {
        if (archiveAll) {
            archiveText.setText(getText(R.string.setting_archive_all));
        } else {
            archiveText.setText(getText(R.string.setting_cancel_archive_all));
        }
    }

    private void onInternetLockToggled(SettingCheckable button, boolean newState) {
        settingManager.setProhibitedWithoutInternet(newState);
    }

    /**
     * Does nothing until privacySettings has loaded. The add-contact toggle shows the inverse of
     * autoAcceptContact (auto-accept true means the toggle is off), and onCheckedChanged inverts
     * it again when sending type 13.
     */
    private void applyPrivacySettings() {
        if (privacySettings != null) {
            lastLoginText.setText(PrivacySetting.getRuleDescription(privacySettings.getLastseen().getRuleValue()));
            lastLoginLayout.setEnabled(true);
            updateDeleteTimerLabel(privacySettings.getDeleteTimer().getNumber());
            findByIdToggle.setVisibility(View.VISIBLE);
            findByIdToggle.setChecked(privacySettings.getFindMeById());
            findByPhoneToggle.setVisibility(View.VISIBLE);
            findByPhoneToggle.setChecked(privacySettings.getFindMeByPhone());
            addContactToggle.setVisibility(View.VISIBLE);
            addContactToggle.setChecked(!privacySettings.getAutoAcceptContact());
            strangerChatToggle.setVisibility(View.VISIBLE);
            strangerChatToggle.setChecked(privacySettings.getEnableStrangerChat());
            securityNotifyToggle.setVisibility(View.VISIBLE);
            securityNotifyToggle.setChecked(privacySettings.getEnableSecurityNotif());
            // This value comes from the local SettingManager, not from the response.
            showContentToggle.setChecked(SettingManager.getInstance(userId).isScreenLockAppSwitcher());
            UserRange userRange = privacySettings.getCall();
            callText.setText(PrivacySetting.getRuleDescription(userRange.getRuleValue()));
            callLayout.setEnabled(true);
            forwardText.setText(PrivacySetting.getRuleDescription(privacySettings.getForwardMyMessage().getRuleValue()));
            forwardLayout.setEnabled(true);
            avatarText.setText(PrivacySetting.getRuleDescription(privacySettings.getShowRealPhoto().getRuleValue()));
            avatarLayout.setEnabled(true);
            statusText.setText(PrivacySetting.getRuleDescription(privacySettings.getShowUserStatus().getRuleValue()));
            statusLayout.setEnabled(true);
            chatLengthLimitItem.setSettingDisplayText(ChatLimitViewModel.formatDialogLimit(privacySettings.getNewChatMessageLimit()));
        }
    }

    /**
     * Four EventBus topics share privacyListener under listenerTag, and an EventActionManager
     * observer refreshes the NSFW toggle on its two events. unregisterListeners must undo each of
     * these.
     */
    private void registerListeners() {
        EventBus.getInstance().subscribe("SET-UPDT-PRIVACY", listenerTag, false, privacyListener);
        EventBus.getInstance().subscribe("TCP-CONNECTED", listenerTag, true, privacyListener);
        EventBus.getInstance().subscribe("SET-UPDT-LASTSEEN-EXC-CT", listenerTag, false, privacyListener);
        EventBus.getInstance().subscribe("FEATURE_PASSCODE_STATE_CHANGED", listenerTag, false, privacyListener);

        eventGroup = new EventActionManager.Observer(CurrentUser.getUserId()).addHandler("show_nsfw_switch_change", new EventHandler(true) {
            @Override
            protected void handle(EventActionManager.Event event) {
                refreshNsfwToggle();
            }
        }).addHandler("EVENT_USER_NSFW_UPDATE", new EventHandler(true) {
            @Override
            protected void handle(EventActionManager.Event event) {
                refreshNsfwToggle();
            }
        });
        EventActionManager.addObserver(eventGroup);
    }

    /**
     * A null value is ignored. Twelve months uses a dedicated string; any other count uses the
     * setting_months plural, so 3 becomes the quantity-3 form with 3 formatted in. The row is
     * enabled afterwards.
     */
    private void updateDeleteTimerLabel(Integer deleteTimer) {
        if (deleteTimer == null) return;
        if (deleteTimer == 12) {
            offlineTimeText.setText(getString(R.string.setting_12_months));
        } else {
            offlineTimeText.setText(getResources().getQuantityString(R.plurals.setting_months, deleteTimer, deleteTimer));
        }
        offlineTimeLayout.setEnabled(true);
    }

    /**
     * Lists 1, 3, 6 and 12 months in that order, each bound to a method that calls
     * updateDeleteTimer.
     */
    private void showDeleteTimerDialog() {
        BaseDialog baseDialog = new BaseDialog(SettingPrivacyActivity.this);
        baseDialog.addItem(getResources().getQuantityString(R.plurals.setting_months, 1, 1), this::selectOneMonth);
        baseDialog.addItem(getResources().getQuantityString(R.plurals.setting_months, 3, 3), this::selectThreeMonths);
        baseDialog.addItem(getResources().getQuantityString(R.plurals.setting_months, 6, 6), this::selectSixMonths);
        baseDialog.addItem(getString(R.string.setting_12_months), this::selectTwelveMonths);
        baseDialog.show();
    }

    /**
     * Passing FLAG_ON makes the new screen scroll to the archived-chat row after layout.
     */
    public static void launch(Context context, @ScrollTo int scrollTo) {
        Intent launcher = new Intent(context, SettingPrivacyActivity.class);
        launcher.putExtra(SCROLL_TO_EXTRA, scrollTo);
        context.startActivity(launcher);
    }

    /**
     * Sends a boolean privacy flag. The toggle is passed as the callback's context value so it
     * comes back as view. Success changes nothing locally. On failure, the toggle is flipped back:
     * switch buttons without animation, SettingCheckable without notifying (so no second request
     * is sent), any other Checkable through toggle. Then the server message, or a generic failure
     * text, is shown.
     */
    private void setPrivacyFlag(int flagId, boolean isChecked, View button) {
        settingManager.updateSharePreference(flagId, isChecked, false, new CallbackUtils.ContextBiCallback<View, Boolean, String>(button) {
            @Override
            public void onAccept(View view, Boolean success, String msg) {
                if (!success) {
                    if (view instanceof MNewUISwitchButton) {
                        MNewUISwitchButton t = (MNewUISwitchButton) view;
                        t.setCheckedAnimated(!t.isChecked(), false);
                    } else if (view instanceof SettingCheckable) {
                        SettingCheckable t = (SettingCheckable) view;
                        t.setCheckedWithoutNotify(!t.isChecked());
                    } else if (view instanceof Checkable) {
                        ((Checkable) view).toggle();
                    }

                    if (TextUtils.isEmpty(msg))
                        PopTipUtils.showShortToast(SettingPrivacyActivity.this.getString(R.string.user_info_update_failed));
                    else
                        PopTipUtils.showShortToast(msg);
                }
            }
        });
    }

    /**
     * Binds a SettingCheckable to one boolean field of ListPrivacySettingsResp, chosen by proto
     * field number, and sends changes with the given request type.
     */
    private class ProtoFieldToggleListener implements SettingCheckable.CheckedChangeListener {

        private final Descriptors.FieldDescriptor fieldDescriptor;
        private final int requestType;

        @SuppressWarnings("SameParameterValue")
        public ProtoFieldToggleListener(int field, int requestType) {
            // findFieldByNumber returns null for a number the message does not define. The field
            // must be boolean for setField in applyResult.
            this.fieldDescriptor = ListPrivacySettingsResp.getDescriptor().findFieldByNumber(field);
            this.requestType = requestType;
        }

        /**
         * On success, the new value is written into the cached proto. On failure, the button is
         * toggled back and the server message, or a network error text, is shown.
         */
        private void applyResult(boolean checked, SettingCheckable button, Boolean success, String msg) {
            if (success) {
                privacySettings = privacySettings.toBuilder().setField(fieldDescriptor, checked).build();
            } else {
                if (button != null) {
                    button.toggle();
                }

                if (!TextUtils.isEmpty(msg)) {
                    PopTipUtils.showShortToast(msg);
                } else {
                    PopTipUtils.showShortToastRes(R.string.network_is_not_available);
                }
            }
        }

        @Override
        public void onCheckedChanged(@Nullable SettingCheckable button, boolean newState) {
            // Ignored before the settings load. Also ignored when the cached field already holds
            // the new state, so setting the same value programmatically sends no request.
            if (privacySettings == null) return;
            if (Objects.equals(privacySettings.getField(fieldDescriptor), newState)) return;
            settingManager.updateSharePreference(requestType, newState, false, (success, msg) -> applyResult(newState, button, success, msg));
        }
    }

    /**
     * Each branch reads the returned range and updates both the row text and one field of
     * privacySettings. These branches expect privacySettings to be loaded already, because they
     * call toBuilder on it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null lastLoginText means bindViews has not run, so there are no views to update.
        if (lastLoginText == null) return;
        if (data == null) return;

        if (requestCode == 1) {
            // Result from last seen
            UserRange result = (UserRange) data.getSerializableExtra("data");
            if (result != null) {
                lastLoginText.setText(PrivacySetting.getRuleDescription(result.getRuleValue()));
                privacySettings = privacySettings.toBuilder().setLastseen(result).build();
            }
        } else if (requestCode == 2) {
            // Result from call
            UserRange result = (UserRange) data.getSerializableExtra("data");
            if (result != null) {
                callText.setText(PrivacySetting.getRuleDescription(result.getRuleValue()));
                privacySettings = privacySettings.toBuilder().setCall(result).build();
            }
        } else if (requestCode == REQUEST_FORWARD) {
            // Result from forward my message
            UserRange result = (UserRange) data.getSerializableExtra("data");
            if (result != null) {
                forwardText.setText(PrivacySetting.getRuleDescription(result.getRuleValue()));
                privacySettings = privacySettings.toBuilder().setForwardMyMessage(result).build();
            }
        } else if (requestCode == REQUEST_AVATAR) {
            // Result from show avatar photo
            UserRange result = (UserRange) data.getSerializableExtra("user_range_real");
            UserRange altResult = (UserRange) data.getSerializableExtra("user_range_alternative");
            // Both ranges are required. The row text reflects only the real-photo range.
            if (result != null && altResult != null) {
                avatarText.setText(PrivacySetting.getRuleDescription(result.getRuleValue()));
                privacySettings = privacySettings.toBuilder().setShowRealPhoto(result).setShowAlternativePhoto(altResult).build();
            }
        } else if (requestCode == 11) {
            // Result from show user status
            UserRange result = (UserRange) data.getSerializableExtra("data");
            if (result != null) {
                statusText.setText(PrivacySetting.getRuleDescription(result.getRuleValue()));
                privacySettings = privacySettings.toBuilder().setShowUserStatus(result).build();
            }
        } else if (requestCode == REQUEST_CHAT_LENGTH_LIMIT) {
            // Only this branch checks RESULT_OK. The UI and the cached proto change only after the
            // server accepts request type 14, in onChatLengthLimitResult.
            if (resultCode == RESULT_OK) {
                DialogMessageLimit result = (DialogMessageLimit) data.getSerializableExtra("data");
                settingManager.updateSharePreference(
                        14,
                        result,
                        false,
                        (success, message) -> onChatLengthLimitResult(result, success, message));
            }
        }
    }

    /**
     * Order matters: listenerTag is set before setupViews subscribes, setContentView comes before
     * bindViews, settingManager is assigned before setupViews uses it, and the scroll request
     * comes last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listenerTag = "SettingPrivacyActivity" + hashCode();
        setContentView(R.layout.setting_privacy_layout);
        bindViews();
        findByIdToggle.setChangedListener(this);
        findByPhoneToggle.setChangedListener(this);
        addContactToggle.setChangedListener(this);
        strangerChatToggle.setOnCheckedChangeListener(this::onStrangerChatToggled);
        securityNotifyToggle.setOnCheckedChangeListener(this::onSecurityNotifyToggled);
        showContentToggle.setOnCheckedChangeListener(this::onShowContentToggled);
        archivedChatToggle.setChangedListener(this);
        frequentContactsToggle.setChangedListener(this);
        TitleBarBuilder titleBarBuilder = new DefaultTitleBarBuilder();
        titleBarBuilder.titleRes = R.string.setting_privacy_security;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, titleBarBuilder);
        TextView rightView = (TextView) findView(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        // INVISIBLE hides the right text action but keeps its space in the toolbar.
        rightView.setVisibility(View.INVISIBLE);
        scrollTarget = getIntent().getIntExtra(SCROLL_TO_EXTRA, 0);
        settingManager = SettingManager.getInstance(userId);
        setupViews();
        scrollToPendingItem();
    }

    /**
     * Removes the subscriptions made by registerListeners.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterListeners();
    }

    /**
     * Handles the MNewUISwitchButton toggles. Find-by-id sends type 6 and find-by-phone type 5.
     * Add-contact sends type 13 with the inverted state. The archived-chat toggle is stored
     * locally and raises ARCHIVE_COUNT_CHANGE.
     */
    @Override
    public void onCheckedChanged(View view, boolean isChecked) {
        int id = view.getId();
        if (id == R.id.find_by_id_toggle) {
            setPrivacyFlag(6, isChecked, view);
        } else if (id == R.id.find_by_phone_toggle) {
            setPrivacyFlag(5, isChecked, view);
        } else if (id == R.id.enable_add_contact_toggle) {
            setPrivacyFlag(13, !isChecked, view);
        } else if (id == R.id.enable_archived_chat_toggle) {
            settingManager.setShowArchivedChats(isChecked);
            EventActionManager.sendEvent(new EventActionManager.Event(accountId, "ARCHIVE_COUNT_CHANGE"));
        } else if (id == R.id.enable_frequent_contacts_toggle) {
            // Turning frequent contacts off needs confirmation. The dialog cannot be cancelled, so
            // one of its two buttons always decides. Turning it on applies immediately.
            if (!isChecked) {
                new CommonDialog.Builder(this)
                        .setMessage(R.string.setting_suggest_frequent_contacts_close)
                        .setPositiveButton(R.string.ok, this::disableFrequentContacts)
                        .setNegativeButton(R.string.cancel, this::restoreFrequentContactsToggle)
                        .setCancelable(false).show();
            } else {
                settingManager.setFrequentContacts(true);
            }
        }
    }
}
