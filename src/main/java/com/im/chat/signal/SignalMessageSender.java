/*
 * Provides static wrappers that send TCP requests through the per-uid ReqManager and report
 * results through a Callback2. The wrappers cover sending device messages, fetching key bundles,
 * fetching the first message after a given point, and fetching keys. Each wrapper adapts a
 * TcpReqObserver: parseFromPB decodes the packet content into the response protobuf, onSuccess
 * forwards it, and errors and exceptions are mapped to integer codes. The exception codes differ
 * by request, so callers must read them per method.
 */
package com.im.chat.signal;

import androidx.annotation.NonNull;

import com.google.protobuf.InvalidProtocolBufferException;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;

import im.DeviceMessage;
import im.chat.GetFirstMessageAfterResp;
import im.user.GetKeyBundleResp;
import im.user.GetKeysResp;
import im.user.KeyQuery;

import java.util.Collections;
import java.util.List;

public class SignalMessageSender {

    /**
     * The uuid, timestamp and from_seq values are passed to the request unchanged.
     */
    public static void sendToDevices(long uid, String uuid, long timestamp, long from_seq, List<DeviceMessage> messages, Callback2<Boolean> callback2) {
        ReqManager.getInstance(uid).sendDeviceMessages(uuid, timestamp, from_seq, messages, new TcpReqObserver<Object>(false) {
            @Override
            public void onError(int errCode, Packet pkt) {
                callback2.onError(errCode);
            }

            @Override
            public Object parseFromPB(Packet pkt) throws InvalidProtocolBufferException {
                // No response body is decoded, so success carries nothing and is reported as
                // Boolean.TRUE.
                return null;
            }

            @Override
            public void onException(Throwable e, boolean isOOM) {
                // Every exception reports code 1, whether or not it was an OOM, unlike the fetch
                // methods.
                callback2.onError(1);
            }

            @Override
            public void onSuccess(Object o) {
                callback2.onSuccess(Boolean.TRUE);
            }
        });
    }

    public static void fetchKeyBundle(long uid, Integer deviceId, boolean isUseKyberKey, @NonNull Callback2<GetKeyBundleResp> callback2) {
        // The single id is wrapped in an immutable one-element list, and the same callback
        // receives that one device's bundle response.
        fetchKeyBundles(uid, Collections.singletonList(deviceId), isUseKyberKey, callback2);
    }

    public static void fetchKeyBundles(long uid, List<Integer> deviceId, boolean isUseKyberKey, @NonNull Callback2<GetKeyBundleResp> callback2) {
        ReqManager.getInstance(uid).getKeyBundle(deviceId, isUseKyberKey, new TcpReqObserver<GetKeyBundleResp>(false) {
            @Override
            public void onSuccess(GetKeyBundleResp getKeysResp) {
                callback2.onSuccess(getKeysResp);
            }

            @Override
            public GetKeyBundleResp parseFromPB(Packet pkt) throws InvalidProtocolBufferException {
                return GetKeyBundleResp.parseFrom(pkt.getContent());
            }

            @Override
            public void onError(int errCode, Packet pkt) {
                // Server error codes reach the caller unchanged.
                callback2.onError(errCode);
            }

            @Override
            public void onException(final Throwable e, boolean isOOM) {
                // An OOM maps to 1 and any other exception to 105, so these can be told apart from
                // the server codes passed through onError.
                callback2.onError(isOOM ? 1 : 105);
            }
        });
    }

    public static void fetchFirstMessageAfter(long uid, String last_uuid, long timestamp, @NonNull Callback2<GetFirstMessageAfterResp> callback2) {
        ReqManager.getInstance(uid).getFirstMessageAfter(last_uuid, timestamp, new TcpReqObserver<GetFirstMessageAfterResp>(false) {
            @Override
            public void onSuccess(GetFirstMessageAfterResp first_messages) {
                callback2.onSuccess(first_messages);
            }

            @Override
            public GetFirstMessageAfterResp parseFromPB(Packet pkt) throws InvalidProtocolBufferException {
                return GetFirstMessageAfterResp.parseFrom(pkt.getContent());
            }

            @Override
            public void onError(int errCode, Packet pkt) {
                callback2.onError(errCode);
            }

            @Override
            public void onException(final Throwable e, boolean isOOM) {
                // Non-OOM exceptions map to 204 here, not the 105 used by fetchKeyBundles.
                callback2.onError(isOOM ? 1 : 204);
            }
        });
    }

    public static void fetchKeys(long uid, List<KeyQuery> query, @NonNull Callback2<GetKeysResp> callback2) {
        ReqManager.getInstance(uid).getKeys(query, new TcpReqObserver<GetKeysResp>(false) {
            @Override
            public void onSuccess(GetKeysResp getKeysResp) {
                callback2.onSuccess(getKeysResp);
            }

            @Override
            public GetKeysResp parseFromPB(Packet pkt) throws InvalidProtocolBufferException {
                return GetKeysResp.parseFrom(pkt.getContent());
            }

            @Override
            public void onError(int errCode, Packet pkt) {
                // Server errors are routed through onException, so the original code is lost: 429
                // is treated like an OOM and yields 1, while any other code, such as 500, yields
                // 204.
                onException(new Throwable("errCode"), errCode == 429);
            }

            @Override
            public void onException(final Throwable e, boolean isOOM) {
                // This is the single place where fetchKeys reports failure, covering both server
                // errors and exceptions.
                callback2.onError(isOOM ? 1 : 204);
            }
        });
    }
}
