/*
 * Getters shared by the permission message and its builder for all six fields.
 */
package im;

public interface GroupMemberPermissionOrBuilder extends
    com.google.protobuf.MessageOrBuilder {

  int getGroupId();

  int getUserId();

  long getUpdateTime();

  boolean getDeleted();

  int getPermissions();

  long getUntil();
}
