/*
 * Screen that binds, changes or unbinds the signed-in user's email. onCreate reads the launch
 * action (0 bind, 1 modify, anything else closes the screen) and starts fetching the verification
 * setting. The send button requests a code, retrying through CaptchaDialog when the server asks
 * for a captcha, and then runs a 30-second countdown. Confirm goes through doConfirm, which may
 * first finish the setting fetch or collect a password from SettingPasswordActivity. After that,
 * submitUpdate sends UpdateEmailReq behind a wait dialog. unbindPending carries the bind/unbind
 * choice across these asynchronous hops. ActivityHandler drives the countdown, the wait-dialog
 * timeout and the text-change debounce.
 */
package com.im.user.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenlenix.BaseDialog;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.Utils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.dialog.CommonDialog;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.string.StringUtils2;
import com.im.common.view.tintview.TintTextView;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.im.user.login.CaptchaDialog;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.util.UserSessionHelper;

import im.Captcha;
import im.CaptchaRequiredErrorData;
import im.account.SendCodeReq;
import im.user.GetVerificationSettingResp;
import im.user.UpdateEmailReq;

import java.lang.ref.WeakReference;

public class UpdateEmailActivity extends BaseUI implements View.OnClickListener {
    private static final String TAG = "UpdateEmailActivity";

    /**
     * Handler message ids. The delayed messages are removed in onDestroy, so none fires after the
     * screen is gone.
     */
    private static final int MSG_DIALOG_TIMEOUT = 1;
    private static final int MSG_COUNTDOWN = 2;
    private static final int MSG_RESET_FLAG = 3;

    /**
     * Wait dialog is force-closed after 30 s without a response to the update request.
     */
    private static final long WAIT_TIMEOUT_MS = 30_000L;
    private static final long COUNTDOWN_INTERVAL_MS = 1_000L;

    private static final int REQUEST_CODE_PASSWORD = 16;

    private static final int COUNTDOWN_SECONDS = 30;

    private EditText emailEdit;
    private EditText verifyCodeEdit;
    private TextView sendCodeButton;
    private TextView errorTip;
    private View progressView;
    private View completeView;
    private View clearButton;
    private TextView sendTimeText;

    /**
     * Seconds left before the send button is re-enabled. Decremented once per
     * COUNTDOWN_INTERVAL_MS by ActivityHandler.
     */
    private int countdownSeconds;
    /**
     * Last state applied to each button. Used by updateSendButtonState and updateConfirmState to
     * skip redundant redraws unless forced.
     */
    private boolean sendButtonEnabled;
    private boolean confirmButtonEnabled;
    /**
     * Set for 400 ms after a deletion in the email field. This stops the trailing-space trim from
     * re-running, including when it re-enters through its own setText.
     */
    private boolean ignoreTextChange;

    /**
     * Captcha and typed answer from the last CaptchaDialog verification. Both are cleared when
     * that dialog is dismissed, so later sends go without a captcha.
     */
    private Captcha captcha;
    private String captchaCode;
    /**
     * Password returned by SettingPasswordActivity. Once non-empty, needsPassword returns false
     * and submitUpdate includes it in the request.
     */
    private String password;
    private String boundEmail;
    private int requestId;
    /**
     * True from submitUpdate until the response, timeout or cancel. While it is true, the back key
     * cancels requestId instead of being blocked.
     */
    private boolean requestInProgress;
    /**
     * Guards showSendComplete/hideSendComplete so each applies only once per pairing.
     */
    private boolean progressShown;
    /**
     * True while the countdown runs after a successful send. sendVerifyCode ignores clicks until
     * resetSendState clears it.
     */
    private boolean codeSent;
    private TintTextView confirmButton;

    /**
     * Server (or cached) flag saying a password is required before the email can change.
     */
    private boolean passwordEnabled;
    /**
     * Becomes true only when the fetch succeeds. Cached fallbacks leave it false, so a later
     * confirm fetches again.
     */
    private boolean settingsLoaded;
    /**
     * Bind/unbind choice saved while the setting fetch or the password screen is pending, then
     * read by submitEmail and onActivityResult.
     */
    private boolean unbindPending;

