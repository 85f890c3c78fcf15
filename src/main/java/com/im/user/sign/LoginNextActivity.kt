/*
 * Runs a sign-up and sign-in screen that works with a phone number or an email address. The user
 * enters an address, a verification code is sent to it, and the user then either continues into an
 * existing account or registers a new one under a name. The submit button reads a set of shared
 * flags to choose its action: before a code is sent it requests one, after that it checks the
 * account, and once the user-handle screen returns OK it registers with the UNSET_PHONE override.
 * Server errors from every request pass through handleServerErrorCode. Depending on the error, it
 * opens a captcha dialog that calls sendCode again, marks the account as locked, or shows the name
 * field. A handler on the main looper ticks the 30-second resend countdown and dismisses the
 * loading dialog after 30 seconds.
 */
package com.im.user.sign

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.user.callback.UserCallbacks
import com.zenlenix.CallbackUtils
import com.zenlenix.BaseDialog
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.NoDoubleClickUtils
import com.zenlenix.utils.PopTipUtils
import com.im.R
import com.im.chat.call.CallListeners
import com.im.chat.recent.NetErrorTipView
import com.im.chat.signal.SignalManager
import com.im.common.CustomException.ResponseException
import com.im.common.countrycodeselector.CountryPickerActivity
import com.im.common.dialog.CommonDialog
import com.im.common.pbManageCenter.Packet
import com.im.common.string.StringUtils2
import com.im.common.view.tintview.ShapeDrawables
import com.im.common.widget.EditTextErrorTip
import com.im.main.MainActivity
import com.im.user.login.CaptchaDialog
import com.im.user.login.NotCareFontActivity
import com.im.user.login.UserHandleActivity
import com.im.user.uinfo.UserAccountManager
import com.im.user.uinfo.UserInfo
import com.im.user.uinfo.UserInfoManager2
import com.im.user.uinfo.util.LocaleCountryUtils
import com.im.user.uinfo.util.UserSessionHelper
import app.crypto.KeyBundle
import app.util.CooldownFormatter
import im.Captcha
import im.CaptchaRequiredErrorData
import im.Device
import im.Error
import im.PhoneNoLockedErrorData
import im.account.CheckAccountResp
import im.account.CreateAccountReq
import im.account.CreateAccountResp
import im.account.SendCodeReq
import settings.AccountSettings
import java.lang.ref.WeakReference

class LoginNextActivity : NotCareFontActivity() {

    /**
     * Built with the activity, so it exists before any view is bound. Countdown ticks, the loading
     * timeout and the 200 ms delayed post in sendCode all go through this one handler.
     */
    private val countdownHandler = CountdownHandler(this)
    /**
     * Created on first use, from sendVoiceCode only. Confirming it requests a voice code for the
     * current address without forcing a fresh captcha.
     */
    private val sendVoiceDialog: CommonDialog by lazy {
        CommonDialog.Builder(this@LoginNextActivity)
            .setTitle(R.string.send_voice_code)
            .setMessage(R.string.send_voice_code_tip)
            .setRightText(R.string.ok)
            .setRightListener { dialog, which ->
                sendCode(true, false)
            }.create()
    }

    /**
     * Shown when the server reports DAILY_SEND_LIMIT_EXCEEDED. It has only a right OK button,
     * which dismisses it.
     */
    private val sendSmsLimitDialog: CommonDialog by lazy {
        CommonDialog.Builder(this@LoginNextActivity)
            .setTitle(R.string.tip)
            .setMessage(R.string.code_limit_tip)
            .setRightDismiss(true)
            .setLeftText(null as String?)
            .setRightText(R.string.ok)
            .create()
    }

    /**
     * Confirming this dialog registers with the default override action of forceRegister,
     * UNLINK_OLD_DEVICES.
     */
    private val signInDialog: SignInDialog by lazy {
        SignInDialog(this@LoginNextActivity, true).apply {
            setOnConfirmListener {
                forceRegister()
            }
        }
    }

    private var phoneInput: EditTextErrorTip? = null
    private var codeInput: EditTextErrorTip? = null
    private var nameInput: EditTextErrorTip? = null
    private var toggleView: TextView? = null
    private var handleButton: TextView? = null
    private var titleView: TextView? = null
    private var captchaDialog: CaptchaDialog? = null
    private var topLayout: View? = null

    /**
     * Set to true when a send succeeds and back to false when the countdown ends or resets. While
     * it is true, sendCode returns at once and updatePhoneState leaves the resend button
     * unchanged.
     */
    private var countingDown = false
    /**
     * Address of the most recent send attempt. updatePhoneState compares the typed address with it
     * to decide whether to clear accountLocked.
     */
    private var lastSentPhone: String? = null
    /**
     * Seconds left before a resend is allowed. It is set to COUNTDOWN_SECONDS on each successful
     * send and lowered by one on each tick.
     */
    private var countdownSeconds = 0
    /**
     * Set for 200 ms after a successful send. Moving focus to the code field would otherwise look
     * like the user leaving an edited phone field and wipe the state that was just set up.
     */
    private var suppressFocusReset = false
    /**
     * Set from a lock error. While it is true, forceRegister shows the cooldown dialog instead of
     * registering; updatePhoneState clears it when the address differs from lastSentPhone.
     */
    private var accountLocked = false
    /**
     * Starts from the intent extra. It picks the title and the submit label, and decides whether
     * checkAccount switches to sign-up when no user is found.
     */
    private var signInMode = false
    /**
     * True once a code has been sent for the current address. It selects the submit label, the
     * fields updateSubmitState requires, and whether proceedNext sends a code or checks the
     * account.
     */
    private var codeSent = false
    /**
     * Snapshot of the phone text taken each time the field loses focus. A later mismatch with the
     * current text is treated as an address change.
     */
    private var lastPhoneInput: String? = null
    /**
     * Captcha answer typed by the user. It is sent with the next code request and cleared after a
     * successful send or when the captcha dialog is dismissed.
     */
    private var captchaInput: String? = null
    /**
     * Read from the intent and passed on to the user-handle screen. When it is true, an address
     * reset also forces sign-in mode.
     */
    private var paperKeyOnly = false
    private var deviceLost = false
    /**
     * True only while the top layout is translated upward for the keyboard, so it is moved back
     * once the keyboard no longer covers the button.
     */
    private var keyboardShifted = false
    /**
     * Cooldown value taken from the lock error payload. showCooldownDialog formats it, treating
     * null as 0.
     */
    private var unbindCooldown: Long? = null
    /**
     * Global layout callbacks fire often, so the keyboard handler only acts when this stored
     * height changes.
     */
    private var lastKeyboardHeight = 0
    private var captcha: Captcha? = null
    /**
     * Taken from SignalManager at the start of forceRegister. The same object is sent with the
     * create request and then saved with the account in goToNextPage.
     */
    private var signalSession: KeyBundle? = null
    /**
     * Set when the user-handle screen returns RESULT_OK. From then on, proceedNext registers with
     * UNSET_PHONE instead of checking the account again.
     */
    private var overrideRequired = false
    /**
     * When true, goToNextPage still saves the account but neither opens the main screen nor
     * finishes this activity.
     */
    private var skipMainPage = false

