/*
 * Holds one group-permission change request as an immutable message, with a mutable Builder that
 * creates it and a parser that rebuilds it from the protobuf wire format. Callers set the group,
 * the target user, a grant-or-revoke flag, a duration and a permission set, carried both as a
 * plain int and as a nested BitMap message, then call build(). writeTo and getSerializedSize skip
 * fields at their default values, and the parsing constructor fills the same fields from a
 * tag-driven loop. Fields the parser does not know are kept and written back out, so they survive
 * a round trip. Size and hash are cached after the first call, which is only sound because a built
 * instance never changes.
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
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import im.BitMap;
import im.BitMapOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * <pre>
 * 群管理权限更改请求。
 * </pre>
 *
 * Protobuf type {@code im.group.UpdateMemberPermissionReq}
 */
public final class UpdateMemberPermissionReq extends
        GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:im.group.UpdateMemberPermissionReq)
        UpdateMemberPermissionReqOrBuilder {
    private static final long serialVersionUID = 0L;
    // Use UpdateMemberPermissionReq.newBuilder() to construct.
    private UpdateMemberPermissionReq(GeneratedMessageV3.Builder<?> builder) {
        // Used only by Builder.buildPartial, which copies each field into the new instance after
        // this call returns.
        super(builder);
    }

    /**
     * Every scalar starts at its proto3 default, and permissionsBitmap_ stays null, which means
     * "absent". Both DEFAULT_INSTANCE and the parsing constructor start from this state.
     */
    private UpdateMemberPermissionReq() {
        groupId_ = 0;
        targetUid_ = 0;
        delete_ = false;
        permissions_ = 0;
        duration_ = 0L;
    }

    /**
     * Returns the fields read from the wire whose numbers this message does not declare; writeTo,
     * equals and hashCode all include them.
     */
    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    private UpdateMemberPermissionReq(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Starts from the defaults, so any field missing from the input keeps its default value.
        this();
        // A null registry fails at once, before any input is read.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Collects unrecognized fields while reading; it is built into this.unknownFields in the
        // finally block.
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            // Reads one tag per pass until end of input or an end-group tag. A tag is the field
            // number shifted left by three, or-ed with the wire type.
            while (!done) {
                int tag = input.readTag();
                switch (tag) {
                    // readTag returns 0 at end of input, which ends the loop normally.
                    case 0:
                        done = true;
                        break;
                    // Tag 8 is field 1 (1 << 3) with wire type 0, a varint.
                    case 8: {

                        groupId_ = input.readInt32();
                        break;
                    }
                    // Tag 16 is field 2, a varint.
                    case 16: {

                        targetUid_ = input.readInt32();
                        break;
                    }
                    // Tag 24 is field 3, a varint read as a boolean.
                    case 24: {

                        delete_ = input.readBool();
                        break;
                    }
                    // Tag 32 is field 4, a varint.
                    case 32: {

                        permissions_ = input.readInt32();
                        break;
                    }
                    // Tag 40 is field 5, a 64-bit varint.
                    case 40: {

                        duration_ = input.readInt64();
                        break;
                    }
                    // Tag 50 is (6 << 3) | 2, a length-delimited nested message. If field 6
                    // appears more than once, each later copy is merged into the earlier one
                    // instead of replacing it, as protobuf requires for repeated occurrences of a
                    // message field.
                    case 50: {
                        BitMap.Builder subBuilder = null;
                        if (permissionsBitmap_ != null) {
                            subBuilder = permissionsBitmap_.toBuilder();
                        }
                        permissionsBitmap_ = input.readMessage(
                                BitMap.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(permissionsBitmap_);
                            permissionsBitmap_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    // Any other tag is stored as an unknown field. parseUnknownFieldProto3 returns
                    // false on an end-group tag, which stops the loop.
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
            // Attaches the partly filled message to the exception, so Builder.mergeFrom can still
            // merge what was read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Low-level read errors are wrapped the same way, so callers get one exception type
            // that carries the partial message.
            throw new InvalidProtocolBufferException(e)
                    .setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike, so even a partial message ends up with a built
            // unknown-field set.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        // The descriptor is what reflective access and the field accessor table use to map field
        // numbers to these getters.
        return GroupProtoDescriptors.internal_static_im_group_UpdateMemberPermissionReq_descriptor;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable
    internalGetFieldAccessorTable() {
        // Binds the descriptor's fields to this class and its Builder for reflection-based get and
        // set. The binding is set up on first use.
        return GroupProtoDescriptors.internal_static_im_group_UpdateMemberPermissionReq_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        UpdateMemberPermissionReq.class, UpdateMemberPermissionReq.Builder.class);
    }

    /**
     * The field-number constants match the numbers used in the parse switch and in writeTo, and
     * hashCode mixes them in.
     */
    public static final int GROUP_ID_FIELD_NUMBER = 1;
    private int groupId_;

    /**
     * <pre>
     * 群id，表示对哪个群操作。
     * </pre>
     *
     * <code>int32 group_id = 1;</code>
     */
    @Override
    public int getGroupId() {
        return groupId_;
    }

    public static final int TARGET_UID_FIELD_NUMBER = 2;
    private int targetUid_;

    /**
     * <pre>
     * 被操作对象的uid。
     * </pre>
     *
     * <code>int32 target_uid = 2;</code>
     */
    @Override
    public int getTargetUid() {
        return targetUid_;
    }

    public static final int DELETE_FIELD_NUMBER = 3;
    private boolean delete_;

    /**
     * <pre>
     * 如果为true，则收回该操作对象的群管理权限，否则赋予其群管理权限。
     * </pre>
     *
     * <code>bool delete = 3;</code>
     */
    @Override
    public boolean getDelete() {
        return delete_;
    }

    public static final int PERMISSIONS_FIELD_NUMBER = 4;
    private int permissions_;

    /**
     * <pre>
     * 具体的权限类型集合。
     * </pre>
     *
     * <code>int32 permissions = 4 [deprecated = true];</code>
     *
     * @deprecated im.group.UpdateMemberPermissionReq.permissions is deprecated.
     */
    @Override
    @Deprecated
    public int getPermissions() {
        return permissions_;
    }

    public static final int DURATION_FIELD_NUMBER = 5;
    private long duration_;

    /**
     * <pre>
     * 所指定权限的生效时长。
     * </pre>
     *
     * <code>int64 duration = 5;</code>
     */
    @Override
    public long getDuration() {
        return duration_;
    }

    public static final int PERMISSIONS_BITMAP_FIELD_NUMBER = 6;
    private BitMap permissionsBitmap_;

    /**
     * <pre>
     * 具体的权限类型集合。
     * </pre>
     *
     * <code>.im.BitMap permissions_bitmap = 6;</code>
     */
    @Override
    public boolean hasPermissionsBitmap() {
        // Only the message field tracks presence. Scalars cannot tell "unset" from "set to 0 or
        // false".
        return permissionsBitmap_ != null;
    }

    /**
     * <pre>
     * 具体的权限类型集合。
     * </pre>
     *
     * <code>.im.BitMap permissions_bitmap = 6;</code>
     */
    @Override
    public BitMap getPermissionsBitmap() {
        // Never returns null. When the field is absent, callers get BitMap's shared default
        // instance, so use hasPermissionsBitmap to tell absence from an empty BitMap.
        return permissionsBitmap_ == null ? BitMap.getDefaultInstance() : permissionsBitmap_;
    }

    /**
     * <pre>
     * 具体的权限类型集合。
     * </pre>
     *
     * <code>.im.BitMap permissions_bitmap = 6;</code>
     */
    @Override
    public BitMapOrBuilder getPermissionsBitmapOrBuilder() {
        return getPermissionsBitmap();
    }

    /**
     * Caches isInitialized: -1 means not yet computed, 0 means false, 1 means true. With no
     * required fields, the first check always stores 1.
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
        // Writes fields in ascending field-number order and leaves out every field at its default.
        // For example, a message with only groupId = 7 serializes to the two bytes 0x08 0x07.
        if (groupId_ != 0) {
            output.writeInt32(1, groupId_);
        }
        if (targetUid_ != 0) {
            output.writeInt32(2, targetUid_);
        }
        if (delete_ != false) {
            output.writeBool(3, delete_);
        }
        if (permissions_ != 0) {
            output.writeInt32(4, permissions_);
        }
        if (duration_ != 0L) {
            output.writeInt64(5, duration_);
        }
        // The nested message is written length-prefixed whenever it is present, even if it equals
        // BitMap's default instance.
        if (permissionsBitmap_ != null) {
            output.writeMessage(6, getPermissionsBitmap());
        }
        // Unknown fields come last, after all known fields.
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize starts at -1 and is filled once. The cached value stays correct because a
        // built message never changes.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        // Each term is tag size plus value size. groupId = 7 adds 2 bytes, but a negative int32 is
        // sign-extended to a 10-byte varint and costs 11 bytes.
        if (groupId_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(1, groupId_);
        }
        if (targetUid_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(2, targetUid_);
        }
        if (delete_ != false) {
            size += CodedOutputStream
                    .computeBoolSize(3, delete_);
        }
        if (permissions_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(4, permissions_);
        }
        if (duration_ != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(5, duration_);
        }
        if (permissionsBitmap_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(6, getPermissionsBitmap());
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
        if (!(obj instanceof UpdateMemberPermissionReq)) {
            // Objects of another type are handed to the base class comparison rather than answered
            // false here.
            return super.equals(obj);
        }
        UpdateMemberPermissionReq other = (UpdateMemberPermissionReq) obj;

        if (getGroupId()
                != other.getGroupId()) return false;
        if (getTargetUid()
                != other.getTargetUid()) return false;
        if (getDelete()
                != other.getDelete()) return false;
        if (getPermissions()
                != other.getPermissions()) return false;
        if (getDuration()
                != other.getDuration()) return false;
        // Presence of the bitmap is compared before its contents, so an absent bitmap never equals
        // an explicitly set empty one.
        if (hasPermissionsBitmap() != other.hasPermissionsBitmap()) return false;
        if (hasPermissionsBitmap()) {
            if (!getPermissionsBitmap()
                    .equals(other.getPermissionsBitmap())) return false;
        }
        // Two messages with the same known fields but different unknown fields are not equal.
        if (!unknownFields.equals(other.unknownFields)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Zero marks "not yet computed". A hash that truly comes out as 0 is recomputed on every
        // call, with the same result.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Mixes the descriptor, then each field number and value, with fixed multipliers. The
        // bitmap is mixed in only when present, so the hash stays consistent with equals.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + GROUP_ID_FIELD_NUMBER;
        hash = (53 * hash) + getGroupId();
        hash = (37 * hash) + TARGET_UID_FIELD_NUMBER;
        hash = (53 * hash) + getTargetUid();
        hash = (37 * hash) + DELETE_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getDelete());
        hash = (37 * hash) + PERMISSIONS_FIELD_NUMBER;
        hash = (53 * hash) + getPermissions();
        hash = (37 * hash) + DURATION_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
                getDuration());
        if (hasPermissionsBitmap()) {
            hash = (37 * hash) + PERMISSIONS_BITMAP_FIELD_NUMBER;
            hash = (53 * hash) + getPermissionsBitmap().hashCode();
        }
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static UpdateMemberPermissionReq parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        // Every parseFrom overload hands off to PARSER, which runs the parsing constructor above.
        // In-memory sources report malformed input as InvalidProtocolBufferException.
        return PARSER.parseFrom(data);
    }

    public static UpdateMemberPermissionReq parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static UpdateMemberPermissionReq parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static UpdateMemberPermissionReq parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static UpdateMemberPermissionReq parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static UpdateMemberPermissionReq parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static UpdateMemberPermissionReq parseFrom(InputStream input)
            throws IOException {
        // Stream sources go through parseWithIOException, so plain I/O failures reach the caller
        // as IOException rather than wrapped.
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static UpdateMemberPermissionReq parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static UpdateMemberPermissionReq parseDelimitedFrom(InputStream input)
            throws IOException {
        // Reads a varint length prefix, then exactly that many bytes. Returns null if the stream
        // is already at its end before the prefix, which lets callers read a sequence of messages
        // until null.
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static UpdateMemberPermissionReq parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static UpdateMemberPermissionReq parseFrom(
            CodedInputStream input)
            throws IOException {
        // For a CodedInputStream the caller controls position and limits, and parsing continues
        // from wherever the stream currently is.
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static UpdateMemberPermissionReq parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        // Needed by the Message interface for creating builders of this type; it gives the same
        // result as the static newBuilder().
        return newBuilder();
    }

    public static Builder newBuilder() {
        // Starts from the default instance, which toBuilder turns into a fresh empty Builder
        // without any merge.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(UpdateMemberPermissionReq prototype) {
        // Because the starting builder is empty, merging the prototype gives a builder holding a
        // copy of its values.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // Skips the merge for the shared default instance, since merging it would change nothing.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            GeneratedMessageV3.BuilderParent parent) {
        // The parent is notified through onChanged when this nested builder is edited inside an
        // enclosing builder.
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * <pre>
     * 群管理权限更改请求。
     * </pre>
     *
     * Protobuf type {@code im.group.UpdateMemberPermissionReq}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:im.group.UpdateMemberPermissionReq)
            UpdateMemberPermissionReqOrBuilder {
        /**
         * Mutable counterpart of the message. It holds the bitmap either as a plain BitMap in
         * permissionsBitmap_ or inside permissionsBitmapBuilder_, never both at once.
         */
        public static final Descriptors.Descriptor
        getDescriptor() {
            return GroupProtoDescriptors.internal_static_im_group_UpdateMemberPermissionReq_descriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
            return GroupProtoDescriptors.internal_static_im_group_UpdateMemberPermissionReq_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            UpdateMemberPermissionReq.class, Builder.class);
        }

        // Construct using im.group.UpdateMemberPermissionReq.newBuilder()
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                GeneratedMessageV3.BuilderParent parent) {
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
            // Resets the base state first, then each field to its default, and drops any nested
            // bitmap builder, so later edits start from a plain, absent bitmap.
            super.clear();
            groupId_ = 0;

            targetUid_ = 0;

            delete_ = false;

            permissions_ = 0;

            duration_ = 0L;

            if (permissionsBitmapBuilder_ == null) {
                permissionsBitmap_ = null;
            } else {
                permissionsBitmap_ = null;
                permissionsBitmapBuilder_ = null;
            }
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return GroupProtoDescriptors.internal_static_im_group_UpdateMemberPermissionReq_descriptor;
        }

        @Override
        public UpdateMemberPermissionReq getDefaultInstanceForType() {
            // Gives the same shared instance as UpdateMemberPermissionReq.getDefaultInstance().
            return UpdateMemberPermissionReq.getDefaultInstance();
        }

        @Override
        public UpdateMemberPermissionReq build() {
            // isInitialized is always true for this message, so build never throws here and only
            // adds that check on top of buildPartial.
            UpdateMemberPermissionReq result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public UpdateMemberPermissionReq buildPartial() {
            // Copies every field into a new message. When a nested builder is active, its current
            // state is built into a BitMap, so the result does not change with later edits to this
            // builder.
            UpdateMemberPermissionReq result = new UpdateMemberPermissionReq(this);
            result.groupId_ = groupId_;
            result.targetUid_ = targetUid_;
            result.delete_ = delete_;
            result.permissions_ = permissions_;
            result.duration_ = duration_;
            if (permissionsBitmapBuilder_ == null) {
                result.permissionsBitmap_ = permissionsBitmap_;
            } else {
                result.permissionsBitmap_ = permissionsBitmapBuilder_.build();
            }
            // Tells the base builder a message was built from it, which affects how later changes
            // are reported to a parent.
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            // Returns a new Builder holding the same field values as this one.
            return super.clone();
        }

        @Override
        public Builder setField(
                Descriptors.FieldDescriptor field,
                Object value) {
            // These reflective setters only narrow the return type to Builder. Field lookup and
            // type checks happen in the base class using the descriptor.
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
            // A message of this exact type takes the typed merge below. Any other Message goes
            // through the base class's descriptor-driven merge.
            if (other instanceof UpdateMemberPermissionReq) {
                return mergeFrom((UpdateMemberPermissionReq) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(UpdateMemberPermissionReq other) {
            // Merging the default instance would change nothing, so it returns at once.
            if (other == UpdateMemberPermissionReq.getDefaultInstance()) return this;
            // Proto3 merge rule: a scalar is copied only when the source value is non-default, so
            // a merge can never reset a field to 0 or false. For example, merging groupId 0,
            // targetUid 9 into groupId 5, targetUid 2 gives groupId 5, targetUid 9.
            if (other.getGroupId() != 0) {
                setGroupId(other.getGroupId());
            }
            if (other.getTargetUid() != 0) {
                setTargetUid(other.getTargetUid());
            }
            if (other.getDelete() != false) {
                setDelete(other.getDelete());
            }
            if (other.getPermissions() != 0) {
                setPermissions(other.getPermissions());
            }
            if (other.getDuration() != 0L) {
                setDuration(other.getDuration());
            }
            // The bitmap is merged field by field into any existing one rather than replacing it.
            if (other.hasPermissionsBitmap()) {
                mergePermissionsBitmap(other.getPermissionsBitmap());
            }
            // Unknown fields are also carried over, then onChanged notifies any parent builder
            // once for the whole merge.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // No field is required, so a builder is always ready to build.
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            // Whatever was parsed, even before a failure, is merged in the finally block. So after
            // an exception this builder may already hold the fields read up to the error.
            UpdateMemberPermissionReq parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (UpdateMemberPermissionReq) e.getUnfinishedMessage();
                // Gives back the original IOException when the parse failure came from the stream
                // itself, rather than the protobuf wrapper.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Builder-side copy of the group id. It starts at 0 and is copied into the message by
         * buildPartial.
         */
        private int groupId_;

        /**
         * <pre>
         * 群id，表示对哪个群操作。
         * </pre>
         *
         * <code>int32 group_id = 1;</code>
         */
        @Override
        public int getGroupId() {
            return groupId_;
        }

        /**
         * <pre>
         * 群id，表示对哪个群操作。
         * </pre>
         *
         * <code>int32 group_id = 1;</code>
         */
        public Builder setGroupId(int value) {

            // Accepts any int value without checking it. onChanged notifies a parent builder when
            // this builder is nested.
            groupId_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * 群id，表示对哪个群操作。
         * </pre>
         *
         * <code>int32 group_id = 1;</code>
         */
        public Builder clearGroupId() {

            // Restores the default 0, which writeTo then leaves out of the output entirely.
            groupId_ = 0;
            onChanged();
            return this;
        }

        private int targetUid_;

        /**
         * <pre>
         * 被操作对象的uid。
         * </pre>
         *
         * <code>int32 target_uid = 2;</code>
         */
        @Override
        public int getTargetUid() {
            return targetUid_;
        }

        /**
         * <pre>
         * 被操作对象的uid。
         * </pre>
         *
         * <code>int32 target_uid = 2;</code>
         */
        public Builder setTargetUid(int value) {

            // No range check. Negative values are allowed but cost 10 bytes on the wire.
            targetUid_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * 被操作对象的uid。
         * </pre>
         *
         * <code>int32 target_uid = 2;</code>
         */
        public Builder clearTargetUid() {

            targetUid_ = 0;
            onChanged();
            return this;
        }

        private boolean delete_;

        /**
         * <pre>
         * 如果为true，则收回该操作对象的群管理权限，否则赋予其群管理权限。
         * </pre>
         *
         * <code>bool delete = 3;</code>
         */
        @Override
        public boolean getDelete() {
            return delete_;
        }

        /**
         * <pre>
         * 如果为true，则收回该操作对象的群管理权限，否则赋予其群管理权限。
         * </pre>
         *
         * <code>bool delete = 3;</code>
         */
        public Builder setDelete(boolean value) {

            // Setting false makes this field look exactly the same as never having set it, both on
            // the wire and in merges.
            delete_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * 如果为true，则收回该操作对象的群管理权限，否则赋予其群管理权限。
         * </pre>
         *
         * <code>bool delete = 3;</code>
         */
        public Builder clearDelete() {

            delete_ = false;
            onChanged();
            return this;
        }

        private int permissions_;

        /**
         * <pre>
         * 具体的权限类型集合。
         * </pre>
         *
         * <code>int32 permissions = 4 [deprecated = true];</code>
         *
         * @deprecated im.group.UpdateMemberPermissionReq.permissions is deprecated.
         */
        @Override
        @Deprecated
        public int getPermissions() {
            return permissions_;
        }

        /**
         * <pre>
         * 具体的权限类型集合。
         * </pre>
         *
         * <code>int32 permissions = 4 [deprecated = true];</code>
         *
         * @deprecated im.group.UpdateMemberPermissionReq.permissions is deprecated.
         */
        @Deprecated
        public Builder setPermissions(int value) {

            // Stored and serialized independently of the bitmap field; nothing here keeps the two
            // permission representations in agreement.
            permissions_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * 具体的权限类型集合。
         * </pre>
         *
         * <code>int32 permissions = 4 [deprecated = true];</code>
         *
         * @deprecated im.group.UpdateMemberPermissionReq.permissions is deprecated.
         */
        @Deprecated
        public Builder clearPermissions() {

            permissions_ = 0;
            onChanged();
            return this;
        }

        private long duration_;

        /**
         * <pre>
         * 所指定权限的生效时长。
         * </pre>
         *
         * <code>int64 duration = 5;</code>
         */
        @Override
        public long getDuration() {
            return duration_;
        }

        /**
         * <pre>
         * 所指定权限的生效时长。
         * </pre>
         *
         * <code>int64 duration = 5;</code>
         */
        public Builder setDuration(long value) {

            // The unit is whatever the receiver expects; this builder only stores the value. A
            // value of 0 is not written to the wire.
            duration_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * 所指定权限的生效时长。
         * </pre>
         *
         * <code>int64 duration = 5;</code>
         */
        public Builder clearDuration() {

            duration_ = 0L;
            onChanged();
            return this;
        }

        /**
         * Plain storage for the bitmap, used until getPermissionsBitmapFieldBuilder moves it into
         * permissionsBitmapBuilder_ and sets this to null.
         */
        private BitMap permissionsBitmap_ = null;
        private SingleFieldBuilderV3<
                BitMap, BitMap.Builder, BitMapOrBuilder> permissionsBitmapBuilder_;

        /**
         * <pre>
         * 具体的权限类型集合。
         * </pre>
         *
         * <code>.im.BitMap permissions_bitmap = 6;</code>
         */
        @Override
        public boolean hasPermissionsBitmap() {
            // Present if either storage form holds a value, so calling getPermissionsBitmapBuilder
            // alone is enough to make the field present.
            return permissionsBitmapBuilder_ != null || permissionsBitmap_ != null;
        }

        /**
         * <pre>
         * 具体的权限类型集合。
         * </pre>
         *
         * <code>.im.BitMap permissions_bitmap = 6;</code>
         */
        @Override
        public BitMap getPermissionsBitmap() {
            // Reads from whichever storage form is active and falls back to BitMap's default
            // instance, so the result is never null.
            if (permissionsBitmapBuilder_ == null) {
                return permissionsBitmap_ == null ? BitMap.getDefaultInstance() : permissionsBitmap_;
            } else {
                return permissionsBitmapBuilder_.getMessage();
            }
        }

        /**
         * <pre>
         * 具体的权限类型集合。
         * </pre>
         *
         * <code>.im.BitMap permissions_bitmap = 6;</code>
         */
        public Builder setPermissionsBitmap(BitMap value) {
            // The null check guards only the plain storage path. When a nested builder is active,
            // the value is handed straight to it.
            if (permissionsBitmapBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                permissionsBitmap_ = value;
                onChanged();
            } else {
                permissionsBitmapBuilder_.setMessage(value);
            }

            return this;
        }

        /**
         * <pre>
         * 具体的权限类型集合。
         * </pre>
         *
         * <code>.im.BitMap permissions_bitmap = 6;</code>
         */
        public Builder setPermissionsBitmap(
                BitMap.Builder builderForValue) {
            if (permissionsBitmapBuilder_ == null) {
                // Builds a snapshot of the given builder now, so later edits to builderForValue do
                // not reach this message.
                permissionsBitmap_ = builderForValue.build();
                onChanged();
            } else {
                permissionsBitmapBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * <pre>
         * 具体的权限类型集合。
         * </pre>
         *
         * <code>.im.BitMap permissions_bitmap = 6;</code>
         */
        public Builder mergePermissionsBitmap(BitMap value) {
            // If a bitmap is already set, the new value is merged into it through a fresh BitMap
            // builder. Otherwise the given value is adopted as it is.
            if (permissionsBitmapBuilder_ == null) {
                if (permissionsBitmap_ != null) {
                    permissionsBitmap_ =
                            BitMap.newBuilder(permissionsBitmap_).mergeFrom(value).buildPartial();
                } else {
                    permissionsBitmap_ = value;
                }
                onChanged();
            } else {
                permissionsBitmapBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * <pre>
         * 具体的权限类型集合。
         * </pre>
         *
         * <code>.im.BitMap permissions_bitmap = 6;</code>
         */
        public Builder clearPermissionsBitmap() {
            // Both branches end with the bitmap absent. In builder mode the nested builder is
            // dropped as well, so storage returns to the plain form.
            if (permissionsBitmapBuilder_ == null) {
                permissionsBitmap_ = null;
                onChanged();
            } else {
                permissionsBitmap_ = null;
                permissionsBitmapBuilder_ = null;
            }

            return this;
        }

        /**
         * <pre>
         * 具体的权限类型集合。
         * </pre>
         *
         * <code>.im.BitMap permissions_bitmap = 6;</code>
         */
        public BitMap.Builder getPermissionsBitmapBuilder() {

            // Switches to builder mode and returns a live builder: edits made through it show up
            // in this builder's later getPermissionsBitmap and buildPartial calls.
            onChanged();
            return getPermissionsBitmapFieldBuilder().getBuilder();
        }

        /**
         * <pre>
         * 具体的权限类型集合。
         * </pre>
         *
         * <code>.im.BitMap permissions_bitmap = 6;</code>
         */
        @Override
        public BitMapOrBuilder getPermissionsBitmapOrBuilder() {
            // Gives a read-only view without switching to builder mode, unlike
            // getPermissionsBitmapBuilder.
            if (permissionsBitmapBuilder_ != null) {
                return permissionsBitmapBuilder_.getMessageOrBuilder();
            } else {
                return permissionsBitmap_ == null ?
                        BitMap.getDefaultInstance() : permissionsBitmap_;
            }
        }

        /**
         * <pre>
         * 具体的权限类型集合。
         * </pre>
         *
         * <code>.im.BitMap permissions_bitmap = 6;</code>
         */
        private SingleFieldBuilderV3<
                BitMap, BitMap.Builder, BitMapOrBuilder>
        getPermissionsBitmapFieldBuilder() {
            // Creates the nested builder on first use, seeded with the current value, or the
            // default instance if unset. It then clears the plain reference so only one storage
            // form is live.
            if (permissionsBitmapBuilder_ == null) {
                permissionsBitmapBuilder_ = new SingleFieldBuilderV3<>(
                        getPermissionsBitmap(),
                        getParentForChildren(),
                        isClean());
                permissionsBitmap_ = null;
            }
            return permissionsBitmapBuilder_;
        }

        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Uses the proto3 variant of the base setter for replacing the unknown-field set.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Adds the given unknown fields to those the builder already holds, rather than
            // replacing them.
            return super.mergeUnknownFields(unknownFields);
        }


        // @@protoc_insertion_point(builder_scope:im.group.UpdateMemberPermissionReq)
    }

    // @@protoc_insertion_point(class_scope:im.group.UpdateMemberPermissionReq)
    private static final UpdateMemberPermissionReq DEFAULT_INSTANCE;

    static {
        // Built once at class load with all fields at their defaults. It is shared by newBuilder,
        // getDefaultInstance and the bitmap-absent checks in merges.
        DEFAULT_INSTANCE = new UpdateMemberPermissionReq();
    }

    public static UpdateMemberPermissionReq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Each parse constructs a new message through the stream constructor. Builder.mergeFrom uses
     * parsePartialFrom so that partial results on failure reach the caller.
     */
    private static final Parser<UpdateMemberPermissionReq>
            PARSER = new AbstractParser<UpdateMemberPermissionReq>() {
        @Override
        public UpdateMemberPermissionReq parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new UpdateMemberPermissionReq(input, extensionRegistry);
        }
    };

    public static Parser<UpdateMemberPermissionReq> parser() {
        // Exposes the same shared parser that every static parseFrom overload uses.
        return PARSER;
    }

    @Override
    public Parser<UpdateMemberPermissionReq> getParserForType() {
        // Instance access to the shared PARSER, used through the Message interface.
        return PARSER;
    }

    @Override
    public UpdateMemberPermissionReq getDefaultInstanceForType() {
        // Returns the shared all-defaults instance, which the typed mergeFrom compares against by
        // reference.
        return DEFAULT_INSTANCE;
    }

}
