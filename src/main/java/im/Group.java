/*
 * Holds a chat group record as a protocol buffer message, with a Builder for building it, a nested
 * Verification message and the Type and UserRange enums. Bytes reach Group through PARSER, whose
 * constructor reads tagged fields until tag 0 and keeps any tag it does not match in
 * unknownFields. writeTo and getSerializedSize walk the same fields in ascending number order,
 * skipping default-valued scalars, strings and enums and absent messages. Builder keeps its own
 * copy of every field, can expose nested messages through lazily made SingleFieldBuilderV3
 * editors, and buildPartial copies that state into a fresh Group. Size and hash results are
 * cached, which relies on a built Group's fields not changing.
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
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * After construction a Group's fields are set only by its constructors and by
 * Builder.buildPartial. Later, only the cached forms held in name_ and the memoized size, hash and
 * initialization values change.
 */
public final class Group extends GeneratedMessageV3 implements GroupOrBuilder {
    /**
     * Shared instance made by the no-argument constructor, so every field holds its default and
     * every nested message is absent. Builder.mergeFrom(Group) tests for this exact object by
     * reference and skips the merge.
     */
    public static Group getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return DeviceMessageDescriptors.internal_static_im_Group_descriptor;
    }

    /**
     * DEFAULT_INSTANCE.toBuilder() takes its `this == DEFAULT_INSTANCE` branch, so this returns a
     * new empty Builder without running any merge.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Reads a varint length prefix and then exactly that many bytes as one Group, so several
     * messages can share one stream. At a clean end of stream the protobuf parser returns null
     * instead of a message.
     */
    public static Group parseDelimitedFrom(InputStream stream) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, stream);
    }

    /**
     * Parses the whole remaining buffer as one Group. Malformed input raises
     * InvalidProtocolBufferException; the initialization check that follows parsing always passes,
     * because isInitialized returns true here.
     */
    public static Group parseFrom(ByteBuffer buffer) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(buffer);
    }

    public static Parser<Group> parser() {
        return PARSER;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Group)) {
            // Objects of any other class go to the superclass comparison instead of being rejected
            // outright here.
            return super.equals(o);
        }
        Group other = (Group) o;

        // The chain of && stops evaluating at the first mismatch, so later getters, including the
        // lazy string decoding in getName, are not called once the result is false.
        boolean result = getGroupId() == other.getGroupId();
        result = result && getOwnerUid() == other.getOwnerUid();
        // Names are compared as decoded Strings, so a name held as a ByteString and the same name
        // held as a String compare equal.
        result = result && getName().equals(other.getName());
        result = result && type_ == other.type_;
        // Presence is compared before content: a Group whose photo is set to Photo's default
        // instance is not equal to one with no photo, even though getPhoto returns the same
        // default value for both.
        result = result && hasPhoto() == other.hasPhoto();
        if (hasPhoto()) {
            result = result && getPhoto().equals(other.getPhoto());
        }
        result = result && getCreateTime() == other.getCreateTime();
        result = result && getAllIsAdmin() == other.getAllIsAdmin();
        result = result && getMemberCount() == other.getMemberCount();
        result = result && getUpdateTime() == other.getUpdateTime();
        result = result && getLeftTime() == other.getLeftTime();
        result = result && hasPhotoSet() == other.hasPhotoSet();
        if (hasPhotoSet()) {
            result = result && getPhotoSet().equals(other.getPhotoSet());
        }
        result = result && getCertified() == other.getCertified();
        result = result && getDeleted() == other.getDeleted();
        result = result && getMembersUpdateTime() == other.getMembersUpdateTime();
        result = result && getBio().equals(other.getBio());
        result = result && getUpgradeTime() == other.getUpgradeTime();
        result = result && getProtected() == other.getProtected();
        result = result && getGlobalPermissions() == other.getGlobalPermissions();
        result = result && getAnonymous() == other.getAnonymous();
        result = result && getPartialAnonymous() == other.getPartialAnonymous();
        result = result && getFaceBlur() == other.getFaceBlur();
        result = result && getHideMembers() == other.getHideMembers();
        result = result && getRestricted() == other.getRestricted();
        result = result && hasVerification() == other.hasVerification();
        if (hasVerification()) {
            result = result && getVerification().equals(other.getVerification());
        }
        result = result && getSecureName().equals(other.getSecureName());
        result = result && getSecureBio().equals(other.getSecureBio());
        // Raw ints are compared, not UserRange constants, so a value of 5 and a value of 6 differ
        // even though both read back as UNRECOGNIZED.
        result = result && visibleRangeForMembersJoin_ == other.visibleRangeForMembersJoin_;
        result = result && visibleRangeForMembersLeft_ == other.visibleRangeForMembersLeft_;
        result = result && getDisallowViewHistory() == other.getDisallowViewHistory();
        result = result && getForMeeting() == other.getForMeeting();
        result = result && getSuspicious() == other.getSuspicious();
        result = result && getAllowReaction() == other.getAllowReaction();
        result = result && hasMe() == other.hasMe();
        if (hasMe()) {
            result = result && getMe().equals(other.getMe());
        }
        result = result && getSendMessageInterval() == other.getSendMessageInterval();
        result = result && getSupportTopic() == other.getSupportTopic();
        result = result && getAntiSpam() == other.getAntiSpam();
        result = result && getDismissAt() == other.getDismissAt();
        result = result && getShowAdmins() == other.getShowAdmins();
        // Unrecognised fields kept from parsing take part in equality, so a message that carried
        // an extra unknown field differs from an otherwise identical one.
        result = result && unknownFields.equals(other.unknownFields);

        return result;
    }

    @Override
    public boolean getAllIsAdmin() {
        return allIsAdmin_;
    }

    @Override
    public boolean getAllowReaction() {
        return allowReaction_;
    }

    @Override
    public boolean getAnonymous() {
        return anonymous_;
    }

    @Override
    public boolean getAntiSpam() {
        return antiSpam_;
    }

    @Override
    public ByteString getBio() {
        return bio_;
    }

    @Override
    public boolean getCertified() {
        return certified_;
    }

    @Override
    public long getCreateTime() {
        return createTime_;
    }

    @Override
    public boolean getDeleted() {
        return deleted_;
    }

    @Override
    public boolean getDisallowViewHistory() {
        return disallowViewHistory_;
    }

    @Override
    public long getDismissAt() {
        return dismissAt_;
    }

    @Override
    public boolean getFaceBlur() {
        return faceBlur_;
    }

    @Override
    public boolean getForMeeting() {
        return forMeeting_;
    }

    @Override
    public int getGlobalPermissions() {
        return globalPermissions_;
    }

    @Override
    public int getGroupId() {
        return groupId_;
    }

    @Override
    public boolean getHideMembers() {
        return hideMembers_;
    }

    @Override
    public long getLeftTime() {
        return leftTime_;
    }

    @Override
    public GroupMember getMe() {
        return me_ == null ? GroupMember.getDefaultInstance() : me_;
    }

    @Override
    public GroupMemberOrBuilder getMeOrBuilder() {
        return getMe();
    }

    @Override
    public int getMemberCount() {
        return memberCount_;
    }

    @Override
    public long getMembersUpdateTime() {
        return membersUpdateTime_;
    }

    @Override
    public String getName() {
        Object ref = name_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString byteString = (ByteString) ref;
            String string = byteString.toStringUtf8();
            name_ = string;

            return string;
        }
    }

    @Override
    public ByteString getNameBytes() {
        Object ref = name_;
        if (ref instanceof String) {
            ByteString byteString = ByteString.copyFromUtf8((String) ref);
            name_ = byteString;

            return byteString;
        } else {
            return (ByteString) ref;
        }
    }

    @Override
    public int getOwnerUid() {
        return ownerUid_;
    }

    @Override
    public Parser<Group> getParserForType() {
        return PARSER;
    }

    @Override
    public boolean getPartialAnonymous() {
        return partialAnonymous_;
    }

    @Override
    @Deprecated
    public Photo getPhoto() {
        // Returns Photo's default instance when no photo was set, so callers never receive null;
        // hasPhoto is the only way to see whether field 5 was present.
        return photo_ == null ? Photo.getDefaultInstance() : photo_;
    }

    @Override
    @Deprecated
    public PhotoOrBuilder getPhotoOrBuilder() {
        return getPhoto();
    }

    @Override
    public PhotoSet getPhotoSet() {
        // Same absent-means-default rule as getPhoto, applied to field 11.
        return photoSet_ == null ? PhotoSet.getDefaultInstance() : photoSet_;
    }

    @Override
    public PhotoSetOrBuilder getPhotoSetOrBuilder() {
        return getPhotoSet();
    }

    @Override
    public boolean getProtected() {
        return protected_;
    }

    @Override
    public boolean getRestricted() {
        return restricted_;
    }

    @Override
    public ByteString getSecureBio() {
        return secureBio_;
    }

    @Override
    public ByteString getSecureName() {
        return secureName_;
    }

    @Override
    public int getSendMessageInterval() {
        return sendMessageInterval_;
    }

    @Override
    public int getSerializedSize() {
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        // Every condition here matches the one in writeTo; if a field were counted here but
        // skipped there, or the reverse, the cached size would disagree with the bytes written and
        // break length prefixes wherever this Group is nested inside another message.
        if (groupId_ != 0) {
            size += CodedOutputStream.computeInt32Size(1, groupId_);
        }
        if (ownerUid_ != 0) {
            size += CodedOutputStream.computeInt32Size(2, ownerUid_);
        }
        // The emptiness test goes through getNameBytes so it checks the encoded bytes;
        // computeStringSize accepts name_ in either String or ByteString form.
        if (!getNameBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(3, name_);
        }
        // SECURED has number 0, the proto3 default, so a SECURED group writes no field 4, while an
        // unrecognised raw number such as 7 is still written and so survives a round trip.
        if (type_ != Type.SECURED.getNumber()) {
            size += CodedOutputStream.computeEnumSize(4, type_);
        }
        if (photo_ != null) {
            size += CodedOutputStream.computeMessageSize(5, getPhoto());
        }
        // int64 values use a varint, so small positive times take few bytes and the largest or
        // negative values take up to 10 bytes after the tag.
        if (createTime_ != 0L) {
            size += CodedOutputStream.computeInt64Size(6, createTime_);
        }
        if (allIsAdmin_) {
            size += CodedOutputStream.computeBoolSize(7, allIsAdmin_);
        }
        if (memberCount_ != 0) {
            size += CodedOutputStream.computeInt32Size(8, memberCount_);
        }
        if (updateTime_ != 0L) {
            size += CodedOutputStream.computeInt64Size(9, updateTime_);
        }
        if (leftTime_ != 0L) {
            size += CodedOutputStream.computeInt64Size(10, leftTime_);
        }
        if (photoSet_ != null) {
            size += CodedOutputStream.computeMessageSize(11, getPhotoSet());
        }
        if (certified_) {
            size += CodedOutputStream.computeBoolSize(12, certified_);
        }
        if (deleted_) {
            size += CodedOutputStream.computeBoolSize(13, deleted_);
        }
        if (membersUpdateTime_ != 0L) {
            size += CodedOutputStream.computeInt64Size(14, membersUpdateTime_);
        }
        if (!bio_.isEmpty()) {
            size += CodedOutputStream.computeBytesSize(15, bio_);
        }
        if (upgradeTime_ != 0L) {
            // From field 16 on the tag alone needs two bytes, because 16 << 3 = 128 exceeds the
            // 127 that fits in one varint byte; here computeBoolSize(17, true) is 3 while the same
            // flag at field 12 costs 2.
            size += CodedOutputStream.computeInt64Size(16, upgradeTime_);
        }
        if (protected_) {
            size += CodedOutputStream.computeBoolSize(17, protected_);
        }
        if (globalPermissions_ != 0) {
            // A negative int32 is sign-extended to 64 bits on the wire, so globalPermissions_ = -1
            // costs 2 tag bytes plus 10 value bytes, 12 in total, while 3 costs 3.
            size += CodedOutputStream.computeInt32Size(18, globalPermissions_);
        }
        if (anonymous_) {
            size += CodedOutputStream.computeBoolSize(19, anonymous_);
        }
        if (partialAnonymous_) {
            size += CodedOutputStream.computeBoolSize(20, partialAnonymous_);
        }
        if (faceBlur_) {
            size += CodedOutputStream.computeBoolSize(21, faceBlur_);
        }
        if (hideMembers_) {
            size += CodedOutputStream.computeBoolSize(22, hideMembers_);
        }
        if (restricted_) {
            size += CodedOutputStream.computeBoolSize(23, restricted_);
        }
        // A zero-length secureName_ counts as the default and is left out, so an empty value and
        // an unset value encode identically and read back the same.
        if (!secureName_.isEmpty()) {
            size += CodedOutputStream.computeBytesSize(25, secureName_);
        }
        if (!secureBio_.isEmpty()) {
            size += CodedOutputStream.computeBytesSize(26, secureBio_);
        }
        // ALL has number 0, the default, so only ADMIN, NONE or an unrecognised number puts field
        // 27 on the wire.
        if (visibleRangeForMembersJoin_ != UserRange.ALL.getNumber()) {
            size += CodedOutputStream.computeEnumSize(27, visibleRangeForMembersJoin_);
        }
        if (visibleRangeForMembersLeft_ != UserRange.ALL.getNumber()) {
            size += CodedOutputStream.computeEnumSize(28, visibleRangeForMembersLeft_);
        }
        if (disallowViewHistory_) {
            size += CodedOutputStream.computeBoolSize(29, disallowViewHistory_);
        }
        // A nested message is written whenever its reference is non-null, even if all its fields
        // are default: an empty Verification still costs 3 bytes, two for tag 242 and one for the
        // zero length.
        if (verification_ != null) {
            size += CodedOutputStream.computeMessageSize(30, getVerification());
        }
        if (forMeeting_) {
            size += CodedOutputStream.computeBoolSize(31, forMeeting_);
        }
        if (suspicious_) {
            size += CodedOutputStream.computeBoolSize(32, suspicious_);
        }
        if (allowReaction_) {
            size += CodedOutputStream.computeBoolSize(33, allowReaction_);
        }
        if (me_ != null) {
            size += CodedOutputStream.computeMessageSize(34, getMe());
        }
        if (sendMessageInterval_ != 0) {
            size += CodedOutputStream.computeInt32Size(35, sendMessageInterval_);
        }
        if (supportTopic_) {
            size += CodedOutputStream.computeBoolSize(36, supportTopic_);
        }
        if (antiSpam_) {
            size += CodedOutputStream.computeBoolSize(37, antiSpam_);
        }
        if (dismissAt_ != 0L) {
            size += CodedOutputStream.computeInt64Size(38, dismissAt_);
        }
        if (showAdmins_) {
            size += CodedOutputStream.computeBoolSize(39, showAdmins_);
        }
        // Unknown fields kept from parsing are counted and written back, so fields this class does
        // not know pass through a parse-and-serialize cycle.
        size += unknownFields.getSerializedSize();

        // The cache is filled only after the full sum, so the -1 sentinel stays in place until a
        // complete value exists.
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean getShowAdmins() {
        return showAdmins_;
    }

    @Override
    public boolean getSupportTopic() {
        return supportTopic_;
    }

    @Override
    public boolean getSuspicious() {
        return suspicious_;
    }

    @Override
    public Type getType() {
        Type result = Type.valueOf(type_);

        return result == null ? Type.UNRECOGNIZED : result;
    }

    @Override
    public int getTypeValue() {
        return type_;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return unknownFields;
    }

    @Override
    public long getUpdateTime() {
        return updateTime_;
    }

    @Override
    public long getUpgradeTime() {
        return upgradeTime_;
    }

    @Override
    public Verification getVerification() {
        return verification_ == null ? Verification.getDefaultInstance() : verification_;
    }

    @Override
    public VerificationOrBuilder getVerificationOrBuilder() {
        return getVerification();
    }

    @Override
    public UserRange getVisibleRangeForMembersJoin() {
        // Numbers 0, 1 and 2 map to ALL, ADMIN and NONE; any other stored number, such as 3, reads
        // as UNRECOGNIZED while getVisibleRangeForMembersJoinValue keeps it.
        UserRange result = UserRange.valueOf(visibleRangeForMembersJoin_);

        return result == null ? UserRange.UNRECOGNIZED : result;
    }

    @Override
    public int getVisibleRangeForMembersJoinValue() {
        return visibleRangeForMembersJoin_;
    }

    @Override
    public UserRange getVisibleRangeForMembersLeft() {
        // Same mapping as the join range, applied to field 28.
        UserRange result = UserRange.valueOf(visibleRangeForMembersLeft_);

        return result == null ? UserRange.UNRECOGNIZED : result;
    }

    @Override
    public int getVisibleRangeForMembersLeftValue() {
        return visibleRangeForMembersLeft_;
    }

    @Override
    public boolean hasMe() {
        return me_ != null;
    }

    @Override
    @Deprecated
    public boolean hasPhoto() {
        return photo_ != null;
    }

    @Override
    public boolean hasPhotoSet() {
        return photoSet_ != null;
    }

    @Override
    public boolean hasVerification() {
        return verification_ != null;
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result != 0) {
            return result;
        }

        int hash = 41;
        hash = 19 * hash + getDescriptor().hashCode();
        hash = 37 * hash + 1;
        // For groupId 5 this step pair is hash = 37 * hash + 1 followed by hash = 53 * hash + 5;
        // the field number acts as a salt so equal values in different fields shift the result
        // differently.
        hash = 53 * hash + getGroupId();
        hash = 37 * hash + 2;
        hash = 53 * hash + getOwnerUid();
        hash = 37 * hash + 3;
        hash = 53 * hash + getName().hashCode();
        hash = 37 * hash + 4;
        hash = 53 * hash + type_;
        // Absent nested messages add nothing at all, matching equals, where absence and presence
        // differ; equal Groups pass through the same branches and so reach the same hash.
        if (hasPhoto()) {
            hash = 37 * hash + 5;
            hash = 53 * hash + getPhoto().hashCode();
        }
        hash = 37 * hash + 6;
        // Internal.hashLong folds the high and low 32 bits together with XOR, so hashLong(1L) and
        // hashLong(1L << 32) both give 1.
        hash = 53 * hash + Internal.hashLong(getCreateTime());
        hash = 37 * hash + 7;
        // Internal.hashBoolean turns true into 1231 and false into 1237, so a false flag still
        // changes the hash.
        hash = 53 * hash + Internal.hashBoolean(getAllIsAdmin());
        hash = 37 * hash + 8;
        hash = 53 * hash + getMemberCount();
        hash = 37 * hash + 9;
        hash = 53 * hash + Internal.hashLong(getUpdateTime());
        hash = 37 * hash + 10;
        hash = 53 * hash + Internal.hashLong(getLeftTime());
        if (hasPhotoSet()) {
            hash = 37 * hash + 11;
            hash = 53 * hash + getPhotoSet().hashCode();
        }
        hash = 37 * hash + 12;
        hash = 53 * hash + Internal.hashBoolean(getCertified());
        hash = 37 * hash + 13;
        hash = 53 * hash + Internal.hashBoolean(getDeleted());
        hash = 37 * hash + 14;
        hash = 53 * hash + Internal.hashLong(getMembersUpdateTime());
        hash = 37 * hash + 15;
        hash = 53 * hash + getBio().hashCode();
        hash = 37 * hash + 16;
        hash = 53 * hash + Internal.hashLong(getUpgradeTime());
        hash = 37 * hash + 17;
        hash = 53 * hash + Internal.hashBoolean(getProtected());
        hash = 37 * hash + 18;
        hash = 53 * hash + getGlobalPermissions();
        hash = 37 * hash + 19;
        hash = 53 * hash + Internal.hashBoolean(getAnonymous());
        hash = 37 * hash + 20;
        hash = 53 * hash + Internal.hashBoolean(getPartialAnonymous());
        hash = 37 * hash + 21;
        hash = 53 * hash + Internal.hashBoolean(getFaceBlur());
        hash = 37 * hash + 22;
        hash = 53 * hash + Internal.hashBoolean(getHideMembers());
        hash = 37 * hash + 23;
        hash = 53 * hash + Internal.hashBoolean(getRestricted());
        // Verification is mixed in here with salt 30, ahead of fields 25 to 29; the sequence is
        // fixed, so equal messages still hash alike.
        if (hasVerification()) {
            hash = 37 * hash + 30;
            hash = 53 * hash + getVerification().hashCode();
        }
        hash = 37 * hash + 25;
        hash = 53 * hash + getSecureName().hashCode();
        hash = 37 * hash + 26;
        hash = 53 * hash + getSecureBio().hashCode();
        hash = 37 * hash + 27;
        hash = 53 * hash + visibleRangeForMembersJoin_;
        hash = 37 * hash + 28;
        hash = 53 * hash + visibleRangeForMembersLeft_;
        hash = 37 * hash + 29;
        hash = 53 * hash + Internal.hashBoolean(getDisallowViewHistory());
        hash = 37 * hash + 31;
        hash = 53 * hash + Internal.hashBoolean(getForMeeting());
        hash = 37 * hash + 32;
        hash = 53 * hash + Internal.hashBoolean(getSuspicious());
        hash = 37 * hash + 33;
        hash = 53 * hash + Internal.hashBoolean(getAllowReaction());
        if (hasMe()) {
            hash = 37 * hash + 34;
            hash = 53 * hash + getMe().hashCode();
        }
        hash = 37 * hash + 35;
        hash = 53 * hash + getSendMessageInterval();
        hash = 37 * hash + 36;
        hash = 53 * hash + Internal.hashBoolean(getSupportTopic());
        hash = 37 * hash + 37;
        hash = 53 * hash + Internal.hashBoolean(getAntiSpam());
        hash = 37 * hash + 38;
        hash = 53 * hash + Internal.hashLong(getDismissAt());
        hash = 37 * hash + 39;
        hash = 53 * hash + Internal.hashBoolean(getShowAdmins());
        // Unknown fields use multiplier 29 instead of the 37 and 53 pair, so they cannot line up
        // with any numbered field's step.
        hash = 29 * hash + unknownFields.hashCode();
        memoizedHashCode = hash;

        return hash;
    }

    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return DeviceMessageDescriptors.internal_static_im_Group_fieldAccessorTable.ensureFieldAccessorsInitialized(
                Group.class,
                Builder.class
        );
    }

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

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (groupId_ != 0) {
            output.writeInt32(1, groupId_);
        }
        if (ownerUid_ != 0) {
            output.writeInt32(2, ownerUid_);
        }
        // getNameBytes stores the UTF-8 bytes in name_ first, so writeString then writes the
        // ByteString form without encoding again.
        if (!getNameBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 3, name_);
        }
        if (type_ != Type.SECURED.getNumber()) {
            output.writeEnum(4, type_);
        }
        // getPhoto is used instead of photo_ only as a typed accessor; the null check above
        // already ensures the stored message is the one written.
        if (photo_ != null) {
            output.writeMessage(5, getPhoto());
        }
        if (createTime_ != 0L) {
            output.writeInt64(6, createTime_);
        }
        if (allIsAdmin_) {
            output.writeBool(7, allIsAdmin_);
        }
        if (memberCount_ != 0) {
            output.writeInt32(8, memberCount_);
        }
        if (updateTime_ != 0L) {
            output.writeInt64(9, updateTime_);
        }
        if (leftTime_ != 0L) {
            output.writeInt64(10, leftTime_);
        }
        if (photoSet_ != null) {
            output.writeMessage(11, getPhotoSet());
        }
        if (certified_) {
            output.writeBool(12, certified_);
        }
        if (deleted_) {
            output.writeBool(13, deleted_);
        }
        if (membersUpdateTime_ != 0L) {
            output.writeInt64(14, membersUpdateTime_);
        }
        if (!bio_.isEmpty()) {
            output.writeBytes(15, bio_);
        }
        if (upgradeTime_ != 0L) {
            output.writeInt64(16, upgradeTime_);
        }
        if (protected_) {
            output.writeBool(17, protected_);
        }
        if (globalPermissions_ != 0) {
            output.writeInt32(18, globalPermissions_);
        }
        if (anonymous_) {
            output.writeBool(19, anonymous_);
        }
        if (partialAnonymous_) {
            output.writeBool(20, partialAnonymous_);
        }
        if (faceBlur_) {
            output.writeBool(21, faceBlur_);
        }
        if (hideMembers_) {
            output.writeBool(22, hideMembers_);
        }
        if (restricted_) {
            output.writeBool(23, restricted_);
        }
        if (!secureName_.isEmpty()) {
            output.writeBytes(25, secureName_);
        }
        if (!secureBio_.isEmpty()) {
            output.writeBytes(26, secureBio_);
        }
        if (visibleRangeForMembersJoin_ != UserRange.ALL.getNumber()) {
            output.writeEnum(27, visibleRangeForMembersJoin_);
        }
        if (visibleRangeForMembersLeft_ != UserRange.ALL.getNumber()) {
            output.writeEnum(28, visibleRangeForMembersLeft_);
        }
        if (disallowViewHistory_) {
            output.writeBool(29, disallowViewHistory_);
        }
        if (verification_ != null) {
            output.writeMessage(30, getVerification());
        }
        if (forMeeting_) {
            output.writeBool(31, forMeeting_);
        }
        if (suspicious_) {
            output.writeBool(32, suspicious_);
        }
        if (allowReaction_) {
            output.writeBool(33, allowReaction_);
        }
        if (me_ != null) {
            output.writeMessage(34, getMe());
        }
        if (sendMessageInterval_ != 0) {
            output.writeInt32(35, sendMessageInterval_);
        }
        if (supportTopic_) {
            output.writeBool(36, supportTopic_);
        }
        if (antiSpam_) {
            output.writeBool(37, antiSpam_);
        }
        if (dismissAt_ != 0L) {
            output.writeInt64(38, dismissAt_);
        }
        if (showAdmins_) {
            output.writeBool(39, showAdmins_);
        }
        unknownFields.writeTo(output);
    }

    /**
     * Starts from an empty builder and merges the prototype. Fields at their defaults are skipped
     * but are already default in a new builder, and a present nested message is copied even if
     * empty, so the builder starts with the prototype's values.
     */
    public static Builder newBuilder(Group prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static Group parseFrom(ByteBuffer buffer, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(buffer, extensionRegistry);
    }

    public static Group parseDelimitedFrom(InputStream stream, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, stream, extensionRegistry);
    }


    /**
     * Fixed serialization id for Java serialization of the message.
     */
    private static final long serialVersionUID = 0L;

    /**
     * Built once when the class loads, through the no-argument constructor, so every default comes
     * from that constructor.
     */
    private static final Group DEFAULT_INSTANCE = new Group();

    /**
     * Three-state cache for isInitialized: -1 means not yet checked and 1 means checked and true.
     */
    private byte memoizedIsInitialized = -1;

    /**
     * On the wire a varint field's tag is its number shifted left by three, so field 1 appears as
     * tag 8 in the parsing switch.
     */
    public static final int GROUP_ID_FIELD_NUMBER = 1;

    private int groupId_;
    // 群 id

    public static final int OWNER_UID_FIELD_NUMBER = 2;

    private int ownerUid_;
    // 群主 uid

    public static final int NAME_FIELD_NUMBER = 3;

    /**
     * Declared as Object so it can hold either a String or a UTF-8 ByteString; getName and
     * getNameBytes swap it to the requested form, and volatile makes that swap visible to other
     * threads.
     */
    private volatile Object name_;
    // 群名称

    public static final int TYPE_FIELD_NUMBER = 4;

    /**
     * Kept as the raw wire number, not a Type, so values unknown to this enum survive parsing and
     * writing; getType maps them to UNRECOGNIZED.
     */
    private int type_;
    // 群类型

    public static final int PHOTO_FIELD_NUMBER = 5;

    /**
     * null means field 5 was not present; the getters substitute Photo's default instance.
     */
    private Photo photo_;
    // 群头像（已弃用）

    public static final int CREATE_TIME_FIELD_NUMBER = 6;

    private long createTime_;
    // 群创建时间

    public static final int ALL_IS_ADMIN_FIELD_NUMBER = 7;

    private boolean allIsAdmin_;
    // 是否全员管理

    public static final int MEMBER_COUNT_FIELD_NUMBER = 8;

    private int memberCount_;
    // 群人数

    public static final int UPDATE_TIME_FIELD_NUMBER = 9;

    private long updateTime_;
    // 群更新时间

    public static final int LEFT_TIME_FIELD_NUMBER = 10;

    private long leftTime_;
    // 退群时间

    public static final int PHOTO_SET_FIELD_NUMBER = 11;

    private PhotoSet photoSet_;
    // 群头像

    public static final int CERTIFIED_FIELD_NUMBER = 12;

    private boolean certified_;
    // 是否认证群

    public static final int DELETED_FIELD_NUMBER = 13;

    private boolean deleted_;
    // 是否已删除

    public static final int MEMBERS_UPDATE_TIME_FIELD_NUMBER = 14;

    private long membersUpdateTime_;
    // 群成员更新时间

    public static final int BIO_FIELD_NUMBER = 15;

    /**
     * Raw bytes rather than a String, so neither parsing nor setBio applies a UTF-8 check to this
     * field.
     */
    private ByteString bio_;
    // 群简介

    public static final int UPGRADE_TIME_FIELD_NUMBER = 16;

    private long upgradeTime_;
    // 升级时间

    public static final int PROTECTED_FIELD_NUMBER = 17;

    private boolean protected_;
    // 是否为保护模式

    public static final int GLOBAL_PERMISSIONS_FIELD_NUMBER = 18;

    /**
     * Kept as a plain int32 at field 18 and written only when nonzero; no code here reads
     * individual bits of it.
     */
    private int globalPermissions_;

    public static final int ANONYMOUS_FIELD_NUMBER = 19;

    private boolean anonymous_;
    // 是否匿名群

    public static final int PARTIAL_ANONYMOUS_FIELD_NUMBER = 20;

    private boolean partialAnonymous_;
    // 是否部分匿名

    public static final int FACE_BLUR_FIELD_NUMBER = 21;

    private boolean faceBlur_;
    // 是否人脸模糊

    public static final int HIDE_MEMBERS_FIELD_NUMBER = 22;

    private boolean hideMembers_;
    // 是否隐藏群成员

    public static final int RESTRICTED_FIELD_NUMBER = 23;

    private boolean restricted_;
    // 是否受限

    public static final int SECURE_NAME_FIELD_NUMBER = 25;

    /**
     * Raw bytes with no UTF-8 check, written at field 25 only when non-empty.
     */
    private ByteString secureName_;
    // 加密后的群名称

    public static final int SECURE_BIO_FIELD_NUMBER = 26;

    private ByteString secureBio_;
    // 加密后的群简介

    public static final int VISIBLE_RANGE_FOR_MEMBERS_JOIN_FIELD_NUMBER = 27;

    private int visibleRangeForMembersJoin_;
    // 入群通知的可见范围

    public static final int VISIBLE_RANGE_FOR_MEMBERS_LEFT_FIELD_NUMBER = 28;

    private int visibleRangeForMembersLeft_;
    // 退群通知的可见范围

    public static final int DISALLOW_VIEW_HISTORY_FIELD_NUMBER = 29;

    private boolean disallowViewHistory_;
    // 是否禁止查看历史消息

    public static final int VERIFICATION_FIELD_NUMBER = 30;

    /**
     * Nested Verification message for field 30; null means absent, and getVerification then
     * returns Verification's default instance.
     */
    private Verification verification_;

    public static final int FOR_MEETING_FIELD_NUMBER = 31;

    private boolean forMeeting_;
    // 是否为会议群

    public static final int SUSPICIOUS_FIELD_NUMBER = 32;

    private boolean suspicious_;
    // 是否被标记为可疑群

    public static final int ALLOW_REACTION_FIELD_NUMBER = 33;

    private boolean allowReaction_;
    // 是否允许表情反应

    public static final int ME_FIELD_NUMBER = 34;

    /**
     * Nested GroupMember for field 34; null means absent, as with the other message-typed fields.
     */
    private GroupMember me_;

    public static final int SEND_MESSAGE_INTERVAL_FIELD_NUMBER = 35;

    private int sendMessageInterval_;
    // 群成员发消息的时间间隔

    public static final int SUPPORT_TOPIC_FIELD_NUMBER = 36;

    private boolean supportTopic_;
    // 是否支持话题

    public static final int ANTI_SPAM_FIELD_NUMBER = 37;

    private boolean antiSpam_;
    // 是否开启反垃圾

    public static final int DISMISS_AT_FIELD_NUMBER = 38;

    private long dismissAt_;
    // 解散时间

    public static final int SHOW_ADMINS_FIELD_NUMBER = 39;

    private boolean showAdmins_;
    // 是否展示管理员

    private static final Parser<Group> PARSER = new AbstractParser<Group>() {
        // Named partial because it returns without checking isInitialized; AbstractParser's
        // parseFrom methods call it and then run that check.
        @Override
        public Group parsePartialFrom(CodedInputStream stream, ExtensionRegistryLite lite)
                throws InvalidProtocolBufferException {
            return new Group(stream, lite);
        }
    };

    /**
     * Reads fields in whatever order they arrive; a scalar seen twice keeps its last value, while
     * a nested message seen twice is merged. Fields never seen keep the defaults set by this().
     */
    private Group(CodedInputStream stream, ExtensionRegistryLite lite) throws InvalidProtocolBufferException {
        // Runs the no-argument constructor first so every field starts at its default before any
        // tag is read.
        this();
        // getClass() serves as a null check here: a null registry throws NullPointerException
        // before any bytes are consumed.
        lite.getClass();

        // Collects fields this switch does not recognise; it is frozen into unknownFields in the
        // finally block.
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        boolean done = false;
        try {
            while (!done) {
                // readTag returns 0 at the end of the input or the current length limit, which the
                // first case treats as the normal end of the message.
                int tag = stream.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // Tag 8 is field 1 with wire type 0 (varint): (1 << 3) | 0.
                    case 8:
                        groupId_ = stream.readInt32();
                        break;
                    case 16:
                        ownerUid_ = stream.readInt32();
                        break;
                    // Tag 26 is field 3 with wire type 2 (length-delimited): (3 << 3) | 2.
                    // readStringRequireUtf8 throws on invalid UTF-8, so name_ always holds
                    // decodable text after parsing.
                    case 26:
                        name_ = stream.readStringRequireUtf8();
                        break;
                    case 32:
                        // readEnum returns the raw number without checking it against Type, which
                        // keeps unrecognised values.
                        type_ = stream.readEnum();
                        break;
                    // Tag 42 is field 5, length-delimited: (5 << 3) | 2. If field 5 already
                    // appeared earlier, the new copy is merged into the old one, so a first copy
                    // with one field set and a second with another yields a photo with both.
                    case 42: {
                        Photo.Builder subBuilder = null;
                        if (photo_ != null) {
                            subBuilder = photo_.toBuilder();
                        }
                        photo_ = stream.readMessage(Photo.parser(), lite);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(photo_);
                            photo_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 48:
                        createTime_ = stream.readInt64();
                        break;
                    case 56:
                        allIsAdmin_ = stream.readBool();
                        break;
                    case 64:
                        memberCount_ = stream.readInt32();
                        break;
                    case 72:
                        updateTime_ = stream.readInt64();
                        break;
                    case 80:
                        leftTime_ = stream.readInt64();
                        break;
                    // Tag 90 is field 11, length-delimited: (11 << 3) | 2; repeated copies merge
                    // as for the photo.
                    case 90: {
                        PhotoSet.Builder subBuilder = null;
                        if (photoSet_ != null) {
                            subBuilder = photoSet_.toBuilder();
                        }
                        photoSet_ = stream.readMessage(PhotoSet.parser(), lite);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(photoSet_);
                            photoSet_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 96:
                        certified_ = stream.readBool();
                        break;
                    case 104:
                        deleted_ = stream.readBool();
                        break;
                    case 112:
                        membersUpdateTime_ = stream.readInt64();
                        break;
                    // Tag 122 is field 15, length-delimited: (15 << 3) | 2. readBytes keeps the
                    // raw bytes, so unlike the name no UTF-8 check happens.
                    case 122:
                        bio_ = stream.readBytes();
                        break;
                    // Tag 128 is field 16 with wire type 0 and is the first tag here that needs
                    // two bytes on the wire.
                    case 128:
                        upgradeTime_ = stream.readInt64();
                        break;
                    case 136:
                        protected_ = stream.readBool();
                        break;
                    case 144:
                        globalPermissions_ = stream.readInt32();
                        break;
                    case 152:
                        anonymous_ = stream.readBool();
                        break;
                    case 160:
                        partialAnonymous_ = stream.readBool();
                        break;
                    case 168:
                        faceBlur_ = stream.readBool();
                        break;
                    case 176:
                        hideMembers_ = stream.readBool();
                        break;
                    case 184:
                        restricted_ = stream.readBool();
                        break;
                    // Tag 202 is field 25, length-delimited. No case exists for field 24 (tag 192
                    // or 194), so such a field goes to the default branch and is kept among the
                    // unknown fields.
                    case 202:
                        secureName_ = stream.readBytes();
                        break;
                    case 210:
                        secureBio_ = stream.readBytes();
                        break;
                    case 216:
                        visibleRangeForMembersJoin_ = stream.readEnum();
                        break;
                    case 224:
                        visibleRangeForMembersLeft_ = stream.readEnum();
                        break;
                    case 232:
                        disallowViewHistory_ = stream.readBool();
                        break;
                    // Tag 242 is field 30, length-delimited: (30 << 3) | 2; a second copy merges
                    // into the first Verification.
                    case 242: {
                        Verification.Builder subBuilder = null;
                        if (verification_ != null) {
                            subBuilder = verification_.toBuilder();
                        }
                        verification_ = stream.readMessage(Verification.parser(), lite);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(verification_);
                            verification_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 248:
                        forMeeting_ = stream.readBool();
                        break;
                    case 256:
                        suspicious_ = stream.readBool();
                        break;
                    case 264:
                        allowReaction_ = stream.readBool();
                        break;
                    // Tag 274 is field 34, length-delimited: (34 << 3) | 2; repeated copies merge
                    // into one GroupMember.
                    case 274: {
                        GroupMember.Builder subBuilder = null;
                        if (me_ != null) {
                            subBuilder = me_.toBuilder();
                        }
                        me_ = stream.readMessage(GroupMember.parser(), lite);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(me_);
                            me_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 280:
                        sendMessageInterval_ = stream.readInt32();
                        break;
                    case 288:
                        supportTopic_ = stream.readBool();
                        break;
                    case 296:
                        antiSpam_ = stream.readBool();
                        break;
                    case 304:
                        dismissAt_ = stream.readInt64();
                        break;
                    // Tag 312 is field 39 with wire type 0: 39 << 3.
                    case 312:
                        showAdmins_ = stream.readBool();
                        break;
                    // parseUnknownFieldProto3 stores the field in the unknown set and returns
                    // true; it returns false for an end-group tag, which also ends the loop.
                    default:
                        if (!parseUnknownFieldProto3(stream, unknownFields, lite, tag)) {
                            done = true;
                        }
                        break;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches this partly filled Group to the exception, so a caller such as
            // Builder.mergeFrom can still recover the fields read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Any other I/O failure is wrapped in the protobuf exception type, again carrying the
            // partial message.
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Running in finally means even a failed parse leaves a frozen unknown-field set on
            // the partial message instead of a half-built builder.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    /**
     * The superclass takes the builder's unknown fields; buildPartial then assigns every other
     * field directly after this returns.
     */
    private Group(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Sets the proto3 defaults: zero numbers, false flags, empty name and byte strings, and enum
     * number 0 (SECURED and ALL). Nested messages are left null, which means absent.
     */
    private Group() {
        groupId_ = 0;
        ownerUid_ = 0;
        name_ = "";
        type_ = 0;
        createTime_ = 0L;
        allIsAdmin_ = false;
        memberCount_ = 0;
        updateTime_ = 0L;
        leftTime_ = 0L;
        certified_ = false;
        deleted_ = false;
        membersUpdateTime_ = 0L;
        bio_ = ByteString.EMPTY;
        upgradeTime_ = 0L;
        protected_ = false;
        globalPermissions_ = 0;
        anonymous_ = false;
        partialAnonymous_ = false;
        faceBlur_ = false;
        hideMembers_ = false;
        restricted_ = false;
        secureName_ = ByteString.EMPTY;
        secureBio_ = ByteString.EMPTY;
        visibleRangeForMembersJoin_ = 0;
        visibleRangeForMembersLeft_ = 0;
        disallowViewHistory_ = false;
        forMeeting_ = false;
        suspicious_ = false;
        allowReaction_ = false;
        sendMessageInterval_ = 0;
        supportTopic_ = false;
        antiSpam_ = false;
        dismissAt_ = 0L;
        showAdmins_ = false;
    }

    /**
     * Each parseFrom overload hands its input to PARSER, so all of them apply the same tag
     * handling and throw InvalidProtocolBufferException on malformed data.
     */
    public static Group parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    /**
     * The registry variant only passes the registry through; the parsing constructor requires it
     * to be non-null.
     */
    public static Group parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Group parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Group parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * parseWithIOException unwraps an I/O failure from the stream, so callers see the original
     * IOException instead of the protobuf wrapper.
     */
    public static Group parseFrom(InputStream stream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, stream);
    }

    public static Group parseFrom(InputStream stream, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, stream, extensionRegistry);
    }

    public static Group parseFrom(CodedInputStream stream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, stream);
    }

    public static Group parseFrom(CodedInputStream stream, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, stream, extensionRegistry);
    }

    @Override
    public Group getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE
                ? new Builder()
                : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        return new Builder(parent);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Mutable counterpart of Group with one field per message field. Each setter and clear method
     * calls onChanged so a parent builder learns of edits, and buildPartial copies the state out.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder>
            implements GroupOrBuilder {
        /**
         * Numeric and flag fields rely on Java's zero and false defaults, which equal the proto3
         * defaults.
         */
        private int groupId_;
        private int ownerUid_;
        private Object name_ = "";
        private int type_ = 0;
        private Photo photo_ = null;
        /**
         * Created on demand by getPhotoFieldBuilder. Once it exists it is the only holder of the
         * photo value and photo_ stays null until clear or clearPhoto drops the editor.
         */
        private SingleFieldBuilderV3<Photo, Photo.Builder, PhotoOrBuilder> photoBuilder_;
        private long createTime_;
        private boolean allIsAdmin_;
        private int memberCount_;
        private long updateTime_;
        private long leftTime_;
        private PhotoSet photoSet_ = null;
        private SingleFieldBuilderV3<PhotoSet, PhotoSet.Builder, PhotoSetOrBuilder> photoSetBuilder_;
        private boolean certified_;
        private boolean deleted_;
        private long membersUpdateTime_;
        private ByteString bio_;
        private long upgradeTime_;
        private boolean protected_;
        private int globalPermissions_;
        private boolean anonymous_;
        private boolean partialAnonymous_;
        private boolean faceBlur_;
        private boolean hideMembers_;
        private boolean restricted_;
        private Verification verification_;
        private SingleFieldBuilderV3<Verification, Verification.Builder, VerificationOrBuilder> verificationBuilder_;
        private ByteString secureName_;
        private ByteString secureBio_;
        private int visibleRangeForMembersJoin_;
        private int visibleRangeForMembersLeft_;
        private boolean disallowViewHistory_;
        private boolean forMeeting_;
        private boolean suspicious_;
        private boolean allowReaction_;
        private GroupMember me_;
        private SingleFieldBuilderV3<GroupMember, GroupMember.Builder, GroupMemberOrBuilder> meBuilder_;
        private int sendMessageInterval_;
        private boolean supportTopic_;
        private boolean antiSpam_;
        private long dismissAt_;
        private boolean showAdmins_;

        public static final Descriptors.Descriptor getDescriptor() {
            return DeviceMessageDescriptors.internal_static_im_Group_descriptor;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return DeviceMessageDescriptors.internal_static_im_Group_descriptor;
        }

        @Override
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return DeviceMessageDescriptors.internal_static_im_Group_fieldAccessorTable.ensureFieldAccessorsInitialized(
                    Group.class,
                    Builder.class
            );
        }

        /**
         * Only fields without an inline initializer are set here; the rest start at their Java
         * defaults. maybeForceBuilderInitialization does nothing, so nested editors are created
         * lazily.
         */
        private Builder() {
            bio_ = ByteString.EMPTY;
            verification_ = null;
            secureName_ = ByteString.EMPTY;
            secureBio_ = ByteString.EMPTY;
            visibleRangeForMembersJoin_ = 0;
            visibleRangeForMembersLeft_ = 0;
            me_ = null;
            maybeForceBuilderInitialization();
        }

        /**
         * Same initial state as the plain constructor but registered with a parent, so later
         * onChanged calls notify that parent.
         */
        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            bio_ = ByteString.EMPTY;
            verification_ = null;
            secureName_ = ByteString.EMPTY;
            secureBio_ = ByteString.EMPTY;
            visibleRangeForMembersJoin_ = 0;
            visibleRangeForMembersLeft_ = 0;
            me_ = null;
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {

        }

        @Override
        public Builder clear() {
            super.clear();
            groupId_ = 0;
            ownerUid_ = 0;
            name_ = "";
            type_ = 0;
            if (photoBuilder_ == null) {
                photo_ = null;
            } else {
                photo_ = null;
                photoBuilder_ = null;
            }
            createTime_ = 0L;
            allIsAdmin_ = false;
            memberCount_ = 0;
            updateTime_ = 0L;
            leftTime_ = 0L;
            if (photoSetBuilder_ == null) {
                photoSet_ = null;
            } else {
                photoSet_ = null;
                photoSetBuilder_ = null;
            }
            certified_ = false;
            deleted_ = false;
            membersUpdateTime_ = 0L;
            bio_ = ByteString.EMPTY;
            upgradeTime_ = 0L;
            protected_ = false;
            globalPermissions_ = 0;
            anonymous_ = false;
            partialAnonymous_ = false;
            faceBlur_ = false;
            hideMembers_ = false;
            restricted_ = false;
            if (verificationBuilder_ == null) {
                verification_ = null;
            } else {
                verification_ = null;
                verificationBuilder_ = null;
            }
            secureName_ = ByteString.EMPTY;
            secureBio_ = ByteString.EMPTY;
            visibleRangeForMembersJoin_ = 0;
            visibleRangeForMembersLeft_ = 0;
            disallowViewHistory_ = false;
            forMeeting_ = false;
            suspicious_ = false;
            allowReaction_ = false;
            if (meBuilder_ == null) {
                me_ = null;
            } else {
                me_ = null;
                meBuilder_ = null;
            }
            sendMessageInterval_ = 0;
            supportTopic_ = false;
            antiSpam_ = false;
            dismissAt_ = 0L;
            showAdmins_ = false;

            return this;
        }

        @Override
        public Group getDefaultInstanceForType() {
            return Group.getDefaultInstance();
        }

        @Override
        public Group build() {
            Group result = buildPartial();
            if (!result.isInitialized()) {
                throw AbstractMessage.Builder.newUninitializedMessageException(result);
            }

            return result;
        }

        @Override
        public Group buildPartial() {
            Group result = new Group(this);
            result.groupId_ = groupId_;
            result.ownerUid_ = ownerUid_;
            result.name_ = name_;
            result.type_ = type_;
            if (photoBuilder_ == null) {
                result.photo_ = photo_;
            } else {
                result.photo_ = photoBuilder_.build();
            }
            result.createTime_ = createTime_;
            result.allIsAdmin_ = allIsAdmin_;
            result.memberCount_ = memberCount_;
            result.updateTime_ = updateTime_;
            result.leftTime_ = leftTime_;
            if (photoSetBuilder_ == null) {
                result.photoSet_ = photoSet_;
            } else {
                result.photoSet_ = photoSetBuilder_.build();
            }
            result.certified_ = certified_;
            result.deleted_ = deleted_;
            result.membersUpdateTime_ = membersUpdateTime_;
            result.bio_ = bio_;
            result.upgradeTime_ = upgradeTime_;
            result.protected_ = protected_;
            result.globalPermissions_ = globalPermissions_;
            result.anonymous_ = anonymous_;
            result.partialAnonymous_ = partialAnonymous_;
            result.faceBlur_ = faceBlur_;
            result.hideMembers_ = hideMembers_;
            result.restricted_ = restricted_;
            if (verificationBuilder_ == null) {
                result.verification_ = verification_;
            } else {
                result.verification_ = verificationBuilder_.build();
            }
            result.secureName_ = secureName_;
            result.secureBio_ = secureBio_;
            result.visibleRangeForMembersJoin_ = visibleRangeForMembersJoin_;
            result.visibleRangeForMembersLeft_ = visibleRangeForMembersLeft_;
            result.disallowViewHistory_ = disallowViewHistory_;
            result.forMeeting_ = forMeeting_;
            result.suspicious_ = suspicious_;
            result.allowReaction_ = allowReaction_;
            if (meBuilder_ == null) {
                result.me_ = me_;
            } else {
                result.me_ = meBuilder_.build();
            }
            result.sendMessageInterval_ = sendMessageInterval_;
            result.supportTopic_ = supportTopic_;
            result.antiSpam_ = antiSpam_;
            result.dismissAt_ = dismissAt_;
            result.showAdmins_ = showAdmins_;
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
        public Builder mergeFrom(com.google.protobuf.Message other) {
            if (other instanceof Group) {
                return mergeFrom((Group) other);
            }
            super.mergeFrom(other);

            return this;
        }

        /**
         * Applies proto3 merge rules: a field of other overwrites this builder only when it
         * differs from its default, nested messages merge field by field, and unknown fields are
         * added. Example: merging other with groupId 0 and memberCount 12 into a builder holding
         * groupId 7 gives groupId 7 and memberCount 12; a false flag in other cannot turn a true
         * flag here back to false.
         */
        public Builder mergeFrom(Group other) {
            if (other == Group.getDefaultInstance()) {
                return this;
            }
            if (other.getGroupId() != 0) {
                setGroupId(other.getGroupId());
            }
            if (other.getOwnerUid() != 0) {
                setOwnerUid(other.getOwnerUid());
            }
            // Copies the stored representation, String or ByteString, as it is rather than calling
            // setName, so no conversion or null check happens.
            if (!other.getName().isEmpty()) {
                name_ = other.name_;
                onChanged();
            }
            // The raw number is copied through setTypeValue, so an unrecognised type number from
            // other is kept.
            if (other.type_ != 0) {
                setTypeValue(other.getTypeValue());
            }
            // mergePhoto combines the two photos field by field instead of replacing the one
            // already here.
            if (other.hasPhoto()) {
                mergePhoto(other.getPhoto());
            }
            if (other.getCreateTime() != 0L) {
                setCreateTime(other.getCreateTime());
            }
            if (other.getAllIsAdmin()) {
                setAllIsAdmin(other.getAllIsAdmin());
            }
            if (other.getMemberCount() != 0) {
                setMemberCount(other.getMemberCount());
            }
            if (other.getUpdateTime() != 0L) {
                setUpdateTime(other.getUpdateTime());
            }
            if (other.getLeftTime() != 0L) {
                setLeftTime(other.getLeftTime());
            }
            if (other.hasPhotoSet()) {
                mergePhotoSet(other.getPhotoSet());
            }
            if (other.getCertified()) {
                setCertified(other.getCertified());
            }
            if (other.getDeleted()) {
                setDeleted(other.getDeleted());
            }
            if (other.getMembersUpdateTime() != 0L) {
                setMembersUpdateTime(other.getMembersUpdateTime());
            }
            if (other.getBio() != ByteString.EMPTY) {
                setBio(other.getBio());
            }
            if (other.getUpgradeTime() != 0L) {
                setUpgradeTime(other.getUpgradeTime());
            }
            if (other.getProtected()) {
                setProtected(other.getProtected());
            }
            if (other.getGlobalPermissions() != 0) {
                setGlobalPermissions(other.getGlobalPermissions());
            }
            if (other.getAnonymous()) {
                setAnonymous(other.getAnonymous());
            }
            if (other.getPartialAnonymous()) {
                setPartialAnonymous(other.getPartialAnonymous());
            }
            if (other.getFaceBlur()) {
                setFaceBlur(other.getFaceBlur());
            }
            if (other.getHideMembers()) {
                setHideMembers(other.getHideMembers());
            }
            if (other.getRestricted()) {
                setRestricted(other.getRestricted());
            }
            if (other.hasVerification()) {
                mergeVerification(other.getVerification());
            }
            if (other.getSecureName() != ByteString.EMPTY) {
                setSecureName(other.getSecureName());
            }
            if (other.getSecureBio() != ByteString.EMPTY) {
                setSecureBio(other.getSecureBio());
            }
            if (other.visibleRangeForMembersJoin_ != 0) {
                setVisibleRangeForMembersJoinValue(other.getVisibleRangeForMembersJoinValue());
            }
            if (other.visibleRangeForMembersLeft_ != 0) {
                setVisibleRangeForMembersLeftValue(other.getVisibleRangeForMembersLeftValue());
            }
            if (other.getDisallowViewHistory()) {
                setDisallowViewHistory(other.getDisallowViewHistory());
            }
            if (other.getForMeeting()) {
                setForMeeting(other.getForMeeting());
            }
            if (other.getSuspicious()) {
                setSuspicious(other.getSuspicious());
            }
            if (other.getAllowReaction()) {
                setAllowReaction(other.getAllowReaction());
            }
            if (other.hasMe()) {
                mergeMe(other.getMe());
            }
            if (other.getSendMessageInterval() != 0) {
                setSendMessageInterval(other.getSendMessageInterval());
            }
            if (other.getSupportTopic()) {
                setSupportTopic(other.getSupportTopic());
            }
            if (other.getAntiSpam()) {
                setAntiSpam(other.getAntiSpam());
            }
            if (other.getDismissAt() != 0L) {
                setDismissAt(other.getDismissAt());
            }
            if (other.getShowAdmins()) {
                setShowAdmins(other.getShowAdmins());
            }
            // Unknown fields of other are added to this builder's set, and onChanged runs once
            // more even if nothing above changed.
            mergeUnknownFields(other.unknownFields);
            onChanged();

            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public Builder mergeFrom(CodedInputStream stream, ExtensionRegistryLite lite)
                throws IOException {
            Group parsedMessage = null;
            try {
                parsedMessage = Group.PARSER.parsePartialFrom(stream, lite);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (Group) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }

            return this;
        }

        @Override
        public int getGroupId() {
            return groupId_;
        }

        /**
         * Each plain setter stores the value as given, without range checks, then calls onChanged;
         * the same holds for the other scalar setters below.
         */
        public Builder setGroupId(int value) {
            groupId_ = value;
            onChanged();

            return this;
        }

        public Builder clearGroupId() {
            groupId_ = 0;
            onChanged();

            return this;
        }

        @Override
        public int getOwnerUid() {
            return ownerUid_;
        }

        public Builder setOwnerUid(int value) {
            ownerUid_ = value;
            onChanged();

            return this;
        }

        public Builder clearOwnerUid() {
            ownerUid_ = 0;
            onChanged();

            return this;
        }

        @Override
        public String getName() {
            Object ref = name_;
            if (!(ref instanceof String)) {
                ByteString byteString = (ByteString) ref;
                String string = byteString.toStringUtf8();
                name_ = string;

                return string;
            } else {
                return (String) ref;
            }
        }

        @Override
        public ByteString getNameBytes() {
            Object ref = name_;
            if (ref instanceof String) {
                ByteString byteString = ByteString.copyFromUtf8((String) ref);
                name_ = byteString;

                return byteString;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * getClass() rejects null with NullPointerException before the field is touched.
         */
        public Builder setName(String value) {
            value.getClass();
            name_ = value;
            onChanged();

            return this;
        }

        /**
         * checkByteStringIsUtf8 throws IllegalArgumentException for bytes that are not valid
         * UTF-8, so name_ only ever receives decodable text through this path.
         */
        public Builder setNameBytes(ByteString value) {
            value.getClass();
            AbstractMessageLite.checkByteStringIsUtf8(value);
            name_ = value;
            onChanged();

            return this;
        }

        public Builder clearName() {
            // Resets to the default instance's name, the empty string.
            name_ = getDefaultInstance().getName();
            onChanged();

            return this;
        }

        @Override
        public int getTypeValue() {
            return type_;
        }

        /**
         * Accepts any int, including numbers that Type does not define; getType then reports them
         * as UNRECOGNIZED.
         */
        public Builder setTypeValue(int value) {
            type_ = value;
            onChanged();

            return this;
        }

        @Override
        public Type getType() {
            Type result = Type.valueOf(type_);

            return result == null ? Type.UNRECOGNIZED : result;
        }

        /**
         * getNumber throws IllegalArgumentException for UNRECOGNIZED, so
         * setType(Type.UNRECOGNIZED) fails before type_ changes.
         */
        public Builder setType(Type value) {
            value.getClass();

            type_ = value.getNumber();
            onChanged();

            return this;
        }

        public Builder clearType() {
            type_ = 0;
            onChanged();

            return this;
        }

        @Override
        @Deprecated
        public boolean hasPhoto() {
            // The photo counts as present if it is held either in photo_ or in an active editor.
            return photoBuilder_ != null || photo_ != null;
        }

        @Override
        @Deprecated
        public Photo getPhoto() {
            if (photoBuilder_ == null) {
                return photo_ == null ? Photo.getDefaultInstance() : photo_;
            } else {
                return photoBuilder_.getMessage();
            }
        }

        @Deprecated
        public Builder setPhoto(Photo value) {
            if (photoBuilder_ == null) {
                value.getClass();
                photo_ = value;
                onChanged();
            } else {
                photoBuilder_.setMessage(value);
            }

            return this;
        }

        @Deprecated
        public Builder setPhoto(Photo.Builder builderForValue) {
            if (photoBuilder_ == null) {
                photo_ = builderForValue.build();
                onChanged();
            } else {
                photoBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        @Deprecated
        public Builder mergePhoto(Photo value) {
            if (photoBuilder_ == null) {
                if (photo_ != null) {
                    photo_ =
                            Photo
                                    .newBuilder(photo_)
                                    .mergeFrom(value)
                                    .buildPartial();
                } else {
                    photo_ = value;
                }
                onChanged();
            } else {
                photoBuilder_.mergeFrom(value);
            }

            return this;
        }

        @Deprecated
        public Builder clearPhoto() {
            if (photoBuilder_ == null) {
                photo_ = null;
                onChanged();
            } else {
                photo_ = null;
                photoBuilder_ = null;
            }

            return this;
        }

        @Deprecated
        public Photo.Builder getPhotoBuilder() {
            onChanged();

            return getPhotoFieldBuilder().getBuilder();
        }

        @Override
        @Deprecated
        public PhotoOrBuilder getPhotoOrBuilder() {
            if (photoBuilder_ != null) {
                return photoBuilder_.getMessageOrBuilder();
            } else {
                return photo_ == null ? Photo.getDefaultInstance() : photo_;
            }
        }

        private SingleFieldBuilderV3<Photo, Photo.Builder, PhotoOrBuilder> getPhotoFieldBuilder() {
            // On first call seeds the editor with the current photo, or Photo's default, and
            // clears photo_ so the editor is the only holder; getParentForChildren lets nested
            // edits reach this builder.
            if (photoBuilder_ == null) {
                photoBuilder_ =
                        new SingleFieldBuilderV3<
                                Photo,
                                Photo.Builder,
                                PhotoOrBuilder
                                >(
                                getPhoto(),
                                getParentForChildren(),
                                isClean()
                        );
                photo_ = null;
            }

            return photoBuilder_;
        }

        @Override
        public long getCreateTime() {
            return createTime_;
        }

        public Builder setCreateTime(long value) {
            createTime_ = value;
            onChanged();

            return this;
        }

        public Builder clearCreateTime() {
            createTime_ = 0L;
            onChanged();

            return this;
        }

        @Override
        public boolean getAllIsAdmin() {
            return allIsAdmin_;
        }

        public Builder setAllIsAdmin(boolean value) {
            allIsAdmin_ = value;
            onChanged();

            return this;
        }

        public Builder clearAllIsAdmin() {
            allIsAdmin_ = false;
            onChanged();

            return this;
        }

        @Override
        public int getMemberCount() {
            return memberCount_;
        }

        public Builder setMemberCount(int value) {
            memberCount_ = value;
            onChanged();

            return this;
        }

        public Builder clearMemberCount() {
            memberCount_ = 0;
            onChanged();

            return this;
        }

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

        @Override
        public long getLeftTime() {
            return leftTime_;
        }

        public Builder setLeftTime(long value) {
            leftTime_ = value;
            onChanged();

            return this;
        }

        public Builder clearLeftTime() {
            leftTime_ = 0L;
            onChanged();

            return this;
        }

        @Override
        public boolean hasPhotoSet() {
            // Present if held in photoSet_ or in an active editor, mirroring hasPhoto.
            return photoSetBuilder_ != null || photoSet_ != null;
        }

        @Override
        public PhotoSet getPhotoSet() {
            if (photoSetBuilder_ == null) {
                return photoSet_ == null ? PhotoSet.getDefaultInstance() : photoSet_;
            } else {
                return photoSetBuilder_.getMessage();
            }
        }

        /**
         * Null is rejected only in the direct branch; with an editor the new value replaces the
         * editor's content.
         */
        public Builder setPhotoSet(PhotoSet value) {
            if (photoSetBuilder_ == null) {
                value.getClass();
                photoSet_ = value;
                onChanged();
            } else {
                photoSetBuilder_.setMessage(value);
            }

            return this;
        }

        public Builder setPhotoSet(PhotoSet.Builder builderForValue) {
            if (photoSetBuilder_ == null) {
                photoSet_ = builderForValue.build();
                onChanged();
            } else {
                photoSetBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * Same three-way merge as mergePhoto: editor merge, field-by-field merge into an existing
         * PhotoSet, or plain store when none is held.
         */
        public Builder mergePhotoSet(PhotoSet value) {
            if (photoSetBuilder_ == null) {
                if (photoSet_ != null) {
                    photoSet_ =
                            PhotoSet
                                    .newBuilder(photoSet_)
                                    .mergeFrom(value)
                                    .buildPartial();
                } else {
                    photoSet_ = value;
                }
                onChanged();
            } else {
                photoSetBuilder_.mergeFrom(value);
            }

            return this;
        }

        public Builder clearPhotoSet() {
            if (photoSetBuilder_ == null) {
                photoSet_ = null;
                onChanged();
            } else {
                photoSet_ = null;
                photoSetBuilder_ = null;
            }

            return this;
        }

        /**
         * Calls onChanged before handing out the nested builder, then moves the field into editor
         * mode.
         */
        public PhotoSet.Builder getPhotoSetBuilder() {
            onChanged();

            return getPhotoSetFieldBuilder().getBuilder();
        }

        @Override
        public PhotoSetOrBuilder getPhotoSetOrBuilder() {
            if (photoSetBuilder_ != null) {
                return photoSetBuilder_.getMessageOrBuilder();
            } else {
                return photoSet_ == null ? PhotoSet.getDefaultInstance() : photoSet_;
            }
        }

        /**
         * Seeds the editor from the current value or the default, then clears photoSet_ so the two
         * holders never both carry a value.
         */
        private SingleFieldBuilderV3<PhotoSet, PhotoSet.Builder, PhotoSetOrBuilder> getPhotoSetFieldBuilder() {
            if (photoSetBuilder_ == null) {
                photoSetBuilder_ =
                        new SingleFieldBuilderV3<
                                PhotoSet,
                                PhotoSet.Builder,
                                PhotoSetOrBuilder
                                >(
                                getPhotoSet(),
                                getParentForChildren(),
                                isClean()
                        );
                photoSet_ = null;
            }

            return photoSetBuilder_;
        }

        @Override
        public boolean getCertified() {
            return certified_;
        }

        public Builder setCertified(boolean value) {
            certified_ = value;
            onChanged();

            return this;
        }

        public Builder clearCertified() {
            certified_ = false;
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
        public long getMembersUpdateTime() {
            return membersUpdateTime_;
        }

        public Builder setMembersUpdateTime(long value) {
            membersUpdateTime_ = value;
            onChanged();

            return this;
        }

        public Builder clearMembersUpdateTime() {
            membersUpdateTime_ = 0L;
            onChanged();

            return this;
        }

        @Override
        public ByteString getBio() {
            return bio_;
        }

        public Builder setBio(ByteString value) {
            // Unlike setNameBytes there is no UTF-8 check, because this field holds raw bytes.
            value.getClass();
            bio_ = value;
            onChanged();

            return this;
        }

        public Builder clearBio() {
            // Resets to the default instance's bio, which is ByteString.EMPTY.
            bio_ = getDefaultInstance().getBio();
            onChanged();

            return this;
        }

        @Override
        public long getUpgradeTime() {
            return upgradeTime_;
        }

        public Builder setUpgradeTime(long value) {
            upgradeTime_ = value;
            onChanged();

            return this;
        }

        public Builder clearUpgradeTime() {
            upgradeTime_ = 0L;

            onChanged();

            return this;
        }

        @Override
        public boolean getProtected() {
            return protected_;
        }

        public Builder setProtected(boolean value) {
            protected_ = value;
            onChanged();

            return this;
        }

        public Builder clearProtected() {
            protected_ = false;
            onChanged();

            return this;
        }

        @Override
        public int getGlobalPermissions() {
            return globalPermissions_;
        }

        /**
         * Any int is stored, including negative values that cost 10 bytes on the wire.
         */
        public Builder setGlobalPermissions(int value) {
            globalPermissions_ = value;
            onChanged();

            return this;
        }

        public Builder clearGlobalPermissions() {
            globalPermissions_ = 0;
            onChanged();

            return this;
        }

        @Override
        public boolean getAnonymous() {
            return anonymous_;
        }

        public Builder setAnonymous(boolean value) {
            anonymous_ = value;
            onChanged();

            return this;
        }

        public Builder clearAnonymous() {
            anonymous_ = false;
            onChanged();

            return this;
        }

        @Override
        public boolean getPartialAnonymous() {
            return partialAnonymous_;
        }

        public Builder setPartialAnonymous(boolean value) {
            partialAnonymous_ = value;
            onChanged();

            return this;
        }

        public Builder clearPartialAnonymous() {
            partialAnonymous_ = false;
            onChanged();

            return this;
        }

        @Override
        public boolean getFaceBlur() {
            return faceBlur_;
        }

        public Builder setFaceBlur(boolean value) {
            faceBlur_ = value;
            onChanged();

            return this;
        }

        public Builder clearFaceBlur() {
            faceBlur_ = false;
            onChanged();

            return this;
        }

        @Override
        public boolean getHideMembers() {
            return hideMembers_;
        }

        public Builder setHideMembers(boolean value) {
            hideMembers_ = value;
            onChanged();

            return this;
        }

        public Builder clearHideMembers() {
            hideMembers_ = false;
            onChanged();

            return this;
        }

        @Override
        public boolean getRestricted() {
            return restricted_;
        }

        public Builder setRestricted(boolean value) {
            restricted_ = value;
            onChanged();

            return this;
        }

        public Builder clearRestricted() {
            restricted_ = false;
            onChanged();

            return this;
        }

        @Override
        public boolean hasVerification() {
            // Presence is either a stored Verification or an active editor for it.
            return verificationBuilder_ != null || verification_ != null;
        }

        @Override
        public Verification getVerification() {
            if (verificationBuilder_ == null) {
                return verification_ == null ? Verification.getDefaultInstance() : verification_;
            } else {
                return verificationBuilder_.getMessage();
            }
        }

        /**
         * Null is rejected in the direct branch with NullPointerException before verification_
         * changes.
         */
        public Builder setVerification(Verification value) {
            if (verificationBuilder_ == null) {
                value.getClass();
                verification_ = value;
                onChanged();
            } else {
                verificationBuilder_.setMessage(value);
            }

            return this;
        }

        public Builder setVerification(Verification.Builder builderForValue) {
            if (verificationBuilder_ == null) {
                verification_ = builderForValue.build();
                onChanged();
            } else {
                verificationBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * Merging uses Verification's own rules, so only non-default parts of value overwrite.
         * Example: a stored ANSWER_QUESTION with question "q" merged with a value holding only
         * answer "a" keeps the mode and the question and gains the answer.
         */
        public Builder mergeVerification(Verification value) {
            if (verificationBuilder_ == null) {
                if (verification_ != null) {
                    verification_ =
                            Verification
                                    .newBuilder(verification_)
                                    .mergeFrom(value)
                                    .buildPartial();
                } else {
                    verification_ = value;
                }
                onChanged();
            } else {
                verificationBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * Both modes end with no Verification; dropping the editor means a later
         * getVerificationBuilder starts from the default.
         */
        public Builder clearVerification() {
            if (verificationBuilder_ == null) {
                verification_ = null;
                onChanged();
            } else {
                verification_ = null;
                verificationBuilder_ = null;
            }

            return this;
        }

        /**
         * Returns a live nested builder; edits through it reach this builder's parent via the
         * chain set up in getVerificationFieldBuilder.
         */
        public Verification.Builder getVerificationBuilder() {
            onChanged();

            return getVerificationFieldBuilder().getBuilder();
        }

        @Override
        public VerificationOrBuilder getVerificationOrBuilder() {
            if (verificationBuilder_ != null) {
                return verificationBuilder_.getMessageOrBuilder();
            } else {
                return verification_ == null ? Verification.getDefaultInstance() : verification_;
            }
        }

        /**
         * Moves the current Verification, or the default, into a new editor and clears
         * verification_, the same handoff the photo fields use.
         */
        private SingleFieldBuilderV3<Verification, Verification.Builder, VerificationOrBuilder> getVerificationFieldBuilder() {
            if (verificationBuilder_ == null) {
                verificationBuilder_ =
                        new SingleFieldBuilderV3<
                                Verification,
                                Verification.Builder,
                                VerificationOrBuilder
                                >(
                                getVerification(),
                                getParentForChildren(),
                                isClean()
                        );
                verification_ = null;
            }

            return verificationBuilder_;
        }

        @Override
        public ByteString getSecureName() {
            return secureName_;
        }

        /**
         * Stores the bytes without a UTF-8 check; only emptiness decides whether field 25 is
         * written.
         */
        public Builder setSecureName(ByteString value) {
            value.getClass();
            secureName_ = value;
            onChanged();

            return this;
        }

        public Builder clearSecureName() {
            secureName_ = getDefaultInstance().getSecureName();
            onChanged();

            return this;
        }

        @Override
        public ByteString getSecureBio() {
            return secureBio_;
        }

        public Builder setSecureBio(ByteString value) {
            value.getClass();
            secureBio_ = value;
            onChanged();

            return this;
        }

        public Builder clearSecureBio() {
            secureBio_ = getDefaultInstance().getSecureBio();
            onChanged();

            return this;
        }

        @Override
        public int getVisibleRangeForMembersJoinValue() {
            return visibleRangeForMembersJoin_;
        }

        /**
         * Stores any int; numbers outside 0 to 2 read back as UNRECOGNIZED but are written as they
         * are.
         */
        public Builder setVisibleRangeForMembersJoinValue(int value) {
            visibleRangeForMembersJoin_ = value;
            onChanged();

            return this;
        }

        @Override
        public UserRange getVisibleRangeForMembersJoin() {
            UserRange result = UserRange.valueOf(visibleRangeForMembersJoin_);

            return result == null ? UserRange.UNRECOGNIZED : result;
        }

        /**
         * Passing UNRECOGNIZED throws IllegalArgumentException from getNumber before the field
         * changes.
         */
        public Builder setVisibleRangeForMembersJoin(UserRange value) {
            value.getClass();

            visibleRangeForMembersJoin_ = value.getNumber();
            onChanged();

            return this;
        }

        /**
         * 0 is ALL, the value that writeTo omits.
         */
        public Builder clearVisibleRangeForMembersJoin() {
            visibleRangeForMembersJoin_ = 0;
            onChanged();

            return this;
        }

        @Override
        public int getVisibleRangeForMembersLeftValue() {
            return visibleRangeForMembersLeft_;
        }

        /**
         * Same unchecked storage as the join range, for field 28.
         */
        public Builder setVisibleRangeForMembersLeftValue(int value) {
            visibleRangeForMembersLeft_ = value;
            onChanged();

            return this;
        }

        @Override
        public UserRange getVisibleRangeForMembersLeft() {
            UserRange result = UserRange.valueOf(visibleRangeForMembersLeft_);

            return result == null ? UserRange.UNRECOGNIZED : result;
        }

        public Builder setVisibleRangeForMembersLeft(UserRange value) {
            value.getClass();

            visibleRangeForMembersLeft_ = value.getNumber();
            onChanged();

            return this;
        }

        public Builder clearVisibleRangeForMembersLeft() {
            visibleRangeForMembersLeft_ = 0;
            onChanged();

            return this;
        }

        @Override
        public boolean getDisallowViewHistory() {
            return disallowViewHistory_;
        }

        public Builder setDisallowViewHistory(boolean value) {
            disallowViewHistory_ = value;
            onChanged();

            return this;
        }

        public Builder clearDisallowViewHistory() {
            disallowViewHistory_ = false;
            onChanged();

            return this;
        }

        @Override
        public boolean getForMeeting() {
            return forMeeting_;
        }

        public Builder setForMeeting(boolean value) {
            forMeeting_ = value;
            onChanged();

            return this;
        }

        public Builder clearForMeeting() {
            forMeeting_ = false;
            onChanged();

            return this;
        }

        @Override
        public boolean getSuspicious() {
            return suspicious_;
        }

        public Builder setSuspicious(boolean value) {
            suspicious_ = value;
            onChanged();

            return this;
        }

        public Builder clearSuspicious() {
            suspicious_ = false;
            onChanged();

            return this;
        }

        @Override
        public boolean getAllowReaction() {
            return allowReaction_;
        }

        public Builder setAllowReaction(boolean value) {
            allowReaction_ = value;
            onChanged();

            return this;
        }

        public Builder clearAllowReaction() {
            allowReaction_ = false;
            onChanged();

            return this;
        }

        @Override
        public boolean hasMe() {
            // Present if held in me_ or in an active editor.
            return meBuilder_ != null || me_ != null;
        }

        @Override
        public GroupMember getMe() {
            if (meBuilder_ == null) {
                return me_ == null ? GroupMember.getDefaultInstance() : me_;
            } else {
                return meBuilder_.getMessage();
            }
        }

        /**
         * With an editor the value goes to the editor; otherwise null is rejected and the value
         * stored.
         */
        public Builder setMe(GroupMember value) {
            if (meBuilder_ == null) {
                value.getClass();
                me_ = value;
                onChanged();
            } else {
                meBuilder_.setMessage(value);
            }

            return this;
        }

        public Builder setMe(GroupMember.Builder builderForValue) {
            if (meBuilder_ == null) {
                me_ = builderForValue.build();
                onChanged();
            } else {
                meBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * Same three-way merge: editor, field-by-field merge into an existing GroupMember, or
         * plain store.
         */
        public Builder mergeMe(GroupMember value) {
            if (meBuilder_ == null) {
                if (me_ != null) {
                    me_ =
                            GroupMember
                                    .newBuilder(me_)
                                    .mergeFrom(value)
                                    .buildPartial();
                } else {
                    me_ = value;
                }
                onChanged();
            } else {
                meBuilder_.mergeFrom(value);
            }

            return this;
        }

        public Builder clearMe() {
            if (meBuilder_ == null) {
                me_ = null;
                onChanged();
            } else {
                me_ = null;
                meBuilder_ = null;
            }

            return this;
        }

        /**
         * Returns a nested GroupMember.Builder whose edits show up in the next build of this
         * Group.
         */
        public GroupMember.Builder getMeBuilder() {
            onChanged();

            return getMeFieldBuilder().getBuilder();
        }

        @Override
        public GroupMemberOrBuilder getMeOrBuilder() {
            if (meBuilder_ != null) {
                return meBuilder_.getMessageOrBuilder();
            } else {
                return me_ == null ? GroupMember.getDefaultInstance() : me_;
            }
        }

        /**
         * Seeds the editor from the current member or the default and clears me_, so reads go
         * through meBuilder_ from then on.
         */
        private SingleFieldBuilderV3<GroupMember, GroupMember.Builder, GroupMemberOrBuilder> getMeFieldBuilder() {
            if (meBuilder_ == null) {
                meBuilder_ =
                        new SingleFieldBuilderV3<
                                GroupMember,
                                GroupMember.Builder,
                                GroupMemberOrBuilder
                                >(
                                getMe(),
                                getParentForChildren(),
                                isClean()
                        );
                me_ = null;
            }

            return meBuilder_;
        }

        @Override
        public int getSendMessageInterval() {
            return sendMessageInterval_;
        }

        public Builder setSendMessageInterval(int value) {
            sendMessageInterval_ = value;
            onChanged();

            return this;
        }

        public Builder clearSendMessageInterval() {
            sendMessageInterval_ = 0;
            onChanged();

            return this;
        }

        @Override
        public boolean getSupportTopic() {
            return supportTopic_;
        }

        public Builder setSupportTopic(boolean value) {
            supportTopic_ = value;
            onChanged();

            return this;
        }

        public Builder clearSupportTopic() {
            supportTopic_ = false;
            onChanged();

            return this;
        }

        @Override
        public boolean getAntiSpam() {
            return antiSpam_;
        }

        public Builder setAntiSpam(boolean value) {
            antiSpam_ = value;
            onChanged();

            return this;
        }

        public Builder clearAntiSpam() {
            antiSpam_ = false;
            onChanged();

            return this;
        }

        @Override
        public long getDismissAt() {
            return dismissAt_;
        }

        public Builder setDismissAt(long value) {
            dismissAt_ = value;
            onChanged();

            return this;
        }

        public Builder clearDismissAt() {
            dismissAt_ = 0L;
            onChanged();

            return this;
        }

        @Override
        public boolean getShowAdmins() {
            return showAdmins_;
        }

        public Builder setShowAdmins(boolean value) {
            showAdmins_ = value;
            onChanged();

            return this;
        }

        public Builder clearShowAdmins() {
            showAdmins_ = false;
            onChanged();

            return this;
        }

        @Override
        public final Builder setUnknownFields(final UnknownFieldSet set) {
            return super.setUnknownFieldsProto3(set);
        }

        @Override
        public final Builder mergeUnknownFields(final UnknownFieldSet set) {
            return super.mergeUnknownFields(set);
        }

    }

    /**
     * Three-field message for field 30 of Group: a raw Mode number plus question and answer
     * strings. It follows the same parse, size, write, equality and builder pattern as Group.
     */
    public static final class Verification extends GeneratedMessageV3
            implements VerificationOrBuilder {
        public static Verification getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return DeviceMessageDescriptors.internal_static_im_Group_Verification_descriptor;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Verification parseDelimitedFrom(InputStream stream) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, stream);
        }

        public static Verification parseFrom(ByteBuffer buffer) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(buffer);
        }

        public static Parser<Verification> parser() {
            return PARSER;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Verification)) {
                return super.equals(o);
            }
            Verification other = (Verification) o;

            boolean result = mode_ == other.mode_;
            result = result && getQuestion().equals(other.getQuestion());
            result = result && getAnswer().equals(other.getAnswer());
            result = result && unknownFields.equals(other.unknownFields);

            return result;
        }

        @Override
        public String getAnswer() {
            Object ref = answer_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString byteString = (ByteString) ref;
                String string = byteString.toStringUtf8();
                answer_ = string;

                return string;
            }
        }

        @Override
        public ByteString getAnswerBytes() {
            Object ref = answer_;
            if (ref instanceof String) {
                ByteString byteString = ByteString.copyFromUtf8((String) ref);
                answer_ = byteString;

                return byteString;
            } else {
                return (ByteString) ref;
            }
        }

        @Override
        public Mode getMode() {
            Mode result = Mode.valueOf(mode_);

            return result == null ? Mode.UNRECOGNIZED : result;
        }

        @Override
        public int getModeValue() {
            return mode_;
        }

        @Override
        public Parser<Verification> getParserForType() {
            return PARSER;
        }

        @Override
        public String getQuestion() {
            Object ref = question_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString byteString = (ByteString) ref;
                String string = byteString.toStringUtf8();
                question_ = string;

                return string;
            }
        }

        @Override
        public ByteString getQuestionBytes() {
            Object ref = question_;
            if (ref instanceof String) {
                ByteString byteString = ByteString.copyFromUtf8((String) ref);
                question_ = byteString;

                return byteString;
            } else {
                return (ByteString) ref;
            }
        }

        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            // ADMIN_REVIEW has number 0, the default, so only other modes write field 1.
            if (mode_ != Mode.ADMIN_REVIEW.getNumber()) {
                size += CodedOutputStream.computeEnumSize(1, mode_);
            }
            if (!getQuestionBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(2, question_);
            }
            if (!getAnswerBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(3, answer_);
            }
            size += unknownFields.getSerializedSize();

            memoizedSize = size;
            return size;
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return unknownFields;
        }

        @Override
        public int hashCode() {
            int result = memoizedHashCode;
            if (result != 0) {
                return result;
            }

            int hash = 41;
            hash = 19 * hash + getDescriptor().hashCode();
            hash = 37 * hash + 1;
            hash = 53 * hash + mode_;
            hash = 37 * hash + 2;
            hash = 53 * hash + getQuestion().hashCode();
            hash = 37 * hash + 3;
            hash = 53 * hash + getAnswer().hashCode();
            hash = 29 * hash + unknownFields.hashCode();
            memoizedHashCode = hash;

            return hash;
        }

        @Override
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return DeviceMessageDescriptors.internal_static_im_Group_Verification_fieldAccessorTable.ensureFieldAccessorsInitialized(
                    Verification.class,
                    Builder.class
            );
        }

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

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if (mode_ != Mode.ADMIN_REVIEW.getNumber()) {
                output.writeEnum(1, mode_);
            }
            if (!getQuestionBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 2, question_);
            }
            if (!getAnswerBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 3, answer_);
            }
            unknownFields.writeTo(output);
        }

        /**
         * Empty builder merged with the prototype, which reproduces the prototype's values.
         */
        public static Builder newBuilder(Verification prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public static Verification parseFrom(ByteBuffer buffer, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(buffer, extensionRegistry);
        }

        public static Verification parseDelimitedFrom(InputStream stream, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, stream, extensionRegistry);
        }


        private static final long serialVersionUID = 0L;

        /**
         * All-default Verification: mode 0 and empty question and answer.
         */
        private static final Verification DEFAULT_INSTANCE = new Verification();

        private byte memoizedIsInitialized = -1;

        public static final int MODE_FIELD_NUMBER = 1;

        /**
         * Raw wire number of the mode, kept as an int so unrecognised numbers survive.
         */
        private int mode_;
        // 群验证模式

        public static final int QUESTION_FIELD_NUMBER = 2;

        /**
         * String or UTF-8 ByteString, swapped lazily by getQuestion and getQuestionBytes; volatile
         * publishes the swap to other threads.
         */
        private volatile Object question_;
        // 入群问题

        public static final int ANSWER_FIELD_NUMBER = 3;

        private volatile Object answer_;
        // 入群问题答案

        private static final Parser<Verification> PARSER = new AbstractParser<Verification>() {
            // Builds through the stream constructor without an initialization check, like Group's
            // parser.
            @Override
            public Verification parsePartialFrom(CodedInputStream stream, ExtensionRegistryLite lite)
                    throws InvalidProtocolBufferException {
                return new Verification(stream, lite);
            }
        };

        private Verification(CodedInputStream stream, ExtensionRegistryLite lite) throws InvalidProtocolBufferException {
            // Starts from defaults, then reads tags until 0; a null registry throws
            // NullPointerException from getClass().
            this();
            lite.getClass();

            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;
            try {
                while (!done) {
                    int tag = stream.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 8:
                            // Tag 8 is field 1 as a varint; the raw number is kept without
                            // checking it against Mode.
                            mode_ = stream.readEnum();
                            break;
                        case 18:
                            // Tag 18 is field 2, length-delimited: (2 << 3) | 2. Invalid UTF-8
                            // makes the parse fail.
                            question_ = stream.readStringRequireUtf8();
                            break;
                        case 26:
                            // Tag 26 is field 3, length-delimited: (3 << 3) | 2, with the same
                            // UTF-8 requirement.
                            answer_ = stream.readStringRequireUtf8();
                            break;
                        default:
                            // Unknown fields are kept; an end-group tag ends the loop.
                            if (!parseUnknownFieldProto3(stream, unknownFields, lite, tag)) {
                                done = true;
                            }
                            break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Attaches the partial Verification so Builder.mergeFrom can keep what was read.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
            } finally {
                // Runs on success and failure, so the partial message also gets a frozen
                // unknown-field set.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        private Verification(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        /**
         * Defaults: mode 0 (ADMIN_REVIEW) and empty question and answer.
         */
        private Verification() {
            mode_ = 0;
            question_ = "";
            answer_ = "";
        }

        /**
         * Parses a complete byte array as one Verification through PARSER.
         */
        public static Verification parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Verification parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Verification parseFrom(InputStream stream) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, stream);
        }

        public static Verification parseFrom(InputStream stream, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, stream, extensionRegistry);
        }

        public static Verification parseFrom(CodedInputStream stream) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, stream);
        }

        public static Verification parseFrom(CodedInputStream stream, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, stream, extensionRegistry);
        }

        public static Verification parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Verification parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        @Override
        public Verification getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        @Override
        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE
                    ? new Builder()
                    : new Builder().mergeFrom(this);
        }

        @Override
        protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent);
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Mutable form of Verification; its three fields are declared further down with inline
         * defaults.
         */
        public static final class Builder extends GeneratedMessageV3.Builder<Builder>
                implements VerificationOrBuilder {
            public static final Descriptors.Descriptor getDescriptor() {
                return DeviceMessageDescriptors.internal_static_im_Group_Verification_descriptor;
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return DeviceMessageDescriptors.internal_static_im_Group_Verification_descriptor;
            }

            @Override
            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return DeviceMessageDescriptors.internal_static_im_Group_Verification_fieldAccessorTable.ensureFieldAccessorsInitialized(
                        Verification.class,
                        Builder.class
                );
            }

            /**
             * The field initializers run before this body, so a new builder already holds mode 0
             * and empty strings.
             */
            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {

            }

            @Override
            public Builder clear() {
                super.clear();
                mode_ = 0;
                question_ = "";
                answer_ = "";

                return this;
            }

            @Override
            public Verification getDefaultInstanceForType() {
                return Verification.getDefaultInstance();
            }

            @Override
            public Verification build() {
                Verification result = buildPartial();
                if (!result.isInitialized()) {
                    throw AbstractMessage.Builder.newUninitializedMessageException(result);
                }

                return result;
            }

            @Override
            public Verification buildPartial() {
                Verification result = new Verification(this);
                result.mode_ = mode_;
                result.question_ = question_;
                result.answer_ = answer_;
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
            public Builder mergeFrom(com.google.protobuf.Message other) {
                if (other instanceof Verification) {
                    return mergeFrom((Verification) other);
                }
                super.mergeFrom(other);

                return this;
            }

            /**
             * Proto3 merge: only a non-zero mode and non-empty question or answer overwrite.
             * Example: other with mode 0 and answer "a" leaves this builder's mode alone and sets
             * the answer.
             */
            public Builder mergeFrom(Verification other) {
                if (other == Verification.getDefaultInstance()) {
                    return this;
                }
                if (other.mode_ != 0) {
                    setModeValue(other.getModeValue());
                }
                if (!other.getQuestion().isEmpty()) {
                    question_ = other.question_;
                    onChanged();
                }
                if (!other.getAnswer().isEmpty()) {
                    answer_ = other.answer_;
                    onChanged();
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
            public Builder mergeFrom(CodedInputStream stream, ExtensionRegistryLite lite)
                    throws IOException {
                Verification parsedMessage = null;
                try {
                    parsedMessage = Verification.PARSER.parsePartialFrom(stream, lite);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (Verification) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }

                return this;
            }

            /**
             * Raw mode number, starting at 0 (ADMIN_REVIEW).
             */
            private int mode_ = 0;
            // 群验证模式

            private Object question_ = "";
            // 入群问题

            private Object answer_ = "";
            // 入群问题答案

            @Override
            public int getModeValue() {
                return mode_;
            }

            /**
             * Stores any int without checking it against Mode.
             */
            public Builder setModeValue(int value) {
                mode_ = value;
                onChanged();

                return this;
            }

            @Override
            public Mode getMode() {
                Mode result = Mode.valueOf(mode_);

                return result == null ? Mode.UNRECOGNIZED : result;
            }

            /**
             * UNRECOGNIZED is rejected with IllegalArgumentException from getNumber.
             */
            public Builder setMode(Mode value) {
                value.getClass();

                mode_ = value.getNumber();
                onChanged();

                return this;
            }

            public Builder clearMode() {
                mode_ = 0;
                onChanged();

                return this;
            }

            @Override
            public String getQuestion() {
                Object ref = question_;
                if (!(ref instanceof String)) {
                    ByteString byteString = (ByteString) ref;
                    String string = byteString.toStringUtf8();
                    question_ = string;

                    return string;
                } else {
                    return (String) ref;
                }
            }

            @Override
            public ByteString getQuestionBytes() {
                Object ref = question_;
                if (ref instanceof String) {
                    ByteString byteString = ByteString.copyFromUtf8((String) ref);
                    question_ = byteString;

                    return byteString;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * Rejects null with NullPointerException, then stores the text.
             */
            public Builder setQuestion(String value) {
                value.getClass();
                question_ = value;
                onChanged();

                return this;
            }

            /**
             * Rejects null and non-UTF-8 bytes before storing.
             */
            public Builder setQuestionBytes(ByteString value) {
                value.getClass();
                AbstractMessageLite.checkByteStringIsUtf8(value);
                question_ = value;
                onChanged();

                return this;
            }

            /**
             * Resets to the default's question, the empty string.
             */
            public Builder clearQuestion() {
                question_ = getDefaultInstance().getQuestion();
                onChanged();

                return this;
            }

            @Override
            public String getAnswer() {
                Object ref = answer_;
                if (!(ref instanceof String)) {
                    ByteString byteString = (ByteString) ref;
                    String string = byteString.toStringUtf8();
                    answer_ = string;

                    return string;
                } else {
                    return (String) ref;
                }
            }

            @Override
            public ByteString getAnswerBytes() {
                Object ref = answer_;
                if (ref instanceof String) {
                    ByteString byteString = ByteString.copyFromUtf8((String) ref);
                    answer_ = byteString;

                    return byteString;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * Rejects null with NullPointerException, then stores the answer text.
             */
            public Builder setAnswer(String value) {
                value.getClass();
                answer_ = value;
                onChanged();

                return this;
            }

            /**
             * Rejects null and bytes that are not valid UTF-8.
             */
            public Builder setAnswerBytes(ByteString value) {
                value.getClass();
                AbstractMessageLite.checkByteStringIsUtf8(value);
                answer_ = value;
                onChanged();

                return this;
            }

            public Builder clearAnswer() {
                answer_ = getDefaultInstance().getAnswer();
                onChanged();

                return this;
            }

            @Override
            public final Builder setUnknownFields(final UnknownFieldSet set) {
                return super.setUnknownFieldsProto3(set);
            }

            @Override
            public final Builder mergeUnknownFields(final UnknownFieldSet set) {
                return super.mergeUnknownFields(set);
            }

        }

        /**
         * Mode numbers 0 and 1 map to the two named modes; UNRECOGNIZED, with placeholder -1,
         * stands for any other number read from the wire.
         */
        public enum Mode implements ProtocolMessageEnum {
            ADMIN_REVIEW(0),
            ANSWER_QUESTION(1),
            UNRECOGNIZED(-1);

            public static final int ADMIN_REVIEW_VALUE = 0;
            public static final int ANSWER_QUESTION_VALUE = 1;

            @Override
            public final Descriptors.EnumDescriptor getDescriptorForType() {
                return getDescriptor();
            }

            /**
             * Mode is the first enum declared inside Verification's descriptor, hence index 0.
             */
            public static final Descriptors.EnumDescriptor getDescriptor() {
                return Verification.getDescriptor().getEnumTypes().get(0);
            }

            /**
             * Lookup object the protobuf runtime uses to turn wire numbers into Mode constants;
             * unknown numbers map to null through forNumber.
             */
            private static final Internal.EnumLiteMap<Mode> internalValueMap =
                    new Internal.EnumLiteMap<Mode>() {
                        @Override
                        public Mode findValueByNumber(int number) {
                            return Mode.forNumber(number);
                        }
                    };

            public static Internal.EnumLiteMap<Mode> internalGetValueMap() {
                return internalValueMap;
            }

            @Override
            public final int getNumber() {
                if (this == UNRECOGNIZED) {
                    throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
                }
                return value;
            }

            @Override
            public final Descriptors.EnumValueDescriptor getValueDescriptor() {
                return getDescriptor().getValues().get(ordinal());
            }

            private static final Mode[] VALUES = values();

            /**
             * A descriptor from another enum type is rejected; index -1 maps to UNRECOGNIZED, any
             * other index to the constant at that position.
             */
            public static Mode valueOf(Descriptors.EnumValueDescriptor desc) {
                if (desc.getType() != getDescriptor()) {
                    throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
                }
                if (desc.getIndex() == -1) {
                    return UNRECOGNIZED;
                }
                return VALUES[desc.getIndex()];
            }

            /**
             * Returns null, not UNRECOGNIZED, for unknown numbers; callers such as getMode turn
             * null into UNRECOGNIZED themselves.
             */
            public static Mode forNumber(int value) {
                switch (value) {
                    case 0:
                        return ADMIN_REVIEW;
                    case 1:
                        return ANSWER_QUESTION;
                    default:
                        return null;
                }
            }

            private final int value;

            @Deprecated
            public static Mode valueOf(int value) {
                return Mode.forNumber(value);
            }

            Mode(int value) {
                this.value = value;
            }
        }
    }

    /**
     * Read-only view shared by Verification and its Builder, so code can read mode, question and
     * answer from either.
     */
    public interface VerificationOrBuilder extends com.google.protobuf.MessageOrBuilder {
        // 群验证模式

        int getModeValue();

        Verification.Mode getMode();

        // 入群问题
        String getQuestion();

        ByteString getQuestionBytes();

        // 入群问题答案
        String getAnswer();

        ByteString getAnswerBytes();

    }

    /**
     * Group type numbers: 0 is SECURED, the default that writeTo omits, and 1 is SUPER;
     * UNRECOGNIZED covers any other number.
     */
    public enum Type implements ProtocolMessageEnum {
        SECURED(0),
        SUPER(1),
        UNRECOGNIZED(-1);

        public static final int SECURED_VALUE = 0;
        public static final int SUPER_VALUE = 1;

        @Override
        public final Descriptors.EnumDescriptor getDescriptorForType() {
            return getDescriptor();
        }

        public static final Descriptors.EnumDescriptor getDescriptor() {
            // Type is the first enum declared in Group's descriptor (index 0); UserRange is the
            // second.
            return Group.getDescriptor().getEnumTypes().get(0);
        }

        private static final Internal.EnumLiteMap<Type> internalValueMap =
                new Internal.EnumLiteMap<Type>() {
                    @Override
                    public Type findValueByNumber(int number) {
                        return Type.forNumber(number);
                    }
                };

        public static Internal.EnumLiteMap<Type> internalGetValueMap() {
            return internalValueMap;
        }

        @Override
        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
            }
            return value;
        }

        @Override
        public final Descriptors.EnumValueDescriptor getValueDescriptor() {
            return getDescriptor().getValues().get(ordinal());
        }

        private static final Type[] VALUES = values();

        /**
         * Rejects descriptors of other enum types and maps index -1 to UNRECOGNIZED.
         */
        public static Type valueOf(Descriptors.EnumValueDescriptor desc) {
            if (desc.getType() != getDescriptor()) {
                throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
            }
            if (desc.getIndex() == -1) {
                return UNRECOGNIZED;
            }
            return VALUES[desc.getIndex()];
        }

        /**
         * Returns null for numbers other than 0 and 1; Group.getType turns that into UNRECOGNIZED.
         */
        public static Type forNumber(int value) {
            switch (value) {
                case 0:
                    return SECURED;
                case 1:
                    return SUPER;
                default:
                    return null;
            }
        }

        private final int value;

        @Deprecated
        public static Type valueOf(int value) {
            return Type.forNumber(value);
        }

        Type(int value) {
            this.value = value;
        }
    }

    /**
     * Visibility ranges for the join and leave notices: 0 ALL, the default, 1 ADMIN and 2 NONE,
     * with UNRECOGNIZED for other numbers.
     */
    public enum UserRange implements ProtocolMessageEnum {
        ALL(0),
        ADMIN(1),
        NONE(2),
        UNRECOGNIZED(-1);

        public static final int ALL_VALUE = 0;
        public static final int ADMIN_VALUE = 1;
        public static final int NONE_VALUE = 2;

        @Override
        public final Descriptors.EnumDescriptor getDescriptorForType() {
            return getDescriptor();
        }

        public static final Descriptors.EnumDescriptor getDescriptor() {
            // UserRange is the second enum in Group's descriptor, hence index 1.
            return Group.getDescriptor().getEnumTypes().get(1);
        }

        private static final Internal.EnumLiteMap<UserRange> internalValueMap =
                new Internal.EnumLiteMap<UserRange>() {
                    @Override
                    public UserRange findValueByNumber(int number) {
                        return UserRange.forNumber(number);
                    }
                };

        public static Internal.EnumLiteMap<UserRange> internalGetValueMap() {
            return internalValueMap;
        }

        @Override
        public final int getNumber() {
            // UNRECOGNIZED has no number, so setVisibleRangeForMembersJoin and
            // setVisibleRangeForMembersLeft fail on it here.
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
            }
            return value;
        }

        @Override
        public final Descriptors.EnumValueDescriptor getValueDescriptor() {
            return getDescriptor().getValues().get(ordinal());
        }

        private static final UserRange[] VALUES = values();

        public static UserRange valueOf(Descriptors.EnumValueDescriptor desc) {
            if (desc.getType() != getDescriptor()) {
                throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
            }
            if (desc.getIndex() == -1) {
                return UNRECOGNIZED;
            }
            return VALUES[desc.getIndex()];
        }

        /**
         * Returns null for numbers outside 0 to 2; the Group getters map that to UNRECOGNIZED.
         */
        public static UserRange forNumber(int value) {
            switch (value) {
                case 0:
                    return ALL;
                case 1:
                    return ADMIN;
                case 2:
                    return NONE;
                default:
                    return null;
            }
        }

        private final int value;

        @Deprecated
        public static UserRange valueOf(int value) {
            // Same as forNumber, returning null for unknown numbers.
            return UserRange.forNumber(value);
        }

        UserRange(int value) {
            this.value = value;
        }
    }
}
