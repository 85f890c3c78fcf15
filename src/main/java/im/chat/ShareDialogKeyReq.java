/*
 * Holds a chat request message with a dialog id string, two int32 values keyVer and keyIter, and a
 * repeated list of DeviceMessage entries, together with a mutable Builder for it. Bytes go through
 * PARSER into the private parsing constructor, which fills the fields tag by tag; writeTo and
 * getSerializedSize emit them again in field-number order, skipping values that equal their
 * defaults. A Builder accumulates values, and buildPartial copies them into a new instance that is
 * never changed afterwards. That immutability is what lets the instance cache its serialized size
 * and hash code, and cache dialogId_ in whichever form, String or UTF-8 ByteString, was last asked
 * for.
 */
package im.chat;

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

import im.DeviceMessage;
import im.DeviceMessageOrBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Field values are assigned only by the private constructors and by Builder.buildPartial, so the
 * caches kept in getDialogId, getSerializedSize and hashCode never go stale.
 */
public final class ShareDialogKeyReq extends GeneratedMessageV3 implements
        ShareDialogKeyReqOrBuilder {
    private static final long serialVersionUID = 0L;
    /**
     * Each field number is shifted left three bits and combined with a wire type to form the tags
     * matched in the parsing constructor; for example, field 1 with length-delimited type 2 gives
     * tag (1 << 3) | 2 = 10.
     */
    public static final int DIALOG_ID_FIELD_NUMBER = 1;

    /**
     * @return The dialogId.
     */
    @Override
    public String getDialogId() {
        // dialogId_ may hold either a String or a ByteString: the parser stores a String, while a
        // builder that used setDialogIdBytes hands over a ByteString.
        Object ret = dialogId_;
        if (ret instanceof String) {
            return (String) ret;
        } else
        {
            ByteString bs = (ByteString) ret;
            String str = bs.toStringUtf8();
            // The decoded String replaces the bytes, so later calls return it without decoding
            // again.
            dialogId_ = str;
            return str;
        }
    }

    /**
     * @return The bytes for dialogId.
     */
    @Override
    public com.google.protobuf.ByteString getDialogIdBytes() {
        Object ref = dialogId_;
        if (ref instanceof String) {
            // The encoded bytes are cached the same way, which means calls alternating between
            // getDialogId and getDialogIdBytes convert the stored value back and forth each time.
            com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
            dialogId_ = b;
            return b;
        } else
        {
            return (com.google.protobuf.ByteString) ref;
        }
    }

    public static final int KEY_VER_FIELD_NUMBER = 2;

    /**
     * @return The keyVer.
     */
    @Override
    public int getKeyVer() {
        return keyVer_;
    }

    public static final int KEY_ITER_FIELD_NUMBER = 3;

    /**
     * @return The keyIter.
     */
    @Override
    public int getKeyIter() {
        return keyIter_;
    }

    /**
     * Field 4 is repeated; each element is written as its own tag 34 record rather than as one
     * packed block.
     */
    public static final int DEVICE_MESSAGES_FIELD_NUMBER = 4;

    @Override
    public List<DeviceMessage> getDeviceMessagesList() {
        // Returns the stored list itself, not a copy, so callers share it with this message.
        return deviceMessages_;
    }

    @Override
    public List<? extends DeviceMessageOrBuilder>
            getDeviceMessagesOrBuilderList() {
        // The same list object serves as the OrBuilder view, since the return type shows
        // DeviceMessage is a DeviceMessageOrBuilder.
        return deviceMessages_;
    }

    @Override
    public int getDeviceMessagesCount() {
        return deviceMessages_.size();
    }

    @Override
    public DeviceMessage getDeviceMessages(int index) {
        // List.get throws IndexOutOfBoundsException when index is negative or not below
        // getDeviceMessagesCount().
        return deviceMessages_.get(index);
    }

    @Override
    public DeviceMessageOrBuilder getDeviceMessagesOrBuilder(
            int index) {
        return deviceMessages_.get(index);
    }

    /**
     * Cached answer of isInitialized: -1 means not yet checked, 1 means true, 0 means false.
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

        // The message has no required fields to check, so the first call records 1 and every call
        // returns true.
        memoizedIsInitialized = 1;
        return true;
    }

    /**
     * Each scalar is written only when it differs from its default, so an empty dialog id and a
     * zero keyVer or keyIter produce no bytes at all. Unknown fields kept from parsing are
     * appended last, so re-serializing a parsed message preserves data this class does not
     * recognise.
     */
    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Calling getDialogIdBytes here also leaves dialogId_ cached as bytes, so the writeString
        // call that follows receives the ByteString form.
        if (!getDialogIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, dialogId_);
        }
        if (keyVer_ != 0) {
            output.writeInt32(2, keyVer_);
        }
        if (keyIter_ != 0) {
            output.writeInt32(3, keyIter_);
        }
        // An empty list writes nothing; otherwise elements are written in list order, each as a
        // length-delimited submessage.
        for (int i = 0; i < deviceMessages_.size(); i++) {
            output.writeMessage(4, deviceMessages_.get(i));
        }
        unknownFields.writeTo(output);
    }

    /**
     * Each branch must match a branch in writeTo exactly, because callers use this value to size
     * buffers and length prefixes. Example: dialogId "ab", keyVer 5, keyIter 0 and no devices
     * gives 1 tag + 1 length + 2 bytes = 4 for field 1, plus 1 tag + 1 value byte = 2 for field 2,
     * so 6 in total. A negative int32 such as -1 takes a 10-byte varint, so 11 bytes for its
     * field.
     */
    @Override
    public int getSerializedSize() {
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        if (!getDialogIdBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(1, dialogId_);
        }
        if (keyVer_ != 0) {
            size += com.google.protobuf.CodedOutputStream
                    .computeInt32Size(2, keyVer_);
        }
        if (keyIter_ != 0) {
            size += com.google.protobuf.CodedOutputStream
                    .computeInt32Size(3, keyIter_);
        }
        for (int i = 0; i < deviceMessages_.size(); i++) {
            size += com.google.protobuf.CodedOutputStream
                    .computeMessageSize(4, deviceMessages_.get(i));
        }
        size += unknownFields.getSerializedSize();
        // Caching is valid because no field changes after construction.
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // Objects of another type are handed to the superclass comparison.
        if (!(obj instanceof ShareDialogKeyReq)) {
            return super.equals(obj);
        }
        ShareDialogKeyReq other = (ShareDialogKeyReq) obj;

        // Comparing decoded Strings makes equality independent of whether either side currently
        // stores its dialog id as String or as bytes.
        if (!getDialogId().equals(other.getDialogId())) return false;
        if (getKeyVer()
                != other.getKeyVer()) return false;
        if (getKeyIter()
                != other.getKeyIter()) return false;
        if (!getDeviceMessagesList()
                .equals(other.getDeviceMessagesList())) return false;
        // Unknown fields take part in equality, so two messages differing only in unrecognised
        // data are not equal.
        if (!unknownFields.equals(other.unknownFields)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Zero means not yet computed; the cache is valid for the same reason as memoizedSize.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        // The descriptor, then each field number followed by its value, are folded in with fixed
        // multipliers. Any field added to equals must also be added here, or equal messages could
        // hash differently.
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + DIALOG_ID_FIELD_NUMBER;
        hash = (53 * hash) + getDialogId().hashCode();
        hash = (37 * hash) + KEY_VER_FIELD_NUMBER;
        hash = (53 * hash) + getKeyVer();
        hash = (37 * hash) + KEY_ITER_FIELD_NUMBER;
        hash = (53 * hash) + getKeyIter();
        // The list is mixed in only when non-empty, so an empty list contributes nothing beyond
        // the scalar fields.
        if (getDeviceMessagesCount() > 0) {
            hash = (37 * hash) + DEVICE_MESSAGES_FIELD_NUMBER;
            hash = (53 * hash) + getDeviceMessagesList().hashCode();
        }
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Every parseFrom overload delegates to PARSER, which ends in the private parsing constructor.
     * Byte-array, ByteString and ByteBuffer sources report malformed input as
     * InvalidProtocolBufferException.
     */
    public static ShareDialogKeyReq parseFrom(
            java.nio.ByteBuffer data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static ShareDialogKeyReq parseFrom(
            java.nio.ByteBuffer data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static ShareDialogKeyReq parseFrom(
            ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static ShareDialogKeyReq parseFrom(
            ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static ShareDialogKeyReq parseFrom(byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static ShareDialogKeyReq parseFrom(
            byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * Stream sources go through parseWithIOException, so a failure of the stream itself surfaces
     * as a plain IOException rather than a wrapped parse error.
     */
    public static ShareDialogKeyReq parseFrom(
            java.io.InputStream input) throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static ShareDialogKeyReq parseFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * The delimited form first reads a varint length prefix and then parses exactly that many
     * bytes, so several messages can be read one after another from one stream.
     */
    public static ShareDialogKeyReq parseDelimitedFrom(java.io.InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }
    public static ShareDialogKeyReq parseDelimitedFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static ShareDialogKeyReq parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static ShareDialogKeyReq parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }
    public static Builder newBuilder() {
        // The default instance's toBuilder returns a fresh Builder with no merge, so every new
        // builder starts from empty and zero values.
        return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(ShareDialogKeyReq prototype) {
        // Only the prototype's non-default values are copied; see the typed mergeFrom for the
        // rules.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
        // Copying from the default instance would change nothing, so the merge is skipped for it.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // A builder with a parent is one nested inside another builder; its onChanged calls let
        // the parent learn of edits.
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Holds the repeated field in one of two modes: the plain list deviceMessages_ with
     * copy-on-write, or deviceMessagesBuilder_ once it exists. Every list method branches on
     * deviceMessagesBuilder_ being null. Switching to builder mode happens in
     * getDeviceMessagesFieldBuilder and only goes back in the typed mergeFrom when the field
     * builder is empty.
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            ShareDialogKeyReqOrBuilder {
        public static final Descriptors.Descriptor
                getDescriptor() {
            return ChatProto.internal_static_im_chat_ShareDialogKeyReq_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return ChatProto.internal_static_im_chat_ShareDialogKeyReq_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            ShareDialogKeyReq.class, Builder.class);
        }

        // Construct using im.chat.ShareDialogKeyReq.newBuilder()
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }
        private void maybeForceBuilderInitialization() {
            // When the library flag alwaysUseFieldBuilders is set, the field builder is created at
            // once, so the builder starts in builder mode.
            if (com.google.protobuf.GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
                getDeviceMessagesFieldBuilder();
            }
        }
        @Override
        public Builder clear() {
            super.clear();
            dialogId_ = "";

            keyVer_ = 0;

            keyIter_ = 0;

            // In plain mode the list falls back to the shared empty list and the ownership bit is
            // cleared, so the next edit makes a fresh copy. In builder mode the field builder is
            // emptied but kept.
            if (deviceMessagesBuilder_ == null) {
                deviceMessages_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000008);
            } else {
                deviceMessagesBuilder_.clear();
            }
            return this;
        }

        @Override
        public Descriptors.Descriptor
                getDescriptorForType() {
            return ChatProto.internal_static_im_chat_ShareDialogKeyReq_descriptor;
        }

        @Override
        public ShareDialogKeyReq getDefaultInstanceForType() {
            return ShareDialogKeyReq.getDefaultInstance();
        }

        @Override
        public ShareDialogKeyReq build() {
            ShareDialogKeyReq result = buildPartial();
            // result.isInitialized() always returns true for this type, so build never throws
            // here.
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public ShareDialogKeyReq buildPartial() {
            // The dialog id is passed over in whichever form, String or bytes, the builder
            // currently holds.
            ShareDialogKeyReq result = new ShareDialogKeyReq(this);
            int to_bitField0_ = 0;
            result.dialogId_ = dialogId_;
            result.keyVer_ = keyVer_;
            result.keyIter_ = keyIter_;
            if (deviceMessagesBuilder_ == null) {
                // In plain mode an owned list is wrapped read-only and the ownership bit is
                // dropped. Message and builder then share the list, and the builder's next edit
                // copies it first through ensureDeviceMessagesIsMutable, leaving the built message
                // unchanged.
                if (((bitField0_ & 0x00000008) == 0x00000008)) {
                    deviceMessages_ = Collections.unmodifiableList(deviceMessages_);
                    bitField0_ = (bitField0_ & ~0x00000008);
                }
                result.deviceMessages_ = deviceMessages_;
            } else {
                result.deviceMessages_ = deviceMessagesBuilder_.build();
            }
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
            // A message of the same type takes the typed merge; any other Message is merged
            // through the superclass's descriptor-based path.
            if (other instanceof ShareDialogKeyReq) {
                return mergeFrom((ShareDialogKeyReq)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Scalars are overwritten only when the other message holds a non-default value, so a
         * merge can never reset a field to empty or zero. Example: this builder has keyVer 3;
         * merging an other with keyVer 0 keeps 3, while an other with keyVer 7 gives 7. Device
         * messages are appended, not replaced.
         */
        public Builder mergeFrom(ShareDialogKeyReq other) {
            if (other == ShareDialogKeyReq.getDefaultInstance()) return this;
            if (!other.getDialogId().isEmpty()) {
                // The raw field is copied, so no String or byte conversion happens during the
                // merge.
                dialogId_ = other.dialogId_;
                onChanged();
            }
            if (other.getKeyVer() != 0) {
                setKeyVer(other.getKeyVer());
            }
            if (other.getKeyIter() != 0) {
                setKeyIter(other.getKeyIter());
            }
            if (deviceMessagesBuilder_ == null) {
                if (!other.deviceMessages_.isEmpty()) {
                    // An empty list here is replaced by the other message's list without copying.
                    // The ownership bit is cleared so that any later edit copies it first and the
                    // other message's list is never modified.
                    if (deviceMessages_.isEmpty()) {
                        deviceMessages_ = other.deviceMessages_;
                        bitField0_ = (bitField0_ & ~0x00000008);
                    } else {
                        ensureDeviceMessagesIsMutable();
                        deviceMessages_.addAll(other.deviceMessages_);
                    }
                    onChanged();
                }
            } else {
                if (!other.deviceMessages_.isEmpty()) {
                    // An empty field builder is discarded and the other message's list is adopted
                    // in plain mode; a new field builder is created again only if the library flag
                    // requires one.
                    if (deviceMessagesBuilder_.isEmpty()) {
                        deviceMessagesBuilder_.dispose();
                        deviceMessagesBuilder_ = null;
                        deviceMessages_ = other.deviceMessages_;
                        bitField0_ = (bitField0_ & ~0x00000008);
                        deviceMessagesBuilder_ =
                                com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders ?
                                        getDeviceMessagesFieldBuilder() : null;
                    } else {
                        deviceMessagesBuilder_.addAllMessages(other.deviceMessages_);
                    }
                }
            }
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public Builder mergeFrom(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            // The whole input is parsed into a separate message first and then merged, so the
            // merge rules above apply to parsed data too.
            ShareDialogKeyReq parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // This is the partly filled message attached by the parsing constructor's catch
                // blocks; unwrapIOException rethrows the underlying IOException when the parse
                // error wrapped one.
                parsedMessage = (ShareDialogKeyReq) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                // also merges whatever was read before a parse failure
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }
        // bit 0x00000008: deviceMessages_ is a private mutable copy
        private int bitField0_;

        /**
         * Holds either a String or a UTF-8 ByteString, converted on demand like the message's
         * field.
         */
        private Object dialogId_ = "";

        /**
         * @return The dialogId.
         */
        @Override
        public String getDialogId() {
            Object ref = dialogId_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                dialogId_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * @return The bytes for dialogId.
         */
        @Override
        public ByteString getDialogIdBytes() {
            Object ref = dialogId_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                dialogId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * @param value The dialogId to set.
         * @return This builder for chaining.
         */
        public Builder setDialogId(
                String value) {
            // A String needs no UTF-8 check; only null is rejected.
            if (value == null) {
                throw new NullPointerException();
            }

            dialogId_ = value;
            onChanged();
            return this;
        }

        /**
         * @return This builder for chaining.
         */
        public Builder clearDialogId() {

            // Resets to the default instance's value, the empty string set in its no-argument
            // constructor.
            dialogId_ = getDefaultInstance().getDialogId();
            onChanged();
            return this;
        }

        /**
         * @param value The bytes for dialogId to set.
         * @return This builder for chaining.
         */
        public Builder setDialogIdBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Bytes that are not valid UTF-8 are rejected here, so the stored value can always be
            // decoded and is accepted by readStringRequireUtf8 when read back.
            checkByteStringIsUtf8(value);

            dialogId_ = value;
            onChanged();
            return this;
        }

        private int keyVer_ ;

        /**
         * @return The keyVer.
         */
        @Override
        public int getKeyVer() {
            return keyVer_;
        }

        /**
         * @param value The keyVer to set.
         * @return This builder for chaining.
         */
        public Builder setKeyVer(int value) {

            // Any int is accepted; 0 behaves like an unset field, because writeTo skips it.
            keyVer_ = value;
            onChanged();
            return this;
        }

        /**
         * @return This builder for chaining.
         */
        public Builder clearKeyVer() {

            keyVer_ = 0;
            onChanged();
            return this;
        }

        private int keyIter_ ;

        /**
         * @return The keyIter.
         */
        @Override
        public int getKeyIter() {
            return keyIter_;
        }

        /**
         * @param value The keyIter to set.
         * @return This builder for chaining.
         */
        public Builder setKeyIter(int value) {

            // As with keyVer, a value of 0 is never serialized.
            keyIter_ = value;
            onChanged();
            return this;
        }

        /**
         * @return This builder for chaining.
         */
        public Builder clearKeyIter() {

            keyIter_ = 0;
            onChanged();
            return this;
        }

        /**
         * Starts as the shared immutable empty list with the ownership bit clear, so the first
         * edit makes a private copy.
         */
        private List<DeviceMessage> deviceMessages_ =
                Collections.emptyList();
        /**
         * Copy-on-write: the copy is made at most once while the bit stays set. Every in-place
         * edit in plain mode calls this first, which protects lists borrowed from messages or from
         * the empty-list constant.
         */
        private void ensureDeviceMessagesIsMutable() {
            if (!((bitField0_ & 0x00000008) == 0x00000008)) {
                deviceMessages_ = new ArrayList<DeviceMessage>(deviceMessages_);
                bitField0_ |= 0x00000008;
            }
        }

        /**
         * Null until getDeviceMessagesFieldBuilder first runs; from then on it is the only place
         * the elements are kept.
         */
        private RepeatedFieldBuilderV3<
                DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> deviceMessagesBuilder_;

        @Override
        public List<DeviceMessage> getDeviceMessagesList() {
            if (deviceMessagesBuilder_ == null) {
                // A read-only view of the list current at this call, not a snapshot, so callers
                // cannot skip the copy-on-write step.
                return Collections.unmodifiableList(deviceMessages_);
            } else {
                return deviceMessagesBuilder_.getMessageList();
            }
        }

        @Override
        public int getDeviceMessagesCount() {
            if (deviceMessagesBuilder_ == null) {
                return deviceMessages_.size();
            } else {
                return deviceMessagesBuilder_.getCount();
            }
        }

        @Override
        public DeviceMessage getDeviceMessages(int index) {
            if (deviceMessagesBuilder_ == null) {
                return deviceMessages_.get(index);
            } else {
                return deviceMessagesBuilder_.getMessage(index);
            }
        }

        /**
         * List.set replaces an existing element and throws IndexOutOfBoundsException for an index
         * outside the current size.
         */
        public Builder setDeviceMessages(
                int index, DeviceMessage value) {
            if (deviceMessagesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDeviceMessagesIsMutable();
                deviceMessages_.set(index, value);
                onChanged();
            } else {
                deviceMessagesBuilder_.setMessage(index, value);
            }
            return this;
        }

        /**
         * The passed builder is built at this call, so the stored element is the message as it
         * stood then.
         */
        public Builder setDeviceMessages(
                int index, DeviceMessage.Builder builderForValue) {
            if (deviceMessagesBuilder_ == null) {
                ensureDeviceMessagesIsMutable();
                deviceMessages_.set(index, builderForValue.build());
                onChanged();
            } else {
                deviceMessagesBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * Appends to the end; in plain mode a null value is rejected before the list is touched.
         */
        public Builder addDeviceMessages(DeviceMessage value) {
            if (deviceMessagesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDeviceMessagesIsMutable();
                deviceMessages_.add(value);
                onChanged();
            } else {
                deviceMessagesBuilder_.addMessage(value);
            }
            return this;
        }

        /**
         * Inserts at index and shifts the element there and all later ones one place to the right.
         */
        public Builder addDeviceMessages(
                int index, DeviceMessage value) {
            if (deviceMessagesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDeviceMessagesIsMutable();
                deviceMessages_.add(index, value);
                onChanged();
            } else {
                deviceMessagesBuilder_.addMessage(index, value);
            }
            return this;
        }

        public Builder addDeviceMessages(
                DeviceMessage.Builder builderForValue) {
            if (deviceMessagesBuilder_ == null) {
                ensureDeviceMessagesIsMutable();
                deviceMessages_.add(builderForValue.build());
                onChanged();
            } else {
                deviceMessagesBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        public Builder addDeviceMessages(
                int index, DeviceMessage.Builder builderForValue) {
            if (deviceMessagesBuilder_ == null) {
                ensureDeviceMessagesIsMutable();
                deviceMessages_.add(index, builderForValue.build());
                onChanged();
            } else {
                deviceMessagesBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * In plain mode every value is added into the owned copy, in iteration order.
         */
        public Builder addAllDeviceMessages(
                Iterable<? extends DeviceMessage> values) {
            if (deviceMessagesBuilder_ == null) {
                ensureDeviceMessagesIsMutable();
                AbstractMessageLite.Builder.addAll(
                        values, deviceMessages_);
                onChanged();
            } else {
                deviceMessagesBuilder_.addAllMessages(values);
            }
            return this;
        }

        /**
         * In plain mode the list is dropped in favour of the shared empty list instead of being
         * cleared in place, which would fail on a borrowed read-only list.
         */
        public Builder clearDeviceMessages() {
            if (deviceMessagesBuilder_ == null) {
                deviceMessages_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000008);
                onChanged();
            } else {
                deviceMessagesBuilder_.clear();
            }
            return this;
        }

        /**
         * Later elements shift one place left; an index outside the list throws.
         */
        public Builder removeDeviceMessages(int index) {
            if (deviceMessagesBuilder_ == null) {
                ensureDeviceMessagesIsMutable();
                deviceMessages_.remove(index);
                onChanged();
            } else {
                deviceMessagesBuilder_.remove(index);
            }
            return this;
        }

        /**
         * Switches the builder to builder mode for good. Edits made through the returned builder
         * show up in this builder's list.
         */
        public DeviceMessage.Builder getDeviceMessagesBuilder(
                int index) {
            return getDeviceMessagesFieldBuilder().getBuilder(index);
        }

        @Override
        public DeviceMessageOrBuilder getDeviceMessagesOrBuilder(
                int index) {
            if (deviceMessagesBuilder_ == null) {
                return deviceMessages_.get(index);
            } else {
                return deviceMessagesBuilder_.getMessageOrBuilder(index);
            }
        }

        @Override
        public List<? extends DeviceMessageOrBuilder>
                getDeviceMessagesOrBuilderList() {
            if (deviceMessagesBuilder_ != null) {
                return deviceMessagesBuilder_.getMessageOrBuilderList();
            } else {
                return Collections.unmodifiableList(deviceMessages_);
            }
        }

        /**
         * Appends a new element starting from DeviceMessage's default instance and returns the
         * builder that edits it.
         */
        public DeviceMessage.Builder addDeviceMessagesBuilder() {
            return getDeviceMessagesFieldBuilder().addBuilder(
                    DeviceMessage.getDefaultInstance());
        }

        public DeviceMessage.Builder addDeviceMessagesBuilder(
                int index) {
            return getDeviceMessagesFieldBuilder().addBuilder(
                    index, DeviceMessage.getDefaultInstance());
        }

        public List<DeviceMessage.Builder>
                getDeviceMessagesBuilderList() {
            return getDeviceMessagesFieldBuilder().getBuilderList();
        }
        /**
         * The field builder is created once from the current list. It is told whether that list is
         * owned, which decides whether it may change the list in place or must copy it first.
         * deviceMessages_ is then set to null, leaving the field builder as the only holder; every
         * list method checks deviceMessagesBuilder_ first, so none reads the null.
         */
        private RepeatedFieldBuilderV3<
                DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder>
                getDeviceMessagesFieldBuilder() {
            if (deviceMessagesBuilder_ == null) {
                deviceMessagesBuilder_ = new RepeatedFieldBuilderV3<DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder>(
                        deviceMessages_,
                        ((bitField0_ & 0x00000008) == 0x00000008),
                        getParentForChildren(),
                        isClean());
                deviceMessages_ = null;
            }
            return deviceMessagesBuilder_;
        }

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

    /**
     * Built with the no-argument constructor: empty dialog id, zeros, empty list. It is used by
     * getDefaultInstance, by newBuilder, and by the identity shortcut in the typed mergeFrom.
     */
    private static final ShareDialogKeyReq DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new ShareDialogKeyReq();
    }

    public static ShareDialogKeyReq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Every parse creates a new message through the parsing constructor; AbstractParser supplies
     * the other parse overloads on top of parsePartialFrom.
     */
    private static final Parser<ShareDialogKeyReq>
            PARSER = new AbstractParser<ShareDialogKeyReq>() {
        @Override
        public ShareDialogKeyReq parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new ShareDialogKeyReq(input, extensionRegistry);
        }
    };

    public static Parser<ShareDialogKeyReq> parser() {
        return PARSER;
    }

    @Override
    public Parser<ShareDialogKeyReq> getParserForType() {
        return PARSER;
    }

    @Override
    public ShareDialogKeyReq getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    private ShareDialogKeyReq(GeneratedMessageV3.Builder<?> builder) {
        // Fields are left unset here; buildPartial assigns them right after this constructor
        // returns.
        super(builder);
    }
    private ShareDialogKeyReq() {
        dialogId_ = "";
        keyVer_ = 0;
        keyIter_ = 0;
        deviceMessages_ = Collections.emptyList();
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }
    /**
     * Reads tags until readTag returns 0 at end of input, or until parseUnknownFieldProto3 reports
     * an end-group tag. A tag is (field << 3) | wire type, so 16 = (2 << 3) | 0 and 24 = (3 << 3)
     * | 0 are varints, while 10 and 34 are length-delimited. If a scalar field appears twice, the
     * later value overwrites the earlier.
     */
    private ShareDialogKeyReq(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        // A null registry is rejected before any input is consumed.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        int mutable_bitField0_ = 0;
        try {
            boolean done = false;
            while (!done) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    case 10: {
                        // Invalid UTF-8 in field 1 raises InvalidProtocolBufferException instead
                        // of storing a damaged string.
                        String s = input.readStringRequireUtf8();

                        dialogId_ = s;
                        break;
                    }
                    case 16: {

                        keyVer_ = input.readInt32();
                        break;
                    }
                    case 24: {

                        keyIter_ = input.readInt32();
                        break;
                    }
                    case 34: {
                        // The list is created lazily on the first element and tracked by a local
                        // bit, so input without field 4 keeps the shared empty list.
                        if (!((mutable_bitField0_ & 0x00000008) == 0x00000008)) {
                            deviceMessages_ = new ArrayList<DeviceMessage>();
                            mutable_bitField0_ |= 0x00000008;
                        }
                        deviceMessages_.add(
                                input.readMessage(DeviceMessage.parser(), extensionRegistry));
                        break;
                    }
                    default: {
                        // Unrecognised tags are kept in unknownFields so writeTo can emit them
                        // again.
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The half-built message is attached to the exception so Builder.mergeFrom can still
            // merge whatever was read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Other I/O failures are wrapped so this constructor throws only
            // InvalidProtocolBufferException, again carrying the unfinished message.
            throw new InvalidProtocolBufferException(e)
                    .setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike, so even an unfinished message has a read-only
            // list and built unknown fields.
            if (((mutable_bitField0_ & 0x00000008) == 0x00000008)) {
                deviceMessages_ = Collections.unmodifiableList(deviceMessages_);
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    private int bitField0_;
    public static final Descriptors.Descriptor
            getDescriptor() {
        return ChatProto.internal_static_im_chat_ShareDialogKeyReq_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        return ChatProto.internal_static_im_chat_ShareDialogKeyReq_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        ShareDialogKeyReq.class, ShareDialogKeyReq.Builder.class);
    }

    /**
     * Holds a String or a ByteString. It is volatile, so a converted value cached by one thread is
     * published to other threads reading the same message.
     */
    private volatile Object dialogId_;
    private int keyVer_;
    private int keyIter_;
    /**
     * Holds the shared empty list when field 4 is absent; the parsing constructor wraps the list
     * it fills as unmodifiable.
     */
    private List<DeviceMessage> deviceMessages_;
}
