/*
 * Runs the confirmation page that links another device to the signed-in account after a QR code
 * scan. The scanned JSON arrives in the intent extras, is parsed into QRCodeContent and checked
 * against the current user. On creation the link token goes to the server, which returns a link
 * code, app id and peer device details, and the verification setting is fetched quietly in the
 * background. Pressing the login button runs proceedToBind, which may fetch the setting, ask for a
 * password or recheck the token; then confirmBind loads the user's own profile if needed, builds a
 * PrepareLinkReq and sends it with a few retries. The fields linkCode, appId, hasPassword,
 * bindPassword and passwordFetched are shared state filled by these async callbacks, so each later
 * step reads what earlier responses stored.
 */
package com.im.common.qrcode;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlenix.BaseApplication;
import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.group.util.TeamUtils;
import com.im.common.CustomException.NetErrorException;
import com.im.common.CustomException.RequestTimeoutException;
import com.im.common.activity.BaseUI;
import com.im.common.dialog.CommonDialog;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.view.TypingAnimView;
import com.im.common.view.tintview.ShapeDrawables;
import com.im.main.CurrentUser;
import com.im.setting.SettingDevicesActivity;
import com.im.user.PrepareLinkHelper;
import com.im.user.setting.SettingPasswordActivity;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.util.UserSessionHelper;

import im.Device;
import im.account.CancelLinkReq;
import im.account.CheckLinkTokenResp;
import im.account.PrepareLinkReq;
import im.user.GetFullUserReq;
import im.user.GetFullUserResp;
import im.user.GetVerificationSettingResp;

import java.io.Serializable;
import java.util.concurrent.TimeoutException;

/**
 * 登录确认页面
 *
 * <p>
 * 扫码得到主端上的二维码结果，通过extras包装参数传到本流程。
 */
public class ParseQrcodeResultActivity extends BaseUI {

    /**
     * Also serves as the subscriber key on EventBus, so the subscribe in registerEventObserver and
     * the unsubscribe in onDestroy must both use it.
     */
    private static final String TAG = "APP_USER_DEBUG_TAG_" + ParseQrcodeResultActivity.class.getSimpleName();

    /**
     * Extra keys written by start and read back by parseInitData; the type key carries the app id,
     * not a QR format.
     */
    private static final String EXTRA_QRCODE_TYPE = "qrcode_type";
    private static final String EXTRA_QRCODE_RESULT = "qrcode_result";

    /**
     * Request code for SettingPasswordActivity; onActivityResult reads the entered password under
     * this code and goes straight to confirmBind.
     */
    private static final int REQUEST_PASSWORD = 1;

    /**
     * 二维码结果信息
     */
    public static class QRCodeContent implements Serializable {

        /**
         * Gson fills these fields from the scanned JSON, so the field names are the JSON keys;
         * uuid is the link token sent by checkLinkToken and cancelLink, and the whole object is
         * handed to PrepareLinkHelper.
         */
        private String account;
        private String key;
        private String uuid;

        //for gson
        public QRCodeContent() {
        }

        public String getAccount() {
            return account;
        }

        public String getKey() {
            return key;
        }

        public String getUuid() {
            return uuid;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }

    private ImageView typeIcon;
    private ImageView deviceIcon;
    private TextView loginButton;
    private TextView deviceNameView;
    private TextView appNameView;
    private TextView ipView;
    private TextView locationView;
    /**
     * When the layout provides this view, showLoadingDialog and dismissWaitDialogAsync animate it
     * instead of the base class dialog.
     */
    private TypingAnimView loadingView;
    /**
     * Built once by showOverLimitDialog and reused; onActivityResult dismisses it after a
     * successful device removal.
     */
    private CommonDialog overLimitDialog;
    private View topLayout;

