/*
 * Lets the signed-in user replace their phone number: they pick a country code, type a number that
 * is reformatted as they type, request an SMS code, enter it and press Next. Next first loads the
 * account's verification setting (email and whether a password is enabled), falls back to cached
 * account values on failure, and may route through SettingPasswordActivity to collect a password
 * before submitUpdate sends an UpdatePhoneReq. Sending the code can be interrupted by a captcha
 * challenge; CaptchaDialog collects the answer and sendSmsCode retries with it. A weakly
 * referenced Handler drives the resend countdown, the wait-dialog timeout and a short suppression
 * window for phone-field deletions, and onDestroy drops all of its messages. On a successful
 * update the local account is changed, an event is posted and the screen finishes with RESULT_OK.
 */
package com.im.user.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.zenlenix.BaseDialog;
import com.zenlenix.utils.AppUtils;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.countrycodeselector.CountryPickerActivity;
import com.im.common.dialog.CommonDialog;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.string.StringUtils2;
import com.im.common.view.tintview.TintTextView;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.im.user.PhoneFormatHelper;
import com.im.user.login.CaptchaDialog;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.util.LocaleCountryUtils;
import com.im.user.uinfo.util.UserSessionHelper;

import im.Captcha;
import im.CaptchaRequiredErrorData;
import im.Error;
import im.account.SendCodeReq;
import im.user.GetVerificationSettingResp;
import im.user.UpdatePhoneReq;

import java.lang.ref.WeakReference;

/**
 * Screen state lives in plain fields shared by the watchers, request callbacks and Handler
 * messages. The no-argument Handler binds to the looper of the thread that constructs the
 * activity.
 */
public class UpdatePhoneActivity extends BaseUI implements View.OnClickListener {
    private static final String TAG = "UpdatePhoneActivity";
    /**
     * Seconds shown on the resend button after a code is sent; the Handler lowers it by one every
     * COUNTDOWN_INTERVAL_MILLIS.
     */
    private static final int COUNTDOWN_SECONDS = 30;
    private static final int MSG_WAIT_TIMEOUT = 1;
    private static final int MSG_COUNTDOWN = 2;
    private static final int MSG_RESET_IGNORE_TEXT = 3;
    /**
     * Upper bound on how long the wait dialog stays up: MSG_WAIT_TIMEOUT dismisses it after 30 000
     * ms even if no reply has arrived.
     */
    private static final long WAIT_TIMEOUT_MILLIS = 30 * 1000;
    private static final long COUNTDOWN_INTERVAL_MILLIS = 1000;
    private static final int REQUEST_COUNTRY_CODE = 1;
    private static final int REQUEST_PASSWORD = 16;

    private final UpdatePhoneHandler handler = new UpdatePhoneHandler(this);

    private TextView countryCodeView;
    private EditText phoneEdit;
    private TextView sendCodeView;
    private EditText codeEdit;
    private TextView errorTipView;
    private View progressView;
    private View completeView;
    private View clearButton;
    private TintTextView nextButton;

    /**
     * True from a successful send until resetSendCode runs; while it is set, sendSmsCode returns
     * early, so no second code can be requested during the countdown.
     */
    private boolean codeSent;
    private boolean requestFinished;
    /**
     * Guards showCodeSentState and showSendSuccessState so that each swaps the views only when the
     * flag is in the expected state.
     */
    private boolean sendingCompleted;
    private int countdownRemaining;
    private boolean sendEnabled;
    private boolean nextEnabled;
    /**
     * Set while a trimmed deletion is written back into phoneEdit, so the re-entrant text change
     * skips the deletion branch; MSG_RESET_IGNORE_TEXT clears it 400 ms later.
     */
    private boolean ignoreTextChange;
    /**
     * Id of the last request handed to ReqManager by either sendSmsCode or submitUpdate; the wait
     * dialog's back handling cancels whatever id this holds.
     */
    private int pendingRequestId;
    private String email;
    private boolean passwordEnabled;
    private boolean verificationLoaded;
    /**
     * Password returned by SettingPasswordActivity; once it is non-empty, needsPassword returns
     * false and every later submit includes it.
     */
    private String password;
    /**
     * Captcha and answer from onCaptchaVerified, attached to the next SendCodeReq; both are
     * cleared when the captcha dialog is dismissed.
     */
    private Captcha captcha;
    private String captchaCode;
    private PhoneFormatHelper phoneFormatter;
    private CaptchaDialog captchaDialog;

