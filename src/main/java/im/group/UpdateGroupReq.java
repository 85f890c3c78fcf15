/*
 * Defines an immutable protobuf message that carries an integer group id, a repeated list of
 * DeviceMessage entries and a oneof of 22 alternative fields, of which at most one can be set at a
 * time. It also defines a Builder that assembles the message and a TargetFieldCase enum that names
 * the active alternative. Bytes come in through the static parse methods, which all pass through
 * PARSER to the parsing constructor, and go out through writeTo, whose output length
 * getSerializedSize must predict exactly. Every oneof member shares the pair targetFieldCase_ and
 * targetField_, so setting or parsing one member drops the previous one. A message is never edited
 * in place: callers copy it with toBuilder, change the builder and call build.
 */
package im.group;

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
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import im.BitMap;
import im.BitMapOrBuilder;
import im.DeviceMessage;
import im.DeviceMessageOrBuilder;
import im.Group;
import im.Photo;
import im.PhotoOrBuilder;
import im.PhotoSet;
import im.PhotoSetOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * groupId_ and the device list are ordinary fields. The oneof value is stored boxed in
 * targetField_ and identified by its field number in targetFieldCase_, where zero means that no
 * member is set. Each oneof getter checks that number before casting, because the object may
 * belong to another member. When its member is not active, the getter returns the proto3 default
 * for its type: false, 0, an empty ByteString, "" or a message's default instance.
 */
