/*
 * Carries one vote notification as a protobuf message: a poll id, the chosen option indexes, a
 * retract flag, the voter, a creation time and a total voter count. Messages expose only getters.
 * They come either from the nested Builder, whose buildPartial moves its field values into a new
 * instance, or from the private parsing constructor that PARSER runs for every parseFrom overload.
 * getSerializedSize caches the total size and the byte count of the packed option list, and
 * writeTo depends on that cached count. Under proto3 rules, fields at their default value are
 * skipped both when writing and when merging.
 */
package im.notif;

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
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// 新的投票通知
public final class NewVoteNotif extends GeneratedMessageV3 implements NewVoteNotifOrBuilder {
    private static final long serialVersionUID = 0L;
    public static final int POLL_ID_FIELD_NUMBER = 1;   // 投票ID
    /**
     * Holds either a String or a UTF-8 ByteString. Each getter swaps in the form it last produced,
     * and volatile makes that swap visible to other threads reading the same message.
     */
    private volatile Object pollId_;
    public static final int OPTION_INDEX_FIELD_NUMBER = 3;  // 选项id
    /**
     * On built or parsed messages this is an unmodifiable list or the shared empty list, so
     * getOptionIndexList can return it as stored.
     */
    private List<Integer> optionIndex_;
    public static final int RETRACT_FIELD_NUMBER = 4;   // 投票是否是撤回
    private boolean retract_;
    public static final int VOTER_FIELD_NUMBER = 5;     // 投票人
    private int voter_;
    public static final int CREATE_TIME_FIELD_NUMBER = 6;  // 创建时间
    private long createTime_;
    public static final int VOTERS_TOTAL_FIELD_NUMBER = 7; // 总投票人
    private int votersTotal_;

    /**
     * It is only ever assigned zero, in buildPartial; the message itself tracks no presence bits.
     */
    private int bitField0_;
    /**
     * Byte count of the packed option values, without tag or length prefix. getSerializedSize
     * fills it and writeTo reads it; it stays -1 until the size has been computed once.
     */
    private int optionIndexMemoizedSerializedSize = -1;
    /**
     * Cache for isInitialized: -1 means unknown and 1 means true; 1 is the only value this class
     * ever stores.
     */
    private byte memoizedIsInitialized = -1;

    private NewVoteNotif(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }
    /**
     * Default-valued state, used for DEFAULT_INSTANCE and as the starting point of the parsing
     * constructor, which calls this() before reading any field.
     */
    private NewVoteNotif() {
        pollId_ = "";
        optionIndex_ = Collections.emptyList();
        retract_ = false;
        voter_ = 0;
        createTime_ = 0L;
        votersTotal_ = 0;
    }

