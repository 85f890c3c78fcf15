/*
 * Holds one immutable protocol buffer message with these fields: an int group id, a packed list of
 * int target ids, two int key fields, two repeated DeviceMessage lists, a boolean flag, an int
 * field marked @Deprecated, and an int64. A message is built in one of two ways: the private
 * stream constructor decodes it (PARSER and every parseFrom overload end there), or the nested
 * Builder collects values and hands its lists over in buildPartial. To write a message,
 * getSerializedSize must run before writeTo, because the size pass caches the byte length of the
 * packed id list that writeTo emits as a prefix. The Builder uses the bits of its bitField0_ to
 * record which lists it owns and may mutate. Each DeviceMessage list can also switch to a
 * RepeatedFieldBuilderV3 on demand. Scalars equal to zero or false are never written, so they read
 * back the same as unset.
 */
package im.group;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.UnknownFieldSet;

import im.DeviceMessage;
import im.DeviceMessageOrBuilder;

/**
 * Proto3-style message: unknown fields are parsed with parseUnknownFieldProto3, and no field
 * tracks presence. A scalar counts as set only when it is non-zero or true, and a list only when
 * it is non-empty.
 */
public  final class AddGroupMembersReq extends
    GeneratedMessageV3 implements
    AddGroupMembersReqOrBuilder {
  private static final long serialVersionUID = 0L;
  // Use AddGroupMembersReq.newBuilder() to construct.
  private AddGroupMembersReq(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Sets every field to its default: zero, false, or the shared immutable empty list.
   * DEFAULT_INSTANCE is built this way, and the parsing constructor calls this first, so any field
   * absent from the input keeps these values.
   */
  private AddGroupMembersReq() {
    groupId_ = 0;
    targetUids_ = java.util.Collections.emptyList();
    keyVer_ = 0;
    keyIter_ = 0;
    deviceMessages_ = java.util.Collections.emptyList();
    syncHistoryMessage_ = false;
    syncHistoryMessageFrom_ = 0;
    deviceMessagesForSecureKey_ = java.util.Collections.emptyList();
    syncHistoryMessageFromTimestamp_ = 0L;
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  /**
   * Reads tags until readTag returns 0 (end of input) or the unknown-field handler returns false.
   * A tag is the field number shifted left by three, OR the wire type. So 8 is field 1 as a
   * varint, 18 is field 2 length-delimited (packed), 16 is field 2 as a single varint, and 42 and
   * 66 are fields 5 and 8 as embedded messages.
   */
  private AddGroupMembersReq(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    // A null registry is rejected before any bytes are read.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    // Local bit flags, one per repeated field, set the first time that field's shared empty list
    // is replaced by a fresh ArrayList during this parse: 0x02 for targetUids, 0x10 for
    // deviceMessages and 0x80 for deviceMessagesForSecureKey. The finally block uses them to know
    // which lists to wrap.
    int mutable_bitField0_ = 0;
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          // Any tag not listed below is stored in unknownFields, so writeTo emits it again
          // unchanged. The position of default inside the switch does not affect which case is
          // matched.
          default: {
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
          case 8: {

            groupId_ = input.readInt32();
            break;
          }
          // Reads the byte length, then pushes a limit so the loop below stops exactly at the end
          // of the payload. For example, length 3 followed by 01 AC 02 yields the values 1 and
          // 300. popLimit then restores the outer limit for the remaining tags.
          case 18: {
            // packed encoding of targetUids
            int length = input.readRawVarint32();
            int limit = input.pushLimit(length);
            // The list is allocated only when the payload holds at least one byte, so an empty
            // packed run leaves the shared empty list in place.
            if (!((mutable_bitField0_ & 0x00000002) == 0x00000002) && input.getBytesUntilLimit() > 0) {
              targetUids_ = new java.util.ArrayList<java.lang.Integer>();
              mutable_bitField0_ |= 0x00000002;
            }
            while (input.getBytesUntilLimit() > 0) {
              targetUids_.add(input.readInt32());
            }
            input.popLimit(limit);
            break;
          }
          // Unpacked form of the same field. Both forms append to the same list, so input that
          // mixes packed and single values is concatenated in arrival order.
          case 16: {
            if (!((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
              targetUids_ = new java.util.ArrayList<java.lang.Integer>();
              mutable_bitField0_ |= 0x00000002;
            }
            targetUids_.add(input.readInt32());
            break;
          }
          case 24: {

            keyVer_ = input.readInt32();
            break;
          }
          case 32: {

            keyIter_ = input.readInt32();
            break;
          }
          // Each occurrence carries one length-delimited DeviceMessage, which is decoded with that
          // type's parser and appended. Repeating the tag grows the list and never replaces it.
          case 42: {
            if (!((mutable_bitField0_ & 0x00000010) == 0x00000010)) {
              deviceMessages_ = new java.util.ArrayList<DeviceMessage>();
              mutable_bitField0_ |= 0x00000010;
            }
            deviceMessages_.add(
                input.readMessage(DeviceMessage.parser(), extensionRegistry));
            break;
          }
          case 48: {

            syncHistoryMessage_ = input.readBool();
            break;
          }
          case 56: {

            syncHistoryMessageFrom_ = input.readInt32();
            break;
          }
          // Same handling as tag 42, but it appends to the second DeviceMessage list, using its
          // own ownership bit 0x80.
          case 66: {
            if (!((mutable_bitField0_ & 0x00000080) == 0x00000080)) {
              deviceMessagesForSecureKey_ = new java.util.ArrayList<DeviceMessage>();
              mutable_bitField0_ |= 0x00000080;
            }
            deviceMessagesForSecureKey_.add(
                input.readMessage(DeviceMessage.parser(), extensionRegistry));
            break;
          }
          // For field 9 a later occurrence overwrites an earlier one, as with every scalar case
          // above.
          case 72: {

            syncHistoryMessageFromTimestamp_ = input.readInt64();
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      throw e.setUnfinishedMessage(this);
    } catch (java.io.IOException e) {
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      if (((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
        targetUids_ = java.util.Collections.unmodifiableList(targetUids_);
      }
      if (((mutable_bitField0_ & 0x00000010) == 0x00000010)) {
        deviceMessages_ = java.util.Collections.unmodifiableList(deviceMessages_);
      }
      if (((mutable_bitField0_ & 0x00000080) == 0x00000080)) {
        deviceMessagesForSecureKey_ = java.util.Collections.unmodifiableList(deviceMessagesForSecureKey_);
      }
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }

  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    return GroupProtoDescriptors.internal_static_im_group_AddGroupMembersReq_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return GroupProtoDescriptors.internal_static_im_group_AddGroupMembersReq_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            AddGroupMembersReq.class, AddGroupMembersReq.Builder.class);
  }

  private int bitField0_;
  public static final int GROUP_ID_FIELD_NUMBER = 1;
  private int groupId_;
  @Override
  public int getGroupId() {
    return groupId_;
  }

  public static final int TARGET_UIDS_FIELD_NUMBER = 2;
  /**
   * Holds either the shared empty list or an unmodifiable list set by parsing or buildPartial. The
   * getter returns this object itself, without copying.
   */
  private java.util.List<java.lang.Integer> targetUids_;
  @Override
  public java.util.List<java.lang.Integer>
      getTargetUidsList() {
    return targetUids_;
  }
  @Override
  public int getTargetUidsCount() {
    return targetUids_.size();
  }
  @Override
  public int getTargetUids(int index) {
    // Unboxes the stored Integer. An index outside 0 to count minus 1 throws
    // IndexOutOfBoundsException from the list.
    return targetUids_.get(index);
  }
  // Byte size of the packed targetUids payload, cached by getSerializedSize() for writeTo().
  private int targetUidsMemoizedSerializedSize = -1;

  public static final int KEY_VER_FIELD_NUMBER = 3;
  private int keyVer_;
  @Override
  public int getKeyVer() {
    return keyVer_;
  }

  public static final int KEY_ITER_FIELD_NUMBER = 4;
  private int keyIter_;
  @Override
  public int getKeyIter() {
    return keyIter_;
  }

  public static final int DEVICE_MESSAGES_FIELD_NUMBER = 5;
  /**
   * Follows the same rules as targetUids_: an empty or unmodifiable list, returned as is by both
   * list getters.
   */
  private java.util.List<DeviceMessage> deviceMessages_;
  @Override
  public java.util.List<DeviceMessage> getDeviceMessagesList() {
    return deviceMessages_;
  }
  @Override
  public java.util.List<? extends DeviceMessageOrBuilder>
      getDeviceMessagesOrBuilderList() {
    // DeviceMessage implements DeviceMessageOrBuilder, so the same list object also serves as the
    // read-only OrBuilder view.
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

  public static final int SYNC_HISTORY_MESSAGE_FIELD_NUMBER = 6;
  private boolean syncHistoryMessage_;
  @Override
  public boolean getSyncHistoryMessage() {
    return syncHistoryMessage_;
  }

  public static final int SYNC_HISTORY_MESSAGE_FROM_FIELD_NUMBER = 7;
  private int syncHistoryMessageFrom_;
  @java.lang.Deprecated @Override
  public int getSyncHistoryMessageFrom() {
    return syncHistoryMessageFrom_;
  }

  public static final int DEVICE_MESSAGES_FOR_SECURE_KEY_FIELD_NUMBER = 8;
  private java.util.List<DeviceMessage> deviceMessagesForSecureKey_;
  @Override
  public java.util.List<DeviceMessage> getDeviceMessagesForSecureKeyList() {
    return deviceMessagesForSecureKey_;
  }
  @Override
  public java.util.List<? extends DeviceMessageOrBuilder>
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

  public static final int SYNC_HISTORY_MESSAGE_FROM_TIMESTAMP_FIELD_NUMBER = 9;
  /**
   * Written as a varint int64 under field 9. Zero means absent on the wire.
   */
  private long syncHistoryMessageFromTimestamp_;
  @Override
  public long getSyncHistoryMessageFromTimestamp() {
    return syncHistoryMessageFromTimestamp_;
  }

  /**
   * Cached answer of isInitialized: -1 means not yet computed, 0 means false and 1 means true.
   * This message has no checks that can fail, so the first call stores 1 and every later call
   * returns at the first test.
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
   * Writes the fields in ascending field number, then the unknown fields. The first call to
   * getSerializedSize is required: it fills targetUidsMemoizedSerializedSize, which is used below
   * as the length prefix. Without that call the first write would emit -1.
   */
  @Override
  public void writeTo(CodedOutputStream output)
                      throws java.io.IOException {
    getSerializedSize();
    if (groupId_ != 0) {
      output.writeInt32(1, groupId_);
    }
    // The tag and length are written by hand because the values follow without individual tags.
    // For example, with ids [1, 300] this emits 18, then 3, then 01, then AC 02. An empty list
    // writes nothing, matching the size computed in getSerializedSize.
    if (getTargetUidsList().size() > 0) {
      // 18 equals (2 << 3) | 2, which is field 2 with the length-delimited wire type. It fits in
      // one byte, which is why getSerializedSize adds exactly 1 for it.
      output.writeUInt32NoTag(18);
      output.writeUInt32NoTag(targetUidsMemoizedSerializedSize);
    }
    for (int i = 0; i < targetUids_.size(); i++) {
      output.writeInt32NoTag(targetUids_.get(i));
    }
    if (keyVer_ != 0) {
      output.writeInt32(3, keyVer_);
    }
    if (keyIter_ != 0) {
      output.writeInt32(4, keyIter_);
    }
    // Each DeviceMessage is written with its own tag and length prefix, one record per element, in
    // list order.
    for (int i = 0; i < deviceMessages_.size(); i++) {
      output.writeMessage(5, deviceMessages_.get(i));
    }
    if (syncHistoryMessage_ != false) {
      output.writeBool(6, syncHistoryMessage_);
    }
    if (syncHistoryMessageFrom_ != 0) {
      output.writeInt32(7, syncHistoryMessageFrom_);
    }
    for (int i = 0; i < deviceMessagesForSecureKey_.size(); i++) {
      output.writeMessage(8, deviceMessagesForSecureKey_.get(i));
    }
    if (syncHistoryMessageFromTimestamp_ != 0L) {
      output.writeInt64(9, syncHistoryMessageFromTimestamp_);
    }
    // Unknown fields kept from parsing or merging are appended after all known fields.
    unknownFields.writeTo(output);
  }

  /**
   * Caches the total in memoizedSize, where -1 means not yet computed. Because the message cannot
   * change, the cached value stays valid. The packed-list length is also cached, so writeTo can
   * use it.
   */
  @Override
  public int getSerializedSize() {
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (groupId_ != 0) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt32Size(1, groupId_);
    }
    {
      // Sums the varint width of each id. A negative int32 is encoded sign-extended to 10 bytes.
      // For example, [-1] gives a dataSize of 10, then 1 tag byte and 1 length byte are added, for
      // 12 in total.
      int dataSize = 0;
      for (int i = 0; i < targetUids_.size(); i++) {
        dataSize += com.google.protobuf.CodedOutputStream
          .computeInt32SizeNoTag(targetUids_.get(i));
      }
      size += dataSize;
      // The tag and length are counted only for a non-empty list. An empty list adds nothing, so
      // size and output agree.
      if (!getTargetUidsList().isEmpty()) {
        size += 1;
        size += com.google.protobuf.CodedOutputStream
            .computeInt32SizeNoTag(dataSize);
      }
      // Stored even when it is 0. writeTo then skips the header, because it checks the list size
      // rather than this value.
      targetUidsMemoizedSerializedSize = dataSize;
    }
    if (keyVer_ != 0) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt32Size(3, keyVer_);
    }
    if (keyIter_ != 0) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt32Size(4, keyIter_);
    }
    // computeMessageSize counts the tag, the length varint and the nested message's own serialized
    // size for each element.
    for (int i = 0; i < deviceMessages_.size(); i++) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(5, deviceMessages_.get(i));
    }
    if (syncHistoryMessage_ != false) {
      size += com.google.protobuf.CodedOutputStream
        .computeBoolSize(6, syncHistoryMessage_);
    }
    if (syncHistoryMessageFrom_ != 0) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt32Size(7, syncHistoryMessageFrom_);
    }
    for (int i = 0; i < deviceMessagesForSecureKey_.size(); i++) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(8, deviceMessagesForSecureKey_.get(i));
    }
    if (syncHistoryMessageFromTimestamp_ != 0L) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt64Size(9, syncHistoryMessageFromTimestamp_);
    }
    // Unknown fields count toward the size because writeTo emits them.
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof AddGroupMembersReq)) {
      return super.equals(obj);
    }
    AddGroupMembersReq other = (AddGroupMembersReq) obj;

    if (getGroupId()
        != other.getGroupId()) return false;
    if (!getTargetUidsList()
        .equals(other.getTargetUidsList())) return false;
    if (getKeyVer()
        != other.getKeyVer()) return false;
    if (getKeyIter()
        != other.getKeyIter()) return false;
    if (!getDeviceMessagesList()
        .equals(other.getDeviceMessagesList())) return false;
    if (getSyncHistoryMessage()
        != other.getSyncHistoryMessage()) return false;
    if (getSyncHistoryMessageFrom()
        != other.getSyncHistoryMessageFrom()) return false;
    if (!getDeviceMessagesForSecureKeyList()
        .equals(other.getDeviceMessagesForSecureKeyList())) return false;
    if (getSyncHistoryMessageFromTimestamp()
        != other.getSyncHistoryMessageFromTimestamp()) return false;
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  /**
   * Returns memoizedHashCode when it is non-zero. Lists are mixed in only when non-empty, so two
   * messages that equals treats as equal also hash the same. Scalars are always mixed in, even
   * when zero.
   */
  @Override
  public int hashCode() {
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + GROUP_ID_FIELD_NUMBER;
    hash = (53 * hash) + getGroupId();
    if (getTargetUidsCount() > 0) {
      hash = (37 * hash) + TARGET_UIDS_FIELD_NUMBER;
      hash = (53 * hash) + getTargetUidsList().hashCode();
    }
    hash = (37 * hash) + KEY_VER_FIELD_NUMBER;
    hash = (53 * hash) + getKeyVer();
    hash = (37 * hash) + KEY_ITER_FIELD_NUMBER;
    hash = (53 * hash) + getKeyIter();
    if (getDeviceMessagesCount() > 0) {
      hash = (37 * hash) + DEVICE_MESSAGES_FIELD_NUMBER;
      hash = (53 * hash) + getDeviceMessagesList().hashCode();
    }
    hash = (37 * hash) + SYNC_HISTORY_MESSAGE_FIELD_NUMBER;
    // hashBoolean and hashLong reduce the values to int as Boolean.hashCode and Long.hashCode do;
    // the long is folded by XOR of its high and low halves.
    hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
        getSyncHistoryMessage());
    hash = (37 * hash) + SYNC_HISTORY_MESSAGE_FROM_FIELD_NUMBER;
    hash = (53 * hash) + getSyncHistoryMessageFrom();
    if (getDeviceMessagesForSecureKeyCount() > 0) {
      hash = (37 * hash) + DEVICE_MESSAGES_FOR_SECURE_KEY_FIELD_NUMBER;
      hash = (53 * hash) + getDeviceMessagesForSecureKeyList().hashCode();
    }
    hash = (37 * hash) + SYNC_HISTORY_MESSAGE_FROM_TIMESTAMP_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
        getSyncHistoryMessageFromTimestamp());
    // Unknown fields are mixed in last, so messages that differ only in preserved unknown data
    // still hash differently.
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Each parseFrom overload delegates to PARSER and so reaches the private stream constructor. The
   * byte-based forms throw InvalidProtocolBufferException, while the stream forms can throw any
   * IOException.
   */
  public static AddGroupMembersReq parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static AddGroupMembersReq parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static AddGroupMembersReq parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static AddGroupMembersReq parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static AddGroupMembersReq parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static AddGroupMembersReq parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static AddGroupMembersReq parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static AddGroupMembersReq parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix first, then exactly that many bytes. This lets several messages
   * be read one after another from the same stream.
   */
  public static AddGroupMembersReq parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static AddGroupMembersReq parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static AddGroupMembersReq parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static AddGroupMembersReq parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  /**
   * Starts from the default instance. toBuilder recognises that instance and returns an empty
   * Builder without merging anything.
   */
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  /**
   * Copies the prototype's values through the typed mergeFrom, so its zero scalars and empty lists
   * leave the new builder's defaults in place.
   */
  public static Builder newBuilder(AddGroupMembersReq prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // Any other instance is copied field by field through mergeFrom. Its lists are adopted rather
    // than copied until the builder first mutates them.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  /**
   * A builder created with a parent reports its changes to that parent through onChanged.
   */
  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Mutable counterpart of the message, keeping its own copy of every field. A set bit in
   * bitField0_ means the matching list is a private ArrayList that may be mutated. A clear bit
   * means the list may be shared with a message or be the empty list, so it must be copied before
   * any write.
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      AddGroupMembersReqOrBuilder {
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return GroupProtoDescriptors.internal_static_im_group_AddGroupMembersReq_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return GroupProtoDescriptors.internal_static_im_group_AddGroupMembersReq_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              AddGroupMembersReq.class, AddGroupMembersReq.Builder.class);
    }

    // Construct using im.group.AddGroupMembersReq.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    /**
     * Only when the library-wide alwaysUseFieldBuilders flag is set, this creates both
     * RepeatedFieldBuilderV3 instances immediately instead of on first request.
     */
    private void maybeForceBuilderInitialization() {
      if (com.google.protobuf.GeneratedMessageV3
              .alwaysUseFieldBuilders) {
        getDeviceMessagesFieldBuilder();
        getDeviceMessagesForSecureKeyFieldBuilder();
      }
    }
    /**
     * Resets each field to its default. An existing field builder is cleared rather than
     * discarded, so nested builders obtained earlier remain the live storage for that list.
     */
    @Override
    public Builder clear() {
      super.clear();
      groupId_ = 0;

      targetUids_ = java.util.Collections.emptyList();
      bitField0_ = (bitField0_ & ~0x00000002);
      keyVer_ = 0;

      keyIter_ = 0;

      if (deviceMessagesBuilder_ == null) {
        deviceMessages_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000010);
      } else {
        deviceMessagesBuilder_.clear();
      }
      syncHistoryMessage_ = false;

      syncHistoryMessageFrom_ = 0;

      if (deviceMessagesForSecureKeyBuilder_ == null) {
        deviceMessagesForSecureKey_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000080);
      } else {
        deviceMessagesForSecureKeyBuilder_.clear();
      }
      syncHistoryMessageFromTimestamp_ = 0L;

      return this;
    }

    @Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return GroupProtoDescriptors.internal_static_im_group_AddGroupMembersReq_descriptor;
    }

    @Override
    public AddGroupMembersReq getDefaultInstanceForType() {
      return AddGroupMembersReq.getDefaultInstance();
    }

    /**
     * isInitialized on this message is always true, so build never throws here and returns exactly
     * what buildPartial returns.
     */
    @Override
    public AddGroupMembersReq build() {
      AddGroupMembersReq result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    /**
     * Moves owned lists into the result: each list is wrapped as unmodifiable and its bit cleared,
     * so the builder copies it before its next write. For example, addTargetUids(5), then
     * buildPartial, then addTargetUids(6) leaves the built message with [5] and the builder with a
     * new list [5, 6].
     */
    @Override
    public AddGroupMembersReq buildPartial() {
      AddGroupMembersReq result = new AddGroupMembersReq(this);
      result.groupId_ = groupId_;
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        targetUids_ = java.util.Collections.unmodifiableList(targetUids_);
        bitField0_ = (bitField0_ & ~0x00000002);
      }
      result.targetUids_ = targetUids_;
      result.keyVer_ = keyVer_;
      result.keyIter_ = keyIter_;
      if (deviceMessagesBuilder_ == null) {
        if (((bitField0_ & 0x00000010) == 0x00000010)) {
          deviceMessages_ = java.util.Collections.unmodifiableList(deviceMessages_);
          bitField0_ = (bitField0_ & ~0x00000010);
        }
        result.deviceMessages_ = deviceMessages_;
      } else {
        // In field-builder mode the RepeatedFieldBuilderV3 produces the message list itself,
        // building any pending nested builders.
        result.deviceMessages_ = deviceMessagesBuilder_.build();
      }
      result.syncHistoryMessage_ = syncHistoryMessage_;
      result.syncHistoryMessageFrom_ = syncHistoryMessageFrom_;
      if (deviceMessagesForSecureKeyBuilder_ == null) {
        if (((bitField0_ & 0x00000080) == 0x00000080)) {
          deviceMessagesForSecureKey_ = java.util.Collections.unmodifiableList(deviceMessagesForSecureKey_);
          bitField0_ = (bitField0_ & ~0x00000080);
        }
        result.deviceMessagesForSecureKey_ = deviceMessagesForSecureKey_;
      } else {
        result.deviceMessagesForSecureKey_ = deviceMessagesForSecureKeyBuilder_.build();
      }
      result.syncHistoryMessageFromTimestamp_ = syncHistoryMessageFromTimestamp_;
      // The result's own bit flags are reset to 0. The message never owns a mutable list.
      result.bitField0_ = 0;
      onBuilt();
      return result;
    }

    @Override
    public Builder clone() {
      return super.clone();
    }
    @Override
    public Builder setField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        Object value) {
      return super.setField(field, value);
    }
    @Override
    public Builder clearField(
        com.google.protobuf.Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @Override
    public Builder clearOneof(
        com.google.protobuf.Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @Override
    public Builder setRepeatedField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @Override
    public Builder addRepeatedField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        Object value) {
      return super.addRepeatedField(field, value);
    }
    /**
     * A message of this type takes the typed merge below. Any other Message type is merged
     * reflectively by the base class.
     */
    @Override
    public Builder mergeFrom(com.google.protobuf.Message other) {
      if (other instanceof AddGroupMembersReq) {
        return mergeFrom((AddGroupMembersReq)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    /**
     * Scalars are copied only when the other value is non-zero or true, so a merge can never reset
     * a field. For example, groupId 7 merged with 0 stays 7, but merged with 9 becomes 9. Lists
     * are appended. An empty local list instead adopts the other message's list object directly
     * and clears its bit, so the next write copies it.
     */
    public Builder mergeFrom(AddGroupMembersReq other) {
      if (other == AddGroupMembersReq.getDefaultInstance()) return this;
      if (other.getGroupId() != 0) {
        setGroupId(other.getGroupId());
      }
      if (!other.targetUids_.isEmpty()) {
        if (targetUids_.isEmpty()) {
          targetUids_ = other.targetUids_;
          bitField0_ = (bitField0_ & ~0x00000002);
        } else {
          ensureTargetUidsIsMutable();
          targetUids_.addAll(other.targetUids_);
        }
        onChanged();
      }
      if (other.getKeyVer() != 0) {
        setKeyVer(other.getKeyVer());
      }
      if (other.getKeyIter() != 0) {
        setKeyIter(other.getKeyIter());
      }
      if (deviceMessagesBuilder_ == null) {
        if (!other.deviceMessages_.isEmpty()) {
          if (deviceMessages_.isEmpty()) {
            deviceMessages_ = other.deviceMessages_;
            bitField0_ = (bitField0_ & ~0x00000010);
          } else {
            ensureDeviceMessagesIsMutable();
            deviceMessages_.addAll(other.deviceMessages_);
          }
          onChanged();
        }
      } else {
        // In field-builder mode, an empty field builder is disposed and the other message's list
        // is adopted directly. A new field builder is created at once only when
        // alwaysUseFieldBuilders is set; otherwise it is created again on the next nested-builder
        // request.
        if (!other.deviceMessages_.isEmpty()) {
          if (deviceMessagesBuilder_.isEmpty()) {
            deviceMessagesBuilder_.dispose();
            deviceMessagesBuilder_ = null;
            deviceMessages_ = other.deviceMessages_;
            bitField0_ = (bitField0_ & ~0x00000010);
            deviceMessagesBuilder_ =
              com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getDeviceMessagesFieldBuilder() : null;
          } else {
            deviceMessagesBuilder_.addAllMessages(other.deviceMessages_);
          }
        }
      }
      if (other.getSyncHistoryMessage() != false) {
        setSyncHistoryMessage(other.getSyncHistoryMessage());
      }
      if (other.getSyncHistoryMessageFrom() != 0) {
        setSyncHistoryMessageFrom(other.getSyncHistoryMessageFrom());
      }
      if (deviceMessagesForSecureKeyBuilder_ == null) {
        if (!other.deviceMessagesForSecureKey_.isEmpty()) {
          if (deviceMessagesForSecureKey_.isEmpty()) {
            deviceMessagesForSecureKey_ = other.deviceMessagesForSecureKey_;
            bitField0_ = (bitField0_ & ~0x00000080);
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
            bitField0_ = (bitField0_ & ~0x00000080);
            deviceMessagesForSecureKeyBuilder_ =
              com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getDeviceMessagesForSecureKeyFieldBuilder() : null;
          } else {
            deviceMessagesForSecureKeyBuilder_.addAllMessages(other.deviceMessagesForSecureKey_);
          }
        }
      }
      if (other.getSyncHistoryMessageFromTimestamp() != 0L) {
        setSyncHistoryMessageFromTimestamp(other.getSyncHistoryMessageFromTimestamp());
      }
      // Unknown fields from the other message are merged as well. The final onChanged notifies a
      // parent builder even when only scalars changed.
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    /**
     * Parses a complete message first, then merges it. If parsing fails, the finally block still
     * merges the partial message recovered from the exception before the exception is rethrown, so
     * fields read before the error stay in this builder. unwrapIOException rethrows the underlying
     * IOException when one caused the failure.
     */
    @Override
    public Builder mergeFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      AddGroupMembersReq parsedMessage = null;
      try {
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        parsedMessage = (AddGroupMembersReq) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    /**
     * Ownership bits for the builder's lists: 0x02 for targetUids, 0x10 for deviceMessages and
     * 0x80 for deviceMessagesForSecureKey. The same values are used by the parsing constructor's
     * local flags.
     */
    private int bitField0_;

    private int groupId_ ;
    @Override
    public int getGroupId() {
      return groupId_;
    }
    /**
     * Accepts any int. Setting 0 makes the field disappear from the serialized form, so it reads
     * back the same as never having been set.
     */
    public Builder setGroupId(int value) {
      
      groupId_ = value;
      onChanged();
      return this;
    }
    public Builder clearGroupId() {
      
      groupId_ = 0;
      onChanged();
      return this;
    }

    private java.util.List<java.lang.Integer> targetUids_ = java.util.Collections.emptyList();
    /**
     * Copy-on-write: the first mutation after a build or adoption copies the current list into a
     * new ArrayList and sets bit 0x02. Later mutations reuse that copy until buildPartial hands it
     * over.
     */
    private void ensureTargetUidsIsMutable() {
      if (!((bitField0_ & 0x00000002) == 0x00000002)) {
        targetUids_ = new java.util.ArrayList<java.lang.Integer>(targetUids_);
        bitField0_ |= 0x00000002;
       }
    }
    /**
     * The view wraps the current list object. A later copy-on-write replaces that object, so a
     * view taken earlier may not show changes made afterwards.
     */
    @Override
    public java.util.List<java.lang.Integer>
        getTargetUidsList() {
      return java.util.Collections.unmodifiableList(targetUids_);
    }
    @Override
    public int getTargetUidsCount() {
      return targetUids_.size();
    }
    @Override
    public int getTargetUids(int index) {
      return targetUids_.get(index);
    }
    public Builder setTargetUids(
        int index, int value) {
      ensureTargetUidsIsMutable();
      targetUids_.set(index, value);
      onChanged();
      return this;
    }
    public Builder addTargetUids(int value) {
      ensureTargetUidsIsMutable();
      targetUids_.add(value);
      onChanged();
      return this;
    }
    /**
     * The library addAll helper rejects null elements with a NullPointerException and appends the
     * rest in iteration order.
     */
    public Builder addAllTargetUids(
        java.lang.Iterable<? extends java.lang.Integer> values) {
      ensureTargetUidsIsMutable();
      com.google.protobuf.AbstractMessageLite.Builder.addAll(
          values, targetUids_);
      onChanged();
      return this;
    }
    /**
     * Replaces the list instead of clearing it in place, so a message that shares the old list is
     * unaffected.
     */
    public Builder clearTargetUids() {
      targetUids_ = java.util.Collections.emptyList();
      bitField0_ = (bitField0_ & ~0x00000002);
      onChanged();
      return this;
    }

    private int keyVer_ ;
    @Override
    public int getKeyVer() {
      return keyVer_;
    }
    public Builder setKeyVer(int value) {
      
      keyVer_ = value;
      onChanged();
      return this;
    }
    public Builder clearKeyVer() {
      
      keyVer_ = 0;
      onChanged();
      return this;
    }

    private int keyIter_ ;
    @Override
    public int getKeyIter() {
      return keyIter_;
    }
    public Builder setKeyIter(int value) {
      
      keyIter_ = value;
      onChanged();
      return this;
    }
    public Builder clearKeyIter() {
      
      keyIter_ = 0;
      onChanged();
      return this;
    }

    /**
     * Becomes null once getDeviceMessagesFieldBuilder creates the field builder. From then on
     * every accessor reads from deviceMessagesBuilder_ instead.
     */
    private java.util.List<DeviceMessage> deviceMessages_ =
      java.util.Collections.emptyList();
    private void ensureDeviceMessagesIsMutable() {
      if (!((bitField0_ & 0x00000010) == 0x00000010)) {
        deviceMessages_ = new java.util.ArrayList<DeviceMessage>(deviceMessages_);
        bitField0_ |= 0x00000010;
       }
    }

    /**
     * Null until a nested builder is requested or alwaysUseFieldBuilders forces creation. Every
     * DeviceMessage accessor branches on whether it exists.
     */
    private com.google.protobuf.RepeatedFieldBuilderV3<
        DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> deviceMessagesBuilder_;

    @Override
    public java.util.List<DeviceMessage> getDeviceMessagesList() {
      if (deviceMessagesBuilder_ == null) {
        return java.util.Collections.unmodifiableList(deviceMessages_);
      } else {
        return deviceMessagesBuilder_.getMessageList();
      }
    }
    @Override
    public int getDeviceMessagesCount() {
      if (deviceMessagesBuilder_ == null) {
        return deviceMessages_.size();
      } else {
        return deviceMessagesBuilder_.getCount();
      }
    }
    @Override
    public DeviceMessage getDeviceMessages(int index) {
      if (deviceMessagesBuilder_ == null) {
        return deviceMessages_.get(index);
      } else {
        return deviceMessagesBuilder_.getMessage(index);
      }
    }
    /**
     * In list mode, null is rejected explicitly before the list is copied on write. In
     * field-builder mode the value is passed straight to the field builder.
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
     * The supplied builder is built immediately, so changes made to it after this call are not
     * reflected in this list.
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
    public Builder addAllDeviceMessages(
        java.lang.Iterable<? extends DeviceMessage> values) {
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
    public Builder clearDeviceMessages() {
      if (deviceMessagesBuilder_ == null) {
        deviceMessages_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000010);
        onChanged();
      } else {
        deviceMessagesBuilder_.clear();
      }
      return this;
    }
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
     * Forces field-builder mode for this list. After that the plain list is used again only if a
     * later mergeFrom finds the field builder empty and adopts another message's list.
     */
    public DeviceMessage.Builder getDeviceMessagesBuilder(
        int index) {
      return getDeviceMessagesFieldBuilder().getBuilder(index);
    }
    @Override
    public DeviceMessageOrBuilder getDeviceMessagesOrBuilder(
        int index) {
      if (deviceMessagesBuilder_ == null) {
        return deviceMessages_.get(index);  } else {
        return deviceMessagesBuilder_.getMessageOrBuilder(index);
      }
    }
    @Override
    public java.util.List<? extends DeviceMessageOrBuilder>
         getDeviceMessagesOrBuilderList() {
      if (deviceMessagesBuilder_ != null) {
        return deviceMessagesBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(deviceMessages_);
      }
    }
    /**
     * Appends a default DeviceMessage and returns its builder. Edits made through that builder
     * appear in the next buildPartial.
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
    public java.util.List<DeviceMessage.Builder>
         getDeviceMessagesBuilderList() {
      return getDeviceMessagesFieldBuilder().getBuilderList();
    }
    /**
     * Hands the current list to the new field builder together with the ownership bit, which tells
     * it whether the list may be mutated in place or must be copied first. The plain field is then
     * set to null so that only one storage remains in use.
     */
    private com.google.protobuf.RepeatedFieldBuilderV3<
        DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder>
        getDeviceMessagesFieldBuilder() {
      if (deviceMessagesBuilder_ == null) {
        deviceMessagesBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
            DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder>(
                deviceMessages_,
                ((bitField0_ & 0x00000010) == 0x00000010),
                getParentForChildren(),
                isClean());
        deviceMessages_ = null;
      }
      return deviceMessagesBuilder_;
    }

    private boolean syncHistoryMessage_ ;
    @Override
    public boolean getSyncHistoryMessage() {
      return syncHistoryMessage_;
    }
    public Builder setSyncHistoryMessage(boolean value) {
      
      syncHistoryMessage_ = value;
      onChanged();
      return this;
    }
    public Builder clearSyncHistoryMessage() {
      
      syncHistoryMessage_ = false;
      onChanged();
      return this;
    }

    private int syncHistoryMessageFrom_ ;
    @java.lang.Deprecated @Override
    public int getSyncHistoryMessageFrom() {
      return syncHistoryMessageFrom_;
    }
    @java.lang.Deprecated public Builder setSyncHistoryMessageFrom(int value) {
      
      syncHistoryMessageFrom_ = value;
      onChanged();
      return this;
    }
    @java.lang.Deprecated public Builder clearSyncHistoryMessageFrom() {
      
      syncHistoryMessageFrom_ = 0;
      onChanged();
      return this;
    }

    private java.util.List<DeviceMessage> deviceMessagesForSecureKey_ =
      java.util.Collections.emptyList();
    /**
     * Copy-on-write for the second DeviceMessage list, using bit 0x80. The methods that follow
     * mirror the deviceMessages ones exactly, with their own list and field builder.
     */
    private void ensureDeviceMessagesForSecureKeyIsMutable() {
      if (!((bitField0_ & 0x00000080) == 0x00000080)) {
        deviceMessagesForSecureKey_ = new java.util.ArrayList<DeviceMessage>(deviceMessagesForSecureKey_);
        bitField0_ |= 0x00000080;
       }
    }

    private com.google.protobuf.RepeatedFieldBuilderV3<
        DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> deviceMessagesForSecureKeyBuilder_;

    @Override
    public java.util.List<DeviceMessage> getDeviceMessagesForSecureKeyList() {
      if (deviceMessagesForSecureKeyBuilder_ == null) {
        return java.util.Collections.unmodifiableList(deviceMessagesForSecureKey_);
      } else {
        return deviceMessagesForSecureKeyBuilder_.getMessageList();
      }
    }
    @Override
    public int getDeviceMessagesForSecureKeyCount() {
      if (deviceMessagesForSecureKeyBuilder_ == null) {
        return deviceMessagesForSecureKey_.size();
      } else {
        return deviceMessagesForSecureKeyBuilder_.getCount();
      }
    }
    @Override
    public DeviceMessage getDeviceMessagesForSecureKey(int index) {
      if (deviceMessagesForSecureKeyBuilder_ == null) {
        return deviceMessagesForSecureKey_.get(index);
      } else {
        return deviceMessagesForSecureKeyBuilder_.getMessage(index);
      }
    }
    /**
     * In list mode, null is rejected before the copy-on-write. In field-builder mode the call goes
     * to deviceMessagesForSecureKeyBuilder_.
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
        java.lang.Iterable<? extends DeviceMessage> values) {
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
     * Replaces the list with the empty list, or clears the existing field builder, leaving any
     * message that shares the old list untouched.
     */
    public Builder clearDeviceMessagesForSecureKey() {
      if (deviceMessagesForSecureKeyBuilder_ == null) {
        deviceMessagesForSecureKey_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000080);
        onChanged();
      } else {
        deviceMessagesForSecureKeyBuilder_.clear();
      }
      return this;
    }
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
    /**
     * Switches this list to field-builder mode, as getDeviceMessagesBuilder does for the other
     * list.
     */
    public DeviceMessage.Builder getDeviceMessagesForSecureKeyBuilder(
        int index) {
      return getDeviceMessagesForSecureKeyFieldBuilder().getBuilder(index);
    }
    @Override
    public DeviceMessageOrBuilder getDeviceMessagesForSecureKeyOrBuilder(
        int index) {
      if (deviceMessagesForSecureKeyBuilder_ == null) {
        return deviceMessagesForSecureKey_.get(index);  } else {
        return deviceMessagesForSecureKeyBuilder_.getMessageOrBuilder(index);
      }
    }
    @Override
    public java.util.List<? extends DeviceMessageOrBuilder>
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
    public java.util.List<DeviceMessage.Builder>
         getDeviceMessagesForSecureKeyBuilderList() {
      return getDeviceMessagesForSecureKeyFieldBuilder().getBuilderList();
    }
    /**
     * Creates the field builder from the current list and bit 0x80, then nulls the plain list.
     */
    private com.google.protobuf.RepeatedFieldBuilderV3<
        DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder>
        getDeviceMessagesForSecureKeyFieldBuilder() {
      if (deviceMessagesForSecureKeyBuilder_ == null) {
        deviceMessagesForSecureKeyBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
            DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder>(
                deviceMessagesForSecureKey_,
                ((bitField0_ & 0x00000080) == 0x00000080),
                getParentForChildren(),
                isClean());
        deviceMessagesForSecureKey_ = null;
      }
      return deviceMessagesForSecureKeyBuilder_;
    }

    private long syncHistoryMessageFromTimestamp_ ;
    @Override
    public long getSyncHistoryMessageFromTimestamp() {
      return syncHistoryMessageFromTimestamp_;
    }
    /**
     * Any long is accepted. Zero is omitted when the message is written.
     */
    public Builder setSyncHistoryMessageFromTimestamp(long value) {
      
      syncHistoryMessageFromTimestamp_ = value;
      onChanged();
      return this;
    }
    public Builder clearSyncHistoryMessageFromTimestamp() {
      
      syncHistoryMessageFromTimestamp_ = 0L;
      onChanged();
      return this;
    }
    /**
     * Uses the proto3 variant of setting unknown fields, matching how the parsing constructor
     * stores them.
     */
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }

  }

  /**
   * The all-default message returned by getDefaultInstance. The typed mergeFrom checks for it by
   * identity and returns at once, and toBuilder skips merging for it.
   */
  private static final AddGroupMembersReq DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new AddGroupMembersReq();
  }

  public static AddGroupMembersReq getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * The single parser for this type. parsePartialFrom runs the stream constructor and never checks
   * isInitialized, so on failure it yields the partial message through the exception.
   */
  private static final com.google.protobuf.Parser<AddGroupMembersReq>
      PARSER = new com.google.protobuf.AbstractParser<AddGroupMembersReq>() {
    @Override
    public AddGroupMembersReq parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return new AddGroupMembersReq(input, extensionRegistry);
    }
  };

  public static com.google.protobuf.Parser<AddGroupMembersReq> parser() {
    return PARSER;
  }

  @Override
  public com.google.protobuf.Parser<AddGroupMembersReq> getParserForType() {
    return PARSER;
  }

  @Override
  public AddGroupMembersReq getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
