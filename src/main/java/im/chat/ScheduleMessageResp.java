/*
 * Holds a protobuf message whose only declared content is repeated field 1, a list of
 * ScheduledMessage entries, plus any unknown fields read from the wire. Bytes enter through
 * PARSER, which runs the private stream constructor: it reads tags until end of input, collects
 * field-1 entries in wire order and freezes the list in a finally block. writeTo and
 * getSerializedSize walk that same list, so a parse followed by a write keeps the entry order. The
 * nested Builder stores entries either in a plain list or in a RepeatedFieldBuilderV3, and setting
 * up the latter nulls the plain list. buildPartial hands the stored list to a new message, and
 * cached size and hash values rely on the message's fields not being changed after construction.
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
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final  class ScheduleMessageResp extends
        GeneratedMessageV3 implements
        ScheduleMessageRespOrBuilder {

    /**
     * Fixed at 0 so the serialized form of this class carries a constant version id.
     */
    private static final long serialVersionUID = 0L;
    /**
     * Shared empty message returned by getDefaultInstance; newBuilder, toBuilder and
     * Builder.mergeFrom compare against this exact reference to skip work.
     */
    private static final ScheduleMessageResp DEFAULT_INSTANCE = new ScheduleMessageResp();
    // Use ScheduleMessageResp.newBuilder() to construct.
    private ScheduleMessageResp(GeneratedMessageV3.Builder<?> builder) {
        // The superclass takes the builder's unknown fields here; the list field is assigned
        // afterwards by Builder.buildPartial.
        super(builder);
    }

    private ScheduleMessageResp() {
        // Starts every instance with the shared immutable empty list, so getters never see null
        // even when no field-1 entry is present.
        scheduleMessages_ = Collections.emptyList();
    }

    private ScheduleMessageResp(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Calls the no-arg constructor first so the list is the empty list before any tag is read;
        // an input with no tag 10 yields a message with zero entries.
        this();
        // A null registry is rejected before reading, because each nested readMessage call needs
        // it.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Local bit 0 records whether a private ArrayList has replaced the shared empty list, so
        // the allocation happens only once per parse.
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // readTag returns 0 at end of input, which the case below turns into loop exit.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // Tag 10 is field number 1 with wire type 2 (length-delimited): (1 << 3) | 2 =
                    // 10.
                    case 10: {
                        // On the first entry the shared empty list is swapped for a new ArrayList.
                        // Later entries append to it, so duplicates are kept and order follows the
                        // wire.
                        if ((mutable_bitField0_ & 0x00000001) != 0x00000001) {
                            scheduleMessages_ = new ArrayList<ScheduledMessage>();
                            mutable_bitField0_ |= 0x00000001;
                        }
                        scheduleMessages_.add(
                                input.readMessage(ScheduledMessage.parser(), extensionRegistry));
                        break;
                    }
                    default: {
                        // Any other tag is kept in unknownFields so it is written back out by
                        // writeTo. A false result (an end-group tag) stops the loop.
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches this partly filled instance to the exception so a caller such as
            // Builder.mergeFrom can still use the entries read before the error.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Plain I/O failures are wrapped the same way, so callers see one exception type that
            // carries the partial message.
            throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike, so even a partial message exposes only an
            // unmodifiable list.
            if ((mutable_bitField0_ & 0x00000001) == 0x00000001) {
                scheduleMessages_ = Collections.unmodifiableList(scheduleMessages_);
            }
            // Unknown fields are frozen here and makeExtensionsImmutable is called, after which
            // the instance is not mutated by this class.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    /**
     * <pre>
     * 返回的预定消息列表
     * </pre>
     */
    public static final int SCHEDULE_MESSAGES_FIELD_NUMBER = 1;
    /**
     * Either the shared empty list or an unmodifiable list, as set by the stream constructor or by
     * Builder.buildPartial.
     */
    private List<ScheduledMessage> scheduleMessages_;
    /**
     * Every parseFrom and parseDelimitedFrom overload funnels into this parser, which always
     * builds a fresh instance through the stream constructor.
     */
    private static final Parser<ScheduleMessageResp> PARSER = new AbstractParser<ScheduleMessageResp>() {
        @Override
        public ScheduleMessageResp parsePartialFrom(CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new ScheduleMessageResp(input, extensionRegistry);
        }
    };
    public static ScheduleMessageResp getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        return ChatProto.internal_static_im_chat_ScheduleMessageResp_descriptor;
    }

    public static Parser<ScheduleMessageResp> parser() {
        return PARSER;
    }

    /**
     * Byte-source overloads, like this one, report malformed input as
     * InvalidProtocolBufferException; the InputStream and CodedInputStream overloads below report
     * it as IOException.
     */
    public static ScheduleMessageResp parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ScheduleMessageResp parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static ScheduleMessageResp parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ScheduleMessageResp parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static ScheduleMessageResp parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ScheduleMessageResp parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * parseWithIOException unwraps an IOException that was wrapped during parsing, so stream
     * errors reach the caller as IOException.
     */
    public static ScheduleMessageResp parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static ScheduleMessageResp parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first and then exactly that many bytes, which lets several
     * messages be read one after another from the same stream.
     */
    public static ScheduleMessageResp parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static ScheduleMessageResp parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static ScheduleMessageResp parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static ScheduleMessageResp parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Starts from the default instance, which toBuilder turns into a fresh empty Builder without
     * merging.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * The prototype's entries end up in the new builder through mergeFrom, so the prototype itself
     * is not changed.
     */
    public static Builder newBuilder(ScheduleMessageResp prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @java.lang.Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    @java.lang.Override

    public Parser<ScheduleMessageResp> getParserForType() {
        return PARSER;
    }

    @java.lang.Override
    public ScheduleMessageResp getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @java.lang.Override
    protected
    FieldAccessorTable
    internalGetFieldAccessorTable() {
        return ChatProto.internal_static_im_chat_ScheduleMessageResp_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        ScheduleMessageResp.class, Builder.class);
    }

    /**
     * Tri-state cache: -1 not yet checked, 0 false, 1 true.
     */
    private byte memoizedIsInitialized = -1;

    @java.lang.Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // No fields here are required, so the first check always stores 1, and later calls return
        // from the cache.
        memoizedIsInitialized = 1;
        return true;
    }

    @java.lang.Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Each entry is written as its own field-1 record in list order, and unknown fields are
        // written last.
        for (int i = 0; i < scheduleMessages_.size(); i++) {
            output.writeMessage(1, scheduleMessages_.get(i));
        }
        unknownFields.writeTo(output);
    }

    @java.lang.Override
    public int getSerializedSize() {
        // memoizedSize is -1 until first computed; caching works because the list and unknown
        // fields do not change after construction.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        for (int i = 0; i < scheduleMessages_.size(); i++) {
            // computeMessageSize counts the tag, the length prefix and the entry's own bytes for
            // each entry.
            size += CodedOutputStream
                    .computeMessageSize(1, scheduleMessages_.get(i));
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @java.lang.Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // Objects of another type fall back to the superclass comparison rather than returning
        // false directly.
        if (!(obj instanceof ScheduleMessageResp)) {
            return super.equals(obj);
        }
        ScheduleMessageResp other = (ScheduleMessageResp) obj;

        // Lists are compared element by element, so the same entries in a different order make the
        // messages unequal.
        if (!getScheduleMessagesList()
                .equals(other.getScheduleMessagesList())) return false;
        if (!unknownFields.equals(other.unknownFields)) return false;
        return true;
    }

    @java.lang.Override
    public int hashCode() {
        // Zero marks "not computed"; a hash that really works out to 0 is simply recomputed on
        // each call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        // An empty list adds nothing, so the default instance hashes as (41 * 19 + descriptorHash)
        // * 29 + unknownFieldsHash.
        if (getScheduleMessagesCount() > 0) {
            hash = (37 * hash) + SCHEDULE_MESSAGES_FIELD_NUMBER;
            hash = (53 * hash) + getScheduleMessagesList().hashCode();
        }
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    @java.lang.Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    @java.lang.Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
    }

    @java.lang.Override
    public Builder toBuilder() {
        // The default instance needs no merge, so a plain new Builder is returned; any other
        // instance is copied into the builder through mergeFrom.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * <pre>
     * 返回的预定消息列表
     * </pre>
     */
    @java.lang.Override
    public List<ScheduledMessage> getScheduleMessagesList() {
        // Returns the stored list itself, with no copy made.
        return scheduleMessages_;
    }

    /**
     * <pre>
     * 返回的预定消息列表
     * </pre>
     */
    @java.lang.Override
    public List<? extends ScheduledMessageOrBuilder>
    getScheduleMessagesOrBuilderList() {
        return scheduleMessages_;
    }

    /**
     * <pre>
     * 返回的预定消息列表
     * </pre>
     */
    @java.lang.Override
    public int getScheduleMessagesCount() {
        return scheduleMessages_.size();
    }

    /**
     * <pre>
     * 返回的预定消息列表
     * </pre>
     */
    @java.lang.Override
    public ScheduledMessage getScheduleMessages(int index) {
        // An index outside 0 to count - 1 makes List.get throw IndexOutOfBoundsException.
        return scheduleMessages_.get(index);
    }

    /**
     * <pre>
     * 返回的预定消息列表
     * </pre>
     */
    @java.lang.Override
    public ScheduledMessageOrBuilder getScheduleMessagesOrBuilder(
            int index) {
        return scheduleMessages_.get(index);
    }

    /**
     * Storage switches from the plain scheduleMessages_ list to scheduleMessagesBuilder_ the first
     * time a nested builder is requested or when alwaysUseFieldBuilders is set. Every accessor
     * below first checks which of the two storage modes is active.
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            ScheduleMessageRespOrBuilder {
        /**
         * Bit 0 set means scheduleMessages_ is an ArrayList owned by this builder. When it is
         * clear, the list may be the shared empty list or another message's list, and it has to be
         * copied before any change.
         */
        private int bitField0_;
        private List<ScheduledMessage> scheduleMessages_ =
                Collections.emptyList();
        /**
         * Null until first needed; once created, scheduleMessages_ is null and all reads and
         * writes go through this object.
         */
        private RepeatedFieldBuilderV3<
                ScheduledMessage, ScheduledMessage.Builder, ScheduledMessageOrBuilder> scheduleMessagesBuilder_;
        // Construct using ScheduleMessageResp.newBuilder()
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            return ChatProto.internal_static_im_chat_ScheduleMessageResp_descriptor;
        }

        /**
         * Copy-on-write step. For example, after mergeFrom adopts another message's three entries,
         * the next add first copies those three into a new ArrayList, so the other message is not
         * touched.
         */
        private void ensureScheduleMessagesIsMutable() {
            if ((bitField0_ & 0x00000001) != 0x00000001) {
                scheduleMessages_ = new ArrayList<ScheduledMessage>(scheduleMessages_);
                bitField0_ |= 0x00000001;
            }
        }

        @Override
        protected
        FieldAccessorTable
        internalGetFieldAccessorTable() {
            return ChatProto.internal_static_im_chat_ScheduleMessageResp_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            ScheduleMessageResp.class, Builder.class);
        }

        /**
         * When the library's alwaysUseFieldBuilders flag is set, the field builder is created at
         * once instead of lazily.
         */
        private void maybeForceBuilderInitialization() {
            if (com.google.protobuf.GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
                getScheduleMessagesFieldBuilder();
            }
        }

        @java.lang.Override
        public Builder clear() {
            super.clear();
            // In list mode clear drops back to the shared empty list and clears the ownership bit.
            // In field-builder mode the nested builder is emptied but kept.
            if (scheduleMessagesBuilder_ == null) {
                scheduleMessages_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000001);
            } else {
                scheduleMessagesBuilder_.clear();
            }
            return this;
        }

        @java.lang.Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return ChatProto.internal_static_im_chat_ScheduleMessageResp_descriptor;
        }

        @java.lang.Override
        public ScheduleMessageResp getDefaultInstanceForType() {
            return ScheduleMessageResp.getDefaultInstance();
        }

        @java.lang.Override
        public ScheduleMessageResp build() {
            // buildPartial creates the message and isInitialized then checks it, and the exception
            // is thrown only if that check fails.
            ScheduleMessageResp result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @java.lang.Override
        public ScheduleMessageResp buildPartial() {
            ScheduleMessageResp result = new ScheduleMessageResp(this);
            int from_bitField0_ = bitField0_;
            if (scheduleMessagesBuilder_ == null) {
                // An owned list is wrapped as unmodifiable and the ownership bit is cleared. The
                // builder and the new message then share that list, and the builder's next change
                // copies it first through ensureScheduleMessagesIsMutable.
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    scheduleMessages_ = Collections.unmodifiableList(scheduleMessages_);
                    bitField0_ = (bitField0_ & ~0x00000001);
                }
                result.scheduleMessages_ = scheduleMessages_;
            } else {
                // In field-builder mode the nested builder produces the list handed to the
                // message.
                result.scheduleMessages_ = scheduleMessagesBuilder_.build();
            }
            // onBuilt tells the builder machinery that a message was produced from the current
            // state.
            onBuilt();
            return result;
        }

        @java.lang.Override
        public Builder clone() {
            return super.clone();
        }

        @java.lang.Override
        public Builder setField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.setField(field, value);
        }

        @java.lang.Override
        public Builder clearField(
                Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        @java.lang.Override
        public Builder clearOneof(
                Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @java.lang.Override
        public Builder setRepeatedField(
                Descriptors.FieldDescriptor field,
                int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @java.lang.Override
        public Builder addRepeatedField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.addRepeatedField(field, value);
        }

        @java.lang.Override
        public Builder mergeFrom(Message other) {
            // A message of this exact type takes the typed fast path; any other Message is merged
            // field by field by the superclass.
            if (other instanceof ScheduleMessageResp) {
                return mergeFrom((ScheduleMessageResp) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(ScheduleMessageResp other) {
            // Merging the default instance returns at once, without touching the list or calling
            // onChanged.
            if (other == ScheduleMessageResp.getDefaultInstance()) return this;
            if (scheduleMessagesBuilder_ == null) {
                if (!other.scheduleMessages_.isEmpty()) {
                    // An empty builder adopts the other message's list without copying and clears
                    // the ownership bit, so the copy is delayed until the first change. A builder
                    // that already has entries appends the other message's entries after its own.
                    if (scheduleMessages_.isEmpty()) {
                        scheduleMessages_ = other.scheduleMessages_;
                        bitField0_ = (bitField0_ & ~0x00000001);
                    } else {
                        ensureScheduleMessagesIsMutable();
                        scheduleMessages_.addAll(other.scheduleMessages_);
                    }
                    onChanged();
                }
            } else {
                if (!other.scheduleMessages_.isEmpty()) {
                    // An empty field builder is disposed, and the builder goes back to list mode
                    // by adopting the other list directly. The field builder is recreated only if
                    // alwaysUseFieldBuilders is set.
                    if (scheduleMessagesBuilder_.isEmpty()) {
                        scheduleMessagesBuilder_.dispose();
                        scheduleMessagesBuilder_ = null;
                        scheduleMessages_ = other.scheduleMessages_;
                        bitField0_ = (bitField0_ & ~0x00000001);
                        scheduleMessagesBuilder_ =
                                GeneratedMessageV3.alwaysUseFieldBuilders ?
                                        getScheduleMessagesFieldBuilder() : null;
                    } else {
                        scheduleMessagesBuilder_.addAllMessages(other.scheduleMessages_);
                    }
                }
            }
            // Unknown fields from the other message are merged too, so fields this class does not
            // declare survive a merge.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @java.lang.Override
        public final boolean isInitialized() {
            return true;
        }

        @java.lang.Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            ScheduleMessageResp parsedMessage = null;
            try {
                // If parsing fails, the partial message is taken from the exception, merged in the
                // finally block and the underlying IOException is rethrown. Entries read before
                // the error therefore remain in this builder.
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (ScheduleMessageResp) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * <pre>
         * 返回的预定消息列表
         * </pre>
         */
        public List<ScheduledMessage> getScheduleMessagesList() {
            // In list mode the caller gets a read-only view of the current list and cannot change
            // the builder through it.
            if (scheduleMessagesBuilder_ == null) {
                return Collections.unmodifiableList(scheduleMessages_);
            } else {
                return scheduleMessagesBuilder_.getMessageList();
            }
        }

        /**
         * <pre>
         * 返回的预定消息列表
         * </pre>
         */
        public int getScheduleMessagesCount() {
            if (scheduleMessagesBuilder_ == null) {
                return scheduleMessages_.size();
            } else {
                return scheduleMessagesBuilder_.getCount();
            }
        }

        /**
         * <pre>
         * 返回的预定消息列表
         * </pre>
         */
        public ScheduledMessage getScheduleMessages(int index) {
            if (scheduleMessagesBuilder_ == null) {
                return scheduleMessages_.get(index);
            } else {
                return scheduleMessagesBuilder_.getMessage(index);
            }
        }

        /**
         * <pre>
         * 返回的预定消息列表
         * </pre>
         */
        public Builder setScheduleMessages(
                int index, ScheduledMessage value) {
            // In list mode a null value is rejected before the list is copied or changed, so a
            // failed call leaves the builder as it was.
            if (scheduleMessagesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureScheduleMessagesIsMutable();
                scheduleMessages_.set(index, value);
                onChanged();
            } else {
                scheduleMessagesBuilder_.setMessage(index, value);
            }
            return this;
        }

        /**
         * <pre>
         * 返回的预定消息列表
         * </pre>
         */
        public Builder setScheduleMessages(
                int index, ScheduledMessage.Builder builderForValue) {
            if (scheduleMessagesBuilder_ == null) {
                ensureScheduleMessagesIsMutable();
                // The given builder is built at call time, so later changes to it do not affect
                // the stored entry.
                scheduleMessages_.set(index, builderForValue.build());
                onChanged();
            } else {
                scheduleMessagesBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <pre>
         * 返回的预定消息列表
         * </pre>
         */
        public Builder addScheduleMessages(ScheduledMessage value) {
            if (scheduleMessagesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureScheduleMessagesIsMutable();
                scheduleMessages_.add(value);
                onChanged();
            } else {
                scheduleMessagesBuilder_.addMessage(value);
            }
            return this;
        }

        /**
         * <pre>
         * 返回的预定消息列表
         * </pre>
         */
        public Builder addScheduleMessages(
                int index, ScheduledMessage value) {
            if (scheduleMessagesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureScheduleMessagesIsMutable();
                // Inserting at an index shifts later entries to the right; valid indexes run from
                // 0 to the current count.
                scheduleMessages_.add(index, value);
                onChanged();
            } else {
                scheduleMessagesBuilder_.addMessage(index, value);
            }
            return this;
        }

        /**
         * <pre>
         * 返回的预定消息列表
         * </pre>
         */
        public Builder addScheduleMessages(
                ScheduledMessage.Builder builderForValue) {
            if (scheduleMessagesBuilder_ == null) {
                ensureScheduleMessagesIsMutable();
                scheduleMessages_.add(builderForValue.build());
                onChanged();
            } else {
                scheduleMessagesBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        /**
         * <pre>
         * 返回的预定消息列表
         * </pre>
         */
        public Builder addScheduleMessages(
                int index, ScheduledMessage.Builder builderForValue) {
            if (scheduleMessagesBuilder_ == null) {
                ensureScheduleMessagesIsMutable();
                scheduleMessages_.add(index, builderForValue.build());
                onChanged();
            } else {
                scheduleMessagesBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <pre>
         * 返回的预定消息列表
         * </pre>
         */
        public Builder addAllScheduleMessages(
                Iterable<? extends ScheduledMessage> values) {
            if (scheduleMessagesBuilder_ == null) {
                ensureScheduleMessagesIsMutable();
                // The whole Iterable is appended in its iteration order after the owned copy has
                // been made.
                AbstractMessageLite.Builder.addAll(
                        values, scheduleMessages_);
                onChanged();
            } else {
                scheduleMessagesBuilder_.addAllMessages(values);
            }
            return this;
        }

        /**
         * <pre>
         * 返回的预定消息列表
         * </pre>
         */
        public Builder clearScheduleMessages() {
            if (scheduleMessagesBuilder_ == null) {
                // Resets to the shared empty list instead of emptying the current one, since that
                // list may belong to a built message.
                scheduleMessages_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000001);
                onChanged();
            } else {
                scheduleMessagesBuilder_.clear();
            }
            return this;
        }

        /**
         * <pre>
         * 返回的预定消息列表
         * </pre>
         */
        public Builder removeScheduleMessages(int index) {
            if (scheduleMessagesBuilder_ == null) {
                ensureScheduleMessagesIsMutable();
                // Removing at an index shifts later entries left, and the copy-on-write step runs
                // first so a shared list is not changed.
                scheduleMessages_.remove(index);
                onChanged();
            } else {
                scheduleMessagesBuilder_.remove(index);
            }
            return this;
        }

        /**
         * <pre>
         * 返回的预定消息列表
         * </pre>
         */
        public ScheduledMessage.Builder getScheduleMessagesBuilder(
                int index) {
            // Switches this builder into field-builder mode for good, and returns a nested builder
            // whose changes show up in later builds.
            return getScheduleMessagesFieldBuilder().getBuilder(index);
        }

        /**
         * <pre>
         * 返回的预定消息列表
         * </pre>
         */
        public ScheduledMessageOrBuilder getScheduleMessagesOrBuilder(
                int index) {
            if (scheduleMessagesBuilder_ == null) {
                return scheduleMessages_.get(index);
            } else {
                return scheduleMessagesBuilder_.getMessageOrBuilder(index);
            }
        }

        /**
         * <pre>
         * 返回的预定消息列表
         * </pre>
         */
        public List<? extends ScheduledMessageOrBuilder>
        getScheduleMessagesOrBuilderList() {
            if (scheduleMessagesBuilder_ != null) {
                return scheduleMessagesBuilder_.getMessageOrBuilderList();
            } else {
                return Collections.unmodifiableList(scheduleMessages_);
            }
        }

        /**
         * <pre>
         * 返回的预定消息列表
         * </pre>
         */
        public ScheduledMessage.Builder addScheduleMessagesBuilder() {
            // Appends a default ScheduledMessage and returns its builder, so the new entry can be
            // filled in place.
            return getScheduleMessagesFieldBuilder().addBuilder(
                    ScheduledMessage.getDefaultInstance());
        }

        /**
         * <pre>
         * 返回的预定消息列表
         * </pre>
         */
        public ScheduledMessage.Builder addScheduleMessagesBuilder(
                int index) {
            return getScheduleMessagesFieldBuilder().addBuilder(
                    index, ScheduledMessage.getDefaultInstance());
        }

        /**
         * <pre>
         * 返回的预定消息列表
         * </pre>
         */
        public List<ScheduledMessage.Builder>
        getScheduleMessagesBuilderList() {
            return getScheduleMessagesFieldBuilder().getBuilderList();
        }

        private RepeatedFieldBuilderV3<
                ScheduledMessage, ScheduledMessage.Builder, ScheduledMessageOrBuilder>
        getScheduleMessagesFieldBuilder() {
            // The field builder receives the current list, whether this builder owns it, the
            // parent used for change notifications and the clean state. The plain list is then
            // nulled so the two stores can never drift apart.
            if (scheduleMessagesBuilder_ == null) {
                scheduleMessagesBuilder_ = new RepeatedFieldBuilderV3<
                        ScheduledMessage, ScheduledMessage.Builder, ScheduledMessageOrBuilder>(
                        scheduleMessages_,
                        ((bitField0_ & 0x00000001) == 0x00000001),
                        getParentForChildren(),
                        isClean());
                scheduleMessages_ = null;
            }
            return scheduleMessagesBuilder_;
        }

        @java.lang.Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Replaces the builder's unknown fields with the given set.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @java.lang.Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Combines the given unknown fields with those already held.
            return super.mergeUnknownFields(unknownFields);
        }
    }

}
