/*
 * Holds an immutable request made of a dialog id string, a list of int32 message ids, a read-all
 * flag and an int64 local time, and converts it to and from the protobuf wire format. Instances
 * come either from the Builder, which collects values and copies them into a new message in
 * buildPartial, or from PARSER, which runs the stream-reading constructor. Serialization depends
 * on getSerializedSize running first, because it computes and caches the packed byte length of the
 * id list that writeTo then writes as a prefix. Fields left at their proto3 default (empty string,
 * empty list, false, zero) produce no bytes at all.
 */
package im.chat;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ReadReactionsReq extends
    GeneratedMessageV3 implements
    ReadReactionsReqOrBuilder {
private static final long serialVersionUID = 0L;
  /**
   * Field numbers are used in hashCode and also make up the wire tags as number<<3 | wire type, so
   * field 1 with wire type 2 gives 1<<3|2 = 10.
   */
  public static final int DIALOG_ID_FIELD_NUMBER = 1;
  public static final int MESSAGE_IDS_FIELD_NUMBER = 2;
  public static final int READ_ALL_FIELD_NUMBER = 3;
  public static final int LOCAL_TIME_FIELD_NUMBER = 4;

  private int bitField0_;
  /**
   * Holds either a String or a ByteString of its UTF-8 bytes; each getter converts on demand and
   * stores the converted form here, and volatile makes the swapped reference visible across
   * threads.
   */
  private volatile Object dialogId_;
  /**
   * Starts as the shared empty list; parsing and buildPartial hand it over wrapped as
   * unmodifiable, so the list never changes once the message exists.
   */
  private List<Integer> messageIds_;
  /**
   * Byte count of the packed id values alone, without the tag or length prefix; it is -1 until
   * getSerializedSize fills it in.
   */
  private int messageIdsMemoizedSerializedSize = -1;
  private boolean readAll_;
  private long localTime_;
  /**
   * -1 means not yet checked, 1 means true and 0 false; no field is required, so the check always
   * settles on 1.
   */
  private byte memoizedIsInitialized = -1;

  // Use ReadReactionsReq.newBuilder() to construct.
  private ReadReactionsReq(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Used for DEFAULT_INSTANCE and as the first step of parsing, so every field begins at its
   * proto3 default.
   */
  private ReadReactionsReq() {
    dialogId_ = "";
    messageIds_ = Collections.emptyList();
    readAll_ = false;
    localTime_ = 0L;
  }

  // Reads the message from the wire; tags that are not known are kept in unknownFields.
  private ReadReactionsReq(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    // Calling this() first gives every field its default, so fields absent from the input keep
    // that default.
    this();
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
    // Bit 0x00000002 records that messageIds_ has been replaced by a fresh ArrayList; until then
    // it is the shared immutable empty list, which cannot be added to.
    int mutableBitField0 = 0;
    try {
      boolean done = false;
      while (!done) {
        // readTag returns 0 at the end of the input, which ends the loop.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          // Tag 10 is field 1 with wire type 2 (1<<3|2); readStringRequireUtf8 rejects bytes that
          // are not valid UTF-8, so a parsed dialogId_ starts out as a String.
          case 10: {
            dialogId_ = input.readStringRequireUtf8();
            break;
          }
          // Tag 16 is field 2 sent as a single unpacked varint (2<<3|0); each occurrence appends
          // one id.
          case 16: {
            if ((mutableBitField0 & 0x00000002) != 0x00000002) {
              messageIds_ = new ArrayList<Integer>();
              mutableBitField0 |= 0x00000002;
            }
            messageIds_.add(input.readInt32());
            break;
          }
          // Tag 18 is field 2 with wire type 2 (2<<3|2): a length prefix followed by back-to-back
          // varints. Packed and unpacked entries may both appear in one input and append to the
          // same list in order.
          case 18: {
            // packed encoding of message_ids
            int length = input.readRawVarint32();
            // pushLimit stops reads at the end of this packed block and returns the outer limit,
            // which popLimit restores afterwards.
            int limit = input.pushLimit(length);
            // A packed block of length 0 leaves the list untouched, so no add is tried on the
            // immutable empty list.
            if ((mutableBitField0 & 0x00000002) != 0x00000002 && input.getBytesUntilLimit() > 0) {
              messageIds_ = new ArrayList<Integer>();
              mutableBitField0 |= 0x00000002;
            }
            while (input.getBytesUntilLimit() > 0) {
              messageIds_.add(input.readInt32());
            }
            input.popLimit(limit);
            break;
          }
          // Tag 24 is field 3 as a varint (3<<3|0).
          case 24: {
            readAll_ = input.readBool();
            break;
          }
          // Tag 32 is field 4 as a varint (4<<3|0).
          case 32: {
            localTime_ = input.readInt64();
            break;
          }
          default: {
            // Unrecognized tags are stored in unknownFieldsBuilder so they are written back out
            // later; a false return stops the parse.
            if (!parseUnknownFieldProto3(input, unknownFieldsBuilder, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // The partially filled message travels on the exception so a caller can recover what was
      // read.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
    } finally {
      // Runs on success and on failure alike, so even a partial message ends with an unmodifiable
      // id list and its unknown fields set.
      if ((mutableBitField0 & 0x00000002) == 0x00000002) {
        messageIds_ = Collections.unmodifiableList(messageIds_);
      }
      this.unknownFields = unknownFieldsBuilder.build();
      makeExtensionsImmutable();
    }
  }

  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    return ChatProto.internal_static_im_chat_ReadReactionsReq_descriptor;
  }

  @Override
  protected GeneratedMessageV3.FieldAccessorTable
      internalGetFieldAccessorTable() {
    return ChatProto.internal_static_im_chat_ReadReactionsReq_fieldAccessorTable
        .ensureFieldAccessorsInitialized(ReadReactionsReq.class, ReadReactionsReq.Builder.class);
  }

  @Override
  public final UnknownFieldSet getUnknownFields() {
    return this.unknownFields;
  }

  @Override
  public String getDialogId() {
    // After a getDialogIdBytes call the field may hold a ByteString; decoding it once and storing
    // the String lets later calls return it directly.
    Object ref = dialogId_;
    if (ref instanceof String) {
      return (String) ref;
    }
    String s = ((ByteString) ref).toStringUtf8();
    dialogId_ = s;
    return s;
  }

  @Override
  public ByteString getDialogIdBytes() {
    // Encodes the String once and stores the ByteString in its place; getDialogId turns it back
    // into a String when asked.
    Object ref = dialogId_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String) ref);
      dialogId_ = b;
      return b;
    }
    return (ByteString) ref;
  }

  @Override
  public List<Integer> getMessageIdsList() {
    // Returns the stored list itself, which is already unmodifiable, not a copy.
    return messageIds_;
  }

  @Override
  public int getMessageIdsCount() {
    return messageIds_.size();
  }

  @Override
  public int getMessageIds(int index) {
    // Unboxes the stored Integer; an index outside 0 to count minus 1 throws
    // IndexOutOfBoundsException.
    return messageIds_.get(index);
  }

  @Override
  public boolean getReadAll() {
    return readAll_;
  }

  @Override
  public long getLocalTime() {
    return localTime_;
  }

  @Override
  public final boolean isInitialized() {
    // No field is required, so the first call records 1 and every call returns true.
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output) throws IOException {
    // computes messageIdsMemoizedSerializedSize
    getSerializedSize();
    // Default values are skipped: an empty dialog id, an empty list, false and 0 produce no bytes.
    if (!getDialogIdBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 1, dialogId_);
    }
    if (getMessageIdsList().size() > 0) {
      // Writes tag 18 and then the packed byte length; for ids [1, 300] that is 18, 3, then one
      // byte for 1 and two bytes for 300.
      output.writeUInt32NoTag(18);
      output.writeUInt32NoTag(messageIdsMemoizedSerializedSize);
    }
    // Values inside the packed block carry no tags of their own; with an empty list the loop
    // writes nothing.
    for (int i = 0; i < messageIds_.size(); i++) {
      output.writeInt32NoTag(messageIds_.get(i));
    }
    if (readAll_) {
      output.writeBool(3, readAll_);
    }
    if (localTime_ != 0L) {
      output.writeInt64(4, localTime_);
    }
    // Unknown fields kept from parsing are written last, after the known fields.
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize starts at -1 and, since the message cannot change, the first result is reused;
    // messageIdsMemoizedSerializedSize is set in the same pass, so it is already valid whenever a
    // cached size is returned.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (!getDialogIdBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(1, dialogId_);
    }
    {
      // For ids [1, 300, -1]: 1 takes 1 byte, 300 takes 2 and a negative int32 takes 10 because it
      // is sign-extended to 64 bits, so dataSize is 13; adding 1 tag byte and 1 length byte gives
      // 15.
      int dataSize = 0;
      for (int i = 0; i < messageIds_.size(); i++) {
        dataSize += CodedOutputStream.computeInt32SizeNoTag(messageIds_.get(i));
      }
      size += dataSize;
      if (!getMessageIdsList().isEmpty()) {
        // One byte for tag 18, which fits in a single varint byte.
        size += 1;
        // The length prefix is itself a varint: 1 byte for lengths up to 127, 2 bytes from 128.
        size += CodedOutputStream.computeInt32SizeNoTag(dataSize);
      }
      // Stored even when the list is empty, where it is 0 and writeTo writes no prefix.
      messageIdsMemoizedSerializedSize = dataSize;
    }
    if (readAll_) {
      size += CodedOutputStream.computeBoolSize(3, readAll_);
    }
    if (localTime_ != 0L) {
      size += CodedOutputStream.computeInt64Size(4, localTime_);
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(Object obj) {
    // Compares each field by value and the unknown fields too, so two messages that differ only in
    // unknown fields are not equal; objects of other types fall back to the superclass comparison.
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof ReadReactionsReq)) {
      return super.equals(obj);
    }
    ReadReactionsReq other = (ReadReactionsReq) obj;

    boolean result = true;
    result = result && getDialogId().equals(other.getDialogId());
    result = result && getMessageIdsList().equals(other.getMessageIdsList());
    result = result && (getReadAll() == other.getReadAll());
    result = result && (getLocalTime() == other.getLocalTime());
    result = result && unknownFields.equals(other.unknownFields);
    return result;
  }

  @Override
  public int hashCode() {
    // 0 means not yet computed; a hash that really comes out as 0 is simply recomputed on each
    // call and stays correct.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Mixing in the descriptor makes messages of other types with the same field values tend to
    // hash apart.
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + DIALOG_ID_FIELD_NUMBER;
    hash = (53 * hash) + getDialogId().hashCode();
    // The id list is mixed in only when non-empty, while the other fields always are; equal
    // messages still get equal hashes.
    if (getMessageIdsCount() > 0) {
      hash = (37 * hash) + MESSAGE_IDS_FIELD_NUMBER;
      hash = (53 * hash) + getMessageIdsList().hashCode();
    }
    hash = (37 * hash) + READ_ALL_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashBoolean(getReadAll());
    hash = (37 * hash) + LOCAL_TIME_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(getLocalTime());
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Each parseFrom overload hands its input to PARSER, which builds the message with the
   * stream-reading constructor; malformed input throws InvalidProtocolBufferException.
   */
  public static ReadReactionsReq parseFrom(ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ReadReactionsReq parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ReadReactionsReq parseFrom(ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ReadReactionsReq parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ReadReactionsReq parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ReadReactionsReq parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  /**
   * InputStream forms read to the end of the stream and report stream failures as IOException.
   */
  public static ReadReactionsReq parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static ReadReactionsReq parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads a varint length first and then only that many bytes, so several messages can sit back to
   * back on one stream.
   */
  public static ReadReactionsReq parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
  }
  public static ReadReactionsReq parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static ReadReactionsReq parseFrom(CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }
  public static ReadReactionsReq parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // The default instance yields an empty Builder through toBuilder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(ReadReactionsReq prototype) {
    // Copies the prototype's non-default fields into a fresh Builder through mergeFrom.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so it skips the merge.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      GeneratedMessageV3.BuilderParent parent) {
    return new Builder(parent);
  }

  /**
   * Mutable counterpart used to assemble a ReadReactionsReq; its fields mirror the message's and
   * are copied across by buildPartial.
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder>
     implements
      ReadReactionsReqOrBuilder {
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return ChatProto.internal_static_im_chat_ReadReactionsReq_descriptor;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return ChatProto.internal_static_im_chat_ReadReactionsReq_fieldAccessorTable
          .ensureFieldAccessorsInitialized(ReadReactionsReq.class, ReadReactionsReq.Builder.class);
    }

    /**
     * Bit 0x00000002 set means messageIds_ is an ArrayList owned by this builder and may be
     * changed in place; clear means it may be shared with a built or merged message and must be
     * copied before any edit.
     */
    private int bitField0_;
    private java.lang.Object dialogId_ = "";
    private List<Integer> messageIds_ = Collections.emptyList();
    private boolean readAll_ ;
    private long localTime_ ;

    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        GeneratedMessageV3.BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (GeneratedMessageV3.alwaysUseFieldBuilders) {
      }
    }
    @Override
    public Builder clear() {
      super.clear();
      // Resets every field to its default; clearing the bit makes the next edit start a fresh list
      // instead of touching the shared empty one.
      dialogId_ = "";
      messageIds_ = Collections.emptyList();
      bitField0_ = (bitField0_ & ~0x00000002);
      readAll_ = false;
      localTime_ = 0L;
      return this;
    }

    @Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return ChatProto.internal_static_im_chat_ReadReactionsReq_descriptor;
    }

    @Override
    public ReadReactionsReq getDefaultInstanceForType() {
      return ReadReactionsReq.getDefaultInstance();
    }

    @Override
    public ReadReactionsReq build() {
      // isInitialized is always true here, so build never throws for missing fields.
      ReadReactionsReq result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public ReadReactionsReq buildPartial() {
      ReadReactionsReq result = new ReadReactionsReq(this);
      result.dialogId_ = dialogId_;
      // Wrapping the list and clearing the bit hands it to the message read-only; a later edit on
      // this builder copies it first, so the built message never changes.
      if ((bitField0_ & 0x00000002) == 0x00000002) {
        messageIds_ = Collections.unmodifiableList(messageIds_);
        bitField0_ = (bitField0_ & ~0x00000002);
      }
      result.messageIds_ = messageIds_;
      result.readAll_ = readAll_;
      result.localTime_ = localTime_;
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
    @Override
    public Builder mergeFrom(com.google.protobuf.Message other) {
      // Other message types go through the descriptor-based merge in the superclass.
      if (other instanceof ReadReactionsReq) {
        return mergeFrom((ReadReactionsReq)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(ReadReactionsReq other) {
      // Merging the default instance would change nothing, so it returns at once.
      if (other == ReadReactionsReq.getDefaultInstance()) return this;
      // A non-default scalar in other overwrites this builder's value and a default one leaves it
      // alone; other with read_all false keeps a true already set here.
      if (!other.getDialogId().isEmpty()) {
        dialogId_ = other.dialogId_;
        onChanged();
      }
      // Lists append: merging [2, 3] into [1] gives [1, 2, 3]. If this builder's list is empty,
      // other's unmodifiable list is shared and the bit cleared, so a later edit copies it first.
      if (!other.messageIds_.isEmpty()) {
        if (messageIds_.isEmpty()) {
          messageIds_ = other.messageIds_;
          bitField0_ = (bitField0_ & ~0x00000002);
        } else {
          ensureMessageIdsIsMutable();
          messageIds_.addAll(other.messageIds_);
        }
        onChanged();
      }
      if (other.getReadAll() != false) {
        setReadAll(other.getReadAll());
      }
      if (other.getLocalTime() != 0L) {
        setLocalTime(other.getLocalTime());
      }
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    @Override
    public Builder mergeFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      ReadReactionsReq parsedMessage = null;
      try {
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // keep whatever was read before the failure
        parsedMessage = (ReadReactionsReq) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        // The merge sits in finally, so success applies the whole message, failure applies the
        // unfinished one taken in the catch, and a failure with no partial message merges nothing.
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }

    @Override
    public final Builder setUnknownFields(
        UnknownFieldSet unknownFields) {
      // Uses the proto3 form of the superclass setter.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }

    /**
     * <code>string dialog_id = 1;</code>
     * @return The dialogId.
     */
    public java.lang.String getDialogId() {
      java.lang.Object ref = dialogId_;
      if (!(ref instanceof java.lang.String)) {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        dialogId_ = s;
        return s;
      } else {
        return (java.lang.String) ref;
      }
    }
    /**
     * <code>string dialog_id = 1;</code>
     * @return The bytes for dialogId.
     */
    public com.google.protobuf.ByteString
        getDialogIdBytes() {
      java.lang.Object ref = dialogId_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        dialogId_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    /**
     * <code>string dialog_id = 1;</code>
     * @param value The dialogId to set.
     * @return This builder for chaining.
     */
    public Builder setDialogId(
        java.lang.String value) {
      // Null is rejected; an empty string is accepted and makes the field absent from the
      // serialized output.
      if (value == null) { throw new NullPointerException(); }
      dialogId_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>string dialog_id = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearDialogId() {
      // Resets to the default instance's value, the empty string.
      dialogId_ = getDefaultInstance().getDialogId();
      onChanged();
      return this;
    }
    /**
     * <code>string dialog_id = 1;</code>
     * @param value The bytes for dialogId to set.
     * @return This builder for chaining.
     */
    public Builder setDialogIdBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Rejects bytes that are not valid UTF-8, keeping dialog_id a valid string.
      checkByteStringIsUtf8(value);
      dialogId_ = value;
      onChanged();
      return this;
    }

    /**
     * Copies the current list into a new ArrayList once; later edits reuse that copy while the bit
     * stays set.
     */
    private void ensureMessageIdsIsMutable() {
      if ((bitField0_ & 0x00000002) != 0x00000002) {
        messageIds_ = new ArrayList<Integer>(messageIds_);
        bitField0_ |= 0x00000002;
       }
    }
    /**
     * <code>repeated int32 message_ids = 2;</code>
     * @return A list containing the messageIds.
     */
    public java.util.List<Integer>
        getMessageIdsList() {
      // Read-only wrapper, so callers cannot change the builder's list through it.
      return java.util.Collections.unmodifiableList(messageIds_);
    }
    /**
     * <code>repeated int32 message_ids = 2;</code>
     * @return The count of messageIds.
     */
    public int getMessageIdsCount() {
      return messageIds_.size();
    }
    /**
     * <code>repeated int32 message_ids = 2;</code>
     * @param index The index of the element to return.
     * @return The messageIds at the given index.
     */
    public int getMessageIds(int index) {
      return messageIds_.get(index);
    }
    /**
     * <code>repeated int32 message_ids = 2;</code>
     * @param index The index to set the value at.
     * @param value The messageIds to set.
     * @return This builder for chaining.
     */
    public Builder setMessageIds(
        int index, int value) {

      // Copies first if the list is shared; the index must already exist, since set does not grow
      // the list.
      ensureMessageIdsIsMutable();
      messageIds_.set(index, value);
      onChanged();
      return this;
    }
    /**
     * <code>repeated int32 message_ids = 2;</code>
     * @param value The messageIds to add.
     * @return This builder for chaining.
     */
    public Builder addMessageIds(int value) {

      // Copies first if the list is shared, then appends at the end.
      ensureMessageIdsIsMutable();
      messageIds_.add(value);
      onChanged();
      return this;
    }
    /**
     * <code>repeated int32 message_ids = 2;</code>
     * @param values The messageIds to add.
     * @return This builder for chaining.
     */
    public Builder addAllMessageIds(
        java.lang.Iterable<? extends Integer> values) {
      ensureMessageIdsIsMutable();
      // Appends each value in iteration order after making the list mutable.
      com.google.protobuf.AbstractMessageLite.Builder.addAll(
          values, messageIds_);
      onChanged();
      return this;
    }
    /**
     * <code>repeated int32 message_ids = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearMessageIds() {
      // Swaps in the shared empty list instead of clearing in place, since the current list may
      // belong to a built message.
      messageIds_ = Collections.emptyList();
      bitField0_ = (bitField0_ & ~0x00000002);
      onChanged();
      return this;
    }

    /**
     * <code>bool read_all = 3;</code>
     * @return The readAll.
     */
    @Override
    public boolean getReadAll() {
      return readAll_;
    }
    /**
     * <code>bool read_all = 3;</code>
     * @param value The readAll to set.
     * @return This builder for chaining.
     */
    public Builder setReadAll(boolean value) {

      // false is the default, so a false value is left out of the output.
      readAll_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>bool read_all = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearReadAll() {
      readAll_ = false;
      onChanged();
      return this;
    }

    /**
     * <code>int64 local_time = 4;</code>
     * @return The localTime.
     */
    @Override
    public long getLocalTime() {
      return localTime_;
    }
    /**
     * <code>int64 local_time = 4;</code>
     * @param value The localTime to set.
     * @return This builder for chaining.
     */
    public Builder setLocalTime(long value) {

      // 0 is the default and is left out when serialized.
      localTime_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>int64 local_time = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearLocalTime() {
      localTime_ = 0L;
      onChanged();
      return this;
    }
  }

  /**
   * Message with every field at its default; getDefaultInstance, newBuilder and clearDialogId all
   * read from it.
   */
  private static final ReadReactionsReq DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new ReadReactionsReq();
  }

  public static ReadReactionsReq getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final com.google.protobuf.Parser<ReadReactionsReq>
      PARSER = new com.google.protobuf.AbstractParser<ReadReactionsReq>() {
    @Override
    public ReadReactionsReq parsePartialFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return new ReadReactionsReq(input, extensionRegistry);
    }
  };

  public static com.google.protobuf.Parser<ReadReactionsReq> parser() {
    return PARSER;
  }

  @Override
  public com.google.protobuf.Parser<ReadReactionsReq> getParserForType() {
    return PARSER;
  }

  @Override
  public ReadReactionsReq getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
