/*
 * Defines a user record that is read from and written to the protocol buffer wire format, plus a
 * mutable Builder used to create and edit such records. Parsing runs through the private streaming
 * constructor, which PARSER and every static parseFrom method reach; it sets one field per
 * recognised tag and keeps any other tag in unknownFields so that it survives re-serialization.
 * Serialization is split between getSerializedSize and writeTo, which apply the same skip rules,
 * so a field left at zero, empty, false or null is neither counted nor written. The Builder holds
 * each nested message either as a plain value or inside a lazily created field builder, and
 * buildPartial copies whichever one is active into a new User. The nested Type enum maps wire
 * number 0 to NORMAL and 1 to BOT, and reports any other stored number as UNRECOGNIZED.
 */
package im;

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
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class User extends
        GeneratedMessageV3 implements
        UserOrBuilder {
    /**
     * Shared instance with every field at its default; it is created in the static block and
     * returned by getDefaultInstance and getDefaultInstanceForType.
     */
    private static final User DEFAULT_INSTANCE;
    /**
     * Wire field numbers. Each parser tag below is the field number shifted left three bits, OR
     * the wire type: userId (1, varint) gives 8, and name (2, length-delimited) gives 18.
     */
    public static final int BIO_FIELD_NUMBER = 10;
    public static final int CERTIFIED_FIELD_NUMBER = 9;
    public static final int COMMANDS_FIELD_NUMBER = 13;
    public static final int DELETED_FIELD_NUMBER = 6;
    public static final int FOCUS_UNTIL_FIELD_NUMBER = 15;
    public static final int IM_ID_FIELD_NUMBER = 4;
    public static final int NAME_FIELD_NUMBER = 2;
    public static final int PHOTO_FIELD_NUMBER = 3;
    public static final int PHOTO_SET_FIELD_NUMBER = 7;
    public static final int REAL_USER_ID_FIELD_NUMBER = 12;
    public static final int STATUS_FIELD_NUMBER = 11;
    public static final int SUSPICIOUS_UNTIL_FIELD_NUMBER = 14;
    public static final int TYPE_FIELD_NUMBER = 8;
    public static final int UPDATE_TIME_FIELD_NUMBER = 5;
    public static final int USER_ID_FIELD_NUMBER = 1;
    private static final long serialVersionUID = 0;

    static {
        DEFAULT_INSTANCE = new User();
    }

    /**
     * Every parse creates a fresh User through the streaming constructor. parsePartialFrom itself
     * does not check initialization; the public parseFrom helpers of the library parser do that
     * afterwards.
     */
    private static final Parser<User> PARSER = new AbstractParser<User>() {
        public User parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new User(input, extensionRegistry);
        }
    };

    /**
     * Cache for isInitialized: -1 means not yet checked and 1 means initialized.
     */
    private byte memoizedIsInitialized = -1;
    private int userId_;
    /**
     * Holds either a String or a UTF-8 ByteString. The getters swap the representation on demand
     * and cache it, and volatile makes a swap made by one thread visible to others.
     */
    private volatile Object name_;
    private volatile Object imId_;
    private long updateTime_;
    private boolean deleted_;
    /**
     * Raw enum number as read or set, not a Type. Numbers other than 0 and 1 are kept as they are
     * so that they round-trip through serialization.
     */
    private int type_;
    private boolean certified_;
    /**
     * Arbitrary bytes. Unlike name and imId, no UTF-8 check is applied when parsing or setting.
     */
    private ByteString bio_;
    private int realUserId_;
    private long suspiciousUntil_;
    private long focusUntil_;
    /**
     * Nested message fields use null to mean absent. Their getters substitute the default
     * instance, so only the has methods can tell absent from empty.
     */
    private BotCommands commands_;
    private UserStatus status_;
    private PhotoSet photoSet_;
    private Photo photo_;

    /**
     * Used only by Builder.buildPartial, which copies the field values in after this returns. The
     * base constructor takes the unknown fields from the builder.
     */
    private User(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Sets proto3 defaults. The nested message fields stay null, meaning absent.
     */
    private User() {
        this.userId_ = 0;
        this.name_ = "";
        this.imId_ = "";
        this.updateTime_ = 0;
        this.deleted_ = false;
        this.type_ = 0;
        this.certified_ = false;
        this.bio_ = ByteString.EMPTY;
        this.realUserId_ = 0;
        this.suspiciousUntil_ = 0;
        this.focusUntil_ = 0;
    }

    /**
     * Reads fields from the stream until the end of input or an end-group tag. Parsing into this
     * under construction lets a failure attach the partly filled message to the exception.
     */
    private User(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        // A null registry is rejected before any bytes are consumed.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        boolean done = false;
        while (!done) {
            try {
                try {
                    // readTag returns 0 at the end of the input, which ends the loop in the case
                    // below.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 8:
                            this.userId_ = input.readInt32();
                            break;
                        case 18:
                            // Rejects bytes that are not valid UTF-8 with
                            // InvalidProtocolBufferException; imId at tag 34 gets the same check.
                            this.name_ = input.readStringRequireUtf8();
                            break;
                        case 26:
                            // Tag 26 is field 3, length-delimited. If the field already appeared
                            // earlier in the stream, the old value is turned into a builder so
                            // that the new occurrence can be merged into it instead of replacing
                            // it.
                            Photo.Builder photo;
                            photo = null;
                            if (this.photo_ != null) {
                                photo = this.photo_.toBuilder();
                            }
                            // Reads one length-prefixed sub-message; the length prefix bounds how
                            // much of the stream it consumes.
                            this.photo_ = (Photo) input.readMessage(Photo.parser(), extensionRegistry);
                            // Second or later occurrence: the new message is merged field by field
                            // over the earlier one, so later non-default scalars win and nested
                            // messages combine. The same pattern is used for tags 58, 90 and 106.
                            if (photo != null) {
                                photo.mergeFrom(this.photo_);
                                this.photo_ = photo.buildPartial();
                                break;
                            }
                            break;
                        case 34:
                            this.imId_ = input.readStringRequireUtf8();
                            break;
                        case 40:
                            this.updateTime_ = input.readInt64();
                            break;
                        case 48:
                            this.deleted_ = input.readBool();
                            break;
                        case 58:
                            PhotoSet.Builder photoSet;
                            photoSet = null;
                            if (this.photoSet_ != null) {
                                photoSet = this.photoSet_.toBuilder();
                            }
                            this.photoSet_ = (PhotoSet) input.readMessage(PhotoSet.parser(), extensionRegistry);
                            if (photoSet != null) {
                                photoSet.mergeFrom(this.photoSet_);
                                this.photoSet_ = photoSet.buildPartial();
                                break;
                            }
                            break;
                        case 64:
                            // readEnum returns the raw number without checking it; for example, a
                            // wire value of 5 is stored as 5 and getType later reports
                            // UNRECOGNIZED.
                            this.type_ = input.readEnum();
                            break;
                        case 72:
                            this.certified_ = input.readBool();
                            break;
                        case 82:
                            this.bio_ = input.readBytes();
                            break;
                        case 90:
                            UserStatus.Builder status;
                            status = null;
                            if (this.status_ != null) {
                                status = this.status_.toBuilder();
                            }
                            this.status_ = (UserStatus) input.readMessage(UserStatus.parser(), extensionRegistry);
                            if (status != null) {
                                status.mergeFrom(this.status_);
                                this.status_ = status.buildPartial();
                                break;
                            }
                            break;
                        case 96:
                            this.realUserId_ = input.readInt32();
                            break;
                        case 106:
                            BotCommands.Builder commands;
                            commands = null;
                            if (this.commands_ != null) {
                                commands = this.commands_.toBuilder();
                            }
                            this.commands_ = (BotCommands) input.readMessage(BotCommands.parser(), extensionRegistry);
                            if (commands != null) {
                                commands.mergeFrom(this.commands_);
                                this.commands_ = commands.buildPartial();
                                break;
                            }
                            break;
                        // Tag 112 is field 14 and tag 120 is field 15, both varint-encoded 64-bit
                        // values.
                        case 112:
                            this.suspiciousUntil_ = input.readInt64();
                            break;
                        case 120:
                            this.focusUntil_ = input.readInt64();
                            break;
                        default:
                            // Any other tag is kept in unknownFields. The call returns false for
                            // an end-group tag, which ends the loop instead of skipping data.
                            if (parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                                break;
                            }
                            done = true;
                            break;
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Attaches the partly parsed message so that callers such as Builder.mergeFrom
                    // can still use what was read.
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e2) {
                    // Plain I/O failures are wrapped so that every failure carries the unfinished
                    // message.
                    throw new InvalidProtocolBufferException(e2).setUnfinishedMessage(this);
                }
            } catch (Throwable th) {
                // Even on failure, unknown fields are frozen and extensions made immutable, so the
                // unfinished message attached to the exception is in a usable state.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
                throw th;
            }
        }
        // On success, collected unknown fields become part of the message and are written back by
        // writeTo.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
    }

    /**
     * Descriptor for reflection-based access, taken from the shared descriptor holder class.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return DeviceMessageDescriptors.internal_static_im_User_descriptor;
    }

    /**
     * Reflection table that maps descriptors to the accessors of User and Builder; it is
     * initialized on first use.
     */
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return DeviceMessageDescriptors.internal_static_im_User_fieldAccessorTable.ensureFieldAccessorsInitialized(User.class, Builder.class);
    }

    /**
     * The byte-based parseFrom overloads delegate to PARSER, whose library implementation also
     * checks initialization after parsing and reports malformed data as
     * InvalidProtocolBufferException.
     */
    public static User parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (User) PARSER.parseFrom(data);
    }

    public static User parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (User) PARSER.parseFrom(data, extensionRegistry);
    }

    public static User parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (User) PARSER.parseFrom(data);
    }

    public static User parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (User) PARSER.parseFrom(data, extensionRegistry);
    }

    public static User parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (User) PARSER.parseFrom(data);
    }

    public static User parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (User) PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Stream-based variants let plain IOExceptions from the stream pass through rather than
     * wrapping them.
     */
    public static User parseFrom(InputStream input) throws IOException {
        return (User) GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static User parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (User) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first and then exactly that many bytes, so several messages can
     * be read back to back from one stream.
     */
    public static User parseDelimitedFrom(InputStream input) throws IOException {
        return (User) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static User parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (User) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static User parseFrom(CodedInputStream input) throws IOException {
        return (User) GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static User parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (User) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Shared read-only instance. Comparing against it by identity is how toBuilder and
     * Builder.mergeFrom skip work.
     */
    public static User getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        // Because this is the default instance, toBuilder returns an empty Builder without merging
        // anything.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(User prototype) {
        // Starts empty and then merges the prototype, so its non-default fields and its unknown
        // fields are copied in.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static Parser<User> parser() {
        return PARSER;
    }

    /**
     * A builder created with a parent reports its changes up to that parent, which is how nested
     * builders invalidate enclosing ones.
     */
    protected Builder newBuilderForType(BuilderParent parent) {
        return new Builder(parent);
    }

    /**
     * Value equality over all fields, including unknown fields.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof User)) {
            // For another message type, falls back to the base class comparison.
            return super.equals(obj);
        }
        User other = (User) obj;
        // Nested messages are compared on presence first, so a message with photo unset is not
        // equal to one where photo is set to the empty default instance, even though getPhoto
        // returns equal values.
        boolean result = getUserId() == other.getUserId()
                && getName().equals(other.getName())
                && hasPhoto() == other.hasPhoto();
        if (hasPhoto()) {
            result = result && getPhoto().equals(other.getPhoto());
        }
        result = result && getImId().equals(other.getImId())
                && getUpdateTime() == other.getUpdateTime()
                && getDeleted() == other.getDeleted()
                && hasPhotoSet() == other.hasPhotoSet();
        if (hasPhotoSet()) {
            result = result && getPhotoSet().equals(other.getPhotoSet());
        }
        // Compares the raw type numbers, so two different unrecognised numbers such as 5 and 7
        // count as different even though both read as UNRECOGNIZED.
        result = result && this.type_ == other.type_
                && getCertified() == other.getCertified()
                && getBio().equals(other.getBio())
                && hasStatus() == other.hasStatus();
        if (hasStatus()) {
            result = result && getStatus().equals(other.getStatus());
        }
        result = result && getRealUserId() == other.getRealUserId()
                && hasCommands() == other.hasCommands();
        if (hasCommands()) {
            result = result && getCommands().equals(other.getCommands());
        }
        // Unknown fields take part, so two messages parsed from inputs that differ only in
        // unrecognised fields are unequal.
        result = result && getSuspiciousUntil() == other.getSuspiciousUntil()
                && getFocusUntil() == other.getFocusUntil()
                && this.unknownFields.equals(other.unknownFields);
        return result;
    }

    public ByteString getBio() {
        return this.bio_;
    }

    public boolean getCertified() {
        return this.certified_;
    }

    public BotCommands getCommands() {
        // Never returns null; when the field is absent it returns the default instance, so use
        // hasCommands to test presence.
        return this.commands_ == null ? BotCommands.getDefaultInstance() : this.commands_;
    }

    public BotCommandsOrBuilder getCommandsOrBuilder() {
        return getCommands();
    }

    public boolean getDeleted() {
        return this.deleted_;
    }

    public User getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public long getFocusUntil() {
        return this.focusUntil_;
    }

    /**
     * Decodes the ByteString form once, then caches the String in imId_ so later calls skip the
     * decoding.
     */
    public String getImId() {
        Object ref = this.imId_;
        if (ref instanceof String) {
            return (String) ref;
        }
        String s = ((ByteString) ref).toStringUtf8();
        this.imId_ = s;
        return s;
    }

    /**
     * Reverse of getImId: encodes to UTF-8 once and caches the ByteString form, replacing the
     * String in imId_.
     */
    public ByteString getImIdBytes() {
        Object ref = this.imId_;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString b = ByteString.copyFromUtf8((String) ref);
        this.imId_ = b;
        return b;
    }

    public String getName() {
        Object ref = this.name_;
        if (ref instanceof String) {
            return (String) ref;
        }
        String s = ((ByteString) ref).toStringUtf8();
        this.name_ = s;
        return s;
    }

    public ByteString getNameBytes() {
        Object ref = this.name_;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString b = ByteString.copyFromUtf8((String) ref);
        this.name_ = b;
        return b;
    }

    public Parser<User> getParserForType() {
        return PARSER;
    }

    @Deprecated
    public Photo getPhoto() {
        return this.photo_ == null ? Photo.getDefaultInstance() : this.photo_;
    }

    @Deprecated
    public PhotoOrBuilder getPhotoOrBuilder() {
        return getPhoto();
    }

    public PhotoSet getPhotoSet() {
        return this.photoSet_ == null ? PhotoSet.getDefaultInstance() : this.photoSet_;
    }

    public PhotoSetOrBuilder getPhotoSetOrBuilder() {
        return getPhotoSet();
    }

    public int getRealUserId() {
        return this.realUserId_;
    }

    /**
     * Computes the encoded size once and caches it in memoizedSize, where -1 means not yet
     * computed. The cache stays valid because nothing changes a built User's field values.
     * Example: userId 150 and name "ab" with nothing else give 3 bytes for field 1 (1 tag byte
     * plus a 2-byte varint) and 4 for field 2 (tag, length 2, two bytes), 7 in total.
     */
    public int getSerializedSize() {
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (this.userId_ != 0) {
            // This is the first term, so it is assigned instead of added.
            size = 0 + CodedOutputStream.computeInt32Size(1, this.userId_);
        }
        // getNameBytes also switches name_ to its ByteString form, so the size here and the bytes
        // written by writeTo come from the same encoding.
        if (!getNameBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(2, this.name_);
        }
        if (this.photo_ != null) {
            size += CodedOutputStream.computeMessageSize(3, getPhoto());
        }
        if (!getImIdBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(4, this.imId_);
        }
        if (this.updateTime_ != 0) {
            size += CodedOutputStream.computeInt64Size(5, this.updateTime_);
        }
        if (this.deleted_) {
            size += CodedOutputStream.computeBoolSize(6, this.deleted_);
        }
        if (this.photoSet_ != null) {
            size += CodedOutputStream.computeMessageSize(7, getPhotoSet());
        }
        // NORMAL is number 0, the proto3 default, so it is skipped; any other stored number,
        // including unrecognised ones, is counted.
        if (this.type_ != Type.NORMAL.getNumber()) {
            size += CodedOutputStream.computeEnumSize(8, this.type_);
        }
        if (this.certified_) {
            size += CodedOutputStream.computeBoolSize(9, this.certified_);
        }
        if (!this.bio_.isEmpty()) {
            size += CodedOutputStream.computeBytesSize(10, this.bio_);
        }
        if (this.status_ != null) {
            size += CodedOutputStream.computeMessageSize(11, getStatus());
        }
        if (this.realUserId_ != 0) {
            size += CodedOutputStream.computeInt32Size(12, this.realUserId_);
        }
        if (this.commands_ != null) {
            size += CodedOutputStream.computeMessageSize(13, getCommands());
        }
        if (this.suspiciousUntil_ != 0) {
            size += CodedOutputStream.computeInt64Size(14, this.suspiciousUntil_);
        }
        if (this.focusUntil_ != 0) {
            size += CodedOutputStream.computeInt64Size(15, this.focusUntil_);
        }
        // Unknown fields kept from parsing are counted too, because writeTo writes them after the
        // known fields.
        size += this.unknownFields.getSerializedSize();
        this.memoizedSize = size;
        return size;
    }

    public UserStatus getStatus() {
        return this.status_ == null ? UserStatus.getDefaultInstance() : this.status_;
    }

    public UserStatusOrBuilder getStatusOrBuilder() {
        return getStatus();
    }

    public long getSuspiciousUntil() {
        return this.suspiciousUntil_;
    }

    public Type getType() {
        // Maps the stored number back to a constant; numbers outside 0 and 1 become UNRECOGNIZED,
        // and getTypeValue still returns the raw number.
        Type result = Type.valueOf(this.type_);
        return result == null ? Type.UNRECOGNIZED : result;
    }

    public int getTypeValue() {
        return this.type_;
    }

    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    public long getUpdateTime() {
        return this.updateTime_;
    }

    public int getUserId() {
        return this.userId_;
    }

    public boolean hasCommands() {
        return this.commands_ != null;
    }

    @Deprecated
    public boolean hasPhoto() {
        return this.photo_ != null;
    }

    public boolean hasPhotoSet() {
        return this.photoSet_ != null;
    }

    public boolean hasStatus() {
        return this.status_ != null;
    }

    /**
     * Memoized in memoizedHashCode, where 0 means not yet computed. The mixing order and constants
     * must stay in step with equals so that equal messages hash alike.
     */
    public int hashCode() {
        int hash = this.memoizedHashCode;
        if (hash != 0) {
            return hash;
        }
        // Starts from the descriptor hash. Each field then adds its number times 37 and its value
        // hash times 53; nested messages join only when present, which matches equals.
        hash = ((((((((779 + getDescriptor().hashCode()) * 37) + 1) * 53) + getUserId()) * 37) + 2) * 53) + getName().hashCode();
        if (hasPhoto()) {
            hash = (((hash * 37) + 3) * 53) + getPhoto().hashCode();
        }
        hash = (((((((((((hash * 37) + 4) * 53) + getImId().hashCode()) * 37) + 5) * 53) + Internal.hashLong(getUpdateTime())) * 37) + 6) * 53) + Internal.hashBoolean(getDeleted());
        if (hasPhotoSet()) {
            hash = (((hash * 37) + 7) * 53) + getPhotoSet().hashCode();
        }
        // A local holds the running hash from here and is moved back into hash once realUserId is
        // mixed in.
        int hashCode = (((((((((((hash * 37) + 8) * 53) + this.type_) * 37) + 9) * 53) + Internal.hashBoolean(getCertified())) * 37) + 10) * 53) + getBio().hashCode();
        if (hasStatus()) {
            hashCode = (((hashCode * 37) + 11) * 53) + getStatus().hashCode();
        }
        hash = (((hashCode * 37) + 12) * 53) + getRealUserId();
        if (hasCommands()) {
            hash = (((hash * 37) + 13) * 53) + getCommands().hashCode();
        }
        // Finishes with the two trailing longs and then multiplies by 29 before adding the unknown
        // fields hash.
        hash = (((((((((hash * 37) + 14) * 53) + Internal.hashLong(getSuspiciousUntil())) * 37) + 15) * 53) + Internal.hashLong(getFocusUntil())) * 29) + this.unknownFields.hashCode();
        this.memoizedHashCode = hash;
        return hash;
    }

    /**
     * No field is required, so the check only records the result 1 on first call and returns true.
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
     * Writes fields in ascending field-number order under the same conditions used by
     * getSerializedSize. Changing a condition in one method without the other makes the size
     * disagree with the bytes written.
     */
    public void writeTo(CodedOutputStream output) throws IOException {
        if (this.userId_ != 0) {
            output.writeInt32(1, this.userId_);
        }
        // getNameBytes ensures name_ is a ByteString here, so writeString writes bytes already
        // encoded rather than encoding the String again.
        if (!getNameBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 2, this.name_);
        }
        if (this.photo_ != null) {
            output.writeMessage(3, getPhoto());
        }
        if (!getImIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 4, this.imId_);
        }
        if (this.updateTime_ != 0) {
            output.writeInt64(5, this.updateTime_);
        }
        if (this.deleted_) {
            output.writeBool(6, this.deleted_);
        }
        if (this.photoSet_ != null) {
            output.writeMessage(7, getPhotoSet());
        }
        // A type of 0 (NORMAL) is omitted; an unrecognised stored value such as 7 is written back
        // as 7.
        if (this.type_ != Type.NORMAL.getNumber()) {
            output.writeEnum(8, this.type_);
        }
        if (this.certified_) {
            output.writeBool(9, this.certified_);
        }
        if (!this.bio_.isEmpty()) {
            output.writeBytes(10, this.bio_);
        }
        if (this.status_ != null) {
            output.writeMessage(11, getStatus());
        }
        if (this.realUserId_ != 0) {
            output.writeInt32(12, this.realUserId_);
        }
        if (this.commands_ != null) {
            output.writeMessage(13, getCommands());
        }
        if (this.suspiciousUntil_ != 0) {
            output.writeInt64(14, this.suspiciousUntil_);
        }
        if (this.focusUntil_ != 0) {
            output.writeInt64(15, this.focusUntil_);
        }
        // Unknown fields come last, after all known fields.
        this.unknownFields.writeTo(output);
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    public Builder toBuilder() {
        // The default instance has nothing to copy, so it gets a fresh Builder directly; any other
        // message is copied in through mergeFrom.
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * Wire numbers for the type field. UNRECOGNIZED stands in for any number other than 0 and 1
     * and is never written.
     */
    public enum Type implements ProtocolMessageEnum {
        NORMAL(0),
        BOT(1),
        UNRECOGNIZED(-1);
        public static final int BOT_VALUE = 1;
        public static final int NORMAL_VALUE = 0;
        /**
         * VALUES is indexed by descriptor value index in valueOf(EnumValueDescriptor);
         * internalValueMap lets the library look constants up by number.
         */
        private static final Type[] VALUES;
        private static final Internal.EnumLiteMap<Type> internalValueMap;

        static {
            internalValueMap = new Internal.EnumLiteMap<Type>() {
                public Type findValueByNumber(int number) {
                    return Type.forNumber(number);
                }
            };
            VALUES = values();
        }

        private final int value;

        private Type(int value) {
            this.value = value;
        }

        public static final Descriptors.EnumDescriptor getDescriptor() {
            // This enum is the first enum type declared in the User descriptor, hence index 0.
            return (Descriptors.EnumDescriptor) User.getDescriptor().getEnumTypes().get(0);
        }

        public static Internal.EnumLiteMap<Type> internalGetValueMap() {
            return internalValueMap;
        }

        @Deprecated
        public static Type valueOf(int value) {
            return forNumber(value);
        }

        public static Type valueOf(Descriptors.EnumValueDescriptor desc) {
            // Accepts only descriptors belonging to this enum; index -1 marks a descriptor for an
            // unknown value.
            if (desc.getType() == getDescriptor()) {
                return desc.getIndex() == -1 ? UNRECOGNIZED : VALUES[desc.getIndex()];
            } else {
                throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
            }
        }

        /**
         * Maps 0 to NORMAL and 1 to BOT; any other number gives null, which getType turns into
         * UNRECOGNIZED.
         */
        public static Type forNumber(int value) {
            switch (value) {
                case 0:
                    return NORMAL;
                case 1:
                    return BOT;
                default:
                    return null;
            }
        }

        public final Descriptors.EnumDescriptor getDescriptorForType() {
            return getDescriptor();
        }

        public final Descriptors.EnumValueDescriptor getValueDescriptor() {
            // Looks up the value descriptor by ordinal, which relies on NORMAL and BOT being
            // declared in descriptor order.
            return (Descriptors.EnumValueDescriptor) getDescriptor().getValues().get(ordinal());
        }

        public final int getNumber() {
            // UNRECOGNIZED has no wire number, so asking for it throws IllegalArgumentException;
            // this is why setType rejects UNRECOGNIZED.
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
    }

    /**
     * Mutable counterpart of User. Scalars and strings live in plain fields. Each nested message
     * lives either in its plain field or, once a nested builder has been requested, in a
     * SingleFieldBuilderV3, and the code keeps only one of the two holding the value.
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            UserOrBuilder {
        private boolean certified_;
        /**
         * Each field builder is null until its getXxxFieldBuilder method runs; from then on it
         * holds the nested value and the matching plain field is null.
         */
        private SingleFieldBuilderV3<BotCommands, BotCommands.Builder, BotCommandsOrBuilder> commandsBuilder_;
        private boolean deleted_;
        private long focusUntil_;
        private SingleFieldBuilderV3<Photo, Photo.Builder, PhotoOrBuilder> photoBuilder_;
        private SingleFieldBuilderV3<PhotoSet, PhotoSet.Builder, PhotoSetOrBuilder> photoSetBuilder_;
        private int realUserId_;
        private SingleFieldBuilderV3<UserStatus, UserStatus.Builder, UserStatusOrBuilder> statusBuilder_;
        private long suspiciousUntil_;
        private long updateTime_;
        private int userId_;
        private Object name_;
        private Photo photo_;
        private Object imId_;
        private PhotoSet photoSet_;
        private int type_;
        private ByteString bio_;
        private UserStatus status_;
        private BotCommands commands_;

        /**
         * Scalars rely on Java defaults that match proto3 defaults; strings and bytes are set to
         * empty explicitly.
         */
        private Builder() {
            this.name_ = "";
            this.photo_ = null;
            this.imId_ = "";
            this.photoSet_ = null;
            this.type_ = 0;
            this.bio_ = ByteString.EMPTY;
            this.status_ = null;
            this.commands_ = null;
            maybeForceBuilderInitialization();
        }

        /**
         * Used for a builder nested in a parent builder, so that changes here can notify the
         * parent.
         */
        private Builder(BuilderParent parent) {
            super(parent);
            this.name_ = "";
            this.photo_ = null;
            this.imId_ = "";
            this.photoSet_ = null;
            this.type_ = 0;
            this.bio_ = ByteString.EMPTY;
            this.status_ = null;
            this.commands_ = null;
            maybeForceBuilderInitialization();
        }

        private SingleFieldBuilderV3<BotCommands, BotCommands.Builder, BotCommandsOrBuilder> getCommandsFieldBuilder() {
            // Created on first use from the current value, or the default instance when absent.
            // The plain field is then cleared so the field builder alone owns the value; isClean
            // tells the field builder whether the parent has already been notified of changes.
            if (this.commandsBuilder_ == null) {
                this.commandsBuilder_ = new SingleFieldBuilderV3<>(getCommands(), getParentForChildren(), isClean());
                this.commands_ = null;
            }
            return this.commandsBuilder_;
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return DeviceMessageDescriptors.internal_static_im_User_descriptor;
        }

        private SingleFieldBuilderV3<Photo, Photo.Builder, PhotoOrBuilder> getPhotoFieldBuilder() {
            if (this.photoBuilder_ == null) {
                this.photoBuilder_ = new SingleFieldBuilderV3<>(getPhoto(), getParentForChildren(), isClean());
                this.photo_ = null;
            }
            return this.photoBuilder_;
        }

        private SingleFieldBuilderV3<PhotoSet, PhotoSet.Builder, PhotoSetOrBuilder> getPhotoSetFieldBuilder() {
            if (this.photoSetBuilder_ == null) {
                this.photoSetBuilder_ = new SingleFieldBuilderV3<>(getPhotoSet(), getParentForChildren(), isClean());
                this.photoSet_ = null;
            }
            return this.photoSetBuilder_;
        }

        private SingleFieldBuilderV3<UserStatus, UserStatus.Builder, UserStatusOrBuilder> getStatusFieldBuilder() {
            if (this.statusBuilder_ == null) {
                this.statusBuilder_ = new SingleFieldBuilderV3<>(getStatus(), getParentForChildren(), isClean());
                this.status_ = null;
            }
            return this.statusBuilder_;
        }

        /**
         * Field builders are not created up front; each getXxxFieldBuilder method creates its own
         * when first needed.
         */
        private void maybeForceBuilderInitialization() {
            // Field builders are only created on demand.
        }

        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder) super.addRepeatedField(field, value);
        }

        /**
         * super.clear resets the base class state, including unknown fields. Existing field
         * builders are dropped rather than cleared, so a nested builder handed out earlier no
         * longer affects this builder.
         */
        public Builder clear() {
            super.clear();
            this.userId_ = 0;
            this.name_ = "";
            if (this.photoBuilder_ == null) {
                this.photo_ = null;
            } else {
                this.photo_ = null;
                this.photoBuilder_ = null;
            }
            this.imId_ = "";
            this.updateTime_ = 0;
            this.deleted_ = false;
            if (this.photoSetBuilder_ == null) {
                this.photoSet_ = null;
            } else {
                this.photoSet_ = null;
                this.photoSetBuilder_ = null;
            }
            this.type_ = 0;
            this.certified_ = false;
            this.bio_ = ByteString.EMPTY;
            if (this.statusBuilder_ == null) {
                this.status_ = null;
            } else {
                this.status_ = null;
                this.statusBuilder_ = null;
            }
            this.realUserId_ = 0;
            if (this.commandsBuilder_ == null) {
                this.commands_ = null;
            } else {
                this.commands_ = null;
                this.commandsBuilder_ = null;
            }
            this.suspiciousUntil_ = 0;
            this.focusUntil_ = 0;
            return this;
        }

        public Builder clearBio() {
            // The default bio is ByteString.EMPTY, so this restores the empty value.
            this.bio_ = User.getDefaultInstance().getBio();
            onChanged();
            return this;
        }

        public Builder clearCertified() {
            this.certified_ = false;
            onChanged();
            return this;
        }

        public Builder clearCommands() {
            // Clears whichever representation currently holds the value. Without a field builder,
            // it reports the change through onChanged.
            if (this.commandsBuilder_ == null) {
                this.commands_ = null;
                onChanged();
            } else {
                this.commands_ = null;
                this.commandsBuilder_ = null;
            }
            return this;
        }

        public Builder clearDeleted() {
            this.deleted_ = false;
            onChanged();
            return this;
        }

        public Builder clearFocusUntil() {
            this.focusUntil_ = 0;
            onChanged();
            return this;
        }

        public Builder clearImId() {
            // Resets to the default, the empty string, which means imId is omitted on
            // serialization.
            this.imId_ = User.getDefaultInstance().getImId();
            onChanged();
            return this;
        }

        public Builder clearName() {
            this.name_ = User.getDefaultInstance().getName();
            onChanged();
            return this;
        }

        @Deprecated
        public Builder clearPhoto() {
            if (this.photoBuilder_ == null) {
                this.photo_ = null;
                onChanged();
            } else {
                this.photo_ = null;
                this.photoBuilder_ = null;
            }
            return this;
        }

        public Builder clearPhotoSet() {
            if (this.photoSetBuilder_ == null) {
                this.photoSet_ = null;
                onChanged();
            } else {
                this.photoSet_ = null;
                this.photoSetBuilder_ = null;
            }
            return this;
        }

        public Builder clearRealUserId() {
            this.realUserId_ = 0;
            onChanged();
            return this;
        }

        public Builder clearStatus() {
            if (this.statusBuilder_ == null) {
                this.status_ = null;
                onChanged();
            } else {
                this.status_ = null;
                this.statusBuilder_ = null;
            }
            return this;
        }

        public Builder clearSuspiciousUntil() {
            this.suspiciousUntil_ = 0;
            onChanged();
            return this;
        }

        public Builder clearType() {
            this.type_ = 0;
            onChanged();
            return this;
        }

        public Builder clearUpdateTime() {
            this.updateTime_ = 0;
            onChanged();
            return this;
        }

        public Builder clearUserId() {
            this.userId_ = 0;
            onChanged();
            return this;
        }

        public Builder clearField(Descriptors.FieldDescriptor field) {
            return (Builder) super.clearField(field);
        }

        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return (Builder) super.clearOneof(oneof);
        }

        public ByteString getBio() {
            return this.bio_;
        }

        public boolean getCertified() {
            return this.certified_;
        }

        public BotCommands getCommands() {
            // With a field builder active, returns a message built from its current contents, so
            // edits made through getCommandsBuilder are visible here.
            if (this.commandsBuilder_ == null) {
                return this.commands_ == null ? BotCommands.getDefaultInstance() : this.commands_;
            } else {
                return (BotCommands) this.commandsBuilder_.getMessage();
            }
        }

        public BotCommands.Builder getCommandsBuilder() {
            // Marks this builder changed before handing out the nested builder. Edits made through
            // it are picked up by buildPartial, and asking for it makes hasCommands true even if
            // nothing is edited.
            onChanged();
            return (BotCommands.Builder) getCommandsFieldBuilder().getBuilder();
        }

        public BotCommandsOrBuilder getCommandsOrBuilder() {
            // Returns the live nested builder view when one exists, otherwise the stored message
            // or the default instance.
            if (this.commandsBuilder_ != null) {
                return (BotCommandsOrBuilder) this.commandsBuilder_.getMessageOrBuilder();
            }
            return this.commands_ == null ? BotCommands.getDefaultInstance() : this.commands_;
        }

        public boolean getDeleted() {
            return this.deleted_;
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return DeviceMessageDescriptors.internal_static_im_User_descriptor;
        }

        public long getFocusUntil() {
            return this.focusUntil_;
        }

        public String getImId() {
            // Same lazy caching as User.getImId: the ByteString form is decoded once and replaced
            // by the String.
            Object ref = this.imId_;
            if (ref instanceof String) {
                return (String) ref;
            }
            String s = ((ByteString) ref).toStringUtf8();
            this.imId_ = s;
            return s;
        }

        public ByteString getImIdBytes() {
            Object ref = this.imId_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.imId_ = b;
            return b;
        }

        public String getName() {
            Object ref = this.name_;
            if (ref instanceof String) {
                return (String) ref;
            }
            String s = ((ByteString) ref).toStringUtf8();
            this.name_ = s;
            return s;
        }

        public ByteString getNameBytes() {
            Object ref = this.name_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.name_ = b;
            return b;
        }

        @Deprecated
        public Photo getPhoto() {
            if (this.photoBuilder_ == null) {
                return this.photo_ == null ? Photo.getDefaultInstance() : this.photo_;
            } else {
                return (Photo) this.photoBuilder_.getMessage();
            }
        }

        @Deprecated
        public Photo.Builder getPhotoBuilder() {
            onChanged();
            return (Photo.Builder) getPhotoFieldBuilder().getBuilder();
        }

        @Deprecated
        public PhotoOrBuilder getPhotoOrBuilder() {
            if (this.photoBuilder_ != null) {
                return (PhotoOrBuilder) this.photoBuilder_.getMessageOrBuilder();
            }
            return this.photo_ == null ? Photo.getDefaultInstance() : this.photo_;
        }

        public PhotoSet getPhotoSet() {
            if (this.photoSetBuilder_ == null) {
                return this.photoSet_ == null ? PhotoSet.getDefaultInstance() : this.photoSet_;
            } else {
                return (PhotoSet) this.photoSetBuilder_.getMessage();
            }
        }

        public PhotoSet.Builder getPhotoSetBuilder() {
            onChanged();
            return (PhotoSet.Builder) getPhotoSetFieldBuilder().getBuilder();
        }

        public PhotoSetOrBuilder getPhotoSetOrBuilder() {
            if (this.photoSetBuilder_ != null) {
                return (PhotoSetOrBuilder) this.photoSetBuilder_.getMessageOrBuilder();
            }
            return this.photoSet_ == null ? PhotoSet.getDefaultInstance() : this.photoSet_;
        }

        public int getRealUserId() {
            return this.realUserId_;
        }

        public UserStatus getStatus() {
            if (this.statusBuilder_ == null) {
                return this.status_ == null ? UserStatus.getDefaultInstance() : this.status_;
            } else {
                return (UserStatus) this.statusBuilder_.getMessage();
            }
        }

        public UserStatus.Builder getStatusBuilder() {
            onChanged();
            return (UserStatus.Builder) getStatusFieldBuilder().getBuilder();
        }

        public UserStatusOrBuilder getStatusOrBuilder() {
            if (this.statusBuilder_ != null) {
                return (UserStatusOrBuilder) this.statusBuilder_.getMessageOrBuilder();
            }
            return this.status_ == null ? UserStatus.getDefaultInstance() : this.status_;
        }

        public long getSuspiciousUntil() {
            return this.suspiciousUntil_;
        }

        public Type getType() {
            Type result = Type.valueOf(this.type_);
            return result == null ? Type.UNRECOGNIZED : result;
        }

        public int getTypeValue() {
            return this.type_;
        }

        public long getUpdateTime() {
            return this.updateTime_;
        }

        public int getUserId() {
            return this.userId_;
        }

        public boolean hasCommands() {
            // The field counts as present if either representation holds it; for example, calling
            // getCommandsBuilder and editing nothing still makes it present.
            return (this.commandsBuilder_ == null && this.commands_ == null) ? false : true;
        }

        @Deprecated
        public boolean hasPhoto() {
            return (this.photoBuilder_ == null && this.photo_ == null) ? false : true;
        }

        public boolean hasPhotoSet() {
            return (this.photoSetBuilder_ == null && this.photoSet_ == null) ? false : true;
        }

        public boolean hasStatus() {
            return (this.statusBuilder_ == null && this.status_ == null) ? false : true;
        }

        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return DeviceMessageDescriptors.internal_static_im_User_fieldAccessorTable.ensureFieldAccessorsInitialized(User.class, Builder.class);
        }

        public final boolean isInitialized() {
            // No field is required, so the builder is always complete and build does not throw for
            // missing fields.
            return true;
        }

        public Builder mergeCommands(BotCommands value) {
            // Merges into an existing value field by field, or adopts value as is when the field
            // is absent. With a field builder active, the merge happens inside it, which does its
            // own change reporting.
            if (this.commandsBuilder_ == null) {
                if (this.commands_ != null) {
                    // Example: if the current commands has one field set and value has another,
                    // the result keeps both, and value wins where both set the same scalar.
                    this.commands_ = BotCommands.newBuilder(this.commands_).mergeFrom(value).buildPartial();
                } else {
                    this.commands_ = value;
                }
                onChanged();
            } else {
                this.commandsBuilder_.mergeFrom(value);
            }
            return this;
        }

        @Deprecated
        public Builder mergePhoto(Photo value) {
            if (this.photoBuilder_ == null) {
                if (this.photo_ != null) {
                    this.photo_ = Photo.newBuilder(this.photo_).mergeFrom(value).buildPartial();
                } else {
                    this.photo_ = value;
                }
                onChanged();
            } else {
                this.photoBuilder_.mergeFrom(value);
            }
            return this;
        }

        public Builder mergePhotoSet(PhotoSet value) {
            if (this.photoSetBuilder_ == null) {
                if (this.photoSet_ != null) {
                    this.photoSet_ = PhotoSet.newBuilder(this.photoSet_).mergeFrom(value).buildPartial();
                } else {
                    this.photoSet_ = value;
                }
                onChanged();
            } else {
                this.photoSetBuilder_.mergeFrom(value);
            }
            return this;
        }

        public Builder mergeStatus(UserStatus value) {
            if (this.statusBuilder_ == null) {
                if (this.status_ != null) {
                    this.status_ = UserStatus.newBuilder(this.status_).mergeFrom(value).buildPartial();
                } else {
                    this.status_ = value;
                }
                onChanged();
            } else {
                this.statusBuilder_.mergeFrom(value);
            }
            return this;
        }

        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder) super.mergeUnknownFields(unknownFields);
        }

        public Builder setBio(ByteString value) {
            // Null is rejected; use clearBio to reset to empty.
            if (value == null) {
                throw new NullPointerException();
            }
            this.bio_ = value;
            onChanged();
            return this;
        }

        public Builder setCertified(boolean value) {
            this.certified_ = value;
            onChanged();
            return this;
        }

        public Builder setCommands(BotCommands value) {
            // With a field builder active, the message is handed to it; otherwise null is rejected
            // and the value replaces any earlier one instead of merging with it.
            if (this.commandsBuilder_ != null) {
                this.commandsBuilder_.setMessage(value);
            } else if (value == null) {
                throw new NullPointerException();
            } else {
                this.commands_ = value;
                onChanged();
            }
            return this;
        }

        public Builder setCommands(BotCommands.Builder builderForValue) {
            // Builds the given builder now, so later edits to builderForValue do not reach this
            // builder.
            if (this.commandsBuilder_ == null) {
                this.commands_ = builderForValue.build();
                onChanged();
            } else {
                this.commandsBuilder_.setMessage(builderForValue.build());
            }
            return this;
        }

        public Builder setDeleted(boolean value) {
            this.deleted_ = value;
            onChanged();
            return this;
        }

        public Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder) super.setField(field, value);
        }

        public Builder setFocusUntil(long value) {
            this.focusUntil_ = value;
            onChanged();
            return this;
        }

        public Builder setImId(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.imId_ = value;
            onChanged();
            return this;
        }

        public Builder setImIdBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Rejects bytes that are not valid UTF-8 before storing, so getImId can later decode
            // them.
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.imId_ = value;
            onChanged();
            return this;
        }

        public Builder setName(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.name_ = value;
            onChanged();
            return this;
        }

        public Builder setNameBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Same UTF-8 check as setImIdBytes; the ByteString form is stored and decoded on first
            // getName.
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.name_ = value;
            onChanged();
            return this;
        }

        @Deprecated
        public Builder setPhoto(Photo value) {
            if (this.photoBuilder_ != null) {
                this.photoBuilder_.setMessage(value);
            } else if (value == null) {
                throw new NullPointerException();
            } else {
                this.photo_ = value;
                onChanged();
            }
            return this;
        }

        @Deprecated
        public Builder setPhoto(Photo.Builder builderForValue) {
            if (this.photoBuilder_ == null) {
                this.photo_ = builderForValue.build();
                onChanged();
            } else {
                this.photoBuilder_.setMessage(builderForValue.build());
            }
            return this;
        }

        public Builder setPhotoSet(PhotoSet value) {
            if (this.photoSetBuilder_ != null) {
                this.photoSetBuilder_.setMessage(value);
            } else if (value == null) {
                throw new NullPointerException();
            } else {
                this.photoSet_ = value;
                onChanged();
            }
            return this;
        }

        public Builder setPhotoSet(PhotoSet.Builder builderForValue) {
            if (this.photoSetBuilder_ == null) {
                this.photoSet_ = builderForValue.build();
                onChanged();
            } else {
                this.photoSetBuilder_.setMessage(builderForValue.build());
            }
            return this;
        }

        public Builder setRealUserId(int value) {
            this.realUserId_ = value;
            onChanged();
            return this;
        }

        public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return (Builder) super.setRepeatedField(field, index, value);
        }

        public Builder setStatus(UserStatus value) {
            if (this.statusBuilder_ != null) {
                this.statusBuilder_.setMessage(value);
            } else if (value == null) {
                throw new NullPointerException();
            } else {
                this.status_ = value;
                onChanged();
            }
            return this;
        }

        public Builder setStatus(UserStatus.Builder builderForValue) {
            if (this.statusBuilder_ == null) {
                this.status_ = builderForValue.build();
                onChanged();
            } else {
                this.statusBuilder_.setMessage(builderForValue.build());
            }
            return this;
        }

        public Builder setSuspiciousUntil(long value) {
            this.suspiciousUntil_ = value;
            onChanged();
            return this;
        }

        public Builder setType(Type value) {
            // Stores the enum's number; passing UNRECOGNIZED throws from getNumber because it has
            // no number.
            if (value == null) {
                throw new NullPointerException();
            }
            this.type_ = value.getNumber();
            onChanged();
            return this;
        }

        public Builder setTypeValue(int value) {
            // Stores any int without checking; for example, 7 is kept, read back as UNRECOGNIZED
            // by getType, and still written by writeTo.
            this.type_ = value;
            onChanged();
            return this;
        }

        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            // Replaces unknown fields using proto3 rules from the base class.
            return (Builder) super.setUnknownFieldsProto3(unknownFields);
        }

        public Builder setUpdateTime(long value) {
            this.updateTime_ = value;
            onChanged();
            return this;
        }

        public Builder setUserId(int value) {
            this.userId_ = value;
            onChanged();
            return this;
        }

        public User build() {
            // Builds and then checks initialization; since no field is required, the result of
            // buildPartial is returned.
            User result = buildPartial();
            if (result.isInitialized()) {
                return result;
            }
            throw AbstractMessage.Builder.newUninitializedMessageException(result);
        }

        public User buildPartial() {
            // Copies each field into a new User. Strings and byte strings are shared rather than
            // copied, and nested messages come from the field builder when one is active,
            // otherwise from the plain field, which may be null for absent.
            User result = new User(this);
            result.userId_ = this.userId_;
            result.name_ = this.name_;
            if (this.photoBuilder_ == null) {
                result.photo_ = this.photo_;
            } else {
                result.photo_ = (Photo) this.photoBuilder_.build();
            }
            result.imId_ = this.imId_;
            result.updateTime_ = this.updateTime_;
            result.deleted_ = this.deleted_;
            if (this.photoSetBuilder_ == null) {
                result.photoSet_ = this.photoSet_;
            } else {
                result.photoSet_ = (PhotoSet) this.photoSetBuilder_.build();
            }
            result.type_ = this.type_;
            result.certified_ = this.certified_;
            result.bio_ = this.bio_;
            if (this.statusBuilder_ == null) {
                result.status_ = this.status_;
            } else {
                result.status_ = (UserStatus) this.statusBuilder_.build();
            }
            result.realUserId_ = this.realUserId_;
            if (this.commandsBuilder_ == null) {
                result.commands_ = this.commands_;
            } else {
                result.commands_ = (BotCommands) this.commandsBuilder_.build();
            }
            result.suspiciousUntil_ = this.suspiciousUntil_;
            result.focusUntil_ = this.focusUntil_;
            // Tells the base class a message has been built so that it can track later changes.
            onBuilt();
            return result;
        }

        public Builder clone() {
            return (Builder) super.clone();
        }

        public User getDefaultInstanceForType() {
            return User.getDefaultInstance();
        }

        public Builder mergeFrom(Message other) {
            // A User gets the typed field-by-field merge below; any other message goes through the
            // base class reflection merge.
            if (other instanceof User) {
                return mergeFrom((User) other);
            }
            super.mergeFrom(other);
            return this;
        }

        public Builder mergeFrom(User other) {
            // Merging the shared default instance changes nothing, so it returns at once, skipping
            // even the change notice.
            if (other == User.getDefaultInstance()) {
                return this;
            }
            // Proto3 merge: a scalar is copied only when it is non-default in other, so a merge
            // can never reset a field. For example, this builder keeps userId 42 when other has
            // userId 0.
            if (other.getUserId() != 0) {
                setUserId(other.getUserId());
            }
            if (!other.getName().isEmpty()) {
                // Copies the raw representation, String or ByteString, so no UTF-8 conversion
                // happens here.
                this.name_ = other.name_;
                onChanged();
            }
            if (other.hasPhoto()) {
                mergePhoto(other.getPhoto());
            }
            if (!other.getImId().isEmpty()) {
                this.imId_ = other.imId_;
                onChanged();
            }
            if (other.getUpdateTime() != 0) {
                setUpdateTime(other.getUpdateTime());
            }
            if (other.getDeleted()) {
                setDeleted(other.getDeleted());
            }
            if (other.hasPhotoSet()) {
                mergePhotoSet(other.getPhotoSet());
            }
            // Uses the raw number, so an unrecognised type value in other is carried over
            // unchanged.
            if (other.type_ != 0) {
                setTypeValue(other.getTypeValue());
            }
            if (other.getCertified()) {
                setCertified(other.getCertified());
            }
            // Tested by reference: a bio that is the shared ByteString.EMPTY instance is skipped,
            // and any other value is copied.
            if (other.getBio() != ByteString.EMPTY) {
                setBio(other.getBio());
            }
            // Nested messages are merged into the existing ones rather than replacing them.
            if (other.hasStatus()) {
                mergeStatus(other.getStatus());
            }
            if (other.getRealUserId() != 0) {
                setRealUserId(other.getRealUserId());
            }
            if (other.hasCommands()) {
                mergeCommands(other.getCommands());
            }
            if (other.getSuspiciousUntil() != 0) {
                setSuspiciousUntil(other.getSuspiciousUntil());
            }
            if (other.getFocusUntil() != 0) {
                setFocusUntil(other.getFocusUntil());
            }
            // Unknown fields from other are added to this builder's unknown fields.
            mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            User parsedMessage = null;
            try {
                // Parses a whole User from the stream first, then merges it in the finally block,
                // so fields already set in this builder survive unless the input sets them.
                parsedMessage = (User) User.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // On malformed input, takes the partly parsed message so the finally block can
                // still merge the fields read before the error.
                parsedMessage = (User) e.getUnfinishedMessage();
                // Rethrows the underlying IOException when the parse failure wraps one, otherwise
                // the parse exception itself.
                throw e.unwrapIOException();
            } finally {
                // Merge whatever was parsed, even when parsing stopped early.
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }
    }
}
