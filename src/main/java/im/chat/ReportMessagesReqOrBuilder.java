package im.chat;

/**
 * Read access shared by ReportMessagesReq and its builder. messages and contexts are separate
 * lists of im.Message.
 */
public interface ReportMessagesReqOrBuilder extends
    com.google.protobuf.MessageOrBuilder {

  java.util.List<im.Message> 
      getMessagesList();
  im.Message getMessages(int index);
  int getMessagesCount();
  java.util.List<? extends im.MessageOrBuilder> 
      getMessagesOrBuilderList();
  im.MessageOrBuilder getMessagesOrBuilder(
      int index);

  /**
   * @return The enum numeric value on the wire for type.
   */
  int getTypeValue();
  /**
   * @return The type.
   */
  ReportMessagesReq.Type getType();

  java.util.List<im.Message> 
      getContextsList();
  im.Message getContexts(int index);
  int getContextsCount();
  java.util.List<? extends im.MessageOrBuilder> 
      getContextsOrBuilderList();
  im.MessageOrBuilder getContextsOrBuilder(
      int index);

  /**
   * @return The comment.
   */
  java.lang.String getComment();
  /**
   * @return The bytes for comment.
   */
  com.google.protobuf.ByteString
      getCommentBytes();
}
