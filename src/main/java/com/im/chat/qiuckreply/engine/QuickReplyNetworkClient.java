/*
 * Sends quick-reply create, update, delete and list requests for one user through ReqManager over
 * that user's TcpClient connection. Every method first checks connectivity. If the check fails,
 * the caller is told at once on the calling thread; otherwise an observer is handed to ReqManager
 * and the result arrives later through TcpReqObserver callbacks. saveReply, deleteReply and
 * listReplies wrap the reply in their own observer and turn every outcome into one of the small
 * integer failure codes. submitReply, submitReplies and syncReplies pass the caller's observer
 * straight through instead.
 */
package com.im.chat.qiuckreply.engine;

import android.text.TextUtils;

import com.zenlenix.database.DeletableRow;
import com.zenlenix.database.QrReplyMessage;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NetworkUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.chat.message.imMsgCenter.IncomingMsgProcessor;
import com.im.chat.qiuckreply.QuickReplyHelper;
import com.im.common.CustomException.NetErrorException;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpClient;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;

import im.chat.CreateOrUpdateQuickReplyResp;
import im.chat.ListQuickRepliesResp;

import java.util.List;

public class QuickReplyNetworkClient {
    /**
     * Selects the per-user TcpClient and ReqManager instances that each request uses.
     */
    private final long userId;

    public QuickReplyNetworkClient(long userId) {
        this.userId = userId;
    }

    /**
     * Requires both the device network and this user's TCP connection to be up. A false result
     * leads to failure code 2, or to onException with isNoNetwork true, in the methods below.
     */
    private boolean isConnected() {
        return NetworkUtils.isConnected() && TcpClient.getInstance(userId).getConnectState() == TcpClient.ConnectState.connected;
    }

