/*
 * A centered logout confirmation whose text depends on how many devices the user is signed in on.
 * The constructor either fixes the count at 5 (simple mode or a suspended user) or fetches it from
 * SettingManager. Until the count arrives, show() displays a loading tip and re-posts itself every
 * 200 ms. With more than one device only the message changes. Otherwise extra rows, a
 * device-settings link and a checkbox appear, and confirm stays disabled until the box is checked.
 * Confirm dismisses the dialog and then calls the listener's onSuccess.
 */
package com.im.common.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zenlenix.BaseDialog;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NoDoubleClickUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.common.util.ScreenUtils;
import com.im.common.view.tintview.ShapeDrawables;
import com.im.common.widget.imageview.HeadImageView;
import com.im.setting.SettingDevicesActivity;
import com.im.setting.appearance.AppearanceHelper;
import com.im.setting.manager.SettingManager;
import com.im.user.TargetIntent;
import com.im.user.UserIntentHelper;
import com.im.user.uinfo.UserInfo;

import app.user.callback.CallJoinCallback;

public class LogoutDialog extends BaseDialog {
    private final UserInfo userInfo;
    private final boolean hideAvatar;
    private HeadImageView avatar;
    private TextView messageView;
    private TextView rightButton;
    private View leftButton;
    private TextView addDeviceView;
    private View itemsLayout;
    private View dividerView;
    private CheckBox ignoreCheckBox;
    private TextView messageView2;
    private CallJoinCallback logoutListener;
    private boolean tipShown;
    private boolean devicesLoaded;
    private int deviceCount;

    public LogoutDialog(@NonNull Context context, UserInfo userInfo, boolean hideAvatar) {
        this(context, userInfo, hideAvatar, false);
    }

    public LogoutDialog(@NonNull Context context, UserInfo userInfo, boolean hideAvatar, boolean simple) {
        super(context, R.style.Dialog);
        this.userInfo = userInfo;
        this.hideAvatar = hideAvatar;
        // Views are not found yet at this point, so this call returns at once; the binding that
        // takes effect runs in onCreate.
        bindContent();
        if (simple || userInfo.isSuspended()) {
            // 5 is above the "more than one device" threshold in refreshView, so these cases get
            // the plain message with no extra rows.
            deviceCount = 5;
            devicesLoaded = true;
        } else {
            loadDevices();
        }
    }

    private void bindContent() {
        // avatar stays null until initViews runs in onCreate, which makes this a no-op when called
        // from the constructor.
        if (avatar == null || userInfo == null) {
            return;
        }
        if (!hideAvatar) {
            avatar.setVisibility(View.VISIBLE);
            avatar.loadLoginAvatar(false, userInfo);
        } else {
            avatar.setVisibility(View.GONE);
        }
        rightButton.setOnClickListener(this::onConfirmClick);
        leftButton.setOnClickListener(this::onCancelClick);
        refreshView();
    }

    private void initViews() {
        avatar = findViewById(com.dorlalor.im.R.id.avatar);
        messageView = findViewById(R.id.message);
        addDeviceView = findViewById(R.id.add_device);
        dividerView = findViewById(R.id.divider_hor_up);
        ignoreCheckBox = findViewById(R.id.check_ignore);
        itemsLayout = findViewById(R.id.layout_items);
        messageView2 = findViewById(R.id.message_2);

        addDeviceView.setSelected(true);
        rightButton = findViewById(R.id.btn_right);
        leftButton = findViewById(R.id.btn_left);

        AppearanceHelper.setTextScale(messageView, 1f);
        AppearanceHelper.setTextScale(addDeviceView, 1f);
        AppearanceHelper.setTextScale(ignoreCheckBox, 1f);
        AppearanceHelper.setTextScale(findViewById(R.id.item_note), 1f);
        AppearanceHelper.setTextScale(findViewById(R.id.item_cloud), 1f);
        AppearanceHelper.setTextScale(findViewById(R.id.item_reminder), 1f);
        AppearanceHelper.setTextScale(findViewById(R.id.item_remark), 1f);
        AppearanceHelper.setTextScale(findViewById(R.id.item_encrypt_g), 1f);
        AppearanceHelper.setTextScale(findViewById(R.id.item_encrypt), 1f);
        AppearanceHelper.setTextScale(findViewById(R.id.message_2), 1f);
    }

