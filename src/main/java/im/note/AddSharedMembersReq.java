/*
 * Holds a Protocol Buffers message with a node id string, a repeated list of int32 target uids and
 * a repeated list of DeviceMessage entries, plus a mutable Builder that assembles it. Bytes come
 * in through the static parseFrom overloads, which pass them to PARSER, whose parsePartialFrom
 * runs the private stream-reading constructor. Output goes through writeTo, which first calls
 * getSerializedSize so the packed uid length is cached. Builder and built messages share lists
 * copy-on-write: buildPartial hands its list to the message wrapped read-only and clears an
 * ownership bit, so the builder's next edit copies the list first. Descriptors and accessor tables
 * come from MoveNoteNodeDescriptors, and newBuilder starts from DEFAULT_INSTANCE.
 */
package im.note;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import im.DeviceMessage;
import im.DeviceMessageOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Read-only holder of the three fields: its lists are either the shared empty list or a read-only
 * wrapper, and the memoized size and hash fields only cache values derived from them.
 */
public final class AddSharedMembersReq extends
        GeneratedMessageV3 implements
        AddSharedMembersReqOrBuilder {
private static final long serialVersionUID = 0L;
  private int bitField0_;
  // Use AddSharedMembersReq.newBuilder() to construct.
  private AddSharedMembersReq(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Defaults for the default instance and the starting state for parsing: an empty node id and
   * shared immutable empty lists, which the parser replaces with its own ArrayList on the first
   * element of a repeated field.
   */
  private AddSharedMembersReq() {
    nodeId_ = "";
    targetUids_ = Collections.emptyList();
    deviceMessages_ = java.util.Collections.emptyList();
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  /**
   * Reads tags until tag 0 (end of input) or an end-group tag. Each tag is the field number
   * shifted left three bits plus the wire type, so 10 is field 1 length-delimited, 16 is field 2
   * as one varint, 18 is field 2 packed, and 26 is field 3 length-delimited. Unrecognised tags are
   * kept in unknownFields so they survive re-serialising.
   */
  private AddSharedMembersReq(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
    this();
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    // Bit 0x2 marks that targetUids_ has been replaced by a private ArrayList, and bit 0x4 the
    // same for deviceMessages_, so each list is allocated once however often its tag repeats.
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
          case 10: {
            // readStringRequireUtf8 fails with InvalidProtocolBufferException on bytes that are
            // not valid UTF-8, so nodeId_ holds a String after parsing.
            String s = input.readStringRequireUtf8();

            nodeId_ = s;
            break;
          }
          case 16: {
            // Unpacked form: each occurrence carries one varint, appended in order. This and the
            // packed form feed the same list, so a stream mixing both still parses.
            if (!((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
              targetUids_ = new ArrayList<Integer>();
              mutable_bitField0_ |= 0x00000002;
            }
            targetUids_.add(input.readInt32());
            break;
          }
          case 18: {
            // Packed form: a byte length, then back-to-back varints. pushLimit confines reads to
            // that length, e.g. length 3 covering values 1 and 300 (one byte and two bytes) yields
            // two elements; popLimit restores the outer bound afterwards.
            int length = input.readRawVarint32();
            int limit = input.pushLimit(length);
            // A zero-length packed block adds nothing and does not allocate the list.
            if (!((mutable_bitField0_ & 0x00000002) == 0x00000002) && input.getBytesUntilLimit() > 0) {
              targetUids_ = new ArrayList<Integer>();
              mutable_bitField0_ |= 0x00000002;
            }
            while (input.getBytesUntilLimit() > 0) {
              targetUids_.add(input.readInt32());
            }
            input.popLimit(limit);
            break;
          }
          case 26: {
            if (!((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
              deviceMessages_ = new ArrayList<DeviceMessage>();
              mutable_bitField0_ |= 0x00000004;
            }
            // Each embedded DeviceMessage is parsed by its own parser with the same extension
            // registry.
            deviceMessages_.add(
                    input.readMessage(DeviceMessage.parser(), extensionRegistry));
            break;
          }
          default: {
            // parseUnknownFieldProto3 returns false on an end-group tag, which ends this message;
            // other unknown fields are stored and the loop goes on.
            if (!parseUnknownFieldProto3(
                    input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // The partly filled message rides on the exception so a caller such as Builder.mergeFrom can
      // keep the fields read before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      throw new InvalidProtocolBufferException(e)
              .setUnfinishedMessage(this);
    } finally {
      // Runs on success and failure alike, so even the unfinished message handed out with an
      // exception holds read-only lists and a built unknown-field set.
      if (((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
        targetUids_ = java.util.Collections.unmodifiableList(targetUids_);
      }
      if (((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
        deviceMessages_ = java.util.Collections.unmodifiableList(deviceMessages_);
      }
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
  getDescriptor() {
    return MoveNoteNodeDescriptors.internal_static_im_note_AddSharedMembersReq_descriptor;
  }

  @Override
  protected FieldAccessorTable
  internalGetFieldAccessorTable() {
    return MoveNoteNodeDescriptors.internal_static_im_note_AddSharedMembersReq_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                    AddSharedMembersReq.class, AddSharedMembersReq.Builder.class);
  }

  public static final int NODE_ID_FIELD_NUMBER = 1;
  /**
   * Holds either a String or a UTF-8 ByteString. Each getter converts on demand and stores the
   * converted form back, and volatile makes the swapped reference visible to other threads; both
   * forms carry the same text, so the swap does not change the value.
   */
  private volatile Object nodeId_;
  /**
   * <code>string node_id = 1;</code>
   */
  public String getNodeId() {
    // Decodes a ByteString once and caches the String, e.g. after getNodeIdBytes has replaced the
    // field with bytes.
    Object ref = nodeId_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
              (ByteString) ref;
      String s = bs.toStringUtf8();
      nodeId_ = s;
      return s;
    }
  }
  /**
   * <code>string node_id = 1;</code>
   */
  public ByteString
  getNodeIdBytes() {
    Object ref = nodeId_;
    if (ref instanceof String) {
      // Encodes the String once; later calls from writeTo and getSerializedSize reuse the cached
      // bytes.
      ByteString b =
              ByteString.copyFromUtf8(
                      (String) ref);
      nodeId_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int TARGET_UIDS_FIELD_NUMBER = 2;
  /**
   * Either the shared empty list or a read-only wrapper, which is why getTargetUidsList can return
   * it without copying.
   */
  private List<Integer> targetUids_;
  /**
   * <code>repeated int32 target_uids = 2;</code>
   * @return A list containing the targetUids.
   */
  @Override
  public java.util.List<Integer>
  getTargetUidsList() {
    return targetUids_;
  }
  /**
   * <code>repeated int32 target_uids = 2;</code>
   * @return The count of targetUids.
   */
  public int getTargetUidsCount() {
    return targetUids_.size();
  }
  /**
   * <code>repeated int32 target_uids = 2;</code>
   * @param index The index of the element to return.
   * @return The targetUids at the given index.
   */
  public int getTargetUids(int index) {
    // Unboxes the stored Integer; an index outside 0..count-1 throws IndexOutOfBoundsException
    // from the list.
    return targetUids_.get(index);
  }
  /**
   * Byte length of the packed uid values without tag or length prefix. getSerializedSize sets it
   * and writeTo writes it as the packed length; -1 until the size is first computed.
   */
  private int targetUidsMemoizedSerializedSize = -1;

  public static final int DEVICE_MESSAGES_FIELD_NUMBER = 3;
  private List<DeviceMessage> deviceMessages_;
  /**
   * <code>repeated .im.DeviceMessage device_messages = 3;</code>
   */
  public List<DeviceMessage> getDeviceMessagesList() {
    // Returned without copying; the list is read-only.
    return deviceMessages_;
  }
  /**
   * <code>repeated .im.DeviceMessage device_messages = 3;</code>
   */
  @Override
  public List<? extends DeviceMessageOrBuilder>
  getDeviceMessagesOrBuilderList() {
    return deviceMessages_;
  }
  /**
   * <code>repeated .im.DeviceMessage device_messages = 3;</code>
   */
  @Override
  public int getDeviceMessagesCount() {
    return deviceMessages_.size();
  }
  /**
   * <code>repeated .im.DeviceMessage device_messages = 3;</code>
   */
  @Override
  public DeviceMessage getDeviceMessages(int index) {
    return deviceMessages_.get(index);
  }
  /**
   * <code>repeated .im.DeviceMessage device_messages = 3;</code>
   */
  @Override
  public DeviceMessageOrBuilder getDeviceMessagesOrBuilder(
          int index) {
    return deviceMessages_.get(index);
  }

  /**
   * Caches isInitialized: -1 means not yet computed, 1 means true. With no required fields the
   * check always ends true.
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

  @Override
  public void writeTo(CodedOutputStream output)
          throws IOException {
    // Called for its side effect: it fills targetUidsMemoizedSerializedSize, which the packed
    // length prefix below needs.
    getSerializedSize();
    // Proto3 omits a field at its default, so an empty node id writes nothing.
    if (!getNodeIdBytes().isEmpty()) {
      com.google.protobuf.GeneratedMessageV3.writeString(output, 1, nodeId_);
    }
    // Uids are always written packed: raw tag 18 (field 2, length-delimited), then the payload
    // byte count, then each value without a tag. An empty list writes nothing, since the loop
    // below does not run either.
    if (getTargetUidsList().size() > 0) {
      output.writeUInt32NoTag(18);
      output.writeUInt32NoTag(targetUidsMemoizedSerializedSize);
    }
    for (int i = 0; i < targetUids_.size(); i++) {
      output.writeInt32NoTag(targetUids_.get(i));
    }
    for (int i = 0; i < deviceMessages_.size(); i++) {
      output.writeMessage(3, deviceMessages_.get(i));
    }
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize starts at -1 and is set below, so the size is computed once per message.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (!getNodeIdBytes().isEmpty()) {
      size += com.google.protobuf.GeneratedMessageV3.computeStringSize(1, nodeId_);
    }
    {
      // For uids [1, 300]: dataSize is 1 + 2 = 3, then one byte for tag 18 and one for the length
      // varint, adding 5 in all. A negative int32 costs 10 bytes because it is sign-extended to 64
      // bits.
      int dataSize = 0;
      for (int i = 0; i < targetUids_.size(); i++) {
        dataSize += com.google.protobuf.CodedOutputStream
                .computeInt32SizeNoTag(targetUids_.get(i));
      }
      size += dataSize;
      if (!getTargetUidsList().isEmpty()) {
        size += 1;
        size += com.google.protobuf.CodedOutputStream
                .computeInt32SizeNoTag(dataSize);
      }
      // Stored even for an empty list (as 0); writeTo reads it only when the list is non-empty.
      targetUidsMemoizedSerializedSize = dataSize;
    }
    for (int i = 0; i < deviceMessages_.size(); i++) {
      size += com.google.protobuf.CodedOutputStream
              .computeMessageSize(3, deviceMessages_.get(i));
    }
    // Unknown fields kept from parsing count toward the size because writeTo emits them again.
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    }
    // Other types are handed to the superclass comparison rather than answered false here.
    if (!(obj instanceof AddSharedMembersReq)) {
      return super.equals(obj);
    }
    AddSharedMembersReq other = (AddSharedMembersReq) obj;

    if (!getNodeId()
            .equals(other.getNodeId())) return false;
    if (!getTargetUidsList()
            .equals(other.getTargetUidsList())) return false;
    if (!getDeviceMessagesList()
            .equals(other.getDeviceMessagesList())) return false;
    // Unknown fields take part, so two messages with equal known fields but different unknown
    // fields from parsing are unequal.
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // A memoizedHashCode of 0 means not yet computed; a hash that itself works out to 0 is
    // recomputed on each call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Mixes the descriptor, then each field number with its value using fixed primes. The node id
    // is always mixed, but each repeated field only when it has elements, so an empty list
    // contributes nothing.
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + NODE_ID_FIELD_NUMBER;
    hash = (53 * hash) + getNodeId().hashCode();
    if (getTargetUidsCount() > 0) {
      hash = (37 * hash) + TARGET_UIDS_FIELD_NUMBER;
      hash = (53 * hash) + getTargetUidsList().hashCode();
    }
    if (getDeviceMessagesCount() > 0) {
      hash = (37 * hash) + DEVICE_MESSAGES_FIELD_NUMBER;
      hash = (53 * hash) + getDeviceMessagesList().hashCode();
    }
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Each parseFrom overload hands its input to PARSER, which builds the message through the
   * stream-reading constructor.
   */
  public static AddSharedMembersReq parseFrom(
          ByteBuffer data)
          throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static AddSharedMembersReq parseFrom(
          ByteBuffer data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static AddSharedMembersReq parseFrom(
          ByteString data)
          throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static AddSharedMembersReq parseFrom(
          ByteString data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static AddSharedMembersReq parseFrom(byte[] data)
          throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static AddSharedMembersReq parseFrom(
          byte[] data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  /**
   * The stream variants go through parseWithIOException so an I/O failure surfaces as IOException
   * instead of a wrapped InvalidProtocolBufferException.
   */
  public static AddSharedMembersReq parseFrom(InputStream input)
          throws IOException {
    return GeneratedMessageV3
            .parseWithIOException(PARSER, input);
  }
  public static AddSharedMembersReq parseFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
    return GeneratedMessageV3
            .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads a varint byte-length prefix first and parses only that many bytes, so several messages
   * can follow one another in one stream.
   */
  public static AddSharedMembersReq parseDelimitedFrom(InputStream input)
          throws IOException {
    return GeneratedMessageV3
            .parseDelimitedWithIOException(PARSER, input);
  }
  public static AddSharedMembersReq parseDelimitedFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
    return GeneratedMessageV3
            .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static AddSharedMembersReq parseFrom(
          com.google.protobuf.CodedInputStream input)
          throws IOException {
    return GeneratedMessageV3
            .parseWithIOException(PARSER, input);
  }
  public static AddSharedMembersReq parseFrom(
          com.google.protobuf.CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
    return GeneratedMessageV3
            .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public AddSharedMembersReq.Builder newBuilderForType() {
    return newBuilder();
  }
  public static AddSharedMembersReq.Builder newBuilder() {
    // toBuilder on the default instance returns a fresh empty Builder without merging anything.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static AddSharedMembersReq.Builder newBuilder(AddSharedMembersReq prototype) {
    // Copies the prototype's fields into a fresh builder, which shares the prototype's lists until
    // its first edit.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public AddSharedMembersReq.Builder toBuilder() {
    // A non-default message is merged into a new Builder, which adopts its lists by reference
    // instead of copying them.
    return this == DEFAULT_INSTANCE
            ? new AddSharedMembersReq.Builder() : new AddSharedMembersReq.Builder().mergeFrom(this);
  }

  @Override
  protected AddSharedMembersReq.Builder newBuilderForType(
          BuilderParent parent) {
    // A builder with a parent reports edits to that parent through onChanged, for builders nested
    // in another builder.
    AddSharedMembersReq.Builder builder = new AddSharedMembersReq.Builder(parent);
    return builder;
  }
  /**
   * Mutable counterpart used to assemble a message. Its bitField0_ records which lists it owns: a
   * clear bit means the list may be shared with a built or merged message and is copied before any
   * edit. Device messages live either in the plain deviceMessages_ list or, once
   * getDeviceMessagesFieldBuilder has run, in deviceMessagesBuilder_, and each device-message
   * method branches on which one is active.
   */
  public static final class Builder extends
          GeneratedMessageV3.Builder<AddSharedMembersReq.Builder> implements
          AddSharedMembersReqOrBuilder {
    public static final Descriptors.Descriptor
    getDescriptor() {
      return MoveNoteNodeDescriptors.internal_static_im_note_AddSharedMembersReq_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
      return MoveNoteNodeDescriptors.internal_static_im_note_AddSharedMembersReq_fieldAccessorTable
              .ensureFieldAccessorsInitialized(
                      AddSharedMembersReq.class, AddSharedMembersReq.Builder.class);
    }

    // Construct using im.note.AddSharedMembersReq.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
            BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      // When the library-wide flag is set, the device-message field builder is created up front,
      // so this builder starts in field-builder mode.
      if (GeneratedMessageV3
              .alwaysUseFieldBuilders) {
        getDeviceMessagesFieldBuilder();
      }
    }
    @Override
    public AddSharedMembersReq.Builder clear() {
      // Resets to defaults and drops the ownership bits so the next edit allocates fresh lists; an
      // existing field builder is emptied in place rather than discarded, so the builder stays in
      // field-builder mode.
      super.clear();
      nodeId_ = "";

      targetUids_ = Collections.emptyList();
      bitField0_ = (bitField0_ & ~0x00000002);
      if (deviceMessagesBuilder_ == null) {
        deviceMessages_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000004);
      } else {
        deviceMessagesBuilder_.clear();
      }
      return this;
    }

    @Override
    public Descriptors.Descriptor
    getDescriptorForType() {
      return MoveNoteNodeDescriptors.internal_static_im_note_AddSharedMembersReq_descriptor;
    }

    @Override
    public AddSharedMembersReq getDefaultInstanceForType() {
      return AddSharedMembersReq.getDefaultInstance();
    }

    @Override
    public AddSharedMembersReq build() {
      AddSharedMembersReq result = buildPartial();
      // isInitialized is always true for this message, so this check passes.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public AddSharedMembersReq buildPartial() {
      // The new message takes the builder's node id reference directly; both String and ByteString
      // are immutable, so no copy is needed.
      AddSharedMembersReq result = new AddSharedMembersReq(this);
      result.nodeId_ = nodeId_;
      // Wraps the owned list read-only and clears bit 0x2, so message and builder share one list;
      // any later edit in the builder goes through ensureTargetUidsIsMutable and copies first,
      // leaving the built message untouched.
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        targetUids_ = java.util.Collections.unmodifiableList(targetUids_);
        bitField0_ = (bitField0_ & ~0x00000002);
      }
      result.targetUids_ = targetUids_;
      if (deviceMessagesBuilder_ == null) {
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
          deviceMessages_ = java.util.Collections.unmodifiableList(deviceMessages_);
          bitField0_ = (bitField0_ & ~0x00000004);
        }
        result.deviceMessages_ = deviceMessages_;
      } else {
        // In field-builder mode the field builder produces the list of built DeviceMessages.
        result.deviceMessages_ = deviceMessagesBuilder_.build();
      }
      // The message keeps no ownership bits; its lists are read-only either way.
      result.bitField0_ = 0;
      onBuilt();
      return result;
    }

    @Override
    public AddSharedMembersReq.Builder clone() {
      return super.clone();
    }
    @Override
    public AddSharedMembersReq.Builder setField(
            Descriptors.FieldDescriptor field,
            Object value) {
      return super.setField(field, value);
    }
    @Override
    public AddSharedMembersReq.Builder clearField(
            Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @Override
    public AddSharedMembersReq.Builder clearOneof(
            Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @Override
    public AddSharedMembersReq.Builder setRepeatedField(
            Descriptors.FieldDescriptor field,
            int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @Override
    public AddSharedMembersReq.Builder addRepeatedField(
            Descriptors.FieldDescriptor field,
            Object value) {
      return super.addRepeatedField(field, value);
    }
    @Override
    public AddSharedMembersReq.Builder mergeFrom(Message other) {
      // A message of this exact type takes the typed merge; any other goes to the superclass's
      // descriptor-driven merge.
      if (other instanceof AddSharedMembersReq) {
        return mergeFrom((AddSharedMembersReq)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public AddSharedMembersReq.Builder mergeFrom(AddSharedMembersReq other) {
      // Merging the default instance changes nothing, so it returns early.
      if (other == AddSharedMembersReq.getDefaultInstance()) return this;
      // Proto3 scalar merge: only a non-empty node id from other overwrites this one.
      if (!other.getNodeId().isEmpty()) {
        nodeId_ = other.nodeId_;
        onChanged();
      }
      // Repeated fields append. If this list is empty, other's read-only list is adopted by
      // reference with the ownership bit cleared: [] merged with [5, 6] shares other's list, while
      // [1] merged with [5, 6] is copied if not owned and becomes [1, 5, 6].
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
      if (deviceMessagesBuilder_ == null) {
        if (!other.deviceMessages_.isEmpty()) {
          if (deviceMessages_.isEmpty()) {
            deviceMessages_ = other.deviceMessages_;
            bitField0_ = (bitField0_ & ~0x00000004);
          } else {
            ensureDeviceMessagesIsMutable();
            deviceMessages_.addAll(other.deviceMessages_);
          }
          onChanged();
        }
      } else {
        if (!other.deviceMessages_.isEmpty()) {
          // An empty field builder is disposed and replaced by other's list, adopted as above; it
          // is recreated only when the library flag forces field builders, otherwise the plain
          // list stays active.
          if (deviceMessagesBuilder_.isEmpty()) {
            deviceMessagesBuilder_.dispose();
            deviceMessagesBuilder_ = null;
            deviceMessages_ = other.deviceMessages_;
            bitField0_ = (bitField0_ & ~0x00000004);
            deviceMessagesBuilder_ =
                    GeneratedMessageV3.alwaysUseFieldBuilders ?
                            getDeviceMessagesFieldBuilder() : null;
          } else {
            deviceMessagesBuilder_.addAllMessages(other.deviceMessages_);
          }
        }
      }
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    @Override
    public AddSharedMembersReq.Builder mergeFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
      AddSharedMembersReq parsedMessage = null;
      try {
        // Parses a whole message first, then merges it. On a parse error the partly read message
        // is still merged in the finally block before the error propagates, so fields read before
        // the failure stay in this builder.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (AddSharedMembersReq) e.getUnfinishedMessage();
        // unwrapIOException rethrows the underlying IOException when the parse error wraps one,
        // otherwise the parse error itself.
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    /**
     * Bit 0x2: targetUids_ is a private ArrayList this builder may edit. Bit 0x4: the same for
     * deviceMessages_ in plain-list mode.
     */
    private int bitField0_;

    /**
     * Same String-or-ByteString caching as the message field: setNodeIdBytes stores bytes, and
     * getNodeId later decodes them once and keeps the String.
     */
    private Object nodeId_ = "";
    /**
     * <code>string node_id = 1;</code>
     */
    public String getNodeId() {
      Object ref = nodeId_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        nodeId_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string node_id = 1;</code>
     */
    public ByteString
    getNodeIdBytes() {
      Object ref = nodeId_;
      if (ref instanceof String) {
        ByteString b =
                ByteString.copyFromUtf8(
                        (String) ref);
        nodeId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string node_id = 1;</code>
     * @param value The nodeId to set.
     * @return This builder for chaining.
     */
    public AddSharedMembersReq.Builder setNodeId(
            String value) {
      // Null is rejected; clearNodeId is the way to reset the field.
      if (value == null) {
        throw new NullPointerException();
      }

      nodeId_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>string node_id = 1;</code>
     * @return This builder for chaining.
     */
    public AddSharedMembersReq.Builder clearNodeId() {

      // Takes the value from the default instance instead of repeating a literal.
      nodeId_ = getDefaultInstance().getNodeId();
      onChanged();
      return this;
    }
    /**
     * <code>string node_id = 1;</code>
     * @param value The bytes for nodeId to set.
     * @return This builder for chaining.
     */
    public AddSharedMembersReq.Builder setNodeIdBytes(
            ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      // Bytes that are not valid UTF-8 are rejected here, so getNodeId can later decode them
      // without loss.
      checkByteStringIsUtf8(value);

      nodeId_ = value;
      onChanged();
      return this;
    }

    private List<Integer> targetUids_ = Collections.emptyList();
    /**
     * Copy-on-write guard: the first edit after building, merging or clearing copies the current
     * (possibly shared or read-only) list into a new ArrayList and marks it owned; later edits
     * reuse that copy.
     */
    private void ensureTargetUidsIsMutable() {
      if (!((bitField0_ & 0x00000002) == 0x00000002)) {
        targetUids_ = new ArrayList<Integer>(targetUids_);
        bitField0_ |= 0x00000002;
      }
    }
    /**
     * <code>repeated int32 target_uids = 2;</code>
     * @return A list containing the targetUids.
     */
    public java.util.List<Integer>
    getTargetUidsList() {
      // A read-only view, so callers cannot edit the list behind the ownership bit.
      return java.util.Collections.unmodifiableList(targetUids_);
    }
    /**
     * <code>repeated int32 target_uids = 2;</code>
     * @return The count of targetUids.
     */
    public int getTargetUidsCount() {
      return targetUids_.size();
    }
    /**
     * <code>repeated int32 target_uids = 2;</code>
     * @param index The index of the element to return.
     * @return The targetUids at the given index.
     */
    public int getTargetUids(int index) {
      return targetUids_.get(index);
    }
    /**
     * <code>repeated int32 target_uids = 2;</code>
     * @param index The index to set the value at.
     * @param value The targetUids to set.
     * @return This builder for chaining.
     */
    public AddSharedMembersReq.Builder setTargetUids(
            int index, int value) {

      // An index outside 0..count-1 throws IndexOutOfBoundsException from the copied list.
      ensureTargetUidsIsMutable();
      targetUids_.set(index, value);
      onChanged();
      return this;
    }
    /**
     * <code>repeated int32 target_uids = 2;</code>
     * @param value The targetUids to add.
     * @return This builder for chaining.
     */
    public AddSharedMembersReq.Builder addTargetUids(int value) {

      ensureTargetUidsIsMutable();
      targetUids_.add(value);
      onChanged();
      return this;
    }
    /**
     * <code>repeated int32 target_uids = 2;</code>
     * @param values The targetUids to add.
     * @return This builder for chaining.
     */
    public AddSharedMembersReq.Builder addAllTargetUids(
            Iterable<? extends Integer> values) {
      ensureTargetUidsIsMutable();
      // AbstractMessageLite.Builder.addAll appends in iteration order and throws
      // NullPointerException on a null element.
      com.google.protobuf.AbstractMessageLite.Builder.addAll(
              values, targetUids_);
      onChanged();
      return this;
    }
    /**
     * <code>repeated int32 target_uids = 2;</code>
     * @return This builder for chaining.
     */
    public AddSharedMembersReq.Builder clearTargetUids() {
      // Back to the shared empty list with the bit cleared, so the next add allocates a new list
      // instead of editing one a built message may hold.
      targetUids_ = Collections.emptyList();
      bitField0_ = (bitField0_ & ~0x00000002);
      onChanged();
      return this;
    }

    private List<DeviceMessage> deviceMessages_ =
            java.util.Collections.emptyList();
    /**
     * Same copy-on-write guard as for target uids, used only in plain-list mode.
     */
    private void ensureDeviceMessagesIsMutable() {
      if (!((bitField0_ & 0x00000004) == 0x00000004)) {
        deviceMessages_ = new ArrayList<DeviceMessage>(deviceMessages_);
        bitField0_ |= 0x00000004;
      }
    }

    /**
     * Null until getDeviceMessagesFieldBuilder first runs; once set, deviceMessages_ is null and
     * device-message access goes through it.
     */
    private RepeatedFieldBuilderV3<
            DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> deviceMessagesBuilder_;

    /**
     * <code>repeated .im.DeviceMessage device_messages = 3;</code>
     */
    public List<DeviceMessage> getDeviceMessagesList() {
      if (deviceMessagesBuilder_ == null) {
        return java.util.Collections.unmodifiableList(deviceMessages_);
      } else {
        return deviceMessagesBuilder_.getMessageList();
      }
    }
    /**
     * <code>repeated .im.DeviceMessage device_messages = 3;</code>
     */
    public int getDeviceMessagesCount() {
      if (deviceMessagesBuilder_ == null) {
        return deviceMessages_.size();
      } else {
        return deviceMessagesBuilder_.getCount();
      }
    }
    /**
     * <code>repeated .im.DeviceMessage device_messages = 3;</code>
     */
    public DeviceMessage getDeviceMessages(int index) {
      if (deviceMessagesBuilder_ == null) {
        return deviceMessages_.get(index);
      } else {
        return deviceMessagesBuilder_.getMessage(index);
      }
    }
    /**
     * <code>repeated .im.DeviceMessage device_messages = 3;</code>
     */
    public AddSharedMembersReq.Builder setDeviceMessages(
            int index, DeviceMessage value) {
      if (deviceMessagesBuilder_ == null) {
        // Null is rejected before the copy-on-write step, so a failed call leaves the list as it
        // was.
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
     * <code>repeated .im.DeviceMessage device_messages = 3;</code>
     */
    public AddSharedMembersReq.Builder setDeviceMessages(
            int index, DeviceMessage.Builder builderForValue) {
      if (deviceMessagesBuilder_ == null) {
        ensureDeviceMessagesIsMutable();
        // The passed builder is built now, so later changes to it do not reach this list.
        deviceMessages_.set(index, builderForValue.build());
        onChanged();
      } else {
        deviceMessagesBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .im.DeviceMessage device_messages = 3;</code>
     */
    public AddSharedMembersReq.Builder addDeviceMessages(DeviceMessage value) {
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
     * <code>repeated .im.DeviceMessage device_messages = 3;</code>
     */
    public AddSharedMembersReq.Builder addDeviceMessages(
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
    /**
     * <code>repeated .im.DeviceMessage device_messages = 3;</code>
     */
    public AddSharedMembersReq.Builder addDeviceMessages(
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
    /**
     * <code>repeated .im.DeviceMessage device_messages = 3;</code>
     */
    public AddSharedMembersReq.Builder addDeviceMessages(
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
     * <code>repeated .im.DeviceMessage device_messages = 3;</code>
     */
    public AddSharedMembersReq.Builder addAllDeviceMessages(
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
     * <code>repeated .im.DeviceMessage device_messages = 3;</code>
     */
    public AddSharedMembersReq.Builder clearDeviceMessages() {
      if (deviceMessagesBuilder_ == null) {
        deviceMessages_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000004);
        onChanged();
      } else {
        deviceMessagesBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>repeated .im.DeviceMessage device_messages = 3;</code>
     */
    public AddSharedMembersReq.Builder removeDeviceMessages(int index) {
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
     * <code>repeated .im.DeviceMessage device_messages = 3;</code>
     */
    public DeviceMessage.Builder getDeviceMessagesBuilder(
            int index) {
      // Asking for a nested builder switches this builder to field-builder mode; only the
      // empty-builder case in mergeFrom drops back to the plain list.
      return getDeviceMessagesFieldBuilder().getBuilder(index);
    }
    /**
     * <code>repeated .im.DeviceMessage device_messages = 3;</code>
     */
    public DeviceMessageOrBuilder getDeviceMessagesOrBuilder(
            int index) {
      if (deviceMessagesBuilder_ == null) {
        return deviceMessages_.get(index);  } else {
        return deviceMessagesBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <code>repeated .im.DeviceMessage device_messages = 3;</code>
     */
    public List<? extends DeviceMessageOrBuilder>
    getDeviceMessagesOrBuilderList() {
      if (deviceMessagesBuilder_ != null) {
        return deviceMessagesBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(deviceMessages_);
      }
    }
    /**
     * <code>repeated .im.DeviceMessage device_messages = 3;</code>
     */
    public DeviceMessage.Builder addDeviceMessagesBuilder() {
      // Appends a DeviceMessage builder started from the default instance and returns it; edits
      // made to it show up when this builder is built.
      return getDeviceMessagesFieldBuilder().addBuilder(
              DeviceMessage.getDefaultInstance());
    }
    /**
     * <code>repeated .im.DeviceMessage device_messages = 3;</code>
     */
    public DeviceMessage.Builder addDeviceMessagesBuilder(
            int index) {
      return getDeviceMessagesFieldBuilder().addBuilder(
              index, DeviceMessage.getDefaultInstance());
    }
    /**
     * <code>repeated .im.DeviceMessage device_messages = 3;</code>
     */
    public List<DeviceMessage.Builder>
    getDeviceMessagesBuilderList() {
      return getDeviceMessagesFieldBuilder().getBuilderList();
    }
    private RepeatedFieldBuilderV3<
            DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder>
    getDeviceMessagesFieldBuilder() {
      // Hands the current list to the field builder with whether it is owned (bit 0x4), so a
      // shared list is copied before editing, plus the parent for change notices and the clean
      // state. deviceMessages_ is then nulled so no method reads the stale list.
      if (deviceMessagesBuilder_ == null) {
        deviceMessagesBuilder_ = new RepeatedFieldBuilderV3<
                DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder>(
                deviceMessages_,
                ((bitField0_ & 0x00000004) == 0x00000004),
                getParentForChildren(),
                isClean());
        deviceMessages_ = null;
      }
      return deviceMessagesBuilder_;
    }
    @Override
    public final AddSharedMembersReq.Builder setUnknownFields(
            final UnknownFieldSet unknownFields) {
      // Uses the superclass's proto3 variant for replacing unknown fields.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final AddSharedMembersReq.Builder mergeUnknownFields(
            final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }

  }

  /**
   * Created by the static initializer with empty defaults; newBuilder, getDefaultInstance and the
   * early return in mergeFrom all start from or compare against this one instance.
   */
  private static final AddSharedMembersReq DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new AddSharedMembersReq();
  }

  public static AddSharedMembersReq getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * parsePartialFrom returns the message without an initialization check; the parseFrom methods of
   * AbstractParser add that check, which always passes here.
   */
  private static final Parser<AddSharedMembersReq>
          PARSER = new AbstractParser<AddSharedMembersReq>() {
    @Override
    public AddSharedMembersReq parsePartialFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
      // Each parse builds a new message through the stream-reading constructor, which throws
      // InvalidProtocolBufferException carrying the unfinished message on malformed input.
      return new AddSharedMembersReq(input, extensionRegistry);
    }
  };

  public static Parser<AddSharedMembersReq> parser() {
    return PARSER;
  }

  @Override
  public Parser<AddSharedMembersReq> getParserForType() {
    return PARSER;
  }

  @Override
  public AddSharedMembersReq getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
