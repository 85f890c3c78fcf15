/*
 * Defines a protocol buffer request that carries a group id plus a oneof holding either a nickname
 * string or a private flag, never both at once. Bytes enter through PARSER, whose parsePartialFrom
 * runs the stream constructor. The nested Builder collects values, and buildPartial copies them
 * into a new immutable instance. The message and the Builder each keep targetFieldCase_ and
 * targetField_ as a pair: the case number (0, 2 or 3) says how to read the Object, and every
 * setter, clearer and merge updates both together. Serialization writes group_id only when it is
 * non-zero, then whichever oneof member is active, then unknown fields, and caches the size and
 * hash code after the first computation.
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

import java.io.IOException;
import java.io.InputStream;

public  final class UpdateGroupMemberReq extends
    GeneratedMessageV3 implements
    UpdateGroupMemberReqOrBuilder {
private static final long serialVersionUID = 0L;
  // Use UpdateGroupMemberReq.newBuilder() to construct.
  private UpdateGroupMemberReq(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  private UpdateGroupMemberReq() {
    groupId_ = 0;
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  /**
   * Reads tags until tag 0 (end of input) or an end-group tag. Each tag is the field number
   * shifted left three bits, OR'd with the wire type, so 8 is field 1 varint, 18 is field 2
   * length-delimited and 24 is field 3 varint. If both oneof fields appear, the later one wins: a
   * nickname followed by a private flag leaves case 3.
   */
  private UpdateGroupMemberReq(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    // The registry is required even though this message declares no extensions; a null one fails
    // before any byte is read.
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
          case 8: {

            groupId_ = input.readInt32();
            break;
          }
          case 18: {
            // Invalid UTF-8 makes this throw InvalidProtocolBufferException, and a nickname read
            // here is stored as a String.
            String s = input.readStringRequireUtf8();
            targetFieldCase_ = 2;
            targetField_ = s;
            break;
          }
          case 24: {
            targetFieldCase_ = 3;
            targetField_ = input.readBool();
            break;
          }
          // Unrecognized tags are kept in unknownFields so they survive reserialization; a false
          // return means an end-group tag was met, and parsing stops.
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
      // Attaches the fields read so far, which Builder.mergeFrom pulls back out with
      // getUnfinishedMessage before rethrowing.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // Runs on success and on failure, so even a partial message ends up with a built unknown
      // field set rather than the builder.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    return GroupProtoDescriptors.internal_static_im_group_UpdateGroupMemberReq_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return GroupProtoDescriptors.internal_static_im_group_UpdateGroupMemberReq_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            UpdateGroupMemberReq.class, Builder.class);
  }

  /**
   * 0 means unset; otherwise it equals the field number of the active member, 2 or 3.
   */
  private int targetFieldCase_ = 0;
  // Holds the nickname or the private flag, depending on targetFieldCase_
  private Object targetField_;
  public enum TargetFieldCase
      implements com.google.protobuf.Internal.EnumLite {
    NICKNAME(2),
    PRIVATE(3),
    TARGETFIELD_NOT_SET(0);
    private final int value;
    private TargetFieldCase(int value) {
      this.value = value;
    }
    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static TargetFieldCase valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Returns null for any other number; getTargetFieldCase never receives null because
     * targetFieldCase_ is only ever assigned 0, 2 or 3 in this class and its Builder.
     */
    public static TargetFieldCase forNumber(int value) {
      switch (value) {
        case 2: return NICKNAME;
        case 3: return PRIVATE;
        case 0: return TARGETFIELD_NOT_SET;
        default: return null;
      }
    }
    public int getNumber() {
      return this.value;
    }
  };

  public TargetFieldCase
  getTargetFieldCase() {
    return TargetFieldCase.forNumber(
        targetFieldCase_);
  }

  public static final int GROUP_ID_FIELD_NUMBER = 1;
  private int groupId_;
  /**
   * <code>int32 group_id = 1;</code>
   */
  public int getGroupId() {
    return groupId_;
  }

  public static final int NICKNAME_FIELD_NUMBER = 2;
  /**
   * <code>string nickname = 2;</code>
   */
  public String getNickname() {
    // Yields "" when nickname is not the active member, including when private is set. A
    // ByteString held in targetField_ is decoded once and the String written back, so later calls
    // skip decoding.
    Object ref = "";
    if (targetFieldCase_ == 2) {
      ref = targetField_;
    }
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      if (targetFieldCase_ == 2) {
        targetField_ = s;
      }
      return s;
    }
  }
  /**
   * <code>string nickname = 2;</code>
   */
  public ByteString
      getNicknameBytes() {
    // Mirror of getNickname: it encodes a String to UTF-8 once and caches the ByteString in
    // targetField_. The stored object can therefore flip between the two representations, and both
    // getters accept either.
    Object ref = "";
    if (targetFieldCase_ == 2) {
      ref = targetField_;
    }
    if (ref instanceof String) {
      ByteString b =
          ByteString.copyFromUtf8(
              (String) ref);
      if (targetFieldCase_ == 2) {
        targetField_ = b;
      }
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int PRIVATE_FIELD_NUMBER = 3;
  /**
   * <code>bool private = 3;</code>
   */
  public boolean getPrivate() {
    // Returns false both when private is false and when it is unset; a caller that must tell these
    // apart checks getTargetFieldCase.
    if (targetFieldCase_ == 3) {
      return (Boolean) targetField_;
    }
    return false;
  }

  /**
   * -1 means not yet computed, 1 true, 0 false; with no required fields the check always settles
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
    // Zero is the proto3 default and is omitted. The oneof members are written whenever their case
    // is active, so setPrivate(false) still emits tag 24 followed by a 0 byte.
    if (groupId_ != 0) {
      output.writeInt32(1, groupId_);
    }
    if (targetFieldCase_ == 2) {
      // writeString accepts either representation that targetField_ may hold.
      GeneratedMessageV3.writeString(output, 2, targetField_);
    }
    if (targetFieldCase_ == 3) {
      output.writeBool(
          3, (boolean)((Boolean) targetField_));
    }
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize starts at -1 and is filled on the first call. For example, group id 5 costs 1
    // tag byte plus 1 varint byte, and private true costs 2 more, for 4 bytes plus unknown fields.
    // A negative group id is sign-extended to a 10-byte varint, so -1 costs 11 bytes.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (groupId_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(1, groupId_);
    }
    if (targetFieldCase_ == 2) {
      size += GeneratedMessageV3.computeStringSize(2, targetField_);
    }
    if (targetFieldCase_ == 3) {
      size += CodedOutputStream
        .computeBoolSize(
            3, (boolean)((Boolean) targetField_));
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
    // Objects of any other type fall back to the superclass's descriptor-based comparison.
    if (!(obj instanceof UpdateGroupMemberReq)) {
      return super.equals(obj);
    }
    UpdateGroupMemberReq other = (UpdateGroupMemberReq) obj;

    boolean result = true;
    result = result && (getGroupId()
        == other.getGroupId());
    // Comparing cases first makes an unset oneof differ from an empty nickname or a false private
    // flag, even though the getters return the same defaults for all three.
    result = result && getTargetFieldCase().equals(
        other.getTargetFieldCase());
    if (!result) return false;
    switch (targetFieldCase_) {
      case 2:
        result = result && getNickname()
            .equals(other.getNickname());
        break;
      case 3:
        result = result && (getPrivate()
            == other.getPrivate());
        break;
      case 0:
      default:
    }
    result = result && unknownFields.equals(other.unknownFields);
    return result;
  }

  @Override
  public int hashCode() {
    // 0 marks the hash as not yet computed, so a hash that happens to equal 0 is recomputed on
    // every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Mixing in the descriptor and each field number makes the hash depend on which field holds a
    // value, not only on the value; only the active oneof member contributes.
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + GROUP_ID_FIELD_NUMBER;
    hash = (53 * hash) + getGroupId();
    switch (targetFieldCase_) {
      case 2:
        hash = (37 * hash) + NICKNAME_FIELD_NUMBER;
        hash = (53 * hash) + getNickname().hashCode();
        break;
      case 3:
        hash = (37 * hash) + PRIVATE_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
            getPrivate());
        break;
      case 0:
      default:
    }
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Every parseFrom overload funnels into PARSER; the in-memory variants report malformed input as
   * InvalidProtocolBufferException.
   */
  public static UpdateGroupMemberReq parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static UpdateGroupMemberReq parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static UpdateGroupMemberReq parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static UpdateGroupMemberReq parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static UpdateGroupMemberReq parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static UpdateGroupMemberReq parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static UpdateGroupMemberReq parseFrom(InputStream input)
      throws IOException {
    // The stream variants surface stream failures as the underlying IOException instead of
    // wrapping them.
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static UpdateGroupMemberReq parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix first, so several messages can be read back to back from one
   * stream; returns null when the stream is already at its end.
   */
  public static UpdateGroupMemberReq parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static UpdateGroupMemberReq parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static UpdateGroupMemberReq parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static UpdateGroupMemberReq parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  /**
   * Starts from the default instance, for which toBuilder hands back an empty Builder without
   * merging.
   */
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(UpdateGroupMemberReq prototype) {
    // Copies the prototype's non-default fields and its active oneof member into a fresh Builder
    // through mergeFrom.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // Merging the default instance would change nothing, so that case skips the merge.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // Creates a Builder attached to a parent builder, which is used when this message is edited as
    // part of an enclosing message.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Mutable counterpart of the message; it keeps its own case/value pair and applies the same lazy
   * String/ByteString conversion in its getters.
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      UpdateGroupMemberReqOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return GroupProtoDescriptors.internal_static_im_group_UpdateGroupMemberReq_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return GroupProtoDescriptors.internal_static_im_group_UpdateGroupMemberReq_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              UpdateGroupMemberReq.class, Builder.class);
    }

    // Construct using im.group.UpdateGroupMemberReq.newBuilder()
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
    /**
     * Returns the group id to 0 and the oneof to unset, dropping the held value.
     */
    @Override
    public Builder clear() {
      super.clear();
      groupId_ = 0;

      targetFieldCase_ = 0;
      targetField_ = null;
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return GroupProtoDescriptors.internal_static_im_group_UpdateGroupMemberReq_descriptor;
    }

    @Override
    public UpdateGroupMemberReq getDefaultInstanceForType() {
      return UpdateGroupMemberReq.getDefaultInstance();
    }

    @Override
    public UpdateGroupMemberReq build() {
      // isInitialized always returns true for this type, so build never throws here and behaves
      // like buildPartial.
      UpdateGroupMemberReq result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public UpdateGroupMemberReq buildPartial() {
      // The held value is copied only for an active case, and the case is copied afterwards, so an
      // unset builder yields a message whose targetField_ is null. The String or ByteString object
      // is shared, and both are immutable, so later builder changes cannot reach the built
      // message.
      UpdateGroupMemberReq result = new UpdateGroupMemberReq(this);
      result.groupId_ = groupId_;
      if (targetFieldCase_ == 2) {
        result.targetField_ = targetField_;
      }
      if (targetFieldCase_ == 3) {
        result.targetField_ = targetField_;
      }
      result.targetFieldCase_ = targetFieldCase_;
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
      // Same-type messages take the typed merge below; any other Message goes through the
      // superclass's descriptor-based merge.
      if (other instanceof UpdateGroupMemberReq) {
        return mergeFrom((UpdateGroupMemberReq)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(UpdateGroupMemberReq other) {
      // Merging the default instance is a no-op, detected by identity.
      if (other == UpdateGroupMemberReq.getDefaultInstance()) return this;
      // A zero group id in other is indistinguishable from an absent one, so it never overwrites a
      // non-zero id here.
      if (other.getGroupId() != 0) {
        setGroupId(other.getGroupId());
      }
      // An active member in other replaces whichever member this builder holds. For example,
      // merging private=true into a builder holding nickname "a" leaves case 3 and loses "a". An
      // unset oneof in other leaves this builder's member untouched.
      switch (other.getTargetFieldCase()) {
        case NICKNAME: {
          targetFieldCase_ = 2;
          // The raw String or ByteString is copied as is, without conversion.
          targetField_ = other.targetField_;
          onChanged();
          break;
        }
        case PRIVATE: {
          setPrivate(other.getPrivate());
          break;
        }
        case TARGETFIELD_NOT_SET: {
          break;
        }
      }
      // Unknown fields from other are added to this builder's own set.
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
      // Whatever was parsed, even a partial message after a failure, is merged in the finally
      // block before the exception propagates, so a failed call can still leave this builder
      // changed.
      UpdateGroupMemberReq parsedMessage = null;
      try {
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (UpdateGroupMemberReq) e.getUnfinishedMessage();
        // unwrapIOException rethrows the underlying IOException when the failure came from the
        // stream rather than from malformed bytes.
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    private int targetFieldCase_ = 0;
    private Object targetField_;
    public TargetFieldCase
        getTargetFieldCase() {
      return TargetFieldCase.forNumber(
          targetFieldCase_);
    }

    public Builder clearTargetField() {
      // Resets both halves of the oneof, whichever member is active.
      targetFieldCase_ = 0;
      targetField_ = null;
      onChanged();
      return this;
    }


    private int groupId_ ;
    /**
     * <code>int32 group_id = 1;</code>
     */
    public int getGroupId() {
      return groupId_;
    }
    /**
     * <code>int32 group_id = 1;</code>
     */
    public Builder setGroupId(int value) {
      
      // Any int is accepted, including negatives; 0 will then be omitted on write.
      groupId_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>int32 group_id = 1;</code>
     */
    public Builder clearGroupId() {
      
      groupId_ = 0;
      onChanged();
      return this;
    }

    /**
     * <code>string nickname = 2;</code>
     */
    public String getNickname() {
      Object ref = "";
      if (targetFieldCase_ == 2) {
        ref = targetField_;
      }
      if (!(ref instanceof String)) {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (targetFieldCase_ == 2) {
          targetField_ = s;
        }
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string nickname = 2;</code>
     */
    public ByteString
        getNicknameBytes() {
      Object ref = "";
      if (targetFieldCase_ == 2) {
        ref = targetField_;
      }
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        if (targetFieldCase_ == 2) {
          targetField_ = b;
        }
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string nickname = 2;</code>
     */
    public Builder setNickname(
        String value) {
      // Null is rejected; a valid String switches the oneof to case 2 and discards any private
      // flag.
      if (value == null) {
    throw new NullPointerException();
  }
  targetFieldCase_ = 2;
      targetField_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>string nickname = 2;</code>
     */
    public Builder clearNickname() {
      // Acts only when nickname is the active member, so it never clears a private flag.
      if (targetFieldCase_ == 2) {
        targetFieldCase_ = 0;
        targetField_ = null;
        onChanged();
      }
      return this;
    }
    /**
     * <code>string nickname = 2;</code>
     */
    public Builder setNicknameBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // checkByteStringIsUtf8 throws IllegalArgumentException for bytes that are not valid UTF-8,
  // matching the UTF-8 check the parser applies.
  checkByteStringIsUtf8(value);
      targetFieldCase_ = 2;
      targetField_ = value;
      onChanged();
      return this;
    }

    /**
     * <code>bool private = 3;</code>
     */
    public boolean getPrivate() {
      if (targetFieldCase_ == 3) {
        return (Boolean) targetField_;
      }
      return false;
    }
    /**
     * <code>bool private = 3;</code>
     */
    public Builder setPrivate(boolean value) {
      // Stored as a boxed Boolean. The case becomes 3 even for false, so the flag will be
      // serialized.
      targetFieldCase_ = 3;
      targetField_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>bool private = 3;</code>
     */
    public Builder clearPrivate() {
      // Only an active private flag is cleared; a held nickname stays intact.
      if (targetFieldCase_ == 3) {
        targetFieldCase_ = 0;
        targetField_ = null;
        onChanged();
      }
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
   * Holds every field at its default with the oneof unset. newBuilder and
   * getDefaultInstanceForType hand out this one shared object, and mergeFrom recognizes it by
   * identity.
   */
  private static final UpdateGroupMemberReq DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new UpdateGroupMemberReq();
  }

  public static UpdateGroupMemberReq getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Every parse path ends here: parsePartialFrom returns whatever the stream constructor builds,
   * and the inherited parseFrom methods then check isInitialized, which always passes for this
   * type.
   */
  private static final Parser<UpdateGroupMemberReq>
      PARSER = new AbstractParser<UpdateGroupMemberReq>() {
    @Override
    public UpdateGroupMemberReq parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return new UpdateGroupMemberReq(input, extensionRegistry);
    }
  };

  /**
   * parser() and getParserForType expose the same PARSER instance.
   */
  public static Parser<UpdateGroupMemberReq> parser() {
    return PARSER;
  }

  @Override
  public Parser<UpdateGroupMemberReq> getParserForType() {
    return PARSER;
  }

  @Override
  public UpdateGroupMemberReq getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
