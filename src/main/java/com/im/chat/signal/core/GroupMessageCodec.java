/*
 * Encrypts outgoing group messages with a SenderKey chain and decrypts and verifies incoming ones,
 * extending GroupCipher with the store and sender key name given to the constructor.
 * encryptMessages signs each message body with the sender's identity key, encrypts it under one
 * sender message key chosen from the iteration kept in SignalPrefs, and returns base64
 * SenderKeyMessages with their signatures. decryptMessage resolves identity keys through
 * SignalStore and SignalProtocolStoreImpl, uses decryptSenderMessage when a key version is
 * present, checks up to three signatures, then parses the plaintext as protobuf or JSON. Outcomes
 * reach the listener as onError, as onDelivered when a needed identity key is missing, or as
 * onMessageReceived.
 */
package com.im.chat.signal.core;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.zenlenix.utils.LogUtils;
import com.google.protobuf.AbstractMessageLite;
import com.im.chat.message.ImMessageUtils;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.signal.SignalError;
import com.im.chat.signal.SignalEvents;
import com.im.chat.signal.SignalException;
import com.im.model.message.ImContentData;
import com.util.GsonHelper;

import im.Message;
import im.content.Content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.SignalProtocolAddress;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.ecc.ECPrivateKey;
import org.whispersystems.libsignal.groups.GroupCipher;
import org.whispersystems.libsignal.groups.SenderKeyName;
import org.whispersystems.libsignal.groups.ratchet.SenderMessageKey;
import org.whispersystems.libsignal.groups.state.SenderKeyRecord;
import org.whispersystems.libsignal.groups.state.SenderKeyState;
import org.whispersystems.libsignal.groups.state.SenderKeyStore;
import org.whispersystems.libsignal.protocol.SenderKeyMessage;
import org.whispersystems.libsignal.util.ByteUtil;
import org.whispersystems.libsignal.util.Pair;

/**
 * @Description：SenderKey群消息加解密实现
 */
class  GroupMessageCodec extends GroupCipher {
    /**
     * Binds the cipher to one sender key store and one group sender key name; the inherited
     * senderKeyId is used for both decryption and encryption.
     */
    GroupMessageCodec(SenderKeyStore senderKeyStore, SenderKeyName senderKeyId) {
        super(senderKeyStore, senderKeyId);
    }

    /**
     * Reads bytes little-endian, with b[0] as the lowest byte: {0x64, 0, 0, 0, 0, 0, 0, 0} gives
     * 100. Used for the 8-byte length fields of the packed payload in decryptMessage.
     */
    private long bytesToLong(byte[] b) {
        long result = 0;
        for (int i = b.length - 1; i >= 0; i--) {
            result |= (long) ((b[i] & 0xFF) << i * 8);
        }
        return result;
    }

