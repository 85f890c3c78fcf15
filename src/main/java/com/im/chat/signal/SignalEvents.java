/*
 * Holds the event and result types passed through Signal encryption and decryption, the action
 * names for them, and a bounded pool of SignalMessageHolder objects. The two static factories take
 * holders from the pool and fill them from a protobuf Message plus a DecryptResult callback.
 * recycle() clears every field and puts the holder back only while the pool has fewer than
 * cacheSize entries. setCacheSize clamps that limit to MAX_CACHE_SIZE and trims any surplus. The
 * pool and cacheSize are static, so every caller shares them. DecryptResult and EncryptResult copy
 * their ids and extras from the holder or event they are built from.
 */
package com.im.chat.signal;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.zenlenix.CallbackUtils;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.pbManageCenter.Packet;
import com.im.model.message.ImContentData;
import com.util.GsonHelper;

import im.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class SignalEvents {

    /**
     * Starting pool limit, restored by resetCacheSize.
     */
    public static final int DEFAULT_CACHE_SIZE = 10;

    /**
     * Upper bound for cacheSize and also the pool queue's capacity.
     */
    public static final int MAX_CACHE_SIZE = 6000;
    /**
     * Read by recycle. setCacheSize only stores values from 1 to MAX_CACHE_SIZE.
     */
    public static int cacheSize = DEFAULT_CACHE_SIZE;
    public static final String decryptResultAction = "signal_decrypt_result";
    public static final String deletedMsgDealtAction = "signal_deleted_msg_dealt";
    public static final String encryptAction = "signal_encrypt";
    public static final String encryptResultAction = "signal_encrypt_result";
    /**
     * Holds recycled holders. create() takes from it and recycle() returns to it.
     */
    private static final LinkedBlockingQueue<SignalMessageHolder> messagePool = new LinkedBlockingQueue<>(MAX_CACHE_SIZE);
    public static final String msgErrorAction = "signal_msg_error";
    public static final String msgReDecryptAction = "signal_msg_re_decrypt";
    public static final String reDecryptDialogsAction = "signal_re_decrypt_dialogs";
    public static final String sendMsgErrorDealResultAction = "signal_send_msg_error_deal_result";
    public static final String updateDialogAction = "signal_update_dialog";

    /**
     * Outcome of decrypting one message. errorCode -1 means success; any other code means failure.
     */
    public static class DecryptResult {

        private String cachedMessage;
        public boolean cacheable;
        public boolean canRetry;
        public long costMs;
        public ImContentData content;
        public int errorCode;
        public String errorMsg;
        public Map extras;
        public boolean isSuccess;
        public String dialogId;
        public long messageId;
        public long sessionId;

        /**
         * Leaves every field at its default, so isSuccess is false and errorCode is 0.
         */
        public DecryptResult() {
        }

        DecryptResult(SignalMessageHolder signalMessageHolder, ImContentData imContentData, boolean cacheable) {
            // Passes error code -1 and couldRetry false, giving a success with no error message
            // and canRetry false.
            this(signalMessageHolder, imContentData, -1, null, false, cacheable);
        }

        DecryptResult(SignalMessageHolder signalMessageHolder,
                ImContentData contentData,
                int errorCode,
                String messageContext,
                boolean couldRetry,
                boolean cacheable) {
            this.cacheable = cacheable;
            this.sessionId = signalMessageHolder.sessionId;
            this.extras = signalMessageHolder.extras;
            this.errorMsg = messageContext;
            this.errorCode = errorCode;
            this.messageId = signalMessageHolder.messageId;
            this.dialogId = signalMessageHolder.dialogId;
            this.isSuccess = errorCode == -1;
            this.content = contentData;
            // For example, a holder received at 1000 ms and a result built at 1250 ms give 250.
            this.costMs = System.currentTimeMillis() - signalMessageHolder.receivedAt;
            // A holder whose retryable is Boolean.FALSE forces canRetry to stay false whatever
            // couldRetry says.
            if (signalMessageHolder.retryable == null || signalMessageHolder.retryable) {
                this.canRetry = couldRetry;
            }
        }

        // On success the decrypted content as JSON, otherwise the error message
        public String getErrorMessage() {
            if (!this.isSuccess) {
                return this.errorMsg;
            }
            // The JSON is built once and reused. Null content caches an empty string.
            // clearCachedMessage forces a rebuild.
            if (this.cachedMessage == null) {
                if (this.content != null) {
                    this.cachedMessage = GsonHelper.getInstance().toJson(this.content);
                } else {
                    this.cachedMessage = "";
                }
            }
            return this.cachedMessage;
        }

        /**
         * Call after replacing content, so that the next getErrorMessage serializes it again.
         */
        public void clearCachedMessage() {
            this.cachedMessage = null;
        }

        @Override
        public String toString() {
            return this.dialogId + "_" + this.sessionId + "_" + this.messageId + ", isSuccess=" + this.isSuccess + ", " + "cost= " + this.costMs + "ms" + ", errorMsg=" + this.errorMsg + ", canRetry=" + this.canRetry + "}";
        }
    }

    public static class DialogKeyInfo {
        public String dialogId;
        public int keyIter;
        public int keyVer;

        public DialogKeyInfo(String dialogId, int keyVer, int keyIter) {
            this.dialogId = dialogId;
            this.keyVer = keyVer;
            this.keyIter = keyIter;
        }
    }

    public static class DialogListEvent {
        public List<android.util.Pair<String, Long>> dialogPairs;

        public DialogListEvent(List<android.util.Pair<String, Long>> list) {
            this.dialogPairs = list;
        }
    }


    /**
     * Result of a dialog operation. Only extras are copied from the given context; dialogId,
     * sessionId, sessionType and keyInfo stay null.
     */
    public static class DialogResultEvent extends MessageContext {
        public int errorCode;
        public String errorMsg;
        public boolean isSuccess;

        public DialogResultEvent(MessageContext messageContext, int errorCode, String errorMsg) {
            this.extras = messageContext.extras;
            // Success needs both conditions: code -1 with a message such as "timeout" still counts
            // as a failure.
            boolean success = errorCode == -1 && TextUtils.isEmpty(errorMsg);
            this.isSuccess = success;
            this.errorMsg = errorMsg;
            this.errorCode = errorCode;
        }
    }

    public static class DialogSetEvent {
        public Set<String> dialogIds;
        /**
         * Not set by the constructor, so it stays null until assigned.
         */
        public List<android.util.Pair<String, Long>> dialogPairs;

        public DialogSetEvent(Set<String> set) {
            this.dialogIds = set;
        }
    }

    public static class DialogUpdateEvent {
        public String dialogId;
        public int dialogFlags;
        public int dialogIter;
        public int dialogVer;
        public long groupId;
        public boolean isGroup;
        public boolean isServerDelete;
        public long sessionId;
        public long userId;
        /**
         * handled and invited start false because the constructor does not set them.
         */
        public boolean handled;
        public boolean invited;

        public DialogUpdateEvent(long sessionId, String dialogId, long groupId, boolean isGroup, boolean deleteFlag, int dialogVer,
                int dialogIter, int dialogFlags) {
            this.sessionId = sessionId;
            this.dialogId = dialogId;
            this.groupId = groupId;
            this.isGroup = isGroup;
            this.isServerDelete = deleteFlag;
            this.dialogVer = dialogVer;
            this.dialogIter = dialogIter;
            this.dialogFlags = dialogFlags;
        }

        @Override
        public String toString() {
            return "EventUpdateDialog{dialogId='" + this.dialogId + "', sessionId=" + this.groupId
                    + ", isGroup=" + this.isGroup + ", dialogVer=" + this.dialogVer
                    + ", dialogIter=" + this.dialogIter + ", isServerDelete=" + this.isServerDelete + "}";
        }
    }

    /**
     * Request to encrypt outgoing content for a dialog. The sender fields stay 0 until
     * setSenderInfo.
     */
    public static class EncryptEvent {
        public AtomicBoolean processing = new AtomicBoolean();
        public final Map extras;
        public String dialogId;
        public final String sessionId;
        public final SessionTypeEnum sessionType;
        public long senderDeviceId;
        public long senderKeyVer;
        public long senderUid;


        public EncryptEvent(String dialogId, SessionTypeEnum sessionType, String sessionId, Map map) {
            this.dialogId = dialogId;
            this.sessionId = sessionId;
            this.sessionType = sessionType;
            this.extras = map;
        }

        public long getSessionId() {
            // Throws NumberFormatException when sessionId is null or not numeric.
            return Long.parseLong(this.sessionId);
        }

        /**
         * The group tasks call this with the group's self uid, device 1 and key version 1 for
         * anonymous groups.
         */
        public void setSenderInfo(long senderUid, long senderDeviceId, long senderKeyVer) {
            this.senderUid = senderUid;
            this.senderDeviceId = senderDeviceId;
            this.senderKeyVer = senderKeyVer;
        }

        @Override
        public String toString() {
            String uuid = "";
            try {
                // Any failure while reading the send data, such as null extras, no entry or
                // another type, leaves uuid empty.
                uuid = ((MsgManager.SendMsgData)this.extras.get("key_sendMsgData")).getFirstMsg().getUuid();
            } catch (Exception e)
            {}
            // The appended hashCode tells apart events that share a dialog and uuid.
            return "EventEncrypt{dialogId='" + this.dialogId + "'" + "uuid='" + uuid + "'}" + this.hashCode();
        }
    }

    /**
     * Outcome of an EncryptEvent. Extras and sender fields are copied from the event, and
     * completed is true for every instance.
     */
    public static class EncryptResult {
        public final Map extras;
        public final boolean completed;
        public final String dialogId;
        public final int errorCode;
        public final String errorMsg;
        public final long firstMsgId;
        public final boolean isSuccess;
        public final long lastMsgId;
        public final Map<DefaultImplMessage, EncryptedPayload> payloads;
        public final long senderDeviceId;
        public final long senderKeyVer;
        public final long senderUid;

        public EncryptResult(EncryptEvent event, int errorCode, String errorMsg) {
            // Failure form: payloads and dialogId are null and both message ids are 0, even though
            // the event has a dialog id.
            this(event, null, null, 0, 0, errorCode, errorMsg);
        }

        public EncryptResult(EncryptEvent event, Map<DefaultImplMessage, EncryptedPayload> map, String dialogId, long firstMsgId,
                long lastMsgId) {
            // Success form, marked by error code -1.
            this(event, map, dialogId, firstMsgId, lastMsgId, -1, null);
        }

        private EncryptResult(EncryptEvent event,
                Map<DefaultImplMessage, EncryptedPayload> map,
                String dialogId,
                long firstMsgId,
                long lastMsgId,
                int errorCode,
                String errorMsg) {
            this.extras = event.extras;
            this.senderUid = event.senderUid;
            this.senderDeviceId = event.senderDeviceId;
            this.payloads = map;
            this.dialogId = dialogId;
            this.isSuccess = -1 == errorCode;
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
            this.lastMsgId = lastMsgId;
            this.firstMsgId = firstMsgId;
            this.senderKeyVer = event.senderKeyVer;
            this.completed = true;
        }

        @Override
        @NonNull
        public String toString() {
            // The logged dialog id comes from the first message in the send data, not from the
            // dialogId field. Read failures leave both strings empty.
            String firstDialogId = "";
            String uuid = "";
            try {
                MsgManager.SendMsgData data = (MsgManager.SendMsgData)this.extras.get("key_sendMsgData");
                uuid = data.getFirstMsg().getUuid();
                firstDialogId = data.getFirstMsg().getDialogId();
            } catch (Exception e)
            {}
            return "EventEncryptResult{dialogId='" + firstDialogId + "'" + "uuid='" + uuid + "'" + "isSuccess='" + this.isSuccess + "'" + "errorMsg='" + this.errorMsg + "'}";
        }
    }

    /**
     * Per-message entry of EncryptResult.payloads, keyed by the message it belongs to.
     */
    public static class EncryptedPayload {
        public final String content;
        public final String dialogId;
        public final byte[] signature;
        public final String senderId;

        public EncryptedPayload(String dialogId, String senderId, String content, byte[] signature) {
            this.dialogId = dialogId;
            this.senderId = senderId;
            this.content = content;
            this.signature = signature;
        }
    }

    /**
     * Base type of DialogResultEvent. The no-arg constructor leaves every field null.
     */
    public static class MessageContext {
        public String dialogId;
        public Map extras;
        public String sessionId;
        public SessionTypeEnum sessionType;
        public Packet keyInfo;

        public MessageContext() {
        }

        public MessageContext(String dialogId, String sessionId, SessionTypeEnum sessionType,
                Packet keyInfo, Map extras) {
            this.dialogId = dialogId;
            this.sessionId = sessionId;
            this.sessionType = sessionType;
            this.keyInfo = keyInfo;
            this.extras = extras;
        }
    }

    // Pooled holder of a received message, returned to the pool by recycle()
    public static class SignalMessageHolder {

        /**
         * Receives the DecryptResult for this holder. Cleared by reset.
         */
        public CallbackUtils.Callback2<DecryptResult> callback;
        public String contentText;
        public long keyVer;
        public String dialogId;
        public Map extras;
        public long keyIter;
        public long messageId;
        public long sessionId;
        public Message.ForwardToken originForwardToken;
        public boolean isSync;
        public Message.ForwardToken forwardToken;

        public byte[] contentBytes;
        public long timestamp;
        public byte[] signatureBytes;
        public String signatureText;
        public long receivedAt;
        /**
         * null places no limit on retries; Boolean.FALSE blocks them in DecryptResult.
         */
        public Boolean retryable;
        public int contentFormatVer;
        public long senderDeviceId;
        public long senderKeyVer;
        public long senderUid;
        /**
         * Decrypted after the normal-priority tasks.
         */
        public boolean lowPriority;
        public long decryptStartTime;
        /**
         * Set to upload the log when an unexpected failure comes from an untrusted identity.
         */
        public Boolean uploadLog;

        /**
         * Clears every field so a pooled holder keeps no data or callback from its previous
         * message.
         */
        private void reset() {
            this.dialogId = null;
            this.keyVer = 0;
            this.keyIter = 0;
            this.senderUid = 0;
            this.sessionId = 0;
            this.senderDeviceId = 0;
            this.senderKeyVer = 0;
            this.contentBytes = null;
            this.contentText = null;
            this.forwardToken = null;
            this.extras = null;
            this.timestamp = 0;
            this.messageId = 0;
            this.signatureBytes = null;
            this.signatureText = null;
            this.receivedAt = 0;
            this.retryable = null;
            this.contentFormatVer = 0;
            this.isSync = false;
            this.callback = null;
            this.originForwardToken = null;
            this.lowPriority = false;
            this.decryptStartTime = 0;
            this.uploadLog = null;
        }

        /**
         * Message fields are copied first. The explicit session id, key version and iteration then
         * override them, and dialogId replaces the message's only when non-empty.
         */
        public static SignalMessageHolder createWithDialogKey(long session_id, Message message, String dialogId, int key_ver,
                int key_iter, CallbackUtils.Callback2<DecryptResult> callback2) {
            // poll returns null on an empty pool, and a new holder is made instead.
            SignalMessageHolder holder = messagePool.poll();
            if (holder == null) {
                holder = new SignalMessageHolder();
            }
            holder.fillFrom(message);
            holder.sessionId = session_id;
            if (!TextUtils.isEmpty(dialogId)) {
                holder.dialogId = dialogId;
            }
            holder.keyVer = key_ver;
            holder.keyIter = key_iter;
            // When an origin token exists, the tokens swap: forwardToken takes the origin token
            // and originForwardToken the message's forward token.
            if (message.hasOriginForwardToken()) {
                holder.forwardToken = message.getOriginForwardToken();
                holder.originForwardToken = message.getForwardToken();
            }
            holder.callback = callback2;
            return holder;
        }

        /**
         * sessionId is not set here, so it is 0 for both new and recycled holders.
         */
        public static SignalMessageHolder create(Message message, boolean isSync, CallbackUtils.Callback2<DecryptResult> callback2) {
            SignalMessageHolder holder = messagePool.poll();
            if (holder == null) {
                holder = new SignalMessageHolder();
            }
            holder.fillFrom(message);
            holder.isSync = isSync;
            holder.callback = callback2;
            return holder;
        }

        public SignalMessageHolder() {
        }

        /**
         * contentBytes and signatureBytes are filled here, so the byte getters return them without
         * decoding text. extras becomes a fresh map holding the server type under
         * "key_servertype".
         */
        private void fillFrom(Message message) {
            this.dialogId = message.getDialogId();
            this.keyVer = message.getKeyVer();
            this.keyIter = message.getKeyIter();
            this.senderUid = message.getSender();
            this.senderDeviceId = message.getSenderDeviceId();
            this.senderKeyVer = message.getSenderIkeyVer();
            this.contentBytes = message.getContent().toByteArray();
            this.forwardToken = message.getForwardToken();
            this.timestamp = message.getTimestamp();
            this.messageId = message.getMessageId();
            this.signatureBytes = message.getSignature().toByteArray();
            this.receivedAt = System.currentTimeMillis();
            this.contentFormatVer = message.getContentFormatVer();
            this.extras = new HashMap<>();
            this.extras.put("key_servertype", message.getType());
        }

        /**
         * Text form: content and signature come as strings while the byte arrays stay null, so the
         * getters decode the text. This constructor does not use the pool, but recycle can still
         * add the holder to it.
         */
        public SignalMessageHolder(String dialogId, int key_ver, int key_iter, long sender_uid, long sender_device_id,
                long sender_key_ver,
                long timestamp, long message_id, int content_format_ver, String message_content,
                String signatureBytes, Message.ForwardToken forwardToken,
                Map extras, Boolean retryable) {
            this.dialogId = dialogId;
            this.keyVer = key_ver;
            this.keyIter = key_iter;
            this.senderUid = sender_uid;
            this.senderDeviceId = sender_device_id;
            this.senderKeyVer = sender_key_ver;

            this.forwardToken = forwardToken;
            this.extras = extras;
            this.timestamp = timestamp;
            this.messageId = message_id;
            this.contentFormatVer = content_format_ver;
            this.contentText = message_content;
            this.signatureText = signatureBytes;
            this.receivedAt = System.currentTimeMillis();
            this.retryable = retryable;
        }

        /**
         * reset runs even when the pool is full, so a holder must not be used after recycle.
         */
        public void recycle() {
            this.reset();
            try {
                if (messagePool.size() < cacheSize) {
                    // The size check and add are separate steps. If the queue reaches its
                    // MAX_CACHE_SIZE capacity, add throws IllegalStateException; the catch
                    // swallows it and the holder is dropped.
                    messagePool.add(this);
                }
            } catch (Exception e) {

            }
        }

        public byte[] getContentBytes() throws Exception {
            byte[] bytes = this.contentBytes;
            if (bytes != null) {
                return bytes;
            }
            // Decodes the text with NO_WRAP when the holder was built from strings.
            return Base64.decode(this.contentText, Base64.NO_WRAP);
        }

        // Content text before format version 2 is plain, later Base64
        public byte[] getContentBytesOrBase64() throws Exception{
            byte[] bytes = this.contentBytes;
            if (bytes != null) {
                return bytes;
            }
            if (this.contentFormatVer < 2) {
                // Uses the platform default charset.
                return this.contentText.getBytes();
            }
            // Flag 2 is Base64.NO_WRAP, as in getContentBytes.
            return Base64.decode(this.contentText, 2);

        }

        public byte[] getSignatureBytes() throws Exception{
            byte[] bytes = this.signatureBytes;
            // An empty array counts as missing, so the signature text is tried next. When both are
            // absent the result is null.
            if (bytes != null && bytes.length > 0) {
                return bytes;
            }
            if (!TextUtils.isEmpty(this.signatureText)) {
                return Base64.decode(this.signatureText, 2);
            }
            return null;
        }

        @Override
        public String toString() {
            return this.dialogId + "_" + this.sessionId + "_" + this.messageId + "_" + this.keyVer + "_" + this.keyIter;
        }
    }

    /**
     * Goes through setCacheSize so surplus holders are trimmed. It does nothing if the limit is
     * already DEFAULT_CACHE_SIZE.
     */
    public static void resetCacheSize() {
        setCacheSize(DEFAULT_CACHE_SIZE);
    }

    /**
     * Zero, negative or unchanged sizes are ignored. For example, 8000 is stored as 6000.
     */
    public static void setCacheSize(int size) {
        if (size <= 0 || size == cacheSize) {
            return;
        }
        if (size > MAX_CACHE_SIZE) {
            cacheSize = MAX_CACHE_SIZE;
        } else {
            cacheSize = size;
        }
        // Drop pooled holders beyond the new size
        do {
            LinkedBlockingQueue<SignalMessageHolder> queue = messagePool;
            // Stops once the pool fits or poll finds it empty. A pool of 15 with a new size of 10
            // loses 5 holders.
            if (queue.size() <= cacheSize || queue.poll() == null) {
                return;
            }
        } while (true);
    }
}
