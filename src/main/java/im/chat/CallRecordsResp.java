/*
 * Holds one page of call records as a protobuf message: an int64 offset (field 1), a has-remaining
 * flag (field 2) and a repeated list of CallRecord messages (field 3). Bytes come in through the
 * static parseFrom methods, which hand off to PARSER, whose parsePartialFrom runs the stream
 * constructor; that constructor reads tags until the input ends and freezes the record list. The
 * message class exposes only getters, so changes go through the nested Builder. Builder keeps the
 * records either in a plain list or, once nested builders are requested, in a
 * RepeatedFieldBuilderV3, and copies them out in buildPartial. Descriptor and accessor-table
 * lookups come from ChatProto.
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
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import im.CallRecord;
import im.CallRecordOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Read-only response message with value semantics: equals and hashCode cover all three fields plus
 * unknown fields, and the serialized size and hash are cached after the first computation.
 */
public final class CallRecordsResp extends GeneratedMessageV3 implements CallRecordsRespOrBuilder {
    /**
     * Field numbers as written on the wire; with wire types they form the tags the parser matches,
     * e.g. field 3 with length-delimited type 2 gives (3 << 3) | 2 = 26.
     */
    public static final int CALL_RECORDS_FIELD_NUMBER = 3;
    public static final int HAS_REMAINING_FIELD_NUMBER = 2;
    public static final int OFFSET_FIELD_NUMBER = 1;
    private static final long serialVersionUID = 0;
    /**
     * Instance with offset 0, hasRemaining false and an empty record list, created in the static
     * block; toBuilder and mergeFrom compare against it by identity.
     */
    private static final CallRecordsResp DEFAULT_INSTANCE;
    private static final Parser<CallRecordsResp> PARSER;
    private int bitField0_;
    private List<CallRecord> callRecords_;
    private boolean hasRemaining_;
    /**
     * Cache for isInitialized: -1 means not yet computed, 1 means true.
     */
    private byte memoizedIsInitialized;
    private long offset_;

    /**
     * Used by Builder.buildPartial, which assigns the field values right after this call returns.
     */
    private CallRecordsResp(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.memoizedIsInitialized = -1;
    }

    /**
     * Sets the proto3 defaults; serves both DEFAULT_INSTANCE and, through this(), the parsing
     * constructor, so fields absent from the input keep these values.
     */
    private CallRecordsResp() {
        this.memoizedIsInitialized = -1;
        this.offset_ = 0L;
        this.hasRemaining_ = false;
        this.callRecords_ = Collections.emptyList();
    }

