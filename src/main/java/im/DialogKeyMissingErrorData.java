/*
 * Defines a protocol-buffer message with a string id, two 32-bit integers and a repeated list of
 * UserKeyBundle messages, plus everything needed to read, write, compare and build it. Incoming
 * bytes go through PARSER into the private parsing constructor, which fills the fields tag by tag
 * and then freezes the list. Outgoing bytes come from writeTo, sized ahead of time by
 * getSerializedSize. New values are assembled in the nested Builder and turned into messages by
 * buildPartial; toBuilder and mergeFrom copy a message back into a Builder. The shared
 * DEFAULT_INSTANCE is the empty message from which every Builder starts, and the descriptor tables
 * come from CacheData.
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
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * After construction the message's field values do not change; only the cached String/ByteString
 * form of dialogId_ and the memoized size, hash and initialization flag are written later.
 */
public final class DialogKeyMissingErrorData extends
        GeneratedMessageV3 implements
        DialogKeyMissingErrorDataOrBuilder {
    private static final long serialVersionUID = 0L;
    private int bitField0_;

    // Use DialogKeyMissingErrorData.newBuilder() to construct.
    private DialogKeyMissingErrorData(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Sets the proto3 defaults of an empty id, zero integers and a shared empty list; used for
     * DEFAULT_INSTANCE and as the first step of the parsing constructor.
     */
    private DialogKeyMissingErrorData() {
        dialogId_ = "";
        missingUserBundles_ = Collections.emptyList();
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return unknownFields;
    }

    /**
     * Reads fields until end of input or a group-end tag, so a field that appears twice keeps its
     * last value for singular fields and accumulates for the list.
     */
    private DialogKeyMissingErrorData(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        // A null registry is rejected before any byte is consumed.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Bit 0x00000008 records that the list was replaced with a fresh ArrayList during this
        // parse, so the finally block knows it must wrap it as read-only.
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // Each tag is (field number << 3) | wire type, and readTag returns 0 at the end of
                // the input, which ends the loop.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // 10 = (1 << 3) | 2, field 1 as a length-delimited string; bytes that are not
                    // valid UTF-8 make readStringRequireUtf8 throw.
                    case 10: {
                        String s = input.readStringRequireUtf8();

                        dialogId_ = s;
                        break;
                    }
                    // 16 = (2 << 3) | 0, field 2 as a varint.
                    case 16: {

                        keyVer_ = input.readInt32();
                        break;
                    }
                    // 24 = (3 << 3) | 0, field 3 as a varint.
                    case 24: {

                        keyIter_ = input.readInt32();
                        break;
                    }
                    // 34 = (4 << 3) | 2, one embedded bundle per occurrence; the first occurrence
                    // swaps the shared empty list for an ArrayList, and later ones append in wire
                    // order.
                    case 34: {
                        if (!((mutable_bitField0_ & 0x00000008) == 0x00000008)) {
                            missingUserBundles_ = new ArrayList<UserKeyBundle>();
                            mutable_bitField0_ |= 0x00000008;
                        }
                        missingUserBundles_.add(
                                input.readMessage(UserKeyBundle.parser(), extensionRegistry));
                        break;
                    }
                    // Tags for other fields are kept in unknownFields so re-serializing keeps
                    // them; a false return means a group-end tag, which stops the loop.
                    default: {
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly filled message is attached to the exception so a caller can recover
            // whatever was read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and failure alike, so even an unfinished message carries a read-only
            // list and built unknown fields.
            if (((mutable_bitField0_ & 0x00000008) == 0x00000008)) {
                missingUserBundles_ = Collections.unmodifiableList(missingUserBundles_);
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        return CacheData.internal_static_im_DialogKeyMissingErrorData_descriptor;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable
    internalGetFieldAccessorTable() {
        return CacheData.internal_static_im_DialogKeyMissingErrorData_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        im.DialogKeyMissingErrorData.class, im.DialogKeyMissingErrorData.Builder.class);
    }

    /**
     * Field numbers used by writeTo, getSerializedSize and hashCode; they match the tags decoded
     * in the parsing constructor.
     */
    public static final int DIALOG_ID_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a ByteString; the getters swap in the other form on demand, and
     * volatile makes that swap visible to other threads.
     */
    private volatile Object dialogId_;

    @Override
    public String getDialogId() {
        // Decodes the bytes once and stores the String back, so later calls return the cached
        // String without decoding again.
        Object ref = dialogId_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            dialogId_ = s;
            return s;
        }
    }

    @Override
    public ByteString
    getDialogIdBytes() {
        // Encodes the String to UTF-8 once and caches the ByteString, which writeTo and
        // getSerializedSize then reuse.
        Object ref = dialogId_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8(
                    (String) ref);
            dialogId_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int KEY_VER_FIELD_NUMBER = 2;
    private int keyVer_;

    @Override
    public int getKeyVer() {
        return keyVer_;
    }

    public static final int KEY_ITER_FIELD_NUMBER = 3;
    private int keyIter_;

    @Override
    public int getKeyIter() {
        return keyIter_;
    }

    public static final int MISSING_USER_BUNDLES_FIELD_NUMBER = 4;
    private List<UserKeyBundle> missingUserBundles_;

    /**
     * Returns the list itself, which the parsing constructor or buildPartial has made read-only or
     * left as the shared empty list.
     */
    @Override
    public List<UserKeyBundle> getMissingUserBundlesList() {
        return missingUserBundles_;
    }

    @Override
    public List<? extends UserKeyBundleOrBuilder>
    getMissingUserBundlesOrBuilderList() {
        return missingUserBundles_;
    }

    @Override
    public int getMissingUserBundlesCount() {
        return missingUserBundles_.size();
    }

    @Override
    public UserKeyBundle getMissingUserBundles(int index) {
        return missingUserBundles_.get(index);
    }

    @Override
    public UserKeyBundleOrBuilder getMissingUserBundlesOrBuilder(
            int index) {
        return missingUserBundles_.get(index);
    }

    /**
     * -1 means not yet computed, 1 true, 0 false; this message has nothing to check, so the first
     * call stores 1.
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
        // Proto3 leaves default values off the wire, so an empty id, a zero integer or an empty
        // list adds no bytes.
        if (!getDialogIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, dialogId_);
        }
        if (keyVer_ != 0) {
            output.writeInt32(2, keyVer_);
        }
        if (keyIter_ != 0) {
            output.writeInt32(3, keyIter_);
        }
        // Each bundle is written as its own field-4 record in list order, matching how the parser
        // appends them.
        for (int i = 0; i < missingUserBundles_.size(); i++) {
            output.writeMessage(4, missingUserBundles_.get(i));
        }
        // Unknown fields captured while parsing are written last, after the known fields.
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize is -1 until the first call; caching is possible because the fields stay
        // fixed after construction.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (!getDialogIdBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(1, dialogId_);
        }
        // Example: keyVer_ = 1 adds 2 bytes (one tag byte, one value byte), while a negative value
        // is sign-extended to a 10-byte varint and adds 11.
        if (keyVer_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(2, keyVer_);
        }
        if (keyIter_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(3, keyIter_);
        }
        for (int i = 0; i < missingUserBundles_.size(); i++) {
            size += CodedOutputStream
                    .computeMessageSize(4, missingUserBundles_.get(i));
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // Objects of any other type are handed to the superclass comparison.
        if (!(obj instanceof DialogKeyMissingErrorData)) {
            return super.equals(obj);
        }
        DialogKeyMissingErrorData other = (DialogKeyMissingErrorData) obj;

        if (!getDialogId()
                .equals(other.getDialogId())) return false;
        if (getKeyVer()
                != other.getKeyVer()) return false;
        if (getKeyIter()
                != other.getKeyIter()) return false;
        // List comparison is element by element and order matters, so the same bundles in another
        // order are not equal.
        if (!getMissingUserBundlesList()
                .equals(other.getMissingUserBundlesList())) return false;
        if (!unknownFields.equals(other.unknownFields)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // 0 marks "not yet computed"; the result is cached because the fields never change after
        // construction.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + DIALOG_ID_FIELD_NUMBER;
        hash = (53 * hash) + getDialogId().hashCode();
        hash = (37 * hash) + KEY_VER_FIELD_NUMBER;
        hash = (53 * hash) + getKeyVer();
        hash = (37 * hash) + KEY_ITER_FIELD_NUMBER;
        hash = (53 * hash) + getKeyIter();
        // The list contributes only when non-empty, so an empty list leaves the hash the same as a
        // message with no list field.
        if (getMissingUserBundlesCount() > 0) {
            hash = (37 * hash) + MISSING_USER_BUNDLES_FIELD_NUMBER;
            hash = (53 * hash) + getMissingUserBundlesList().hashCode();
        }
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * The parseFrom overloads all delegate to PARSER; those taking bytes or buffers throw
     * InvalidProtocolBufferException, those taking streams may also throw IOException.
     */
    public static DialogKeyMissingErrorData parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static DialogKeyMissingErrorData parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static DialogKeyMissingErrorData parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static DialogKeyMissingErrorData parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static DialogKeyMissingErrorData parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static DialogKeyMissingErrorData parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static DialogKeyMissingErrorData parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static DialogKeyMissingErrorData parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix before the message, so several messages can be read one after
     * another from one stream; returns null if the stream is already at its end.
     */
    public static DialogKeyMissingErrorData parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static DialogKeyMissingErrorData parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static DialogKeyMissingErrorData parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static DialogKeyMissingErrorData parseFrom(
            com.google.protobuf.CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Starts from the default instance, which toBuilder turns into a fresh empty Builder.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(DialogKeyMissingErrorData prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * The default instance skips mergeFrom since it has nothing to copy.
     */
    @Override
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * Used when this message is nested in another builder, so edits here notify that parent.
     */
    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Collects field values before buildPartial copies them into a message. The list is held in
     * one of two modes: a plain List in missingUserBundles_, or, once
     * getMissingUserBundlesFieldBuilder has run, a RepeatedFieldBuilderV3 with missingUserBundles_
     * set to null. Every list method checks missingUserBundlesBuilder_ to pick the mode.
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            im.DialogKeyMissingErrorDataOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return CacheData.internal_static_im_DialogKeyMissingErrorData_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return CacheData.internal_static_im_DialogKeyMissingErrorData_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            im.DialogKeyMissingErrorData.class, im.DialogKeyMissingErrorData.Builder.class);
        }

        // Construct using im.DialogKeyMissingErrorData.newBuilder()
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        /**
         * When the library-wide alwaysUseFieldBuilders flag is set, the builder switches to
         * field-builder mode at once instead of waiting for the first nested-builder request.
         */
        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                getMissingUserBundlesFieldBuilder();
            }
        }

        @Override
        public Builder clear() {
            super.clear();
            dialogId_ = "";

            keyVer_ = 0;

            keyIter_ = 0;

            // The reset must follow the current storage mode; in list mode the shared empty list
            // replaces any owned copy and the ownership bit is cleared.
            if (missingUserBundlesBuilder_ == null) {
                missingUserBundles_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000008);
            } else {
                missingUserBundlesBuilder_.clear();
            }
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return CacheData.internal_static_im_DialogKeyMissingErrorData_descriptor;
        }

        @Override
        public DialogKeyMissingErrorData getDefaultInstanceForType() {
            return im.DialogKeyMissingErrorData.getDefaultInstance();
        }

        /**
         * isInitialized on the result always returns true here, so the exception branch is not
         * reached for this message type.
         */
        @Override
        public DialogKeyMissingErrorData build() {
            DialogKeyMissingErrorData result = buildPartial();
            if (!result.isInitialized()) {
                throw AbstractMessage.Builder.newUninitializedMessageException(result);
            }
            return result;
        }

        /**
         * Copies the builder's values into a new message without validation; the builder stays
         * usable afterwards.
         */
        @Override
        public DialogKeyMissingErrorData buildPartial() {
            DialogKeyMissingErrorData
                    result = new DialogKeyMissingErrorData(this);
            int to_bitField0_ = 0;
            result.dialogId_ = dialogId_;
            result.keyVer_ = keyVer_;
            result.keyIter_ = keyIter_;
            // In list mode the owned ArrayList is wrapped read-only and the ownership bit cleared,
            // so the message and builder can share it; the builder's next edit copies the list
            // first instead of changing what the message holds.
            if (missingUserBundlesBuilder_ == null) {
                if (((bitField0_ & 0x00000008) == 0x00000008)) {
                    missingUserBundles_ = Collections.unmodifiableList(missingUserBundles_);
                    bitField0_ = (bitField0_ & ~0x00000008);
                }
                result.missingUserBundles_ = missingUserBundles_;
            } else {
                // The field builder hands back its own read-only list of built bundles.
                result.missingUserBundles_ = missingUserBundlesBuilder_.build();
            }
            result.bitField0_ = to_bitField0_;
            // Marks the builder as built, so a parent builder is told about later changes again.
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            return super.clone();
        }

        @Override
        public Builder setField(
                final Descriptors.FieldDescriptor field,
                final Object value) {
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
        public Builder setRepeatedField(
                final Descriptors.FieldDescriptor field,
                final int index, final Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @Override
        public Builder addRepeatedField(
                final Descriptors.FieldDescriptor field,
                final Object value) {
            return super.addRepeatedField(field, value);
        }

        /**
         * Messages of this type take the field-by-field merge below; any other message goes to the
         * reflective merge of the superclass.
         */
        @Override
        public Builder mergeFrom(com.google.protobuf.Message other) {
            if (other instanceof DialogKeyMissingErrorData) {
                return mergeFrom((DialogKeyMissingErrorData) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Singular fields are overwritten only when the other message holds a non-default value,
         * while bundles are appended; for example, 2 bundles here merged with 3 gives 5, and a
         * zero keyVer in other leaves this keyVer unchanged.
         */
        public Builder mergeFrom(DialogKeyMissingErrorData other) {
            // Merging the empty default changes nothing.
            if (other == im.DialogKeyMissingErrorData.getDefaultInstance()) return this;
            if (!other.getDialogId().isEmpty()) {
                // Copies the raw field, which may be a String or a ByteString, without converting
                // it.
                dialogId_ = other.dialogId_;
                onChanged();
            }
            if (other.getKeyVer() != 0) {
                setKeyVer(other.getKeyVer());
            }
            if (other.getKeyIter() != 0) {
                setKeyIter(other.getKeyIter());
            }
            if (missingUserBundlesBuilder_ == null) {
                if (!other.missingUserBundles_.isEmpty()) {
                    // With nothing of its own, the builder adopts other's read-only list outright
                    // and clears the ownership bit, so a later edit copies it first.
                    if (missingUserBundles_.isEmpty()) {
                        missingUserBundles_ = other.missingUserBundles_;
                        bitField0_ = (bitField0_ & ~0x00000008);
                    } else {
                        ensureMissingUserBundlesIsMutable();
                        missingUserBundles_.addAll(other.missingUserBundles_);
                    }
                    onChanged();
                }
            } else {
                if (!other.missingUserBundles_.isEmpty()) {
                    // An empty field builder is dropped and other's list adopted directly,
                    // avoiding a builder per element; the field builder is recreated only if the
                    // library flag demands one.
                    if (missingUserBundlesBuilder_.isEmpty()) {
                        missingUserBundlesBuilder_.dispose();
                        missingUserBundlesBuilder_ = null;
                        missingUserBundles_ = other.missingUserBundles_;
                        bitField0_ = (bitField0_ & ~0x00000008);
                        missingUserBundlesBuilder_ =
                                GeneratedMessageV3.alwaysUseFieldBuilders ?
                                        getMissingUserBundlesFieldBuilder() : null;
                    } else {
                        missingUserBundlesBuilder_.addAllMessages(other.missingUserBundles_);
                    }
                }
            }
            // Unknown fields from other are merged in, so fields this type does not know survive
            // the merge.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        /**
         * Parses a whole message and then merges it; if parsing fails, the finally block still
         * merges the partly read message before the unwrapped IOException reaches the caller.
         */
        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            DialogKeyMissingErrorData parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (DialogKeyMissingErrorData) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Bit 0x00000008 set means missingUserBundles_ is an ArrayList owned by this builder and
         * may be changed in place.
         */
        private int bitField0_;

        /**
         * Like the message field, holds a String or a ByteString, but without volatile, since a
         * builder is not shared between threads.
         */
        private Object dialogId_ = "";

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

        @Override
        public ByteString
        getDialogIdBytes() {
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
         * Null is rejected; the empty string is accepted and means the id is left out of the
         * serialized form.
         */
        public Builder setDialogId(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            dialogId_ = value;
            onChanged();
            return this;
        }

        /**
         * Restores the default instance's value, the empty string.
         */
        public Builder clearDialogId() {

            dialogId_ = getDefaultInstance().getDialogId();
            onChanged();
            return this;
        }

        public Builder setDialogIdBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Bytes that are not valid UTF-8 are rejected here rather than when the message is
            // written or read back.
            checkByteStringIsUtf8(value);

            dialogId_ = value;
            onChanged();
            return this;
        }

        private int keyVer_;

        @Override
        public int getKeyVer() {
            return keyVer_;
        }

        /**
         * Any int is accepted; 0 is the default and is not written out.
         */
        public Builder setKeyVer(int value) {

            keyVer_ = value;
            onChanged();
            return this;
        }

        public Builder clearKeyVer() {

            keyVer_ = 0;
            onChanged();
            return this;
        }

        private int keyIter_;

        @Override
        public int getKeyIter() {
            return keyIter_;
        }

        public Builder setKeyIter(int value) {

            keyIter_ = value;
            onChanged();
            return this;
        }

        public Builder clearKeyIter() {

            keyIter_ = 0;
            onChanged();
            return this;
        }

        /**
         * Starts as the shared immutable empty list and becomes null once the field builder takes
         * over the elements.
         */
        private List<UserKeyBundle> missingUserBundles_ = Collections.emptyList();

        /**
         * Copy on write: a list that is shared (the empty list, or one adopted from a message) is
         * copied into a new ArrayList before the first change.
         */
        private void ensureMissingUserBundlesIsMutable() {
            if (!((bitField0_ & 0x00000008) == 0x00000008)) {
                missingUserBundles_ = new ArrayList<UserKeyBundle>(missingUserBundles_);
                bitField0_ |= 0x00000008;
            }
        }

        /**
         * Null until a nested builder is requested; from then on it alone holds the bundles.
         */
        private RepeatedFieldBuilderV3<
                UserKeyBundle, UserKeyBundle.Builder, UserKeyBundleOrBuilder> missingUserBundlesBuilder_;

        @Override
        public List<UserKeyBundle> getMissingUserBundlesList() {
            if (missingUserBundlesBuilder_ == null) {
                // List mode hands out a read-only view, so callers cannot bypass the copy-on-write
                // step.
                return Collections.unmodifiableList(missingUserBundles_);
            } else {
                return missingUserBundlesBuilder_.getMessageList();
            }
        }

        @Override
        public int getMissingUserBundlesCount() {
            if (missingUserBundlesBuilder_ == null) {
                return missingUserBundles_.size();
            } else {
                return missingUserBundlesBuilder_.getCount();
            }
        }

        @Override
        public UserKeyBundle getMissingUserBundles(int index) {
            if (missingUserBundlesBuilder_ == null) {
                return missingUserBundles_.get(index);
            } else {
                return missingUserBundlesBuilder_.getMessage(index);
            }
        }

        public Builder setMissingUserBundles(
                int index, UserKeyBundle value) {
            // In list mode null is rejected explicitly before the copy-on-write step; an index
            // outside the list makes set throw.
            if (missingUserBundlesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureMissingUserBundlesIsMutable();
                missingUserBundles_.set(index, value);
                onChanged();
            } else {
                missingUserBundlesBuilder_.setMessage(index, value);
            }
            return this;
        }

        /**
         * The bundle is built from builderForValue when this is called, so later changes to that
         * builder are not seen here.
         */
        public Builder setMissingUserBundles(
                int index, UserKeyBundle.Builder builderForValue) {
            if (missingUserBundlesBuilder_ == null) {
                ensureMissingUserBundlesIsMutable();
                missingUserBundles_.set(index, builderForValue.build());
                onChanged();
            } else {
                missingUserBundlesBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        public Builder addMissingUserBundles(UserKeyBundle value) {
            if (missingUserBundlesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureMissingUserBundlesIsMutable();
                missingUserBundles_.add(value);
                onChanged();
            } else {
                missingUserBundlesBuilder_.addMessage(value);
            }
            return this;
        }

        public Builder addMissingUserBundles(
                int index, UserKeyBundle value) {
            if (missingUserBundlesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureMissingUserBundlesIsMutable();
                // Inserts before index and shifts later elements; index may equal the size to
                // append.
                missingUserBundles_.add(index, value);
                onChanged();
            } else {
                missingUserBundlesBuilder_.addMessage(index, value);
            }
            return this;
        }

        public Builder addMissingUserBundles(
                UserKeyBundle.Builder builderForValue) {
            if (missingUserBundlesBuilder_ == null) {
                ensureMissingUserBundlesIsMutable();
                missingUserBundles_.add(builderForValue.build());
                onChanged();
            } else {
                missingUserBundlesBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        public Builder addMissingUserBundles(
                int index, UserKeyBundle.Builder builderForValue) {
            if (missingUserBundlesBuilder_ == null) {
                ensureMissingUserBundlesIsMutable();
                missingUserBundles_.add(index, builderForValue.build());
                onChanged();
            } else {
                missingUserBundlesBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * Copies the list first if it is shared, then appends values in iteration order.
         */
        public Builder addAllMissingUserBundles(
                Iterable<? extends UserKeyBundle> values) {
            if (missingUserBundlesBuilder_ == null) {
                ensureMissingUserBundlesIsMutable();
                AbstractMessageLite.Builder.addAll(
                        values, missingUserBundles_);
                onChanged();
            } else {
                missingUserBundlesBuilder_.addAllMessages(values);
            }
            return this;
        }

        public Builder clearMissingUserBundles() {
            if (missingUserBundlesBuilder_ == null) {
                // Goes back to the shared empty list instead of clearing in place, since the
                // current list may be shared with a built message.
                missingUserBundles_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000008);
                onChanged();
            } else {
                missingUserBundlesBuilder_.clear();
            }
            return this;
        }

        /**
         * Copies a shared list before removing; later elements shift down by one.
         */
        public Builder removeMissingUserBundles(int index) {
            if (missingUserBundlesBuilder_ == null) {
                ensureMissingUserBundlesIsMutable();
                missingUserBundles_.remove(index);
                onChanged();
            } else {
                missingUserBundlesBuilder_.remove(index);
            }
            return this;
        }

        /**
         * Switches the builder to field-builder mode for good, so edits through the returned
         * builder show up in this one.
         */
        public UserKeyBundle.Builder getMissingUserBundlesBuilder(
                int index) {
            return getMissingUserBundlesFieldBuilder().getBuilder(index);
        }

        @Override
        public UserKeyBundleOrBuilder getMissingUserBundlesOrBuilder(
                int index) {
            if (missingUserBundlesBuilder_ == null) {
                return missingUserBundles_.get(index);
            } else {
                return missingUserBundlesBuilder_.getMessageOrBuilder(index);
            }
        }

        @Override
        public List<? extends UserKeyBundleOrBuilder>
        getMissingUserBundlesOrBuilderList() {
            if (missingUserBundlesBuilder_ != null) {
                return missingUserBundlesBuilder_.getMessageOrBuilderList();
            } else {
                return Collections.unmodifiableList(missingUserBundles_);
            }
        }

        /**
         * Appends a default bundle and returns its builder, which can be filled in afterwards;
         * this also switches to field-builder mode.
         */
        public UserKeyBundle.Builder addMissingUserBundlesBuilder() {
            return getMissingUserBundlesFieldBuilder().addBuilder(
                    UserKeyBundle.getDefaultInstance());
        }

        public UserKeyBundle.Builder addMissingUserBundlesBuilder(
                int index) {
            return getMissingUserBundlesFieldBuilder().addBuilder(
                    index, UserKeyBundle.getDefaultInstance());
        }

        public List<UserKeyBundle.Builder>
        getMissingUserBundlesBuilderList() {
            return getMissingUserBundlesFieldBuilder().getBuilderList();
        }

        /**
         * Creates the field builder on first use, passing it the current list, whether that list
         * is owned (bit 0x00000008), the parent to notify and the clean state; missingUserBundles_
         * is then nulled so no code path reads the stale list.
         */
        private RepeatedFieldBuilderV3<
                UserKeyBundle, UserKeyBundle.Builder, UserKeyBundleOrBuilder>
        getMissingUserBundlesFieldBuilder() {
            if (missingUserBundlesBuilder_ == null) {
                missingUserBundlesBuilder_ = new RepeatedFieldBuilderV3<
                        UserKeyBundle, UserKeyBundle.Builder, UserKeyBundleOrBuilder>(
                        missingUserBundles_,
                        ((bitField0_ & 0x00000008) == 0x00000008),
                        getParentForChildren(),
                        isClean());
                missingUserBundles_ = null;
            }
            return missingUserBundlesBuilder_;
        }

        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Replaces the unknown fields using the proto3 setter of the superclass.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

    }

    /**
     * The empty message returned by getDefaultInstance and used as the starting point of
     * newBuilder; created once in the static block.
     */
    private static final im.DialogKeyMissingErrorData DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new im.DialogKeyMissingErrorData();
    }

    public static im.DialogKeyMissingErrorData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Each parse builds a new message through the parsing constructor; the parseFrom helpers in
     * AbstractParser add the checks for a complete message around this call.
     */
    private static final Parser<DialogKeyMissingErrorData>
            PARSER = new AbstractParser<DialogKeyMissingErrorData>() {
        @Override
        public DialogKeyMissingErrorData parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new DialogKeyMissingErrorData(input, extensionRegistry);
        }
    };

    public static Parser<DialogKeyMissingErrorData> parser() {
        return PARSER;
    }

    @Override
    public Parser<DialogKeyMissingErrorData> getParserForType() {
        return PARSER;
    }

    @Override
    public DialogKeyMissingErrorData getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