    /**
     * One listener is shared by all three inputs and routes the IME action by source field. It
     * returns false, so the action is not reported as consumed.
     */
    private val editorActionListener = TextView.OnEditorActionListener { v, actionId, event ->
        when {
            phoneInput!!.isInputView(v) -> {
                // Sends a code only when the phone text differs from the last focus-loss snapshot
                // and no send has just succeeded. At first the snapshot is null, so any typed
                // number counts as different.
                if (!suppressFocusReset && TextUtils.equals(lastPhoneInput, readPhoneText()).not()) {
                    resetCountdownState(simpleCountdown = false)
                    sendCode(voice = false, freshCaptcha = false)
                }
            }

            codeInput!!.isInputView(v) -> {
                // While the name field is visible, the code field's action does nothing here; its
                // IME option is NEXT, so focus moves on to the name field.
                if (nameInput?.visibility != View.VISIBLE) {
                    checkAccount()
                }
            }

            nameInput?.isInputView(v) == true -> {
                submitNameOrRegister()
            }
        }
        false
    }

    // Drives the resend countdown and the loading-dialog timeout.
    private class CountdownHandler(activity: LoginNextActivity) : Handler(Looper.getMainLooper()) {
        /**
         * A weak reference stops delayed messages from keeping a closed activity alive. Messages
         * that arrive after the activity is gone or finishing are dropped.
         */
        var activityRef: WeakReference<LoginNextActivity>? = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            val activity = activityRef?.get()
            if (activity == null || activity.isFinishing) {
                return
            }
            when (msg.what) {
                MSG_LOADING_TIMEOUT -> activity.dismissLoading()
                MSG_COUNTDOWN -> {
                    // Example: a send sets 30 and shows "30S". Each tick then shows 29S, 28S and
                    // so on. The 30th tick reaches 0 and takes the else branch, which may offer
                    // the voice option.
                    activity.countdownSeconds--
                    if (activity.countdownSeconds > 0) {
                        activity.updateCountdownText()
                        sendEmptyMessageDelayed(MSG_COUNTDOWN, COUNTDOWN_INTERVAL_MS)
                    } else {
                        activity.countdownSeconds = 0
                        activity.resetCountdownState(simpleCountdown = true)
                    }
                }
            }
        }
    }

    /**
     * Takes effect only when the field loses focus. A reset needs an earlier non-empty snapshot,
     * so the first loss of focus only records the text.
     */
    private fun handlePhoneFocusLost(hasFocus: Boolean) {
        if (hasFocus) {
            return
        }
        if (!suppressFocusReset && !TextUtils.isEmpty(lastPhoneInput) && !TextUtils.equals(lastPhoneInput, readPhoneText())) {
            LogUtils.debug(DEBUG_TAG, "phoneFocusChanged resetStatus")
            // Clears the code and name fields, hides the name field, marks no code sent and stops
            // the countdown, so a code sent for the old address is not submitted with the new one.
            codeInput?.clearInput()
            nameInput?.clearInput()
            setNameInputVisible(false)
            codeSent = false
            resetCountdownState(simpleCountdown = false)
            // setSignInMode(true, false) also hides the name field again.
            if (paperKeyOnly || deviceLost) {
                setSignInMode(signIn = true, bootstrap = false)
                updateSubmitText()
            }
        }
        // Runs whether or not a reset happened, so the suppression set by a send covers at most
        // one focus loss.
        suppressFocusReset = false
        lastPhoneInput = readPhoneText()
    }

    /**
     * Works in two steps. The first call shows the name field and sets the code field's action to
     * NEXT. A later call, with the name field visible, validates the name and registers. The
     * loading dialog is dismissed on every path except the one that registers.
     */
    private fun submitNameOrRegister() {
        if (nameInput?.visibility == View.VISIBLE) {
            if (!validateName()) {
                dismissLoading()
                return
            }
            forceRegister()
        } else {
            dismissLoading()
            codeInput?.setImeOptions(EditorInfo.IME_ACTION_NEXT)
            setNameInputVisible(true)
            phoneInput?.hideSendVoice()
            updateSubmitState()
        }
    }

    /**
     * Checks run in this order: a running countdown, an empty address, an invalid email or a phone
     * text that is not all digits, and an account already logged in on this device. Each failure
     * puts its tip on the phone field and focuses it.
     */
    private fun sendCode(voice: Boolean, freshCaptcha: Boolean = false) {
        if (countingDown) {
            return
        }
        val isEmail = phoneInput!!.isEmailMode()
        if (TextUtils.isEmpty(readPhoneText())) {
            val tipReason = getString(R.string.tip_cannot_empty)
            phoneInput?.setTipContent(tipReason)
            setTipErrors(true, false, false, tipReason)
            return
        }
        if (isEmail) {
            if (StringUtils2.isValidEmail(readPhoneText()) == false) {
                val tipReason = getString(R.string.setting_invalid_email)
                phoneInput!!.setTipContent(tipReason)
                setTipErrors(true, false, false, tipReason)
                return
            }
        } else if (TextUtils.isDigitsOnly(readPhoneText()) == false) {
            val tipReason = getString(R.string.appuser_invalid_phone_no_tip)
            phoneInput!!.setTipContent(tipReason)
            setTipErrors(true, false, false, tipReason)
            return
        }
        // && binds tighter than ||, so the account-name lookup, which joins the normalized country
        // code and the typed text, runs in email mode as well as phone mode.
        if (
            isEmail && UserAccountManager.getInstance().containsEmail(readPhoneText()) ||
            UserAccountManager.getInstance().containsAccountName(StringUtils2.normalizeCountryCode(readCountryCodeText()) + readPhoneText())
        ) {
            val tipReason = getString(R.string.account_already_login)
            phoneInput!!.setTipContent(tipReason)
            setTipErrors(true, false, false, tipReason)
            return
        }
        setTipErrors(false, false, false, null)
        codeInput!!.onSendStart()
        lastSentPhone = readPhoneText()
        LogUtils.debug(DEBUG_TAG, "sendSMS begin voice = $voice mCaptchaInputContent = $captchaInput")
        val userInfoManager2 = UserInfoManager2.getInstance()
        val countryCode = if (isEmail) null else StringUtils2.normalizeCountryCode(readCountryCodeText())
        val phoneNo = readPhoneText()
        val verifyCaptchaId = captcha?.getId()
        val verifyCaptcha = captchaInput
        val action = SendCodeReq.Action.CREATE_ACCOUNT
        // True only while the code field is still hidden, which is before the first successful
        // send.
        val doSend = !(codeInput?.visibility == View.VISIBLE)
        val clientKid = -1L
        userInfoManager2.sendSmsCode(clientKid, voice, countryCode, phoneNo, verifyCaptchaId, verifyCaptcha, action, doSend, object : CallListeners.ResultCallback<Any?> {
            override fun onSuccess(data: Any?) {
                // The captcha success state is shown only when this send carried a captcha answer
                // and the dialog still exists.
                if (captcha != null && !TextUtils.isEmpty(captchaInput) && captchaDialog != null) {
                    captchaDialog?.showSuccessAndDismiss()
                }
                PopTipUtils.showShortToastRes(R.string.contact_send_success)
                codeInput?.setVisibility(View.VISIBLE)
                codeInput?.onSendSuccess()
                codeSent = true
                countingDown = true
                // Any pending tick is removed before the countdown restarts, so two tick chains
                // never run at once and halve the countdown.
                countdownHandler.removeMessages(MSG_COUNTDOWN)
                countdownSeconds = COUNTDOWN_SECONDS
                updateCountdownText()
                countdownHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, COUNTDOWN_INTERVAL_MS)
                suppressFocusReset = true
                codeInput?.focusInput()
                updateSubmitText()
                // A captcha answer is used once; the next request goes without one unless the
                // server asks again.
                captcha = null
                captchaInput = null
                countdownHandler.postDelayed({
                    suppressFocusReset = false
                }, 200L)
            }

            // setError=true makes a wrong-code error show the generic send_fail toast.
            // freshCaptcha tells the captcha case whether this request came from the resend
            // button.
            override fun onError(errorCode: Int, errorMessage: Packet?, e: Throwable?, isClient: Boolean) {
                codeInput!!.onSendFailed()
                if (errorMessage != null) {
                    handleServerErrorCode(errorMessage, true, freshCaptcha)
                } else if (e != null) {
                    showSendError(e, isClient)
                }
            }
        })
    }

    /**
     * Clears all fields and hides the code field before switching input mode. The toggle's label
     * then names the mode the user can switch to.
     */
    private fun switchLoginMode() {
        resetInputs(clearFields = true)
        phoneInput?.toggleInputMode()
        toggleView?.setText(if (phoneInput!!.isEmailMode()) R.string.login_number else R.string.email_login)
    }

    /**
     * No code sent gives check_code. A code sent in sign-in mode gives next. A code sent in
     * sign-up mode gives login_sign_up.
     */
    private fun updateSubmitText() {
        handleButton?.let {
            if (!codeSent) {
                it.setText(R.string.check_code)
            } else if (signInMode) {
                it.setText(R.string.next)
            } else {
                it.setText(R.string.login_sign_up)
            }
        }
    }

    /**
     * Changes the button only when its enabled state actually flips. A disabled button is dimmed
     * to 40% alpha and stops taking clicks.
     */
    private fun setSubmitEnabled(enabled: Boolean) {
        val button = handleButton
        if (enabled && button != null && button.isEnabled.not()) {
            button.setClickable(true)
            button.setEnabled(true)
            button.setAlpha(1.0f)
        } else if (!enabled && button != null && button.isEnabled) {
            button.setClickable(false)
            button.setEnabled(false)
            button.setAlpha(0.4f)
        }
    }

    private fun setNameInputVisible(visible: Boolean) {
        if (visible) {
            nameInput?.setVisibility(View.VISIBLE)
            if (nameInput != null) {
                // Posted so adjustButtonMargin reads positions after the newly shown name field
                // has been laid out.
                nameInput?.post { adjustButtonMargin() }
            }
        } else {
            nameInput?.setVisibility(View.GONE)
        }
    }

    /**
     * bootstrap=true is the switch into sign-up with the name field shown and the submit label
     * refreshed. bootstrap=false only hides the name field.
     */
    private fun setSignInMode(signIn: Boolean, bootstrap: Boolean = false) {
        signInMode = signIn
        titleView?.setText(if (signIn) R.string.sign_in else R.string.login_sign_up)
        if (bootstrap) {
            setNameInputVisible(true)
            updateSubmitText()
        } else {
            setNameInputVisible(false)
        }
    }

    private fun dismissLoading() {
        // dialog is the inherited loading dialog and stays null until showLoading first runs.
        dialog?.dismiss()
    }

    /**
     * Stops the ticks and resets the resend control; the resend button is enabled only if the
     * phone field has text. The voice option is offered only after a countdown runs out on its
     * own, in phone mode, when getVerifyResendCount() is above 1. Every other reset hides it.
     */
    private fun resetCountdownState(simpleCountdown: Boolean) {
        countdownHandler.removeMessages(MSG_COUNTDOWN)
        countingDown = false
        codeInput?.setVerifyCodeEnabled(!TextUtils.isEmpty(phoneInput!!.getInputText(true)))
        codeInput?.setVerifyCodeText(R.string.resend_code)
        codeInput?.setCountdownFinished(simpleCountdown)

        if (simpleCountdown && !phoneInput!!.isEmailMode() && codeInput!!.getVerifyResendCount() > 1) {
            phoneInput!!.showSendVoice({ v -> sendVoiceCode() })
        } else {
            phoneInput?.hideSendVoice()
        }
    }

    /**
     * With 25 seconds left this shows "25S" on the resend control and "(25s)" after the voice-code
     * text, in the disabled color.
     */
    private fun updateCountdownText() {
        codeInput?.disableVerifyCode()
        codeInput?.setVerifyCodeCountdown("${countdownSeconds}S")
        phoneInput?.setSendVoiceText(getString(R.string.send_voice_code) + " (" + countdownSeconds + "s)", ContextCompat.getColor(getApplicationContext(), R.color.btn_text_disable))
    }

    /**
     * Saves the session with the device id, key versions and the stored signalSession. In email
     * mode only the email is saved; in phone mode the country code is saved as shown, without
     * normalizeCountryCode, along with the number. The main screen opens only after the save
     * succeeds.
     */
    private fun goToNextPage(resp: CreateAccountResp?) {
        if (resp != null && resp.hasUser()) {
            val email = if (phoneInput!!.isEmailMode()) readPhoneText() else null
            val phone = if (phoneInput!!.isEmailMode()) null else readPhoneText()
            val countryCode = if (phoneInput!!.isEmailMode()) null else readCountryCodeText()
            UserSessionHelper.saveAccountDataSimple(resp.user, null, null, null, countryCode, phone, email, resp.deviceId.toLong(), resp.skeyVer.toLong(), resp.ikeyVer.toLong(), signalSession, true, object : UserCallbacks.ActionCallback {
                override fun onSuccess() {
                    dismissLoading()
                    if (!skipMainPage) {
                        MainActivity.startMainAfterLogin(this@LoginNextActivity)
                        finish()
                        overridePendingTransition(0, 0)
                    }
                }

                override fun onError(error: ResponseException) {
                    PopTipUtils.showShortToast(UserSessionHelper.getErrorMessage(error))
                    dismissLoading()
                }
            })
        } else {
            PopTipUtils.showShortToast(UserSessionHelper.getErrorMessageByError(null))
            LogUtils.error(DEBUG_TAG, "afterLoginGoNextPage error,data is error")
        }
    }

    /**
     * Used after USER_ALREADY_EXISTS. Putting the code field's action back to DONE makes it
     * trigger checkAccount again.
     */
    private fun clearNameInput() {
        nameInput?.setText("")
        setNameInputVisible(false)
        codeInput?.setImeOptions(EditorInfo.IME_ACTION_DONE)
    }

    /**
     * Sends the address and typed code to the server. If a user comes back, it fills a UserInfo
     * and opens the user-handle screen for a result. With no user, sign-in mode switches to
     * sign-up with the name field; otherwise it goes through submitNameOrRegister.
     */
    private fun checkAccount() {
        LogUtils.debug(DEBUG_TAG, "checkAccount begin")
        val email = if (phoneInput!!.isEmailMode()) readPhoneText() else null
        val countryCode = if (phoneInput!!.isEmailMode()) null else StringUtils2.normalizeCountryCode(readCountryCodeText())
        val phone = if (phoneInput!!.isEmailMode()) null else readPhoneText()
        UserInfoManager2.getInstance().checkAccount(-1L, false, countryCode, phone, email, readCodeText(), object : CallListeners.ResultCallback<CheckAccountResp?> {
            override fun onSuccess(resp: CheckAccountResp?) {
                if (resp != null && resp.hasUser()) {
                    dismissLoading()
                    // The account key is the raw country code text joined with the input text,
                    // without normalization.
                    AccountSettings.current.setAccount(readCountryCodeText() + readPhoneText())
                    val userInfo = UserInfo()
                    UserInfoManager2.getInstance().fillUserInfo(resp.user, userInfo)
                    if (phoneInput?.isEmailMode() == true) {
                        userInfo.loginEmail = readPhoneText()
                    } else {
                        userInfo.countryCode = readCountryCodeText()
                        userInfo.phone = readPhoneText()
                    }
                    userInfo.checkCode = readCodeText()
                    userInfo.openPassword = resp.verificationRequired
                    userInfo.email = resp.email
                    userInfo.verificationResetTime = resp.verificationResetAt
                    // Only devices that are both sealed and available are passed on. If none
                    // qualify, sealedDevices on the UserInfo is left unset.
                    val sealedDevices = ArrayList<Device>()
                    if (resp.devicesCount > 0) {
                        for (device in resp.devicesList) {
                            if (device.sealed && device.available) {
                                sealedDevices.add(device)
                            }
                        }
                    }
                    if (!sealedDevices.isEmpty()) {
                        userInfo.sealedDevices = sealedDevices
                    }
                    UserHandleActivity.startLoginWithOptions(this@LoginNextActivity, userInfo, paperKeyOnly, deviceLost, REQUEST_CODE_USER_HANDLE)
                } else if (signInMode) {
                    setSignInMode(signIn = false, bootstrap = true)
                } else {
                    submitNameOrRegister()
                }
            }

            override fun onError(errorCode: Int, errorMessage: Packet?, e: Throwable?, isClient: Boolean) {
                dismissLoading()
                if (errorMessage != null) {
                    handleServerError(errorMessage)
                } else if (e != null) {
                    showSendError(e, isClient)
                }
            }
        })
    }

    /**
     * The required fields grow with each stage: the address alone, then the address and code, then
     * the address, code and name once the name field is visible.
     */
    private fun updateSubmitState() {
        val validated = if (codeSent) {
            if (nameInput?.visibility == View.VISIBLE) {
                !(TextUtils.isEmpty(readPhoneText()) || TextUtils.isEmpty(readCodeText()) || TextUtils.isEmpty(readNameText()))
            } else {
                !(TextUtils.isEmpty(readPhoneText()) || TextUtils.isEmpty(readCodeText()))
            }
        } else {
            !TextUtils.isEmpty(readPhoneText())
        }
        setSubmitEnabled(validated)
    }

    /**
     * A valid name has 1 to 30 characters, the same limit as the name field's max length; null or
     * empty fails. On failure the tip goes on the name field and that field is focused.
     */
    private fun validateName(): Boolean {
        val name = readNameText()
        if (name == null || name.length == 0 || name.length > 30) {
            nameInput!!.setTipContent(getString(R.string.limit_nick_name_tip))
            setTipErrors(false, false, true, null)
            return false
        }
        return true
    }

    /**
     * A lock blocks registration before any request is sent. showLoading arms the 30-second
     * auto-dismiss. Email mode sends no phone number and phone mode sends no email, but the
     * normalized country code is sent in both modes.
     */
    private fun forceRegister(action: CreateAccountReq.OverrideAction = CreateAccountReq.OverrideAction.UNLINK_OLD_DEVICES) {
        if (accountLocked) {
            showCooldownDialog()
            return
        }
        showLoading()
        signalSession = SignalManager.getSignalCore()
        LogUtils.debug(DEBUG_TAG, "forceRegister begin")
        UserInfoManager2.getInstance().createAccount(
            false,
            readCodeText(),
            readNameText(),
            if (phoneInput != null && phoneInput!!.isEmailMode()) null else readPhoneText(),
            StringUtils2.normalizeCountryCode(readCountryCodeText()),
            if (phoneInput != null && phoneInput!!.isEmailMode()) readPhoneText() else null,
            signalSession,
            action, object : CallListeners.ResultCallback<CreateAccountResp?> {
                override fun onSuccess(resp: CreateAccountResp?) {
                    if (resp != null && resp.hasUser()) {
                        goToNextPage(resp)
                    } else {
                        LogUtils.error(DEBUG_TAG, "forceRegister onSuccess error: resp = null || !resp.hasUser()")
                        dismissLoading()
                        PopTipUtils.showShortToastRes(R.string.http_req_exception)
                    }
                }

                override fun onError(errorCode: Int, errorMessage: Packet?, e: Throwable?, isClient: Boolean) {
                    dismissLoading()
                    if (errorMessage != null) {
                        handleServerError(errorMessage)
                    } else {
                        // e may be null on this path. showSendError then shows the generic server
                        // message when clientError is false.
                        showSendError(e, isClient)
                    }
                }
            })
    }

    /**
     * All four readers return null when the view was not found.
     */
    private fun readCodeText(): String? = codeInput?.text

    private fun readNameText(): String? = nameInput?.text

    private fun readCountryCodeText(): String? = phoneInput?.countryCode

    private fun readPhoneText(): String? = phoneInput?.text

    private fun sendVoiceCode() {
        if (!sendVoiceDialog.isShowing) {
            sendVoiceDialog.show()
        }
    }

    /**
     * The dialog is created on first use. Its dismiss listener clears the captcha, the answer and
     * the dialog reference, so the next captcha builds a new dialog. A reused dialog in retry mode
     * first shows its error state and switches to the new captcha. A dialog that is already
     * showing is not shown again.
     */
    private fun showCaptchaDialog(captcha: Captcha?, isAgain: Boolean) {
        if (captcha == null) {
            return
        }
        if (captchaDialog == null) {
            captchaDialog = CaptchaDialog(this@LoginNextActivity)
            captchaDialog?.setOnDismissListener { dialog ->
                this@LoginNextActivity.captcha = null
                captchaInput = null
                captchaDialog = null
            }
        } else if (isAgain) {
            captchaDialog?.showErrorState()
            captchaDialog?.onWrongCaptcha(captcha)
        }
        if (captchaDialog != null && !captchaDialog!!.isShowing) {
            captchaDialog?.showWithCaptcha(captcha, isAgain, object : CaptchaDialog.CaptchaCallback {
                override fun onCaptchaInput(captchaValue: Captcha, input: String) {
                    this@LoginNextActivity.captcha = captchaValue
                    // The answer is stored before sendCode runs, which sends it with the request.
                    captchaInput = input
                    sendCode(false, false)
                }
            })
        }
    }

    /**
     * Dispatch for the submit button. The order of the checks matters: an unsent code takes
     * priority over the override, and the override takes priority over checking the account.
     */
    private fun proceedNext() {
        if (!codeSent) {
            sendCode(voice = false, freshCaptcha = false)
        } else if (overrideRequired) {
            forceRegister(CreateAccountReq.OverrideAction.UNSET_PHONE)
        } else {
            checkAccount()
        }
    }

    private fun handleServerError(errorMessage: Packet) {
        handleServerErrorCode(errorMessage, false, false)
    }

    /**
     * Maps the packet's cmd number to an Error. An unknown number returns without any message. The
     * user-facing text comes from UserSessionHelper for the known error.
     */
    private fun handleServerErrorCode(errorMessage: Packet?, setError: Boolean, freshCaptcha: Boolean) {
        if (errorMessage == null) {
            return
        }
        val errorType = Error.forNumber(errorMessage.cmd.toInt())
        val message = UserSessionHelper.getErrorMessageByError(errorType)
        if (errorType == null) {
            return
        }
        when (errorType) {
            Error.INVALID_PHONE_NO -> {
                PopTipUtils.showShortToastRes(R.string.send_fail)
                phoneInput?.setTipContent(message)
                setTipErrors(true, false, false, message)
            }

            Error.EMAIL_LOCKED, Error.PHONE_NO_LOCKED -> {
                try {
                    // If the lock payload fails to parse, the error is only printed, and
                    // accountLocked and the cooldown stay unchanged.
                    val locked = PhoneNoLockedErrorData.parseFrom(errorMessage.content)
                    accountLocked = true
                    unbindCooldown = locked.cooldown
                    showCooldownDialog()
                } catch (error: Exception) {
                    error.printStackTrace()
                }
            }

            Error.INVALID_NAME -> {
                PopTipUtils.showShortToastRes(R.string.send_fail)
                if (nameInput?.visibility != View.VISIBLE) {
                    codeInput?.setImeOptions(EditorInfo.IME_ACTION_NEXT)
                    phoneInput?.hideSendVoice()
                }
                nameInput?.setTipContent(message)
                setTipErrors(false, false, true, message)
                // Switches to sign-up with the name field visible, so the user can correct the
                // name and submit again.
                setSignInMode(signIn = false, bootstrap = true)
            }

            Error.INVALID_CODE__WRONG_CODE, Error.INVALID_CODE__NOT_EXIST -> {
                // A wrong code reported while sending, where setError is true, shows send_fail.
                // The same error during account check or registration shows the wrong-code text.
                if (setError) {
                    PopTipUtils.showShortToastRes(R.string.send_fail)
                } else {
                    PopTipUtils.showShortToastRes(R.string.appuser_invalid_code_wrong_code_tip)
                }
                codeInput!!.setTipContent(message)
                setTipErrors(false, true, false, message)
            }

            Error.USER_ALREADY_EXISTS -> {
                PopTipUtils.showShortToast(message)
                clearNameInput()
            }

            Error.CAPTCHA_REQUIRED -> {
                try {
                    val required = CaptchaRequiredErrorData.parseFrom(errorMessage.content)
                    if (!required.hasCaptcha()) {
                        return
                    }
                    // isAgain is true when an answer was already pending and this was not a
                    // resend-button request. Example: the user answers, sendCode(false, false)
                    // runs, and the server asks again, so the dialog shows its error state.
                    showCaptchaDialog(required.captcha, !freshCaptcha && captcha != null)
                } catch (error: Exception) {
                    error.printStackTrace()
                }
            }

            Error.DAILY_SEND_LIMIT_EXCEEDED -> {
                if (!sendSmsLimitDialog.isShowing) {
                    sendSmsLimitDialog.show()
                }
            }

            Error.INVALID_CAPTCHA -> {
                // Shows the current captcha again as a retry. If captcha is already null,
                // showCaptchaDialog returns at once.
                showCaptchaDialog(captcha, true)
            }

            else -> {
                PopTipUtils.showShortToast(message)
            }
        }
    }

    /**
     * Focuses the first flagged field in the order phone, code, name. It sets the error state on
     * all three fields, which clears the ones not flagged. The tip is also shown inside the
     * captcha dialog while that dialog is open.
     */
    private fun setTipErrors(phone: Boolean, code: Boolean, name: Boolean, tipReason: String?) {
        if (phone) {
            phoneInput?.focusInput()
        } else if (code) {
            codeInput?.focusInput()
        } else if (name) {
            nameInput?.focusInput()
        }
        phoneInput?.setErrorState(phone)
        codeInput?.setErrorState(code)
        nameInput?.setErrorState(name)
        if (captchaDialog != null && captchaDialog!!.isShowing && !TextUtils.isEmpty(tipReason)) {
            captchaDialog?.showTip(tipReason!!)
        }
    }

    private fun bindViews() {
        phoneInput = findViewById(R.id.input_phone)
        codeInput = findViewById(R.id.input_code)
        nameInput = findViewById(R.id.input_name)
        toggleView = findViewById(R.id.toggle)
        handleButton = findViewById(R.id.btn_handle)
        titleView = findViewById(butterknife.R.id.title)
        topLayout = findViewById(R.id.layout_top)

        // The phone field's action moves on, and the code and name fields submit.
        phoneInput?.setImeOptions(EditorInfo.IME_ACTION_NEXT)
        codeInput?.setImeOptions(EditorInfo.IME_ACTION_DONE)
        nameInput?.setImeOptions(EditorInfo.IME_ACTION_DONE)

        phoneInput?.setShowPhoneFormat(true)
        phoneInput?.setCountryCode(LocaleCountryUtils.getLocalDialingCode())
        phoneInput?.setInputType(InputType.TYPE_CLASS_PHONE)
        // Length limits: 22 characters for the phone field, 6 digits for the code field, and 30
        // characters for the name field, the same bound validateName uses.
        phoneInput?.setInputMaxLength(22)
        phoneInput?.setCannotInputSpace(true)
        codeInput?.setInputMaxLength(6)
        codeInput?.setInputType(InputType.TYPE_CLASS_NUMBER)
        // The resend button passes freshCaptcha=true, so a captcha demanded in reply opens in its
        // normal state, not the retry state.
        codeInput?.setVerifyCodeClickListener { v -> sendCode(voice = false, freshCaptcha = true) }
        codeInput?.setOnTextChangeListener { s ->
            if (codeInput?.getInputText(true)?.length == 6) {
                hideKeyboard()
            }
            updateSubmitState()
        }
        nameInput?.setInputMaxLength(30)
        nameInput?.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME)

        phoneInput?.setCountryCodeClickListener { v ->
            if (!NoDoubleClickUtils.isDoubleClick()) {
                startActivityForResult(Intent(this@LoginNextActivity, CountryPickerActivity::class.java), REQUEST_CODE_COUNTRY_CODE)
                NoDoubleClickUtils.isDoubleClick()
            }
        }
        phoneInput?.setOnTextChangeListener { s ->
            updatePhoneState()
        }
        phoneInput?.setOnFocusChangeListener { view, hasFocus ->
            handlePhoneFocusLost(hasFocus)
        }
        phoneInput?.setOnEditorActionListener(editorActionListener)
        codeInput?.setOnEditorActionListener(editorActionListener)
        nameInput?.setOnEditorActionListener(editorActionListener)
        nameInput?.setOnTextChangeListener { s ->
            updateSubmitState()
        }

        // Click listeners ignore clicks within 500 ms of the last accepted one.
        toggleView?.let { view ->
            var lastClickTime = 0L
            view.setOnClickListener {
                if (System.currentTimeMillis() - lastClickTime > 500L) {
                    lastClickTime = System.currentTimeMillis()
                    switchLoginMode()
                }
            }
        }
        handleButton?.let { view ->
            var lastClickTime = 0L
            view.setOnClickListener {
                if (System.currentTimeMillis() - lastClickTime > 500L) {
                    lastClickTime = System.currentTimeMillis()
                    proceedNext()
                }
            }
        }

        val errorTipView = findViewById<NetErrorTipView>(R.id.net_err_tip)!!
        errorTipView.setBackground(ShapeDrawables.roundRectWithColorRes(8, R.color.negative_10))
        errorTipView.isLoginView = true
        // A callback value of 0 gives the phone field a 24dp top margin. Any other value, or null,
        // gives 48dp.
        errorTipView.visibleChangeListener = CallbackUtils.Callback2 { s ->
            val layoutParams = phoneInput?.layoutParams as ViewGroup.MarginLayoutParams
            val margin = if (s != null && s == 0) {
                ApplicationUtil.getDimensionInt(R.dimen.dp_24)
            } else {
                ApplicationUtil.getDimensionInt(R.dimen.dp_48)
            }
            layoutParams.topMargin = margin
            phoneInput?.setLayoutParams(layoutParams)
        }

        val closeView = findViewById<View>(R.id.btn_close)!!
        var lastCloseClickTime = 0L
        // The close button uses its own 500 ms guard, separate from the other two.
        closeView.setOnClickListener {
            if (System.currentTimeMillis() - lastCloseClickTime > 500L) {
                lastCloseClickTime = System.currentTimeMillis()
                finish()
            }
        }
        // Starts disabled because the phone field is empty.
        setSubmitEnabled(false)
        // Moves the submit button, and the header when needed, above the soft keyboard.
        findViewById<View>(com.zenlenix.R.id.container)!!.getViewTreeObserver().addOnGlobalLayoutListener {
            val rect = Rect()
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect)
            val screenHeight = getWindow().getDecorView().getHeight()
            // The keyboard height is taken as the decor height minus the bottom of the visible
            // frame, which is 0 when no keyboard is open.
            val keyboardHeight = screenHeight - rect.bottom
            if (keyboardHeight != lastKeyboardHeight) {
                lastKeyboardHeight = keyboardHeight
                val buttonHeight = handleButton?.bottom ?: 0
                // How far the keyboard covers the button's bottom edge. Example: screen 2000,
                // keyboard 800, button bottom 1500 gives 800 − 500 = 300, so the button rises 300
                // px plus 24dp.
                val paddingDistance = keyboardHeight - (screenHeight - buttonHeight)
                if (paddingDistance > 0) {
                    val keywordHeight = paddingDistance + getResources().getDimensionPixelSize(R.dimen.dp_24)
                    handleButton?.animate()?.setDuration(100L)?.translationY(-keywordHeight.toFloat())
                    // If the toggle is still showing, it is hidden and this pass ends. The header
                    // shift below runs only on a later height change while the toggle is already
                    // gone.
                    if (toggleView == null || toggleView!!.visibility != View.GONE) {
                        toggleView?.setVisibility(View.GONE)
                        return@addOnGlobalLayoutListener
                    }
                    val offset = (if (handleButton != null) {
                        handleButton!!.top
                    } else {
                        0
                    }) - keywordHeight - topLayout?.bottom!! - getResources().getDimensionPixelSize(R.dimen.dp_10)
                    if (offset < 0) {
                        keyboardShifted = true
                        topLayout?.animate()?.setDuration(100L)?.translationY(offset.toFloat())
                    }
                } else {
                    // The keyboard is closed or no longer covers the button, so the toggle, the
                    // header and the button are put back.
                    if (toggleView?.visibility != View.VISIBLE) {
                        toggleView?.setVisibility(View.VISIBLE)
                    }
                    if (keyboardShifted) {
                        keyboardShifted = false
                        topLayout?.animate()?.setDuration(100L)?.translationY(0.0f)
                    }
                    handleButton?.animate()?.setDuration(100L)?.translationY(0.0f)
                }
            }
        }
    }

    /**
     * Acts only when the button's top sits above the header's bottom. The bottom margin is then
     * 320dp plus that negative gap, for example 320dp in pixels minus 40.
     */
    private fun adjustButtonMargin() {
        if (handleButton!!.top - topLayout!!.bottom < 0) {
            val layoutParams = handleButton?.layoutParams as ViewGroup.MarginLayoutParams
            val topSpace = getResources().getDimensionPixelSize(R.dimen.dp_320)
            val bottomMargin = topSpace + handleButton!!.top - topLayout!!.bottom
            layoutParams.bottomMargin = bottomMargin
            handleButton?.setLayoutParams(layoutParams)
        }
    }

    /**
     * Creates a non-cancelable wait dialog on first use. Each time it is shown, the 30-second
     * timeout message is re-armed, so the dialog is dismissed even if no callback ever arrives.
     */
    override fun showLoading() {
        if (dialog == null) {
            dialog = object : BaseDialog(this@LoginNextActivity, R.style.theme_dialog_wait) {
                override fun isBackBlocked(): Boolean {
                    return super.isBackBlocked()
                }
            }
            dialog!!.setCancelable(false)
            dialog!!.setCanceledOnTouchOutside(false)
            dialog!!.setContentView(R.layout.dialog_wait)
        }

        if (!dialog!!.isShowing) {
            dialog!!.show()
            countdownHandler.removeMessages(MSG_LOADING_TIMEOUT)
            countdownHandler.sendEmptyMessageDelayed(MSG_LOADING_TIMEOUT, LOADING_TIMEOUT_MS)
        }
    }

    /**
     * The colored span starts where %s sits in the raw template and covers the length of the
     * formatted cooldown text.
     */
    private fun showCooldownDialog() {
        val replaceText = CooldownFormatter.format(unbindCooldown ?: 0L)
        val originalText = getString(R.string.setting_cannot_unbind_content)
        val start = originalText.indexOf("%s")
        val finalText = getString(R.string.setting_cannot_unbind_content, replaceText)
        val spannableString = SpannableString(finalText)
        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.negative)), start, start + replaceText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        CommonDialog.Builder(this@LoginNextActivity)
            .setTitle(R.string.setting_cannot_unbind)
            .setMessage(spannableString)
            .setLeftButton(null as String?, null)
            .setRightButton(R.string.encrypt_tip_close, null)
            .show()
    }

    /**
     * Editing the address away from the last sent one clears the lock. The resend button follows
     * whether the field is empty, except while the countdown is running.
     */
    private fun updatePhoneState() {
        val currentPhone = phoneInput?.getInputText(true)
        if (TextUtils.equals(currentPhone, lastSentPhone).not()) {
            accountLocked = false
        }
        if (!countingDown) {
            codeInput?.setVerifyCodeEnabled(!TextUtils.isEmpty(currentPhone))
        }
        updateSubmitState()
    }

    /**
     * Client-side failures show the network message. Other failures show the exception's message,
     * or a generic server message when that is empty. If showing a message throws, the generic
     * message is shown instead.
     */
    private fun showSendError(e: Throwable?, clientError: Boolean) {
        try {
            if (clientError) {
                PopTipUtils.showShortToast(getString(R.string.net_err))
            } else {
                val message = e?.localizedMessage
                if (TextUtils.isEmpty(message)) {
                    PopTipUtils.showShortToast(getString(R.string.server_err_after_try))
                } else {
                    PopTipUtils.showShortToast(message!!)
                }
            }
        } catch (error: Exception) {
            PopTipUtils.showShortToast(getString(R.string.server_err_after_try))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == REQUEST_CODE_COUNTRY_CODE) {
                // A missing or non-positive code is ignored. Code 44 becomes "+44", and choosing a
                // code different from the current one first clears every field, the phone field
                // included.
                val countryCode = data.getIntExtra("country_code", 0)
                if (countryCode > 0) {
                    val selection = "+$countryCode"
                    if (!TextUtils.equals(phoneInput?.countryCode, selection)) {
                        LogUtils.debug(DEBUG_TAG, "onActivityResult REQUEST_CODE_GET_COUNTRY_CODE resetStatus")
                        resetInputs()
                    }
                    phoneInput?.setCountryCode(selection)
                    phoneInput?.focusInput()
                }
            } else if (requestCode == REQUEST_CODE_USER_HANDLE) {
                // From then on proceedNext uses UNSET_PHONE. The immediate call shows the name
                // field first if it is hidden.
                overrideRequired = true
                submitNameOrRegister()
            }
        }
    }

    /**
     * Unlike the focus-loss reset, this also hides the code field, so the next submit requests a
     * code again.
     */
    private fun resetInputs(clearFields: Boolean = true) {
        if (clearFields) {
            phoneInput?.clearInput()
            codeInput?.clearInput()
            nameInput?.clearInput()
        }
        codeInput?.setVisibility(View.GONE)
        setNameInputVisible(false)
        codeSent = false
        resetCountdownState(simpleCountdown = false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_next)
        // The intent flags are read before bindViews, because setSignInMode and the focus handlers
        // depend on them.
        signInMode = intent.getBooleanExtra(EXTRA_SIGN_LOGIN, false)
        paperKeyOnly = intent.getBooleanExtra(EXTRA_ONLY_PAPER_KEY, false)
        deviceLost = intent.getBooleanExtra(EXTRA_DEVICE_LOST, false)
        bindViews()
        setSignInMode(signInMode)
    }

    companion object {
        /**
         * The message ids 1 and 2 must differ from each other inside CountdownHandler. The request
         * codes are kept separately in onActivityResult.
         */
        private const val DEBUG_TAG = "APP_USER_DEBUG_TAG_LoginNextActivity"
        private const val REQUEST_CODE_COUNTRY_CODE = 1
        private const val MSG_COUNTDOWN = 2
        private const val COUNTDOWN_SECONDS = 30
        private const val COUNTDOWN_INTERVAL_MS = 1000L
        private const val MSG_LOADING_TIMEOUT = 1
        private const val REQUEST_CODE_USER_HANDLE = 16
        private const val LOADING_TIMEOUT_MS = 30000L
        private const val EXTRA_SIGN_LOGIN = "EXTRA_SIGN_LOGIN"
        private const val EXTRA_ONLY_PAPER_KEY = "EXTRA_ONLY_PAPER_KEY"
        private const val EXTRA_DEVICE_LOST = "EXTRA_DEVICE_LOST"

        /**
         * Each flag becomes an intent extra that onCreate reads back, and each defaults to false
         * when omitted.
         */
        public fun start(context: Activity, signIn: Boolean = false, onlyPaperKey: Boolean = false, deviceLost: Boolean = false) {
            val intent = Intent(context, LoginNextActivity::class.java)
            intent.putExtra(EXTRA_SIGN_LOGIN, signIn)
            intent.putExtra(EXTRA_ONLY_PAPER_KEY, onlyPaperKey)
            intent.putExtra(EXTRA_DEVICE_LOST, deviceLost)
            context.startActivity(intent)
        }
    }
}
