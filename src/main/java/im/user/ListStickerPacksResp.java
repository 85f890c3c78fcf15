/*
 * Holds a protocol buffers message with three fields and any unknown fields: field 1
 * (stickerPackId_) is a repeated int32, field 2 (preview_) is a repeated im.StickerPackPreview,
 * and field 3 (lastUpdated_) is an int64. Instances do not change after construction. They come
 * either from PARSER, whose parsePartialFrom runs the parsing constructor behind every parseFrom
 * overload, or from the nested Builder, whose buildPartial passes its lists to the new instance.
 * Output goes through writeTo, which needs getSerializedSize to cache the packed length of field 1
 * before any bytes are written. The Builder uses bit flags to record which lists it owns, and
 * copies a shared list before changing it so that built messages never see later edits.
 */
package im.user;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ListStickerPacksResp extends
    GeneratedMessageV3 implements
    ListStickerPacksRespOrBuilder {
  private static final long serialVersionUID = 0L;
  // Use ListStickerPacksResp.newBuilder() to construct.
  private ListStickerPacksResp(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  // Both lists start as the immutable empty list, so any code that adds to them must first swap in
  // a fresh ArrayList, as the parsing constructor and Builder do.
  private ListStickerPacksResp() {
    stickerPackId_ = java.util.Collections.emptyList();
    preview_ = java.util.Collections.emptyList();
    lastUpdated_ = 0L;
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  // Reads tag/value pairs until the input ends or an end-group tag appears. Each tag is the field
  // number shifted left three bits, ORed with the wire type, so field 1 varint is 8, field 1
  // length-delimited is 10, field 2 length-delimited is 18 and field 3 varint is 24.
  private ListStickerPacksResp(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    // Bit 1 marks that stickerPackId_ has been replaced by a private ArrayList, and bit 2 does the
    // same for preview_. Without these bits the first add would hit the immutable empty list set
    // by this() and throw UnsupportedOperationException.
    int mutable_bitField0_ = 0;
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        int tag = input.readTag();
        switch (tag) {
          // A zero tag means the input is exhausted, which ends parsing normally.
          case 0:
            done = true;
            break;
          // Unpacked encoding: one varint per element, each appended in arrival order.
          case 8: {
            if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
              stickerPackId_ = new java.util.ArrayList<Integer>();
              mutable_bitField0_ |= 0x00000001;
            }
            stickerPackId_.add(input.readInt32());
            break;
          }
          // Packed encoding is a length prefix followed by back-to-back varints. pushLimit
          // confines reading to that many bytes, so for length 3 holding 1 and 300 the loop reads
          // exactly two values, and popLimit then restores the outer limit. Both encodings may
          // appear in one input and are appended to the same list.
          case 10: {
            int length = input.readRawVarint32();
            int limit = input.pushLimit(length);
            // The getBytesUntilLimit check avoids allocating a list for an empty packed run,
            // leaving the immutable empty list in place.
            if (!((mutable_bitField0_ & 0x00000001) == 0x00000001) && input.getBytesUntilLimit() > 0) {
              stickerPackId_ = new java.util.ArrayList<Integer>();
              mutable_bitField0_ |= 0x00000001;
            }
            while (input.getBytesUntilLimit() > 0) {
              stickerPackId_.add(input.readInt32());
            }
            input.popLimit(limit);
            break;
          }
          case 18: {
            if (!((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
              preview_ = new java.util.ArrayList<im.StickerPackPreview>();
              mutable_bitField0_ |= 0x00000002;
            }
            // Each occurrence of tag 18 appends one nested message, parsed with the same extension
            // registry.
            preview_.add(
                input.readMessage(im.StickerPackPreview.parser(), extensionRegistry));
            break;
          }
          // If field 3 appears more than once, each read overwrites the last, so the final value
          // in the input wins.
          case 24: {
            lastUpdated_ = input.readInt64();
            break;
          }
          default: {
            // Unrecognised tags are kept in unknownFields so that writeTo emits them again; a
            // false return signals an end-group tag and stops the loop.
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaches the partly filled instance so callers such as Builder.mergeFrom can still keep
      // whatever was read before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (java.io.IOException e) {
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
        stickerPackId_ = java.util.Collections.unmodifiableList(stickerPackId_);
      }
      if (((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
        preview_ = java.util.Collections.unmodifiableList(preview_);
      }
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    return BlockUserReqDescriptors.internal_static_im_user_ListStickerPacksResp_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return BlockUserReqDescriptors.internal_static_im_user_ListStickerPacksResp_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            im.user.ListStickerPacksResp.class, im.user.ListStickerPacksResp.Builder.class);
  }

  private int bitField0_;
  public static final int
      STICKER_PACK_ID_FIELD_NUMBER = 1;
  @SuppressWarnings("serial")
  private java.util.List<Integer> stickerPackId_;
  // Returns the stored list itself; every path that assigns it leaves a read-only list, so callers
  // cannot change the message through it.
  @Override
  @Deprecated public java.util.List<Integer>
      getStickerPackIdList() {
    return stickerPackId_;
  }
  @Override
  @Deprecated public int getStickerPackIdCount() {
    return stickerPackId_.size();
  }
  @Override
  @Deprecated public int getStickerPackId(int index) {
    return stickerPackId_.get(index);
  }
  // Byte length of the packed field 1 payload, without tag or length prefix; getSerializedSize
  // sets it and writeTo reads it, and it is -1 until first computed.
  private int stickerPackIdMemoizedSerializedSize = -1;

  public static final int
      PREVIEW_FIELD_NUMBER = 2;
  @SuppressWarnings("serial")
  private java.util.List<im.StickerPackPreview> preview_;
  @Override
  public java.util.List<im.StickerPackPreview> getPreviewList() {
    return preview_;
  }
  @Override
  public java.util.List<? extends im.StickerPackPreviewOrBuilder>
      getPreviewOrBuilderList() {
    return preview_;
  }
  @Override
  public int getPreviewCount() {
    return preview_.size();
  }
  @Override
  public im.StickerPackPreview getPreview(int index) {
    return preview_.get(index);
  }
  @Override
  public im.StickerPackPreviewOrBuilder getPreviewOrBuilder(
      int index) {
    return preview_.get(index);
  }

  public static final int
      LAST_UPDATED_FIELD_NUMBER = 3;
  private long lastUpdated_ = 0L;
  @Override
  public long getLastUpdated() {
    return lastUpdated_;
  }

  // Three-state cache: -1 means not yet checked, 1 means initialized and 0 means not. This message
  // has no required fields, so the check always ends at 1.
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  // Calls getSerializedSize first because the length written after tag 10 comes from
  // stickerPackIdMemoizedSerializedSize, which only that method fills in. Field 1 is always
  // written packed, even if it was read unpacked, and is skipped entirely when empty.
  @Override
  public void writeTo(CodedOutputStream output)
                      throws java.io.IOException {
    getSerializedSize();
    if (getStickerPackIdList().size() > 0) {
      output.writeUInt32NoTag(10);
      output.writeUInt32NoTag(stickerPackIdMemoizedSerializedSize);
    }
    for (int i = 0; i < stickerPackId_.size(); i++) {
      output.writeInt32NoTag(stickerPackId_.get(i));
    }
    for (int i = 0; i < preview_.size(); i++) {
      output.writeMessage(2, preview_.get(i));
    }
    // Zero is the default and is omitted, matching getSerializedSize; a reader treats a missing
    // field 3 as 0.
    if (lastUpdated_ != 0L) {
      output.writeInt64(3, lastUpdated_);
    }
    // Unknown fields are written last, after all known fields.
    unknownFields.writeTo(output);
  }

  // The result is cached in memoizedSize after the first call; the cache stays valid because the
  // lists are read-only and lastUpdated_ is not reassigned once the instance is returned. Example
  // for ids [1, 300]: their varints take 1 and 2 bytes, so dataSize is 3, and with one tag byte
  // and one length byte field 1 adds 5.
  @Override
  public int getSerializedSize() {
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    {
      // Negative int32 values are sign-extended, so each one costs ten bytes here.
      int dataSize = 0;
      for (int i = 0; i < stickerPackId_.size(); i++) {
        dataSize += CodedOutputStream
          .computeInt32SizeNoTag(stickerPackId_.get(i));
      }
      size += dataSize;
      if (!getStickerPackIdList().isEmpty()) {
        // One byte suffices for tag 10 because its varint is below 128.
        size += 1;
        size += CodedOutputStream
            .computeInt32SizeNoTag(dataSize);
      }
      stickerPackIdMemoizedSerializedSize = dataSize;
    }
    for (int i = 0; i < preview_.size(); i++) {
      size += CodedOutputStream
        .computeMessageSize(2, preview_.get(i));
    }
    if (lastUpdated_ != 0L) {
      size += CodedOutputStream
        .computeInt64Size(3, lastUpdated_);
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  // Objects of other types fall to the superclass comparison. Same-type messages match only if
  // both lists are equal in order and the int64 values and unknown fields are equal.
  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof im.user.ListStickerPacksResp)) {
      return super.equals(obj);
    }
    im.user.ListStickerPacksResp other = (im.user.ListStickerPacksResp) obj;

    if (!getStickerPackIdList()
        .equals(other.getStickerPackIdList())) return false;
    if (!getPreviewList()
        .equals(other.getPreviewList())) return false;
    if (getLastUpdated()
        != other.getLastUpdated()) return false;
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Zero means not yet computed, so a hash that truly comes out as 0 is recomputed on every
    // call. Empty lists are left out of the mix while field 3 always goes in, which stays
    // consistent with equals.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    if (getStickerPackIdCount() > 0) {
      hash = (37 * hash) + STICKER_PACK_ID_FIELD_NUMBER;
      hash = (53 * hash) + getStickerPackIdList().hashCode();
    }
    if (getPreviewCount() > 0) {
      hash = (37 * hash) + PREVIEW_FIELD_NUMBER;
      hash = (53 * hash) + getPreviewList().hashCode();
    }
    hash = (37 * hash) + LAST_UPDATED_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
        getLastUpdated());
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  // Each in-memory overload hands the bytes to PARSER; malformed input surfaces as
  // InvalidProtocolBufferException.
  public static im.user.ListStickerPacksResp parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static im.user.ListStickerPacksResp parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static im.user.ListStickerPacksResp parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static im.user.ListStickerPacksResp parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static im.user.ListStickerPacksResp parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static im.user.ListStickerPacksResp parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  // Stream overloads go through parseWithIOException, so I/O failures reach the caller as
  // IOException.
  public static im.user.ListStickerPacksResp parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static im.user.ListStickerPacksResp parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  // Reads a varint length prefix first and then parses exactly that many bytes, so several
  // messages can be read one after another from one stream.
  public static im.user.ListStickerPacksResp parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static im.user.ListStickerPacksResp parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static im.user.ListStickerPacksResp parseFrom(
      CodedInputStream input)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static im.user.ListStickerPacksResp parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  // Starts from the default instance, whose toBuilder returns a fresh empty Builder without a
  // merge.
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  // Copies the prototype by merging it into an empty Builder; its lists are adopted as they are
  // until the builder changes them.
  public static Builder newBuilder(im.user.ListStickerPacksResp prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so the merge is skipped for it.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  // Used when this message is edited as a field inside another builder; the parent is passed to
  // the superclass.
  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  // Mutable staging area for one message. Preview entries live either in the plain preview_ list
  // or, once getPreviewFieldBuilder has run, in previewBuilder_, and each preview method checks
  // which of the two is active.
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      im.user.ListStickerPacksRespOrBuilder {
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return BlockUserReqDescriptors.internal_static_im_user_ListStickerPacksResp_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return BlockUserReqDescriptors.internal_static_im_user_ListStickerPacksResp_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              im.user.ListStickerPacksResp.class, im.user.ListStickerPacksResp.Builder.class);
    }

    // Construct using im.user.ListStickerPacksResp.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    /**
     * When the global alwaysUseFieldBuilders flag is set, the preview field builder is created at
     * once, so list mode is never used.
     */
    private void maybeForceBuilderInitialization() {
      if (com.google.protobuf.GeneratedMessageV3
              .alwaysUseFieldBuilders) {
        getPreviewFieldBuilder();
      }
    }
    /**
     * Resets the lists to the immutable empty list and clears the ownership bits so the next add
     * copies. In field-builder mode the existing previewBuilder_ is emptied rather than discarded.
     */
    @Override
    public Builder clear() {
      super.clear();
      stickerPackId_ = java.util.Collections.emptyList();
      bitField0_ = (bitField0_ & ~0x00000001);
      if (previewBuilder_ == null) {
        preview_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000002);
      } else {
        previewBuilder_.clear();
      }
      lastUpdated_ = 0L;
      return this;
    }

    @Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return BlockUserReqDescriptors.internal_static_im_user_ListStickerPacksResp_descriptor;
    }

    @Override
    public im.user.ListStickerPacksResp getDefaultInstanceForType() {
      return im.user.ListStickerPacksResp.getDefaultInstance();
    }

    /**
     * For this type the check cannot fail, since the message's isInitialized always returns true.
     */
    @Override
    public im.user.ListStickerPacksResp build() {
      im.user.ListStickerPacksResp result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    /**
     * Passes the builder's lists to the result without copying. Owned lists are first wrapped
     * read-only and their bits cleared, so a later change on this builder copies into a new
     * ArrayList instead of altering the built message.
     */
    @Override
    public im.user.ListStickerPacksResp buildPartial() {
      im.user.ListStickerPacksResp result = new im.user.ListStickerPacksResp(this);
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        stickerPackId_ = java.util.Collections.unmodifiableList(stickerPackId_);
        bitField0_ = (bitField0_ & ~0x00000001);
      }
      result.stickerPackId_ = stickerPackId_;
      if (previewBuilder_ == null) {
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
          preview_ = java.util.Collections.unmodifiableList(preview_);
          bitField0_ = (bitField0_ & ~0x00000002);
        }
        result.preview_ = preview_;
      } else {
        result.preview_ = previewBuilder_.build();
      }
      result.lastUpdated_ = lastUpdated_;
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
     * Messages of this exact type take the typed merge below; anything else goes through the
     * reflective merge in the superclass.
     */
    @Override
    public Builder mergeFrom(com.google.protobuf.Message other) {
      if (other instanceof im.user.ListStickerPacksResp) {
        return mergeFrom((im.user.ListStickerPacksResp)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    /**
     * Repeated fields are appended after the current entries. Field 3 is copied only when the
     * other value is nonzero, so merging a message whose field 3 is 0 leaves the current value
     * unchanged (5 stays 5).
     */
    public Builder mergeFrom(im.user.ListStickerPacksResp other) {
      if (other == im.user.ListStickerPacksResp.getDefaultInstance()) return this;
      if (!other.stickerPackId_.isEmpty()) {
        // With an empty local list, the other message's read-only list is adopted as it is and the
        // ownership bit is cleared, so the first later edit copies it.
        if (stickerPackId_.isEmpty()) {
          stickerPackId_ = other.stickerPackId_;
          bitField0_ = (bitField0_ & ~0x00000001);
        } else {
          ensureStickerPackIdIsMutable();
          stickerPackId_.addAll(other.stickerPackId_);
        }
        onChanged();
      }
      if (previewBuilder_ == null) {
        if (!other.preview_.isEmpty()) {
          if (preview_.isEmpty()) {
            preview_ = other.preview_;
            bitField0_ = (bitField0_ & ~0x00000002);
          } else {
            ensurePreviewIsMutable();
            preview_.addAll(other.preview_);
          }
          onChanged();
        }
      } else {
        if (!other.preview_.isEmpty()) {
          // An empty field builder is dropped and the other list is adopted directly; a new field
          // builder is created again only when alwaysUseFieldBuilders requires it.
          if (previewBuilder_.isEmpty()) {
            previewBuilder_.dispose();
            previewBuilder_ = null;
            preview_ = other.preview_;
            bitField0_ = (bitField0_ & ~0x00000002);
            previewBuilder_ =
              com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getPreviewFieldBuilder() : null;
          } else {
            previewBuilder_.addAllMessages(other.preview_);
          }
        }
      }
      if (other.getLastUpdated() != 0L) {
        setLastUpdated(other.getLastUpdated());
      }
      // Unknown fields from both messages are combined.
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    /**
     * Parses a whole message and merges it. If parsing fails, the finally block still merges
     * whatever fields were read before the error, and then the underlying IOException is rethrown.
     */
    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      com.google.protobuf.CodedInputStream codedInput = input;
      im.user.ListStickerPacksResp parsedMessage = null;
      try {
        parsedMessage = PARSER.parsePartialFrom(codedInput, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (im.user.ListStickerPacksResp) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    /**
     * Bit 1 set means stickerPackId_ is a private ArrayList this builder may edit, and bit 2 means
     * the same for preview_. A cleared bit means the list may be shared with a built message and
     * must be copied first.
     */
    private int bitField0_;

    private java.util.List<Integer> stickerPackId_ = java.util.Collections.emptyList();
    /**
     * Copy-on-write step, called before every in-place change to the list.
     */
    private void ensureStickerPackIdIsMutable() {
      if (!((bitField0_ & 0x00000001) == 0x00000001)) {
        stickerPackId_ = new java.util.ArrayList<Integer>(stickerPackId_);
        bitField0_ |= 0x00000001;
       }
    }
    /**
     * Returns a read-only wrapper so callers cannot bypass ensureStickerPackIdIsMutable and alter
     * a list shared with a built message.
     */
    @Override
    @Deprecated public java.util.List<Integer>
        getStickerPackIdList() {
      return java.util.Collections.unmodifiableList(stickerPackId_);
    }
    @Override
    @Deprecated public int getStickerPackIdCount() {
      return stickerPackId_.size();
    }
    @Override
    @Deprecated public int getStickerPackId(int index) {
      return stickerPackId_.get(index);
    }
    /**
     * Throws IndexOutOfBoundsException when index is not an existing position.
     */
    @Deprecated public Builder setStickerPackId(
        int index, int value) {
      ensureStickerPackIdIsMutable();
      stickerPackId_.set(index, value);
      onChanged();
      return this;
    }
    @Deprecated public Builder addStickerPackId(int value) {
      ensureStickerPackIdIsMutable();
      stickerPackId_.add(value);
      onChanged();
      return this;
    }
    /**
     * Copies the list first if needed, then appends every element of values in iteration order.
     */
    @Deprecated public Builder addAllStickerPackId(
        Iterable<? extends Integer> values) {
      ensureStickerPackIdIsMutable();
      com.google.protobuf.AbstractMessageLite.Builder.addAll(
          values, stickerPackId_);
      onChanged();
      return this;
    }
    /**
     * Replaces the list instead of emptying it in place, since it may be shared with a built
     * message.
     */
    @Deprecated public Builder clearStickerPackId() {
      stickerPackId_ = java.util.Collections.emptyList();
      bitField0_ = (bitField0_ & ~0x00000001);
      onChanged();
      return this;
    }

    private java.util.List<im.StickerPackPreview> preview_ = java.util.Collections.emptyList();
    private void ensurePreviewIsMutable() {
      if (!((bitField0_ & 0x00000002) == 0x00000002)) {
        preview_ = new java.util.ArrayList<im.StickerPackPreview>(preview_);
        bitField0_ |= 0x00000002;
       }
    }

    /**
     * Once created, this takes over from preview_, which is set to null. It stays for the life of
     * the builder unless mergeFrom discards it while it is empty.
     */
    private com.google.protobuf.RepeatedFieldBuilderV3<
        im.StickerPackPreview, im.StickerPackPreview.Builder, im.StickerPackPreviewOrBuilder> previewBuilder_;

    /**
     * In list mode this is a read-only wrapper; in field-builder mode the list comes from
     * previewBuilder_.
     */
    public java.util.List<im.StickerPackPreview> getPreviewList() {
      if (previewBuilder_ == null) {
        return java.util.Collections.unmodifiableList(preview_);
      } else {
        return previewBuilder_.getMessageList();
      }
    }
    public int getPreviewCount() {
      if (previewBuilder_ == null) {
        return preview_.size();
      } else {
        return previewBuilder_.getCount();
      }
    }
    public im.StickerPackPreview getPreview(int index) {
      if (previewBuilder_ == null) {
        return preview_.get(index);
      } else {
        return previewBuilder_.getMessage(index);
      }
    }
    public Builder setPreview(
        int index, im.StickerPackPreview value) {
      if (previewBuilder_ == null) {
        // In list mode nulls are rejected here; in field-builder mode the value goes straight to
        // previewBuilder_.
        if (value == null) {
          throw new NullPointerException();
        }
        ensurePreviewIsMutable();
        preview_.set(index, value);
        onChanged();
      } else {
        previewBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * The given builder is built at call time, so later edits to it do not reach this list.
     */
    public Builder setPreview(
        int index, im.StickerPackPreview.Builder builderForValue) {
      if (previewBuilder_ == null) {
        ensurePreviewIsMutable();
        preview_.set(index, builderForValue.build());
        onChanged();
      } else {
        previewBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    public Builder addPreview(im.StickerPackPreview value) {
      if (previewBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensurePreviewIsMutable();
        preview_.add(value);
        onChanged();
      } else {
        previewBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * Inserts at index and shifts later entries right; in list mode index may equal the current
     * count, which appends.
     */
    public Builder addPreview(
        int index, im.StickerPackPreview value) {
      if (previewBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensurePreviewIsMutable();
        preview_.add(index, value);
        onChanged();
      } else {
        previewBuilder_.addMessage(index, value);
      }
      return this;
    }
    public Builder addPreview(
        im.StickerPackPreview.Builder builderForValue) {
      if (previewBuilder_ == null) {
        ensurePreviewIsMutable();
        preview_.add(builderForValue.build());
        onChanged();
      } else {
        previewBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    public Builder addPreview(
        int index, im.StickerPackPreview.Builder builderForValue) {
      if (previewBuilder_ == null) {
        ensurePreviewIsMutable();
        preview_.add(index, builderForValue.build());
        onChanged();
      } else {
        previewBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    public Builder addAllPreview(
        Iterable<? extends im.StickerPackPreview> values) {
      if (previewBuilder_ == null) {
        ensurePreviewIsMutable();
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, preview_);
        onChanged();
      } else {
        previewBuilder_.addAllMessages(values);
      }
      return this;
    }
    public Builder clearPreview() {
      if (previewBuilder_ == null) {
        preview_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000002);
        onChanged();
      } else {
        previewBuilder_.clear();
      }
      return this;
    }
    /**
     * Removes the entry at index and shifts later entries left.
     */
    public Builder removePreview(int index) {
      if (previewBuilder_ == null) {
        ensurePreviewIsMutable();
        preview_.remove(index);
        onChanged();
      } else {
        previewBuilder_.remove(index);
      }
      return this;
    }
    /**
     * Switches this builder into field-builder mode if needed, then returns a live builder for the
     * entry at index; edits to it appear in the next build.
     */
    public im.StickerPackPreview.Builder getPreviewBuilder(
        int index) {
      return getPreviewFieldBuilder().getBuilder(index);
    }
    @Override
    public im.StickerPackPreviewOrBuilder getPreviewOrBuilder(
        int index) {
      if (previewBuilder_ == null) {
        return preview_.get(index);  } else {
        return previewBuilder_.getMessageOrBuilder(index);
      }
    }
    @Override
    public java.util.List<? extends im.StickerPackPreviewOrBuilder>
         getPreviewOrBuilderList() {
      if (previewBuilder_ != null) {
        return previewBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(preview_);
      }
    }
    /**
     * Appends an empty entry and returns its builder, forcing field-builder mode.
     */
    public im.StickerPackPreview.Builder addPreviewBuilder() {
      return getPreviewFieldBuilder().addBuilder(
          im.StickerPackPreview.getDefaultInstance());
    }
    public im.StickerPackPreview.Builder addPreviewBuilder(
        int index) {
      return getPreviewFieldBuilder().addBuilder(
          index, im.StickerPackPreview.getDefaultInstance());
    }
    public java.util.List<im.StickerPackPreview.Builder>
         getPreviewBuilderList() {
      return getPreviewFieldBuilder().getBuilderList();
    }
    /**
     * Creates the field builder on first use. It is given the current list, whether this builder
     * owns that list (bit 2), the parent for change notices and the clean state; preview_ is then
     * nulled so only previewBuilder_ holds the entries.
     */
    private com.google.protobuf.RepeatedFieldBuilderV3<
        im.StickerPackPreview, im.StickerPackPreview.Builder, im.StickerPackPreviewOrBuilder>
        getPreviewFieldBuilder() {
      if (previewBuilder_ == null) {
        previewBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
            im.StickerPackPreview, im.StickerPackPreview.Builder, im.StickerPackPreviewOrBuilder>(
                preview_,
                ((bitField0_ & 0x00000002) == 0x00000002),
                getParentForChildren(),
                isClean());
        preview_ = null;
      }
      return previewBuilder_;
    }

    private long lastUpdated_ ;
    @Override
    public long getLastUpdated() {
      return lastUpdated_;
    }
    /**
     * Any value is accepted; 0 counts as unset and is left out when serialized.
     */
    public Builder setLastUpdated(long value) {
      
      lastUpdated_ = value;
      onChanged();
      return this;
    }
    public Builder clearLastUpdated() {
      
      lastUpdated_ = 0L;
      onChanged();
      return this;
    }

  }

  // Empty instance with both lists empty and field 3 at 0. newBuilder uses it as the starting
  // point for merges, and mergeFrom uses it for the no-op check.
  private static final im.user.ListStickerPacksResp DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new im.user.ListStickerPacksResp();
  }

  public static im.user.ListStickerPacksResp getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  // The single parser for this type: parsePartialFrom runs the parsing constructor, and every
  // parseFrom overload routes through it.
  private static final Parser<ListStickerPacksResp>
      PARSER = new AbstractParser<ListStickerPacksResp>() {
    @Override
    public ListStickerPacksResp parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return new ListStickerPacksResp(input, extensionRegistry);
    }
  };

  public static Parser<ListStickerPacksResp> parser() {
    return PARSER;
  }

  @Override
  public Parser<ListStickerPacksResp> getParserForType() {
    return PARSER;
  }

  @Override
  public im.user.ListStickerPacksResp getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
