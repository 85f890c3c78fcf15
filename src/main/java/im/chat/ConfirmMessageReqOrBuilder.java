package im.chat;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

/**
 * Read access shared by the message and its Builder, so code that only reads fields can take
 * either. Each getter returns the proto3 default, zero or empty, when the field was never set.
 */
public interface ConfirmMessageReqOrBuilder extends
    MessageOrBuilder {

  /**
   * <pre>
   * 会话ID
   * </pre>
   *
   * <code>string dialog_id = 1;</code>
   * @return The dialogId.
   */
  String getDialogId();
  /**
   * <pre>
   * 会话ID
   * </pre>
   *
   * <code>string dialog_id = 1;</code>
   * @return The bytes for dialogId.
   */
  ByteString
      getDialogIdBytes();

  /**
   * <pre>
   * 消息id
   * </pre>
   *
   * <code>int32 message_id = 2;</code>
   * @return The messageId.
   */
  int getMessageId();

  /**
   * <pre>
   * 已读时间
   * </pre>
   *
   * <code>int64 read_time = 3;</code>
   * @return The readTime.
   */
  long getReadTime();

  /**
   * <pre>
   * 最大已读消息id 
   * </pre>
   *
   * <code>int32 last_max_read_message_id = 4;</code>
   * @return The lastMaxReadMessageId.
   */
  int getLastMaxReadMessageId();

  /**
   * <pre>
   * 讨论组id
   * </pre>
   *
   * <code>int32 discussion_id = 6;</code>
   * @return The discussionId.
   */
  int getDiscussionId();
}
