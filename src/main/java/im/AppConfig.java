/*
 * Holds an immutable message of four int32 limits and one UTF-8 string, and reads and writes it in
 * the protocol buffer wire format through the com.google.protobuf runtime. Bytes come in through
 * the static parseFrom and parseDelimitedFrom methods, which all hand off to PARSER, whose
 * parsePartialFrom runs the stream constructor that decodes tags field by field. Values are built
 * the other way with the nested Builder, whose buildPartial copies its five fields into a fresh
 * instance. writeTo and getSerializedSize skip every field still at its zero or empty default.
 * getSerializedSize and hashCode cache their results in the base class's memoized fields, which is
 * sound only because field values do not change after construction.
 */
package im;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class AppConfig extends
        GeneratedMessageV3 implements
        AppConfigOrBuilder {

    private static final long serialVersionUID = 0L;
    /**
     * Shared instance with every field at its default; toBuilder and Builder.mergeFrom(AppConfig)
     * compare against it by identity to skip work, and newBuilder starts from it.
     */
    private static final AppConfig DEFAULT_INSTANCE
            = new AppConfig();
    /**
     * Single parser used by every static parse method and by Builder.mergeFrom(CodedInputStream);
     * parsePartialFrom returns the message without an isInitialized check, which for this type
     * reports true in any case.
     */
    private static final Parser<AppConfig>
            PARSER = new AbstractParser<AppConfig>() {
        @Override
        public AppConfig parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new AppConfig(input, extensionRegistry);
        }
    };
    /**
     * Field numbers as they appear on the wire; hashCode mixes each one in before its value, so
     * the position of a value affects the hash.
     */
    public static final int SUPER_GROUP_LIMIT_FIELD_NUMBER = 1;
    public static final int LINK_BASE_HOST_FIELD_NUMBER = 2;
    public static final int FILE_SIZE_LIMIT_FIELD_NUMBER = 3;
    public static final int DEVICE_NUMBER_LIMIT_FIELD_NUMBER = 4;
    public static final int MEETING_CAPACITY_FIELD_NUMBER = 5;


    /**
     * Use AppConfig.newBuilder() to construct.
     */
    private AppConfig(GeneratedMessageV3.Builder<?> builder) {
        // The base constructor takes over the builder's unknown fields; the five values are copied
        // in afterwards by Builder.buildPartial.
        super(builder);
    }

    /**
     * Creates a new {@code AppConfig}.
     */
    private AppConfig() {
        // Zero for each int32 and the empty string for link_base_host are the proto3 defaults,
        // which writeTo treats as absent.
        superGroupLimit_ = 0;
        linkBaseHost_ = "";
        fileSizeLimit_ = 0;
        deviceNumberLimit_ = 0;
        meetingCapacity_ = 0;
    }

    /**
     * Reads the message from the wire; unknown fields are kept.
     */
    private AppConfig(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Start from the defaults so that any field missing from the input keeps its zero or empty
        // value.
        this();
        // A null registry is rejected before any byte is read.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknownFieldsBuilder =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // readTag returns (field number << 3) | wire type, or 0 at the end of input; for
                // example field 2 with wire type 2 (length-delimited) gives 2 << 3 | 2 = 18.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // Tag 8 is field 1 with wire type 0 (varint); tags 24, 32 and 40 are fields 3,
                    // 4 and 5 in the same way. A field that appears twice in the input overwrites
                    // the earlier value, so the last one wins.
                    case 8: {
                        superGroupLimit_ = input.readInt32();
                        break;
                    }
                    case 18: {
                        // readStringRequireUtf8 fails the parse with
                        // InvalidProtocolBufferException on malformed UTF-8, so the stored String
                        // always holds valid text.
                        linkBaseHost_ = input.readStringRequireUtf8();
                        break;
                    }
                    case 24: {
                        fileSizeLimit_ = input.readInt32();
                        break;
                    }
                    case 32: {
                        deviceNumberLimit_ = input.readInt32();
                        break;
                    }
                    case 40: {
                        meetingCapacity_ = input.readInt32();
                        break;
                    }
                    // Any other tag, including a known field number arriving with an unexpected
                    // wire type, is kept in unknownFieldsBuilder; a false return, such as for an
                    // end-group tag, ends the loop.
                    default: {
                        if (!parseUnknownFieldProto3(
                                input, unknownFieldsBuilder, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly filled message is attached to the exception so
            // Builder.mergeFrom(CodedInputStream) can still merge whatever was read before the
            // failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Plain I/O errors are wrapped so that callers of the parser only see
            // InvalidProtocolBufferException, again carrying the partial message.
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike, so the message attached to an exception still
            // has its unknown fields set.
            this.unknownFields = unknownFieldsBuilder.build();
            makeExtensionsImmutable();
        }
    }

    public static AppConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        // The same descriptor object is returned by Builder.getDescriptor and mixed into hashCode.
        return DeviceMessageDescriptors.internal_static_im_AppConfig_descriptor;
    }

    public static Builder
    newBuilder() {
        // Because toBuilder special-cases DEFAULT_INSTANCE, this returns an empty Builder without
        // any merge.
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Reads a varint length prefix and then exactly that many bytes, so several messages can be
     * read one after another from one stream; it returns null when the stream is already at its
     * end.
     */
    public static AppConfig parseDelimitedFrom(
            InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static AppConfig parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Parser<AppConfig> parser() {
        return PARSER;
    }

    public static AppConfig parseFrom(
            byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static AppConfig parseFrom(
            InputStream input)
            throws IOException {
        // Consumes the stream to its end as one message; unlike parseDelimitedFrom it cannot
        // separate several messages written back to back.
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static Builder newBuilder(
            AppConfig prototype) {
        // Copies only the prototype's non-default fields plus its unknown fields into a fresh
        // Builder, following the rules of Builder.mergeFrom(AppConfig).
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static AppConfig parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static AppConfig parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static AppConfig parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static AppConfig parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static AppConfig parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static AppConfig parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static AppConfig parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static AppConfig parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * <pre>
     * 超级群成员上限
     * </pre>
     *
     * <code>int32 super_group_limit = 1;</code>
     */
    private int superGroupLimit_;

    /**
     * <pre>
     * 链接基础地址
     * </pre>
     *
     * <code>string link_base_host = 2;</code>
     */
    private volatile Object linkBaseHost_;

    /**
     * <pre>
     * 文件大小上限
     * </pre>
     *
     * <code>int32 file_size_limit = 3;</code>
     */
    private int fileSizeLimit_;

    /**
     * <pre>
     * 设备上限值
     * </pre>
     *
     * <code>int32 device_number_limit = 4;</code>
     */
    private int deviceNumberLimit_;

    /**
     * <pre>
     * 会议人数上限
     * </pre>
     *
     * <code>int32 meeting_capacity = 5;</code>
     */
    private int meetingCapacity_;

    /**
     * <pre>
     * 超级群成员上限
     * </pre>
     *
     * <code>int32 super_group_limit = 1;</code>
     */
    public int getSuperGroupLimit() {
        return superGroupLimit_;
    }

    /**
     * <pre>
     * 链接基础地址
     * </pre>
     *
     * <code>string link_base_host = 2;</code>
     */
    public String getLinkBaseHost() {
        // linkBaseHost_ holds either a String or a ByteString; the first String request decodes
        // the bytes once as UTF-8 and replaces the field, so later calls return the cached String.
        // The field is volatile so the swapped reference is seen by other threads, and both forms
        // carry the same text, so a race only repeats the conversion.
        Object ref = linkBaseHost_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            linkBaseHost_ = s;
            return s;
        }
    }

    /**
     * <pre>
     * 链接基础地址
     * </pre>
     *
     * <code>string link_base_host = 2;</code>
     */
    public ByteString
    getLinkBaseHostBytes() {
        // The reverse cache: a String is encoded to UTF-8 once and the ByteString kept, which
        // writeTo and getSerializedSize rely on for their emptiness check.
        Object ref = linkBaseHost_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            linkBaseHost_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * <pre>
     * 文件大小上限
     * </pre>
     *
     * <code>int32 file_size_limit = 3;</code>
     */
    public int getFileSizeLimit() {
        return fileSizeLimit_;
    }

    /**
     * <pre>
     * 设备上限值
     * </pre>
     *
     * <code>int32 device_number_limit = 4;</code>
     */
    public int getDeviceNumberLimit() {
        return deviceNumberLimit_;
    }

    /**
     * <pre>
     * 会议人数上限
     * </pre>
     *
     * <code>int32 meeting_capacity = 5;</code>
     */
    public int getMeetingCapacity() {
        return meetingCapacity_;
    }

    /**
     * -1 means not yet computed, 1 true and 0 false; this type has no required fields, so the
     * check below stores and returns 1 on its first call.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // A field equal to its default (0 or the empty string) is not written at all, so a message
        // with every field at its default serializes to just its unknown fields. Known fields go
        // out in number order 1 to 5.
        if (superGroupLimit_ != 0) {
            output.writeInt32(1, superGroupLimit_);
        }
        // The emptiness test goes through the bytes form, which leaves linkBaseHost_ holding the
        // encoded ByteString that writeString then writes without encoding again.
        if (!getLinkBaseHostBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 2, linkBaseHost_);
        }
        if (fileSizeLimit_ != 0) {
            output.writeInt32(3, fileSizeLimit_);
        }
        if (deviceNumberLimit_ != 0) {
            output.writeInt32(4, deviceNumberLimit_);
        }
        if (meetingCapacity_ != 0) {
            output.writeInt32(5, meetingCapacity_);
        }
        // Unknown fields kept from parsing are written back last, so data in field numbers this
        // type does not know survives a parse and re-serialize round trip.
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize starts at -1 in the base class; the first call computes the size and caches
        // it. Example: super_group_limit = 5 alone costs 1 tag byte plus 1 varint byte, so 2
        // bytes; a negative int32 is sign-extended to 64 bits and costs 1 + 10 = 11 bytes.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (superGroupLimit_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(1, superGroupLimit_);
        }
        // Same emptiness test as writeTo, so the computed size counts exactly the fields writeTo
        // emits; the two methods must be changed together.
        if (!getLinkBaseHostBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(2, linkBaseHost_);
        }
        if (fileSizeLimit_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(3, fileSizeLimit_);
        }
        if (deviceNumberLimit_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(4, deviceNumberLimit_);
        }
        if (meetingCapacity_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(5, meetingCapacity_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        // Compares the five values through their getters, which may switch link_base_host to its
        // String form, and then the unknown fields; an object of any other type is handed to the
        // base class comparison.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AppConfig)) {
            return super.equals(obj);
        }
        AppConfig other = (AppConfig) obj;

        if (getSuperGroupLimit()
                != other.getSuperGroupLimit()) return false;
        if (!getLinkBaseHost()
                .equals(other.getLinkBaseHost())) return false;
        if (getFileSizeLimit()
                != other.getFileSizeLimit()) return false;
        if (getDeviceNumberLimit()
                != other.getDeviceNumberLimit()) return false;
        if (getMeetingCapacity()
                != other.getMeetingCapacity()) return false;
        if (!unknownFields.equals(other.unknownFields)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // 0 marks a hash not yet computed; if the mix below happens to produce 0 it is recomputed
        // on each call, with the same result.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Each field adds its number times 37 and then its value times 53, over a seed of 41 and
        // the descriptor's hash, so hashCode covers the same five values and unknown fields that
        // equals compares.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + SUPER_GROUP_LIMIT_FIELD_NUMBER;
        hash = (53 * hash) + getSuperGroupLimit();
        hash = (37 * hash) + LINK_BASE_HOST_FIELD_NUMBER;
        hash = (53 * hash) + getLinkBaseHost().hashCode();
        hash = (37 * hash) + FILE_SIZE_LIMIT_FIELD_NUMBER;
        hash = (53 * hash) + getFileSizeLimit();
        hash = (37 * hash) + DEVICE_NUMBER_LIMIT_FIELD_NUMBER;
        hash = (53 * hash) + getDeviceNumberLimit();
        hash = (37 * hash) + MEETING_CAPACITY_FIELD_NUMBER;
        hash = (53 * hash) + getMeetingCapacity();
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable
    internalGetFieldAccessorTable() {
        // Reflection table behind the base class's descriptor-based accessors;
        // ensureFieldAccessorsInitialized binds the accessors to this class and Builder.
        return DeviceMessageDescriptors.internal_static_im_AppConfig_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        AppConfig.class, Builder.class);
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
        return this.unknownFields;
    }

    @Override
    public Builder newBuilderForType() {
        // Starts empty, not from this instance's values; toBuilder is the one that copies them.
        return newBuilder();
    }

    @Override
    protected Builder
    newBuilderForType(
            GeneratedMessageV3.BuilderParent parent) {
        // A Builder tied to a parent, so that its onChanged calls can notify an enclosing
        // message's builder.
        Builder builder = new Builder(parent);
        return builder;
    }

    @Override
    public Builder toBuilder() {
        // The default instance has nothing to copy, so it gets a plain empty Builder; any other
        // instance is merged in, which copies only its non-default fields and its unknown fields.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    public Parser<AppConfig> getParserForType() {
        return PARSER;
    }

    @Override
    public AppConfig
    getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Protobuf type {@code im.AppConfig}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            AppConfigOrBuilder {

        /**
         * Working copies of the five values, mutable until buildPartial copies them into a new
         * AppConfig; linkBaseHost_ holds a String or a UTF-8 ByteString just as the message field
         * does.
         */
        private int superGroupLimit_;
        private Object linkBaseHost_ = "";
        private int fileSizeLimit_;
        private int deviceNumberLimit_;
        private int meetingCapacity_;

        public static final Descriptors.Descriptor
        getDescriptor() {
            return DeviceMessageDescriptors.internal_static_im_AppConfig_descriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
            return DeviceMessageDescriptors.internal_static_im_AppConfig_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            AppConfig.class, Builder.class);
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return DeviceMessageDescriptors.internal_static_im_AppConfig_descriptor;
        }

        @Override
        public AppConfig getDefaultInstanceForType() {
            return AppConfig.getDefaultInstance();
        }

        private Builder(
                GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        @Override
        public AppConfig build() {
            // isInitialized on the result always reports true for this type, so build does not
            // throw and gives the same message as buildPartial.
            AppConfig result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public AppConfig buildPartial() {
            // Values are copied rather than shared, so setter calls made on this Builder later do
            // not affect a message already built. linkBaseHost_ is copied in whichever form it is
            // in, and both String and ByteString are immutable.
            AppConfig result = new AppConfig(this);
            result.superGroupLimit_ = superGroupLimit_;
            result.linkBaseHost_ = linkBaseHost_;
            result.fileSizeLimit_ = fileSizeLimit_;
            result.deviceNumberLimit_ = deviceNumberLimit_;
            result.meetingCapacity_ = meetingCapacity_;
            onBuilt();
            return result;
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
         * <pre>
         * 超级群成员上限
         * </pre>
         *
         * <code>int32 super_group_limit = 1;</code>
         */
        public int getSuperGroupLimit() {
            return superGroupLimit_;
        }

        /**
         * <pre>
         * 超级群成员上限
         * </pre>
         *
         * <code>int32 super_group_limit = 1;</code>
         */
        public Builder setSuperGroupLimit(int value) {

            // Every setter calls onChanged so that a parent builder, if any, learns of the change;
            // zero is accepted and simply leaves the field out of the serialized output.
            superGroupLimit_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * 超级群成员上限
         * </pre>
         *
         * <code>int32 super_group_limit = 1;</code>
         */
        public Builder clearSuperGroupLimit() {

            superGroupLimit_ = 0;
            onChanged();
            return this;
        }

        public String getLinkBaseHost() {
            Object ref = linkBaseHost_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                linkBaseHost_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <pre>
         * 链接基础地址
         * </pre>
         *
         * <code>string link_base_host = 2;</code>
         */
        public Builder setLinkBaseHost(
                String value) {
            // Null is refused; the empty string is allowed and has the same effect as
            // clearLinkBaseHost.
            if (value == null) {
                throw new NullPointerException();
            }

            linkBaseHost_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * 链接基础地址
         * </pre>
         *
         * <code>string link_base_host = 2;</code>
         */
        public ByteString
        getLinkBaseHostBytes() {
            Object ref = linkBaseHost_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                linkBaseHost_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <pre>
         * 链接基础地址
         * </pre>
         *
         * <code>string link_base_host = 2;</code>
         */
        public Builder setLinkBaseHostBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Bytes that are not valid UTF-8 are rejected with an IllegalArgumentException here,
            // keeping the String and ByteString forms interchangeable.
            checkByteStringIsUtf8(value);

            linkBaseHost_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * 链接基础地址
         * </pre>
         *
         * <code>string link_base_host = 2;</code>
         */
        public Builder clearLinkBaseHost() {

            // Resets to the default instance's value, the empty string.
            linkBaseHost_ = getDefaultInstance().getLinkBaseHost();
            onChanged();
            return this;
        }

        public int getFileSizeLimit() {
            return fileSizeLimit_;
        }

        /**
         * <pre>
         * 文件大小上限
         * </pre>
         *
         * <code>int32 file_size_limit = 3;</code>
         */
        public Builder setFileSizeLimit(int value) {

            fileSizeLimit_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * 文件大小上限
         * </pre>
         *
         * <code>int32 file_size_limit = 3;</code>
         */
        public Builder clearFileSizeLimit() {

            fileSizeLimit_ = 0;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * 设备上限值
         * </pre>
         *
         * <code>int32 device_number_limit = 4;</code>
         */
        public int getDeviceNumberLimit() {
            return deviceNumberLimit_;
        }

        /**
         * <pre>
         * 设备上限值
         * </pre>
         *
         * <code>int32 device_number_limit = 4;</code>
         */
        public Builder setDeviceNumberLimit(int value) {

            deviceNumberLimit_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * 设备上限值
         * </pre>
         *
         * <code>int32 device_number_limit = 4;</code>
         */
        public Builder clearDeviceNumberLimit() {

            deviceNumberLimit_ = 0;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * 会议人数上限
         * </pre>
         *
         * <code>int32 meeting_capacity = 5;</code>
         */
        public int getMeetingCapacity() {
            return meetingCapacity_;
        }

        /**
         * <pre>
         * 会议人数上限
         * </pre>
         *
         * <code>int32 meeting_capacity = 5;</code>
         */
        public Builder setMeetingCapacity(int value) {

            meetingCapacity_ = value;
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public Builder mergeFrom(
                com.google.protobuf.Message other) {
            // A message of this same type takes the typed path below; any other message goes
            // through the base class's descriptor-based merge.
            if (other instanceof AppConfig) {
                return mergeFrom((AppConfig) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * <pre>
         * 会议人数上限
         * </pre>
         *
         * <code>int32 meeting_capacity = 5;</code>
         */
        public Builder clearMeetingCapacity() {

            meetingCapacity_ = 0;
            onChanged();
            return this;
        }

        @Override
        public Builder clear() {
            // super.clear resets the unknown fields held by the base class; the five values are
            // then returned to their defaults.
            super.clear();
            superGroupLimit_ = 0;

            linkBaseHost_ = "";

            fileSizeLimit_ = 0;

            deviceNumberLimit_ = 0;

            meetingCapacity_ = 0;

            return this;
        }

        public Builder mergeFrom(AppConfig other) {
            // Merging the default instance would change nothing, so it returns at once. Otherwise
            // each non-default field in other overwrites the value here, while default fields
            // leave the current value alone, so a merge can never reset a field to 0 or the empty
            // string. Example: this has file_size_limit 10, other has 0 and meeting_capacity 50;
            // the result has 10 and 50.
            if (other == AppConfig.getDefaultInstance()) return this;
            if (other.getSuperGroupLimit() != 0) {
                setSuperGroupLimit(other.getSuperGroupLimit());
            }
            if (!other.getLinkBaseHost().isEmpty()) {
                // The reference is copied without conversion; after the getLinkBaseHost call above
                // it is in String form.
                linkBaseHost_ = other.linkBaseHost_;
                onChanged();
            }
            if (other.getFileSizeLimit() != 0) {
                setFileSizeLimit(other.getFileSizeLimit());
            }
            if (other.getDeviceNumberLimit() != 0) {
                setDeviceNumberLimit(other.getDeviceNumberLimit());
            }
            if (other.getMeetingCapacity() != 0) {
                setMeetingCapacity(other.getMeetingCapacity());
            }
            // Unknown fields are merged rather than replaced, so those from both sides are kept.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public Builder clone() {
            return (Builder) super.clone();
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            // On a parse error the partial message carried by the exception is still merged in the
            // finally block before the exception leaves, so the Builder keeps every field read
            // before the failure; unwrapIOException rethrows the underlying IOException where one
            // was wrapped.
            AppConfig parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (AppConfig) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (com.google.protobuf.GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
            }
        }

        @Override
        public final Builder
        setUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
    }
}
