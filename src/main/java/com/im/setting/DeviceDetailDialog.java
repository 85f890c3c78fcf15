/*
 * A bottom-sheet dialog that shows the details of one device or of a sealed paper-key entry. For
 * that entry it offers the incoming-call toggle, terminate or delete, and, for sealed entries, a
 * check of a typed mnemonic. The hosting context must implement both PrivacySettingListener and
 * DeviceActions, because the constructor casts it to each. Verification runs as a chain of
 * callbacks: a local mnemonic check, then the paper key from the host (cached), then the sealed
 * file id from the server (cached), then validateAndGet, and each outcome ends in a setVerifyState
 * call. A "devices_change" observer registered in setupListeners re-reads the device while the
 * dialog is open and is removed again on dismiss.
 */
package com.im.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.BitUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.ToastUtils;
import com.zenlenix.utils.event.EventActionManager;
import com.zenlenix.utils.event.EventHandler;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.dialog.BottomDialog;
import com.im.common.network.tcp.ProtoTcpReqObserver2;
import com.im.common.network.tcp.ReqManager;
import com.im.common.pbManageCenter.Packet;
import com.im.common.util.ViewUtils;
import com.im.common.widget.MNewUISwitchButton;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.constant.SettingConstant;
import com.im.setting.manager.SettingDisplayUtil;
import com.im.setting.manager.SettingManager;
import com.im.setting.utils.TimeFormatUtils;
import com.im.user.paperkey.PaperKeyManager;

import im.Device;
import im.account.DeviceSecrets;
import im.account.GetSealedDeviceDetailResp;

import java.util.ArrayList;
import java.util.List;

public class DeviceDetailDialog extends BottomDialog {

    private static final String TAG = "DevicesDetailDialog";

    // States of the paper key verification row
    private static final int STATE_IDLE = 0;
    /**
     * Dims the verify button to 0.4 alpha and makes it unclickable while the field is empty.
     */
    private static final int STATE_EMPTY = 1;
    /**
     * Shows the progress indicator and makes the button unclickable while a check is running;
     * verifyPaperKey sets it before any work starts.
     */
    private static final int STATE_VERIFIED = 3;
    private static final int STATE_PASSED = 4;
    private static final int STATE_NET_ERROR = 5;
    private static final int STATE_VERIFY_ERROR = 6;

    /**
     * Replaced by refreshDevices when an updated non-sealed copy with the same id arrives, and
     * read again at each click, so listeners act on the latest copy.
     */
    Device device;
    private final PrivacySettingListener privacySettingListener;
    private final SettingManager deviceManager;
    boolean hideTerminate;
    private final DeviceActions deviceActions;
    /**
     * Captured once, then used for the PaperKeyManager and ReqManager instances and cast to int
     * for the sealed-detail request.
     */
    private final long userId;

    /**
     * Kept so onDismissed can remove exactly the observer registered in setupListeners.
     */
    private EventActionManager.Observer devicesChangeEvent;
    /**
     * Set only after a successful fetch; TextUtils.isEmpty treats null and "" as not cached, so an
     * empty result is fetched again on the next tap.
     */
    private String cachedPaperKey;
    /**
     * Filled from the sealed-detail response; once non-empty, later verify taps skip the server
     * request for the life of this dialog.
     */
    private String cachedFileId;

    ImageView deviceIcon;
    TextView deviceName;
    TextView lastTime;
    TextView appName;
    TextView bindingHint;
    TextView bindingTime;
    TextView deviceIp;
    TextView location;
    TextView verifyResult;
    TextView verifyHintText;
    ImageView verifyHintIcon;
    View checkProgress;
    EditText verifyEdit;
    MNewUISwitchButton incomingCallSwitch;
    TextView terminateButton;
    View closeButton;
    View normalLayout;
    View verifyLayout;
    View incomingCallGroup;

