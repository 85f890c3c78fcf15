/*
 * Device management screen listing the account's devices, merged from the sealed list and the
 * regular list, sorted newest first and turned into typed rows for SettingDevicesAdapter. The list
 * is drawn from cached data on start, and later redraws come from the "devices_change" event
 * handler. Revoking follows a fixed chain: confirm dialog fills pendingDeleteIds, a password is
 * obtained through fetchSetting (possibly via SettingPasswordActivity and onActivityResult request
 * 3003), then setDevicesPermission reports to onBindResult. When opened with startForBind, the
 * screen finishes with a bind result once the remaining devices fall below the device level.
 */
package com.im.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NoDoubleClickUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.event.EventActionManager;
import com.zenlenix.utils.event.EventHandler;
import com.im.R;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.dialog.BottomItemDialog;
import com.im.common.dialog.CommonDialog;
import com.im.common.qrcode.ScanCodeActivity;
import com.im.common.util.ChatViewUtilities;
import com.im.common.util.ShareUtils;
import com.im.contact.utils.ContactUtils;
import com.im.main.CurrentUser;
import com.im.setting.adapter.SettingDevicesAdapter;
import com.im.setting.adapter.SettingMultipleItem;
import com.im.setting.manager.SettingDisplayUtil;
import com.im.setting.manager.SettingManager;
import com.im.setting.paperkey.PaperKeyDialog;
import com.im.setting.search.AbstractSearchableSettingsActivity;
import com.im.setting.search.Setting;
import com.im.user.paperkey.PaperKeyManager;
import com.im.user.setting.SettingPasswordActivity;
import com.im.user.uinfo.UserAccountManager2;
import com.util.DialogListeners;

import im.Device;
import im.user.GetVerificationSettingResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 设备管理
 */
public class SettingDevicesActivity extends AbstractSearchableSettingsActivity implements DeviceDetailDialog.DeviceActions, PrivacySettingListener {
    /**
     * Request code for startForBind, and also the result code passed to setResult in
     * finishWithBindResult, so callers must check for this value rather than RESULT_OK.
     */
    public static final int REQUEST_BIND_DEVICE = 2;

    public static final String EXTRA_IS_BIND = "is_bind";
    public static final String EXTRA_BIND_PASSWORD = "bind_password";
    public static final String EXTRA_BIND_RESULT = "bind_result";

    private SettingManager settingManager;
    private PaperKeyManager paperKeyManager;
    private PaperKeyDialog paperKeyDialog;

    RecyclerView recyclerView;
    SettingDevicesAdapter adapter;

    private boolean isBindMode = false;
    /**
     * Set after the first successful password prompt and reused, so later revokes in the same
     * screen skip the prompt; it is also returned in the bind result.
     */
    private String bindPassword;

    /**
     * Set by terminateDevice and answered true in onBindResult or false in cancelBind.
     */
    private CallbackUtils.Callback2<Boolean> bindCallback;
    /**
     * Holds the latest fetchSetting callback so onActivityResult can complete it when the password
     * screen returns with request 3003.
     */
    private CallbackUtils.BiCallback<Boolean, String> passwordCallback;

    private List<Device> primaryDevices;
    private List<Device> secondaryDevices;
    private EventActionManager.Observer devicesChangeSubscription;

    /**
     * Ids chosen in the latest revoke confirmation; cleared on each confirm and read by
     * deleteDevices and isUnderLimitAfterRemoval.
     */
    private final List<Integer> pendingDeleteIds = new ArrayList<>();

    /**
     * Orders newer devices first: create times 200 and 100 give -1, so 200 sorts ahead; equal
     * times give 0, and Collections.sort being stable keeps their input order.
     */
    private static int compareByCreateTimeDesc(Device d1, Device d2) {

        if (d1.getCreateTime() == d2.getCreateTime()) {
            return 0;
        }

        return d1.getCreateTime() > d2.getCreateTime() ? -1 : 1;
    }

