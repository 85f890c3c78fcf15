/*
 * Turns scanned QR code text into an action: a pairing or login result page, a group join, a
 * contact card, a network configuration update, or a dialog showing the raw text. scanBitmap
 * decodes an image on a worker thread and passes the text to handleResult, which finds a live
 * activity and calls parseContent. parseContent tries the formats in a fixed order: a web JSON
 * payload, device-binding JSON, URL-decoded uuid JSON, then an app link. It reports through
 * ResultCallback with code 1 when handled, 2 when nothing matched, and 3 from its check-only
 * branches. The static processing flag stops a second bitmap scan from starting while one is
 * pending.
 */
package com.im.common.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.UiThread;

import com.zenlenix.BaseActivity;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LinkPatterns;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.TaskRunner;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.group.ui.GroupJoinByLinkDialog;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.recent.MessageTarget;
import com.im.chat.topic.ui.TopicListAct;
import com.im.common.activity.ActivityStack;
import com.im.common.activity.BaseUI;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpClient;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.string.LinkHandler;
import com.im.common.util.OverlayPermissionHelper;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.contact.ui.usercard.UsercardActivity;
import com.im.contact.ui.UsercardNavigator;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.im.main.MyApplication;
import com.im.model.ServerData.ServerData_searchUser;
import com.im.model.webTranspond.ScanQRCodeData;
import com.im.setting.screenlock.LockManager;
import com.im.user.binddevice.BindDeviceQRcode;
import com.im.user.login.PCReverseBindLoginActivity;
import com.im.user.uinfo.UserAccountManager2;

import im.ServerConfig;
import im.group.GetGroupByTokenResp;

import java.net.URLDecoder;
import java.util.regex.Matcher;

/**
 * 二维码扫码结果处理。
 */
public class QrCodeHandler {
    public static final String TAG = "QR_TAG";

    /**
     * Set while a bitmap scan is queued or running, and cleared in both onResult and
     * onInterrupted. Only scanBitmap and isProcessing read it, so direct handleResult calls are
     * not gated by it.
     */
    private static boolean processing;

    /**
     * Decodes the bitmap off the main thread under a loading dialog and passes non-empty text to
     * handleResult. An empty or non-string decode result shows the no-QR-code toast instead. A
     * call made while an earlier scan is still pending returns at once with no feedback.
     */
    public static void scanBitmap(boolean needCloseAfterScan, Bitmap bitmap, boolean checkOnly) {
        if (processing) {
            return;
        }

        // Set before the task is queued, so a second request during decoding is ignored.
        processing = true;
        PopTipUtils.showDefaultLoadingDialog();

        TaskRunner.execute(new TaskRunner.TaskCallback(1) {
            @Override
            public void onInterrupted(Object obj) {
                // On interruption the loading dialog is dismissed and the flag cleared, with no
                // toast.
                PopTipUtils.dismissLoadingDialogAsync();
                processing = false;
            }

            @Override
            public Object run(Object param) throws InterruptedException {
                return QrCodeUtil.decodeQrFromBitmap(bitmap);
            }

            @Override
            public void onResult(Object data) {
                PopTipUtils.dismissLoadingDialogAsync();

                // The activity is read again when the result arrives, because the screen that
                // started the scan may have finished while decoding ran. If no activity is alive,
                // the result is dropped silently.
                BaseActivity baseAct = BaseActivity.instance;
                if (baseAct != null && !baseAct.isFinishing()) {
                    if (data instanceof String) {
                        String result = (String) data;

                        if (!TextUtils.isEmpty(result)) {
                            handleResult(baseAct, result, needCloseAfterScan, checkOnly);
                        } else {
                            PopTipUtils.showShortToast(baseAct.getString(R.string.qrcode_no_exist));
                        }
                    } else {
                        PopTipUtils.showShortToast(baseAct.getString(R.string.qrcode_no_exist));
                    }
                }
                // Cleared on every path of onResult, including when no activity was alive, so
                // later scans are not blocked.
                processing = false;
            }
        });
    }

