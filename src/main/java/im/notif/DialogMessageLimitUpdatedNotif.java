/*
 * Holds an immutable protobuf message with a string id, two int32 values, a repeated int32 list,
 * an embedded DialogMessageLimit and an int64 time, and converts it to and from the protobuf wire
 * format. Parsing runs through the static PARSER into the private stream constructor, which reads
 * tags until input ends and keeps any fields it doesn't recognise. Writing needs getSerializedSize
 * to run before writeTo, because it caches the byte length of the packed list. The nested Builder
 * collects values, copies the list on its first change, and hands its state to a new message in
 * buildPartial. Scalar fields equal to zero or empty count as unset and are left off the wire.
 */
package im.notif;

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

import im.DialogMessageLimit;
import im.DialogMessageLimitOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Field values don't change once a constructor or buildPartial returns; only the cached String or
 * ByteString form of the id and the memoized size, hash and packed length are written later.
 */
public final class DialogMessageLimitUpdatedNotif extends
    GeneratedMessageV3 implements
    DialogMessageLimitUpdatedNotifOrBuilder {
private static final long serialVersionUID = 0L;
  // Use DialogMessageLimitUpdatedNotif.newBuilder() to construct.
  private DialogMessageLimitUpdatedNotif(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Sets every field to its proto3 default. It serves DEFAULT_INSTANCE and is the first step of
   * the parsing constructor, so fields absent from the input keep these values. The list is an
   * immutable empty list, so it must be replaced, never appended to.
   */
  private DialogMessageLimitUpdatedNotif() {
    dialogId_ = "";
    firstMessageId_ = 0;
    firstMessageKeyVer_ = 0;
    pinnedMessageIds_ = java.util.Collections.emptyList();
    updateTime_ = 0L;
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  /**
   * Reads one tag at a time until readTag returns 0 at end of input. A tag is the field number
   * shifted left by three plus the wire type, so 10 is field 1 length-delimited and 16 is field 2
   * varint. A repeated scalar keeps its last value, the list accumulates and field 5 is merged. A
   * null extension registry is rejected up front.
   */
  private DialogMessageLimitUpdatedNotif(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    // Bit 0x8 records that pinnedMessageIds_ has been replaced by a private ArrayList during this
    // parse; it decides whether the list is created and whether it is frozen in finally.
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
          // Unrecognised tags are stored in unknownFields so they survive re-serialization; a
          // false return, as for an end-group tag, stops the loop.
          default: {
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
          case 10: {
            // Invalid UTF-8 makes readStringRequireUtf8 throw, which lands in the catch below.
            String s = input.readStringRequireUtf8();

            dialogId_ = s;
            break;
          }
          // Field 4 sent unpacked: each element arrives with its own tag 32 and is appended.
          case 16: {

            firstMessageId_ = input.readInt32();
            break;
          }
          case 24: {

            firstMessageKeyVer_ = input.readInt32();
            break;
          }
          case 32: {
            if (!((mutable_bitField0_ & 0x00000008) == 0x00000008)) {
              pinnedMessageIds_ = new ArrayList<Integer>();
              mutable_bitField0_ |= 0x00000008;
            }
            pinnedMessageIds_.add(input.readInt32());
            break;
          }
          // Field 4 packed: a varint byte length followed by back-to-back varints. pushLimit
          // confines reading to that length so the inner loop stops at the end of the run, and
          // popLimit restores the outer limit. Packed and unpacked runs may both appear in one
          // input and append to the same list.
          case 34: {
            int length = input.readRawVarint32();
            int limit = input.pushLimit(length);
            // The list is created only if this run has bytes, so an empty packed run, length 0,
            // allocates nothing.
            if (!((mutable_bitField0_ & 0x00000008) == 0x00000008) && input.getBytesUntilLimit() > 0) {
              pinnedMessageIds_ = new ArrayList<Integer>();
              mutable_bitField0_ |= 0x00000008;
            }
            while (input.getBytesUntilLimit() > 0) {
              pinnedMessageIds_.add(input.readInt32());
            }
            input.popLimit(limit);
            break;
          }
          // If field 5 occurs again, the new value is merged into the earlier one rather than
          // replacing it: the earlier value becomes a builder, the new one is merged over it, and
          // buildPartial yields the combined message.
          case 42: {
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
          case 48: {

            updateTime_ = input.readInt64();
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // The partly filled message rides on the exception so callers such as Builder.mergeFrom can
      // still use what was read; plain IOExceptions are wrapped so the constructor throws only
      // InvalidProtocolBufferException.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      throw new InvalidProtocolBufferException(e)
          .setUnfinishedMessage(this);
    } finally {
      // Runs on success and failure alike. The list is frozen only if this parse created it;
      // otherwise it is still the shared empty list. Unknown fields are built so the object is
      // consistent even when handed out as an unfinished message.
      if (((mutable_bitField0_ & 0x00000008) == 0x00000008)) {
        pinnedMessageIds_ = Collections.unmodifiableList(pinnedMessageIds_);
      }
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    // The descriptor comes from DescriptorTables and supplies the reflection metadata for this
    // type.
    return DescriptorTables.internal_static_im_notif_DialogMessageLimitUpdatedNotif_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // ensureFieldAccessorsInitialized binds the reflective accessor table to this class and
    // Builder before it is used.
    return DescriptorTables.internal_static_im_notif_DialogMessageLimitUpdatedNotif_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            im.notif.DialogMessageLimitUpdatedNotif.class, Builder.class);
  }

  private int bitField0_;
  public static final int DIALOG_ID_FIELD_NUMBER = 1;
  /**
   * Holds either a String or a ByteString; each getter converts on demand and caches the converted
   * form, and volatile makes the swapped reference visible to other threads.
   */
  private volatile Object dialogId_;
  /**
   * <code>string dialog_id = 1;</code>
   */
  @Override
  public String getDialogId() {
    // Example: a message built after setDialogIdBytes holds a ByteString; the first call here
    // decodes it as UTF-8 and stores the String, so later calls return directly.
    Object ref = dialogId_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      dialogId_ = s;
      return s;
    }
  }
  /**
   * <code>string dialog_id = 1;</code>
   */
  @Override
  public ByteString
      getDialogIdBytes() {
    // Encodes and caches the UTF-8 bytes; writeTo and getSerializedSize call this to test
    // emptiness, so after serialization the field holds the ByteString form.
    Object ref = dialogId_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      dialogId_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int FIRST_MESSAGE_ID_FIELD_NUMBER = 2;
  private int firstMessageId_;
  /**
   * <code>int32 first_message_id = 2;</code>
   */
  @Override
  public int getFirstMessageId() {
    return firstMessageId_;
  }

  public static final int FIRST_MESSAGE_KEY_VER_FIELD_NUMBER = 3;
  private int firstMessageKeyVer_;
  /**
   * <code>int32 first_message_key_ver = 3;</code>
   */
  @Override
  public int getFirstMessageKeyVer() {
    return firstMessageKeyVer_;
  }

  public static final int PINNED_MESSAGE_IDS_FIELD_NUMBER = 4;
  /**
   * An empty immutable list by default, an unmodifiable list after parsing, and after buildPartial
   * a list the builder can no longer change.
   */
  private List<Integer> pinnedMessageIds_;
  /**
   * <code>repeated int32 pinned_message_ids = 4;</code>
   */
  @Override
  public List<Integer>
      getPinnedMessageIdsList() {
    // Returns the stored list itself, which can't be edited for the reasons given at the field.
    return pinnedMessageIds_;
  }
  /**
   * <code>repeated int32 pinned_message_ids = 4;</code>
   */
  @Override
  public int getPinnedMessageIdsCount() {
    return pinnedMessageIds_.size();
  }
  /**
   * <code>repeated int32 pinned_message_ids = 4;</code>
   */
  @Override
  public int getPinnedMessageIds(int index) {
    // Unboxes the Integer; an index outside 0 to count minus 1 throws from List.get.
    return pinnedMessageIds_.get(index);
  }
  /**
   * Byte length of the packed elements without tag or length prefix; set by getSerializedSize and
   * read by writeTo to emit the length, -1 until computed.
   */
  private int pinnedMessageIdsMemoizedSerializedSize = -1;

  public static final int MESSAGE_LIMIT_FIELD_NUMBER = 5;
  private DialogMessageLimit messageLimit_;
  /**
   * <code>.im.DialogMessageLimit message_limit = 5;</code>
   */
  @Override
  public boolean hasMessageLimit() {
    // Presence is tracked by null; getMessageLimit returns the default instance when absent, so
    // use this to tell absent from an all-default value.
    return messageLimit_ != null;
  }
  /**
   * <code>.im.DialogMessageLimit message_limit = 5;</code>
   */
  @Override
  public DialogMessageLimit getMessageLimit() {
    return messageLimit_ == null ? DialogMessageLimit.getDefaultInstance() : messageLimit_;
  }
  /**
   * <code>.im.DialogMessageLimit message_limit = 5;</code>
   */
  @Override
  public DialogMessageLimitOrBuilder getMessageLimitOrBuilder() {
    return getMessageLimit();
  }

  public static final int UPDATE_TIME_FIELD_NUMBER = 6;
  private long updateTime_;
  /**
   * <code>int64 update_time = 6;</code>
   */
  @Override
  public long getUpdateTime() {
    return updateTime_;
  }

  /**
   * Cached result of isInitialized: -1 unknown, 1 true, 0 false. With no required fields the check
   * ends in true.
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
    // Called first for its side effect: it fills pinnedMessageIdsMemoizedSerializedSize, on which
    // the packed length below depends.
    getSerializedSize();
    // Proto3 leaves out defaults: an empty string, zero numbers, an empty list and an absent
    // message produce no bytes.
    if (!getDialogIdBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 1, dialogId_);
    }
    if (firstMessageId_ != 0) {
      output.writeInt32(2, firstMessageId_);
    }
    if (firstMessageKeyVer_ != 0) {
      output.writeInt32(3, firstMessageKeyVer_);
    }
    // Writes field 4 packed: tag 34, then the byte length, then each value as a varint with no
    // per-element tag. The loop below writes nothing when the list is empty.
    if (getPinnedMessageIdsList().size() > 0) {
      output.writeUInt32NoTag(34);
      output.writeUInt32NoTag(pinnedMessageIdsMemoizedSerializedSize);
    }
    for (int i = 0; i < pinnedMessageIds_.size(); i++) {
      output.writeInt32NoTag(pinnedMessageIds_.get(i));
    }
    if (messageLimit_ != null) {
      output.writeMessage(5, getMessageLimit());
    }
    if (updateTime_ != 0L) {
      output.writeInt64(6, updateTime_);
    }
    // Unknown fields kept from parsing are written last, after the known fields.
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize is -1 until first computed; since the fields don't change afterward, the cached
    // total is reused.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (!getDialogIdBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(1, dialogId_);
    }
    if (firstMessageId_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(2, firstMessageId_);
    }
    if (firstMessageKeyVer_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(3, firstMessageKeyVer_);
    }
    {
      // Example: ids [1, 300] take 1 and 2 bytes as varints, so dataSize is 3; one byte for tag 34
      // and one for the length 3 make 5 in all. A negative int32 is sign-extended and takes 10
      // bytes.
      int dataSize = 0;
      for (int i = 0; i < pinnedMessageIds_.size(); i++) {
        dataSize += CodedOutputStream
          .computeInt32SizeNoTag(pinnedMessageIds_.get(i));
      }
      size += dataSize;
      if (!getPinnedMessageIdsList().isEmpty()) {
        size += 1;
        size += CodedOutputStream
            .computeInt32SizeNoTag(dataSize);
      }
      // Stored even for an empty list, where it is 0.
      pinnedMessageIdsMemoizedSerializedSize = dataSize;
    }
    if (messageLimit_ != null) {
      size += CodedOutputStream
        .computeMessageSize(5, getMessageLimit());
    }
    if (updateTime_ != 0L) {
      size += CodedOutputStream
        .computeInt64Size(6, updateTime_);
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof im.notif.DialogMessageLimitUpdatedNotif)) {
      return super.equals(obj);
    }
    im.notif.DialogMessageLimitUpdatedNotif other = (im.notif.DialogMessageLimitUpdatedNotif) obj;

    boolean result = true;
    result = result && getDialogId()
        .equals(other.getDialogId());
    result = result && (getFirstMessageId()
        == other.getFirstMessageId());
    result = result && (getFirstMessageKeyVer()
        == other.getFirstMessageKeyVer());
    result = result && getPinnedMessageIdsList()
        .equals(other.getPinnedMessageIdsList());
    result = result && (hasMessageLimit() == other.hasMessageLimit());
    if (hasMessageLimit()) {
      result = result && getMessageLimit()
          .equals(other.getMessageLimit());
    }
    result = result && (getUpdateTime()
        == other.getUpdateTime());
    result = result && unknownFields.equals(other.unknownFields);
    return result;
  }

  @Override
  public int hashCode() {
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + DIALOG_ID_FIELD_NUMBER;
    hash = (53 * hash) + getDialogId().hashCode();
    hash = (37 * hash) + FIRST_MESSAGE_ID_FIELD_NUMBER;
    hash = (53 * hash) + getFirstMessageId();
    hash = (37 * hash) + FIRST_MESSAGE_KEY_VER_FIELD_NUMBER;
    hash = (53 * hash) + getFirstMessageKeyVer();
    if (getPinnedMessageIdsCount() > 0) {
      hash = (37 * hash) + PINNED_MESSAGE_IDS_FIELD_NUMBER;
      hash = (53 * hash) + getPinnedMessageIdsList().hashCode();
    }
    if (hasMessageLimit()) {
      hash = (37 * hash) + MESSAGE_LIMIT_FIELD_NUMBER;
      hash = (53 * hash) + getMessageLimit().hashCode();
    }
    hash = (37 * hash) + UPDATE_TIME_FIELD_NUMBER;
    // Internal.hashLong folds the 64-bit time into an int.
    hash = (53 * hash) + Internal.hashLong(
        getUpdateTime());
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Every parseFrom variant delegates to PARSER and so ends in the stream constructor; malformed
   * data raises InvalidProtocolBufferException.
   */
  public static im.notif.DialogMessageLimitUpdatedNotif parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static im.notif.DialogMessageLimitUpdatedNotif parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static im.notif.DialogMessageLimitUpdatedNotif parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static im.notif.DialogMessageLimitUpdatedNotif parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static im.notif.DialogMessageLimitUpdatedNotif parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static im.notif.DialogMessageLimitUpdatedNotif parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static im.notif.DialogMessageLimitUpdatedNotif parseFrom(InputStream input)
      throws IOException {
    // InputStream forms go through parseWithIOException so that I/O failures surface as
    // IOException rather than wrapped.
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static im.notif.DialogMessageLimitUpdatedNotif parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static im.notif.DialogMessageLimitUpdatedNotif parseDelimitedFrom(InputStream input)
      throws IOException {
    // Delimited forms read a varint length first and then parse exactly that many bytes, so
    // several messages can follow one another in a stream.
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static im.notif.DialogMessageLimitUpdatedNotif parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static im.notif.DialogMessageLimitUpdatedNotif parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static im.notif.DialogMessageLimitUpdatedNotif parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Builders start from DEFAULT_INSTANCE, whose toBuilder returns an empty Builder without
    // merging.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(im.notif.DialogMessageLimitUpdatedNotif prototype) {
    // Copies the prototype's non-default fields into a fresh builder through mergeFrom.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // Merging the default instance would change nothing, so that case skips mergeFrom.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // A builder tied to a parent builder, used when this message is edited as a nested field of
    // another builder.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code im.notif.DialogMessageLimitUpdatedNotif}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      im.notif.DialogMessageLimitUpdatedNotifOrBuilder {
    /**
     * Mirrors the message's fields plus a lazily created nested builder for field 5; onChanged
     * reports each change to a parent builder if there is one.
     */
    public static final Descriptors.Descriptor
        getDescriptor() {
      return DescriptorTables.internal_static_im_notif_DialogMessageLimitUpdatedNotif_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return DescriptorTables.internal_static_im_notif_DialogMessageLimitUpdatedNotif_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              im.notif.DialogMessageLimitUpdatedNotif.class, Builder.class);
    }

    // Construct using im.notif.DialogMessageLimitUpdatedNotif.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (com.google.protobuf.GeneratedMessageV3
              .alwaysUseFieldBuilders) {
      }
    }
    @Override
    public Builder clear() {
      // Resets every field and drops any nested builder for field 5, so later edits start from an
      // absent value; the list returns to the shared empty list and its mutable bit is cleared, so
      // the next add copies first.
      super.clear();
      dialogId_ = "";

      firstMessageId_ = 0;

      firstMessageKeyVer_ = 0;

      pinnedMessageIds_ = java.util.Collections.emptyList();
      bitField0_ = (bitField0_ & ~0x00000008);
      if (messageLimitBuilder_ == null) {
        messageLimit_ = null;
      } else {
        messageLimit_ = null;
        messageLimitBuilder_ = null;
      }
      updateTime_ = 0L;

      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return DescriptorTables.internal_static_im_notif_DialogMessageLimitUpdatedNotif_descriptor;
    }

    @Override
    public im.notif.DialogMessageLimitUpdatedNotif getDefaultInstanceForType() {
      return im.notif.DialogMessageLimitUpdatedNotif.getDefaultInstance();
    }

    @Override
    public im.notif.DialogMessageLimitUpdatedNotif build() {
      // buildPartial plus the isInitialized check, which passes here since the message has no
      // required fields.
      im.notif.DialogMessageLimitUpdatedNotif result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public im.notif.DialogMessageLimitUpdatedNotif buildPartial() {
      // Copies builder state into a new message. The list is frozen and its mutable bit cleared
      // before hand-over, so a later add on this builder copies through
      // ensurePinnedMessageIdsIsMutable instead of changing the built message. A nested builder
      // for field 5 is built now; otherwise the plain value is shared.
      im.notif.DialogMessageLimitUpdatedNotif result = new im.notif.DialogMessageLimitUpdatedNotif(this);
      result.dialogId_ = dialogId_;
      result.firstMessageId_ = firstMessageId_;
      result.firstMessageKeyVer_ = firstMessageKeyVer_;
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        pinnedMessageIds_ = Collections.unmodifiableList(pinnedMessageIds_);
        bitField0_ = (bitField0_ & ~0x00000008);
      }
      result.pinnedMessageIds_ = pinnedMessageIds_;
      if (messageLimitBuilder_ == null) {
        result.messageLimit_ = messageLimit_;
      } else {
        result.messageLimit_ = messageLimitBuilder_.build();
      }
      result.updateTime_ = updateTime_;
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
        Descriptors.FieldDescriptor field,
        Object value) {
      // These reflective setters only delegate to GeneratedMessageV3.Builder, which routes them
      // through the field accessor table.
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
    @Override
    public Builder mergeFrom(Message other) {
      // Uses the typed merge when possible; any other Message goes through reflective merging by
      // descriptor.
      if (other instanceof im.notif.DialogMessageLimitUpdatedNotif) {
        return mergeFrom((im.notif.DialogMessageLimitUpdatedNotif)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(im.notif.DialogMessageLimitUpdatedNotif other) {
      // Merges by proto3 rules: a scalar in other overwrites only when non-zero or non-empty, so
      // merging can't reset a field to 0; the list is appended and field 5 is merged. Example:
      // this has firstMessageId 5 and ids [1], other has 0 and [2, 3]; the result keeps 5 and
      // holds [1, 2, 3].
      if (other == im.notif.DialogMessageLimitUpdatedNotif.getDefaultInstance()) return this;
      if (!other.getDialogId().isEmpty()) {
        // Copies the raw reference, String or ByteString, without converting it.
        dialogId_ = other.dialogId_;
        onChanged();
      }
      if (other.getFirstMessageId() != 0) {
        setFirstMessageId(other.getFirstMessageId());
      }
      if (other.getFirstMessageKeyVer() != 0) {
        setFirstMessageKeyVer(other.getFirstMessageKeyVer());
      }
      if (!other.pinnedMessageIds_.isEmpty()) {
        // An empty list here simply adopts other's list, which can't be edited, and clears the
        // mutable bit so a later add copies it first.
        if (pinnedMessageIds_.isEmpty()) {
          pinnedMessageIds_ = other.pinnedMessageIds_;
          bitField0_ = (bitField0_ & ~0x00000008);
        } else {
          ensurePinnedMessageIdsIsMutable();
          pinnedMessageIds_.addAll(other.pinnedMessageIds_);
        }
        onChanged();
      }
      if (other.hasMessageLimit()) {
        mergeMessageLimit(other.getMessageLimit());
      }
      if (other.getUpdateTime() != 0L) {
        setUpdateTime(other.getUpdateTime());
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
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      // Parses a whole message, then merges it in. On a parse error the partial message from the
      // exception is still merged in finally before the error is rethrown, so the builder keeps
      // the fields read before the failure.
      im.notif.DialogMessageLimitUpdatedNotif parsedMessage = null;
      try {
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (im.notif.DialogMessageLimitUpdatedNotif) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    private int bitField0_;

    /**
     * Same String-or-ByteString cache as the message field, without volatile.
     */
    private Object dialogId_ = "";
    /**
     * <code>string dialog_id = 1;</code>
     */
    public String getDialogId() {
      Object ref = dialogId_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        dialogId_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string dialog_id = 1;</code>
     */
    public ByteString
        getDialogIdBytes() {
      Object ref = dialogId_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        dialogId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string dialog_id = 1;</code>
     */
    public Builder setDialogId(
        String value) {
      // Null is rejected; an empty string means unset and is not written.
      if (value == null) {
    throw new NullPointerException();
  }
  
      dialogId_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>string dialog_id = 1;</code>
     */
    public Builder clearDialogId() {
      
      // The default instance's id is the empty string, so this clears the field.
      dialogId_ = getDefaultInstance().getDialogId();
      onChanged();
      return this;
    }
    /**
     * <code>string dialog_id = 1;</code>
     */
    public Builder setDialogIdBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Bytes that aren't valid UTF-8 are rejected here, so ids stored through this setter decode as
  // text.
  checkByteStringIsUtf8(value);
      
      dialogId_ = value;
      onChanged();
      return this;
    }

    private int firstMessageId_ ;
    /**
     * <code>int32 first_message_id = 2;</code>
     */
    public int getFirstMessageId() {
      return firstMessageId_;
    }
    /**
     * <code>int32 first_message_id = 2;</code>
     */
    public Builder setFirstMessageId(int value) {
      
      firstMessageId_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>int32 first_message_id = 2;</code>
     */
    public Builder clearFirstMessageId() {
      
      firstMessageId_ = 0;
      onChanged();
      return this;
    }

    private int firstMessageKeyVer_ ;
    /**
     * <code>int32 first_message_key_ver = 3;</code>
     */
    public int getFirstMessageKeyVer() {
      return firstMessageKeyVer_;
    }
    /**
     * <code>int32 first_message_key_ver = 3;</code>
     */
    public Builder setFirstMessageKeyVer(int value) {
      
      firstMessageKeyVer_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>int32 first_message_key_ver = 3;</code>
     */
    public Builder clearFirstMessageKeyVer() {
      
      firstMessageKeyVer_ = 0;
      onChanged();
      return this;
    }

    /**
     * Starts as the shared immutable empty list; bit 0x8 of bitField0_ marks that it has been
     * replaced by this builder's own ArrayList.
     */
    private List<Integer> pinnedMessageIds_ = java.util.Collections.emptyList();
    private void ensurePinnedMessageIdsIsMutable() {
      // Copy-on-write: the first change copies the current list, which may be immutable or shared
      // with a built message, into a new ArrayList and sets the bit; later changes reuse it until
      // buildPartial or clear resets the bit.
      if (!((bitField0_ & 0x00000008) == 0x00000008)) {
        pinnedMessageIds_ = new ArrayList<Integer>(pinnedMessageIds_);
        bitField0_ |= 0x00000008;
       }
    }
    /**
     * <code>repeated int32 pinned_message_ids = 4;</code>
     */
    public List<Integer>
        getPinnedMessageIdsList() {
      // Wrapped in an unmodifiable view so callers can't edit the list without going through
      // ensurePinnedMessageIdsIsMutable.
      return java.util.Collections.unmodifiableList(pinnedMessageIds_);
    }
    /**
     * <code>repeated int32 pinned_message_ids = 4;</code>
     */
    public int getPinnedMessageIdsCount() {
      return pinnedMessageIds_.size();
    }
    /**
     * <code>repeated int32 pinned_message_ids = 4;</code>
     */
    public int getPinnedMessageIds(int index) {
      return pinnedMessageIds_.get(index);
    }
    /**
     * <code>repeated int32 pinned_message_ids = 4;</code>
     */
    public Builder setPinnedMessageIds(
        int index, int value) {
      // index must lie within the current list, or ArrayList.set throws.
      ensurePinnedMessageIdsIsMutable();
      pinnedMessageIds_.set(index, value);
      onChanged();
      return this;
    }
    /**
     * <code>repeated int32 pinned_message_ids = 4;</code>
     */
    public Builder addPinnedMessageIds(int value) {
      ensurePinnedMessageIdsIsMutable();
      pinnedMessageIds_.add(value);
      onChanged();
      return this;
    }
    /**
     * <code>repeated int32 pinned_message_ids = 4;</code>
     */
    public Builder addAllPinnedMessageIds(
        Iterable<? extends Integer> values) {
      ensurePinnedMessageIdsIsMutable();
      com.google.protobuf.AbstractMessageLite.Builder.addAll(
          values, pinnedMessageIds_);
      onChanged();
      return this;
    }
    /**
     * <code>repeated int32 pinned_message_ids = 4;</code>
     */
    public Builder clearPinnedMessageIds() {
      // Replaces rather than clears the list, since it may be shared with a built message.
      pinnedMessageIds_ = java.util.Collections.emptyList();
      bitField0_ = (bitField0_ & ~0x00000008);
      onChanged();
      return this;
    }

    private DialogMessageLimit messageLimit_ = null;
    /**
     * Field 5 lives in messageLimit_ while handled by value, or in messageLimitBuilder_ once
     * getMessageLimitFieldBuilder has created it; after that the nested builder is the only source
     * and messageLimit_ stays null.
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        DialogMessageLimit, DialogMessageLimit.Builder, DialogMessageLimitOrBuilder> messageLimitBuilder_;
    /**
     * <code>.im.DialogMessageLimit message_limit = 5;</code>
     */
    public boolean hasMessageLimit() {
      // True if either form is present; creating the nested builder also counts as present, even
      // if nothing was set through it.
      return messageLimitBuilder_ != null || messageLimit_ != null;
    }
    /**
     * <code>.im.DialogMessageLimit message_limit = 5;</code>
     */
    public DialogMessageLimit getMessageLimit() {
      if (messageLimitBuilder_ == null) {
        return messageLimit_ == null ? DialogMessageLimit.getDefaultInstance() : messageLimit_;
      } else {
        return messageLimitBuilder_.getMessage();
      }
    }
    /**
     * <code>.im.DialogMessageLimit message_limit = 5;</code>
     */
    public Builder setMessageLimit(DialogMessageLimit value) {
      if (messageLimitBuilder_ == null) {
        // Null is rejected when no nested builder exists.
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
    /**
     * <code>.im.DialogMessageLimit message_limit = 5;</code>
     */
    public Builder setMessageLimit(
        DialogMessageLimit.Builder builderForValue) {
      if (messageLimitBuilder_ == null) {
        // builderForValue is built right away, so later changes to it don't affect this field.
        messageLimit_ = builderForValue.build();
        onChanged();
      } else {
        messageLimitBuilder_.setMessage(builderForValue.build());
      }

      return this;
    }
    /**
     * <code>.im.DialogMessageLimit message_limit = 5;</code>
     */
    public Builder mergeMessageLimit(DialogMessageLimit value) {
      if (messageLimitBuilder_ == null) {
        // With a value already present, value's fields are merged over it by DialogMessageLimit's
        // merge rules; with none present, value is adopted as is.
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
    /**
     * <code>.im.DialogMessageLimit message_limit = 5;</code>
     */
    public Builder clearMessageLimit() {
      if (messageLimitBuilder_ == null) {
        messageLimit_ = null;
        onChanged();
      } else {
        // Dropping the nested builder returns the field to plain-value mode, absent.
        messageLimit_ = null;
        messageLimitBuilder_ = null;
      }

      return this;
    }
    /**
     * <code>.im.DialogMessageLimit message_limit = 5;</code>
     */
    public DialogMessageLimit.Builder getMessageLimitBuilder() {
      
      // Switches the field to nested-builder mode; edits made through the returned builder show up
      // in this builder's later builds.
      onChanged();
      return getMessageLimitFieldBuilder().getBuilder();
    }
    /**
     * <code>.im.DialogMessageLimit message_limit = 5;</code>
     */
    public DialogMessageLimitOrBuilder getMessageLimitOrBuilder() {
      if (messageLimitBuilder_ != null) {
        return messageLimitBuilder_.getMessageOrBuilder();
      } else {
        return messageLimit_ == null ?
            DialogMessageLimit.getDefaultInstance() : messageLimit_;
      }
    }
    /**
     * <code>.im.DialogMessageLimit message_limit = 5;</code>
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        DialogMessageLimit, DialogMessageLimit.Builder, DialogMessageLimitOrBuilder>
        getMessageLimitFieldBuilder() {
      if (messageLimitBuilder_ == null) {
        // Created lazily, seeded with the current value, or the default instance if absent, with
        // this builder as parent so nested edits report changes here; messageLimit_ is then nulled
        // so the two places never both hold a value.
        messageLimitBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
            DialogMessageLimit, DialogMessageLimit.Builder, DialogMessageLimitOrBuilder>(
                getMessageLimit(),
                getParentForChildren(),
                isClean());
        messageLimit_ = null;
      }
      return messageLimitBuilder_;
    }

    private long updateTime_ ;
    /**
     * <code>int64 update_time = 6;</code>
     */
    public long getUpdateTime() {
      return updateTime_;
    }
    /**
     * <code>int64 update_time = 6;</code>
     */
    public Builder setUpdateTime(long value) {
      
      updateTime_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>int64 update_time = 6;</code>
     */
    public Builder clearUpdateTime() {
      
      updateTime_ = 0L;
      onChanged();
      return this;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Uses the proto3 variant of replacing unknown fields.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }

  }

  /**
   * Shared all-default instance made by the private no-argument constructor; newBuilder, toBuilder
   * and mergeFrom's early return compare against it by identity.
   */
  private static final im.notif.DialogMessageLimitUpdatedNotif DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new im.notif.DialogMessageLimitUpdatedNotif();
  }

  public static im.notif.DialogMessageLimitUpdatedNotif getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<DialogMessageLimitUpdatedNotif>
      PARSER = new AbstractParser<DialogMessageLimitUpdatedNotif>() {
    @Override
    public DialogMessageLimitUpdatedNotif parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Each call builds a new message through the stream constructor, so the parser keeps no
      // state between calls.
      return new DialogMessageLimitUpdatedNotif(input, extensionRegistry);
    }
  };

  public static Parser<DialogMessageLimitUpdatedNotif> parser() {
    return PARSER;
  }

  @Override
  public Parser<DialogMessageLimitUpdatedNotif> getParserForType() {
    return PARSER;
  }

  @Override
  public im.notif.DialogMessageLimitUpdatedNotif getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