    /**
     * Null until parseInitData; onCreate only goes on to checkLinkToken when parsing left it
     * non-null.
     */
    private QRCodeContent linkContent;
    /**
     * First read from the extras, then overwritten by the checkLinkToken response; it picks the
     * password branch in proceedToBind and the icons in showDeviceInfo.
     */
    private int appId;
    private String email;
    /**
     * From the verification setting, fetched or cached; while bindPassword is empty a true value
     * sends the flow to the password screen.
     */
    private boolean hasPassword;
    /**
     * Password returned by SettingPasswordActivity or under request code 2; once non-empty,
     * needsPasswordSetup returns false and the password screen is skipped.
     */
    private String bindPassword;
    /**
     * When equal to "FROM_PAGE_DEVICE", even the silent verification fetch goes on into
     * proceedToBind.
     */
    private String fromPage;
    /**
     * Set by a successful verification fetch or when a user-started fetch falls back to the cached
     * setting; after that fetchVerificationSetting does nothing.
     */
    private boolean passwordFetched;
    /**
     * Set only by a successful checkLinkToken; while empty, confirmBind shows a failure toast and
     * closes the page.
     */
    private String linkCode;
    /**
     * Sequence number of the in-flight prepareLink request, 0 when none; cancelLink uses it to
     * cancel that request first.
     */
    private int pendingSeq;
    private Context appContext;
    private boolean supportKeyFile;// 主端支持密钥存放

    /**
     * Reset to 0 at the start of each confirmBind, so every bind attempt gets the same retry
     * budget.
     */
    private int retryCount;

    /**
     * Sends the prepared request and keeps its sequence number for cancelLink. Every outcome
     * clears pendingSeq and re-enables the button; success toasts and closes the page.
     */
    private void sendPrepareLink(PrepareLinkReq req) {
        pendingSeq = ReqManager.getInstance(CurrentUser.getUserId())
                .prepareLink(req,
                        new TcpReqObserver<Object>(false) {
                            @Override
                            public Object parseFromPB(Packet packet) {
                                return null;
                            }

                            @Override
                            public void onError(int code, Packet packet) {
                                pendingSeq = 0;
                                updateConfirmButtonAsync(true);
                                // The error text is looked up from the packet's cmd value through
                                // im.Error, not from code.
                                String message = UserSessionHelper.getErrorMessageByError(im.Error.forNumber(packet.getCmd()), true);
                                LogUtils.error(TAG, "confirmBind onError error " + code + " " + message);
                                // Code 2701 opens the over-limit dialog, which offers the device
                                // settings page, instead of a plain toast.
                                if (code == 2701) {
                                    showOverLimitDialog();
                                } else {
                                    PopTipUtils.showShortToast(message);
                                }
                            }

                            @Override
                            public void onException(Throwable e, boolean canRetry) {
                                pendingSeq = 0;
                                updateConfirmButtonAsync(true);
                                // Only network and timeout exceptions are retried, by resending
                                // the same req. The check runs before the increment, so counts 0
                                // through 3 retry: after the fourth resend retryCount is 4 and the
                                // next failure shows the toast.
                                if (retryCount <= 3 && (e instanceof NetErrorException || e instanceof RequestTimeoutException)) {
                                    retryCount++;
                                    LogUtils.debug(TAG, "retry bindPrepareLink count = " + retryCount);
                                    sendPrepareLink(req);
                                } else {
                                    String message = e.getLocalizedMessage();
                                    LogUtils.error(TAG, "confirmBind onException error " + message);


                                    // Falls back to the generic network string when the exception
                                    // has no message.
                                    PopTipUtils.showShortToast(TextUtils.isEmpty(message) ? getString(R.string.net_err) : message);
                                }
                            }

                            @Override
                            public void onSuccess(Object resp) {
                                LogUtils.debug(TAG, "bindPrepareLink success");
                                pendingSeq = 0;
                                updateConfirmButtonAsync(true);
                                PopTipUtils.showShortToast(appContext.getString(R.string.contact_send_success));
                                finish();
                            }
                        });
    }

    /**
     * Decision chain for a bind attempt. It is re-entered from the verification callbacks, so each
     * pass re-reads the updated fields and takes the next branch; the button stays disabled until
     * a callback re-enables it.
     */
    private void proceedToBind() {
        //防止重复点击，由结果重新控制
        updateConfirmButtonAsync(false);
        //手机相关的要检查密码，以及校验linkcode, 以及加载用户信息
        if (isNotWebAppId() && !passwordFetched) {
            // With the setting not yet known, fetch it with showError true; its success, or the
            // cached fallback, calls this method again with passwordFetched set.
            fetchVerificationSetting(true);
        } else if (isNotWebAppId() && needsPasswordSetup()) {
            // Password enabled but none entered yet: open the password screen, whose result
            // arrives in onActivityResult under REQUEST_PASSWORD.
            SettingPasswordActivity.startWithEmailForResult(this, 16, email
                    , 13, REQUEST_PASSWORD);
        } else {
            // Reached by app ids outside isNotWebAppId, such as 5, or once the password is
            // settled. If the earlier silent check failed or is still running, recheck and bind
            // when it succeeds.
            if (!hasLinkAppIdAndCode()) {
                checkLinkToken(true);
            } else {
                confirmBind();
            }
        }
    }

