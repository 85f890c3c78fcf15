/*
 * Shows a stored account's avatar and nickname and asks whether it belongs to the user or, in
 * confirm mode, asks to confirm logging in to it. Callers launch it for a result through the
 * static start helpers, which pack a flag, the UserInfo and two options into the Intent;
 * parseIntent reads them in onCreate and onNewIntent, finishes on bad input and otherwise fills
 * the views. The yes options lead on to PaperKeyActivity or ChooseLoginActivity, and the no
 * options open an unbind or cannot-unbind dialog. While the page lives it listens on the EventBus
 * for TCP_NTF_RS_23, subscribing once in onCreate and unsubscribing in onDestroy, and a returned
 * result whose action is EXTRA_FINISH_PREVIOUS closes it.
 */
package com.im.user.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.user.callback.UserCallbacks;
import app.crypto.KeyBundle;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.dorlalor.im.R;
import com.im.ModuleManager;
import com.im.chat.call.CallListeners;
import com.im.chat.emot.emoji.EmojiTextHelper;
import com.im.chat.signal.SignalManager;
import com.im.common.CustomException.ResponseException;
import com.im.common.dialog.CommonDialog;
import com.im.common.pbManageCenter.Packet;
import com.im.common.string.StringUtils2;
import com.im.common.widget.imageview.HeadImageView;
import com.im.main.MainActivity;
import com.im.permission.AndroidMPermissionHelper;
import com.im.setting.appearance.AppearanceManager;
import com.im.user.uinfo.UserInfo;
import com.im.user.uinfo.UserInfoManager2;
import com.im.user.uinfo.util.UserSessionHelper;

import im.account.CreateAccountReq;
import im.account.CreateAccountResp;

/**
 *用户登录/注册页面
 */
public class UserHandleActivity extends NotCareFontActivity {

    private static final String TAG = "APP_USER_DEBUG_TAG_" + UserHandleActivity.class.getSimpleName();

    //用户登录/注册标志
    public static final int FLAG_NORMAL = 1;//正常
    /**
     * parseIntent accepts only this value and FLAG_NORMAL and finishes on any other; in this mode
     * the choice options are hidden and leaving returns RESULT_OK with an empty Intent.
     */
    public static final int FLAG_CONFIRM_LOGIN = 2;//确认登录此账号

    /**
     * onActivityResult never checks this code, so any RESULT_OK whose action is
     * EXTRA_FINISH_PREVIOUS closes the page, whichever child sent it.
     */
    private static final int REQUEST_CODE_LOGIN = 0x3;

    /**
     * Key under which the callback is subscribed; unregisterEventObserver must pass the same key
     * with the same event name to remove it.
     */
    private static final String OBSERVER_KEY = EventBus.observerKey(UserHandleActivity.class, "registerEventObserver");

    //页面使用的参数
    private int mHandleFlag; //区分页面用
    /**
     * When true, the no options open the cannot-unbind dialog with mDeviceName instead of the
     * unbind dialog; showCannotUnbindDialog sets it to true.
     */
    private boolean mRestricted; //限权标志位
    private String mDeviceName; //限权时显示的设备名
    private boolean mEventRegistered; //接收TCP消息标志

    /**
     * Read from the Intent; only together with a positive sealed-device count does it send the yes
     * options to PaperKeyActivity.
     */
    private boolean mOnlyPaperKey; //只有纸质密钥
    private boolean mDeviceLost; //设备丢失
    private UserInfo mUserInfo;
    /**
     * Built on first use and then reused, so repeated taps share one dialog instance.
     */
    private CommonDialog mUnbindDialog;
    /**
     * Set in forceRegister before the request and later passed to saveAccountDataWithoutLinkData,
     * so the saved bundle is the one that was sent.
     */
    private KeyBundle mKeyBundle;
    /**
     * When true, a successful account save neither opens MainActivity nor closes this page.
     */
    private boolean isBinding; //绑定中