    /**
     * Creates or updates one reply on the server and, on success, passes the response item back to
     * callback as a DeletableRow. A null row returns at once without calling callback. Only the
     * offline branch checks callback for null; every other branch calls it directly.
     */
    public void saveReply(final DeletableRow dialog, final ValueCallback2 callback) {
        if (dialog == null) return;


        try {
            if (isConnected()) {
                ReqManager.getInstance(userId).createOrUpdateQuickReply(dialog, new TcpReqObserver<CreateOrUpdateQuickReplyResp>(false) {
                    @Override
                    public CreateOrUpdateQuickReplyResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                        return CreateOrUpdateQuickReplyResp.parseFrom(packet.getContent());
                    }

                    @Override
                    public void onSuccess(CreateOrUpdateQuickReplyResp result) {
                        // toDatabaseRow can return null, and that case is reported as code 5
                        // rather than as success.
                        DeletableRow reply = QuickReplyHelper.toDatabaseRow(result.getItem());
                        if (reply != null)
                            callback.onSuccess(reply);
                        else {
                            callback.onFailed(5);
                        }
                    }

                    // maps server error codes to the callback's failure codes
                    @Override
                    public void onError(int errorCode, Packet resPacket) {
                        // For example, 409 becomes onFailed(3), and any unlisted code, such as
                        // 500, becomes 5.
                        if (errorCode == 400) {
                            callback.onFailed(4);
                        } else if (errorCode == 409) {
                            callback.onFailed(3);
                        } else if (errorCode == 18601) {
                            callback.onFailed(1);
                        } else {
                            callback.onFailed(5);
                        }
                    }

                    @Override
                    public void onException(Throwable e, boolean isNoNetwork) {
                        // isNoNetwork true maps to 2, the same code as the offline branch. Any
                        // other exception is reported as 5 and logged.
                        if (isNoNetwork) callback.onFailed(2);
                        else {
                            callback.onFailed(5);
                            LogUtils.logException(e);
                        }
                    }

                    @Override
                    public void onSpecial(int status, byte[] body) {
                        // The base class handles the special status first, and then the generic
                        // failure 5 is reported.
                        super.onSpecial(status, body);
                        callback.onFailed(5);
                    }
                });
            } else {
                if (callback != null) {
                    callback.onFailed(2);
                }
            }
        } catch (Exception e) {
            // An exception thrown while the request is built or sent also ends as code 5.
            LogUtils.logException(e);
            callback.onFailed(5);
        }
    }

    /**
     * Problems are reported through the caller's own observer. Bad input gives onException with
     * isNoNetwork false, and being offline gives true. A null reply, a null observer or an empty
     * keywordId counts as bad input. When the observer itself is null, the method simply returns.
     */
    public void submitReply(final QrReplyMessage reply, TcpReqObserver observer) {
        if (reply == null || observer == null || TextUtils.isEmpty(reply.keywordId)) {
            if (observer != null) {
                observer.onException(new Throwable("bad params"), false);
            }
            return;
        }
        try {
            if (isConnected()) {
                ReqManager.getInstance(userId).createOrUpdateQuickReplyMessage(reply, observer);
            } else observer.onException(new Throwable("no network"), true);
        } catch (Exception e) {
            LogUtils.logException(e);
            observer.onException(new Throwable("other exception"), false);
        }
    }

    /**
     * Unlike submitReply, this does not check observer for null. A null or empty list calls
     * onException on it directly, so observer must not be null.
     */
    public void submitReplies(final List<QrReplyMessage> replies, TcpReqObserver observer) {
        if (replies == null || replies.size() <= 0) {
            observer.onException(new Throwable("bad params"), false);
            return;
        }
        try {
            if (isConnected()) {
                ReqManager.getInstance(userId).createGroupedReplies(replies, observer);
            } else observer.onException(new Throwable("no network"), true);
        } catch (Exception e) {
            LogUtils.logException(e);
            observer.onException(new Throwable("other exception"), false);
        }
    }

    /**
     * Follows the same flow as saveReply, but success carries no value. There is also no case for
     * 409, so a 409 ends up as code 5.
     */
    public void deleteReply(DeletableRow dialog, final VoidCallback callback) {
        if (dialog == null) return;
        try {
            if (isConnected()) {
                ReqManager.getInstance(userId).deleteQuickReplyRow(dialog, new TcpReqObserver<Object>(false) {
                    @Override
                    public CreateOrUpdateQuickReplyResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                        // A delete has no response body to parse.
                        return null;
                    }

                    @Override
                    public void onSuccess(Object result) {
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(int errorCode, Packet resPacket) {
                        if (errorCode == 400) {
                            callback.onFailed(4);
                        } else if (errorCode == 18601) {
                            callback.onFailed(1);
                        } else {
                            callback.onFailed(5);
                        }
                    }

                    @Override
                    public void onException(Throwable e, boolean isNoNetwork) {
                        if (isNoNetwork) callback.onFailed(2);
                        else {
                            callback.onFailed(5);
                            LogUtils.logException(e);
                        }
                    }

                    @Override
                    public void onSpecial(int status, byte[] body) {
                        super.onSpecial(status, body);
                        callback.onFailed(5);
                    }
                });
            } else {
                if (callback != null) {
                    callback.onFailed(2);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            callback.onFailed(5);
        }

    }

    /**
     * Sends a delete for the listed replies, with callback acting as the observer. When offline,
     * callback receives a NetErrorException with isNoNetwork true. A thrown exception is passed on
     * unchanged, with false.
     */
    public void syncReplies(List<QrReplyMessage> replies, IncomingMsgProcessor.DeleteFallbackCallback callback) {
        if (replies == null || replies.size() == 0) {
            callback.onException(new Throwable("bad params"), false);
            return;
        }


        try {

            if (isConnected()) {
                ReqManager.getInstance(userId).deleteQuickReplies(replies, callback);
            } else {
                callback.onException(new NetErrorException(), true);
            }

        } catch (Exception e) {
            LogUtils.logException(e);
            callback.onException(e, false);
        }
    }

    /**
     * Requests one page starting at offset, and onSuccess6 receives the server's next offset and
     * its items. The return value is always null, so results come only through callback. Unlike
     * saveReply and deleteReply, an exception thrown here is logged but never reported to
     * callback.
     */
    public List<DeletableRow> listReplies(long offset, PagedCallback callback) {
        try {
            if (isConnected()) {
                ReqManager.getInstance(userId).listQuickReplies(offset, new TcpReqObserver<ListQuickRepliesResp>(false) {
                    @Override
                    public ListQuickRepliesResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                        return ListQuickRepliesResp.parseFrom(packet.getContent());
                    }

                    @Override
                    public void onSuccess(ListQuickRepliesResp result) {
                        // A null parsed response counts as failure 5.
                        if (result != null)
                            callback.onSuccess6(result.getOffset(), result.getItemsList());
                        else {
                            callback.onFailed(5);
                        }
                    }

                    @Override
                    public void onError(int errorCode, Packet resPacket) {
                        if (errorCode == 400) {
                            callback.onFailed(4);
                        } else if (errorCode == 18601) {
                            callback.onFailed(1);
                        } else {
                            callback.onFailed(5);
                        }
                    }

                    @Override
                    public void onException(Throwable e, boolean isNoNetwork) {
                        if (isNoNetwork) callback.onFailed(2);
                        else {
                            callback.onFailed(5);
                            LogUtils.logException(e);
                        }
                    }

                    @Override
                    public void onSpecial(int status, byte[] body) {
                        super.onSpecial(status, body);
                        callback.onFailed(5);
                    }
                });
            } else {
                if (callback != null) {
                    callback.onFailed(2);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    /**
     * Failure codes passed to onFailed by this class: 1 for server error 18601, 2 for no network,
     * 3 for server 409 (saveReply only), 4 for server 400, and 5 for anything else.
     */
    public interface ValueCallback2<T> {
        void onSuccess(T result);

        void onFailed(int errCode);
    }

    public interface PagedCallback<T> {
        void onSuccess6(long offset, List<T> result);

        void onFailed(int errCode);
    }

    public interface VoidCallback {
        void onSuccess();

        void onFailed(int errCode);
    }

    public interface ListCallback {
        void onSuccess(List<QrReplyMessage> replies);

        void onFailed(int errCode);
    }
}
