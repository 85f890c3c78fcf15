/*
 * A protobuf message with sixteen fields and its mutable Builder. The fields are a name, a photo,
 * member ids, a photo set, three flags, reserved key bundles, two lists of device messages,
 * secure-name bytes, an invite token, source group ids, a support-topic flag, a message limit and
 * a 64-bit dismiss value. Bytes come in through the static parseFrom overloads, which go to PARSER
 * and then to the private stream constructor. That constructor fills the fields tag by tag and
 * freezes every list it built. Output goes through writeTo, which depends on packed-list sizes
 * that getSerializedSize caches first. The Builder collects values, and buildPartial passes its
 * lists and nested messages to a new instance.
 */
package im.group;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import im.DeviceMessage;
import im.DeviceMessageOrBuilder;
import im.DialogMessageLimit;
import im.DialogMessageLimitOrBuilder;
import im.GroupInviteToken;
import im.GroupInviteTokenOrBuilder;
import im.Photo;
import im.PhotoOrBuilder;
import im.PhotoSet;
import im.PhotoSetOrBuilder;
import im.ReservedKeyBundles;
import im.ReservedKeyBundlesOrBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Immutable value object. An absent message-typed field is held as null, and its getter returns
 * that type's default instance instead. Scalar fields hold their proto3 defaults (empty, false or
 * 0) when unset, and are then left out of the wire form, equals and the merge rules in the same
 * way.
 */
