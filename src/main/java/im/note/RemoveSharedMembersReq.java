/*
 * Holds a request made of a text node id (field 1) and a list of int32 target uids (field 2), as
 * an immutable protobuf message plus a mutable Builder. Bytes enter through PARSER, which runs the
 * private stream constructor; instances are also made by Builder.buildPartial, which hands over
 * the builder's fields. getSerializedSize caches the total size and the packed list's payload
 * length, and writeTo relies on that cache. In both the message and the Builder, nodeId_ may hold
 * a String or a ByteString and is converted on demand. The Builder copies the uid list before its
 * first write, tracked by bit 2 of bitField0_, so built messages never see later edits.
 */
package im.note;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractMessageLite;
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
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RemoveSharedMembersReq extends GeneratedMessageV3 implements RemoveSharedMembersReqOrBuilder {
    private static final long serialVersionUID = 0;
    public static final int NODE_ID_FIELD_NUMBER = 1;
    /**
     * Holds either a String or its UTF-8 ByteString; each getter swaps in the form it returns, so
     * repeated calls of one kind skip conversion.
     */
    private volatile Object nodeId_;
    public static final int TARGET_UIDS_FIELD_NUMBER = 2;
    private List<Integer> targetUids_;
    /**
     * Byte count of the packed uid payload without tag or length prefix, written by
     * getSerializedSize and read by writeTo; -1 until first computed.
     */
    private int targetUidsMemoizedSerializedSize;
    /**
     * Tri-state cache: -1 not yet checked, 1 initialized, 0 not initialized.
     */
    private byte memoizedIsInitialized;
    private int bitField0_;
    private static final RemoveSharedMembersReq DEFAULT_INSTANCE;
    private static final Parser<RemoveSharedMembersReq> PARSER;

    public static RemoveSharedMembersReq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return MoveNoteNodeDescriptors.internal_static_im_note_RemoveSharedMembersReq_descriptor;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static RemoveSharedMembersReq parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static RemoveSharedMembersReq parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (RemoveSharedMembersReq)PARSER.parseFrom(data);
    }

    public static Parser<RemoveSharedMembersReq> parser() {
        return PARSER;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof RemoveSharedMembersReq)) {
            // A non-message argument or another message type is handed to the superclass
            // comparison.
            return super.equals(obj);
        } else {
            RemoveSharedMembersReq other = (RemoveSharedMembersReq)obj;
            // Compares decoded node id strings, uid lists element by element, and unknown fields,
            // so a String-backed and a ByteString-backed id with the same text are equal.
            return this.getNodeId().equals(other.getNodeId()) && this.getTargetUidsList().equals(other.getTargetUidsList()) && this.unknownFields.equals(other.unknownFields);
        }
    }

    /**
     * Decodes the bytes once and stores the String back into the volatile field, so later calls
     * and other threads reuse it.
     */
    public String getNodeId() {
        Object ref = this.nodeId_;
        if (ref instanceof String) {
            return (String)ref;
        } else {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            this.nodeId_ = s;
            return s;
        }
    }

    /**
     * Mirror of getNodeId: encodes once and caches the ByteString, which is what serialization
     * sizes and writes.
     */
    public ByteString getNodeIdBytes() {
        Object ref = this.nodeId_;
        if (ref instanceof String) {
            String s = (String)ref;
            ByteString b = ByteString.copyFromUtf8(s);
            this.nodeId_ = b;
            return b;
        } else {
            return (ByteString)ref;
        }
    }

    public Parser<RemoveSharedMembersReq> getParserForType() {
        return PARSER;
    }

    public int getSerializedSize() {
        // -1 means the size has not been computed yet; any other value is returned as is.
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        } else {
            size = 0;
            // An empty id is omitted from the wire, matching proto3 defaults.
            if (!this.getNodeIdBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(1, this.nodeId_);
            }

            int dataSize = 0;

            for(int i = 0; i < this.targetUids_.size(); ++i) {
                // Each value is sized as a varint; a negative int32 is sign-extended and costs 10
                // bytes.
                dataSize += CodedOutputStream.computeInt32SizeNoTag(this.targetUids_.get(i));
            }

            size += dataSize;
            // Example: nodeId "ab" costs 1 tag + 1 length + 2 = 4; uids [1, 300] give dataSize 1 +
            // 2 = 3, plus 1 tag byte and 1 length byte = 5; total 9 with no unknown fields.
            if (!this.getTargetUidsList().isEmpty()) {
                // One byte for the packed field-2 tag written by writeTo.
                ++size;
                size += CodedOutputStream.computeInt32SizeNoTag(dataSize);
            }

            // Saved so writeTo can emit the length prefix without re-summing the elements.
            this.targetUidsMemoizedSerializedSize = dataSize;
            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }
    }

    public int getTargetUids(int index) {
        return (Integer)this.targetUids_.get(index);
    }

    public int getTargetUidsCount() {
        return this.targetUids_.size();
    }

    public List<Integer> getTargetUidsList() {
        return this.targetUids_;
    }

    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    public int hashCode() {
        // Zero marks "not computed", so a hash that really is 0 is recomputed on every call.
        if (this.memoizedHashCode != 0) {
            return this.memoizedHashCode;
        } else {
            int hash = 41;
            hash = 19 * hash + getDescriptor().hashCode();
            // Field numbers are mixed in so that equal values in different fields hash
            // differently.
            hash = 37 * hash + 1;
            hash = 53 * hash + this.getNodeId().hashCode();
            // An empty list adds nothing, so an absent and an empty list hash alike, consistent
            // with equals.
            if (this.getTargetUidsCount() > 0) {
                hash = 37 * hash + 2;
                hash = 53 * hash + this.getTargetUidsList().hashCode();
            }

            hash = 29 * hash + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }
    }

    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return MoveNoteNodeDescriptors.internal_static_im_note_RemoveSharedMembersReq_fieldAccessorTable.ensureFieldAccessorsInitialized(RemoveSharedMembersReq.class, Builder.class);
    }

    public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        } else if (isInitialized == 0) {
            return false;
        } else {
            // The message has no required fields, so the first check settles on true and caches
            // it.
            this.memoizedIsInitialized = 1;
            return true;
        }
    }

    public void writeTo(CodedOutputStream output) throws IOException {
        // Must run first: it fills targetUidsMemoizedSerializedSize, which the length prefix below
        // uses.
        this.getSerializedSize();
        if (!this.getNodeIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, this.nodeId_);
        }

        if (this.getTargetUidsList().size() > 0) {
            // Tag 18 is field 2 with the length-delimited wire type, i.e. the packed encoding;
            // elements follow with no per-element tags.
            output.writeUInt32NoTag(18);
            output.writeUInt32NoTag(this.targetUidsMemoizedSerializedSize);
        }

        // With an empty list this loop writes nothing, so no tag, length or data appear.
        for(int i = 0; i < this.targetUids_.size(); ++i) {
            output.writeInt32NoTag((Integer)this.targetUids_.get(i));
        }

        this.unknownFields.writeTo(output);
    }

    public static Builder newBuilder(RemoveSharedMembersReq prototype) {
        // Starts from a fresh builder and copies every non-default field of the prototype into it.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static RemoveSharedMembersReq parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (RemoveSharedMembersReq)PARSER.parseFrom(data, extensionRegistry);
    }

    private RemoveSharedMembersReq(GeneratedMessageV3.Builder<?> builder) {
        // The builder's field values are copied in by buildPartial after this returns.
        super(builder);
        this.targetUidsMemoizedSerializedSize = -1;
        this.memoizedIsInitialized = -1;
    }

    public static RemoveSharedMembersReq parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (RemoveSharedMembersReq)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static RemoveSharedMembersReq parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (RemoveSharedMembersReq)PARSER.parseFrom(data);
    }

    public RemoveSharedMembersReq getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public Builder toBuilder() {
        // The default instance has nothing to copy, so it gets a plain empty builder instead of a
        // merge.
        return this == DEFAULT_INSTANCE ? new Builder() : (new Builder()).mergeFrom(this);
    }

    public static RemoveSharedMembersReq parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (RemoveSharedMembersReq)PARSER.parseFrom(data, extensionRegistry);
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static RemoveSharedMembersReq parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (RemoveSharedMembersReq)PARSER.parseFrom(data);
    }

    protected Builder newBuilderForType(BuilderParent parent) {
        return new Builder(parent);
    }

    private RemoveSharedMembersReq() {
        this.targetUidsMemoizedSerializedSize = -1;
        this.memoizedIsInitialized = -1;
        this.nodeId_ = "";
        // Shared immutable empty list; parsing replaces it with a fresh ArrayList before any add.
        this.targetUids_ = Collections.emptyList();
    }

    public static RemoveSharedMembersReq parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (RemoveSharedMembersReq)PARSER.parseFrom(data, extensionRegistry);
    }

    public static RemoveSharedMembersReq parseFrom(InputStream input) throws IOException {
        return (RemoveSharedMembersReq)GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static RemoveSharedMembersReq parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (RemoveSharedMembersReq)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads tags until end of input or an end-group tag. Tag 10 is field 1, tag 16 a single
     * unpacked uid and tag 18 a packed run of uids; both uid forms append to the same list. Bit 2
     * of mutable_bitField0_ records that targetUids_ now holds a private ArrayList rather than the
     * shared empty list.
     */
    private RemoveSharedMembersReq(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        if (extensionRegistry == null) {
            // A null registry is rejected up front rather than failing later during unknown-field
            // handling.
            throw new NullPointerException();
        } else {
            int mutable_bitField0_ = 0;
            com.google.protobuf.UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;

            while(!done) {
                try {
                    while(!done) {
                        int tag = input.readTag();
                        switch(tag) {
                            case 0:
                                // Tag 0 means the input is exhausted.
                                done = true;
                                break;
                            case 10:
                                // Invalid UTF-8 fails the parse; if field 1 appears more than
                                // once, the last value wins.
                                this.nodeId_ = input.readStringRequireUtf8();
                                break;
                            case 16:
                                if ((mutable_bitField0_ & 2) != 2) {
                                    this.targetUids_ = new ArrayList();
                                    mutable_bitField0_ |= 2;
                                }

                                this.targetUids_.add(input.readInt32());
                                break;
                            case 18:
                                int length = input.readRawVarint32();
                                // Limits reads to the packed payload so the loop below stops
                                // exactly at its end; popLimit restores the outer limit.
                                int limit = input.pushLimit(length);
                                // A zero-length packed field allocates nothing and leaves the
                                // shared empty list in place.
                                if ((mutable_bitField0_ & 2) != 2 && input.getBytesUntilLimit() > 0) {
                                    this.targetUids_ = new ArrayList();
                                    mutable_bitField0_ |= 2;
                                }

                                while(input.getBytesUntilLimit() > 0) {
                                    this.targetUids_.add(input.readInt32());
                                }

                                input.popLimit(limit);
                                break;
                            default:
                                // Unrecognized fields are kept in unknownFields; a false return
                                // signals an end-group tag and stops parsing.
                                if (!this.parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                                    done = true;
                                }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Attaches the partly filled message so callers can recover what was read
                    // before the failure.
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e) {
                    throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
                } finally {
                    // Runs on success and on failure alike, so even an unfinished message carries
                    // a read-only uid list and built unknown fields.
                    if ((mutable_bitField0_ & 2) == 2) {
                        this.targetUids_ = Collections.unmodifiableList(this.targetUids_);
                    }

                    this.unknownFields = unknownFields.build();
                    this.makeExtensionsImmutable();
                }
            }

        }
    }

    public static RemoveSharedMembersReq parseFrom(CodedInputStream input) throws IOException {
        return (RemoveSharedMembersReq)GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static RemoveSharedMembersReq parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (RemoveSharedMembersReq)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    static {
        DEFAULT_INSTANCE = new RemoveSharedMembersReq();
        // Every static parse method funnels into this parser, which simply runs the stream
        // constructor.
        PARSER = new AbstractParser<RemoveSharedMembersReq>() {
            public RemoveSharedMembersReq parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new RemoveSharedMembersReq(input, extensionRegistry);
            }
        };
    }

    /**
     * Mutable counterpart of the message. Bit 2 of bitField0_ means targetUids_ is an ArrayList
     * owned by this builder; when clear, the list may be the shared empty list or a list shared
     * with a message and must be copied before any write.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements RemoveSharedMembersReqOrBuilder {
        private int bitField0_;
        private Object nodeId_;
        private List<Integer> targetUids_;

        public static final Descriptors.Descriptor getDescriptor() {
            return MoveNoteNodeDescriptors.internal_static_im_note_RemoveSharedMembersReq_descriptor;
        }

        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return MoveNoteNodeDescriptors.internal_static_im_note_RemoveSharedMembersReq_fieldAccessorTable.ensureFieldAccessorsInitialized(RemoveSharedMembersReq.class, Builder.class);
        }

        private Builder() {
            this.nodeId_ = "";
            this.targetUids_ = Collections.emptyList();
            this.maybeForceBuilderInitialization();
        }

        private Builder(BuilderParent parent) {
            super(parent);
            this.nodeId_ = "";
            this.targetUids_ = Collections.emptyList();
            this.maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            // This message has no nested field builders to create.
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
            }
        }

        public Builder clear() {
            super.clear();
            this.nodeId_ = "";
            this.targetUids_ = Collections.emptyList();
            // Clears bit 2 (mask -3 keeps every other bit), so the next uid write copies instead
            // of mutating the shared empty list.
            this.bitField0_ &= -3;
            return this;
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return MoveNoteNodeDescriptors.internal_static_im_note_RemoveSharedMembersReq_descriptor;
        }

        public RemoveSharedMembersReq getDefaultInstanceForType() {
            return RemoveSharedMembersReq.getDefaultInstance();
        }

        public RemoveSharedMembersReq build() {
            RemoveSharedMembersReq result = this.buildPartial();
            // Builder.isInitialized always returns true, so this branch does not throw for this
            // message.
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            } else {
                return result;
            }
        }

        /**
         * Hands the id and list to the new message. If the builder owns its list, the list is
         * wrapped read-only and ownership is given up, so later edits copy first. Example:
         * addTargetUids(5), buildPartial, then addTargetUids(6) leaves the message at [5] and the
         * builder at [5, 6].
         */
        public RemoveSharedMembersReq buildPartial() {
            RemoveSharedMembersReq result = new RemoveSharedMembersReq(this);
            result.nodeId_ = this.nodeId_;
            if ((this.bitField0_ & 2) == 2) {
                this.targetUids_ = Collections.unmodifiableList(this.targetUids_);
                this.bitField0_ &= -3;
            }

            result.targetUids_ = this.targetUids_;
            // Message-side bits are unused and reset to zero.
            result.bitField0_ = 0;
            this.onBuilt();
            return result;
        }

        public Builder clone() {
            return (Builder)super.clone();
        }

        public Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder)super.setField(field, value);
        }

        public Builder clearField(Descriptors.FieldDescriptor field) {
            return (Builder)super.clearField(field);
        }

        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return (Builder)super.clearOneof(oneof);
        }

        public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return (Builder)super.setRepeatedField(field, index, value);
        }

        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder)super.addRepeatedField(field, value);
        }

        public Builder mergeFrom(Message other) {
            if (other instanceof RemoveSharedMembersReq) {
                return this.mergeFrom((RemoveSharedMembersReq)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(RemoveSharedMembersReq other) {
            // Merging the default instance changes nothing, so it returns early.
            if (other == RemoveSharedMembersReq.getDefaultInstance()) {
                return this;
            } else {
                // An empty id in the source does not overwrite the builder's id, since empty is
                // the proto3 default.
                if (!other.getNodeId().isEmpty()) {
                    this.nodeId_ = other.nodeId_;
                    this.onChanged();
                }

                if (!other.targetUids_.isEmpty()) {
                    // An empty builder list just shares the source's list and clears bit 2,
                    // deferring any copy; otherwise the source uids are appended. Example: builder
                    // [1] merged with [2, 3] gives [1, 2, 3].
                    if (this.targetUids_.isEmpty()) {
                        this.targetUids_ = other.targetUids_;
                        this.bitField0_ &= -3;
                    } else {
                        this.ensureTargetUidsIsMutable();
                        this.targetUids_.addAll(other.targetUids_);
                    }

                    this.onChanged();
                }

                this.mergeUnknownFields(other.unknownFields);
                this.onChanged();
                return this;
            }
        }

        public final boolean isInitialized() {
            return true;
        }

        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            RemoveSharedMembersReq parsedMessage = null;

            try {
                // Parses a complete message first, then merges it, so the builder is only touched
                // once parsing ends.
                parsedMessage = (RemoveSharedMembersReq)RemoveSharedMembersReq.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // On a parse failure, whatever was read is still merged by the finally block
                // before the error is rethrown.
                parsedMessage = (RemoveSharedMembersReq)e.getUnfinishedMessage();
                // Rethrows the underlying IOException when the protobuf exception only wraps one.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    this.mergeFrom(parsedMessage);
                }

            }

            return this;
        }

        public String getNodeId() {
            // Same lazy conversion as the message's getter, caching the decoded String in the
            // builder.
            Object ref = this.nodeId_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString)ref;
                String s = bs.toStringUtf8();
                this.nodeId_ = s;
                return s;
            } else {
                return (String)ref;
            }
        }

        public ByteString getNodeIdBytes() {
            Object ref = this.nodeId_;
            if (ref instanceof String) {
                String s = (String)ref;
                ByteString b = ByteString.copyFromUtf8(s);
                this.nodeId_ = b;
                return b;
            } else {
                return (ByteString)ref;
            }
        }

        public Builder setNodeId(String value) {
            // Null is rejected; the value is stored as a String and encoded only when bytes are
            // needed.
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.nodeId_ = value;
                this.onChanged();
                return this;
            }
        }

        public Builder clearNodeId() {
            // Resets to the default instance's id, the empty string.
            this.nodeId_ = RemoveSharedMembersReq.getDefaultInstance().getNodeId();
            this.onChanged();
            return this;
        }

        public Builder setNodeIdBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                // Rejects bytes that are not valid UTF-8 before storing them, keeping the field
                // decodable.
                AbstractMessageLite.checkByteStringIsUtf8(value);
                this.nodeId_ = value;
                this.onChanged();
                return this;
            }
        }

        /**
         * Copy-on-write: the first mutation after sharing copies the list into a private ArrayList
         * and sets bit 2; later calls skip the copy.
         */
        private void ensureTargetUidsIsMutable() {
            if ((this.bitField0_ & 2) != 2) {
                this.targetUids_ = new ArrayList(this.targetUids_);
                this.bitField0_ |= 2;
            }

        }

        public List<Integer> getTargetUidsList() {
            // Returns a read-only wrapper so callers cannot change the builder's list directly.
            return Collections.unmodifiableList(this.targetUids_);
        }

        public int getTargetUidsCount() {
            return this.targetUids_.size();
        }

        public int getTargetUids(int index) {
            return (Integer)this.targetUids_.get(index);
        }

        public Builder setTargetUids(int index, int value) {
            this.ensureTargetUidsIsMutable();
            // Index must lie within the current list, else the list's index check throws.
            this.targetUids_.set(index, value);
            this.onChanged();
            return this;
        }

        public Builder addTargetUids(int value) {
            this.ensureTargetUidsIsMutable();
            this.targetUids_.add(value);
            this.onChanged();
            return this;
        }

        public Builder addAllTargetUids(Iterable<? extends Integer> values) {
            this.ensureTargetUidsIsMutable();
            // Appends every element from the iterable into the builder's own mutable list.
            com.google.protobuf.AbstractMessageLite.Builder.addAll(values, this.targetUids_);
            this.onChanged();
            return this;
        }

        public Builder clearTargetUids() {
            // Drops the list in favour of the shared empty list and gives up ownership, so the
            // next add allocates a fresh copy.
            this.targetUids_ = Collections.emptyList();
            this.bitField0_ &= -3;
            this.onChanged();
            return this;
        }

        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            // Replaces the unknown fields using the proto3 variant of the base-class setter.
            return (Builder)super.setUnknownFieldsProto3(unknownFields);
        }

        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder)super.mergeUnknownFields(unknownFields);
        }
    }
}
