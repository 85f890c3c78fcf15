/*
 * Holds a two-field request message, a string dialog id (field 1) and an int32 group id (field 2),
 * and converts it to and from the protobuf wire format. Messages are not changed once built: the
 * nested Builder collects field values, and buildPartial copies them into a new message. Parsing
 * runs through the static PARSER, whose private constructor reads tags until the input ends and
 * keeps unrecognised fields so they are written back out as they came in. Fields at their default
 * values (empty string, zero) are left out when writing, and the size and hash code are computed
 * once and then cached in the message.
 */
package im.chat;

import com.google.protobuf.AbstractMessage;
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
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class GetDialogReq extends GeneratedMessageV3 implements GetDialogReqOrBuilder {
    /**
     * Shared empty message with both fields at their defaults; toBuilder and the Builder's
     * mergeFrom compare against it by identity to skip work.
     */
    private static final GetDialogReq DEFAULT_INSTANCE;
    /**
     * Field 1 is read from wire tag 10, which is (1 << 3) | 2, a length-delimited string.
     */
    public static final int DIALOG_ID_FIELD_NUMBER = 1;
    private static final Parser<GetDialogReq> PARSER;
    private static final long serialVersionUID = 0;
    /**
     * Field 2 is read from wire tag 16, which is (2 << 3) | 0, a varint.
     */
    public static final int GROUP_ID_FIELD_NUMBER = 2;

    /**
     * Holds either a String or a UTF-8 ByteString; the getters swap it to whichever form was last
     * asked for, and volatile makes the swapped reference visible to other threads reading the
     * same message.
     */
    private volatile Object dialogId_;
    /**
     * -1 means not yet checked and 1 means initialized; see isInitialized.
     */
    private byte memoizedIsInitialized;
    private int groupId_;

    /**
     * Reads tags until tag 0 (end of input) or a tag the unknown-field handler refuses, such as an
     * end-group tag. Tags 10 and 16 fill the two fields, and any other tag is kept in the
     * unknown-field set. If a field appears twice, the later value replaces the earlier one.
     */
    private GetDialogReq(CodedInputStream input, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        this();
        if (extensionRegistryLite == null) {
            throw new NullPointerException();
        }
        boolean mutable_bitField0_ = false;
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        while (!mutable_bitField0_) {
            try {
                try {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            mutable_bitField0_ = true;
                            break;
                        case 10:
                            this.dialogId_ = input.readStringRequireUtf8();
                            break;
                        case 16:
                            this.groupId_ = input.readInt32();
                            break;
                        default:
                            if (parseUnknownFieldProto3(input, unknownFields, extensionRegistryLite, tag)) {
                                break;
                            }
                            mutable_bitField0_ = true;
                            break;
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Attaches the partly filled message so callers such as Builder.mergeFrom can
                    // still merge what was read before the error.
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e) {
                    throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
                }
            } catch (Throwable t) {
                // Unknown fields are stored even on failure, so the unfinished message handed out
                // with the exception still carries them.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
                throw t;
            }
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
    }

    /**
     * Sets the default state; the parsing constructor calls this first, so fields absent from the
     * input read as "" and 0.
     */
    private GetDialogReq() {
        this.memoizedIsInitialized = -1;
        this.dialogId_ = "";
        this.groupId_ = 0;
    }

    /**
     * Leaves the fields for buildPartial to copy in after construction.
     */
    private GetDialogReq(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.memoizedIsInitialized = -1;
    }

    /**
     * Decodes a cached ByteString to a String on the first call and stores the String, so later
     * calls skip decoding.
     */
    @Override
    public String getDialogId() {
        Object ref = this.dialogId_;
        if (ref instanceof String) {
            return (String) ref;
        }
        String s = ((ByteString) ref).toStringUtf8();
        this.dialogId_ = s;
        return s;
    }

    /**
     * Encodes the String to UTF-8 once and stores the ByteString, so serialization can reuse the
     * bytes.
     */
    @Override
    public ByteString getDialogIdBytes() {
        Object ref = this.dialogId_;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString b = ByteString.copyFromUtf8((String) ref);
        this.dialogId_ = b;
        return b;
    }

    @Override
    public int getGroupId() {
        return this.groupId_;
    }

    static {
        // Builds the default instance before any parse or builder call can reach it.
        DEFAULT_INSTANCE = new GetDialogReq();
        PARSER = new AbstractParser<GetDialogReq>() {
            @Override
            public GetDialogReq parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
                return new GetDialogReq(input, extensionRegistryLite);
            }
        };
    }

    public static GetDialogReq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<GetDialogReq> parser() {
        return PARSER;
    }

    @Override
    public Parser<GetDialogReq> getParserForType() {
        return PARSER;
    }

    @Override
    public GetDialogReq getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        return new Builder(parent);
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return ChatProto.internal_static_im_chat_GetDialogReq_descriptor;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return ChatProto.internal_static_im_chat_GetDialogReq_fieldAccessorTable.ensureFieldAccessorsInitialized(GetDialogReq.class, Builder.class);
    }

    /**
     * With no required fields, the first call records 1 and every call returns true.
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

    /**
     * Writes field 1, then field 2, skipping each at its proto3 default, then the kept unknown
     * fields. Example: dialogId "" and groupId 7 write only the bytes 0x10 0x07, followed by any
     * unknown fields.
     */
    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // getDialogIdBytes caches the UTF-8 form, so the value handed to writeString is already
        // encoded.
        if (!getDialogIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, this.dialogId_);
        }
        if (this.groupId_ != 0) {
            output.writeInt32(2, this.groupId_);
        }
        this.unknownFields.writeTo(output);
    }

    /**
     * Must use the same skip conditions as writeTo, or the size stated for a length-delimited
     * wrapper would not match the bytes written. -1 marks the cache as empty. Example: dialogId
     * "ab" and groupId 0 give 1 tag byte + 1 length byte + 2 data bytes = 4, plus the unknown
     * fields.
     */
    @Override
    public int getSerializedSize() {
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (!getDialogIdBytes().isEmpty()) {
            size = 0 + GeneratedMessageV3.computeStringSize(1, this.dialogId_);
        }
        if (this.groupId_ != 0) {
            size += CodedOutputStream.computeInt32Size(2, this.groupId_);
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSize = size;
        return size;
    }

    /**
     * Compares dialog id, then group id, then unknown fields; an object of another type is left to
     * the superclass comparison.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetDialogReq)) {
            return super.equals(obj);
        }
        GetDialogReq other = (GetDialogReq) obj;
        if (!getDialogId().equals(other.getDialogId()) || getGroupId() != other.getGroupId()) {
            result = false;
        } else if (!this.unknownFields.equals(other.unknownFields)) {
            result = false;
        }
        return result;
    }

    /**
     * Mixes in the descriptor's hash, then each field number and value with multipliers 37 and 53,
     * and last the unknown fields times 29. The result is cached with 0 meaning not computed, so a
     * hash that works out to exactly 0 is recomputed on every call.
     */
    @Override
    public int hashCode() {
        int hash = this.memoizedHashCode;
        if (hash != 0) {
            return hash;
        }
        hash = ((((((((((779 + getDescriptor().hashCode()) * 37) + 1) * 53) + getDialogId().hashCode()) * 37) + 2) * 53) + getGroupId()) * 29) + this.unknownFields.hashCode();
        this.memoizedHashCode = hash;
        return hash;
    }

    /**
     * The parseFrom overloads all go to PARSER: the byte-based ones throw
     * InvalidProtocolBufferException, and the stream-based ones go through parseWithIOException,
     * so a read failure comes out as an IOException.
     */
    public static GetDialogReq parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static GetDialogReq parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static GetDialogReq parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static GetDialogReq parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static GetDialogReq parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static GetDialogReq parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static GetDialogReq parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static GetDialogReq parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix, then exactly that many bytes as one message, so several
     * messages can share one stream.
     */
    public static GetDialogReq parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static GetDialogReq parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static GetDialogReq parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static GetDialogReq parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Starts from empty and merges the prototype, so only its non-default fields and its unknown
     * fields are copied.
     */
    public static Builder newBuilder(GetDialogReq prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * The default instance has nothing to merge, so a plain new Builder is returned.
     */
    @Override
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
    }


    /**
     * Mutable counterpart holding the same two fields; build and buildPartial copy them into a new
     * GetDialogReq, and the builder stays usable afterwards.
     */
    public static final class Builder extends com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements GetDialogReqOrBuilder {
        private int groupId_;
        /**
         * Switches between String and ByteString form the same way as the message's field.
         */
        private Object dialogId_ = "";

        public static final Descriptors.Descriptor getDescriptor() {
            return ChatProto.internal_static_im_chat_GetDialogReq_descriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return ChatProto.internal_static_im_chat_GetDialogReq_fieldAccessorTable.ensureFieldAccessorsInitialized(GetDialogReq.class, Builder.class);
        }

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            boolean useFieldBuilders = GeneratedMessageV3.alwaysUseFieldBuilders;
        }

        /**
         * The superclass clears the unknown fields, and the two fields go back to their defaults.
         */
        @Override
        public Builder clear() {
            super.clear();
            this.dialogId_ = "";
            this.groupId_ = 0;
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return ChatProto.internal_static_im_chat_GetDialogReq_descriptor;
        }

        @Override
        public GetDialogReq getDefaultInstanceForType() {
            return GetDialogReq.getDefaultInstance();
        }

        /**
         * Never throws for this type, because the built message's isInitialized always returns
         * true.
         */
        @Override
        public GetDialogReq build() {
            GetDialogReq result = buildPartial();
            if (result.isInitialized()) {
                return result;
            }
            throw AbstractMessage.Builder.newUninitializedMessageException(result);
        }

        /**
         * Copies the field references as they are, a ByteString-form dialog id included, so
         * building does no encoding.
         */
        @Override
        public GetDialogReq buildPartial() {
            GetDialogReq result = new GetDialogReq(this);
            result.dialogId_ = this.dialogId_;
            result.groupId_ = this.groupId_;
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

        /**
         * Sends a GetDialogReq to the typed merge; any other message goes through the superclass's
         * descriptor-based merge.
         */
        @Override
        public Builder mergeFrom(Message other) {
            if (other instanceof GetDialogReq) {
                return mergeFrom((GetDialogReq) other);
            }
            super.mergeFrom(other);
            return this;
        }

        /**
         * Overwrites only the fields that are non-default in other. If this builder holds groupId
         * 5 and other has 0, the 5 stays, so a merge cannot reset a field to "" or 0. Unknown
         * fields are merged in, and merging the default instance returns at once.
         */
        public Builder mergeFrom(GetDialogReq other) {
            if (other == GetDialogReq.getDefaultInstance()) {
                return this;
            }
            if (!other.getDialogId().isEmpty()) {
                // Copies the raw reference, keeping whichever form (String or ByteString) the
                // other message holds.
                this.dialogId_ = other.dialogId_;
                onChanged();
            }
            if (other.getGroupId() != 0) {
                setGroupId(other.getGroupId());
            }
            mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        /**
         * If parsing fails partway, the finally block still merges the fields read before the
         * error, then rethrows with any wrapped IOException unwrapped.
         */
        @Override
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            GetDialogReq parsedMessage = null;
            try {
                parsedMessage = (GetDialogReq) GetDialogReq.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (GetDialogReq) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        @Override
        public String getDialogId() {
            Object ref = this.dialogId_;
            if (ref instanceof String) {
                return (String) ref;
            }
            String s = ((ByteString) ref).toStringUtf8();
            this.dialogId_ = s;
            return s;
        }

        @Override
        public ByteString getDialogIdBytes() {
            Object ref = this.dialogId_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.dialogId_ = b;
            return b;
        }

        /**
         * Rejects null; an empty string is accepted but is then left out when written.
         */
        public Builder setDialogId(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.dialogId_ = value;
            onChanged();
            return this;
        }

        /**
         * The default instance's id is "", so this has the same effect as setting the empty
         * string.
         */
        public Builder clearDialogId() {
            this.dialogId_ = GetDialogReq.getDefaultInstance().getDialogId();
            onChanged();
            return this;
        }

        /**
         * Rejects bytes that are not valid UTF-8 before storing them, so getDialogId can always
         * decode the field.
         */
        public Builder setDialogIdBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.dialogId_ = value;
            onChanged();
            return this;
        }

        @Override
        public int getGroupId() {
            return this.groupId_;
        }

        /**
         * Zero is accepted but counts as unset: it is not written, and mergeFrom ignores it.
         */
        public Builder setGroupId(int value) {
            this.groupId_ = value;
            onChanged();
            return this;
        }

        public Builder clearGroupId() {
            this.groupId_ = 0;
            onChanged();
            return this;
        }

        /**
         * Uses the proto3 form of the superclass setter.
         */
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
