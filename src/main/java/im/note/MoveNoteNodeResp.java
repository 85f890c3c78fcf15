/*
 * MoveNoteNodeResp is an immutable protobuf message with one repeated field, number 1, holding
 * NoteNode messages in wire order, plus any unknown fields it met while parsing. Bytes enter
 * through PARSER, which runs the private stream constructor, and every parseFrom overload
 * delegates to it. writeTo and getSerializedSize turn the message back into bytes. The nested
 * Builder holds the nodes in one of two forms: a plain list with an ownership bit, or a
 * RepeatedFieldBuilderV3 that it switches to once nested builders are requested. buildPartial
 * freezes whichever form is in use into a new message, and DEFAULT_INSTANCE is the shared empty
 * message that several paths compare against by identity.
 */
package im.note;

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
import com.google.protobuf.UnknownFieldSet;

import im.NoteNode;
import im.NoteNodeOrBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Instances never change after construction: updatedNodes_ is assigned only in constructors or by
 * buildPartial, and the memoized size and hash rely on that.
 */
public final class MoveNoteNodeResp extends GeneratedMessageV3 implements
        MoveNoteNodeRespOrBuilder {
    private static final long serialVersionUID = 0L;

    /**
     * Used only by Builder.buildPartial, which assigns updatedNodes_ right after this call
     * returns.
     */
    private MoveNoteNodeResp(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Starts with an empty immutable list so that getters never see null; DEFAULT_INSTANCE and the
     * parsing constructor both begin here.
     */
    private MoveNoteNodeResp() {
        updatedNodes_ = Collections.emptyList();
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Reads tags until readTag returns 0 at end of input, or until parseUnknownFieldProto3 refuses
     * a tag. Tag 10 is field 1 with wire type 2 (length-delimited): (1 << 3) | 2 = 10.
     */
    private MoveNoteNodeResp(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        // A null registry is rejected before any bytes are consumed.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Bit 0x1 records whether updatedNodes_ has been replaced by a private ArrayList; the
        // empty list set by this() cannot be added to.
        int mutable_bitField0_ = 0;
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
                        // Unrecognized tags are kept in unknownFields so that writeTo emits them
                        // again; a false return ends the loop.
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 10: {
                        // The first field-1 record allocates the list and later ones append, so
                        // two tag-10 records give a list of two nodes in the order they appeared.
                        if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                            updatedNodes_ = new ArrayList<NoteNode>();
                            mutable_bitField0_ |= 0x00000001;
                        }
                        updatedNodes_.add(
                                input.readMessage(NoteNode.parser(), extensionRegistry));
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaching this partly filled message lets Builder.mergeFrom keep whatever was read
            // before the error.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Any other I/O failure is wrapped so that callers see one exception type that still
            // carries the unfinished message.
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike, so even an unfinished message handed out with
            // an exception holds an unmodifiable list.
            if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                updatedNodes_ = Collections.unmodifiableList(updatedNodes_);
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    /**
     * This descriptor drives reflection through the accessor table, and hashCode mixes it in.
     */
    public static final Descriptors.Descriptor
    getDescriptor() {
        return MoveNoteNodeDescriptors.internal_static_im_note_MoveNoteNodeResp_descriptor;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable
    internalGetFieldAccessorTable() {
        // The shared accessor table is bound to this class and its Builder on first use; later
        // calls return it as is.
        return MoveNoteNodeDescriptors.internal_static_im_note_MoveNoteNodeResp_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        MoveNoteNodeResp.class, MoveNoteNodeResp.Builder.class);
    }

    /**
     * Must match the 10 tag in the parsing constructor and the field number passed to writeMessage
     * and computeMessageSize.
     */
    public static final int UPDATED_NODES_FIELD_NUMBER = 1;
    private List<NoteNode> updatedNodes_;

    /**
     * Returns the message's own list with no copy, so the caller sees exactly the stored elements.
     */
    @Override
    public List<NoteNode> getUpdatedNodesList() {
        return updatedNodes_;
    }

    @Override
    public List<? extends NoteNodeOrBuilder>
    getUpdatedNodesOrBuilderList() {
        return updatedNodes_;
    }

    @Override
    public int getUpdatedNodesCount() {
        return updatedNodes_.size();
    }

    /**
     * An index outside 0 to count minus 1 throws IndexOutOfBoundsException from the list.
     */
    @Override
    public NoteNode getUpdatedNodes(int index) {
        return updatedNodes_.get(index);
    }

    @Override
    public NoteNodeOrBuilder getUpdatedNodesOrBuilder(
            int index) {
        return updatedNodes_.get(index);
    }

    /**
     * Holds -1 when not yet checked, 1 when known true and 0 when known false.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        // The message has no required fields, so the first call stores 1 and every call returns
        // true.
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Each node goes out as its own length-delimited record under field 1, in list order, and
        // the unknown fields follow so that they survive a round trip.
        for (int i = 0; i < updatedNodes_.size(); i++) {
            output.writeMessage(1, updatedNodes_.get(i));
        }
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // The size is cached because the message cannot change. For example, two nodes that each
        // serialize to 5 bytes cost 1 tag byte, 1 length byte and 5 body bytes apiece, giving 7 +
        // 7 = 14, plus the unknown fields.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        for (int i = 0; i < updatedNodes_.size(); i++) {
            size += CodedOutputStream
                    .computeMessageSize(1, updatedNodes_.get(i));
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        // Objects of any other type fall through to the reflective comparison in the superclass;
        // two MoveNoteNodeResp values are equal when their node lists match element by element and
        // their unknown fields match.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof MoveNoteNodeResp)) {
            return super.equals(obj);
        }
        MoveNoteNodeResp other = (MoveNoteNodeResp) obj;

        boolean result = true;
        result = result && getUpdatedNodesList()
                .equals(other.getUpdatedNodesList());
        result = result && unknownFields.equals(other.unknownFields);
        return result;
    }

    @Override
    public int hashCode() {
        // 0 means not yet computed, so a hash that really comes out as 0 is just recomputed on
        // each call, which still gives the same result.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        // The field adds to the hash only when the list is non-empty, so every empty message
        // hashes alike; this agrees with equals, since empty lists compare equal.
        if (getUpdatedNodesCount() > 0) {
            hash = (37 * hash) + UPDATED_NODES_FIELD_NUMBER;
            hash = (53 * hash) + getUpdatedNodesList().hashCode();
        }
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * The ByteBuffer, ByteString and byte[] overloads report malformed input as
     * InvalidProtocolBufferException straight from PARSER.
     */
    public static MoveNoteNodeResp parseFrom(
            java.nio.ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static MoveNoteNodeResp parseFrom(
            java.nio.ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static MoveNoteNodeResp parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static MoveNoteNodeResp parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static MoveNoteNodeResp parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static MoveNoteNodeResp parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * The stream overloads go through parseWithIOException, so a failure in the stream itself
     * reaches the caller as its original IOException.
     */
    public static MoveNoteNodeResp parseFrom(java.io.InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static MoveNoteNodeResp parseFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first and then exactly that many bytes, so several messages can
     * be read one after another from one stream.
     */
    public static MoveNoteNodeResp parseDelimitedFrom(java.io.InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static MoveNoteNodeResp parseDelimitedFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static MoveNoteNodeResp parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static MoveNoteNodeResp parseFrom(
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

    public static Builder newBuilder() {
        // DEFAULT_INSTANCE.toBuilder() takes the branch that returns a fresh empty Builder.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(MoveNoteNodeResp prototype) {
        // The prototype's nodes and unknown fields are merged into a fresh empty builder.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // The default instance holds nothing, so merging it would be wasted work.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // A builder with a parent reports its changes to that parent through onChanged.
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Every node method branches on updatedNodesBuilder_ == null. While it is null, the nodes live
     * in updatedNodes_ and bit 0x1 of bitField0_ marks that list as a private ArrayList. Once the
     * field builder exists, updatedNodes_ is null and the field builder holds the elements.
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            MoveNoteNodeRespOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return MoveNoteNodeDescriptors.internal_static_im_note_MoveNoteNodeResp_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return MoveNoteNodeDescriptors.internal_static_im_note_MoveNoteNodeResp_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            MoveNoteNodeResp.class,
                            MoveNoteNodeResp.Builder.class);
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
            // When the library flag is set, the field builder is created at once, so the
            // plain-list form is never used.
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                getUpdatedNodesFieldBuilder();
            }
        }

        @Override
        public Builder clear() {
            super.clear();
            // The plain form goes back to the shared empty list and drops the ownership bit, so
            // the next add makes a fresh copy.
            if (updatedNodesBuilder_ == null) {
                updatedNodes_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000001);
            } else {
                updatedNodesBuilder_.clear();
            }
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return MoveNoteNodeDescriptors.internal_static_im_note_MoveNoteNodeResp_descriptor;
        }

        @Override
        public MoveNoteNodeResp getDefaultInstanceForType() {
            return MoveNoteNodeResp.getDefaultInstance();
        }

        @Override
        public MoveNoteNodeResp build() {
            // isInitialized on the result always returns true here, so this path never throws.
            MoveNoteNodeResp result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public MoveNoteNodeResp buildPartial() {
            // buildPartial does not copy the list into the result; the result gets the same list
            // object.
            MoveNoteNodeResp result = new MoveNoteNodeResp(this);
            int from_bitField0_ = bitField0_;
            if (updatedNodesBuilder_ == null) {
                // The owned list is wrapped unmodifiable and handed to the message, and the
                // ownership bit is cleared, so a later add in this builder copies first instead of
                // changing the built message.
                if (((bitField0_ & 0x00000001) == 0x00000001)) {
                    updatedNodes_ = Collections.unmodifiableList(updatedNodes_);
                    bitField0_ = (bitField0_ & ~0x00000001);
                }
                result.updatedNodes_ = updatedNodes_;
            } else {
                // In builder form, the field builder produces the node list for the message.
                result.updatedNodes_ = updatedNodesBuilder_.build();
            }
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            return (Builder) super.clone();
        }

        @Override
        public Builder setField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return (Builder) super.setField(field, value);
        }

        @Override
        public Builder clearField(
                Descriptors.FieldDescriptor field) {
            return (Builder) super.clearField(field);
        }

        @Override
        public Builder clearOneof(
                Descriptors.OneofDescriptor oneof) {
            return (Builder) super.clearOneof(oneof);
        }

        @Override
        public Builder setRepeatedField(
                Descriptors.FieldDescriptor field,
                int index, Object value) {
            return (Builder) super.setRepeatedField(field, index, value);
        }

        @Override
        public Builder addRepeatedField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return (Builder) super.addRepeatedField(field, value);
        }

        @Override
        public Builder mergeFrom(Message other) {
            // Another MoveNoteNodeResp takes the typed path; any other Message is merged
            // reflectively by the superclass.
            if (other instanceof MoveNoteNodeResp) {
                return mergeFrom((MoveNoteNodeResp) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(MoveNoteNodeResp other) {
            // Identity check: merging the shared empty message changes nothing, so it returns
            // early without calling onChanged.
            if (other == MoveNoteNodeResp.getDefaultInstance()) return this;
            if (updatedNodesBuilder_ == null) {
                // When this builder has no nodes, it adopts the other message's list by reference
                // with the ownership bit cleared, so a later mutation copies first. Otherwise the
                // other nodes are appended to an owned copy.
                if (!other.updatedNodes_.isEmpty()) {
                    if (updatedNodes_.isEmpty()) {
                        updatedNodes_ = other.updatedNodes_;
                        bitField0_ = (bitField0_ & ~0x00000001);
                    } else {
                        ensureUpdatedNodesIsMutable();
                        updatedNodes_.addAll(other.updatedNodes_);
                    }
                    onChanged();
                }
            } else {
                if (!other.updatedNodes_.isEmpty()) {
                    // An empty field builder is dropped and the incoming list adopted directly,
                    // which avoids a nested builder for every element. A field builder is
                    // recreated only when alwaysUseFieldBuilders demands it.
                    if (updatedNodesBuilder_.isEmpty()) {
                        updatedNodesBuilder_.dispose();
                        updatedNodesBuilder_ = null;
                        updatedNodes_ = other.updatedNodes_;
                        bitField0_ = (bitField0_ & ~0x00000001);
                        updatedNodesBuilder_ =
                                GeneratedMessageV3.alwaysUseFieldBuilders ?
                                        getUpdatedNodesFieldBuilder() : null;
                    } else {
                        updatedNodesBuilder_.addAllMessages(other.updatedNodes_);
                    }
                }
            }
            // Unknown fields are merged after the nodes, and onChanged tells any parent builder.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // No required fields exist, so a builder is always ready to build.
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            MoveNoteNodeResp parsedMessage = null;
            try {
                // If parsing fails partway, the finally block still merges the unfinished message,
                // so the nodes read before the error stay in this builder. unwrapIOException then
                // rethrows the underlying IOException when the stream itself failed.
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (MoveNoteNodeResp) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                // When the exception carried no unfinished message, parsedMessage stays null and
                // nothing is merged.
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Only bit 0x1 is used: it is set while updatedNodes_ is an ArrayList owned by this
         * builder and not shared with any message.
         */
        private int bitField0_;

        private List<NoteNode> updatedNodes_ =
                Collections.emptyList();

        /**
         * This is copy-on-write. For example, after mergeFrom adopted another message's three
         * nodes, the next add copies those three into a new ArrayList and then appends the fourth,
         * leaving the other message's list unchanged.
         */
        private void ensureUpdatedNodesIsMutable() {
            if (!((bitField0_ & 0x00000001) == 0x00000001)) {
                updatedNodes_ = new ArrayList<NoteNode>(updatedNodes_);
                bitField0_ |= 0x00000001;
            }
        }

        /**
         * Null until getUpdatedNodesFieldBuilder runs; after that it stays set, except for the
         * brief dispose and replace inside mergeFrom.
         */
        private RepeatedFieldBuilderV3<
                NoteNode, NoteNode.Builder, NoteNodeOrBuilder> updatedNodesBuilder_;

        @Override
        public List<NoteNode> getUpdatedNodesList() {
            if (updatedNodesBuilder_ == null) {
                // The plain list is wrapped so that callers cannot change it without going through
                // the methods that call onChanged.
                return Collections.unmodifiableList(updatedNodes_);
            } else {
                return updatedNodesBuilder_.getMessageList();
            }
        }

        @Override
        public int getUpdatedNodesCount() {
            if (updatedNodesBuilder_ == null) {
                return updatedNodes_.size();
            } else {
                return updatedNodesBuilder_.getCount();
            }
        }

        @Override
        public NoteNode getUpdatedNodes(int index) {
            if (updatedNodesBuilder_ == null) {
                return updatedNodes_.get(index);
            } else {
                return updatedNodesBuilder_.getMessage(index);
            }
        }

        public Builder setUpdatedNodes(
                int index, NoteNode value) {
            if (updatedNodesBuilder_ == null) {
                // A null node is rejected before ensureUpdatedNodesIsMutable can copy the list.
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureUpdatedNodesIsMutable();
                updatedNodes_.set(index, value);
                onChanged();
            } else {
                updatedNodesBuilder_.setMessage(index, value);
            }
            return this;
        }

        public Builder setUpdatedNodes(
                int index, NoteNode.Builder builderForValue) {
            if (updatedNodesBuilder_ == null) {
                ensureUpdatedNodesIsMutable();
                // Only the node built from builderForValue at this moment is stored.
                updatedNodes_.set(index, builderForValue.build());
                onChanged();
            } else {
                updatedNodesBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * Appends at the end; the overload with an index inserts and shifts later nodes up by one.
         */
        public Builder addUpdatedNodes(NoteNode value) {
            if (updatedNodesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureUpdatedNodesIsMutable();
                updatedNodes_.add(value);
                onChanged();
            } else {
                updatedNodesBuilder_.addMessage(value);
            }
            return this;
        }

        public Builder addUpdatedNodes(
                int index, NoteNode value) {
            if (updatedNodesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureUpdatedNodesIsMutable();
                updatedNodes_.add(index, value);
                onChanged();
            } else {
                updatedNodesBuilder_.addMessage(index, value);
            }
            return this;
        }

        public Builder addUpdatedNodes(
                NoteNode.Builder builderForValue) {
            if (updatedNodesBuilder_ == null) {
                ensureUpdatedNodesIsMutable();
                updatedNodes_.add(builderForValue.build());
                onChanged();
            } else {
                updatedNodesBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        public Builder addUpdatedNodes(
                int index, NoteNode.Builder builderForValue) {
            if (updatedNodesBuilder_ == null) {
                ensureUpdatedNodesIsMutable();
                updatedNodes_.add(index, builderForValue.build());
                onChanged();
            } else {
                updatedNodesBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        public Builder addAllUpdatedNodes(
                Iterable<? extends NoteNode> values) {
            if (updatedNodesBuilder_ == null) {
                ensureUpdatedNodesIsMutable();
                // The whole iterable is added to the owned list in one call, followed by a single
                // onChanged notification.
                com.google.protobuf.AbstractMessageLite.Builder.addAll(
                        values, updatedNodes_);
                onChanged();
            } else {
                updatedNodesBuilder_.addAllMessages(values);
            }
            return this;
        }

        public Builder clearUpdatedNodes() {
            if (updatedNodesBuilder_ == null) {
                // Clearing goes back to the shared empty list rather than emptying the owned one.
                updatedNodes_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000001);
                onChanged();
            } else {
                updatedNodesBuilder_.clear();
            }
            return this;
        }

        public Builder removeUpdatedNodes(int index) {
            if (updatedNodesBuilder_ == null) {
                ensureUpdatedNodesIsMutable();
                // Removing shifts later nodes down by one; an out-of-range index throws from the
                // list.
                updatedNodes_.remove(index);
                onChanged();
            } else {
                updatedNodesBuilder_.remove(index);
            }
            return this;
        }

        public NoteNode.Builder getUpdatedNodesBuilder(
                int index) {
            // Asking for a nested builder switches the builder permanently to the field-builder
            // form.
            return getUpdatedNodesFieldBuilder().getBuilder(index);
        }

        @Override
        public NoteNodeOrBuilder getUpdatedNodesOrBuilder(
                int index) {
            if (updatedNodesBuilder_ == null) {
                return updatedNodes_.get(index);
            } else {
                return updatedNodesBuilder_.getMessageOrBuilder(index);
            }
        }

        @Override
        public List<? extends NoteNodeOrBuilder>
        getUpdatedNodesOrBuilderList() {
            if (updatedNodesBuilder_ != null) {
                return updatedNodesBuilder_.getMessageOrBuilderList();
            } else {
                return Collections.unmodifiableList(updatedNodes_);
            }
        }

        public NoteNode.Builder addUpdatedNodesBuilder() {
            // Appends a new nested builder, seeded from the NoteNode default instance, and returns
            // it for the caller to fill in.
            return getUpdatedNodesFieldBuilder().addBuilder(
                    NoteNode.getDefaultInstance());
        }

        public NoteNode.Builder addUpdatedNodesBuilder(
                int index) {
            return getUpdatedNodesFieldBuilder().addBuilder(
                    index, NoteNode.getDefaultInstance());
        }

        public List<NoteNode.Builder>
        getUpdatedNodesBuilderList() {
            return getUpdatedNodesFieldBuilder().getBuilderList();
        }

        private RepeatedFieldBuilderV3<
                NoteNode, NoteNode.Builder, NoteNodeOrBuilder>
        getUpdatedNodesFieldBuilder() {
            if (updatedNodesBuilder_ == null) {
                // The field builder is given the current list, whether this builder owns it, the
                // parent for change notices and isClean(); updatedNodes_ is then nulled so that
                // the field builder alone holds the elements.
                updatedNodesBuilder_ = new RepeatedFieldBuilderV3<
                        NoteNode, NoteNode.Builder, NoteNodeOrBuilder>(
                        updatedNodes_,
                        ((bitField0_ & 0x00000001) == 0x00000001),
                        getParentForChildren(),
                        isClean());
                updatedNodes_ = null;
            }
            return updatedNodesBuilder_;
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

    /**
     * This is the shared empty message. newBuilder, toBuilder and mergeFrom all compare against it
     * by identity, which makes their shortcuts work.
     */
    private static final MoveNoteNodeResp DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new MoveNoteNodeResp();
    }

    public static MoveNoteNodeResp getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static final Parser<MoveNoteNodeResp>
            PARSER = new AbstractParser<MoveNoteNodeResp>() {
        @Override
        public MoveNoteNodeResp parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new MoveNoteNodeResp(input, extensionRegistry);
        }
    };

    public static Parser<MoveNoteNodeResp> parser() {
        return PARSER;
    }

    @Override
    public Parser<MoveNoteNodeResp> getParserForType() {
        return PARSER;
    }

    @Override
    public MoveNoteNodeResp getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
