/*
 * Represents a protobuf message that carries a single signed 64-bit offset as field 1, and it can
 * read and write that message in the protobuf wire format. A static parser builds instances
 * through the stream constructor, which loops over tags, keeps offset and stores every other field
 * as unknown fields so they survive a round trip. The nested Builder holds a mutable offset, and
 * buildPartial copies it into a new message. A zero offset is never written, in line with proto3
 * defaults, and the message caches its serialized size and hash once computed.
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
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class CallRecordsReq extends
        GeneratedMessageV3 implements
        CallRecordsReqOrBuilder {
    /**
     * On the wire, field 1 with varint wire type is tagged (1 << 3) | 0 = 8, which is the case the
     * stream constructor matches; this constant is also mixed into hashCode.
     */
    public static final int OFFSET_FIELD_NUMBER = 1;
    private static final long serialVersionUID = 0L;
    /**
     * Shared empty message with offset 0; toBuilder and Builder.mergeFrom test identity against it
     * to skip needless work.
     */
    private static final CallRecordsReq DEFAULT_INSTANCE;
    /**
     * Every parse entry point funnels through this parser, which delegates to the stream
     * constructor below.
     */
    private static final Parser<CallRecordsReq> PARSER;

    static {
        DEFAULT_INSTANCE = new CallRecordsReq();
        PARSER = new AbstractParser<CallRecordsReq>() {
            @Override
            public CallRecordsReq parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new CallRecordsReq(input, extensionRegistry);
            }
        };
    }

    private long offset_;
    /**
     * Tri-state cache: -1 not yet checked, 0 false, 1 true.
     */
    private byte memoizedIsInitialized = -1;

    /**
     * Use {@link #newBuilder()} to construct.
     */
    private CallRecordsReq(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    private CallRecordsReq() {
        offset_ = 0L;
    }

    /**
     * Reads tags until the end of input (tag 0) or an end-group tag, so a later occurrence of
     * field 1 overwrites an earlier one, for example offsets 5 then 9 give 9.
     */
    private CallRecordsReq(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        boolean done = false;
        try {
            while (!done) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default: {
                        // For unrecognised tags the helper copies the field into unknownFields and
                        // returns true; a false return ends the loop.
                        if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    // Tag 8 is field 1 as a varint, decoded as a signed int64.
                    case 8: {
                        offset_ = input.readInt64();
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly read message rides on the exception so Builder.mergeFrom can still merge
            // what was parsed before the error.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure, so even an unfinished message has its unknown fields
            // set.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static CallRecordsReq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return ChatProto.internal_static_im_chat_CallRecordsReq_descriptor;
    }

    public static Parser<CallRecordsReq> parser() {
        return PARSER;
    }

    public static CallRecordsReq.Builder newBuilder() {
        // The default instance's toBuilder returns a fresh empty Builder, so this yields a builder
        // with offset 0.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static CallRecordsReq.Builder newBuilder(CallRecordsReq prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static CallRecordsReq parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static CallRecordsReq parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static CallRecordsReq parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static CallRecordsReq parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static CallRecordsReq parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static CallRecordsReq parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static CallRecordsReq parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static CallRecordsReq parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static CallRecordsReq parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static CallRecordsReq parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static CallRecordsReq parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static CallRecordsReq parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CallRecordsReq)) {
            // Objects of other types are passed to the superclass comparison rather than rejected
            // here.
            return super.equals(obj);
        }
        CallRecordsReq other = (CallRecordsReq) obj;

        if (getOffset()
                != other.getOffset()) return false;
        // Unknown fields count toward equality: two messages with the same offset but different
        // unread fields are unequal.
        if (!unknownFields.equals(other.unknownFields)) return false;
        return true;
    }

    @Override
    public CallRecordsReq getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * <code>int64 offset = 1;</code>
     *
     * @return The offset.
     */
    @Override
    public long getOffset() {
        return offset_;
    }

    @Override
    public Parser<CallRecordsReq> getParserForType() {
        return PARSER;
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize is -1 until the first call; nothing in this class writes offset_ once
        // buildPartial has returned, so the cached value stays valid.
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        // Zero is skipped to match writeTo; offset 1 costs 2 bytes (1 tag byte plus 1 varint
        // byte), while a negative offset costs 11 because negative int64 varints take 10 bytes.
        if (offset_ != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(1, offset_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    @Override
    public int hashCode() {
        // Zero marks "not computed", so a hash that truly comes out as 0 is recomputed on each
        // call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Mixes the descriptor, field number, offset value and unknown fields with fixed primes,
        // so it agrees with equals, which compares offset and unknown fields.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + OFFSET_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
                getOffset());
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return ChatProto.internal_static_im_chat_CallRecordsReq_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        CallRecordsReq.class, CallRecordsReq.Builder.class);
    }

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // The message has no required fields, so the check always succeeds and is cached as 1.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public CallRecordsReq.Builder newBuilderForType() {
        return newBuilder();
    }

    @Override
    protected CallRecordsReq.Builder newBuilderForType(
            BuilderParent parent) {
        CallRecordsReq.Builder builder = new CallRecordsReq.Builder(parent);
        return builder;
    }

    @Override
    public CallRecordsReq.Builder toBuilder() {
        // The default instance needs no merge, since a new Builder already holds offset 0.
        return this == DEFAULT_INSTANCE
                ? new CallRecordsReq.Builder() : new CallRecordsReq.Builder().mergeFrom(this);
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Same zero rule as getSerializedSize, so the bytes written match the size computed there.
        if (offset_ != 0L) {
            output.writeInt64(1, offset_);
        }
        unknownFields.writeTo(output);
    }

    public static final class Builder extends
            GeneratedMessageV3.Builder<CallRecordsReq.Builder> implements
            CallRecordsReqOrBuilder {
        /**
         * The Builder's own mutable copy of offset, separate from any message it builds.
         */
        private long offset_;

        public static final Descriptors.Descriptor
        getDescriptor() {
            return ChatProto.internal_static_im_chat_CallRecordsReq_descriptor;
        }

        /**
         * Empty body: this message has no nested message fields whose builders would need creating
         * early.
         */
        private void maybeForceBuilderInitialization() {
            if (com.google.protobuf.GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
            }
        }

        /**
         * <code>int64 offset = 1;</code>
         *
         * @return This builder for chaining.
         */
        public CallRecordsReq.Builder clearOffset() {

            offset_ = 0L;
            // onChanged lets a parent builder, when one is set, know this builder was modified.
            onChanged();
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return ChatProto.internal_static_im_chat_CallRecordsReq_descriptor;
        }

        /**
         * <code>int64 offset = 1;</code>
         *
         * @return The offset.
         */
        @Override
        public long getOffset() {
            return offset_;
        }

        @Override
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return ChatProto.internal_static_im_chat_CallRecordsReq_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            CallRecordsReq.class, CallRecordsReq.Builder.class);
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        /**
         * <code>int64 offset = 1;</code>
         *
         * @param value The offset to set.
         * @return This builder for chaining.
         */
        public CallRecordsReq.Builder setOffset(long value) {

            offset_ = value;
            onChanged();
            return this;
        }

        // Construct using im.chat.CallRecordsReq.newBuilder()
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        @Override
        public CallRecordsReq.Builder addRepeatedField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.addRepeatedField(field, value);
        }

        @Override
        public CallRecordsReq build() {
            // The thrown branch is unreachable here, because the message's isInitialized only ever
            // caches 1.
            CallRecordsReq result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public CallRecordsReq buildPartial() {
            // The offset is copied by value, so later setOffset calls on this builder do not alter
            // the returned message.
            CallRecordsReq result = new CallRecordsReq(this);
            result.offset_ = offset_;
            onBuilt();
            return result;
        }

        @Override
        public CallRecordsReq.Builder clear() {
            super.clear();
            offset_ = 0L;
            return this;
        }

        @Override
        public CallRecordsReq.Builder clearField(
                Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        @Override
        public CallRecordsReq.Builder clearOneof(
                Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @Override
        public CallRecordsReq.Builder clone() {
            return super.clone();
        }

        @Override
        public CallRecordsReq getDefaultInstanceForType() {
            return CallRecordsReq.getDefaultInstance();
        }

        @Override
        public CallRecordsReq.Builder mergeFrom(Message other) {
            if (other instanceof CallRecordsReq) {
                return mergeFrom((CallRecordsReq) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public CallRecordsReq.Builder mergeFrom(
                CallRecordsReq other) {
            // Merging the default instance is a no-op, and a zero offset in other leaves this
            // builder's offset untouched, as in proto3 merge rules.
            if (other == CallRecordsReq.getDefaultInstance()) return this;
            if (other.getOffset() != 0L) {
                setOffset(other.getOffset());
            }
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public CallRecordsReq.Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            CallRecordsReq parsedMessage = null;
            try {
                // A failed parse still yields its partial message, which the finally block merges
                // before the exception leaves this method.
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (CallRecordsReq) e.getUnfinishedMessage();
                // unwrapIOException rethrows the underlying IOException when one caused the
                // failure, else the protobuf exception itself.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        @Override
        public final CallRecordsReq.Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Uses the proto3 form of setting unknown fields.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public CallRecordsReq.Builder setField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.setField(field, value);
        }

        @Override
        public CallRecordsReq.Builder setRepeatedField(
                Descriptors.FieldDescriptor field,
                int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @Override
        public final CallRecordsReq.Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

    }

}
