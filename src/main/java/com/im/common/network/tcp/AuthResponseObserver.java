/*
 * Handles the reply to the TCP auth request sent by AuthTokenTask, working through that task's
 * ReqManager and TcpClient. On success it marks the client running and applies the response. It
 * then either sets the connected state and records a success event, or calls the task's callback.
 * Error codes and exceptions set running false and branch to a server-time fetch, a suspended
 * event, a resend, or a failure report.
 */
package com.im.common.network.tcp;

import androidx.annotation.Nullable;

import com.zenlenix.utils.LogUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.common.CustomException.RequestTimeoutException;
import com.im.common.CustomException.ResponseException;
import com.im.common.pbManageCenter.Packet;

import im.AuthResp;

class AuthResponseObserver extends TcpReqObserver<AuthResp> {
        /**
         * Supplies reqManager and the callback. A null callback selects the event-recording paths
         * below instead of callback calls.
         */
        final AuthTokenTask authTokenTask;

        AuthResponseObserver(AuthTokenTask authTokenTask, boolean showLoading,Object... extraData) {
            super(showLoading, extraData);
            this.authTokenTask = authTokenTask;
        }

        @Override
        public void onSuccess(@Nullable AuthResp resp) {
            // Set true before the response is applied. Every failure path below sets it false.
            authTokenTask.reqManager.tcpClient.setRunning(true);
            // A failure applying the response is only logged, so the connected state or the
            // callback still follows.
            try {
                authTokenTask.reqManager.handleAuthResp(resp);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            if (authTokenTask.callback == null) {
                // If the channel context is already gone, there is no state change and no success
                // event.
                if (authTokenTask.reqManager.tcpClient.getChannelContext() != null) {
                    authTokenTask.reqManager.tcpClient.setConnectState(TcpClient.ConnectState.connected, false, false);
                            authTokenTask.reqManager.recordEvent("TCP-AUTH-SUCCESS", "");
                }
            } else {
                authTokenTask.callback.onSuccess();
            }
        }

        @Override
        public AuthResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
            return AuthResp.parseFrom(packet.getContent());
        }

        @Override
        public void onError(int code, Packet packet) {
            authTokenTask.reqManager.tcpClient.setRunning(false);
            switch (code) {
                case 1102:
                    // Passes the same callback on to getServerTime; the callback gets no error
                    // here.
                    authTokenTask.reqManager.getServerTime(authTokenTask.callback);
                    break;
                case 1301:
                case 1302:
                    // Both codes record the suspended event with the code, and neither calls the
                    // callback, unlike the default branch.
                    authTokenTask.reqManager.recordEvent("EVENT_USER_SUSPENDED", code);
                    break;
                default:
                    if (authTokenTask.callback == null) {
                        authTokenTask.reqManager.recordEvent("TCP-AUTH-FAIL", code);
                    } else {
                        authTokenTask.callback.onError(new ResponseException(code));
                    }
                    break;
            }
        }

        @Override
        public void onException(Throwable e, boolean canRetry) {
            authTokenTask.reqManager.tcpClient.setRunning(false);
            // Each timeout sends a new auth request with the same callback. Other failures,
            // including a null e, reach only a present callback.
            if (e != null
                    && e instanceof RequestTimeoutException) {
                authTokenTask.reqManager.sendAuthReq(authTokenTask.callback);
            } else {
                if (authTokenTask.callback != null) {
                    authTokenTask.callback.onError(new ResponseException(e, canRetry));
                }
            }
        }
    }
