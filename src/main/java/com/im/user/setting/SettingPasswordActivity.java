/*
 * Runs a password-and-recovery-email flow as page views swapped inside one content container, with
 * the field step naming the live page so the toolbar next button, back presses and editor actions
 * can dispatch on it. A new password goes through entry, confirmation, an optional email and a
 * six-box email code before a TURN_ON request. The result page then offers change password, change
 * email and turn off. PAGE_RESET opens on an existing-password page instead, and passwordFromFlag
 * decides what happens next: account creation, a paper-key fetch, a password check or turning
 * verification off. Most server error codes from the request callbacks are routed through
 * handleError.
 */
package com.im.user.setting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NoDoubleClickUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.ResUtils;
import com.zenlenix.utils.event.EventActionManager;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.signal.SignalManager;
import com.im.common.CustomException.ResponseException;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.dialog.CommonDialog;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.string.StringUtils2;
import com.im.common.view.AutoEmailCompleteView;
import com.im.common.view.tintview.TintTextView;
import com.im.common.widget.StepView;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.im.search.chat.calendar.DateUtils2;
import com.im.setting.SettingDevicesActivity;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.manager.SettingManager;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserException;
import com.im.user.uinfo.UserInfo;
import com.im.user.uinfo.UserInfoManager2;
import com.im.user.uinfo.util.UserSessionHelper;

import app.user.callback.UserCallbacks;
import app.crypto.KeyBundle;

import im.PasswordLockedErrorData;
import im.ResetCoolingDownErrorData;
import im.account.CreateAccountReq;
import im.account.CreateAccountResp;
import im.account.ResetVerificationResp;
import im.user.UpdateVerificationSettingReq;
import im.user.VerifyEmailByPhoneReq;
import im.user.VerifyPasswordResp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 设置密码和绑定邮箱页面
 */
public class SettingPasswordActivity extends BaseUI {

    /**
     * Values held by step. Pages that show the progress view pass the same number to
     * stepView.setProgress: 1 and 2 for the two password pages, 3 for email, 4 for the code and 5
     * for the result.
     */
    private static final int STEP_PWD_INPUT = 1;//输入密码
    private static final int STEP_CONFIRM_PWD = 2;//确认密码
    private static final int STEP_CODE_INPUT = 4;//输入验证码
    private static final int STEP_RESULT = 5;//操作成功，结果
    private static final int STEP_EMAIL_INPUT = 3;//输入邮箱
    /**
     * Used only by the existing-password page. showSetPwdPage hides the step view and never calls
     * setProgress, so 12 is never shown as progress.
     */
    private static final int STEP_SET_PWD = 12;//设置密码

    //内容布局
    private FrameLayout contentContainer;//内容区域
    /**
     * The page now on screen; onNextClicked, onBackStep and inputWatcher all branch on it.
     * onSlideDismiss sets it to -1, which matches no case in onNextClicked and hits the default in
     * onBackStep, which finishes.
     */
    private int step;
    //1.密码输入页及布局 ， 修改密码 S1_
    private View firstPageView;
    /**
     * Created by showFirstPwdPage the first time that page is shown and reused afterwards. Like
     * every page field, it stays null until its page has been built, so callers must not read it
     * earlier.
     */
    private AutoEmailCompleteView firstPwdInput;
    private TextView firstPwdLimit;

    //3.确认密码页 ， 修改密码 S3_
    private View confirmPageView;//确认密码页
    private AutoEmailCompleteView confirmPwdInput;
    private TextView confirmPwdLimit;
    /**
     * Shown by onNextClicked when the two entries differ and hidden again by inputWatcher as soon
     * as the confirmation text changes.
     */
    private TextView confirmNotMatchTip;//密码不一致

    //4.我的邮箱 ， 绑定邮箱使用
    private View emailPageView;//绑定邮箱页
    /**
     * Read by submitVerifyCode and by the resend button on the non-reset paths; on those paths the
     * code page is only reached after the email page has built this field.
     */
    private EditText emailInput;

    //5.验证码输入页 ， 绑定邮箱使用 S5_
    private View codePageView;
    /**
     * The six code boxes in screen order. Index order drives forward and backward focus moves, the
     * completion check in moveCodeFocus and backspace handling. It stays null until the code page
     * is first built, and most helpers return early in that case.
     */
    private List<EditText> codeInputs;//输入框
    private TextView codeErrorTip;
    /**
     * Disabled and relabelled with the remaining seconds while resendCountdown runs; enableResend
     * turns it back on at zero.
     */
    private TextView resendButton;
    private View resendTip;
    private View cannotConnectEmailView;

    //6.设置密码页  , 修改密码 S2_
    private View setPwdPageView;
    private AutoEmailCompleteView setPwdInput;
    private TextView setPwdLimit;
    private TextView setPwdTipContent;
    private TextView changeEmailView;
    private TextView codeTitle;
    private View setPwdLine;
    private TintTextView forgotPwdButton;
    private View cancelResetView;
    //7.结果页
    private View resultPageView;
    //下一步按钮
    private TextView nextButton;
    //进度条
    private StepView stepView;
    /**
     * Each dialog field is built on first use and kept. Later calls reuse the same instance and
     * skip show() while it is already visible.
     */
    private CommonDialog turnOffDialog;//关闭密码
    private CommonDialog skipEmailDialog;//跳过重要说明
    private CommonDialog noEmailDialog;//未绑定邮箱
    private CommonDialog deviceLimitDialog;//设备数超限

    /**
     * pageFlag values. PAGE_RESET starts on the existing-password page and any other value starts
     * on new-password entry. Inside this class, PAGE_CHANGE_PWD and PAGE_CHANGE_EMAIL are assigned
     * only by the result page buttons, and they switch later steps to update requests.
     */
    public static final int PAGE_RESET = 13;//重置密码
    private static final int PAGE_DEFAULT = 6;//默认
    private static final int PAGE_CHANGE_PWD = 7;//修改密码
    private static final int PAGE_CHANGE_EMAIL = 8;//修改绑定邮箱
    //从忘记密码打开时，此时本页面不需要账号登录态，因为未登录
    private static final int FROM_FORGOT = 9;
    /**
     * passwordFromFlag values decide what a confirmed password or code leads to. FROM_FORGOT
     * creates an account, FROM_PAPER_KEY fetches paper-key details, FROM_VERIFY hands the outcome
     * back to the caller as EXTRA_INPUT_PASSWORD, and FROM_SETUP takes the default branches.
     */
    private static final int FROM_PAPER_KEY = 17;
    public static final int FROM_SETUP = 10;
    public static final int FROM_LOGIN_LIMIT = 15;
    public static final int FROM_VERIFY = 16;
    /**
     * Both come from the intent in parseIntent. pageFlag is also overwritten from the result page,
     * so later branches follow the latest mode rather than the launch mode.
     */
    private int pageFlag, passwordFromFlag;
    /**
     * Recovery email used in the code page title and for the result page's email label.
     * parseIntent replaces it with userInfo.email when a UserInfo extra is present, and successful
     * email requests replace it with the new address.
     */
    private String email;
    private boolean alreadyLoggedIn;
    /**
     * Carried between steps. It is set from the confirmation page, from the set-password page, or
     * after UPDATE_PASSWORD succeeds, and it is sent as the current password for TURN_OFF,
     * UPDATE_EMAIL and UPDATE_PASSWORD.
     */
    private String password;
    /**
     * Last code passed to submitVerifyCode; the turn-off dialog sends it again as the verify code.
     */
    private String emailCode;
    private UserInfo userInfo;
    /**
     * Filled by buildCreateAccountReq and later passed to saveAccountDataSimple, so the request
     * must be built before loginAfterRegister runs.
     */
    private KeyBundle keyPair;
    private final static int MSG_COUNTDOWN = 11;
    /**
     * Set when the result page is shown. A back press from the result or set-password page then
     * returns EXTRA_FINISH_PREVIOUS to the caller.
     */
    private boolean stepSucceeded;
    private int resendCountdown;
    /**
     * codeError and pwdError record the error state last drawn, so setCodeError and setPwdError
     * touch the views only when the state changes.
     */
    private boolean codeError;
    private boolean pwdError;
    /**
     * Countdown length in seconds, counted down by MSG_COUNTDOWN ticks posted one second apart.
     */
    private final static int RESEND_SECONDS = 30;

    private static final int REQUEST_CODE_DEVICES = 200;
    /**
     * Same value as the platform's Activity.RESULT_OK, so callers can test for the usual success
     * code.
     */
    private static final int RESULT_OK_CODE = -1;
    /**
     * Drives the once-per-second resend countdown on behalf of this activity.
     */
    private final PasswordHandler handler = new PasswordHandler(this);

    /**
     * Holds the activity only through a WeakReference, so queued delayed ticks do not keep a
     * finished activity reachable. Ticks that arrive after the activity is gone or finishing are
     * dropped, which also stops the chain of re-posts.
     */
    private static class PasswordHandler extends Handler {
        WeakReference<SettingPasswordActivity> activityRef;

