/*
 * Holds a device-list response as a protocol buffers message: three repeated lists of Device
 * (fields 2, 4 and 6), an int limit (field 3) and an enum delete timer (field 5). Bytes come in
 * through the static parseFrom overloads, which all reach PARSER and the private stream
 * constructor; that constructor fills fields tag by tag and then freezes the lists. Output goes
 * the other way through writeTo and getSerializedSize, which skip default-valued scalars and empty
 * lists. Builder holds the mutable state, and buildPartial moves it into a new message whose lists
 * callers cannot change.
 */
package im.user;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The parse and build paths wrap the lists they own as unmodifiable before a message is returned,
 * and the memoized size and hash below rely on a message not changing after construction.
 */
public final class ListDevicesResp extends
        GeneratedMessageV3 implements
        ListDevicesRespOrBuilder {

    private static final long serialVersionUID = 0L;

    /**
     * In the message this is only ever reset to 0 by buildPartial; while parsing, list ownership
     * is tracked in the local mutable_bitField0_ instead.
     */
    private int bitField0_;
  // Use ListDevicesResp.newBuilder() to construct.
    private ListDevicesResp(GeneratedMessageV3.Builder<?> builder) {
        // The superclass takes the builder's unknown fields; buildPartial then assigns every other
        // field directly on the new instance.
        super(builder);
    }
    /**
     * Default state of empty immutable lists and zero scalars, used for DEFAULT_INSTANCE and as
     * the starting point of the stream constructor, so any field absent from the input keeps these
     * values.
     */
    private ListDevicesResp() {
        devices_ = Collections.emptyList();
        deviceNumberLimit_ = 0;
        sealedDevices_ = Collections.emptyList();
        deleteTimer_ = 0;
        webDevices_ = Collections.emptyList();
    }

    /**
     * Returns the tags the parser did not recognise, kept so writeTo can emit them again
     * unchanged.
     */
    @Override
    public final UnknownFieldSet
    getUnknownFields() {
        return unknownFields;
    }
    // Reads the message from the wire; tags that are not known go to unknownFields.
    private ListDevicesResp(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Runs the default constructor first so every field holds its empty value before any tag
        // is read.
        this();
        // A null registry is rejected before any bytes are consumed.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Local ownership bits: 0x1, 0x4 and 0x10 record that devices_, sealedDevices_ and
        // webDevices_ were replaced by a fresh ArrayList, so a repeated tag appends instead of
        // allocating again and the finally block knows which lists to freeze.
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // Each tag is (field number << 3) | wire type, so field 2 as length-delimited type
                // 2 gives 2*8+2 = 18 and field 3 as a varint gives 3*8+0 = 24; readTag returns 0
                // at end of input, which ends the loop.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // Any tag not matched below goes into the unknown-field set;
                    // parseUnknownFieldProto3 returns false for an end-group tag, which also stops
                    // the loop.
                    default: {
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    // Repeated message tags may appear any number of times and interleaved with
                    // other tags; each occurrence appends one Device, so list order follows wire
                    // order.
                    case 18: {
                        if (!((mutable_bitField0_ & 0x00000001) != 0)) {
                                devices_ = new ArrayList<im.Device>();
                                mutable_bitField0_ |= 0x00000001;
                        }
                        devices_.add(
                                input.readMessage(im.Device.parser(), extensionRegistry));
                        break;
                    }
                    // A scalar seen more than once keeps the last value read.
                    case 24: {
                        deviceNumberLimit_ = input.readInt32();
                        break;
                    }
                    case 34: {
                        if (!((mutable_bitField0_ & 0x00000004) != 0)) {
                                sealedDevices_ = new ArrayList<im.Device>();
                                mutable_bitField0_ |= 0x00000004;
                        }
                        sealedDevices_.add(
                                input.readMessage(im.Device.parser(), extensionRegistry));
                        break;
                    }
                    case 40: {
                        // The raw number is stored without checking it against DeviceDeleteTimer,
                        // so numbers this code has no constant for survive a parse and a
                        // re-serialise; getDeleteTimer reports them as UNRECOGNIZED.
                        int rawValue = input.readEnum();
                        deleteTimer_ = rawValue;
                        break;
                    }
                    case 50: {
                        if (!((mutable_bitField0_ & 0x00000010) != 0)) {
                                webDevices_ = new ArrayList<im.Device>();
                                mutable_bitField0_ |= 0x00000010;
                        }
                        webDevices_.add(
                                input.readMessage(im.Device.parser(), extensionRegistry));
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // On a malformed stream the partly filled message is attached to the exception, which
            // lets Builder.mergeFrom keep whatever was read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (java.io.IOException e) {
            // Other I/O failures are wrapped the same way, so callers see one exception type that
            // also carries the partial message.
            throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike: each list allocated here is wrapped
            // unmodifiable, so neither a returned nor a partial message exposes a mutable list;
            // lists never allocated are still the immutable empty lists from the default
            // constructor.
            if (((mutable_bitField0_ & 0x00000001) != 0)) {
                devices_ = Collections.unmodifiableList(devices_);
            }
            if (((mutable_bitField0_ & 0x00000004) != 0)) {
                sealedDevices_ = Collections.unmodifiableList(sealedDevices_);
            }
            if (((mutable_bitField0_ & 0x00000010) != 0)) {
                webDevices_ = Collections.unmodifiableList(webDevices_);
            }
            // Unknown fields are sealed in finally too, so a partial message carries the ones read
            // before the error.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }
    /**
     * The descriptor comes from a static field of UpdateUserRespOuterClass; reflection-based
     * access and hashCode both use it.
     */
    public static final Descriptors.Descriptor
    getDescriptor() {
        return im.user.UpdateUserRespOuterClass.internal_static_im_user_ListDevicesResp_descriptor;
    }

    /**
     * Maps the descriptor's fields onto this class and its Builder for reflective access;
     * ensureFieldAccessorsInitialized sets the table up on first use.
     */
    @Override
    protected GeneratedMessageV3.FieldAccessorTable
    internalGetFieldAccessorTable() {
        return im.user.UpdateUserRespOuterClass.internal_static_im_user_ListDevicesResp_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        im.user.ListDevicesResp.class, im.user.ListDevicesResp.Builder.class);
    }

    /**
     * Field numbers serve both in the tag arithmetic of parsing and writing and as mixing
     * constants in hashCode.
     */
    public static final int DEVICES_FIELD_NUMBER = 2;
    /**
     * Set to a list on every construction path, never null: the empty list, an unmodifiable parsed
     * list, or the list handed over by buildPartial.
     */
    private List<Device> devices_;
    @Override
    public List<Device> getDevicesList() {
        // Returns the stored list itself with no copy; it is unmodifiable whenever it came from
        // parsing or buildPartial.
        return devices_;
    }
    @Override
    public List<? extends DeviceOrBuilder>
    getDevicesOrBuilderList() {
        // The same list serves as the OrBuilder view, since a built Device is its own read view.
        return devices_;
    }
    @Override
    public int getDevicesCount() {
        return devices_.size();
    }
    @Override
    public Device getDevices(int index) {
        // An index outside 0 to count-1 throws IndexOutOfBoundsException from the list's get.
        return devices_.get(index);
    }
    @Override
    public DeviceOrBuilder getDevicesOrBuilder(
            int index) {
        return devices_.get(index);
    }

    public static final int DEVICE_NUMBER_LIMIT_FIELD_NUMBER = 3;
    /**
     * Zero is the default and is never written, so a message with limit 0 and one without the
     * field serialise to the same bytes.
     */
    private int deviceNumberLimit_;
    @Override
    public int getDeviceNumberLimit() {
        return deviceNumberLimit_;
    }

    public static final int SEALED_DEVICES_FIELD_NUMBER = 4;
    private List<Device> sealedDevices_;
    @Override
    public List<Device> getSealedDevicesList() {
        return sealedDevices_;
    }
    @Override
    public List<? extends DeviceOrBuilder>
    getSealedDevicesOrBuilderList() {
        return sealedDevices_;
    }
    @Override
    public int getSealedDevicesCount() {
        return sealedDevices_.size();
    }
    @Override
    public Device getSealedDevices(int index) {
        return sealedDevices_.get(index);
    }
    @Override
    public DeviceOrBuilder getSealedDevicesOrBuilder(
            int index) {
        return sealedDevices_.get(index);
    }

    public static final int DELETE_TIMER_FIELD_NUMBER = 5;
    /**
     * Kept as the raw enum number rather than the constant, so values outside DeviceDeleteTimer
     * round-trip unchanged.
     */
    private int deleteTimer_;
    /**
     * Returns the number exactly as stored, including ones with no matching constant.
     */
    @Override public int getDeleteTimerValue() {
        return deleteTimer_;
    }
    @Override public GlobalEnums.DeviceDeleteTimer getDeleteTimer() {
        @SuppressWarnings("deprecation")
        GlobalEnums.DeviceDeleteTimer result = GlobalEnums.DeviceDeleteTimer.valueOf(deleteTimer_);
        // valueOf returns null for a number with no constant; that case is reported as
        // UNRECOGNIZED instead of null, while getDeleteTimerValue still yields the original
        // number.
        return result == null ? GlobalEnums.DeviceDeleteTimer.UNRECOGNIZED : result;
    }

    public static final int WEB_DEVICES_FIELD_NUMBER = 6;
    private List<Device> webDevices_;
    @Override
    public List<Device> getWebDevicesList() {
        return webDevices_;
    }
    @Override
    public List<? extends DeviceOrBuilder>
    getWebDevicesOrBuilderList() {
        return webDevices_;
    }
    @Override
    public int getWebDevicesCount() {
        return webDevices_.size();
    }
    @Override
    public Device getWebDevices(int index) {
        return webDevices_.get(index);
    }
    @Override
    public DeviceOrBuilder getWebDevicesOrBuilder(
            int index) {
        return webDevices_.get(index);
    }

    /**
     * Caches the initialization check: -1 means not yet computed, 1 true, 0 false.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // With no required fields to check, the first call records 1 and every call returns true.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws java.io.IOException {
        // Fields are written in ascending field-number order, each list element as its own
        // length-delimited entry, and unknown fields are appended at the end.
        for (int i = 0; i < devices_.size(); i++) {
            output.writeMessage(2, devices_.get(i));
        }
        // Zero is omitted; getSerializedSize applies the same test, which keeps the computed size
        // equal to the bytes written.
        if (deviceNumberLimit_ != 0) {
            output.writeInt32(3, deviceNumberLimit_);
        }
        for (int i = 0; i < sealedDevices_.size(); i++) {
            output.writeMessage(4, sealedDevices_.get(i));
        }
        // The timer is omitted when it equals the NEVER constant's number; this condition must
        // stay in step with the matching one in getSerializedSize.
        if (deleteTimer_ != GlobalEnums.DeviceDeleteTimer.NEVER.getNumber()) {
            output.writeEnum(5, deleteTimer_);
        }
        for (int i = 0; i < webDevices_.size(); i++) {
            output.writeMessage(6, webDevices_.get(i));
        }
        // Written last, so tags kept from an earlier parse are passed through on re-serialisation.
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize starts at -1 in the superclass; once computed it is cached, which holds
        // only because the message does not change after construction.
        int size = memoizedSize;
        if (size != -1) return size;

        // Sums the same fields under the same conditions as writeTo; for example one Device
        // encoding to 10 bytes plus a limit of 5 gives (1 tag + 1 length + 10) + (1 tag + 1 value)
        // = 14 bytes.
        size = 0;
        for (int i = 0; i < devices_.size(); i++) {
            size += CodedOutputStream
                    .computeMessageSize(2, devices_.get(i));
        }
        if (deviceNumberLimit_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(3, deviceNumberLimit_);
        }
        for (int i = 0; i < sealedDevices_.size(); i++) {
            size += CodedOutputStream
                    .computeMessageSize(4, sealedDevices_.get(i));
        }
        if (deleteTimer_ != GlobalEnums.DeviceDeleteTimer.NEVER.getNumber()) {
            size += CodedOutputStream
                    .computeEnumSize(5, deleteTimer_);
        }
        for (int i = 0; i < webDevices_.size(); i++) {
            size += CodedOutputStream
                    .computeMessageSize(6, webDevices_.get(i));
        }
        size += unknownFields.getSerializedSize();
        // Cached before returning so writeTo callers and later size queries reuse it.
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // Objects of another type fall back to the superclass comparison rather than returning
        // false outright.
        if (!(obj instanceof im.user.ListDevicesResp)) {
            return super.equals(obj);
        }
        im.user.ListDevicesResp other = (im.user.ListDevicesResp) obj;

        // Lists compare element by element in order, so the same devices in a different order are
        // unequal.
        if (!getDevicesList()
                .equals(other.getDevicesList())) return false;
        if (getDeviceNumberLimit()
                != other.getDeviceNumberLimit()) return false;
        if (!getSealedDevicesList()
                .equals(other.getSealedDevicesList())) return false;
        // The timer compares by raw number, so two different unrecognised numbers are unequal even
        // though both read as UNRECOGNIZED.
        if (deleteTimer_ != other.deleteTimer_) return false;
        if (!getWebDevicesList()
                .equals(other.getWebDevicesList())) return false;
        // Unknown fields take part, so messages differing only in unrecognised tags are unequal.
        if (!unknownFields.equals(other.unknownFields)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Zero marks the hash as not yet computed; a real hash of 0 is simply recomputed on each
        // call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Each field is mixed as (37 * hash + field number) then (53 * hash + value); empty lists
        // are skipped entirely, while the two scalars are always mixed even at their defaults.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        if (getDevicesCount() > 0) {
            hash = (37 * hash) + DEVICES_FIELD_NUMBER;
            hash = (53 * hash) + getDevicesList().hashCode();
        }
        hash = (37 * hash) + DEVICE_NUMBER_LIMIT_FIELD_NUMBER;
        hash = (53 * hash) + getDeviceNumberLimit();
        if (getSealedDevicesCount() > 0) {
            hash = (37 * hash) + SEALED_DEVICES_FIELD_NUMBER;
            hash = (53 * hash) + getSealedDevicesList().hashCode();
        }
        hash = (37 * hash) + DELETE_TIMER_FIELD_NUMBER;
        hash = (53 * hash) + deleteTimer_;
        if (getWebDevicesCount() > 0) {
            hash = (37 * hash) + WEB_DEVICES_FIELD_NUMBER;
            hash = (53 * hash) + getWebDevicesList().hashCode();
        }
        // Unknown fields are folded in last with factor 29, matching their part in equals.
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Every byte-source overload delegates to PARSER, which runs the stream constructor; the
     * overloads without a registry parse with an empty one.
     */
    public static im.user.ListDevicesResp parseFrom(
            java.nio.ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static im.user.ListDevicesResp parseFrom(
            java.nio.ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static im.user.ListDevicesResp parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static im.user.ListDevicesResp parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static im.user.ListDevicesResp parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static im.user.ListDevicesResp parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * InputStream and CodedInputStream variants go through parseWithIOException, which reports
     * stream failures as IOException.
     */
    public static im.user.ListDevicesResp parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static im.user.ListDevicesResp parseFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Delimited variants first read a varint length and then parse only that many bytes, so
     * several messages can be read in turn from one stream.
     */
    public static im.user.ListDevicesResp parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }
    public static im.user.ListDevicesResp parseDelimitedFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static im.user.ListDevicesResp parseFrom(
            CodedInputStream input)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static im.user.ListDevicesResp parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * A new builder starts from the default instance, so every field begins empty or zero.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Copies a prototype by merging it into a fresh builder; zero scalars in the prototype leave
     * the builder's zeros as they are.
     */
    public static Builder newBuilder(im.user.ListDevicesResp prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
        // The default instance needs no merge and gets a bare builder; any other message is merged
        // in, and the builder shares its lists until it first changes them.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            GeneratedMessageV3.BuilderParent parent) {
        // Creates a builder attached to a parent builder, used when this message is edited as a
        // nested field, so changes here are reported upward through onChanged.
        Builder builder = new Builder(parent);
        return builder;
    }
    /**
     * Each repeated field lives either in a plain list or, after its get...FieldBuilder method has
     * run, in a RepeatedFieldBuilderV3 with the plain list set to null; every accessor checks
     * which of the two is active. Bits 0x1, 0x4 and 0x10 of bitField0_ mean the matching plain
     * list is a private ArrayList this builder may change in place.
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            im.user.ListDevicesRespOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return im.user.UpdateUserRespOuterClass.internal_static_im_user_ListDevicesResp_descriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
            return im.user.UpdateUserRespOuterClass.internal_static_im_user_ListDevicesResp_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            im.user.ListDevicesResp.class, im.user.ListDevicesResp.Builder.class);
        }

        /**
         * Nested list builders are created eagerly only when the runtime flag
         * alwaysUseFieldBuilders is set; otherwise they appear lazily on first request.
         */
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }
        private void maybeForceBuilderInitialization() {
            if (com.google.protobuf.GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
                getDevicesFieldBuilder();
                getSealedDevicesFieldBuilder();
                getWebDevicesFieldBuilder();
            }
        }
        /**
         * Resets every field to its default; a list already moved into a nested builder is cleared
         * there, since its plain list is null in that state.
         */
        @Override
        public Builder clear() {
            super.clear();
            if (devicesBuilder_ == null) {
                devices_ = Collections.emptyList();
                // Clearing the bit marks the shared empty list as not owned, so the next add
                // copies it into a new ArrayList instead of mutating it.
                bitField0_ = (bitField0_ & ~0x00000001);
            } else {
                devicesBuilder_.clear();
            }
            deviceNumberLimit_ = 0;

            if (sealedDevicesBuilder_ == null) {
                sealedDevices_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000004);
            } else {
                sealedDevicesBuilder_.clear();
            }
            deleteTimer_ = 0;

            if (webDevicesBuilder_ == null) {
                webDevices_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000010);
            } else {
                webDevicesBuilder_.clear();
            }
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return im.user.UpdateUserRespOuterClass.internal_static_im_user_ListDevicesResp_descriptor;
        }

        @Override
        public im.user.ListDevicesResp getDefaultInstanceForType() {
            return im.user.ListDevicesResp.getDefaultInstance();
        }

        /**
         * Differs from buildPartial only by the isInitialized check, which always passes for this
         * message, so both return the same result.
         */
        @Override
        public im.user.ListDevicesResp build() {
            im.user.ListDevicesResp result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public im.user.ListDevicesResp buildPartial() {
            // The new message receives each field in turn; what matters is that it ends up with a
            // list the builder will not mutate afterward.
            im.user.ListDevicesResp result = new im.user.ListDevicesResp(this);
            if (devicesBuilder_ == null) {
                // When the builder owns a mutable list, it is wrapped unmodifiable and the bit
                // cleared, so builder and message then share a list neither can change; a later
                // add on the builder copies it first through ensureDevicesIsMutable.
                if (((bitField0_ & 0x00000001) != 0)) {
                    devices_ = Collections.unmodifiableList(devices_);
                    bitField0_ = (bitField0_ & ~0x00000001);
                }
                result.devices_ = devices_;
            } else {
                // With a nested builder active, its build supplies the list for the message.
                result.devices_ = devicesBuilder_.build();
            }
            result.deviceNumberLimit_ = deviceNumberLimit_;
            if (sealedDevicesBuilder_ == null) {
                if (((bitField0_ & 0x00000004) != 0)) {
                    sealedDevices_ = Collections.unmodifiableList(sealedDevices_);
                    bitField0_ = (bitField0_ & ~0x00000004);
                }
                result.sealedDevices_ = sealedDevices_;
            } else {
                result.sealedDevices_ = sealedDevicesBuilder_.build();
            }
            result.deleteTimer_ = deleteTimer_;
            if (webDevicesBuilder_ == null) {
                if (((bitField0_ & 0x00000010) != 0)) {
                    webDevices_ = Collections.unmodifiableList(webDevices_);
                    bitField0_ = (bitField0_ & ~0x00000010);
                }
                result.webDevices_ = webDevices_;
            } else {
                result.webDevices_ = webDevicesBuilder_.build();
            }
            // A built message keeps no ownership bits.
            result.bitField0_ = 0;
            // onBuilt marks the builder clean when it has a parent, so the next edit notifies that
            // parent again.
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            return (Builder) super.clone();
        }
        /**
         * These reflection overrides only narrow the return type to Builder; the superclass does
         * the work through the field accessor table.
         */
        @Override
        public Builder setField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return (Builder) super.setField(field, value);
        }
        @Override
        public Builder clearField(
                Descriptors.FieldDescriptor field) {
            return (Builder) super.clearField(field);
        }
        @Override
        public Builder clearOneof(
                Descriptors.OneofDescriptor oneof) {
            return (Builder) super.clearOneof(oneof);
        }
        @Override
        public Builder setRepeatedField(
                Descriptors.FieldDescriptor field,
                int index, Object value) {
            return (Builder) super.setRepeatedField(field, index, value);
        }
        @Override
        public Builder addRepeatedField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return (Builder) super.addRepeatedField(field, value);
        }
        @Override
        public Builder mergeFrom(Message other) {
            // A message of this exact type takes the typed merge below; anything else goes through
            // the superclass's descriptor-driven merge.
            if (other instanceof im.user.ListDevicesResp) {
                return mergeFrom((im.user.ListDevicesResp)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(im.user.ListDevicesResp other) {
            // Merging the default instance changes nothing, so the method returns at once without
            // marking the builder changed.
            if (other == im.user.ListDevicesResp.getDefaultInstance()) return this;
            // For each list the merge appends other's elements after this builder's; if this side
            // is still empty it adopts other's list, which is unmodifiable, and clears the
            // ownership bit so a later edit copies it first.
            if (devicesBuilder_ == null) {
                if (!other.devices_.isEmpty()) {
                    if (devices_.isEmpty()) {
                        // For example, merging [A] into an empty builder and then adding B leaves
                        // other's list untouched, because ensureDevicesIsMutable copies [A] into a
                        // new ArrayList before B is appended.
                        devices_ = other.devices_;
                        bitField0_ = (bitField0_ & ~0x00000001);
                    } else {
                        ensureDevicesIsMutable();
                        devices_.addAll(other.devices_);
                    }
                    onChanged();
                }
            } else {
                if (!other.devices_.isEmpty()) {
                    if (devicesBuilder_.isEmpty()) {
                        // An empty nested builder is discarded so the plain-list form can adopt
                        // other's list without copying; it is recreated at once only when
                        // alwaysUseFieldBuilders is set.
                        devicesBuilder_.dispose();
                        devicesBuilder_ = null;
                        devices_ = other.devices_;
                        bitField0_ = (bitField0_ & ~0x00000001);
                        devicesBuilder_ =
                                GeneratedMessageV3.alwaysUseFieldBuilders ?
                                        getDevicesFieldBuilder() : null;
                    } else {
                        devicesBuilder_.addAllMessages(other.devices_);
                    }
                }
            }
            // Scalars follow proto3 merge rules: a nonzero value in other overwrites this one,
            // while a zero in other cannot clear a value already set here.
            if (other.getDeviceNumberLimit() != 0) {
                setDeviceNumberLimit(other.getDeviceNumberLimit());
            }
            if (sealedDevicesBuilder_ == null) {
                if (!other.sealedDevices_.isEmpty()) {
                    if (sealedDevices_.isEmpty()) {
                        sealedDevices_ = other.sealedDevices_;
                        bitField0_ = (bitField0_ & ~0x00000004);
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
                        bitField0_ = (bitField0_ & ~0x00000004);
                        sealedDevicesBuilder_ =
                                GeneratedMessageV3.alwaysUseFieldBuilders ?
                                        getSealedDevicesFieldBuilder() : null;
                    } else {
                        sealedDevicesBuilder_.addAllMessages(other.sealedDevices_);
                    }
                }
            }
            // The timer follows the same rule, tested on the raw number 0.
            if (other.deleteTimer_ != 0) {
                setDeleteTimerValue(other.getDeleteTimerValue());
            }
            if (webDevicesBuilder_ == null) {
                if (!other.webDevices_.isEmpty()) {
                    if (webDevices_.isEmpty()) {
                        webDevices_ = other.webDevices_;
                        bitField0_ = (bitField0_ & ~0x00000010);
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
                        bitField0_ = (bitField0_ & ~0x00000010);
                        webDevicesBuilder_ =
                                GeneratedMessageV3.alwaysUseFieldBuilders ?
                                        getWebDevicesFieldBuilder() : null;
                    } else {
                        webDevicesBuilder_.addAllMessages(other.webDevices_);
                    }
                }
            }
            // Unknown fields are merged with those already held rather than replacing them.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // The builder has no required fields to check, so it is always ready to build.
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            im.user.ListDevicesResp parsedMessage = null;
            try {
                // parsePartialFrom returns a message without running the initialization check,
                // leaving that to build.
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // On a parse error the part read before the failure is still merged in the finally
                // block, then the error is rethrown, unwrapped to its IOException cause when it
                // has one.
                parsedMessage = (im.user.ListDevicesResp) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                // parsedMessage stays null only when the exception carried no partial message; any
                // merge happens before the exception leaves the method.
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }
        /**
         * The builder's own ownership bits, separate from the message's field of the same name.
         */
        private int bitField0_;

        /**
         * Starts as the shared immutable empty list and becomes null once devicesBuilder_ takes
         * over.
         */
        private List<Device> devices_ = Collections.emptyList();
        /**
         * Copy-on-write: the first change after construction, a merge or buildPartial copies the
         * current list into an ArrayList this builder owns, and further changes reuse it while the
         * bit stays set.
         */
        private void ensureDevicesIsMutable() {
            if (!((bitField0_ & 0x00000001) != 0)) {
                devices_ = new ArrayList<Device>(devices_);
                bitField0_ |= 0x00000001;
            }
         }

        /**
         * Null until getDevicesFieldBuilder runs; once set it holds the elements and stays set
         * unless a merge discards it while empty.
         */
        private RepeatedFieldBuilderV3<
                Device, Device.Builder, DeviceOrBuilder> devicesBuilder_;

        /**
         * Returns a read-only view of the current list, so callers cannot skip
         * ensureDevicesIsMutable or the change notifications.
         */
        public List<Device> getDevicesList() {
            if (devicesBuilder_ == null) {
                return Collections.unmodifiableList(devices_);
            } else {
                return devicesBuilder_.getMessageList();
            }
        }
        public int getDevicesCount() {
            if (devicesBuilder_ == null) {
                return devices_.size();
            } else {
                return devicesBuilder_.getCount();
            }
        }
        public Device getDevices(int index) {
            if (devicesBuilder_ == null) {
                return devices_.get(index);
            } else {
                return devicesBuilder_.getMessage(index);
            }
        }
        public Builder setDevices(
                int index, Device value) {
            if (devicesBuilder_ == null) {
                // Null elements are rejected before the list is copied or changed, so a failed
                // call leaves the builder as it was.
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDevicesIsMutable();
                devices_.set(index, value);
                onChanged();
            } else {
                devicesBuilder_.setMessage(index, value);
            }
            return this;
        }
        /**
         * Builder overloads store builderForValue.build(), a snapshot; later edits to that builder
         * do not reach this list.
         */
        public Builder setDevices(
                int index, Device.Builder builderForValue) {
            if (devicesBuilder_ == null) {
                ensureDevicesIsMutable();
                devices_.set(index, builderForValue.build());
                onChanged();
            } else {
                devicesBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }
        public Builder addDevices(Device value) {
            if (devicesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDevicesIsMutable();
                devices_.add(value);
                onChanged();
            } else {
                devicesBuilder_.addMessage(value);
            }
            return this;
        }
        /**
         * Indexed inserts shift later elements right and throw for an index beyond the current
         * count.
         */
        public Builder addDevices(
                int index, Device value) {
            if (devicesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDevicesIsMutable();
                devices_.add(index, value);
                onChanged();
            } else {
                devicesBuilder_.addMessage(index, value);
            }
            return this;
        }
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
        public Builder addAllDevices(
                Iterable<? extends Device> values) {
            if (devicesBuilder_ == null) {
                ensureDevicesIsMutable();
                // AbstractMessageLite.Builder.addAll appends each element of values and refuses
                // null elements.
                AbstractMessageLite.Builder.addAll(
                        values, devices_);
                onChanged();
            } else {
                devicesBuilder_.addAllMessages(values);
            }
            return this;
        }
        /**
         * Resets to the shared empty list and drops ownership, so no copy is made until the next
         * change.
         */
        public Builder clearDevices() {
            if (devicesBuilder_ == null) {
                devices_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000001);
                onChanged();
            } else {
                devicesBuilder_.clear();
            }
            return this;
        }
        /**
         * Removes by index and shifts later elements left; an out-of-range index throws from the
         * list.
         */
        public Builder removeDevices(int index) {
            if (devicesBuilder_ == null) {
                ensureDevicesIsMutable();
                devices_.remove(index);
                onChanged();
            } else {
                devicesBuilder_.remove(index);
            }
            return this;
        }
        /**
         * Asking for an element builder moves the field into nested-builder mode, after which
         * edits go through devicesBuilder_.
         */
        public Device.Builder getDevicesBuilder(
                int index) {
            return getDevicesFieldBuilder().getBuilder(index);
        }
        public DeviceOrBuilder getDevicesOrBuilder(
                int index) {
            if (devicesBuilder_ == null) {
                return devices_.get(index);
            } else {
                return devicesBuilder_.getMessageOrBuilder(index);
            }
        }
        public List<? extends DeviceOrBuilder>
        getDevicesOrBuilderList() {
            if (devicesBuilder_ != null) {
                return devicesBuilder_.getMessageOrBuilderList();
            } else {
                return Collections.unmodifiableList(devices_);
            }
        }
        /**
         * Appends a builder seeded with Device's default instance; edits made to it show up in
         * this list when the message is built.
         */
        public Device.Builder addDevicesBuilder() {
            return getDevicesFieldBuilder().addBuilder(
                    Device.getDefaultInstance());
        }
        public Device.Builder addDevicesBuilder(
                int index) {
            return getDevicesFieldBuilder().addBuilder(
                    index, Device.getDefaultInstance());
        }
        public List<Device.Builder>
        getDevicesBuilderList() {
            return getDevicesFieldBuilder().getBuilderList();
        }
        private RepeatedFieldBuilderV3<
                Device, Device.Builder, DeviceOrBuilder>
        getDevicesFieldBuilder() {
            // Moves the plain list into a RepeatedFieldBuilderV3, passing whether that list is
            // privately owned so the nested builder knows whether to copy before changing it, plus
            // the parent hook and the current clean state.
            if (devicesBuilder_ == null) {
                devicesBuilder_ = new RepeatedFieldBuilderV3<
                        Device, Device.Builder, DeviceOrBuilder>(
                        devices_,
                        ((bitField0_ & 0x00000001) != 0),
                        getParentForChildren(),
                        isClean());
                // Nulling the plain list leaves one live copy of the data; every accessor tests
                // devicesBuilder_ first, so devices_ is not read after this point.
                devices_ = null;
            }
            return devicesBuilder_;
        }

        private int deviceNumberLimit_ ;
        public int getDeviceNumberLimit() {
            return deviceNumberLimit_;
        }
        /**
         * Any int is accepted, including negatives and zero; there is no range check.
         */
        public Builder setDeviceNumberLimit(int value) {

            deviceNumberLimit_ = value;
            onChanged();
            return this;
        }
        public Builder clearDeviceNumberLimit() {

            deviceNumberLimit_ = 0;
            onChanged();
            return this;
        }

        /**
         * Follows the same plain-list and nested-builder scheme as devices_, with ownership bit
         * 0x4.
         */
        private List<Device> sealedDevices_ = Collections.emptyList();
        private void ensureSealedDevicesIsMutable() {
            if (!((bitField0_ & 0x00000004) != 0)) {
                sealedDevices_ = new ArrayList<Device>(sealedDevices_);
                bitField0_ |= 0x00000004;
            }
         }

        private RepeatedFieldBuilderV3<
                Device, Device.Builder, DeviceOrBuilder> sealedDevicesBuilder_;

        public List<Device> getSealedDevicesList() {
            if (sealedDevicesBuilder_ == null) {
                return Collections.unmodifiableList(sealedDevices_);
            } else {
                return sealedDevicesBuilder_.getMessageList();
            }
        }
        public int getSealedDevicesCount() {
            if (sealedDevicesBuilder_ == null) {
                return sealedDevices_.size();
            } else {
                return sealedDevicesBuilder_.getCount();
            }
        }
        public Device getSealedDevices(int index) {
            if (sealedDevicesBuilder_ == null) {
                return sealedDevices_.get(index);
            } else {
                return sealedDevicesBuilder_.getMessage(index);
            }
        }
        public Builder setSealedDevices(
                int index, Device value) {
            if (sealedDevicesBuilder_ == null) {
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
        public Builder setSealedDevices(
                int index, Device.Builder builderForValue) {
            if (sealedDevicesBuilder_ == null) {
                ensureSealedDevicesIsMutable();
                sealedDevices_.set(index, builderForValue.build());
                onChanged();
            } else {
                sealedDevicesBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }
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
        public Builder addSealedDevices(
                int index, Device value) {
            if (sealedDevicesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureSealedDevicesIsMutable();
                sealedDevices_.add(index, value);
                onChanged();
            } else {
                sealedDevicesBuilder_.addMessage(index, value);
            }
            return this;
        }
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
        public Builder addAllSealedDevices(
                Iterable<? extends Device> values) {
            if (sealedDevicesBuilder_ == null) {
                ensureSealedDevicesIsMutable();
                AbstractMessageLite.Builder.addAll(
                        values, sealedDevices_);
                onChanged();
            } else {
                sealedDevicesBuilder_.addAllMessages(values);
            }
            return this;
        }
        /**
         * Clearing in plain-list mode drops bit 0x4, so the next change copies the empty list into
         * a new ArrayList.
         */
        public Builder clearSealedDevices() {
            if (sealedDevicesBuilder_ == null) {
                sealedDevices_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000004);
                onChanged();
            } else {
                sealedDevicesBuilder_.clear();
            }
            return this;
        }
        public Builder removeSealedDevices(int index) {
            if (sealedDevicesBuilder_ == null) {
                ensureSealedDevicesIsMutable();
                sealedDevices_.remove(index);
                onChanged();
            } else {
                sealedDevicesBuilder_.remove(index);
            }
            return this;
        }
        public Device.Builder getSealedDevicesBuilder(
                int index) {
            return getSealedDevicesFieldBuilder().getBuilder(index);
        }
        public DeviceOrBuilder getSealedDevicesOrBuilder(
                int index) {
            if (sealedDevicesBuilder_ == null) {
                return sealedDevices_.get(index);
            } else {
                return sealedDevicesBuilder_.getMessageOrBuilder(index);
            }
        }
        public List<? extends DeviceOrBuilder>
        getSealedDevicesOrBuilderList() {
            if (sealedDevicesBuilder_ != null) {
                return sealedDevicesBuilder_.getMessageOrBuilderList();
            } else {
                return Collections.unmodifiableList(sealedDevices_);
            }
        }
        public Device.Builder addSealedDevicesBuilder() {
            return getSealedDevicesFieldBuilder().addBuilder(
                    Device.getDefaultInstance());
        }
        public Device.Builder addSealedDevicesBuilder(
                int index) {
            return getSealedDevicesFieldBuilder().addBuilder(
                    index, Device.getDefaultInstance());
        }
        public List<Device.Builder>
        getSealedDevicesBuilderList() {
            return getSealedDevicesFieldBuilder().getBuilderList();
        }
        private RepeatedFieldBuilderV3<
                Device, Device.Builder, DeviceOrBuilder>
        getSealedDevicesFieldBuilder() {
            if (sealedDevicesBuilder_ == null) {
                sealedDevicesBuilder_ = new RepeatedFieldBuilderV3<
                        Device, Device.Builder, DeviceOrBuilder>(
                        sealedDevices_,
                        ((bitField0_ & 0x00000004) != 0),
                        getParentForChildren(),
                        isClean());
                // As with devices_, the nested builder now holds the only copy of the sealed
                // devices.
                sealedDevices_ = null;
            }
            return sealedDevicesBuilder_;
        }

        /**
         * Raw enum number, 0 after construction or clear.
         */
        private int deleteTimer_ = 0;
        public int getDeleteTimerValue() {
            return deleteTimer_;
        }
        /**
         * Stores any number unchecked, which is how a caller keeps a value DeviceDeleteTimer has
         * no constant for.
         */
        public Builder setDeleteTimerValue(int value) {
            deleteTimer_ = value;
            onChanged();
            return this;
        }
        public GlobalEnums.DeviceDeleteTimer getDeleteTimer() {
            @SuppressWarnings("deprecation")
            GlobalEnums.DeviceDeleteTimer result = GlobalEnums.DeviceDeleteTimer.valueOf(deleteTimer_);
            // Same mapping as the message getter: a number with no constant reads as UNRECOGNIZED.
            return result == null ? GlobalEnums.DeviceDeleteTimer.UNRECOGNIZED : result;
        }
        public Builder setDeleteTimer(GlobalEnums.DeviceDeleteTimer value) {
            if (value == null) {
                throw new NullPointerException();
            }

            deleteTimer_ = value.getNumber();
            onChanged();
            return this;
        }
        public Builder clearDeleteTimer() {

            deleteTimer_ = 0;
            onChanged();
            return this;
        }

        /**
         * Follows the same scheme as devices_, with ownership bit 0x10.
         */
        private List<Device> webDevices_ = Collections.emptyList();
        private void ensureWebDevicesIsMutable() {
            if (!((bitField0_ & 0x00000010) != 0)) {
                webDevices_ = new ArrayList<Device>(webDevices_);
                bitField0_ |= 0x00000010;
            }
         }

        private RepeatedFieldBuilderV3<
                Device, Device.Builder, DeviceOrBuilder> webDevicesBuilder_;

        public List<Device> getWebDevicesList() {
            if (webDevicesBuilder_ == null) {
                return Collections.unmodifiableList(webDevices_);
            } else {
                return webDevicesBuilder_.getMessageList();
            }
        }
        public int getWebDevicesCount() {
            if (webDevicesBuilder_ == null) {
                return webDevices_.size();
            } else {
                return webDevicesBuilder_.getCount();
            }
        }
        public Device getWebDevices(int index) {
            if (webDevicesBuilder_ == null) {
                return webDevices_.get(index);
            } else {
                return webDevicesBuilder_.getMessage(index);
            }
        }
        public Builder setWebDevices(
                int index, Device value) {
            if (webDevicesBuilder_ == null) {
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
        public Builder setWebDevices(
                int index, Device.Builder builderForValue) {
            if (webDevicesBuilder_ == null) {
                ensureWebDevicesIsMutable();
                webDevices_.set(index, builderForValue.build());
                onChanged();
            } else {
                webDevicesBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }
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
        public Builder addWebDevices(
                int index, Device value) {
            if (webDevicesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureWebDevicesIsMutable();
                webDevices_.add(index, value);
                onChanged();
            } else {
                webDevicesBuilder_.addMessage(index, value);
            }
            return this;
        }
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
        public Builder addAllWebDevices(
                Iterable<? extends Device> values) {
            if (webDevicesBuilder_ == null) {
                ensureWebDevicesIsMutable();
                AbstractMessageLite.Builder.addAll(
                        values, webDevices_);
                onChanged();
            } else {
                webDevicesBuilder_.addAllMessages(values);
            }
            return this;
        }
        /**
         * Clearing in plain-list mode drops bit 0x10; in nested mode the nested builder is emptied
         * instead.
         */
        public Builder clearWebDevices() {
            if (webDevicesBuilder_ == null) {
                webDevices_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000010);
                onChanged();
            } else {
                webDevicesBuilder_.clear();
            }
            return this;
        }
        public Builder removeWebDevices(int index) {
            if (webDevicesBuilder_ == null) {
                ensureWebDevicesIsMutable();
                webDevices_.remove(index);
                onChanged();
            } else {
                webDevicesBuilder_.remove(index);
            }
            return this;
        }
        public Device.Builder getWebDevicesBuilder(
                int index) {
            return getWebDevicesFieldBuilder().getBuilder(index);
        }
        public DeviceOrBuilder getWebDevicesOrBuilder(
                int index) {
            if (webDevicesBuilder_ == null) {
                return webDevices_.get(index);
            } else {
                return webDevicesBuilder_.getMessageOrBuilder(index);
            }
        }
        public List<? extends DeviceOrBuilder>
        getWebDevicesOrBuilderList() {
            if (webDevicesBuilder_ != null) {
                return webDevicesBuilder_.getMessageOrBuilderList();
            } else {
                return Collections.unmodifiableList(webDevices_);
            }
        }
        public Device.Builder addWebDevicesBuilder() {
            return getWebDevicesFieldBuilder().addBuilder(
                    Device.getDefaultInstance());
        }
        public Device.Builder addWebDevicesBuilder(
                int index) {
            return getWebDevicesFieldBuilder().addBuilder(
                    index, Device.getDefaultInstance());
        }
        public List<Device.Builder>
        getWebDevicesBuilderList() {
            return getWebDevicesFieldBuilder().getBuilderList();
        }
        private RepeatedFieldBuilderV3<
                Device, Device.Builder, DeviceOrBuilder>
        getWebDevicesFieldBuilder() {
            // Once created, webDevicesBuilder_ replaces webDevices_ as the only holder of the web
            // devices.
            if (webDevicesBuilder_ == null) {
                webDevicesBuilder_ = new RepeatedFieldBuilderV3<
                        Device, Device.Builder, DeviceOrBuilder>(
                        webDevices_,
                        ((bitField0_ & 0x00000010) != 0),
                        getParentForChildren(),
                        isClean());
                webDevices_ = null;
            }
            return webDevicesBuilder_;
        }
        /**
         * Replaces rather than merges the unknown fields, through the proto3 variant of the
         * superclass call.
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

    }

    private static final im.user.ListDevicesResp DEFAULT_INSTANCE;
    static {
        // Built once in the static initializer from the no-argument constructor; newBuilder,
        // toBuilder and the typed mergeFrom compare against it by identity.
        DEFAULT_INSTANCE = new im.user.ListDevicesResp();
    }

    public static im.user.ListDevicesResp getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Holds no state of its own; each parse builds a new message through the stream constructor.
     */
    private static final Parser<ListDevicesResp>
            PARSER = new AbstractParser<ListDevicesResp>() {
        @Override
        public ListDevicesResp parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Returns the message without an initialization check; the parse entry points of
            // AbstractParser add that check on top.
            return new ListDevicesResp(input, extensionRegistry);
        }
    };

    /**
     * Same parser as getParserForType, for callers that have only the class rather than an
     * instance.
     */
    public static Parser<ListDevicesResp> parser() {
        return PARSER;
    }

    @Override
    public Parser<ListDevicesResp> getParserForType() {
        return PARSER;
    }

    @Override
    public im.user.ListDevicesResp getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
