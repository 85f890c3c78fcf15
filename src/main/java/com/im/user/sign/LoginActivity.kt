/*
 * Login entry screen that, on creation, runs the proxy check and starts the default TCP connection
 * before inflating its layout and wiring its views. Sign-in and sign-up both require the agreement
 * checkbox to be ticked. Sign-in opens a dialog whose paper-key and device-lost callbacks lead to
 * confirmation dialogs, and each confirmation starts LoginNextActivity with its own flags. After
 * the first layout pass, the agreement sentence is measured against the free width, broken into
 * lines if needed, and given clickable spans that open web pages. The close button and the
 * exit-on-back behaviour both depend on whether any account is stored.
 */
package com.im.user.sign

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.widget.CheckBox
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.zenlenix.utils.NoDoubleClickUtils
import com.zenlenix.utils.PopTipUtils
import com.zenlenix.utils.SpanClickMovement
import com.im.R
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster
import com.im.chat.recent.NetErrorTipView
import com.im.common.dialog.CommonDialog
import com.im.common.network.tcp.TcpClient
import com.im.common.network.tcp.proxy.ProxyManager
import com.im.chat.chatwindow.widgets.span.SelectionClickSpan
import com.im.common.activity.WebViewActivity
import com.im.common.view.tintview.ShapeDrawables
import com.im.main.CurrentUser
import com.im.setting.appearance.AppearanceManager
import com.im.user.login.NotCareFontActivity
import com.im.user.uinfo.UserAccountManager
import com.im.user.uinfo.util.UserSessionHelper
import com.lorrotor.utilities.BaseAndroidUtilities

import kotlin.jvm.JvmStatic

class LoginActivity : NotCareFontActivity() {

    /**
     * Guard so the spans are built only once, even if showUserAgreement is called again.
     */
    private var agreementFormatted = false

    private var iconAnim: IconAnim? = null

    /**
     * Set in initViews before anything reads it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var userAgreementCheck: CheckBox

    private lateinit var userAgreementText: TextView

    private lateinit var contentContainer: View

    /**
     * Built on the first accepted sign-in tap; its two listeners route to the confirmation dialogs
     * below.
     */
    private val signInDialog: SignInDialog by lazy {
        SignInDialog(this).apply {
            setOnPaperKeyListener { showPaperKeyDialog() }
            setOnDeviceLostListener { showDeviceLostDialog() }
        }
    }

    /**
     * OK starts LoginNextActivity with (true, true), and Cancel has a null listener, so it only
     * closes the dialog.
     */
    private val paperKeyDialog: CommonDialog by lazy {
        CommonDialog.Builder(this)
            .setTitle(R.string.paper_key)
            .setMessage(R.string.login_paper_key_tip)
            .setLeftButton(R.string.cancel, null)
            .setRightButton(R.string.ok) { _, _ ->
                LoginNextActivity.start(this, true, true)
            }
            .create()
    }

    /**
     * The verify button starts LoginNextActivity with (true, false, true).
     */
    private val deviceLostDialog: CommonDialog by lazy {
        CommonDialog.Builder(this)
            .setTitle(R.string.login_device_lose)
            .setMessage(R.string.login_device_lost)
            .setLeftText(R.string.cancel)
            .setRightButton(R.string.login_verify_account) { _, _ ->
                LoginNextActivity.start(this, true, false, true)
            }
            .create()
    }

