/*
 * Holds a request message with an optional note node (field 1) and a repeated list of device
 * messages (field 2), and converts it to and from the protobuf wire format. Reading goes through
 * the static parse methods into PARSER, which runs the stream constructor; writing goes through
 * getSerializedSize and writeTo, which must emit the same fields in the same order. Instances are
 * immutable and cache their size and hash. The nested Builder is the only way to set fields: it
 * keeps either plain values or lazily created field builders, and buildPartial hands its state to
 * a new message.
 */
package im.note;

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
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import im.DeviceMessage;
import im.DeviceMessageOrBuilder;
import im.NoteNode;
import im.NoteNodeOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CreateNoteNodeReq extends GeneratedMessageV3 implements CreateNoteNodeReqOrBuilder {
    public static final int DEVICE_MESSAGES_FIELD_NUMBER = 2;
    public static final int NOTE_NODE_FIELD_NUMBER = 1;
    private static final CreateNoteNodeReq DEFAULT_INSTANCE = new CreateNoteNodeReq();
    /**
     * Each parse call builds a fresh message through the stream constructor; the parse helpers in
     * the base class call this method and add the completeness checks.
     */
    private static final Parser<CreateNoteNodeReq> PARSER = new AbstractParser<CreateNoteNodeReq>() {
        public CreateNoteNodeReq parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new CreateNoteNodeReq(input, extensionRegistry);
        }
    };
    private static final long serialVersionUID = 0L;
    /**
     * No method of the message reads this; buildPartial always sets it to 0, because mutability
     * tracking only matters inside the builder.
     */
    private int bitField0_;
    private List<DeviceMessage> deviceMessages_;
    /**
     * Caches isInitialized: -1 means not yet computed and 1 means initialized.
     */
    private byte memoizedIsInitialized = -1;
    private NoteNode noteNode_;

    /**
     * Starts with an immutable empty list, so a message with no device messages never allocates
     * one and the default instance cannot be modified.
     */
    private CreateNoteNodeReq() {
        deviceMessages_ = Collections.emptyList();
    }

    /**
     * Reads tags until end of input (tag 0) or an end-group tag, filling fields directly on the
     * new instance. A null registry is rejected with NullPointerException before any byte is read.
     */
    private CreateNoteNodeReq(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        if (extensionRegistry != null) {
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            // Bit 2 records whether deviceMessages_ has been swapped for a private ArrayList, so
            // the list is allocated only on the first device message and wrapped only if it was.
            int mutable_bitField0_ = 0;
            boolean done = false;
            while (!done) {
                try {
                    try {
                        int tag = input.readTag();
                        // Tag 10 is note_node (field 1), tag 18 is device_messages (field 2)
                        if (tag != 0) {
                            // Each tag is (field number << 3) | wire type, and wire type 2 is
                            // length-delimited, so field 1 gives 8 + 2 = 10 and field 2 gives 16 +
                            // 2 = 18.
                            if (tag == 10) {
                                NoteNode.Builder subBuilder;
                                // When field 1 occurs more than once, the later copy is merged
                                // into the earlier one instead of replacing it: for example, a
                                // title set only in the first copy survives a second copy that
                                // sets only a parent id.
                                if (this.noteNode_ != null) {
                                    subBuilder = this.noteNode_.toBuilder();
                                } else {
                                    subBuilder = null;
                                }
                                this.noteNode_ = input.readMessage(NoteNode.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(this.noteNode_);
                                    this.noteNode_ = subBuilder.buildPartial();
                                }
                            } else if (tag == 18) {
                                if ((mutable_bitField0_ & 2) != 2) {
                                    this.deviceMessages_ = new ArrayList();
                                    mutable_bitField0_ |= 2;
                                }
                                this.deviceMessages_.add(input.readMessage(DeviceMessage.parser(), extensionRegistry));
                            } else if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                        } else {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Attaches the partly filled message to the exception so that
                        // Builder.mergeFrom can keep whatever was read before the error.
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e2) {
                        throw new InvalidProtocolBufferException(e2).setUnfinishedMessage(this);
                    }
                } catch (Throwable th) {
                    if ((mutable_bitField0_ & 2) == 2) {
                        this.deviceMessages_ = Collections.unmodifiableList(this.deviceMessages_);
                    }
                    this.unknownFields = unknownFields.build();
                    makeExtensionsImmutable();
                    throw th;
                }
            }
            // The normal exit repeats the same freezing of the list and unknown fields done in the
            // failure path.
            if ((mutable_bitField0_ & 2) == 2) {
                this.deviceMessages_ = Collections.unmodifiableList(this.deviceMessages_);
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
            return;
        }
        throw new NullPointerException();
    }

    /**
     * Leaves deviceMessages_ unset; buildPartial fills both fields right after this constructor.
     */
    private CreateNoteNodeReq(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    public static CreateNoteNodeReq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return MoveNoteNodeDescriptors.internal_static_im_note_CreateNoteNodeReq_descriptor;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Starts from an empty builder and merges the prototype into it, so the prototype itself is
     * not modified.
     */
    public static Builder newBuilder(CreateNoteNodeReq prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * The delimited forms first read a varint byte length and then parse only that many bytes,
     * which lets several messages be read one after another from one stream.
     */
    public static CreateNoteNodeReq parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static CreateNoteNodeReq parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static CreateNoteNodeReq parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static CreateNoteNodeReq parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static CreateNoteNodeReq parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static CreateNoteNodeReq parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static CreateNoteNodeReq parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static CreateNoteNodeReq parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static CreateNoteNodeReq parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static CreateNoteNodeReq parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static CreateNoteNodeReq parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static CreateNoteNodeReq parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Parser<CreateNoteNodeReq> parser() {
        return PARSER;
    }

    /**
     * Two requests are equal when both have or both lack a note node, the note nodes are equal,
     * the device message lists are equal in order, and the unknown fields match. Objects of any
     * other type are handed to the base class comparison.
     */
    public boolean equals(Object obj) {
        boolean z = true;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CreateNoteNodeReq)) {
            return super.equals(obj);
        }
        CreateNoteNodeReq other = (CreateNoteNodeReq) obj;
        boolean result = hasNoteNode() == other.hasNoteNode();
        if (hasNoteNode()) {
            result = result && getNoteNode().equals(other.getNoteNode());
        }
        result = result && getDeviceMessagesList().equals(other.getDeviceMessagesList());
        if (!(result && this.unknownFields.equals(other.unknownFields))) {
            z = false;
        }
        return z;
    }

    /**
     * An index outside 0..count-1 makes the list throw IndexOutOfBoundsException.
     */
    public DeviceMessage getDeviceMessages(int index) {
        return this.deviceMessages_.get(index);
    }

    public int getDeviceMessagesCount() {
        return this.deviceMessages_.size();
    }

    public List<DeviceMessage> getDeviceMessagesList() {
        return this.deviceMessages_;
    }

    public DeviceMessageOrBuilder getDeviceMessagesOrBuilder(int index) {
        return this.deviceMessages_.get(index);
    }

    public List<? extends DeviceMessageOrBuilder> getDeviceMessagesOrBuilderList() {
        return this.deviceMessages_;
    }

    public CreateNoteNodeReq getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Never returns null: an unset note node reads as the NoteNode default instance, so use
     * hasNoteNode to tell unset from empty.
     */
    public NoteNode getNoteNode() {
        NoteNode noteNode = this.noteNode_;
        return noteNode == null ? NoteNode.getDefaultInstance() : noteNode;
    }

    public NoteNodeOrBuilder getNoteNodeOrBuilder() {
        return getNoteNode();
    }

    public Parser<CreateNoteNodeReq> getParserForType() {
        return PARSER;
    }

    /**
     * The size is cached in memoizedSize, where -1 means not yet computed; that is safe only
     * because the message cannot change after it is built. For example, a note node whose body is
     * 5 bytes adds 1 tag byte + 1 length byte + 5 = 7 bytes.
     */
    public int getSerializedSize() {
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        // The field is left out entirely when unset, matching writeTo, which also skips it.
        if (this.noteNode_ != null) {
            size = 0 + CodedOutputStream.computeMessageSize(1, getNoteNode());
        }
        for (int i = 0; i < this.deviceMessages_.size(); i++) {
            size += CodedOutputStream.computeMessageSize(2, this.deviceMessages_.get(i));
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSize = size;
        return size;
    }

    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    public boolean hasNoteNode() {
        return this.noteNode_ != null;
    }

    /**
     * The hash is cached in memoizedHashCode, with 0 meaning not yet computed. Each present field
     * mixes in its field number (1 or 2) using the multipliers 37 and 53, and unknown fields are
     * mixed in last with 29. With no note node and no device messages, the result is (779 +
     * descriptor hash) * 29 + unknown fields hash.
     */
    public int hashCode() {
        int hash;
        int i = this.memoizedHashCode;
        if (i != 0) {
            return i;
        }
        i = 779 + getDescriptor().hashCode();
        if (hasNoteNode()) {
            hash = ((i * 37 + 1) * 53) + getNoteNode().hashCode();
        } else {
            hash = i;
        }
        // An empty device list adds nothing, so the hash agrees with equals, for which two empty
        // lists are equal.
        if (getDeviceMessagesCount() > 0) {
            hash = ((hash * 37) + 2) * 53;
            hash += getDeviceMessagesList().hashCode();
        }
        hash = (hash * 29) + this.unknownFields.hashCode();
        this.memoizedHashCode = hash;
        return hash;
    }

    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return MoveNoteNodeDescriptors.internal_static_im_note_CreateNoteNodeReq_fieldAccessorTable.ensureFieldAccessorsInitialized(CreateNoteNodeReq.class, Builder.class);
    }

    /**
     * No field is checked here: the first call stores 1 and returns true.
     */
    public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }
        this.memoizedIsInitialized = 1;
        return true;
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    protected Builder newBuilderForType(BuilderParent parent) {
        return new Builder(parent);
    }

    /**
     * The default instance holds no data, so a new empty builder is returned without a merge.
     */
    public Builder toBuilder() {
        if (this == DEFAULT_INSTANCE) {
            return new Builder();
        }
        return new Builder().mergeFrom(this);
    }

    /**
     * Writes field 1, then each device message in list order, then the unknown fields;
     * getSerializedSize must count exactly these bytes.
     */
    public void writeTo(CodedOutputStream output) throws IOException {
        if (this.noteNode_ != null) {
            output.writeMessage(1, getNoteNode());
        }
        for (int i = 0; i < this.deviceMessages_.size(); i++) {
            output.writeMessage(2, this.deviceMessages_.get(i));
        }
        this.unknownFields.writeTo(output);
    }
    
    
    /**
     * Each field is held in one of two ways: as a plain value (noteNode_, deviceMessages_) or,
     * once a nested builder has been asked for, in a field builder. Once the field builder exists,
     * the plain value is set to null and the field builder alone holds the data.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements CreateNoteNodeReqOrBuilder {
        /**
         * Bit 2 set means deviceMessages_ is a private ArrayList this builder may change in place;
         * clear means the list may be shared or read-only and must be copied before any write.
         */
        private int bitField0_;
        private RepeatedFieldBuilderV3<DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> deviceMessagesBuilder_;
        private List<DeviceMessage> deviceMessages_;
        private SingleFieldBuilderV3<NoteNode, NoteNode.Builder, NoteNodeOrBuilder> noteNodeBuilder_;
        private NoteNode noteNode_;

        public static final Descriptors.Descriptor getDescriptor() {
            return MoveNoteNodeDescriptors.internal_static_im_note_CreateNoteNodeReq_descriptor;
        }

        private RepeatedFieldBuilderV3<DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> getDeviceMessagesFieldBuilder() {
            if (this.deviceMessagesBuilder_ == null) {
                // Passes the current list with its mutability bit, so the field builder knows
                // whether it may change the list in place, then drops the plain reference so the
                // data has one owner.
                this.deviceMessagesBuilder_ = new RepeatedFieldBuilderV3(this.deviceMessages_, (this.bitField0_ & 2) == 2, getParentForChildren(), isClean());
                this.deviceMessages_ = null;
            }
            return this.deviceMessagesBuilder_;
        }

        private SingleFieldBuilderV3<NoteNode, NoteNode.Builder, NoteNodeOrBuilder> getNoteNodeFieldBuilder() {
            if (this.noteNodeBuilder_ == null) {
                // Seeds the field builder with the current value (the default instance when
                // unset), then nulls noteNode_ so later reads go through the field builder.
                this.noteNodeBuilder_ = new SingleFieldBuilderV3(getNoteNode(), getParentForChildren(), isClean());
                this.noteNode_ = null;
            }
            return this.noteNodeBuilder_;
        }

        /**
         * When the library's alwaysUseFieldBuilders flag is set, only the device message field
         * builder is created up front; the note node builder is still created on first demand.
         */
        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                getDeviceMessagesFieldBuilder();
            }
        }

        private Builder() {
            this.noteNode_ = null;
            this.deviceMessages_ = Collections.emptyList();
            maybeForceBuilderInitialization();
        }

        private Builder(BuilderParent parent) {
            super(parent);
            this.noteNode_ = null;
            this.deviceMessages_ = Collections.emptyList();
            maybeForceBuilderInitialization();
        }

        /**
         * Copy-on-write step: a shared or read-only list is copied into a new ArrayList before the
         * first change. For example, after buildPartial has shared the list with a message, the
         * next add copies it, so the built message keeps its old contents.
         */
        private void ensureDeviceMessagesIsMutable() {
            if ((this.bitField0_ & 2) != 2) {
                this.deviceMessages_ = new ArrayList(this.deviceMessages_);
                this.bitField0_ |= 2;
            }
        }

        /**
         * Without a field builder, the values are appended to a private copy of the list; with
         * one, they are added through it. Either way the existing order is kept and the new values
         * go at the end.
         */
        public Builder addAllDeviceMessages(Iterable<? extends DeviceMessage> values) {
            if (this.deviceMessagesBuilder_ == null) {
                ensureDeviceMessagesIsMutable();
                AbstractMessageLite.Builder.addAll(values, this.deviceMessages_);
                onChanged();
            } else {
                this.deviceMessagesBuilder_.addAllMessages(values);
            }
            return this;
        }

        /**
         * Inserts at index and moves later elements up; a null value is rejected before the list
         * is touched.
         */
        public Builder addDeviceMessages(int index, DeviceMessage value) {
            if (this.deviceMessagesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDeviceMessagesIsMutable();
                this.deviceMessages_.add(index, value);
                onChanged();
            } else {
                this.deviceMessagesBuilder_.addMessage(index, value);
            }
            return this;
        }

        public Builder addDeviceMessages(DeviceMessage value) {
            if (this.deviceMessagesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDeviceMessagesIsMutable();
                this.deviceMessages_.add(value);
                onChanged();
            } else {
                this.deviceMessagesBuilder_.addMessage(value);
            }
            return this;
        }

        /**
         * The given builder is built at once, so later changes to it do not reach this list.
         */
        public Builder addDeviceMessages(int index, DeviceMessage.Builder builderForValue) {
            if (this.deviceMessagesBuilder_ == null) {
                ensureDeviceMessagesIsMutable();
                this.deviceMessages_.add(index, builderForValue.build());
                onChanged();
            } else {
                this.deviceMessagesBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        public Builder addDeviceMessages(DeviceMessage.Builder builderForValue) {
            if (this.deviceMessagesBuilder_ == null) {
                ensureDeviceMessagesIsMutable();
                this.deviceMessages_.add(builderForValue.build());
                onChanged();
            } else {
                this.deviceMessagesBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        /**
         * Forces the field builder into existence and appends a new default element, returning its
         * builder so the element can be edited in place until build.
         */
        public DeviceMessage.Builder addDeviceMessagesBuilder() {
            return (DeviceMessage.Builder) getDeviceMessagesFieldBuilder().addBuilder(DeviceMessage.getDefaultInstance());
        }

        public DeviceMessage.Builder addDeviceMessagesBuilder(int index) {
            return (DeviceMessage.Builder) getDeviceMessagesFieldBuilder().addBuilder(index, DeviceMessage.getDefaultInstance());
        }

        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return super.addRepeatedField(field, value);
        }

        /**
         * Same as buildPartial, but throws if the result reports itself uninitialized.
         */
        public CreateNoteNodeReq build() {
            CreateNoteNodeReq result = buildPartial();
            if (result.isInitialized()) {
                return result;
            }
            throw newUninitializedMessageException(result);
        }

        /**
         * The list handed to the result is made read-only and bit 2 is cleared, so the builder and
         * the message share one list and any later edit on the builder copies it first. With a
         * field builder, the note node and list come from that builder's build instead.
         */
        public CreateNoteNodeReq buildPartial() {
            CreateNoteNodeReq result = new CreateNoteNodeReq(this);
            if (this.noteNodeBuilder_ == null) {
                result.noteNode_ = this.noteNode_;
            } else {
                result.noteNode_ = this.noteNodeBuilder_.build();
            }
            if (this.deviceMessagesBuilder_ == null) {
                if ((this.bitField0_ & 2) == 2) {
                    this.deviceMessages_ = Collections.unmodifiableList(this.deviceMessages_);
                    this.bitField0_ &= -3;
                }
                result.deviceMessages_ = this.deviceMessages_;
            } else {
                result.deviceMessages_ = this.deviceMessagesBuilder_.build();
            }
            result.bitField0_ = 0;
            onBuilt();
            return result;
        }

        /**
         * Resets both fields to unset and drops the note node field builder; the device message
         * field builder, if any, is kept and only emptied.
         */
        public Builder clear() {
            super.clear();
            if (this.noteNodeBuilder_ == null) {
                this.noteNode_ = null;
            } else {
                this.noteNode_ = null;
                this.noteNodeBuilder_ = null;
            }
            if (this.deviceMessagesBuilder_ == null) {
                this.deviceMessages_ = Collections.emptyList();
                this.bitField0_ &= -3;
            } else {
                this.deviceMessagesBuilder_.clear();
            }
            return this;
        }

        /**
         * Swaps in the shared empty list instead of emptying the current one, since the current
         * list may already belong to a built message.
         */
        public Builder clearDeviceMessages() {
            if (this.deviceMessagesBuilder_ == null) {
                this.deviceMessages_ = Collections.emptyList();
                this.bitField0_ &= -3;
                onChanged();
            } else {
                this.deviceMessagesBuilder_.clear();
            }
            return this;
        }

        public Builder clearField(Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        /**
         * Clears the value and drops the note node field builder, so a builder obtained earlier
         * from getNoteNodeBuilder no longer affects this request.
         */
        public Builder clearNoteNode() {
            if (this.noteNodeBuilder_ == null) {
                this.noteNode_ = null;
                onChanged();
            } else {
                this.noteNode_ = null;
                this.noteNodeBuilder_ = null;
            }
            return this;
        }

        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        public Builder clone() {
            return super.clone();
        }

        public CreateNoteNodeReq getDefaultInstanceForType() {
            return CreateNoteNodeReq.getDefaultInstance();
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return MoveNoteNodeDescriptors.internal_static_im_note_CreateNoteNodeReq_descriptor;
        }

        public DeviceMessage getDeviceMessages(int index) {
            if (this.deviceMessagesBuilder_ == null) {
                return this.deviceMessages_.get(index);
            }
            return this.deviceMessagesBuilder_.getMessage(index);
        }

        public DeviceMessage.Builder getDeviceMessagesBuilder(int index) {
            return (DeviceMessage.Builder) getDeviceMessagesFieldBuilder().getBuilder(index);
        }

        public List<DeviceMessage.Builder> getDeviceMessagesBuilderList() {
            return getDeviceMessagesFieldBuilder().getBuilderList();
        }

        public int getDeviceMessagesCount() {
            if (this.deviceMessagesBuilder_ == null) {
                return this.deviceMessages_.size();
            }
            return this.deviceMessagesBuilder_.getCount();
        }

        /**
         * Returns a read-only view over the plain list, so callers cannot change the builder's
         * state through it.
         */
        public List<DeviceMessage> getDeviceMessagesList() {
            if (this.deviceMessagesBuilder_ == null) {
                return Collections.unmodifiableList(this.deviceMessages_);
            }
            return this.deviceMessagesBuilder_.getMessageList();
        }

        public DeviceMessageOrBuilder getDeviceMessagesOrBuilder(int index) {
            if (this.deviceMessagesBuilder_ == null) {
                return this.deviceMessages_.get(index);
            }
            return this.deviceMessagesBuilder_.getMessageOrBuilder(index);
        }

        public List<? extends DeviceMessageOrBuilder> getDeviceMessagesOrBuilderList() {
            if (this.deviceMessagesBuilder_ != null) {
                return this.deviceMessagesBuilder_.getMessageOrBuilderList();
            }
            return Collections.unmodifiableList(this.deviceMessages_);
        }

        public NoteNode getNoteNode() {
            if (this.noteNodeBuilder_ == null) {
                NoteNode noteNode = this.noteNode_;
                if (noteNode == null) {
                    noteNode = NoteNode.getDefaultInstance();
                }
                return noteNode;
            }
            return this.noteNodeBuilder_.getMessage();
        }

        /**
         * Calls onChanged and creates the field builder if needed; changes made through the
         * returned builder show up in the next build.
         */
        public NoteNode.Builder getNoteNodeBuilder() {
            onChanged();
            return (NoteNode.Builder) getNoteNodeFieldBuilder().getBuilder();
        }

        public NoteNodeOrBuilder getNoteNodeOrBuilder() {
            if (this.noteNodeBuilder_ != null) {
                return this.noteNodeBuilder_.getMessageOrBuilder();
            }
            NoteNode noteNode = this.noteNode_;
            if (noteNode == null) {
                noteNode = NoteNode.getDefaultInstance();
            }
            return noteNode;
        }

        /**
         * True when either a field builder exists or a value is set, so a note node builder counts
         * as set even when it is still empty.
         */
        public boolean hasNoteNode() {
            return (this.noteNodeBuilder_ == null && this.noteNode_ == null) ? false : true;
        }

        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return MoveNoteNodeDescriptors.internal_static_im_note_CreateNoteNodeReq_fieldAccessorTable.ensureFieldAccessorsInitialized(CreateNoteNodeReq.class, Builder.class);
        }

        /**
         * No field is checked, so build never fails on missing fields.
         */
        public final boolean isInitialized() {
            return true;
        }

        /**
         * Other message types are merged field by field through descriptors by the base class.
         */
        public Builder mergeFrom(Message other) {
            if (other instanceof CreateNoteNodeReq) {
                return mergeFrom((CreateNoteNodeReq) other);
            }
            super.mergeFrom(other);
            return this;
        }

        /**
         * When parsing fails partway, the fields read before the error are merged into this
         * builder before the exception is rethrown, so the builder is left holding the partial
         * data.
         */
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            CreateNoteNodeReq createNoteNodeReq = null;
            CreateNoteNodeReq parsedMessage;
            try {
                try {
                    parsedMessage = (CreateNoteNodeReq) CreateNoteNodeReq.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    createNoteNodeReq = (CreateNoteNodeReq) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                }
            } catch (Throwable th) {
                if (createNoteNodeReq != null) {
                    mergeFrom(createNoteNodeReq);
                }
                throw th;
            }
            if (parsedMessage != null) {
                mergeFrom(parsedMessage);
            }
            return this;
        }

        /**
         * The note node is merged field by field into any existing one, and device messages are
         * appended after the current ones. For example, a builder holding [a] merged with a
         * request holding [b, c] ends with [a, b, c].
         */
        public Builder mergeFrom(CreateNoteNodeReq other) {
            if (other == CreateNoteNodeReq.getDefaultInstance()) {
                return this;
            }
            if (other.hasNoteNode()) {
                mergeNoteNode(other.getNoteNode());
            }
            if (this.deviceMessagesBuilder_ == null) {
                if (!other.deviceMessages_.isEmpty()) {
                    // When this builder's list is empty, the other message's read-only list is
                    // adopted as is and bit 2 is cleared, so it is copied only if this builder
                    // later changes it.
                    if (this.deviceMessages_.isEmpty()) {
                        this.deviceMessages_ = other.deviceMessages_;
                        this.bitField0_ &= -3;
                    } else {
                        ensureDeviceMessagesIsMutable();
                        this.deviceMessages_.addAll(other.deviceMessages_);
                    }
                    onChanged();
                }
            } else if (!other.deviceMessages_.isEmpty()) {
                // An empty field builder is discarded and replaced by the adopted list, and is
                // recreated only when the library's alwaysUseFieldBuilders flag is set.
                if (this.deviceMessagesBuilder_.isEmpty()) {
                    this.deviceMessagesBuilder_.dispose();
                    this.deviceMessagesBuilder_ = null;
                    this.deviceMessages_ = other.deviceMessages_;
                    this.bitField0_ &= -3;
                    this.deviceMessagesBuilder_ = GeneratedMessageV3.alwaysUseFieldBuilders ? getDeviceMessagesFieldBuilder() : null;
                } else {
                    this.deviceMessagesBuilder_.addAllMessages(other.deviceMessages_);
                }
            }
            mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

        /**
         * With an existing value, fields set in value override and unset ones are kept through a
         * temporary NoteNode builder; with none, value is stored directly.
         */
        public Builder mergeNoteNode(NoteNode value) {
            if (this.noteNodeBuilder_ == null) {
                if (this.noteNode_ != null) {
                    this.noteNode_ = NoteNode.newBuilder(this.noteNode_).mergeFrom(value).buildPartial();
                } else {
                    this.noteNode_ = value;
                }
                onChanged();
            } else {
                this.noteNodeBuilder_.mergeFrom(value);
            }
            return this;
        }

        /**
         * Removes the element and moves later ones down; the list is copied first if it is shared.
         */
        public Builder removeDeviceMessages(int index) {
            if (this.deviceMessagesBuilder_ == null) {
                ensureDeviceMessagesIsMutable();
                this.deviceMessages_.remove(index);
                onChanged();
            } else {
                this.deviceMessagesBuilder_.remove(index);
            }
            return this;
        }

        public Builder setDeviceMessages(int index, DeviceMessage value) {
            if (this.deviceMessagesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDeviceMessagesIsMutable();
                this.deviceMessages_.set(index, value);
                onChanged();
            } else {
                this.deviceMessagesBuilder_.setMessage(index, value);
            }
            return this;
        }

        public Builder setDeviceMessages(int index, DeviceMessage.Builder builderForValue) {
            if (this.deviceMessagesBuilder_ == null) {
                ensureDeviceMessagesIsMutable();
                this.deviceMessages_.set(index, builderForValue.build());
                onChanged();
            } else {
                this.deviceMessagesBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        public Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return super.setField(field, value);
        }

        /**
         * A null value is rejected when no field builder exists; with a field builder the call is
         * passed to it.
         */
        public Builder setNoteNode(NoteNode value) {
            if (this.noteNodeBuilder_ != null) {
                this.noteNodeBuilder_.setMessage(value);
            } else if (value == null) {
                throw new NullPointerException();
            } else {
                this.noteNode_ = value;
                onChanged();
            }
            return this;
        }

        /**
         * The given builder is built at once, so later changes to it do not reach this request.
         */
        public Builder setNoteNode(NoteNode.Builder builderForValue) {
            if (this.noteNodeBuilder_ == null) {
                this.noteNode_ = builderForValue.build();
                onChanged();
            } else {
                this.noteNodeBuilder_.setMessage(builderForValue.build());
            }
            return this;
        }

        public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        /**
         * Routes to the proto3 form in the base class, which stores the given set as this
         * builder's unknown fields.
         */
        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return super.setUnknownFieldsProto3(unknownFields);
        }
    }
}
