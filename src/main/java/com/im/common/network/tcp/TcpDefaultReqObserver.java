/*
 * Default TCP observer: success does nothing, errors run the parent handling and then log the
 * code, and exceptions are only logged.
 */
package com.im.common.network.tcp;

import androidx.annotation.Nullable;

import com.zenlenix.utils.LogUtils;
import com.im.common.pbManageCenter.Packet;

public abstract class TcpDefaultReqObserver<T> extends TcpReqObserver<T> {
        private static final String TAG = "DefaultTcpReqObserver";

        public TcpDefaultReqObserver(boolean showLoading, Object... extraData) {
            super(showLoading, extraData);
        }

        @Override
        public void onSuccess(@Nullable T t) {
        }

        @Override
        public void onError(int code, Packet packet) {
            // The parent's error handling runs before the code is logged.
            super.onError(code, packet);
            LogUtils.debug(TAG, "  onError:" + code);
        }

        @Override
        public void onException(Throwable e, boolean canRetry) {
            // Logs the message and retry flag only; it does not retry or report the failure.
            LogUtils.debug(TAG, "  onException:" + e.getMessage()+"|" + canRetry);

        }
    }
