/*
 * Read-only accessors shared by the SystemAlert message and its builder, following the protobuf
 * generated pattern, so callers can inspect either one without building. Nested message fields
 * come as has/get/OrBuilder triples. The repeated targets field is reachable as a list, by index,
 * or through its count.
 */
package im.content;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import im.DialogMessageLimit;
import im.DialogMessageLimitOrBuilder;
import im.PhotoSet;
import im.PhotoSetOrBuilder;
import im.Topic;
import im.TopicOrBuilder;
import im.User;
import im.UserOrBuilder;

import java.util.List;

public interface SystemAlertOrBuilder extends
    MessageOrBuilder {

  /**
   * Returns the raw enum number, which keeps values this enum lacks; getType maps such numbers to
   * UNRECOGNIZED.
   */
  int getTypeValue();
  SystemAlert.Type getType();

  long getDismissAt();

  boolean hasOperator();
  User getOperator();
  UserOrBuilder getOperatorOrBuilder();

  List<User>
      getTargetsList();
  User getTargets(int index);
  int getTargetsCount();
  List<? extends UserOrBuilder>
      getTargetsOrBuilderList();
  UserOrBuilder getTargetsOrBuilder(
      int index);

  int getDialogFlags();

  int getTime();

  boolean hasOriginTopic();
  Topic getOriginTopic();
  TopicOrBuilder getOriginTopicOrBuilder();

  boolean hasCurrentTopic();
  Topic getCurrentTopic();
  TopicOrBuilder getCurrentTopicOrBuilder();

  String getName();
  ByteString
      getNameBytes();

  boolean hasPhoto();
  PhotoSet getPhoto();
  PhotoSetOrBuilder getPhotoOrBuilder();

  boolean hasMessageLimit();
  DialogMessageLimit getMessageLimit();
  DialogMessageLimitOrBuilder getMessageLimitOrBuilder();

  boolean getMentionAll();

  int getMessageId();
}
