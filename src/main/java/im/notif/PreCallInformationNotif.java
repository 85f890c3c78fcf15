/*
 * Defines a Protocol Buffers message that holds one optional nested PreCallInformation under field
 * number 1, plus any fields read from the wire that it does not recognize. Bytes come in through
 * the static parseFrom and parseDelimitedFrom methods, which all hand off to PARSER. PARSER calls
 * the private stream constructor, which reads tags until the input ends and fills
 * preCallInformation_ and unknownFields. Messages are also made through the nested Builder, whose
 * buildPartial copies the nested value into a new instance. writeTo and getSerializedSize emit the
 * field only when it is set, and getSerializedSize and hashCode cache their results in inherited
 * fields.
 */
package im.notif;

import com.google.protobuf.AbstractMessage;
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

import im.PreCallInformation;
import im.PreCallInformationOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * The read methods come from PreCallInformationNotifOrBuilder, so code that only reads the nested
 * value can take either a built message or a Builder.
 */
public final class PreCallInformationNotif extends GeneratedMessageV3 implements
        PreCallInformationNotifOrBuilder {
    private static final long serialVersionUID = 0L;

    /**
     * Called from Builder.buildPartial, which then assigns preCallInformation_ on the new instance
     * itself; the base constructor receives the builder's state, such as its unknown fields.
     */
    private PreCallInformationNotif(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Leaves preCallInformation_ null, which is how DEFAULT_INSTANCE represents an unset field;
     * the stream constructor also starts from here through this().
     */
    private PreCallInformationNotif() {
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return unknownFields;
    }

    /**
     * The same descriptor object is returned by Builder.getDescriptor and getDescriptorForType,
     * and hashCode mixes its hash into every message hash.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return PreCallInformationNotifOuterClass.internal_static_im_notif_PreCallInformationNotif_descriptor;
    }

    @Override
    protected PreCallInformationNotif.Builder newBuilderForType(
            GeneratedMessageV3.BuilderParent parent) {
        PreCallInformationNotif.Builder builder = new PreCallInformationNotif.Builder(parent);
        return builder;
    }

    public static PreCallInformationNotif getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public PreCallInformationNotif getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return PreCallInformationNotifOuterClass.internal_static_im_notif_PreCallInformationNotif_fieldAccessorTable.ensureFieldAccessorsInitialized(
                PreCallInformationNotif.class, PreCallInformationNotif.Builder.class);
    }

    /**
     * Starting from DEFAULT_INSTANCE makes toBuilder take its short branch and return an empty
     * Builder without merging.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Parser<PreCallInformationNotif> parser() {
        return PARSER;
    }

    @Override
    public Parser<PreCallInformationNotif> getParserForType() {
        return PARSER;
    }

    /**
     * The parser recognizes this field by tag 10, which is (1 << 3) | 2: field number 1 combined
     * with wire type 2, the length-delimited type used for nested messages.
     */
    public static final int PRE_CALL_INFORMATION_FIELD_NUMBER = 1;
    /**
     * Null means absent; the getters substitute PreCallInformation's default instance, so callers
     * see a value but hasPreCallInformation still reports false.
     */
    private PreCallInformation preCallInformation_;
    /**
     * Caches isInitialized as -1 for not yet checked, 0 for false and 1 for true; this message has
     * nothing that can make the check fail, so the first call stores 1.
     */
    private byte memoizedIsInitialized = -1;

    @java.lang.Override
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
        // An unset field writes no bytes; unknown fields are written after it, so fields kept
        // during parsing survive a parse-and-write round trip.
        if (preCallInformation_ != null) {
            output.writeMessage(1, getPreCallInformation());
        }
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // -1 marks a size not yet computed. Example: a set nested message of 5 bytes costs 1 tag
        // byte + 1 length byte + 5 = 7, plus the unknown fields.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (preCallInformation_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(1, getPreCallInformation());
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        // Objects of another type fall back to the base equality. Presence is compared before
        // values, so a message whose field is set to PreCallInformation's default instance does
        // not equal one whose field is unset.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PreCallInformationNotif)) {
            return super.equals(obj);
        }
        PreCallInformationNotif other = (PreCallInformationNotif) obj;

        boolean result = true;
        result = result && (hasPreCallInformation() == other.hasPreCallInformation());
        if (hasPreCallInformation()) {
            result = result && getPreCallInformation()
                    .equals(other.getPreCallInformation());
        }
        result = result && unknownFields.equals(other.unknownFields);
        return result;
    }

    @Override
    public int hashCode() {
        // 0 marks a hash not yet computed; a hash that happens to come out as 0 is recomputed on
        // every call but stays correct.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        if (hasPreCallInformation()) {
            // The field number is mixed in only when the field is set, so an unset field and a
            // field set to an empty value hash differently.
            hash = (37 * hash) + PRE_CALL_INFORMATION_FIELD_NUMBER;
            hash = (53 * hash) + getPreCallInformation().hashCode();
        }
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Each parseFrom overload hands its input to PARSER; the byte-array, ByteBuffer and ByteString
     * forms report malformed data as InvalidProtocolBufferException.
     */
    public static PreCallInformationNotif parseFrom(
            ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static PreCallInformationNotif parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static PreCallInformationNotif parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static PreCallInformationNotif parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static PreCallInformationNotif parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static PreCallInformationNotif parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * The InputStream and CodedInputStream forms go through parseWithIOException, so a failure of
     * the stream itself reaches the caller as an IOException.
     */
    public static PreCallInformationNotif parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static PreCallInformationNotif parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first and then only that many bytes, so several messages
     * written with a length prefix can be read back to back from one stream.
     */
    public static PreCallInformationNotif parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static PreCallInformationNotif parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static PreCallInformationNotif parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static PreCallInformationNotif parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Merges the prototype's set field and unknown fields into a new empty Builder, giving an
     * editable copy of it.
     */
    public static Builder newBuilder(PreCallInformationNotif prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * The default instance has nothing to merge, so it gets a plain new Builder.
     */
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * Parses one message from the stream, looping over tags: 0 ends the input, 10 is the nested
     * field, and any other tag goes to unknownFields.
     */
    private PreCallInformationNotif(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        // A null registry is rejected before any bytes are read.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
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
                    // When field 1 appears more than once in the input, the later copy is merged
                    // into the earlier one instead of replacing it. For example, two chunks that
                    // each set a different nested field combine into one value that holds both.
                    case 10: {
                        PreCallInformation.Builder subBuilder = null;
                        if (preCallInformation_ != null) {
                            subBuilder = preCallInformation_.toBuilder();
                        }
                        preCallInformation_ = input.readMessage(PreCallInformation.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(preCallInformation_);
                            preCallInformation_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    default: {
                        // parseUnknownFieldProto3 returning false, for example on an end-group
                        // tag, stops the loop as if the input had ended.
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly filled message is attached so that Builder.mergeFrom can still merge what
            // was read before the error.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Plain stream failures are wrapped so that this constructor throws only
            // InvalidProtocolBufferException, and they carry the partial message too.
            throw new InvalidProtocolBufferException(e)
                    .setUnfinishedMessage(this);
        } finally {
            // Runs on both success and failure, so a partial message attached above also holds the
            // unknown fields read up to the error.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    @Override
    public boolean hasPreCallInformation() {
        return preCallInformation_ != null;
    }

    @Override
    public PreCallInformation getPreCallInformation() {
        // Never returns null; callers must use hasPreCallInformation to tell an absent field from
        // one set to an empty value.
        return preCallInformation_ == null ? PreCallInformation.getDefaultInstance() : preCallInformation_;
    }

    @Override
    public PreCallInformationOrBuilder getPreCallInformationOrBuilder() {
        return getPreCallInformation();
    }

    /**
     * Holds the nested value in one of two forms: directly in preCallInformation_, or, after
     * getPreCallInformationBuilder is called, inside preCallInformationBuilder_ with
     * preCallInformation_ set to null. Every accessor first checks which form is active.
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<PreCallInformationNotif.Builder> implements
            PreCallInformationNotifOrBuilder {
        private PreCallInformation preCallInformation_ = null;
        private SingleFieldBuilderV3<
                PreCallInformation, PreCallInformation.Builder, PreCallInformationOrBuilder> preCallInformationBuilder_;

        public static final Descriptors.Descriptor getDescriptor() {
            return PreCallInformationNotifOuterClass.internal_static_im_notif_PreCallInformationNotif_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return PreCallInformationNotifOuterClass.internal_static_im_notif_PreCallInformationNotif_fieldAccessorTable.ensureFieldAccessorsInitialized(
                    PreCallInformationNotif.class, PreCallInformationNotif.Builder.class);
        }

        // Construct using im.notif.PreCallInformationNotif.newBuilder()
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
            }
        }

        /**
         * Both branches leave the field unset; the second also drops the field builder, so the
         * Builder goes back to the direct form.
         */
        public PreCallInformationNotif.Builder clear() {
            super.clear();
            if (preCallInformationBuilder_ == null) {
                preCallInformation_ = null;
            } else {
                preCallInformation_ = null;
                preCallInformationBuilder_ = null;
            }
            return this;
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return PreCallInformationNotifOuterClass.internal_static_im_notif_PreCallInformationNotif_descriptor;
        }

        public PreCallInformationNotif getDefaultInstanceForType() {
            return PreCallInformationNotif.getDefaultInstance();
        }

        /**
         * isInitialized returns true for every message of this type, so build returns the same
         * result as buildPartial and does not throw here.
         */
        public PreCallInformationNotif build() {
            PreCallInformationNotif result = buildPartial();
            if (!result.isInitialized()) {
                throw AbstractMessage.Builder.newUninitializedMessageException(result);
            }
            return result;
        }

        /**
         * Reads the nested value from whichever form is active, so edits made through
         * getPreCallInformationBuilder are included.
         */
        public PreCallInformationNotif buildPartial() {
            PreCallInformationNotif result = new PreCallInformationNotif(this);
            if (preCallInformationBuilder_ == null) {
                result.preCallInformation_ = preCallInformation_;
            } else {
                result.preCallInformation_ = preCallInformationBuilder_.build();
            }
            onBuilt();
            return result;
        }

        public PreCallInformationNotif.Builder clone() {
            return super.clone();
        }

        public PreCallInformationNotif.Builder setField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.setField(field, value);
        }

        public PreCallInformationNotif.Builder clearField(
                Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        public PreCallInformationNotif.Builder clearOneof(
                Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        public PreCallInformationNotif.Builder setRepeatedField(
                Descriptors.FieldDescriptor field,
                int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        public PreCallInformationNotif.Builder addRepeatedField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.addRepeatedField(field, value);
        }

        /**
         * Messages of other types are merged field by field through the base class's reflective
         * mergeFrom.
         */
        public PreCallInformationNotif.Builder mergeFrom(Message other) {
            if (other instanceof PreCallInformationNotif) {
                return mergeFrom((PreCallInformationNotif) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * The identity check against the default instance skips a merge that would change nothing.
         * A set nested value is merged into the current one rather than replacing it, and unknown
         * fields are added to those already held.
         */
        public PreCallInformationNotif.Builder mergeFrom(PreCallInformationNotif other) {
            if (other == PreCallInformationNotif.getDefaultInstance()) {
                return this;
            }
            if (other.hasPreCallInformation()) {
                mergePreCallInformation(other.getPreCallInformation());
            }
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        public final boolean isInitialized() {
            return true;
        }

        /**
         * The finally block merges whatever was parsed, even the partial message taken from a
         * failed parse, so fields read before the error stay in this Builder while the exception
         * still propagates. unwrapIOException rethrows the underlying IOException when a stream
         * failure caused the error.
         */
        public PreCallInformationNotif.Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            PreCallInformationNotif parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (PreCallInformationNotif) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        @Override
        public boolean hasPreCallInformation() {
            // Also true once a field builder exists, so calling getPreCallInformationBuilder on an
            // empty Builder marks the field as present even if nothing is set on it afterwards.
            return preCallInformationBuilder_ != null || preCallInformation_ != null;
        }

        @Override
        public PreCallInformation getPreCallInformation() {
            if (preCallInformationBuilder_ == null) {
                return preCallInformation_ == null ? PreCallInformation.getDefaultInstance() : preCallInformation_;
            } else {
                return preCallInformationBuilder_.getMessage();
            }
        }

        /**
         * In the direct form a null value throws NullPointerException; in the field-builder form
         * the value goes to setMessage.
         */
        public PreCallInformationNotif.Builder setPreCallInformation(PreCallInformation value) {
            if (preCallInformationBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                preCallInformation_ = value;
                onChanged();
            } else {
                preCallInformationBuilder_.setMessage(value);
            }

            return this;
        }

        /**
         * The argument is turned into a message by its build() at the time of this call.
         */
        public PreCallInformationNotif.Builder setPreCallInformation(PreCallInformation.Builder builderForValue) {
            if (preCallInformationBuilder_ == null) {
                preCallInformation_ = builderForValue.build();
                onChanged();
            } else {
                preCallInformationBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * With a current value, builds newBuilder(current).mergeFrom(value): fields set in value
         * override, and the others from current stay. With no current value, value is stored as it
         * is.
         */
        public PreCallInformationNotif.Builder mergePreCallInformation(PreCallInformation value) {
            if (preCallInformationBuilder_ == null) {
                if (preCallInformation_ != null) {
                    preCallInformation_ =
                            PreCallInformation.newBuilder(preCallInformation_).mergeFrom(value).buildPartial();
                } else {
                    preCallInformation_ = value;
                }
                onChanged();
            } else {
                preCallInformationBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * Leaves the Builder in the direct form with the field unset, the same state the field has
         * in a new Builder.
         */
        public PreCallInformationNotif.Builder clearPreCallInformation() {
            if (preCallInformationBuilder_ == null) {
                preCallInformation_ = null;
                onChanged();
            } else {
                preCallInformation_ = null;
                preCallInformationBuilder_ = null;
            }

            return this;
        }

        /**
         * Switches to the field-builder form; changes made through the returned builder appear in
         * this Builder's getters and in later build calls.
         */
        public PreCallInformation.Builder getPreCallInformationBuilder() {

            onChanged();
            return getPreCallInformationFieldBuilder().getBuilder();
        }

        @Override
        public PreCallInformationOrBuilder getPreCallInformationOrBuilder() {
            if (preCallInformationBuilder_ != null) {
                return preCallInformationBuilder_.getMessageOrBuilder();
            } else {
                return preCallInformation_ == null ?
                        PreCallInformation.getDefaultInstance() : preCallInformation_;
            }
        }

        /**
         * Created on first use and seeded with the current value, or the default instance when
         * unset. getParentForChildren lets nested edits mark this Builder as changed.
         * preCallInformation_ is then set to null so that the field builder is the only holder of
         * the value.
         */
        private SingleFieldBuilderV3<
                PreCallInformation, PreCallInformation.Builder, PreCallInformationOrBuilder>
        getPreCallInformationFieldBuilder() {
            if (preCallInformationBuilder_ == null) {
                preCallInformationBuilder_ = new SingleFieldBuilderV3<>(
                        getPreCallInformation(),
                        getParentForChildren(),
                        isClean());
                preCallInformation_ = null;
            }
            return preCallInformationBuilder_;
        }

        public final PreCallInformationNotif.Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.setUnknownFieldsProto3(unknownFields);
        }

        public final PreCallInformationNotif.Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

    }

    /**
     * A shared empty message; newBuilder, toBuilder and Builder.mergeFrom compare against it by
     * identity.
     */
    private static final PreCallInformationNotif DEFAULT_INSTANCE = new PreCallInformationNotif();

    /**
     * Every parse path ends here. parsePartialFrom skips the isInitialized check, which
     * AbstractParser's parseFrom methods add afterwards.
     */
    private static final Parser<PreCallInformationNotif>
            PARSER = new AbstractParser<PreCallInformationNotif>() {
        public PreCallInformationNotif parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new PreCallInformationNotif(input, extensionRegistry);
        }
    };

}
