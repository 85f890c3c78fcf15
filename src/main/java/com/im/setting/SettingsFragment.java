/*
 * Drives the settings tab of the main screen: it shows the current account's avatar, contact line,
 * handle, busy or focus tag and reminder counts, and routes a tap on each settings row to its
 * screen, dialog or conversation. Its data comes from EventBus topics, NoticeManager unread
 * callbacks, UserStatusCache and a device-change observer. All of these are registered under
 * listenerKey and currentUserId, so registerListeners and unregisterListeners must run as a pair,
 * and onMainShown re-runs both when the user changes. The tab badge is built in
 * calculateBadgeCounts from reminderCount plus other accounts' unread counts, and refreshBadges
 * publishes it. onCreateView binds views and registers listeners, onResume reloads the user, and
 * onDestroy removes the listeners.
 */
package com.im.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import app.user.callback.UserCallbacks;
import app.util.ScreenUtil;
import app.connection.ManagerRegistry;

import com.zenlenix.database.Conversation;
import com.lorrotor.ui.fits.FitsMode;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NoDoubleClickUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.event.EventActionManager;
import com.zenlenix.utils.event.EventHandler;
import com.zenlenix.utils.monitor.SectionCostMonitor;
import com.im.R;
import com.im.chat.call.ui.AVCallRecordActivity;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.ImageBrowseActivity;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.emot.emoji.EmojiTextHelper;
import com.im.chat.emot.ui.StickerSetActivity;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.MessageTarget;
import com.im.chat.recent.ConversationUtils;
import com.im.clouddrive.page.home.CloudDriveHomeActivity;
import com.im.common.activity.BaseUI;
import com.im.common.dialog.CommonDialog;
import com.im.common.notice.BadgeManager;
import com.im.common.notice.NoticeManager;
import com.im.common.notice.NoticeManager3;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.common.view.tintview.ShapeDrawables;
import com.im.common.widget.dialog.QrCodeDialog;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.UserStatusCache;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.im.main.MainTabFragment;
import com.im.notebook.ui.NoteEnableActivity;
import com.im.notebook.ui.NotesActivity;
import com.im.notebook.utils.NotePrefs;
import com.im.setting.appearance.ui.SettingAppearanceActivity;
import com.im.setting.dataManager.SettingDataManagerActivity;
import com.im.setting.laboratory.UserFeatures;
import com.im.setting.manager.SettingManager;
import com.im.setting.notification.AppNotificationManager;
import com.im.setting.notification.AppRingtoneManager;
import com.im.setting.notification.ui.NotificationsAndSoundsActivity;
import com.im.setting.privacy.ui.SettingPrivacyActivity;
import com.im.setting.reminder.ui.ReminderAllActivity;
import com.im.setting.screenlock.LockManager;
import com.im.setting.search.SearchSettingsActivity;
import com.im.setting.updateapk.VersionUpdateCache;
import com.im.setting.view.AccountView;
import com.im.user.PhoneFormatHelper;
import com.im.user.setting.SwitchAccountDialog;
import com.im.user.setting.UserProfileSettingActivity;
import com.im.user.uinfo.UserAccountManager;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserException;
import com.im.user.uinfo.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements UserStatusCache.StatusListener so the cache can call onStatusChanged for the id
 * passed in registerListeners.
 */
public class SettingsFragment extends MainTabFragment implements UserStatusCache.StatusListener {
    
    // Subscription Keys
    private final String listenerKey;
    /**
     * Id of the account on show. It is set at construction and replaced only in onMainShown.
     * Per-user lookups and the status-listener registration use it, so it may change only while
     * listeners are unregistered.
     */
    private long currentUserId;
    
    // User Info
    private UserInfo userInfo;
    
    // UI Elements
    private HeadImageView headImage;
    private TextView smallTitleView;
    private TextView smallTitleView2;
    private TextView phoneTextView;
    private TextView userNameTextView;
    private TextView userStatusTextView;
    private TextView reminderNumberTextView;
    private TextView reminderUncompleteTextView;
    private View popView;
    private View tipsIcon;
    private View deviceTipsView;
    private NestedScrollView scrollView;
    private AccountView accountView;
    
    // Logic
    private CommonDialog helpDialog;
    /**
     * Reminder total from the last successful read in refreshReminderCounts. calculateBadgeCounts
     * starts its sum from it, so it stays 0 until counts are first read.
     */
    private int reminderCount;
    /**
     * A new observer is built on each registerListeners call, so unregisterListeners removes the
     * one from the latest registration.
     */
    private EventActionManager.Observer devicesSubscription;

