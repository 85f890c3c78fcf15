/*
 * Holds an immutable message with five fields: skeyPk and skeySign as raw bytes, okeys as a
 * repeated list of Key messages, and prompt and lang as UTF-8 strings. The nested Builder is used
 * for all mutation. Input reaches the message through the static parseFrom and parseDelimitedFrom
 * overloads, which all go to PARSER and then to the private stream constructor. Output goes
 * through writeTo and getSerializedSize, which skip any field still at its empty default. The two
 * strings are kept as either a String or a ByteString and are converted lazily on access. Builder
 * keeps okeys either as a plain list or, once nested Key builders are requested, inside a
 * RepeatedFieldBuilderV3, and every list method checks which mode is active.
 */
package im.account;

import com.google.protobuf.AbstractMessageLite;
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

import im.Key;
import im.KeyOrBuilder;

/**
 * Instances are not changed after construction, apart from the cached string forms and the
 * memoized size and hash. Equality covers every field plus any unknown fields kept from parsing.
 */
public final class AddSealedDeviceReq
        extends GeneratedMessageV3
        implements AddSealedDeviceReqOrBuilder {

    /**
     * These are the field numbers used on the wire. Each tag the parser switches on is the number
     * shifted left by three, with wire type 2 (length-delimited) in the low bits. For example,
     * field 1 becomes 8 | 2 = 10 and field 3 becomes 24 | 2 = 26.
     */
    public static final int SKEY_PK_FIELD_NUMBER = 1;

    public static final int SKEY_SIGN_FIELD_NUMBER = 2;

    public static final int OKEYS_FIELD_NUMBER = 3;

    public static final int PROMPT_FIELD_NUMBER = 4;

    public static final int LANG_FIELD_NUMBER = 5;

    private static final long serialVersionUID = 0L;

    /**
     * buildPartial sets this to 0 on every built message. The parsing constructor tracks its own
     * state in a local variable instead.
     */
    private int bitField0_;
    /**
     * Caches the isInitialized answer: -1 means not yet computed, 1 means true and 0 means false.
     */
    private byte memoizedIsInitialized = -1;
    private ByteString skeyPk_;
    private ByteString skeySign_;
    /**
     * After parsing or building, this is either the shared empty list or an unmodifiable wrapper,
     * so callers of getOkeysList cannot change the message.
     */
    private java.util.List<Key> okeys_;
    /**
     * Holds either a String or a ByteString. getPrompt and getPromptBytes swap in the other form
     * and cache it. The field is volatile so a form cached by one thread is seen whole by others.
     */
    private volatile java.lang.Object prompt_;
    private volatile java.lang.Object lang_;

    /**
     * Sets the proto3 defaults (empty bytes, empty list, empty strings). It is used for
     * DEFAULT_INSTANCE and as the first step of the parsing constructor, so fields absent from the
     * input keep these values.
     */
    private AddSealedDeviceReq() {
        skeyPk_ = ByteString.EMPTY;
        skeySign_ = ByteString.EMPTY;
        okeys_ = java.util.Collections.emptyList();
        prompt_ = "";
        lang_ = "";
    }

    /**
     * Only the builder's unknown fields are taken here; buildPartial assigns every declared field
     * right after this call.
     */
    private AddSealedDeviceReq(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Reads tags until readTag returns 0 at end of input, or until parseUnknownFieldProto3 returns
     * false on an end-group tag. A byte or string field seen twice keeps the last value. Each
     * okeys record appends one Key, so three field-3 records give a list of three.
     */
    private AddSealedDeviceReq(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        // The registry is passed down to every nested Key parse, so a null registry is rejected
        // before any reading starts.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Bit 0x4 records that okeys_ has been replaced by a private ArrayList. Later elements can
        // then be appended, and the finally block knows it must wrap the list.
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // Tags for unknown fields are stored in unknownFields, so writeTo emits them
                    // again and they survive a parse and serialize round trip.
                    default: {
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    // A repeated occurrence of this tag overwrites the earlier value, so the last
                    // one in the input wins.
                    case 10: {

                        skeyPk_ = input.readBytes();
                        break;
                    }
                    case 18: {

                        skeySign_ = input.readBytes();
                        break;
                    }
                    case 26: {
                        // On the first element, okeys_ still points to the immutable empty list
                        // set by this(), so a fresh ArrayList is created before the add.
                        if (!((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
                            okeys_ = new java.util.ArrayList<Key>();
                            mutable_bitField0_ |= 0x00000004;
                        }
                        okeys_.add(
                                input.readMessage(Key.parser(), extensionRegistry));
                        break;
                    }
                    case 34: {
                        // readStringRequireUtf8 throws InvalidProtocolBufferException on invalid
                        // UTF-8, so a parsed prompt is always valid text and is stored as a
                        // String.
                        java.lang.String s = input.readStringRequireUtf8();

                        prompt_ = s;
                        break;
                    }
                    case 42: {
                        java.lang.String s = input.readStringRequireUtf8();

                        lang_ = s;
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches this partly filled message to the exception, so Builder.mergeFrom can still
            // merge the fields read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (java.io.IOException e) {
            // Any other I/O failure is rethrown as InvalidProtocolBufferException, carrying the
            // same partial message.
            throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // The finally block runs on both success and failure. Even the partial message
            // attached to an exception therefore gets an unmodifiable okeys list and built unknown
            // fields.
            if (((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
                okeys_ = java.util.Collections.unmodifiableList(okeys_);
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        return LinkDeviceProtos.internal_static_im_account_AddSealedDeviceReq_descriptor;
    }

    public static AddSealedDeviceReq parseFrom(
            java.nio.ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static AddSealedDeviceReq parseDelimitedFrom(
            java.io.InputStream input)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static AddSealedDeviceReq parseFrom(
            com.google.protobuf.ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    /**
     * toBuilder on the default instance skips merging, so this returns a blank Builder.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Shared instance with all fields at their defaults. Builder.mergeFrom compares against it by
     * identity to return early.
     */
    private static final AddSealedDeviceReq DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new AddSealedDeviceReq();
    }

    public static Builder newBuilder(AddSealedDeviceReq prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static AddSealedDeviceReq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Every static parse overload ends here. parsePartialFrom does not check isInitialized, which
     * makes no difference for this message because it has no required fields.
     */
    private static final Parser<AddSealedDeviceReq>
            PARSER = new com.google.protobuf.AbstractParser<AddSealedDeviceReq>() {
        @Override
        public AddSealedDeviceReq parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new AddSealedDeviceReq(input, extensionRegistry);
        }
    };

    public static Parser<AddSealedDeviceReq> parser() {
        return PARSER;
    }

    @Override
    public Parser<AddSealedDeviceReq> getParserForType() {
        return PARSER;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    public static AddSealedDeviceReq parseFrom(
            java.nio.ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static AddSealedDeviceReq parseDelimitedFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static AddSealedDeviceReq parseFrom(
            com.google.protobuf.ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static AddSealedDeviceReq parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static AddSealedDeviceReq parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static AddSealedDeviceReq parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static AddSealedDeviceReq parseFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static AddSealedDeviceReq parseFrom(CodedInputStream input)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static AddSealedDeviceReq parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * The default instance has nothing to copy, so it gets a plain new Builder; any other instance
     * is merged field by field into a new one.
     */
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * The parent is passed so that changes to this nested builder are reported to the enclosing
     * builder.
     */
    protected Builder newBuilderForType(
            BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        return LinkDeviceProtos.internal_static_im_account_AddSealedDeviceReq_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        AddSealedDeviceReq.class, Builder.class);
    }

    public ByteString getSkeyPk() {
        return skeyPk_;
    }

    public ByteString getSkeySign() {
        return skeySign_;
    }

    public java.util.List<Key> getOkeysList() {
        return okeys_;
    }

    public java.util.List<? extends KeyOrBuilder>
    getOkeysOrBuilderList() {
        return okeys_;
    }

    public int getOkeysCount() {
        return okeys_.size();
    }

    public Key getOkeys(int index) {
        return okeys_.get(index);
    }

    public KeyOrBuilder getOkeysOrBuilder(
            int index) {
        return okeys_.get(index);
    }

    /**
     * A parsed message already holds a String. A ByteString appears only after getPromptBytes has
     * cached one, or when a builder set the bytes directly; in that case it is decoded once and
     * the String is cached.
     */
    public java.lang.String getPrompt() {
        java.lang.Object ref = prompt_;
        if (ref instanceof java.lang.String) {
            return (java.lang.String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            java.lang.String s = bs.toStringUtf8();
            prompt_ = s;
            return s;
        }
    }

    /**
     * This is the reverse conversion. Once the ByteString is cached, later calls such as writeTo
     * and getSerializedSize reuse it without encoding again.
     */
    public ByteString
    getPromptBytes() {
        java.lang.Object ref = prompt_;
        if (ref instanceof java.lang.String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (java.lang.String) ref);
            prompt_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * Works like getPrompt: a cached ByteString is decoded once and replaced by the String.
     */
    public java.lang.String getLang() {
        java.lang.Object ref = lang_;
        if (ref instanceof java.lang.String) {
            return (java.lang.String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            java.lang.String s = bs.toStringUtf8();
            lang_ = s;
            return s;
        }
    }

    /**
     * Works like getPromptBytes: a String is encoded once and replaced by its ByteString.
     */
    public ByteString
    getLangBytes() {
        java.lang.Object ref = lang_;
        if (ref instanceof java.lang.String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (java.lang.String) ref);
            lang_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * Writes fields in number order and skips each byte or string field that is empty. A message
     * with every field at its default therefore writes only its unknown fields. okeys is written
     * as one field-3 record per element.
     */
    public void writeTo(CodedOutputStream output)
            throws java.io.IOException {
        if (!skeyPk_.isEmpty()) {
            output.writeBytes(1, skeyPk_);
        }
        if (!skeySign_.isEmpty()) {
            output.writeBytes(2, skeySign_);
        }
        for (int i = 0; i < okeys_.size(); i++) {
            output.writeMessage(3, okeys_.get(i));
        }
        // The emptiness check also leaves prompt_ holding a ByteString, so writeString writes
        // those bytes directly.
        if (!getPromptBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 4, prompt_);
        }
        if (!getLangBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 5, lang_);
        }
        unknownFields.writeTo(output);
    }

    /**
     * The size is memoized in memoizedSize, where -1 means not yet computed; the cache holds
     * because fields do not change after construction. Example: a 32-byte skeyPk adds
     * computeBytesSize(1, ...) = 1 tag byte + 1 length byte + 32 = 34.
     */
    public int getSerializedSize() {
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        if (!skeyPk_.isEmpty()) {
            size += CodedOutputStream
                    .computeBytesSize(1, skeyPk_);
        }
        if (!skeySign_.isEmpty()) {
            size += CodedOutputStream
                    .computeBytesSize(2, skeySign_);
        }
        for (int i = 0; i < okeys_.size(); i++) {
            size += CodedOutputStream
                    .computeMessageSize(3, okeys_.get(i));
        }
        // This uses the same skip rule as writeTo, so the computed size matches exactly what
        // writeTo emits.
        if (!getPromptBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(4, prompt_);
        }
        if (!getLangBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(5, lang_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    /**
     * Strings are compared through getPrompt and getLang, so a prompt held as a ByteString equals
     * one held as a String with the same UTF-8 text. Objects of another type are handed to
     * super.equals.
     */
    @Override
    public boolean equals(final java.lang.Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AddSealedDeviceReq)) {
            return super.equals(obj);
        }
        AddSealedDeviceReq other = (AddSealedDeviceReq) obj;

        if (!getSkeyPk()
                .equals(other.getSkeyPk())) {
            return false;
        }
        if (!getSkeySign()
                .equals(other.getSkeySign())) {
            return false;
        }
        if (!getOkeysList()
                .equals(other.getOkeysList())) {
            return false;
        }
        if (!getPrompt()
                .equals(other.getPrompt())) {
            return false;
        }
        if (!getLang()
                .equals(other.getLang())) {
            return false;
        }
        if (!unknownFields.equals(other.unknownFields)) {
            return false;
        }
        return true;
    }

    /**
     * memoizedHashCode == 0 means not yet computed, so a hash that really comes out as 0 is
     * recomputed on every call. Each field mixes in its number times 37 and then its value times
     * 53. okeys is mixed in only when non-empty.
     */
    @Override
    public int hashCode() {
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + SKEY_PK_FIELD_NUMBER;
        hash = (53 * hash) + getSkeyPk().hashCode();
        hash = (37 * hash) + SKEY_SIGN_FIELD_NUMBER;
        hash = (53 * hash) + getSkeySign().hashCode();
        if (getOkeysCount() > 0) {
            hash = (37 * hash) + OKEYS_FIELD_NUMBER;
            hash = (53 * hash) + getOkeysList().hashCode();
        }
        hash = (37 * hash) + PROMPT_FIELD_NUMBER;
        hash = (53 * hash) + getPrompt().hashCode();
        hash = (37 * hash) + LANG_FIELD_NUMBER;
        hash = (53 * hash) + getLang().hashCode();
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * There are no required fields, so the first call stores 1 and every call returns true.
     */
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

    public AddSealedDeviceReq getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * The mutable counterpart of the message. Setters and list methods call onChanged, so a parent
     * builder that owns this one sees the edits.
     */
    public static final class Builder
            extends GeneratedMessageV3.Builder<Builder>
            implements AddSealedDeviceReqOrBuilder {

        /**
         * Starts as the shared immutable empty list. Bit 0x4 of bitField0_ marks it as a private
         * ArrayList this builder may mutate. Once okeysBuilder_ exists, this is null and every
         * list operation goes through okeysBuilder_.
         */
        private java.util.List<Key> okeys_ =
                java.util.Collections.emptyList();
        private int bitField0_;
        private ByteString skeyPk_ = ByteString.EMPTY;
        private ByteString skeySign_ = ByteString.EMPTY;
        /**
         * Created only by getOkeysFieldBuilder, that is, on the first request for a nested Key
         * builder or when the library forces field builders.
         */
        private RepeatedFieldBuilderV3<
                Key, Key.Builder, KeyOrBuilder> okeysBuilder_;
        private java.lang.Object prompt_ = "";
        private java.lang.Object lang_ = "";

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        /**
         * When the library's alwaysUseFieldBuilders flag is set, the okeys field builder is
         * created at construction instead of on demand.
         */
        private void maybeForceBuilderInitialization() {
            if (com.google.protobuf.GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
                getOkeysFieldBuilder();
            }
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            return LinkDeviceProtos.internal_static_im_account_AddSealedDeviceReq_descriptor;
        }

        /**
         * Copy-on-write. Lists taken from a built message or adopted from another message in
         * mergeFrom are never modified in place; they are copied into a new ArrayList first.
         */
        private void ensureOkeysIsMutable() {
            if (!((bitField0_ & 0x00000004) == 0x00000004)) {
                okeys_ = new java.util.ArrayList<Key>(okeys_);
                bitField0_ |= 0x00000004;
            }
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return LinkDeviceProtos.internal_static_im_account_AddSealedDeviceReq_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            AddSealedDeviceReq.class, Builder.class);
        }

        @Override
        public Builder clear() {
            super.clear();
            skeyPk_ = ByteString.EMPTY;

            skeySign_ = ByteString.EMPTY;

            // With a field builder active, that builder is cleared rather than replaced, so okeys_
            // stays null and the field builder mode is kept.
            if (okeysBuilder_ == null) {
                okeys_ = java.util.Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000004);
            } else {
                okeysBuilder_.clear();
            }
            prompt_ = "";

            lang_ = "";

            return this;
        }

        public Descriptors.Descriptor
        getDescriptorForType() {
            return LinkDeviceProtos.internal_static_im_account_AddSealedDeviceReq_descriptor;
        }

        public AddSealedDeviceReq getDefaultInstanceForType() {
            return AddSealedDeviceReq.getDefaultInstance();
        }

        /**
         * With isInitialized always true, this never throws here and returns the same result as
         * buildPartial.
         */
        public AddSealedDeviceReq build() {
            AddSealedDeviceReq result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        /**
         * Strings are passed in whatever form the builder holds. The okeys list is handed over
         * without copying.
         */
        public AddSealedDeviceReq buildPartial() {
            AddSealedDeviceReq result = new AddSealedDeviceReq(this);
            result.skeyPk_ = skeyPk_;
            result.skeySign_ = skeySign_;
            if (okeysBuilder_ == null) {
                // The list is wrapped unmodifiable and the mutable bit is cleared. The next edit
                // on this builder then copies first, so the built message never sees later
                // changes.
                if (((bitField0_ & 0x00000004) == 0x00000004)) {
                    okeys_ = java.util.Collections.unmodifiableList(okeys_);
                    bitField0_ = (bitField0_ & ~0x00000004);
                }
                result.okeys_ = okeys_;
            } else {
                result.okeys_ = okeysBuilder_.build();
            }
            result.prompt_ = prompt_;
            result.lang_ = lang_;
            result.bitField0_ = 0;
            onBuilt();
            return result;
        }

        public Builder clone() {
            return super.clone();
        }

        public Builder setField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.setField(field, value);
        }

        public Builder clearField(
                Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        public Builder clearOneof(
                Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        public Builder setRepeatedField(
                Descriptors.FieldDescriptor field,
                int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        public Builder addRepeatedField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.addRepeatedField(field, value);
        }

        /**
         * A message of this exact type takes the typed merge below; any other message goes to the
         * reflective merge of the superclass.
         */
        public Builder mergeFrom(com.google.protobuf.Message other) {
            if (other instanceof AddSealedDeviceReq) {
                return mergeFrom((AddSealedDeviceReq) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Uses proto3 merge rules. A byte or string field is overwritten only when other's value
         * is non-empty, and okeys are appended. Example: this holds okeys [a], other holds [b, c],
         * and the result is [a, b, c].
         */
        public Builder mergeFrom(AddSealedDeviceReq other) {
            if (other == AddSealedDeviceReq.getDefaultInstance()) return this;
            if (other.getSkeyPk() != ByteString.EMPTY) {
                setSkeyPk(other.getSkeyPk());
            }
            if (other.getSkeySign() != ByteString.EMPTY) {
                setSkeySign(other.getSkeySign());
            }
            if (okeysBuilder_ == null) {
                if (!other.okeys_.isEmpty()) {
                    // When this list is empty, other's immutable list is adopted without copying.
                    // The mutable bit is cleared so a later add copies it first.
                    if (okeys_.isEmpty()) {
                        okeys_ = other.okeys_;
                        bitField0_ = (bitField0_ & ~0x00000004);
                    } else {
                        ensureOkeysIsMutable();
                        okeys_.addAll(other.okeys_);
                    }
                    onChanged();
                }
            } else {
                if (!other.okeys_.isEmpty()) {
                    // An empty field builder is dropped and other's list is adopted directly. The
                    // field builder is recreated at once only when the library flag forces it.
                    if (okeysBuilder_.isEmpty()) {
                        okeysBuilder_.dispose();
                        okeysBuilder_ = null;
                        okeys_ = other.okeys_;
                        bitField0_ = (bitField0_ & ~0x00000004);
                        okeysBuilder_ =
                                com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders ?
                                        getOkeysFieldBuilder() : null;
                    } else {
                        okeysBuilder_.addAllMessages(other.okeys_);
                    }
                }
            }
            // The value is copied in whatever form other holds, String or ByteString, with no
            // conversion.
            if (!other.getPrompt().isEmpty()) {
                prompt_ = other.prompt_;
                onChanged();
            }
            if (!other.getLang().isEmpty()) {
                lang_ = other.lang_;
                onChanged();
            }
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        public final boolean isInitialized() {
            return true;
        }

        /**
         * On a parse error, the fields read before the failure are still merged through the
         * finally block, and then the error is rethrown. unwrapIOException rethrows the underlying
         * IOException when one caused the failure.
         */
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            AddSealedDeviceReq parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (AddSealedDeviceReq) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        public ByteString getSkeyPk() {
            return skeyPk_;
        }

        /**
         * A null value is rejected with NullPointerException. An empty ByteString is accepted, but
         * writeTo will then omit the field.
         */
        public Builder setSkeyPk(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }

            skeyPk_ = value;
            onChanged();
            return this;
        }

        /**
         * Resets to the default instance's value, the empty ByteString.
         */
        public Builder clearSkeyPk() {

            skeyPk_ = getDefaultInstance().getSkeyPk();
            onChanged();
            return this;
        }

        public ByteString getSkeySign() {
            return skeySign_;
        }

        public Builder setSkeySign(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }

            skeySign_ = value;
            onChanged();
            return this;
        }

        public Builder clearSkeySign() {

            skeySign_ = getDefaultInstance().getSkeySign();
            onChanged();
            return this;
        }

        /**
         * In list mode this is a read-only view of the current list; in field builder mode the
         * list comes from the field builder.
         */
        public java.util.List<Key> getOkeysList() {
            if (okeysBuilder_ == null) {
                return java.util.Collections.unmodifiableList(okeys_);
            } else {
                return okeysBuilder_.getMessageList();
            }
        }

        public int getOkeysCount() {
            if (okeysBuilder_ == null) {
                return okeys_.size();
            } else {
                return okeysBuilder_.getCount();
            }
        }

        public Key getOkeys(int index) {
            if (okeysBuilder_ == null) {
                return okeys_.get(index);
            } else {
                return okeysBuilder_.getMessage(index);
            }
        }

        /**
         * The null check happens here only in list mode; in field builder mode the value goes
         * straight to setMessage. In list mode, an index outside 0 to size-1 throws from
         * ArrayList.set.
         */
        public Builder setOkeys(
                int index, Key value) {
            if (okeysBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureOkeysIsMutable();
                okeys_.set(index, value);
                onChanged();
            } else {
                okeysBuilder_.setMessage(index, value);
            }
            return this;
        }

        /**
         * builderForValue.build() takes a snapshot, so later edits to that builder do not reach
         * this list.
         */
        public Builder setOkeys(
                int index, Key.Builder builderForValue) {
            if (okeysBuilder_ == null) {
                ensureOkeysIsMutable();
                okeys_.set(index, builderForValue.build());
                onChanged();
            } else {
                okeysBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * Appends to the end of the list, copying a shared list first through
         * ensureOkeysIsMutable.
         */
        public Builder addOkeys(Key value) {
            if (okeysBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureOkeysIsMutable();
                okeys_.add(value);
                onChanged();
            } else {
                okeysBuilder_.addMessage(value);
            }
            return this;
        }

        public Builder addOkeys(
                int index, Key value) {
            if (okeysBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureOkeysIsMutable();
                okeys_.add(index, value);
                onChanged();
            } else {
                okeysBuilder_.addMessage(index, value);
            }
            return this;
        }

        public Builder addOkeys(
                Key.Builder builderForValue) {
            if (okeysBuilder_ == null) {
                ensureOkeysIsMutable();
                okeys_.add(builderForValue.build());
                onChanged();
            } else {
                okeysBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        public Builder addOkeys(
                int index, Key.Builder builderForValue) {
            if (okeysBuilder_ == null) {
                ensureOkeysIsMutable();
                okeys_.add(index, builderForValue.build());
                onChanged();
            } else {
                okeysBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * Appends every element of values in iteration order, in either storage mode.
         */
        public Builder addAllOkeys(
                Iterable<? extends Key> values) {
            if (okeysBuilder_ == null) {
                ensureOkeysIsMutable();
                AbstractMessageLite.Builder.addAll(
                        values, okeys_);
                onChanged();
            } else {
                okeysBuilder_.addAllMessages(values);
            }
            return this;
        }

        /**
         * In list mode, this returns to the shared empty list and clears the mutable bit rather
         * than emptying the old list, because that list may be shared.
         */
        public Builder clearOkeys() {
            if (okeysBuilder_ == null) {
                okeys_ = java.util.Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000004);
                onChanged();
            } else {
                okeysBuilder_.clear();
            }
            return this;
        }

        public Builder removeOkeys(int index) {
            if (okeysBuilder_ == null) {
                ensureOkeysIsMutable();
                okeys_.remove(index);
                onChanged();
            } else {
                okeysBuilder_.remove(index);
            }
            return this;
        }

        /**
         * Calling this switches okeys permanently to field builder mode. Edits made through the
         * returned Key.Builder appear in the built list.
         */
        public Key.Builder getOkeysBuilder(
                int index) {
            return getOkeysFieldBuilder().getBuilder(index);
        }

        public KeyOrBuilder getOkeysOrBuilder(
                int index) {
            if (okeysBuilder_ == null) {
                return okeys_.get(index);
            } else {
                return okeysBuilder_.getMessageOrBuilder(index);
            }
        }

        public java.util.List<? extends KeyOrBuilder>
        getOkeysOrBuilderList() {
            if (okeysBuilder_ != null) {
                return okeysBuilder_.getMessageOrBuilderList();
            } else {
                return java.util.Collections.unmodifiableList(okeys_);
            }
        }

        /**
         * Appends a new default Key and returns its builder, which also switches okeys to field
         * builder mode.
         */
        public Key.Builder addOkeysBuilder() {
            return getOkeysFieldBuilder().addBuilder(
                    Key.getDefaultInstance());
        }

        public Key.Builder addOkeysBuilder(
                int index) {
            return getOkeysFieldBuilder().addBuilder(
                    index, Key.getDefaultInstance());
        }

        public java.util.List<Key.Builder>
        getOkeysBuilderList() {
            return getOkeysFieldBuilder().getBuilderList();
        }

        /**
         * Passes the current list, together with whether this builder owns it (bit 0x4), to the
         * field builder. okeys_ is then set to null so only okeysBuilder_ holds the elements,
         * which is why every okeys method checks okeysBuilder_ first.
         */
        private RepeatedFieldBuilderV3<
                Key, Key.Builder, KeyOrBuilder>
        getOkeysFieldBuilder() {
            if (okeysBuilder_ == null) {
                okeysBuilder_ = new RepeatedFieldBuilderV3<
                        Key, Key.Builder, KeyOrBuilder>(
                        okeys_,
                        ((bitField0_ & 0x00000004) == 0x00000004),
                        getParentForChildren(),
                        isClean());
                okeys_ = null;
            }
            return okeysBuilder_;
        }

        /**
         * Same lazy conversion as the message getter: a ByteString is decoded once and the String
         * cached.
         */
        public java.lang.String getPrompt() {
            java.lang.Object ref = prompt_;
            if (!(ref instanceof java.lang.String)) {
                ByteString bs = (ByteString) ref;
                java.lang.String s = bs.toStringUtf8();
                prompt_ = s;
                return s;
            } else {
                return (java.lang.String) ref;
            }
        }

        public ByteString
        getPromptBytes() {
            java.lang.Object ref = prompt_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (java.lang.String) ref);
                prompt_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Any non-null String is accepted without validation, and it is encoded only when the
         * bytes are requested.
         */
        public Builder setPrompt(
                java.lang.String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            prompt_ = value;
            onChanged();
            return this;
        }

        public Builder clearPrompt() {

            prompt_ = getDefaultInstance().getPrompt();
            onChanged();
            return this;
        }

        /**
         * checkByteStringIsUtf8 rejects invalid UTF-8, so prompt_ never holds bytes that getPrompt
         * could not decode.
         */
        public Builder setPromptBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);

            prompt_ = value;
            onChanged();
            return this;
        }

        public java.lang.String getLang() {
            java.lang.Object ref = lang_;
            if (!(ref instanceof java.lang.String)) {
                ByteString bs = (ByteString) ref;
                java.lang.String s = bs.toStringUtf8();
                lang_ = s;
                return s;
            } else {
                return (java.lang.String) ref;
            }
        }

        public ByteString
        getLangBytes() {
            java.lang.Object ref = lang_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (java.lang.String) ref);
                lang_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public Builder setLang(
                java.lang.String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            lang_ = value;
            onChanged();
            return this;
        }

        /**
         * Resets to the default instance's lang, the empty string, which writeTo then omits.
         */
        public Builder clearLang() {

            lang_ = getDefaultInstance().getLang();
            onChanged();
            return this;
        }

        /**
         * Like setPromptBytes, this validates UTF-8 before storing the bytes.
         */
        public Builder setLangBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);

            lang_ = value;
            onChanged();
            return this;
        }

        /**
         * Uses the proto3 variant of the superclass setter for unknown fields.
         */
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.setUnknownFieldsProto3(unknownFields);
        }

        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
    }

}