public final class UpdateGroupReq extends GeneratedMessageV3
        implements UpdateGroupReqOrBuilder {
    /**
     * A single shared empty message built with the no-argument constructor. getDefaultInstance and
     * newBuilder return or start from it, and toBuilder and Builder.mergeFrom compare against it
     * by identity to skip work.
     */
    private static final UpdateGroupReq DEFAULT_INSTANCE = new UpdateGroupReq();
    /**
     * These are field numbers as they appear in wire tags. The parser's switch uses the full tag,
     * which is field number times 8 plus the wire type: ALLOW_REACTION, number 32, is a varint and
     * is read as tag 256, while BIO, number 15, is length-delimited and is read as tag 122.
     */
    public static final int ALLOW_REACTION_FIELD_NUMBER = 32;
    public static final int ALL_IS_ADMIN_FIELD_NUMBER = 7;
    public static final int ANTI_SPAM_FIELD_NUMBER = 34;
    public static final int BIO_FIELD_NUMBER = 15;
    public static final int DEVICE_MESSAGES_FOR_SECURE_KEY_FIELD_NUMBER = 2;
    public static final int DISALLOW_VIEW_HISTORY_FIELD_NUMBER = 29;
    public static final int DISMISS_AT_FIELD_NUMBER = 35;
    public static final int FACE_BLUR_FIELD_NUMBER = 21;
    public static final int GLOBAL_PERMISSIONS_BITMAP_FIELD_NUMBER = 31;
    public static final int GLOBAL_PERMISSIONS_FIELD_NUMBER = 17;
    public static final int GROUP_ID_FIELD_NUMBER = 1;
    public static final int HIDE_MEMBERS_FIELD_NUMBER = 18;
    public static final int NAME_FIELD_NUMBER = 3;
    public static final int PHOTO_FIELD_NUMBER = 5;
    public static final int PHOTO_SET_FIELD_NUMBER = 11;
    public static final int PROTECTED_FIELD_NUMBER = 16;
    public static final int RESTRICTED_FIELD_NUMBER = 23;
    public static final int SECURE_BIO_FIELD_NUMBER = 26;
    public static final int SECURE_NAME_FIELD_NUMBER = 25;
    public static final int SEND_MESSAGE_INTERVAL_FIELD_NUMBER = 33;
    public static final int SHOW_ADMINS_FIELD_NUMBER = 36;
    public static final int VERIFICATION_FIELD_NUMBER = 30;
    public static final int VISIBLE_RANGE_FOR_MEMBERS_JOIN_FIELD_NUMBER = 27;
    public static final int VISIBLE_RANGE_FOR_MEMBERS_LEFT_FIELD_NUMBER = 28;
    private static final long serialVersionUID = 0;
    /**
     * This one parser serves every static parseFrom overload and Builder.mergeFrom. Parsing itself
     * happens in the private constructor, so the parser and the constructor must stay in step.
     */
    private static final Parser<UpdateGroupReq> PARSER = new AbstractParser<UpdateGroupReq>()
    {
        @Override
        public UpdateGroupReq parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {
            // The constructor fills the message as it reads, so on a failure it can attach the
            // partly filled object to the exception.
            return new UpdateGroupReq(input, extensionRegistry);
        }
    };
    private int bitField0_;
    private int groupId_;
    /**
     * Unmodifiable once construction ends. It holds either the shared empty list, an ArrayList
     * wrapped in the parsing constructor's finally block, or the list handed over by
     * Builder.buildPartial, which the builder will not modify afterwards.
     */
    private List<DeviceMessage> deviceMessagesForSecureKey_;
    /**
     * Field number of the oneof member that targetField_ currently holds, or 0 when no member is
     * set. TargetFieldCase.forNumber maps this number to the enum, and equals, hashCode,
     * getSerializedSize and writeTo all branch on it.
     */
    private int targetFieldCase_ = 0;
    /**
     * Boxed value of the active oneof member. It may be a Boolean, an Integer (the raw number for
     * the two enum members), a Long, a ByteString, a nested message, or, for the name, either a
     * String or a ByteString. It is null when the case is 0.
     */
    private Object targetField_;
    /**
     * Cache for isInitialized: -1 means not yet computed and 1 means true. Nothing in this class
     * stores 0.
     */
    private byte memoizedIsInitialized = -1;

    /**
     * Sets the proto3 defaults. targetFieldCase_ stays at 0, so a freshly made message has no
     * oneof member, and the shared empty list avoids allocating until a device message is actually
     * parsed.
     */
    private UpdateGroupReq()
    {
        this.groupId_ = 0;
        this.deviceMessagesForSecureKey_ = Collections.emptyList();
    }

    /**
     * Called only from Builder.buildPartial, which then copies each field in. The base constructor
     * takes the builder's unknown fields.
     */
    private UpdateGroupReq(GeneratedMessageV3.Builder<?> builder)
    {
        super(builder);
    }

    /**
     * Reads tags until the input ends (tag 0) or an end-group tag is reached, and routes each tag
     * to its field. A tag this switch does not list is kept in unknownFieldsBuilder, so writeTo
     * can emit it again and an older reader can pass newer data along. For example, tag 8 is field
     * 1 as a varint, tag 18 is field 2 length-delimited, and tag 26 is field 3 length-delimited.
     */
    private UpdateGroupReq(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException
    {
        this();
        // A null registry is rejected before any byte is read.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
        boolean done = false;
        // Local flag word. Bit 0x800000, which is 8388608, records that
        // deviceMessagesForSecureKey_ has been replaced by a private ArrayList. That way the list
        // is created once on the first element and wrapped once in the finally block.
        int mutableBitField = 0;
        try
        {
            while (!done) {
                int tag = input.readTag();
                switch (tag)
                {
                    default:
                        // parseUnknownFieldProto3 returns false on an end-group tag, which ends
                        // this message. Otherwise it stores the unknown field and the loop goes
                        // on.
                        if (!parseUnknownFieldProto3(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    case 0:
                        done = true;
                        break;
                    case 8:
                        // Tag 8 is field 1 as a varint. If the field appears again, the later
                        // value overwrites the earlier group id.
                        this.groupId_ = input.readInt32();
                        break;
                    case 18:
                        // The first element swaps the shared empty list for a fresh ArrayList, and
                        // later elements reuse that list. For example, three tag-18 entries
                        // produce one ArrayList of size three, added in wire order.
                        if ((mutableBitField & 0x800000) != 8388608)
                        {
                            this.deviceMessagesForSecureKey_ = new ArrayList<>();
                            mutableBitField |= 0x800000;
                        }
                        this.deviceMessagesForSecureKey_.add(input.readMessage(DeviceMessage.parser(), extensionRegistry));
                        break;
                    case 26:
                    {
                        // readStringRequireUtf8 rejects invalid UTF-8 with
                        // InvalidProtocolBufferException. The decoded String replaces whatever
                        // oneof member was set before, so if an input holds tag 26 and then tag
                        // 56, only the bool from tag 56 survives.
                        String str = input.readStringRequireUtf8();
                        this.targetFieldCase_ = 3;
                        this.targetField_ = str;
                        break;
                    }
                    case 42:
                    {
                        // If a Photo is already the active member, the newly read Photo is merged
                        // into it rather than replacing it, which is protobuf's rule for a message
                        // field that appears twice. If a different member was active, that member
                        // is simply replaced.
                        Photo.Builder photoBuilder = null;
                        if (this.targetFieldCase_ == 5) {
                            photoBuilder = ((Photo)this.targetField_).toBuilder();
                        }
                        this.targetField_ = input.readMessage(Photo.parser(), extensionRegistry);
                        if (photoBuilder != null)
                        {
                            photoBuilder.mergeFrom((Photo)this.targetField_);
                            this.targetField_ = photoBuilder.buildPartial();
                        }
                        this.targetFieldCase_ = 5;
                        break;
                    }
                    case 56:
                        this.targetFieldCase_ = 7;
                        // Tag 56 is 7 * 8 as a varint. The case is set even when the value is
                        // false, so an explicit false stays distinguishable from an unset member
                        // and is written back out.
                        this.targetField_ = Boolean.valueOf(input.readBool());
                        break;
                    case 90:
                    {
                        // Same merge-on-repeat rule as for the Photo member: a second PhotoSet
                        // under tag 90 (11 * 8 + 2) is merged into the first.
                        PhotoSet.Builder photoSetBuilder = null;
                        if (this.targetFieldCase_ == 11) {
                            photoSetBuilder = ((PhotoSet)this.targetField_).toBuilder();
                        }
                        this.targetField_ = input.readMessage(PhotoSet.parser(), extensionRegistry);
                        if (photoSetBuilder != null)
                        {
                            photoSetBuilder.mergeFrom((PhotoSet)this.targetField_);
                            this.targetField_ = photoSetBuilder.buildPartial();
                        }
                        this.targetFieldCase_ = 11;
                        break;
                    }
                    case 122:
                        this.targetFieldCase_ = 15;
                        // Tag 122 is 15 * 8 + 2. The bytes are kept raw with no UTF-8 check,
                        // unlike the name under tag 26.
                        this.targetField_ = input.readBytes();
                        break;
                    case 128:
                        this.targetFieldCase_ = 16;
                        this.targetField_ = Boolean.valueOf(input.readBool());
                        break;
                    case 136:
                        this.targetFieldCase_ = 17;
                        // Tag 136 is field 17 as a varint, stored as a boxed Integer.
                        this.targetField_ = Integer.valueOf(input.readInt32());
                        break;
                    case 144:
                        this.targetFieldCase_ = 18;
                        this.targetField_ = Boolean.valueOf(input.readBool());
                        break;
                    case 168:
                        this.targetFieldCase_ = 21;
                        this.targetField_ = Boolean.valueOf(input.readBool());
                        break;
                    case 184:
                        this.targetFieldCase_ = 23;
                        this.targetField_ = Boolean.valueOf(input.readBool());
                        break;
                    case 202:
                        this.targetFieldCase_ = 25;
                        // Tags 202 and 210 (fields 25 and 26) are kept as raw ByteString like
                        // field 15, and no text decoding is attempted.
                        this.targetField_ = input.readBytes();
                        break;
                    case 210:
                        this.targetFieldCase_ = 26;
                        this.targetField_ = input.readBytes();
                        break;
                    case 216:
                    {
                        // The raw enum number is stored without checking it against
                        // Group.UserRange. A value unknown to this build therefore survives
                        // parsing and re-serialization, and the enum getter reports it as
                        // UNRECOGNIZED.
                        int rawValue = input.readEnum();
                        this.targetFieldCase_ = 27;
                        this.targetField_ = Integer.valueOf(rawValue);
                        break;
                    }
                    case 224:
                    {
                        int rawValue = input.readEnum();
                        this.targetFieldCase_ = 28;
                        this.targetField_ = Integer.valueOf(rawValue);
                        break;
                    }
                    case 232:
                        this.targetFieldCase_ = 29;
                        this.targetField_ = Boolean.valueOf(input.readBool());
                        break;
                    case 242:
                    {
                        // Group.Verification under tag 242 (30 * 8 + 2) follows the same
                        // merge-on-repeat rule as the other message members.
                        Group.Verification.Builder verificationBuilder = null;
                        if (this.targetFieldCase_ == 30) {
                            verificationBuilder = ((Group.Verification)this.targetField_).toBuilder();
                        }
                        this.targetField_ = input.readMessage(Group.Verification.parser(), extensionRegistry);
                        if (verificationBuilder != null)
                        {
                            verificationBuilder.mergeFrom((Group.Verification)this.targetField_);
                            this.targetField_ = verificationBuilder.buildPartial();
                        }
                        this.targetFieldCase_ = 30;
                        break;
                    }
                    case 250:
                    {
                        // BitMap under tag 250 (31 * 8 + 2) also merges into an existing BitMap
                        // when the member repeats, and otherwise replaces the active member.
                        BitMap.Builder bitMapBuilder = null;
                        if (this.targetFieldCase_ == 31) {
                            bitMapBuilder = ((BitMap)this.targetField_).toBuilder();
                        }
                        this.targetField_ = input.readMessage(BitMap.parser(), extensionRegistry);
                        if (bitMapBuilder != null)
                        {
                            bitMapBuilder.mergeFrom((BitMap)this.targetField_);
                            this.targetField_ = bitMapBuilder.buildPartial();
                        }
                        this.targetFieldCase_ = 31;
                        break;
                    }
                    case 256:
                        this.targetFieldCase_ = 32;
                        this.targetField_ = Boolean.valueOf(input.readBool());
                        break;
                    case 264:
                        this.targetFieldCase_ = 33;
                        // Tag 264 is field 33 as a varint int32, so a negative value occupies ten
                        // bytes on the wire.
                        this.targetField_ = Integer.valueOf(input.readInt32());
                        break;
                    case 272:
                        this.targetFieldCase_ = 34;
                        this.targetField_ = Boolean.valueOf(input.readBool());
                        break;
                    case 280:
                        this.targetFieldCase_ = 35;
                        // Tag 280 is 35 * 8, a varint read as a signed 64-bit value and boxed as a
                        // Long.
                        this.targetField_ = Long.valueOf(input.readInt64());
                        break;
                    case 288:
                        this.targetFieldCase_ = 36;
                        // Tag 288 is 36 * 8, the highest field number in this message. Its tag
                        // needs two varint bytes.
                        this.targetField_ = Boolean.valueOf(input.readBool());
                        break;
                }
            }
        }
        catch (InvalidProtocolBufferException e)
        {
            // Attaches the partly filled message, so Builder.mergeFrom can still merge the fields
            // read before the failure.
            throw e.setUnfinishedMessage(this);
        }
        catch (IOException e)
        {
            // Other I/O failures are wrapped, so callers see one exception type that carries the
            // unfinished message.
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        }
        finally
        {
            // Runs on both success and failure, so even an unfinished message exposes an
            // unmodifiable list and its collected unknown fields.
            if ((mutableBitField & 0x800000) == 8388608) {
                this.deviceMessagesForSecureKey_ = Collections.unmodifiableList(this.deviceMessagesForSecureKey_);
            }
            this.unknownFields = unknownFieldsBuilder.build();
            makeExtensionsImmutable();
        }
    }

    public static UpdateGroupReq getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * The descriptor drives reflection and the field accessor table, and hashCode mixes its hash
     * in. It is held in GroupProtoDescriptors.
     */
    public static final Descriptors.Descriptor getDescriptor()
    {
        return GroupProtoDescriptors.internal_static_im_group_UpdateGroupReq_descriptor;
    }

    public static Builder newBuilder()
    {
        // Calling toBuilder on the default instance skips the merge step and returns an empty
        // Builder.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(UpdateGroupReq prototype)
    {
        // Starts from an empty builder and copies prototype in through Builder.mergeFrom. A zero
        // groupId and an unset oneof in prototype therefore leave the builder at its defaults.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static UpdateGroupReq parseDelimitedFrom(InputStream input)
            throws IOException
    {
        // Reads a varint length prefix and then exactly that many bytes, so several messages can
        // follow one another on the same stream. It returns null if the stream ends before a
        // prefix is read.
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static UpdateGroupReq parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException
    {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static UpdateGroupReq parseFrom(ByteBuffer data)
            throws InvalidProtocolBufferException
    {
        // The ByteBuffer, ByteString and byte[] overloads throw only
        // InvalidProtocolBufferException, while the stream overloads can also surface the
        // underlying IOException.
        return PARSER.parseFrom(data);
    }

    public static UpdateGroupReq parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException
    {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static UpdateGroupReq parseFrom(ByteString data)
            throws InvalidProtocolBufferException
    {
        return PARSER.parseFrom(data);
    }

    public static UpdateGroupReq parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException
    {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static UpdateGroupReq parseFrom(CodedInputStream input)
            throws IOException
    {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static UpdateGroupReq parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException
    {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static UpdateGroupReq parseFrom(InputStream input)
            throws IOException
    {
        // Reads until the stream ends, so the whole stream must be one message. For framed
        // streams, use parseDelimitedFrom.
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static UpdateGroupReq parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException
    {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static UpdateGroupReq parseFrom(byte[] data)
            throws InvalidProtocolBufferException
    {
        return PARSER.parseFrom(data);
    }

    public static UpdateGroupReq parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException
    {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Parser<UpdateGroupReq> parser()
    {
        return PARSER;
    }

    /**
     * Compares groupId, then the device lists element by element, then the active case, then only
     * the value of that case, and finally the unknown fields. An object of another type goes to
     * the base class comparison.
     */
    public boolean equals(Object obj)
    {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UpdateGroupReq)) {
            return super.equals(obj);
        }
        UpdateGroupReq other = (UpdateGroupReq)obj;
        if (getGroupId() != other.getGroupId()) {
            return false;
        }
        if (!getDeviceMessagesForSecureKeyList().equals(other.getDeviceMessagesForSecureKeyList())) {
            return false;
        }
        // Comparing the case first means that a name explicitly set to "" differs from having no
        // member set, even though getName returns "" in both situations.
        if (!getTargetFieldCase().equals(other.getTargetFieldCase())) {
            return false;
        }
        // The switch uses the raw number, and the default branch covers case 0, where there is no
        // value to compare.
        switch (this.targetFieldCase_)
        {
            case 3:
                if (!getName().equals(other.getName())) {
                    return false;
                }
                break;
            case 5:
                if (!getPhoto().equals(other.getPhoto())) {
                    return false;
                }
                break;
            case 7:
                if (getAllIsAdmin() != other.getAllIsAdmin()) {
                    return false;
                }
                break;
            case 11:
                if (!getPhotoSet().equals(other.getPhotoSet())) {
                    return false;
                }
                break;
            case 15:
                if (!getBio().equals(other.getBio())) {
                    return false;
                }
                break;
            case 16:
                if (getProtected() != other.getProtected()) {
                    return false;
                }
                break;
            case 17:
                if (getGlobalPermissions() != other.getGlobalPermissions()) {
                    return false;
                }
                break;
            case 18:
                if (getHideMembers() != other.getHideMembers()) {
                    return false;
                }
                break;
            case 21:
                if (getFaceBlur() != other.getFaceBlur()) {
                    return false;
                }
                break;
            case 23:
                if (getRestricted() != other.getRestricted()) {
                    return false;
                }
                break;
            case 25:
                if (!getSecureName().equals(other.getSecureName())) {
                    return false;
                }
                break;
            case 26:
                if (!getSecureBio().equals(other.getSecureBio())) {
                    return false;
                }
                break;
            case 27:
                if (getVisibleRangeForMembersJoinValue() != other.getVisibleRangeForMembersJoinValue()) {
                    return false;
                }
                break;
            case 28:
                if (getVisibleRangeForMembersLeftValue() != other.getVisibleRangeForMembersLeftValue()) {
                    return false;
                }
                break;
            case 29:
                if (getDisallowViewHistory() != other.getDisallowViewHistory()) {
                    return false;
                }
                break;
            case 30:
                if (!getVerification().equals(other.getVerification())) {
                    return false;
                }
                break;
            case 31:
                if (!getGlobalPermissionsBitmap().equals(other.getGlobalPermissionsBitmap())) {
                    return false;
                }
                break;
            case 32:
                if (getAllowReaction() != other.getAllowReaction()) {
                    return false;
                }
                break;
            case 33:
                if (getSendMessageInterval() != other.getSendMessageInterval()) {
                    return false;
                }
                break;
            case 34:
                if (getAntiSpam() != other.getAntiSpam()) {
                    return false;
                }
                break;
            case 35:
                if (getDismissAt() != other.getDismissAt()) {
                    return false;
                }
                break;
            case 36:
                if (getShowAdmins() != other.getShowAdmins()) {
                    return false;
                }
                break;
            default:
                break;
        }
        // Unknown fields take part in equality, so two messages that differ only in fields this
        // class does not recognize are not equal.
        return this.unknownFields.equals(other.unknownFields);
    }

    /**
     * The case is checked before the cast because targetField_ may hold another member's type.
     * Casting a ByteString to Boolean would throw ClassCastException.
     */
    public boolean getAllIsAdmin()
    {
        if (this.targetFieldCase_ == 7) {
            return ((Boolean)this.targetField_).booleanValue();
        }
        return false;
    }

    public boolean getAllowReaction()
    {
        if (this.targetFieldCase_ == 32) {
            return ((Boolean)this.targetField_).booleanValue();
        }
        return false;
    }

    public boolean getAntiSpam()
    {
        if (this.targetFieldCase_ == 34) {
            return ((Boolean)this.targetField_).booleanValue();
        }
        return false;
    }

    /**
     * An unset member yields the shared empty ByteString instead of null, so callers never need a
     * null check.
     */
    public ByteString getBio()
    {
        if (this.targetFieldCase_ == 15) {
            return (ByteString)this.targetField_;
        }
        return ByteString.EMPTY;
    }

    public UpdateGroupReq getDefaultInstanceForType()
    {
        return DEFAULT_INSTANCE;
    }

    public DeviceMessage getDeviceMessagesForSecureKey(int index)
    {
        // The index is not checked here; List.get throws IndexOutOfBoundsException when it is
        // outside 0 to size - 1.
        return this.deviceMessagesForSecureKey_.get(index);
    }

    public int getDeviceMessagesForSecureKeyCount()
    {
        return this.deviceMessagesForSecureKey_.size();
    }

    public List<DeviceMessage> getDeviceMessagesForSecureKeyList()
    {
        // Returns the stored list itself, not a copy. That is possible because the list is
        // unmodifiable by the time the message exists.
        return this.deviceMessagesForSecureKey_;
    }

    public DeviceMessageOrBuilder getDeviceMessagesForSecureKeyOrBuilder(int index)
    {
        return this.deviceMessagesForSecureKey_.get(index);
    }

    public List<? extends DeviceMessageOrBuilder> getDeviceMessagesForSecureKeyOrBuilderList()
    {
        return this.deviceMessagesForSecureKey_;
    }

    public boolean getDisallowViewHistory()
    {
        if (this.targetFieldCase_ == 29) {
            return ((Boolean)this.targetField_).booleanValue();
        }
        return false;
    }

    public long getDismissAt()
    {
        // A Long is boxed for field 35 only. An unset member returns 0L, which cannot be told
        // apart from an explicit 0 except through getTargetFieldCase.
        if (this.targetFieldCase_ == 35) {
            return ((Long)this.targetField_).longValue();
        }
        return 0L;
    }

    public boolean getFaceBlur()
    {
        if (this.targetFieldCase_ == 21) {
            return ((Boolean)this.targetField_).booleanValue();
        }
        return false;
    }

    @Deprecated
    public int getGlobalPermissions()
    {
        // Returns 0 both when member 17 is absent and when it holds 0. getTargetFieldCase tells
        // the two apart.
        if (this.targetFieldCase_ == 17) {
            return ((Integer)this.targetField_).intValue();
        }
        return 0;
    }

    public BitMap getGlobalPermissionsBitmap()
    {
        // An unset member yields BitMap's default instance rather than null.
        // hasGlobalPermissionsBitmap reports whether the member is actually present.
        if (this.targetFieldCase_ == 31) {
            return (BitMap)this.targetField_;
        }
        return BitMap.getDefaultInstance();
    }

    public BitMapOrBuilder getGlobalPermissionsBitmapOrBuilder()
    {
        if (this.targetFieldCase_ == 31) {
            return (BitMap)this.targetField_;
        }
        return BitMap.getDefaultInstance();
    }

    public int getGroupId()
    {
        // groupId_ lives outside the oneof, so it coexists with any one member.
        return this.groupId_;
    }

    public boolean getHideMembers()
    {
        if (this.targetFieldCase_ == 18) {
            return ((Boolean)this.targetField_).booleanValue();
        }
        return false;
    }

    /**
     * targetField_ holds a String after parsing or setName, but a ByteString after setNameBytes or
     * a getNameBytes call. This method decodes once and stores the String back, so later calls
     * skip decoding. When the case is not 3, the local "" is returned and the field is left
     * untouched.
     */
    public String getName()
    {
        Object ref = "";
        if (this.targetFieldCase_ == 3) {
            ref = this.targetField_;
        }
        if ((ref instanceof String)) {
            return (String)ref;
        }
        String str = ((ByteString)ref).toStringUtf8();
        if (this.targetFieldCase_ == 3) {
            this.targetField_ = str;
        }
        return str;
    }

    /**
     * The reverse of getName: it encodes a String to UTF-8 once and caches the ByteString, so
     * serializing the name repeatedly does not re-encode it. The stored form therefore switches
     * with whichever accessor was called last.
     */
    public ByteString getNameBytes()
    {
        Object ref = "";
        if (this.targetFieldCase_ == 3) {
            ref = this.targetField_;
        }
        if ((ref instanceof String))
        {
            ByteString bytes = ByteString.copyFromUtf8((String)ref);
            if (this.targetFieldCase_ == 3) {
                this.targetField_ = bytes;
            }
            return bytes;
        }
        return (ByteString)ref;
    }

    public Parser<UpdateGroupReq> getParserForType()
    {
        return PARSER;
    }

    @Deprecated
    public Photo getPhoto()
    {
        // Only the Photo member is returned here. A PhotoSet held under case 11 is not visible
        // through this getter.
        if (this.targetFieldCase_ == 5) {
            return (Photo)this.targetField_;
        }
        return Photo.getDefaultInstance();
    }

    @Deprecated
    public PhotoOrBuilder getPhotoOrBuilder()
    {
        if (this.targetFieldCase_ == 5) {
            return (Photo)this.targetField_;
        }
        return Photo.getDefaultInstance();
    }

    public PhotoSet getPhotoSet()
    {
        if (this.targetFieldCase_ == 11) {
            return (PhotoSet)this.targetField_;
        }
        return PhotoSet.getDefaultInstance();
    }

    public PhotoSetOrBuilder getPhotoSetOrBuilder()
    {
        if (this.targetFieldCase_ == 11) {
            return (PhotoSet)this.targetField_;
        }
        return PhotoSet.getDefaultInstance();
    }

    public boolean getProtected()
    {
        if (this.targetFieldCase_ == 16) {
            return ((Boolean)this.targetField_).booleanValue();
        }
        return false;
    }

    public boolean getRestricted()
    {
        if (this.targetFieldCase_ == 23) {
            return ((Boolean)this.targetField_).booleanValue();
        }
        return false;
    }

    public ByteString getSecureBio()
    {
        if (this.targetFieldCase_ == 26) {
            return (ByteString)this.targetField_;
        }
        return ByteString.EMPTY;
    }

    public ByteString getSecureName()
    {
        if (this.targetFieldCase_ == 25) {
            return (ByteString)this.targetField_;
        }
        return ByteString.EMPTY;
    }

    public int getSendMessageInterval()
    {
        if (this.targetFieldCase_ == 33) {
            return ((Integer)this.targetField_).intValue();
        }
        return 0;
    }

    /**
     * Computes and caches the encoded length. memoizedSize starts at -1, so only the first call
     * does the work. Each addition must match what writeTo emits, because callers size their
     * buffers from this number. For example, with groupId 5 and allIsAdmin false, the size is 2 +
     * 2 = 4 bytes: one tag byte and one value byte each.
     */
    public int getSerializedSize()
    {
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        // A groupId of 0 is the proto3 default and is left out. Oneof members, by contrast, are
        // counted whenever their case is set, even if their value is zero or false.
        if (this.groupId_ != 0) {
            size += CodedOutputStream.computeInt32Size(1, this.groupId_);
        }
        // Each element adds its tag, its length prefix and its own serialized size.
        for (int i = 0; i < this.deviceMessagesForSecureKey_.size(); i++) {
            size += CodedOutputStream.computeMessageSize(2, this.deviceMessagesForSecureKey_.get(i));
        }
        if (this.targetFieldCase_ == 3) {
            // computeStringSize accepts either representation of the name, a String or a
            // ByteString, so the result does not depend on which accessor last cached it.
            size += GeneratedMessageV3.computeStringSize(3, this.targetField_);
        }
        if (this.targetFieldCase_ == 5) {
            size += CodedOutputStream.computeMessageSize(5, (Photo)this.targetField_);
        }
        if (this.targetFieldCase_ == 7) {
            size += CodedOutputStream.computeBoolSize(7, ((Boolean)this.targetField_).booleanValue());
        }
        if (this.targetFieldCase_ == 11) {
            size += CodedOutputStream.computeMessageSize(11, (PhotoSet)this.targetField_);
        }
        if (this.targetFieldCase_ == 15) {
            size += CodedOutputStream.computeBytesSize(15, (ByteString)this.targetField_);
        }
        if (this.targetFieldCase_ == 16) {
            size += CodedOutputStream.computeBoolSize(16, ((Boolean)this.targetField_).booleanValue());
        }
        if (this.targetFieldCase_ == 17) {
            size += CodedOutputStream.computeInt32Size(17, ((Integer)this.targetField_).intValue());
        }
        if (this.targetFieldCase_ == 18) {
            size += CodedOutputStream.computeBoolSize(18, ((Boolean)this.targetField_).booleanValue());
        }
        if (this.targetFieldCase_ == 21) {
            size += CodedOutputStream.computeBoolSize(21, ((Boolean)this.targetField_).booleanValue());
        }
        if (this.targetFieldCase_ == 23) {
            size += CodedOutputStream.computeBoolSize(23, ((Boolean)this.targetField_).booleanValue());
        }
        if (this.targetFieldCase_ == 25) {
            size += CodedOutputStream.computeBytesSize(25, (ByteString)this.targetField_);
        }
        if (this.targetFieldCase_ == 26) {
            size += CodedOutputStream.computeBytesSize(26, (ByteString)this.targetField_);
        }
        if (this.targetFieldCase_ == 27) {
            size += CodedOutputStream.computeEnumSize(27, ((Integer)this.targetField_).intValue());
        }
        if (this.targetFieldCase_ == 28) {
            size += CodedOutputStream.computeEnumSize(28, ((Integer)this.targetField_).intValue());
        }
        if (this.targetFieldCase_ == 29) {
            size += CodedOutputStream.computeBoolSize(29, ((Boolean)this.targetField_).booleanValue());
        }
        if (this.targetFieldCase_ == 30) {
            size += CodedOutputStream.computeMessageSize(30, (Group.Verification)this.targetField_);
        }
        if (this.targetFieldCase_ == 31) {
            size += CodedOutputStream.computeMessageSize(31, (BitMap)this.targetField_);
        }
        if (this.targetFieldCase_ == 32) {
            size += CodedOutputStream.computeBoolSize(32, ((Boolean)this.targetField_).booleanValue());
        }
        if (this.targetFieldCase_ == 33) {
            size += CodedOutputStream.computeInt32Size(33, ((Integer)this.targetField_).intValue());
        }
        if (this.targetFieldCase_ == 34) {
            size += CodedOutputStream.computeBoolSize(34, ((Boolean)this.targetField_).booleanValue());
        }
        if (this.targetFieldCase_ == 35) {
            size += CodedOutputStream.computeInt64Size(35, ((Long)this.targetField_).longValue());
        }
        if (this.targetFieldCase_ == 36) {
            // Field 36 needs a two-byte tag because 288 is above 127. A set showAdmins therefore
            // adds three bytes.
            size += CodedOutputStream.computeBoolSize(36, ((Boolean)this.targetField_).booleanValue());
        }
        // Unknown fields are counted last, matching their position in writeTo.
        size += this.unknownFields.getSerializedSize();
        this.memoizedSize = size;
        return size;
    }

    public boolean getShowAdmins()
    {
        if (this.targetFieldCase_ == 36) {
            return ((Boolean)this.targetField_).booleanValue();
        }
        return false;
    }

    public TargetFieldCase getTargetFieldCase()
    {
        // forNumber returns null for numbers outside the enum. Every assignment to
        // targetFieldCase_ in this class uses a listed number or 0, so the result is never null.
        return TargetFieldCase.forNumber(this.targetFieldCase_);
    }

    public final UnknownFieldSet getUnknownFields()
    {
        return this.unknownFields;
    }

    public Group.Verification getVerification()
    {
        if (this.targetFieldCase_ == 30) {
            return (Group.Verification)this.targetField_;
        }
        return Group.Verification.getDefaultInstance();
    }

    public Group.VerificationOrBuilder getVerificationOrBuilder()
    {
        if (this.targetFieldCase_ == 30) {
            return (Group.Verification)this.targetField_;
        }
        return Group.Verification.getDefaultInstance();
    }

    public Group.UserRange getVisibleRangeForMembersJoin()
    {
        if (this.targetFieldCase_ == 27)
        {
            // valueOf returns null for a number with no matching constant, and that null becomes
            // UNRECOGNIZED. When the member is unset, the result is ALL, while
            // getVisibleRangeForMembersJoinValue returns 0.
            Group.UserRange range = Group.UserRange.valueOf(((Integer)this.targetField_).intValue());
            if (range == null) {
                range = Group.UserRange.UNRECOGNIZED;
            }
            return range;
        }
        return Group.UserRange.ALL;
    }

    public int getVisibleRangeForMembersJoinValue()
    {
        // Returns the stored number even when it has no Group.UserRange constant, so callers can
        // still see values newer than this build.
        if (this.targetFieldCase_ == 27) {
            return ((Integer)this.targetField_).intValue();
        }
        return 0;
    }

    public Group.UserRange getVisibleRangeForMembersLeft()
    {
        if (this.targetFieldCase_ == 28)
        {
            Group.UserRange range = Group.UserRange.valueOf(((Integer)this.targetField_).intValue());
            if (range == null) {
                range = Group.UserRange.UNRECOGNIZED;
            }
            return range;
        }
        return Group.UserRange.ALL;
    }

    public int getVisibleRangeForMembersLeftValue()
    {
        if (this.targetFieldCase_ == 28) {
            return ((Integer)this.targetField_).intValue();
        }
        return 0;
    }

    /**
     * Presence methods exist only for the four message-typed members. For scalar members,
     * getTargetFieldCase is the way to tell an explicit default from an unset member.
     */
    public boolean hasGlobalPermissionsBitmap()
    {
        return this.targetFieldCase_ == 31;
    }

    @Deprecated
    public boolean hasPhoto()
    {
        return this.targetFieldCase_ == 5;
    }

    public boolean hasPhotoSet()
    {
        return this.targetFieldCase_ == 11;
    }

    public boolean hasVerification()
    {
        return this.targetFieldCase_ == 30;
    }

    /**
     * The result is cached in memoizedHashCode, where 0 means not yet computed. Each field mixes
     * in as (hash * 37 + field number) * 53 + value hash, so equal values in different oneof
     * members still hash differently.
     */
    public int hashCode()
    {
        if (this.memoizedHashCode != 0) {
            return this.memoizedHashCode;
        }
        int hash = 779 + getDescriptor().hashCode();
        // groupId is mixed in even when it is 0. The device list is mixed in only when it is
        // non-empty, matching what equals compares.
        hash = (hash * 37 + 1) * 53 + getGroupId();
        if (getDeviceMessagesForSecureKeyCount() > 0) {
            hash = (hash * 37 + 2) * 53 + getDeviceMessagesForSecureKeyList().hashCode();
        }
        switch (this.targetFieldCase_)
        {
            case 3:
                hash = (hash * 37 + 3) * 53 + getName().hashCode();
                break;
            case 5:
                hash = (hash * 37 + 5) * 53 + getPhoto().hashCode();
                break;
            case 7:
                // Booleans and longs go through Internal's hash helpers so they match the hashes
                // used for the same field types elsewhere in protobuf.
                hash = (hash * 37 + 7) * 53 + Internal.hashBoolean(getAllIsAdmin());
                break;
            case 11:
                hash = (hash * 37 + 11) * 53 + getPhotoSet().hashCode();
                break;
            case 15:
                hash = (hash * 37 + 15) * 53 + getBio().hashCode();
                break;
            case 16:
                hash = (hash * 37 + 16) * 53 + Internal.hashBoolean(getProtected());
                break;
            case 17:
                hash = (hash * 37 + 17) * 53 + getGlobalPermissions();
                break;
            case 18:
                hash = (hash * 37 + 18) * 53 + Internal.hashBoolean(getHideMembers());
                break;
            case 21:
                hash = (hash * 37 + 21) * 53 + Internal.hashBoolean(getFaceBlur());
                break;
            case 23:
                hash = (hash * 37 + 23) * 53 + Internal.hashBoolean(getRestricted());
                break;
            case 25:
                hash = (hash * 37 + 25) * 53 + getSecureName().hashCode();
                break;
            case 26:
                hash = (hash * 37 + 26) * 53 + getSecureBio().hashCode();
                break;
            case 27:
                hash = (hash * 37 + 27) * 53 + getVisibleRangeForMembersJoinValue();
                break;
            case 28:
                hash = (hash * 37 + 28) * 53 + getVisibleRangeForMembersLeftValue();
                break;
            case 29:
                hash = (hash * 37 + 29) * 53 + Internal.hashBoolean(getDisallowViewHistory());
                break;
            case 30:
                hash = (hash * 37 + 30) * 53 + getVerification().hashCode();
                break;
            case 31:
                hash = (hash * 37 + 31) * 53 + getGlobalPermissionsBitmap().hashCode();
                break;
            case 32:
                hash = (hash * 37 + 32) * 53 + Internal.hashBoolean(getAllowReaction());
                break;
            case 33:
                hash = (hash * 37 + 33) * 53 + getSendMessageInterval();
                break;
            case 34:
                hash = (hash * 37 + 34) * 53 + Internal.hashBoolean(getAntiSpam());
                break;
            case 35:
                hash = (hash * 37 + 35) * 53 + Internal.hashLong(getDismissAt());
                break;
            case 36:
                hash = (hash * 37 + 36) * 53 + Internal.hashBoolean(getShowAdmins());
                break;
            default:
                break;
        }
        // Unknown fields enter last, keeping hashCode consistent with equals, which also compares
        // them.
        hash = hash * 29 + this.unknownFields.hashCode();
        this.memoizedHashCode = hash;
        return hash;
    }

    public Builder newBuilderForType()
    {
        return newBuilder();
    }

    protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent)
    {
        // Creates a builder attached to a parent builder. It is used when this message is edited
        // as a nested field, and changes are reported up to the parent.
        return new Builder(parent);
    }

    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable()
    {
        // The accessor table backs reflective calls such as setField and getField.
        // ensureFieldAccessorsInitialized binds it to this class and Builder on first use.
        return GroupProtoDescriptors.internal_static_im_group_UpdateGroupReq_fieldAccessorTable
                .ensureFieldAccessorsInitialized(UpdateGroupReq.class, Builder.class);
    }

    /**
     * This type has no required fields, so the result always ends up true. The memo only spares
     * later calls the checks.
     */
    public final boolean isInitialized()
    {
        byte b = this.memoizedIsInitialized;
        if (b == 1) {
            return true;
        }
        if (b == 0) {
            return false;
        }
        this.memoizedIsInitialized = 1;
        return true;
    }

    public Builder toBuilder()
    {
        // Copying the default instance would be a no-op, so a plain new Builder is returned.
        if (this == DEFAULT_INSTANCE) {
            return new Builder();
        }
        return new Builder().mergeFrom(this);
    }

    /**
     * Writes the fields in ascending number order, the same order getSerializedSize counts them.
     * The oneof emits only its active member, and unknown fields come last so they survive a round
     * trip.
     */
    public void writeTo(CodedOutputStream output)
            throws IOException
    {
        if (this.groupId_ != 0) {
            output.writeInt32(1, this.groupId_);
        }
        for (int i = 0; i < this.deviceMessagesForSecureKey_.size(); i++) {
            output.writeMessage(2, this.deviceMessagesForSecureKey_.get(i));
        }
        if (this.targetFieldCase_ == 3) {
            // writeString handles both forms the name may be stored in.
            writeString(output, 3, this.targetField_);
        }
        if (this.targetFieldCase_ == 5) {
            output.writeMessage(5, (Photo)this.targetField_);
        }
        if (this.targetFieldCase_ == 7) {
            output.writeBool(7, ((Boolean)this.targetField_).booleanValue());
        }
        if (this.targetFieldCase_ == 11) {
            output.writeMessage(11, (PhotoSet)this.targetField_);
        }
        if (this.targetFieldCase_ == 15) {
            output.writeBytes(15, (ByteString)this.targetField_);
        }
        if (this.targetFieldCase_ == 16) {
            output.writeBool(16, ((Boolean)this.targetField_).booleanValue());
        }
        if (this.targetFieldCase_ == 17) {
            output.writeInt32(17, ((Integer)this.targetField_).intValue());
        }
        if (this.targetFieldCase_ == 18) {
            output.writeBool(18, ((Boolean)this.targetField_).booleanValue());
        }
        if (this.targetFieldCase_ == 21) {
            output.writeBool(21, ((Boolean)this.targetField_).booleanValue());
        }
        if (this.targetFieldCase_ == 23) {
            output.writeBool(23, ((Boolean)this.targetField_).booleanValue());
        }
        if (this.targetFieldCase_ == 25) {
            output.writeBytes(25, (ByteString)this.targetField_);
        }
        if (this.targetFieldCase_ == 26) {
            output.writeBytes(26, (ByteString)this.targetField_);
        }
        if (this.targetFieldCase_ == 27) {
            output.writeEnum(27, ((Integer)this.targetField_).intValue());
        }
        if (this.targetFieldCase_ == 28) {
            output.writeEnum(28, ((Integer)this.targetField_).intValue());
        }
        if (this.targetFieldCase_ == 29) {
            output.writeBool(29, ((Boolean)this.targetField_).booleanValue());
        }
        if (this.targetFieldCase_ == 30) {
            output.writeMessage(30, (Group.Verification)this.targetField_);
        }
        if (this.targetFieldCase_ == 31) {
            output.writeMessage(31, (BitMap)this.targetField_);
        }
        if (this.targetFieldCase_ == 32) {
            output.writeBool(32, ((Boolean)this.targetField_).booleanValue());
        }
        if (this.targetFieldCase_ == 33) {
            output.writeInt32(33, ((Integer)this.targetField_).intValue());
        }
        if (this.targetFieldCase_ == 34) {
            output.writeBool(34, ((Boolean)this.targetField_).booleanValue());
        }
        if (this.targetFieldCase_ == 35) {
            output.writeInt64(35, ((Long)this.targetField_).longValue());
        }
        if (this.targetFieldCase_ == 36) {
            output.writeBool(36, ((Boolean)this.targetField_).booleanValue());
        }
        this.unknownFields.writeTo(output);
    }

    /**
     * Mutable counterpart of the message. The device list and each message-typed oneof member can
     * be held either directly in fields or, once a nested builder is requested, inside a field
     * builder that then owns the value. Mutators call onChanged so that a parent builder learns of
     * the edit.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder>
            implements UpdateGroupReqOrBuilder
    {
        /**
         * Only bit 0x800000 is used. It is set while deviceMessagesForSecureKey_ is a private
         * ArrayList this builder may change, and clear while the list may be shared with a built
         * message or with another message's list.
         */
        private int bitField0_;
        private int groupId_;
        /**
         * Once created, this takes ownership of the device list, and deviceMessagesForSecureKey_
         * becomes null. Every list method branches on whether this builder is null.
         */
        private RepeatedFieldBuilderV3<DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> deviceMessagesForSecureKeyBuilder_;
        private List<DeviceMessage> deviceMessagesForSecureKey_ = Collections.emptyList();
        private int targetFieldCase_ = 0;
        private Object targetField_;
        /**
         * Created lazily. When it exists and the case is 5, the Photo lives here and targetField_
         * is null. It is not discarded when another member is selected, so readers check the case
         * before using it.
         */
        private SingleFieldBuilderV3<Photo, Photo.Builder, PhotoOrBuilder> photoBuilder_;
        /**
         * The same ownership rule as for the Photo field builder applies to the PhotoSet,
         * Verification and BitMap builders, for cases 11, 30 and 31.
         */
        private SingleFieldBuilderV3<PhotoSet, PhotoSet.Builder, PhotoSetOrBuilder> photoSetBuilder_;
        private SingleFieldBuilderV3<Group.Verification, Group.Verification.Builder, Group.VerificationOrBuilder> verificationBuilder_;
        private SingleFieldBuilderV3<BitMap, BitMap.Builder, BitMapOrBuilder> globalPermissionsBitmapBuilder_;

        private Builder()
        {
            maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent parent)
        {
            super(parent);
            maybeForceBuilderInitialization();
        }

        private void ensureDeviceMessagesForSecureKeyIsMutable()
        {
            // Copy-on-write. The current list is copied into a new ArrayList only while the bit is
            // clear, for example right after buildPartial handed the old list to a message, so
            // that message never sees later edits.
            if ((this.bitField0_ & 0x800000) != 8388608)
            {
                this.deviceMessagesForSecureKey_ = new ArrayList<>(this.deviceMessagesForSecureKey_);
                this.bitField0_ |= 8388608;
            }
        }

        public static final Descriptors.Descriptor getDescriptor()
        {
            return GroupProtoDescriptors.internal_static_im_group_UpdateGroupReq_descriptor;
        }

        private RepeatedFieldBuilderV3<DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> getDeviceMessagesForSecureKeyFieldBuilder()
        {
            // Moves the plain list into a RepeatedFieldBuilderV3 and tells it whether the list is
            // already private, so it copies only if needed. The plain field is then nulled, and
            // from here on all list access goes through the field builder.
            if (this.deviceMessagesForSecureKeyBuilder_ == null)
            {
                this.deviceMessagesForSecureKeyBuilder_ = new RepeatedFieldBuilderV3<>(this.deviceMessagesForSecureKey_, (this.bitField0_ & 0x800000) == 8388608, getParentForChildren(), isClean());
                this.deviceMessagesForSecureKey_ = null;
            }
            return this.deviceMessagesForSecureKeyBuilder_;
        }

        private SingleFieldBuilderV3<BitMap, BitMap.Builder, BitMapOrBuilder> getGlobalPermissionsBitmapFieldBuilder()
        {
            // Creating the field builder selects member 31, even when the caller only wants to
            // read. A different active member is replaced by a default BitMap, the field builder
            // takes over the value, and targetField_ is cleared.
            if (this.globalPermissionsBitmapBuilder_ == null)
            {
                if (this.targetFieldCase_ != 31) {
                    this.targetField_ = BitMap.getDefaultInstance();
                }
                this.globalPermissionsBitmapBuilder_ = new SingleFieldBuilderV3<>((BitMap)this.targetField_, getParentForChildren(), isClean());
                this.targetField_ = null;
            }
            this.targetFieldCase_ = 31;
            onChanged();
            return this.globalPermissionsBitmapBuilder_;
        }

        private SingleFieldBuilderV3<Photo, Photo.Builder, PhotoOrBuilder> getPhotoFieldBuilder()
        {
            // For example, with a name set, calling getPhotoBuilder switches the case to 5 with an
            // empty Photo, and the name is lost.
            if (this.photoBuilder_ == null)
            {
                if (this.targetFieldCase_ != 5) {
                    this.targetField_ = Photo.getDefaultInstance();
                }
                this.photoBuilder_ = new SingleFieldBuilderV3<>((Photo)this.targetField_, getParentForChildren(), isClean());
                this.targetField_ = null;
            }
            this.targetFieldCase_ = 5;
            onChanged();
            return this.photoBuilder_;
        }

        private SingleFieldBuilderV3<PhotoSet, PhotoSet.Builder, PhotoSetOrBuilder> getPhotoSetFieldBuilder()
        {
            // Same selection side effect as the Photo field builder: requesting it makes PhotoSet
            // the active member.
            if (this.photoSetBuilder_ == null)
            {
                if (this.targetFieldCase_ != 11) {
                    this.targetField_ = PhotoSet.getDefaultInstance();
                }
                this.photoSetBuilder_ = new SingleFieldBuilderV3<>((PhotoSet)this.targetField_, getParentForChildren(), isClean());
                this.targetField_ = null;
            }
            this.targetFieldCase_ = 11;
            onChanged();
            return this.photoSetBuilder_;
        }

        private SingleFieldBuilderV3<Group.Verification, Group.Verification.Builder, Group.VerificationOrBuilder> getVerificationFieldBuilder()
        {
            // Requesting the Verification field builder likewise selects member 30 and drops any
            // other member.
            if (this.verificationBuilder_ == null)
            {
                if (this.targetFieldCase_ != 30) {
                    this.targetField_ = Group.Verification.getDefaultInstance();
                }
                this.verificationBuilder_ = new SingleFieldBuilderV3<>((Group.Verification)this.targetField_, getParentForChildren(), isClean());
                this.targetField_ = null;
            }
            this.targetFieldCase_ = 30;
            onChanged();
            return this.verificationBuilder_;
        }

        private void maybeForceBuilderInitialization()
        {
            // When the global alwaysUseFieldBuilders flag is on, the list builder is created at
            // once instead of on the first nested edit.
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                getDeviceMessagesForSecureKeyFieldBuilder();
            }
        }

        public Builder addAllDeviceMessagesForSecureKey(Iterable<? extends DeviceMessage> values)
        {
            // Both paths append in iteration order. The plain path first makes sure the list is
            // private, so a list shared with a built message is not changed.
            if (this.deviceMessagesForSecureKeyBuilder_ == null)
            {
                ensureDeviceMessagesForSecureKeyIsMutable();
                AbstractMessageLite.Builder.addAll(values, this.deviceMessagesForSecureKey_);
                onChanged();
            }
            else
            {
                this.deviceMessagesForSecureKeyBuilder_.addAllMessages(values);
            }
            return this;
        }

        public Builder addDeviceMessagesForSecureKey(int index, DeviceMessage value)
        {
            if (this.deviceMessagesForSecureKeyBuilder_ == null)
            {
                // The index must lie between 0 and the current size, as List.add(int, E) requires.
                // Larger values throw IndexOutOfBoundsException.
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDeviceMessagesForSecureKeyIsMutable();
                this.deviceMessagesForSecureKey_.add(index, value);
                onChanged();
            }
            else
            {
                this.deviceMessagesForSecureKeyBuilder_.addMessage(index, value);
            }
            return this;
        }

        public Builder addDeviceMessagesForSecureKey(int index, DeviceMessage.Builder builderForValue)
        {
            if (this.deviceMessagesForSecureKeyBuilder_ == null)
            {
                ensureDeviceMessagesForSecureKeyIsMutable();
                // build() is called at once, so later edits to builderForValue do not reach this
                // list.
                this.deviceMessagesForSecureKey_.add(index, builderForValue.build());
                onChanged();
            }
            else
            {
                this.deviceMessagesForSecureKeyBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        public Builder addDeviceMessagesForSecureKey(DeviceMessage value)
        {
            if (this.deviceMessagesForSecureKeyBuilder_ == null)
            {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDeviceMessagesForSecureKeyIsMutable();
                // Appending also makes the list private first, via the copy-on-write helper,
                // before modifying it.
                this.deviceMessagesForSecureKey_.add(value);
                onChanged();
            }
            else
            {
                this.deviceMessagesForSecureKeyBuilder_.addMessage(value);
            }
            return this;
        }

        public Builder addDeviceMessagesForSecureKey(DeviceMessage.Builder builderForValue)
        {
            if (this.deviceMessagesForSecureKeyBuilder_ == null)
            {
                ensureDeviceMessagesForSecureKeyIsMutable();
                this.deviceMessagesForSecureKey_.add(builderForValue.build());
                onChanged();
            }
            else
            {
                this.deviceMessagesForSecureKeyBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        public DeviceMessage.Builder addDeviceMessagesForSecureKeyBuilder()
        {
            // Switches the list to its field builder and returns a builder for a new default
            // element appended at the end. Edits made through it appear in the next build.
            return getDeviceMessagesForSecureKeyFieldBuilder().addBuilder(DeviceMessage.getDefaultInstance());
        }

        public DeviceMessage.Builder addDeviceMessagesForSecureKeyBuilder(int index)
        {
            // Inserts the new default element at index and shifts later elements right.
            return getDeviceMessagesForSecureKeyFieldBuilder().addBuilder(index, DeviceMessage.getDefaultInstance());
        }

        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value)
        {
            return super.addRepeatedField(field, value);
        }

        public UpdateGroupReq build()
        {
            // isInitialized always returns true for this type, so the exception branch is not
            // reached.
            UpdateGroupReq result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        /**
         * Copies scalar members straight across. A message member is taken from its field builder
         * when one exists, because targetField_ is null in that state. The device list is handed
         * over without copying, and the mutable bit is then cleared, so the builder's next edit
         * copies the list first.
         */
        public UpdateGroupReq buildPartial()
        {
            UpdateGroupReq result = new UpdateGroupReq(this);
            result.groupId_ = this.groupId_;
            // At most one of these branches runs, because the case holds a single number. Case 0
            // runs none and leaves the result's targetField_ null.
            if (this.targetFieldCase_ == 3) {
                result.targetField_ = this.targetField_;
            }
            if (this.targetFieldCase_ == 5) {
                if (this.photoBuilder_ == null) {
                    result.targetField_ = this.targetField_;
                } else {
                    // build() on the field builder produces the nested message from its current
                    // content and marks that content as built.
                    result.targetField_ = this.photoBuilder_.build();
                }
            }
            if (this.targetFieldCase_ == 7) {
                result.targetField_ = this.targetField_;
            }
            if (this.targetFieldCase_ == 11) {
                if (this.photoSetBuilder_ == null) {
                    result.targetField_ = this.targetField_;
                } else {
                    result.targetField_ = this.photoSetBuilder_.build();
                }
            }
            if (this.targetFieldCase_ == 15) {
                result.targetField_ = this.targetField_;
            }
            if (this.targetFieldCase_ == 16) {
                result.targetField_ = this.targetField_;
            }
            if (this.targetFieldCase_ == 17) {
                result.targetField_ = this.targetField_;
            }
            if (this.targetFieldCase_ == 18) {
                result.targetField_ = this.targetField_;
            }
            if (this.targetFieldCase_ == 21) {
                result.targetField_ = this.targetField_;
            }
            if (this.targetFieldCase_ == 23) {
                result.targetField_ = this.targetField_;
            }
            if (this.targetFieldCase_ == 25) {
                result.targetField_ = this.targetField_;
            }
            if (this.targetFieldCase_ == 26) {
                result.targetField_ = this.targetField_;
            }
            if (this.targetFieldCase_ == 27) {
                result.targetField_ = this.targetField_;
            }
            if (this.targetFieldCase_ == 28) {
                result.targetField_ = this.targetField_;
            }
            if (this.targetFieldCase_ == 29) {
                result.targetField_ = this.targetField_;
            }
            if (this.targetFieldCase_ == 30) {
                if (this.verificationBuilder_ == null) {
                    result.targetField_ = this.targetField_;
                } else {
                    result.targetField_ = this.verificationBuilder_.build();
                }
            }
            if (this.targetFieldCase_ == 31) {
                if (this.globalPermissionsBitmapBuilder_ == null) {
                    result.targetField_ = this.targetField_;
                } else {
                    result.targetField_ = this.globalPermissionsBitmapBuilder_.build();
                }
            }
            if (this.targetFieldCase_ == 32) {
                result.targetField_ = this.targetField_;
            }
            if (this.targetFieldCase_ == 33) {
                result.targetField_ = this.targetField_;
            }
            if (this.targetFieldCase_ == 34) {
                result.targetField_ = this.targetField_;
            }
            if (this.targetFieldCase_ == 35) {
                result.targetField_ = this.targetField_;
            }
            if (this.targetFieldCase_ == 36) {
                result.targetField_ = this.targetField_;
            }
            if (this.deviceMessagesForSecureKeyBuilder_ == null)
            {
                // Wrapping the list and clearing the bit together keep the built message immutable
                // while the builder stays usable.
                if ((0x800000 & this.bitField0_) == 8388608)
                {
                    this.deviceMessagesForSecureKey_ = Collections.unmodifiableList(this.deviceMessagesForSecureKey_);
                    this.bitField0_ = (0xFF7FFFFF & this.bitField0_);
                }
                result.deviceMessagesForSecureKey_ = this.deviceMessagesForSecureKey_;
            }
            else
            {
                result.deviceMessagesForSecureKey_ = this.deviceMessagesForSecureKeyBuilder_.build();
            }
            // The message's own flag word is reset; only the case number carries oneof state
            // across to the result.
            result.bitField0_ = 0;
            result.targetFieldCase_ = this.targetFieldCase_;
            onBuilt();
            return result;
        }

        /**
         * Resets groupId, empties the list or the list builder, and unsets the oneof by zeroing
         * the case. The message-member field builders are left as they are and are ignored by
         * getters until their case is selected again.
         */
        public Builder clear()
        {
            super.clear();
            this.groupId_ = 0;
            if (this.deviceMessagesForSecureKeyBuilder_ == null)
            {
                this.deviceMessagesForSecureKey_ = Collections.emptyList();
                this.bitField0_ = (0xFF7FFFFF & this.bitField0_);
            }
            else
            {
                this.deviceMessagesForSecureKeyBuilder_.clear();
            }
            this.targetFieldCase_ = 0;
            this.targetField_ = null;
            return this;
        }

        public Builder clearAllIsAdmin()
        {
            // Does nothing unless member 7 is the active one, so it never unsets a different
            // member. The same guard applies to every per-member clear method.
            if (this.targetFieldCase_ == 7)
            {
                this.targetFieldCase_ = 0;
                this.targetField_ = null;
                onChanged();
            }
            return this;
        }

        public Builder clearAllowReaction()
        {
            if (this.targetFieldCase_ == 32)
            {
                this.targetFieldCase_ = 0;
                this.targetField_ = null;
                onChanged();
            }
            return this;
        }

        public Builder clearAntiSpam()
        {
            if (this.targetFieldCase_ == 34)
            {
                this.targetFieldCase_ = 0;
                this.targetField_ = null;
                onChanged();
            }
            return this;
        }

        public Builder clearBio()
        {
            if (this.targetFieldCase_ == 15)
            {
                this.targetFieldCase_ = 0;
                this.targetField_ = null;
                onChanged();
            }
            return this;
        }

        public Builder clearDeviceMessagesForSecureKey()
        {
            // After this, the list is the shared empty one with the bit clear, so the next add
            // allocates a fresh ArrayList.
            if (this.deviceMessagesForSecureKeyBuilder_ == null)
            {
                this.deviceMessagesForSecureKey_ = Collections.emptyList();
                this.bitField0_ = (0xFF7FFFFF & this.bitField0_);
                onChanged();
            }
            else
            {
                this.deviceMessagesForSecureKeyBuilder_.clear();
            }
            return this;
        }

        public Builder clearDisallowViewHistory()
        {
            if (this.targetFieldCase_ == 29)
            {
                this.targetFieldCase_ = 0;
                this.targetField_ = null;
                onChanged();
            }
            return this;
        }

        public Builder clearDismissAt()
        {
            if (this.targetFieldCase_ == 35)
            {
                this.targetFieldCase_ = 0;
                this.targetField_ = null;
                onChanged();
            }
            return this;
        }

        public Builder clearField(Descriptors.FieldDescriptor field)
        {
            return super.clearField(field);
        }

        public Builder clearFaceBlur()
        {
            if (this.targetFieldCase_ == 21)
            {
                this.targetFieldCase_ = 0;
                this.targetField_ = null;
                onChanged();
            }
            return this;
        }

        @Deprecated
        public Builder clearGlobalPermissions()
        {
            if (this.targetFieldCase_ == 17)
            {
                this.targetFieldCase_ = 0;
                this.targetField_ = null;
                onChanged();
            }
            return this;
        }

        public Builder clearGlobalPermissionsBitmap()
        {
            // When a field builder exists, its content is cleared too, so a later selection of
            // member 31 starts from an empty BitMap.
            if (this.globalPermissionsBitmapBuilder_ == null)
            {
                if (this.targetFieldCase_ == 31)
                {
                    this.targetFieldCase_ = 0;
                    this.targetField_ = null;
                    onChanged();
                }
            }
            else
            {
                if (this.targetFieldCase_ == 31)
                {
                    this.targetFieldCase_ = 0;
                    this.targetField_ = null;
                }
                this.globalPermissionsBitmapBuilder_.clear();
            }
            return this;
        }

        public Builder clearGroupId()
        {
            // Setting groupId to 0 also means it will be left out of the encoded output.
            this.groupId_ = 0;
            onChanged();
            return this;
        }

        public Builder clearHideMembers()
        {
            if (this.targetFieldCase_ == 18)
            {
                this.targetFieldCase_ = 0;
                this.targetField_ = null;
                onChanged();
            }
            return this;
        }

        public Builder clearName()
        {
            if (this.targetFieldCase_ == 3)
            {
                this.targetFieldCase_ = 0;
                this.targetField_ = null;
                onChanged();
            }
            return this;
        }

        public Builder clearOneof(Descriptors.OneofDescriptor oneof)
        {
            return super.clearOneof(oneof);
        }

        @Deprecated
        public Builder clearPhoto()
        {
            // Like the BitMap case: with a field builder present, its Photo content is emptied
            // even if another member is active.
            if (this.photoBuilder_ == null)
            {
                if (this.targetFieldCase_ == 5)
                {
                    this.targetFieldCase_ = 0;
                    this.targetField_ = null;
                    onChanged();
                }
            }
            else
            {
                if (this.targetFieldCase_ == 5)
                {
                    this.targetFieldCase_ = 0;
                    this.targetField_ = null;
                }
                this.photoBuilder_.clear();
            }
            return this;
        }

        public Builder clearPhotoSet()
        {
            if (this.photoSetBuilder_ == null)
            {
                if (this.targetFieldCase_ == 11)
                {
                    this.targetFieldCase_ = 0;
                    this.targetField_ = null;
                    onChanged();
                }
            }
            else
            {
                if (this.targetFieldCase_ == 11)
                {
                    this.targetFieldCase_ = 0;
                    this.targetField_ = null;
                }
                this.photoSetBuilder_.clear();
            }
            return this;
        }

        public Builder clearProtected()
        {
            if (this.targetFieldCase_ == 16)
            {
                this.targetFieldCase_ = 0;
                this.targetField_ = null;
                onChanged();
            }
            return this;
        }

        public Builder clearRestricted()
        {
            if (this.targetFieldCase_ == 23)
            {
                this.targetFieldCase_ = 0;
                this.targetField_ = null;
                onChanged();
            }
            return this;
        }

        public Builder clearSecureBio()
        {
            if (this.targetFieldCase_ == 26)
            {
                this.targetFieldCase_ = 0;
                this.targetField_ = null;
                onChanged();
            }
            return this;
        }

        public Builder clearSecureName()
        {
            if (this.targetFieldCase_ == 25)
            {
                this.targetFieldCase_ = 0;
                this.targetField_ = null;
                onChanged();
            }
            return this;
        }

        public Builder clearSendMessageInterval()
        {
            if (this.targetFieldCase_ == 33)
            {
                this.targetFieldCase_ = 0;
                this.targetField_ = null;
                onChanged();
            }
            return this;
        }

        public Builder clearShowAdmins()
        {
            if (this.targetFieldCase_ == 36)
            {
                this.targetFieldCase_ = 0;
                this.targetField_ = null;
                onChanged();
            }
            return this;
        }

        public Builder clearTargetField()
        {
            // Unsets whichever member is active, unlike the per-member clear methods, which act
            // only on their own member.
            this.targetFieldCase_ = 0;
            this.targetField_ = null;
            onChanged();
            return this;
        }

        public Builder clearVerification()
        {
            if (this.verificationBuilder_ == null)
            {
                if (this.targetFieldCase_ == 30)
                {
                    this.targetFieldCase_ = 0;
                    this.targetField_ = null;
                    onChanged();
                }
            }
            else
            {
                if (this.targetFieldCase_ == 30)
                {
                    this.targetFieldCase_ = 0;
                    this.targetField_ = null;
                }
                this.verificationBuilder_.clear();
            }
            return this;
        }

        public Builder clearVisibleRangeForMembersJoin()
        {
            if (this.targetFieldCase_ == 27)
            {
                this.targetFieldCase_ = 0;
                this.targetField_ = null;
                onChanged();
            }
            return this;
        }

        public Builder clearVisibleRangeForMembersLeft()
        {
            if (this.targetFieldCase_ == 28)
            {
                this.targetFieldCase_ = 0;
                this.targetField_ = null;
                onChanged();
            }
            return this;
        }

        public Builder clone()
        {
            return super.clone();
        }

        public boolean getAllIsAdmin()
        {
            if (this.targetFieldCase_ == 7) {
                return ((Boolean)this.targetField_).booleanValue();
            }
            return false;
        }

        public boolean getAllowReaction()
        {
            if (this.targetFieldCase_ == 32) {
                return ((Boolean)this.targetField_).booleanValue();
            }
            return false;
        }

        public boolean getAntiSpam()
        {
            if (this.targetFieldCase_ == 34) {
                return ((Boolean)this.targetField_).booleanValue();
            }
            return false;
        }

        public ByteString getBio()
        {
            if (this.targetFieldCase_ == 15) {
                return (ByteString)this.targetField_;
            }
            return ByteString.EMPTY;
        }

        public UpdateGroupReq getDefaultInstanceForType()
        {
            return UpdateGroupReq.getDefaultInstance();
        }

        public Descriptors.Descriptor getDescriptorForType()
        {
            return GroupProtoDescriptors.internal_static_im_group_UpdateGroupReq_descriptor;
        }

        public DeviceMessage getDeviceMessagesForSecureKey(int index)
        {
            // While no field builder exists, elements come from the plain list; afterwards they
            // come from the builder, which builds each one as needed.
            if (this.deviceMessagesForSecureKeyBuilder_ == null) {
                return this.deviceMessagesForSecureKey_.get(index);
            }
            return this.deviceMessagesForSecureKeyBuilder_.getMessage(index);
        }

        public DeviceMessage.Builder getDeviceMessagesForSecureKeyBuilder(int index)
        {
            return getDeviceMessagesForSecureKeyFieldBuilder().getBuilder(index);
        }

        public List<DeviceMessage.Builder> getDeviceMessagesForSecureKeyBuilderList()
        {
            return getDeviceMessagesForSecureKeyFieldBuilder().getBuilderList();
        }

        public int getDeviceMessagesForSecureKeyCount()
        {
            if (this.deviceMessagesForSecureKeyBuilder_ == null) {
                return this.deviceMessagesForSecureKey_.size();
            }
            return this.deviceMessagesForSecureKeyBuilder_.getCount();
        }

        public List<DeviceMessage> getDeviceMessagesForSecureKeyList()
        {
            // Returns an unmodifiable view, not a copy, so callers cannot edit the builder's list
            // through it.
            if (this.deviceMessagesForSecureKeyBuilder_ == null) {
                return Collections.unmodifiableList(this.deviceMessagesForSecureKey_);
            }
            return this.deviceMessagesForSecureKeyBuilder_.getMessageList();
        }

        public DeviceMessageOrBuilder getDeviceMessagesForSecureKeyOrBuilder(int index)
        {
            if (this.deviceMessagesForSecureKeyBuilder_ == null) {
                return this.deviceMessagesForSecureKey_.get(index);
            }
            return this.deviceMessagesForSecureKeyBuilder_.getMessageOrBuilder(index);
        }

        public List<? extends DeviceMessageOrBuilder> getDeviceMessagesForSecureKeyOrBuilderList()
        {
            if (this.deviceMessagesForSecureKeyBuilder_ != null) {
                return this.deviceMessagesForSecureKeyBuilder_.getMessageOrBuilderList();
            }
            return Collections.unmodifiableList(this.deviceMessagesForSecureKey_);
        }

        public boolean getDisallowViewHistory()
        {
            if (this.targetFieldCase_ == 29) {
                return ((Boolean)this.targetField_).booleanValue();
            }
            return false;
        }

        public long getDismissAt()
        {
            if (this.targetFieldCase_ == 35) {
                return ((Long)this.targetField_).longValue();
            }
            return 0L;
        }

        public boolean getFaceBlur()
        {
            if (this.targetFieldCase_ == 21) {
                return ((Boolean)this.targetField_).booleanValue();
            }
            return false;
        }

        @Deprecated
        public int getGlobalPermissions()
        {
            if (this.targetFieldCase_ == 17) {
                return ((Integer)this.targetField_).intValue();
            }
            return 0;
        }

        public BitMap getGlobalPermissionsBitmap()
        {
            // When a field builder exists, getMessage builds its current content. The case is
            // still checked because the builder stays around after another member is selected.
            if (this.globalPermissionsBitmapBuilder_ == null)
            {
                if (this.targetFieldCase_ == 31) {
                    return (BitMap)this.targetField_;
                }
                return BitMap.getDefaultInstance();
            }
            if (this.targetFieldCase_ == 31) {
                return this.globalPermissionsBitmapBuilder_.getMessage();
            }
            return BitMap.getDefaultInstance();
        }

        public BitMap.Builder getGlobalPermissionsBitmapBuilder()
        {
            return getGlobalPermissionsBitmapFieldBuilder().getBuilder();
        }

        public BitMapOrBuilder getGlobalPermissionsBitmapOrBuilder()
        {
            // Returns the live builder view when one exists, which avoids building a message just
            // to read it.
            if ((this.targetFieldCase_ == 31) && (this.globalPermissionsBitmapBuilder_ != null)) {
                return this.globalPermissionsBitmapBuilder_.getMessageOrBuilder();
            }
            if (this.targetFieldCase_ == 31) {
                return (BitMap)this.targetField_;
            }
            return BitMap.getDefaultInstance();
        }

        public int getGroupId()
        {
            return this.groupId_;
        }

        public boolean getHideMembers()
        {
            if (this.targetFieldCase_ == 18) {
                return ((Boolean)this.targetField_).booleanValue();
            }
            return false;
        }

        /**
         * The same lazy decoding as the message's getName. It caches the String back into
         * targetField_ only while the name is the active member.
         */
        public String getName()
        {
            Object ref = "";
            if (this.targetFieldCase_ == 3) {
                ref = this.targetField_;
            }
            if (!(ref instanceof String))
            {
                String str = ((ByteString)ref).toStringUtf8();
                if (this.targetFieldCase_ == 3) {
                    this.targetField_ = str;
                }
                return str;
            }
            return (String)ref;
        }

        public ByteString getNameBytes()
        {
            // The reverse conversion caches the UTF-8 bytes, so a later buildPartial passes a
            // ByteString to the message.
            Object ref = "";
            if (this.targetFieldCase_ == 3) {
                ref = this.targetField_;
            }
            if ((ref instanceof String))
            {
                ByteString bytes = ByteString.copyFromUtf8((String)ref);
                if (this.targetFieldCase_ == 3) {
                    this.targetField_ = bytes;
                }
                return bytes;
            }
            return (ByteString)ref;
        }

        @Deprecated
        public Photo getPhoto()
        {
            if (this.photoBuilder_ == null)
            {
                if (this.targetFieldCase_ == 5) {
                    return (Photo)this.targetField_;
                }
                return Photo.getDefaultInstance();
            }
            if (this.targetFieldCase_ == 5) {
                return this.photoBuilder_.getMessage();
            }
            return Photo.getDefaultInstance();
        }

        @Deprecated
        public Photo.Builder getPhotoBuilder()
        {
            return getPhotoFieldBuilder().getBuilder();
        }

        @Deprecated
        public PhotoOrBuilder getPhotoOrBuilder()
        {
            if ((this.targetFieldCase_ == 5) && (this.photoBuilder_ != null)) {
                return this.photoBuilder_.getMessageOrBuilder();
            }
            if (this.targetFieldCase_ == 5) {
                return (Photo)this.targetField_;
            }
            return Photo.getDefaultInstance();
        }

        public PhotoSet getPhotoSet()
        {
            if (this.photoSetBuilder_ == null)
            {
                if (this.targetFieldCase_ == 11) {
                    return (PhotoSet)this.targetField_;
                }
                return PhotoSet.getDefaultInstance();
            }
            if (this.targetFieldCase_ == 11) {
                return this.photoSetBuilder_.getMessage();
            }
            return PhotoSet.getDefaultInstance();
        }

        public PhotoSet.Builder getPhotoSetBuilder()
        {
            return getPhotoSetFieldBuilder().getBuilder();
        }

        public PhotoSetOrBuilder getPhotoSetOrBuilder()
        {
            if ((this.targetFieldCase_ == 11) && (this.photoSetBuilder_ != null)) {
                return this.photoSetBuilder_.getMessageOrBuilder();
            }
            if (this.targetFieldCase_ == 11) {
                return (PhotoSet)this.targetField_;
            }
            return PhotoSet.getDefaultInstance();
        }

        public boolean getProtected()
        {
            if (this.targetFieldCase_ == 16) {
                return ((Boolean)this.targetField_).booleanValue();
            }
            return false;
        }

        public boolean getRestricted()
        {
            if (this.targetFieldCase_ == 23) {
                return ((Boolean)this.targetField_).booleanValue();
            }
            return false;
        }

        public ByteString getSecureBio()
        {
            if (this.targetFieldCase_ == 26) {
                return (ByteString)this.targetField_;
            }
            return ByteString.EMPTY;
        }

        public ByteString getSecureName()
        {
            if (this.targetFieldCase_ == 25) {
                return (ByteString)this.targetField_;
            }
            return ByteString.EMPTY;
        }

        public int getSendMessageInterval()
        {
            if (this.targetFieldCase_ == 33) {
                return ((Integer)this.targetField_).intValue();
            }
            return 0;
        }

        public boolean getShowAdmins()
        {
            if (this.targetFieldCase_ == 36) {
                return ((Boolean)this.targetField_).booleanValue();
            }
            return false;
        }

        public UpdateGroupReq.TargetFieldCase getTargetFieldCase()
        {
            return TargetFieldCase.forNumber(this.targetFieldCase_);
        }

        public Group.Verification getVerification()
        {
            if (this.verificationBuilder_ == null)
            {
                if (this.targetFieldCase_ == 30) {
                    return (Group.Verification)this.targetField_;
                }
                return Group.Verification.getDefaultInstance();
            }
            if (this.targetFieldCase_ == 30) {
                return this.verificationBuilder_.getMessage();
            }
            return Group.Verification.getDefaultInstance();
        }

        public Group.Verification.Builder getVerificationBuilder()
        {
            return getVerificationFieldBuilder().getBuilder();
        }

        public Group.VerificationOrBuilder getVerificationOrBuilder()
        {
            if ((this.targetFieldCase_ == 30) && (this.verificationBuilder_ != null)) {
                return this.verificationBuilder_.getMessageOrBuilder();
            }
            if (this.targetFieldCase_ == 30) {
                return (Group.Verification)this.targetField_;
            }
            return Group.Verification.getDefaultInstance();
        }

        public Group.UserRange getVisibleRangeForMembersJoin()
        {
            if (this.targetFieldCase_ == 27)
            {
                Group.UserRange range = Group.UserRange.valueOf(((Integer)this.targetField_).intValue());
                if (range == null) {
                    range = Group.UserRange.UNRECOGNIZED;
                }
                return range;
            }
            return Group.UserRange.ALL;
        }

        public int getVisibleRangeForMembersJoinValue()
        {
            if (this.targetFieldCase_ == 27) {
                return ((Integer)this.targetField_).intValue();
            }
            return 0;
        }

        public Group.UserRange getVisibleRangeForMembersLeft()
        {
            if (this.targetFieldCase_ == 28)
            {
                Group.UserRange range = Group.UserRange.valueOf(((Integer)this.targetField_).intValue());
                if (range == null) {
                    range = Group.UserRange.UNRECOGNIZED;
                }
                return range;
            }
            return Group.UserRange.ALL;
        }

        public int getVisibleRangeForMembersLeftValue()
        {
            if (this.targetFieldCase_ == 28) {
                return ((Integer)this.targetField_).intValue();
            }
            return 0;
        }

        public boolean hasGlobalPermissionsBitmap()
        {
            return this.targetFieldCase_ == 31;
        }

        @Deprecated
        public boolean hasPhoto()
        {
            return this.targetFieldCase_ == 5;
        }

        public boolean hasPhotoSet()
        {
            return this.targetFieldCase_ == 11;
        }

        public boolean hasVerification()
        {
            return this.targetFieldCase_ == 30;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable()
        {
            return GroupProtoDescriptors.internal_static_im_group_UpdateGroupReq_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(UpdateGroupReq.class, Builder.class);
        }

        public final boolean isInitialized()
        {
            // No required fields, so the builder is always ready to build.
            return true;
        }

        /**
         * Parses a complete message and then merges it in. If parsing fails, the finally block
         * still merges the fields read before the error, so the builder keeps them. The exception
         * is then unwrapped, so callers see the original IOException when there was one.
         */
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException
        {
            UpdateGroupReq parsedMessage = null;
            try
            {
                parsedMessage = UpdateGroupReq.PARSER.parsePartialFrom(input, extensionRegistry);
            }
            catch (InvalidProtocolBufferException e)
            {
                parsedMessage = (UpdateGroupReq)e.getUnfinishedMessage();
                throw e.unwrapIOException();
            }
            finally
            {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        public Builder mergeFrom(Message other)
        {
            // Another message type goes through the reflective merge in the base class, which
            // matches fields by descriptor.
            if (other instanceof UpdateGroupReq) {
                return mergeFrom((UpdateGroupReq)other);
            }
            super.mergeFrom(other);
            return this;
        }

        /**
         * Merges other field by field. groupId is copied only when non-zero, so merging cannot
         * reset it to 0. Device messages are appended. The oneof follows other's active member:
         * message members merge into a value of the same type, and every other member overwrites.
         * For example, if this holds a photo and other has allowReaction true, the result has
         * allowReaction true and no photo.
         */
        public Builder mergeFrom(UpdateGroupReq other)
        {
            // Merging the shared empty message would change nothing, so identity with it returns
            // early.
            if (other == UpdateGroupReq.getDefaultInstance()) {
                return this;
            }
            if (other.getGroupId() != 0) {
                setGroupId(other.getGroupId());
            }
            if (this.deviceMessagesForSecureKeyBuilder_ == null)
            {
                if (!other.deviceMessagesForSecureKey_.isEmpty())
                {
                    // When this list is empty, other's immutable list is shared instead of copied.
                    // Clearing the bit forces a copy before any later edit.
                    if (this.deviceMessagesForSecureKey_.isEmpty())
                    {
                        this.deviceMessagesForSecureKey_ = other.deviceMessagesForSecureKey_;
                        this.bitField0_ = (0xFF7FFFFF & this.bitField0_);
                    }
                    else
                    {
                        ensureDeviceMessagesForSecureKeyIsMutable();
                        this.deviceMessagesForSecureKey_.addAll(other.deviceMessagesForSecureKey_);
                    }
                    onChanged();
                }
            }
            else if (!other.deviceMessagesForSecureKey_.isEmpty())
            {
                // An empty field builder is disposed of and replaced by other's list, which avoids
                // copying. It is recreated from that list only when alwaysUseFieldBuilders is set.
                if (this.deviceMessagesForSecureKeyBuilder_.isEmpty())
                {
                    this.deviceMessagesForSecureKeyBuilder_.dispose();
                    this.deviceMessagesForSecureKeyBuilder_ = null;
                    this.deviceMessagesForSecureKey_ = other.deviceMessagesForSecureKey_;
                    this.bitField0_ = (0xFF7FFFFF & this.bitField0_);
                    this.deviceMessagesForSecureKeyBuilder_ = GeneratedMessageV3.alwaysUseFieldBuilders
                            ? getDeviceMessagesForSecureKeyFieldBuilder() : null;
                }
                else
                {
                    this.deviceMessagesForSecureKeyBuilder_.addAllMessages(other.deviceMessagesForSecureKey_);
                }
            }
            switch (other.getTargetFieldCase())
            {
                // The name is copied as stored, String or ByteString, with no conversion or UTF-8
                // check, since other already holds a valid value.
                case NAME:
                    this.targetFieldCase_ = 3;
                    this.targetField_ = other.targetField_;
                    onChanged();
                    break;
                case PHOTO:
                    // Message members merge rather than replace, but only when this builder
                    // already has the same member active. Otherwise the incoming value simply
                    // becomes the member.
                    mergePhoto(other.getPhoto());
                    break;
                case ALL_IS_ADMIN:
                    setAllIsAdmin(other.getAllIsAdmin());
                    break;
                case PHOTO_SET:
                    mergePhotoSet(other.getPhotoSet());
                    break;
                case BIO:
                    setBio(other.getBio());
                    break;
                case PROTECTED:
                    setProtected(other.getProtected());
                    break;
                case GLOBAL_PERMISSIONS:
                    setGlobalPermissions(other.getGlobalPermissions());
                    break;
                case HIDE_MEMBERS:
                    setHideMembers(other.getHideMembers());
                    break;
                case FACE_BLUR:
                    setFaceBlur(other.getFaceBlur());
                    break;
                case RESTRICTED:
                    setRestricted(other.getRestricted());
                    break;
                case SECURE_NAME:
                    setSecureName(other.getSecureName());
                    break;
                case SECURE_BIO:
                    setSecureBio(other.getSecureBio());
                    break;
                case VISIBLE_RANGE_FOR_MEMBERS_JOIN:
                    // The raw number is copied, so enum values this build does not recognize pass
                    // through unchanged.
                    setVisibleRangeForMembersJoinValue(other.getVisibleRangeForMembersJoinValue());
                    break;
                case VISIBLE_RANGE_FOR_MEMBERS_LEFT:
                    setVisibleRangeForMembersLeftValue(other.getVisibleRangeForMembersLeftValue());
                    break;
                case DISALLOW_VIEW_HISTORY:
                    setDisallowViewHistory(other.getDisallowViewHistory());
                    break;
                case VERIFICATION:
                    mergeVerification(other.getVerification());
                    break;
                case GLOBAL_PERMISSIONS_BITMAP:
                    mergeGlobalPermissionsBitmap(other.getGlobalPermissionsBitmap());
                    break;
                case ALLOW_REACTION:
                    setAllowReaction(other.getAllowReaction());
                    break;
                case SEND_MESSAGE_INTERVAL:
                    setSendMessageInterval(other.getSendMessageInterval());
                    break;
                case ANTI_SPAM:
                    setAntiSpam(other.getAntiSpam());
                    break;
                case DISMISS_AT:
                    setDismissAt(other.getDismissAt());
                    break;
                case SHOW_ADMINS:
                    setShowAdmins(other.getShowAdmins());
                    break;
                default:
                    break;
            }
            // Unknown fields from other are merged into this builder's own, and the final
            // onChanged covers paths that did not signal a change.
            mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        public Builder mergeGlobalPermissionsBitmap(BitMap value)
        {
            // If member 31 already holds a non-default BitMap, value's fields are merged into a
            // copy of it. Otherwise value replaces whatever member was active. The identity check
            // against the default instance skips a pointless merge into an empty message.
            if (this.globalPermissionsBitmapBuilder_ == null)
            {
                if ((this.targetFieldCase_ == 31) && (this.targetField_ != BitMap.getDefaultInstance())) {
                    this.targetField_ = BitMap.newBuilder((BitMap)this.targetField_).mergeFrom(value).buildPartial();
                } else {
                    this.targetField_ = value;
                }
                onChanged();
            }
            else
            {
                if (this.targetFieldCase_ == 31) {
                    this.globalPermissionsBitmapBuilder_.mergeFrom(value);
                } else {
                    // When this builder's member is different, the field builder's content is
                    // replaced instead of merged, so no data from an older BitMap leaks in.
                    this.globalPermissionsBitmapBuilder_.setMessage(value);
                }
            }
            // The case is set last, after the value or the builder's content is in place.
            this.targetFieldCase_ = 31;
            return this;
        }

        @Deprecated
        public Builder mergePhoto(Photo value)
        {
            // Same merge rule as mergeGlobalPermissionsBitmap, applied to member 5.
            if (this.photoBuilder_ == null)
            {
                if ((this.targetFieldCase_ == 5) && (this.targetField_ != Photo.getDefaultInstance())) {
                    this.targetField_ = Photo.newBuilder((Photo)this.targetField_).mergeFrom(value).buildPartial();
                } else {
                    this.targetField_ = value;
                }
                onChanged();
            }
            else
            {
                if (this.targetFieldCase_ == 5) {
                    this.photoBuilder_.mergeFrom(value);
                } else {
                    this.photoBuilder_.setMessage(value);
                }
            }
            this.targetFieldCase_ = 5;
            return this;
        }

        public Builder mergePhotoSet(PhotoSet value)
        {
            // Same merge rule, applied to member 11.
            if (this.photoSetBuilder_ == null)
            {
                if ((this.targetFieldCase_ == 11) && (this.targetField_ != PhotoSet.getDefaultInstance())) {
                    this.targetField_ = PhotoSet.newBuilder((PhotoSet)this.targetField_).mergeFrom(value).buildPartial();
                } else {
                    this.targetField_ = value;
                }
                onChanged();
            }
            else
            {
                if (this.targetFieldCase_ == 11) {
                    this.photoSetBuilder_.mergeFrom(value);
                } else {
                    this.photoSetBuilder_.setMessage(value);
                }
            }
            this.targetFieldCase_ = 11;
            return this;
        }

        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields)
        {
            return super.mergeUnknownFields(unknownFields);
        }

        public Builder mergeVerification(Group.Verification value)
        {
            // Same merge rule, applied to member 30.
            if (this.verificationBuilder_ == null)
            {
                if ((this.targetFieldCase_ == 30) && (this.targetField_ != Group.Verification.getDefaultInstance())) {
                    this.targetField_ = Group.Verification.newBuilder((Group.Verification)this.targetField_).mergeFrom(value).buildPartial();
                } else {
                    this.targetField_ = value;
                }
                onChanged();
            }
            else
            {
                if (this.targetFieldCase_ == 30) {
                    this.verificationBuilder_.mergeFrom(value);
                } else {
                    this.verificationBuilder_.setMessage(value);
                }
            }
            this.targetFieldCase_ = 30;
            return this;
        }

        public Builder removeDeviceMessagesForSecureKey(int index)
        {
            // Removing shifts later elements left, and an index outside the list throws
            // IndexOutOfBoundsException.
            if (this.deviceMessagesForSecureKeyBuilder_ == null)
            {
                ensureDeviceMessagesForSecureKeyIsMutable();
                this.deviceMessagesForSecureKey_.remove(index);
                onChanged();
            }
            else
            {
                this.deviceMessagesForSecureKeyBuilder_.remove(index);
            }
            return this;
        }

        /**
         * Selecting a scalar member just overwrites the shared pair, so the previous member is
         * dropped whatever its type. A field builder that held that previous member stays in place
         * but is ignored.
         */
        public Builder setAllIsAdmin(boolean value)
        {
            this.targetFieldCase_ = 7;
            this.targetField_ = Boolean.valueOf(value);
            onChanged();
            return this;
        }

        public Builder setAllowReaction(boolean value)
        {
            this.targetFieldCase_ = 32;
            this.targetField_ = Boolean.valueOf(value);
            onChanged();
            return this;
        }

        public Builder setAntiSpam(boolean value)
        {
            this.targetFieldCase_ = 34;
            this.targetField_ = Boolean.valueOf(value);
            onChanged();
            return this;
        }

        public Builder setBio(ByteString value)
        {
            // Null is rejected. The bytes are stored as given, with no UTF-8 check.
            if (value == null) {
                throw new NullPointerException();
            }
            this.targetFieldCase_ = 15;
            this.targetField_ = value;
            onChanged();
            return this;
        }

        public Builder setDeviceMessagesForSecureKey(int index, DeviceMessage value)
        {
            // set replaces the element at index without changing the list's size. The list is made
            // private first.
            if (this.deviceMessagesForSecureKeyBuilder_ == null)
            {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDeviceMessagesForSecureKeyIsMutable();
                this.deviceMessagesForSecureKey_.set(index, value);
                onChanged();
            }
            else
            {
                this.deviceMessagesForSecureKeyBuilder_.setMessage(index, value);
            }
            return this;
        }

        public Builder setDeviceMessagesForSecureKey(int index, DeviceMessage.Builder builderForValue)
        {
            if (this.deviceMessagesForSecureKeyBuilder_ == null)
            {
                ensureDeviceMessagesForSecureKeyIsMutable();
                this.deviceMessagesForSecureKey_.set(index, builderForValue.build());
                onChanged();
            }
            else
            {
                this.deviceMessagesForSecureKeyBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        public Builder setDisallowViewHistory(boolean value)
        {
            this.targetFieldCase_ = 29;
            this.targetField_ = Boolean.valueOf(value);
            onChanged();
            return this;
        }

        public Builder setDismissAt(long value)
        {
            // Any long is accepted and stored boxed. An explicit 0 is still written, because the
            // case marks the member as present.
            this.targetFieldCase_ = 35;
            this.targetField_ = Long.valueOf(value);
            onChanged();
            return this;
        }

        public Builder setFaceBlur(boolean value)
        {
            this.targetFieldCase_ = 21;
            this.targetField_ = Boolean.valueOf(value);
            onChanged();
            return this;
        }

        public Builder setField(Descriptors.FieldDescriptor field, Object value)
        {
            return super.setField(field, value);
        }

        @Deprecated
        public Builder setGlobalPermissions(int value)
        {
            // Stores a plain int under member 17. Choosing this drops any BitMap held under member
            // 31, since both share the oneof.
            this.targetFieldCase_ = 17;
            this.targetField_ = Integer.valueOf(value);
            onChanged();
            return this;
        }

        public Builder setGlobalPermissionsBitmap(BitMap value)
        {
            // Replaces rather than merges. On the field-builder path, the builder's content
            // becomes value and the member is selected.
            if (this.globalPermissionsBitmapBuilder_ == null)
            {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.targetField_ = value;
                onChanged();
            }
            else
            {
                this.globalPermissionsBitmapBuilder_.setMessage(value);
            }
            this.targetFieldCase_ = 31;
            return this;
        }

        public Builder setGlobalPermissionsBitmap(BitMap.Builder builderForValue)
        {
            if (this.globalPermissionsBitmapBuilder_ == null)
            {
                // build() is taken at call time, so later edits to builderForValue are not seen.
                this.targetField_ = builderForValue.build();
                onChanged();
            }
            else
            {
                this.globalPermissionsBitmapBuilder_.setMessage(builderForValue.build());
            }
            this.targetFieldCase_ = 31;
            return this;
        }

        public Builder setGroupId(int value)
        {
            // Any int is accepted. 0 is indistinguishable from unset once encoded, because
            // getSerializedSize and writeTo skip it.
            this.groupId_ = value;
            onChanged();
            return this;
        }

        public Builder setHideMembers(boolean value)
        {
            this.targetFieldCase_ = 18;
            this.targetField_ = Boolean.valueOf(value);
            onChanged();
            return this;
        }

        public Builder setName(String value)
        {
            if (value == null) {
                throw new NullPointerException();
            }
            // The String is stored as is, and getNameBytes encodes it only when bytes are
            // requested.
            this.targetFieldCase_ = 3;
            this.targetField_ = value;
            onChanged();
            return this;
        }

        public Builder setNameBytes(ByteString value)
        {
            if (value == null) {
                throw new NullPointerException();
            }
            // Bytes that are not valid UTF-8 are rejected before anything is stored, so the name
            // can always be decoded. The ByteString is kept as is and turned into a String only
            // when getName is called.
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.targetFieldCase_ = 3;
            this.targetField_ = value;
            onChanged();
            return this;
        }

        @Deprecated
        public Builder setPhoto(Photo value)
        {
            // Replaces the Photo member outright. Use mergePhoto to combine it with an existing
            // Photo.
            if (this.photoBuilder_ == null)
            {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.targetField_ = value;
                onChanged();
            }
            else
            {
                this.photoBuilder_.setMessage(value);
            }
            this.targetFieldCase_ = 5;
            return this;
        }

        @Deprecated
        public Builder setPhoto(Photo.Builder builderForValue)
        {
            if (this.photoBuilder_ == null)
            {
                this.targetField_ = builderForValue.build();
                onChanged();
            }
            else
            {
                this.photoBuilder_.setMessage(builderForValue.build());
            }
            this.targetFieldCase_ = 5;
            return this;
        }

        public Builder setPhotoSet(PhotoSet value)
        {
            // Replaces the PhotoSet member outright and drops whatever member was active before.
            if (this.photoSetBuilder_ == null)
            {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.targetField_ = value;
                onChanged();
            }
            else
            {
                this.photoSetBuilder_.setMessage(value);
            }
            this.targetFieldCase_ = 11;
            return this;
        }

        public Builder setPhotoSet(PhotoSet.Builder builderForValue)
        {
            if (this.photoSetBuilder_ == null)
            {
                this.targetField_ = builderForValue.build();
                onChanged();
            }
            else
            {
                this.photoSetBuilder_.setMessage(builderForValue.build());
            }
            this.targetFieldCase_ = 11;
            return this;
        }

        public Builder setProtected(boolean value)
        {
            this.targetFieldCase_ = 16;
            this.targetField_ = Boolean.valueOf(value);
            onChanged();
            return this;
        }

        public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value)
        {
            return super.setRepeatedField(field, index, value);
        }

        public Builder setRestricted(boolean value)
        {
            this.targetFieldCase_ = 23;
            this.targetField_ = Boolean.valueOf(value);
            onChanged();
            return this;
        }

        public Builder setSecureBio(ByteString value)
        {
            if (value == null) {
                throw new NullPointerException();
            }
            this.targetFieldCase_ = 26;
            this.targetField_ = value;
            onChanged();
            return this;
        }

        public Builder setSecureName(ByteString value)
        {
            if (value == null) {
                throw new NullPointerException();
            }
            this.targetFieldCase_ = 25;
            this.targetField_ = value;
            onChanged();
            return this;
        }

        public Builder setSendMessageInterval(int value)
        {
            this.targetFieldCase_ = 33;
            this.targetField_ = Integer.valueOf(value);
            onChanged();
            return this;
        }

        public Builder setShowAdmins(boolean value)
        {
            this.targetFieldCase_ = 36;
            this.targetField_ = Boolean.valueOf(value);
            onChanged();
            return this;
        }

        public final Builder setUnknownFields(UnknownFieldSet unknownFields)
        {
            // Uses the proto3 variant of the setter to install the given set as this builder's
            // unknown fields.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        public Builder setVerification(Group.Verification value)
        {
            // Replaces the Verification member outright. Use mergeVerification to combine.
            if (this.verificationBuilder_ == null)
            {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.targetField_ = value;
                onChanged();
            }
            else
            {
                this.verificationBuilder_.setMessage(value);
            }
            this.targetFieldCase_ = 30;
            return this;
        }

        public Builder setVerification(Group.Verification.Builder builderForValue)
        {
            if (this.verificationBuilder_ == null)
            {
                this.targetField_ = builderForValue.build();
                onChanged();
            }
            else
            {
                this.verificationBuilder_.setMessage(builderForValue.build());
            }
            this.targetFieldCase_ = 30;
            return this;
        }

        public Builder setVisibleRangeForMembersJoin(Group.UserRange value)
        {
            if (value == null) {
                throw new NullPointerException();
            }
            this.targetFieldCase_ = 27;
            // Only the enum's number is stored, so the value is kept the same way a parsed enum
            // is.
            this.targetField_ = Integer.valueOf(value.getNumber());
            onChanged();
            return this;
        }

        public Builder setVisibleRangeForMembersJoinValue(int value)
        {
            // Accepts any int, including numbers with no Group.UserRange constant.
            // getVisibleRangeForMembersJoin then reports such a number as UNRECOGNIZED.
            this.targetFieldCase_ = 27;
            this.targetField_ = Integer.valueOf(value);
            onChanged();
            return this;
        }

        public Builder setVisibleRangeForMembersLeft(Group.UserRange value)
        {
            if (value == null) {
                throw new NullPointerException();
            }
            this.targetFieldCase_ = 28;
            this.targetField_ = Integer.valueOf(value.getNumber());
            onChanged();
            return this;
        }

        public Builder setVisibleRangeForMembersLeftValue(int value)
        {
            // Same rule as the join setter: any int is kept as is for member 28.
            this.targetFieldCase_ = 28;
            this.targetField_ = Integer.valueOf(value);
            onChanged();
            return this;
        }
    }

    /**
     * Names each oneof member by its field number, with TARGETFIELD_NOT_SET standing for 0.
     * getTargetFieldCase and Builder.mergeFrom switch on these constants.
     */
    public static enum TargetFieldCase
            implements Internal.EnumLite
    {
        NAME(3),
        PHOTO(5),
        ALL_IS_ADMIN(7),
        PHOTO_SET(11),
        BIO(15),
        PROTECTED(16),
        GLOBAL_PERMISSIONS(17),
        HIDE_MEMBERS(18),
        FACE_BLUR(21),
        RESTRICTED(23),
        SECURE_NAME(25),
        SECURE_BIO(26),
        VISIBLE_RANGE_FOR_MEMBERS_JOIN(27),
        VISIBLE_RANGE_FOR_MEMBERS_LEFT(28),
        DISALLOW_VIEW_HISTORY(29),
        VERIFICATION(30),
        GLOBAL_PERMISSIONS_BITMAP(31),
        ALLOW_REACTION(32),
        SEND_MESSAGE_INTERVAL(33),
        ANTI_SPAM(34),
        DISMISS_AT(35),
        SHOW_ADMINS(36),
        TARGETFIELD_NOT_SET(0);

        /**
         * Equals the field number that targetFieldCase_ stores for this member.
         */
        private final int value;
        private TargetFieldCase(int value)
        {
            this.value = value;
        }

        public static TargetFieldCase forNumber(int value)
        {
            // Returns null for any number not listed. For example, 4 lies between PHOTO and
            // ALL_IS_ADMIN and has no member.
            switch (value)
            {
                default:
                    return null;
                case 0:
                    return TARGETFIELD_NOT_SET;
                case 3:
                    return NAME;
                case 5:
                    return PHOTO;
                case 7:
                    return ALL_IS_ADMIN;
                case 11:
                    return PHOTO_SET;
                case 15:
                    return BIO;
                case 16:
                    return PROTECTED;
                case 17:
                    return GLOBAL_PERMISSIONS;
                case 18:
                    return HIDE_MEMBERS;
                case 21:
                    return FACE_BLUR;
                case 23:
                    return RESTRICTED;
                case 25:
                    return SECURE_NAME;
                case 26:
                    return SECURE_BIO;
                case 27:
                    return VISIBLE_RANGE_FOR_MEMBERS_JOIN;
                case 28:
                    return VISIBLE_RANGE_FOR_MEMBERS_LEFT;
                case 29:
                    return DISALLOW_VIEW_HISTORY;
                case 30:
                    return VERIFICATION;
                case 31:
                    return GLOBAL_PERMISSIONS_BITMAP;
                case 32:
                    return ALLOW_REACTION;
                case 33:
                    return SEND_MESSAGE_INTERVAL;
                case 34:
                    return ANTI_SPAM;
                case 35:
                    return DISMISS_AT;
                case 36:
                    return SHOW_ADMINS;
            }
        }
        /**
         * Same as forNumber. It is deprecated in favor of that method.
         */
        @Deprecated
        public static TargetFieldCase valueOf(int value) {
            return forNumber(value);
        }
        /**
         * The number is stable across builds, unlike ordinal(), which would shift if constants
         * were reordered.
         */
        public int getNumber() {
            return this.value;
        }
    }
}
