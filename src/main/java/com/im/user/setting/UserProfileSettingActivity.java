/*
 * Shows and edits the signed-in user's own profile: avatar, user name, nickname, phone, email,
 * bio, status and two focus-status sync switches. onCreate binds the views, fills them from the
 * cached account data in UserAccountManager2, starts a fresh load, and subscribes to four bus
 * topics whose callback redraws the same rows. Row clicks open editors, pickers or dialogs. Their
 * results come back through onActivityResult, which passes each value to the matching update
 * method; those methods call the account manager asynchronously and redraw or toast in their
 * callbacks. The fields nick and bio hold the last shown values, and bioTextWidth holds the
 * measured width that decides between the single-line and multi-line bio views.
 */
package com.im.user.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import app.user.callback.CallJoinCallback;
import app.user.callback.UserCallbacks;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NoDoubleClickUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.StatusBarUtil;
import com.zenlenix.utils.StringUtils2;
import com.im.R;
import com.im.chat.emot.emoji.EmojiTextHelper;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.emot.ui.StickerCustomEmojiView;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.common.activity.ActivityStack;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.dialog.LogoutDialog;
import com.im.common.media.MediaManager;
import com.im.common.media.picker.PickImageDialog;
import com.im.common.network.tcp.ReqManager;
import com.im.common.string.LinkHandler;
import com.im.common.string.StringHelper;
import com.im.common.util.ChatViewUtilities;
import com.im.common.view.IntroTextView;
import com.im.common.widget.MNewUISwitchButton;
import com.im.common.widget.dialog.QrCodeDialog;
import com.im.common.widget.imageview.HeadImageView;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.im.permission.AndroidMPermissionHelper;
import com.im.search.chat.calendar.DateUtils2;
import com.im.user.sign.LoginActivity;
import com.im.user.uinfo.UserAccountManager;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserException;
import com.im.user.uinfo.UserInfo;
import com.im.user.uinfo.UserInfoManager2;
import com.im.user.uinfo.UserSpManager;

/**
 * Serves as the click listener for each row wired in initViews and dispatches on the view id in
 * onClick.
 */
