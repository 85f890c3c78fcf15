/*
 * Lets a returning user choose how to sign back in. The UserInfo passed in the launching intent
 * decides which rows are visible and which path is taken. An event observer keeps that UserInfo up
 * to date with paper-key data and the openPassword flag. The lost-account row shows a confirm
 * dialog, which then opens password reset or calls forceRegister. forceRegister builds a
 * CreateAccountReq from the user data and local keys, sends it, and on success saves the account
 * and opens the main screen. Outcomes go back to the caller through setResult with the
 * EXTRA_FINISH_PREVIOUS action.
 */
package com.im.user.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.user.callback.UserCallbacks;
import app.crypto.KeyBundle;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.StringUtils2;
import com.zenlenix.utils.event.EventActionManager;
import com.zenlenix.utils.event.EventActionManager.Event;
import com.zenlenix.utils.event.EventActionManager.Observer;
import com.zenlenix.utils.event.EventHandler;
import com.google.protobuf.ByteString;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.signal.SignalManager;
import com.im.common.CustomException.ResponseException;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.dialog.CommonDialog;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.string.StringUtil;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.im.user.setting.SettingPasswordActivity;
import com.im.user.uinfo.UserInfo;
import com.im.user.uinfo.util.UserSessionHelper;

import im.account.CreateAccountReq;
import im.account.CreateAccountResp;

public class ChooseLoginActivity extends NotCareFontActivity {

    /**
     * Request code for the password-reset screen; onActivityResult matches it to decide whether to
     * pass EXTRA_FINISH_PREVIOUS back up to the caller.
     */
    private static final int REQUEST_SETTING_PASSWORD = 10;

    private static final String TAG = "APP_USER_DEBUG_TAG_" + ChooseLoginActivity.class.getSimpleName();

    private UserInfo userInfo;
    /**
     * Filled by buildCreateAccountReq, and the same object is later handed to
     * saveAccountDataWithoutLinkData, so the stored keys are the ones whose public parts went into
     * the request.
     */
    private KeyBundle keyPair;
    /**
     * Built on first use and reused for later taps on the lost-account row.
     */
    private CommonDialog lostDialog;

    /**
     * Keyed by the user id read when the activity is constructed. The handler copies paper-key
     * language, file id and openPassword from the event's UserInfo into this screen's userInfo, so
     * a later onConfirmLoginClick sees the updated openPassword. A null payload leaves userInfo
     * untouched.
     */
    private final Observer eventObserver = new Observer(CurrentUser.getUserId())
            .addHandler("EVENT_PAPER_KEY_GET_SUCCESS", new EventHandler(true) {
                @Override
                protected void handle(Event event) {
                    UserInfo data = (UserInfo) event.getData();
                    if (data != null) {
                        userInfo.setPaperKeyLang(data.getPaperKeyLang());
                        userInfo.setPaperKeyFileId(data.getPaperKeyFileId());
                        userInfo.openPassword = data.openPassword;
                    }
                }
            });

    @Override
    protected boolean allowSwipe() {
        return false;
    }

    /**
     * Second half of a successful forceRegister. A response without a user shows the generic error
     * and stops. Otherwise the account, contact fields and keyPair are persisted. On save error
     * only a toast is shown and the wait dialog closed, so the page stays open. On save success,
     * and only if the activity is not already destroyed, it opens the main screen, closes the
     * dialog and finishes with no transition animation.
     */
    private void goNextPageAfterLogin(CreateAccountResp data) {
        if (data == null || !data.hasUser()) {
            PopTipUtils.showShortToast(UserSessionHelper.getErrorMessageByError(null));
            LogUtils.error(TAG, "afterLoginGoNextPage error,data is error");
            return;
        }
        UserSessionHelper.saveAccountDataWithoutLinkData(data.getUser(), null,
                null, null, userInfo.getCountryCode(),
                userInfo.getPhone(), userInfo.getLoginEmail(), userInfo.getVerificationResetTime(),
                data.getDeviceId(), data.getSkeyVer(), data.getIkeyVer(), keyPair, true,
                new UserCallbacks.ActionCallback() {
                    @Override
                    public void onError(ResponseException e) {
                        PopTipUtils.showShortToast(UserSessionHelper.getErrorMessage(e));
                        dismissWaitDialogAsync();
                    }

                    @Override
                    public void onSuccess() {
                        if (!ChooseLoginActivity.this.isDestroyed()) {
                            MainActivity.startMainAfterLogin(ChooseLoginActivity.this);
                            dismissWaitDialogAsync();
                            ChooseLoginActivity.this.finish();
                            overridePendingTransition(0, 0);
                        }
                    }
                });
    }

