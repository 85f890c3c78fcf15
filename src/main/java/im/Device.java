/*
 * Holds one device record as a read-only protocol buffers message with sixteen numeric, boolean
 * and text fields, plus a mutable Builder that assembles or merges one. Parsing runs from the
 * static parse methods through PARSER into the private stream constructor, which fills fields tag
 * by tag and keeps unrecognised tags in unknownFields. Serialization runs the other way through
 * writeTo, and getSerializedSize mirrors its skip conditions. Text fields are stored as either a
 * String or a UTF-8 ByteString and converted lazily, with the converted form cached. Size and hash
 * are memoized on the instance, and DEFAULT_INSTANCE, which holds every field at its default,
 * anchors newBuilder, clearing and the merge short-cuts.
 */
package im;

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
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Every field is exposed through a getter declared by DeviceOrBuilder, which Builder also
 * implements, so code that reads either a finished message or one still being built can accept
 * that interface. Instances come from three private constructors at the end of the class: the
 * no-argument one for defaults, the stream one for parsing, and the builder one used by
 * buildPartial.
 */
public final class Device extends GeneratedMessageV3 implements DeviceOrBuilder {
    private static final long serialVersionUID = 0L;

    /**
     * Returns the schema descriptor kept in DeviceMessageDescriptors; hashCode mixes its hash into
     * each computed message hash, and the base class looks fields up through it for reflective
     * operations.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return DeviceMessageDescriptors.internal_static_im_Device_descriptor;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        // Binds the reflective accessor table to Device and Builder before returning it, so that
        // the base class's generic getField and setField calls reach the typed getters and setters
        // defined here.
        return DeviceMessageDescriptors.internal_static_im_Device_fieldAccessorTable.ensureFieldAccessorsInitialized(Device.class, Builder.class);
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        // unknownFields holds tags the parser did not recognise; writeTo appends them and equals
        // and hashCode include them, so they survive a parse and re-serialize round trip.
        return this.unknownFields;
    }

    /**
     * The public field-number constants feed hashCode, and the parser's case labels are derived
     * from them as number shifted left three bits, OR the wire type.
     */
    public static final int DEVICE_ID_FIELD_NUMBER = 1;
    /**
     * Field 1 is an int32 varint. Zero is the default and is omitted on the wire, so an unset
     * value and an explicit 0 cannot be told apart after a round trip.
     */
    private int deviceId_;

    @Override
    public int getDeviceId() {
        return this.deviceId_;
    }

    public static final int IS_WEB_FIELD_NUMBER = 2;
    private boolean isWeb_;

    @Override
    public boolean getIsWeb() {
        return this.isWeb_;
    }

    public static final int APP_NAME_FIELD_NUMBER = 3;
    /**
     * Text field 3 is held as either a String or a UTF-8 ByteString. It is volatile so that a form
     * cached by one thread's getter is visible to others; two threads converting at once each
     * store an equal value.
     */
    private volatile Object appName_;

    @Override
    public String getAppName() {
        // The field is read once into a local so that the type test and the cast act on the same
        // reference, even if another thread swaps the stored form in between.
        Object obj = this.appName_;
        if (obj instanceof String) {
            return (String) obj;
        } else {
            // The stream constructor stores a String, so this branch runs after a builder supplied
            // bytes or after getAppNameBytes ran. The decoded String replaces the stored bytes, so
            // later calls skip decoding.
            ByteString bs = (ByteString) obj;
            String s = bs.toStringUtf8();
            this.appName_ = s;
            return s;
        }
    }

