/*
 * Declares accessors shared by the message and its builder, giving each string field as text and
 * as UTF-8 bytes.
 */
package im.user;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface UpdateEmailReqOrBuilder extends MessageOrBuilder {

    String getEmail();

    ByteString getEmailBytes();

    String getPassword();

    ByteString getPasswordBytes();

    String getVerifyCode();

    ByteString getVerifyCodeBytes();
}
