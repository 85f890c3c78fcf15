/*
 * Edits the current user's status: a preset emoji or sticker chosen from a four-column grid, a
 * text message, an expiry, a busy flag, and who may see it. Pending edits are held in
 * statusEntity, currentMessage and expireTime. statusChanged marks unsaved edits, and together
 * with the entity having an emoji or sticker it enables Save through isStatusEditable. saveStatus
 * copies the pending fields into the entity and sends it through UserInfoManager2, while
 * clearStatus resets the status remotely and then locally. statusUpdated records a change made on
 * the server, so finish() returns RESULT_OK to the caller. onCreate runs initViews before initData
 * because initData fills the views found there.
 */
package com.im.user.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.common.CustomException.ResponseException;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.view.tintview.TintTextView;
import com.im.common.widget.MNewUISwitchButton;
import com.im.common.widget.imageview.HeadImageView;
import com.im.main.CurrentUser;
import com.im.search.chat.calendar.WrapContentGridLayoutManager;
import com.im.setting.manager.SettingManager;
import com.im.setting.privacy.PrivacySetting;
import com.im.setting.privacy.ui.SettingLastSeenOrStatusActivity;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserInfo;
import com.im.user.uinfo.UserInfoManager2;
import com.lorrotor.utilities.BaseAndroidUtilities;

import app.user.callback.UserCallbacks;
import im.UserStatus;
import im.user.ListPrivacySettingsResp;
import im.user.UserRange;

public class StatusActivity extends BaseUI implements View.OnClickListener {

    private static final String TAG = "StatusActivity";

    private HeadImageView avatarView;
    private TextView nameView;
    private TextView statusText;

    private TextView messageText;
    private TextView timeText;
    private TextView seeText;

    private MNewUISwitchButton busySwitch;
    private TintTextView saveButton;

    private StatusTimeDialog statusPicker;
    private StatusAdapter statusAdapter;

    private String currentMessage;
    /**
     * Starts at -1. initData replaces it with the stored expiry, the time picker with its chosen
     * expiry, and a successful clear with 0.
     */
    private long expireTime = -1L;
    /**
     * Set by any local edit and cleared only when the selected preset is tapped again. It gates
     * Save together with the entity check.
     */
    private boolean statusChanged;
    /**
     * Set after a save or clear succeeds on the server, or from StatusListActivity's result.
     * finish() reads it to decide whether to report RESULT_OK.
     */
    private boolean statusUpdated;

    private StatusEntity statusEntity;

    /**
     * Request code for StatusListActivity. onActivityResult also handles codes 1000 (edited
     * message) and 11 (visibility rule).
     */
    private final int REQUEST_STATUS = 17;