    @Override
    public ByteString getAppNameBytes() {
        // This is the mirror of getAppName: it encodes a stored String to UTF-8 once and caches
        // the ByteString, which writeTo and getSerializedSize reach through their emptiness tests.
        // Calling the two getters alternately flips the stored form and converts again on each
        // switch.
        Object obj = this.appName_;
        if (obj instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) obj);
            this.appName_ = b;
            return b;
        } else
            return (ByteString) obj;
    }

    public static final int DEVICE_MODEL_FIELD_NUMBER = 4;
    /**
     * Text field 4 uses the same String-or-ByteString storage and lazy caching as appName_.
     */
    private volatile Object deviceModel_;

    @Override
    public String getDeviceModel() {
        Object obj = this.deviceModel_;
        if (obj instanceof String) {
            return (String) obj;
        } else {
            ByteString bs = (ByteString) obj;
            String s = bs.toStringUtf8();
            this.deviceModel_ = s;
            return s;
        }
    }

    @Override
    public ByteString getDeviceModelBytes() {
        Object obj = this.deviceModel_;
        if (obj instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) obj);
            this.deviceModel_ = b;
            return b;
        } else
            return (ByteString) obj;
    }

    public static final int OS_FIELD_NUMBER = 5;
    /**
     * Text field 5 uses the same dual storage; the empty string is its default and is not written.
     */
    private volatile Object os_;

    @Override
    public String getOs() {
        Object obj = this.os_;
        if (obj instanceof String) {
            return (String) obj;
        } else {
            ByteString bs = (ByteString) obj;
            String s = bs.toStringUtf8();
            this.os_ = s;
            return s;
        }
    }

    @Override
    public ByteString getOsBytes() {
        Object obj = this.os_;
        if (obj instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) obj);
            this.os_ = b;
            return b;
        } else
            return (ByteString) obj;
    }

    public static final int IP_FIELD_NUMBER = 6;
    /**
     * Text field 6 sits beside ipAddress_ (field 7). The two are stored, serialized, compared and
     * hashed independently.
     */
    private volatile Object ip_;

    @Override
    public String getIp() {
        Object obj = this.ip_;
        if (obj instanceof String) {
            return (String) obj;
        } else {
            ByteString bs = (ByteString) obj;
            String s = bs.toStringUtf8();
            this.ip_ = s;
            return s;
        }
    }

    @Override
    public ByteString getIpBytes() {
        Object obj = this.ip_;
        if (obj instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) obj);
            this.ip_ = b;
            return b;
        } else
            return (ByteString) obj;
    }

    public static final int IP_ADDRESS_FIELD_NUMBER = 7;
    /**
     * Text field 7 is stored and converted like the other text fields.
     */
    private volatile Object ipAddress_;

    @Override
    public String getIpAddress() {
        Object obj = this.ipAddress_;
        if (obj instanceof String) {
            return (String) obj;
        } else {
            ByteString bs = (ByteString) obj;
            String s = bs.toStringUtf8();
            this.ipAddress_ = s;
            return s;
        }
    }

    @Override
    public ByteString getIpAddressBytes() {
        Object obj = this.ipAddress_;
        if (obj instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) obj);
            this.ipAddress_ = b;
            return b;
        } else
            return (ByteString) obj;
    }

    public static final int TIMESTAMP_FIELD_NUMBER = 8;
    /**
     * Field 8 is a signed int64 varint. A negative value costs ten bytes on the wire because int64
     * uses no zigzag encoding.
     */
    private long timestamp_;

    @Override
    public long getTimestamp() {
        return this.timestamp_;
    }

    public static final int APP_ID_FIELD_NUMBER = 9;
    /**
     * Field 9 is an int32 varint and is omitted when zero.
     */
    private int appId_;

    @Override
    public int getAppId() {
        return this.appId_;
    }

    public static final int CREATE_TIME_FIELD_NUMBER = 10;
    /**
     * Field 10 is an int64, handled like timestamp_ in writing, sizing, merging and hashing.
     */
    private long createTime_;

    @Override
    public long getCreateTime() {
        return this.createTime_;
    }

    public static final int SEALED_FIELD_NUMBER = 11;
    /**
     * Field 11 is a bool. It is written only when true and then takes two bytes: tag 88 and value
     * 1.
     */
    private boolean sealed_;

    @Override
    public boolean getSealed() {
        return sealed_;
    }

    public static final int PROMPT_FIELD_NUMBER = 12;
    /**
     * Text field 12 uses the same String-or-ByteString storage as the other text fields.
     */
    private volatile Object prompt_;

    @Override
    public String getPrompt() {
        Object obj = prompt_;
        if (obj instanceof String) {
            return (String) obj;
        } else {
            ByteString bs = (ByteString) obj;
            String s = bs.toStringUtf8();
            prompt_ = s;
            return s;
        }
    }

    @Override
    public ByteString getPromptBytes() {
        Object obj = prompt_;
        if (obj instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) obj);
            prompt_ = b;
            return b;
        } else
            return (ByteString) obj;
    }

    public static final int REFERER_FIELD_NUMBER = 13;
    /**
     * Field 13 is an int32 varint and is omitted when zero.
     */
    private int referer_;

    @Override
    public int getReferer() {
        return referer_;
    }

    public static final int AVAILABLE_FIELD_NUMBER = 14;
    /**
     * Field 14 is a bool, written only when true.
     */
    private boolean available_;

    @Override
    public boolean getAvailable() {
        return available_;
    }

    public static final int PAPERKEY_LANG_FIELD_NUMBER = 15;
    /**
     * Text field 15 uses the same lazy conversion; its tag byte is 15 << 3 | 2 = 122.
     */
    private volatile Object paperkeyLang_;

    @Override
    public String getPaperkeyLang() {
        Object obj = this.paperkeyLang_;
        if (obj instanceof String) {
            return (String) obj;
        } else {
            ByteString b = (ByteString) obj;
            String s = b.toStringUtf8();
            this.paperkeyLang_ = s;
            return s;
        }
    }

    @Override
    public ByteString getPaperkeyLangBytes() {
        Object obj = this.paperkeyLang_;
        if (obj instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) obj);
            this.paperkeyLang_ = b;
            return b;
        } else
            return (ByteString) obj;
    }

    public static final int PERMISSIONS_FIELD_NUMBER = 16;
    /**
     * Field 16 is an int32. From field 16 on, the tag no longer fits in one byte: 16 << 3 = 128
     * needs a two-byte varint, which computeInt32Size counts.
     */
    private int permissions_;

    @Override
    public int getPermissions() {
        return this.permissions_;
    }

    /**
     * -1 means not yet checked, 1 means initialized and 0 means not initialized; the shown code
     * only ever stores 1.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        // Nothing is validated here. The first call stores 1 and returns true, and later calls
        // return the cached 1, so Builder.build's check passes for a Device.
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        this.memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Fields are written in field-number order, and each is skipped when at its default (0,
        // false or empty). Every condition here must match the one in getSerializedSize, or the
        // size computed in advance would disagree with the bytes written. Example: deviceId_ = 150
        // writes tag 0x08 followed by varint 0x96 0x01, three bytes.
        if (this.deviceId_ != 0)
            output.writeInt32(1, this.deviceId_);
        if (this.isWeb_)
            output.writeBool(2, this.isWeb_);
        // The emptiness test goes through getAppNameBytes, which converts a stored String to a
        // cached ByteString as a side effect; writeString then accepts whichever form is stored.
        if (!(this.getAppNameBytes().isEmpty()))
            GeneratedMessageV3.writeString(output, 3, this.appName_);
        if (!(this.getDeviceModelBytes().isEmpty()))
            GeneratedMessageV3.writeString(output, 4, this.deviceModel_);
        if (!(this.getOsBytes().isEmpty()))
            GeneratedMessageV3.writeString(output, 5, this.os_);
        if (!(this.getIpBytes().isEmpty()))
            GeneratedMessageV3.writeString(output, 6, this.ip_);
        if (!(this.getIpAddressBytes().isEmpty()))
            GeneratedMessageV3.writeString(output, 7, this.ipAddress_);
        if (this.timestamp_ != 0L)
            output.writeInt64(8, this.timestamp_);
        if (this.appId_ != 0)
            output.writeInt32(9, this.appId_);
        if (this.createTime_ != 0L)
            output.writeInt64(10, this.createTime_);
        if (this.sealed_)
            output.writeBool(11, this.sealed_);
        if (!(this.getPromptBytes().isEmpty()))
            GeneratedMessageV3.writeString(output, 12, this.prompt_);
        if (this.referer_ != 0)
            output.writeInt32(13, this.referer_);
        if (this.available_)
            output.writeBool(14, this.available_);
        if (!(this.getPaperkeyLangBytes().isEmpty()))
            GeneratedMessageV3.writeString(output, 15, this.paperkeyLang_);
        if (this.permissions_ != 0)
            output.writeInt32(16, this.permissions_);
        // Unrecognised tags kept from parsing are appended last, after all known fields, wherever
        // they appeared in the original input.
        this.unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // -1 is the not-yet-computed mark. Once a size is stored it is reused, because the field
        // values of a built message are not reassigned.
        int size = this.memoizedSize;
        if (size != -1) return size;

        // Each term is the tag size plus the payload size. For example, appName_ = "abc" adds 1
        // (tag 26) + 1 (length) + 3 = 5 bytes, and permissions_ = 1 adds 2 (tag 128 as a varint) +
        // 1 = 3 bytes.
        size = 0;
        if (this.deviceId_ != 0)
            size += CodedOutputStream.computeInt32Size(1, this.deviceId_);
        if (this.isWeb_)
            size += CodedOutputStream.computeBoolSize(2, this.isWeb_);
        // As in writeTo, the emptiness test may convert the stored String to a ByteString and
        // cache it before computeStringSize measures it.
        if (!(this.getAppNameBytes().isEmpty()))
            size += GeneratedMessageV3.computeStringSize(3, this.appName_);
        if (!(this.getDeviceModelBytes().isEmpty()))
            size += GeneratedMessageV3.computeStringSize(4, this.deviceModel_);
        if (!(this.getOsBytes().isEmpty()))
            size += GeneratedMessageV3.computeStringSize(5, this.os_);
        if (!(this.getIpBytes().isEmpty()))
            size += GeneratedMessageV3.computeStringSize(6, this.ip_);
        if (!(this.getIpAddressBytes().isEmpty()))
            size += GeneratedMessageV3.computeStringSize(7, this.ipAddress_);
        if (this.timestamp_ != 0L)
            size += CodedOutputStream.computeInt64Size(8, this.timestamp_);
        if (this.appId_ != 0)
            size += CodedOutputStream.computeInt32Size(9, this.appId_);
        if (this.createTime_ != 0L)
            size += CodedOutputStream.computeInt64Size(10, this.createTime_);
        if (this.sealed_)
            size += CodedOutputStream.computeBoolSize(11, this.sealed_);
        if (!(this.getPromptBytes().isEmpty()))
            size += GeneratedMessageV3.computeStringSize(12, this.prompt_);
        if (this.referer_ != 0)
            size += CodedOutputStream.computeInt32Size(13, this.referer_);
        if (this.available_)
            size += CodedOutputStream.computeBoolSize(14, this.available_);
        if (!(this.getPaperkeyLangBytes().isEmpty()))
            size += GeneratedMessageV3.computeStringSize(15, this.paperkeyLang_);
        if (this.permissions_ != 0)
            size += CodedOutputStream.computeInt32Size(16, this.permissions_);
        // Unknown fields are added so the total matches what writeTo emits; the sum is then cached
        // in memoizedSize.
        size += this.unknownFields.getSerializedSize();
        this.memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object o) {
        // An identical reference returns true at once. An object of another type falls through to
        // the base class's reflective comparison instead of returning false directly.
        if (o == this)
            return true;
        if (!(o instanceof Device))
            return super.equals(o);
        final Device other = (Device) o;

        // Text fields are compared through their String getters, so a side storing a ByteString
        // and a side storing a String still compare equal when the text matches. The getters may
        // convert and cache on either object, and the && chain stops evaluating at the first
        // mismatch.
        boolean result = true;
        result = result && (this.getDeviceId() == other.getDeviceId());
        result = result && (this.getIsWeb() == other.getIsWeb());
        result = result && this.getAppName().equals(other.getAppName());
        result = result && this.getDeviceModel().equals(other.getDeviceModel());
        result = result && this.getOs().equals(other.getOs());
        result = result && this.getIp().equals(other.getIp());
        result = result && this.getIpAddress().equals(other.getIpAddress());
        result = result && (this.getTimestamp() == other.getTimestamp());
        result = result && (this.getAppId() == other.getAppId());
        result = result && (this.getCreateTime() == other.getCreateTime());
        result = result && (this.getSealed() == other.getSealed());
        result = result && this.getPrompt().equals(other.getPrompt());
        result = result && (this.getReferer() == other.getReferer());
        result = result && (this.getAvailable() == other.getAvailable());
        result = result && this.getPaperkeyLang().equals(other.getPaperkeyLang());
        result = result && (this.getPermissions() == other.getPermissions());
        // Unknown fields count too, so two messages with identical known fields but different
        // unrecognised tags are not equal.
        result = result && this.unknownFields.equals(other.unknownFields);
        return result;
    }

    @Override
    public int hashCode() {
        // 0 marks "not yet computed", so a message whose hash really is 0 recomputes it on every
        // call and gets the same result.
        int hash = this.memoizedHashCode;
        if (hash != 0) return hash;

        // The hash starts from 41 and mixes in the descriptor hash. Then, for each field, it
        // multiplies by 37 and adds the field number, then multiplies by 53 and adds the value's
        // hash. Booleans and longs go through Internal.hashBoolean and Internal.hashLong to become
        // ints. The same getters and unknownFields that equals compares feed in here, so equal
        // messages hash alike.
        hash = 41;
        hash = 19 * hash + Device.getDescriptor().hashCode();
        hash = 37 * hash + DEVICE_ID_FIELD_NUMBER;
        hash = 53 * hash + getDeviceId();
        hash = 37 * hash + IS_WEB_FIELD_NUMBER;
        hash = 53 * hash + Internal.hashBoolean(getIsWeb());
        hash = 37 * hash + APP_NAME_FIELD_NUMBER;
        hash = 53 * hash + getAppName().hashCode();
        hash = 37 * hash + DEVICE_MODEL_FIELD_NUMBER;
        hash = 53 * hash + getDeviceModel().hashCode();
        hash = 37 * hash + OS_FIELD_NUMBER;
        hash = 53 * hash + getOs().hashCode();
        hash = 37 * hash + IP_FIELD_NUMBER;
        hash = 53 * hash + getIp().hashCode();
        hash = 37 * hash + IP_ADDRESS_FIELD_NUMBER;
        hash = 53 * hash + getIpAddress().hashCode();
        hash = 37 * hash + TIMESTAMP_FIELD_NUMBER;
        hash = 53 * hash + Internal.hashLong(getTimestamp());
        hash = 37 * hash + APP_ID_FIELD_NUMBER;
        hash = 53 * hash + getAppId();
        hash = 37 * hash + CREATE_TIME_FIELD_NUMBER;
        hash = 53 * hash + Internal.hashLong(getCreateTime());
        hash = 37 * hash + SEALED_FIELD_NUMBER;
        hash = 53 * hash + Internal.hashBoolean(getSealed());
        hash = 37 * hash + PROMPT_FIELD_NUMBER;
        hash = 53 * hash + getPrompt().hashCode();
        hash = 37 * hash + REFERER_FIELD_NUMBER;
        hash = 53 * hash + getReferer();
        hash = 37 * hash + AVAILABLE_FIELD_NUMBER;
        hash = 53 * hash + Internal.hashBoolean(getAvailable());
        hash = 37 * hash + PAPERKEY_LANG_FIELD_NUMBER;
        hash = 53 * hash + getPaperkeyLang().hashCode();
        hash = 37 * hash + PERMISSIONS_FIELD_NUMBER;
        hash = 53 * hash + getPermissions();
        // Unknown fields enter last with a multiplier of 29, keeping the hash consistent with
        // equals, which also compares them.
        hash = 29 * hash + this.unknownFields.hashCode();
        this.memoizedHashCode = hash;
        return hash;
    }

    /**
     * The byte-based overloads pass the input straight to PARSER, which throws
     * InvalidProtocolBufferException on malformed data or on invalid UTF-8 in a text field.
     */
    public static Device parseFrom(final ByteString string)
            throws InvalidProtocolBufferException {
        return Device.PARSER.parseFrom(string);
    }

    /**
     * The registry is passed through to the stream constructor, which throws NullPointerException
     * if the registry reaching it is null.
     */
    public static Device parseFrom(final ByteString string,
                                                    final ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return Device.PARSER.parseFrom(string, extensionRegistry);
    }

    public static Device parseFrom(final byte[] bytes)
            throws InvalidProtocolBufferException {
        return Device.PARSER.parseFrom(bytes);
    }

    public static Device parseFrom(final byte[] bytes,
                                                    final ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return Device.PARSER.parseFrom(bytes, extensionRegistry);
    }

    /**
     * The InputStream overloads go through parseWithIOException, so an IOException raised by the
     * stream itself surfaces as that exception rather than wrapped in
     * InvalidProtocolBufferException.
     */
    public static Device parseFrom(final InputStream input)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(Device.PARSER,
                input);
    }

    public static Device parseFrom(final InputStream input,
                                                    final ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(Device.PARSER,
                input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first and parses exactly that many bytes, so several messages
     * written with writeDelimitedTo can be read back one after another from one stream.
     */
    public static Device parseDelimitedFrom(final InputStream input)
            throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(
                Device.PARSER, input);
    }

    public static Device parseDelimitedFrom(
            final InputStream input,
            final ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(
                Device.PARSER, input, extensionRegistry);
    }

    /**
     * The CodedInputStream overloads parse from the stream's current position, so the caller may
     * already have consumed earlier data from it.
     */
    public static Device parseFrom(
            final CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(Device.PARSER,
                input);
    }

    public static Device parseFrom(
            final CodedInputStream input,
            final ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(Device.PARSER,
                input, extensionRegistry);
    }

    /**
     * The ByteBuffer overloads parse the bytes between the buffer's position and its limit.
     */
    public static Device parseFrom(final ByteBuffer bytes)
            throws InvalidProtocolBufferException {
        return Device.PARSER.parseFrom(bytes);
    }

    public static Device parseFrom(
            final ByteBuffer bytes, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return Device.PARSER.parseFrom(bytes, extensionRegistry);
    }

    /**
     * The base class calls this when it needs a fresh builder of the same message type; the
     * builder starts with all defaults.
     */
    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        // Because the receiver is DEFAULT_INSTANCE, toBuilder takes its no-merge branch, giving a
        // Builder with every field at its default.
        return Device.DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(final Device prototype) {
        // Starts from defaults, then merges the prototype, which copies only its non-default
        // fields and its unknown fields. The builder therefore ends up holding the prototype's
        // values.
        return Device.DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // Merging the default instance would change nothing, so that case skips the merge. Any
        // other message is copied into the new builder through mergeFrom(Device).
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            final BuilderParent parent) {
        // A builder created with a parent reports its edits to that parent through onChanged; the
        // base class uses this when the message is edited inside an enclosing builder.
        final Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Mutable counterpart that holds its own copy of every field, with the same
     * String-or-ByteString storage for text. Setters call onChanged and return this for chaining,
     * and buildPartial copies the current values into a new Device.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements DeviceOrBuilder {
        /**
         * These defaults match the no-argument Device constructor, so an untouched builder builds
         * a message equal to the default instance.
         */
        private int deviceId_;
        private boolean isWeb_;
        private Object appName_ = "";
        private Object deviceModel_ = "";
        private Object os_ = "";
        private Object ip_ = "";
        private Object ipAddress_ = "";
        private long timestamp_;
        private int appId_;
        private long createTime_;
        private boolean sealed_;
        private Object prompt_ = "";
        private int referer_;
        private boolean available_;
        private Object paperkeyLang_ = "";
        private int permissions_;

        public static final Descriptors.Descriptor getDescriptor() {
            return DeviceMessageDescriptors.internal_static_im_Device_descriptor;
        }

        @Override
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return DeviceMessageDescriptors.internal_static_im_Device_fieldAccessorTable.ensureFieldAccessorsInitialized(Device.class, Builder.class);
        }

        private Builder() {
            super();
            this.maybeForceBuilderInitialization();
        }

        private Builder(
                final BuilderParent parent) {
            super(parent);
            this.maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
            }
        }

        /**
         * Resets the base-class state, which includes unknown fields, then every field of this
         * class to its default, and returns this for chaining.
         */
        @Override
        public Builder clear() {
            super.clear();
            this.deviceId_ = 0;
            this.isWeb_ = false;
            this.appName_ = "";
            this.deviceModel_ = "";
            this.os_ = "";
            this.ip_ = "";
            this.ipAddress_ = "";
            this.timestamp_ = 0L;
            this.appId_ = 0;
            this.createTime_ = 0L;
            this.sealed_ = false;
            this.prompt_ = "";
            this.referer_ = 0;
            this.available_ = false;
            this.paperkeyLang_ = "";
            this.permissions_ = 0;
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return DeviceMessageDescriptors.internal_static_im_Device_descriptor;
        }

        @Override
        public Device getDefaultInstanceForType() {
            return Device.getDefaultInstance();
        }

        @Override
        public Device build() {
            // Builds first, then validates the result. A failed check is reported through
            // newUninitializedMessageException, which is thrown from here.
            final Device result = this.buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public Device buildPartial() {
            // The builder-taking constructor only sets up base state; each field is then copied by
            // assignment. Text fields are copied by reference in whatever form the builder holds,
            // so a ByteString set through a Bytes setter reaches the message without conversion.
            final Device result = new Device(this);
            result.deviceId_ = this.deviceId_;
            result.isWeb_ = this.isWeb_;
            result.appName_ = this.appName_;
            result.deviceModel_ = this.deviceModel_;
            result.os_ = this.os_;
            result.ip_ = this.ip_;
            result.ipAddress_ = this.ipAddress_;
            result.timestamp_ = this.timestamp_;
            result.appId_ = this.appId_;
            result.createTime_ = this.createTime_;
            result.sealed_ = this.sealed_;
            result.prompt_ = this.prompt_;
            result.referer_ = this.referer_;
            result.available_ = this.available_;
            result.paperkeyLang_ = this.paperkeyLang_;
            result.permissions_ = this.permissions_;
            // onBuilt marks the builder clean in the base class, which governs whether a later
            // onChanged notifies a parent builder again.
            this.onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            return super.clone();
        }

        /**
         * These reflective overrides delegate to the base class and only narrow the return type to
         * Builder, so chained calls keep the concrete type.
         */
        @Override
        public Builder setField(
                final Descriptors.FieldDescriptor field, final Object value) {
            return super.setField(field, value);
        }

        @Override
        public Builder clearField(
                final Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        @Override
        public Builder clearOneof(
                final Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @Override
        public Builder setRepeatedField(final Descriptors.FieldDescriptor field, final int index, final Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @Override
        public Builder addRepeatedField(
                final Descriptors.FieldDescriptor field, final Object value) {
            return super.addRepeatedField(field, value);
        }

        @Override
        public Builder mergeFrom(final com.google.protobuf.Message other) {
            // A Device goes to the typed merge below, which reads fields directly. Any other
            // message type falls back to the base class's descriptor-driven merge.
            if (other instanceof Device) {
                return this.mergeFrom((Device) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(final Device other) {
            // Merging the default instance changes nothing, so it returns at once on identity. A
            // different object that merely equals the default still runs the full body, with the
            // same outcome.
            if (other == getDefaultInstance()) return this;
            // Only non-default values in other overwrite this builder, so a 0, false or empty
            // field in other leaves the current value in place. Example: a builder holding
            // deviceId 5 keeps 5 when merged with a message whose deviceId is 0, and becomes 7
            // when merged with 7.
            if (other.getDeviceId() != 0) {
                this.setDeviceId(other.getDeviceId());
            }
            if (other.getIsWeb()) {
                this.setIsWeb(other.getIsWeb());
            }
            // The emptiness test calls other's getter, which caches a String in other, so the
            // reference copied is that String. The direct assignment skips setAppName's null
            // check, which is not needed because the getter has just returned a non-null value.
            if (!other.getAppName().isEmpty()) {
                this.appName_ = other.appName_;
                this.onChanged();
            }
            if (!other.getDeviceModel().isEmpty()) {
                this.deviceModel_ = other.deviceModel_;
                this.onChanged();
            }
            if (!other.getOs().isEmpty()) {
                this.os_ = other.os_;
                this.onChanged();
            }
            if (!other.getIp().isEmpty()) {
                this.ip_ = other.ip_;
                this.onChanged();
            }
            if (!other.getIpAddress().isEmpty()) {
                this.ipAddress_ = other.ipAddress_;
                this.onChanged();
            }
            if (other.getTimestamp() != 0L) {
                this.setTimestamp(other.getTimestamp());
            }
            if (other.getAppId() != 0) {
                this.setAppId(other.getAppId());
            }
            // The int literal 0 widens to 0L, so this test behaves like the timestamp test above.
            if (other.getCreateTime() != 0) {
                this.setCreateTime(other.getCreateTime());
            }
            if (other.getSealed()) {
                this.setSealed(other.getSealed());
            }
            if (!other.getPrompt().isEmpty()) {
                this.prompt_ = other.prompt_;
                this.onChanged();
            }
            if (other.getReferer() != 0) {
                this.setReferer(other.getReferer());
            }
            if (other.getAvailable()) {
                this.setAvailable(other.getAvailable());
            }
            if (!other.getPaperkeyLang().isEmpty()) {
                this.paperkeyLang_ = other.paperkeyLang_;
                this.onChanged();
            }
            if (other.getPermissions() != 0) {
                this.setPermissions(other.getPermissions());
            }
            // Unknown fields from other are merged into this builder's set, and onChanged runs
            // once more at the end even if no field changed.
            this.mergeUnknownFields(other.unknownFields);
            this.onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // The builder reports itself initialized whatever its fields hold.
            return true;
        }

        @Override
        public Builder mergeFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
            // Parses a whole message first and then merges it, so input values replace the
            // builder's values only where they are non-default, following mergeFrom(Device).
            Device parsedMessage = null;
            try {
                parsedMessage = Device.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (final InvalidProtocolBufferException e) {
                // On a parse error, the partly read message is recovered from the exception, and
                // the finally block merges it before the exception propagates. Fields read before
                // the failure therefore still land in this builder. unwrapIOException rethrows an
                // underlying IOException as itself when the error wrapped one.
                parsedMessage = (Device) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    this.mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        @Override
        public int getDeviceId() {
            return deviceId_;
        }

        /**
         * Scalar setters accept any value, including 0; that stores the default, which is later
         * omitted when serialized.
         */
        public Builder setDeviceId(int value) {

            deviceId_ = value;
            onChanged();
            return this;
        }

        /**
         * Clears to 0 and still calls onChanged so a parent builder sees the edit.
         */
        public Builder clearDeviceId() {

            deviceId_ = 0;
            onChanged();
            return this;
        }

        @Override
        public boolean getIsWeb() {
            return isWeb_;
        }

        public Builder setIsWeb(boolean value) {

            isWeb_ = value;
            onChanged();
            return this;
        }

        public Builder clearIsWeb() {

            isWeb_ = false;
            onChanged();
            return this;
        }

        /**
         * Same lazy String/ByteString conversion as the message getter, caching the decoded String
         * in the builder's own field.
         */
        @Override
        public String getAppName() {
            Object ref = appName_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                appName_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        @Override
        public ByteString getAppNameBytes() {
            // Encodes a stored String once and caches the ByteString in the builder, so
            // buildPartial later hands that ByteString to the message.
            Object ref = appName_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                appName_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Rejects null with NullPointerException before storing, which keeps the field non-null so
         * that the getters' casts and the emptiness tests in mergeFrom and writeTo do not fail.
         */
        public Builder setAppName(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            appName_ = value;
            onChanged();
            return this;
        }

        /**
         * Besides the null check, checkByteStringIsUtf8 rejects bytes that are not valid UTF-8
         * with an IllegalArgumentException, so each stored ByteString decodes cleanly in
         * getAppName.
         */
        public Builder
        setAppNameBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            AbstractMessageLite.checkByteStringIsUtf8(value);

            appName_ = value;
            onChanged();
            return this;
        }

        public Builder clearAppName() {

            // Takes the default instance's value, which is the empty string, and marks the builder
            // changed.
            appName_ = getDefaultInstance().getAppName();
            onChanged();
            return this;
        }

        @Override
        public String getDeviceModel() {
            Object ref = deviceModel_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                deviceModel_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        @Override
        public ByteString getDeviceModelBytes() {
            Object ref = deviceModel_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                deviceModel_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Same null rule as setAppName, applied to field 4.
         */
        public Builder setDeviceModel(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            deviceModel_ = value;
            onChanged();
            return this;
        }

        public Builder
        setDeviceModelBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Validates UTF-8 exactly as setAppNameBytes does before storing the bytes.
            AbstractMessageLite.checkByteStringIsUtf8(value);

            deviceModel_ = value;
            onChanged();
            return this;
        }

        public Builder clearDeviceModel() {

            deviceModel_ = getDefaultInstance().getDeviceModel();
            onChanged();
            return this;
        }

        @Override
        public String getOs() {
            Object ref = os_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                os_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        @Override
        public ByteString getOsBytes() {
            Object ref = os_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                os_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public Builder setOs(
                String value) {
            // Null is rejected, so clearOs, not setOs(null), is the way to return field 5 to
            // empty.
            if (value == null) {
                throw new NullPointerException();
            }

            os_ = value;
            onChanged();
            return this;
        }

        public Builder
        setOsBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Invalid UTF-8 is rejected here rather than at serialization or parse time.
            AbstractMessageLite.checkByteStringIsUtf8(value);

            os_ = value;
            onChanged();
            return this;
        }

        public Builder clearOs() {

            os_ = getDefaultInstance().getOs();
            onChanged();
            return this;
        }

        @Override
        public String getIp() {
            Object ref = ip_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                ip_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        @Override
        public ByteString getIpBytes() {
            Object ref = ip_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                ip_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public Builder setIp(
                String value) {
            // Stores the given String without any format check on its contents.
            if (value == null) {
                throw new NullPointerException();
            }

            ip_ = value;
            onChanged();
            return this;
        }

        public Builder
        setIpBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            AbstractMessageLite.checkByteStringIsUtf8(value);

            ip_ = value;
            onChanged();
            return this;
        }

        public Builder clearIp() {

            ip_ = getDefaultInstance().getIp();
            onChanged();
            return this;
        }

        @Override
        public String getIpAddress() {
            Object ref = ipAddress_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                ipAddress_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        @Override
        public ByteString getIpAddressBytes() {
            Object ref = ipAddress_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                ipAddress_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public Builder setIpAddress(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            ipAddress_ = value;
            onChanged();
            return this;
        }

        public Builder
        setIpAddressBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Same UTF-8 validation as the other Bytes setters.
            AbstractMessageLite.checkByteStringIsUtf8(value);

            ipAddress_ = value;
            onChanged();
            return this;
        }

        public Builder clearIpAddress() {

            ipAddress_ = getDefaultInstance().getIpAddress();
            onChanged();
            return this;
        }

        @Override
        public long getTimestamp() {
            return timestamp_;
        }

        public Builder setTimestamp(long value) {

            // Stores the long unchanged with no range check; negative values are accepted and cost
            // ten bytes when written.
            timestamp_ = value;
            onChanged();
            return this;
        }

        public Builder clearTimestamp() {

            timestamp_ = 0L;
            onChanged();
            return this;
        }

        @Override
        public int getAppId() {
            return appId_;
        }

        public Builder setAppId(int value) {

            appId_ = value;
            onChanged();
            return this;
        }

        public Builder clearAppId() {

            appId_ = 0;
            onChanged();
            return this;
        }

        @Override
        public long getCreateTime() {
            return createTime_;
        }

        public Builder setCreateTime(long value) {

            // Same as setTimestamp: any long is stored, and 0 means the field is omitted.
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
        public boolean getSealed() {
            return sealed_;
        }

        public Builder setSealed(boolean value) {

            // Setting false has the same effect as clearSealed: the field is then not written.
            sealed_ = value;
            onChanged();
            return this;
        }

        public Builder clearSealed() {

            sealed_ = false;
            onChanged();
            return this;
        }

        @Override
        public String getPrompt() {
            Object ref = prompt_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                prompt_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        @Override
        public ByteString getPromptBytes() {
            Object ref = prompt_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                prompt_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public Builder setPrompt(
                String value) {
            // Same null rule as the other text setters, applied to field 12.
            if (value == null) {
                throw new NullPointerException();
            }

            prompt_ = value;
            onChanged();
            return this;
        }

        public Builder
        setPromptBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Same UTF-8 validation before the bytes replace field 12.
            AbstractMessageLite.checkByteStringIsUtf8(value);

            prompt_ = value;
            onChanged();
            return this;
        }

        public Builder clearPrompt() {

            prompt_ = getDefaultInstance().getPrompt();
            onChanged();
            return this;
        }

        @Override
        public int getReferer() {
            return referer_;
        }

        public Builder setReferer(int value) {

            referer_ = value;
            onChanged();
            return this;
        }

        public Builder clearReferer() {

            referer_ = 0;
            onChanged();
            return this;
        }

        @Override
        public boolean getAvailable() {
            return available_;
        }

        public Builder setAvailable(boolean value) {

            // Setting false is equivalent to clearing; only true reaches the wire.
            available_ = value;
            onChanged();
            return this;
        }

        public Builder clearAvailable() {

            available_ = false;
            onChanged();
            return this;
        }

        @Override
        public String getPaperkeyLang() {
            Object ref = paperkeyLang_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                paperkeyLang_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        @Override
        public ByteString
        getPaperkeyLangBytes() {
            Object ref = paperkeyLang_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                paperkeyLang_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public Builder setPaperkeyLang(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            paperkeyLang_ = value;
            onChanged();
            return this;
        }

        public Builder
        setPaperkeyLangBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Bytes for field 15 must be valid UTF-8, as with the other text fields.
            AbstractMessageLite.checkByteStringIsUtf8(value);

            paperkeyLang_ = value;
            onChanged();
            return this;
        }

        public Builder clearPaperkeyLang() {

            paperkeyLang_ = getDefaultInstance().getPaperkeyLang();
            onChanged();
            return this;
        }

        @Override
        public int getPermissions() {
            return permissions_;
        }

        public Builder setPermissions(int value) {

            // Stores any int. A negative value is sign-extended to ten bytes on the wire, because
            // int32 uses no zigzag encoding.
            permissions_ = value;
            onChanged();
            return this;
        }

        public Builder clearPermissions() {

            permissions_ = 0;
            onChanged();
            return this;
        }

        @Override
        public final Builder setUnknownFields(final UnknownFieldSet unknownFields) {
            // Routes through the base class's proto3 setter, replacing the builder's unknown
            // fields with the given set.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Merges another set into the builder's unknown fields; mergeFrom(Device) calls it
            // with other's set.
            return super.mergeUnknownFields(unknownFields);
        }
    }

    /**
     * Created once in the static initializer by the no-argument constructor, with every field at
     * its default. newBuilder, toBuilder's short-cut, mergeFrom's identity test and
     * getDefaultInstance all use this one object.
     */
    private static final Device DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new Device();
    }

    public static Device getDefaultInstance() {
        return Device.DEFAULT_INSTANCE;
    }

    /**
     * parsePartialFrom runs the stream constructor. The non-partial parse methods inherited from
     * AbstractParser also check isInitialized on the result, which passes here.
     */
    private static final Parser<Device> PARSER = new AbstractParser<Device>() {
        @Override
        public Device parsePartialFrom(
                final CodedInputStream input,
                final ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new Device(input, extensionRegistry);
        }
    };

    public static Parser<Device> parser() {
        return Device.PARSER;
    }

    @Override
    public Parser<Device> getParserForType() {
        return Device.PARSER;
    }

    @Override
    public Device getDefaultInstanceForType() {
        return Device.DEFAULT_INSTANCE;
    }

    /**
     * Reads tag after tag until readTag returns 0 at the end of input. Each tag is the field
     * number shifted left three bits, OR the wire type: field 1 as a varint is 8, field 3 as
     * length-delimited is 3 << 3 | 2 = 26, and field 16 as a varint is 128. A field that appears
     * twice keeps the last value read.
     */
    private Device(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        // this() first sets every field to its default, so fields absent from the input stay at
        // their defaults.
        this();
        // A null registry is rejected before any bytes are read.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        final UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                final int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    case 8: {
                        this.deviceId_ = input.readInt32();
                        break;
                    }
                    case 16: {
                        this.isWeb_ = input.readBool();
                        break;
                    }
                    case 26: {
                        // readStringRequireUtf8 throws InvalidProtocolBufferException on malformed
                        // UTF-8, so parsed text is valid before it is stored.
                        final String s = input.readStringRequireUtf8();
                        this.appName_ = s;
                        break;
                    }
                    case 34: {
                        final String s = input.readStringRequireUtf8();
                        this.deviceModel_ = s;
                        break;
                    }
                    case 42: {
                        final String s = input.readStringRequireUtf8();
                        this.os_ = s;
                        break;
                    }
                    case 50: {
                        final String s = input.readStringRequireUtf8();
                        this.ip_ = s;
                        break;
                    }
                    case 58: {
                        final String s = input.readStringRequireUtf8();
                        this.ipAddress_ = s;
                        break;
                    }
                    case 64: {
                        this.timestamp_ = input.readInt64();
                        break;
                    }
                    case 72: {
                        this.appId_ = input.readInt32();
                        break;
                    }
                    case 80: {
                        this.createTime_ = input.readInt64();
                        break;
                    }
                    case 88: {
                        this.sealed_ = input.readBool();
                        break;
                    }
                    case 98: {
                        final String s = input.readStringRequireUtf8();
                        this.prompt_ = s;
                        break;
                    }
                    case 104:
                        {
                            this.referer_ = input.readInt32();
                            break;
                        }
                    case 112:
                        {
                            this.available_ = input.readBool();
                            break;
                        }
                    case 122:
                        {
                            final String s = input.readStringRequireUtf8();
                            this.paperkeyLang_ = s;
                            break;
                        }
                    case 128:
                        {
                            this.permissions_ = input.readInt32();
                            break;
                        }
                    // Tags not listed above, including a known field number arriving with an
                    // unexpected wire type, are kept in unknownFields. parseUnknownFieldProto3
                    // returns false on an end-group tag, which ends the loop.
                    default: {
                        if (!this.parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (final InvalidProtocolBufferException e) {
            // Attaches this partly filled message so callers such as Builder.mergeFrom can recover
            // what was read before the error.
            throw e.setUnfinishedMessage(this);
        } catch (final IOException e) {
            // Any other IOException from the stream is wrapped in InvalidProtocolBufferException
            // and carries the partial message the same way.
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike, so even an unfinished message carries a built
            // unknownFields set.
            this.unknownFields = unknownFields.build();
            this.makeExtensionsImmutable();
        }
    }

    /**
     * Leaves this class's fields at Java defaults (0, false and null for text). buildPartial
     * assigns each one right after, so the object must not be read before that copy completes.
     */
    private Device(final GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Text fields start as the empty string rather than null, so the getters' casts and the
     * emptiness tests in writeTo work on a default message.
     */
    private Device() {
        this.deviceId_ = 0;
        this.isWeb_ = false;
        this.appName_ = "";
        this.deviceModel_ = "";
        this.os_ = "";
        this.ip_ = "";
        this.ipAddress_ = "";
        this.timestamp_ = 0L;
        this.appId_ = 0;
        this.createTime_ = 0L;
        this.sealed_ = false;
        this.prompt_ = "";
        this.referer_ = 0;
        this.available_ = false;
        this.paperkeyLang_ = "";
        this.permissions_ = 0;
    }
}
