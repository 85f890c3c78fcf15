/*
 * Defines an immutable protobuf message with two int32 identifiers, two singular Key messages, one
 * ReservedKeyBundles message and three repeated lists of Key, DialogKey and SecureKey, together
 * with a mutable Builder that assembles it. Incoming bytes go through the static parseFrom
 * overloads to PARSER, which runs the private stream constructor; that constructor reads tags one
 * by one and fills the fields. Outgoing bytes come from writeTo, and getSerializedSize gives their
 * exact length. Inside the Builder, each message field is held either as a plain value or as a
 * field builder that is created on demand, and bitField0_ records which lists the builder owns and
 * may change in place. buildPartial hands those lists to the new message and freezes them, so
 * later edits to the builder do not reach messages that were already built.
 */
package im.account;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import im.DialogKey;
import im.DialogKeyOrBuilder;
import im.Key;
import im.KeyOrBuilder;
import im.ReservedKeyBundles;
import im.ReservedKeyBundlesOrBuilder;
import im.SecureKey;
import im.SecureKeyOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Protobuf type {@code im.account.DeviceSecrets}
 */
public final class DeviceSecrets extends
        GeneratedMessageV3 implements
        DeviceSecretsOrBuilder {
    /**
     * Fixed at zero and never changed here, so the serialized form of this class carries no
     * version number of its own.
     */
    private static final long serialVersionUID = 0L;

    // Use DeviceSecrets.newBuilder() to construct.
    private DeviceSecrets(GeneratedMessageV3.Builder<?> builder) {
        // Reached only from Builder.buildPartial, which copies every field in after this call. The
        // superclass takes the builder's unknown fields, so bytes that this schema does not
        // recognise survive a build.
        super(builder);
    }

    /**
     * Sets the empty state: both ints are 0, each list is the shared empty list, and the three
     * singular message fields stay null so their has* methods report false. DEFAULT_INSTANCE and
     * the parsing constructor both start from this state.
     */
    private DeviceSecrets() {
        userId_ = 0;
        deviceId_ = 0;
        okeyPairs_ = Collections.emptyList();
        dialogKeys_ = Collections.emptyList();
        secureKeys_ = Collections.emptyList();
    }

    /**
     * Returns the unrecognised fields gathered during parsing or taken from the builder. writeTo
     * writes them out again, equals compares them and hashCode mixes them in.
     */
    @Override
    public final UnknownFieldSet
    getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Reads one message from the stream until end of input. A singular message field that appears
     * more than once is merged with the earlier copy. A repeated field appends each occurrence in
     * wire order. Any tag not listed below is kept in unknownFields rather than dropped.
     */
    private DeviceSecrets(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Starting from the defaults means any field absent from the input keeps its zero, empty
        // or null value.
        this();
        // The registry is checked before any byte is read, so a null registry fails without
        // consuming input.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        // Local ownership bits for this parse only: 0x10 for okeyPairs_, 0x20 for dialogKeys_ and
        // 0x80 for secureKeys_, the same bits the Builder uses. A bit is set once the shared empty
        // list has been replaced by a new ArrayList of its own.
        int mutable_bitField0_ = 0;
        try {
            boolean done = false;
            while (!done) {
                // Each tag packs the field number and wire type as (field << 3) | type. readTag
                // returns 0 when no bytes are left.
                int tag = input.readTag();
                switch (tag) {
                    // A tag of 0 means the input is exhausted, which ends the loop normally.
                    case 0:
                        done = true;
                        break;
                    // Catches every tag without its own case, for example tag 50 (field 6, which
                    // this message does not define) or tag 9 (field 1 sent with wire type 1).
                    // These are stored in unknownFields. A false return signals an end-group tag,
                    // which also stops reading.
                    default: {
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    // Tag 8 is (1 << 3) | 0, a varint for field 1. If it appears more than once,
                    // the last value read wins.
                    case 8: {

                        userId_ = input.readInt32();
                        break;
                    }
                    // Tag 16 is (2 << 3) | 0, the varint for field 2. As with field 1, the last
                    // occurrence wins.
                    case 16: {

                        deviceId_ = input.readInt32();
                        break;
                    }
                    // Tag 26 is (3 << 3) | 2, a length-delimited message for field 3. When an
                    // earlier copy exists, the new copy is merged into it through the earlier
                    // copy's builder instead of replacing it.
                    case 26: {
                        Key.Builder subBuilder = null;
                        if (ikeyPair_ != null) {
                            subBuilder = ikeyPair_.toBuilder();
                        }
                        ikeyPair_ = input.readMessage(Key.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(ikeyPair_);
                            ikeyPair_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    // Tag 34 is (4 << 3) | 2 for field 4. A repeated occurrence is merged the same
                    // way as field 3.
                    case 34: {
                        Key.Builder subBuilder = null;
                        if (skeyPair_ != null) {
                            subBuilder = skeyPair_.toBuilder();
                        }
                        skeyPair_ = input.readMessage(Key.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(skeyPair_);
                            skeyPair_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    // Tag 42 is (5 << 3) | 2. The first element swaps the shared empty list for a
                    // new ArrayList and sets bit 0x10, and later elements are appended to it.
                    case 42: {
                        if (!((mutable_bitField0_ & 0x00000010) == 0x00000010)) {
                            okeyPairs_ = new ArrayList<Key>();
                            mutable_bitField0_ |= 0x00000010;
                        }
                        okeyPairs_.add(
                                input.readMessage(Key.parser(), extensionRegistry));
                        break;
                    }
                    // Tag 58 is (7 << 3) | 2. No case exists for tag 50, so field 6 data falls to
                    // the default branch. The first element creates the list and sets bit 0x20.
                    case 58: {
                        if (!((mutable_bitField0_ & 0x00000020) == 0x00000020)) {
                            dialogKeys_ = new ArrayList<DialogKey>();
                            mutable_bitField0_ |= 0x00000020;
                        }
                        dialogKeys_.add(
                                input.readMessage(DialogKey.parser(), extensionRegistry));
                        break;
                    }
                    // Tag 66 is (8 << 3) | 2. A second occurrence is merged into the first, as for
                    // the two Key fields.
                    case 66: {
                        ReservedKeyBundles.Builder subBuilder = null;
                        if (reservedKeyBundles_ != null) {
                            subBuilder = reservedKeyBundles_.toBuilder();
                        }
                        reservedKeyBundles_ = input.readMessage(ReservedKeyBundles.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(reservedKeyBundles_);
                            reservedKeyBundles_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    // Tag 74 is (9 << 3) | 2. The first element creates the list and sets bit
                    // 0x80.
                    case 74: {
                        if (!((mutable_bitField0_ & 0x00000080) == 0x00000080)) {
                            secureKeys_ = new ArrayList<SecureKey>();
                            mutable_bitField0_ |= 0x00000080;
                        }
                        secureKeys_.add(
                                input.readMessage(SecureKey.parser(), extensionRegistry));
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly filled object travels with the exception, so a caller such as
            // Builder.mergeFrom can keep whatever was read before the error.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Any other I/O failure is wrapped, so this constructor only ever throws
            // InvalidProtocolBufferException.
            throw new InvalidProtocolBufferException(e)
                    .setUnfinishedMessage(this);
        } finally {
            // This block runs on success and on failure alike. Each list that was created here is
            // wrapped as unmodifiable, so the finished or partial message cannot be changed
            // through its list getters. Lists that were never touched are still the immutable
            // empty list.
            if (((mutable_bitField0_ & 0x00000010) == 0x00000010)) {
                okeyPairs_ = Collections.unmodifiableList(okeyPairs_);
            }
            if (((mutable_bitField0_ & 0x00000020) == 0x00000020)) {
                dialogKeys_ = Collections.unmodifiableList(dialogKeys_);
            }
            if (((mutable_bitField0_ & 0x00000080) == 0x00000080)) {
                secureKeys_ = Collections.unmodifiableList(secureKeys_);
            }
            // Unknown fields read so far are attached even when parsing failed part way through.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    /**
     * The static schema descriptor from LinkDeviceProtos. Reflection uses it, and hashCode mixes
     * its hash in so that equal values in a different message type hash differently.
     */
    public static final Descriptors.Descriptor
    getDescriptor() {
        return LinkDeviceProtos.internal_static_im_account_DeviceSecrets_descriptor;
    }

    /**
     * Maps the descriptor's fields to this class's accessors, which is what descriptor-based calls
     * such as setField rely on.
     */
    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        return LinkDeviceProtos.internal_static_im_account_DeviceSecrets_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        DeviceSecrets.class, DeviceSecrets.Builder.class);
    }

    /**
     * Builder.buildPartial always sets this to 0, and nothing else in the message reads it.
     */
    private int bitField0_;

    /**
     * The field-number constants match the numbers inside the wire tags read by the parsing
     * constructor, and hashCode mixes them in.
     */
    public static final int USER_ID_FIELD_NUMBER = 1;
    private int userId_;

    /**
     * <code>int32 user_id = 1;</code>
     *
     * @return The userId.
     */
    @Override
    public int getUserId() {
        return userId_;
    }

    public static final int DEVICE_ID_FIELD_NUMBER = 2;
    private int deviceId_;

    /**
     * <code>int32 device_id = 2;</code>
     *
     * @return The deviceId.
     */
    @Override
    public int getDeviceId() {
        return deviceId_;
    }

    public static final int IKEY_PAIR_FIELD_NUMBER = 3;
    /**
     * A null value here means field 3 is absent. The getters substitute Key's default instance
     * instead of exposing the null.
     */
    private Key ikeyPair_;

    /**
     * <code>.im.Key ikey_pair = 3;</code>
     *
     * @return Whether the ikeyPair field is set.
     */
    @Override
    public boolean hasIkeyPair() {
        // Tells an unset field apart from one that was set to an empty Key, which getIkeyPair
        // alone cannot do.
        return ikeyPair_ != null;
    }

    /**
     * <code>.im.Key ikey_pair = 3;</code>
     *
     * @return The ikeyPair.
     */
    @Override
    public Key getIkeyPair() {
        // Never returns null, so callers can chain into the result without a presence check.
        return ikeyPair_ == null ? Key.getDefaultInstance() : ikeyPair_;
    }

    /**
     * <code>.im.Key ikey_pair = 3;</code>
     */
    @Override
    public KeyOrBuilder getIkeyPairOrBuilder() {
        // The message is immutable, so the read-only view and the value are the same object.
        return getIkeyPair();
    }

    public static final int SKEY_PAIR_FIELD_NUMBER = 4;
    /**
     * A null value means field 4 is absent, and the accessors below handle it the same way as
     * ikeyPair_.
     */
    private Key skeyPair_;

    /**
     * <code>.im.Key skey_pair = 4;</code>
     *
     * @return Whether the skeyPair field is set.
     */
    @Override
    public boolean hasSkeyPair() {
        return skeyPair_ != null;
    }

    /**
     * <code>.im.Key skey_pair = 4;</code>
     *
     * @return The skeyPair.
     */
    @Override
    public Key getSkeyPair() {
        return skeyPair_ == null ? Key.getDefaultInstance() : skeyPair_;
    }

    /**
     * <code>.im.Key skey_pair = 4;</code>
     */
    @Override
    public KeyOrBuilder getSkeyPairOrBuilder() {
        return getSkeyPair();
    }

    public static final int OKEY_PAIRS_FIELD_NUMBER = 5;
    /**
     * Always either the immutable empty list or an unmodifiable wrapper, whether it came from
     * parsing or from buildPartial. The getters below can therefore hand it out directly.
     */
    private List<Key> okeyPairs_;

    /**
     * <code>repeated .im.Key okey_pairs = 5;</code>
     */
    @Override
    public List<Key> getOkeyPairsList() {
        // Returns the stored list itself rather than a copy. Callers cannot modify it because it
        // is unmodifiable.
        return okeyPairs_;
    }

    /**
     * <code>repeated .im.Key okey_pairs = 5;</code>
     */
    @Override
    public List<? extends KeyOrBuilder>
    getOkeyPairsOrBuilderList() {
        return okeyPairs_;
    }

    /**
     * <code>repeated .im.Key okey_pairs = 5;</code>
     */
    @Override
    public int getOkeyPairsCount() {
        return okeyPairs_.size();
    }

    /**
     * <code>repeated .im.Key okey_pairs = 5;</code>
     */
    @Override
    public Key getOkeyPairs(int index) {
        // An index outside 0 to count - 1 throws IndexOutOfBoundsException from List.get.
        return okeyPairs_.get(index);
    }

    /**
     * <code>repeated .im.Key okey_pairs = 5;</code>
     */
    @Override
    public KeyOrBuilder getOkeyPairsOrBuilder(
            int index) {
        return okeyPairs_.get(index);
    }

    public static final int DIALOG_KEYS_FIELD_NUMBER = 7;
    /**
     * Follows the same rules as okeyPairs_: the list is either empty and shared, or wrapped as
     * unmodifiable.
     */
    private List<DialogKey> dialogKeys_;

    /**
     * <code>repeated .im.DialogKey dialog_keys = 7;</code>
     */
    @Override
    public List<DialogKey> getDialogKeysList() {
        return dialogKeys_;
    }

    /**
     * <code>repeated .im.DialogKey dialog_keys = 7;</code>
     */
    @Override
    public List<? extends DialogKeyOrBuilder>
    getDialogKeysOrBuilderList() {
        return dialogKeys_;
    }

    /**
     * <code>repeated .im.DialogKey dialog_keys = 7;</code>
     */
    @Override
    public int getDialogKeysCount() {
        return dialogKeys_.size();
    }

    /**
     * <code>repeated .im.DialogKey dialog_keys = 7;</code>
     */
    @Override
    public DialogKey getDialogKeys(int index) {
        return dialogKeys_.get(index);
    }

    /**
     * <code>repeated .im.DialogKey dialog_keys = 7;</code>
     */
    @Override
    public DialogKeyOrBuilder getDialogKeysOrBuilder(
            int index) {
        return dialogKeys_.get(index);
    }

    public static final int RESERVED_KEY_BUNDLES_FIELD_NUMBER = 8;
    /**
     * A null value means field 8 is absent. getReservedKeyBundles then returns the default
     * instance.
     */
    private ReservedKeyBundles reservedKeyBundles_;

    /**
     * <code>.im.ReservedKeyBundles reserved_key_bundles = 8;</code>
     *
     * @return Whether the reservedKeyBundles field is set.
     */
    @Override
    public boolean hasReservedKeyBundles() {
        return reservedKeyBundles_ != null;
    }

    /**
     * <code>.im.ReservedKeyBundles reserved_key_bundles = 8;</code>
     *
     * @return The reservedKeyBundles.
     */
    @Override
    public ReservedKeyBundles getReservedKeyBundles() {
        return reservedKeyBundles_ == null ? ReservedKeyBundles.getDefaultInstance() : reservedKeyBundles_;
    }

    /**
     * <code>.im.ReservedKeyBundles reserved_key_bundles = 8;</code>
     */
    @Override
    public ReservedKeyBundlesOrBuilder getReservedKeyBundlesOrBuilder() {
        return getReservedKeyBundles();
    }

    public static final int SECURE_KEYS_FIELD_NUMBER = 9;
    /**
     * Follows the same rules as okeyPairs_. Its elements are written under field number 9.
     */
    private List<SecureKey> secureKeys_;

    /**
     * <code>repeated .im.SecureKey secure_keys = 9;</code>
     */
    @Override
    public List<SecureKey> getSecureKeysList() {
        return secureKeys_;
    }

    /**
     * <code>repeated .im.SecureKey secure_keys = 9;</code>
     */
    @Override
    public List<? extends SecureKeyOrBuilder>
    getSecureKeysOrBuilderList() {
        return secureKeys_;
    }

    /**
     * <code>repeated .im.SecureKey secure_keys = 9;</code>
     */
    @Override
    public int getSecureKeysCount() {
        return secureKeys_.size();
    }

    /**
     * <code>repeated .im.SecureKey secure_keys = 9;</code>
     */
    @Override
    public SecureKey getSecureKeys(int index) {
        return secureKeys_.get(index);
    }

    /**
     * <code>repeated .im.SecureKey secure_keys = 9;</code>
     */
    @Override
    public SecureKeyOrBuilder getSecureKeysOrBuilder(
            int index) {
        return secureKeys_.get(index);
    }

    /**
     * Caches the initialization check: -1 means not yet computed, 1 means true and 0 means false.
     */
    private byte memoizedIsInitialized = -1;

    /**
     * This message checks no fields here, so the first call stores 1 and every call returns true.
     */
    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }

    /**
     * Writes the fields in field-number order. An int equal to 0 and a null message are left out,
     * each list element is written as its own occurrence, and unknown fields go last. For example,
     * userId 5 with everything else unset produces just the two bytes 0x08 0x05. Parsing those
     * bytes back gives deviceId 0 again.
     */
    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        if (userId_ != 0) {
            output.writeInt32(1, userId_);
        }
        if (deviceId_ != 0) {
            output.writeInt32(2, deviceId_);
        }
        if (ikeyPair_ != null) {
            output.writeMessage(3, getIkeyPair());
        }
        if (skeyPair_ != null) {
            output.writeMessage(4, getSkeyPair());
        }
        for (int i = 0; i < okeyPairs_.size(); i++) {
            output.writeMessage(5, okeyPairs_.get(i));
        }
        for (int i = 0; i < dialogKeys_.size(); i++) {
            output.writeMessage(7, dialogKeys_.get(i));
        }
        if (reservedKeyBundles_ != null) {
            output.writeMessage(8, getReservedKeyBundles());
        }
        for (int i = 0; i < secureKeys_.size(); i++) {
            output.writeMessage(9, secureKeys_.get(i));
        }
        unknownFields.writeTo(output);
    }

    /**
     * Applies exactly the same skip rules as writeTo. If one method changed without the other, the
     * computed size would no longer match the bytes written, and length-prefixed output relies on
     * that size.
     */
    @Override
    public int getSerializedSize() {
        int size = memoizedSize;
        // -1 means not yet computed. The cached value stays correct because the fields never
        // change after construction.
        if (size != -1) return size;

        size = 0;
        if (userId_ != 0) {
            size += CodedOutputStream.computeInt32Size(1, userId_);
        }
        if (deviceId_ != 0) {
            size += CodedOutputStream.computeInt32Size(2, deviceId_);
        }
        if (ikeyPair_ != null) {
            size += CodedOutputStream.computeMessageSize(3, getIkeyPair());
        }
        if (skeyPair_ != null) {
            size += CodedOutputStream.computeMessageSize(4, getSkeyPair());
        }
        for (int i = 0; i < okeyPairs_.size(); i++) {
            size += CodedOutputStream.computeMessageSize(5, okeyPairs_.get(i));
        }
        for (int i = 0; i < dialogKeys_.size(); i++) {
            size += CodedOutputStream.computeMessageSize(7, dialogKeys_.get(i));
        }
        if (reservedKeyBundles_ != null) {
            size += CodedOutputStream.computeMessageSize(8, getReservedKeyBundles());
        }
        for (int i = 0; i < secureKeys_.size(); i++) {
            size += CodedOutputStream.computeMessageSize(9, secureKeys_.get(i));
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    /**
     * Two messages are equal when every field and the unknown fields match. For each singular
     * message field, presence is compared before the value.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // An object of another type is passed to the superclass comparison instead of returning
        // false at once.
        if (!(obj instanceof DeviceSecrets)) {
            return super.equals(obj);
        }
        DeviceSecrets other = (DeviceSecrets) obj;

        if (getUserId()
                != other.getUserId()) return false;
        if (getDeviceId()
                != other.getDeviceId()) return false;
        // Presence is checked first, so an unset ikeyPair and one set to an empty Key are not
        // equal, even though getIkeyPair returns equal values for both.
        if (hasIkeyPair() != other.hasIkeyPair()) return false;
        if (hasIkeyPair()) {
            if (!getIkeyPair()
                    .equals(other.getIkeyPair())) return false;
        }
        if (hasSkeyPair() != other.hasSkeyPair()) return false;
        if (hasSkeyPair()) {
            if (!getSkeyPair()
                    .equals(other.getSkeyPair())) return false;
        }
        // List equality is element by element and depends on order: [A, B] is not equal to [B, A].
        if (!getOkeyPairsList()
                .equals(other.getOkeyPairsList())) return false;
        if (!getDialogKeysList()
                .equals(other.getDialogKeysList())) return false;
        if (hasReservedKeyBundles() != other.hasReservedKeyBundles()) return false;
        if (hasReservedKeyBundles()) {
            if (!getReservedKeyBundles()
                    .equals(other.getReservedKeyBundles())) return false;
        }
        if (!getSecureKeysList()
                .equals(other.getSecureKeysList())) return false;
        // Unknown fields count too, so two messages parsed from bytes that differ only in
        // unrecognised fields are not equal.
        if (!unknownFields.equals(other.unknownFields)) return false;
        return true;
    }

    /**
     * A cached 0 means not yet computed. Each included field first mixes in its field number and
     * then its value. The message fields are included only when present and the lists only when
     * non-empty, which keeps the hash consistent with equals.
     */
    @Override
    public int hashCode() {
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        // Both ints are always mixed in, even when they are 0, because equals compares them
        // unconditionally.
        hash = (37 * hash) + USER_ID_FIELD_NUMBER;
        hash = (53 * hash) + getUserId();
        hash = (37 * hash) + DEVICE_ID_FIELD_NUMBER;
        hash = (53 * hash) + getDeviceId();
        if (hasIkeyPair()) {
            hash = (37 * hash) + IKEY_PAIR_FIELD_NUMBER;
            hash = (53 * hash) + getIkeyPair().hashCode();
        }
        if (hasSkeyPair()) {
            hash = (37 * hash) + SKEY_PAIR_FIELD_NUMBER;
            hash = (53 * hash) + getSkeyPair().hashCode();
        }
        if (getOkeyPairsCount() > 0) {
            hash = (37 * hash) + OKEY_PAIRS_FIELD_NUMBER;
            hash = (53 * hash) + getOkeyPairsList().hashCode();
        }
        if (getDialogKeysCount() > 0) {
            hash = (37 * hash) + DIALOG_KEYS_FIELD_NUMBER;
            hash = (53 * hash) + getDialogKeysList().hashCode();
        }
        if (hasReservedKeyBundles()) {
            hash = (37 * hash) + RESERVED_KEY_BUNDLES_FIELD_NUMBER;
            hash = (53 * hash) + getReservedKeyBundles().hashCode();
        }
        if (getSecureKeysCount() > 0) {
            hash = (37 * hash) + SECURE_KEYS_FIELD_NUMBER;
            hash = (53 * hash) + getSecureKeysList().hashCode();
        }
        // Unknown fields are included because equals compares them as well.
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Every parseFrom overload delegates to PARSER, which builds the message with the stream
     * constructor. The overloads that take in-memory data throw only
     * InvalidProtocolBufferException.
     */
    public static DeviceSecrets parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static DeviceSecrets parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static DeviceSecrets parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static DeviceSecrets parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static DeviceSecrets parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static DeviceSecrets parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * The stream overloads go through parseWithIOException, so a read failure surfaces as an
     * IOException instead of a wrapped protocol error.
     */
    public static DeviceSecrets parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static DeviceSecrets parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length first and then exactly that many bytes, so several messages can follow
     * one another on one stream.
     */
    public static DeviceSecrets parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static DeviceSecrets parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Takes a stream the caller has already wrapped, so the caller controls settings such as
     * limits.
     */
    public static DeviceSecrets parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static DeviceSecrets parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Returns a new empty Builder, equivalent to newBuilder().
     */
    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * DEFAULT_INSTANCE.toBuilder() takes its first branch, so this always yields a new empty
     * Builder.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * The prototype is merged into an empty builder. Its zero ints and empty lists are skipped,
     * which changes nothing because the builder already holds those defaults.
     */
    public static Builder newBuilder(DeviceSecrets prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * The default instance has nothing to copy, so it skips the merge. Any other message is merged
     * field by field into a new Builder.
     */
    @Override
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * Used when this message is nested in another builder. The parent is notified through
     * onChanged whenever this builder changes.
     */
    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Protobuf type {@code im.account.DeviceSecrets}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            DeviceSecretsOrBuilder {
        /**
         * The same descriptor as the message's, so a builder and its message report one schema.
         */
        public static final Descriptors.Descriptor
        getDescriptor() {
            return LinkDeviceProtos.internal_static_im_account_DeviceSecrets_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return LinkDeviceProtos.internal_static_im_account_DeviceSecrets_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            DeviceSecrets.class, DeviceSecrets.Builder.class);
        }

        // Construct using im.account.DeviceSecrets.newBuilder()
        private Builder() {
            // In the usual case this does nothing and every field stays in plain-value mode until
            // a field builder is asked for.
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            // Keeps the parent link so that edits here mark the parent as changed.
            super(parent);
            maybeForceBuilderInitialization();
        }

        /**
         * When GeneratedMessageV3.alwaysUseFieldBuilders is set, the builders for the three
         * repeated fields are created up front, so every list operation goes through
         * RepeatedFieldBuilderV3. The singular message fields are not forced here.
         */
        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                getOkeyPairsFieldBuilder();
                getDialogKeysFieldBuilder();
                getSecureKeysFieldBuilder();
            }
        }

        /**
         * Returns every field to its default. A singular field builder is dropped entirely,
         * whereas a repeated field builder is kept and emptied.
         */
        @Override
        public Builder clear() {
            super.clear();
            userId_ = 0;

            deviceId_ = 0;

            if (ikeyPairBuilder_ == null) {
                ikeyPair_ = null;
            } else {
                ikeyPair_ = null;
                ikeyPairBuilder_ = null;
            }
            if (skeyPairBuilder_ == null) {
                skeyPair_ = null;
            } else {
                skeyPair_ = null;
                skeyPairBuilder_ = null;
            }
            if (okeyPairsBuilder_ == null) {
                okeyPairs_ = Collections.emptyList();
                // Clearing the bit marks the shared empty list as not owned, so the next add
                // copies it into a new ArrayList.
                bitField0_ = (bitField0_ & ~0x00000010);
            } else {
                okeyPairsBuilder_.clear();
            }
            if (dialogKeysBuilder_ == null) {
                dialogKeys_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000020);
            } else {
                dialogKeysBuilder_.clear();
            }
            if (reservedKeyBundlesBuilder_ == null) {
                reservedKeyBundles_ = null;
            } else {
                reservedKeyBundles_ = null;
                reservedKeyBundlesBuilder_ = null;
            }
            if (secureKeysBuilder_ == null) {
                secureKeys_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000080);
            } else {
                secureKeysBuilder_.clear();
            }
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return LinkDeviceProtos.internal_static_im_account_DeviceSecrets_descriptor;
        }

        @Override
        public DeviceSecrets getDefaultInstanceForType() {
            return DeviceSecrets.getDefaultInstance();
        }

        /**
         * Builds the message, then throws if it is not initialized. DeviceSecrets.isInitialized
         * always returns true, so this returns the result of buildPartial.
         */
        @Override
        public DeviceSecrets build() {
            DeviceSecrets result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        /**
         * Copies the scalars. Each message field comes from its field builder when one exists and
         * from the plain value otherwise, and each list is handed over as an unmodifiable list.
         */
        @Override
        public DeviceSecrets buildPartial() {
            DeviceSecrets result = new DeviceSecrets(this);
            result.userId_ = userId_;
            result.deviceId_ = deviceId_;
            if (ikeyPairBuilder_ == null) {
                result.ikeyPair_ = ikeyPair_;
            } else {
                result.ikeyPair_ = ikeyPairBuilder_.build();
            }
            if (skeyPairBuilder_ == null) {
                result.skeyPair_ = skeyPair_;
            } else {
                result.skeyPair_ = skeyPairBuilder_.build();
            }
            if (okeyPairsBuilder_ == null) {
                // Bit 0x10 means the builder owns a mutable ArrayList. Wrapping that list and
                // clearing the bit makes the builder's next edit copy first, because the list is
                // now shared with the result. For example: add A, buildPartial gives m1 = [A], add
                // B, and the builder holds [A, B] while m1 still holds [A].
                if (((bitField0_ & 0x00000010) == 0x00000010)) {
                    okeyPairs_ = Collections.unmodifiableList(okeyPairs_);
                    bitField0_ = (bitField0_ & ~0x00000010);
                }
                result.okeyPairs_ = okeyPairs_;
            } else {
                result.okeyPairs_ = okeyPairsBuilder_.build();
            }
            if (dialogKeysBuilder_ == null) {
                // Uses the same hand-over and copy-on-next-edit rule as okeyPairs_, with bit 0x20.
                if (((bitField0_ & 0x00000020) == 0x00000020)) {
                    dialogKeys_ = Collections.unmodifiableList(dialogKeys_);
                    bitField0_ = (bitField0_ & ~0x00000020);
                }
                result.dialogKeys_ = dialogKeys_;
            } else {
                result.dialogKeys_ = dialogKeysBuilder_.build();
            }
            if (reservedKeyBundlesBuilder_ == null) {
                result.reservedKeyBundles_ = reservedKeyBundles_;
            } else {
                result.reservedKeyBundles_ = reservedKeyBundlesBuilder_.build();
            }
            if (secureKeysBuilder_ == null) {
                // Uses the same hand-over rule as okeyPairs_, with bit 0x80.
                if (((bitField0_ & 0x00000080) == 0x00000080)) {
                    secureKeys_ = Collections.unmodifiableList(secureKeys_);
                    bitField0_ = (bitField0_ & ~0x00000080);
                }
                result.secureKeys_ = secureKeys_;
            } else {
                result.secureKeys_ = secureKeysBuilder_.build();
            }
            // The message never uses the builder's ownership bits, so they are reset there.
            result.bitField0_ = 0;
            // Marks the builder as clean, so the next change notifies any parent again.
            onBuilt();
            return result;
        }

        /**
         * Delegates to the superclass and narrows the return type to this Builder, so calls can be
         * chained.
         */
        @Override
        public Builder clone() {
            return super.clone();
        }

        /**
         * Sets a field by descriptor. The accessor table from internalGetFieldAccessorTable routes
         * the call to the matching typed setter.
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
         * Takes the typed field-by-field merge when the other message is a DeviceSecrets and the
         * generic descriptor-based merge otherwise.
         */
        @Override
        public Builder mergeFrom(Message other) {
            if (other instanceof DeviceSecrets) {
                return mergeFrom((DeviceSecrets) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Merging the default instance changes nothing and returns at once. Otherwise non-zero
         * ints overwrite, present messages are merged, lists are appended after the existing
         * elements, and unknown fields are combined.
         */
        public Builder mergeFrom(DeviceSecrets other) {
            if (other == DeviceSecrets.getDefaultInstance()) return this;
            // A zero in the other message counts as unset, so merging cannot reset a non-zero
            // userId or deviceId to 0.
            if (other.getUserId() != 0) {
                setUserId(other.getUserId());
            }
            if (other.getDeviceId() != 0) {
                setDeviceId(other.getDeviceId());
            }
            // Merged rather than replaced: fields set in the other Key override, and those unset
            // in it keep the current values.
            if (other.hasIkeyPair()) {
                mergeIkeyPair(other.getIkeyPair());
            }
            if (other.hasSkeyPair()) {
                mergeSkeyPair(other.getSkeyPair());
            }
            // Plain-list mode, used when no repeated field builder exists.
            if (okeyPairsBuilder_ == null) {
                if (!other.okeyPairs_.isEmpty()) {
                    // When this list is empty, the other message's unmodifiable list is adopted
                    // without copying. Clearing bit 0x10 makes any later edit copy it first.
                    if (okeyPairs_.isEmpty()) {
                        okeyPairs_ = other.okeyPairs_;
                        bitField0_ = (bitField0_ & ~0x00000010);
                    } else {
                        // Otherwise the list is made mutable and the other elements are appended,
                        // giving this builder's elements followed by the other's.
                        ensureOkeyPairsIsMutable();
                        okeyPairs_.addAll(other.okeyPairs_);
                    }
                    onChanged();
                }
            } else {
                if (!other.okeyPairs_.isEmpty()) {
                    // An empty field builder is discarded and the other list is adopted directly.
                    // A builder is then recreated only when the static flag demands it, otherwise
                    // the field returns to plain-list mode.
                    if (okeyPairsBuilder_.isEmpty()) {
                        okeyPairsBuilder_.dispose();
                        okeyPairsBuilder_ = null;
                        okeyPairs_ = other.okeyPairs_;
                        bitField0_ = (bitField0_ & ~0x00000010);
                        okeyPairsBuilder_ =
                                GeneratedMessageV3.alwaysUseFieldBuilders ?
                                        getOkeyPairsFieldBuilder() : null;
                    } else {
                        // A non-empty field builder appends the other elements after its own.
                        okeyPairsBuilder_.addAllMessages(other.okeyPairs_);
                    }
                }
            }
            // Applies the same adopt-or-append rules to dialogKeys_, with bit 0x20.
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
            // Merges the bundles in the same way as the two Key fields.
            if (other.hasReservedKeyBundles()) {
                mergeReservedKeyBundles(other.getReservedKeyBundles());
            }
            // Applies the same adopt-or-append rules to secureKeys_, with bit 0x80.
            if (secureKeysBuilder_ == null) {
                if (!other.secureKeys_.isEmpty()) {
                    if (secureKeys_.isEmpty()) {
                        secureKeys_ = other.secureKeys_;
                        bitField0_ = (bitField0_ & ~0x00000080);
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
                        bitField0_ = (bitField0_ & ~0x00000080);
                        secureKeysBuilder_ =
                                GeneratedMessageV3.alwaysUseFieldBuilders ?
                                        getSecureKeysFieldBuilder() : null;
                    } else {
                        secureKeysBuilder_.addAllMessages(other.secureKeys_);
                    }
                }
            }
            this.mergeUnknownFields(other.unknownFields);
            // onChanged is called once at the end even when the other message contributed nothing.
            onChanged();
            return this;
        }

        /**
         * No field is required, so a builder in any state can be built.
         */
        @Override
        public final boolean isInitialized() {
            return true;
        }

        /**
         * Parses a whole message and then merges it. If parsing fails, the finally block still
         * merges the partial message before the error is rethrown, so fields read before the
         * failure remain in this builder. unwrapIOException restores an underlying IOException
         * when there was one.
         */
        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            DeviceSecrets parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (DeviceSecrets) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Ownership bits: 0x10 for okeyPairs_, 0x20 for dialogKeys_ and 0x80 for secureKeys_. A
         * bit is set while that list is a private ArrayList this builder may change, and clear
         * while it is the shared empty list or a list shared with a message or another builder.
         */
        private int bitField0_;

        private int userId_;

        /**
         * <code>int32 user_id = 1;</code>
         *
         * @return The userId.
         */
        @Override
        public int getUserId() {
            return userId_;
        }

        /**
         * <code>int32 user_id = 1;</code>
         *
         * @param value The userId to set.
         * @return This builder for chaining.
         */
        public Builder setUserId(int value) {

            // Any int is accepted, but 0 is the same as unset: writeTo omits it and mergeFrom
            // ignores it.
            userId_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>int32 user_id = 1;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearUserId() {

            // Resets to 0, which writeTo does not write at all.
            userId_ = 0;
            onChanged();
            return this;
        }

        /**
         * Follows the same rules as userId_: 0 means unset.
         */
        private int deviceId_;

        /**
         * <code>int32 device_id = 2;</code>
         *
         * @return The deviceId.
         */
        @Override
        public int getDeviceId() {
            return deviceId_;
        }

        /**
         * <code>int32 device_id = 2;</code>
         *
         * @param value The deviceId to set.
         * @return This builder for chaining.
         */
        public Builder setDeviceId(int value) {

            deviceId_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>int32 device_id = 2;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearDeviceId() {

            deviceId_ = 0;
            onChanged();
            return this;
        }

        /**
         * At most one of the pair holds the value. Once ikeyPairBuilder_ exists, ikeyPair_ is null
         * and the field builder is the only source.
         */
        private Key ikeyPair_;
        private SingleFieldBuilderV3<
                Key, Key.Builder, KeyOrBuilder> ikeyPairBuilder_;

        /**
         * <code>.im.Key ikey_pair = 3;</code>
         *
         * @return Whether the ikeyPair field is set.
         */
        @Override
        public boolean hasIkeyPair() {
            // Reports true as soon as a field builder exists, even if nothing was set, for example
            // after getIkeyPairBuilder was called on an empty builder.
            return ikeyPairBuilder_ != null || ikeyPair_ != null;
        }

        /**
         * <code>.im.Key ikey_pair = 3;</code>
         *
         * @return The ikeyPair.
         */
        @Override
        public Key getIkeyPair() {
            // In plain mode an unset field reads as Key's default. In builder mode the field
            // builder supplies the current message.
            if (ikeyPairBuilder_ == null) {
                return ikeyPair_ == null ? Key.getDefaultInstance() : ikeyPair_;
            } else {
                return ikeyPairBuilder_.getMessage();
            }
        }

        /**
         * <code>.im.Key ikey_pair = 3;</code>
         */
        public Builder setIkeyPair(Key value) {
            // In plain mode a null value is rejected before the field is touched. In builder mode
            // the value goes to the field builder.
            if (ikeyPairBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ikeyPair_ = value;
                onChanged();
            } else {
                ikeyPairBuilder_.setMessage(value);
            }

            return this;
        }

        /**
         * <code>.im.Key ikey_pair = 3;</code>
         */
        public Builder setIkeyPair(
                Key.Builder builderForValue) {
            // builderForValue is built at once, so later edits to it do not reach this field.
            if (ikeyPairBuilder_ == null) {
                ikeyPair_ = builderForValue.build();
                onChanged();
            } else {
                ikeyPairBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * <code>.im.Key ikey_pair = 3;</code>
         */
        public Builder mergeIkeyPair(Key value) {
            // When a value is already present, its fields and those of value are combined through
            // a Key builder, with value's set fields winning. When nothing is present, value is
            // adopted as it is.
            if (ikeyPairBuilder_ == null) {
                if (ikeyPair_ != null) {
                    ikeyPair_ =
                            Key.newBuilder(ikeyPair_).mergeFrom(value).buildPartial();
                } else {
                    ikeyPair_ = value;
                }
                onChanged();
            } else {
                ikeyPairBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * <code>.im.Key ikey_pair = 3;</code>
         */
        public Builder clearIkeyPair() {
            // Both branches leave no value and no field builder, so hasIkeyPair becomes false.
            if (ikeyPairBuilder_ == null) {
                ikeyPair_ = null;
                onChanged();
            } else {
                ikeyPair_ = null;
                ikeyPairBuilder_ = null;
            }

            return this;
        }

        /**
         * <code>.im.Key ikey_pair = 3;</code>
         */
        public Key.Builder getIkeyPairBuilder() {

            // onChanged is called before the nested builder is returned, because the caller is
            // expected to edit through it. Creating the field builder also makes the field count
            // as present.
            onChanged();
            return getIkeyPairFieldBuilder().getBuilder();
        }

        /**
         * <code>.im.Key ikey_pair = 3;</code>
         */
        @Override
        public KeyOrBuilder getIkeyPairOrBuilder() {
            // Returns a live view from the field builder when one exists, and otherwise the plain
            // value or the default.
            if (ikeyPairBuilder_ != null) {
                return ikeyPairBuilder_.getMessageOrBuilder();
            } else {
                return ikeyPair_ == null ?
                        Key.getDefaultInstance() : ikeyPair_;
            }
        }

        /**
         * <code>.im.Key ikey_pair = 3;</code>
         */
        private SingleFieldBuilderV3<
                Key, Key.Builder, KeyOrBuilder>
        getIkeyPairFieldBuilder() {
            // Created on first use and seeded with the current value, or with the default when
            // unset. The plain value is then nulled so that it cannot drift from the field
            // builder.
            if (ikeyPairBuilder_ == null) {
                ikeyPairBuilder_ = new SingleFieldBuilderV3<
                        Key, Key.Builder, KeyOrBuilder>(
                        getIkeyPair(),
                        getParentForChildren(),
                        isClean());
                ikeyPair_ = null;
            }
            return ikeyPairBuilder_;
        }

        /**
         * Holds field 4 under the same one-holder rule as ikeyPair_ and ikeyPairBuilder_.
         */
        private Key skeyPair_;
        private SingleFieldBuilderV3<
                Key, Key.Builder, KeyOrBuilder> skeyPairBuilder_;

        /**
         * <code>.im.Key skey_pair = 4;</code>
         *
         * @return Whether the skeyPair field is set.
         */
        @Override
        public boolean hasSkeyPair() {
            // True once a field builder exists, even without a value, as for field 3.
            return skeyPairBuilder_ != null || skeyPair_ != null;
        }

        /**
         * <code>.im.Key skey_pair = 4;</code>
         *
         * @return The skeyPair.
         */
        @Override
        public Key getSkeyPair() {
            if (skeyPairBuilder_ == null) {
                return skeyPair_ == null ? Key.getDefaultInstance() : skeyPair_;
            } else {
                return skeyPairBuilder_.getMessage();
            }
        }

        /**
         * <code>.im.Key skey_pair = 4;</code>
         */
        public Builder setSkeyPair(Key value) {
            // A null value is rejected in plain mode, as in setIkeyPair.
            if (skeyPairBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                skeyPair_ = value;
                onChanged();
            } else {
                skeyPairBuilder_.setMessage(value);
            }

            return this;
        }

        /**
         * <code>.im.Key skey_pair = 4;</code>
         */
        public Builder setSkeyPair(
                Key.Builder builderForValue) {
            if (skeyPairBuilder_ == null) {
                skeyPair_ = builderForValue.build();
                onChanged();
            } else {
                skeyPairBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * <code>.im.Key skey_pair = 4;</code>
         */
        public Builder mergeSkeyPair(Key value) {
            // Combines with an existing value or adopts value when none is present, as
            // mergeIkeyPair does.
            if (skeyPairBuilder_ == null) {
                if (skeyPair_ != null) {
                    skeyPair_ =
                            Key.newBuilder(skeyPair_).mergeFrom(value).buildPartial();
                } else {
                    skeyPair_ = value;
                }
                onChanged();
            } else {
                skeyPairBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * <code>.im.Key skey_pair = 4;</code>
         */
        public Builder clearSkeyPair() {
            // Leaves neither a value nor a field builder, so hasSkeyPair becomes false.
            if (skeyPairBuilder_ == null) {
                skeyPair_ = null;
                onChanged();
            } else {
                skeyPair_ = null;
                skeyPairBuilder_ = null;
            }

            return this;
        }

        /**
         * <code>.im.Key skey_pair = 4;</code>
         */
        public Key.Builder getSkeyPairBuilder() {

            // Handing out the nested builder marks the field as present and notifies listeners
            // first.
            onChanged();
            return getSkeyPairFieldBuilder().getBuilder();
        }

        /**
         * <code>.im.Key skey_pair = 4;</code>
         */
        @Override
        public KeyOrBuilder getSkeyPairOrBuilder() {
            if (skeyPairBuilder_ != null) {
                return skeyPairBuilder_.getMessageOrBuilder();
            } else {
                return skeyPair_ == null ?
                        Key.getDefaultInstance() : skeyPair_;
            }
        }

        /**
         * <code>.im.Key skey_pair = 4;</code>
         */
        private SingleFieldBuilderV3<
                Key, Key.Builder, KeyOrBuilder>
        getSkeyPairFieldBuilder() {
            // Created on first use and seeded with the current value, after which the plain value
            // is nulled.
            if (skeyPairBuilder_ == null) {
                skeyPairBuilder_ = new SingleFieldBuilderV3<
                        Key, Key.Builder, KeyOrBuilder>(
                        getSkeyPair(),
                        getParentForChildren(),
                        isClean());
                skeyPair_ = null;
            }
            return skeyPairBuilder_;
        }

        /**
         * Starts as the shared immutable empty list with bit 0x10 clear, so the first edit must
         * copy it.
         */
        private List<Key> okeyPairs_ =
                Collections.emptyList();

        /**
         * Copy on first write: an unowned list, whether the shared empty list or one adopted from
         * a message, is copied into a new ArrayList before any change. Setting the bit afterwards
         * means later edits skip the copy.
         */
        private void ensureOkeyPairsIsMutable() {
            if (!((bitField0_ & 0x00000010) == 0x00000010)) {
                okeyPairs_ = new ArrayList<Key>(okeyPairs_);
                bitField0_ |= 0x00000010;
            }
        }

        /**
         * When non-null, this field builder holds the list and okeyPairs_ is null.
         */
        private RepeatedFieldBuilderV3<
                Key, Key.Builder, KeyOrBuilder> okeyPairsBuilder_;

        /**
         * <code>repeated .im.Key okey_pairs = 5;</code>
         */
        @Override
        public List<Key> getOkeyPairsList() {
            // Returns an unmodifiable view, so callers cannot change the builder's list without
            // going through ensureOkeyPairsIsMutable.
            if (okeyPairsBuilder_ == null) {
                return Collections.unmodifiableList(okeyPairs_);
            } else {
                return okeyPairsBuilder_.getMessageList();
            }
        }

        /**
         * <code>repeated .im.Key okey_pairs = 5;</code>
         */
        @Override
        public int getOkeyPairsCount() {
            if (okeyPairsBuilder_ == null) {
                return okeyPairs_.size();
            } else {
                return okeyPairsBuilder_.getCount();
            }
        }

        /**
         * <code>repeated .im.Key okey_pairs = 5;</code>
         */
        @Override
        public Key getOkeyPairs(int index) {
            if (okeyPairsBuilder_ == null) {
                return okeyPairs_.get(index);
            } else {
                return okeyPairsBuilder_.getMessage(index);
            }
        }

        /**
         * <code>repeated .im.Key okey_pairs = 5;</code>
         */
        public Builder setOkeyPairs(
                int index, Key value) {
            // Replaces the element at index. An index outside the current size throws from
            // List.set.
            if (okeyPairsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureOkeyPairsIsMutable();
                okeyPairs_.set(index, value);
                onChanged();
            } else {
                okeyPairsBuilder_.setMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .im.Key okey_pairs = 5;</code>
         */
        public Builder setOkeyPairs(
                int index, Key.Builder builderForValue) {
            // builderForValue is built immediately, so later edits to it do not change the stored
            // element.
            if (okeyPairsBuilder_ == null) {
                ensureOkeyPairsIsMutable();
                okeyPairs_.set(index, builderForValue.build());
                onChanged();
            } else {
                okeyPairsBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .im.Key okey_pairs = 5;</code>
         */
        public Builder addOkeyPairs(Key value) {
            // Appends at the end. A null value is rejected in plain mode before the list is
            // copied.
            if (okeyPairsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureOkeyPairsIsMutable();
                okeyPairs_.add(value);
                onChanged();
            } else {
                okeyPairsBuilder_.addMessage(value);
            }
            return this;
        }

        /**
         * <code>repeated .im.Key okey_pairs = 5;</code>
         */
        public Builder addOkeyPairs(
                int index, Key value) {
            // Inserts at index and shifts later elements right. The index may equal the size,
            // which appends.
            if (okeyPairsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureOkeyPairsIsMutable();
                okeyPairs_.add(index, value);
                onChanged();
            } else {
                okeyPairsBuilder_.addMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .im.Key okey_pairs = 5;</code>
         */
        public Builder addOkeyPairs(
                Key.Builder builderForValue) {
            if (okeyPairsBuilder_ == null) {
                ensureOkeyPairsIsMutable();
                okeyPairs_.add(builderForValue.build());
                onChanged();
            } else {
                okeyPairsBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .im.Key okey_pairs = 5;</code>
         */
        public Builder addOkeyPairs(
                int index, Key.Builder builderForValue) {
            if (okeyPairsBuilder_ == null) {
                ensureOkeyPairsIsMutable();
                okeyPairs_.add(index, builderForValue.build());
                onChanged();
            } else {
                okeyPairsBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .im.Key okey_pairs = 5;</code>
         */
        public Builder addAllOkeyPairs(
                Iterable<? extends Key> values) {
            // Appends each element of values in iteration order after the existing ones.
            if (okeyPairsBuilder_ == null) {
                ensureOkeyPairsIsMutable();
                AbstractMessageLite.Builder.addAll(
                        values, okeyPairs_);
                onChanged();
            } else {
                okeyPairsBuilder_.addAllMessages(values);
            }
            return this;
        }

        /**
         * <code>repeated .im.Key okey_pairs = 5;</code>
         */
        public Builder clearOkeyPairs() {
            // Goes back to the shared empty list and clears the bit, rather than emptying the
            // owned list in place.
            if (okeyPairsBuilder_ == null) {
                okeyPairs_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000010);
                onChanged();
            } else {
                okeyPairsBuilder_.clear();
            }
            return this;
        }

        /**
         * <code>repeated .im.Key okey_pairs = 5;</code>
         */
        public Builder removeOkeyPairs(int index) {
            // Removes the element at index and shifts later elements left.
            if (okeyPairsBuilder_ == null) {
                ensureOkeyPairsIsMutable();
                okeyPairs_.remove(index);
                onChanged();
            } else {
                okeyPairsBuilder_.remove(index);
            }
            return this;
        }

        /**
         * <code>repeated .im.Key okey_pairs = 5;</code>
         */
        public Key.Builder getOkeyPairsBuilder(
                int index) {
            // Asking for an element builder switches the field to builder mode for the rest of
            // this builder's life.
            return getOkeyPairsFieldBuilder().getBuilder(index);
        }

        /**
         * <code>repeated .im.Key okey_pairs = 5;</code>
         */
        @Override
        public KeyOrBuilder getOkeyPairsOrBuilder(
                int index) {
            if (okeyPairsBuilder_ == null) {
                return okeyPairs_.get(index);
            } else {
                return okeyPairsBuilder_.getMessageOrBuilder(index);
            }
        }

        /**
         * <code>repeated .im.Key okey_pairs = 5;</code>
         */
        @Override
        public List<? extends KeyOrBuilder>
        getOkeyPairsOrBuilderList() {
            if (okeyPairsBuilder_ != null) {
                return okeyPairsBuilder_.getMessageOrBuilderList();
            } else {
                return Collections.unmodifiableList(okeyPairs_);
            }
        }

        /**
         * <code>repeated .im.Key okey_pairs = 5;</code>
         */
        public Key.Builder addOkeyPairsBuilder() {
            // Appends a default Key and returns its builder for editing in place.
            return getOkeyPairsFieldBuilder().addBuilder(
                    Key.getDefaultInstance());
        }

        /**
         * <code>repeated .im.Key okey_pairs = 5;</code>
         */
        public Key.Builder addOkeyPairsBuilder(
                int index) {
            return getOkeyPairsFieldBuilder().addBuilder(
                    index, Key.getDefaultInstance());
        }

        /**
         * <code>repeated .im.Key okey_pairs = 5;</code>
         */
        public List<Key.Builder>
        getOkeyPairsBuilderList() {
            return getOkeyPairsFieldBuilder().getBuilderList();
        }

        private RepeatedFieldBuilderV3<
                Key, Key.Builder, KeyOrBuilder>
        getOkeyPairsFieldBuilder() {
            // The field builder receives the current list along with the 0x10 ownership flag,
            // which tells it whether it may change that list or must copy it first. okeyPairs_ is
            // then nulled.
            if (okeyPairsBuilder_ == null) {
                okeyPairsBuilder_ = new RepeatedFieldBuilderV3<
                        Key, Key.Builder, KeyOrBuilder>(
                        okeyPairs_,
                        ((bitField0_ & 0x00000010) == 0x00000010),
                        getParentForChildren(),
                        isClean());
                okeyPairs_ = null;
            }
            return okeyPairsBuilder_;
        }

        /**
         * Follows the same copy-on-first-write scheme as okeyPairs_, using bit 0x20.
         */
        private List<DialogKey> dialogKeys_ =
                Collections.emptyList();

        /**
         * Copies the shared or adopted list into an owned ArrayList before the first change.
         */
        private void ensureDialogKeysIsMutable() {
            if (!((bitField0_ & 0x00000020) == 0x00000020)) {
                dialogKeys_ = new ArrayList<DialogKey>(dialogKeys_);
                bitField0_ |= 0x00000020;
            }
        }

        /**
         * When non-null, this field builder holds the list and dialogKeys_ is null.
         */
        private RepeatedFieldBuilderV3<
                DialogKey, DialogKey.Builder, DialogKeyOrBuilder> dialogKeysBuilder_;

        /**
         * <code>repeated .im.DialogKey dialog_keys = 7;</code>
         */
        @Override
        public List<DialogKey> getDialogKeysList() {
            // Returns an unmodifiable view so that every change goes through the ownership check.
            if (dialogKeysBuilder_ == null) {
                return Collections.unmodifiableList(dialogKeys_);
            } else {
                return dialogKeysBuilder_.getMessageList();
            }
        }

        /**
         * <code>repeated .im.DialogKey dialog_keys = 7;</code>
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
         * <code>repeated .im.DialogKey dialog_keys = 7;</code>
         */
        @Override
        public DialogKey getDialogKeys(int index) {
            if (dialogKeysBuilder_ == null) {
                return dialogKeys_.get(index);
            } else {
                return dialogKeysBuilder_.getMessage(index);
            }
        }

        /**
         * <code>repeated .im.DialogKey dialog_keys = 7;</code>
         */
        public Builder setDialogKeys(
                int index, DialogKey value) {
            // A null value is rejected before the list is copied. An index outside the current
            // size throws from List.set.
            if (dialogKeysBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDialogKeysIsMutable();
                dialogKeys_.set(index, value);
                onChanged();
            } else {
                dialogKeysBuilder_.setMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .im.DialogKey dialog_keys = 7;</code>
         */
        public Builder setDialogKeys(
                int index, DialogKey.Builder builderForValue) {
            if (dialogKeysBuilder_ == null) {
                ensureDialogKeysIsMutable();
                dialogKeys_.set(index, builderForValue.build());
                onChanged();
            } else {
                dialogKeysBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .im.DialogKey dialog_keys = 7;</code>
         */
        public Builder addDialogKeys(DialogKey value) {
            // Appends a DialogKey. In plain mode a null value is rejected first.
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
         * <code>repeated .im.DialogKey dialog_keys = 7;</code>
         */
        public Builder addDialogKeys(
                int index, DialogKey value) {
            if (dialogKeysBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDialogKeysIsMutable();
                dialogKeys_.add(index, value);
                onChanged();
            } else {
                dialogKeysBuilder_.addMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .im.DialogKey dialog_keys = 7;</code>
         */
        public Builder addDialogKeys(
                DialogKey.Builder builderForValue) {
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
         * <code>repeated .im.DialogKey dialog_keys = 7;</code>
         */
        public Builder addDialogKeys(
                int index, DialogKey.Builder builderForValue) {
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
         * <code>repeated .im.DialogKey dialog_keys = 7;</code>
         */
        public Builder addAllDialogKeys(
                Iterable<? extends DialogKey> values) {
            // Appends each element of values in iteration order.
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
         * <code>repeated .im.DialogKey dialog_keys = 7;</code>
         */
        public Builder clearDialogKeys() {
            // Goes back to the shared empty list and clears bit 0x20.
            if (dialogKeysBuilder_ == null) {
                dialogKeys_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000020);
                onChanged();
            } else {
                dialogKeysBuilder_.clear();
            }
            return this;
        }

        /**
         * <code>repeated .im.DialogKey dialog_keys = 7;</code>
         */
        public Builder removeDialogKeys(int index) {
            // Removes the element at index and shifts later elements left.
            if (dialogKeysBuilder_ == null) {
                ensureDialogKeysIsMutable();
                dialogKeys_.remove(index);
                onChanged();
            } else {
                dialogKeysBuilder_.remove(index);
            }
            return this;
        }

        /**
         * <code>repeated .im.DialogKey dialog_keys = 7;</code>
         */
        public DialogKey.Builder getDialogKeysBuilder(
                int index) {
            // Switches dialog_keys to builder mode and returns the element builder at index.
            return getDialogKeysFieldBuilder().getBuilder(index);
        }

        /**
         * <code>repeated .im.DialogKey dialog_keys = 7;</code>
         */
        @Override
        public DialogKeyOrBuilder getDialogKeysOrBuilder(
                int index) {
            if (dialogKeysBuilder_ == null) {
                return dialogKeys_.get(index);
            } else {
                return dialogKeysBuilder_.getMessageOrBuilder(index);
            }
        }

        /**
         * <code>repeated .im.DialogKey dialog_keys = 7;</code>
         */
        @Override
        public List<? extends DialogKeyOrBuilder>
        getDialogKeysOrBuilderList() {
            if (dialogKeysBuilder_ != null) {
                return dialogKeysBuilder_.getMessageOrBuilderList();
            } else {
                return Collections.unmodifiableList(dialogKeys_);
            }
        }

        /**
         * <code>repeated .im.DialogKey dialog_keys = 7;</code>
         */
        public DialogKey.Builder addDialogKeysBuilder() {
            // Appends a default DialogKey and returns its builder.
            return getDialogKeysFieldBuilder().addBuilder(
                    DialogKey.getDefaultInstance());
        }

        /**
         * <code>repeated .im.DialogKey dialog_keys = 7;</code>
         */
        public DialogKey.Builder addDialogKeysBuilder(
                int index) {
            return getDialogKeysFieldBuilder().addBuilder(
                    index, DialogKey.getDefaultInstance());
        }

        /**
         * <code>repeated .im.DialogKey dialog_keys = 7;</code>
         */
        public List<DialogKey.Builder>
        getDialogKeysBuilderList() {
            return getDialogKeysFieldBuilder().getBuilderList();
        }

        private RepeatedFieldBuilderV3<
                DialogKey, DialogKey.Builder, DialogKeyOrBuilder>
        getDialogKeysFieldBuilder() {
            // The field builder receives the list along with the 0x20 ownership flag, after which
            // the plain list is nulled.
            if (dialogKeysBuilder_ == null) {
                dialogKeysBuilder_ = new RepeatedFieldBuilderV3<
                        DialogKey, DialogKey.Builder, DialogKeyOrBuilder>(
                        dialogKeys_,
                        ((bitField0_ & 0x00000020) == 0x00000020),
                        getParentForChildren(),
                        isClean());
                dialogKeys_ = null;
            }
            return dialogKeysBuilder_;
        }

        /**
         * Holds field 8 under the same one-holder rule as ikeyPair_ and ikeyPairBuilder_.
         */
        private ReservedKeyBundles reservedKeyBundles_;
        private SingleFieldBuilderV3<
                ReservedKeyBundles, ReservedKeyBundles.Builder, ReservedKeyBundlesOrBuilder> reservedKeyBundlesBuilder_;

        /**
         * <code>.im.ReservedKeyBundles reserved_key_bundles = 8;</code>
         *
         * @return Whether the reservedKeyBundles field is set.
         */
        @Override
        public boolean hasReservedKeyBundles() {
            // True once a field builder exists, even without a value.
            return reservedKeyBundlesBuilder_ != null || reservedKeyBundles_ != null;
        }

        /**
         * <code>.im.ReservedKeyBundles reserved_key_bundles = 8;</code>
         *
         * @return The reservedKeyBundles.
         */
        @Override
        public ReservedKeyBundles getReservedKeyBundles() {
            if (reservedKeyBundlesBuilder_ == null) {
                return reservedKeyBundles_ == null ? ReservedKeyBundles.getDefaultInstance() : reservedKeyBundles_;
            } else {
                return reservedKeyBundlesBuilder_.getMessage();
            }
        }

        /**
         * <code>.im.ReservedKeyBundles reserved_key_bundles = 8;</code>
         */
        public Builder setReservedKeyBundles(ReservedKeyBundles value) {
            // A null value is rejected in plain mode before the field is changed.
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
         * <code>.im.ReservedKeyBundles reserved_key_bundles = 8;</code>
         */
        public Builder setReservedKeyBundles(
                ReservedKeyBundles.Builder builderForValue) {
            if (reservedKeyBundlesBuilder_ == null) {
                reservedKeyBundles_ = builderForValue.build();
                onChanged();
            } else {
                reservedKeyBundlesBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * <code>.im.ReservedKeyBundles reserved_key_bundles = 8;</code>
         */
        public Builder mergeReservedKeyBundles(ReservedKeyBundles value) {
            // Combines with the existing bundles through a ReservedKeyBundles builder, or adopts
            // value when the field is unset.
            if (reservedKeyBundlesBuilder_ == null) {
                if (reservedKeyBundles_ != null) {
                    reservedKeyBundles_ =
                            ReservedKeyBundles.newBuilder(reservedKeyBundles_).mergeFrom(value).buildPartial();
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
         * <code>.im.ReservedKeyBundles reserved_key_bundles = 8;</code>
         */
        public Builder clearReservedKeyBundles() {
            // Leaves neither a value nor a field builder, so hasReservedKeyBundles becomes false.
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
         * <code>.im.ReservedKeyBundles reserved_key_bundles = 8;</code>
         */
        public ReservedKeyBundles.Builder getReservedKeyBundlesBuilder() {

            // Notifies listeners first and then returns the nested builder, which marks the field
            // as present.
            onChanged();
            return getReservedKeyBundlesFieldBuilder().getBuilder();
        }

        /**
         * <code>.im.ReservedKeyBundles reserved_key_bundles = 8;</code>
         */
        @Override
        public ReservedKeyBundlesOrBuilder getReservedKeyBundlesOrBuilder() {
            if (reservedKeyBundlesBuilder_ != null) {
                return reservedKeyBundlesBuilder_.getMessageOrBuilder();
            } else {
                return reservedKeyBundles_ == null ?
                        ReservedKeyBundles.getDefaultInstance() : reservedKeyBundles_;
            }
        }

        /**
         * <code>.im.ReservedKeyBundles reserved_key_bundles = 8;</code>
         */
        private SingleFieldBuilderV3<
                ReservedKeyBundles, ReservedKeyBundles.Builder, ReservedKeyBundlesOrBuilder>
        getReservedKeyBundlesFieldBuilder() {
            // Created on first use and seeded with the current or default value, after which the
            // plain value is nulled.
            if (reservedKeyBundlesBuilder_ == null) {
                reservedKeyBundlesBuilder_ = new SingleFieldBuilderV3<
                        ReservedKeyBundles, ReservedKeyBundles.Builder, ReservedKeyBundlesOrBuilder>(
                        getReservedKeyBundles(),
                        getParentForChildren(),
                        isClean());
                reservedKeyBundles_ = null;
            }
            return reservedKeyBundlesBuilder_;
        }

        /**
         * Follows the same copy-on-first-write scheme as okeyPairs_, using bit 0x80.
         */
        private List<SecureKey> secureKeys_ =
                Collections.emptyList();

        /**
         * Copies the shared or adopted list into an owned ArrayList before the first change.
         */
        private void ensureSecureKeysIsMutable() {
            if (!((bitField0_ & 0x00000080) == 0x00000080)) {
                secureKeys_ = new ArrayList<SecureKey>(secureKeys_);
                bitField0_ |= 0x00000080;
            }
        }

        /**
         * When non-null, this field builder holds the list and secureKeys_ is null.
         */
        private RepeatedFieldBuilderV3<
                SecureKey, SecureKey.Builder, SecureKeyOrBuilder> secureKeysBuilder_;

        /**
         * <code>repeated .im.SecureKey secure_keys = 9;</code>
         */
        @Override
        public List<SecureKey> getSecureKeysList() {
            // Returns an unmodifiable view so that every change goes through the ownership check.
            if (secureKeysBuilder_ == null) {
                return Collections.unmodifiableList(secureKeys_);
            } else {
                return secureKeysBuilder_.getMessageList();
            }
        }

        /**
         * <code>repeated .im.SecureKey secure_keys = 9;</code>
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
         * <code>repeated .im.SecureKey secure_keys = 9;</code>
         */
        @Override
        public SecureKey getSecureKeys(int index) {
            if (secureKeysBuilder_ == null) {
                return secureKeys_.get(index);
            } else {
                return secureKeysBuilder_.getMessage(index);
            }
        }

        /**
         * <code>repeated .im.SecureKey secure_keys = 9;</code>
         */
        public Builder setSecureKeys(
                int index, SecureKey value) {
            // A null value is rejected before the list is copied. An index outside the current
            // size throws from List.set.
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
         * <code>repeated .im.SecureKey secure_keys = 9;</code>
         */
        public Builder setSecureKeys(
                int index, SecureKey.Builder builderForValue) {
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
         * <code>repeated .im.SecureKey secure_keys = 9;</code>
         */
        public Builder addSecureKeys(SecureKey value) {
            // Appends a SecureKey. In plain mode a null value is rejected first.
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
         * <code>repeated .im.SecureKey secure_keys = 9;</code>
         */
        public Builder addSecureKeys(
                int index, SecureKey value) {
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
         * <code>repeated .im.SecureKey secure_keys = 9;</code>
         */
        public Builder addSecureKeys(
                SecureKey.Builder builderForValue) {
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
         * <code>repeated .im.SecureKey secure_keys = 9;</code>
         */
        public Builder addSecureKeys(
                int index, SecureKey.Builder builderForValue) {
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
         * <code>repeated .im.SecureKey secure_keys = 9;</code>
         */
        public Builder addAllSecureKeys(
                Iterable<? extends SecureKey> values) {
            // Appends each element of values in iteration order.
            if (secureKeysBuilder_ == null) {
                ensureSecureKeysIsMutable();
                AbstractMessageLite.Builder.addAll(
                        values, secureKeys_);
                onChanged();
            } else {
                secureKeysBuilder_.addAllMessages(values);
            }
            return this;
        }

        /**
         * <code>repeated .im.SecureKey secure_keys = 9;</code>
         */
        public Builder clearSecureKeys() {
            // Goes back to the shared empty list and clears bit 0x80.
            if (secureKeysBuilder_ == null) {
                secureKeys_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000080);
                onChanged();
            } else {
                secureKeysBuilder_.clear();
            }
            return this;
        }

        /**
         * <code>repeated .im.SecureKey secure_keys = 9;</code>
         */
        public Builder removeSecureKeys(int index) {
            // Removes the element at index and shifts later elements left.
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
         * <code>repeated .im.SecureKey secure_keys = 9;</code>
         */
        public SecureKey.Builder getSecureKeysBuilder(
                int index) {
            // Switches secure_keys to builder mode and returns the element builder at index.
            return getSecureKeysFieldBuilder().getBuilder(index);
        }

        /**
         * <code>repeated .im.SecureKey secure_keys = 9;</code>
         */
        @Override
        public SecureKeyOrBuilder getSecureKeysOrBuilder(
                int index) {
            if (secureKeysBuilder_ == null) {
                return secureKeys_.get(index);
            } else {
                return secureKeysBuilder_.getMessageOrBuilder(index);
            }
        }

        /**
         * <code>repeated .im.SecureKey secure_keys = 9;</code>
         */
        @Override
        public List<? extends SecureKeyOrBuilder>
        getSecureKeysOrBuilderList() {
            if (secureKeysBuilder_ != null) {
                return secureKeysBuilder_.getMessageOrBuilderList();
            } else {
                return Collections.unmodifiableList(secureKeys_);
            }
        }

        /**
         * <code>repeated .im.SecureKey secure_keys = 9;</code>
         */
        public SecureKey.Builder addSecureKeysBuilder() {
            // Appends a default SecureKey and returns its builder.
            return getSecureKeysFieldBuilder().addBuilder(
                    SecureKey.getDefaultInstance());
        }

        /**
         * <code>repeated .im.SecureKey secure_keys = 9;</code>
         */
        public SecureKey.Builder addSecureKeysBuilder(
                int index) {
            return getSecureKeysFieldBuilder().addBuilder(
                    index, SecureKey.getDefaultInstance());
        }

        /**
         * <code>repeated .im.SecureKey secure_keys = 9;</code>
         */
        public List<SecureKey.Builder>
        getSecureKeysBuilderList() {
            return getSecureKeysFieldBuilder().getBuilderList();
        }

        private RepeatedFieldBuilderV3<
                SecureKey, SecureKey.Builder, SecureKeyOrBuilder>
        getSecureKeysFieldBuilder() {
            // The field builder receives the list along with the 0x80 ownership flag, after which
            // the plain list is nulled.
            if (secureKeysBuilder_ == null) {
                secureKeysBuilder_ = new RepeatedFieldBuilderV3<
                        SecureKey, SecureKey.Builder, SecureKeyOrBuilder>(
                        secureKeys_,
                        ((bitField0_ & 0x00000080) == 0x00000080),
                        getParentForChildren(),
                        isClean());
                secureKeys_ = null;
            }
            return secureKeysBuilder_;
        }

        /**
         * Replaces the unknown fields using the proto3 variant of the superclass method.
         */
        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.setUnknownFieldsProto3(unknownFields);
        }

        /**
         * Combines the given unknown fields with those already held. mergeFrom(DeviceSecrets) uses
         * this.
         */
        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
    }

    /**
     * The shared empty message: both ints are 0, all lists are empty and every message field is
     * unset. newBuilder, toBuilder and mergeFrom compare against it by identity.
     */
    private static final DeviceSecrets DEFAULT_INSTANCE;

    static {
        // Uses the no-argument constructor, so every getter on the default instance returns zero,
        // an empty list or a nested default.
        DEFAULT_INSTANCE = new DeviceSecrets();
    }

    public static DeviceSecrets getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * The single parser behind every parseFrom overload. parsePartialFrom runs the stream
     * constructor, and the parse methods inherited from AbstractParser add an initialization
     * check, which always passes for this message.
     */
    private static final Parser<DeviceSecrets>
            PARSER = new AbstractParser<DeviceSecrets>() {
        @Override
        public DeviceSecrets parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new DeviceSecrets(input, extensionRegistry);
        }
    };

    /**
     * Exposes the same parser to code that reads DeviceSecrets values nested in other messages.
     */
    public static Parser<DeviceSecrets> parser() {
        return PARSER;
    }

    @Override
    public Parser<DeviceSecrets> getParserForType() {
        return PARSER;
    }

    /**
     * Returns the shared empty message, as getDefaultInstance does.
     */
    @Override
    public DeviceSecrets getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
