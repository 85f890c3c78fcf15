/*
 * Read accessors shared by a pending group member message and its builder. Each string field is
 * also available as raw bytes and each enum field as its raw int value, and hasUserInfo reports
 * whether user info is set.
 */
package im;

import com.google.protobuf.ByteString;

public interface PendingGroupMemberOrBuilder extends com.google.protobuf.MessageOrBuilder {
    long getCreateTime();

    boolean getDeleted();

    String getDesc();

    ByteString getDescBytes();

    long getExpire();

    int getGroupId();

    int getInviterId();

    int getOperator();

    String getQuestion();

    ByteString getQuestionBytes();

    PendingGroupMember.State getState();

    int getStateValue();

    PendingGroupMember.Type getType();

    int getTypeValue();

    User getUserInfo();

    UserOrBuilder getUserInfoOrBuilder();

    boolean hasUserInfo();
}
