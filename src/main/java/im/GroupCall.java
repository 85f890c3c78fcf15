/*
 * Holds an immutable protocol-buffer message and a mutable Builder that assembles it. The message
 * carries a group id, a group name, an optional photo set, a host id, a repeated list of attendee
 * ids, and meeting, topic-id and topic-name strings. Bytes come in through the static parseFrom
 * overloads, which all go through PARSER and the private stream constructor that reads tag by tag
 * into the fields. Bytes go out through writeTo, which needs getSerializedSize to have cached the
 * packed attendee length first. The Builder collects values through setters and merges and copies
 * them into a new message in buildPartial. Each string field holds either a String or a UTF-8
 * ByteString and converts lazily, keeping whichever form was last asked for.
 */
package im;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fields are assigned only in the constructors, the stream constructor and Builder.buildPartial.
 * The string getters swap the stored representation, but the text they return never changes.
 */
public final class GroupCall extends GeneratedMessageV3 implements
        GroupCallOrBuilder {

    private static final long serialVersionUID = 0L;

    /**
     * Used by Builder.buildPartial, which then copies each field onto the new instance; the
     * superclass constructor takes the builder's unknown fields.
     */
    private GroupCall(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Sets every field to its proto3 default: zero for ints, and empty for the strings and the
     * attendee list. The photo set keeps its Java default of null, which means absent. Serves both
     * DEFAULT_INSTANCE and the start of the stream constructor.
     */
    private GroupCall() {
        groupId_ = 0;
        groupName_ = "";
        host_ = 0;
        attendees_ = Collections.emptyList();
        meetingName_ = "";
        topicId_ = "";
        topicName_ = "";
    }

    /**
     * Fields read with tags this class does not handle are kept here, so writeTo emits them again
     * and equals and hashCode take them into account.
     */
    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Reads fields until readTag returns 0 (end of input or of an enclosing limit), or until
     * parseUnknownFieldProto3 returns false. A scalar or string seen twice keeps its last value,
     * the photo set merges its occurrences, and attendees accumulate. On failure the partly filled
     * object is attached to the exception, so callers can recover what was read.
     */
    private GroupCall(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        // A null registry is rejected before anything is read, even though only the photo-set
        // sub-message passes the registry on.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Local flag word: bit 0x10 records that attendees_ now points to an ArrayList created by
        // this parse, not to the shared empty list set by this().
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // readTag returns (field number << 3) | wire type. So 8 is field 1 as a varint
                // (wire type 0), and 18 is field 2 length-delimited (wire type 2).
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // Any tag not listed below, including a known field number arriving with
                    // another wire type, is stored in unknownFields rather than dropped.
                    default: {
                        if (!parseUnknownFieldProto3(input, unknownFields,
                                extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 8: {

                        // Tag 8: field 1 as a varint; readInt32 keeps the low 32 bits of the value
                        // read.
                        groupId_ = input.readInt32();
                        break;
                    }
                    case 18: {
                        // Tag 18: field 2. readStringRequireUtf8 throws
                        // InvalidProtocolBufferException on malformed UTF-8 instead of
                        // substituting characters.
                        String s = input.readStringRequireUtf8();

                        groupName_ = s;
                        break;
                    }
                    case 26: {
                        // Tag 26: field 3. If an earlier occurrence was already parsed, the new
                        // one is merged on top of it, so repeated occurrences combine rather than
                        // replace.
                        PhotoSet.Builder subBuilder = null;
                        if (groupPhotoSet_ != null) {
                            subBuilder = groupPhotoSet_.toBuilder();
                        }
                        groupPhotoSet_ = input.readMessage(PhotoSet.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(groupPhotoSet_);
                            groupPhotoSet_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 32: {

                        // Tag 32: field 4 as a varint, handled like the group id.
                        host_ = input.readInt32();
                        break;
                    }
                    case 40: {
                        // Tag 40: one attendee in unpacked form, one varint per tag. The first
                        // element swaps the shared empty list for a fresh ArrayList, and later
                        // ones append to it.
                        if (!((mutable_bitField0_ & 0x00000010) == 0x00000010)) {
                            attendees_ = new ArrayList<Integer>();
                            mutable_bitField0_ |= 0x00000010;
                        }
                        attendees_.add(input.readInt32());
                        break;
                    }
                    case 42: {
                        // Tag 42: attendees in packed form, a byte length followed by back-to-back
                        // varints. pushLimit confines reads to those bytes and popLimit restores
                        // the outer limit. For example, length 3 holding bytes 01 02 03 yields
                        // attendees 1, 2, 3.
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        // A packed run of length 0 leaves attendees_ untouched. Packed and
                        // unpacked runs may both appear in one input and append to the same list.
                        if (!((mutable_bitField0_ & 0x00000010) == 0x00000010) && input.getBytesUntilLimit() > 0) {
                            attendees_ = new ArrayList<Integer>();
                            mutable_bitField0_ |= 0x00000010;
                        }
                        while (input.getBytesUntilLimit() > 0) {
                            attendees_.add(input.readInt32());
                        }
                        input.popLimit(limit);
                        break;
                    }
                    case 50: {
                        String s = input.readStringRequireUtf8();

                        meetingName_ = s;
                        break;
                    }
                    case 58: {
                        String s = input.readStringRequireUtf8();

                        topicId_ = s;
                        break;
                    }
                    case 66: {
                        String s = input.readStringRequireUtf8();

                        topicName_ = s;
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches the partly filled message so Builder.mergeFrom can merge what was read
            // before the error is rethrown.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Other I/O failures are wrapped, so this constructor throws only
            // InvalidProtocolBufferException.
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike. The list this parse created is made
            // unmodifiable, and the unknown-field set is built.
            if (((mutable_bitField0_ & 0x00000010) == 0x00000010)) {
                attendees_ = Collections.unmodifiableList(attendees_);
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    /**
     * Static descriptor used for reflection; the value is held in DeviceMessageDescriptors.
     */
    public static final Descriptors.Descriptor
    getDescriptor() {
        return DeviceMessageDescriptors.internal_static_im_GroupCall_descriptor;
    }

    /**
     * Lets GeneratedMessageV3 reflection map descriptor fields to the accessors of this class and
     * its Builder. The table's accessors are set up on the first call.
     */
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        return DeviceMessageDescriptors.internal_static_im_GroupCall_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        GroupCall.class, GroupCall.Builder.class);
    }

    private int bitField0_;
    public static final int GROUP_ID_FIELD_NUMBER = 1;
    private int groupId_;

    @Override
    public int getGroupId() {
        return groupId_;
    }

    public static final int GROUP_NAME_FIELD_NUMBER = 2;
    /**
     * Holds either a String or a UTF-8 ByteString of the same text. It is volatile so that a
     * representation swapped in by a getter is published whole to other threads.
     */
    private volatile Object groupName_;

    /**
     * If the field currently holds bytes, decodes them once and stores the String, so later calls
     * skip decoding.
     */
    @Override
    public String getGroupName() {
        Object ref = groupName_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            groupName_ = s;
            return s;
        }
    }

    /**
     * Reverse of getGroupName: encodes the String to UTF-8 once and stores the ByteString, which
     * writeTo and getSerializedSize then reuse.
     */
    @Override
    public ByteString getGroupNameBytes() {
        Object ref = groupName_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            groupName_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int GROUP_PHOTO_SET_FIELD_NUMBER = 3;
    /**
     * Null means absent; it is assigned only by the stream constructor and by buildPartial.
     */
    private PhotoSet groupPhotoSet_;

    /**
     * The photo set has presence tracked by null, unlike the scalar and string fields, which count
     * as unset when zero or empty.
     */
    @Override
    public boolean hasGroupPhotoSet() {
        return groupPhotoSet_ != null;
    }

    /**
     * Never returns null: an absent photo set reads as PhotoSet's default instance, so use
     * hasGroupPhotoSet to tell absent from empty.
     */
    @Override
    public PhotoSet getGroupPhotoSet() {
        return groupPhotoSet_ == null ? PhotoSet.getDefaultInstance() : groupPhotoSet_;
    }

    /**
     * The message cannot change, so the value itself serves as the OrBuilder view.
     */
    @Override
    public PhotoSetOrBuilder getGroupPhotoSetOrBuilder() {
        return getGroupPhotoSet();
    }

    public static final int HOST_FIELD_NUMBER = 4;
    private int host_;

    @Override
    public int getHost() {
        return host_;
    }

    public static final int ATTENDEES_FIELD_NUMBER = 5;
    /**
     * After construction this is an unmodifiable list or the shared empty list, so
     * getAttendeesList returns it directly.
     */
    private List<Integer> attendees_;

    @Override
    public List<Integer>
    getAttendeesList() {
        return attendees_;
    }

    @Override
    public int getAttendeesCount() {
        return attendees_.size();
    }

    /**
     * Unboxes the stored Integer; an index outside 0..count-1 makes the list throw
     * IndexOutOfBoundsException.
     */
    @Override
    public int getAttendees(int index) {
        return attendees_.get(index);
    }

    /**
     * Byte length of the packed attendee varints, excluding tag and length prefix.
     * getSerializedSize sets it and writeTo reads it as the length prefix; -1 means not yet
     * computed.
     */
    private int attendeesMemoizedSerializedSize = -1;

    public static final int MEETING_NAME_FIELD_NUMBER = 6;
    /**
     * Same String-or-ByteString scheme as groupName_, with accessors that mirror the group-name
     * ones.
     */
    private volatile Object meetingName_;

    @Override
    public String getMeetingName() {
        Object ref = meetingName_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            meetingName_ = s;
            return s;
        }
    }

    @Override
    public ByteString getMeetingNameBytes() {
        Object ref = meetingName_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            meetingName_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int TOPIC_ID_FIELD_NUMBER = 7;
    /**
     * Same lazy String-or-ByteString scheme as groupName_.
     */
    private volatile Object topicId_;

    @Override
    public String getTopicId() {
        Object ref = topicId_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            topicId_ = s;
            return s;
        }
    }

    @Override
    public ByteString getTopicIdBytes() {
        Object ref = topicId_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            topicId_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int TOPIC_NAME_FIELD_NUMBER = 8;
    /**
     * Same lazy String-or-ByteString scheme as groupName_.
     */
    private volatile Object topicName_;

    @Override
    public String getTopicName() {
        Object ref = topicName_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            topicName_ = s;
            return s;
        }
    }

    @Override
    public ByteString getTopicNameBytes() {
        Object ref = topicName_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            topicName_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * Cache for isInitialized: -1 means unknown, 0 means false and 1 means true.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }

        // Nothing is checked, so the first call records 1 and every call returns true.
        memoizedIsInitialized = 1;
        return true;
    }

    /**
     * Writes fields in field-number order, then appends the preserved unknown fields. Scalars
     * equal to zero and empty strings are skipped, since they are the proto3 defaults.
     */
    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Computes and caches attendeesMemoizedSerializedSize, which the packed attendee header
        // below needs as its length prefix.
        getSerializedSize();
        if (groupId_ != 0) {
            output.writeInt32(1, groupId_);
        }
        // Tests emptiness through the byte form, which also stores the UTF-8 bytes that
        // writeString then reuses.
        if (!getGroupNameBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 2, groupName_);
        }
        if (groupPhotoSet_ != null) {
            output.writeMessage(3, getGroupPhotoSet());
        }
        if (host_ != 0) {
            output.writeInt32(4, host_);
        }
        // Packed header: tag 42 (field 5, wire type 2), then the payload byte length. For example,
        // attendees [1, 300] give length 1 + 2 = 3. With no attendees the loop below writes
        // nothing, so no header is needed.
        if (getAttendeesList().size() > 0) {
            output.writeUInt32NoTag(42);
            output.writeUInt32NoTag(attendeesMemoizedSerializedSize);
        }
        for (int i = 0; i < attendees_.size(); i++) {
            output.writeInt32NoTag(attendees_.get(i));
        }
        if (!getMeetingNameBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 6, meetingName_);
        }
        if (!getTopicIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 7, topicId_);
        }
        if (!getTopicNameBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 8, topicName_);
        }
        unknownFields.writeTo(output);
    }

    /**
     * Sums the encoded size of everything writeTo emits and caches it in memoizedSize. Caching
     * holds because the fields do not change after construction.
     */
    @Override
    public int getSerializedSize() {
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        if (groupId_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(1, groupId_);
        }
        if (!getGroupNameBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(2, groupName_);
        }
        if (groupPhotoSet_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(3, getGroupPhotoSet());
        }
        if (host_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(4, host_);
        }
        {
            // dataSize counts the packed payload only; attendees [1, 300] give 1 + 2 = 3 bytes. A
            // negative int costs 10 bytes, because int32 varints are sign-extended to 64 bits.
            int dataSize = 0;
            for (int i = 0; i < attendees_.size(); i++) {
                dataSize += CodedOutputStream
                        .computeInt32SizeNoTag(attendees_.get(i));
            }
            size += dataSize;
            if (!getAttendeesList().isEmpty()) {
                // Adds one byte for tag 42 plus the varint size of the length itself. For dataSize
                // 3 that is 1 + 1, so the whole field takes 5 bytes.
                size += 1;
                size += CodedOutputStream
                        .computeInt32SizeNoTag(dataSize);
            }
            attendeesMemoizedSerializedSize = dataSize;
        }
        if (!getMeetingNameBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(6, meetingName_);
        }
        if (!getTopicIdBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(7, topicId_);
        }
        if (!getTopicNameBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(8, topicName_);
        }
        // Unknown fields are written back out by writeTo, so they count toward the size.
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    /**
     * Compares field by field, including unknown fields. An absent photo set differs from a
     * present but empty one. Scalars and strings compare by value, so an unset field equals one
     * set to its default. Arguments that are not GroupCall fall through to the superclass
     * comparison.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GroupCall)) {
            return super.equals(obj);
        }
        GroupCall other = (GroupCall) obj;

        boolean result = true;
        result = result && (getGroupId()
                == other.getGroupId());
        result = result && getGroupName()
                .equals(other.getGroupName());
        result = result && (hasGroupPhotoSet() == other.hasGroupPhotoSet());
        if (hasGroupPhotoSet()) {
            result = result && getGroupPhotoSet()
                    .equals(other.getGroupPhotoSet());
        }
        result = result && (getHost()
                == other.getHost());
        result = result && getAttendeesList()
                .equals(other.getAttendeesList());
        result = result && getMeetingName()
                .equals(other.getMeetingName());
        result = result && getTopicId()
                .equals(other.getTopicId());
        result = result && getTopicName()
                .equals(other.getTopicName());
        result = result && unknownFields.equals(other.unknownFields);
        return result;
    }

    @Override
    public int hashCode() {
        // memoizedHashCode uses 0 for "not computed", so a computed hash of 0 is worked out again
        // on the next call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Starts from 41 and folds in each part with int overflow wrapping. For the group id, hash
        // becomes 37*hash + 1, then 53*hash + groupId. The photo set and attendees are folded in
        // only when present or non-empty.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + GROUP_ID_FIELD_NUMBER;
        hash = (53 * hash) + getGroupId();
        hash = (37 * hash) + GROUP_NAME_FIELD_NUMBER;
        hash = (53 * hash) + getGroupName().hashCode();
        if (hasGroupPhotoSet()) {
            hash = (37 * hash) + GROUP_PHOTO_SET_FIELD_NUMBER;
            hash = (53 * hash) + getGroupPhotoSet().hashCode();
        }
        hash = (37 * hash) + HOST_FIELD_NUMBER;
        hash = (53 * hash) + getHost();
        if (getAttendeesCount() > 0) {
            hash = (37 * hash) + ATTENDEES_FIELD_NUMBER;
            hash = (53 * hash) + getAttendeesList().hashCode();
        }
        hash = (37 * hash) + MEETING_NAME_FIELD_NUMBER;
        hash = (53 * hash) + getMeetingName().hashCode();
        hash = (37 * hash) + TOPIC_ID_FIELD_NUMBER;
        hash = (53 * hash) + getTopicId().hashCode();
        hash = (37 * hash) + TOPIC_NAME_FIELD_NUMBER;
        hash = (53 * hash) + getTopicName().hashCode();
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * The byte-source overloads delegate to PARSER. They throw InvalidProtocolBufferException if
     * the data is malformed or the result is not initialized.
     */
    public static GroupCall parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static GroupCall parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static GroupCall parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static GroupCall parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static GroupCall parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static GroupCall parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Stream overloads report read failures as IOException rather than wrapping them in
     * InvalidProtocolBufferException.
     */
    public static GroupCall parseFrom(java.io.InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static GroupCall parseFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first and parses only that many bytes, so several messages can
     * share one stream. Returns null if the stream is already at its end.
     */
    public static GroupCall parseDelimitedFrom(java.io.InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static GroupCall parseDelimitedFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static GroupCall parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static GroupCall parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Starts from the default instance, which toBuilder turns into a bare Builder without any
     * merge.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Copies the prototype's non-default fields into a new builder through mergeFrom(GroupCall).
     */
    public static Builder newBuilder(GroupCall prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // The default instance skips the merge, since merging it would add nothing.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * Creates a builder nested under a parent builder, which its changes are reported to.
     */
    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Mutable counterpart of GroupCall. Bit 0x10 of bitField0_ marks attendees_ as a private
     * ArrayList the builder may edit. While the bit is clear, the list may be shared with a
     * message and is copied before any change. The photo set sits in groupPhotoSet_ until a nested
     * builder is requested; from then on groupPhotoSetBuilder_ holds it.
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            GroupCallOrBuilder {

        public static final Descriptors.Descriptor
        getDescriptor() {
            return DeviceMessageDescriptors.internal_static_im_GroupCall_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return DeviceMessageDescriptors.internal_static_im_GroupCall_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            GroupCall.class, GroupCall.Builder.class);
        }

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            // No field builders are created eagerly for this message.
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
            }
        }

        /**
         * Resets every field to its default and drops any nested photo-set builder. Clearing bit
         * 0x10 together with the list means the next add allocates a new ArrayList.
         */
        @Override
        public Builder clear() {
            super.clear();
            groupId_ = 0;

            groupName_ = "";

            if (groupPhotoSetBuilder_ == null) {
                groupPhotoSet_ = null;
            } else {
                groupPhotoSet_ = null;
                groupPhotoSetBuilder_ = null;
            }
            host_ = 0;

            attendees_ = Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00000010);
            meetingName_ = "";

            topicId_ = "";

            topicName_ = "";

            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return DeviceMessageDescriptors.internal_static_im_GroupCall_descriptor;
        }

        @Override
        public GroupCall getDefaultInstanceForType() {
            return GroupCall.getDefaultInstance();
        }

        @Override
        public GroupCall build() {
            // isInitialized on GroupCall always returns true, so the exception below is never
            // reached for this type.
            GroupCall result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        /**
         * Copies the builder's fields into a new message; the builder stays usable, and later
         * edits to it do not reach the result.
         */
        @Override
        public GroupCall buildPartial() {
            GroupCall result = new GroupCall(this);
            result.groupId_ = groupId_;
            result.groupName_ = groupName_;
            // If a nested builder holds the photo set, its current state is built now. Otherwise
            // the stored message, possibly null, is passed over as is.
            if (groupPhotoSetBuilder_ == null) {
                result.groupPhotoSet_ = groupPhotoSet_;
            } else {
                result.groupPhotoSet_ = groupPhotoSetBuilder_.build();
            }
            result.host_ = host_;
            // Makes the private list unmodifiable and clears the flag, so the message and builder
            // share one list. The next builder edit copies it through ensureAttendeesIsMutable,
            // leaving the built message untouched.
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                attendees_ = Collections.unmodifiableList(attendees_);
                bitField0_ = (bitField0_ & ~0x00000010);
            }
            result.attendees_ = attendees_;
            result.meetingName_ = meetingName_;
            result.topicId_ = topicId_;
            result.topicName_ = topicName_;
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

        /**
         * Takes the typed path for a GroupCall. Other message types go to the reflection-based
         * merge in the superclass.
         */
        @Override
        public Builder mergeFrom(com.google.protobuf.Message other) {
            if (other instanceof GroupCall) {
                return mergeFrom((GroupCall) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Proto3 merge: each scalar or string in other overwrites this builder's value only when
         * non-default, so zeros and empty strings in other never erase anything. The photo set
         * merges recursively and attendees are appended. For example, merging {host 7, attendees
         * [3]} into {host 5, groupName "a", attendees [1, 2]} gives host 7, groupName "a",
         * attendees [1, 2, 3].
         */
        public Builder mergeFrom(GroupCall other) {
            if (other == GroupCall.getDefaultInstance())
                return this;
            if (other.getGroupId() != 0) {
                setGroupId(other.getGroupId());
            }
            if (!other.getGroupName().isEmpty()) {
                // Copies the raw field, String or ByteString, so no conversion happens here.
                groupName_ = other.groupName_;
                onChanged();
            }
            if (other.hasGroupPhotoSet()) {
                mergeGroupPhotoSet(other.getGroupPhotoSet());
            }
            if (other.getHost() != 0) {
                setHost(other.getHost());
            }
            if (!other.attendees_.isEmpty()) {
                // If this list is empty, shares other's unmodifiable list and clears the flag so a
                // later edit copies it. Otherwise makes this list private first, then appends.
                if (attendees_.isEmpty()) {
                    attendees_ = other.attendees_;
                    bitField0_ = (bitField0_ & ~0x00000010);
                } else {
                    ensureAttendeesIsMutable();
                    attendees_.addAll(other.attendees_);
                }
                onChanged();
            }
            if (!other.getMeetingName().isEmpty()) {
                meetingName_ = other.meetingName_;
                onChanged();
            }
            if (!other.getTopicId().isEmpty()) {
                topicId_ = other.topicId_;
                onChanged();
            }
            if (!other.getTopicName().isEmpty()) {
                topicName_ = other.topicName_;
                onChanged();
            }
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        /**
         * Parses a whole message and merges it in. If parsing fails, the part read before the
         * error is still merged in the finally block and the I/O cause is rethrown, so the builder
         * can end up partly updated.
         */
        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            GroupCall parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (GroupCall) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Only bit 0x10 is used; it marks attendees_ as a private, mutable ArrayList.
         */
        private int bitField0_;

        private int groupId_;

        @Override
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

        /**
         * String or UTF-8 ByteString, converted lazily like the message's field.
         */
        private Object groupName_ = "";

        @Override
        public String getGroupName() {
            Object ref = groupName_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                groupName_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        @Override
        public ByteString getGroupNameBytes() {
            Object ref = groupName_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                groupName_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Null is rejected. An empty string is accepted, but as the default it is not written when
         * serialized.
         */
        public Builder setGroupName(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            groupName_ = value;
            onChanged();
            return this;
        }

        public Builder clearGroupName() {

            // Resets to the default instance's value, the empty string.
            groupName_ = getDefaultInstance().getGroupName();
            onChanged();
            return this;
        }

        public Builder setGroupNameBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // checkByteStringIsUtf8 throws IllegalArgumentException for malformed UTF-8, so only
            // valid text is stored.
            checkByteStringIsUtf8(value);

            groupName_ = value;
            onChanged();
            return this;
        }

        /**
         * When both this and groupPhotoSetBuilder_ are null, the photo set is absent. Once the
         * nested builder exists, this is null and the builder holds the value.
         */
        private PhotoSet groupPhotoSet_ = null;
        private SingleFieldBuilderV3<
                PhotoSet, PhotoSet.Builder, PhotoSetOrBuilder> groupPhotoSetBuilder_;

        @Override
        public boolean hasGroupPhotoSet() {
            // Once a nested builder exists the field counts as present, even if nothing was set
            // through it.
            return groupPhotoSetBuilder_ != null || groupPhotoSet_ != null;
        }

        @Override
        public PhotoSet getGroupPhotoSet() {
            if (groupPhotoSetBuilder_ == null) {
                return groupPhotoSet_ == null ? PhotoSet.getDefaultInstance() : groupPhotoSet_;
            } else {
                return groupPhotoSetBuilder_.getMessage();
            }
        }

        /**
         * Replaces any earlier value instead of merging with it.
         */
        public Builder setGroupPhotoSet(PhotoSet value) {
            if (groupPhotoSetBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                groupPhotoSet_ = value;
                onChanged();
            } else {
                groupPhotoSetBuilder_.setMessage(value);
            }

            return this;
        }

        public Builder setGroupPhotoSet(
                PhotoSet.Builder builderForValue) {
            if (groupPhotoSetBuilder_ == null) {
                // Builds builderForValue at once, so later edits to that builder do not reach this
                // field.
                groupPhotoSet_ = builderForValue.build();
                onChanged();
            } else {
                groupPhotoSetBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * If a value is already present, merges value into a copy of it; otherwise takes value as
         * given. The stored message is replaced, never edited in place.
         */
        public Builder mergeGroupPhotoSet(PhotoSet value) {
            if (groupPhotoSetBuilder_ == null) {
                if (groupPhotoSet_ != null) {
                    groupPhotoSet_ =
                            PhotoSet.newBuilder(groupPhotoSet_).mergeFrom(value).buildPartial();
                } else {
                    groupPhotoSet_ = value;
                }
                onChanged();
            } else {
                groupPhotoSetBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * Returns a nested builder linked to this one, so edits through it show up in later
         * builds. The first call moves the value into groupPhotoSetBuilder_, and from then on the
         * field counts as present.
         */
        public PhotoSet.Builder getGroupPhotoSetBuilder() {

            onChanged();
            return getGroupPhotoSetFieldBuilder().getBuilder();
        }

        @Override
        public PhotoSetOrBuilder getGroupPhotoSetOrBuilder() {
            if (groupPhotoSetBuilder_ != null) {
                return groupPhotoSetBuilder_.getMessageOrBuilder();
            } else {
                return groupPhotoSet_ == null ?
                        PhotoSet.getDefaultInstance() : groupPhotoSet_;
            }
        }

        /**
         * Seeds the nested builder with the current value, or the default if absent. Passing
         * getParentForChildren lets its changes reach this builder, and nulling groupPhotoSet_
         * leaves the nested builder as the only holder.
         */
        private SingleFieldBuilderV3<
                PhotoSet, PhotoSet.Builder, PhotoSetOrBuilder>
        getGroupPhotoSetFieldBuilder() {
            if (groupPhotoSetBuilder_ == null) {
                groupPhotoSetBuilder_ = new SingleFieldBuilderV3<
                        PhotoSet, PhotoSet.Builder, PhotoSetOrBuilder>(
                        getGroupPhotoSet(),
                        getParentForChildren(),
                        isClean());
                groupPhotoSet_ = null;
            }
            return groupPhotoSetBuilder_;
        }

        private int host_;

        @Override
        public int getHost() {
            return host_;
        }

        public Builder setHost(int value) {

            host_ = value;
            onChanged();
            return this;
        }

        public Builder clearHost() {

            host_ = 0;
            onChanged();
            return this;
        }

        private List<Integer> attendees_ = Collections.emptyList();

        /**
         * Copy-on-write: while the flag is clear the list may be shared, so it is copied into a
         * private ArrayList before the first edit. After build(), for example, adding an attendee
         * copies the list and the built message keeps its old contents.
         */
        private void ensureAttendeesIsMutable() {
            if (!((bitField0_ & 0x00000010) == 0x00000010)) {
                attendees_ = new ArrayList<>(attendees_);
                bitField0_ |= 0x00000010;
            }
        }

        @Override
        public List<Integer>
        getAttendeesList() {
            // Returns a read-only view, so changes can only go through the setters below, which
            // keep the flag correct.
            return Collections.unmodifiableList(attendees_);
        }

        @Override
        public int getAttendeesCount() {
            return attendees_.size();
        }

        @Override
        public int getAttendees(int index) {
            return attendees_.get(index);
        }

        /**
         * The index must lie within 0..count-1; otherwise the list throws
         * IndexOutOfBoundsException.
         */
        public Builder setAttendees(
                int index, int value) {
            ensureAttendeesIsMutable();
            attendees_.set(index, value);
            onChanged();
            return this;
        }

        public Builder addAttendees(int value) {
            ensureAttendeesIsMutable();
            attendees_.add(value);
            onChanged();
            return this;
        }

        public Builder addAllAttendees(
                Iterable<? extends Integer> values) {
            ensureAttendeesIsMutable();
            // Null elements in values are rejected with NullPointerException.
            AbstractMessageLite.Builder.addAll(
                    values, attendees_);
            onChanged();
            return this;
        }

        public Builder clearAttendees() {
            // Replaces the list instead of clearing it in place, because it may be shared with a
            // built message.
            attendees_ = Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00000010);
            onChanged();
            return this;
        }

        /**
         * Same lazy String-or-ByteString scheme as groupName_; the accessors below mirror the
         * group-name ones.
         */
        private Object meetingName_ = "";

        @Override
        public String getMeetingName() {
            Object ref = meetingName_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                meetingName_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        @Override
        public ByteString getMeetingNameBytes() {
            Object ref = meetingName_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                meetingName_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public Builder setMeetingName(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            meetingName_ = value;
            onChanged();
            return this;
        }

        public Builder clearMeetingName() {

            // Resets to the default instance's value, the empty string.
            meetingName_ = getDefaultInstance().getMeetingName();
            onChanged();
            return this;
        }

        public Builder setMeetingNameBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Rejects malformed UTF-8 with IllegalArgumentException before storing.
            checkByteStringIsUtf8(value);

            meetingName_ = value;
            onChanged();
            return this;
        }

        /**
         * Same lazy String-or-ByteString scheme as groupName_.
         */
        private Object topicId_ = "";

        @Override
        public String getTopicId() {
            Object ref = topicId_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                topicId_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        @Override
        public ByteString getTopicIdBytes() {
            Object ref = topicId_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                topicId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public Builder setTopicId(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            topicId_ = value;
            onChanged();
            return this;
        }

        public Builder clearTopicId() {

            // Resets to the default instance's value, the empty string.
            topicId_ = getDefaultInstance().getTopicId();
            onChanged();
            return this;
        }

        public Builder setTopicIdBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Rejects malformed UTF-8 with IllegalArgumentException before storing.
            checkByteStringIsUtf8(value);

            topicId_ = value;
            onChanged();
            return this;
        }

        /**
         * Same lazy String-or-ByteString scheme as groupName_.
         */
        private Object topicName_ = "";

        @Override
        public String getTopicName() {
            Object ref = topicName_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                topicName_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        @Override
        public ByteString getTopicNameBytes() {
            Object ref = topicName_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                topicName_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public Builder setTopicName(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            topicName_ = value;
            onChanged();
            return this;
        }

        public Builder clearTopicName() {

            // Resets to the default instance's value, the empty string.
            topicName_ = getDefaultInstance().getTopicName();
            onChanged();
            return this;
        }

        public Builder setTopicNameBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Rejects malformed UTF-8 with IllegalArgumentException before storing.
            checkByteStringIsUtf8(value);

            topicName_ = value;
            onChanged();
            return this;
        }

        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Replaces the unknown fields through the proto3 variant of the superclass setter.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Combines the given unknown fields with the current ones; mergeFrom(GroupCall) calls
            // this last.
            return super.mergeUnknownFields(unknownFields);
        }

        /**
         * Marks the photo set absent by nulling both the stored value and any nested builder.
         */
        public Builder clearGroupPhotoSet() {
            if (groupPhotoSetBuilder_ == null) {
                groupPhotoSet_ = null;
                onChanged();
            } else {
                groupPhotoSet_ = null;
                groupPhotoSetBuilder_ = null;
            }

            return this;
        }
    }

    /**
     * Shared all-default instance. mergeFrom and toBuilder compare against it by identity, and
     * newBuilder starts from it.
     */
    private static final GroupCall DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new GroupCall();
    }

    public static GroupCall getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * One parser serves every parseFrom overload and Builder.mergeFrom; each call runs the stream
     * constructor and returns a new message.
     */
    private static final Parser<GroupCall>
            PARSER = new AbstractParser<GroupCall>() {
        @Override
        public GroupCall parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new GroupCall(input, extensionRegistry);
        }
    };

    /**
     * Lets other code parse GroupCall values, the same way this class parses its photo set with
     * PhotoSet.parser().
     */
    public static Parser<GroupCall> parser() {
        return PARSER;
    }

    @Override
    public Parser<GroupCall> getParserForType() {
        return PARSER;
    }

    @Override
    public GroupCall getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