    /**
     * Both values come from a successful checkLinkToken; an app id from the extras with an empty
     * code still gives false.
     */
    private boolean hasLinkAppIdAndCode() {
        return appId > 0 && !TextUtils.isEmpty(linkCode);
    }

    /**
     * Drops the pending prepare request locally, then tells the server the token is cancelled. The
     * page closes only when that request succeeds; an error or exception shows a toast and keeps
     * the page open.
     */
    private void cancelLink() {
        if (pendingSeq != 0) {
            ReqManager.getInstance(CurrentUser.getUserId()).cancelRequest(pendingSeq);
        }
        CancelLinkReq req = CancelLinkReq.newBuilder()
                .setLinkToken(linkContent.getUuid())
                .build();
        ReqManager.getInstance(CurrentUser.getUserId()).cancelLink(req, new TcpReqObserver<Object>(true) {
            @Override
            public Object parseFromPB(Packet packet) {
                return null;
            }

            @Override
            public void onError(int code, Packet packet) {
                super.onError(code, packet);
                PopTipUtils.showShortToast(UserSessionHelper.getErrorMessageByCode(packet.getCmd()));
            }

            @Override
            public void onException(Throwable e, boolean canRetry) {
                PopTipUtils.showShortToastRes(R.string.server_err_after_try);
            }

            @Override
            public void onSuccess(Object resp) {
                finish();
            }
        });
    }

    /**
     * True only when the setting has a password enabled and none has been entered; an entered
     * password always wins.
     */
    private boolean needsPasswordSetup() {
        if (!TextUtils.isEmpty(bindPassword)) {
            return false;
        }
        return hasPassword;
    }

    //获取把uuid传给服务器，返回用于登录的各项内容
    private void checkLinkToken(boolean bindAfterCheck) {
        // Cleared first so a failed check does not leave an earlier value for PrepareLinkHelper.
        // On success the method stores the code, app id and key-file flag, prefetches the
        // verification setting quietly, fills the device views, and binds only when bindAfterCheck
        // is true (from proceedToBind, not from onCreate or device removal).
        supportKeyFile = false;
        ReqManager.getInstance(CurrentUser.getUserId()).checkLinkToken(linkContent.getUuid(),
                new TcpReqObserver<CheckLinkTokenResp>(true) {

                    @Override
                    public void onSuccess(CheckLinkTokenResp resp) {
                        // A null resp here means parseFromPB failed to decode the packet and
                        // returned null.
                        if (resp == null || TextUtils.isEmpty(resp.getLinkCode())) {
                            LogUtils.error(TAG, "checkLinkToken error resp == null || TextUtils.isEmpty(resp.getLinkCode())");
                            showBindError(getString(R.string.http_req_net_err));
                        } else {
                            linkCode = resp.getLinkCode();
                            appId = resp.getAppId();
                            supportKeyFile = resp.getSupportKeyFile();
                            if (TextUtils.isEmpty(linkCode)) {
                                LogUtils.error(TAG, "checkLinkToken error TextUtils.isEmpty(linkCode)");
                                showBindError(BaseApplication.getInstance().getString(R.string.http_req_net_err));
                                return;
                            }
                            // Silent prefetch: showError is false, so failures show no toast and
                            // success only continues into proceedToBind when fromPage is the
                            // device page.
                            fetchVerificationSetting(false);
                            LogUtils.debug(TAG, "checkLinkToken success");
                            // Runs after appId has been replaced, so the icons follow the server's
                            // app id rather than the one from the extras.
                            showDeviceInfo(resp.getPeerDevice());
                            if (bindAfterCheck) {
                                confirmBind();
                            }
                        }
                    }

                    @Override
                    public CheckLinkTokenResp parseFromPB(Packet packet) {
                        try {
                            return CheckLinkTokenResp.parseFrom(packet.getContent());
                        } catch (InvalidProtocolBufferException e) {
                            LogUtils.logException(e);
                        }
                        return null;
                    }

                    @Override
                    public void onError(int code, Packet packet) {
                        String message = UserSessionHelper.getErrorMessageByError(im.Error.forNumber(packet.getCmd()), true);
                        LogUtils.error(TAG, "checkLinkToken onError error " + code + " " + message);
                        // Re-enables the button that proceedToBind disabled, so the user can try
                        // again after the dialog.
                        updateConfirmButtonAsync(true);
                        if (code == 2701) {
                            showOverLimitDialog();
                        } else {
                            showBindError(message);
                        }
                    }

                    @Override
                    public void onException(Throwable throwable, boolean canRetry) {
                        updateConfirmButtonAsync(true);
                        String message = UserSessionHelper.getNetErrorMessage(getBaseContext(), throwable);
                        LogUtils.error(TAG, "checkLinkToken onException error " + message);
                        // Retryable failures and timeouts report a network error; any other
                        // exception reports an invalid QR code. Both dialogs close the page on OK.
                        if (canRetry || throwable instanceof TimeoutException) {
                            showBindError(getString(R.string.http_req_net_err));
                        } else {
                            showBindError(getString(R.string.qrcode_invalid));
                        }
                    }
                });
    }