    @BindView(R.id.avatar)
    HeadImageView mAvatar; //头像
    @BindView(com.im.R.id.user_name)
    TextView mUserName; //用户名

    @BindView(butterknife.R.id.title)
    TextView mTitle; //标题
    @BindView(R.id.tip)
    TextView mTipView; //提示

    @BindView(com.im.R.id.no_title)
    View mNoTitle;
    @BindView(com.im.R.id.no_tip)
    View mNoTip;

    @BindView(com.im.R.id.yes_title)
    View mYesTitle;
    @BindView(com.im.R.id.yes_tip)
    View mYesTip;

    @BindView(com.im.R.id.text_change)
    View mChangeText;

    /**
     * One handler for every clickable view; the binding class forwards each view's clicks here,
     * and the switch groups the ids into leave, no and yes actions.
     */
    @OnClick({R.id.back, com.im.R.id.no_title, com.im.R.id.no_tip, com.im.R.id.yes_title, com.im.R.id.yes_tip, com.im.R.id.text_change})
    @SuppressLint("NonConstantResourceId")
    public void handleOnClick(View view){
        switch (view.getId()){
            case R.id.back:
            case com.im.R.id.text_change:{
                // In confirm mode leaving counts as an answer, so the caller gets RESULT_OK with
                // an empty Intent; in normal mode the result stays at its default.
                if (mHandleFlag == FLAG_CONFIRM_LOGIN){
                    setResult(RESULT_OK, new Intent());
                }
                finish();
                break;
            }
            case com.im.R.id.no_title:
            case com.im.R.id.no_tip:{
                if (mRestricted){
                    showCannotUnbindDialog(mDeviceName);
                }else {
                    //弹出解绑账号对话框
                    showUnbindDialog();
                }
                break;
            }
            case com.im.R.id.yes_title:
            case com.im.R.id.yes_tip:{
                // Example: mOnlyPaperKey true with two sealed devices opens PaperKeyActivity; with
                // zero sealed devices, or mOnlyPaperKey false, ChooseLoginActivity opens for a
                // result instead.
                if (mOnlyPaperKey && mUserInfo.getSealedDevicesSize()>0){// 只有纸质密钥且有封存设备时进入纸质密钥页面
                    PaperKeyActivity.start(this, mUserInfo);
                }else {
                    ChooseLoginActivity.start(this, mUserInfo, REQUEST_CODE_LOGIN);
                }

                break;
            }

        }

    }

    /**
     * Overrides the base hook to report font scaling as disabled for this page.
     */
    protected boolean isFontScaleEnabled() {
        return false;
    }

    /**
     * Same as start with both the paper-key and device-lost options false.
     */
    public static void startWithFlag(Activity activity, int flag, UserInfo userInfo, int requestCode) {
        start(activity, flag, userInfo, false, false, requestCode);
    }

