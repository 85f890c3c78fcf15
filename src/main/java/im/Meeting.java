/*
 * Holds a meeting record and converts it to and from the protobuf binary wire format: identifiers,
 * a name, flags, capacity limits and two lists of Attendee entries. A Meeting is created in one of
 * two ways. The private parsing constructor reads tags until the end of input and keeps
 * unrecognized tags in an unknown-field set. Builder.buildPartial copies a builder's fields into a
 * new instance. Builders start from DEFAULT_INSTANCE and gather edits; each repeated list lives
 * either in a plain list guarded by an ownership bit or, once a nested builder is requested, in a
 * RepeatedFieldBuilderV3 that then owns the data. Serialization writes only non-default fields,
 * while the size, hash and initialization results are cached per instance.
 */
package im;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * String fields are kept as an Object holding either a String or a ByteString. Each getter
 * converts to the form it was asked for and stores that form back, so a field can switch
 * representation several times over its life without its text changing.
 */
public final class Meeting extends
        GeneratedMessageV3 implements
        MeetingOrBuilder {
    private static final long serialVersionUID = 0L;

    /**
     * Every reflective access uses this shared descriptor, and hashCode mixes its hash in first.
     * The Builder's getDescriptorForType returns the same object.
     */
    public static final com.google.protobuf.Descriptors.Descriptor
    getDescriptor() {
        return DeviceMessageDescriptors.internal_static_im_Meeting_descriptor;
    }

    /**
     * Links the descriptor's fields to the accessor methods of Meeting and its Builder,
     * initializing the table lazily on first use, so reflective getField and setField calls
     * resolve to the methods in this class.
     */
    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        return DeviceMessageDescriptors.internal_static_im_Meeting_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        Meeting.class, Builder.class);
    }

    private int bitField0_;

    /**
     * Field numbers are the wire identifiers; each tag byte the parser switches on is one of these
     * numbers times 8 plus a wire type.
     */
    public static final int MEETING_ID_FIELD_NUMBER = 1;
    /**
     * Holds a String or a ByteString. It is volatile so that a thread reading it after another
     * thread has swapped forms sees a fully published object.
     */
    private volatile Object meetingId_;

    public static final int DIALOG_ID_FIELD_NUMBER = 2;
    private volatile Object dialogId_;

    public static final int MESSAGE_ID_FIELD_NUMBER = 3;
    /**
     * Proto3 int32, where 0 means unset: writeTo skips it, and mergeFrom never copies a 0.
     */
    private int messageId_;

    public static final int ATTENDEES_FIELD_NUMBER = 4;
    /**
     * The getters return this list object directly rather than a copy, so nothing may change it
     * after construction. That is why the parsing constructor and buildPartial wrap any ArrayList
     * they produced in Collections.unmodifiableList.
     */
    private List<Attendee> attendees_;

    /**
     * No field number 5 is declared, so an incoming field-5 tag falls to the parser's default
     * branch and is kept among the unknown fields, which writeTo emits again unchanged.
     */
    public static final int LAST_UPDATED_FIELD_NUMBER = 6;
    private long lastUpdated_;

    public static final int NAME_FIELD_NUMBER = 7;
    private volatile Object name_;

    public static final int PRIVATE_FIELD_NUMBER = 8;
    private boolean private_;

    public static final int PENDING_ATTENDEES_FIELD_NUMBER = 9;
    /**
     * Kept under the same rules as attendees_, but written with field number 9.
     */
    private List<Attendee> pendingAttendees_;

    public static final int FROM_LINK_FIELD_NUMBER = 10;
    private boolean fromLink_;

    public static final int DISABLESPEAKER_FIELD_NUMBER = 11;
    private boolean disableSpeaker_;

    public static final int CAPACITY_FIELD_NUMBER = 12;
    /**
     * No relation between capacity_ and speakerCapacity_ is enforced anywhere in this class; any
     * int, negatives included, is stored, compared and serialized as given.
     */
    private int capacity_;

    public static final int SPEAKER_CAPACITY_FIELD_NUMBER = 13;
    private int speakerCapacity_;

    /**
     * If the field still holds the ByteString read from the wire or passed to setMeetingIdBytes,
     * it is decoded as UTF-8 and the String is stored back so later calls skip the decode. Two
     * threads converting at once both store equal text, so the race does not change the result.
     */
    @Override
    public String getMeetingId() {
        Object ref = meetingId_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            meetingId_ = s;
            return s;
        }
    }

    /**
     * Does the reverse of getMeetingId: it encodes a String once and caches the ByteString.
     * writeTo and getSerializedSize call this for their emptiness test, so once a message has been
     * serialized this field holds the ByteString form.
     */
    @Override
    public ByteString
    getMeetingIdBytes() {
        Object ref = meetingId_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            meetingId_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * Uses the same lazy decode-and-cache as getMeetingId; dialogId_ ends up in whichever form was
     * requested last.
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

    @Override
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

    @Override
    public int getMessageId() {
        return messageId_;
    }

    /**
     * Returns the stored read-only list, not a copy. An empty list here means no attendees, which
     * is also what the default instance reports.
     */
    @Override
    public List<Attendee> getAttendeesList() {
        return attendees_;
    }

    /**
     * Returns the same list object typed as read-only views; in a built message every element is
     * already an Attendee, so no nested builders are involved.
     */
    @Override
    public
    List<? extends AttendeeOrBuilder>
    getAttendeesOrBuilderList() {
        return attendees_;
    }

    @Override
    public int getAttendeesCount() {
        return attendees_.size();
    }

    /**
     * Follows List.get, so an index outside 0 to getAttendeesCount() - 1 throws
     * IndexOutOfBoundsException.
     */
    @Override
    public Attendee getAttendees(int index) {
        return attendees_.get(index);
    }

    @Override
    public AttendeeOrBuilder getAttendeesOrBuilder(
            int index) {
        return attendees_.get(index);
    }

    @Override
    public long getLastUpdated() {
        return lastUpdated_;
    }

    @Override
    public String getName() {
        Object ref = name_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            name_ = s;
            return s;
        }
    }

    @Override
    public ByteString
    getNameBytes() {
        Object ref = name_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            name_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    @Override
    public boolean getPrivate() {
        return private_;
    }

    @Override
    public List<Attendee> getPendingAttendeesList() {
        return pendingAttendees_;
    }

    @Override
    public
    List<? extends AttendeeOrBuilder>
    getPendingAttendeesOrBuilderList() {
        return pendingAttendees_;
    }

    @Override
    public int getPendingAttendeesCount() {
        return pendingAttendees_.size();
    }

    @Override
    public Attendee getPendingAttendees(int index) {
        return pendingAttendees_.get(index);
    }

    @Override
    public AttendeeOrBuilder getPendingAttendeesOrBuilder(
            int index) {
        return pendingAttendees_.get(index);
    }

    @Override
    public boolean getFromLink() {
        return fromLink_;
    }

    @Override
    public boolean getDisableSpeaker() {
        return disableSpeaker_;
    }

    @Override
    public int getCapacity() {
        return capacity_;
    }

    @Override
    public int getSpeakerCapacity() {
        return speakerCapacity_;
    }

    /**
     * -1 means not yet computed, 1 means initialized and 0 means not initialized. Only -1 and 1
     * are ever stored by the code here.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // Neither Meeting nor Attendee declares required fields, so nothing is checked and the
        // cached answer is always true.
        memoizedIsInitialized = 1;
        return true;
    }

    /**
     * Writes fields in ascending field-number order, skips every scalar equal to its default and
     * every empty string, then appends the preserved unknown fields. A message with all fields at
     * default and no unknown fields writes zero bytes. The skip conditions must match
     * getSerializedSize, because the runtime sizes buffers and length prefixes from that method
     * before calling this one.
     */
    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        if (!
                getMeetingIdBytes().isEmpty()) {
            // Passes meetingId_ in whatever form it currently holds; writeString accepts either a
            // String or a ByteString. The getMeetingIdBytes call just above has already cached the
            // ByteString form.
            GeneratedMessageV3.writeString(output, 1, meetingId_);
        }
        if (!
                getDialogIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 2, dialogId_);
        }
        // Example: messageId_ = 300 writes tag byte 24 (field 3, varint) and then the varint bytes
        // 0xAC 0x02. A negative value is sign-extended and takes ten varint bytes.
        if (messageId_ != 0) {
            output.writeInt32(3, messageId_);
        }
        // Each attendee becomes one length-delimited record with tag 34 (field 4, wire type 2),
        // prefixed by its own serialized size. List order is kept on the wire, and an empty list
        // writes nothing.
        for (int i = 0; i < attendees_.size(); i++) {
            output.writeMessage(4, attendees_.get(i));
        }
        if (lastUpdated_ != 0L) {
            output.writeInt64(6, lastUpdated_);
        }
        if (!
                getNameBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 7, name_);
        }
        // Only true is written, as tag 64 followed by the byte 1; false is the default and is
        // omitted.
        if (private_ != false) {
            output.writeBool(8, private_);
        }
        for (int i = 0; i < pendingAttendees_.size(); i++) {
            output.writeMessage(9, pendingAttendees_.get(i));
        }
        if (fromLink_ != false) {
            output.writeBool(10, fromLink_);
        }
        if (disableSpeaker_ != false) {
            output.writeBool(11, disableSpeaker_);
        }
        if (capacity_ != 0) {
            output.writeInt32(12, capacity_);
        }
        if (speakerCapacity_ != 0) {
            output.writeInt32(13, speakerCapacity_);
        }
        // Unknown fields come last, so tags this class did not recognize while parsing are written
        // out again unchanged.
        unknownFields.writeTo(output);
    }

    /**
     * The result is cached in memoizedSize, where -1 means not computed; this works because a
     * built message's fields are not reassigned afterwards. Worked example: meetingId "abc" costs
     * 1 tag + 1 length + 3 bytes = 5, messageId 300 costs 1 + 2 = 3, and private true costs 2, for
     * a total of 10 with no unknown fields.
     */
    @Override
    public int getSerializedSize() {
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (!
                getMeetingIdBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(1, meetingId_);
        }
        if (!
                getDialogIdBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(2, dialogId_);
        }
        if (messageId_ != 0) {
            // computeInt32Size counts a negative value as a one-byte tag plus ten varint bytes,
            // the same sign extension that writeTo applies.
            size += CodedOutputStream
                    .computeInt32Size(3, messageId_);
        }
        // Each element costs its tag, a varint length, and the element's own serialized size,
        // which the element caches in turn.
        for (int i = 0; i < attendees_.size(); i++) {
            size += CodedOutputStream
                    .computeMessageSize(4, attendees_.get(i));
        }
        if (lastUpdated_ != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(6, lastUpdated_);
        }
        if (!
                getNameBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(7, name_);
        }
        if (private_ != false) {
            size += CodedOutputStream
                    .computeBoolSize(8, private_);
        }
        for (int i = 0; i < pendingAttendees_.size(); i++) {
            size += CodedOutputStream
                    .computeMessageSize(9, pendingAttendees_.get(i));
        }
        if (fromLink_ != false) {
            size += CodedOutputStream
                    .computeBoolSize(10, fromLink_);
        }
        if (disableSpeaker_ != false) {
            size += CodedOutputStream
                    .computeBoolSize(11, disableSpeaker_);
        }
        if (capacity_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(12, capacity_);
        }
        if (speakerCapacity_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(13, speakerCapacity_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    /**
     * Compares every field by value, including both attendee lists element by element and in
     * order, and the unknown fields. Two messages that differ only in unrecognized data are
     * therefore unequal. Strings are compared in decoded form, so one side holding a ByteString
     * and the other a String still match when the text is the same.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Meeting)) {
            // An argument that is not a Meeting goes to the superclass comparison instead of
            // producing false here.
            return super.equals(obj);
        }
        Meeting other = (Meeting) obj;

        return ((((((((((((getMeetingId()
                .equals(other.getMeetingId())) && (getDialogId()
                .equals(other.getDialogId()))) && (getMessageId()
                == other.getMessageId())) && (getAttendeesList()
                .equals(other.getAttendeesList()))) && (getLastUpdated()
                == other.getLastUpdated())) && (getName()
                .equals(other.getName()))) && (getPrivate()
                == other.getPrivate())) && (getPendingAttendeesList()
                .equals(other.getPendingAttendeesList()))) && (getFromLink()
                == other.getFromLink())) && (getDisableSpeaker()
                == other.getDisableSpeaker())) && (getCapacity()
                == other.getCapacity())) && (getSpeakerCapacity()
                == other.getSpeakerCapacity())) && unknownFields
                .equals(other.unknownFields);
    }

    /**
     * Mixes in the descriptor, then each field number and value with fixed multipliers, and the
     * unknown fields last. The result is cached in memoizedHashCode, where 0 means not computed,
     * so a message whose hash happens to be 0 is recomputed on every call.
     */
    @Override
    public int hashCode() {
        int size = memoizedHashCode;
        if (size != 0) {
            return size;
        }
        size = 41;
        size = (19 * size) + getDescriptor().hashCode();
        size = (37 * size) + MEETING_ID_FIELD_NUMBER;
        size = (53 * size) + getMeetingId().hashCode();
        size = (37 * size) + DIALOG_ID_FIELD_NUMBER;
        size = (53 * size) + getDialogId().hashCode();
        size = (37 * size) + MESSAGE_ID_FIELD_NUMBER;
        size = (53 * size) + getMessageId();
        // Repeated fields are mixed in only when non-empty, while every scalar is mixed in even at
        // its default; equal messages still get equal hashes because equals compares the same
        // values.
        if (getAttendeesCount() > 0) {
            size = (37 * size) + ATTENDEES_FIELD_NUMBER;
            size = (53 * size) + getAttendeesList().hashCode();
        }
        size = (37 * size) + LAST_UPDATED_FIELD_NUMBER;
        // Internal.hashLong folds the 64-bit value into an int by XOR-ing its high and low halves,
        // as Long.hashCode does.
        size = (53 * size) + Internal.hashLong(
                getLastUpdated());
        size = (37 * size) + NAME_FIELD_NUMBER;
        size = (53 * size) + getName().hashCode();
        size = (37 * size) + PRIVATE_FIELD_NUMBER;
        // Internal.hashBoolean returns the same two constants Boolean.hashCode uses for true and
        // false.
        size = (53 * size) + Internal.hashBoolean(
                getPrivate());
        if (getPendingAttendeesCount() > 0) {
            size = (37 * size) + PENDING_ATTENDEES_FIELD_NUMBER;
            size = (53 * size) + getPendingAttendeesList().hashCode();
        }
        size = (37 * size) + FROM_LINK_FIELD_NUMBER;
        size = (53 * size) + Internal.hashBoolean(
                getFromLink());
        size = (37 * size) + DISABLESPEAKER_FIELD_NUMBER;
        size = (53 * size) + Internal.hashBoolean(
                getDisableSpeaker());
        size = (37 * size) + CAPACITY_FIELD_NUMBER;
        size = (53 * size) + getCapacity();
        size = (37 * size) + SPEAKER_CAPACITY_FIELD_NUMBER;
        size = (53 * size) + getSpeakerCapacity();
        size = (29 * size) + unknownFields.hashCode();
        memoizedHashCode = size;
        return size;
    }

    /**
     * Every parseFrom overload hands the input to PARSER, which runs the private parsing
     * constructor. The in-memory variants throw InvalidProtocolBufferException on malformed bytes.
     */
    public static Meeting parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Meeting parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Meeting parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Meeting parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Meeting parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Meeting parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * The stream variants go through parseWithIOException, which rethrows a failure of the stream
     * itself as its original IOException rather than as a protocol exception.
     */
    public static Meeting parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static Meeting parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix and then exactly that many bytes, so several messages can be
     * read one after another from one stream. Returns null when the stream is already at its end.
     */
    public static Meeting parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static Meeting parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads until the end of the stream or its current limit, so a caller embedding a Meeting in
     * larger data must set a limit first.
     */
    public static Meeting parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static Meeting parseFrom(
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
     * DEFAULT_INSTANCE.toBuilder takes its shortcut and returns a fresh Builder holding defaults,
     * with nothing merged.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Copies the prototype's non-default fields into a fresh builder through mergeFrom; a null
     * prototype fails there with a NullPointerException.
     */
    public static Builder newBuilder(Meeting prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Skips the merge for the default instance. Any other instance is merged field by field, so
     * its lists are shared with the new builder until the builder first edits them.
     */
    @Override
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * Creates a builder attached to a parent builder, so that when this message is a nested field,
     * edits made here are reported upward through onChanged.
     */
    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Mutable counterpart of Meeting. Scalar and string fields are stored directly. Each repeated
     * field lives either in a List whose ownership bit in bitField0_ says whether it is this
     * builder's own ArrayList, or, after a nested builder is requested, in a
     * RepeatedFieldBuilderV3 while the List field is set to null. Setters call onChanged so a
     * parent builder learns of the edit.
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            MeetingOrBuilder {
        public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
            return DeviceMessageDescriptors.internal_static_im_Meeting_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return DeviceMessageDescriptors.internal_static_im_Meeting_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            Meeting.class, Builder.class);
        }

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        /**
         * When the runtime flag alwaysUseFieldBuilders is set, both repeated fields switch to the
         * RepeatedFieldBuilderV3 form at once. Otherwise they stay in the lighter list form until
         * a nested builder is asked for.
         */
        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
                getAttendeesFieldBuilder();
                getPendingAttendeesFieldBuilder();
            }
        }

        /**
         * Resets every field to its default. A repeated field already handed to a
         * RepeatedFieldBuilderV3 is cleared through that field builder, because in that state the
         * List field is null and must stay so.
         */
        @Override
        public Builder clear() {
            super.clear();
            meetingId_ = "";

            dialogId_ = "";

            messageId_ = 0;

            if (attendeesBuilder_ == null) {
                attendees_ = Collections.emptyList();
                // Clearing the bit marks the shared empty list as not owned, so the next add
                // copies it into a new ArrayList instead of writing into Collections.emptyList().
                bitField0_ = (bitField0_ & ~0x00000008);
            } else {
                attendeesBuilder_.clear();
            }
            lastUpdated_ = 0L;

            name_ = "";

            private_ = false;

            if (pendingAttendeesBuilder_ == null) {
                pendingAttendees_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000080);
            } else {
                pendingAttendeesBuilder_.clear();
            }
            fromLink_ = false;

            disableSpeaker_ = false;

            capacity_ = 0;

            speakerCapacity_ = 0;

            return this;
        }

        @Override
        public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
            return DeviceMessageDescriptors.internal_static_im_Meeting_descriptor;
        }

        @Override
        public Meeting getDefaultInstanceForType() {
            return Meeting.getDefaultInstance();
        }

        /**
         * Because Meeting.isInitialized only ever returns true, this behaves the same as
         * buildPartial.
         */
        @Override
        public Meeting build() {
            Meeting result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        /**
         * Copies each field into a new Meeting, and the builder stays usable afterwards. A list
         * the builder owned is wrapped read-only and its bit cleared, so the built message and the
         * builder share the elements. The builder's next edit copies the list into a new ArrayList
         * instead of changing the built message.
         */
        @Override
        public Meeting buildPartial() {
            Meeting result = new Meeting(this);
            result.meetingId_ = meetingId_;
            result.dialogId_ = dialogId_;
            result.messageId_ = messageId_;
            if (attendeesBuilder_ == null) {
                if (((bitField0_ & 0x00000008) == 0x00000008)) {
                    // Clearing the ownership bit here is what makes the next builder edit copy the
                    // list rather than write into the list the new message now holds.
                    attendees_ = Collections.unmodifiableList(attendees_);
                    bitField0_ = (bitField0_ & ~0x00000008);
                }
                result.attendees_ = attendees_;
            } else {
                // Takes the list from the field builder; any nested Attendee builders are built
                // into messages at this point.
                result.attendees_ = attendeesBuilder_.build();
            }
            result.lastUpdated_ = lastUpdated_;
            result.name_ = name_;
            result.private_ = private_;
            if (pendingAttendeesBuilder_ == null) {
                if (((bitField0_ & 0x00000080) == 0x00000080)) {
                    pendingAttendees_ = Collections.unmodifiableList(pendingAttendees_);
                    bitField0_ = (bitField0_ & ~0x00000080);
                }
                result.pendingAttendees_ = pendingAttendees_;
            } else {
                result.pendingAttendees_ = pendingAttendeesBuilder_.build();
            }
            result.fromLink_ = fromLink_;
            result.disableSpeaker_ = disableSpeaker_;
            result.capacity_ = capacity_;
            result.speakerCapacity_ = speakerCapacity_;
            // The message carries no ownership bits; its lists are read-only from here on.
            result.bitField0_ = 0;
            // Records that a message was just built from the current state, which governs when
            // later edits are reported to a parent builder again.
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            return super.clone();
        }

        @Override
        public Builder setField(
                com.google.protobuf.Descriptors.FieldDescriptor field,
                Object value) {
            return super.setField(field, value);
        }

        @Override
        public Builder clearField(
                com.google.protobuf.Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        @Override
        public Builder clearOneof(
                com.google.protobuf.Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @Override
        public Builder setRepeatedField(
                com.google.protobuf.Descriptors.FieldDescriptor field,
                int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @Override
        public Builder addRepeatedField(
                com.google.protobuf.Descriptors.FieldDescriptor field,
                Object value) {
            return super.addRepeatedField(field, value);
        }

        /**
         * Uses the typed merge for a Meeting. Other message types go through the superclass's
         * reflective merge, which requires a matching descriptor.
         */
        @Override
        public Builder mergeFrom(com.google.protobuf.Message other) {
            if (other instanceof Meeting) {
                return mergeFrom((Meeting) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * A scalar or string in other overwrites this builder's value only when it is not the
         * default, so a merge can never reset a field to 0, false or empty; repeated fields are
         * appended. Example: this builder has capacity 10 and attendees [A], and other has
         * capacity 0 and attendees [B, C]; the result keeps capacity 10 and holds [A, B, C].
         * Merging the default instance returns at once.
         */
        public Builder mergeFrom(Meeting other) {
            if (other == Meeting.getDefaultInstance()) return this;
            if (!other.getMeetingId().isEmpty()) {
                // Copies the raw field, so other's cached String or ByteString is reused without
                // any conversion.
                meetingId_ = other.meetingId_;
                onChanged();
            }
            if (!other.getDialogId().isEmpty()) {
                dialogId_ = other.dialogId_;
                onChanged();
            }
            if (other.getMessageId() != 0) {
                setMessageId(other.getMessageId());
            }
            if (attendeesBuilder_ == null) {
                if (!other.attendees_.isEmpty()) {
                    // An empty list here simply adopts other's read-only list without copying and
                    // clears the ownership bit, so a later edit copies it first.
                    if (attendees_.isEmpty()) {
                        attendees_ = other.attendees_;
                        bitField0_ = (bitField0_ & ~0x00000008);
                    } else {
                        // Otherwise the builder first takes a mutable copy it owns, then appends
                        // other's elements after the existing ones.
                        ensureAttendeesIsMutable();
                        attendees_.addAll(other.attendees_);
                    }
                    onChanged();
                }
            } else {
                if (!other.attendees_.isEmpty()) {
                    // An empty field builder is discarded and other's list adopted directly, the
                    // same shortcut the list form takes. The field builder is recreated at once
                    // only when alwaysUseFieldBuilders demands it.
                    if (attendeesBuilder_.isEmpty()) {
                        attendeesBuilder_.dispose();
                        attendeesBuilder_ = null;
                        attendees_ = other.attendees_;
                        bitField0_ = (bitField0_ & ~0x00000008);
                        attendeesBuilder_ =
                                GeneratedMessageV3.alwaysUseFieldBuilders ?
                                        getAttendeesFieldBuilder() : null;
                    } else {
                        // Appends other's elements after those the field builder already holds.
                        attendeesBuilder_.addAllMessages(other.attendees_);
                    }
                }
            }
            if (other.getLastUpdated() != 0L) {
                setLastUpdated(other.getLastUpdated());
            }
            if (!other.getName().isEmpty()) {
                name_ = other.name_;
                onChanged();
            }
            if (other.getPrivate() != false) {
                setPrivate(other.getPrivate());
            }
            if (pendingAttendeesBuilder_ == null) {
                if (!other.pendingAttendees_.isEmpty()) {
                    if (pendingAttendees_.isEmpty()) {
                        pendingAttendees_ = other.pendingAttendees_;
                        bitField0_ = (bitField0_ & ~0x00000080);
                    } else {
                        ensurePendingAttendeesIsMutable();
                        pendingAttendees_.addAll(other.pendingAttendees_);
                    }
                    onChanged();
                }
            } else {
                if (!other.pendingAttendees_.isEmpty()) {
                    if (pendingAttendeesBuilder_.isEmpty()) {
                        pendingAttendeesBuilder_.dispose();
                        pendingAttendeesBuilder_ = null;
                        pendingAttendees_ = other.pendingAttendees_;
                        bitField0_ = (bitField0_ & ~0x00000080);
                        pendingAttendeesBuilder_ =
                                GeneratedMessageV3.alwaysUseFieldBuilders ?
                                        getPendingAttendeesFieldBuilder() : null;
                    } else {
                        pendingAttendeesBuilder_.addAllMessages(other.pendingAttendees_);
                    }
                }
            }
            if (other.getFromLink() != false) {
                setFromLink(other.getFromLink());
            }
            if (other.getDisableSpeaker() != false) {
                setDisableSpeaker(other.getDisableSpeaker());
            }
            if (other.getCapacity() != 0) {
                setCapacity(other.getCapacity());
            }
            if (other.getSpeakerCapacity() != 0) {
                setSpeakerCapacity(other.getSpeakerCapacity());
            }
            // Other's unknown fields are merged into this builder's set. The final onChanged
            // reports the merge even when only unknown fields changed.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        /**
         * No field is required, so any builder state can be built.
         */
        @Override
        public final boolean isInitialized() {
            return true;
        }

        /**
         * Parses a whole Meeting from input and merges it into this builder. On a parse failure
         * the exception carries the fields read so far, and the finally block merges that partial
         * message before the error propagates. The builder therefore keeps whatever was decoded
         * before the failure.
         */
        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            Meeting parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (Meeting) e.getUnfinishedMessage();
                // unwrapIOException yields the underlying IOException when the stream itself
                // failed, rather than the bytes being malformed.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Ownership bits for the two repeated lists: 0x08 set means attendees_ is this builder's
         * own ArrayList, and 0x80 means the same for pendingAttendees_. No other bit of this field
         * is used in the builder.
         */
        private int bitField0_;

        /**
         * Holds a String or a ByteString and is switched between them by the two getters below;
         * unlike the message field it is not volatile.
         */
        private Object meetingId_ = "";

        @Override
        public String getMeetingId() {
            Object ref = meetingId_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                meetingId_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        @Override
        public ByteString
        getMeetingIdBytes() {
            Object ref = meetingId_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8((String) ref);
                meetingId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Rejects null with a NullPointerException. An empty string is accepted and, being the
         * default, is left out of the output.
         */
        public Builder setMeetingId(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            meetingId_ = value;
            onChanged();
            return this;
        }

        /**
         * Resets to the default instance's value, the empty string.
         */
        public Builder clearMeetingId() {

            meetingId_ = getDefaultInstance().getMeetingId();
            onChanged();
            return this;
        }

        /**
         * Checks that the bytes are valid UTF-8 before storing them; invalid input throws
         * IllegalArgumentException and leaves the field unchanged.
         */
        public Builder setMeetingIdBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            AbstractMessageLite.checkByteStringIsUtf8(value);

            meetingId_ = value;
            onChanged();
            return this;
        }

        private Object dialogId_ = "";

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

        @Override
        public ByteString
        getDialogIdBytes() {
            Object ref = dialogId_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8((String) ref);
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

            dialogId_ = getDefaultInstance().getDialogId();
            onChanged();
            return this;
        }

        public Builder setDialogIdBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            AbstractMessageLite.checkByteStringIsUtf8(value);

            dialogId_ = value;
            onChanged();
            return this;
        }

        private int messageId_;

        @Override
        public int getMessageId() {
            return messageId_;
        }

        /**
         * Accepts any int; 0 is the default and is therefore omitted when serialized and ignored
         * as a merge source.
         */
        public Builder setMessageId(int value) {

            messageId_ = value;
            onChanged();
            return this;
        }

        public Builder clearMessageId() {

            messageId_ = 0;
            onChanged();
            return this;
        }

        /**
         * Starts as the shared immutable empty list with its ownership bit clear, and becomes null
         * once getAttendeesFieldBuilder hands the data to attendeesBuilder_.
         */
        private List<Attendee> attendees_ = Collections.emptyList();

        /**
         * Copy-on-write step run before any in-place change. If the bit is clear, the current list
         * (empty, adopted from another message, or frozen by buildPartial) is copied into a new
         * ArrayList and the bit is set. It is called only on the list path, where attendees_ is
         * not null.
         */
        private void ensureAttendeesIsMutable() {
            if (!((bitField0_ & 0x00000008) == 0x00000008)) {
                attendees_ = new ArrayList<Attendee>(attendees_);
                bitField0_ |= 0x00000008;
            }
        }

        /**
         * Null until a nested Attendee.Builder is requested or alwaysUseFieldBuilders is on. From
         * then on every attendee accessor goes through it; only the empty-builder shortcut in
         * mergeFrom sets it back to null.
         */
        private RepeatedFieldBuilderV3<
                Attendee, Attendee.Builder, AttendeeOrBuilder> attendeesBuilder_;

        /**
         * Returns a read-only view on the list path. A view kept across later edits may stop
         * reflecting this builder, because ensureAttendeesIsMutable can replace the list with a
         * copy.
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
         * Replaces the element at index, which must be within 0 to count - 1. Null is rejected
         * with a NullPointerException on the list path.
         */
        public Builder setAttendees(
                int index, Attendee value) {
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
         * Builds builderForValue immediately and stores the resulting message, so later changes to
         * that builder are not seen here.
         */
        public Builder setAttendees(
                int index, Attendee.Builder builderForValue) {
            if (attendeesBuilder_ == null) {
                ensureAttendeesIsMutable();
                attendees_.set(index, builderForValue.build());
                onChanged();
            } else {
                attendeesBuilder_.setMessage(index, builderForValue.build());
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

        /**
         * Inserts at index and shifts later elements right; an index equal to the current count
         * appends.
         */
        public Builder addAttendees(
                int index, Attendee value) {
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

        public Builder addAttendees(
                Attendee.Builder builderForValue) {
            if (attendeesBuilder_ == null) {
                ensureAttendeesIsMutable();
                attendees_.add(builderForValue.build());
                onChanged();
            } else {
                attendeesBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        public Builder addAttendees(
                int index, Attendee.Builder builderForValue) {
            if (attendeesBuilder_ == null) {
                ensureAttendeesIsMutable();
                attendees_.add(index, builderForValue.build());
                onChanged();
            } else {
                attendeesBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * Appends the values in iteration order, after making sure the list is this builder's own.
         */
        public Builder addAllAttendees(
                Iterable<? extends Attendee> values) {
            if (attendeesBuilder_ == null) {
                ensureAttendeesIsMutable();
                AbstractMessageLite.Builder
                        .addAll(
                                values, attendees_);
                onChanged();
            } else {
                attendeesBuilder_.addAllMessages(values);
            }
            return this;
        }

        /**
         * Reassigns the shared empty list instead of calling clear(), so a list whose bit is clear
         * (shared or read-only) is never modified.
         */
        public Builder clearAttendees() {
            if (attendeesBuilder_ == null) {
                attendees_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000008);
                onChanged();
            } else {
                attendeesBuilder_.clear();
            }
            return this;
        }

        /**
         * Removes the element at index and shifts later ones left; an out-of-range index throws as
         * List.remove does.
         */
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
         * Switches the field permanently to the field-builder form if needed and returns a live
         * builder for the element. Edits to it appear in the next buildPartial.
         */
        public Attendee.Builder getAttendeesBuilder(
                int index) {
            return getAttendeesFieldBuilder().getBuilder(index);
        }

        @Override
        public AttendeeOrBuilder getAttendeesOrBuilder(
                int index) {
            if (attendeesBuilder_ == null) {
                return attendees_.get(index);
            } else {
                return attendeesBuilder_.getMessageOrBuilder(index);
            }
        }

        @Override
        public List<? extends AttendeeOrBuilder>
        getAttendeesOrBuilderList() {
            if (attendeesBuilder_ != null) {
                return attendeesBuilder_.getMessageOrBuilderList();
            } else {
                return Collections.unmodifiableList(attendees_);
            }
        }

        /**
         * Appends a default Attendee and returns its builder for in-place editing; this also
         * forces the field-builder form.
         */
        public Attendee.Builder addAttendeesBuilder() {
            return getAttendeesFieldBuilder().addBuilder(
                    Attendee.getDefaultInstance());
        }

        public Attendee.Builder addAttendeesBuilder(
                int index) {
            return getAttendeesFieldBuilder().addBuilder(
                    index, Attendee.getDefaultInstance());
        }

        /**
         * Returns the live nested builders for all elements, switching to the field-builder form
         * if needed.
         */
        public List<Attendee.Builder>
        getAttendeesBuilderList() {
            return getAttendeesFieldBuilder().getBuilderList();
        }

        /**
         * Hands the current list and its ownership bit to a new RepeatedFieldBuilderV3, which may
         * change that list in place only if it was owned. getParentForChildren routes change
         * reports from nested builders back to this builder.
         */
        private RepeatedFieldBuilderV3<
                Attendee, Attendee.Builder, AttendeeOrBuilder>
        getAttendeesFieldBuilder() {
            if (attendeesBuilder_ == null) {
                attendeesBuilder_ = new RepeatedFieldBuilderV3<
                        Attendee, Attendee.Builder, AttendeeOrBuilder>(
                        attendees_,
                        ((bitField0_ & 0x00000008) == 0x00000008),
                        getParentForChildren(),
                        isClean());
                // From here on attendees_ is null, which is why every list-path branch above is
                // guarded by attendeesBuilder_ == null.
                attendees_ = null;
            }
            return attendeesBuilder_;
        }

        private long lastUpdated_;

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

        private Object name_ = "";

        @Override
        public String getName() {
            Object ref = name_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                name_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        @Override
        public ByteString
        getNameBytes() {
            Object ref = name_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8((String) ref);
                name_ = b;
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

            name_ = value;
            onChanged();
            return this;
        }

        public Builder clearName() {

            name_ = getDefaultInstance().getName();
            onChanged();
            return this;
        }

        public Builder setNameBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            AbstractMessageLite.checkByteStringIsUtf8(value);

            name_ = value;
            onChanged();
            return this;
        }

        private boolean private_;

        @Override
        public boolean getPrivate() {
            return private_;
        }

        public Builder setPrivate(boolean value) {

            private_ = value;
            onChanged();
            return this;
        }

        public Builder clearPrivate() {

            private_ = false;
            onChanged();
            return this;
        }

        /**
         * Managed the same way as attendees_, but with ownership bit 0x80 and its own field
         * builder.
         */
        private List<Attendee> pendingAttendees_ = Collections.emptyList();

        /**
         * Same copy-on-write as ensureAttendeesIsMutable, keyed on bit 0x80; it must run before
         * any list-path change to pendingAttendees_.
         */
        private void ensurePendingAttendeesIsMutable() {
            if (!((bitField0_ & 0x00000080) == 0x00000080)) {
                pendingAttendees_ = new ArrayList<Attendee>(pendingAttendees_);
                bitField0_ |= 0x00000080;
            }
        }

        private RepeatedFieldBuilderV3<
                Attendee, Attendee.Builder, AttendeeOrBuilder> pendingAttendeesBuilder_;

        @Override
        public List<Attendee> getPendingAttendeesList() {
            if (pendingAttendeesBuilder_ == null) {
                return Collections.unmodifiableList(pendingAttendees_);
            } else {
                return pendingAttendeesBuilder_.getMessageList();
            }
        }

        @Override
        public int getPendingAttendeesCount() {
            if (pendingAttendeesBuilder_ == null) {
                return pendingAttendees_.size();
            } else {
                return pendingAttendeesBuilder_.getCount();
            }
        }

        @Override
        public Attendee getPendingAttendees(
                int index) {
            if (pendingAttendeesBuilder_ == null) {
                return pendingAttendees_.get(index);
            } else {
                return pendingAttendeesBuilder_.getMessage(index);
            }
        }

        /**
         * Replaces the pending attendee at index; on the list path null is rejected and the list
         * is made owned before set is called.
         */
        public Builder setPendingAttendees(
                int index, Attendee value) {
            if (pendingAttendeesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensurePendingAttendeesIsMutable();
                pendingAttendees_.set(index, value);
                onChanged();
            } else {
                pendingAttendeesBuilder_.setMessage(index, value);
            }
            return this;
        }

        public Builder setPendingAttendees(
                int index, Attendee.Builder builderForValue) {
            if (pendingAttendeesBuilder_ == null) {
                ensurePendingAttendeesIsMutable();
                pendingAttendees_.set(index, builderForValue.build());
                onChanged();
            } else {
                pendingAttendeesBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        public Builder addPendingAttendees(
                Attendee value) {
            if (pendingAttendeesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensurePendingAttendeesIsMutable();
                pendingAttendees_.add(value);
                onChanged();
            } else {
                pendingAttendeesBuilder_.addMessage(value);
            }
            return this;
        }

        public Builder addPendingAttendees(
                int index, Attendee value) {
            if (pendingAttendeesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensurePendingAttendeesIsMutable();
                pendingAttendees_.add(index, value);
                onChanged();
            } else {
                pendingAttendeesBuilder_.addMessage(index, value);
            }
            return this;
        }

        public Builder addPendingAttendees(
                Attendee.Builder builderForValue) {
            if (pendingAttendeesBuilder_ == null) {
                ensurePendingAttendeesIsMutable();
                pendingAttendees_.add(builderForValue.build());
                onChanged();
            } else {
                pendingAttendeesBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        public Builder addPendingAttendees(
                int index, Attendee.Builder builderForValue) {
            if (pendingAttendeesBuilder_ == null) {
                ensurePendingAttendeesIsMutable();
                pendingAttendees_.add(index, builderForValue.build());
                onChanged();
            } else {
                pendingAttendeesBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        public Builder addAllPendingAttendees(
                Iterable<? extends Attendee> values) {
            if (pendingAttendeesBuilder_ == null) {
                ensurePendingAttendeesIsMutable();
                AbstractMessageLite.Builder
                        .addAll(
                                values, pendingAttendees_);
                onChanged();
            } else {
                pendingAttendeesBuilder_.addAllMessages(values);
            }
            return this;
        }

        public Builder clearPendingAttendees() {
            if (pendingAttendeesBuilder_ == null) {
                pendingAttendees_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000080);
                onChanged();
            } else {
                pendingAttendeesBuilder_.clear();
            }
            return this;
        }

        /**
         * Removes the pending attendee at index after making the list owned; later elements shift
         * left.
         */
        public Builder removePendingAttendees(
                int index) {
            if (pendingAttendeesBuilder_ == null) {
                ensurePendingAttendeesIsMutable();
                pendingAttendees_.remove(index);
                onChanged();
            } else {
                pendingAttendeesBuilder_.remove(index);
            }
            return this;
        }

        public Attendee.Builder getPendingAttendeesBuilder(
                int index) {
            return getPendingAttendeesFieldBuilder().getBuilder(index);
        }

        @Override
        public AttendeeOrBuilder getPendingAttendeesOrBuilder(
                int index) {
            if (pendingAttendeesBuilder_ == null) {
                return pendingAttendees_.get(index);
            } else {
                return pendingAttendeesBuilder_.getMessageOrBuilder(index);
            }
        }

        @Override
        public
        List<? extends AttendeeOrBuilder>
        getPendingAttendeesOrBuilderList() {
            if (pendingAttendeesBuilder_ != null) {
                return pendingAttendeesBuilder_.getMessageOrBuilderList();
            } else {
                return Collections.unmodifiableList(pendingAttendees_);
            }
        }

        public Attendee.Builder addPendingAttendeesBuilder() {
            return getPendingAttendeesFieldBuilder().addBuilder(
                    Attendee.getDefaultInstance());
        }

        public Attendee.Builder addPendingAttendeesBuilder(
                int index) {
            return getPendingAttendeesFieldBuilder().addBuilder(
                    index, Attendee.getDefaultInstance());
        }

        public List<Attendee.Builder>
        getPendingAttendeesBuilderList() {
            return getPendingAttendeesFieldBuilder().getBuilderList();
        }

        /**
         * Same handover as getAttendeesFieldBuilder, passing bit 0x80 and then setting
         * pendingAttendees_ to null.
         */
        private RepeatedFieldBuilderV3<
                Attendee, Attendee.Builder, AttendeeOrBuilder>
        getPendingAttendeesFieldBuilder() {
            if (pendingAttendeesBuilder_ == null) {
                pendingAttendeesBuilder_ = new RepeatedFieldBuilderV3<
                        Attendee, Attendee.Builder, AttendeeOrBuilder>(
                        pendingAttendees_,
                        ((bitField0_ & 0x00000080) == 0x00000080),
                        getParentForChildren(),
                        isClean());
                pendingAttendees_ = null;
            }
            return pendingAttendeesBuilder_;
        }

        private boolean fromLink_;

        @Override
        public boolean getFromLink() {
            return fromLink_;
        }

        public Builder setFromLink(boolean value) {

            fromLink_ = value;
            onChanged();
            return this;
        }

        public Builder clearFromLink() {

            fromLink_ = false;
            onChanged();
            return this;
        }

        private boolean disableSpeaker_;

        @Override
        public boolean getDisableSpeaker() {
            return disableSpeaker_;
        }

        public Builder setDisableSpeaker(boolean value) {

            disableSpeaker_ = value;
            onChanged();
            return this;
        }

        public Builder clearDisableSpeaker() {

            disableSpeaker_ = false;
            onChanged();
            return this;
        }

        private int capacity_;

        @Override
        public int getCapacity() {
            return capacity_;
        }

        public Builder setCapacity(int value) {

            capacity_ = value;
            onChanged();
            return this;
        }

        public Builder clearCapacity() {

            capacity_ = 0;
            onChanged();
            return this;
        }

        private int speakerCapacity_;

        @Override
        public int getSpeakerCapacity() {
            return speakerCapacity_;
        }

        public Builder setSpeakerCapacity(int value) {

            speakerCapacity_ = value;
            onChanged();
            return this;
        }

        public Builder clearSpeakerCapacity() {

            speakerCapacity_ = 0;
            onChanged();
            return this;
        }

        /**
         * Replaces the whole unknown-field set, using the superclass's proto3 variant.
         */
        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.setUnknownFieldsProto3(unknownFields);
        }

        /**
         * Combines the given set with the unknown fields already held rather than replacing them;
         * mergeFrom(Meeting) relies on this.
         */
        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
    }

    /**
     * One participant entry, used by both attendee lists of Meeting. It holds three int32 ids and
     * a nickname stored as a String or ByteString. Status and role are kept as raw enum numbers,
     * so values outside the two enums survive parsing and re-serialization.
     */
    public static final class Attendee extends
            GeneratedMessageV3 implements
            AttendeeOrBuilder {
        private static final long serialVersionUID = 0L;

        public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
            return DeviceMessageDescriptors.internal_static_im_Meeting_Attendee_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return DeviceMessageDescriptors.internal_static_im_Meeting_Attendee_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            Attendee.class, Builder.class);
        }

        /**
         * Maps the wire numbers 0 to 5 to constants. UNRECOGNIZED (-1) has no wire number;
         * getStatus returns it for any other number held in status_.
         */
        public enum Status
                implements Internal.EnumLite, ProtocolMessageEnum {

            UNKNOWN(0),

            INVITING(1),

            REJECTED(2),

            ACTIVE(3),

            TIMEOUT(4),

            USER_BUSY(5),
            UNRECOGNIZED(-1),
            ;

            public static final int UNKNOWN_VALUE = 0;

            public static final int INVITING_VALUE = 1;

            public static final int REJECTED_VALUE = 2;

            public static final int ACTIVE_VALUE = 3;

            public static final int TIMEOUT_VALUE = 4;

            public static final int USER_BUSY_VALUE = 5;

            /**
             * Throws for UNRECOGNIZED, so passing that constant to setStatus fails; setStatusValue
             * is the way to store an arbitrary number.
             */
            @Override
            public final int getNumber() {
                if (this == UNRECOGNIZED) {
                    throw new IllegalArgumentException(
                            "Can't get the number of an unknown enum value.");
                }
                return value;
            }

            @Deprecated
            public static Status valueOf(int value) {
                return forNumber(value);
            }

            /**
             * Returns null, not UNRECOGNIZED, for numbers outside 0 to 5; getStatus turns that
             * null into UNRECOGNIZED.
             */
            public static Status forNumber(int value) {
                switch (value) {
                    case 0:
                        return UNKNOWN;
                    case 1:
                        return INVITING;
                    case 2:
                        return REJECTED;
                    case 3:
                        return ACTIVE;
                    case 4:
                        return TIMEOUT;
                    case 5:
                        return USER_BUSY;
                    default:
                        return null;
                }
            }

            public static Internal.EnumLiteMap<Status>
            internalGetValueMap() {
                return internalValueMap;
            }

            /**
             * Lets the runtime look constants up by number through forNumber, with the same null
             * for unknown numbers.
             */
            private static final Internal.EnumLiteMap<
                    Status> internalValueMap =
                    new Internal.EnumLiteMap<Status>() {
                        public Status findValueByNumber(int number) {
                            return Status.forNumber(number);
                        }
                    };

            /**
             * Indexes the descriptor's values by ordinal, so the constants must be declared in the
             * same order as in the descriptor.
             */
            @Override
            public final com.google.protobuf.Descriptors.EnumValueDescriptor
            getValueDescriptor() {
                return getDescriptor().getValues().get(ordinal());
            }

            @Override
            public final com.google.protobuf.Descriptors.EnumDescriptor
            getDescriptorForType() {
                return getDescriptor();
            }

            /**
             * Status is the first enum declared in Attendee's descriptor (index 0); Role is at
             * index 1.
             */
            public static final com.google.protobuf.Descriptors.EnumDescriptor
            getDescriptor() {
                return Attendee.getDescriptor().getEnumTypes().get(0);
            }

            /**
             * Cached result of values(), so valueOf(descriptor) does not allocate a new array on
             * each call.
             */
            private static final Status[] VALUES = values();

            /**
             * Rejects a descriptor that belongs to another enum type. An index of -1 maps to
             * UNRECOGNIZED, and any other index selects the constant in declaration order.
             */
            public static Status valueOf(
                    com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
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

            private Status(int value) {
                this.value = value;
            }
        }

        /**
         * SPEAKER has number 0 and is therefore the default, so it is never written by writeTo;
         * LISTENER is 1.
         */
        public enum Role
                implements Internal.EnumLite, ProtocolMessageEnum {

            SPEAKER(0),

            LISTENER(1),
            UNRECOGNIZED(-1),
            ;

            public static final int SPEAKER_VALUE = 0;

            public static final int LISTENER_VALUE = 1;

            @Override
            public final int getNumber() {
                if (this == UNRECOGNIZED) {
                    throw new IllegalArgumentException(
                            "Can't get the number of an unknown enum value.");
                }
                return value;
            }

            @Deprecated
            public static Role valueOf(int value) {
                return forNumber(value);
            }

            /**
             * Example: 1 gives LISTENER and 2 gives null, which getRole reports as UNRECOGNIZED.
             */
            public static Role forNumber(int value) {
                switch (value) {
                    case 0:
                        return SPEAKER;
                    case 1:
                        return LISTENER;
                    default:
                        return null;
                }
            }

            public static Internal.EnumLiteMap<Role>
            internalGetValueMap() {
                return internalValueMap;
            }

            private static final Internal.EnumLiteMap<
                    Role> internalValueMap =
                    new Internal.EnumLiteMap<Role>() {
                        public Role findValueByNumber(int number) {
                            return Role.forNumber(number);
                        }
                    };

            @Override
            public final com.google.protobuf.Descriptors.EnumValueDescriptor
            getValueDescriptor() {
                return getDescriptor().getValues().get(ordinal());
            }

            @Override
            public final com.google.protobuf.Descriptors.EnumDescriptor
            getDescriptorForType() {
                return getDescriptor();
            }

            public static final com.google.protobuf.Descriptors.EnumDescriptor
            getDescriptor() {
                return Attendee.getDescriptor().getEnumTypes().get(1);
            }

            private static final Role[] VALUES = values();

            public static Role valueOf(
                    com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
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

            private Role(int value) {
                this.value = value;
            }
        }

        public static final int USER_ID_FIELD_NUMBER = 1;
        private int userId_;

        public static final int STATUS_FIELD_NUMBER = 2;
        /**
         * Raw enum number, possibly outside the declared constants. Keeping it as an int means
         * parsing an unknown value and writing it back preserves the number.
         */
        private int status_;

        public static final int INVITER_FIELD_NUMBER = 3;
        private int inviter_;

        public static final int ACTIVE_DEVICE_ID_FIELD_NUMBER = 4;
        private int activeDeviceId_;

        public static final int USER_NICK_FIELD_NUMBER = 5;
        /**
         * Holds a String or ByteString and is cached in whichever form was last requested, like
         * Meeting's string fields.
         */
        private volatile Object userNick_;

        public static final int ROLE_FIELD_NUMBER = 6;
        private int role_;

        @Override
        public int getUserId() {
            return userId_;
        }

        @Override
        public int getStatusValue() {
            return status_;
        }

        /**
         * Example: status_ = 4 gives TIMEOUT. For status_ = 9, valueOf returns null and this
         * getter returns UNRECOGNIZED, while getStatusValue still returns 9.
         */
        @Override
        public Status getStatus() {
            Status result = Status.valueOf(status_);
            return result == null ? Status.UNRECOGNIZED : result;
        }

        @Override
        public int getInviter() {
            return inviter_;
        }

        @Override
        public int getActiveDeviceId() {
            return activeDeviceId_;
        }

        @Override
        public String getUserNick() {
            Object ref = userNick_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                userNick_ = s;
                return s;
            }
        }

        @Override
        public ByteString
        getUserNickBytes() {
            Object ref = userNick_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                userNick_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        @Override
        public int getRoleValue() {
            return role_;
        }

        /**
         * Same mapping as getStatus: a number other than 0 or 1 yields UNRECOGNIZED, while
         * getRoleValue keeps the raw value.
         */
        @Override
        public Role getRole() {
            Role result = Role.valueOf(role_);
            return result == null ? Role.UNRECOGNIZED : result;
        }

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
         * Skips defaults as Meeting.writeTo does; the enums are compared with the numbers of
         * UNKNOWN and SPEAKER, both 0. Example: userId 7, status ACTIVE and role LISTENER write
         * tag 8 then 7, tag 16 then 3, and tag 48 then 1, six bytes in all.
         */
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            if (userId_ != 0) {
                output.writeInt32(1, userId_);
            }
            if (status_ != Status.UNKNOWN.getNumber()) {
                output.writeEnum(2, status_);
            }
            if (inviter_ != 0) {
                output.writeInt32(3, inviter_);
            }
            if (activeDeviceId_ != 0) {
                output.writeInt32(4, activeDeviceId_);
            }
            if (!
                    getUserNickBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 5, userNick_);
            }
            if (role_ != Role.SPEAKER.getNumber()) {
                output.writeEnum(6, role_);
            }
            unknownFields.writeTo(output);
        }

        /**
         * Must count exactly what writeTo emits; for the example above it returns 6.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) return size;

            size = 0;
            if (userId_ != 0) {
                size += CodedOutputStream
                        .computeInt32Size(1, userId_);
            }
            if (status_ != Status.UNKNOWN.getNumber()) {
                size += CodedOutputStream
                        .computeEnumSize(2, status_);
            }
            if (inviter_ != 0) {
                size += CodedOutputStream
                        .computeInt32Size(3, inviter_);
            }
            if (activeDeviceId_ != 0) {
                size += CodedOutputStream
                        .computeInt32Size(4, activeDeviceId_);
            }
            if (!
                    getUserNickBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(5, userNick_);
            }
            if (role_ != Role.SPEAKER.getNumber()) {
                size += CodedOutputStream
                        .computeEnumSize(6, role_);
            }
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
        }

        /**
         * Compares the enums as raw ints, so two different unrecognized numbers are unequal even
         * though both getters return UNRECOGNIZED.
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

            return ((((((((getUserId()
                    == other.getUserId())) && (status_
                    == other.status_)) && (getInviter()
                    == other.getInviter())) && (getActiveDeviceId()
                    == other.getActiveDeviceId())) && (getUserNick()
                    .equals(other.getUserNick()))) && (role_
                    == other.role_)) && unknownFields.equals(other.unknownFields)) ? true : false;
        }

        /**
         * Mixes in status_ and role_ as raw numbers, which matches the raw comparison in equals.
         */
        @Override
        public int hashCode() {
            int size = memoizedHashCode;
            if (size != 0) {
                return size;
            }
            size = 41;
            size = (19 * size) + getDescriptor().hashCode();
            size = (37 * size) + USER_ID_FIELD_NUMBER;
            size = (53 * size) + getUserId();
            size = (37 * size) + STATUS_FIELD_NUMBER;
            size = (53 * size) + status_;
            size = (37 * size) + INVITER_FIELD_NUMBER;
            size = (53 * size) + getInviter();
            size = (37 * size) + ACTIVE_DEVICE_ID_FIELD_NUMBER;
            size = (53 * size) + getActiveDeviceId();
            size = (37 * size) + USER_NICK_FIELD_NUMBER;
            size = (53 * size) + getUserNick().hashCode();
            size = (37 * size) + ROLE_FIELD_NUMBER;
            size = (53 * size) + role_;
            size = (29 * size) + unknownFields.hashCode();
            memoizedHashCode = size;
            return size;
        }

        /**
         * Each overload delegates to PARSER, which runs the private stream constructor, the same
         * pattern as Meeting.parseFrom.
         */
        public static Attendee parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Attendee parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Attendee parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Attendee parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Attendee parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Attendee parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Attendee parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }

        public static Attendee parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        /**
         * Reads one length-prefixed Attendee from the stream and returns null when the stream is
         * already at its end.
         */
        public static Attendee parseDelimitedFrom(InputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input);
        }

        public static Attendee parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static Attendee parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }

        public static Attendee parseFrom(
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
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(Attendee prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        @Override
        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE
                    ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        protected Builder newBuilderForType(
                BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        /**
         * Holds direct copies of all six fields. Attendee has no nested or repeated fields, so
         * this builder needs no ownership bits or field builders.
         */
        public static final class Builder extends
                GeneratedMessageV3.Builder<Builder> implements
                AttendeeOrBuilder {
            public static final com.google.protobuf.Descriptors.Descriptor
            getDescriptor() {
                return DeviceMessageDescriptors.internal_static_im_Meeting_Attendee_descriptor;
            }

            @Override
            protected FieldAccessorTable
            internalGetFieldAccessorTable() {
                return DeviceMessageDescriptors.internal_static_im_Meeting_Attendee_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                Attendee.class, Builder.class);
            }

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

            /**
             * Resets to the default instance's values: zeros and an empty nickname, which means
             * status UNKNOWN and role SPEAKER.
             */
            @Override
            public Builder clear() {
                super.clear();
                userId_ = 0;

                status_ = 0;

                inviter_ = 0;

                activeDeviceId_ = 0;

                userNick_ = "";

                role_ = 0;

                return this;
            }

            @Override
            public com.google.protobuf.Descriptors.Descriptor
            getDescriptorForType() {
                return DeviceMessageDescriptors.internal_static_im_Meeting_Attendee_descriptor;
            }

            @Override
            public Attendee getDefaultInstanceForType() {
                return Attendee.getDefaultInstance();
            }

            @Override
            public Attendee build() {
                Attendee result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies the fields directly; with no lists to freeze, the builder stays independent
             * of the built message.
             */
            @Override
            public Attendee buildPartial() {
                Attendee result = new Attendee(this);
                result.userId_ = userId_;
                result.status_ = status_;
                result.inviter_ = inviter_;
                result.activeDeviceId_ = activeDeviceId_;
                result.userNick_ = userNick_;
                result.role_ = role_;
                onBuilt();
                return result;
            }

            @Override
            public Builder clone() {
                return super.clone();
            }

            @Override
            public Builder setField(
                    com.google.protobuf.Descriptors.FieldDescriptor field,
                    Object value) {
                return super.setField(field, value);
            }

            @Override
            public Builder clearField(
                    com.google.protobuf.Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            @Override
            public Builder clearOneof(
                    com.google.protobuf.Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            @Override
            public Builder setRepeatedField(
                    com.google.protobuf.Descriptors.FieldDescriptor field,
                    int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            @Override
            public Builder addRepeatedField(
                    com.google.protobuf.Descriptors.FieldDescriptor field,
                    Object value) {
                return super.addRepeatedField(field, value);
            }

            @Override
            public Builder mergeFrom(com.google.protobuf.Message other) {
                if (other instanceof Attendee) {
                    return mergeFrom((Attendee) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Non-default fields in other overwrite this builder's values. Status and role are
             * tested on the raw number, so an unrecognized value in other is copied too. Example:
             * merging userId 0 and status 3 onto userId 5 and status 1 gives userId 5 and status
             * 3.
             */
            public Builder mergeFrom(Attendee other) {
                if (other == Attendee.getDefaultInstance()) return this;
                if (other.getUserId() != 0) {
                    setUserId(other.getUserId());
                }
                if (other.status_ != 0) {
                    setStatusValue(other.getStatusValue());
                }
                if (other.getInviter() != 0) {
                    setInviter(other.getInviter());
                }
                if (other.getActiveDeviceId() != 0) {
                    setActiveDeviceId(other.getActiveDeviceId());
                }
                if (!other.getUserNick().isEmpty()) {
                    userNick_ = other.userNick_;
                    onChanged();
                }
                if (other.role_ != 0) {
                    setRoleValue(other.getRoleValue());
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
             * Merges a fully or partly parsed Attendee; on failure the fields read before the
             * error are merged before the exception propagates.
             */
            @Override
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                Attendee parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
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

            private int userId_;

            @Override
            public int getUserId() {
                return userId_;
            }

            public Builder setUserId(int value) {

                userId_ = value;
                onChanged();
                return this;
            }

            public Builder clearUserId() {

                userId_ = 0;
                onChanged();
                return this;
            }

            private int status_ = 0;

            @Override
            public int getStatusValue() {
                return status_;
            }

            /**
             * Stores any int without checking it against Status, which is how unrecognized numbers
             * are preserved.
             */
            public Builder setStatusValue(int value) {
                status_ = value;
                onChanged();
                return this;
            }

            @Override
            public Status getStatus() {
                Status result = Status.valueOf(status_);
                return result == null ? Status.UNRECOGNIZED : result;
            }

            /**
             * Stores the constant's number. UNRECOGNIZED throws IllegalArgumentException from
             * getNumber before anything is stored.
             */
            public Builder setStatus(Status value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                status_ = value.getNumber();
                onChanged();
                return this;
            }

            /**
             * 0 corresponds to UNKNOWN, the default omitted on the wire.
             */
            public Builder clearStatus() {

                status_ = 0;
                onChanged();
                return this;
            }

            private int inviter_;

            @Override
            public int getInviter() {
                return inviter_;
            }

            public Builder setInviter(int value) {

                inviter_ = value;
                onChanged();
                return this;
            }

            public Builder clearInviter() {

                inviter_ = 0;
                onChanged();
                return this;
            }

            private int activeDeviceId_;

            @Override
            public int getActiveDeviceId() {
                return activeDeviceId_;
            }

            public Builder setActiveDeviceId(int value) {

                activeDeviceId_ = value;
                onChanged();
                return this;
            }

            public Builder clearActiveDeviceId() {

                activeDeviceId_ = 0;
                onChanged();
                return this;
            }

            private Object userNick_ = "";

            @Override
            public String getUserNick() {
                Object ref = userNick_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    userNick_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            @Override
            public ByteString
            getUserNickBytes() {
                Object ref = userNick_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8((String) ref);
                    userNick_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public Builder setUserNick(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                userNick_ = value;
                onChanged();
                return this;
            }

            public Builder clearUserNick() {

                userNick_ = getDefaultInstance().getUserNick();
                onChanged();
                return this;
            }

            public Builder setUserNickBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                AbstractMessageLite.checkByteStringIsUtf8(value);

                userNick_ = value;
                onChanged();
                return this;
            }

            private int role_ = 0;

            @Override
            public int getRoleValue() {
                return role_;
            }

            /**
             * Stores any int unchecked; getRole reports values other than 0 and 1 as UNRECOGNIZED.
             */
            public Builder setRoleValue(int value) {
                role_ = value;
                onChanged();
                return this;
            }

            @Override
            public Role getRole() {
                Role result = Role.valueOf(role_);
                return result == null ? Role.UNRECOGNIZED : result;
            }

            /**
             * Null is rejected, and UNRECOGNIZED throws from getNumber before role_ changes.
             */
            public Builder setRole(Role value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                role_ = value.getNumber();
                onChanged();
                return this;
            }

            /**
             * 0 corresponds to SPEAKER.
             */
            public Builder clearRole() {

                role_ = 0;
                onChanged();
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
         * Created once in the static initializer with all fields at default. newBuilder, the
         * identity check in mergeFrom and getDefaultInstanceForType all use this one object.
         */
        private static final Attendee DEFAULT_INSTANCE;

        static {
            DEFAULT_INSTANCE = new Attendee();
        }

        public static Attendee getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Every parse path for Attendee ends here; parsePartialFrom runs the private stream
         * constructor.
         */
        private static final Parser<Attendee>
                PARSER = new AbstractParser<Attendee>() {
            @Override
            public Attendee parsePartialFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new Attendee(input, extensionRegistry);
            }
        };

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

        private Attendee(
                com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        /**
         * Sets the defaults used by DEFAULT_INSTANCE, and by the parsing constructor before it
         * reads any tag.
         */
        private Attendee() {
            userId_ = 0;
            status_ = 0;
            inviter_ = 0;
            activeDeviceId_ = 0;
            userNick_ = "";
            role_ = 0;
        }

        @Override
        public final UnknownFieldSet
        getUnknownFields() {
            return this.unknownFields;
        }

        /**
         * Reads tags until readTag returns 0 at the end of input. A known tag is the field number
         * times 8 plus the wire type; for example, 42 = 5 * 8 + 2 marks the length-delimited
         * nickname. Any other tag, including a known field sent with an unexpected wire type, goes
         * to unknownFields, and a repeated scalar tag overwrites the earlier value, so the last
         * occurrence wins.
         */
        private Attendee(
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
                            // parseUnknownFieldProto3 returns false on an end-group tag, which
                            // ends this message's loop.
                            if (!parseUnknownFieldProto3(
                                    input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        case 8: {
                            userId_ = input.readInt32();
                            break;
                        }
                        case 16: {
                            // readEnum returns the raw number, and it is stored without checking
                            // it against Status.
                            int rawValue = input.readEnum();

                            status_ = rawValue;
                            break;
                        }
                        case 24: {
                            inviter_ = input.readInt32();
                            break;
                        }
                        case 32: {
                            activeDeviceId_ = input.readInt32();
                            break;
                        }
                        case 42: {
                            // readStringRequireUtf8 rejects invalid UTF-8 at this point, so the
                            // nickname always holds valid text when read from the wire.
                            String s = input.readStringRequireUtf8();

                            userNick_ = s;
                            break;
                        }
                        case 48: {
                            int rawValue = input.readEnum();

                            role_ = rawValue;
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Attaches this partly filled instance to the exception, so Builder.mergeFrom can
                // keep what was read.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e).setUnfinishedMessage(this);
            } finally {
                // Runs on success and on failure, so even a partial message has its unknown fields
                // set.
                this.unknownFields =
                        unknownFields.build();
                makeExtensionsImmutable();
            }
        }
    }

    /**
     * Read interface shared by Attendee and Attendee.Builder, which lets getAttendeesOrBuilder
     * return either a built element or a live nested builder.
     */
    public interface AttendeeOrBuilder extends
            com.google.protobuf.MessageOrBuilder {

        int getActiveDeviceId();

        int getInviter();

        Attendee.Role getRole();

        int getRoleValue();

        Attendee.Status getStatus();

        int getStatusValue();

        int getUserId();

        String getUserNick();

        ByteString getUserNickBytes();
    }

    /**
     * Used by buildPartial, which fills in the fields right after this call.
     */
    private Meeting(
            com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Defaults for DEFAULT_INSTANCE and the starting state for parsing; fields absent from the
     * input keep these values.
     */
    private Meeting() {
        meetingId_ = "";
        dialogId_ = "";
        messageId_ = 0;
        attendees_ = Collections.emptyList();
        lastUpdated_ = 0L;
        name_ = "";
        private_ = false;
        pendingAttendees_ = Collections.emptyList();
        fromLink_ = false;
        disableSpeaker_ = false;
        capacity_ = 0;
        speakerCapacity_ = 0;
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Reads tags until the end of input. Each tag is the field number times 8 plus the wire type:
     * 10 is field 1 as a length-delimited string, 24 is field 3 as a varint, and 34 is field 4 as
     * an embedded message. Strings and scalars keep the last value seen, and repeated messages are
     * appended in arrival order even when interleaved with other fields.
     */
    private Meeting(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Local flags recording that a fresh ArrayList has replaced the shared empty list, 0x08
        // for attendees and 0x80 for pending attendees. Each list is allocated only once and
        // wrapped read-only only if it was allocated.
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
                    default: {
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 10: {
                        String s = input.readStringRequireUtf8();

                        meetingId_ = s;
                        break;
                    }
                    case 18: {
                        String s = input.readStringRequireUtf8();

                        dialogId_ = s;
                        break;
                    }
                    case 24: {

                        messageId_ = input.readInt32();
                        break;
                    }
                    case 34: {
                        // The first attendee tag replaces the shared empty list set by this() with
                        // a new ArrayList; later tags reuse it.
                        if (!((mutable_bitField0_ & 0x00000008) == 0x00000008)) {
                            attendees_ = new ArrayList<Attendee>();
                            mutable_bitField0_ |= 0x00000008;
                        }
                        // readMessage reads one length-delimited Attendee with that type's own
                        // parser and the same registry, and respects the length prefix.
                        attendees_.add(
                                input.readMessage(Attendee.parser(), extensionRegistry));
                        break;
                    }
                    // Tag 48 is field 6 as a varint. Field 5 has no case, so its tags go to the
                    // default branch.
                    case 48: {

                        lastUpdated_ = input.readInt64();
                        break;
                    }
                    case 58: {
                        String s = input.readStringRequireUtf8();

                        name_ = s;
                        break;
                    }
                    case 64: {

                        private_ = input.readBool();
                        break;
                    }
                    case 74: {
                        if (!((mutable_bitField0_ & 0x00000080) == 0x00000080)) {
                            pendingAttendees_ = new ArrayList<Attendee>();
                            mutable_bitField0_ |= 0x00000080;
                        }
                        pendingAttendees_.add(
                                input.readMessage(Attendee.parser(), extensionRegistry));
                        break;
                    }
                    case 80: {

                        fromLink_ = input.readBool();
                        break;
                    }
                    case 88: {

                        disableSpeaker_ = input.readBool();
                        break;
                    }
                    case 96: {

                        capacity_ = input.readInt32();
                        break;
                    }
                    case 104: {

                        speakerCapacity_ = input.readInt32();
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // Done in finally so the lists are read-only even in the partial message carried by an
            // exception.
            if (((mutable_bitField0_ & 0x00000008) == 0x00000008)) {
                attendees_ = Collections.unmodifiableList(attendees_);
            }
            if (((mutable_bitField0_ & 0x00000080) == 0x00000080)) {
                pendingAttendees_ = Collections.unmodifiableList(pendingAttendees_);
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    /**
     * Single all-default Meeting; toBuilder and mergeFrom compare against it by identity to skip
     * needless work.
     */
    private static final Meeting DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new Meeting();
    }

    public static Meeting getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared by every parseFrom variant and by Builder.mergeFrom; each parse creates a new Meeting
     * through the stream constructor.
     */
    private static final Parser<Meeting>
            PARSER = new AbstractParser<Meeting>() {
        @Override
        public Meeting parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new Meeting(input, extensionRegistry);
        }
    };

    /**
     * Public access to the same parser instance, for use with APIs that take a Parser.
     */
    public static Parser<Meeting> parser() {
        return PARSER;
    }

    @Override
    public Parser<Meeting> getParserForType() {
        return PARSER;
    }

    @Override
    public Meeting getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }
}
