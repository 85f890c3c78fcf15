/*
 * Read accessors shared by the group member message and its builder: ids, nickname as text or
 * UTF-8 bytes, type as enum or raw number, flags, times and nested user info.
 */
package im;

public interface GroupMemberOrBuilder extends
    com.google.protobuf.MessageOrBuilder {

  int getUserId();

  java.lang.String getNickname();
  com.google.protobuf.ByteString
      getNicknameBytes();

  int getTypeValue();
  GroupMember.Type getType();

  int getInviter();

  long getCreateTime();

  long getUpdateTime();

  boolean getPrivate();

  boolean getDeleted();

  boolean getUserDeleted();

  com.google.protobuf.ByteString getSecureNickname();

  boolean hasUserInfo();
  User getUserInfo();
  UserOrBuilder getUserInfoOrBuilder();
}