public class UserProfileSettingActivity extends BaseUI implements View.OnClickListener {
    private static final String TAG = "APP_USER_DEBUG_TAG_" + UserProfileSettingActivity.class.getSimpleName();
    /**
     * All four topic subscriptions are registered under this one key, and onDestroy must pass the
     * same key for unsubscribe to find them.
     */
    private static final String EVENT_OBSERVER_KEY = EventBus.makeKey(UserProfileSettingActivity.class, "registerEventObserver");
    /**
     * These request codes equal the literals 14, 15, 16 and 1 that are passed to the pickers and
     * checked in onActivityResult.
     */
    private static final int REQUEST_PICK_AVATAR = 14;
    private static final int REQUEST_UPDATE_PHONE = 15;
    private static final int REQUEST_UPDATE_EMAIL = 16;
    private static final int REQUEST_STATUS = 1;
    /**
     * Width in pixels of the bio row, written once by the global layout listener. It stays 0 until
     * then, and updateBio falls back to the real screen width while it is not positive.
     */
    private int bioTextWidth;
    /**
     * Last nickname written to nickText; it is compared before each redraw so the emoji text is
     * re-rendered only when the value differs.
     */
    private String nick;
    /**
     * Last bio passed to updateBio; it is handed to the bio editor on click and reused by
     * showMultiLineBio.
     */
    private String bio;
    private HeadImageView headImageView;
    private TextView userNameText;
    private TextView nickText;
    private TextView phoneText;
    private IntroTextView bioSingleText;
    private View phoneFlag;
    private View emailFlag;
    private IntroTextView bioMultiText;
    private StickerCustomEmojiView statusStickerView;
    private StickerCustomEmojiView customEmojiView;
    private TextView statusContentText;
    private TextView statusTitleText;
    private TextView statusContentLongText;
    private TextView emailText;
    private MNewUISwitchButton syncFocusSwitch;
    private MNewUISwitchButton syncFocusLocalSwitch;
    /**
     * Routes bus events to redraws: a self-update redraws every row, user_info_updated redraws
     * phone, email and status, and the two status topics redraw only the status row.
     */
    private final EventBus.EventCallback eventCallback = new EventBus.EventCallback() {

        @Override
        public void onEvent(EventBus.Event event) {
            // Events carry a user id in their delay field, and any event whose id is not the
            // current user's is dropped before the topic is read.
            if (CurrentUser.getUserId() != event.delay) {
                return;
            }
            // The topic name is read from target, so the cast assumes that posters put a String
            // there.
            String action = (String) event.target;

            if (TextUtils.equals(action, "CTT-UPDT-SELF")) {
                refreshUserInfo();
            } else if (TextUtils.equals(action, "user_info_updated")) {
                // Here the phone is shown as returned by getUserAccount2, whereas refreshUserInfo
                // first passes it through StringHelper.formatPhone.
                updatePhoneAndEmail(UserAccountManager2.getInstance().getUserAccount2(), UserAccountManager2.getInstance().getLoginEmail2(), true, true);
                updateStatus();
            } else if (TextUtils.equals(action, "EVENT_USER_STATUS_EXPIRE_END")
                    || TextUtils.equals(action, "EVENT_USER_STATUS_UPDATED")) {
                updateStatus();
            }
        }

        @Override
        public void onObserverException(String message) {
        }

    };

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        // Dispatches on the id of the clicked view. A case can only fire if initViews set this
        // activity as the listener for that id.
        switch (view.getId()) {
            case R.id.id_layout:
                // Opens the item editor with type 1 and the displayed user name; onActivityResult
                // treats EXTRA_KEY 1 as a new user name.
                UserProfileEditItemActivity.openForResult(UserProfileSettingActivity.this, 1, userNameText.getText().toString());
                break;

            case R.id.nick_layout:
                // Type 2 edits the nickname, seeded from the account manager rather than from the
                // displayed text.
                UserProfileEditItemActivity.openForResult(UserProfileSettingActivity.this, 2, UserAccountManager2.getInstance().getNick2());
                break;

            case R.id.layout_status:
                // onActivityResult redraws the status row for request code 1.
                StatusActivity.start(UserProfileSettingActivity.this, 1);
                break;

            // Both the multi-line bio text and the bio row open the editor with type 5 and the
            // stored bio.
            case R.id.bio_content_mul:
            case R.id.layout_bio:
                UserProfileEditItemActivity.openForResult(UserProfileSettingActivity.this, 5, bio);
                break;

            // Opens the login screen to add an account; initViews hides this button once three or
            // more accounts are stored.
            case R.id.add_account:
                LoginActivity.start(UserProfileSettingActivity.this);
                break;

            case R.id.layout_qr_code:
                // The QR dialog is built from the current user's address, their numeric id as a
                // string and their email.
                new QrCodeDialog.Builder(UserProfileSettingActivity.this)
                        .setName(CurrentUser.getUserAddress())
                        .setGroupId(String.valueOf(CurrentUser.getUserId()))
                        .setHandle(CurrentUser.getUserEmail())
                        .show();
                break;

            case R.id.btn_logout:
                // The double-click guard keeps a fast repeat tap from opening a second dialog;
                // when it reports a double click, the case simply breaks.
                if (!NoDoubleClickUtils.isDoubleClick()) {
                    final LogoutDialog logoutDialog = new LogoutDialog(UserProfileSettingActivity.this,
                            UserAccountManager2.getInstance().getCachedUserInfo(), true);
                    // Logout starts only from onSuccess, when the dialog is confirmed; cancelling
                    // does nothing.
                    logoutDialog.setLogoutListener(new CallJoinCallback() {

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onSuccess() {
                            logout();
                        }

                    });
                    logoutDialog.show();
                    NoDoubleClickUtils.isDoubleClick();
                    return;
                }
                break;

            case R.id.head_layout:
                // Storage read and write permissions are requested before the picker opens; on
                // denial nothing happens.
                AndroidMPermissionHelper.requestPermissions(getApplicationContext(),
                        new AndroidMPermissionHelper.PermissionCallback() {

                            @Override
                            public void onDenied() {
                            }

                            @Override
                            public void onGranted(boolean allPermissionGranted) {
                                // The media manager is initialised before the picker is built. The
                                // options ask for a single cropped image that is not saved to the
                                // album.
                                MediaManager.INSTANCE.init();
                                PickImageDialog.PickOptions options = new PickImageDialog.PickOptions();
                                options.titleRes = R.string.set_head_image;
                                options.needCrop = true;
                                options.multiSelect = false;
                                options.saveAlbum = false;

                                // With no cached profile the picker is not shown, because the call
                                // below reads photoFileId from that profile.
                                if (UserAccountManager2.getInstance().getCachedUserInfo() == null) {
                                    return;
                                }
                                // Request code 14 sends the chosen file path back through
                                // onActivityResult to updateAvatar. The delete option is offered
                                // only when the cached profile has a non-empty photoFileId.
                                PickImageDialog.showWithListener(UserProfileSettingActivity.this, 14, options,
                                        !TextUtils.isEmpty(UserAccountManager2.getInstance().getCachedUserInfo().photoFileId),
                                        clickedView -> deleteAvatar(clickedView)
                                );
                            }

                            // Removes the avatar remotely. On success the head image reloads the
                            // owner's avatar and a success toast shows; on failure the error
                            // message is toasted.
                            private void deleteAvatar(View view) {
                                UserAccountManager2.getInstance().deleteUserAvatar(new UserCallbacks.UserFetchCallback() {

                                    @Override
                                    public void onFetched(UserInfo userInfo) {
                                        headImageView.reloadOwnerAvatar(false);
                                        hideLoading();
                                        PopTipUtils.showShortToastRes(R.string.head_update_success);
                                    }

                                    @Override
                                    public void onError(UserException exc) {
                                        hideLoading();
                                        PopTipUtils.showShortToast(exc.getMessage());
                                    }
                                });
                            }
                        }, "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE");
                break;

            case R.id.email_layout:
                // The email editor is told whether an email is missing (add mode) or already
                // present; request code 16 brings the new email back.
                boolean emailEmpty = TextUtils.isEmpty(UserAccountManager2.getInstance().getLoginEmail2());
                UpdateEmailActivity.start(UserProfileSettingActivity.this, emailEmpty, !emailEmpty, 16);
                // While the attention flag is visible, the click is recorded in user preferences
                // and only the email row is redrawn. Because email is passed as null with
                // updateEmail true, the row shows the add-email prompt.
                if (emailFlag.getVisibility() == View.VISIBLE) {
                    UserSpManager.getInstance().setCurrentConfigBoolean("KEY_ADD_PHONE_OR_EMAIL_CLICK", true);
                    updatePhoneAndEmail("", null, false, true);
                }
                break;

            case R.id.phone_layout:
                // Opens the phone editor with request code 15. Visibility 0 is View.VISIBLE, so
                // this mirrors the email case but redraws only the phone row, with an empty number
                // that shows the add-phone prompt.
                startActivityForResult(new Intent(UserProfileSettingActivity.this, UpdatePhoneActivity.class), 15);
                if (phoneFlag.getVisibility() == 0) {
                    UserSpManager.getInstance().setCurrentConfigBoolean("KEY_ADD_PHONE_OR_EMAIL_CLICK", true);
                    updatePhoneAndEmail("", null, true, false);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile_set_activity);
        TitleBarBuilder builder = new DefaultTitleBarBuilder();
        builder.titleRes = R.string.user_information;
        setupToolbar(com.dorlalor.im.R.id.toolbar, builder);
        // Views must be bound before refreshUserInfo writes into them. refreshUserInfo shows
        // cached data at once, and loadUserInfo fetches fresh data and refreshes again when it
        // arrives.
        initViews();
        refreshUserInfo();
        loadUserInfo();
        // These four topics match the actions checked in eventCallback and the four unsubscribes
        // in onDestroy.
        EventBus.getInstance().subscribe("CTT-UPDT-SELF", EVENT_OBSERVER_KEY, false, eventCallback);
        EventBus.getInstance().subscribe("user_info_updated", EVENT_OBSERVER_KEY, false, eventCallback);
        EventBus.getInstance().subscribe("EVENT_USER_STATUS_EXPIRE_END", EVENT_OBSERVER_KEY, false, eventCallback);
        EventBus.getInstance().subscribe("EVENT_USER_STATUS_UPDATED", EVENT_OBSERVER_KEY, false, eventCallback);
        // Asks the request manager to sync shared preferences for the current user id.
        syncSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every subscription made in onCreate so the bus stops calling into this finished
        // activity. It also clears the privacy setting held by UserInfoManager2, which
        // loadUserInfo had requested.
        EventBus.getInstance().unsubscribe("CTT-UPDT-SELF", EVENT_OBSERVER_KEY);
        EventBus.getInstance().unsubscribe("user_info_updated", EVENT_OBSERVER_KEY);
        EventBus.getInstance().unsubscribe("EVENT_USER_STATUS_EXPIRE_END", EVENT_OBSERVER_KEY);
        EventBus.getInstance().unsubscribe("EVENT_USER_STATUS_UPDATED", EVENT_OBSERVER_KEY);
        UserInfoManager2.getInstance().setPrivacySetting(null);
    }

