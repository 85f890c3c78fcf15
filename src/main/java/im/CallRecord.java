/*
 * Holds one call-history entry as an immutable protocol buffer message: an id string, an initiator
 * number, an outcome code from the nested Type enum, a duration, a timestamp, a deleted flag, and
 * at most one PrivateCall or GroupCall payload, tracked by dataCase_. Each static parseFrom
 * overload routes to PARSER and then to the stream-reading constructor. The Builder gathers values
 * through setters or merges, and buildPartial copies them into a new instance. writeTo and
 * getSerializedSize skip every field still at its default, so both must test the same conditions
 * in the same field order. The serialized size and hash code are cached on the instance after
 * first use, which depends on a built message never changing.
 */
package im;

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
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class CallRecord extends GeneratedMessageV3
        implements CallRecordOrBuilder {
    /**
     * Shared empty message returned by getDefaultInstance; toBuilder and Builder.mergeFrom compare
     * against it by identity to skip copying when there is nothing to copy.
     */
    private static final CallRecord DEFAULT_INSTANCE = new CallRecord();

    /**
     * Every parse path ends here, in the stream constructor; the partial parse does no
     * required-field check, and isInitialized on this type always ends up true anyway.
     */
    private static final Parser<CallRecord> PARSER = new AbstractParser<CallRecord>() {
        @Override
        public CallRecord parsePartialFrom(CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new CallRecord(input, extensionRegistry);
        }
    };

    /**
     * Holds the oneof payload: a PrivateCall when dataCase_ is 7, a GroupCall when it is 8; when
     * dataCase_ is 0, accessors never read it and return the payload type's default instance
     * instead.
     */
    private Object data_;

    public static CallRecord getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<CallRecord> parser() {
        return PARSER;
    }

    @Override
    public Parser<CallRecord> getParserForType() {
        return PARSER;
    }

    /**
     * Goes through the default instance's toBuilder, which hands back a fresh empty Builder
     * without merging anything.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Starts empty and merges the prototype; default-valued fields of the prototype leave the
     * builder's equal defaults in place, so building right away yields a message equal to the
     * prototype.
     */
    public static Builder newBuilder(CallRecord prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static final com.google.protobuf.Descriptors.Descriptor getDescriptor() {
        return DeviceMessageDescriptors.internal_static_im_CallRecord_descriptor;
    }

    /**
     * Reflection support: the accessor table is bound to this class and its Builder on first use
     * and reused after that.
     */
    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return DeviceMessageDescriptors.internal_static_im_CallRecord_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        CallRecord.class, Builder.class);
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return unknownFields;
    }

    /**
     * Sets the proto3 defaults, so fields absent from parsed input keep these values; dataCase_
     * starts at 0 from its own initializer and data_ stays null.
     */
    private CallRecord() {
        recordId_ = "";
        initiator_ = 0;
        type_ = 0;
        duration_ = 0L;
        timestamp_ = 0L;
        deleted_ = false;
    }

    /**
     * The ByteBuffer, ByteString and byte[] overloads report malformed input as
     * InvalidProtocolBufferException; the extension-registry variants only pass the registry on to
     * nested message parsing.
     */
    public static CallRecord parseFrom(ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static CallRecord parseFrom(ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static CallRecord parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static CallRecord parseFrom(ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static CallRecord parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static CallRecord parseFrom(byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Stream-based overloads go through parseWithIOException so a plain read failure surfaces as
     * IOException rather than being wrapped as a protocol error.
     */
    public static CallRecord parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static CallRecord parseFrom(InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first and then exactly that many bytes, so several records
     * written back to back can be read one at a time from one stream; at a clean end of stream the
     * library returns null rather than a message.
     */
    public static CallRecord parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static CallRecord parseDelimitedFrom(InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static CallRecord parseFrom(CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static CallRecord parseFrom(CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    @Override
    public Builder toBuilder() {
        // The default instance has nothing to copy, so it skips mergeFrom; any other instance has
        // its non-default fields merged into the new builder.
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(BuilderParent parent) {
        return new Builder(parent);
    }

    /**
     * Used only by Builder.buildPartial; the superclass constructor takes the builder's unknown
     * fields, and buildPartial then assigns the known fields directly.
     */
    private CallRecord(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Reads tag/value pairs until end of input, filling fields in the order they arrive; a field
     * repeated on the wire overwrites the earlier scalar value, so the last occurrence wins.
     */
    private CallRecord(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        // Applies the defaults first so any field the input omits reads as empty, zero or false.
        this();

        if (extensionRegistry == null) {
            throw new NullPointerException();
        }

        // Tags this type does not recognize are collected here rather than dropped, so
        // re-serializing the message writes them back out.
        com.google.protobuf.UnknownFieldSet.Builder unknownFields = com.google.protobuf.UnknownFieldSet.newBuilder();
        boolean done = false;

        try {
            while (!done) {
                // readTag returns 0 once the input is exhausted, which is the normal way the loop
                // stops.
                int tag = input.readTag();
                if (tag != 0) {
                    // A tag is the field number shifted left by three, ORed with the wire type: 10
                    // is field 1 with wire type 2, a length-delimited string that must be valid
                    // UTF-8.
                    if (tag == 10) {
                        recordId_ = input.readStringRequireUtf8();
                    } else if (tag == 16) {
                        // 16, 24, 32, 40 and 48 are fields 2 to 6, each with wire type 0 (varint).
                        initiator_ = input.readInt32();
                    } else if (tag == 24) {
                        // readEnum keeps the raw number even when Type has no constant for it, so
                        // an unfamiliar outcome code survives a parse and re-serialize round trip.
                        type_ = input.readEnum();
                    } else if (tag == 32) {
                        duration_ = input.readInt64();
                    } else if (tag == 40) {
                        timestamp_ = input.readInt64();
                    } else if (tag == 48) {
                        deleted_ = input.readBool();
                    } else if (tag == 58) {
                        // 58 is field 7, length-delimited; if a private call was already read, the
                        // new bytes are merged into it rather than replacing it, as repeated
                        // occurrences of a message field are combined.
                        PrivateCall.Builder subBuilder = null;
                        if (dataCase_ == 7) {
                            subBuilder = ((PrivateCall) data_).toBuilder();
                        }

                        data_ = input.readMessage(PrivateCall.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom((PrivateCall) data_);
                            data_ = subBuilder.buildPartial();
                        }
                        // Switching the case here discards any group call read earlier, because
                        // data_ now holds the private call; the last payload kind seen wins.
                        dataCase_ = 7;
                    } else if (tag == 66) {
                        // 66 is field 8, length-delimited, handled the same way as field 7 but for
                        // the group-call payload.
                        GroupCall.Builder subBuilder = null;
                        if (dataCase_ == 8) {
                            subBuilder = ((GroupCall) data_).toBuilder();
                        }

                        data_ = input.readMessage(GroupCall.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom((GroupCall) data_);
                            data_ = subBuilder.buildPartial();
                        }
                        dataCase_ = 8;
                    } else if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                        done = true;
                    }
                } else {
                    done = true;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly filled message rides along on the exception, so a caller such as
            // Builder.mergeFrom can keep the fields read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (java.io.IOException e) {
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike, so even an unfinished message handed out with
            // an exception has its unknown fields assigned.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    @Override
    public CallRecord getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Field number of the oneof member currently set: 7 for a private call, 8 for a group call, 0
     * for neither; the shown code assigns no other value.
     */
    private int dataCase_ = 0;

    /**
     * Maps the oneof field numbers to named cases; DATA_NOT_SET stands for 0, no payload.
     */
    public enum DataCase implements Internal.EnumLite {
        PRIVATE_CALL(7),
        GROUP_CALL(8),

        DATA_NOT_SET(0);

        DataCase(int value) {
            this.value = value;
        }

        @Deprecated
        public static DataCase valueOf(int value) {
            return forNumber(value);
        }

        /**
         * Returns null for any number other than 0, 7 or 8; getDataCase never hits that case,
         * because dataCase_ only ever holds those three values.
         */
        public static DataCase forNumber(int value) {
            switch (value) {
                case 7:
                    return PRIVATE_CALL;
                case 8:
                    return GROUP_CALL;

                case 0:
                    return DATA_NOT_SET;
                default:
                    return null;
            }
        }

        public int getNumber() {
            return value;
        }

        private final int value;
    }

    /**
     * Outcome codes 0 to 5 as they appear on the wire, plus UNRECOGNIZED (-1), which stands in for
     * any other number read from input and has no wire form of its own.
     */
    public enum Type implements ProtocolMessageEnum {
        UNKNOWN(0),
        FINISHED(1),
        REJECTED(2),
        TIME_OUT(3),
        CANCELLED(4),
        BUSY(5),
        UNRECOGNIZED(-1);

        public static final int UNKNOWN_VALUE = 0;

        public static final int FINISHED_VALUE = 1;

        public static final int REJECTED_VALUE = 2;

        public static final int TIME_OUT_VALUE = 3;

        public static final int CANCELLED_VALUE = 4;

        public static final int BUSY_VALUE = 5;

        /**
         * UNRECOGNIZED has no wire number, so asking for one throws; this is also why
         * Builder.setType rejects UNRECOGNIZED.
         */
        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return value;
        }

        @Deprecated
        public static Type valueOf(int value) {
            return forNumber(value);
        }

        /**
         * Exact lookup: 3 gives TIME_OUT, while 7 or -1 give null; callers such as getType turn
         * that null into UNRECOGNIZED.
         */
        public static Type forNumber(int value) {
            switch (value) {
                case 0:
                    return UNKNOWN;
                case 1:
                    return FINISHED;
                case 2:
                    return REJECTED;
                case 3:
                    return TIME_OUT;
                case 4:
                    return CANCELLED;
                case 5:
                    return BUSY;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<Type> internalGetValueMap() {
            return internalValueMap;
        }

        /**
         * Number-to-constant lookup that the protobuf runtime uses when it resolves enum values by
         * number.
         */
        private static final Internal.EnumLiteMap<Type> internalValueMap =
                new Internal.EnumLiteMap<Type>() {
                    public Type findValueByNumber(int number) {
                        return Type.forNumber(number);
                    }
                };

        /**
         * Indexes the descriptor's values by ordinal, so the constants must be declared in the
         * same order as the values in the descriptor.
         */
        public final Descriptors.EnumValueDescriptor getValueDescriptor() {
            return getDescriptor().getValues().get(ordinal());
        }

        public final Descriptors.EnumDescriptor getDescriptorForType() {
            return getDescriptor();
        }

        public static final Descriptors.EnumDescriptor getDescriptor() {
            // Type is the first enum nested in the CallRecord descriptor, hence index 0.
            return CallRecord.getDescriptor().getEnumTypes().get(0);
        }

        /**
         * Cached copy of values(), since values() builds a new array on every call.
         */
        private static final Type[] VALUES = values();

        /**
         * A descriptor index of -1 marks an unknown value and maps to UNRECOGNIZED; any other
         * index picks the constant at that position, relying on the declaration order noted above.
         */
        public static Type valueOf(Descriptors.EnumValueDescriptor desc) {
            if (desc.getType() != getDescriptor()) {
                throw new IllegalArgumentException(
                        "EnumValueDescriptor is not for this type.");
            }
            if (desc.getIndex() == -1) {
                return UNRECOGNIZED;
            }
            return VALUES[desc.getIndex()];
        }

        private final int value;

        Type(int value) {
            this.value = value;
        }
    }

    /**
     * Field numbers used in the wire tags and mixed into hashCode; each must match the number in
     * the tag checks of the parsing constructor.
     */
    public static final int RECORD_ID_FIELD_NUMBER = 1;

    public static final int INITIATOR_FIELD_NUMBER = 2;

    public static final int TYPE_FIELD_NUMBER = 3;

    public static final int DURATION_FIELD_NUMBER = 4;

    public static final int TIMESTAMP_FIELD_NUMBER = 5;

    public static final int DELETED_FIELD_NUMBER = 6;

    public static final int PRIVATE_CALL_FIELD_NUMBER = 7;

    public static final int GROUP_CALL_FIELD_NUMBER = 8;
    private static final long serialVersionUID = 0L;

    public DataCase getDataCase() {
        return DataCase.forNumber(dataCase_);
    }

    /**
     * Holds either a String or a UTF-8 ByteString; each getter converts to the form it needs on
     * demand and caches the result here, so repeated calls pay for the conversion only once.
     */
    private volatile Object recordId_;

    /**
     * A parsed message stores the String form, because parsing used readStringRequireUtf8; the
     * ByteString branch only runs after getRecordIdBytes has swapped the cached form.
     */
    public String getRecordId() {
        Object ref = recordId_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            com.google.protobuf.ByteString bs =
                    (com.google.protobuf.ByteString) ref;
            String s = bs.toStringUtf8();
            recordId_ = s;
            return s;
        }
    }

    /**
     * Encodes to UTF-8 and caches the bytes; writeTo and getSerializedSize call this for their
     * emptiness check, so after serialization the field holds the ByteString form.
     */
    public ByteString getRecordIdBytes() {
        Object ref = recordId_;
        if (ref instanceof String) {
            com.google.protobuf.ByteString b = ByteString.copyFromUtf8((String) ref);
            recordId_ = b;
            return b;
        } else {
            return (com.google.protobuf.ByteString) ref;
        }
    }

    private int initiator_;

    public int getInitiator() {
        return initiator_;
    }

    /**
     * Stored as the raw number so unknown codes are kept; getType maps it to a constant.
     */
    private int type_;

    public int getTypeValue() {
        return type_;
    }

    /**
     * A stored 9 gives null from valueOf and so reports UNRECOGNIZED here, while getTypeValue
     * still returns 9.
     */
    public Type getType() {
        Type result = Type.valueOf(type_);
        return result == null ? Type.UNRECOGNIZED : result;
    }

    private long duration_;

    public long getDuration() {
        return duration_;
    }

    private long timestamp_;

    public long getTimestamp() {
        return timestamp_;
    }

    private boolean deleted_;

    public boolean getDeleted() {
        return deleted_;
    }

    /**
     * True only when the oneof holds a private call; a group call or no payload both give false.
     */
    public boolean hasPrivateCall() {
        return dataCase_ == 7;
    }

    /**
     * Never returns null: when no private call is set, it returns the empty default instance, so
     * callers must use hasPrivateCall to tell an absent payload from an empty one.
     */
    public PrivateCall getPrivateCall() {
        if (dataCase_ == 7) {
            return (PrivateCall) data_;
        }
        return PrivateCall.getDefaultInstance();
    }

    public PrivateCallOrBuilder getPrivateCallOrBuilder() {
        if (dataCase_ == 7) {
            return (PrivateCall) data_;
        }
        return PrivateCall.getDefaultInstance();
    }

    public boolean hasGroupCall() {
        return dataCase_ == 8;
    }

    /**
     * Like getPrivateCall but for field 8; returns the empty GroupCall default when the oneof
     * holds a private call or nothing.
     */
    public GroupCall getGroupCall() {
        if (dataCase_ == 8) {
            return (GroupCall) data_;
        }
        return GroupCall.getDefaultInstance();
    }

    public GroupCallOrBuilder getGroupCallOrBuilder() {
        if (dataCase_ == 8) {
            return (GroupCall) data_;
        }
        return GroupCall.getDefaultInstance();
    }

    /**
     * Caches the check result: -1 not yet computed, 1 true, 0 false; this type has no required
     * fields, so the first call always stores 1.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }

    /**
     * Writes fields in field-number order and omits any still at its default, so an empty message
     * writes nothing. Example: a record with only deleted set writes two bytes, tag 48 and then 1.
     * Unknown fields are written last.
     */
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // writeString accepts either cached form of recordId_, so no conversion to String is
        // needed here.
        if (!getRecordIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, recordId_);
        }
        if (initiator_ != 0) {
            output.writeInt32(2, initiator_);
        }
        // UNKNOWN is 0 and is never written; parsing an absent field back gives 0, so the value
        // round-trips unchanged.
        if (type_ != Type.UNKNOWN.getNumber()) {
            output.writeEnum(3, type_);
        }
        if (duration_ != 0L) {
            output.writeInt64(4, duration_);
        }
        if (timestamp_ != 0L) {
            output.writeInt64(5, timestamp_);
        }
        if (deleted_ != false) {
            output.writeBool(6, deleted_);
        }
        // At most one of the two payload branches can run, because dataCase_ holds a single field
        // number.
        if (dataCase_ == 7) {
            output.writeMessage(7, (PrivateCall) data_);
        }
        if (dataCase_ == 8) {
            output.writeMessage(8, (GroupCall) data_);
        }
        unknownFields.writeTo(output);
    }

    /**
     * Cached in memoizedSize, where -1 means not computed yet. Example: initiator 5 and timestamp
     * 1000 give 2 bytes (tag plus one varint byte) plus 3 bytes (tag plus two varint bytes for
     * 1000), 5 in total; a negative initiator costs 11 bytes, since it is sign-extended to a
     * 10-byte varint.
     */
    public int getSerializedSize() {
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (!getRecordIdBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(1, recordId_);
        }
        if (initiator_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(2, initiator_);
        }
        if (type_ != Type.UNKNOWN.getNumber()) {
            size += CodedOutputStream
                    .computeEnumSize(3, type_);
        }
        if (duration_ != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(4, duration_);
        }
        if (timestamp_ != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(5, timestamp_);
        }
        if (deleted_ != false) {
            size += CodedOutputStream
                    .computeBoolSize(6, deleted_);
        }
        if (dataCase_ == 7) {
            size += CodedOutputStream
                    .computeMessageSize(7, (PrivateCall) data_);
        }
        if (dataCase_ == 8) {
            size += CodedOutputStream
                    .computeMessageSize(8, (GroupCall) data_);
        }
        // Unknown fields count toward the size because writeTo emits them too.
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    /**
     * Compares the record id, the scalars, the raw type number, the oneof case, the matching
     * payload and the unknown fields; an object of another class falls back to the superclass
     * comparison.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CallRecord)) {
            return super.equals(obj);
        }
        CallRecord other = (CallRecord) obj;

        boolean result = true;
        result = result && getRecordId()
                .equals(other.getRecordId());
        result = result && (getInitiator()
                == other.getInitiator());
        // Raw numbers are compared, so two different unrecognized codes such as 9 and 10 are not
        // equal, even though both report UNRECOGNIZED.
        result = result && type_ == other.type_;
        result = result && (getDuration()
                == other.getDuration());
        result = result && (getTimestamp()
                == other.getTimestamp());
        result = result && (getDeleted()
                == other.getDeleted());
        // The cases must match before the payloads are compared; an empty private call and an
        // empty group call are therefore unequal.
        result = result && getDataCase().equals(other.getDataCase());
        if (!result) return false;
        switch (dataCase_) {
            case 7:
                result = result && getPrivateCall()
                        .equals(other.getPrivateCall());
                break;
            case 8:
                result = result && getGroupCall()
                        .equals(other.getGroupCall());
                break;
            case 0:
            default:
        }
        // Two records with identical known fields but different unknown data are unequal.
        result = result && unknownFields.equals(other.unknownFields);
        return result;
    }

    /**
     * Cached in memoizedHashCode, where 0 means not computed, so a hash that happens to come out
     * as 0 is recomputed on each call. Each field number is mixed in before its value; the oneof
     * contributes only when set, matching what equals compares.
     */
    @Override
    public int hashCode() {
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 779;
        hash = (37 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + RECORD_ID_FIELD_NUMBER;
        hash = (53 * hash) + getRecordId().hashCode();
        hash = (37 * hash) + INITIATOR_FIELD_NUMBER;
        hash = (53 * hash) + getInitiator();
        hash = (37 * hash) + TYPE_FIELD_NUMBER;
        hash = (53 * hash) + type_;
        hash = (37 * hash) + DURATION_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
                getDuration());
        hash = (37 * hash) + TIMESTAMP_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
                getTimestamp());
        hash = (37 * hash) + DELETED_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getDeleted());
        switch (dataCase_) {
            case 7:
                hash = (37 * hash) + PRIVATE_CALL_FIELD_NUMBER;
                hash = (53 * hash) + getPrivateCall().hashCode();
                break;
            case 8:
                hash = (37 * hash) + GROUP_CALL_FIELD_NUMBER;
                hash = (53 * hash) + getGroupCall().hashCode();
                break;
            case 0:
            default:
        }
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Mutable counterpart of CallRecord. The oneof payload lives either as an immutable message in
     * data_ or, once a nested builder has been requested, inside privateCallBuilder_ or
     * groupCallBuilder_, which then owns it while data_ is set to null.
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder>
            implements CallRecordOrBuilder {
        private int dataCase_ = 0;
        private Object data_;
        private Object recordId_ = "";
        private int initiator_;
        private int type_ = 0;
        private long duration_;
        private long timestamp_;
        private boolean deleted_;
        /**
         * Created lazily by getPrivateCallFieldBuilder and getGroupCallFieldBuilder; while null,
         * the payload is read from data_.
         */
        private com.google.protobuf.SingleFieldBuilderV3<
                PrivateCall, PrivateCall.Builder, PrivateCallOrBuilder> privateCallBuilder_;
        private com.google.protobuf.SingleFieldBuilderV3<
                GroupCall, GroupCall.Builder, GroupCallOrBuilder> groupCallBuilder_;

        public static final com.google.protobuf.Descriptors.Descriptor getDescriptor() {
            return DeviceMessageDescriptors.internal_static_im_CallRecord_descriptor;
        }

        private Builder(BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        @Override
        public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
            return DeviceMessageDescriptors.internal_static_im_CallRecord_descriptor;
        }

        public DataCase getDataCase() {
            return DataCase.forNumber(
                    dataCase_);
        }

        /**
         * Resets only the oneof; any nested field builder stays allocated, but the payload getters
         * check dataCase_ first and so return defaults.
         */
        public Builder clearData() {
            dataCase_ = 0;
            data_ = null;
            onChanged();
            return this;
        }

        @Override
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return DeviceMessageDescriptors.internal_static_im_CallRecord_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            CallRecord.class, Builder.class);
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        /**
         * The isInitialized check cannot fail for this type, so build behaves like buildPartial.
         */
        public CallRecord build() {
            CallRecord result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
            }
        }

        private Builder() {

            maybeForceBuilderInitialization();
        }

        /**
         * Copies each scalar field and the record id in whichever cached form it holds. For the
         * oneof, it takes data_ directly, or builds the payload from the field builder if one
         * exists; only the branch matching dataCase_ sets result.data_.
         */
        public CallRecord buildPartial() {
            CallRecord result = new CallRecord(this);
            result.recordId_ = recordId_;
            result.initiator_ = initiator_;
            result.type_ = type_;
            result.duration_ = duration_;
            result.timestamp_ = timestamp_;
            result.deleted_ = deleted_;
            if (dataCase_ == 7) {
                if (privateCallBuilder_ == null) {
                    result.data_ = data_;
                } else {
                    result.data_ = privateCallBuilder_.build();
                }
            }
            if (dataCase_ == 8) {
                if (groupCallBuilder_ == null) {
                    result.data_ = data_;
                } else {
                    result.data_ = groupCallBuilder_.build();
                }
            }
            result.dataCase_ = dataCase_;
            // Resets the builder's change tracking, so edits made after this point notify a parent
            // builder again.
            onBuilt();
            return result;
        }

        @Override
        public CallRecord getDefaultInstanceForType() {
            return CallRecord.getDefaultInstance();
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
         * Uses the proto3 variant of the superclass setter for unknown fields.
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

        /**
         * Uses the typed merge for another CallRecord; any other message type goes through the
         * superclass's descriptor-driven merge.
         */
        public Builder mergeFrom(com.google.protobuf.Message other) {
            if (other instanceof CallRecord) {
                return mergeFrom((CallRecord) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Proto3 merge: only the other record's non-default scalars overwrite this builder.
         * Example: the builder has initiator 3, and the other record has initiator 0 and duration
         * 60; initiator stays 3 and duration becomes 60. An empty id or a false deleted flag never
         * clears a value already set.
         */
        public Builder mergeFrom(CallRecord other) {
            if (other == CallRecord.getDefaultInstance()) return this;
            if (!other.getRecordId().isEmpty()) {
                recordId_ = other.recordId_;
                onChanged();
            }
            if (other.getInitiator() != 0) {
                setInitiator(other.getInitiator());
            }
            if (other.type_ != 0) {
                setTypeValue(other.getTypeValue());
            }
            if (other.getDuration() != 0L) {
                setDuration(other.getDuration());
            }
            if (other.getTimestamp() != 0L) {
                setTimestamp(other.getTimestamp());
            }
            if (other.getDeleted() != false) {
                setDeleted(other.getDeleted());
            }
            // A payload of the kind already held is merged field by field; a payload of the other
            // kind replaces the current one, through the mergeX logic.
            switch (other.getDataCase()) {
                case PRIVATE_CALL: {
                    mergePrivateCall(other.getPrivateCall());
                    break;
                }
                case GROUP_CALL: {
                    mergeGroupCall(other.getGroupCall());
                    break;
                }
                case DATA_NOT_SET: {
                    break;
                }
            }
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        /**
         * Parses into a temporary message, then merges whatever was read, even when parsing fails
         * partway, and finally rethrows the failure with any wrapped IOException unwrapped.
         */
        @Override
        public Builder mergeFrom(CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            CallRecord parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // The unfinished message carries the fields read before the error, so the finally
                // block merges them before the exception propagates.
                parsedMessage = (im.CallRecord) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Creates the nested field builder on first use, seeded with the current private call, or
         * with the empty default if the oneof held something else. Ownership moves into the field
         * builder, so data_ is nulled. The case becomes 7 on every call, so asking for this
         * builder replaces a group call.
         */
        private com.google.protobuf.SingleFieldBuilderV3<
                PrivateCall, PrivateCall.Builder, PrivateCallOrBuilder>
        getPrivateCallFieldBuilder() {
            if (privateCallBuilder_ == null) {
                if (!(dataCase_ == 7)) {
                    data_ = PrivateCall.getDefaultInstance();
                }
                privateCallBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                        PrivateCall, PrivateCall.Builder, PrivateCallOrBuilder>(
                        (PrivateCall) data_,
                        getParentForChildren(),
                        isClean());
                data_ = null;
            }
            dataCase_ = 7;
            onChanged();
            return privateCallBuilder_;
        }

        /**
         * Mirror of getPrivateCallFieldBuilder for field 8: seeds from the current group call or
         * the empty default, takes ownership, and switches the case to 8.
         */
        private com.google.protobuf.SingleFieldBuilderV3<
                GroupCall, GroupCall.Builder, GroupCallOrBuilder>
        getGroupCallFieldBuilder() {
            if (groupCallBuilder_ == null) {
                if (!(dataCase_ == 8)) {
                    data_ = GroupCall.getDefaultInstance();
                }
                groupCallBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                        GroupCall, GroupCall.Builder, GroupCallOrBuilder>(
                        (GroupCall) data_,
                        getParentForChildren(),
                        isClean());
                data_ = null;
            }
            dataCase_ = 8;
            onChanged();
            return groupCallBuilder_;
        }

        /**
         * super.clear() also drops unknown fields; afterwards every field reads as its default and
         * no payload is set.
         */
        public Builder clear() {
            super.clear();
            recordId_ = "";

            initiator_ = 0;

            type_ = 0;

            duration_ = 0L;

            timestamp_ = 0L;

            deleted_ = false;

            dataCase_ = 0;
            data_ = null;
            return this;
        }

        /**
         * Same lazy String/ByteString conversion as the message's getter, cached in the builder's
         * own field.
         */
        public String getRecordId() {
            Object ref = recordId_;
            if (!(ref instanceof String)) {
                com.google.protobuf.ByteString bs =
                        (com.google.protobuf.ByteString) ref;
                String s = bs.toStringUtf8();
                recordId_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        public ByteString getRecordIdBytes() {
            Object ref = recordId_;
            if (ref instanceof String) {
                com.google.protobuf.ByteString b = ByteString.copyFromUtf8((String) ref);
                recordId_ = b;
                return b;
            } else {
                return (com.google.protobuf.ByteString) ref;
            }
        }

        /**
         * Null is rejected; an empty string is allowed and equals the default, so it is not
         * serialized.
         */
        public Builder setRecordId(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            recordId_ = value;
            onChanged();
            return this;
        }

        /**
         * Restores the default value taken from the default instance rather than a literal.
         */
        public Builder clearRecordId() {

            recordId_ = getDefaultInstance().getRecordId();
            onChanged();
            return this;
        }

        /**
         * Bytes are checked for valid UTF-8 up front, and invalid input throws
         * IllegalArgumentException; this keeps writeTo and the parser's readStringRequireUtf8 in
         * agreement.
         */
        public Builder setRecordIdBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            AbstractMessageLite.checkByteStringIsUtf8(value);

            recordId_ = value;
            onChanged();
            return this;
        }

        public int getInitiator() {
            return initiator_;
        }

        public Builder clearInitiator() {

            initiator_ = 0;
            onChanged();
            return this;
        }

        public Builder setInitiator(int value) {

            initiator_ = value;
            onChanged();
            return this;
        }

        public int getTypeValue() {
            return type_;
        }

        /**
         * Accepts any int, including numbers with no Type constant; getType then reports
         * UNRECOGNIZED while the number itself is kept and serialized.
         */
        public Builder setTypeValue(int value) {
            type_ = value;
            onChanged();
            return this;
        }

        public Type getType() {
            Type result = Type.valueOf(type_);
            return result == null ? Type.UNRECOGNIZED : result;
        }

        /**
         * Null throws NullPointerException, and UNRECOGNIZED throws IllegalArgumentException from
         * getNumber, so only real codes can be set through this method.
         */
        public Builder setType(Type value) {
            if (value == null) {
                throw new NullPointerException();
            }

            type_ = value.getNumber();
            onChanged();
            return this;
        }

        public Builder clearType() {

            type_ = 0;
            onChanged();
            return this;
        }

        public long getDuration() {
            return duration_;
        }

        public Builder setDuration(long value) {

            duration_ = value;
            onChanged();
            return this;
        }

        public Builder clearDuration() {

            duration_ = 0L;
            onChanged();
            return this;
        }

        public long getTimestamp() {
            return timestamp_;
        }

        public Builder setTimestamp(long value) {

            timestamp_ = value;
            onChanged();
            return this;
        }

        public Builder clearTimestamp() {

            timestamp_ = 0L;
            onChanged();
            return this;
        }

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

        public boolean hasPrivateCall() {
            return dataCase_ == 7;
        }

        /**
         * Reads from the field builder once one exists, otherwise from data_; the empty default is
         * returned whenever the oneof holds something other than a private call.
         */
        public PrivateCall getPrivateCall() {
            if (privateCallBuilder_ == null) {
                if (dataCase_ == 7) {
                    return (PrivateCall) data_;
                }
                return PrivateCall.getDefaultInstance();
            } else {
                if (dataCase_ == 7) {
                    return privateCallBuilder_.getMessage();
                }
                return PrivateCall.getDefaultInstance();
            }
        }

        /**
         * Replaces any current payload, including a group call, and sets the case to 7.
         */
        public Builder setPrivateCall(PrivateCall value) {
            if (privateCallBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                data_ = value;
                onChanged();
            } else {
                privateCallBuilder_.setMessage(value);
            }
            dataCase_ = 7;
            return this;
        }

        /**
         * Builds builderForValue right away, so later edits to that builder do not reach this
         * record.
         */
        public Builder setPrivateCall(
                PrivateCall.Builder builderForValue) {
            if (privateCallBuilder_ == null) {
                data_ = builderForValue.build();
                onChanged();
            } else {
                privateCallBuilder_.setMessage(builderForValue.build());
            }
            dataCase_ = 7;
            return this;
        }

        /**
         * Merges only when the oneof already holds a non-default private call; otherwise the value
         * replaces the current payload. Example: if a group call is set, it is dropped and value
         * becomes the payload unchanged.
         */
        public Builder mergePrivateCall(PrivateCall value) {
            if (privateCallBuilder_ == null) {
                if (dataCase_ == 7 &&
                        data_ != PrivateCall.getDefaultInstance()) {
                    data_ = PrivateCall.newBuilder((PrivateCall) data_)
                            .mergeFrom(value).buildPartial();
                } else {
                    data_ = value;
                }
                onChanged();
            } else {
                if (dataCase_ == 7) {
                    privateCallBuilder_.mergeFrom(value);
                } else {
                    privateCallBuilder_.setMessage(value);
                }
            }
            dataCase_ = 7;
            return this;
        }

        /**
         * Clears the oneof only when it currently holds a private call; a group call is left
         * untouched. An existing nested builder is cleared either way.
         */
        public Builder clearPrivateCall() {
            if (privateCallBuilder_ == null) {
                if (dataCase_ == 7) {
                    dataCase_ = 0;
                    data_ = null;
                    onChanged();
                }
            } else {
                if (dataCase_ == 7) {
                    dataCase_ = 0;
                    data_ = null;
                }
                privateCallBuilder_.clear();
            }
            return this;
        }

        /**
         * Returns a live nested builder whose edits appear in the next buildPartial; calling it
         * switches the oneof to a private call.
         */
        public PrivateCall.Builder getPrivateCallBuilder() {
            return getPrivateCallFieldBuilder().getBuilder();
        }

        /**
         * Gives a read-only view of the current payload without building it; the empty default is
         * returned when no private call is set.
         */
        public PrivateCallOrBuilder getPrivateCallOrBuilder() {
            if ((dataCase_ == 7) && (privateCallBuilder_ != null)) {
                return privateCallBuilder_.getMessageOrBuilder();
            } else {
                if (dataCase_ == 7) {
                    return (PrivateCall) data_;
                }
                return PrivateCall.getDefaultInstance();
            }
        }

        public boolean hasGroupCall() {
            return dataCase_ == 8;
        }

        /**
         * Reads through groupCallBuilder_ when it exists, otherwise from data_, falling back to
         * the empty GroupCall default when field 8 is not the current case.
         */
        public GroupCall getGroupCall() {
            if (groupCallBuilder_ == null) {
                if (dataCase_ == 8) {
                    return (GroupCall) data_;
                }
                return GroupCall.getDefaultInstance();
            } else {
                if (dataCase_ == 8) {
                    return groupCallBuilder_.getMessage();
                }
                return GroupCall.getDefaultInstance();
            }
        }

        /**
         * Replaces any current payload, including a private call, and sets the case to 8.
         */
        public Builder setGroupCall(GroupCall value) {
            if (groupCallBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                data_ = value;
                onChanged();
            } else {
                groupCallBuilder_.setMessage(value);
            }
            dataCase_ = 8;
            return this;
        }

        /**
         * Builds builderForValue at call time; later changes to it are not seen by this record.
         */
        public Builder setGroupCall(
                GroupCall.Builder builderForValue) {
            if (groupCallBuilder_ == null) {
                data_ = builderForValue.build();
                onChanged();
            } else {
                groupCallBuilder_.setMessage(builderForValue.build());
            }
            dataCase_ = 8;
            return this;
        }

        /**
         * Merges into an existing non-default group call; otherwise value simply becomes the
         * payload, dropping any private call that was set.
         */
        public Builder mergeGroupCall(GroupCall value) {
            if (groupCallBuilder_ == null) {
                if (dataCase_ == 8 &&
                        data_ != GroupCall.getDefaultInstance()) {
                    data_ = GroupCall.newBuilder((GroupCall) data_)
                            .mergeFrom(value).buildPartial();
                } else {
                    data_ = value;
                }
                onChanged();
            } else {
                if (dataCase_ == 8) {
                    groupCallBuilder_.mergeFrom(value);
                } else {
                    groupCallBuilder_.setMessage(value);
                }
            }
            dataCase_ = 8;
            return this;
        }

        /**
         * Clears the oneof only when a group call is currently set, and always clears an existing
         * nested builder.
         */
        public Builder clearGroupCall() {
            if (groupCallBuilder_ == null) {
                if (dataCase_ == 8) {
                    dataCase_ = 0;
                    data_ = null;
                    onChanged();
                }
            } else {
                if (dataCase_ == 8) {
                    dataCase_ = 0;
                    data_ = null;
                }
                groupCallBuilder_.clear();
            }
            return this;
        }

        /**
         * Returns a live nested builder for the group call and switches the oneof to case 8,
         * dropping any private call.
         */
        public GroupCall.Builder getGroupCallBuilder() {
            return getGroupCallFieldBuilder().getBuilder();
        }

        /**
         * Returns the nested builder's view when one exists for the current case, otherwise the
         * stored message or the empty default, without building anything.
         */
        public GroupCallOrBuilder getGroupCallOrBuilder() {
            if ((dataCase_ == 8) && (groupCallBuilder_ != null)) {
                return groupCallBuilder_.getMessageOrBuilder();
            } else {
                if (dataCase_ == 8) {
                    return (GroupCall) data_;
                }
                return GroupCall.getDefaultInstance();
            }
        }
    }
}