    private void onItemChildClick(Integer adapter, View v, SettingMultipleItem item) {
        // Repeated taps on the same view are dropped, keyed by the view's hash code.
        if (NoDoubleClickUtils.isDoubleClickId(v.hashCode())) {
            return;
        }

        if (v.getId() == R.id.tv_get_app) {
            ShareUtils.shareContent(
                    this,
                    false,
                    String.format(
                            getResources().getString(R.string.more_share_tips),
                            ChatViewUtilities.getAppName(this),
                            "https://messenger.example"
                    )
            );
        } else if (v.getId() == R.id.remove_iv) {
            settingManager.setShowLostHint(false);
        } else if (4 == item.getItemType()) {
            if ((Integer) item.getData() == 0) {
                if (!canAddDevice()) {
                    PopTipUtils.showShortToastRes(R.string.exceed_limit);
                    return;
                }
                ScanCodeActivity.launchFromPage(v.getContext(), false, "FROM_PAGE_DEVICE");
            } else {
                showPaperKeyMenu(v);
            }
        } else if (6 == item.getItemType()) {
            showDeviceOptionsMenu(v.getContext());
        } else if (v.getId() == R.id.devices_content) {
            // Tapping the row body opens the detail dialog; the flag says whether the row is the
            // current device (type 1). Other child clicks fall through to the revoke dialog.
            new DeviceDetailDialog(v.getContext(), (Device) item.getData(), 1 == item.getItemType()).show();
        } else {
            Device device = (Device) item.getData();
            // On the current device's row (type 1) revoke means revoking all other devices; on any
            // other row it means revoking that one device.
            showRevokeDialog(1 == item.getItemType(), device);
        }
    }

    private void onLimitDialogConfirm(DialogInterface dialog, int which) {
        cancelBind();
    }

    /**
     * On success, a PaperKeyManager instance is released and dropped when sealed keys were
     * deleted, so getPaperKeyManager builds a new one next time. In bind mode the screen finishes
     * with true only if the remaining count is now under the level; otherwise it stays open. The
     * restriction error shows a dialog whose OK cancels the bind; other errors toast and cancel
     * immediately.
     */
    private void onBindResult(boolean deleteSealedKeys, Boolean success, Integer err) {
        if (success) {
            if (deleteSealedKeys && paperKeyManager != null) {
                PaperKeyManager.releaseInstance(CurrentUser.getUserId());
                paperKeyManager = null;
            }
            if (isBindMode) {
                if (isUnderLimitAfterRemoval()) {
                    finishWithBindResult(true);
                }
            }
            if (bindCallback != null) {
                bindCallback.onCallBack(true);
            }
        } else {
            if (err == im.Error.DEVICE_UNDER_RESTRICTION.getNumber()) {
                new CommonDialog.Builder(this)
                        .setTitleRes(R.string.ac_warning)
                        .setMessageRes(R.string.device_48_hours_tip)
                        .setLeftButtonLabel(null)
                        .setRightButtonAction(R.string.ok, this::onLimitDialogConfirm)
                        .build()
                        .show();
            } else {
                PopTipUtils.showShortToastRes(R.string.str_option_fail);
                cancelBind();
            }
        }
    }

    private void onPaperKeyOption(Integer position) {
        // The chosen menu value is passed straight to loadDevices.
        settingManager.loadDevices(position);
    }

    private void onPaperKeyDismiss(DialogInterface dialog) {
        // The dialog reference is dropped on every dismiss so the next showPaperKeyMenu builds a
        // new dialog; the list is refreshed only when the dialog reports it finished.
        if (paperKeyDialog.isDone()) {
            refreshDevices();
        }
        paperKeyDialog = null;
    }

    private static void onDialogNoop(DialogInterface dialog, int which) {
    }

