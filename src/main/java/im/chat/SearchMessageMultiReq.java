/*
 * Holds a multi-dialog message-search request as an immutable protobuf message and converts it to
 * and from the protobuf wire format. The stream constructor reads tagged fields into private
 * fields and then freezes the repeated lists. writeTo emits the fields again, but only after
 * getSerializedSize has computed and cached the total size and the byte lengths of the three
 * packed lists. The nested Builder keeps its own copies of the same fields and uses ownership bits
 * in bitField0_ to copy a shared list before its first edit. buildPartial hands those lists to a
 * new message. Filters are stored as raw enum numbers and turned into SearchMessageReq.Filter
 * values only when read.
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

/**
 * Fields 1, 3, 4 and 7 are repeated, field 2 is a string, and fields 5, 6, 8 and 9 are scalars
 * that are left off the wire when they hold 0 or false.
 */
public final class SearchMessageMultiReq extends GeneratedMessageV3 implements SearchMessageMultiReqOrBuilder {
    /**
     * Wire field numbers. A tag is the number shifted left three bits plus the wire type:
     * BY_DIALOG 9 as a varint gives tag 72, and DIALOG_IDS 1 as length-delimited gives tag 10.
     */
    public static final int BY_DIALOG_FIELD_NUMBER = 9;
    public static final int COUNT_FIELD_NUMBER = 8;
    public static final int DIALOG_IDS_FIELD_NUMBER = 1;
    public static final int END_TIME_FIELD_NUMBER = 6;
    public static final int FILTERS_FIELD_NUMBER = 3;
    public static final int MENTIONED_UIDS_FIELD_NUMBER = 7;
    public static final int SENDER_FIELD_NUMBER = 4;
    public static final int START_TIME_FIELD_NUMBER = 5;
    public static final int TEXT_FIELD_NUMBER = 2;
    private static final long serialVersionUID = 0;
    /**
     * Shared by the message and the Builder to turn a stored filter number into its enum constant
     * each time one is read.
     */
    private static final Internal.ListAdapter.Converter<Integer, SearchMessageReq.Filter> filters_converter_ = new Internal.ListAdapter.Converter<Integer, SearchMessageReq.Filter>() {
        @Override
        public SearchMessageReq.Filter convert(Integer from) {
            SearchMessageReq.Filter result2 = SearchMessageReq.Filter.valueOf(from.intValue());
            // valueOf returns null for a number with no constant. Mapping that to UNRECOGNIZED
            // keeps getFilters from ever returning null, while the raw number stays in filters_
            // and is still readable through getFiltersValue.
            return result2 == null ? SearchMessageReq.Filter.UNRECOGNIZED : result2;
        }
    };
    /**
     * The all-empty message returned by getDefaultInstance. newBuilder starts from it, and
     * Builder.mergeFrom compares against it by identity to skip no-op merges.
     */
    private static final SearchMessageMultiReq DEFAULT_INSTANCE = new SearchMessageMultiReq();
    /**
     * Every parseFrom overload goes through this parser, which simply runs the stream constructor
     * below.
     */
    private static final Parser<SearchMessageMultiReq> PARSER = new AbstractParser<SearchMessageMultiReq>() {
        @Override
        public SearchMessageMultiReq parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new SearchMessageMultiReq(input, extensionRegistry);
        }
    };
    /**
     * Set to 0 by buildPartial. The ownership bits it mirrors only matter inside the Builder.
     */
    private int bitField0_;
    private boolean byDialog_;
    private int count_;
    private LazyStringList dialogIds_;
    private long endTime_;
    private List<Integer> filters_;
    /**
     * Byte length of the packed filters payload, without tag or length prefix. getSerializedSize
     * stores it and writeTo writes it as the length prefix.
     */
    private int filtersMemoizedSerializedSize;
    /**
     * -1 means not yet checked and 1 means initialized.
     */
    private byte memoizedIsInitialized;
    /**
     * Packed mentioned-uid payload length, filled by getSerializedSize for use in writeTo. Starts
     * at -1 until computed.
     */
    private int mentionedUidsMemoizedSerializedSize;
    private List<Integer> mentionedUids_;
    private List<Integer> sender_;
    /**
     * Packed sender payload length, filled by getSerializedSize for use in writeTo. Starts at -1
     * until computed.
     */
    private int senderMemoizedSerializedSize;
    private long startTime_;
    /**
     * Holds either a String or a ByteString. getText and getTextBytes each replace it with the
     * form they produced, so a repeated conversion is avoided.
     */
    private volatile Object text_;

    /**
     * Used by buildPartial, which assigns every field right after this runs. The -1 values mark
     * the memoized sizes as not computed.
     */
    private SearchMessageMultiReq(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.senderMemoizedSerializedSize = -1;
        this.mentionedUidsMemoizedSerializedSize = -1;
        this.memoizedIsInitialized = -1;
    }

    /**
     * Proto3 defaults: the shared immutable empty lists, empty text, 0 times and count, and false.
     * None of these is ever written to the wire.
     */
    private SearchMessageMultiReq() {
        this.senderMemoizedSerializedSize = -1;
        this.mentionedUidsMemoizedSerializedSize = -1;
        this.memoizedIsInitialized = -1;
        this.dialogIds_ = LazyStringArrayList.EMPTY;
        this.text_ = "";
        this.filters_ = Collections.emptyList();
        this.sender_ = Collections.emptyList();
        this.startTime_ = 0L;
        this.endTime_ = 0L;
        this.mentionedUids_ = Collections.emptyList();
        this.count_ = 0;
        this.byDialog_ = false;
    }

    /**
     * Reads tags until the end of input. Repeated fields are appended in wire order, and for a
     * scalar field a later occurrence replaces an earlier one.
     */
    private SearchMessageMultiReq(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        // A null registry is rejected before any byte is read.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
        // Bit 1 is dialogIds, 4 is filters, 8 is sender and 64 is mentionedUids. A bit is set once
        // that field has a fresh ArrayList, so further elements append to it and the finally block
        // knows which lists to freeze.
        int mutableBitField0 = 0;
        try {
            boolean done = false;
            while (!done) {
                // readTag returns 0 at the end of input, which ends the loop.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // Tag 10 is field 1, length-delimited. readStringRequireUtf8 throws on invalid
                    // UTF-8, and each occurrence appends one id.
                    case 10: {
                        String s = input.readStringRequireUtf8();
                        if ((mutableBitField0 & 1) != 1) {
                            this.dialogIds_ = new LazyStringArrayList();
                            mutableBitField0 |= 1;
                        }
                        this.dialogIds_.add(s);
                        break;
                    }
                    // Tag 18 is field 2. If the text appears twice, the last value wins.
                    case 18:
                        this.text_ = input.readStringRequireUtf8();
                        break;
                    // Tag 24 is one unpacked enum value. Numbers with no Filter constant are still
                    // stored as raw ints.
                    case 24: {
                        int rawValue = input.readEnum();
                        if ((mutableBitField0 & 4) != 4) {
                            this.filters_ = new ArrayList<>();
                            mutableBitField0 |= 4;
                        }
                        this.filters_.add(Integer.valueOf(rawValue));
                        break;
                    }
                    // Tag 26 is the packed form, where a length prefix bounds the reads. For
                    // example, the bytes 26 02 01 02 give filters [1, 2]. Packed and unpacked
                    // entries may be mixed and append to the same list.
                    case 26: {
                        int oldLimit = input.pushLimit(input.readRawVarint32());
                        while (input.getBytesUntilLimit() > 0) {
                            int rawValue = input.readEnum();
                            if ((mutableBitField0 & 4) != 4) {
                                this.filters_ = new ArrayList<>();
                                mutableBitField0 |= 4;
                            }
                            this.filters_.add(Integer.valueOf(rawValue));
                        }
                        input.popLimit(oldLimit);
                        break;
                    }
                    // Tag 32 is one unpacked sender int32.
                    case 32: {
                        if ((mutableBitField0 & 8) != 8) {
                            this.sender_ = new ArrayList<>();
                            mutableBitField0 |= 8;
                        }
                        this.sender_.add(Integer.valueOf(input.readInt32()));
                        break;
                    }
                    // Tag 34 is packed senders. A zero-length payload does not allocate a list, so
                    // the field stays the shared empty list.
                    case 34: {
                        int oldLimit = input.pushLimit(input.readRawVarint32());
                        if ((mutableBitField0 & 8) != 8 && input.getBytesUntilLimit() > 0) {
                            this.sender_ = new ArrayList<>();
                            mutableBitField0 |= 8;
                        }
                        while (input.getBytesUntilLimit() > 0) {
                            this.sender_.add(Integer.valueOf(input.readInt32()));
                        }
                        input.popLimit(oldLimit);
                        break;
                    }
                    // Tags 40 and 48 are the start and end times as int64 varints.
                    case 40:
                        this.startTime_ = input.readInt64();
                        break;
                    case 48:
                        this.endTime_ = input.readInt64();
                        break;
                    // Tag 56 is one unpacked mentioned uid.
                    case 56: {
                        if ((mutableBitField0 & 64) != 64) {
                            this.mentionedUids_ = new ArrayList<>();
                            mutableBitField0 |= 64;
                        }
                        this.mentionedUids_.add(Integer.valueOf(input.readInt32()));
                        break;
                    }
                    // Tag 58 is packed mentioned uids, handled like packed senders.
                    case 58: {
                        int oldLimit = input.pushLimit(input.readRawVarint32());
                        if ((mutableBitField0 & 64) != 64 && input.getBytesUntilLimit() > 0) {
                            this.mentionedUids_ = new ArrayList<>();
                            mutableBitField0 |= 64;
                        }
                        while (input.getBytesUntilLimit() > 0) {
                            this.mentionedUids_.add(Integer.valueOf(input.readInt32()));
                        }
                        input.popLimit(oldLimit);
                        break;
                    }
                    // Tag 64 is count and tag 72 is the byDialog flag.
                    case 64:
                        this.count_ = input.readInt32();
                        break;
                    case 72:
                        this.byDialog_ = input.readBool();
                        break;
                    // Unrecognized fields go into unknownFieldsBuilder so they are written back
                    // out by writeTo. A false return, which happens on an end-group tag, stops the
                    // loop.
                    default:
                        if (!parseUnknownFieldProto3(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches the half-read message so callers such as Builder.mergeFrom can keep the
            // fields read before the error.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike, so even a partial message holds read-only
            // lists and a non-null unknownFields.
            if ((mutableBitField0 & 1) == 1) {
                this.dialogIds_ = this.dialogIds_.getUnmodifiableView();
            }
            if ((mutableBitField0 & 4) == 4) {
                this.filters_ = Collections.unmodifiableList(this.filters_);
            }
            if ((mutableBitField0 & 8) == 8) {
                this.sender_ = Collections.unmodifiableList(this.sender_);
            }
            if ((mutableBitField0 & 64) == 64) {
                this.mentionedUids_ = Collections.unmodifiableList(this.mentionedUids_);
            }
            this.unknownFields = unknownFieldsBuilder.build();
            makeExtensionsImmutable();
        }
    }

    /**
     * Schema descriptor from ChatProto, used for reflection and as the seed of hashCode.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return ChatProto.internal_static_im_chat_SearchMessageMultiReq_descriptor;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        // Reflection table that lets the generic setField and getField calls reach these fields.
        return ChatProto.internal_static_im_chat_SearchMessageMultiReq_fieldAccessorTable.ensureFieldAccessorsInitialized(SearchMessageMultiReq.class, Builder.class);
    }

    /**
     * Returns the stored list itself. After parsing or building it is an unmodifiable view or a
     * shared immutable list.
     */
    public ProtocolStringList getDialogIdsList() {
        return this.dialogIds_;
    }

    public int getDialogIdsCount() {
        return this.dialogIds_.size();
    }

    public String getDialogIds(int index) {
        return this.dialogIds_.get(index);
    }

    /**
     * Returns the UTF-8 bytes of one id without decoding it.
     */
    public ByteString getDialogIdsBytes(int index) {
        return this.dialogIds_.getByteString(index);
    }

    /**
     * A ByteString is decoded once, and the String replaces it in text_ so later calls return it
     * directly.
     */
    public String getText() {
        Object ref = this.text_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        this.text_ = s;
        return s;
    }

    /**
     * The reverse cache: a String is encoded once and the bytes are kept. writeTo and
     * getSerializedSize call this for their empty check, so after serializing text_ holds the
     * bytes.
     */
    public ByteString getTextBytes() {
        Object ref = this.text_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.text_ = b;
            return b;
        }
        return (ByteString) ref;
    }

    @Override
    public List<SearchMessageReq.Filter> getFiltersList() {
        return new Internal.ListAdapter<>(this.filters_, filters_converter_);
    }

    @Override
    public int getFiltersCount() {
        return this.filters_.size();
    }

    @Override
    public SearchMessageReq.Filter getFilters(int index) {
        return filters_converter_.convert(this.filters_.get(index));
    }

    /**
     * Raw numbers, including ones without a constant. This is the same list that equals and
     * hashCode compare.
     */
    @Override
    public List<Integer> getFiltersValueList() {
        return this.filters_;
    }

    @Override
    public int getFiltersValue(int index) {
        return this.filters_.get(index).intValue();
    }

    /**
     * Stored list returned as is, like the other repeated getters.
     */
    @Override
    public List<Integer> getSenderList() {
        return this.sender_;
    }

    @Override
    public int getSenderCount() {
        return this.sender_.size();
    }

    @Override
    public int getSender(int index) {
        return this.sender_.get(index).intValue();
    }

    public long getStartTime() {
        return this.startTime_;
    }

    public long getEndTime() {
        return this.endTime_;
    }

    @Override
    public List<Integer> getMentionedUidsList() {
        return this.mentionedUids_;
    }

    @Override
    public int getMentionedUidsCount() {
        return this.mentionedUids_.size();
    }

    @Override
    public int getMentionedUids(int index) {
        return this.mentionedUids_.get(index).intValue();
    }

    public int getCount() {
        return this.count_;
    }

    public boolean getByDialog() {
        return this.byDialog_;
    }

    /**
     * The type has no required fields, so the first call stores 1 and every call returns true.
     */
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
        // Must run first: it fills the three packed payload lengths that the prefixes below write.
        getSerializedSize();
        for (int i = 0; i < this.dialogIds_.size(); i++) {
            // getRaw hands over the String or ByteString as stored, avoiding a conversion.
            GeneratedMessageV3.writeString(output, 1, this.dialogIds_.getRaw(i));
        }
        // Empty text is the proto3 default and is left out.
        if (!getTextBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 2, this.text_);
        }
        // A packed list gets tag 26 and its byte length only when it is non-empty. The loop below
        // then writes the bare values.
        if (getFiltersList().size() > 0) {
            output.writeUInt32NoTag(26);
            output.writeUInt32NoTag(this.filtersMemoizedSerializedSize);
        }
        for (int i2 = 0; i2 < this.filters_.size(); i2++) {
            output.writeEnumNoTag(this.filters_.get(i2).intValue());
        }
        // Packed senders use tag 34, followed by plain int32 varints.
        if (getSenderList().size() > 0) {
            output.writeUInt32NoTag(34);
            output.writeUInt32NoTag(this.senderMemoizedSerializedSize);
        }
        for (int i3 = 0; i3 < this.sender_.size(); i3++) {
            output.writeInt32NoTag(this.sender_.get(i3).intValue());
        }
        long startTime = this.startTime_;
        // A zero start or end time is not written, so 0 cannot be told apart from unset.
        if (startTime != 0) {
            output.writeInt64(5, startTime);
        }
        long endTime = this.endTime_;
        if (endTime != 0) {
            output.writeInt64(6, endTime);
        }
        // Packed mentioned uids use tag 58.
        if (getMentionedUidsList().size() > 0) {
            output.writeUInt32NoTag(58);
            output.writeUInt32NoTag(this.mentionedUidsMemoizedSerializedSize);
        }
        for (int i4 = 0; i4 < this.mentionedUids_.size(); i4++) {
            output.writeInt32NoTag(this.mentionedUids_.get(i4).intValue());
        }
        int count = this.count_;
        // Count 0 and byDialog false are skipped like the other defaults.
        if (count != 0) {
            output.writeInt32(8, count);
        }
        boolean byDialog = this.byDialog_;
        if (byDialog) {
            output.writeBool(9, byDialog);
        }
        // Unknown fields kept from parsing are appended last.
        this.unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        int i = 0;
        int dataSize = 0;
        for (int i2 = 0; i2 < this.dialogIds_.size(); i2++) {
            dataSize += GeneratedMessageV3.computeStringSizeNoTag(this.dialogIds_.getRaw(i2));
        }
        // Adds one tag byte per id, since tag 10 fits in a single byte. For example, "ab" costs 1
        // + 1 + 2 = 4 bytes.
        int size2 = 0 + dataSize + (getDialogIdsList().size() * 1);
        if (!getTextBytes().isEmpty()) {
            size2 += GeneratedMessageV3.computeStringSize(2, this.text_);
        }
        int dataSize2 = 0;
        // Each enum costs its varint size, which is one byte for numbers 0 to 127.
        for (int i3 = 0; i3 < this.filters_.size(); i3++) {
            dataSize2 += CodedOutputStream.computeEnumSizeNoTag(this.filters_.get(i3).intValue());
        }
        int size3 = size2 + dataSize2;
        if (!getFiltersList().isEmpty()) {
            // Adds the tag byte and the length varint. For example, filters [1, 2] give a payload
            // of 2 and a total of 4 bytes.
            size3 = size3 + 1 + CodedOutputStream.computeUInt32SizeNoTag(dataSize2);
        }
        // Stored even for an empty list. writeTo reads it only when the list is non-empty.
        this.filtersMemoizedSerializedSize = dataSize2;
        int dataSize3 = 0;
        for (int i4 = 0; i4 < this.sender_.size(); i4++) {
            // Negative int32 values take 10 bytes each, and a sender of 300 takes 2 bytes.
            dataSize3 += CodedOutputStream.computeInt32SizeNoTag(this.sender_.get(i4).intValue());
        }
        int size4 = size3 + dataSize3;
        if (!getSenderList().isEmpty()) {
            // Tag byte plus the varint size of the payload length. For example, sender [300]
            // totals 1 + 1 + 2 = 4 bytes.
            size4 = size4 + 1 + CodedOutputStream.computeInt32SizeNoTag(dataSize3);
        }
        this.senderMemoizedSerializedSize = dataSize3;
        long startTime = this.startTime_;
        if (startTime != 0) {
            size4 += CodedOutputStream.computeInt64Size(5, startTime);
        }
        long endTime = this.endTime_;
        if (endTime != 0) {
            size4 += CodedOutputStream.computeInt64Size(6, endTime);
        }
        int dataSize4 = 0;
        // Reuses i, which is still 0 here, to walk the mentioned uids.
        while (i < this.mentionedUids_.size()) {
            dataSize4 += CodedOutputStream.computeInt32SizeNoTag(this.mentionedUids_.get(i).intValue());
            i++;
        }
        int size5 = size4 + dataSize4;
        if (!getMentionedUidsList().isEmpty()) {
            size5 = size5 + 1 + CodedOutputStream.computeInt32SizeNoTag(dataSize4);
        }
        this.mentionedUidsMemoizedSerializedSize = dataSize4;
        int count = this.count_;
        if (count != 0) {
            size5 += CodedOutputStream.computeInt32Size(8, count);
        }
        boolean byDialog = this.byDialog_;
        if (byDialog) {
            size5 += CodedOutputStream.computeBoolSize(9, byDialog);
        }
        // Unknown fields count toward the total because writeTo writes them.
        int size6 = size5 + this.unknownFields.getSerializedSize();
        this.memoizedSize = size6;
        return size6;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SearchMessageMultiReq)) {
            return super.equals(obj);
        }
        SearchMessageMultiReq other = (SearchMessageMultiReq) obj;
        if (getDialogIdsList().equals(other.getDialogIdsList()) && getText().equals(other.getText()) && this.filters_.equals(other.filters_) && getSenderList().equals(other.getSenderList()) && getStartTime() == other.getStartTime() && getEndTime() == other.getEndTime() && getMentionedUidsList().equals(other.getMentionedUidsList()) && getCount() == other.getCount() && getByDialog() == other.getByDialog() && this.unknownFields.equals(other.unknownFields)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = this.memoizedHashCode;
        if (hash != 0) {
            return hash;
        }
        // Each field is mixed as ((hash * 37) + fieldNumber) * 53 + valueHash. Repeated fields are
        // mixed only when non-empty, while both times, count and byDialog are always mixed.
        int hash2 = 779 + getDescriptor().hashCode();
        if (getDialogIdsCount() > 0) {
            hash2 = (((hash2 * 37) + 1) * 53) + getDialogIdsList().hashCode();
        }
        int hash3 = (((hash2 * 37) + 2) * 53) + getText().hashCode();
        if (getFiltersCount() > 0) {
            hash3 = (((hash3 * 37) + 3) * 53) + this.filters_.hashCode();
        }
        if (getSenderCount() > 0) {
            hash3 = (((hash3 * 37) + 4) * 53) + getSenderList().hashCode();
        }
        int hash4 = (((((((hash3 * 37) + 5) * 53) + Internal.hashLong(getStartTime())) * 37) + 6) * 53) + Internal.hashLong(getEndTime());
        if (getMentionedUidsCount() > 0) {
            hash4 = (((hash4 * 37) + 7) * 53) + getMentionedUidsList().hashCode();
        }
        int hash5 = (((((((hash4 * 37) + 8) * 53) + getCount()) * 37) + 9) * 53) + Internal.hashBoolean(getByDialog());
        // The unknown fields are mixed last, with multiplier 29.
        int hash6 = (hash5 * 29) + this.unknownFields.hashCode();
        this.memoizedHashCode = hash6;
        return hash6;
    }

    /**
     * The ByteBuffer, ByteString and byte[] overloads report bad input as
     * InvalidProtocolBufferException.
     */
    public static SearchMessageMultiReq parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static SearchMessageMultiReq parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static SearchMessageMultiReq parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static SearchMessageMultiReq parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static SearchMessageMultiReq parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static SearchMessageMultiReq parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * The stream overloads go through parseWithIOException, so plain I/O errors reach the caller
     * as IOException.
     */
    public static SearchMessageMultiReq parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static SearchMessageMultiReq parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first and parses only that many bytes, so several messages can
     * share one stream.
     */
    public static SearchMessageMultiReq parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static SearchMessageMultiReq parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static SearchMessageMultiReq parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static SearchMessageMultiReq parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * The default instance's toBuilder yields an empty Builder.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Copies the prototype's fields into a fresh Builder through mergeFrom.
     */
    public static Builder newBuilder(SearchMessageMultiReq prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // The default instance has nothing to copy, so the merge is skipped.
        if (this == DEFAULT_INSTANCE) {
            return new Builder();
        }
        return new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        // The Builder notifies this parent of changes through onChanged.
        return new Builder(parent);
    }

    /**
     * Bits 1, 4, 8 and 64 of bitField0_ mark dialogIds, filters, sender and mentionedUids as a
     * private ArrayList the Builder may change in place. A clear bit means the list may be shared
     * with a message or the empty default and must be copied first.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements SearchMessageMultiReqOrBuilder {
        private int bitField0_;
        private boolean byDialog_;
        private int count_;
        private LazyStringList dialogIds_;
        private long endTime_;
        private List<Integer> filters_;
        private List<Integer> mentionedUids_;
        private List<Integer> sender_;
        private long startTime_;
        private Object text_;

        public static final Descriptors.Descriptor getDescriptor() {
            return ChatProto.internal_static_im_chat_SearchMessageMultiReq_descriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return ChatProto.internal_static_im_chat_SearchMessageMultiReq_fieldAccessorTable.ensureFieldAccessorsInitialized(SearchMessageMultiReq.class, Builder.class);
        }

        /**
         * Starts with the shared empty lists and no ownership bits.
         */
        private Builder() {
            this.dialogIds_ = LazyStringArrayList.EMPTY;
            this.text_ = "";
            this.filters_ = Collections.emptyList();
            this.sender_ = Collections.emptyList();
            this.mentionedUids_ = Collections.emptyList();
            maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.dialogIds_ = LazyStringArrayList.EMPTY;
            this.text_ = "";
            this.filters_ = Collections.emptyList();
            this.sender_ = Collections.emptyList();
            this.mentionedUids_ = Collections.emptyList();
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            // Only reads the flag; this message has no nested message fields that would need field
            // builders.
            boolean unused = GeneratedMessageV3.alwaysUseFieldBuilders;
        }

        @Override
        public Builder clear() {
            super.clear();
            this.dialogIds_ = LazyStringArrayList.EMPTY;
            this.bitField0_ &= -2;
            this.text_ = "";
            this.filters_ = Collections.emptyList();
            this.bitField0_ &= -5;
            this.sender_ = Collections.emptyList();
            this.bitField0_ &= -9;
            this.startTime_ = 0;
            this.endTime_ = 0;
            this.mentionedUids_ = Collections.emptyList();
            this.bitField0_ &= -65;
            this.count_ = 0;
            this.byDialog_ = false;
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return ChatProto.internal_static_im_chat_SearchMessageMultiReq_descriptor;
        }

        @Override
        public SearchMessageMultiReq getDefaultInstanceForType() {
            return SearchMessageMultiReq.getDefaultInstance();
        }

        @Override
        public SearchMessageMultiReq build() {
            SearchMessageMultiReq result = buildPartial();
            if (result.isInitialized()) {
                return result;
            }
            throw AbstractMessage.Builder.newUninitializedMessageException(result);
        }

        @Override
        public SearchMessageMultiReq buildPartial() {
            SearchMessageMultiReq result = new SearchMessageMultiReq(this);
            int i = this.bitField0_;
            if ((i & 1) == 1) {
                this.dialogIds_ = this.dialogIds_.getUnmodifiableView();
                this.bitField0_ &= -2;
            }
            result.dialogIds_ = this.dialogIds_;
            result.text_ = this.text_;
            if ((this.bitField0_ & 4) == 4) {
                this.filters_ = Collections.unmodifiableList(this.filters_);
                this.bitField0_ &= -5;
            }
            result.filters_ = this.filters_;
            if ((this.bitField0_ & 8) == 8) {
                this.sender_ = Collections.unmodifiableList(this.sender_);
                this.bitField0_ &= -9;
            }
            result.sender_ = this.sender_;
            result.startTime_ = this.startTime_;
            result.endTime_ = this.endTime_;
            if ((this.bitField0_ & 64) == 64) {
                this.mentionedUids_ = Collections.unmodifiableList(this.mentionedUids_);
                this.bitField0_ &= -65;
            }
            result.mentionedUids_ = this.mentionedUids_;
            result.count_ = this.count_;
            result.byDialog_ = this.byDialog_;
            // The message does not use ownership bits.
            result.bitField0_ = 0;
            // Marks the Builder clean for its parent.
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            // The overrides below only narrow the return type. Reflective calls reach the fields
            // through internalGetFieldAccessorTable.
            return super.clone();
        }

        @Override
        public Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return super.setField(field, value);
        }

        @Override
        public Builder clearField(Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        @Override
        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @Override
        public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @Override
        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return super.addRepeatedField(field, value);
        }

        @Override
        public Builder mergeFrom(Message other) {
            // Same-type input takes the typed merge below; any other message goes through the
            // generic reflective merge.
            if (other instanceof SearchMessageMultiReq) {
                return mergeFrom((SearchMessageMultiReq) other);
            }
            super.mergeFrom(other);
            return this;
        }

        /**
         * Repeated fields are appended. Scalars are copied only when the other value is not the
         * default, so a merge can never reset count or a time to 0.
         */
        public Builder mergeFrom(SearchMessageMultiReq other) {
            if (other == SearchMessageMultiReq.getDefaultInstance()) {
                return this;
            }
            if (!other.dialogIds_.isEmpty()) {
                // An empty list simply takes the other message's list without a copy and drops
                // ownership. For example, merging sender [5] into an empty Builder shares the
                // list, and a later addSender(6) copies it to [5, 6] first.
                if (this.dialogIds_.isEmpty()) {
                    this.dialogIds_ = other.dialogIds_;
                    this.bitField0_ &= -2;
                } else {
                    ensureDialogIdsIsMutable();
                    this.dialogIds_.addAll(other.dialogIds_);
                }
                onChanged();
            }
            // Text is replaced only by a non-empty value.
            if (!other.getText().isEmpty()) {
                this.text_ = other.text_;
                onChanged();
            }
            if (!other.filters_.isEmpty()) {
                if (this.filters_.isEmpty()) {
                    this.filters_ = other.filters_;
                    this.bitField0_ &= -5;
                } else {
                    ensureFiltersIsMutable();
                    this.filters_.addAll(other.filters_);
                }
                onChanged();
            }
            if (!other.sender_.isEmpty()) {
                if (this.sender_.isEmpty()) {
                    this.sender_ = other.sender_;
                    this.bitField0_ &= -9;
                } else {
                    ensureSenderIsMutable();
                    this.sender_.addAll(other.sender_);
                }
                onChanged();
            }
            if (other.getStartTime() != 0) {
                setStartTime(other.getStartTime());
            }
            if (other.getEndTime() != 0) {
                setEndTime(other.getEndTime());
            }
            if (!other.mentionedUids_.isEmpty()) {
                if (this.mentionedUids_.isEmpty()) {
                    this.mentionedUids_ = other.mentionedUids_;
                    this.bitField0_ &= -65;
                } else {
                    ensureMentionedUidsIsMutable();
                    this.mentionedUids_.addAll(other.mentionedUids_);
                }
                onChanged();
            }
            if (other.getCount() != 0) {
                setCount(other.getCount());
            }
            if (other.getByDialog()) {
                setByDialog(other.getByDialog());
            }
            // Unknown fields from the other message are merged in too.
            mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            SearchMessageMultiReq parsedMessage = null;
            try {
                try {
                    SearchMessageMultiReq parsedMessage2 = SearchMessageMultiReq.PARSER.parsePartialFrom(input, extensionRegistry);
                    if (parsedMessage2 != null) {
                        mergeFrom(parsedMessage2);
                    }
                    return this;
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (SearchMessageMultiReq) e.getUnfinishedMessage();
                    // Rethrows the underlying IOException when the parse error wraps one.
                    throw e.unwrapIOException();
                }
            } catch (Throwable th) {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
                throw th;
            }
        }

        /**
         * Copy-on-write: the first change after sharing copies the list into a new
         * LazyStringArrayList and takes ownership.
         */
        private void ensureDialogIdsIsMutable() {
            if ((this.bitField0_ & 1) != 1) {
                this.dialogIds_ = new LazyStringArrayList(this.dialogIds_);
                this.bitField0_ |= 1;
            }
        }

        @Override
        public ProtocolStringList getDialogIdsList() {
            return this.dialogIds_.getUnmodifiableView();
        }

        @Override
        public int getDialogIdsCount() {
            return this.dialogIds_.size();
        }

        @Override
        public String getDialogIds(int index) {
            return this.dialogIds_.get(index);
        }

        @Override
        public ByteString getDialogIdsBytes(int index) {
            return this.dialogIds_.getByteString(index);
        }

        /**
         * A null value throws NullPointerException before anything changes.
         */
        public Builder setDialogIds(int index, String value) {
            if (value != null) {
                ensureDialogIdsIsMutable();
                this.dialogIds_.set(index, value);
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        public Builder addDialogIds(String value) {
            if (value != null) {
                ensureDialogIdsIsMutable();
                this.dialogIds_.add(value);
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        /**
         * Takes ownership before adding, so a shared list is never changed.
         */
        public Builder addAllDialogIds(Iterable<String> values) {
            ensureDialogIdsIsMutable();
            AbstractMessageLite.Builder.addAll(values, this.dialogIds_);
            onChanged();
            return this;
        }

        public Builder clearDialogIds() {
            // Goes back to the shared empty list and gives up ownership.
            this.dialogIds_ = LazyStringArrayList.EMPTY;
            this.bitField0_ &= -2;
            onChanged();
            return this;
        }

        /**
         * Rejects bytes that are not valid UTF-8 before storing them, so the string field stays
         * valid when written.
         */
        public Builder addDialogIdsBytes(ByteString value) {
            if (value != null) {
                AbstractMessageLite.checkByteStringIsUtf8(value);
                ensureDialogIdsIsMutable();
                this.dialogIds_.add(value);
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        @Override
        public String getText() {
            Object ref = this.text_;
            if (ref instanceof String) {
                return (String) ref;
            }
            String s = ((ByteString) ref).toStringUtf8();
            this.text_ = s;
            return s;
        }

        @Override
        public ByteString getTextBytes() {
            Object ref = this.text_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.text_ = b;
                return b;
            }
            return (ByteString) ref;
        }

        /**
         * Null is rejected. An empty string is the same as unset and is not written.
         */
        public Builder setText(String value) {
            if (value != null) {
                this.text_ = value;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        public Builder clearText() {
            // Resets to the default instance's text, which is empty.
            this.text_ = SearchMessageMultiReq.getDefaultInstance().getText();
            onChanged();
            return this;
        }

        /**
         * Validates UTF-8 first, then stores the bytes until getText decodes them.
         */
        public Builder setTextBytes(ByteString value) {
            if (value != null) {
                AbstractMessageLite.checkByteStringIsUtf8(value);
                this.text_ = value;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        /**
         * Copy-on-write for filters, guarded by bit 4.
         */
        private void ensureFiltersIsMutable() {
            if ((this.bitField0_ & 4) != 4) {
                this.filters_ = new ArrayList<>(this.filters_);
                this.bitField0_ |= 4;
            }
        }

        @Override
        public List<SearchMessageReq.Filter> getFiltersList() {
            return new Internal.ListAdapter<>(this.filters_, filters_converter_);
        }

        @Override
        public int getFiltersCount() {
            return this.filters_.size();
        }

        @Override
        public SearchMessageReq.Filter getFilters(int index) {
            return SearchMessageMultiReq.filters_converter_.convert(this.filters_.get(index));
        }

        /**
         * Stores the constant's number, not the constant itself.
         */
        public Builder setFilters(int index, SearchMessageReq.Filter value) {
            if (value != null) {
                ensureFiltersIsMutable();
                this.filters_.set(index, Integer.valueOf(value.getNumber()));
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        public Builder addFilters(SearchMessageReq.Filter value) {
            if (value != null) {
                ensureFiltersIsMutable();
                this.filters_.add(Integer.valueOf(value.getNumber()));
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        /**
         * Values are added one at a time, so a null element throws only after the earlier elements
         * are already in the list.
         */
        public Builder addAllFilters(Iterable<? extends SearchMessageReq.Filter> values) {
            ensureFiltersIsMutable();
            for (SearchMessageReq.Filter value : values) {
                this.filters_.add(Integer.valueOf(value.getNumber()));
            }
            onChanged();
            return this;
        }

        public Builder clearFilters() {
            this.filters_ = Collections.emptyList();
            this.bitField0_ &= -5;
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

        /**
         * Accepts any int. A number with no constant reads back as UNRECOGNIZED from getFilters
         * but is written unchanged.
         */
        public Builder setFiltersValue(int index, int value) {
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

        /**
         * Copies each boxed value in turn; a null element throws when unboxed.
         */
        public Builder addAllFiltersValue(Iterable<Integer> values) {
            ensureFiltersIsMutable();
            for (Integer value : values) {
                this.filters_.add(Integer.valueOf(value.intValue()));
            }
            onChanged();
            return this;
        }

        /**
         * Copy-on-write for senders, guarded by bit 8.
         */
        private void ensureSenderIsMutable() {
            if ((this.bitField0_ & 8) != 8) {
                this.sender_ = new ArrayList<>(this.sender_);
                this.bitField0_ |= 8;
            }
        }

        @Override
        public List<Integer> getSenderList() {
            return Collections.unmodifiableList(this.sender_);
        }

        @Override
        public int getSenderCount() {
            return this.sender_.size();
        }

        @Override
        public int getSender(int index) {
            return this.sender_.get(index).intValue();
        }

        /**
         * Replaces an existing element; it does not grow the list.
         */
        public Builder setSender(int index, int value) {
            ensureSenderIsMutable();
            this.sender_.set(index, Integer.valueOf(value));
            onChanged();
            return this;
        }

        public Builder addSender(int value) {
            ensureSenderIsMutable();
            this.sender_.add(Integer.valueOf(value));
            onChanged();
            return this;
        }

        /**
         * Takes ownership, then adds all values through the protobuf helper.
         */
        public Builder addAllSender(Iterable<? extends Integer> values) {
            ensureSenderIsMutable();
            AbstractMessageLite.Builder.addAll(values, this.sender_);
            onChanged();
            return this;
        }

        public Builder clearSender() {
            // Back to the shared empty list, with bit 8 cleared.
            this.sender_ = Collections.emptyList();
            this.bitField0_ &= -9;
            onChanged();
            return this;
        }

        @Override
        public long getStartTime() {
            return this.startTime_;
        }

        /**
         * Any long is accepted; 0 is the same as unset and is not written.
         */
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

        /**
         * Any long is accepted; 0 is not written. No check ties it to the start time.
         */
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

        /**
         * Copy-on-write for mentioned uids, guarded by bit 64.
         */
        private void ensureMentionedUidsIsMutable() {
            if ((this.bitField0_ & 64) != 64) {
                this.mentionedUids_ = new ArrayList<>(this.mentionedUids_);
                this.bitField0_ |= 64;
            }
        }

        @Override
        public List<Integer> getMentionedUidsList() {
            return Collections.unmodifiableList(this.mentionedUids_);
        }

        @Override
        public int getMentionedUidsCount() {
            return this.mentionedUids_.size();
        }

        @Override
        public int getMentionedUids(int index) {
            return this.mentionedUids_.get(index).intValue();
        }

        /**
         * Replaces an existing element in place.
         */
        public Builder setMentionedUids(int index, int value) {
            ensureMentionedUidsIsMutable();
            this.mentionedUids_.set(index, Integer.valueOf(value));
            onChanged();
            return this;
        }

        public Builder addMentionedUids(int value) {
            ensureMentionedUidsIsMutable();
            this.mentionedUids_.add(Integer.valueOf(value));
            onChanged();
            return this;
        }

        /**
         * Takes ownership, then adds all values through the protobuf helper.
         */
        public Builder addAllMentionedUids(Iterable<? extends Integer> values) {
            ensureMentionedUidsIsMutable();
            AbstractMessageLite.Builder.addAll(values, this.mentionedUids_);
            onChanged();
            return this;
        }

        public Builder clearMentionedUids() {
            // Back to the shared empty list, with bit 64 cleared.
            this.mentionedUids_ = Collections.emptyList();
            this.bitField0_ &= -65;
            onChanged();
            return this;
        }

        @Override
        public int getCount() {
            return this.count_;
        }

        /**
         * 0 is the default and is not serialized.
         */
        public Builder setCount(int value) {
            this.count_ = value;
            onChanged();
            return this;
        }

        public Builder clearCount() {
            this.count_ = 0;
            onChanged();
            return this;
        }

        @Override
        public boolean getByDialog() {
            return this.byDialog_;
        }

        /**
         * false is the default and is not serialized.
         */
        public Builder setByDialog(boolean value) {
            this.byDialog_ = value;
            onChanged();
            return this;
        }

        public Builder clearByDialog() {
            this.byDialog_ = false;
            onChanged();
            return this;
        }

        @Override
        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            // Uses the proto3 variant of the superclass setter.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
    }

    /**
     * One shared empty instance, also used by clearText and in the identity check in mergeFrom.
     */
    public static SearchMessageMultiReq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<SearchMessageMultiReq> parser() {
        return PARSER;
    }

    @Override
    public Parser<SearchMessageMultiReq> getParserForType() {
        return PARSER;
    }

    @Override
    public SearchMessageMultiReq getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
    }
}
