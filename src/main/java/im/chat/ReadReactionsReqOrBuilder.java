package im.chat;

/**
 * Read access shared by ReadReactionsReq and its Builder, so code that only reads can accept
 * either one.
 */
public interface ReadReactionsReqOrBuilder extends
    com.google.protobuf.MessageOrBuilder {

  /**
   * <code>string dialog_id = 1;</code>
   * @return The dialogId.
   */
  java.lang.String getDialogId();
  /**
   * <code>string dialog_id = 1;</code>
   * @return The bytes for dialogId.
   */
  com.google.protobuf.ByteString
      getDialogIdBytes();

  /**
   * <pre>
   * Message ids
   * </pre>
   *
   * <code>repeated int32 message_ids = 2;</code>
   * @return A list containing the messageIds.
   */
  java.util.List<Integer> getMessageIdsList();
  /**
   * <pre>
   * Message ids
   * </pre>
   *
   * <code>repeated int32 message_ids = 2;</code>
   * @return The count of messageIds.
   */
  int getMessageIdsCount();
  /**
   * <pre>
   * Message ids
   * </pre>
   *
   * <code>repeated int32 message_ids = 2;</code>
   * @param index The index of the element to return.
   * @return The messageIds at the given index.
   */
  int getMessageIds(int index);

  /**
   * <code>bool read_all = 3;</code>
   * @return The readAll.
   */
  boolean getReadAll();

  /**
   * <code>int64 local_time = 4;</code>
   * @return The localTime.
   */
  long getLocalTime();
}
