/*
 * Builds a signed auth packet for the TCP client's user and sends it with an AuthResponseObserver
 * that points back to this task. Through that task, the observer reaches reqManager and callback.
 */
package com.im.common.network.tcp;

import app.user.callback.UserCallbacks;

import com.zenlenix.utils.TaskRunner;
import com.im.common.pbManageCenter.Packet;
import com.im.common.pbManageCenter.PbRequestFactory;

class AuthTokenTask extends TaskRunner.TaskCallback {
        final ReqManager reqManager;
        final UserCallbacks.ActionCallback callback;

        AuthTokenTask(ReqManager reqManager,Object owner, UserCallbacks.ActionCallback callback) {
            super(owner);
            this.reqManager = reqManager;
            this.callback = callback;
        }

        @Override
        public Object run(Object param) throws InterruptedException {
            Packet packet = PbRequestFactory.getInstance().buildSignAuth(reqManager.tcpClient.getUserId());
            // Stops with a fail event only when both are null. With a callback, a null packet
            // still goes to sendPacket.
            if (callback == null && packet == null) {
                reqManager.recordEvent("TCP-TOKENFORAUTH-FAIL", "");
                return null;
            }
            // Sent with the loading dialog off; run always returns null.
            reqManager.sendPacket(true,packet, new AuthResponseObserver(this,false)
            );
            return null;
        }

        /**
         * No result handling; run's return value is always null.
         */
        @Override
        public void onResult(Object result) {

        }

        @Override
        public void onInterrupted(Object param) {

        }
    }
