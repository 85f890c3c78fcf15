/*
 * An immutable protobuf message holding one user's permission record in a group: group and user
 * ids, an update time, a deleted flag, a permissions integer and an until time. Messages come
 * either from the nested Builder, whose buildPartial copies its six fields across, or from PARSER,
 * which runs the stream constructor tag by tag. writeTo and getSerializedSize skip any field at
 * its zero default. The serialized size and hash code are cached in inherited memo fields after
 * first use. The shared DEFAULT_INSTANCE backs newBuilder and toBuilder.
 */
package im;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public  final class GroupMemberPermission extends
    GeneratedMessageV3 implements
    GroupMemberPermissionOrBuilder {
private static final long serialVersionUID = 0L;
  // Use GroupMemberPermission.newBuilder() to construct.
  private GroupMemberPermission(GeneratedMessageV3.Builder<?> builder) {
    // The field values are assigned afterward by buildPartial, not here.
    super(builder);
  }
  /**
   * Sets every field to its proto3 zero default; it is used for DEFAULT_INSTANCE and as the
   * starting state before parsing.
   */
  private GroupMemberPermission() {
    groupId_ = 0;
    userId_ = 0;
    updateTime_ = 0L;
    deleted_ = false;
    permissions_ = 0;
    until_ = 0L;
  }

  /**
   * Holds fields whose numbers this class does not know, kept by the parsing constructor so they
   * are written back out and compared in equals.
   */
  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  /**
   * Parses from a stream by reading each tag and dispatching on its value, which packs field
   * number and wire type as (number << 3) | type; for example tag 40 is 5 << 3 | 0, field 5 as a
   * varint. Reading stops at tag 0, which readTag returns at end of input. A field that occurs
   * twice keeps the last value read.
   */
  private GroupMemberPermission(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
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
          // Any other tag is kept in unknownFields, including a known field number with an
          // unexpected wire type such as tag 10 for field 1; a false return stops the loop.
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
          case 16: {

            userId_ = input.readInt32();
            break;
          }
          case 24: {

            updateTime_ = input.readInt64();
            break;
          }
          case 32: {

            deleted_ = input.readBool();
            break;
          }
          case 40: {

            permissions_ = input.readInt32();
            break;
          }
          case 48: {

            until_ = input.readInt64();
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // The partly filled message is attached so callers can recover the fields read before the
      // failure.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      // Plain I/O errors are wrapped so that every failure leaves as
      // InvalidProtocolBufferException with the partial message attached.
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // Runs on success and failure alike, so the unknown fields gathered so far are present on a
      // partial message too.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  /**
   * Schema descriptor held in DeviceMessageDescriptors; hashCode mixes it in and the reflection
   * table is built from it.
   */
  public static final Descriptors.Descriptor
      getDescriptor() {
    return DeviceMessageDescriptors.internal_static_im_GroupMemberPermission_descriptor;
  }

  /**
   * Reflection access table; ensureFieldAccessorsInitialized binds it to this class and Builder
   * before returning it.
   */
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return DeviceMessageDescriptors.internal_static_im_GroupMemberPermission_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            GroupMemberPermission.class, GroupMemberPermission.Builder.class);
  }

  /**
   * Field numbers match the wire tags in the parsing switch: field n arrives with tag n << 3, so
   * field 1 is tag 8.
   */
  public static final int GROUP_ID_FIELD_NUMBER = 1;
  private int groupId_;
  public int getGroupId() {
    return groupId_;
  }

  public static final int USER_ID_FIELD_NUMBER = 2;
  private int userId_;
  public int getUserId() {
    return userId_;
  }

  public static final int UPDATE_TIME_FIELD_NUMBER = 3;
  private long updateTime_;
  public long getUpdateTime() {
    return updateTime_;
  }

  public static final int DELETED_FIELD_NUMBER = 4;
  private boolean deleted_;
  public boolean getDeleted() {
    return deleted_;
  }

  public static final int PERMISSIONS_FIELD_NUMBER = 5;
  private int permissions_;
  public int getPermissions() {
    return permissions_;
  }

  public static final int UNTIL_FIELD_NUMBER = 6;
  private long until_;
  public long getUntil() {
    return until_;
  }

  /**
   * Cache for isInitialized: -1 means not yet computed, 1 true, 0 false.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // The message has no required fields, so the first call records true.
    memoizedIsInitialized = 1;
    return true;
  }

  /**
   * Writes fields in number order and skips any that equals its zero default, so such a field
   * costs no bytes and reads back as that default; unknown fields are appended last.
   */
  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    if (groupId_ != 0) {
      output.writeInt32(1, groupId_);
    }
    if (userId_ != 0) {
      output.writeInt32(2, userId_);
    }
    if (updateTime_ != 0L) {
      output.writeInt64(3, updateTime_);
    }
    if (deleted_ != false) {
      output.writeBool(4, deleted_);
    }
    if (permissions_ != 0) {
      output.writeInt32(5, permissions_);
    }
    if (until_ != 0L) {
      output.writeInt64(6, until_);
    }
    unknownFields.writeTo(output);
  }

  /**
   * Computed once and cached in memoizedSize, where -1 marks not yet computed. Example: groupId_ 5
   * alone gives 2 bytes, one for tag 8 and one for the varint 5; a negative int32 takes 10 varint
   * bytes because it is sign-extended to 64 bits.
   */
  @Override
  public int getSerializedSize() {
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (groupId_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(1, groupId_);
    }
    if (userId_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(2, userId_);
    }
    if (updateTime_ != 0L) {
      size += CodedOutputStream
        .computeInt64Size(3, updateTime_);
    }
    if (deleted_ != false) {
      size += CodedOutputStream
        .computeBoolSize(4, deleted_);
    }
    if (permissions_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(5, permissions_);
    }
    if (until_ != 0L) {
      size += CodedOutputStream
        .computeInt64Size(6, until_);
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  /**
   * Compares all six field values and the unknown fields; an object of another type falls back to
   * super.equals.
   */
  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof GroupMemberPermission)) {
      return super.equals(obj);
    }
    GroupMemberPermission other = (GroupMemberPermission) obj;

    return (getGroupId()
        == other.getGroupId())
        && (getUserId()
        == other.getUserId())
        && (getUpdateTime()
        == other.getUpdateTime())
        && (getDeleted()
        == other.getDeleted())
        && (getPermissions()
        == other.getPermissions())
        && (getUntil()
        == other.getUntil())
        && unknownFields.equals(other.unknownFields);
  }

  /**
   * Cached in memoizedHashCode, where 0 means not yet computed, so a hash that works out to 0 is
   * computed again on each call. Each field mixes in its field number before its value, so equal
   * values in different fields give different hashes.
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
    hash = (37 * hash) + USER_ID_FIELD_NUMBER;
    hash = (53 * hash) + getUserId();
    hash = (37 * hash) + UPDATE_TIME_FIELD_NUMBER;
    // Longs and booleans go through Internal.hashLong and Internal.hashBoolean to fold them into
    // an int.
    hash = (53 * hash) + Internal.hashLong(
        getUpdateTime());
    hash = (37 * hash) + DELETED_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashBoolean(
        getDeleted());
    hash = (37 * hash) + PERMISSIONS_FIELD_NUMBER;
    hash = (53 * hash) + getPermissions();
    hash = (37 * hash) + UNTIL_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        getUntil());
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Each parseFrom overload hands its input to PARSER, and the overloads that take a registry pass
   * it on.
   */
  public static GroupMemberPermission parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static GroupMemberPermission parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static GroupMemberPermission parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static GroupMemberPermission parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static GroupMemberPermission parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static GroupMemberPermission parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  /**
   * Stream overloads go through parseWithIOException, which rethrows an underlying IOException as
   * itself instead of leaving it wrapped.
   */
  public static GroupMemberPermission parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static GroupMemberPermission parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix first and parses only that many bytes, so several messages can
   * share one stream; it returns null if the stream is already at its end.
   */
  public static GroupMemberPermission parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static GroupMemberPermission parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static GroupMemberPermission parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static GroupMemberPermission parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  /**
   * Starts from the default instance, whose toBuilder returns an empty Builder.
   */
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  /**
   * Copies only the prototype's non-zero fields and its unknown fields into a fresh builder.
   */
  public static Builder newBuilder(GroupMemberPermission prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  /**
   * The default instance skips mergeFrom because every field already matches a new Builder's zero
   * values.
   */
  @Override
  public Builder toBuilder() {
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  /**
   * Creates a builder tied to a parent builder, which onChanged notifies when this one is edited.
   */
  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Mutable holder for the six fields; setters and clears return this for chaining and call
   * onChanged, and build or buildPartial copy the values into a new message.
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      GroupMemberPermissionOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return DeviceMessageDescriptors.internal_static_im_GroupMemberPermission_descriptor;
    }

    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return DeviceMessageDescriptors.internal_static_im_GroupMemberPermission_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              GroupMemberPermission.class, Builder.class);
    }

    // Construct using GroupMemberPermission.newBuilder()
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
     * Resets the unknown fields through super.clear and every field to its zero default.
     */
    @Override
    public Builder clear() {
      super.clear();
      groupId_ = 0;

      userId_ = 0;

      updateTime_ = 0L;

      deleted_ = false;

      permissions_ = 0;

      until_ = 0L;

      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return DeviceMessageDescriptors.internal_static_im_GroupMemberPermission_descriptor;
    }

    @Override
    public GroupMemberPermission getDefaultInstanceForType() {
      return GroupMemberPermission.getDefaultInstance();
    }

    /**
     * Both isInitialized checks in this class return true, so build does not throw for this type.
     */
    @Override
    public GroupMemberPermission build() {
      GroupMemberPermission result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    /**
     * Copies field values into a new message without checks; later builder edits don't reach the
     * returned message because the fields are primitives.
     */
    @Override
    public GroupMemberPermission buildPartial() {
      GroupMemberPermission result = new GroupMemberPermission(this);
      result.groupId_ = groupId_;
      result.userId_ = userId_;
      result.updateTime_ = updateTime_;
      result.deleted_ = deleted_;
      result.permissions_ = permissions_;
      result.until_ = until_;
      onBuilt();
      return result;
    }

    @Override
    public Builder clone() {
      return super.clone();
    }
    /**
     * These reflection overrides only narrow the return type to Builder, and their behavior comes
     * from the base class.
     */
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
     * Uses the typed merge for this message type and the reflection-based base merge for any
     * other.
     */
    @Override
    public Builder mergeFrom(com.google.protobuf.Message other) {
      if (other instanceof GroupMemberPermission) {
        return mergeFrom((GroupMemberPermission)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    /**
     * Proto3 merge copies a field only when it is non-zero in other, so a 0 or false there leaves
     * this builder's value as it is; for example, merging groupId 0 into a builder holding 7 keeps
     * 7. Merging the default instance returns at once.
     */
    public Builder mergeFrom(GroupMemberPermission other) {
      if (other == GroupMemberPermission.getDefaultInstance()) return this;
      if (other.getGroupId() != 0) {
        setGroupId(other.getGroupId());
      }
      if (other.getUserId() != 0) {
        setUserId(other.getUserId());
      }
      if (other.getUpdateTime() != 0L) {
        setUpdateTime(other.getUpdateTime());
      }
      if (other.getDeleted() != false) {
        setDeleted(other.getDeleted());
      }
      if (other.getPermissions() != 0) {
        setPermissions(other.getPermissions());
      }
      if (other.getUntil() != 0L) {
        setUntil(other.getUntil());
      }
      // Unknown fields are merged into the builder's set, not replaced.
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    /**
     * Parses into a temporary message and merges it. When parsing fails, the fields read before
     * the error are still merged in the finally block before the exception is rethrown, with any
     * wrapped IOException unwrapped.
     */
    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      GroupMemberPermission parsedMessage = null;
      try {
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (GroupMemberPermission) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }

    /**
     * Builder copies of the message fields start at zero; setters accept any value, and a value of
     * 0 or false is left out on the wire.
     */
    private int groupId_ ;
    public int getGroupId() {
      return groupId_;
    }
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

    private int userId_ ;
    public int getUserId() {
      return userId_;
    }
    public Builder setUserId(int value) {
      
      userId_ = value;
      onChanged();
      return this;
    }
    public Builder clearUserId() {
      
      userId_ = 0;
      onChanged();
      return this;
    }

    private long updateTime_ ;
    public long getUpdateTime() {
      return updateTime_;
    }
    public Builder setUpdateTime(long value) {
      
      updateTime_ = value;
      onChanged();
      return this;
    }
    public Builder clearUpdateTime() {
      
      updateTime_ = 0L;
      onChanged();
      return this;
    }

    private boolean deleted_ ;
    public boolean getDeleted() {
      return deleted_;
    }
    public Builder setDeleted(boolean value) {
      
      deleted_ = value;
      onChanged();
      return this;
    }
    public Builder clearDeleted() {
      
      deleted_ = false;
      onChanged();
      return this;
    }

    private int permissions_ ;
    public int getPermissions() {
      return permissions_;
    }
    public Builder setPermissions(int value) {
      
      permissions_ = value;
      onChanged();
      return this;
    }
    public Builder clearPermissions() {
      
      permissions_ = 0;
      onChanged();
      return this;
    }

    private long until_ ;
    public long getUntil() {
      return until_;
    }
    public Builder setUntil(long value) {
      
      until_ = value;
      onChanged();
      return this;
    }
    public Builder clearUntil() {
      
      until_ = 0L;
      onChanged();
      return this;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Replaces the unknown fields through the proto3 variant of the base setter.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }

  }

  /**
   * Shared all-default message, returned by getDefaultInstance and used by newBuilder, toBuilder
   * and the shortcut in mergeFrom.
   */
  private static final GroupMemberPermission DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new GroupMemberPermission();
  }

  public static GroupMemberPermission getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Parser used by every parseFrom overload; it runs the stream constructor, which throws with the
   * partial message attached on bad input.
   */
  private static final Parser<GroupMemberPermission>
      PARSER = new AbstractParser<GroupMemberPermission>() {
    @Override
    public GroupMemberPermission parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return new GroupMemberPermission(input, extensionRegistry);
    }
  };

  public static Parser<GroupMemberPermission> parser() {
    return PARSER;
  }

  @Override
  public Parser<GroupMemberPermission> getParserForType() {
    return PARSER;
  }

  @Override
  public GroupMemberPermission getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