    // Listeners
    private final NoticeManager.NoticeNumListener noticeNumListener;
    /**
     * One callback serves every EventBus topic subscribed in registerListeners and branches on the
     * topic name carried in event.target.
     */
    private final EventBus.EventCallback eventListener;

    public SettingsFragment() {
        // Appending the current time gives this instance its own subscriber key. Every subscribe
        // and unsubscribe must pass this same key, which is why the field is final.
        this.listenerKey = EventBus.makeKey(SettingsFragment.class, "" + System.currentTimeMillis());
        this.currentUserId = CurrentUser.getUserId();
        
        // Unread callbacks arrive for any user id; onUnreadCountChanged ignores those for other
        // ids.
        this.noticeNumListener = (userid, allnum, grounum) -> {
            onUnreadCountChanged(userid, allnum, grounum);
        };

        this.eventListener = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) {
                // target is cast to String, so a non-string target throws ClassCastException here.
                String name = (String) event.target;
                // Unread changes are handled before the user filter below, so they refresh badges
                // no matter which user the event carries.
                if ("EVENT_USER_UNREAD_CHANGE".equals(name)) {
                    refreshBadges();
                    return;
                }
                
                // For other events, check if they belong to current user
                if (event.delay != currentUserId) return;

                // A name with no case below, or an empty name, does nothing.
                if (!TextUtils.isEmpty(name)) {
                    switch (name) {
                        case "EVENT_CURRENT_USER_CHANGED":
                            refreshBadges();
                            break;
                        case "user_info_updated":
                            reloadCurrentUser();
                            break;
                        case "USER_UPDATE_PHOTO":
                            headImage.reloadOwnerAvatar(true);
                            break;
                        case "EVENT_USER_FOCUS_UPDATE":
                            refreshStatusView();
                            break;
                    }
                }
            }

