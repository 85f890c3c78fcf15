/*
 * Holds a protocol buffers message with four fields: a repeated list of DialogAnchor entries
 * (field 1), a 64-bit local time (field 2), a repeated list of MessageRange entries (field 3) and
 * a boolean keep-mentions flag (field 4). Bytes are turned into an instance by the static PARSER,
 * which runs the private stream constructor and freezes each list it fills as unmodifiable.
 * Instances are then read-only, and all changes go through the nested Builder. The Builder keeps
 * each repeated field either as a plain list guarded by a bit in its bitField0_, or inside a
 * RepeatedFieldBuilderV3 once element builders are requested, and buildPartial copies whichever
 * form is active into a new message. Serialization skips a zero time and a false flag, and the
 * serialized size and hash code are cached after their first computation.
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
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import im.DialogAnchor;
import im.DialogAnchorOrBuilder;
import im.MessageRange;
import im.MessageRangeOrBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Field values are assigned only in the constructors and in Builder.buildPartial, before the
 * instance is returned, which is what lets getSerializedSize and hashCode cache their results.
 */
public final class ReadAllReq extends
        GeneratedMessageV3 implements ReadAllReqOrBuilder {
    private static final long serialVersionUID = 0L;

    /**
     * Used only by Builder.buildPartial; the superclass constructor takes over the builder's
     * unknown fields, and buildPartial then assigns each declared field directly after this call
     * returns.
     */
    private ReadAllReq(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Default state: shared empty lists, time 0 and flag false. DEFAULT_INSTANCE holds exactly
     * this, and the stream constructor starts from it before reading.
     */
    private ReadAllReq() {
        lastMessageId_ = Collections.emptyList();
        localTime_ = 0L;
        readMessageRanges_ = Collections.emptyList();
        keepMentions_ = false;
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Reads tag after tag until the input ends (tag 0) or parseUnknownFieldProto3 reports a tag
     * that ends the message; each known field number is decoded into its field and anything else
     * is collected as unknown.
     */
    private ReadAllReq(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Calling the no-arg constructor first means fields absent from the input keep their
        // defaults, e.g. an input holding only field 4 yields two empty lists and time 0.
        this();
        // A null registry is rejected here, before any bytes are read, rather than failing later
        // inside a nested readMessage call.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Local bits record which lists were swapped for a growable ArrayList: 0x1 for
        // lastMessageId_, 0x4 for readMessageRanges_. The finally block freezes only lists that
        // were actually created, leaving the shared empty lists untouched.
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // A tag packs the field number and wire type as (field << 3) | type, so 10 is
                // field 1 length-delimited, 16 is field 2 varint, 26 is field 3 length-delimited
                // and 32 is field 4 varint.
                int tag = input.readTag();
                switch (tag) {
                    // A tag of 0 means the input is exhausted, which ends the loop normally.
                    case 0:
                        done = true;
                        break;
                    case 10: {
                        // The first occurrence of field 1 replaces the shared empty list with a
                        // fresh ArrayList; later occurrences append to it, so entries keep wire
                        // order and duplicates are kept as separate elements.
                        if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                            lastMessageId_ = new ArrayList<DialogAnchor>();
                            mutable_bitField0_ |= 0x00000001;
                        }
                        lastMessageId_.add(
                                input.readMessage(DialogAnchor.parser(), extensionRegistry));
                        break;
                    }
                    case 16: {
                        // If field 2 occurs more than once, the last value read wins.
                        localTime_ = input.readInt64();
                        break;
                    }
                    case 26: {
                        // Same pattern as field 1, using bit 0x4 so the two lists are tracked
                        // independently.
                        if (!((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
                            readMessageRanges_ = new ArrayList<MessageRange>();
                            mutable_bitField0_ |= 0x00000004;
                        }
                        readMessageRanges_.add(
                                input.readMessage(MessageRange.parser(), extensionRegistry));
                        break;
                    }
                    case 32: {
                        // Any nonzero varint decodes as true; repeated occurrences overwrite, so
                        // the last one wins.
                        keepMentions_ = input.readBool();
                        break;
                    }
                    default: {
                        // Unrecognised tags are stored in unknownFields so that writeTo can emit
                        // them again; a false return stops the loop as if the input had ended.
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaching the partly filled message lets callers such as Builder.mergeFrom keep the
            // fields read before the error.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // A plain I/O failure is wrapped so callers see one exception type, still carrying the
            // partial message.
            throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // This runs on success and failure alike, so even a partial message attached to an
            // exception holds unmodifiable lists.
            if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                lastMessageId_ = Collections.unmodifiableList(lastMessageId_);
            }
            if (((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
                readMessageRanges_ = Collections.unmodifiableList(readMessageRanges_);
            }
            // Unknown fields are sealed into an immutable set at the same time, so the finished
            // message has no open builders.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    /**
     * Descriptor taken from ChatProto; the message uses it for reflection and mixes it into
     * hashCode.
     */
    public static final Descriptors.Descriptor
    getDescriptor() {
        return ChatProto.
                internal_static_im_chat_ReadAllReq_descriptor;
    }

    /**
     * Reflection table for this message and its Builder; ensureFieldAccessorsInitialized binds the
     * accessors on first use.
     */
    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        return ChatProto.
                internal_static_im_chat_ReadAllReq_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        ReadAllReq.class, ReadAllReq.Builder.class);
    }

    private int bitField0_;
    public static final int LAST_MESSAGE_ID_FIELD_NUMBER = 1;
    
    /**
     * Holds either the shared empty list or a list frozen by the stream constructor or by
     * buildPartial; no method of this class mutates it.
     */
    private List<DialogAnchor> lastMessageId_;

    /**
     * Returns the stored list itself, without a copy.
     */
    @Override
    
    @Deprecated
    public List<DialogAnchor> getLastMessageIdList() {
        return lastMessageId_;
    }

    /**
     * The same list object serves as the OrBuilder view, because each DialogAnchor is also a
     * DialogAnchorOrBuilder.
     */
    @Override
    
    @Deprecated
    public List<? extends DialogAnchorOrBuilder>
    getLastMessageIdOrBuilderList() {
        return lastMessageId_;
    }

    @Override
    
    @Deprecated
    public int getLastMessageIdCount() {
        return lastMessageId_.size();
    }

    @Override
    
    @Deprecated
    public DialogAnchor getLastMessageId(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getLastMessageIdCount() - 1.
        return lastMessageId_.get(index);
    }

    @Override
    
    @Deprecated
    public DialogAnchorOrBuilder getLastMessageIdOrBuilder(
            int index) {
        return lastMessageId_.get(index);
    }

    public static final int LOCAL_TIME_FIELD_NUMBER = 2;
    /**
     * Zero means the field is absent on the wire: writeTo and getSerializedSize skip it, and
     * Builder.mergeFrom does not copy it.
     */
    private long localTime_;

    @Override
    public long getLocalTime() {
        return localTime_;
    }

    public static final int READ_MESSAGE_RANGES_FIELD_NUMBER = 3;
    /**
     * Follows the same storage rules as lastMessageId_: shared empty list or frozen list, never
     * mutated here.
     */
    private List<MessageRange> readMessageRanges_;

    @Override
    public List<MessageRange> getReadMessageRangesList() {
        return readMessageRanges_;
    }

    @Override
    public List<? extends MessageRangeOrBuilder>
    getReadMessageRangesOrBuilderList() {
        return readMessageRanges_;
    }

    @Override
    public int getReadMessageRangesCount() {
        return readMessageRanges_.size();
    }

    @Override
    public MessageRange getReadMessageRanges(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getReadMessageRangesCount() -
        // 1.
        return readMessageRanges_.get(index);
    }

    @Override
    public MessageRangeOrBuilder getReadMessageRangesOrBuilder(
            int index) {
        return readMessageRanges_.get(index);
    }

    public static final int KEEP_MENTIONS_FIELD_NUMBER = 4;
    /**
     * False is the absent value, so only true is written and only true is merged by
     * Builder.mergeFrom.
     */
    private boolean keepMentions_;

    @Override
    public boolean getKeepMentions() {
        return keepMentions_;
    }

    /**
     * Cache for isInitialized: -1 means not yet checked, 1 means initialized.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        // The message declares no required fields, so the first call stores 1 and every call
        // returns true.
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }

    /**
     * Writes fields in field-number order, each list element as its own length-delimited record
     * under the same field number; with all defaults and no unknown fields nothing is written.
     */
    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        for (int i = 0; i < lastMessageId_.size(); i++) {
            output.writeMessage(1, lastMessageId_.get(i));
        }
        // A zero time is skipped here and in getSerializedSize alike, because the two methods must
        // count exactly the same bytes.
        if (localTime_ != 0L) {
            output.writeInt64(2, localTime_);
        }
        for (int i = 0; i < readMessageRanges_.size(); i++) {
            output.writeMessage(3, readMessageRanges_.get(i));
        }
        if (keepMentions_) {
            output.writeBool(4, keepMentions_);
        }
        // Unknown fields go last, so data that was read but not understood is written back out.
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // -1 means not yet computed; the computed value is stored in memoizedSize and returned on
        // later calls.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        // Each element costs one tag byte, plus a varint of its length, plus the element's own
        // serialized size.
        for (int i = 0; i < lastMessageId_.size(); i++) {
            size += CodedOutputStream
                    .computeMessageSize(1, lastMessageId_.get(i));
        }
        // For time 1 this adds 2 bytes, one for the tag and one for the varint; a negative time is
        // encoded as a 10-byte varint, giving 11.
        if (localTime_ != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(2, localTime_);
        }
        for (int i = 0; i < readMessageRanges_.size(); i++) {
            size += CodedOutputStream
                    .computeMessageSize(3, readMessageRanges_.get(i));
        }
        // A true flag always adds 2 bytes: one tag byte and one value byte.
        if (keepMentions_) {
            size += CodedOutputStream
                    .computeBoolSize(4, keepMentions_);
        }
        // Unknown fields are counted too, matching what writeTo appends.
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    /**
     * Two ReadAllReq objects are equal when both lists hold equal elements in the same order, the
     * time and flag match and the unknown fields are equal; any other kind of object is handed to
     * the superclass.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ReadAllReq)) {
            return super.equals(obj);
        }
        ReadAllReq other = (ReadAllReq) obj;

        if (!getLastMessageIdList()
                .equals(other.getLastMessageIdList())) return false;
        if (getLocalTime()
                != other.getLocalTime()) return false;
        if (!getReadMessageRangesList()
                .equals(other.getReadMessageRangesList())) return false;
        if (getKeepMentions()
                != other.getKeepMentions()) return false;
        if (!unknownFields.equals(other.unknownFields)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // 0 doubles as "not computed", so a message whose hash really is 0 recomputes it on every
        // call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Starts from the descriptor, then mixes in each field's number times 37 and its value
        // times 53. Empty lists are skipped, but the time and flag are always mixed in, so equal
        // messages hash equally.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        if (getLastMessageIdCount() > 0) {
            hash = (37 * hash) + LAST_MESSAGE_ID_FIELD_NUMBER;
            hash = (53 * hash) + getLastMessageIdList().hashCode();
        }
        hash = (37 * hash) + LOCAL_TIME_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
                getLocalTime());
        if (getReadMessageRangesCount() > 0) {
            hash = (37 * hash) + READ_MESSAGE_RANGES_FIELD_NUMBER;
            hash = (53 * hash) + getReadMessageRangesList().hashCode();
        }
        hash = (37 * hash) + KEEP_MENTIONS_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getKeepMentions());
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Every parseFrom overload delegates to PARSER, which builds the message through the stream
     * constructor; the in-memory forms report malformed data as InvalidProtocolBufferException.
     */
    public static ReadAllReq parseFrom(
            java.nio.ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static ReadAllReq parseFrom(
            java.nio.ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static ReadAllReq parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static ReadAllReq parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static ReadAllReq parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static ReadAllReq parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * The stream forms go through parseWithIOException, so a read failure surfaces as a plain
     * IOException rather than a wrapped parse error.
     */
    public static ReadAllReq parseFrom(java.io.InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static ReadAllReq parseFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix and then exactly that many bytes, so several messages can
     * follow one another in a single stream.
     */
    public static ReadAllReq parseDelimitedFrom(java.io.InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static ReadAllReq parseDelimitedFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * The CodedInputStream forms read from a stream the caller already holds and use the same
     * error handling as the InputStream forms.
     */
    public static ReadAllReq parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static ReadAllReq parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * DEFAULT_INSTANCE.toBuilder takes the branch that returns a fresh empty Builder, so nothing
     * is merged.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * The prototype's lists are shared, not copied, until the builder's first change to a list
     * copies it.
     */
    public static Builder newBuilder(ReadAllReq prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
        // Merging the default instance would change nothing, so that case skips mergeFrom.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * A builder created with a parent reports its changes upward through onChanged, which is how a
     * builder nested in another message's builder propagates edits.
     */
    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Each repeated field lives in one of two forms. The plain form is a list whose bit in
     * bitField0_ says whether this builder owns a mutable ArrayList. The builder form is a
     * RepeatedFieldBuilderV3, created by the matching get...FieldBuilder method; the plain list is
     * then set to null and every accessor takes the builder branch.
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            ReadAllReqOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return ChatProto.
                    internal_static_im_chat_ReadAllReq_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return ChatProto.
                    internal_static_im_chat_ReadAllReq_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            ReadAllReq.class, ReadAllReq.Builder.class);
        }

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }
        /**
         * When the superclass flag alwaysUseFieldBuilders is set, both lists start in builder form
         * instead of waiting for a builder-returning call.
         */
        private void maybeForceBuilderInitialization() {
            if (ReadAllReq
                    .alwaysUseFieldBuilders) {
                getLastMessageIdFieldBuilder();
                getReadMessageRangesFieldBuilder();
            }
        }
        /**
         * Resets each list in whichever form it currently has. Clearing a bit means the next
         * change allocates a new ArrayList instead of touching the shared empty list.
         */
        @Override
        public Builder clear() {
            super.clear();
            if (lastMessageIdBuilder_ == null) {
                lastMessageId_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000001);
            } else {
                lastMessageIdBuilder_.clear();
            }
            // Scalars go straight back to their absent values.
            localTime_ = 0L;

            if (readMessageRangesBuilder_ == null) {
                readMessageRanges_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000004);
            } else {
                readMessageRangesBuilder_.clear();
            }
            keepMentions_ = false;

            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return ChatProto.
                    internal_static_im_chat_ReadAllReq_descriptor;
        }

        @Override
        public ReadAllReq getDefaultInstanceForType() {
            return ReadAllReq.getDefaultInstance();
        }

        /**
         * isInitialized on the message always returns true, so build never throws here and returns
         * the same result as buildPartial.
         */
        @Override
        public ReadAllReq build() {
            ReadAllReq result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        /**
         * Hands each list to the new message. An owned ArrayList is wrapped as unmodifiable and
         * its bit cleared, so the builder and the built message then share one frozen list.
         */
        @Override
        public ReadAllReq buildPartial() {
            ReadAllReq result = new ReadAllReq(this);
            if (lastMessageIdBuilder_ == null) {
                if (((bitField0_ & 0x00000001) == 0x00000001)) {
                    lastMessageId_ = Collections.unmodifiableList(lastMessageId_);
                    // With the bit cleared, the next add on this builder copies first. For
                    // example, adding after build gives a new ArrayList of the old entries plus
                    // the new one, while the built message keeps only the old entries.
                    bitField0_ = (bitField0_ & ~0x00000001);
                }
                result.lastMessageId_ = lastMessageId_;
            } else {
                // In builder form, the RepeatedFieldBuilderV3 produces the list for the message.
                result.lastMessageId_ = lastMessageIdBuilder_.build();
            }
            result.localTime_ = localTime_;
            if (readMessageRangesBuilder_ == null) {
                if (((bitField0_ & 0x00000004) == 0x00000004)) {
                    readMessageRanges_ = Collections.unmodifiableList(readMessageRanges_);
                    bitField0_ = (bitField0_ & ~0x00000004);
                }
                result.readMessageRanges_ = readMessageRanges_;
            } else {
                result.readMessageRanges_ = readMessageRangesBuilder_.build();
            }
            result.keepMentions_ = keepMentions_;
            // The message's bitField0_ is set to 0.
            result.bitField0_ = 0;
            // onBuilt resets the builder's change tracking, so the next change notifies a parent
            // builder again.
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
        /**
         * A ReadAllReq takes the typed path below; any other message is merged by the superclass
         * through reflection.
         */
        @Override
        public Builder mergeFrom(Message other) {
            if (other instanceof ReadAllReq) {
                return mergeFrom((ReadAllReq)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Lists are appended, with the other message's entries after this builder's. Scalars
         * overwrite only when the other value is not the default: merging time 0 onto 5 keeps 5,
         * and merging false onto true keeps true.
         */
        public Builder mergeFrom(ReadAllReq other) {
            if (other == ReadAllReq.getDefaultInstance()) return this;
            if (lastMessageIdBuilder_ == null) {
                if (!other.lastMessageId_.isEmpty()) {
                    // When this list is empty, the other message's frozen list is shared instead
                    // of copied; the cleared bit forces a copy before any later change.
                    if (lastMessageId_.isEmpty()) {
                        lastMessageId_ = other.lastMessageId_;
                        bitField0_ = (bitField0_ & ~0x00000001);
                    } else {
                        ensureLastMessageIdIsMutable();
                        lastMessageId_.addAll(other.lastMessageId_);
                    }
                    onChanged();
                }
            } else {
                if (!other.lastMessageId_.isEmpty()) {
                    // An empty builder form is discarded and replaced by the shared list, then
                    // rebuilt only if alwaysUseFieldBuilders is set.
                    if (lastMessageIdBuilder_.isEmpty()) {
                        lastMessageIdBuilder_.dispose();
                        lastMessageIdBuilder_ = null;
                        lastMessageId_ = other.lastMessageId_;
                        bitField0_ = (bitField0_ & ~0x00000001);
                        lastMessageIdBuilder_ =
                                ReadAllReq
                                        .alwaysUseFieldBuilders ?
                                        getLastMessageIdFieldBuilder() : null;
                    } else {
                        lastMessageIdBuilder_.addAllMessages(other.lastMessageId_);
                    }
                }
            }
            if (other.getLocalTime() != 0L) {
                setLocalTime(other.getLocalTime());
            }
            if (readMessageRangesBuilder_ == null) {
                if (!other.readMessageRanges_.isEmpty()) {
                    if (readMessageRanges_.isEmpty()) {
                        readMessageRanges_ = other.readMessageRanges_;
                        bitField0_ = (bitField0_ & ~0x00000004);
                    } else {
                        ensureReadMessageRangesIsMutable();
                        readMessageRanges_.addAll(other.readMessageRanges_);
                    }
                    onChanged();
                }
            } else {
                if (!other.readMessageRanges_.isEmpty()) {
                    if (readMessageRangesBuilder_.isEmpty()) {
                        readMessageRangesBuilder_.dispose();
                        readMessageRangesBuilder_ = null;
                        readMessageRanges_ = other.readMessageRanges_;
                        bitField0_ = (bitField0_ & ~0x00000004);
                        readMessageRangesBuilder_ =
                                ReadAllReq
                                        .alwaysUseFieldBuilders ?
                                        getReadMessageRangesFieldBuilder() : null;
                    } else {
                        readMessageRangesBuilder_.addAllMessages(other.readMessageRanges_);
                    }
                }
            }
            if (other.getKeepMentions()) {
                setKeepMentions(other.getKeepMentions());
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
         * Parses a complete message and then merges it. If parsing fails, the finally block still
         * merges the partly read message before the exception propagates, so fields read before
         * the error are kept.
         */
        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            ReadAllReq parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (ReadAllReq) e.getUnfinishedMessage();
                // unwrapIOException rethrows the underlying IOException when the failure came from
                // I/O rather than from malformed data.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }
        /**
         * Ownership bits for the builder's lists: 0x1 means lastMessageId_ is a private ArrayList
         * this builder may change, and 0x4 means the same for readMessageRanges_. A bit is cleared
         * whenever its list is shared or reset.
         */
        private int bitField0_;

        private List<DialogAnchor> lastMessageId_ =
                Collections.emptyList();
        /**
         * Copy-on-write: the first change after the list was shared copies its contents into a new
         * ArrayList, and later changes reuse that copy.
         */
        private void ensureLastMessageIdIsMutable() {
            if (!((bitField0_ & 0x00000001) == 0x00000001)) {
                lastMessageId_ = new ArrayList<DialogAnchor>(lastMessageId_);
                bitField0_ |= 0x00000001;
            }
        }

        /**
         * Null until getLastMessageIdFieldBuilder runs; after that lastMessageId_ is null and this
         * builder holds the elements.
         */
        private RepeatedFieldBuilderV3<
                DialogAnchor, DialogAnchor.Builder, DialogAnchorOrBuilder> lastMessageIdBuilder_;

        
        @Deprecated
        public List<DialogAnchor> getLastMessageIdList() {
            if (lastMessageIdBuilder_ == null) {
                // The plain list is returned wrapped, so callers cannot bypass
                // ensureLastMessageIdIsMutable and change a list that is shared with a built
                // message.
                return Collections.unmodifiableList(lastMessageId_);
            } else {
                return lastMessageIdBuilder_.getMessageList();
            }
        }

        
        @Deprecated
        public int getLastMessageIdCount() {
            if (lastMessageIdBuilder_ == null) {
                return lastMessageId_.size();
            } else {
                return lastMessageIdBuilder_.getCount();
            }
        }

        
        @Deprecated
        public DialogAnchor getLastMessageId(int index) {
            if (lastMessageIdBuilder_ == null) {
                return lastMessageId_.get(index);
            } else {
                return lastMessageIdBuilder_.getMessage(index);
            }
        }

        
        /**
         * In plain form a null value is rejected explicitly; the index must lie within the current
         * size.
         */
        @Deprecated
        public Builder setLastMessageId(
                int index, DialogAnchor value) {
            if (lastMessageIdBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureLastMessageIdIsMutable();
                lastMessageId_.set(index, value);
                onChanged();
            } else {
                lastMessageIdBuilder_.setMessage(index, value);
            }
            return this;
        }

        
        /**
         * builderForValue is built at once, so later edits to that builder are not reflected in
         * this field.
         */
        @Deprecated
        public Builder setLastMessageId(
                int index, DialogAnchor.Builder builderForValue) {
            if (lastMessageIdBuilder_ == null) {
                ensureLastMessageIdIsMutable();
                lastMessageId_.set(index, builderForValue.build());
                onChanged();
            } else {
                lastMessageIdBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        
        @Deprecated
        public Builder addLastMessageId(DialogAnchor value) {
            if (lastMessageIdBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureLastMessageIdIsMutable();
                lastMessageId_.add(value);
                onChanged();
            } else {
                lastMessageIdBuilder_.addMessage(value);
            }
            return this;
        }

        
        @Deprecated
        public Builder addLastMessageId(
                int index, DialogAnchor value) {
            if (lastMessageIdBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureLastMessageIdIsMutable();
                lastMessageId_.add(index, value);
                onChanged();
            } else {
                lastMessageIdBuilder_.addMessage(index, value);
            }
            return this;
        }

        
        @Deprecated
        public Builder addLastMessageId(
                DialogAnchor.Builder builderForValue) {
            if (lastMessageIdBuilder_ == null) {
                ensureLastMessageIdIsMutable();
                lastMessageId_.add(builderForValue.build());
                onChanged();
            } else {
                lastMessageIdBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        
        @Deprecated
        public Builder addLastMessageId(
                int index, DialogAnchor.Builder builderForValue) {
            if (lastMessageIdBuilder_ == null) {
                ensureLastMessageIdIsMutable();
                lastMessageId_.add(index, builderForValue.build());
                onChanged();
            } else {
                lastMessageIdBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        
        /**
         * The list is made mutable first, then every element of values is appended in iteration
         * order.
         */
        @Deprecated
        public Builder addAllLastMessageId(
                Iterable<? extends DialogAnchor> values) {
            if (lastMessageIdBuilder_ == null) {
                ensureLastMessageIdIsMutable();
                AbstractMessageLite.Builder.addAll(
                        values, lastMessageId_);
                onChanged();
            } else {
                lastMessageIdBuilder_.addAllMessages(values);
            }
            return this;
        }

        
        /**
         * Returning to the shared empty list and clearing the bit avoids allocating until the next
         * add.
         */
        @Deprecated
        public Builder clearLastMessageId() {
            if (lastMessageIdBuilder_ == null) {
                lastMessageId_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000001);
                onChanged();
            } else {
                lastMessageIdBuilder_.clear();
            }
            return this;
        }

        
        /**
         * Removal shifts later elements down by one; an index outside the current size throws.
         */
        @Deprecated
        public Builder removeLastMessageId(int index) {
            if (lastMessageIdBuilder_ == null) {
                ensureLastMessageIdIsMutable();
                lastMessageId_.remove(index);
                onChanged();
            } else {
                lastMessageIdBuilder_.remove(index);
            }
            return this;
        }

        
        
        /**
         * Switches the field to builder form permanently; edits made through the returned builder
         * appear in the next build.
         */
        @Deprecated
        public DialogAnchor.Builder getLastMessageIdBuilder(
                int index) {
            return getLastMessageIdFieldBuilder().getBuilder(index);
        }

        
        @Deprecated
        public DialogAnchorOrBuilder getLastMessageIdOrBuilder(
                int index) {
            if (lastMessageIdBuilder_ == null) {
                return lastMessageId_.get(index);  } else {
                return lastMessageIdBuilder_.getMessageOrBuilder(index);
            }
        }

        
        @Deprecated
        public List<? extends DialogAnchorOrBuilder>
        getLastMessageIdOrBuilderList() {
            if (lastMessageIdBuilder_ != null) {
                return lastMessageIdBuilder_.getMessageOrBuilderList();
            } else {
                return Collections.unmodifiableList(lastMessageId_);
            }
        }

        
        /**
         * Appends a default DialogAnchor and returns its builder for in-place editing, which also
         * switches the field to builder form.
         */
        @Deprecated
        public DialogAnchor.Builder addLastMessageIdBuilder() {
            return getLastMessageIdFieldBuilder().addBuilder(
                    DialogAnchor.getDefaultInstance());
        }

        
        @Deprecated
        public DialogAnchor.Builder addLastMessageIdBuilder(
                int index) {
            return getLastMessageIdFieldBuilder().addBuilder(
                    index, DialogAnchor.getDefaultInstance());
        }

        
        @Deprecated
        public List<DialogAnchor.Builder>
        getLastMessageIdBuilderList() {
            return getLastMessageIdFieldBuilder().getBuilderList();
        }
        /**
         * Passes the current list and its ownership bit to the RepeatedFieldBuilderV3, which
         * copies the list before changing it if this builder did not own it. The plain reference
         * is then cleared so no accessor can read a stale list.
         */
        private RepeatedFieldBuilderV3<
                DialogAnchor, DialogAnchor.Builder, DialogAnchorOrBuilder>
        getLastMessageIdFieldBuilder() {
            if (lastMessageIdBuilder_ == null) {
                lastMessageIdBuilder_ = new RepeatedFieldBuilderV3<
                        DialogAnchor, DialogAnchor.Builder, DialogAnchorOrBuilder>(
                        lastMessageId_,
                        ((bitField0_ & 0x00000001) == 0x00000001),
                        getParentForChildren(),
                        isClean());
                lastMessageId_ = null;
            }
            return lastMessageIdBuilder_;
        }

        private long localTime_ ;
        
        public long getLocalTime() {
            return localTime_;
        }
        
        /**
         * Any long is accepted; setting 0 has the same wire effect as clearLocalTime because zero
         * is never written.
         */
        public Builder setLocalTime(long value) {

            localTime_ = value;
            onChanged();
            return this;
        }
        
        public Builder clearLocalTime() {

            localTime_ = 0L;
            onChanged();
            return this;
        }

        /**
         * Uses the same two-form storage as lastMessageId_, guarded by bit 0x4.
         */
        private List<MessageRange> readMessageRanges_ =
                Collections.emptyList();
        /**
         * Copy-on-write for the range list, mirroring ensureLastMessageIdIsMutable.
         */
        private void ensureReadMessageRangesIsMutable() {
            if (!((bitField0_ & 0x00000004) == 0x00000004)) {
                readMessageRanges_ = new ArrayList<MessageRange>(readMessageRanges_);
                bitField0_ |= 0x00000004;
            }
        }

        private RepeatedFieldBuilderV3<
                MessageRange, MessageRange.Builder, MessageRangeOrBuilder> readMessageRangesBuilder_;

        
        public List<MessageRange> getReadMessageRangesList() {
            if (readMessageRangesBuilder_ == null) {
                // Wrapped for the same reason as getLastMessageIdList: to keep a shared list from
                // being changed behind this builder.
                return Collections.unmodifiableList(readMessageRanges_);
            } else {
                return readMessageRangesBuilder_.getMessageList();
            }
        }
        
        public int getReadMessageRangesCount() {
            if (readMessageRangesBuilder_ == null) {
                return readMessageRanges_.size();
            } else {
                return readMessageRangesBuilder_.getCount();
            }
        }
        
        public MessageRange getReadMessageRanges(int index) {
            if (readMessageRangesBuilder_ == null) {
                return readMessageRanges_.get(index);
            } else {
                return readMessageRangesBuilder_.getMessage(index);
            }
        }
        
        /**
         * A null value is rejected in plain form; the index must lie within the current size.
         */
        public Builder setReadMessageRanges(
                int index, MessageRange value) {
            if (readMessageRangesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureReadMessageRangesIsMutable();
                readMessageRanges_.set(index, value);
                onChanged();
            } else {
                readMessageRangesBuilder_.setMessage(index, value);
            }
            return this;
        }
        
        public Builder setReadMessageRanges(
                int index, MessageRange.Builder builderForValue) {
            if (readMessageRangesBuilder_ == null) {
                ensureReadMessageRangesIsMutable();
                readMessageRanges_.set(index, builderForValue.build());
                onChanged();
            } else {
                readMessageRangesBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }
        
        /**
         * Appends at the end; in plain form a null value throws NullPointerException before the
         * list is copied.
         */
        public Builder addReadMessageRanges(MessageRange value) {
            if (readMessageRangesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureReadMessageRangesIsMutable();
                readMessageRanges_.add(value);
                onChanged();
            } else {
                readMessageRangesBuilder_.addMessage(value);
            }
            return this;
        }
        
        public Builder addReadMessageRanges(
                int index, MessageRange value) {
            if (readMessageRangesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureReadMessageRangesIsMutable();
                readMessageRanges_.add(index, value);
                onChanged();
            } else {
                readMessageRangesBuilder_.addMessage(index, value);
            }
            return this;
        }
        
        /**
         * Builds the given builder immediately and stores the result, so later edits to
         * builderForValue are not seen here.
         */
        public Builder addReadMessageRanges(
                MessageRange.Builder builderForValue) {
            if (readMessageRangesBuilder_ == null) {
                ensureReadMessageRangesIsMutable();
                readMessageRanges_.add(builderForValue.build());
                onChanged();
            } else {
                readMessageRangesBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }
        
        public Builder addReadMessageRanges(
                int index, MessageRange.Builder builderForValue) {
            if (readMessageRangesBuilder_ == null) {
                ensureReadMessageRangesIsMutable();
                readMessageRanges_.add(index, builderForValue.build());
                onChanged();
            } else {
                readMessageRangesBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }
        
        /**
         * Makes the list mutable, then appends all of values in iteration order.
         */
        public Builder addAllReadMessageRanges(
                Iterable<? extends MessageRange> values) {
            if (readMessageRangesBuilder_ == null) {
                ensureReadMessageRangesIsMutable();
                AbstractMessageLite.Builder.addAll(
                        values, readMessageRanges_);
                onChanged();
            } else {
                readMessageRangesBuilder_.addAllMessages(values);
            }
            return this;
        }
        
        /**
         * Resets to the shared empty list without allocating; bit 0x4 is cleared so the next add
         * copies.
         */
        public Builder clearReadMessageRanges() {
            if (readMessageRangesBuilder_ == null) {
                readMessageRanges_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000004);
                onChanged();
            } else {
                readMessageRangesBuilder_.clear();
            }
            return this;
        }
        
        public Builder removeReadMessageRanges(int index) {
            if (readMessageRangesBuilder_ == null) {
                ensureReadMessageRangesIsMutable();
                readMessageRanges_.remove(index);
                onChanged();
            } else {
                readMessageRangesBuilder_.remove(index);
            }
            return this;
        }
        
        /**
         * Forces builder form; the returned element builder edits the entry in place.
         */
        public MessageRange.Builder getReadMessageRangesBuilder(
                int index) {
            return getReadMessageRangesFieldBuilder().getBuilder(index);
        }
        
        public MessageRangeOrBuilder getReadMessageRangesOrBuilder(
                int index) {
            if (readMessageRangesBuilder_ == null) {
                return readMessageRanges_.get(index);  } else {
                return readMessageRangesBuilder_.getMessageOrBuilder(index);
            }
        }
        
        public List<? extends MessageRangeOrBuilder>
        getReadMessageRangesOrBuilderList() {
            if (readMessageRangesBuilder_ != null) {
                return readMessageRangesBuilder_.getMessageOrBuilderList();
            } else {
                return Collections.unmodifiableList(readMessageRanges_);
            }
        }
        
        /**
         * Adds a default MessageRange and returns its builder, switching the field to builder
         * form.
         */
        public MessageRange.Builder addReadMessageRangesBuilder() {
            return getReadMessageRangesFieldBuilder().addBuilder(
                    MessageRange.getDefaultInstance());
        }
        
        public MessageRange.Builder addReadMessageRangesBuilder(
                int index) {
            return getReadMessageRangesFieldBuilder().addBuilder(
                    index, MessageRange.getDefaultInstance());
        }
        
        public List<MessageRange.Builder>
        getReadMessageRangesBuilderList() {
            return getReadMessageRangesFieldBuilder().getBuilderList();
        }
        /**
         * Hands the list and bit 0x4 to a new RepeatedFieldBuilderV3, then clears
         * readMessageRanges_ so every accessor uses the builder from now on.
         */
        private RepeatedFieldBuilderV3<
                MessageRange, MessageRange.Builder, MessageRangeOrBuilder>
        getReadMessageRangesFieldBuilder() {
            if (readMessageRangesBuilder_ == null) {
                readMessageRangesBuilder_ = new RepeatedFieldBuilderV3<
                        MessageRange, MessageRange.Builder, MessageRangeOrBuilder>(
                        readMessageRanges_,
                        ((bitField0_ & 0x00000004) == 0x00000004),
                        getParentForChildren(),
                        isClean());
                readMessageRanges_ = null;
            }
            return readMessageRangesBuilder_;
        }

        private boolean keepMentions_ ;
        
        public boolean getKeepMentions() {
            return keepMentions_;
        }
        
        /**
         * Setting false has the same wire effect as clearKeepMentions, since false is never
         * written.
         */
        public Builder setKeepMentions(boolean value) {

            keepMentions_ = value;
            onChanged();
            return this;
        }
        
        public Builder clearKeepMentions() {

            keepMentions_ = false;
            onChanged();
            return this;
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
     * One shared empty message, created at class load; getDefaultInstance, newBuilder and
     * mergeFrom's identity check all rely on this single object.
     */
    private static final ReadAllReq DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new ReadAllReq();
    }

    public static ReadAllReq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * A single parser shared by every parseFrom method and by Builder.mergeFrom; each call returns
     * a new message built by the stream constructor.
     */
    private static final Parser<ReadAllReq>
            PARSER = new AbstractParser<ReadAllReq>() {
        @Override
        public ReadAllReq parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new ReadAllReq(input, extensionRegistry);
        }
    };

    /**
     * Lets a containing message read this type as a nested field, the same way this class passes
     * DialogAnchor.parser() and MessageRange.parser() to readMessage.
     */
    public static Parser<ReadAllReq> parser() {
        return PARSER;
    }

    @Override
    public Parser<ReadAllReq> getParserForType() {
        return PARSER;
    }

    @Override
    public ReadAllReq getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
