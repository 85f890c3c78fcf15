/*
 * Read access, shared by a message and its builder, to one repeated field of im.Message entries;
 * im.MessageOrBuilder is written out in full because protobuf's own MessageOrBuilder is imported
 * under the short name.
 */
package im.chat;

import com.google.protobuf.MessageOrBuilder;

import im.Message;

import java.util.List;

public abstract interface ListCombinedMessagesRespOrBuilder
  extends MessageOrBuilder
{
  public abstract Message getCombinedMessages(int paramInt);
  
  public abstract int getCombinedMessagesCount();
  
  public abstract List<Message> getCombinedMessagesList();
  
  public abstract im.MessageOrBuilder getCombinedMessagesOrBuilder(int paramInt);
  
  public abstract List<? extends im.MessageOrBuilder> getCombinedMessagesOrBuilderList();
}
