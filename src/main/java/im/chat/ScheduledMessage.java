/*
 * Holds a scheduled chat send as a protocol buffers message: dialog and schedule ids, an embedded
 * SendMessageMultiReq, a schedule time, a State, a last-updated time, a deleted flag, a client id
 * and an error code with error bytes. Bytes enter through PARSER, which runs the private parsing
 * constructor tag by tag and keeps unrecognised fields. Bytes leave through writeTo, whose byte
 * count getSerializedSize must match. Instances are built by Builder, which keeps the embedded
 * request either as a plain message or as a nested field builder. String fields cache either a
 * String or UTF-8 bytes, converting lazily on each accessor.
 */
package im.chat;

import com.google.protobuf.AbstractMessage;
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
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Objects;

public final class ScheduledMessage extends GeneratedMessageV3
    implements ScheduledMessageOrBuilder {
    /**
     * Field numbers as declared for the wire format; each tag in the parsing constructor is the
     * number shifted left three bits ORed with the wire type, e.g. CLIENT_ID 8 gives 8*8+2 = 66
     * for a length-delimited string.
     */
    public static final int CLIENT_ID_FIELD_NUMBER = 8;
    public static final int DELETED_FIELD_NUMBER = 7;
    public static final int DIALOG_ID_FIELD_NUMBER = 1;
    public static final int ERR_CODE_FIELD_NUMBER = 9;
    public static final int ERR_DATA_FIELD_NUMBER = 10;
    public static final int LAST_UPDATED_FIELD_NUMBER = 6;
    public static final int REQ_FIELD_NUMBER = 3;
    public static final int SCHEDULE_ID_FIELD_NUMBER = 2;
    public static final int SCHEDULE_TIME_FIELD_NUMBER = 4;
    public static final int STATE_FIELD_NUMBER = 5;
    private static final long serialVersionUID = 0L;
    /**
     * Built with the no-argument constructor, so every field holds its default. newBuilder,
     * toBuilder and getDefaultInstance all rely on this shared instance.
     */
    private static final ScheduledMessage DEFAULT_INSTANCE = new ScheduledMessage();
    /**
     * Every static parseFrom and parseDelimitedFrom overload and
     * Builder.mergeFrom(CodedInputStream) end up here; parsePartialFrom just runs the parsing
     * constructor.
     */
    private static final Parser<ScheduledMessage> PARSER = new AbstractParser<ScheduledMessage>() {
        @Override
        public ScheduledMessage parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new ScheduledMessage(input, extensionRegistry);
        }
    };
    /**
     * Tri-state cache for isInitialized: -1 not yet computed, 1 true, 0 false.
     */
    private byte memoizedIsInitialized;
    /**
     * Holds either a String or a ByteString with the same UTF-8 text; getClientId and
     * getClientIdBytes swap in whichever form was last asked for. dialogId_ and scheduleId_ follow
     * the same scheme.
     */
    private volatile Object clientId_;
    private boolean deleted_;
    private volatile Object dialogId_;
    private int errCode_;
    private ByteString errData_;
    private long lastUpdated_;
    /**
     * Null means the request field is absent; hasReq reports this, and getReq then returns the
     * default instance rather than null.
     */
    private SendMessageMultiReq req_;
    private volatile Object scheduleId_;
    private long scheduleTime_;
    private int state_;

    /**
     * Used only by Builder.buildPartial, which assigns every field right after this returns.
     */
    private ScheduledMessage(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.memoizedIsInitialized = -1;
    }

    /**
     * Sets the proto3 defaults that writeTo, getSerializedSize and Builder.mergeFrom treat as "not
     * set"; req_ stays null, so the field reads as absent.
     */
    private ScheduledMessage() {
        this.memoizedIsInitialized = -1;
        this.dialogId_ = "";
        this.scheduleId_ = "";
        this.scheduleTime_ = 0L;
        this.state_ = 0;
        this.lastUpdated_ = 0L;
        this.deleted_ = false;
        this.clientId_ = "";
        this.errCode_ = 0;
        this.errData_ = ByteString.EMPTY;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Reads tags until end of input (tag 0) or an end-group tag. A later occurrence of a field
     * overwrites an earlier one, except the embedded request, which is merged.
     */
    private ScheduledMessage(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        // A null registry fails here with NullPointerException before any input is consumed.
        Objects.requireNonNull(extensionRegistry);
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        boolean done = false;
        try {
            while (!done) {
                // readTag returns 0 when the input is exhausted, which ends the loop through case
                // 0.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // 10 = (1 << 3) | 2: field 1 (dialog id), length-delimited.
                    // readStringRequireUtf8 rejects invalid UTF-8 instead of storing it.
                    case 10:
                        this.dialogId_ = input.readStringRequireUtf8();
                        break;
                    case 18:
                        this.scheduleId_ = input.readStringRequireUtf8();
                        break;
                    // 26 = (3 << 3) | 2. If the request was already read once, the new copy is
                    // merged into a builder of the old one, so fields set only in the first
                    // occurrence survive.
                    case 26: {
                        SendMessageMultiReq.Builder subBuilder = this.req_ != null ? this.req_.toBuilder() : null;
                        this.req_ = (SendMessageMultiReq) input.readMessage(SendMessageMultiReq.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(this.req_);
                            this.req_ = subBuilder.buildPartial();
                        }
                        break;
                    }
                    // 32 = (4 << 3) | 0: field 4 as a varint int64.
                    case 32:
                        this.scheduleTime_ = input.readInt64();
                        break;
                    // readEnum stores the raw number, so a state number this enum does not know is
                    // kept and later reported as UNRECOGNIZED by getState.
                    case 40:
                        this.state_ = input.readEnum();
                        break;
                    case 48:
                        this.lastUpdated_ = input.readInt64();
                        break;
                    case 56:
                        this.deleted_ = input.readBool();
                        break;
                    case 66:
                        this.clientId_ = input.readStringRequireUtf8();
                        break;
                    case 72:
                        this.errCode_ = input.readEnum();
                        break;
                    // 82 = (10 << 3) | 2: error data kept as raw bytes with no UTF-8 check.
                    case 82:
                        this.errData_ = input.readBytes();
                        break;
                    default:
                        // Unrecognised tags are copied into unknownFields so they survive a
                        // re-serialisation; a false return (end-group tag) stops parsing.
                        if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches the partly filled message so callers such as
            // Builder.mergeFrom(CodedInputStream) can still merge what was read before the
            // failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e2) {
            throw new InvalidProtocolBufferException(e2).setUnfinishedMessage(this);
        } finally {
            // Runs on success and failure alike, so the unfinished message attached above also
            // carries the unknown fields collected so far.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return ChatProto.internal_static_im_chat_ScheduledMessage_descriptor;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return ChatProto.internal_static_im_chat_ScheduledMessage_fieldAccessorTable.ensureFieldAccessorsInitialized(ScheduledMessage.class, Builder.class);
    }

    /**
     * When the field holds bytes (as after parsing), decodes them once and caches the String so
     * later calls skip decoding. The field is volatile, and both forms hold the same text, so a
     * concurrent caller sees either one.
     */
    @Override
    public String getDialogId() {
        Object ref = this.dialogId_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        this.dialogId_ = s;
        return s;
    }

    /**
     * Mirror of getDialogId: encodes a cached String to UTF-8 once and keeps the bytes; writeTo
     * and getSerializedSize call this so the emptiness check and the write share one encoding.
     */
    @Override
    public ByteString getDialogIdBytes() {
        Object ref = this.dialogId_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.dialogId_ = b;
            return b;
        }
        return (ByteString) ref;
    }

    @Override
    public String getScheduleId() {
        Object ref = this.scheduleId_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        this.scheduleId_ = s;
        return s;
    }

    @Override
    public ByteString getScheduleIdBytes() {
        Object ref = this.scheduleId_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.scheduleId_ = b;
            return b;
        }
        return (ByteString) ref;
    }

    @Override
    public boolean hasReq() {
        return this.req_ != null;
    }

    /**
     * Never returns null: an absent request reads as the default SendMessageMultiReq, so use
     * hasReq to tell absent from empty.
     */
    @Override
    public SendMessageMultiReq getReq() {
        SendMessageMultiReq sendMessageMultiReq = this.req_;
        return sendMessageMultiReq == null ? SendMessageMultiReq.getDefaultInstance() : sendMessageMultiReq;
    }

    @Override
    public SendMessageMultiReqOrBuilder getReqOrBuilder() {
        return getReq();
    }

    @Override
    public long getScheduleTime() {
        return this.scheduleTime_;
    }

    @Override
    public int getStateValue() {
        return this.state_;
    }

    /**
     * Maps the stored number through State.valueOf; a number outside 0..2 yields UNRECOGNIZED
     * while getStateValue still returns the raw number.
     */
    @Override
    public State getState() {
        State result = State.valueOf(this.state_);
        return result == null ? State.UNRECOGNIZED : result;
    }

    @Override
    public long getLastUpdated() {
        return this.lastUpdated_;
    }

    @Override
    public boolean getDeleted() {
        return this.deleted_;
    }

    @Override
    public String getClientId() {
        Object ref = this.clientId_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        this.clientId_ = s;
        return s;
    }

    @Override
    public ByteString getClientIdBytes() {
        Object ref = this.clientId_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.clientId_ = b;
            return b;
        }
        return (ByteString) ref;
    }

    @Override
    public int getErrCodeValue() {
        return this.errCode_;
    }

    /**
     * Same lookup as getState but over im.Error, falling back to its UNRECOGNIZED constant for
     * unknown numbers.
     */
    @Override
    public im.Error getErrCode() {
        im.Error result = im.Error.valueOf(this.errCode_);
        return result == null ? im.Error.UNRECOGNIZED : result;
    }

    @Override
    public ByteString getErrData() {
        return this.errData_;
    }

    /**
     * No field is required, so the first call stores 1 and every call returns true; the 0 branch
     * is never reached by this class's own code.
     */
    @Override
    public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }
        this.memoizedIsInitialized = 1;
        return true;
    }

    /**
     * Writes fields in ascending field number, skipping each one equal to its default, then
     * appends preserved unknown fields. Example: only scheduleTime = 5 set gives tag 32 then
     * varint 5, two bytes in total.
     */
    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (!getDialogIdBytes().isEmpty()) {
            // writeString accepts the cached Object, which by now is the ByteString stored by
            // getDialogIdBytes above, so no second encoding happens.
            GeneratedMessageV3.writeString(output, 1, this.dialogId_);
        }
        if (!getScheduleIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 2, this.scheduleId_);
        }
        // Checked against the raw field rather than getReq, so an explicitly set default request
        // is still written as an empty length-delimited field.
        if (this.req_ != null) {
            output.writeMessage(3, getReq());
        }
        long scheduleTime = this.scheduleTime_;
        if (scheduleTime != 0) {
            output.writeInt64(4, scheduleTime);
        }
        // State is omitted when it equals SCHEDULING's number, keeping that value off the wire.
        if (this.state_ != State.SCHEDULING.getNumber()) {
            output.writeEnum(5, this.state_);
        }
        long lastUpdated = this.lastUpdated_;
        if (lastUpdated != 0) {
            output.writeInt64(6, lastUpdated);
        }
        boolean deleted = this.deleted_;
        if (deleted) {
            output.writeBool(7, deleted);
        }
        if (!getClientIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 8, this.clientId_);
        }
        // The error code is omitted when it equals im.Error.SUCCESS's number.
        if (this.errCode_ != im.Error.SUCCESS.getNumber()) {
            output.writeEnum(9, this.errCode_);
        }
        if (!this.errData_.isEmpty()) {
            output.writeBytes(10, this.errData_);
        }
        this.unknownFields.writeTo(output);
    }

    /**
     * Must count exactly the bytes writeTo emits, using the same skip conditions; the result is
     * cached in memoizedSize, where -1 means not yet computed.
     */
    @Override
    public int getSerializedSize() {
        int memoizedSize = this.memoizedSize;
        if (memoizedSize != -1) {
            return memoizedSize;
        }
        int size = 0;
        if (!getDialogIdBytes().isEmpty()) {
            // Dialog id is the first possible contribution, so it assigns rather than adds.
            size = 0 + GeneratedMessageV3.computeStringSize(1, this.dialogId_);
        }
        if (!getScheduleIdBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(2, this.scheduleId_);
        }
        if (this.req_ != null) {
            size += CodedOutputStream.computeMessageSize(3, getReq());
        }
        long scheduleTime = this.scheduleTime_;
        if (scheduleTime != 0) {
            // computeInt64Size counts the tag plus the varint; for field 4 and value 5 that is 1 +
            // 1 = 2 bytes.
            size += CodedOutputStream.computeInt64Size(4, scheduleTime);
        }
        if (this.state_ != State.SCHEDULING.getNumber()) {
            size += CodedOutputStream.computeEnumSize(5, this.state_);
        }
        long lastUpdated = this.lastUpdated_;
        if (lastUpdated != 0) {
            size += CodedOutputStream.computeInt64Size(6, lastUpdated);
        }
        boolean deleted = this.deleted_;
        if (deleted) {
            size += CodedOutputStream.computeBoolSize(7, deleted);
        }
        if (!getClientIdBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(8, this.clientId_);
        }
        if (this.errCode_ != im.Error.SUCCESS.getNumber()) {
            size += CodedOutputStream.computeEnumSize(9, this.errCode_);
        }
        if (!this.errData_.isEmpty()) {
            size += CodedOutputStream.computeBytesSize(10, this.errData_);
        }
        // Unknown fields are added last, matching their position at the end of writeTo.
        this.memoizedSize = size + this.unknownFields.getSerializedSize();
        return this.memoizedSize;
    }

    /**
     * Compares field by field through the accessors, so a field held as a String in one instance
     * and as bytes in the other still compares equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ScheduledMessage)) {
            // Objects of another class fall back to the superclass comparison.
            return super.equals(obj);
        }
        ScheduledMessage other = (ScheduledMessage) obj;
        if (getDialogId().equals(other.getDialogId()) && getScheduleId().equals(other.getScheduleId()) && hasReq() == other.hasReq()) {
            // The request is compared only when both sides have one; state_ and errCode_ are
            // compared as raw numbers, so two different unrecognised values are unequal.
            return (!hasReq() || getReq().equals(other.getReq())) && getScheduleTime() == other.getScheduleTime() && this.state_ == other.state_ && getLastUpdated() == other.getLastUpdated() && getDeleted() == other.getDeleted() && getClientId().equals(other.getClientId()) && this.errCode_ == other.errCode_ && getErrData().equals(other.getErrData()) && this.unknownFields.equals(other.unknownFields);
        }
        return false;
    }

    /**
     * Result is cached in memoizedHashCode with 0 meaning "not computed", so a hash that truly
     * comes out as 0 is recomputed on each call.
     */
    @Override
    public int hashCode() {
        int memoizedHash = this.memoizedHashCode;
        if (memoizedHash != 0) {
            return memoizedHash;
        }
        // Each field mixes in as hash * 37 + field number, then * 53 + the value's hash, seeded
        // from the descriptor's hash; equal messages take the same path and so hash alike.
        int hash = (((779 + getDescriptor().hashCode()) * 37) + 1) * 53;
        int dialogIdHash = getDialogId().hashCode();
        int hash2 = hash + dialogIdHash;
        int hashWithReq = (((hash2 * 37) + 2) * 53) + getScheduleId().hashCode();
        // An absent request adds nothing, matching equals, which treats presence as part of
        // identity.
        if (hasReq()) {
            hashWithReq = (((hashWithReq * 37) + 3) * 53) + getReq().hashCode();
        }
        // Longs go through Internal.hashLong and enum fields use the raw stored number, in line
        // with equals.
        int hash3 = ((((((((((((((hashWithReq * 37) + 4) * 53) + Internal.hashLong(getScheduleTime())) * 37) + 5) * 53) + this.state_) * 37) + 6) * 53) + Internal.hashLong(getLastUpdated())) * 37) + 7) * 53;
        int deletedHash = Internal.hashBoolean(getDeleted());
        int hash4 = ((((((((((((hash3 + deletedHash) * 37) + 8) * 53) + getClientId().hashCode()) * 37) + 9) * 53) + this.errCode_) * 37) + 10) * 53) + getErrData().hashCode();
        // Unknown fields are folded in last with multiplier 29.
        this.memoizedHashCode = (hash4 * 29) + this.unknownFields.hashCode();
        return this.memoizedHashCode;
    }

    /**
     * Each parseFrom overload hands its input to PARSER; malformed data surfaces as
     * InvalidProtocolBufferException.
     */
    public static ScheduledMessage parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer);
    }

    public static ScheduledMessage parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer, extensionRegistry);
    }

    public static ScheduledMessage parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString);
    }

    public static ScheduledMessage parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString, extensionRegistry);
    }

    public static ScheduledMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ScheduledMessage parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Stream variants let I/O errors from the stream surface as IOException rather than wrapped as
     * a parse error.
     */
    public static ScheduledMessage parseFrom(InputStream input) throws IOException {
        return (ScheduledMessage) GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static ScheduledMessage parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (ScheduledMessage) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first and parses only that many bytes, so several messages can
     * follow each other on one stream.
     */
    public static ScheduledMessage parseDelimitedFrom(InputStream input) throws IOException {
        return (ScheduledMessage) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static ScheduledMessage parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (ScheduledMessage) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static ScheduledMessage parseFrom(CodedInputStream input) throws IOException {
        return (ScheduledMessage) GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static ScheduledMessage parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (ScheduledMessage) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        // A builder from the default instance starts empty, as toBuilder below shows.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(ScheduledMessage prototype) {
        // Starts empty and merges prototype in, so prototype fields at their default values are
        // simply not copied.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // Skips the merge for the default instance, since there is nothing non-default to copy.
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * A builder with a parent reports its changes upward, which nested builders use to mark the
     * enclosing builder dirty.
     */
    @Override
    protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
    }

    public static ScheduledMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<ScheduledMessage> parser() {
        return PARSER;
    }

    @Override
    public Parser<ScheduledMessage> getParserForType() {
        return PARSER;
    }

    @Override
    public ScheduledMessage getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Mutable counterpart of the message: setters store values and call onChanged, buildPartial
     * copies them into a new ScheduledMessage. The embedded request lives in req_ until
     * getReqBuilder is first called; from then on reqBuilder_ owns it and req_ stays null.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements ScheduledMessageOrBuilder {
        private Object clientId_;
        private boolean deleted_;
        private Object dialogId_;
        private int errCode_;
        private ByteString errData_;
        private long lastUpdated_;
        /**
         * Non-null only after getReqFieldBuilder has run; while set, reads and writes of the
         * request go through it.
         */
        private SingleFieldBuilderV3<SendMessageMultiReq, SendMessageMultiReq.Builder, SendMessageMultiReqOrBuilder> reqBuilder_;
        private SendMessageMultiReq req_;
        private Object scheduleId_;
        private long scheduleTime_;
        private int state_;

        public static final Descriptors.Descriptor getDescriptor() {
            return ChatProto.internal_static_im_chat_ScheduledMessage_descriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return ChatProto.internal_static_im_chat_ScheduledMessage_fieldAccessorTable.ensureFieldAccessorsInitialized(ScheduledMessage.class, Builder.class);
        }

        /**
         * scheduleTime_, lastUpdated_ and deleted_ are left at Java's zero defaults, which match
         * the message's own defaults.
         */
        private Builder() {
            this.dialogId_ = "";
            this.scheduleId_ = "";
            this.req_ = null;
            this.state_ = 0;
            this.clientId_ = "";
            this.errCode_ = 0;
            this.errData_ = ByteString.EMPTY;
            maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.dialogId_ = "";
            this.scheduleId_ = "";
            this.req_ = null;
            this.state_ = 0;
            this.clientId_ = "";
            this.errCode_ = 0;
            this.errData_ = ByteString.EMPTY;
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            boolean unused = GeneratedMessageV3.alwaysUseFieldBuilders;
        }

        /**
         * Resets every field to its default and drops any nested request builder, so a later
         * getReqBuilder starts from a fresh one.
         */
        @Override
        public Builder clear() {
            super.clear();
            this.dialogId_ = "";
            this.scheduleId_ = "";
            if (this.reqBuilder_ == null) {
                this.req_ = null;
            } else {
                this.req_ = null;
                this.reqBuilder_ = null;
            }
            this.scheduleTime_ = 0L;
            this.state_ = 0;
            this.lastUpdated_ = 0L;
            this.deleted_ = false;
            this.clientId_ = "";
            this.errCode_ = 0;
            this.errData_ = ByteString.EMPTY;
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return ChatProto.internal_static_im_chat_ScheduledMessage_descriptor;
        }

        @Override
        public ScheduledMessage getDefaultInstanceForType() {
            return ScheduledMessage.getDefaultInstance();
        }

        /**
         * buildPartial's result starts with memoizedIsInitialized at -1 and isInitialized then
         * returns true, so this never throws for this type.
         */
        @Override
        public ScheduledMessage build() {
            ScheduledMessage result = buildPartial();
            if (result.isInitialized()) {
                return result;
            }
            throw AbstractMessage.Builder.newUninitializedMessageException((Message) result);
        }

        /**
         * Strings are copied as the stored reference, String or ByteString, so the built message
         * inherits whichever form the builder last cached.
         */
        @Override
        public ScheduledMessage buildPartial() {
            ScheduledMessage result = new ScheduledMessage(this);
            result.dialogId_ = this.dialogId_;
            result.scheduleId_ = this.scheduleId_;
            SingleFieldBuilderV3<SendMessageMultiReq, SendMessageMultiReq.Builder, SendMessageMultiReqOrBuilder> singleFieldBuilderV3 = this.reqBuilder_;
            if (singleFieldBuilderV3 == null) {
                result.req_ = this.req_;
            } else {
                // With a nested builder active, the request is materialised via its build call.
                result.req_ = singleFieldBuilderV3.build();
            }
            result.scheduleTime_ = this.scheduleTime_;
            result.state_ = this.state_;
            result.lastUpdated_ = this.lastUpdated_;
            result.deleted_ = this.deleted_;
            result.clientId_ = this.clientId_;
            result.errCode_ = this.errCode_;
            result.errData_ = this.errData_;
            // onBuilt lets the base builder track that a message has been built from the current
            // state.
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            return super.clone();
        }

        @Override
        public Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return super.setField(field, value);
        }

        @Override
        public Builder clearField(Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        @Override
        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @Override
        public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @Override
        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return super.addRepeatedField(field, value);
        }

        @Override
        public Builder mergeFrom(Message other) {
            // Other message types go through the superclass's descriptor-driven merge.
            if (other instanceof ScheduledMessage) {
                return mergeFrom((ScheduledMessage) other);
            }
            super.mergeFrom(other);
            return this;
        }

        /**
         * Proto3 merge: only fields differing from their defaults in other are copied, so merging
         * can never reset a field to empty, zero or false. Example: merging a message with deleted
         * = false leaves an earlier true in place.
         */
        public Builder mergeFrom(ScheduledMessage other) {
            if (other == ScheduledMessage.getDefaultInstance()) {
                return this;
            }
            if (!other.getDialogId().isEmpty()) {
                // The raw field is copied rather than the String, so no conversion happens during
                // the merge.
                this.dialogId_ = other.dialogId_;
                onChanged();
            }
            if (!other.getScheduleId().isEmpty()) {
                this.scheduleId_ = other.scheduleId_;
                onChanged();
            }
            if (other.hasReq()) {
                // The request merges field by field instead of replacing, via mergeReq.
                mergeReq(other.getReq());
            }
            if (other.getScheduleTime() != 0) {
                setScheduleTime(other.getScheduleTime());
            }
            // Tested on the raw number, so an unrecognised state number is copied too.
            if (other.state_ != 0) {
                setStateValue(other.getStateValue());
            }
            if (other.getLastUpdated() != 0) {
                setLastUpdated(other.getLastUpdated());
            }
            if (other.getDeleted()) {
                setDeleted(other.getDeleted());
            }
            if (!other.getClientId().isEmpty()) {
                this.clientId_ = other.clientId_;
                onChanged();
            }
            if (other.errCode_ != 0) {
                setErrCodeValue(other.getErrCodeValue());
            }
            // Checked by identity against ByteString.EMPTY; an empty value held in another
            // ByteString instance is copied, which leaves the field empty all the same.
            if (other.getErrData() != ByteString.EMPTY) {
                setErrData(other.getErrData());
            }
            mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        /**
         * Parses a whole message then merges it in; on a parse failure the partly read message is
         * still merged before the error is rethrown, so the builder keeps whatever was read.
         */
        @Override
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            ScheduledMessage parsedMessage = null;
            try {
                parsedMessage = (ScheduledMessage) ScheduledMessage.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (ScheduledMessage) e.getUnfinishedMessage();
                // unwrapIOException rethrows an underlying I/O failure as itself rather than as a
                // parse error.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        @Override
        public String getDialogId() {
            Object ref = this.dialogId_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            this.dialogId_ = s;
            return s;
        }

        @Override
        public ByteString getDialogIdBytes() {
            Object ref = this.dialogId_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.dialogId_ = b;
                return b;
            }
            return (ByteString) ref;
        }

        /**
         * Null is rejected with NullPointerException; a Java String needs no UTF-8 check.
         */
        public Builder setDialogId(String value) {
            Objects.requireNonNull(value);
            this.dialogId_ = value;
            onChanged();
            return this;
        }

        public Builder clearDialogId() {
            // Takes the default from the shared default instance, i.e. the empty text the
            // no-argument constructor sets.
            this.dialogId_ = ScheduledMessage.getDefaultInstance().getDialogId();
            onChanged();
            return this;
        }

        public Builder setDialogIdBytes(ByteString value) {
            Objects.requireNonNull(value);
            // Throws when the bytes are not valid UTF-8, so the getters can always decode them.
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.dialogId_ = value;
            onChanged();
            return this;
        }

        @Override
        public String getScheduleId() {
            Object ref = this.scheduleId_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            this.scheduleId_ = s;
            return s;
        }

        @Override
        public ByteString getScheduleIdBytes() {
            Object ref = this.scheduleId_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.scheduleId_ = b;
                return b;
            }
            return (ByteString) ref;
        }

        public Builder setScheduleId(String value) {
            Objects.requireNonNull(value);
            this.scheduleId_ = value;
            onChanged();
            return this;
        }

        public Builder clearScheduleId() {
            this.scheduleId_ = ScheduledMessage.getDefaultInstance().getScheduleId();
            onChanged();
            return this;
        }

        public Builder setScheduleIdBytes(ByteString value) {
            Objects.requireNonNull(value);
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.scheduleId_ = value;
            onChanged();
            return this;
        }

        @Override
        public boolean hasReq() {
            // True when either the plain request or the nested builder is present; once
            // getReqBuilder has been called this stays true until clearReq or clear.
            return (this.reqBuilder_ == null && this.req_ == null) ? false : true;
        }

        @Override
        public SendMessageMultiReq getReq() {
            SingleFieldBuilderV3<SendMessageMultiReq, SendMessageMultiReq.Builder, SendMessageMultiReqOrBuilder> singleFieldBuilderV3 = this.reqBuilder_;
            if (singleFieldBuilderV3 == null) {
                SendMessageMultiReq sendMessageMultiReq = this.req_;
                // Without a nested builder an absent request reads as the default instance, as in
                // the message's getReq.
                return sendMessageMultiReq == null ? SendMessageMultiReq.getDefaultInstance() : sendMessageMultiReq;
            }
            return singleFieldBuilderV3.getMessage();
        }

        /**
         * Null is rejected only on the plain path; with a nested builder active the value is
         * handed to it instead.
         */
        public Builder setReq(SendMessageMultiReq value) {
            SingleFieldBuilderV3<SendMessageMultiReq, SendMessageMultiReq.Builder, SendMessageMultiReqOrBuilder> singleFieldBuilderV3 = this.reqBuilder_;
            if (singleFieldBuilderV3 == null) {
                Objects.requireNonNull(value);
                this.req_ = value;
                onChanged();
            } else {
                singleFieldBuilderV3.setMessage(value);
            }
            return this;
        }

        public Builder setReq(SendMessageMultiReq.Builder builderForValue) {
            SingleFieldBuilderV3<SendMessageMultiReq, SendMessageMultiReq.Builder, SendMessageMultiReqOrBuilder> singleFieldBuilderV3 = this.reqBuilder_;
            if (singleFieldBuilderV3 == null) {
                // Copies the builder's state at this moment; later edits to builderForValue do not
                // affect this field.
                this.req_ = builderForValue.build();
                onChanged();
            } else {
                singleFieldBuilderV3.setMessage(builderForValue.build());
            }
            return this;
        }

        /**
         * Merges into an existing request: set fields of value override, unset ones keep the old
         * values. With no existing request, value is adopted as is.
         */
        public Builder mergeReq(SendMessageMultiReq value) {
            SingleFieldBuilderV3<SendMessageMultiReq, SendMessageMultiReq.Builder, SendMessageMultiReqOrBuilder> singleFieldBuilderV3 = this.reqBuilder_;
            if (singleFieldBuilderV3 == null) {
                SendMessageMultiReq sendMessageMultiReq = this.req_;
                if (sendMessageMultiReq != null) {
                    // Builds a merged copy instead of changing the existing request in place.
                    this.req_ = SendMessageMultiReq.newBuilder(sendMessageMultiReq).mergeFrom(value).buildPartial();
                } else {
                    this.req_ = value;
                }
                onChanged();
            } else {
                singleFieldBuilderV3.mergeFrom(value);
            }
            return this;
        }

        /**
         * Drops both representations, so hasReq becomes false and a later getReqBuilder starts
         * from a default request.
         */
        public Builder clearReq() {
            if (this.reqBuilder_ == null) {
                this.req_ = null;
                onChanged();
            } else {
                this.req_ = null;
                this.reqBuilder_ = null;
            }
            return this;
        }

        /**
         * Switches the field to builder mode on first use; edits through the returned builder show
         * up in later getReq and buildPartial calls.
         */
        public SendMessageMultiReq.Builder getReqBuilder() {
            onChanged();
            return getReqFieldBuilder().getBuilder();
        }

        @Override
        public SendMessageMultiReqOrBuilder getReqOrBuilder() {
            // Returns the live nested builder view if one exists, so callers can read the request
            // without forcing a build.
            SingleFieldBuilderV3<SendMessageMultiReq, SendMessageMultiReq.Builder, SendMessageMultiReqOrBuilder> singleFieldBuilderV3 = this.reqBuilder_;
            if (singleFieldBuilderV3 != null) {
                return singleFieldBuilderV3.getMessageOrBuilder();
            }
            SendMessageMultiReq sendMessageMultiReq = this.req_;
            return sendMessageMultiReq == null ? SendMessageMultiReq.getDefaultInstance() : sendMessageMultiReq;
        }

        /**
         * Seeds the nested builder from the current request, or the default one when absent, then
         * nulls req_ so only one copy stays authoritative.
         */
        private SingleFieldBuilderV3<SendMessageMultiReq, SendMessageMultiReq.Builder, SendMessageMultiReqOrBuilder> getReqFieldBuilder() {
            if (this.reqBuilder_ == null) {
                this.reqBuilder_ = new SingleFieldBuilderV3<>(getReq(), getParentForChildren(), isClean());
                this.req_ = null;
            }
            return this.reqBuilder_;
        }

        @Override
        public long getScheduleTime() {
            return this.scheduleTime_;
        }

        public Builder setScheduleTime(long value) {
            this.scheduleTime_ = value;
            onChanged();
            return this;
        }

        public Builder clearScheduleTime() {
            this.scheduleTime_ = 0L;
            onChanged();
            return this;
        }

        @Override
        public int getStateValue() {
            return this.state_;
        }

        /**
         * Accepts any number, including ones State does not define; getState then reports
         * UNRECOGNIZED while the number is still serialised.
         */
        public Builder setStateValue(int value) {
            this.state_ = value;
            onChanged();
            return this;
        }

        @Override
        public State getState() {
            State result = State.valueOf(this.state_);
            return result == null ? State.UNRECOGNIZED : result;
        }

        public Builder setState(State value) {
            // Null fails here; UNRECOGNIZED fails inside getNumber with IllegalArgumentException.
            Objects.requireNonNull(value);
            this.state_ = value.getNumber();
            onChanged();
            return this;
        }

        public Builder clearState() {
            this.state_ = 0;
            onChanged();
            return this;
        }

        @Override
        public long getLastUpdated() {
            return this.lastUpdated_;
        }

        public Builder setLastUpdated(long value) {
            this.lastUpdated_ = value;
            onChanged();
            return this;
        }

        public Builder clearLastUpdated() {
            this.lastUpdated_ = 0L;
            onChanged();
            return this;
        }

        @Override
        public boolean getDeleted() {
            return this.deleted_;
        }

        public Builder setDeleted(boolean value) {
            this.deleted_ = value;
            onChanged();
            return this;
        }

        public Builder clearDeleted() {
            this.deleted_ = false;
            onChanged();
            return this;
        }

        @Override
        public String getClientId() {
            Object ref = this.clientId_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            this.clientId_ = s;
            return s;
        }

        @Override
        public ByteString getClientIdBytes() {
            Object ref = this.clientId_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.clientId_ = b;
                return b;
            }
            return (ByteString) ref;
        }

        public Builder setClientId(String value) {
            Objects.requireNonNull(value);
            this.clientId_ = value;
            onChanged();
            return this;
        }

        public Builder clearClientId() {
            this.clientId_ = ScheduledMessage.getDefaultInstance().getClientId();
            onChanged();
            return this;
        }

        public Builder setClientIdBytes(ByteString value) {
            Objects.requireNonNull(value);
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.clientId_ = value;
            onChanged();
            return this;
        }

        @Override
        public int getErrCodeValue() {
            return this.errCode_;
        }

        public Builder setErrCodeValue(int value) {
            this.errCode_ = value;
            onChanged();
            return this;
        }

        @Override
        public im.Error getErrCode() {
            im.Error result = im.Error.valueOf(this.errCode_);
            return result == null ? im.Error.UNRECOGNIZED : result;
        }

        public Builder setErrCode(im.Error value) {
            // Null is rejected before the number is stored.
            Objects.requireNonNull(value);
            this.errCode_ = value.getNumber();
            onChanged();
            return this;
        }

        public Builder clearErrCode() {
            this.errCode_ = 0;
            onChanged();
            return this;
        }

        @Override
        public ByteString getErrData() {
            return this.errData_;
        }

        /**
         * Any bytes are accepted, since error data is not checked as text.
         */
        public Builder setErrData(ByteString value) {
            Objects.requireNonNull(value);
            this.errData_ = value;
            onChanged();
            return this;
        }

        public Builder clearErrData() {
            this.errData_ = ScheduledMessage.getDefaultInstance().getErrData();
            onChanged();
            return this;
        }

        @Override
        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            // Uses the proto3 variant of the superclass setter for unknown fields.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            // Adds to the unknown fields already held rather than replacing them;
            // mergeFrom(ScheduledMessage) relies on this.
            return super.mergeUnknownFields(unknownFields);
        }
    }

    /**
     * Wire values for the state field; UNRECOGNIZED (-1) is never written and only stands for
     * numbers outside 0..2 read from input or set through setStateValue.
     */
    public enum State implements ProtocolMessageEnum {
        SCHEDULING(0),
        FAILED(1),
        SENT(2),
        UNRECOGNIZED(-1);

        public static final int SCHEDULING_VALUE = 0;
        public static final int FAILED_VALUE = 1;
        public static final int SENT_VALUE = 2;
        /**
         * Number-to-constant lookup exposed through internalGetValueMap, delegating to forNumber.
         */
        private static final Internal.EnumLiteMap<State> internalValueMap = new Internal.EnumLiteMap<State>() {
            @Override
            public State findValueByNumber(int number) {
                return State.forNumber(number);
            }
        };
        /**
         * Indexed by the descriptor's value index in valueOf(EnumValueDescriptor), which assumes
         * declaration order matches descriptor order.
         */
        private static final State[] VALUES = values();
        private final int value;

        State(int value) {
            this.value = value;
        }

        /**
         * Returns null rather than UNRECOGNIZED for unknown numbers; the getState accessors turn
         * that null into UNRECOGNIZED.
         */
        public static State forNumber(int value) {
            switch (value) {
                case 0:
                    return SCHEDULING;
                case 1:
                    return FAILED;
                case 2:
                    return SENT;
                default:
                    return null;
            }
        }

        public static final Descriptors.EnumDescriptor getDescriptor() {
            // State is taken as the first enum type declared inside the ScheduledMessage
            // descriptor.
            return ScheduledMessage.getDescriptor().getEnumTypes().get(0);
        }

        public static Internal.EnumLiteMap<State> internalGetValueMap() {
            return internalValueMap;
        }

        @Override
        public final Descriptors.EnumDescriptor getDescriptorForType() {
            return getDescriptor();
        }

        @Override
        public final int getNumber() {
            // UNRECOGNIZED has no wire number, so asking for it throws instead of returning -1.
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
            }
            return this.value;
        }

        @Override
        public final Descriptors.EnumValueDescriptor getValueDescriptor() {
            return getDescriptor().getValues().get(ordinal());
        }

        @Deprecated
        public static State valueOf(int value) {
            return forNumber(value);
        }

        public static State valueOf(Descriptors.EnumValueDescriptor desc) {
            // Rejects descriptors from any other enum type; an index of -1 maps to UNRECOGNIZED
            // and every other index picks from VALUES.
            if (desc.getType() != getDescriptor()) {
                throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
            }
            if (desc.getIndex() == -1) {
                return UNRECOGNIZED;
            }
            return VALUES[desc.getIndex()];
        }
    }
}
