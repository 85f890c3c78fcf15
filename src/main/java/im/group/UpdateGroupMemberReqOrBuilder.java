package im.group;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface UpdateGroupMemberReqOrBuilder extends
    MessageOrBuilder {

  /**
   * <code>int32 group_id = 1;</code>
   */
  int getGroupId();

  /**
   * <code>string nickname = 2;</code>
   */
  String getNickname();
  /**
   * <code>string nickname = 2;</code>
   */
  ByteString
      getNicknameBytes();

  /**
   * <code>bool private = 3;</code>
   */
  boolean getPrivate();

  /**
   * Tells which of nickname or private is set. The getter for the other member then returns its
   * default.
   */
  public UpdateGroupMemberReq.TargetFieldCase getTargetFieldCase();
}