    /**
     * 打开对方名片
     *
     * @param mContext 上下文
     * @param userId   用户ID
     * @param refererId 来源ID
     * @param refererProductData 来源标记
     */
    private static void openContactCard(Context mContext, long userId, String refererId, String refererProductData
            , ResultCallback callback) {
        // Each exit reports code 1. Only an invalid id, destroyed mode or a failed load carries
        // error text. A userId of 0 or below is rejected before any lookup. The current user and
        // existing contacts open the card at once through UsercardNavigator; anyone else is loaded
        // first.
        if (userId < 1 || LockManager.getInstance().isDestroyedMode()) {
            LogUtils.error(TAG, "getContactInfoById : error userId < 1");
            String error = ApplicationUtil.getResString(R.string.common_data_error);
            if (callback != null) {
                callback.onResult(1, error);
            }
            return;
        } else if (userId == CurrentUser.getUserId()) {
            if (callback != null) {
                callback.onResult(1, "");
            }
            UsercardNavigator.start(mContext, userId, refererId, refererProductData);
            return;
        } else if (ContactManager.getInstance(CurrentUser.getUserId()).getContactByUserId(userId) != null) {
            if (callback != null) {
                callback.onResult(1, "");
            }
            UsercardNavigator.start(mContext, userId, refererId, refererProductData);
            return;
        }

        // The card is opened through UsercardActivity only from onLoaded. onCanceled reports empty
        // text, so a cancelled load shows no toast.
        ContactManager.getInstance(CurrentUser.getUserId()).loadContactWithCallback(CurrentUser.getUserId(), userId, null
                , true, new ContactManager.ContactLoadCallback() {
            @Override
            public void onLoaded(ContactBean data, Object extraData) {
                if (callback != null) {
                    callback.onResult(1, "");
                }
                UsercardActivity.startUsercard(mContext, userId, refererId, refererProductData);
            }

            @Override
            public void onError(String errMsg) {
                String error = ApplicationUtil.getResString(R.string.common_data_error);
                if (callback != null) {
                    callback.onResult(1, error);
                }
            }

            @Override
            public void onCanceled() {
                LogUtils.error(TAG, "getContactInfoById : onCanceled");
                if (callback != null) {
                    callback.onResult(1, "");
                }
            }
        });

    }

