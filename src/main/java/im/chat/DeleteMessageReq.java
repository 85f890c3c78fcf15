/*
 * Defines an immutable protocol buffer message with five fields: a UTF-8 string (1), a single
 * int32 (2), a packed repeated int32 list (3), a bool (4) and a repeated string list (5). Every
 * static parse method funnels into PARSER, which runs the stream-reading constructor. writeTo and
 * getSerializedSize turn the message back into bytes, and writeTo relies on getSerializedSize
 * having cached the packed list length first. The nested Builder collects values, and buildPartial
 * hands its lists to the message after freezing them. Bits in bitField0_ record which lists the
 * builder owns, so it copies a shared list before changing it.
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
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.LazyStringArrayList;
import com.google.protobuf.LazyStringList;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolStringList;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DeleteMessageReq extends GeneratedMessageV3 implements DeleteMessageReqOrBuilder {
    /**
     * Wire tags read by the parsing constructor are field number × 8 + wire type. So field 1
     * (length-delimited, type 2) arrives as tag 10, and field 4 (varint, type 0) arrives as tag
     * 32.
     */
    public static final int CLIENT_MESSAGE_IDS_FIELD_NUMBER = 5;
    public static final int DELETE_FOR_EVERY_ONE_FIELD_NUMBER = 4;
    public static final int DIALOG_ID_FIELD_NUMBER = 1;
    public static final int MESSAGE_IDS_FIELD_NUMBER = 3;
    public static final int MESSAGE_ID_FIELD_NUMBER = 2;
    private static final long serialVersionUID = 0;
    /**
     * Shared instance with every field at its default. newBuilder and toBuilder start from it, and
     * Builder.mergeFrom treats it as an empty source and returns at once.
     */
    private static final DeleteMessageReq DEFAULT_INSTANCE = new DeleteMessageReq();
    /**
     * Single parser behind every static parse method. It delegates to the stream-reading
     * constructor, which can pass back a partly filled message through the exception on malformed
     * input.
     */
    private static final Parser<DeleteMessageReq> PARSER = new AbstractParser<DeleteMessageReq>() {
        @Override
        public DeleteMessageReq parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new DeleteMessageReq(input, extensionRegistry);
        }
    };
    private int bitField0_;
    /**
     * Field 5 values. This is the shared empty list until the parser adds an element, after which
     * the list is owned here and frozen in the finally block.
     */
    private LazyStringList clientMessageIds_;
    private boolean deleteForEveryOne_;
    /**
     * Holds either a String or a UTF-8 ByteString. Each getter converts lazily and caches the
     * converted form here; the field is volatile so the swapped reference is seen by other
     * threads.
     */
    private volatile Object dialogId_;
    private int messageId_;
    /**
     * Field 3 values. This is either the shared empty list or a list wrapped unmodifiable, and it
     * is never changed after construction.
     */
    private List<Integer> messageIds_;
    /**
     * Byte length of the packed field 3 payload, or -1 until getSerializedSize runs. writeTo needs
     * it to write the length prefix.
     */
    private int messageIdsMemoizedSerializedSize;
    /**
     * -1 means not yet checked and 1 means initialized. Nothing here ever sets it to 0.
     */
    private byte memoizedIsInitialized;

    /**
     * Used by buildPartial, which copies the builder's values into the new message afterwards.
     * Only the memo fields are set here.
     */
    private DeleteMessageReq(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.messageIdsMemoizedSerializedSize = -1;
        this.memoizedIsInitialized = -1;
    }

    /**
     * Serves DEFAULT_INSTANCE and is the first step of the parsing constructor, so all fields
     * start at proto3 defaults: empty string, 0, false and empty lists.
     */
    private DeleteMessageReq() {
        this.messageIdsMemoizedSerializedSize = -1;
        this.memoizedIsInitialized = -1;
        this.dialogId_ = "";
        this.messageId_ = 0;
        this.messageIds_ = Collections.emptyList();
        this.deleteForEveryOne_ = false;
        this.clientMessageIds_ = LazyStringArrayList.EMPTY;
    }

    /**
     * Reads tags in a loop until tag 0 (end of input) or until parseUnknownFieldProto3 returns
     * false. A null extensionRegistry skips parsing entirely and throws NullPointerException.
     */
    private DeleteMessageReq(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        if (extensionRegistry != null) {
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;
            int mutable_bitField0_ = 0;
            try {
                while (!done) {
                    int tag = input.readTag();
                    if (tag == 0) {
                        done = true;
                    } else if (tag == 10) {
                        // Field 1 is read as a length-delimited string that must be valid UTF-8,
                        // otherwise parsing fails. A repeated tag overwrites the earlier value.
                        this.dialogId_ = input.readStringRequireUtf8();
                    } else if (tag == 16) {
                        // Field 2 is read as a varint. The last occurrence in the input wins.
                        this.messageId_ = input.readInt32();
                    } else if (tag == 24) {
                        // Tag 24 is one unpacked field 3 element. Bit 4 records that messageIds_
                        // was replaced by a private ArrayList, so the shared empty list is never
                        // appended to.
                        if ((mutable_bitField0_ & 4) != 4) {
                            this.messageIds_ = new ArrayList<>();
                            mutable_bitField0_ |= 4;
                        }
                        this.messageIds_.add(Integer.valueOf(input.readInt32()));
                    } else if (tag == 26) {
                        // Tag 26 is field 3 in packed form: the varint length becomes a read
                        // limit, and int32 values are read until it is reached. For example, a
                        // payload of bytes 01 AC 02 yields [1, 300].
                        int length = input.pushLimit(input.readRawVarint32());
                        // A new list is allocated only when none is owned yet and the run is
                        // non-empty. A zero-length run leaves the list alone, and the loop below
                        // then reads nothing.
                        if (!((mutable_bitField0_ & 4) == 4 || input.getBytesUntilLimit() <= 0)) {
                            this.messageIds_ = new ArrayList<>();
                            mutable_bitField0_ |= 4;
                        }
                        while (input.getBytesUntilLimit() > 0) {
                            this.messageIds_.add(Integer.valueOf(input.readInt32()));
                        }
                        // Restores the enclosing limit so the tags after the packed run are read
                        // normally.
                        input.popLimit(length);
                    } else if (tag == 32) {
                        // Tag 32 is field 4 as a varint bool.
                        this.deleteForEveryOne_ = input.readBool();
                    } else if (tag == 42) {
                        // Each tag 42 appends one UTF-8 string to field 5. Bit 16 marks that a
                        // private list replaced the shared empty one.
                        String s = input.readStringRequireUtf8();
                        if ((mutable_bitField0_ & 16) != 16) {
                            this.clientMessageIds_ = new LazyStringArrayList();
                            mutable_bitField0_ |= 16;
                        }
                        this.clientMessageIds_.add(s);
                    } else if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                        done = true;
                    }
                }
            } catch (InvalidProtocolBufferException e2) {
                // Attaching this partly filled message lets Builder.mergeFrom keep whatever was
                // read before the failure.
                throw e2.setUnfinishedMessage(this);
            } catch (IOException e3) {
                throw new InvalidProtocolBufferException(e3).setUnfinishedMessage(this);
            } finally {
                // Runs on success and on failure alike, so even a partial message gets frozen
                // lists and its unknown fields.
                if ((mutable_bitField0_ & 4) == 4) {
                    this.messageIds_ = Collections.unmodifiableList(this.messageIds_);
                }
                if ((mutable_bitField0_ & 16) == 16) {
                    this.clientMessageIds_ = this.clientMessageIds_.getUnmodifiableView();
                }
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
            return;
        }
        // Reached only when extensionRegistry is null.
        throw new NullPointerException();
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return ChatProto.internal_static_im_chat_DeleteMessageReq_descriptor;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return ChatProto.internal_static_im_chat_DeleteMessageReq_fieldAccessorTable.ensureFieldAccessorsInitialized(DeleteMessageReq.class, Builder.class);
    }

    /**
     * Decodes a ByteString once and caches the String, so later calls skip decoding.
     */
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
     * Encodes a String once and caches the bytes. Serialization calls this to test for an empty
     * dialog id.
     */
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
     * Field 2 is independent of list field 3; both are written when set.
     */
    @Deprecated
    public int getMessageId() {
        return this.messageId_;
    }

    /**
     * Returns the stored unmodifiable list itself rather than a copy.
     */
    public List<Integer> getMessageIdsList() {
        return this.messageIds_;
    }

    public int getMessageIdsCount() {
        return this.messageIds_.size();
    }

    public int getMessageIds(int index) {
        return ((Integer) this.messageIds_.get(index)).intValue();
    }

    public boolean getDeleteForEveryOne() {
        return this.deleteForEveryOne_;
    }

    public ProtocolStringList getClientMessageIdsList() {
        return this.clientMessageIds_;
    }

    public int getClientMessageIdsCount() {
        return this.clientMessageIds_.size();
    }

    public String getClientMessageIds(int index) {
        return (String) this.clientMessageIds_.get(index);
    }

    public ByteString getClientMessageIdsBytes(int index) {
        return this.clientMessageIds_.getByteString(index);
    }

    /**
     * There are no required fields, so the first call stores 1 and every call returns true.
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
     * Calls getSerializedSize first to fill messageIdsMemoizedSerializedSize; without it the
     * packed length prefix would be -1 on a fresh message. Fields are written in number order, and
     * default values are skipped.
     */
    public void writeTo(CodedOutputStream output) throws IOException {
        getSerializedSize();
        if (!getDialogIdBytes().isEmpty()) {
            writeString(output, 1, this.dialogId_);
        }
        if (this.messageId_ != 0) {
            output.writeInt32(2, this.messageId_);
        }
        // Packed field 3 is written as tag 26, then the payload byte length, then bare values. An
        // empty list writes nothing, because the loop below runs zero times.
        if (getMessageIdsList().size() > 0) {
            output.writeUInt32NoTag(26);
            output.writeUInt32NoTag(this.messageIdsMemoizedSerializedSize);
        }
        for (int i = 0; i < this.messageIds_.size(); i++) {
            output.writeInt32NoTag(((Integer) this.messageIds_.get(i)).intValue());
        }
        if (this.deleteForEveryOne_) {
            output.writeBool(4, this.deleteForEveryOne_);
        }
        // Each field 5 element gets its own tag 42. getRaw passes the stored String or ByteString
        // form without converting it.
        for (int i2 = 0; i2 < this.clientMessageIds_.size(); i2++) {
            writeString(output, 5, this.clientMessageIds_.getRaw(i2));
        }
        // Unknown fields from parsing are appended after all known fields.
        this.unknownFields.writeTo(output);
    }

    /**
     * memoizedSize is -1 until first computed. Because the message is immutable, the cached value
     * stays valid.
     */
    public int getSerializedSize() {
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        int dataSize;
        int size2 = 0;
        if (!getDialogIdBytes().isEmpty()) {
            size2 = 0 + computeStringSize(1, this.dialogId_);
        }
        if (this.messageId_ != 0) {
            size2 += CodedOutputStream.computeInt32Size(2, this.messageId_);
        }
        // dataSize is reused: first for the packed field 3 payload, then for the field 5 strings.
        dataSize = 0;
        // For example, [1, 300] costs 1 + 2 = 3 bytes, and each negative int32 costs 10 bytes.
        for (int i = 0; i < this.messageIds_.size(); i++) {
            dataSize += CodedOutputStream.computeInt32SizeNoTag(((Integer) this.messageIds_.get(i)).intValue());
        }
        size2 += dataSize;
        // Adds one byte for tag 26 plus the varint length of the payload. For [1, 300] that gives
        // 3 + 1 + 1 = 5 bytes.
        if (!getMessageIdsList().isEmpty()) {
            size2 = (size2 + 1) + CodedOutputStream.computeInt32SizeNoTag(dataSize);
        }
        // Stored even when the list is empty (0). writeTo reads it only for a non-empty list.
        this.messageIdsMemoizedSerializedSize = dataSize;
        if (this.deleteForEveryOne_) {
            size2 += CodedOutputStream.computeBoolSize(4, this.deleteForEveryOne_);
        }
        dataSize = 0;
        for (int i2 = 0; i2 < this.clientMessageIds_.size(); i2++) {
            dataSize += computeStringSizeNoTag(this.clientMessageIds_.getRaw(i2));
        }
        // Each field 5 string adds one tag byte, since tag 42 fits in one varint byte. For ["a",
        // "bc"] the sizes are (1+1) + (1+2) + 2 tags = 7 bytes.
        size2 = ((size2 + dataSize) + (getClientMessageIdsList().size() * 1)) + this.unknownFields.getSerializedSize();
        this.memoizedSize = size2;
        return size2;
    }

    /**
     * Compares all five fields plus unknown fields. Dialog ids are compared as decoded strings, so
     * a String and a ByteString form of the same text are equal.
     */
    public boolean equals(Object obj) {
        boolean z = true;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DeleteMessageReq)) {
            // Objects of another type go to the superclass comparison.
            return super.equals(obj);
        }
        DeleteMessageReq other = (DeleteMessageReq) obj;
        boolean result = ((getDialogId().equals(other.getDialogId())) && getMessageId() == other.getMessageId()) && getMessageIdsList().equals(other.getMessageIdsList());
        result = result && getDeleteForEveryOne() == other.getDeleteForEveryOne();
        result = result && getClientMessageIdsList().equals(other.getClientMessageIdsList());
        if (!(result && this.unknownFields.equals(other.unknownFields))) {
            z = false;
        }
        return z;
    }

    /**
     * A memoizedHashCode of 0 means not yet computed. Each field mixes in its number × 37 and its
     * value × 53, in field order.
     */
    public int hashCode() {
        int hash = this.memoizedHashCode;
        if (hash != 0) {
            return hash;
        }
        // Fields 1, 2 and 4 are always mixed in, even at defaults. The lists count only when
        // non-empty, which matches equals, since an empty list equals another empty list.
        hash = ((((((((779 + getDescriptor().hashCode()) * 37) + 1) * 53) + getDialogId().hashCode()) * 37) + 2) * 53) + getMessageId();
        if (getMessageIdsCount() > 0) {
            hash = (((hash * 37) + 3) * 53) + getMessageIdsList().hashCode();
        }
        hash = (((hash * 37) + 4) * 53) + Internal.hashBoolean(getDeleteForEveryOne());
        if (getClientMessageIdsCount() > 0) {
            hash = (((hash * 37) + 5) * 53) + getClientMessageIdsList().hashCode();
        }
        // Unknown fields are folded in last, matching their part in equals.
        hash = (hash * 29) + this.unknownFields.hashCode();
        this.memoizedHashCode = hash;
        return hash;
    }

    /**
     * Every byte-based parseFrom variant delegates to PARSER and fails with
     * InvalidProtocolBufferException on malformed input.
     */
    public static DeleteMessageReq parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (DeleteMessageReq) PARSER.parseFrom(data);
    }

    public static DeleteMessageReq parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (DeleteMessageReq) PARSER.parseFrom(data, extensionRegistry);
    }

    public static DeleteMessageReq parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (DeleteMessageReq) PARSER.parseFrom(data);
    }

    public static DeleteMessageReq parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (DeleteMessageReq) PARSER.parseFrom(data, extensionRegistry);
    }

    public static DeleteMessageReq parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (DeleteMessageReq) PARSER.parseFrom(data);
    }

    public static DeleteMessageReq parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (DeleteMessageReq) PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Stream variants go through parseWithIOException, so read errors surface as IOException
     * rather than wrapped in a protocol exception.
     */
    public static DeleteMessageReq parseFrom(InputStream input) throws IOException {
        return (DeleteMessageReq) GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static DeleteMessageReq parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (DeleteMessageReq) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Delimited variants first read a varint length, then parse exactly that many bytes, so
     * several messages can follow one another in a stream.
     */
    public static DeleteMessageReq parseDelimitedFrom(InputStream input) throws IOException {
        return (DeleteMessageReq) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static DeleteMessageReq parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (DeleteMessageReq) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static DeleteMessageReq parseFrom(CodedInputStream input) throws IOException {
        return (DeleteMessageReq) GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static DeleteMessageReq parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (DeleteMessageReq) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * A new builder starts empty because the default instance skips copying in toBuilder.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Copies only the prototype's non-default fields and appends its lists, as
     * Builder.mergeFrom(DeleteMessageReq) does.
     */
    public static Builder newBuilder(DeleteMessageReq prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public Builder toBuilder() {
        if (this == DEFAULT_INSTANCE) {
            return new Builder();
        }
        return new Builder().mergeFrom(this);
    }

    /**
     * Creates a builder attached to a parent builder, so onChanged calls propagate upward.
     */
    protected Builder newBuilderForType(BuilderParent parent) {
        return new Builder(parent);
    }

    public static DeleteMessageReq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<DeleteMessageReq> parser() {
        return PARSER;
    }

    public Parser<DeleteMessageReq> getParserForType() {
        return PARSER;
    }

    public DeleteMessageReq getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Mutable counterpart of the message. Bits 4 and 16 of bitField0_ mean messageIds_ and
     * clientMessageIds_ are private copies. When a bit is clear, the list may be shared with a
     * built message and must be copied before any change.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements DeleteMessageReqOrBuilder {
        private int bitField0_;
        private boolean deleteForEveryOne_;
        private int messageId_;
        private Object dialogId_ = "";
        private List<Integer> messageIds_ = Collections.emptyList();
        private LazyStringList clientMessageIds_ = LazyStringArrayList.EMPTY;

        /**
         * With no nested message fields, maybeForceBuilderInitialization has nothing to create.
         */
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return ChatProto.internal_static_im_chat_DeleteMessageReq_descriptor;
        }

        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return ChatProto.internal_static_im_chat_DeleteMessageReq_fieldAccessorTable.ensureFieldAccessorsInitialized(DeleteMessageReq.class, Builder.class);
        }

        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                // no nested message fields to initialize
            }
        }

        /**
         * Copy-on-write step: after buildPartial, addMessageIds(7) first copies the shared list
         * into a new ArrayList and then appends 7, leaving the built message unchanged.
         */
        private void ensureMessageIdsIsMutable() {
            if ((this.bitField0_ & 4) != 4) {
                this.messageIds_ = new ArrayList<>(this.messageIds_);
                this.bitField0_ |= 4;
            }
        }

        private void ensureClientMessageIdsIsMutable() {
            if ((this.bitField0_ & 16) != 16) {
                this.clientMessageIds_ = new LazyStringArrayList(this.clientMessageIds_);
                this.bitField0_ |= 16;
            }
        }

        /**
         * Masks -5 and -17 clear bits 4 and 16, so both lists fall back to the shared empty lists
         * without touching any list a built message holds.
         */
        public Builder clear() {
            super.clear();
            this.dialogId_ = "";
            this.messageId_ = 0;
            this.messageIds_ = Collections.emptyList();
            this.bitField0_ &= -5;
            this.deleteForEveryOne_ = false;
            this.clientMessageIds_ = LazyStringArrayList.EMPTY;
            this.bitField0_ &= -17;
            return this;
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return ChatProto.internal_static_im_chat_DeleteMessageReq_descriptor;
        }

        public DeleteMessageReq getDefaultInstanceForType() {
            return DeleteMessageReq.getDefaultInstance();
        }

        /**
         * isInitialized is always true here, so this never throws and behaves like buildPartial.
         */
        public DeleteMessageReq build() {
            DeleteMessageReq result = buildPartial();
            if (result.isInitialized()) {
                return result;
            }
            throw AbstractMessage.Builder.newUninitializedMessageException(result);
        }

        /**
         * Freezes each owned list and clears its bit, so message and builder share the same
         * unmodifiable list. The builder's next change then copies it first.
         */
        public DeleteMessageReq buildPartial() {
            DeleteMessageReq result = new DeleteMessageReq(this);
            result.dialogId_ = this.dialogId_;
            result.messageId_ = this.messageId_;
            if ((this.bitField0_ & 4) == 4) {
                this.messageIds_ = Collections.unmodifiableList(this.messageIds_);
                this.bitField0_ &= -5;
            }
            result.messageIds_ = this.messageIds_;
            result.deleteForEveryOne_ = this.deleteForEveryOne_;
            if ((this.bitField0_ & 16) == 16) {
                this.clientMessageIds_ = this.clientMessageIds_.getUnmodifiableView();
                this.bitField0_ &= -17;
            }
            result.clientMessageIds_ = this.clientMessageIds_;
            result.bitField0_ = 0;
            onBuilt();
            return result;
        }

        public Builder clone() {
            return super.clone();
        }

        public Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return super.setField(field, value);
        }

        public Builder clearField(Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return super.addRepeatedField(field, value);
        }

        /**
         * A Message of this exact type takes the typed merge. Any other message goes through the
         * superclass's reflective merge.
         */
        public Builder mergeFrom(Message other) {
            if (other instanceof DeleteMessageReq) {
                return mergeFrom((DeleteMessageReq) other);
            }
            super.mergeFrom(other);
            return this;
        }

        /**
         * Proto3 merge rules apply: scalars are overwritten only by non-default values, so merging
         * cannot reset the dialog id to "" or field 4 to false. Lists are appended.
         */
        public Builder mergeFrom(DeleteMessageReq other) {
            if (other == DeleteMessageReq.getDefaultInstance()) {
                return this;
            }
            if (!other.getDialogId().isEmpty()) {
                this.dialogId_ = other.dialogId_;
                onChanged();
            }
            if (other.getMessageId() != 0) {
                setMessageId(other.getMessageId());
            }
            if (!other.messageIds_.isEmpty()) {
                // An empty builder list adopts the other message's unmodifiable list without
                // copying. The bit is cleared so a later change copies it first.
                if (this.messageIds_.isEmpty()) {
                    this.messageIds_ = other.messageIds_;
                    this.bitField0_ &= -5;
                } else {
                    ensureMessageIdsIsMutable();
                    this.messageIds_.addAll(other.messageIds_);
                }
                onChanged();
            }
            if (other.getDeleteForEveryOne()) {
                setDeleteForEveryOne(other.getDeleteForEveryOne());
            }
            if (!other.clientMessageIds_.isEmpty()) {
                if (this.clientMessageIds_.isEmpty()) {
                    this.clientMessageIds_ = other.clientMessageIds_;
                    this.bitField0_ &= -17;
                } else {
                    ensureClientMessageIdsIsMutable();
                    this.clientMessageIds_.addAll(other.clientMessageIds_);
                }
                onChanged();
            }
            // Unknown fields are merged as well. onChanged notifies any parent builder.
            mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        public final boolean isInitialized() {
            return true;
        }

        /**
         * Whatever was parsed before a failure is still merged in the finally block, then the
         * exception is rethrown. unwrapIOException rethrows the underlying IOException if one
         * caused the failure.
         */
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            DeleteMessageReq parsedMessage = null;
            try {
                parsedMessage = (DeleteMessageReq) DeleteMessageReq.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (DeleteMessageReq) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        public String getDialogId() {
            Object ref = this.dialogId_;
            if (ref instanceof String) {
                return (String) ref;
            }
            String s = ((ByteString) ref).toStringUtf8();
            this.dialogId_ = s;
            return s;
        }

        public ByteString getDialogIdBytes() {
            Object ref = this.dialogId_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.dialogId_ = b;
            return b;
        }

        public Builder setDialogId(String value) {
            // getClass() throws NullPointerException on null before the field changes.
            value.getClass();
            this.dialogId_ = value;
            onChanged();
            return this;
        }

        public Builder clearDialogId() {
            // The default instance's dialog id is the empty string, so this makes field 1 be left
            // out of the serialized output.
            this.dialogId_ = DeleteMessageReq.getDefaultInstance().getDialogId();
            onChanged();
            return this;
        }

        public Builder setDialogIdBytes(ByteString value) {
            // Rejects null and then bytes that are not valid UTF-8. The bytes are kept as a
            // ByteString until getDialogId decodes them.
            value.getClass();
            checkByteStringIsUtf8(value);
            this.dialogId_ = value;
            onChanged();
            return this;
        }

        @Deprecated
        public int getMessageId() {
            return this.messageId_;
        }

        @Deprecated
        public Builder setMessageId(int value) {
            this.messageId_ = value;
            onChanged();
            return this;
        }

        @Deprecated
        public Builder clearMessageId() {
            this.messageId_ = 0;
            onChanged();
            return this;
        }

        /**
         * Read-only view, so callers cannot change the builder's list directly.
         */
        public List<Integer> getMessageIdsList() {
            return Collections.unmodifiableList(this.messageIds_);
        }

        public int getMessageIdsCount() {
            return this.messageIds_.size();
        }

        public int getMessageIds(int index) {
            return ((Integer) this.messageIds_.get(index)).intValue();
        }

        /**
         * The list is copied first if shared. An out-of-range index throws from List.set.
         */
        public Builder setMessageIds(int index, int value) {
            ensureMessageIdsIsMutable();
            this.messageIds_.set(index, Integer.valueOf(value));
            onChanged();
            return this;
        }

        public Builder addMessageIds(int value) {
            ensureMessageIdsIsMutable();
            this.messageIds_.add(Integer.valueOf(value));
            onChanged();
            return this;
        }

        /**
         * Copies a shared list first, then appends every value from the iterable.
         */
        public Builder addAllMessageIds(Iterable<? extends Integer> values) {
            ensureMessageIdsIsMutable();
            AbstractMessageLite.Builder.addAll(values, this.messageIds_);
            onChanged();
            return this;
        }

        /**
         * Points back to the shared empty list without changing the old list, which a built
         * message may still hold.
         */
        public Builder clearMessageIds() {
            this.messageIds_ = Collections.emptyList();
            this.bitField0_ &= -5;
            onChanged();
            return this;
        }

        public boolean getDeleteForEveryOne() {
            return this.deleteForEveryOne_;
        }

        public Builder setDeleteForEveryOne(boolean value) {
            this.deleteForEveryOne_ = value;
            onChanged();
            return this;
        }

        public Builder clearDeleteForEveryOne() {
            this.deleteForEveryOne_ = false;
            onChanged();
            return this;
        }

        /**
         * Read-only view of the current strings.
         */
        public ProtocolStringList getClientMessageIdsList() {
            return this.clientMessageIds_.getUnmodifiableView();
        }

        public int getClientMessageIdsCount() {
            return this.clientMessageIds_.size();
        }

        public String getClientMessageIds(int index) {
            return (String) this.clientMessageIds_.get(index);
        }

        public ByteString getClientMessageIdsBytes(int index) {
            return this.clientMessageIds_.getByteString(index);
        }

        /**
         * Null is rejected before copying or changing the list.
         */
        public Builder setClientMessageIds(int index, String value) {
            value.getClass();
            ensureClientMessageIdsIsMutable();
            this.clientMessageIds_.set(index, value);
            onChanged();
            return this;
        }

        public Builder addClientMessageIds(String value) {
            value.getClass();
            ensureClientMessageIdsIsMutable();
            this.clientMessageIds_.add(value);
            onChanged();
            return this;
        }

        /**
         * Copies a shared list first, then appends all strings from the iterable.
         */
        public Builder addAllClientMessageIds(Iterable<String> values) {
            ensureClientMessageIdsIsMutable();
            AbstractMessageLite.Builder.addAll(values, this.clientMessageIds_);
            onChanged();
            return this;
        }

        /**
         * Same pattern as clearMessageIds: the old list is left untouched.
         */
        public Builder clearClientMessageIds() {
            this.clientMessageIds_ = LazyStringArrayList.EMPTY;
            this.bitField0_ &= -17;
            onChanged();
            return this;
        }

        /**
         * Rejects null and invalid UTF-8. The bytes are stored as a ByteString and decoded when
         * read as a String.
         */
        public Builder addClientMessageIdsBytes(ByteString value) {
            value.getClass();
            checkByteStringIsUtf8(value);
            ensureClientMessageIdsIsMutable();
            this.clientMessageIds_.add(value);
            onChanged();
            return this;
        }

        /**
         * Routes to the superclass's proto3 variant of the unknown-field setter.
         */
        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return super.setUnknownFieldsProto3(unknownFields);
        }

        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
    }
}