            @Override
            public void onObserverException(String error) { }
        };
    }

    private void onUnreadCountChanged(long userid, int allnum, int grounum) {
        if (userid == currentUserId) {
            // Re-reads this user's reminder counts, which also recomputes the tab badge.
            refreshReminderCounts();
        }
    }

    /**
     * Passed to ImageBrowseActivity.startBrowse as a method reference. It ignores its argument and
     * always returns the avatar view.
     */
    private View getHeadImageView(Object source) {
        return headImage;
    }

    /**
     * Final step of the create path in openConversation. A null conversation, from a failed create
     * or a lookup that found nothing, shows a toast. Otherwise the conversation opens only if the
     * host activity is a BaseUI; in any other host nothing happens.
     */
    private void onConversationLoaded(Boolean success, Conversation conversation) {
        if (conversation == null) {
            PopTipUtils.showShortToast(ApplicationUtil.getResString(R.string.str_init_status));
            return;
        }
        
        if (getActivity() instanceof BaseUI) {
            ((BaseUI) getActivity()).openConversation(conversation, FitsMode.NORMAL, 0L, 0L, null);
        }
    }
    
    private void openConversation(Conversation conversation) {
        if (conversation != null) {
            if (getActivity() instanceof BaseUI) {
                ((BaseUI) getActivity()).openConversation(conversation, FitsMode.NORMAL, 0L, 0L, null);
            }
        } else {
            // No conversation yet, so one is created for the session key. On success it is looked
            // up again by the same key; on failure null is passed, so onConversationLoaded shows
            // the toast.
            ConversationRouter.getInstance(currentUserId).createConversation(
                    ConversationUtils.getSessionKey(), 
                    false, 
                    (isSuccess, error) ->
                    onConversationLoaded(isSuccess, isSuccess
                            ? ConversationRouter.getInstance(currentUserId).getConversation(ConversationUtils.getSessionKey(), false)
                            : null)
            );
        }
    }
    
    private void onItemClick(@NonNull View v) {
        // Debounce global check
        if (NoDoubleClickUtils.isDoubleClick()) return;
        
        // Every row bound in bindViews routes here, and each branch matches one of those ids; an
        // unknown id does nothing. The double-click check above is a second guard on top of the
        // debounced listener.
        int id = v.getId();
        if (id == R.id.head_image) {
            String photoPath = headImage.getCurrentHeadResourcePath();
            // An empty photo path means there is nothing to browse, so the tap is ignored.
            if (!TextUtils.isEmpty(photoPath)) {
                VideoImageBean imageBean = new VideoImageBean();
                imageBean.setFileType(VideoImageBean.TYPE_IMAGE);
                imageBean.setFilePath(photoPath);
                imageBean.setSourceType(2);
                imageBean.setDefaultIcon(R.drawable.im_avatar_default);
                imageBean.setPhotoUserName(CurrentUser.getUserAddress());
                
                // 添加用户照片信息
                if (userInfo != null && !TextUtils.isEmpty(userInfo.photoHighFileId)) {
                    // The high-resolution photo reference is attached only when a file id exists;
                    // otherwise the browser gets just the local path.
                    imageBean.setUserPhotoBean(
                            new VideoImageBean.PhotoUserInfo(
                                    UserAccountManager2.getInstance().getUserId4(),
                                    userInfo.photoHighFileId,
                                    userInfo.photoHighFileDecryptKey
                            )
                    );
                }

                // Opens a one-item list at index 0, with the avatar view as the source.
                ImageBrowseActivity.startBrowse(
                        getActivity(),
                        Collections.singletonList(imageBean),
                        0,
                        headImage,
                        null,
                        this::getHeadImageView
                );
            }
        } else if (id == R.id.user_item) {
            UserProfileSettingActivity.start(getContext());
        } else if (id == R.id.user_scan_iv) {
            // The QR dialog is built from the current account's id, nickname and handle, all read
            // from UserAccountManager2.
            QrCodeDialog qrCodeDialog = new QrCodeDialog.Builder(getActivity())
                    .setGroupId(String.valueOf(UserAccountManager2.getInstance().getUserId4()))
                    .setName(UserAccountManager2.getInstance().getNick2())
                    .setHandle(UserAccountManager2.getInstance().getAppId2())
                    .create();
            if (getActivity() != null) {
                ((BaseUI) getActivity()).showDialog(qrCodeDialog);
            }
        } else if (id == R.id.my_storage_item) { // Self/Storage
            // Fetches the self conversation asynchronously. When the callback yields null,
            // openConversation creates the conversation.
            ConversationRouter.getInstance(currentUserId).getSelfConversation(
                    currentUserId,
                    false,
                    this::openConversation
            );
        } else if (id == R.id.chat_folder_item) {
            startActivity(new Intent(getContext(), SettingFolderListActivity.class));
        } else if (id == R.id.notebook_item) {

                // An empty root note id means the notebook is not set up, so the enable screen
                // opens instead of the notes list. onNotesOpened runs only on the notes path.
                if (TextUtils.isEmpty(NotePrefs.getRootNoteId(currentUserId))) {
                    startActivity(new Intent(getActivity(), NoteEnableActivity.class));
                } else {
                    NotesActivity.startNotesActivity(getActivity(), NotePrefs.getRootNoteId(currentUserId), null);
                    ManagerRegistry.INSTANCE.getNotebookManager(currentUserId).onNotesOpened();
                }

        } else if (id == R.id.sticker_item) {
            startActivity(new Intent(getContext(), StickerSetActivity.class));
        } else if (id == R.id.notification_item) {
            boolean isAppInit = AppNotificationManager.getInstance(currentUserId)
                    .isInitialized();
            // The notification screen opens only after this user's notification manager has
            // initialized; before that, a "prepare data" toast is shown.
            if (isAppInit) {
                startActivity(new Intent(getContext(), NotificationsAndSoundsActivity.class));
            } else {
                PopTipUtils.showShortToast(getString(R.string.prepare_data));
            }
        } else if (id == R.id.appearance_item) {
            SettingAppearanceActivity.start(requireActivity());
        } else if (id == R.id.security_item) {
            startActivity(new Intent(getContext(), SettingPrivacyActivity.class));
            // Passing zero for both animation resources turns off the transition for this launch.
            requireActivity().overridePendingTransition(0, 0);
        } else if (id == R.id.data_manager_item) {
            startActivity(new Intent(getContext(), SettingDataManagerActivity.class));
        } else if (id == R.id.language_item) {
            SettingLanguageActivity.start(getContext());
        } else if (id == R.id.more_item) {
            startActivity(new Intent(getContext(), SettingMoreActivity.class));
        } else if (id == R.id.reminder_item) {
            startActivity(ReminderAllActivity.newIntent(getContext()));
        } else if (id == R.id.call_record_item) {
            startActivity(new Intent(getContext(), AVCallRecordActivity.class));
        } else if (id == R.id.device_item) {
            SettingDevicesActivity.startDevices(getContext());
        } else if (id == R.id.cloud_disk_item) {
            CloudDriveHomeActivity.Companion.startWithNode(requireContext(), null);
        } else if (id == R.id.helpAndSupport_item) {
            showHelpDialog();
        } else if (id == R.id.searchSettings) {
            SearchSettingsActivity.start(requireActivity());
        }
    }
    
    /**
     * Must run after bindViews, because it uses accountView and deviceTipsView. Each registration
     * here has a matching removal in unregisterListeners, keyed by listenerKey and the current
     * currentUserId, so the two must run as a pair and before currentUserId changes.
     */
    private void registerListeners() {
        UserStatusCache.addStatusListener(currentUserId, this);
        EventBus.getInstance().subscribe("user_info_updated", listenerKey, false, eventListener);
        EventBus.getInstance().subscribe("USER_UPDATE_PHOTO", listenerKey, false, eventListener);
        EventBus.getInstance().subscribe("EVENT_USER_LOGOUT", listenerKey, false, eventListener);
        EventBus.getInstance().subscribe("EVENT_USER_UNREAD_CHANGE", listenerKey, false, eventListener);
        EventBus.getInstance().subscribe("EVENT_CURRENT_USER_CHANGED", listenerKey, false, eventListener);
        
        NoticeManager.getInstance().registerNotifyListener(noticeNumListener);

        EventBus.getInstance().subscribe("EVENT_USER_FOCUS_UPDATE", listenerKey, false, eventListener);

        // The observer is scoped to currentUserId. On a devices change it re-reads the lost-hint
        // flag to show or hide the device tip, and recomputes the badges because the same flag
        // also sets the badge value.
        devicesSubscription = new EventActionManager.Observer(currentUserId)
                .addHandler("devices_change", new EventHandler(true) {
                    @Override
                    protected void handle(EventActionManager.Event event) {
                        deviceTipsView.setVisibility(
                                SettingManager.getInstance(currentUserId).isShowLostHint() ? View.VISIBLE : View.GONE
                        );
                        refreshBadges();
                    }
                });
        EventActionManager.addObserver(devicesSubscription);

        // Register account events
        accountView.registerEvents();
    }
    
    private void refreshUserViews() {
        // In security mode all four identity strings become empty, so nothing about the account is
        // shown. The mode is checked again on every call.
        String phone = LockManager.getInstance().isSecurityMode() ? "" : CurrentUser.getUserAddress();
        String nick = LockManager.getInstance().isSecurityMode() ? "" : CurrentUser.getUserNick();
        String email = LockManager.getInstance().isSecurityMode() ? "" : UserAccountManager2.getInstance().getLoginEmail2();
        String appId = LockManager.getInstance().isSecurityMode() ? "" : UserAccountManager2.getInstance().getCurrentAppId();
        
        EmojiTextHelper.setEmojiText(smallTitleView, phone);
        EmojiTextHelper.setEmojiText(smallTitleView2, phone);
        
        // Empty nick and email show the "add phone" prompt in the negative color. A non-empty nick
        // shows the phone number, formatted with the country code from UserAccountManager2.
        // Otherwise the email is shown. Example: in security mode both are empty, so the prompt
        // appears.
        if (TextUtils.isEmpty(nick) && TextUtils.isEmpty(email)) {
             phoneTextView.setTextColor(ContextCompat.getColor(phoneTextView.getContext(), R.color.negative));
             phoneTextView.setText(R.string.setting_add_phone);
        }
        else if (!TextUtils.isEmpty(nick)) {
            phoneTextView.setTextColor(getResources().getColor(R.color.title_font_main));
            String phone2 = PhoneFormatHelper.getInstance().formatAndCode(
                    UserAccountManager2.getInstance().getCountryCode2(),
                    UserAccountManager2.getInstance().getPhone2()
            );
            phoneTextView.setText(phone2);
        }
        else {
            phoneTextView.setTextColor(getResources().getColor(R.color.title_font_main));
            phoneTextView.setText(email);
        }

        // Badges are refreshed here, and again by reloadCurrentUser through refreshReminderCounts.
        refreshBadges();
        
        // The handle gets an "@" prefix; it stays blank when there is no app id or security mode
        // is on.
        userNameTextView.setText(TextUtils.isEmpty(appId) ? "" : "@" + appId);
        refreshStatusView();
    }
    
    private void switchUser() {
        // Asks the manager for the next account. On error only the loading dialog is dismissed,
        // and no message is shown.
        UserAccountManager.getInstance().switchToNextAccount(true, new UserCallbacks.UserFetchCallback() {
            @Override
            public void onError(UserException e) {
                PopTipUtils.dismissLoadingDialogAsync();
            }

            @Override
            public void onFetched(UserInfo modelData) {
                PopTipUtils.dismissCurrentDialog();
                Context context = requireContext();
                // The change-user intent carries currentUserId, which still holds the id from
                // before the switch, because only onMainShown updates it.
                startActivity(MainActivity.createChangeUserIntent(context, currentUserId));

                // Builds a custom toast: a row 75% of the screen width with 12dp padding and a
                // dark gray background with dp_8 corners, holding a 24dp avatar with a 12dp gap
                // and white text that names the new account's nickname.
                int padding = ScreenUtil.dpToPx(12.0f);
                LinearLayout linearLayout = new LinearLayout(context);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (ScreenUtil.screenWidth * 0.75f), ViewGroup.LayoutParams.MATCH_PARENT);
                linearLayout.setLayoutParams(params);
                linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                linearLayout.setPadding(padding, padding, padding, padding);
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(Color.DKGRAY);
                gradientDrawable.setCornerRadius((float) SettingsFragment.this.getResources().getDimensionPixelSize(R.dimen.dp_8));
                linearLayout.setBackground(gradientDrawable);
                TextView textView = new EmojiAppCompatTextView(context);
                textView.setTextColor(SettingsFragment.this.getResources().getColor(R.color.white_final));
                HeadImageView imageView = new HeadImageView(context);
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(24.0f), ScreenUtil.dpToPx(24.0f));
                linearParams.rightMargin = padding;
                imageView.setLayoutParams(linearParams);
                linearLayout.addView(imageView);
                linearLayout.addView(textView);
                imageView.reloadOwnerAvatar(false);
                textView.setText(SettingsFragment.this.getString(R.string.setting_switch_user, modelData.getNick()));
                Toast toast = new Toast(context);
                toast.setView(linearLayout);
                // The toast is placed with a vertical offset of dp_64 and shown for the short
                // duration.
                toast.setGravity(80, 0, SettingsFragment.this.getResources().getDimensionPixelSize(R.dimen.dp_64));
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }
    
    private void unregisterListeners() {
        // Mirrors registerListeners. The status-listener removal is keyed by currentUserId, so it
        // must run before that id changes. accountView and devicesSubscription are used directly,
        // so registerListeners must have run first.
        UserStatusCache.removeStatusListener(currentUserId, this);
        EventBus.getInstance().unsubscribe("user_info_updated", listenerKey);
        EventBus.getInstance().unsubscribe("USER_UPDATE_PHOTO", listenerKey);
        EventBus.getInstance().unsubscribe("EVENT_USER_LOGOUT", listenerKey);
        EventBus.getInstance().unsubscribe("EVENT_CURRENT_USER_CHANGED", listenerKey);
        EventBus.getInstance().unsubscribe("EVENT_USER_UNREAD_CHANGE", listenerKey);
        accountView.unregisterEvents();
        NoticeManager.getInstance().unRegisterNotifyListener(noticeNumListener);

        EventBus.getInstance().unsubscribe("EVENT_USER_FOCUS_UPDATE", listenerKey);
        EventActionManager.removeObserver(devicesSubscription);
    }
    
    private void reloadCurrentUser() {
        // With no cached info the method returns before touching any view, so the previous display
        // and reminder counts stay as they were.
        userInfo = UserAccountManager2.getInstance().getCachedUserInfo();
        if (userInfo == null) return;
        
        headImage.loadLoginAvatar(true, userInfo);
        refreshUserViews();
        
        // 隐私模式逻辑
        if (LockManager.getInstance().isSecurityMode()) {
            // In security mode the user row is hidden, but only once the fragment has a view. The
            // account list is refreshed only outside security mode.
            View userItem = getView() != null ? findView(R.id.user_item) : null;
            if (userItem != null) userItem.setVisibility(View.GONE);
        } else {
            accountView.refreshAccounts();
        }
        
        // Also recomputes the tab badge through refreshBadges.
        refreshReminderCounts();
    }
    
    private void refreshStatusView() {
        // Without user info the status tag keeps whatever state the layout or a previous call
        // left.
        if (userInfo == null) return;
        
        if (LockManager.getInstance().isSecurityMode()) {
            userStatusTextView.setVisibility(View.GONE);
            return;
        }
        
        // Busy is checked first, so an account that is both busy and in focus shows the busy
        // label; neither state hides the tag. Both labels use a rounded background with a dp_20
        // radius.
        if (userInfo.isStatusBusy()) {
            userStatusTextView.setVisibility(View.VISIBLE);
            userStatusTextView.setText(R.string.state_busy);
            userStatusTextView.setTextColor(
                    ApplicationUtil.getColorWithContext(R.color.prompt_text, getContext()));
            userStatusTextView.setBackground(ShapeDrawables.roundRectWithColorRes(
                    ApplicationUtil.getDimensionInt(R.dimen.dp_20),
                    R.color.color_40_909399));
        } else if (userInfo.isFocusStatus()) {
            userStatusTextView.setVisibility(View.VISIBLE);
            userStatusTextView.setText(R.string.state_focus);
            userStatusTextView.setTextColor(
                    ApplicationUtil.getColorWithContext(R.color.contact_mode_focus, getContext()));
            userStatusTextView.setBackground(ShapeDrawables.roundRectWithColorRes(
                    ApplicationUtil.getDimensionInt(R.dimen.dp_20),
                    R.color.contact_mode_focus_bg));
        } else {
            userStatusTextView.setVisibility(View.GONE);
        }
    }

    private void bindViews(View rootView) {
        headImage = rootView.findViewById(R.id.head_image);
        smallTitleView = rootView.findViewById(R.id.small_title_tv);
        phoneTextView = rootView.findViewById(R.id.user_phone_tv);
        userNameTextView = rootView.findViewById(R.id.user_name);
        popView = rootView.findViewById(R.id.pop_v);
        smallTitleView2 = rootView.findViewById(R.id.small_title_tv2);
        scrollView = rootView.findViewById(R.id.scroll_v);
        tipsIcon = rootView.findViewById(R.id.iv_tips);
        accountView = rootView.findViewById(R.id.account_view);
        reminderNumberTextView = rootView.findViewById(R.id.tv_reminder_number);
        reminderUncompleteTextView = rootView.findViewById(R.id.tv_reminder_un_complete);
        deviceTipsView = rootView.findViewById(R.id.device_tips);
        userStatusTextView = rootView.findViewById(R.id.user_status);

        headImage.setTag("settingLogin");

        // Listeners
        DebouncedClickListener<Object> clickListener = new DebouncedClickListener<Object>() {
            @Override
            protected void onSafeClick(View v) {
                onItemClick(v);
            }
        };

        headImage.setOnClickListener(clickListener);
        rootView.findViewById(R.id.user_item).setOnClickListener(clickListener);
        rootView.findViewById(R.id.user_scan_iv).setOnClickListener(clickListener);
        rootView.findViewById(R.id.my_storage_item).setOnClickListener(clickListener);
        rootView.findViewById(R.id.notebook_item).setOnClickListener(clickListener);
        rootView.findViewById(R.id.sticker_item).setOnClickListener(clickListener);
        rootView.findViewById(R.id.notification_item).setOnClickListener(clickListener);
        rootView.findViewById(R.id.appearance_item).setOnClickListener(clickListener);
        rootView.findViewById(R.id.security_item).setOnClickListener(clickListener);
        rootView.findViewById(R.id.data_manager_item).setOnClickListener(clickListener);
        rootView.findViewById(R.id.language_item).setOnClickListener(clickListener);
        rootView.findViewById(R.id.more_item).setOnClickListener(clickListener);
        rootView.findViewById(R.id.reminder_item).setOnClickListener(clickListener);
        rootView.findViewById(R.id.chat_folder_item).setOnClickListener(clickListener);
        rootView.findViewById(R.id.call_record_item).setOnClickListener(clickListener);
        rootView.findViewById(R.id.device_item).setOnClickListener(clickListener);
        rootView.findViewById(R.id.cloud_disk_item).setOnClickListener(clickListener);
        rootView.findViewById(R.id.helpAndSupport_item).setOnClickListener(clickListener);
        rootView.findViewById(R.id.searchSettings).setOnClickListener(clickListener);
    }
    
    private void refreshNotificationTip() {
        boolean isAllow = AppNotificationManager.getInstance(
                currentUserId).isRingtoneEnabled();
        // The tip shows only when notification permission is missing and the ringtone is enabled.
        // Example: with permission granted it is hidden; with permission denied and the ringtone
        // off it is also hidden. calculateBadgeCounts tests the same condition.
        if (NoticeManager3.isNotificationPermissionGranted() || !isAllow) {
            tipsIcon.setVisibility(View.GONE);
        } else {
            tipsIcon.setVisibility(View.VISIBLE);
        }
    }
    
    private void refreshReminderCounts() {
        Pair2<Integer, Integer> counts = NoticeManager.getInstance().getCounts(currentUserId);
        // Null counts leave reminderCount and both labels unchanged.
        if (counts == null) return;
        
        int number = counts.first;
        int uncomplete = counts.second;
        
        // Stored before refreshBadges runs, because calculateBadgeCounts reads reminderCount.
        reminderCount = number;
        
        // Use centralized badge logic
        refreshBadges();
        
        // Example: with number 3 and uncomplete 5, the label shows "3" and the uncomplete label is
        // hidden. With number 0 and uncomplete 2, only the uncomplete label shows "2". When both
        // are 0, both labels are hidden.
        reminderNumberTextView.setVisibility(number > 0 ? View.VISIBLE : View.GONE);
        reminderUncompleteTextView.setVisibility(uncomplete > 0 && number == 0 ? View.VISIBLE : View.GONE);
        
        if (number > 0) {
            reminderNumberTextView.setText(String.valueOf(number));
        } else {
            reminderUncompleteTextView.setText(String.valueOf(uncomplete));
        }
    }

    /**
     * 计算数字显示和原始数字
     * @return 返回两个值：第一个数字表示显示用的数，可能为 -274、-1（小红点）、0（无显示）或正整数；
     * 第二个数字表示原始的未读数。
     */
    @NonNull
    private Pair2<Integer, Integer> calculateBadgeCounts() {
        // The sum starts from this account's reminder total; unread counts of the other accounts
        // are added next.
        int rawUnreadCount = reminderCount;
        try {
            List<UserInfo> accounts = UserAccountManager.getInstance().getAccounts();
            if (accounts != null) {
                // Iterates over a copy of the list, so the loop reads a snapshot. Any exception is
                // logged and the sum so far is kept. Example: a reminderCount of 2 plus other
                // accounts with 3 and 0 gives 5.
                for (UserInfo ai : new ArrayList<>(accounts)) {
                    if (ai != null && !ai.isCurrentAccount()) {
                        rawUnreadCount += ai.getUnReadCount();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.errorWithThrowable("BF109", "failed to calculate real count", e);
        }

        final int showUnreadCount;

        // The lost-hint flag swaps a nonzero total for -274 on display only; the raw total, such
        // as 5, is still returned as the second value. The flag is read for
        // CurrentUser.getUserId() at call time.
        if (SettingManager.getInstance(CurrentUser.getUserId())
                .isShowLostHint()) {
             showUnreadCount = -274;
        } else {
            showUnreadCount = rawUnreadCount;
        }

        int resultCount;

        // For a zero total: if notifications can alert (permission granted or ringtone off), a
        // pending update tip or an active session gives -1, the dot, and anything else gives 0. If
        // they cannot alert, the result is -274. Example: raw 0 with permission denied and
        // ringtone on gives -274.
        if (rawUnreadCount == 0) {
            // 推送权限已开启或提示音关闭时，有版本更新或会话状态时显示红点，否则不显示
            boolean isPushOn = NoticeManager3
                    .isNotificationPermissionGranted()
                    || !AppNotificationManager.getInstance(
                            CurrentUser.getUserId()).isRingtoneEnabled();
            if (isPushOn) {
                boolean isUpdate = VersionUpdateCache.INSTANCE.isUpdateTipsEnabled();
                boolean needDisplayDot = isUpdate || UserAccountManager2
                        .getInstance().isSessionActive();
                resultCount = needDisplayDot ? -1 : 0;
            } else {
                resultCount = -274;
            }
        } else {
                    // 显示原始值
            resultCount = showUnreadCount;
        }

        // The first value feeds the tab badge and the second, the raw total, feeds BadgeManager.
        return new Pair2<>(resultCount, rawUnreadCount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.new_settings, container, false);
        bindViews(rootView);
        // Makes the reminder row visible whatever the layout sets by default.
        rootView.findViewById(R.id.reminder_item).setVisibility(View.VISIBLE);
        
        // This registration is undone in onDestroy, not in any view callback.
        registerListeners();
        deviceTipsView.setVisibility(SettingManager.getInstance(currentUserId).isShowLostHint() ? View.VISIBLE : View.GONE);
        
        // On first creation userInfo is still null, so this returns at once; the status appears
        // once onResume calls reloadCurrentUser.
        refreshStatusView();
        
        return rootView;
    }

    private void showHelpDialog() {
        // Built once on first use and reused after that; its right button opens the help
        // conversation.
        if (helpDialog == null) {
            helpDialog = new CommonDialog.Builder(requireContext())
                    .setTitleRes(R.string.setting_help_title)
                    .setMessageGravity(Gravity.START)
                    .setMessageRes(R.string.setting_help_content)
                    .setLeftButtonTextRes(R.string.cancel)
                    .setRightButtonRes(R.string.ok)
                    .setRightListener(this::startHelpConversation)
                    .build();
        }
        helpDialog.show();
    }

    private void startHelpConversation(DialogInterface dialog, int i) {
        // 打开帮助会话
        long helpId = 3L;
        // Looks up the conversation for a MessageTarget with helpId and zeros for the other
        // fields. The result goes to openMainWithConversation, which ignores the error value.
        ConversationRouter.getInstance(currentUserId).filterConversations(
                new MessageTarget(helpId, 0L, 0),
                false,
                (conversation, error) -> openMainWithConversation(conversation, error)
        );
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prepares the ringtone manager when the fragment is created, before any view is built.
        AppRingtoneManager.prepare();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the help dialog first, then removes everything registerListeners added.
        if (helpDialog != null) {
            helpDialog.dismiss();
        }
        unregisterListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The guard is needed because accountView is set only by bindViews.
        if (accountView != null) {
            accountView.resetSwipeState();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The update dot is re-read from the version cache on every resume, followed by a user
        // reload, a feature fetch and the notification tip.
        popView.setVisibility(VersionUpdateCache.INSTANCE.isUpdateTipsEnabled() ? View.VISIBLE : View.GONE);
        reloadCurrentUser();
        UserFeatures.current().fetchIfNeeded();

        refreshNotificationTip();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Recomputes badges on every start, separately from the resume path.
        refreshBadges();
    }
    
    private void onSwitchUserClick(View view) {
        switchUser();
    }
    
    public void onSwitchAccountClick() {
        // When switching is allowed and the fragment is attached, a dialog asks first and its
        // listener runs switchUser; otherwise switchUser runs at once with no dialog.
        if (UserAccountManager.getInstance().isAccountSwitchAllowed()
                && getActivity() != null) {
            SwitchAccountDialog swDialog = new SwitchAccountDialog(getActivity());
            swDialog.setSwitchListener(v -> {
                onSwitchUserClick(v);
            });
            swDialog.show();
        } else {
            switchUser();
        }
    }

    private void openMainWithConversation(Conversation conversation, Integer error) {
        if (conversation == null) {
            PopTipUtils.showShortToastRes(R.string.prepare_data);
        } else {
            // The cast is unchecked, so a host that is not a BaseUI throws ClassCastException
            // here. The conversation opens inside MainActivity.
            BaseUI baseUI = (BaseUI) requireActivity();
            baseUI.openConversationInActivity(MainActivity.class, conversation);
        }
    }

    @Override
    public void onStatusChanged(long userId, boolean isOnline, String statusEmoji, String statusText) {
        // The arguments are ignored, and the tag is redrawn from the cached userInfo.
        refreshStatusView();
    }

    /**
     * 当前用户切换后，重新加载页面状态并重新注册监听
     */
    @Override
    public void onMainShown() {
        // Runs after the current user changes. It drops every subscription, reloads the user data,
        // then re-adds them so the per-user listeners and the device observer are rebuilt around
        // the new currentUserId.
        SectionCostMonitor.logCost("changeUser", "onUserChange start");
        unregisterListeners();
        // Must come after unregisterListeners, whose removals are keyed by the old id;
        // registerListeners then keys them by the new one.
        currentUserId = CurrentUser.getUserId();
        reloadCurrentUser();
        
        registerListeners();
        // Re-reads the device tip for the new user, since the observer updates it only on later
        // devices_change events.
        deviceTipsView.setVisibility(SettingManager.getInstance(currentUserId).isShowLostHint() ? View.VISIBLE : View.GONE);
        SectionCostMonitor.logCost("changeUser", "onUserChange end");
    }

    /**
     * 滚动到顶部
     */
    public void scrollToTop() {
        // scrollView is null until bindViews runs, so the call does nothing before then.
        if (scrollView == null) {
            return;
        }
        scrollView.fling(0);
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Reloads the shown account (avatar, names, badges, reminder counts); a single tap on the
     * settings tab calls it.
     */
    public void refreshData() {
        reloadCurrentUser();
    }

    /**
     * 刷新红点数
     */
    public void refreshBadges() {
        // Runs from events, onStart, and the count and view refreshes. The display value goes to
        // the settings tab badge and the raw total to BadgeManager.
        Pair2<Integer, Integer> counts = calculateBadgeCounts();
        notifyTabSelected(R.id.nv_menu_settings, counts.first);
        BadgeManager.getInstance().setOtherCount(counts.second);
    }
}
