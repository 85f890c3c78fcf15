/*
 * Holds an immutable request with a dialog id string, a top message id and an optional followed
 * flag, and converts it to and from the protobuf wire format. Bytes enter through the static
 * parseFrom and parseDelimitedFrom methods. All of them go through PARSER and the private stream
 * constructor, while output goes through writeTo, whose byte count getSerializedSize computes and
 * caches. Messages are made either by that parser or by Builder.buildPartial, which copies the
 * builder's fields into a new message. followed sits in a single-member oneof tracked by
 * fieldCase_ and field_, so unlike the other two fields it records whether it was set at all. The
 * dialog id is kept as either a String or a ByteString and converted lazily when read.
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

public final class UpdateDiscussionReq extends
        GeneratedMessageV3 implements
        UpdateDiscussionReqOrBuilder {
    private static final long serialVersionUID = 0L;

    // Use UpdateDiscussionReq.newBuilder() to construct.
    private UpdateDiscussionReq(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Sets the proto3 defaults. The parsing constructor calls this first, so fields missing from
     * the input read as an empty string, zero and not set.
     */
    private UpdateDiscussionReq() {
        fieldCase_ = 0;
        dialogId_ = "";
        topMessageId_ = 0;
    }

    /**
     * These are the numbers used on the wire for the three fields, and hashCode mixes each one in
     * before that field's value.
     */
    public static final int DIALOG_ID_FIELD_NUMBER = 1;
    public static final int TOP_MESSAGE_ID_FIELD_NUMBER = 2;
    public static final int FOLLOWED_FIELD_NUMBER = 3;
    /**
     * Shared empty message. newBuilder starts from it, and toBuilder returns a plain empty builder
     * for it instead of merging.
     */
    private static final UpdateDiscussionReq DEFAULT_INSTANCE;
    private static final Parser<UpdateDiscussionReq> PARSER;

    static {
        DEFAULT_INSTANCE = new UpdateDiscussionReq();
        // Every static parse method routes through this parser. Its parsePartialFrom builds the
        // message with the stream constructor and does not run an initialization check.
        PARSER = new AbstractParser<UpdateDiscussionReq>() {
            public UpdateDiscussionReq parsePartialFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new UpdateDiscussionReq(input, extensionRegistry);
            }
        };
    }

    /**
     * Holds the oneof case: 0 when nothing is set and 3 when followed is set, in which case field_
     * holds a Boolean.
     */
    private int fieldCase_;
    private Object field_;
    /**
     * Holds either a String or a ByteString. Each of the two getters swaps it to the form it
     * returns and leaves it in that form.
     */
    private volatile Object dialogId_;
    private int topMessageId_;

    /**
     * Reads tags until the input ends (tag 0) or parseUnknownFieldProto3 reports an end-group tag.
     * Each tag is the field number shifted left by 3, ORed with the wire type, so 10 is field 1
     * length-delimited, 16 is field 2 varint and 24 is field 3 varint. A field that appears twice
     * keeps its last value.
     */
    private UpdateDiscussionReq(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        // A null registry is rejected before any bytes are consumed.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default: {
                        // Unrecognized tags are kept in unknownFields so they are written back out
                        // by writeTo, and a false return ends the loop.
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 10: {
                        // Invalid UTF-8 makes the parse fail here, so a dialog id read from the
                        // wire is stored as a String.
                        String s = input.readStringRequireUtf8();

                        dialogId_ = s;
                        break;
                    }
                    case 16: {
                        topMessageId_ = input.readInt32();
                        break;
                    }
                    case 24: {
                        // Any followed value, false included, marks the oneof as set.
                        fieldCase_ = 3;
                        field_ = input.readBool();
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly read message is attached so that callers such as Builder.mergeFrom can
            // still use the fields read before the error.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Plain I/O errors are wrapped so the constructor throws only
            // InvalidProtocolBufferException.
            throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and failure alike, so even an unfinished message carries the unknown
            // fields read so far.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        return ChatProto.internal_static_im_chat_UpdateDiscussionReq_descriptor;
    }

    public static UpdateDiscussionReq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<UpdateDiscussionReq> parser() {
        return PARSER;
    }

    public static UpdateDiscussionReq.Builder newBuilder() {
        // Builders start empty because toBuilder on the default instance skips merging.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static UpdateDiscussionReq.Builder newBuilder(UpdateDiscussionReq prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static UpdateDiscussionReq parseDelimitedFrom(InputStream input) throws IOException {
        // Reads a varint length prefix, then exactly that many bytes as the message. An
        // IOException wrapped during parsing is rethrown as the original IOException.
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static UpdateDiscussionReq parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static UpdateDiscussionReq parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static UpdateDiscussionReq parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static UpdateDiscussionReq parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static UpdateDiscussionReq parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static UpdateDiscussionReq parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static UpdateDiscussionReq parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Reads to the end of the stream, and I/O failures surface as the original IOException.
     */
    public static UpdateDiscussionReq parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static UpdateDiscussionReq parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static UpdateDiscussionReq parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static UpdateDiscussionReq parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public FieldCase
    getFieldCase() {
        // Maps 3 to FOLLOWED and 0 to FIELD_NOT_SET.
        return FieldCase.forNumber(fieldCase_);
    }

    /**
     * Decodes a ByteString once and stores the String back, so later calls return the cached
     * String.
     */
    public String getDialogId() {
        Object ref = dialogId_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            dialogId_ = s;
            return s;
        }
    }

    /**
     * Encodes the String as UTF-8 and caches the ByteString. writeTo and getSerializedSize call
     * this, so after serialization dialogId_ holds bytes until getDialogId swaps it back.
     */
    public ByteString
    getDialogIdBytes() {
        Object ref = dialogId_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            dialogId_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public int getTopMessageId() {
        return topMessageId_;
    }

    /**
     * Returns false both when followed is unset and when it is set to false; getFieldCase tells
     * the two apart.
     */
    public boolean getFollowed() {
        if (fieldCase_ == 3) {
            return (Boolean) field_;
        }
        return false;
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * -1 means not yet computed and 1 means initialized.
     */
    private byte memoizedIsInitialized = -1;

    /**
     * There is nothing to check, so the first call stores 1 and every call returns true.
     */
    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }

    /**
     * Writes the fields in number order and leaves out proto3 defaults: an empty dialog id and a
     * zero top message id are skipped. followed is written whenever its case is set, even when its
     * value is false.
     */
    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Testing the bytes instead of the String caches the ByteString, so writeString below
        // writes the already encoded bytes.
        if (!getDialogIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, dialogId_);
        }
        if (topMessageId_ != 0) {
            output.writeInt32(2, topMessageId_);
        }
        if (fieldCase_ == 3) {
            output.writeBool(
                    3, (boolean) ((Boolean) field_));
        }
        unknownFields.writeTo(output);
    }

    /**
     * Sums the same fields that writeTo writes. Example: dialog id "ab", top message id 5 and
     * followed false give 4 bytes (tag, length and 2 bytes of text), plus 2, plus 2, for 8 bytes,
     * plus the unknown fields.
     */
    @Override
    public int getSerializedSize() {
        // -1 means not yet computed. The fields never change after construction, so the cached
        // size stays valid.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (!getDialogIdBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(1, dialogId_);
        }
        if (topMessageId_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(2, topMessageId_);
        }
        if (fieldCase_ == 3) {
            size += CodedOutputStream
                    .computeBoolSize(
                            3, (boolean) ((Boolean) field_));
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    /**
     * Two messages are equal only if the dialog ids, top message ids, oneof case, followed value
     * and unknown fields all match. A followed set to false differs from an unset one because
     * their cases differ.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UpdateDiscussionReq)) {
            // Objects of other types fall back to the superclass comparison.
            return super.equals(obj);
        }
        UpdateDiscussionReq other = (UpdateDiscussionReq) obj;

        if (!getDialogId()
                .equals(other.getDialogId())) return false;
        if (getTopMessageId()
                != other.getTopMessageId()) return false;
        if (!getFieldCase().equals(other.getFieldCase())) return false;
        switch (fieldCase_) {
            case 3:
                if (getFollowed()
                        != other.getFollowed()) return false;
                break;
            case 0:
            default:
        }
        if (!unknownFields.equals(other.unknownFields)) return false;
        return true;
    }

    /**
     * Mixes the descriptor, each field number and each field value using fixed multipliers. A hash
     * that comes out as 0 looks the same as one not yet cached, so it is recomputed on every call.
     */
    @Override
    public int hashCode() {
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + DIALOG_ID_FIELD_NUMBER;
        hash = (53 * hash) + getDialogId().hashCode();
        hash = (37 * hash) + TOP_MESSAGE_ID_FIELD_NUMBER;
        hash = (53 * hash) + getTopMessageId();
        // followed contributes only when it is set, which matches equals.
        switch (fieldCase_) {
            case 3:
                hash = (37 * hash) + FOLLOWED_FIELD_NUMBER;
                hash = (53 * hash) + Internal.hashBoolean(
                        getFollowed());
                break;
            case 0:
            default:
        }
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    @Override
    public UpdateDiscussionReq.Builder newBuilderForType() {
        return newBuilder();
    }

    @Override
    protected UpdateDiscussionReq.Builder newBuilderForType(
            BuilderParent parent) {
        UpdateDiscussionReq.Builder builder = new UpdateDiscussionReq.Builder(parent);
        return builder;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        return ChatProto.internal_static_im_chat_UpdateDiscussionReq_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        UpdateDiscussionReq.class,
                        UpdateDiscussionReq.Builder.class);
    }

    @Override
    public UpdateDiscussionReq.Builder toBuilder() {
        // The default instance has nothing to copy, so a new empty builder is returned without a
        // merge.
        return this == DEFAULT_INSTANCE
                ? new UpdateDiscussionReq.Builder() : new UpdateDiscussionReq.Builder().mergeFrom(this);
    }

    @Override
    public Parser<UpdateDiscussionReq> getParserForType() {
        return PARSER;
    }

    @Override
    public UpdateDiscussionReq getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Names the oneof's current member by the field number stored in fieldCase_.
     */
    public enum FieldCase
            implements Internal.EnumLite {
        FOLLOWED(3),
        FIELD_NOT_SET(0);
        private final int value;

        private FieldCase(int value) {
            this.value = value;
        }

        /**
         * @param value The number of the enum to look for.
         * @return The enum associated with the given number.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static FieldCase valueOf(int value) {
            return forNumber(value);
        }

        /**
         * Returns null for any number other than 3 or 0.
         */
        public static FieldCase forNumber(int value) {
            switch (value) {
                case 3:
                    return FOLLOWED;
                case 0:
                    return FIELD_NOT_SET;
                default:
                    return null;
            }
        }

        public int getNumber() {
            return this.value;
        }
    }

    /**
     * Mutable copy of the message fields. Setters call onChanged and return this for chaining, and
     * build or buildPartial produces a new immutable message.
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<UpdateDiscussionReq.Builder> implements
            UpdateDiscussionReqOrBuilder {
        /**
         * Uses the same oneof encoding as the message: 0 for unset, 3 with a Boolean in field_.
         */
        private int fieldCase_ = 0;
        private Object field_;
        private Object dialogId_ = "";
        private int topMessageId_;

        // Construct using im.chat.UpdateDiscussionReq.newBuilder()
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            return ChatProto.internal_static_im_chat_UpdateDiscussionReq_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return ChatProto.internal_static_im_chat_UpdateDiscussionReq_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            UpdateDiscussionReq.class,
                            UpdateDiscussionReq.Builder.class);
        }

        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
            }
        }

        /**
         * Resets every field to its default, the oneof included, so the builder matches a newly
         * made one.
         */
        @Override
        public UpdateDiscussionReq.Builder clear() {
            super.clear();
            dialogId_ = "";

            topMessageId_ = 0;

            fieldCase_ = 0;
            field_ = null;
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return ChatProto.internal_static_im_chat_UpdateDiscussionReq_descriptor;
        }

        @Override
        public UpdateDiscussionReq getDefaultInstanceForType() {
            return UpdateDiscussionReq.getDefaultInstance();
        }

        /**
         * isInitialized on the result always returns true, so this throws nothing beyond what
         * buildPartial throws.
         */
        @Override
        public UpdateDiscussionReq build() {
            UpdateDiscussionReq result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        /**
         * Copies the fields without checks. field_ is copied only when followed is set, so
         * otherwise the result's field_ stays null. The builder stays usable afterwards.
         */
        @Override
        public UpdateDiscussionReq buildPartial() {
            UpdateDiscussionReq result = new UpdateDiscussionReq(this);
            result.dialogId_ = dialogId_;
            result.topMessageId_ = topMessageId_;
            if (fieldCase_ == 3) {
                result.field_ = field_;
            }
            result.fieldCase_ = fieldCase_;
            onBuilt();
            return result;
        }

        @Override
        public UpdateDiscussionReq.Builder clone() {
            return super.clone();
        }

        @Override
        public UpdateDiscussionReq.Builder setField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.setField(field, value);
        }

        @Override
        public UpdateDiscussionReq.Builder clearField(
                Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        @Override
        public UpdateDiscussionReq.Builder clearOneof(
                Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @Override
        public UpdateDiscussionReq.Builder setRepeatedField(
                Descriptors.FieldDescriptor field,
                int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @Override
        public UpdateDiscussionReq.Builder addRepeatedField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.addRepeatedField(field, value);
        }

        /**
         * Messages of this type use the field-by-field merge below, and other messages merge
         * reflectively through the superclass.
         */
        @Override
        public UpdateDiscussionReq.Builder mergeFrom(Message other) {
            if (other instanceof UpdateDiscussionReq) {
                return mergeFrom((UpdateDiscussionReq) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Overwrites only the fields that other carries: a non-empty dialog id, a non-zero top
         * message id and a set followed. Example: if this builder has top message id 7 and other
         * has 0 with followed set to false, the result keeps 7 and now has followed set to false.
         */
        public UpdateDiscussionReq.Builder mergeFrom(UpdateDiscussionReq other) {
            // The default instance carries nothing, so merging it changes nothing and fires no
            // onChanged.
            if (other == UpdateDiscussionReq.getDefaultInstance()) return this;
            if (!other.getDialogId().isEmpty()) {
                // Copies the stored reference, String or ByteString, without converting it.
                dialogId_ = other.dialogId_;
                onChanged();
            }
            if (other.getTopMessageId() != 0) {
                setTopMessageId(other.getTopMessageId());
            }
            switch (other.getFieldCase()) {
                case FOLLOWED: {
                    setFollowed(other.getFollowed());
                    break;
                }
                case FIELD_NOT_SET: {
                    break;
                }
            }
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        /**
         * Parses a whole message, then merges it. On a parse error, the fields read before the
         * error are still merged in before the underlying exception is rethrown.
         */
        @Override
        public UpdateDiscussionReq.Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            UpdateDiscussionReq parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (UpdateDiscussionReq) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Clears the oneof, whichever member is set.
         */
        public UpdateDiscussionReq.Builder clearField() {
            fieldCase_ = 0;
            field_ = null;
            onChanged();
            return this;
        }

        public FieldCase
        getFieldCase() {
            return FieldCase.forNumber(
                    fieldCase_);
        }

        public String getDialogId() {
            Object ref = dialogId_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                dialogId_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        public ByteString
        getDialogIdBytes() {
            Object ref = dialogId_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                dialogId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Rejects null. The String is stored as given and is encoded only when bytes are needed.
         */
        public UpdateDiscussionReq.Builder setDialogId(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            dialogId_ = value;
            onChanged();
            return this;
        }

        public UpdateDiscussionReq.Builder clearDialogId() {

            // Resets the dialog id to the default instance's value.
            dialogId_ = getDefaultInstance().getDialogId();
            onChanged();
            return this;
        }

        /**
         * Checks that the bytes are valid UTF-8 before storing them, so the dialog id holds only
         * valid UTF-8.
         */
        public UpdateDiscussionReq.Builder setDialogIdBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);

            dialogId_ = value;
            onChanged();
            return this;
        }

        public int getTopMessageId() {
            return topMessageId_;
        }

        public UpdateDiscussionReq.Builder setTopMessageId(int value) {

            topMessageId_ = value;
            onChanged();
            return this;
        }

        public UpdateDiscussionReq.Builder clearTopMessageId() {

            topMessageId_ = 0;
            onChanged();
            return this;
        }

        public boolean getFollowed() {
            if (fieldCase_ == 3) {
                return (Boolean) field_;
            }
            return false;
        }

        /**
         * Selects the followed case even for false, and writeTo then writes it out.
         */
        public UpdateDiscussionReq.Builder setFollowed(boolean value) {
            fieldCase_ = 3;
            field_ = value;
            onChanged();
            return this;
        }

        /**
         * Clears the value and fires onChanged only when followed is the current case.
         */
        public UpdateDiscussionReq.Builder clearFollowed() {
            if (fieldCase_ == 3) {
                fieldCase_ = 0;
                field_ = null;
                onChanged();
            }
            return this;
        }

        /**
         * Uses the superclass's proto3 handling of unknown fields.
         */
        @Override
        public final UpdateDiscussionReq.Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final UpdateDiscussionReq.Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

    }
}