    companion object {

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
            // The enter animation is cleared only when the caller is an Activity; other contexts
            // just start the screen.
            if (context is Activity) {
                context.overridePendingTransition(0, 0)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The proxy check runs before the TCP connect call, and both run before the layout is set.
        ProxyManager.checkProxySwitch()
        TcpClient.getDefaultInstance().connect()
        setContentView(R.layout.activity_login)
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the bitmaps held by the animation view; the safe call skips this when the view was
        // not found.
        iconAnim?.recycleBitmaps()
    }

    /**
     * Works only after layout, because it needs real view widths. agrIdx and polIdx must end up
     * pointing at the link texts inside the final string, including any line breaks it has added.
     */
    private fun showUserAgreement() {
        if (agreementFormatted) return
        agreementFormatted = true

        var agreement = getString(R.string.user_agreement)
        var policy = getString(R.string.privacy_policy)
        var format = getString(R.string.agree_agreement, agreement, policy)
        val checkWidth = userAgreementCheck.width

        var agrIdx = format.indexOf(agreement)
        var polIdx = format.indexOf(policy)
        var agrLen = agreement.length
        var polLen = policy.length
        val textWidth = userAgreementText.paint.measureText(format)
        // Free width is the container minus the checkbox, both horizontal paddings and an 8dp gap.
        // For example, 1080 - 60 - 48 - 48 - 24 (8dp at density 3) gives 900px.
        val maxWidth = (contentContainer.width - checkWidth - contentContainer.paddingStart - contentContainer.paddingEnd - BaseAndroidUtilities.dp(8f)).toFloat()

        // trimIndent joins the template lines with '\n', so each break adds one character before
        // the texts that follow it.
        if (textWidth > maxWidth) {
            val head = format.substring(0, agrIdx)
            val tail = format.substring(agrIdx)
            val tailWidth = userAgreementText.paint.measureText(tail)
            // the wrapped text puts a line break before the agreement link
            agrIdx += 1
            // Even from the agreement onward the text overflows, so the part after the agreement
            // is measured on its own.
            if (tailWidth > maxWidth) {
                val secondHead = tail.substring(agreement.length)
                val secondTailWidth = userAgreementText.paint.measureText(secondHead)
                // Four lines are used: head, agreement, the text between the links, and policy.
                // Any text after the policy name is not kept.
                if (secondTailWidth > maxWidth) {
                    val secondTail = secondHead.substring(0, secondHead.indexOf(policy))
                    val agreementEllipsized = TextUtils.ellipsize(agreement, userAgreementText.paint, maxWidth, TextUtils.TruncateAt.END)
                    // When a link is shortened, its new length replaces the old one, so the span
                    // covers exactly the shortened text.
                    if (agreementEllipsized.toString().endsWith("…")) {
                        agreement = agreementEllipsized as String
                        agrLen = agreement.length
                    }
                    val policyEllipsized = TextUtils.ellipsize(policy, userAgreementText.paint, maxWidth, TextUtils.TruncateAt.END)
                    if (policyEllipsized.toString().endsWith("…")) {
                        policy = policyEllipsized as String
                        polLen = policy.length
                    }
                    format = """
                    $head
                    $agreement
                    $secondTail
                    $policy
                    """.trimIndent()
                } else {
                    format = """
                    $head
                    $agreement
                    $secondHead
                    """.trimIndent()
                }
                // The policy may have moved by several breaks or been shortened, so its start is
                // searched again. agrIdx stays at its original index plus 1 because only the head
                // precedes it.
                polIdx = format.indexOf(policy)
            } else {
                // There is a single break before the agreement, so both link starts shift by one.
                format = """
                $head
                $tail
                """.trimIndent()
                polIdx += 1
            }
        }
        val spannableString = SpannableStringBuilder(format)

        // A logged-in user (id > 0) gets their chat background color for the links; otherwise the
        // brand color is used.
        val color = if (CurrentUser.getUserId() > 0) {
            AppearanceManager.getChatBackgroundColor(CurrentUser.getUserId())
        } else {
            ContextCompat.getColor(applicationContext, R.color.brand)
        }

        // 用户协议
        val userAgreementSpan = object : SelectionClickSpan(color, false) {
            // Opens the agreement page titled with the agreement string; rapid repeat taps are
            // dropped by NoDoubleClickUtils.
            override fun onClick(widget: View) {
                super.onClick(widget)
                if (NoDoubleClickUtils.isDoubleClick()) return
                NoDoubleClickUtils.isDoubleClick()
                WebViewActivity.openWithTitle(this@LoginActivity, UserSessionHelper.getUserAgreementUrl(), getString(R.string.user_agreement))
            }
        }
        // 隐私条款
        val privacyPolicySpan = object : SelectionClickSpan(color, false) {
            // Same as the agreement span, but for the privacy policy page.
            override fun onClick(widget: View) {
                super.onClick(widget)
                if (NoDoubleClickUtils.isDoubleClick()) return
                NoDoubleClickUtils.isDoubleClick()
                WebViewActivity.openWithTitle(this@LoginActivity, UserSessionHelper.getPrivacyPolicyUrl(), getString(R.string.privacy_policy))
            }
        }

        // Each span covers the half-open range [start, start + length) of its link text.
        spannableString.setSpan(userAgreementSpan, agrIdx, agrIdx + agrLen, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(privacyPolicySpan, polIdx, polIdx + polLen, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        userAgreementText.text = spannableString
        // Without a movement method, taps on the spans would not reach their onClick.
        userAgreementText.movementMethod = SpanClickMovement.getInstance()
    }

    private fun initViews() {
        // These ids come from the com.zenlenix R class; the !! throws if the layout lacks any of
        // them.
        userAgreementCheck = findViewById(com.zenlenix.R.id.checkbox)!!
        userAgreementText = findViewById(R.id.user_agreement)!!
        contentContainer = findViewById(com.zenlenix.R.id.container)!!

        iconAnim = findViewById(R.id.icon_anim)
        val btnClose = findViewById<View>(R.id.btn_close)!!
        // Local click time captured by the lambda. Taps within 500 ms of the last accepted one are
        // ignored, so taps at 1000, 1300 and 1600 ms give accept, ignore, accept.
        var closeClickTime: Long = 0
        btnClose.setOnClickListener {
            if (System.currentTimeMillis() - closeClickTime > 500) {
                closeClickTime = System.currentTimeMillis()
                onBackPressed()
            }
        }
        val signIn = findViewById<View>(R.id.sign_in)!!
        var signInClickTime: Long = 0
        signIn.setOnClickListener {
            if (System.currentTimeMillis() - signInClickTime > 500) {
                signInClickTime = System.currentTimeMillis()
                showSignInDialog()
            }
        }

        val signUp = findViewById<View>(R.id.sign_up)!!
        var signUpClickTime: Long = 0
        signUp.setOnClickListener {
            if (System.currentTimeMillis() - signUpClickTime > 500) {
                signUpClickTime = System.currentTimeMillis()
                openLoginNext()
            }
        }
        // Waits for the first layout so that widths are non-zero, and removes itself so it runs
        // once.
        contentContainer.viewTreeObserver.addOnGlobalLayoutListener(object : OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                contentContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                showUserAgreement()
            }
        })
        // The close button shows only when at least one account exists.
        if (UserAccountManager.getInstance().accountCount > 0) {
            btnClose.visibility = View.VISIBLE
        } else {
            btnClose.visibility = View.GONE
        }

        val netErrTip = findViewById<NetErrorTipView>(R.id.net_err_tip)!!
        // Uses a rounded background with radius 8 in the negative_10 color.
        netErrTip.background = ShapeDrawables.roundRectWithColorRes(8, R.color.negative_10)
        netErrTip.isLoginView = true
    }

    /**
     * Reports false for swipe support to the base class.
     */
    override fun useSwipe(): Boolean {
        return false
    }

    /**
     * Shows a toast and returns false when the box is unticked; both entry actions call this
     * first.
     */
    private fun isAgreementChecked(): Boolean {
        if (!userAgreementCheck.isChecked) {
            PopTipUtils.showShortToastRes(R.string.agree_agreement_tip)
            return false
        }
        return true
    }

    private fun showDeviceLostDialog() {
        // The isShowing check stops a repeat request from calling show on a dialog that is already
        // visible.
        if (!deviceLostDialog.isShowing) {
            deviceLostDialog.show()
        }
    }

    private fun showPaperKeyDialog() {
        if (!paperKeyDialog.isShowing) {
            paperKeyDialog.show()
        }
    }

    private fun showSignInDialog() {
        if (!isAgreementChecked()) return
        signInDialog.show()
    }

    private fun openLoginNext() {
        if (!isAgreementChecked()) return
        LoginNextActivity.start(this)
    }

    override fun onBackPressed() {
        // With no stored accounts, an exit-app event is posted before the default back handling
        // runs.
        if (!UserAccountManager.getInstance().hasAccounts()) {
            AppEventPoster.postExitApp()
        }
        super.onBackPressed()
    }
}
