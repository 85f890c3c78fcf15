/*
 * Completes a device link in which this phone logs in with an account handed over by another
 * device, starting from a QR payload passed in the Intent. The payload's uuid is first sent as an
 * auth token, and the activity then waits on the event bus for a link-prepared or link-cancelled
 * notification. A link-prepared notification is decrypted with the QR key into PrepareLinkData.
 * dealLinkData turns that data into identity and signed pre-key material, contact fields and
 * per-dialog key records. requestLinkDevice sends these in a link request, and on success the
 * account is saved locally before the main screen opens.
 */
package com.im.user.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.DialogKeyStore;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.signal.SignalManager;
import com.im.common.CustomException.NetErrorException;
import com.im.common.CustomException.RequestTimeoutException;
import com.im.common.CustomException.ResponseException;
import com.im.common.dialog.CommonDialog;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.view.TypingAnimView;
import com.im.main.MainActivity;
import com.im.user.PrepareLinkHelper;
import com.im.user.binddevice.BindDeviceQRcode;
import com.im.user.uinfo.UserInfoManager2;
import com.im.user.uinfo.util.UserSessionHelper;
import app.crypto.KeyPairBundle;
import app.crypto.RegisteredIdentity;
import app.user.callback.UserCallbacks;

import im.AuthResp;
import im.DialogKey;
import im.account.LinkDeviceReq;
import im.account.LinkDeviceResp;
import im.account.PrepareLinkData;
import im.notif.DeviceLinkPreparedNotif;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields below are filled step by step as the link progresses, so methods later in the flow
 * read values set by earlier ones; network and event callbacks update the text and waiting views.
 */
public class PCReverseBindLoginActivity extends NotCareFontActivity {
    
    private static final String TAG = "APP_USER_DEBUG_TAG_" + PCReverseBindLoginActivity.class.getSimpleName();
    /**
     * Set by dealLinkData from the link data's phone string and later passed to the account save;
     * with phoneNumber it stays empty when that string has no underscore.
     */
    private String countryCode;
    private String phoneNumber;
    /**
     * Extra key shared by newIntent, which writes the QR object, and readQrCodeFromIntent, which
     * reads it back.
     */
    private static final String PARAM_BIND_DEVICE_QRCODE = "param_bind_device_qrcode";
    /**
     * Counts link-request retries for this activity instance and is not reset anywhere here, so
     * the retry budget covers the whole activity lifetime.
     */
    private int retryCount;
    private TypingAnimView waitingView;
    private TextView contentView;
    /**
     * Kept for its base64 key, which is needed later to decrypt the link-prepared notification.
     */
    private BindDeviceQRcode qrCode;
    /**
     * The QR uuid, used both as the auth token in bindTokenFromPc and as the link token in the
     * link request.
     */
    private String bindUuid;
    /**
     * Remains null unless the link data carries a non-empty email.
     */
    private String email;

    @Override
    public void dismissLoadingDialog() {
        runOnUiThread(this::showWaiting);
    }

    @Override
    public void dismissWaitDialogAsync() {
        runOnUiThread(this::dismissWaitDialog);
    }

