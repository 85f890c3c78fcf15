/*
 * Holds an immutable protobuf message with two string ids and an optional nested
 * Message.CallParams, plus the mutable Builder used to assemble one. Values arrive through the
 * Builder (setters, merges, then build or buildPartial) or through PARSER, whose stream
 * constructor reads tags until the input ends; both routes produce an EndCallReq whose fields do
 * not change afterwards. Each string field is stored as an Object holding either a String or a
 * UTF-8 ByteString, and the getters swap in whichever form was last asked for. Serialization
 * writes only non-empty strings, a present call_params and any unknown fields kept from parsing,
 * and it memoizes its size and hash.
 */
package im.chat;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import im.Message;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class EndCallReq extends GeneratedMessageV3 implements EndCallReqOrBuilder {

    /**
     * Field numbers relate to wire tags as number shifted left three bits plus wire type 2
     * (length-delimited), so call_id 1 gives 10, dialog_id 2 gives 18 and call_params 3 gives 26,
     * the cases matched in the parsing constructor; hashCode also mixes these numbers in.
     */
    public static final int DIALOG_ID_FIELD_NUMBER = 2;
    public static final int CALL_ID_FIELD_NUMBER = 1;
    public static final int CALL_PARAMS_FIELD_NUMBER = 3;
    private static final long serialVersionUID = 0L;
    /**
     * Built with the no-argument constructor, so both ids are empty and call_params is null;
     * getDefaultInstance, newBuilder and toBuilder all start from this one shared instance.
     */
    private static final EndCallReq DEFAULT_INSTANCE = new EndCallReq();
    /**
     * Assigned in the static block; every parseFrom overload and the Builder's stream merge go
     * through it.
     */
    private static final Parser<EndCallReq> PARSER;
    /**
     * <code>string call_id = 1;</code>
     */
    private volatile Object callId_;
    /**
     * <code>string dialog_id = 2;</code>
     */
    private volatile Object dialogId_;
    /**
     * <code>CallParams call_params = 3;</code>
     */
    private Message.CallParams callParams_;
    /**
     * call_params lives either in callParams_ or, once a nested builder has been requested, in
     * callParamsBuilder_, never in both, and every read of the field checks callParamsBuilder_
     * first.
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements EndCallReqOrBuilder {

        /**
         * Strings start empty, the proto3 default, so a builder on which nothing is set builds a
         * message equal to the default instance.
         */
        private Object callId_ = "";
        private Object dialogId_ = "";
        private Message.CallParams callParams_;
        private SingleFieldBuilderV3<
                Message.CallParams, Message.CallParams.Builder, Message.CallParamsOrBuilder> callParamsBuilder_;

        private Builder() {
            maybeForceBuilderInitialization();
        }

        /**
         * Used by newBuilderForType(BuilderParent) when this builder is nested inside a parent
         * builder, so edits are reported up through onChanged.
         */
        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            return ChatProto.internal_static_im_chat_EndCallReq_descriptor;
        }

        @Override
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            // The accessor table is bound to this class and Builder on first use, which is what
            // reflective setField and clearField rely on.
            return ChatProto.internal_static_im_chat_EndCallReq_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(EndCallReq.class, Builder.class);
        }

        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
            }
        }

        /**
         * Resets both ids to empty and drops call_params in either storage mode; a nested builder
         * handed out earlier is discarded, so later edits to it no longer affect what this builder
         * builds.
         */
        public Builder clear() {
            super.clear();
            callId_ = "";

            dialogId_ = "";

            if (callParamsBuilder_ == null) {
                callParams_ = null;
            } else {
                callParams_ = null;
                callParamsBuilder_ = null;
            }
            return this;
        }

        public Descriptors.Descriptor
        getDescriptorForType() {
            return ChatProto.internal_static_im_chat_EndCallReq_descriptor;
        }

        public EndCallReq getDefaultInstanceForType() {
            return EndCallReq.getDefaultInstance();
        }

        /**
         * isInitialized on the result returns true, since the message has no required fields, so
         * the exception branch is not reached for this type.
         */
        public EndCallReq build() {
            EndCallReq result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        /**
         * Copies the current values into a new message without validation; strings pass over in
         * whichever String or ByteString form they hold, and a nested builder is built at this
         * point, so later edits to the builder leave the returned message unchanged.
         */
        public EndCallReq buildPartial() {
            EndCallReq result = new EndCallReq(this);
            result.callId_ = callId_;
            result.dialogId_ = dialogId_;
            if (callParamsBuilder_ == null) {
                result.callParams_ = callParams_;
            } else {
                result.callParams_ = callParamsBuilder_.build();
            }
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
         * An EndCallReq takes the typed merge; any other Message goes through the reflective merge
         * in the superclass, which matches fields by descriptor.
         */
        public Builder mergeFrom(com.google.protobuf.Message other) {
            if (other instanceof EndCallReq) {
                return mergeFrom((EndCallReq) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Applies proto3 merge rules: a non-empty string in other overwrites this value, an empty
         * one leaves it alone, and call_params is merged into any existing value rather than
         * replacing it. Example: this holds call_id "a", other holds call_id "" and dialog_id "d";
         * the result keeps "a" and takes "d". Merging the default instance returns at once.
         */
        public Builder mergeFrom(EndCallReq other) {
            if (other == EndCallReq.getDefaultInstance()) return this;
            if (!other.getCallId().isEmpty()) {
                callId_ = other.callId_;
                onChanged();
            }
            if (!other.getDialogId().isEmpty()) {
                dialogId_ = other.dialogId_;
                onChanged();
            }
            if (other.hasCallParams()) {
                mergeCallParams(other.getCallParams());
            }
            // Unknown fields from other are appended, so data under field numbers this type does
            // not know survives the merge.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        public final boolean isInitialized() {
            return true;
        }

        /**
         * If parsing fails part way, the finally block still merges the fields read before the
         * error, then the unwrapped IOException or the parse exception propagates, leaving this
         * builder partly updated.
         */
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            EndCallReq parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (EndCallReq) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * <code>string call_id = 1;</code>
         */
        public String getCallId() {
            // May hold a ByteString, from setCallIdBytes or copied from another message; it is
            // decoded once and the String cached in its place.
            Object ref = callId_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                callId_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <code>string call_id = 1;</code>
         */
        public ByteString
        getCallIdBytes() {
            // The reverse swap: a String is encoded to UTF-8 once and the ByteString kept, so
            // repeated calls do not encode again until getCallId swaps it back.
            Object ref = callId_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8((String) ref);
                callId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <code>string call_id = 1;</code>
         */
        public Builder setCallId(
                String value) {
            // Null is rejected because a proto3 string has no null state; clearCallId returns the
            // field to empty instead.
            if (value == null) {
                throw new NullPointerException();
            }

            callId_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>string call_id = 1;</code>
         */
        public Builder clearCallId() {

            // The default instance's call_id is empty, so this resets to the empty string, which
            // writeTo leaves out.
            callId_ = getDefaultInstance().getCallId();
            onChanged();
            return this;
        }

        /**
         * <code>string call_id = 1;</code>
         */
        public Builder setCallIdBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Bytes that are not valid UTF-8 are rejected with IllegalArgumentException before
            // storing, so getCallId can always decode what is held.
            checkByteStringIsUtf8(value);

            callId_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>string dialog_id = 2;</code>
         */
        public String getDialogId() {
            // Same caching scheme as getCallId, applied to field 2.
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
         * <code>string dialog_id = 2;</code>
         */
        public ByteString
        getDialogIdBytes() {
            Object ref = dialogId_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8((String) ref);
                dialogId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <code>string dialog_id = 2;</code>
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
         * <code>string dialog_id = 2;</code>
         */
        public Builder clearDialogId() {

            dialogId_ = getDefaultInstance().getDialogId();
            onChanged();
            return this;
        }

        /**
         * <code>string dialog_id = 2;</code>
         */
        public Builder setDialogIdBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Same UTF-8 check as setCallIdBytes, for field 2.
            checkByteStringIsUtf8(value);

            dialogId_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>CallParams call_params = 3;</code>
         */
        public boolean hasCallParams() {
            // True once a value is set or merged, or once getCallParamsBuilder has created a
            // nested builder even if nothing in it changed; the field then counts as present and
            // is serialized, an empty CallParams costing two bytes: tag 26 and length 0.
            return callParamsBuilder_ != null || callParams_ != null;
        }

        /**
         * <code>CallParams call_params = 3;</code>
         */
        public Message.CallParams getCallParams() {
            // Never returns null: when unset the shared CallParams default instance stands in, so
            // callers need hasCallParams to tell unset from set-to-default.
            if (callParamsBuilder_ == null) {
                return callParams_ == null ? Message.CallParams.getDefaultInstance() : callParams_;
            } else {
                return callParamsBuilder_.getMessage();
            }
        }

        /**
         * <code>CallParams call_params = 3;</code>
         */
        public Builder setCallParams(Message.CallParams value) {
            // In builder mode the nested field builder takes the new value, so callParams_ stays
            // null and the field keeps a single place of storage.
            if (callParamsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                callParams_ = value;
                onChanged();
            } else {
                callParamsBuilder_.setMessage(value);
            }

            return this;
        }

        /**
         * <code>CallParams call_params = 3;</code>
         */
        public Builder setCallParams(
                Message.CallParams.Builder builderForValue) {
            // builderForValue is built at once, so edits made to it afterwards do not reach this
            // builder.
            if (callParamsBuilder_ == null) {
                callParams_ = builderForValue.build();
                onChanged();
            } else {
                callParamsBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * <code>CallParams call_params = 3;</code>
         */
        public Builder mergeCallParams(Message.CallParams value) {
            // With an existing value, that value is copied into a builder, value is merged on top
            // and the result built; with none, value is stored as given.
            if (callParamsBuilder_ == null) {
                if (callParams_ != null) {
                    callParams_ =
                            Message.CallParams.newBuilder(callParams_).mergeFrom(value).buildPartial();
                } else {
                    callParams_ = value;
                }
                onChanged();
            } else {
                callParamsBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * <code>CallParams call_params = 3;</code>
         */
        public Builder clearCallParams() {
            // Both modes end with the field absent; in builder mode the nested builder is dropped
            // too.
            if (callParamsBuilder_ == null) {
                callParams_ = null;
                onChanged();
            } else {
                callParams_ = null;
                callParamsBuilder_ = null;
            }

            return this;
        }

        /**
         * <code>CallParams call_params = 3;</code>
         */
        public Message.CallParams.Builder getCallParamsBuilder() {

            // Switches to builder mode if needed; the returned builder is live, so edits through
            // it show up in getCallParams and in the next build.
            onChanged();
            return getCallParamsFieldBuilder().getBuilder();
        }

        /**
         * <code>CallParams call_params = 3;</code>
         */
        public Message.CallParamsOrBuilder getCallParamsOrBuilder() {
            // Gives a read view without forcing builder mode: the nested builder's current state
            // if one exists, else the stored message or the default instance.
            if (callParamsBuilder_ != null) {
                return callParamsBuilder_.getMessageOrBuilder();
            } else {
                return callParams_ == null ?
                        Message.CallParams.getDefaultInstance() : callParams_;
            }
        }

        /**
         * <code>CallParams call_params = 3;</code>
         */
        private SingleFieldBuilderV3<
                Message.CallParams, Message.CallParams.Builder, Message.CallParamsOrBuilder>
        getCallParamsFieldBuilder() {
            // Created lazily from the current value, the default instance if unset, and
            // callParams_ is cleared right after so the value has one home from then on;
            // getParentForChildren lets the nested builder report edits back to this builder.
            if (callParamsBuilder_ == null) {
                callParamsBuilder_ = new SingleFieldBuilderV3<
                        Message.CallParams, Message.CallParams.Builder, Message.CallParamsOrBuilder>(
                        getCallParams(),
                        getParentForChildren(),
                        isClean());
                callParams_ = null;
            }
            return callParamsBuilder_;
        }

        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.setUnknownFieldsProto3(unknownFields);
        }

        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }


    }

    public static EndCallReq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<EndCallReq> parser() {
        return PARSER;
    }

    /**
     * toBuilder on the default instance skips merging, so this is simply a fresh empty Builder.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(EndCallReq prototype) {
        // Merging prototype into an empty builder yields the same field values as prototype,
        // because there is nothing in the builder for empty strings to leave in place.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static EndCallReq parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        // The byte-oriented overloads throw InvalidProtocolBufferException on malformed input; the
        // stream overloads below pass IOException from the stream through unwrapped.
        return PARSER.parseFrom(data);
    }

    public static EndCallReq parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static EndCallReq parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static EndCallReq parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static EndCallReq parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static EndCallReq parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static EndCallReq parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static EndCallReq parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static EndCallReq parseDelimitedFrom(InputStream input)
            throws IOException {
        // Reads a varint length prefix, then exactly that many bytes as one message, so several
        // messages can be read one after another from the same stream.
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static EndCallReq parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static EndCallReq parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static EndCallReq parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    static {
        // parsePartialFrom builds the message through the stream constructor and skips the
        // initialization check, which has nothing to check for this type.
        PARSER = new AbstractParser<EndCallReq>() {
            public EndCallReq parsePartialFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new EndCallReq(input, extensionRegistry);
            }
        };
    }

    /**
     * Used by buildPartial, which fills the fields right after; the superclass constructor takes
     * over the builder's unknown fields.
     */
    private EndCallReq(
            GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Empty strings rather than null, so getters and writeTo can rely on a value being present;
     * callParams_ stays null, meaning unset.
     */
    private EndCallReq() {
        callId_ = "";
        dialogId_ = "";
    }

    private EndCallReq(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Starts from the empty defaults, so any field missing from the input keeps its proto3
        // default.
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // readTag returns 0 at end of input, which ends the loop; a tag not listed goes to
                // the default branch, which keeps it in unknownFields and stops the loop only when
                // parseUnknownFieldProto3 returns false.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default: {
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    // readStringRequireUtf8 fails the parse on invalid UTF-8 instead of storing
                    // bad bytes; if the field appears twice, the later value overwrites the
                    // earlier.
                    case 10: {
                        String s = input.readStringRequireUtf8();

                        callId_ = s;
                        break;
                    }
                    case 18: {
                        String s = input.readStringRequireUtf8();

                        dialogId_ = s;
                        break;
                    }
                    // Tag 26 may occur more than once; each later occurrence is merged into the
                    // earlier value instead of replacing it, so one chunk setting one CallParams
                    // field and a second chunk setting another leaves both set.
                    case 26: {
                        Message.CallParams.Builder subBuilder = null;
                        if (callParams_ != null) {
                            subBuilder = callParams_.toBuilder();
                        }
                        callParams_ = input.readMessage(Message.CallParams.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(callParams_);
                            callParams_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly filled message travels on the exception, so Builder.mergeFrom can still
            // merge what was read.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Stream IOExceptions are wrapped so the constructor only throws
            // InvalidProtocolBufferException, which is all parsePartialFrom may throw.
            throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike, so the unfinished message attached to an
            // exception still carries the unknown fields read so far.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        return ChatProto.internal_static_im_chat_EndCallReq_descriptor;
    }

    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        return ChatProto.internal_static_im_chat_EndCallReq_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        EndCallReq.class, Builder.class);
    }

    /**
     * <code>string call_id = 1;</code>
     */
    public String getCallId() {
        // callId_ is volatile, so the cached String swapped in here is visible to other threads;
        // two threads racing only repeat the conversion and store equal strings.
        Object ref = callId_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            callId_ = s;
            return s;
        }
    }

    /**
     * <code>string call_id = 1;</code>
     */
    public ByteString
    getCallIdBytes() {
        Object ref = callId_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8((String) ref);
            callId_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * <code>string dialog_id = 2;</code>
     */
    public String getDialogId() {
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

    /**
     * <code>string dialog_id = 2;</code>
     */
    public ByteString
    getDialogIdBytes() {
        Object ref = dialogId_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8((String) ref);
            dialogId_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * <code>CallParams call_params = 3;</code>
     */
    public boolean hasCallParams() {
        // Presence on a built message is just a non-null reference; buildPartial sets it whenever
        // the builder held a value or a nested builder.
        return callParams_ != null;
    }

    /**
     * <code>CallParams call_params = 3;</code>
     */
    public Message.CallParams getCallParams() {
        return callParams_ == null ? Message.CallParams.getDefaultInstance() : callParams_;
    }

    /**
     * <code>CallParams call_params = 3;</code>
     */
    public Message.CallParamsOrBuilder getCallParamsOrBuilder() {
        // A built message has no nested builder, so the read view is the stored message or the
        // default instance.
        return getCallParams();
    }

    /**
     * -1 means not yet computed, 1 initialized, 0 not; with no required fields the value only ever
     * becomes 1.
     */
    private byte memoizedIsInitialized = -1;

    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }

    /**
     * Empty strings and an unset call_params are left out, as proto3 does for defaults; calling
     * getCallIdBytes first leaves callId_ in encoded form, which writeString can write without
     * encoding again.
     */
    public void writeTo(CodedOutputStream output)
            throws IOException {
        if (!getCallIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, callId_);
        }
        if (!getDialogIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 2, dialogId_);
        }
        if (callParams_ != null) {
            output.writeMessage(3, getCallParams());
        }
        // Unknown fields kept from parsing are written last, so parsing and then writing a message
        // does not drop them.
        unknownFields.writeTo(output);
    }

    /**
     * Cached in memoizedSize after the first call, which works because the message never changes.
     * Example: call_id "abc" and dialog_id "d1" with nothing else give (1 tag + 1 length + 3) + (1
     * + 1 + 2) = 9 bytes.
     */
    public int getSerializedSize() {
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (!getCallIdBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(1, callId_);
        }
        if (!getDialogIdBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(2, dialogId_);
        }
        if (callParams_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(3, getCallParams());
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    /**
     * Compares by content: ids by string value, call_params by presence and then by value, and
     * unknown fields too; an unset call_params is not equal to one set to the default CallParams,
     * since hasCallParams differs.
     */
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof EndCallReq)) {
            return super.equals(obj);
        }
        EndCallReq other = (EndCallReq) obj;

        boolean result = true;
        result = result && getCallId()
                .equals(other.getCallId());
        result = result && getDialogId()
                .equals(other.getDialogId());
        result = result && (hasCallParams() == other.hasCallParams());
        if (hasCallParams()) {
            result = result && getCallParams()
                    .equals(other.getCallParams());
        }
        result = result && unknownFields.equals(other.unknownFields);
        return result;
    }

    /**
     * Memoized in memoizedHashCode, where 0 means not computed; a hash that really comes out as 0
     * is recomputed on every call but stays correct. call_params is mixed in only when present,
     * matching equals.
     */
    public int hashCode() {
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        // Mixing in the descriptor makes the hash depend on the message type as well as on the
        // field values.
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + CALL_ID_FIELD_NUMBER;
        hash = (53 * hash) + getCallId().hashCode();
        hash = (37 * hash) + DIALOG_ID_FIELD_NUMBER;
        hash = (53 * hash) + getDialogId().hashCode();
        if (hasCallParams()) {
            hash = (37 * hash) + CALL_PARAMS_FIELD_NUMBER;
            hash = (53 * hash) + getCallParams().hashCode();
        }
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public EndCallReq getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * The default instance has nothing to copy, so it gets a plain new Builder; any other message
     * is merged into an empty one, which carries over every non-default field.
     */
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    protected Builder newBuilderForType(
            BuilderParent parent) {
        // A builder made with a parent reports its changes upward, as needed when this message
        // sits inside another message's builder.
        Builder builder = new Builder(parent);
        return builder;
    }

    public Parser<EndCallReq> getParserForType() {
        return PARSER;
    }

    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }
}