    /**
     * 使用Token加入群聊
     *
     * @param mContext  上下文
     * @param token 加群所需token
     */
    private static void joinGroupByToken(Context mContext, String token, ResultCallback callback) {
        // An empty token or destroyed mode fails before any request is sent. Server errors,
        // exceptions, cancellation and a response without a group each report code 1 with their
        // text, which handleScanResult then toasts.
        if (TextUtils.isEmpty(token) || LockManager.getInstance().isDestroyedMode()) {
            LogUtils.error(TAG, "getGroupInfoByToken: error TextUtils.isEmpty(token)");
            String error = ApplicationUtil.getResString(R.string.common_data_error);
            if (callback != null) {
                callback.onResult(1, error);
            }
            return;
        }
        ReqManager.getInstance(CurrentUser.getUserId()).getGroupByToken(token,
                new TcpReqObserver(true) {
                    @Override
                    public Object parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                        // A payload that fails to parse is logged and returned as null. onSuccess
                        // turns that null into the network-unavailable message instead of
                        // throwing.
                        GetGroupByTokenResp resp = null;
                        try {
                            resp = GetGroupByTokenResp.parseFrom(packet.getContent());
                        } catch (InvalidProtocolBufferException e) {
                            LogUtils.error(TAG, "getGroupInfoByToken parseFromPB: error " + e.getMessage());
                        }
                        return resp;
                    }

                    @Override
                    public void onSuccess(Object o) {
                        final GetGroupByTokenResp resp = (GetGroupByTokenResp) o;

                        if (resp == null || !resp.hasGroup()) {
                            String error = ApplicationUtil.getResString(R.string.network_is_not_available);
                            if (callback != null) {
                                callback.onResult(1, error);
                            }
                            return;
                        }

                        // Showing dialogs and starting activities both happen on the main thread,
                        // so the rest of the handling is posted there.
                        ApplicationUtil.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                // When the scan screen is on top, the activity beneath it is used
                                // instead, so the join dialog or chat opens over the screen that
                                // launched the scan. A missing or dying top activity falls back to
                                // BaseActivity.instance.
                                Activity act = ActivityStack.getInstance().getTopActivity();
                                if (act instanceof ScanCodeActivity) {
                                    act = ActivityStack.getInstance().getPreviousTop();
                                } else if (act == null || OverlayPermissionHelper.isActivityFinishedOrDestroyed(act)) {
                                    act = BaseActivity.instance;
                                }

                                // If no usable activity remains, only a toast is shown and the
                                // callback is not called, so the scan screen stays open.
                                if (act == null || OverlayPermissionHelper.isActivityFinishedOrDestroyed(act)) {
                                    LogUtils.error(TAG, "getGroupInfoByToken onSuccess: act == null || ActivityUtil.isActivityFinished(act), act: " + act);
                                    PopTipUtils.showShortToastRes(R.string.common_data_error);
                                    return;
                                }

                                //未入群
                                if (!resp.getJoined()) {
                                    GroupJoinByLinkDialog dialog = new GroupJoinByLinkDialog(act, token, resp);
                                    dialog.show();
                                    //已入群则跳转
                                } else {
                                    // An already joined group opens its topic list when topics are
                                    // supported, and its chat otherwise.
                                    if (resp.getGroup().getSupportTopic()) {
                                        Intent intent = TopicListAct.createIntent(act, resp.getGroup().getGroupId(), false);
                                        act.startActivity(intent);
                                    } else {
                                        MessageTarget target = new MessageTarget(resp.getGroup().getGroupId(), true);
                                        ((BaseUI) act).openChatActivity(userId, MainActivity.class, target, true);
                                    }
                                }
                                if (callback != null) {
                                    callback.onResult(1, "");
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(int i, Packet content) {
                        // The packet's command value is mapped to an im.Error to pick a localized
                        // group error text.
                        String text = TeamUtils.getErrorText(im.Error.valueOf(content.getCmd()));
                        LogUtils.error(TAG, "groupViewInvitedToken error " + i + " " + text);
                        if (callback != null) {
                            callback.onResult(1, text);
                        }
                    }

                    @Override
                    public void onException(Throwable content, boolean isExecutiveException) {
                        String text = TeamUtils.getErrorMessageForThrowable(null, content);
                        LogUtils.error(TAG, "groupViewInvitedToken onException error " + text);
                        if (callback != null) {
                            callback.onResult(1, text);
                        }
                    }

                    @Override
                    public void onCanceled() {
                        if (callback != null) {
                            callback.onResult(1, "");
                        }
                    }
                }.setNeedCancelLogic(true));
    }

    /**
     * Reports whether a bitmap scan from scanBitmap is still pending.
     */
    public static boolean isProcessing() {
        return processing;
    }

    /**
     * 弹出登录二维码已过期的窗口
     */
    private static void showLoginErrorDialog(Context context) {
        LoginErrorDialog dialog = new LoginErrorDialog(context);
        dialog.show();
    }

    /**
     * Shows the raw-text dialog. When the dialog asks for the activity to close, the first
     * ScanCodeActivity on the stack is finished. Otherwise, a scan screen passed as context
     * restarts its preview so scanning can continue.
     */
    private static void showOtherQrcodeDialog(Context context, String code, boolean isLinkType, String link,
                                              boolean needCloseAfterCancel) {
        ShowOtherQrcodeDialog.show(context, code, isLinkType, link, needCloseAfterCancel,
                new ShowOtherQrcodeDialog.ResultCallback() {

                    @Override
                    public void onResult(boolean needCloseActivity) {
                        if (needCloseActivity) {
                            ActivityStack.getInstance().finishFirstOfClass(ScanCodeActivity.class);
                        } else {
                            if (context instanceof ScanCodeActivity) {
                                ((ScanCodeActivity) context).restartPreview();
                            }
                        }
                    }
                });
    }

    /**
     * With needCloseAfterCancel false, the text is URL-decoded for display and the first URL found
     * in it becomes the link. With it true, the raw text is shown without link detection. A
     * decoding failure keeps the undecoded text.
     */
    public static void parseQrText(Context context, String qrcode, boolean needCloseAfterCancel) {
        boolean isLinkType = false;
        String link = "";

        String qrcodeUrl = qrcode;
        if (!needCloseAfterCancel) {
            try {
                qrcodeUrl = URLDecoder.decode(qrcode, "UTF-8");
            } catch (Exception e) {
                LogUtils.error(TAG, "URLDecoder parse error");
            }

            // 去掉汉字，以空格取代
            String nolink = qrcode.replaceAll("[\\u4e00-\\u9fa5]", " ");

            // Matching runs on the raw, undecoded text, so a percent-encoded URL is matched in its
            // encoded form. Each ideograph becomes exactly one space, so match positions line up
            // with nolink for the substring below.
            Matcher matcher = LinkPatterns.URL_PATTERN.matcher(nolink);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                int len = end - start;
                // Zero-length matches are skipped, and only the first non-empty match is used.
                if (len > 0) {
                    link = nolink.substring(start, end);
                    isLinkType = true;
                    break;
                }
            }
        }

        // Copied into final locals because the lambda below can only capture effectively final
        // variables, and isLinkType, link and qrcodeUrl are all reassigned above.
        final String content = qrcodeUrl;
        final boolean showLinkType = isLinkType;
        final String linkString = link;
        final boolean needClose = needCloseAfterCancel;

        ApplicationUtil.runOnMain(() -> showOtherQrcodeDialog(context, content, showLinkType, linkString, needClose));
    }