    private void dismissWaitDialog() {
        // Guards calls made before initViews ran, such as the one from onDestroy after onCreate
        // returned early on a bad QR payload.
        if (waitingView == null) {
            return;
        }
        waitingView.setVisibility(View.GONE);
        waitingView.stopTypingAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pcreverse_bind_login);
        LogUtils.error(TAG, "====onCreate===");
        // Without a uuid nothing can be sent, so the flow stops here with no handlers registered;
        // the dialog's OK button finishes the activity.
        if (!readQrCodeFromIntent()) {
            new CommonDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.group_data_error)
                    .setLeftButton(R.string.cancel, null)
                    .setRightButton(R.string.ok, this::finishActivity).show();
            return;
        }
        // Views are looked up before anything can update them, and handlers are subscribed before
        // the auth request is sent, so they are already in place for any notification that follows
        // it.
        initViews();
        registerEventHandlers();
        bindTokenFromPc();
    }

    /**
     * Exchanges the scanned uuid for an auth token; error 2701 means the device limit is reached.
     */
    private void bindTokenFromPc() {
        ReqManager.getInstance(-1L)
                .authWithToken(bindUuid, true, new TcpReqObserver<AuthResp>(true) {
                    @Override
                    public AuthResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                        return AuthResp.parseFrom(packet.getContent());
                    }

                    @Override
                    public void onSuccess(final AuthResp resp) {
                        // The auth result is stored in both managers; the link itself only
                        // continues later, when the link-prepared notification arrives through the
                        // event bus.
                        ReqManager.getInstance(-1L).handleAuthResp(resp);
                        UserInfoManager2.getInstance().setAuthResp(resp);
                        contentView.setText(R.string.bind_scan_pc_successed_tip);
                    }

                    @Override
                    public void onError(int errorCode, Packet packet) {
                        // The message text comes from the packet's cmd value, while the choice
                        // between dialog and toast below depends on errorCode.
                        im.Error error = im.Error.valueOf(packet.getCmd());
                        String errMsg = UserSessionHelper.getErrorMessageByError(error);
                        LogUtils.error(TAG, "bindTokenFromPC onError error " + errorCode + " " + errMsg);
                        contentView.setText(errMsg);
                        // For 2701 the dialog is not cancelable and its OK button finishes the
                        // activity; any other code only shows a toast, and the screen stays open
                        // with the message.
                        if (errorCode == 2701) {
                            new CommonDialog.Builder(PCReverseBindLoginActivity.this)
                                    .setTitle(R.string.app_name)
                                    .setMessage(R.string.bind_scan_pc_device_limit_exceed)
                                    .setCancelable(false)
                                    .setLeftButton(R.string.cancel, null)
                                    .setRightButton(R.string.ok, (dialog, which) -> finishActivity(dialog, which)).show();
                        } else {
                            PopTipUtils.showShortToast(errMsg);
                        }
                    }

                    @Override
                    public void onException(Throwable throwable, boolean isConnected) {
                        // Network failures do not finish the activity; the message stays visible
                        // in the text view.
                        String netErr = UserSessionHelper.getNetErrorMessage(PCReverseBindLoginActivity.this, throwable);
                        LogUtils.error(TAG, "bindTokenFromPC onException error " + netErr);
                        contentView.setText(netErr);
                        PopTipUtils.showShortToast(netErr);
                    }
                });
    }

    /**
     * Invoked with the decrypted link data. Keys are checked before anything else, so a bad
     * identity key ends the activity without any link request being sent.
     */
    private void dealLinkData(final PrepareLinkData linkData) {
        final RegisteredIdentity identityKey;
        KeyPairBundle signPreKey;
        try {
            identityKey = new RegisteredIdentity(linkData.getIkeyPair().toByteArray(), linkData.getIkeyVer());
            // A null signed pre-key is turned into an exception so that it shares the single catch
            // path below with a failing RegisteredIdentity constructor.
            if ((signPreKey = SignalManager.convertKeyParams(identityKey)) == null) {
                throw new Exception("sKeyModel is null");
            }
        } catch (Exception e) {
            LogUtils.error(TAG + "--", "PCReverseBindLoginActivity->dealLinkData: " + e.getMessage());
            dismissWaitDialogAsync();
            LogUtils.error(TAG, "signPreKey is null");
            PopTipUtils.showShortToastRes(R.string.group_data_error);
            finish();
            return;
        }

        countryCode = "";
        phoneNumber = "";
        if (!TextUtils.isEmpty(linkData.getPhone())) {
            // The phone comes as number and country code joined by an underscore: "5551234_1"
            // gives phoneNumber "5551234" and countryCode "1". Parts after the second are ignored,
            // and a string without an underscore leaves both empty.
            String[] ps = linkData.getPhone().split("_");
            if (ps.length > 1) {
                phoneNumber = ps[0];
                countryCode = ps[1];
            }
        }

        if (!TextUtils.isEmpty(linkData.getEmail())) {
            email = linkData.getEmail();
        }

        // If the same phone account is already registered here, the flow stops before any keys are
        // stored or sent.
        if (UserSessionHelper.isPhoneRegistered(countryCode, phoneNumber)) {
            PopTipUtils.showShortToastRes(R.string.account_already_login);
            finish();
            return;
        }
        final List<DialogKeyStore> dialogKeyStores = new ArrayList<>();
        // One store per dialog key, in the same order: the dialog id becomes the name and the key
        // version becomes updatedAt. With no dialog keys an empty list is passed on.
        for (int i = 0, len = linkData.getDialogKeysCount(); i < len; i++) {
            DialogKey dialogKey = linkData.getDialogKeys(i);
            byte[] key = dialogKey.getKey().toByteArray();

            DialogKeyStore dialogKeyStore = new DialogKeyStore();
            dialogKeyStore.setName(dialogKey.getDialogId());
            dialogKeyStore.setUpdatedAt(dialogKey.getKeyVer());
            dialogKeyStore.setKeyData(key);
            dialogKeyStores.add(dialogKeyStore);
        }
        requestLinkDevice(linkData, dialogKeyStores, identityKey, signPreKey);
    }

    /**
     * Builds the Intent that starts this activity; the QR object travels as a serializable extra
     * under PARAM_BIND_DEVICE_QRCODE.
     */
    public static Intent newIntent(Context packageContext,
                                   final BindDeviceQRcode qRcode) {
        Intent intent = new Intent(packageContext, PCReverseBindLoginActivity.class);
        intent.putExtra(PARAM_BIND_DEVICE_QRCODE, qRcode);
        return intent;
    }

    private boolean readQrCodeFromIntent() {
        // Returning false makes onCreate show the data-error dialog instead of starting the link.
        if (getIntent() == null || getIntent().getExtras() == null) return false;
        qrCode = (BindDeviceQRcode) getIntent().getExtras()
                .getSerializable(PARAM_BIND_DEVICE_QRCODE);
        // A missing QR object and an empty uuid are both rejected, because the uuid is the only
        // token the auth and link requests can use.
        if (qrCode == null || TextUtils.isEmpty(qrCode.getUuid())) {
            return false;
        }
        bindUuid = qrCode.getUuid();
        return true;
    }

    private void initViews() {
        contentView = findViewById(R.id.tv_content);
        waitingView = findViewById(R.id.waiting);
    }

    private void registerEventHandlers() {
        // One observer serves both notification types. It is subscribed under the static key,
        // which unregisterEventObserver uses to remove it.
        EventBus.EventCallback observer = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) {
                String eventType = String.valueOf(event.target);
                Object payload = event.payload;
                // A payload that is not a Packet only shows a failure toast; the activity stays
                // open and can still receive a later notification.
                if (!(payload instanceof Packet)) {
                    LogUtils.error(TAG, "event.eventType not MsgProtocol");
                    PopTipUtils.showShortToastRes(R.string.bind_fail);
                    return;
                }
                Packet msg = (Packet) payload;
                if (eventType.startsWith("TCP_NTF_RS_")) {
                    // the notification type number follows the "TCP_NTF_RS_" prefix
                    String type = eventType.substring(11);
                    if (TextUtils.isEmpty(type)) {
                        PopTipUtils.showShortToastRes(R.string.bind_fail);
                        LogUtils.error(TAG, "onEvent error eventType == null");
                        return;
                    }
                    // For the event "TCP_NTF_RS_21" the suffix "21" parses to 21, which selects
                    // the link-prepared branch.
                    int tmpId = Integer.parseInt(type);
                    LogUtils.debug(TAG, "onEvent get " + tmpId);
                    switch (tmpId) {
                        case 21:
                            LogUtils.debug(TAG, "onEvent get NotifType.DEVICE_LINK_PREPARED_VALUE");
                            try {
                                // The text change is posted to the UI thread before the payload is
                                // parsed, so the user sees the logging-in state while decryption
                                // runs.
                                runOnUiThread(() -> showLoggingIn());
                                dismissLoadingDialog();
                                DeviceLinkPreparedNotif obj = DeviceLinkPreparedNotif.parseFrom(msg.getContent());
                                if (obj == null) {
                                    dismissWaitDialogAsync();
                                    LogUtils.error(TAG, "onEvent error get NotifType.DEVICE_LINK_PREPARED_VALUE and data error");
                                    PopTipUtils.showShortToastRes(R.string.bind_fail);
                                    finish();
                                    return;
                                }

                                // The QR key is base64-decoded without line wrapping and used with
                                // the notification's cipher bytes and byFile flag. The helper
                                // either yields PrepareLinkData for dealLinkData or reports an
                                // error code that ends the activity.
                                PrepareLinkHelper.parsePrepareLinkData(obj.getByFile(), obj.getCipher().toByteArray(), Base64.decode(qrCode.getKey(), Base64.NO_WRAP),
                                        new CallbackUtils.CodeResultCallback<PrepareLinkData>() {
                                            @Override
                                            public void onError(int errorCode) {
                                                dismissWaitDialogAsync();
                                                LogUtils.error(TAG, "bind_fail onEvent error get DEVICE_LINK_PREPARED_VALUE and data error, errorCode:" + errorCode);
                                                PopTipUtils.showShortToastRes(R.string.bind_fail);
                                                finish();
                                            }

                                            @Override
                                            public void onResult(PrepareLinkData data) {
                                                dealLinkData(data);
                                            }
                                        });
                            } catch (Exception e) {
                                PopTipUtils.showShortToastRes(R.string.bind_fail);
                                dismissWaitDialogAsync();
                                LogUtils.logException(e);
                                finish();
                            }
                            break;
                        // A link-cancelled notification ends the activity right away.
                        case 23:
                            LogUtils.debug(TAG, "onEvent get NotifType.LINK_CANCELLED_VALUE");
                            PopTipUtils.showShortToastRes(R.string.bind_scan_pc_cancel_tip);
                            finish();
                            break;
                        // Other types only show a toast; the activity keeps waiting.
                        default:
                            PopTipUtils.showShortToastRes(R.string.server_err_after_try);
                            LogUtils.debug(TAG, "not support group msg " + type);
                            break;
                    }
                } else {
                    // Events whose name lacks the notification prefix are reported as a failed
                    // bind without closing the screen.
                    PopTipUtils.showShortToastRes(R.string.bind_fail);
                }
            }

            private void showLoggingIn() {
                contentView.setText(R.string.logging_in);
            }

            @Override
            public void onObserverException(String errMsg) {
                LogUtils.error(TAG, "observer exception " + errMsg);
                PopTipUtils.showShortToast(errMsg);
            }
        };
        // The true flag is passed for both subscriptions; both use the same key, so one
        // unsubscribe per event name removes them.
        EventBus.getInstance().
                subscribe("TCP_NTF_RS_21", key, true, observer);
        EventBus.getInstance().
                subscribe("TCP_NTF_RS_23", key, true, observer);
    }

    /**
     * Signature matches the dialog button listener, so it can be passed directly as a method
     * reference.
     */
    private void finishActivity(DialogInterface dialog, int which) {
        finish();
    }

    private void showWaiting() {
        if (waitingView == null) return;
        waitingView.setVisibility(View.VISIBLE);
        waitingView.playTypingAnimation(2);
    }

    /**
     * Submits the link request; network errors and timeouts are retried a limited number of times.
     */
    private void submitLinkDevice(final LinkDeviceReq req, final List<DialogKeyStore> dialogKeyStores, final RegisteredIdentity identityKey,
                                  final KeyPairBundle signedPreKey, final PrepareLinkData linkData) {
        // All arguments are passed through unchanged, so a retry resends the exact same request
        // and later saves the same key material.
        ReqManager.getInstance(-1L)
                .linkDevice(req, new TcpReqObserver<LinkDeviceResp>(false) {
                    @Override
                    public void onSuccess(LinkDeviceResp resp) {
                        // parseFromPB returns null for a malformed body, so a null here means the
                        // response could not be parsed; a response without a user is treated the
                        // same way.
                        if (resp == null || !resp.hasUser()) {
                            dismissWaitDialogAsync();
                            LogUtils.error(TAG, "submit error resp == null || !resp.hasUser()");
                            PopTipUtils.showShortToastRes(R.string.server_err_after_try);
                            finish();
                            return;
                        }

                        // Persists the user together with the dialog keys, identity and signed
                        // pre-key, the contact fields gathered in dealLinkData, and the device id
                        // and key versions from the response.
                        UserSessionHelper.saveAccountDataDefaultFlags(resp.getUser(), dialogKeyStores, identityKey, signedPreKey, linkData, phoneNumber, countryCode,
                                email, resp.getDeviceId(), resp.getSkeyVer(), linkData.getIkeyVer(), null, false, new UserCallbacks.ActionCallback() {
                                    @Override
                                    public void onError(ResponseException exception) {
                                        String errMsg = UserSessionHelper.getErrorMessage(exception);
                                        LogUtils.error(TAG, "save info error " + errMsg);
                                        dismissWaitDialogAsync();
                                        PopTipUtils.showShortToast(errMsg);
                                        finish();
                                    }

                                    @Override
                                    public void onSuccess() {
                                        dismissWaitDialogAsync();
                                        // While the inherited dbErrorDialogShowing flag is set,
                                        // the activity stays open and does not navigate to the
                                        // main screen.
                                        if (!dbErrorDialogShowing) {
                                            MainActivity.startMainAfterLogin(PCReverseBindLoginActivity.this);
                                            LogUtils.debug(TAG, "bindSubmit send event USER_ALREADY_LOGINED_NEED_FINISH");
                                            // The named event is posted under the new user's id
                                            // after the main screen is started.
                                            AppEventPoster.postNamedEvent(resp.getUser().getUserId(),
                                                    "USER_ALREADY_LOGINED_NEED_FINISH", null);
                                            finish();
                                        }
                                    }
                                });
                    }

                    @Override
                    public LinkDeviceResp parseFromPB(Packet packet) {
                        // Parse failures are logged and turned into a null result instead of being
                        // thrown.
                        LinkDeviceResp resp = null;
                        try {
                            resp = LinkDeviceResp.parseFrom(packet.getContent());
                        } catch (final InvalidProtocolBufferException e) {
                            LogUtils.logException(e);
                        }
                        return resp;
                    }

                    @Override
                    public void onError(int errorCode, Packet packet) {
                        dismissWaitDialogAsync();
                        // As in bindTokenFromPc, the message text is looked up from the packet's
                        // cmd value; every server error here ends the activity.
                        im.Error error = im.Error.forNumber(packet.getCmd());
                        String errMsg = UserSessionHelper.getErrorMessageByError(error);
                        LogUtils.error(TAG, "submit onError error " + errorCode + " " + errMsg);
                        PopTipUtils.showShortToast(errMsg);
                        finish();
                    }

                    @Override
                    public void onException(Throwable exception, boolean canRetry) {
                        // Only network errors and timeouts are retried. Starting from 0, retries
                        // happen at counts 0, 1, 2 and 3, so at most four retries follow the first
                        // attempt; a failure at count 4, or any other exception type, ends the
                        // activity.
                        if (retryCount <= 3 && (exception instanceof NetErrorException
                                || exception instanceof RequestTimeoutException)) {
                            LogUtils.debug(TAG, "retry linkDevice count = " + retryCount);
                            retryCount++;
                            submitLinkDevice(req, dialogKeyStores, identityKey, signedPreKey, linkData);
                        } else {
                            dismissWaitDialogAsync();
                            // The exception's own message is preferred, with the generic network
                            // error text as the fallback when it is empty.
                            String errMsg = exception.getLocalizedMessage();
                            if (TextUtils.isEmpty(errMsg)) {
                                errMsg = getString(R.string.net_err);
                            }
                            LogUtils.error(TAG, "submit onException error " + errMsg);
                            PopTipUtils.showShortToast(errMsg);
                            finish();
                        }
                    }
                });
    }

    private void requestLinkDevice(final PrepareLinkData linkData, final List<DialogKeyStore> dialogKeyStores, final RegisteredIdentity identityKey, final KeyPairBundle signedPreKey) {
        // A link code is required to build the request; without it the user is asked to retry and
        // the activity finishes.
        if (linkData == null || TextUtils.isEmpty(linkData.getLinkCode())) {
            PopTipUtils.showShortToastRes(R.string.bind_data_error_retry);
            finish();
            return;
        }
        // The signed pre-key's public key and its getBytes output are sent as the skey fields, and
        // bindUuid ties the request back to the scanned QR.
        LinkDeviceReq req = LinkDeviceReq.newBuilder()
                .setLinkCode(linkData.getLinkCode())
                .setInviterDeviceId(linkData.getInviterDeviceId())
                .setOffset(linkData.getOffset())
                .setSkeyPk(ByteString.copyFrom(signedPreKey.getPublicKey()))
                .setSkeySign(ByteString.copyFrom(signedPreKey.getBytes()))
                .setUserId(linkData.getUserId())
                .setLinkToken(bindUuid)
                .build();
        submitLinkDevice(req, dialogKeyStores, identityKey, signedPreKey, linkData);
    }

    @Override
    protected void onDestroy() {
        // The waiting view is hidden and pending callbacks are cleared before the event
        // subscriptions are removed and the superclass tears down.
        dismissWaitDialogAsync();
        UserSessionHelper.clearPendingCallback();
        unregisterEventObserver();
        super.onDestroy();
    }

    /**
     * Static, so the subscribe and unsubscribe calls of every instance use the same key.
     */
    private static final String key = EventBus.makeKey(PCReverseBindLoginActivity.class, "registerEventObserver");

    private void unregisterEventObserver() {
        LogUtils.debug(TAG, "==unRegisterEventObserver==");
        EventBus.getInstance().unsubscribe("TCP_NTF_RS_21", key);
        EventBus.getInstance().unsubscribe("TCP_NTF_RS_23", key);
    }
}