    /**
     * An InvalidKeyException becomes an AssertionError, which is an Error, so it is not caught by
     * the catch (Exception) in encryptMessages.
     */
    private byte[] sign(ECPrivateKey senderIdentityKey, byte[] data) {
        try {
            return Curve.calculateSignature(senderIdentityKey, data);
        } catch (InvalidKeyException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Writes x into len bytes little-endian, the same layout bytesToLong reads: x = 0x0102 with
     * len 2 gives {0x02, 0x01}. Bytes above len are dropped.
     */
    private byte[] longToBytes(long x, int len) {
        byte[] buf = new byte[len];
        for (int i = 0; i < len; i++) {
            buf[i] = (byte) ((x >> (8 * i)) & 0xff);
        }
        return buf;
    }
    
    // 验签
    private boolean isSignatureInvalid(@NonNull byte[] data, @NonNull IdentityKey identityKey, @NonNull byte[] signature) {
        // Inverts the verification result and also returns true when the public key is unusable,
        // so callers reject a key error exactly like a bad signature.
        try {
            boolean ret = Curve.verifySignature(identityKey.getPublicKey(), data, signature);
            return !ret;
        } catch (InvalidKeyException e) {
            LogUtils.debug("signal--", "verifySign: " + e.getMessage());
            return true;
        }
    }

    /**
     * 解密签名
     * 解密时做三次签名验证
     * 1、 外层用SenderKeyMessage解包得到的加密内容解密后的内容做签名校验
     * 2、 解签名段取出forwardToken后，用forwardToken里的签名和SourceData里的内容做签名校验
     * 3、 CombinedForwardToken中的签名段和SourceData里面的数据做签名校验
     */
    void decryptMessage(final long accountId, SignalEvents.SignalMessageHolder holder, SignalEventListener listener) {
        // The address is built from the sender uid, device id and senderKeyVer. Its identity key,
        // not the group sender key, verifies the outer signature later.
        SignalProtocolAddress fromAddress = SignalStore.getInstance(accountId).getAddress(holder.senderUid, holder.senderDeviceId, holder.senderKeyVer);

        byte[] innerMsgBytes;
        try {
            innerMsgBytes = holder.getContentBytesOrBase64();
        } catch (Exception e) {
            listener.onError(new SignalException(16, "defaultImplMessage.getContent() is not base64 string."));
            return;
        }

        IdentityKey fromIdentityKey = SignalProtocolStoreImpl.getInstance(accountId).loadIdentity(fromAddress);
        // Without the sender's identity key nothing can be verified. The listener gets onDelivered
        // with the sender uid and iv instead of an error, and the message is dropped.
        if (fromIdentityKey == null) {
            if (listener != null) {
                listener.onDelivered(fromAddress.getUid(), fromAddress.getIv());
            }
            return;
        }

        byte[] currentSignature;
        try{
            currentSignature= holder.getSignatureBytes();
        } catch (Exception e) {
            listener.onError(new SignalException(16, "defaultImplMessage.signature() is not base64 string."));
            return;
        }

        // A forward token with a positive user id means the content must also carry a valid
        // signature by that token's user. This flag drives the forward-specific branches below.
        boolean hackCurrentSignatureWhenForwardTokenNotNull = holder.forwardToken != null && holder.forwardToken.getUserId() > 0;

        byte[] forwardTokenSignature = null;
        // When the holder already carries a detached signature, the forward signature must come
        // from the token itself. When it does not, the forward signature is read from the
        // decrypted payload instead.
        if (currentSignature != null && hackCurrentSignatureWhenForwardTokenNotNull) {
            if (holder.forwardToken.getSignature() == null || holder.forwardToken.getSignature().isEmpty()) {
                if (listener != null) {
                    listener.onError(new SignalException(16, "signature is null in forwardtoken ! "));
                }
                return ;
            }
            forwardTokenSignature = holder.forwardToken.getSignature().toByteArray();
        }

        IdentityKey fromForwardTokenIdentityKey = null;
        if(hackCurrentSignatureWhenForwardTokenNotNull) {
            // The forward token's user is looked up with device 0 and the token's iv. A missing
            // key again ends in onDelivered, not an error.
            SignalProtocolAddress forwardTokenAddress = SignalStore.getInstance(accountId).getAddress(holder.forwardToken.getUserId(), 0L, holder.forwardToken.getIv());
            fromForwardTokenIdentityKey = SignalProtocolStoreImpl.getInstance(accountId).loadIdentity(forwardTokenAddress);
            if (fromForwardTokenIdentityKey == null) {
                if (listener != null) {
                    listener.onDelivered(forwardTokenAddress.getUid(), forwardTokenAddress.getIv());
                }
                return;
            }
        }

        // Only a positive keyVer selects SenderKey decryption. Otherwise innerMsgBytes stays the
        // undecrypted content and must verify directly against the holder's signature.
        if (holder.keyVer > 0) {
            // 走SenderKey方式
            SenderKeyMessage senderKeyMessage;
            try {
                senderKeyMessage = new SenderKeyMessage(innerMsgBytes);
            } catch (Exception e) {
                // 解析失败时改用原始内容重试
                try {
                    innerMsgBytes = holder.getContentBytes();
                    senderKeyMessage = new SenderKeyMessage(innerMsgBytes);
                } catch (Exception ex) {
                    if (listener != null) {
                        listener.onError(new SignalException(16, "format SenderKeyMessage error !"));
                    }
                    return;
                }
            }

            // The iteration inside the SenderKeyMessage must equal the holder's keyIter. For
            // example, inner 5 with outer 6 is rejected with code 17 before any key is derived.
            int innerIter = senderKeyMessage.getIteration();
            long iteration = holder.keyIter;
            if (iteration != innerIter) {
                if (listener != null) {
                    listener.onError(new SignalException(17, "ERROR_ITER_NOT_SAME! inner is " + innerIter + ", outer is " + holder.keyIter));
                }
                return;
            } else {
                try {
                    // Decrypts at the inner iteration. The stored sequence for this group and key
                    // version is updated only after decryption succeeds.
                    innerMsgBytes = decryptSenderMessage(innerIter, senderKeyMessage.getCipherText());
                } catch (SignalException e1) {
                    if (listener != null) {
                        listener.onError(e1);
                    }
                    return;
                }
                SignalPrefs.updateSequence(accountId, senderKeyId.getGroupId(), senderKeyId.getVersion(), iteration);
            }

            // With no detached signature, the plaintext is a packed layout: an 8-byte
            // little-endian data length, the data, an 8-byte source length, an optional 64-byte
            // forward signature, and the sender's 64-byte signature as the last 64 bytes. For a
            // length of 100, the data sits at 8..107, the source length at 108..115 and a forward
            // signature at 116..179.
            if (currentSignature == null) {
                try {
                    // 防止超大内存块申请，支持1M
                    byte[] longBytes = ByteUtil.trim(innerMsgBytes, 8);
                    int dataLength = (int) bytesToLong(longBytes);
                    // Rejects lengths of zero or less and anything of 1 << 20 or more, so 1048575
                    // passes and 1048576 fails.
                    if (dataLength <= 0 || (dataLength >> 20) > 0) {
                        if (listener != null) {
                            listener.onError(new SignalException(16, "data length is error ! " + dataLength));
                        }
                        return;
                    }
                    byte[] data = new byte[dataLength];
                    System.arraycopy(innerMsgBytes, 8, data, 0, dataLength);
                    byte[] sourceData = new byte[8];
                    System.arraycopy(innerMsgBytes, 8 + dataLength, sourceData, 0, 8);
                    int sourceDataLength = (int) bytesToLong(sourceData);
                    if (hackCurrentSignatureWhenForwardTokenNotNull) {
                        // With a forward token, the source length must be exactly 64, the size of
                        // the forward signature that follows it.
                        if (sourceDataLength != 64) {
                            if (listener != null) {
                                listener.onError(new SignalException(16, "sourceDataLength is not 64!"));
                            }
                            return;
                        }
                        forwardTokenSignature = new byte[sourceDataLength];
                        System.arraycopy(innerMsgBytes, 8 + dataLength + 8, forwardTokenSignature, 0, sourceDataLength);
                    }

                    currentSignature = new byte[64];
                    System.arraycopy(innerMsgBytes, innerMsgBytes.length - 64, currentSignature, 0, 64);
                    // From here on innerMsgBytes is only the data section. All three signature
                    // checks and the content parsing below use it.
                    innerMsgBytes = data;
                } catch (OutOfMemoryError | Exception e) {
                    if (listener != null) {
                        listener.onError(new SignalException(16, "data length error !" + e.getMessage()));
                    }
                    return;
                }
            }
        }

        // Null here only when keyVer was not positive and the holder had no signature; this is
        // reported as code 7.
        if (currentSignature == null) {
            if (listener != null) {
                listener.onError(new SignalException(7, "ERROR_NULL_SIGNATURE"));
            }
            return;
        }

        // The sender's identity key must have signed the decrypted, unpacked content; a failure is
        // reported as code 10.
        boolean currentSignatureIncorrect = isSignatureInvalid(innerMsgBytes, fromIdentityKey, currentSignature);
        if (currentSignatureIncorrect) {
            if (listener != null) {
                listener.onError(new SignalException(10, "ERROR_SIGN_INCORRECT"));
            }
            return;
        }

        if (hackCurrentSignatureWhenForwardTokenNotNull) {
            // forwardTokenSignature is non-null here: with the flag set it came either from the
            // token or from the packed payload, and otherwise processing already stopped. A
            // failure is reported as code 9.
            boolean forwardTokenSignatureIncorrect = isSignatureInvalid(innerMsgBytes, fromForwardTokenIdentityKey, forwardTokenSignature);
            if (forwardTokenSignatureIncorrect) {
                if (listener != null) {
                    listener.onError(new SignalException(9, "ERROR_FORWARD_SIGN_INCORRECT"));
                }
                return;
            }
        }

        // 校验 combinedForwardToken
        if (holder.originForwardToken != null && holder.originForwardToken.getUserId() > 0 && !holder.originForwardToken.getSignature().isEmpty()) {
            // Checked only for a positive user id and a non-empty signature. The key is looked up
            // with device 0, and a missing key ends in onDelivered.
            SignalProtocolAddress combinedForwardTokenAddress = SignalStore.getInstance(accountId).getAddress(holder.originForwardToken.getUserId(), 0L, holder.originForwardToken.getIv());
            IdentityKey combinedForwardTokenIdentityKey = SignalProtocolStoreImpl.getInstance(accountId).loadIdentity(combinedForwardTokenAddress);
            if (combinedForwardTokenIdentityKey == null) {
                if (listener != null) {
                    listener.onDelivered(combinedForwardTokenAddress.getUid(), combinedForwardTokenAddress.getIv());
                }
                return;
            }
            byte[] combinedForwardTokenSignature = holder.originForwardToken.getSignature().toByteArray();
            boolean combinedForwardTokenSignatureIncorrect = isSignatureInvalid(innerMsgBytes, combinedForwardTokenIdentityKey, combinedForwardTokenSignature);
            if (combinedForwardTokenSignatureIncorrect) {
                if (listener != null) {
                    listener.onError(new SignalException(9, "ERROR_COMBINED_FORWARD_SIGN_INCORRECT"));
                }
                return;
            }
        }

        // The record keeps the verified plaintext and the base64 sender signature. For type 2
        // records, encryptMessages re-sends getOrignMsg as is instead of reserializing the
        // content.
        ImContentData.SourceDataBean sourceDataBean = new ImContentData.SourceDataBean();
        sourceDataBean.setOrignMsg(innerMsgBytes);
        String currentSignatureBase64 = Base64.encodeToString(currentSignature, Base64.NO_WRAP);
        sourceDataBean.setCurrentSignature(currentSignatureBase64);
        // 合并转发额外判断
        if (hackCurrentSignatureWhenForwardTokenNotNull || (holder.forwardToken != null && !TextUtils.isEmpty(holder.forwardToken.getUserNick()))) {
            // Type 2 is chosen when the forward flag is set or the token merely has a nickname.
            // The identity fields then come from the forward token, and the signature field is
            // left unset when no forward signature exists.
            sourceDataBean.setDialogId(holder.forwardToken.getDialogId());
            sourceDataBean.setIv(holder.forwardToken.getIv());
            sourceDataBean.setUserId(holder.forwardToken.getUserId());
            sourceDataBean.setMessageId(holder.forwardToken.getMessageId());
            if (forwardTokenSignature != null) {
                String forwardTokenSignatureBase64 = Base64.encodeToString(forwardTokenSignature, Base64.NO_WRAP);
                sourceDataBean.setSignature(forwardTokenSignatureBase64);
            }
            sourceDataBean.setUserNick(holder.forwardToken.getUserNick());
            sourceDataBean.setOriginMsgTime(holder.forwardToken.getOriginMessageTime());
            sourceDataBean.setType(2);
        } else {
            // Otherwise the record describes the direct sender, with senderKeyVer as its iv and
            // the sender's own signature.
            sourceDataBean.setDialogId(holder.dialogId);
            sourceDataBean.setIv(holder.senderKeyVer);
            sourceDataBean.setUserId((int) holder.senderUid);
            sourceDataBean.setSignature(currentSignatureBase64);
        }

        ImContentData imContentData = new ImContentData();
        try {
            // 优先按protobuf解析，失败再按json解析
            Content content = Content.parseFrom(innerMsgBytes);
            imContentData = ImMessageUtils.fromProtoContent(content, sourceDataBean, holder.extras);
        } catch (Exception e) {
            // The JSON fallback sets only the data and the source record; the holder extras go
            // only to the protobuf path. If both parses fail, code 16 is reported and nothing is
            // delivered.
            try {
                imContentData.setData(GsonHelper.getInstance().fromJson(new String(innerMsgBytes), ImContentData.DataBean.class));
                imContentData.setSourceData(sourceDataBean);
            } catch (Exception ex) {
                if (listener != null) {
                    listener.onError(new SignalException(16, "Data format is error! is not pb or json!" + ex.getMessage()));
                }
                return;
            }
        }
        if (listener != null) {
            listener.onMessageReceived(imContentData);
        }
    }

    /**
     * Decrypts one ciphertext at the given iteration with the record stored for senderKeyId. It
     * throws code 13 for a null ciphertext or a failed key lookup at that iteration, code 2 when
     * no sender key is stored, and code 8 when the plaintext step fails.
     */
    byte[] decryptSenderMessage(int iteration, byte[] ciphertext) throws SignalException {
        if (ciphertext == null) {
            throw new SignalException(13,"content is empty!");
        }

        SenderKeyRecord record = senderKeyStore.loadSenderKey(senderKeyId);

        if (record.isEmpty()) {
            throw new SignalException(2,"No sender key for: " + senderKeyId.serialize());
        }
        SenderMessageKey senderKey;
        try {
            senderKey = getSenderKey(record, (long) iteration);
        } catch (Exception e) {
            throw new SignalException(13, e.getMessage() + "--" + senderKeyId.serialize());
        }

        try {
            return getPlainText(senderKey.getIv(), senderKey.getCipherKey(), ciphertext);
        } catch (Exception e) {
            throw new SignalException(8,"iter is wrong");
        }
    }

    /**
     * Encrypts a batch under one sender message key derived once from the second value of the
     * stored sequence pair. Every message in the batch therefore shares the iteration that is
     * returned. Code 200 means no send data or no messages, 202 an unsigned type 2 record without
     * a nickname, and 204 any other Exception, carrying its message.
     */
    SignalEvents.EncryptResult encryptMessages(long accountId, SignalEvents.EncryptEvent event) {
        try {
            Pair<Long, Long> result = SignalPrefs.getSequencePair(accountId, senderKeyId.getGroupId());
            SenderKeyRecord record = senderKeyStore.loadSenderKey(senderKeyId);
            SenderKeyState state = record.getSenderKeyState();
            SenderMessageKey senderKey = getSenderKey(record, result.second());
            IdentityKeyPair selfKey = SignalProtocolStoreImpl.getInstance(accountId).getIdentityKeyPair(SignalStore.getInstance(accountId).getAddress(event.senderUid, event.senderDeviceId, event.senderKeyVer));// 取自己的identityKeyPair做签名
            MsgManager.SendMsgData sendMsgData = (MsgManager.SendMsgData) event.extras.get("key_sendMsgData");

            if (sendMsgData == null) {
                String errorRes = SignalError.getErrorMessage(200);
                return new SignalEvents.EncryptResult(event, 200, errorRes);
            }
            List<DefaultImplMessage> sourceData = new ArrayList<>();
            // Combined child messages are iterated before the regular ones, but the returned
            // HashMap does not keep that order.
            if (sendMsgData.combinedChildDatas != null && sendMsgData.combinedChildDatas.size() > 0) {
                sourceData.addAll(sendMsgData.combinedChildDatas);
            }
            if (sendMsgData.msgs != null && sendMsgData.msgs.size() > 0) {
                sourceData.addAll(sendMsgData.msgs);
            }

            if (sourceData.size() == 0) {
                String errorRes = SignalError.getErrorMessage(200);
                return new SignalEvents.EncryptResult(event, 200, errorRes);
            }

            // Results are keyed by message object, so callers look up payloads with the same
            // DefaultImplMessage or an equal one.
            Map<DefaultImplMessage, SignalEvents.EncryptedPayload> encryptedResult = new HashMap<>(sourceData.size());
            DefaultImplMessage mXIMMessage = null;
            byte[] source;
            byte[] signatureByte;
            byte[] sequencedMsg;
            byte[] currentSignatureByte;
            int keyId;
            for (DefaultImplMessage defaultImplMessage : sourceData) {
                mXIMMessage = defaultImplMessage;
                ImContentData imContentData = mXIMMessage.getImContentData();

                // A type 2 record that already carries original bytes is re-sent as those exact
                // bytes, which its carried signature was made over. Otherwise the content is
                // serialized to protobuf, or to an empty array when conversion returns null.
                if (imContentData.getSourceData().getType() == 2 && imContentData.getSourceData().getOrignMsg() != null) {
                    source = imContentData.getSourceData().getOrignMsg();
                } else {
                    AbstractMessageLite message = ImMessageUtils.toProtoContent(imContentData);
                    source = (message == null ? new byte[]{} : message.toByteArray());
                }
                signatureByte = imContentData.getSourceData().getByteSignature();
                boolean hasSignature = signatureByte != null && signatureByte.length > 0;
                boolean existUserNick = !TextUtils.isEmpty(imContentData.getSourceData().getUserNick());

                // 若是合并转发，签名public_key 不能为null ， 否者以原串加密
                if (imContentData.getSourceData().getType() == 2 && !hasSignature && !existUserNick) {
                    // One such record aborts the whole batch and discards payloads already built.
                    String errorRes = SignalError.getErrorMessage(202);
                    return new SignalEvents.EncryptResult(event, 202, errorRes);
                }

                // 签名
                currentSignatureByte = sign(selfKey.getPrivateKey(), source);
                // The fresh signature covers the plaintext source, not the ciphertext. The
                // SenderKeyMessage wrapper adds its own signature made with the state's signing
                // private key.
                sequencedMsg = getCipherText(senderKey.getIv(), senderKey.getCipherKey(), source);
                keyId = state.getKeyId();
                SenderKeyMessage senderKeyMessage = new SenderKeyMessage(keyId, senderKey.getIteration(), sequencedMsg, state.getSigningKeyPrivate());
                String sequencedMsgBase64 = Base64.encodeToString(senderKeyMessage.serialize(), Base64.NO_WRAP);

                // 非合并转发时，源消息签名使用本端签名
                if (imContentData.getSourceData().getType() != 2) {
                    signatureByte = currentSignatureByte;
                }
                // For type 2 the source signature is the one carried from the original message;
                // signature is always the one just made with this account's identity key. Both are
                // base64 without line wraps.
                String sourceMsgSignature = Base64.encodeToString(signatureByte, Base64.NO_WRAP);
                String signature = Base64.encodeToString(currentSignatureByte, Base64.NO_WRAP);
                encryptedResult.put(mXIMMessage, new SignalEvents.EncryptedPayload(sequencedMsgBase64, sourceMsgSignature, signature, source));
            }

            // The public identity key is returned as base64 text. The key id and iteration
            // describe the whole batch.
            byte[] selfKeys = Base64.encode(selfKey.getPublicKey().serialize(), Base64.NO_WRAP);
            String selfKeyMsg = new String(selfKeys);
            long keyId2 = state.getKeyId();
            long iteration = senderKey.getIteration();
            return new SignalEvents.EncryptResult(event, encryptedResult, selfKeyMsg, keyId2, iteration);
        } catch (Exception e) {
            String error = e.getMessage();
            return new SignalEvents.EncryptResult(event, 204, error);
        }
    }
}
