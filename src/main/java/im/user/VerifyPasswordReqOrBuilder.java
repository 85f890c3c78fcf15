/*
 * Read access to the password, as text or UTF-8 bytes, shared by message and Builder.
 */
package im.user;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface VerifyPasswordReqOrBuilder extends
        MessageOrBuilder {

    String getPassword();

    ByteString getPasswordBytes();
}