    private void onConfirmClick(View v) {
        // Returns early when NoDoubleClickUtils reports a repeated tap, so the listener fires once
        // per tap burst.
        if (NoDoubleClickUtils.isDoubleClick()) {
            return;
        }
        dismiss();
        if (logoutListener != null) {
            logoutListener.onSuccess();
        }
        NoDoubleClickUtils.isDoubleClick();
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The layout must be set before initViews, because findViewById searches the inflated
        // content.
        setContentView(R.layout.dialog_logout);
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            // Width is 90% of the display, e.g. 1080 px gives 972 px; height wraps the content.
            window.setLayout((int) (ScreenUtils.getDisplayWidth(getContext()) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        initViews();
        bindContent();
    }

    public void setLogoutListener(CallJoinCallback logoutListener) {
        this.logoutListener = logoutListener;
    }

    @Override
    public void show() {
        // Wait until the device count is known before showing
        if (!devicesLoaded) {
            // Each retry passes through here, but markTipShown shows the loading tip only on the
            // first pass.
            markTipShown();
            if (avatar != null) {
                // The retry re-enters show(), so this loops every 200 ms with no limit until
                // devicesLoaded turns true. It posts to avatar once views exist, and otherwise to
                // the main handler.
                avatar.postDelayed(this::show, 200);
            } else {
                ApplicationUtil.getMainHandler().postDelayed(this::show, 200);
            }
            return;
        }
        // Closes the loading tip only if this dialog opened it, then shows the dialog.
        reportTipClosed();
        super.show();
    }

    private void onDeviceClick(View v) {
        dismiss();
        TargetIntent intent = new TargetIntent(SettingDevicesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Opens device settings inside the main activity for this dialog's user.
        UserIntentHelper.startMainActivity(getContext(), userInfo.getUserId(), intent);
    }

    private void onIgnoreChecked(CompoundButton buttonView, boolean isChecked) {
        setConfirmEnabled(isChecked);
    }

    private void loadDevices() {
        devicesLoaded = false;
        // devicesLoaded is cleared first so show() keeps waiting. The result arrives in
        // onDevicesLoaded.
        SettingManager.getInstance(userInfo.getUserId()).fetchDeviceCount(this::onDevicesLoaded);
    }

    private void onDevicesLoaded(Integer count) {
        // Records the count and marks it loaded. refreshView then redraws only if the views
        // already exist, and onCreate covers the other case.
        deviceCount = count;
        devicesLoaded = true;
        LogUtils.error("APP_USER_DEBUG_TAG_",
                            "debug_logout userId = " + userInfo.getUserId() + " devices = " + count);
        refreshView();
    }

    private void refreshView() {
        // If the count is still pending, for example when onCreate runs before the callback,
        // another fetch is started and the callback redraws later.
        if (!devicesLoaded) {
            loadDevices();
            return;
        }
        if (avatar == null) {
            return;
        }
        // For example, a count of 2 shows log_out_tip with the app name. A count of 1 or 0 shows
        // the warning rows, the checkbox and the lot_out_only_tip text.
        if (deviceCount > 1) {
            String app = ApplicationUtil.getResString(R.string.app_name);
            messageView.setText(ApplicationUtil.getResStringFormatted(R.string.log_out_tip, app));
        } else {
            addDeviceView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            ignoreCheckBox.setVisibility(View.VISIBLE);
            itemsLayout.setVisibility(View.VISIBLE);
            messageView2.setVisibility(View.VISIBLE);
            itemsLayout.setBackground(ShapeDrawables.roundRectWithColorRes(16, R.color.color_10_909399));
            // Confirm starts disabled here. onIgnoreChecked enables it when the box is checked and
            // disables it again when unchecked.
            setConfirmEnabled(false);
            addDeviceView.setOnClickListener(this::onDeviceClick);
            ignoreCheckBox.setOnCheckedChangeListener(this::onIgnoreChecked);
            messageView.setText(R.string.lot_out_only_tip);
        }
    }

    private void markTipShown() {
        // Keeps the loading tip from being opened again on later show() retries; reportTipClosed
        // depends on this flag.
        if (tipShown) {
            return;
        }
        tipShown = true;
        PopTipUtils.showDefaultLoadingDialog();
    }

    private void setConfirmEnabled(boolean enabled) {
        // Enabled and clickable are switched together, and the text color signals which state the
        // button is in.
        rightButton.setEnabled(enabled);
        rightButton.setClickable(enabled);
        if (enabled) {
            rightButton.setTextColor(ContextCompat.getColor(getContext(), R.color.negative));
        } else {
            rightButton.setTextColor(ContextCompat.getColor(getContext(), R.color.font_special_disable));
        }
    }

    private void reportTipClosed() {
        if (tipShown) {
            PopTipUtils.dismissLoadingDialogAsync();
        }
    }
}
