/*
 * Defines an immutable protobuf message with two scalar fields, a 32-bit message id as field 1 and
 * a 64-bit timestamp as field 2, and keeps any unrecognised wire fields alongside them. Instances
 * come from the nested Builder, whose buildPartial copies both fields into a new object, or from
 * the shared PARSER, which runs the stream constructor's tag loop. Both writeTo and
 * getSerializedSize skip fields holding zero, so the two must keep the same checks. The serialized
 * size and the hash are computed once and then cached. The descriptor and the field accessor table
 * are taken from ChatProto.
 */
package im.chat;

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
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class SendCallResp extends GeneratedMessageV3 implements
        SendCallRespOrBuilder {

    public static SendCallResp getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return ChatProto.internal_static_im_chat_SendCallResp_descriptor;
    }

    public static final class Builder extends GeneratedMessageV3.Builder<SendCallResp.Builder> implements
            SendCallRespOrBuilder {

        public static final Descriptors.Descriptor getDescriptor() {
            return ChatProto.internal_static_im_chat_SendCallResp_descriptor;
        }

        /**
         * The message's isInitialized never reports false in the shown code, because there are no
         * required fields, so this returns the result of buildPartial unchanged.
         */
        public SendCallResp build() {
            SendCallResp result = buildPartial();
            if (result.isInitialized())
                return result;
            throw AbstractMessage.Builder.newUninitializedMessageException(result);
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return ChatProto.internal_static_im_chat_SendCallResp_descriptor;
        }

        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return ChatProto.internal_static_im_chat_SendCallResp_fieldAccessorTable.ensureFieldAccessorsInitialized(SendCallResp.class, SendCallResp.Builder.class);
        }

        public final boolean isInitialized() {
            return true;
        }

        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder)super.addRepeatedField(field, value);
        }

        /**
         * Copies the two field values straight into a new message; onBuilt then tells any parent
         * builder that this builder has produced a result.
         */
        public SendCallResp buildPartial() {
            SendCallResp result = new SendCallResp(this);
            result.messageId_ = messageId_;
            result.timestamp_ = timestamp_;
            onBuilt();
            return result;
        }

        /**
         * Resets both fields to their proto3 defaults of zero, and returns the same builder so
         * calls can be chained.
         */
        public Builder clear() {
            super.clear();
            messageId_ = 0;
            timestamp_ = 0L;
            return this;
        }

        public Builder clearField(Descriptors.FieldDescriptor field) {
            return (Builder)super.clearField(field);
        }

        public Builder clearMessageId() {
            messageId_ = 0;
            onChanged();
            return this;
        }

        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return (Builder)super.clearOneof(oneof);
        }

        public Builder clearTimestamp() {
            timestamp_ = 0L;
            onChanged();
            return this;
        }

        public Builder clone() {
            return (Builder)super.clone();
        }

        public SendCallResp getDefaultInstanceForType() {
            return SendCallResp.getDefaultInstance();
        }

        public int getMessageId() {
            return messageId_;
        }

        public long getTimestamp() {
            return timestamp_;
        }

        /**
         * Uses the typed overload when the argument is a SendCallResp; any other message type goes
         * through the reflective merge in the superclass.
         */
        public Builder mergeFrom(Message other) {
            if (other instanceof SendCallResp)
                return mergeFrom((SendCallResp)other);
            super.mergeFrom(other);
            return this;
        }

        /**
         * A zero field in other cannot be told apart from an unset field, so it leaves this
         * builder's value as it is. For example, a builder holding messageId 5 merged with
         * messageId 0 and timestamp 9 ends up with 5 and 9. The identity check against the default
         * instance skips all work when nothing could change.
         */
        public Builder mergeFrom(SendCallResp other) {
            if (other == SendCallResp.getDefaultInstance())
                return this;
            if (other.getMessageId() != 0)
                setMessageId(other.getMessageId());
            if (other.getTimestamp() != 0L)
                setTimestamp(other.getTimestamp());
            mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        /**
         * If parsing fails, the partly filled message attached to the exception is still merged in
         * the finally block before the IOException goes up. The builder therefore keeps every
         * field read before the error.
         */
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            SendCallResp parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (SendCallResp)e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null)
                    mergeFrom(parsedMessage);
            }
            return this;
        }

        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder)super.mergeUnknownFields(unknownFields);
        }

        public Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder)super.setField(field, value);
        }

        public Builder setMessageId(int value) {
            messageId_ = value;
            onChanged();
            return this;
        }

        public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return (Builder)super.setRepeatedField(field, index, value);
        }

        /**
         * Uses the proto3 form of the unknown-field setter, matching the parseUnknownFieldProto3
         * call in the stream constructor.
         */
        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder)super.setUnknownFieldsProto3(unknownFields);
        }

        public Builder setTimestamp(long value) {
            timestamp_ = value;
            onChanged();
            return this;
        }

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        /**
         * The branch is empty because this message has no message-typed fields that would need
         * nested field builders.
         */
        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {}
        }

        private int messageId_;

        private long timestamp_;
    }

    /**
     * Each parse goes through the stream constructor and builds a new instance; parsePartialFrom
     * itself does not check initialization.
     */
    private static final com.google.protobuf.Parser<SendCallResp> PARSER = new AbstractParser<SendCallResp>() {
        @Override
        public SendCallResp parsePartialFrom(CodedInputStream input,
                                             ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new SendCallResp(input, extensionRegistry);
        }
    };

    /** <code>int32 message_id = 1;</code> */
    public static final int MESSAGE_ID_FIELD_NUMBER = 1;

    /** <code>int64 timestamp = 2;</code> */
    public static final int TIMESTAMP_FIELD_NUMBER = 2;

    /**
     * Has both fields at zero and no unknown fields. getDefaultInstance, newBuilder and the
     * shortcut in Builder.mergeFrom all rely on this single shared object.
     */
    private static final SendCallResp DEFAULT_INSTANCE = new SendCallResp();

    private static final long serialVersionUID = 0L;

    /**
     * Calling toBuilder on the default instance always yields a new, empty Builder.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Copies only the non-zero fields of prototype, which gives the same values because a new
     * builder starts at zero.
     */
    public static Builder newBuilder(SendCallResp prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static SendCallResp parseDelimitedFrom(InputStream input) throws IOException {
        return (SendCallResp)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static SendCallResp parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (SendCallResp)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static SendCallResp parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static SendCallResp parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static SendCallResp parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static SendCallResp parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static SendCallResp parseFrom(CodedInputStream input) throws IOException {
        return (SendCallResp)GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static SendCallResp parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (SendCallResp)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static SendCallResp parseFrom(InputStream input) throws IOException {
        return (SendCallResp)GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static SendCallResp parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (SendCallResp)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static SendCallResp parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static SendCallResp parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static com.google.protobuf.Parser<SendCallResp> parser() {
        return PARSER;
    }

    /**
     * Holds -1 while the check has not run yet, 1 once it has passed, and 0 if it failed.
     */
    private byte memoizedIsInitialized = -1;

    private int messageId_;

    private long timestamp_;

    /**
     * Reads tags until readTag returns 0 at the end of input. Tag 8 is field 1 with varint wire
     * type (1<<3|0), and tag 16 is field 2 with varint wire type (2<<3|0). If a field appears more
     * than once, the last value wins, because each read overwrites the field.
     */
    private SendCallResp(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        // A null registry is rejected up front, even though the known fields would not need it.
        if (extensionRegistry == null)
            throw new NullPointerException();
        com.google.protobuf.UnknownFieldSet.Builder unknownFields = com.google.protobuf.UnknownFieldSet.newBuilder();
        boolean done = false;
        try {
            while (!done) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    case 8:
                        this.messageId_ = input.readInt32();
                        break;
                    case 16:
                        this.timestamp_ = input.readInt64();
                        break;
                    default:
                        // Unknown tags are kept in unknownFields; a false result, as for an
                        // end-group tag, stops the loop.
                        if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag))
                            done = true;
                        break;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches this partly filled instance to the exception so that Builder.mergeFrom can
            // recover the fields read so far.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike, so even a partly parsed instance has a
            // non-null unknownFields set.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    private SendCallResp(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Used by DEFAULT_INSTANCE and, through this(), by the stream constructor, so parsing starts
     * from zero values.
     */
    private SendCallResp() {
        this.messageId_ = 0;
        this.timestamp_ = 0L;
    }

    /**
     * Two messages are equal only when both fields and the unknown fields all match; objects of
     * any other type are passed to super.equals.
     */
    public boolean equals(final Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof SendCallResp))
            return super.equals(obj);
        SendCallResp other = (SendCallResp)obj;
        boolean result = true;
        result = (result && getMessageId() == other.getMessageId());
        result = (result && getTimestamp() == other.getTimestamp());
        result = (result && unknownFields.equals(other.unknownFields));
        return result;
    }

    public SendCallResp getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public int getMessageId() {
        return this.messageId_;
    }

    public com.google.protobuf.Parser<SendCallResp> getParserForType() {
        return PARSER;
    }

    /**
     * memoizedSize is -1 until the first call. For example, messageId 1 with timestamp 0 takes one
     * tag byte plus one varint byte, so 2 bytes, and the timestamp adds nothing. A negative
     * messageId is written as a 10-byte varint, so -1 costs 11 bytes.
     */
    public int getSerializedSize() {
        int size = this.memoizedSize;
        if (size != -1)
            return size;
        size = 0;
        if (this.messageId_ != 0)
            size += CodedOutputStream.computeInt32Size(1, this.messageId_);
        if (this.timestamp_ != 0L)
            size += CodedOutputStream.computeInt64Size(2, this.timestamp_);
        size += this.unknownFields.getSerializedSize();
        this.memoizedSize = size;
        return size;
    }

    public long getTimestamp() {
        return this.timestamp_;
    }

    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * A cached value of 0 counts as not yet computed, so a hash that really is 0 is worked out
     * again on every call. The hash mixes the descriptor, each field number with its value, and
     * the unknown fields. Messages that are equal under equals therefore get the same hash.
     */
    public int hashCode() {
        if (this.memoizedHashCode != 0)
            return this.memoizedHashCode;
        int hash = 41;
        hash = 19 * hash + getDescriptor().hashCode();
        hash = 37 * hash + 1;
        hash = 53 * hash + getMessageId();
        hash = 37 * hash + 2;
        hash = 53 * hash + Internal.hashLong(getTimestamp());
        hash = 29 * hash + this.unknownFields.hashCode();
        this.memoizedHashCode = hash;
        return hash;
    }

    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return ChatProto.internal_static_im_chat_SendCallResp_fieldAccessorTable.ensureFieldAccessorsInitialized(SendCallResp.class, SendCallResp.Builder.class);
    }

    /**
     * With no required fields the check has nothing to reject, so the first call stores 1 and
     * returns true.
     */
    public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == 1)
            return true;
        if (isInitialized == 0)
            return false;
        this.memoizedIsInitialized = 1;
        return true;
    }

    public SendCallResp.Builder newBuilderForType() {
        return newBuilder();
    }

    protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        return new Builder(parent);
    }

    /**
     * For the default instance this skips mergeFrom, because a new builder already holds the same
     * zero values.
     */
    public SendCallResp.Builder toBuilder() {
        return (this == DEFAULT_INSTANCE) ? new Builder() : (new Builder()).mergeFrom(this);
    }

    /**
     * Writes field 1, then field 2, then the unknown fields. Zero values are left out, which keeps
     * the output length equal to getSerializedSize.
     */
    public void writeTo(CodedOutputStream output) throws IOException {
        if (this.messageId_ != 0)
            output.writeInt32(1, this.messageId_);
        if (this.timestamp_ != 0L)
            output.writeInt64(2, this.timestamp_);
        this.unknownFields.writeTo(output);
    }
}
