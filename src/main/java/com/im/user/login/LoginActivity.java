/*
 * Runs the sign-up screen, where a user enters a phone number or email, gets a verification code
 * and creates an account, with a name step when the number is new. Submitting happens in two
 * phases: onSubmitClick calls requestRegisterCode, which leads to checkAccount. That call either
 * hands an existing user to UserHandleActivity or reveals the name field; later, submitWithName
 * calls forceRegister, and loginAfterRegister saves the session and opens the main screen. Check
 * and send replies are matched to millisecond timestamps kept in pendingRequests, so replies left
 * behind by a back press on the wait dialog are ignored. LoginHandler drives the resend countdown
 * and the wait-dialog timeout, and a layout listener moves the register button and header clear of
 * the keyboard.
 */
package com.im.user.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.zenlenix.BaseDialog;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NoDoubleClickUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.SpanClickMovement;
import com.zenlenix.utils.TaskRunner;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.chatwindow.widgets.span.SelectionClickSpan;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.util.GroupLogUtil;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.recent.NetErrorTipView;
import com.im.chat.signal.SignalManager;
import com.im.common.CustomException.ResponseException;
import com.im.common.activity.WebViewActivity;
import com.im.common.countrycodeselector.CountryPickerActivity;
import com.im.common.dialog.CommonDialog;
import com.im.common.media.MediaManager;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpClient;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.network.tcp.proxy.ProxyManager;
import com.im.common.pbManageCenter.Packet;
import com.im.common.string.StringUtils2;
import com.im.common.view.tintview.ShapeDrawables;
import com.im.common.widget.EditTextErrorTip;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.im.permission.AndroidMPermissionHelper;
import com.im.setting.appearance.AppearanceHelper;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.manager.SettingManager;
import com.im.setting.updateapk.UpdateVersionUtil;
import com.im.setting.utils.GoogleUpdateControl;
import com.im.user.uinfo.UserAccountManager;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserInfo;
import com.im.user.uinfo.UserInfoManager2;
import com.im.user.uinfo.util.LocaleCountryUtils;
import com.im.user.uinfo.util.UserSessionHelper;
import com.im.user.util.AccountLoginHelper;
import com.lorrotor.utilities.BaseAndroidUtilities;

import app.user.callback.UserCallbacks;
import app.crypto.KeyBundle;
import im.Captcha;
import im.CaptchaRequiredErrorData;
import im.Device;
import im.PhoneNoLockedErrorData;
import im.account.CheckAccountResp;
import im.account.CreateAccountReq;
import im.account.CreateAccountResp;
import im.account.SendCodeReq;
import settings.AccountSettings;
import app.util.CooldownFormatter;
import app.util.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnKeyListener, but onKey returns false for every key, so keys keep their default
 * handling.
 */
public class LoginActivity extends NotCareFontActivity implements View.OnKeyListener {
    private static final String TAG = "APP_USER_DEBUG_TAG_" + LoginActivity.class.getSimpleName();
    /**
     * Identifies this screen's subscription, so unregisterLoginObserver removes exactly the one
     * added in registerEventHandlers.
     */
    private static final String OBSERVER_KEY = EventBus.makeKey(LoginActivity.class, "registerEventObserver");
    // 选择国家代码
    private static final int REQUEST_CODE_COUNTRY = 1;
    // 已有账号处理页
    private static final int REQUEST_CODE_USER_HANDLE = 16;
    // 显示等待超时
    private static final int MSG_WAIT_TIMEOUT = 1;
    // 显示发验证码倒计时
    private static final int MSG_TICK = 2;
    /**
     * Upper bound for the wait dialog. Each fresh show restarts the timer, and MSG_WAIT_TIMEOUT
     * then dismisses the dialog whether or not the request has answered.
     */
    private static final long WAIT_TIMEOUT_MS = 30 * 1000L;
    private static final long TICK_MS = 1000L;
    /**
     * Start value of the countdown. LoginHandler lowers it once per TICK_MS, so resend is offered
     * after 30 ticks, about 30 seconds.
     */
    private static final int RESEND_SECONDS = 30;

    /**
     * True while topLayout is moved up for the keyboard, so onLayoutChanged knows to animate it
     * back to zero once the keyboard closes.
     */
    private boolean contentShifted;
    private View rootContainer;
    private EditTextErrorTip phoneInput;
    private EditTextErrorTip codeInput;
    private EditTextErrorTip nameInput;
    private CheckBox agreeCheckBox;
    private TextView agreementText;
    private TextView alreadyRegisteredTip;
    private TextView registerButton;
    private TextView toggleButton;
    /**
     * Set when setupAgreementText has built the link text. That text depends on measured widths,
     * so it is built on the first layout pass only.
     */
    private boolean agreementTrimmed;
    /**
     * True once the name field is revealed. It makes onSubmitClick call submitWithName and makes
     * the name required in updateRegisterButton.
     */
    private boolean nameShown;
    /**
     * Suppresses the reset in onPhoneFocusLost for the focus move that follows a successful code
     * send.
     */
    private boolean skipPhoneReset;
    /**
     * True from a successful send until the countdown ends or the state is reset. While it is set,
     * doSendCode returns at once and phone edits leave the verify button alone.
     */
    private boolean codeSent;
    /**
     * Phone text at the last focus loss, compared with the current text to detect an edited
     * number.
     */
    private String lastPhone;
    /**
     * Number used for the last send. phoneLocked is cleared as soon as the phone text differs from
     * it.
     */
    private String lastSentPhone;
    /**
     * Set by a PHONE_NO_LOCKED or EMAIL_LOCKED reply. While it is set, forceRegister shows the
     * locked dialog instead of sending.
     */
    private boolean phoneLocked;
    private int countdownSeconds;
    /**
     * Challenge the user is answering, paired with captchaInput. Both go into the next SendCodeReq
     * and are cleared after a successful send or when the dialog is dismissed.
     */
    private Captcha captcha;
    private String captchaInput;
    private CaptchaDialog captchaDialog;

    /**
     * Keys are request timestamps; false means registered and not yet handled. See isRequestStale
     * for how a missing key is read.
     */
    private final Map<Long, Boolean> pendingRequests = new HashMap<>();
    /**
     * Id of the in-flight checkAccount request, or -1 when there is none. The wait dialog uses it
     * to cancel the request on back press.
     */
    private int checkAccountId = -1;
    private final LoginHandler handler = new LoginHandler(this);
    /**
     * Formatted cooldown taken from a lock error and shown by showPhoneLockedDialog.
     */
    private String cooldownText;
    /**
     * True while a create-account request is in flight. The wait dialog then defers back presses
     * to the base dialog instead of cancelling.
     */
    private boolean registering;
    private CommonDialog expiredDialog;
    /**
     * Set in onStop and cleared only in onCreate. It gates finishing on the already-logged-in
     * event.
     */
    private boolean stopped;
    /**
     * Set when UserHandleActivity returns OK, so submitWithName sends OverrideAction.UNSET_PHONE.
     * resetRegisterState clears it.
     */
    private boolean unsetPhoneOverride;
    private GoogleUpdateControl updateHelper;
    private View logoView;
    private View labelView;
    private View topLayout;
    /**
     * Created on first use by showPhoneLockedDialog.
     */
    private AccountLoginHelper accountHelper;

    /**
     * A single listener shared by all three inputs; handleEditorAction tells them apart by view.
     */
    private final TextView.OnEditorActionListener editorActionListener =
            this::handleEditorAction;
    /**
     * Bundle whose public keys go into CreateAccountReq. It is kept so that loginAfterRegister
     * saves the same bundle with the new session.
     */
    private KeyBundle keyBundle;

    /**
     * Both swipe hooks return false for this screen.
     */
    @Override
    protected boolean useSwipe() {
        return false;
    }