    /**
     * FLAG_ACTIVITY_SINGLE_TOP reuses an instance that is already on top of the task instead of
     * stacking a new one.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, UserProfileSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Runs from the logout callback once local data is cleared. It posts a SETTING-LOGOUT event
     * under the appLogout key with the id from getUserId4. Then it either opens login and finishes
     * every activity in the stack when the whole app is logged out, or opens MainActivity switched
     * to CurrentUser's id. This activity finishes in both cases.
     */
    private void onLogoutComplete(boolean logoutApp) {
        LogUtils.debug(TAG, "logout local data clear complete,start LoginActivity logoutAPP = " + logoutApp);

        hideLoading();
        EventBus.Event event = new EventBus.Event(UserAccountManager2.getInstance().getUserId4());
        event.target = "SETTING-LOGOUT";
        event.topic = EventBus.makeKey(UserProfileSettingActivity.class, "appLogout");
        EventBus.getInstance().post(event);

        if (logoutApp) {
            LoginActivity.start(UserProfileSettingActivity.this);
            ActivityStack.getInstance().finishAll();
        } else {
            startActivity(MainActivity.createChangeUserIntent(UserProfileSettingActivity.this, CurrentUser.getUserId()));
        }

        finish();
    }

    /**
     * Shows the loader and asks the account manager to log out the current account. Success hands
     * over to onLogoutComplete, which hides the loader; failure hides it, logs the exception and
     * toasts the message.
     */
    private void logout() {
        showLoading();
        UserAccountManager2.getInstance().logoutCurrentAccount(new UserCallbacks.SyncCallback() {

            @Override
            public void onSynced(long callbackUserId, boolean logoutApp) {
                onLogoutComplete(logoutApp);
            }

            @Override
            public void onError(UserException exc) {
                hideLoading();

                LogUtils.logException(exc);
                PopTipUtils.showShortToast(exc.getMessage());
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than -1 (Activity.RESULT_OK) is ignored, including cancelled pickers
        // and editors.
        if (resultCode != -1) {
            return;
        }
        // Avatar picker: the file_path extra goes to updateAvatar, which ignores an empty path.
        if (requestCode == 14) {
            updateAvatar(data.getStringExtra("file_path"));
        } else if (requestCode == 15) {
            updatePhoneAndEmail(StringHelper.formatPhone(UserAccountManager2.getInstance().getUserAccount2()), null, true, false);
        } else if (requestCode == 16) {
            updatePhoneAndEmail(null, UserAccountManager2.getInstance().getLoginEmail2(), false, true);
        } else if (requestCode == 1) {
            updateStatus();
        } else {
            // Other request codes come from the item editor. EXTRA_KEY picks the field (1 user
            // name, 2 nickname, 5 bio) and the bundle's result holds the new text. A missing
            // result key, an unknown key or the default -1 changes nothing.
            int EXTRA_KEY = data.getIntExtra("EXTRA_KEY", -1);
            Bundle bundle = data.getExtras();
            if (bundle != null && bundle.containsKey("result")) {
                String result = bundle.getString("result");
                if (EXTRA_KEY == 1) {
                    updateUserName(result);
                } else if (EXTRA_KEY == 2) {
                    // The nickname passes through EmojiTextHelper.identity before it is saved.
                    updateNick(EmojiTextHelper.identity(result));
                } else if (EXTRA_KEY == 5) {
                    saveBio(result);
                }
            }
        }
    }

    /**
     * Binds every view field and click listener. It must run before any update method, because
     * those methods dereference these fields without null checks.
     */
    private void initViews() {
        this.headImageView = (HeadImageView) findView(R.id.user_head);
        final View layout_id = findView(R.id.id_layout);
        final View layout_nick = findView(R.id.nick_layout);
        final View layout_phone = findView(R.id.phone_layout);

        View layout_qr_code = findView(R.id.layout_qr_code);
        View layout_single = findView(R.id.layout_single);
        this.phoneFlag = findView(R.id.flag);
        this.emailFlag = findViewById(R.id.email_flag);
        this.emailText = (TextView) findViewById(R.id.email_content);
        this.syncFocusSwitch = (MNewUISwitchButton) findViewById(R.id.switch_sync_focus);
        this.syncFocusLocalSwitch = (MNewUISwitchButton) findViewById(R.id.switch_sync_focus_local);

        ((TextView) layout_id.findViewById(R.id.attribute)).setText(
                String.format(StringUtils2.getStringResource(R.string.username), StringUtils2.getStringResource(R.string.app_name)));
        ((TextView) layout_nick.findViewById(R.id.attribute)).setText(R.string.nickname);
        ((TextView) layout_qr_code.findViewById(R.id.attribute)).setText(R.string.qrcode_mine);
        // Each row layout reuses the child ids attribute and value, so the children are looked up
        // inside their own row, not on the activity.
        this.userNameText = (TextView) layout_id.findViewById(R.id.value);
        this.nickText = (TextView) layout_nick.findViewById(R.id.value);
        this.phoneText = (TextView) layout_phone.findViewById(R.id.value);

        this.bioSingleText = (IntroTextView) findView(R.id.bio_content_single);
        // When the single-line bio reports more than one line, onBioLineCount switches to the
        // multi-line view.
        this.bioSingleText.setOnLineListener(new IntroTextView.OnLineCountListener() {

            @Override
            public void onLinesChanged(int line) {
                onBioLineCount(line);
            }
        });

        this.bioMultiText = (IntroTextView) findView(R.id.bio_content_mul);
        this.statusTitleText = (TextView) findViewById(R.id.status_title);
        this.statusStickerView = (StickerCustomEmojiView) findViewById(R.id.emoji);
        this.customEmojiView = (StickerCustomEmojiView) findViewById(R.id.custom_emoji);
        this.statusContentText = (TextView) findViewById(R.id.status_content);
        this.statusContentLongText = (TextView) findViewById(R.id.status_content_l);

        this.statusTitleText.setText(R.string.status);
        findViewById(R.id.head_layout).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
        findViewById(R.id.layout_bio).setOnClickListener(this);
        findViewById(R.id.layout_status).setOnClickListener(this);
        findViewById(R.id.email_layout).setOnClickListener(this);

        View add_account = findViewById(R.id.add_account);

        layout_nick.setOnClickListener(this);
        layout_id.setOnClickListener(this);
        layout_qr_code.setOnClickListener(this);
        layout_phone.setOnClickListener(this);
        this.bioMultiText.setOnClickListener(this);
        add_account.setOnClickListener(this);

        // Adding an account is offered only while fewer than three accounts are stored. For
        // example, with 3 accounts the button is gone and with 2 it is visible.
        if (UserAccountManager.getInstance().getAccountCount() >= 3) {
            add_account.setVisibility(View.GONE);
        } else {
            add_account.setVisibility(View.VISIBLE);
        }

        // Remember the available width of the bio row once it has been laid out
        layout_single.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first callback, so the width comes from the
                // first layout only and later size changes are not tracked.
                layout_single.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                bioTextWidth = layout_single.getWidth();
            }
        });

        // Each switch forwards its new state to its own setter: the remote focus setting and the
        // local one.
        this.syncFocusSwitch.setChangedListener(new MNewUISwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(View view, boolean onOff) {
                onSyncFocusChanged(view, onOff);
            }
        });

