/*
 * Holds a request made of a list of node id strings (field 1) and a force-delete flag (field 2),
 * encoded in the protobuf proto3 wire format. Instances come either from the nested Builder
 * through buildPartial, or from PARSER, which reads tags one by one in the private parsing
 * constructor; either way the message ends up holding a read-only node id list. The Builder and
 * the parsing constructor share a copy-on-write scheme in which bit 0 of a mask marks the list as
 * privately owned and mutable. writeTo and getSerializedSize must agree byte for byte, and
 * getSerializedSize and hashCode cache their results in inherited memo fields.
 */
package im.file;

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
import com.google.protobuf.LazyStringArrayList;
import com.google.protobuf.LazyStringList;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolStringList;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Fields are assigned only by the constructors and by Builder.buildPartial before the instance is
 * handed out, so a built message is not changed afterwards.
 */
public final class DeleteDriveNodesReq extends GeneratedMessageV3 implements DeleteDriveNodesReqOrBuilder {

    /**
     * Accumulates field values and turns them into messages; the same builder can keep being
     * edited after build because the list it handed out is frozen first.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<DeleteDriveNodesReq.Builder> implements DeleteDriveNodesReqOrBuilder {
        /**
         * Bit 0 set means nodeIds_ is a private mutable copy owned by this builder; clear means it
         * may be the shared EMPTY list or a list shared with a message.
         */
        private int       bitField0_;
        private boolean   forceDelete_;
        private LazyStringList nodeIds_;

        public static final Descriptors.Descriptor getDescriptor() {
            return DownloadFileProto.internal_static_im_file_DeleteDriveNodesReq_descriptor;
        }

        /**
         * Copy-on-write step called before every list mutation: the first write after a clear,
         * merge or build copies the current contents into a new list, so shared lists are never
         * modified.
         */
        private void ensureNodeIdsIsMutable() {
            if((1 & this.bitField0_) != 1) {
                this.nodeIds_ = new LazyStringArrayList(this.nodeIds_);
                this.bitField0_ |= 1;
            }
        }

        /**
         * The branch is empty because no field here needs a nested field builder.
         */
        private void maybeForceBuilderInitialization() {
            if(GeneratedMessageV3.alwaysUseFieldBuilders) {

            }

        }

        /**
         * Goes through the list helper, which adds every element of values after the single
         * mutability check.
         */
        public DeleteDriveNodesReq.Builder addAllNodeIds(Iterable<String> values) {
            this.ensureNodeIdsIsMutable();
            AbstractMessageLite.Builder.addAll(values, this.nodeIds_);
            this.onChanged();
            return this;
        }

        /**
         * Rejects null with a NullPointerException, since throwing a null reference raises one.
         */
        public DeleteDriveNodesReq.Builder addNodeIds(String value) {
            if(value == null) {
                throw null;
            }
            this.ensureNodeIdsIsMutable();
            this.nodeIds_.add(value);
            this.onChanged();
            return this;
        }

        /**
         * Accepts raw bytes but rejects any that are not valid UTF-8, matching the string check
         * the parser does on input.
         */
        public DeleteDriveNodesReq.Builder addNodeIdsBytes(ByteString value) {
            if(value == null) {
                throw null;
            }
            checkByteStringIsUtf8(value);
            this.ensureNodeIdsIsMutable();
            this.nodeIds_.add(value);
            this.onChanged();
            return this;
        }

