package im.chat;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.LazyStringArrayList;
import com.google.protobuf.LazyStringList;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolStringList;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;

/**
 * <pre>
 * ArchivedDialog lists dialogs that a user archived.
 * </pre>
 *
 * Protobuf type {@code im.chat.ArchivedDialogs}
 */
public final class ArchivedDialogs extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:im.chat.ArchivedDialogs)
    ArchivedDialogsOrBuilder {
private static final long serialVersionUID = 0L;
private int bitField0_;
  // Use ArchivedDialogs.newBuilder() to construct.
  private ArchivedDialogs(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  private ArchivedDialogs() {
    // The defaults are an empty shared list and zeros. They match what an empty byte input parses
    // to.
    dialogIds_ = LazyStringArrayList.EMPTY;
    lastUpdated_ = 0L;
    updatedBy_ = 0;
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  private ArchivedDialogs(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    // A null registry is rejected before any bytes are read.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    // Bit 0 records whether dialogIds_ has been swapped for a fresh list of its own. Until the
    // first dialog id arrives it still points at the shared EMPTY list, which must never be added
    // to.
    int mutable_bitField0_ = 0;
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // A tag is the field number shifted left by 3, OR'd with the wire type. So 10 is field 1
        // length-delimited, 16 is field 2 varint, 24 is field 3 varint, and 0 marks the end of
        // input.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          default: {
            // Unrecognised fields are kept in unknownFields, so writeTo sends them back out
            // unchanged. A false return means an end-group tag, which also stops the loop.
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
          case 10: {
            // Invalid UTF-8 fails the whole parse here with InvalidProtocolBufferException rather
            // than storing a bad string.
            String s = input.readStringRequireUtf8();
            if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
              dialogIds_ = new LazyStringArrayList();
              mutable_bitField0_ |= 0x00000001;
            }
            dialogIds_.add(s);
            break;
          }
          case 16: {

            // If the field appears more than once, the last value read wins.
            lastUpdated_ = input.readInt64();
            break;
          }
          case 24: {

            updatedBy_ = input.readInt32();
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // The partly filled message rides on the exception, so Builder.mergeFrom can still merge
      // whatever was read before the error.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // This runs on failure too, so even an unfinished message carries a read-only dialog list
      // and a built unknown-field set.
      if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
        dialogIds_ = dialogIds_.getUnmodifiableView();
      }
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    return ChatProto.internal_static_im_chat_ArchivedDialogs_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return ChatProto.internal_static_im_chat_ArchivedDialogs_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            ArchivedDialogs.class, Builder.class);
  }

  public static final int DIALOG_IDS_FIELD_NUMBER = 1;
  private LazyStringList dialogIds_;
  /**
   * <pre>
   * A list of dialogs that the user archived.
   * </pre>
   *
   * <code>repeated string dialog_ids = 1;</code>
   * @return A list containing the dialogIds.
   */
  public ProtocolStringList
      getDialogIdsList() {
    // The list is returned as stored. After parsing or building it is read-only; by default it is
    // the shared EMPTY list.
    return dialogIds_;
  }
  /**
   * <pre>
   * A list of dialogs that the user archived.
   * </pre>
   *
   * <code>repeated string dialog_ids = 1;</code>
   * @return The count of dialogIds.
   */
  public int getDialogIdsCount() {
    // An empty list gives 0.
    return dialogIds_.size();
  }
  /**
   * <pre>
   * A list of dialogs that the user archived.
   * </pre>
   *
   * <code>repeated string dialog_ids = 1;</code>
   * @param index The index of the element to return.
   * @return The dialogIds at the given index.
   */
  public String getDialogIds(int index) {
    // An index outside 0 to count-1 throws IndexOutOfBoundsException.
    return dialogIds_.get(index);
  }
  /**
   * <pre>
   * A list of dialogs that the user archived.
   * </pre>
   *
   * <code>repeated string dialog_ids = 1;</code>
   * @param index The index of the value to return.
   * @return The bytes of the dialogIds at the given index.
   */
  public ByteString
      getDialogIdsBytes(int index) {
    // Returns the UTF-8 bytes of the id at that index.
    return dialogIds_.getByteString(index);
  }

  public static final int LAST_UPDATED_FIELD_NUMBER = 2;
  private long lastUpdated_;
  /**
   * <pre>
   * The last time when the dialogs are updated.
   * </pre>
   *
   * <code>int64 last_updated = 2;</code>
   * @return The lastUpdated.
   */
  public long getLastUpdated() {
    return lastUpdated_;
  }

  public static final int UPDATED_BY_FIELD_NUMBER = 3;
  private int updatedBy_;
  /**
   * <code>int32 updated_by = 3;</code>
   * @return The updatedBy.
   */
  public int getUpdatedBy() {
    return updatedBy_;
  }

  /**
   * -1 means not yet checked, 0 means false, 1 means true. With no required fields the check
   * always ends at 1.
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
    // Ids are written in list order, each with its own field-1 tag. Empty strings are written as
    // well.
    for (int i = 0; i < dialogIds_.size(); i++) {
      GeneratedMessageV3.writeString(output, 1, dialogIds_.getRaw(i));
    }
    // Zero is not written, so a zero value and an absent field read back the same.
    if (lastUpdated_ != 0L) {
      output.writeInt64(2, lastUpdated_);
    }
    if (updatedBy_ != 0) {
      output.writeInt32(3, updatedBy_);
    }
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    int size = memoizedSize;
    // The size is cached after the first call. This holds because a built message is never
    // changed.
    if (size != -1) return size;

    size = 0;
    {
      int dataSize = 0;
      for (int i = 0; i < dialogIds_.size(); i++) {
        dataSize += computeStringSizeNoTag(dialogIds_.getRaw(i));
      }
      size += dataSize;
      // Tag 10 fits in one byte, so each id adds one tag byte to its length prefix and content.
      // For example, "abc" costs 1 + 1 + 3 = 5 bytes.
      size += 1 * getDialogIdsList().size();
    }
    if (lastUpdated_ != 0L) {
      size += CodedOutputStream
        .computeInt64Size(2, lastUpdated_);
    }
    if (updatedBy_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(3, updatedBy_);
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
    if (!(obj instanceof ArchivedDialogs)) {
      // Any other type falls back to the base comparison and is not matched field by field here.
      return super.equals(obj);
    }
    ArchivedDialogs other = (ArchivedDialogs) obj;

    // The lists must match in both order and content, so the same ids in a different order are
    // unequal.
    if (!getDialogIdsList()
        .equals(other.getDialogIdsList())) return false;
    if (getLastUpdated()
        != other.getLastUpdated()) return false;
    if (getUpdatedBy()
        != other.getUpdatedBy()) return false;
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // A cached value of 0 counts as "not computed", so a hash that really is 0 is worked out again
    // on every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    // An empty list leaves the hash untouched, while the two scalar fields are always mixed in,
    // even when zero.
    if (getDialogIdsCount() > 0) {
      hash = (37 * hash) + DIALOG_IDS_FIELD_NUMBER;
      hash = (53 * hash) + getDialogIdsList().hashCode();
    }
    hash = (37 * hash) + LAST_UPDATED_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        getLastUpdated());
    hash = (37 * hash) + UPDATED_BY_FIELD_NUMBER;
    hash = (53 * hash) + getUpdatedBy();
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static ArchivedDialogs parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ArchivedDialogs parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ArchivedDialogs parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ArchivedDialogs parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ArchivedDialogs parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ArchivedDialogs parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ArchivedDialogs parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static ArchivedDialogs parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static ArchivedDialogs parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static ArchivedDialogs parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static ArchivedDialogs parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static ArchivedDialogs parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(ArchivedDialogs prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance holds nothing to copy, so the merge is skipped.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * <pre>
   * ArchivedDialog lists dialogs that a user archived.
   * </pre>
   *
   * Protobuf type {@code im.chat.ArchivedDialogs}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:im.chat.ArchivedDialogs)
      ArchivedDialogsOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return ChatProto.internal_static_im_chat_ArchivedDialogs_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return ChatProto.internal_static_im_chat_ArchivedDialogs_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              ArchivedDialogs.class, Builder.class);
    }

    // Construct using im.chat.ArchivedDialogs.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (GeneratedMessageV3
              .alwaysUseFieldBuilders) {
      }
    }
    @Override
    public Builder clear() {
      super.clear();
      dialogIds_ = LazyStringArrayList.EMPTY;
      // Clearing bit 0 marks the list as shared, so the next change makes a copy first.
      bitField0_ = (bitField0_ & ~0x00000001);
      lastUpdated_ = 0L;

      updatedBy_ = 0;

      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return ChatProto.internal_static_im_chat_ArchivedDialogs_descriptor;
    }

    @Override
    public ArchivedDialogs getDefaultInstanceForType() {
      return ArchivedDialogs.getDefaultInstance();
    }

    @Override
    public ArchivedDialogs build() {
      ArchivedDialogs result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public ArchivedDialogs buildPartial() {
      ArchivedDialogs result = new ArchivedDialogs(this);
      // The list is frozen and the bit cleared before handing it over. Any later builder edit then
      // copies the list instead of changing the built message.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        dialogIds_ = dialogIds_.getUnmodifiableView();
        bitField0_ = (bitField0_ & ~0x00000001);
      }
      result.dialogIds_ = dialogIds_;
      result.lastUpdated_ = lastUpdated_;
      result.updatedBy_ = updatedBy_;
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
      if (other instanceof ArchivedDialogs) {
        return mergeFrom((ArchivedDialogs)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(ArchivedDialogs other) {
      // Merging the default instance changes nothing, so it returns at once.
      if (other == ArchivedDialogs.getDefaultInstance()) return this;
      if (!other.dialogIds_.isEmpty()) {
        if (dialogIds_.isEmpty()) {
          // An empty builder list simply adopts the other's read-only list. The cleared bit forces
          // a copy before any later add.
          dialogIds_ = other.dialogIds_;
          bitField0_ = (bitField0_ & ~0x00000001);
        } else {
          ensureDialogIdsIsMutable();
          // Ids are appended, not replaced, and duplicates are kept.
          dialogIds_.addAll(other.dialogIds_);
        }
        onChanged();
      }
      // A zero in other never overwrites a value here, so merging cannot reset a field to 0.
      if (other.getLastUpdated() != 0L) {
        setLastUpdated(other.getLastUpdated());
      }
      if (other.getUpdatedBy() != 0) {
        setUpdatedBy(other.getUpdatedBy());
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
      ArchivedDialogs parsedMessage = null;
      try {
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // On a parse error, the part that was read is merged in the finally block before the
        // exception is rethrown.
        parsedMessage = (ArchivedDialogs) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    private int bitField0_;

    private LazyStringList dialogIds_ = LazyStringArrayList.EMPTY;
    /**
     * Copy-on-write: the list is duplicated only once, on the first change after it was shared or
     * frozen.
     */
    private void ensureDialogIdsIsMutable() {
      if (!((bitField0_ & 0x00000001) == 0x00000001)) {
        dialogIds_ = new LazyStringArrayList(dialogIds_);
        bitField0_ |= 0x00000001;
       }
    }
    /**
     * <pre>
     * A list of dialogs that the user archived.
     * </pre>
     *
     * <code>repeated string dialog_ids = 1;</code>
     * @return A list containing the dialogIds.
     */
    public ProtocolStringList
        getDialogIdsList() {
      // Callers get a read-only view and cannot change the builder through the returned list.
      return dialogIds_.getUnmodifiableView();
    }
    /**
     * <pre>
     * A list of dialogs that the user archived.
     * </pre>
     *
     * <code>repeated string dialog_ids = 1;</code>
     * @return The count of dialogIds.
     */
    public int getDialogIdsCount() {
      return dialogIds_.size();
    }
    /**
     * <pre>
     * A list of dialogs that the user archived.
     * </pre>
     *
     * <code>repeated string dialog_ids = 1;</code>
     * @param index The index of the element to return.
     * @return The dialogIds at the given index.
     */
    public String getDialogIds(int index) {
      return dialogIds_.get(index);
    }
    /**
     * <pre>
     * A list of dialogs that the user archived.
     * </pre>
     *
     * <code>repeated string dialog_ids = 1;</code>
     * @param index The index of the value to return.
     * @return The bytes of the dialogIds at the given index.
     */
    public ByteString
        getDialogIdsBytes(int index) {
      return dialogIds_.getByteString(index);
    }
    /**
     * <pre>
     * A list of dialogs that the user archived.
     * </pre>
     *
     * <code>repeated string dialog_ids = 1;</code>
     * @param index The index to set the value at.
     * @param value The dialogIds to set.
     * @return This builder for chaining.
     */
    public Builder setDialogIds(
        int index, String value) {
      // A null value throws before the list is touched, so the builder stays unchanged.
      if (value == null) { throw new NullPointerException(); }
      ensureDialogIdsIsMutable();
      // An index outside 0 to size-1 throws IndexOutOfBoundsException.
      dialogIds_.set(index, value);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * A list of dialogs that the user archived.
     * </pre>
     *
     * <code>repeated string dialog_ids = 1;</code>
     * @param value The dialogIds to add.
     * @return This builder for chaining.
     */
    public Builder addDialogIds(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      ensureDialogIdsIsMutable();
      dialogIds_.add(value);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * A list of dialogs that the user archived.
     * </pre>
     *
     * <code>repeated string dialog_ids = 1;</code>
     * @param values The dialogIds to add.
     * @return This builder for chaining.
     */
    public Builder addAllDialogIds(
        Iterable<String> values) {
      ensureDialogIdsIsMutable();
      // Null elements in values are rejected with NullPointerException.
      com.google.protobuf.AbstractMessageLite.Builder.addAll(
          values, dialogIds_);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * A list of dialogs that the user archived.
     * </pre>
     *
     * <code>repeated string dialog_ids = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearDialogIds() {
      // The shared EMPTY list replaces the old one instead of clearing it, since a built message
      // may still hold the old list.
      dialogIds_ =
        LazyStringArrayList.EMPTY;
      bitField0_ = (bitField0_ & ~0x00000001);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * A list of dialogs that the user archived.
     * </pre>
     *
     * <code>repeated string dialog_ids = 1;</code>
     * @param value The bytes of the dialogIds to add.
     * @return This builder for chaining.
     */
    public Builder addDialogIdsBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Bytes that are not valid UTF-8 are refused here, matching the check done when parsing.
      checkByteStringIsUtf8(value);
      ensureDialogIdsIsMutable();
      dialogIds_.add(value);
      onChanged();
      return this;
    }

    private long lastUpdated_ ;
    /**
     * <pre>
     * The last time when the dialogs are updated.
     * </pre>
     *
     * <code>int64 last_updated = 2;</code>
     * @return The lastUpdated.
     */
    public long getLastUpdated() {
      return lastUpdated_;
    }
    /**
     * <pre>
     * The last time when the dialogs are updated.
     * </pre>
     *
     * <code>int64 last_updated = 2;</code>
     * @param value The lastUpdated to set.
     * @return This builder for chaining.
     */
    public Builder setLastUpdated(long value) {

      lastUpdated_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * The last time when the dialogs are updated.
     * </pre>
     *
     * <code>int64 last_updated = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearLastUpdated() {

      lastUpdated_ = 0L;
      onChanged();
      return this;
    }

    private int updatedBy_ ;
    /**
     * <code>int32 updated_by = 3;</code>
     * @return The updatedBy.
     */
    public int getUpdatedBy() {
      return updatedBy_;
    }
    /**
     * <code>int32 updated_by = 3;</code>
     * @param value The updatedBy to set.
     * @return This builder for chaining.
     */
    public Builder setUpdatedBy(int value) {

      updatedBy_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>int32 updated_by = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearUpdatedBy() {

      updatedBy_ = 0;
      onChanged();
      return this;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Unknown fields are stored under proto3 rules, like those collected by the parser.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:im.chat.ArchivedDialogs)
  }

  // @@protoc_insertion_point(class_scope:im.chat.ArchivedDialogs)
  private static final ArchivedDialogs DEFAULT_INSTANCE;
  static {
    // The default instance comes from the no-argument constructor: no ids and both numbers zero.
    DEFAULT_INSTANCE = new ArchivedDialogs();
  }

  public static ArchivedDialogs getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<ArchivedDialogs>
      PARSER = new AbstractParser<ArchivedDialogs>() {
    @Override
    public ArchivedDialogs parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Each parse creates a new message through the streaming constructor.
      return new ArchivedDialogs(input, extensionRegistry);
    }
  };

  public static Parser<ArchivedDialogs> parser() {
    return PARSER;
  }

  @Override
  public Parser<ArchivedDialogs> getParserForType() {
    return PARSER;
  }

  @Override
  public ArchivedDialogs getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
