/*
 * Holds a protobuf request made of a UTF-8 string in field 1 and a repeated int32 in field 2, and
 * converts it to and from the protobuf wire format. Bytes come in through the static parse methods
 * and PARSER, which run the stream-reading constructor. writeTo and getSerializedSize write them
 * back out, and writeTo relies on the packed length that getSerializedSize caches. A finished
 * instance is not changed again; changes go through Builder, which shares its id list until a
 * mutation forces a private copy, then hands an unmodifiable list to buildPartial.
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ListMessageReactionsReq extends GeneratedMessageV3 implements ListMessageReactionsReqOrBuilder {
    /**
     * Shared empty message, returned by getDefaultInstance and used by toBuilder and
     * Builder.mergeFrom as a shortcut for "nothing to copy".
     */
    private static final ListMessageReactionsReq DEFAULT_INSTANCE = new ListMessageReactionsReq();
    public static final int DIALOG_ID_FIELD_NUMBER = 1;
    public static final int MESSAGE_ID_FIELD_NUMBER = 2;
    /**
     * All static parseFrom and parseDelimitedFrom methods end up in this parser, which runs the
     * stream-reading constructor.
     */
    private static final Parser<ListMessageReactionsReq> PARSER = new AbstractParser<ListMessageReactionsReq>() {
        @Override
        public ListMessageReactionsReq parsePartialFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return new ListMessageReactionsReq(codedInputStream, extensionRegistryLite);
        }
    };
    private static final long serialVersionUID = 0;
    private int bitField0_;
    /**
     * Holds either a String or a ByteString with the same UTF-8 text. The getters swap in
     * whichever form was last asked for, and volatile makes that cached swap visible to other
     * threads.
     */
    private volatile Object dialogId_;
    /**
     * Unmodifiable in every finished message: either the shared empty list, or a list that the
     * parser or Builder has wrapped or handed over read-only.
     */
    private List<Integer> messageId_;
    /**
     * Byte length of the packed id payload, without its tag and length prefix. It is -1 until
     * getSerializedSize runs, and writeTo reads it as the length prefix.
     */
    private int messageIdMemoizedSerializedSize;
    /**
     * Caches isInitialized: -1 unknown, 1 initialized, 0 not.
     */
    private byte memoizedIsInitialized;

    private ListMessageReactionsReq(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.messageIdMemoizedSerializedSize = -1;
        this.memoizedIsInitialized = -1;
    }

    private ListMessageReactionsReq() {
        this.messageIdMemoizedSerializedSize = -1;
        this.memoizedIsInitialized = -1;
        this.dialogId_ = "";
        this.messageId_ = Collections.emptyList();
    }

    /**
     * Reads tag/value pairs until tag 0 (end of input) or until the unknown-field handler returns
     * false. A tag is the field number shifted left three bits plus the wire type: 10 is field 1
     * length-delimited, 16 is field 2 as one varint, 18 is field 2 packed. Both encodings of field
     * 2 append to the same list, so a stream mixing them keeps every id in order. A repeated field
     * 1 keeps only the last value.
     */
    private ListMessageReactionsReq(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        this();
        // Fails with NullPointerException when no registry is passed, before anything is read.
        extensionRegistryLite.getClass();
        UnknownFieldSet.Builder newBuilder = UnknownFieldSet.newBuilder();
        boolean done = false;
        // Whether messageId_ has been replaced by a private ArrayList; the default empty list
        // cannot be added to.
        boolean messageIdMutable = false;
        try {
            while (!done) {
                int readTag = codedInputStream.readTag();
                if (readTag != 0) {
                    if (readTag == 10) {
                        // Rejects bytes that are not valid UTF-8 with
                        // InvalidProtocolBufferException.
                        this.dialogId_ = codedInputStream.readStringRequireUtf8();
                    } else if (readTag != 16) {
                        if (readTag != 18) {
                            // Unrecognized fields are kept in newBuilder, so they are written back
                            // out by writeTo.
                            if (!parseUnknownFieldProto3(codedInputStream, newBuilder, extensionRegistryLite, readTag)) {
                                done = true;
                            }
                        } else {
                            // packed encoding of the repeated message ids
                            int pushLimit = codedInputStream.pushLimit(codedInputStream.readRawVarint32());
                            // Allocates only when the block has bytes, so an empty packed block
                            // leaves the list empty.
                            if (!messageIdMutable && codedInputStream.getBytesUntilLimit() > 0) {
                                this.messageId_ = new ArrayList<>();
                                messageIdMutable = true;
                            }
                            // Reads varints until the pushed limit. Example: a length of 3 holding
                            // ids 1 and 300 reads one byte, then two bytes, and stops.
                            while (codedInputStream.getBytesUntilLimit() > 0) {
                                this.messageId_.add(Integer.valueOf(codedInputStream.readInt32()));
                            }
                            // Restores the outer limit so the following tags are read from the
                            // rest of the message.
                            codedInputStream.popLimit(pushLimit);
                        }
                    } else {
                        if (!messageIdMutable) {
                            this.messageId_ = new ArrayList<>();
                            messageIdMutable = true;
                        }
                        this.messageId_.add(Integer.valueOf(codedInputStream.readInt32()));
                    }
                } else {
                    done = true;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly read message travels with the exception, so callers such as
            // Builder.mergeFrom can still use it.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Other I/O failures are wrapped so that callers see one exception type carrying the
            // partial message.
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike. Even the unfinished message attached to an
            // exception therefore has an unmodifiable list and its unknown fields set.
            if (messageIdMutable) {
                this.messageId_ = Collections.unmodifiableList(this.messageId_);
            }
            this.unknownFields = newBuilder.build();
            makeExtensionsImmutable();
        }
    }

    public static ListMessageReactionsReq parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString);
    }

    public static ListMessageReactionsReq parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString, extensionRegistryLite);
    }

    public static ListMessageReactionsReq parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ListMessageReactionsReq parseFrom(byte[] data, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistryLite);
    }

    public static ListMessageReactionsReq parseFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream);
    }

    public static ListMessageReactionsReq parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream, extensionRegistryLite);
    }

    public static ListMessageReactionsReq parseFrom(CodedInputStream codedInputStream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream);
    }

    public static ListMessageReactionsReq parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream, extensionRegistryLite);
    }

    public static ListMessageReactionsReq parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer);
    }

    public static ListMessageReactionsReq parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer, extensionRegistryLite);
    }

    /**
     * Reads a varint length prefix first and then only that many bytes, so several messages can
     * follow one another in one stream.
     */
    public static ListMessageReactionsReq parseDelimitedFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream);
    }

    public static ListMessageReactionsReq parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream, extensionRegistryLite);
    }

    public static Parser<ListMessageReactionsReq> parser() {
        return PARSER;
    }

    @Override
    public Parser<ListMessageReactionsReq> getParserForType() {
        return PARSER;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    public static ListMessageReactionsReq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public ListMessageReactionsReq getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return ChatProto.internal_static_im_chat_ListMessageReactionsReq_descriptor;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        // Binds the descriptor's fields to this class and Builder for reflective access by the
        // superclass.
        return ChatProto.internal_static_im_chat_ListMessageReactionsReq_fieldAccessorTable.ensureFieldAccessorsInitialized(ListMessageReactionsReq.class, Builder.class);
    }

    @Override
    public String getDialogId() {
        // If the parser or setDialogIdBytes left a ByteString, decodes it once and caches the
        // String, so later calls skip the decoding.
        Object obj = this.dialogId_;
        if (obj instanceof String) {
            return (String) obj;
        }
        String stringUtf8 = ((ByteString) obj).toStringUtf8();
        this.dialogId_ = stringUtf8;
        return stringUtf8;
    }

    @Override
    public ByteString getDialogIdBytes() {
        // Mirror of getDialogId: encodes a String once and caches the bytes. writeTo and
        // getSerializedSize use these bytes for their emptiness check.
        Object obj = this.dialogId_;
        if (!(obj instanceof String)) {
            return (ByteString) obj;
        }
        ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) obj);
        this.dialogId_ = copyFromUtf8;
        return copyFromUtf8;
    }

    @Override
    public List<Integer> getMessageIdList() {
        // Returns the stored list directly; it is already unmodifiable, so no wrapper is needed.
        return this.messageId_;
    }

    @Override
    public int getMessageIdCount() {
        return this.messageId_.size();
    }

    @Override
    public int getMessageId(int i) {
        return this.messageId_.get(i).intValue();
    }

    @Override
    public final boolean isInitialized() {
        // With no required fields the check ends true; the byte cache lets repeat calls skip it.
        byte b = this.memoizedIsInitialized;
        if (b == 1) {
            return true;
        }
        if (b == 0) {
            return false;
        }
        this.memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        // Called first for its side effect: it fills messageIdMemoizedSerializedSize, which the
        // packed length prefix below needs.
        getSerializedSize();
        // Default values are not written: an empty dialog id produces no bytes.
        if (!getDialogIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(codedOutputStream, 1, this.dialogId_);
        }
        if (getMessageIdList().size() > 0) {
            // Tag 18 (field 2, length-delimited) is followed by the payload byte length, then by
            // the bare varints.
            codedOutputStream.writeUInt32NoTag(18);
            codedOutputStream.writeUInt32NoTag(this.messageIdMemoizedSerializedSize);
        }
        // With an empty list the loop writes nothing, which matches the skipped header.
        for (int i = 0; i < this.messageId_.size(); i++) {
            codedOutputStream.writeInt32NoTag(this.messageId_.get(i).intValue());
        }
        this.unknownFields.writeTo(codedOutputStream);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize is -1 until computed; the message's fields do not change afterwards, so the
        // cached size stays correct.
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        // computeStringSize counts the tag, the length varint and the bytes: for example "ab"
        // gives 1 + 1 + 2 = 4.
        int computeStringSize = (getDialogIdBytes().isEmpty() ? 0 : GeneratedMessageV3.computeStringSize(1, this.dialogId_)) + 0;
        int messageIdDataSize = 0;
        for (int i = 0; i < this.messageId_.size(); i++) {
            // Each id costs its varint length; a negative int32 costs 10 bytes because it is
            // sign-extended to 64 bits.
            messageIdDataSize += CodedOutputStream.computeInt32SizeNoTag(this.messageId_.get(i).intValue());
        }
        int total = computeStringSize + messageIdDataSize;
        if (!getMessageIdList().isEmpty()) {
            // Adds 1 byte for tag 18 plus the varint size of the payload length. Example: ids 1
            // and 300 give a payload of 1 + 2 = 3, so 3 + 1 + 1 = 5 bytes.
            total = total + 1 + CodedOutputStream.computeInt32SizeNoTag(messageIdDataSize);
        }
        // Stored even when the list is empty (as 0); writeTo only reads it when the list has
        // entries.
        this.messageIdMemoizedSerializedSize = messageIdDataSize;
        int serializedSize = total + this.unknownFields.getSerializedSize();
        this.memoizedSize = serializedSize;
        return serializedSize;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Objects that are not of this class fall back to the superclass comparison.
        if (!(obj instanceof ListMessageReactionsReq)) {
            return super.equals(obj);
        }
        ListMessageReactionsReq listMessageReactionsReq = (ListMessageReactionsReq) obj;
        // Compares the decoded strings, so a String form and a ByteString form of the same text
        // are equal. The id lists must match in order.
        return (getDialogId().equals(listMessageReactionsReq.getDialogId())) && getMessageIdList().equals(listMessageReactionsReq.getMessageIdList()) && this.unknownFields.equals(listMessageReactionsReq.unknownFields);
    }

    @Override
    public int hashCode() {
        int memoized = this.memoizedHashCode;
        if (memoized != 0) {
            return memoized;
        }
        // Mixes in the descriptor, then each field's number and value. The dialog id is always
        // included, even when it is empty.
        int hash = ((((779 + getDescriptor().hashCode()) * 37) + 1) * 53) + getDialogId().hashCode();
        // An empty id list adds nothing to the hash.
        if (getMessageIdCount() > 0) {
            hash = (((hash * 37) + 2) * 53) + getMessageIdList().hashCode();
        }
        // Caches the result. Because 0 counts as "not yet computed", a hash that happens to be 0
        // is worked out again on every call.
        int result = (hash * 29) + this.unknownFields.hashCode();
        this.memoizedHashCode = result;
        return result;
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        // Every new builder starts from the default instance, whose toBuilder returns a blank
        // Builder.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(ListMessageReactionsReq listMessageReactionsReq) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(listMessageReactionsReq);
    }

    @Override
    public Builder toBuilder() {
        // The default instance has nothing to merge, so a fresh Builder is returned without the
        // copy.
        if (this == DEFAULT_INSTANCE) {
            return new Builder();
        }
        return new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent builderParent) {
        return new Builder(builderParent);
    }

    /**
     * Mutable counterpart used to assemble a message. Bit 2 of bitField0_ marks that messageId_ is
     * a private ArrayList this builder may change. Until that bit is set, messageId_ may be a list
     * shared with a built or merged message, and every list mutator first copies it through
     * ensureMessageIdIsMutable.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements ListMessageReactionsReqOrBuilder {
        private int bitField0_;
        private Object dialogId_;
        private List<Integer> messageId_;

        public static final Descriptors.Descriptor getDescriptor() {
            return ChatProto.internal_static_im_chat_ListMessageReactionsReq_descriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return ChatProto.internal_static_im_chat_ListMessageReactionsReq_fieldAccessorTable.ensureFieldAccessorsInitialized(ListMessageReactionsReq.class, Builder.class);
        }

        private Builder() {
            this.dialogId_ = "";
            this.messageId_ = Collections.emptyList();
            maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent builderParent) {
            super(builderParent);
            this.dialogId_ = "";
            this.messageId_ = Collections.emptyList();
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            boolean unused = ListMessageReactionsReq.alwaysUseFieldBuilders;
        }

        @Override
        public Builder clear() {
            super.clear();
            this.dialogId_ = "";
            this.messageId_ = Collections.emptyList();
            // -3 is ~2, so this clears the private-list bit; the empty list must be copied before
            // any add.
            this.bitField0_ &= -3;
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return ChatProto.internal_static_im_chat_ListMessageReactionsReq_descriptor;
        }

        @Override
        public ListMessageReactionsReq getDefaultInstanceForType() {
            return ListMessageReactionsReq.getDefaultInstance();
        }

        @Override
        public ListMessageReactionsReq build() {
            ListMessageReactionsReq buildPartial = buildPartial();
            // isInitialized returns true for this type, so build gives the same result as
            // buildPartial.
            if (buildPartial.isInitialized()) {
                return buildPartial;
            }
            throw AbstractMessage.Builder.newUninitializedMessageException(buildPartial);
        }

        @Override
        public ListMessageReactionsReq buildPartial() {
            ListMessageReactionsReq listMessageReactionsReq = new ListMessageReactionsReq(this);
            listMessageReactionsReq.dialogId_ = this.dialogId_;
            // Hands the list over as unmodifiable and clears the bit. A later builder change then
            // copies first and cannot alter the message just built.
            if ((this.bitField0_ & 2) == 2) {
                this.messageId_ = Collections.unmodifiableList(this.messageId_);
                this.bitField0_ &= -3;
            }
            listMessageReactionsReq.messageId_ = this.messageId_;
            listMessageReactionsReq.bitField0_ = 0;
            onBuilt();
            return listMessageReactionsReq;
        }

        @Override
        public Builder clone() {
            return super.clone();
        }

        @Override
        public Builder setField(Descriptors.FieldDescriptor fieldDescriptor, Object obj) {
            return super.setField(fieldDescriptor, obj);
        }

        @Override
        public Builder clearField(Descriptors.FieldDescriptor fieldDescriptor) {
            return super.clearField(fieldDescriptor);
        }

        @Override
        public Builder clearOneof(Descriptors.OneofDescriptor oneofDescriptor) {
            return super.clearOneof(oneofDescriptor);
        }

        @Override
        public Builder setRepeatedField(Descriptors.FieldDescriptor fieldDescriptor, int i, Object obj) {
            return super.setRepeatedField(fieldDescriptor, i, obj);
        }

        @Override
        public Builder addRepeatedField(Descriptors.FieldDescriptor fieldDescriptor, Object obj) {
            return super.addRepeatedField(fieldDescriptor, obj);
        }

        @Override
        public Builder mergeFrom(Message message) {
            // Messages of this type take the field-by-field path below; other messages go through
            // the superclass merge.
            if (message instanceof ListMessageReactionsReq) {
                return mergeFrom((ListMessageReactionsReq) message);
            }
            super.mergeFrom(message);
            return this;
        }

        public Builder mergeFrom(ListMessageReactionsReq listMessageReactionsReq) {
            // Merging the default adds nothing, so it returns at once.
            if (listMessageReactionsReq == ListMessageReactionsReq.getDefaultInstance()) {
                return this;
            }
            // A non-empty source string replaces ours; an empty one leaves ours unchanged.
            if (!listMessageReactionsReq.getDialogId().isEmpty()) {
                this.dialogId_ = listMessageReactionsReq.dialogId_;
                onChanged();
            }
            if (!listMessageReactionsReq.messageId_.isEmpty()) {
                // When our list is empty, adopts the source's unmodifiable list without copying
                // and clears the bit, so a later change copies it. Otherwise it makes our list
                // private if needed and appends: for example, [1, 2] merged with [3] gives [1, 2,
                // 3].
                if (this.messageId_.isEmpty()) {
                    this.messageId_ = listMessageReactionsReq.messageId_;
                    this.bitField0_ &= -3;
                } else {
                    ensureMessageIdIsMutable();
                    this.messageId_.addAll(listMessageReactionsReq.messageId_);
                }
                onChanged();
            }
            mergeUnknownFields(listMessageReactionsReq.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // No required fields exist, so a builder always counts as complete.
            return true;
        }

        @Override
        public Builder mergeFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            ListMessageReactionsReq parsedMessage = null;
            try {
                // Parses a whole message first and then merges it, so the existing builder
                // contents are combined with it rather than replaced.
                parsedMessage = ListMessageReactionsReq.PARSER.parsePartialFrom(codedInputStream, extensionRegistryLite);
            } catch (InvalidProtocolBufferException e) {
                // keep whatever was read before the failure
                parsedMessage = (ListMessageReactionsReq) e.getUnfinishedMessage();
                // Rethrows the underlying IOException when the failure came from I/O, otherwise
                // the parse error itself. The finally block still merges the partial message
                // before the exception leaves.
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
            Object obj = this.dialogId_;
            if (obj instanceof String) {
                return (String) obj;
            }
            String stringUtf8 = ((ByteString) obj).toStringUtf8();
            this.dialogId_ = stringUtf8;
            return stringUtf8;
        }

        @Override
        public ByteString getDialogIdBytes() {
            Object obj = this.dialogId_;
            if (!(obj instanceof String)) {
                return (ByteString) obj;
            }
            ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) obj);
            this.dialogId_ = copyFromUtf8;
            return copyFromUtf8;
        }

        public Builder setDialogId(String str) {
            // Throws NullPointerException on null before any state changes.
            str.getClass();
            this.dialogId_ = str;
            onChanged();
            return this;
        }

        public Builder clearDialogId() {
            // Resets to the default instance's value, the empty string.
            this.dialogId_ = ListMessageReactionsReq.getDefaultInstance().getDialogId();
            onChanged();
            return this;
        }

        public Builder setDialogIdBytes(ByteString byteString) {
            byteString.getClass();
            // Throws IllegalArgumentException when the bytes are not valid UTF-8, so that
            // getDialogId can always decode the field.
            AbstractMessageLite.checkByteStringIsUtf8(byteString);
            this.dialogId_ = byteString;
            onChanged();
            return this;
        }

        /**
         * Copy-on-write: replaces a shared or empty list with a private ArrayList once. Later
         * calls see the bit and reuse that list.
         */
        private void ensureMessageIdIsMutable() {
            if ((this.bitField0_ & 2) != 2) {
                this.messageId_ = new ArrayList<>(this.messageId_);
                this.bitField0_ |= 2;
            }
        }

        @Override
        public List<Integer> getMessageIdList() {
            // Returns a read-only view, so callers cannot change the list without going through
            // the copy-on-write step.
            return Collections.unmodifiableList(this.messageId_);
        }

        @Override
        public int getMessageIdCount() {
            return this.messageId_.size();
        }

        @Override
        public int getMessageId(int i) {
            return this.messageId_.get(i).intValue();
        }

        /**
         * Copies first, so an out-of-range index throws IndexOutOfBoundsException only after the
         * list has become private; the bit stays set.
         */
        public Builder setMessageId(int i, int value) {
            ensureMessageIdIsMutable();
            this.messageId_.set(i, Integer.valueOf(value));
            onChanged();
            return this;
        }

        public Builder addMessageId(int i) {
            ensureMessageIdIsMutable();
            this.messageId_.add(Integer.valueOf(i));
            onChanged();
            return this;
        }

        public Builder addAllMessageId(Iterable<? extends Integer> iterable) {
            ensureMessageIdIsMutable();
            AbstractMessageLite.Builder.addAll(iterable, this.messageId_);
            onChanged();
            return this;
        }

        public Builder clearMessageId() {
            // Reverts to the shared empty list and clears the bit, so the next add allocates a new
            // ArrayList.
            this.messageId_ = Collections.emptyList();
            this.bitField0_ &= -3;
            onChanged();
            return this;
        }

        @Override
        public final Builder setUnknownFields(UnknownFieldSet unknownFieldSet) {
            return super.setUnknownFieldsProto3(unknownFieldSet);
        }

        @Override
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFieldSet) {
            return super.mergeUnknownFields(unknownFieldSet);
        }
    }
}
