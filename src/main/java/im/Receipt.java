/*
 * Holds a read receipt-style record as an immutable message: a dialog id string, an int message
 * id, a deleted flag, a long timestamp, a repeated nested Attendee (user id plus create time) and
 * a repeated int list of absentees. Bytes come in through PARSER, which runs the private stream
 * constructor to read tag after tag until end of input, then freezes both lists. Bytes go out by
 * calling getSerializedSize, which caches the total size and the packed absentee payload length,
 * and then writeTo, which reads that cached length. Receipt.Builder and Attendee.Builder collect
 * values and copy them into new messages, using bits 0x10 and 0x20 of bitField0_ to track whether
 * each list is a private mutable copy. Descriptors and reflective field access come from
 * DeviceMessageDescriptors.
 */
package im;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.OneofDescriptor;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Immutable message value; instances come only from the private constructors: the empty default,
 * the stream parser and the Builder hand-off.
 */
public final class Receipt extends GeneratedMessageV3 implements ReceiptOrBuilder {
    private static final long serialVersionUID = 0L;
    /**
     * All-defaults singleton; toBuilder and Builder.mergeFrom(Receipt) compare against it by
     * identity to skip needless copying.
     */
    private static final Receipt DEFAULT_INSTANCE = new Receipt();

    /**
     * Shared parser behind every parseFrom overload and Builder.mergeFrom(CodedInputStream); each
     * parse constructs a fresh Receipt from the stream.
     */
    private static final Parser<Receipt> PARSER = new AbstractParser<Receipt>() {
        @Override
        public Receipt parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new Receipt(input, extensionRegistry);
        }
    };
    /**
     * Wire tags are (field number << 3) | wire type, so field 1 as a string gives 10, field 5 as
     * an embedded message gives 42, field 6 as a single varint gives 48 and field 6 packed gives
     * 50, matching the parser's switch cases.
     */
    public static final int DIALOG_ID_FIELD_NUMBER = 1;
    public static final int MESSAGE_ID_FIELD_NUMBER = 2;
    public static final int DELETED_FIELD_NUMBER = 3;
    public static final int LAST_UPDATED_FIELD_NUMBER = 4;
    public static final int ATTENDEES_FIELD_NUMBER = 5;
    public static final int ABSENTEES_FIELD_NUMBER = 6;
    /**
     * Holds either a String or a ByteString; getDialogId and getDialogIdBytes convert on demand
     * and store the converted form back, so the stored type depends on which getter ran last.
     */
    private volatile Object dialogId_;
    private int messageId_;
    private boolean deleted_;
    private long lastUpdated_;
    /**
     * Set only to an empty or unmodifiable list by the stream constructor, or to whatever list the
     * builder hands over in buildPartial.
     */
    private List<Attendee> attendees_;
    private List<Integer> absentees_;
    /**
     * Byte length of the packed absentee values without tag or length prefix; written by
     * getSerializedSize and read by writeTo as the length prefix, so it stays -1 until the size
     * has been computed once.
     */
    private int absenteesMemoizedSerializedSize = -1;
    private int bitField0_;
    /**
     * Tri-state cache: -1 means not yet checked, 1 means initialized, 0 means not; with no
     * required fields only 1 is ever stored.
     */
    private byte memoizedIsInitialized = -1;

    /**
     * Starts every field at its zero value; the empty lists are the shared immutable
     * Collections.emptyList instances, which parsing replaces before adding elements.
     */
    private Receipt() {
        dialogId_ = "";
        messageId_ = 0;
        deleted_ = false;
        lastUpdated_ = 0L;
        attendees_ = Collections.emptyList();
        absentees_ = Collections.emptyList();
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return unknownFields;
    }

    /**
     * Reads fields in any order until tag 0 (end of input) or an end-group tag; a scalar that
     * appears twice keeps its last value, while list elements accumulate. The local
     * mutable_bitField0_ records which lists have been swapped for a fresh ArrayList, so the
     * shared empty list is never added to.
     */
    private Receipt(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        // Fails with NullPointerException before any bytes are read when no registry is passed.
        Objects.requireNonNull(extensionRegistry);

        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        int mutable_bitField0_ = 0;

        try {
            boolean done = false;
            while (!done) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // Field 1, length-delimited; readStringRequireUtf8 throws
                    // InvalidProtocolBufferException on bytes that are not valid UTF-8.
                    case 10: {
                        String s = input.readStringRequireUtf8();

                        dialogId_ = s;
                        break;
                    }
                    case 16: {
                        messageId_ = input.readInt32();
                        break;
                    }
                    case 24: {
                        deleted_ = input.readBool();
                        break;
                    }
                    case 32: {
                        lastUpdated_ = input.readInt64();
                        break;
                    }
                    // The first attendee allocates the list and sets bit 0x10; later attendees
                    // append to the same list, and each element is parsed by the nested Attendee
                    // parser.
                    case 42: {
                        if ((mutable_bitField0_ & 0x00000010) != 0x00000010) {
                            attendees_ = new ArrayList<Attendee>();
                            mutable_bitField0_ |= 0x00000010;
                        }
                        attendees_.add(input.readMessage(Attendee.parser(), extensionRegistry));
                        break;
                    }
                    // Unpacked form of field 6: one varint per tag. It shares bit 0x20 with the
                    // packed case, so both encodings can appear in one message and append to the
                    // same list.
                    case 48: {
                        if ((mutable_bitField0_ & 0x00000020) != 0x00000020) {
                            absentees_ = new ArrayList<Integer>();
                            mutable_bitField0_ |= 0x00000020;
                        }

                        absentees_.add(input.readInt32());
                        break;
                    }
                    // Packed form: a length then back-to-back varints. pushLimit confines reads to
                    // that length, so for bytes 50, 3, 1, 2, 3 the loop adds 1, 2 and 3 and stops;
                    // popLimit restores the outer limit. A zero length allocates nothing and
                    // leaves the list empty.
                    case 50: {
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);

                        if ((mutable_bitField0_ & 0x00000020) != 0x00000020 && input.getBytesUntilLimit() > 0) {
                            absentees_ = new ArrayList<Integer>();
                            mutable_bitField0_ |= 0x00000020;
                        }
                        while (input.getBytesUntilLimit() > 0) {
                            absentees_.add(input.readInt32());
                        }
                        input.popLimit(limit);
                        break;
                    }
                    // Unknown tags are stored in unknownFields so they survive re-serialization;
                    // parseUnknownFieldProto3 returns false for an end-group tag, which ends the
                    // loop.
                    default:
                        if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            if ((mutable_bitField0_ & 0x00000010) == 0x00000010) {
                attendees_ = Collections.unmodifiableList(attendees_);
            }
            if ((mutable_bitField0_ & 0x00000020) == 0x00000020) {
                absentees_ = Collections.unmodifiableList(absentees_);
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final Descriptor getDescriptor() {
        return DeviceMessageDescriptors.internal_static_im_Receipt_descriptor;
    }

    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return DeviceMessageDescriptors.internal_static_im_Receipt_fieldAccessorTable.ensureFieldAccessorsInitialized(Receipt.class, Builder.class);
    }

    /**
     * When the stored value is a ByteString, for example after getDialogIdBytes or serialization,
     * it is decoded as UTF-8 and the String replaces it for later calls.
     */
    @Override
    public String getDialogId() {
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

    /**
     * Encodes a stored String to UTF-8 once and keeps the ByteString; writeTo and
     * getSerializedSize call this, so after serializing the field holds bytes.
     */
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
    public int getMessageId() {
        return messageId_;
    }

    @Override
    public boolean getDeleted() {
        return deleted_;
    }

    @Override
    public long getLastUpdated() {
        return lastUpdated_;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    @Override
    public List<Attendee> getAttendeesList() {
        return attendees_;
    }

    @Override
    public List<? extends AttendeeOrBuilder> getAttendeesOrBuilderList() {
        return attendees_;
    }

    @Override
    public int getAttendeesCount() {
        return attendees_.size();
    }

    @Override
    public Attendee getAttendees(int index) {
        return attendees_.get(index);
    }

    @Override
    public AttendeeOrBuilder getAttendeesOrBuilder(int index) {
        return attendees_.get(index);
    }

    @Override
    public List<Integer> getAbsenteesList() {
        return absentees_;
    }

    @Override
    public int getAbsenteesCount() {
        return absentees_.size();
    }

    @Override
    public int getAbsentees(int index) {
        return absentees_.get(index).intValue();
    }

    /**
     * No field is required, so the first call stores 1 and every call returns true.
     */
    @Override
    public final boolean isInitialized() {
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

    /**
     * getSerializedSize runs first because the packed absentee length prefix below reads
     * absenteesMemoizedSerializedSize; without it a first write would emit the initial -1 as the
     * prefix. Fields at their zero value (empty string, 0, false) are left out, as proto3 expects.
     */
    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        getSerializedSize();
        // Testing emptiness through getDialogIdBytes converts dialogId_ to bytes; writeString
        // accepts either stored form.
        if (!getDialogIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, dialogId_);
        }
        if (messageId_ != 0) {
            output.writeInt32(2, messageId_);
        }
        if (deleted_) {
            output.writeBool(3, deleted_);
        }
        if (lastUpdated_ != 0L) {
            output.writeInt64(4, lastUpdated_);
        }
        for (int i = 0; i < attendees_.size(); i++) {
            output.writeMessage(5, attendees_.get(i));
        }
        // Writes tag 50 and the payload length, then the values below without tags. For absentees
        // [1, 300] the payload is 1 byte for 1 and 2 bytes (0xAC 0x02) for 300, so the output is
        // 50, 3, 0x01, 0xAC, 0x02. An empty list writes nothing.
        if (getAbsenteesList().size() > 0) {
            output.writeUInt32NoTag(50);
            output.writeUInt32NoTag(absenteesMemoizedSerializedSize);
        }
        for (int i = 0; i < absentees_.size(); i++) {
            output.writeInt32NoTag(absentees_.get(i).intValue());
        }
        unknownFields.writeTo(output);
    }

    /**
     * Caches the total in memoizedSize, with -1 meaning not yet computed; the message never
     * changes after construction, so the cached value stays correct. Each computeXSize call
     * includes its tag bytes.
     */
    @Override
    public int getSerializedSize() {
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        if (!getDialogIdBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(1, dialogId_);
        }
        if (messageId_ != 0) {
            size += CodedOutputStream.computeInt32Size(2, messageId_);
        }
        if (deleted_) {
            size += CodedOutputStream.computeBoolSize(3, deleted_);
        }
        if (lastUpdated_ != 0L) {
            size += CodedOutputStream.computeInt64Size(4, lastUpdated_);
        }
        for (int i = 0; i < attendees_.size(); i++) {
            size += CodedOutputStream.computeMessageSize(5, attendees_.get(i));
        }
        // Sums the varint size of each absentee with no tags; negative ints are sign-extended and
        // take 10 bytes each.
        int dataSize = 0;
        for (int i = 0; i < absentees_.size(); i++) {
            dataSize += CodedOutputStream.computeInt32SizeNoTag(absentees_.get(i).intValue());
        }
        size += dataSize;
        // Adds one byte for tag 50 and the varint size of the payload length; for [1, 300] that is
        // 3 + 1 + 1 = 5 bytes.
        if (!getAbsenteesList().isEmpty()) {
            size++;
            size += CodedOutputStream.computeInt32SizeNoTag(dataSize);
        }
        // Stored even when the list is empty (0), so writeTo always reads a value computed for the
        // current contents.
        absenteesMemoizedSerializedSize = dataSize;
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    /**
     * Compares decoded field values and unknown fields; the list comparisons are element by
     * element and order-sensitive. An object that is not a Receipt falls back to the superclass
     * comparison.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Receipt)) {
            return super.equals(obj);
        }
        Receipt other = (Receipt) obj;

        return getDialogId().equals(other.getDialogId()) &&
                getMessageId() == other.getMessageId() &&
                getDeleted() == other.getDeleted() &&
                getLastUpdated() == other.getLastUpdated() &&
                getAttendeesList().equals(other.getAttendeesList()) &&
                getAbsenteesList().equals(other.getAbsenteesList()) &&
                unknownFields.equals(other.unknownFields);
    }

    /**
     * memoizedHashCode of 0 means not yet computed. Each field mixes in its field number and then
     * its value, while lists are mixed in only when non-empty, so equal messages give equal hashes
     * as equals requires.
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
        hash = (37 * hash) + MESSAGE_ID_FIELD_NUMBER;
        hash = (53 * hash) + getMessageId();
        hash = (37 * hash) + DELETED_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(getDeleted());
        hash = (37 * hash) + LAST_UPDATED_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(getLastUpdated());
        if (getAttendeesCount() > 0) {
            hash = (37 * hash) + ATTENDEES_FIELD_NUMBER;
            hash = (53 * hash) + getAttendeesList().hashCode();
        }
        if (getAbsenteesCount() > 0) {
            hash = (37 * hash) + ABSENTEES_FIELD_NUMBER;
            hash = (53 * hash) + getAbsenteesList().hashCode();
        }
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * The ByteBuffer, ByteString and byte[] overloads report malformed input as
     * InvalidProtocolBufferException; the stream overloads below go through parseWithIOException,
     * which passes through an underlying IOException unwrapped.
     */
    public static Receipt parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Receipt parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Receipt parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Receipt parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Receipt parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Receipt parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Receipt parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static Receipt parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first and parses exactly that many following bytes, so several
     * messages can be read one after another from one stream.
     */
    public static Receipt parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static Receipt parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static Receipt parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static Receipt parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Always returns a new empty Builder, since toBuilder on the default instance skips merging.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * The returned builder starts with the prototype's non-default fields, lists and unknown
     * fields.
     */
    public static Builder newBuilder(Receipt prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // The identity check skips a merge that would copy nothing.
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * Creates a builder attached to a parent builder, so that onChanged calls in it notify the
     * parent.
     */
    @Override
    protected Builder newBuilderForType(BuilderParent parent) {
        return new Builder(parent);
    }

    public static Parser<Receipt> parser() {
        return PARSER;
    }

    @Override
    public Parser<Receipt> getParserForType() {
        return PARSER;
    }

    @Override
    public Receipt getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public static Receipt getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Nested message of a Receipt with two varint fields, user id (tag 8) and create time (tag
     * 16); it follows the same parse, size, write and builder pattern as the outer message.
     */
    public static final class Attendee extends GeneratedMessageV3 implements AttendeeOrBuilder {
        private static final long serialVersionUID = 0L;
        /**
         * All-zero singleton used for identity checks in toBuilder and
         * Builder.mergeFrom(Attendee).
         */
        private static final Attendee DEFAULT_INSTANCE = new Attendee();

        private static final Parser<Attendee> PARSER = new AbstractParser<Attendee>() {
            @Override
            public Attendee parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new Attendee(input, extensionRegistry);
            }
        };
        public static final int USER_ID_FIELD_NUMBER = 1;
        public static final int CREATE_TIME_FIELD_NUMBER = 2;
        /**
         * Both fields use 0 as the unset value, so a zero is never written to the wire.
         */
        private int userId_;
        private long createTime_;
        private byte memoizedIsInitialized = -1;

        /**
         * The superclass constructor takes the unknown fields from the builder; buildPartial then
         * copies the two field values.
         */
        private Attendee(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private Attendee() {
            userId_ = 0;
            createTime_ = 0L;
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return unknownFields;
        }

        /**
         * Tag 8 is (1 << 3) | 0 and tag 16 is (2 << 3) | 0; a repeated field number overwrites the
         * earlier value, and anything else goes to unknownFields.
         */
        private Attendee(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            Objects.requireNonNull(extensionRegistry);

            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 8: {
                            userId_ = input.readInt32();
                            break;
                        }
                        case 16: {
                            createTime_ = input.readInt64();
                            break;
                        }
                        default:
                            if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptor getDescriptor() {
            return DeviceMessageDescriptors.internal_static_im_Receipt_Attendee_descriptor;
        }

        @Override
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return DeviceMessageDescriptors.internal_static_im_Receipt_Attendee_fieldAccessorTable.ensureFieldAccessorsInitialized(Attendee.class, Builder.class);
        }

        @Override
        public int getUserId() {
            return userId_;
        }

        @Override
        public long getCreateTime() {
            return createTime_;
        }

        /**
         * Same tri-state cache as the outer message; with no required fields only 1 is stored.
         */
        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            }

            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * No length-prefixed payload here, so unlike the outer writeTo it does not need
         * getSerializedSize to run first.
         */
        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if (userId_ != 0) {
                output.writeInt32(1, userId_);
            }
            if (createTime_ != 0L) {
                output.writeInt64(2, createTime_);
            }
            unknownFields.writeTo(output);
        }

        /**
         * For userId 5 and createTime 0 the result is 2 bytes, one for tag 8 and one for the
         * value; zero fields add nothing.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if (userId_ != 0) {
                size += CodedOutputStream.computeInt32Size(1, userId_);
            }
            if (createTime_ != 0L) {
                size += CodedOutputStream.computeInt64Size(2, createTime_);
            }
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
        }

        /**
         * Value equality on both fields and the unknown fields; non-Attendee objects go to the
         * superclass comparison.
         */
        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Attendee)) {
                return super.equals(obj);
            }
            Attendee other = (Attendee) obj;

            return getUserId() == other.getUserId() &&
                    getCreateTime() == other.getCreateTime() &&
                    unknownFields.equals(other.unknownFields);
        }

        /**
         * Mixes the descriptor, each field number and value, and the unknown fields; 0 in
         * memoizedHashCode means not yet computed.
         */
        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            hash = (37 * hash) + USER_ID_FIELD_NUMBER;
            hash = (53 * hash) + getUserId();
            hash = (37 * hash) + CREATE_TIME_FIELD_NUMBER;
            hash = (53 * hash) + Internal.hashLong(getCreateTime());
            hash = (29 * hash) + unknownFields.hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        /**
         * These overloads all delegate to the shared parser; they behave like the outer message's
         * overloads.
         */
        public static Attendee parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Attendee parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Attendee parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Attendee parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Attendee parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Attendee parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Attendee parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static Attendee parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static Attendee parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static Attendee parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static Attendee parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static Attendee parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Returns a fresh builder with both fields at 0.
         */
        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(Attendee prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        @Override
        public Builder toBuilder() {
            // The identity check skips merging when converting the default instance.
            return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        protected Builder newBuilderForType(BuilderParent parent) {
            return new Builder(parent);
        }

        public static Attendee getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<Attendee> parser() {
            return PARSER;
        }

        @Override
        public Parser<Attendee> getParserForType() {
            return PARSER;
        }

        @Override
        public Attendee getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Mutable counterpart of Attendee; buildPartial copies its two fields into a new message,
         * so later edits to the builder do not change messages already built.
         */
        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements AttendeeOrBuilder {
            private int userId_;
            private long createTime_;

            public static final Descriptor getDescriptor() {
                return DeviceMessageDescriptors.internal_static_im_Receipt_Attendee_descriptor;
            }

            @Override
            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return DeviceMessageDescriptors.internal_static_im_Receipt_Attendee_fieldAccessorTable.ensureFieldAccessorsInitialized(Attendee.class, Builder.class);
            }

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            /**
             * Attendee has no nested message fields, so there are no field builders to create
             * here.
             */
            private void maybeForceBuilderInitialization() {
                if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                }
            }

            /**
             * super.clear resets the unknown fields; the two values go back to 0.
             */
            @Override
            public Builder clear() {
                super.clear();
                userId_ = 0;
                createTime_ = 0L;
                return this;
            }

            @Override
            public Descriptor getDescriptorForType() {
                return DeviceMessageDescriptors.internal_static_im_Receipt_Attendee_descriptor;
            }

            @Override
            public Attendee getDefaultInstanceForType() {
                return Attendee.getDefaultInstance();
            }

            /**
             * isInitialized is always true, so the exception branch is never taken for this type.
             */
            @Override
            public Attendee build() {
                Attendee result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies both values into a new message; onBuilt tells the library that a message has
             * been produced from this builder.
             */
            @Override
            public Attendee buildPartial() {
                Attendee result = new Attendee(this);
                result.userId_ = userId_;
                result.createTime_ = createTime_;
                onBuilt();
                return result;
            }

            /**
             * These overrides only narrow the return type to Builder so chained calls keep the
             * concrete type.
             */
            @Override
            public Builder clone() {
                return super.clone();
            }

            @Override
            public Builder setField(FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            @Override
            public Builder clearField(FieldDescriptor field) {
                return super.clearField(field);
            }

            @Override
            public Builder clearOneof(OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            @Override
            public Builder setRepeatedField(FieldDescriptor field, int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            @Override
            public Builder addRepeatedField(FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            /**
             * Attendee sources take the typed path below; other message types go through the
             * reflective merge in the superclass.
             */
            @Override
            public Builder mergeFrom(Message other) {
                if (other instanceof Attendee) {
                    return mergeFrom((Attendee) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Merge rules: only non-zero values overwrite, so a source field of 0 cannot clear a
             * value. A builder with userId 7 merged with a source whose userId is 0 keeps 7.
             * Unknown fields are appended.
             */
            public Builder mergeFrom(Attendee other) {
                if (other == Attendee.getDefaultInstance()) return this;
                if (other.getUserId() != 0) {
                    setUserId(other.getUserId());
                }
                if (other.getCreateTime() != 0L) {
                    setCreateTime(other.getCreateTime());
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
             * When parsing fails part way, the finally block still merges whatever fields were
             * read before the unwrapped IOException is rethrown.
             */
            @Override
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                Attendee parsedMessage = null;
                try {
                    parsedMessage = (Attendee) PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (Attendee) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            @Override
            public int getUserId() {
                return userId_;
            }

            /**
             * Each setter and clearer calls onChanged so an attached parent builder learns of the
             * edit.
             */
            public Builder setUserId(int userId) {
                userId_ = userId;
                onChanged();
                return this;
            }

            public Builder clearUserId() {
                userId_ = 0;
                onChanged();
                return this;
            }

            @Override
            public long getCreateTime() {
                return createTime_;
            }

            public Builder setCreateTime(long createTime) {
                createTime_ = createTime;
                onChanged();
                return this;
            }

            public Builder clearCreateTime() {
                createTime_ = 0L;
                onChanged();
                return this;
            }

            /**
             * Unknown fields are stored through the proto3 variant of the superclass setter.
             */
            @Override
            public final Builder setUnknownFields(final UnknownFieldSet unknownFields) {
                return super.setUnknownFieldsProto3(unknownFields);
            }

            @Override
            public final Builder mergeUnknownFields(final UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }
        }
    }

    /**
     * Read-only view shared by Attendee and Attendee.Builder, which lets the outer builder return
     * either a built message or a live nested builder from getAttendeesOrBuilder.
     */
    public interface AttendeeOrBuilder extends MessageOrBuilder {

        int getUserId();

        long getCreateTime();
    }

    /**
     * Called only from Builder.buildPartial, which sets every field right after this superclass
     * call has taken the unknown fields.
     */
    private Receipt(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Attendees live either in attendees_ or, once a nested builder has been requested, in
     * attendeesBuilder_; getAttendeesFieldBuilder moves the list into the field builder and nulls
     * attendees_, so every attendee method first checks which one is active. Bit 0x10 of
     * bitField0_ means attendees_ is this builder's own ArrayList, and bit 0x20 means the same for
     * absentees_.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements ReceiptOrBuilder {
        /**
         * Like the message field, holds a String or a ByteString, and the getters cache whichever
         * form they convert to.
         */
        private Object dialogId_ = "";
        private int messageId_;
        private boolean deleted_;
        private long lastUpdated_;
        private List<Attendee> attendees_ = Collections.emptyList();
        private RepeatedFieldBuilderV3<Attendee, Attendee.Builder, AttendeeOrBuilder> attendeesBuilder_;
        private List<Integer> absentees_ = Collections.emptyList();
        private int bitField0_;

        public static final Descriptor getDescriptor() {
            return DeviceMessageDescriptors.internal_static_im_Receipt_descriptor;
        }

        @Override
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return DeviceMessageDescriptors.internal_static_im_Receipt_fieldAccessorTable.ensureFieldAccessorsInitialized(
                    Receipt.class, Builder.class);
        }

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        /**
         * When the library flag alwaysUseFieldBuilders is set, the attendee field builder is
         * created straight away instead of on first use.
         */
        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                getAttendeesFieldBuilder();
            }
        }

        /**
         * With a field builder active attendees_ is null, so the field builder is cleared instead
         * of being replaced with an empty list.
         */
        @Override
        public Builder clear() {
            super.clear();
            dialogId_ = "";
            messageId_ = 0;
            deleted_ = false;
            lastUpdated_ = 0L;
            if (attendeesBuilder_ == null) {
                attendees_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000010);
            } else {
                attendeesBuilder_.clear();
            }
            absentees_ = Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00000020);
            return this;
        }

        @Override
        public Descriptor getDescriptorForType() {
            return DeviceMessageDescriptors.internal_static_im_Receipt_descriptor;
        }

        @Override
        public Receipt getDefaultInstanceForType() {
            return Receipt.getDefaultInstance();
        }

        /**
         * isInitialized is always true for Receipt, so this never throws for a missing field.
         */
        @Override
        public Receipt build() {
            Receipt result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        /**
         * Hands the builder's lists to the message. An owned list is wrapped unmodifiable and its
         * bit cleared, so the next edit in this builder copies first and the built message stays
         * unchanged. Example: addAbsentees(1) owns [1]; buildPartial shares it; addAbsentees(2)
         * then copies to [1, 2] while the message still holds [1].
         */
        @Override
        public Receipt buildPartial() {
            Receipt result = new Receipt(this);
            result.dialogId_ = dialogId_;
            result.messageId_ = messageId_;
            result.deleted_ = deleted_;
            result.lastUpdated_ = lastUpdated_;
            if (attendeesBuilder_ == null) {
                if ((bitField0_ & 0x00000010) == 0x00000010) {
                    attendees_ = Collections.unmodifiableList(attendees_);
                    bitField0_ = (bitField0_ & ~0x00000010);
                }
                result.attendees_ = attendees_;
            } else {
                result.attendees_ = attendeesBuilder_.build();
            }
            if ((bitField0_ & 0x00000020) == 0x00000020) {
                absentees_ = Collections.unmodifiableList(absentees_);
                bitField0_ = (bitField0_ & ~0x00000020);
            }
            result.absentees_ = absentees_;
            result.bitField0_ = 0;
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            return super.clone();
        }

        @Override
        public Builder setField(FieldDescriptor field, Object value) {
            return super.setField(field, value);
        }

        @Override
        public Builder clearField(FieldDescriptor field) {
            return super.clearField(field);
        }

        @Override
        public Builder clearOneof(OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @Override
        public Builder setRepeatedField(FieldDescriptor field, int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @Override
        public Builder addRepeatedField(FieldDescriptor field, Object value) {
            return super.addRepeatedField(field, value);
        }

        /**
         * Receipt sources take the typed merge below; other message types use the reflective
         * superclass merge.
         */
        @Override
        public Builder mergeFrom(Message other) {
            if (other instanceof Receipt) {
                return mergeFrom((Receipt) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Non-default scalars overwrite and lists append. When this builder's list is empty, the
         * source's immutable list is shared instead of copied and the ownership bit is cleared, so
         * a later edit copies it. The dialog id is copied in its stored form without being
         * decoded.
         */
        public Builder mergeFrom(Receipt other) {
            if (other == Receipt.getDefaultInstance()) return this;
            if (!other.getDialogId().isEmpty()) {
                dialogId_ = other.dialogId_;
                onChanged();
            }
            if (other.getMessageId() != 0) {
                setMessageId(other.getMessageId());
            }
            if (other.getDeleted()) {
                setDeleted(other.getDeleted());
            }
            if (other.getLastUpdated() != 0L) {
                setLastUpdated(other.getLastUpdated());
            }
            if (attendeesBuilder_ == null) {
                if (!other.attendees_.isEmpty()) {
                    if (attendees_.isEmpty()) {
                        attendees_ = other.attendees_;
                        bitField0_ = (bitField0_ & ~0x00000010);
                    } else {
                        ensureAttendeesIsMutable();
                        attendees_.addAll(other.attendees_);
                    }
                    onChanged();
                }
            } else {
                // An empty field builder is disposed so the source list can be shared directly; it
                // is recreated only when the library flag forces field builders.
                if (!other.attendees_.isEmpty()) {
                    if (attendeesBuilder_.isEmpty()) {
                        attendeesBuilder_.dispose();
                        attendeesBuilder_ = null;
                        attendees_ = other.attendees_;
                        bitField0_ = (bitField0_ & ~0x00000010);
                        attendeesBuilder_ = GeneratedMessageV3.alwaysUseFieldBuilders ?
                                getAttendeesFieldBuilder() : null;
                    } else {
                        attendeesBuilder_.addAllMessages(other.attendees_);
                    }
                }
            }
            if (!other.absentees_.isEmpty()) {
                if (absentees_.isEmpty()) {
                    absentees_ = other.absentees_;
                    bitField0_ = (bitField0_ & ~0x00000020);
                } else {
                    ensureAbsenteesIsMutable();
                    absentees_.addAll(other.absentees_);
                }
                onChanged();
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
         * On a parse error the partial message is still merged in the finally block, so fields
         * read before the failure stay in this builder when the unwrapped IOException is thrown.
         */
        @Override
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            Receipt parsedMessage = null;
            try {
                parsedMessage = (Receipt) PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (Receipt) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Decodes a stored ByteString as UTF-8 and keeps the String for later calls.
         */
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

        /**
         * Encodes a stored String once and keeps the ByteString for later calls.
         */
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

        /**
         * A null value throws NullPointerException; a String needs no UTF-8 check.
         */
        public Builder setDialogId(String dialogId) {
            if (dialogId == null) {
                throw new NullPointerException();
            }
            dialogId_ = dialogId;
            onChanged();
            return this;
        }

        /**
         * Rejects null and bytes that are not valid UTF-8 before storing them, so a later
         * getDialogId decode sees only valid text.
         */
        public Builder setDialogIdBytes(ByteString dialogId) {
            if (dialogId == null) {
                throw new NullPointerException();
            }
            AbstractMessageLite.checkByteStringIsUtf8(dialogId);
            dialogId_ = dialogId;
            onChanged();
            return this;
        }

        /**
         * Resets to the default instance's value, the empty string.
         */
        public Builder clearDialogId() {
            dialogId_ = Receipt.getDefaultInstance().getDialogId();
            onChanged();
            return this;
        }

        @Override
        public int getMessageId() {
            return messageId_;
        }

        public Builder setMessageId(int messageId) {
            messageId_ = messageId;
            onChanged();
            return this;
        }

        public Builder clearMessageId() {

            messageId_ = 0;
            onChanged();
            return this;
        }

        @Override
        public boolean getDeleted() {
            return deleted_;
        }

        public Builder setDeleted(boolean deleted) {
            deleted_ = deleted;
            onChanged();
            return this;
        }

        public Builder clearDeleted() {
            deleted_ = false;
            onChanged();
            return this;
        }

        @Override
        public long getLastUpdated() {
            return lastUpdated_;
        }

        public Builder setLastUpdated(long lastUpdated) {
            lastUpdated_ = lastUpdated;
            onChanged();
            return this;
        }

        public Builder clearLastUpdated() {
            lastUpdated_ = 0L;
            onChanged();
            return this;
        }

        /**
         * Copy-on-write: while bit 0x10 is clear the list may be the shared empty list, a list
         * from another message or one already handed to a built message, so it is copied into a
         * new ArrayList before the first edit.
         */
        private void ensureAttendeesIsMutable() {
            if ((bitField0_ & 0x00000010) != 0x00000010) {
                attendees_ = new ArrayList<Attendee>(attendees_);
                bitField0_ |= 0x00000010;
            }
        }

        /**
         * Returns an unmodifiable view rather than a copy; after an edit that replaces attendees_
         * with a new list, an earlier view no longer reflects this builder.
         */
        @Override
        public List<Attendee> getAttendeesList() {
            if (attendeesBuilder_ == null) {
                return Collections.unmodifiableList(attendees_);
            } else {
                return attendeesBuilder_.getMessageList();
            }
        }

        @Override
        public int getAttendeesCount() {
            if (attendeesBuilder_ == null) {
                return attendees_.size();
            } else {
                return attendeesBuilder_.getCount();
            }
        }

        @Override
        public Attendee getAttendees(int index) {
            if (attendeesBuilder_ == null) {
                return attendees_.get(index);
            } else {
                return attendeesBuilder_.getMessage(index);
            }
        }

        /**
         * In list mode a null value throws NullPointerException, and an out-of-range index throws
         * from List.set.
         */
        public Builder setAttendees(int index, Attendee value) {
            if (attendeesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureAttendeesIsMutable();
                attendees_.set(index, value);
                onChanged();
            } else {
                attendeesBuilder_.setMessage(index, value);
            }
            return this;
        }

        /**
         * The nested builder is built at once, so later changes to it do not reach this builder.
         */
        public Builder setAttendees(int index, Attendee.Builder builder) {
            if (attendeesBuilder_ == null) {
                ensureAttendeesIsMutable();
                attendees_.set(index, builder.build());
                onChanged();
            } else {
                attendeesBuilder_.setMessage(index, builder.build());
            }
            return this;
        }

        public Builder addAttendees(Attendee value) {
            if (attendeesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureAttendeesIsMutable();
                attendees_.add(value);
                onChanged();
            } else {
                attendeesBuilder_.addMessage(value);
            }
            return this;
        }

        public Builder addAttendees(int index, Attendee value) {
            if (attendeesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureAttendeesIsMutable();
                attendees_.add(index, value);
                onChanged();
            } else {
                attendeesBuilder_.addMessage(index, value);
            }
            return this;
        }

        /**
         * The nested builder is built at once; use addAttendeesBuilder to keep a live nested
         * builder.
         */
        public Builder addAttendees(Attendee.Builder builder) {
            if (attendeesBuilder_ == null) {
                ensureAttendeesIsMutable();
                attendees_.add(builder.build());
                onChanged();
            } else {
                attendeesBuilder_.addMessage(builder.build());
            }
            return this;
        }

        public Builder addAttendees(int index, Attendee.Builder builder) {
            if (attendeesBuilder_ == null) {
                ensureAttendeesIsMutable();
                attendees_.add(index, builder.build());
                onChanged();
            } else {
                attendeesBuilder_.addMessage(index, builder.build());
            }
            return this;
        }

        public Builder addAllAttendees(Iterable<? extends Attendee> values) {
            if (attendeesBuilder_ == null) {
                ensureAttendeesIsMutable();
                AbstractMessageLite.Builder.addAll(values, attendees_);
                onChanged();
            } else {
                attendeesBuilder_.addAllMessages(values);
            }
            return this;
        }

        /**
         * Dropping the list and clearing bit 0x10 is enough in list mode, since the next add
         * copies from the empty list.
         */
        public Builder clearAttendees() {
            if (attendeesBuilder_ == null) {
                attendees_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000010);
                onChanged();
            } else {
                attendeesBuilder_.clear();
            }
            return this;
        }

        public Builder removeAttendees(int index) {
            if (attendeesBuilder_ == null) {
                ensureAttendeesIsMutable();
                attendees_.remove(index);
                onChanged();
            } else {
                attendeesBuilder_.remove(index);
            }
            return this;
        }

        /**
         * Switches this builder to field-builder mode; edits made through the returned builder
         * appear in later builds.
         */
        public Attendee.Builder getAttendeesBuilder(int index) {
            return getAttendeesFieldBuilder().getBuilder(index);
        }

        @Override
        public AttendeeOrBuilder getAttendeesOrBuilder(int index) {
            if (attendeesBuilder_ == null) {
                return attendees_.get(index);
            } else {
                return attendeesBuilder_.getMessageOrBuilder(index);
            }
        }

        @Override
        public List<? extends AttendeeOrBuilder> getAttendeesOrBuilderList() {
            if (attendeesBuilder_ != null) {
                return attendeesBuilder_.getMessageOrBuilderList();
            } else {
                return Collections.unmodifiableList(attendees_);
            }
        }

        /**
         * Adds a default attendee and returns its live builder, switching to field-builder mode.
         */
        public Attendee.Builder addAttendeesBuilder() {
            return getAttendeesFieldBuilder().addBuilder(Attendee.getDefaultInstance());
        }

        public Attendee.Builder addAttendeesBuilder(int index) {
            return getAttendeesFieldBuilder().addBuilder(index, Attendee.getDefaultInstance());
        }

        public List<Attendee.Builder> getAttendeesBuilderList() {
            return getAttendeesFieldBuilder().getBuilderList();
        }

        /**
         * The ownership bit tells the field builder whether it may edit attendees_ in place or
         * must copy it first. attendees_ is nulled afterwards, so only the field builder holds the
         * attendees from then on.
         */
        private RepeatedFieldBuilderV3<Attendee, Attendee.Builder, AttendeeOrBuilder> getAttendeesFieldBuilder() {
            if (attendeesBuilder_ == null) {
                attendeesBuilder_ = new RepeatedFieldBuilderV3<Attendee, Attendee.Builder, AttendeeOrBuilder>(attendees_, (bitField0_ & 0x00000010) == 0x00000010, getParentForChildren(), isClean());
                attendees_ = null;
            }
            return attendeesBuilder_;
        }

        /**
         * Same copy-on-write rule as for attendees, using bit 0x20; the list may be shared with
         * another message or a built message until copied.
         */
        private void ensureAbsenteesIsMutable() {
            if ((bitField0_ & 0x00000020) != 0x00000020) {
                absentees_ = new ArrayList<Integer>(absentees_);
                bitField0_ |= 0x00000020;
            }
        }

        /**
         * Unmodifiable view of the current list, not a copy.
         */
        @Override
        public List<Integer> getAbsenteesList() {
            return Collections.unmodifiableList(absentees_);
        }

        @Override
        public int getAbsenteesCount() {
            return absentees_.size();
        }

        @Override
        public int getAbsentees(int index) {
            return absentees_.get(index).intValue();
        }

        /**
         * The index must be within the current size, or List.set throws.
         */
        public Builder setAbsentees(int index, int value) {
            ensureAbsenteesIsMutable();
            absentees_.set(index, value);
            onChanged();
            return this;
        }

        public Builder addAbsentees(int value) {
            ensureAbsenteesIsMutable();
            absentees_.add(value);
            onChanged();
            return this;
        }

        /**
         * Makes the list private first, then appends every value in iteration order.
         */
        public Builder addAllAbsentees(Iterable<? extends Integer> values) {
            ensureAbsenteesIsMutable();
            AbstractMessageLite.Builder.addAll(values, absentees_);
            onChanged();
            return this;
        }

        /**
         * Goes back to the shared empty list; the next add copies it into a private ArrayList.
         */
        public Builder clearAbsentees() {
            absentees_ = Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00000020);
            onChanged();
            return this;
        }

        /**
         * Unknown fields are stored through the proto3 variant of the superclass setter.
         */
        @Override
        public final Builder setUnknownFields(final UnknownFieldSet unknownFields) {
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
    }
}
