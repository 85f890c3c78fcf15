/*
 * Holds an upload request message with a file type enum, a file size, an MD5 string and two flags,
 * encoded and decoded by the Protocol Buffers proto3 rules. Bytes come in through the static
 * parseFrom methods or PARSER, all of which run the stream constructor tag by tag. Messages can
 * also be assembled with the nested Builder, whose buildPartial copies its fields into a new
 * instance. Output goes through writeTo and getSerializedSize, which skip fields at their default
 * and must agree on which fields they emit. The fileMd5 value is stored as either a String or a
 * UTF-8 ByteString and converted on demand, while the size and hash code are computed once and
 * cached.
 */
package im.file;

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

import im.GlobalEnums;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * <pre>
 *upload file
 * </pre>
 *
 * Protobuf type {@code im.file.UploadFileReq}
 */
public  final class UploadFileReq extends
    GeneratedMessageV3 implements
    UploadFileReqOrBuilder {
  private static final long serialVersionUID = 0L;
  // Use UploadFileReq.newBuilder() to construct.
  private UploadFileReq(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Sets every field to its proto3 default; DEFAULT_INSTANCE is built this way, and the parsing
   * constructor starts from this state and overwrites field by field.
   */
  private UploadFileReq() {
    type_ = 0;
    fileSize_ = 0L;
    fileMd5_ = "";
    resumeable_ = false;
    cacheable_ = false;
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  /**
   * Each tag packs the field number and wire type as number*8+type, so 8, 16, 40 and 48 are
   * varints for fields 1, 2, 5 and 6, and 34 (4*8+2) is the length-delimited string of field 4. A
   * tag of 0 marks the end of input, and any other tag goes to the unknown-field set, where a
   * false return stops the loop. A field that repeats is overwritten, so its last occurrence wins.
   */
  private UploadFileReq(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    // A null registry is rejected before any bytes are read.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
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
          default: {
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
          case 8: {
            int rawValue = input.readEnum();

            // The raw number is stored without a range check, so values outside FileType survive a
            // round trip and show up through getType as UNRECOGNIZED.
            type_ = rawValue;
            break;
          }
          case 16: {

            fileSize_ = input.readInt64();
            break;
          }
          case 34: {
            // Invalid UTF-8 makes this throw InvalidProtocolBufferException instead of storing
            // damaged text.
            String s = input.readStringRequireUtf8();

            fileMd5_ = s;
            break;
          }
          case 40: {

            resumeable_ = input.readBool();
            break;
          }
          case 48: {

            cacheable_ = input.readBool();
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaching the partly filled message lets a caller recover the fields read before the
      // failure.
      throw e.setUnfinishedMessage(this);
    } catch (java.io.IOException e) {
      // Plain I/O failures are wrapped so this constructor reports every failure as
      // InvalidProtocolBufferException.
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // Runs on success and on failure, so even the unfinished message attached to an exception
      // has its unknown fields set.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    return DownloadFileProto.internal_static_im_file_UploadFileReq_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Binds the reflective field accessors to this class and its Builder on first use; reflective
    // get and set calls rely on this binding.
    return DownloadFileProto.internal_static_im_file_UploadFileReq_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            UploadFileReq.class, UploadFileReq.Builder.class);
  }

  public static final int TYPE_FIELD_NUMBER = 1;
  /**
   * Raw enum number, kept as an int so numbers without a FileType constant are not lost.
   */
  private int type_;
  @Override
  public int getTypeValue() {
    return type_;
  }
  @Override
  public GlobalEnums.FileType getType() {
    // valueOf returns null for a number with no FileType constant, and that case maps to
    // UNRECOGNIZED while getTypeValue still returns the raw number.
    GlobalEnums.FileType result = GlobalEnums.FileType.valueOf(type_);
    return result == null ? GlobalEnums.FileType.UNRECOGNIZED : result;
  }

  public static final int FILE_SIZE_FIELD_NUMBER = 2;
  private long fileSize_;
  /**
   * <code>int64 fileSize = 2;</code>
   *file Size
   * @return The fileSize.
   */
  @Override
  public long getFileSize() {
    return fileSize_;
  }

  public static final int FILE_MD5_FIELD_NUMBER = 4;
  /**
   * Holds either a String or a ByteString with the same UTF-8 text. Each getter converts when
   * needed and stores its result back, so repeated calls to the same getter skip the conversion.
   */
  private volatile Object fileMd5_;
  /**
   * <code>string fileMd5 = 4;</code>
   *file md5
   * @return The fileMd5.
   */
  @Override
  public String getFileMd5() {
    Object ref = fileMd5_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      fileMd5_ = s;
      return s;
    }
  }
  /**
   * <code>string fileMd5 = 4;</code>
   *file md5
   * @return The bytes for fileMd5.
   */
  @Override
  public ByteString
      getFileMd5Bytes() {
    Object ref = fileMd5_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      // Later writeTo and getSerializedSize calls reuse this cached encoding until getFileMd5
      // stores a String again.
      fileMd5_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int RESUMEABLE_FIELD_NUMBER = 5;
  private boolean resumeable_;
  /**
   * <code>bool resumeable = 5;</code>
   *是否可以断点续传
   * @return The resumeable.
   */
  @Override
  public boolean getResumeable() {
    return resumeable_;
  }

  public static final int CACHEABLE_FIELD_NUMBER = 6;
  private boolean cacheable_;
  /**
   * <code>bool cacheable = 6;</code>
   *是否可以缓存
   * @return The cacheable.
   */
  @Override
  public boolean getCacheable() {
    return cacheable_;
  }

  /**
   * -1 means not yet checked, 1 means true and 0 means false; with no required fields the check
   * always ends at true.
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
    // A field is written only when it differs from the value it is compared with here. These
    // conditions must match those in getSerializedSize exactly, or the precomputed size will
    // disagree with the bytes written.
    if (type_ != GlobalEnums.FileType.UNKNOWN_TYPE.getNumber()) {
      output.writeEnum(1, type_);
    }
    if (fileSize_ != 0L) {
      output.writeInt64(2, fileSize_);
    }
    // Checking the byte form also converts and caches fileMd5_ as a ByteString, which writeString
    // can then use directly.
    if (!getFileMd5Bytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 4, fileMd5_);
    }
    if (resumeable_ != false) {
      output.writeBool(5, resumeable_);
    }
    if (cacheable_ != false) {
      output.writeBool(6, cacheable_);
    }
    // Unknown fields kept from parsing are written last, so fields this class does not decode are
    // passed on unchanged.
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // -1 means not yet computed; after the first call the stored total is returned.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (type_ != GlobalEnums.FileType.UNKNOWN_TYPE.getNumber()) {
      size += CodedOutputStream
        .computeEnumSize(1, type_);
    }
    // Example: fileSize 1000 with every other field skipped adds 1 tag byte plus 2 varint bytes,
    // giving a size of 3.
    if (fileSize_ != 0L) {
      size += CodedOutputStream
        .computeInt64Size(2, fileSize_);
    }
    if (!getFileMd5Bytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(4, fileMd5_);
    }
    if (resumeable_ != false) {
      size += CodedOutputStream
        .computeBoolSize(5, resumeable_);
    }
    if (cacheable_ != false) {
      size += CodedOutputStream
        .computeBoolSize(6, cacheable_);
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
    if (!(obj instanceof UploadFileReq)) {
      return super.equals(obj);
    }
    UploadFileReq other = (UploadFileReq) obj;

    // Compares raw enum numbers, so two different unrecognized values are unequal even though
    // getType reports UNRECOGNIZED for both.
    if (type_ != other.type_) return false;
    if (getFileSize()
        != other.getFileSize()) return false;
    if (!getFileMd5()
        .equals(other.getFileMd5())) return false;
    if (getResumeable()
        != other.getResumeable()) return false;
    if (getCacheable()
        != other.getCacheable()) return false;
    // Unknown fields count as well, so two messages whose known fields match but which were parsed
    // with different extra fields are unequal.
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 means not yet computed, so a hash that is itself 0 is recomputed on every call, with the
    // same result.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Mixes in the descriptor, then each field number followed by its value, then the unknown
    // fields. These are the same fields equals compares, so equal messages get equal hashes.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + TYPE_FIELD_NUMBER;
    hash = (53 * hash) + type_;
    hash = (37 * hash) + FILE_SIZE_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        getFileSize());
    hash = (37 * hash) + FILE_MD5_FIELD_NUMBER;
    hash = (53 * hash) + getFileMd5().hashCode();
    hash = (37 * hash) + RESUMEABLE_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashBoolean(
        getResumeable());
    hash = (37 * hash) + CACHEABLE_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashBoolean(
        getCacheable());
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static UploadFileReq parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    // The byte-based overloads throw InvalidProtocolBufferException on malformed or truncated
    // input.
    return PARSER.parseFrom(data);
  }
  public static UploadFileReq parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static UploadFileReq parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static UploadFileReq parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static UploadFileReq parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static UploadFileReq parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static UploadFileReq parseFrom(InputStream input)
      throws IOException {
    // Stream variants report read failures as IOException.
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static UploadFileReq parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static UploadFileReq parseDelimitedFrom(InputStream input)
      throws IOException {
    // Reads a varint length prefix and then that many bytes, so several messages can follow one
    // another in one stream.
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static UploadFileReq parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static UploadFileReq parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static UploadFileReq parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // DEFAULT_INSTANCE.toBuilder returns an empty Builder, so every new builder starts with all
    // defaults.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(UploadFileReq prototype) {
    // Copies only the prototype's non-default fields onto a default builder, which yields the
    // prototype's field values.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance needs no merge, because a fresh Builder already holds its values.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // A builder with a parent reports its edits to that parent through onChanged.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * <pre>
   *upload file
   * </pre>
   *
   * Protobuf type {@code im.file.UploadFileReq}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      UploadFileReqOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return DownloadFileProto.internal_static_im_file_UploadFileReq_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return DownloadFileProto.internal_static_im_file_UploadFileReq_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              UploadFileReq.class, UploadFileReq.Builder.class);
    }

    // Construct using UploadFileReq.newBuilder()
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
      // super.clear drops any unknown fields, and the assignments then restore the same defaults
      // the message's no-arg constructor uses.
      super.clear();
      type_ = 0;

      fileSize_ = 0L;

      fileMd5_ = "";

      resumeable_ = false;

      cacheable_ = false;

      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return DownloadFileProto.internal_static_im_file_UploadFileReq_descriptor;
    }

    @Override
    public UploadFileReq getDefaultInstanceForType() {
      return UploadFileReq.getDefaultInstance();
    }

    @Override
    public UploadFileReq build() {
      // isInitialized is always true for this type, so build returns the same result as
      // buildPartial.
      UploadFileReq result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public UploadFileReq buildPartial() {
      // Primitive fields are copied by value, and fileMd5_ is copied by reference in whatever
      // String or ByteString form the builder holds. Both types are immutable, so later setter
      // calls on the builder do not change the built message.
      UploadFileReq result = new UploadFileReq(this);
      result.type_ = type_;
      result.fileSize_ = fileSize_;
      result.fileMd5_ = fileMd5_;
      result.resumeable_ = resumeable_;
      result.cacheable_ = cacheable_;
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
      // Messages of this exact type take the typed merge, and any other message goes through the
      // descriptor-based merge in the superclass.
      if (other instanceof UploadFileReq) {
        return mergeFrom((UploadFileReq)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(UploadFileReq other) {
      // Merging the shared default instance changes nothing, so it returns at once without marking
      // the builder changed.
      if (other == UploadFileReq.getDefaultInstance()) return this;
      // Only non-default values overwrite. With this builder at fileSize 10 and other at fileSize
      // 0, fileSize stays 10, so merging can never reset a field to its default.
      if (other.type_ != 0) {
        setTypeValue(other.getTypeValue());
      }
      if (other.getFileSize() != 0L) {
        setFileSize(other.getFileSize());
      }
      if (!other.getFileMd5().isEmpty()) {
        // Copies the stored form directly, which skips the null check in setFileMd5 and any String
        // or ByteString conversion.
        fileMd5_ = other.fileMd5_;
        onChanged();
      }
      if (other.getResumeable() != false) {
        setResumeable(other.getResumeable());
      }
      if (other.getCacheable() != false) {
        setCacheable(other.getCacheable());
      }
      // Unknown fields are combined with this builder's set, not replaced.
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
      UploadFileReq parsedMessage = null;
      try {
        // On success the parsed message is merged in the finally block.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // The fields decoded before the error are still merged into this builder by the finally
        // block, and the exception is rethrown as its underlying IOException when it wraps one.
        parsedMessage = (UploadFileReq) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }

    private int type_ = 0;
    @Override
    public int getTypeValue() {
      return type_;
    }
    /**
     * Accepts any int, including numbers with no FileType constant; getType then reports
     * UNRECOGNIZED while serialization keeps the raw number.
     */
    public Builder setTypeValue(int value) {
      type_ = value;
      onChanged();
      return this;
    }
    @Override
    public GlobalEnums.FileType getType() {
      GlobalEnums.FileType result = GlobalEnums.FileType.valueOf(type_);
      return result == null ? GlobalEnums.FileType.UNRECOGNIZED : result;
    }
    public Builder setType(GlobalEnums.FileType value) {
      // Null is rejected, so returning to the default needs clearType.
      if (value == null) {
        throw new NullPointerException();
      }

      type_ = value.getNumber();
      onChanged();
      return this;
    }
    public Builder clearType() {

      type_ = 0;
      onChanged();
      return this;
    }

    private long fileSize_ ;
    /**
     * <code>int64 fileSize = 2;</code>
     *file Size
     * @return The fileSize.
     */
    @Override
    public long getFileSize() {
      return fileSize_;
    }
    /**
     * <code>int64 fileSize = 2;</code>
     *file Size
     * @param value The fileSize to set.
     * @return This builder for chaining.
     */
    public Builder setFileSize(long value) {
      
      fileSize_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>int64 fileSize = 2;</code>
     *file Size
     * @return This builder for chaining.
     */
    public Builder clearFileSize() {
      
      fileSize_ = 0L;
      onChanged();
      return this;
    }

    /**
     * Uses the same two-form String or ByteString storage as the message field and starts as the
     * empty string.
     */
    private Object fileMd5_ = "";
    /**
     * <code>string fileMd5 = 4;</code>
     *file md5
     * @return The fileMd5.
     */
    @Override
    public String getFileMd5() {
      Object ref = fileMd5_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        fileMd5_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string fileMd5 = 4;</code>
     *file md5
     * @return The bytes for fileMd5.
     */
    @Override
    public ByteString
        getFileMd5Bytes() {
      Object ref = fileMd5_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        fileMd5_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string fileMd5 = 4;</code>
     *file md5
     * @param value The fileMd5 to set.
     * @return This builder for chaining.
     */
    public Builder setFileMd5(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      fileMd5_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>string fileMd5 = 4;</code>
     *file md5
     * @return This builder for chaining.
     */
    public Builder clearFileMd5() {
      
      // The default instance holds the empty string set by the message's no-arg constructor.
      fileMd5_ = getDefaultInstance().getFileMd5();
      onChanged();
      return this;
    }
    /**
     * <code>string fileMd5 = 4;</code>
     *file md5
     * @param value The bytes for fileMd5 to set.
     * @return This builder for chaining.
     */
    public Builder setFileMd5Bytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Invalid UTF-8 is rejected here, so bytes stored through this setter always decode as text.
      checkByteStringIsUtf8(value);
      
      fileMd5_ = value;
      onChanged();
      return this;
    }

    private boolean resumeable_ ;
    /**
     * <code>bool resumeable = 5;</code>
     *是否可以断点续传
     * @return The resumeable.
     */
    @Override
    public boolean getResumeable() {
      return resumeable_;
    }
    /**
     * <code>bool resumeable = 5;</code>
     *是否可以断点续传
     * @param value The resumeable to set.
     * @return This builder for chaining.
     */
    public Builder setResumeable(boolean value) {
      
      resumeable_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>bool resumeable = 5;</code>
     *是否可以断点续传
     * @return This builder for chaining.
     */
    public Builder clearResumeable() {
      
      resumeable_ = false;
      onChanged();
      return this;
    }

    private boolean cacheable_ ;
    /**
     * <code>bool cacheable = 6;</code>
     *是否可以缓存
     * @return The cacheable.
     */
    @Override
    public boolean getCacheable() {
      return cacheable_;
    }
    /**
     * <code>bool cacheable = 6;</code>
     *是否可以缓存
     * @param value The cacheable to set.
     * @return This builder for chaining.
     */
    public Builder setCacheable(boolean value) {
      
      cacheable_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>bool cacheable = 6;</code>
     *是否可以缓存
     * @return This builder for chaining.
     */
    public Builder clearCacheable() {
      
      cacheable_ = false;
      onChanged();
      return this;
    }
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
   * Shared instance with all defaults, used as the builder template, as the early-return check in
   * mergeFrom and as the source of the empty string in clearFileMd5.
   */
  private static final UploadFileReq DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new UploadFileReq();
  }

  public static UploadFileReq getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<UploadFileReq>
      PARSER = new AbstractParser<UploadFileReq>() {
    @Override
    public UploadFileReq parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return new UploadFileReq(input, extensionRegistry);
    }
  };
  public static Parser<UploadFileReq> parser() {
    return PARSER;
  }

  @Override
  public Parser<UploadFileReq> getParserForType() {
    return PARSER;
  }

  @Override
  public UploadFileReq getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