    /**
     * Decodes one message from the stream, field by field, until the stream reports end of input
     * or an end-group tag.
     */
    private CallRecordsResp(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        this();
        // A null registry fails here, before any bytes are read.
        Objects.requireNonNull(extensionRegistryLite);
        // Fields this class does not recognize are collected here and written back by writeTo, so
        // they survive a parse and re-serialize round trip.
        UnknownFieldSet.Builder newBuilder = UnknownFieldSet.newBuilder();
        boolean done = false;
        // Bit 4 records that callRecords_ has been replaced by a fresh ArrayList; the shared empty
        // list set by this() cannot be appended to.
        int mutableBitField = 0;
        while (!done) {
            try {
                try {
                    // readTag returns 0 at end of input, which ends the loop normally.
                    int readTag = codedInputStream.readTag();
                    if (readTag == 0) {
                        done = true;
                    } else if (readTag == 8) {
                        // Tag 8 is field 1 with varint wire type 0; a repeated occurrence
                        // overwrites the earlier value, so the last one wins.
                        this.offset_ = codedInputStream.readInt64();
                    } else if (readTag == 16) {
                        // Tag 16 is field 2 with varint wire type 0.
                        this.hasRemaining_ = codedInputStream.readBool();
                    } else if (readTag != 26) {
                        // Any other tag is kept as an unknown field; a false return signals an
                        // end-group tag, which also stops the loop.
                        if (!parseUnknownFieldProto3(codedInputStream, newBuilder, extensionRegistryLite, readTag)) {
                            done = true;
                        }
                    } else {
                        // The first record allocates the list; later field-3 entries append, so
                        // records keep their wire order.
                        if ((mutableBitField & 4) != 4) {
                            this.callRecords_ = new ArrayList();
                            mutableBitField |= 4;
                        }
                        // readMessage reads a length prefix and parses one CallRecord within that
                        // many bytes.
                        this.callRecords_.add((CallRecord) codedInputStream.readMessage(CallRecord.parser(), extensionRegistryLite));
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Attaches the partly filled message so a caller such as Builder.mergeFrom can
                    // keep what was read before the error.
                    throw e.setUnfinishedMessage(this);
                } catch (IOException ioException) {
                    // Plain I/O failures are rewrapped so every error leaving this constructor is
                    // an InvalidProtocolBufferException carrying the unfinished message.
                    throw new InvalidProtocolBufferException(ioException).setUnfinishedMessage(this);
                }
            } catch (Throwable t) {
                // Even on failure, the list is frozen and unknown fields stored, so the unfinished
                // message attached to the exception is in the same state as a complete one.
                if ((mutableBitField & 4) == 4) {
                    this.callRecords_ = Collections.unmodifiableList(this.callRecords_);
                }
                this.unknownFields = newBuilder.build();
                makeExtensionsImmutable();
                throw t;
            }
        }
        // On success, the list is frozen; if no record was seen it stays the shared empty list
        // from this().
        if ((mutableBitField & 4) == 4) {
            this.callRecords_ = Collections.unmodifiableList(this.callRecords_);
        }
        this.unknownFields = newBuilder.build();
        makeExtensionsImmutable();
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return ChatProto.internal_static_im_chat_CallRecordsResp_descriptor;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        // Supplies the accessor table that the reflective field operations in the base class use.
        return ChatProto.internal_static_im_chat_CallRecordsResp_fieldAccessorTable.ensureFieldAccessorsInitialized(CallRecordsResp.class, CallRecordsResp.Builder.class);
    }

    @Override
    public long getOffset() {
        return this.offset_;
    }

    @Override
    public boolean getHasRemaining() {
        return this.hasRemaining_;
    }

    @Override
    public List<CallRecord> getCallRecordsList() {
        // Returns the stored list itself, without copying; after parsing it is an unmodifiable
        // wrapper.
        return this.callRecords_;
    }

    @Override
    public List<? extends CallRecordOrBuilder> getCallRecordsOrBuilderList() {
        // Same list as getCallRecordsList, typed for callers that accept either messages or
        // builders.
        return this.callRecords_;
    }

    @Override
    public int getCallRecordsCount() {
        return this.callRecords_.size();
    }

    @Override
    public CallRecord getCallRecords(int i) {
        // Out-of-range indexes throw IndexOutOfBoundsException under the List contract.
        return this.callRecords_.get(i);
    }

    @Override
    public CallRecordOrBuilder getCallRecordsOrBuilder(int i) {
        return this.callRecords_.get(i);
    }

    @Override
    public final boolean isInitialized() {
        // The cache is set to 1 on the first call and never to 0 in this class, so the method
        // returns true in every path.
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

    @Override
    public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        // Proto3 defaults are skipped: an offset of 0, a false flag and an empty list write
        // nothing. For example offset 5, hasRemaining true and no records produce the four bytes
        // 08 05 10 01.
        long offset = this.offset_;
        if (offset != 0) {
            codedOutputStream.writeInt64(1, offset);
        }
        boolean hasRemaining = this.hasRemaining_;
        if (hasRemaining) {
            codedOutputStream.writeBool(2, hasRemaining);
        }
        // Each record is written as its own field-3 entry with a length prefix, in list order.
        for (int i = 0; i < this.callRecords_.size(); i++) {
            codedOutputStream.writeMessage(3, this.callRecords_.get(i));
        }
        // Unknown fields go last, so data kept from parsing is written back.
        this.unknownFields.writeTo(codedOutputStream);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize is -1 until first computed; the cached value stays valid because the
        // message fields are not changed after construction.
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        long offset = this.offset_;
        // Despite its name, this variable accumulates the whole size. For offset 5 it is 1 tag
        // byte plus 1 varint byte, giving 2; a true flag adds another 2, for 4 in total, matching
        // the writeTo example.
        int computeInt64Size = offset != 0 ? CodedOutputStream.computeInt64Size(1, offset) + 0 : 0;
        boolean hasRemaining = this.hasRemaining_;
        if (hasRemaining) {
            computeInt64Size += CodedOutputStream.computeBoolSize(2, hasRemaining);
        }
        for (int i = 0; i < this.callRecords_.size(); i++) {
            // computeMessageSize counts the tag, the length prefix and the record's own serialized
            // size.
            computeInt64Size += CodedOutputStream.computeMessageSize(3, this.callRecords_.get(i));
        }
        int serializedSize = computeInt64Size + this.unknownFields.getSerializedSize();
        this.memoizedSize = serializedSize;
        return serializedSize;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity shortcut first; objects of another type go to the base-class comparison.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CallRecordsResp)) {
            return super.equals(obj);
        }
        CallRecordsResp callRecordsResp = (CallRecordsResp) obj;
        // Records compare element by element in order, and unknown fields must also match, so two
        // messages with equal known fields but different unrecognized data are not equal.
        return getOffset() == callRecordsResp.getOffset() && getHasRemaining() == callRecordsResp.getHasRemaining() && getCallRecordsList().equals(callRecordsResp.getCallRecordsList()) && this.unknownFields.equals(callRecordsResp.unknownFields);
    }

    @Override
    public int hashCode() {
        // memoizedHashCode stays 0 until first computed.
        int i = this.memoizedHashCode;
        if (i != 0) {
            return i;
        }
        // Starts from 779 plus the descriptor hash, then for each field multiplies by 37, adds the
        // field number, multiplies by 53 and adds the value hash.
        int hashCode = ((((((((779 + getDescriptor().hashCode()) * 37) + 1) * 53) + Internal.hashLong(getOffset())) * 37) + 2) * 53) + Internal.hashBoolean(getHasRemaining());
        // Records are mixed in only when present, so an empty list changes nothing and stays
        // consistent with equals.
        if (getCallRecordsCount() > 0) {
            hashCode = (((hashCode * 37) + 3) * 53) + getCallRecordsList().hashCode();
        }
        // Unknown fields are folded in last with multiplier 29 before the result is cached.
        int hashCode2 = (hashCode * 29) + this.unknownFields.hashCode();
        this.memoizedHashCode = hashCode2;
        return hashCode2;
    }

    /**
     * The buffer, ByteString and byte-array overloads report malformed input as
     * InvalidProtocolBufferException.
     */
    public static CallRecordsResp parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer);
    }

    public static CallRecordsResp parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteBuffer, extensionRegistryLite);
    }

    public static CallRecordsResp parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString);
    }

    public static CallRecordsResp parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString, extensionRegistryLite);
    }

    public static CallRecordsResp parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static CallRecordsResp parseFrom(byte[] data, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistryLite);
    }

    /**
     * Stream overloads go through parseWithIOException, which lets plain read failures surface as
     * IOException.
     */
    public static CallRecordsResp parseFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream);
    }

    public static CallRecordsResp parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, inputStream, extensionRegistryLite);
    }

    /**
     * Reads a varint length prefix first and then only that many bytes, so several messages can be
     * read one after another from one stream.
     */
    public static CallRecordsResp parseDelimitedFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream);
    }

    public static CallRecordsResp parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream, extensionRegistryLite);
    }

    public static CallRecordsResp parseFrom(CodedInputStream codedInputStream) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream);
    }

    public static CallRecordsResp parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream, extensionRegistryLite);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Because DEFAULT_INSTANCE.toBuilder takes the identity branch, this returns a fresh empty
     * Builder.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Starts empty and merges the given message, so only its non-default fields are copied in.
     */
    public static Builder newBuilder(CallRecordsResp callRecordsResp) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(callRecordsResp);
    }

    @Override
    public Builder toBuilder() {
        // The default instance has nothing to copy, so the merge is skipped for it.
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent builderParent) {
        // Builder tied to a parent so that changes can be reported to an enclosing builder.
        return new Builder(builderParent);
    }

    public static CallRecordsResp getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<CallRecordsResp> parser() {
        return PARSER;
    }

    @Override
    public Parser<CallRecordsResp> getParserForType() {
        return PARSER;
    }

    @Override
    public CallRecordsResp getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    static {
        // PARSER is assigned before DEFAULT_INSTANCE; parsePartialFrom returns whatever the stream
        // constructor builds, and its errors carry the unfinished message.
        PARSER = new AbstractParser<CallRecordsResp>() {
            @Override
            public CallRecordsResp parsePartialFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
                return new CallRecordsResp(codedInputStream, extensionRegistryLite);
            }
        };
        DEFAULT_INSTANCE = new CallRecordsResp();
    }

    /**
     * Mutable counterpart of the message; every setter returns this so calls chain, and build or
     * buildPartial produce the message.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements CallRecordsRespOrBuilder {
        /**
         * Bit 4 marks callRecords_ as an ArrayList this builder owns. When the bit is clear the
         * list may be shared, either the empty list or another message's list, and must be copied
         * before any write.
         */
        private int bitField0_;
        /**
         * Once created, this owns the records and callRecords_ is set to null; every record method
         * checks which of the two modes is active.
         */
        private RepeatedFieldBuilderV3<CallRecord, CallRecord.Builder, CallRecordOrBuilder> callRecordsBuilder_;
        private List<CallRecord> callRecords_;
        private boolean hasRemaining_;
        private long offset_;

        public static final Descriptors.Descriptor getDescriptor() {
            return ChatProto.internal_static_im_chat_CallRecordsResp_descriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return ChatProto.internal_static_im_chat_CallRecordsResp_fieldAccessorTable.ensureFieldAccessorsInitialized(CallRecordsResp.class, Builder.class);
        }

        /**
         * Starts with the shared empty list and the ownership bit clear.
         */
        private Builder() {
            this.callRecords_ = Collections.emptyList();
            maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent builderParent) {
            super(builderParent);
            this.callRecords_ = Collections.emptyList();
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            // alwaysUseFieldBuilders is a base-class flag; when set, records go straight into
            // field-builder mode.
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                getCallRecordsFieldBuilder();
            }
        }

        @Override
        public Builder clear() {
            super.clear();
            this.offset_ = 0L;
            this.hasRemaining_ = false;
            RepeatedFieldBuilderV3<CallRecord, CallRecord.Builder, CallRecordOrBuilder> repeatedFieldBuilderV3 = this.callRecordsBuilder_;
            if (repeatedFieldBuilderV3 == null) {
                this.callRecords_ = Collections.emptyList();
                this.bitField0_ &= -5;
            } else {
                repeatedFieldBuilderV3.clear();
            }
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return ChatProto.internal_static_im_chat_CallRecordsResp_descriptor;
        }

        @Override
        public CallRecordsResp getDefaultInstanceForType() {
            return CallRecordsResp.getDefaultInstance();
        }

        @Override
        public CallRecordsResp build() {
            // The message's isInitialized returns true in every path shown, so this returns the
            // result of buildPartial.
            CallRecordsResp buildPartial = buildPartial();
            if (buildPartial.isInitialized()) {
                return buildPartial;
            }
            throw AbstractMessage.Builder.newUninitializedMessageException((Message) buildPartial);
        }

        @Override
        public CallRecordsResp buildPartial() {
            // Copies the scalars into a new message, then hands over the records.
            CallRecordsResp callRecordsResp = new CallRecordsResp(this);
            callRecordsResp.offset_ = this.offset_;
            callRecordsResp.hasRemaining_ = this.hasRemaining_;
            RepeatedFieldBuilderV3<CallRecord, CallRecord.Builder, CallRecordOrBuilder> repeatedFieldBuilderV3 = this.callRecordsBuilder_;
            if (repeatedFieldBuilderV3 == null) {
                // The owned list is wrapped as unmodifiable and the ownership bit is cleared,
                // because the list is now shared with the message. For example, after adding two
                // records, buildPartial shares a list of 2; a later addCallRecords copies it into
                // a new list of 3, and the built message keeps 2.
                if ((this.bitField0_ & 4) == 4) {
                    this.callRecords_ = Collections.unmodifiableList(this.callRecords_);
                    this.bitField0_ &= -5;
                }
                callRecordsResp.callRecords_ = this.callRecords_;
            } else {
                // In field-builder mode the list is assembled from the nested builders.
                callRecordsResp.callRecords_ = repeatedFieldBuilderV3.build();
            }
            callRecordsResp.bitField0_ = 0;
            onBuilt();
            return callRecordsResp;
        }

        @Override
        public Builder clone() {
            return (Builder) super.clone();
        }

        @Override
        public Builder setField(Descriptors.FieldDescriptor fieldDescriptor, Object obj) {
            // These reflective overrides only cast the base-class result to Builder so that calls
            // can be chained.
            return (Builder) super.setField(fieldDescriptor, obj);
        }

        @Override
        public Builder clearField(Descriptors.FieldDescriptor fieldDescriptor) {
            return (Builder) super.clearField(fieldDescriptor);
        }

        @Override
        public Builder clearOneof(Descriptors.OneofDescriptor oneofDescriptor) {
            return (Builder) super.clearOneof(oneofDescriptor);
        }

        @Override
        public Builder setRepeatedField(Descriptors.FieldDescriptor fieldDescriptor, int i, Object obj) {
            return (Builder) super.setRepeatedField(fieldDescriptor, i, obj);
        }

        @Override
        public Builder addRepeatedField(Descriptors.FieldDescriptor fieldDescriptor, Object obj) {
            return (Builder) super.addRepeatedField(fieldDescriptor, obj);
        }

        @Override
        public Builder mergeFrom(Message message) {
            // Messages of this type take the typed path below; any other message is merged by the
            // base class through reflection.
            if (message instanceof CallRecordsResp) {
                return mergeFrom((CallRecordsResp) message);
            }
            super.mergeFrom(message);
            return this;
        }

        public Builder mergeFrom(CallRecordsResp callRecordsResp) {
            // The default instance has no data to merge, so it returns at once.
            if (callRecordsResp == CallRecordsResp.getDefaultInstance()) {
                return this;
            }
            // Scalars are overwritten only by non-default values: merging a message whose offset
            // is 0 keeps this builder's offset, and a merge can set the flag to true but never
            // back to false.
            if (callRecordsResp.getOffset() != 0) {
                setOffset(callRecordsResp.getOffset());
            }
            if (callRecordsResp.getHasRemaining()) {
                setHasRemaining(callRecordsResp.getHasRemaining());
            }
            if (this.callRecordsBuilder_ == null) {
                if (!callRecordsResp.callRecords_.isEmpty()) {
                    // When this builder has no records it shares the other message's list without
                    // copying and clears the ownership bit, so a later write copies first.
                    if (this.callRecords_.isEmpty()) {
                        this.callRecords_ = callRecordsResp.callRecords_;
                        this.bitField0_ &= -5;
                    } else {
                        // Otherwise the records are appended after this builder's own, after
                        // making sure the list is owned.
                        ensureCallRecordsIsMutable();
                        this.callRecords_.addAll(callRecordsResp.callRecords_);
                    }
                    onChanged();
                }
            } else if (!callRecordsResp.callRecords_.isEmpty()) {
                // An empty field builder is discarded and the incoming list adopted directly; a
                // field builder is recreated only when alwaysUseFieldBuilders forces it.
                if (this.callRecordsBuilder_.isEmpty()) {
                    this.callRecordsBuilder_.dispose();
                    RepeatedFieldBuilderV3<CallRecord, CallRecord.Builder, CallRecordOrBuilder> repeatedFieldBuilderV3 = null;
                    this.callRecordsBuilder_ = null;
                    this.callRecords_ = callRecordsResp.callRecords_;
                    this.bitField0_ &= -5;
                    if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                        repeatedFieldBuilderV3 = getCallRecordsFieldBuilder();
                    }
                    this.callRecordsBuilder_ = repeatedFieldBuilderV3;
                } else {
                    // A non-empty field builder appends the incoming records after its existing
                    // ones.
                    this.callRecordsBuilder_.addAllMessages(callRecordsResp.callRecords_);
                }
            }
            // Unknown fields from the other message are merged too, so they are carried into the
            // next build.
            mergeUnknownFields((UnknownFieldSet) callRecordsResp.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public Builder mergeFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            CallRecordsResp callRecordsResp = null;
            try {
                try {
                    CallRecordsResp parsePartialFrom = CallRecordsResp.PARSER.parsePartialFrom(codedInputStream, extensionRegistryLite);
                    if (parsePartialFrom != null) {
                        mergeFrom(parsePartialFrom);
                    }
                    return this;
                } catch (InvalidProtocolBufferException e) {
                    callRecordsResp = (CallRecordsResp) e.getUnfinishedMessage();
                    // unwrapIOException rethrows the underlying IOException when the parse error
                    // wrapped one.
                    throw e.unwrapIOException();
                }
            } catch (Throwable t) {
                if (callRecordsResp != null) {
                    mergeFrom(callRecordsResp);
                }
                throw t;
            }
        }

        @Override
        public long getOffset() {
            return this.offset_;
        }

        /**
         * Any long is accepted; a negative offset is encoded as a 10-byte varint, while 0 is not
         * written at all.
         */
        public Builder setOffset(long value) {
            this.offset_ = value;
            onChanged();
            return this;
        }

        /**
         * Resetting to 0 means writeTo omits field 1.
         */
        public Builder clearOffset() {
            this.offset_ = 0L;
            onChanged();
            return this;
        }

        @Override
        public boolean getHasRemaining() {
            return this.hasRemaining_;
        }

        public Builder setHasRemaining(boolean value) {
            this.hasRemaining_ = value;
            onChanged();
            return this;
        }

        public Builder clearHasRemaining() {
            this.hasRemaining_ = false;
            onChanged();
            return this;
        }

        /**
         * Copy-on-write: the first write after sharing copies the current records into a new
         * ArrayList and marks it owned, so shared lists are never changed.
         */
        private void ensureCallRecordsIsMutable() {
            if ((this.bitField0_ & 4) != 4) {
                this.callRecords_ = new ArrayList(this.callRecords_);
                this.bitField0_ |= 4;
            }
        }

        @Override
        public List<CallRecord> getCallRecordsList() {
            RepeatedFieldBuilderV3<CallRecord, CallRecord.Builder, CallRecordOrBuilder> repeatedFieldBuilderV3 = this.callRecordsBuilder_;
            if (repeatedFieldBuilderV3 == null) {
                // The unmodifiable wrapper keeps callers from editing the records without going
                // through the builder's change notifications.
                return Collections.unmodifiableList(this.callRecords_);
            }
            return repeatedFieldBuilderV3.getMessageList();
        }

        @Override
        public int getCallRecordsCount() {
            RepeatedFieldBuilderV3<CallRecord, CallRecord.Builder, CallRecordOrBuilder> repeatedFieldBuilderV3 = this.callRecordsBuilder_;
            if (repeatedFieldBuilderV3 == null) {
                return this.callRecords_.size();
            }
            return repeatedFieldBuilderV3.getCount();
        }

        @Override
        public CallRecord getCallRecords(int i) {
            RepeatedFieldBuilderV3<CallRecord, CallRecord.Builder, CallRecordOrBuilder> repeatedFieldBuilderV3 = this.callRecordsBuilder_;
            if (repeatedFieldBuilderV3 == null) {
                return this.callRecords_.get(i);
            }
            return repeatedFieldBuilderV3.getMessage(i);
        }

        public Builder setCallRecords(int i, CallRecord callRecord) {
            RepeatedFieldBuilderV3<CallRecord, CallRecord.Builder, CallRecordOrBuilder> repeatedFieldBuilderV3 = this.callRecordsBuilder_;
            if (repeatedFieldBuilderV3 == null) {
                // Null records are rejected here in list mode; in field-builder mode the check is
                // left to RepeatedFieldBuilderV3.
                Objects.requireNonNull(callRecord);
                ensureCallRecordsIsMutable();
                this.callRecords_.set(i, callRecord);
                onChanged();
            } else {
                repeatedFieldBuilderV3.setMessage(i, callRecord);
            }
            return this;
        }

        public Builder setCallRecords(int i, CallRecord.Builder builder) {
            RepeatedFieldBuilderV3<CallRecord, CallRecord.Builder, CallRecordOrBuilder> repeatedFieldBuilderV3 = this.callRecordsBuilder_;
            if (repeatedFieldBuilderV3 == null) {
                ensureCallRecordsIsMutable();
                // builder.build() takes a snapshot, so later edits to the passed builder do not
                // reach this list.
                this.callRecords_.set(i, builder.build());
                onChanged();
            } else {
                repeatedFieldBuilderV3.setMessage(i, builder.build());
            }
            return this;
        }

        /**
         * Appends at the end of the list.
         */
        public Builder addCallRecords(CallRecord callRecord) {
            RepeatedFieldBuilderV3<CallRecord, CallRecord.Builder, CallRecordOrBuilder> repeatedFieldBuilderV3 = this.callRecordsBuilder_;
            if (repeatedFieldBuilderV3 == null) {
                Objects.requireNonNull(callRecord);
                ensureCallRecordsIsMutable();
                this.callRecords_.add(callRecord);
                onChanged();
            } else {
                repeatedFieldBuilderV3.addMessage(callRecord);
            }
            return this;
        }

        public Builder addCallRecords(int i, CallRecord callRecord) {
            RepeatedFieldBuilderV3<CallRecord, CallRecord.Builder, CallRecordOrBuilder> repeatedFieldBuilderV3 = this.callRecordsBuilder_;
            if (repeatedFieldBuilderV3 == null) {
                Objects.requireNonNull(callRecord);
                ensureCallRecordsIsMutable();
                // Inserts at position i, shifting later records; i may equal the size, which
                // appends.
                this.callRecords_.add(i, callRecord);
                onChanged();
            } else {
                repeatedFieldBuilderV3.addMessage(i, callRecord);
            }
            return this;
        }

        public Builder addCallRecords(CallRecord.Builder builder) {
            RepeatedFieldBuilderV3<CallRecord, CallRecord.Builder, CallRecordOrBuilder> repeatedFieldBuilderV3 = this.callRecordsBuilder_;
            if (repeatedFieldBuilderV3 == null) {
                ensureCallRecordsIsMutable();
                this.callRecords_.add(builder.build());
                onChanged();
            } else {
                repeatedFieldBuilderV3.addMessage(builder.build());
            }
            return this;
        }

        public Builder addCallRecords(int i, CallRecord.Builder builder) {
            RepeatedFieldBuilderV3<CallRecord, CallRecord.Builder, CallRecordOrBuilder> repeatedFieldBuilderV3 = this.callRecordsBuilder_;
            if (repeatedFieldBuilderV3 == null) {
                ensureCallRecordsIsMutable();
                this.callRecords_.add(i, builder.build());
                onChanged();
            } else {
                repeatedFieldBuilderV3.addMessage(i, builder.build());
            }
            return this;
        }

        public Builder addAllCallRecords(Iterable<? extends CallRecord> iterable) {
            RepeatedFieldBuilderV3<CallRecord, CallRecord.Builder, CallRecordOrBuilder> repeatedFieldBuilderV3 = this.callRecordsBuilder_;
            if (repeatedFieldBuilderV3 == null) {
                ensureCallRecordsIsMutable();
                // Appends each element of the iterable to the owned list.
                AbstractMessageLite.Builder.addAll(iterable, (List) this.callRecords_);
                onChanged();
            } else {
                repeatedFieldBuilderV3.addAllMessages(iterable);
            }
            return this;
        }

        public Builder clearCallRecords() {
            RepeatedFieldBuilderV3<CallRecord, CallRecord.Builder, CallRecordOrBuilder> repeatedFieldBuilderV3 = this.callRecordsBuilder_;
            if (repeatedFieldBuilderV3 == null) {
                // Same reset as in clear, but followed by a change notification.
                this.callRecords_ = Collections.emptyList();
                this.bitField0_ &= -5;
                onChanged();
            } else {
                repeatedFieldBuilderV3.clear();
            }
            return this;
        }

        public Builder removeCallRecords(int i) {
            RepeatedFieldBuilderV3<CallRecord, CallRecord.Builder, CallRecordOrBuilder> repeatedFieldBuilderV3 = this.callRecordsBuilder_;
            if (repeatedFieldBuilderV3 == null) {
                ensureCallRecordsIsMutable();
                // Removes the record at i and shifts later ones down; an invalid index throws.
                this.callRecords_.remove(i);
                onChanged();
            } else {
                repeatedFieldBuilderV3.remove(i);
            }
            return this;
        }

        /**
         * Switches to field-builder mode if needed; edits made through the returned builder show
         * up in later builds.
         */
        public CallRecord.Builder getCallRecordsBuilder(int i) {
            return getCallRecordsFieldBuilder().getBuilder(i);
        }

        @Override
        public CallRecordOrBuilder getCallRecordsOrBuilder(int i) {
            RepeatedFieldBuilderV3<CallRecord, CallRecord.Builder, CallRecordOrBuilder> repeatedFieldBuilderV3 = this.callRecordsBuilder_;
            if (repeatedFieldBuilderV3 == null) {
                return this.callRecords_.get(i);
            }
            return repeatedFieldBuilderV3.getMessageOrBuilder(i);
        }

        @Override
        public List<? extends CallRecordOrBuilder> getCallRecordsOrBuilderList() {
            RepeatedFieldBuilderV3<CallRecord, CallRecord.Builder, CallRecordOrBuilder> repeatedFieldBuilderV3 = this.callRecordsBuilder_;
            if (repeatedFieldBuilderV3 != null) {
                return repeatedFieldBuilderV3.getMessageOrBuilderList();
            }
            return Collections.unmodifiableList(this.callRecords_);
        }

        public CallRecord.Builder addCallRecordsBuilder() {
            // Appends a default CallRecord and returns its builder for filling in.
            return getCallRecordsFieldBuilder().addBuilder(CallRecord.getDefaultInstance());
        }

        public CallRecord.Builder addCallRecordsBuilder(int i) {
            return getCallRecordsFieldBuilder().addBuilder(i, CallRecord.getDefaultInstance());
        }

        public List<CallRecord.Builder> getCallRecordsBuilderList() {
            // Switches to field-builder mode and returns one builder per record.
            return getCallRecordsFieldBuilder().getBuilderList();
        }

        /**
         * Converts list mode to field-builder mode: the current list is passed along with whether
         * it is owned, so the field builder knows whether it may change it in place.
         */
        private RepeatedFieldBuilderV3<CallRecord, CallRecord.Builder, CallRecordOrBuilder> getCallRecordsFieldBuilder() {
            if (this.callRecordsBuilder_ == null) {
                this.callRecordsBuilder_ = new RepeatedFieldBuilderV3<>(this.callRecords_, (this.bitField0_ & 4) == 4, getParentForChildren(), isClean());
                // Nulling the list leaves callRecordsBuilder_ as the only holder of the records
                // from here on.
                this.callRecords_ = null;
            }
            return this.callRecordsBuilder_;
        }

        @Override
        public final Builder setUnknownFields(UnknownFieldSet unknownFieldSet) {
            // Routes through setUnknownFieldsProto3, the base-class variant for proto3 messages.
            return (Builder) super.setUnknownFieldsProto3(unknownFieldSet);
        }

        @Override
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFieldSet) {
            return (Builder) super.mergeUnknownFields(unknownFieldSet);
        }
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
    }
}
