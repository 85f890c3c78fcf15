/*
 * Holds an immutable request that carries an ordered list of DeviceMessage entries, encoded as
 * repeated field 1 in protobuf wire format. An instance is filled in one of two ways: by the
 * parsing constructor, which PARSER and the parseFrom family run, or by Builder, whose
 * buildPartial hands its list to a new message. toBuilder and newBuilder go the other way, merging
 * a message into a fresh Builder. Serialization writes each entry and then any unknown fields kept
 * from parsing. getSerializedSize and hashCode cache their results because a built message never
 * changes. The Builder keeps its list either as a copy-on-write list guarded by bit 0 of
 * bitField0_ or inside a RepeatedFieldBuilderV3 once nested builders are requested, and every list
 * method checks which form is active.
 */
package im.chat;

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

import im.DeviceMessage;
import im.DeviceMessageOrBuilder;

/**
 * The message is read-only once constructed: every accessor reads deviceMessages_, which is set
 * once by a constructor or by Builder.buildPartial.
 */
public  final class SendDeviceMessageReq extends
        GeneratedMessageV3 implements
        SendDeviceMessageReqOrBuilder {
    private static final long serialVersionUID = 0L;
    // Use SendDeviceMessageReq.newBuilder() to construct.
    private SendDeviceMessageReq(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }
    /**
     * Starts with an immutable empty list, so DEFAULT_INSTANCE and messages parsed without any
     * field-1 entries report a count of zero instead of holding null.
     */
    private SendDeviceMessageReq() {
        deviceMessages_ = java.util.Collections.emptyList();
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
        return this.unknownFields;
    }
    /**
     * Reads tags until the end of input, a tag of 0, or a tag that parseUnknownFieldProto3
     * refuses. Field-1 entries go into a list created on first use, and all other fields are kept
     * as unknown fields so they survive re-serialization.
     */
    private SendDeviceMessageReq(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Bit 0 records whether deviceMessages_ has been replaced by a mutable ArrayList during
        // this parse, so that list is created once and frozen once.
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default: {
                        // Unrecognized tags are copied into unknownFields; a false return, such as
                        // for an end-group tag, ends the loop.
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    // Tag 10 is field number 1 with wire type 2 (1 << 3 | 2), the length-delimited
                    // form in which writeTo emits each DeviceMessage.
                    case 10: {
                        // The first field-1 entry swaps the shared empty list for a fresh
                        // ArrayList; later entries append in stream order, so repeated or
                        // identical entries are all kept.
                        if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                            deviceMessages_ = new java.util.ArrayList<DeviceMessage>();
                            mutable_bitField0_ |= 0x00000001;
                        }
                        deviceMessages_.add(
                                input.readMessage(DeviceMessage.parser(), extensionRegistry));
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaching this partly filled object lets callers such as Builder.mergeFrom keep the
            // entries read before the error.
            throw e.setUnfinishedMessage(this);
        } catch (java.io.IOException e) {
            // Other I/O errors are wrapped so this constructor only throws
            // InvalidProtocolBufferException, still carrying the partial message.
            throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike, so even a partial message exposes a read-only
            // list and a built unknown-field set.
            if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                deviceMessages_ = java.util.Collections.unmodifiableList(deviceMessages_);
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }
    public static final Descriptors.Descriptor
    getDescriptor() {
        return ChatProto.internal_static_im_chat_SendDeviceMessageReq_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        return ChatProto.internal_static_im_chat_SendDeviceMessageReq_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        SendDeviceMessageReq.class, Builder.class);
    }

    /**
     * Wire field number of the entry list, used by writeTo and getSerializedSize and mixed into
     * hashCode.
     */
    public static final int DEVICE_MESSAGES_FIELD_NUMBER = 1;
    /**
     * Never null in a message: it holds either the empty list or a list that is not modified after
     * construction, and it may be shared with builders that merge this message.
     */
    private java.util.List<DeviceMessage> deviceMessages_;
    /**
     * Returns the stored list itself without copying; its contents are fixed once the message
     * exists.
     */
    @Override
    public java.util.List<DeviceMessage> getDeviceMessagesList() {
        return deviceMessages_;
    }
    /**
     * Returns the same list as getDeviceMessagesList, typed as the read-only interface shared with
     * Builder.
     */
    @Override
    public java.util.List<? extends DeviceMessageOrBuilder>
    getDeviceMessagesOrBuilderList() {
        return deviceMessages_;
    }
    @Override
    public int getDeviceMessagesCount() {
        return deviceMessages_.size();
    }
    @Override
    public DeviceMessage getDeviceMessages(int index) {
        return deviceMessages_.get(index);
    }
    @Override
    public DeviceMessageOrBuilder getDeviceMessagesOrBuilder(
            int index) {
        return deviceMessages_.get(index);
    }

    /**
     * Cache for isInitialized: -1 means not yet computed, 1 means true, 0 means false.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * No field here is required, so the first call stores 1 and every call returns true.
     */
    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }

    /**
     * Writes entries in list order, each with tag 10 and a length prefix, then the unknown fields;
     * this order must match the sum in getSerializedSize.
     */
    @Override
    public void writeTo(CodedOutputStream output)
            throws java.io.IOException {
        for (int i = 0; i < deviceMessages_.size(); i++) {
            output.writeMessage(1, deviceMessages_.get(i));
        }
        unknownFields.writeTo(output);
    }

    /**
     * Sums each entry's full encoded size, including tag and length prefix, plus the unknown
     * fields, and caches the total in memoizedSize, where -1 means not yet computed. For example,
     * two entries whose bodies take 5 and 200 bytes cost 1+1+5 and 1+2+200, 210 bytes in all,
     * because a length of 200 needs a two-byte varint.
     */
    @Override
    public int getSerializedSize() {
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        for (int i = 0; i < deviceMessages_.size(); i++) {
            size += CodedOutputStream
                    .computeMessageSize(1, deviceMessages_.get(i));
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    /**
     * Two requests are equal when their entry lists match element by element in order and their
     * unknown fields match; objects of other types go to the superclass comparison.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SendDeviceMessageReq)) {
            return super.equals(obj);
        }
        SendDeviceMessageReq other = (SendDeviceMessageReq) obj;

        if (!getDeviceMessagesList()
                .equals(other.getDeviceMessagesList())) return false;
        if (!unknownFields.equals(other.unknownFields)) return false;
        return true;
    }

    /**
     * Caches the hash in memoizedHashCode, where 0 means not yet computed. It mixes in the
     * descriptor and mixes in the field only when the list is non-empty, so all empty requests
     * with the same unknown fields share one hash.
     */
    @Override
    public int hashCode() {
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        if (getDeviceMessagesCount() > 0) {
            hash = (37 * hash) + DEVICE_MESSAGES_FIELD_NUMBER;
            hash = (53 * hash) + getDeviceMessagesList().hashCode();
        }
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Each parseFrom variant hands its input to PARSER, which runs the parsing constructor.
     * Buffer, ByteString and byte-array inputs report malformed data as
     * InvalidProtocolBufferException.
     */
    public static SendDeviceMessageReq parseFrom(
            java.nio.ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static SendDeviceMessageReq parseFrom(
            java.nio.ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static SendDeviceMessageReq parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static SendDeviceMessageReq parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static SendDeviceMessageReq parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static SendDeviceMessageReq parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * Stream variants go through parseWithIOException so that plain I/O errors from the stream
     * reach the caller as IOException.
     */
    public static SendDeviceMessageReq parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static SendDeviceMessageReq parseFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix first and parses only that many bytes, so several requests can
     * be read one after another from one stream.
     */
    public static SendDeviceMessageReq parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }
    public static SendDeviceMessageReq parseDelimitedFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static SendDeviceMessageReq parseFrom(
            CodedInputStream input)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static SendDeviceMessageReq parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Every new builder starts from the empty default instance.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Copies the prototype's entries and unknown fields into a fresh builder; the entry list is
     * shared until the builder is edited.
     */
    public static Builder newBuilder(SendDeviceMessageReq prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    /**
     * The default instance has nothing to merge, so it skips mergeFrom.
     */
    @Override
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * Builders created with a parent report their changes to it, which is how this request works
     * when nested inside another builder.
     */
    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
    }
    /**
     * Collects entries for a request. The list lives either in deviceMessages_ or, once nested
     * DeviceMessage builders are asked for, in deviceMessagesBuilder_, and never in both at once.
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            SendDeviceMessageReqOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return ChatProto.internal_static_im_chat_SendDeviceMessageReq_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return ChatProto.internal_static_im_chat_SendDeviceMessageReq_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            SendDeviceMessageReq.class, Builder.class);
        }

        // Construct using im.chat.SendDeviceMessageReq.newBuilder()
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }
        /**
         * When the library-wide alwaysUseFieldBuilders flag is set, the builder enters
         * field-builder mode at construction instead of on first request.
         */
        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
                getDeviceMessagesFieldBuilder();
            }
        }
        /**
         * Resets the entries in whichever mode is active. In list mode, clearing bit 0 marks the
         * shared empty list as not owned, so the next write copies it first.
         */
        @Override
        public Builder clear() {
            super.clear();
            if (deviceMessagesBuilder_ == null) {
                deviceMessages_ = java.util.Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000001);
            } else {
                deviceMessagesBuilder_.clear();
            }
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return ChatProto.internal_static_im_chat_SendDeviceMessageReq_descriptor;
        }

        @Override
        public SendDeviceMessageReq getDefaultInstanceForType() {
            return SendDeviceMessageReq.getDefaultInstance();
        }

        /**
         * isInitialized always holds here, so build never throws and returns the same result as
         * buildPartial.
         */
        @Override
        public SendDeviceMessageReq build() {
            SendDeviceMessageReq result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        /**
         * In list mode, the builder's list is wrapped read-only and handed to the result, and bit
         * 0 is cleared so any later edit to this builder copies the list instead of changing the
         * built message. In field-builder mode, the field builder produces the list.
         */
        @Override
        public SendDeviceMessageReq buildPartial() {
            SendDeviceMessageReq result = new SendDeviceMessageReq(this);
            if (deviceMessagesBuilder_ == null) {
                if (((bitField0_ & 0x00000001) == 0x00000001)) {
                    deviceMessages_ = java.util.Collections.unmodifiableList(deviceMessages_);
                    bitField0_ = (bitField0_ & ~0x00000001);
                }
                result.deviceMessages_ = deviceMessages_;
            } else {
                result.deviceMessages_ = deviceMessagesBuilder_.build();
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
            return (Builder) super.setRepeatedField(
                    field, index, value);
        }
        @Override
        public Builder addRepeatedField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return (Builder) super.addRepeatedField(field, value);
        }
        /**
         * Messages of this type take the typed merge below; other messages fall back to the
         * superclass's descriptor-driven merge.
         */
        @Override
        public Builder mergeFrom(Message other) {
            if (other instanceof SendDeviceMessageReq) {
                return mergeFrom((SendDeviceMessageReq)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Appends other's entries after the current ones and merges unknown fields; merging the
         * default instance changes nothing.
         */
        public Builder mergeFrom(SendDeviceMessageReq other) {
            if (other == SendDeviceMessageReq.getDefaultInstance()) return this;
            if (deviceMessagesBuilder_ == null) {
                if (!other.deviceMessages_.isEmpty()) {
                    // When this builder has no entries, it adopts other's immutable list outright
                    // and clears bit 0, so copying waits for a later edit. For example, merging a
                    // request with 3 entries into an empty builder shares those 3; a following
                    // addDeviceMessages copies them into a new ArrayList and ends with 4.
                    if (deviceMessages_.isEmpty()) {
                        deviceMessages_ = other.deviceMessages_;
                        bitField0_ = (bitField0_ & ~0x00000001);
                    } else {
                        ensureDeviceMessagesIsMutable();
                        deviceMessages_.addAll(other.deviceMessages_);
                    }
                    onChanged();
                }
            } else {
                if (!other.deviceMessages_.isEmpty()) {
                    // An empty field builder is disposed of so other's list can be shared the same
                    // way; the field builder is rebuilt only when alwaysUseFieldBuilders requires
                    // it.
                    if (deviceMessagesBuilder_.isEmpty()) {
                        deviceMessagesBuilder_.dispose();
                        deviceMessagesBuilder_ = null;
                        deviceMessages_ = other.deviceMessages_;
                        bitField0_ = (bitField0_ & ~0x00000001);
                        deviceMessagesBuilder_ =
                                GeneratedMessageV3.alwaysUseFieldBuilders ?
                                        getDeviceMessagesFieldBuilder() : null;
                    } else {
                        deviceMessagesBuilder_.addAllMessages(other.deviceMessages_);
                    }
                }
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
         * Parses a whole request from the stream and merges it. On a parse error, the entries read
         * so far are still merged in the finally block before the exception is rethrown, unwrapped
         * to its IOException cause where there is one.
         */
        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            SendDeviceMessageReq parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (SendDeviceMessageReq) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }
        /**
         * Bit 0 set means deviceMessages_ is an ArrayList owned by this builder and may be
         * modified in place. Bit 0 clear means the list may be shared with a message or be the
         * immutable empty list.
         */
        private int bitField0_;

        private java.util.List<DeviceMessage> deviceMessages_ =
                java.util.Collections.emptyList();
        /**
         * Copy-on-write step that runs before every list-mode edit: it copies the current entries
         * into a new ArrayList and sets bit 0, so later edits skip the copy.
         */
        private void ensureDeviceMessagesIsMutable() {
            if (!((bitField0_ & 0x00000001) == 0x00000001)) {
                deviceMessages_ = new java.util.ArrayList<DeviceMessage>(deviceMessages_);
                bitField0_ |= 0x00000001;
            }
        }

        /**
         * Null until nested builders are requested or alwaysUseFieldBuilders is set; once set,
         * every accessor routes through it.
         */
        private RepeatedFieldBuilderV3<DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> deviceMessagesBuilder_;

        @Override
        public java.util.List<DeviceMessage> getDeviceMessagesList() {
            if (deviceMessagesBuilder_ == null) {
                return java.util.Collections.unmodifiableList(deviceMessages_);
            } else {
                return deviceMessagesBuilder_.getMessageList();
            }
        }
        @Override
        public int getDeviceMessagesCount() {
            if (deviceMessagesBuilder_ == null) {
                return deviceMessages_.size();
            } else {
                return deviceMessagesBuilder_.getCount();
            }
        }
        @Override
        public DeviceMessage getDeviceMessages(int index) {
            if (deviceMessagesBuilder_ == null) {
                return deviceMessages_.get(index);
            } else {
                return deviceMessagesBuilder_.getMessage(index);
            }
        }
        /**
         * Replaces the entry at index; ArrayList.set throws for an index outside 0 to count minus
         * one. In list mode, a null value is rejected before the list is copied.
         */
        public Builder setDeviceMessages(
                int index, DeviceMessage value) {
            if (deviceMessagesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDeviceMessagesIsMutable();
                deviceMessages_.set(index, value);
                onChanged();
            } else {
                deviceMessagesBuilder_.setMessage(index, value);
            }
            return this;
        }
        /**
         * Builds the given builder at call time, so later changes to that builder do not reach the
         * stored entry.
         */
        public Builder setDeviceMessages(
                int index, DeviceMessage.Builder builderForValue) {
            if (deviceMessagesBuilder_ == null) {
                ensureDeviceMessagesIsMutable();
                deviceMessages_.set(index, builderForValue.build());
                onChanged();
            } else {
                deviceMessagesBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }
        public Builder addDeviceMessages(DeviceMessage value) {
            if (deviceMessagesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDeviceMessagesIsMutable();
                deviceMessages_.add(value);
                onChanged();
            } else {
                deviceMessagesBuilder_.addMessage(value);
            }
            return this;
        }
        /**
         * Inserts at index and shifts later entries right; an index equal to the count appends.
         */
        public Builder addDeviceMessages(
                int index, DeviceMessage value) {
            if (deviceMessagesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDeviceMessagesIsMutable();
                deviceMessages_.add(index, value);
                onChanged();
            } else {
                deviceMessagesBuilder_.addMessage(index, value);
            }
            return this;
        }
        public Builder addDeviceMessages(
                DeviceMessage.Builder builderForValue) {
            if (deviceMessagesBuilder_ == null) {
                ensureDeviceMessagesIsMutable();
                deviceMessages_.add(builderForValue.build());
                onChanged();
            } else {
                deviceMessagesBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }
        public Builder addDeviceMessages(
                int index, DeviceMessage.Builder builderForValue) {
            if (deviceMessagesBuilder_ == null) {
                ensureDeviceMessagesIsMutable();
                deviceMessages_.add(index, builderForValue.build());
                onChanged();
            } else {
                deviceMessagesBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }
        /**
         * Appends every element of values after the current entries, in iteration order.
         */
        public Builder addAllDeviceMessages(
                Iterable<? extends DeviceMessage> values) {
            if (deviceMessagesBuilder_ == null) {
                ensureDeviceMessagesIsMutable();
                com.google.protobuf.AbstractMessageLite.Builder.addAll(
                        values, deviceMessages_);
                onChanged();
            } else {
                deviceMessagesBuilder_.addAllMessages(values);
            }
            return this;
        }
        /**
         * In list mode, returns to the shared empty list rather than emptying in place a list that
         * a built message may hold.
         */
        public Builder clearDeviceMessages() {
            if (deviceMessagesBuilder_ == null) {
                deviceMessages_ = java.util.Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000001);
                onChanged();
            } else {
                deviceMessagesBuilder_.clear();
            }
            return this;
        }
        /**
         * Removes the entry at index and shifts later entries left.
         */
        public Builder removeDeviceMessages(int index) {
            if (deviceMessagesBuilder_ == null) {
                ensureDeviceMessagesIsMutable();
                deviceMessages_.remove(index);
                onChanged();
            } else {
                deviceMessagesBuilder_.remove(index);
            }
            return this;
        }
        /**
         * Asking for an entry's builder switches this builder into field-builder mode if it is not
         * already there.
         */
        public DeviceMessage.Builder getDeviceMessagesBuilder(
                int index) {
            return getDeviceMessagesFieldBuilder().getBuilder(index);
        }
        @Override
        public DeviceMessageOrBuilder getDeviceMessagesOrBuilder(
                int index) {
            if (deviceMessagesBuilder_ == null) {
                return deviceMessages_.get(index);  } else {
                return deviceMessagesBuilder_.getMessageOrBuilder(index);
            }
        }
        @Override
        public java.util.List<? extends DeviceMessageOrBuilder>
        getDeviceMessagesOrBuilderList() {
            if (deviceMessagesBuilder_ != null) {
                return deviceMessagesBuilder_.getMessageOrBuilderList();
            } else {
                return java.util.Collections.unmodifiableList(deviceMessages_);
            }
        }
        /**
         * Appends a new entry initialized from the default DeviceMessage and returns its builder,
         * whose later edits show up in this request.
         */
        public DeviceMessage.Builder addDeviceMessagesBuilder() {
            return getDeviceMessagesFieldBuilder().addBuilder(
                    DeviceMessage.getDefaultInstance());
        }
        public DeviceMessage.Builder addDeviceMessagesBuilder(
                int index) {
            return getDeviceMessagesFieldBuilder().addBuilder(
                    index, DeviceMessage.getDefaultInstance());
        }
        public java.util.List<DeviceMessage.Builder>
        getDeviceMessagesBuilderList() {
            return getDeviceMessagesFieldBuilder().getBuilderList();
        }
        /**
         * Creates the field builder on first use from the current list, passing bit 0 to say
         * whether that list is already owned. It then nulls deviceMessages_ so the entries are
         * held in one place only.
         */
        private RepeatedFieldBuilderV3<DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder>
        getDeviceMessagesFieldBuilder() {
            if (deviceMessagesBuilder_ == null) {
                deviceMessagesBuilder_ = new RepeatedFieldBuilderV3<DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder>(
                        deviceMessages_,
                        ((bitField0_ & 0x00000001) == 0x00000001),
                        getParentForChildren(),
                        isClean());
                deviceMessages_ = null;
            }
            return deviceMessagesBuilder_;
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
     * Empty request shared by getDefaultInstance, newBuilder and toBuilder; mergeFrom checks for
     * it by identity.
     */
    private static final SendDeviceMessageReq DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new SendDeviceMessageReq();
    }

    public static SendDeviceMessageReq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * The single parser for this type: parsePartialFrom builds a message with the parsing
     * constructor, and every parseFrom entry point above passes through it.
     */
    private static final Parser<SendDeviceMessageReq>
            PARSER = new AbstractParser<SendDeviceMessageReq>() {
        @Override
        public SendDeviceMessageReq parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new SendDeviceMessageReq(input, extensionRegistry);
        }
    };

    public static Parser<SendDeviceMessageReq> parser() {
        return PARSER;
    }

    @Override
    public Parser<SendDeviceMessageReq> getParserForType() {
        return PARSER;
    }

    @Override
    public SendDeviceMessageReq getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
