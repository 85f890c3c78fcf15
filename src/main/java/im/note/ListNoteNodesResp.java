/*
 * Holds one page of a note-node listing as a protocol buffer message: an int64 offset (field 1), a
 * has-remaining flag (field 2) and a repeated list of NoteNode messages (field 3). Messages come
 * either from the stream constructor, reached through PARSER and every static parse method, or
 * from Builder.buildPartial, and are not changed after that. The nested Builder keeps the list
 * either as a plain copy-on-write list or, once nested builders are asked for, inside a
 * RepeatedFieldBuilderV3, and each list method branches on which store is live. Serialization
 * skips fields at their default values, and size and hash are memoized on the message.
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
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import im.NoteNode;
import im.NoteNodeOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * All state is set by a constructor or by buildPartial before the instance is returned, which is
 * what lets size and hash be memoized.
 */
public final class ListNoteNodesResp extends
        GeneratedMessageV3 implements
        ListNoteNodesRespOrBuilder {
    /**
     * Shared empty message with offset 0, flag false and no nodes; toBuilder and Builder.mergeFrom
     * compare against it by identity to skip work.
     */
    private static final ListNoteNodesResp DEFAULT_INSTANCE;
    /**
     * Field numbers used in hashCode; the wire tags read by the stream constructor are number
     * shifted left three bits plus the wire type, so offset gives 8, has_remaining gives 16 and
     * note_nodes gives 3<<3|2 = 26.
     */
    public static final int OFFSET_FIELD_NUMBER = 1;
    public static final int HAS_REMAINING_FIELD_NUMBER = 2;
    public static final int NOTE_NODES_FIELD_NUMBER = 3;
    private static final long serialVersionUID = 0L;
    /**
     * Every static parseFrom and parseDelimitedFrom, and Builder.mergeFrom from a stream, end up
     * in the stream constructor through this parser.
     */
    private static final Parser<ListNoteNodesResp> PARSER;
    static {
        DEFAULT_INSTANCE = new ListNoteNodesResp();
        PARSER = new AbstractParser<ListNoteNodesResp>() {
            @Override
            public ListNoteNodesResp parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new ListNoteNodesResp(input, extensionRegistry);
            }
        };
    }

    /**
     * Set only in buildPartial, and there always to 0; the stream constructor tracks its list
     * state in a local instead.
     */
    private int bitField0_;
    private long offset_;
    private boolean hasRemaining_;
    /**
     * Never null once a constructor or buildPartial finishes; in the parse and list paths it is
     * either the shared empty list or an unmodifiable wrapper, so the getters return it directly.
     */
    private List<NoteNode> noteNodes_;
    /**
     * -1 means not yet checked, 1 means initialized; isInitialized only ever stores 1 because no
     * field is required.
     */
    private byte memoizedIsInitialized = -1;

    // Use ListNoteNodesResp.newBuilder() to construct.
    private ListNoteNodesResp(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Sets the proto3 defaults; used for DEFAULT_INSTANCE and as the starting state that the
     * stream constructor then overwrites.
     */
    private ListNoteNodesResp() {
        offset_ = 0L;
        hasRemaining_ = false;
        noteNodes_ = Collections.emptyList();
    }

    /**
     * Reads tags until tag 0 marks the end of input or parseUnknownFieldProto3 reports that
     * parsing should stop. A field seen twice overwrites a scalar or appends to the list, and
     * unrecognized tags go into unknownFields so re-serializing keeps them.
     */
    private ListNoteNodesResp(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Bit 4 records that noteNodes_ has been swapped from the shared empty list to a private
        // ArrayList; the first tag 26 does the swap, so a message with no nodes never allocates
        // one.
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
                    default:
                        if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    // Example: bytes 08 05 give offset 5; a later 08 07 in the same input replaces
                    // it with 7.
                    case 8:
                        offset_ = input.readInt64();
                        break;
                    case 16:
                        hasRemaining_ = input.readBool();
                        break;
                    // Each tag 26 carries one length-prefixed NoteNode, appended in wire order.
                    case 26:
                        if ((mutable_bitField0_ & 4) != 4) {
                            noteNodes_ = new ArrayList<>();
                            mutable_bitField0_ |= 4;
                        }
                        noteNodes_.add(input.readMessage(NoteNode.parser(), extensionRegistry));
                        break;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly filled message is attached so a caller such as Builder.mergeFrom can keep
            // the fields read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Other I/O failures are wrapped, so every parse error surfaces as
            // InvalidProtocolBufferException with the partial message attached.
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike, so even a partial message carries an
            // unmodifiable list and a built unknown-field set.
            if ((mutable_bitField0_ & 4) == 4) {
                noteNodes_ = Collections.unmodifiableList(noteNodes_);
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static ListNoteNodesResp getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * The descriptor is held by MoveNoteNodeDescriptors and is the same one the field accessor
     * table and hashCode use.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return MoveNoteNodeDescriptors.internal_static_im_note_ListNoteNodesResp_descriptor;
    }

    /**
     * Starts from the default instance, which toBuilder turns into a fresh empty Builder without
     * merging.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Copies only the prototype's non-default fields; its list is shared rather than copied until
     * the builder first writes to it.
     */
    public static Builder newBuilder(ListNoteNodesResp prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Expects a varint length prefix before the message bytes and reads only that many bytes.
     */
    public static ListNoteNodesResp parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static ListNoteNodesResp parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static ListNoteNodesResp parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ListNoteNodesResp parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static ListNoteNodesResp parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ListNoteNodesResp parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static ListNoteNodesResp parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static ListNoteNodesResp parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static ListNoteNodesResp parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static ListNoteNodesResp parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static ListNoteNodesResp parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ListNoteNodesResp parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Parser<ListNoteNodesResp> parser() {
        return PARSER;
    }

    /**
     * Compares offset, flag and list in that order, then unknown fields; an argument of another
     * type falls through to the superclass comparison instead of returning false here.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ListNoteNodesResp)) {
            return super.equals(obj);
        }
        ListNoteNodesResp other = (ListNoteNodesResp) obj;
        // List equality compares NoteNode elements in order, so the same nodes in a different
        // order are unequal.
        if (getOffset() == other.getOffset()
                && (getHasRemaining() == other.getHasRemaining() && (getNoteNodesList().equals(other.getNoteNodesList())))) {
            return unknownFields.equals(other.unknownFields);
        }
        return false;
    }

    @Override
    public ListNoteNodesResp getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public boolean getHasRemaining() {
        return hasRemaining_;
    }

    @Override
    public NoteNode getNoteNodes(int index) {
        return noteNodes_.get(index);
    }

    @Override
    public int getNoteNodesCount() {
        return noteNodes_.size();
    }

    /**
     * Callers receive the stored list itself, not a copy.
     */
    @Override
    public List<NoteNode> getNoteNodesList() {
        return noteNodes_;
    }

    /**
     * Elements are full NoteNode messages, so the OrBuilder views return the same objects as
     * getNoteNodes.
     */
    @Override
    public NoteNodeOrBuilder getNoteNodesOrBuilder(int index) {
        return noteNodes_.get(index);
    }

    @Override
    public List<? extends NoteNodeOrBuilder> getNoteNodesOrBuilderList() {
        return noteNodes_;
    }

    @Override
    public long getOffset() {
        return offset_;
    }

    @Override
    public Parser<ListNoteNodesResp> getParserForType() {
        return PARSER;
    }

    /**
     * Cached in memoizedSize, where -1 means not computed, which holds because the message never
     * changes. Default scalars are skipped: offset 5 costs 1 tag byte plus 1 varint byte = 2, a
     * negative offset costs 1 + 10 = 11, a true flag costs 2, and an empty message with no unknown
     * fields measures 0.
     */
    @Override
    public int getSerializedSize() {
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (offset_ != 0L) {
            size += CodedOutputStream.computeInt64Size(1, offset_);
        }
        if (hasRemaining_) {
            size += CodedOutputStream.computeBoolSize(2, hasRemaining_);
        }
        // Each node costs its tag, a length varint and its own serialized size.
        for (int i = 0; i < noteNodes_.size(); i++) {
            size += CodedOutputStream.computeMessageSize(3, noteNodes_.get(i));
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return unknownFields;
    }

    /**
     * Cached in memoizedHashCode with 0 meaning not computed, so a hash that really comes out 0 is
     * recomputed on each call. Mixes the descriptor, each field number with its value, and the
     * unknown fields; the list contributes only when it is non-empty, in step with equals treating
     * an empty list like any other empty list.
     */
    @Override
    public int hashCode() {
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        hash = 19 * hash + getDescriptor().hashCode();
        hash = 37 * hash + OFFSET_FIELD_NUMBER;
        hash = 53 * hash + Internal.hashLong(getOffset());
        hash = 37 * hash + HAS_REMAINING_FIELD_NUMBER;
        hash = 53 * hash + Internal.hashBoolean(getHasRemaining());
        if (getNoteNodesCount() > 0) {
            hash = 37 * hash + NOTE_NODES_FIELD_NUMBER;
            hash = 53 * hash + getNoteNodesList().hashCode();
        }
        hash = 29 * hash + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Lets reflective calls such as setField and clearField on the Builder reach the typed
     * accessors for this message's descriptor.
     */
    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return MoveNoteNodeDescriptors
                .internal_static_im_note_ListNoteNodesResp_fieldAccessorTable.ensureFieldAccessorsInitialized(
                        ListNoteNodesResp.class, Builder.class);
    }

    /**
     * No field is required, so the first call stores 1 and every call returns true.
     */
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
    public Builder newBuilderForType() {
        return newBuilder();
    }

    @Override
    protected Builder newBuilderForType(BuilderParent parent) {
        return new Builder(parent);
    }

    /**
     * The default instance needs no merge, since mergeFrom would return at once for it anyway.
     */
    @Override
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * Must emit exactly what getSerializedSize counts: fields in number order, defaults skipped,
     * nodes in list order, then unknown fields; changing one without the other breaks
     * length-prefixed nesting of this message.
     */
    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (offset_ != 0L) {
            output.writeInt64(1, offset_);
        }
        if (hasRemaining_) {
            output.writeBool(2, hasRemaining_);
        }
        for (int i = 0; i < noteNodes_.size(); i++) {
            output.writeMessage(3, noteNodes_.get(i));
        }
        unknownFields.writeTo(output);
    }

    /**
     * Holds the same three fields; for note_nodes either noteNodes_ or noteNodesBuilder_ is live,
     * never both, and each list method branches on whether noteNodesBuilder_ is null.
     */
    public static final class Builder extends com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements
            ListNoteNodesRespOrBuilder {
        /**
         * Only bit 4 is used: set means noteNodes_ is an ArrayList this builder owns and may
         * change; clear means noteNodes_ may be shared with a built message, another message or
         * the empty list, and must be copied before any write.
         */
        private int bitField0_;
        private long offset_;
        private boolean hasRemaining_;
        private List<NoteNode> noteNodes_;
        /**
         * Created on demand by getNoteNodesFieldBuilder; while it exists noteNodes_ is null and
         * this object owns the list, until mergeFrom disposes of it.
         */
        private RepeatedFieldBuilderV3<NoteNode, NoteNode.Builder, NoteNodeOrBuilder> noteNodesBuilder_;

        // Construct using ListNoteNodesResp.newBuilder()
        private Builder() {
            noteNodes_ = Collections.emptyList();
            // Switches to field-builder mode at once only when the library flag
            // alwaysUseFieldBuilders is set.
            maybeForceBuilderInitialization();
        }


        // Construct as a child builder attached to a parent
        private Builder(BuilderParent parent) {
            super(parent);
            noteNodes_ = Collections.emptyList();
            maybeForceBuilderInitialization();
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return MoveNoteNodeDescriptors.internal_static_im_note_ListNoteNodesResp_descriptor;
        }

        /**
         * One-way switch into field-builder mode: the current list and its ownership bit are
         * handed over, and noteNodes_ is nulled so no path can use the stale list. Any call that
         * needs nested builders, such as getNoteNodesBuilder or addNoteNodesBuilder, triggers it.
         */
        private RepeatedFieldBuilderV3<NoteNode, NoteNode.Builder, NoteNodeOrBuilder> getNoteNodesFieldBuilder() {
            if (noteNodesBuilder_ == null) {
                noteNodesBuilder_ = new RepeatedFieldBuilderV3<NoteNode, NoteNode.Builder, NoteNodeOrBuilder>(
                        noteNodes_,
                        (bitField0_ & 4) == 4, getParentForChildren(), isClean());
                noteNodes_ = null;
            }
            return noteNodesBuilder_;
        }

        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                getNoteNodesFieldBuilder();
            }
        }

        /**
         * Appends in iteration order; in list mode a shared list is copied first via
         * ensureNoteNodesIsMutable, so messages built earlier keep their contents.
         */
        public Builder addAllNoteNodes(Iterable<? extends NoteNode> values) {
            if (noteNodesBuilder_ == null) {
                ensureNoteNodesIsMutable();
                AbstractMessageLite.Builder.addAll(values, noteNodes_);
                onChanged();
            } else {
                noteNodesBuilder_.addAllMessages(values);
            }
            return this;
        }

        /**
         * In list mode a null value throws before the list is touched, leaving the builder
         * unchanged.
         */
        public Builder addNoteNodes(NoteNode value) {
            if (noteNodesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureNoteNodesIsMutable();
                noteNodes_.add(value);
                onChanged();
            } else {
                noteNodesBuilder_.addMessage(value);
            }
            return this;
        }

        /**
         * In list mode index follows List.add rules: 0 up to the current count, else
         * IndexOutOfBoundsException.
         */
        public Builder addNoteNodes(int index, NoteNode value) {
            if (noteNodesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureNoteNodesIsMutable();
                noteNodes_.add(index, value);
                onChanged();
            } else {
                noteNodesBuilder_.addMessage(index, value);
            }
            return this;
        }

        /**
         * builderForValue is built at once, so later edits to that builder do not reach this list.
         */
        public Builder addNoteNodes(NoteNode.Builder builderForValue) {
            if (noteNodesBuilder_ == null) {
                ensureNoteNodesIsMutable();
                noteNodes_.add(builderForValue.build());
                onChanged();
            } else {
                noteNodesBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        public Builder addNoteNodes(int index, NoteNode.Builder builderForValue) {
            if (noteNodesBuilder_ == null) {
                ensureNoteNodesIsMutable();
                noteNodes_.add(index, builderForValue.build());
                onChanged();
            } else {
                noteNodesBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * Forces field-builder mode and appends a builder started from an empty NoteNode; edits to
         * the returned builder show up when this message is built.
         */
        public NoteNode.Builder addNoteNodesBuilder() {
            return getNoteNodesFieldBuilder().addBuilder(NoteNode.getDefaultInstance());
        }

        public NoteNode.Builder addNoteNodesBuilder(int index) {
            return getNoteNodesFieldBuilder().addBuilder(index, NoteNode.getDefaultInstance());
        }

        @Override
        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder) super.addRepeatedField(field, value);
        }

        /**
         * isInitialized on this message type always returns true, so the exception branch never
         * fires and build returns what buildPartial made.
         */
        @Override
        public ListNoteNodesResp build() {
            ListNoteNodesResp result = buildPartial();
            if (!result.isInitialized()) {
                throw AbstractMessage.Builder.newUninitializedMessageException(result);
            }
            return result;
        }

        /**
         * Hands noteNodes_ over without copying: wrapping it unmodifiable and clearing bit 4 makes
         * the next builder write copy first. Example: add A, build m1, add B;
         * ensureNoteNodesIsMutable copies [A] before B goes in, so m1 still holds only A.
         */
        @Override
        public ListNoteNodesResp buildPartial() {
            ListNoteNodesResp result = new ListNoteNodesResp(this);
            result.offset_ = offset_;
            result.hasRemaining_ = hasRemaining_;
            if (noteNodesBuilder_ == null) {
                if ((bitField0_ & 4) == 4) {
                    noteNodes_ = Collections.unmodifiableList(noteNodes_);
                    bitField0_ &= ~4;
                }
                result.noteNodes_ = noteNodes_;
            } else {
                result.noteNodes_ = noteNodesBuilder_.build();
            }
            result.bitField0_ = 0;
            onBuilt();
            return result;
        }

        /**
         * In list mode the shared empty list replaces the contents and bit 4 is cleared; the old
         * list is left as is because a built message may still hold it.
         */
        @Override
        public Builder clear() {
            super.clear();
            offset_ = 0L;
            hasRemaining_ = false;
            if (noteNodesBuilder_ == null) {
                noteNodes_ = Collections.emptyList();
                bitField0_ &= ~4;
            } else {
                noteNodesBuilder_.clear();
            }
            return this;
        }

        @Override
        public Builder clearField(Descriptors.FieldDescriptor field) {
            return (Builder) super.clearField(field);
        }

        public Builder clearHasRemaining() {
            hasRemaining_ = false;
            onChanged();
            return this;
        }

        /**
         * Same reset as in clear, limited to the list, and it calls onChanged so a parent builder
         * sees the change.
         */
        public Builder clearNoteNodes() {
            if (noteNodesBuilder_ == null) {
                noteNodes_ = Collections.emptyList();
                bitField0_ &= ~4;
                onChanged();
            } else {
                noteNodesBuilder_.clear();
            }
            return this;
        }

        public Builder clearOffset() {
            offset_ = 0L;
            onChanged();
            return this;
        }

        @Override
        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return (Builder) super.clearOneof(oneof);
        }

        @Override
        public Builder clone() {
            return (Builder) super.clone();
        }

        @Override
        public ListNoteNodesResp getDefaultInstanceForType() {
            return ListNoteNodesResp.getDefaultInstance();
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return MoveNoteNodeDescriptors.internal_static_im_note_ListNoteNodesResp_descriptor;
        }

        @Override
        public boolean getHasRemaining() {
            return hasRemaining_;
        }

        /**
         * Reads from whichever store is live; in field-builder mode the element is returned in
         * message form.
         */
        @Override
        public NoteNode getNoteNodes(int index) {
            if (noteNodesBuilder_ == null) {
                return noteNodes_.get(index);
            } else {
                return noteNodesBuilder_.getMessage(index);
            }
        }

        /**
         * Forces field-builder mode; the returned builder stays linked, so its edits appear in
         * later builds.
         */
        public NoteNode.Builder getNoteNodesBuilder(int index) {
            return getNoteNodesFieldBuilder().getBuilder(index);
        }

        public List<NoteNode.Builder> getNoteNodesBuilderList() {
            return getNoteNodesFieldBuilder().getBuilderList();
        }

        @Override
        public int getNoteNodesCount() {
            if (noteNodesBuilder_ == null) {
                return noteNodes_.size();
            } else {
                return noteNodesBuilder_.getCount();
            }
        }

        /**
         * In list mode this is a read-only view, not a copy: in-place appends to an owned list
         * show through it, while a copy-on-write replacement leaves the view on the old list.
         */
        @Override
        public List<NoteNode> getNoteNodesList() {
            if (noteNodesBuilder_ == null) {
                return Collections.unmodifiableList(noteNodes_);
            } else {
                return noteNodesBuilder_.getMessageList();
            }
        }

        @Override
        public NoteNodeOrBuilder getNoteNodesOrBuilder(int index) {
            if (noteNodesBuilder_ == null) {
                return noteNodes_.get(index);
            } else {
                return noteNodesBuilder_.getMessageOrBuilder(index);
            }
        }

        @Override
        public List<? extends NoteNodeOrBuilder> getNoteNodesOrBuilderList() {
            if (noteNodesBuilder_ != null) {
                return noteNodesBuilder_.getMessageOrBuilderList();
            } else {
                return Collections.unmodifiableList(noteNodes_);
            }
        }

        @Override
        public long getOffset() {
            return offset_;
        }

        @Override
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return MoveNoteNodeDescriptors
                    .internal_static_im_note_ListNoteNodesResp_fieldAccessorTable.ensureFieldAccessorsInitialized(
                            ListNoteNodesResp.class, Builder.class);
        }

        /**
         * No field is required, so a builder is always ready to build.
         */
        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public Builder mergeFrom(Message other) {
            if (other instanceof ListNoteNodesResp) {
                return mergeFrom((ListNoteNodesResp) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Scalars copy only when non-default, so a merge can never reset offset to 0 or the flag
         * to false; clearOffset and clearHasRemaining do that. Lists append. Example: this holds
         * offset 3 and [A], other holds offset 0 and [B]; the result holds offset 3 and [A, B].
         */
        public Builder mergeFrom(ListNoteNodesResp other) {
            if (other == ListNoteNodesResp.getDefaultInstance()) {
                return this;
            }
            if (other.getOffset() != 0L) {
                setOffset(other.getOffset());
            }
            if (other.getHasRemaining()) {
                setHasRemaining(other.getHasRemaining());
            }
            if (noteNodesBuilder_ == null) {
                if (!other.noteNodes_.isEmpty()) {
                    // An empty list adopts other's list without copying; bit 4 is cleared so a
                    // later write copies it instead of changing other.
                    if (noteNodes_.isEmpty()) {
                        noteNodes_ = other.noteNodes_;
                        bitField0_ &= ~4;
                    } else {
                        ensureNoteNodesIsMutable();
                        noteNodes_.addAll(other.noteNodes_);
                    }
                    onChanged();
                }
            } else {
                if (!other.noteNodes_.isEmpty()) {
                    // An empty field builder is dropped and the shared list adopted, avoiding a
                    // per-element copy; the field builder is recreated only if the library flag
                    // demands it.
                    if (noteNodesBuilder_.isEmpty()) {
                        noteNodesBuilder_.dispose();
                        noteNodesBuilder_ = null;
                        noteNodes_ = other.noteNodes_;
                        bitField0_ &= ~4;
                        noteNodesBuilder_ =
                                GeneratedMessageV3.alwaysUseFieldBuilders ?
                                        getNoteNodesFieldBuilder() : null;
                    } else {
                        noteNodesBuilder_.addAllMessages(other.noteNodes_);
                    }
                }
            }
            mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        /**
         * Keeps whatever was parsed before an error: the finally block merges the partial message
         * taken from the exception, then the underlying IOException is rethrown.
         */
        @Override
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            ListNoteNodesResp parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (ListNoteNodesResp) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        @Override
        public final Builder mergeUnknownFields(final UnknownFieldSet unknownFields) {
            return (Builder) super.mergeUnknownFields(unknownFields);
        }

        /**
         * A shared list is copied before removing, so a removal never reaches a built message.
         */
        public Builder removeNoteNodes(int index) {
            if (noteNodesBuilder_ == null) {
                ensureNoteNodesIsMutable();
                noteNodes_.remove(index);
                onChanged();
            } else {
                noteNodesBuilder_.remove(index);
            }
            return this;
        }

        @Override
        public Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder) super.setField(field, value);
        }

        public Builder setHasRemaining(boolean value) {
            hasRemaining_ = value;
            onChanged();
            return this;
        }

        /**
         * index must be an existing position; in list mode a null value throws before any copy is
         * made.
         */
        public Builder setNoteNodes(int index, NoteNode value) {
            if (noteNodesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureNoteNodesIsMutable();
                noteNodes_.set(index, value);
                onChanged();
            } else {
                noteNodesBuilder_.setMessage(index, value);
            }
            return this;
        }

        public Builder setNoteNodes(int index, NoteNode.Builder builderForValue) {
            if (noteNodesBuilder_ == null) {
                ensureNoteNodesIsMutable();
                noteNodes_.set(index, builderForValue.build());
                onChanged();
            } else {
                noteNodesBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * Any value is stored, but 0 is the default and is then left off the wire.
         */
        public Builder setOffset(long value) {
            offset_ = value;
            onChanged();
            return this;
        }

        @Override
        public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return (Builder) super.setRepeatedField(field, index, value);
        }

        @Override
        public final Builder setUnknownFields(final UnknownFieldSet unknownFields) {
            // Uses the proto3 form of unknown-field replacement, in step with
            // parseUnknownFieldProto3 in the stream constructor.
            return (Builder) super.setUnknownFieldsProto3(unknownFields);
        }

        /**
         * Copy-on-write guard: with bit 4 clear the list may be shared or unmodifiable, so it is
         * copied into a new ArrayList and the bit set; later writes reuse that copy until
         * buildPartial, clear, clearNoteNodes or a merge into an empty list clears the bit again.
         */
        private void ensureNoteNodesIsMutable() {
            if ((bitField0_ & 4) != 4) {
                noteNodes_ = new ArrayList<>(noteNodes_);
                bitField0_ |= 4;
            }
        }
    }
}
