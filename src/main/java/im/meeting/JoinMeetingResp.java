/*
 * Defines an immutable protocol buffers message that carries two UTF-8 strings, as fields 1 and 3,
 * and a nested Meeting message, as field 2, together with a mutable Builder for it. Bytes come in
 * through the static parseFrom and parseDelimitedFrom methods, which hand off to PARSER and then
 * to the private stream constructor. Bytes go out through getSerializedSize and writeTo. Each
 * string slot holds either a String or a ByteString and switches form lazily on access, while the
 * size and hash are computed once and memoized. The Builder collects values and merges, and
 * buildPartial copies them into a new message.
 */
package im.meeting;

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
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import im.Meeting;
import im.MeetingOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Once built or parsed, an instance does not change its field values. The only later writes are
 * the cached String/ByteString swaps and the memoized size, hash and initialization flag.
 */
public final class JoinMeetingResp extends GeneratedMessageV3 implements JoinMeetingRespOrBuilder {

    /**
     * Each wire number is shifted left by three and ORed with wire type 2, length-delimited, to
     * give the tags the parser matches: 1 gives 10, 2 gives 18 and 3 gives 26.
     */
    public static final int MEDIA_SERVER_URL_FIELD_NUMBER = 1;
    public static final int MEETING_FIELD_NUMBER = 2;
    public static final int REJECT_URL_FIELD_NUMBER = 3;
    private static final long serialVersionUID = 0L;
    /**
     * Has both strings empty and no meeting. newBuilder starts from it, and toBuilder checks for
     * it by identity so it can skip the merge.
     */
    private static final JoinMeetingResp DEFAULT_INSTANCE = new JoinMeetingResp();
    /**
     * parsePartialFrom only runs the stream constructor. The base parser's parseFrom helpers are
     * what wrap this and check initialization afterwards.
     */
    private static final Parser<JoinMeetingResp> PARSER = new AbstractParser<JoinMeetingResp>() {
        public JoinMeetingResp parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new JoinMeetingResp(input, extensionRegistry);
        }
    };
    /**
     * -1 means not yet checked and 1 means initialized. The first call to isInitialized stores 1.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Holds either a String or a ByteString. The getters replace one form with the other on first
     * use, and volatile makes the replaced reference visible to other threads.
     */
    private volatile Object mediaServerUrl_;
    private volatile Object rejectUrl_;
    /**
     * Null means the field is absent. Readers get Meeting.getDefaultInstance() instead, and
     * hasMeeting reports the null.
     */
    private Meeting meeting_;

    /**
     * Used only by Builder.buildPartial, which assigns the three fields right after this returns.
     */
    private JoinMeetingResp(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Sets the proto3 defaults: empty strings and, by leaving meeting_ null, no meeting.
     */
    private JoinMeetingResp() {
        this.mediaServerUrl_ = "";
        this.rejectUrl_ = "";
    }

    /**
     * Reads tags until the end of input or an end-group tag. A field that repeats overwrites the
     * earlier value for the strings and merges into it for the meeting.
     */
    private JoinMeetingResp(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        // The registry must be non-null even though this message declares no extensions.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        } else {
            UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
            boolean done = false;

            try {
                while (!done) {
                    // readTag returns 0 when the input is exhausted, which ends the loop.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 10: {
                            // Fails with InvalidProtocolBufferException if the bytes are not valid
                            // UTF-8.
                            this.mediaServerUrl_ = input.readStringRequireUtf8();
                            break;
                        }
                        case 18: {
                            // When field 2 appears more than once, the later copy is merged into
                            // the earlier one. For example, a first occurrence that sets only
                            // field A and a second that sets only field B end up as one Meeting
                            // with both A and B set.
                            Meeting.Builder subBuilder = null;
                            if (this.meeting_ != null) {
                                subBuilder = this.meeting_.toBuilder();
                            }

                            this.meeting_ = input.readMessage(Meeting.parser(), extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(this.meeting_);
                                this.meeting_ = subBuilder.buildPartial();
                            }
                            break;
                        }
                        case 26: {
                            this.rejectUrl_ = input.readStringRequireUtf8();
                            break;
                        }
                        default: {
                            // Keeps unrecognized fields in unknownFieldsBuilder so they are
                            // written back out unchanged. A false return, which happens on an
                            // end-group tag, stops parsing.
                            if (!this.parseUnknownFieldProto3(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                                done = true;
                            }
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Attaches the partly filled message so that callers such as Builder.mergeFrom can
                // recover whatever was read before the failure.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                // Other I/O errors are wrapped in the same exception type so callers handle one
                // kind of failure.
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
                // Runs on both success and failure, so even a partial message has its unknown
                // fields set.
                this.unknownFields = unknownFieldsBuilder.build();
                this.makeExtensionsImmutable();
            }

        }
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return GroupProtoDescriptors.internal_static_im_meeting_JoinMeetingResp_descriptor;
    }

    /**
     * The ByteBuffer, ByteString and byte[] overloads go straight to PARSER. They throw
     * InvalidProtocolBufferException on malformed input.
     */
    public static JoinMeetingResp parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (JoinMeetingResp) PARSER.parseFrom(data);
    }

    public static JoinMeetingResp parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (JoinMeetingResp) PARSER.parseFrom(data, extensionRegistry);
    }

    public static JoinMeetingResp parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (JoinMeetingResp) PARSER.parseFrom(data);
    }

    public static JoinMeetingResp parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (JoinMeetingResp) PARSER.parseFrom(data, extensionRegistry);
    }

    public static JoinMeetingResp parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (JoinMeetingResp) PARSER.parseFrom(data);
    }

    public static JoinMeetingResp parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (JoinMeetingResp) PARSER.parseFrom(data, extensionRegistry);
    }

    public static JoinMeetingResp parseFrom(InputStream input) throws IOException {
        // The stream variants use parseWithIOException, which lets plain IOExceptions from the
        // stream reach the caller as IOException.
        return (JoinMeetingResp) GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static JoinMeetingResp parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (JoinMeetingResp) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static JoinMeetingResp parseFrom(CodedInputStream input) throws IOException {
        return (JoinMeetingResp) GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static JoinMeetingResp parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (JoinMeetingResp) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static JoinMeetingResp parseDelimitedFrom(InputStream input) throws IOException {
        // Reads a varint length prefix first and then parses exactly that many bytes, so several
        // messages can share one stream.
        return (JoinMeetingResp) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static JoinMeetingResp parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (JoinMeetingResp) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static JoinMeetingResp getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<JoinMeetingResp> parser() {
        return PARSER;
    }

    /**
     * Goes through toBuilder on the default instance, which returns an empty Builder without
     * merging anything.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(JoinMeetingResp prototype) {
        // Copies every non-default field of prototype into a fresh Builder through
        // Builder.mergeFrom.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Compares the strings by decoded value, so a String form and a ByteString form holding the
     * same text are equal. The meeting is compared only when both sides have one, and unknown
     * fields must match as well.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof JoinMeetingResp)) {
            // Objects of another type go to the base comparison rather than returning false
            // directly.
            return super.equals(obj);
        } else {
            JoinMeetingResp other = (JoinMeetingResp) obj;
            boolean result = true;
            result = result && this.getMediaServerUrl().equals(other.getMediaServerUrl());
            result = result && this.hasMeeting() == other.hasMeeting();
            if (this.hasMeeting()) {
                result = result && this.getMeeting().equals(other.getMeeting());
            }

            result = result && this.getRejectUrl().equals(other.getRejectUrl());
            return result && this.unknownFields.equals(other.unknownFields);
        }
    }

    /**
     * If the slot still holds the bytes it was parsed from, they are decoded once and the String
     * replaces them for later calls.
     */
    public String getMediaServerUrl() {
        Object ref = this.mediaServerUrl_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bytes = (ByteString) ref;
            String value = bytes.toStringUtf8();
            this.mediaServerUrl_ = value;
            return value;
        }
    }

    /**
     * Encodes the String once and caches the ByteString. The size and write paths call this, so
     * after serializing, the slot holds bytes.
     */
    public ByteString getMediaServerUrlBytes() {
        Object ref = this.mediaServerUrl_;
        if (ref instanceof String) {
            ByteString bytes = ByteString.copyFromUtf8((String) ref);
            this.mediaServerUrl_ = bytes;
            return bytes;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * Never returns null. An absent meeting reads as the default Meeting, so use hasMeeting to
     * tell the two apart.
     */
    public Meeting getMeeting() {
        return this.meeting_ == null ? Meeting.getDefaultInstance() : this.meeting_;
    }

    public MeetingOrBuilder getMeetingOrBuilder() {
        return this.getMeeting();
    }

    public Parser<JoinMeetingResp> getParserForType() {
        return PARSER;
    }

    public String getRejectUrl() {
        Object ref = this.rejectUrl_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bytes = (ByteString) ref;
            String value = bytes.toStringUtf8();
            this.rejectUrl_ = value;
            return value;
        }
    }

    public ByteString getRejectUrlBytes() {
        Object ref = this.rejectUrl_;
        if (ref instanceof String) {
            ByteString bytes = ByteString.copyFromUtf8((String) ref);
            this.rejectUrl_ = bytes;
            return bytes;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * Uses -1 as the marker for a size not yet computed. Proto3 rules skip empty strings and an
     * absent meeting, so a default message with no unknown fields has size 0.
     */
    public int getSerializedSize() {
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        } else {
            size = 0;
            // The isEmpty check also converts the slot to a ByteString, so computeStringSize then
            // measures the cached bytes.
            if (!this.getMediaServerUrlBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(1, this.mediaServerUrl_);
            }

            if (this.meeting_ != null) {
                // The nested size includes its own tag and length prefix.
                size += CodedOutputStream.computeMessageSize(2, this.getMeeting());
            }

            if (!this.getRejectUrlBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(3, this.rejectUrl_);
            }

            // Unknown fields kept from parsing count toward the size, the same way writeTo emits
            // them.
            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }
    }

    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    public boolean hasMeeting() {
        return this.meeting_ != null;
    }

    /**
     * A memoized 0 means not computed, so a hash that really works out to 0 is computed again on
     * every call.
     */
    public int hashCode() {
        int hash = this.memoizedHashCode;
        if (hash != 0) {
            return hash;
        } else {
            hash = 779;
            hash = hash * 37 + getDescriptor().hashCode();
            // Each field mixes in as (hash * 37 + fieldNumber) * 53 + valueHash. For example, if
            // hash were 10 here and the URL were empty, whose hash is 0, the result would be (370
            // + 1) * 53 = 19663.
            hash = (hash * 37 + 1) * 53 + this.getMediaServerUrl().hashCode();
            // The meeting is mixed in only when present, which matches equals comparing it only
            // when both sides have one.
            if (this.hasMeeting()) {
                hash = (hash * 37 + 2) * 53 + this.getMeeting().hashCode();
            }

            hash = (hash * 37 + 3) * 53 + this.getRejectUrl().hashCode();
            hash = hash * 29 + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }
    }

    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return GroupProtoDescriptors.internal_static_im_meeting_JoinMeetingResp_fieldAccessorTable.ensureFieldAccessorsInitialized(JoinMeetingResp.class, Builder.class);
    }

    /**
     * The message declares no required fields, so the first call stores 1 and every call returns
     * true.
     */
    public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        } else if (isInitialized == 0) {
            return false;
        } else {
            this.memoizedIsInitialized = 1;
            return true;
        }
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        // Creates a Builder tied to a parent builder, so the Builder's changes are reported to
        // that parent.
        return new Builder(parent);
    }

    public JoinMeetingResp getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public Builder toBuilder() {
        // The default instance gets a plain new Builder because merging it would copy nothing.
        return this == DEFAULT_INSTANCE ? new Builder() : (new Builder()).mergeFrom(this);
    }

    /**
     * Writes the fields in number order, using the same skip rules as getSerializedSize, so the
     * byte count written equals the memoized size.
     */
    public void writeTo(CodedOutputStream output) throws IOException {
        if (!this.getMediaServerUrlBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, this.mediaServerUrl_);
        }

        if (this.meeting_ != null) {
            output.writeMessage(2, this.getMeeting());
        }

        if (!this.getRejectUrlBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 3, this.rejectUrl_);
        }

        // Unknown fields go last, after the known fields, whatever order they arrived in.
        this.unknownFields.writeTo(output);
    }

    /**
     * The meeting lives in exactly one of two places: the plain meeting_ reference, or
     * meetingBuilder_ once a nested builder has been asked for. Every meeting accessor checks
     * meetingBuilder_ first for this reason.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements JoinMeetingRespOrBuilder {

        /**
         * Null until getMeetingFieldBuilder is first called, and reset to null by clear and
         * clearMeeting.
         */
        private SingleFieldBuilderV3<Meeting, Meeting.Builder, MeetingOrBuilder> meetingBuilder_;
        /**
         * Like the message's slots, these hold either a String or a ByteString, and the getters
         * switch between the two forms.
         */
        private Object mediaServerUrl_ = "";
        private Meeting meeting_ = null;
        private Object rejectUrl_ = "";

        private Builder() {
            this.maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.maybeForceBuilderInitialization();
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return GroupProtoDescriptors.internal_static_im_meeting_JoinMeetingResp_descriptor;
        }

        private SingleFieldBuilderV3<Meeting, Meeting.Builder, MeetingOrBuilder> getMeetingFieldBuilder() {
            if (this.meetingBuilder_ == null) {
                // Seeds the nested builder from the current meeting, or the default one if none is
                // set. It then nulls meeting_ so the value is not kept in two places.
                this.meetingBuilder_ = new SingleFieldBuilderV3<Meeting, Meeting.Builder, MeetingOrBuilder>(this.getMeeting(), this.getParentForChildren(), this.isClean());
                this.meeting_ = null;
            }

            return this.meetingBuilder_;
        }

        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                // The meeting field builder is created lazily.
            }
        }

        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder) super.addRepeatedField(field, value);
        }

        /**
         * isInitialized on the result always returns true for this type, so build returns what
         * buildPartial returns.
         */
        public JoinMeetingResp build() {
            JoinMeetingResp result = this.buildPartial();
            if (!result.isInitialized()) {
                throw AbstractMessage.Builder.newUninitializedMessageException(result);
            } else {
                return result;
            }
        }

        public JoinMeetingResp buildPartial() {
            // The new message shares the Builder's current string objects rather than copying
            // them.
            JoinMeetingResp result = new JoinMeetingResp(this);
            result.mediaServerUrl_ = this.mediaServerUrl_;
            if (this.meetingBuilder_ == null) {
                result.meeting_ = this.meeting_;
            } else {
                // Builds the nested value from the field builder, so the nested builder's edits up
                // to this point are included.
                result.meeting_ = this.meetingBuilder_.build();
            }

            result.rejectUrl_ = this.rejectUrl_;
            // onBuilt marks the Builder as built, so a later change notifies any parent again.
            this.onBuilt();
            return result;
        }

        public Builder clear() {
            super.clear();
            this.mediaServerUrl_ = "";
            // Both branches drop meeting_, and the second also throws away the nested builder. A
            // Meeting.Builder taken earlier is then detached from this Builder.
            if (this.meetingBuilder_ == null) {
                this.meeting_ = null;
            } else {
                this.meeting_ = null;
                this.meetingBuilder_ = null;
            }

            this.rejectUrl_ = "";
            return this;
        }

        public Builder clearField(Descriptors.FieldDescriptor field) {
            return (Builder) super.clearField(field);
        }

        public Builder clearMediaServerUrl() {
            // The default instance's value is the empty string, so this resets the field to the
            // value that is left out when serializing.
            this.mediaServerUrl_ = JoinMeetingResp.getDefaultInstance().getMediaServerUrl();
            this.onChanged();
            return this;
        }

        public Builder clearMeeting() {
            // Only the first branch calls onChanged. In the second, the nested builder is simply
            // discarded.
            if (this.meetingBuilder_ == null) {
                this.meeting_ = null;
                this.onChanged();
            } else {
                this.meeting_ = null;
                this.meetingBuilder_ = null;
            }

            return this;
        }

        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return (Builder) super.clearOneof(oneof);
        }

        public Builder clearRejectUrl() {
            this.rejectUrl_ = JoinMeetingResp.getDefaultInstance().getRejectUrl();
            this.onChanged();
            return this;
        }

        public Builder clone() {
            return (Builder) super.clone();
        }

        public JoinMeetingResp getDefaultInstanceForType() {
            return JoinMeetingResp.getDefaultInstance();
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return GroupProtoDescriptors.internal_static_im_meeting_JoinMeetingResp_descriptor;
        }

        public String getMediaServerUrl() {
            Object ref = this.mediaServerUrl_;
            if (!(ref instanceof String)) {
                ByteString bytes = (ByteString) ref;
                String value = bytes.toStringUtf8();
                this.mediaServerUrl_ = value;
                return value;
            } else {
                return (String) ref;
            }
        }

        public ByteString getMediaServerUrlBytes() {
            Object ref = this.mediaServerUrl_;
            if (ref instanceof String) {
                ByteString bytes = ByteString.copyFromUtf8((String) ref);
                this.mediaServerUrl_ = bytes;
                return bytes;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Reads from the nested builder when one exists, so the value seen reflects edits made
         * through getMeetingBuilder.
         */
        public Meeting getMeeting() {
            if (this.meetingBuilder_ == null) {
                return this.meeting_ == null ? Meeting.getDefaultInstance() : this.meeting_;
            } else {
                return this.meetingBuilder_.getMessage();
            }
        }

        /**
         * The first call moves the current meeting into the field builder. After that, hasMeeting
         * is true even if the returned builder is never edited.
         */
        public Meeting.Builder getMeetingBuilder() {
            this.onChanged();
            return this.getMeetingFieldBuilder().getBuilder();
        }

        public MeetingOrBuilder getMeetingOrBuilder() {
            if (this.meetingBuilder_ != null) {
                return this.meetingBuilder_.getMessageOrBuilder();
            } else {
                return this.meeting_ == null ? Meeting.getDefaultInstance() : this.meeting_;
            }
        }

        public String getRejectUrl() {
            Object ref = this.rejectUrl_;
            if (!(ref instanceof String)) {
                ByteString bytes = (ByteString) ref;
                String value = bytes.toStringUtf8();
                this.rejectUrl_ = value;
                return value;
            } else {
                return (String) ref;
            }
        }

        public ByteString getRejectUrlBytes() {
            Object ref = this.rejectUrl_;
            if (ref instanceof String) {
                ByteString bytes = ByteString.copyFromUtf8((String) ref);
                this.rejectUrl_ = bytes;
                return bytes;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * True as soon as a field builder exists, even if the meeting it holds is the default one.
         */
        public boolean hasMeeting() {
            return this.meetingBuilder_ != null || this.meeting_ != null;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return GroupProtoDescriptors.internal_static_im_meeting_JoinMeetingResp_fieldAccessorTable.ensureFieldAccessorsInitialized(JoinMeetingResp.class, Builder.class);
        }

        public final boolean isInitialized() {
            // Always true because the message declares no required fields.
            return true;
        }

        public Builder mergeFrom(Message other) {
            // Same-type messages use the field-by-field merge below. Other messages fall back to
            // the descriptor-driven merge in the base class.
            if (other instanceof JoinMeetingResp) {
                return this.mergeFrom((JoinMeetingResp) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(JoinMeetingResp other) {
            // Merging the default instance is skipped entirely, since it would change nothing.
            if (other == JoinMeetingResp.getDefaultInstance()) {
                return this;
            } else {
                // Proto3 strings have no presence, so an empty string in other cannot overwrite a
                // value. For example, if this Builder holds "a" and other holds "", the result is
                // still "a".
                if (!other.getMediaServerUrl().isEmpty()) {
                    this.mediaServerUrl_ = other.mediaServerUrl_;
                    this.onChanged();
                }

                if (other.hasMeeting()) {
                    // The meeting is merged, not replaced: fields set in other's meeting override,
                    // and the rest are kept from the current value.
                    this.mergeMeeting(other.getMeeting());
                }

                if (!other.getRejectUrl().isEmpty()) {
                    this.rejectUrl_ = other.rejectUrl_;
                    this.onChanged();
                }

                this.mergeUnknownFields(other.unknownFields);
                this.onChanged();
                return this;
            }
        }

        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            JoinMeetingResp parsedMessage = null;

            try {
                // Reads a whole message first, then merges it in one step, instead of writing into
                // this Builder as the bytes arrive.
                parsedMessage = (JoinMeetingResp) JoinMeetingResp.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // On a parse error, the fields read before the failure are still merged in by the
                // finally block before the unwrapped exception is rethrown.
                parsedMessage = (JoinMeetingResp) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    this.mergeFrom(parsedMessage);
                }

            }

            return this;
        }

        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder) super.mergeUnknownFields(unknownFields);
        }

        /**
         * With no current meeting, value is adopted as-is. Otherwise it is merged into a copy of
         * the existing one through a new Meeting.Builder, so neither original message is changed.
         */
        public Builder mergeMeeting(Meeting value) {
            if (this.meetingBuilder_ == null) {
                if (this.meeting_ != null) {
                    this.meeting_ = Meeting.newBuilder(this.meeting_).mergeFrom(value).buildPartial();
                } else {
                    this.meeting_ = value;
                }

                this.onChanged();
            } else {
                this.meetingBuilder_.mergeFrom(value);
            }

            return this;
        }

        public Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder) super.setField(field, value);
        }

        /**
         * Null is rejected with NullPointerException. An empty string is allowed and means the
         * field is left out of the output.
         */
        public Builder setMediaServerUrl(String value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.mediaServerUrl_ = value;
                this.onChanged();
                return this;
            }
        }

        public Builder setMediaServerUrlBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                // Rejects bytes that are not valid UTF-8 before storing them, so the getters can
                // decode them later.
                AbstractMessageLite.checkByteStringIsUtf8(value);
                this.mediaServerUrl_ = value;
                this.onChanged();
                return this;
            }
        }

        /**
         * Replaces any existing meeting outright, unlike mergeMeeting. The null check is made here
         * only when no field builder exists.
         */
        public Builder setMeeting(Meeting value) {
            if (this.meetingBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }

                this.meeting_ = value;
                this.onChanged();
            } else {
                this.meetingBuilder_.setMessage(value);
            }

            return this;
        }

        public Builder setMeeting(Meeting.Builder builderForValue) {
            if (this.meetingBuilder_ == null) {
                // Takes a snapshot by calling build, so later edits to builderForValue do not
                // reach this Builder.
                this.meeting_ = builderForValue.build();
                this.onChanged();
            } else {
                this.meetingBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        public Builder setRejectUrl(String value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.rejectUrl_ = value;
                this.onChanged();
                return this;
            }
        }

        /**
         * Same checks as setMediaServerUrlBytes: non-null, valid UTF-8, then the bytes are stored
         * and onChanged is called.
         */
        public Builder setRejectUrlBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                AbstractMessageLite.checkByteStringIsUtf8(value);
                this.rejectUrl_ = value;
                this.onChanged();
                return this;
            }
        }

        public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return (Builder) super.setRepeatedField(field, index, value);
        }

        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            // Uses the proto3 variant of the base setter, which replaces the Builder's unknown
            // fields with the given set.
            return (Builder) super.setUnknownFieldsProto3(unknownFields);
        }
    }
}