    //根据检查得到的参数，满足条件时进行绑定
    private void confirmBind() {
        // Guard for the direct entries from checkLinkToken and onActivityResult: without a link
        // code nothing can be bound.
        if (TextUtils.isEmpty(linkCode)) {
            LogUtils.error(TAG, "confirmBind error TextUtils.isEmpty(linkCode)");
            PopTipUtils.showShortToastRes(R.string.bind_fail);
            finish();
            return;
        }
        showLoadingDialog();
        retryCount = 0;
        //link前检查是否自有信息是否加载，内部自动重新进入流程
        if (TextUtils.isEmpty(CurrentUser.getUserNick()) || TextUtils.isEmpty(CurrentUser.getUserAccount())) {
            fetchUserInfo();
        } else {
            prepareAndConfirmBind();
        }
    }

    /**
     * PrepareLinkHelper builds the request from the shared fields; a build error re-enables the
     * button and toasts, a result goes to sendPrepareLink.
     */
    private void prepareAndConfirmBind() {
        PrepareLinkHelper.requestPrepareLink(supportKeyFile, appId, hasPassword, bindPassword, linkCode, linkContent, new CallbackUtils.CodeResultCallback<PrepareLinkReq>() {
            @Override
            public void onError(int code) {
                LogUtils.error(TAG, "doConfirmBind AccountBindDataManager getPrepareLinkReq error " + code);
                updateConfirmButtonAsync(true);
                PopTipUtils.showShortToastRes(R.string.bind_fail);
            }

            @Override
            public void onResult(PrepareLinkReq prepareLinkReq) {
                LogUtils.debug(TAG, "doConfirmBind AccountBindDataManager getPrepareLinkReq success");
                sendPrepareLink(prepareLinkReq);
            }
        });
    }

    /**
     * Does nothing once passwordFetched is set. showError marks a user-started fetch (true)
     * against the silent prefetch (false). Success stores email and hasPassword and writes the
     * setting to UserAccountManager2, which tryUseCachedVerification later reads.
     */
    private void fetchVerificationSetting(final boolean showError) {
        if (passwordFetched) {
            return;
        }
        ReqManager.getInstance(CurrentUser.getUserId())
                .fetchVerificationSetting(new TcpReqObserver<GetVerificationSettingResp>(showError) {
                    @Override
                    public GetVerificationSettingResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                        return GetVerificationSettingResp.parseFrom(packet.getContent());
                    }

                    @Override
                    public void onSuccess(GetVerificationSettingResp resp) {
                        LogUtils.debug(TAG, "getPassword success");
                        passwordFetched = true;
                        email = resp.getEmail();
                        hasPassword = resp.getEnabled();
                        UserAccountManager2.getInstance().updateVerificationSetting(resp);
                        // A silent prefetch from another page only fills the fields; the flow
                        // continues only when the user pressed the button or the page was opened
                        // from the device page.
                        if (showError || TextUtils.equals(fromPage, "FROM_PAGE_DEVICE")) {
                            proceedToBind();
                        }
                    }

                    @Override
                    public void onError(int code, Packet packet) {
                        super.onError(code, packet);
                        updateConfirmButtonAsync(true);
                        LogUtils.error(TAG, "getPassword onError errCode = " + code);
                        // On failure the cached setting is tried. The bind continues only when the
                        // fetch was user-started and the cached password is enabled; otherwise the
                        // fields still hold the cached values and a toast appears only for
                        // user-started fetches.
                        if (tryUseCachedVerification(showError)) {
                            return;
                        }
                        if (showError) {
                            PopTipUtils.showShortToast(UserSessionHelper.getErrorMessageByCode(code));
                        }
                    }

                    @Override
                    public void onException(Throwable e, boolean canRetry) {
                        super.onException(e, canRetry);
                        updateConfirmButtonAsync(true);
                        LogUtils.error(TAG, "getPassword onException " + e.getMessage());
                        if (tryUseCachedVerification(showError)) {
                            return;
                        }
                        if (showError) {
                            PopTipUtils.showShortToast(UserSessionHelper.getErrorMessage(e));
                        }
                    }
                });
    }

