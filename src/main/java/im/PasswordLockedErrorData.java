/*
 * Holds one protobuf message with a single 64-bit cooldown field plus any unrecognised fields kept
 * from the wire. Bytes enter through the static parseFrom methods or the builder's stream merge,
 * which all reach the private stream constructor through PARSER. Values also enter through the
 * nested Builder, whose buildPartial copies cooldown into a new instance. Instances are never
 * modified after construction, so the serialized size and hash are computed once and cached. A
 * cooldown of 0 is the proto3 default: it is never written and is treated as absent when merging.
 */
package im;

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

public final class PasswordLockedErrorData extends GeneratedMessageV3 implements PasswordLockedErrorDataOrBuilder {
    public static final int COOLDOWN_FIELD_NUMBER = 1;
    /**
     * Shared empty instance with cooldown 0; newBuilder and toBuilder start from it, and the
     * builder's mergeFrom treats it as a no-op.
     */
    private static final PasswordLockedErrorData DEFAULT_INSTANCE;
    private static final Parser<PasswordLockedErrorData> PARSER;
    private static final long serialVersionUID = 0;
    private long cooldown_;
    /**
     * Cache for isInitialized: -1 means not yet computed, 1 means true.
     */
    private byte memoizedIsInitialized = -1;

    static {
        // The default instance must exist before any builder or parser call, because newBuilder()
        // starts from it.
        PasswordLockedErrorData passwordLockedErrorData = new PasswordLockedErrorData();
        DEFAULT_INSTANCE = passwordLockedErrorData;
        PARSER = new AbstractParser<PasswordLockedErrorData>() {
            // Every parse path ends here; the library's parseFrom wrappers then check
            // isInitialized on the result.
            public PasswordLockedErrorData parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new PasswordLockedErrorData(input, extensionRegistry);
            }
        };
    }

    private PasswordLockedErrorData(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    private PasswordLockedErrorData() {
        this.cooldown_ = 0;
    }

    private PasswordLockedErrorData(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        // A null registry fails fast here, before any bytes are read.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        boolean done = false;
        while (!done) {
            try {
                try {
                    int tag = input.readTag();
                    if (tag == 0) {
                        done = true;
                    } else if (tag != 8) {
                        // A false result ends the loop in the same way as tag 0 at the end of
                        // input.
                        if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                    } else {
                        // tag 8: field 1 (cooldown) as varint
                        this.cooldown_ = input.readInt64();
                    }
                } catch (InvalidProtocolBufferException e) {
                    // The exception carries this partly filled instance so that Builder.mergeFrom
                    // can keep what was read before the failure.
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e) {
                    // Plain I/O errors are wrapped so that callers only see
                    // InvalidProtocolBufferException, again with the partial message attached.
                    throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
                }
            } catch (Throwable t) {
                // The unknown fields are sealed on the failure path too, so the unfinished message
                // attached to the exception is in a usable state.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
                throw t;
            }
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return CacheData.internal_static_im_PasswordLockedErrorData_descriptor;
    }

    public static PasswordLockedErrorData parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer);
    }

    public static PasswordLockedErrorData parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer, extensionRegistryLite);
    }

    public static PasswordLockedErrorData parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString);
    }

    public static PasswordLockedErrorData parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString, extensionRegistryLite);
    }

    public static PasswordLockedErrorData parseFrom(CodedInputStream codedInputStream) throws IOException {
        // The stream overloads go through parseWithIOException so that an I/O failure reaches the
        // caller as IOException rather than wrapped inside a protocol error.
        return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream);
    }

    public static PasswordLockedErrorData parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream, extensionRegistryLite);
    }

    public static PasswordLockedErrorData parseFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream);
    }

    public static PasswordLockedErrorData parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream, extensionRegistryLite);
    }

    public static PasswordLockedErrorData parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(bytes);
    }

    public static PasswordLockedErrorData parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(bytes, extensionRegistryLite);
    }

    public static Parser<PasswordLockedErrorData> parser() {
        return PARSER;
    }

    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PasswordLockedErrorData)) {
            // For objects of another type the base-class comparison decides the result.
            return super.equals(obj);
        }
        PasswordLockedErrorData passwordLockedErrorData = (PasswordLockedErrorData) obj;
        // Two messages are equal only when their cooldown values match and their unknown fields
        // are equal.
        return (getCooldown() == passwordLockedErrorData.getCooldown() ? 1 : null) != null && this.unknownFields.equals(passwordLockedErrorData.unknownFields);
    }

    public PasswordLockedErrorData getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public long getCooldown() {
        return this.cooldown_;
    }

    public Parser<PasswordLockedErrorData> getParserForType() {
        return PARSER;
    }

    public int getSerializedSize() {
        // The cache starts at -1, so the size is computed on the first call and then reused; this
        // is sound only because the fields never change after construction.
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        int fieldsSize = 0;
        long cooldown = this.cooldown_;
        // Must skip zero in the same way as writeTo, or the reported size would not match the
        // written bytes.
        if (cooldown != 0) {
            // For example, cooldown 300 costs 3 bytes: 1 byte of tag and 2 bytes of varint. A
            // negative value always costs 11 bytes, because int64 encodes it as a 10-byte varint.
            fieldsSize = 0 + CodedOutputStream.computeInt64Size(1, cooldown);
        }
        int serializedSize = fieldsSize + this.unknownFields.getSerializedSize();
        this.memoizedSize = serializedSize;
        return serializedSize;
    }

    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    public int hashCode() {
        int cachedHash = this.memoizedHashCode;
        // 0 is the "not yet computed" marker, so a message whose hash really is 0 is rehashed on
        // every call.
        if (cachedHash != 0) {
            return cachedHash;
        }
        // Mixes the descriptor, the field number 1, the cooldown's hash and the unknown fields, so
        // equal messages as defined by equals get equal hashes.
        int hash = ((((((779 + getDescriptor().hashCode()) * 37) + 1) * 53) + Internal.hashLong(getCooldown())) * 29) + this.unknownFields.hashCode();
        this.memoizedHashCode = hash;
        return hash;
    }

    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return CacheData.internal_static_im_PasswordLockedErrorData_fieldAccessorTable.ensureFieldAccessorsInitialized(PasswordLockedErrorData.class, Builder.class);
    }

    /**
     * The message has no required fields, so this result is always true; the cache simply records
     * that.
     */
    public final boolean isInitialized() {
        byte initialized = this.memoizedIsInitialized;
        if (initialized == 1) {
            return true;
        }
        if (initialized == 0) {
            return false;
        }
        this.memoizedIsInitialized = 1;
        return true;
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(PasswordLockedErrorData passwordLockedErrorData) {
        // The merge copies cooldown only when it is nonzero, which gives the same result because
        // the default is also zero.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(passwordLockedErrorData);
    }

    public Builder toBuilder() {
        // Copying the default instance is skipped because a fresh builder already holds the same
        // values.
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
    }

    protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent builderParent) {
        return new Builder(builderParent);
    }

    public static PasswordLockedErrorData parseDelimitedFrom(InputStream inputStream) throws IOException {
        // Reads a varint length prefix first, then exactly that many bytes as the message.
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream);
    }

    public static PasswordLockedErrorData parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream, extensionRegistryLite);
    }

    public void writeTo(CodedOutputStream output) throws IOException {
        long cooldown = this.cooldown_;
        if (cooldown != 0) {
            // Field 1 as a varint, tag byte 8; the parsing constructor reads this same tag back.
            output.writeInt64(1, cooldown);
        }
        // Unknown fields are written after the known field, so unrecognised data survives a parse
        // and re-serialize round trip.
        this.unknownFields.writeTo(output);
    }

    /**
     * Mutable counterpart used to build new instances; it holds its own cooldown until
     * buildPartial copies it into a new message.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements PasswordLockedErrorDataOrBuilder {
        private long cooldown_;

        public static final Descriptors.Descriptor getDescriptor() {
            return CacheData.internal_static_im_PasswordLockedErrorData_descriptor;
        }

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent builderParent) {
            super(builderParent);
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
            }
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return CacheData.internal_static_im_PasswordLockedErrorData_fieldAccessorTable.ensureFieldAccessorsInitialized(PasswordLockedErrorData.class, Builder.class);
        }

        public Builder clear() {
            // The base-class clear also drops any unknown fields the builder has gathered.
            super.clear();
            this.cooldown_ = 0;
            return this;
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return CacheData.internal_static_im_PasswordLockedErrorData_descriptor;
        }

        public PasswordLockedErrorData getDefaultInstanceForType() {
            return PasswordLockedErrorData.getDefaultInstance();
        }

        public PasswordLockedErrorData build() {
            PasswordLockedErrorData buildPartial = buildPartial();
            // The check can only pass here, since isInitialized is always true for this message.
            if (buildPartial.isInitialized()) {
                return buildPartial;
            }
            throw newUninitializedMessageException(buildPartial);
        }

        public PasswordLockedErrorData buildPartial() {
            // The base constructor takes the builder's unknown fields; the cooldown has to be
            // copied separately on the next line.
            PasswordLockedErrorData passwordLockedErrorData = new PasswordLockedErrorData(this);
            passwordLockedErrorData.cooldown_ = this.cooldown_;
            // Notifies the base class that the builder has been built.
            onBuilt();
            return passwordLockedErrorData;
        }

        public Builder clone() {
            return super.clone();
        }

        public Builder setField(Descriptors.FieldDescriptor fieldDescriptor, Object obj) {
            return super.setField(fieldDescriptor, obj);
        }

        public Builder clearField(Descriptors.FieldDescriptor fieldDescriptor) {
            return super.clearField(fieldDescriptor);
        }

        public Builder clearOneof(Descriptors.OneofDescriptor oneofDescriptor) {
            return super.clearOneof(oneofDescriptor);
        }

        public Builder setRepeatedField(Descriptors.FieldDescriptor fieldDescriptor, int index, Object obj) {
            return super.setRepeatedField(fieldDescriptor, index, obj);
        }

        public Builder addRepeatedField(Descriptors.FieldDescriptor fieldDescriptor, Object obj) {
            return super.addRepeatedField(fieldDescriptor, obj);
        }

        public Builder mergeFrom(Message message) {
            // Messages of the same type take the typed path below; any other message is merged
            // field by field through its descriptor.
            if (message instanceof PasswordLockedErrorData) {
                return mergeFrom((PasswordLockedErrorData) message);
            }
            super.mergeFrom(message);
            return this;
        }

        public Builder mergeFrom(PasswordLockedErrorData passwordLockedErrorData) {
            // Compared by identity: merging the shared default instance leaves the builder
            // unchanged.
            if (passwordLockedErrorData == PasswordLockedErrorData.getDefaultInstance()) {
                return this;
            }
            // A zero cooldown counts as unset, so merging a message with cooldown 0 keeps the
            // builder's current value instead of clearing it.
            if (passwordLockedErrorData.getCooldown() != 0) {
                setCooldown(passwordLockedErrorData.getCooldown());
            }
            mergeUnknownFields(passwordLockedErrorData.unknownFields);
            onChanged();
            return this;
        }

        public final boolean isInitialized() {
            return true;
        }

        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            PasswordLockedErrorData parsedMessage = null;
            try {
                // Parses a whole message first and merges it afterwards, instead of writing into
                // the builder while reading.
                parsedMessage = PasswordLockedErrorData.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // keep whatever was read before the failure
                parsedMessage = (PasswordLockedErrorData) e.getUnfinishedMessage();
                // Rethrown as the underlying IOException when the failure came from the stream;
                // the finally block still merges the partial message first.
                throw e.unwrapIOException();
            } finally {
                // The partial message may be null if the failure happened before any message
                // object existed.
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        public long getCooldown() {
            return this.cooldown_;
        }

        public Builder setCooldown(long value) {
            // Any long is accepted; a value of 0 will not be serialized and reads back as the
            // default.
            this.cooldown_ = value;
            onChanged();
            return this;
        }

        public Builder clearCooldown() {
            this.cooldown_ = 0;
            onChanged();
            return this;
        }

        public final Builder setUnknownFields(UnknownFieldSet unknownFieldSet) {
            // Uses the proto3 form of the setter from the base class.
            return super.setUnknownFieldsProto3(unknownFieldSet);
        }

        public final Builder mergeUnknownFields(UnknownFieldSet unknownFieldSet) {
            return super.mergeUnknownFields(unknownFieldSet);
        }
    }

    public static PasswordLockedErrorData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
