/*
 * Holds a request made of a group id, a list of user ids, an Action chosen from IGNORE, ACCEPT or
 * DELETE, and a list of DeviceMessage entries, and converts it to and from the protobuf wire
 * format. Reading goes through PARSER, whose parsePartialFrom runs the stream constructor that
 * loops over tags and fills the fields. Writing goes through writeTo, which first calls
 * getSerializedSize so the packed userId byte count is cached before the length prefix is written.
 * A built message is not changed afterwards; the nested Builder collects values, shares or copies
 * its lists according to bits in its bitField0_, and buildPartial hands those lists to a new
 * message. The nested Action enum maps wire numbers to constants and uses UNRECOGNIZED for any
 * number it does not know.
 */
package im.group;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import im.DeviceMessage;
import im.DeviceMessageOrBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Message value whose fields are set only by its constructors and by Builder.buildPartial.
 * Equality and hashing cover every field plus the unknown fields, and both the encoded size and
 * the hash are cached after their first computation.
 */
public final class HandlePendingGroupMembersReq extends
        GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:im.group.HandlePendingGroupMembersReq)
        HandlePendingGroupMembersReqOrBuilder {

    private static final long serialVersionUID = 0L;

    /**
     * Presence bits for the message; buildPartial stores 0 here, since no field of this message
     * tracks presence separately from its default value.
     */
    private int bitField0_;

    // Use HandlePendingGroupMembersReq.newBuilder() to construct.
    private HandlePendingGroupMembersReq(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Used for DEFAULT_INSTANCE and as the first step of the stream constructor: scalars start at
     * zero and both lists at the shared empty immutable list, so getters never see null even when
     * nothing is read.
     */
    private HandlePendingGroupMembersReq() {
        groupId_ = 0;
        userId_ = Collections.emptyList();
        action_ = 0;
        deviceMessagesForSecureKey_ = Collections.emptyList();
    }

    /**
     * Returns the set of fields that were read but not recognised, built at the end of parsing or
     * taken from the builder.
     */
    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Decodes one message by reading tags until tag 0 or until parseUnknownFieldProto3 reports an
     * end-group tag. Each tag is (field number << 3) | wire type, so 8 is field 1 as a varint, 16
     * and 18 are field 2 as a single varint or a packed block, 24 is field 3 and 34 is field 4 as
     * a length-delimited nested message.
     */
    private HandlePendingGroupMembersReq(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        // A null registry is refused up front even though no extensions are read, so callers must
        // pass a registry object, such as the empty one, rather than null.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Local bits telling which repeated fields were swapped from the shared empty list to a
        // private ArrayList: 0x2 for userId and 0x8 for deviceMessagesForSecureKey. The finally
        // block reads them to decide which lists to wrap read-only.
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // readTag returns 0 once the input is used up, which ends the loop through case 0.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    case 8:
                        // A later occurrence of field 1 overwrites an earlier one, so the last
                        // groupId read wins.
                        groupId_ = input.readInt32();
                        break;
                    case 16:
                        // The first userId value replaces the shared empty list with a new
                        // ArrayList; later values append to it, so repeated tags accumulate in
                        // arrival order instead of overwriting.
                        if (!((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
                            userId_ = new ArrayList<Integer>();
                            mutable_bitField0_ |= 0x00000002;
                        }
                        userId_.add(input.readInt32());
                        break;
                    case 18:
                        // Packed form: a varint byte count followed by back-to-back varints.
                        // pushLimit confines reads to that block, so a length of 3 holding bytes
                        // 0x01 0xAC 0x02 yields userIds 1 and 300; popLimit then restores the
                        // outer limit for the next tag.
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        // The list is allocated only if the packed block holds at least one byte,
                        // so a zero-length block leaves the field at its shared empty list.
                        if (!((mutable_bitField0_ & 0x00000002) == 0x00000002) && input.getBytesUntilLimit() > 0) {
                            userId_ = new ArrayList<Integer>();
                            mutable_bitField0_ |= 0x00000002;
                        }
                        // Packed and unpacked occurrences feed the same list, so a stream mixing
                        // both forms produces one list in arrival order.
                        while (input.getBytesUntilLimit() > 0) {
                            userId_.add(input.readInt32());
                        }
                        input.popLimit(limit);
                        break;
                    case 24:
                        // The raw number is stored without checking it against Action, so an
                        // unknown number such as 7 is kept, reported by getAction as UNRECOGNIZED,
                        // and written back unchanged by writeTo.
                        int rawValue = input.readEnum();
                        action_ = rawValue;
                        break;
                    case 34: {
                        // Same lazy allocation as for userId, tracked by bit 0x8, so a message
                        // with no device entries keeps the shared empty list.
                        if (!((mutable_bitField0_ & 0x00000008) == 0x00000008)) {
                            deviceMessagesForSecureKey_ = new ArrayList<DeviceMessage>();
                            mutable_bitField0_ |= 0x00000008;
                        }
                        // Each entry is decoded as a nested DeviceMessage bounded by its own
                        // length prefix, using the same extension registry as the outer message.
                        deviceMessagesForSecureKey_.add(
                                input.readMessage(DeviceMessage.parser(), extensionRegistry));
                        break;
                    }
                    default: {
                        // Fields this class does not know are kept in unknownFields so writeTo can
                        // emit them again; a false return means an end-group tag was met, which
                        // ends this message.
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches the partly filled message to the exception, so callers such as
            // Builder.mergeFrom can still use the fields read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (java.io.IOException e) {
            // Plain I/O failures are wrapped so that parse errors leave this constructor as
            // InvalidProtocolBufferException, again carrying the partial message.
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike: only lists allocated by this constructor are
            // wrapped read-only, so the finished or partial message cannot be changed through its
            // list getters.
            if (((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
                userId_ = Collections.unmodifiableList(userId_);
            }
            if (((mutable_bitField0_ & 0x00000008) == 0x00000008)) {
                deviceMessagesForSecureKey_ = Collections.unmodifiableList(deviceMessagesForSecureKey_);
            }
            // Unknown fields are built here too, so even a partial message attached to an
            // exception carries the unrecognised data read so far.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    /**
     * Descriptor for this message type, taken from GroupProtoDescriptors; reflection and hashCode
     * both use it.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return GroupProtoDescriptors.internal_static_im_group_HandlePendingGroupMembersReq_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        // Binds reflective field access to this class and its Builder; the table is set up on
        // first use and the same table is returned on later calls.
        return GroupProtoDescriptors.internal_static_im_group_HandlePendingGroupMembersReq_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        HandlePendingGroupMembersReq.class, Builder.class);
    }

    /**
     * Field numbers used on the wire and mixed into hashCode; the parse tags above are these
     * numbers shifted left by three plus the wire type.
     */
    public static final int GROUP_ID_FIELD_NUMBER = 1;
    private int groupId_;

    /**
     * <code>optional int32 groupId = 1;</code>
     */
    public int getGroupId() {
        return groupId_;
    }

    public static final int USER_ID_FIELD_NUMBER = 2;
    /**
     * Never null: either the shared empty list or a read-only list, so getUserIdList can return it
     * directly without copying.
     */
    private List<Integer> userId_;

    /**
     * <code>repeated int32 userId = 2;</code>
     */
    public List<Integer>
    getUserIdList() {
        return userId_;
    }

    /**
     * <code>repeated int32 userId = 2;</code>
     */
    public int getUserIdCount() {
        return userId_.size();
    }

    /**
     * <code>repeated int32 userId = 2;</code>
     */
    public int getUserId(int index) {
        // Unboxes the stored Integer; an index outside 0..count-1 throws IndexOutOfBoundsException
        // from the list.
        return userId_.get(index);
    }

    /**
     * Byte length of the packed userId varints alone, without the tag or the length prefix. It is
     * -1 until getSerializedSize fills it, and writeTo writes it as the block length.
     */
    private int userIdMemoizedSerializedSize = -1;

    public static final int ACTION_FIELD_NUMBER = 3;
    /**
     * Raw wire number of the action, which may lie outside the numbers Action knows.
     */
    private int action_;

    /**
     * <code>optional .im.group.HandlePendingGroupMembersReq.Action action = 3;</code>
     */
    public int getActionValue() {
        return action_;
    }

    /**
     * <code>optional .im.group.HandlePendingGroupMembersReq.Action action = 3;</code>
     */
    public Action getAction() {
        // valueOf(int) returns null for numbers other than 0, 1 and 2; that null is mapped to
        // UNRECOGNIZED so callers never receive null.
        Action result = Action.valueOf(action_);
        return result == null ? Action.UNRECOGNIZED : result;
    }

    public static final int DEVICE_MESSAGES_FOR_SECURE_KEY_FIELD_NUMBER = 4;
    /**
     * Never null in a message: the shared empty list, a read-only list from parsing, or a list
     * handed over by the builder.
     */
    private List<DeviceMessage> deviceMessagesForSecureKey_;

    /**
     * <code>repeated .im.DeviceMessage deviceMessagesForSecureKey = 4;</code>
     */
    public List<DeviceMessage> getDeviceMessagesForSecureKeyList() {
        return deviceMessagesForSecureKey_;
    }

    /**
     * <code>repeated .im.DeviceMessage deviceMessagesForSecureKey = 4;</code>
     */
    public List<? extends DeviceMessageOrBuilder> getDeviceMessagesForSecureKeyOrBuilderList() {
        // Returns the same list typed as OrBuilder entries; a DeviceMessage already implements
        // DeviceMessageOrBuilder, so nothing is converted.
        return deviceMessagesForSecureKey_;
    }

    /**
     * <code>repeated .im.DeviceMessage deviceMessagesForSecureKey = 4;</code>
     */
    public int getDeviceMessagesForSecureKeyCount() {
        return deviceMessagesForSecureKey_.size();
    }

    /**
     * <code>repeated .im.DeviceMessage deviceMessagesForSecureKey = 4;</code>
     */
    public DeviceMessage getDeviceMessagesForSecureKey(int index) {
        return deviceMessagesForSecureKey_.get(index);
    }

    /**
     * <code>repeated .im.DeviceMessage deviceMessagesForSecureKey = 4;</code>
     */
    public DeviceMessageOrBuilder getDeviceMessagesForSecureKeyOrBuilder(
            int index) {
        return deviceMessagesForSecureKey_.get(index);
    }

    /**
     * Cache for isInitialized: -1 means not yet checked, 0 false and 1 true.
     */
    private byte memoizedIsInitialized = -1;

    /**
     * The message has no required fields to inspect, so the check records 1 on its first call and
     * returns true from then on.
     */
    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws java.io.IOException {
        // Called first so userIdMemoizedSerializedSize holds the packed byte count needed for the
        // length prefix below; on a fresh message that value would otherwise still be -1.
        getSerializedSize();
        // Fields at their default (0, empty list, IGNORE) are skipped, so a default message writes
        // only its unknown fields.
        if (groupId_ != 0) {
            output.writeInt32(1, groupId_);
        }
        if (getUserIdList().size() > 0) {
            // 18 is the tag of field 2 with the length-delimited wire type, marking a packed
            // block; the byte count written next must equal the total size of the varints that
            // follow.
            output.writeUInt32NoTag(18);
            output.writeUInt32NoTag(userIdMemoizedSerializedSize);
        }
        // Values are written without their own tags; with an empty list the loop does nothing,
        // matching the header skipped above.
        for (int i = 0; i < userId_.size(); i++) {
            output.writeInt32NoTag(userId_.get(i));
        }
        // action_ is compared with IGNORE's number 0; every other raw value, including unknown
        // numbers kept from parsing, is written as field 3.
        if (action_ != Action.IGNORE.getNumber()) {
            output.writeEnum(3, action_);
        }
        // Each device entry is written with its own tag and length prefix, in list order.
        for (int i = 0; i < deviceMessagesForSecureKey_.size(); i++) {
            output.writeMessage(4, deviceMessagesForSecureKey_.get(i));
        }
        // Unknown fields go last, so data read but not understood is sent on with the message.
        unknownFields.writeTo(output);
    }

    /**
     * Sums the encoded length of each non-default field and caches it in memoizedSize; because a
     * built message does not change, the cached value stays valid.
     */
    @Override
    public int getSerializedSize() {
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        // computeInt32Size counts the one-byte tag plus the varint, so groupId 150 costs 1 + 2 = 3
        // bytes; a negative id is sign-extended and takes 10 varint bytes.
        if (groupId_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(1, groupId_);
        }
        {
            // Example: userId [1, 300] gives dataSize 1 + 2 = 3, then one byte for tag 18 and one
            // byte for the length 3, so the block adds 5 bytes in all.
            int dataSize = 0;
            for (int i = 0; i < userId_.size(); i++) {
                dataSize += CodedOutputStream
                        .computeInt32SizeNoTag(userId_.get(i));
            }
            size += dataSize;
            if (!getUserIdList().isEmpty()) {
                size += 1;
                size += CodedOutputStream
                        .computeInt32SizeNoTag(dataSize);
            }
            // Stored even when zero, so writeTo always reads the value from the same computation
            // as the cached total.
            userIdMemoizedSerializedSize = dataSize;
        }
        if (action_ != Action.IGNORE.getNumber()) {
            size += CodedOutputStream
                    .computeEnumSize(3, action_);
        }
        // computeMessageSize includes the tag, the length prefix and the nested message's own
        // encoded size.
        for (int i = 0; i < deviceMessagesForSecureKey_.size(); i++) {
            size += CodedOutputStream
                    .computeMessageSize(4, deviceMessagesForSecureKey_.get(i));
        }
        size += unknownFields.getSerializedSize();
        // Cached so writeTo and later callers avoid walking the lists again.
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof HandlePendingGroupMembersReq)) {
            return super.equals(obj);
        }
        HandlePendingGroupMembersReq other = (HandlePendingGroupMembersReq) obj;

        boolean result = true;
        result = result && (getGroupId()
                == other.getGroupId());
        result = result && getUserIdList()
                .equals(other.getUserIdList());
        // Compares raw numbers rather than getAction(), so stored values 5 and 7 are unequal
        // although both read as UNRECOGNIZED.
        result = result && action_ == other.action_;
        result = result && getDeviceMessagesForSecureKeyList()
                .equals(other.getDeviceMessagesForSecureKeyList());
        // Unknown fields take part, so two messages with the same known fields but different
        // unrecognised data are not equal.
        result = result && unknownFields.equals(other.unknownFields);
        return result;
    }

    @Override
    public int hashCode() {
        // 0 in memoizedHashCode means not yet computed; a hash that happens to come out as 0 is
        // simply recomputed on each call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        // Seeded with the descriptor so messages of other types with equal values tend to hash
        // apart. Group id and action are always mixed in, the lists only when non-empty; this
        // stays consistent with equals because two empty lists are equal.
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + GROUP_ID_FIELD_NUMBER;
        hash = (53 * hash) + getGroupId();
        if (getUserIdCount() > 0) {
            hash = (37 * hash) + USER_ID_FIELD_NUMBER;
            hash = (53 * hash) + getUserIdList().hashCode();
        }
        hash = (37 * hash) + ACTION_FIELD_NUMBER;
        hash = (53 * hash) + action_;
        if (getDeviceMessagesForSecureKeyCount() > 0) {
            hash = (37 * hash) + DEVICE_MESSAGES_FOR_SECURE_KEY_FIELD_NUMBER;
            hash = (53 * hash) + getDeviceMessagesForSecureKeyList().hashCode();
        }
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static HandlePendingGroupMembersReq parseFrom(
            java.nio.ByteBuffer data)
            throws InvalidProtocolBufferException {
        // Each parseFrom variant hands the input to PARSER, which decodes it as one whole message
        // and throws InvalidProtocolBufferException on malformed data.
        return PARSER.parseFrom(data);
    }

    public static HandlePendingGroupMembersReq parseFrom(
            java.nio.ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static HandlePendingGroupMembersReq parseFrom(
            com.google.protobuf.ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static HandlePendingGroupMembersReq parseFrom(
            com.google.protobuf.ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static HandlePendingGroupMembersReq parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static HandlePendingGroupMembersReq parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static HandlePendingGroupMembersReq parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        // parseWithIOException rethrows the underlying IOException instead of the wrapping
        // InvalidProtocolBufferException when the stream itself fails.
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static HandlePendingGroupMembersReq parseFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static HandlePendingGroupMembersReq parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        // Reads a varint length prefix and then exactly that many bytes, so several messages can
        // be read one after another from one stream; returns null if the stream is already at its
        // end.
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static HandlePendingGroupMembersReq parseDelimitedFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static HandlePendingGroupMembersReq parseFrom(
            CodedInputStream input)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static HandlePendingGroupMembersReq parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        // Starts from DEFAULT_INSTANCE, whose toBuilder returns a blank Builder without a merge.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(HandlePendingGroupMembersReq prototype) {
        // Copies the prototype through mergeFrom, which skips default-valued fields and shares
        // non-empty lists until the builder next changes them.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // The identity check against DEFAULT_INSTANCE skips a merge that would copy nothing.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // A builder with a parent reports its changes to that parent, which is how it works when
        // nested inside another message's builder.
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Protobuf type {@code im.group.HandlePendingGroupMembersReq}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:im.group.HandlePendingGroupMembersReq)
            HandlePendingGroupMembersReqOrBuilder {
        /**
         * Same descriptor as the message's; the builder holds mutable copies of the same four
         * fields, and buildPartial turns them into a message.
         */
        public static final Descriptors.Descriptor getDescriptor() {
            return GroupProtoDescriptors.internal_static_im_group_HandlePendingGroupMembersReq_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return GroupProtoDescriptors.internal_static_im_group_HandlePendingGroupMembersReq_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            HandlePendingGroupMembersReq.class, Builder.class);
        }

        // Construct using im.group.HandlePendingGroupMembersReq.newBuilder()
        private Builder() {
            // Starts with plain lists; the device entries move into a RepeatedFieldBuilderV3 only
            // when first needed or when the library flag alwaysUseFieldBuilders is on.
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
                getDeviceMessagesForSecureKeyFieldBuilder();
            }
        }

        @Override
        public Builder clear() {
            // Resets each field to its default. For device entries it clears the field builder
            // when one exists instead of dropping it, so the field builder stays in use for later
            // calls.
            super.clear();
            groupId_ = 0;

            userId_ = Collections.emptyList();
            // Clearing bit 0x2 marks the list as the shared empty one, so the next add copies it
            // into a new ArrayList instead of writing into it.
            bitField0_ = (bitField0_ & ~0x00000002);
            action_ = 0;

            if (deviceMessagesForSecureKeyBuilder_ == null) {
                deviceMessagesForSecureKey_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000008);
            } else {
                deviceMessagesForSecureKeyBuilder_.clear();
            }
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return GroupProtoDescriptors.internal_static_im_group_HandlePendingGroupMembersReq_descriptor;
        }

        @Override
        public HandlePendingGroupMembersReq getDefaultInstanceForType() {
            return HandlePendingGroupMembersReq.getDefaultInstance();
        }

        @Override
        public HandlePendingGroupMembersReq build() {
            // The message has no required fields, so the initialization check passes and build
            // returns the same object buildPartial made.
            HandlePendingGroupMembersReq result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public HandlePendingGroupMembersReq buildPartial() {
            // Hands the builder's current lists to the new message instead of copying them element
            // by element.
            HandlePendingGroupMembersReq result = new HandlePendingGroupMembersReq(this);
            int to_bitField0_ = 0;
            result.groupId_ = groupId_;
            // An owned userId list is wrapped read-only and bit 0x2 cleared, so builder and
            // message share one list; the next builder edit copies it first through
            // ensureUserIdIsMutable, leaving the message unchanged.
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                userId_ = Collections.unmodifiableList(userId_);
                bitField0_ = (bitField0_ & ~0x00000002);
            }
            result.userId_ = userId_;
            result.action_ = action_;
            if (deviceMessagesForSecureKeyBuilder_ == null) {
                if (((bitField0_ & 0x00000008) == 0x00000008)) {
                    deviceMessagesForSecureKey_ = Collections.unmodifiableList(deviceMessagesForSecureKey_);
                    bitField0_ = (bitField0_ & ~0x00000008);
                }
                result.deviceMessagesForSecureKey_ = deviceMessagesForSecureKey_;
            } else {
                // With a field builder in use, its build() produces the list from its entries,
                // building any child builders handed out.
                result.deviceMessagesForSecureKey_ = deviceMessagesForSecureKeyBuilder_.build();
            }
            // to_bitField0_ is never changed above, so the message's presence bits are always 0.
            result.bitField0_ = to_bitField0_;
            // Marks the builder clean, so its next change notifies the parent again.
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            return super.clone();
        }

        /**
         * These reflective overrides only narrow the return type to Builder; the work is done by
         * the base class.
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
                int index,
                Object value) {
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
            // Uses the typed merge when the argument is this message type; any other message goes
            // through the base class's reflective merge.
            if (other instanceof HandlePendingGroupMembersReq) {
                return mergeFrom((HandlePendingGroupMembersReq) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(HandlePendingGroupMembersReq other) {
            // Merging the default instance changes nothing, so it returns at once. Otherwise
            // scalars are copied only when non-zero, lists are appended, and unknown fields
            // merged.
            if (other == HandlePendingGroupMembersReq.getDefaultInstance()) return this;
            // Example: merging a message with groupId 0 into a builder holding 12 keeps 12, since
            // zero is never copied over.
            if (other.getGroupId() != 0) {
                setGroupId(other.getGroupId());
            }
            if (!other.userId_.isEmpty()) {
                // When this builder's list is empty it points at the other message's read-only
                // list and clears bit 0x2, so no copy is made until the next edit.
                if (userId_.isEmpty()) {
                    userId_ = other.userId_;
                    bitField0_ = (bitField0_ & ~0x00000002);
                } else {
                    ensureUserIdIsMutable();
                    userId_.addAll(other.userId_);
                }
                onChanged();
            }
            // Copies the raw number, so an unknown action number in the other message carries over
            // unchanged.
            if (other.action_ != 0) {
                setActionValue(other.getActionValue());
            }
            if (deviceMessagesForSecureKeyBuilder_ == null) {
                if (!other.deviceMessagesForSecureKey_.isEmpty()) {
                    if (deviceMessagesForSecureKey_.isEmpty()) {
                        deviceMessagesForSecureKey_ = other.deviceMessagesForSecureKey_;
                        bitField0_ = (bitField0_ & ~0x00000008);
                    } else {
                        ensureDeviceMessagesForSecureKeyIsMutable();
                        deviceMessagesForSecureKey_.addAll(other.deviceMessagesForSecureKey_);
                    }
                    onChanged();
                }
            } else {
                if (!other.deviceMessagesForSecureKey_.isEmpty()) {
                    // An empty field builder is discarded and the other message's list adopted
                    // directly, as in the plain-list path; a new field builder is made at once
                    // only when alwaysUseFieldBuilders is on.
                    if (deviceMessagesForSecureKeyBuilder_.isEmpty()) {
                        deviceMessagesForSecureKeyBuilder_.dispose();
                        deviceMessagesForSecureKeyBuilder_ = null;
                        deviceMessagesForSecureKey_ = other.deviceMessagesForSecureKey_;
                        bitField0_ = (bitField0_ & ~0x00000008);
                        deviceMessagesForSecureKeyBuilder_ =
                                com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders ?
                                        getDeviceMessagesForSecureKeyFieldBuilder() : null;
                    } else {
                        // The other message's entries are appended after the existing ones through
                        // the field builder.
                        deviceMessagesForSecureKeyBuilder_.addAllMessages(other.deviceMessagesForSecureKey_);
                    }
                }
            }
            this.mergeUnknownFields(other.unknownFields);
            // Notifies the parent even when no field changed, so a merge always marks this builder
            // changed.
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // No field is required, so a builder always counts as initialized.
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            // Parses a whole message from the stream and merges it here. On a parse error the
            // partial message is still merged in the finally block before the exception is
            // rethrown, unwrapped to its I/O cause when it has one, so fields read before the
            // failure end up in this builder.
            HandlePendingGroupMembersReq parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (HandlePendingGroupMembersReq) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Ownership bits for the builder's lists: 0x2 set means userId_ is a private ArrayList
         * this builder may change, and 0x8 the same for deviceMessagesForSecureKey_. When a bit is
         * clear the list may be shared with a message and is copied before any write.
         */
        private int bitField0_;

        private int groupId_;

        /**
         * <code>optional int32 groupId = 1;</code>
         */
        public int getGroupId() {
            return groupId_;
        }

        /**
         * <code>optional int32 groupId = 1;</code>
         */
        public Builder setGroupId(int value) {

            // Any value is accepted, including 0, which writeTo then omits from the output.
            groupId_ = value;
            onChanged();
            return this;
        }

        private List<Integer> userId_ = Collections.emptyList();

        /**
         * Copy-on-write: the first write after a share or a clear copies the current list into a
         * new ArrayList and sets bit 0x2. Example: after buildPartial, addUserId(5) copies [1, 2]
         * and appends 5, so the built message still sees [1, 2].
         */
        private void ensureUserIdIsMutable() {
            if (!((bitField0_ & 0x00000002) == 0x00000002)) {
                userId_ = new ArrayList<Integer>(userId_);
                bitField0_ |= 0x00000002;
            }
        }

        /**
         * <code>repeated int32 userId = 2;</code>
         */
        public List<Integer>
        getUserIdList() {
            // A read-only view, so callers cannot change the list past the setters that keep bit
            // 0x2 correct.
            return Collections.unmodifiableList(userId_);
        }

        /**
         * <code>repeated int32 userId = 2;</code>
         */
        public int getUserIdCount() {
            return userId_.size();
        }

        /**
         * <code>repeated int32 userId = 2;</code>
         */
        public int getUserId(int index) {
            return userId_.get(index);
        }

        /**
         * <code>repeated int32 userId = 2;</code>
         */
        public Builder setUserId(
                int index, int value) {
            ensureUserIdIsMutable();
            // set replaces an existing entry only; an index equal to or above the count throws
            // IndexOutOfBoundsException.
            userId_.set(index, value);
            onChanged();
            return this;
        }

        /**
         * <code>repeated int32 userId = 2;</code>
         */
        public Builder addUserId(int value) {
            ensureUserIdIsMutable();
            userId_.add(value);
            onChanged();
            return this;
        }

        /**
         * <code>repeated int32 userId = 2;</code>
         */
        public Builder addAllUserId(
                Iterable<? extends Integer> values) {
            ensureUserIdIsMutable();
            // Appends each element of values in order after the copy-on-write step, so a shared
            // list is never written into.
            com.google.protobuf.AbstractMessageLite.Builder.addAll(
                    values, userId_);
            onChanged();
            return this;
        }

        /**
         * <code>repeated int32 userId = 2;</code>
         */
        public Builder clearUserId() {
            // Swaps in the shared empty list instead of clearing in place, because the current
            // list may be shared with a built message.
            userId_ = Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00000002);
            onChanged();
            return this;
        }

        /**
         * Raw action number held by the builder; 0 is IGNORE.
         */
        private int action_ = 0;

        /**
         * <code>optional .im.group.HandlePendingGroupMembersReq.Action action = 3;</code>
         */
        public int getActionValue() {
            return action_;
        }

        /**
         * <code>optional .im.group.HandlePendingGroupMembersReq.Action action = 3;</code>
         */
        public Builder setActionValue(int value) {
            // Stores any int without checking it against Action; getAction then reports numbers
            // other than 0, 1 and 2 as UNRECOGNIZED.
            action_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>optional .im.group.HandlePendingGroupMembersReq.Action action = 3;</code>
         */
        public Action getAction() {
            Action result = Action.valueOf(action_);
            return result == null ? Action.UNRECOGNIZED : result;
        }

        /**
         * <code>optional .im.group.HandlePendingGroupMembersReq.Action action = 3;</code>
         */
        public Builder setAction(Action value) {
            if (value == null) {
                throw new NullPointerException();
            }

            // getNumber throws IllegalArgumentException for UNRECOGNIZED, so that constant cannot
            // be set here; setActionValue takes raw numbers.
            action_ = value.getNumber();
            onChanged();
            return this;
        }

        /**
         * <code>optional .im.group.HandlePendingGroupMembersReq.Action action = 3;</code>
         */
        public Builder clearAction() {

            // Back to 0, the IGNORE number, which writeTo leaves out of the output.
            action_ = 0;
            onChanged();
            return this;
        }

        /**
         * Plain store for the device entries; it becomes null once
         * getDeviceMessagesForSecureKeyFieldBuilder moves them into the field builder.
         */
        private List<DeviceMessage> deviceMessagesForSecureKey_ =
                Collections.emptyList();

        /**
         * Same copy-on-write rule as ensureUserIdIsMutable, tracked by bit 0x8.
         */
        private void ensureDeviceMessagesForSecureKeyIsMutable() {
            if (!((bitField0_ & 0x00000008) == 0x00000008)) {
                deviceMessagesForSecureKey_ = new ArrayList<DeviceMessage>(deviceMessagesForSecureKey_);
                bitField0_ |= 0x00000008;
            }
        }

        /**
         * Made on demand by getDeviceMessagesForSecureKeyFieldBuilder; once non-null it holds the
         * entries and the plain list is null, so each accessor below checks it to pick the live
         * store.
         */
        private RepeatedFieldBuilderV3<
                DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> deviceMessagesForSecureKeyBuilder_;

        /**
         * <code>repeated .im.DeviceMessage deviceMessagesForSecureKey = 4;</code>
         */
        public List<DeviceMessage> getDeviceMessagesForSecureKeyList() {
            // Returns a read-only view of the plain list, or the field builder's message list once
            // one exists.
            if (deviceMessagesForSecureKeyBuilder_ == null) {
                return Collections.unmodifiableList(deviceMessagesForSecureKey_);
            } else {
                return deviceMessagesForSecureKeyBuilder_.getMessageList();
            }
        }

        /**
         * <code>repeated .im.DeviceMessage deviceMessagesForSecureKey = 4;</code>
         */
        public int getDeviceMessagesForSecureKeyCount() {
            if (deviceMessagesForSecureKeyBuilder_ == null) {
                return deviceMessagesForSecureKey_.size();
            } else {
                return deviceMessagesForSecureKeyBuilder_.getCount();
            }
        }

        /**
         * <code>repeated .im.DeviceMessage deviceMessagesForSecureKey = 4;</code>
         */
        public DeviceMessage getDeviceMessagesForSecureKey(int index) {
            if (deviceMessagesForSecureKeyBuilder_ == null) {
                return deviceMessagesForSecureKey_.get(index);
            } else {
                return deviceMessagesForSecureKeyBuilder_.getMessage(index);
            }
        }

        /**
         * <code>repeated .im.DeviceMessage deviceMessagesForSecureKey = 4;</code>
         */
        public Builder setDeviceMessagesForSecureKey(
                int index, DeviceMessage value) {
            // The null check guards only the plain-list path; with a field builder the value goes
            // straight to RepeatedFieldBuilderV3.
            if (deviceMessagesForSecureKeyBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDeviceMessagesForSecureKeyIsMutable();
                deviceMessagesForSecureKey_.set(index, value);
                onChanged();
            } else {
                deviceMessagesForSecureKeyBuilder_.setMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .im.DeviceMessage deviceMessagesForSecureKey = 4;</code>
         */
        public Builder setDeviceMessagesForSecureKey(
                int index, DeviceMessage.Builder builderForValue) {
            if (deviceMessagesForSecureKeyBuilder_ == null) {
                ensureDeviceMessagesForSecureKeyIsMutable();
                // builderForValue is built at once, so later edits to that builder do not reach
                // this list.
                deviceMessagesForSecureKey_.set(index, builderForValue.build());
                onChanged();
            } else {
                deviceMessagesForSecureKeyBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .im.DeviceMessage deviceMessagesForSecureKey = 4;</code>
         */
        public Builder addDeviceMessagesForSecureKey(DeviceMessage value) {
            if (deviceMessagesForSecureKeyBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDeviceMessagesForSecureKeyIsMutable();
                deviceMessagesForSecureKey_.add(value);
                onChanged();
            } else {
                deviceMessagesForSecureKeyBuilder_.addMessage(value);
            }
            return this;
        }

        /**
         * <code>repeated .im.DeviceMessage deviceMessagesForSecureKey = 4;</code>
         */
        public Builder addDeviceMessagesForSecureKey(
                int index, DeviceMessage value) {
            if (deviceMessagesForSecureKeyBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDeviceMessagesForSecureKeyIsMutable();
                // Inserting shifts later entries up by one; an index equal to the count appends.
                deviceMessagesForSecureKey_.add(index, value);
                onChanged();
            } else {
                deviceMessagesForSecureKeyBuilder_.addMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .im.DeviceMessage deviceMessagesForSecureKey = 4;</code>
         */
        public Builder addDeviceMessagesForSecureKey(
                DeviceMessage.Builder builderForValue) {
            if (deviceMessagesForSecureKeyBuilder_ == null) {
                ensureDeviceMessagesForSecureKeyIsMutable();
                deviceMessagesForSecureKey_.add(builderForValue.build());
                onChanged();
            } else {
                deviceMessagesForSecureKeyBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .im.DeviceMessage deviceMessagesForSecureKey = 4;</code>
         */
        public Builder addDeviceMessagesForSecureKey(
                int index, DeviceMessage.Builder builderForValue) {
            if (deviceMessagesForSecureKeyBuilder_ == null) {
                ensureDeviceMessagesForSecureKeyIsMutable();
                deviceMessagesForSecureKey_.add(index, builderForValue.build());
                onChanged();
            } else {
                deviceMessagesForSecureKeyBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .im.DeviceMessage deviceMessagesForSecureKey = 4;</code>
         */
        public Builder addAllDeviceMessagesForSecureKey(
                Iterable<? extends DeviceMessage> values) {
            if (deviceMessagesForSecureKeyBuilder_ == null) {
                // The copy-on-write step runs before appending, so a list shared with a built
                // message is never written into.
                ensureDeviceMessagesForSecureKeyIsMutable();
                AbstractMessageLite.Builder.addAll(
                        values, deviceMessagesForSecureKey_);
                onChanged();
            } else {
                deviceMessagesForSecureKeyBuilder_.addAllMessages(values);
            }
            return this;
        }

        /**
         * <code>repeated .im.DeviceMessage deviceMessagesForSecureKey = 4;</code>
         */
        public Builder clearDeviceMessagesForSecureKey() {
            if (deviceMessagesForSecureKeyBuilder_ == null) {
                // Same swap-to-empty approach as clearUserId, since the list may be shared with a
                // built message.
                deviceMessagesForSecureKey_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000008);
                onChanged();
            } else {
                deviceMessagesForSecureKeyBuilder_.clear();
            }
            return this;
        }

        /**
         * <code>repeated .im.DeviceMessage deviceMessagesForSecureKey = 4;</code>
         */
        public Builder removeDeviceMessagesForSecureKey(int index) {
            if (deviceMessagesForSecureKeyBuilder_ == null) {
                ensureDeviceMessagesForSecureKeyIsMutable();
                // Removing shifts later entries down; an index outside 0..count-1 throws
                // IndexOutOfBoundsException.
                deviceMessagesForSecureKey_.remove(index);
                onChanged();
            } else {
                deviceMessagesForSecureKeyBuilder_.remove(index);
            }
            return this;
        }

        /**
         * <code>repeated .im.DeviceMessage deviceMessagesForSecureKey = 4;</code>
         */
        public DeviceMessage.Builder getDeviceMessagesForSecureKeyBuilder(
                int index) {
            // Forces the move to the field builder, then returns a child builder for that entry;
            // its edits are taken up when the outer builder is built.
            return getDeviceMessagesForSecureKeyFieldBuilder().getBuilder(index);
        }

        /**
         * <code>repeated .im.DeviceMessage deviceMessagesForSecureKey = 4;</code>
         */
        public DeviceMessageOrBuilder getDeviceMessagesForSecureKeyOrBuilder(
                int index) {
            if (deviceMessagesForSecureKeyBuilder_ == null) {
                return deviceMessagesForSecureKey_.get(index);
            } else {
                return deviceMessagesForSecureKeyBuilder_.getMessageOrBuilder(index);
            }
        }

        /**
         * <code>repeated .im.DeviceMessage deviceMessagesForSecureKey = 4;</code>
         */
        public List<? extends DeviceMessageOrBuilder>
        getDeviceMessagesForSecureKeyOrBuilderList() {
            if (deviceMessagesForSecureKeyBuilder_ != null) {
                return deviceMessagesForSecureKeyBuilder_.getMessageOrBuilderList();
            } else {
                return Collections.unmodifiableList(deviceMessagesForSecureKey_);
            }
        }

        /**
         * <code>repeated .im.DeviceMessage deviceMessagesForSecureKey = 4;</code>
         */
        public DeviceMessage.Builder addDeviceMessagesForSecureKeyBuilder() {
            // Appends a default DeviceMessage and returns its child builder, so the new entry can
            // be filled in place.
            return getDeviceMessagesForSecureKeyFieldBuilder().addBuilder(
                    DeviceMessage.getDefaultInstance());
        }

        /**
         * <code>repeated .im.DeviceMessage deviceMessagesForSecureKey = 4;</code>
         */
        public DeviceMessage.Builder addDeviceMessagesForSecureKeyBuilder(
                int index) {
            return getDeviceMessagesForSecureKeyFieldBuilder().addBuilder(
                    index, DeviceMessage.getDefaultInstance());
        }

        /**
         * <code>repeated .im.DeviceMessage deviceMessagesForSecureKey = 4;</code>
         */
        public List<DeviceMessage.Builder>
        getDeviceMessagesForSecureKeyBuilderList() {
            // Returns one child builder per entry, moving the field into the field builder first.
            return getDeviceMessagesForSecureKeyFieldBuilder().getBuilderList();
        }

        /**
         * Moves the current list into a RepeatedFieldBuilderV3, passing whether this builder owns
         * it (bit 0x8), the parent for change notices and the clean state. The plain list is then
         * set to null, so only the field builder holds the entries; clear, mergeFrom and
         * buildPartial all check which store is in use.
         */
        private RepeatedFieldBuilderV3<
                DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder>
        getDeviceMessagesForSecureKeyFieldBuilder() {
            if (deviceMessagesForSecureKeyBuilder_ == null) {
                deviceMessagesForSecureKeyBuilder_ = new RepeatedFieldBuilderV3<
                        DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder>(
                        deviceMessagesForSecureKey_,
                        ((bitField0_ & 0x00000008) == 0x00000008),
                        getParentForChildren(),
                        isClean());
                deviceMessagesForSecureKey_ = null;
            }
            return deviceMessagesForSecureKeyBuilder_;
        }

        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Replaces the builder's unknown fields through the base class's proto3 variant of the
            // setter.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Merges the given unknown fields into those already held instead of replacing them.
            return super.mergeUnknownFields(unknownFields);
        }


        // @@protoc_insertion_point(builder_scope:im.group.HandlePendingGroupMembersReq)

        public Builder clearGroupId() {
            // Back to 0, so writeTo omits field 1 and mergeFrom from such a message leaves a
            // target's group id alone.
            groupId_ = 0;
            onChanged();
            return this;
        }
    }

    // @@protoc_insertion_point(class_scope:im.group.HandlePendingGroupMembersReq)
    private static final HandlePendingGroupMembersReq DEFAULT_INSTANCE;

    static {
        // Built with the no-argument constructor, so every field is at its default; toBuilder and
        // mergeFrom compare against it by identity.
        DEFAULT_INSTANCE = new HandlePendingGroupMembersReq();
    }

    /**
     * Returns the same shared object on every call.
     */
    public static HandlePendingGroupMembersReq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Single shared parser; every parse path in this class ends in its parsePartialFrom.
     */
    private static final Parser<HandlePendingGroupMembersReq>
            PARSER = new AbstractParser<HandlePendingGroupMembersReq>() {
        @Override
        public HandlePendingGroupMembersReq parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Each call runs the stream constructor on a new instance, so parses never share
            // state.
            return new HandlePendingGroupMembersReq(input, extensionRegistry);
        }
    };

    /**
     * Lets other messages and callers decode this type without naming the class's static methods.
     */
    public static Parser<HandlePendingGroupMembersReq> parser() {
        return PARSER;
    }

    @Override
    public Parser<HandlePendingGroupMembersReq> getParserForType() {
        return PARSER;
    }

    @Override
    public HandlePendingGroupMembersReq getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Protobuf enum {@code im.group.HandlePendingGroupMembersReq.Action}
     */
    public enum Action
            implements ProtocolMessageEnum {
        /**
         * <code>IGNORE = 0;</code>
         */
        IGNORE(0),
        /**
         * <code>ACCEPT = 1;</code>
         */
        ACCEPT(1),
        /**
         * <code>DELETE = 2;</code>
         */
        DELETE(2),
        /**
         * Stands for any stored number other than 0, 1 and 2; getNumber refuses it, so it never
         * turns into a wire number.
         */
        UNRECOGNIZED(-1),
        ;

        /**
         * <code>IGNORE = 0;</code>
         */
        public static final int IGNORE_VALUE = 0;
        /**
         * <code>ACCEPT = 1;</code>
         */
        public static final int ACCEPT_VALUE = 1;
        /**
         * <code>DELETE = 2;</code>
         */
        public static final int DELETE_VALUE = 2;

        /**
         * Number-to-constant lookup handed to the library; like forNumber it returns null for
         * unknown numbers.
         */
        private static final com.google.protobuf.Internal.EnumLiteMap<
                Action> internalValueMap =
                new com.google.protobuf.Internal.EnumLiteMap<Action>() {
                    @Override
                    public Action findValueByNumber(int number) {
                        return Action.forNumber(number);
                    }
                };

        public final int getNumber() {
            // UNRECOGNIZED has no wire number of its own, so asking for one is an error.
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return value;
        }

        @Deprecated
        public static Action valueOf(int value) {
            return forNumber(value);
        }

        public static Action forNumber(int value) {
            // Maps 0 to IGNORE, 1 to ACCEPT and 2 to DELETE; any other number, such as 3 or -1,
            // gives null, which getAction turns into UNRECOGNIZED.
            switch (value) {
                case 0:
                    return IGNORE;
                case 1:
                    return ACCEPT;
                case 2:
                    return DELETE;
                default:
                    return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<Action>
        internalGetValueMap() {
            return internalValueMap;
        }

        @Override
        public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
            // Looks up this constant's value descriptor by its ordinal, so the declaration order
            // of the constants must match the order of values in the descriptor.
            return getDescriptor().getValues().get(ordinal());
        }

        @Override
        public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
            return getDescriptor();
        }

        public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
            // Action's descriptor is the first enum type nested in the message's descriptor.
            return HandlePendingGroupMembersReq.getDescriptor().getEnumTypes().get(0);
        }

        /**
         * Cached copy of values(), because values() returns a new array on each call.
         */
        private static final Action[] VALUES = values();

        public static Action valueOf(
                com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
            // Rejects a value descriptor belonging to another enum type.
            if (desc.getType() != getDescriptor()) {
                throw new IllegalArgumentException(
                        "EnumValueDescriptor is not for this type.");
            }
            // An index of -1 marks a value descriptor for an unknown number, which maps to
            // UNRECOGNIZED; otherwise the index selects the constant, so index 1 gives ACCEPT.
            if (desc.getIndex() == -1) {
                return UNRECOGNIZED;
            }
            return VALUES[desc.getIndex()];
        }

        /**
         * Wire number given to each constant; -1 for UNRECOGNIZED.
         */
        private final int value;

        Action(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:im.group.HandlePendingGroupMembersReq.Action)
    }

}