    @Override
    protected boolean allowSwipe() {
        return false;
    }

    /**
     * Sends CreateAccountReq with the given override action behind the wait dialog; it is used by
     * submitWithName and proceedNameStep. A locked phone stops it before any request. Every
     * outcome clears registering, so the next wait dialog lets back cancel again.
     */
    public void forceRegister(CreateAccountReq.OverrideAction action) {
        if (phoneLocked) {
            showPhoneLockedDialog();
            return;
        }
        showWaitDialog();
        registering = true;
        LogUtils.debug(TAG, "forceRegister begin");
        // The request is built at send time, which also refreshes keyBundle from SignalManager.
        ReqManager.getInstance(-1L).createAccount(buildCreateAccountRequest(action), new TcpReqObserver<CreateAccountResp>(false) {
            @Override
            public CreateAccountResp parseFromPB(Packet pk) {
                // A parse failure yields null, which onSuccess reports as a generic request error.
                CreateAccountResp resp = null;
                try {
                    resp = CreateAccountResp.parseFrom(pk.getContent());
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return resp;
            }

            @Override
            public void onSuccess(CreateAccountResp resp) {
                LogUtils.debug(TAG, "forceRegister onSuccess");
                // On success the wait dialog stays up; loginAfterRegister dismisses it only when
                // saving the account finishes.
                if (resp != null && resp.hasUser()) {
                    loginAfterRegister(resp);
                } else {
                    LogUtils.error(TAG, "forceRegister onSuccess error: resp = null || !resp.hasUser()");
                    dismissWaitDialog();
                    PopTipUtils.showShortToastRes(R.string.http_req_exception);
                }
                registering = false;
            }

            @Override
            public void onError(int errorCode, Packet pk) {
                // The packet's cmd carries the server error number, which im.Error.forNumber maps
                // to a named error.
                LogUtils.error(TAG, "forceRegister error " + (int) pk.getCmd() + " " + im.Error.forNumber(pk.getCmd()));
                dismissWaitDialog();
                showErrorResponse(pk);
                registering = false;
            }

            @Override
            public void onException(Throwable cause, boolean networkError) {
                LogUtils.error(TAG, "forceRegister onException " + cause.getLocalizedMessage());
                dismissWaitDialog();
                showRequestError(cause, networkError);
                registering = false;
            }
        });
    }

    /**
     * Handles results from the country picker and UserHandleActivity. Only RESULT_OK with data
     * reaches the request-code checks.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (updateHelper != null) {
            // The update helper gets every result, including cancelled or empty ones, before the
            // early return below.
            updateHelper.onActivityResult(requestCode, resultCode, data, LoginActivity::logUpdatePercent);
        }
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_COUNTRY) {
            // Example: the picker returns 44, which becomes "+44". A zero or missing extra is
            // ignored.
            int countryCode = data.getIntExtra("country_code", 0);
            if (countryCode > 0) {
                String newCountryCode = "+" + countryCode;
                // A code sent for another country is no longer valid, so state is reset only when
                // the new code differs from the shown one.
                if (!TextUtils.equals(phoneInput.getCountryCode(), newCountryCode)) {
                    LogUtils.debug(TAG, "onActivityResult REQUEST_CODE_GET_COUNTRY_CODE resetStatus");
                    resetRegisterState();
                }
                phoneInput.setCountryCode(newCountryCode);
                phoneInput.requestInputFocus();
            }
        } else if (requestCode == REQUEST_CODE_USER_HANDLE) {
            // OK from UserHandleActivity means the next submitWithName sends UNSET_PHONE.
            // proceedNameStep then reveals the name field, or registers if it is already shown.
            unsetPhoneOverride = true;
            proceedNameStep();
        }
    }

    @Override
    public void onBackPressed() {
        // With no stored accounts, an exit-app event is posted before the normal back handling.
        if (!UserAccountManager.getInstance().hasAccounts()) {
            AppEventPoster.postExitApp();
        }
        super.onBackPressed();
    }

    /**
     * Connects TCP, builds the views, shows any expiry notice and subscribes to events before the
     * optional analytics and update steps.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The proxy switch is checked before the default TCP client connects; code sends and
        // account checks later go over TCP.
        ProxyManager.INSTANCE.checkProxySwitch();
        TcpClient.getDefaultInstance().connect();
        stopped = false;

        setContentView(R.layout.login_activity);
        initViews();
        showExpiredDialog(getIntent());
        registerEventHandlers();
        // Analytics and crash collection are only turned on here, and only when the setting allows
        // it; nothing here turns them off.
        if (SettingManager.getInstance(CurrentUser.getUserId()).isFirebaseLogOpen()) {
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        }
        // Asks for external storage read and write permission with no callback.
        AndroidMPermissionHelper.requestPermissions(this, null, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        // The in-app update check runs only on the Google Play channel. Its callbacks only log,
        // and its results come back through onActivityResult.
        if (UpdateVersionUtil.INSTANCE.isGooglePlayChannel()) {
            updateHelper = new GoogleUpdateControl(this, getWindow().getDecorView());
            updateHelper.checkForUpdate(new GoogleUpdateControl.UpdateCallback() {
                @Override
                public void onUpdateAvailable(AppUpdateInfo updateInfo) {
                    LogUtils.debug(TAG, "google play check update success " + updateInfo);
                }

                @Override
                public void onUpdateError(Exception e) {
                    LogUtils.debug(TAG, "google play check fail " + e.getMessage());
                }

                @Override
                public void onUpdateComplete() {
                    LogUtils.debug(TAG, "google play update complete");
                }
            });
        }
    }

    /**
     * Both handler message types are removed so that LoginHandler cannot touch views after
     * destroy. The subscription and the expiry dialog are released too.
     */
    @Override
    protected void onDestroy() {
        UserSessionHelper.clearPendingCallback();
        unregisterLoginObserver();
        if (expiredDialog != null) {
            expiredDialog.dismiss();
        }
        handler.removeMessages(MSG_WAIT_TIMEOUT);
        handler.removeMessages(MSG_TICK);
        Window window = getWindow();
        window.getDecorView().setOnSystemUiVisibilityChangeListener(null);
        super.onDestroy();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Media manager init runs on every resume, not only on create.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MediaManager.INSTANCE.init();
    }

    /**
     * From here on, a USER_ALREADY_LOGINED_NEED_FINISH event finishes this screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * Shows the current countdown. Example: countdownSeconds 30 gives "30S" on the verify button
     * and a greyed voice tip ending "(30s)".
     */
    private void startCountdown() {
        codeInput.hideCompleteState();
        codeInput.setVerifyText(countdownSeconds + "S");
        phoneInput.setTipText(getString(R.string.send_voice_code) + " (" + countdownSeconds + "s)", ContextCompat.getColor(getApplicationContext(), R.color.btn_text_disable));
    }

    /**
     * Acts only when the state changes: enabled at full alpha, disabled at 0.4 alpha and not
     * clickable.
     */
    private void setRegisterEnabled(boolean enabled) {
        if (enabled && !registerButton.isEnabled()) {
            registerButton.setClickable(true);
            registerButton.setEnabled(true);
            registerButton.setAlpha(1f);
        } else if (!enabled && registerButton.isEnabled()) {
            registerButton.setClickable(false);
            registerButton.setEnabled(false);
            registerButton.setAlpha(0.4f);
        }
    }

    /**
     * Example: phone and code filled but name empty gives enabled before the name step and
     * disabled after it.
     */
    private void updateRegisterButton() {
        boolean enabled = !TextUtils.isEmpty(getPhoneInput())
                && !TextUtils.isEmpty(getCodeInput())
                && (!nameShown || !TextUtils.isEmpty(getNameInput()));
        setRegisterEnabled(enabled);
    }

    /**
     * Checks the phone and the code before setInputErrors, so both errors are marked and focus
     * goes to the phone first. The code field holds at most 6 characters, so the length check asks
     * for exactly six.
     */
    private boolean validateInputs() {
        boolean valid = true;
        boolean phoneError = false;
        boolean codeError = false;
        if (TextUtils.isEmpty(getPhoneInput())) {
            valid = false;
            phoneError = true;
            String tip = getString(R.string.tip_cannot_empty);
            phoneInput.setTipContent(tip);
        }
        if (TextUtils.isEmpty(getCodeInput())) {
            valid = false;
            codeError = true;
            String tip = getString(R.string.tip_cannot_empty);
            codeInput.setTipContent(tip);
        }else if(getCodeInput().length()<6){
            valid = false;
            codeError = true;
            String tip = getString(R.string.appuser_invalid_code_wrong_code_tip);
            codeInput.setTipContent(tip);
        }
        setInputErrors(phoneError, codeError, false, null);
        return valid;
    }

    /**
     * Accepts names of 1 to 30 characters. An empty name shows the limit tip and moves focus to
     * the name field.
     */
    private boolean validateName() {
        if (getNameInput().length() > 0 && getNameInput().length() <= 30) {
            return true;
        }
        String tip = getString(R.string.limit_nick_name_tip);
        nameInput.setTipContent(tip);
        setInputErrors(false, false, true, null);
        return false;
    }

    private void unregisterLoginObserver() {
        EventBus.getInstance().unsubscribe("USER_ALREADY_LOGINED_NEED_FINISH", OBSERVER_KEY);
    }

    /**
     * Turns a server error packet into toasts, field errors or dialogs. focusPhone picks the
     * send-failure wording for code errors. dismissCaptcha stops a repeated captcha demand from
     * showing as an error.
     */
    private void handleErrorResponse(Packet pk, boolean focusPhone, boolean dismissCaptcha) {
        if (pk == null) {
            return;
        }
        // When the caller passed dismissCaptcha, CAPTCHA_REQUIRED opens the dialog in its plain
        // state.
        boolean showCaptcha = !dismissCaptcha;
        im.Error error = im.Error.forNumber(pk.getCmd());
        String tip = UserSessionHelper.getErrorMessageByError(error);
        // An error number with no im.Error constant ends here without any message.
        if (error == null) {
            return;
        }
        switch (error) {
            case INVALID_PHONE_NO:
                PopTipUtils.showShortToastRes(R.string.send_fail);
                phoneInput.setTipContent(tip);
                setInputErrors(true, false, false, tip);
                break;
            case INVALID_CODE__NOT_EXIST:
            case INVALID_CODE__WRONG_CODE:
                // The code-send path passes focusPhone true, so the toast says sending failed
                // rather than that the code was wrong.
                if (focusPhone) {
                    PopTipUtils.showShortToastRes(R.string.send_fail);
                } else {
                    PopTipUtils.showShortToastRes(R.string.appuser_invalid_code_wrong_code_tip);
                }
                codeInput.setTipContent(tip);
                setInputErrors(false, true, false, tip);
                break;
            case INVALID_NAME:
                PopTipUtils.showShortToastRes(R.string.send_fail);
                // A rejected name reveals the name field if hidden, sets the code field's IME
                // action to Next and hides the voice-code option.
                if (nameInput.getVisibility() != View.VISIBLE) {
                    codeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    nameInput.setVisibility(View.VISIBLE);
                    phoneInput.hideVoiceCode();
                }
                nameInput.setTipContent(tip);
                setInputErrors(false, false, true, tip);
                break;
            case EMAIL_LOCKED:
            case PHONE_NO_LOCKED:
                try {
                    // The cooldown from the payload is kept for the locked dialog. phoneLocked
                    // then holds until the phone text leaves lastSentPhone or the state is reset.
                    PhoneNoLockedErrorData error1 = PhoneNoLockedErrorData.parseFrom(pk.getContent());
                    long cooldown = error1.getCooldown();
                    cooldownText = CooldownFormatter.format(cooldown);
                    phoneLocked = true;
                    showPhoneLockedDialog();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                break;
            case USER_ALREADY_EXISTS:
                PopTipUtils.showShortToast(tip);
                // Clears and hides the name field and enables register, returning to the
                // single-step form.
                resetNameField();
                break;
            case CAPTCHA_REQUIRED:
                try {
                    CaptchaRequiredErrorData data = CaptchaRequiredErrorData.parseFrom(pk.getContent());
                    if (!data.hasCaptcha()) {
                        break;
                    }
                    // The error state is used only when the caller allowed it and a challenge was
                    // already being answered, so a second demand shows as a wrong answer.
                    showCaptchaDialog(data.getCaptcha(), showCaptcha && captcha != null);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                break;
            case INVALID_CAPTCHA:
                // Re-shows the stored challenge as wrong. showCaptchaDialog returns at once if the
                // dismiss listener has already cleared it.
                showCaptchaDialog(captcha, true);
                break;
            case DAILY_SEND_LIMIT_EXCEEDED:
                // Daily send limit gets a one-button notice instead of a toast.
                new CommonDialog.Builder(this)
                        .setTitleRes(R.string.tip)
                        .setMessageRes(R.string.code_limit_tip)
                        .setLeftButtonLabel(null)
                        .setRightButtonAction(R.string.ok, null)
                        .show();
                break;
            default:
                PopTipUtils.showShortToast(tip);
                break;
        }
    }

    /**
     * Focus goes to the first failing field in the order phone, code, name. All three error flags
     * are rewritten, so fields not named are cleared. The tip is echoed in the captcha dialog when
     * it is open.
     */
    private void setInputErrors(boolean phoneError, boolean codeError, boolean nameError, String tip) {
        if (phoneError) {
            phoneInput.requestInputFocus();
        } else if (codeError) {
            codeInput.requestInputFocus();
        } else if (nameError) {
            nameInput.requestInputFocus();
        }
        phoneInput.setErrorStatus(phoneError);
        codeInput.setErrorStatus(codeError);
        nameInput.setErrorStatus(nameError);
        if (captchaDialog != null && captchaDialog.isShowing() && !TextUtils.isEmpty(tip)) {
            captchaDialog.showTip(tip);
        }
    }

    /**
     * Used by the register and check paths, which neither focus the phone nor suppress the captcha
     * error state.
     */
    private void showErrorResponse(Packet pk) {
        handleErrorResponse(pk, false, false);
    }

    /**
     * The phone field's text is the email in email mode, or the number with a normalized country
     * code otherwise. The name is sent as an empty string when blank.
     */
    private CreateAccountReq buildCreateAccountRequest(CreateAccountReq.OverrideAction action) {
        CreateAccountReq.Builder builder = CreateAccountReq.newBuilder();
        boolean emailMode = phoneInput.isEmailMode();
        keyBundle = SignalManager.getSignalCore();
        builder.setCode(getCodeInput());
        if (!TextUtils.isEmpty(getNameInput())) {
            builder.setName(getNameInput());
        } else {
            builder.setName("");
        }

        if (emailMode) {
            builder.setEmail(getPhoneInput());
        } else {
            builder.setCountryCode(StringUtils2.normalizeCountryCode(getCountryCode()));
            builder.setPhone(getPhoneInput());
        }

        // The identity key, the EC public key and the bundle's extra bytes are copied into
        // protobuf ByteStrings.
        builder.setIkeyPk(ByteString.copyFrom(keyBundle.getIdentityPublicKey()));
        builder.setSkeyPk(ByteString.copyFrom(keyBundle.getEcPublicKey()));
        builder.setSkeySign(ByteString.copyFrom(keyBundle.getExtraBytes()));
        builder.setUnlinkOldDevices(false);
        builder.setOverrideAction(action);
        return builder.build();
    }

    /**
     * Subscribes to the already-logged-in event. The screen finishes only if it has already been
     * stopped, so a visible login screen stays open.
     */
    private void registerEventHandlers() {
        EventBus.EventCallback callback = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) {
                try {
                    // The event target is read as the event type; an empty value is logged and
                    // ignored.
                    String eventType = String.valueOf(event.target);
                    if (TextUtils.isEmpty(eventType)) {
                        GroupLogUtil.error(TAG, "push onEvent error eventType == null");
                        return;
                    }
                    LogUtils.debug(TAG, "onEvent type = " + eventType + " userId = " + event.delay);
                    if ("USER_ALREADY_LOGINED_NEED_FINISH".equals(eventType)) {
                        // 只有页面已经停止后才关闭
                        if (stopped) {
                            finish();
                        }
                    } else {
                        LogUtils.debug(TAG, "not support group msg " + eventType);
                    }
                } catch (Exception e) {
                    LogUtils.error(TAG, "onEvent error " + e.getMessage());
                }
            }

            @Override
            public void onObserverException(String obTag) {
                LogUtils.error(TAG, "onObserverException error " + obTag);
            }
        };
        EventBus.getInstance().subscribe("USER_ALREADY_LOGINED_NEED_FINISH", OBSERVER_KEY, false, callback);
    }

    /**
     * Asks the server whether the entered phone or email with code belongs to an account. The seq
     * from requestRegisterCode travels with the request and is consumed by whichever callback
     * arrives first.
     */
    private void checkAccount(long seq) {
        LogUtils.debug(TAG, "checkAccount begin");
        final String countryCode;
        final String phone;
        final String email;
        if (phoneInput.isEmailMode()) {
            countryCode = null;
            phone = null;
            email = getPhoneInput();
        } else {
            countryCode = StringUtils2.normalizeCountryCode(getCountryCode());
            phone = getPhoneInput();
            email = null;
        }
        // The returned id is kept so that a back press on the wait dialog can cancel this request.
        checkAccountId = ReqManager.getInstance(-1L).checkAccount(countryCode, phone, email, getCodeInput(), new TcpReqObserver<CheckAccountResp>(false, new Object[]{seq}) {
            @Override
            public CheckAccountResp parseFromPB(Packet pk) {
                if (pk.getContent() != null && pk.getContent().length != 0) {
                    try {
                        return CheckAccountResp.parseFrom(pk.getContent());
                    } catch (InvalidProtocolBufferException e) {
                        LogUtils.logException(e);
                    }
                }
                return null;
            }

            @Override
            public void onSuccess(CheckAccountResp resp) {
                LogUtils.debug(TAG, "checkAccount onSuccess");
                checkAccountId = -1;
                // A missing extra falls back to 0. Keys are millisecond timestamps, so 0 is not in
                // the map and the reply counts as stale.
                long seq = extraDataArray != null && extraDataArray.length > 0 ? ((long) extraDataArray[0]) : 0;
                if (isRequestStale(seq, true)) return;
                if (resp != null && resp.hasUser()) {
                    dismissWaitDialog();
                    // The stored account string is the country code text followed by the entered
                    // text.
                    AccountSettings.instance.setAccount(getCountryCode() + getPhoneInput());
                    UserInfo userInfo = new UserInfo();
                    UserInfoManager2.getInstance().fillUserInfo(resp.getUser(), userInfo);
                    if (phoneInput.isEmailMode()) {
                        userInfo.setLoginEmail(getPhoneInput());
                    } else {
                        userInfo.setCountryCode(getCountryCode());
                        userInfo.setPhone(getPhoneInput());
                    }
                    // The entered code, the verification flag, the email and the verification
                    // reset time go to the next screen in UserInfo.
                    userInfo.checkCode = getCodeInput();
                    userInfo.openPassword = resp.getVerificationRequired();
                    userInfo.email = resp.getEmail();
                    userInfo.setVerificationResetTime(resp.getVerificationResetAt());
                    // Only devices that are both sealed and available are passed on. The list is
                    // left unset when none qualify.
                    List<Device> sealedDeviceList = new ArrayList<>();
                    if (resp.getDevicesCount() > 0) {
                        for (Device device : resp.getDevicesList()) {
                            if (device.getSealed() && device.getAvailable()) {
                                sealedDeviceList.add(device);
                            }
                        }
                    }
                    if (!sealedDeviceList.isEmpty()) {
                        userInfo.setSealedDevices(sealedDeviceList);
                    }
                    // An existing user is handed to UserHandleActivity, and an OK result returns
                    // through onActivityResult.
                    UserHandleActivity.startLogin(LoginActivity.this, userInfo, REQUEST_CODE_USER_HANDLE);
                } else {
                    // No user in the reply means a new account, which continues with the name
                    // step.
                    proceedNameStep();
                }
            }

            @Override
            public void onError(int errorCode, Packet pk) {
                checkAccountId = -1;
                LogUtils.error(TAG, "checkAccount error " + (int) pk.getCmd());
                long seq = extraDataArray != null && extraDataArray.length > 0 ? ((long) extraDataArray[0]) : 0;
                if (isRequestStale(seq, true)) return;
                dismissWaitDialog();
                showErrorResponse(pk);
            }

            @Override
            public void onException(Throwable cause, boolean networkError) {
                checkAccountId = -1;
                LogUtils.error(TAG, "checkAccount onException " + cause.getLocalizedMessage());
                long seq = extraDataArray != null && extraDataArray.length > 0 ? ((long) extraDataArray[0]) : 0;
                if (isRequestStale(seq, true)) return;
                dismissWaitDialog();
                showRequestError(cause, networkError);
            }
        });
    }

    /**
     * Network errors get the generic network message. Other causes show their own message, or a
     * retry-later message when it is empty or reading it throws.
     */
    private void showRequestError(Throwable cause, boolean networkError) {
        try {
            if (networkError) {
                PopTipUtils.showShortToast(getString(R.string.net_err));
            } else {
                String message = cause.getLocalizedMessage();
                if (TextUtils.isEmpty(message)) {
                    PopTipUtils.showShortToast(getString(R.string.server_err_after_try));
                } else {
                    PopTipUtils.showShortToast(message);
                }
            }
        } catch (Exception e) {
            PopTipUtils.showShortToast(getString(R.string.server_err_after_try));
        }
    }

    /**
     * The first call hides the wait dialog and reveals the name field. A later call, with the
     * field visible, validates the name and registers with OverrideAction.NONE.
     */
    private void proceedNameStep() {
        if (nameInput.getVisibility() == View.VISIBLE) {
            if (!validateName()) {
                dismissWaitDialog();
                return;
            }
            forceRegister(CreateAccountReq.OverrideAction.NONE);
        } else {
            dismissWaitDialog();
            nameShown = true;
            codeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            nameInput.setVisibility(View.VISIBLE);
            phoneInput.hideVoiceCode();
        }
    }

    /**
     * Used when the server reports the user already exists: the name is cleared and hidden, and
     * the code field gets the Done action again.
     */
    private void resetNameField() {
        nameInput.setText("");
        nameInput.setVisibility(View.GONE);
        codeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        setRegisterEnabled(true);
        nameShown = false;
    }

    /**
     * Creates a non-cancellable wait dialog on first use. Every fresh show restarts the
     * MSG_WAIT_TIMEOUT timer.
     */
    private void showWaitDialog() {
        if (dialog == null) {
            (dialog = new BaseDialog(this, R.style.theme_dialog_wait) {

                @Override
                protected boolean isBackBlocked() {
                    if (registering) {
                        return super.isBackBlocked();
                    } else {
                        if (checkAccountId != -1) {
                            ReqManager.getInstance(-1L).cancelRequest(checkAccountId);
                        }
                        UserAccountManager2.getInstance().markSessionDirty();
                        // With the map empty, isRequestStale returns true for every reply still in
                        // flight, so a late check or send success does nothing.
                        pendingRequests.clear();
                        dialog.dismiss();
                        return true;
                    }
                }
            }).setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_wait);
        }
        if (!dialog.isShowing()) {
            dialog.show();
            // The timer restarts only when the dialog was not already showing; a second call while
            // it is visible keeps the first deadline.
            handler.removeMessages(MSG_WAIT_TIMEOUT);
            handler.sendEmptyMessageDelayed(MSG_WAIT_TIMEOUT, WAIT_TIMEOUT_MS);
        }
    }