        PasswordHandler(SettingPasswordActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (activityRef == null) {
                return;
            }
            SettingPasswordActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                // Each tick decrements before testing. From 30, the ticks show 29 down to 1 and
                // post again; the thirtieth tick reaches 0 and enables resend instead of posting.
                // Together with the 30 drawn at the start, the label counts 30 to 1 over thirty
                // seconds.
                case MSG_COUNTDOWN:
                    activity.resendCountdown--;
                    if (activity.resendCountdown > 0) {
                        activity.updateResendCountdown();
                        sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                    } else {
                        activity.resendCountdown = 0;
                        activity.enableResend();
                    }
                    break;
            }

        }
    }

    /**
     * One listener instance shared by all six code boxes; onCodeKey tells them apart by the view
     * passed in.
     */
    private final View.OnKeyListener keyListener = this::onCodeKey;

    private final TextView.OnEditorActionListener codeEditorListener = this::onCodeEditorAction;

    private final TextView.OnEditorActionListener pwdEditorListener = this::onPwdEditorAction;

    /**
     * Shared by the four text inputs: the keyboard action advances the flow only when the field
     * that fired it holds text. Returning false leaves the event unconsumed, so the editor's
     * default action handling still runs.
     */
    private boolean onPwdEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
        if (v == firstPwdInput) {
            if (TextUtils.isEmpty(firstPwdInput.getText())) {
                return false;
            }
        } else if (v == confirmPwdInput) {
            if (TextUtils.isEmpty(confirmPwdInput.getText())) {
                return false;
            }
        } else if (v == emailInput) {
            if (TextUtils.isEmpty(emailInput.getText())) {
                return false;
            }
        } else if (v == setPwdInput) {
            if (TextUtils.isEmpty(setPwdInput.getText())) {
                return false;
            }
        } else {
            return false;
        }
        onNextClicked();
        return false;
    }

    /**
     * Shared by the first, confirm, set-password and email inputs. It first enables next for any
     * non-empty text, then updates the page named by step. The counters format
     * R.string.match_count with the current length and 40; a seven-character entry gives 7 and 40.
     */
    private final TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setNextEnabled(!TextUtils.isEmpty(s));
            if (step == STEP_PWD_INPUT) {
                firstPwdLimit.setText(getString(R.string.match_count,
                        firstPwdInput.getText().length(), 40));
            } else if (step == STEP_CONFIRM_PWD) {
                // The mismatch tip is cleared on the first edit after a failed comparison, so it
                // never describes text the user has since changed.
                if (confirmNotMatchTip.getVisibility() != View.GONE) {
                    confirmNotMatchTip.setVisibility(View.GONE);
                }
                confirmPwdLimit.setText(getString(R.string.match_count,
                        confirmPwdInput.getText().length(), 40));
            } else if (step == STEP_SET_PWD) {
                // Any edit on the existing-password page removes the wrong-password marking;
                // setPwdError ignores the call when nothing is marked.
                setPwdError(false);

                setPwdLimit.setText(getString(R.string.match_count,
                        setPwdInput.getText().length(), 40));
            } else if (step == STEP_EMAIL_INPUT) {
                // An empty email box turns next into an enabled skip button, except when changing
                // an existing email. In that case the button reads next and stays disabled from
                // the call above.
                if (TextUtils.isEmpty(s) && pageFlag != PAGE_CHANGE_EMAIL) {
                    nextButton.setText(R.string.skip);
                    setNextEnabled(true);
                } else {
                    nextButton.setText(R.string.next);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * The toolbar's right-hand text view serves as the next button for every page; parseIntent
     * then reads the extras and builds the first page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_pwd);
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());
        setTitle(R.string.setting_title_add_pwd);
        nextButton = (TextView) findView(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        nextButton.setText(R.string.next);
        nextButton.setOnClickListener(new DebouncedClickListener<Long>() {
            @Override
            protected void onSafeClick(View v) {
                onNextClicked();
            }
        });
        parseIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        // PinCodeHelper is handed the code boxes in showCodeInputPage and is released here before
        // the activity is torn down.
        PinCodeHelper.getInstance().release();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Under request code 2, a result whose bind_result is true closes the device-limit dialog
        // and retries fetchPaperKey; any other result under that code only shows a failure toast.
        if (requestCode == 2) {
            if (data != null && data.getBooleanExtra("bind_result", false)) {
                Dialog dialog = deviceLimitDialog;
                if (dialog != null && dialog.isShowing()) {
                    deviceLimitDialog.dismiss();
                }
                fetchPaperKey();
            } else {
                PopTipUtils.showShortToastRes(R.string.remove_bind_device_fail);
            }
        }
    }

    @Override
    protected void onSlideDismiss(View dialog) {
        // Resetting step means any later back handling falls to the default branch and finishes,
        // rather than walking back through pages.
        step = -1;//重置步骤
        setSoftInputVisible(false);
        super.onSlideDismiss(dialog);
    }

    @Override
    protected void onSwipeFinish() {
        super.onSwipeFinish();
        finish();
    }

    /**
     * One instance per code box, each bound to its own EditText so the box can be rewritten
     * directly. The replacing flag guards against the watcher's own setText calls.
     */
    private class InputTextWatcher implements TextWatcher {
        private final EditText input;
        private CharSequence s1;
        private boolean replacing;

        InputTextWatcher(EditText editText) {
            input = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            LogUtils.debug(tag, "InputTextWatcher beforeTextChanged s = " + s
                    + " start = " + start + " count = " + count + " after = " + after);
            // Keeps the text before the change so onTextChanged can tell the old digit from the
            // newly typed one.
            s1 = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The box can briefly hold two characters when a digit is typed into a filled box. It
            // is reduced to one of them so each box keeps a single digit. The nested setText calls
            // re-enter this watcher and are ignored there.
            if (replacing) {
                return;
            }
            // Example: the box holds 5 and the user types 3 after it, giving 53; the first
            // character equals the saved 5, so 3 is kept. Typing 3 before it gives 35; the first
            // character differs from 5, so 3 is kept too. The nested calls return early, so the
            // focus move below runs once per keystroke.
            if (!TextUtils.isEmpty(s) && s.length() == 2) {
                CharSequence s3 = s.subSequence(0, 1);
                CharSequence s4 = s.subSequence(1, 2);
                CharSequence text_new;
                if (TextUtils.equals(s3, s1)) {
                    text_new = s4;
                } else {
                    text_new = s3;
                }
                replacing = true;
                input.setText("");
                input.setText(text_new);
                replacing = false;
            }
            LogUtils.debug(tag, "InputTextWatcher onTextChanged s = " + s
                    + " start = " + start + " count = " + count);
            // Any edit clears the error marking before focus moves, so a fresh attempt starts
            // unmarked.
            setCodeError(false);

            // Non-empty text moves focus forward; emptied text, as after a backspace, moves it
            // backward.
            moveCodeFocus(!TextUtils.isEmpty(s));
        }

        @Override
        public void afterTextChanged(Editable s) {
            LogUtils.debug(tag, "InputTextWatcher afterTextChanged s = " + s);
        }
    }

    //判断是删除
    private void moveCodeFocus(boolean nextFocus) {
        // Joins the text of every non-empty box and finds which box has focus; both the completion
        // check and the focus move rely on this pass.
        if (codeInputs == null) {
            return;
        }
        int size = codeInputs.size();
        StringBuilder builder = new StringBuilder();
        int focusIndex = -1;
        for (int i = 0; i < size; i++) {
            EditText input = codeInputs.get(i);
            if (!TextUtils.isEmpty(input.getText())) {
                builder.append(input.getText());
            }
            if (input.hasFocus()) {
                focusIndex = i;
            }
        }
        // When all six boxes hold text, the joined code is submitted: boxes 1,2,3,4,5,6 give
        // 123456. Because this runs on every forward change, replacing a digit in a full row
        // submits again. With no focused box, focusIndex stays -1 and focus goes to the first box.
        if (nextFocus) {
            if (builder.length() == codeInputs.size()) {//输入完成
                submitVerifyCode(builder.toString());
            }
            if (focusIndex == size - 1) {
                return;
            }
            codeInputs.get(focusIndex + 1).requestFocus();
        } else {
            if (focusIndex <= 0) {
                return;
            }
            EditText input = codeInputs.get(focusIndex - 1);
            if (TextUtils.isEmpty(input.getText())) {
                input.requestFocus();
            } else {
                codeInputs.get(focusIndex).requestFocus();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // If NoDoubleClickUtils reports a double press the activity closes at once. Otherwise the
        // press walks one page back through onBackStep.
        if (NoDoubleClickUtils.isDoubleClick()) {
            finish();
            return;
        }
        NoDoubleClickUtils.isDoubleClick();
        onBackStep();
    }

    /**
     * Every starter puts the extras parseIntent reads. Any missing extra falls back there to
     * FROM_SETUP, PAGE_DEFAULT and alreadyLoggedIn true.
     */
    public static void startWithFlag(Activity activity, int passwordFromFlag) {
        startWithEmail(activity, passwordFromFlag, null);
    }

    public static void startWithEmailForResult(Activity activity, int passwordFromFlag, String email, int pageFlag, int requestCode) {
        Intent intent = new Intent(activity, SettingPasswordActivity.class);
        intent.putExtra("EXTRA_PASSWORD_FROM_FLAG", passwordFromFlag);
        intent.putExtra("EXTRA_EMAIL", email);
        intent.putExtra("EXTRA_PAGE_FLAG", pageFlag);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startWithEmail(Activity activity, int passwordFromFlag, String email) {
        // A null or empty email picks PAGE_DEFAULT, which starts on new-password entry; a present
        // one picks PAGE_RESET, which asks for the existing password.
        int pageFlag = TextUtils.isEmpty(email) ? PAGE_DEFAULT : PAGE_RESET;
        startWithEmailAndPage(activity, passwordFromFlag, email, pageFlag);
    }

    public static void startForDefault(Activity activity) {
        startWithFlag(activity, FROM_SETUP);
    }

    /**
     * Opens the reset page with FROM_PAPER_KEY and alreadyLoggedIn false, so a confirmed password
     * or code fetches paper-key details instead of changing settings.
     */
    public static void startForSetup(Activity activity, UserInfo userInfo, int requestCode) {
        startForReset(activity, userInfo, FROM_PAPER_KEY, requestCode, false);
    }


    //忘记密码
    public static void startForPwdReset(Activity activity, UserInfo userInfo, int requestCode, boolean alreadyLoggedIn) {
        // FROM_FORGOT on the reset page creates an account from the entered password or code,
        // through forceRegister.
        startForReset(activity, userInfo, FROM_FORGOT, requestCode, alreadyLoggedIn);
    }

    //忘记密码
    public static void startForForgot(Activity activity, UserInfo userInfo, int requestCode) {
        startWithUserInfoForReset(activity, userInfo, FROM_FORGOT, requestCode);
    }

    public static void startWithUserInfoForReset(Activity activity, UserInfo userInfo, int passwordFromFlag, int requestCode) {
        startWithUserInfo(activity, userInfo, passwordFromFlag, PAGE_RESET, requestCode);
    }

    public static void startWithEmailAndPage(Activity activity, int passwordFromFlag, String email, int pageFlag) {
        Intent intent = new Intent(activity, SettingPasswordActivity.class);
        intent.putExtra("EXTRA_PASSWORD_FROM_FLAG", passwordFromFlag);
        intent.putExtra("EXTRA_EMAIL", email);
        intent.putExtra("EXTRA_PAGE_FLAG", pageFlag);
        activity.startActivity(intent);
    }

    public static void startForReset(Activity activity, UserInfo userInfo, int passwordFromFlag, int requestCode, boolean alreadyLoggedIn) {
        startWithUserInfoAndLogin(activity, userInfo, passwordFromFlag, PAGE_RESET, requestCode, alreadyLoggedIn);
    }

    public static void startWithUserInfo(Activity activity, UserInfo userInfo, int passwordFromFlag, int pageFlag, int requestCode) {
        startWithUserInfoAndLogin(activity, userInfo, passwordFromFlag, pageFlag, requestCode, true);
    }

    /**
     * The UserInfo goes in as a Serializable extra; parseIntent then takes the email from it,
     * overriding any EXTRA_EMAIL. Results come back through startActivityForResult under the given
     * request code.
     */
    public static void startWithUserInfoAndLogin(Activity activity, UserInfo userInfo, int passwordFromFlag, int pageFlag, int requestCode, boolean alreadyLoggedIn) {
        Intent intent = new Intent(activity, SettingPasswordActivity.class);
        intent.putExtra("EXTRA_PASSWORD_FROM_FLAG", passwordFromFlag);
        intent.putExtra("EXTRA_USER_INFO_DATA", userInfo);
        intent.putExtra("EXTRA_PAGE_FLAG", pageFlag);
        intent.putExtra("EXTRA_USER_ALREADY_LOGIN", alreadyLoggedIn);
        activity.startActivityForResult(intent, requestCode);

    }

    /**
     * Also called from onNewIntent, where it re-reads every extra and rebuilds the first page over
     * whatever page was showing.
     */
    private void parseIntent(Intent intent) {
        if (intent == null) {
            LogUtils.error(tag, "intent is null,finish activity");
            finish();
            return;
        }
        passwordFromFlag = intent.getIntExtra("EXTRA_PASSWORD_FROM_FLAG", FROM_SETUP);
        email = intent.getStringExtra("EXTRA_EMAIL");
        pageFlag = intent.getIntExtra("EXTRA_PAGE_FLAG", PAGE_DEFAULT);
        userInfo = (UserInfo) intent.getSerializableExtra("EXTRA_USER_INFO_DATA");
        alreadyLoggedIn = intent.getBooleanExtra("EXTRA_USER_ALREADY_LOGIN", true);
        // A supplied UserInfo wins over EXTRA_EMAIL even when its email is empty, which later
        // routes the forgot button to the no-email dialogs.
        if (userInfo != null) {
            email = userInfo.email;
        }
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseIntent(intent);
    }

    private void initViews() {
        contentContainer = findViewById(R.id.content_container);
        stepView = findViewById(R.id.step_view);
        // The two entry pages differ: reset asks for the current password, while every other page
        // flag starts a new password.
        if (pageFlag == PAGE_RESET) {
            showSetPwdPage();
        } else {
            showFirstPwdPage();
        }
    }

    /**
     * The forgot-password flow has no logged-in session, so its requests go through the ReqManager
     * instance for -1 rather than the current user's.
     */
    private long getRequestUserId() {
        return passwordFromFlag == FROM_FORGOT ? -1L : CurrentUser.getUserId();
    }

    /**
     * Also makes the button visible, undoing the hide done by the code and result pages. The
     * disabled state is shown by text colour as well as by isEnabled.
     */
    private void setNextEnabled(boolean enable) {
        if (nextButton.getVisibility() != View.VISIBLE) {
            nextButton.setVisibility(View.VISIBLE);
        }
        nextButton.setEnabled(enable);
        nextButton.setTextColor(enable ?
                AppearanceManager.getThemeColor()
                : ContextCompat.getColor(getApplicationContext(), R.color.none_clickable_status));
    }

    /**
     * Maps each page to its predecessor. Pages without one close the activity, and the result page
     * reports success to the caller first when stepSucceeded is set.
     */
    private void onBackStep() {
        switch (step) {
            case STEP_RESULT:
            case STEP_SET_PWD:
                if (stepSucceeded) {
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_FINISH_PREVIOUS", true);
                    setResult(RESULT_OK_CODE, intent);
                }
                finish();
                break;
            // A change-password run returns to the result page it came from; a first-time setup
            // has no earlier page and closes.
            case STEP_PWD_INPUT:
                if (pageFlag == PAGE_CHANGE_PWD) {
                    showResultPage();
                } else {
                    finish();
                }
                break;
            case STEP_CONFIRM_PWD:
                showFirstPwdPage();
                break;
            // A change-email run returns to the result page; during setup the email page follows
            // confirmation, so back goes there.
            case STEP_EMAIL_INPUT:
                if (pageFlag == PAGE_CHANGE_EMAIL) {
                    showResultPage();
                } else {
                    showConfirmPage();
                }
                break;
            // On reset, the code page was opened from the existing-password page. Otherwise the
            // email page is shown again with fromReset true, which keeps the typed email.
            case STEP_CODE_INPUT:
                if (pageFlag == PAGE_RESET) {
                    showSetPwdPage();
                } else {
                    showEmailPage(true);
                }
                break;
            default:
                finish();
                break;
        }
    }

    private void onNextClicked() {
        switch (step) {
            // The first entry is not checked here; it is compared only on the confirmation step.
            case STEP_PWD_INPUT:
                showConfirmPage();
                break;
            case STEP_CONFIRM_PWD:
                String pwd1 = firstPwdInput.getText().toString();
                String pwd2 = confirmPwdInput.getText().toString();
                // The comparison is exact, so differing case or spaces count as a mismatch and
                // keep the user on this page.
                if (!TextUtils.equals(pwd1, pwd2)) {
                    PopTipUtils.showShortToastRes(R.string.setting_pwd_not_match);
                    confirmNotMatchTip.setVisibility(View.VISIBLE);
                } else {
                    // When changing the password, the stored current password and the new entry go
                    // out as UPDATE_PASSWORD. During setup the entry is kept and the optional
                    // email page follows.
                    if (pageFlag == PAGE_CHANGE_PWD) {
                        updatePassword(pwd1);
                    } else {
                        password = pwd1;
                        showEmailStep();
                    }
                }
                break;
            case STEP_EMAIL_INPUT: {
                String email = emailInput.getText().toString();
                // email为空时，点击跳过
                if (TextUtils.isEmpty(email)) {
                    scheduleHideKeyboard();
                    ApplicationUtil.getMainHandler().postDelayed(this::showSkipEmailDialog, 100);
                } else {
                    // Only an address that passes StringUtils2.isValidEmail triggers a code
                    // request; the page stays open with a toast otherwise.
                    if (!StringUtils2.isValidEmail(email)) {
                        PopTipUtils.showShortToastRes(R.string.setting_invalid_email);
                        break;
                    }
                    requestEmailCode(email, false);
                }

            }
            break;
            // The code page hides the next button, so codes are normally submitted through
            // moveCodeFocus instead of this case.
            case STEP_CODE_INPUT:
                showResultPage();
                break;
            // On this page the typed password is tried against the server. FROM_FORGOT and
            // FROM_PAPER_KEY write it into userInfo with an empty email code, so userInfo must be
            // non-null on those paths. Any other origin checks it with verifyPassword.
            case STEP_SET_PWD:
                String pwd = setPwdInput.getText().toString();
                password = pwd;
                if (passwordFromFlag == FROM_FORGOT) {
                    userInfo.emailCode = "";
                    userInfo.password = pwd;
                    forceRegister();
                } else if (passwordFromFlag == FROM_PAPER_KEY) {
                    userInfo.emailCode = "";
                    userInfo.password = pwd;
                    fetchPaperKey();
                } else {
                    verifyPassword();
                }

                break;
        }
    }

    private void showFirstPwdPage() {
        step = STEP_PWD_INPUT;
        stepView.setProgress(STEP_PWD_INPUT);
        nextButton.setText(R.string.next);
        setNextEnabled(false);

        // The page and its listeners are built once; later visits reuse the same views and keep
        // their text unless cleared below.
        if (firstPageView == null) {
            firstPageView = LayoutInflater.from(this).inflate(R.layout.layout_pwd_input_default, null);
            firstPwdInput = firstPageView.findViewById(R.id.input);
            firstPwdLimit = firstPageView.findViewById(R.id.limit);
            CheckBox eyeChecker = firstPageView.findViewById(R.id.btn_eye);

            firstPwdInput.addTextChangedListener(inputWatcher);
            firstPwdInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            firstPwdInput.setOnEditorActionListener(pwdEditorListener);
            eyeChecker.setOnCheckedChangeListener(this::onFirstEyeChanged);
            firstPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        firstPwdInput.setCompletionEnabled(false);
        waitForLayoutThenFocus(firstPwdInput);
        setNextEnabled(!TextUtils.isEmpty(firstPwdInput.getText()));
        // A change-password run clears the old entry. The clear goes through inputWatcher, which
        // disables next again.
        if (pageFlag == PAGE_CHANGE_PWD) {
            firstPwdInput.setText("");
        }
        // animateLeft is false on the very first page, when nothing is being slid out, so the page
        // is simply added without the slide-in.
        boolean animateLeft = animateOutCurrentPage();
        swapPage(firstPageView, animateLeft);
    }

    private void onFirstEyeChanged(CompoundButton buttonView, boolean isChecked) {
        togglePasswordVisible(firstPwdInput, isChecked);
    }

    private void showConfirmPage() {
        step = STEP_CONFIRM_PWD;
        nextButton.setText(R.string.next);
        stepView.setProgress(step);
        setNextEnabled(false);

        // Inflates the same layout as the first page and repurposes its tip_content view as the
        // mismatch warning, hidden until needed.
        if (confirmPageView == null) {
            confirmPageView = LayoutInflater.from(this).inflate(R.layout.layout_pwd_input_default, null);
            TextView tip = confirmPageView.findViewById(R.id.input_tip_title);
            confirmPwdInput = confirmPageView.findViewById(R.id.input);
            confirmPwdLimit = confirmPageView.findViewById(R.id.limit);
            CheckBox eyeChecker = confirmPageView.findViewById(R.id.btn_eye);
            confirmNotMatchTip = confirmPageView.findViewById(R.id.tip_content);
            confirmNotMatchTip.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.negative));
            confirmNotMatchTip.setText(R.string.setting_pwd_not_match_tip);
            confirmNotMatchTip.setVisibility(View.GONE);

            confirmPwdInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            confirmPwdInput.setOnEditorActionListener(pwdEditorListener);
            confirmPwdInput.addTextChangedListener(inputWatcher);

            tip.setText(R.string.setting_re_set_pwd);
            confirmPwdInput.setHint(R.string.setting_hint_confirm_pwd);
            eyeChecker.setOnCheckedChangeListener(this::onConfirmEyeChanged);
            confirmPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            confirmPwdInput.requestFocus();
        }

        confirmPwdInput.setCompletionEnabled(false);
        setNextEnabled(!TextUtils.isEmpty(confirmPwdInput.getText()));
        if (pageFlag == PAGE_CHANGE_PWD) {
            confirmPwdInput.setText("");
        }
        // The confirmation page always slides in through showPage, even when there is no outgoing
        // page.
        animateOutCurrentPage();
        confirmPageView.setVisibility(View.INVISIBLE);
        showPage(confirmPageView);
    }

    private void onConfirmEyeChanged(CompoundButton buttonView, boolean isChecked) {
        togglePasswordVisible(confirmPwdInput, isChecked);
    }

    //_S5_
    private void showCodeInputPage(boolean fromReset) {
        step = STEP_CODE_INPUT;
        stepView.setProgress(STEP_CODE_INPUT);
        nextButton.setVisibility(View.GONE);

        if (codePageView == null) {
            codePageView = LayoutInflater.from(this).inflate(R.layout.layout_pwd_input_pwd, null);
            EditText input1 = codePageView.findViewById(R.id.input_1);
            EditText input2 = codePageView.findViewById(R.id.input_2);
            EditText input3 = codePageView.findViewById(R.id.input_3);
            EditText input4 = codePageView.findViewById(R.id.input_4);
            EditText input5 = codePageView.findViewById(R.id.input_5);
            EditText input6 = codePageView.findViewById(R.id.input_6);
            codeErrorTip = codePageView.findViewById(com.dorlalor.im.R.id.tip);
            codeTitle = codePageView.findViewById(R.id.input_tip_title);
            resendButton = codePageView.findViewById(R.id.resend);
            resendTip = codePageView.findViewById(R.id.resend_tip);
            resendButton.setEnabled(true);
            resendButton.setOnClickListener(new DebouncedClickListener<Long>() {
                @Override
                protected void onSafeClick(View v) {
                    // Resend repeats the request that opened the page. FROM_SETUP and FROM_VERIFY
                    // resets request an email code with an empty address, other resets request a
                    // reset code by phone or login email, and non-reset pages send a code to the
                    // typed email.
                    if (pageFlag == PAGE_RESET) {
                        if (passwordFromFlag == FROM_SETUP || passwordFromFlag == FROM_VERIFY) {
                            requestEmailCode("", true);
                        } else {
                            requestResetCode(false);
                        }
                    } else {
                        requestEmailCode(emailInput.getText().toString(), true);
                    }
                }
            });
            cannotConnectEmailView = codePageView.findViewById(R.id.cannot_con_email);

            cannotConnectEmailView.setOnClickListener(new DebouncedClickListener<Long>() {
                @Override
                protected void onSafeClick(View v) {
                    showResetAccountDialog();
                }
            });
            // Order of insertion is screen order; focus moves, backspace handling and the joined
            // code all depend on it.
            if (codeInputs == null) {
                codeInputs = new ArrayList<>(6);
            } else {
                codeInputs.clear();
            }
            codeInputs.add(input1);
            codeInputs.add(input2);
            codeInputs.add(input3);
            codeInputs.add(input4);
            codeInputs.add(input5);
            codeInputs.add(input6);
            // The same six boxes are handed to PinCodeHelper, which onDestroy releases.
            PinCodeHelper.getInstance().setEditTexts(codeInputs);
            for (EditText input : codeInputs) {
                input.addTextChangedListener(new InputTextWatcher(input));
                input.setOnKeyListener(keyListener);
                input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                input.setOnEditorActionListener(codeEditorListener);
            }
        }

        if (fromReset) {
            setTitle(R.string.setting_title_close_pwd);
            stepView.setVisibility(View.GONE);
            resendButton.setEnabled(true);
            cannotConnectEmailView.setVisibility(View.VISIBLE);
        } else {
            cannotConnectEmailView.setVisibility(View.GONE);
        }
        // The title names the stored email. On a fresh setup the layout's own title text is kept
        // instead.
        if (fromReset || pageFlag == PAGE_RESET || pageFlag == PAGE_CHANGE_EMAIL) {
            codeTitle.setText(getString(R.string.setting_tip_already_send_email, email));
        }

        // The countdown restarts on every entry to the page, even on a return visit, so resend is
        // always locked for the first thirty seconds.
        startResendCountdown();
        // When changing the email, the old digits are cleared so a code for the new address starts
        // empty.
        if (pageFlag == PAGE_CHANGE_EMAIL) {
            for (EditText input : codeInputs) {
                input.setText("");
            }
        }
        focusFirstEmptyCode();
        showKeyboardFor(codePageView);
        animateOutCurrentPage();
        showPage(codePageView);
    }

    /**
     * Example: boxes 1 to 3 filled gives focus to box 4; when all six are filled the loop reaches
     * the end and the last box takes focus.
     */
    private void focusFirstEmptyCode() {
        if (codeInputs == null) {
            return;
        }
        for (int i = 0; i < codeInputs.size(); i++) {
            EditText input = codeInputs.get(i);
            if (TextUtils.isEmpty(input.getText())) {
                input.requestFocus();
                break;
            }
            if (i == codeInputs.size() - 1) {
                input.requestFocus();
            }
        }
    }

    /**
     * The first call disables the button and hides the tip. Later ticks find it disabled and only
     * rewrite the seconds label.
     */
    private void updateResendCountdown() {
        if (resendButton.isEnabled()) {
            resendButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.none_clickable_status));
            resendButton.setEnabled(false);
            resendTip.setVisibility(View.GONE);
        }
        resendButton.setText(getString(R.string.setting_resend_invalid, resendCountdown));
    }

    /**
     * Colours the button with the current user's theme colour from SettingManager and shows the
     * resend tip again.
     */
    private void enableResend() {
        resendButton.setTextColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
        resendButton.setText(R.string.resend);
        resendButton.setEnabled(true);
        resendTip.setVisibility(View.VISIBLE);
    }

    private void showEmailStep() {
        showEmailPage(false);
    }

    //S4_
    private void showEmailPage(boolean fromReset) {
        step = STEP_EMAIL_INPUT;
        stepView.setProgress(STEP_EMAIL_INPUT);
        // The shared layout is reused with the counter and eye toggle hidden, since an email needs
        // neither.
        if (emailPageView == null) {

            emailPageView = LayoutInflater.from(this).inflate(R.layout.layout_pwd_input_default, null);

            emailInput = emailPageView.findViewById(R.id.input);
            View pwdLimit = emailPageView.findViewById(R.id.limit);
            View hideEye = emailPageView.findViewById(R.id.btn_eye);
            TextView tip = emailPageView.findViewById(R.id.input_tip_title);
            TextView tipContent = emailPageView.findViewById(R.id.tip_content);
            emailInput.addTextChangedListener(inputWatcher);
            emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            emailInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            emailInput.setOnEditorActionListener(pwdEditorListener);
            pwdLimit.setVisibility(View.GONE);
            hideEye.setVisibility(View.GONE);
            tip.setText(R.string.setting_recovery_email);
            emailInput.setHint(R.string.setting_hint_enter_email);
            tipContent.setText(R.string.setting_email_tip);
        }
        if (pageFlag == PAGE_CHANGE_EMAIL && !fromReset) {
            emailInput.setText("");
        }
        emailInput.requestFocus();
        showKeyboardFor(emailInput);
        // Same rule as in inputWatcher: an empty box offers skip, except in change-email mode,
        // where next stays disabled until text is typed.
        if (TextUtils.isEmpty(emailInput.getText()) && pageFlag != PAGE_CHANGE_EMAIL) {
            nextButton.setText(R.string.skip);
            setNextEnabled(true);
        } else {
            setNextEnabled(!TextUtils.isEmpty(emailInput.getText()));
            nextButton.setText(R.string.next);
        }
        animateOutCurrentPage();
        showPage(emailPageView);

    }

    //_S1_
    private void showSetPwdPage() {
        setTitle(R.string.setting_title_add_pwd);
        step = STEP_SET_PWD;
        stepView.setVisibility(View.GONE);
        setNextEnabled(false);

        if (setPwdPageView == null) {
            setPwdPageView = LayoutInflater.from(this).inflate(R.layout.layout_pwd_input_default, null);
            setPwdInput = setPwdPageView.findViewById(R.id.input);
            setPwdLimit = setPwdPageView.findViewById(R.id.limit);
            setPwdTipContent = setPwdPageView.findViewById(R.id.tip_content);
            setPwdLine = setPwdPageView.findViewById(com.dorlalor.im.R.id.line);

            ((TextView) setPwdPageView.findViewById(R.id.input_tip_title)).setText(R.string.setting_input_pwd_tip);

            forgotPwdButton = setPwdPageView.findViewById(R.id.handle_btn);
            cancelResetView = setPwdPageView.findViewById(R.id.cancel_reset);
            CheckBox eyeChecker = setPwdPageView.findViewById(R.id.btn_eye);

            setPwdInput.addTextChangedListener(inputWatcher);
            setPwdInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            setPwdInput.setOnEditorActionListener(pwdEditorListener);
            eyeChecker.setOnCheckedChangeListener(this::onSetPwdEyeChanged);
            setPwdInput.setHint(R.string.setting_enter_pwd);
            setPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            setPwdInput.requestFocus();
        }

        setPwdInput.setCompletionEnabled(false);

        // Each reset entry clears the field and recomputes the button from the stored verification
        // reset time.
        if (pageFlag == PAGE_RESET) {
            setPwdInput.setText("");
            int days = DateUtils2.getDaysFromNow(UserAccountManager2.getInstance().getVerificationResetTime2());
            // A positive day count relabels the button with that count and shows a cancel link
            // that sends resetVerification(true). Zero or fewer days turns the button into a
            // forgot-password action.
            if (days > 0) {
                forgotPwdButton.setTextTint(false);
                forgotPwdButton.setVisibility(View.VISIBLE);
                forgotPwdButton.setText(getString(R.string.setting_rest_password, String.valueOf(days)));
                forgotPwdButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.contacts_letters_color));

                cancelResetView.setVisibility(View.VISIBLE);
                cancelResetView.setOnClickListener(new DebouncedClickListener<Long>() {
                    @Override
                    protected void onSafeClick(View v) {
                        resetVerification(true);
                    }
                });
            } else {
                forgotPwdButton.setText(R.string.setting_forget_pwd);
                forgotPwdButton.setTextTint(true);
                forgotPwdButton.setVisibility(View.VISIBLE);
                forgotPwdButton.setOnClickListener(new DebouncedClickListener<Long>() {
                    @Override
                    protected void onSafeClick(View v) {
                        if (TextUtils.isEmpty(email)) {
                            if (alreadyLoggedIn) {
                                showResetAccountDialog();
                            } else {
                                showNoBindEmailDialog();
                            }
                        } else {
                            if (passwordFromFlag == FROM_SETUP || passwordFromFlag == FROM_VERIFY) {
                                requestEmailCode("", false);
                            } else {
                                requestResetCode(true);
                            }
                        }
                    }
                });

            }
        }
        // Runs after the clear above, so on reset the button is always disabled until the user
        // types.
        setNextEnabled(!TextUtils.isEmpty(setPwdInput.getText()));
        boolean animateLeft = animateOutCurrentPage();
        swapPage(setPwdPageView, animateLeft);
        waitForLayoutThenFocus(setPwdInput);
    }

    private void onSetPwdEyeChanged(CompoundButton buttonView, boolean isChecked) {
        togglePasswordVisible(setPwdInput, isChecked);
    }

    /**
     * Marks the flow succeeded, hides the keyboard, step view and next button, then shows the
     * change password, change email and turn-off actions.
     */
    private void showResultPage() {
        LogUtils.info("==============stepPwdSuccess============");
        stepSucceeded = true;
        setSoftInputVisible(false);

        stepView.setVisibility(View.GONE);
        step = STEP_RESULT;
        stepView.setProgress(STEP_RESULT);
        nextButton.setVisibility(View.GONE);

        if (resultPageView == null) {
            resultPageView = LayoutInflater.from(this).inflate(R.layout.layout_pwd_result, null);
            resultPageView.findViewById(R.id.change_pwd).setOnClickListener(new DebouncedClickListener<Long>() {
                @Override
                protected void onSafeClick(View v) {
                    goToChangePwd();
                }
            });
            changeEmailView = resultPageView.findViewById(R.id.change_email);
            changeEmailView.setOnClickListener(new DebouncedClickListener<Long>() {
                @Override
                protected void onSafeClick(View v) {
                    onChangeEmailClick();
                }
            });
            resultPageView.findViewById(R.id.turn_off).setOnClickListener(new DebouncedClickListener<Long>() {
                @Override
                protected void onSafeClick(View v) {
                    showTurnOffDialog();
                }
            });
        }
        // The label offers to set an email when none is stored and to change it otherwise.
        if (changeEmailView != null) {
            changeEmailView.setText(TextUtils.isEmpty(email)
                    ? R.string.set_recovery_email : R.string.setting_change_email);
        }
        animateOutCurrentPage();
        showPage(resultPageView);
        scheduleHideKeyboard();
    }

    //修改邮箱
    private void onChangeEmailClick() {
        pageFlag = PAGE_CHANGE_EMAIL;
        showEmailStep();
    }

    private void goToChangePwd() {
        // Switching pageFlag makes confirmation send UPDATE_PASSWORD and clears both password
        // inputs when they are shown.
        pageFlag = PAGE_CHANGE_PWD;
        showFirstPwdPage();
    }

    private void showTurnOffDialog() {
        if (turnOffDialog == null) {
            turnOffDialog = new CommonDialog.Builder(this)
                    .setTitleRes(R.string.app_name)
                    .setMessageRes(R.string.setting_turn_off_pwd_msg)
                    .setLeftButtonRes(R.string.cancel, null)
                    .setMessageTextColor(ContextCompat.getColor(getApplicationContext(), R.color.negative))
                    .setRightButtonAction(R.string.ok, this::onTurnOffConfirmed)
                    .build();
        }
        if (!turnOffDialog.isShowing()) {
            turnOffDialog.show();
        }
    }

    /**
     * Sends the stored password and the last email code. updateVerification prefers the password
     * and sends nothing if both are empty.
     */
    private void onTurnOffConfirmed(DialogInterface dialog, int which) {
        updateVerification(UpdateVerificationSettingReq.Action.TURN_OFF, password, null, emailCode, null);

    }

    /**
     * Switching the input type between hidden and visible password keeps the text; the caret is
     * then put back at the end of it.
     */
    private void togglePasswordVisible(EditText pwdInput, boolean showPwd) {
        if (!showPwd) {// hidden
            pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {// show
            pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
        Editable text = pwdInput.getText();
        if (!TextUtils.isEmpty(text)) {
            pwdInput.setSelection(text.length());
        }
    }

    /**
     * Returning false leaves the event unconsumed so the keyboard's default handling still runs.
     */
    private boolean onCodeEditorAction(TextView v, int actionId, KeyEvent event) {
        moveToNextCode(v);

        return false;
    }

    /**
     * On the last box, the forward move is used so a full row is submitted. On any other box,
     * focus moves on and an existing digit is selected, so the next keystroke replaces it.
     */
    private void moveToNextCode(TextView v) {
        if (codeInputs == null || codeInputs.isEmpty()) {
            return;
        }
        for (int i = 0; i < codeInputs.size(); i++) {
            EditText input = codeInputs.get(i);
            if (v == input) {
                if (i == codeInputs.size() - 1) {//最后一个则尝试提交
                    moveCodeFocus(true);
                } else {
                    EditText next = codeInputs.get(i + 1);
                    next.requestFocus();
                    Editable text = next.getText();
                    if (!TextUtils.isEmpty(text)) {
                        Selection.selectAll(text);
                    }
                }
            }
        }
    }

    /**
     * Backspace on a filled box clears it; on an empty box it clears the box before. Either clear
     * goes through that box's watcher, and returning false lets the default delete still run.
     */
    private boolean onCodeKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (v instanceof EditText) {
                EditText input = (EditText) v;
                if (!TextUtils.isEmpty(input.getText())) {
                    input.setText("");
                } else {
                    //delete 光标前面的焦点
                    clearPreviousCode(input);
                }
            }
        }
        return false;
    }


    // 删除其前的字符
    private void clearPreviousCode(EditText editText) {
        int index = -1;
        for (int i = 0; i < codeInputs.size(); i++) {
            EditText input = codeInputs.get(i);
            if (input == editText) {
                index = i;
            }
        }
        if (index <= 0) {
            return;
        }
        codeInputs.get(index - 1).setText("");
        return;
    }

    /**
     * Chooses the request by page and origin. Reset flows send the code with an empty password:
     * account creation, paper-key fetch or TURN_OFF by code. Other pages send UPDATE_EMAIL with
     * the current password, or TURN_ON with the new password.
     */
    private void submitVerifyCode(String code) {
        emailCode = code;
        if (pageFlag == PAGE_RESET) {
            if (passwordFromFlag == FROM_FORGOT) {
                userInfo.password = "";
                userInfo.emailCode = code;
                forceRegister();//发起注册
            } else if (passwordFromFlag == FROM_PAPER_KEY) {
                userInfo.password = "";
                userInfo.emailCode = code;
                fetchPaperKey();
            } else {
                updateVerification(UpdateVerificationSettingReq.Action.TURN_OFF, "", "", code, null);
            }
        } else {
            if (pageFlag == PAGE_CHANGE_EMAIL) {
                updateVerification(UpdateVerificationSettingReq.Action.UPDATE_EMAIL, password, emailInput.getText().toString(), code, null);
            } else {
                // A skipped email reaches here with an empty code and empty email box, so TURN_ON
                // is sent with only the new password.
                updateVerification(UpdateVerificationSettingReq.Action.TURN_ON, null, emailInput.getText().toString(), code, password);
            }
        }
    }

    /**
     * Pending ticks are removed first, so a restart never leaves two countdowns decrementing the
     * same counter.
     */
    private void startResendCountdown() {
        handler.removeMessages(MSG_COUNTDOWN);
        resendCountdown = RESEND_SECONDS;
        updateResendCountdown();
        handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
    }


    /**
     * Slides the page at index 0 right by its own width over 200 ms and removes it when the slide
     * ends. Returns false when the container is empty, letting callers skip the slide-in.
     */
    private boolean animateOutCurrentPage() {
        if (contentContainer.getChildCount() < 1) {
            return false;
        }
        View child = contentContainer.getChildAt(0);

        ObjectAnimator animation = ObjectAnimator.ofFloat(child, View.TRANSLATION_X, 0, child.getWidth());
        animation.setDuration(200);
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animat) {
                contentContainer.removeView(child);
                animation.removeListener(this);
            }
        });
        animation.start();
        return true;
    }

    /**
     * The page is first detached from any parent, since cached pages may still sit in the
     * container. When animating, it is added invisible, moved one width to the left in a 1 ms
     * step, then revealed and slid to 0 over 200 ms. A view not yet laid out reports width 0, so
     * its slide covers no distance.
     */
    private void swapPage(View currentPage, boolean animateLeft) {
        if (currentPage.getParent() != null) {
            ((ViewGroup) currentPage.getParent()).removeView(currentPage);
        }
        if (!animateLeft) {
            contentContainer.addView(currentPage);
            return;
        }
        currentPage.setVisibility(View.INVISIBLE);
        contentContainer.addView(currentPage);
        ViewPropertyAnimator animator = currentPage.animate().translationX(-currentPage.getWidth()).setDuration(1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                currentPage.setVisibility(View.VISIBLE);
                ObjectAnimator animator = ObjectAnimator.ofFloat(currentPage, View.TRANSLATION_X, -currentPage.getWidth(), 0);
                animator.setDuration(200);
                animator.start();
            }
        });
        animator.start();
    }

    private void showPage(View nextPage) {
        swapPage(nextPage, true);
    }

    /**
     * Creates an account from userInfo and the new key bundle through the ReqManager for -1. On
     * success it logs in via loginAfterRegister, which dismisses the loading dialog itself; every
     * failure path dismisses it here.
     */
    public void forceRegister() {
        CreateAccountReq req = buildCreateAccountReq();
        if (req == null) {
            PopTipUtils.showShortToastRes(R.string.http_req_exception);
        } else {
            showLoadingDialog();
            LogUtils.debug(tag, "forceRegister begin");
            ReqManager.getInstance(-1L).createAccount(req, new TcpReqObserver<CreateAccountResp>(false) {
                @Override
                public void onSuccess(CreateAccountResp response) {

                    LogUtils.debug(tag, "forceRegister onSuccess");
                    if (response == null || !response.hasUser()) {
                        LogUtils.error(tag, "forceRegister onSuccess error: resp = null || !resp.hasUser()");
                        dismissWaitDialogAsync();
                        PopTipUtils.showShortToastRes(R.string.http_req_exception);
                    } else {
                        loginAfterRegister(response);
                    }
                }

                @Override
                public CreateAccountResp parseFromPB(Packet packet) {
                    CreateAccountResp resp;
                    try {
                        resp = CreateAccountResp.parseFrom(packet.getContent());
                    } catch (Exception e) {
                        LogUtils.logException(e);
                        resp = null;
                    }
                    return resp;
                }

                @Override
                public void onError(int code, Packet packet) {
                    LogUtils.error(tag, "forceRegister error " + (int) packet.getCmd() + " " + im.Error.forNumber(packet.getCmd()));
                    dismissWaitDialogAsync();

                    handleError(code, packet);

                }

                @Override
                public void onException(Throwable e, boolean isSystemError) {
                    LogUtils.error(tag, "forceRegister onException " + e.getLocalizedMessage());
                    dismissWaitDialogAsync();
                    PopTipUtils.showShortToastRes(R.string.http_req_exception);
                }
            });
        }
    }

    /**
     * Saves the new account, including keyPair and the phone or email from userInfo, then opens
     * the main screen. It stays here when the base class reports a database error dialog showing.
     * The loading dialog is dismissed on both outcomes.
     */
    private void loginAfterRegister(CreateAccountResp resp) {
        if (resp == null || !resp.hasUser()) {
            PopTipUtils.showShortToast(UserSessionHelper.getErrorMessageByError(null));
            LogUtils.error(tag, "afterLoginGoNextPage error,data is error");
            return;
        } else {
            //跳转首页前保存数据
            UserSessionHelper.saveAccountDataSimple(resp.getUser(), null,
                    null, null, userInfo.getCountryCode(), userInfo.getPhone(),
                    userInfo.getLoginEmail(), resp.getDeviceId(), resp.getSkeyVer(),
                    resp.getIkeyVer(), keyPair, true, new UserCallbacks.ActionCallback() {
                        @Override
                        public void onSuccess() {
                            dismissWaitDialogAsync();
                            if (!dbErrorDialogShowing) {
                                MainActivity.startMainAfterLogin(SettingPasswordActivity.this);
                                finish();
                                overridePendingTransition(0, 0);
                            }
                        }

                        @Override
                        public void onError(ResponseException e) {
                            PopTipUtils.showShortToast(UserSessionHelper.getErrorMessage(e));
                            dismissWaitDialogAsync();
                        }
                    });
        }
    }


    /**
     * Keys come from SignalManager and are also kept in keyPair for the later save. Phone, country
     * code and login email are sent only when non-empty; the code, email code and password are
     * sent as userInfo holds them.
     */
    private CreateAccountReq buildCreateAccountReq() {

        CreateAccountReq.Builder reqBuilder = CreateAccountReq.newBuilder();
        keyPair = SignalManager.getSignalCore();
        reqBuilder.setCode(userInfo.checkCode);
        reqBuilder.setName("");
        reqBuilder.setEmailCode(userInfo.emailCode);
        reqBuilder.setPassword(userInfo.password);
        if (!TextUtils.isEmpty(userInfo.getPhone())) {
            reqBuilder.setPhone(userInfo.getPhone());
        }
        if (!TextUtils.isEmpty(userInfo.getCountryCode())) {
            reqBuilder.setCountryCode(StringUtils2.normalizeCountryCode(userInfo.getCountryCode()));
        }
        if (!TextUtils.isEmpty(userInfo.getLoginEmail())) {
            reqBuilder.setEmail(userInfo.getLoginEmail());
        }

        reqBuilder.setIkeyPk(ByteString.copyFrom(keyPair.getIdentityPublicKey()));
        reqBuilder.setSkeyPk(ByteString.copyFrom(keyPair.getEcPublicKey()));
        reqBuilder.setSkeySign(ByteString.copyFrom(keyPair.getExtraBytes()));

        reqBuilder.setUnlinkOldDevices(false);
        reqBuilder.setOverrideAction(CreateAccountReq.OverrideAction.UNLINK_OLD_DEVICES);
        return reqBuilder.build();
    }

    /**
     * The stored password is the current one. On success, updateVerification replaces it with the
     * new one, so a second change in the same session sends the right value.
     */
    private void updatePassword(String newPwd) {
        updateVerification(UpdateVerificationSettingReq.Action.UPDATE_PASSWORD, password, null, null, newPwd);
    }

    /**
     * Fills only the fields each action needs. TURN_ON sends email, code and new password, or only
     * the new password when no email is given. TURN_OFF sends the password if present, else the
     * code, and sends nothing when both are empty. UNRECOGNIZED sends nothing.
     */
    public void updateVerification(UpdateVerificationSettingReq.Action action, String currentPassword,
                                   String newEmail, String verifyCode, String newPassword) {
        UpdateVerificationSettingReq.Builder builder = UpdateVerificationSettingReq.newBuilder();
        builder.setAction(action);
        LogUtils.debug(tag, "-------------updateVerification start " + action);
        switch (action) {
            case TURN_ON: {
                if (!TextUtils.isEmpty(newEmail)) {
                    builder.setEmail(newEmail).setVerifyCode(verifyCode).setNewPassword(newPassword);
                    break;
                }
                builder.setNewPassword(newPassword);
                break;
            }
            case TURN_OFF:
                if (TextUtils.isEmpty(currentPassword) && TextUtils.isEmpty(verifyCode)) {
                    return;
                }
                if (!TextUtils.isEmpty(currentPassword)) {
                    builder.setPassword(currentPassword);
                    break;
                }
                if (!TextUtils.isEmpty(verifyCode)) {
                    builder.setVerifyCode(verifyCode);
                }
                break;
            case UPDATE_EMAIL: {
                builder.setPassword(currentPassword).setEmail(newEmail).setVerifyCode(verifyCode);
                break;
            }
            case UPDATE_PASSWORD: {
                builder.setPassword(currentPassword).setNewPassword(newPassword);
                break;
            }
            case UNRECOGNIZED:
                return;
            default:
                break;
        }
        LogUtils.debug(tag, "-------------updateVerification start " + action);
        UpdateVerificationSettingReq req = builder.build();
        // The observer's own onError runs before the shared handler, which turns known codes into
        // inline marks or dialogs.
        ReqManager.getInstance(getRequestUserId()).updateVerificationSetting(req, new TcpReqObserver<Object>(true) {
            @Override
            public void onError(int code, Packet packet) {
                super.onError(code, packet);
                handleError(code, packet);
            }

            @Override
            public void onException(Throwable e, boolean isSystemError) {
                PopTipUtils.showShortToast(UserSessionHelper.getErrorMessageWithRetry(e, isSystemError));
            }

            @Override
            public void onSuccess(Object response) {
                LogUtils.debug(tag, "-------------updateVerification success " + String.valueOf(action));
                switch (action) {
                    // The confirmed email becomes the stored one, which updates the result page's
                    // label; a skip stores the empty email.
                    case TURN_ON:
                    case UPDATE_EMAIL: {
                        SettingPasswordActivity.this.email = newEmail;
                        showResultPage();
                        break;
                    }
                    // Marks the password as off on userInfo and broadcasts it. A FROM_VERIFY
                    // caller also receives an empty EXTRA_INPUT_PASSWORD before the activity
                    // closes.
                    case TURN_OFF:
                        if (userInfo != null) {
                            userInfo.openPassword = false;
                            postPaperKeySuccess(userInfo);
                        }
                        if (passwordFromFlag == FROM_VERIFY) {
                            Intent intent = new Intent();
                            intent.putExtra("EXTRA_INPUT_PASSWORD", "");
                            setResult(RESULT_OK_CODE, intent);
                        }
                        finish();
                        break;
                    case UPDATE_PASSWORD: {
                        SettingPasswordActivity.this.password = newPassword;
                        showResultPage();
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public Object parseFromPB(Packet packet) {
                return null;
            }
        });
    }

    /**
     * Does nothing when no password is stored. A valid answer ends the flow by origin; an invalid
     * one marks the field as wrong rather than showing a toast.
     */
    private void verifyPassword() {
        if (TextUtils.isEmpty(password)) {
            return;
        }
        ReqManager.getInstance(getRequestUserId()).verifyPassword(password, new TcpReqObserver<VerifyPasswordResp>(true) {
            @Override
            public void onSuccess(VerifyPasswordResp response) {

                if (response != null && response.getValid() == true) {//密码正确
                    if (passwordFromFlag == FROM_FORGOT) {
                        finishWithSuccess();
                    } else if (passwordFromFlag == FROM_VERIFY) {
                        Intent intent = new Intent();
                        intent.putExtra("EXTRA_INPUT_PASSWORD", password);
                        setResult(RESULT_OK_CODE, intent);
                        finish();
                    } else {
                        showResultPage();
                    }
                } else {//密码错误

                    setPwdError(true);
                }
            }

            @Override
            public VerifyPasswordResp parseFromPB(Packet packet) {
                VerifyPasswordResp resp = null;
                try {
                    resp = VerifyPasswordResp.parseFrom(packet.getContent());
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.logException(e);
                }
                return resp;
            }

            @Override
            public void onError(int code, Packet packet) {
                super.onError(code, packet);
                handleError(code, packet);
            }

            @Override
            public void onException(Throwable e, boolean isSystemError) {
                PopTipUtils.showShortToast(UserSessionHelper.getErrorMessageWithRetry(e, isSystemError));
            }
        });
    }

    /**
     * Codes 2103 and 2113 mark the code boxes or the password field. 2701 opens the device-limit
     * dialog, and 2119 and 13901 read a cooldown from the packet for a dialog. Any other code
     * becomes a toast from getErrorMessageByCode.
     */
    private void handleError(int code, Packet packet) {
        if (code == 2103) {//验证码错误
            setCodeError(true);
        } else if (code == 2113) {//密码错误
            setPwdError(true);
        } else if (code == 2701) {
            showDeviceLimitDialog();
        } else if (code == 2119) {
            // For 2119, the cooldown is formatted as a full date-time for the locked dialog, and a
            // missing packet falls back to the code's message. A parse failure is rethrown
            // unchecked.
            try {
                if (packet == null) {
                    PopTipUtils.showShortToast(UserSessionHelper.getErrorMessageByCode(code));
                    return;
                }
                PasswordLockedErrorData lockError = PasswordLockedErrorData.parseFrom(packet.getContent());
                String lockDuration = DateUtils2.formatDateTimeFull(lockError.getCooldown());
                showPwdLockedDialog(lockDuration);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else if (code == 13901) {
            // For 13901, the cooldown from the packet is shown in the reset-failed dialog; a parse
            // failure is only logged, and the user sees nothing.
            try {
                ResetCoolingDownErrorData cooldown = ResetCoolingDownErrorData.parseFrom(packet.getContent());
                showCoolingDownDialog(cooldown.getCooldown());
            } catch (Exception e) {
                LogUtils.logException(e);
            }

        } else {
            PopTipUtils.showShortToast(UserSessionHelper.getErrorMessageByCode(code));
        }
    }

    /**
     * One-button notice: the cooldown is formatted with formatWeekDateTime into the reset-failed
     * message.
     */
    private void showCoolingDownDialog(long cooldown) {
        new CommonDialog.Builder(this)
                .setTitleRes(R.string.setting_password_reset_failed)
                .setMessageText(getString(R.string.setting_password_reset_failed_content,
                        DateUtils2.formatWeekDateTime(cooldown)))
                .setRightButtonAction(R.string.ok, null)
                .setLeftButtonText(null, null)
                .show();

    }

    /**
     * An empty formatted duration falls back to a retry toast. Otherwise a dialog that cannot be
     * cancelled is dismissed only through its OK button.
     */
    private void showPwdLockedDialog(String lockDuration) {
        if (TextUtils.isEmpty(lockDuration)) {
            PopTipUtils.showShortToastRes(R.string.appuser_neterror_retry_again_later);
            return;
        }
        new CommonDialog.Builder(this)
                .setTitleRes(R.string.tip)
                .setMessageText(getString(R.string.pwd_error_tip, lockDuration))
                .setLeftButtonLabel(null)
                .setRightButtonAction(R.string.ok, SettingPasswordActivity::dismissDialog)
                .setCancelable3(false)
                .show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showNoBindEmailDialog() {
        if (noEmailDialog == null) {
            noEmailDialog = new CommonDialog.Builder(this).setTitleRes(R.string.no_bind_email)
                    .setMessageRes(R.string.no_bind_email_content)
                    .setLeftButtonText(null, null)
                    .setRightButtonAction(R.string.encrypt_tip_close, null)
                    .setMessageTextColor(ContextCompat.getColor(getApplicationContext(),
                            R.color.title_font_secondary))
                    .build();
        }
        if (!noEmailDialog.isShowing()) {
            noEmailDialog.show();
        }
    }

    /**
     * Logged-in users get a confirm dialog whose reset button sends resetVerification(false).
     * Others only get a notice, since the reset request uses the current user's session.
     */
    private void showResetAccountDialog() {
        if (alreadyLoggedIn) {
            new CommonDialog.Builder(this)
                    .setTitleRes(R.string.reset_account)
                    .setMessageRes(R.string.reset_tip_mailbox)
                    .setRightButtonAction(R.string.common_reset, this::onResetConfirmed)
                    .setMessageColor(ContextCompat.getColor(getApplicationContext(), R.color.negative))
                    .show();
        } else {
            new CommonDialog.Builder(this)
                    .setTitleRes(R.string.system_security_notification)
                    .setMessageRes(R.string.setting_reset_account_tip)
                    .setLeftButtonText(null, null)
                    .setRightButtonAction(R.string.encrypt_tip_close, null)
                    .show();
        }
    }

    private void onResetConfirmed(DialogInterface dialog, int which) {

        resetVerification(false);
    }

    /**
     * Cancel closes the activity. OK opens device settings in bind mode, whose result returns
     * through onActivityResult and retries fetchPaperKey.
     */
    private void showDeviceLimitDialog() {
        if (deviceLimitDialog == null) {
            deviceLimitDialog = new CommonDialog.Builder(this)
                    .setTitleRes(R.string.app_name)
                    .setMessageRes(R.string.bind_device_over_limit_tips)
                    .setLeftButtonRes(R.string.cancel, this::onDeviceLimitCancel)
                    .setRightButtonAction(R.string.ok, this::openDevicesSettings)
                    .build();

        }
        if (!deviceLimitDialog.isShowing()) {
            deviceLimitDialog.show();
        }
    }

    private void onDeviceLimitCancel(DialogInterface dialog, int which) {
        finish();

    }

    private void openDevicesSettings(DialogInterface dialog, int which) {
        SettingDevicesActivity.startForBind(this);
    }

    /**
     * The message inserts the app name into the skip warning. Confirming skips the email and turns
     * the password on without recovery.
     */
    private void showSkipEmailDialog() {
        if (skipEmailDialog == null) {
            skipEmailDialog = new CommonDialog.Builder(this)
                    .setTitleRes(R.string.setting_skip_email_title)
                    .setMessageText(String.format(ResUtils.getString(R.string.setting_skip_email_content), ResUtils.getString(R.string.app_name)))
                    .setLeftButtonRes(R.string.cancel, null)
                    .setRightButtonAction(R.string.skip, this::onSkipConfirmed)
                    .setMessageTextColor(ContextCompat.getColor(getApplicationContext(), R.color.negative))
                    .build();
        }
        if (!skipEmailDialog.isShowing()) {
            skipEmailDialog.show();
        }
    }

    private void onSkipConfirmed(DialogInterface dialog, int which) {
        skipEmail();
    }

    /**
     * An empty code with the empty email box ends up as TURN_ON carrying only the new password.
     */
    private void skipEmail() {
        submitVerifyCode("");
    }

    /**
     * On success a non-empty address becomes the stored email. A first request opens the code
     * page, with fromReset true when the address was empty; a resend only restarts the countdown.
     */
    private void requestEmailCode(final String newEmail, boolean fromResend) {
        ReqManager.getInstance(getRequestUserId()).verifyEmail(newEmail, new TcpReqObserver<Object>(true) {
            @Override
            public void onSuccess(Object response) {
                if (!TextUtils.isEmpty(newEmail)) {
                    SettingPasswordActivity.this.email = newEmail;
                }
                if (!fromResend) {
                    showCodeInputPage(TextUtils.isEmpty(newEmail));
                } else {
                    startResendCountdown();
                }
            }

            @Override
            public Object parseFromPB(Packet packet) {
                return null;
            }

            @Override
            public void onError(int code, Packet packet) {
                super.onError(code, packet);
                handleError(code, packet);
            }

            @Override
            public void onException(Throwable e, boolean isSystemError) {
                LogUtils.logException(e);
                PopTipUtils.showShortToast(UserSessionHelper.getErrorMessageWithRetry(e, isSystemError));
            }
        });

    }

    /**
     * Uses country code, phone and check code when a country code is present, else login email
     * with the check code. With neither, it logs and sends nothing. goCodePage opens the code page
     * on success; otherwise the countdown restarts.
     */
    private void requestResetCode(boolean goCodePage) {

        VerifyEmailByPhoneReq.Builder builder = VerifyEmailByPhoneReq.newBuilder();

        if (!TextUtils.isEmpty(userInfo.getCountryCode())) {
            builder.setCountryCode(StringUtils2.normalizeCountryCode(userInfo.getCountryCode()))
                    .setPhone(userInfo.getPhone())
                    .setCode(userInfo.checkCode)
                    .build();
        } else if (!TextUtils.isEmpty(userInfo.getLoginEmail())) {
            builder.setEmail(userInfo.getLoginEmail())
                    .setCode(userInfo.checkCode);
        } else {
            LogUtils.error(tag, "forgetPwd data error");
            return;
        }

        ReqManager.getInstance(getRequestUserId()).verifyEmailByPhone(builder.build(),
                new TcpReqObserver<Object>(true) {
                    @Override
                    public void onError(int code, Packet packet) {
                        super.onError(code, packet);
                        handleError(code, packet);
                    }

                    @Override
                    public void onException(Throwable e, boolean isSystemError) {
                        PopTipUtils.showShortToast(UserSessionHelper.getErrorMessageWithRetry(e, isSystemError));
                    }

                    @Override
                    public void onSuccess(Object response) {
                        if (goCodePage) {
                            showCodeInputPage(true);
                        } else {
                            startResendCountdown();
                        }
                    }

                    @Override
                    public Object parseFromPB(Packet packet) {
                        return null;
                    }
                });
    }

    /**
     * Always uses the current user's session. On success the returned reset time is stored, which
     * showSetPwdPage reads to show the remaining days, and the activity closes; a null response
     * only shows a failure toast.
     */
    private void resetVerification(boolean isCancel) {
        LogUtils.debug(tag, "resetVerification cancel = " + isCancel);

        ReqManager.getInstance(CurrentUser.getUserId()).resetVerification(isCancel, new TcpReqObserver<ResetVerificationResp>(true) {
            @Override
            public void onSuccess(ResetVerificationResp resp) {
                LogUtils.debug(tag, "resetVerification success " + resp);

                if (resp == null) {
                    PopTipUtils.showShortToastRes(R.string.str_option_fail);
                } else {
                    PopTipUtils.showShortToastRes(R.string.group_operate_success);
                    UserAccountManager2.getInstance().setVerificationResetTime2(resp.getVerificationResetAt());
                    finish();
                }
            }

            @Override
            public ResetVerificationResp parseFromPB(Packet packet) {
                ResetVerificationResp resetVerificationResp = null;
                try {
                    resetVerificationResp = ResetVerificationResp.parseFrom(packet.getContent());
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.logException(e);
                }

                return resetVerificationResp;
            }

            @Override
            public void onError(int code, Packet packet) {
                super.onError(code, packet);
                LogUtils.error(tag, "resetVerification error code = " + code);
                handleError(code, packet);
            }

            @Override
            public void onException(Throwable e, boolean isSystemError) {
                super.onException(e, isSystemError);

                PopTipUtils.showShortToastRes(R.string.setting_password_reset_failed);
                LogUtils.error(tag, "resetVerification exception "
                        + UserSessionHelper.getErrorMessage(e));
            }
        });
    }

    /**
     * Broadcasts EVENT_PAPER_KEY_GET_SUCCESS for the current user with the given UserInfo as data,
     * for listeners outside this activity.
     */
    private void postPaperKeySuccess(UserInfo mailData) {

        EventActionManager.Event event = new EventActionManager.Event(CurrentUser.getUserId(), "EVENT_PAPER_KEY_GET_SUCCESS");
        event.setData(mailData);
        EventActionManager.sendEvent(event);

    }

    /**
     * Sends the password and email code from userInfo; the caller empties whichever one was not
     * used. Any error except 2701 goes to handleError with the exception's packet.
     */
    private void fetchPaperKey() {
        LogUtils.error(tag, "getPaperKeyDetail userId = " + userInfo.getUserId() + " mUserInfo.getPaperKeyDeviceId() = " + userInfo.getPaperKeyDeviceId());
        UserInfoManager2.getInstance().getPaperKeyDetail(userInfo.getUserId(), userInfo.getPaperKeyDeviceId(),
                userInfo.password, userInfo.emailCode, true, userInfo, new UserCallbacks.UserFetchCallback() {
                    @Override
                    public void onFetched(UserInfo userInfo) {
                        // The check reads this activity's userInfo, not the fetched one. When its
                        // email code fails isEmailCodeValid, as on the password route where it is
                        // empty, the fetched user's openPassword is cleared before the broadcast.
                        if (!StringUtils2.isEmailCodeValid(SettingPasswordActivity.this.userInfo.emailCode)) {
                            userInfo.openPassword = false;
                        }
                        postPaperKeySuccess(userInfo);
                        // The close is posted 100 ms later on the main handler rather than run
                        // inside the callback.
                        ApplicationUtil.getMainHandler().postDelayed(this::finishPage, 100);
                    }

                    private void finishPage() {
                        finish();
                    }

                    @Override
                    public void onError(UserException e) {
                        int errorCode = e.errorCode;
                        if (errorCode == 2701) {
                            showDeviceLimitDialog();
                        } else {
                            handleError(errorCode, e.getMsgProtocol());
                        }
                    }
                });
    }

    /**
     * Only acts on the existing-password page and only when the state changes. The edit-triggered
     * clears from inputWatcher therefore cost nothing when no error is shown.
     */
    private void setPwdError(boolean isError) {
        if (isError == pwdError) {
            return;
        }
        if (step != STEP_SET_PWD) {
            return;
        }
        pwdError = isError;
        if (pwdError) {
            setPwdTipContent.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.negative));
            setPwdTipContent.setText(R.string.setting_error_pwd);
            setPwdTipContent.setVisibility(View.VISIBLE);
            setPwdLine.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.negative));
        } else {
            setPwdTipContent.setVisibility(View.GONE);

            setPwdLine.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.gray_line3));
        }
    }

    /**
     * Returns EXTRA_HANDLE_SUCCESS to the caller; used when a forgot-password run confirms the
     * existing password.
     */
    private void finishWithSuccess() {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_HANDLE_SUCCESS", true);
        setResult(RESULT_OK_CODE, intent);
        finish();
    }

    /**
     * Swaps the tip visibility and every box's background together, so the six boxes always share
     * one error state.
     */
    private void setCodeError(boolean isError) {
        if (codeInputs == null || codeInputs.isEmpty()) {
            return;
        }
        if (codeError == isError) {
            return;
        }
        codeError = isError;
        int bgResId;
        if (codeError) {
            codeErrorTip.setVisibility(View.VISIBLE);
            codeErrorTip.setText(R.string.appuser_invalid_code_wrong_code_tip);
            bgResId = R.drawable.bg_user_input_lump_err;
        } else {
            codeErrorTip.setVisibility(View.GONE);
            bgResId = R.drawable.bg_user_input_lump;
        }
        for (EditText input : codeInputs) {
            input.setBackgroundResource(bgResId);
        }
    }

}