    /**
     * Loads the user's own full profile when nick or account is missing locally; the response only
     * has to contain a user, and then the bind continues with prepareAndConfirmBind.
     */
    private void fetchUserInfo() {
        GetFullUserReq req = GetFullUserReq.newBuilder()
                .setUserId(((int) CurrentUser.getUserId()))
                .build();
        ReqManager.getInstance(CurrentUser.getUserId()).getFullUser(req, new TcpReqObserver<GetFullUserResp>(false) {
            @Override
            public GetFullUserResp parseFromPB(Packet packet) {
                GetFullUserResp getFullUserResp = null;
                try {
                    getFullUserResp = GetFullUserResp.parseFrom(packet.getContent());
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return getFullUserResp;
            }

            @Override
            public void onSuccess(GetFullUserResp data) {
                // A null here comes from a parse failure in parseFromPB; there is no retry, only a
                // toast and a re-enabled button.
                if (data == null || !data.hasUser()) {
                    updateConfirmButtonAsync(true);
                    LogUtils.error(TAG, "get server user info error");
                    PopTipUtils.showShortToastRes(R.string.appuser_neterror_retry_again_later);
                    return;
                }
                LogUtils.debug(TAG, "getUserInfo success");
                prepareAndConfirmBind();
            }


            @Override
            public void onError(int code, Packet packet) {
                super.onError(code, packet);
                LogUtils.error(TAG, "getUserInfo error code = " + code);
                updateConfirmButtonAsync(true);
            }

            @Override
            public void onException(Throwable e, boolean canRetry) {
                LogUtils.error(TAG, "getUserInfo onException " + UserSessionHelper.getErrorMessage(e));
                updateConfirmButtonAsync(true);
                PopTipUtils.showShortToastRes(R.string.appuser_neterror_retry_again_later);
                LogUtils.logException(e);
            }
        });
    }

    private void onConfirmClick(View view) {
        proceedToBind();
    }

    private void onCancelClick(View view) {
        cancelLink();
    }

    /**
     * Only action of the bind-failure dialog; every error shown that way ends the page.
     */
    private void onBindFailOk(DialogInterface dialogInterface, int i) {
        finish();
    }

    private void onOverLimitCancel(DialogInterface dialogInterface, int i) {
        finish();
    }

    /**
     * Opens the device list for removal; the over-limit dialog stays up until onActivityResult
     * dismisses it.
     */
    private void onOverLimitConfirm(DialogInterface dialogInterface, int i) {
        SettingDevicesActivity.startForBind(this);
    }

    /**
     * Uses the button's alpha as its state: 1f means enabled with the sign-in text, 0.4f means
     * disabled with empty text and the loading animation. The checks skip calls that would not
     * change the state, so repeated calls don't restart the loading view.
     */
    private void updateConfirmButton(boolean bindEnabled) {
        if (loginButton == null) {
            return;
        }
        if (bindEnabled && loginButton.getAlpha() != 1f) {
            loginButton.setText(R.string.sign_in);
            loginButton.setAlpha(1f);
            dismissWaitDialogAsync();
        } else if (!bindEnabled && loginButton.getAlpha() != 0.4f) {
            showLoadingDialog();
            loginButton.setText("");
            loginButton.setAlpha(0.4f);
        }
    }

    /**
     * App ids that need the password check before binding; it matches isSupportedAppId except for
     * 5, so id 5 goes straight to the token check and bind.
     */
    private boolean isNotWebAppId() {
        switch (appId) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 8:
            case 9:
            case 10:
            case 11:
                return true;
            default:
        }
        return false;
    }

