/*
 * Holds a Protocol Buffers message that carries a list of group activity records, each pairing an
 * int group id with a long last-active time, and converts it to and from the wire format. Parsing
 * runs through the static PARSER objects into private stream constructors, which fill fields tag
 * by tag and then freeze the list. Serialization goes the other way through writeTo and
 * getSerializedSize, which use the same field numbers. Messages do not change after construction,
 * so all edits go through the Builder classes, which copy or share lists and hand them to a new
 * message in buildPartial. The outer Builder keeps its entries either as a plain list guarded by a
 * bit flag or, once nested builders are asked for, inside a RepeatedFieldBuilderV3, and every
 * accessor checks which of the two holds them.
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
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Message with one repeated field, number 1, of GroupActivity entries; its descriptor and accessor
 * table come from the static fields of CacheData.
 */
public final class GroupLimitExceededErrorData extends GeneratedMessageV3 implements GroupLimitExceededErrorDataOrBuilder {
    /**
     * Field number 1 gives wire tag 10 for each list entry: (1 << 3) | 2, where 2 is the
     * length-delimited wire type used for nested messages.
     */
    public static final int GROUP_ACTIVITIES_FIELD_NUMBER = 1;
    private static final long serialVersionUID = 0L;
    /**
     * Shared empty message made by the no-arg constructor; toBuilder compares against it by
     * identity to skip a needless merge, and both newBuilder methods start from it.
     */
    private static final GroupLimitExceededErrorData DEFAULT_INSTANCE = new GroupLimitExceededErrorData();

