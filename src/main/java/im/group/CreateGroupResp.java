/*
 * Holds one protobuf message with eight fields: five nested messages (Group, Dialog, GroupMember,
 * AnonymousIdentity, GroupInviteToken), a repeated int32 list, a string and a boolean. Bytes come
 * in through PARSER, which runs the private stream constructor, and go out through writeTo. The
 * nested Builder collects edits, and buildPartial moves them into a new immutable instance.
 * getSerializedSize and writeTo share failedMembersMemoizedSerializedSize, so the size must be
 * computed before the packed list is written; writeTo does this itself. Absent nested messages are
 * held as null, and absent scalars are held at proto3 defaults.
 */
package im.group;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.UnknownFieldSet;

import im.AnonymousIdentity;
import im.AnonymousIdentityOrBuilder;
import im.Dialog;
import im.DialogOrBuilder;
import im.Group;
import im.GroupInviteToken;
import im.GroupInviteTokenOrBuilder;
import im.GroupMember;
import im.GroupMemberOrBuilder;
import im.GroupOrBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An instance is not changed after construction, apart from cached conversions and memoized sizes
 * and hashes. Every change goes through a Builder, which produces a new instance.
 */
public final class CreateGroupResp extends
        GeneratedMessageV3 implements
        CreateGroupRespOrBuilder {
    private static final long serialVersionUID = 0L;

    /**
     * Only buildPartial assigns this field, and it always writes 0. Presence of the nested
     * messages is tracked by null checks, not by bits.
     */
    private int bitField0_;

    // Use CreateGroupResp.newBuilder() to construct.
    private CreateGroupResp(GeneratedMessageV3.Builder<?> builder) {
        // Fields stay at Java defaults here. Builder.buildPartial assigns each of them directly
        // once this constructor returns.
        super(builder);
    }
    private CreateGroupResp() {
        // Sets the proto3 defaults: an immutable empty list, an empty string and false. The five
        // nested message fields stay null, which the has-methods report as absent.
        // DEFAULT_INSTANCE and the stream constructor both start from this state.
        failedMembers_ = Collections.emptyList();
        token_ = "";
        full_ = false;
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
        return this.unknownFields;
    }
    private CreateGroupResp(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Starting from the defaults means any field missing from the wire keeps its default value
        // instead of null.
        this();
        // A null registry is rejected before any byte is read, even when no field would need it.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Bit 0x4 records that failedMembers_ has been replaced by a fresh ArrayList during this
        // parse. The first element allocates the list, and later elements append to it.
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            // Reads tags until readTag returns 0 at end of input, or until the unknown-field
            // handler reports an end-group tag.
            while (!done) {
                // A tag is the field number shifted left by three, OR-ed with the wire type. For
                // example, 10 = 1 << 3 | 2, which is field 1 with a length-delimited payload.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // Field 1. If the field occurs more than once, the later copy is merged into
                    // the earlier one through a builder instead of replacing it, as protobuf
                    // requires for singular message fields.
                    case 10: {
                        Group.Builder subBuilder = null;
                        if (group_ != null) {
                            subBuilder = group_.toBuilder();
                        }
                        group_ = input.readMessage(Group.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(group_);
                            group_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    // Field 2 (18 = 2 << 3 | 2), with the same merge-on-repeat handling as field
                    // 1.
                    case 18: {
                        Dialog.Builder subBuilder = null;
                        if (dialog_ != null) {
                            subBuilder = dialog_.toBuilder();
                        }
                        dialog_ = input.readMessage(Dialog.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(dialog_);
                            dialog_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    // 24 = 3 << 3 | 0 is a single unpacked varint element of field 3. Accepting it
                    // next to the packed form below means input in either encoding decodes to the
                    // same list.
                    case 24: {
                        if (!((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
                            failedMembers_ = new ArrayList<>();
                            mutable_bitField0_ |= 0x00000004;
                        }
                        failedMembers_.add(input.readInt32());
                        break;
                    }
                    // 26 = 3 << 3 | 2 is field 3 in packed form: a varint byte length, then the
                    // elements back to back with no tags.
                    case 26: {
                        // packed encoding of failedMembers
                        int length = input.readRawVarint32();
                        // pushLimit confines the reads below to the packed payload. popLimit then
                        // restores the outer limit so the parse can continue after the run.
                        int limit = input.pushLimit(length);
                        // The list is allocated only for a non-empty payload, so an empty packed
                        // record leaves the shared empty default in place.
                        if (!((mutable_bitField0_ & 0x00000004) == 0x00000004) && input.getBytesUntilLimit() > 0) {
                            failedMembers_ = new ArrayList<>();
                            mutable_bitField0_ |= 0x00000004;
                        }
                        // Elements are read until the limit is used up. For example, the 3-byte
                        // payload 01 AC 02 yields 1 and then 300.
                        while (input.getBytesUntilLimit() > 0) {
                            failedMembers_.add(input.readInt32());
                        }
                        input.popLimit(limit);
                        break;
                    }
                    // Field 4 (34 = 4 << 3 | 2), merged on repeat like the other message fields.
                    case 34: {
                        GroupMember.Builder subBuilder = null;
                        if (self_ != null) {
                            subBuilder = self_.toBuilder();
                        }
                        self_ = input.readMessage(GroupMember.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(self_);
                            self_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    // Field 5 (42 = 5 << 3 | 2), merged on repeat.
                    case 42: {
                        AnonymousIdentity.Builder subBuilder = null;
                        if (selfIdentity_ != null) {
                            subBuilder = selfIdentity_.toBuilder();
                        }
                        selfIdentity_ = input.readMessage(AnonymousIdentity.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(selfIdentity_);
                            selfIdentity_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 50: {
                        // Field 6 (50 = 6 << 3 | 2). readStringRequireUtf8 throws on invalid
                        // UTF-8, so after a parse token_ holds a String, never a ByteString. A
                        // repeated occurrence simply overwrites the earlier one.
                        java.lang.String s = input.readStringRequireUtf8();

                        token_ = s;
                        break;
                    }
                    case 58: {
                        // Field 7 (58 = 7 << 3 | 2), merged on repeat.
                        GroupInviteToken.Builder subBuilder = null;
                        if (inviteToken_ != null) {
                            subBuilder = inviteToken_.toBuilder();
                        }
                        inviteToken_ = input.readMessage(GroupInviteToken.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(inviteToken_);
                            inviteToken_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 64: {
                        // Field 8 (64 = 8 << 3 | 0). readBool treats any nonzero varint as true.
                        full_ = input.readBool();
                        break;
                    }
                    default: {
                        // Unrecognized tags are stored in unknownFields so that writeTo emits them
                        // again. A false result means an end-group tag was read, which ends this
                        // message.
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches the partly filled message, so a caller such as Builder.mergeFrom can still
            // recover the fields read before the error.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Other I/O failures are wrapped so that callers see a single exception type, which
            // also carries the partial message.
            throw new InvalidProtocolBufferException(e)
                    .setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike. This freezes the list, so even a partial
            // message delivered through an exception cannot be modified.
            if (((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
                failedMembers_ = Collections.unmodifiableList(failedMembers_);
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }
    public static final com.google.protobuf.Descriptors.Descriptor
    getDescriptor() {
        // Descriptor shared by the message and its Builder; reflective access and the field
        // accessor table depend on it.
        return im.group.GroupProtoDescriptors.internal_static_im_group_CreateGroupResp_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        // The accessor table is bound to these classes on first use. The Builder's setField,
        // clearField and similar reflective calls rely on it.
        return im.group.GroupProtoDescriptors.internal_static_im_group_CreateGroupResp_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        CreateGroupResp.class, Builder.class);
    }

    /**
     * These field-number constants match the tags the parser switches on, and hashCode mixes them
     * into the hash.
     */
    public static final int GROUP_FIELD_NUMBER = 1;
    /**
     * null means the field is absent. getGroup substitutes the default instance, so callers never
     * receive null.
     */
    private Group group_;
    @Override
    public boolean hasGroup() {
        // Tells an absent field apart from one set to an empty Group, which getGroup alone cannot
        // do.
        return group_ != null;
    }
    @Override
    public Group getGroup() {
        return group_ == null ? Group.getDefaultInstance() : group_;
    }
    @Override
    public GroupOrBuilder getGroupOrBuilder() {
        // A built message is its own read-only view, so the OrBuilder accessor just returns the
        // message.
        return getGroup();
    }

    public static final int DIALOG_FIELD_NUMBER = 2;
    private Dialog dialog_;
    @Override
    public boolean hasDialog() {
        return dialog_ != null;
    }
    @Override
    public Dialog getDialog() {
        return dialog_ == null ? Dialog.getDefaultInstance() : dialog_;
    }
    @Override
    public DialogOrBuilder getDialogOrBuilder() {
        return getDialog();
    }

    public static final int FAILED_MEMBERS_FIELD_NUMBER = 3;
    /**
     * Holds boxed Integers. Within this class only the stream constructor and Builder.buildPartial
     * assign it.
     */
    private List<Integer> failedMembers_;
    @Override
    public java.util.List<Integer>
    getFailedMembersList() {
        // Returns the stored list itself, not a copy. Callers see the list that parsing or
        // buildPartial left here, which this class never modifies afterwards.
        return failedMembers_;
    }
    @Override
    public int getFailedMembersCount() {
        return failedMembers_.size();
    }
    @Override
    public int getFailedMembers(int index) {
        // Unboxes the stored Integer. An index outside 0..count-1 throws IndexOutOfBoundsException
        // from the list.
        return failedMembers_.get(index);
    }
    /**
     * Byte length of the packed payload of field 3, excluding the tag and the length prefix. It is
     * -1 until getSerializedSize runs, and writeTo writes it as the length prefix.
     */
    private int failedMembersMemoizedSerializedSize = -1;

    public static final int SELF_FIELD_NUMBER = 4;
    private GroupMember self_;
    @Override
    public boolean hasSelf() {
        return self_ != null;
    }
    @Override
    public GroupMember getSelf() {
        return self_ == null ? GroupMember.getDefaultInstance() : self_;
    }
    @Override
    public GroupMemberOrBuilder getSelfOrBuilder() {
        return getSelf();
    }

    public static final int SELF_IDENTITY_FIELD_NUMBER = 5;
    private AnonymousIdentity selfIdentity_;
    @Override
    public boolean hasSelfIdentity() {
        return selfIdentity_ != null;
    }
    @Override
    public AnonymousIdentity getSelfIdentity() {
        return selfIdentity_ == null ? AnonymousIdentity.getDefaultInstance() : selfIdentity_;
    }
    @Override
    public AnonymousIdentityOrBuilder getSelfIdentityOrBuilder() {
        return getSelfIdentity();
    }

    public static final int TOKEN_FIELD_NUMBER = 6;
    /**
     * Holds either a String or a ByteString. Each getter converts to the form it needs and caches
     * the result back here; volatile makes the cached swap visible to other threads.
     */
    private volatile Object token_;
    @Override
    public java.lang.String getToken() {
        // Read once into a local, so a concurrent swap between the two forms cannot change the
        // type between the instanceof check and the cast.
        Object ref = token_;
        if (ref instanceof java.lang.String) {
            return (java.lang.String) ref;
        } else {
            com.google.protobuf.ByteString bs =
                    (com.google.protobuf.ByteString) ref;
            // Decodes once and caches. For example, after a ByteString holding "ab" is decoded,
            // later calls return the String "ab" directly.
            java.lang.String s = bs.toStringUtf8();
            token_ = s;
            return s;
        }
    }
    @Override
    public com.google.protobuf.ByteString
    getTokenBytes() {
        Object ref = token_;
        if (ref instanceof java.lang.String) {
            // Encodes once and caches, which is the reverse of getToken. The size and write paths
            // call this, so token_ usually ends up in ByteString form after serialization.
            com.google.protobuf.ByteString b =
                    com.google.protobuf.ByteString.copyFromUtf8(
                            (java.lang.String) ref);
            token_ = b;
            return b;
        } else {
            return (com.google.protobuf.ByteString) ref;
        }
    }

    public static final int FULL_FIELD_NUMBER = 8;
    /**
     * Field 8. It is written only when true, because false is the proto3 default.
     */
    private boolean full_;
    @Override
    public boolean getFull() {
        return full_;
    }

    /**
     * Field 7 is declared after field 8, but writeTo still emits fields in ascending number order.
     */
    public static final int INVITE_TOKEN_FIELD_NUMBER = 7;
    private GroupInviteToken inviteToken_;
    @Override
    public boolean hasInviteToken() {
        return inviteToken_ != null;
    }
    @Override
    public GroupInviteToken getInviteToken() {
        return inviteToken_ == null ? GroupInviteToken.getDefaultInstance() : inviteToken_;
    }
    @Override
    public GroupInviteTokenOrBuilder getInviteTokenOrBuilder() {
        return getInviteToken();
    }

    /**
     * Cache for isInitialized: -1 means not yet computed and 1 means initialized.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // This message has no required fields, so the check always succeeds and is cached as 1.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Must run first because it fills failedMembersMemoizedSerializedSize. Without it, the
        // packed length written below would be the initial -1.
        getSerializedSize();
        // Nested messages are written only when present, in ascending field order, each with its
        // own tag and length prefix.
        if (group_ != null) {
            output.writeMessage(1, getGroup());
        }
        if (dialog_ != null) {
            output.writeMessage(2, getDialog());
        }
        if (getFailedMembersList().size() > 0) {
            // packed tag of field 3 followed by the payload length
            output.writeUInt32NoTag(26);
            // Writes tag 26 and then the payload length. For the list [1, 300] the bytes are 1A 03
            // 01 AC 02.
            output.writeUInt32NoTag(failedMembersMemoizedSerializedSize);
        }
        // Elements follow with no tag of their own. An empty list writes nothing here, which
        // matches the skipped header above.
        for (int i = 0; i < failedMembers_.size(); i++) {
            output.writeInt32NoTag(failedMembers_.get(i));
        }
        if (self_ != null) {
            output.writeMessage(4, getSelf());
        }
        if (selfIdentity_ != null) {
            output.writeMessage(5, getSelfIdentity());
        }
        // An empty token and a false flag are omitted, as proto3 defaults are. writeString accepts
        // token_ in either String or ByteString form.
        if (!getTokenBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 6, token_);
        }
        if (inviteToken_ != null) {
            output.writeMessage(7, getInviteToken());
        }
        if (full_) {
            output.writeBool(8, full_);
        }
        // Unknown fields kept from parsing are emitted last, after all known fields.
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize is -1 until computed. The message does not change after construction, so
        // the first result is reused on every later call.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (group_ != null) {
            size += com.google.protobuf.CodedOutputStream
                    .computeMessageSize(1, getGroup());
        }
        if (dialog_ != null) {
            size += com.google.protobuf.CodedOutputStream
                    .computeMessageSize(2, getDialog());
        }
        {
            // Adds up the varint size of each element. A negative int32 takes 10 bytes. For [1,
            // 300] the data size is 1 + 2 = 3, and with one tag byte and one length byte the field
            // costs 5.
            int dataSize = 0;
            for (int i = 0; i < failedMembers_.size(); i++) {
                dataSize += com.google.protobuf.CodedOutputStream
                        .computeInt32SizeNoTag(failedMembers_.get(i));
            }
            size += dataSize;
            // An empty list adds nothing, which keeps this total consistent with writeTo skipping
            // the header.
            if (!getFailedMembersList().isEmpty()) {
                size += 1;
                size += com.google.protobuf.CodedOutputStream
                        .computeInt32SizeNoTag(dataSize);
            }
            // Stored even when 0, so that writeTo always has a length to read after this method
            // has run.
            failedMembersMemoizedSerializedSize = dataSize;
        }
        if (self_ != null) {
            size += com.google.protobuf.CodedOutputStream
                    .computeMessageSize(4, getSelf());
        }
        if (selfIdentity_ != null) {
            size += com.google.protobuf.CodedOutputStream
                    .computeMessageSize(5, getSelfIdentity());
        }
        // getTokenBytes leaves the ByteString form cached in token_, so computeStringSize and the
        // later writeString work on the already encoded bytes.
        if (!getTokenBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(6, token_);
        }
        if (inviteToken_ != null) {
            size += com.google.protobuf.CodedOutputStream
                    .computeMessageSize(7, getInviteToken());
        }
        if (full_) {
            size += com.google.protobuf.CodedOutputStream
                    .computeBoolSize(8, full_);
        }
        // Counts the unknown fields, because writeTo emits them as well.
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        // Identity shortcut, taken before any field comparison.
        if (obj == this) {
            return true;
        }
        // Any object of another type is handed to the superclass comparison.
        if (!(obj instanceof CreateGroupResp)) {
            return super.equals(obj);
        }
        CreateGroupResp other = (CreateGroupResp) obj;

        // Presence is compared before content. A message holding an empty Group is therefore not
        // equal to one with no Group at all.
        if (hasGroup() != other.hasGroup()) return false;
        if (hasGroup()) {
            if (!getGroup()
                    .equals(other.getGroup())) return false;
        }
        if (hasDialog() != other.hasDialog()) return false;
        if (hasDialog()) {
            if (!getDialog()
                    .equals(other.getDialog())) return false;
        }
        // List equality compares elements in order, so [1, 2] and [2, 1] differ.
        if (!getFailedMembersList()
                .equals(other.getFailedMembersList())) return false;
        if (hasSelf() != other.hasSelf()) return false;
        if (hasSelf()) {
            if (!getSelf()
                    .equals(other.getSelf())) return false;
        }
        if (hasSelfIdentity() != other.hasSelfIdentity()) return false;
        if (hasSelfIdentity()) {
            if (!getSelfIdentity()
                    .equals(other.getSelfIdentity())) return false;
        }
        // Compared as Strings, so an instance holding a ByteString and one holding a String with
        // the same text are equal.
        if (!getToken()
                .equals(other.getToken())) return false;
        if (hasInviteToken() != other.hasInviteToken()) return false;
        if (hasInviteToken()) {
            if (!getInviteToken()
                    .equals(other.getInviteToken())) return false;
        }
        if (getFull()
                != other.getFull()) return false;
        // Unknown fields must also match, so two messages that differ only in unrecognized input
        // are unequal.
        if (!unknownFields.equals(other.unknownFields)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // 0 means the hash has not been computed. A hash that happens to come out as 0 is
        // recomputed on every call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Starts from the descriptor hash. Each present field then adds 37 × hash + field number,
        // followed by 53 × hash + value hash. Token and full are always mixed in, even at default
        // values, while absent messages and an empty list are skipped.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        if (hasGroup()) {
            hash = (37 * hash) + GROUP_FIELD_NUMBER;
            hash = (53 * hash) + getGroup().hashCode();
        }
        if (hasDialog()) {
            hash = (37 * hash) + DIALOG_FIELD_NUMBER;
            hash = (53 * hash) + getDialog().hashCode();
        }
        if (getFailedMembersCount() > 0) {
            hash = (37 * hash) + FAILED_MEMBERS_FIELD_NUMBER;
            hash = (53 * hash) + getFailedMembersList().hashCode();
        }
        if (hasSelf()) {
            hash = (37 * hash) + SELF_FIELD_NUMBER;
            hash = (53 * hash) + getSelf().hashCode();
        }
        if (hasSelfIdentity()) {
            hash = (37 * hash) + SELF_IDENTITY_FIELD_NUMBER;
            hash = (53 * hash) + getSelfIdentity().hashCode();
        }
        hash = (37 * hash) + TOKEN_FIELD_NUMBER;
        hash = (53 * hash) + getToken().hashCode();
        if (hasInviteToken()) {
            hash = (37 * hash) + INVITE_TOKEN_FIELD_NUMBER;
            hash = (53 * hash) + getInviteToken().hashCode();
        }
        hash = (37 * hash) + FULL_FIELD_NUMBER;
        hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
                getFull());
        // Unknown fields are mixed in last, which keeps the hash consistent with equals.
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static CreateGroupResp parseFrom(
            java.nio.ByteBuffer data)
            throws InvalidProtocolBufferException {
        // The byte-oriented parseFrom overloads all delegate to PARSER and throw
        // InvalidProtocolBufferException on malformed input.
        return PARSER.parseFrom(data);
    }
    public static CreateGroupResp parseFrom(
            java.nio.ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static CreateGroupResp parseFrom(
            com.google.protobuf.ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static CreateGroupResp parseFrom(
            com.google.protobuf.ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static CreateGroupResp parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static CreateGroupResp parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static CreateGroupResp parseFrom(java.io.InputStream input)
            throws IOException {
        // Stream overloads also pass on plain IOExceptions from the underlying stream.
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static CreateGroupResp parseFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }
    public static CreateGroupResp parseDelimitedFrom(java.io.InputStream input)
            throws IOException {
        // Reads a varint length prefix and then exactly that many bytes, so several messages can
        // be read one after another from one stream.
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }
    public static CreateGroupResp parseDelimitedFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static CreateGroupResp parseFrom(
            CodedInputStream input)
            throws IOException {
        // Reads from the given CodedInputStream; no length prefix is expected here.
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static CreateGroupResp parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
        // toBuilder on DEFAULT_INSTANCE takes the branch that returns a fresh Builder without a
        // merge.
        return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(CreateGroupResp prototype) {
        // Starts empty and then merges the prototype, so the new Builder begins with a copy of its
        // fields.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
        // Any other instance is merged into a new Builder using the proto3 merge rules in
        // Builder.mergeFrom.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // A Builder with a parent notifies that parent through onChanged, so an enclosing builder
        // learns about nested edits.
        Builder builder = new Builder(parent);
        return builder;
    }
    /**
     * Mutable counterpart of the message, and the only way to change field values. A nested
     * message is held either as a plain value or, once its builder has been requested, inside a
     * SingleFieldBuilderV3; each has-method and getter checks which of the two is in use.
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            CreateGroupRespOrBuilder {
        public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
            // Same descriptor as the message, so reflection sees one message type.
            return im.group.GroupProtoDescriptors.internal_static_im_group_CreateGroupResp_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return im.group.GroupProtoDescriptors.internal_static_im_group_CreateGroupResp_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            CreateGroupResp.class, Builder.class);
        }

        // Construct using im.group.CreateGroupResp.newBuilder()
        private Builder() {
            // A Builder without a parent; change notifications go nowhere.
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }
        private void maybeForceBuilderInitialization() {
            if (com.google.protobuf.GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
            }
        }
        @Override
        public Builder clear() {
            // Resets every field to its proto3 default. Dropping the nested field builders
            // detaches any builder handed out earlier by getGroupBuilder and similar methods.
            super.clear();
            if (groupBuilder_ == null) {
                group_ = null;
            } else {
                group_ = null;
                groupBuilder_ = null;
            }
            if (dialogBuilder_ == null) {
                dialog_ = null;
            } else {
                dialog_ = null;
                dialogBuilder_ = null;
            }
            // Returns to the shared immutable empty list and clears the ownership bit, so the next
            // add copies the list first.
            failedMembers_ = Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00000004);
            if (selfBuilder_ == null) {
                self_ = null;
            } else {
                self_ = null;
                selfBuilder_ = null;
            }
            if (selfIdentityBuilder_ == null) {
                selfIdentity_ = null;
            } else {
                selfIdentity_ = null;
                selfIdentityBuilder_ = null;
            }
            token_ = "";

            if (inviteTokenBuilder_ == null) {
                inviteToken_ = null;
            } else {
                inviteToken_ = null;
                inviteTokenBuilder_ = null;
            }
            full_ = false;

            return this;
        }

        @Override
        public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
            return im.group.GroupProtoDescriptors.internal_static_im_group_CreateGroupResp_descriptor;
        }

        @Override
        public CreateGroupResp getDefaultInstanceForType() {
            return CreateGroupResp.getDefaultInstance();
        }

        @Override
        public CreateGroupResp build() {
            // isInitialized is always true for this message, so build does not throw for missing
            // fields and returns the same result as buildPartial.
            CreateGroupResp result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public CreateGroupResp buildPartial() {
            // Copies each field into a new message. Nested builders are built here, so later edits
            // through them do not reach this result.
            CreateGroupResp result = new CreateGroupResp(this);
            // Stays 0, so the built message carries no presence bits.
            int to_bitField0_ = 0;
            if (groupBuilder_ == null) {
                result.group_ = group_;
            } else {
                result.group_ = groupBuilder_.build();
            }
            if (dialogBuilder_ == null) {
                result.dialog_ = dialog_;
            } else {
                result.dialog_ = dialogBuilder_.build();
            }
            // Freezes the list and gives up ownership before sharing it. The next Builder edit
            // then copies it through ensureFailedMembersIsMutable, and the built message is
            // unaffected. For example, build and then addFailedMembers(5): the copy receives 5,
            // not the result.
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                failedMembers_ = Collections.unmodifiableList(failedMembers_);
                bitField0_ = (bitField0_ & ~0x00000004);
            }
            result.failedMembers_ = failedMembers_;
            if (selfBuilder_ == null) {
                result.self_ = self_;
            } else {
                result.self_ = selfBuilder_.build();
            }
            if (selfIdentityBuilder_ == null) {
                result.selfIdentity_ = selfIdentity_;
            } else {
                result.selfIdentity_ = selfIdentityBuilder_.build();
            }
            // Passes token_ in whatever form it currently has; the message converts it later on
            // demand.
            result.token_ = token_;
            if (inviteTokenBuilder_ == null) {
                result.inviteToken_ = inviteToken_;
            } else {
                result.inviteToken_ = inviteTokenBuilder_.build();
            }
            result.full_ = full_;
            result.bitField0_ = to_bitField0_;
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
            // These reflective overrides only delegate to the library and go through the field
            // accessor table.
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
            // A plain Message of this type takes the typed field-by-field merge. Any other type is
            // merged reflectively by the superclass.
            if (other instanceof CreateGroupResp) {
                return mergeFrom((CreateGroupResp)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(CreateGroupResp other) {
            // Merging the default instance would change nothing, so it returns right away.
            if (other == CreateGroupResp.getDefaultInstance()) return this;
            // Nested messages are merged field by field into any existing value instead of
            // replacing it.
            if (other.hasGroup()) {
                mergeGroup(other.getGroup());
            }
            if (other.hasDialog()) {
                mergeDialog(other.getDialog());
            }
            // Appends the other message's list. If this list is empty, it adopts the other list
            // without copying and clears the ownership bit, so a later edit copies first. Example:
            // merging [7, 8] into an empty Builder and then merging [9] gives [7, 8, 9].
            if (!other.failedMembers_.isEmpty()) {
                if (failedMembers_.isEmpty()) {
                    failedMembers_ = other.failedMembers_;
                    bitField0_ = (bitField0_ & ~0x00000004);
                } else {
                    ensureFailedMembersIsMutable();
                    failedMembers_.addAll(other.failedMembers_);
                }
                onChanged();
            }
            if (other.hasSelf()) {
                mergeSelf(other.getSelf());
            }
            if (other.hasSelfIdentity()) {
                mergeSelfIdentity(other.getSelfIdentity());
            }
            // Scalars follow proto3 merge rules: a non-empty token overwrites and an empty one is
            // ignored. In the same way, full can be set to true by a merge but never reset to
            // false.
            if (!other.getToken().isEmpty()) {
                token_ = other.token_;
                onChanged();
            }
            if (other.hasInviteToken()) {
                mergeInviteToken(other.getInviteToken());
            }
            if (other.getFull() != false) {
                setFull(other.getFull());
            }
            // Unknown fields accumulate, so the built message re-emits those of both sources.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // No field is required, so a Builder is always ready to build.
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            CreateGroupResp parsedMessage = null;
            try {
                // Parses a complete message first and then merges it, so the stream is read with
                // the message-level merge-on-repeat rules.
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // On a parse error, the finally block still merges whatever was read before the
                // exception is passed on. The Builder may therefore keep some fields from broken
                // input.
                parsedMessage = (CreateGroupResp) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }
        /**
         * Only bit 0x4 is used here. It means failedMembers_ is an ArrayList owned by this Builder
         * that can be modified in place.
         */
        private int bitField0_;

        /**
         * Used only while groupBuilder_ is null. Once the field builder exists, it holds the value
         * and this field stays null.
         */
        private Group group_ = null;
        private com.google.protobuf.SingleFieldBuilderV3<
                Group, Group.Builder, GroupOrBuilder> groupBuilder_;
        @Override
        public boolean hasGroup() {
            // True whenever a field builder exists, even if nothing was set through it.
            return groupBuilder_ != null || group_ != null;
        }
        @Override
        public Group getGroup() {
            if (groupBuilder_ == null) {
                return group_ == null ? Group.getDefaultInstance() : group_;
            } else {
                // In field-builder mode, the current value is built from the nested builder.
                return groupBuilder_.getMessage();
            }
        }
        public Builder setGroup(Group value) {
            if (groupBuilder_ == null) {
                // The null check applies only on the plain path; in builder mode the value is
                // handed to the field builder unchecked here.
                if (value == null) {
                    throw new NullPointerException();
                }
                group_ = value;
                onChanged();
            } else {
                groupBuilder_.setMessage(value);
            }

            return this;
        }
        public Builder setGroup(
                Group.Builder builderForValue) {
            if (groupBuilder_ == null) {
                // Builds the given Builder now, so later changes to it do not appear here.
                group_ = builderForValue.build();
                onChanged();
            } else {
                groupBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }
        public Builder mergeGroup(Group value) {
            if (groupBuilder_ == null) {
                // With an existing value, the two are merged through a temporary builder. With
                // none, the argument is stored as is.
                if (group_ != null) {
                    group_ =
                            Group.newBuilder(group_).mergeFrom(value).buildPartial();
                } else {
                    group_ = value;
                }
                onChanged();
            } else {
                groupBuilder_.mergeFrom(value);
            }

            return this;
        }
        /**
         * In builder mode, dropping groupBuilder_ detaches the builder returned earlier by
         * getGroupBuilder.
         */
        public Builder clearGroup() {
            if (groupBuilder_ == null) {
                group_ = null;
                onChanged();
            } else {
                group_ = null;
                groupBuilder_ = null;
            }

            return this;
        }
        /**
         * Switches this field to builder mode. Edits made through the returned builder show up in
         * getGroup and in buildPartial.
         */
        public Group.Builder getGroupBuilder() {

            onChanged();
            return getGroupFieldBuilder().getBuilder();
        }
        @Override
        public GroupOrBuilder getGroupOrBuilder() {
            if (groupBuilder_ != null) {
                // Returns a live view of the nested builder, so it reflects later edits.
                return groupBuilder_.getMessageOrBuilder();
            } else {
                return group_ == null ?
                        Group.getDefaultInstance() : group_;
            }
        }
        private com.google.protobuf.SingleFieldBuilderV3<
                Group, Group.Builder, GroupOrBuilder>
        getGroupFieldBuilder() {
            if (groupBuilder_ == null) {
                // Seeds the field builder with the current value and this Builder's parent link
                // for change notices. group_ is then set to null, so the field builder becomes the
                // only holder of the value.
                groupBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                        Group, Group.Builder, GroupOrBuilder>(
                        getGroup(),
                        getParentForChildren(),
                        isClean());
                group_ = null;
            }
            return groupBuilder_;
        }

        private Dialog dialog_ = null;
        private com.google.protobuf.SingleFieldBuilderV3<
                Dialog, Dialog.Builder, DialogOrBuilder> dialogBuilder_;
        @Override
        public boolean hasDialog() {
            // The Dialog field follows the same plain-value or field-builder pattern as Group.
            return dialogBuilder_ != null || dialog_ != null;
        }
        @Override
        public Dialog getDialog() {
            if (dialogBuilder_ == null) {
                return dialog_ == null ? Dialog.getDefaultInstance() : dialog_;
            } else {
                return dialogBuilder_.getMessage();
            }
        }
        public Builder setDialog(Dialog value) {
            if (dialogBuilder_ == null) {
                // A null Dialog is rejected only while no field builder exists.
                if (value == null) {
                    throw new NullPointerException();
                }
                dialog_ = value;
                onChanged();
            } else {
                dialogBuilder_.setMessage(value);
            }

            return this;
        }
        public Builder setDialog(
                Dialog.Builder builderForValue) {
            if (dialogBuilder_ == null) {
                dialog_ = builderForValue.build();
                onChanged();
            } else {
                dialogBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }
        public Builder mergeDialog(Dialog value) {
            if (dialogBuilder_ == null) {
                if (dialog_ != null) {
                    // An existing Dialog is merged field by field rather than overwritten.
                    dialog_ =
                            Dialog.newBuilder(dialog_).mergeFrom(value).buildPartial();
                } else {
                    dialog_ = value;
                }
                onChanged();
            } else {
                dialogBuilder_.mergeFrom(value);
            }

            return this;
        }
        public Builder clearDialog() {
            if (dialogBuilder_ == null) {
                dialog_ = null;
                onChanged();
            } else {
                dialog_ = null;
                dialogBuilder_ = null;
            }

            return this;
        }
        public Dialog.Builder getDialogBuilder() {

            onChanged();
            // Requesting the nested builder moves the value into dialogBuilder_ for the rest of
            // this Builder's life, or until clearDialog or clear.
            return getDialogFieldBuilder().getBuilder();
        }
        @Override
        public DialogOrBuilder getDialogOrBuilder() {
            if (dialogBuilder_ != null) {
                return dialogBuilder_.getMessageOrBuilder();
            } else {
                return dialog_ == null ?
                        Dialog.getDefaultInstance() : dialog_;
            }
        }
        private com.google.protobuf.SingleFieldBuilderV3<
                Dialog, Dialog.Builder, DialogOrBuilder>
        getDialogFieldBuilder() {
            if (dialogBuilder_ == null) {
                dialogBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                        Dialog, Dialog.Builder, DialogOrBuilder>(
                        getDialog(),
                        getParentForChildren(),
                        isClean());
                // Ownership moves to the field builder, so dialog_ must not be read from here on.
                dialog_ = null;
            }
            return dialogBuilder_;
        }

        /**
         * Starts as the shared immutable empty list; ownership bit 0x4 is clear.
         */
        private List<Integer> failedMembers_ = Collections.emptyList();
        private void ensureFailedMembersIsMutable() {
            // Copies into a new ArrayList the first time a change is made after sharing. For
            // example, after mergeFrom adopted another message's list, the first setFailedMembers
            // copies it, and the other message keeps its values.
            if (!((bitField0_ & 0x00000004) == 0x00000004)) {
                failedMembers_ = new ArrayList<>(failedMembers_);
                bitField0_ |= 0x00000004;
            }
        }
        @Override
        public java.util.List<Integer>
        getFailedMembersList() {
            // Returns a read-only view, so callers cannot change the list without going through
            // the ownership check.
            return Collections.unmodifiableList(failedMembers_);
        }
        @Override
        public int getFailedMembersCount() {
            return failedMembers_.size();
        }
        @Override
        public int getFailedMembers(int index) {
            return failedMembers_.get(index);
        }
        public Builder setFailedMembers(
                int index, int value) {
            ensureFailedMembersIsMutable();
            // Replaces an existing element. An index outside 0..count-1 throws
            // IndexOutOfBoundsException and leaves the list unchanged.
            failedMembers_.set(index, value);
            onChanged();
            return this;
        }
        public Builder addFailedMembers(int value) {
            ensureFailedMembersIsMutable();
            failedMembers_.add(value);
            onChanged();
            return this;
        }
        public Builder addAllFailedMembers(
                Iterable<? extends Integer> values) {
            ensureFailedMembersIsMutable();
            // Appends every element of values, in iteration order, to the now owned list.
            com.google.protobuf.AbstractMessageLite.Builder.addAll(
                    values, failedMembers_);
            onChanged();
            return this;
        }
        public Builder clearFailedMembers() {
            // Returns to the shared empty list instead of clearing in place, because the current
            // list may be shared with a built message.
            failedMembers_ = Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00000004);
            onChanged();
            return this;
        }

        /**
         * The self field uses the same plain-value or field-builder handling as Group.
         */
        private GroupMember self_ = null;
        private com.google.protobuf.SingleFieldBuilderV3<
                GroupMember, GroupMember.Builder, GroupMemberOrBuilder> selfBuilder_;
        @Override
        public boolean hasSelf() {
            return selfBuilder_ != null || self_ != null;
        }
        @Override
        public GroupMember getSelf() {
            if (selfBuilder_ == null) {
                return self_ == null ? GroupMember.getDefaultInstance() : self_;
            } else {
                return selfBuilder_.getMessage();
            }
        }
        public Builder setSelf(GroupMember value) {
            if (selfBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                self_ = value;
                onChanged();
            } else {
                selfBuilder_.setMessage(value);
            }

            return this;
        }
        public Builder setSelf(
                GroupMember.Builder builderForValue) {
            if (selfBuilder_ == null) {
                // Builds the GroupMember now; the caller's builder remains independent of this
                // one.
                self_ = builderForValue.build();
                onChanged();
            } else {
                selfBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }
        public Builder mergeSelf(GroupMember value) {
            if (selfBuilder_ == null) {
                if (self_ != null) {
                    // Merges into the current value through a temporary builder, so fields not set
                    // in value are kept.
                    self_ =
                            GroupMember.newBuilder(self_).mergeFrom(value).buildPartial();
                } else {
                    self_ = value;
                }
                onChanged();
            } else {
                selfBuilder_.mergeFrom(value);
            }

            return this;
        }
        public Builder clearSelf() {
            if (selfBuilder_ == null) {
                self_ = null;
                onChanged();
            } else {
                self_ = null;
                selfBuilder_ = null;
            }

            return this;
        }
        public GroupMember.Builder getSelfBuilder() {

            onChanged();
            // From now on selfBuilder_ is the only holder of the value.
            return getSelfFieldBuilder().getBuilder();
        }
        @Override
        public GroupMemberOrBuilder getSelfOrBuilder() {
            if (selfBuilder_ != null) {
                return selfBuilder_.getMessageOrBuilder();
            } else {
                return self_ == null ?
                        GroupMember.getDefaultInstance() : self_;
            }
        }
        private com.google.protobuf.SingleFieldBuilderV3<
                GroupMember, GroupMember.Builder, GroupMemberOrBuilder>
        getSelfFieldBuilder() {
            if (selfBuilder_ == null) {
                selfBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                        GroupMember, GroupMember.Builder, GroupMemberOrBuilder>(
                        getSelf(),
                        getParentForChildren(),
                        isClean());
                // Moves ownership to the field builder by setting self_ to null.
                self_ = null;
            }
            return selfBuilder_;
        }

        /**
         * selfIdentity uses the same pattern again, for AnonymousIdentity.
         */
        private AnonymousIdentity selfIdentity_ = null;
        private com.google.protobuf.SingleFieldBuilderV3<
                AnonymousIdentity, AnonymousIdentity.Builder, AnonymousIdentityOrBuilder> selfIdentityBuilder_;
        @Override
        public boolean hasSelfIdentity() {
            return selfIdentityBuilder_ != null || selfIdentity_ != null;
        }
        @Override
        public AnonymousIdentity getSelfIdentity() {
            if (selfIdentityBuilder_ == null) {
                return selfIdentity_ == null ? AnonymousIdentity.getDefaultInstance() : selfIdentity_;
            } else {
                return selfIdentityBuilder_.getMessage();
            }
        }
        public Builder setSelfIdentity(AnonymousIdentity value) {
            if (selfIdentityBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                selfIdentity_ = value;
                onChanged();
            } else {
                selfIdentityBuilder_.setMessage(value);
            }

            return this;
        }
        public Builder setSelfIdentity(
                AnonymousIdentity.Builder builderForValue) {
            if (selfIdentityBuilder_ == null) {
                selfIdentity_ = builderForValue.build();
                onChanged();
            } else {
                selfIdentityBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }
        public Builder mergeSelfIdentity(AnonymousIdentity value) {
            if (selfIdentityBuilder_ == null) {
                if (selfIdentity_ != null) {
                    // Merges field by field when a value is already present.
                    selfIdentity_ =
                            AnonymousIdentity.newBuilder(selfIdentity_).mergeFrom(value).buildPartial();
                } else {
                    selfIdentity_ = value;
                }
                onChanged();
            } else {
                selfIdentityBuilder_.mergeFrom(value);
            }

            return this;
        }
        public Builder clearSelfIdentity() {
            if (selfIdentityBuilder_ == null) {
                selfIdentity_ = null;
                onChanged();
            } else {
                selfIdentity_ = null;
                selfIdentityBuilder_ = null;
            }

            return this;
        }
        public AnonymousIdentity.Builder getSelfIdentityBuilder() {

            onChanged();
            // Switches selfIdentity to builder mode; later reads go through selfIdentityBuilder_.
            return getSelfIdentityFieldBuilder().getBuilder();
        }
        @Override
        public AnonymousIdentityOrBuilder getSelfIdentityOrBuilder() {
            if (selfIdentityBuilder_ != null) {
                return selfIdentityBuilder_.getMessageOrBuilder();
            } else {
                return selfIdentity_ == null ?
                        AnonymousIdentity.getDefaultInstance() : selfIdentity_;
            }
        }
        private com.google.protobuf.SingleFieldBuilderV3<
                AnonymousIdentity, AnonymousIdentity.Builder, AnonymousIdentityOrBuilder>
        getSelfIdentityFieldBuilder() {
            if (selfIdentityBuilder_ == null) {
                selfIdentityBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                        AnonymousIdentity, AnonymousIdentity.Builder, AnonymousIdentityOrBuilder>(
                        getSelfIdentity(),
                        getParentForChildren(),
                        isClean());
                // selfIdentity_ is set to null, so the field builder holds the only copy.
                selfIdentity_ = null;
            }
            return selfIdentityBuilder_;
        }

        /**
         * Holds either a String or a ByteString, like the message field, but without volatile.
         */
        private Object token_ = "";
        @Override
        public java.lang.String getToken() {
            Object ref = token_;
            if (!(ref instanceof java.lang.String)) {
                com.google.protobuf.ByteString bs =
                        (com.google.protobuf.ByteString) ref;
                java.lang.String s = bs.toStringUtf8();
                // Caches the decoded String, so repeated getToken calls decode only once.
                token_ = s;
                return s;
            } else {
                return (java.lang.String) ref;
            }
        }
        @Override
        public com.google.protobuf.ByteString
        getTokenBytes() {
            Object ref = token_;
            if (ref instanceof String) {
                com.google.protobuf.ByteString b =
                        com.google.protobuf.ByteString.copyFromUtf8(
                                (java.lang.String) ref);
                // Caches the encoded bytes until the next setToken or setTokenBytes.
                token_ = b;
                return b;
            } else {
                return (com.google.protobuf.ByteString) ref;
            }
        }
        public Builder setToken(
                java.lang.String value) {
            // Null is rejected. Any Java String can be encoded as UTF-8, so no further check is
            // needed.
            if (value == null) {
                throw new NullPointerException();
            }

            token_ = value;
            onChanged();
            return this;
        }
        public Builder clearToken() {

            // Takes the default instance's token, which the no-arg constructor set to the empty
            // string.
            token_ = getDefaultInstance().getToken();
            onChanged();
            return this;
        }
        public Builder setTokenBytes(
                com.google.protobuf.ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Rejects bytes that are not valid UTF-8, which is the same rule the parser applies
            // through readStringRequireUtf8.
            checkByteStringIsUtf8(value);

            token_ = value;
            onChanged();
            return this;
        }

        /**
         * Starts at false, the proto3 default, and is written to the wire only when true.
         */
        private boolean full_ ;
        @Override
        public boolean getFull() {
            return full_;
        }
        public Builder setFull(boolean value) {

            // setFull(false) has the same effect as clearFull.
            full_ = value;
            onChanged();
            return this;
        }
        public Builder clearFull() {

            full_ = false;
            onChanged();
            return this;
        }

        /**
         * inviteToken uses the same plain-value or field-builder pattern as the other nested
         * messages.
         */
        private GroupInviteToken inviteToken_ = null;
        private com.google.protobuf.SingleFieldBuilderV3<
                GroupInviteToken, GroupInviteToken.Builder, GroupInviteTokenOrBuilder> inviteTokenBuilder_;
        @Override
        public boolean hasInviteToken() {
            return inviteTokenBuilder_ != null || inviteToken_ != null;
        }
        @Override
        public GroupInviteToken getInviteToken() {
            if (inviteTokenBuilder_ == null) {
                return inviteToken_ == null ? GroupInviteToken.getDefaultInstance() : inviteToken_;
            } else {
                return inviteTokenBuilder_.getMessage();
            }
        }
        public Builder setInviteToken(GroupInviteToken value) {
            if (inviteTokenBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                inviteToken_ = value;
                onChanged();
            } else {
                inviteTokenBuilder_.setMessage(value);
            }

            return this;
        }
        public Builder setInviteToken(
                GroupInviteToken.Builder builderForValue) {
            if (inviteTokenBuilder_ == null) {
                // Builds the GroupInviteToken now; later edits to builderForValue are not seen
                // here.
                inviteToken_ = builderForValue.build();
                onChanged();
            } else {
                inviteTokenBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }
        public Builder mergeInviteToken(GroupInviteToken value) {
            if (inviteTokenBuilder_ == null) {
                if (inviteToken_ != null) {
                    // An existing invite token is merged with value rather than replaced.
                    inviteToken_ =
                            GroupInviteToken.newBuilder(inviteToken_).mergeFrom(value).buildPartial();
                } else {
                    inviteToken_ = value;
                }
                onChanged();
            } else {
                inviteTokenBuilder_.mergeFrom(value);
            }

            return this;
        }
        public Builder clearInviteToken() {
            if (inviteTokenBuilder_ == null) {
                inviteToken_ = null;
                onChanged();
            } else {
                inviteToken_ = null;
                inviteTokenBuilder_ = null;
            }

            return this;
        }
        public GroupInviteToken.Builder getInviteTokenBuilder() {

            onChanged();
            // After this call, reads and builds go through inviteTokenBuilder_.
            return getInviteTokenFieldBuilder().getBuilder();
        }
        @Override
        public GroupInviteTokenOrBuilder getInviteTokenOrBuilder() {
            if (inviteTokenBuilder_ != null) {
                return inviteTokenBuilder_.getMessageOrBuilder();
            } else {
                return inviteToken_ == null ?
                        GroupInviteToken.getDefaultInstance() : inviteToken_;
            }
        }
        private com.google.protobuf.SingleFieldBuilderV3<
                GroupInviteToken, GroupInviteToken.Builder, GroupInviteTokenOrBuilder>
        getInviteTokenFieldBuilder() {
            if (inviteTokenBuilder_ == null) {
                inviteTokenBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                        GroupInviteToken, GroupInviteToken.Builder, GroupInviteTokenOrBuilder>(
                        getInviteToken(),
                        getParentForChildren(),
                        isClean());
                // The field builder takes over; inviteToken_ stays null from here on.
                inviteToken_ = null;
            }
            return inviteTokenBuilder_;
        }
        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Applies the library's proto3 handling when unknown fields are replaced.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Merges the given unknown fields with those already held.
            return super.mergeUnknownFields(unknownFields);
        }
    }

    /**
     * Shared empty instance. Getters return it for an absent message, and newBuilder and
     * clearToken start from it.
     */
    private static final CreateGroupResp DEFAULT_INSTANCE;
    static {
        // Built with the no-arg constructor, so it has no nested messages, an empty list, an empty
        // token and false.
        DEFAULT_INSTANCE = new CreateGroupResp();
    }

    public static CreateGroupResp getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static final com.google.protobuf.Parser<CreateGroupResp>
            PARSER = new com.google.protobuf.AbstractParser<CreateGroupResp>() {
        @Override
        public CreateGroupResp parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // A partial parse still returns a message; required-field checks are left to the
            // caller.
            return new CreateGroupResp(input, extensionRegistry);
        }
    };

    public static com.google.protobuf.Parser<CreateGroupResp> parser() {
        // Same parser as getParserForType, for callers that have no instance at hand.
        return PARSER;
    }

    @Override
    public com.google.protobuf.Parser<CreateGroupResp> getParserForType() {
        return PARSER;
    }

    @Override
    public CreateGroupResp getDefaultInstanceForType() {
        // Returns the shared default, so comparing with == against it identifies an untouched
        // message.
        return DEFAULT_INSTANCE;
    }

}