    /**
     * Sends the create-account request on the TCP channel. The error number is read from
     * packet.getCmd() and mapped through im.Error, and the same value picks both the log text and
     * the toast.
     */
    private void forceRegister() {
        CreateAccountReq req = buildCreateAccountReq();
        dismissLoadingDialog();
        LogUtils.debug(TAG, "forceRegister begin");
        ReqManager.getInstance(-1L).createAccount(req, new TcpReqObserver<CreateAccountResp>(false) {
            @Override
            public void onError(int errorCode, Packet packet) {
                LogUtils.error(TAG, "forceRegister error " + packet.getCmd() + " " + im.Error.forNumber(packet.getCmd()));
                dismissWaitDialogAsync();
                im.Error errType = im.Error.forNumber(packet.getCmd());
                PopTipUtils.showShortToast(UserSessionHelper.getErrorMessageByError(errType));
                // invalid code: close this page and the previous one
                if (errType == im.Error.INVALID_CODE__NOT_EXIST ||
                        errType == im.Error.INVALID_CODE__WRONG_CODE) {
                    // The same EXTRA_FINISH_PREVIOUS action is what onActivityResult forwards when
                    // the password screen returns it, so the caller sees one signal for both
                    // cases.
                    Intent data = new Intent();
                    data.setAction("EXTRA_FINISH_PREVIOUS");
                    setResult(RESULT_OK, data);
                    finish();
                }
            }

            @Override
            public void onSuccess(CreateAccountResp data) {
                LogUtils.debug(TAG, "forceRegister onSuccess");
                if (data == null || !data.hasUser()) {
                    LogUtils.error(TAG, "forceRegister onSuccess error: resp = null || !resp.hasUser()");
                    dismissWaitDialogAsync();
                    PopTipUtils.showShortToastRes(R.string.http_req_exception);
                } else {
                    goNextPageAfterLogin(data);
                }
            }

            @Override
            public void onException(Throwable e, boolean isCaughtByReqThread) {
                LogUtils.error(TAG, "forceRegister onException " + e.getLocalizedMessage());
                dismissWaitDialogAsync();
                PopTipUtils.showShortToastRes(R.string.http_req_exception);
            }

            @Override
            public CreateAccountResp parseFromPB(Packet packet) {
                CreateAccountResp createAccountResp = null;
                try {
                    createAccountResp = CreateAccountResp.parseFrom(packet.getContent());
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return createAccountResp;
            }
        });
    }

    /**
     * Runs from onCreate and again from onNewIntent, where it replaces userInfo and rebinds the
     * views. A missing intent or missing EXTRA_USER_INFO_DATA finishes the page before any view is
     * set up.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            LogUtils.error(TAG, "handleIntent error,intent is null");
            finish();
            return;
        }
        userInfo = (UserInfo) intent.getSerializableExtra("EXTRA_USER_INFO_DATA");
        if (userInfo == null) {
            LogUtils.error(TAG, "userInfo is null");
            finish();
            return;
        }
        initView();
    }

    private void initView() {
        TitleBarBuilder builder = new DefaultTitleBarBuilder();
        builder.titleRes = R.string.title_choose_login;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, builder);

        TextView content = findViewById(R.id.content);
        // The tip string is a format whose placeholder receives the app name. Both strings go
        // through StringUtils2.toHalfWidth before String.format combines them.
        content.setText(String.format(StringUtils2.toHalfWidth(getString(R.string.login_sign_tip)),
                StringUtils2.toHalfWidth(getString(R.string.app_name))));

        findViewById(R.id.layout_login_phone).setOnClickListener(new DebouncedClickListener<View>() {
            @Override
            protected void onSafeClick(View v) {
                startActivity(new Intent(ChooseLoginActivity.this, LoginFromPhoneActivity.class));
            }
        });
        findViewById(R.id.layout_login_pc).setOnClickListener(new DebouncedClickListener<View>() {
            @Override
            protected void onSafeClick(View v) {
                startActivity(new Intent(ChooseLoginActivity.this, LoginFromPcActivity.class));
            }
        });
        View layout_login_paper = findViewById(R.id.layout_login_paper);
        View layout_login_lost = findViewById(R.id.layout_login_lost);
        // The paper-key row appears only when at least one sealed device exists. The lost-account
        // row appears only for a positive user id, so an id of 0 hides it.
        layout_login_paper.setVisibility(userInfo.getSealedDevicesSize() > 0 ? View.VISIBLE : View.GONE);
        layout_login_lost.setVisibility(userInfo.getUserId() > 0 ? View.VISIBLE : View.GONE);
        layout_login_lost.setOnClickListener(this::onLostAccountClick);
        layout_login_paper.setOnClickListener(new DebouncedClickListener<View>() {
            @Override
            protected void onSafeClick(View v) {
                PaperKeyActivity.start(ChooseLoginActivity.this, userInfo);
            }
        });
    }

    private void onLostAccountClick(View v) {
        showLostDialog();
    }

    /**
     * Right-button action of the lost dialog. With openPassword set, it opens the password reset
     * screen for a result under REQUEST_SETTING_PASSWORD; otherwise it registers straight away.
     */
    private void onConfirmLoginClick(DialogInterface dialog, int position) {
        if (userInfo.openPassword) {
            SettingPasswordActivity.startForPwdReset(ChooseLoginActivity.this, userInfo, REQUEST_SETTING_PASSWORD, false);
        } else {
            forceRegister();
        }
    }

    /**
     * Besides building the request, it assigns keyPair as a side effect, so it must run before
     * goNextPageAfterLogin uses that field. An empty nick is sent as an empty name. Phone, country
     * code and email are set only when non-empty, and the country code is passed through
     * StringUtil.formatCountryCode first.
     */
    private CreateAccountReq buildCreateAccountReq() {
        CreateAccountReq.Builder builder = CreateAccountReq.newBuilder();
        keyPair = SignalManager.getSignalCore();
        builder.setCode(userInfo.checkCode);
        if (!TextUtils.isEmpty(userInfo.getNick())) {
            builder.setName(userInfo.getNick());
        } else {
            builder.setName("");
        }
        if (!TextUtils.isEmpty(userInfo.getPhone())) {
            builder.setPhone(userInfo.getPhone());
        }
        if (!TextUtils.isEmpty(userInfo.getCountryCode())) {
            builder.setCountryCode(StringUtil.formatCountryCode(userInfo.getCountryCode()));
        }
        if (!TextUtils.isEmpty(userInfo.getLoginEmail())) {
            builder.setEmail(userInfo.getLoginEmail());
        }
        // The three byte arrays from the key bundle are copied into the ikeyPk, skeyPk and
        // skeySign request fields respectively.
        builder.setIkeyPk(ByteString.copyFrom(keyPair.getIdentityPublicKey()));
        builder.setSkeyPk(ByteString.copyFrom(keyPair.getEcPublicKey()));
        builder.setSkeySign(ByteString.copyFrom(keyPair.getExtraBytes()));
        builder.setUnlinkOldDevices(false);
        builder.setOverrideAction(CreateAccountReq.OverrideAction.UNLINK_OLD_DEVICES);
        return builder.build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_login);
        handleIntent(getIntent());
        // Registration happens even if handleIntent already called finish; onDestroy removes the
        // observer in either case.
        registerEvents();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK result whose extra EXTRA_HANDLE_SUCCESS is true triggers forceRegister,
        // whatever the request code. The switch then runs independently of that, so a
        // password-screen result can both register and pass EXTRA_FINISH_PREVIOUS upward.
        if (resultCode == RESULT_OK && data != null) {
            if (data.getBooleanExtra("EXTRA_HANDLE_SUCCESS", false)) {
                forceRegister();
            }
            switch (requestCode) {
                case REQUEST_SETTING_PASSWORD:
                    if (TextUtils.equals("EXTRA_FINISH_PREVIOUS", data.getAction())) {
                        Intent intent = new Intent();
                        intent.setAction("EXTRA_FINISH_PREVIOUS");
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
            }
        }

    }

    private void registerEvents() {
        EventActionManager.addObserver(eventObserver);
    }

    /**
     * 显示挂失dialog
     */
    private void showLostDialog() {
        // The left button has no action and only closes the dialog, while the right one calls
        // onConfirmLoginClick. The isShowing check keeps repeated taps from showing it twice.
        if (lostDialog == null) {
            lostDialog = new CommonDialog.Builder(this).setTitleRes(R.string.lost_title)
                    .setMessageRes(R.string.lost_message)
                    .setMessageTextColor(ContextCompat.getColor(
                            getApplicationContext(),
                            R.color.negative))
                    .setLeftButtonRes(R.string.cancel, null)
                    .setRightButtonAction(R.string.confirm_login, this::onConfirmLoginClick)
                    .build();
        }
        if (!lostDialog.isShowing()) {
            lostDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        EventActionManager.removeObserver(eventObserver);
        super.onDestroy();
    }

    /**
     * Must be started for a result. This page reports RESULT_OK with action EXTRA_FINISH_PREVIOUS
     * when the server rejects the verification code, or when the password screen returns that
     * action.
     */
    public static void start(Activity activity, UserInfo userInfo, final int requestCode) {
        Intent intent = new Intent(activity, ChooseLoginActivity.class);
        intent.putExtra("EXTRA_USER_INFO_DATA", userInfo);
        activity.startActivityForResult(intent, requestCode);
    }
}
