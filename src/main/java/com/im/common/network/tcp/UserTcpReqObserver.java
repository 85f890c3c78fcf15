/*
 * Raw-typed TCP observer tied to a given user id. Every handler does nothing and parsing returns
 * null.
 */
package com.im.common.network.tcp;

import androidx.annotation.Nullable;

import com.google.protobuf.InvalidProtocolBufferException;
import com.im.common.pbManageCenter.Packet;

public class UserTcpReqObserver extends TcpReqObserver{
    public UserTcpReqObserver(long userId, boolean showLoading, Object... extraData) {
        super(showLoading, extraData);
        // Set after the parent constructor has run, so this value replaces any id set there.
        this.userId = userId;
    }

    @Override
    public void onSuccess(@Nullable Object o) {

    }

    @Override
    public Object parseFromPB(Packet packet) throws InvalidProtocolBufferException {
        return null;
    }

    @Override
    public void onError(int code, Packet packet) {

    }

    @Override
    public void onException(Throwable e, boolean canRetry) {

    }
}