        this.syncFocusLocalSwitch.setChangedListener(new MNewUISwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(View view, boolean onOff) {
                onSyncFocusLocalChanged(view, onOff);
            }
        });
    }

    /**
     * Redraws every profile row from UserAccountManager2's data. It is called from onCreate, after
     * each successful load and on the self-update event.
     */
    private void refreshUserInfo() {
        this.headImageView.reloadOwnerAvatar(false);
        setTextSafely(this.userNameText, UserAccountManager2.getInstance().getUserName());
        updatePhoneAndEmail(StringHelper.formatPhone(UserAccountManager2.getInstance().getUserAccount2()),
                UserAccountManager2.getInstance().getLoginEmail2(), true, true);

        // The nickname is re-rendered only when it differs from the last shown value.
        if (!TextUtils.equals(UserAccountManager2.getInstance().getNick2(), this.nick)) {
            this.nick = UserAccountManager2.getInstance().getNick2();
            EmojiTextHelper.setEmojiText(this.nickText, this.nick);
        }

        updateBio(UserAccountManager2.getInstance().getBio3());
        updateStatus();
    }

    /**
     * Each boolean decides whether its row is touched. A null or empty value shows that row's add
     * prompt; anything else is shown as is. The attention flags are set at the end from
     * isSessionActive alone, so that result overrides the GONE set in the branches. Example:
     * (\"\", null, true, false) shows the add-phone prompt, leaves the email text unchanged, and
     * both flags end up visible exactly when the session is active.
     */
    private void updatePhoneAndEmail(String phoneNumber, String email, boolean updatePhone, boolean updateEmail) {
        if (updatePhone) {
            if (TextUtils.isEmpty(phoneNumber)) {
                setTextSafely(phoneText, getString(R.string.setting_add_phone));
            } else {
                setTextSafely(phoneText, phoneNumber);
                phoneFlag.setVisibility(View.GONE);
            }
        }

        if (updateEmail) {
            if (TextUtils.isEmpty(email)) {
                setTextSafely(emailText, getString(R.string.setting_add_email));
            } else {
                setTextSafely(emailText, email);
                emailFlag.setVisibility(View.GONE);
            }
        }
        phoneFlag.setVisibility(UserAccountManager2.getInstance().isSessionActive() ? View.VISIBLE : View.GONE);
        emailFlag.setVisibility(UserAccountManager2.getInstance().isSessionActive() ? View.VISIBLE : View.GONE);
    }

    /**
     * Skips the write when either the view or the text is null, which leaves the previous text in
     * place; an empty string is still written.
     */
    private void setTextSafely(final TextView textView, final String textContent) {
        if ((textView != null) && (textContent != null)) {
            textView.setText(textContent);
        }
    }

    /**
     * Shows a status only when the cached profile has a non-empty description and an expiry that
     * is never or in the future; otherwise the row resets to the enter-status prompt. The emoji
     * slot is chosen in this order: a sticker with both file id and key, or an animated sticker;
     * then a custom emoji; then a text emoji joined to the description; then the fixed fallback
     * emoji.
     */
    private void updateStatus() {
        String statusDesc = "";
        int animatedWidth = 0;

        UserInfo userInfo = UserAccountManager2.getInstance().getCachedUserInfo();
        if ((userInfo != null) && (!TextUtils.isEmpty(userInfo.getStatusDesc())) && (DateUtils2.isNeverOrFuture(userInfo.getStatusExpire()))) {
            String duration = "";
            // A status that never expires shows the formatted expiry alone; a dated one is wrapped
            // in the contact_status_until string.
            if (userInfo.getStatusExpire() == StatusEntity.NEVER) {
                duration = DateUtils2.formatExpireTime(userInfo.getStatusExpire());
            } else {
                duration = getString(R.string.contact_status_until,
                        DateUtils2.formatExpireTime(userInfo.getStatusExpire()));
            }

            if (((!TextUtils.isEmpty(userInfo.getStatusStickerFileId()))
                    && (!TextUtils.isEmpty(userInfo.getStatusAesKey())))
                    || (userInfo.getAnimatedSticker() != null)) {
                setStatusEmojiVisibility(true, false);

                StickerInfo statusSticker = new StickerInfo();
                statusSticker.setFileId(userInfo.getStatusStickerFileId());
                statusSticker.setPid(userInfo.getStatusStickerPid());
                statusSticker.setFileDecryptKey(userInfo.getStatusAesKey());
                statusSticker.setAnimatedSticker(userInfo.getAnimatedSticker());
                statusSticker.setWidth(userInfo.getStatusStickerWidth());
                statusSticker.setHeight(userInfo.getStatusStickerHeight());

                this.statusStickerView.setSticker(statusSticker);
                // getWidth returns 0 until the sticker view has been laid out, so the first pass
                // may measure without the sticker's width.
                animatedWidth = this.statusStickerView.getWidth();
                // A leading space is prepended when an image view carries the emoji, while the
                // text-emoji branches join emoji and description through the str_connect format.
                statusDesc = " " + userInfo.getStatusDesc();
            } else if (userInfo.getCustomEmoji() != null) {
                statusDesc = " " + userInfo.getStatusDesc();
                setStatusEmojiVisibility(false, true);
                this.customEmojiView.setCustomEmoji(userInfo.getCustomEmoji().convertRowCustomEmoji());
            } else if (!TextUtils.isEmpty(userInfo.getStatusEmoji())) {
                statusDesc = getString(R.string.str_connect, userInfo.getStatusEmoji(), userInfo.getStatusDesc());
                setStatusEmojiVisibility(false, false);
            } else {
                statusDesc = getString(R.string.str_connect, "💭", userInfo.getStatusDesc());
                setStatusEmojiVisibility(false, false);
            }

            this.statusTitleText.setText(statusDesc);

            // Both widths are measured with the paint of the view that will draw the text.
            // Example: on a 1080-pixel display the limit is 810; a 200-pixel duration, a 500-pixel
            // description and a 150-pixel sticker sum to 850, so the duration moves to the long
            // view.
            float durationWidth = this.statusContentText.getPaint().measureText(duration);
            float statusDescWidth = this.statusTitleText.getPaint().measureText(statusDesc);

            // Move the duration to its own line when the row would take more than three quarters of the screen
            if (durationWidth + statusDescWidth + animatedWidth > ChatViewUtilities.getDisplayWidth(getApplicationContext()) * 3.0f / 4.0f) {
                this.statusContentText.setVisibility(View.GONE);
                this.statusContentLongText.setVisibility(View.VISIBLE);
                this.statusContentLongText.setText(duration);
            } else {
                this.statusContentText.setVisibility(View.VISIBLE);
                this.statusContentLongText.setVisibility(View.GONE);
                this.statusContentText.setText(duration);
            }
        } else {
            this.statusContentText.setText(R.string.enter_status);
            this.statusContentText.setVisibility(View.VISIBLE);
            this.statusContentLongText.setVisibility(View.GONE);
            this.statusTitleText.setText(R.string.status);
            setStatusEmojiVisibility(false, false);
        }

        // The switches follow the cached flags whenever a profile exists, even when no status is
        // shown.
        if (userInfo != null) {
            this.syncFocusLocalSwitch.setCheckedAnimated(userInfo.isReportFocusStatusLocal(), false);
            this.syncFocusSwitch.setCheckedAnimated(userInfo.isReportFocusStatus(), true);
        }
    }

    /**
     * Requests the current user's profile. Success redraws every row; an error is ignored, so the
     * cached values stay on screen. It also asks UserInfoManager2 for privacy settings, passing a
     * null callback.
     */
    private void loadUserInfo() {
        UserAccountManager2.getInstance().loadUserInfo(CurrentUser.getUserId(), false, new UserCallbacks.UserFetchCallback() {

            @Override
            public void onFetched(UserInfo userInfo) {
                refreshUserInfo();
            }

            @Override
            public void onError(UserException exc) {
            }

        });
        UserInfoManager2.getInstance().getPrivacySettings(null);
    }

    private void syncSettings() {
        ReqManager.getInstance(CurrentUser.getUserId()).syncSharedPreferences(CurrentUser.getUserId(), false, false);
    }

    /**
     * Uploads the picked file through updateUserNote, and an empty path is ignored. On success the
     * avatar reloads, a toast shows and USER_UPDATE_PHOTO is posted with the path; on failure the
     * loader hides and the error is toasted.
     */
    private void updateAvatar(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            showLoading();
            UserAccountManager2.getInstance().updateUserNote(filePath, false, new UserCallbacks.UserFetchCallback() {

                @Override
                public void onFetched(UserInfo userInfo) {
                    hideLoading();
                    headImageView.reloadOwnerAvatar(false);
                    PopTipUtils.showShortToastRes(R.string.head_update_success);
                    AppEventPoster.postNamedEvent(CurrentUser.getUserId(), "USER_UPDATE_PHOTO", filePath);
                }

                @Override
                public void onError(UserException exc) {
                    hideLoading();
                    PopTipUtils.showShortToast(exc.getMessage());
                }

            });
        }
    }

    /**
     * An empty nickname is ignored. On success nick and nickText take the new value, the avatar
     * reloads if it has no current resource path, and user_info_updated and USER_UPDATE_NICK are
     * posted with the nickname. On failure the shown nickname is set to CurrentUser's address.
     */
    private void updateNick(String newNick) {
        if (!TextUtils.isEmpty(newNick)) {
            UserAccountManager2.getInstance().updateUserField(newNick, true, new UserCallbacks.UserFetchCallback() {

                @Override
                public void onFetched(UserInfo userInfo) {
                    if (!TextUtils.equals(nick, newNick)) {
                        nick = newNick;
                        EmojiTextHelper.setEmojiText(nickText, nick);
                    }
                    PopTipUtils.showShortToastRes(R.string.update_success);
                    if (TextUtils.isEmpty(headImageView.getCurrentHeadResourcePath())) {
                        headImageView.reloadOwnerAvatar(false);
                    }
                    AppEventPoster.postNamedEvent(CurrentUser.getUserId(), "user_info_updated", newNick);
                    AppEventPoster.postNamedEvent(CurrentUser.getUserId(), "USER_UPDATE_NICK", newNick);
                }

                @Override
                public void onError(UserException exc) {
                    if (!TextUtils.equals(nick, CurrentUser.getUserAddress())) {
                        nick = CurrentUser.getUserAddress();
                        EmojiTextHelper.setEmojiText(nickText, nick);
                    }
                    PopTipUtils.showShortToast(exc.getMessage());
                }
            });
        }
    }

    /**
     * Empty input is ignored. Example: 'Admin_1' lowercases to 'admin_1', which starts with admin,
     * so the rejection toast shows and nothing is sent.
     */
    private void updateUserName(String userName) {
        if (!TextUtils.isEmpty(userName)) {
            // Reserved names and link-like names are rejected locally
            if ((!userName.toLowerCase().startsWith("admin")) && (!LinkHandler.isSchemeLink(userName.toLowerCase()))) {
                showLoading();
                // Two calls are chained. The second starts only after the first succeeds, and the
                // shown name changes only after both succeed; the loader is hidden on every end
                // path.
                UserAccountManager2.getInstance().changePassword(false, userName, new UserCallbacks.UserFetchCallback() {

                    @Override
                    public void onFetched(UserInfo userInfo) {
                        UserAccountManager2.getInstance().updateNickname(userName, false, new UserCallbacks.UserFetchCallback() {

                            @Override
                            public void onFetched(UserInfo userInfo) {
                                hideLoading();
                                userNameText.setText(userName);
                                PopTipUtils.showShortToastRes(R.string.update_success);
                            }

                            @Override
                            public void onError(UserException exc) {
                                hideLoading();
                                PopTipUtils.showShortToast(exc.getMessage());
                            }

                        });
                    }

                    @Override
                    public void onError(UserException exc) {
                        hideLoading();
                        PopTipUtils.showShortToast(exc.getMessage());
                    }

                });
            } else {
                // The message format takes the app name twice.
                PopTipUtils.showShortToast(String.format(StringUtils2.getStringResource(R.string.id_can_not_start),
                        StringUtils2.getStringResource(R.string.app_name), StringUtils2.getStringResource(R.string.app_name)));
            }
        }
    }

    /**
     * Target of the deferred write that updateBio posts to the main handler.
     */
    private void setBioMultiText(String text) {
        this.bioMultiText.setText(text);
    }

    /**
     * Stores the bio and then picks a view. An empty bio shows the enter-bio prompt in the single
     * view. A bio containing a newline goes straight to the multi view. Otherwise
     * StringHelper.getLineCount measures it with the single view's paint against bioTextWidth, and
     * more than one line switches to the multi view.
     */
    private void updateBio(String newBio) {
        this.bio = newBio;
        if (TextUtils.isEmpty(newBio)) {
            this.bioSingleText.setVisibility(View.VISIBLE);
            this.bioMultiText.setVisibility(View.GONE);
            this.bioSingleText.setText(R.string.enter_bio);
            return;
        }

        // Before the first layout callback, the real screen width stands in for the row width.
        if (this.bioTextWidth <= 0) {
            this.bioTextWidth = StatusBarUtil.getRealScreenWidth(getApplicationContext());
        }

        boolean hasEnter = newBio.contains("\n");

        // After the fallback, bioTextWidth stays non-positive only if the screen width came back
        // non-positive, and then text without a newline is shown in the single view.
        if ((this.bioTextWidth > 0) || (hasEnter)) {
            if (hasEnter || (StringHelper.getLineCount(newBio, this.bioSingleText.getPaint(), this.bioTextWidth) > 1)) {
                this.bioSingleText.setVisibility(View.GONE);
                this.bioMultiText.setVisibility(View.VISIBLE);

                if (hasEnter) {
                    this.bioMultiText.setText(newBio);
                } else {
                    // The multi-line text is set on a later main-thread pass instead of
                    // immediately.
                    ApplicationUtil.getMainHandler().post(() -> setBioMultiText(newBio));
                }
            } else {
                this.bioSingleText.setVisibility(View.VISIBLE);
                this.bioMultiText.setVisibility(View.GONE);
                this.bioSingleText.setText(newBio);
            }
        } else {
            this.bioSingleText.setVisibility(View.VISIBLE);
            this.bioMultiText.setVisibility(View.GONE);
            if (TextUtils.isEmpty(newBio)) {
                this.bioSingleText.setText(R.string.enter_bio);
            } else {
                this.bioSingleText.setText(newBio);
            }
        }
    }

    /**
     * Sends the new bio. On success the view is redrawn from the bio in the returned profile, not
     * from the typed text.
     */
    private void saveBio(String newBio) {
        UserAccountManager2.getInstance().updateProfileField(newBio, true, new UserCallbacks.UserFetchCallback() {

            @Override
            public void onFetched(UserInfo userInfo) {
                updateBio(userInfo.getBio());
                PopTipUtils.showShortToastRes(R.string.update_success);
            }

            @Override
            public void onError(UserException exc) {
                PopTipUtils.showShortToast(exc.getMessage());
            }

        });
    }

    /**
     * The first flag shows the sticker view and the second shows the custom emoji view; a false
     * hides its view. Visibility is written only when it changes, and updateStatus never passes
     * both flags as true.
     */
    private void setStatusEmojiVisibility(boolean justEmoji, boolean useExtraEmoji) {
        if (justEmoji && (statusStickerView.getVisibility() != View.VISIBLE)) {
            statusStickerView.setVisibility(View.VISIBLE);
        } else if ((!justEmoji) && (statusStickerView.getVisibility() != View.GONE)) {
            statusStickerView.setVisibility(View.GONE);
        }

        if (useExtraEmoji && (customEmojiView.getVisibility() != View.VISIBLE)) {
            customEmojiView.setVisibility(View.VISIBLE);
        } else if ((!useExtraEmoji) && (customEmojiView.getVisibility() != View.GONE)) {
            customEmojiView.setVisibility(View.GONE);
        }
    }

    /**
     * Switches to the multi view with the stored bio; it is reached when the single view reports
     * more than one line after layout.
     */
    private void showMultiLineBio() {
        this.bioSingleText.setVisibility(View.GONE);
        this.bioMultiText.setVisibility(View.VISIBLE);
        this.bioMultiText.setText(this.bio);
    }

    private void onSyncFocusChanged(View switchView, final boolean isChecked) {
        setReportFocusStatus(isChecked);
    }

    private void onSyncFocusLocalChanged(View switchView, final boolean isChecked) {
        setReportFocusStatusLocal(isChecked);
    }

    /**
     * Does nothing below Android M (API 23). Otherwise it saves the setting remotely. On success
     * the switch takes the new state and, when turning the setting on, the profile is fetched with
     * the current do-not-disturb state before the loader hides. On failure the switch goes back to
     * the opposite of the requested state.
     */
    private void setReportFocusStatus(final boolean isChecked) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return;
        }

        showLoading();
        UserAccountManager2.getInstance().updateAccountSetting(isChecked, new UserCallbacks.UserFetchCallback() {

            @Override
            public void onFetched(UserInfo userInfo) {
                syncFocusSwitch.setCheckedAnimated(isChecked, false);

                boolean originDnd = UserInfoManager2.getInstance().isDoNotDisturbOn();

                if (!isChecked) {
                    hideLoading();
                } else {
                    UserAccountManager2.getInstance().fetchUserInfo(originDnd, new UserCallbacks.UserFetchCallback() {

                        @Override
                        public void onFetched(UserInfo userInfo) {
                            hideLoading();
                        }

                        @Override
                        public void onError(UserException exc) {
                            hideLoading();
                            // This error path checks for a null exception before reading its
                            // message.
                            if (exc != null) {
                                PopTipUtils.showShortToast(exc.getMessage());
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(UserException exc) {
                hideLoading();
                PopTipUtils.showShortToast(exc.getMessage());
                syncFocusSwitch.setCheckedAnimated(!isChecked, false);
            }

        });
    }

    /**
     * Nothing is saved below Android M. The choice is written to user preferences first, whatever
     * the remote outcome. Turning it on syncs with the current do-not-disturb state. Turning it
     * off syncs only if the cached profile has focus status on. In each branch the cached local
     * flag ends equal to the new state whether or not the sync succeeds. With no cached profile
     * and the switch off, only the preference is written.
     */
    private void setReportFocusStatusLocal(boolean isChecked) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return;
        }

        UserSpManager.getInstance().setCurrentConfigBoolean("SHARE_KEY_REPORT_FOCUS_STATUS", isChecked);

        // The profile is captured before the async calls, so the callbacks update this same object
        // even if the cached profile is replaced meanwhile.
        final UserInfo userInfo = UserAccountManager2.getInstance().getCachedUserInfo();
        if (isChecked) {
            boolean originDnd = UserInfoManager2.getInstance().isDoNotDisturbOn();
            UserAccountManager2.getInstance().syncUserRemote(originDnd, true, false, new UserCallbacks.UserFetchCallback() {

                @Override
                public void onFetched(UserInfo updatedInfo) {
                    if (userInfo != null) {
                        userInfo.setReportFocusStatusLocal(true);
                    }
                }

                @Override
                public void onError(UserException exc) {
                    if (userInfo != null) {
                        userInfo.setReportFocusStatusLocal(true);
                    }
                }
            });
        } else if (userInfo == null) {
            return;
        } else if (userInfo.isFocusStatus()) {
            UserAccountManager2.getInstance().syncUserRemote(false, false, true, new UserCallbacks.UserFetchCallback() {

                @Override
                public void onFetched(UserInfo updatedInfo) {
                    userInfo.setReportFocusStatusLocal(false);
                }

                @Override
                public void onError(UserException exc) {
                    userInfo.setReportFocusStatusLocal(false);
                }

            });
        } else {
            userInfo.setReportFocusStatusLocal(false);
        }
    }

    /**
     * Only switches to the multi-line view; a count of 1 or less leaves the current view
     * unchanged.
     */
    private void onBioLineCount(int lineCount) {
        if (lineCount > 1) {
            showMultiLineBio();
        }
    }
}
