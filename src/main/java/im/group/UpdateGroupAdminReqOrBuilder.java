/*
 * Read accessors for a request naming a group, a target user, an admin flag and a permissions
 * bitmap, alongside a deprecated integer permissions field.
 */
package im.group;

import com.google.protobuf.MessageOrBuilder;

import im.BitMap;
import im.BitMapOrBuilder;

public interface UpdateGroupAdminReqOrBuilder extends
    MessageOrBuilder {

  boolean hasPermissionsBitmap();
  BitMap getPermissionsBitmap();
  BitMapOrBuilder getPermissionsBitmapOrBuilder();

  int getGroupId();

  int getTargetUid();

  boolean getAdmin();

  @Deprecated int getPermissions();
}
