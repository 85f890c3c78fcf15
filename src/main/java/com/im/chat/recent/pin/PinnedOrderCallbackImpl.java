/*
 * Uploads the pinned dialog order through DialogRequests and turns the server reply into a true or
 * false result for DialogPinManager's sync. On success it first stores the timestamp from the
 * response as the manager's last reorder time. Later uploads use that value as their baseline, and
 * incoming orders are compared against it.
 */
package com.im.chat.recent.pin;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.LogUtils;
import com.im.chat.recent.net.DialogDataSource;
import com.im.chat.recent.net.DialogRequests;
import com.im.common.network.tcp.ProtoTcpReqObserver2;
import com.im.common.pbManageCenter.Packet;

import im.chat.UpdatePinnedDialogsOrderResp;

import java.util.List;

public class PinnedOrderCallbackImpl implements DialogDataSource.PinnedOrderCallback {
    /**
     * Set in the constructor; supplies the user id and receives the reorder time from the
     * response.
     */
    private DialogPinManager manager;

    public PinnedOrderCallbackImpl(DialogPinManager manager) {
        this.manager = manager;
    }

    @Override
    public void updatePinnedOrder(long timestamp, List<String> dialogIds, CallbackUtils.Callback2<Boolean> callback) {
        LogUtils.debug("DialogPinDataManager", "updatePinnedDialogs:" + timestamp + "|" + System.currentTimeMillis() + "|" + dialogIds);
        DialogRequests.updatePinnedOrder(manager.getUserId(), timestamp, dialogIds, new ProtoTcpReqObserver2<UpdatePinnedDialogsOrderResp>() {
            @Override
            public void onSuccess(UpdatePinnedDialogsOrderResp resp) {
                manager.saveLastReorderTime(resp.getTimestamp());
                if (callback != null) callback.onCallBack(true);
            }

            @Override
            public void onError(int code, Packet response) {
                // Server errors and transport exceptions both report false, which leaves
                // need_upload set in the manager.
                if (callback != null) callback.onCallBack(false);
            }

            @Override
            public void onException(Throwable t, boolean codeOfrpc) {
                if (callback != null) callback.onCallBack(false);
            }
        });
    }
}