        @Override
        public DeleteDriveNodesReq.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return super.addRepeatedField(field, value);
        }

        /**
         * Points the list back at the shared EMPTY instance and clears bit 0 (-2 has every bit but
         * the lowest set), so the next add copies instead of writing into EMPTY.
         */
        public DeleteDriveNodesReq.Builder clear() {
            super.clear();
            this.nodeIds_ = LazyStringArrayList.EMPTY;
            this.bitField0_ &= -2;
            this.forceDelete_ = false;
            return this;
        }

        public DeleteDriveNodesReq.Builder clearField(Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        public DeleteDriveNodesReq.Builder clearForceDelete() {
            this.forceDelete_ = false;
            this.onChanged();
            return this;
        }

        /**
         * Same reset as in clear, but also notifies the parent through onChanged.
         */
        public DeleteDriveNodesReq.Builder clearNodeIds() {
            this.nodeIds_ = LazyStringArrayList.EMPTY;
            this.bitField0_ &= -2;
            this.onChanged();
            return this;
        }

        @Override
        public DeleteDriveNodesReq.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @Override
        public DeleteDriveNodesReq.Builder clone() {
            return super.clone();
        }

        /**
         * isInitialized is always true for this type, so the exception branch cannot be taken
         * here.
         */
        @Override
        public DeleteDriveNodesReq build() {
            DeleteDriveNodesReq result = this.buildPartial();
            if(!result.isInitialized()) {
                throw AbstractMessage.Builder.newUninitializedMessageException(result);
            }

            return result;
        }

        /**
         * Freezes the builder's list into a read-only view and clears bit 0, so the built message
         * and the builder share that view and any later builder edit makes a fresh copy first.
         */
        @Override
        public DeleteDriveNodesReq buildPartial() {
            DeleteDriveNodesReq result = new DeleteDriveNodesReq(this);
            int fromBitField = this.bitField0_;
            if((fromBitField & 1) == 1) {
                this.nodeIds_ = this.nodeIds_.getUnmodifiableView();
                this.bitField0_ &= -2;
            }

            result.nodeIds_ = this.nodeIds_;
            result.forceDelete_ = this.forceDelete_;
            // The message keeps no presence bits of its own.
            result.bitField0_ = 0;
            this.onBuilt();
            return result;
        }

        @Override
        public DeleteDriveNodesReq getDefaultInstanceForType() {
            return DeleteDriveNodesReq.getDefaultInstance();
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return DownloadFileProto.internal_static_im_file_DeleteDriveNodesReq_descriptor;
        }

        public boolean getForceDelete() {
            return this.forceDelete_;
        }

        /**
         * Index must lie between 0 and count minus 1; the list enforces the range.
         */
        public String getNodeIds(int index) {
            return this.nodeIds_.get(index);
        }

        public ByteString getNodeIdsBytes(int index) {
            return this.nodeIds_.getByteString(index);
        }

        public int getNodeIdsCount() {
            return this.nodeIds_.size();
        }

        /**
         * Returns a read-only view so callers cannot bypass ensureNodeIdsIsMutable and onChanged.
         */
        public ProtocolStringList getNodeIdsList() {
            return this.nodeIds_.getUnmodifiableView();
        }

        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return DownloadFileProto.internal_static_im_file_DeleteDriveNodesReq_fieldAccessorTable.ensureFieldAccessorsInitialized(DeleteDriveNodesReq.class, DeleteDriveNodesReq.Builder.class);
        }

        /**
         * No field is required, so a builder is always ready to build.
         */
        public final boolean isInitialized() {
            return true;
        }

        /**
         * Reads from the stream through PARSER and merges the result onto the current values; a
         * parse failure still merges the partial message before the unwrapped IOException is
         * rethrown.
         */
        public DeleteDriveNodesReq.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            DeleteDriveNodesReq parsedMessage = null;
            try {
                parsedMessage = DeleteDriveNodesReq.PARSER.parsePartialFrom(input, extensionRegistry);
            }
            catch(InvalidProtocolBufferException e) {
                parsedMessage = (DeleteDriveNodesReq)e.getUnfinishedMessage();
                throw e.unwrapIOException();
            }
            finally {
                // Merge whatever was read, also a partially parsed message.
                if(parsedMessage != null) {
                    this.mergeFrom(parsedMessage);
                }
            }

            return this;
        }

        /**
         * Appends the other message's node ids and copies its flag; merging the default instance
         * changes nothing.
         */
        public DeleteDriveNodesReq.Builder mergeFrom(DeleteDriveNodesReq other) {
            if(other == DeleteDriveNodesReq.getDefaultInstance()) {
                return this;
            }

            if(!other.nodeIds_.isEmpty()) {
                // An empty own list is replaced by the other message's read-only list without
                // copying, and bit 0 is cleared so a later write copies it first.
                if(this.nodeIds_.isEmpty()) {
                    this.nodeIds_ = other.nodeIds_;
                    this.bitField0_ &= -2;
                }
                else {
                    this.ensureNodeIdsIsMutable();
                    this.nodeIds_.addAll(other.nodeIds_);
                }

                this.onChanged();
            }

            // Only a true flag is copied, so merging cannot reset a true flag to false; for
            // example, merging {forceDelete=false} onto {forceDelete=true} keeps true.
            if(other.getForceDelete()) {
                this.setForceDelete(other.getForceDelete());
            }

            this.mergeUnknownFields(other.unknownFields);
            this.onChanged();
            return this;
        }

        @Override
        public final DeleteDriveNodesReq.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

        /**
         * A message of this exact type takes the typed merge path; any other message goes to the
         * reflective merge in the superclass.
         */
        @Override
        public DeleteDriveNodesReq.Builder mergeFrom(Message other) {
            if(other instanceof DeleteDriveNodesReq) {
                return this.mergeFrom(((DeleteDriveNodesReq)other));
            }

            super.mergeFrom(other);
            return this;
        }

        @Override
        public final DeleteDriveNodesReq.Builder setUnknownFields(UnknownFieldSet unknownFields) {
            // Uses the proto3 variant of the superclass setter for unknown fields.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        public DeleteDriveNodesReq.Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return super.setField(field, value);
        }

        public DeleteDriveNodesReq.Builder setForceDelete(boolean value) {
            this.forceDelete_ = value;
            this.onChanged();
            return this;
        }

        /**
         * Replaces the id at an existing index; it cannot grow the list, so the index must already
         * be in range.
         */
        public DeleteDriveNodesReq.Builder setNodeIds(int index, String value) {
            if(value == null) {
                throw null;
            }

            this.ensureNodeIdsIsMutable();
            this.nodeIds_.set(index, value);
            this.onChanged();
            return this;
        }

        public DeleteDriveNodesReq.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        /**
         * Used when this builder is nested in a parent builder, which is notified through
         * onChanged.
         */
        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.nodeIds_ = LazyStringArrayList.EMPTY;
            this.maybeForceBuilderInitialization();
        }

        private Builder() {
            this.nodeIds_ = LazyStringArrayList.EMPTY;
            this.maybeForceBuilderInitialization();
        }
    }

    /**
     * Field numbers of the wire format; they match tag 10 (field 1, length-delimited) and tag 16
     * (field 2, varint) used in parsing.
     */
    public static final int FORCE_DELETE_FIELD_NUMBER = 2;
    public static final int NODE_IDS_FIELD_NUMBER = 1;
    /**
     * Shared empty message, returned by getDefaultInstance and used as the starting point for
     * newBuilder.
     */
    private static final DeleteDriveNodesReq DEFAULT_INSTANCE = new DeleteDriveNodesReq();
    /**
     * Every static parse method routes through this parser, which builds each message with the
     * stream-reading constructor.
     */
    private static final Parser<DeleteDriveNodesReq> PARSER = new AbstractParser<DeleteDriveNodesReq>() {
        @Override
        public DeleteDriveNodesReq parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new DeleteDriveNodesReq(input, extensionRegistry);
        }
    };
    private static final long serialVersionUID = 0L;
    private int       bitField0_;
    private boolean   forceDelete_;
    private LazyStringList nodeIds_;
    /**
     * Cache for isInitialized: -1 not yet computed, 0 false, 1 true.
     */
    private byte      memoizedIsInitialized;

    private DeleteDriveNodesReq() {
        this.memoizedIsInitialized = -1;
        this.nodeIds_ = LazyStringArrayList.EMPTY;
        this.forceDelete_ = false;
    }

    private DeleteDriveNodesReq(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.memoizedIsInitialized = -1;
    }

    /**
     * Reads tags until end of input (tag 0): repeated ids are appended in order, the flag is
     * overwritten each time it appears, and other tags are kept in unknownFields.
     */
    private DeleteDriveNodesReq(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        // Fails with a NullPointerException when the registry is null, before any input is
        // consumed.
        extensionRegistry.getClass();
        UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
        boolean done = false;
        int mutableBitField = 0;
        try {
            while(!done) {
                int tag = input.readTag();
                if(tag == 0) {
                    done = true;
                }
                else if(tag == 10) {
                    // Rejects strings that are not valid UTF-8 with an
                    // InvalidProtocolBufferException.
                    String nodeId = input.readStringRequireUtf8();
                    // Allocates a private list on the first id only, so a message with no ids
                    // keeps the shared EMPTY list.
                    if((mutableBitField & 1) != 1) {
                        this.nodeIds_ = new LazyStringArrayList();
                        mutableBitField |= 1;
                    }

                    this.nodeIds_.add(nodeId);
                }
                else if(tag == 16) {
                    this.forceDelete_ = input.readBool();
                }
                else if(!this.parseUnknownFieldProto3(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                    done = true;
                }
            }
        }
        catch(InvalidProtocolBufferException e) {
            // Attaches the partly built message so callers such as Builder.mergeFrom can still
            // recover the fields read so far.
            throw e.setUnfinishedMessage(this);
        }
        catch(IOException e) {
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        }
        finally {
            if((mutableBitField & 1) == 1) {
                this.nodeIds_ = this.nodeIds_.getUnmodifiableView();
            }

            this.unknownFields = unknownFieldsBuilder.build();
            this.makeExtensionsImmutable();
        }
    }

    @Override
    public DeleteDriveNodesReq getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public static DeleteDriveNodesReq getDefaultInstance() {
        return DeleteDriveNodesReq.DEFAULT_INSTANCE;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return DownloadFileProto.internal_static_im_file_DeleteDriveNodesReq_descriptor;
    }

    /**
     * Builds from the default instance, which yields an empty Builder.
     */
    public static Builder newBuilder() {
        return DeleteDriveNodesReq.DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Starts empty and merges the prototype's fields, so ids and a true flag are carried over.
     */
    public static Builder newBuilder(DeleteDriveNodesReq prototype) {
        return DeleteDriveNodesReq.DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Reads a varint length prefix first and then exactly that many bytes as one message.
     */
    public static DeleteDriveNodesReq parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(DeleteDriveNodesReq.PARSER, input);
    }

    public static DeleteDriveNodesReq parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(DeleteDriveNodesReq.PARSER, input, extensionRegistry);
    }

    public static DeleteDriveNodesReq parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return DeleteDriveNodesReq.PARSER.parseFrom(data);
    }

    public static DeleteDriveNodesReq parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return DeleteDriveNodesReq.PARSER.parseFrom(data, extensionRegistry);
    }

    public static DeleteDriveNodesReq parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return DeleteDriveNodesReq.PARSER.parseFrom(data);
    }

    public static DeleteDriveNodesReq parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return DeleteDriveNodesReq.PARSER.parseFrom(data, extensionRegistry);
    }

    public static DeleteDriveNodesReq parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(DeleteDriveNodesReq.PARSER, input);
    }

    public static DeleteDriveNodesReq parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(DeleteDriveNodesReq.PARSER, input, extensionRegistry);
    }

    public static DeleteDriveNodesReq parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(DeleteDriveNodesReq.PARSER, input);
    }

    public static DeleteDriveNodesReq parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(DeleteDriveNodesReq.PARSER, input, extensionRegistry);
    }

    public static DeleteDriveNodesReq parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return DeleteDriveNodesReq.PARSER.parseFrom(data);
    }

    public static DeleteDriveNodesReq parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return DeleteDriveNodesReq.PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Two messages are equal when their id lists match in order, their flags match and their
     * unknown fields match; objects of another type fall back to the superclass comparison.
     */
    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        }

        if(!(obj instanceof DeleteDriveNodesReq)) {
            return super.equals(obj);
        }

        DeleteDriveNodesReq other = (DeleteDriveNodesReq)obj;
        boolean result = this.getNodeIdsList().equals(other.getNodeIdsList())
                && this.getForceDelete() == other.getForceDelete();
        return result && this.unknownFields.equals(other.unknownFields);
    }

    public boolean getForceDelete() {
        return this.forceDelete_;
    }

    public String getNodeIds(int index) {
        return this.nodeIds_.get(index);
    }

    public ByteString getNodeIdsBytes(int index) {
        return this.nodeIds_.getByteString(index);
    }

    public int getNodeIdsCount() {
        return this.nodeIds_.size();
    }

    /**
     * Returns the stored list without copying; it is a read-only view or the shared EMPTY list.
     */
    public ProtocolStringList getNodeIdsList() {
        return this.nodeIds_;
    }

    public Parser<DeleteDriveNodesReq> getParserForType() {
        return DeleteDriveNodesReq.PARSER;
    }

    /**
     * Sums one tag byte per id plus each length-prefixed string, the flag only when true, and the
     * unknown fields; for ids "ab" and "c" with the flag true this is 3 + 2 + 2 tags + 2 for the
     * flag = 9 bytes.
     */
    public int getSerializedSize() {
        int size = this.memoizedSize;
        if(size != -1) {
            return size;
        }

        int dataSize = 0;
        for(int i = 0; i < this.nodeIds_.size(); ++i) {
            // getRaw hands over whichever form is stored, string or ByteString, so no conversion
            // is forced just to measure.
            dataSize += GeneratedMessageV3.computeStringSizeNoTag(this.nodeIds_.getRaw(i));
        }

        size = dataSize + 0 + this.getNodeIdsList().size() * 1;
        boolean forceDelete = this.forceDelete_;
        // A false flag is the proto3 default and is left off the wire entirely, so it costs no
        // bytes.
        if(forceDelete) {
            size += CodedOutputStream.computeBoolSize(2, forceDelete);
        }

        size += this.unknownFields.getSerializedSize();
        this.memoizedSize = size;
        return size;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Mixes the descriptor, then field number and list only when ids exist, then field number and
     * flag always, then unknown fields; a result of 0 is recomputed on every call because 0 marks
     * the cache as empty.
     */
    public int hashCode() {
        int hash = this.memoizedHashCode;
        if(hash != 0) {
            return hash;
        }

        hash = 779 + DeleteDriveNodesReq.getDescriptor().hashCode();
        if(this.getNodeIdsCount() > 0) {
            hash = hash * 37 + 1;
            hash = hash * 53 + this.getNodeIdsList().hashCode();
        }

        hash = Internal.hashBoolean(this.getForceDelete()) + ((hash * 37 + 2) * 53);
        hash = hash * 29 + this.unknownFields.hashCode();
        this.memoizedHashCode = hash;
        return hash;
    }

    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return DownloadFileProto.internal_static_im_file_DeleteDriveNodesReq_fieldAccessorTable.ensureFieldAccessorsInitialized(DeleteDriveNodesReq.class, DeleteDriveNodesReq.Builder.class);
    }

    /**
     * With no required fields the answer is always true, and it is cached in memoizedIsInitialized
     * after the first call.
     */
    public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if(isInitialized == 1) {
            return true;
        }

        if(isInitialized == 0) {
            return false;
        }

        this.memoizedIsInitialized = 1;
        return true;
    }

    public DeleteDriveNodesReq.Builder newBuilderForType() {
        return DeleteDriveNodesReq.newBuilder();
    }

    /**
     * Gives a builder tied to a parent builder, which receives change notifications.
     */
    @Override
    protected Builder newBuilderForType(BuilderParent parent) {
        return new Builder(parent);
    }

    /**
     * Both branches create a fresh Builder; only a non-default message copies its contents in, so
     * the builder never alters this message.
     */
    public DeleteDriveNodesReq.Builder toBuilder() {
        Builder builder;
        if(this == DeleteDriveNodesReq.DEFAULT_INSTANCE) {
            builder = new Builder();
        }
        else {
            builder = new Builder();
            builder.mergeFrom(this);
        }

        return builder;
    }

    /**
     * Emits ids in list order as field 1, then the flag as field 2 only when true, then unknown
     * fields; these bytes must match getSerializedSize, since callers size buffers from it.
     */
    public void writeTo(CodedOutputStream output) throws IOException {
        int i = 0;
        while(i < this.nodeIds_.size()) {
            GeneratedMessageV3.writeString(output, 1, this.nodeIds_.getRaw(i));
            ++i;
        }

        boolean forceDelete = this.forceDelete_;
        if(forceDelete) {
            output.writeBool(2, forceDelete);
        }

        this.unknownFields.writeTo(output);
    }
}
