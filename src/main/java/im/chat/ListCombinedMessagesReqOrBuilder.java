/*
 * Read access, shared by a message and its builder, to one repeated field of DialogAnchor entries,
 * available by index, as a count, as a whole list, or as OrBuilder views.
 */
package im.chat;

import com.google.protobuf.MessageOrBuilder;

import im.DialogAnchor;
import im.DialogAnchorOrBuilder;

import java.util.List;

public abstract interface ListCombinedMessagesReqOrBuilder
  extends MessageOrBuilder
{
  public abstract DialogAnchor getMessageId(int paramInt);
  
  public abstract int getMessageIdCount();
  
  public abstract List<DialogAnchor> getMessageIdList();
  
  public abstract DialogAnchorOrBuilder getMessageIdOrBuilder(int paramInt);
  
  public abstract List<? extends DialogAnchorOrBuilder> getMessageIdOrBuilderList();
}