public final class CreateGroupReq extends
    GeneratedMessageV3 implements
    CreateGroupReqOrBuilder {
private static final long serialVersionUID = 0L;
  // Use CreateGroupReq.newBuilder() to construct.
  private CreateGroupReq(GeneratedMessageV3.Builder<?> builder) {
    // The superclass takes the builder's unknown fields here. Every declared field is assigned
    // afterwards, one by one, in Builder.buildPartial.
    super(builder);
  }
  /**
   * Sets every field to its default, with shared immutable empty lists and absent nested messages.
   * Used for DEFAULT_INSTANCE and as the first step of the parsing constructor, so that fields
   * missing from the input keep these values.
   */
  private CreateGroupReq() {
    name_ = "";
    members_ = Collections.emptyList();
    isSuper_ = false;
    anonymous_ = false;
    partialAnonymous_ = false;
    deviceMessages_ = java.util.Collections.emptyList();
    deviceMessagesForSecureKey_ = java.util.Collections.emptyList();
    secureName_ = com.google.protobuf.ByteString.EMPTY;
    sourceGroups_ = Collections.emptyList();
    supportTopic_ = false;
    dismissAt_ = 0L;
  }

  /**
   * Returns the fields whose tags this class does not declare. They were kept during parsing, so
   * writeTo can emit them again and a round trip does not drop data.
   */
  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  /**
   * Reads one message from the stream. Each tag is (field number << 3) | wire type, so every case
   * label below stands for one field in one encoding. Reading stops on tag 0 (end of input) or
   * when the unknown-field handler reports an end-group tag. A scalar or string field that appears
   * more than once keeps its last value. A nested message that appears more than once is merged,
   * and a list that appears more than once is appended to.
   */
  private CreateGroupReq(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    // A null registry is rejected at once, before any field is read, rather than failing later
    // inside a nested readMessage call.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    // Records which repeated fields have already been swapped from the shared empty list to a
    // fresh ArrayList during this parse. The bit for a field is its field number minus one:
    // members (3) is 0x4, deviceMessages (9) is 0x100, deviceMessagesForSecureKey (10) is 0x200
    // and sourceGroups (13) is 0x1000.
    int mutable_bitField0_ = 0;
    // Tags not declared by this class are gathered here and attached to the message in the finally
    // block, whether parsing succeeds or not.
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        int tag = input.readTag();
        switch (tag) {
          // readTag returns 0 at the end of the input, which is the normal way out of the loop.
          case 0:
            done = true;
            break;
          // Tag 10 is field 1 with wire type 2 (length-delimited). readStringRequireUtf8 fails
          // with InvalidProtocolBufferException on malformed UTF-8, so name_ always holds a valid
          // String after parsing.
          case 10: {
            String s = input.readStringRequireUtf8();

            name_ = s;
            break;
          }
          // Tag 18 is field 2. If a photo was already read, the new occurrence is merged into it
          // through a builder, field by field, instead of replacing it. The same pattern is used
          // for every singular message field below.
          case 18: {
            Photo.Builder subBuilder = null;
            if (photo_ != null) {
              subBuilder = photo_.toBuilder();
            }
            photo_ = input.readMessage(Photo.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(photo_);
              photo_ = subBuilder.buildPartial();
            }

            break;
          }
          // Tag 24 is field 3 with wire type 0, meaning one unpacked varint element. The first
          // element swaps the immutable empty list for an ArrayList and sets bit 0x4, so later
          // elements append to the same list.
          case 24: {
            if (!((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
              members_ = new ArrayList<Integer>();
              mutable_bitField0_ |= 0x00000004;
            }
            members_.add(input.readInt32());
            break;
          }
          // Tag 26 is field 3 in packed form: a byte length, then varints back to back. pushLimit
          // confines reads to that run, and popLimit restores the outer limit. Example: bytes 1A
          // 03 01 AC 02 give length 3, then the elements 1 and 300. Packed and unpacked runs may
          // be mixed in one input, and both append to the same list.
          case 26: {
            int length = input.readRawVarint32();
            int limit = input.pushLimit(length);
            // The list is allocated only if the packed run is non-empty. A zero-length run leaves
            // the shared empty list in place and its bit clear.
            if (!((mutable_bitField0_ & 0x00000004) == 0x00000004) && input.getBytesUntilLimit() > 0) {
              members_ = new ArrayList<Integer>();
              mutable_bitField0_ |= 0x00000004;
            }
            while (input.getBytesUntilLimit() > 0) {
              members_.add(input.readInt32());
            }
            input.popLimit(limit);
            break;
          }
          // Tag 34 is field 4. A repeated occurrence merges into the earlier photo set, as with
          // the photo.
          case 34: {
            PhotoSet.Builder subBuilder = null;
            if (photoSet_ != null) {
              subBuilder = photoSet_.toBuilder();
            }
            photoSet_ = input.readMessage(PhotoSet.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(photoSet_);
              photoSet_ = subBuilder.buildPartial();
            }

            break;
          }
          // Tag 40 is field 5 as a varint. readBool treats any nonzero varint as true. Tags 48 and
          // 56 below follow the same pattern for fields 6 and 7.
          case 40: {

            isSuper_ = input.readBool();
            break;
          }
          case 48: {

            anonymous_ = input.readBool();
            break;
          }
          case 56: {

            partialAnonymous_ = input.readBool();
            break;
          }
          // Tag 66 is field 8, with the same read-then-merge handling for repeated occurrences.
          case 66: {
            ReservedKeyBundles.Builder subBuilder = null;
            if (reservedKeyBundles_ != null) {
              subBuilder = reservedKeyBundles_.toBuilder();
            }
            reservedKeyBundles_ = input.readMessage(ReservedKeyBundles.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(reservedKeyBundles_);
              reservedKeyBundles_ = subBuilder.buildPartial();
            }

            break;
          }
          // Tag 74 is field 9. Each occurrence adds one DeviceMessage, so wire order is kept in
          // the list. Repeated message fields are never packed.
          case 74: {
            if (!((mutable_bitField0_ & 0x00000100) == 0x00000100)) {
              deviceMessages_ = new java.util.ArrayList<DeviceMessage>();
              mutable_bitField0_ |= 0x00000100;
            }
            deviceMessages_.add(
                    input.readMessage(DeviceMessage.parser(), extensionRegistry));
            break;
          }
          // Tag 82 is field 10. It has the same element type as field 9 but its own list and its
          // own bit, 0x200.
          case 82: {
            if (!((mutable_bitField0_ & 0x00000200) == 0x00000200)) {
              deviceMessagesForSecureKey_ = new java.util.ArrayList<DeviceMessage>();
              mutable_bitField0_ |= 0x00000200;
            }
            deviceMessagesForSecureKey_.add(
                    input.readMessage(DeviceMessage.parser(), extensionRegistry));
            break;
          }
          // Tag 90 is field 11, kept as raw bytes. Unlike name, it gets no UTF-8 check.
          case 90: {

            secureName_ = input.readBytes();
            break;
          }
          // Tag 98 is field 12, merged with any earlier occurrence.
          case 98: {
            GroupInviteToken.Builder subBuilder = null;
            if (inviteToken_ != null) {
              subBuilder = inviteToken_.toBuilder();
            }
            inviteToken_ = input.readMessage(GroupInviteToken.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(inviteToken_);
              inviteToken_ = subBuilder.buildPartial();
            }

            break;
          }
          // Tag 104 is field 13 as one unpacked varint, tracked by bit 0x1000.
          case 104: {
            if (!((mutable_bitField0_ & 0x00001000) == 0x00001000)) {
              sourceGroups_ = new ArrayList<Integer>();
              mutable_bitField0_ |= 0x00001000;
            }
            sourceGroups_.add(input.readInt32());
            break;
          }
          // Tag 106 is field 13 in packed form. It is handled exactly like the packed members run,
          // including the empty-run case.
          case 106: {
            int length = input.readRawVarint32();
            int limit = input.pushLimit(length);
            if (!((mutable_bitField0_ & 0x00001000) == 0x00001000) && input.getBytesUntilLimit() > 0) {
              sourceGroups_ = new ArrayList<Integer>();
              mutable_bitField0_ |= 0x00001000;
            }
            while (input.getBytesUntilLimit() > 0) {
              sourceGroups_.add(input.readInt32());
            }
            input.popLimit(limit);
            break;
          }
          // Tag 112 is field 14 as a varint boolean.
          case 112: {

            supportTopic_ = input.readBool();
            break;
          }
          // Tag 122 is field 15, merged with any earlier occurrence.
          case 122: {
            DialogMessageLimit.Builder subBuilder = null;
            if (messageLimit_ != null) {
              subBuilder = messageLimit_.toBuilder();
            }
            messageLimit_ = input.readMessage(DialogMessageLimit.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(messageLimit_);
              messageLimit_ = subBuilder.buildPartial();
            }

            break;
          }
          // Tag 128 is field 16 with wire type 0 (16 << 3 = 128). It is the only tag here that
          // needs two varint bytes on the wire, 80 01. readInt64 keeps the full signed 64-bit
          // value.
          case 128: {

            dismissAt_ = input.readInt64();
            break;
          }
          // Undeclared tags are copied into unknownFields. The handler returns false only for an
          // end-group tag, which ends this message.
          default: {
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaches this partly filled instance to the exception, so a caller such as
      // Builder.mergeFrom can still merge whatever was read before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      // Plain I/O errors from the stream are wrapped, so callers of this constructor see only
      // InvalidProtocolBufferException. The partial message is attached here too.
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // Runs on success and on failure, so even a partial message exposes only read-only lists.
      // Only lists this parse created are wrapped; untouched ones are still Collections.emptyList,
      // which cannot be changed anyway.
      if (((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
        members_ = Collections.unmodifiableList(members_);
      }
      if (((mutable_bitField0_ & 0x00000100) == 0x00000100)) {
        deviceMessages_ = java.util.Collections.unmodifiableList(deviceMessages_);
      }
      if (((mutable_bitField0_ & 0x00000200) == 0x00000200)) {
        deviceMessagesForSecureKey_ = java.util.Collections.unmodifiableList(deviceMessagesForSecureKey_);
      }
      if (((mutable_bitField0_ & 0x00001000) == 0x00001000)) {
        sourceGroups_ = Collections.unmodifiableList(sourceGroups_);
      }
      // The unknown fields become immutable from here on, and equals, hashCode and writeTo all
      // include them.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  /**
   * The schema descriptor held in GroupProtoDescriptors. It drives reflective field access, and
   * hashCode also mixes its hash into every message hash.
   */
  public static final Descriptors.Descriptor
      getDescriptor() {
    return GroupProtoDescriptors.internal_static_im_group_CreateGroupReq_descriptor;
  }

  /**
   * Binds the reflective accessor table to this class and its Builder the first time it is needed.
   * The reflective setField and mergeFrom(Message) paths go through it.
   */
  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return GroupProtoDescriptors.internal_static_im_group_CreateGroupReq_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            CreateGroupReq.class, CreateGroupReq.Builder.class);
  }

  private int bitField0_;
  public static final int NAME_FIELD_NUMBER = 1;
  /**
   * Holds either a String or its UTF-8 ByteString, whichever form was last asked for. It is
   * volatile so a cached conversion written by one thread is seen whole by others; a race only
   * repeats a conversion that gives the same value.
   */
  private volatile Object name_;
  @Override
  public String getName() {
    Object ref = name_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      com.google.protobuf.ByteString bs = 
          (com.google.protobuf.ByteString) ref;
      String s = bs.toStringUtf8();
      name_ = s;
      return s;
    }
  }
  @Override
  public com.google.protobuf.ByteString
      getNameBytes() {
    Object ref = name_;
    if (ref instanceof String) {
      com.google.protobuf.ByteString b = 
          com.google.protobuf.ByteString.copyFromUtf8(
              (String) ref);
      name_ = b;
      return b;
    } else {
      return (com.google.protobuf.ByteString) ref;
    }
  }

  public static final int PHOTO_FIELD_NUMBER = 2;
  private Photo photo_;
  @Override
  @Deprecated public boolean hasPhoto() {
    return photo_ != null;
  }
  @Override
  @Deprecated public Photo getPhoto() {
    return photo_ == null ? Photo.getDefaultInstance() : photo_;
  }
  @Override
  @Deprecated public PhotoOrBuilder getPhotoOrBuilder() {
    return getPhoto();
  }

  public static final int MEMBERS_FIELD_NUMBER = 3;
  /**
   * Never null. It is either the shared empty list or an unmodifiable list from parsing or
   * buildPartial, so getMembersList can return it without a defensive copy.
   */
  private List<Integer> members_;
  @Override
  public List<Integer>
      getMembersList() {
    return members_;
  }
  @Override
  public int getMembersCount() {
    return members_.size();
  }
  @Override
  public int getMembers(int index) {
    // Unboxes the stored Integer. An index outside 0 to getMembersCount()-1 throws
    // IndexOutOfBoundsException from the list.
    return members_.get(index);
  }
  /**
   * Byte length of the packed members payload, without tag or length prefix. getSerializedSize
   * sets it and writeTo reads it for the length header. It is -1 until sizes are first computed.
   */
  private int membersMemoizedSerializedSize = -1;

  public static final int PHOTO_SET_FIELD_NUMBER = 4;
  /**
   * Absent photo set is null, with the same presence rules as photo.
   */
  private PhotoSet photoSet_;
  @Override
  public boolean hasPhotoSet() {
    return photoSet_ != null;
  }
  @Override
  public PhotoSet getPhotoSet() {
    return photoSet_ == null ? PhotoSet.getDefaultInstance() : photoSet_;
  }
  @Override
  public PhotoSetOrBuilder getPhotoSetOrBuilder() {
    return getPhotoSet();
  }

  public static final int IS_SUPER_FIELD_NUMBER = 5;
  /**
   * Boolean fields default to false and are written only when true, so a parsed false and a
   * missing field give equal messages.
   */
  private boolean isSuper_;
  @Override
  public boolean getIsSuper() {
    return isSuper_;
  }

  public static final int ANONYMOUS_FIELD_NUMBER = 6;
  private boolean anonymous_;
  @Override
  public boolean getAnonymous() {
    return anonymous_;
  }

  public static final int PARTIAL_ANONYMOUS_FIELD_NUMBER = 7;
  private boolean partialAnonymous_;
  @Override
  public boolean getPartialAnonymous() {
    return partialAnonymous_;
  }

  public static final int RESERVED_KEY_BUNDLES_FIELD_NUMBER = 8;
  /**
   * Absent key bundles are null. Reads of an absent value get
   * ReservedKeyBundles.getDefaultInstance().
   */
  private ReservedKeyBundles reservedKeyBundles_;
  @Override
  public boolean hasReservedKeyBundles() {
    return reservedKeyBundles_ != null;
  }
  @Override
  public ReservedKeyBundles getReservedKeyBundles() {
    return reservedKeyBundles_ == null ? ReservedKeyBundles.getDefaultInstance() : reservedKeyBundles_;
  }
  @Override
  public ReservedKeyBundlesOrBuilder getReservedKeyBundlesOrBuilder() {
    return getReservedKeyBundles();
  }

  public static final int DEVICE_MESSAGES_FIELD_NUMBER = 9;
  /**
   * Frozen list of DeviceMessage values. The OrBuilder views return the same list, because each
   * message also serves as its own OrBuilder.
   */
  private List<DeviceMessage> deviceMessages_;
  @Override
  public List<DeviceMessage> getDeviceMessagesList() {
    return deviceMessages_;
  }
  @Override
  public List<? extends DeviceMessageOrBuilder>
      getDeviceMessagesOrBuilderList() {
    return deviceMessages_;
  }
  @Override
  public int getDeviceMessagesCount() {
    return deviceMessages_.size();
  }
  @Override
  public DeviceMessage getDeviceMessages(int index) {
    return deviceMessages_.get(index);
  }
  @Override
  public DeviceMessageOrBuilder getDeviceMessagesOrBuilder(
      int index) {
    return deviceMessages_.get(index);
  }

  public static final int DEVICE_MESSAGES_FOR_SECURE_KEY_FIELD_NUMBER = 10;
  /**
   * A second, independent DeviceMessage list, kept and written apart from deviceMessages_ under
   * field number 10.
   */
  private List<DeviceMessage> deviceMessagesForSecureKey_;
  @Override
  public List<DeviceMessage> getDeviceMessagesForSecureKeyList() {
    return deviceMessagesForSecureKey_;
  }
  @Override
  public List<? extends DeviceMessageOrBuilder>
      getDeviceMessagesForSecureKeyOrBuilderList() {
    return deviceMessagesForSecureKey_;
  }
  @Override
  public int getDeviceMessagesForSecureKeyCount() {
    return deviceMessagesForSecureKey_.size();
  }
  @Override
  public DeviceMessage getDeviceMessagesForSecureKey(int index) {
    return deviceMessagesForSecureKey_.get(index);
  }
  @Override
  public DeviceMessageOrBuilder getDeviceMessagesForSecureKeyOrBuilder(
      int index) {
    return deviceMessagesForSecureKey_.get(index);
  }

  public static final int SECURE_NAME_FIELD_NUMBER = 11;
  /**
   * Opaque bytes, defaulting to ByteString.EMPTY. They are written only when non-empty, and no
   * encoding is checked.
   */
  private com.google.protobuf.ByteString secureName_;
  @Override
  public com.google.protobuf.ByteString getSecureName() {
    return secureName_;
  }

  public static final int INVITE_TOKEN_FIELD_NUMBER = 12;
  /**
   * Absent token is null. getInviteToken substitutes the default instance.
   */
  private GroupInviteToken inviteToken_;
  @Override
  public boolean hasInviteToken() {
    return inviteToken_ != null;
  }
  @Override
  public GroupInviteToken getInviteToken() {
    return inviteToken_ == null ? GroupInviteToken.getDefaultInstance() : inviteToken_;
  }
  @Override
  public GroupInviteTokenOrBuilder getInviteTokenOrBuilder() {
    return getInviteToken();
  }

  public static final int SOURCE_GROUPS_FIELD_NUMBER = 13;
  /**
   * Same storage rules as members_. The list is frozen and never null, and an empty list means
   * field 13 is not written.
   */
  private List<Integer> sourceGroups_;
  @Override
  public List<Integer>
      getSourceGroupsList() {
    return sourceGroups_;
  }
  @Override
  public int getSourceGroupsCount() {
    return sourceGroups_.size();
  }
  @Override
  public int getSourceGroups(int index) {
    return sourceGroups_.get(index);
  }
  /**
   * Byte length of the packed sourceGroups payload, the counterpart of
   * membersMemoizedSerializedSize, set by getSerializedSize for use by writeTo.
   */
  private int sourceGroupsMemoizedSerializedSize = -1;

  public static final int SUPPORT_TOPIC_FIELD_NUMBER = 14;
  private boolean supportTopic_;
  @Override
  public boolean getSupportTopic() {
    return supportTopic_;
  }

  public static final int MESSAGE_LIMIT_FIELD_NUMBER = 15;
  /**
   * Absent limit is null. getMessageLimit substitutes the default instance.
   */
  private DialogMessageLimit messageLimit_;
  @Override
  public boolean hasMessageLimit() {
    return messageLimit_ != null;
  }
  @Override
  public DialogMessageLimit getMessageLimit() {
    return messageLimit_ == null ? DialogMessageLimit.getDefaultInstance() : messageLimit_;
  }
  @Override
  public DialogMessageLimitOrBuilder getMessageLimitOrBuilder() {
    return getMessageLimit();
  }

  public static final int DISMISS_AT_FIELD_NUMBER = 16;
  /**
   * Any signed 64-bit value. 0 means unset and is not written.
   */
  private long dismissAt_;
  @Override
  public long getDismissAt() {
    return dismissAt_;
  }

  /**
   * Tri-state cache: -1 means not yet checked and 1 means initialized. This message declares no
   * required fields, so the first call stores 1 and every call returns true.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  /**
   * Writes the fields in ascending field-number order and leaves out every field that holds its
   * default, then appends the unknown fields. The result is exactly getSerializedSize() bytes
   * long.
   */
  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Must run first. The packed headers below write membersMemoizedSerializedSize and
    // sourceGroupsMemoizedSerializedSize, which stay -1 on a fresh instance until this computation
    // fills them in.
    getSerializedSize();
    // writeString takes the raw name_ object, so whichever form is currently cached, String or
    // ByteString, is written without another conversion.
    if (!getNameBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 1, name_);
    }
    if (photo_ != null) {
      output.writeMessage(2, getPhoto());
    }
    // packed tag and length of field 3
    if (getMembersList().size() > 0) {
      output.writeUInt32NoTag(26);
      output.writeUInt32NoTag(membersMemoizedSerializedSize);
    }
    // Elements are raw varints with no tag of their own. With an empty list the loop writes
    // nothing and no header was written above. A negative value takes ten bytes, because int32 is
    // sign-extended to 64 bits.
    for (int i = 0; i < members_.size(); i++) {
      output.writeInt32NoTag(members_.get(i));
    }
    if (photoSet_ != null) {
      output.writeMessage(4, getPhotoSet());
    }
    if (isSuper_ != false) {
      output.writeBool(5, isSuper_);
    }
    if (anonymous_ != false) {
      output.writeBool(6, anonymous_);
    }
    if (partialAnonymous_ != false) {
      output.writeBool(7, partialAnonymous_);
    }
    if (reservedKeyBundles_ != null) {
      output.writeMessage(8, getReservedKeyBundles());
    }
    // Each element gets its own tag 9 and length prefix. The sizes were already cached inside each
    // nested message by getSerializedSize.
    for (int i = 0; i < deviceMessages_.size(); i++) {
      output.writeMessage(9, deviceMessages_.get(i));
    }
    for (int i = 0; i < deviceMessagesForSecureKey_.size(); i++) {
      output.writeMessage(10, deviceMessagesForSecureKey_.get(i));
    }
    // Empty bytes count as unset and are skipped, so set-to-empty and never-set encode the same
    // way.
    if (!secureName_.isEmpty()) {
      output.writeBytes(11, secureName_);
    }
    if (inviteToken_ != null) {
      output.writeMessage(12, getInviteToken());
    }
    // packed tag and length of field 13
    if (getSourceGroupsList().size() > 0) {
      output.writeUInt32NoTag(106);
      output.writeUInt32NoTag(sourceGroupsMemoizedSerializedSize);
    }
    // Packed payload of field 13, written as bare varints after the header above, which holds the
    // cached byte count.
    for (int i = 0; i < sourceGroups_.size(); i++) {
      output.writeInt32NoTag(sourceGroups_.get(i));
    }
    if (supportTopic_ != false) {
      output.writeBool(14, supportTopic_);
    }
    if (messageLimit_ != null) {
      output.writeMessage(15, getMessageLimit());
    }
    if (dismissAt_ != 0L) {
      output.writeInt64(16, dismissAt_);
    }
    // Unknown fields go last, whatever their field numbers.
    unknownFields.writeTo(output);
  }

  /**
   * Computes the encoded length once and caches it in memoizedSize (-1 means not yet computed).
   * The cache stays correct because the instance never changes after construction. As a side
   * effect, this also fills the two packed-size caches that writeTo needs.
   */
  @Override
  public int getSerializedSize() {
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (!getNameBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(1, name_);
    }
    if (photo_ != null) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(2, getPhoto());
    }
    {
      // Adds up the varint width of each element. Example: members [1, 300] take 1 + 2 = 3 bytes
      // of payload; adding 1 for tag 26 and 1 for the length varint 3 gives 5 bytes for the field.
      int dataSize = 0;
      for (int i = 0; i < members_.size(); i++) {
        dataSize += com.google.protobuf.CodedOutputStream
          .computeInt32SizeNoTag(members_.get(i));
      }
      size += dataSize;
      if (!getMembersList().isEmpty()) {
        // A fixed 1 is the width of tag 26, which is below 128 and so fits in one varint byte.
        size += 1;
        size += com.google.protobuf.CodedOutputStream
          .computeInt32SizeNoTag(dataSize);
      }
      // Stored even when the list is empty (0). writeTo then writes no header, so the value is
      // simply unused.
      membersMemoizedSerializedSize = dataSize;
    }
    if (photoSet_ != null) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(4, getPhotoSet());
    }
    if (isSuper_ != false) {
      size += com.google.protobuf.CodedOutputStream
        .computeBoolSize(5, isSuper_);
    }
    if (anonymous_ != false) {
      size += com.google.protobuf.CodedOutputStream
        .computeBoolSize(6, anonymous_);
    }
    if (partialAnonymous_ != false) {
      size += com.google.protobuf.CodedOutputStream
        .computeBoolSize(7, partialAnonymous_);
    }
    if (reservedKeyBundles_ != null) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(8, getReservedKeyBundles());
    }
    // computeMessageSize covers the tag, the length prefix and the nested message's own size for
    // each element.
    for (int i = 0; i < deviceMessages_.size(); i++) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(9, deviceMessages_.get(i));
    }
    for (int i = 0; i < deviceMessagesForSecureKey_.size(); i++) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(10, deviceMessagesForSecureKey_.get(i));
    }
    if (!secureName_.isEmpty()) {
      size += com.google.protobuf.CodedOutputStream
        .computeBytesSize(11, secureName_);
    }
    if (inviteToken_ != null) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(12, getInviteToken());
    }
    {
      int dataSize = 0;
      for (int i = 0; i < sourceGroups_.size(); i++) {
        dataSize += com.google.protobuf.CodedOutputStream
          .computeInt32SizeNoTag(sourceGroups_.get(i));
      }
      size += dataSize;
      if (!getSourceGroupsList().isEmpty()) {
        // Tag 106 is also below 128, so the packed header tag of field 13 is one byte as well.
        size += 1;
        size += com.google.protobuf.CodedOutputStream
          .computeInt32SizeNoTag(dataSize);
      }
      sourceGroupsMemoizedSerializedSize = dataSize;
    }
    if (supportTopic_ != false) {
      size += com.google.protobuf.CodedOutputStream
        .computeBoolSize(14, supportTopic_);
    }
    if (messageLimit_ != null) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(15, getMessageLimit());
    }
    if (dismissAt_ != 0L) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt64Size(16, dismissAt_);
    }
    // Unknown fields kept from parsing count toward the total, because writeTo emits them too.
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  /**
   * Two instances are equal when every field matches, presence of nested messages included, and
   * their unknown fields match. An object of another class is passed to the superclass comparison.
   */
  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof CreateGroupReq)) {
      return super.equals(obj);
    }
    CreateGroupReq other = (CreateGroupReq) obj;

    if (!getName()
        .equals(other.getName())) return false;
    // Presence is compared before the value. An absent photo and a photo set to an empty Photo are
    // therefore unequal, even though getPhoto returns equal objects for both.
    if (hasPhoto() != other.hasPhoto()) return false;
    if (hasPhoto()) {
      if (!getPhoto()
          .equals(other.getPhoto())) return false;
    }
    // List equality checks both order and element values, so [1, 2] and [2, 1] differ.
    if (!getMembersList()
        .equals(other.getMembersList())) return false;
    if (hasPhotoSet() != other.hasPhotoSet()) return false;
    if (hasPhotoSet()) {
      if (!getPhotoSet()
          .equals(other.getPhotoSet())) return false;
    }
    if (getIsSuper()
        != other.getIsSuper()) return false;
    if (getAnonymous()
        != other.getAnonymous()) return false;
    if (getPartialAnonymous()
        != other.getPartialAnonymous()) return false;
    if (hasReservedKeyBundles() != other.hasReservedKeyBundles()) return false;
    if (hasReservedKeyBundles()) {
      if (!getReservedKeyBundles()
          .equals(other.getReservedKeyBundles())) return false;
    }
    if (!getDeviceMessagesList()
        .equals(other.getDeviceMessagesList())) return false;
    if (!getDeviceMessagesForSecureKeyList()
        .equals(other.getDeviceMessagesForSecureKeyList())) return false;
    if (!getSecureName()
        .equals(other.getSecureName())) return false;
    if (hasInviteToken() != other.hasInviteToken()) return false;
    if (hasInviteToken()) {
      if (!getInviteToken()
          .equals(other.getInviteToken())) return false;
    }
    if (!getSourceGroupsList()
        .equals(other.getSourceGroupsList())) return false;
    if (getSupportTopic()
        != other.getSupportTopic()) return false;
    if (hasMessageLimit() != other.hasMessageLimit()) return false;
    if (hasMessageLimit()) {
      if (!getMessageLimit()
          .equals(other.getMessageLimit())) return false;
    }
    if (getDismissAt()
        != other.getDismissAt()) return false;
    // Unknown fields take part in equality, so two messages that differ only in undeclared tags
    // are unequal.
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  /**
   * Computed once and cached in memoizedHashCode, where 0 means not yet computed; a hash that
   * really comes out as 0 is recomputed on every call. Each field mixes in its field number and
   * its value. Absent messages and empty lists are skipped, in line with equals.
   */
  @Override
  public int hashCode() {
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + NAME_FIELD_NUMBER;
    hash = (53 * hash) + getName().hashCode();
    if (hasPhoto()) {
      hash = (37 * hash) + PHOTO_FIELD_NUMBER;
      hash = (53 * hash) + getPhoto().hashCode();
    }
    // Empty lists add nothing, so every message with no members hashes the same whatever list
    // object it holds.
    if (getMembersCount() > 0) {
      hash = (37 * hash) + MEMBERS_FIELD_NUMBER;
      hash = (53 * hash) + getMembersList().hashCode();
    }
    if (hasPhotoSet()) {
      hash = (37 * hash) + PHOTO_SET_FIELD_NUMBER;
      hash = (53 * hash) + getPhotoSet().hashCode();
    }
    // Scalar fields always contribute, even when they hold their defaults, because defaults are
    // compared by equals as well.
    hash = (37 * hash) + IS_SUPER_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashBoolean(
        getIsSuper());
    hash = (37 * hash) + ANONYMOUS_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashBoolean(
        getAnonymous());
    hash = (37 * hash) + PARTIAL_ANONYMOUS_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashBoolean(
        getPartialAnonymous());
    if (hasReservedKeyBundles()) {
      hash = (37 * hash) + RESERVED_KEY_BUNDLES_FIELD_NUMBER;
      hash = (53 * hash) + getReservedKeyBundles().hashCode();
    }
    if (getDeviceMessagesCount() > 0) {
      hash = (37 * hash) + DEVICE_MESSAGES_FIELD_NUMBER;
      hash = (53 * hash) + getDeviceMessagesList().hashCode();
    }
    if (getDeviceMessagesForSecureKeyCount() > 0) {
      hash = (37 * hash) + DEVICE_MESSAGES_FOR_SECURE_KEY_FIELD_NUMBER;
      hash = (53 * hash) + getDeviceMessagesForSecureKeyList().hashCode();
    }
    hash = (37 * hash) + SECURE_NAME_FIELD_NUMBER;
    hash = (53 * hash) + getSecureName().hashCode();
    if (hasInviteToken()) {
      hash = (37 * hash) + INVITE_TOKEN_FIELD_NUMBER;
      hash = (53 * hash) + getInviteToken().hashCode();
    }
    if (getSourceGroupsCount() > 0) {
      hash = (37 * hash) + SOURCE_GROUPS_FIELD_NUMBER;
      hash = (53 * hash) + getSourceGroupsList().hashCode();
    }
    hash = (37 * hash) + SUPPORT_TOPIC_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashBoolean(
        getSupportTopic());
    if (hasMessageLimit()) {
      hash = (37 * hash) + MESSAGE_LIMIT_FIELD_NUMBER;
      hash = (53 * hash) + getMessageLimit().hashCode();
    }
    hash = (37 * hash) + DISMISS_AT_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        getDismissAt());
    // Unknown fields are mixed in last, in line with their part in equals.
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Every parseFrom overload hands off to PARSER, which runs the stream constructor and then the
   * isInitialized check. With no required fields, that check always passes.
   */
  public static CreateGroupReq parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static CreateGroupReq parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static CreateGroupReq parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static CreateGroupReq parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static CreateGroupReq parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static CreateGroupReq parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  /**
   * The stream overloads unwrap InvalidProtocolBufferException into its underlying IOException
   * where there is one, so callers of these methods get plain I/O errors.
   */
  public static CreateGroupReq parseFrom(java.io.InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static CreateGroupReq parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix, then exactly that many bytes as one message. Several messages
   * can be read one after another from the same stream; null is returned if the stream ends before
   * a prefix.
   */
  public static CreateGroupReq parseDelimitedFrom(java.io.InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static CreateGroupReq parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static CreateGroupReq parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static CreateGroupReq parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  /**
   * The builder-for-type hook used by reflective code. It gives the same empty builder as
   * newBuilder().
   */
  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  /**
   * Starts from the default instance, so the new builder holds every field at its default.
   */
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  /**
   * Copies only the non-default fields of prototype, following the merge rules in
   * Builder.mergeFrom.
   */
  public static Builder newBuilder(CreateGroupReq prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  /**
   * The default instance gets a fresh builder directly, because merging an all-default message
   * would change nothing.
   */
  @Override
  public Builder toBuilder() {
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  /**
   * Creates a nested builder that reports its changes to parent, for use when this message sits
   * inside another builder.
   */
  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Mutable builder. Each singular message field is held either as a plain value or, after its
   * builder has been requested, in a SingleFieldBuilderV3; only one of the two is active. For each
   * repeated field, a set bit in bitField0_ means the list is a private ArrayList owned by this
   * builder. A clear bit means the list may be shared and is copied before the first write.
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      CreateGroupReqOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return GroupProtoDescriptors.internal_static_im_group_CreateGroupReq_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return GroupProtoDescriptors.internal_static_im_group_CreateGroupReq_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              CreateGroupReq.class, CreateGroupReq.Builder.class);
    }

    /**
     * Top-level builder with no parent to notify.
     */
    private Builder() {
      maybeForceBuilderInitialization();
    }

    /**
     * Nested builder; its changes are reported to parent.
     */
    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    /**
     * alwaysUseFieldBuilders is a library-wide flag. When it is set, the two repeated message
     * fields switch at once to RepeatedFieldBuilderV3 storage instead of plain lists.
     */
    private void maybeForceBuilderInitialization() {
      if (com.google.protobuf.GeneratedMessageV3
              .alwaysUseFieldBuilders) {
        getDeviceMessagesFieldBuilder();
        getDeviceMessagesForSecureKeyFieldBuilder();
      }
    }
    /**
     * Resets every field to its default. Singular message builders are dropped rather than
     * cleared, so a nested builder taken earlier through getPhotoBuilder and similar methods no
     * longer affects this builder.
     */
    @Override
    public Builder clear() {
      super.clear();
      name_ = "";

      if (photoBuilder_ == null) {
        photo_ = null;
      } else {
        photo_ = null;
        photoBuilder_ = null;
      }
      members_ = Collections.emptyList();
      // Clearing the bit marks the new empty list as shared, so the next add copies it into a
      // private ArrayList.
      bitField0_ = (bitField0_ & ~0x00000004);
      if (photoSetBuilder_ == null) {
        photoSet_ = null;
      } else {
        photoSet_ = null;
        photoSetBuilder_ = null;
      }
      isSuper_ = false;

      anonymous_ = false;

      partialAnonymous_ = false;

      if (reservedKeyBundlesBuilder_ == null) {
        reservedKeyBundles_ = null;
      } else {
        reservedKeyBundles_ = null;
        reservedKeyBundlesBuilder_ = null;
      }
      // A repeated message field builder, once created, is emptied in place and kept, unlike the
      // singular ones.
      if (deviceMessagesBuilder_ == null) {
        deviceMessages_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000100);
      } else {
        deviceMessagesBuilder_.clear();
      }
      if (deviceMessagesForSecureKeyBuilder_ == null) {
        deviceMessagesForSecureKey_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000200);
      } else {
        deviceMessagesForSecureKeyBuilder_.clear();
      }
      secureName_ = com.google.protobuf.ByteString.EMPTY;

      if (inviteTokenBuilder_ == null) {
        inviteToken_ = null;
      } else {
        inviteToken_ = null;
        inviteTokenBuilder_ = null;
      }
      sourceGroups_ = Collections.emptyList();
      bitField0_ = (bitField0_ & ~0x00001000);
      supportTopic_ = false;

      if (messageLimitBuilder_ == null) {
        messageLimit_ = null;
      } else {
        messageLimit_ = null;
        messageLimitBuilder_ = null;
      }
      dismissAt_ = 0L;

      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return GroupProtoDescriptors.internal_static_im_group_CreateGroupReq_descriptor;
    }

    @Override
    public CreateGroupReq getDefaultInstanceForType() {
      return CreateGroupReq.getDefaultInstance();
    }

    /**
     * Never throws here, because result.isInitialized() is always true for this message. It
     * therefore differs from buildPartial only in making that check.
     */
    @Override
    public CreateGroupReq build() {
      CreateGroupReq result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    /**
     * Builds a new message from the current values. Nested field builders are built, and each
     * owned list is frozen and handed over. The builder stays usable afterwards; later edits copy
     * the lists again instead of changing the ones now held by the result.
     */
    @Override
    public CreateGroupReq buildPartial() {
      CreateGroupReq result = new CreateGroupReq(this);
      result.name_ = name_;
      if (photoBuilder_ == null) {
        result.photo_ = photo_;
      } else {
        result.photo_ = photoBuilder_.build();
      }
      // Freezes the private list and clears its bit, so this builder and the result can share one
      // unmodifiable list. A later addMembers then goes through ensureMembersIsMutable and works
      // on a copy.
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        members_ = Collections.unmodifiableList(members_);
        bitField0_ = (bitField0_ & ~0x00000004);
      }
      result.members_ = members_;
      if (photoSetBuilder_ == null) {
        result.photoSet_ = photoSet_;
      } else {
        result.photoSet_ = photoSetBuilder_.build();
      }
      result.isSuper_ = isSuper_;
      result.anonymous_ = anonymous_;
      result.partialAnonymous_ = partialAnonymous_;
      if (reservedKeyBundlesBuilder_ == null) {
        result.reservedKeyBundles_ = reservedKeyBundles_;
      } else {
        result.reservedKeyBundles_ = reservedKeyBundlesBuilder_.build();
      }
      // The plain list path freezes and shares exactly like members. The field-builder path builds
      // a fresh immutable list of built messages.
      if (deviceMessagesBuilder_ == null) {
        if (((bitField0_ & 0x00000100) == 0x00000100)) {
          deviceMessages_ = java.util.Collections.unmodifiableList(deviceMessages_);
          bitField0_ = (bitField0_ & ~0x00000100);
        }
        result.deviceMessages_ = deviceMessages_;
      } else {
        result.deviceMessages_ = deviceMessagesBuilder_.build();
      }
      if (deviceMessagesForSecureKeyBuilder_ == null) {
        if (((bitField0_ & 0x00000200) == 0x00000200)) {
          deviceMessagesForSecureKey_ = java.util.Collections.unmodifiableList(deviceMessagesForSecureKey_);
          bitField0_ = (bitField0_ & ~0x00000200);
        }
        result.deviceMessagesForSecureKey_ = deviceMessagesForSecureKey_;
      } else {
        result.deviceMessagesForSecureKey_ = deviceMessagesForSecureKeyBuilder_.build();
      }
      result.secureName_ = secureName_;
      if (inviteTokenBuilder_ == null) {
        result.inviteToken_ = inviteToken_;
      } else {
        result.inviteToken_ = inviteTokenBuilder_.build();
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        sourceGroups_ = Collections.unmodifiableList(sourceGroups_);
        bitField0_ = (bitField0_ & ~0x00001000);
      }
      result.sourceGroups_ = sourceGroups_;
      result.supportTopic_ = supportTopic_;
      if (messageLimitBuilder_ == null) {
        result.messageLimit_ = messageLimit_;
      } else {
        result.messageLimit_ = messageLimitBuilder_.build();
      }
      result.dismissAt_ = dismissAt_;
      // The message does not use builder ownership bits. They are reset here so no builder state
      // carries over.
      result.bitField0_ = 0;
      // Marks this builder clean, so a parent builder is notified again on the next change.
      onBuilt();
      return result;
    }

    /**
     * This override and the reflective setters and clearers after it only narrow the return type
     * to Builder. The superclass does the work, using the field accessor table.
     */
    @Override
    public Builder clone() {
      return super.clone();
    }
    @Override
    public Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.setField(field, value);
    }
    @Override
    public Builder clearField(
        Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @Override
    public Builder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @Override
    public Builder setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @Override
    public Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.addRepeatedField(field, value);
    }
    /**
     * Another CreateGroupReq takes the typed path below. Any other Message is merged reflectively
     * by the superclass, matching fields by descriptor.
     */
    @Override
    public Builder mergeFrom(Message other) {
      if (other instanceof CreateGroupReq) {
        return mergeFrom((CreateGroupReq)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    /**
     * Merges with proto3 rules. A non-default scalar or string in other overwrites the current
     * value. A present nested message is merged field by field. Lists are appended in order, with
     * duplicates kept.
     */
    public Builder mergeFrom(CreateGroupReq other) {
      // Merging the default instance would change nothing, so the identity check ends the call
      // before any onChanged notification.
      if (other == CreateGroupReq.getDefaultInstance()) return this;
      // An empty name in other never overwrites. Example: current name "a" merged with name ""
      // stays "a".
      if (!other.getName().isEmpty()) {
        name_ = other.name_;
        onChanged();
      }
      if (other.hasPhoto()) {
        mergePhoto(other.getPhoto());
      }
      // If this list is empty, other's immutable list is taken by reference and the bit is
      // cleared, so a later edit copies it rather than changing other. Otherwise the elements are
      // appended: [1, 2] merged with [3] gives [1, 2, 3].
      if (!other.members_.isEmpty()) {
        if (members_.isEmpty()) {
          members_ = other.members_;
          bitField0_ = (bitField0_ & ~0x00000004);
        } else {
          ensureMembersIsMutable();
          members_.addAll(other.members_);
        }
        onChanged();
      }
      if (other.hasPhotoSet()) {
        mergePhotoSet(other.getPhotoSet());
      }
      // Only true is copied. A false in other cannot reset a true here, so merging can set these
      // flags but never clear them.
      if (other.getIsSuper() != false) {
        setIsSuper(other.getIsSuper());
      }
      if (other.getAnonymous() != false) {
        setAnonymous(other.getAnonymous());
      }
      if (other.getPartialAnonymous() != false) {
        setPartialAnonymous(other.getPartialAnonymous());
      }
      if (other.hasReservedKeyBundles()) {
        mergeReservedKeyBundles(other.getReservedKeyBundles());
      }
      // Two storage paths, depending on whether a field builder has taken over this list.
      if (deviceMessagesBuilder_ == null) {
        if (!other.deviceMessages_.isEmpty()) {
          if (deviceMessages_.isEmpty()) {
            deviceMessages_ = other.deviceMessages_;
            bitField0_ = (bitField0_ & ~0x00000100);
          } else {
            ensureDeviceMessagesIsMutable();
            deviceMessages_.addAll(other.deviceMessages_);
          }
          onChanged();
        }
      } else {
        if (!other.deviceMessages_.isEmpty()) {
          // If the field builder is empty, it is disposed and other's list is taken by reference,
          // just as on the plain path. A builder is recreated only when alwaysUseFieldBuilders is
          // set.
          if (deviceMessagesBuilder_.isEmpty()) {
            deviceMessagesBuilder_.dispose();
            deviceMessagesBuilder_ = null;
            deviceMessages_ = other.deviceMessages_;
            bitField0_ = (bitField0_ & ~0x00000100);
            deviceMessagesBuilder_ =
              GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getDeviceMessagesFieldBuilder() : null;
          } else {
            deviceMessagesBuilder_.addAllMessages(other.deviceMessages_);
          }
        }
      }
      if (deviceMessagesForSecureKeyBuilder_ == null) {
        if (!other.deviceMessagesForSecureKey_.isEmpty()) {
          if (deviceMessagesForSecureKey_.isEmpty()) {
            deviceMessagesForSecureKey_ = other.deviceMessagesForSecureKey_;
            bitField0_ = (bitField0_ & ~0x00000200);
          } else {
            ensureDeviceMessagesForSecureKeyIsMutable();
            deviceMessagesForSecureKey_.addAll(other.deviceMessagesForSecureKey_);
          }
          onChanged();
        }
      } else {
        if (!other.deviceMessagesForSecureKey_.isEmpty()) {
          if (deviceMessagesForSecureKeyBuilder_.isEmpty()) {
            deviceMessagesForSecureKeyBuilder_.dispose();
            deviceMessagesForSecureKeyBuilder_ = null;
            deviceMessagesForSecureKey_ = other.deviceMessagesForSecureKey_;
            bitField0_ = (bitField0_ & ~0x00000200);
            deviceMessagesForSecureKeyBuilder_ =
              GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getDeviceMessagesForSecureKeyFieldBuilder() : null;
          } else {
            deviceMessagesForSecureKeyBuilder_.addAllMessages(other.deviceMessagesForSecureKey_);
          }
        }
      }
      if (other.getSecureName() != com.google.protobuf.ByteString.EMPTY) {
        setSecureName(other.getSecureName());
      }
      // Presence decides, not content. A present but empty token in other is merged in, and
      // hasInviteToken becomes true here.
      if (other.hasInviteToken()) {
        mergeInviteToken(other.getInviteToken());
      }
      if (!other.sourceGroups_.isEmpty()) {
        if (sourceGroups_.isEmpty()) {
          sourceGroups_ = other.sourceGroups_;
          bitField0_ = (bitField0_ & ~0x00001000);
        } else {
          ensureSourceGroupsIsMutable();
          sourceGroups_.addAll(other.sourceGroups_);
        }
        onChanged();
      }
      if (other.getSupportTopic() != false) {
        setSupportTopic(other.getSupportTopic());
      }
      if (other.hasMessageLimit()) {
        mergeMessageLimit(other.getMessageLimit());
      }
      // A dismiss value of 0 in other counts as unset and is never copied over a nonzero value
      // here.
      if (other.getDismissAt() != 0L) {
        setDismissAt(other.getDismissAt());
      }
      // Unknown fields from other are merged in. onChanged then runs whether or not any declared
      // field changed.
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    /**
     * No required fields exist, so a builder is always complete enough to build.
     */
    @Override
    public final boolean isInitialized() {
      return true;
    }

    /**
     * Parses a whole message from the stream and merges it with the rules above. On a parse
     * failure the finally block still merges the partial message before the error is rethrown, so
     * the builder can hold some input data after an exception.
     */
    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      CreateGroupReq parsedMessage = null;
      try {
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // The partial message comes from setUnfinishedMessage in the parsing constructor.
        // unwrapIOException returns the underlying IOException when the failure came from the
        // stream rather than from bad data.
        parsedMessage = (CreateGroupReq) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    /**
     * Ownership bits for the builder's lists, at the same positions as in the parsing constructor:
     * 0x4 members, 0x100 deviceMessages, 0x200 deviceMessagesForSecureKey and 0x1000 sourceGroups.
     */
    private int bitField0_;

    /**
     * Holds a String or a ByteString, swapped lazily by the two accessors below, as in the message
     * class.
     */
    private Object name_ = "";
    /**
     * Decodes a ByteString set through setNameBytes and caches the String.
     */
    public String getName() {
      Object ref = name_;
      if (!(ref instanceof String)) {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        name_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    public com.google.protobuf.ByteString
        getNameBytes() {
      Object ref = name_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b =
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        name_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    /**
     * Rejects null. A Java String needs no UTF-8 check, because encoding happens later in
     * getNameBytes.
     */
    public Builder setName(
        String value) {
      if (value == null) { throw new NullPointerException(); }

      name_ = value;
      onChanged();
      return this;
    }
    /**
     * Resets to the default instance's name, the empty string.
     */
    public Builder clearName() {

      name_ = getDefaultInstance().getName();
      onChanged();
      return this;
    }
    /**
     * Throws IllegalArgumentException on malformed UTF-8 through checkByteStringIsUtf8. This keeps
     * the builder from making a name that the parser's readStringRequireUtf8 would reject.
     */
    public Builder setNameBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);

      name_ = value;
      onChanged();
      return this;
    }

    /**
     * Plain storage for the photo, used until getPhotoFieldBuilder moves the value into
     * photoBuilder_ and sets this field to null.
     */
    private Photo photo_;
    private com.google.protobuf.SingleFieldBuilderV3<
        Photo, Photo.Builder, PhotoOrBuilder> photoBuilder_;
    /**
     * Once a field builder exists, the photo counts as present even if that builder still holds
     * only defaults.
     */
    @Deprecated public boolean hasPhoto() {
      return photoBuilder_ != null || photo_ != null;
    }
    @Deprecated public Photo getPhoto() {
      if (photoBuilder_ == null) {
        return photo_ == null ? Photo.getDefaultInstance() : photo_;
      } else {
        return photoBuilder_.getMessage();
      }
    }
    /**
     * On the plain path a null value throws NullPointerException. On the field-builder path the
     * value replaces the builder's current message.
     */
    @Deprecated public Builder setPhoto(Photo value) {
      if (photoBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        photo_ = value;
        onChanged();
      } else {
        photoBuilder_.setMessage(value);
      }

      return this;
    }
    /**
     * Builds builderForValue right away. Later changes to that builder are not seen here.
     */
    @Deprecated public Builder setPhoto(
        Photo.Builder builderForValue) {
      if (photoBuilder_ == null) {
        photo_ = builderForValue.build();
        onChanged();
      } else {
        photoBuilder_.setMessage(builderForValue.build());
      }

      return this;
    }
    /**
     * If a photo is already set, value is merged into it field by field through a temporary
     * builder. Otherwise value is taken as is.
     */
    @Deprecated public Builder mergePhoto(Photo value) {
      if (photoBuilder_ == null) {
        if (photo_ != null) {
          photo_ =
            Photo.newBuilder(photo_).mergeFrom(value).buildPartial();
        } else {
          photo_ = value;
        }
        onChanged();
      } else {
        photoBuilder_.mergeFrom(value);
      }

      return this;
    }
    /**
     * Drops both the value and any field builder, so hasPhoto becomes false. Nested builders
     * handed out earlier become detached.
     */
    @Deprecated public Builder clearPhoto() {
      if (photoBuilder_ == null) {
        photo_ = null;
        onChanged();
      } else {
        photo_ = null;
        photoBuilder_ = null;
      }

      return this;
    }
    /**
     * Switches to field-builder mode and returns the nested builder. Edits made through it appear
     * in later getPhoto and build results.
     */
    @Deprecated public Photo.Builder getPhotoBuilder() {
      
      onChanged();
      return getPhotoFieldBuilder().getBuilder();
    }
    @Deprecated public PhotoOrBuilder getPhotoOrBuilder() {
      if (photoBuilder_ != null) {
        return photoBuilder_.getMessageOrBuilder();
      } else {
        return photo_ == null ?
            Photo.getDefaultInstance() : photo_;
      }
    }
    /**
     * Creates the field builder lazily, seeded with the current photo or the default. photo_ is
     * then set to null so the field builder is the only holder of the value.
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        Photo, Photo.Builder, PhotoOrBuilder>
        getPhotoFieldBuilder() {
      if (photoBuilder_ == null) {
        photoBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
            Photo, Photo.Builder, PhotoOrBuilder>(
                getPhoto(),
                getParentForChildren(),
                isClean());
        photo_ = null;
      }
      return photoBuilder_;
    }

    /**
     * Starts as the shared empty list with its bit clear. It only becomes a private ArrayList on
     * the first write.
     */
    private List<Integer> members_ = Collections.emptyList();
    /**
     * Copy-on-write. If the list may be shared (bit clear), it is copied into a new ArrayList
     * before mutation. Example: after mergeFrom takes another message's [5], addMembers(6) builds
     * a new list [5, 6] and leaves that message unchanged.
     */
    private void ensureMembersIsMutable() {
      if (!((bitField0_ & 0x00000004) == 0x00000004)) {
        members_ = new ArrayList<Integer>(members_);
        bitField0_ |= 0x00000004;
       }
    }
    /**
     * Wraps the current list object. A later copy-on-write replaces members_, so an earlier view
     * may not show later changes.
     */
    public List<Integer>
        getMembersList() {
      return Collections.unmodifiableList(members_);
    }
    public int getMembersCount() {
      return members_.size();
    }
    public int getMembers(int index) {
      return members_.get(index);
    }
    /**
     * index must be below getMembersCount(); otherwise the list throws IndexOutOfBoundsException
     * after the copy-on-write.
     */
    public Builder setMembers(
        int index, int value) {
      ensureMembersIsMutable();
      members_.set(index, value);
      onChanged();
      return this;
    }
    public Builder addMembers(int value) {
      ensureMembersIsMutable();
      members_.add(value);
      onChanged();
      return this;
    }
    /**
     * Copies values into the owned list through the library helper, which also rejects null
     * elements.
     */
    public Builder addAllMembers(
        Iterable<? extends Integer> values) {
      ensureMembersIsMutable();
      com.google.protobuf.AbstractMessageLite.Builder.addAll(
          values, members_);
      onChanged();
      return this;
    }
    /**
     * Puts back the shared empty list and clears ownership, without copying anything.
     */
    public Builder clearMembers() {
      members_ = Collections.emptyList();
      bitField0_ = (bitField0_ & ~0x00000004);
      onChanged();
      return this;
    }

    /**
     * Same plain-value and field-builder scheme as photo, with the same presence and merge rules.
     */
    private PhotoSet photoSet_;
    private com.google.protobuf.SingleFieldBuilderV3<
        PhotoSet, PhotoSet.Builder, PhotoSetOrBuilder> photoSetBuilder_;
    public boolean hasPhotoSet() {
      return photoSetBuilder_ != null || photoSet_ != null;
    }
    public PhotoSet getPhotoSet() {
      if (photoSetBuilder_ == null) {
        return photoSet_ == null ? PhotoSet.getDefaultInstance() : photoSet_;
      } else {
        return photoSetBuilder_.getMessage();
      }
    }
    /**
     * On the plain path a null value throws NullPointerException before any state changes.
     */
    public Builder setPhotoSet(PhotoSet value) {
      if (photoSetBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        photoSet_ = value;
        onChanged();
      } else {
        photoSetBuilder_.setMessage(value);
      }

      return this;
    }
    public Builder setPhotoSet(
        PhotoSet.Builder builderForValue) {
      if (photoSetBuilder_ == null) {
        photoSet_ = builderForValue.build();
        onChanged();
      } else {
        photoSetBuilder_.setMessage(builderForValue.build());
      }

      return this;
    }
    /**
     * Merges into an existing photo set field by field. If none is set, value is taken directly.
     */
    public Builder mergePhotoSet(PhotoSet value) {
      if (photoSetBuilder_ == null) {
        if (photoSet_ != null) {
          photoSet_ =
            PhotoSet.newBuilder(photoSet_).mergeFrom(value).buildPartial();
        } else {
          photoSet_ = value;
        }
        onChanged();
      } else {
        photoSetBuilder_.mergeFrom(value);
      }

      return this;
    }
    public Builder clearPhotoSet() {
      if (photoSetBuilder_ == null) {
        photoSet_ = null;
        onChanged();
      } else {
        photoSet_ = null;
        photoSetBuilder_ = null;
      }

      return this;
    }
    public PhotoSet.Builder getPhotoSetBuilder() {
      
      onChanged();
      return getPhotoSetFieldBuilder().getBuilder();
    }
    public PhotoSetOrBuilder getPhotoSetOrBuilder() {
      if (photoSetBuilder_ != null) {
        return photoSetBuilder_.getMessageOrBuilder();
      } else {
        return photoSet_ == null ?
            PhotoSet.getDefaultInstance() : photoSet_;
      }
    }
    /**
     * Lazy field builder creation. The plain photoSet_ is set to null so the value lives in one
     * place only.
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        PhotoSet, PhotoSet.Builder, PhotoSetOrBuilder>
        getPhotoSetFieldBuilder() {
      if (photoSetBuilder_ == null) {
        photoSetBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
            PhotoSet, PhotoSet.Builder, PhotoSetOrBuilder>(
                getPhotoSet(),
                getParentForChildren(),
                isClean());
        photoSet_ = null;
      }
      return photoSetBuilder_;
    }

    /**
     * Setting false has the same effect as clearing: the field is left out of the encoding either
     * way.
     */
    private boolean isSuper_ ;
    @Override
    public boolean getIsSuper() {
      return isSuper_;
    }
    public Builder setIsSuper(boolean value) {
      
      isSuper_ = value;
      onChanged();
      return this;
    }
    public Builder clearIsSuper() {
      
      isSuper_ = false;
      onChanged();
      return this;
    }

    private boolean anonymous_ ;
    @Override
    public boolean getAnonymous() {
      return anonymous_;
    }
    public Builder setAnonymous(boolean value) {
      
      anonymous_ = value;
      onChanged();
      return this;
    }
    public Builder clearAnonymous() {
      
      anonymous_ = false;
      onChanged();
      return this;
    }

    private boolean partialAnonymous_ ;
    @Override
    public boolean getPartialAnonymous() {
      return partialAnonymous_;
    }
    public Builder setPartialAnonymous(boolean value) {
      
      partialAnonymous_ = value;
      onChanged();
      return this;
    }
    public Builder clearPartialAnonymous() {
      
      partialAnonymous_ = false;
      onChanged();
      return this;
    }

    /**
     * Same plain-value and field-builder scheme as photo.
     */
    private ReservedKeyBundles reservedKeyBundles_;
    private com.google.protobuf.SingleFieldBuilderV3<
        ReservedKeyBundles, ReservedKeyBundles.Builder, ReservedKeyBundlesOrBuilder> reservedKeyBundlesBuilder_;
    public boolean hasReservedKeyBundles() {
      return reservedKeyBundlesBuilder_ != null || reservedKeyBundles_ != null;
    }
    public ReservedKeyBundles getReservedKeyBundles() {
      if (reservedKeyBundlesBuilder_ == null) {
        return reservedKeyBundles_ == null ? ReservedKeyBundles.getDefaultInstance() : reservedKeyBundles_;
      } else {
        return reservedKeyBundlesBuilder_.getMessage();
      }
    }
    public Builder setReservedKeyBundles(ReservedKeyBundles value) {
      if (reservedKeyBundlesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        reservedKeyBundles_ = value;
        onChanged();
      } else {
        reservedKeyBundlesBuilder_.setMessage(value);
      }

      return this;
    }
    public Builder setReservedKeyBundles(
        ReservedKeyBundles.Builder builderForValue) {
      if (reservedKeyBundlesBuilder_ == null) {
        reservedKeyBundles_ = builderForValue.build();
        onChanged();
      } else {
        reservedKeyBundlesBuilder_.setMessage(builderForValue.build());
      }

      return this;
    }
    /**
     * Merges field by field when bundles are already present. Otherwise value is taken as given.
     */
    public Builder mergeReservedKeyBundles(ReservedKeyBundles value) {
      if (reservedKeyBundlesBuilder_ == null) {
        if (reservedKeyBundles_ != null) {
          reservedKeyBundles_ =
            ReservedKeyBundles.newBuilder(reservedKeyBundles_).mergeFrom(value).buildPartial();
        } else {
          reservedKeyBundles_ = value;
        }
        onChanged();
      } else {
        reservedKeyBundlesBuilder_.mergeFrom(value);
      }

      return this;
    }
    public Builder clearReservedKeyBundles() {
      if (reservedKeyBundlesBuilder_ == null) {
        reservedKeyBundles_ = null;
        onChanged();
      } else {
        reservedKeyBundles_ = null;
        reservedKeyBundlesBuilder_ = null;
      }

      return this;
    }
    public ReservedKeyBundles.Builder getReservedKeyBundlesBuilder() {
      
      onChanged();
      return getReservedKeyBundlesFieldBuilder().getBuilder();
    }
    public ReservedKeyBundlesOrBuilder getReservedKeyBundlesOrBuilder() {
      if (reservedKeyBundlesBuilder_ != null) {
        return reservedKeyBundlesBuilder_.getMessageOrBuilder();
      } else {
        return reservedKeyBundles_ == null ?
            ReservedKeyBundles.getDefaultInstance() : reservedKeyBundles_;
      }
    }
    /**
     * Seeds the field builder from the current value or the default, then sets the plain field to
     * null.
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        ReservedKeyBundles, ReservedKeyBundles.Builder, ReservedKeyBundlesOrBuilder> 
        getReservedKeyBundlesFieldBuilder() {
      if (reservedKeyBundlesBuilder_ == null) {
        reservedKeyBundlesBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
            ReservedKeyBundles, ReservedKeyBundles.Builder, ReservedKeyBundlesOrBuilder>(
                getReservedKeyBundles(),
                getParentForChildren(),
                isClean());
        reservedKeyBundles_ = null;
      }
      return reservedKeyBundlesBuilder_;
    }

    /**
     * Three states: the shared empty or frozen list (bit 0x100 clear), a private ArrayList (bit
     * set), or null once deviceMessagesBuilder_ has taken over the elements.
     */
    private List<DeviceMessage> deviceMessages_ =
      java.util.Collections.emptyList();
    private void ensureDeviceMessagesIsMutable() {
      if (!((bitField0_ & 0x00000100) == 0x00000100)) {
        deviceMessages_ = new java.util.ArrayList<DeviceMessage>(deviceMessages_);
        bitField0_ |= 0x00000100;
       }
    }

    /**
     * Repeated field builder. Once it is created, every accessor for this field goes through it
     * instead of the plain list.
     */
    private com.google.protobuf.RepeatedFieldBuilderV3<
        DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> deviceMessagesBuilder_;

    public List<DeviceMessage> getDeviceMessagesList() {
      if (deviceMessagesBuilder_ == null) {
        return java.util.Collections.unmodifiableList(deviceMessages_);
      } else {
        return deviceMessagesBuilder_.getMessageList();
      }
    }
    public int getDeviceMessagesCount() {
      if (deviceMessagesBuilder_ == null) {
        return deviceMessages_.size();
      } else {
        return deviceMessagesBuilder_.getCount();
      }
    }
    public DeviceMessage getDeviceMessages(int index) {
      if (deviceMessagesBuilder_ == null) {
        return deviceMessages_.get(index);
      } else {
        return deviceMessagesBuilder_.getMessage(index);
      }
    }
    /**
     * Replaces the element at index, which must exist. The plain path rejects null values and
     * copies a shared list first.
     */
    public Builder setDeviceMessages(
        int index, DeviceMessage value) {
      if (deviceMessagesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureDeviceMessagesIsMutable();
        deviceMessages_.set(index, value);
        onChanged();
      } else {
        deviceMessagesBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * Builds builderForValue immediately and stores the built message. Later edits to that builder
     * are not seen here.
     */
    public Builder setDeviceMessages(
        int index, DeviceMessage.Builder builderForValue) {
      if (deviceMessagesBuilder_ == null) {
        ensureDeviceMessagesIsMutable();
        deviceMessages_.set(index, builderForValue.build());
        onChanged();
      } else {
        deviceMessagesBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    public Builder addDeviceMessages(DeviceMessage value) {
      if (deviceMessagesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureDeviceMessagesIsMutable();
        deviceMessages_.add(value);
        onChanged();
      } else {
        deviceMessagesBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * Inserts at index, shifting later elements right. index may equal the count, which appends.
     */
    public Builder addDeviceMessages(
        int index, DeviceMessage value) {
      if (deviceMessagesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureDeviceMessagesIsMutable();
        deviceMessages_.add(index, value);
        onChanged();
      } else {
        deviceMessagesBuilder_.addMessage(index, value);
      }
      return this;
    }
    public Builder addDeviceMessages(
        DeviceMessage.Builder builderForValue) {
      if (deviceMessagesBuilder_ == null) {
        ensureDeviceMessagesIsMutable();
        deviceMessages_.add(builderForValue.build());
        onChanged();
      } else {
        deviceMessagesBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    public Builder addDeviceMessages(
        int index, DeviceMessage.Builder builderForValue) {
      if (deviceMessagesBuilder_ == null) {
        ensureDeviceMessagesIsMutable();
        deviceMessages_.add(index, builderForValue.build());
        onChanged();
      } else {
        deviceMessagesBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * On the plain path values are copied into the owned list by the library helper. On the
     * field-builder path they are handed to that builder.
     */
    public Builder addAllDeviceMessages(
        Iterable<? extends DeviceMessage> values) {
      if (deviceMessagesBuilder_ == null) {
        ensureDeviceMessagesIsMutable();
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, deviceMessages_);
        onChanged();
      } else {
        deviceMessagesBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * Plain storage goes back to the shared empty list. An existing field builder is emptied in
     * place instead.
     */
    public Builder clearDeviceMessages() {
      if (deviceMessagesBuilder_ == null) {
        deviceMessages_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000100);
        onChanged();
      } else {
        deviceMessagesBuilder_.clear();
      }
      return this;
    }
    /**
     * Removes the element at index and shifts later ones left. An out-of-range index throws
     * IndexOutOfBoundsException.
     */
    public Builder removeDeviceMessages(int index) {
      if (deviceMessagesBuilder_ == null) {
        ensureDeviceMessagesIsMutable();
        deviceMessages_.remove(index);
        onChanged();
      } else {
        deviceMessagesBuilder_.remove(index);
      }
      return this;
    }
    /**
     * Forces field-builder mode so the returned element builder stays linked to this list.
     */
    public DeviceMessage.Builder getDeviceMessagesBuilder(
        int index) {
      return getDeviceMessagesFieldBuilder().getBuilder(index);
    }
    public DeviceMessageOrBuilder getDeviceMessagesOrBuilder(
        int index) {
      if (deviceMessagesBuilder_ == null) {
        return deviceMessages_.get(index);  } else {
        return deviceMessagesBuilder_.getMessageOrBuilder(index);
      }
    }
    public List<? extends DeviceMessageOrBuilder>
         getDeviceMessagesOrBuilderList() {
      if (deviceMessagesBuilder_ != null) {
        return deviceMessagesBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(deviceMessages_);
      }
    }
    /**
     * Appends a DeviceMessage with default values and returns its builder for filling in.
     */
    public DeviceMessage.Builder addDeviceMessagesBuilder() {
      return getDeviceMessagesFieldBuilder().addBuilder(
          DeviceMessage.getDefaultInstance());
    }
    public DeviceMessage.Builder addDeviceMessagesBuilder(
        int index) {
      return getDeviceMessagesFieldBuilder().addBuilder(
          index, DeviceMessage.getDefaultInstance());
    }
    public List<DeviceMessage.Builder>
         getDeviceMessagesBuilderList() {
      return getDeviceMessagesFieldBuilder().getBuilderList();
    }
    /**
     * Hands the current list and its ownership bit to the new field builder. The bit tells it
     * whether it may change the list in place or must copy it first. The plain field is then set
     * to null.
     */
    private com.google.protobuf.RepeatedFieldBuilderV3<
        DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder>
        getDeviceMessagesFieldBuilder() {
      if (deviceMessagesBuilder_ == null) {
        deviceMessagesBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
            DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder>(
                deviceMessages_,
                ((bitField0_ & 0x00000100) == 0x00000100),
                getParentForChildren(),
                isClean());
        deviceMessages_ = null;
      }
      return deviceMessagesBuilder_;
    }

    /**
     * Same storage states as deviceMessages_, tracked by bit 0x200.
     */
    private List<DeviceMessage> deviceMessagesForSecureKey_ =
      java.util.Collections.emptyList();
    private void ensureDeviceMessagesForSecureKeyIsMutable() {
      if (!((bitField0_ & 0x00000200) == 0x00000200)) {
        deviceMessagesForSecureKey_ = new java.util.ArrayList<DeviceMessage>(deviceMessagesForSecureKey_);
        bitField0_ |= 0x00000200;
       }
    }

    /**
     * Field builder for the second device-message list, created lazily like
     * deviceMessagesBuilder_.
     */
    private com.google.protobuf.RepeatedFieldBuilderV3<
        DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> deviceMessagesForSecureKeyBuilder_;

    public List<DeviceMessage> getDeviceMessagesForSecureKeyList() {
      if (deviceMessagesForSecureKeyBuilder_ == null) {
        return java.util.Collections.unmodifiableList(deviceMessagesForSecureKey_);
      } else {
        return deviceMessagesForSecureKeyBuilder_.getMessageList();
      }
    }
    public int getDeviceMessagesForSecureKeyCount() {
      if (deviceMessagesForSecureKeyBuilder_ == null) {
        return deviceMessagesForSecureKey_.size();
      } else {
        return deviceMessagesForSecureKeyBuilder_.getCount();
      }
    }
    public DeviceMessage getDeviceMessagesForSecureKey(int index) {
      if (deviceMessagesForSecureKeyBuilder_ == null) {
        return deviceMessagesForSecureKey_.get(index);
      } else {
        return deviceMessagesForSecureKeyBuilder_.getMessage(index);
      }
    }
    /**
     * Replaces an existing element. Null is rejected on the plain path.
     */
    public Builder setDeviceMessagesForSecureKey(
        int index, DeviceMessage value) {
      if (deviceMessagesForSecureKeyBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureDeviceMessagesForSecureKeyIsMutable();
        deviceMessagesForSecureKey_.set(index, value);
        onChanged();
      } else {
        deviceMessagesForSecureKeyBuilder_.setMessage(index, value);
      }
      return this;
    }
    public Builder setDeviceMessagesForSecureKey(
        int index, DeviceMessage.Builder builderForValue) {
      if (deviceMessagesForSecureKeyBuilder_ == null) {
        ensureDeviceMessagesForSecureKeyIsMutable();
        deviceMessagesForSecureKey_.set(index, builderForValue.build());
        onChanged();
      } else {
        deviceMessagesForSecureKeyBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    public Builder addDeviceMessagesForSecureKey(DeviceMessage value) {
      if (deviceMessagesForSecureKeyBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureDeviceMessagesForSecureKeyIsMutable();
        deviceMessagesForSecureKey_.add(value);
        onChanged();
      } else {
        deviceMessagesForSecureKeyBuilder_.addMessage(value);
      }
      return this;
    }
    public Builder addDeviceMessagesForSecureKey(
        int index, DeviceMessage value) {
      if (deviceMessagesForSecureKeyBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureDeviceMessagesForSecureKeyIsMutable();
        deviceMessagesForSecureKey_.add(index, value);
        onChanged();
      } else {
        deviceMessagesForSecureKeyBuilder_.addMessage(index, value);
      }
      return this;
    }
    public Builder addDeviceMessagesForSecureKey(
        DeviceMessage.Builder builderForValue) {
      if (deviceMessagesForSecureKeyBuilder_ == null) {
        ensureDeviceMessagesForSecureKeyIsMutable();
        deviceMessagesForSecureKey_.add(builderForValue.build());
        onChanged();
      } else {
        deviceMessagesForSecureKeyBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    public Builder addDeviceMessagesForSecureKey(
        int index, DeviceMessage.Builder builderForValue) {
      if (deviceMessagesForSecureKeyBuilder_ == null) {
        ensureDeviceMessagesForSecureKeyIsMutable();
        deviceMessagesForSecureKey_.add(index, builderForValue.build());
        onChanged();
      } else {
        deviceMessagesForSecureKeyBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    public Builder addAllDeviceMessagesForSecureKey(
        Iterable<? extends DeviceMessage> values) {
      if (deviceMessagesForSecureKeyBuilder_ == null) {
        ensureDeviceMessagesForSecureKeyIsMutable();
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, deviceMessagesForSecureKey_);
        onChanged();
      } else {
        deviceMessagesForSecureKeyBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * Plain storage resets to the shared empty list. A field builder, if present, is emptied in
     * place.
     */
    public Builder clearDeviceMessagesForSecureKey() {
      if (deviceMessagesForSecureKeyBuilder_ == null) {
        deviceMessagesForSecureKey_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000200);
        onChanged();
      } else {
        deviceMessagesForSecureKeyBuilder_.clear();
      }
      return this;
    }
    /**
     * Removes one element by index, copying a shared list first.
     */
    public Builder removeDeviceMessagesForSecureKey(int index) {
      if (deviceMessagesForSecureKeyBuilder_ == null) {
        ensureDeviceMessagesForSecureKeyIsMutable();
        deviceMessagesForSecureKey_.remove(index);
        onChanged();
      } else {
        deviceMessagesForSecureKeyBuilder_.remove(index);
      }
      return this;
    }
    public DeviceMessage.Builder getDeviceMessagesForSecureKeyBuilder(
        int index) {
      return getDeviceMessagesForSecureKeyFieldBuilder().getBuilder(index);
    }
    public DeviceMessageOrBuilder getDeviceMessagesForSecureKeyOrBuilder(
        int index) {
      if (deviceMessagesForSecureKeyBuilder_ == null) {
        return deviceMessagesForSecureKey_.get(index);  } else {
        return deviceMessagesForSecureKeyBuilder_.getMessageOrBuilder(index);
      }
    }
    public List<? extends DeviceMessageOrBuilder>
         getDeviceMessagesForSecureKeyOrBuilderList() {
      if (deviceMessagesForSecureKeyBuilder_ != null) {
        return deviceMessagesForSecureKeyBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(deviceMessagesForSecureKey_);
      }
    }
    public DeviceMessage.Builder addDeviceMessagesForSecureKeyBuilder() {
      return getDeviceMessagesForSecureKeyFieldBuilder().addBuilder(
          DeviceMessage.getDefaultInstance());
    }
    public DeviceMessage.Builder addDeviceMessagesForSecureKeyBuilder(
        int index) {
      return getDeviceMessagesForSecureKeyFieldBuilder().addBuilder(
          index, DeviceMessage.getDefaultInstance());
    }
    public List<DeviceMessage.Builder>
         getDeviceMessagesForSecureKeyBuilderList() {
      return getDeviceMessagesForSecureKeyFieldBuilder().getBuilderList();
    }
    /**
     * Moves the list and its ownership flag into a new RepeatedFieldBuilderV3 and sets the plain
     * field to null.
     */
    private com.google.protobuf.RepeatedFieldBuilderV3<
        DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder>
        getDeviceMessagesForSecureKeyFieldBuilder() {
      if (deviceMessagesForSecureKeyBuilder_ == null) {
        deviceMessagesForSecureKeyBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
            DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder>(
                deviceMessagesForSecureKey_,
                ((bitField0_ & 0x00000200) == 0x00000200),
                getParentForChildren(),
                isClean());
        deviceMessagesForSecureKey_ = null;
      }
      return deviceMessagesForSecureKeyBuilder_;
    }

    /**
     * Defaults to ByteString.EMPTY, which counts as unset.
     */
    private com.google.protobuf.ByteString secureName_ = com.google.protobuf.ByteString.EMPTY;
    public com.google.protobuf.ByteString getSecureName() {
      return secureName_;
    }
    /**
     * Rejects null but accepts any byte content. Unlike setNameBytes, there is no UTF-8 check.
     */
    public Builder setSecureName(com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      
      secureName_ = value;
      onChanged();
      return this;
    }
    /**
     * Resets to the default instance's value, the empty byte string.
     */
    public Builder clearSecureName() {
      
      secureName_ = getDefaultInstance().getSecureName();
      onChanged();
      return this;
    }

    /**
     * Same plain-value and field-builder scheme as photo.
     */
    private GroupInviteToken inviteToken_;
    private com.google.protobuf.SingleFieldBuilderV3<
        GroupInviteToken, GroupInviteToken.Builder, GroupInviteTokenOrBuilder> inviteTokenBuilder_;
    public boolean hasInviteToken() {
      return inviteTokenBuilder_ != null || inviteToken_ != null;
    }
    public GroupInviteToken getInviteToken() {
      if (inviteTokenBuilder_ == null) {
        return inviteToken_ == null ? GroupInviteToken.getDefaultInstance() : inviteToken_;
      } else {
        return inviteTokenBuilder_.getMessage();
      }
    }
    public Builder setInviteToken(GroupInviteToken value) {
      if (inviteTokenBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        inviteToken_ = value;
        onChanged();
      } else {
        inviteTokenBuilder_.setMessage(value);
      }

      return this;
    }
    public Builder setInviteToken(
        GroupInviteToken.Builder builderForValue) {
      if (inviteTokenBuilder_ == null) {
        inviteToken_ = builderForValue.build();
        onChanged();
      } else {
        inviteTokenBuilder_.setMessage(builderForValue.build());
      }

      return this;
    }
    /**
     * Merges into an existing token field by field. If none is set, value is taken directly.
     */
    public Builder mergeInviteToken(GroupInviteToken value) {
      if (inviteTokenBuilder_ == null) {
        if (inviteToken_ != null) {
          inviteToken_ =
            GroupInviteToken.newBuilder(inviteToken_).mergeFrom(value).buildPartial();
        } else {
          inviteToken_ = value;
        }
        onChanged();
      } else {
        inviteTokenBuilder_.mergeFrom(value);
      }

      return this;
    }
    public Builder clearInviteToken() {
      if (inviteTokenBuilder_ == null) {
        inviteToken_ = null;
        onChanged();
      } else {
        inviteToken_ = null;
        inviteTokenBuilder_ = null;
      }

      return this;
    }
    public GroupInviteToken.Builder getInviteTokenBuilder() {
      
      onChanged();
      return getInviteTokenFieldBuilder().getBuilder();
    }
    public GroupInviteTokenOrBuilder getInviteTokenOrBuilder() {
      if (inviteTokenBuilder_ != null) {
        return inviteTokenBuilder_.getMessageOrBuilder();
      } else {
        return inviteToken_ == null ?
            GroupInviteToken.getDefaultInstance() : inviteToken_;
      }
    }
    /**
     * Seeds the field builder with the current token or the default, then sets inviteToken_ to
     * null.
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        GroupInviteToken, GroupInviteToken.Builder, GroupInviteTokenOrBuilder> 
        getInviteTokenFieldBuilder() {
      if (inviteTokenBuilder_ == null) {
        inviteTokenBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
            GroupInviteToken, GroupInviteToken.Builder, GroupInviteTokenOrBuilder>(
                getInviteToken(),
                getParentForChildren(),
                isClean());
        inviteToken_ = null;
      }
      return inviteTokenBuilder_;
    }

    /**
     * Same copy-on-write scheme as members_, with ownership bit 0x1000.
     */
    private List<Integer> sourceGroups_ = Collections.emptyList();
    /**
     * Copies a possibly shared list into a private ArrayList before the first mutation.
     */
    private void ensureSourceGroupsIsMutable() {
      if (!((bitField0_ & 0x00001000) == 0x00001000)) {
        sourceGroups_ = new ArrayList<Integer>(sourceGroups_);
        bitField0_ |= 0x00001000;
       }
    }
    public List<Integer>
        getSourceGroupsList() {
      return Collections.unmodifiableList(sourceGroups_);
    }
    public int getSourceGroupsCount() {
      return sourceGroups_.size();
    }
    public int getSourceGroups(int index) {
      return sourceGroups_.get(index);
    }
    /**
     * index must already exist; otherwise the list throws IndexOutOfBoundsException.
     */
    public Builder setSourceGroups(
        int index, int value) {
      ensureSourceGroupsIsMutable();
      sourceGroups_.set(index, value);
      onChanged();
      return this;
    }
    public Builder addSourceGroups(int value) {
      ensureSourceGroupsIsMutable();
      sourceGroups_.add(value);
      onChanged();
      return this;
    }
    public Builder addAllSourceGroups(
        Iterable<? extends Integer> values) {
      ensureSourceGroupsIsMutable();
      com.google.protobuf.AbstractMessageLite.Builder.addAll(
          values, sourceGroups_);
      onChanged();
      return this;
    }
    /**
     * Restores the shared empty list and clears the ownership bit.
     */
    public Builder clearSourceGroups() {
      sourceGroups_ = Collections.emptyList();
      bitField0_ = (bitField0_ & ~0x00001000);
      onChanged();
      return this;
    }

    /**
     * Defaults to false; only true is encoded or copied by mergeFrom.
     */
    private boolean supportTopic_ ;
    @Override
    public boolean getSupportTopic() {
      return supportTopic_;
    }
    public Builder setSupportTopic(boolean value) {
      
      supportTopic_ = value;
      onChanged();
      return this;
    }
    public Builder clearSupportTopic() {
      
      supportTopic_ = false;
      onChanged();
      return this;
    }

    /**
     * Same plain-value and field-builder scheme as photo.
     */
    private DialogMessageLimit messageLimit_;
    private com.google.protobuf.SingleFieldBuilderV3<
        DialogMessageLimit, DialogMessageLimit.Builder, DialogMessageLimitOrBuilder> messageLimitBuilder_;
    public boolean hasMessageLimit() {
      return messageLimitBuilder_ != null || messageLimit_ != null;
    }
    public DialogMessageLimit getMessageLimit() {
      if (messageLimitBuilder_ == null) {
        return messageLimit_ == null ? DialogMessageLimit.getDefaultInstance() : messageLimit_;
      } else {
        return messageLimitBuilder_.getMessage();
      }
    }
    public Builder setMessageLimit(DialogMessageLimit value) {
      if (messageLimitBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        messageLimit_ = value;
        onChanged();
      } else {
        messageLimitBuilder_.setMessage(value);
      }

      return this;
    }
    public Builder setMessageLimit(
        DialogMessageLimit.Builder builderForValue) {
      if (messageLimitBuilder_ == null) {
        messageLimit_ = builderForValue.build();
        onChanged();
      } else {
        messageLimitBuilder_.setMessage(builderForValue.build());
      }

      return this;
    }
    /**
     * Merges into an existing limit field by field. If none is set, value is taken as given.
     */
    public Builder mergeMessageLimit(DialogMessageLimit value) {
      if (messageLimitBuilder_ == null) {
        if (messageLimit_ != null) {
          messageLimit_ =
            DialogMessageLimit.newBuilder(messageLimit_).mergeFrom(value).buildPartial();
        } else {
          messageLimit_ = value;
        }
        onChanged();
      } else {
        messageLimitBuilder_.mergeFrom(value);
      }

      return this;
    }
    public Builder clearMessageLimit() {
      if (messageLimitBuilder_ == null) {
        messageLimit_ = null;
        onChanged();
      } else {
        messageLimit_ = null;
        messageLimitBuilder_ = null;
      }

      return this;
    }
    public DialogMessageLimit.Builder getMessageLimitBuilder() {
      
      onChanged();
      return getMessageLimitFieldBuilder().getBuilder();
    }
    public DialogMessageLimitOrBuilder getMessageLimitOrBuilder() {
      if (messageLimitBuilder_ != null) {
        return messageLimitBuilder_.getMessageOrBuilder();
      } else {
        return messageLimit_ == null ?
            DialogMessageLimit.getDefaultInstance() : messageLimit_;
      }
    }
    /**
     * Seeds the field builder with the current limit or the default, then sets messageLimit_ to
     * null.
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        DialogMessageLimit, DialogMessageLimit.Builder, DialogMessageLimitOrBuilder> 
        getMessageLimitFieldBuilder() {
      if (messageLimitBuilder_ == null) {
        messageLimitBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
            DialogMessageLimit, DialogMessageLimit.Builder, DialogMessageLimitOrBuilder>(
                getMessageLimit(),
                getParentForChildren(),
                isClean());
        messageLimit_ = null;
      }
      return messageLimitBuilder_;
    }

    /**
     * Any signed 64-bit value. 0 is treated as unset in encoding and merging.
     */
    private long dismissAt_ ;
    @Override
    public long getDismissAt() {
      return dismissAt_;
    }
    public Builder setDismissAt(long value) {
      
      dismissAt_ = value;
      onChanged();
      return this;
    }
    public Builder clearDismissAt() {
      
      dismissAt_ = 0L;
      onChanged();
      return this;
    }
    /**
     * Replaces the unknown fields using the superclass's proto3 variant of the setter.
     */
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.setUnknownFieldsProto3(unknownFields);
    }

    /**
     * Combines the given unknown fields with those already held; it does not replace them.
     */
    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }

  }

  /**
   * Shared all-default instance, created once when the class loads. mergeFrom and toBuilder
   * compare against it by identity as a shortcut.
   */
  private static final CreateGroupReq DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new CreateGroupReq();
  }

  public static CreateGroupReq getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Every parse path ends here. parsePartialFrom runs the stream constructor; AbstractParser
   * supplies the byte-array, ByteString, ByteBuffer and delimited variants.
   */
  private static final Parser<CreateGroupReq>
      PARSER = new AbstractParser<CreateGroupReq>() {
    @Override
    public CreateGroupReq parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return new CreateGroupReq(input, extensionRegistry);
    }
  };

  /**
   * Gives other messages the parser for reading this type, for example when it is nested inside
   * them.
   */
  public static Parser<CreateGroupReq> parser() {
    return PARSER;
  }

  /**
   * Instance form of parser(), used by reflective and generic protobuf code.
   */
  @Override
  public Parser<CreateGroupReq> getParserForType() {
    return PARSER;
  }

  /**
   * Same shared instance as getDefaultInstance(), reached through a message instance.
   */
  @Override
  public CreateGroupReq getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
