/*
 * Holds a read-only protocol-buffer message of three scalar fields (a message id, a discussion id
 * and a show-in-discussion-only flag) and converts it to and from the wire format. Parsing goes
 * through the shared PARSER, whose parsePartialFrom calls the stream constructor; that constructor
 * reads tagged fields until tag 0 and keeps any field it does not recognise in unknownFields. The
 * nested Builder gathers values, and buildPartial copies them into a new instance. writeTo and
 * getSerializedSize both skip fields that hold their default value, so the two must keep the same
 * checks and field order. Both the serialized size and the hash code are cached on the instance
 * after their first use.
 */
package im;

import com.google.protobuf.AbstractMessage;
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
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class MessageIdWithDiscussion extends GeneratedMessageV3 implements MessageIdWithDiscussionOrBuilder {
    /**
     * These are the wire field numbers. The parse tags 8, 16 and 24, and the calls in writeTo and
     * getSerializedSize, spell the numbers as literals rather than using these constants.
     */
    public static final int DISCUSSION_ID_FIELD_NUMBER = 2;
    public static final int MESSAGE_ID_FIELD_NUMBER = 1;
    public static final int SHOW_IN_DISCUSSION_ONLY_FIELD_NUMBER = 3;
    /**
     * Shared instance with every field at its default (0, 0, false). newBuilder starts from it,
     * and toBuilder tests identity against it so it can skip the merge.
     */
    private static final MessageIdWithDiscussion DEFAULT_INSTANCE = new MessageIdWithDiscussion();
    /**
     * One stateless parser serves every static parseFrom overload, parser() and getParserForType.
     * parsePartialFrom builds through the stream constructor, so its result has not been checked
     * with isInitialized.
     */
    private static final Parser<MessageIdWithDiscussion> PARSER = new AbstractParser<MessageIdWithDiscussion>() {
        @Override
        public MessageIdWithDiscussion parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new MessageIdWithDiscussion(input, extensionRegistry);
        }
    };
    private static final long serialVersionUID = 0;
    private int discussionId_;
    /**
     * Tri-state cache for isInitialized: -1 means not yet computed, 1 means initialized and 0
     * means not initialized. Both constructors start it at -1.
     */
    private byte memoizedIsInitialized;
    private int messageId_;
    private boolean showInDiscussionOnly_;

    /**
     * Called only by Builder.buildPartial. The superclass takes the builder's unknown fields, and
     * the caller then copies the three field values in.
     */
    private MessageIdWithDiscussion(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.memoizedIsInitialized = -1;
    }

    /**
     * Builds the all-default state. The stream constructor calls it first, so any field that is
     * missing from the input stays 0 or false.
     */
    private MessageIdWithDiscussion() {
        this.memoizedIsInitialized = -1;
        this.messageId_ = 0;
        this.discussionId_ = 0;
        this.showInDiscussionOnly_ = false;
    }

    /**
     * Reads fields until it reaches end-of-input tag 0 or parseUnknownFieldProto3 returns false. A
     * repeated occurrence of the same field overwrites the earlier value, so the last value on the
     * wire wins.
     */
    private MessageIdWithDiscussion(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        // A null registry is rejected before any byte is read.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // A tag is the field number shifted left 3 bits, ORed with the wire type. Varint
                // fields have wire type 0, so field 1 gives 8, field 2 gives 16 and field 3 gives
                // 24.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    case 8:
                        this.messageId_ = input.readInt32();
                        break;
                    case 16:
                        this.discussionId_ = input.readInt32();
                        break;
                    case 24:
                        this.showInDiscussionOnly_ = input.readBool();
                        break;
                    // Any other tag is kept as an unknown field so it survives re-serialization.
                    // This includes a known field number sent with an unexpected wire type.
                    default:
                        if (!parseUnknownFieldProto3(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly filled instance is attached to the exception. Builder.mergeFrom can then
            // still merge whatever was read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike, so even an unfinished message carries the
            // unknown fields read so far.
            this.unknownFields = unknownFieldsBuilder.build();
            makeExtensionsImmutable();
        }
    }

    public static MessageIdWithDiscussion getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return DeviceMessageDescriptors.internal_static_im_MessageIdWithDiscussion_descriptor;
    }

    /**
     * Each call returns a fresh empty Builder, because toBuilder on the default instance skips
     * merging.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Only the prototype's non-default fields and its unknown fields end up in the new builder.
     */
    public static Builder newBuilder(MessageIdWithDiscussion prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Reads a varint length prefix first and then only that many bytes, so several messages can be
     * read one after another from one stream.
     */
    public static MessageIdWithDiscussion parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static MessageIdWithDiscussion parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream, extensionRegistryLite);
    }

    public static MessageIdWithDiscussion parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static MessageIdWithDiscussion parseFrom(ByteString data, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistryLite);
    }

    public static MessageIdWithDiscussion parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static MessageIdWithDiscussion parseFrom(CodedInputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream, extensionRegistryLite);
    }

    public static MessageIdWithDiscussion parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static MessageIdWithDiscussion parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream, extensionRegistryLite);
    }

    public static MessageIdWithDiscussion parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static MessageIdWithDiscussion parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer, extensionRegistryLite);
    }

    public static MessageIdWithDiscussion parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(bArr);
    }

    public static MessageIdWithDiscussion parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(bArr, extensionRegistryLite);
    }

    public static Parser<MessageIdWithDiscussion> parser() {
        return PARSER;
    }

    /**
     * Compares the three field values and then the unknown fields. Two messages with equal fields
     * but different unrecognised data are therefore unequal. Objects of any other type fall
     * through to the superclass comparison.
     */
    @Override
    public boolean equals(Object obj) {
        boolean z = true;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof MessageIdWithDiscussion)) {
            return super.equals(obj);
        }
        MessageIdWithDiscussion other = (MessageIdWithDiscussion) obj;
        // z turns false as soon as any of the three field values differs.
        if (!((getMessageId() == other.getMessageId()) && getDiscussionId() == other.getDiscussionId()) || getShowInDiscussionOnly() != other.getShowInDiscussionOnly()) {
            z = false;
        }
        return z && this.unknownFields.equals(other.unknownFields);
    }

    @Override
    public MessageIdWithDiscussion getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public int getDiscussionId() {
        return this.discussionId_;
    }

    @Override
    public int getMessageId() {
        return this.messageId_;
    }

    @Override
    public Parser<MessageIdWithDiscussion> getParserForType() {
        return PARSER;
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize is -1 until the first call. After that the cached value is returned as is,
        // because a built instance's fields are not reassigned.
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        // Defaults are not written, so they add nothing. Example: messageId 5, discussionId 0,
        // flag true and no unknown fields gives 2 + 0 + 2 = 4 bytes. A negative int32 takes 10
        // varint bytes plus 1 tag byte.
        if (this.messageId_ != 0) {
            size = 0 + CodedOutputStream.computeInt32Size(1, this.messageId_);
        }
        if (this.discussionId_ != 0) {
            size += CodedOutputStream.computeInt32Size(2, this.discussionId_);
        }
        if (this.showInDiscussionOnly_) {
            size += CodedOutputStream.computeBoolSize(3, this.showInDiscussionOnly_);
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSize = size;
        return size;
    }

    @Override
    public boolean getShowInDiscussionOnly() {
        return this.showInDiscussionOnly_;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    @Override
    public int hashCode() {
        // 0 marks the cache as empty, so a hash that happens to work out to 0 is recomputed on
        // every call.
        int i = this.memoizedHashCode;
        if (i != 0) {
            return i;
        }
        // Mixes the descriptor hash with each field number and value using the multipliers 37 and
        // 53, then folds in the unknown fields with 29.
        int hash = ((((((((((((((779 + getDescriptor().hashCode()) * 37) + 1) * 53) + getMessageId()) * 37) + 2) * 53) + getDiscussionId()) * 37) + 3) * 53) + Internal.hashBoolean(getShowInDiscussionOnly())) * 29) + this.unknownFields.hashCode();
        this.memoizedHashCode = hash;
        return hash;
    }

    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return DeviceMessageDescriptors.internal_static_im_MessageIdWithDiscussion_fieldAccessorTable.ensureFieldAccessorsInitialized(MessageIdWithDiscussion.class, Builder.class);
    }

    /**
     * The message declares no required fields, so the first call stores 1 and returns true.
     */
    @Override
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

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    @Override
    protected Builder newBuilderForType(BuilderParent parent) {
        return new Builder(parent);
    }

    @Override
    public Builder toBuilder() {
        // The default instance has nothing to copy, so it skips mergeFrom.
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (this.messageId_ != 0) {
            output.writeInt32(1, this.messageId_);
        }
        if (this.discussionId_ != 0) {
            output.writeInt32(2, this.discussionId_);
        }
        if (this.showInDiscussionOnly_) {
            output.writeBool(3, this.showInDiscussionOnly_);
        }
        this.unknownFields.writeTo(output);
    }

    /**
     * Mutable holder for the three fields. Values stay in the builder's own fields until
     * buildPartial copies them into a new message, so later edits to the builder leave already
     * built messages unchanged.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements MessageIdWithDiscussionOrBuilder {
        private int discussionId_;
        private int messageId_;
        private boolean showInDiscussionOnly_;

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return DeviceMessageDescriptors.internal_static_im_MessageIdWithDiscussion_descriptor;
        }

        // This message has no nested message fields, so there are no field builders to create.
        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
            }
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return DeviceMessageDescriptors.internal_static_im_MessageIdWithDiscussion_descriptor;
        }

        @Override
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return DeviceMessageDescriptors.internal_static_im_MessageIdWithDiscussion_fieldAccessorTable.ensureFieldAccessorsInitialized(MessageIdWithDiscussion.class, Builder.class);
        }

        @Override
        public Builder clear() {
            super.clear();
            this.messageId_ = 0;
            this.discussionId_ = 0;
            this.showInDiscussionOnly_ = false;
            return this;
        }

        @Override
        public MessageIdWithDiscussion getDefaultInstanceForType() {
            return MessageIdWithDiscussion.getDefaultInstance();
        }

        @Override
        public MessageIdWithDiscussion build() {
            MessageIdWithDiscussion result = buildPartial();
            if (!result.isInitialized()) {
                throw AbstractMessage.Builder.newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public MessageIdWithDiscussion buildPartial() {
            // The private constructor hands the builder to the superclass for the unknown fields;
            // the three values are copied just below.
            MessageIdWithDiscussion result = new MessageIdWithDiscussion(this);
            result.messageId_ = this.messageId_;
            result.discussionId_ = this.discussionId_;
            result.showInDiscussionOnly_ = this.showInDiscussionOnly_;
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            return super.clone();
        }

        @Override
        public Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return super.setField(field, value);
        }

        @Override
        public Builder clearField(Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        @Override
        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @Override
        public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @Override
        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return super.addRepeatedField(field, value);
        }

        @Override
        public Builder mergeFrom(com.google.protobuf.Message other) {
            if (other instanceof MessageIdWithDiscussion) {
                return mergeFrom((MessageIdWithDiscussion) other);
            }
            super.mergeFrom(other);
            return this;
        }

        /**
         * Only fields that differ from their default overwrite this builder, so a merge never
         * resets a field. Example: with messageId 7 set here and other holding 0, messageId stays
         * 7. Unknown fields are merged, not replaced.
         */
        public Builder mergeFrom(MessageIdWithDiscussion other) {
            if (other == MessageIdWithDiscussion.getDefaultInstance()) {
                return this;
            }
            if (other.getMessageId() != 0) {
                setMessageId(other.getMessageId());
            }
            if (other.getDiscussionId() != 0) {
                setDiscussionId(other.getDiscussionId());
            }
            if (other.getShowInDiscussionOnly()) {
                setShowInDiscussionOnly(other.getShowInDiscussionOnly());
            }
            mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            MessageIdWithDiscussion parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (MessageIdWithDiscussion) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        @Override
        public int getMessageId() {
            return this.messageId_;
        }

        /**
         * Any int is accepted. Setting 0 makes the field absent on the wire, which reads back as
         * the same 0.
         */
        public Builder setMessageId(int value) {
            this.messageId_ = value;
            onChanged();
            return this;
        }

        public Builder clearMessageId() {
            this.messageId_ = 0;
            onChanged();
            return this;
        }

        @Override
        public int getDiscussionId() {
            return this.discussionId_;
        }

        public Builder setDiscussionId(int value) {
            this.discussionId_ = value;
            onChanged();
            return this;
        }

        public Builder clearDiscussionId() {
            this.discussionId_ = 0;
            onChanged();
            return this;
        }

        @Override
        public boolean getShowInDiscussionOnly() {
            return this.showInDiscussionOnly_;
        }

        /**
         * Setting false has the same effect as clearShowInDiscussionOnly: the flag is left out of
         * the encoding.
         */
        public Builder setShowInDiscussionOnly(boolean value) {
            this.showInDiscussionOnly_ = value;
            onChanged();
            return this;
        }

        public Builder clearShowInDiscussionOnly() {
            this.showInDiscussionOnly_ = false;
            onChanged();
            return this;
        }

        @Override
        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
    }
}
