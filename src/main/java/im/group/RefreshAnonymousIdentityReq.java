/*
 * Holds one request to refresh a member's anonymous identity in a group, as a read-only protobuf
 * message with five fields: an int group id, a nickname string, an optional key bundle message, a
 * list of device messages and a force-refresh flag. Bytes become an instance through PARSER, which
 * runs the private stream constructor tag by tag. The writeTo and getSerializedSize methods turn
 * an instance back into bytes, and both skip any field that holds its default. New instances come
 * from the nested Builder, which keeps its own copy of each field and hands them over in
 * buildPartial. The Builder can switch the nested fields to child field builders so they can be
 * edited in place. Size, hash code and the initialized check are cached on the message after their
 * first call.
 */
package im.group;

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
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.nio.ByteBuffer;

/**
 * Protobuf type {@code im.group.RefreshAnonymousIdentityReq}
 */
public final class RefreshAnonymousIdentityReq extends
        GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:im.group.RefreshAnonymousIdentityReq)
        RefreshAnonymousIdentityReqOrBuilder {
private static final long serialVersionUID = 0L;
    private int bitField0_;
    // Use RefreshAnonymousIdentityReq.newBuilder() to construct.
    private RefreshAnonymousIdentityReq(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }
    /**
     * Sets every field to its proto3 default. Both DEFAULT_INSTANCE and the parsing constructor
     * (through this()) start from these values, so any field absent from the input keeps them. The
     * list starts as the shared immutable empty list, which is why parsing must swap in an
     * ArrayList before the first add.
     */
    private RefreshAnonymousIdentityReq() {
        groupId_ = 0;
        nickname_ = "";
        deviceMessages_ = java.util.Collections.emptyList();
        forceRefresh_ = false;
    }

    @Override
            public final UnknownFieldSet
    getUnknownFields() {
        return this.unknownFields;
    }
    /**
     * Reads fields from the stream until the end of input or an end-group tag. A field that
     * appears twice is last-wins for scalars, merged for the key bundle, and appended for the
     * list. Unrecognised tags go into unknownFields so they are written back out unchanged.
     */
    private RefreshAnonymousIdentityReq(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        // A null registry is rejected before any byte is read, so the caller gets a
        // NullPointerException rather than a half-filled message.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Bit 0x00000008 records that deviceMessages_ has been replaced by a fresh ArrayList
        // during this parse. The finally block checks it to decide whether the list must be
        // wrapped read-only.
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // A tag packs the field number and the wire type as number << 3 | type. readTag
                // returns 0 at the end of input, which the case 0 branch turns into loop exit.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // Any tag not listed below lands here, wherever it appears in the switch. The
                    // field is stored in unknownFields, and a false return, as for an end-group
                    // tag, stops the loop.
                    default: {
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    // 8 is 1 << 3 | 0: field 1 (group id) as a varint.
                    case 8: {

                        groupId_ = input.readInt32();
                        break;
                    }
                    // 18 is 2 << 3 | 2: field 2 (nickname), length-delimited.
                    // readStringRequireUtf8 fails with InvalidProtocolBufferException on bytes
                    // that are not valid UTF-8, so a stored nickname is always a decodable String.
                    case 18: {
                        String s = input.readStringRequireUtf8();

                        nickname_ = s;
                        break;
                    }
                    // 26 is 3 << 3 | 2: field 3 (key bundle). If the bundle has already been read
                    // once, the new copy is merged into the old one field by field instead of
                    // replacing it, which follows the protobuf rule for repeated occurrences of a
                    // message field.
                    case 26: {
                        im.UserKeyBundle.Builder subBuilder = null;
                        if (newKeyBundle_ != null) {
                            subBuilder = newKeyBundle_.toBuilder();
                        }
                        newKeyBundle_ = input.readMessage(im.UserKeyBundle.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(newKeyBundle_);
                            newKeyBundle_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    // 34 is 4 << 3 | 2: one device message per occurrence. On the first element
                    // the immutable empty list from the constructor is replaced by an ArrayList,
                    // and the bit is set so later elements reuse that list.
                    case 34: {
                        if (!((mutable_bitField0_ & 0x00000008) != 0)) {
                            deviceMessages_ = new java.util.ArrayList<im.DeviceMessage>();
                            mutable_bitField0_ |= 0x00000008;
                        }
                        deviceMessages_.add(
                                input.readMessage(im.DeviceMessage.parser(), extensionRegistry));
                        break;
                    }
                    // 40 is 5 << 3 | 0: field 5 (force refresh) as a varint bool.
                    case 40: {

                        forceRefresh_ = input.readBool();
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches the fields read so far to the exception, so
            // Builder.mergeFrom(CodedInputStream) can still merge them before it rethrows.
            throw e.setUnfinishedMessage(this);
        } catch (java.io.IOException e) {
            // Any other I/O error is wrapped the same way, so callers see a single exception type
            // with the partial message attached.
            throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike. The list is wrapped read-only and the unknown
            // fields are frozen even when the parse throws, so the unfinished message handed out
            // with the exception cannot be changed either.
            if (((mutable_bitField0_ & 0x00000008) != 0)) {
                deviceMessages_ = java.util.Collections.unmodifiableList(deviceMessages_);
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }
    /**
     * Schema descriptor from GroupProtoDescriptors. hashCode and the reflective accessors use it.
     */
    public static final Descriptors.Descriptor
    getDescriptor() {
        return GroupProtoDescriptors.internal_static_im_group_RefreshAnonymousIdentityReq_descriptor;
    }

    /**
     * Maps descriptor fields to the accessor methods of this class and its Builder. The library's
     * reflective get, set and merge go through this table.
     */
    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        return GroupProtoDescriptors.internal_static_im_group_RefreshAnonymousIdentityReq_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        RefreshAnonymousIdentityReq.class, Builder.class);
    }

    public static final int GROUP_ID_FIELD_NUMBER = 1;
    private int groupId_;
    /**
    * <pre>
    * 群id
    * </pre>
    *
    * <code>int32 group_id = 1;</code>
    */
    @Override
    public int getGroupId() {
        return groupId_;
    }

    public static final int NICKNAME_FIELD_NUMBER = 2;

    /**
     * Holds either a String or a ByteString carrying the same UTF-8 text. Each getter converts on
     * demand and caches the form it returns. The field is volatile so a cached conversion written
     * by one thread is seen whole by others.
     */
    private volatile Object nickname_;
    /**
    * <pre>
    * 用户昵称
    * </pre>
    *
    * <code>string nickname = 2;</code>
    */
    @Override
    public String getNickname() {
        // Decodes a stored ByteString once and keeps the String. A message built from a Builder
        // that used setNicknameBytes starts out holding the ByteString form.
        Object ref = nickname_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            nickname_ = s;
            return s;
        }
    }
    /**
    * <pre>
    * 用户昵称
    * </pre>
    *
    * <code>string nickname = 2;</code>
    */
    @Override
    public ByteString
    getNicknameBytes() {
        // Encodes a stored String once and keeps the bytes. writeTo and getSerializedSize call
        // this to test for emptiness, so after the first serialization the field holds the
        // ByteString form.
        Object ref = nickname_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            nickname_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int NEW_KEY_BUNDLE_FIELD_NUMBER = 3;
    /**
     * Null means the bundle is absent. This is how an unset bundle differs from one that is set to
     * the default UserKeyBundle.
     */
    private im.UserKeyBundle newKeyBundle_;
    /**
    * <pre>
    * 新的用户密钥包
    * </pre>
    *
    * <code>.im.UserKeyBundle new_key_bundle = 3;</code>
    * @return Whether the newKeyBundle field is set.
    */
    @Override
    public boolean hasNewKeyBundle() {
        return newKeyBundle_ != null;
    }
    /**
    * <pre>
    * 新的用户密钥包
    * </pre>
    *
    * <code>.im.UserKeyBundle new_key_bundle = 3;</code>
    * @return The newKeyBundle.
    */
    @Override
    public im.UserKeyBundle getNewKeyBundle() {
        // Never returns null. An absent bundle reads as the default instance, so use
        // hasNewKeyBundle to tell the two cases apart.
        return newKeyBundle_ == null ? im.UserKeyBundle.getDefaultInstance() : newKeyBundle_;
    }
    /**
    * <pre>
    * 新的用户密钥包
    * </pre>
    *
    * <code>.im.UserKeyBundle new_key_bundle = 3;</code>
    */
    @Override
    public im.UserKeyBundleOrBuilder getNewKeyBundleOrBuilder() {
        return getNewKeyBundle();
    }

    public static final int DEVICE_MESSAGES_FIELD_NUMBER = 4;
    /**
     * The list is set by the constructors or by Builder.buildPartial, and the getters below return
     * it directly with no copy.
     */
    private java.util.List<im.DeviceMessage> deviceMessages_;
    /**
    * <pre>
    * 设备消息
    * </pre>
    *
    * <code>repeated .im.DeviceMessage device_messages = 4;</code>
    */
    @Override
    public java.util.List<im.DeviceMessage> getDeviceMessagesList() {
        return deviceMessages_;
    }
    /**
    * <pre>
    * 设备消息
    * </pre>
    *
    * <code>repeated .im.DeviceMessage device_messages = 4;</code>
    */
    @Override
    public java.util.List<? extends im.DeviceMessageOrBuilder>
    getDeviceMessagesOrBuilderList() {
        return deviceMessages_;
    }
    /**
    * <pre>
    * 设备消息
    * </pre>
    *
    * <code>repeated .im.DeviceMessage device_messages = 4;</code>
    */
    @Override
    public int getDeviceMessagesCount() {
        return deviceMessages_.size();
    }
    /**
    * <pre>
    * 设备消息
    * </pre>
    *
    * <code>repeated .im.DeviceMessage device_messages = 4;</code>
    */
    @Override
    public im.DeviceMessage getDeviceMessages(int index) {
        // Uses List.get, so an index outside 0 to count - 1 throws IndexOutOfBoundsException.
        return deviceMessages_.get(index);
    }
    /**
    * <pre>
    * 设备消息
    * </pre>
    *
    * <code>repeated .im.DeviceMessage device_messages = 4;</code>
    */
    @Override
    public im.DeviceMessageOrBuilder getDeviceMessagesOrBuilder(
            int index) {
        return deviceMessages_.get(index);
    }

    public static final int FORCE_REFRESH_FIELD_NUMBER = 5;
    private boolean forceRefresh_;
    /**
    * <pre>
    * 是否强行刷新匿名成员id
    * </pre>
    *
    * <code>bool force_refresh = 5;</code>
    */
    @Override
    public boolean getForceRefresh() {
        return forceRefresh_;
    }

    /**
     * Cache for isInitialized: -1 means not yet computed, 0 means false, 1 means true.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // No field in this message is required, so the check has nothing to test. It caches true
        // on the first call.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws java.io.IOException {
        // Fields are written in field-number order, and each one is skipped while it holds its
        // default. A message with group id 0, an empty nickname, no bundle, no devices and the
        // flag false writes only its unknown fields.
        if (groupId_ != 0) {
            output.writeInt32(1, groupId_);
        }
        if (!getNicknameBytes().isEmpty()) {
            // writeString accepts nickname_ in either its String or its ByteString form. The
            // getNicknameBytes call above has just cached the bytes, so no second encoding is
            // needed.
            GeneratedMessageV3.writeString(output, 2, nickname_);
        }
        if (newKeyBundle_ != null) {
            output.writeMessage(3, getNewKeyBundle());
        }
        for (int i = 0; i < deviceMessages_.size(); i++) {
            output.writeMessage(4, deviceMessages_.get(i));
        }
        if (forceRefresh_ != false) {
            output.writeBool(5, forceRefresh_);
        }
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // -1 marks the size as not yet computed. The field checks below must stay in step with
        // writeTo, because a mismatch would make the cached size disagree with the bytes actually
        // written.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (groupId_ != 0) {
            // A one-byte tag plus the varint. For example, group id 5 adds 2 bytes, while a
            // negative id such as -1 is sign-extended to a 10-byte varint and adds 11.
            size += CodedOutputStream
                    .computeInt32Size(1, groupId_);
        }
        if (!getNicknameBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(2, nickname_);
        }
        if (newKeyBundle_ != null) {
            // Adds the tag, a length varint and the bundle's own serialized size.
            size += CodedOutputStream
                    .computeMessageSize(3, getNewKeyBundle());
        }
        for (int i = 0; i < deviceMessages_.size(); i++) {
            size += CodedOutputStream
                    .computeMessageSize(4, deviceMessages_.get(i));
        }
        if (forceRefresh_ != false) {
            // A one-byte tag plus one byte for the value, so 2 bytes, and only when the flag is
            // true.
            size += CodedOutputStream
                    .computeBoolSize(5, forceRefresh_);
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
        // Objects of other types fall back to the base class comparison instead of returning false
        // at once.
        if (!(obj instanceof im.group.RefreshAnonymousIdentityReq)) {
            return super.equals(obj);
        }
        im.group.RefreshAnonymousIdentityReq other = (im.group.RefreshAnonymousIdentityReq) obj;

        if (!(getGroupId()
                == other.getGroupId())) return false;
        if (!getNickname()
                .equals(other.getNickname())) return false;
        // Presence is compared first, so a message without a bundle is not equal to one holding an
        // empty default bundle.
        if (hasNewKeyBundle() != other.hasNewKeyBundle()) return false;
        if (hasNewKeyBundle()) {
            if (!getNewKeyBundle()
                    .equals(other.getNewKeyBundle())) return false;
        }
        // List equality is ordered: the same device messages in a different order make the
        // messages unequal.
        if (!getDeviceMessagesList()
                .equals(other.getDeviceMessagesList())) return false;
        if (!(getForceRefresh()
                == other.getForceRefresh())) return false;
        // Unknown fields count toward equality, so two messages parsed from inputs that differ
        // only in unrecognised fields are not equal.
        if (!unknownFields.equals(other.unknownFields)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // 0 doubles as "not yet computed". A hash that happens to come out as exactly 0 is simply
        // recomputed on each call, still with the same result.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        // Mixing in the descriptor makes messages of different types with matching values hash
        // apart. Each field's number is mixed in before its value, so equal values in different
        // fields do not cancel.
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + GROUP_ID_FIELD_NUMBER;
        hash = (53 * hash) + getGroupId();
        hash = (37 * hash) + NICKNAME_FIELD_NUMBER;
        hash = (53 * hash) + getNickname().hashCode();
        // The bundle and the list are only mixed in when present or non-empty, in line with equals
        // treating an absent bundle and an empty list as defaults.
        if (hasNewKeyBundle()) {
            hash = (37 * hash) + NEW_KEY_BUNDLE_FIELD_NUMBER;
            hash = (53 * hash) + getNewKeyBundle().hashCode();
        }
        if (getDeviceMessagesCount() > 0) {
            hash = (37 * hash) + DEVICE_MESSAGES_FIELD_NUMBER;
            hash = (53 * hash) + getDeviceMessagesList().hashCode();
        }
        hash = (37 * hash) + FORCE_REFRESH_FIELD_NUMBER;
        hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
                getForceRefresh());
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Every parseFrom overload delegates to PARSER. The byte-based forms report bad input as
     * InvalidProtocolBufferException, while the stream forms also pass through plain IOException.
     */
    public static im.group.RefreshAnonymousIdentityReq parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static im.group.RefreshAnonymousIdentityReq parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static im.group.RefreshAnonymousIdentityReq parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static im.group.RefreshAnonymousIdentityReq parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static im.group.RefreshAnonymousIdentityReq parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static im.group.RefreshAnonymousIdentityReq parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static im.group.RefreshAnonymousIdentityReq parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static im.group.RefreshAnonymousIdentityReq parseFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix and then exactly that many bytes, so several messages can
     * follow one another on the same stream.
     */
    public static im.group.RefreshAnonymousIdentityReq parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }
    public static im.group.RefreshAnonymousIdentityReq parseDelimitedFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static im.group.RefreshAnonymousIdentityReq parseFrom(
            CodedInputStream input)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static im.group.RefreshAnonymousIdentityReq parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Starts from the default instance, which means a fresh, empty Builder.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Copies in only the prototype's non-default fields, following the merge rules in
     * Builder.mergeFrom.
     */
    public static Builder newBuilder(im.group.RefreshAnonymousIdentityReq prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
        // The default instance has nothing to copy, so the merge is skipped for it.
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
     * Protobuf type {@code im.group.RefreshAnonymousIdentityReq}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:im.group.RefreshAnonymousIdentityReq)
            im.group.RefreshAnonymousIdentityReqOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return GroupProtoDescriptors.internal_static_im_group_RefreshAnonymousIdentityReq_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return GroupProtoDescriptors.internal_static_im_group_RefreshAnonymousIdentityReq_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            im.group.RefreshAnonymousIdentityReq.class, im.group.RefreshAnonymousIdentityReq.Builder.class);
        }

        // Construct using im.group.RefreshAnonymousIdentityReq.newBuilder()
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }
        private void maybeForceBuilderInitialization() {
            // When the library's alwaysUseFieldBuilders flag is set, the device list is switched
            // to field-builder mode at once rather than on the first call to a builder getter.
            if (GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
                getDeviceMessagesFieldBuilder();
            }
        }
        @Override
        public Builder clear() {
            // Resets every field to its default. A bundle field builder is dropped, while the list
            // field builder is emptied in place and kept.
            super.clear();
            groupId_ = 0;

            nickname_ = "";

            if (newKeyBundleBuilder_ == null) {
                newKeyBundle_ = null;
            } else {
                newKeyBundle_ = null;
                newKeyBundleBuilder_ = null;
            }
            if (deviceMessagesBuilder_ == null) {
                deviceMessages_ = java.util.Collections.emptyList();
                // Going back to the shared empty list also clears the ownership bit, since this
                // builder no longer owns a mutable list.
                bitField0_ = (bitField0_ & ~0x00000008);
            } else {
                deviceMessagesBuilder_.clear();
            }
            forceRefresh_ = false;

            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return GroupProtoDescriptors.internal_static_im_group_RefreshAnonymousIdentityReq_descriptor;
        }

        @Override
        public im.group.RefreshAnonymousIdentityReq getDefaultInstanceForType() {
            return im.group.RefreshAnonymousIdentityReq.getDefaultInstance();
        }

        @Override
        public im.group.RefreshAnonymousIdentityReq build() {
            // Same as buildPartial, because isInitialized is true for this message and the
            // exception branch cannot be reached.
            im.group.RefreshAnonymousIdentityReq result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public im.group.RefreshAnonymousIdentityReq buildPartial() {
            // Moves this builder's field values into a new message through the private builder
            // constructor. Nested builders, where present, are built first.
            im.group.RefreshAnonymousIdentityReq result = new im.group.RefreshAnonymousIdentityReq(this);
            result.groupId_ = groupId_;
            result.nickname_ = nickname_;
            if (newKeyBundleBuilder_ == null) {
                result.newKeyBundle_ = newKeyBundle_;
            } else {
                result.newKeyBundle_ = newKeyBundleBuilder_.build();
            }
            if (deviceMessagesBuilder_ == null) {
                // Wraps the owned list read-only and clears the ownership bit, so the new message
                // and this builder share one list. Any later edit goes through
                // ensureDeviceMessagesIsMutable, which copies first. For example, add A then
                // build: the message holds [A]. Add B and build again: the builder now holds a new
                // list [A, B], and the first message still holds [A].
                if (((bitField0_ & 0x00000008) != 0)) {
                    deviceMessages_ = java.util.Collections.unmodifiableList(deviceMessages_);
                    bitField0_ = (bitField0_ & ~0x00000008);
                }
                result.deviceMessages_ = deviceMessages_;
            } else {
                result.deviceMessages_ = deviceMessagesBuilder_.build();
            }
            result.forceRefresh_ = forceRefresh_;
            result.bitField0_ = 0;
            // Lets the base builder record that a message was built from it.
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            return super.clone();
        }
        /**
         * These reflective overrides only narrow the return type to Builder for chaining; the work
         * is done in the base class through the accessor table.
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
        @Override
        public Builder mergeFrom(Message other) {
            // Takes the typed merge for this message type. Any other Message goes through the
            // slower reflective merge in the base class.
            if (other instanceof im.group.RefreshAnonymousIdentityReq) {
                return mergeFrom((im.group.RefreshAnonymousIdentityReq)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(im.group.RefreshAnonymousIdentityReq other) {
            // Merging the default instance changes nothing, so an identity check returns early.
            if (other == im.group.RefreshAnonymousIdentityReq.getDefaultInstance()) return this;
            // Under proto3 merge rules a scalar only overwrites when the other value is
            // non-default. With this builder at id 7, merging id 0 leaves 7, and merging id 3 sets
            // 3.
            if (other.getGroupId() != 0) {
                setGroupId(other.getGroupId());
            }
            if (!other.getNickname().isEmpty()) {
                // Copies the raw stored form, String or ByteString, so no conversion happens
                // during the merge.
                nickname_ = other.nickname_;

                onChanged();
            }
            // The bundle is merged field by field through mergeNewKeyBundle rather than replaced.
            if (other.hasNewKeyBundle()) {
                mergeNewKeyBundle(other.getNewKeyBundle());
            }
            if (deviceMessagesBuilder_ == null) {
                if (!other.deviceMessages_.isEmpty()) {
                    // When this list is empty, the other message's read-only list is shared rather
                    // than copied. The cleared bit makes sure it is copied before any later edit.
                    // Otherwise the other message's elements are appended after this builder's
                    // own.
                    if (deviceMessages_.isEmpty()) {
                        deviceMessages_ = other.deviceMessages_;
                        bitField0_ = (bitField0_ & ~0x00000008);
                    } else {
                        ensureDeviceMessagesIsMutable();
                        deviceMessages_.addAll(other.deviceMessages_);
                    }
                    onChanged();
                }
            } else {
                if (!other.deviceMessages_.isEmpty()) {
                    // An empty field builder is dropped so the other message's list can be shared
                    // cheaply. It is only rebuilt around that list when the alwaysUseFieldBuilders
                    // flag demands it.
                    if (deviceMessagesBuilder_.isEmpty()) {
                        deviceMessagesBuilder_.dispose();
                        deviceMessagesBuilder_ = null;
                        deviceMessages_ = other.deviceMessages_;
                        bitField0_ = (bitField0_ & ~0x00000008);
                        deviceMessagesBuilder_ =
                                GeneratedMessageV3.alwaysUseFieldBuilders ?
                                        getDeviceMessagesFieldBuilder() : null;
                    } else {
                        deviceMessagesBuilder_.addAllMessages(other.deviceMessages_);
                    }
                }
            }
            // Only a true flag is carried over; merging a message whose flag is false cannot clear
            // it here.
            if (other.getForceRefresh() != false) {
                setForceRefresh(other.getForceRefresh());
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
                throws java.io.IOException {
            im.group.RefreshAnonymousIdentityReq parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (im.group.RefreshAnonymousIdentityReq) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }
        /**
         * Bit 0x00000008 is set while deviceMessages_ is an ArrayList this builder owns and may
         * change in place. It is clear while the list is the shared empty list or is shared with a
         * built or merged message.
         */
        private int bitField0_;

        private int groupId_ ;
        /**
        * <pre>
        * 群id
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
        * 群id
        * </pre>
        *
        * <code>int32 group_id = 1;</code>
        * @param value The groupId to set.
        * @return This builder for chaining.
        */
        public Builder setGroupId(int value) {

            groupId_ = value;
            onChanged();
            return this;
        }
        /**
        * <pre>
        * 群id
        * </pre>
        *
        * <code>int32 group_id = 1;</code>
        * @return This builder for chaining.
        */
        public Builder clearGroupId() {

            groupId_ = 0;
            onChanged();
            return this;
        }

        /**
         * Same dual String or ByteString storage as in the message, converted on demand by the two
         * getters below.
         */
        private Object nickname_ = "";
        /**
        * <pre>
        * 用户昵称
        * </pre>
        *
        * <code>string nickname = 2;</code>
        */
        public String getNickname() {
            Object ref = nickname_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                nickname_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        /**
        * <pre>
        * 用户昵称
        * </pre>
        *
        * <code>string nickname = 2;</code>
        */
        public ByteString
        getNicknameBytes() {
            Object ref = nickname_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                nickname_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        /**
        * <pre>
        * 用户昵称
        * </pre>
        *
        * <code>string nickname = 2;</code>
        * @param value The nickname to set.
        * @return This builder for chaining.
        */
        public Builder setNickname(
                String value) {
            // Null is refused; clearNickname resets the field to its default.
            if (value == null) {
                throw new NullPointerException();
            }

            nickname_ = value;
            onChanged();
            return this;
        }
        /**
        * <pre>
        * 用户昵称
        * </pre>
        *
        * <code>string nickname = 2;</code>
        * @return This builder for chaining.
        */
        public Builder clearNickname() {

            // Resets to the default instance's nickname, the same value the message's no-argument
            // constructor sets.
            nickname_ = getDefaultInstance().getNickname();
            onChanged();
            return this;
        }
        /**
        * <pre>
        * 用户昵称
        * </pre>
        *
        * <code>string nickname = 2;</code>
        * @param value The bytes for nickname to set.
        * @return This builder for chaining.
        */
        public Builder setNicknameBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Raw bytes must be valid UTF-8; otherwise an exception is thrown here and the field
            // keeps its old value.
            checkByteStringIsUtf8(value);

            nickname_ = value;
            onChanged();
            return this;
        }

        /**
         * Holds the bundle while no field builder exists. Once newKeyBundleBuilder_ is created,
         * this field is set to null and every read goes through the field builder instead.
         */
        private im.UserKeyBundle newKeyBundle_ = null;
        private SingleFieldBuilderV3<
                im.UserKeyBundle, im.UserKeyBundle.Builder, im.UserKeyBundleOrBuilder> newKeyBundleBuilder_;
        /**
        * <pre>
        * 新的用户密钥包
        * </pre>
        *
        * <code>.im.UserKeyBundle new_key_bundle = 3;</code>
        * @return Whether the newKeyBundle field is set.
        */
        public boolean hasNewKeyBundle() {
            // The field counts as set in either mode. Once a field builder exists it reports true
            // even if nothing was ever put into it.
            return newKeyBundleBuilder_ != null || newKeyBundle_ != null;
        }
        /**
        * <pre>
        * 新的用户密钥包
        * </pre>
        *
        * <code>.im.UserKeyBundle new_key_bundle = 3;</code>
        * @return The newKeyBundle.
        */
        public im.UserKeyBundle getNewKeyBundle() {
            // Reads from whichever of the two storage modes is active, and never returns null.
            if (newKeyBundleBuilder_ == null) {
                return newKeyBundle_ == null ? im.UserKeyBundle.getDefaultInstance() : newKeyBundle_;
            } else {
                return newKeyBundleBuilder_.getMessage();
            }
        }
        /**
        * <pre>
        * 新的用户密钥包
        * </pre>
        *
        * <code>.im.UserKeyBundle new_key_bundle = 3;</code>
        */
        public Builder setNewKeyBundle(im.UserKeyBundle value) {
            // In plain mode a null value throws here. In builder mode the value is handed to the
            // field builder.
            if (newKeyBundleBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                newKeyBundle_ = value;
                onChanged();
            } else {
                newKeyBundleBuilder_.setMessage(value);
            }

            return this;
        }
        /**
        * <pre>
        * 新的用户密钥包
        * </pre>
        *
        * <code>.im.UserKeyBundle new_key_bundle = 3;</code>
        */
        public Builder setNewKeyBundle(
                im.UserKeyBundle.Builder builderForValue) {
            if (newKeyBundleBuilder_ == null) {
                // Builds a snapshot of the given builder, so later edits to that builder do not
                // reach this field.
                newKeyBundle_ = builderForValue.build();
                onChanged();
            } else {
                newKeyBundleBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }
        /**
        * <pre>
        * 新的用户密钥包
        * </pre>
        *
        * <code>.im.UserKeyBundle new_key_bundle = 3;</code>
        */
        public Builder mergeNewKeyBundle(im.UserKeyBundle value) {
            // With a bundle already present, the two bundles are merged field by field into a new
            // instance. With none present, the value is adopted as is.
            if (newKeyBundleBuilder_ == null) {
                if (newKeyBundle_ != null) {
                    newKeyBundle_ =
                            im.UserKeyBundle.newBuilder(newKeyBundle_).mergeFrom(value).buildPartial();
                } else {
                    newKeyBundle_ = value;
                }
                onChanged();
            } else {
                newKeyBundleBuilder_.mergeFrom(value);
            }

            return this;
        }
        /**
        * <pre>
        * 新的用户密钥包
        * </pre>
        *
        * <code>.im.UserKeyBundle new_key_bundle = 3;</code>
        */
        public Builder clearNewKeyBundle() {
            // Both branches end in plain mode with no bundle; an existing field builder is
            // discarded rather than cleared.
            if (newKeyBundleBuilder_ == null) {
                newKeyBundle_ = null;
                onChanged();
            } else {
                newKeyBundle_ = null;
                newKeyBundleBuilder_ = null;
            }

            return this;
        }
        /**
        * <pre>
        * 新的用户密钥包
        * </pre>
        *
        * <code>.im.UserKeyBundle new_key_bundle = 3;</code>
        */
        public im.UserKeyBundle.Builder getNewKeyBundleBuilder() {

            // Switches the field to builder mode and returns the nested builder. Edits made
            // through it show up in the next build, and from then on hasNewKeyBundle returns true
            // even if the builder is never touched.
            onChanged();
            return getNewKeyBundleFieldBuilder().getBuilder();
        }
        /**
        * <pre>
        * 新的用户密钥包
        * </pre>
        *
        * <code>.im.UserKeyBundle new_key_bundle = 3;</code>
        */
        public im.UserKeyBundleOrBuilder getNewKeyBundleOrBuilder() {
            if (newKeyBundleBuilder_ != null) {
                return newKeyBundleBuilder_.getMessageOrBuilder();
            } else {
                return newKeyBundle_ == null ?
                        im.UserKeyBundle.getDefaultInstance() : newKeyBundle_;
            }
        }
        /**
        * <pre>
        * 新的用户密钥包
        * </pre>
        *
        * <code>.im.UserKeyBundle new_key_bundle = 3;</code>
        */
        private SingleFieldBuilderV3<
                im.UserKeyBundle, im.UserKeyBundle.Builder, im.UserKeyBundleOrBuilder>
        getNewKeyBundleFieldBuilder() {
            // Created lazily from the current value, or from the default instance when there is
            // none, with this builder as parent for change notices. The plain field is then set to
            // null so there is a single source of truth.
            if (newKeyBundleBuilder_ == null) {
                newKeyBundleBuilder_ = new SingleFieldBuilderV3<
                        im.UserKeyBundle, im.UserKeyBundle.Builder, im.UserKeyBundleOrBuilder>(
                        getNewKeyBundle(),
                        getParentForChildren(),
                        isClean());
                newKeyBundle_ = null;
            }
            return newKeyBundleBuilder_;
        }

        private java.util.List<im.DeviceMessage> deviceMessages_ =
                java.util.Collections.emptyList();
        /**
         * Copy-on-write: copies the current list into a new ArrayList the first time this builder
         * needs to change it while it does not own it. It then sets the ownership bit so later
         * edits skip the copy.
         */
        private void ensureDeviceMessagesIsMutable() {
            if (!((bitField0_ & 0x00000008) != 0)) {
                deviceMessages_ = new java.util.ArrayList<im.DeviceMessage>(deviceMessages_);
                bitField0_ |= 0x00000008;
            }
        }

        /**
         * When non-null, this builder holds the device list and deviceMessages_ is null, so each
         * list method below checks it first.
         */
        private RepeatedFieldBuilderV3<
                im.DeviceMessage, im.DeviceMessage.Builder, im.DeviceMessageOrBuilder> deviceMessagesBuilder_;

        /**
        * <pre>
        * 设备消息
        * </pre>
        *
        * <code>repeated .im.DeviceMessage device_messages = 4;</code>
        */
        public java.util.List<im.DeviceMessage> getDeviceMessagesList() {
            if (deviceMessagesBuilder_ == null) {
                // A read-only view, so callers cannot change the list behind the ownership bit.
                return java.util.Collections.unmodifiableList(deviceMessages_);
            } else {
                return deviceMessagesBuilder_.getMessageList();
            }
        }
        /**
        * <pre>
        * 设备消息
        * </pre>
        *
        * <code>repeated .im.DeviceMessage device_messages = 4;</code>
        */
        public int getDeviceMessagesCount() {
            if (deviceMessagesBuilder_ == null) {
                return deviceMessages_.size();
            } else {
                return deviceMessagesBuilder_.getCount();
            }
        }
        /**
        * <pre>
        * 设备消息
        * </pre>
        *
        * <code>repeated .im.DeviceMessage device_messages = 4;</code>
        */
        public im.DeviceMessage getDeviceMessages(int index) {
            if (deviceMessagesBuilder_ == null) {
                return deviceMessages_.get(index);
            } else {
                return deviceMessagesBuilder_.getMessage(index);
            }
        }
        /**
        * <pre>
        * 设备消息
        * </pre>
        *
        * <code>repeated .im.DeviceMessage device_messages = 4;</code>
        */
        public Builder setDeviceMessages(
                int index, im.DeviceMessage value) {
            // In plain mode a null value throws, and an index outside 0 to count - 1 throws from
            // List.set.
            if (deviceMessagesBuilder_ == null) {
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
        * <pre>
        * 设备消息
        * </pre>
        *
        * <code>repeated .im.DeviceMessage device_messages = 4;</code>
        */
        public Builder setDeviceMessages(
                int index, im.DeviceMessage.Builder builderForValue) {
            if (deviceMessagesBuilder_ == null) {
                ensureDeviceMessagesIsMutable();
                // Stores a built snapshot of builderForValue, not the builder itself.
                deviceMessages_.set(index, builderForValue.build());
                onChanged();
            } else {
                deviceMessagesBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }
        /**
        * <pre>
        * 设备消息
        * </pre>
        *
        * <code>repeated .im.DeviceMessage device_messages = 4;</code>
        */
        public Builder addDeviceMessages(im.DeviceMessage value) {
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
        * <pre>
        * 设备消息
        * </pre>
        *
        * <code>repeated .im.DeviceMessage device_messages = 4;</code>
        */
        public Builder addDeviceMessages(
                int index, im.DeviceMessage value) {
            if (deviceMessagesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDeviceMessagesIsMutable();
                // Inserting at an index equal to the count appends, and later elements shift up by
                // one.
                deviceMessages_.add(index, value);
                onChanged();
            } else {
                deviceMessagesBuilder_.addMessage(index, value);
            }
            return this;
        }
        /**
        * <pre>
        * 设备消息
        * </pre>
        *
        * <code>repeated .im.DeviceMessage device_messages = 4;</code>
        */
        public Builder addDeviceMessages(
                im.DeviceMessage.Builder builderForValue) {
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
        * <pre>
        * 设备消息
        * </pre>
        *
        * <code>repeated .im.DeviceMessage device_messages = 4;</code>
        */
        public Builder addDeviceMessages(
                int index, im.DeviceMessage.Builder builderForValue) {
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
        * <pre>
        * 设备消息
        * </pre>
        *
        * <code>repeated .im.DeviceMessage device_messages = 4;</code>
        */
        public Builder addAllDeviceMessages(
                Iterable<? extends im.DeviceMessage> values) {
            if (deviceMessagesBuilder_ == null) {
                ensureDeviceMessagesIsMutable();
                // Makes sure the list is owned first, then appends every element of values in
                // iteration order.
                com.google.protobuf.AbstractMessageLite.Builder.addAll(
                        values, deviceMessages_);
                onChanged();
            } else {
                deviceMessagesBuilder_.addAllMessages(values);
            }
            return this;
        }
        /**
        * <pre>
        * 设备消息
        * </pre>
        *
        * <code>repeated .im.DeviceMessage device_messages = 4;</code>
        */
        public Builder clearDeviceMessages() {
            if (deviceMessagesBuilder_ == null) {
                // Returns to the shared empty list without copying and drops ownership.
                deviceMessages_ = java.util.Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000008);
                onChanged();
            } else {
                deviceMessagesBuilder_.clear();
            }
            return this;
        }
        /**
        * <pre>
        * 设备消息
        * </pre>
        *
        * <code>repeated .im.DeviceMessage device_messages = 4;</code>
        */
        public Builder removeDeviceMessages(int index) {
            if (deviceMessagesBuilder_ == null) {
                ensureDeviceMessagesIsMutable();
                // Removing shifts later elements down by one, so indexes held for them become off
                // by one.
                deviceMessages_.remove(index);
                onChanged();
            } else {
                deviceMessagesBuilder_.remove(index);
            }
            return this;
        }
        /**
        * <pre>
        * 设备消息
        * </pre>
        *
        * <code>repeated .im.DeviceMessage device_messages = 4;</code>
        */
        public im.DeviceMessage.Builder getDeviceMessagesBuilder(
                int index) {
            // Switches the whole list to field-builder mode. The returned element builder edits
            // that element in place.
            return getDeviceMessagesFieldBuilder().getBuilder(index);
        }
        /**
        * <pre>
        * 设备消息
        * </pre>
        *
        * <code>repeated .im.DeviceMessage device_messages = 4;</code>
        */
        public im.DeviceMessageOrBuilder getDeviceMessagesOrBuilder(
                int index) {
            if (deviceMessagesBuilder_ == null) {
                return deviceMessages_.get(index);
            } else {
                return deviceMessagesBuilder_.getMessageOrBuilder(index);
            }
        }
        /**
        * <pre>
        * 设备消息
        * </pre>
        *
        * <code>repeated .im.DeviceMessage device_messages = 4;</code>
        */
        public java.util.List<? extends im.DeviceMessageOrBuilder>
        getDeviceMessagesOrBuilderList() {
            if (deviceMessagesBuilder_ != null) {
                return deviceMessagesBuilder_.getMessageOrBuilderList();
            } else {
                return java.util.Collections.unmodifiableList(deviceMessages_);
            }
        }
        /**
        * <pre>
        * 设备消息
        * </pre>
        *
        * <code>repeated .im.DeviceMessage device_messages = 4;</code>
        */
        public im.DeviceMessage.Builder addDeviceMessagesBuilder() {
            // Appends a default element at once and returns its builder, so the list grows by one
            // even if the builder is never used.
            return getDeviceMessagesFieldBuilder().addBuilder(
                    im.DeviceMessage.getDefaultInstance());
        }
        /**
        * <pre>
        * 设备消息
        * </pre>
        *
        * <code>repeated .im.DeviceMessage device_messages = 4;</code>
        */
        public im.DeviceMessage.Builder addDeviceMessagesBuilder(
                int index) {
            return getDeviceMessagesFieldBuilder().addBuilder(
                    index, im.DeviceMessage.getDefaultInstance());
        }
        /**
        * <pre>
        * 设备消息
        * </pre>
        *
        * <code>repeated .im.DeviceMessage device_messages = 4;</code>
        */
        public java.util.List<im.DeviceMessage.Builder>
        getDeviceMessagesBuilderList() {
            return getDeviceMessagesFieldBuilder().getBuilderList();
        }
        private RepeatedFieldBuilderV3<
                im.DeviceMessage, im.DeviceMessage.Builder, im.DeviceMessageOrBuilder>
        getDeviceMessagesFieldBuilder() {
            // The ownership bit is passed so the field builder knows whether it may change the
            // list in place or must copy it first. deviceMessages_ is then set to null, leaving
            // the field builder as the only holder.
            if (deviceMessagesBuilder_ == null) {
                deviceMessagesBuilder_ = new RepeatedFieldBuilderV3<
                        im.DeviceMessage, im.DeviceMessage.Builder, im.DeviceMessageOrBuilder>(
                        deviceMessages_,
                        ((bitField0_ & 0x00000008) != 0),
                        getParentForChildren(),
                        isClean());
                deviceMessages_ = null;
            }
            return deviceMessagesBuilder_;
        }

        private boolean forceRefresh_ ;
        /**
        * <pre>
        * 是否强行刷新匿名成员id
        * </pre>
        *
        * <code>bool force_refresh = 5;</code>
        */
        @Override
        public boolean getForceRefresh() {
            return forceRefresh_;
        }
        /**
        * <pre>
        * 是否强行刷新匿名成员id
        * </pre>
        *
        * <code>bool force_refresh = 5;</code>
        * @param value The forceRefresh to set.
        * @return This builder for chaining.
        */
        public Builder setForceRefresh(boolean value) {

            // Stores the flag as given; only true is ever written to the wire.
            forceRefresh_ = value;
            onChanged();
            return this;
        }
        /**
        * <pre>
        * 是否强行刷新匿名成员id
        * </pre>
        *
        * <code>bool force_refresh = 5;</code>
        * @return This builder for chaining.
        */
        public Builder clearForceRefresh() {

            forceRefresh_ = false;
            onChanged();
            return this;
        }
        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Replaces the unknown fields using the proto3 rules of the base class.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

        // @@protoc_insertion_point(builder_scope:im.group.RefreshAnonymousIdentityReq)
    }

    // @@protoc_insertion_point(class_scope:im.group.RefreshAnonymousIdentityReq)
    private static final im.group.RefreshAnonymousIdentityReq DEFAULT_INSTANCE;
    static {
        // Built once at class load with every field at its default. getDefaultInstance, newBuilder
        // and the identity checks in toBuilder and mergeFrom all rely on this single instance.
        DEFAULT_INSTANCE = new im.group.RefreshAnonymousIdentityReq();
    }

    public static im.group.RefreshAnonymousIdentityReq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * parsePartialFrom runs the parsing constructor. The parseFrom methods inherited from
     * AbstractParser add the initialized check, which always passes for this message.
     */
    private static final Parser<RefreshAnonymousIdentityReq>
            PARSER = new AbstractParser<RefreshAnonymousIdentityReq>() {
        @Override
        public RefreshAnonymousIdentityReq parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new RefreshAnonymousIdentityReq(input, extensionRegistry);
        }
    };

    /**
     * Exposes the shared parser, for example so an enclosing message can read this one as a nested
     * field.
     */
    public static Parser<RefreshAnonymousIdentityReq> parser() {
        return PARSER;
    }

    @Override
    public Parser<RefreshAnonymousIdentityReq> getParserForType() {
        return PARSER;
    }

    @Override
    public im.group.RefreshAnonymousIdentityReq getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
