/*
 * Read access to the int64 offset, shared by ListDeviceMessagesReq and its Builder.
 */
package im.chat;

import com.google.protobuf.MessageOrBuilder;

public abstract interface ListDeviceMessagesReqOrBuilder
  extends MessageOrBuilder
{
  public abstract long getOffset();
}
