/*
 * Represents the im.chat.SendMessageResp protocol buffers message as an immutable value with six
 * scalar fields (message id, 64-bit timestamp, ttl, forward-by-nick flag, discussion id,
 * discussion sequence) and two optional nested messages, Message and Discussion. Parsed bytes
 * reach the private stream constructor through PARSER, which every static parseFrom method uses,
 * while values set in code go through the nested Builder, whose buildPartial copies its fields
 * into a new instance. Serialization writes only non-default scalars and present nested messages,
 * then any unrecognized fields kept from parsing. Size and hash are computed once and cached.
 */
package im.chat;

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
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import im.Discussion;
import im.DiscussionOrBuilder;
import im.Message;
import im.MessageOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code im.chat.SendMessageResp}
 */
public final class SendMessageResp extends
        GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:im.chat.SendMessageResp)
        SendMessageRespOrBuilder {
    private static final long serialVersionUID = 0L;

    // Use SendMessageResp.newBuilder() to construct.
    private SendMessageResp(GeneratedMessageV3.Builder<?> builder) {
        // The base constructor takes the builder's unknown fields; the scalar and nested fields
        // are copied onto the new instance afterwards by Builder.buildPartial.
        super(builder);
    }

    /**
     * Sets every scalar to its proto3 default (zero or false) and leaves both nested messages
     * null, meaning absent; both DEFAULT_INSTANCE and the stream constructor start from this
     * state.
     */
    private SendMessageResp() {
        messageId_ = 0;
        timestamp_ = 0L;
        ttl_ = 0;
        forwardByNick_ = false;
        discussionId_ = 0;
        discussionSeq_ = 0;
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
        // Holds tags met during parsing that match no known field, so that writeTo,
        // getSerializedSize, equals and hashCode still account for them.
        return this.unknownFields;
    }

    private SendMessageResp(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Starting from the default state means any field missing from the input simply keeps its
        // default value.
        this();
        // A null registry is rejected before a single byte is read.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // readTag returns 0 at the end of the input; otherwise the tag is the field number
                // shifted left by three, or-ed with the wire type, so 8 is field 1 as a varint (1
                // << 3 | 0) and 58 is field 7 as a length-delimited value (7 << 3 | 2).
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default: {
                        // Unrecognized tags are stored in unknownFields rather than dropped; a
                        // false return, as for an end-group tag, stops the loop.
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 8: {

                        // Plain assignment means that when a scalar field appears twice in the
                        // input, the later value wins.
                        messageId_ = input.readInt32();
                        break;
                    }
                    case 16: {

                        timestamp_ = input.readInt64();
                        break;
                    }
                    case 24: {

                        ttl_ = input.readInt32();
                        break;
                    }
                    case 32: {

                        forwardByNick_ = input.readBool();
                        break;
                    }
                    case 40: {

                        discussionId_ = input.readInt32();
                        break;
                    }
                    case 48: {

                        discussionSeq_ = input.readInt32();
                        break;
                    }
                    case 58: {
                        // If field 7 occurs more than once, the second copy is merged into the
                        // first instead of replacing it: the earlier value is turned into a
                        // builder, the new one is merged on top, and the combination is rebuilt
                        // without an initialization check.
                        Message.Builder subBuilder = null;
                        if (message_ != null) {
                            subBuilder = message_.toBuilder();
                        }
                        message_ = input.readMessage(Message.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(message_);
                            message_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 66: {
                        // Same merge-on-repeat handling as field 7, applied to the nested
                        // Discussion in field 8.
                        Discussion.Builder subBuilder = null;
                        if (discussion_ != null) {
                            subBuilder = discussion_.toBuilder();
                        }
                        discussion_ = input.readMessage(Discussion.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(discussion_);
                            discussion_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaching the partly filled object lets a caller such as Builder.mergeFrom keep the
            // fields that were read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Any other I/O failure is wrapped so that this constructor only ever throws
            // InvalidProtocolBufferException, still carrying the partial result.
            throw new InvalidProtocolBufferException(e)
                    .setUnfinishedMessage(this);
        } finally {
            // Running in finally guarantees unknownFields is set even when parsing fails, so an
            // unfinished message is still usable.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        return im.chat.ChatProto.internal_static_im_chat_SendMessageResp_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        // The accessor table behind reflective field access is bound to this class and Builder on
        // first use, then reused.
        return im.chat.ChatProto.internal_static_im_chat_SendMessageResp_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        SendMessageResp.class, Builder.class);
    }

    /**
     * These field numbers match the wire tags read in the stream constructor and are mixed into
     * hashCode.
     */
    public static final int MESSAGE_ID_FIELD_NUMBER = 1;
    private int messageId_;

    /**
     * <code>int32 message_id = 1;</code>
     *
     * @return The messageId.
     */
    @Override
    public int getMessageId() {
        return messageId_;
    }

    public static final int TIMESTAMP_FIELD_NUMBER = 2;
    private long timestamp_;

    /**
     * <code>int64 timestamp = 2;</code>
     *
     * @return The timestamp.
     */
    @Override
    public long getTimestamp() {
        return timestamp_;
    }

    public static final int TTL_FIELD_NUMBER = 3;
    private int ttl_;

    /**
     * <code>int32 ttl = 3;</code>
     *
     * @return The ttl.
     */
    @Override
    public int getTtl() {
        return ttl_;
    }

    public static final int FORWARD_BY_NICK_FIELD_NUMBER = 4;
    private boolean forwardByNick_;

    /**
     * <code>bool forward_by_nick = 4;</code>
     *
     * @return The forwardByNick.
     */
    @Override
    public boolean getForwardByNick() {
        return forwardByNick_;
    }

    public static final int DISCUSSION_ID_FIELD_NUMBER = 5;
    private int discussionId_;

    /**
     * <code>int32 discussion_id = 5;</code>
     *
     * @return The discussionId.
     */
    @Override
    public int getDiscussionId() {
        return discussionId_;
    }

    public static final int DISCUSSION_SEQ_FIELD_NUMBER = 6;
    private int discussionSeq_;

    /**
     * <code>int32 discussion_seq = 6;</code>
     *
     * @return The discussionSeq.
     */
    @Override
    public int getDiscussionSeq() {
        return discussionSeq_;
    }

    public static final int MESSAGE_FIELD_NUMBER = 7;
    private Message message_;

    /**
     * @return Whether the message field is set.
     */
    @Override
    public boolean hasMessage() {
        // Only the nested fields can report presence; for a scalar, zero and never-set look the
        // same.
        return message_ != null;
    }

    /**
     * @return The message.
     */
    @Override
    public Message getMessage() {
        // Returns the shared empty Message rather than null when the field is absent, so callers
        // can read through it without a null check; use hasMessage to tell the cases apart.
        return message_ == null ? Message.getDefaultInstance() : message_;
    }

    @Override
    public MessageOrBuilder getMessageOrBuilder() {
        return getMessage();
    }

    public static final int DISCUSSION_FIELD_NUMBER = 8;
    private Discussion discussion_;

    /**
     * @return Whether the discussion field is set.
     */
    @Override
    public boolean hasDiscussion() {
        return discussion_ != null;
    }

    /**
     * @return The discussion.
     */
    @Override
    public Discussion getDiscussion() {
        // As with getMessage, an absent discussion reads as the shared empty Discussion, never
        // null.
        return discussion_ == null ? Discussion.getDefaultInstance() : discussion_;
    }

    @Override
    public DiscussionOrBuilder getDiscussionOrBuilder() {
        return getDiscussion();
    }

    /**
     * Caches the result of isInitialized: -1 not yet computed, 0 false, 1 true.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // The message has no required content to check, so the first call records true and every
        // later call returns it from the cache.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Proto3 rule: default scalars are left off the wire, so a messageId_ of 0 produces no
        // bytes and decodes back to 0 because the parser starts from defaults.
        if (messageId_ != 0) {
            output.writeInt32(1, messageId_);
        }
        if (timestamp_ != 0L) {
            output.writeInt64(2, timestamp_);
        }
        if (ttl_ != 0) {
            output.writeInt32(3, ttl_);
        }
        if (forwardByNick_ != false) {
            output.writeBool(4, forwardByNick_);
        }
        if (discussionId_ != 0) {
            output.writeInt32(5, discussionId_);
        }
        if (discussionSeq_ != 0) {
            output.writeInt32(6, discussionSeq_);
        }
        // A nested message is written whenever it is present, even when it is the empty default
        // instance, so presence survives a round trip.
        if (message_ != null) {
            output.writeMessage(7, getMessage());
        }
        if (discussion_ != null) {
            output.writeMessage(8, getDiscussion());
        }
        // Unknown fields kept from parsing go after the known ones, so re-serializing a parsed
        // message does not lose them.
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize holds -1 until the first call; caching is valid only because the fields are
        // not changed after construction.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        // Each branch mirrors the matching condition in writeTo, so the computed size equals the
        // number of bytes writeTo emits.
        if (messageId_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(1, messageId_);
        }
        if (timestamp_ != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(2, timestamp_);
        }
        if (ttl_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(3, ttl_);
        }
        if (forwardByNick_ != false) {
            size += CodedOutputStream
                    .computeBoolSize(4, forwardByNick_);
        }
        if (discussionId_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(5, discussionId_);
        }
        if (discussionSeq_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(6, discussionSeq_);
        }
        if (message_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(7, getMessage());
        }
        if (discussion_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(8, getDiscussion());
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SendMessageResp)) {
            // Objects of other types are handed to the base class comparison rather than answered
            // false right away.
            return super.equals(obj);
        }
        SendMessageResp other = (SendMessageResp) obj;

        boolean result = true;
        result = result && (getMessageId()
                == other.getMessageId());
        result = result && (getTimestamp()
                == other.getTimestamp());
        result = result && (getTtl()
                == other.getTtl());
        result = result && (getForwardByNick()
                == other.getForwardByNick());
        result = result && (getDiscussionId()
                == other.getDiscussionId());
        result = result && (getDiscussionSeq()
                == other.getDiscussionSeq());
        // Presence is compared before content, so an absent message and a present empty one are
        // not equal even though both getters return the default instance.
        result = result && (hasMessage() == other.hasMessage());
        if (hasMessage()) {
            result = result && getMessage()
                    .equals(other.getMessage());
        }
        result = result && (hasDiscussion() == other.hasDiscussion());
        if (hasDiscussion()) {
            result = result && getDiscussion()
                    .equals(other.getDiscussion());
        }
        // Two messages that agree on every known field still differ if their unknown fields
        // differ.
        result = result && unknownFields.equals(other.unknownFields);
        return result;
    }

    @Override
    public int hashCode() {
        // Zero marks the hash as not yet computed; a hash that really comes out as 0 is simply
        // recalculated on each call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Starting from the descriptor's hash, each field's number and then its value are folded
        // in with different prime multipliers; nested fields join only when present, matching the
        // presence rule in equals.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + MESSAGE_ID_FIELD_NUMBER;
        hash = (53 * hash) + getMessageId();
        hash = (37 * hash) + TIMESTAMP_FIELD_NUMBER;
        // Internal.hashLong folds the 64-bit timestamp down to an int.
        hash = (53 * hash) + Internal.hashLong(
                getTimestamp());
        hash = (37 * hash) + TTL_FIELD_NUMBER;
        hash = (53 * hash) + getTtl();
        hash = (37 * hash) + FORWARD_BY_NICK_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getForwardByNick());
        hash = (37 * hash) + DISCUSSION_ID_FIELD_NUMBER;
        hash = (53 * hash) + getDiscussionId();
        hash = (37 * hash) + DISCUSSION_SEQ_FIELD_NUMBER;
        hash = (53 * hash) + getDiscussionSeq();
        if (hasMessage()) {
            hash = (37 * hash) + MESSAGE_FIELD_NUMBER;
            hash = (53 * hash) + getMessage().hashCode();
        }
        if (hasDiscussion()) {
            hash = (37 * hash) + DISCUSSION_FIELD_NUMBER;
            hash = (53 * hash) + getDiscussion().hashCode();
        }
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static SendMessageResp parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        // Parses a complete message from the buffer and throws InvalidProtocolBufferException on
        // malformed input.
        return PARSER.parseFrom(data);
    }

    public static SendMessageResp parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static SendMessageResp parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static SendMessageResp parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static SendMessageResp parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static SendMessageResp parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static SendMessageResp parseFrom(InputStream input)
            throws IOException {
        // The stream variants surface I/O errors from the stream as plain IOException instead of
        // wrapping them.
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static SendMessageResp parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static SendMessageResp parseDelimitedFrom(InputStream input)
            throws IOException {
        // Reads a varint length prefix first and then exactly that many bytes, so several messages
        // can follow each other on one stream; it returns null when the stream ends before the
        // prefix.
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static SendMessageResp parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static SendMessageResp parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static SendMessageResp parseFrom(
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
        // A fresh builder comes from the default instance, so it starts with every field at its
        // default and no nested values.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(SendMessageResp prototype) {
        // Copies only the prototype's non-default scalars, its present nested messages and its
        // unknown fields into the new builder.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // The default instance needs no merge, since mergeFrom would return straight away for it.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // The parent receives change notifications when this message is edited as a nested field
        // of another builder.
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Protobuf type {@code im.chat.SendMessageResp}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:im.chat.SendMessageResp)
            SendMessageRespOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return im.chat.ChatProto.internal_static_im_chat_SendMessageResp_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return im.chat.ChatProto.internal_static_im_chat_SendMessageResp_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            SendMessageResp.class, Builder.class);
        }

        /**
         * Collects field values for a new SendMessageResp; each setter stores the value and calls
         * onChanged so a parent builder, if any, learns of the edit.
         */
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (SendMessageResp.alwaysUseFieldBuilders) {
            }
        }

        @Override
        public Builder clear() {
            // The base clear resets the unknown fields; the lines below restore each declared
            // field to its default.
            super.clear();
            messageId_ = 0;

            timestamp_ = 0L;

            ttl_ = 0;

            forwardByNick_ = false;

            discussionId_ = 0;

            discussionSeq_ = 0;

            // Both branches end with message_ null; dropping messageBuilder_ also detaches any
            // Message.Builder handed out earlier, so later edits through it no longer reach this
            // builder.
            if (messageBuilder_ == null) {
                message_ = null;
            } else {
                message_ = null;
                messageBuilder_ = null;
            }
            if (discussionBuilder_ == null) {
                discussion_ = null;
            } else {
                discussion_ = null;
                discussionBuilder_ = null;
            }
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return im.chat.ChatProto.internal_static_im_chat_SendMessageResp_descriptor;
        }

        @Override
        public SendMessageResp getDefaultInstanceForType() {
            return SendMessageResp.getDefaultInstance();
        }

        @Override
        public SendMessageResp build() {
            // Builds through buildPartial and then checks initialization, throwing only if the
            // result reports itself uninitialized.
            SendMessageResp result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public SendMessageResp buildPartial() {
            // Passing this gives the result the builder's unknown fields; the declared fields are
            // copied one by one below.
            SendMessageResp result = new SendMessageResp(this);
            result.messageId_ = messageId_;
            result.timestamp_ = timestamp_;
            result.ttl_ = ttl_;
            result.forwardByNick_ = forwardByNick_;
            result.discussionId_ = discussionId_;
            result.discussionSeq_ = discussionSeq_;
            if (messageBuilder_ == null) {
                result.message_ = message_;
            } else {
                // When a nested field builder is in use, its current state is built into a Message
                // at this moment, so later edits to it do not alter the result.
                result.message_ = messageBuilder_.build();
            }
            if (discussionBuilder_ == null) {
                result.discussion_ = discussion_;
            } else {
                result.discussion_ = discussionBuilder_.build();
            }
            // onBuilt records that a message was produced, so the next edit to this builder again
            // notifies a parent builder through onChanged.
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            return super.clone();
        }

        @Override
        public Builder setField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.setField(field, value);
        }

        @Override
        public Builder clearField(
                Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        @Override
        public Builder clearOneof(
                Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @Override
        public Builder setRepeatedField(
                Descriptors.FieldDescriptor field,
                int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @Override
        public Builder addRepeatedField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.addRepeatedField(field, value);
        }

        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // The proto3 variant of the setter is used to install the given unknown field set.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }


        @Override
        public Builder mergeFrom(com.google.protobuf.Message other) {
            // A SendMessageResp gets the typed field-by-field merge below; any other message type
            // falls back to the base class's descriptor-driven merge.
            if (other instanceof SendMessageResp) {
                return mergeFrom((SendMessageResp) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(SendMessageResp other) {
            // The identity test against the default instance skips a merge that would change
            // nothing.
            if (other == SendMessageResp.getDefaultInstance()) return this;
            // Only non-default scalars overwrite: merging an other with messageId 0 into a builder
            // holding 5 leaves 5, so merging can never reset a field to its default.
            if (other.getMessageId() != 0) {
                setMessageId(other.getMessageId());
            }
            if (other.getTimestamp() != 0L) {
                setTimestamp(other.getTimestamp());
            }
            if (other.getTtl() != 0) {
                setTtl(other.getTtl());
            }
            if (other.getForwardByNick() != false) {
                setForwardByNick(other.getForwardByNick());
            }
            if (other.getDiscussionId() != 0) {
                setDiscussionId(other.getDiscussionId());
            }
            if (other.getDiscussionSeq() != 0) {
                setDiscussionSeq(other.getDiscussionSeq());
            }
            if (other.hasMessage()) {
                // Present nested messages are merged recursively into what this builder already
                // holds rather than replacing it.
                mergeMessage(other.getMessage());
            }
            if (other.hasDiscussion()) {
                mergeDiscussion(other.getDiscussion());
            }
            // Unknown fields from other are added to this builder's own set.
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
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            SendMessageResp parsedMessage = null;
            try {
                // If parsing fails, the partial message from the exception is still merged in the
                // finally block before the error is rethrown, so fields read before the failure
                // stay in the builder.
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (SendMessageResp) e.getUnfinishedMessage();
                // unwrapIOException hands back the original IOException when the parse error was
                // only wrapping one.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Builder-side copy of field 1, moved into the built message by buildPartial.
         */
        private int messageId_;

        /**
         * <code>int32 message_id = 1;</code>
         *
         * @return The messageId.
         */
        @Override
        public int getMessageId() {
            return messageId_;
        }

        /**
         * <code>int32 message_id = 1;</code>
         *
         * @param value The messageId to set.
         * @return This builder for chaining.
         */
        public Builder setMessageId(int value) {

            messageId_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>int32 message_id = 1;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearMessageId() {

            // Resetting to 0 makes the field absent on the wire, since writeTo skips zero values.
            messageId_ = 0;
            onChanged();
            return this;
        }

        private long timestamp_;

        /**
         * <code>int64 timestamp = 2;</code>
         *
         * @return The timestamp.
         */
        @Override
        public long getTimestamp() {
            return timestamp_;
        }

        /**
         * <code>int64 timestamp = 2;</code>
         *
         * @param value The timestamp to set.
         * @return This builder for chaining.
         */
        public Builder setTimestamp(long value) {

            timestamp_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>int64 timestamp = 2;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearTimestamp() {

            // A timestamp of 0L is likewise left out when serializing.
            timestamp_ = 0L;
            onChanged();
            return this;
        }

        private int ttl_;

        /**
         * <code>int32 ttl = 3;</code>
         *
         * @return The ttl.
         */
        @Override
        public int getTtl() {
            return ttl_;
        }

        /**
         * <code>int32 ttl = 3;</code>
         *
         * @param value The ttl to set.
         * @return This builder for chaining.
         */
        public Builder setTtl(int value) {

            ttl_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>int32 ttl = 3;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearTtl() {

            ttl_ = 0;
            onChanged();
            return this;
        }

        private boolean forwardByNick_;

        /**
         * <code>bool forward_by_nick = 4;</code>
         *
         * @return The forwardByNick.
         */
        @Override
        public boolean getForwardByNick() {
            return forwardByNick_;
        }

        /**
         * <code>bool forward_by_nick = 4;</code>
         *
         * @param value The forwardByNick to set.
         * @return This builder for chaining.
         */
        public Builder setForwardByNick(boolean value) {

            forwardByNick_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>bool forward_by_nick = 4;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearForwardByNick() {

            // false is the default for this flag, so a cleared flag produces no bytes.
            forwardByNick_ = false;
            onChanged();
            return this;
        }

        private int discussionId_;

        /**
         * <code>int32 discussion_id = 5;</code>
         *
         * @return The discussionId.
         */
        @Override
        public int getDiscussionId() {
            return discussionId_;
        }

        /**
         * <code>int32 discussion_id = 5;</code>
         *
         * @param value The discussionId to set.
         * @return This builder for chaining.
         */
        public Builder setDiscussionId(int value) {

            discussionId_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>int32 discussion_id = 5;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearDiscussionId() {

            discussionId_ = 0;
            onChanged();
            return this;
        }

        private int discussionSeq_;

        /**
         * <code>int32 discussion_seq = 6;</code>
         *
         * @return The discussionSeq.
         */
        @Override
        public int getDiscussionSeq() {
            return discussionSeq_;
        }

        /**
         * <code>int32 discussion_seq = 6;</code>
         *
         * @param value The discussionSeq to set.
         * @return This builder for chaining.
         */
        public Builder setDiscussionSeq(int value) {

            discussionSeq_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>int32 discussion_seq = 6;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearDiscussionSeq() {

            discussionSeq_ = 0;
            onChanged();
            return this;
        }

        /**
         * The nested value lives in exactly one of these two at a time: message_ until
         * getMessageFieldBuilder creates messageBuilder_, which then owns it and message_ is set
         * to null.
         */
        private Message message_;
        private SingleFieldBuilderV3<
                Message, Message.Builder, MessageOrBuilder> messageBuilder_;

        /**
         * @return Whether the message field is set.
         */
        @Override
        public boolean hasMessage() {
            // Present if either holder is set; once a field builder exists the field counts as
            // present even if nothing was put in it.
            return messageBuilder_ != null || message_ != null;
        }

        /**
         * @return The message.
         */
        @Override
        public Message getMessage() {
            if (messageBuilder_ == null) {
                return message_ == null ? Message.getDefaultInstance() : message_;
            } else {
                // With a field builder in use, the current value is built from its state.
                return messageBuilder_.getMessage();
            }
        }

        public Builder setMessage(Message value) {
            if (messageBuilder_ == null) {
                // Null is refused here only on the direct path; with a field builder the value is
                // passed on to it.
                if (value == null) {
                    throw new NullPointerException();
                }
                message_ = value;
                onChanged();
            } else {
                messageBuilder_.setMessage(value);
            }

            return this;
        }

        public Builder setMessage(
                Message.Builder builderForValue) {
            if (messageBuilder_ == null) {
                // The given builder is built immediately, so later changes to builderForValue do
                // not affect this field.
                message_ = builderForValue.build();
                onChanged();
            } else {
                messageBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        public Builder mergeMessage(Message value) {
            if (messageBuilder_ == null) {
                if (message_ != null) {
                    // An existing value is combined with the new one, fields set in value taking
                    // priority, while an absent field simply takes value as is. For example,
                    // merging a Message into an absent field stores that Message itself.
                    message_ =
                            Message.newBuilder(message_).mergeFrom(value).buildPartial();
                } else {
                    message_ = value;
                }
                onChanged();
            } else {
                messageBuilder_.mergeFrom(value);
            }

            return this;
        }

        public Builder clearMessage() {
            if (messageBuilder_ == null) {
                message_ = null;
                onChanged();
            } else {
                message_ = null;
                // Dropping the field builder detaches any Message.Builder obtained earlier from
                // getMessageBuilder.
                messageBuilder_ = null;
            }

            return this;
        }

        public Message.Builder getMessageBuilder() {

            // Switches the field to builder mode and marks the field as present; edits on the
            // returned builder show up in later getMessage and build calls.
            onChanged();
            return getMessageFieldBuilder().getBuilder();
        }

        @Override
        public MessageOrBuilder getMessageOrBuilder() {
            // Returns the live builder view when one exists, avoiding a build just to read the
            // field.
            if (messageBuilder_ != null) {
                return messageBuilder_.getMessageOrBuilder();
            } else {
                return message_ == null ? Message.getDefaultInstance() : message_;
            }
        }

        private SingleFieldBuilderV3<
                Message, Message.Builder, MessageOrBuilder>
        getMessageFieldBuilder() {
            // The field builder is created lazily, seeded with the current value or the default
            // instance, linked to this builder for change notices, and told whether this builder
            // is clean.
            if (messageBuilder_ == null) {
                messageBuilder_ = new SingleFieldBuilderV3<>(
                        getMessage(),
                        getParentForChildren(),
                        isClean());
                // Nulling message_ keeps the field builder as the single holder, which getMessage
                // and buildPartial rely on.
                message_ = null;
            }
            return messageBuilder_;
        }

        /**
         * Same two-holder arrangement as the message field: discussion_ until
         * getDiscussionFieldBuilder creates discussionBuilder_, after which discussion_ stays
         * null.
         */
        private Discussion discussion_;
        private SingleFieldBuilderV3<
                Discussion, Discussion.Builder, DiscussionOrBuilder> discussionBuilder_;

        /**
         * @return Whether the discussion field is set.
         */
        @Override
        public boolean hasDiscussion() {
            return discussionBuilder_ != null || discussion_ != null;
        }

        /**
         * @return The discussion.
         */
        @Override
        public Discussion getDiscussion() {
            if (discussionBuilder_ == null) {
                return discussion_ == null ? Discussion.getDefaultInstance() : discussion_;
            } else {
                return discussionBuilder_.getMessage();
            }
        }

        public Builder setDiscussion(Discussion value) {
            if (discussionBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                discussion_ = value;
                onChanged();
            } else {
                discussionBuilder_.setMessage(value);
            }

            return this;
        }

        public Builder setDiscussion(
                Discussion.Builder builderForValue) {
            if (discussionBuilder_ == null) {
                discussion_ = builderForValue.build();
                onChanged();
            } else {
                discussionBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        public Builder mergeDiscussion(Discussion value) {
            if (discussionBuilder_ == null) {
                if (discussion_ != null) {
                    // An existing discussion is combined with value, whose set fields take
                    // priority; an absent one is simply replaced by value.
                    discussion_ =
                            Discussion.newBuilder(discussion_).mergeFrom(value).buildPartial();
                } else {
                    discussion_ = value;
                }
                onChanged();
            } else {
                discussionBuilder_.mergeFrom(value);
            }

            return this;
        }

        public Builder clearDiscussion() {
            if (discussionBuilder_ == null) {
                discussion_ = null;
                onChanged();
            } else {
                discussion_ = null;
                // Clearing discards the field builder too, cutting off any Discussion.Builder
                // handed out before.
                discussionBuilder_ = null;
            }

            return this;
        }

        public Discussion.Builder getDiscussionBuilder() {

            // Asking for the nested builder marks the discussion as present even if the returned
            // builder is never edited.
            onChanged();
            return getDiscussionFieldBuilder().getBuilder();
        }

        @Override
        public DiscussionOrBuilder getDiscussionOrBuilder() {
            if (discussionBuilder_ != null) {
                return discussionBuilder_.getMessageOrBuilder();
            } else {
                return discussion_ == null ?
                        Discussion.getDefaultInstance() : discussion_;
            }
        }

        private SingleFieldBuilderV3<
                Discussion, Discussion.Builder, DiscussionOrBuilder>
        getDiscussionFieldBuilder() {
            if (discussionBuilder_ == null) {
                discussionBuilder_ = new SingleFieldBuilderV3<>(
                        getDiscussion(),
                        getParentForChildren(),
                        isClean());
                // From here on only discussionBuilder_ holds the discussion.
                discussion_ = null;
            }
            return discussionBuilder_;
        }
    }

    private static final SendMessageResp DEFAULT_INSTANCE;

    static {
        // The shared instance holds every default; getters fall back to it, newBuilder starts from
        // it, and mergeFrom treats it as a no-op.
        DEFAULT_INSTANCE = new SendMessageResp();
    }

    public static SendMessageResp getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Each parse constructs a new SendMessageResp through the stream constructor; the static
     * parseFrom methods and the Builder's stream merge all use this single parser.
     */
    private static final Parser<SendMessageResp>
            PARSER = new AbstractParser<SendMessageResp>() {
        @Override
        public SendMessageResp parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Parsing skips the initialization check here; the complete-parse entry points add
            // that check afterwards.
            return new SendMessageResp(input, extensionRegistry);
        }
    };

    public static Parser<SendMessageResp> parser() {
        return PARSER;
    }

    @Override
    public Parser<SendMessageResp> getParserForType() {
        return PARSER;
    }

    @Override
    public SendMessageResp getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