    /**
     * Ignored once the activity is gone. On success with a GetVerificationSettingResp, the setting
     * is stored, and email verification opens the password screen for request 3003; otherwise the
     * callback gets true with an empty password. A success with any other response type leaves the
     * callback uncalled. On failure the decision falls back to the account's cached password and
     * email state.
     */
    private void onVerificationResult(CallbackUtils.BiCallback<Boolean, String> callback, Boolean success, Object response) {
        if (ContactUtils.isActivityGone(this)) {
            return;
        }
        if (success) {
            if (response instanceof GetVerificationSettingResp) {
                GetVerificationSettingResp verificationSettingResponse = (GetVerificationSettingResp) response;
                boolean emailEnabled = verificationSettingResponse.getEnabled();
                String email = verificationSettingResponse.getEmail();
                UserAccountManager2.getInstance().updateVerificationSetting(verificationSettingResponse);
                if (emailEnabled) {
                    SettingPasswordActivity.startWithEmailForResult(
                            SettingDevicesActivity.this,
                            16,
                            email,
                            13,
                            3003
                    );
                } else {
                    CallbackUtils.callBi(callback, true, "");
                }
            }
        } else {
            if (UserAccountManager2.getInstance().isPasswordEnabled()) {
                SettingPasswordActivity.startWithEmailForResult(
                        SettingDevicesActivity.this,
                        16,
                        UserAccountManager2.getInstance().getEmail(),
                        13,
                        3003
                );
            } else {
                CallbackUtils.callBi(callback, true, "");
            }
        }
    }