    public static NewVoteNotif getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return DescriptorTables.internal_static_im_notif_NewVoteNotif_descriptor;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        // Makes sure the reflective field accessors for both the message and Builder classes are
        // set up before the table is returned.
        return DescriptorTables.internal_static_im_notif_NewVoteNotif_fieldAccessorTable.ensureFieldAccessorsInitialized(NewVoteNotif.class, Builder.class);
    }

    @Override
    public String getPollId() {
        // Decodes the bytes once and caches the String, so later calls skip the UTF-8 conversion.
        Object ref = pollId_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            pollId_ = s;
            return s;
        }
    }

    @Override
    public ByteString getPollIdBytes() {
        // Reverse of getPollId: encodes the String once and keeps the bytes, which writeTo and
        // getSerializedSize then reuse through pollId_.
        Object ref = pollId_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            pollId_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    @Override
    public List<Integer> getOptionIndexList() {
        // Returned without copying, relying on the list already being unmodifiable.
        return optionIndex_;
    }

    @Override
    public int getOptionIndexCount() {
        return optionIndex_.size();
    }

    @Override
    public int getOptionIndex(int index) {
        // Unboxes the stored Integer; an index outside 0 to count-1 throws
        // IndexOutOfBoundsException.
        return optionIndex_.get(index);
    }

    @Override
    public boolean getRetract() {
        return retract_;
    }

    @Override
    public int getVoter() {
        return voter_;
    }

    @Override
    public long getCreateTime() {
        return createTime_;
    }

    @Override
    public int getVotersTotal() {
        return votersTotal_;
    }

    @Override
    public final boolean isInitialized() {
        // No field is required, so the first call stores 1 and every later call answers true from
        // the cache.
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Called first for its side effect of filling optionIndexMemoizedSerializedSize, which the
        // length prefix below needs; without it a fresh message would write the -1 placeholder as
        // the length.
        getSerializedSize();
        // An empty poll id is the default and is omitted, as are false, zero and an empty list
        // further down.
        if (!getPollIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, pollId_);
        }
        if (getOptionIndexList().size() > 0) {
            // 26 is the tag for field 3 with the length-delimited wire type (3 << 3 | 2 = 26). The
            // whole list therefore goes out packed: one tag, one byte length, then bare varints.
            output.writeUInt32NoTag(26);
            output.writeUInt32NoTag(optionIndexMemoizedSerializedSize);
        }
        // The loop runs unconditionally but writes nothing for an empty list, which matches the
        // tag skipped above.
        for (int i = 0; i < optionIndex_.size(); i++) {
            output.writeInt32NoTag(optionIndex_.get(i));
        }
        if (retract_) {
            output.writeBool(4, retract_);
        }
        if (voter_ != 0) {
            output.writeInt32(5, voter_);
        }
        if (createTime_ != 0L) {
            output.writeInt64(6, createTime_);
        }
        if (votersTotal_ != 0) {
            output.writeInt32(7, votersTotal_);
        }
        // Fields read from the wire that this type does not know are written back unchanged after
        // the known ones.
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize is -1 until computed; because the fields cannot change after construction,
        // the first result is reused.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (!getPollIdBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(1, pollId_);
        }
        {
            // Worked example: options [1, 2, 300] give 1 + 1 + 2 = 4 data bytes, and adding 1 byte
            // for the tag and 1 for the length varint makes 6. A negative value costs 10 bytes
            // because int32 varints are sign-extended to 64 bits.
            int dataSize = 0;
            for (int i = 0; i < optionIndex_.size(); i++) {
                dataSize += CodedOutputStream.computeInt32SizeNoTag(optionIndex_.get(i));
            }
            size += dataSize;
            if (!getOptionIndexList().isEmpty()) {
                // The packed tag 26 fits in a single varint byte.
                size += 1;
                size += CodedOutputStream.computeInt32SizeNoTag(dataSize);
            }
            // Stored even when the list is empty, so writeTo always sees a computed value once
            // this method has run.
            optionIndexMemoizedSerializedSize = dataSize;
        }
        if (retract_) {
            size += CodedOutputStream.computeBoolSize(4, retract_);
        }
        if (voter_ != 0) {
            size += CodedOutputStream.computeInt32Size(5, voter_);
        }
        if (createTime_ != 0L) {
            size += CodedOutputStream.computeInt64Size(6, createTime_);
        }
        if (votersTotal_ != 0) {
            size += CodedOutputStream.computeInt32Size(7, votersTotal_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        // Fast path for the same reference; an argument that is not a NewVoteNotif is left to the
        // superclass comparison.
        if (obj == this) return true;
        if (!(obj instanceof NewVoteNotif)) {
            return super.equals(obj);
        }
        NewVoteNotif other = (NewVoteNotif) obj;

        // Compares the decoded poll id strings, so an id held as a String and one held as a
        // ByteString are equal when they carry the same text.
        return getPollId().equals(other.getPollId())
                && getOptionIndexList().equals(other.getOptionIndexList())
                && getRetract() == other.getRetract()
                && getVoter() == other.getVoter()
                && getCreateTime() == other.getCreateTime()
                && getVotersTotal() == other.getVotersTotal()
                && unknownFields.equals(other.unknownFields);
    }

    @Override
    public int hashCode() {
        // Zero marks "not yet computed", so a hash that happens to come out as zero is recomputed
        // on every call.
        if (memoizedHashCode != 0) return memoizedHashCode;

        int hash = 41;
        // Mixing in the descriptor makes collisions unlikely between messages of other types that
        // have identical field values.
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + POLL_ID_FIELD_NUMBER;
        hash = (53 * hash) + getPollId().hashCode();
        // The option list contributes only when it is non-empty, while the scalar fields are mixed
        // in even at their default values.
        if (getOptionIndexCount() > 0) {
            hash = (37 * hash) + OPTION_INDEX_FIELD_NUMBER;
            hash = (53 * hash) + getOptionIndexList().hashCode();
        }
        hash = (37 * hash) + RETRACT_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(getRetract());
        hash = (37 * hash) + VOTER_FIELD_NUMBER;
        hash = (53 * hash) + getVoter();
        hash = (37 * hash) + CREATE_TIME_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(getCreateTime());
        hash = (37 * hash) + VOTERS_TOTAL_FIELD_NUMBER;
        hash = (53 * hash) + getVotersTotal();
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Every parseFrom variant delegates to PARSER, which builds the message through the private
     * parsing constructor; the InputStream and CodedInputStream forms report I/O failures as
     * IOException.
     */
    public static NewVoteNotif parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static NewVoteNotif parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static NewVoteNotif parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static NewVoteNotif parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static NewVoteNotif parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static NewVoteNotif parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static NewVoteNotif parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static NewVoteNotif parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first, then exactly that many bytes, so several messages can
     * follow one another in one stream.
     */
    public static NewVoteNotif parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static NewVoteNotif parseDelimitedFrom(
            InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static NewVoteNotif parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static NewVoteNotif parseFrom(
            CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(NewVoteNotif prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // The default instance has nothing to copy and skips the merge; any other message is
        // copied into the fresh builder through mergeFrom.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(BuilderParent parent) {
        // Used when this message sits inside a parent builder, so that changes can be reported up
        // to the parent.
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Mutable counterpart of the message. Setters record values and call onChanged, and
     * buildPartial moves the values into a new NewVoteNotif.
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements NewVoteNotifOrBuilder {
        /**
         * When bit 0x2 is set, optionIndex_ is an ArrayList owned by this builder and may be
         * changed in place. When it is clear, the list may be shared with a message or be the
         * immutable empty list, so it must be copied first.
         */
        private int bitField0_;

        private Object pollId_ = "";

        private List<Integer> optionIndex_ = Collections.emptyList();

        private boolean retract_;

        private int voter_;

        private long createTime_;

        private int votersTotal_;

        public static final Descriptors.Descriptor getDescriptor() {
            return DescriptorTables.internal_static_im_notif_NewVoteNotif_descriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return DescriptorTables.internal_static_im_notif_NewVoteNotif_fieldAccessorTable.ensureFieldAccessorsInitialized(NewVoteNotif.class, Builder.class);
        }

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (alwaysUseFieldBuilders) {
            }
        }

        @Override
        public Builder clear() {
            // Dropping bit 0x2 along with the list reset means the next add starts a fresh
            // ArrayList.
            super.clear();
            pollId_ = "";
            optionIndex_ = Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00000002);
            retract_ = false;
            voter_ = 0;
            createTime_ = 0L;
            votersTotal_ = 0;
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return DescriptorTables.internal_static_im_notif_NewVoteNotif_descriptor;
        }

        @Override
        public NewVoteNotif getDefaultInstanceForType() {
            return NewVoteNotif.getDefaultInstance();
        }

        @Override
        public NewVoteNotif build() {
            // isInitialized on a freshly built result always returns true here, so the exception
            // branch cannot be reached for this type.
            NewVoteNotif result = buildPartial();
            if (!result.isInitialized()) {
                throw AbstractMessage.Builder.newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public NewVoteNotif buildPartial() {
            NewVoteNotif result = new NewVoteNotif(this);
            result.pollId_ = pollId_;
            // Freezes the builder's own list and clears the bit. Message and builder then share
            // one unmodifiable list, and any later builder edit copies it instead of changing the
            // built message.
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                optionIndex_ = Collections.unmodifiableList(optionIndex_);
                bitField0_ = (bitField0_ & ~0x00000002);
            }
            result.optionIndex_ = optionIndex_;
            result.retract_ = retract_;
            result.voter_ = voter_;
            result.createTime_ = createTime_;
            result.votersTotal_ = votersTotal_;
            result.bitField0_ = 0;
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
            // A message of any other type goes through the descriptor-based merge in the
            // superclass.
            if (other instanceof NewVoteNotif) {
                return mergeFrom((NewVoteNotif) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(NewVoteNotif other) {
            if (other == NewVoteNotif.getDefaultInstance())
                return this;
            // Proto3 merge: only non-default values overwrite. Merging a message whose voter is 0
            // or whose retract is false leaves this builder's value as it is.
            if (!other.getPollId().isEmpty()) {
                pollId_ = other.pollId_;
                onChanged();
            }
            // Lists append rather than replace: [1] merged with [2, 3] gives [1, 2, 3]. When this
            // list is empty, it borrows the other message's list and clears bit 0x2, deferring the
            // copy until the next edit.
            if (!other.optionIndex_.isEmpty()) {
                if (optionIndex_.isEmpty()) {
                    optionIndex_ = other.optionIndex_;
                    bitField0_ = (bitField0_ & ~0x00000002);
                } else {
                    ensureOptionIndexIsMutable();
                    optionIndex_.addAll(other.optionIndex_);
                }
                onChanged();
            }
            if (other.getRetract()) {
                setRetract(other.getRetract());
            }
            if (other.getVoter() != 0) {
                setVoter(other.getVoter());
            }
            if (other.getCreateTime() != 0L) {
                setCreateTime(other.getCreateTime());
            }
            if (other.getVotersTotal() != 0) {
                setVotersTotal(other.getVotersTotal());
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
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            NewVoteNotif tmpMessage = null;
            try {
                tmpMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // On a parse error, the fields read before the failure are still merged in the
                // finally block and then the error is rethrown, so the builder may be left holding
                // a partial result.
                tmpMessage = (NewVoteNotif) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (tmpMessage != null) {
                    mergeFrom(tmpMessage);
                }
            }
            return this;
        }

        @Override
        public String getPollId() {
            Object ref = pollId_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                pollId_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        @Override
        public ByteString getPollIdBytes() {
            Object ref = pollId_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                pollId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Null is rejected up front; the String is stored without any further check.
         */
        public Builder setPollId(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            pollId_ = value;
            onChanged();
            return this;
        }

        public Builder clearPollId() {
            pollId_ = getDefaultInstance().getPollId();
            onChanged();
            return this;
        }

        public Builder setPollIdBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Rejects bytes that are not valid UTF-8, so that the stored value stays decodable as
            // text by getPollId.
            checkByteStringIsUtf8(value);
            pollId_ = value;
            onChanged();
            return this;
        }

        private void ensureOptionIndexIsMutable() {
            // Copy-on-write: the first change after a build, merge or clear copies the current
            // elements into a private ArrayList. Later changes skip the copy while the bit stays
            // set.
            if (!((bitField0_ & 0x00000002) == 0x00000002)) {
                optionIndex_ = new ArrayList<Integer>(optionIndex_);
                bitField0_ |= 0x00000002;
            }
        }

        @Override
        public List<Integer> getOptionIndexList() {
            // Read-only view, so callers cannot change the list without passing through
            // ensureOptionIndexIsMutable.
            return Collections.unmodifiableList(optionIndex_);
        }

        @Override
        public int getOptionIndexCount() {
            return optionIndex_.size();
        }

        @Override
        public int getOptionIndex(int index) {
            return optionIndex_.get(index);
        }

        public Builder setOptionIndex(int index, int value) {
            ensureOptionIndexIsMutable();
            // The index must already exist; List.set throws IndexOutOfBoundsException otherwise.
            optionIndex_.set(index, value);
            onChanged();
            return this;
        }

        public Builder addOptionIndex(int value) {
            ensureOptionIndexIsMutable();
            optionIndex_.add(value);
            onChanged();
            return this;
        }

        public Builder addAllOptionIndex(
                Iterable<? extends Integer> values) {
            ensureOptionIndexIsMutable();
            // ensureOptionIndexIsMutable has to run first because this helper appends straight
            // into optionIndex_.
            AbstractMessageLite.Builder.addAll(
                    values, optionIndex_);
            onChanged();
            return this;
        }

        public Builder clearOptionIndex() {
            optionIndex_ = Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00000002);
            onChanged();
            return this;
        }

        @Override
        public boolean getRetract() {
            return retract_;
        }

        public Builder setRetract(boolean value) {
            // Stored even when false; only mergeFrom treats false as "not set".
            retract_ = value;
            onChanged();
            return this;
        }

        public Builder clearRetract() {
            retract_ = false;
            onChanged();
            return this;
        }

        @Override
        public int getVoter() {
            return voter_;
        }

        public Builder setVoter(int value) {
            voter_ = value;
            onChanged();
            return this;
        }

        public Builder clearVoter() {
            voter_ = 0;
            onChanged();
            return this;
        }

        @Override
        public long getCreateTime() {
            return createTime_;
        }

        public Builder setCreateTime(long value) {
            createTime_ = value;
            onChanged();
            return this;
        }

        public Builder clearCreateTime() {
            createTime_ = 0L;
            onChanged();
            return this;
        }

        @Override
        public int getVotersTotal() {
            return votersTotal_;
        }

        public Builder setVotersTotal(int value) {
            votersTotal_ = value;
            onChanged();
            return this;
        }

        public Builder clearVotersTotal() {
            votersTotal_ = 0;
            onChanged();
            return this;
        }

        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Uses the superclass's proto3 variant of the unknown-field setter.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
    }

    /**
     * Created in the static block below. It is the shared empty message returned by
     * getDefaultInstance, and toBuilder and mergeFrom compare against it by reference.
     */
    private static final NewVoteNotif DEFAULT_INSTANCE;

    private static final Parser<NewVoteNotif> PARSER = new AbstractParser<NewVoteNotif>() {
        @Override
        public NewVoteNotif parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Returns whatever the constructor builds; on failure, the thrown exception carries
            // the partly filled message.
            return new NewVoteNotif(input, extensionRegistry);
        }
    };

    public static Parser<NewVoteNotif> parser() {
        return PARSER;
    }

    @Override
    public Parser<NewVoteNotif> getParserForType() {
        return PARSER;
    }

    @Override
    public NewVoteNotif getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    static {
        DEFAULT_INSTANCE = new NewVoteNotif();
    }

    private NewVoteNotif(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Starts from the defaults, so any field absent from the input keeps its default value.
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Local counterpart of the builder's bit 0x2: it is set once optionIndex_ has been
        // replaced by a fresh ArrayList that may be appended to.
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // Each tag is the field number shifted left three bits plus the wire type; a tag
                // of 0 means the input is exhausted.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // Tag 10 is field 1, length-delimited; the string must be valid UTF-8 or
                    // parsing fails.
                    case 10: {
                        pollId_ = input.readStringRequireUtf8();
                        break;
                    }
                    // Tag 24 is field 3 sent as a single unpacked varint; each occurrence appends
                    // one element, so packed and unpacked input are both accepted.
                    case 24: {
                        if (!((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
                            optionIndex_ = new ArrayList<Integer>();
                            mutable_bitField0_ |= 0x00000002;
                        }
                        optionIndex_.add(input.readInt32());
                        break;
                    }
                    // Tag 26 is field 3 packed. pushLimit confines reading to the declared length
                    // so the inner loop stops at the end of the block, and popLimit restores the
                    // outer limit. The list is created only for a non-empty block, so an empty
                    // block leaves the default empty list.
                    case 26: {
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        if (!((mutable_bitField0_ & 0x00000002) == 0x00000002) && input.getBytesUntilLimit() > 0) {
                            optionIndex_ = new ArrayList<Integer>();
                            mutable_bitField0_ |= 0x00000002;
                        }
                        while (input.getBytesUntilLimit() > 0) {
                            optionIndex_.add(input.readInt32());
                        }
                        input.popLimit(limit);
                        break;
                    }
                    // Tags 32, 40, 48 and 56 are fields 4 to 7 as varints; a repeated occurrence
                    // overwrites the earlier value.
                    case 32: {
                        retract_ = input.readBool();
                        break;
                    }
                    case 40: {
                        voter_ = input.readInt32();
                        break;
                    }
                    case 48: {
                        createTime_ = input.readInt64();
                        break;
                    }
                    case 56: {
                        votersTotal_ = input.readInt32();
                        break;
                    }
                    default: {
                        // Unrecognized fields are kept in unknownFields; a false return, such as
                        // for an end-group tag, stops the loop.
                        if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches the partly read message so callers such as Builder.mergeFrom can still
            // merge what was parsed.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Any other I/O failure is wrapped so callers only have to handle
            // InvalidProtocolBufferException, again with the partial message attached.
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and failure alike, so even a partial message exposes an unmodifiable
            // option list and finished unknown fields.
            if ((mutable_bitField0_ & 0x00000002) == 0x00000002) {
                optionIndex_ = Collections.unmodifiableList(optionIndex_);
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
    }
}