    @UiThread
    public static void handleResult(Context context, String code, boolean needCloseAfterScan, boolean checkOnly) {
        // Same as handleScanResult with no vcode, so ParseQrcodeResultActivity.start receives null
        // for it.
        handleScanResult(context, code, needCloseAfterScan, checkOnly, null);
    }

    @UiThread
    public static void handleScanResult(Context context, String code, boolean needCloseAfterScan,
            boolean checkOnly, String vcode) {
        // The given context is used when it is a BaseActivity; otherwise the current app-wide
        // instance is used. If neither is alive, the method stops silently.
        final BaseActivity curAct;
        if (context instanceof BaseActivity) {
            curAct = (BaseActivity) context;
        } else {
            curAct = BaseActivity.instance;
        }
        if (curAct == null || curAct.isFinishing()) {
            return;
        }

        if (TextUtils.isEmpty(code)) {
            PopTipUtils.showShortToast(curAct.getString(R.string.qrcode_no_exist));
            return;
        }

        final String content = code;
        final boolean needClose = needCloseAfterScan;

        // The callback checks the activity again, because parseContent may answer later from a
        // network or contact-load callback, after the screen has gone.
        parseContent(curAct, code, vcode, new ResultCallback() {
            @Override
            public void onResult(int resultCode, String errorText) {
                if (curAct == null || curAct.isFinishing()) {
                    return;
                }

                // Non-empty error text is toasted before the code is acted on, so code 1 with text
                // means handled with an error.
                if (!TextUtils.isEmpty(errorText)) {
                    PopTipUtils.showShortToast(errorText);
                }

                //无法匹配二维码，展示二维码文字的弹层
                if (resultCode == 2) {
                    // Passing false turns on URL decoding and link detection in the text dialog.
                    parseQrText(curAct, content, false);
                }

                //弹出登录二维码过期的弹层窗口
                if (resultCode == 3) {
                    showLoginErrorDialogOnUi(curAct);
                }

                //处理完成，关闭扫码页
                if (needClose && (curAct instanceof ScanCodeActivity) && resultCode == 1) {
                    // Codes 2 and 3 leave the scan screen open for their dialogs, and a context
                    // that is not a ScanCodeActivity is never closed here.
                    ActivityStack.getInstance().finishFirstOfClass(ScanCodeActivity.class);
                }
            }
        }, checkOnly);
    }

    private static void showLoginErrorDialogOnUi(Context curAct) {
        ApplicationUtil.runOnMain(() -> showLoginErrorDialog(curAct));
    }