    /**
     * An enabled Save uses the user's theme color, and a disabled one uses the secondary title
     * color.
     */
    private void updateSaveButton() {
        boolean isEditable = isStatusEditable();
        saveButton.setEnabled(isEditable);
        if (isEditable) {
            saveButton.setTextColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
        } else {
            saveButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.title_font_secondary));
        }
    }

    private void updateStatusAdapter(UserInfo userInfo) {
        if (statusAdapter == null || userInfo == null) {
            return;
        }
        // The selection is reset before the list is rebuilt, so no stale position points into the
        // new list. The list includes a "More" item whose isMore flag opens StatusListActivity.
        statusAdapter.setSelectedPosition(-1);
        statusAdapter.setStatuses(UserInfoManager2.getInstance().buildStatusList(userInfo, getString(R.string.more)));
    }

    private void updateStatus(UserInfo userInfo) {
        if (userInfo == null) {
            LogUtils.error(TAG, "updateStatus error,userInfo is null");
            return;
        }
        avatarView.reloadOwnerAvatar(true);
        updateStatusAdapter(userInfo);
        setMessage(userInfo.getStatusMessage());
        timeText.setText(UserInfoManager2.getInstance().formatStatusExpire(userInfo.getStatusExpire()));
        busySwitch.setChecked(userInfo.isStatusBusy(), false);
        // statusEntity is only created here when it is still null. Callers that need it rebuilt
        // from fresh user info call init themselves first, as onActivityResult does.
        if (statusEntity == null) {
            statusEntity = new StatusEntity();
            statusEntity.init(userInfo);
        }
    }

    private void applyStatusEntity(StatusEntity entity) {
        if (entity == null) {
            return;
        }
        // Called when the time picker saves. A custom time shows the entity's time string, and a
        // preset shows its content text.
        statusChanged = true;
        timeText.setText(entity.isCustomTime ? entity.timeStr : entity.getContent());
        expireTime = entity.expire;
        updateSaveButton();
    }

    private void clearStatus() {
        // On success, the local entity and all views are reset. On error only a toast appears, and
        // the local state is left unchanged.
        UserAccountManager2.getInstance().clearStatus(true, false, new UserCallbacks.ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                statusUpdated = true;
                if (statusEntity != null) {
                    statusEntity.clear();
                }
                PopTipUtils.showShortToastRes(R.string.status_clear);
                resetStatusViews();
            }

            @Override
            public void onError(ResponseException e) {
                PopTipUtils.showShortToast(e.getMessage());
            }
        });
    }

    private void resetStatusViews() {
        currentMessage = null;
        // 0 after a clear, unlike the initial -1, which marks an expiry that was never loaded.
        expireTime = 0L;
        statusText.setText("");
        messageText.setText(R.string.none);
        timeText.setText(R.string.never);
        busySwitch.setChecked(false, false);
        statusAdapter.clearSelection();
    }

    private void onStatusItemClick(int position, StatusEntity data) {
        if (data.isMore) {
            startActivityForResult(new Intent(this, StatusListActivity.class), REQUEST_STATUS);
            return;
        }
        // The position returned by takeSelectedPosition is compared with the tapped one. The
        // bounds checks skip the refresh when it is -1 or out of range. For example, with 2
        // selected, tapping 5 selects 5 and redraws both; tapping 5 again deselects it.
        int selectedPosition = statusAdapter.takeSelectedPosition();
        if (selectedPosition == position) {
            if (selectedPosition >= 0 && selectedPosition < statusAdapter.getItemCount()) {
                statusAdapter.notifyItemChanged(selectedPosition);
            }
            // Deselecting empties the entity, clears statusChanged and removes the avatar preview,
            // so Save disables until something is changed again.
            statusEntity.clear();
            statusChanged = false;
            statusAdapter.clearSelection();
            avatarView.setUserStatus(false, null);
            updateSaveButton();
        } else {
            statusAdapter.setSelectedPosition(position);
            if (selectedPosition >= 0 && selectedPosition < statusAdapter.getItemCount()) {
                statusAdapter.notifyItemChanged(selectedPosition);
            }
            statusAdapter.notifyItemChanged(position);
            statusEntity.update(data);
            statusEntity.addCustomData(UserAccountManager2.getInstance().getUserInfo());
            statusChanged = true;
            // The avatar previews the chosen status once the item reports its UserStatus through
            // onUserStatusSelected.
            data.getUserStatus(this::onUserStatusSelected);
            updateSaveButton();
        }
    }

    private void initData() {
        UserInfo userInfo = UserAccountManager2.getInstance().getUserInfo();
        if (userInfo == null) {
            LogUtils.error(TAG, "initData error,userInfo is null");
            return;
        }
        nameView.setText(userInfo.getNick());
        // The visibility label fills in asynchronously through onPrivacyLoaded, and a null
        // response leaves it blank.
        UserInfoManager2.getInstance().getPrivacySettings(this::onPrivacyLoaded);
        // expireTime is taken from user info only when the entity is created here, so a pending
        // expiry is not overwritten.
        if (statusEntity == null) {
            statusEntity = new StatusEntity();
            statusEntity.init(userInfo);
            expireTime = userInfo.getStatusExpire();
        }
        updateStatus(userInfo);
    }

    private void initViews() {
        int titleRes = R.string.status;
        TitleBarBuilder titleBar = new DefaultTitleBarBuilder();
        titleBar.titleRes = titleRes;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, titleBar);

        avatarView = findViewById(com.dorlalor.im.R.id.avatar);
        nameView = findViewById(com.dorlalor.im.R.id.name);
        statusText = findViewById(R.id.status);
        RecyclerView recyclerView = findViewById(R.id.status_content);
        busySwitch = findViewById(R.id.switch_busy);
        View clearStatus = findViewById(R.id.clear_status);

        saveButton = (TintTextView) findView(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        saveButton.setText(R.string.common_save);
        saveButton.setTextTint(false);
        saveButton.setOnClickListener(this);

        messageText = findViewById(R.id.message_content);
        timeText = findViewById(R.id.time_content);
        seeText = findViewById(R.id.see_content);

        findViewById(R.id.layout_message).setOnClickListener(this);
        findViewById(R.id.layout_time).setOnClickListener(this);
        findViewById(R.id.layout_see).setOnClickListener(this);
        clearStatus.setOnClickListener(this);
        busySwitch.setChangedListener(this::onBusyChanged);

        WrapContentGridLayoutManager layoutManager = new WrapContentGridLayoutManager(this, 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemViewCacheSize(0);
        recyclerView.setAdapter(statusAdapter = new StatusAdapter());
        // Spacing above every row after the first
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // In the four-column grid, positions 0 to 3 form the first row, so position 4 is
                // the first item to get the 10 dp top offset.
                if (parent.getChildAdapterPosition(view) > 3) {
                    outRect.top = BaseAndroidUtilities.dp(10.0F);
                }
            }
        });
        statusAdapter.setOnItemClickListener(this::onStatusItemClick);
    }

    /**
     * Requires all three conditions. For example, a message or busy change alone cannot be saved
     * unless the entity also has an emoji or sticker.
     */
    private boolean isStatusEditable() {
        return statusEntity != null && statusEntity.hasEmojiOrSticker() && statusChanged;
    }

    private void onUserStatusSelected(UserStatus userStatus) {
        avatarView.setUserStatus(false, userStatus);
    }

    private void onPrivacyLoaded(ListPrivacySettingsResp resp) {
        if (resp == null) {
            return;
        }
        // The label shows the rule name for the server's show-user-status rule value.
        seeText.setText(PrivacySetting.getRuleName(resp.getShowUserStatus().getRuleValue()));
    }

    /**
     * Toggling busy counts as an edit even when the switch ends up in its starting state.
     */
    private void onBusyChanged(View v, boolean isChecked) {
        statusChanged = true;
        updateSaveButton();
    }

    private void openLastSeenSetting(ListPrivacySettingsResp resp) {
        // A null response means the settings could not be loaded, so an error toast is shown and
        // the visibility screen is not opened.
        if (resp == null) {
            PopTipUtils.showShortToastRes(R.string.common_data_error);
            return;
        }
        // A chosen rule comes back to the requestCode 11 branch of onActivityResult as a UserRange
        // in the "data" extra.
        SettingLastSeenOrStatusActivity.start(
                this,
                11,
                resp.getShowUserStatus(),
                11
        );
    }

    private void saveStatus() {
        // Guarded again because a click can arrive while the button state is being updated.
        if (!isStatusEditable()) {
            return;
        }
        // The pending expiry, busy switch and message are copied into the entity only at save
        // time. Until then they live in fields and views.
        statusEntity.expire = expireTime;
        statusEntity.busy = busySwitch.isChecked();
        statusEntity.message = currentMessage;
        UserInfoManager2.getInstance().setUserStatus(statusEntity, true, new UserCallbacks.ResultCallback<Object>() {

            @Override
            public void onSuccess(Object data) {
                // statusUpdated is set before finish() so that the override reports RESULT_OK.
                statusUpdated = true;
                PopTipUtils.showDefaultLoadingDialog();
                finish();
            }

            @Override
            public void onError(ResponseException e) {
                PopTipUtils.showShortToast(e.getMessage());
            }
        });
    }

    /**
     * statusText shows the raw message, while the message row shows the "none" placeholder when it
     * is empty or null.
     */
    private void setMessage(String message) {
        this.currentMessage = message;
        statusText.setText(message);
        if (TextUtils.isEmpty(message)) {
            messageText.setText(R.string.none);
        } else {
            messageText.setText(message);
        }
    }

    private void showStatusPicker() {
        // The dialog is created once with its save listener and reused. A second tap while it is
        // showing does nothing.
        if (statusPicker == null) {
            statusPicker = new StatusTimeDialog(this);
            statusPicker.setOnSaveListener(this::applyStatusEntity);
        }
        if (!statusPicker.isShowing()) {
            statusPicker.show();
        }
    }

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, StatusActivity.class), requestCode);
    }

    @Override
    public void finish() {
        // Without a server-side change the activity's default result is left, which is
        // RESULT_CANCELED.
        if (statusUpdated) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_STATUS) {
            // This overwrites statusUpdated with the list screen's flag. If it is true, the
            // entity, expiry and views are rebuilt from the refreshed user info.
            statusUpdated = data.getBooleanExtra("EXTRA_STATUS_UPDATED", false);
            if (statusUpdated) {
                UserInfo userInfo = UserAccountManager2.getInstance().getUserInfo();
                statusEntity.init(userInfo);
                expireTime = userInfo.getStatusExpire();
                updateStatus(userInfo);
            }
        } else if (requestCode == 1000) {
            // A null message is treated as empty. A result equal to the current message is not
            // counted as an edit.
            String message = data.getStringExtra("result");
            if (message == null) {
                message = "";
            }
            if (TextUtils.equals(message, currentMessage)) {
                return;
            }
            statusChanged = true;
            setMessage(message);
            updateSaveButton();
        } else if (requestCode == 11) {
            UserRange userRange = (UserRange) data.getSerializableExtra("data");
            if (userRange != null) {
                seeText.setText(PrivacySetting.getRuleName(userRange.getRuleValue()));
                // The new visibility rule is shown at once and written to the privacy settings
                // directly, separately from Save.
                UserInfoManager2.getInstance().updatePrivacySettings(ListPrivacySettingsResp.newBuilder().setShowUserStatus(userRange).build());
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // The Save text view, clear, message, visibility and time rows all share this handler.
        // Other ids are ignored.
        switch (v.getId()) {
            case com.dorlalor.im.R.id.action_bar_right_clickable_textview:
                saveStatus();
                break;
            case R.id.clear_status:
                clearStatus();
                break;
            case R.id.layout_message:
                UserProfileEditItemActivity.openForResult(
                        this,
                        6,
                        currentMessage
                );
                break;
            case R.id.layout_see:
                UserInfoManager2.getInstance().getPrivacySettings(this::openLastSeenSetting);
                break;
            case R.id.layout_time:
                showStatusPicker();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);
        initViews();
        initData();
    }
}