    public DeviceDetailDialog(@NonNull Context context, Device device, boolean hideTerminate) {
        super(context);
        // Throws ClassCastException at construction if the context does not implement this
        // interface; the same holds for DeviceActions below.
        this.privacySettingListener = (PrivacySettingListener) context;
        this.userId = CurrentUser.getUserId();
        this.device = device;
        this.hideTerminate = hideTerminate;
        this.deviceManager = SettingManager.getInstance(CurrentUser.getUserId());
        this.deviceActions = (DeviceActions) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.devices_detail_layout);
        // initViews must run before updateDeviceInfo, which writes into the views that initViews
        // looks up.
        initViews();
        updateDeviceInfo();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // The background goes on the parent container rather than the content view; a missing or
        // non-ViewGroup parent throws, is only logged, and the dialog then shows without it.
        try {
            ((ViewGroup) view.getParent()).setBackgroundResource(R.drawable.bg_dialog_bottom_fff6f6f6_ff121212);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void initViews() {
        deviceIcon = findViewById(R.id.device_icon);
        closeButton = findViewById(com.dorlalor.im.R.id.iv_close);
        closeButton.setOnClickListener(this::onCloseClicked);
        deviceName = findViewById(R.id.device_name);
        lastTime = findViewById(R.id.last_time);
        appName = findViewById(R.id.tv_application);
        bindingHint = findViewById(R.id.tv_binding_hint);
        bindingTime = findViewById(R.id.tv_binding_time);
        deviceIp = findViewById(R.id.tv_ip);
        location = findViewById(R.id.tv_location);
        normalLayout = findViewById(R.id.normal_layout_2);
        // Sealed entries hide the normal info section and show the verify section instead (see the
        // visibility set from the same flag below).
        normalLayout.setVisibility(device.getSealed() ? View.GONE : View.VISIBLE);
        verifyEdit = findViewById(R.id.verify_edit);
        // Returning a new text replaces what was typed or pasted, so only the spans of the text
        // being composed reach the field.
        verifyEdit.setFilters(new InputFilter[]{DeviceDetailDialog::filterInput});
        verifyResult = findViewById(R.id.verify_result);
        verifyHintIcon = findViewById(R.id.verify_hint_iv);
        verifyHintText = findViewById(R.id.verify_hint_tv);
        checkProgress = findViewById(R.id.check_progress);
        // open the bottom sheet expanded
        setBehaviorState(3);
        incomingCallSwitch = findViewById(R.id.incoming_call_switch);
        incomingCallGroup = findViewById(R.id.incoming_call_group);
        terminateButton = findViewById(R.id.tv_terminate);
        terminateButton.setVisibility(hideTerminate ? View.GONE : View.VISIBLE);
        terminateButton.setText(device.getSealed() ? R.string.delete_key : R.string.devices_terminate_device);
        verifyLayout = findViewById(R.id.verify_layout);
        verifyLayout.setVisibility(device.getSealed() ? View.VISIBLE : View.GONE);
        verifyHintText.setVisibility(device.getSealed() ? View.VISIBLE : View.GONE);
        // The field starts empty, so the row opens in STATE_EMPTY; the hint embeds the entry's
        // prompt.
        if (device.getSealed()) {
            setVerifyState(STATE_EMPTY);
            verifyHintText.setText(ApplicationUtil.getResStringFormatted(R.string.device_paperkey_validation_tip, device.getPrompt()));
        }
        setupListeners();
    }

    // Strips any styling from typed or pasted text
    private static CharSequence filterInput(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Only the source range from start to end is copied, and removing spans inside the loop is
        // fine because getSpans returns an array snapshot; pasting bold "abc" stores plain "abc".
        SpannableString text = new SpannableString(source.subSequence(start, end));
        for (Object span : text.getSpans(0, text.length(), Object.class)) {
            if ((text.getSpanFlags(span) & Spanned.SPAN_COMPOSING) == 0) {
                text.removeSpan(span);
            }
        }
        return text;
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void onDismissed(DialogInterface dialog) {
        // Without this the observer would keep calling refreshDevices on a dismissed dialog.
        EventActionManager.removeObserver(devicesChangeEvent);
    }

    private void setupListeners() {
        incomingCallSwitch.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Flips only the incoming-call bit; the switch shows checked when that bit is
                // clear, as updateDeviceInfo sets it.
                int newPermissions = BitUtils.toggleBits(device.getPermissions(), SettingConstant.PERMISSION_INCOMING_CALL);
                deviceManager.updateDeviceFlag(device.getDeviceId(), newPermissions, result -> {
                    if (result) {
                        LogUtils.debug(TAG, "setDevicePermission:" + Integer.toBinaryString(newPermissions) + "|" + true);
                    } else {
                        ToastUtils.showShortToast(getContext(), ApplicationUtil.getResString(R.string.network_is_not_available));
                        // The local device is unchanged, so recomputing from its permissions puts
                        // the switch back to the stored state after a failed update.
                        incomingCallSwitch.setChecked(!BitUtils.containsFlags(device.getPermissions(), SettingConstant.PERMISSION_INCOMING_CALL));
                    }
                });
            }
        });
        terminateButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The host performs the termination; the dialog closes only when the callback
                // reports true and stays open otherwise.
                deviceActions.terminateDevice(device, result -> {
                    if (result) {
                        dismiss();
                    }
                });
            }
        });
        this.setOnDismissListener(this::onDismissed);
        // Observer is keyed to the current user id and stored in devicesChangeEvent so it can be
        // removed on dismiss.
        EventActionManager.addObserver(this.devicesChangeEvent = new EventActionManager.Observer(CurrentUser.getUserId())
                .addHandler("devices_change", new EventHandler(
                true) {
            @Override
            protected void handle(EventActionManager.Event event) {
                refreshDevices();
            }
        }));
        verifyEdit.addTextChangedListener(new SettingTextWatcher(this));
        verifyResult.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                verifyPaperKey();
            }
        });
    }

    /**
     * Static entry point that takes the dialog explicitly and forwards edits of the verify field
     * to updateVerifyState.
     */
    public static void handleVerifyInput(DeviceDetailDialog dialog, Editable str) {
        dialog.updateVerifyState(str);
    }

    private void updateVerifyState(Editable str) {
        resetVerifyInput();
        // Any edit clears the previous result: non-empty text makes the button clickable again,
        // and empty text dims it.
        setVerifyState(TextUtils.isEmpty(str) ? STATE_EMPTY : STATE_IDLE);
    }

    private void resetVerifyInput() {
    }

    /**
     * Regular devices are searched before sealed ones, so the first entry with a matching id
     * decides the outcome.
     */
    private void refreshDevices() {
        List<Device> devices = new ArrayList<>();
        devices.addAll(deviceManager.getDevices());
        devices.addAll(deviceManager.getSealedDevices());
        for (Device device : devices) {
            if (device.getDeviceId() != this.device.getDeviceId()) {
                continue;
            }
            // A sealed match ends the search without re-rendering, so sealed entries keep the
            // values shown when the dialog opened.
            if (device.getSealed()) {
                return;
            }
            this.device = device;
            updateDeviceInfo();
            return;
        }
        // the device is gone from the list
        if (isShowing() && getWindow().getDecorView().isAttachedToWindow()) {
            dismiss();
        }
    }

    private void updateDeviceInfo() {
        deviceIcon.setImageResource(SettingDisplayUtil.getDeviceIcon(device));
        deviceName.setText(getDeviceTitle());
        lastTime.setText(TimeFormatUtils.formatRelativeTime(device.getTimestamp()));
        appName.setText(device.getAppName());
        bindingHint.setText(device.getSealed() ? R.string.created_time : R.string.devices_binding_time);
        bindingTime.setText(TimeFormatUtils.formatRelativeTime(device.getCreateTime()));
        deviceIp.setText(device.getIp());
        location.setText(TextUtils.isEmpty(device.getIpAddress()) ? ApplicationUtil.getResString(R.string.str_undef) : device.getIpAddress());
        incomingCallSwitch.setChecked(!BitUtils.containsFlags(device.getPermissions(), SettingConstant.PERMISSION_INCOMING_CALL));
        // Counts only regular devices: with one or none, or for a sealed entry, the incoming-call
        // row is hidden.
        boolean hideIncomingCall = SettingManager.getInstance(CurrentUser.getUserId()).getDevices().size() <= 1 || device.getSealed();
        incomingCallGroup.setVisibility(hideIncomingCall ? View.GONE : View.VISIBLE);
    }

    private String getDeviceTitle() {
        // For a sealed entry whose prompt is "mint", the title is the paper_key string followed by
        // "-mint"; otherwise it is the device model.
        return device.getSealed() ? ApplicationUtil.getResString(R.string.paper_key) + "-" + device.getPrompt() : device.getDeviceModel();
    }

    /**
     * Every case sets text, clickability, colour, alpha, icon and progress, so a new state fully
     * overwrites the previous one. Only STATE_IDLE leaves the button clickable, which keeps one
     * check running at a time. An unknown value leaves the views as they are.
     */
    private void setVerifyState(int state) {
        switch (state) {
            case STATE_IDLE:
                verifyResult.setText(R.string.device_validation);
                verifyResult.setClickable(true);
                verifyResult.setTextColor(AppearanceManager.getThemeColor());
                verifyResult.setAlpha(1F);
                verifyHintIcon.setVisibility(View.GONE);
                checkProgress.setVisibility(View.GONE);
                break;
            case STATE_PASSED:
                verifyResult.setText(R.string.key_verify_passed_tip);
                verifyResult.setClickable(false);
                verifyResult.setTextColor(AppearanceManager.getThemeColor());
                verifyResult.setAlpha(1F);
                verifyHintIcon.setVisibility(View.VISIBLE);
                verifyHintIcon.setImageResource(R.drawable.paper_key_check_success);
                ViewUtils.setBackgroundTint(verifyHintIcon, AppearanceManager.getThemeColor());
                checkProgress.setVisibility(View.GONE);
                break;
            case STATE_VERIFIED:
                verifyResult.setText(R.string.device_verified);
                verifyResult.setClickable(false);
                verifyResult.setTextColor(ApplicationUtil.getColorWithContext(R.color.color_day_909399, verifyResult.getContext()));
                verifyResult.setAlpha(1F);
                verifyHintIcon.setVisibility(View.INVISIBLE);
                checkProgress.setVisibility(View.VISIBLE);
                break;
            case STATE_NET_ERROR:
            case STATE_VERIFY_ERROR:
                // Both error states share styling and differ only in the message.
                verifyResult.setText(state == STATE_VERIFY_ERROR ? R.string.key_verify_error_tip : R.string.http_req_net_err);
                verifyResult.setClickable(false);
                verifyResult.setTextColor(ApplicationUtil.getColorWithContext(R.color.color_day_ff5454, verifyResult.getContext()));
                verifyResult.setAlpha(1F);
                verifyHintIcon.setVisibility(View.VISIBLE);
                verifyHintIcon.setImageResource(R.drawable.paper_key_check_fail);
                ViewUtils.setBackgroundTint(verifyHintIcon, ApplicationUtil.getColor(R.color.transparent));
                checkProgress.setVisibility(View.GONE);
                break;
            case STATE_EMPTY:
                verifyResult.setText(R.string.device_validation);
                verifyResult.setClickable(false);
                verifyResult.setTextColor(AppearanceManager.getThemeColor());
                verifyResult.setAlpha(0.4F);
                verifyHintIcon.setVisibility(View.GONE);
                checkProgress.setVisibility(View.GONE);
                break;
        }
    }

    private void verifyPaperKey() {
        String mnemonic = verifyEdit.getText().toString();
        // Tapping with an empty field does nothing and leaves the state unchanged.
        if (TextUtils.isEmpty(mnemonic)) {
            return;
        }
        setVerifyState(STATE_VERIFIED);
        // The mnemonic is checked locally against the entry's language first; a failure shows the
        // error without any network request.
        if (!PaperKeyManager.verifyMnemonic(mnemonic, device.getPaperkeyLang())) {
            ApplicationUtil.runOnMain(this::showVerifyError);
            return;
        }
        // The typed mnemonic is captured here so the later steps use what was entered at tap time,
        // not what the field holds later.
        requestPaperKey((success, paperKey) -> onPaperKeyLoaded(mnemonic, success, paperKey));
    }

    private void onPaperKeyLoaded(String mnemonic, Boolean success, String paperKey) {
        // A failed paper-key fetch returns the row to STATE_IDLE so the user can tap again.
        if (!success) {
            ApplicationUtil.postToMain(this::showValidationReady);
        } else {
            fetchSealedFileId(paperKey, (result, fileId, fallback) -> verifyWithServer(mnemonic, result, fileId, fallback));
        }
    }

    private void verifyWithServer(String mnemonic, Boolean success, String fileId, Boolean fallback) {
        // An empty file id means the lookup failed or returned none; fallback, which is true only
        // when the request itself threw, picks the network message over the verify message.
        if (TextUtils.isEmpty(fileId)) {
            ApplicationUtil.postToMain(() -> showVerifyResult(fallback));
            return;
        }
        try {
            // Both results are posted to the main thread before the views are touched.
            PaperKeyManager.getInstance(userId).validateAndGet(mnemonic, device.getPaperkeyLang(), fileId, new CallbackUtils.CodeResultCallback<DeviceSecrets>() {
                @Override
                public void onError(int code) {
                    ApplicationUtil.postToMain(this::onVerifyFailed);
                }

                @Override
                public void onResult(DeviceSecrets secret) {
                    ApplicationUtil.postToMain(this::onVerifyPassed);
                }

                private void onVerifyFailed() {
                    setVerifyState(STATE_VERIFY_ERROR);
                }

                private void onVerifyPassed() {
                    setVerifyState(STATE_PASSED);
                }
            });
        } catch (Exception e) {
            LogUtils.logException(e);
            ApplicationUtil.postToMain(this::showValidationReady);
        }
    }

    private void requestPaperKey(CallbackUtils.BiCallback<Boolean, String> callback) {
        // A cached key is returned synchronously on the calling thread, with no request.
        if (!TextUtils.isEmpty(cachedPaperKey)) {
            CallbackUtils.callBi(callback, true, cachedPaperKey);
            return;
        }
        privacySettingListener.fetchSetting(false, (success, paperKey) -> cachePaperKey(callback, success, paperKey));
    }

    /**
     * A failed fetch leaves the cache empty, so the next tap asks the host again.
     */
    private void cachePaperKey(CallbackUtils.BiCallback callback, Boolean success, String paperKey) {
        if (success) {
            cachedPaperKey = paperKey;
        }
        CallbackUtils.callBi(callback, success, paperKey);
    }

    /**
     * Calls back with (success, fileId, fallback); onError and onSuccess always pass fallback
     * false, and only onException passes its isRequestError flag through.
     */
    private void fetchSealedFileId(String paperKey, CallbackUtils.TriConsumer<Boolean, String, Boolean> callback) {
        if (!TextUtils.isEmpty(cachedFileId)) {
            CallbackUtils.callTri(callback, true, cachedFileId, false);
            return;
        }
        ReqManager.getInstance(userId).getSealedDeviceDetail((int) userId, device.getDeviceId(), paperKey, "", new ProtoTcpReqObserver2<GetSealedDeviceDetailResp>() {

            @Override
            public void onSuccess(GetSealedDeviceDetailResp resp) {
                // An empty id from the response is cached too, but isEmpty treats it as absent, so
                // the next tap requests again.
                cachedFileId = resp.getFileId();
                CallbackUtils.callTri(callback, true, cachedFileId, false);
            }

            @Override
            public void onError(int code, Packet packet) {
                CallbackUtils.callTri(callback, false, "", false);
            }

            @Override
            public void onException(Throwable e, boolean isRequestError) {
                CallbackUtils.callTri(callback, false, "", isRequestError);
            }
        });
    }

    private void showValidationReady() {
        setVerifyState(STATE_IDLE);
    }

    /**
     * True maps to the network-error message, false to the verification-error message.
     */
    private void showVerifyResult(Boolean fallback) {
        setVerifyState(fallback ? STATE_NET_ERROR : STATE_VERIFY_ERROR);
    }

    private void showVerifyError() {
        setVerifyState(STATE_VERIFY_ERROR);
    }

    /**
     * Implemented by the hosting context; the callback receives true when the device was
     * terminated, which closes this dialog.
     */
    interface DeviceActions {
        void terminateDevice(Device device, CallbackUtils.Callback2<Boolean> callback);
    }
}