    /**
     * Skipped for a destroyed activity. The dialog can't be cancelled and only gets an OK action,
     * which closes the page.
     */
    private void showBindError(String message) {
        if (!TeamUtils.isActivityDestroyed(this)) {
            new CommonDialog.Builder(this)
                    .setTitleRes(R.string.app_name)
                    .setMessageText(getString(R.string.bind_fail) + " " + message)
                    .setCancelable(false)
                    .setLeftButtonText(null, null)
                    .setRightButtonAction(R.string.ok, (dialog, which) -> onBindFailOk(dialog, which))
                    .show();
        }
    }

    /**
     * Built once and reused; the isShowing check keeps repeated 2701 errors from stacking dialogs.
     */
    private void showOverLimitDialog() {
        if (overLimitDialog == null) {
            overLimitDialog = new CommonDialog.Builder(this)
                    .setTitleRes(R.string.app_name)
                    .setMessageRes(R.string.bind_device_over_limit_tips)
                    .setLeftButtonRes(R.string.cancel, (dialog, which) -> onOverLimitCancel(dialog, which))
                    .setRightButtonAction(R.string.ok, (dialog, which) -> onOverLimitConfirm(dialog, which))
                    .build();
        }
        if (!overLimitDialog.isShowing()) {
            overLimitDialog.show();
        }
    }

    /**
     * NEW_TASK lets callers start the page from a non-activity context; CLEAR_TOP with SINGLE_TOP
     * removes activities above an existing instance of this page.
     */
    public static void start(Context context, int appId, String qrCodeResult, String fromPage) {
        Intent intent = new Intent(context, ParseQrcodeResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_QRCODE_RESULT, qrCodeResult);
        bundle.putInt(EXTRA_QRCODE_TYPE, appId);
        bundle.putString("EXTRA_FROM_PAGE", fromPage);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Topic and key must match the subscribe call in registerEventObserver.
     */
    private void unregisterEventObserver() {
        LogUtils.debug(TAG, "==unRegisterEventObserver==");
        EventBus.getInstance().unsubscribe("TCP_NTF_RS_23", TAG);
    }

    /**
     * Network callbacks may run off the main thread; runOnUiThread runs the update at once on the
     * UI thread and posts it otherwise.
     */
    private void updateConfirmButtonAsync(boolean bindEnabled) {
        runOnUiThread(() -> updateConfirmButton(bindEnabled));
    }

    /**
     * With the inline view present, it is shown and looped with a repeat count of
     * Integer.MAX_VALUE until dismissWaitDialogAsync cancels it.
     */
    @Override
    public void showLoadingDialog() {
        if (loadingView == null) {
            super.showLoadingDialog();
        } else {
            if (loadingView.getVisibility() != View.VISIBLE) {
                loadingView.setVisibility(View.VISIBLE);
            }
            if (!loadingView.isAnimating()) {
                loadingView.setRepeatCount(Integer.MAX_VALUE);
                loadingView.playTypingAnimation(2);
            }
        }
    }

    /**
     * Reverse of showLoadingDialog: stops the inline animation and hides the view, or falls back
     * to the base class dialog.
     */
    @Override
    public void dismissWaitDialogAsync() {
        if (loadingView == null) {
            super.dismissWaitDialogAsync();
        } else {
            if (loadingView.isAnimating()) {
                loadingView.cancelAnimation();
            }
            if (loadingView.getVisibility() != View.GONE) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected boolean useSwipe() {
        return false;
    }

    @Override
    protected void attachBaseContext(android.content.Context newBase) {
        setTextConfigType(-1);
        super.attachBaseContext(newBase);
    }

    /**
     * Gives the device icon an extra bottom margin of dp_20 for the app ids 3, 4, 5, 10 and 11 in
     * showDeviceInfo.
     */
    private void adjustDeviceIconMargin() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) deviceIcon.getLayoutParams();
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_20);
        deviceIcon.setLayoutParams(layoutParams);
    }
    /**
     * Returns true only when extras exist, the content is non-empty, the app id is supported, the
     * JSON parses to an object and its account is empty or matches. Every false path shows the
     * bind-failure dialog, whose OK closes the page.
     */
    private boolean parseInitData() {
        Bundle bundle = getIntent().getExtras();
        // Default message for missing extras, missing content or a null parse; only an account
        // mismatch replaces it.
        String message = getString(R.string.http_req_net_err);
        if (bundle != null) {
            appId = bundle.getInt(EXTRA_QRCODE_TYPE);
            fromPage = bundle.getString("EXTRA_FROM_PAGE");
            String content = bundle.getString(EXTRA_QRCODE_RESULT);
            LogUtils.debug(TAG, "initAndCheckData appId = " + appId);
            if (!TextUtils.isEmpty(content)) {
                // Unsupported ids end here with the error dialog, whose OK closes the page.
                if (!isSupportedAppId()) {
                    showBindError(message);
                    return false;
                }
                Gson gson = new GsonBuilder()
                        .disableHtmlEscaping()
                        .create();
                linkContent = gson.fromJson(content, QRCodeContent.class);
                if (linkContent != null) {
                    String linkAccount = linkContent.getAccount();
                    // An empty account accepts any user. Otherwise "+" is removed on both sides
                    // and only the account is trimmed: "+8612345 " becomes "8612345" and matches a
                    // nick of "+8612345".
                    if (TextUtils.isEmpty(linkAccount) || linkAccount.replace("+", "").trim().equals(CurrentUser.getUserNick().replace("+", ""))) {
                        return true;
                    } else {
                        message = getString(R.string.bind_invalid_account);
                    }
                }
            }
        }
        showBindError(message);
        return false;
    }

