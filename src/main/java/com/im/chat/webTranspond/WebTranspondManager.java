/*
 * Links the phone to a web session. The web key, web id and login flag are restored from
 * preferences when the singleton is built and replaced by handleScanQRCode, and both paths create
 * the push listener. That listener parses each push by its event name: WebMessage payloads add
 * their web message id to pendingWebMessageIds, and PullWebMessage lowers lastMessageId.
 * handleWebMessage takes a payload and its conversation, checks the message cache, decrypts the
 * content, and then either builds a receipt or builds local messages. The receipt paths, including
 * DefaultReceiptCallback, drop the id from the pending list and build a success or failure payload
 * that is logged as JSON.
 */
package com.im.chat.webTranspond;

import android.util.Base64;

import com.zenlenix.BaseApplication;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.AesUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PrefsUtils;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;
import com.im.R;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.imMsgCenter.MessageBuilder;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.network.retrofit.JsonRetrofitObserver;
import com.im.common.network.retrofit.RetrofitApi;
import com.im.common.push.apppush.AppPushDispatcher;
import com.im.common.push.apppush.PushMessage;
import com.im.main.CurrentUser;
import com.im.model.ServerData.ServerData_common;
import com.im.model.webTranspond.ScanQRCodeData;
import com.im.model.webTranspond.fromWebData.InData_pullWebMessage;
import com.im.model.webTranspond.fromWebData.InData_webMessage;
import com.im.model.webTranspond.toWebData.OutData_revokeMessageReceipt;
import com.im.model.webTranspond.toWebData.OutData_webMessageReceipt;
import com.im.user.uinfo.UserAccountManager2;
import com.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WebTranspondManager
{
    /**
     * Preference keys under which webKey, webId and isWebLogin are stored. handleScanQRCode writes
     * them and the constructor reads them back.
     */
    public  static final String WEB_KEY_PREF = "sharekey_webkey";
    public  static final String WEB_ID_PREF = "sharekey_webId";
    public  static final String IS_WEB_LOGIN_PREF = "sharekey_isWebLogin";

    /**
     * The singleton is created eagerly, so the constructor's preference reads run when the class
     * is first used, and PrefsUtils.getPrefs() must already work at that point.
     */
    private static WebTranspondManager INSTANCE = new WebTranspondManager();
    public static WebTranspondManager getInstance() {
        return INSTANCE;
    }

    public boolean isWebLogin = false;
    public String webKey = "";
    public String webId = "";

    public static byte[] decryptKey = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};


    /**
     * Missing preferences give an empty key, an empty id and false. When the stored flag is true,
     * the listener is created here, so pushes are handled after a restart without scanning again.
     */
    public WebTranspondManager() {
        webKey = PrefsUtils.getPrefs().getString(WEB_KEY_PREF, "");
        webId = PrefsUtils.getPrefs().getString(WEB_ID_PREF, "");
        isWebLogin = PrefsUtils.getPrefs().getBoolean(IS_WEB_LOGIN_PREF, false);
        if(isWebLogin){
            registerPushListener();
        }
    }

    /**
     * A value of -1 means no id has been recorded yet. updateLastMessageId keeps the smallest id
     * it has seen.
     */
    public long lastMessageId = -1l;
    /**
     * Holds the web message ids that have been accepted but not yet answered with a receipt.
     * addPendingMessage keeps the entries unique, and each receipt path removes its id.
     */
    public List<String> pendingWebMessageIds = new ArrayList<>();


    /**
     * Created lazily and at most once by registerPushListener.
     */
    public AppPushDispatcher pushListener ;

    /**
     * Decodes the Base64 webKey into a String using the platform charset. If decoding throws, the
     * exception is logged and an empty string is returned, which then reaches the AES call as the
     * key.
     */
    public String decodeWebKey(){
        String decodeKey = "";
        try {
            decodeKey = new String(Base64.decode(webKey.getBytes(), Base64.NO_WRAP));
        }catch (Exception e){
            LogUtils.logException(e);
        }
        return decodeKey;
    }


    public void onConversationUpdate(Conversation conversation){

    }


    //处理web端发来的消息，已发送成功的消息上报发送成功回执
    public void handleWebMessage(Conversation conversation, final InData_webMessage.PayloadBean payloadBean){

        // With no conversation nothing can be built. The id leaves the pending list and a failure
        // receipt is built with an empty dialog id and a localized error text, before any
        // decryption runs.
        if(conversation==null){
            getInstance().pendingWebMessageIds.remove(payloadBean.getWebMessageId());
            pushWebMessageFailReceipt("", BaseApplication.getInstance().getResources().getString(R.string.get_dialog_info_fail), payloadBean.getWebMessageId());
            return;
        }

        try {

            boolean isSucc = false;
            boolean isFail = false;
            // Looks for a message already cached under this dialog, using the web message id as
            // its uuid. A failed status sets isFail, a success state sets isSucc, and a missing
            // message or any other status falls through to building new messages.
            DefaultImplMessage sentMsg = ImMessageCache.getInstance(UserAccountManager2.getInstance().getUserId4()).getMsgByUuid(payloadBean.getDialogId(), -1L, payloadBean.getWebMessageId());
            if(sentMsg!=null && sentMsg.getMsgStatusEnum()== MsgStatusEnum.fail){
                isFail = true;
            }else if(sentMsg!=null && sentMsg.isSuccState()){
                isSucc = true;
            }


            // The content is Base64 text holding AES-CBC ciphertext. It is decoded, decrypted with
            // the decoded web key and decryptKey, and parsed as a ContentBean. This runs before
            // the branch below, so bad Base64, a wrong key or bad JSON reaches the catch block
            // whatever the cached status is.
            byte[] dataDecode = Base64.decode(payloadBean.getContent().getBytes(), Base64.NO_WRAP);
            byte[] plaintext = AesUtils.decryptCbcWithStringKey(dataDecode, decodeWebKey(), decryptKey);
            String plaintextStr = new String(plaintext);
            final InData_webMessage.PayloadBean.ContentBean jsonObject = GsonHelper.getInstance().fromJson(plaintextStr, InData_webMessage.PayloadBean.ContentBean.class);


            if(isSucc){
                //已发送成功，回复发送成功指令

                getInstance().pendingWebMessageIds.remove(payloadBean.getWebMessageId());
                // isSucc is only set when sentMsg is non-null, so the server id and time can be
                // read from the cached message without a check.
                getInstance().pushWebMessageSuccReceipt(sentMsg.getMsgServerId() , payloadBean.getDialogId(), sentMsg.getTime() , payloadBean.getWebMessageId());
            }else if(isFail){
                //已发送失败

            }else {


                // A null messages list throws inside the try and is answered by the catch block
                // with a failure receipt.
                List<InData_webMessage.PayloadBean.ContentBean.MessagesBean> messages = jsonObject.getMessages();
                for (InData_webMessage.PayloadBean.ContentBean.MessagesBean message : messages) {

                    DefaultImplMessage msg = null;

                    String msgType = message.getType();
                    // Only the "text" type produces a message. Any other type leaves msg null and
                    // is skipped, while a null type makes the switch throw into the catch block.
                    switch (msgType) {
                        case "text":
                            // The message is created for the current user's id and the
                            // conversation's read time, both passed as strings. The session type
                            // is Team for a group chat and P2P otherwise, and the payload type is
                            // passed on unchanged.
                            DefaultImplMessage textimsg = MessageBuilder.getInstance(UserAccountManager2.getInstance().getUserId4()).createMessage(payloadBean.getDialogId(), "" + CurrentUser.getUserId(), "" + conversation.getReadTime(),
                                    conversation.isGroupChat() ? SessionTypeEnum.Team : SessionTypeEnum.P2P, payloadBean.getType(), false);

                            MessageBuilder.getInstance(UserAccountManager2.getInstance().getUserId4()).buildTextMessage(textimsg, message.getContent());
                            msg = textimsg;
                            break;
                        default:
                            break;
                    }

                    if (msg != null) {
                        // The web message id becomes the uuid, which is the same key that the
                        // getMsgByUuid lookup above searches for.
                        msg.setUuid(payloadBean.getWebMessageId());
                        // For "Reply" payloads the relation id is parsed as a long and the reply
                        // user id as an int. A non-numeric value throws NumberFormatException,
                        // which the catch block turns into a failure receipt.
                        if(payloadBean.getType().equals("Reply")){
                            msg.setReplyOrignMsgId(Long.parseLong(payloadBean.getRelationMsgId()));
                            msg.setReplyOrignUserId(Integer.parseInt(payloadBean.getReplyUserId()));
                            msg.setReplyOrignContent(payloadBean.getReplyContent());
                        }
                    }
                }
            }



        }catch (Exception e){
            // Every failure in the try ends here. The id is removed from pending and a failure
            // receipt is built with the exception message and an empty dialog id.
            LogUtils.logException(e);
            getInstance().pendingWebMessageIds.remove(payloadBean.getWebMessageId());
            pushWebMessageFailReceipt("", e.getMessage(), payloadBean.getWebMessageId());
        }
    }

    /**
     * The null check means the constructor and handleScanQRCode can both call this without
     * creating a second listener.
     */
    public void registerPushListener(){
        if(pushListener==null){
            pushListener = new AppPushDispatcher() {
                @Override public void handleMessage(PushMessage pushMessage) {
                    try {
                        // valueOf throws IllegalArgumentException for an unknown name and
                        // NullPointerException for a null one. Both are caught and logged below,
                        // so such pushes are ignored.
                        EventTypeEnum eventType = EventTypeEnum.valueOf((pushMessage.eventType));
                        if(eventType==null) return;
                        switch (eventType) {
                            case WebMessage:
                                // The payload arrives as a Gson LinkedTreeMap. It is turned into
                                // JSON text with org.json and then parsed again into the typed
                                // bean.
                                String webMessage = new JSONObject((LinkedTreeMap)pushMessage.payload).toString();
                                InData_webMessage.PayloadBean payloadBean =  GsonHelper.getInstance().fromJson(webMessage, InData_webMessage.PayloadBean.class);

                                if(payloadBean!=null){
                                    // Only the id is recorded here, and the content is not
                                    // decrypted at this point.
                                    addPendingMessage(payloadBean);
                                }
                                break;
                            case PullWebMessage:

                                String doPullCmd = new JSONObject((LinkedTreeMap)pushMessage.payload).toString();
                                InData_pullWebMessage.PayloadBean pullPayloadBean =  GsonHelper.getInstance().fromJson(doPullCmd, InData_pullWebMessage.PayloadBean.class);
                                // The message id must be numeric, or the parse throws into the
                                // catch block. The dialog id is passed on, but updateLastMessageId
                                // does not use it.
                                updateLastMessageId(pullPayloadBean.getDialogId(), Long.parseLong(pullPayloadBean.getMessageId()));
                                break;
                            case ExtendWebToken:
                                RetrofitApi.getInstance().extendWebToken(null);
                                break;
                            default:
                                break;
                        }




                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            };
        }

    }


    /**
     * Keeps the minimum id. For example, starting from -1, an id of 50 is stored, a later 80
     * leaves 50 in place, and a later 30 replaces it.
     */
    public void updateLastMessageId(String dialogId, long id ){
        long preId = id;
        try {
            if(lastMessageId<0 || lastMessageId > preId ){
                lastMessageId = preId;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


    /**
     * Callback for the stages of a send. Only onFailed and onSucceeded carry the results that
     * DefaultReceiptCallback turns into receipts.
     */
    public interface ReceiptCallback{
        void onPrepared();
        void onProgress(String progressInfo);
        void onFailed(String dialogId,String errorInfo);
        void onSucceeded(long MessageId, String dialogId, double timestamp);
    }


    /**
     * Bound to one web message id. A failure or a success removes that id from the singleton's
     * pending list and builds the matching receipt, while the prepared and progress stages do
     * nothing.
     */
    public static class DefaultReceiptCallback implements  ReceiptCallback{

        String webMessageId;

        public DefaultReceiptCallback(String webMessageId) {
            this.webMessageId = webMessageId;
        }

        @Override
        public void onPrepared() {

        }

        @Override
        public void onProgress(String progressInfo) {

        }

        @Override
        public void onFailed(String dialogId, String errorInfo) {
            getInstance().pendingWebMessageIds.remove(webMessageId);
            getInstance().pushWebMessageFailReceipt(dialogId, errorInfo, webMessageId );
        }

        @Override
        public void onSucceeded(long MessageId, String dialogId, double timestamp) {
            getInstance().pendingWebMessageIds.remove(webMessageId);
            getInstance().pushWebMessageSuccReceipt( MessageId,  dialogId,  timestamp, webMessageId);

        }
    }

    /**
     * Fills a revoke receipt payload marked as unsuccessful, with the dialog, the message id and
     * the error text. Any exception is logged rather than thrown.
     */
    public void prepareRevokeFailReceipt(String dialogId, String messageId,String message){
        try {
            OutData_revokeMessageReceipt outData = new OutData_revokeMessageReceipt();
            OutData_revokeMessageReceipt.PayloadBean payload = new OutData_revokeMessageReceipt.PayloadBean();
            payload.setDialogId(dialogId);
            payload.setSucc(false);
            payload.setMessageId(messageId);
            payload.setErrorInfo(message);
            outData.setPayload(payload);
        }catch (Exception e){
            LogUtils.logException(e);
        }

    }

    /**
     * Same as the failure variant, but marked as successful and with no error text.
     */
    public void prepareRevokeSuccessReceipt(String dialogId, String messageId){
        try {
            OutData_revokeMessageReceipt outData = new OutData_revokeMessageReceipt();
            OutData_revokeMessageReceipt.PayloadBean payload = new OutData_revokeMessageReceipt.PayloadBean();
            payload.setDialogId(dialogId);
            payload.setSucc(true);
            payload.setMessageId(messageId);
            outData.setPayload(payload);
        }catch (Exception e){
            LogUtils.logException(e);
        }

    }



    /**
     * Builds a receipt with succ set to false and logs its JSON at verbose level. Exceptions are
     * swallowed, so it can be called safely from the catch block in handleWebMessage.
     */
    public void pushWebMessageFailReceipt(String dialogId, String message, String webMessageId){
        try {
            OutData_webMessageReceipt outData = new OutData_webMessageReceipt();
            OutData_webMessageReceipt.PayloadBean payload = new OutData_webMessageReceipt.PayloadBean();
            payload.setSucc(false);
            payload.setDialogId(dialogId);
            payload.setErrorInfo(message);
            payload.setWebMessageId(webMessageId);

            outData.setPayload(payload);
            LogUtils.verbose("==pushWebMessageReceipt:" + GsonHelper.getInstance().toJson(outData));


        }catch (Exception e){
            LogUtils.logException(e);
        }

    }

    /**
     * The ids and the timestamp are turned into strings by concatenation, so a double keeps Java's
     * own format. For example, a timestamp of 1700000000000.0 becomes "1.7E12".
     */
    public void pushWebMessageSuccReceipt(long MessageId, String dialogId, double timestamp,String webMessageId){
        try {
            OutData_webMessageReceipt outData = new OutData_webMessageReceipt();
            OutData_webMessageReceipt.PayloadBean payload = new OutData_webMessageReceipt.PayloadBean();
            payload.setSucc(true);
            payload.setMessageId(MessageId+"");
            payload.setDialogId(dialogId);
            payload.setTimestamp(timestamp+"");
            payload.setWebMessageId(webMessageId);
            outData.setPayload(payload);
            LogUtils.verbose("==pushWebMessageReceipt:" + GsonHelper.getInstance().toJson(outData));
        }catch (Exception e){
            LogUtils.logException(e);
        }

    }


    /**
     * Parses the QR text as ScanQRCodeData. Only JsonSyntaxException is caught, and a null result,
     * as Gson gives for empty input, leaves the current state unchanged.
     */
    public void handleScanQRCode(String qrCodeStr){
        try {
            ScanQRCodeData scanQRCodeData = GsonHelper.getInstance().fromJson(qrCodeStr, ScanQRCodeData.class);
            if(scanQRCodeData!=null){
                webKey = scanQRCodeData.getWebKey();
                webId = scanQRCodeData.getWebId();
                isWebLogin = true;

                // Each value is committed in its own synchronous edit, so a failure part way
                // through can leave the three preferences out of step with each other.
                PrefsUtils.getPrefs().edit().putString(WEB_KEY_PREF,webKey).commit();
                PrefsUtils.getPrefs().edit().putString(WEB_ID_PREF,webId).commit();
                PrefsUtils.getPrefs().edit().putBoolean(IS_WEB_LOGIN_PREF, isWebLogin).commit();


                // The server result is ignored. The listener is registered right after the request
                // is made, without waiting for a reply.
                RetrofitApi.getInstance().createWebToken(webId, new JsonRetrofitObserver<ServerData_common>(false) {

                    @Override
                    public void handleResult(ServerData_common serverData_common) {

                    }
                });
                registerPushListener();
            }

        } catch (JsonSyntaxException e) {
            LogUtils.logException(e);
        }


    }


    /**
     * The contains check makes a repeated push for the same id a no-op. The list lookup is linear
     * in the number of pending ids.
     */
    public void addPendingMessage(InData_webMessage.PayloadBean payloadBean){
        if(pendingWebMessageIds.contains(payloadBean.getWebMessageId())){
            return;
        }
        pendingWebMessageIds.add(payloadBean.getWebMessageId());
    }


}
