/*
 * Read accessors shared by the group message and its builder: ids, name, photos, owner, type,
 * counts, times, many boolean settings, secure byte fields, verification and member-visibility
 * ranges.
 */
package im;

public interface GroupOrBuilder extends
    com.google.protobuf.MessageOrBuilder {

  int getGroupId();

  /**
   * Each has method tells whether a nested message is present, since its getter returns a default
   * instance when it is absent.
   */
  boolean hasMe();
  GroupMember getMe();
  GroupMemberOrBuilder getMeOrBuilder();

  java.lang.String getName();
  com.google.protobuf.ByteString
      getNameBytes();

  @java.lang.Deprecated boolean hasPhoto();
  @java.lang.Deprecated Photo getPhoto();
  @java.lang.Deprecated PhotoOrBuilder getPhotoOrBuilder();

  boolean hasPhotoSet();
  PhotoSet getPhotoSet();
  PhotoSetOrBuilder getPhotoSetOrBuilder();

  int getOwnerUid();

  /**
   * Each enum comes as getXValue, the raw number, which may lie outside the known constants, and
   * getX, the matching constant.
   */
  int getTypeValue();
  Group.Type getType();

  int getMemberCount();

  com.google.protobuf.ByteString getBio();

  boolean getDeleted();

  long getCreateTime();

  long getUpdateTime();

  int getGlobalPermissions();

  long getMembersUpdateTime();

  /**
   * The secure fields are returned only as raw ByteString, with no String form.
   */
  com.google.protobuf.ByteString getSecureName();

  com.google.protobuf.ByteString getSecureBio();

  boolean getRestricted();

  boolean hasVerification();
  Group.Verification getVerification();
  Group.VerificationOrBuilder getVerificationOrBuilder();

  boolean getShowAdmins();

  boolean getAllIsAdmin();

  boolean getProtected();

  boolean getHideMembers();

  int getSendMessageInterval();

  boolean getSuspicious();

  boolean getAllowReaction();

  boolean getAntiSpam();

  boolean getCertified();

  boolean getForMeeting();

  boolean getAnonymous();

  boolean getFaceBlur();

  boolean getSupportTopic();

  long getDismissAt();

  long getUpgradeTime();

  int getVisibleRangeForMembersJoinValue();
  Group.UserRange getVisibleRangeForMembersJoin();

  int getVisibleRangeForMembersLeftValue();
  Group.UserRange getVisibleRangeForMembersLeft();

  boolean getDisallowViewHistory();

  long getLeftTime();

  boolean getPartialAnonymous();
}