    /**
     * @param content    要解析的内容
     * @param callback   解析结果回调
     */
    public static void parseContent(BaseActivity activity, String content,
                                    String vcode, ResultCallback callback, boolean checkOnly) {
        // Network configuration codes, text starting with the sc/ scheme, skip all JSON parsing
        // and always end with code 1.
        if (!TextUtils.isEmpty(content) && LinkHandler.startsWithScheme(content, "sc/")) {
            processNetConfig(content, callback);
            return;
        }

        LogUtils.error(TAG, "parseContent " + content);
        // HTML escaping is disabled so that characters such as <, >, & and = in re-serialized
        // payloads reach the result page unchanged.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();

        // type records the first format that matched, and ret is the code passed to
        // ParseQrcodeResultActivity: 5 for web, 2 for mobile, 4 for PC. qrJson carries the
        // normalized payload from one stage to the next.
        QRCODE_TYPE type = QRCODE_TYPE.NONE;
        String qrJson = content;
        int ret = 0;
        try {
            // A JSON object whose type is web, in any letter case, is re-serialized for the result
            // page. Text that is not JSON throws here and is ignored, so the next stages can try
            // it.
            ScanQRCodeData data = gson.fromJson(content, ScanQRCodeData.class);
            if (data.getType() != null && data.getType().equalsIgnoreCase("web")) {
                type = QRCODE_TYPE.WEB;
                ret = 5;
                qrJson = gson.toJson(data);
            }
        } catch (Exception e) {
        }

        try {
            if (type == QRCODE_TYPE.NONE) {
                LogUtils.debug(TAG, "qr code type is none");
                //parse device bind qrcode
                BindDeviceQRcode bdQrcode;
                // Raw JSON is tried first and URL-decoded JSON second. If both fail, the outer
                // catch logs the error and parsing continues with the next stage.
                try {
                    bdQrcode = gson.fromJson(qrJson, BindDeviceQRcode.class);
                } catch (Exception e) {
                    bdQrcode = gson.fromJson(URLDecoder.decode(qrJson, "UTF-8"), BindDeviceQRcode.class);
                }
                // PC codes always end parsing here. With checkOnly set, they open the reverse-bind
                // login screen with code 1. Otherwise a reply, the already-logged-in message, is
                // sent only when a session is logged in.
                if (bdQrcode.getType() != null && bdQrcode.getType().equalsIgnoreCase("PC")) {
                    if (checkOnly) {
                        LogUtils.debug(TAG, "start PCReverseBindLoginActivity");
                        activity.startActivity(PCReverseBindLoginActivity.newIntent(activity, bdQrcode));
                        if (callback != null) {
                            callback.onResult(1, "");
                        }
                    } else {
                        if (UserAccountManager2.getInstance().isSessionLoggedIn()) {
                            LogUtils.error(TAG, "already login");
                            String msg = activity.getString(R.string.bind_scan_pc_already_logined);
                            if (callback != null) {
                                callback.onResult(1, msg);
                            }
                        }
                    }
                    return;
                } else if (bdQrcode.getType() != null && bdQrcode.getType().equalsIgnoreCase("mobile")) {
                    // In check-only mode, mobile codes are answered with code 3. Otherwise their
                    // key, uuid and account are copied into a QRCodeContent.
                    if (checkOnly) {
                        if (callback != null) {
                            callback.onResult(3, "");
                        }
                        return;
                    }

                    LogUtils.error(TAG, "qr code type is mobile");
                    ParseQrcodeResultActivity.QRCodeContent qrcodeContent = new ParseQrcodeResultActivity.QRCodeContent();
                    qrcodeContent.setKey(bdQrcode.getKey());
                    qrcodeContent.setUuid(bdQrcode.getUuid());
                    qrcodeContent.setAccount(bdQrcode.getAccount());
                    // Without a uuid, type stays NONE and the text falls through to the later
                    // stages.
                    if (qrcodeContent.getUuid() != null && !qrcodeContent.getUuid().isEmpty()) {
                        type = QRCODE_TYPE.MOBILE;
                        qrJson = gson.toJson(qrcodeContent);
                        ret = 2;
                    }
                } else if (checkOnly) {
                    if (callback != null) {
                        callback.onResult(3, "");
                    }
                    return;
                }
            }
        } catch (Exception e) {
            LogUtils.logException(TAG, e);
        }

        try {
            if (type == QRCODE_TYPE.NONE) {
                // URL-decoded JSON with a non-empty uuid is treated as a PC login code and gets
                // result-page code 4.
                ParseQrcodeResultActivity.QRCodeContent qrcodeContent = gson.fromJson(URLDecoder.decode(qrJson, "UTF-8"), ParseQrcodeResultActivity.QRCodeContent.class);
                if (qrcodeContent.getUuid() != null && !qrcodeContent.getUuid().isEmpty()) {
                    type = QRCODE_TYPE.PC;
                    ret = 4;
                    qrJson = gson.toJson(qrcodeContent);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(TAG, e);
        }

        // Created in advance so the ADD_FRIEND branch can read userInfo and referer from it.
        ServerData_searchUser.DataBean contactBean = new ServerData_searchUser.DataBean();
        String groupToken = null;
        try {
            if (type == QRCODE_TYPE.NONE) {
                // Check-only callers reach this point only when no format matched, and they get
                // code 3 without any link parsing.
                if (checkOnly) {
                    if (callback != null) {
                        callback.onResult(3, "");
                    }
                    return;
                }
                // Falls back to an app link: a token link becomes a group join and a user link
                // becomes a contact card. A user value that is not a number makes parseLong throw.
                // That is logged, type stays NONE, and the result is code 2.
                LinkHandler.ParsedLink link = LinkHandler.parseTarget(qrJson);
                if (link.isToken) {
                    type = QRCODE_TYPE.ADD_GROUP;
                    groupToken = link.value; //加群的token
                } else if (link.isUser) {
                    ServerData_searchUser.UserInfo info = new ServerData_searchUser.UserInfo();
                    ServerData_searchUser.UserReferer referer = new ServerData_searchUser.UserReferer();
                    info.userId = Long.parseLong(link.value);
                    contactBean.userInfo = info;
                    contactBean.referer = referer;
                    type = QRCODE_TYPE.ADD_FRIEND;
                }
            }
        } catch (Exception e) {
            LogUtils.logException(TAG, e);
        }

        // WEB、MOBILE、PC 类型交给结果页处理
        if (type.ordinal() > QRCODE_TYPE.NONE.ordinal() && type.ordinal() < QRCODE_TYPE.ADD_FRIEND.ordinal()) {
            LogUtils.debug(TAG, "start ParseQrcodeResultActivity");
            // The ordinal range test above depends on the declaration order of QRCODE_TYPE, so
            // moving a constant changes which types reach the result page.
            ParseQrcodeResultActivity.start(activity, ret, qrJson, vcode);
            if (callback != null) {
                callback.onResult(1, "");
            }
        } else if(type == QRCODE_TYPE.ADD_GROUP) {
            // Group and friend links require a logged-in account; without one, the invalid-code
            // message is reported with code 1.
            if (!UserAccountManager2.getInstance().isLoggedIn()) {
                String error = activity.getString(R.string.qrcode_invalid);
                if (callback != null) {
                    callback.onResult(1, error);
                }
                return;
            }
            LogUtils.debug(TAG, "start GroupJoinByLinkActivity");
            joinGroupByToken(activity, groupToken, callback);
        } else if(type == QRCODE_TYPE.ADD_FRIEND) {
            if (!UserAccountManager2.getInstance().isLoggedIn()) {
                String error = activity.getString(R.string.qrcode_invalid);
                if (callback != null) {
                    callback.onResult(1, error);
                }
                return;
            }
            LogUtils.debug(TAG, "start UserProfileActivity");
            openContactCard(activity, contactBean.userInfo.userId, contactBean.referer.id, "qr_code", callback);
        } else {
            // Nothing matched, so code 2 makes handleScanResult show the raw-text dialog.
            LogUtils.error(TAG, "invalid qr code");
            if (callback != null) {
                callback.onResult(2, "");
            }
        }
    }

    /**
     * Takes the text after the last slash (for text ending in /XYZ, the part XYZ), decrypts it
     * into a ServerConfig and applies it. A toast reports success or failure, and decryption
     * errors are caught. The finally block reports code 1 in every case.
     */
    private static void processNetConfig(String content, ResultCallback callback) {
        LogUtils.debug(TAG, "processNetConfig net config enter");
        try {
            String hexStr = content.substring(content.lastIndexOf("/") + 1);
            LogUtils.debug(TAG, "processNetConfig hexStr: " + hexStr);
            ServerConfig serverConfig = TcpClient.decryptServerConfig(hexStr);
            LogUtils.debug(TAG, "processNetConfig serverConfig: " + serverConfig);

            Resources resources = MyApplication.getInstance4().getResources();
            if (serverConfig == null) {
                LogUtils.error(TAG, "processNetConfig: serverConfig == null");
                PopTipUtils.showShortToastRes(R.string.invalid_network_configuration);
            } else {
                boolean updateResult = TcpClient.updateNetConfig(serverConfig);
                if (updateResult) {
                    // The success message is formatted with the app name as its argument.
                    String message = String.format(resources.getString(R.string.network_configuration_updated), resources.getString(R.string.app_name));
                    PopTipUtils.showShortToast(message);
                } else {
                    LogUtils.error(TAG, "processNetConfig: TcpClient.checkIfUpdateServerConfigFromServer(serverConfig) == false");
                    PopTipUtils.showShortToastRes(R.string.invalid_network_configuration);
                }
            }
        } catch (Exception e) {
            PopTipUtils.showShortToastRes(R.string.invalid_network_configuration);
            LogUtils.logException(TAG, e);
        } finally {
            if (callback != null) {
                callback.onResult(1, "");
            }
        }
    }

    /**
     * Implemented in handleScanResult. parseContent and its helpers may call it after they have
     * returned, from network or contact-load callbacks.
     */
    interface ResultCallback {
        /**
         * @param resultCode 状态码，1：扫码逻辑处理结束；2：不支持解析的二维码；3：登录码过期
         * @param errorText 错误提示内容
         */
        void onResult(int resultCode, String errorText);
    }
}
