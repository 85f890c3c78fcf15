/*
 * Holds a protobuf message with two int32 fields, field 1 read through getFirstMessageId and field
 * 2 through getKeyVer, and converts it to and from the wire format. Every static parseFrom
 * overload goes through the shared PARSER, which calls the stream-reading constructor. That
 * constructor loops over tags, keeps fields it does not recognise in an UnknownFieldSet, and
 * attaches the partly filled object to a parse error. writeTo and getSerializedSize skip fields
 * equal to zero, so a zero value never reaches the wire. New instances come from the nested
 * Builder, whose buildPartial copies its two fields into a fresh message.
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
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class GetFirstMessageAfterResp extends GeneratedMessageV3 implements GetFirstMessageAfterRespOrBuilder {
    public static final int FIRST_MESSAGE_ID_FIELD_NUMBER = 1;
    public static final int KEY_VER_FIELD_NUMBER = 2;
    private static final long serialVersionUID = 0L;
    /**
     * Shared message with both fields zero; toBuilder and Builder.mergeFrom compare against it by
     * identity to skip copying.
     */
    private static final GetFirstMessageAfterResp DEFAULT_INSTANCE = new GetFirstMessageAfterResp();
    /**
     * Each parse path ends in parsePartialFrom, which runs the stream constructor, so a failed
     * parse carries the partly read message inside its InvalidProtocolBufferException.
     */
    private static final Parser<GetFirstMessageAfterResp> PARSER = new AbstractParser<GetFirstMessageAfterResp>() {
        public GetFirstMessageAfterResp parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new GetFirstMessageAfterResp(input, extensionRegistry);
        }
    };
    /**
     * Cache for isInitialized where -1 means not yet computed and 1 means initialized; the shown
     * code only ever moves it from -1 to 1.
     */
    private byte memoizedIsInitialized = -1;
    private int firstMessageId_;
    private int keyVer_;

    /**
     * Used by Builder.buildPartial, which assigns both field values right after this call rather
     * than having them read from the builder here.
     */
    private GetFirstMessageAfterResp(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Zeroes both fields; serves as the default instance and as the first step of the stream
     * constructor, so fields absent from the input stay zero.
     */
    private GetFirstMessageAfterResp() {
        this.firstMessageId_ = 0;
        this.keyVer_ = 0;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return ChatProto.internal_static_im_chat_GetFirstMessageAfterResp_descriptor;
    }

    public static GetFirstMessageAfterResp getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<GetFirstMessageAfterResp> parser() {
        return PARSER;
    }

    public static GetFirstMessageAfterResp parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static GetFirstMessageAfterResp parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static GetFirstMessageAfterResp parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static GetFirstMessageAfterResp parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static GetFirstMessageAfterResp parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static GetFirstMessageAfterResp parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static GetFirstMessageAfterResp parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static GetFirstMessageAfterResp parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static GetFirstMessageAfterResp parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static GetFirstMessageAfterResp parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static GetFirstMessageAfterResp parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static GetFirstMessageAfterResp parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static GetFirstMessageAfterResp.Builder newBuilder() {
        // Going through toBuilder on the default instance yields a fresh Builder with nothing
        // merged in.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static GetFirstMessageAfterResp.Builder newBuilder(GetFirstMessageAfterResp prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public GetFirstMessageAfterResp.Builder newBuilderForType() {
        return newBuilder();
    }

    public GetFirstMessageAfterResp.Builder toBuilder() {
        // A fresh Builder already equals the default instance, so merging is skipped for it; any
        // other instance copies its nonzero fields and unknown fields into the new Builder.
        return this == DEFAULT_INSTANCE ? new GetFirstMessageAfterResp.Builder() : (new GetFirstMessageAfterResp.Builder()).mergeFrom(this);
    }

    protected GetFirstMessageAfterResp.Builder newBuilderForType(BuilderParent parent) {
        return new GetFirstMessageAfterResp.Builder(parent);
    }

    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return ChatProto.internal_static_im_chat_GetFirstMessageAfterResp_fieldAccessorTable.ensureFieldAccessorsInitialized(GetFirstMessageAfterResp.class, GetFirstMessageAfterResp.Builder.class);
    }

    public GetFirstMessageAfterResp getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public Parser<GetFirstMessageAfterResp> getParserForType() {
        return PARSER;
    }

    /**
     * Reads fields until readTag returns 0 at end of input or parseUnknownFieldProto3 returns
     * false, then freezes the unknown-field set whether parsing succeeded or not.
     */
    private GetFirstMessageAfterResp(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        // A null registry is rejected before any byte is read.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        } else {
            UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();

            try {
                boolean done = false;
                while (!done) {
                    // A tag is the field number shifted left by 3 with the wire type in the low
                    // bits, so 8 is field 1 as a varint (1<<3|0) and 16 is field 2 as a varint
                    // (2<<3|0).
                    int tag = input.readTag();
                    if (tag != 0) {
                        if (tag == 8) {
                            // If field 1 appears more than once, each read overwrites the last, so
                            // the final occurrence wins.
                            this.firstMessageId_ = input.readInt32();
                            continue;
                        }

                        if (tag == 16) {
                            this.keyVer_ = input.readInt32();
                            continue;
                        }

                        // Unrecognised fields are kept so that writeTo emits them again after the
                        // known fields.
                        if (this.parseUnknownFieldProto3(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                            continue;
                        }
                    }

                    done = true;
                }
            } catch (InvalidProtocolBufferException e) {
                // Attaching this partly filled object lets Builder.mergeFrom keep the fields read
                // before the failure.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                // Any other read failure is wrapped so callers see one exception type, still
                // carrying the partial message.
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
                // Runs on success and on failure alike, so even an unfinished message has a built
                // unknown-field set.
                this.unknownFields = unknownFieldsBuilder.build();
                this.makeExtensionsImmutable();
            }

        }
    }

    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    public int getFirstMessageId() {
        return this.firstMessageId_;
    }

    public int getKeyVer() {
        return this.keyVer_;
    }

    /**
     * The message has no required fields, so the result is true on every call.
     */
    public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        } else if (isInitialized == 0) {
            return false;
        } else {
            this.memoizedIsInitialized = 1;
            return true;
        }
    }

    public void writeTo(CodedOutputStream output) throws IOException {
        // A zero is treated as unset and not written; with firstMessageId 0 and keyVer 5 only two
        // bytes go out, tag 16 then varint 5.
        if (this.firstMessageId_ != 0) {
            output.writeInt32(1, this.firstMessageId_);
        }

        if (this.keyVer_ != 0) {
            output.writeInt32(2, this.keyVer_);
        }

        // Unknown fields are written after the known ones, as they were collected while parsing.
        this.unknownFields.writeTo(output);
    }

    public int getSerializedSize() {
        // -1 means the size is not yet computed; the fields are set only during construction, so
        // the cached value stays valid.
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        } else {
            size = 0;
            if (this.firstMessageId_ != 0) {
                // Counts the tag byte plus the varint: 300 takes 1 + 2 = 3 bytes, while a negative
                // int32 is sign-extended to a 10-byte varint, 11 bytes in all.
                size += CodedOutputStream.computeInt32Size(1, this.firstMessageId_);
            }

            if (this.keyVer_ != 0) {
                size += CodedOutputStream.computeInt32Size(2, this.keyVer_);
            }

            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof GetFirstMessageAfterResp)) {
            // Objects of another type fall back to the superclass comparison instead of returning
            // false here.
            return super.equals(obj);
        } else {
            GetFirstMessageAfterResp other = (GetFirstMessageAfterResp)obj;
            boolean result = true;
            result = result && this.getFirstMessageId() == other.getFirstMessageId();
            result = result && this.getKeyVer() == other.getKeyVer();
            // Unknown fields take part in equality, so two messages with equal ids but different
            // extra data are not equal.
            result = result && this.unknownFields.equals(other.unknownFields);
            return result;
        }
    }

    public int hashCode() {
        // 0 stands for not yet computed, so a hash that happens to come out as 0 is recomputed on
        // every call.
        int hash = this.memoizedHashCode;
        if (hash != 0) {
            return hash;
        } else {
            // Mixes in the descriptor, then each field number followed by its value, then the
            // unknown fields, each step with its own multiplier.
            hash = 779;
            hash = hash + getDescriptor().hashCode();
            hash = 37 * hash + 1;
            hash = 53 * hash + this.getFirstMessageId();
            hash = 37 * hash + 2;
            hash = 53 * hash + this.getKeyVer();
            hash = 29 * hash + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }
    }

    static boolean access$200() {
        return GeneratedMessageV3.alwaysUseFieldBuilders;
    }

    /**
     * Mutable counterpart of the message; each setter calls onChanged so a parent builder, if any,
     * learns of the edit.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<GetFirstMessageAfterResp.Builder> implements GetFirstMessageAfterRespOrBuilder {
        private int firstMessageId_;
        private int keyVer_;

        public static final Descriptors.Descriptor getDescriptor() {
            return ChatProto.internal_static_im_chat_GetFirstMessageAfterResp_descriptor;
        }

        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return ChatProto.internal_static_im_chat_GetFirstMessageAfterResp_fieldAccessorTable.ensureFieldAccessorsInitialized(GetFirstMessageAfterResp.class, GetFirstMessageAfterResp.Builder.class);
        }

        private Builder() {
            this.maybeForceBuilderInitialization();
        }

        private Builder(BuilderParent parent) {
            super(parent);
            this.maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (GetFirstMessageAfterResp.access$200()) {
            }

        }

        /**
         * Resets both fields to zero in addition to the state cleared by the superclass.
         */
        public GetFirstMessageAfterResp.Builder clear() {
            super.clear();
            this.firstMessageId_ = 0;
            this.keyVer_ = 0;
            return this;
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return ChatProto.internal_static_im_chat_GetFirstMessageAfterResp_descriptor;
        }

        public GetFirstMessageAfterResp getDefaultInstanceForType() {
            return GetFirstMessageAfterResp.getDefaultInstance();
        }

        public GetFirstMessageAfterResp build() {
            // isInitialized is always true for this type, so build never throws here and gives the
            // same result as buildPartial.
            GetFirstMessageAfterResp result = this.buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            } else {
                return result;
            }
        }

        public GetFirstMessageAfterResp buildPartial() {
            // Field values are copied by value, so later edits to this builder leave the returned
            // message unchanged.
            GetFirstMessageAfterResp result = new GetFirstMessageAfterResp(this);
            result.firstMessageId_ = this.firstMessageId_;
            result.keyVer_ = this.keyVer_;
            this.onBuilt();
            return result;
        }

        public GetFirstMessageAfterResp.Builder clone() {
            return super.clone();
        }

        public GetFirstMessageAfterResp.Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return super.setField(field, value);
        }

        public GetFirstMessageAfterResp.Builder clearField(Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        public GetFirstMessageAfterResp.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        public GetFirstMessageAfterResp.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        public GetFirstMessageAfterResp.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return super.addRepeatedField(field, value);
        }

        /**
         * Messages of this exact type take the field-by-field path below; any other message goes
         * through the generic descriptor-based merge.
         */
        public GetFirstMessageAfterResp.Builder mergeFrom(Message other) {
            if (other instanceof GetFirstMessageAfterResp) {
                return this.mergeFrom((GetFirstMessageAfterResp)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public GetFirstMessageAfterResp.Builder mergeFrom(GetFirstMessageAfterResp other) {
            // Merging the default instance changes nothing, so it returns at once without calling
            // onChanged.
            if (other == GetFirstMessageAfterResp.getDefaultInstance()) {
                return this;
            } else {
                // Zero in the other message counts as unset, so a merge never overwrites with
                // zero: builder keyVer 3 merged with other keyVer 0 keeps 3.
                if (other.getFirstMessageId() != 0) {
                    this.setFirstMessageId(other.getFirstMessageId());
                }

                if (other.getKeyVer() != 0) {
                    this.setKeyVer(other.getKeyVer());
                }

                this.mergeUnknownFields(other.unknownFields);
                this.onChanged();
                return this;
            }
        }

        public final boolean isInitialized() {
            return true;
        }

        /**
         * Parses a whole message first and then merges it, so a failure partway still merges the
         * fields read before it.
         */
        public GetFirstMessageAfterResp.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            GetFirstMessageAfterResp parsedMessage = null;

            try {
                parsedMessage = (GetFirstMessageAfterResp)GetFirstMessageAfterResp.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (GetFirstMessageAfterResp)e.getUnfinishedMessage();
                // Rethrows the underlying IOException if the parse error was wrapping one,
                // otherwise the parse error itself.
                throw e.unwrapIOException();
            } finally {
                // Runs on both paths; parsedMessage is null only when the error held no unfinished
                // message.
                if (parsedMessage != null) {
                    this.mergeFrom(parsedMessage);
                }

            }

            return this;
        }

        public int getFirstMessageId() {
            return this.firstMessageId_;
        }

        /**
         * Accepts any int, including negatives, with no range check.
         */
        public GetFirstMessageAfterResp.Builder setFirstMessageId(int value) {
            this.firstMessageId_ = value;
            this.onChanged();
            return this;
        }

        public GetFirstMessageAfterResp.Builder clearFirstMessageId() {
            this.firstMessageId_ = 0;
            this.onChanged();
            return this;
        }

        public int getKeyVer() {
            return this.keyVer_;
        }

        public GetFirstMessageAfterResp.Builder setKeyVer(int value) {
            this.keyVer_ = value;
            this.onChanged();
            return this;
        }

        public GetFirstMessageAfterResp.Builder clearKeyVer() {
            this.keyVer_ = 0;
            this.onChanged();
            return this;
        }

        public final GetFirstMessageAfterResp.Builder setUnknownFields(UnknownFieldSet unknownFields) {
            // Replaces the unknown fields through the proto3 variant of the superclass setter.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        public final GetFirstMessageAfterResp.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
    }
}
