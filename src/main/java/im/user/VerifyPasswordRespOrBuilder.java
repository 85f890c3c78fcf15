/*
 * Read-only view of the valid flag, shared by message and Builder.
 */
package im.user;

import com.google.protobuf.MessageOrBuilder;

public interface VerifyPasswordRespOrBuilder extends MessageOrBuilder {
    boolean getValid();
}
