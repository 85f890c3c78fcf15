/*
 * A protobuf message with three string fields and a Builder to construct it: a single node id
 * (field 1), a target node id (field 2) and a repeated list of node ids (field 3), plus any
 * unknown fields. Bytes come in through the static parseFrom and parseDelimitedFrom methods, which
 * all use PARSER and so reach the private parsing constructor. writeTo and getSerializedSize go
 * the other way and skip empty strings. The Builder collects values, and buildPartial hands them
 * to a new message that may share the Builder's node id list, so the Builder copies that list
 * before its next edit. Each string field is held as either a String or UTF-8 bytes, converted on
 * demand and cached.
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
import com.google.protobuf.LazyStringArrayList;
import com.google.protobuf.LazyStringList;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolStringList;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class MoveNoteNodeReq extends GeneratedMessageV3 implements MoveNoteNodeReqOrBuilder {
    /**
     * Shared empty instance: newBuilder starts from it, toBuilder skips copying when called on it,
     * and Builder.mergeFrom returns early when given it.
     */
    private static final MoveNoteNodeReq DEFAULT_INSTANCE = new MoveNoteNodeReq();
    /**
     * Field numbers match the wire tags read by the parsing constructor, where tag = number * 8 +
     * 2 for a length-delimited string, so field 1 gives tag 10, field 2 gives 18 and field 3 gives
     * 26.
     */
    public static final int NODE_ID_FIELD_NUMBER = 1;
    public static final int NODE_IDS_FIELD_NUMBER = 3;
    /**
     * This one parser backs every static parse method and parser(); it delegates to the parsing
     * constructor.
     */
    private static final Parser<MoveNoteNodeReq> PARSER = new AbstractParser<MoveNoteNodeReq>() {
        @Override
        public MoveNoteNodeReq parsePartialFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return new MoveNoteNodeReq(codedInputStream, extensionRegistryLite);
        }
    };
    public static final int TARGET_NODE_ID_FIELD_NUMBER = 2;
    private static final long serialVersionUID = 0L;
    private int bitField0_;
    /**
     * Cache for isInitialized: -1 means not yet checked, 1 means checked and true.
     */
    private byte memoizedIsInitialized;
    /**
     * Holds either a String or a UTF-8 ByteString; each getter converts the value to the form it
     * needs and writes that form back, so repeated calls in one form convert only once.
     */
    private volatile Object nodeId_;
    private LazyStringList nodeIds_;
    /**
     * Same String-or-ByteString storage and caching as nodeId_.
     */
    private volatile Object targetNodeId_;

    private MoveNoteNodeReq() {
        this.memoizedIsInitialized = -1;
        this.nodeId_ = "";
        this.targetNodeId_ = "";
        this.nodeIds_ = LazyStringArrayList.EMPTY;
    }

    /**
     * Used only by buildPartial, which assigns the fields right after this call.
     */
    private MoveNoteNodeReq(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.memoizedIsInitialized = -1;
    }

    /**
     * Reads tags until end of input, keeping the last value seen for fields 1 and 2 and appending
     * every field 3 value, so two tag-26 entries "a" then "b" give nodeIds ["a", "b"].
     */
    private MoveNoteNodeReq(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        this();
        // A null registry is rejected before any bytes are read.
        if (extensionRegistryLite == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder builder = UnknownFieldSet.newBuilder();
        boolean done = false;
        // bit 4 marks nodeIds_ as a freshly created mutable list
        int mutableBits = 0;
        try {
            while (!done) {
                int tag = codedInputStream.readTag();
                if (tag == 0) {
                    done = true;
                } else if (tag == 10) {
                    // A repeated field 1 overwrites the earlier value; bytes that are not valid
                    // UTF-8 make the read throw InvalidProtocolBufferException.
                    this.nodeId_ = codedInputStream.readStringRequireUtf8();
                } else if (tag == 18) {
                    this.targetNodeId_ = codedInputStream.readStringRequireUtf8();
                } else if (tag == 26) {
                    String s = codedInputStream.readStringRequireUtf8();
                    // The first field 3 entry replaces the shared empty list with a fresh one, so
                    // later adds go into a list owned by this message.
                    if ((mutableBits & 4) != 4) {
                        this.nodeIds_ = new LazyStringArrayList();
                        mutableBits |= 0x4;
                    }
                    this.nodeIds_.add(s);
                } else if (!this.parseUnknownFieldProto3(codedInputStream, builder, extensionRegistryLite, tag)) {
                    done = true;
                }
            }
        } catch (InvalidProtocolBufferException ex) {
            // Attaching the partly filled message lets Builder.mergeFrom keep the fields read
            // before the failure.
            throw ex.setUnfinishedMessage(this);
        } catch (IOException ex2) {
            throw new InvalidProtocolBufferException(ex2).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure, so even the unfinished message carries a read-only
            // list and its unknown fields.
            if ((mutableBits & 0x4) == 0x4) {
                this.nodeIds_ = this.nodeIds_.getUnmodifiableView();
            }
            this.unknownFields = builder.build();
            this.makeExtensionsImmutable();
        }
    }

    public static MoveNoteNodeReq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return MoveNoteNodeDescriptors.internal_static_im_note_MoveNoteNodeReq_descriptor;
    }

    public static Builder newBuilder() {
        // toBuilder on the default instance skips the merge and returns an empty Builder.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(MoveNoteNodeReq moveNoteNodeReq) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(moveNoteNodeReq);
    }

    /**
     * Reads a varint length prefix first, then parses exactly that many following bytes as one
     * message.
     */
    public static MoveNoteNodeReq parseDelimitedFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream);
    }

    public static MoveNoteNodeReq parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream, extensionRegistryLite);
    }

    public static MoveNoteNodeReq parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString);
    }

    public static MoveNoteNodeReq parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString, extensionRegistryLite);
    }

    public static MoveNoteNodeReq parseFrom(CodedInputStream codedInputStream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream);
    }

    public static MoveNoteNodeReq parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream, extensionRegistryLite);
    }

    public static MoveNoteNodeReq parseFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream);
    }

    public static MoveNoteNodeReq parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream, extensionRegistryLite);
    }

    public static MoveNoteNodeReq parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer);
    }

    public static MoveNoteNodeReq parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer, extensionRegistryLite);
    }

    public static MoveNoteNodeReq parseFrom(byte[] array) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(array);
    }

    public static MoveNoteNodeReq parseFrom(byte[] array, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(array, extensionRegistryLite);
    }

    public static Parser<MoveNoteNodeReq> parser() {
        return PARSER;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof MoveNoteNodeReq)) {
            // Objects of other types are passed to the base class comparison instead of getting
            // false here.
            return super.equals(object);
        }
        MoveNoteNodeReq moveNoteNodeReq = (MoveNoteNodeReq) object;
        // Compares all three fields and the unknown fields; the node id lists must hold equal
        // strings in the same order.
        return this.getNodeId().equals(moveNoteNodeReq.getNodeId()) && this.getTargetNodeId().equals(moveNoteNodeReq.getTargetNodeId()) && this.getNodeIdsList().equals(moveNoteNodeReq.getNodeIdsList()) && this.unknownFields.equals(moveNoteNodeReq.unknownFields);
    }

    @Override
    public MoveNoteNodeReq getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public String getNodeId() {
        // Returns the cached String if there is one; otherwise it decodes the stored bytes once
        // and keeps the String in their place.
        Object object = this.nodeId_;
        if (object instanceof String) {
            return (String) object;
        }
        object = ((ByteString) object).toStringUtf8();
        this.nodeId_ = object;
        return (String) object;
    }

    @Override
    public ByteString getNodeIdBytes() {
        // Encodes a stored String as UTF-8 once and caches the bytes, which writeTo and
        // getSerializedSize then reuse.
        Object object = this.nodeId_;
        if (object instanceof String) {
            object = ByteString.copyFromUtf8((String) object);
            this.nodeId_ = object;
            return (ByteString) object;
        }
        return (ByteString) object;
    }

    @Override
    public String getNodeIds(int n) {
        // n must lie between 0 and getNodeIdsCount() - 1; stored bytes are decoded to a String on
        // access.
        return this.nodeIds_.get(n);
    }

    @Override
    public ByteString getNodeIdsBytes(int n) {
        return this.nodeIds_.getByteString(n);
    }

    @Override
    public int getNodeIdsCount() {
        return this.nodeIds_.size();
    }

    @Override
    public ProtocolStringList getNodeIdsList() {
        // Returns the stored list directly, with no copy.
        return this.nodeIds_;
    }

    @Override
    public Parser<MoveNoteNodeReq> getParserForType() {
        return PARSER;
    }

    @Override
    public int getSerializedSize() {
        // -1 means the size is not yet computed; after the first call the cached value is
        // returned.
        int n = this.memoizedSize;
        if (n != -1) {
            return n;
        }
        // Empty strings add nothing here, to match writeTo, which skips them.
        n = this.getNodeIdBytes().isEmpty() ? 0 : computeStringSize(1, this.nodeId_) + 0;
        int n2 = n;
        if (!this.getTargetNodeIdBytes().isEmpty()) {
            n2 = n + computeStringSize(2, this.targetNodeId_);
        }
        int n3 = 0;
        for (n = 0; n < this.nodeIds_.size(); ++n) {
            n3 += computeStringSizeNoTag(this.nodeIds_.getRaw(n));
        }
        // Each field 3 entry adds one tag byte because tag 26 fits in one varint byte. For nodeId
        // "n1", an empty target and nodeIds ["a", "bc"] the total is 4 (tag, length, 2 bytes) + 0
        // + (2 + 3) + 2 tag bytes = 11, plus the unknown fields.
        n = n2 + n3 + this.getNodeIdsList().size() * 1 + this.unknownFields.getSerializedSize();
        this.memoizedSize = n;
        return n;
    }

    @Override
    public String getTargetNodeId() {
        Object object = this.targetNodeId_;
        if (object instanceof String) {
            return (String) object;
        }
        object = ((ByteString) object).toStringUtf8();
        this.targetNodeId_ = object;
        return (String) object;
    }

    @Override
    public ByteString getTargetNodeIdBytes() {
        Object object = this.targetNodeId_;
        if (object instanceof String) {
            object = ByteString.copyFromUtf8((String) object);
            this.targetNodeId_ = object;
            return (ByteString) object;
        }
        return (ByteString) object;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    @Override
    public int hashCode() {
        // 0 means not yet computed; the result is cached in memoizedHashCode.
        int n = this.memoizedHashCode;
        if (n != 0) {
            return n;
        }
        // Starts from the descriptor hash, then mixes in each field as its number times 37 and its
        // value times 53.
        int n2 = (((779 + getDescriptor().hashCode()) * 37 + 1) * 53 + this.getNodeId().hashCode()) * 37 + 2;
        n = n2 * 53 + this.getTargetNodeId().hashCode();
        // The list is mixed in only when it is non-empty.
        if (this.getNodeIdsCount() > 0) {
            n = (n * 37 + 3) * 53 + this.getNodeIdsList().hashCode();
        }
        n = n * 29 + this.unknownFields.hashCode();
        this.memoizedHashCode = n;
        return n;
    }

    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        // Binds the reflection accessor table from MoveNoteNodeDescriptors to this class and its
        // Builder before returning it.
        return MoveNoteNodeDescriptors.internal_static_im_note_MoveNoteNodeReq_fieldAccessorTable.ensureFieldAccessorsInitialized(MoveNoteNodeReq.class, Builder.class);
    }

    @Override
    public final boolean isInitialized() {
        // There are no required fields, so the first check caches 1 and every call returns true.
        byte by = this.memoizedIsInitialized;
        if (by == 1) {
            return true;
        }
        if (by == 0) {
            return false;
        }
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
        // The default instance has nothing to copy, so it gets a plain new Builder.
        Builder builder = this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
        return builder;
    }

    @Override
    public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        // Empty strings are skipped, so a default message writes only its unknown fields. Fields
        // go out in order 1, 2, 3, with one tag-26 entry for each list element.
        if (!this.getNodeIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(codedOutputStream, 1, this.nodeId_);
        }
        if (!this.getTargetNodeIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(codedOutputStream, 2, this.targetNodeId_);
        }
        for (int i = 0; i < this.nodeIds_.size(); ++i) {
            GeneratedMessageV3.writeString(codedOutputStream, 3, this.nodeIds_.getRaw(i));
        }
        // Unknown fields read during parsing are written back after the known fields, so they
        // survive a read-then-write round trip.
        this.unknownFields.writeTo(codedOutputStream);
    }

    /**
     * Mutable counterpart of the message. It may share its node id list with a message it built or
     * merged from, and bit 4 of bitField0_ tracks whether the list is its own editable copy.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements MoveNoteNodeReqOrBuilder {
        /**
         * Only bit 4 (value 4) is used: when set, nodeIds_ is a private mutable copy; "&= -5"
         * clears just that bit.
         */
        private int bitField0_;
        private Object nodeId_ = "";
        private LazyStringList nodeIds_ = LazyStringArrayList.EMPTY;
        private Object targetNodeId_ = "";

        private Builder() {
            this.maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent builderParent) {
            super(builderParent);
            this.maybeForceBuilderInitialization();
        }

        /**
         * Copies the current list before the first edit after a build, clear or merge, so edits
         * never reach a list that a message or the shared empty constant holds.
         */
        private void ensureNodeIdsIsMutable() {
            if ((this.bitField0_ & 4) != 4) {
                this.nodeIds_ = new LazyStringArrayList(this.nodeIds_);
                this.bitField0_ |= 4;
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return MoveNoteNodeDescriptors.internal_static_im_note_MoveNoteNodeReq_descriptor;
        }

        private void maybeForceBuilderInitialization() {
            boolean bl = GeneratedMessageV3.alwaysUseFieldBuilders;
        }

        /**
         * Copies the list first if it is shared, then appends every element of the iterable in
         * order.
         */
        public Builder addAllNodeIds(Iterable<String> iterable) {
            this.ensureNodeIdsIsMutable();
            AbstractMessageLite.Builder.addAll(iterable, this.nodeIds_);
            this.onChanged();
            return this;
        }

        /**
         * A null entry is refused with NullPointerException before the list is touched.
         */
        public Builder addNodeIds(String string) {
            if (string != null) {
                this.ensureNodeIdsIsMutable();
                this.nodeIds_.add(string);
                this.onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        public Builder addNodeIdsBytes(ByteString byteString) {
            if (byteString != null) {
                // Bytes that are not valid UTF-8 are rejected before they are stored, so every
                // entry can later be decoded.
                AbstractMessageLite.checkByteStringIsUtf8(byteString);
                this.ensureNodeIdsIsMutable();
                this.nodeIds_.add(byteString);
                this.onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        @Override
        public Builder addRepeatedField(Descriptors.FieldDescriptor fieldDescriptor, Object object) {
            return (Builder) super.addRepeatedField(fieldDescriptor, object);
        }

        @Override
        public MoveNoteNodeReq build() {
            // The message's isInitialized is always true, so build returns what buildPartial does.
            MoveNoteNodeReq moveNoteNodeReq = this.buildPartial();
            if (moveNoteNodeReq.isInitialized()) {
                return moveNoteNodeReq;
            }
            throw AbstractMessage.Builder.newUninitializedMessageException(moveNoteNodeReq);
        }

        @Override
        public MoveNoteNodeReq buildPartial() {
            MoveNoteNodeReq moveNoteNodeReq = new MoveNoteNodeReq(this);
            moveNoteNodeReq.nodeId_ = this.nodeId_;
            moveNoteNodeReq.targetNodeId_ = this.targetNodeId_;
            // Freezes a private list and clears bit 4. The message and builder then share a
            // read-only list, and the builder's next edit copies it first instead of writing to
            // that read-only view.
            if ((this.bitField0_ & 4) == 4) {
                this.nodeIds_ = this.nodeIds_.getUnmodifiableView();
                this.bitField0_ &= -5;
            }
            moveNoteNodeReq.nodeIds_ = this.nodeIds_;
            moveNoteNodeReq.bitField0_ = 0;
            this.onBuilt();
            return moveNoteNodeReq;
        }

        @Override
        public Builder clear() {
            super.clear();
            this.nodeId_ = "";
            this.targetNodeId_ = "";
            this.nodeIds_ = LazyStringArrayList.EMPTY;
            this.bitField0_ &= -5;
            return this;
        }

        @Override
        public Builder clearField(Descriptors.FieldDescriptor fieldDescriptor) {
            return (Builder) super.clearField(fieldDescriptor);
        }

        public Builder clearNodeId() {
            // Takes the default instance's value, the empty string set by its no-argument
            // constructor.
            this.nodeId_ = MoveNoteNodeReq.getDefaultInstance().getNodeId();
            this.onChanged();
            return this;
        }

        public Builder clearNodeIds() {
            // Swaps in the shared empty list instead of clearing in place, because the current
            // list may belong to a built message.
            this.nodeIds_ = LazyStringArrayList.EMPTY;
            this.bitField0_ &= -5;
            this.onChanged();
            return this;
        }

        @Override
        public Builder clearOneof(Descriptors.OneofDescriptor oneofDescriptor) {
            return (Builder) super.clearOneof(oneofDescriptor);
        }

        public Builder clearTargetNodeId() {
            this.targetNodeId_ = MoveNoteNodeReq.getDefaultInstance().getTargetNodeId();
            this.onChanged();
            return this;
        }

        @Override
        public Builder clone() {
            return (Builder) super.clone();
        }

        @Override
        public MoveNoteNodeReq getDefaultInstanceForType() {
            return MoveNoteNodeReq.getDefaultInstance();
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return MoveNoteNodeDescriptors.internal_static_im_note_MoveNoteNodeReq_descriptor;
        }

        @Override
        public String getNodeId() {
            Object object = this.nodeId_;
            // Converts and caches the same way as the message's getters.
            if (!(object instanceof String)) {
                object = ((ByteString) object).toStringUtf8();
                this.nodeId_ = object;
                return (String) object;
            }
            return (String) object;
        }

        @Override
        public ByteString getNodeIdBytes() {
            Object object = this.nodeId_;
            if (object instanceof String) {
                object = ByteString.copyFromUtf8((String) object);
                this.nodeId_ = object;
                return (ByteString) object;
            }
            return (ByteString) object;
        }

        @Override
        public String getNodeIds(int n) {
            return this.nodeIds_.get(n);
        }

        @Override
        public ByteString getNodeIdsBytes(int n) {
            return this.nodeIds_.getByteString(n);
        }

        @Override
        public int getNodeIdsCount() {
            return this.nodeIds_.size();
        }

        @Override
        public ProtocolStringList getNodeIdsList() {
            // A read-only view, so callers cannot change the list without the bit-4 copy step.
            return this.nodeIds_.getUnmodifiableView();
        }

        @Override
        public String getTargetNodeId() {
            Object object = this.targetNodeId_;
            if (!(object instanceof String)) {
                object = ((ByteString) object).toStringUtf8();
                this.targetNodeId_ = object;
                return (String) object;
            }
            return (String) object;
        }

        @Override
        public ByteString getTargetNodeIdBytes() {
            Object object = this.targetNodeId_;
            if (object instanceof String) {
                object = ByteString.copyFromUtf8((String) object);
                this.targetNodeId_ = object;
                return (ByteString) object;
            }
            return (ByteString) object;
        }

        @Override
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return MoveNoteNodeDescriptors.internal_static_im_note_MoveNoteNodeReq_fieldAccessorTable.ensureFieldAccessorsInitialized(MoveNoteNodeReq.class, Builder.class);
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public Builder mergeFrom(Message message) {
            // Other message types go to the base class's field-by-field merge.
            if (message instanceof MoveNoteNodeReq) {
                return this.mergeFrom((MoveNoteNodeReq) message);
            }
            super.mergeFrom(message);
            return this;
        }

        public Builder mergeFrom(MoveNoteNodeReq moveNoteNodeReq) {
            // Merging the default instance would change nothing, so it returns at once.
            if (moveNoteNodeReq == MoveNoteNodeReq.getDefaultInstance()) {
                return this;
            }
            // A non-empty string from the other message replaces this one, and an empty one leaves
            // it alone. Merging {nodeId "x"} into {nodeId "y", target "t"} gives nodeId "x",
            // target "t".
            if (!moveNoteNodeReq.getNodeId().isEmpty()) {
                this.nodeId_ = moveNoteNodeReq.nodeId_;
                this.onChanged();
            }
            if (!moveNoteNodeReq.getTargetNodeId().isEmpty()) {
                this.targetNodeId_ = moveNoteNodeReq.targetNodeId_;
                this.onChanged();
            }
            // If this builder's list is empty, it takes the other message's list as is and clears
            // bit 4; otherwise the entries are appended, so ["a"] merged with ["b", "c"] gives
            // ["a", "b", "c"].
            if (!moveNoteNodeReq.nodeIds_.isEmpty()) {
                if (this.nodeIds_.isEmpty()) {
                    this.nodeIds_ = moveNoteNodeReq.nodeIds_;
                    this.bitField0_ &= -5;
                } else {
                    this.ensureNodeIdsIsMutable();
                    this.nodeIds_.addAll(moveNoteNodeReq.nodeIds_);
                }
                this.onChanged();
            }
            this.mergeUnknownFields(moveNoteNodeReq.unknownFields);
            this.onChanged();
            return this;
        }

        @Override
        public Builder mergeFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            MoveNoteNodeReq moveNoteNodeReq = null;
            try {
                // On a parse error the partial message is taken from the exception and merged in
                // the finally block before the error is rethrown, so fields read before the error
                // stay in this builder.
                moveNoteNodeReq = MoveNoteNodeReq.PARSER.parsePartialFrom(codedInputStream, extensionRegistryLite);
            } catch (InvalidProtocolBufferException ex) {
                moveNoteNodeReq = (MoveNoteNodeReq) ex.getUnfinishedMessage();
                // Rethrows the wrapped IOException if there is one, otherwise the parse exception
                // itself.
                throw ex.unwrapIOException();
            } finally {
                if (moveNoteNodeReq != null) {
                    this.mergeFrom(moveNoteNodeReq);
                }
            }
            return this;
        }

        @Override
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFieldSet) {
            return (Builder) super.mergeUnknownFields(unknownFieldSet);
        }

        @Override
        public Builder setField(Descriptors.FieldDescriptor fieldDescriptor, Object object) {
            return (Builder) super.setField(fieldDescriptor, object);
        }

        /**
         * Null is refused with NullPointerException and the old value is kept.
         */
        public Builder setNodeId(String string) {
            if (string != null) {
                this.nodeId_ = string;
                this.onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        public Builder setNodeIdBytes(ByteString byteString) {
            if (byteString != null) {
                AbstractMessageLite.checkByteStringIsUtf8(byteString);
                this.nodeId_ = byteString;
                this.onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        /**
         * n must be an existing index; the list is copied first if it is shared.
         */
        public Builder setNodeIds(int n, String string) {
            if (string != null) {
                this.ensureNodeIdsIsMutable();
                this.nodeIds_.set(n, string);
                this.onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        @Override
        public Builder setRepeatedField(Descriptors.FieldDescriptor fieldDescriptor, int n, Object object) {
            return (Builder) super.setRepeatedField(fieldDescriptor, n, object);
        }

        @Override
        public final Builder setUnknownFields(UnknownFieldSet unknownFieldSet) {
            // Replaces the unknown fields through the base class's proto3 setter.
            return (Builder) super.setUnknownFieldsProto3(unknownFieldSet);
        }

        public Builder setTargetNodeId(String string) {
            if (string != null) {
                this.targetNodeId_ = string;
                this.onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        /**
         * Bytes that are not valid UTF-8 are rejected before being stored.
         */
        public Builder setTargetNodeIdBytes(ByteString byteString) {
            if (byteString != null) {
                AbstractMessageLite.checkByteStringIsUtf8(byteString);
                this.targetNodeId_ = byteString;
                this.onChanged();
                return this;
            }
            throw new NullPointerException();
        }
    }

}
