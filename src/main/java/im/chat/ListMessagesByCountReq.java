/*
 * Protocol-buffer message carrying a dialog id string and four int32 values (discussion id, start
 * message id, count before, count after), together with its mutable Builder. Incoming bytes are
 * decoded by the private stream constructor, which PARSER wraps and to which every static
 * parseFrom overload delegates. writeTo and getSerializedSize emit only non-default fields, so
 * zero integers and an empty dialog id are never written. The dialog id is kept as either a String
 * or a ByteString and converted on demand, with the converted form cached back in the same field.
 * The Builder holds its own copies of the fields, buildPartial copies them into a new message, and
 * mergeFrom copies only non-default values from another message.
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

public final class ListMessagesByCountReq extends GeneratedMessageV3 implements ListMessagesByCountReqOrBuilder {
private static final long serialVersionUID = 0;
    // Use ListMessagesByCountReq.newBuilder() to construct.
    private ListMessagesByCountReq(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Sets every field to its default value. DEFAULT_INSTANCE is built with it, and the parsing
     * constructor calls it first, so any field absent from the input keeps these values.
     */
    private ListMessagesByCountReq() {
        dialogId_ = "";
        discussionId_ = 0;
        startMessageId_ = 0;
        countBefore_ = 0;
        countAfter_ = 0;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return unknownFields;
    }

    private ListMessagesByCountReq(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        // The registry is never consulted below because the message declares no extensions, but a
        // null registry is still rejected up front.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // readTag returns 0 at end of input. Otherwise the tag is (field number << 3) |
                // wire type. For example, field 1 as length-delimited (wire type 2) gives 1*8+2 =
                // 10, and field 2 as varint (wire type 0) gives 2*8+0 = 16.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // Java matches switch cases by value, so placing default first does not change
                    // which case runs. Tags not listed below are stored in unknownFields so they
                    // survive a re-serialization, and the loop ends when parseUnknownFieldProto3
                    // returns false.
                    default: {
                        if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 10: {
                        // Throws InvalidProtocolBufferException if the bytes are not valid UTF-8.
                        String s = input.readStringRequireUtf8();

                        dialogId_ = s;
                        break;
                    }
                    case 16: {

                        // If the same tag appears twice, the later value overwrites the earlier
                        // one, so the last occurrence wins. The same holds for the three int cases
                        // below.
                        discussionId_ = input.readInt32();
                        break;
                    }
                    case 24: {

                        startMessageId_ = input.readInt32();
                        break;
                    }
                    case 32: {

                        countBefore_ = input.readInt32();
                        break;
                    }
                    case 40: {

                        countAfter_ = input.readInt32();
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches the partly filled message to the exception, so Builder.mergeFrom can still
            // merge the fields that were read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure, so unknown fields collected up to the error are
            // always attached to this instance.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return ChatProto.internal_static_im_chat_ListMessagesByCountReq_descriptor;
    }

    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return ChatProto.internal_static_im_chat_ListMessagesByCountReq_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        ListMessagesByCountReq.class, Builder.class);
    }

    public static final int DIALOG_ID_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a ByteString. getDialogId and getDialogIdBytes each replace it with
     * the form they return, and volatile makes that swap visible to other threads.
     */
    private volatile Object dialogId_;

    /**
     * <code>string dialog_id = 1;</code>
     */
    public String getDialogId() {
        Object ref = dialogId_;
        // A String is always stored by the parsing constructor. A ByteString appears here after
        // getDialogIdBytes has run, or when the Builder copied one in from setDialogIdBytes.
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
     * <code>string dialog_id = 1;</code>
     */
    public ByteString
    getDialogIdBytes() {
        Object ref = dialogId_;
        if (ref instanceof String) {
            // Encodes the string once and caches the bytes, so writeTo and getSerializedSize,
            // which both call this method, reuse them.
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            dialogId_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int DISCUSSION_ID_FIELD_NUMBER = 2;
    private int discussionId_;

    /**
     * <code>int32 discussion_id = 2;</code>
     */
    public int getDiscussionId() {
        return discussionId_;
    }

    public static final int START_MESSAGE_ID_FIELD_NUMBER = 3;
    private int startMessageId_;

    /**
     * <code>int32 start_message_id = 3;</code>
     */
    public int getStartMessageId() {
        return startMessageId_;
    }

    public static final int COUNT_BEFORE_FIELD_NUMBER = 4;
    private int countBefore_;

    /**
     * <code>int32 count_before = 4;</code>
     */
    public int getCountBefore() {
        return countBefore_;
    }

    public static final int COUNT_AFTER_FIELD_NUMBER = 5;
    private int countAfter_;

    /**
     * <code>int32 count_after = 5;</code>
     */
    public int getCountAfter() {
        return countAfter_;
    }

    /**
     * -1 means not yet computed, 0 means false and 1 means true. The message has no required
     * fields, so the check always ends by storing 1.
     */
    private byte memoizedIsInitialized = -1;

    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }

    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Calling getDialogIdBytes first leaves dialogId_ as a ByteString, which writeString then
        // writes without encoding it again. An empty id is skipped, because the empty default is
        // what a reader assumes when the field is absent.
        if (!getDialogIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, dialogId_);
        }
        // Zero values are omitted, and the parsing constructor restores them through its defaults.
        if (discussionId_ != 0) {
            output.writeInt32(2, discussionId_);
        }
        if (startMessageId_ != 0) {
            output.writeInt32(3, startMessageId_);
        }
        if (countBefore_ != 0) {
            output.writeInt32(4, countBefore_);
        }
        if (countAfter_ != 0) {
            output.writeInt32(5, countAfter_);
        }
        // Unknown fields go after the known ones, so input read from a newer schema is passed on
        // unchanged.
        unknownFields.writeTo(output);
    }

    public int getSerializedSize() {
        int size = memoizedSize;
        // memoizedSize is -1 until the first call. Caching relies on field values not changing
        // after construction.
        if (size != -1) return size;

        size = 0;
        if (!getDialogIdBytes().isEmpty()) {
            // For example, the dialog id "abc" costs 1 tag byte, 1 length byte and 3 data bytes,
            // which is 5 bytes.
            size += GeneratedMessageV3.computeStringSize(1, dialogId_);
        }
        if (discussionId_ != 0) {
            // computeInt32Size counts the tag and the varint. For example, discussionId_ = 5 costs
            // 1+1 = 2 bytes, while a negative value is sign-extended to a 10-byte varint and costs
            // 11 bytes.
            size += CodedOutputStream
                    .computeInt32Size(2, discussionId_);
        }
        if (startMessageId_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(3, startMessageId_);
        }
        if (countBefore_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(4, countBefore_);
        }
        if (countAfter_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(5, countAfter_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // An object of another type is not compared field by field; the superclass decides
        // instead.
        if (!(obj instanceof ListMessagesByCountReq)) {
            return super.equals(obj);
        }
        ListMessagesByCountReq other = (ListMessagesByCountReq) obj;

        boolean result = true;
        // Compares decoded strings, so two messages holding the same id as a String and as a
        // ByteString are equal.
        result = result && getDialogId()
                .equals(other.getDialogId());
        result = result && (getDiscussionId()
                == other.getDiscussionId());
        result = result && (getStartMessageId()
                == other.getStartMessageId());
        result = result && (getCountBefore()
                == other.getCountBefore());
        result = result && (getCountAfter()
                == other.getCountAfter());
        result = result && unknownFields.equals(other.unknownFields);
        return result;
    }

    @Override
    public int hashCode() {
        // 0 stands for "not yet computed", so a hash that happens to be 0 is recomputed on every
        // call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        // Mixes in the descriptor, then each field number followed by its value, so equal values
        // in different fields change the hash differently. The fields used match those compared in
        // equals.
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + DIALOG_ID_FIELD_NUMBER;
        hash = (53 * hash) + getDialogId().hashCode();
        hash = (37 * hash) + DISCUSSION_ID_FIELD_NUMBER;
        hash = (53 * hash) + getDiscussionId();
        hash = (37 * hash) + START_MESSAGE_ID_FIELD_NUMBER;
        hash = (53 * hash) + getStartMessageId();
        hash = (37 * hash) + COUNT_BEFORE_FIELD_NUMBER;
        hash = (53 * hash) + getCountBefore();
        hash = (37 * hash) + COUNT_AFTER_FIELD_NUMBER;
        hash = (53 * hash) + getCountAfter();
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static ListMessagesByCountReq parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ListMessagesByCountReq parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static ListMessagesByCountReq parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ListMessagesByCountReq parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static ListMessagesByCountReq parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ListMessagesByCountReq parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static ListMessagesByCountReq parseFrom(InputStream input)
            throws IOException {
        // The stream variants go through parseWithIOException, which reports stream read failures
        // as IOException instead of InvalidProtocolBufferException.
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static ListMessagesByCountReq parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static ListMessagesByCountReq parseDelimitedFrom(InputStream input)
            throws IOException {
        // Reads a varint length prefix first and then only that many bytes, so several messages
        // written one after another can be read back in sequence.
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static ListMessagesByCountReq parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static ListMessagesByCountReq parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static ListMessagesByCountReq parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        // Because toBuilder is called on DEFAULT_INSTANCE, this always yields an empty Builder.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(ListMessagesByCountReq prototype) {
        // Starts from an empty Builder and copies the prototype's non-default fields and its
        // unknown fields.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public Builder toBuilder() {
        // The default instance has nothing to copy, so the merge is skipped.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        return new Builder(parent);
    }

    public static ListMessagesByCountReq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * A shared instance with every field at its default. mergeFrom compares against it by identity
     * to skip work.
     */
    private static final ListMessagesByCountReq DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new ListMessagesByCountReq();
    }

    private static final Parser<ListMessagesByCountReq>
            PARSER = new AbstractParser<ListMessagesByCountReq>() {
        // Returns the message built from the stream. On a parse error, the constructor's exception
        // carries the partial message.
        public ListMessagesByCountReq parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new ListMessagesByCountReq(input, extensionRegistry);
        }
    };

    public static Parser<ListMessagesByCountReq> parser() {
        return PARSER;
    }

    @Override
    public Parser<ListMessagesByCountReq> getParserForType() {
        return PARSER;
    }

    public ListMessagesByCountReq getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Mutable counterpart of the message. Each setter and clear method calls onChanged, so a
     * parent builder is told that this builder changed.
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            ListMessagesByCountReqOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return ChatProto.internal_static_im_chat_ListMessagesByCountReq_descriptor;
        }

        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return ChatProto.internal_static_im_chat_ListMessagesByCountReq_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            ListMessagesByCountReq.class, Builder.class);
        }

        // Construct using im.chat.ListMessagesByCountReq.newBuilder()
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
            }
        }

        /**
         * Resets to the same defaults as the message's no-arg constructor. super.clear also drops
         * unknown fields.
         */
        public Builder clear() {
            super.clear();
            dialogId_ = "";

            discussionId_ = 0;

            startMessageId_ = 0;

            countBefore_ = 0;

            countAfter_ = 0;

            return this;
        }

        public Descriptors.Descriptor
        getDescriptorForType() {
            return ChatProto.internal_static_im_chat_ListMessagesByCountReq_descriptor;
        }

        public ListMessagesByCountReq getDefaultInstanceForType() {
            return ListMessagesByCountReq.getDefaultInstance();
        }

        /**
         * isInitialized on a freshly built message always returns true here, so the exception
         * branch is never taken.
         */
        public ListMessagesByCountReq build() {
            ListMessagesByCountReq result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        public ListMessagesByCountReq buildPartial() {
            // Copies field values into a new message. dialogId_ is copied as is, so the result may
            // hold a ByteString.
            ListMessagesByCountReq result = new ListMessagesByCountReq(this);
            result.dialogId_ = dialogId_;
            result.discussionId_ = discussionId_;
            result.startMessageId_ = startMessageId_;
            result.countBefore_ = countBefore_;
            result.countAfter_ = countAfter_;
            onBuilt();
            return result;
        }

        public Builder clone() {
            return (Builder) super.clone();
        }

        public Builder setField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return (Builder) super.setField(field, value);
        }

        public Builder clearField(
                Descriptors.FieldDescriptor field) {
            return (Builder) super.clearField(field);
        }

        public Builder clearOneof(
                Descriptors.OneofDescriptor oneof) {
            return (Builder) super.clearOneof(oneof);
        }

        public Builder setRepeatedField(
                Descriptors.FieldDescriptor field,
                int index, Object value) {
            return (Builder) super.setRepeatedField(field, index, value);
        }

        public Builder addRepeatedField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return (Builder) super.addRepeatedField(field, value);
        }

        public Builder mergeFrom(Message other) {
            // A ListMessagesByCountReq takes the typed merge below. Any other Message goes through
            // the descriptor-based merge in the superclass.
            if (other instanceof ListMessagesByCountReq) {
                return mergeFrom((ListMessagesByCountReq) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(ListMessagesByCountReq other) {
            if (other == ListMessagesByCountReq.getDefaultInstance()) return this;
            // Only non-default values overwrite. For example, if the builder has countAfter 5 and
            // other has countAfter 0, the builder keeps 5, so a merge can never reset a field to
            // zero or to an empty id.
            if (!other.getDialogId().isEmpty()) {
                // Copies the raw field, keeping whichever form (String or ByteString) other holds.
                dialogId_ = other.dialogId_;
                onChanged();
            }
            if (other.getDiscussionId() != 0) {
                setDiscussionId(other.getDiscussionId());
            }
            if (other.getStartMessageId() != 0) {
                setStartMessageId(other.getStartMessageId());
            }
            if (other.getCountBefore() != 0) {
                setCountBefore(other.getCountBefore());
            }
            if (other.getCountAfter() != 0) {
                setCountAfter(other.getCountAfter());
            }
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        public final boolean isInitialized() {
            return true;
        }

        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            ListMessagesByCountReq parsedMessage = null;
            try {
                // If parsing fails, the catch block takes the partial message from the exception,
                // and the finally block merges it before the exception propagates. The builder
                // therefore keeps every field read before the error.
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (ListMessagesByCountReq) e.getUnfinishedMessage();
                // Rethrows the underlying IOException if the parse error wraps one, otherwise the
                // parse exception itself.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Holds either a String or a ByteString, like the message's field, but is not volatile
         * because a builder is not shared between threads.
         */
        private Object dialogId_ = "";

        /**
         * <code>string dialog_id = 1;</code>
         */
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

        /**
         * <code>string dialog_id = 1;</code>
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

        /**
         * <code>string dialog_id = 1;</code>
         */
        public Builder setDialogId(
                String value) {
            // Null is rejected; use clearDialogId to reset the field.
            if (value == null) {
                throw new NullPointerException();
            }

            dialogId_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>string dialog_id = 1;</code>
         */
        public Builder clearDialogId() {

            // Takes the value from the default instance, so a cleared builder matches a freshly
            // built one.
            dialogId_ = getDefaultInstance().getDialogId();
            onChanged();
            return this;
        }

        /**
         * <code>string dialog_id = 1;</code>
         */
        public Builder setDialogIdBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Throws IllegalArgumentException for bytes that are not valid UTF-8, the same rule
            // the parser enforces with readStringRequireUtf8.
            checkByteStringIsUtf8(value);

            dialogId_ = value;
            onChanged();
            return this;
        }

        private int discussionId_;

        /**
         * <code>int32 discussion_id = 2;</code>
         */
        public int getDiscussionId() {
            return discussionId_;
        }

        /**
         * <code>int32 discussion_id = 2;</code>
         */
        public Builder setDiscussionId(int value) {

            // No range check is made, so negative values are accepted; each one costs 10 varint
            // bytes when serialized. The other int setters behave the same way.
            discussionId_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>int32 discussion_id = 2;</code>
         */
        public Builder clearDiscussionId() {

            discussionId_ = 0;
            onChanged();
            return this;
        }

        private int startMessageId_;

        /**
         * <code>int32 start_message_id = 3;</code>
         */
        public int getStartMessageId() {
            return startMessageId_;
        }

        /**
         * <code>int32 start_message_id = 3;</code>
         */
        public Builder setStartMessageId(int value) {

            startMessageId_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>int32 start_message_id = 3;</code>
         */
        public Builder clearStartMessageId() {

            startMessageId_ = 0;
            onChanged();
            return this;
        }

        private int countBefore_;

        /**
         * <code>int32 count_before = 4;</code>
         */
        public int getCountBefore() {
            return countBefore_;
        }

        /**
         * <code>int32 count_before = 4;</code>
         */
        public Builder setCountBefore(int value) {

            countBefore_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>int32 count_before = 4;</code>
         */
        public Builder clearCountBefore() {

            countBefore_ = 0;
            onChanged();
            return this;
        }

        private int countAfter_;

        /**
         * <code>int32 count_after = 5;</code>
         */
        public int getCountAfter() {
            return countAfter_;
        }

        /**
         * <code>int32 count_after = 5;</code>
         */
        public Builder setCountAfter(int value) {

            countAfter_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>int32 count_after = 5;</code>
         */
        public Builder clearCountAfter() {

            countAfter_ = 0;
            onChanged();
            return this;
        }

        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Replaces all unknown fields. mergeUnknownFields below instead adds to the current
            // set.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
    }

}
