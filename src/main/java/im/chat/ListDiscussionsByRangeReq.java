/*
 * Defines an immutable protobuf message that carries a dialog id string and two int32 message ids,
 * together with its mutable Builder. Incoming bytes are decoded by the private stream constructor
 * through PARSER, and every static parseFrom overload and Builder.mergeFrom delegate to that
 * parser. The builder's buildPartial copies its fields into a new message. dialogId_ holds either
 * a String or a UTF-8 ByteString, and the getters convert it lazily and cache whichever form was
 * last requested. Serialization omits fields equal to their defaults, and the size and hash are
 * memoized after the first computation.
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

public final class ListDiscussionsByRangeReq extends GeneratedMessageV3 implements ListDiscussionsByRangeReqOrBuilder {
    private static final long serialVersionUID = 0L;
    public static final int DIALOG_ID_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a ByteString, and getDialogId and getDialogIdBytes swap it to the
     * form last asked for. It is volatile so that the cached conversion written by one thread is
     * visible to others.
     */
    private volatile Object dialogId_;
    public static final int MESSAGE_ID_FROM_FIELD_NUMBER = 2;
    private int messageIdFrom_;
    public static final int MESSAGE_ID_TO_FIELD_NUMBER = 3;
    private int messageIdTo_;
    /**
     * Tri-state cache where -1 means not checked, 0 means false and 1 means true. This message has
     * no required fields, so only 1 is ever stored.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Shared instance with an empty dialog id and zero ids. toBuilder and Builder.mergeFrom
     * compare against it by identity to skip needless work.
     */
    private static final ListDiscussionsByRangeReq DEFAULT_INSTANCE = new ListDiscussionsByRangeReq();
    /**
     * The one parser behind every parseFrom overload and Builder.mergeFrom. It builds through the
     * stream constructor, which attaches the partly read message to any parse exception.
     */
    private static final Parser<ListDiscussionsByRangeReq> PARSER = new AbstractParser<ListDiscussionsByRangeReq>() {
        public ListDiscussionsByRangeReq parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new ListDiscussionsByRangeReq(input, extensionRegistry);
        }
    };

    /**
     * Used only by buildPartial, which assigns the builder's field values straight after this
     * call.
     */
    private ListDiscussionsByRangeReq(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Sets the proto3 defaults. The parsing constructor calls this first so that fields absent
     * from the input keep these values.
     */
    private ListDiscussionsByRangeReq() {
        this.dialogId_ = "";
        this.messageIdFrom_ = 0;
        this.messageIdTo_ = 0;
    }

    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Reads tags until tag 0 (end of input). Each tag is the field number shifted left by 3 plus
     * the wire type, so 10 is field 1 length-delimited, 16 is field 2 varint and 24 is field 3
     * varint. A field that appears twice is overwritten, so the last occurrence wins. Unrecognised
     * tags go into the unknown-field set, and the loop also stops when parseUnknownFieldProto3
     * reports false.
     */
    private ListDiscussionsByRangeReq(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        } else {
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;

            try {
                while(!done) {
                    int tag = input.readTag();
                    switch(tag) {
                    case 0:
                        done = true;
                        break;
                    case 10:
                        // Throws InvalidProtocolBufferException if the bytes are not valid UTF-8.
                        this.dialogId_ = input.readStringRequireUtf8();
                        break;
                    case 16:
                        this.messageIdFrom_ = input.readInt32();
                        break;
                    case 24:
                        this.messageIdTo_ = input.readInt32();
                        break;
                    default:
                        if (!this.parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Attaches the partly filled message so that Builder.mergeFrom can recover the
                // fields read before the error.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                // Wraps plain I/O errors so that this constructor only ever throws
                // InvalidProtocolBufferException.
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
                // Runs on success and on failure alike, so even a partial message has its unknown
                // fields set.
                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }
        }
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return ChatProto.internal_static_im_chat_ListDiscussionsByRangeReq_descriptor;
    }

    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return ChatProto.internal_static_im_chat_ListDiscussionsByRangeReq_fieldAccessorTable.ensureFieldAccessorsInitialized(ListDiscussionsByRangeReq.class, Builder.class);
    }

    /**
     * Decodes a ByteString that came from parsing or from setDialogIdBytes once, then caches the
     * String so later calls skip the decoding.
     */
    public String getDialogId() {
        Object ref = this.dialogId_;
        if (ref instanceof String) {
            return (String)ref;
        } else {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            this.dialogId_ = s;
            return s;
        }
    }

    /**
     * Mirrors getDialogId. It encodes a String to UTF-8 once and caches the bytes, which writeTo
     * and getSerializedSize both use.
     */
    public ByteString getDialogIdBytes() {
        Object ref = this.dialogId_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String)ref);
            this.dialogId_ = b;
            return b;
        } else {
            return (ByteString)ref;
        }
    }

    public int getMessageIdFrom() {
        return this.messageIdFrom_;
    }

    public int getMessageIdTo() {
        return this.messageIdTo_;
    }

    /**
     * With no required fields this always ends in true; the cached byte only saves repeating the
     * check.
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

    /**
     * Writes fields 1, 2 and 3 in order, then the unknown fields, and leaves out an empty dialog
     * id or a zero id. Example: from=5, to=0 and an empty id produce only tag 16 followed by
     * varint 5, which is 2 bytes plus any unknown fields.
     */
    public void writeTo(CodedOutputStream output) throws IOException {
        if (!this.getDialogIdBytes().isEmpty()) {
            // Passes the raw Object, because writeString accepts either the String or the
            // ByteString form.
            GeneratedMessageV3.writeString(output, 1, this.dialogId_);
        }

        if (this.messageIdFrom_ != 0) {
            output.writeInt32(2, this.messageIdFrom_);
        }

        if (this.messageIdTo_ != 0) {
            output.writeInt32(3, this.messageIdTo_);
        }

        this.unknownFields.writeTo(output);
    }

    /**
     * Must skip exactly the same default fields as writeTo, or the computed length would not match
     * the bytes written. Example: dialog "ab", from=1, to=300 gives 4 bytes (tag, length, 2
     * chars), plus 2 bytes, plus 3 bytes because 300 needs a two-byte varint, for 9 in total. The
     * result is cached in memoizedSize, where -1 means not computed yet.
     */
    public int getSerializedSize() {
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        } else {
            size = 0;
            if (!this.getDialogIdBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(1, this.dialogId_);
            }

            if (this.messageIdFrom_ != 0) {
                size += CodedOutputStream.computeInt32Size(2, this.messageIdFrom_);
            }

            if (this.messageIdTo_ != 0) {
                size += CodedOutputStream.computeInt32Size(3, this.messageIdTo_);
            }

            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }
    }

    /**
     * Compares decoded strings rather than the raw objects, so a String form and an equal
     * ByteString form still match. Objects of any other type go to super.equals.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof ListDiscussionsByRangeReq)) {
            return super.equals(obj);
        } else {
            ListDiscussionsByRangeReq other = (ListDiscussionsByRangeReq)obj;
            boolean result = true;
            result = result && this.getDialogId().equals(other.getDialogId());
            result = result && this.getMessageIdFrom() == other.getMessageIdFrom();
            result = result && this.getMessageIdTo() == other.getMessageIdTo();
            result = result && this.unknownFields.equals(other.unknownFields);
            return result;
        }
    }

    /**
     * A stored value of 0 means not computed, so a hash that really works out to 0 is recomputed
     * on every call. The hash mixes in the descriptor, then each field number and value, then the
     * unknown fields.
     */
    public int hashCode() {
        if (this.memoizedHashCode != 0) {
            return this.memoizedHashCode;
        } else {
            int hash = 779;
            hash = hash + getDescriptor().hashCode();
            hash = hash * 37 + 1;
            hash = hash * 53 + this.getDialogId().hashCode();
            hash = hash * 37 + 2;
            hash = hash * 53 + this.getMessageIdFrom();
            hash = hash * 37 + 3;
            hash = hash * 53 + this.getMessageIdTo();
            hash = hash * 29 + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }
    }

    public static ListDiscussionsByRangeReq parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (ListDiscussionsByRangeReq)PARSER.parseFrom(data);
    }

    public static ListDiscussionsByRangeReq parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (ListDiscussionsByRangeReq)PARSER.parseFrom(data, extensionRegistry);
    }

    public static ListDiscussionsByRangeReq parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (ListDiscussionsByRangeReq)PARSER.parseFrom(data);
    }

    public static ListDiscussionsByRangeReq parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (ListDiscussionsByRangeReq)PARSER.parseFrom(data, extensionRegistry);
    }

    public static ListDiscussionsByRangeReq parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (ListDiscussionsByRangeReq)PARSER.parseFrom(data);
    }

    public static ListDiscussionsByRangeReq parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (ListDiscussionsByRangeReq)PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * The stream overloads may throw a plain IOException, while the byte-based overloads above
     * declare only InvalidProtocolBufferException.
     */
    public static ListDiscussionsByRangeReq parseFrom(InputStream input) throws IOException {
        return (ListDiscussionsByRangeReq)GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static ListDiscussionsByRangeReq parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (ListDiscussionsByRangeReq)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix and then exactly that many bytes, so several messages can be
     * read one after another from the same stream.
     */
    public static ListDiscussionsByRangeReq parseDelimitedFrom(InputStream input) throws IOException {
        return (ListDiscussionsByRangeReq)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static ListDiscussionsByRangeReq parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (ListDiscussionsByRangeReq)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static ListDiscussionsByRangeReq parseFrom(CodedInputStream input) throws IOException {
        return (ListDiscussionsByRangeReq)GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static ListDiscussionsByRangeReq parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (ListDiscussionsByRangeReq)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Starts from the default instance, which has an empty dialog id and zero ids.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Merge rules apply here, so only the prototype's non-default fields are copied.
     */
    public static Builder newBuilder(ListDiscussionsByRangeReq prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Skips the merge for the default instance, because it has no non-default field to copy.
     */
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE ? new Builder() : (new Builder()).mergeFrom(this);
    }

    protected Builder newBuilderForType(BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
    }

    public static ListDiscussionsByRangeReq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<ListDiscussionsByRangeReq> parser() {
        return PARSER;
    }

    public Parser<ListDiscussionsByRangeReq> getParserForType() {
        return PARSER;
    }

    public ListDiscussionsByRangeReq getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Mutable counterpart whose fields mirror the message and are copied out by buildPartial.
     * Setters return this for chaining and call onChanged so that a parent builder, if there is
     * one, is notified.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements ListDiscussionsByRangeReqOrBuilder {
        /**
         * Like the message field, this is a String or a ByteString depending on which setter or
         * getter ran last.
         */
        private Object dialogId_;
        private int messageIdFrom_;
        private int messageIdTo_;

        public static final Descriptors.Descriptor getDescriptor() {
            return ChatProto.internal_static_im_chat_ListDiscussionsByRangeReq_descriptor;
        }

        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return ChatProto.internal_static_im_chat_ListDiscussionsByRangeReq_fieldAccessorTable.ensureFieldAccessorsInitialized(ListDiscussionsByRangeReq.class, Builder.class);
        }

        private Builder() {
            this.dialogId_ = "";
            this.maybeForceBuilderInitialization();
        }

        /**
         * Used when this builder is nested under a parent builder; onChanged reports changes to
         * that parent.
         */
        private Builder(BuilderParent parent) {
            super(parent);
            this.dialogId_ = "";
            this.maybeForceBuilderInitialization();
        }

        /**
         * Does nothing, because the message has no sub-message fields that would need nested
         * builders.
         */
        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
            }

        }

        /**
         * super.clear also drops the unknown fields, so the builder returns fully to its defaults.
         */
        public Builder clear() {
            super.clear();
            this.dialogId_ = "";
            this.messageIdFrom_ = 0;
            this.messageIdTo_ = 0;
            return this;
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return ChatProto.internal_static_im_chat_ListDiscussionsByRangeReq_descriptor;
        }

        public ListDiscussionsByRangeReq getDefaultInstanceForType() {
            return ListDiscussionsByRangeReq.getDefaultInstance();
        }

        /**
         * The builder's isInitialized always returns true, so in practice this never throws and
         * behaves like buildPartial.
         */
        public ListDiscussionsByRangeReq build() {
            ListDiscussionsByRangeReq result = this.buildPartial();
            if (!result.isInitialized()) {
                throw AbstractMessage.Builder.newUninitializedMessageException(result);
            } else {
                return result;
            }
        }

        /**
         * Copies the dialog id object as it stands, whether String or ByteString. The builder
         * stays usable afterwards, and later setters change only the builder.
         */
        public ListDiscussionsByRangeReq buildPartial() {
            ListDiscussionsByRangeReq result = new ListDiscussionsByRangeReq(this);
            result.dialogId_ = this.dialogId_;
            result.messageIdFrom_ = this.messageIdFrom_;
            result.messageIdTo_ = this.messageIdTo_;
            this.onBuilt();
            return result;
        }

        public Builder clone() {
            return (Builder)super.clone();
        }

        public Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder)super.setField(field, value);
        }

        public Builder clearField(Descriptors.FieldDescriptor field) {
            return (Builder)super.clearField(field);
        }

        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return (Builder)super.clearOneof(oneof);
        }

        public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return (Builder)super.setRepeatedField(field, index, value);
        }

        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder)super.addRepeatedField(field, value);
        }

        /**
         * Routes a message of this type to the typed merge; any other message goes through the
         * reflective super.mergeFrom.
         */
        public Builder mergeFrom(Message other) {
            if (other instanceof ListDiscussionsByRangeReq) {
                return this.mergeFrom((ListDiscussionsByRangeReq)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Follows proto3 merge rules: a field from other replaces this builder's value only when
         * it is non-default, so an empty id or a zero in other never clears a value already set
         * here. Example: a builder with from=7 merged with from=0, to=9 keeps from=7 and takes
         * to=9. Unknown fields from both sides are merged.
         */
        public Builder mergeFrom(ListDiscussionsByRangeReq other) {
            if (other == ListDiscussionsByRangeReq.getDefaultInstance()) {
                return this;
            } else {
                if (!other.getDialogId().isEmpty()) {
                    // Copies the raw object, so no String or ByteString conversion happens here.
                    this.dialogId_ = other.dialogId_;
                    this.onChanged();
                }

                if (other.getMessageIdFrom() != 0) {
                    this.setMessageIdFrom(other.getMessageIdFrom());
                }

                if (other.getMessageIdTo() != 0) {
                    this.setMessageIdTo(other.getMessageIdTo());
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
         * Even when parsing fails, the finally block merges the fields read before the error, then
         * the exception is rethrown. The builder can therefore hold a partial result afterwards.
         */
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            ListDiscussionsByRangeReq parsedMessage = null;

            try {
                parsedMessage = (ListDiscussionsByRangeReq)ListDiscussionsByRangeReq.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (ListDiscussionsByRangeReq)e.getUnfinishedMessage();
                // Rethrows the underlying IOException if one caused the failure, otherwise this
                // exception.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    this.mergeFrom(parsedMessage);
                }

            }

            return this;
        }

        public String getDialogId() {
            Object ref = this.dialogId_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString)ref;
                String s = bs.toStringUtf8();
                this.dialogId_ = s;
                return s;
            } else {
                return (String)ref;
            }
        }

        public ByteString getDialogIdBytes() {
            Object ref = this.dialogId_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String)ref);
                this.dialogId_ = b;
                return b;
            } else {
                return (ByteString)ref;
            }
        }

        public Builder setDialogId(String value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.dialogId_ = value;
                this.onChanged();
                return this;
            }
        }

        public Builder clearDialogId() {
            // Resets to the default instance's value, which is the empty string.
            this.dialogId_ = ListDiscussionsByRangeReq.getDefaultInstance().getDialogId();
            this.onChanged();
            return this;
        }

        /**
         * Checks that the bytes are valid UTF-8 and throws if they are not, because the field is a
         * proto3 string.
         */
        public Builder setDialogIdBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                AbstractMessageLite.checkByteStringIsUtf8(value);
                this.dialogId_ = value;
                this.onChanged();
                return this;
            }
        }

        public int getMessageIdFrom() {
            return this.messageIdFrom_;
        }

        /**
         * Accepts any int. Setting zero has the same effect as clearMessageIdFrom, since zero is
         * never serialized.
         */
        public Builder setMessageIdFrom(int value) {
            this.messageIdFrom_ = value;
            this.onChanged();
            return this;
        }

        public Builder clearMessageIdFrom() {
            this.messageIdFrom_ = 0;
            this.onChanged();
            return this;
        }

        public int getMessageIdTo() {
            return this.messageIdTo_;
        }

        public Builder setMessageIdTo(int value) {
            this.messageIdTo_ = value;
            this.onChanged();
            return this;
        }

        public Builder clearMessageIdTo() {
            this.messageIdTo_ = 0;
            this.onChanged();
            return this;
        }

        /**
         * Uses the proto3 variant of replacing the unknown-field set.
         */
        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder)super.setUnknownFieldsProto3(unknownFields);
        }

        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder)super.mergeUnknownFields(unknownFields);
        }
    }
}
