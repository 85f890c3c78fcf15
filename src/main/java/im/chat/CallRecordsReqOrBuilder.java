package im.chat;

import com.google.protobuf.MessageOrBuilder;

/**
 * Read-only view shared by CallRecordsReq and its Builder.
 */
public interface CallRecordsReqOrBuilder extends
        MessageOrBuilder {

    /**
     * <code>int64 offset = 1;</code>
     *
     * @return The offset.
     */
    long getOffset();

}