    private void dismissWaitDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * create account 请求完成后，处理逻辑
     */
    private void loginAfterRegister(CreateAccountResp resp) {
        // Saves the new account with the keyBundle built for the request, the device id and the
        // key versions, then opens the main screen. A reply without a user shows the generic error
        // message.
        if (resp == null || !resp.hasUser()) {
            PopTipUtils.showShortToast(UserSessionHelper.getErrorMessageByError(null));
            LogUtils.error(TAG, "afterLoginGoNextPage error,data is error");
            return;
        }
        String areaCode = null, phone = null, email = null;
        if (phoneInput.isEmailMode()) {
            email = getPhoneInput();
        } else {
            areaCode = getCountryCode();
            phone = getPhoneInput();
        }
        UserSessionHelper.saveAccountDataSimple(resp.getUser(), null, null, null, areaCode, phone, email, resp.getDeviceId(), resp.getSkeyVer(), resp.getIkeyVer(), keyBundle, true, new UserCallbacks.ActionCallback() {
            @Override
            public void onSuccess() {

                dismissWaitDialog();
                // 跳转主页
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    MainActivity.startMainAfterLogin(LoginActivity.this);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }

            @Override
            public void onError(ResponseException e) {
                PopTipUtils.showShortToast(UserSessionHelper.getErrorMessage(e));
                dismissWaitDialog();
            }
        });
    }

