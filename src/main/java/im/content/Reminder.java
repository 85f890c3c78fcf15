/*
 * Defines Reminder, an immutable protocol buffer message that holds an identifier, salt and
 * content bytes, several long timestamps, status flags, integer counters and an optional nested
 * RepeatPattern. It also defines mutable Builders for both messages. Input enters through the
 * static parseFrom methods, which hand off to PARSER and so to the private stream constructor that
 * reads one tag at a time until the input ends. Output leaves through writeTo, which skips every
 * field still at its default value, so getSerializedSize has to skip exactly the same fields.
 * Builders collect values through setters and merges, and buildPartial copies them into a new
 * message, which caches its size and hash code after the first computation.
 */
package im.content;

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
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code Reminder}
 */
public  final class Reminder extends
        GeneratedMessageV3 implements
        ReminderOrBuilder {
    private static final long serialVersionUID = 0L;
    /**
     * Schema field numbers, which also feed into hashCode. Shifting a number left three bits and
     * adding the wire type gives the parse tag; for example REMIND_ID is 1 and length-delimited is
     * type 2, so its tag is 1<<3|2 = 10.
     */
    public static final int REMIND_ID_FIELD_NUMBER = 1;
    public static final int SALT_FIELD_NUMBER = 2;
    public static final int CONTENT_FIELD_NUMBER = 3;
    public static final int REMIND_TIME_FIELD_NUMBER = 4;
    public static final int LAST_UPDATED_FIELD_NUMBER = 5;
    public static final int REMINDED_FIELD_NUMBER = 6;
    public static final int COMPLETED_FIELD_NUMBER = 7;
    public static final int DELETED_FIELD_NUMBER = 8;
    public static final int VERSION_FIELD_NUMBER = 9;
    public static final int ORDER_TIME_FIELD_NUMBER = 10;
    public static final int READ_FIELD_NUMBER = 11;
    public static final int PATTERN_FIELD_NUMBER = 12;
    public static final int END_DATE_FIELD_NUMBER = 13;
    public static final int REPEAT_COUNT_FIELD_NUMBER = 14;
    public static final int SNOOZE_FIELD_NUMBER = 15;
    public static final int VALID_TIME_FIELD_NUMBER = 16;
    public static final int SUPPORT_REPEAT_FIELD_NUMBER = 17;
    public static final int SHOW_REMIND_TIME_FIELD_NUMBER = 18;
    /**
     * Cache for isInitialized, where -1 means not yet checked and 1 means checked and true. The
     * message has no required fields, so the first check always stores 1.
     */
    private byte memoizedIsInitialized = -1;

    /**
     * Used only by Builder.buildPartial. super(builder) takes the builder's unknown fields, and
     * buildPartial then assigns every declared field on the new object.
     */
    private Reminder(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }


    /**
     * Single instance with every field at its default and no pattern. getDefaultInstance,
     * newBuilder, toBuilder and the identity check at the start of Builder.mergeFrom all rely on
     * it being this one object.
     */
    private static final Reminder DEFAULT_INSTANCE;
    /**
     * Single parser behind every parseFrom and parseDelimitedFrom overload. parsePartialFrom
     * builds a new message through the stream constructor.
     */
    private static final Parser<Reminder> PARSER = new AbstractParser<Reminder>() {
        @Override
        public Reminder parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new Reminder(input, extensionRegistry);
        }
    };

    static {
        // Assigned in a static block, so the default exists before any builder or parse call
        // refers to it.
        DEFAULT_INSTANCE = new Reminder();
    }
    /**
     * Holds either a String or a UTF-8 ByteString. The getters convert between the two forms on
     * demand and cache the result here. volatile publishes the swapped reference to other threads,
     * and since both forms carry the same text, a race only repeats the conversion.
     */
    private volatile Object remindId_;
    private ByteString salt_;
    private ByteString content_;
    private long remindTime_;
    private long lastUpdated_;
    private boolean reminded_;
    private boolean completed_;
    private boolean deleted_;
    private int version_;
    private long orderTime_;
    private boolean read_;
    /**
     * Null means the nested message is absent. hasPattern tests exactly this, while getPattern
     * substitutes the RepeatPattern default.
     */
    private RepeatPattern pattern_;
    private long endDate_;
    private int repeatCount_;
    private int snooze_;
    private long validTime_;
    private boolean supportRepeat_;
    private long showRemindTime_;

    // Use Reminder.newBuilder() to construct.
    private Reminder() {
        // Sets the schema defaults. The parsing constructor calls this first, so any field missing
        // from the input keeps these values and pattern_ stays null.
        remindId_ = "";
        salt_ = ByteString.EMPTY;
        content_ = ByteString.EMPTY;
        remindTime_ = 0L;
        lastUpdated_ = 0L;
        reminded_ = false;
        completed_ = false;
        deleted_ = false;
        version_ = 0;
        orderTime_ = 0L;
        read_ = false;
        endDate_ = 0L;
        repeatCount_ = 0;
        snooze_ = 0;
        validTime_ = 0L;
        supportRepeat_ = false;
        showRemindTime_ = 0L;
    }

    public static Reminder getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        return ImageProto.internal_static_im_content_Reminder_descriptor;
    }

    /**
     * Goes through DEFAULT_INSTANCE.toBuilder, which returns a fresh empty Builder without merging
     * because the receiver is the default.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Parses the whole buffer as one message through PARSER; malformed bytes raise
     * InvalidProtocolBufferException.
     */
    public static Reminder parseFrom(ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Reminder parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Reads tags until readTag returns 0 at the end of input, or until parseUnknownFieldProto3
     * returns false on an end-group tag. Each known tag fills one field. Every other tag is kept
     * in unknownFields so that writeTo can emit it again.
     */
    private Reminder(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        // Rejects a null registry before reading anything; callers without extensions pass an
        // empty registry instead.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // A tag is the field number times 8 plus the wire type. remindTime is field 4, a
                // varint, so its tag is 4*8+0 = 32; showRemindTime is field 18, so its tag is 144.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // Any tag not listed, including a known field number that arrives with an
                    // unexpected wire type, is stored as an unknown field. A false return means an
                    // end-group tag was read, which stops the loop.
                    default: {
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 10: {
                        // Invalid UTF-8 fails the parse here, so after a successful parse
                        // remindId_ always starts out as a String.
                        String s = input.readStringRequireUtf8();

                        remindId_ = s;
                        break;
                    }
                    case 18: {

                        // If a tag occurs twice, the later value replaces the earlier one. The
                        // same holds for every scalar field below.
                        salt_ = input.readBytes();
                        break;
                    }
                    case 26: {

                        content_ = input.readBytes();
                        break;
                    }
                    case 32: {

                        // readInt64 decodes a varint, so negative timestamps occupy ten bytes on
                        // the wire.
                        remindTime_ = input.readInt64();
                        break;
                    }
                    case 40: {

                        lastUpdated_ = input.readInt64();
                        break;
                    }
                    case 48: {

                        reminded_ = input.readBool();
                        break;
                    }
                    case 56: {

                        completed_ = input.readBool();
                        break;
                    }
                    case 64: {

                        deleted_ = input.readBool();
                        break;
                    }
                    case 72: {

                        version_ = input.readInt32();
                        break;
                    }
                    case 80: {

                        orderTime_ = input.readInt64();
                        break;
                    }
                    case 88: {

                        read_ = input.readBool();
                        break;
                    }
                    case 98: {
                        // A second occurrence of field 12 is merged into the first instead of
                        // replacing it. The earlier pattern is turned into a builder, the new one
                        // is read, and the non-default fields of the new one are merged over it.
                        // For example, a pattern with interval 2 followed by one holding only unit
                        // WEEKLY gives interval 2 and unit WEEKLY.
                        RepeatPattern.Builder subBuilder = null;
                        if (pattern_ != null) {
                            subBuilder = pattern_.toBuilder();
                        }
                        pattern_ = input.readMessage(RepeatPattern.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(pattern_);
                            pattern_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 104: {

                        endDate_ = input.readInt64();
                        break;
                    }
                    case 112: {

                        repeatCount_ = input.readInt32();
                        break;
                    }
                    case 120: {

                        snooze_ = input.readInt32();
                        break;
                    }
                    case 128: {

                        validTime_ = input.readInt64();
                        break;
                    }
                    case 136: {

                        supportRepeat_ = input.readBool();
                        break;
                    }
                    case 144: {

                        showRemindTime_ = input.readInt64();
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches the partly filled message so that Builder.mergeFrom can keep whatever was
            // read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Wraps plain I/O errors so the parser reports a single exception type that carries
            // the partial message.
            throw new InvalidProtocolBufferException(e)
                    .setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure, so even a partial message has its unknown fields
            // set.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static Parser<Reminder> parser() {
        return PARSER;
    }

    @Override
    public Parser<Reminder> getParserForType() {
        return PARSER;
    }

    /**
     * Returns the fields whose tags this class does not handle, collected while parsing or carried
     * over from a builder.
     */
    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    public static Reminder parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Reminder parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Parses a byte array as exactly one message; trailing or truncated bytes make the parse fail.
     */
    public static Reminder parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Reminder parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Reads the stream to its end as one message. parseWithIOException passes I/O failures from
     * the stream on as IOException instead of wrapping them.
     */
    public static Reminder parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static Reminder parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Expects a varint length prefix before the message, so several messages can be read one after
     * another from the same stream.
     */
    public static Reminder parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static Reminder parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Parses from a caller-supplied CodedInputStream, which lets the caller keep reading the same
     * stream after this message.
     */
    public static Reminder parseFrom(CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static Reminder parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Starts from an empty builder and merges in the prototype's non-default fields, so building
     * at once gives a message equal to prototype.
     */
    public static Builder newBuilder(Reminder prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * The default needs no merge because a fresh Builder already holds every default.
     */
    @Override
    public Builder toBuilder() {
        return (this == DEFAULT_INSTANCE)
                ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * Creates a Builder tied to a parent builder, used when this message is edited as a nested
     * field so that changes notify the parent.
     */
    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
    }

    @Override
    public Reminder getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * If the field holds bytes from parsing or setRemindIdBytes, decodes them once as UTF-8 and
     * stores the String, so later calls skip the decoding.
     */
    @Override
    public String getRemindId() {
        Object ref = remindId_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();

            remindId_ = s;
            return s;
        }
    }

    /**
     * The reverse of getRemindId: encodes the String once and caches the ByteString, which writeTo
     * and getSerializedSize then reuse.
     */
    @Override
    public ByteString
    getRemindIdBytes() {
        Object ref = remindId_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            remindId_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    @Override
    public ByteString getSalt() {
        return salt_;
    }

    @Override
    public ByteString getContent() {
        return content_;
    }

    @Override
    public long getRemindTime() {
        return remindTime_;
    }

    @Override
    public long getLastUpdated() {
        return lastUpdated_;
    }

    @Override
    public boolean getReminded() {
        return reminded_;
    }

    @Override
    public boolean getCompleted() {
        return completed_;
    }

    @Override
    public boolean getDeleted() {
        return deleted_;
    }

    @Override
    public int getVersion() {
        return version_;
    }

    @Override
    public long getOrderTime() {
        return orderTime_;
    }

    @Override
    public boolean getRead() {
        return read_;
    }

    @Override
    public boolean hasPattern() {
        return pattern_ != null;
    }

    /**
     * Never returns null; when no pattern is set it returns the all-zero RepeatPattern default.
     * Callers that must tell an absent pattern from an empty one use hasPattern.
     */
    @Override
    public RepeatPattern getPattern() {
        return pattern_ == null ? RepeatPattern.getDefaultInstance() : pattern_;
    }

    @Override
    public RepeatPatternOrBuilder getPatternOrBuilder() {
        return getPattern();
    }

    @Override
    public long getEndDate() {
        return endDate_;
    }

    @Override
    public int getRepeatCount() {
        return repeatCount_;
    }

    @Override
    public int getSnooze() {
        return snooze_;
    }

    @Override
    public long getValidTime() {
        return validTime_;
    }

    @Override
    public boolean getSupportRepeat() {
        return supportRepeat_;
    }

    @Override
    public long getShowRemindTime() {
        return showRemindTime_;
    }

    /**
     * Reads the cached answer first. With no required fields to check, it stores 1 and returns
     * true on the first call.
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
     * Writes fields in field-number order and skips each one still at its default (empty, zero or
     * false). A default message therefore writes nothing but its unknown fields, which always go
     * last.
     */
    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Tests emptiness on the byte form. That call also caches the bytes, which writeString
        // then uses.
        if (!getRemindIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, remindId_);
        }
        if (!salt_.isEmpty()) {
            output.writeBytes(2, salt_);
        }
        if (!content_.isEmpty()) {
            output.writeBytes(3, content_);
        }
        if (remindTime_ != 0L) {
            output.writeInt64(4, remindTime_);
        }
        if (lastUpdated_ != 0L) {
            output.writeInt64(5, lastUpdated_);
        }
        if (reminded_) {
            output.writeBool(6, reminded_);
        }
        if (completed_) {
            output.writeBool(7, completed_);
        }
        if (deleted_) {
            output.writeBool(8, deleted_);
        }
        if (version_ != 0) {
            output.writeInt32(9, version_);
        }
        if (orderTime_ != 0L) {
            output.writeInt64(10, orderTime_);
        }
        if (read_) {
            output.writeBool(11, read_);
        }
        // Presence is tracked by null, so an all-zero pattern that was explicitly set is still
        // written as an empty nested message: tag byte 98 plus a length byte of 0.
        if (pattern_ != null) {
            output.writeMessage(12, getPattern());
        }
        if (endDate_ != 0L) {
            output.writeInt64(13, endDate_);
        }
        if (repeatCount_ != 0) {
            output.writeInt32(14, repeatCount_);
        }
        if (snooze_ != 0) {
            output.writeInt32(15, snooze_);
        }
        if (validTime_ != 0L) {
            output.writeInt64(16, validTime_);
        }
        if (supportRepeat_) {
            output.writeBool(17, supportRepeat_);
        }
        if (showRemindTime_ != 0L) {
            output.writeInt64(18, showRemindTime_);
        }
        unknownFields.writeTo(output);
    }

    /**
     * Mirrors writeTo field by field. Both must skip the same defaults, or the length written
     * before a nested or delimited message would not match the bytes that follow.
     */
    @Override
    public int getSerializedSize() {
        // memoizedSize stays -1 until the first call, after which the cached total is returned at
        // once.
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        if (!getRemindIdBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(1, remindId_);
        }
        if (!salt_.isEmpty()) {
            size += CodedOutputStream
                    .computeBytesSize(2, salt_);
        }
        if (!content_.isEmpty()) {
            size += CodedOutputStream
                    .computeBytesSize(3, content_);
        }
        // For example, remindTime 1 costs one tag byte plus one varint byte, which is 2. A value
        // of 300 needs two varint bytes, which makes 3.
        if (remindTime_ != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(4, remindTime_);
        }
        if (lastUpdated_ != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(5, lastUpdated_);
        }
        if (reminded_) {
            size += CodedOutputStream
                    .computeBoolSize(6, reminded_);
        }
        if (completed_) {
            size += CodedOutputStream
                    .computeBoolSize(7, completed_);
        }
        if (deleted_) {
            size += CodedOutputStream
                    .computeBoolSize(8, deleted_);
        }
        // Negative int32 values are sign-extended to ten varint bytes, so version -1 costs 11
        // bytes including its tag.
        if (version_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(9, version_);
        }
        if (orderTime_ != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(10, orderTime_);
        }
        if (read_) {
            size += CodedOutputStream
                    .computeBoolSize(11, read_);
        }
        if (pattern_ != null) {
            // The size of a nested message includes its tag and its length prefix as well as its
            // own serialized size.
            size += CodedOutputStream
                    .computeMessageSize(12, getPattern());
        }
        if (endDate_ != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(13, endDate_);
        }
        if (repeatCount_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(14, repeatCount_);
        }
        if (snooze_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(15, snooze_);
        }
        if (validTime_ != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(16, validTime_);
        }
        if (supportRepeat_) {
            size += CodedOutputStream
                    .computeBoolSize(17, supportRepeat_);
        }
        if (showRemindTime_ != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(18, showRemindTime_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    /**
     * Compares every field through its getter, so remindId is compared as text whichever form each
     * side has cached. Objects of other types fall back to super.equals.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Reminder)) {
            return super.equals(obj);
        }
        Reminder other = (Reminder) obj;

        boolean result = true;
        result = result && getRemindId()
                .equals(other.getRemindId());
        result = result && getSalt()
                .equals(other.getSalt());
        result = result && getContent()
                .equals(other.getContent());
        result = result && (getRemindTime()
                == other.getRemindTime());
        result = result && (getLastUpdated()
                == other.getLastUpdated());
        result = result && (getReminded()
                == other.getReminded());
        result = result && (getCompleted()
                == other.getCompleted());
        result = result && (getDeleted()
                == other.getDeleted());
        result = result && (getVersion()
                == other.getVersion());
        result = result && (getOrderTime()
                == other.getOrderTime());
        result = result && (getRead()
                == other.getRead());
        // Presence of the pattern must match first. Contents are compared only when both sides
        // have a pattern, since both would return the same default otherwise.
        result = result && (hasPattern() == other.hasPattern());
        if (hasPattern()) {
            result = result && getPattern()
                    .equals(other.getPattern());
        }
        result = result && (getEndDate()
                == other.getEndDate());
        result = result && (getRepeatCount()
                == other.getRepeatCount());
        result = result && (getSnooze()
                == other.getSnooze());
        result = result && (getValidTime()
                == other.getValidTime());
        result = result && (getSupportRepeat()
                == other.getSupportRepeat());
        result = result && (getShowRemindTime()
                == other.getShowRemindTime());
        // Unknown fields count too, so two messages that differ only in tags this class does not
        // handle are not equal.
        result = result && unknownFields.equals(other.unknownFields);
        return result;
    }

    /**
     * Starts from 41 and the descriptor, then folds in each field number times 37 and each value
     * times 53, and caches the result in memoizedHashCode. A hash that happens to come out as 0 is
     * recomputed on every call, because 0 marks the cache as empty.
     */
    @Override
    public int hashCode() {
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + REMIND_ID_FIELD_NUMBER;
        hash = (53 * hash) + getRemindId().hashCode();
        hash = (37 * hash) + SALT_FIELD_NUMBER;
        hash = (53 * hash) + getSalt().hashCode();
        hash = (37 * hash) + CONTENT_FIELD_NUMBER;
        hash = (53 * hash) + getContent().hashCode();
        hash = (37 * hash) + REMIND_TIME_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
                getRemindTime());
        hash = (37 * hash) + LAST_UPDATED_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
                getLastUpdated());
        hash = (37 * hash) + REMINDED_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getReminded());
        hash = (37 * hash) + COMPLETED_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getCompleted());
        hash = (37 * hash) + DELETED_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getDeleted());
        hash = (37 * hash) + VERSION_FIELD_NUMBER;
        hash = (53 * hash) + getVersion();
        hash = (37 * hash) + ORDER_TIME_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
                getOrderTime());
        hash = (37 * hash) + READ_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getRead());
        // The pattern contributes only when present, which keeps hashCode consistent with equals.
        if (hasPattern()) {
            hash = (37 * hash) + PATTERN_FIELD_NUMBER;
            hash = (53 * hash) + getPattern().hashCode();
        }
        hash = (37 * hash) + END_DATE_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
                getEndDate());
        hash = (37 * hash) + REPEAT_COUNT_FIELD_NUMBER;
        hash = (53 * hash) + getRepeatCount();
        hash = (37 * hash) + SNOOZE_FIELD_NUMBER;
        hash = (53 * hash) + getSnooze();
        hash = (37 * hash) + VALID_TIME_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
                getValidTime());
        hash = (37 * hash) + SUPPORT_REPEAT_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getSupportRepeat());
        hash = (37 * hash) + SHOW_REMIND_TIME_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
                getShowRemindTime());
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Binds the reflection table held by ImageProto to this class and its Builder, initializing
     * the accessors on first use. Descriptor-based get and set calls go through this table.
     */
    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        return ImageProto.internal_static_im_content_Reminder_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        Reminder.class, Builder.class);
    }

    /**
     * Protobuf type {@code Reminder}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            ReminderOrBuilder {
        /**
         * These fields mirror those of the message. remindId_ again holds either a String or a
         * ByteString, and each default matches a fresh Reminder.
         */
        private Object remindId_ = "";
        private ByteString salt_ = ByteString.EMPTY;
        private ByteString content_ = ByteString.EMPTY;
        private long remindTime_;
        private long lastUpdated_;
        private boolean reminded_;
        private boolean completed_;
        private boolean deleted_;
        private int version_;
        private long orderTime_;
        private boolean read_;
        /**
         * pattern_ and patternBuilder_ are used one at a time. Until getPatternFieldBuilder runs,
         * pattern_ holds the value; after that, patternBuilder_ owns it and pattern_ stays null.
         */
        private RepeatPattern pattern_ = null;
        private SingleFieldBuilderV3<
                RepeatPattern, RepeatPattern.Builder, RepeatPatternOrBuilder> patternBuilder_;
        private long endDate_;
        private int repeatCount_;
        private int snooze_;
        private long validTime_;
        private boolean supportRepeat_;
        private long showRemindTime_;

        // Construct using Reminder.newBuilder()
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
            return ImageProto.internal_static_im_content_Reminder_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return ImageProto.internal_static_im_content_Reminder_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            Reminder.class, Builder.class);
        }

        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
            }
        }

        /**
         * Resets every field to its schema default and drops any nested pattern builder, so a
         * later getPatternBuilder starts from an empty pattern.
         */
        @Override
        public Builder clear() {
            super.clear();
            remindId_ = "";

            salt_ = ByteString.EMPTY;

            content_ = ByteString.EMPTY;

            remindTime_ = 0L;

            lastUpdated_ = 0L;

            reminded_ = false;

            completed_ = false;

            deleted_ = false;

            version_ = 0;

            orderTime_ = 0L;

            read_ = false;

            if (patternBuilder_ == null) {
                pattern_ = null;
            } else {
                pattern_ = null;
                patternBuilder_ = null;
            }
            endDate_ = 0L;

            repeatCount_ = 0;

            snooze_ = 0;

            validTime_ = 0L;

            supportRepeat_ = false;

            showRemindTime_ = 0L;

            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return ImageProto.internal_static_im_content_Reminder_descriptor;
        }

        @Override
        public Reminder getDefaultInstanceForType() {
            return Reminder.getDefaultInstance();
        }

        /**
         * Same as buildPartial plus the initialization check. Because Reminder.isInitialized
         * always returns true, this check never throws.
         */
        @Override
        public Reminder build() {
            Reminder result = buildPartial();
            if (!result.isInitialized()) {
                throw AbstractMessage.Builder.newUninitializedMessageException(result);
            }
            return result;
        }

        /**
         * Copies each field value into a new message. A nested pattern builder, if one exists, is
         * built into a RepeatPattern at this point.
         */
        @Override
        public Reminder buildPartial() {
            Reminder result = new Reminder(this);
            result.remindId_ = remindId_;
            result.salt_ = salt_;
            result.content_ = content_;
            result.remindTime_ = remindTime_;
            result.lastUpdated_ = lastUpdated_;
            result.reminded_ = reminded_;
            result.completed_ = completed_;
            result.deleted_ = deleted_;
            result.version_ = version_;
            result.orderTime_ = orderTime_;
            result.read_ = read_;
            if (patternBuilder_ == null) {
                result.pattern_ = pattern_;
            } else {
                result.pattern_ = patternBuilder_.build();
            }
            result.endDate_ = endDate_;
            result.repeatCount_ = repeatCount_;
            result.snooze_ = snooze_;
            result.validTime_ = validTime_;
            result.supportRepeat_ = supportRepeat_;
            result.showRemindTime_ = showRemindTime_;
            // Lets the base builder record that its contents have been built, which its
            // parent-notification bookkeeping uses.
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            return super.clone();
        }

        /**
         * These reflective overrides, through addRepeatedField, only narrow the return type to
         * this Builder and pass the call to the base class.
         */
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

        /**
         * Takes the typed path for a Reminder; any other message goes through the base class's
         * descriptor-based merge.
         */
        @Override
        public Builder mergeFrom(Message other) {
            if (other instanceof Reminder) {
                return mergeFrom((Reminder) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Copies only the fields of other that differ from their defaults, so a merge can never
         * reset a field. With this builder at remindTime 500, an other at 0 leaves 500, while an
         * other at 700 replaces it. Patterns merge field by field instead of being replaced.
         */
        public Builder mergeFrom(Reminder other) {
            // Merging the shared default adds nothing, so the method returns without marking the
            // builder changed.
            if (other == Reminder.getDefaultInstance()) return this;
            if (!other.getRemindId().isEmpty()) {
                // Copies the raw reference, String or ByteString, without converting it.
                remindId_ = other.remindId_;
                onChanged();
            }
            // Compares by reference against the shared EMPTY constant, not by content.
            if (other.getSalt()
                    != ByteString.EMPTY) {
                setSalt(other.getSalt());
            }
            if (other.getContent()
                    != ByteString.EMPTY) {
                setContent(other.getContent());
            }
            if (other.getRemindTime() != 0L) {
                setRemindTime(other.getRemindTime());
            }
            if (other.getLastUpdated() != 0L) {
                setLastUpdated(other.getLastUpdated());
            }
            if (other.getReminded()) {
                setReminded(other.getReminded());
            }
            if (other.getCompleted()) {
                setCompleted(other.getCompleted());
            }
            if (other.getDeleted()) {
                setDeleted(other.getDeleted());
            }
            if (other.getVersion() != 0) {
                setVersion(other.getVersion());
            }
            if (other.getOrderTime() != 0L) {
                setOrderTime(other.getOrderTime());
            }
            if (other.getRead()) {
                setRead(other.getRead());
            }
            // Nested patterns merge recursively through mergePattern rather than replacing this
            // builder's pattern.
            if (other.hasPattern()) {
                mergePattern(other.getPattern());
            }
            if (other.getEndDate() != 0L) {
                setEndDate(other.getEndDate());
            }
            if (other.getRepeatCount() != 0) {
                setRepeatCount(other.getRepeatCount());
            }
            if (other.getSnooze() != 0) {
                setSnooze(other.getSnooze());
            }
            if (other.getValidTime() != 0L) {
                setValidTime(other.getValidTime());
            }
            if (other.getSupportRepeat()) {
                setSupportRepeat(other.getSupportRepeat());
            }
            if (other.getShowRemindTime() != 0L) {
                setShowRemindTime(other.getShowRemindTime());
            }
            // Adds other's unknown fields to those already in this builder.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        /**
         * Always true, since neither message declares required fields.
         */
        @Override
        public final boolean isInitialized() {
            return true;
        }

        /**
         * Parses a whole message and merges it into this builder. On a parse error, the finally
         * block still merges the partly read message before the exception is rethrown, so the
         * builder keeps the fields read up to the failure.
         */
        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            Reminder parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (Reminder) e.getUnfinishedMessage();
                // unwrapIOException rethrows the original IOException when one caused the failure,
                // and this exception itself otherwise.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Same lazy conversion as the message getter, but without volatile, since a builder is not
         * shared between threads.
         */
        @Override
        public String getRemindId() {
            Object ref = remindId_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();

                remindId_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * Rejects null. Any String is accepted, including the empty one, which serialization then
         * leaves out.
         */
        public Builder setRemindId(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            remindId_ = value;
            onChanged();
            return this;
        }

        @Override
        public ByteString
        getRemindIdBytes() {
            Object ref = remindId_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8(
                        (String) ref);
                remindId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Stores the bytes only after confirming they decode as UTF-8. This keeps the rule that
         * remindId_ can always be turned back into a String.
         */
        public Builder setRemindIdBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);

            remindId_ = value;
            onChanged();
            return this;
        }

        /**
         * Takes the value from the shared default instance, which is the empty string.
         */
        public Builder clearRemindId() {

            remindId_ = getDefaultInstance().getRemindId();
            onChanged();
            return this;
        }

        @Override
        public ByteString getSalt() {
            return salt_;
        }

        /**
         * Rejects null and stores the reference as given; ByteString is immutable, so later
         * changes elsewhere cannot alter it.
         */
        public Builder setSalt(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }

            salt_ = value;
            onChanged();
            return this;
        }

        public Builder clearSalt() {

            salt_ = getDefaultInstance().getSalt();
            onChanged();
            return this;
        }

        @Override
        public ByteString getContent() {
            return content_;
        }

        /**
         * Same rules as setSalt. An empty value is kept but not written during serialization.
         */
        public Builder setContent(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }

            content_ = value;
            onChanged();
            return this;
        }

        public Builder clearContent() {

            content_ = getDefaultInstance().getContent();
            onChanged();
            return this;
        }

        @Override
        public long getRemindTime() {
            return remindTime_;
        }

        /**
         * Accepts any long, including negatives. Zero equals the default and is therefore not
         * written.
         */
        public Builder setRemindTime(long value) {

            remindTime_ = value;
            onChanged();
            return this;
        }

        public Builder clearRemindTime() {

            remindTime_ = 0L;
            onChanged();
            return this;
        }

        @Override
        public long getLastUpdated() {
            return lastUpdated_;
        }

        public Builder setLastUpdated(long value) {

            lastUpdated_ = value;
            onChanged();
            return this;
        }

        public Builder clearLastUpdated() {

            lastUpdated_ = 0L;
            onChanged();
            return this;
        }

        @Override
        public boolean getReminded() {
            return reminded_;
        }

        /**
         * Setting false has the same effect as clearReminded, since false is the default and is
         * not written.
         */
        public Builder setReminded(boolean value) {

            reminded_ = value;
            onChanged();
            return this;
        }

        public Builder clearReminded() {

            reminded_ = false;
            onChanged();
            return this;
        }

        @Override
        public boolean getCompleted() {
            return completed_;
        }

        public Builder setCompleted(boolean value) {

            completed_ = value;
            onChanged();
            return this;
        }

        public Builder clearCompleted() {

            completed_ = false;
            onChanged();
            return this;
        }

        @Override
        public boolean getDeleted() {
            return deleted_;
        }

        public Builder setDeleted(boolean value) {

            deleted_ = value;
            onChanged();
            return this;
        }

        public Builder clearDeleted() {

            deleted_ = false;
            onChanged();
            return this;
        }

        @Override
        public int getVersion() {
            return version_;
        }

        /**
         * Accepts any int. A negative version costs ten varint bytes when written.
         */
        public Builder setVersion(int value) {

            version_ = value;
            onChanged();
            return this;
        }

        public Builder clearVersion() {

            version_ = 0;
            onChanged();
            return this;
        }

        @Override
        public long getOrderTime() {
            return orderTime_;
        }

        public Builder setOrderTime(long value) {

            orderTime_ = value;
            onChanged();
            return this;
        }

        public Builder clearOrderTime() {

            orderTime_ = 0L;
            onChanged();
            return this;
        }

        @Override
        public boolean getRead() {
            return read_;
        }

        public Builder setRead(boolean value) {

            read_ = value;
            onChanged();
            return this;
        }

        public Builder clearRead() {

            read_ = false;
            onChanged();
            return this;
        }

        /**
         * True when either a value or a nested builder is present. After getPatternBuilder has
         * been called, the field counts as present even if nothing was set on that builder.
         */
        @Override
        public boolean hasPattern() {
            return patternBuilder_ != null || pattern_ != null;
        }

        @Override
        public RepeatPattern getPattern() {
            // In plain-value mode, returns the stored pattern or the default; otherwise asks the
            // nested builder for its current message.
            if (patternBuilder_ == null) {
                return pattern_ == null ? RepeatPattern.getDefaultInstance() : pattern_;
            } else {
                return patternBuilder_.getMessage();
            }
        }

        /**
         * Replaces the whole pattern. When a nested builder exists, the value goes into it so that
         * it stays the only owner of the field.
         */
        public Builder setPattern(RepeatPattern value) {
            if (patternBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                pattern_ = value;
                onChanged();
            } else {
                patternBuilder_.setMessage(value);
            }

            return this;
        }

        /**
         * Builds the passed builder right away, so later edits to builderForValue do not affect
         * this field.
         */
        public Builder setPattern(
                RepeatPattern.Builder builderForValue) {
            if (patternBuilder_ == null) {
                pattern_ = builderForValue.build();
                onChanged();
            } else {
                patternBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * With an existing pattern, merges value into it field by field under RepeatPattern's
         * merge rules; with none, takes value as it is.
         */
        public Builder mergePattern(RepeatPattern value) {
            if (patternBuilder_ == null) {
                if (pattern_ != null) {
                    pattern_ =
                            RepeatPattern.newBuilder(pattern_).mergeFrom(value).buildPartial();
                } else {
                    pattern_ = value;
                }
                onChanged();
            } else {
                patternBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * Removes the pattern and discards any nested builder, so hasPattern returns false
         * afterwards.
         */
        public Builder clearPattern() {
            if (patternBuilder_ == null) {
                pattern_ = null;
                onChanged();
            } else {
                pattern_ = null;
                patternBuilder_ = null;
            }

            return this;
        }

        /**
         * Returns a mutable builder for the nested pattern, created from the current value on the
         * first call. Edits made through it are picked up by this builder's buildPartial.
         */
        public RepeatPattern.Builder getPatternBuilder() {

            onChanged();
            return getPatternFieldBuilder().getBuilder();
        }

        /**
         * Reads through the nested builder when one exists, which avoids building a message just
         * to inspect it.
         */
        @Override
        public RepeatPatternOrBuilder getPatternOrBuilder() {
            if (patternBuilder_ != null) {
                return patternBuilder_.getMessageOrBuilder();
            } else {
                return pattern_ == null ?
                        RepeatPattern.getDefaultInstance() : pattern_;
            }
        }

        /**
         * Switches the field from plain-value mode to nested-builder mode, which happens only
         * once. The new builder is seeded with the current pattern or the default and registered
         * with this builder as its parent for change notices. pattern_ is then nulled so that
         * patternBuilder_ is the only source.
         */
        private SingleFieldBuilderV3<
                RepeatPattern, RepeatPattern.Builder, RepeatPatternOrBuilder>
        getPatternFieldBuilder() {
            if (patternBuilder_ == null) {
                patternBuilder_ = new SingleFieldBuilderV3<>(
                        getPattern(),
                        getParentForChildren(),
                        isClean());
                // Leaving pattern_ set would give two competing values, because hasPattern and
                // buildPartial consult patternBuilder_ first.
                pattern_ = null;
            }
            return patternBuilder_;
        }

        @Override
        public long getEndDate() {
            return endDate_;
        }

        public Builder setEndDate(long value) {

            endDate_ = value;
            onChanged();
            return this;
        }

        public Builder clearEndDate() {

            endDate_ = 0L;
            onChanged();
            return this;
        }

        @Override
        public int getRepeatCount() {
            return repeatCount_;
        }

        public Builder setRepeatCount(int value) {

            repeatCount_ = value;
            onChanged();
            return this;
        }

        public Builder clearRepeatCount() {

            repeatCount_ = 0;
            onChanged();
            return this;
        }

        @Override
        public int getSnooze() {
            return snooze_;
        }

        public Builder setSnooze(int value) {

            snooze_ = value;
            onChanged();
            return this;
        }

        public Builder clearSnooze() {

            snooze_ = 0;
            onChanged();
            return this;
        }

        @Override
        public long getValidTime() {
            return validTime_;
        }

        public Builder setValidTime(long value) {

            validTime_ = value;
            onChanged();
            return this;
        }

        public Builder clearValidTime() {

            validTime_ = 0L;
            onChanged();
            return this;
        }

        @Override
        public boolean getSupportRepeat() {
            return supportRepeat_;
        }

        public Builder setSupportRepeat(boolean value) {

            supportRepeat_ = value;
            onChanged();
            return this;
        }

        public Builder clearSupportRepeat() {

            supportRepeat_ = false;
            onChanged();
            return this;
        }

        @Override
        public long getShowRemindTime() {
            return showRemindTime_;
        }

        public Builder setShowRemindTime(long value) {

            showRemindTime_ = value;
            onChanged();
            return this;
        }

        public Builder clearShowRemindTime() {

            showRemindTime_ = 0L;
            onChanged();
            return this;
        }

        /**
         * Replaces the unknown field set using the base class's proto3 variant.
         */
        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.setUnknownFieldsProto3(unknownFields);
        }

        /**
         * Merges the given unknown fields into those already held, where setUnknownFields would
         * replace them.
         */
        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
    }

    /**
     * Protobuf type {@code Reminder.RepeatPattern}
     */
    public static final class RepeatPattern extends
            GeneratedMessageV3 implements
            RepeatPatternOrBuilder {
        private static final long serialVersionUID = 0L;
        /**
         * Interval, unit and the three flag fields are all varints. Unit is field 2 and is encoded
         * as an enum, so its tag is 2*8+0 = 16.
         */
        public static final int INTERVAL_FIELD_NUMBER = 1;
        public static final int UNIT_FIELD_NUMBER = 2;
        public static final int DAY_OF_WEEK_FLAGS_FIELD_NUMBER = 3;
        public static final int DAY_OF_MONTH_FLAGS_FIELD_NUMBER = 4;
        public static final int WEEK_OF_MONTH_FLAGS_FIELD_NUMBER = 5;
        /**
         * All-zero pattern with unit DAILY, returned by Reminder.getPattern whenever no pattern is
         * set.
         */
        private static final RepeatPattern DEFAULT_INSTANCE;
        private static final Parser<RepeatPattern> PARSER = new AbstractParser<RepeatPattern>() {
            @Override
            public RepeatPattern parsePartialFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new RepeatPattern(input, extensionRegistry);
            }
        };

        static {
            DEFAULT_INSTANCE = new RepeatPattern();
        }

        private byte memoizedIsInitialized = -1;
        private int interval_;
        /**
         * Stores the raw wire number rather than the enum constant. Numbers outside DAILY, WEEKLY
         * and MONTHLY therefore survive a parse-and-write round trip, and getUnit maps them to
         * UNRECOGNIZED.
         */
        private int unit_;
        /**
         * The three flag fields are stored and written as given; nothing in this class checks or
         * interprets their bits.
         */
        private int dayOfWeekFlags_;
        private int dayOfMonthFlags_;
        private int weekOfMonthFlags_;

        private RepeatPattern(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        // Use RepeatPattern.newBuilder() to construct.
        private RepeatPattern() {
            interval_ = 0;
            unit_ = 0;
            dayOfWeekFlags_ = 0;
            dayOfMonthFlags_ = 0;
            weekOfMonthFlags_ = 0;
        }

        public static RepeatPattern getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            return ImageProto.internal_static_im_content_Reminder_RepeatPattern_descriptor;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static RepeatPattern parseFrom(ByteBuffer data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static RepeatPattern parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        /**
         * Same tag loop as the Reminder stream constructor: a 0 tag ends the input, known tags
         * fill fields and anything else is kept as an unknown field.
         */
        private RepeatPattern(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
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
                            if (!parseUnknownFieldProto3(
                                    input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        case 8: {

                            interval_ = input.readInt32();
                            break;
                        }
                        case 16: {
                            // readEnum returns the raw number without checking it against Unit, so
                            // an unknown value such as 7 is kept in unit_.
                            int rawValue = input.readEnum();

                            unit_ = rawValue;
                            break;
                        }
                        case 24: {

                            dayOfWeekFlags_ = input.readInt32();
                            break;
                        }
                        case 32: {

                            dayOfMonthFlags_ = input.readInt32();
                            break;
                        }
                        case 40: {

                            weekOfMonthFlags_ = input.readInt32();
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Attaches the partial pattern so that a merging builder can keep the fields read
                // before the failure.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e)
                        .setUnfinishedMessage(this);
            } finally {
                // Runs on success and on failure, so even a partial pattern has its unknown fields
                // set.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static Parser<RepeatPattern> parser() {
            return PARSER;
        }

        @Override
        public Parser<RepeatPattern> getParserForType() {
            return PARSER;
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        public static RepeatPattern parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static RepeatPattern parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static RepeatPattern parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static RepeatPattern parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static RepeatPattern parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }

        public static RepeatPattern parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static RepeatPattern parseDelimitedFrom(InputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input);
        }

        public static RepeatPattern parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static RepeatPattern parseFrom(CodedInputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }

        public static RepeatPattern parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        /**
         * Starts from an empty builder and merges in the prototype's non-zero fields and its
         * unknown fields.
         */
        public static Builder newBuilder(RepeatPattern prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        @Override
        public Builder toBuilder() {
            return (this == DEFAULT_INSTANCE)
                    ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        protected Builder newBuilderForType(
                BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        @Override
        public RepeatPattern getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        @Override
        public int getInterval() {
            return interval_;
        }

        /**
         * Returns the raw number, which is meaningful even when getUnit would report UNRECOGNIZED.
         */
        @Override
        public int getUnitValue() {
            return unit_;
        }

        /**
         * Maps known numbers to their constant and anything else to UNRECOGNIZED instead of null.
         * For example, unit_ 1 gives WEEKLY and 9 gives UNRECOGNIZED.
         */
        @Override
        public Unit getUnit() {
            @SuppressWarnings("deprecation")
            Unit result = Unit.valueOf(unit_);
            return result == null ? Unit.UNRECOGNIZED : result;
        }

        @Override
        public int getDayOfWeekFlags() {
            return dayOfWeekFlags_;
        }

        @Override
        public int getDayOfMonthFlags() {
            return dayOfMonthFlags_;
        }

        @Override
        public int getWeekOfMonthFlags() {
            return weekOfMonthFlags_;
        }

        /**
         * Same memoized check as Reminder; with no required fields it stores 1 and returns true.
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
         * Writes only non-default fields in field-number order, then the unknown fields. A unit
         * equal to DAILY's number 0, the enum default, is left out, so DAILY is encoded by its
         * absence.
         */
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            if (interval_ != 0) {
                output.writeInt32(1, interval_);
            }
            if (unit_ != Unit.DAILY.getNumber()) {
                output.writeEnum(2, unit_);
            }
            if (dayOfWeekFlags_ != 0) {
                output.writeInt32(3, dayOfWeekFlags_);
            }
            if (dayOfMonthFlags_ != 0) {
                output.writeInt32(4, dayOfMonthFlags_);
            }
            if (weekOfMonthFlags_ != 0) {
                output.writeInt32(5, weekOfMonthFlags_);
            }
            unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            // Uses the same memoization as Reminder. For example, unit MONTHLY adds 1 tag byte
            // plus 1 value byte, which is 2.
            int size = memoizedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            if (interval_ != 0) {
                size += CodedOutputStream
                        .computeInt32Size(1, interval_);
            }
            if (unit_ != Unit.DAILY.getNumber()) {
                size += CodedOutputStream
                        .computeEnumSize(2, unit_);
            }
            if (dayOfWeekFlags_ != 0) {
                size += CodedOutputStream
                        .computeInt32Size(3, dayOfWeekFlags_);
            }
            if (dayOfMonthFlags_ != 0) {
                size += CodedOutputStream
                        .computeInt32Size(4, dayOfMonthFlags_);
            }
            if (weekOfMonthFlags_ != 0) {
                size += CodedOutputStream
                        .computeInt32Size(5, weekOfMonthFlags_);
            }
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
        }

        /**
         * Compares unit by raw number, so two different unrecognized numbers are unequal even
         * though both report UNRECOGNIZED.
         */
        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof RepeatPattern)) {
                return super.equals(obj);
            }
            RepeatPattern other = (RepeatPattern) obj;

            boolean result = true;
            result = result && (getInterval()
                    == other.getInterval());
            result = result && unit_ == other.unit_;
            result = result && (getDayOfWeekFlags()
                    == other.getDayOfWeekFlags());
            result = result && (getDayOfMonthFlags()
                    == other.getDayOfMonthFlags());
            result = result && (getWeekOfMonthFlags()
                    == other.getWeekOfMonthFlags());
            result = result && unknownFields.equals(other.unknownFields);
            return result;
        }

        /**
         * Folds in the raw unit number, as equals compares it, so equal patterns always hash
         * alike.
         */
        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            hash = (37 * hash) + INTERVAL_FIELD_NUMBER;
            hash = (53 * hash) + getInterval();
            hash = (37 * hash) + UNIT_FIELD_NUMBER;
            hash = (53 * hash) + unit_;
            hash = (37 * hash) + DAY_OF_WEEK_FLAGS_FIELD_NUMBER;
            hash = (53 * hash) + getDayOfWeekFlags();
            hash = (37 * hash) + DAY_OF_MONTH_FLAGS_FIELD_NUMBER;
            hash = (53 * hash) + getDayOfMonthFlags();
            hash = (37 * hash) + WEEK_OF_MONTH_FLAGS_FIELD_NUMBER;
            hash = (53 * hash) + getWeekOfMonthFlags();
            hash = (29 * hash) + unknownFields.hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return ImageProto.internal_static_im_content_Reminder_RepeatPattern_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            RepeatPattern.class, Builder.class);
        }

        /**
         * Protobuf enum {@code Reminder.RepeatPattern.Unit}
         */
        public enum Unit
                implements ProtocolMessageEnum {
            /**
             * <code>DAILY = 0;</code>
             */
            DAILY(0),
            /**
             * <code>WEEKLY = 1;</code>
             */
            WEEKLY(1),
            /**
             * <code>MONTHLY = 2;</code>
             */
            MONTHLY(2),
            /**
             * Stands for any wire number outside 0 to 2. Its -1 is not a real value, and getNumber
             * throws for it.
             */
            UNRECOGNIZED(-1),
            ;

            /**
             * <code>DAILY = 0;</code>
             */
            public static final int DAILY_VALUE = 0;
            /**
             * <code>WEEKLY = 1;</code>
             */
            public static final int WEEKLY_VALUE = 1;
            /**
             * <code>MONTHLY = 2;</code>
             */
            public static final int MONTHLY_VALUE = 2;


            /**
             * Returns the first enum type declared inside RepeatPattern's descriptor.
             */
            public static final Descriptors.EnumDescriptor
            getDescriptor() {
                return RepeatPattern.getDescriptor().getEnumTypes().get(0);
            }

            /**
             * Same result as forNumber, including null for unknown numbers.
             */
            @Deprecated
            public static Unit valueOf(int value) {
                return forNumber(value);
            }

            /**
             * Returns null, not UNRECOGNIZED, for unknown numbers; the getUnit methods turn that
             * null into UNRECOGNIZED.
             */
            public static Unit forNumber(int value) {
                switch (value) {
                    case 0:
                        return DAILY;
                    case 1:
                        return WEEKLY;
                    case 2:
                        return MONTHLY;
                    default:
                        return null;
                }
            }

            /**
             * Number-to-constant lookup used by protobuf runtime code that works with enums
             * generically.
             */
            public static Internal.EnumLiteMap<Unit>
            internalGetValueMap() {
                return internalValueMap;
            }


            /**
             * Rejects descriptors of other enums and maps index -1 to UNRECOGNIZED. Any other
             * index is used into VALUES, whose order follows the declaration order DAILY, WEEKLY,
             * MONTHLY.
             */
            public static Unit valueOf(
                    Descriptors.EnumValueDescriptor descriptor) {
                if (descriptor.getType() != getDescriptor()) {
                    throw new IllegalArgumentException(
                            "EnumValueDescriptor is not for this type.");
                }
                if (descriptor.getIndex() == -1) {
                    return UNRECOGNIZED;
                }
                return VALUES[descriptor.getIndex()];
            }

            private static final Internal.EnumLiteMap<Unit>
                    internalValueMap =
                    new Internal.EnumLiteMap<Unit>() {
                        @Override
                        public Unit findValueByNumber(int number) {
                            return Unit.forNumber(number);
                        }
                    };
            /**
             * Cached copy of values(), so lookups do not allocate a new array each time.
             */
            private static final Unit[] VALUES = values();

            private final int value;

            private Unit(int value) {
                this.value = value;
            }

            /**
             * Throws for UNRECOGNIZED so its -1 can never be written. For the same reason, setUnit
             * fails on UNRECOGNIZED with this exception.
             */
            @Override
            public final int getNumber() {
                if (this == UNRECOGNIZED) {
                    throw new IllegalArgumentException(
                            "Can't get the number of an unknown enum value.");
                }
                return value;
            }

            @Override
            public final Descriptors.EnumDescriptor
            getDescriptorForType() {
                return getDescriptor();
            }

            /**
             * Looks up the value by ordinal, which relies on the constants being declared in the
             * same order as the descriptor's values.
             */
            @Override
            public final Descriptors.EnumValueDescriptor
            getValueDescriptor() {
                return getDescriptor().getValues().get(ordinal());
            }
        }

        /**
         * Protobuf type {@code Reminder.RepeatPattern}
         */
        public static final class Builder extends
                GeneratedMessageV3.Builder<Builder> implements
                RepeatPatternOrBuilder {
            private int interval_;
            /**
             * Starts at 0, which is DAILY, matching the message default.
             */
            private int unit_ = 0;
            private int dayOfWeekFlags_;
            private int dayOfMonthFlags_;
            private int weekOfMonthFlags_;

            // Construct using RepeatPattern.newBuilder()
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
                return ImageProto.internal_static_im_content_Reminder_RepeatPattern_descriptor;
            }

            @Override
            protected FieldAccessorTable
            internalGetFieldAccessorTable() {
                return ImageProto.internal_static_im_content_Reminder_RepeatPattern_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                RepeatPattern.class, Builder.class);
            }

            private void maybeForceBuilderInitialization() {
                if (GeneratedMessageV3
                        .alwaysUseFieldBuilders) {
                }
            }

            /**
             * Resets every field to 0, which also returns the unit to DAILY.
             */
            @Override
            public Builder clear() {
                super.clear();
                interval_ = 0;

                unit_ = 0;

                dayOfWeekFlags_ = 0;

                dayOfMonthFlags_ = 0;

                weekOfMonthFlags_ = 0;

                return this;
            }

            @Override
            public Descriptors.Descriptor
            getDescriptorForType() {
                return ImageProto.internal_static_im_content_Reminder_RepeatPattern_descriptor;
            }

            @Override
            public RepeatPattern getDefaultInstanceForType() {
                return RepeatPattern.getDefaultInstance();
            }

            /**
             * Same as buildPartial plus the initialization check. RepeatPattern.isInitialized
             * always returns true, so build never throws here.
             */
            @Override
            public RepeatPattern build() {
                RepeatPattern result = buildPartial();
                if (!result.isInitialized()) {
                    throw AbstractMessage.Builder.newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies the five ints into a new message. Builds made later from the same builder
             * produce separate objects.
             */
            @Override
            public RepeatPattern buildPartial() {
                RepeatPattern result = new RepeatPattern(this);
                result.interval_ = interval_;
                result.unit_ = unit_;
                result.dayOfWeekFlags_ = dayOfWeekFlags_;
                result.dayOfMonthFlags_ = dayOfMonthFlags_;
                result.weekOfMonthFlags_ = weekOfMonthFlags_;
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

            /**
             * Takes the typed path for a RepeatPattern; any other message goes through the base
             * class's descriptor-based merge.
             */
            @Override
            public Builder mergeFrom(Message other) {
                if (other instanceof RepeatPattern) {
                    return mergeFrom((RepeatPattern) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Only non-zero fields overwrite. Because DAILY is 0, merging a DAILY pattern never
             * changes this builder's unit: WEEKLY merged with DAILY stays WEEKLY.
             */
            public Builder mergeFrom(RepeatPattern other) {
                if (other == RepeatPattern.getDefaultInstance()) return this;
                if (other.getInterval() != 0) {
                    setInterval(other.getInterval());
                }
                // Reads the raw number directly, so unrecognized units are carried over as well.
                if (other.unit_ != 0) {
                    setUnitValue(other.getUnitValue());
                }
                if (other.getDayOfWeekFlags() != 0) {
                    setDayOfWeekFlags(other.getDayOfWeekFlags());
                }
                if (other.getDayOfMonthFlags() != 0) {
                    setDayOfMonthFlags(other.getDayOfMonthFlags());
                }
                if (other.getWeekOfMonthFlags() != 0) {
                    setWeekOfMonthFlags(other.getWeekOfMonthFlags());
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
             * Parses and merges as Reminder.Builder does: fields read before a parse error are
             * still merged in the finally block, and then the error is rethrown.
             */
            @Override
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                RepeatPattern parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (RepeatPattern) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            @Override
            public int getInterval() {
                return interval_;
            }

            public Builder setInterval(int value) {

                interval_ = value;
                onChanged();
                return this;
            }

            public Builder clearInterval() {

                interval_ = 0;
                onChanged();
                return this;
            }

            @Override
            public int getUnitValue() {
                return unit_;
            }

            /**
             * Accepts any int without checking it against Unit, so unrecognized numbers can be
             * stored and written.
             */
            public Builder setUnitValue(int value) {
                unit_ = value;
                onChanged();
                return this;
            }

            @Override
            public Unit getUnit() {
                @SuppressWarnings("deprecation")
                Unit result = Unit.valueOf(unit_);
                return result == null ? Unit.UNRECOGNIZED : result;
            }

            /**
             * Rejects null and stores the constant's number. Passing UNRECOGNIZED throws
             * IllegalArgumentException from getNumber, and the field is left unchanged.
             */
            public Builder setUnit(Unit value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                unit_ = value.getNumber();
                onChanged();
                return this;
            }

            /**
             * Returns the unit to 0, which is DAILY and is not written during serialization.
             */
            public Builder clearUnit() {

                unit_ = 0;
                onChanged();
                return this;
            }

            @Override
            public int getDayOfWeekFlags() {
                return dayOfWeekFlags_;
            }

            /**
             * Accepts any int; a negative value costs ten varint bytes when written.
             */
            public Builder setDayOfWeekFlags(int value) {

                dayOfWeekFlags_ = value;
                onChanged();
                return this;
            }

            public Builder clearDayOfWeekFlags() {

                dayOfWeekFlags_ = 0;
                onChanged();
                return this;
            }

            @Override
            public int getDayOfMonthFlags() {
                return dayOfMonthFlags_;
            }

            public Builder setDayOfMonthFlags(int value) {

                dayOfMonthFlags_ = value;
                onChanged();
                return this;
            }

            public Builder clearDayOfMonthFlags() {

                dayOfMonthFlags_ = 0;
                onChanged();
                return this;
            }

            @Override
            public int getWeekOfMonthFlags() {
                return weekOfMonthFlags_;
            }

            /**
             * Like the other flag setters, stores any int unchanged; 0 clears the field.
             */
            public Builder setWeekOfMonthFlags(int value) {

                weekOfMonthFlags_ = value;
                onChanged();
                return this;
            }

            public Builder clearWeekOfMonthFlags() {

                weekOfMonthFlags_ = 0;
                onChanged();
                return this;
            }

            /**
             * Replaces the unknown field set using the base class's proto3 variant.
             */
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
        }
    }

    /**
     * Read-only view shared by RepeatPattern and its Builder, which lets getPatternOrBuilder
     * return either one without building a message.
     */
    public interface RepeatPatternOrBuilder extends
            MessageOrBuilder {

        int getInterval();

        /**
         * Returns the raw unit number, while getUnit turns unknown numbers into UNRECOGNIZED.
         */
        int getUnitValue();

        RepeatPattern.Unit getUnit();

        int getDayOfWeekFlags();

        int getDayOfMonthFlags();

        int getWeekOfMonthFlags();
    }
}