    /**
     * Sets the type and device icons by appId; ids not listed keep the layout's images. onCreate
     * calls it with null to show icons for the id from the extras, then checkLinkToken calls it
     * again with the peer device.
     */
    private void showDeviceInfo(final Device device) {
        //手机和网页的类型图分别处理
        switch (appId) {
            case 1:
            case 8:
                typeIcon.setImageResource(R.drawable.login_icon_phone);
                deviceIcon.setImageResource(R.drawable.login_device_apple);
                break;
            case 2:
            case 9:
                typeIcon.setImageResource(R.drawable.login_icon_phone);
                deviceIcon.setImageResource(R.drawable.login_device_android);
                break;
            case 3:
            case 10:
                typeIcon.setImageResource(R.drawable.login_user_from_pc_before);
                deviceIcon.setImageResource(R.drawable.login_device_mac);
                adjustDeviceIconMargin();
                break;
            case 4:
                typeIcon.setImageResource(R.drawable.login_user_from_pc_before);
                deviceIcon.setImageResource(R.drawable.login_device_windows);
                adjustDeviceIconMargin();
                break;
            case 5:
                typeIcon.setImageResource(R.drawable.login_user_from_pc_before);
                deviceIcon.setImageResource(R.drawable.login_device_web);
                adjustDeviceIconMargin();
                break;
            case 11:
                typeIcon.setImageResource(R.drawable.login_user_from_pc_before);
                deviceIcon.setImageResource(R.drawable.login_device_linux);
                adjustDeviceIconMargin();
                break;
            default:
        }
        // With no device only the icons change; the name, app, IP and location texts stay as they
        // are.
        if (device == null) {
            return;
        }
        deviceNameView.setText(device.getDeviceModel());
        appNameView.setText(device.getAppName());
        ipView.setText(device.getIp());
        locationView.setText(device.getIpAddress());
    }

