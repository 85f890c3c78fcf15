/*
 * Holds a protobuf request message with a repeated list of ScheduledMessage entries (field 1) and
 * an int32 updatedKeyVer (field 2), plus any unknown fields read from the wire. Instances are
 * immutable and come from one of two paths: the stream constructor, which PARSER and every static
 * parse method reach, or the nested Builder's buildPartial. The Builder keeps the list in one of
 * two forms, a plain list copied on first write or a RepeatedFieldBuilderV3 created once nested
 * builders are asked for, and every list operation branches on which form is active. Serialization
 * writes the entries in list order, then the int only when it is nonzero, then the unknown fields;
 * size and hash are cached after their first computation.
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

public final class ScheduleMessageReq extends
        GeneratedMessageV3 implements
        ScheduleMessageReqOrBuilder {
    /**
     * Field numbers that appear in the wire tags and are mixed into hashCode; field 1 gives tag 10
     * and field 2 gives tag 16 in the parser switch.
     */
    public static final int SCHEDULE_MESSAGES_FIELD_NUMBER = 1;
    public static final int UPDATED_KEY_VER_FIELD_NUMBER = 2;
    private static final long serialVersionUID = 0L;
    /**
     * Shared empty instance with an empty list and a zero int; newBuilder starts from it, and
     * toBuilder compares against it by identity to skip a pointless merge.
     */
    private static final ScheduleMessageReq DEFAULT_INSTANCE = new ScheduleMessageReq();
    /**
     * Every static parseFrom and parseDelimitedFrom variant and getParserForType lead here, so all
     * decoding runs through the stream constructor.
     */
    private static final Parser<ScheduleMessageReq>
            PARSER = new AbstractParser<ScheduleMessageReq>() {
        @Override
        public ScheduleMessageReq parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new ScheduleMessageReq(input, extensionRegistry);
        }
    };
    private int bitField0_;
    private List<ScheduledMessage> scheduleMessages_;
    private int updatedKeyVer_;
    /**
     * Tri-state cache: -1 not yet checked, 1 initialized, 0 not initialized.
     */
    private byte memoizedIsInitialized = -1;

    // Use ScheduleMessageReq.newBuilder() to construct.
    private ScheduleMessageReq(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Sets defaults; the stream constructor calls this first, so a field missing from the input
     * keeps its default (empty list, zero).
     */
    private ScheduleMessageReq() {
        scheduleMessages_ = Collections.emptyList();
        updatedKeyVer_ = 0;
    }

    private ScheduleMessageReq(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        // Rejects a null registry before any input is consumed.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        boolean done = false;
        // Bit 0 records whether the list has been swapped for a fresh ArrayList, so the shared
        // empty list is never mutated and the finally block knows whether to wrap it.
        int mutable_bitField0_ = 0;
        try {
            while (!done) {
                // readTag returns 0 at end of input, which ends the loop in case 0.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // Tag 10 is (1 << 3) | 2, field 1 as a length-delimited value; each occurrence
                    // appends one entry, so entries keep their wire order and repeats accumulate.
                    case 10: {
                        if ((mutable_bitField0_ & 0x00000001) != 0x00000001) {
                            scheduleMessages_ = new ArrayList<ScheduledMessage>();
                            mutable_bitField0_ |= 0x00000001;
                        }
                        scheduleMessages_.add(
                                input.readMessage(ScheduledMessage.parser(), extensionRegistry));
                        break;
                    }
                    // Tag 16 is (2 << 3) | 0, field 2 as a varint; when the field occurs more than
                    // once, the last value read wins.
                    case 16: {

                        updatedKeyVer_ = input.readInt32();
                        break;
                    }
                    // Unrecognized tags are stored in unknownFields so they survive a
                    // re-serialize; a false return (an end-group tag) stops the loop.
                    default: {
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches the partly filled message to the exception so callers such as
            // Builder.mergeFrom can still use what was read.
            throw e.setUnfinishedMessage(this);
        } catch (java.io.IOException e) {
            // A plain IOException from the stream is wrapped so callers only see
            // InvalidProtocolBufferException, with the partial message attached as well.
            throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // The finally block runs on success and on failure alike, so even a partial message
            // ends up with a read-only list and its unknown fields set.
            if ((mutable_bitField0_ & 0x00000001) == 0x00000001) {
                scheduleMessages_ = Collections.unmodifiableList(scheduleMessages_);
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static ScheduleMessageReq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        return ChatProto.internal_static_im_chat_ScheduleMessageReq_descriptor;
    }

    /**
     * toBuilder on the default instance returns a bare new Builder, so this yields an empty
     * builder without a merge.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Starts empty and merges the prototype in, so the builder's list adopts or copies the
     * prototype's list as mergeFrom decides.
     */
    public static Builder newBuilder(ScheduleMessageReq prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Reads a varint length prefix first and then exactly that many bytes, so several messages can
     * be read one after another from one stream.
     */
    public static ScheduleMessageReq parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static ScheduleMessageReq parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * The byte-based overloads hand straight to PARSER and report malformed input as
     * InvalidProtocolBufferException.
     */
    public static ScheduleMessageReq parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ScheduleMessageReq parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static ScheduleMessageReq parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ScheduleMessageReq parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static ScheduleMessageReq parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ScheduleMessageReq parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * The stream overloads go through parseWithIOException, so an I/O failure reaches the caller
     * as IOException rather than staying wrapped.
     */
    public static ScheduleMessageReq parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static ScheduleMessageReq parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static ScheduleMessageReq parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static ScheduleMessageReq parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static Parser<ScheduleMessageReq> parser() {
        return PARSER;
    }

    /**
     * An object of another type is passed to super.equals; otherwise the two lists are compared
     * element by element, then the int, then the unknown fields, stopping at the first mismatch.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ScheduleMessageReq)) {
            return super.equals(obj);
        }
        ScheduleMessageReq other = (ScheduleMessageReq) obj;

        boolean result = true;
        result = result && getScheduleMessagesList()
                .equals(other.getScheduleMessagesList());
        result = result && (getUpdatedKeyVer()
                == other.getUpdatedKeyVer());
        result = result && unknownFields.equals(other.unknownFields);
        return result;
    }

    @Override
    public Parser<ScheduleMessageReq> getParserForType() {
        return PARSER;
    }

    @Override
    public ScheduleMessageReq getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    @Override
    public Builder toBuilder() {
        // Only a non-default message needs its contents merged into the new builder.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            GeneratedMessageV3.BuilderParent parent) {
        return new Builder(parent);
    }

    @Override
    public ScheduledMessage getScheduleMessages(int index) {
        return scheduleMessages_.get(index);
    }

    @Override
    public int getScheduleMessagesCount() {
        return scheduleMessages_.size();
    }

    /**
     * Returns the stored list itself, not a copy; in each path that fills it shown here it is
     * either the empty list or a read-only list, so callers must not try to change it.
     */
    @Override
    public List<ScheduledMessage> getScheduleMessagesList() {
        return scheduleMessages_;
    }

    @Override
    public ScheduledMessageOrBuilder getScheduleMessagesOrBuilder(
            int index) {
        return scheduleMessages_.get(index);
    }

    @Override
    public List<? extends ScheduledMessageOrBuilder>
    getScheduleMessagesOrBuilderList() {
        return scheduleMessages_;
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize of -1 means not yet computed; the message is immutable, so the first result
        // can be reused.
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        // computeMessageSize counts each entry's tag, length prefix and body, so the total follows
        // the entry count and sizes.
        for (int i = 0; i < scheduleMessages_.size(); i++) {
            size += CodedOutputStream
                    .computeMessageSize(1, scheduleMessages_.get(i));
        }
        // Zero is skipped to match writeTo; a nonzero value costs one tag byte plus its varint, so
        // 5 adds 2 bytes while -1 adds 11 because a negative int32 is sign-extended to ten bytes.
        if (updatedKeyVer_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(2, updatedKeyVer_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    @Override
    public int getUpdatedKeyVer() {
        return updatedKeyVer_;
    }

    @Override
    public int hashCode() {
        // Zero means not yet computed, so a hash that happens to come out as 0 is simply
        // recomputed on each call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        // The list is mixed in only when it is non-empty, while field 2 is mixed in even when
        // zero; equal messages still get equal hashes because both sides follow the same rule.
        if (getScheduleMessagesCount() > 0) {
            hash = (37 * hash) + SCHEDULE_MESSAGES_FIELD_NUMBER;
            hash = (53 * hash) + getScheduleMessagesList().hashCode();
        }
        hash = (37 * hash) + UPDATED_KEY_VER_FIELD_NUMBER;
        hash = (53 * hash) + getUpdatedKeyVer();
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable
    internalGetFieldAccessorTable() {
        return ChatProto.internal_static_im_chat_ScheduleMessageReq_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        ScheduleMessageReq.class, Builder.class);
    }

    /**
     * There are no required fields to check, so the first call stores 1 and every call returns
     * true.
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

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // The write order and skip rule match getSerializedSize exactly: entries in list order,
        // field 2 only when nonzero, unknown fields last.
        for (int i = 0; i < scheduleMessages_.size(); i++) {
            output.writeMessage(1, scheduleMessages_.get(i));
        }
        if (updatedKeyVer_ != 0) {
            output.writeInt32(2, updatedKeyVer_);
        }
        unknownFields.writeTo(output);
    }

    /**
     * Mutable counterpart used to assemble a message; it is not thread-safe, and after
     * buildPartial it stays usable because the list it shared with the result is copied before the
     * next change.
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            ScheduleMessageReqOrBuilder {
        /**
         * Bit 0 set means scheduleMessages_ is an ArrayList owned by this builder; clear means it
         * may be the empty list or one shared with a message, and it must be copied before any
         * change.
         */
        private int bitField0_;
        private List<ScheduledMessage> scheduleMessages_ =
                Collections.emptyList();
        /**
         * Null until nested builders are needed; once created it owns the entries and
         * scheduleMessages_ is set to null.
         */
        private RepeatedFieldBuilderV3<
                ScheduledMessage, ScheduledMessage.Builder, ScheduledMessageOrBuilder> scheduleMessagesBuilder_;
        private int updatedKeyVer_;

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        /**
         * Copy on first write: the current contents are copied into a new ArrayList once and bit 0
         * is set, so later calls change that copy in place.
         */
        private void ensureScheduleMessagesIsMutable() {
            if ((bitField0_ & 0x00000001) != 0x00000001) {
                scheduleMessages_ = new ArrayList<ScheduledMessage>(scheduleMessages_);
                bitField0_ |= 0x00000001;
            }
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            return ChatProto.internal_static_im_chat_ScheduleMessageReq_descriptor;
        }

        /**
         * Created lazily from the current list, telling it through bit 0 whether that list is
         * already owned; scheduleMessages_ is then nulled, so any code that reads the list must
         * check scheduleMessagesBuilder_ first.
         */
        private RepeatedFieldBuilderV3<
                ScheduledMessage, ScheduledMessage.Builder, ScheduledMessageOrBuilder>
        getScheduleMessagesFieldBuilder() {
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

        /**
         * When the library flag alwaysUseFieldBuilders is on, the field-builder form is entered
         * right away from both constructors.
         */
        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                getScheduleMessagesFieldBuilder();
            }
        }

        /**
         * In list form the values are appended to the private copy and onChanged is signalled
         * once; in field-builder form the work is handed to addAllMessages.
         */
        public Builder addAllScheduleMessages(
                Iterable<? extends ScheduledMessage> values) {
            if (scheduleMessagesBuilder_ == null) {
                ensureScheduleMessagesIsMutable();
                AbstractMessageLite.Builder.addAll(
                        values, scheduleMessages_);
                onChanged();
            } else {
                scheduleMessagesBuilder_.addAllMessages(values);
            }
            return this;
        }

        @Override
        public Builder addRepeatedField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.addRepeatedField(field, value);
        }

        /**
         * In list form null is rejected here, before ensureScheduleMessagesIsMutable copies
         * anything.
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
         * Inserts at index and shifts later entries; an index outside 0 to count makes the list or
         * field builder throw.
         */
        public Builder addScheduleMessages(
                int index,
                ScheduledMessage value) {
            if (scheduleMessagesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureScheduleMessagesIsMutable();
                scheduleMessages_.add(index, value);
                onChanged();
            } else {
                scheduleMessagesBuilder_.addMessage(index, value);
            }
            return this;
        }

        /**
         * Stores the result of builderForValue.build() at call time, so later edits to that
         * builder do not reach this list.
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

        public Builder addScheduleMessages(
                int index,
                ScheduledMessage.Builder builderForValue) {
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
         * Switches to field-builder form if needed and appends a nested builder seeded from the
         * default entry; its edits appear in the list when this builder is built.
         */
        public ScheduledMessage.Builder addScheduleMessagesBuilder() {
            return getScheduleMessagesFieldBuilder().addBuilder(
                    ScheduledMessage.getDefaultInstance());
        }

        public ScheduledMessage.Builder addScheduleMessagesBuilder(
                int index) {
            return getScheduleMessagesFieldBuilder().addBuilder(
                    index, ScheduledMessage.getDefaultInstance());
        }

        @Override
        public ScheduleMessageReq build() {
            // The message's isInitialized always returns true, so in practice build returns the
            // same result as buildPartial.
            ScheduleMessageReq result = buildPartial();
            if (!result.isInitialized()) {
                throw AbstractMessage.Builder.newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public ScheduleMessageReq buildPartial() {
            // In list form the list is wrapped read-only and bit 0 is cleared, so the builder's
            // next change copies it rather than altering the result; for example after adding A
            // and building, adding B makes a new list [A, B] while the result still holds [A].
            ScheduleMessageReq result = new ScheduleMessageReq(this);
            if (scheduleMessagesBuilder_ == null) {
                if ((bitField0_ & 0x00000001) == 0x00000001) {
                    scheduleMessages_ = Collections.unmodifiableList(scheduleMessages_);
                    bitField0_ = (bitField0_ & ~0x00000001);
                }
                result.scheduleMessages_ = scheduleMessages_;
            } else {
                result.scheduleMessages_ = scheduleMessagesBuilder_.build();
            }
            result.updatedKeyVer_ = updatedKeyVer_;
            // The message's bit field is not carried over; a built message always has it at 0.
            result.bitField0_ = 0;
            onBuilt();
            return result;
        }

        @Override
        public Builder clear() {
            // In list form the list is reset to the shared empty list and bit 0 cleared; in
            // field-builder form the entries are cleared in place and the field builder is kept.
            super.clear();
            if (scheduleMessagesBuilder_ == null) {
                scheduleMessages_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000001);
            } else {
                scheduleMessagesBuilder_.clear();
            }
            updatedKeyVer_ = 0;
            return this;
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

        /**
         * Same reset as clear but for the list only, and in list form it signals onChanged so a
         * parent builder sees the change.
         */
        public Builder clearScheduleMessages() {
            if (scheduleMessagesBuilder_ == null) {
                scheduleMessages_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000001);
                onChanged();
            } else {
                scheduleMessagesBuilder_.clear();
            }
            return this;
        }

        public Builder clearUpdatedKeyVer() {

            // Zero is also the value that getSerializedSize and writeTo skip, so clearing is the
            // same as never setting it.
            updatedKeyVer_ = 0;
            onChanged();
            return this;
        }

        @Override
        public Builder clone() {
            return super.clone();
        }

        @Override
        public ScheduleMessageReq getDefaultInstanceForType() {
            return ScheduleMessageReq.getDefaultInstance();
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return ChatProto.internal_static_im_chat_ScheduleMessageReq_descriptor;
        }

        @Override
        public ScheduledMessage getScheduleMessages(int index) {
            // Each read accessor takes its value from whichever form currently holds the entries.
            if (scheduleMessagesBuilder_ == null) {
                return scheduleMessages_.get(index);
            } else {
                return scheduleMessagesBuilder_.getMessage(index);
            }
        }

        public ScheduledMessage.Builder getScheduleMessagesBuilder(
                int index) {
            return getScheduleMessagesFieldBuilder().getBuilder(index);
        }

        public List<ScheduledMessage.Builder>
        getScheduleMessagesBuilderList() {
            return getScheduleMessagesFieldBuilder().getBuilderList();
        }

        @Override
        public int getScheduleMessagesCount() {
            if (scheduleMessagesBuilder_ == null) {
                return scheduleMessages_.size();
            } else {
                return scheduleMessagesBuilder_.getCount();
            }
        }

        @Override
        public List<ScheduledMessage> getScheduleMessagesList() {
            if (scheduleMessagesBuilder_ == null) {
                // A read-only view over the live list, not a copy.
                return Collections.unmodifiableList(scheduleMessages_);
            } else {
                return scheduleMessagesBuilder_.getMessageList();
            }
        }

        @Override
        public ScheduledMessageOrBuilder getScheduleMessagesOrBuilder(
                int index) {
            if (scheduleMessagesBuilder_ == null) {
                return scheduleMessages_.get(index);
            } else {
                return scheduleMessagesBuilder_.getMessageOrBuilder(index);
            }
        }

        @Override
        public List<? extends ScheduledMessageOrBuilder>
        getScheduleMessagesOrBuilderList() {
            if (scheduleMessagesBuilder_ != null) {
                return scheduleMessagesBuilder_.getMessageOrBuilderList();
            } else {
                return Collections.unmodifiableList(scheduleMessages_);
            }
        }

        @Override
        public int getUpdatedKeyVer() {
            return updatedKeyVer_;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
            return ChatProto.internal_static_im_chat_ScheduleMessageReq_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            ScheduleMessageReq.class, Builder.class);
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public Builder mergeFrom(Message other) {
            // A message of this exact type uses the typed merge; any other message falls back to
            // the descriptor-based merge in the superclass.
            if (other instanceof ScheduleMessageReq) {
                return mergeFrom((ScheduleMessageReq) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(ScheduleMessageReq other) {
            // Merging the default instance changes nothing, so it returns at once.
            if (other == ScheduleMessageReq.getDefaultInstance()) {
                return this;
            }
            if (scheduleMessagesBuilder_ == null) {
                // When this builder's list is empty it adopts the other list by reference and
                // clears bit 0, so the first later change copies it; otherwise the other entries
                // are appended after the existing ones.
                if (!other.scheduleMessages_.isEmpty()) {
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
                    // An empty field builder is dropped and the builder returns to list form with
                    // the other list adopted, re-creating the field builder only when the library
                    // flag requires it.
                    if (scheduleMessagesBuilder_.isEmpty()) {
                        scheduleMessagesBuilder_.dispose();
                        scheduleMessagesBuilder_ = null;
                        scheduleMessages_ = other.scheduleMessages_;
                        bitField0_ = (bitField0_ & ~0x00000001);
                        scheduleMessagesBuilder_ =
                                GeneratedMessageV3.alwaysUseFieldBuilders
                                        ? getScheduleMessagesFieldBuilder() : null;
                    } else {
                        scheduleMessagesBuilder_.addAllMessages(other.scheduleMessages_);
                    }
                }
            }
            // Only a nonzero value overrides, so merging a message with 0 keeps the current value:
            // 3 merged with 0 stays 3, and 3 merged with 7 becomes 7.
            if (other.getUpdatedKeyVer() != 0) {
                setUpdatedKeyVer(other.getUpdatedKeyVer());
            }
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            // A parse failure still merges whatever was read, because the finally block merges any
            // partial message before the exception leaves; unwrapIOException rethrows an
            // underlying IOException if one was wrapped.
            ScheduleMessageReq parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // Keep whatever was read before the failure so it can still be merged.
                parsedMessage = (ScheduleMessageReq) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

        /**
         * Removes the entry at index and shifts later ones down; an index out of range makes the
         * list or field builder throw.
         */
        public Builder removeScheduleMessages(int index) {
            if (scheduleMessagesBuilder_ == null) {
                ensureScheduleMessagesIsMutable();
                scheduleMessages_.remove(index);
                onChanged();
            } else {
                scheduleMessagesBuilder_.remove(index);
            }
            return this;
        }

        @Override
        public Builder setField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.setField(field, value);
        }

        @Override
        public Builder setRepeatedField(
                Descriptors.FieldDescriptor field,
                int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Uses the proto3 form of the superclass setter.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        /**
         * Replaces an existing entry; the index must already exist, because unlike add it cannot
         * extend the list.
         */
        public Builder setScheduleMessages(
                int index,
                ScheduledMessage value) {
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

        public Builder setScheduleMessages(
                int index,
                ScheduledMessage.Builder builderForValue) {
            if (scheduleMessagesBuilder_ == null) {
                ensureScheduleMessagesIsMutable();
                scheduleMessages_.set(index, builderForValue.build());
                onChanged();
            } else {
                scheduleMessagesBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * Any int is accepted; setting 0 has the same effect as clearUpdatedKeyVer, because zero
         * is not written out.
         */
        public Builder setUpdatedKeyVer(int value) {

            updatedKeyVer_ = value;
            onChanged();
            return this;
        }

    }
}
