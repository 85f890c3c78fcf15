/*
 * Holds an immutable protocol buffer message with a dialog id string (field 1), an update time
 * (field 3) and at most one of five further values, a position, closed flag, archived flag, name
 * or mute-until time (fields 4 to 8), which share one slot. Bytes are turned into a message by
 * PARSER through the parsing constructor, and writeTo emits them again, with getSerializedSize
 * computing the same layout ahead of time. The nested Builder collects values, and buildPartial
 * copies them into a new instance. In both classes the shared slot is the pair fieldCase_ and
 * field_, so setting any of the five members replaces the one held before. Strings are stored as
 * String or ByteString and converted lazily the first time they are read in the other form.
 */
package im.notif;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;

import im.Topic;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Instances do not change after construction apart from cached string forms and memoized size and
 * hash, which is why those values can be computed once and reused.
 */
public final class SimpleTopicUpdatedNotif extends
        com.google.protobuf.GeneratedMessageV3 implements
        SimpleTopicUpdatedNotifOrBuilder {
    private static final long serialVersionUID = 0L;

    // Use SimpleTopicUpdatedNotif.newBuilder() to construct.
    private SimpleTopicUpdatedNotif(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
        // Field values are not set here; Builder.buildPartial assigns them to the new instance
        // after this call returns.
        super(builder);
    }

    /**
     * Used for the default instance and as the starting state of the parsing constructor: empty
     * id, zero time, and fieldCase_ left at 0 so no oneof member is set.
     */
    private SimpleTopicUpdatedNotif() {
        dialogId_ = "";
        updateTime_ = 0L;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    private SimpleTopicUpdatedNotif(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Starts from the defaults so that fields absent from the input keep their default values.
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Collects fields whose numbers this message does not know, so writeTo can emit them again
        // unchanged.
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // Each tag is the field number shifted left three bits, ORed with the wire type;
                // e.g. 10 = (1<<3)|2 is field 1 length-delimited and 24 = (3<<3)|0 is field 3 as a
                // varint. A tag of 0 means the input has ended.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    case 10: {
                        // Rejects bytes that are not valid UTF-8 with
                        // InvalidProtocolBufferException, so dialogId_ read from input is a
                        // String.
                        String s = input.readStringRequireUtf8();

                        dialogId_ = s;
                        break;
                    }
                    case 24: {

                        // A repeated tag overwrites the earlier value, so the last occurrence
                        // wins.
                        updateTime_ = input.readInt64();
                        break;
                    }
                    case 34: {
                        Topic.Position.Builder subBuilder = null;
                        // If an earlier tag 34 already selected a position, the new one is merged
                        // into it rather than replacing it; e.g. two position entries that each
                        // set different fields yield one position holding both.
                        if (fieldCase_ == 4) {
                            subBuilder = ((Topic.Position) field_).toBuilder();
                        }
                        field_ =
                                input.readMessage(Topic.Position.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom((Topic.Position) field_);
                            field_ = subBuilder.buildPartial();
                        }
                        // Set after the read, so a member from another case, such as a closed flag
                        // read earlier, is replaced by this position.
                        fieldCase_ = 4;
                        break;
                    }
                    case 40: {
                        // Switching the case drops whatever other oneof member was held; e.g. a
                        // tag 40 after a tag 34 leaves only the flag.
                        fieldCase_ = 5;
                        field_ = input.readBool();
                        break;
                    }
                    case 48: {
                        fieldCase_ = 6;
                        // Same pattern as field 5; the Boolean is stored boxed in field_.
                        field_ = input.readBool();
                        break;
                    }
                    case 58: {
                        // The name arrives as a validated String; getNameBytes may later replace
                        // it with its ByteString form.
                        String s = input.readStringRequireUtf8();
                        fieldCase_ = 7;
                        field_ = s;
                        break;
                    }
                    case 64: {
                        fieldCase_ = 8;
                        // Stored boxed as a Long, which getMuteUntil unboxes.
                        field_ = input.readInt64();
                        break;
                    }
                    default: {
                        // Unknown tags are kept in unknownFields; a false return, as for an
                        // end-group tag, stops the loop.
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaching this partly filled instance lets callers such as Builder.mergeFrom recover
            // the fields read before the error.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Wraps plain stream failures so they also leave as InvalidProtocolBufferException
            // carrying the partial message.
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and failure alike, so an unfinished message also carries the unknown
            // fields seen so far.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        return DescriptorTables.internal_static_im_notif_SimpleTopicUpdatedNotif_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        // Binds reflective field access to this class and its Builder; the shared table sets up
        // its accessors on first use.
        return DescriptorTables.internal_static_im_notif_SimpleTopicUpdatedNotif_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        SimpleTopicUpdatedNotif.class, Builder.class);
    }

    /**
     * Field number of the oneof member currently held in field_, or 0 for none; only 0 and 4
     * through 8 are ever stored, which keeps getFieldCase from returning null.
     */
    private int fieldCase_ = 0;
    // Holds the value of whichever oneof member fieldCase_ selects.
    private Object field_;

    /**
     * Maps the oneof field numbers to names, with FIELD_NOT_SET standing for 0.
     */
    public enum FieldCase
            implements com.google.protobuf.Internal.EnumLite {
        POSITION(4),
        CLOSED(5),
        ARCHIVED(6),
        NAME(7),
        MUTE_UNTIL(8),
        FIELD_NOT_SET(0);
        private final int value;

        private FieldCase(int value) {
            this.value = value;
        }

        /**
         * @param value The number of the enum to look for.
         * @return The enum associated with the given number.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static FieldCase valueOf(int value) {
            return forNumber(value);
        }

        /**
         * Returns null for any number other than 0 and 4 to 8; e.g. forNumber(3) is null because
         * field 3 is not part of the oneof.
         */
        public static FieldCase forNumber(int value) {
            switch (value) {
                case 4:
                    return POSITION;
                case 5:
                    return CLOSED;
                case 6:
                    return ARCHIVED;
                case 7:
                    return NAME;
                case 8:
                    return MUTE_UNTIL;
                case 0:
                    return FIELD_NOT_SET;
                default:
                    return null;
            }
        }

        public int getNumber() {
            return this.value;
        }
    }

    ;

    public FieldCase
    getFieldCase() {
        return FieldCase.forNumber(
                fieldCase_);
    }

    public static final int DIALOG_ID_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a UTF-8 ByteString; being volatile, a form cached by one thread's
     * getter is published to other threads.
     */
    private volatile Object dialogId_;

    @Override
    public String getDialogId() {
        // Read once into a local so that the type check and the cast see the same object even if
        // another call swaps the cached form.
        Object ref = dialogId_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            // Caches the decoded String so later calls skip the conversion; the bytes were UTF-8
            // checked when the builder or parser stored them.
            String s = bs.toStringUtf8();
            dialogId_ = s;
            return s;
        }
    }

    @Override
    public ByteString
    getDialogIdBytes() {
        Object ref = dialogId_;
        if (ref instanceof String) {
            // Encodes once and caches the bytes form, which writeTo and getSerializedSize then
            // reuse through this getter.
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            dialogId_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int UPDATE_TIME_FIELD_NUMBER = 3;
    private long updateTime_;

    @Override
    public long getUpdateTime() {
        return updateTime_;
    }

    public static final int POSITION_FIELD_NUMBER = 4;

    @Override
    public boolean hasPosition() {
        // The member counts as present only while the case is 4, even when its value equals the
        // default Position.
        return fieldCase_ == 4;
    }

    @Override
    public Topic.Position getPosition() {
        if (fieldCase_ == 4) {
            return (Topic.Position) field_;
        }
        // Returns the default Position rather than null when another member, or none, is selected.
        return Topic.Position.getDefaultInstance();
    }

    @Override
    public Topic.PositionOrBuilder getPositionOrBuilder() {
        if (fieldCase_ == 4) {
            return (Topic.Position) field_;
        }
        return Topic.Position.getDefaultInstance();
    }

    public static final int CLOSED_FIELD_NUMBER = 5;

    @Override
    public boolean getClosed() {
        if (fieldCase_ == 5) {
            // Unboxes the Boolean stored by parsing or setClosed; because false is returned
            // otherwise, an unset flag and a false flag look the same here, though getFieldCase
            // tells them apart.
            return (Boolean) field_;
        }
        return false;
    }

    public static final int ARCHIVED_FIELD_NUMBER = 6;

    @Override
    public boolean getArchived() {
        if (fieldCase_ == 6) {
            return (Boolean) field_;
        }
        return false;
    }

    public static final int NAME_FIELD_NUMBER = 7;

    @Override
    public String getName() {
        // Starts from the empty string, so a message whose oneof holds another member returns an
        // empty name instead of casting that member.
        Object ref = "";
        if (fieldCase_ == 7) {
            ref = field_;
        }
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            // Caches the decoded form only while the name is the held member; otherwise field_
            // belongs to another member and must not be overwritten.
            if (fieldCase_ == 7) {
                field_ = s;
            }
            return s;
        }
    }

    @Override
    public ByteString
    getNameBytes() {
        Object ref = "";
        if (fieldCase_ == 7) {
            ref = field_;
        }
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            // Same guard as in getName: the bytes form is cached only while case 7 is selected.
            if (fieldCase_ == 7) {
                field_ = b;
            }
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int MUTE_UNTIL_FIELD_NUMBER = 8;

    @Override
    public long getMuteUntil() {
        if (fieldCase_ == 8) {
            return (Long) field_;
        }
        return 0L;
    }

    /**
     * -1 means not yet computed and 1 means initialized.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }

        // No field is required, so the first call records 1 and every call returns true.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Fields 1 and 3 are written only when non-default, so an empty id or a zero time adds no
        // bytes; fields go out in number order, then the unknown fields.
        if (!getDialogIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, dialogId_);
        }
        if (updateTime_ != 0L) {
            output.writeInt64(3, updateTime_);
        }
        // Oneof members are written whenever selected, even when false or 0; e.g. setClosed(false)
        // still emits tag 40 and a 0 byte, so the chosen member survives a round trip.
        if (fieldCase_ == 4) {
            output.writeMessage(4, (Topic.Position) field_);
        }
        if (fieldCase_ == 5) {
            output.writeBool(
                    5, (Boolean) field_);
        }
        if (fieldCase_ == 6) {
            output.writeBool(
                    6, (Boolean) field_);
        }
        if (fieldCase_ == 7) {
            // field_ may be a String or a ByteString here; writeString accepts either form.
            GeneratedMessageV3.writeString(output, 7, field_);
        }
        if (fieldCase_ == 8) {
            output.writeInt64(
                    8, (Long) field_);
        }
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize starts at -1; because the message does not change after construction, the
        // first computed size is reused.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        // These conditions must mirror writeTo exactly, since callers use this size to frame or
        // allocate the output.
        if (!getDialogIdBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(1, dialogId_);
        }
        if (updateTime_ != 0L) {
            // Counts a one-byte tag plus the varint; e.g. an update time of 300 takes 1 + 2 = 3
            // bytes.
            size += com.google.protobuf.CodedOutputStream
                    .computeInt64Size(3, updateTime_);
        }
        if (fieldCase_ == 4) {
            size += com.google.protobuf.CodedOutputStream
                    .computeMessageSize(4, (Topic.Position) field_);
        }
        if (fieldCase_ == 5) {
            size += com.google.protobuf.CodedOutputStream
                    .computeBoolSize(
                            5, (Boolean) field_);
        }
        if (fieldCase_ == 6) {
            size += com.google.protobuf.CodedOutputStream
                    .computeBoolSize(
                            6, (Boolean) field_);
        }
        if (fieldCase_ == 7) {
            size += GeneratedMessageV3.computeStringSize(7, field_);
        }
        if (fieldCase_ == 8) {
            size += com.google.protobuf.CodedOutputStream
                    .computeInt64Size(
                            8, (Long) field_);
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
        // Objects of other types fall back to the inherited comparison.
        if (!(obj instanceof SimpleTopicUpdatedNotif)) {
            return super.equals(obj);
        }
        SimpleTopicUpdatedNotif other = (SimpleTopicUpdatedNotif) obj;

        if (!getDialogId()
                .equals(other.getDialogId())) return false;
        if (getUpdateTime()
                != other.getUpdateTime()) return false;
        // Comparing the case first makes a message holding closed=false differ from one with no
        // member set, although getClosed returns false for both.
        if (!getFieldCase().equals(other.getFieldCase())) return false;
        switch (fieldCase_) {
            case 4:
                if (!getPosition()
                        .equals(other.getPosition())) return false;
                break;
            case 5:
                if (getClosed()
                        != other.getClosed()) return false;
                break;
            case 6:
                if (getArchived()
                        != other.getArchived()) return false;
                break;
            case 7:
                if (!getName()
                        .equals(other.getName())) return false;
                break;
            case 8:
                if (getMuteUntil()
                        != other.getMuteUntil()) return false;
                break;
            case 0:
            default:
        }
        // Unknown fields take part, so two messages with the same known values but different
        // unrecognized data are not equal.
        if (!unknownFields.equals(other.unknownFields)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // 0 marks a hash not yet computed, so a hash that happens to be 0 is recomputed on each
        // call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Mixes in the descriptor, then each field number followed by its value, so equal values
        // in different fields hash differently; only the selected oneof member contributes, which
        // matches equals.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + DIALOG_ID_FIELD_NUMBER;
        hash = (53 * hash) + getDialogId().hashCode();
        hash = (37 * hash) + UPDATE_TIME_FIELD_NUMBER;
        hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
                getUpdateTime());
        switch (fieldCase_) {
            case 4:
                hash = (37 * hash) + POSITION_FIELD_NUMBER;
                hash = (53 * hash) + getPosition().hashCode();
                break;
            case 5:
                hash = (37 * hash) + CLOSED_FIELD_NUMBER;
                hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
                        getClosed());
                break;
            case 6:
                hash = (37 * hash) + ARCHIVED_FIELD_NUMBER;
                hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
                        getArchived());
                break;
            case 7:
                hash = (37 * hash) + NAME_FIELD_NUMBER;
                hash = (53 * hash) + getName().hashCode();
                break;
            case 8:
                hash = (37 * hash) + MUTE_UNTIL_FIELD_NUMBER;
                hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
                        getMuteUntil());
                break;
            case 0:
            default:
        }
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static
    SimpleTopicUpdatedNotif parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        // The buffer, ByteString and byte array overloads all go through PARSER, which builds the
        // message with the parsing constructor.
        return PARSER.parseFrom(data);
    }

    public static
    SimpleTopicUpdatedNotif parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static
    SimpleTopicUpdatedNotif parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static
    SimpleTopicUpdatedNotif parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static
    SimpleTopicUpdatedNotif parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static
    SimpleTopicUpdatedNotif parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static SimpleTopicUpdatedNotif parseFrom(java.io.InputStream input)
            throws IOException {
        // Stream variants report read failures as IOException instead of wrapping them.
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static
    SimpleTopicUpdatedNotif parseFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static SimpleTopicUpdatedNotif parseDelimitedFrom(java.io.InputStream input)
            throws IOException {
        // Reads a varint length prefix and then exactly that many bytes, so several messages can
        // follow one another in one stream.
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static
    SimpleTopicUpdatedNotif parseDelimitedFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static
    SimpleTopicUpdatedNotif parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static
    SimpleTopicUpdatedNotif parseFrom(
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

    public static Builder newBuilder() {
        // Starts from the default instance, which toBuilder turns into a fresh, empty Builder.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(SimpleTopicUpdatedNotif prototype) {
        // Copies the prototype's non-default values into a fresh builder through the typed
        // mergeFrom.
        return DEFAULT_INSTANCE.toBuilder()
                .mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // The default instance has nothing to copy, so the merge is skipped for it.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // A builder created with a parent reports its changes to that parent through onChanged.
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Mutable counterpart with its own copy of each field, including a separate fieldCase_ and
     * field_ pair; buildPartial copies these into a new message, and later edits to the builder do
     * not reach messages already built.
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            SimpleTopicUpdatedNotifOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return DescriptorTables.internal_static_im_notif_SimpleTopicUpdatedNotif_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return DescriptorTables.internal_static_im_notif_SimpleTopicUpdatedNotif_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            SimpleTopicUpdatedNotif.class, Builder.class);
        }

        // Construct using SimpleTopicUpdatedNotif.newBuilder()
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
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
            // Resets inherited state such as unknown fields, then the id, the time and the oneof
            // to their default values.
            super.clear();
            dialogId_ = "";

            updateTime_ = 0L;

            fieldCase_ = 0;
            field_ = null;
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return DescriptorTables.internal_static_im_notif_SimpleTopicUpdatedNotif_descriptor;
        }

        @Override
        public SimpleTopicUpdatedNotif getDefaultInstanceForType() {
            return SimpleTopicUpdatedNotif.getDefaultInstance();
        }

        @Override
        public SimpleTopicUpdatedNotif build() {
            // isInitialized always returns true for this message, so build never throws here and
            // returns the same result as buildPartial.
            SimpleTopicUpdatedNotif result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public SimpleTopicUpdatedNotif buildPartial() {
            // The private constructor only sets up inherited state; the assignments below fill in
            // the fields.
            SimpleTopicUpdatedNotif result = new SimpleTopicUpdatedNotif(this);
            if (fieldCase_ == 4) {
                // While a nested Position builder exists it holds the value and field_ is null, so
                // the position has to be built from it.
                if (positionBuilder_ == null) {
                    result.field_ = field_;
                } else {
                    result.field_ = positionBuilder_.build();
                }
            }
            if (fieldCase_ == 5) {
                result.field_ = field_;
            }
            if (fieldCase_ == 6) {
                result.field_ = field_;
            }
            if (fieldCase_ == 7) {
                result.field_ = field_;
            }
            if (fieldCase_ == 8) {
                result.field_ = field_;
            }
            result.dialogId_ = dialogId_;
            result.updateTime_ = updateTime_;
            // The case is copied alongside the value chosen above; e.g. with case 0 nothing is
            // copied into field_ and the result has no member.
            result.fieldCase_ = fieldCase_;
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
            // Takes the typed path for messages of this class, which avoids the superclass's
            // reflective merge.
            if (other instanceof SimpleTopicUpdatedNotif) {
                return mergeFrom((SimpleTopicUpdatedNotif) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(SimpleTopicUpdatedNotif other) {
            // Identity check: merging the default instance changes nothing, so it returns at once.
            if (other == SimpleTopicUpdatedNotif.getDefaultInstance()) return this;
            // Singular fields are copied only when non-empty or non-zero, so a merge never resets
            // a value to its default; e.g. merging a message whose update time is 0 keeps this
            // builder's time.
            if (!other.getDialogId().isEmpty()) {
                // Copies the raw field, so a ByteString stays a ByteString and no decode is
                // needed.
                dialogId_ = other.dialogId_;
                onChanged();
            }
            if (other.getUpdateTime() != 0L) {
                setUpdateTime(other.getUpdateTime());
            }
            // The other message's oneof member replaces this builder's, except that an incoming
            // position merges into a position already held.
            switch (other.getFieldCase()) {
                case POSITION: {
                    mergePosition(other.getPosition());
                    break;
                }
                case CLOSED: {
                    setClosed(other.getClosed());
                    break;
                }
                case ARCHIVED: {
                    setArchived(other.getArchived());
                    break;
                }
                case NAME: {
                    fieldCase_ = 7;
                    // Copies field_ directly instead of calling getName, keeping whichever form,
                    // String or ByteString, the other message holds.
                    field_ = other.field_;
                    onChanged();
                    break;
                }
                case MUTE_UNTIL: {
                    setMuteUntil(other.getMuteUntil());
                    break;
                }
                case FIELD_NOT_SET: {
                    break;
                }
            }
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // No field is required, so a builder is always complete.
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            SimpleTopicUpdatedNotif parsedMessage = null;
            try {
                // Parses a whole message first and merges it afterwards, rather than writing into
                // this builder field by field.
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // On a parse error the fields read so far are taken from the exception, and the
                // finally block still merges them before the error is rethrown.
                parsedMessage = (SimpleTopicUpdatedNotif) e.getUnfinishedMessage();
                // Rethrows the underlying stream IOException if one caused the error, otherwise
                // this exception itself.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Separate from the message's own pair; while positionBuilder_ holds the position, field_
         * stays null for case 4.
         */
        private int fieldCase_ = 0;
        private Object field_;

        public FieldCase
        getFieldCase() {
            return FieldCase.forNumber(
                    fieldCase_);
        }

        public Builder clearField() {
            fieldCase_ = 0;
            field_ = null;
            onChanged();
            return this;
        }

        /**
         * Starts empty and holds a String or a ByteString, converted lazily by the getters below
         * in the same way as in the message.
         */
        private Object dialogId_ = "";

        public String getDialogId() {
            Object ref = dialogId_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                dialogId_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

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

        public Builder setDialogId(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            dialogId_ = value;
            onChanged();
            return this;
        }

        public Builder clearDialogId() {

            // Resets to the default instance's value, the empty string.
            dialogId_ = getDefaultInstance().getDialogId();
            onChanged();
            return this;
        }

        public Builder setDialogIdBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Rejects bytes that are not valid UTF-8, so the getters can decode them later without
            // further checks.
            checkByteStringIsUtf8(value);

            dialogId_ = value;
            onChanged();
            return this;
        }

        private long updateTime_;

        @Override
        public long getUpdateTime() {
            return updateTime_;
        }

        public Builder setUpdateTime(long value) {

            updateTime_ = value;
            onChanged();
            return this;
        }

        public Builder clearUpdateTime() {

            updateTime_ = 0L;
            onChanged();
            return this;
        }

        /**
         * Created lazily by getPositionFieldBuilder; from then on it, not field_, holds the
         * position, and nested edits are reported back to this builder.
         */
        private com.google.protobuf.SingleFieldBuilderV3<
                Topic.Position, Topic.Position.Builder, Topic.PositionOrBuilder> positionBuilder_;

        @Override
        public boolean hasPosition() {
            return fieldCase_ == 4;
        }

        @Override
        public Topic.Position getPosition() {
            // Reads from whichever of field_ or positionBuilder_ currently owns the value; case 4
            // still decides whether a position is returned at all.
            if (positionBuilder_ == null) {
                if (fieldCase_ == 4) {
                    return (Topic.Position) field_;
                }
                return Topic.Position.getDefaultInstance();
            } else {
                if (fieldCase_ == 4) {
                    return positionBuilder_.getMessage();
                }
                return Topic.Position.getDefaultInstance();
            }
        }

        public Builder setPosition(Topic.Position value) {
            if (positionBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                field_ = value;
                onChanged();
            } else {
                // With a nested builder present, the new value goes into it and field_ is left
                // alone.
                positionBuilder_.setMessage(value);
            }
            // Selecting case 4 drops any other oneof member, e.g. a closed flag set earlier.
            fieldCase_ = 4;
            return this;
        }

        public Builder setPosition(
                Topic.Position.Builder builderForValue) {
            if (positionBuilder_ == null) {
                // Builds the given builder at once, so later edits to builderForValue do not reach
                // this builder.
                field_ = builderForValue.build();
                onChanged();
            } else {
                positionBuilder_.setMessage(builderForValue.build());
            }
            fieldCase_ = 4;
            return this;
        }

        public Builder mergePosition(Topic.Position value) {
            if (positionBuilder_ == null) {
                // Merges only into an existing non-default position; e.g. when the oneof holds a
                // name, the value simply replaces it. The identity test against the default
                // instance avoids building a needless copy.
                if (fieldCase_ == 4 &&
                        field_ != Topic.Position.getDefaultInstance()) {
                    field_ = Topic.Position.newBuilder((Topic.Position) field_)
                            .mergeFrom(value).buildPartial();
                } else {
                    field_ = value;
                }
                onChanged();
            } else {
                if (fieldCase_ == 4) {
                    // Same rule with the nested builder: merge into a held position, otherwise
                    // replace whatever member was selected.
                    positionBuilder_.mergeFrom(value);
                } else {
                    positionBuilder_.setMessage(value);
                }
            }
            fieldCase_ = 4;
            return this;
        }

        public Builder clearPosition() {
            if (positionBuilder_ == null) {
                if (fieldCase_ == 4) {
                    fieldCase_ = 0;
                    field_ = null;
                    onChanged();
                }
            } else {
                if (fieldCase_ == 4) {
                    fieldCase_ = 0;
                    field_ = null;
                }
                // The nested builder is cleared even when position was not the selected member, so
                // a later getPositionBuilder starts from an empty position.
                positionBuilder_.clear();
            }
            return this;
        }

        public Topic.Position.Builder getPositionBuilder() {
            // Calling this selects case 4 even if another member was set, because
            // getPositionFieldBuilder switches the case.
            return getPositionFieldBuilder().getBuilder();
        }

        @Override
        public Topic.PositionOrBuilder getPositionOrBuilder() {
            // Returns the live nested builder view when one exists, so reads see edits that have
            // not been built yet.
            if ((fieldCase_ == 4) && (positionBuilder_ != null)) {
                return positionBuilder_.getMessageOrBuilder();
            } else {
                if (fieldCase_ == 4) {
                    return (Topic.Position) field_;
                }
                return Topic.Position.getDefaultInstance();
            }
        }

        private com.google.protobuf.SingleFieldBuilderV3<
                Topic.Position, Topic.Position.Builder, Topic.PositionOrBuilder>
        getPositionFieldBuilder() {
            if (positionBuilder_ == null) {
                // Seeds the nested builder with the default Position when another member or none
                // was selected, dropping that member.
                if (!(fieldCase_ == 4)) {
                    field_ = Topic.Position.getDefaultInstance();
                }
                positionBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                        Topic.Position, Topic.Position.Builder, Topic.PositionOrBuilder>(
                        (Topic.Position) field_,
                        getParentForChildren(),
                        isClean());
                // Ownership moves to the nested builder, so field_ is null from here on while case
                // 4 is selected.
                field_ = null;
            }
            // Selecting case 4 here is what makes getPositionBuilder switch the oneof.
            fieldCase_ = 4;
            onChanged();
            return positionBuilder_;
        }

        @Override
        public boolean getClosed() {
            if (fieldCase_ == 5) {
                return (Boolean) field_;
            }
            return false;
        }

        public Builder setClosed(boolean value) {

            // Any member held before, including a position, is replaced; the value is boxed into
            // field_.
            fieldCase_ = 5;
            field_ = value;
            onChanged();
            return this;
        }

        public Builder clearClosed() {
            // Clears only when this flag is the selected member; calling it while another member
            // is held leaves that member in place.
            if (fieldCase_ == 5) {
                fieldCase_ = 0;
                field_ = null;
                onChanged();
            }
            return this;
        }

        @Override
        public boolean getArchived() {
            if (fieldCase_ == 6) {
                return (Boolean) field_;
            }
            return false;
        }

        public Builder setArchived(boolean value) {

            fieldCase_ = 6;
            field_ = value;
            onChanged();
            return this;
        }

        public Builder clearArchived() {
            if (fieldCase_ == 6) {
                fieldCase_ = 0;
                field_ = null;
                onChanged();
            }
            return this;
        }

        @Override
        public String getName() {
            // Same lazy conversion as in the message; field_ is touched only while case 7 is
            // selected.
            Object ref = "";
            if (fieldCase_ == 7) {
                ref = field_;
            }
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                if (fieldCase_ == 7) {
                    field_ = s;
                }
                return s;
            } else {
                return (String) ref;
            }
        }

        @Override
        public ByteString
        getNameBytes() {
            Object ref = "";
            if (fieldCase_ == 7) {
                ref = field_;
            }
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                if (fieldCase_ == 7) {
                    field_ = b;
                }
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public Builder setName(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            fieldCase_ = 7;
            field_ = value;
            onChanged();
            return this;
        }

        public Builder clearName() {
            if (fieldCase_ == 7) {
                fieldCase_ = 0;
                field_ = null;
                onChanged();
            }
            return this;
        }

        public Builder setNameBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Validated here so that the stored bytes decode cleanly in getName later.
            checkByteStringIsUtf8(value);
            fieldCase_ = 7;
            field_ = value;
            onChanged();
            return this;
        }

        @Override
        public long getMuteUntil() {
            if (fieldCase_ == 8) {
                return (Long) field_;
            }
            return 0L;
        }

        public Builder setMuteUntil(long value) {

            // Zero is kept as a real value here, unlike a zero update time, because case 8 records
            // that the member is set and writeTo emits it.
            fieldCase_ = 8;
            field_ = value;
            onChanged();
            return this;
        }

        public Builder clearMuteUntil() {
            if (fieldCase_ == 8) {
                fieldCase_ = 0;
                field_ = null;
                onChanged();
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
    }

    /**
     * Shared empty message with an empty id, a zero time and no oneof member; newBuilder and the
     * default-returning getters start from it.
     */
    private static final SimpleTopicUpdatedNotif DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new SimpleTopicUpdatedNotif();
    }

    public static SimpleTopicUpdatedNotif getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Single parser used by every static parse method and by getParserForType; each call builds a
     * new message through the parsing constructor.
     */
    private static final com.google.protobuf.Parser<SimpleTopicUpdatedNotif>
            PARSER = new com.google.protobuf.AbstractParser<SimpleTopicUpdatedNotif>() {
        @Override
        public SimpleTopicUpdatedNotif parsePartialFrom(
                CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Partial parse: no initialization check is made here, because the parser's public
            // entry points add that step.
            return new SimpleTopicUpdatedNotif(input, extensionRegistry);
        }
    };

    public static com.google.protobuf.Parser<SimpleTopicUpdatedNotif> parser() {
        return PARSER;
    }

    @Override
    public com.google.protobuf.Parser<SimpleTopicUpdatedNotif> getParserForType() {
        return PARSER;
    }

    @Override
    public SimpleTopicUpdatedNotif getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