    private final ActivityHandler handler = new ActivityHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_email);

        emailEdit = findViewById(R.id.input_email);
        sendCodeButton = findViewById(R.id.send_verify_code);
        verifyCodeEdit = findViewById(R.id.verify_code);
        errorTip = findViewById(R.id.error_tip);
        progressView = findViewById(com.dorlalor.im.R.id.progress);
        completeView = findViewById(R.id.complete);
        clearButton = findViewById(R.id.btn_clear);
        sendTimeText = findViewById(R.id.send_time);
        View disassociateView = findViewById(R.id.disassociate);
        TextView tipText = findViewById(com.dorlalor.im.R.id.tip);

        // A missing extra defaults to 100, which falls into the error branch and closes the
        // screen.
        int action = getIntent().getIntExtra("EXTRA_HANDLE_EMAIL", 100);
        int titleRes;
        if (action == 0) {
            disassociateView.setVisibility(View.GONE);
            tipText.setText(R.string.email_bind_tip);
            titleRes = R.string.e_mail;
        } else if (action == 1) {
            tipText.setText(R.string.email_modify_tip);
            // The unbind link is shown in modify mode only when a phone number is bound.
            if (!TextUtils.isEmpty(UserAccountManager2.getInstance().getPhone2())) {
                disassociateView.setVisibility(View.VISIBLE);
            }
            titleRes = R.string.modify_email;
        } else {
            LogUtils.error(TAG, "action error");
            finish();
            return;
        }

        TitleBarBuilder builder = new DefaultTitleBarBuilder();
        builder.titleRes = titleRes;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, builder);
        setupConfirmButton();

        emailEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(99)});

        sendCodeButton.setOnClickListener(this);
        emailEdit.addTextChangedListener(emailWatcher);
        verifyCodeEdit.addTextChangedListener(verifyCodeWatcher);
        clearButton.setOnClickListener(this);
        disassociateView.setOnClickListener(this);

        // force is true because both cached flags already start false, so a non-forced call would
        // skip painting the disabled color.
        updateSendButtonState(false, true);
        updateConfirmState(false, true);

        // Prefetches with next=false, so success only caches the setting and does not submit.
        loadVerificationSetting(false);
    }

    private void setupConfirmButton() {
        confirmButton = (TintTextView) findView(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        confirmButton.setTextTint(false);
        confirmButton.setText(R.string.done);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear:
                emailEdit.setText("");
                break;
            case com.dorlalor.im.R.id.action_bar_right_clickable_textview:
                doConfirm(false);
                break;
            case R.id.send_verify_code:
                sendVerifyCode(true);
                break;
            case R.id.disassociate:
                showUnbindDialog();
                break;
            default:
                break;
        }
    }

    private void showUnbindDialog() {
        new CommonDialog.Builder(this)
                .setTitleRes(R.string.unbind_account)
                .setMessage(getString(R.string.email_unbind,
                        UserAccountManager2.getInstance().getLoginEmail2()
                ))
                .setNegativeText(R.string.cancel)
                .setPositiveText(R.string.ok)
                .setOnPositiveClick((dialog, which) -> {
                    onUnbindConfirmed(dialog, which);
                })
                .show();
    }

    private void onUnbindConfirmed(DialogInterface dialog, int which) {
        doConfirm(true);
    }

    /**
     * Three paths lead to submission. If settings are not loaded, the choice is stored and the
     * fetch is retried with next=true, so its callback continues through submitEmail. If a
     * password is needed, the password screen is opened and onActivityResult submits. Otherwise
     * the update is submitted at once.
     */
    private void doConfirm(boolean unbind) {
        if (!settingsLoaded) {
            unbindPending = unbind;
            loadVerificationSetting(true);
            return;
        }
        if (needsPassword()) {
            unbindPending = unbind;
            SettingPasswordActivity.startWithEmailForResult(this, REQUEST_CODE_PASSWORD, boundEmail, 13, REQUEST_CODE_PASSWORD);
        } else {
            submitUpdate(unbind);
        }
    }

    private boolean needsPassword() {
        if (!TextUtils.isEmpty(password)) {
            return false;
        }
        return passwordEnabled;
    }


    private final TextWatcher emailWatcher = new TextWatcher() {
        private String previousText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit to the email cancels a running countdown. resetSendState forces the send
            // button on, and the next line then sets it from whether the email is non-empty.
            resetSendState();
            updateSendButtonState(!TextUtils.isEmpty(getEmailInput()), false);
            updateConfirmState(!TextUtils.isEmpty(getEmailInput()) && !TextUtils.isEmpty(verifyCodeEdit.getText().toString().trim()), false);
            clearButton.setVisibility(TextUtils.isEmpty(getEmailInput()) ? View.GONE : View.VISIBLE);
            // When text gets shorter outside the 400 ms window, a trailing space is trimmed and
            // the cursor moved to the end. For example, deleting "c" from "ab c" leaves "ab ",
            // which becomes "ab". The flag blocks the nested callback that setText triggers.
            if (!ignoreTextChange && !TextUtils.equals(previousText, s)) {
                if (previousText.length() > s.length()) {
                    ignoreTextChange = true;
                    String value = s.toString();
                    if (value.endsWith(" ")) {
                        emailEdit.setText(value.trim());
                        emailEdit.setSelection(emailEdit.getText().length());
                    }
                    handler.sendEmptyMessageDelayed(MSG_RESET_FLAG, 400);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            hideError();
        }
    };

    private final TextWatcher verifyCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Six characters are treated as a complete code, so the keyboard is hidden.
            if (s.length() == 6) {
                hideSoftKeyboard();
            }
            updateSendButtonState(!TextUtils.isEmpty(getEmailInput()), false);
            updateConfirmState(!TextUtils.isEmpty(getEmailInput()) && !TextUtils.isEmpty(verifyCodeEdit.getText().toString().trim()), false);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Send verification code to the given email.
     *
     * @param admitError true when started from the send button, false when retried after a captcha was entered.
     */
    private void sendVerifyCode(boolean admitError) {
        // Ignores clicks while the countdown from the previous successful send is still running.
        if (codeSent) {
            return;
        }

        // An empty email gets a toast, while a malformed one gets the inline error.
        if (TextUtils.isEmpty(getEmailInput())) {
            PopTipUtils.showShortToastRes(R.string.setting_invalid_email);
            return;
        }
        if (!StringUtils2.isValidEmail(getEmailInput())) {
            showError(getString(R.string.setting_invalid_email));
            return;
        }
        showSendLoading();
        LogUtils.debug(TAG, "sendSMS begin");

        SendCodeReq.Builder builder = SendCodeReq.newBuilder()
                .setEmail(getEmailInput())
                .setAction(SendCodeReq.Action.UPDATE_EMAIL);

        final boolean withCaptcha;
        // The captcha is attached only when both the challenge and its typed answer are present.
        if (captcha == null || TextUtils.isEmpty(captchaCode)) {
            withCaptcha = false;
        } else {
            builder.setCaptchaId(captcha.getId()).setCaptcha(captchaCode);
            withCaptcha = true;
        }
        SendCodeReq req = builder.build();

        requestId = ReqManager.getInstance(CurrentUser.getUserId()).sendCode(req, new TcpReqObserver<Object>(withCaptcha) {
            @Override
            public void onError(int errCode, Packet packet) {
                LogUtils.error(TAG, "sendSMS error " + (int) packet.getCmd());
                showSendFailed();
                // For 2114 the packet content holds CaptchaRequiredErrorData. cancelRetry is true
                // only on a retry from the dialog with a captcha already set. A send-button press
                // (admitError true) opens a fresh dialog.
                if (errCode == 2114) {
                    try {
                        CaptchaRequiredErrorData data = CaptchaRequiredErrorData.parseFrom(packet.getContent());
                        if (data.hasCaptcha()) {
                            showCaptchaDialog(data.getCaptcha(), !(admitError || UpdateEmailActivity.this.captcha == null));
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (errCode == 2115) {
                    // For 2115 the current captcha is shown again in retry state. Nothing appears
                    // if captcha is null.
                    showCaptchaDialog(UpdateEmailActivity.this.captcha, true);

                } else if (errCode == 2118) {
                    new CommonDialog.Builder(UpdateEmailActivity.this)
                            .setTitleRes(R.string.tip)
                            .setMessageRes(R.string.code_limit_tip)
                            .setNegativeText(null)
                            .setRightButton(R.string.ok, null)
                            .show();

                } else {
                    String s = UserSessionHelper.getErrorMessageByError(im.Error.forNumber(packet.getCmd()));
                    PopTipUtils.showShortToast(s);
                    showError(s);
                }
            }

            @Override
            public void onException(Throwable e, boolean netConnected) {
                LogUtils.error(TAG, "sendSMS error " + e.getMessage());
                PopTipUtils.showShortToast(getString(R.string.http_req_exception));
                showSendFailed();
            }

            @Override
            public Object parseFromPB(Packet packet) {
                return null;
            }

            @Override
            public void onSuccess(Object data) {
                // After success: the captcha dialog, if used, is closed with a success state.
                // codeSent is set and the countdown restarts from COUNTDOWN_SECONDS with the send
                // button disabled. hideSendComplete then puts the send button view back in place
                // of the complete mark.
                verifyCodeEdit.requestFocus();
                LogUtils.debug(TAG, "sendSMS onSuccess");
                if (captcha != null && !TextUtils.isEmpty(captchaCode) && captchaDialog != null) {
                    captchaDialog.showSuccessAndDismiss();
                }
                showSendComplete();
                PopTipUtils.showShortToast(getString(R.string.contact_send_success));

                codeSent = true;
                handler.removeMessages(MSG_COUNTDOWN);
                countdownSeconds = COUNTDOWN_SECONDS;
                sendTimeText.setVisibility(View.VISIBLE);
                updateCountdownText();
                updateSendButtonState(false, false);
                handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, COUNTDOWN_INTERVAL_MS);
                hideSendComplete();
            }
        });
    }

    private CaptchaDialog captchaDialog;

    /**
     * The dialog is created once and reused. On reuse with cancelRetry, it switches to its error
     * state and loads the new challenge before being shown if hidden.
     */
    private void showCaptchaDialog(Captcha cap, boolean cancelRetry) {
        if (cap == null) {
            return;
        }
        if (captchaDialog == null) {
            captchaDialog = new CaptchaDialog(this);
            // Dismissing the dialog drops the captcha state, so the next request is sent without
            // one.
            captchaDialog.setOnDismissListener(dialog -> onCaptchaDismissed(dialog));
        } else {
            if (cancelRetry) {
                captchaDialog.showErrorState();
                captchaDialog.onWrongCaptcha(cap);
            }
        }
        if (!captchaDialog.isShowing()) {
            captchaDialog.showWithCaptcha(cap, cancelRetry,
                    (captcha, captchaCode) -> onCaptchaVerified(captcha, captchaCode));
        }
    }

    private void onCaptchaDismissed(DialogInterface dialog) {
        captcha = null;
        captchaCode = null;
        captchaDialog = null;
    }

    private void onCaptchaVerified(Captcha captcha, String captchaCode) {
        this.captcha = captcha;
        this.captchaCode = captchaCode;
        // Resends with admitError false, so a further 2114 marks the dialog as a retry.
        sendVerifyCode(false);
    }

    /**
     * progressView is null-checked because it comes from a different R class than the other views.
     */
    public void showSendLoading() {
        if (progressView == null) {
            return;
        }
        sendCodeButton.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        completeView.setVisibility(View.GONE);
    }

    public void showSendFailed() {
        sendCodeButton.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        completeView.setVisibility(View.GONE);
    }

    public void showSendComplete() {
        if (progressView == null || progressShown) {
            return;
        }
        progressShown = true;
        sendCodeButton.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        completeView.setVisibility(View.VISIBLE);
    }

    public void hideSendComplete() {
        if (completeView == null || !progressShown) {
            return;
        }
        progressShown = false;
        completeView.setVisibility(View.GONE);
        sendCodeButton.setVisibility(View.VISIBLE);
    }

    private String getEmailInput() {
        return Utils.removeSpaces(emailEdit.getText().toString()).trim();
    }

    private void updateCountdownText() {
        sendTimeText.setText(countdownSeconds + "S");
    }

    /**
     * Called on every email edit and when the countdown reaches zero. It stops pending ticks and
     * hides the timer text.
     */
    private void resetSendState() {
        handler.removeMessages(MSG_COUNTDOWN);
        codeSent = false;
        sendTimeText.setText("");
        sendTimeText.setVisibility(View.GONE);
        updateSendButtonState(true, true);
    }

    /**
     * force reapplies the color and clickability even when the flag already matches.
     */
    private void updateSendButtonState(boolean enabled, boolean force) {
        if (!force && sendButtonEnabled == enabled) {
            return;
        }
        sendButtonEnabled = enabled;
        if (sendButtonEnabled) {
            sendCodeButton.setTextColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
            sendCodeButton.setClickable(true);
        } else {
            sendCodeButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.none_clickable_status));
            sendCodeButton.setClickable(false);
        }
    }

    private void updateConfirmState(boolean enabled, boolean force) {
        if (!force && confirmButtonEnabled == enabled) {
            return;
        }
        confirmButtonEnabled = enabled;
        if (confirmButtonEnabled) {
            confirmButton.setTextColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
            confirmButton.setClickable(true);
        } else {
            confirmButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.none_clickable_status));
            confirmButton.setClickable(false);
        }
    }

    /**
     * No-op once loaded. next says whether the result should continue into submitEmail, as it does
     * after a confirm press.
     */
    private void loadVerificationSetting(boolean next) {
        if (settingsLoaded) {
            return;
        }
        ReqManager.getInstance(CurrentUser.getUserId())
                .fetchVerificationSetting(new TcpReqObserver<GetVerificationSettingResp>(next) {
                    @Override
                    public GetVerificationSettingResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                        return GetVerificationSettingResp.parseFrom(packet.getContent());
                    }

                    @Override
                    public void onSuccess(GetVerificationSettingResp data) {
                        settingsLoaded = true;
                        boundEmail = data.getEmail();
                        passwordEnabled = data.getEnabled();
                        //update cache
                        UserAccountManager2.getInstance().updateVerificationSetting(data);
                        if (next) {
                            submitEmail();
                        }
                    }

                    @Override
                    public void onError(int errCode, Packet packet) {
                        super.onError(errCode, packet);
                        LogUtils.error(TAG, "getPassword onError errCode = " + errCode);
                        // On failure the cached setting from UserAccountManager2 is used. With
                        // next set, submission goes ahead on those values; otherwise they are only
                        // stored.
                        if (tryCachedSettings(next)) {
                            return;
                        }
                        if (next) {
                            PopTipUtils.showShortToast(UserSessionHelper.getErrorMessageByCode(errCode));
                        }
                    }

                    @Override
                    public void onException(Throwable e, boolean netOk) {
                        super.onException(e, netOk);
                        LogUtils.error(TAG, "getPassword onException " + e.getMessage());
                        if (tryCachedSettings(next)) {
                            return;
                        }
                        if (next) {
                            PopTipUtils.showShortToast(UserSessionHelper.getErrorMessageWithRetry(e, netOk));
                        }
                    }
                });
    }

    private boolean tryCachedSettings(boolean bind_email) {
        boundEmail = UserAccountManager2.getInstance().getEmail();
        passwordEnabled = UserAccountManager2.getInstance().isPasswordEnabled();
        if (bind_email) {
            submitEmail();
            return true;
        }
        return false;
    }

    /**
     * Same decision as the loaded branch of doConfirm, but it reads the choice from unbindPending
     * because it runs from an asynchronous callback.
     */
    private void submitEmail() {
        if (needsPassword()) {
            SettingPasswordActivity.startWithEmailForResult(this, REQUEST_CODE_PASSWORD, boundEmail, 13, REQUEST_CODE_PASSWORD);
        } else {
            submitUpdate(unbindPending);
        }
    }

    private void submitUpdate(boolean unbind) {
        UpdateEmailReq.Builder builder = UpdateEmailReq.newBuilder();
        // The password is sent only after SettingPasswordActivity returned one. An unbind request
        // carries no email or verification code.
        if (!TextUtils.isEmpty(password)) {
            builder.setPassword(password);
        }
        if (!unbind) {
            builder.setEmail(getEmailInput())
                    .setVerifyCode(verifyCodeEdit.getText().toString().trim());
        }
        UpdateEmailReq req = builder.build();

        showWaitDialog();
        requestInProgress = true;
        requestId = ReqManager.getInstance(CurrentUser.getUserId()).updateEmail(req, new TcpReqObserver<Object>(false) {
            @Override
            public Object parseFromPB(Packet packet) {
                return null;
            }

            @Override
            public void onError(int errorCode, Packet packet) {
                super.onError(errorCode, packet);
                dismissWaitDialog6();
                String msg;
                // 2116 gets its own string, and every other code is mapped through
                // UserSessionHelper. The message appears both as a toast and inline.
                if (errorCode == 2116) {
                    msg = getString(R.string.email_bind_tip02);
                } else {
                    msg = UserSessionHelper.getErrorMessageByError(im.Error.forNumber(packet.getCmd()));
                }
                PopTipUtils.showShortToast(msg);
                showError(msg);
            }

            @Override
            public void onException(Throwable e, boolean netConnected) {
                dismissWaitDialog6();
                PopTipUtils.showShortToastRes(R.string.appuser_neterror_retry_again_later);
            }

            @Override
            public void onSuccess(Object data) {
                dismissWaitDialog6();
                // On success the cached login email is cleared or replaced, listeners get
                // "user_info_updated", and RESULT_OK is returned to the caller.
                if (unbind) {
                    UserAccountManager2.getInstance().setLoginEmail2(null);
                } else {
                    UserAccountManager2.getInstance().setLoginEmail2(getEmailInput());
                }

                // Notify user info update.
                EventBus.Event event = new EventBus.Event(UserAccountManager2.getInstance().getUserId4());
                event.target = "user_info_updated";
                event.topic = EventBus.makeKey(UpdateEmailActivity.class, TAG);
                EventBus.getInstance().post(event);
                PopTipUtils.showShortToastRes(R.string.contact_deal_success);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void showError(String msg) {
        if (errorTip.getVisibility() != View.VISIBLE) {
            errorTip.setVisibility(View.VISIBLE);
        }
        errorTip.setText(msg);
    }

    private void hideError() {
        if (errorTip.getVisibility() != View.GONE) {
            errorTip.setVisibility(View.GONE);
        }
    }

    private void showWaitDialog() {
        // The dialog is built once and cannot be cancelled by touch. The back key cancels the
        // in-flight request and closes the dialog only while requestInProgress is true; otherwise
        // the base behavior applies.
        if (dialog == null) {
            (dialog = new BaseDialog(UpdateEmailActivity.this, R.style.theme_dialog_wait) {
                @Override
                protected boolean isBackBlocked() {
                    if (requestInProgress) {
                        if (requestId != -1) {
                            ReqManager.getInstance(CurrentUser.getUserId()).cancelRequest(requestId);
                        }
                        requestInProgress = false;
                        handler.removeMessages(MSG_DIALOG_TIMEOUT);
                        dialog.dismiss();
                        return true;
                    } else {
                        return super.isBackBlocked();
                    }
                }
            }).setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_wait);
        }
        if (!dialog.isShowing()) {
            dialog.show();
            // Dismiss the wait dialog if no response arrives within WAIT_TIMEOUT_MS.
            handler.removeMessages(MSG_DIALOG_TIMEOUT);
            handler.sendEmptyMessageDelayed(MSG_DIALOG_TIMEOUT, WAIT_TIMEOUT_MS);
        }
    }

    /**
     * Shared by every response path and the timeout. It clears requestInProgress, so a later back
     * press no longer tries to cancel.
     */
    private void dismissWaitDialog6() {
        requestInProgress = false;
        handler.removeMessages(MSG_DIALOG_TIMEOUT);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * bindEmail wins when both flags are set. With neither set, nothing is launched.
     */
    public static void start(Activity activity, boolean bindEmail, boolean modifyEmail, int requestCode) {
        int action;
        if (bindEmail) {
            action = 0;
        } else if (modifyEmail) {
            action = 1;
        } else {
            return;
        }
        Intent intent = new Intent(activity, UpdateEmailActivity.class);
        intent.putExtra("EXTRA_HANDLE_EMAIL", action);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // Only a successful password result with data continues the submit, using the choice
            // stored before the password screen opened.
            if (requestCode == REQUEST_CODE_PASSWORD) {
                password = data.getStringExtra("EXTRA_INPUT_PASSWORD");
                submitUpdate(unbindPending);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown, debounce and timeout messages so none runs against a destroyed
        // screen.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Holds the activity weakly and ignores messages once it is finishing.
     */
    private static class ActivityHandler extends Handler {
        WeakReference<UpdateEmailActivity> activityRef;

        ActivityHandler(UpdateEmailActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            if (activityRef == null) {
                return;
            }
            UpdateEmailActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (message.what) {
                case MSG_COUNTDOWN:
                    // The first tick comes 1 s after a send, turning 30 into 29. After 30 ticks
                    // the count reaches 0 and the send state is reset instead of rescheduled.
                    activity.countdownSeconds--;
                    if (activity.countdownSeconds > 0) {
                        activity.updateCountdownText();
                        sendEmptyMessageDelayed(MSG_COUNTDOWN, COUNTDOWN_INTERVAL_MS);
                    } else {
                        activity.countdownSeconds = 0;
                        activity.resetSendState();
                    }
                    break;
                case MSG_RESET_FLAG:
                    // Ends the 400 ms debounce started in the email watcher.
                    activity.ignoreTextChange = false;
                    break;
                case MSG_DIALOG_TIMEOUT:
                    activity.dismissWaitDialog6();
                    break;
                default:
            }
        }
    }
}
