/*
 * Read access to a request holding a list of ScheduledMessage entries, each readable as a message
 * or as an OrBuilder view by index, plus an int updatedKeyVer value.
 */
package im.chat;

public interface ScheduleMessageReqOrBuilder extends
    com.google.protobuf.MessageOrBuilder {

  java.util.List<ScheduledMessage> 
      getScheduleMessagesList();
  ScheduledMessage getScheduleMessages(int index);
  int getScheduleMessagesCount();
  java.util.List<? extends ScheduledMessageOrBuilder> 
      getScheduleMessagesOrBuilderList();
  ScheduledMessageOrBuilder getScheduleMessagesOrBuilder(
      int index);

  /**
   * @return The updatedKeyVer.
   */
  int getUpdatedKeyVer();
}
