/*
 * Read accessors for a group-update request. It exposes a group id, a name and bio in plain and
 * secure byte forms, and member join and leave visibility ranges. It also covers a message send
 * interval, a dismiss time, a set of boolean switches, a global permissions bitmap, photos,
 * verification settings and a repeated list of device messages, plus which member of the request's
 * target oneof is set.
 */
package im.group;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import im.BitMap;
import im.BitMapOrBuilder;
import im.DeviceMessage;
import im.DeviceMessageOrBuilder;
import im.Group;
import im.Photo;
import im.PhotoOrBuilder;
import im.PhotoSet;
import im.PhotoSetOrBuilder;

import java.util.List;

public interface UpdateGroupReqOrBuilder extends
    MessageOrBuilder {

  int getGroupId();

  ByteString getSecureName();

  ByteString getSecureBio();

  int getVisibleRangeForMembersLeftValue();
  Group.UserRange getVisibleRangeForMembersLeft();

  int getVisibleRangeForMembersJoinValue();
  Group.UserRange getVisibleRangeForMembersJoin();

  int getSendMessageInterval();

  @Deprecated int getGlobalPermissions();

  boolean getDisallowViewHistory();

  boolean getRestricted();

  boolean getFaceBlur();

  /**
   * The has methods report whether the message-typed fields are present, because their getters
   * return a default instance when the field is absent.
   */
  boolean hasGlobalPermissionsBitmap();
  BitMap getGlobalPermissionsBitmap();
  BitMapOrBuilder getGlobalPermissionsBitmapOrBuilder();

  long getDismissAt();

  boolean getHideMembers();

  boolean getShowAdmins();

  boolean getProtected();

  String getName();
  ByteString
      getNameBytes();

  ByteString getBio();

  boolean getAllIsAdmin();

  boolean hasPhotoSet();
  PhotoSet getPhotoSet();
  PhotoSetOrBuilder getPhotoSetOrBuilder();

  @Deprecated boolean hasPhoto();
  @Deprecated Photo getPhoto();
  @Deprecated PhotoOrBuilder getPhotoOrBuilder();

  boolean getAntiSpam();

  boolean getAllowReaction();

  boolean hasVerification();
  Group.Verification getVerification();
  Group.VerificationOrBuilder getVerificationOrBuilder();

  /**
   * Device messages can be read by index, from 0 to getDeviceMessagesForSecureKeyCount() minus
   * one, or all at once as a list.
   */
  List<DeviceMessage> 
      getDeviceMessagesForSecureKeyList();
  DeviceMessage getDeviceMessagesForSecureKey(int index);
  int getDeviceMessagesForSecureKeyCount();
  List<? extends DeviceMessageOrBuilder> 
      getDeviceMessagesForSecureKeyOrBuilderList();
  DeviceMessageOrBuilder getDeviceMessagesForSecureKeyOrBuilder(
      int index);

  public UpdateGroupReq.TargetFieldCase getTargetFieldCase();
}
