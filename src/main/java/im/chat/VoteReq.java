/*
 * Holds one vote request as a protocol buffers message with a poll id string, a repeated list of
 * option index integers and a retract flag, and converts it to and from the wire format. Instances
 * are immutable and are made through the nested Builder, by merging another message, or by the
 * private parsing constructor that PARSER calls from every parseFrom overload. getSerializedSize
 * must run before the packed option list is written, because it caches that list's byte length,
 * and writeTo calls it first for that reason. A builder and the messages it built can share one
 * option list, guarded by a bit flag that forces a copy before any change.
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
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fields equal to their defaults (empty id, no options, false) are left out of the encoding, so a
 * default message serializes to only its unknown fields.
 */
public final  class VoteReq extends
        GeneratedMessageV3 implements
        VoteReqOrBuilder {
    private int bitField0_;
    public static final int POLL_ID_FIELD_NUMBER = 1;
    /**
     * Holds either a String or its UTF-8 ByteString; each getter converts on demand and stores the
     * converted form back here, so the field can switch between the two types. Being volatile, a
     * value written by one thread is seen whole by another.
     */
    private volatile Object pollId_;
    public static final int OPTION_INDEX_FIELD_NUMBER = 3;
    /**
     * Always an unmodifiable list in a finished message: the empty list by default, or a list
     * wrapped by buildPartial or the parsing constructor, which is why a builder may adopt it
     * without copying.
     */
    private List<Integer> optionIndex_;
    public static final int RETRACT_FIELD_NUMBER = 4;
    private boolean retract_;
    /**
     * -1 means not yet checked, 1 means true, 0 means false.
     */
    private byte memoizedIsInitialized = -1;
    private VoteReq(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }
    /**
     * Used for DEFAULT_INSTANCE and as the first step of parsing, so every field starts at its
     * default.
     */
    private VoteReq() {
        pollId_ = "";
        optionIndex_ = Collections.emptyList();
        retract_ = false;
    }
    @Override
    public final UnknownFieldSet
    getUnknownFields() {
        return unknownFields;
    }
    public static final Descriptors.Descriptor
    getDescriptor() {
        return ChatProto.internal_static_im_chat_VoteReq_descriptor;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable
    internalGetFieldAccessorTable() {
        return ChatProto.internal_static_im_chat_VoteReq_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        VoteReq.class, VoteReq.Builder.class);
    }

    /**
     * Decodes a ByteString once and caches the String, so later calls return the same object;
     * setPollIdBytes and the parser both require valid UTF-8 before a value is stored.
     */
    public String getPollId() {
        Object ref = pollId_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            pollId_ = s;
            return s;
        }
    }

    /**
     * Encodes a String to UTF-8 once and caches the bytes; writeTo and getSerializedSize call
     * this, so after the first size computation the field holds bytes.
     */
    public ByteString
    getPollIdBytes() {
        Object ref = pollId_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            pollId_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }
    /**
     * Returns the stored list directly; it is unmodifiable, so callers cannot change the message
     * through it.
     */
    public List<Integer>
    getOptionIndexList() {
        return optionIndex_;
    }
    public int getOptionIndexCount() {
        return optionIndex_.size();
    }
    public int getOptionIndex(int index) {
        return optionIndex_.get(index);
    }
    /**
     * Byte length of the packed option values without tag or length prefix, set by
     * getSerializedSize and read by writeTo; -1 until first computed.
     */
    private int optionIndexMemoizedSerializedSize = -1;
    public boolean getRetract() {
        return retract_;
    }
    /**
     * The message has no required fields, so the check always ends true; the byte only caches that
     * answer.
     */
    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Called for its side effect: it fills optionIndexMemoizedSerializedSize, which the packed
        // length prefix below uses; on a fresh message that prefix would otherwise be -1.
        getSerializedSize();
        // An empty id is the default and is skipped; otherwise it goes out as field 1 with
        // length-delimited wire type.
        if (!getPollIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, pollId_);
        }
        // Tag byte 26 is field 3 with wire type 2 (3 << 3 | 2), followed by the total byte length
        // and then the values with no tag each. For options [1, 200] this writes 26, 3, then 1 and
        // the two-byte varint of 200.
        if (getOptionIndexList().size() > 0) {
            output.writeUInt32NoTag(26);
            output.writeUInt32NoTag(
                    optionIndexMemoizedSerializedSize);
        }
        // Writes nothing when the list is empty, matching the skipped tag and length above.
        for (int i = 0; i < optionIndex_.size(); i++) {
            output.writeInt32NoTag(optionIndex_.get(i));
        }
        // False is the default and is omitted; true is written as field 4 with varint wire type.
        if (retract_ != false) {
            output.writeBool(4, retract_);
        }
        // Unknown fields read during parsing are written back, so they survive a round trip.
        unknownFields.writeTo(output);
    }
    @Override
    public int getSerializedSize() {
        // memoizedSize is -1 until computed; the message is immutable, so the cached size stays
        // valid.
        int size = memoizedSize;
        if (size != -1) return size;
        size = 0;
        if (!getPollIdBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(1, pollId_);
        }
        {
            // For options [1, 200]: value sizes 1 + 2 give dataSize 3, plus one tag byte and one
            // length byte, so 5 bytes in all. A negative value takes 10 bytes as an int32 varint.
            int dataSize = 0;
            for (int i = 0; i < optionIndex_.size(); i++) {
                dataSize += CodedOutputStream
                        .computeInt32SizeNoTag(optionIndex_.get(i));
            }
            size += dataSize;
            if (!getOptionIndexList().isEmpty()) {
                // One byte suffices for tag 26 because field 3 is below 16.
                size += 1;
                size += CodedOutputStream
                        .computeInt32SizeNoTag(dataSize);
            }
            // Stored even when the list is empty (then 0), since writeTo reads it.
            optionIndexMemoizedSerializedSize = dataSize;
        }
        if (retract_ != false) {
            size += CodedOutputStream
                    .computeBoolSize(4, retract_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }
    @Override
    public boolean equals(java.lang.Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof VoteReq)) {
            return super.equals(obj);
        }
        VoteReq other = (VoteReq) obj;
        return ((getPollId()
                .equals(other.getPollId())) && (getOptionIndexList()
                .equals(other.getOptionIndexList()))) && (getRetract()
                == other.getRetract()) && unknownFields.equals(other.unknownFields);
    }
    @Override
    public int hashCode() {
        // 0 marks not yet computed, so a message whose hash works out to 0 recomputes it on every
        // call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        // Each field mixes in its field number and then its value; the option list only takes part
        // when it is non-empty.
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + POLL_ID_FIELD_NUMBER;
        hash = (53 * hash) + getPollId()
                .hashCode();
        if (getOptionIndexCount() > 0) {
            hash = (37 * hash) + OPTION_INDEX_FIELD_NUMBER;
            hash = (53 * hash) + getOptionIndexList()
                    .hashCode();
        }
        hash = (37 * hash) + RETRACT_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getRetract());
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Every parseFrom overload hands its input to PARSER, which runs the private stream
     * constructor; malformed data raises InvalidProtocolBufferException.
     */
    public static VoteReq parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static VoteReq parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static VoteReq parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static VoteReq parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static VoteReq parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static VoteReq parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * The stream forms declare IOException, so read failures of the underlying stream surface as
     * such.
     */
    public static VoteReq parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static VoteReq parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix and then exactly that many bytes, so several messages can
     * follow one another on one stream; returns null at a clean end of stream.
     */
    public static VoteReq parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }
    public static VoteReq parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static VoteReq parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static VoteReq parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }
    /**
     * Builders start from the default instance, so an untouched builder builds a message equal to
     * DEFAULT_INSTANCE.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Copies the prototype's non-default fields into a fresh builder.
     */
    public static Builder newBuilder(VoteReq prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
        // The default instance has nothing to copy, so the merge is skipped for it.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }
    @Override
    protected Builder newBuilderForType(
            GeneratedMessageV3.BuilderParent parent) {
        // A builder nested in a parent builder; its changes are reported to that parent through
        // onChanged.
        Builder builder = new Builder(parent);
        return builder;
    }
    /**
     * Mutable counterpart used to assemble a VoteReq; it keeps its own references to the three
     * fields and hands them to the message in buildPartial.
     */
    public  static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            VoteReqOrBuilder {
        /**
         * Bit 0x2 set means optionIndex_ is a private ArrayList this builder may change; clear
         * means the list may be shared (the empty list, a built message's list or a merged
         * message's list) and must be copied before any change.
         */
        private int bitField0_;
        private Object pollId_ = "";
        private List<Integer> optionIndex_ = Collections.emptyList();
        /**
         * Copies the current list into a new ArrayList on the first change after it was shared, so
         * messages built earlier keep their values.
         */
        private void ensureOptionIndexIsMutable() {
            if ((bitField0_ & 0x00000002)
                    != 0x00000002) {
                optionIndex_ = new ArrayList<>(optionIndex_);
                bitField0_ |= 0x00000002;
            }
        }
        private boolean retract_;
        public static final Descriptors.Descriptor
        getDescriptor() {
            return ChatProto.internal_static_im_chat_VoteReq_descriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
            return ChatProto.internal_static_im_chat_VoteReq_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            VoteReq.class, VoteReq.Builder.class);
        }

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }
        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
            }
        }
        @Override
        public Builder clear() {
            super.clear();
            pollId_ = "";
            optionIndex_ = Collections.emptyList();
            // The ownership bit is dropped because the list is now the shared empty list.
            bitField0_ = (bitField0_ & ~0x00000002);
            retract_ = false;
            return this;
        }
        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return ChatProto.internal_static_im_chat_VoteReq_descriptor;
        }
        @Override
        public VoteReq getDefaultInstanceForType() {
            return VoteReq.getDefaultInstance();
        }
        @Override
        public VoteReq build() {
            VoteReq result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }
        @Override
        public VoteReq buildPartial() {
            VoteReq result = new VoteReq(this);
            result.pollId_ = pollId_;
            if (((bitField0_ & 0x00000002)
                    == 0x00000002)) {
                optionIndex_ = Collections
                        .unmodifiableList(optionIndex_);
                bitField0_ = (bitField0_ & ~0x00000002);
            }
            result.optionIndex_ = optionIndex_;
            result.retract_ = retract_;
            result.bitField0_ = 0;
            onBuilt();
            return result;
        }
        @Override
        public Builder clone() {
            return super.clone();
        }
        @Override
        public Builder setField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.setField(field, value);
        }
        @Override
        public Builder clearField(
                Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }
        @Override
        public Builder clearOneof(
                Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }
        @Override
        public Builder setRepeatedField(
                Descriptors.FieldDescriptor field,
                int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }
        @Override
        public Builder addRepeatedField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.addRepeatedField(field, value);
        }
        @Override
        public Builder mergeFrom(Message other) {
            if (other instanceof VoteReq) {
                return mergeFrom((VoteReq) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }
        /**
         * A non-empty id replaces this one, option values are appended after the current ones, and
         * retract is copied only when true, so a merge never turns a true flag back to false.
         * Merging the default instance changes nothing.
         */
        public Builder mergeFrom(VoteReq other) {
            if (other == VoteReq.getDefaultInstance()) return this;
            if (!other.getPollId().isEmpty()) {
                pollId_ = other.pollId_;
                onChanged();
            }
            if (!other.optionIndex_.isEmpty()) {
                // With no values of its own, the builder adopts the other message's unmodifiable
                // list and clears the ownership bit, so a later change copies it.
                if (optionIndex_.isEmpty()) {
                    optionIndex_ = other.optionIndex_;
                    bitField0_ = (bitField0_ & ~0x00000002);
                } else {
                    ensureOptionIndexIsMutable();
                    optionIndex_.addAll(other.optionIndex_);
                }
                onChanged();
            }
            if (other.getRetract() != false) {
                setRetract(other.getRetract());
            }
            // Unknown fields of both messages are combined rather than replaced.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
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
            VoteReq parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (VoteReq) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }
        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.setUnknownFieldsProto3(unknownFields);
        }
        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

        /**
         * Same lazy String caching as the message's getter, applied to the builder's own field.
         */
        public String getPollId() {
            Object ref = pollId_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                pollId_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        public ByteString
        getPollIdBytes() {
            Object ref = pollId_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                pollId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        /**
         * null is rejected with NullPointerException; an empty string equals the default and will
         * not be written.
         */
        public Builder setPollId(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            pollId_ = value;
            onChanged();
            return this;
        }
        public Builder clearPollId() {
            pollId_ = getDefaultInstance().getPollId();
            onChanged();
            return this;
        }
        /**
         * Bytes that are not valid UTF-8 are rejected before they are stored, so a later decode in
         * getPollId cannot lose characters.
         */
        public Builder setPollIdBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);

            pollId_ = value;
            onChanged();
            return this;
        }
        public List<Integer>
        getOptionIndexList() {
            // Read-only wrapper, so callers cannot change the list without going through the
            // ownership check.
            return Collections.unmodifiableList(optionIndex_);
        }
        public int getOptionIndexCount() {
            return optionIndex_.size();
        }
        public int getOptionIndex(int index) {
            return optionIndex_.get(index);
        }
        /**
         * index must lie in 0 to count - 1; otherwise the list throws IndexOutOfBoundsException
         * after the copy is made.
         */
        public Builder setOptionIndex(
                int index, int value) {
            ensureOptionIndexIsMutable();
            optionIndex_.set(index, value);
            onChanged();
            return this;
        }
        public Builder addOptionIndex(int value) {
            ensureOptionIndexIsMutable();
            optionIndex_.add(value);
            onChanged();
            return this;
        }
        public Builder addAllOptionIndex(
                Iterable<? extends Integer> values) {
            // Copies first, so adding many values never touches a list still shared with a built
            // message.
            ensureOptionIndexIsMutable();
            AbstractMessageLite.Builder.addAll(
                    values, optionIndex_);
            onChanged();
            return this;
        }
        public Builder clearOptionIndex() {
            // Replaces rather than empties the list, since it may be shared with a built message.
            optionIndex_ = Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00000002);
            onChanged();
            return this;
        }
        public boolean getRetract() {
            return retract_;
        }
        /**
         * Setting false restores the default, which is then left out of the encoding.
         */
        public Builder setRetract(boolean value) {

            retract_ = value;
            onChanged();
            return this;
        }

        public Builder clearRetract() {
          retract_ = false;
          onChanged();
          return this;
        }
    }
    /**
     * Shared instance with every field at its default; builders start from it and mergeFrom checks
     * against it by reference.
     */
    public static VoteReq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static final VoteReq DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new VoteReq();
    }

    private static final long serialVersionUID = 0L;
    /**
     * Every parse path ends in parsePartialFrom, which builds the message without an
     * initialization check; that check cannot fail for this message anyway.
     */
    private static final Parser<VoteReq>
            PARSER = new AbstractParser<VoteReq>() {
        @Override
        public VoteReq parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new VoteReq(input, extensionRegistry);
        }
    };

    public static Parser<VoteReq> parser() {
        return PARSER;
    }

    @Override
    public Parser<VoteReq> getParserForType() {
        return PARSER;
    }

    @Override
    public VoteReq getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }
    /**
     * Reads tags until tag 0 (end of input) or an end-group tag for which parseUnknownFieldProto3
     * returns false. Each tag is the field number shifted left three bits plus the wire type.
     */
    private VoteReq(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        // A null registry is rejected before any input is read.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Local ownership bit for optionIndex_: set once this constructor has replaced the shared
        // empty list with its own ArrayList.
        int mutable_bitField0_ = 0;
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
                    // Field 1, length-delimited (1 << 3 | 2). Invalid UTF-8 makes
                    // readStringRequireUtf8 throw; if field 1 appears more than once, the last id
                    // wins.
                    case 10: {
                        String s = input.readStringRequireUtf8();

                        pollId_ = s;
                        break;
                    }
                    // Field 3 unpacked (3 << 3 | 0): one varint per tag, appended to the list.
                    case 24: {
                        if ((mutable_bitField0_ & 0x00000002)
                                != 0x00000002) {
                            optionIndex_ = new ArrayList<Integer>();
                            mutable_bitField0_ |= 0x00000002;
                        }
                        optionIndex_.add(input.readInt32());
                        break;
                    }
                    // Field 3 packed (3 << 3 | 2): a byte length and then varints read up to that
                    // limit. Packed and unpacked forms may both appear in one input and append in
                    // order; an empty packed block allocates no list.
                    case 26: {
                        int length = input.readRawVarint32();
                        // pushLimit confines reads to this block, and popLimit below restores the
                        // outer limit.
                        int limit = input.pushLimit(length);
                        if (((mutable_bitField0_ & 0x00000002)
                                != 0x00000002)
                                && input.getBytesUntilLimit() > 0) {
                            optionIndex_ = new ArrayList<Integer>();
                            mutable_bitField0_ |= 0x00000002;
                        }
                        while (input.getBytesUntilLimit() > 0) {
                            optionIndex_.add(input.readInt32());
                        }
                        input.popLimit(limit);
                        break;
                    }
                    // Field 4 with varint wire type (4 << 3 | 0); the last value wins.
                    case 32: {

                        retract_ = input.readBool();
                        break;
                    }
                    // Unrecognized tags are kept in unknownFields, so serializing again preserves
                    // them.
                    default: {
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly filled message is attached so callers such as Builder.mergeFrom can
            // recover what was read.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure, so even the unfinished message attached to an
            // exception has an unmodifiable list and built unknown fields.
            if (((mutable_bitField0_ & 0x00000002)
                    == 0x00000002)) {
                optionIndex_ = Collections.unmodifiableList(optionIndex_);
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

}