    /**
     * The caller receives both whether binding succeeded and the password used for revoking.
     */
    private void finishWithBindResult(boolean result) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_BIND_RESULT, result);
        intent.putExtra(EXTRA_BIND_PASSWORD, bindPassword);
        setResult(REQUEST_BIND_DEVICE, intent);
        finish();
    }

    private void setupItemClickListener() {
        adapter.setItemClickListener(this::onItemChildClick);
    }

    /**
     * Sends the current pendingDeleteIds with the cached password; the outcome goes to
     * onBindResult along with whether sealed keys were part of the deletion.
     */
    private void deleteDevices(boolean deleteSealedKeys) {
        settingManager.setDevicesPermission(
                pendingDeleteIds,
                bindPassword,
                (s, err) -> onBindResult(deleteSealedKeys, s, err)
        );
    }

    /**
     * Used on every failed or cancelled bind: finishes with false in bind mode and tells any
     * waiting detail-dialog callback false.
     */
    private void cancelBind() {
        if (isBindMode) {
            finishWithBindResult(false);
        }
        if (bindCallback != null) {
            bindCallback.onCallBack(false);
        }
    }

    /**
     * Five entries, labelled with getMuteDurationText for values 1 to 4 and then 0; the tapped
     * value reaches onPaperKeyOption.
     */
    private void showDeviceOptionsMenu(Context context) {
        BottomItemDialog.Builder builder = new BottomItemDialog.Builder(this);
        CallbackUtils.Callback2<Integer> listener = this::onPaperKeyOption;
        builder.addItem(1, SettingDisplayUtil.getMuteDurationText(context, 1), listener);
        builder.addItem(2, SettingDisplayUtil.getMuteDurationText(context, 2), listener);
        builder.addItem(3, SettingDisplayUtil.getMuteDurationText(context, 3), listener);
        builder.addItem(4, SettingDisplayUtil.getMuteDurationText(context, 4), listener);
        builder.addItem(0, SettingDisplayUtil.getMuteDurationText(context, 0), listener);
        builder.show7();
    }

    private void showPaperKeyMenu(View anchor) {
        // Uses <= while canAddDevice uses <, so at exactly the limit the paper key dialog still
        // opens but adding a device is refused. With level 3 and 3 devices: add gives a toast, the
        // paper key dialog opens.
        if (!withinDeviceLimit()) {
            PopTipUtils.showShortToastRes(R.string.exceed_limit);
            return;
        }

        // The dialog is reused while it exists; onPaperKeyDismiss clears it.
        if (paperKeyDialog == null) {
            paperKeyDialog = new PaperKeyDialog(anchor.getContext(), getPaperKeyManager());
            paperKeyDialog.setOnDismissListener(this::onPaperKeyDismiss);
        }
        paperKeyDialog.show();
    }

    private void showRevokeDialog(
            boolean revokeOthers,
            Device device
    ) {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        if (revokeOthers) {
            builder.setMessageText(getString(R.string.setting_revoke_all_devices_dialog));
        } else {
            int contentRes = device.getSealed() ? R.string.device_delete_paperkey : R.string.setting_revoke_this_devices_dialog;
            builder.setMessageText(getString(contentRes));
        }
        builder.setLeftButtonText(getString(R.string.cancel), SettingDevicesActivity::onDialogNoop);

        // The revoke mode and target id travel with the click callback as a Pair, so handleClick
        // reads them from data.
        DialogListeners.ClickCallback<Pair<Boolean, Integer>> callback = new DialogListeners.ClickCallback<Pair<Boolean, Integer>>(
                new Pair<>(revokeOthers, device.getDeviceId())
        ) {

            // Only a successful password result caches the password and deletes; a refusal ends
            // the flow without notifying bindCallback.
            private void onPasswordResult(boolean deleteSealedDevices, Boolean success, String password) {
                if (success) {
                    bindPassword = password;
                    deleteDevices(deleteSealedDevices);
                }
            }

            @Override
            public void handleClick(Pair<Boolean, Integer> data, DialogInterface dialog, int which) {
                // Cleared first so ids from an earlier confirmation are never resent.
                pendingDeleteIds.clear();
                boolean deleteAll = data.first;
                int deviceId = data.second;
                if (deleteAll) {
                    for (SettingMultipleItem item : adapter.getData()) {
                        if (item.getData() instanceof Device) {
                            Device d = (Device) item.getData();
                            // Revoke-all skips the current device and every sealed device.
                            if (d.getDeviceId() == CurrentUser.getUserSid() || d.getSealed()) {
                                continue;
                            }
                            pendingDeleteIds.add(d.getDeviceId());
                        }
                    }
                } else {
                    pendingDeleteIds.add(deviceId);
                }

                // Sealed keys are deleted for revoke-all, or for a single device that is
                // unavailable and whose referer is the current device's sid.
                boolean deleteSealed = revokeOthers || (!device.getAvailable() && device.getReferer() == CurrentUser.getUserSid());
                // With no cached password, fetchSetting(true) asks for one first and deletion runs
                // from its callback.
                if (TextUtils.isEmpty(bindPassword)) {
                    // request password first
                    fetchSetting(true, (success, password) -> onPasswordResult(deleteSealed, success, password));
                } else {
                    deleteDevices(deleteSealed);
                }
            }
        };

        builder.setRightButtonAction(getString(R.string.logout), callback);
        builder.build().show();
    }

    public static void startDevices(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SettingDevicesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Sets the bind flag read in initRecyclerView and expects the result described by
     * finishWithBindResult.
     */
    public static void startForBind(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SettingDevicesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_IS_BIND, true);
        activity.startActivityForResult(intent, REQUEST_BIND_DEVICE);
    }

    /**
     * Null lists from the manager become empty lists, so buildItems, canAddDevice and
     * withinDeviceLimit can size them safely.
     */
    private void refreshDevices() {
        List<Device> _primary = settingManager.getSealedDevices();
        primaryDevices = _primary == null ? new ArrayList<>() : _primary;
        List<Device> _secondary = settingManager.getDevices();
        secondaryDevices = _secondary == null ? new ArrayList<>() : _secondary;
        ArrayList<SettingMultipleItem> items = buildItems();
        adapter.setData2(items);
    }

    /**
     * Counts all known device ids minus the pending ones. Example: 4 devices, 1 pending, level 4
     * gives 3 < 4, true.
     */
    private boolean isUnderLimitAfterRemoval() {
        List<Integer> devices = new ArrayList<>();
        if (primaryDevices != null) {
            for (Device d : primaryDevices) {
                devices.add(d.getDeviceId());
            }
        }
        if (secondaryDevices != null) {
            for (Device d : secondaryDevices) {
                devices.add(d.getDeviceId());
            }
        }
        devices.removeAll(pendingDeleteIds);
        return devices.size() < settingManager.getDeviceLevel();
    }

    private boolean canAddDevice() {
        return primaryDevices.size() + secondaryDevices.size() < settingManager.getDeviceLevel();
    }

    private boolean withinDeviceLimit() {
        return primaryDevices.size() + secondaryDevices.size() <= settingManager.getDeviceLevel();
    }

    /**
     * Created lazily for the current user; if creation throws, the exception is logged and null is
     * returned, so callers may get null.
     */
    private PaperKeyManager getPaperKeyManager() {
        if (paperKeyManager == null) {
            try {
                paperKeyManager = PaperKeyManager.getInstance(CurrentUser.getUserId());
            } catch (Exception ignore) {
                LogUtils.logException(ignore);
            }
        }

        return paperKeyManager;
    }

    /**
     * Maps a searched setting title to its row: header titles match type 3 rows by text, the add
     * and paper key titles match type 4 rows with data 0 or 1, and the end-time option matches the
     * type 6 row. Returns -1 when nothing matches.
     */
    private int findItemPosition(@StringRes int titleRes) {
        int i;
        int size = adapter.getData().size();
        for (i = 0; i < size; i++) {
            SettingMultipleItem item = adapter.getData().get(i);
            boolean match;
            if (titleRes == R.string.setting_my_device || titleRes == R.string.device_tip || titleRes == R.string.device_endtime_title) {
                match = item.getItemType() == 3 && TextUtils.equals(item.getData().toString(), ApplicationUtil.getResString(titleRes));
            } else if (titleRes == R.string.add_device) {
                match = (item.getItemType() == 4) && (0 == (Integer) item.getData());
            } else if (titleRes == R.string.create_paperkey) {
                match = (item.getItemType() == 4) && (1 == (Integer) item.getData());
            } else if (titleRes == R.string.device_endtime_option) {
                match = item.getItemType() == 6;
            } else {
                match = false;
            }
            if (match) {
                return i;
            }
        }

        i = -1;

        return i;
    }

    /**
     * Returns an empty list when there are no devices. Otherwise the order is: optional lost hint,
     * current-device header and row, other-devices header, add entry when under the limit, type 7
     * and the paper key entry when within it, the other devices, a type 8 row, then the end-time
     * header and option only with more than one device. Level 3 with 3 devices: no add entry and
     * no type 7, but the paper key entry stays.
     */
    private ArrayList<SettingMultipleItem> buildItems() {
        ArrayList<SettingMultipleItem> items = new ArrayList<>();
        SettingMultipleItem myDevice = null;
        ArrayList<SettingMultipleItem> _3rdDevices = new ArrayList<>();
        List<Device> devices = new ArrayList<>(primaryDevices);
        devices.addAll(secondaryDevices);
        Collections.sort(devices, (s1, s2) -> SettingDevicesActivity.compareByCreateTimeDesc(s1, s2));
        if (devices.size() > 0) {
            if (settingManager.isShowLostHint()) {
                items.add(new SettingMultipleItem(5, null));
            }
            for (Device d : devices) {
                if (d.getDeviceId() == CurrentUser.getUserSid()) {
                    myDevice = new SettingMultipleItem<>(1, d);
                } else {
                    _3rdDevices.add(new SettingMultipleItem(2, d));
                }
            }
            if (myDevice != null) {
                items.add(new SettingMultipleItem(3, ApplicationUtil.getResString(R.string.setting_my_device)));
                items.add(myDevice);
            }
            if (_3rdDevices.size() > 0) {
                items.add(new SettingMultipleItem(3, ApplicationUtil.getResString(R.string.device_tip)));
            }
            if (canAddDevice()) {
                items.add(new SettingMultipleItem(4, 0));
            }
            if (withinDeviceLimit()) {
                if (canAddDevice()) {
                    items.add(new SettingMultipleItem(7, null));
                }
                items.add(new SettingMultipleItem(4, 1));
            } else if (paperKeyDialog != null && paperKeyDialog.isShowing() && paperKeyDialog.isCreate()) {
                paperKeyDialog.dismiss();
            }
            // Log-off controls are shown only when there are other devices to revoke.
            adapter.setShowLogOff(_3rdDevices.size() > 0);
            items.addAll(_3rdDevices);
            items.add(new SettingMultipleItem(8, 0));
            if (devices.size() > 1) {
                items.add(new SettingMultipleItem(3, ApplicationUtil.getResString(R.string.device_endtime_title)));
                items.add(new SettingMultipleItem(6, settingManager.getDeviceCount()));
            }
        }

        return items;
    }

    private void registerEvents() {
        // accountId comes from the superclass and scopes the observer to this account.
        devicesChangeSubscription = new EventActionManager.Observer(accountId)
                .addHandler("devices_change", new EventHandler(true) {

                    @Override
                    protected void handle(EventActionManager.Event event) {
                        // Events arriving while the activity finishes are dropped so no dialog or
                        // adapter work runs on a closing screen.
                        if (isFinishing()) {
                            return;
                        }
                        dismissWaitDialogAsync();
                        refreshDevices();
                    }

                });
        // Registered before the fetch is requested so a change posted by that fetch reaches the
        // handler. Cached sealed devices are drawn at once; otherwise only the loading dialog is
        // dismissed.
        EventActionManager.addObserver(devicesChangeSubscription);
        if (settingManager.getSealedDevices() != null) {
            refreshDevices();
        } else {
            dismissLoadingDialog();
        }
        settingManager.fetchDevices(null);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        adapter = new SettingDevicesAdapter();
        recyclerView.setAdapter(adapter);
        // Read here, so bind mode is known before any event can finish the screen.
        isBindMode = getIntent().getBooleanExtra(EXTRA_IS_BIND, false);
    }

    @Override
    public void fetchSetting(boolean resetPassword, CallbackUtils.BiCallback<Boolean, String> callback) {
        passwordCallback = callback;
        // The callback is stored first because the password may arrive later through
        // onActivityResult instead of onVerificationResult.
        settingManager.updatePrivacySetting(resetPassword, (result, resp) -> onVerificationResult(callback, result, resp));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_devices_layout);
        TitleBarBuilder titleBarBuilder = new DefaultTitleBarBuilder();
        titleBarBuilder.titleRes = R.string.setting_device;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, titleBarBuilder);
        TextView completeText = (TextView) findView(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        completeText.setVisibility(View.INVISIBLE);
        // settingManager and the adapter must exist before registerEvents, which may call
        // refreshDevices right away.
        settingManager = SettingManager.getInstance(CurrentUser.getUserId());
        initRecyclerView();
        registerEvents();
        setupItemClickListener();
    }

    /**
     * Revokes the single device shown in the detail dialog; the callback is kept so the dialog
     * learns the final outcome.
     */
    @Override
    public void terminateDevice(Device device, CallbackUtils.Callback2<Boolean> callback) {
        bindCallback = callback;
        boolean revokeAllExcludingSelf = false;
        showRevokeDialog(revokeAllExcludingSelf, device);
    }

    @Override
    public void applyTargetSetting(@NonNull Setting setting) {
        // Rows not in the current list, such as the add entry at the limit, give -1 and no scroll.
        int position = findItemPosition(setting.getNameRes());

        if (position == -1) {
            return;
        }

        recyclerView.scrollToPosition(position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3003:
                // A cancelled or data-less return completes the pending password request with
                // false and an empty password.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String password = data.getStringExtra("EXTRA_INPUT_PASSWORD");
                    CallbackUtils.callBi(passwordCallback, true, password);
                } else {
                    CallbackUtils.callBi(passwordCallback, false, "");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // getPaperKeyManager creates the instance if it was never made, so its cache is cleared on
        // every destroy where creation succeeds.
        EventActionManager.removeObserver(devicesChangeSubscription);
        if (getPaperKeyManager() != null) {
            paperKeyManager.clearCache();
        }
    }

}