    private final TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A 6-character code counts as complete, so the keyboard hides as soon as the sixth
            // digit of, say, "123456" is typed.
            if (s.length() == 6) {
                hideSoftKeyboard();
            }
            // Both buttons are recomputed on every keystroke; the cached flags in the setters skip
            // recoloring when nothing changed.
            setSendCodeEnabled(!TextUtils.isEmpty(getPhone()), false);
            setNextEnabled(!TextUtils.isEmpty(getPhone()) && !TextUtils.isEmpty(codeEdit.getText().toString().trim()), false);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private final TextWatcher phoneWatcher = new TextWatcher() {
        private String previousText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Text before the edit; onTextChanged compares its length with the new text to tell a
            // deletion from an insertion.
            previousText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any change to the number invalidates a sent code: the countdown stops and the send
            // button gets its label back.
            resetSendCode();
            setSendCodeEnabled(!TextUtils.isEmpty(getPhone()), false);
            setNextEnabled(!TextUtils.isEmpty(getPhone()) && !TextUtils.isEmpty(codeEdit.getText().toString().trim()), false);
            clearButton.setVisibility(TextUtils.isEmpty(getPhone()) ? View.GONE : View.VISIBLE);
            // Deletion branch. Example: deleting the last digit of "138 0" leaves "138 "; the
            // trailing separator is stripped, so the field reads "138" with the cursor at the end
            // and the user need not delete the space separately.
            if (!ignoreTextChange && !TextUtils.equals(previousText, s) && previousText.length() > s.length()) {
                ignoreTextChange = true;
                String input = s.toString();
                if (input.endsWith(" ")) {
                    phoneEdit.setText(input.trim());
                    phoneEdit.setSelection(phoneEdit.getText().length());
                }
                // The setText above re-enters this watcher; ignoreTextChange keeps that nested
                // call out of this branch until the delayed reset clears it.
                handler.sendEmptyMessageDelayed(MSG_RESET_IGNORE_TEXT, 400);
            } else if (!TextUtils.equals(previousText, s) && previousText.length() < s.length()) {
                // Growth branch: after each insertion or paste the number is reformatted for the
                // current country code.
                formatPhoneInput(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit hides an error tip that is showing.
            hideError();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_phone);
        countryCodeView = findViewById(R.id.country_code);
        phoneEdit = findViewById(R.id.input_phone);
        sendCodeView = findViewById(R.id.send_verify_code);
        codeEdit = findViewById(R.id.verify_code);
        errorTipView = findViewById(R.id.error_tip);
        progressView = findViewById(com.dorlalor.im.R.id.progress);
        completeView = findViewById(R.id.complete);
        clearButton = findViewById(R.id.btn_clear);
        TitleBarBuilder title = new DefaultTitleBarBuilder();
        title.titleRes = R.string.user_update_phone;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, title);
        initActionBar();
        countryCodeView.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        phoneEdit.addTextChangedListener(phoneWatcher);
        codeEdit.addTextChangedListener(codeWatcher);
        clearButton.setOnClickListener(this);
        countryCodeView.setText(LocaleCountryUtils.getLocalDialingCode());
        // force=true is needed here because the cached flags start false: a non-forced call with
        // false would return before the disabled color and clickability are applied.
        setSendCodeEnabled(false, true);
        setNextEnabled(false, true);
        phoneFormatter = PhoneFormatHelper.getInstance();
        // Loads in the background; showResult=false means a failure shows no toast and does not go
        // on to submit.
        loadVerificationSetting(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown, timeout and reset messages so none of them fire after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_COUNTRY_CODE) {
                // A missing or non-positive extra is ignored, and the current code stays.
                int countryCode = data.getIntExtra("country_code", 0);
                if (countryCode > 0) {
                    countryCodeView.setText(StringUtils2.normalizeCountryCode(countryCode + ""));
                    // The digits already entered are reformatted for the newly chosen country.
                    formatPhoneInput(getPhone());
                }
            } else if (requestCode == REQUEST_PASSWORD) {
                // Password collected by SettingPasswordActivity; submitting at once resumes the
                // Next flow that was interrupted to get it.
                password = data.getStringExtra("EXTRA_INPUT_PASSWORD");
                submitUpdate();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.country_code:
                startActivityForResult(new Intent(this, CountryPickerActivity.class), REQUEST_COUNTRY_CODE);
                break;
            case R.id.send_verify_code:
                sendSmsCode(true);
                break;
            // The Next button sits in the toolbar and is wired to this listener in initActionBar.
            case com.dorlalor.im.R.id.action_bar_right_clickable_textview:
                onNextClicked();
                break;
            case R.id.btn_clear:
                // Clearing fires phoneWatcher, which resets the send button, disables both buttons
                // and hides the clear button.
                phoneEdit.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Shows the progress indicator in place of the send button while a code request is in flight;
     * returns early if the progress view was not found.
     */
    public void showSending() {
        if (progressView == null) {
            return;
        }
        sendCodeView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        completeView.setVisibility(View.GONE);
    }

    /**
     * In onSuccess this is followed at once by showSendSuccessState, which flips sendingCompleted
     * back and shows sendCodeView again, now with the countdown text.
     */
    public void showCodeSentState() {
        if (progressView != null && !sendingCompleted) {
            sendingCompleted = true;
            sendCodeView.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            completeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Brings the send button back after an error or exception so the user can try again.
     */
    public void showSendFailed() {
        sendCodeView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        completeView.setVisibility(View.GONE);
    }

    public void showSendSuccessState() {
        if (completeView == null || !sendingCompleted) {
            return;
        }
        sendingCompleted = false;
        completeView.setVisibility(View.GONE);
        sendCodeView.setVisibility(View.VISIBLE);
    }

    private void initActionBar() {
        nextButton = (TintTextView) findView(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        nextButton.setTextTint(false);
        nextButton.setText(R.string.next);
        nextButton.setOnClickListener(this);
    }

    /**
     * Uses the user's theme color when enabled and the non-clickable color when disabled; with
     * force false, a call that matches the cached state does nothing.
     */
    private void setNextEnabled(boolean enabled, boolean force) {
        if (!force && nextEnabled == enabled) {
            return;
        }
        nextEnabled = enabled;
        if (enabled) {
            nextButton.setTextColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
            nextButton.setClickable(true);
        } else {
            nextButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.none_clickable_status));
            nextButton.setClickable(false);
        }
    }

    private void setSendCodeEnabled(boolean enabled, boolean force) {
        if (!force && sendEnabled == enabled) {
            return;
        }
        sendEnabled = enabled;
        if (enabled) {
            sendCodeView.setTextColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
            sendCodeView.setClickable(true);
        } else {
            sendCodeView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.none_clickable_status));
            sendCodeView.setClickable(false);
        }
    }

    /**
     * Also called when the countdown reaches zero; clearing codeSent is what lets sendSmsCode run
     * again.
     */
    private void resetSendCode() {
        handler.removeMessages(MSG_COUNTDOWN);
        codeSent = false;
        sendCodeView.setText(getString(R.string.check_code));
    }

    private void updateCountdownText() {
        sendCodeView.setText(countdownRemaining + "S");
    }

    /**
     * Order matters: whether a password is needed depends on the verification setting, so an
     * unloaded setting starts a load whose success calls this method again.
     */
    private void onNextClicked() {
        if (!verificationLoaded) {
            loadVerificationSetting(true);
            return;
        }
        if (needsPassword()) {
            // The password screen reports back through onActivityResult with REQUEST_PASSWORD,
            // which stores the password and calls submitUpdate.
            SettingPasswordActivity.startWithEmailForResult(this, REQUEST_PASSWORD, email, 13, REQUEST_PASSWORD);
            return;
        }
        submitUpdate();
    }

    /**
     * True only when the account has a password enabled and none has been entered on this screen
     * yet.
     */
    private boolean needsPassword() {
        if (!TextUtils.isEmpty(password)) {
            return false;
        }
        return passwordEnabled;
    }

    /**
     * Sends the country code, the digits without spaces and the trimmed verification code; the
     * password is added only if one was entered.
     */
    private void submitUpdate() {
        if (!checkPhoneChanged()) {
            return;
        }
        UpdatePhoneReq.Builder builder = UpdatePhoneReq.newBuilder()
                .setCountryCode(StringUtils2.normalizeCountryCode(getCountryCode()))
                .setPhone(getPhone())
                .setVerifyCode(codeEdit.getText().toString().trim());
        if (!TextUtils.isEmpty(password)) {
            builder.setPassword(password);
        }
        UpdatePhoneReq req = builder.build();
        showWaitDialog();
        // While the request is open, a back press on the wait dialog cancels pendingRequestId.
        requestFinished = false;
        pendingRequestId = ReqManager.getInstance(CurrentUser.getUserId()).updatePhone(req,
                new TcpReqObserver(false) {
                    @Override
                    public void onError(int errorCode, Packet response) {
                        super.onError(errorCode, response);
                        dismissWaitDialog();
                        // The message text comes from mapping response.getCmd() to an Error, not
                        // from errorCode.
                        String errorMsg = UserSessionHelper.getErrorMessageByError(Error.forNumber(response.getCmd()));
                        PopTipUtils.showShortToast(errorMsg);
                        showError(errorMsg);
                    }

                    @Override
                    public void onException(Throwable exception, boolean timeout) {
                        dismissWaitDialog();
                        PopTipUtils.showShortToast(getString(R.string.http_req_exception));
                    }

                    @Override
                    public void onSuccess(Object object) {
                        dismissWaitDialog();
                        // The locally held account is updated before the event is posted, so
                        // listeners that read it see the new number.
                        UserAccountManager2.getInstance().updatePhoneNumber(getCountryCode(), getPhone());
                        EventBus.Event event = new EventBus.Event(UserAccountManager2.getInstance().getUserId4());
                        event.target = "user_info_updated";
                        // Subscribers match on this topic key, built from this class and
                        // "phoneUpdated"; target names a user info update.
                        event.topic = EventBus.makeKey(UpdatePhoneActivity.class, "phoneUpdated");
                        EventBus.getInstance().post(event);
                        PopTipUtils.showShortToastRes(R.string.contact_deal_success);
                        // RESULT_OK tells a caller that started this screen for a result that the
                        // number changed.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }

                    @Override
                    public Object parseFromPB(Packet packet) {
                        // Nothing in the update response is used here, so no payload is parsed.
                        return null;
                    }
                });
    }

    /**
     * userTriggered is true for a tap on the send button and false for a retry after a captcha
     * answer; it decides whether a new captcha challenge is shown as an error.
     */
    private void sendSmsCode(final boolean userTriggered) {
        if (!checkPhoneChanged()) {
            return;
        }
        // Blocks a resend while the countdown runs.
        if (codeSent) {
            return;
        }
        String phone = getPhone();
        if (TextUtils.isEmpty(phone)) {
            PopTipUtils.showShortToastRes(R.string.appuser_invalid_phone_no_tip);
            return;
        }
        showSending();
        LogUtils.debug(TAG, "sendSMS begin");
        boolean hasCaptcha = false;
        SendCodeReq.Builder builder = SendCodeReq.newBuilder()
                .setCountryCode(StringUtils2.normalizeCountryCode(getCountryCode()))
                .setPhone(phone)
                .setAction(SendCodeReq.Action.UPDATE_PHONE);
        // Captcha fields are attached only when both the challenge and an answer are present, that
        // is, after onCaptchaVerified.
        if (captcha != null && !TextUtils.isEmpty(captchaCode)) {
            hasCaptcha = true;
            builder.setCaptchaId(captcha.getId()).setCaptcha(captchaCode);
        }

        SendCodeReq req = builder.build();
        pendingRequestId = ReqManager.getInstance(CurrentUser.getUserId()).sendCode(req,
                new TcpReqObserver<Object>(hasCaptcha) {
                    @Override
                    public void onError(int errorCode, Packet response) {
                        LogUtils.error(TAG, "sendSMS error " + response.getCmd());
                        showSendFailed();
                        // The three codes singled out here get their own handling; every other
                        // code falls through to the generic message.
                        if (errorCode == 2114) {
                            // captcha required
                            try {
                                CaptchaRequiredErrorData captchaErrorData = CaptchaRequiredErrorData.parseFrom(response.getContent());
                                if (captchaErrorData.hasCaptcha()) {
                                    // The challenge is marked as an error only when this send was
                                    // a captcha retry, which means the previous answer did not
                                    // pass.
                                    showCaptchaDialog(captchaErrorData.getCaptcha(), !userTriggered && captcha != null);
                                }
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        } else if (errorCode == 2115) {
                            // wrong captcha entered
                            showCaptchaDialog(captcha, true);
                        } else if (errorCode == 2118) {
                            // verification code limit reached
                            new CommonDialog.Builder(UpdatePhoneActivity.this)
                                    .setTitleRes(R.string.tip)
                                    .setMessageRes(R.string.code_limit_tip)
                                    .setLeftButtonLabel(null)
                                    .setRightButtonAction(R.string.ok, null)
                                    .show();
                        } else {
                            String errorMsg = UserSessionHelper.getErrorMessageByError(Error.forNumber(response.getCmd()));
                            PopTipUtils.showShortToast(errorMsg);
                            showError(errorMsg);
                        }
                    }

                    @Override
                    public void onException(Throwable exception, boolean timeout) {
                        LogUtils.error(TAG, "sendSMS error " + exception.getMessage());
                        PopTipUtils.showShortToast(getString(R.string.http_req_exception));
                        showSendFailed();
                    }

                    @Override
                    public void onSuccess(Object object) {
                        codeEdit.requestFocus();
                        LogUtils.debug(TAG, "sendSMS onSuccess");
                        // A successful send after a captcha answer shows the dialog's success
                        // state and dismisses it; its dismiss listener, onCaptchaDismissed, then
                        // clears the captcha fields.
                        if (captcha != null && !TextUtils.isEmpty(captchaCode) && captchaDialog != null) {
                            captchaDialog.showSuccessAndDismiss();
                        }
                        showCodeSentState();
                        PopTipUtils.showShortToast(getString(R.string.contact_send_success));
                        codeSent = true;
                        handler.removeMessages(MSG_COUNTDOWN);
                        // Starts the resend countdown: "30S" shows now and each message a second
                        // later lowers it (30, 29, …, 1); at 0 the button resets, about 30 seconds
                        // after the send.
                        countdownRemaining = COUNTDOWN_SECONDS;
                        updateCountdownText();
                        handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, COUNTDOWN_INTERVAL_MILLIS);
                        showSendSuccessState();
                    }

                    @Override
                    public Object parseFromPB(Packet packet) {
                        return null;
                    }
                });
    }

    private void showErrorRes(@StringRes int resId) {
        if (errorTipView.getVisibility() != View.VISIBLE) {
            errorTipView.setVisibility(View.VISIBLE);
        }
        errorTipView.setText(resId);
    }

    private void showError(String msg) {
        if (errorTipView.getVisibility() != View.VISIBLE) {
            errorTipView.setVisibility(View.VISIBLE);
        }
        errorTipView.setText(msg);
    }

    private void hideError() {
        if (errorTipView.getVisibility() != View.GONE) {
            errorTipView.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog field is created on first use and then reused; each showing re-arms the 30-second
     * timeout, so a stale timeout from an earlier showing cannot close this one early.
     */
    private void showWaitDialog() {
        if (dialog == null) {
            dialog = new BaseDialog(this, R.style.theme_dialog_wait) {
                @Override
                protected boolean isBackBlocked() {
                    // Until a reply arrives, back cancels the pending request and closes the
                    // dialog; returning true consumes the back press.
                    if (!requestFinished) {
                        if (pendingRequestId != -1) {
                            ReqManager.getInstance(CurrentUser.getUserId()).cancelRequest(pendingRequestId);
                        }
                        dialog.dismiss();
                        return true;
                    }
                    return super.isBackBlocked();
                }
            };
            // Not cancelable, so a back press goes to isBackBlocked instead of closing the dialog
            // directly.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_wait);
        }
        if (!dialog.isShowing()) {
            dialog.show();
            handler.removeMessages(MSG_WAIT_TIMEOUT);
            handler.sendEmptyMessageDelayed(MSG_WAIT_TIMEOUT, WAIT_TIMEOUT_MILLIS);
        }
    }

    private void dismissWaitDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Compares getUserNick with the country code text joined to the digits; an exact match shows
     * the same-phone error and stops both sending and submitting.
     */
    private boolean checkPhoneChanged() {
        String currentPhone = CurrentUser.getUserNick();
        String newPhone = getCountryCode() + getPhone();
        if (TextUtils.equals(currentPhone, newPhone)) {
            showErrorRes(R.string.update_phone_same_phone);
            return false;
        }
        return true;
    }

    /**
     * Example: with the cursor at 4 after typing "1380", if the helper returns "138 0" and an
     * offset of 1, the cursor moves to min(5, 5) = 5, right after the new digit. Empty formatter
     * output leaves the text untouched.
     */
    private void formatPhoneInput(String rawPhone) {
        int selection = phoneEdit.getSelectionStart();
        String formatted = phoneFormatter.formatPhone(getCountryCode(), rawPhone);
        if (!TextUtils.isEmpty(formatted)) {
            phoneEdit.setText(formatted);
            int offset = phoneFormatter.getFormatOffset(rawPhone, selection);
            phoneEdit.setSelection(Math.min(selection + offset, formatted.length()));
        }
    }

    /**
     * Strips every space inserted by formatting, so "138 0000 0000" gives "13800000000" for
     * requests and comparisons.
     */
    private String getPhone() {
        return AppUtils.removeSpaces(phoneEdit.getText().toString()).trim();
    }

    private String getCountryCode() {
        return countryCodeView.getText().toString();
    }

    /**
     * Once a load succeeds, verificationLoaded makes every later call return at once.
     */
    private void loadVerificationSetting(final boolean showResult) {
        if (verificationLoaded) {
            return;
        }
        ReqManager.getInstance(CurrentUser.getUserId()).fetchVerificationSetting(
                new TcpReqObserver<GetVerificationSettingResp>(showResult) {
                    @Override
                    public void onSuccess(GetVerificationSettingResp response) {
                        // With verificationLoaded set, onNextClicked does not reload, so the call
                        // below goes on to the password or submit step.
                        verificationLoaded = true;
                        email = response.getEmail();
                        passwordEnabled = response.getEnabled();
                        // The server values are cached in the account manager, where
                        // tryLoadCachedSetting reads them if a later query fails.
                        UserAccountManager2.getInstance().updateVerificationSetting(response);
                        if (showResult) {
                            onNextClicked();
                        }
                    }

                    @Override
                    public GetVerificationSettingResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                        return GetVerificationSettingResp.parseFrom(packet.getContent());
                    }

                    @Override
                    public void onError(int errorCode, Packet response) {
                        super.onError(errorCode, response);
                        LogUtils.error(TAG, "getPassword onError errCode = " + errorCode);
                        // When showResult is true, the cached fallback carries on with the Next
                        // flow and no error toast is shown.
                        if (tryLoadCachedSetting(showResult)) {
                            return;
                        }
                        if (showResult) {
                            PopTipUtils.showShortToast(UserSessionHelper.getErrorMessageByCode(errorCode));
                        }
                    }

                    @Override
                    public void onException(Throwable exception, boolean requestFailed) {
                        super.onException(exception, requestFailed);
                        LogUtils.error(TAG, "getPassword onException " + exception.getMessage());
                        if (tryLoadCachedSetting(showResult)) {
                            return;
                        }
                        if (showResult) {
                            PopTipUtils.showShortToast(UserSessionHelper.getErrorMessageWithRetry(exception, requestFailed));
                        }
                    }
                }
        );
    }

    /**
     * Fallback to the cached account values when the live query fails. It goes on with the submit
     * (asking for the password first if one is enabled and none was entered) only when asked to,
     * and returns true only in that case. verificationLoaded stays
     * false, so the next Next click queries the server again.
     */
    private boolean tryLoadCachedSetting(boolean submitAfterLoad) {
        // The cached values are stored even for a background load, so email and passwordEnabled
        // get filled in whenever the live query fails.
        email = UserAccountManager2.getInstance().getEmail();
        passwordEnabled = UserAccountManager2.getInstance().isPasswordEnabled();
        if (submitAfterLoad) {
            if (needsPassword()) {
                SettingPasswordActivity.startWithEmailForResult(this, REQUEST_PASSWORD, email, 13, REQUEST_PASSWORD);
            } else {
                submitUpdate();
            }
            return true;
        }
        return false;
    }


    /**
     * A null challenge is ignored. The dialog is built once and reused until it is dismissed; for
     * an existing dialog, an error switches it to its error state with the new challenge.
     */
    private void showCaptchaDialog(Captcha captcha, boolean isError) {
        if (captcha == null) {
            return;
        }
        if (captchaDialog == null) {
            captchaDialog = new CaptchaDialog(this);
            // Dismissal clears the stored captcha and the dialog reference, so the next challenge
            // builds a new dialog.
            captchaDialog.setOnDismissListener(this::onCaptchaDismissed);
        } else if (isError) {
            captchaDialog.showErrorState();
            captchaDialog.onWrongCaptcha(captcha);
        }
        if (!captchaDialog.isShowing()) {
            captchaDialog.showWithCaptcha(captcha, isError,
                    this::onCaptchaVerified
            );
        }
    }

    private void onCaptchaDismissed(DialogInterface dialog) {
        captcha = null;
        captchaCode = null;
        captchaDialog = null;
    }

    /**
     * Stores the answer and retries the send at once with userTriggered false.
     */
    private void onCaptchaVerified(Captcha captcha, String code) {
        this.captcha = captcha;
        this.captchaCode = code;
        sendSmsCode(false);
    }

    /**
     * Static and holding only a weak reference, so queued delayed messages do not keep a destroyed
     * activity alive; messages for a finishing activity are dropped.
     */
    private static class UpdatePhoneHandler extends Handler {
        WeakReference<UpdatePhoneActivity> activityRef;

        UpdatePhoneHandler(UpdatePhoneActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null) {
                return;
            }
            UpdatePhoneActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MSG_RESET_IGNORE_TEXT:
                    activity.ignoreTextChange = false;
                    break;
                case MSG_COUNTDOWN:
                    // Lowers the count once per tick; when it reaches zero the send button is
                    // reset instead of another message being posted.
                    activity.countdownRemaining--;
                    if (activity.countdownRemaining > 0) {
                        activity.updateCountdownText();
                        sendEmptyMessageDelayed(MSG_COUNTDOWN, COUNTDOWN_INTERVAL_MILLIS);
                    } else {
                        activity.countdownRemaining = 0;
                        activity.resetSendCode();
                    }
                    break;
                case MSG_WAIT_TIMEOUT:
                    // Closes the wait dialog when the timeout fires; the pending request itself is
                    // not cancelled here.
                    activity.dismissWaitDialog();
                    break;
            }
        }
    }
}
