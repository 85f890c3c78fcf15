/*
 * Read access to a response holding a list of ScheduledMessage entries, available as built
 * messages or as OrBuilder views by index.
 */
package im.chat;

public interface ScheduleMessageRespOrBuilder extends
    com.google.protobuf.MessageOrBuilder {

  java.util.List<ScheduledMessage> 
      getScheduleMessagesList();
  ScheduledMessage getScheduleMessages(int index);
  int getScheduleMessagesCount();
  java.util.List<? extends ScheduledMessageOrBuilder> 
      getScheduleMessagesOrBuilderList();
  ScheduledMessageOrBuilder getScheduleMessagesOrBuilder(
      int index);
}
