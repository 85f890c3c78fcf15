/*
 * Represents a request message as a protocol buffers proto3 value with seven fields: two UTF-8
 * strings, two 32-bit integers, two byte strings and one 64-bit integer. The static parse methods
 * pass input through PARSER into the private stream constructor, which reads tags until the input
 * ends. Building goes the other way: newBuilder or toBuilder, then the setters, then buildPartial,
 * which copies the builder's fields into a new instance. The two string fields are held as Object
 * so each can be either a String or its UTF-8 ByteString, converted on demand and cached. Fields
 * left at empty or zero are not written, so an unset field and a default field read back the same.
 */
package im.account;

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

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Outside the builder, only the cached string forms and the memoized size, hash and initialized
 * flag change after construction. Unknown fields read from the wire are kept and written back out.
 */
public final class LinkDeviceReq extends
        GeneratedMessageV3 implements
        LinkDeviceReqOrBuilder {
private static final long serialVersionUID = 0L;
  // Use LinkDeviceReq.newBuilder() to construct.
  private LinkDeviceReq(GeneratedMessageV3.Builder<?> builder) {
    // The base constructor takes state from the builder. buildPartial then assigns every field
    // value once this constructor returns.
    super(builder);
  }
  /**
   * Sets every field to its default. It serves both the shared DEFAULT_INSTANCE and the first step
   * of parsing, so any field missing from the input keeps its default.
   */
  private LinkDeviceReq() {
    linkToken_ = "";
    linkCode_ = "";
    userId_ = 0;
    inviterDeviceId_ = 0;
    skeyPk_ = ByteString.EMPTY;
    skeySign_ = ByteString.EMPTY;
    offset_ = 0L;
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  private LinkDeviceReq(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    // Runs the default constructor first so fields absent from the stream hold empty or zero
    // rather than null.
    this();
    // A null registry is rejected before any bytes are read.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    // Collects fields with numbers this message does not know, so they survive a parse and
    // re-serialize round trip.
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // A tag is the field number shifted left three bits, OR the wire type. A tag of 0 means
        // the input is exhausted. If a field number appears more than once, the later value
        // overwrites the earlier one.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          // 10 = (1 << 3) | 2, field 1 in length-delimited form. readStringRequireUtf8 throws
          // InvalidProtocolBufferException on malformed UTF-8 instead of replacing bad bytes.
          case 10: {
            String s = input.readStringRequireUtf8();

            linkToken_ = s;
            break;
          }
          case 18: {
            String s = input.readStringRequireUtf8();

            linkCode_ = s;
            break;
          }
          // 24 = (3 << 3) | 0, field 3 as a varint. For example, bytes 0x18 0x05 set userId_ to 5.
          case 24: {

            userId_ = input.readInt32();
            break;
          }
          // 32 = (4 << 3) | 0, field 4 as a varint.
          case 32: {

            inviterDeviceId_ = input.readInt32();
            break;
          }
          // 42 = (5 << 3) | 2, field 5 as length-prefixed raw bytes, with no UTF-8 check.
          case 42: {

            skeyPk_ = input.readBytes();
            break;
          }
          // 50 = (6 << 3) | 2, field 6 as length-prefixed raw bytes.
          case 50: {

            skeySign_ = input.readBytes();
            break;
          }
          // 56 = (7 << 3) | 0, field 7 as a varint read into the full 64-bit range.
          case 56: {

            offset_ = input.readInt64();
            break;
          }
          default: {
            // Stores the unrecognised field in unknownFields. It returns false on an end-group
            // tag, which stops the loop the same way tag 0 does.
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaches the partly filled message so a caller can see which fields were read before the
      // failure.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      // Any other I/O error is wrapped so every failure leaves this constructor as
      // InvalidProtocolBufferException carrying the partial message.
      throw new InvalidProtocolBufferException(e)
          .setUnfinishedMessage(this);
    } finally {
      // Runs on success and on failure alike, so unknownFields is never left unset on a returned
      // or attached message.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    // The descriptor comes from LinkDeviceProtos. Reflection, the accessor table and hashCode all
    // use it.
    return im.account.LinkDeviceProtos.internal_static_im_account_LinkDeviceReq_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // The accessor table is filled in on first use and then reused by the reflective field access
    // in the base class.
    return im.account.LinkDeviceProtos.internal_static_im_account_LinkDeviceReq_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            im.account.LinkDeviceReq.class, im.account.LinkDeviceReq.Builder.class);
  }

  public static final int LINK_TOKEN_FIELD_NUMBER = 1;
  /**
   * Holds either a String or a ByteString. volatile makes a cache swap made by one thread's getter
   * visible to other threads.
   */
  private volatile Object linkToken_;
  /**
   * <code>string link_token = 1;</code>
   * @return The linkToken.
   */
  @Override
  public String getLinkToken() {
    // Returns the String form. If the field holds bytes, it decodes them once and replaces the
    // field with the String, so later calls skip decoding.
    Object ref = linkToken_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      linkToken_ = s;
      return s;
    }
  }
  /**
   * <code>string link_token = 1;</code>
   * @return The bytes for linkToken.
   */
  @Override
  public ByteString
      getLinkTokenBytes() {
    // Returns the UTF-8 bytes. A String held here is encoded once and the bytes are cached in its
    // place. writeTo and getSerializedSize call this, so serializing leaves the bytes form cached
    // until getLinkToken swaps it back.
    Object ref = linkToken_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      linkToken_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int LINK_CODE_FIELD_NUMBER = 2;
  /**
   * Same String-or-ByteString storage and caching as linkToken_.
   */
  private volatile Object linkCode_;
  /**
   * <code>string link_code = 2;</code>
   * @return The linkCode.
   */
  @Override
  public String getLinkCode() {
    Object ref = linkCode_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      linkCode_ = s;
      return s;
    }
  }
  /**
   * <code>string link_code = 2;</code>
   * @return The bytes for linkCode.
   */
  @Override
  public ByteString
      getLinkCodeBytes() {
    Object ref = linkCode_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      linkCode_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int USER_ID_FIELD_NUMBER = 3;
  private int userId_;
  /**
   * <code>int32 user_id = 3;</code>
   * @return The userId.
   */
  @Override
  public int getUserId() {
    return userId_;
  }

  public static final int INVITER_DEVICE_ID_FIELD_NUMBER = 4;
  private int inviterDeviceId_;
  /**
   * <code>int32 inviter_device_id = 4;</code>
   * @return The inviterDeviceId.
   */
  @Override
  public int getInviterDeviceId() {
    return inviterDeviceId_;
  }

  public static final int SKEY_PK_FIELD_NUMBER = 5;
  /**
   * Defaults to ByteString.EMPTY rather than null, so the isEmpty checks in writeTo and
   * getSerializedSize always have an object to test.
   */
  private ByteString skeyPk_;
  /**
   * <code>bytes skey_pk = 5;</code>
   * @return The skeyPk.
   */
  @Override
  public ByteString getSkeyPk() {
    return skeyPk_;
  }

  public static final int SKEY_SIGN_FIELD_NUMBER = 6;
  private ByteString skeySign_;
  /**
   * <code>bytes skey_sign = 6;</code>
   * @return The skeySign.
   */
  @Override
  public ByteString getSkeySign() {
    return skeySign_;
  }

  public static final int OFFSET_FIELD_NUMBER = 7;
  /**
   * Written as a signed varint. Negative values take the full ten bytes on the wire.
   */
  private long offset_;
  /**
   * <code>int64 offset = 7;</code>
   * @return The offset.
   */
  @Override
  public long getOffset() {
    return offset_;
  }

  /**
   * -1 means not yet computed, 1 true, 0 false. With no required fields the check always settles
   * on 1.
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
    // Fields are written in ascending field-number order, and any field at its default is skipped.
    // An empty link token therefore adds no bytes at all.
    if (!getLinkTokenBytes().isEmpty()) {
      // writeString accepts the field in either of its forms, so no conversion is needed here.
      GeneratedMessageV3.writeString(output, 1, linkToken_);
    }
    if (!getLinkCodeBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 2, linkCode_);
    }
    // A zero user id is omitted, so a reader cannot tell zero from an absent field.
    if (userId_ != 0) {
      output.writeInt32(3, userId_);
    }
    if (inviterDeviceId_ != 0) {
      output.writeInt32(4, inviterDeviceId_);
    }
    if (!skeyPk_.isEmpty()) {
      output.writeBytes(5, skeyPk_);
    }
    if (!skeySign_.isEmpty()) {
      output.writeBytes(6, skeySign_);
    }
    if (offset_ != 0L) {
      output.writeInt64(7, offset_);
    }
    // Unknown fields go after the known ones, in the form they were read.
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize is -1 until the first call, then caches the total, since the field values no
    // longer change.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (!getLinkTokenBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(1, linkToken_);
    }
    if (!getLinkCodeBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(2, linkCode_);
    }
    if (userId_ != 0) {
      // Each known field costs one tag byte plus its payload. For example, userId_ 5 adds 2 bytes
      // (tag 0x18, value 0x05), while userId_ -1 adds 11 because negative int32 varints are
      // sign-extended to ten bytes.
      size += CodedOutputStream
        .computeInt32Size(3, userId_);
    }
    if (inviterDeviceId_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(4, inviterDeviceId_);
    }
    if (!skeyPk_.isEmpty()) {
      size += CodedOutputStream
        .computeBytesSize(5, skeyPk_);
    }
    if (!skeySign_.isEmpty()) {
      size += CodedOutputStream
        .computeBytesSize(6, skeySign_);
    }
    if (offset_ != 0L) {
      // For example, offset_ 300 adds 3 bytes: one tag byte and a two-byte varint (0xAC 0x02).
      size += CodedOutputStream
        .computeInt64Size(7, offset_);
    }
    // Unknown-field bytes are added so the size matches exactly what writeTo emits.
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof im.account.LinkDeviceReq)) {
      // Any object that is not a LinkDeviceReq falls through to the base comparison.
      return super.equals(obj);
    }
    im.account.LinkDeviceReq other = (im.account.LinkDeviceReq) obj;

    // String fields are compared through their decoded String form. So a message caching a String
    // and one caching the matching bytes still compare equal.
    if (!getLinkToken()
        .equals(other.getLinkToken())) return false;
    if (!getLinkCode()
        .equals(other.getLinkCode())) return false;
    if (getUserId()
        != other.getUserId()) return false;
    if (getInviterDeviceId()
        != other.getInviterDeviceId()) return false;
    if (!getSkeyPk()
        .equals(other.getSkeyPk())) return false;
    if (!getSkeySign()
        .equals(other.getSkeySign())) return false;
    if (getOffset()
        != other.getOffset()) return false;
    // Unknown fields must also match, so two messages that differ only in unrecognised wire fields
    // are not equal.
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 marks "not yet computed". A message whose hash really is 0 recomputes it on every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Mixes in the descriptor so a different message type with the same field values hashes
    // differently.
    hash = (19 * hash) + getDescriptor().hashCode();
    // Each field number is mixed in before its value, so swapping values between fields of the
    // same type changes the hash.
    hash = (37 * hash) + LINK_TOKEN_FIELD_NUMBER;
    hash = (53 * hash) + getLinkToken().hashCode();
    hash = (37 * hash) + LINK_CODE_FIELD_NUMBER;
    hash = (53 * hash) + getLinkCode().hashCode();
    hash = (37 * hash) + USER_ID_FIELD_NUMBER;
    hash = (53 * hash) + getUserId();
    hash = (37 * hash) + INVITER_DEVICE_ID_FIELD_NUMBER;
    hash = (53 * hash) + getInviterDeviceId();
    hash = (37 * hash) + SKEY_PK_FIELD_NUMBER;
    hash = (53 * hash) + getSkeyPk().hashCode();
    hash = (37 * hash) + SKEY_SIGN_FIELD_NUMBER;
    hash = (53 * hash) + getSkeySign().hashCode();
    hash = (37 * hash) + OFFSET_FIELD_NUMBER;
    // Internal.hashLong folds the 64-bit offset into an int by XOR-ing its high and low halves.
    hash = (53 * hash) + Internal.hashLong(
        getOffset());
    // Unknown fields take part in the hash, which keeps it consistent with equals.
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static im.account.LinkDeviceReq parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    // Each in-memory parse overload hands its input to PARSER. Malformed input surfaces as
    // InvalidProtocolBufferException.
    return PARSER.parseFrom(data);
  }
  public static im.account.LinkDeviceReq parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static im.account.LinkDeviceReq parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static im.account.LinkDeviceReq parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static im.account.LinkDeviceReq parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static im.account.LinkDeviceReq parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static im.account.LinkDeviceReq parseFrom(java.io.InputStream input)
      throws IOException {
    // Stream overloads go through parseWithIOException, which throws the underlying IOException
    // instead of wrapping it.
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static im.account.LinkDeviceReq parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static im.account.LinkDeviceReq parseDelimitedFrom(java.io.InputStream input)
      throws IOException {
    // Reads a varint length prefix first, then exactly that many bytes. This lets several messages
    // sit one after another on one stream.
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static im.account.LinkDeviceReq parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static im.account.LinkDeviceReq parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static im.account.LinkDeviceReq parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // The default instance yields an empty builder, since toBuilder skips merging for it.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(im.account.LinkDeviceReq prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // Merging from the default instance would copy nothing, so a fresh builder is returned
    // directly.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // The parent is told of changes through onChanged, for builders nested inside another builder.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * The mutable counterpart of the message. Every setter and clear method calls onChanged and
   * returns this for chaining.
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      im.account.LinkDeviceReqOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return im.account.LinkDeviceProtos.internal_static_im_account_LinkDeviceReq_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return im.account.LinkDeviceProtos.internal_static_im_account_LinkDeviceReq_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              im.account.LinkDeviceReq.class, im.account.LinkDeviceReq.Builder.class);
    }

    // Construct using im.account.LinkDeviceReq.newBuilder()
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
      // super.clear resets unknown fields and any parent state. The lines after it restore each
      // field to the same defaults the message constructor uses.
      super.clear();
      linkToken_ = "";

      linkCode_ = "";

      userId_ = 0;

      inviterDeviceId_ = 0;

      skeyPk_ = ByteString.EMPTY;

      skeySign_ = ByteString.EMPTY;

      offset_ = 0L;

      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return im.account.LinkDeviceProtos.internal_static_im_account_LinkDeviceReq_descriptor;
    }

    @Override
    public im.account.LinkDeviceReq getDefaultInstanceForType() {
      return im.account.LinkDeviceReq.getDefaultInstance();
    }

    @Override
    public im.account.LinkDeviceReq build() {
      im.account.LinkDeviceReq result = buildPartial();
      // isInitialized on this message always ends up true, so this exception is never thrown for
      // this type.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public im.account.LinkDeviceReq buildPartial() {
      // Copies references, not contents. String and ByteString are immutable, so a later setter
      // call on this builder replaces its own reference and leaves the built message unchanged.
      im.account.LinkDeviceReq result = new im.account.LinkDeviceReq(this);
      result.linkToken_ = linkToken_;
      result.linkCode_ = linkCode_;
      result.userId_ = userId_;
      result.inviterDeviceId_ = inviterDeviceId_;
      result.skeyPk_ = skeyPk_;
      result.skeySign_ = skeySign_;
      result.offset_ = offset_;
      // onBuilt is called after the copy and before the message is returned.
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
      // A LinkDeviceReq takes the typed merge below. Any other Message goes to the reflective
      // merge in the base class.
      if (other instanceof im.account.LinkDeviceReq) {
        return mergeFrom((im.account.LinkDeviceReq)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(im.account.LinkDeviceReq other) {
      // Merging the default instance changes nothing. The reference comparison returns early
      // without touching unknown fields.
      if (other == im.account.LinkDeviceReq.getDefaultInstance()) return this;
      // Proto3 merge rules apply: a non-empty or non-zero value in other overwrites this builder's
      // value, and a default leaves it alone. For example, a builder with userId 7 merged with
      // other's userId 0 keeps 7, while other's userId 9 gives 9.
      if (!other.getLinkToken().isEmpty()) {
        // Copies the raw field, whichever form other currently caches, so no encoding or decoding
        // happens here.
        linkToken_ = other.linkToken_;
        onChanged();
      }
      if (!other.getLinkCode().isEmpty()) {
        linkCode_ = other.linkCode_;
        onChanged();
      }
      if (other.getUserId() != 0) {
        setUserId(other.getUserId());
      }
      if (other.getInviterDeviceId() != 0) {
        setInviterDeviceId(other.getInviterDeviceId());
      }
      if (other.getSkeyPk() != ByteString.EMPTY) {
        setSkeyPk(other.getSkeyPk());
      }
      if (other.getSkeySign() != ByteString.EMPTY) {
        setSkeySign(other.getSkeySign());
      }
      if (other.getOffset() != 0L) {
        setOffset(other.getOffset());
      }
      // Unknown fields from other are merged into this builder's set rather than replacing it.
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
      im.account.LinkDeviceReq parsedMessage = null;
      try {
        // parsePartialFrom runs the parsing constructor, which skips the isInitialized check that
        // build applies.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // On a parse error, the fields read before the failure are taken from the exception. The
        // finally block merges them in before the error propagates.
        parsedMessage = (im.account.LinkDeviceReq) e.getUnfinishedMessage();
        // If the failure came from an IOException, that exception is rethrown unwrapped. Otherwise
        // the parse exception itself is thrown.
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }

    /**
     * Unlike the message field, this one is not volatile. It holds a String or a ByteString, and
     * the getters below swap and cache forms just as the message does.
     */
    private Object linkToken_ = "";
    /**
     * <code>string link_token = 1;</code>
     * @return The linkToken.
     */
    @Override
    public String getLinkToken() {
      Object ref = linkToken_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        linkToken_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string link_token = 1;</code>
     * @return The bytes for linkToken.
     */
    @Override
    public ByteString
        getLinkTokenBytes() {
      Object ref = linkToken_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        linkToken_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string link_token = 1;</code>
     * @param value The linkToken to set.
     * @return This builder for chaining.
     */
    public Builder setLinkToken(
        String value) {
      // Null is rejected. An empty string is accepted and acts as unset when serialized.
      if (value == null) { throw new NullPointerException(); }
      
      linkToken_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>string link_token = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearLinkToken() {
      
      // Resets to the default instance's value, which is the empty string.
      linkToken_ = getDefaultInstance().getLinkToken();
      onChanged();
      return this;
    }
    /**
     * <code>string link_token = 1;</code>
     * @param value The bytes for linkToken to set.
     * @return This builder for chaining.
     */
    public Builder setLinkTokenBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // checkByteStringIsUtf8 throws IllegalArgumentException on malformed UTF-8, so this field
      // can only hold bytes that decode cleanly.
      checkByteStringIsUtf8(value);
      
      linkToken_ = value;
      onChanged();
      return this;
    }

    private Object linkCode_ = "";
    /**
     * <code>string link_code = 2;</code>
     * @return The linkCode.
     */
    @Override
    public String getLinkCode() {
      Object ref = linkCode_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        linkCode_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string link_code = 2;</code>
     * @return The bytes for linkCode.
     */
    @Override
    public ByteString
        getLinkCodeBytes() {
      Object ref = linkCode_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        linkCode_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string link_code = 2;</code>
     * @param value The linkCode to set.
     * @return This builder for chaining.
     */
    public Builder setLinkCode(
        String value) {
      // Null is rejected, as for the link token.
      if (value == null) { throw new NullPointerException(); }
      
      linkCode_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>string link_code = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearLinkCode() {
      
      // Resets to the default instance's empty string.
      linkCode_ = getDefaultInstance().getLinkCode();
      onChanged();
      return this;
    }
    /**
     * <code>string link_code = 2;</code>
     * @param value The bytes for linkCode to set.
     * @return This builder for chaining.
     */
    public Builder setLinkCodeBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // The bytes must be valid UTF-8, as for setLinkTokenBytes.
      checkByteStringIsUtf8(value);
      
      linkCode_ = value;
      onChanged();
      return this;
    }

    private int userId_ ;
    /**
     * <code>int32 user_id = 3;</code>
     * @return The userId.
     */
    @Override
    public int getUserId() {
      return userId_;
    }
    /**
     * <code>int32 user_id = 3;</code>
     * @param value The userId to set.
     * @return This builder for chaining.
     */
    public Builder setUserId(int value) {
      
      // Any int is accepted, including 0. A zero value is then left out when serialized.
      userId_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>int32 user_id = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearUserId() {
      
      userId_ = 0;
      onChanged();
      return this;
    }

    private int inviterDeviceId_ ;
    /**
     * <code>int32 inviter_device_id = 4;</code>
     * @return The inviterDeviceId.
     */
    @Override
    public int getInviterDeviceId() {
      return inviterDeviceId_;
    }
    /**
     * <code>int32 inviter_device_id = 4;</code>
     * @param value The inviterDeviceId to set.
     * @return This builder for chaining.
     */
    public Builder setInviterDeviceId(int value) {
      
      // Any int is accepted. Zero is omitted from the wire.
      inviterDeviceId_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>int32 inviter_device_id = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearInviterDeviceId() {
      
      inviterDeviceId_ = 0;
      onChanged();
      return this;
    }

    private ByteString skeyPk_ = ByteString.EMPTY;
    /**
     * <code>bytes skey_pk = 5;</code>
     * @return The skeyPk.
     */
    @Override
    public ByteString getSkeyPk() {
      return skeyPk_;
    }
    /**
     * <code>bytes skey_pk = 5;</code>
     * @param value The skeyPk to set.
     * @return This builder for chaining.
     */
    public Builder setSkeyPk(ByteString value) {
      // Null is rejected. An empty ByteString is accepted and is then left out when serialized.
      if (value == null) { throw new NullPointerException(); }
      
      skeyPk_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>bytes skey_pk = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearSkeyPk() {
      
      // Resets to the default instance's ByteString.EMPTY.
      skeyPk_ = getDefaultInstance().getSkeyPk();
      onChanged();
      return this;
    }

    private ByteString skeySign_ = ByteString.EMPTY;
    /**
     * <code>bytes skey_sign = 6;</code>
     * @return The skeySign.
     */
    @Override
    public ByteString getSkeySign() {
      return skeySign_;
    }
    /**
     * <code>bytes skey_sign = 6;</code>
     * @param value The skeySign to set.
     * @return This builder for chaining.
     */
    public Builder setSkeySign(ByteString value) {
      // Null is rejected. Setting an empty value has the same wire effect as clearSkeySign.
      if (value == null) { throw new NullPointerException(); }
      
      skeySign_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>bytes skey_sign = 6;</code>
     * @return This builder for chaining.
     */
    public Builder clearSkeySign() {
      
      skeySign_ = getDefaultInstance().getSkeySign();
      onChanged();
      return this;
    }

    private long offset_ ;
    /**
     * <code>int64 offset = 7;</code>
     * @return The offset.
     */
    @Override
    public long getOffset() {
      return offset_;
    }
    /**
     * <code>int64 offset = 7;</code>
     * @param value The offset to set.
     * @return This builder for chaining.
     */
    public Builder setOffset(long value) {
      
      // Any long is accepted. Zero is omitted from the wire, and negative values cost ten bytes.
      offset_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>int64 offset = 7;</code>
     * @return This builder for chaining.
     */
    public Builder clearOffset() {
      
      offset_ = 0L;
      onChanged();
      return this;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // The proto3 variant of the base method replaces the builder's unknown field set with the
      // one given.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Combines the given unknown fields with those already held instead of replacing them.
      return super.mergeUnknownFields(unknownFields);
    }

  }

  private static final im.account.LinkDeviceReq DEFAULT_INSTANCE;
  static {
    // Built once at class initialization with every field at its default. It is the instance that
    // mergeFrom and toBuilder compare against by reference.
    DEFAULT_INSTANCE = new im.account.LinkDeviceReq();
  }

  public static im.account.LinkDeviceReq getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<LinkDeviceReq>
      PARSER = new AbstractParser<LinkDeviceReq>() {
    @Override
    public LinkDeviceReq parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Each parse creates a new message through the stream constructor. A failure carries the
      // partial message on the thrown exception.
      return new LinkDeviceReq(input, extensionRegistry);
    }
  };

  public static Parser<LinkDeviceReq> parser() {
    // Returns the same shared parser used by every parseFrom and parseDelimitedFrom overload.
    return PARSER;
  }

  @Override
  public Parser<LinkDeviceReq> getParserForType() {
    return PARSER;
  }

  @Override
  public im.account.LinkDeviceReq getDefaultInstanceForType() {
    // Returns the shared all-default instance, the same object getDefaultInstance returns.
    return DEFAULT_INSTANCE;
  }

}
