/*
 * Holds a reply with a single boolean, valid, stored as protobuf field 1. Callers build it through
 * the nested Builder, whose buildPartial copies valid_ into a new message, or parse it through
 * PARSER, which calls the private stream constructor. Both serialization and size computation skip
 * the field when it is false, so a false reply encodes to no bytes beyond any unknown fields. The
 * descriptor and reflection accessor table come from BlockUserReqDescriptors, and the serialized
 * size and hash are cached on the instance after their first computation.
 */
package im.user;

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

public final class VerifyPasswordResp extends GeneratedMessageV3 implements
        VerifyPasswordRespOrBuilder {
    /**
     * Shared empty message with valid false; toBuilder and the typed mergeFrom compare against it
     * by identity to skip copying.
     */
    private static final VerifyPasswordResp DEFAULT_INSTANCE;
    /**
     * Every parse entry point goes through this parser, which runs the stream constructor and so
     * keeps unknown fields.
     */
    private static final Parser<VerifyPasswordResp> PARSER;
    public static final int VALID_FIELD_NUMBER = 1;
    private static final long serialVersionUID = 0;
    /**
     * Tri-state cache for isInitialized: -1 not yet checked, 1 true, 0 false; both constructors
     * start it at -1.
     */
    private byte memoizedIsInitialized;
    /**
     * False is the proto3 default and is never written to the wire, so a parsed message without
     * field 1 reads back as false.
     */
    private boolean valid_;

    /**
     * Mutable staging copy of the message; each setter calls onChanged so a parent builder, if
     * any, learns of the edit.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements VerifyPasswordRespOrBuilder {
        private boolean valid_;

        public static final Descriptors.Descriptor getDescriptor() {
            return BlockUserReqDescriptors.internal_static_im_user_VerifyPasswordResp_descriptor;
        }

        /**
         * The branch is empty because this message has no sub-message fields needing field
         * builders.
         */
        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
            }
        }

        public Builder clearValid() {
            this.valid_ = false;
            onChanged();
            return this;
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return getDescriptor();
        }

        public boolean getValid() {
            return this.valid_;
        }

        /**
         * Binds reflective field access to this message and Builder class;
         * ensureFieldAccessorsInitialized sets up the table on first use.
         */
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return BlockUserReqDescriptors.internal_static_im_user_VerifyPasswordResp_fieldAccessorTable.ensureFieldAccessorsInitialized(VerifyPasswordResp.class,
                    Builder.class);
        }

        public final boolean isInitialized() {
            return true;
        }

        public Builder setValid(boolean value) {
            this.valid_ = value;
            onChanged();
            return this;
        }

        private Builder(BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder) super.addRepeatedField(field, value);
        }

        /**
         * Because isInitialized on this type only ever returns true, the exception below is not
         * reached here.
         */
        public VerifyPasswordResp build() {
            VerifyPasswordResp result = buildPartial();
            if (result.isInitialized()) {
                return result;
            }
            throw newUninitializedMessageException(result);
        }

        /**
         * Creates the message through the builder constructor, then copies the one field; the
         * builder stays usable afterwards.
         */
        public VerifyPasswordResp buildPartial() {
            VerifyPasswordResp result = new VerifyPasswordResp((Builder) this);
            result.valid_ = this.valid_;
            onBuilt();
            return result;
        }

        public Builder clearField(Descriptors.FieldDescriptor field) {
            return (Builder) super.clearField(field);
        }

        public VerifyPasswordResp getDefaultInstanceForType() {
            return VerifyPasswordResp.getDefaultInstance();
        }

        public Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder) super.setField(field, value);
        }

        public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return (Builder) super.setRepeatedField(field, index, value);
        }

        /**
         * Uses the proto3 variant of unknown-field handling from the base builder.
         */
        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder) super.setUnknownFieldsProto3(unknownFields);
        }

        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return (Builder) super.clearOneof(oneof);
        }

        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder) super.mergeUnknownFields(unknownFields);
        }

        /**
         * Used by toBuilder; starts with valid false.
         */
        private Builder() {
            maybeForceBuilderInitialization();
        }

        /**
         * Base clear resets unknown fields; valid_ is reset here since the base class does not
         * know the field.
         */
        public Builder clear() {
            super.clear();
            this.valid_ = false;
            return this;
        }

        public Builder clone() {
            return (Builder) super.clone();
        }

        /**
         * Same-type messages take the typed path below; any other message falls back to
         * descriptor-driven merging in the base class.
         */
        public Builder mergeFrom(Message other) {
            if (other instanceof VerifyPasswordResp) {
                return mergeFrom((VerifyPasswordResp) other);
            }
            super.mergeFrom(other);
            return this;
        }

        /**
         * Only a true value is copied, so merging a false message never clears a true already in
         * the builder: builder valid=true merged with valid=false stays true. Unknown fields from
         * other are appended.
         */
        public Builder mergeFrom(VerifyPasswordResp other) {
            if (other == VerifyPasswordResp.getDefaultInstance()) {
                return this;
            }
            if (other.getValid()) {
                setValid(other.getValid());
            }
            mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        /**
         * Parses a whole message from the stream and merges it into this builder.
         */
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            VerifyPasswordResp parsedMessage = null;
            try {
                parsedMessage = VerifyPasswordResp.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // keep whatever was read before the failure
                parsedMessage = (VerifyPasswordResp) e.getUnfinishedMessage();
                // Rethrows the underlying IOException when the parse failure wrapped one,
                // otherwise the protobuf exception itself.
                throw e.unwrapIOException();
            } finally {
                // Runs on success and on failure, so a partially read message is merged before the
                // exception leaves; null means nothing was produced.
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }
    }

    public static VerifyPasswordResp getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return BlockUserReqDescriptors.internal_static_im_user_VerifyPasswordResp_descriptor;
    }

    /**
     * Goes through toBuilder on the default instance, which yields a fresh empty Builder.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Reads a varint length prefix, then exactly that many bytes as the message.
     */
    public static VerifyPasswordResp parseDelimitedFrom(InputStream input) throws IOException {
        return (VerifyPasswordResp) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static VerifyPasswordResp parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (VerifyPasswordResp) PARSER.parseFrom(data);
    }

    public static Parser<VerifyPasswordResp> parser() {
        return PARSER;
    }

    static {
        // DEFAULT_INSTANCE is created before PARSER, and both exist before any static accessor can
        // return them.
        DEFAULT_INSTANCE = new VerifyPasswordResp();
        PARSER = new AbstractParser<VerifyPasswordResp>() {
            public VerifyPasswordResp parsePartialFrom(CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new VerifyPasswordResp(input, extensionRegistry);
            }
        };
    }

    /**
     * Same-type objects are equal when valid and the unknown fields both match; other types go to
     * the base comparison.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof VerifyPasswordResp)) {
            return super.equals(obj);
        }
        VerifyPasswordResp other = (VerifyPasswordResp) obj;
        boolean result = getValid() == other.getValid();
        return result ? this.unknownFields.equals(other.unknownFields) : false;
    }

    public Parser<VerifyPasswordResp> getParserForType() {
        return PARSER;
    }

    /**
     * -1 marks the size as not yet computed. With valid true and no unknown fields the size is 2:
     * one tag byte plus one byte for the bool; with valid false it is 0.
     */
    public int getSerializedSize() {
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (this.valid_) {
            size = 0 + CodedOutputStream.computeBoolSize(1, this.valid_);
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSize = size;
        return size;
    }

    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    public boolean getValid() {
        return this.valid_;
    }

    /**
     * 0 means not yet cached. The hash mixes the descriptor, field number 1, the boolean hash and
     * the unknown fields, then stores the result.
     */
    public int hashCode() {
        int hash = this.memoizedHashCode;
        if (hash != 0) {
            return hash;
        }
        hash = ((((779 + getDescriptor().hashCode()) * 37) + 1) * 53) + Internal.hashBoolean(getValid());
        hash = (hash * 29) + this.unknownFields.hashCode();
        this.memoizedHashCode = hash;
        return hash;
    }

    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return BlockUserReqDescriptors.internal_static_im_user_VerifyPasswordResp_fieldAccessorTable.ensureFieldAccessorsInitialized(VerifyPasswordResp.class,
                Builder.class);
    }

    /**
     * No required fields exist, so the first call stores 1 and returns true; nothing in this class
     * stores 0.
     */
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
     * Must stay in step with getSerializedSize: field 1 is written only when true, followed by
     * unknown fields.
     */
    public void writeTo(CodedOutputStream output) throws IOException {
        if (this.valid_) {
            output.writeBool(1, this.valid_);
        }
        this.unknownFields.writeTo(output);
    }

    /**
     * Starts from an empty builder and merges the prototype, copying valid only when true.
     */
    public static Builder newBuilder(VerifyPasswordResp prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static VerifyPasswordResp parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (VerifyPasswordResp) PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Used by buildPartial; the builder passes its unknown fields to the base class.
     */
    private VerifyPasswordResp(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.memoizedIsInitialized = -1;
    }

    public static VerifyPasswordResp parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (VerifyPasswordResp) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input,
                extensionRegistry);
    }

    public static VerifyPasswordResp parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (VerifyPasswordResp) PARSER.parseFrom(data);
    }

    public VerifyPasswordResp getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * The default instance has nothing to copy, so it skips the merge.
     */
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
    }

    public static VerifyPasswordResp parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (VerifyPasswordResp) PARSER.parseFrom(data, extensionRegistry);
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    private VerifyPasswordResp() {
        this.memoizedIsInitialized = -1;
        this.valid_ = false;
    }

    public static VerifyPasswordResp parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (VerifyPasswordResp) PARSER.parseFrom(data);
    }

    protected Builder newBuilderForType(BuilderParent parent) {
        return new Builder(parent);
    }

    public static VerifyPasswordResp parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (VerifyPasswordResp) PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Wraps the stream and reports parse failures as IOException.
     */
    public static VerifyPasswordResp parseFrom(InputStream input) throws IOException {
        return (VerifyPasswordResp) GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    /**
     * Reads tags until the end of input. Tag 8 is field 1 with varint wire type, (1 << 3) | 0 = 8;
     * tag 0 means no more data.
     */
    private VerifyPasswordResp(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        // The registry is required even though this message declares no extensions.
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
                    case 8:
                        this.valid_ = input.readBool();
                        break;
                    default:
                        // Unrecognised fields are kept in unknownFields so re-serializing
                        // preserves them; a false return, such as on an end-group tag, stops the
                        // loop.
                        if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches the partly filled message so callers like Builder.mergeFrom can recover
            // what was read.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e2) {
            // Other I/O errors are converted to the protobuf exception type, also carrying the
            // partial message.
            throw new InvalidProtocolBufferException(e2).setUnfinishedMessage(this);
        } finally {
            // Runs even on failure so an unfinished message still has a usable unknown-field set.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static VerifyPasswordResp parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (VerifyPasswordResp) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static VerifyPasswordResp parseFrom(CodedInputStream input) throws IOException {
        return (VerifyPasswordResp) GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static VerifyPasswordResp parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (VerifyPasswordResp) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }
}