    /**
     * Shows the locked notice with the cooldown text from the last lock error.
     */
    private void showPhoneLockedDialog() {
        if (accountHelper == null) {
            accountHelper = new AccountLoginHelper();
        }
        accountHelper.showLockedDialog(this, cooldownText);
    }

    /**
     * Starts this screen with no transition animation when called from an activity.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    /**
     * Before layout the tip's height is 0, so the header shift waits for one layout pass and then
     * removes its own listener.
     */
    private void adjustNetErrorTip(final NetErrorTipView netErrorTip, final Integer visibility) {
        int height = netErrorTip.getHeight();
        if (height <= 0) {
            netErrorTip.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    netErrorTip.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    translateHeader(visibility, netErrorTip.getHeight());
                }
            });
        } else {
            translateHeader(visibility, height);
        }
    }

    /**
     * Static with a weak reference, so delayed messages do not keep the activity alive. Messages
     * for a collected or finishing activity are dropped.
     */
    private static class LoginHandler extends Handler {
        WeakReference<LoginActivity> activityRef;

        LoginHandler(LoginActivity act) {
            activityRef = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null) return;
            LoginActivity act = activityRef.get();
            if (act == null || act.isFinishing()) return;
            switch (msg.what) {
                case MSG_WAIT_TIMEOUT:
                    act.dismissWaitDialog();
                    break;
                case MSG_TICK:
                    // Example: at 30, a tick shows 29 and schedules another tick. The tick that
                    // reaches 0 sets it to 0 and calls setResendState(true) instead.
                    act.countdownSeconds--;
                    if (act.countdownSeconds > 0) {
                        act.startCountdown();
                        sendEmptyMessageDelayed(MSG_TICK, TICK_MS);
                    } else {
                        act.countdownSeconds = 0;
                        act.setResendState(true);
                    }
                    break;
            }
        }
    }

    private void hideNameError() {
        nameInput.setVisibility(View.GONE);
    }

    /**
     * Undoes all progress for the current number: lock, override, name step, typed code and name,
     * countdown, the already-registered tip and the voice option. The register button ends
     * disabled.
     */
    private void resetRegisterState() {
        phoneLocked = false;
        unsetPhoneOverride = false;
        nameShown = false;
        codeInput.setText("");
        nameInput.setText("");
        codeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        setResendState(false);
        alreadyRegisteredTip.setVisibility(View.GONE);
        phoneInput.hideVoiceCode();
        setRegisterEnabled(false);
        // The name field is hidden on a later main-thread pass rather than at once.
        ApplicationUtil.getMainHandler().post(this::hideNameError);
    }

    private static void logUpdatePercent(int percent) {
        LogUtils.debug(TAG, "google play update percent = " + percent);
    }

    /**
     * Confirming the dialog requests a voice code through requestCode(true).
     */
    private void showSendVoiceDialog() {
        new CommonDialog.Builder(this)
                .setTitleRes(R.string.send_voice_code)
                .setMessageRes(R.string.send_voice_code_tip)
                .setRightButtonRes(R.string.ok)
                .setRightListener((dialog, which) -> onVoiceCodeConfirm(dialog, which))
                .show();
    }
    /**
     * Getters reading the custom input views. The phone getter returns the email in email mode.
     */
    private String getCodeInput() {
        return codeInput.getText();
    }
    private String getNameInput() {
        return nameInput.getText();
    }
    private String getCountryCode() {
        return phoneInput.getCountryCode();
    }
    private String getPhoneInput() {
        return phoneInput.getText();
    }

    /**
     * Builds the dialog once. Its dismiss listener clears the challenge, the answer and the
     * reference, so the next demand builds a fresh dialog. For an existing dialog in error mode,
     * the wrong-answer state is shown before the dialog is re-shown if it is hidden.
     */
    private void showCaptchaDialog(Captcha captcha, boolean twoStepVerificationMode) {
        if (captcha == null) return;
        if (captchaDialog == null) {
            captchaDialog = new CaptchaDialog(this);
            captchaDialog.setOnDismissListener(this::onCaptchaDismiss);
        } else if (twoStepVerificationMode) {
            captchaDialog.showErrorState();
            captchaDialog.onWrongCaptcha(captcha);
        }
        if (!captchaDialog.isShowing()) {
            captchaDialog.showWithCaptcha(captcha, twoStepVerificationMode, this::onCaptchaConfirm);

        }
    }

    private void onCaptchaDismiss(DialogInterface di) {
        captcha = null;
        captchaInput = null;
        captchaDialog = null;
    }

    /**
     * Keeps the challenge and answer, then sends the code again; doSendCode attaches both to the
     * request.
     */
    private void onCaptchaConfirm(Captcha captcha, String input) {
        this.captcha = captcha;
        this.captchaInput = input;
        requestCode(false);
    }

    /**
     * Validates the phone or email, rejects accounts already stored on this device, and sends a
     * code request. Success starts the resend countdown, and failure restores the verify button.
     * byVoice picks voice delivery. The last flag is passed on as dismissCaptcha to
     * handleErrorResponse.
     */
    private void doSendCode(boolean byVoice, boolean twoStepVerificationMode) {
        // While a countdown is running, further sends are ignored.
        if (codeSent) {
            return;
        }
        boolean emailMode = phoneInput.isEmailMode();
        if (TextUtils.isEmpty(getPhoneInput())) {
            String tip = getString(R.string.tip_cannot_empty);
            phoneInput.setTipContent(tip);
            setInputErrors(true, false, false, tip);
            return;
        }
        if (emailMode) {
            if (!StringUtils2.isValidEmail(getPhoneInput())) {
                String tip = getString(R.string.setting_invalid_email);
                phoneInput.setTipContent(tip);
                setInputErrors(true, false, false, tip);
                return;
            }
        } else {
            // In phone mode only digits pass. Example: "5551234" passes and "555-1234" shows the
            // invalid-phone tip.
            if (!TextUtils.isDigitsOnly(getPhoneInput())) {
                String tip = getString(R.string.appuser_invalid_phone_no_tip);
                phoneInput.setTipContent(tip);
                setInputErrors(true, false, false, tip);
                return;
            }
        }
        // In email mode the email is looked up. In both modes the normalized country code joined
        // to the entered text is checked as an account name.
        if ((emailMode && UserAccountManager.getInstance().containsEmail(getPhoneInput()))
                || UserAccountManager.getInstance().containsAccountName(StringUtils2.normalizeCountryCode(getCountryCode()) + getPhoneInput())) {
            String tip = getString(R.string.account_already_login);
            phoneInput.setTipContent(tip);
            setInputErrors(true, false, false, tip);
            return;
        }
        setInputErrors(false, false, false, null);
        codeInput.showProgressState();
        // A timestamp key registered as unanswered lets onSuccess tell a current reply from one
        // abandoned by a back press.
        long seq = System.currentTimeMillis();
        pendingRequests.put(seq, false);//false表示还没有收到回复
        lastSentPhone = getPhoneInput();
        LogUtils.debug(TAG, "sendSMS begin voice = " + byVoice + " mCaptchaInputContent = " + captchaInput);
        SendCodeReq.Builder builder = SendCodeReq.newBuilder().setByVoice(byVoice).setAction(SendCodeReq.Action.CREATE_ACCOUNT);
        if (!emailMode) {
            builder.setCountryCode(StringUtils2.normalizeCountryCode(getCountryCode()));
            builder.setPhone(getPhoneInput());
        } else {
            builder.setEmail(getPhoneInput());
        }
        boolean hasCaptcha = false;
        // The captcha id and answer are added only when both a challenge and a non-empty answer
        // exist.
        if (captcha != null && !TextUtils.isEmpty(captchaInput)) {
            hasCaptcha = true;
            builder.setCaptchaId(captcha.getId()).setCaptcha(captchaInput);
        }
        final SendCodeReq req = builder.build();
        ReqManager.getInstance(-1L).sendCode(req, new TcpReqObserver<Object>(hasCaptcha, new Object[]{seq}) {

            @Override
            public Object parseFromPB(Packet pk) {
                return null;
            }

            @Override
            public void onSuccess(Object ignored) {
                // Success is shown on the captcha dialog before the stale check, so the dialog
                // closes even when the reply is ignored.
                if (captcha != null && !TextUtils.isEmpty(captchaInput) && captchaDialog != null) {
                    captchaDialog.showSuccessAndDismiss();
                }
                LogUtils.debug(TAG, "sendSMS onSuccess");
                long seq = extraDataArray != null && extraDataArray.length > 0 ? ((long) extraDataArray[0]) : 0;
                if (isRequestStale(seq, true)) return;
                PopTipUtils.showShortToastRes(R.string.contact_send_success);
                codeInput.showCompleteState();
                codeSent = true;
                handler.removeMessages(MSG_TICK);
                // Any earlier tick is removed before the countdown restarts at RESEND_SECONDS, so
                // two countdowns never run together.
                countdownSeconds = RESEND_SECONDS;
                startCountdown();
                handler.sendEmptyMessageDelayed(MSG_TICK, TICK_MS);
                // Moving focus to the code field fires the phone focus-loss handler, and this flag
                // keeps that handler from resetting state.
                skipPhoneReset = true;
                codeInput.requestInputFocus();
                captcha = null;
                captchaInput = null;
                // Clears the flag after 200 ms in case focus did not move.
                handler.postDelayed(this::clearSkipPhoneReset, 200);
            }

            private void clearSkipPhoneReset() {
                skipPhoneReset = false;
            }

            @Override
            public void onError(int errorCode, Packet pk) {
                // Errors and exceptions restore the verify button without consulting
                // pendingRequests.
                LogUtils.error(TAG, "sendSMS error " + (int) pk.getCmd());
                codeInput.showVerifyButton();
                handleErrorResponse(pk, true, twoStepVerificationMode);
            }

            @Override
            public void onException(Throwable cause, boolean networkError) {
                LogUtils.error(TAG, "sendSMS exception " + cause.getMessage());
                codeInput.showVerifyButton();
                showRequestError(cause, networkError);
            }
        });
    }

    private void onVoiceCodeConfirm(DialogInterface dialog, int which) {
        requestCode(true);
    }

    /**
     * Builds the "agree to agreement and privacy" line with two clickable links, adding line
     * breaks when the text is wider than the space beside the checkbox. Each inserted break moves
     * the link start indexes, which is why they are adjusted or looked up again below.
     */
    private void setupAgreementText() {
        if (agreementTrimmed) {
            return;
        }
        agreementTrimmed = true;
        String agreement = getString(R.string.user_agreement);
        String privacy = getString(R.string.privacy_policy);
        String text = getString(R.string.agree_agreement, agreement, privacy);
        int checkboxWidth = agreeCheckBox.getWidth();
        int agreementIndex = text.indexOf(agreement);
        int privacyIndex = text.indexOf(privacy);
        int agreementLength = agreement.length();
        int privacyLength = privacy.length();
        float textWidth = agreementText.getPaint().measureText(text);
        // Available width is the container width minus the checkbox, the container's side padding
        // and 8 dp.
        float containerWidth = rootContainer.getWidth() - checkboxWidth - rootContainer.getPaddingStart() - rootContainer.getPaddingEnd() - BaseAndroidUtilities.dp(8f);
        // Example: if the whole line is too wide but everything from the agreement link onward
        // fits, the text becomes the lead-in, a break, then the rest. Both link indexes move up by
        // one.
        if (textWidth > containerWidth) {
            String firstLine = text.substring(0, agreementIndex);
            String middle = text.substring(agreementIndex);
            float middleWidth = agreementText.getPaint().measureText(middle);
            // 前面插入了换行，链接位置后移一位
            agreementIndex++;
            // If the rest is still too wide, the agreement gets its own line. If what follows is
            // also too wide, the privacy link gets its own line too. Each link is shortened with a
            // trailing ellipsis only if it cannot fit one line, and the span length follows the
            // shortened text.
            if (middleWidth > containerWidth) {
                String lastLine = middle.substring(agreement.length());
                float lastLineWidth = agreementText.getPaint().measureText(lastLine);
                if (lastLineWidth > containerWidth) {
                    int splitIndex = lastLine.indexOf(privacy);
                    String firstRow = lastLine.substring(0, splitIndex);
                    String lastRow = lastLine.substring(splitIndex + privacy.length());
                    CharSequence ellipsizedAgreement = TextUtils.ellipsize(agreement, agreementText.getPaint(),
                            containerWidth, TextUtils.TruncateAt.END);
                    if (ellipsizedAgreement.toString().endsWith("…")) {
                        agreement = ellipsizedAgreement.toString();
                        agreementLength = agreement.length();
                    }
                    CharSequence ellipsizedPrivacy = TextUtils.ellipsize(privacy, agreementText.getPaint(),
                            containerWidth, TextUtils.TruncateAt.END);
                    if (ellipsizedPrivacy.toString().endsWith("…")) {
                        privacy = ellipsizedPrivacy.toString();
                        privacyLength = privacy.length();
                    }
                    text = firstLine + "\n" + agreement + "\n" + firstRow + "\n" + privacy + lastRow;
                } else {
                    text = firstLine + "\n" + agreement + "\n" + lastLine;
                }
                // The privacy index is looked up again because its offset now depends on the
                // inserted breaks and any shortened agreement text.
                privacyIndex = text.indexOf(privacy);
            } else {
                text = firstLine + "\n" + middle;
                privacyIndex++;
            }
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int linkColor;
        // A logged-in user's theme colour is used for the links when a user id exists, otherwise
        // the brand colour.
        if (CurrentUser.getUserId() > 0) {
            linkColor = AppearanceManager.getThemeColor(CurrentUser.getUserId());
        } else {
            linkColor = ContextCompat.getColor(getApplicationContext(), R.color.brand);
        }
        SelectionClickSpan agreementSpan = new SelectionClickSpan(linkColor, false) {
            @Override
            public void onClick(@NonNull View view) {
                super.onClick(view);
                // Rapid repeat taps are ignored, so one tap opens at most one web page.
                if (NoDoubleClickUtils.isDoubleClick()) {
                    return;
                }
                NoDoubleClickUtils.isDoubleClick();
                WebViewActivity.openWithTitle(LoginActivity.this, UserSessionHelper.getUserAgreementUrl(), getString(R.string.user_agreement));
            }
        };
        SelectionClickSpan privacySpan = new SelectionClickSpan(linkColor, false) {
            @Override
            public void onClick(@NonNull View view) {
                super.onClick(view);
                if (NoDoubleClickUtils.isDoubleClick()) {
                    return;
                }
                NoDoubleClickUtils.isDoubleClick();
                WebViewActivity.openWithTitle(LoginActivity.this, UserSessionHelper.getPrivacyPolicyUrl(), getString(R.string.privacy_policy));
            }
        };
        // Spans use the possibly shifted indexes and shortened lengths worked out above.
        builder.setSpan(agreementSpan, agreementIndex, agreementIndex + agreementLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(privacySpan, privacyIndex, privacyIndex + privacyLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        agreementText.setText(builder);
        agreementText.setMovementMethod(SpanClickMovement.getInstance());
    }

    /**
     * Looks up the views, sets input limits and IME actions, and wires every listener. The
     * register button starts disabled.
     */
    private void initViews(){
        phoneInput = findViewById(R.id.input_phone);
        codeInput = findViewById(R.id.input_code);
        nameInput = findViewById(R.id.input_name);
        alreadyRegisteredTip = findViewById(R.id.already_register_tip);
        registerButton = findViewById(R.id.btn_register);
        toggleButton = findViewById(R.id.toggle);
        NetErrorTipView netErrorTip = findViewById(com.dorlalor.im.R.id.net_err_tip);
        netErrorTip.setLoginView(true);
        logoView = findViewById(R.id.iv_logo);
        labelView = findViewById(R.id.label);
        topLayout = findViewById(R.id.layout_top);
        View closeView = findViewById(R.id.btn_close);
        agreeCheckBox = findViewById(com.zenlenix.R.id.checkbox);
        agreementText = findViewById(R.id.user_agreement);
        phoneInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        codeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        nameInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        phoneInput.setShowPhoneFormat(true);
        // The default country code comes from the device locale.
        phoneInput.setCountryCode(LocaleCountryUtils.getLocalDialingCode());
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        // Length limits are 22 for the phone or email, 6 for the code and 30 for the name.
        phoneInput.setInputMaxLength(22);
        phoneInput.setCannotInputSpace(true);
        codeInput.setInputMaxLength(6);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setVerifyCodeClickListener(this::onVerifyCodeClick);
        codeInput.setOnTextChangeListener(this::onCodeTextChanged);
        nameInput.setInputMaxLength(30);
        nameInput.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        phoneInput.setCountryCodeClickListener(this::onCountryCodeClick);
        phoneInput.setOnTextChangeListener(this::onPhoneTextChanged);
        phoneInput.setOnFocusChangeListener(this::onPhoneFocusChange);
        registerButton.setOnClickListener(this::onRegisterClick);
        phoneInput.setOnEditorActionListener(editorActionListener);
        codeInput.setOnEditorActionListener(editorActionListener);
        nameInput.setOnEditorActionListener(editorActionListener);
        nameInput.setOnTextChangeListener(this::onNameTextChanged);
        // Switching between phone and email resets all progress first, then updates the button
        // label to offer the other mode.
        toggleButton.setOnClickListener(new DebouncedClickListener<View>() {
            @Override
            protected void onSafeClick(View view) {
                resetRegisterState();
                phoneInput.toggleEmailMode();
                toggleButton.setText(phoneInput.isEmailMode() ? R.string.login_number : R.string.email_login);
            }
        });
        View loginOtherView = findViewById(R.id.login_other);
        loginOtherView.setOnClickListener(new DebouncedClickListener<View>() {
            @Override
            protected void onSafeClick(View v) {
                UserInfo userInfo = new UserInfo();
                ChooseLoginActivity.start(LoginActivity.this, userInfo, 0);
            }
        });
        loginOtherView.setSelected(true);
        rootContainer = findViewById(com.zenlenix.R.id.container);
        rootContainer.setOnClickListener(this::onContainerClick);
        closeView.setOnClickListener(this::onCloseClick);
        // The close button shows only when at least one account is already stored.
        if (UserAccountManager.getInstance().getAccountCount() > 0) {
            closeView.setVisibility(View.VISIBLE);
        } else {
            closeView.setVisibility(View.GONE);
        }

        // Runs on every layout pass to follow the keyboard; the same pass also builds the
        // agreement text once.
        rootContainer.getViewTreeObserver().addOnGlobalLayoutListener(this::onLayoutChanged);
        AppearanceHelper.applyFontScale(agreementText, 1f);
        toggleButton.setSelected(true);
        netErrorTip.setBackground(ShapeDrawables.roundRectWithColorRes(20, R.color.negative_10));
        // The logo and label move with the network error tip's visibility.
        netErrorTip.setVisibleChangeListener(visibility -> adjustNetErrorTip(netErrorTip, visibility));
        setRegisterEnabled(false);
    }

    /**
     * Keyboard overlap is the button's bottom minus the visible frame's bottom. Example: decor
     * height 2000, visible bottom 1200 and button bottom 1800 give buttonTop 200 and overlap 600.
     * The button then rises 600 plus 24 dp. topLayout moves up only by the amount that would
     * otherwise fall under 10 dp of clearance.
     */
    private void onLayoutChanged() {
        Rect r = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(r);
        int h = window.getDecorView().getHeight();
        int keyboard = h - r.bottom;
        int buttonTop = h - registerButton.getBottom();
        keyboard -= buttonTop;
        if (keyboard > 0) {
            int offset = keyboard + getResources().getDimensionPixelSize(R.dimen.dp_24);
            registerButton.animate().setDuration(100).translationY(-offset);
            // With the name step shown, the toggle is hidden and this pass returns early, so the
            // header is not moved and setupAgreementText is skipped.
            if (nameShown && toggleButton.getVisibility() != View.GONE) {
                toggleButton.setVisibility(View.GONE);
                return;
            } else {
                float stop = registerButton.getTop() - offset - topLayout.getBottom() - getResources().getDimensionPixelSize(R.dimen.dp_10);
                if (stop < 0) {
                    contentShifted = true;
                    topLayout.animate().setDuration(100).translationY(stop);
                }
            }
        } else {
            // Once there is no overlap, the toggle, the header and the button are restored.
            if (toggleButton.getVisibility() != View.VISIBLE) {
                toggleButton.setVisibility(View.VISIBLE);
            }
            if (contentShifted) {
                contentShifted = false;
                topLayout.animate().setDuration(100).translationY(0);
            }
            registerButton.animate().setDuration(100).translationY(0);
        }
        setupAgreementText();
    }
    private void onCloseClick(View v) {
        onBackPressed();
    }

    /**
     * Shifts the logo and label up by the tip's height while it is visible, and back to zero
     * otherwise.
     */
    private void translateHeader(Integer visibility, int height) {
        if (visibility == View.VISIBLE) {
            logoView.animate().translationY(-height);
            labelView.animate().translationY(-height);
        } else {
            logoView.animate().translationY(0);
            labelView.animate().translationY(0);
        }
    }

    /**
     * Shows the login-expired notice only when the intent carries 401 under "unauth_extra". The
     * dialog is kept so onDestroy can dismiss it.
     */
    private void showExpiredDialog(Intent intent) {
        if (intent != null) {
            int eatExtra = intent.getIntExtra("unauth_extra", 0);
            if (eatExtra == 401) {
                try {
                    expiredDialog = new CommonDialog.Builder(this)
                            .setTitleRes(R.string.app_name)
                            .setMessageRes(R.string.login_expired)
                            .setLeftButtonText(null, null)
                            .setRightButtonAction(R.string.iknow, null)
                            .build();
                    expiredDialog.show();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }
    }


    /**
     * Returns the stored flag, false for a registered request, and removes the entry when consume
     * is true. A key that is absent, whether never added, already consumed or cleared by a back
     * press, returns true. Example: the first checkAccount reply for a seq proceeds, and a second
     * reply with the same seq is stale.
     */
    private boolean isRequestStale(long seq, boolean consume) {
        Boolean accepted = pendingRequests.get(seq);
        if (accepted != null) {
            if (consume) {
                pendingRequests.remove(seq);
            }
        } else {
            accepted = true;
        }
        return accepted;
    }

    /**
     * First phase of submit: checks agreement, inputs, network and TCP state, shows the wait
     * dialog, and registers a seq. A background task then runs, and onResult calls checkAccount
     * with the same seq.
     */
    private void requestRegisterCode() {
        if (!agreeCheckBox.isChecked()) {
            PopTipUtils.showShortToastRes(R.string.agree_agreement_tip);
            return;
        }
        if (!validateInputs()) return;
        if (!NetworkUtil.isNetworkAvailable(this)) {
            PopTipUtils.showShortToastRes(R.string.network_is_not_available);
            return;
        }
        if (TcpClient.getInstance(-1L).getConnectState() != TcpClient.ConnectState.connected) {
            PopTipUtils.showShortToastRes(R.string.appuser_neterror_retry_again_later);
            return;
        }
        showWaitDialog();
        final long seq = System.currentTimeMillis();
        pendingRequests.put(seq, false);
        TaskRunner.runTask(true, new TaskRunner.TaskCallback(seq) {

            @Override
            public void onInterrupted(Object resultTag) {
                // These checks do not consume the entry, which stays for checkAccount's callback
                // to consume.
                if (isRequestStale((Long) resultTag, false)) return;
                dismissWaitDialog();
                PopTipUtils.showShortToastRes(R.string.server_err_after_try);
            }

            @Override
            public void onResult(Object resultTag) {
                if (isRequestStale((Long) resultTag, false)) return;
                checkAccount((Long) resultTag);
            }

            @Override
            public Object run(Object attachedTag) {
                isRequestStale((Long) attachedTag, false);
                return attachedTag;
            }
        });
    }

    /**
     * Second phase of submit. It rechecks agreement, inputs and name, then registers with
     * UNSET_PHONE only after UserHandleActivity returned OK.
     */
    private void submitWithName() {
        if (!agreeCheckBox.isChecked()) {
            PopTipUtils.showShortToastRes(R.string.agree_agreement_tip);
            return;
        }
        if (!validateInputs() || !validateName()) {
            return;
        }
        forceRegister(unsetPhoneOverride ? CreateAccountReq.OverrideAction.UNSET_PHONE : CreateAccountReq.OverrideAction.NONE);
    }

    /**
     * The phone field's action sends a code, the code field's action starts the check only before
     * the name step, and the name field's action submits.
     */
    private boolean handleEditorAction(TextView view, int i, KeyEvent keyEvent) {
        // true 表示消除事件
        if (phoneInput.isInputView(view)) {
            requestCode(false);
        } else if (codeInput.isInputView(view)) {
            if (nameInput.getVisibility() != View.VISIBLE) {
                requestRegisterCode();
            }
        } else if (nameInput.isInputView(view)) {
            submitWithName();
        }
        return false;
    }

    private void onNameTextChanged(CharSequence input) {
        updateRegisterButton();
    }

    private void onPhoneFocusChange(View phone, boolean hasFocus) {
        onPhoneFocusLost(hasFocus);
    }

    private void onVerifyCodeClick(View verifyButton) {
        doSendCode(false, true);
    }

    private void onPhoneTextChanged(CharSequence cs) {
        onPhoneInputChanged();
    }

    /**
     * Reaching six characters hides the keyboard; the register button state is refreshed on every
     * change.
     */
    private void onCodeTextChanged(CharSequence cs) {
        if (codeInput.refreshText(true).length() == 6) {
            scheduleHideKeyboard();
        }
        updateRegisterButton();
    }

    /**
     * Rapid repeat taps are ignored, so only one picker opens.
     */
    private void onCountryCodeClick(View countryCode) {
        if (NoDoubleClickUtils.isDoubleClick()) {
            return;
        }
        startActivityForResult(new Intent(this, CountryPickerActivity.class), REQUEST_CODE_COUNTRY);
        NoDoubleClickUtils.isDoubleClick();
    }

    private void onRegisterClick(View registerButton) {
        onSubmitClick();
    }

    private void onContainerClick(View container) {
        scheduleHideKeyboard();
    }

    private void onVoiceCodeClick(View voiceCode) {
        showSendVoiceDialog();
    }

    /**
     * Runs when the phone field loses focus. If the number differs from the one seen at the last
     * focus loss, all progress is reset, except during the focus move right after a send. The flag
     * is cleared afterward, and the current text becomes the new baseline.
     */
    private void onPhoneFocusLost(boolean focus) {
        if (focus) return;
        if (!skipPhoneReset
                && !TextUtils.isEmpty(lastPhone)
                && !TextUtils.equals(lastPhone, getPhoneInput())) {
            LogUtils.debug(TAG, "phoneFocusChanged resetStatus");
            resetRegisterState();
        }
        skipPhoneReset = false;
        lastPhone = getPhoneInput();
    }

    /**
     * Lifts the lock once the number differs from the last one sent. It enables the verify button
     * for non-empty text unless a countdown is running.
     */
    private void onPhoneInputChanged() {
        String phone = phoneInput.refreshText(true);
        if (!TextUtils.equals(phone, lastSentPhone)) {
            phoneLocked = false;
        }
        if (!codeSent) {
            codeInput.setVerifyEnabled(!TextUtils.isEmpty(phone));
        }
        updateRegisterButton();
    }

    /**
     * Before the name step, submitting checks the account; after it, submitting creates the
     * account.
     */
    private void onSubmitClick() {
        if (nameShown) {
            submitWithName();
        } else {
            requestRegisterCode();
        }
    }

    /**
     * Keyboard, voice and captcha sends use this path, which lets a CAPTCHA_REQUIRED reply use the
     * error state.
     */
    private void requestCode(boolean resend) {
        doSendCode(resend, false);
    }

    /**
     * Stops the countdown, clears codeSent, and sets the verify label and enabled state from the
     * phone text. It is called with true when the countdown ends and with false on reset.
     */
    private void setResendState(boolean resend) {
        handler.removeMessages(MSG_TICK);
        codeSent = false;
        codeInput.setVerifyEnabled(!TextUtils.isEmpty(phoneInput.refreshText(true)));
        codeInput.setVerifyText(getString(resend ? R.string.resend_code : R.string.check_code));
        codeInput.updateResendCount(resend);
        // The voice-code option appears only for phone numbers, after the code field's resend
        // count goes above one.
        if (resend && !phoneInput.isEmailMode() && codeInput.getVerifyResendCount() > 1) {
            phoneInput.showSendVoice(this::onVoiceCodeClick);
        } else {
            phoneInput.hideVoiceCode();
        }
    }
}
