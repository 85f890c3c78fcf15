/*
 * Models a protocol-buffers request with three fields: a dialog id string (field 1), an int64
 * "after" value (field 2) and a group flag (field 3). Instances come from one of two paths. The
 * stream constructor behind PARSER builds a message while reading bytes. A Builder collects values
 * through its setters, and build or buildPartial copies them into a new message. The dialog id is
 * stored as either a String or a UTF-8 ByteString and is converted on demand, caching whichever
 * form was asked for last. Fields at their default value are left out of the output, unknown
 * fields read from input are written back out, and size and hash are cached once computed.
 */
package im.chat;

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
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class GetFirstMessageAfterReq extends GeneratedMessageV3 implements GetFirstMessageAfterReqOrBuilder {
    /**
     * Tag bytes are built as (number << 3) | wire type. Dialog id is number 1 with
     * length-delimited type 2, giving 10. After is number 2 with varint type 0, giving 16. The
     * group flag is number 3 with type 0, giving 24. The parsing constructor matches exactly these
     * tags.
     */
    public static final int AFTER_FIELD_NUMBER = 2;
    public static final int DIALOG_ID_FIELD_NUMBER = 1;
    public static final int FOR_GROUP_FIELD_NUMBER = 3;
    private static final long serialVersionUID = 0;
    /**
     * All-default message shared by every caller; newBuilder starts from it, and mergeFrom returns
     * at once when handed it.
     */
    private static final GetFirstMessageAfterReq DEFAULT_INSTANCE = new GetFirstMessageAfterReq();
    /**
     * Every parse entry point goes through this parser, which builds a new message with the stream
     * constructor; parsePartialFrom does not check initialization itself.
     */
    private static final Parser<GetFirstMessageAfterReq> PARSER = new AbstractParser<GetFirstMessageAfterReq>() {
        @Override
        public GetFirstMessageAfterReq parsePartialFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return new GetFirstMessageAfterReq(codedInputStream, extensionRegistryLite);
        }
    };
    private long after_;
    /**
     * Holds either a String or a ByteString; the getters swap it to the form they return, and
     * volatile makes that swapped reference visible to other threads.
     */
    private volatile Object dialogId_;
    private boolean forGroup_;
    /**
     * Tri-state cache for isInitialized: -1 means not yet computed, 1 means true and 0 means
     * false.
     */
    private byte memoizedIsInitialized;

    /**
     * Only the superclass state and the cache marker are set here; buildPartial assigns the three
     * field values right after this constructor returns.
     */
    private GetFirstMessageAfterReq(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.memoizedIsInitialized = -1;
    }

    private GetFirstMessageAfterReq() {
        this.dialogId_ = "";
        this.memoizedIsInitialized = -1;
        this.after_ = 0;
        this.forGroup_ = false;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Reads tags until tag 0 (end of input) or until parseUnknownFieldProto3 returns false. When a
     * field appears more than once, the later value overwrites the earlier one. Tags other than
     * 10, 16 and 24 are kept in unknownFields so they survive a later writeTo.
     */
    private GetFirstMessageAfterReq(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        // Dereferences the registry so that a null argument fails with NullPointerException before
        // any input is read.
        extensionRegistry.getClass();
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        boolean done = false;
        while (!done) {
            try {
                try {
                    int tag = input.readTag();
                    if (tag != 0) {
                        if (tag == 10) {
                            // Rejects a dialog id whose bytes are not valid UTF-8, so the stored
                            // value always decodes cleanly.
                            this.dialogId_ = input.readStringRequireUtf8();
                            continue;
                        }
                        if (tag == 16) {
                            this.after_ = input.readInt64();
                            continue;
                        }
                        if (tag == 24) {
                            this.forGroup_ = input.readBool();
                            continue;
                        }
                        if (parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                            continue;
                        }
                    }
                    done = true;
                } catch (InvalidProtocolBufferException e) {
                    // Attaches the partly filled message so that callers such as Builder.mergeFrom
                    // can keep the fields read before the error.
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e2) {
                    throw new InvalidProtocolBufferException(e2).setUnfinishedMessage(this);
                }
            } catch (Throwable th) {
                // Unknown fields are finalized on the failure path too, so the unfinished message
                // attached to the exception is consistent.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
                throw th;
            }
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return ChatProto.internal_static_im_chat_GetFirstMessageAfterReq_descriptor;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return ChatProto.internal_static_im_chat_GetFirstMessageAfterReq_fieldAccessorTable.ensureFieldAccessorsInitialized(GetFirstMessageAfterReq.class, Builder.class);
    }

    @Override
    public String getDialogId() {
        Object obj = this.dialogId_;
        if (obj instanceof String) {
            return (String) obj;
        }
        String s = ((ByteString) obj).toStringUtf8();
        this.dialogId_ = s;
        return s;
    }

    @Override
    public ByteString getDialogIdBytes() {
        Object obj = this.dialogId_;
        if (obj instanceof String) {
            ByteString bytes = ByteString.copyFromUtf8((String) obj);
            this.dialogId_ = bytes;
            return bytes;
        }
        return (ByteString) obj;
    }

    @Override
    public long getAfter() {
        return this.after_;
    }

    @Override
    public boolean getForGroup() {
        return this.forGroup_;
    }

    @Override
    public final boolean isInitialized() {
        // This message declares no required fields, so the first computation always stores 1 and
        // later calls return true from the cache.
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
    public void writeTo(CodedOutputStream output) throws IOException {
        // Fields at their default are skipped. For example, a message with dialog id "x", after 0
        // and group flag false writes three bytes: tag 10, length 1 and the byte for 'x'.
        if (!getDialogIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, this.dialogId_);
        }
        long j = this.after_;
        if (j != 0) {
            output.writeInt64(2, j);
        }
        boolean z = this.forGroup_;
        if (z) {
            output.writeBool(3, z);
        }
        // Unknown fields are written after the known ones, so data from fields this type doesn't
        // declare is passed through unchanged.
        this.unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // A value of -1 means not yet computed. Caching holds because field contents don't change
        // after construction; only the dialog id's representation may switch.
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        int size2 = 0;
        if (!getDialogIdBytes().isEmpty()) {
            size2 = 0 + GeneratedMessageV3.computeStringSize(1, this.dialogId_);
        }
        long j = this.after_;
        if (j != 0) {
            size2 += CodedOutputStream.computeInt64Size(2, j);
        }
        boolean z = this.forGroup_;
        if (z) {
            size2 += CodedOutputStream.computeBoolSize(3, z);
        }
        int serializedSize = size2 + this.unknownFields.getSerializedSize();
        this.memoizedSize = serializedSize;
        return serializedSize;
    }

    @Override
    public boolean equals(Object obj) {
        boolean superEquals;
        if (obj == this) {
            return true;
        }
        if (obj instanceof GetFirstMessageAfterReq) {
            GetFirstMessageAfterReq other = (GetFirstMessageAfterReq) obj;
            // Compares decoded dialog strings, so two messages are equal even when one caches a
            // String and the other a ByteString for the same text.
            if (getDialogId().equals(other.getDialogId()) && getAfter() == other.getAfter() && getForGroup() == other.getForGroup()) {
                superEquals = true;
            } else {
                superEquals = false;
            }
            return superEquals && this.unknownFields.equals(other.unknownFields);
        }
        // Objects of any other type fall back to the superclass comparison.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        int i = this.memoizedHashCode;
        if (i != 0) {
            return i;
        }
        // Mixes the descriptor, then each field number with its value, then unknown fields. The
        // cached value 0 means not computed, so a hash that genuinely works out to 0 is recomputed
        // on every call.
        int hash = (779 + getDescriptor().hashCode()) * 37;
        int result = ((((hash + 1) * 53) + getDialogId().hashCode()) * 37) + 2;
        int result2 = ((((((result * 53) + Internal.hashLong(getAfter())) * 37) + 3) * 53) + Internal.hashBoolean(getForGroup())) * 29 + this.unknownFields.hashCode();
        this.memoizedHashCode = result2;
        return result2;
    }

    public static GetFirstMessageAfterReq parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static GetFirstMessageAfterReq parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static GetFirstMessageAfterReq parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static GetFirstMessageAfterReq parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static GetFirstMessageAfterReq parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static GetFirstMessageAfterReq parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static GetFirstMessageAfterReq parseFrom(InputStream input) throws IOException {
        // The stream variants report read failures as IOException rather than only
        // InvalidProtocolBufferException.
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static GetFirstMessageAfterReq parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static GetFirstMessageAfterReq parseDelimitedFrom(InputStream input) throws IOException {
        // Reads a varint length prefix first and parses only that many bytes, which allows several
        // messages to sit back to back in one stream.
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static GetFirstMessageAfterReq parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static GetFirstMessageAfterReq parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static GetFirstMessageAfterReq parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        // Because the default instance's toBuilder returns a plain new Builder, this yields a
        // builder with every field at its default.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(GetFirstMessageAfterReq prototype) {
        // Copies only the prototype's non-default fields onto a fresh builder, following
        // mergeFrom's rules.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        if (this == DEFAULT_INSTANCE) {
            return new Builder();
        }
        return new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
    }

    public static GetFirstMessageAfterReq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<GetFirstMessageAfterReq> parser() {
        return PARSER;
    }

    @Override
    public Parser<GetFirstMessageAfterReq> getParserForType() {
        return PARSER;
    }

    @Override
    public GetFirstMessageAfterReq getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Mutable counterpart with the same three fields. build copies their current values into a new
     * message, so later setter calls don't affect messages already built.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements GetFirstMessageAfterReqOrBuilder {
        private long after_;
        private Object dialogId_;
        private boolean forGroup_;

        public static final Descriptors.Descriptor getDescriptor() {
            return ChatProto.internal_static_im_chat_GetFirstMessageAfterReq_descriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return ChatProto.internal_static_im_chat_GetFirstMessageAfterReq_fieldAccessorTable.ensureFieldAccessorsInitialized(GetFirstMessageAfterReq.class, Builder.class);
        }

        private Builder() {
            this.dialogId_ = "";
            maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.dialogId_ = "";
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
            }
        }

        /**
         * Resets the fields to the same defaults that the no-argument message constructor uses;
         * the superclass call handles inherited state.
         */
        public Builder clear() {
            super.clear();
            this.dialogId_ = "";
            this.after_ = 0L;
            this.forGroup_ = false;
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return ChatProto.internal_static_im_chat_GetFirstMessageAfterReq_descriptor;
        }

        @Override
        public GetFirstMessageAfterReq getDefaultInstanceForType() {
            return GetFirstMessageAfterReq.getDefaultInstance();
        }

        public GetFirstMessageAfterReq build() {
            GetFirstMessageAfterReq result = buildPartial();
            if (result.isInitialized()) {
                return result;
            }
            // In practice this branch is never taken, because isInitialized always returns true.
            throw newUninitializedMessageException((Message) result);
        }

        public GetFirstMessageAfterReq buildPartial() {
            GetFirstMessageAfterReq result = new GetFirstMessageAfterReq(this);
            // The dialog id is handed over in whatever form the builder currently caches, without
            // conversion.
            result.dialogId_ = this.dialogId_;
            result.after_ = this.after_;
            result.forGroup_ = this.forGroup_;
            onBuilt();
            return result;
        }

        public Builder clone() {
            return (Builder) super.clone();
        }

        public Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder) super.setField(field, value);
        }

        public Builder clearField(Descriptors.FieldDescriptor field) {
            return (Builder) super.clearField(field);
        }

        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return (Builder) super.clearOneof(oneof);
        }

        public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return (Builder) super.setRepeatedField(field, index, value);
        }

        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder) super.addRepeatedField(field, value);
        }

        public Builder mergeFrom(Message other) {
            // A message of this same type goes to the typed merge; any other message is merged
            // reflectively by the superclass.
            if (other instanceof GetFirstMessageAfterReq) {
                return mergeFrom((GetFirstMessageAfterReq) other);
            }
            super.mergeFrom(other);
            return this;
        }

        /**
         * Only non-default values in other overwrite this builder, so merging cannot reset a
         * field. For example, if this builder has after 5 and other has after 0, after stays 5.
         * Likewise, a true group flag cannot become false through a merge.
         */
        public Builder mergeFrom(GetFirstMessageAfterReq other) {
            if (other == GetFirstMessageAfterReq.getDefaultInstance()) {
                return this;
            }
            if (!other.getDialogId().isEmpty()) {
                // Copies the raw stored form, skipping a UTF-8 decode or encode.
                this.dialogId_ = other.dialogId_;
                onChanged();
            }
            if (other.getAfter() != 0) {
                setAfter(other.getAfter());
            }
            if (other.getForGroup()) {
                setForGroup(other.getForGroup());
            }
            mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        public final boolean isInitialized() {
            return true;
        }

        /**
         * If parsing fails, the fields read before the error are merged from the unfinished
         * message and then the underlying IOException is rethrown. On success, the whole parsed
         * message is merged.
         */
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            GetFirstMessageAfterReq parsedMessage = null;
            GetFirstMessageAfterReq result;
            try {
                try {
                    result = GetFirstMessageAfterReq.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (GetFirstMessageAfterReq) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                }
            } catch (Throwable th) {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
                throw th;
            }
            if (result != null) {
                mergeFrom(result);
            }
            return this;
        }

        @Override
        public String getDialogId() {
            Object ref = this.dialogId_;
            // Same lazy conversion as the message getter: a cached ByteString is decoded once and
            // replaced by the String.
            if (!(ref instanceof String)) {
                String s = ((ByteString) ref).toStringUtf8();
                this.dialogId_ = s;
                return s;
            }
            return (String) ref;
        }

        @Override
        public ByteString getDialogIdBytes() {
            Object ref = this.dialogId_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.dialogId_ = b;
                return b;
            }
            return (ByteString) ref;
        }

        /**
         * Null is rejected with NullPointerException. An empty string is accepted but equals the
         * default, so it is not written on serialization.
         */
        public Builder setDialogId(String value) {
            if (value != null) {
                this.dialogId_ = value;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        public Builder clearDialogId() {
            // Restores the default empty string taken from the default instance.
            this.dialogId_ = GetFirstMessageAfterReq.getDefaultInstance().getDialogId();
            onChanged();
            return this;
        }

        /**
         * checkByteStringIsUtf8 throws IllegalArgumentException for invalid UTF-8, which keeps the
         * later String conversion lossless.
         */
        public Builder setDialogIdBytes(ByteString value) {
            if (value != null) {
                AbstractMessageLite.checkByteStringIsUtf8(value);
                this.dialogId_ = value;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        @Override
        public long getAfter() {
            return this.after_;
        }

        /**
         * Accepts any long. Zero counts as unset and is not serialized, while a negative value
         * encodes as a ten-byte varint.
         */
        public Builder setAfter(long value) {
            this.after_ = value;
            onChanged();
            return this;
        }

        public Builder clearAfter() {
            this.after_ = 0L;
            onChanged();
            return this;
        }

        @Override
        public boolean getForGroup() {
            return this.forGroup_;
        }

        /**
         * Setting false is indistinguishable from clearing, because false is never written.
         */
        public Builder setForGroup(boolean value) {
            this.forGroup_ = value;
            onChanged();
            return this;
        }

        public Builder clearForGroup() {
            this.forGroup_ = false;
            onChanged();
            return this;
        }

        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            // Replaces the builder's unknown fields wholesale, whereas mergeUnknownFields below
            // combines them with the existing ones.
            return (Builder) super.setUnknownFieldsProto3(unknownFields);
        }

        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder) super.mergeUnknownFields(unknownFields);
        }
    }
}
