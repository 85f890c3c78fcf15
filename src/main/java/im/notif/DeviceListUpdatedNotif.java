/*
 * Immutable protocol-buffer message holding three ordered lists of im.Device records and one
 * delete-timer enum stored as a raw number, paired with a mutable Builder that assembles it. Bytes
 * enter through the static parseFrom and parseDelimitedFrom overloads, which all reach PARSER and
 * the private stream constructor; that constructor decodes tags into fresh lists and then freezes
 * them as read-only. writeTo and getSerializedSize walk the same four fields in field-number
 * order, and both must skip exactly the same cases. The Builder keeps each list either as a plain
 * list guarded by a copy-on-write bit in its bitField0_, or as a RepeatedFieldBuilderV3 once a
 * nested builder is requested, and every list accessor first checks which form is live.
 * buildPartial hands the builder's lists to the new message and clears those bits, so later
 * builder edits copy the list instead of altering a message already built.
 */
package im.notif;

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
import com.google.protobuf.UnknownFieldSet;

import im.Device;
import im.DeviceOrBuilder;
import im.GlobalEnums;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Protobuf type {@code im.notif.DeviceListUpdatedNotif}
 */
public final class DeviceListUpdatedNotif extends
        GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:im.notif.DeviceListUpdatedNotif)
        DeviceListUpdatedNotifOrBuilder {
    private static final long serialVersionUID = 0L;
    private int bitField0_;

    // Use DeviceListUpdatedNotif.newBuilder() to construct.
    private DeviceListUpdatedNotif(GeneratedMessageV3.Builder<?> builder) {
        // Used only by Builder.buildPartial, which assigns every list and enum field on the result
        // directly after this call returns; nothing here copies the builder's state.
        super(builder);
    }

    /**
     * Gives each list the shared immutable empty list and the enum the number 0; DEFAULT_INSTANCE
     * is built this way, and the stream constructor starts from these values through this().
     */
    private DeviceListUpdatedNotif() {
        devices_ = Collections.emptyList();
        sealedDevices_ = Collections.emptyList();
        deleteTimer_ = 0;
        webDevices_ = Collections.emptyList();
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        // Holds whatever the stream constructor collected for tags it did not recognise, or what a
        // Builder carried over; writeTo emits it after the known fields.
        return this.unknownFields;
    }

    /**
     * Decodes one message by reading tags until readTag returns 0 at end of input or an
     * unknown-field read reports an end-group tag; any tag may repeat, and list entries accumulate
     * in the order they arrive.
     */
    private DeviceListUpdatedNotif(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        // Rejects a null registry up front because the same registry is forwarded to every nested
        // Device parse below.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Records which lists were replaced by a private ArrayList during this parse: 0x1 for
        // field 1, 0x2 for field 2, 0x8 for field 4; the scalar field 3 needs no bit. The finally
        // block reads these bits to decide what to freeze.
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // A tag packs the field number and wire type as (number << 3) | type, so each case
                // below matches one field with one expected encoding.
                int tag = input.readTag();
                switch (tag) {
                    // Zero means the input is exhausted, so the loop ends normally.
                    case 0:
                        done = true;
                        break;
                    // Any tag not matched below, including a known field number arriving with a
                    // different wire type, is kept in unknownFields; a false return signals an
                    // end-group tag, which also stops this message's loop.
                    default: {
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    // Tag 10 is (1 << 3) | 2, field 1 as a length-delimited record. The first
                    // occurrence swaps the shared empty list for a new ArrayList and sets bit 0x1;
                    // later occurrences only append.
                    case 10: {
                        if ((mutable_bitField0_ & 0x00000001) != 0x00000001) {
                            devices_ = new ArrayList<Device>();
                            mutable_bitField0_ |= 0x00000001;
                        }
                        devices_.add(
                                input.readMessage(Device.parser(), extensionRegistry));
                        break;
                    }
                    // Tag 18 is (2 << 3) | 2, field 2 length-delimited; same lazy list creation as
                    // field 1, tracked by bit 0x2.
                    case 18: {
                        if ((mutable_bitField0_ & 0x00000002) != 0x00000002) {
                            sealedDevices_ = new ArrayList<Device>();
                            mutable_bitField0_ |= 0x00000002;
                        }
                        sealedDevices_.add(
                                input.readMessage(Device.parser(), extensionRegistry));
                        break;
                    }
                    // Tag 24 is (3 << 3) | 0, field 3 as a varint. The raw number is kept without
                    // checking it against the enum's constants, so values this build does not know
                    // survive a round trip; if the tag repeats, the last value wins.
                    case 24: {
                        int rawValue = input.readEnum();

                        deleteTimer_ = rawValue;
                        break;
                    }
                    // Tag 34 is (4 << 3) | 2, field 4 length-delimited, tracked by bit 0x8 because
                    // field 3 holds no list.
                    case 34: {
                        if ((mutable_bitField0_ & 0x00000008) != 0x00000008) {
                            webDevices_ = new ArrayList<Device>();
                            mutable_bitField0_ |= 0x00000008;
                        }
                        webDevices_.add(
                                input.readMessage(Device.parser(), extensionRegistry));
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches the partly filled message so Builder.mergeFrom can still merge the fields
            // read before the error.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Plain I/O failures are wrapped into the protocol-buffer exception type the
            // constructor declares, again carrying the partial message.
            throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike, so even a partial message only exposes
            // read-only lists; lists never touched are still the immutable empty list and need no
            // wrapping.
            if ((mutable_bitField0_ & 0x00000001) == 0x00000001) {
                devices_ = Collections.unmodifiableList(devices_);
            }
            if ((mutable_bitField0_ & 0x00000002) == 0x00000002) {
                sealedDevices_ = Collections.unmodifiableList(sealedDevices_);
            }
            if ((mutable_bitField0_ & 0x00000008) == 0x00000008) {
                webDevices_ = Collections.unmodifiableList(webDevices_);
            }
            // Unknown fields are finalised here too, so a partial message keeps the unrecognised
            // data read up to the failure.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        // The same descriptor object is returned by the Builder's getDescriptor and
        // getDescriptorForType, and hashCode folds its hash in first.
        return DescriptorTables.internal_static_im_notif_DeviceListUpdatedNotif_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        // Binds the reflective field accessors for this class and its Builder on first use; the
        // base classes use this table for descriptor-driven get and set calls.
        return DescriptorTables.internal_static_im_notif_DeviceListUpdatedNotif_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        DeviceListUpdatedNotif.class, Builder.class);
    }

    /**
     * Field numbers are also mixed into hashCode, so changing one changes every computed hash.
     */
    public static final int DEVICES_FIELD_NUMBER = 1;
    /**
     * Holds the shared empty list, a list frozen by the stream constructor, or a list handed over
     * by a Builder; getters return it as is, without copying.
     */
    private List<Device> devices_;

    /**
     * <code>repeated .im.Device devices = 1;</code>
     */
    @Override
    public List<Device> getDevicesList() {
        // Returns the stored list itself; the parse path and the builder's plain-list path both
        // store read-only lists, so callers cannot modify it through this reference.
        return devices_;
    }

    /**
     * <code>repeated .im.Device devices = 1;</code>
     */
    @Override
    public List<? extends DeviceOrBuilder>
    getDevicesOrBuilderList() {
        // Same object as getDevicesList, only typed as the read-only OrBuilder view.
        return devices_;
    }

    /**
     * <code>repeated .im.Device devices = 1;</code>
     */
    @Override
    public int getDevicesCount() {
        return devices_.size();
    }

    /**
     * <code>repeated .im.Device devices = 1;</code>
     */
    @Override
    public Device getDevices(int index) {
        // Index must lie in [0, getDevicesCount()); anything else throws IndexOutOfBoundsException
        // from the list.
        return devices_.get(index);
    }

    /**
     * <code>repeated .im.Device devices = 1;</code>
     */
    @Override
    public DeviceOrBuilder getDevicesOrBuilder(
            int index) {
        return devices_.get(index);
    }

    public static final int SEALED_DEVICES_FIELD_NUMBER = 2;
    /**
     * Same storage rules as devices_, for field 2.
     */
    private List<Device> sealedDevices_;

    /**
     * <code>repeated .im.Device sealed_devices = 2;</code>
     */
    @Override
    public List<Device> getSealedDevicesList() {
        return sealedDevices_;
    }

    /**
     * <code>repeated .im.Device sealed_devices = 2;</code>
     */
    @Override
    public List<? extends DeviceOrBuilder>
    getSealedDevicesOrBuilderList() {
        // Same list object as getSealedDevicesList, no copy is made.
        return sealedDevices_;
    }

    /**
     * <code>repeated .im.Device sealed_devices = 2;</code>
     */
    @Override
    public int getSealedDevicesCount() {
        return sealedDevices_.size();
    }

    /**
     * <code>repeated .im.Device sealed_devices = 2;</code>
     */
    @Override
    public Device getSealedDevices(int index) {
        // Throws IndexOutOfBoundsException outside [0, getSealedDevicesCount()).
        return sealedDevices_.get(index);
    }

    /**
     * <code>repeated .im.Device sealed_devices = 2;</code>
     */
    @Override
    public DeviceOrBuilder getSealedDevicesOrBuilder(
            int index) {
        return sealedDevices_.get(index);
    }

    public static final int DELETE_TIMER_FIELD_NUMBER = 3;
    /**
     * Kept as the raw enum number rather than the enum constant, so a number with no matching
     * constant is preserved and written back unchanged.
     */
    private int deleteTimer_;

    /**
     * <code>.im.DeviceDeleteTimer delete_timer = 3;</code>
     */
    @Override
    public int getDeleteTimerValue() {
        // Returns the stored number even when getDeleteTimer would report UNRECOGNIZED.
        return deleteTimer_;
    }

    /**
     * <code>.im.DeviceDeleteTimer delete_timer = 3;</code>
     */
    @Override
    public GlobalEnums.DeviceDeleteTimer getDeleteTimer() {
        // valueOf(int) yields null for a number with no constant, and that null is turned into
        // UNRECOGNIZED; the raw number remains available from getDeleteTimerValue.
        @SuppressWarnings("deprecation")
        GlobalEnums.DeviceDeleteTimer result = GlobalEnums.DeviceDeleteTimer.valueOf(deleteTimer_);
        return result == null ? GlobalEnums.DeviceDeleteTimer.UNRECOGNIZED : result;
    }

    public static final int WEB_DEVICES_FIELD_NUMBER = 4;
    /**
     * Same storage rules as devices_, for field 4.
     */
    private List<Device> webDevices_;

    /**
     * <code>repeated .im.Device web_devices = 4;</code>
     */
    @Override
    public List<Device> getWebDevicesList() {
        return webDevices_;
    }

    /**
     * <code>repeated .im.Device web_devices = 4;</code>
     */
    @Override
    public List<? extends DeviceOrBuilder>
    getWebDevicesOrBuilderList() {
        // Same list object as getWebDevicesList.
        return webDevices_;
    }

    /**
     * <code>repeated .im.Device web_devices = 4;</code>
     */
    @Override
    public int getWebDevicesCount() {
        return webDevices_.size();
    }

    /**
     * <code>repeated .im.Device web_devices = 4;</code>
     */
    @Override
    public Device getWebDevices(int index) {
        // Throws IndexOutOfBoundsException outside [0, getWebDevicesCount()).
        return webDevices_.get(index);
    }

    /**
     * <code>repeated .im.Device web_devices = 4;</code>
     */
    @Override
    public DeviceOrBuilder getWebDevicesOrBuilder(
            int index) {
        return webDevices_.get(index);
    }

    /**
     * Caches the initialization check: -1 not yet computed, 0 false, 1 true.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        // With no required fields to verify, the first call stores 1 and every call returns true.
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Each element becomes its own length-delimited record tagged with field 1; an empty list
        // writes nothing.
        for (int i = 0; i < devices_.size(); i++) {
            output.writeMessage(1, devices_.get(i));
        }
        for (int i = 0; i < sealedDevices_.size(); i++) {
            output.writeMessage(2, sealedDevices_.get(i));
        }
        // The enum is written only when it differs from the number of the NEVER constant.
        // getSerializedSize tests the same condition, and the two must stay in step or the
        // reported size would disagree with the bytes written.
        if (deleteTimer_ != GlobalEnums.DeviceDeleteTimer.NEVER.getNumber()) {
            output.writeEnum(3, deleteTimer_);
        }
        for (int i = 0; i < webDevices_.size(); i++) {
            output.writeMessage(4, webDevices_.get(i));
        }
        // Unrecognised fields are appended after the known ones, so data this class could not
        // interpret passes through a parse-and-write cycle.
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize starts at -1; caching is sound because no shown code changes a message's
        // fields after construction.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        for (int i = 0; i < devices_.size(); i++) {
            // computeMessageSize counts the tag, the length prefix and the nested message; for
            // example a Device of 5 bytes at field 1 costs 1 tag byte + 1 length byte + 5 = 7
            // bytes.
            size += CodedOutputStream
                    .computeMessageSize(1, devices_.get(i));
        }
        for (int i = 0; i < sealedDevices_.size(); i++) {
            size += CodedOutputStream
                    .computeMessageSize(2, sealedDevices_.get(i));
        }
        if (deleteTimer_ != GlobalEnums.DeviceDeleteTimer.NEVER.getNumber()) {
            // Counts the tag plus the varint of the number; a value of 1 at field 3 costs 2 bytes,
            // while a negative number is sign-extended and takes 10 bytes for the value alone.
            size += CodedOutputStream.computeEnumSize(3, deleteTimer_);
        }
        for (int i = 0; i < webDevices_.size(); i++) {
            size += CodedOutputStream
                    .computeMessageSize(4, webDevices_.get(i));
        }
        // Unknown fields are included so the total matches what writeTo emits.
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        // Identity shortcut; objects of another type are handed to the superclass comparison.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DeviceListUpdatedNotif)) {
            return super.equals(obj);
        }
        DeviceListUpdatedNotif other = (DeviceListUpdatedNotif) obj;

        // List equality is order-sensitive and compares elements with Device.equals, so the same
        // devices in a different order are not equal.
        if (!getDevicesList()
                .equals(other.getDevicesList())) return false;
        if (!getSealedDevicesList()
                .equals(other.getSealedDevicesList())) return false;
        // Compares raw numbers, so two different unrecognised numbers make messages unequal even
        // though both report UNRECOGNIZED.
        if (deleteTimer_ != other.deleteTimer_) return false;
        if (!getWebDevicesList()
                .equals(other.getWebDevicesList())) return false;
        if (!unknownFields.equals(other.unknownFields)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Zero means not yet computed; a hash that really comes out as 0 is simply recomputed on
        // every call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Starts at 41, folds in the descriptor, then for each non-empty list folds its field
        // number (times 37) and its list hash (times 53). Empty lists are skipped, which stays
        // consistent with equals since all empty lists compare equal.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        if (getDevicesCount() > 0) {
            hash = (37 * hash) + DEVICES_FIELD_NUMBER;
            hash = (53 * hash) + getDevicesList().hashCode();
        }
        if (getSealedDevicesCount() > 0) {
            hash = (37 * hash) + SEALED_DEVICES_FIELD_NUMBER;
            hash = (53 * hash) + getSealedDevicesList().hashCode();
        }
        // The enum is always folded in: hash = 37 * hash + 3, then hash = 53 * hash +
        // deleteTimer_, so the raw number affects the result even when it is 0.
        hash = (37 * hash) + DELETE_TIMER_FIELD_NUMBER;
        hash = (53 * hash) + deleteTimer_;
        if (getWebDevicesCount() > 0) {
            hash = (37 * hash) + WEB_DEVICES_FIELD_NUMBER;
            hash = (53 * hash) + getWebDevicesList().hashCode();
        }
        // Unknown fields enter last with multiplier 29, matching their part in equals.
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Every in-memory parseFrom overload delegates to PARSER and reports malformed bytes as
     * InvalidProtocolBufferException.
     */
    public static DeviceListUpdatedNotif parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static DeviceListUpdatedNotif parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static DeviceListUpdatedNotif parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static DeviceListUpdatedNotif parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static DeviceListUpdatedNotif parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static DeviceListUpdatedNotif parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Stream overloads go through parseWithIOException so a failure of the underlying stream
     * reaches the caller as its original IOException.
     */
    public static DeviceListUpdatedNotif parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static DeviceListUpdatedNotif parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Delimited form reads a varint length prefix first and then exactly that many bytes as one
     * message, allowing several messages to sit back to back on one stream.
     */
    public static DeviceListUpdatedNotif parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static DeviceListUpdatedNotif parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Takes an already positioned CodedInputStream, so the caller controls limits and position.
     */
    public static DeviceListUpdatedNotif parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static DeviceListUpdatedNotif parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        // Always starts from an empty builder, whatever the state of this instance.
        return newBuilder();
    }

    public static Builder newBuilder() {
        // Goes through toBuilder on the default instance, which takes the branch that skips
        // merging.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(DeviceListUpdatedNotif prototype) {
        // Copies the prototype through mergeFrom; lists are adopted by reference with their copy
        // bit cleared, so the builder copies them only on its first edit.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // The default instance has nothing to copy, so merging it is skipped.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // Creates a builder attached to a parent builder, for editing this message while it is
        // nested inside another message's builder.
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Protobuf type {@code im.notif.DeviceListUpdatedNotif}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:im.notif.DeviceListUpdatedNotif)
            DeviceListUpdatedNotifOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return DescriptorTables.internal_static_im_notif_DeviceListUpdatedNotif_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return DescriptorTables.internal_static_im_notif_DeviceListUpdatedNotif_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            DeviceListUpdatedNotif.class, Builder.class);
        }

        // Construct using DeviceListUpdatedNotif.newBuilder()
        private Builder() {
            // Shared setup for both constructors.
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            // When the library flag alwaysUseFieldBuilders is set, all three list field builders
            // are created at once, so every list access goes through RepeatedFieldBuilderV3;
            // otherwise each is created only when first needed.
            if (GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
                getDevicesFieldBuilder();
                getSealedDevicesFieldBuilder();
                getWebDevicesFieldBuilder();
            }
        }

        @Override
        public Builder clear() {
            // super.clear resets the base builder's state first; each list then either returns to
            // the shared empty list with its copy bit cleared, or has its existing field builder
            // emptied in place.
            super.clear();
            if (devicesBuilder_ == null) {
                devices_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000001);
            } else {
                devicesBuilder_.clear();
            }
            if (sealedDevicesBuilder_ == null) {
                sealedDevices_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000002);
            } else {
                sealedDevicesBuilder_.clear();
            }
            // Resets the enum number to 0; the reset value here and in clearDeleteTimer is 0.
            deleteTimer_ = 0;

            if (webDevicesBuilder_ == null) {
                webDevices_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000008);
            } else {
                webDevicesBuilder_.clear();
            }
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return DescriptorTables.internal_static_im_notif_DeviceListUpdatedNotif_descriptor;
        }

        @Override
        public DeviceListUpdatedNotif getDefaultInstanceForType() {
            return DeviceListUpdatedNotif.getDefaultInstance();
        }

        @Override
        public DeviceListUpdatedNotif build() {
            // Builds without the initialization check, then applies it; since the message reports
            // itself initialized in every case, the result is returned.
            DeviceListUpdatedNotif result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public DeviceListUpdatedNotif buildPartial() {
            // The message takes the builder's list objects rather than copies. Wrapping each list
            // and clearing its bit forces the next edit to copy first: after addDevices(a) and
            // buildPartial, m1 holds [a]; a later addDevices(b) copies into a new list [a, b] and
            // m1 still holds [a].
            DeviceListUpdatedNotif result = new DeviceListUpdatedNotif(this);
            int to_bitField0_ = 0;
            if (devicesBuilder_ == null) {
                if (((bitField0_ & 0x00000001) == 0x00000001)) {
                    devices_ = Collections.unmodifiableList(devices_);
                    bitField0_ = (bitField0_ & ~0x00000001);
                }
                result.devices_ = devices_;
            } else {
                // In field-builder mode the list comes from the field builder's build rather than
                // from devices_, which is null in that mode.
                result.devices_ = devicesBuilder_.build();
            }
            if (sealedDevicesBuilder_ == null) {
                if (((bitField0_ & 0x00000002) == 0x00000002)) {
                    sealedDevices_ = Collections.unmodifiableList(sealedDevices_);
                    bitField0_ = (bitField0_ & ~0x00000002);
                }
                result.sealedDevices_ = sealedDevices_;
            } else {
                result.sealedDevices_ = sealedDevicesBuilder_.build();
            }
            // Copied as the raw number, so an unrecognised value carries into the message.
            result.deleteTimer_ = deleteTimer_;
            if (webDevicesBuilder_ == null) {
                if (((bitField0_ & 0x00000008) == 0x00000008)) {
                    webDevices_ = Collections.unmodifiableList(webDevices_);
                    bitField0_ = (bitField0_ & ~0x00000008);
                }
                result.webDevices_ = webDevices_;
            } else {
                result.webDevices_ = webDevicesBuilder_.build();
            }
            // to_bitField0_ is never changed above, so the message's bit field is always set to 0.
            result.bitField0_ = to_bitField0_;
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            // This override and the reflective ones below only delegate; they narrow the return
            // type to Builder so calls can be chained.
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
            // A message of this same type takes the field-by-field merge; any other Message goes
            // to the superclass's descriptor-based merge.
            if (other instanceof DeviceListUpdatedNotif) {
                return mergeFrom((DeviceListUpdatedNotif) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(DeviceListUpdatedNotif other) {
            // The default instance has empty lists, enum 0 and no unknown fields, so merging it
            // would change nothing.
            if (other == DeviceListUpdatedNotif.getDefaultInstance()) return this;
            // Plain-list mode: an empty local list simply adopts the other message's list by
            // reference with the copy bit cleared; otherwise the local list is made private and
            // the other's elements are appended. Builder [a] merged with [b, c] gives [a, b, c];
            // entries are never de-duplicated.
            if (devicesBuilder_ == null) {
                if (!other.devices_.isEmpty()) {
                    if (devices_.isEmpty()) {
                        devices_ = other.devices_;
                        bitField0_ = (bitField0_ & ~0x00000001);
                    } else {
                        ensureDevicesIsMutable();
                        devices_.addAll(other.devices_);
                    }
                    // Change notification fires only when elements were actually merged into this
                    // list.
                    onChanged();
                }
            } else {
                if (!other.devices_.isEmpty()) {
                    // An empty field builder is discarded and the other's list adopted directly,
                    // avoiding one nested builder per element; a new field builder is recreated
                    // only when the library flag demands it.
                    if (devicesBuilder_.isEmpty()) {
                        devicesBuilder_.dispose();
                        devicesBuilder_ = null;
                        devices_ = other.devices_;
                        bitField0_ = (bitField0_ & ~0x00000001);
                        devicesBuilder_ =
                                GeneratedMessageV3.alwaysUseFieldBuilders ?
                                        getDevicesFieldBuilder() : null;
                    } else {
                        // A non-empty field builder keeps its entries and appends the other's
                        // after them.
                        devicesBuilder_.addAllMessages(other.devices_);
                    }
                }
            }
            if (sealedDevicesBuilder_ == null) {
                if (!other.sealedDevices_.isEmpty()) {
                    // Same adopt-or-append rule as field 1, tracked by bit 0x2.
                    if (sealedDevices_.isEmpty()) {
                        sealedDevices_ = other.sealedDevices_;
                        bitField0_ = (bitField0_ & ~0x00000002);
                    } else {
                        ensureSealedDevicesIsMutable();
                        sealedDevices_.addAll(other.sealedDevices_);
                    }
                    onChanged();
                }
            } else {
                if (!other.sealedDevices_.isEmpty()) {
                    if (sealedDevicesBuilder_.isEmpty()) {
                        sealedDevicesBuilder_.dispose();
                        sealedDevicesBuilder_ = null;
                        sealedDevices_ = other.sealedDevices_;
                        bitField0_ = (bitField0_ & ~0x00000002);
                        sealedDevicesBuilder_ =
                                GeneratedMessageV3.alwaysUseFieldBuilders ?
                                        getSealedDevicesFieldBuilder() : null;
                    } else {
                        sealedDevicesBuilder_.addAllMessages(other.sealedDevices_);
                    }
                }
            }
            // Only a non-zero number overwrites, so merging a message whose enum is 0 keeps this
            // builder's value: builder 2 with other 0 stays 2, with other 5 becomes 5.
            if (other.deleteTimer_ != 0) {
                setDeleteTimerValue(other.getDeleteTimerValue());
            }
            if (webDevicesBuilder_ == null) {
                if (!other.webDevices_.isEmpty()) {
                    // Same adopt-or-append rule as field 1, tracked by bit 0x8.
                    if (webDevices_.isEmpty()) {
                        webDevices_ = other.webDevices_;
                        bitField0_ = (bitField0_ & ~0x00000008);
                    } else {
                        ensureWebDevicesIsMutable();
                        webDevices_.addAll(other.webDevices_);
                    }
                    onChanged();
                }
            } else {
                if (!other.webDevices_.isEmpty()) {
                    if (webDevicesBuilder_.isEmpty()) {
                        webDevicesBuilder_.dispose();
                        webDevicesBuilder_ = null;
                        webDevices_ = other.webDevices_;
                        bitField0_ = (bitField0_ & ~0x00000008);
                        webDevicesBuilder_ =
                                GeneratedMessageV3.alwaysUseFieldBuilders ?
                                        getWebDevicesFieldBuilder() : null;
                    } else {
                        webDevicesBuilder_.addAllMessages(other.webDevices_);
                    }
                }
            }
            // Unknown fields from the other message are combined with this builder's own.
            this.mergeUnknownFields(other.unknownFields);
            // Fires once more unconditionally, which also covers the field-builder branches that
            // do not notify on their own.
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // No required fields exist, so a builder is always complete.
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            DeviceListUpdatedNotif parsedMessage = null;
            try {
                // Parses into a temporary message first and merges it afterwards, rather than
                // decoding straight into the builder.
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // On a decode error the partly read message is recovered, merged by the finally
                // block, and the underlying IOException is rethrown, so a failed call still leaves
                // the fields read before the error in this builder.
                parsedMessage = (DeviceListUpdatedNotif) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Bits 0x1, 0x2 and 0x8 mark that the plain list of fields 1, 2 and 4 is a private
         * ArrayList this builder may modify in place; a cleared bit means the list may be shared
         * and must be copied before any change.
         */
        private int bitField0_;

        /**
         * Used only while devicesBuilder_ is null; set to null once the field builder takes over.
         */
        private List<Device> devices_ = Collections.emptyList();

        /**
         * Copy-on-write step: a shared or read-only list is copied into a new ArrayList exactly
         * once, then edited in place until buildPartial or a merge clears the bit again.
         */
        private void ensureDevicesIsMutable() {
            if (!((bitField0_ & 0x00000001) == 0x00000001)) {
                devices_ = new ArrayList<Device>(devices_);
                bitField0_ |= 0x00000001;
            }
        }

        /**
         * Once non-null it owns the elements and devices_ is null; every list method checks it
         * first. Only mergeFrom's adopt branch sets it back to null.
         */
        private RepeatedFieldBuilderV3<
                Device, Device.Builder, DeviceOrBuilder> devicesBuilder_;

        /**
         * <code>repeated .im.Device devices = 1;</code>
         */
        @Override
        public List<Device> getDevicesList() {
            if (devicesBuilder_ == null) {
                // Returns a read-only view, not a copy, so it can reflect later edits made to the
                // same backing list.
                return Collections.unmodifiableList(devices_);
            } else {
                return devicesBuilder_.getMessageList();
            }
        }

        /**
         * <code>repeated .im.Device devices = 1;</code>
         */
        @Override
        public int getDevicesCount() {
            if (devicesBuilder_ == null) {
                return devices_.size();
            } else {
                return devicesBuilder_.getCount();
            }
        }

        /**
         * <code>repeated .im.Device devices = 1;</code>
         */
        @Override
        public Device getDevices(int index) {
            if (devicesBuilder_ == null) {
                return devices_.get(index);
            } else {
                return devicesBuilder_.getMessage(index);
            }
        }

        /**
         * <code>repeated .im.Device devices = 1;</code>
         */
        public Builder setDevices(
                int index, Device value) {
            if (devicesBuilder_ == null) {
                // Null is rejected before the copy-on-write step, so a failed call leaves the list
                // untouched.
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDevicesIsMutable();
                // index must lie in [0, size); a bad index throws after the list may already have
                // been copied.
                devices_.set(index, value);
                onChanged();
            } else {
                devicesBuilder_.setMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .im.Device devices = 1;</code>
         */
        public Builder setDevices(
                int index, Device.Builder builderForValue) {
            if (devicesBuilder_ == null) {
                ensureDevicesIsMutable();
                // Stores what builderForValue builds at call time; later edits to that builder are
                // not seen here.
                devices_.set(index, builderForValue.build());
                onChanged();
            } else {
                devicesBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .im.Device devices = 1;</code>
         */
        public Builder addDevices(Device value) {
            if (devicesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDevicesIsMutable();
                // Appends at the end, keeping existing order.
                devices_.add(value);
                onChanged();
            } else {
                devicesBuilder_.addMessage(value);
            }
            return this;
        }

        /**
         * <code>repeated .im.Device devices = 1;</code>
         */
        public Builder addDevices(
                int index, Device value) {
            if (devicesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDevicesIsMutable();
                // Inserts at index in [0, size], shifting later elements right; index equal to
                // size appends.
                devices_.add(index, value);
                onChanged();
            } else {
                devicesBuilder_.addMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .im.Device devices = 1;</code>
         */
        public Builder addDevices(
                Device.Builder builderForValue) {
            if (devicesBuilder_ == null) {
                ensureDevicesIsMutable();
                devices_.add(builderForValue.build());
                onChanged();
            } else {
                devicesBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .im.Device devices = 1;</code>
         */
        public Builder addDevices(
                int index, Device.Builder builderForValue) {
            if (devicesBuilder_ == null) {
                ensureDevicesIsMutable();
                devices_.add(index, builderForValue.build());
                onChanged();
            } else {
                devicesBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .im.Device devices = 1;</code>
         */
        public Builder addAllDevices(
                Iterable<? extends Device> values) {
            if (devicesBuilder_ == null) {
                ensureDevicesIsMutable();
                // Library helper that appends each element of values to the private list made by
                // the previous line.
                AbstractMessageLite.Builder.addAll(
                        values, devices_);
                onChanged();
            } else {
                devicesBuilder_.addAllMessages(values);
            }
            return this;
        }

        /**
         * <code>repeated .im.Device devices = 1;</code>
         */
        public Builder clearDevices() {
            if (devicesBuilder_ == null) {
                // Returns to the shared immutable empty list, so no copy is needed and the copy
                // bit is cleared.
                devices_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000001);
                onChanged();
            } else {
                devicesBuilder_.clear();
            }
            return this;
        }

        /**
         * <code>repeated .im.Device devices = 1;</code>
         */
        public Builder removeDevices(int index) {
            if (devicesBuilder_ == null) {
                ensureDevicesIsMutable();
                // Removing shifts later elements left, so indexes held by callers move down by
                // one.
                devices_.remove(index);
                onChanged();
            } else {
                devicesBuilder_.remove(index);
            }
            return this;
        }

        /**
         * <code>repeated .im.Device devices = 1;</code>
         */
        public Device.Builder getDevicesBuilder(
                int index) {
            // Switches this field permanently to field-builder mode and returns a live builder
            // whose edits show up in the list.
            return getDevicesFieldBuilder().getBuilder(index);
        }

        /**
         * <code>repeated .im.Device devices = 1;</code>
         */
        @Override
        public DeviceOrBuilder getDevicesOrBuilder(
                int index) {
            if (devicesBuilder_ == null) {
                return devices_.get(index);
            } else {
                // In field-builder mode this may return a nested builder rather than a built
                // message.
                return devicesBuilder_.getMessageOrBuilder(index);
            }
        }

        /**
         * <code>repeated .im.Device devices = 1;</code>
         */
        @Override
        public List<? extends DeviceOrBuilder>
        getDevicesOrBuilderList() {
            if (devicesBuilder_ != null) {
                return devicesBuilder_.getMessageOrBuilderList();
            } else {
                return Collections.unmodifiableList(devices_);
            }
        }

        /**
         * <code>repeated .im.Device devices = 1;</code>
         */
        public Device.Builder addDevicesBuilder() {
            // Appends a new element seeded from Device's default instance and returns its builder
            // for in-place editing.
            return getDevicesFieldBuilder().addBuilder(
                    Device.getDefaultInstance());
        }

        /**
         * <code>repeated .im.Device devices = 1;</code>
         */
        public Device.Builder addDevicesBuilder(
                int index) {
            return getDevicesFieldBuilder().addBuilder(
                    index, Device.getDefaultInstance());
        }

        /**
         * <code>repeated .im.Device devices = 1;</code>
         */
        public List<Device.Builder>
        getDevicesBuilderList() {
            return getDevicesFieldBuilder().getBuilderList();
        }

        private RepeatedFieldBuilderV3<
                Device, Device.Builder, DeviceOrBuilder>
        getDevicesFieldBuilder() {
            // Passes the current list together with its copy bit, so the field builder knows
            // whether it may modify that list or must copy it first, along with the parent for
            // change notification and the current clean state.
            if (devicesBuilder_ == null) {
                devicesBuilder_ = new RepeatedFieldBuilderV3<
                        Device, Device.Builder, DeviceOrBuilder>(
                        devices_,
                        ((bitField0_ & 0x00000001) == 0x00000001),
                        getParentForChildren(),
                        isClean()
                );
                // Nulled so the field builder is the only holder of the elements from here on.
                devices_ = null;
            }
            return devicesBuilder_;
        }

        /**
         * Plain list for field 2, governed by bit 0x2 and sealedDevicesBuilder_ exactly as
         * devices_ is by bit 0x1.
         */
        private List<Device> sealedDevices_ = Collections.emptyList();

        /**
         * Copies once when bit 0x2 is clear, then allows in-place edits.
         */
        private void ensureSealedDevicesIsMutable() {
            if (!((bitField0_ & 0x00000002) == 0x00000002)) {
                sealedDevices_ = new ArrayList<Device>(sealedDevices_);
                bitField0_ |= 0x00000002;
            }
        }

        /**
         * While non-null, sealedDevices_ is null and all field-2 access goes through it.
         */
        private RepeatedFieldBuilderV3<
                Device, Device.Builder, DeviceOrBuilder> sealedDevicesBuilder_;

        /**
         * <code>repeated .im.Device sealed_devices = 2;</code>
         */
        @Override
        public List<Device> getSealedDevicesList() {
            if (sealedDevicesBuilder_ == null) {
                // Read-only view of the live field-2 list, not a snapshot.
                return Collections.unmodifiableList(sealedDevices_);
            } else {
                return sealedDevicesBuilder_.getMessageList();
            }
        }

        /**
         * <code>repeated .im.Device sealed_devices = 2;</code>
         */
        @Override
        public int getSealedDevicesCount() {
            if (sealedDevicesBuilder_ == null) {
                return sealedDevices_.size();
            } else {
                return sealedDevicesBuilder_.getCount();
            }
        }

        /**
         * <code>repeated .im.Device sealed_devices = 2;</code>
         */
        @Override
        public Device getSealedDevices(int index) {
            if (sealedDevicesBuilder_ == null) {
                return sealedDevices_.get(index);
            } else {
                return sealedDevicesBuilder_.getMessage(index);
            }
        }

        /**
         * <code>repeated .im.Device sealed_devices = 2;</code>
         */
        public Builder setSealedDevices(
                int index, Device value) {
            if (sealedDevicesBuilder_ == null) {
                // Checked before ensureSealedDevicesIsMutable so a null value causes no copy.
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureSealedDevicesIsMutable();
                sealedDevices_.set(index, value);
                onChanged();
            } else {
                sealedDevicesBuilder_.setMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .im.Device sealed_devices = 2;</code>
         */
        public Builder setSealedDevices(
                int index, Device.Builder builderForValue) {
            if (sealedDevicesBuilder_ == null) {
                ensureSealedDevicesIsMutable();
                // The built Device is stored, not the builder passed in.
                sealedDevices_.set(index, builderForValue.build());
                onChanged();
            } else {
                sealedDevicesBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .im.Device sealed_devices = 2;</code>
         */
        public Builder addSealedDevices(Device value) {
            if (sealedDevicesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureSealedDevicesIsMutable();
                sealedDevices_.add(value);
                onChanged();
            } else {
                sealedDevicesBuilder_.addMessage(value);
            }
            return this;
        }

        /**
         * <code>repeated .im.Device sealed_devices = 2;</code>
         */
        public Builder addSealedDevices(
                int index, Device value) {
            if (sealedDevicesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureSealedDevicesIsMutable();
                // index may equal the current size, which appends.
                sealedDevices_.add(index, value);
                onChanged();
            } else {
                sealedDevicesBuilder_.addMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .im.Device sealed_devices = 2;</code>
         */
        public Builder addSealedDevices(
                Device.Builder builderForValue) {
            if (sealedDevicesBuilder_ == null) {
                ensureSealedDevicesIsMutable();
                sealedDevices_.add(builderForValue.build());
                onChanged();
            } else {
                sealedDevicesBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .im.Device sealed_devices = 2;</code>
         */
        public Builder addSealedDevices(
                int index, Device.Builder builderForValue) {
            if (sealedDevicesBuilder_ == null) {
                ensureSealedDevicesIsMutable();
                sealedDevices_.add(index, builderForValue.build());
                onChanged();
            } else {
                sealedDevicesBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .im.Device sealed_devices = 2;</code>
         */
        public Builder addAllSealedDevices(
                Iterable<? extends Device> values) {
            if (sealedDevicesBuilder_ == null) {
                ensureSealedDevicesIsMutable();
                // Appends every element of values to the now private field-2 list.
                AbstractMessageLite.Builder.addAll(
                        values, sealedDevices_);
                onChanged();
            } else {
                sealedDevicesBuilder_.addAllMessages(values);
            }
            return this;
        }

        /**
         * <code>repeated .im.Device sealed_devices = 2;</code>
         */
        public Builder clearSealedDevices() {
            if (sealedDevicesBuilder_ == null) {
                // Drops back to the immutable empty list and clears bit 0x2.
                sealedDevices_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000002);
                onChanged();
            } else {
                sealedDevicesBuilder_.clear();
            }
            return this;
        }

        /**
         * <code>repeated .im.Device sealed_devices = 2;</code>
         */
        public Builder removeSealedDevices(int index) {
            if (sealedDevicesBuilder_ == null) {
                ensureSealedDevicesIsMutable();
                // Later elements move down one position.
                sealedDevices_.remove(index);
                onChanged();
            } else {
                sealedDevicesBuilder_.remove(index);
            }
            return this;
        }

        /**
         * <code>repeated .im.Device sealed_devices = 2;</code>
         */
        public Device.Builder getSealedDevicesBuilder(
                int index) {
            // Forces field-builder mode for field 2 for the rest of this builder's life, except
            // for mergeFrom's adopt branch.
            return getSealedDevicesFieldBuilder().getBuilder(index);
        }

        /**
         * <code>repeated .im.Device sealed_devices = 2;</code>
         */
        @Override
        public DeviceOrBuilder getSealedDevicesOrBuilder(
                int index) {
            if (sealedDevicesBuilder_ == null) {
                return sealedDevices_.get(index);
            } else {
                return sealedDevicesBuilder_.getMessageOrBuilder(index);
            }
        }

        /**
         * <code>repeated .im.Device sealed_devices = 2;</code>
         */
        @Override
        public List<? extends DeviceOrBuilder>
        getSealedDevicesOrBuilderList() {
            if (sealedDevicesBuilder_ != null) {
                return sealedDevicesBuilder_.getMessageOrBuilderList();
            } else {
                return Collections.unmodifiableList(sealedDevices_);
            }
        }

        /**
         * <code>repeated .im.Device sealed_devices = 2;</code>
         */
        public Device.Builder addSealedDevicesBuilder() {
            // New element starts as Device's default instance; the returned builder edits it in
            // place.
            return getSealedDevicesFieldBuilder().addBuilder(
                    Device.getDefaultInstance());
        }

        /**
         * <code>repeated .im.Device sealed_devices = 2;</code>
         */
        public Device.Builder addSealedDevicesBuilder(
                int index) {
            return getSealedDevicesFieldBuilder().addBuilder(
                    index, Device.getDefaultInstance());
        }

        /**
         * <code>repeated .im.Device sealed_devices = 2;</code>
         */
        public List<Device.Builder>
        getSealedDevicesBuilderList() {
            return getSealedDevicesFieldBuilder().getBuilderList();
        }

        private RepeatedFieldBuilderV3<
                Device, Device.Builder, DeviceOrBuilder>
        getSealedDevicesFieldBuilder() {
            // Hands over the list and whether bit 0x2 marks it as private, then nulls the plain
            // field.
            if (sealedDevicesBuilder_ == null) {
                sealedDevicesBuilder_ = new RepeatedFieldBuilderV3<
                        Device, Device.Builder, DeviceOrBuilder>(
                        sealedDevices_,
                        ((bitField0_ & 0x00000002) == 0x00000002),
                        getParentForChildren(),
                        isClean()
                );
                sealedDevices_ = null;
            }
            return sealedDevicesBuilder_;
        }

        /**
         * Builder copy of the raw enum number, starting at 0.
         */
        private int deleteTimer_ = 0;

        /**
         * <code>.im.DeviceDeleteTimer delete_timer = 3;</code>
         */
        @Override
        public int getDeleteTimerValue() {
            return deleteTimer_;
        }

        /**
         * <code>.im.DeviceDeleteTimer delete_timer = 3;</code>
         */
        public Builder setDeleteTimerValue(int value) {
            // Accepts any int without validation; an unknown number is kept, serialized, and read
            // back as UNRECOGNIZED by getDeleteTimer.
            deleteTimer_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>.im.DeviceDeleteTimer delete_timer = 3;</code>
         */
        @Override
        public GlobalEnums.DeviceDeleteTimer getDeleteTimer() {
            @SuppressWarnings("deprecation")
            GlobalEnums.DeviceDeleteTimer result = GlobalEnums.DeviceDeleteTimer.valueOf(deleteTimer_);
            // Same null-to-UNRECOGNIZED mapping as the message's getter.
            return result == null ? GlobalEnums.DeviceDeleteTimer.UNRECOGNIZED : result;
        }

        /**
         * <code>.im.DeviceDeleteTimer delete_timer = 3;</code>
         */
        public Builder setDeleteTimer(GlobalEnums.DeviceDeleteTimer value) {
            // Null is rejected; otherwise the constant's number is stored, so the builder never
            // holds the enum object itself.
            if (value == null) {
                throw new NullPointerException();
            }

            deleteTimer_ = value.getNumber();
            onChanged();
            return this;
        }

        /**
         * <code>.im.DeviceDeleteTimer delete_timer = 3;</code>
         */
        public Builder clearDeleteTimer() {

            // Sets 0, which mergeFrom treats as not set and leaves alone when merging.
            deleteTimer_ = 0;
            onChanged();
            return this;
        }

        /**
         * Plain list for field 4, governed by bit 0x8 and webDevicesBuilder_.
         */
        private List<Device> webDevices_ = Collections.emptyList();

        /**
         * Copies once when bit 0x8 is clear; bit 0x4 is never used since field 3 is a scalar.
         */
        private void ensureWebDevicesIsMutable() {
            if (!((bitField0_ & 0x00000008) == 0x00000008)) {
                webDevices_ = new ArrayList<Device>(webDevices_);
                bitField0_ |= 0x00000008;
            }
        }

        /**
         * While non-null, webDevices_ is null and all field-4 access goes through it.
         */
        private RepeatedFieldBuilderV3<
                Device, Device.Builder, DeviceOrBuilder> webDevicesBuilder_;

        /**
         * <code>repeated .im.Device web_devices = 4;</code>
         */
        @Override
        public List<Device> getWebDevicesList() {
            if (webDevicesBuilder_ == null) {
                // Read-only view that may reflect later in-place edits.
                return Collections.unmodifiableList(webDevices_);
            } else {
                return webDevicesBuilder_.getMessageList();
            }
        }

        /**
         * <code>repeated .im.Device web_devices = 4;</code>
         */
        @Override
        public int getWebDevicesCount() {
            if (webDevicesBuilder_ == null) {
                return webDevices_.size();
            } else {
                return webDevicesBuilder_.getCount();
            }
        }

        /**
         * <code>repeated .im.Device web_devices = 4;</code>
         */
        @Override
        public Device getWebDevices(int index) {
            if (webDevicesBuilder_ == null) {
                return webDevices_.get(index);
            } else {
                return webDevicesBuilder_.getMessage(index);
            }
        }

        /**
         * <code>repeated .im.Device web_devices = 4;</code>
         */
        public Builder setWebDevices(
                int index, Device value) {
            if (webDevicesBuilder_ == null) {
                // Checked ahead of the copy so a rejected call changes nothing.
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureWebDevicesIsMutable();
                webDevices_.set(index, value);
                onChanged();
            } else {
                webDevicesBuilder_.setMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .im.Device web_devices = 4;</code>
         */
        public Builder setWebDevices(
                int index, Device.Builder builderForValue) {
            if (webDevicesBuilder_ == null) {
                ensureWebDevicesIsMutable();
                // Stores the built result of builderForValue at the moment of the call.
                webDevices_.set(index, builderForValue.build());
                onChanged();
            } else {
                webDevicesBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .im.Device web_devices = 4;</code>
         */
        public Builder addWebDevices(Device value) {
            if (webDevicesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureWebDevicesIsMutable();
                webDevices_.add(value);
                onChanged();
            } else {
                webDevicesBuilder_.addMessage(value);
            }
            return this;
        }

        /**
         * <code>repeated .im.Device web_devices = 4;</code>
         */
        public Builder addWebDevices(
                int index, Device value) {
            if (webDevicesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureWebDevicesIsMutable();
                // Valid index range is [0, size]; size appends.
                webDevices_.add(index, value);
                onChanged();
            } else {
                webDevicesBuilder_.addMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .im.Device web_devices = 4;</code>
         */
        public Builder addWebDevices(
                Device.Builder builderForValue) {
            if (webDevicesBuilder_ == null) {
                ensureWebDevicesIsMutable();
                webDevices_.add(builderForValue.build());
                onChanged();
            } else {
                webDevicesBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .im.Device web_devices = 4;</code>
         */
        public Builder addWebDevices(
                int index, Device.Builder builderForValue) {
            if (webDevicesBuilder_ == null) {
                ensureWebDevicesIsMutable();
                webDevices_.add(index, builderForValue.build());
                onChanged();
            } else {
                webDevicesBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .im.Device web_devices = 4;</code>
         */
        public Builder addAllWebDevices(
                Iterable<? extends Device> values) {
            if (webDevicesBuilder_ == null) {
                ensureWebDevicesIsMutable();
                // Appends each element of values after the existing field-4 entries.
                AbstractMessageLite.Builder.addAll(
                        values, webDevices_);
                onChanged();
            } else {
                webDevicesBuilder_.addAllMessages(values);
            }
            return this;
        }

        /**
         * <code>repeated .im.Device web_devices = 4;</code>
         */
        public Builder clearWebDevices() {
            if (webDevicesBuilder_ == null) {
                // Restores the shared empty list and clears bit 0x8.
                webDevices_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000008);
                onChanged();
            } else {
                webDevicesBuilder_.clear();
            }
            return this;
        }

        /**
         * <code>repeated .im.Device web_devices = 4;</code>
         */
        public Builder removeWebDevices(int index) {
            if (webDevicesBuilder_ == null) {
                ensureWebDevicesIsMutable();
                // Shifts later field-4 elements left by one.
                webDevices_.remove(index);
                onChanged();
            } else {
                webDevicesBuilder_.remove(index);
            }
            return this;
        }

        /**
         * <code>repeated .im.Device web_devices = 4;</code>
         */
        public Device.Builder getWebDevicesBuilder(
                int index) {
            // Switches field 4 to field-builder mode and returns the live nested builder at index.
            return getWebDevicesFieldBuilder().getBuilder(index);
        }

        /**
         * <code>repeated .im.Device web_devices = 4;</code>
         */
        @Override
        public DeviceOrBuilder getWebDevicesOrBuilder(
                int index) {
            if (webDevicesBuilder_ == null) {
                return webDevices_.get(index);
            } else {
                return webDevicesBuilder_.getMessageOrBuilder(index);
            }
        }

        /**
         * <code>repeated .im.Device web_devices = 4;</code>
         */
        @Override
        public List<? extends DeviceOrBuilder>
        getWebDevicesOrBuilderList() {
            if (webDevicesBuilder_ != null) {
                return webDevicesBuilder_.getMessageOrBuilderList();
            } else {
                return Collections.unmodifiableList(webDevices_);
            }
        }

        /**
         * <code>repeated .im.Device web_devices = 4;</code>
         */
        public Device.Builder addWebDevicesBuilder() {
            // Appends a default Device and returns its builder for editing in place.
            return getWebDevicesFieldBuilder().addBuilder(
                    Device.getDefaultInstance());
        }

        /**
         * <code>repeated .im.Device web_devices = 4;</code>
         */
        public Device.Builder addWebDevicesBuilder(
                int index) {
            return getWebDevicesFieldBuilder().addBuilder(
                    index, Device.getDefaultInstance());
        }

        /**
         * <code>repeated .im.Device web_devices = 4;</code>
         */
        public List<Device.Builder>
        getWebDevicesBuilderList() {
            return getWebDevicesFieldBuilder().getBuilderList();
        }

        private RepeatedFieldBuilderV3<
                Device, Device.Builder, DeviceOrBuilder>
        getWebDevicesFieldBuilder() {
            // Transfers the list and its ownership bit 0x8 to a new field builder, then nulls
            // webDevices_.
            if (webDevicesBuilder_ == null) {
                webDevicesBuilder_ = new RepeatedFieldBuilderV3<
                        Device, Device.Builder, DeviceOrBuilder>(
                        webDevices_,
                        ((bitField0_ & 0x00000008) == 0x00000008),
                        getParentForChildren(),
                        isClean()
                );
                webDevices_ = null;
            }
            return webDevicesBuilder_;
        }

        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Replaces the unknown fields through the base builder's proto3 setter.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Combines the given unknown fields with those already held rather than replacing
            // them.
            return super.mergeUnknownFields(unknownFields);
        }


        // @@protoc_insertion_point(builder_scope:im.notif.DeviceListUpdatedNotif)
    }

    // @@protoc_insertion_point(class_scope:im.notif.DeviceListUpdatedNotif)
    private static final DeviceListUpdatedNotif DEFAULT_INSTANCE;

    static {
        // Built with the no-argument constructor, so it has three empty lists and enum number 0;
        // newBuilder, toBuilder and mergeFrom compare against this exact instance.
        DEFAULT_INSTANCE = new DeviceListUpdatedNotif();
    }

    public static DeviceListUpdatedNotif getDefaultInstance() {
        // Returns the same shared instance on every call.
        return DEFAULT_INSTANCE;
    }

    /**
     * Every static parseFrom and parseDelimitedFrom overload, and Builder.mergeFrom from a
     * CodedInputStream, reach this parser, which only runs the private stream constructor.
     */
    private static final Parser<DeviceListUpdatedNotif>
            PARSER = new AbstractParser<DeviceListUpdatedNotif>() {
        @Override
        public DeviceListUpdatedNotif parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new DeviceListUpdatedNotif(input, extensionRegistry);
        }
    };

    public static Parser<DeviceListUpdatedNotif> parser() {
        // Exposes the shared parser, for example to a containing message that decodes this type as
        // a nested field.
        return PARSER;
    }

    @Override
    public Parser<DeviceListUpdatedNotif> getParserForType() {
        // Same parser as parser(), reached through an instance.
        return PARSER;
    }

    @Override
    public DeviceListUpdatedNotif getDefaultInstanceForType() {
        // Same shared empty instance as getDefaultInstance().
        return DEFAULT_INSTANCE;
    }

}
