/*
 * Read access, shared by a response message and its builder, to a repeated field of DeviceMessage
 * entries, an int64 offset and a boolean hasRemaining flag.
 */
package im.chat;

import com.google.protobuf.MessageOrBuilder;

import im.DeviceMessage;
import im.DeviceMessageOrBuilder;

import java.util.List;

public abstract interface ListDeviceMessagesRespOrBuilder
  extends MessageOrBuilder
{
  public abstract boolean getHasRemaining();
  
  public abstract DeviceMessage getMessages(int paramInt);
  
  public abstract int getMessagesCount();
  
  public abstract List<DeviceMessage> getMessagesList();
  
  public abstract DeviceMessageOrBuilder getMessagesOrBuilder(int paramInt);
  
  public abstract List<? extends DeviceMessageOrBuilder> getMessagesOrBuilderList();
  
  public abstract long getOffset();
}
