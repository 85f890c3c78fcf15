/*
 * A TCP observer that decodes response content with a supplied protobuf Parser and gives typed
 * access to the extra constructor arguments. Success and error handling come from
 * TcpDefaultReqObserver.
 */
package com.im.common.network.tcp;

import androidx.annotation.Nullable;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.im.common.pbManageCenter.Packet;

public class ProtoTcpReqObserver<V> extends TcpDefaultReqObserver<V> {

    private Parser<V> parser;

    public ProtoTcpReqObserver(boolean showLoading, Object... extraData) {
        super(showLoading, extraData);
    }

    /**
     * Returns the extra at index only if it exists and is an instance of tClass. A null array, an
     * index past the end, or a wrong type gives null.
     */
    @Nullable
    public <T> T getExtra(Class<T> tClass, int index) {
        if (extraDataArray != null
                && extraDataArray.length > index
                && tClass.isInstance(extraDataArray[index])) {
            return tClass.cast(extraDataArray[index]);
        }
        return null;
    }

    /**
     * Built without a parser, this returns null for every packet.
     */
    @Override
    public V parseFromPB(Packet packet) throws InvalidProtocolBufferException {
        return parser == null ? null : parser.parseFrom(packet.getContent());
    }

    public ProtoTcpReqObserver(boolean showLoading, Parser<V> parser, Object... extraData) {
        super(showLoading, extraData);
        this.parser = parser;
    }
}