    /**
     * App ids accepted by parseInitData; others end with the error dialog before any request is
     * sent.
     */
    private boolean isSupportedAppId() {
        switch (appId) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 8:
            case 9:
            case 10:
            case 11:
                return true;
            default:
                return false;
        }
    }
    /**
     * Fallback when the verification fetch fails: reads email and password flag from
     * UserAccountManager2. Only a user-started fetch with a cached enabled password marks the
     * setting known and re-enters proceedToBind, which then opens the password screen unless a
     * password was already given.
     */
    private boolean tryUseCachedVerification(boolean showError) {
        email = UserAccountManager2.getInstance().getEmail();
        hasPassword = UserAccountManager2.getInstance().isPasswordEnabled();
        if (showError && hasPassword) {
            passwordFetched = true;
            proceedToBind();
            return true;
        }
        return false;
    }

    /**
     * Subscribes to link-cancel notifications and also installs a one-time layout listener that
     * keeps the top layout clear of the login button.
     */
    private void registerEventObserver() {
        EventBus.EventCallback callback = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) {
                String target = String.valueOf(event.target);

                // Any payload that is not a Packet is treated as a failure and only shows a toast.
                if (!(event.payload instanceof Packet)) {
                    LogUtils.error(TAG, "event.eventType not MsgProtocol");
                    PopTipUtils.showShortToastRes(R.string.bind_fail);
                    return;
                }
                // Example: target "TCP_NTF_RS_23" leaves suffix "23", parsed to 23, which closes
                // the page; other numeric suffixes are only logged, and other targets show the
                // failure toast.
                if (target.startsWith("TCP_NTF_RS_")) {
                    String eventTypeString = target.substring("TCP_NTF_RS_".length());
                    if (TextUtils.isEmpty(eventTypeString)) {
                        PopTipUtils.showShortToastRes(R.string.bind_fail);
                        LogUtils.error(TAG, "onEvent error eventType == null");
                        return;
                    }
                    int type = Integer.parseInt(eventTypeString);
                    LogUtils.debug(TAG, "onEvent get " + type);
                    // 23: link cancelled notification
                    if (type == 23) {
                        LogUtils.debug(TAG, "onEvent get NotifType.LINK_CANCELLED_VALUE");
                        finish();
                    }
                } else {
                    PopTipUtils.showShortToastRes(R.string.bind_fail);
                }
            }

            @Override
            public void onObserverException(String errorMsg) {
                LogUtils.error(TAG, "observer exception " + errorMsg);
                PopTipUtils.showShortToast(errorMsg);
            }
        };

        EventBus.getInstance().subscribe("TCP_NTF_RS_23", TAG, true, callback);
            // Waits until both views have positive positions, then removes itself so it runs once.
            // With the button top at 900px, the layout bottom at 890px and dp_20 at 40px, distance
            // is -30 and the top layout moves up 30px; a positive distance leaves it in place.
            topLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int topBottom = topLayout.getBottom();
                    int confirmButtonTop = loginButton.getTop();
                    if (topBottom > 0 && confirmButtonTop > 0) {
                        topLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int distance = confirmButtonTop - topBottom - getResources().getDimensionPixelSize(R.dimen.dp_20);
                        if (distance < 0) {
                            topLayout.animate()
                                    .translationY(distance);
                        }
                    }
                }
            });
    }

    /**
     * A result without data re-enables the button and stops. Code 2 reads the removal flag and a
     * password: on success the over-limit dialog closes and the token is checked again without
     * binding. REQUEST_PASSWORD stores the password and calls confirmBind directly, skipping the
     * checks in proceedToBind.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            updateConfirmButtonAsync(true);
            return;
        }
        if (requestCode == 2) {
            boolean removeSuccess = data.getBooleanExtra("bind_result", false);
            bindPassword = data.getStringExtra("bind_password");
            if (removeSuccess) {
                if (overLimitDialog != null && overLimitDialog.isShowing()) {
                    overLimitDialog.dismiss();
                }
                checkLinkToken(false);
            } else {
                PopTipUtils.showShortToastRes(R.string.remove_bind_device_fail);
            }
        } else if (requestCode == REQUEST_PASSWORD) {
            bindPassword = data.getStringExtra("EXTRA_INPUT_PASSWORD");
            confirmBind();
        }
    }

    /**
     * The cancel request is sent, but the page closes at once through super, whatever that request
     * returns.
     */
    @Override
    public void onBackPressed() {
        cancelLink();
        super.onBackPressed();
    }

    /**
     * Views and click listeners are bound before parseInitData, so the buttons work even if
     * parsing fails. A parse failure returns early: no token check, no device info and no
     * subscription, and the error dialog is left to close the page.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_parse_qrcode_result);
        typeIcon = findViewById(R.id.icon_type);
        deviceIcon = findViewById(R.id.icon_device);
        loginButton = findViewById(R.id.btn_login_pc);
        deviceNameView = findViewById(R.id.device_name);
        appNameView = findViewById(R.id.application_name);
        ipView = findViewById(R.id.ip_name);
        locationView = findViewById(R.id.location_name);
        loadingView = findViewById(R.id.loading);
        topLayout = findView(R.id.layout_top);
        loginButton.setOnClickListener(this::onConfirmClick);
        View layoutDevice = findViewById(R.id.layout_device);
        findViewById(com.dorlalor.im.R.id.cancel).setOnClickListener(this::onCancelClick);
        layoutDevice.setBackground(ShapeDrawables.roundRectWithColorRes(20, R.color.color_909399_5));
        appContext = this;
        if (!parseInitData()) {
            return;
        }
        checkLinkToken(false);
        // checkLinkToken is async, so icons from the extras' app id appear now, and its success
        // later redraws them with the server's id and the device details.
        showDeviceInfo(null);
        registerEventObserver();
    }

    /**
     * Unsubscribes even when onCreate returned before subscribing.
     */
    @Override
    protected void onDestroy() {
        unregisterEventObserver();
        super.onDestroy();
    }
}
