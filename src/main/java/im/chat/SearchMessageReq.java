/*
 * Holds a chat message search request as a protocol buffer message with nine fields: two UTF-8
 * strings, a repeated list of filter kinds, and int and long values for ids, sender, time bounds
 * and counts. Bytes come in through the static parseFrom overloads, which pass them to PARSER and
 * then to the private stream constructor; that constructor reads tags until input ends. Messages
 * go back out through getSerializedSize and writeTo, which must agree on the packed length of the
 * filter list. The nested Builder collects values and copies them into a new message in
 * buildPartial. The nested Filter enum maps wire numbers to named kinds and back.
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
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SearchMessageReq extends GeneratedMessageV3 implements SearchMessageReqOrBuilder {
    private static final long serialVersionUID = 0;
    private int bitField0_;
    public static final int DIALOG_ID_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a ByteString. Each getter converts on first use and caches the
     * converted form here. The field is volatile so that a form swapped in by one thread is seen
     * by others.
     */
    private volatile Object dialogId_;
    public static final int TEXT_FIELD_NUMBER = 2;
    private volatile Object text_;
    public static final int END_MESSAGE_ID_FIELD_NUMBER = 3;
    private int endMessageId_;
    public static final int FILTERS_FIELD_NUMBER = 4;
    /**
     * Stores raw enum wire numbers rather than Filter constants. A number that has no constant
     * therefore survives a parse and is written back unchanged.
     */
    private List<Integer> filters_;
    /**
     * Turns a stored number into a Filter. A number with no constant, such as 9, becomes
     * UNRECOGNIZED rather than null, so list views never yield null.
     */
    private static final Internal.ListAdapter.Converter<Integer, Filter> filters_converter_ = new Internal.ListAdapter.Converter<Integer, Filter>() {
        @Override
        public Filter convert(Integer value) {
            Filter result = Filter.valueOf(value);
            return result == null ? Filter.UNRECOGNIZED : result;
        }
    };
    /**
     * Byte length of the packed filter payload, without tag or length prefix. getSerializedSize
     * sets it and writeTo uses it as the length prefix. For example, filters [1, 4] each encode in
     * one byte, so it holds 2.
     */
    private int filtersMemoizedSerializedSize;
    public static final int SENDER_FIELD_NUMBER = 5;
    private int sender_;
    public static final int START_TIME_FIELD_NUMBER = 6;
    private long startTime_;
    public static final int END_TIME_FIELD_NUMBER = 7;
    private long endTime_;
    public static final int COUNT_BEFORE_FIELD_NUMBER = 8;
    private int countBefore_;
    public static final int COUNT_AFTER_FIELD_NUMBER = 9;
    private int countAfter_;
    /**
     * -1 means not yet checked and 1 means checked. isInitialized never stores 0, because this
     * message has no required fields.
     */
    private byte memoizedIsInitialized = -1;

    /**
     * Used by Builder.buildPartial, which assigns every field right after this constructor
     * returns.
     */
    private SearchMessageReq(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Sets every field to its default. Used for DEFAULT_INSTANCE and as the starting state of the
     * parse constructor, so fields absent from the input keep these values.
     */
    private SearchMessageReq() {
        dialogId_ = "";
        text_ = "";
        endMessageId_ = 0;
        filters_ = Collections.emptyList();
        sender_ = 0;
        startTime_ = 0L;
        endTime_ = 0L;
        countBefore_ = 0;
        countAfter_ = 0;
    }

    /**
     * Reads tags until the end of input (tag 0) or an end-group tag. A repeated scalar field
     * overwrites its earlier value, while filter entries from plain and packed forms both build up
     * in one list. A null registry is rejected before any bytes are read.
     */
    private SearchMessageReq(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Bit 8 marks that filters_ has been replaced by a fresh ArrayList. Without this check,
        // the first add would go to the immutable empty list set by the default constructor.
        int mutableBitField0_ = 0;
        UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // A tag is the field number shifted left three bits, OR'd with the wire type. For
                // example, 10 is field 1 with wire type 2 (length-delimited), and 24 is field 3
                // with wire type 0 (varint).
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    case 10:
                        this.dialogId_ = input.readStringRequireUtf8();
                        break;
                    case 18:
                        this.text_ = input.readStringRequireUtf8();
                        break;
                    case 24:
                        this.endMessageId_ = input.readInt32();
                        break;
                    // Tag 32 is field 4 as a single unpacked varint. It appends one entry and
                    // leaves the entries already read in place.
                    case 32: {
                        int rawValue = input.readEnum();
                        if ((mutableBitField0_ & 8) != 8) {
                            this.filters_ = new ArrayList<>();
                            mutableBitField0_ |= 8;
                        }
                        // The raw number is kept even when Filter has no constant for it, so
                        // unrecognized kinds are neither dropped nor rejected.
                        this.filters_.add(Integer.valueOf(rawValue));
                        break;
                    }
                    case 34: {
                        // packed encoding of the repeated filters field
                        int oldLimit = input.pushLimit(input.readRawVarint32());
                        // The pushed limit makes getBytesUntilLimit reach zero at the end of the
                        // packed payload. For example, a length of 3 holding 1, 2 and 5 gives
                        // three adds. popLimit then restores the outer limit so the remaining
                        // fields can be read.
                        while (input.getBytesUntilLimit() > 0) {
                            int rawValue = input.readEnum();
                            if ((mutableBitField0_ & 8) != 8) {
                                this.filters_ = new ArrayList<>();
                                mutableBitField0_ |= 8;
                            }
                            this.filters_.add(Integer.valueOf(rawValue));
                        }
                        input.popLimit(oldLimit);
                        break;
                    }
                    case 40:
                        this.sender_ = input.readInt32();
                        break;
                    case 48:
                        this.startTime_ = input.readInt64();
                        break;
                    case 56:
                        this.endTime_ = input.readInt64();
                        break;
                    case 64:
                        this.countBefore_ = input.readInt32();
                        break;
                    case 72:
                        this.countAfter_ = input.readInt32();
                        break;
                    default:
                        // Unknown tags are copied into unknownFieldsBuilder so they are written
                        // back out. A false return means an end-group tag, which ends this
                        // message.
                        if (!parseUnknownFieldProto3(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches whatever has been read so far, so Builder.mergeFrom can still merge the
            // partial result before the error reaches its caller.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // The finally block runs on success and on failure, so even a partial message gets an
            // unmodifiable filter list and its unknown fields.
            if ((mutableBitField0_ & 8) == 8) {
                this.filters_ = Collections.unmodifiableList(this.filters_);
            }
            this.unknownFields = unknownFieldsBuilder.build();
            makeExtensionsImmutable();
        }
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return ChatProto.internal_static_im_chat_SearchMessageReq_descriptor;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return ChatProto.internal_static_im_chat_SearchMessageReq_fieldAccessorTable.ensureFieldAccessorsInitialized(SearchMessageReq.class, Builder.class);
    }

    @Override
    public String getDialogId() {
        Object ref = this.dialogId_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs2 = (ByteString) ref;
        String s = bs2.toStringUtf8();
        this.dialogId_ = s;
        return s;
    }

    @Override
    public ByteString getDialogIdBytes() {
        Object ref = this.dialogId_;
        if (ref instanceof String) {
            ByteString obj = ByteString.copyFromUtf8((String) ref);
            this.dialogId_ = obj;
            return obj;
        }
        return (ByteString) ref;
    }

    @Override
    public String getText() {
        Object ref = this.text_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs2 = (ByteString) ref;
        String s = bs2.toStringUtf8();
        this.text_ = s;
        return s;
    }

    @Override
    public ByteString getTextBytes() {
        Object ref = this.text_;
        if (ref instanceof String) {
            ByteString obj = ByteString.copyFromUtf8((String) ref);
            this.text_ = obj;
            return obj;
        }
        return (ByteString) ref;
    }

    @Override
    public int getEndMessageId() {
        return this.endMessageId_;
    }

    @Override
    public List<Filter> getFiltersList() {
        return new Internal.ListAdapter<>(this.filters_, filters_converter_);
    }

    @Override
    public int getFiltersCount() {
        return this.filters_.size();
    }

    @Override
    public Filter getFilters(int index) {
        return filters_converter_.convert(this.filters_.get(index));
    }

    @Override
    public List<Integer> getFiltersValueList() {
        return this.filters_;
    }

    @Override
    public int getFiltersValue(int index) {
        return this.filters_.get(index).intValue();
    }

    @Override
    public int getSender() {
        return this.sender_;
    }

    @Override
    public long getStartTime() {
        return this.startTime_;
    }

    @Override
    public long getEndTime() {
        return this.endTime_;
    }

    @Override
    public int getCountBefore() {
        return this.countBefore_;
    }

    @Override
    public int getCountAfter() {
        return this.countAfter_;
    }

    @Override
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

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        getSerializedSize();
        if (!getDialogIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, this.dialogId_);
        }
        if (!getTextBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 2, this.text_);
        }
        if (this.endMessageId_ != 0) {
            output.writeInt32(3, this.endMessageId_);
        }
        if (getFiltersList().size() > 0) {
            // 34 is the tag for field 4 with wire type 2. It is followed by the payload byte
            // length, then each number with no tag of its own.
            output.writeUInt32NoTag(34);
            output.writeUInt32NoTag(this.filtersMemoizedSerializedSize);
        }
        for (int i3 = 0; i3 < this.filters_.size(); i3++) {
            output.writeEnumNoTag(this.filters_.get(i3).intValue());
        }
        if (this.sender_ != 0) {
            output.writeInt32(5, this.sender_);
        }
        if (this.startTime_ != 0) {
            output.writeInt64(6, this.startTime_);
        }
        if (this.endTime_ != 0) {
            output.writeInt64(7, this.endTime_);
        }
        if (this.countBefore_ != 0) {
            output.writeInt32(8, this.countBefore_);
        }
        if (this.countAfter_ != 0) {
            output.writeInt32(9, this.countAfter_);
        }
        this.unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        int size2 = 0;
        if (!getDialogIdBytes().isEmpty()) {
            // Starts from 0 because this is the first field counted. An empty string adds nothing,
            // matching the skip in writeTo.
            size2 = 0 + GeneratedMessageV3.computeStringSize(1, this.dialogId_);
        }
        if (!getTextBytes().isEmpty()) {
            size2 += GeneratedMessageV3.computeStringSize(2, this.text_);
        }
        if (this.endMessageId_ != 0) {
            size2 += CodedOutputStream.computeInt32Size(3, this.endMessageId_);
        }
        int dataSize = 0;
        // Sums the varint length of each number. For example, filters [1, 200] take 1 + 2 = 3
        // bytes. An empty list leaves dataSize at 0, so the sum below adds nothing.
        for (int i2 = 0; i2 < this.filters_.size(); i2++) {
            dataSize += CodedOutputStream.computeEnumSizeNoTag(this.filters_.get(i2).intValue());
        }
        int size3 = size2 + dataSize;
        if (!getFiltersList().isEmpty()) {
            // A non-empty list adds 1 byte for tag 34 plus the varint length of dataSize. For [1,
            // 200] that is 3 + 1 + 1 = 5 bytes.
            size3 = size3 + 1 + CodedOutputStream.computeUInt32SizeNoTag(dataSize);
        }
        // Stored even for an empty list, so writeTo never reads a length left over from earlier.
        this.filtersMemoizedSerializedSize = dataSize;
        if (this.sender_ != 0) {
            size3 += CodedOutputStream.computeInt32Size(5, this.sender_);
        }
        if (this.startTime_ != 0) {
            size3 += CodedOutputStream.computeInt64Size(6, this.startTime_);
        }
        if (this.endTime_ != 0) {
            size3 += CodedOutputStream.computeInt64Size(7, this.endTime_);
        }
        if (this.countBefore_ != 0) {
            size3 += CodedOutputStream.computeInt32Size(8, this.countBefore_);
        }
        if (this.countAfter_ != 0) {
            size3 += CodedOutputStream.computeInt32Size(9, this.countAfter_);
        }
        this.memoizedSize = size3 + this.unknownFields.getSerializedSize();
        return this.memoizedSize;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SearchMessageReq)) {
            return super.equals(obj);
        }
        SearchMessageReq other = (SearchMessageReq) obj;
        return getDialogId().equals(other.getDialogId()) && getText().equals(other.getText()) && getEndMessageId() == other.getEndMessageId() && this.filters_.equals(other.filters_) && getSender() == other.getSender() && getStartTime() == other.getStartTime() && getEndTime() == other.getEndTime() && getCountBefore() == other.getCountBefore() && getCountAfter() == other.getCountAfter() && this.unknownFields.equals(other.unknownFields);
    }

    @Override
    public int hashCode() {
        int hash = this.memoizedHashCode;
        if (hash != 0) {
            return hash;
        }
        int hash2 = ((19 * 41) + getDescriptor().hashCode()) * 37;
        int hash3 = (53 * (((((((((hash2 + 1) * 53) + getDialogId().hashCode()) * 37) + 2) * 53) + getText().hashCode()) * 37) + 3)) + getEndMessageId();
        if (getFiltersCount() > 0) {
            hash3 = (53 * ((37 * hash3) + 4)) + this.filters_.hashCode();
        }
        int hash4 = (53 * ((37 * hash3) + 5)) + getSender();
        hash4 = (53 * ((37 * hash4) + 6)) + Internal.hashLong(getStartTime());
        hash4 = (53 * ((37 * hash4) + 7)) + Internal.hashLong(getEndTime());
        hash4 = (53 * ((37 * hash4) + 8)) + getCountBefore();
        hash4 = (53 * ((37 * hash4) + 9)) + getCountAfter();
        int hash5 = (29 * hash4) + this.unknownFields.hashCode();
        this.memoizedHashCode = hash5;
        return hash5;
    }

    public static SearchMessageReq parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        // The byte-based overloads report malformed input as InvalidProtocolBufferException
        // straight from PARSER.
        return PARSER.parseFrom(data);
    }

    public static SearchMessageReq parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static SearchMessageReq parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static SearchMessageReq parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static SearchMessageReq parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static SearchMessageReq parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static SearchMessageReq parseFrom(InputStream input) throws IOException {
        // The stream overloads go through parseWithIOException, so a read failure surfaces as
        // IOException rather than a wrapped parse error.
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static SearchMessageReq parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static SearchMessageReq parseDelimitedFrom(InputStream input) throws IOException {
        // Reads a varint length prefix first and parses only that many bytes, so several messages
        // can share one stream.
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static SearchMessageReq parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static SearchMessageReq parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static SearchMessageReq parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        // The default instance turns into a fresh empty Builder in toBuilder.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(SearchMessageReq prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // The default instance needs no copy. Any other message is merged into a new Builder, and
        // since merging copies only non-default values, the rest already match the fresh Builder.
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
    }

    public static SearchMessageReq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<SearchMessageReq> parser() {
        return PARSER;
    }

    @Override
    public Parser<SearchMessageReq> getParserForType() {
        return PARSER;
    }

    @Override
    public SearchMessageReq getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * A mutable holder for the same fields. Bit 8 of bitField0_ means filters_ is an ArrayList
     * owned by this builder. Without that bit, the list may be shared with a built message or be
     * the immutable empty list, so it must be copied before any change.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements SearchMessageReqOrBuilder {
        private int bitField0_;
        private Object dialogId_;
        private Object text_;
        private int endMessageId_;
        private List<Integer> filters_;
        private int sender_;
        private long startTime_;
        private long endTime_;
        private int countBefore_;
        private int countAfter_;

        public static final Descriptors.Descriptor getDescriptor() {
            return ChatProto.internal_static_im_chat_SearchMessageReq_descriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return ChatProto.internal_static_im_chat_SearchMessageReq_fieldAccessorTable.ensureFieldAccessorsInitialized(SearchMessageReq.class, Builder.class);
        }

        private Builder() {
            this.dialogId_ = "";
            this.text_ = "";
            this.filters_ = Collections.emptyList();
            maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.dialogId_ = "";
            this.text_ = "";
            this.filters_ = Collections.emptyList();
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (SearchMessageReq.alwaysUseFieldBuilders) {
            }
        }

        @Override
        public Builder clear() {
            super.clear();
            this.dialogId_ = "";
            this.text_ = "";
            this.endMessageId_ = 0;
            this.filters_ = Collections.emptyList();
            this.bitField0_ &= -9;
            this.sender_ = 0;
            this.startTime_ = 0L;
            this.endTime_ = 0L;
            this.countBefore_ = 0;
            this.countAfter_ = 0;
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return ChatProto.internal_static_im_chat_SearchMessageReq_descriptor;
        }

        @Override
        public SearchMessageReq getDefaultInstanceForType() {
            return SearchMessageReq.getDefaultInstance();
        }

        @Override
        public SearchMessageReq build() {
            SearchMessageReq result = buildPartial();
            if (result.isInitialized()) {
                return result;
            }
            throw AbstractMessage.Builder.newUninitializedMessageException(result);
        }

        @Override
        public SearchMessageReq buildPartial() {
            SearchMessageReq result = new SearchMessageReq(this);
            result.dialogId_ = this.dialogId_;
            result.text_ = this.text_;
            result.endMessageId_ = this.endMessageId_;
            if ((this.bitField0_ & 8) == 8) {
                this.filters_ = Collections.unmodifiableList(this.filters_);
                this.bitField0_ &= -9;
            }
            result.filters_ = this.filters_;
            result.sender_ = this.sender_;
            result.startTime_ = this.startTime_;
            result.endTime_ = this.endTime_;
            result.countBefore_ = this.countBefore_;
            result.countAfter_ = this.countAfter_;
            result.bitField0_ = 0;
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            return (Builder) super.clone();
        }

        @Override
        public Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder) super.setField(field, value);
        }

        @Override
        public Builder clearField(Descriptors.FieldDescriptor field) {
            return (Builder) super.clearField(field);
        }

        @Override
        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return (Builder) super.clearOneof(oneof);
        }

        @Override
        public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return (Builder) super.setRepeatedField(field, index, value);
        }

        @Override
        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder) super.addRepeatedField(field, value);
        }

        @Override
        public Builder mergeFrom(Message other) {
            if (other instanceof SearchMessageReq) {
                return mergeFrom((SearchMessageReq) other);
            }
            super.mergeFrom(other);
            return this;
        }

        public Builder mergeFrom(SearchMessageReq other) {
            // Merges proto3-style: only non-default values overwrite, so a sender of 0 in other
            // leaves this builder's sender as it is. Filters are appended rather than replaced,
            // and unknown fields are merged last.
            if (other == SearchMessageReq.getDefaultInstance()) {
                return this;
            }
            if (!other.getDialogId().isEmpty()) {
                // Copies the raw field, so it keeps whichever String or ByteString form it already
                // has and skips a conversion.
                this.dialogId_ = other.dialogId_;
                onChanged();
            }
            if (!other.getText().isEmpty()) {
                this.text_ = other.text_;
                onChanged();
            }
            if (other.getEndMessageId() != 0) {
                setEndMessageId(other.getEndMessageId());
            }
            if (!other.filters_.isEmpty()) {
                // When this list is empty, it adopts the other message's list without copying and
                // clears bit 8. Any later change then copies the list rather than modifying the
                // one the other message holds.
                if (this.filters_.isEmpty()) {
                    this.filters_ = other.filters_;
                    this.bitField0_ &= -9;
                } else {
                    ensureFiltersIsMutable();
                    this.filters_.addAll(other.filters_);
                }
                onChanged();
            }
            if (other.getSender() != 0) {
                setSender(other.getSender());
            }
            if (other.getStartTime() != 0) {
                setStartTime(other.getStartTime());
            }
            if (other.getEndTime() != 0) {
                setEndTime(other.getEndTime());
            }
            if (other.getCountBefore() != 0) {
                setCountBefore(other.getCountBefore());
            }
            if (other.getCountAfter() != 0) {
                setCountAfter(other.getCountAfter());
            }
            mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            SearchMessageReq parsedMessage = null;
            try {
                parsedMessage = SearchMessageReq.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (SearchMessageReq) e.getUnfinishedMessage();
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
            Object ref = this.dialogId_;
            if (!(ref instanceof String)) {
                ByteString bs2 = (ByteString) ref;
                String s = bs2.toStringUtf8();
                this.dialogId_ = s;
                return s;
            }
            return (String) ref;
        }

        @Override
        public ByteString getDialogIdBytes() {
            Object ref = this.dialogId_;
            if (ref instanceof String) {
                ByteString obj = ByteString.copyFromUtf8((String) ref);
                this.dialogId_ = obj;
                return obj;
            }
            return (ByteString) ref;
        }

        public Builder setDialogId(String value) {
            // Null is rejected. An empty string is allowed and is the default, so it is left out
            // of the encoded bytes.
            if (value == null) {
                throw new NullPointerException();
            }
            this.dialogId_ = value;
            onChanged();
            return this;
        }

        public Builder clearDialogId() {
            // Takes the default instance's value, which is the empty string.
            this.dialogId_ = SearchMessageReq.getDefaultInstance().getDialogId();
            onChanged();
            return this;
        }

        public Builder setDialogIdBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Rejects bytes that are not valid UTF-8 before storing them, so getDialogId can
            // always decode what is stored.
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.dialogId_ = value;
            onChanged();
            return this;
        }

        @Override
        public String getText() {
            Object ref = this.text_;
            if (!(ref instanceof String)) {
                ByteString bs2 = (ByteString) ref;
                String s = bs2.toStringUtf8();
                this.text_ = s;
                return s;
            }
            return (String) ref;
        }

        @Override
        public ByteString getTextBytes() {
            Object ref = this.text_;
            if (ref instanceof String) {
                ByteString obj = ByteString.copyFromUtf8((String) ref);
                this.text_ = obj;
                return obj;
            }
            return (ByteString) ref;
        }

        public Builder setText(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.text_ = value;
            onChanged();
            return this;
        }

        public Builder clearText() {
            this.text_ = SearchMessageReq.getDefaultInstance().getText();
            onChanged();
            return this;
        }

        public Builder setTextBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.text_ = value;
            onChanged();
            return this;
        }

        @Override
        public int getEndMessageId() {
            return this.endMessageId_;
        }

        public Builder setEndMessageId(int value) {
            this.endMessageId_ = value;
            onChanged();
            return this;
        }

        public Builder clearEndMessageId() {
            this.endMessageId_ = 0;
            onChanged();
            return this;
        }

        private void ensureFiltersIsMutable() {
            // Copies on write: the current list goes into a new ArrayList only once, and bit 8
            // then makes later edits reuse that copy.
            if ((this.bitField0_ & 8) != 8) {
                this.filters_ = new ArrayList<>(this.filters_);
                this.bitField0_ |= 8;
            }
        }

        @Override
        public List<Filter> getFiltersList() {
            return new Internal.ListAdapter<>(this.filters_, SearchMessageReq.filters_converter_);
        }

        @Override
        public int getFiltersCount() {
            return this.filters_.size();
        }

        @Override
        public Filter getFilters(int index) {
            return (Filter) SearchMessageReq.filters_converter_.convert(this.filters_.get(index));
        }

        public Builder setFilters(int index, Filter value) {
            // Stores the constant's number. UNRECOGNIZED passes the null check but throws
            // IllegalArgumentException in getNumber, after the list has already been made mutable.
            // An index out of range throws from ArrayList.set.
            if (value == null) {
                throw new NullPointerException();
            }
            ensureFiltersIsMutable();
            this.filters_.set(index, Integer.valueOf(value.getNumber()));
            onChanged();
            return this;
        }

        public Builder addFilters(Filter value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureFiltersIsMutable();
            this.filters_.add(Integer.valueOf(value.getNumber()));
            onChanged();
            return this;
        }

        public Builder addAllFilters(Iterable<? extends Filter> values) {
            // A null element throws NullPointerException and an UNRECOGNIZED element throws
            // IllegalArgumentException, in both cases with the earlier elements already added.
            ensureFiltersIsMutable();
            for (Filter value : values) {
                this.filters_.add(Integer.valueOf(value.getNumber()));
            }
            onChanged();
            return this;
        }

        public Builder clearFilters() {
            this.filters_ = Collections.emptyList();
            this.bitField0_ &= -9;
            onChanged();
            return this;
        }

        @Override
        public List<Integer> getFiltersValueList() {
            return Collections.unmodifiableList(this.filters_);
        }

        @Override
        public int getFiltersValue(int index) {
            return this.filters_.get(index).intValue();
        }

        public Builder setFiltersValue(int index, int value) {
            // Accepts any int, including numbers with no Filter constant. Those read back as
            // UNRECOGNIZED through getFilters and are written out unchanged.
            ensureFiltersIsMutable();
            this.filters_.set(index, Integer.valueOf(value));
            onChanged();
            return this;
        }

        public Builder addFiltersValue(int value) {
            ensureFiltersIsMutable();
            this.filters_.add(Integer.valueOf(value));
            onChanged();
            return this;
        }

        public Builder addAllFiltersValue(Iterable<Integer> values) {
            // A null element throws NullPointerException at intValue, with the earlier values
            // already added.
            ensureFiltersIsMutable();
            for (Integer value : values) {
                int intValue = value.intValue();
                this.filters_.add(Integer.valueOf(intValue));
            }
            onChanged();
            return this;
        }

        @Override
        public int getSender() {
            return this.sender_;
        }

        public Builder setSender(int value) {
            this.sender_ = value;
            onChanged();
            return this;
        }

        public Builder clearSender() {
            this.sender_ = 0;
            onChanged();
            return this;
        }

        @Override
        public long getStartTime() {
            return this.startTime_;
        }

        public Builder setStartTime(long value) {
            this.startTime_ = value;
            onChanged();
            return this;
        }

        public Builder clearStartTime() {
            this.startTime_ = 0L;
            onChanged();
            return this;
        }

        @Override
        public long getEndTime() {
            return this.endTime_;
        }

        public Builder setEndTime(long value) {
            this.endTime_ = value;
            onChanged();
            return this;
        }

        public Builder clearEndTime() {
            this.endTime_ = 0L;
            onChanged();
            return this;
        }

        @Override
        public int getCountBefore() {
            return this.countBefore_;
        }

        public Builder setCountBefore(int value) {
            this.countBefore_ = value;
            onChanged();
            return this;
        }

        public Builder clearCountBefore() {
            this.countBefore_ = 0;
            onChanged();
            return this;
        }

        @Override
        public int getCountAfter() {
            return this.countAfter_;
        }

        public Builder setCountAfter(int value) {
            this.countAfter_ = value;
            onChanged();
            return this;
        }

        public Builder clearCountAfter() {
            this.countAfter_ = 0;
            onChanged();
            return this;
        }

        @Override
        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            // Uses the proto3 form of the superclass setter.
            return (Builder) super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder) super.mergeUnknownFields(unknownFields);
        }
    }

    /**
     * Maps wire numbers 0 to 6 to named kinds. UNRECOGNIZED stands in for any other number read
     * from input and carries -1, which is never a real wire number.
     */
    public enum Filter implements ProtocolMessageEnum {
        NONE(0),
        IMAGE(1),
        VIDEO(2),
        FILE(3),
        LINK(4),
        AUDIO(5),
        VOICE(6),
        UNRECOGNIZED(-1);

        public static final int NONE_VALUE = 0;
        public static final int IMAGE_VALUE = 1;
        public static final int VIDEO_VALUE = 2;
        public static final int FILE_VALUE = 3;
        public static final int LINK_VALUE = 4;
        public static final int AUDIO_VALUE = 5;
        public static final int VOICE_VALUE = 6;
        /**
         * Lookup used through internalGetValueMap. Like forNumber, it returns null for a number
         * with no constant.
         */
        private static final Internal.EnumLiteMap<Filter> internalValueMap = new Internal.EnumLiteMap<Filter>() {
            @Override
            public Filter findValueByNumber(int number) {
                return Filter.forNumber(number);
            }
        };
        /**
         * Cached array of constants in declaration order. valueOf(EnumValueDescriptor) indexes it
         * by descriptor index.
         */
        private static final Filter[] VALUES = values();
        private final int value;

        @Override
        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
            }
            return this.value;
        }

        @Deprecated
        public static Filter valueOf(int value) {
            return forNumber(value);
        }

        public static Filter forNumber(int value) {
            // Returns null for any number outside 0 to 6, such as 7 or -1. filters_converter_
            // turns that null into UNRECOGNIZED.
            switch (value) {
                case 0:
                    return NONE;
                case 1:
                    return IMAGE;
                case 2:
                    return VIDEO;
                case 3:
                    return FILE;
                case 4:
                    return LINK;
                case 5:
                    return AUDIO;
                case 6:
                    return VOICE;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<Filter> internalGetValueMap() {
            return internalValueMap;
        }

        @Override
        public final Descriptors.EnumValueDescriptor getValueDescriptor() {
            return getDescriptor().getValues().get(ordinal());
        }

        @Override
        public final Descriptors.EnumDescriptor getDescriptorForType() {
            return getDescriptor();
        }

        public static final Descriptors.EnumDescriptor getDescriptor() {
            // The filter enum is the first enum type nested in this message's descriptor.
            return (Descriptors.EnumDescriptor) SearchMessageReq.getDescriptor().getEnumTypes().get(0);
        }

        public static Filter valueOf(Descriptors.EnumValueDescriptor desc) {
            // Rejects a descriptor from another enum type. An index of -1 yields UNRECOGNIZED, and
            // any other index selects from VALUES.
            if (desc.getType() != getDescriptor()) {
                throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
            }
            if (desc.getIndex() == -1) {
                return UNRECOGNIZED;
            }
            return VALUES[desc.getIndex()];
        }

        Filter(int value) {
            this.value = value;
        }
    }

    /**
     * A shared all-default message. newBuilder, toBuilder and Builder.mergeFrom compare against it
     * by identity.
     */
    private static final SearchMessageReq DEFAULT_INSTANCE = new SearchMessageReq();

    /**
     * Each parse creates a new message through the stream constructor. A parse failure carries the
     * partially filled message in its exception.
     */
    private static final Parser<SearchMessageReq> PARSER = new AbstractParser<SearchMessageReq>() {
        @Override
        public SearchMessageReq parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new SearchMessageReq(input, extensionRegistry);
        }
    };
}