    /**
     * Every launch helper ends here; these extra keys must match the ones parseIntent reads, and
     * UserInfo travels as a Serializable extra to suit getSerializableExtra there. The result
     * returns to the caller's onActivityResult under requestCode.
     */
    public static void start(Activity activity, int flag, UserInfo userInfo, boolean onlyPaperKey, boolean deviceLost, int requestCode){
        Intent intent = new Intent(activity, UserHandleActivity.class);
        intent.putExtra("EXTRA_USER_HANDLE_FLAG", flag);
        intent.putExtra("EXTRA_USER_INFO_DATA", userInfo);
        intent.putExtra("EXTRA_ONLY_PAPER_KEY", onlyPaperKey);
        intent.putExtra("EXTRA_DEVICE_LOST", deviceLost);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Normal-mode launch with both options false.
     */
    public static void startLogin(Activity activity, UserInfo userInfo, int requestCode){
        start(activity, FLAG_NORMAL, userInfo, false, false, requestCode);
    }

    /**
     * Normal-mode launch that lets the caller set the paper-key and device-lost options.
     */
    public static void startLoginWithOptions(Activity activity, UserInfo userInfo, boolean onlyPaperKey,  boolean deviceLost, int requestCode){
        start(activity, FLAG_NORMAL, userInfo, onlyPaperKey, deviceLost, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with specialLogout in onDestroy using the same arguments; if one call changes,
        // the other must match it.
        ModuleManager.Companion.getLazyInstance().specialLogin(-1L, 2);
        setContentView(com.im.R.layout.activity_user_handle);
        // Binding must happen before parseIntent, because initView writes into the bound views.
        ButterKnife.bind(this);

        //从Intent得到参数
        parseIntent(getIntent());

        // Runs even when parseIntent has just called finish; onDestroy still calls
        // unregisterEventObserver, so the subscription does not outlive the page.
        registerEventObserver();
    }

    @Override
    protected void onDestroy() {
        ModuleManager.Companion.getLazyInstance().specialLogout(-1L, 2);

        unregisterEventObserver();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new Intent replaces the flag, user and options and redraws the views; the EventBus
        // subscription is left as it is.
        parseIntent(intent);
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Requests storage permissions on every resume; when granted the avatar is loaded again,
        // and the mAvatar null check skips that once the views are unbound.
        AndroidMPermissionHelper.requestPermissions(getApplicationContext(), new AndroidMPermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(boolean b) {
                if (mAvatar != null){
                    UserHandleActivity.this.mAvatar.loadLoginAvatarWithoutLogin(UserHandleActivity.this.mUserInfo);
                }
            }

            @Override
            public void onDenied() {

            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void parseIntent(Intent intent){
        if (intent == null){
            return;
        }
        // Missing extras fall back to FLAG_NORMAL and false, so the UserInfo is the only extra
        // that is required.
        mHandleFlag = intent.getIntExtra("EXTRA_USER_HANDLE_FLAG", FLAG_NORMAL);
        mUserInfo = (UserInfo) intent.getSerializableExtra("EXTRA_USER_INFO_DATA");
        mOnlyPaperKey = intent.getBooleanExtra("EXTRA_ONLY_PAPER_KEY", false);
        mDeviceLost = intent.getBooleanExtra("EXTRA_DEVICE_LOST", false);
        // Returning right after finish skips initView, so no view ever reads a null UserInfo.
        if (mUserInfo == null
                || (mHandleFlag != FLAG_NORMAL && mHandleFlag != FLAG_CONFIRM_LOGIN)
        ){
            //一些参数错误
            LogUtils.error(TAG,"userInfo data is null or flag error");
            finish();
            return;
        }
        //解决emoji问题
        mUserInfo.setUserName(EmojiTextHelper.identity(mUserInfo.getUserName()));
        // The converted names are written back into mUserInfo, so the dialogs and the next
        // activities receive the same converted strings.
        mUserInfo.setNick(EmojiTextHelper.identity(mUserInfo.getNick()));
        initView();
    }

    private void initView(){
        //显示头像以及用户名字
        mAvatar.loadLoginAvatarWithoutLogin(mUserInfo);
        mUserName.setText(mUserInfo.getNick());

        // Only the confirm flag decides which layout variant is shown.
        showConfirmMode(mHandleFlag == FLAG_CONFIRM_LOGIN);
    }

    private void registerEventObserver(){
        // Prevents a second call from subscribing the same callback twice under one key.
        if (mEventRegistered){//已经接入此事件没有取消监控过
            return;
        }

        mEventRegistered = true;

        //得到接收到TCP消息的各种通知的接口
        EventBus.EventCallback callback = new EventBus.EventCallback() {

            //当各种广播过来时执行
            @Override
            public void onEvent(EventBus.Event event) {
                // Event names carry the type as a numeric suffix: TCP_NTF_RS_23 yields the string
                // 23 and the int 23.
                String eventName = String.valueOf(event.target);
                if (eventName.startsWith("TCP_NTF_RS_")){
                    String eventTypeStr = eventName.substring("TCP_NTF_RS_".length());
                    int eventType = Integer.parseInt(eventTypeStr);
                    LogUtils.info(TAG, "receiver message type:"+eventType);
                    if (TextUtils.isEmpty(eventTypeStr)){
                        LogUtils.error(TAG, "onEvent error eventType == null");
                        PopTipUtils.showShortToastRes(com.im.R.string.bind_fail);
                        return;
                    }


                    // Type 23 shows the scan-cancel tip and closes the page; any other numeric
                    // type is only logged.
                    if (eventType == 23){
                        //取消扫描
                        PopTipUtils.showShortToastRes(com.im.R.string.bind_scan_pc_cancel_tip);

                        finish();
                    }else {
                        LogUtils.info(TAG, "not support group msg "+eventTypeStr);
                    }
                    return;
                }
                // An event name without the TCP_NTF_RS_ prefix is treated as a failure and shows
                // the bind-fail toast.
                PopTipUtils.showShortToastRes(com.im.R.string.bind_fail);
            }
            //广播失败调用此方法
            @Override
            public void onObserverException(String msg) {
                PopTipUtils.showShortToast(msg);
            }
        };
        //订阅事件。边接收TCP消息，边执行
        EventBus.getInstance()
                .subscribe("TCP_NTF_RS_23",
                        OBSERVER_KEY, true, callback);


    }

    private void unregisterEventObserver() {
        if (!mEventRegistered){
            return;
        }
        // Uses the same event name and OBSERVER_KEY as the subscribe call, then clears the flag so
        // a later registerEventObserver can subscribe again.
        EventBus.getInstance().unsubscribe("TCP_NTF_RS_23", OBSERVER_KEY);
        mEventRegistered = false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result, including RESULT_OK without that action, leaves the page open.
        if (resultCode == RESULT_OK && data != null){
            //有intent的Action
            if (TextUtils.equals(data.getAction(), "EXTRA_FINISH_PREVIOUS")){
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the back and change buttons in handleOnClick.
        if (mHandleFlag == FLAG_CONFIRM_LOGIN){
            setResult(RESULT_OK, new Intent());
        }
        finish();
    }

    private void finishWithResult() {
        // Sets RESULT_OK with an empty Intent whatever the mode, then closes.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    private void afterLoginGoNextPage(final CreateAccountResp createAccountResp) {
        // Checks the response before saving anything; hideLoading releases the loading state that
        // forceRegister showed.
        if (createAccountResp == null || !createAccountResp.hasUser()){
            //服务端返回数据错误
            PopTipUtils.showShortToast(UserSessionHelper.getErrorMessageByError(null));

            LogUtils.error(TAG, "afterLoginGoNextPage error,data is error");
            hideLoading();

            return;
        }
        // Saves the returned user with the contact details from mUserInfo, the device id and key
        // versions from the response, and mKeyBundle; three arguments are passed as null.
        UserSessionHelper.saveAccountDataWithoutLinkData(createAccountResp.getUser(),
                null,
                null,
                null,
                mUserInfo.getCountryCode(),
                mUserInfo.getPhone(),
                mUserInfo.getLoginEmail(),
                mUserInfo.getVerificationResetTime(),
                createAccountResp.getDeviceId(), createAccountResp.getSkeyVer(), createAccountResp.getIkeyVer(), mKeyBundle, true, new UserCallbacks.ActionCallback() {
                    @Override
                    public void onSuccess() {
                        // On success it opens MainActivity, closes this page and passes zero to
                        // overridePendingTransition so no transition animation plays.
                        if (!isBinding){//只有没有绑定才会进入
                            MainActivity.startMain(UserHandleActivity.this);
                            hideLoading();
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    }

                    @Override
                    public void onError(ResponseException exception) {
                        PopTipUtils.showShortToast(UserSessionHelper.getErrorMessage(exception));
                        hideLoading();
                    }
                });
    }

    private void forceRegister(CreateAccountReq.OverrideAction action) {
        // Every result path below hides this again, either directly or inside
        // afterLoginGoNextPage.
        showLoading();
        LogUtils.info(TAG, "forceRegister begin");
        // Stored in the field before the request so afterLoginGoNextPage saves the same bundle.
        mKeyBundle = SignalManager.getSignalCore();
        UserInfoManager2.getInstance().createAccount(false,
                mUserInfo.checkCode,
                mUserInfo.getNick(),
                mUserInfo.getPhone(),
                StringUtils2.normalizeCountryCode(mUserInfo.getCountryCode()),
                mUserInfo.getLoginEmail(),
                mKeyBundle,
                action,
                new CallListeners.ResultCallback<CreateAccountResp>() {
                    @Override
                    public void onError(int errorCode, Packet errorResult, Throwable exception, boolean isTimeout) {
                        hideLoading();
                        // A non-null errorResult means the server answered with an error code;
                        // otherwise the failure is an exception, shown as a generic request error.
                        if (errorResult != null) {
                            LogUtils.error(TAG, "forceRegister error " + errorCode + " " + im.Error.forNumber(errorCode));
                            im.Error error = im.Error.forNumber(errorCode);
                            PopTipUtils.showShortToast(UserSessionHelper.getErrorMessageByError(error));
                            //验证码无效时关闭之前的页面
                            if (error == im.Error.INVALID_CODE__NOT_EXIST || error == im.Error.INVALID_CODE__WRONG_CODE) {
                                // For a missing or wrong verification code the caller receives
                                // RESULT_OK with the EXTRA_FINISH_PREVIOUS action, the same signal
                                // this page's onActivityResult reacts to.
                                Intent intent = new Intent();
                                intent.setAction("EXTRA_FINISH_PREVIOUS");
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        } else {
                            LogUtils.error(TAG, "forceRegister onException " + exception.getLocalizedMessage());
                            PopTipUtils.showShortToastRes(com.im.R.string.http_req_exception);
                        }
                    }

                    @Override
                    public void onSuccess(CreateAccountResp createAccountResp) {
                        LogUtils.info(TAG, "forceRegister onSuccess");
                        // Checking here shows the generic request error for a bad response rather
                        // than the message afterLoginGoNextPage would show.
                        if (createAccountResp != null && createAccountResp.hasUser()) {
                            afterLoginGoNextPage(createAccountResp);
                        } else {
                            LogUtils.error(TAG, "forceRegister onSuccess error: resp = null || !resp.hasUser()");
                            hideLoading();
                            PopTipUtils.showShortToastRes(com.im.R.string.http_req_exception);
                        }
                    }
                });
    }


    /**
     * true is confirm mode: the title and both yes and no pairs hide, the change link shows, and
     * the tip gets the dp_46 top margin and the confirm-login text; false reverses each choice and
     * uses dp_31.
     */
    private void showConfirmMode(boolean flag){
        //设置标题
        mTitle.setVisibility(flag ? View.GONE : View.VISIBLE);

        //否 选项
        mNoTitle.setVisibility(flag ? View.GONE : View.VISIBLE);
        mNoTip.setVisibility(flag ? View.GONE : View.VISIBLE);
        //是 选项
        mYesTitle.setVisibility(flag ? View.GONE : View.VISIBLE);
        mYesTip.setVisibility(flag ? View.GONE : View.VISIBLE);
        mChangeText.setVisibility(flag ? View.VISIBLE : View.GONE);

        // The cast holds only while the tip sits inside a ConstraintLayout; setLayoutParams
        // afterwards applies the changed margin.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mTipView.getLayoutParams();
        if (flag){
            layoutParams.topMargin = getResources().getDimensionPixelSize(com.im.R.dimen.dp_46);
        }else {
            layoutParams.topMargin = getResources().getDimensionPixelSize(com.im.R.dimen.dp_31);
        }
        mTipView.setLayoutParams(layoutParams);

        mTipView.setText(flag ? com.im.R.string.user_confirm_login : com.im.R.string.user_are_your_account);
    }

    /**
     * 点击对话框里的确定的回调
     */
    private void onUnbindConfirm(DialogInterface dialog, int which) {
        //返回Intent
        Intent intent = new Intent();
        // Both dialog arguments are ignored; the action is the one the caller's onActivityResult
        // checks, so the previous page closes too.
        intent.setAction("EXTRA_FINISH_PREVIOUS");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 弹出解绑账号的确认对话框
     */
    private void showUnbindDialog() {
        // The message is built only when the dialog is first created, so later changes to
        // mUserInfo do not reach the reused dialog.
        if (mUnbindDialog == null) {
            mUnbindDialog = new CommonDialog.Builder(this)
                    .setTitle(com.im.R.string.unbind_account)
                    .setMessage(buildUnbindTip())
                    .setCancelable(false)
                    .setLeftButton(com.im.R.string.cancel, null)
                    .setPositiveTextColor(ContextCompat.getColor(getApplicationContext(), com.im.R.color.negative))
                    .setRightButton(com.im.R.string.ok, (dialog, which) -> onUnbindConfirm(dialog, which))
                    .build();
        }
        // Skips show while the dialog is already on screen.
        if (!mUnbindDialog.isShowing()) {
            mUnbindDialog.show();
        }
    }


    //弹出无法解绑的提示对话框
    private void showCannotUnbindDialog(String deviceName){
        //被限权
        mRestricted = true;
        // A new dialog is built on every call, unlike the cached unbind dialog.
        new CommonDialog.Builder(this)
                .setTitle(com.im.R.string.setting_cannot_unbind)
                .setMessage(buildCannotUnbindContent(deviceName))
                .setLeftButton((String) null, null)
                .setRightButton(com.im.R.string.encrypt_tip_close, null)
                .build()
                .show();
    }


    private CharSequence buildCannotUnbindContent(String deviceName){
        // The span starts at the offset of %s in the raw format, so it covers exactly the inserted
        // name. Example: format "Bound on %s now" gives start 9, and the name "Pad" colours
        // characters 9 to 12.
        int start = getString(com.im.R.string.setting_cannot_unbind_content).indexOf("%s");
        String text = getString(com.im.R.string.setting_cannot_unbind_content, deviceName);

        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                ContextCompat.getColor(getApplicationContext(), com.im.R.color.negative));
        spannableString.setSpan(foregroundColorSpan, start, start + deviceName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    private CharSequence buildUnbindTip(){
        //被找回的账号信息
        int start;
        String tipFormat;
        String tipShow;
        String text;
        // The email is used when present; otherwise the normalized country code and the phone
        // number are shown, joined by a space.
        if (!TextUtils.isEmpty(mUserInfo.getLoginEmail())) {//邮箱
            tipFormat = getString(com.im.R.string.unbind_account_email_tip);
            tipShow = mUserInfo.getLoginEmail();
            text = getString(com.im.R.string.unbind_account_email_tip, tipShow, mUserInfo.getUserName());
        } else {
            tipFormat = getString(com.im.R.string.unbind_account_tip);
            tipShow = StringUtils2.normalizeCountryCode(mUserInfo.getCountryCode()) + " " + mUserInfo.getPhone();
            text = getString(com.im.R.string.unbind_account_tip, tipShow, mUserInfo.getUserName());
        }

        start = tipFormat.indexOf("%1$s");
        int start2 = tipFormat.indexOf("%2$s");
        // If either placeholder is missing from the format, the plain text is returned with no
        // colour.
        if (start < 0
                || start2 < 0){
            return text;
        }
        SpannableString spannableString = new SpannableString(text);
        // Each span gets its own span object, reading the current theme colour each time.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(AppearanceManager.getThemeColor());
        spannableString.setSpan(foregroundColorSpan, start, start + tipShow.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        foregroundColorSpan = new ForegroundColorSpan(AppearanceManager.getThemeColor());
        spannableString.setSpan(foregroundColorSpan, start2 + tipShow.length() - 4, start2 + tipShow.length() - 4 + mUserInfo.getUserName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }
}
