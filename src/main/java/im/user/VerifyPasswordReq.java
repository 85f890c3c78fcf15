/*
 * Holds one UTF-8 string field, number 1, as an immutable protobuf message with a mutable Builder,
 * and converts it to and from the protobuf wire format. Every parse path runs through PARSER into
 * the stream constructor, which reads tags until end of input, keeps unrecognised fields, and
 * attaches the partly read message to any failure; Builder.mergeFrom reuses that path. The
 * password_ slot in both classes holds either a String or a ByteString, and each getter swaps it
 * to the form last asked for. Serialized size and hash code are computed on first use and then
 * reused, which relies on the message never changing after it is built.
 */
package im.user;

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

public final class VerifyPasswordReq extends GeneratedMessageV3 implements
        VerifyPasswordReqOrBuilder {

    public static final int PASSWORD_FIELD_NUMBER = 1;
    private static final long serialVersionUID = 0L;
    /**
     * Shared empty message created in the static block; toBuilder and Builder.mergeFrom compare
     * against it by identity to skip work.
     */
    private static final VerifyPasswordReq DEFAULT_INSTANCE;
    /**
     * Every parseFrom and parseDelimitedFrom overload and Builder.mergeFrom go through this
     * parser, which builds the message straight from the stream constructor without an
     * isInitialized check.
     */
    private static final Parser<VerifyPasswordReq> PARSER = new AbstractParser<VerifyPasswordReq>() {
        @Override
        public VerifyPasswordReq parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new VerifyPasswordReq(input, extensionRegistry);
        }
    };

    static {
        DEFAULT_INSTANCE = new VerifyPasswordReq();
    }

    /**
     * Holds either a String or a UTF-8 ByteString of the same text; volatile so a conversion
     * cached by one thread's getter is seen by others, and since both forms carry the same text
     * the swap never changes equals or hashCode.
     */
    private volatile Object password_;
    /**
     * -1 means not yet checked, 1 true, 0 false; isInitialized below only ever stores 1, since
     * there is nothing it has to verify.
     */
    private byte memoizedIsInitialized = -(1);

    private VerifyPasswordReq(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * The empty string is the proto3 default, so an unset field reads back as empty rather than
     * null.
     */
    private VerifyPasswordReq() {
        password_ = "";
    }

    private VerifyPasswordReq(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        // A null registry is rejected up front, before any bytes are read.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }

        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // readTag returns 0 at end of input, which ends the loop through case 0.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // Tag 10 is field number 1 shifted left three bits (8) plus wire type 2 for
                    // length-delimited data; readStringRequireUtf8 throws if the bytes are not
                    // valid UTF-8.
                    case 10:
                        String s = input.readStringRequireUtf8();

                        // If field 1 appears more than once in the input, each occurrence
                        // overwrites the last, so the final value wins.
                        password_ = s;
                        break;
                    default:
                        // Any other tag is stored in unknownFields so it is written back out by
                        // writeTo; a false return, such as for an end-group tag, also stops the
                        // loop.
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly filled message travels with the exception so Builder.mergeFrom can still
            // merge whatever was read before the error.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Other I/O failures are wrapped into the protobuf exception type so callers handle a
            // single exception type and still get the unfinished message.
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Runs on both success and failure, so even an unfinished message carries the unknown
            // fields read so far.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static VerifyPasswordReq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        return BlockUserReqDescriptors.internal_static_im_user_VerifyPasswordReq_descriptor;
    }

    public static VerifyPasswordReq.Builder newBuilder() {
        // Because toBuilder checks for DEFAULT_INSTANCE, this returns a fresh empty Builder
        // without a merge.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static VerifyPasswordReq.Builder newBuilder(VerifyPasswordReq prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static VerifyPasswordReq parseDelimitedFrom(InputStream input) throws IOException {
        // Reads a varint length prefix and then exactly that many bytes, so several messages can
        // follow one another on the same stream.
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static VerifyPasswordReq parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static VerifyPasswordReq parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static VerifyPasswordReq parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static VerifyPasswordReq parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static VerifyPasswordReq parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static VerifyPasswordReq parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static VerifyPasswordReq parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static VerifyPasswordReq parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static VerifyPasswordReq parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static VerifyPasswordReq parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static VerifyPasswordReq parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static Parser<VerifyPasswordReq> parser() {
        return PARSER;
    }

    @Override
    public VerifyPasswordReq getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public Parser<VerifyPasswordReq> getParserForType() {
        return PARSER;
    }

    @Override
    public String getPassword() {
        // A parsed message holds the raw ByteString; the first call decodes it and caches the
        // String so later calls skip decoding.
        Object ref = password_;
        if (!(ref instanceof String)) {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            password_ = s;
            return s;
        } else {
            return (String) ref;
        }
    }

    @Override
    public ByteString getPasswordBytes() {
        Object ref = password_;
        // Encodes the String to UTF-8 once and caches the bytes, so writeTo and getSerializedSize,
        // which both call this, avoid re-encoding on every serialization.
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8((String) ref);
            password_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize of -1 means not yet computed; the message is immutable, so the first result
        // stays valid.
        int size = memoizedSize;
        if (size != -(1)) return size;

        size = 0;
        // An empty string is left off the wire, so it adds zero bytes; a 5-character ASCII
        // password adds 1 tag byte, 1 length byte and 5 data bytes, 7 in all.
        if (!getPasswordBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(1, password_);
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
        // 0 marks not computed, so a hash that happens to come out as 0 is simply recomputed on
        // each call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Folds in the descriptor, field number, value and unknown fields with separate
        // multipliers, covering the same data equals compares so equal messages hash alike.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + PASSWORD_FIELD_NUMBER;
        hash = (53 * hash) + getPassword().hashCode();
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable
    internalGetFieldAccessorTable() {
        return BlockUserReqDescriptors.internal_static_im_user_VerifyPasswordReq_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        VerifyPasswordReq.class, VerifyPasswordReq.Builder.class);
    }

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // No required fields exist, so the first check always succeeds and is cached as 1.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public VerifyPasswordReq.Builder newBuilderForType() {
        return newBuilder();
    }

    @Override
    protected VerifyPasswordReq.Builder newBuilderForType(
            GeneratedMessageV3.BuilderParent parent) {
        VerifyPasswordReq.Builder builder = new VerifyPasswordReq.Builder(parent);
        return builder;
    }

    @Override
    public VerifyPasswordReq.Builder toBuilder() {
        // The default instance has nothing to copy, so it gets a plain new Builder; any other
        // message is merged into one.
        return this == DEFAULT_INSTANCE
                ? new VerifyPasswordReq.Builder() : new VerifyPasswordReq.Builder().mergeFrom(
                this);
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Skips the field when empty, using the same test as getSerializedSize, so the two always
        // agree on the byte count.
        if (!getPasswordBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, password_);
        }
        unknownFields.writeTo(output);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof VerifyPasswordReq)) {
            // Objects of other types fall back to the base class comparison.
            return super.equals(obj);
        }
        VerifyPasswordReq other = (VerifyPasswordReq) obj;

        if (!getPassword()
                .equals(other.getPassword())) return false;
        if (!unknownFields.equals(other.unknownFields)) return false;
        return true;
    }

    /**
     * Mutable counterpart of the message; buildPartial hands its password_ to a new message, and
     * its getters use the same String-or-ByteString caching.
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<VerifyPasswordReq.Builder> implements
            VerifyPasswordReqOrBuilder {

        /**
         * Starts at the same empty-string default as the message.
         */
        private Object password_ = "";

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            return BlockUserReqDescriptors.internal_static_im_user_VerifyPasswordReq_descriptor;
        }

        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
            }
        }

        @Override
        public VerifyPasswordReq.Builder addRepeatedField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.addRepeatedField(field, value);
        }

        @Override
        public VerifyPasswordReq build() {
            // isInitialized on the message always returns true here, so build never throws and
            // returns the same result as buildPartial.
            VerifyPasswordReq result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public VerifyPasswordReq buildPartial() {
            VerifyPasswordReq result = new VerifyPasswordReq(this);

            // Passes the current String or ByteString reference along; both types are immutable,
            // so later builder changes cannot reach the built message.
            result.password_ = password_;

            // Tells the base class the builder has produced a message, before it is returned.
            onBuilt();

            return result;
        }

        @Override
        public VerifyPasswordReq.Builder clear() {
            super.clear();
            password_ = "";

            return this;
        }

        @Override
        public VerifyPasswordReq.Builder clearField(
                Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        @Override
        public VerifyPasswordReq.Builder clearOneof(
                Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @Override
        public VerifyPasswordReq.Builder clone() {
            return super.clone();
        }

        public VerifyPasswordReq.Builder clearPassword() {

            // Resets to the default instance's value, which is the empty string.
            password_ = getDefaultInstance().getPassword();
            onChanged();
            return this;
        }

        @Override
        public VerifyPasswordReq getDefaultInstanceForType() {
            return VerifyPasswordReq.getDefaultInstance();
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return BlockUserReqDescriptors.internal_static_im_user_VerifyPasswordReq_descriptor;
        }

        @Override
        public String getPassword() {
            Object ref = password_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                password_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        @Override
        public ByteString getPasswordBytes() {
            Object ref = password_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8((String) ref);
                password_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
            return BlockUserReqDescriptors.internal_static_im_user_VerifyPasswordReq_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            VerifyPasswordReq.class, VerifyPasswordReq.Builder.class);
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public VerifyPasswordReq.Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            VerifyPasswordReq parsedMessage = null;
            try {
                // Parses a complete message first and merges it only afterwards, in the finally
                // block.
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // On a parse error the partly read message is taken from the exception, merged in
                // the finally block, and the underlying IOException is rethrown.
                parsedMessage = (VerifyPasswordReq) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        @Override
        public VerifyPasswordReq.Builder mergeFrom(Message other) {
            if (other instanceof VerifyPasswordReq) {
                // A message of this exact type takes the typed merge; other Message types go
                // through the base class's field-by-field merge.
                return mergeFrom((VerifyPasswordReq) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public VerifyPasswordReq.Builder mergeFrom(VerifyPasswordReq other) {
            // Merging the default instance changes nothing, so it returns early without even
            // calling onChanged.
            if (other == VerifyPasswordReq.getDefaultInstance()) {
                return this;
            }
            // An empty password in other never overwrites a value already set in this builder,
            // matching proto3 merge rules for scalar fields.
            if (!other.getPassword()
                    .isEmpty()) {
                // Copies the raw slot rather than calling getPassword, keeping whichever form
                // other has already cached.
                password_ = other.password_;
                onChanged();
            }
            // Unknown fields from other are merged in, not replaced, so fields gathered from
            // earlier merges are kept.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final VerifyPasswordReq.Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

        @Override
        public final VerifyPasswordReq.Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Routes through the base class's proto3 variant of setUnknownFields.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        public VerifyPasswordReq.Builder setPassword(
                String value) {
            // Null is rejected; use clearPassword to return to the empty default.
            if (value == null) {
                throw new NullPointerException();
            }

            password_ = value;
            onChanged();
            return this;
        }

        public VerifyPasswordReq.Builder setPasswordBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Rejects bytes that are not valid UTF-8, so getPassword can always decode what was
            // stored.
            checkByteStringIsUtf8(value);

            password_ = value;
            onChanged();
            return this;
        }

        @Override
        public VerifyPasswordReq.Builder setField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.setField(field, value);
        }

        @Override
        public VerifyPasswordReq.Builder setRepeatedField(
                Descriptors.FieldDescriptor field,
                int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }
    }
}
