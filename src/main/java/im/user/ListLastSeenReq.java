/*
 * Holds, parses and writes a protobuf message with three fields: a repeated int32 list (field 1),
 * an int32 (field 2) and a bool (field 3). It also has a mutable Builder. All static parseFrom
 * methods go through PARSER into the stream constructor. The Builder collects values, and
 * buildPartial copies them into a new immutable message. getSerializedSize caches both the total
 * size and the byte length of the packed list. writeTo needs that cached length, so it calls
 * getSerializedSize before writing anything. The builder and a built message share the list as an
 * unmodifiable list, and the builder copies it before changing it again.
 */
package im.user;

import com.google.protobuf.AbstractMessage;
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
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class ListLastSeenReq extends GeneratedMessageV3 implements ListLastSeenReqOrBuilder {
    public static final int GROUP_ID_FIELD_NUMBER = 2;
    public static final int TARGET_UIDS_FIELD_NUMBER = 1;
    public static final int WITH_FOCUS_STATUS_FIELD_NUMBER = 3;
    private static final long serialVersionUID = 0L;
    /**
     * Empty message: no ids, group id 0 and flag false. toBuilder compares against it by identity
     * to skip a pointless merge.
     */
    private static final ListLastSeenReq DEFAULT_INSTANCE = new ListLastSeenReq();
    /**
     * Every static parse method delegates here. It runs the stream constructor, which reads the
     * whole message or throws with the partial result attached.
     */
    private static final Parser<ListLastSeenReq> PARSER = new AbstractParser<ListLastSeenReq>() {
        @Override
        public ListLastSeenReq parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new ListLastSeenReq(input, extensionRegistry);
        }
    };
    private int bitField0_;
    /**
     * Byte length of the packed id values without tag or length prefix. getSerializedSize sets it,
     * and writeTo emits it as the length prefix. -1 means not yet computed.
     */
    private int targetUidsMemoizedSerializedSize;
    private int groupId_;
    /**
     * Cache for isInitialized: -1 means not checked yet, 1 means initialized.
     */
    private byte memoizedIsInitialized;
    private boolean withFocusStatus_;
    private List<Integer> targetUids_;

    /**
     * Sets the proto3 defaults used by DEFAULT_INSTANCE and by the parsing constructor, which
     * calls this first.
     */
    private ListLastSeenReq() {
        targetUidsMemoizedSerializedSize = -1;
        memoizedIsInitialized = -1;
        targetUids_ = Collections.emptyList();
        groupId_ = 0;
        withFocusStatus_ = false;
    }

    private ListLastSeenReq(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        this();
        // A null registry fails here, before any bytes are read.
        Objects.requireNonNull(extensionRegistryLite);
        UnknownFieldSet.Builder newBuilder = UnknownFieldSet.newBuilder();
        // z ends the read loop. Bit 1 of i records that targetUids_ has been replaced by a fresh
        // ArrayList owned by this parse.
        boolean z = false;
        int i = 0;
        while (!z) {
            try {
                try {
                    int readTag = codedInputStream.readTag();
                    // Tag 0 means the input is exhausted, so the loop stops.
                    if (readTag == 0) {
                        z = true;
                    } else if (readTag == 8) {
                        // The list is allocated on the first id only, so a message with no ids
                        // keeps the shared empty list.
                        if ((i & 1) != 1) {
                            this.targetUids_ = new ArrayList<>();
                            i |= 1;
                        }
                        this.targetUids_.add(Integer.valueOf(codedInputStream.readInt32()));
                    } else if (readTag == 10) {
                        // Tag 10 is field 1 in packed form. The varint length bounds the run with
                        // pushLimit, and popLimit restores the outer limit afterwards.
                        int pushLimit = codedInputStream.pushLimit(codedInputStream.readRawVarint32());
                        // An empty packed run (length 0) leaves the list unallocated.
                        if ((i & 1) != 1 && codedInputStream.getBytesUntilLimit() > 0) {
                            this.targetUids_ = new ArrayList<>();
                            i |= 1;
                        }
                        while (codedInputStream.getBytesUntilLimit() > 0) {
                            this.targetUids_.add(Integer.valueOf(codedInputStream.readInt32()));
                        }
                        codedInputStream.popLimit(pushLimit);
                    } else if (readTag == 16) {
                        // Tag 16 is field 2 as a varint. If it repeats, the last value wins.
                        this.groupId_ = codedInputStream.readInt32();
                    } else if (readTag != 24) {
                        if (!parseUnknownFieldProto3(codedInputStream, newBuilder, extensionRegistryLite, readTag)) {
                            z = true;
                        }
                    } else {
                        // Tag 24 is field 3 as a varint bool.
                        this.withFocusStatus_ = codedInputStream.readBool();
                    }
                } catch (InvalidProtocolBufferException e) {
                    // The exception carries this half-filled message, so a caller can merge what
                    // was read before the failure.
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e2) {
                    throw new InvalidProtocolBufferException(e2).setUnfinishedMessage(this);
                }
            } catch (Throwable th) {
                // The same cleanup runs on failure: the list is frozen and unknown fields are set,
                // so the partial message attached to the exception is consistent.
                if ((i & 1) == 1) {
                    this.targetUids_ = Collections.unmodifiableList(this.targetUids_);
                }
                this.unknownFields = newBuilder.build();
                makeExtensionsImmutable();
                throw th;
            }
        }
        // On a normal end, the list is wrapped read-only so the finished message can't be altered
        // through getTargetUidsList.
        if ((i & 1) == 1) {
            this.targetUids_ = Collections.unmodifiableList(this.targetUids_);
        }
        this.unknownFields = newBuilder.build();
        makeExtensionsImmutable();
    }

    /**
     * Only resets the caches. buildPartial copies the field values in after this constructor
     * returns.
     */
    private ListLastSeenReq(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.targetUidsMemoizedSerializedSize = -1;
        this.memoizedIsInitialized = -1;
    }

    public static ListLastSeenReq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return UpdateUserRespOuterClass.internal_static_im_user_ListLastSeenReq_descriptor;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Starts from an empty builder and merges the given message, so the new builder has a copy of
     * its fields.
     */
    public static Builder newBuilder(ListLastSeenReq listLastSeenReq) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(listLastSeenReq);
    }

    /**
     * Reads a varint length prefix first, then parses exactly that many bytes as one message.
     */
    public static ListLastSeenReq parseDelimitedFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream);
    }

    public static ListLastSeenReq parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream, extensionRegistryLite);
    }

    public static ListLastSeenReq parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer);
    }

    public static ListLastSeenReq parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer, extensionRegistryLite);
    }

    public static ListLastSeenReq parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString);
    }

    public static ListLastSeenReq parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString, extensionRegistryLite);
    }

    public static ListLastSeenReq parseFrom(CodedInputStream codedInputStream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream);
    }

    public static ListLastSeenReq parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream, extensionRegistryLite);
    }

    public static ListLastSeenReq parseFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream);
    }

    public static ListLastSeenReq parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream, extensionRegistryLite);
    }

    public static ListLastSeenReq parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(bArr);
    }

    public static ListLastSeenReq parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(bArr, extensionRegistryLite);
    }

    public static Parser<ListLastSeenReq> parser() {
        return PARSER;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Other message types are compared through the superclass's generic comparison.
        if (!(obj instanceof ListLastSeenReq)) {
            return super.equals(obj);
        }
        ListLastSeenReq listLastSeenReq = (ListLastSeenReq) obj;
        // Lists are compared element by element, so an empty parsed list equals the shared empty
        // list. Unknown fields must also match.
        return (((getTargetUidsList().equals(listLastSeenReq.getTargetUidsList())) && getGroupId() == listLastSeenReq.getGroupId()) && getWithFocusStatus() == listLastSeenReq.getWithFocusStatus()) && this.unknownFields.equals(listLastSeenReq.unknownFields);
    }

    @Override
    public int getGroupId() {
        return this.groupId_;
    }

    @Override
    public ListLastSeenReq getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public Parser<ListLastSeenReq> getParserForType() {
        return PARSER;
    }

    @Override
    public int getSerializedSize() {
        // Any cached value other than -1 is returned directly. This is sound because the message
        // fields never change after construction.
        int i = this.memoizedSize;
        if (i != -1) {
            return i;
        }
        int i2 = 0;
        // Adds the varint size of each id, without tags, because the ids are written packed.
        for (int i3 = 0; i3 < this.targetUids_.size(); i3++) {
            i2 += CodedOutputStream.computeInt32SizeNoTag(this.targetUids_.get(i3).intValue());
        }
        int i4 = 0 + i2;
        // One byte for tag 10 plus the varint size of the payload length. Example: ids [1, 300]
        // give a payload of 1+2 = 3 bytes, so the list costs 1+1+3 = 5 bytes.
        if (!getTargetUidsList().isEmpty()) {
            i4 = i4 + 1 + CodedOutputStream.computeInt32SizeNoTag(i2);
        }
        // Stored even when the list is empty, so writeTo always sees a current length.
        this.targetUidsMemoizedSerializedSize = i2;
        int i5 = this.groupId_;
        // Zero is the proto3 default and is not written. Otherwise it takes a tag byte plus the
        // varint, for example 2 bytes for group id 5.
        if (i5 != 0) {
            i4 += CodedOutputStream.computeInt32Size(2, i5);
        }
        boolean z = this.withFocusStatus_;
        if (z) {
            i4 += CodedOutputStream.computeBoolSize(3, z);
        }
        int serializedSize = i4 + this.unknownFields.getSerializedSize();
        this.memoizedSize = serializedSize;
        return serializedSize;
    }

    @Override
    public int getTargetUids(int i) {
        // An index outside 0..count-1 throws from the list.
        return this.targetUids_.get(i).intValue();
    }

    @Override
    public int getTargetUidsCount() {
        return this.targetUids_.size();
    }

    @Override
    public List<Integer> getTargetUidsList() {
        // Returns the internal list itself. In every construction path shown it is either the
        // shared empty list or an unmodifiable wrapper.
        return this.targetUids_;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    @Override
    public boolean getWithFocusStatus() {
        return this.withFocusStatus_;
    }

    @Override
    public int hashCode() {
        // The hash is cached after the first call.
        int i = this.memoizedHashCode;
        if (i != 0) {
            return i;
        }
        int hashCode = getDescriptor().hashCode() + 779;
        // The list contributes only when it is non-empty, consistent with equals treating all
        // empty lists as equal.
        if (getTargetUidsCount() > 0) {
            hashCode = (((hashCode * 37) + 1) * 53) + getTargetUidsList().hashCode();
        }
        int groupId = (((((((hashCode * 37) + 2) * 53) + getGroupId()) * 37) + 3) * 53) + Internal.hashBoolean(getWithFocusStatus());
        this.memoizedHashCode = (groupId * 29) + this.unknownFields.hashCode();
        return this.memoizedHashCode;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return UpdateUserRespOuterClass.internal_static_im_user_ListLastSeenReq_fieldAccessorTable.ensureFieldAccessorsInitialized(ListLastSeenReq.class, Builder.class);
    }

    @Override
    public final boolean isInitialized() {
        byte b = this.memoizedIsInitialized;
        if (b == 1) {
            return true;
        }
        if (b == 0) {
            return false;
        }
        // No field is required, so the first check records success and every later call returns
        // true.
        this.memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    @Override
    protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent builderParent) {
        return new Builder(builderParent);
    }

    @Override
    public Builder toBuilder() {
        // The default instance has nothing to copy, so a fresh builder is returned without a
        // merge.
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        // Must run first: it refreshes targetUidsMemoizedSerializedSize, which the length prefix
        // below depends on.
        getSerializedSize();
        if (getTargetUidsList().size() > 0) {
            // The list is always written packed: tag 10, the payload byte length, then the raw
            // varints. Nothing is written when the list is empty.
            codedOutputStream.writeUInt32NoTag(10);
            codedOutputStream.writeUInt32NoTag(this.targetUidsMemoizedSerializedSize);
        }
        for (int i = 0; i < this.targetUids_.size(); i++) {
            codedOutputStream.writeInt32NoTag(this.targetUids_.get(i).intValue());
        }
        int i2 = this.groupId_;
        // Zero and false are skipped, matching the sizes counted in getSerializedSize.
        if (i2 != 0) {
            codedOutputStream.writeInt32(2, i2);
        }
        boolean z = this.withFocusStatus_;
        if (z) {
            codedOutputStream.writeBool(3, z);
        }
        this.unknownFields.writeTo(codedOutputStream);
    }

    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements ListLastSeenReqOrBuilder {
        /**
         * Bit 1 set means targetUids_ is an ArrayList this builder owns and may change. Clear
         * means it may be the shared empty list or one shared with a built message.
         */
        private int bitField0_;
        private int groupId_;
        private boolean withFocusStatus_;
        private List<Integer> targetUids_ = Collections.emptyList();

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent builderParent) {
            super(builderParent);
            maybeForceBuilderInitialization();
        }

        /**
         * Copy-on-write: the current contents are copied into a new ArrayList once, and the bit
         * then skips further copies until buildPartial hands the list away.
         */
        private void ensureTargetUidsIsMutable() {
            if ((this.bitField0_ & 1) != 1) {
                this.targetUids_ = new ArrayList<>(this.targetUids_);
                this.bitField0_ |= 1;
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return UpdateUserRespOuterClass.internal_static_im_user_ListLastSeenReq_descriptor;
        }

        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
            }
        }

        public Builder addAllTargetUids(Iterable<? extends Integer> iterable) {
            ensureTargetUidsIsMutable();
            // Appends each value of the iterable in order after any ids already present.
            AbstractMessageLite.Builder.addAll(iterable, this.targetUids_);
            onChanged();
            return this;
        }

        public Builder addTargetUids(int i) {
            ensureTargetUidsIsMutable();
            this.targetUids_.add(Integer.valueOf(i));
            onChanged();
            return this;
        }

        @Override
        public Builder addRepeatedField(Descriptors.FieldDescriptor fieldDescriptor, Object obj) {
            return super.addRepeatedField(fieldDescriptor, obj);
        }

        @Override
        public ListLastSeenReq build() {
            ListLastSeenReq buildPartial = buildPartial();
            // Since isInitialized always returns true here, build returns the same object
            // buildPartial produced.
            if (buildPartial.isInitialized()) {
                return buildPartial;
            }
            throw AbstractMessage.Builder.newUninitializedMessageException(buildPartial);
        }

        @Override
        public ListLastSeenReq buildPartial() {
            ListLastSeenReq listLastSeenReq = new ListLastSeenReq(this);
            // Freezes the list and clears bit 1, so the new message and this builder share one
            // read-only list. The builder's next edit copies it first.
            if ((this.bitField0_ & 1) == 1) {
                this.targetUids_ = Collections.unmodifiableList(this.targetUids_);
                this.bitField0_ &= -2;
            }
            listLastSeenReq.targetUids_ = this.targetUids_;
            listLastSeenReq.groupId_ = this.groupId_;
            listLastSeenReq.withFocusStatus_ = this.withFocusStatus_;
            listLastSeenReq.bitField0_ = 0;
            onBuilt();
            return listLastSeenReq;
        }

        @Override
        public Builder clear() {
            super.clear();
            // Replaces the list rather than clearing it, because it may be shared with a message
            // already built.
            this.targetUids_ = Collections.emptyList();
            this.bitField0_ &= -2;
            this.groupId_ = 0;
            this.withFocusStatus_ = false;
            return this;
        }

        @Override
        public Builder clearField(Descriptors.FieldDescriptor fieldDescriptor) {
            return super.clearField(fieldDescriptor);
        }

        public Builder clearGroupId() {
            this.groupId_ = 0;
            onChanged();
            return this;
        }

        public Builder clearTargetUids() {
            this.targetUids_ = Collections.emptyList();
            this.bitField0_ &= -2;
            onChanged();
            return this;
        }

        public Builder clearWithFocusStatus() {
            this.withFocusStatus_ = false;
            onChanged();
            return this;
        }

        @Override
        public Builder clearOneof(Descriptors.OneofDescriptor oneofDescriptor) {
            return super.clearOneof(oneofDescriptor);
        }

        @Override
        public Builder clone() {
            return super.clone();
        }

        @Override
        public ListLastSeenReq getDefaultInstanceForType() {
            return ListLastSeenReq.getDefaultInstance();
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return UpdateUserRespOuterClass.internal_static_im_user_ListLastSeenReq_descriptor;
        }

        @Override
        public int getGroupId() {
            return this.groupId_;
        }

        @Override
        public int getTargetUids(int i) {
            return this.targetUids_.get(i).intValue();
        }

        @Override
        public int getTargetUidsCount() {
            return this.targetUids_.size();
        }

        @Override
        public List<Integer> getTargetUidsList() {
            // Read-only wrapper, so callers can't change the builder's list without going through
            // its methods.
            return Collections.unmodifiableList(this.targetUids_);
        }

        @Override
        public boolean getWithFocusStatus() {
            return this.withFocusStatus_;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return UpdateUserRespOuterClass.internal_static_im_user_ListLastSeenReq_fieldAccessorTable.ensureFieldAccessorsInitialized(ListLastSeenReq.class, Builder.class);
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public Builder mergeFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            ListLastSeenReq parsedMessage = null;
            try {
                // parsePartialFrom reads into a new message, and the finally block merges it into
                // this builder, including the partial message after a failure.
                parsedMessage = PARSER.parsePartialFrom(codedInputStream, extensionRegistryLite);
            } catch (InvalidProtocolBufferException e) {
                // Merge whatever was read before the failure, then rethrow
                parsedMessage = (ListLastSeenReq) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        @Override
        public Builder mergeFrom(Message message) {
            // Other message types are merged field by field through the superclass's
            // descriptor-based path.
            if (message instanceof ListLastSeenReq) {
                return mergeFrom((ListLastSeenReq) message);
            }
            super.mergeFrom(message);
            return this;
        }

        public Builder mergeFrom(ListLastSeenReq listLastSeenReq) {
            // Merging the empty default instance changes nothing, so it returns early.
            if (listLastSeenReq == ListLastSeenReq.getDefaultInstance()) {
                return this;
            }
            if (!listLastSeenReq.targetUids_.isEmpty()) {
                // If this builder holds no ids, it adopts the other message's read-only list
                // without copying. Clearing bit 1 makes the next edit copy it.
                if (this.targetUids_.isEmpty()) {
                    this.targetUids_ = listLastSeenReq.targetUids_;
                    this.bitField0_ &= -2;
                } else {
                    ensureTargetUidsIsMutable();
                    // Otherwise the other message's ids are appended after this builder's ids.
                    // Example: [1, 2] merged with [3] gives [1, 2, 3].
                    this.targetUids_.addAll(listLastSeenReq.targetUids_);
                }
                onChanged();
            }
            // Scalars are copied only when set in the other message. Example: a builder with group
            // id 7 merged with a message with group id 0 keeps 7.
            if (listLastSeenReq.getGroupId() != 0) {
                setGroupId(listLastSeenReq.getGroupId());
            }
            if (listLastSeenReq.getWithFocusStatus()) {
                setWithFocusStatus(listLastSeenReq.getWithFocusStatus());
            }
            mergeUnknownFields(listLastSeenReq.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFieldSet) {
            return super.mergeUnknownFields(unknownFieldSet);
        }

        public Builder setGroupId(int i) {
            this.groupId_ = i;
            onChanged();
            return this;
        }

        @Override
        public Builder setField(Descriptors.FieldDescriptor fieldDescriptor, Object obj) {
            return super.setField(fieldDescriptor, obj);
        }

        @Override
        public Builder setRepeatedField(Descriptors.FieldDescriptor fieldDescriptor, int i, Object obj) {
            return super.setRepeatedField(fieldDescriptor, i, obj);
        }

        public Builder setTargetUids(int i, int i2) {
            ensureTargetUidsIsMutable();
            // The index must already exist in the list, otherwise set throws. This method replaces
            // an id and never appends one.
            this.targetUids_.set(i, Integer.valueOf(i2));
            onChanged();
            return this;
        }

        public Builder setWithFocusStatus(boolean z) {
            this.withFocusStatus_ = z;
            onChanged();
            return this;
        }

        @Override
        public final Builder setUnknownFields(UnknownFieldSet unknownFieldSet) {
            // Uses the proto3 variant of the setter.
            return super.setUnknownFieldsProto3(unknownFieldSet);
        }
    }
}
