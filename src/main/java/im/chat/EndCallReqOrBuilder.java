package im.chat;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import im.Message;

/**
 * Implemented by both EndCallReq and its Builder, so read-only code can accept either without
 * building a message.
 */
public interface EndCallReqOrBuilder extends
        MessageOrBuilder {

    /**
     * <code>string call_id = 1;</code>
     */
    String getCallId();

    /**
     * <code>string call_id = 1;</code>
     */
    ByteString
    getCallIdBytes();

    /**
     * <code>string dialog_id = 2;</code>
     */
    String getDialogId();

    /**
     * <code>string dialog_id = 2;</code>
     */
    ByteString
    getDialogIdBytes();

    /**
     * <code>CallParams call_params = 3;</code>
     */
    boolean hasCallParams();

    /**
     * <code>CallParams call_params = 3;</code>
     */
    Message.CallParams getCallParams();

    /**
     * <code>CallParams call_params = 3;</code>
     */
    Message.CallParamsOrBuilder getCallParamsOrBuilder();
}