    /**
     * Every parseFrom and parseDelimitedFrom overload ends here; parsePartialFrom runs the stream
     * constructor, which may throw with a partly filled message attached to the exception.
     */
    private static final Parser<GroupLimitExceededErrorData> PARSER = new AbstractParser<GroupLimitExceededErrorData>() {
        @Override
        public GroupLimitExceededErrorData parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new GroupLimitExceededErrorData(input, extensionRegistry);
        }
    };

    /**
     * Holds Collections.emptyList() by default and an unmodifiable list after parsing;
     * buildPartial may hand in a list the Builder still refers to, which is why the Builder drops
     * its mutable flag at that point.
     */
    private List<GroupActivity> groupActivities_;
    /**
     * Cache for isInitialized: -1 means not yet checked, 1 means checked and true.
     */
    private byte memoizedIsInitialized = -1;

    /**
     * Used only by buildPartial; the builder assigns the list right after this returns, so nothing
     * is set here.
     */
    private GroupLimitExceededErrorData(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Starts from the shared immutable empty list; used for DEFAULT_INSTANCE and as the first step
     * of the stream constructor, so a stream with no entries leaves this list in place.
     */
    private GroupLimitExceededErrorData() {
        this.groupActivities_ = Collections.emptyList();
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return CacheData.internal_static_im_GroupLimitExceededErrorData_fieldAccessorTable.ensureFieldAccessorsInitialized(GroupLimitExceededErrorData.class, GroupLimitExceededErrorData.Builder.class);
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return CacheData.internal_static_im_GroupLimitExceededErrorData_descriptor;
    }

    /**
     * Returns the stored list itself, without a copy.
     */
    @Override
    public List<GroupActivity> getGroupActivitiesList() {
        return groupActivities_;
    }

    /**
     * Same list as getGroupActivitiesList, typed as the read-only view; this works because
     * GroupActivity implements GroupActivityOrBuilder.
     */
    @Override
    public List<? extends GroupActivityOrBuilder> getGroupActivitiesOrBuilderList() {
        return groupActivities_;
    }

    @Override
    public int getGroupActivitiesCount() {
        return groupActivities_.size();
    }

    /**
     * Indexes straight into the list, so an index outside 0 to count - 1 throws
     * IndexOutOfBoundsException from the list.
     */
    @Override
    public GroupActivity getGroupActivities(int i) {
        return groupActivities_.get(i);
    }

    @Override
    public GroupActivityOrBuilder getGroupActivitiesOrBuilder(int i) {
        return groupActivities_.get(i);
    }

    @Override
    public Parser<GroupLimitExceededErrorData> getParserForType() {
        return PARSER;
    }

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent builderParent) {
        return new Builder(builderParent);
    }

    @Override
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Copies a prototype into a fresh builder: the empty default gives a new Builder, then
     * mergeFrom takes over the prototype's entries and unknown fields.
     */
    public static Builder newBuilder(GroupLimitExceededErrorData groupLimitExceededErrorData) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(groupLimitExceededErrorData);
    }

    public static GroupLimitExceededErrorData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public GroupLimitExceededErrorData getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public static GroupLimitExceededErrorData parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(bArr);
    }

    public static GroupLimitExceededErrorData parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(bArr, extensionRegistryLite);
    }

    public static GroupLimitExceededErrorData parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString);
    }

    public static GroupLimitExceededErrorData parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString, extensionRegistryLite);
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    public static Parser<GroupLimitExceededErrorData> parser() {
        return PARSER;
    }

    @Override
    public int hashCode() {
        // memoizedHashCode is 0 until computed; caching holds because the message's fields do not
        // change after construction.
        if (this.memoizedHashCode != 0) {
            return this.memoizedHashCode;
        }
        // Example with no entries and no unknown fields: h = 779 + descriptor hash, the list term
        // is skipped, and the result is h * 29 + unknownFields.hashCode(). The list enters as (h *
        // 37 + 1) * 53 + list hash only when non-empty.
        int hashCode = 779 + getDescriptor().hashCode();
        if (getGroupActivitiesCount() > 0) {
            hashCode = (hashCode * 37 + 1) * 53 + getGroupActivitiesList().hashCode();
        }
        hashCode = (hashCode * 29) + this.unknownFields.hashCode();
        this.memoizedHashCode = hashCode;
        return hashCode;
    }

    public static GroupLimitExceededErrorData parseFrom(InputStream inputStream) throws IOException {
        // parseWithIOException lets an IOException from the stream leave as itself rather than
        // wrapped in InvalidProtocolBufferException.
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream);
    }

    public static GroupLimitExceededErrorData parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream, extensionRegistryLite);
    }

    public static GroupLimitExceededErrorData parseFrom(CodedInputStream codedInputStream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream);
    }

    public static GroupLimitExceededErrorData parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream, extensionRegistryLite);
    }

    public static GroupLimitExceededErrorData parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer);
    }

    public static GroupLimitExceededErrorData parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer, extensionRegistryLite);
    }

    /**
     * Reads a varint length prefix first and then exactly that many bytes as one message, so
     * several messages can follow each other on a single stream.
     */
    public static GroupLimitExceededErrorData parseDelimitedFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream);
    }

    public static GroupLimitExceededErrorData parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream, extensionRegistryLite);
    }

    /**
     * Reads tags until end of input or an ending tag, appending each field 1 entry to a private
     * list and keeping every other tag as an unknown field.
     */
    private GroupLimitExceededErrorData(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        // Checked up front because the registry is passed on to every nested readMessage call.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Bit 0 records that groupActivities_ has been replaced by a fresh ArrayList owned by this
        // parse, so later tags add to it instead of to the shared empty list.
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // readTag returns 0 at end of input, which ends the loop through case 0.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // Any tag not matched below, including field 1 sent with another wire type, is
                    // kept in unknownFields and written back out by writeTo; a false result from
                    // the helper ends the loop.
                    default: {
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    // Each tag 10 holds one length-prefixed GroupActivity; repeated tags append in
                    // stream order, so entries keep the order in which they were written.
                    case 10: {
                        if (((mutable_bitField0_ & 0x00000001) != 0x00000001)) {
                            groupActivities_ = new ArrayList<GroupActivity>();
                            mutable_bitField0_ |= 0x00000001;
                        }
                        groupActivities_.add(
                                input.readMessage(GroupActivity.parser(), extensionRegistry));
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaching this lets Builder.mergeFrom recover the entries read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (java.io.IOException e) {
            // Other I/O failures are wrapped so callers see InvalidProtocolBufferException, still
            // with the partial message attached.
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike, so even a partial message gets a frozen list
            // and built unknown fields. If no tag 10 was seen, the shared empty list stays as it
            // is.
            if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                groupActivities_ = Collections.unmodifiableList(groupActivities_);
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Writes each entry as field 1 in list order, then the kept unknown fields; the bytes
        // match what getSerializedSize counts.
        for (int i = 0; i < groupActivities_.size(); i++) {
            output.writeMessage(1, groupActivities_.get(i));
        }
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize is -1 until the first call; the fields never change, so the stored value
        // stays valid.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        for (int i = 0; i < groupActivities_.size(); i++) {
            // Each entry costs a tag byte, a length varint and the entry's own size. Example: an
            // entry with groupId 5 and lastActiveTime 0 is 2 bytes long, so this adds 1 + 1 + 2 =
            // 4.
            size += CodedOutputStream
                    .computeMessageSize(1, groupActivities_.get(i));
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        // Two messages are equal when their lists are equal element by element and in order, and
        // their unknown fields match; objects of another type go to the base class's comparison.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GroupLimitExceededErrorData)) {
            return super.equals(obj);
        }
        GroupLimitExceededErrorData other = (GroupLimitExceededErrorData) obj;

        boolean result = true;
        result = result && getGroupActivitiesList()
                .equals(other.getGroupActivitiesList());
        result = result && unknownFields.equals(other.unknownFields);
        return result;
    }

    /**
     * Read-only view shared by GroupActivity and its Builder, so callers can read an entry without
     * knowing which of the two they hold.
     */
    public interface GroupActivityOrBuilder extends com.google.protobuf.MessageOrBuilder {
        int getGroupId();

        long getLastActiveTime();
    }

    /**
     * One entry: group id as field 1 (int32, tag 8) and last active time as field 2 (int64, tag
     * 16), both plain varints.
     */
    public static final class GroupActivity extends GeneratedMessageV3 implements GroupActivityOrBuilder {
        public static final int GROUP_ID_FIELD_NUMBER = 1;
        public static final int LAST_ACTIVE_TIME_FIELD_NUMBER = 2;
        private static final long serialVersionUID = 0L;
        private static final GroupActivity DEFAULT_INSTANCE = new GroupActivity();

        private static final Parser<GroupActivity> PARSER = new AbstractParser<GroupActivity>() {
            @Override
            public GroupActivity parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new GroupActivity(input, extensionRegistry);
            }
        };

        private byte memoizedIsInitialized = -1;
        /**
         * 0 means unset; proto3 scalars carry no presence, so a 0 and a missing field read the
         * same.
         */
        private int groupId_;
        private long lastActiveTime_;

        private GroupActivity(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        /**
         * Both values start at zero, which is also what the shared DEFAULT_INSTANCE holds.
         */
        private GroupActivity() {
            this.groupId_ = 0;
            this.lastActiveTime_ = 0L;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return CacheData.internal_static_im_GroupLimitExceededErrorData_GroupActivity_fieldAccessorTable.ensureFieldAccessorsInitialized(GroupActivity.class, Builder.class);
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return CacheData.internal_static_im_GroupLimitExceededErrorData_GroupActivity_descriptor;
        }

        @Override
        public int getGroupId() {
            return groupId_;
        }

        @Override
        public long getLastActiveTime() {
            return lastActiveTime_;
        }

        @Override
        public Parser<GroupActivity> getParserForType() {
            return PARSER;
        }

        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public Builder toBuilder() {
            // The default entry has nothing to copy; any other entry is merged, which copies only
            // its non-zero fields and its unknown fields.
            return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        @Override
        protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent builderParent) {
            return new Builder(builderParent);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(GroupActivity groupActivity) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(groupActivity);
        }

        public static GroupActivity getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Override
        public GroupActivity getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static GroupActivity parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(bArr);
        }

        public static GroupActivity parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(bArr, extensionRegistryLite);
        }

        public static GroupActivity parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(byteString);
        }

        public static GroupActivity parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(byteString, extensionRegistryLite);
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        public static Parser<GroupActivity> parser() {
            return PARSER;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof GroupActivity)) {
                return super.equals(obj);
            }
            GroupActivity other = (GroupActivity) obj;

            boolean result = true;
            result = result && getGroupId()
                    == other.getGroupId();
            result = result && (getLastActiveTime()
                    == other.getLastActiveTime());
            result = result && unknownFields.equals(other.unknownFields);
            return result;
        }

        @Override
        public int hashCode() {
            // 0 marks the hash as not yet computed, so it is worked out on the first call and
            // reused after that.
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            }
            int hashCodeRef = 779 + getDescriptor().hashCode();
            // Both fields are always mixed in, even when 0, each as (h * 37 + fieldNumber) * 53 +
            // value; the long goes through Internal.hashLong first to fold it into an int.
            int hashCodeRef1 = (((hashCodeRef * 37 + 1) * 53 + getGroupId()) * 37 + 2) * 53 + Internal.hashLong(getLastActiveTime());
            hashCodeRef = (hashCodeRef1 * 29) + this.unknownFields.hashCode();
            this.memoizedHashCode = hashCodeRef;
            return hashCodeRef;
        }

        public static GroupActivity parseFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, inputStream);
        }

        public static GroupActivity parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, inputStream, extensionRegistryLite);
        }

        public static GroupActivity parseFrom(CodedInputStream codedInputStream) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream);
        }

        public static GroupActivity parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream, extensionRegistryLite);
        }

        public static GroupActivity parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(byteBuffer);
        }

        public static GroupActivity parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(byteBuffer, extensionRegistryLite);
        }

        public static GroupActivity parseDelimitedFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream);
        }

        public static GroupActivity parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream, extensionRegistryLite);
        }

        /**
         * Same loop as the outer stream constructor, but both fields are scalars, so no list needs
         * to be made mutable or frozen.
         */
        private GroupActivity(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        // Tag 8 is field 1 as a varint; if it appears twice, the later value wins.
                        case 8: {
                            groupId_ = input.readInt32();
                            break;
                        }
                        // Tag 16 is field 2 as a varint; a repeated tag overwrites the earlier
                        // value.
                        case 16: {
                            lastActiveTime_ = input.readInt64();
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (java.io.IOException e) {
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
            } finally {
                // Runs even when parsing fails, so the partial entry handed to the exception has
                // its unknown fields built.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            // Zero values are skipped, so a default entry writes no field bytes and only its
            // unknown fields.
            if (this.groupId_ != 0) {
                output.writeInt32(1, this.groupId_);
            }
            if (this.lastActiveTime_ != 0L) {
                output.writeInt64(2, this.lastActiveTime_);
            }
            unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) return size;

            size = 0;
            // Example: groupId 5 costs 2 bytes, a tag byte plus one varint byte, while groupId -1
            // costs 11, because a negative int32 is sign-extended to a 10-byte varint.
            if (groupId_ != 0) {
                size += CodedOutputStream.computeInt32Size(1, groupId_);
            }
            if (lastActiveTime_ != 0L) {
                size += CodedOutputStream.computeInt64Size(2, lastActiveTime_);
            }
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
        }

        /**
         * Mutable holder for the two entry values; build copies them into a new GroupActivity, and
         * the builder can keep going afterwards.
         */
        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements GroupActivityOrBuilder {
            public static final Descriptors.Descriptor getDescriptor() {
                return CacheData.internal_static_im_GroupLimitExceededErrorData_GroupActivity_descriptor;
            }

            private int groupId_;
            private long lastActiveTime_;

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent builderParent) {
                super(builderParent);
                maybeForceBuilderInitialization();
            }

            @Override
            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return CacheData.internal_static_im_GroupLimitExceededErrorData_GroupActivity_fieldAccessorTable.ensureFieldAccessorsInitialized(GroupActivity.class, Builder.class);
            }

            private void maybeForceBuilderInitialization() {
                boolean alwaysUseFieldBuilders = GeneratedMessageV3.alwaysUseFieldBuilders;
            }

            @Override
            public Builder clear() {
                super.clear();
                groupId_ = 0;
                lastActiveTime_ = 0L;
                return this;
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return CacheData.internal_static_im_GroupLimitExceededErrorData_GroupActivity_descriptor;
            }

            @Override
            public GroupActivity getDefaultInstanceForType() {
                return GroupActivity.getDefaultInstance();
            }

            @Override
            public GroupActivity build() {
                GroupActivity result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public GroupActivity buildPartial() {
                // Copies the two values into a new message; later changes to this builder do not
                // reach that message.
                GroupActivity result = new GroupActivity(this);
                result.groupId_ = groupId_;
                result.lastActiveTime_ = lastActiveTime_;
                onBuilt();
                return result;
            }

            @Override
            public Builder clone() {
                return super.clone();
            }

            @Override
            public Builder setField(final Descriptors.FieldDescriptor field, final Object value) {
                return super.setField(field, value);
            }

            @Override
            public Builder clearField(final Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            @Override
            public Builder clearOneof(final Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            @Override
            public Builder setRepeatedField(final Descriptors.FieldDescriptor field, final int index, final Object value) {
                return super.setRepeatedField(field, index, value);
            }

            @Override
            public Builder addRepeatedField(final Descriptors.FieldDescriptor field, final Object value) {
                return super.addRepeatedField(field, value);
            }

            @Override
            public Builder mergeFrom(final com.google.protobuf.Message other) {
                if (other instanceof GroupActivity) {
                    return mergeFrom((GroupActivity) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Only non-zero fields of other overwrite this builder. Example: a builder with
             * groupId 7 merging an entry with groupId 0 and lastActiveTime 42 ends with groupId 7
             * and lastActiveTime 42.
             */
            public Builder mergeFrom(GroupActivity other) {
                if (other == GroupActivity.getDefaultInstance()) return this;
                if (other.getGroupId() != 0) {
                    setGroupId(other.getGroupId());
                }
                if (other.getLastActiveTime() != 0L) {
                    setLastActiveTime(other.getLastActiveTime());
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
                    com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws java.io.IOException {
                // Parses a whole entry from the stream, then merges it into this builder with the
                // same non-zero rule as mergeFrom(GroupActivity).
                GroupActivity parsedMessage = null;
                try {
                    parsedMessage = GroupActivity.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    // The partly parsed entry is merged in the finally block before the exception
                    // leaves, so fields read before the error still reach this builder.
                    parsedMessage = (GroupActivity) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            @Override
            public int getGroupId() {
                return groupId_;
            }

            /**
             * Any value is accepted, but writeTo skips 0, so setting 0 has the same wire result as
             * clearGroupId.
             */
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

            @Override
            public long getLastActiveTime() {
                return lastActiveTime_;
            }

            /**
             * A value of 0L is not written out, the same as an unset field.
             */
            public Builder setLastActiveTime(long value) {
                lastActiveTime_ = value;
                onChanged();
                return this;
            }

            public Builder clearLastActiveTime() {
                lastActiveTime_ = 0L;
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
    }

    /**
     * Builder for the outer message; its entries live either in groupActivities_ or, after a
     * nested builder is requested, in groupActivitiesBuilder_, never in both.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements GroupLimitExceededErrorDataOrBuilder {
        public static final Descriptors.Descriptor getDescriptor() {
            return CacheData.internal_static_im_GroupLimitExceededErrorData_descriptor;
        }

        /**
         * Bit 0 set means groupActivities_ is an ArrayList made by this builder and may change in
         * place; when clear, the list may be shared with a built message or another message and
         * must be copied first.
         */
        private int bitField0_;
        private List<GroupActivity> groupActivities_ = Collections.emptyList();

        /**
         * Null until a nested builder is requested; once made it owns the entries and
         * groupActivities_ is set to null, so every accessor checks this field first.
         */
        private RepeatedFieldBuilderV3<GroupActivity, GroupActivity.Builder, GroupActivityOrBuilder> groupActivitiesBuilder_;

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent builderParent) {
            super(builderParent);
            maybeForceBuilderInitialization();
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return CacheData.internal_static_im_GroupLimitExceededErrorData_fieldAccessorTable.ensureFieldAccessorsInitialized(GroupLimitExceededErrorData.class, Builder.class);
        }

        /**
         * When the library's alwaysUseFieldBuilders flag is on, the field builder is made at once
         * and the plain list path is never taken.
         */
        private void maybeForceBuilderInitialization() {
            boolean alwaysUseFieldBuilders = GeneratedMessageV3.alwaysUseFieldBuilders;
            if (alwaysUseFieldBuilders) {
                getGroupActivitiesFieldBuilder();
            }
        }

        @Override
        public Builder clear() {
            super.clear();
            if (groupActivitiesBuilder_ == null) {
                groupActivities_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000001);
            } else {
                groupActivitiesBuilder_.clear();
            }
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return CacheData.internal_static_im_GroupLimitExceededErrorData_descriptor;
        }

        @Override
        public GroupLimitExceededErrorData getDefaultInstanceForType() {
            return GroupLimitExceededErrorData.getDefaultInstance();
        }

        @Override
        public GroupLimitExceededErrorData build() {
            GroupLimitExceededErrorData result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public GroupLimitExceededErrorData buildPartial() {
            GroupLimitExceededErrorData result = new GroupLimitExceededErrorData(this);
            int from_bitField0_ = bitField0_;
            if (groupActivitiesBuilder_ == null) {
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    groupActivities_ = Collections.unmodifiableList(groupActivities_);
                    bitField0_ = (bitField0_ & ~0x00000001);
                }
                result.groupActivities_ = groupActivities_;
            } else {
                result.groupActivities_ = groupActivitiesBuilder_.build();
            }
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            return super.clone();
        }

        @Override
        public Builder setField(final Descriptors.FieldDescriptor field, final Object value) {
            return super.setField(field, value);
        }

        @Override
        public Builder clearField(final Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        @Override
        public Builder clearOneof(final Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @Override
        public Builder setRepeatedField(final Descriptors.FieldDescriptor field, final int index, final Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @Override
        public Builder addRepeatedField(final Descriptors.FieldDescriptor field, final Object value) {
            return super.addRepeatedField(field, value);
        }

        @Override
        public Builder mergeFrom(final com.google.protobuf.Message other) {
            if (other instanceof GroupLimitExceededErrorData) {
                return mergeFrom((GroupLimitExceededErrorData) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Appends other's entries after this builder's. Example: an empty builder merging a
         * message with three entries just takes that message's list, bit cleared; a builder
         * already holding two entries copies its own list and appends, giving five.
         */
        public Builder mergeFrom(GroupLimitExceededErrorData other) {
            if (other == GroupLimitExceededErrorData.getDefaultInstance()) return this;
            if (groupActivitiesBuilder_ == null) {
                if (!other.groupActivities_.isEmpty()) {
                    if (groupActivities_.isEmpty()) {
                        groupActivities_ = other.groupActivities_;
                        bitField0_ = (bitField0_ & ~0x00000001);
                    } else {
                        ensureGroupActivitiesIsMutable();
                        groupActivities_.addAll(other.groupActivities_);
                    }
                    onChanged();
                }
            } else {
                if (!other.groupActivities_.isEmpty()) {
                    // With an empty field builder it is cheaper to drop it and share the other
                    // list, then remake it only when alwaysUseFieldBuilders asks for one.
                    if (groupActivitiesBuilder_.isEmpty()) {
                        groupActivitiesBuilder_.dispose();
                        groupActivitiesBuilder_ = null;
                        groupActivities_ = other.groupActivities_;
                        bitField0_ = (bitField0_ & ~0x00000001);
                        groupActivitiesBuilder_ =
                                GeneratedMessageV3.alwaysUseFieldBuilders ?
                                        getGroupActivitiesFieldBuilder() : null;
                    } else {
                        groupActivitiesBuilder_.addAllMessages(other.groupActivities_);
                    }
                }
            }
            // Unknown fields from other are merged even when it brings no entries.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        /**
         * Parses a whole message from the stream and appends its entries through mergeFrom; on a
         * parse error the entries read so far are merged in the finally block before the exception
         * is rethrown.
         */
        @Override
        public Builder mergeFrom(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            GroupLimitExceededErrorData parsedMessage = null;
            try {
                parsedMessage = GroupLimitExceededErrorData.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (GroupLimitExceededErrorData) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Copies the current list into a new ArrayList the first time an edit needs it and sets
         * the bit, so a list shared with a message or the empty default is never changed in place.
         */
        private void ensureGroupActivitiesIsMutable() {
            if (!((bitField0_ & 0x00000001) == 0x00000001)) {
                groupActivities_ = new ArrayList<GroupActivity>(groupActivities_);
                bitField0_ |= 0x00000001;
            }
        }

        @Override
        public List<GroupActivity> getGroupActivitiesList() {
            if (groupActivitiesBuilder_ == null) {
                // Unmodifiable view in list mode, so callers must use the add, set and remove
                // methods to change entries.
                return Collections.unmodifiableList(groupActivities_);
            } else {
                return groupActivitiesBuilder_.getMessageList();
            }
        }

        @Override
        public int getGroupActivitiesCount() {
            if (groupActivitiesBuilder_ == null) {
                return groupActivities_.size();
            } else {
                return groupActivitiesBuilder_.getCount();
            }
        }

        @Override
        public GroupActivity getGroupActivities(int index) {
            if (groupActivitiesBuilder_ == null) {
                return groupActivities_.get(index);
            } else {
                return groupActivitiesBuilder_.getMessage(index);
            }
        }

        /**
         * Replaces the entry at an index that must already exist, or the list throws; in list mode
         * a null value is rejected before any copy is made.
         */
        public Builder setGroupActivities(int index, GroupActivity value) {
            if (groupActivitiesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureGroupActivitiesIsMutable();
                groupActivities_.set(index, value);
                onChanged();
            } else {
                groupActivitiesBuilder_.setMessage(index, value);
            }
            return this;
        }

        /**
         * Builds the given builder now and stores the result, so later changes to builderForValue
         * do not reach this entry.
         */
        public Builder setGroupActivities(int index, GroupActivity.Builder builderForValue) {
            if (groupActivitiesBuilder_ == null) {
                ensureGroupActivitiesIsMutable();
                groupActivities_.set(index, builderForValue.build());
                onChanged();
            } else {
                groupActivitiesBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * Appends one entry at the end; in list mode null is rejected before the list is copied.
         */
        public Builder addGroupActivities(GroupActivity value) {
            if (groupActivitiesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureGroupActivitiesIsMutable();
                groupActivities_.add(value);
                onChanged();
            } else {
                groupActivitiesBuilder_.addMessage(value);
            }
            return this;
        }

        /**
         * Inserts at index and shifts later entries up; index may equal the count, which appends.
         */
        public Builder addGroupActivities(int index, GroupActivity value) {
            if (groupActivitiesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureGroupActivitiesIsMutable();
                groupActivities_.add(index, value);
                onChanged();
            } else {
                groupActivitiesBuilder_.addMessage(index, value);
            }
            return this;
        }

        public Builder addGroupActivities(GroupActivity.Builder builderForValue) {
            if (groupActivitiesBuilder_ == null) {
                ensureGroupActivitiesIsMutable();
                groupActivities_.add(builderForValue.build());
                onChanged();
            } else {
                groupActivitiesBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        public Builder addGroupActivities(int index, GroupActivity.Builder builderForValue) {
            if (groupActivitiesBuilder_ == null) {
                ensureGroupActivitiesIsMutable();
                groupActivities_.add(index, builderForValue.build());
                onChanged();
            } else {
                groupActivitiesBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * Appends all values in iteration order after the current entries, copying the list first
         * in list mode.
         */
        public Builder addAllGroupActivities(Iterable<? extends GroupActivity> values) {
            if (groupActivitiesBuilder_ == null) {
                ensureGroupActivitiesIsMutable();
                AbstractMessageLite.Builder.addAll(
                        values, groupActivities_);
                onChanged();
            } else {
                groupActivitiesBuilder_.addAllMessages(values);
            }
            return this;
        }

        public Builder clearGroupActivities() {
            // Drops the list for the shared empty one instead of emptying it, since the old list
            // may be shared with a built message.
            if (groupActivitiesBuilder_ == null) {
                groupActivities_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000001);
                onChanged();
            } else {
                groupActivitiesBuilder_.clear();
            }
            return this;
        }

        /**
         * Removes the entry at index and shifts later entries down; in list mode the list is
         * copied first, so a built message sharing the old list keeps its entry.
         */
        public Builder removeGroupActivities(int index) {
            if (groupActivitiesBuilder_ == null) {
                ensureGroupActivitiesIsMutable();
                groupActivities_.remove(index);
                onChanged();
            } else {
                groupActivitiesBuilder_.remove(index);
            }
            return this;
        }

        /**
         * Moves this builder into field-builder mode for good, so the returned nested builder can
         * be edited in place and its changes show up in the next build.
         */
        public GroupActivity.Builder getGroupActivitiesBuilder(int index) {
            return getGroupActivitiesFieldBuilder().getBuilder(index);
        }

        @Override
        public GroupActivityOrBuilder getGroupActivitiesOrBuilder(int index) {
            if (groupActivitiesBuilder_ == null) {
                return groupActivities_.get(index);
            } else {
                return groupActivitiesBuilder_.getMessageOrBuilder(index);
            }
        }

        @Override
        public List<? extends GroupActivityOrBuilder> getGroupActivitiesOrBuilderList() {
            if (groupActivitiesBuilder_ != null) {
                return groupActivitiesBuilder_.getMessageOrBuilderList();
            } else {
                return Collections.unmodifiableList(groupActivities_);
            }
        }

        /**
         * Appends an entry that starts from the empty GroupActivity and returns its builder for
         * editing; this also moves to field-builder mode.
         */
        public GroupActivity.Builder addGroupActivitiesBuilder() {
            return getGroupActivitiesFieldBuilder().addBuilder(
                    GroupActivity.getDefaultInstance());
        }

        public GroupActivity.Builder addGroupActivitiesBuilder(int index) {
            return getGroupActivitiesFieldBuilder().addBuilder(
                    index, GroupActivity.getDefaultInstance());
        }

        /**
         * Returns builders for all entries, which moves every entry into field-builder mode.
         */
        public List<GroupActivity.Builder> getGroupActivitiesBuilderList() {
            return getGroupActivitiesFieldBuilder().getBuilderList();
        }

        /**
         * Made on first use from the current list; the mutable bit tells it whether it may change
         * that list directly, and getParentForChildren with isClean tie nested edits to this
         * builder's change tracking.
         */
        private RepeatedFieldBuilderV3<GroupActivity, GroupActivity.Builder, GroupActivityOrBuilder> getGroupActivitiesFieldBuilder() {
            if (groupActivitiesBuilder_ == null) {
                groupActivitiesBuilder_ = new RepeatedFieldBuilderV3<GroupActivity, GroupActivity.Builder, GroupActivityOrBuilder>(
                        groupActivities_,
                        ((bitField0_ & 0x00000001) == 0x00000001),
                        getParentForChildren(),
                        isClean());
                // From here on the field builder is the only holder of the entries.
                groupActivities_ = null;
            }
            return groupActivitiesBuilder_;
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
}
