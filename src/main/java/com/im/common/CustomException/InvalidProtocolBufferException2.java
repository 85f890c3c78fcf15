/*
 * Throwable with the fixed message "invalid protocolBuffer"; it is a type of its own, not a
 * protobuf exception.
 */
package com.im.common.CustomException;

public class InvalidProtocolBufferException2 extends Throwable {
    public InvalidProtocolBufferException2() {
        super("invalid protocolBuffer");
    }
}
