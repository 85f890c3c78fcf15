/*
 * Holds a read-only poll record and converts it to and from the protobuf binary format. The record
 * has an option count, anonymous, multiple and quiz flags, a nested PollResult, a poll id string,
 * an owner uid, a repeated list of expected answer ints and a raw byte comment. Bytes come in
 * through the static parseFrom methods or Builder.mergeFrom, and all of these go through PARSER
 * into the private parsing constructor. Bytes go out through writeTo, which needs
 * getSerializedSize to have cached the packed list length first. New values are put together in
 * the nested Builder and frozen by buildPartial. The shared DEFAULT_INSTANCE supplies empty values
 * and is where every new Builder starts.
 */
package im;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.UnknownFieldSet;

/**
 * Protobuf type {@code im.PollInfo}
 */
public final class PollInfo extends
        GeneratedMessageV3 implements
        PollInfoOrBuilder {
    private static final long serialVersionUID = 0L;
    private int bitField0_;
    // Use PollInfo.newBuilder() to construct.
    private PollInfo(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }
    /**
     * Sets the proto3 default for every field and leaves result_ null to mean absent. It is used
     * for DEFAULT_INSTANCE and as the first step of the parsing constructor, so fields missing
     * from the input keep these values.
     */
    private PollInfo() {
        optionsCount_ = 0;
        anonymous_ = false;
        multiple_ = false;
        pollId_ = "";
        ownerUid_ = 0;
        quizMode_ = false;
        expectedAnswers_ = java.util.Collections.emptyList();
        comment_ = com.google.protobuf.ByteString.EMPTY;
    }

    /**
     * Returns the unrecognized fields captured while parsing. writeTo writes them back unchanged,
     * so fields this schema does not know survive a parse and write round trip.
     */
    @Override
    public final UnknownFieldSet
    getUnknownFields() {
        return this.unknownFields;
    }
    /**
     * Reads tags until the input ends. Each tag is the field number shifted left by three, ORed
     * with the wire type: for example 8 is field 1 as a varint and 34 is field 4 as a
     * length-delimited block. A scalar field that appears twice keeps its last value.
     */
    private PollInfo(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Bit 0x80 records that expectedAnswers_ has been swapped from the shared empty list for a
        // private ArrayList during this parse, and the finally block checks it.
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // readTag returns 0 at the end of input, and case 0 ends the loop there.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default: {
                        // Tags not handled below go into unknownFields. A false return means an
                        // end-group tag was met, which also ends this message.
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    // Tags 8, 16, 24, 48 and 56 are the varint fields 1, 2, 3, 6 and 7. A bool
                    // reads any nonzero varint as true.
                    case 8: {

                        optionsCount_ = input.readInt32();
                        break;
                    }
                    case 16: {

                        anonymous_ = input.readBool();
                        break;
                    }
                    case 24: {

                        multiple_ = input.readBool();
                        break;
                    }
                    case 34: {
                        // If field 4 already appeared earlier in the input, the old result is
                        // copied into a builder and the new one is merged over it. Fields set in
                        // the later copy win, and fields set only in the earlier copy are kept.
                        im.PollResult.Builder subBuilder = null;
                        if (result_ != null) {
                            subBuilder = result_.toBuilder();
                        }
                        result_ = input.readMessage(im.PollResult.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(result_);
                            result_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 42: {
                        // readStringRequireUtf8 throws InvalidProtocolBufferException on invalid
                        // UTF-8, so after parsing pollId_ always holds a String.
                        String s = input.readStringRequireUtf8();

                        pollId_ = s;
                        break;
                    }
                    case 48: {

                        ownerUid_ = input.readInt32();
                        break;
                    }
                    case 56: {

                        quizMode_ = input.readBool();
                        break;
                    }
                    case 64: {
                        // Tag 64 carries a single unpacked element of field 8. The first element
                        // replaces the immutable empty list with a fresh ArrayList, and later ones
                        // append to it.
                        if (!((mutable_bitField0_ & 0x00000080) == 0x00000080)) {
                            expectedAnswers_ = new java.util.ArrayList<Integer>();
                            mutable_bitField0_ |= 0x00000080;
                        }
                        expectedAnswers_.add(input.readInt32());
                        break;
                    }
                    case 66: {
                        // Tag 66 is the packed form: a varint byte length followed by varints with
                        // no tags. For example, length 3 with bytes 01 AC 02 yields [1, 300].
                        // pushLimit keeps the loop from reading past the run. A list is created
                        // only when the run is non-empty. Packed and unpacked runs can mix in one
                        // input and append in order.
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        if (!((mutable_bitField0_ & 0x00000080) == 0x00000080) && input.getBytesUntilLimit() > 0) {
                            expectedAnswers_ = new java.util.ArrayList<Integer>();
                            mutable_bitField0_ |= 0x00000080;
                        }
                        while (input.getBytesUntilLimit() > 0) {
                            expectedAnswers_.add(input.readInt32());
                        }
                        // Restores the outer limit so the fields after the packed run are read
                        // normally.
                        input.popLimit(limit);
                        break;
                    }
                    case 74: {

                        // Field 9 is kept as raw bytes with no UTF-8 check, unlike pollId_.
                        comment_ = input.readBytes();
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches this partly filled message to the exception, so Builder.mergeFrom can still
            // keep the fields read before the error.
            throw e.setUnfinishedMessage(this);
        } catch (java.io.IOException e) {
            // Any other I/O failure is wrapped in the same exception type and carries the
            // unfinished message in the same way.
            throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // Runs after success and after failure alike. It freezes the answer list and builds
            // the unknown fields, so even an unfinished message handed out with an exception is
            // complete and read-only.
            if (((mutable_bitField0_ & 0x00000080) == 0x00000080)) {
                expectedAnswers_ = java.util.Collections.unmodifiableList(expectedAnswers_);
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        // The descriptor comes from DeviceMessageDescriptors and is used by reflective access and
        // mixed into hashCode.
        return im.DeviceMessageDescriptors.internal_static_im_PollInfo_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        // The accessor table is set up on first use and backs the reflective getField and setField
        // paths of the base classes.
        return im.DeviceMessageDescriptors.internal_static_im_PollInfo_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        im.PollInfo.class, im.PollInfo.Builder.class);
    }

    public static final int OPTIONS_COUNT_FIELD_NUMBER = 1;
    private int optionsCount_;
    /**
     * <code>int32 options_count = 1;</code>
     *
     * @return The optionsCount.
     */
    @Override
    public int getOptionsCount() {
        return optionsCount_;
    }

    public static final int ANONYMOUS_FIELD_NUMBER = 2;
    private boolean anonymous_;
    /**
     * <code>bool anonymous = 2;</code>
     *
     * @return The anonymous.
     */
    @Override
    public boolean getAnonymous() {
        return anonymous_;
    }

    public static final int MULTIPLE_FIELD_NUMBER = 3;
    private boolean multiple_;
    /**
     * <code>bool multiple = 3;</code>
     *
     * @return The multiple.
     */
    @Override
    public boolean getMultiple() {
        return multiple_;
    }

    public static final int RESULT_FIELD_NUMBER = 4;
    /**
     * Null means the field is absent, which is different from holding an empty PollResult; equals
     * and hashCode both respect this difference.
     */
    private im.PollResult result_;
    /**
     * <code>.im.PollResult result = 4;</code>
     *
     * @return Whether the result field is set.
     */
    @Override
    public boolean hasResult() {
        return result_ != null;
    }
    /**
     * <code>.im.PollResult result = 4;</code>
     *
     * @return The result.
     */
    @Override
    public im.PollResult getResult() {
        // Never returns null: when the field is absent it returns the shared empty PollResult, so
        // callers must use hasResult to tell absent from empty.
        return result_ == null ? im.PollResult.getDefaultInstance() : result_;
    }
    /**
     * <code>.im.PollResult result = 4;</code>
     */
    @Override
    public im.PollResultOrBuilder getResultOrBuilder() {
        return getResult();
    }

    public static final int POLL_ID_FIELD_NUMBER = 5;
    /**
     * Holds either a String or a ByteString with the same text. The getters convert lazily and
     * cache the other form in place. The field is volatile so a cached conversion made by one
     * thread is fully visible to others.
     */
    private volatile Object pollId_;
    /**
     * <code>string poll_id = 5;</code>
     *
     * @return The pollId.
     */
    @Override
    public String getPollId() {
        Object ref = pollId_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            com.google.protobuf.ByteString bs =
                    (com.google.protobuf.ByteString) ref;
            // Caches the decoded String, so later getPollId calls skip decoding until
            // getPollIdBytes swaps the cache back.
            String s = bs.toStringUtf8();
            pollId_ = s;
            return s;
        }
    }
    /**
     * <code>string poll_id = 5;</code>
     *
     * @return The bytes for pollId.
     */
    @Override
    public com.google.protobuf.ByteString
    getPollIdBytes() {
        Object ref = pollId_;
        if (ref instanceof String) {
            // Caches the UTF-8 encoding. getSerializedSize and writeTo both call getPollIdBytes,
            // so the string is encoded once rather than on every call.
            com.google.protobuf.ByteString b =
                    com.google.protobuf.ByteString.copyFromUtf8(
                            (String) ref);
            pollId_ = b;
            return b;
        } else {
            return (com.google.protobuf.ByteString) ref;
        }
    }

    public static final int OWNER_UID_FIELD_NUMBER = 6;
    private int ownerUid_;
    /**
     * <code>int32 owner_uid = 6;</code>
     *
     * @return The ownerUid.
     */
    @Override
    public int getOwnerUid() {
        return ownerUid_;
    }

    public static final int QUIZ_MODE_FIELD_NUMBER = 7;
    private boolean quizMode_;
    /**
     * <code>bool quiz_mode = 7;</code>
     *
     * @return The quizMode.
     */
    @Override
    public boolean getQuizMode() {
        return quizMode_;
    }

    public static final int EXPECTED_ANSWERS_FIELD_NUMBER = 8;
    /**
     * Always a read-only list: the shared empty list, the unmodifiable wrapper made while parsing,
     * or the list frozen by Builder.buildPartial.
     */
    private java.util.List<Integer> expectedAnswers_;
    /**
     * <code>repeated int32 expected_answers = 8;</code>
     *
     * @return A list containing the expectedAnswers.
     */
    @Override
    public java.util.List<Integer>
    getExpectedAnswersList() {
        // Returns the field itself without copying; because it is read-only, callers cannot change
        // this message through it.
        return expectedAnswers_;
    }
    /**
     * <code>repeated int32 expected_answers = 8;</code>
     *
     * @return The count of expectedAnswers.
     */
    @Override
    public int getExpectedAnswersCount() {
        return expectedAnswers_.size();
    }
    /**
     * <code>repeated int32 expected_answers = 8;</code>
     *
     * @param index The index of the element to return.
     * @return The expectedAnswers at the given index.
     */
    @Override
    public int getExpectedAnswers(int index) {
        // Unboxes the stored Integer; an index outside 0 to count minus 1 throws
        // IndexOutOfBoundsException.
        return expectedAnswers_.get(index);
    }
    /**
     * Byte length of the packed answer payload without its tag and length prefix. It stays -1
     * until getSerializedSize fills it, and writeTo needs it as the length prefix.
     */
    private int expectedAnswersMemoizedSerializedSize = -1;

    public static final int COMMENT_FIELD_NUMBER = 9;
    private com.google.protobuf.ByteString comment_;
    /**
     * <code>bytes comment = 9;</code>
     *
     * @return The comment.
     */
    @Override
    public com.google.protobuf.ByteString getComment() {
        return comment_;
    }

    /**
     * Cache for isInitialized: -1 means not yet checked, 0 means false and 1 means true.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // There are no required fields, so the first check records 1 and every call returns true.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws java.io.IOException {
        // Called for its side effect: it fills expectedAnswersMemoizedSerializedSize, which the
        // packed length prefix below depends on.
        getSerializedSize();
        // Following proto3 rules, zero, false and empty values are not written, and a reader
        // restores them as defaults. Fields are written in ascending field-number order.
        if (optionsCount_ != 0) {
            output.writeInt32(1, optionsCount_);
        }
        if (anonymous_ != false) {
            output.writeBool(2, anonymous_);
        }
        if (multiple_ != false) {
            output.writeBool(3, multiple_);
        }
        if (result_ != null) {
            output.writeMessage(4, getResult());
        }
        // getPollIdBytes caches the encoded form, which writeString then reuses instead of
        // encoding again.
        if (!getPollIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 5, pollId_);
        }
        if (ownerUid_ != 0) {
            output.writeInt32(6, ownerUid_);
        }
        if (quizMode_ != false) {
            output.writeBool(7, quizMode_);
        }
        if (getExpectedAnswersList().size() > 0) {
            // Writes the packed form: raw tag 66, then the payload byte length, then each element
            // as an untagged varint. An empty list writes nothing, since the loop below then runs
            // zero times.
            output.writeUInt32NoTag(66);
            output.writeUInt32NoTag(expectedAnswersMemoizedSerializedSize);
        }
        for (int i = 0; i < expectedAnswers_.size(); i++) {
            output.writeInt32NoTag(expectedAnswers_.get(i));
        }
        if (!comment_.isEmpty()) {
            output.writeBytes(9, comment_);
        }
        // Unknown fields are appended last, byte for byte as they were parsed.
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize is -1 until computed. Because the message cannot change, its size is worked
        // out only once.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (optionsCount_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(1, optionsCount_);
        }
        if (anonymous_ != false) {
            size += CodedOutputStream
                    .computeBoolSize(2, anonymous_);
        }
        if (multiple_ != false) {
            size += CodedOutputStream
                    .computeBoolSize(3, multiple_);
        }
        if (result_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(4, getResult());
        }
        if (!getPollIdBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(5, pollId_);
        }
        if (ownerUid_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(6, ownerUid_);
        }
        if (quizMode_ != false) {
            size += CodedOutputStream
                    .computeBoolSize(7, quizMode_);
        }
        {
            // Example: answers [1, 300, -1] take 1 + 2 + 10 = 13 data bytes, because a negative
            // int32 is sign-extended to a ten-byte varint. Adding one byte for tag 66 and one for
            // the length 13 gives 15 bytes for the field.
            int dataSize = 0;
            for (int i = 0; i < expectedAnswers_.size(); i++) {
                dataSize += CodedOutputStream
                        .computeInt32SizeNoTag(expectedAnswers_.get(i));
            }
            size += dataSize;
            if (!getExpectedAnswersList().isEmpty()) {
                // Tag 66 is below 128, so it always encodes in a single byte.
                size += 1;
                size += CodedOutputStream
                        .computeInt32SizeNoTag(dataSize);
            }
            // Stored even when the list is empty, giving 0, so writeTo never reads the initial -1.
            expectedAnswersMemoizedSerializedSize = dataSize;
        }
        if (!comment_.isEmpty()) {
            size += CodedOutputStream
                    .computeBytesSize(9, comment_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        // Same reference is equal at once. Objects of other types are handed to the base-class
        // comparison.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof im.PollInfo)) {
            return super.equals(obj);
        }
        im.PollInfo other = (im.PollInfo) obj;

        if (getOptionsCount()
                != other.getOptionsCount()) return false;
        if (getAnonymous()
                != other.getAnonymous()) return false;
        if (getMultiple()
                != other.getMultiple()) return false;
        // Presence is compared first, so a message with an empty PollResult set is not equal to
        // one with no result.
        if (hasResult() != other.hasResult()) return false;
        if (hasResult()) {
            if (!getResult()
                    .equals(other.getResult())) return false;
        }
        // pollId is compared as a String, so a message caching the String form equals one caching
        // the ByteString form of the same text.
        if (!getPollId()
                .equals(other.getPollId())) return false;
        if (getOwnerUid()
                != other.getOwnerUid()) return false;
        if (getQuizMode()
                != other.getQuizMode()) return false;
        if (!getExpectedAnswersList()
                .equals(other.getExpectedAnswersList())) return false;
        if (!getComment()
                .equals(other.getComment())) return false;
        // Unknown fields count too: two messages with equal known fields but different
        // unrecognized data are not equal.
        if (!unknownFields.equals(other.unknownFields)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // 0 means the hash is not yet computed. Since the fields cannot change, it is computed
        // once and reused.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Each field mixes in its field number and then its value. The result and the answer list
        // are mixed in only when present or non-empty, so messages that equals treats as equal
        // always hash the same.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + OPTIONS_COUNT_FIELD_NUMBER;
        hash = (53 * hash) + getOptionsCount();
        hash = (37 * hash) + ANONYMOUS_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getAnonymous());
        hash = (37 * hash) + MULTIPLE_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getMultiple());
        if (hasResult()) {
            hash = (37 * hash) + RESULT_FIELD_NUMBER;
            hash = (53 * hash) + getResult().hashCode();
        }
        hash = (37 * hash) + POLL_ID_FIELD_NUMBER;
        hash = (53 * hash) + getPollId().hashCode();
        hash = (37 * hash) + OWNER_UID_FIELD_NUMBER;
        hash = (53 * hash) + getOwnerUid();
        hash = (37 * hash) + QUIZ_MODE_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getQuizMode());
        if (getExpectedAnswersCount() > 0) {
            hash = (37 * hash) + EXPECTED_ANSWERS_FIELD_NUMBER;
            hash = (53 * hash) + getExpectedAnswersList().hashCode();
        }
        hash = (37 * hash) + COMMENT_FIELD_NUMBER;
        hash = (53 * hash) + getComment().hashCode();
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static im.PollInfo parseFrom(
            java.nio.ByteBuffer data)
            throws InvalidProtocolBufferException {
        // Every byte-based parseFrom goes through PARSER and so through the parsing constructor.
        // Malformed input throws InvalidProtocolBufferException, carrying whatever was read before
        // the error.
        return PARSER.parseFrom(data);
    }
    public static im.PollInfo parseFrom(
            java.nio.ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static im.PollInfo parseFrom(
            com.google.protobuf.ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static im.PollInfo parseFrom(
            com.google.protobuf.ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static im.PollInfo parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static im.PollInfo parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static im.PollInfo parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        // Stream-based parsing uses parseWithIOException, so a failure of the stream itself
        // surfaces as a plain IOException rather than a protobuf parse error.
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static im.PollInfo parseFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }
    public static im.PollInfo parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        // Reads a varint length prefix first and then exactly that many bytes, so several messages
        // can follow each other in one stream. It returns null when the stream is already at its
        // end.
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }
    public static im.PollInfo parseDelimitedFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static im.PollInfo parseFrom(
            CodedInputStream input)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static im.PollInfo parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }
    public static Builder newBuilder() {
        // toBuilder on the default instance returns an empty Builder without merging anything.
        return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(im.PollInfo prototype) {
        // Copies only the non-default fields of prototype, following the merge rules in
        // Builder.mergeFrom.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
        // Merging this into a fresh builder shares the read-only answer list. The builder copies
        // that list only when it is first changed.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // Used when this message is nested in another builder, so that edits here notify the
        // parent through onChanged.
        Builder builder = new Builder(parent);
        return builder;
    }
    /**
     * Protobuf type {@code im.PollInfo}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            im.PollInfoOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return im.DeviceMessageDescriptors.internal_static_im_PollInfo_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return im.DeviceMessageDescriptors.internal_static_im_PollInfo_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            im.PollInfo.class, im.PollInfo.Builder.class);
        }

        // Construct using im.PollInfo.newBuilder()
        private Builder() {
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
            // super.clear drops the unknown fields. Each field goes back to its default, any
            // nested result builder is discarded, and the list returns to the shared empty list
            // with bit 0x80 cleared, so the next add copies it first.
            super.clear();
            optionsCount_ = 0;

            anonymous_ = false;

            multiple_ = false;

            if (resultBuilder_ == null) {
                result_ = null;
            } else {
                result_ = null;
                resultBuilder_ = null;
            }
            pollId_ = "";

            ownerUid_ = 0;

            quizMode_ = false;

            expectedAnswers_ = java.util.Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00000080);
            comment_ = com.google.protobuf.ByteString.EMPTY;

            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return im.DeviceMessageDescriptors.internal_static_im_PollInfo_descriptor;
        }

        @Override
        public im.PollInfo getDefaultInstanceForType() {
            return im.PollInfo.getDefaultInstance();
        }

        @Override
        public im.PollInfo build() {
            // isInitialized is always true, so this never throws and behaves like buildPartial.
            im.PollInfo result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public im.PollInfo buildPartial() {
            // The base constructor takes the builder's unknown fields; the known fields are copied
            // below. A nested result builder, if one exists, is built into a message here.
            im.PollInfo result = new im.PollInfo(this);
            result.optionsCount_ = optionsCount_;
            result.anonymous_ = anonymous_;
            result.multiple_ = multiple_;
            if (resultBuilder_ == null) {
                result.result_ = result_;
            } else {
                result.result_ = resultBuilder_.build();
            }
            result.pollId_ = pollId_;
            result.ownerUid_ = ownerUid_;
            result.quizMode_ = quizMode_;
            // Freezes the list and clears the ownership bit, because the new message and this
            // builder now share it. The next builder change copies the list first. For example,
            // add 1, build, then add 2: the message still holds [1] and the builder holds [1, 2].
            if (((bitField0_ & 0x00000080) == 0x00000080)) {
                expectedAnswers_ = java.util.Collections.unmodifiableList(expectedAnswers_);
                bitField0_ = (bitField0_ & ~0x00000080);
            }
            result.expectedAnswers_ = expectedAnswers_;
            result.comment_ = comment_;
            result.bitField0_ = 0;
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            return super.clone();
        }
        /**
         * These reflective overrides simply pass through to the base class, which works through
         * the accessor table from internalGetFieldAccessorTable.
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
        @Override
        public Builder mergeFrom(com.google.protobuf.Message other) {
            // A PollInfo takes the typed path below; any other message type is merged field by
            // field by the base class through reflection.
            if (other instanceof im.PollInfo) {
                return mergeFrom((im.PollInfo) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(im.PollInfo other) {
            // The default instance has nothing set, so merging it is skipped.
            if (other == im.PollInfo.getDefaultInstance()) return this;
            // Proto3 merge copies only non-default values, so a merge can never reset a field to
            // zero, false or empty. The clear methods are needed for that.
            if (other.getOptionsCount() != 0) {
                setOptionsCount(other.getOptionsCount());
            }
            if (other.getAnonymous() != false) {
                setAnonymous(other.getAnonymous());
            }
            if (other.getMultiple() != false) {
                setMultiple(other.getMultiple());
            }
            // Merges into any existing result field by field rather than replacing it.
            if (other.hasResult()) {
                mergeResult(other.getResult());
            }
            if (!other.getPollId().isEmpty()) {
                // Copies the raw reference in whichever form it is cached, which avoids decoding
                // or encoding.
                pollId_ = other.pollId_;
                onChanged();
            }
            if (other.getOwnerUid() != 0) {
                setOwnerUid(other.getOwnerUid());
            }
            if (other.getQuizMode() != false) {
                setQuizMode(other.getQuizMode());
            }
            // If this builder's list is empty, it adopts the other message's read-only list
            // without copying and clears bit 0x80, so a later change copies it first. Otherwise
            // the elements are appended, so [1] merged with [2, 3] gives [1, 2, 3].
            if (!other.expectedAnswers_.isEmpty()) {
                if (expectedAnswers_.isEmpty()) {
                    expectedAnswers_ = other.expectedAnswers_;
                    bitField0_ = (bitField0_ & ~0x00000080);
                } else {
                    ensureExpectedAnswersIsMutable();
                    expectedAnswers_.addAll(other.expectedAnswers_);
                }
                onChanged();
            }
            if (other.getComment() != com.google.protobuf.ByteString.EMPTY) {
                setComment(other.getComment());
            }
            // Unknown fields from the other message are merged into this builder's set.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        /**
         * Parses a whole message first and then merges it. If parsing fails, the finally block
         * still merges the fields read before the error. The exception is then rethrown as its
         * underlying IOException when it wraps one.
         */
        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            im.PollInfo parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (im.PollInfo) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }
        /**
         * Bit 0x80 is set only while expectedAnswers_ is a private ArrayList owned by this
         * builder. When it is clear, the list may be shared with a built message or be the empty
         * list, and it must be copied before any change.
         */
        private int bitField0_;

        private int optionsCount_ ;
        /**
         * <code>int32 options_count = 1;</code>
         *
         * @return The optionsCount.
         */
        @Override
        public int getOptionsCount() {
            return optionsCount_;
        }
        /**
         * <code>int32 options_count = 1;</code>
         *
         * @param value The optionsCount to set.
         * @return This builder for chaining.
         */
        public Builder setOptionsCount(int value) {

            // Scalar setters accept any value and call onChanged so a parent builder learns of the
            // edit.
            optionsCount_ = value;
            onChanged();
            return this;
        }
        /**
         * <code>int32 options_count = 1;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearOptionsCount() {

            optionsCount_ = 0;
            onChanged();
            return this;
        }

        private boolean anonymous_ ;
        /**
         * <code>bool anonymous = 2;</code>
         *
         * @return The anonymous.
         */
        @Override
        public boolean getAnonymous() {
            return anonymous_;
        }
        /**
         * <code>bool anonymous = 2;</code>
         *
         * @param value The anonymous to set.
         * @return This builder for chaining.
         */
        public Builder setAnonymous(boolean value) {

            anonymous_ = value;
            onChanged();
            return this;
        }
        /**
         * <code>bool anonymous = 2;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearAnonymous() {

            anonymous_ = false;
            onChanged();
            return this;
        }

        private boolean multiple_ ;
        /**
         * <code>bool multiple = 3;</code>
         *
         * @return The multiple.
         */
        @Override
        public boolean getMultiple() {
            return multiple_;
        }
        /**
         * <code>bool multiple = 3;</code>
         *
         * @param value The multiple to set.
         * @return This builder for chaining.
         */
        public Builder setMultiple(boolean value) {

            multiple_ = value;
            onChanged();
            return this;
        }
        /**
         * <code>bool multiple = 3;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearMultiple() {

            multiple_ = false;
            onChanged();
            return this;
        }

        /**
         * At most one of result_ and resultBuilder_ holds the value. Once resultBuilder_ exists,
         * result_ is null and every read and write goes through resultBuilder_.
         */
        private im.PollResult result_ = null;
        private com.google.protobuf.SingleFieldBuilderV3<
                im.PollResult, im.PollResult.Builder, im.PollResultOrBuilder> resultBuilder_;
        /**
         * <code>.im.PollResult result = 4;</code>
         *
         * @return Whether the result field is set.
         */
        @Override
        public boolean hasResult() {
            // Becomes true as soon as a nested builder exists, even if nothing was ever set on it.
            return resultBuilder_ != null || result_ != null;
        }
        /**
         * <code>.im.PollResult result = 4;</code>
         *
         * @return The result.
         */
        @Override
        public im.PollResult getResult() {
            if (resultBuilder_ == null) {
                return result_ == null ? im.PollResult.getDefaultInstance() : result_;
            } else {
                return resultBuilder_.getMessage();
            }
        }
        /**
         * <code>.im.PollResult result = 4;</code>
         */
        public Builder setResult(im.PollResult value) {
            if (resultBuilder_ == null) {
                // On the direct path a null value is rejected here.
                if (value == null) {
                    throw new NullPointerException();
                }
                result_ = value;
                onChanged();
            } else {
                resultBuilder_.setMessage(value);
            }

            return this;
        }
        /**
         * <code>.im.PollResult result = 4;</code>
         */
        public Builder setResult(
                im.PollResult.Builder builderForValue) {
            if (resultBuilder_ == null) {
                // The given builder is built at once, so changes made to it afterwards do not
                // reach this field.
                result_ = builderForValue.build();
                onChanged();
            } else {
                resultBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }
        /**
         * <code>.im.PollResult result = 4;</code>
         */
        public Builder mergeResult(im.PollResult value) {
            if (resultBuilder_ == null) {
                // If a result already exists, the value is merged into a copy of it; if none
                // exists, the value is stored as it is.
                if (result_ != null) {
                    result_ =
                            im.PollResult.newBuilder(result_).mergeFrom(value).buildPartial();
                } else {
                    result_ = value;
                }
                onChanged();
            } else {
                resultBuilder_.mergeFrom(value);
            }

            return this;
        }
        /**
         * <code>.im.PollResult result = 4;</code>
         */
        public Builder clearResult() {
            // Also drops the nested builder, so any PollResult.Builder handed out earlier by
            // getResultBuilder no longer affects this message.
            if (resultBuilder_ == null) {
                result_ = null;
                onChanged();
            } else {
                result_ = null;
                resultBuilder_ = null;
            }

            return this;
        }
        /**
         * <code>.im.PollResult result = 4;</code>
         */
        public im.PollResult.Builder getResultBuilder() {

            // Marks a change before returning, because the caller is expected to edit the nested
            // builder. getResultFieldBuilder also moves the current value into that builder.
            onChanged();
            return getResultFieldBuilder().getBuilder();
        }
        /**
         * <code>.im.PollResult result = 4;</code>
         */
        @Override
        public im.PollResultOrBuilder getResultOrBuilder() {
            if (resultBuilder_ != null) {
                return resultBuilder_.getMessageOrBuilder();
            } else {
                return result_ == null ?
                        im.PollResult.getDefaultInstance() : result_;
            }
        }
        /**
         * <code>.im.PollResult result = 4;</code>
         */
        private com.google.protobuf.SingleFieldBuilderV3<
                im.PollResult, im.PollResult.Builder, im.PollResultOrBuilder>
        getResultFieldBuilder() {
            // Created on first use and seeded with the current result. It is wired to this builder
            // as its parent so nested edits propagate upward. result_ is cleared to keep a single
            // copy of the value.
            if (resultBuilder_ == null) {
                resultBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                        im.PollResult, im.PollResult.Builder, im.PollResultOrBuilder>(
                        getResult(),
                        getParentForChildren(),
                        isClean());
                result_ = null;
            }
            return resultBuilder_;
        }

        /**
         * Like the message field, this holds either a String or a ByteString and converts lazily
         * between them.
         */
        private Object pollId_ = "";
        /**
         * <code>string poll_id = 5;</code>
         *
         * @return The pollId.
         */
        @Override
        public String getPollId() {
            Object ref = pollId_;
            if (!(ref instanceof String)) {
                com.google.protobuf.ByteString bs =
                        (com.google.protobuf.ByteString) ref;
                String s = bs.toStringUtf8();
                pollId_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        /**
         * <code>string poll_id = 5;</code>
         *
         * @return The bytes for pollId.
         */
        @Override
        public com.google.protobuf.ByteString
        getPollIdBytes() {
            Object ref = pollId_;
            if (ref instanceof String) {
                com.google.protobuf.ByteString b =
                        com.google.protobuf.ByteString.copyFromUtf8(
                                (String) ref);
                pollId_ = b;
                return b;
            } else {
                return (com.google.protobuf.ByteString) ref;
            }
        }
        /**
         * <code>string poll_id = 5;</code>
         *
         * @param value The pollId to set.
         * @return This builder for chaining.
         */
        public Builder setPollId(
                String value) {
            // Null is rejected. Any String is accepted and is encoded as UTF-8 only when it is
            // needed.
            if (value == null) {
                throw new NullPointerException();
            }

            pollId_ = value;
            onChanged();
            return this;
        }
        /**
         * <code>string poll_id = 5;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearPollId() {

            // Takes the default instance's value, the empty string, which is then not serialized.
            pollId_ = getDefaultInstance().getPollId();
            onChanged();
            return this;
        }
        /**
         * <code>string poll_id = 5;</code>
         *
         * @param value The bytes for pollId to set.
         * @return This builder for chaining.
         */
        public Builder setPollIdBytes(
                com.google.protobuf.ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Throws IllegalArgumentException for bytes that are not valid UTF-8, so an invalid
            // string never reaches the output.
            checkByteStringIsUtf8(value);

            pollId_ = value;
            onChanged();
            return this;
        }

        private int ownerUid_ ;
        /**
         * <code>int32 owner_uid = 6;</code>
         *
         * @return The ownerUid.
         */
        @Override
        public int getOwnerUid() {
            return ownerUid_;
        }
        /**
         * <code>int32 owner_uid = 6;</code>
         *
         * @param value The ownerUid to set.
         * @return This builder for chaining.
         */
        public Builder setOwnerUid(int value) {

            ownerUid_ = value;
            onChanged();
            return this;
        }
        /**
         * <code>int32 owner_uid = 6;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearOwnerUid() {

            ownerUid_ = 0;
            onChanged();
            return this;
        }

        private boolean quizMode_ ;
        /**
         * <code>bool quiz_mode = 7;</code>
         *
         * @return The quizMode.
         */
        @Override
        public boolean getQuizMode() {
            return quizMode_;
        }
        /**
         * <code>bool quiz_mode = 7;</code>
         *
         * @param value The quizMode to set.
         * @return This builder for chaining.
         */
        public Builder setQuizMode(boolean value) {

            quizMode_ = value;
            onChanged();
            return this;
        }
        /**
         * <code>bool quiz_mode = 7;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearQuizMode() {

            quizMode_ = false;
            onChanged();
            return this;
        }

        /**
         * Starts as the shared empty list with bit 0x80 clear, so the first change allocates a
         * private copy.
         */
        private java.util.List<Integer> expectedAnswers_ = java.util.Collections.emptyList();
        private void ensureExpectedAnswersIsMutable() {
            // Copies the current list into a new ArrayList only once. While bit 0x80 stays set,
            // later calls do nothing.
            if (!((bitField0_ & 0x00000080) == 0x00000080)) {
                expectedAnswers_ = new java.util.ArrayList<Integer>(expectedAnswers_);
                bitField0_ |= 0x00000080;
            }
        }
        /**
         * <code>repeated int32 expected_answers = 8;</code>
         *
         * @return A list containing the expectedAnswers.
         */
        @Override
        public java.util.List<Integer>
        getExpectedAnswersList() {
            // Returns a read-only view, so callers must use the add, set and clear methods to
            // change the list.
            return java.util.Collections.unmodifiableList(expectedAnswers_);
        }
        /**
         * <code>repeated int32 expected_answers = 8;</code>
         *
         * @return The count of expectedAnswers.
         */
        @Override
        public int getExpectedAnswersCount() {
            return expectedAnswers_.size();
        }
        /**
         * <code>repeated int32 expected_answers = 8;</code>
         *
         * @param index The index of the element to return.
         * @return The expectedAnswers at the given index.
         */
        @Override
        public int getExpectedAnswers(int index) {
            return expectedAnswers_.get(index);
        }
        /**
         * <code>repeated int32 expected_answers = 8;</code>
         *
         * @param index The index to set the value at.
         * @param value The expectedAnswers to set.
         * @return This builder for chaining.
         */
        public Builder setExpectedAnswers(
                int index, int value) {
            ensureExpectedAnswersIsMutable();
            // The index must lie in 0 to count minus 1, otherwise ArrayList.set throws
            // IndexOutOfBoundsException.
            expectedAnswers_.set(index, value);
            onChanged();
            return this;
        }
        /**
         * <code>repeated int32 expected_answers = 8;</code>
         *
         * @param value The expectedAnswers to add.
         * @return This builder for chaining.
         */
        public Builder addExpectedAnswers(int value) {
            ensureExpectedAnswersIsMutable();
            expectedAnswers_.add(value);
            onChanged();
            return this;
        }
        /**
         * <code>repeated int32 expected_answers = 8;</code>
         *
         * @param values The expectedAnswers to add.
         * @return This builder for chaining.
         */
        public Builder addAllExpectedAnswers(
                Iterable<? extends Integer> values) {
            ensureExpectedAnswersIsMutable();
            // Appends every value in iteration order after making sure this builder owns the list.
            AbstractMessageLite.Builder.addAll(
                    values, expectedAnswers_);
            onChanged();
            return this;
        }
        /**
         * <code>repeated int32 expected_answers = 8;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearExpectedAnswers() {
            // Swaps in the shared empty list instead of clearing in place, because the current
            // list may be shared with an already built message.
            expectedAnswers_ = java.util.Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00000080);
            onChanged();
            return this;
        }

        private com.google.protobuf.ByteString comment_ = com.google.protobuf.ByteString.EMPTY;
        /**
         * <code>bytes comment = 9;</code>
         *
         * @return The comment.
         */
        @Override
        public com.google.protobuf.ByteString getComment() {
            return comment_;
        }
        /**
         * <code>bytes comment = 9;</code>
         *
         * @param value The comment to set.
         * @return This builder for chaining.
         */
        public Builder setComment(com.google.protobuf.ByteString value) {
            // Null is rejected. An empty ByteString is allowed and is then left out when the
            // message is written.
            if (value == null) {
                throw new NullPointerException();
            }

            comment_ = value;
            onChanged();
            return this;
        }
        /**
         * <code>bytes comment = 9;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearComment() {

            // Resets to the default instance's value, ByteString.EMPTY.
            comment_ = getDefaultInstance().getComment();
            onChanged();
            return this;
        }
        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Uses the proto3 form of the base-class setter.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

    }

    private static final im.PollInfo DEFAULT_INSTANCE;
    static {
        // Built once when the class initializes; every caller of getDefaultInstance shares it.
        DEFAULT_INSTANCE = new im.PollInfo();
    }

    public static im.PollInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static final com.google.protobuf.Parser<PollInfo>
            PARSER = new com.google.protobuf.AbstractParser<PollInfo>() {
        @Override
        public PollInfo parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Each parse builds a new message through the parsing constructor. The base parser's
            // checking parse methods also call isInitialized, which always passes.
            return new PollInfo(input, extensionRegistry);
        }
    };

    /**
     * Lets other messages parse an embedded PollInfo, in the same way that case 34 above uses
     * PollResult.parser().
     */
    public static com.google.protobuf.Parser<PollInfo> parser() {
        return PARSER;
    }

    @Override
    public com.google.protobuf.Parser<PollInfo> getParserForType() {
        return PARSER;
    }

    @Override
    public im.PollInfo getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
