/*
 * Holds an immutable protobuf request with three fields: a dialog id string (field 1), a top
 * message id int (field 2) and a delete-for-everyone flag (field 3), plus any unknown fields read
 * from the wire. Bytes enter through the static parseFrom and parseDelimitedFrom overloads, which
 * all go through PARSER into the private stream constructor. The nested Builder is the other way
 * to make one, copying its fields into a new instance in buildPartial. Serialized size and hash
 * code are computed once and cached. The dialog id is held as either a String or a ByteString and
 * switched lazily to whichever form was last asked for, and fields at their default value are left
 * out of the encoding.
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

/**
 * <pre>
 ***************************** 删除会话  *********************************
 * </pre>
 *
 * Protobuf type {@code im.chat.DeleteDiscussionReq}
 */
public final class DeleteDiscussionReq extends
        GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:im.chat.DeleteDiscussionReq)
        DeleteDiscussionReqOrBuilder {
    /**
     * Shared empty message built at class load; getDefaultInstance returns it, newBuilder starts
     * from it, and toBuilder on it yields a blank Builder.
     */
    private static final DeleteDiscussionReq DEFAULT_INSTANCE = new DeleteDiscussionReq();
    /**
     * Field numbers from the schema; hashCode mixes them in, and they match the wire tags the
     * parsing constructor switches on, so field 1 becomes tag 10.
     */
    public static final int DIALOG_ID_FIELD_NUMBER = 1;
    public static final int DELETE_FOR_EVERY_ONE_FIELD_NUMBER = 3;
    public static final int TOP_MESSAGE_ID_FIELD_NUMBER = 2;
    private static final long serialVersionUID = 0L;
    /**
     * Every parse entry point ends here; parsePartialFrom runs the stream constructor without an
     * initialization check, and the library's parseFrom adds that check, which passes for any
     * instance of this class.
     */
    private static final Parser<DeleteDiscussionReq> PARSER = new AbstractParser<DeleteDiscussionReq>() {
        @Override
        public DeleteDiscussionReq parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new DeleteDiscussionReq(input, extensionRegistry);
        }
    };
    private boolean deleteForEveryOne_;
    /**
     * Holds either a String or a UTF-8 ByteString; the getters swap it to the requested form and
     * cache the result, and volatile makes a swap done by one thread visible to others.
     */
    private volatile Object dialogId_;
    /**
     * -1 means not yet computed and 1 means initialized; only isInitialized writes it, and only
     * with 1.
     */
    private byte memoizedIsInitialized = -1;
    private int topMessageId_;// Use DeleteDiscussionReq.newBuilder() to construct.
    /**
     * Used by Builder.buildPartial, which assigns the three fields right after this returns.
     */
    private DeleteDiscussionReq(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }
    private DeleteDiscussionReq(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Starts from the no-arg defaults, so fields absent from the input stay empty, zero or
        // false.
        this();
        // A null registry is rejected up front because it is passed on to parseUnknownFieldProto3.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            // Reads tag after tag until end of input or an end-group tag; a repeated field keeps
            // its last value, e.g. two tag-16 entries 3 then 9 leave topMessageId_ at 9.
            while (!done) {
                int tag = input.readTag();
                switch (tag) {
                    // readTag returns 0 at end of input, which stops the loop.
                    case 0:
                        done = true;
                        break;
                    // Tag 10 is field 1 with the length-delimited wire type, (1 << 3) | 2; input
                    // that is not valid UTF-8 throws InvalidProtocolBufferException here.
                    case 10: {
                        String s = input.readStringRequireUtf8();

                        dialogId_ = s;
                        break;
                    }
                    // Tag 16 is field 2 as a varint, (2 << 3) | 0.
                    case 16: {
                        topMessageId_ = input.readInt32();
                        break;
                    }
                    // Tag 24 is field 3 as a varint; any nonzero varint reads as true.
                    case 24: {
                        deleteForEveryOne_ = input.readBool();
                        break;
                    }
                    // Unrecognized tags are kept in unknownFields so they survive
                    // re-serialization; a false return means an end-group tag and stops parsing.
                    default: {
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        }
        catch (InvalidProtocolBufferException e) {
            // Attaching this lets callers such as Builder.mergeFrom recover the fields read before
            // the failure.
            throw e.setUnfinishedMessage(this);
        }
        catch (IOException e) {
            // Other I/O failures are wrapped so callers see one exception type carrying the
            // partial message.
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and failure alike, so a partial message handed out through the
            // exception also carries the unknown fields gathered so far.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }
    /**
     * Proto3 defaults; DEFAULT_INSTANCE is built with exactly these.
     */
    private DeleteDiscussionReq() {
        dialogId_ = "";
        topMessageId_ = 0;
        deleteForEveryOne_ = false;
    }
    public static DeleteDiscussionReq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    public static final Descriptors.Descriptor getDescriptor() {
        return ChatProto.internal_static_im_chat_DeleteDiscussionReq_descriptor;
    }
    public static Builder newBuilder() {
        // Yields a blank Builder because toBuilder special-cases DEFAULT_INSTANCE.
        return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(DeleteDiscussionReq prototype) {
        // Copies only the prototype's non-default fields and its unknown fields, following
        // Builder.mergeFrom(DeleteDiscussionReq).
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    public static DeleteDiscussionReq parseDelimitedFrom(InputStream input)
            throws IOException {
        // Reads a varint length prefix, then exactly that many bytes; returns null when the stream
        // is already at its end.
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }
    public static DeleteDiscussionReq parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static DeleteDiscussionReq parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static DeleteDiscussionReq parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static DeleteDiscussionReq parseFrom(ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static DeleteDiscussionReq parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static DeleteDiscussionReq parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static DeleteDiscussionReq parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static DeleteDiscussionReq parseFrom(CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }
    public static DeleteDiscussionReq parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }
    public static DeleteDiscussionReq parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }
    public static DeleteDiscussionReq parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }
    public static Parser<DeleteDiscussionReq> parser() {
        return PARSER;
    }
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DeleteDiscussionReq)) {
            // Other message types fall back to the superclass comparison.
            return super.equals(obj);
        }

        DeleteDiscussionReq other = (DeleteDiscussionReq) obj;

        boolean result = true;
        // Compares field by field and then unknown fields; dialog ids compare as decoded strings,
        // so one held as a ByteString still equals one held as a String.
        result = result && getDialogId()
                .equals(other.getDialogId());
        result = result && (getTopMessageId()
                == other.getTopMessageId());
        result = result && (getDeleteForEveryOne()
                == other.getDeleteForEveryOne());
        result = result && unknownFields.equals(other.unknownFields);
        return result;
    }
    @Override
    public DeleteDiscussionReq getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }
    @Override
    public boolean getDeleteForEveryOne() {
        return deleteForEveryOne_;
    }
    @Override
    public String getDialogId() {
        // A ByteString is decoded once and the String cached in its place, so later calls skip
        // decoding.
        Object ref = dialogId_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();

            dialogId_ = s;
            return s;
        }
    }
    @Override
    public ByteString getDialogIdBytes() {
        // Encodes to UTF-8 once and caches it; getSerializedSize and writeTo call this first, so
        // after either runs the field is held as a ByteString.
        Object ref = dialogId_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);

            dialogId_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }
    @Override
    public Parser<DeleteDiscussionReq> getParserForType() {
        return PARSER;
    }
    @Override
    public int getSerializedSize() {
        // memoizedSize is -1 until first computed; caching holds because nothing in this class
        // changes the fields after construction.
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        // Example: dialog id "ab", top message id 5 and flag true give 4 bytes (tag, length, two
        // chars) + 2 (tag, varint) + 2 (tag, bool) = 8 plus unknown fields; a negative top message
        // id takes 10 varint bytes instead of 1.
        size = 0;
        if (!getDialogIdBytes()
                .isEmpty()) {
            // Reads the field directly since the check above has just cached it as a ByteString.
            size += GeneratedMessageV3.computeStringSize(1, dialogId_);
        }
        if (topMessageId_ != 0) {
            size += CodedOutputStream.computeInt32Size(2, topMessageId_);
        }
        if (deleteForEveryOne_) {
            size += CodedOutputStream.computeBoolSize(3, deleteForEveryOne_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }
    @Override
    public int getTopMessageId() {
        return topMessageId_;
    }
    @Override
    public final UnknownFieldSet getUnknownFields() {
        return unknownFields;
    }
    @Override
    public int hashCode() {
        // 0 marks an uncomputed hash, so a message whose hash works out to 0 is recomputed on
        // every call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }

        // Mixes the descriptor, then each field number with its value, then unknown fields; it
        // covers the same fields equals compares, so equal messages hash alike.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + DIALOG_ID_FIELD_NUMBER;
        hash = (53 * hash) + getDialogId()
                .hashCode();
        hash = (37 * hash) + TOP_MESSAGE_ID_FIELD_NUMBER;
        hash = (53 * hash) + getTopMessageId();
        hash = (37 * hash) + DELETE_FOR_EVERY_ONE_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getDeleteForEveryOne());
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }
    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }
    @Override
    protected Builder newBuilderForType(
            GeneratedMessageV3.BuilderParent parent) {
        Builder builder = new Builder(parent);

        return builder;
    }
    @Override
    public Builder toBuilder() {
        // The default instance has nothing to copy, so it skips the merge.
        return this == DEFAULT_INSTANCE ?
                new Builder() : new Builder().mergeFrom(this);
    }
    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        // Binds the reflective field accessors to this class and Builder on first use.
        return ChatProto.internal_static_im_chat_DeleteDiscussionReq_fieldAccessorTable.ensureFieldAccessorsInitialized(
                DeleteDiscussionReq.class, Builder.class);
    }
    @Override
    public final boolean isInitialized() {
        // The message has no required fields, so the first call stores 1 and every call returns
        // true.
        byte isInitialized = memoizedIsInitialized;

        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }

        memoizedIsInitialized = 1;
        return true;
    }
    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Skips an empty dialog id, a zero top message id and a false flag, exactly as
        // getSerializedSize counts them; fields go out in number order 1, 2, 3, then unknown
        // fields.
        if (!getDialogIdBytes()
                .isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, dialogId_);
        }
        if (topMessageId_ != 0) {
            output.writeInt32(2, topMessageId_);
        }
        if (deleteForEveryOne_) {
            output.writeBool(3, deleteForEveryOne_);
        }
        unknownFields.writeTo(output);
    }
    /**
     * <pre>
     ***************************** 删除会话  *********************************
     * </pre>
     *
     * Protobuf type {@code im.chat.DeleteDiscussionReq}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:im.chat.DeleteDiscussionReq)
            DeleteDiscussionReqOrBuilder {
        private boolean deleteForEveryOne_;
        /**
         * Same String-or-ByteString form as the message field; starts empty.
         */
        private Object dialogId_ = "";
        private int topMessageId_;
        private Builder() {
            maybeForceBuilderInitialization();
        }
        private Builder(
                GeneratedMessageV3.BuilderParent parent) {
            super(parent);

            maybeForceBuilderInitialization();
        }
        public static final Descriptors.Descriptor getDescriptor() {
            return ChatProto.internal_static_im_chat_DeleteDiscussionReq_descriptor;
        }
        private void maybeForceBuilderInitialization() {
            // This message has no nested field builders to create.
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
            }
        }
        @Override
        public Builder addRepeatedField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.addRepeatedField(field, value);
        }
        @Override
        public DeleteDiscussionReq build() {
            // The initialization check passes for every instance of this message, so this returns
            // what buildPartial built.
            DeleteDiscussionReq result = buildPartial();
            if (!result.isInitialized()) {
                throw AbstractMessage.Builder.newUninitializedMessageException(result);
            }
            return result;
        }
        @Override
        public DeleteDiscussionReq buildPartial() {
            // The new message shares the builder's current dialogId_ object, String or ByteString,
            // and the builder stays usable afterwards.
            DeleteDiscussionReq result = new DeleteDiscussionReq(this);

            result.dialogId_ = dialogId_;
            result.topMessageId_ = topMessageId_;
            result.deleteForEveryOne_ = deleteForEveryOne_;
            onBuilt();
            return result;
        }
        @Override
        public Builder clear() {
            // The superclass resets the unknown fields; the three fields are put back to their
            // defaults below.
            super.clear();

            dialogId_ = "";

            topMessageId_ = 0;

            deleteForEveryOne_ = false;

            return this;
        }
        public Builder clearDeleteForEveryOne() {
            deleteForEveryOne_ = false;
            onChanged();
            return this;
        }
        public Builder clearDialogId() {
            // Resets to the default instance's value, the empty string.
            dialogId_ = DeleteDiscussionReq.getDefaultInstance()
                    .getDialogId();
            onChanged();
            return this;
        }
        @Override
        public Builder clearField(Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }
        @Override
        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }
        public Builder clearTopMessageId() {
            topMessageId_ = 0;
            onChanged();
            return this;
        }
        @Override
        public Builder clone() {
            return super.clone();
        }
        @Override
        public DeleteDiscussionReq getDefaultInstanceForType() {
            return DeleteDiscussionReq.getDefaultInstance();
        }
        @Override
        public boolean getDeleteForEveryOne() {
            return deleteForEveryOne_;
        }
        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return ChatProto.internal_static_im_chat_DeleteDiscussionReq_descriptor;
        }
        @Override
        public String getDialogId() {
            Object ref = dialogId_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();

                dialogId_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        @Override
        public ByteString getDialogIdBytes() {
            Object ref = dialogId_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);

                dialogId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        @Override
        public int getTopMessageId() {
            return topMessageId_;
        }
        @Override
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return ChatProto.internal_static_im_chat_DeleteDiscussionReq_fieldAccessorTable.ensureFieldAccessorsInitialized(
                    DeleteDiscussionReq.class, Builder.class);
        }
        @Override
        public final boolean isInitialized() {
            return true;
        }
        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            // Whatever was read before a failure is still merged in the finally block, then the
            // underlying I/O error is rethrown.
            DeleteDiscussionReq parsedMessage = null;
            try {
                parsedMessage = DeleteDiscussionReq.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (DeleteDiscussionReq) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }
        @Override
        public Builder mergeFrom(Message other) {
            // Uses the typed merge for this message type; any other message goes through the
            // reflective superclass merge.
            if (other instanceof DeleteDiscussionReq) {
                return mergeFrom((DeleteDiscussionReq) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }
        @Override
        public final Builder mergeUnknownFields(final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
        public Builder setDeleteForEveryOne(boolean value) {

            deleteForEveryOne_ = value;
            onChanged();
            return this;
        }
        public Builder setDialogId(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            dialogId_ = value;
            onChanged();
            return this;
        }
        public Builder setDialogIdBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Bytes that are not valid UTF-8 are rejected with an IllegalArgumentException before
            // being stored.
            checkByteStringIsUtf8(value);

            dialogId_ = value;
            onChanged();
            return this;
        }
        @Override
        public Builder setField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.setField(field, value);
        }
        @Override
        public Builder setRepeatedField(
                Descriptors.FieldDescriptor field,
                int index,
                Object value) {
            return super.setRepeatedField(field, index, value);
        }
        @Override
        public final Builder setUnknownFields(final UnknownFieldSet unknownFields) {
            // Routes to the proto3 variant of the superclass setter.
            return super.setUnknownFieldsProto3(unknownFields);
        }
        public Builder setTopMessageId(int value) {

            topMessageId_ = value;
            onChanged();
            return this;
        }
        public Builder mergeFrom(DeleteDiscussionReq other) {
            // Merging the default instance changes nothing, so it returns early.
            if (other == DeleteDiscussionReq.getDefaultInstance()) {
                return this;
            }
            // Only non-default values overwrite: merging a top message id of 0 into a builder
            // holding 7 keeps 7, and a false flag never clears a true one; the dialog id object is
            // taken as is, without re-encoding.
            if (!other.getDialogId()
                    .isEmpty()) {
                dialogId_ = other.dialogId_;
                onChanged();
            }
            if (other.getTopMessageId() != 0) {
                setTopMessageId(other.getTopMessageId());
            }
            if (other.getDeleteForEveryOne()) {
                setDeleteForEveryOne(other.getDeleteForEveryOne());
            }
            // Unknown fields are combined with the builder's own, not replaced.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }
    }
}
