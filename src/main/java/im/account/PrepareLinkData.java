/*
 * Holds one immutable protobuf message with eleven fields, together with its mutable Builder and
 * its parser. The fields are a link code, user and inviter device ids, an ikey version and byte
 * pair, two repeated key lists, an offset, a phone, a nested reserved key bundle message and an
 * email. Bytes come in through PARSER, which runs the private streaming constructor to fill fields
 * tag by tag. Messages go out through writeTo and getSerializedSize, which skip zero numbers,
 * empty strings and bytes, empty lists and an unset bundle. A Builder collects values and merges
 * other instances or streams, and its buildPartial copies that state into a new message, handing
 * lists over by freezing them and dropping its claim to own them. String fields hold either a
 * String or a UTF-8 ByteString and convert lazily, caching the other form.
 */
package im.account;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Instances do not change value once built or parsed: every field is set either by the parsing
 * constructor or by Builder.buildPartial. After that only the lazy String/ByteString swap in the
 * string getters and the memoized size and hash write to the object, and none of these change what
 * the message means.
 */
public final class PrepareLinkData extends
        GeneratedMessageV3 implements
        PrepareLinkDataOrBuilder {
    private static final long serialVersionUID = 0L;
    /**
     * Written only by Builder.buildPartial, which sets it to zero; presence of the single nested
     * message is told by whether reservedKeyBundles_ is null.
     */
    private int bitField0_;

    // Use PrepareLinkData.newBuilder() to construct.
    private PrepareLinkData(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Sets every field to its proto3 default: empty strings, zeros, ByteString.EMPTY and immutable
     * empty lists, with reservedKeyBundles_ left null to mean unset. It builds DEFAULT_INSTANCE
     * and is the first step of the parsing constructor, so any field absent from the input keeps
     * these values.
     */
    private PrepareLinkData() {
        linkCode_ = "";
        userId_ = 0;
        inviterDeviceId_ = 0;
        ikeyVer_ = 0;
        ikeyPair_ = ByteString.EMPTY;
        dialogKeys_ = java.util.Collections.emptyList();
        offset_ = 0L;
        phone_ = "";
        secureKeys_ = java.util.Collections.emptyList();
        email_ = "";
    }

    /**
     * The parser fills this with tags the schema does not define, and writeTo appends them
     * unchanged, so a parse-then-write round trip keeps fields this class cannot read.
     */
    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Reads tags until the stream reports tag 0 at end of input or the unknown-field handler asks
     * to stop, storing each known field as it goes. For scalars and strings the last occurrence
     * wins, repeated fields accumulate, and the nested bundle merges across occurrences.
     */
    private PrepareLinkData(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        // A null registry is rejected before any bytes are read, rather than failing later inside
        // a nested readMessage.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Local ownership bits for the two lists during this parse: 0x20 for dialogKeys_ and 0x200
        // for secureKeys_. A set bit means the field already holds a fresh ArrayList created here
        // instead of the shared empty list left by this().
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // Each tag is the field number shifted left three bits, or'ed with the wire type;
                // for example 10 is field 1 with wire type 2 (length-delimited) and 16 is field 2
                // with wire type 0 (varint).
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default: {
                        // Every tag not matched by another case lands here, since the position of
                        // case labels in a Java switch does not matter. The field is copied into
                        // the unknown-field builder, and a false return, as for a group-end tag,
                        // ends the loop.
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    // Tag 10 is (1 << 3) | 2. readStringRequireUtf8 rejects malformed UTF-8 with
                    // InvalidProtocolBufferException, so the link code only receives a validated
                    // String here.
                    case 10: {
                        String s = input.readStringRequireUtf8();

                        linkCode_ = s;
                        break;
                    }
                    // Tag 16 is (2 << 3) | 0, a varint; a second occurrence of the field simply
                    // overwrites the first.
                    case 16: {

                        userId_ = input.readInt32();
                        break;
                    }
                    case 24: {

                        inviterDeviceId_ = input.readInt32();
                        break;
                    }
                    case 32: {

                        ikeyVer_ = input.readInt32();
                        break;
                    }
                    // Tag 42 is (5 << 3) | 2; the bytes are taken as they are, with no UTF-8
                    // check, unlike the three string fields.
                    case 42: {

                        ikeyPair_ = input.readBytes();
                        break;
                    }
                    // Tag 50 is (6 << 3) | 2. On the first dialog key the shared empty list from
                    // this() is swapped for an ArrayList and bit 0x20 is set, so later keys append
                    // to that same list; two such tags in the input give a list of size two.
                    case 50: {
                        if (!((mutable_bitField0_ & 0x00000020) == 0x00000020)) {
                            dialogKeys_ = new java.util.ArrayList<im.DialogKey>();
                            mutable_bitField0_ |= 0x00000020;
                        }
                        // readMessage reads a varint length and then parses exactly that many
                        // bytes with DialogKey's parser, passing the registry down to the nested
                        // read.
                        dialogKeys_.add(
                                input.readMessage(im.DialogKey.parser(), extensionRegistry));
                        break;
                    }
                    // Tag 56 is (7 << 3) | 0, read as a 64-bit varint.
                    case 56: {

                        offset_ = input.readInt64();
                        break;
                    }
                    case 66: {
                        String s = input.readStringRequireUtf8();

                        phone_ = s;
                        break;
                    }
                    // Tag 74 is (9 << 3) | 2. If an earlier occurrence was already read, the new
                    // one is merged into it through a builder instead of replacing it, so fields
                    // from both occurrences survive and the later one wins where both set the same
                    // scalar.
                    case 74: {
                        im.ReservedKeyBundles.Builder subBuilder = null;
                        if (reservedKeyBundles_ != null) {
                            subBuilder = reservedKeyBundles_.toBuilder();
                        }
                        reservedKeyBundles_ = input.readMessage(im.ReservedKeyBundles.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(reservedKeyBundles_);
                            reservedKeyBundles_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    // Tag 82 is (10 << 3) | 2; handled like the dialog keys but with ownership bit
                    // 0x200.
                    case 82: {
                        if (!((mutable_bitField0_ & 0x00000200) == 0x00000200)) {
                            secureKeys_ = new java.util.ArrayList<im.SecureKey>();
                            mutable_bitField0_ |= 0x00000200;
                        }
                        secureKeys_.add(
                                input.readMessage(im.SecureKey.parser(), extensionRegistry));
                        break;
                    }
                    // Tag 90 is (11 << 3) | 2, validated as UTF-8 like the other string fields.
                    case 90: {
                        String s = input.readStringRequireUtf8();

                        email_ = s;
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly filled message is attached to the exception, so a caller such as
            // Builder.mergeFrom(CodedInputStream) can still merge whatever was read before the
            // failure.
            throw e.setUnfinishedMessage(this);
        } catch (java.io.IOException e) {
            // Any other IOException from the stream is wrapped, so this constructor only throws
            // InvalidProtocolBufferException, again carrying the partial message.
            throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike: lists created during this parse are wrapped
            // unmodifiable and the unknown fields are sealed. An unfinished message handed out
            // with an exception therefore cannot have its lists changed through its getters
            // either.
            if (((mutable_bitField0_ & 0x00000020) == 0x00000020)) {
                dialogKeys_ = java.util.Collections.unmodifiableList(dialogKeys_);
            }
            if (((mutable_bitField0_ & 0x00000200) == 0x00000200)) {
                secureKeys_ = java.util.Collections.unmodifiableList(secureKeys_);
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    /**
     * Static schema descriptor for this type, held by LinkDeviceProtos; hashCode mixes its hash in
     * before any field.
     */
    public static final Descriptors.Descriptor
    getDescriptor() {
        return im.account.LinkDeviceProtos.internal_static_im_account_PrepareLinkData_descriptor;
    }

    /**
     * Reflection table the base class uses for descriptor-based get and set;
     * ensureFieldAccessorsInitialized binds it to this class and its Builder the first time it is
     * needed.
     */
    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        return im.account.LinkDeviceProtos.internal_static_im_account_PrepareLinkData_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        im.account.PrepareLinkData.class, im.account.PrepareLinkData.Builder.class);
    }

    public static final int LINK_CODE_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a UTF-8 ByteString for the same text. It is volatile so that a
     * conversion cached by one thread is seen whole by others, and swapping forms never changes
     * equality or hashing.
     */
    private volatile Object linkCode_;

    /**
     * <code>string link_code = 1;</code>
     * @return The linkCode.
     */
    @Override
    public String getLinkCode() {
        // Reads the field once into a local so a concurrent swap cannot change its type between
        // the instanceof check and the cast. A ByteString is decoded and cached as a String, so
        // later calls skip the decode.
        Object ref = linkCode_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            linkCode_ = s;
            return s;
        }
    }

    /**
     * <code>string link_code = 1;</code>
     * @return The bytes for linkCode.
     */
    @Override
    public ByteString
    getLinkCodeBytes() {
        // Encodes and caches the UTF-8 bytes. writeTo and getSerializedSize call this, so after
        // the first serialization the field holds a ByteString and the next getLinkCode decodes it
        // once more.
        Object ref = linkCode_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            linkCode_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int USER_ID_FIELD_NUMBER = 2;
    /**
     * Zero doubles as unset: writeTo and getSerializedSize skip it, and Builder.mergeFrom never
     * copies a zero over an existing value.
     */
    private int userId_;

    /**
     * <code>int32 user_id = 2;</code>
     * @return The userId.
     */
    @Override
    public int getUserId() {
        return userId_;
    }

    public static final int INVITER_DEVICE_ID_FIELD_NUMBER = 3;
    private int inviterDeviceId_;

    /**
     * <code>int32 inviter_device_id = 3;</code>
     * @return The inviterDeviceId.
     */
    @Override
    public int getInviterDeviceId() {
        return inviterDeviceId_;
    }

    public static final int IKEY_VER_FIELD_NUMBER = 4;
    private int ikeyVer_;

    /**
     * <code>int32 ikey_ver = 4;</code>
     * @return The ikeyVer.
     */
    @Override
    public int getIkeyVer() {
        return ikeyVer_;
    }

    public static final int IKEY_PAIR_FIELD_NUMBER = 5;
    /**
     * Starts as ByteString.EMPTY, and the builder's setter rejects null, so writeTo can call
     * isEmpty on it without a null check.
     */
    private ByteString ikeyPair_;

    /**
     * <code>bytes ikey_pair = 5;</code>
     * @return The ikeyPair.
     */
    @Override
    public ByteString getIkeyPair() {
        return ikeyPair_;
    }

    public static final int DIALOG_KEYS_FIELD_NUMBER = 6;
    /**
     * Set only by the constructors and Builder.buildPartial, which leave it as an immutable or
     * unmodifiable list, so the getters below return it without copying.
     */
    private List<im.DialogKey> dialogKeys_;

    /**
     * <code>repeated .im.DialogKey dialog_keys = 6;</code>
     */
    @Override
    public List<im.DialogKey> getDialogKeysList() {
        return dialogKeys_;
    }

    /**
     * <code>repeated .im.DialogKey dialog_keys = 6;</code>
     */
    @Override
    public List<? extends im.DialogKeyOrBuilder>
    getDialogKeysOrBuilderList() {
        // The same list is returned under the wider OrBuilder element type; no copy is needed
        // because callers cannot add to it.
        return dialogKeys_;
    }

    /**
     * <code>repeated .im.DialogKey dialog_keys = 6;</code>
     */
    @Override
    public int getDialogKeysCount() {
        return dialogKeys_.size();
    }

    /**
     * <code>repeated .im.DialogKey dialog_keys = 6;</code>
     */
    @Override
    public im.DialogKey getDialogKeys(int index) {
        // Throws IndexOutOfBoundsException for any index outside 0 to getDialogKeysCount() - 1.
        return dialogKeys_.get(index);
    }

    /**
     * <code>repeated .im.DialogKey dialog_keys = 6;</code>
     */
    @Override
    public im.DialogKeyOrBuilder getDialogKeysOrBuilder(
            int index) {
        return dialogKeys_.get(index);
    }

    public static final int OFFSET_FIELD_NUMBER = 7;
    /**
     * Zero is the default and is not serialized; hashCode folds its two 32-bit halves through
     * Internal.hashLong.
     */
    private long offset_;

    /**
     * <code>int64 offset = 7;</code>
     * @return The offset.
     */
    @Override
    public long getOffset() {
        return offset_;
    }

    public static final int PHONE_FIELD_NUMBER = 8;
    private volatile Object phone_;

    /**
     * <code>string phone = 8;</code>
     * @return The phone.
     */
    @Override
    public String getPhone() {
        Object ref = phone_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            phone_ = s;
            return s;
        }
    }

    /**
     * <code>string phone = 8;</code>
     * @return The bytes for phone.
     */
    @Override
    public ByteString
    getPhoneBytes() {
        Object ref = phone_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            phone_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int RESERVED_KEY_BUNDLES_FIELD_NUMBER = 9;
    /**
     * Null means the field is absent. getReservedKeyBundles substitutes the shared default
     * instance, so only hasReservedKeyBundles tells an unset field from a set but empty one.
     */
    private im.ReservedKeyBundles reservedKeyBundles_;

    /**
     * <code>.im.ReservedKeyBundles reserved_key_bundles = 9;</code>
     * @return Whether the reservedKeyBundles field is set.
     */
    @Override
    public boolean hasReservedKeyBundles() {
        return reservedKeyBundles_ != null;
    }

    /**
     * <code>.im.ReservedKeyBundles reserved_key_bundles = 9;</code>
     * @return The reservedKeyBundles.
     */
    @Override
    public im.ReservedKeyBundles getReservedKeyBundles() {
        return reservedKeyBundles_ == null ? im.ReservedKeyBundles.getDefaultInstance() : reservedKeyBundles_;
    }

    /**
     * <code>.im.ReservedKeyBundles reserved_key_bundles = 9;</code>
     */
    @Override
    public im.ReservedKeyBundlesOrBuilder getReservedKeyBundlesOrBuilder() {
        // Returns the message itself, since an immutable message already serves as its own
        // read-only view.
        return getReservedKeyBundles();
    }

    public static final int SECURE_KEYS_FIELD_NUMBER = 10;
    /**
     * Follows the same rules as dialogKeys_: filled only by the constructors and buildPartial, and
     * never changed afterwards.
     */
    private List<im.SecureKey> secureKeys_;

    /**
     * <code>repeated .im.SecureKey secure_keys = 10;</code>
     */
    @Override
    public List<im.SecureKey> getSecureKeysList() {
        return secureKeys_;
    }

    /**
     * <code>repeated .im.SecureKey secure_keys = 10;</code>
     */
    @Override
    public List<? extends im.SecureKeyOrBuilder>
    getSecureKeysOrBuilderList() {
        return secureKeys_;
    }

    /**
     * <code>repeated .im.SecureKey secure_keys = 10;</code>
     */
    @Override
    public int getSecureKeysCount() {
        return secureKeys_.size();
    }

    /**
     * <code>repeated .im.SecureKey secure_keys = 10;</code>
     */
    @Override
    public im.SecureKey getSecureKeys(int index) {
        return secureKeys_.get(index);
    }

    /**
     * <code>repeated .im.SecureKey secure_keys = 10;</code>
     */
    @Override
    public im.SecureKeyOrBuilder getSecureKeysOrBuilder(
            int index) {
        return secureKeys_.get(index);
    }

    public static final int EMAIL_FIELD_NUMBER = 11;
    private volatile Object email_;

    /**
     * <code>string email = 11;</code>
     * @return The email.
     */
    @Override
    public String getEmail() {
        // Same lazy String/ByteString conversion as getLinkCode; email_, phone_ and linkCode_ each
        // swap form independently.
        Object ref = email_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            email_ = s;
            return s;
        }
    }

    /**
     * <code>string email = 11;</code>
     * @return The bytes for email.
     */
    @Override
    public ByteString
    getEmailBytes() {
        Object ref = email_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            email_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * Cached answer: -1 means not yet computed, 1 means initialized, 0 not initialized. No code
     * here ever stores 0, so the check always ends at 1.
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

        memoizedIsInitialized = 1;
        return true;
    }

    /**
     * Writes fields in ascending field number, skipping defaults, then appends unknown fields. A
     * message with only userId 150 set writes three bytes: tag 0x10, then the varint 0x96 0x01.
     */
    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Testing the bytes form rather than the String also caches the encoding in linkCode_,
        // which writeString then reuses, because it accepts either form.
        if (!getLinkCodeBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, linkCode_);
        }
        if (userId_ != 0) {
            output.writeInt32(2, userId_);
        }
        if (inviterDeviceId_ != 0) {
            output.writeInt32(3, inviterDeviceId_);
        }
        if (ikeyVer_ != 0) {
            output.writeInt32(4, ikeyVer_);
        }
        if (!ikeyPair_.isEmpty()) {
            output.writeBytes(5, ikeyPair_);
        }
        // Each element goes out as its own tag-50 record, so an empty list writes nothing and list
        // order is kept on the wire.
        for (int i = 0; i < dialogKeys_.size(); i++) {
            output.writeMessage(6, dialogKeys_.get(i));
        }
        if (offset_ != 0L) {
            output.writeInt64(7, offset_);
        }
        if (!getPhoneBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 8, phone_);
        }
        // Presence, not content, decides: a set but empty bundle is still written, as tag 74
        // followed by length 0.
        if (reservedKeyBundles_ != null) {
            output.writeMessage(9, getReservedKeyBundles());
        }
        for (int i = 0; i < secureKeys_.size(); i++) {
            output.writeMessage(10, secureKeys_.get(i));
        }
        if (!getEmailBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 11, email_);
        }
        unknownFields.writeTo(output);
    }

    /**
     * Memoized in memoizedSize, which starts at -1; caching holds because the counted values do
     * not change after construction. It uses the same skip rules as writeTo, so the two agree byte
     * for byte.
     */
    @Override
    public int getSerializedSize() {
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        if (!getLinkCodeBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(1, linkCode_);
        }
        // A negative int32 takes the full ten-byte varint: userId -1 adds 11 bytes (1 tag byte
        // plus 10), while 150 adds 3.
        if (userId_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(2, userId_);
        }
        if (inviterDeviceId_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(3, inviterDeviceId_);
        }
        if (ikeyVer_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(4, ikeyVer_);
        }
        if (!ikeyPair_.isEmpty()) {
            size += CodedOutputStream
                    .computeBytesSize(5, ikeyPair_);
        }
        // Each nested message costs its tag, a varint length and its own serialized size, which
        // the nested message computes and memoizes in turn.
        for (int i = 0; i < dialogKeys_.size(); i++) {
            size += CodedOutputStream
                    .computeMessageSize(6, dialogKeys_.get(i));
        }
        if (offset_ != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(7, offset_);
        }
        if (!getPhoneBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(8, phone_);
        }
        if (reservedKeyBundles_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(9, getReservedKeyBundles());
        }
        for (int i = 0; i < secureKeys_.size(); i++) {
            size += CodedOutputStream
                    .computeMessageSize(10, secureKeys_.get(i));
        }
        if (!getEmailBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(11, email_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    /**
     * Compares every field, including unknown fields. For an object of another type it defers to
     * the base class's reflective comparison.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof im.account.PrepareLinkData)) {
            return super.equals(obj);
        }
        im.account.PrepareLinkData other = (im.account.PrepareLinkData) obj;

        // The bundle is compared only after both sides agree on presence, and only if it is set;
        // so an unset bundle and a set empty one make two messages unequal even though
        // getReservedKeyBundles returns equal values.
        return ((((((((((((getLinkCode()
                .equals(other.getLinkCode())) && (getUserId()
                == other.getUserId())) && (getInviterDeviceId()
                == other.getInviterDeviceId())) && (getIkeyVer()
                == other.getIkeyVer())) && (getIkeyPair()
                .equals(other.getIkeyPair()))) && (getDialogKeysList()
                .equals(other.getDialogKeysList()))) && (getOffset()
                == other.getOffset())) && (getPhone()
                .equals(other.getPhone()))) && (hasReservedKeyBundles() == other.hasReservedKeyBundles())) && (!hasReservedKeyBundles() || getReservedKeyBundles()
                .equals(other.getReservedKeyBundles()))) && (getSecureKeysList()
                .equals(other.getSecureKeysList()))) && (getEmail()
                .equals(other.getEmail()))) && unknownFields.equals(other.unknownFields);
    }

    /**
     * Cached in memoizedHashCode, where 0 means not yet computed, so a hash that comes out as 0 is
     * recomputed on each call. Lists and the bundle take part only when non-empty or set, matching
     * what equals compares.
     */
    @Override
    public int hashCode() {
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Each field mixes in its number times 37 and then its value times 53; for userId 5 the
        // running hash h becomes 53 * (37 * h + 2) + 5.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + LINK_CODE_FIELD_NUMBER;
        hash = (53 * hash) + getLinkCode().hashCode();
        hash = (37 * hash) + USER_ID_FIELD_NUMBER;
        hash = (53 * hash) + getUserId();
        hash = (37 * hash) + INVITER_DEVICE_ID_FIELD_NUMBER;
        hash = (53 * hash) + getInviterDeviceId();
        hash = (37 * hash) + IKEY_VER_FIELD_NUMBER;
        hash = (53 * hash) + getIkeyVer();
        hash = (37 * hash) + IKEY_PAIR_FIELD_NUMBER;
        hash = (53 * hash) + getIkeyPair().hashCode();
        if (getDialogKeysCount() > 0) {
            hash = (37 * hash) + DIALOG_KEYS_FIELD_NUMBER;
            hash = (53 * hash) + getDialogKeysList().hashCode();
        }
        hash = (37 * hash) + OFFSET_FIELD_NUMBER;
        // Internal.hashLong XORs the high and low 32 bits, so offset 1 and offset 1L << 32 both
        // contribute 1.
        hash = (53 * hash) + Internal.hashLong(
                getOffset());
        hash = (37 * hash) + PHONE_FIELD_NUMBER;
        hash = (53 * hash) + getPhone().hashCode();
        if (hasReservedKeyBundles()) {
            hash = (37 * hash) + RESERVED_KEY_BUNDLES_FIELD_NUMBER;
            hash = (53 * hash) + getReservedKeyBundles().hashCode();
        }
        if (getSecureKeysCount() > 0) {
            hash = (37 * hash) + SECURE_KEYS_FIELD_NUMBER;
            hash = (53 * hash) + getSecureKeysList().hashCode();
        }
        hash = (37 * hash) + EMAIL_FIELD_NUMBER;
        hash = (53 * hash) + getEmail().hashCode();
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Every byte-based parseFrom delegates to PARSER, which fails with
     * InvalidProtocolBufferException on malformed input; the registry variants pass extension info
     * down to nested reads.
     */
    public static im.account.PrepareLinkData parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static im.account.PrepareLinkData parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static im.account.PrepareLinkData parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static im.account.PrepareLinkData parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static im.account.PrepareLinkData parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static im.account.PrepareLinkData parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * Stream variants go through parseWithIOException, which rethrows the underlying IOException
     * of a failed read rather than the wrapping protocol exception.
     */
    public static im.account.PrepareLinkData parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static im.account.PrepareLinkData parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix first and then exactly that many bytes, so several messages can
     * follow one another on one stream.
     */
    public static im.account.PrepareLinkData parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }
    public static im.account.PrepareLinkData parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static im.account.PrepareLinkData parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static im.account.PrepareLinkData parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Every new builder starts from the default instance, which toBuilder turns into an empty
     * Builder.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Seeds a builder with prototype's values through mergeFrom, which skips any field at its
     * default.
     */
    public static Builder newBuilder(im.account.PrepareLinkData prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    /**
     * For the default instance a merge would add nothing, so a bare Builder is returned; otherwise
     * the new builder is filled by mergeFrom.
     */
    @Override
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * Used when this message is nested inside another message's builder; the parent passed here is
     * told of changes through onChanged.
     */
    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
    }
    /**
     * Protobuf type {@code im.account.PrepareLinkData}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            im.account.PrepareLinkDataOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return im.account.LinkDeviceProtos.internal_static_im_account_PrepareLinkData_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return im.account.LinkDeviceProtos.internal_static_im_account_PrepareLinkData_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            im.account.PrepareLinkData.class, im.account.PrepareLinkData.Builder.class);
        }

        // Construct using im.account.PrepareLinkData.newBuilder()
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }
        /**
         * When the library's alwaysUseFieldBuilders flag is on, both list fields switch to
         * field-builder storage at once, so the plain-list paths are bypassed.
         */
        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                getDialogKeysFieldBuilder();
                getSecureKeysFieldBuilder();
            }
        }
        /**
         * Resets to defaults while keeping any list field builders attached and clearing them in
         * place, but it drops the bundle's field builder entirely, so hasReservedKeyBundles
         * returns false again.
         */
        @Override
        public Builder clear() {
            super.clear();
            linkCode_ = "";

            userId_ = 0;

            inviterDeviceId_ = 0;

            ikeyVer_ = 0;

            ikeyPair_ = ByteString.EMPTY;

            // Resetting to the shared immutable empty list also clears bit 0x20, so the next add
            // copies into a fresh ArrayList instead of writing to the shared one.
            if (dialogKeysBuilder_ == null) {
                dialogKeys_ = java.util.Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000020);
            } else {
                dialogKeysBuilder_.clear();
            }
            offset_ = 0L;

            phone_ = "";

            if (reservedKeyBundlesBuilder_ == null) {
                reservedKeyBundles_ = null;
            } else {
                reservedKeyBundles_ = null;
                reservedKeyBundlesBuilder_ = null;
            }
            if (secureKeysBuilder_ == null) {
                secureKeys_ = java.util.Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000200);
            } else {
                secureKeysBuilder_.clear();
            }
            email_ = "";

            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return im.account.LinkDeviceProtos.internal_static_im_account_PrepareLinkData_descriptor;
        }

        @Override
        public im.account.PrepareLinkData getDefaultInstanceForType() {
            return im.account.PrepareLinkData.getDefaultInstance();
        }

        /**
         * isInitialized on the result is true in every case here, so this never throws and behaves
         * like buildPartial.
         */
        @Override
        public im.account.PrepareLinkData build() {
            im.account.PrepareLinkData result = buildPartial();
            if (!result.isInitialized()) {
                throw AbstractMessage.Builder.newUninitializedMessageException(result);
            }
            return result;
        }

        /**
         * Copies each field into a new message. A list this builder owns is wrapped unmodifiable
         * and its ownership bit cleared, so a later add on this builder copies first. Example: add
         * two keys, build, add a third; the built message still reports two.
         */
        @Override
        public im.account.PrepareLinkData buildPartial() {
            im.account.PrepareLinkData result = new im.account.PrepareLinkData(this);
            result.linkCode_ = linkCode_;
            result.userId_ = userId_;
            result.inviterDeviceId_ = inviterDeviceId_;
            result.ikeyVer_ = ikeyVer_;
            result.ikeyPair_ = ikeyPair_;
            if (dialogKeysBuilder_ == null) {
                if (((bitField0_ & 0x00000020) == 0x00000020)) {
                    dialogKeys_ = java.util.Collections.unmodifiableList(dialogKeys_);
                    bitField0_ = (bitField0_ & ~0x00000020);
                }
                result.dialogKeys_ = dialogKeys_;
            } else {
                result.dialogKeys_ = dialogKeysBuilder_.build();
            }
            result.offset_ = offset_;
            result.phone_ = phone_;
            if (reservedKeyBundlesBuilder_ == null) {
                result.reservedKeyBundles_ = reservedKeyBundles_;
            } else {
                result.reservedKeyBundles_ = reservedKeyBundlesBuilder_.build();
            }
            if (secureKeysBuilder_ == null) {
                if (((bitField0_ & 0x00000200) == 0x00000200)) {
                    secureKeys_ = java.util.Collections.unmodifiableList(secureKeys_);
                    bitField0_ = (bitField0_ & ~0x00000200);
                }
                result.secureKeys_ = secureKeys_;
            } else {
                result.secureKeys_ = secureKeysBuilder_.build();
            }
            result.email_ = email_;
            // The message keeps no ownership bits, so its bit field is zeroed.
            result.bitField0_ = 0;
            // Lets the base builder mark itself clean, so the next change is reported to a parent
            // builder again.
            onBuilt();
            return result;
        }

        /**
         * These overrides only narrow the return type to Builder for chaining; the behaviour is
         * the base class's.
         */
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
         * Takes the typed path for another PrepareLinkData and falls back to the base class's
         * reflective field-by-field merge for other message types.
         */
        @Override
        public Builder mergeFrom(Message other) {
            if (other instanceof im.account.PrepareLinkData) {
                return mergeFrom((im.account.PrepareLinkData)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Proto3 merge: scalar and string values from other replace ours only when non-default,
         * lists are appended, the bundle is merged recursively and unknown fields are combined.
         * Example: merging userId 0 into a builder holding 7 keeps 7, while merging userId 9 sets
         * 9.
         */
        public Builder mergeFrom(im.account.PrepareLinkData other) {
            if (other == im.account.PrepareLinkData.getDefaultInstance()) {
                return this;
            }
            if (!other.getLinkCode().isEmpty()) {
                // Copies the raw field, String or ByteString, so no decode or encode happens here;
                // the isEmpty test above already went through getLinkCode.
                linkCode_ = other.linkCode_;
                onChanged();
            }
            if (other.getUserId()
                    != 0) {
                setUserId(other.getUserId());
            }
            if (other.getInviterDeviceId()
                    != 0) {
                setInviterDeviceId(other.getInviterDeviceId());
            }
            if (other.getIkeyVer()
                    != 0) {
                setIkeyVer(other.getIkeyVer());
            }
            // The test is by reference against ByteString.EMPTY, so any other ByteString instance
            // is copied across.
            if (other.getIkeyPair() != ByteString.EMPTY) {
                setIkeyPair(other.getIkeyPair());
            }
            // With no list builder active: if ours is empty, other's immutable list is adopted by
            // reference and bit 0x20 cleared, so a later add copies it rather than altering
            // other's data. Otherwise ours is made mutable and other's elements are appended.
            if (dialogKeysBuilder_ == null) {
                if (!other.dialogKeys_.isEmpty()) {
                    if (dialogKeys_.isEmpty()) {
                        dialogKeys_ = other.dialogKeys_;
                        bitField0_ = (bitField0_ & ~0x00000020);
                    } else {
                        ensureDialogKeysIsMutable();
                        dialogKeys_.addAll(other.dialogKeys_);
                    }
                    onChanged();
                }
            } else {
                // With a list builder active but empty, it is disposed of and replaced by other's
                // list the same way, a new field builder being created only when
                // alwaysUseFieldBuilders requires one; a non-empty field builder simply appends
                // other's messages.
                if (!other.dialogKeys_.isEmpty()) {
                    if (dialogKeysBuilder_.isEmpty()) {
                        dialogKeysBuilder_.dispose();
                        dialogKeysBuilder_ = null;
                        dialogKeys_ = other.dialogKeys_;
                        bitField0_ = (bitField0_ & ~0x00000020);
                        dialogKeysBuilder_ =
                                GeneratedMessageV3.alwaysUseFieldBuilders ?
                                        getDialogKeysFieldBuilder() : null;
                    } else {
                        dialogKeysBuilder_.addAllMessages(other.dialogKeys_);
                    }
                }
            }
            if (other.getOffset() != 0L) {
                setOffset(other.getOffset());
            }
            if (!other.getPhone().isEmpty()) {
                phone_ = other.phone_;
                onChanged();
            }
            // Goes through mergeReservedKeyBundles so that an existing bundle is merged field by
            // field rather than replaced.
            if (other.hasReservedKeyBundles()) {
                mergeReservedKeyBundles(other.getReservedKeyBundles());
            }
            if (secureKeysBuilder_ == null) {
                if (!other.secureKeys_.isEmpty()) {
                    if (secureKeys_.isEmpty()) {
                        secureKeys_ = other.secureKeys_;
                        bitField0_ = (bitField0_ & ~0x00000200);
                    } else {
                        ensureSecureKeysIsMutable();
                        secureKeys_.addAll(other.secureKeys_);
                    }
                    onChanged();
                }
            } else {
                if (!other.secureKeys_.isEmpty()) {
                    if (secureKeysBuilder_.isEmpty()) {
                        secureKeysBuilder_.dispose();
                        secureKeysBuilder_ = null;
                        secureKeys_ = other.secureKeys_;
                        bitField0_ = (bitField0_ & ~0x00000200);
                        secureKeysBuilder_ =
                                GeneratedMessageV3.alwaysUseFieldBuilders ?
                                        getSecureKeysFieldBuilder() : null;
                    } else {
                        secureKeysBuilder_.addAllMessages(other.secureKeys_);
                    }
                }
            }
            if (!other.getEmail().isEmpty()) {
                email_ = other.email_;
                onChanged();
            }
            this.mergeUnknownFields(other.unknownFields);
            // Runs even when no field above changed, marking the builder as changed for its
            // parent.
            onChanged();
            return this;
        }

        /**
         * The schema has no required fields, so a builder is always ready to build.
         */
        @Override
        public final boolean isInitialized() {
            return true;
        }

        /**
         * Parses a full message from the stream and merges it in. If parsing fails, the partial
         * message carried by the exception is still merged in the finally block before the
         * underlying IOException is rethrown, so fields read before the failure stay in this
         * builder.
         */
        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            im.account.PrepareLinkData parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (im.account.PrepareLinkData) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }
        /**
         * Ownership bits: 0x20 set means dialogKeys_ is an ArrayList private to this builder,
         * 0x200 the same for secureKeys_. A clear bit means the list may be shared and must be
         * copied before any change.
         */
        private int bitField0_;

        /**
         * Same String-or-ByteString storage as in the message, converted lazily by the two getters
         * below.
         */
        private Object linkCode_ = "";

        /**
         * <code>string link_code = 1;</code>
         * @return The linkCode.
         */
        @Override
        public String getLinkCode() {
            Object ref = linkCode_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                linkCode_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <code>string link_code = 1;</code>
         * @return The bytes for linkCode.
         */
        @Override
        public ByteString
        getLinkCodeBytes() {
            Object ref = linkCode_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                linkCode_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <code>string link_code = 1;</code>
         * @param value The linkCode to set.
         * @return This builder for chaining.
         */
        public Builder setLinkCode(
                String value) {
            // Null is refused because the getters and the serializer expect one of the two forms,
            // never null.
            if (value == null) {
                throw new NullPointerException();
            }

            linkCode_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>string link_code = 1;</code>
         * @return This builder for chaining.
         */
        public Builder clearLinkCode() {

            // Takes the empty default from the default instance rather than a literal.
            linkCode_ = getDefaultInstance().getLinkCode();
            onChanged();
            return this;
        }

        /**
         * <code>string link_code = 1;</code>
         * @param value The bytes for linkCode to set.
         * @return This builder for chaining.
         */
        public Builder setLinkCodeBytes(
                ByteString value) {
            // After the null check, checkByteStringIsUtf8 throws IllegalArgumentException for
            // bytes that are not valid UTF-8, giving the same guarantee the parser gives for this
            // field.
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);

            linkCode_ = value;
            onChanged();
            return this;
        }

        /**
         * Plain int; setUserId accepts any value, and a negative one later costs a ten-byte varint
         * when written.
         */
        private int userId_ ;

        /**
         * <code>int32 user_id = 2;</code>
         * @return The userId.
         */
        @Override
        public int getUserId() {
            return userId_;
        }

        /**
         * <code>int32 user_id = 2;</code>
         * @param value The userId to set.
         * @return This builder for chaining.
         */
        public Builder setUserId(int value) {

            userId_ = value;
            // onChanged marks this builder as changed and tells a parent builder, if any, so
            // nested builders see the edit.
            onChanged();
            return this;
        }

        /**
         * <code>int32 user_id = 2;</code>
         * @return This builder for chaining.
         */
        public Builder clearUserId() {

            userId_ = 0;
            onChanged();
            return this;
        }

        private int inviterDeviceId_ ;

        /**
         * <code>int32 inviter_device_id = 3;</code>
         * @return The inviterDeviceId.
         */
        @Override
        public int getInviterDeviceId() {
            return inviterDeviceId_;
        }

        /**
         * <code>int32 inviter_device_id = 3;</code>
         * @param value The inviterDeviceId to set.
         * @return This builder for chaining.
         */
        public Builder setInviterDeviceId(int value) {

            inviterDeviceId_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>int32 inviter_device_id = 3;</code>
         * @return This builder for chaining.
         */
        public Builder clearInviterDeviceId() {

            inviterDeviceId_ = 0;
            onChanged();
            return this;
        }

        private int ikeyVer_ ;

        /**
         * <code>int32 ikey_ver = 4;</code>
         * @return The ikeyVer.
         */
        @Override
        public int getIkeyVer() {
            return ikeyVer_;
        }

        /**
         * <code>int32 ikey_ver = 4;</code>
         * @param value The ikeyVer to set.
         * @return This builder for chaining.
         */
        public Builder setIkeyVer(int value) {

            ikeyVer_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>int32 ikey_ver = 4;</code>
         * @return This builder for chaining.
         */
        public Builder clearIkeyVer() {

            ikeyVer_ = 0;
            onChanged();
            return this;
        }

        private ByteString ikeyPair_ = ByteString.EMPTY;

        /**
         * <code>bytes ikey_pair = 5;</code>
         * @return The ikeyPair.
         */
        @Override
        public ByteString getIkeyPair() {
            return ikeyPair_;
        }

        /**
         * <code>bytes ikey_pair = 5;</code>
         * @param value The ikeyPair to set.
         * @return This builder for chaining.
         */
        public Builder setIkeyPair(ByteString value) {
            // Null is refused, which keeps isEmpty calls on this field in writeTo and mergeFrom
            // free of null checks.
            if (value == null) {
                throw new NullPointerException();
            }

            ikeyPair_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>bytes ikey_pair = 5;</code>
         * @return This builder for chaining.
         */
        public Builder clearIkeyPair() {

            ikeyPair_ = getDefaultInstance().getIkeyPair();
            onChanged();
            return this;
        }

        /**
         * Starts as the shared immutable empty list with bit 0x20 clear, so no ArrayList is
         * allocated until the first change.
         */
        private List<im.DialogKey> dialogKeys_ =
                java.util.Collections.emptyList();
        /**
         * Copy-on-write: if this builder does not yet own the list, it copies it into a new
         * ArrayList and claims ownership. Needed before every change, because the current list may
         * be the shared empty list, another message's list adopted by mergeFrom, or one frozen by
         * buildPartial.
         */
        private void ensureDialogKeysIsMutable() {
            if (!((bitField0_ & 0x00000020) == 0x00000020)) {
                dialogKeys_ = new java.util.ArrayList<im.DialogKey>(dialogKeys_);
                bitField0_ |= 0x00000020;
            }
        }

        /**
         * Once created by getDialogKeysFieldBuilder, this owns the elements and dialogKeys_ is
         * null; that is why every accessor checks this field first.
         */
        private RepeatedFieldBuilderV3<
                im.DialogKey, im.DialogKey.Builder, im.DialogKeyOrBuilder> dialogKeysBuilder_;

        /**
         * <code>repeated .im.DialogKey dialog_keys = 6;</code>
         */
        @Override
        public List<im.DialogKey> getDialogKeysList() {
            // Returns a read-only view; changes have to go through this builder's add, set and
            // remove methods.
            if (dialogKeysBuilder_ == null) {
                return java.util.Collections.unmodifiableList(dialogKeys_);
            } else {
                return dialogKeysBuilder_.getMessageList();
            }
        }

        /**
         * <code>repeated .im.DialogKey dialog_keys = 6;</code>
         */
        @Override
        public int getDialogKeysCount() {
            if (dialogKeysBuilder_ == null) {
                return dialogKeys_.size();
            } else {
                return dialogKeysBuilder_.getCount();
            }
        }

        /**
         * <code>repeated .im.DialogKey dialog_keys = 6;</code>
         */
        @Override
        public im.DialogKey getDialogKeys(int index) {
            if (dialogKeysBuilder_ == null) {
                return dialogKeys_.get(index);
            } else {
                return dialogKeysBuilder_.getMessage(index);
            }
        }

        /**
         * <code>repeated .im.DialogKey dialog_keys = 6;</code>
         */
        public Builder setDialogKeys(
                int index, im.DialogKey value) {
            // Null is checked here only on the plain-list path; on the field-builder path the
            // value goes straight to the field builder.
            if (dialogKeysBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDialogKeysIsMutable();
                // Replaces the element in place; index must already exist, otherwise the list
                // throws IndexOutOfBoundsException.
                dialogKeys_.set(index, value);
                onChanged();
            } else {
                dialogKeysBuilder_.setMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .im.DialogKey dialog_keys = 6;</code>
         */
        public Builder setDialogKeys(
                int index, im.DialogKey.Builder builderForValue) {
            if (dialogKeysBuilder_ == null) {
                ensureDialogKeysIsMutable();
                // Builds builderForValue right away, so later edits to that builder do not reach
                // this list.
                dialogKeys_.set(index, builderForValue.build());
                onChanged();
            } else {
                dialogKeysBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .im.DialogKey dialog_keys = 6;</code>
         */
        public Builder addDialogKeys(im.DialogKey value) {
            if (dialogKeysBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDialogKeysIsMutable();
                dialogKeys_.add(value);
                onChanged();
            } else {
                dialogKeysBuilder_.addMessage(value);
            }
            return this;
        }

        /**
         * <code>repeated .im.DialogKey dialog_keys = 6;</code>
         */
        public Builder addDialogKeys(
                int index, im.DialogKey value) {
            if (dialogKeysBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDialogKeysIsMutable();
                // Inserts before index and shifts later keys up by one; an index equal to the
                // current size appends.
                dialogKeys_.add(index, value);
                onChanged();
            } else {
                dialogKeysBuilder_.addMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .im.DialogKey dialog_keys = 6;</code>
         */
        public Builder addDialogKeys(
                im.DialogKey.Builder builderForValue) {
            if (dialogKeysBuilder_ == null) {
                ensureDialogKeysIsMutable();
                dialogKeys_.add(builderForValue.build());
                onChanged();
            } else {
                dialogKeysBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .im.DialogKey dialog_keys = 6;</code>
         */
        public Builder addDialogKeys(
                int index, im.DialogKey.Builder builderForValue) {
            if (dialogKeysBuilder_ == null) {
                ensureDialogKeysIsMutable();
                dialogKeys_.add(index, builderForValue.build());
                onChanged();
            } else {
                dialogKeysBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .im.DialogKey dialog_keys = 6;</code>
         */
        public Builder addAllDialogKeys(
                Iterable<? extends im.DialogKey> values) {
            // Copies every element of values into the owned list through
            // AbstractMessageLite.Builder.addAll.
            if (dialogKeysBuilder_ == null) {
                ensureDialogKeysIsMutable();
                AbstractMessageLite.Builder.addAll(
                        values, dialogKeys_);
                onChanged();
            } else {
                dialogKeysBuilder_.addAllMessages(values);
            }
            return this;
        }

        /**
         * <code>repeated .im.DialogKey dialog_keys = 6;</code>
         */
        public Builder clearDialogKeys() {
            // Resets to the shared empty list rather than clearing in place, so a list already
            // handed to a built message is left untouched.
            if (dialogKeysBuilder_ == null) {
                dialogKeys_ = java.util.Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000020);
                onChanged();
            } else {
                dialogKeysBuilder_.clear();
            }
            return this;
        }

        /**
         * <code>repeated .im.DialogKey dialog_keys = 6;</code>
         */
        public Builder removeDialogKeys(int index) {
            if (dialogKeysBuilder_ == null) {
                ensureDialogKeysIsMutable();
                // Removes the element at index and shifts later ones down; an index out of range
                // throws IndexOutOfBoundsException.
                dialogKeys_.remove(index);
                onChanged();
            } else {
                dialogKeysBuilder_.remove(index);
            }
            return this;
        }

        /**
         * <code>repeated .im.DialogKey dialog_keys = 6;</code>
         */
        public im.DialogKey.Builder getDialogKeysBuilder(
                int index) {
            // Forces field-builder mode; the returned nested builder edits the element at index in
            // place, and the edit shows up on the next build.
            return getDialogKeysFieldBuilder().getBuilder(index);
        }

        /**
         * <code>repeated .im.DialogKey dialog_keys = 6;</code>
         */
        @Override
        public im.DialogKeyOrBuilder getDialogKeysOrBuilder(
                int index) {
            if (dialogKeysBuilder_ == null) {
                return dialogKeys_.get(index);  } else {
                return dialogKeysBuilder_.getMessageOrBuilder(index);
            }
        }

        /**
         * <code>repeated .im.DialogKey dialog_keys = 6;</code>
         */
        @Override
        public List<? extends im.DialogKeyOrBuilder>
        getDialogKeysOrBuilderList() {
            if (dialogKeysBuilder_ != null) {
                return dialogKeysBuilder_.getMessageOrBuilderList();
            } else {
                return java.util.Collections.unmodifiableList(dialogKeys_);
            }
        }

        /**
         * <code>repeated .im.DialogKey dialog_keys = 6;</code>
         */
        public im.DialogKey.Builder addDialogKeysBuilder() {
            // Appends a new element seeded from DialogKey's default instance and returns its
            // builder, switching the field to field-builder mode.
            return getDialogKeysFieldBuilder().addBuilder(
                    im.DialogKey.getDefaultInstance());
        }

        /**
         * <code>repeated .im.DialogKey dialog_keys = 6;</code>
         */
        public im.DialogKey.Builder addDialogKeysBuilder(
                int index) {
            return getDialogKeysFieldBuilder().addBuilder(
                    index, im.DialogKey.getDefaultInstance());
        }

        /**
         * <code>repeated .im.DialogKey dialog_keys = 6;</code>
         */
        public List<im.DialogKey.Builder>
        getDialogKeysBuilderList() {
            // Forces field-builder mode and returns the nested builders themselves, so each
            // element can be edited where it stands.
            return getDialogKeysFieldBuilder().getBuilderList();
        }
        /**
         * Turns the plain list into a RepeatedFieldBuilderV3, passing whether the list is owned
         * (bit 0x20) so the field builder knows whether it may change it directly, plus the parent
         * hook and the current clean state. dialogKeys_ is then nulled so the list has a single
         * holder.
         */
        private RepeatedFieldBuilderV3<
                im.DialogKey, im.DialogKey.Builder, im.DialogKeyOrBuilder>
        getDialogKeysFieldBuilder() {
            if (dialogKeysBuilder_ == null) {
                dialogKeysBuilder_ = new RepeatedFieldBuilderV3<
                        im.DialogKey, im.DialogKey.Builder, im.DialogKeyOrBuilder>(
                        dialogKeys_,
                        ((bitField0_ & 0x00000020) == 0x00000020),
                        getParentForChildren(),
                        isClean());
                dialogKeys_ = null;
            }
            return dialogKeysBuilder_;
        }

        /**
         * Plain long; zero is treated as unset by the message's writeTo and by mergeFrom.
         */
        private long offset_ ;

        /**
         * <code>int64 offset = 7;</code>
         * @return The offset.
         */
        @Override
        public long getOffset() {
            return offset_;
        }

        /**
         * <code>int64 offset = 7;</code>
         * @param value The offset to set.
         * @return This builder for chaining.
         */
        public Builder setOffset(long value) {

            offset_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>int64 offset = 7;</code>
         * @return This builder for chaining.
         */
        public Builder clearOffset() {

            offset_ = 0L;
            onChanged();
            return this;
        }

        private Object phone_ = "";

        /**
         * <code>string phone = 8;</code>
         * @return The phone.
         */
        @Override
        public String getPhone() {
            Object ref = phone_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                phone_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <code>string phone = 8;</code>
         * @return The bytes for phone.
         */
        @Override
        public ByteString
        getPhoneBytes() {
            Object ref = phone_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                phone_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <code>string phone = 8;</code>
         * @param value The phone to set.
         * @return This builder for chaining.
         */
        public Builder setPhone(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            phone_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>string phone = 8;</code>
         * @return This builder for chaining.
         */
        public Builder clearPhone() {

            phone_ = getDefaultInstance().getPhone();
            onChanged();
            return this;
        }

        /**
         * <code>string phone = 8;</code>
         * @param value The bytes for phone to set.
         * @return This builder for chaining.
         */
        public Builder setPhoneBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);

            phone_ = value;
            onChanged();
            return this;
        }

        /**
         * The bundle is held in one of two places: reservedKeyBundles_ (null for unset) or, once
         * getReservedKeyBundlesFieldBuilder has run, reservedKeyBundlesBuilder_, with the plain
         * field then null.
         */
        private im.ReservedKeyBundles reservedKeyBundles_;
        private SingleFieldBuilderV3<
                im.ReservedKeyBundles, im.ReservedKeyBundles.Builder, im.ReservedKeyBundlesOrBuilder> reservedKeyBundlesBuilder_;

        /**
         * <code>.im.ReservedKeyBundles reserved_key_bundles = 9;</code>
         * @return Whether the reservedKeyBundles field is set.
         */
        @Override
        public boolean hasReservedKeyBundles() {
            // A live field builder counts as set even if nothing was put in it. Example: calling
            // getReservedKeyBundlesBuilder on a fresh builder makes this true, and the built
            // message then writes field 9 as two bytes, tag 74 and length 0.
            return reservedKeyBundlesBuilder_ != null || reservedKeyBundles_ != null;
        }

        /**
         * <code>.im.ReservedKeyBundles reserved_key_bundles = 9;</code>
         * @return The reservedKeyBundles.
         */
        @Override
        public im.ReservedKeyBundles getReservedKeyBundles() {
            if (reservedKeyBundlesBuilder_ == null) {
                return reservedKeyBundles_ == null ? im.ReservedKeyBundles.getDefaultInstance() : reservedKeyBundles_;
            } else {
                return reservedKeyBundlesBuilder_.getMessage();
            }
        }

        /**
         * <code>.im.ReservedKeyBundles reserved_key_bundles = 9;</code>
         */
        public Builder setReservedKeyBundles(im.ReservedKeyBundles value) {
            if (reservedKeyBundlesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                reservedKeyBundles_ = value;
                onChanged();
            } else {
                reservedKeyBundlesBuilder_.setMessage(value);
            }

            return this;
        }

        /**
         * <code>.im.ReservedKeyBundles reserved_key_bundles = 9;</code>
         */
        public Builder setReservedKeyBundles(
                im.ReservedKeyBundles.Builder builderForValue) {
            if (reservedKeyBundlesBuilder_ == null) {
                // Builds builderForValue right away, so the stored bundle does not follow later
                // edits to that builder.
                reservedKeyBundles_ = builderForValue.build();
                onChanged();
            } else {
                reservedKeyBundlesBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * <code>.im.ReservedKeyBundles reserved_key_bundles = 9;</code>
         */
        public Builder mergeReservedKeyBundles(im.ReservedKeyBundles value) {
            // Without a field builder, an existing bundle is combined with value through a fresh
            // ReservedKeyBundles builder and the result stored, and if none is set, value is
            // stored as it is. With a field builder the merge happens inside it.
            if (reservedKeyBundlesBuilder_ == null) {
                if (reservedKeyBundles_ != null) {
                    reservedKeyBundles_ =
                            im.ReservedKeyBundles.newBuilder(reservedKeyBundles_).mergeFrom(value).buildPartial();
                } else {
                    reservedKeyBundles_ = value;
                }
                onChanged();
            } else {
                reservedKeyBundlesBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * <code>.im.ReservedKeyBundles reserved_key_bundles = 9;</code>
         */
        public Builder clearReservedKeyBundles() {
            // With a field builder active, it is discarded rather than cleared, so
            // hasReservedKeyBundles turns false.
            if (reservedKeyBundlesBuilder_ == null) {
                reservedKeyBundles_ = null;
                onChanged();
            } else {
                reservedKeyBundles_ = null;
                reservedKeyBundlesBuilder_ = null;
            }

            return this;
        }

        /**
         * <code>.im.ReservedKeyBundles reserved_key_bundles = 9;</code>
         */
        public im.ReservedKeyBundles.Builder getReservedKeyBundlesBuilder() {

            // Marks the builder changed up front, because edits through the returned builder
            // happen outside this class's setters.
            onChanged();
            return getReservedKeyBundlesFieldBuilder().getBuilder();
        }

        /**
         * <code>.im.ReservedKeyBundles reserved_key_bundles = 9;</code>
         */
        @Override
        public im.ReservedKeyBundlesOrBuilder getReservedKeyBundlesOrBuilder() {
            if (reservedKeyBundlesBuilder_ != null) {
                // Hands out the live field-builder view when one exists, otherwise the stored
                // bundle or the default instance.
                return reservedKeyBundlesBuilder_.getMessageOrBuilder();
            } else {
                return reservedKeyBundles_ == null ?
                        im.ReservedKeyBundles.getDefaultInstance() : reservedKeyBundles_;
            }
        }

        /**
         * <code>.im.ReservedKeyBundles reserved_key_bundles = 9;</code>
         */
        private SingleFieldBuilderV3<
                im.ReservedKeyBundles, im.ReservedKeyBundles.Builder, im.ReservedKeyBundlesOrBuilder>
        getReservedKeyBundlesFieldBuilder() {
            // Seeds the field builder from getReservedKeyBundles(), which is the default instance
            // when unset, then nulls the plain field so the field builder is its only holder.
            if (reservedKeyBundlesBuilder_ == null) {
                reservedKeyBundlesBuilder_ = new SingleFieldBuilderV3<
                        im.ReservedKeyBundles, im.ReservedKeyBundles.Builder, im.ReservedKeyBundlesOrBuilder>(
                        getReservedKeyBundles(),
                        getParentForChildren(),
                        isClean());
                reservedKeyBundles_ = null;
            }
            return reservedKeyBundlesBuilder_;
        }

        /**
         * Second list with the same copy-on-write scheme as dialogKeys_, tracked by bit 0x200.
         */
        private List<im.SecureKey> secureKeys_ =
                java.util.Collections.emptyList();
        private void ensureSecureKeysIsMutable() {
            if (!((bitField0_ & 0x00000200) == 0x00000200)) {
                secureKeys_ = new java.util.ArrayList<im.SecureKey>(secureKeys_);
                bitField0_ |= 0x00000200;
            }
        }

        private RepeatedFieldBuilderV3<
                im.SecureKey, im.SecureKey.Builder, im.SecureKeyOrBuilder> secureKeysBuilder_;

        /**
         * <code>repeated .im.SecureKey secure_keys = 10;</code>
         */
        @Override
        public List<im.SecureKey> getSecureKeysList() {
            if (secureKeysBuilder_ == null) {
                return java.util.Collections.unmodifiableList(secureKeys_);
            } else {
                return secureKeysBuilder_.getMessageList();
            }
        }

        /**
         * <code>repeated .im.SecureKey secure_keys = 10;</code>
         */
        @Override
        public int getSecureKeysCount() {
            if (secureKeysBuilder_ == null) {
                return secureKeys_.size();
            } else {
                return secureKeysBuilder_.getCount();
            }
        }

        /**
         * <code>repeated .im.SecureKey secure_keys = 10;</code>
         */
        @Override
        public im.SecureKey getSecureKeys(int index) {
            if (secureKeysBuilder_ == null) {
                return secureKeys_.get(index);
            } else {
                return secureKeysBuilder_.getMessage(index);
            }
        }

        /**
         * <code>repeated .im.SecureKey secure_keys = 10;</code>
         */
        public Builder setSecureKeys(
                int index, im.SecureKey value) {
            if (secureKeysBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureSecureKeysIsMutable();
                secureKeys_.set(index, value);
                onChanged();
            } else {
                secureKeysBuilder_.setMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .im.SecureKey secure_keys = 10;</code>
         */
        public Builder setSecureKeys(
                int index, im.SecureKey.Builder builderForValue) {
            if (secureKeysBuilder_ == null) {
                ensureSecureKeysIsMutable();
                secureKeys_.set(index, builderForValue.build());
                onChanged();
            } else {
                secureKeysBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .im.SecureKey secure_keys = 10;</code>
         */
        public Builder addSecureKeys(im.SecureKey value) {
            if (secureKeysBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureSecureKeysIsMutable();
                secureKeys_.add(value);
                onChanged();
            } else {
                secureKeysBuilder_.addMessage(value);
            }
            return this;
        }

        /**
         * <code>repeated .im.SecureKey secure_keys = 10;</code>
         */
        public Builder addSecureKeys(
                int index, im.SecureKey value) {
            if (secureKeysBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureSecureKeysIsMutable();
                secureKeys_.add(index, value);
                onChanged();
            } else {
                secureKeysBuilder_.addMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .im.SecureKey secure_keys = 10;</code>
         */
        public Builder addSecureKeys(
                im.SecureKey.Builder builderForValue) {
            if (secureKeysBuilder_ == null) {
                ensureSecureKeysIsMutable();
                secureKeys_.add(builderForValue.build());
                onChanged();
            } else {
                secureKeysBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .im.SecureKey secure_keys = 10;</code>
         */
        public Builder addSecureKeys(
                int index, im.SecureKey.Builder builderForValue) {
            if (secureKeysBuilder_ == null) {
                ensureSecureKeysIsMutable();
                secureKeys_.add(index, builderForValue.build());
                onChanged();
            } else {
                secureKeysBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .im.SecureKey secure_keys = 10;</code>
         */
        public Builder addAllSecureKeys(
                Iterable<? extends im.SecureKey> values) {
            if (secureKeysBuilder_ == null) {
                ensureSecureKeysIsMutable();
                // Copies every element of values into the owned list, as addAllDialogKeys does for
                // the other list.
                AbstractMessageLite.Builder.addAll(
                        values, secureKeys_);
                onChanged();
            } else {
                secureKeysBuilder_.addAllMessages(values);
            }
            return this;
        }

        /**
         * <code>repeated .im.SecureKey secure_keys = 10;</code>
         */
        public Builder clearSecureKeys() {
            if (secureKeysBuilder_ == null) {
                secureKeys_ = java.util.Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000200);
                onChanged();
            } else {
                secureKeysBuilder_.clear();
            }
            return this;
        }

        /**
         * <code>repeated .im.SecureKey secure_keys = 10;</code>
         */
        public Builder removeSecureKeys(int index) {
            if (secureKeysBuilder_ == null) {
                ensureSecureKeysIsMutable();
                secureKeys_.remove(index);
                onChanged();
            } else {
                secureKeysBuilder_.remove(index);
            }
            return this;
        }

        /**
         * <code>repeated .im.SecureKey secure_keys = 10;</code>
         */
        public im.SecureKey.Builder getSecureKeysBuilder(
                int index) {
            return getSecureKeysFieldBuilder().getBuilder(index);
        }

        /**
         * <code>repeated .im.SecureKey secure_keys = 10;</code>
         */
        @Override
        public im.SecureKeyOrBuilder getSecureKeysOrBuilder(
                int index) {
            if (secureKeysBuilder_ == null) {
                return secureKeys_.get(index);  } else {
                return secureKeysBuilder_.getMessageOrBuilder(index);
            }
        }

        /**
         * <code>repeated .im.SecureKey secure_keys = 10;</code>
         */
        @Override
        public List<? extends im.SecureKeyOrBuilder>
        getSecureKeysOrBuilderList() {
            if (secureKeysBuilder_ != null) {
                return secureKeysBuilder_.getMessageOrBuilderList();
            } else {
                return java.util.Collections.unmodifiableList(secureKeys_);
            }
        }

        /**
         * <code>repeated .im.SecureKey secure_keys = 10;</code>
         */
        public im.SecureKey.Builder addSecureKeysBuilder() {
            return getSecureKeysFieldBuilder().addBuilder(
                    im.SecureKey.getDefaultInstance());
        }

        /**
         * <code>repeated .im.SecureKey secure_keys = 10;</code>
         */
        public im.SecureKey.Builder addSecureKeysBuilder(
                int index) {
            return getSecureKeysFieldBuilder().addBuilder(
                    index, im.SecureKey.getDefaultInstance());
        }

        /**
         * <code>repeated .im.SecureKey secure_keys = 10;</code>
         */
        public List<im.SecureKey.Builder>
        getSecureKeysBuilderList() {
            return getSecureKeysFieldBuilder().getBuilderList();
        }
        private RepeatedFieldBuilderV3<
                im.SecureKey, im.SecureKey.Builder, im.SecureKeyOrBuilder>
        getSecureKeysFieldBuilder() {
            // Same conversion as getDialogKeysFieldBuilder, using bit 0x200 to pass on ownership
            // of secureKeys_.
            if (secureKeysBuilder_ == null) {
                secureKeysBuilder_ = new RepeatedFieldBuilderV3<
                        im.SecureKey, im.SecureKey.Builder, im.SecureKeyOrBuilder>(
                        secureKeys_,
                        ((bitField0_ & 0x00000200) == 0x00000200),
                        getParentForChildren(),
                        isClean());
                secureKeys_ = null;
            }
            return secureKeysBuilder_;
        }

        private Object email_ = "";

        /**
         * <code>string email = 11;</code>
         * @return The email.
         */
        @Override
        public String getEmail() {
            Object ref = email_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                email_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <code>string email = 11;</code>
         * @return The bytes for email.
         */
        @Override
        public ByteString
        getEmailBytes() {
            Object ref = email_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                email_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <code>string email = 11;</code>
         * @param value The email to set.
         * @return This builder for chaining.
         */
        public Builder setEmail(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            email_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>string email = 11;</code>
         * @return This builder for chaining.
         */
        public Builder clearEmail() {

            email_ = getDefaultInstance().getEmail();
            onChanged();
            return this;
        }

        /**
         * <code>string email = 11;</code>
         * @param value The bytes for email to set.
         * @return This builder for chaining.
         */
        public Builder setEmailBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Rejects bytes that are not valid UTF-8, matching what the parser enforces for field
            // 11.
            checkByteStringIsUtf8(value);

            email_ = value;
            onChanged();
            return this;
        }
        /**
         * @return This builder for chaining.
         */
        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Stores unknown fields through the base class's proto3 variant and returns this
            // builder for chaining.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        /**
         * @return This builder for chaining.
         */
        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

    }

    /**
     * Shared empty message created once, when the class loads, by the no-arg constructor.
     * Builder's clearX methods read defaults from it, and mergeFrom compares against it by
     * reference to skip work.
     */
    private static final im.account.PrepareLinkData DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new im.account.PrepareLinkData();
    }

    public static im.account.PrepareLinkData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Used by every parseFrom overload here and by readMessage when this type is nested in another
     * message. parsePartialFrom runs the streaming constructor; the non-partial entry points in
     * AbstractParser add the initialization check on top.
     */
    private static final com.google.protobuf.Parser<PrepareLinkData>
            PARSER = new com.google.protobuf.AbstractParser<PrepareLinkData>() {
        @Override
        public PrepareLinkData parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new PrepareLinkData(input, extensionRegistry);
        }
    };

    public static com.google.protobuf.Parser<PrepareLinkData> parser() {
        return PARSER;
    }

    @Override
    public com.google.protobuf.Parser<PrepareLinkData> getParserForType() {
        return PARSER;
    }

    @Override
    public im.account.PrepareLinkData getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
