/*
 * Defines an immutable protocol-buffer message with a boolean field 1 and a repeated field 2 of
 * Lottery messages, together with a Builder that assembles instances. Bytes go through PARSER into
 * the private stream constructor, which reads tags one at a time and keeps any unrecognised ones.
 * Output goes through writeTo and getSerializedSize, which emit the fields in the same order, and
 * the computed size and hash are cached on the instance. The Builder holds the list either as a
 * plain list, shared until its first change and then copied, or through a nested
 * RepeatedFieldBuilderV3. buildPartial hands whichever form is active over to a new message.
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

import im.Lottery;
import im.LotteryOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Instances are never changed after construction: the parsing constructor and Builder.buildPartial
 * are the only places that fill the fields, and every accessor only reads them.
 */
public final class ListLotteriesResp extends
        GeneratedMessageV3 implements ListLotteriesRespOrBuilder {
    /**
     * Field numbers form part of each wire tag as (number << 3) | wireType, so field 1 as a varint
     * gives tag 8 and field 2 as a length-delimited message gives tag 18. hashCode also mixes them
     * in.
     */
    public static final int HAS_REMAINING_FIELD_NUMBER = 1;
    public static final int LOTTERIES_FIELD_NUMBER = 2;
    private static final long serialVersionUID = 0L;
    /**
     * Holds false and an empty list. toBuilder compares against it by identity, and the typed
     * mergeFrom skips it.
     */
    private static final ListLotteriesResp DEFAULT_INSTANCE = new ListLotteriesResp();
    /**
     * Every static parseFrom variant ends up in parsePartialFrom, which builds the message through
     * the stream constructor below.
     */
    private static final Parser<ListLotteriesResp> PARSER =
            new AbstractParser<ListLotteriesResp>() {
                @Override
                public ListLotteriesResp parsePartialFrom(
                        CodedInputStream input,
                        ExtensionRegistryLite extensionRegistry)
                        throws InvalidProtocolBufferException {
                    return new ListLotteriesResp(input, extensionRegistry);
                }
            };
    private boolean hasRemaining_;
    private List<Lottery> lotteries_;
    private int bitField0_;
    /**
     * Caches the isInitialized answer: -1 means not yet computed, 1 means true and 0 means false.
     */
    private byte memoizedIsInitialized = -1;

    /**
     * Starts from the proto3 defaults so that a parse which stops early still leaves valid field
     * values.
     */
    private ListLotteriesResp() {
        hasRemaining_ = false;
        lotteries_ = Collections.emptyList();
    }

    /**
     * Leaves the fields for buildPartial to assign straight after this call.
     */
    private ListLotteriesResp(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    // Reads tags until the end of input; unrecognised fields are kept in unknownFields.
    private ListLotteriesResp(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Runs the default constructor first, so a message attached to a parse error has an empty
        // list rather than null.
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        // Bit 0x2 records whether this parse has already allocated its own ArrayList for
        // lotteries_.
        int mutable_bitField0_ = 0;
        try {
            boolean done = false;
            while (!done) {
                int tag = input.readTag();
                switch (tag) {
                    // readTag returns 0 at the end of input, which ends the loop normally.
                    case 0:
                        done = true;
                        break;
                    // Handles every other tag, including fields 1 and 2 arriving with an
                    // unexpected wire type, by storing it in unknownFields. A false result, given
                    // for an end-group tag, stops the loop.
                    default: {
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    // Tag 8 is (1 << 3) | 0. If the field appears more than once, the last value
                    // read wins.
                    case 8: {
                        hasRemaining_ = input.readBool();
                        break;
                    }
                    // Tag 18 is (2 << 3) | 2. Each occurrence appends one Lottery. The list is
                    // allocated only on the first occurrence, so a message with no lotteries keeps
                    // the shared empty list.
                    case 18: {
                        if ((mutable_bitField0_ & 0x00000002) != 0x00000002) {
                            lotteries_ = new ArrayList<Lottery>();
                            mutable_bitField0_ |= 0x00000002;
                        }
                        lotteries_.add(
                                input.readMessage(Lottery.parser(), extensionRegistry));
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches the partly filled message to the error, which lets Builder.mergeFrom keep
            // whatever was read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Any other I/O failure is wrapped so that callers see a single exception type.
            throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // The finally block runs on both success and failure, so even a partial message ends
            // up with a read-only list and a built unknown-field set.
            if (((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
                lotteries_ = Collections.unmodifiableList(lotteries_);
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        return ChatProto.internal_static_im_chat_ListLotteriesResp_descriptor;
    }

    /**
     * Each parseFrom overload delegates to PARSER. Its isInitialized check cannot fail here
     * because isInitialized always returns true.
     */
    public static ListLotteriesResp parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ListLotteriesResp parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static ListLotteriesResp parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ListLotteriesResp parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static ListLotteriesResp parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ListLotteriesResp parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * The InputStream and CodedInputStream overloads let plain IOExceptions pass through
     * unwrapped, unlike the byte-array and buffer forms.
     */
    public static ListLotteriesResp parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static ListLotteriesResp parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix and then exactly that many bytes, so several messages can be
     * read one after another from a single stream.
     */
    public static ListLotteriesResp parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static ListLotteriesResp parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static ListLotteriesResp parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static ListLotteriesResp parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * DEFAULT_INSTANCE.toBuilder returns a fresh Builder without merging anything into it.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Copies the prototype's fields into an empty Builder through the typed mergeFrom.
     */
    public static Builder newBuilder(ListLotteriesResp prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static ListLotteriesResp getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<ListLotteriesResp> parser() {
        return PARSER;
    }

    @Override
    public Parser<ListLotteriesResp> getParserForType() {
        return PARSER;
    }

    /**
     * ensureFieldAccessorsInitialized binds the reflection accessors to this class and its
     * Builder, which the reflective setField-style methods of the Builder depend on.
     */
    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        return ChatProto.internal_static_im_chat_ListLotteriesResp_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        ListLotteriesResp.class,
                        Builder.class);
    }

    @Override
    public boolean getHasRemaining() {
        return hasRemaining_;
    }

    /**
     * Returns the stored list itself without copying it. The parsing path and the plain-list build
     * path wrap that list as unmodifiable before storing it.
     */
    @Override
    public List<Lottery> getLotteriesList() {
        return lotteries_;
    }

    /**
     * Returns the same list, viewed as LotteryOrBuilder elements.
     */
    @Override
    public List<? extends LotteryOrBuilder>
    getLotteriesOrBuilderList() {
        return lotteries_;
    }

    @Override
    public int getLotteriesCount() {
        return lotteries_.size();
    }

    /**
     * An index outside 0 to count-1 throws IndexOutOfBoundsException from the list.
     */
    @Override
    public Lottery getLotteries(int index) {
        return lotteries_.get(index);
    }

    @Override
    public LotteryOrBuilder getLotteriesOrBuilder(
            int index) {
        return lotteries_.get(index);
    }

    /**
     * This message has no required fields, so the first call records 1 and every later call
     * returns true from the cache.
     */
    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }

    /**
     * A false flag is the proto3 default and is left out entirely. Fields go out in number order
     * and then the unknown fields, which matches what getSerializedSize counts.
     */
    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        if (hasRemaining_) {
            output.writeBool(1, hasRemaining_);
        }
        for (int i = 0; i < lotteries_.size(); i++) {
            output.writeMessage(2, lotteries_.get(i));
        }
        unknownFields.writeTo(output);
    }

    /**
     * For example, with the flag true and one Lottery whose own size is 5, the result is 2 (one
     * tag byte plus one bool byte) plus 7 (one tag byte, one length byte and 5), giving 9, plus
     * any unknown fields. The total is cached in memoizedSize, where -1 means not yet computed.
     */
    @Override
    public int getSerializedSize() {
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (hasRemaining_) {
            size += CodedOutputStream
                    .computeBoolSize(1, hasRemaining_);
        }
        for (int i = 0; i < lotteries_.size(); i++) {
            size += CodedOutputStream
                    .computeMessageSize(2, lotteries_.get(i));
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    /**
     * An object of another type is left to the superclass comparison. Two messages of this type
     * are equal when the flag, the list elements in order and the unknown fields all match.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ListLotteriesResp)) {
            return super.equals(obj);
        }
        ListLotteriesResp other = (ListLotteriesResp) obj;

        if (getHasRemaining()
                != other.getHasRemaining()) return false;
        if (!getLotteriesList()
                .equals(other.getLotteriesList())) return false;
        if (!unknownFields.equals(other.unknownFields)) return false;
        return true;
    }

    /**
     * Starts from 41 and the descriptor's hash, then mixes in each field number and value. The
     * list is mixed in only when it is non-empty, so an empty list adds nothing. The result is
     * cached in memoizedHashCode, with 0 meaning not yet computed.
     */
    @Override
    public int hashCode() {
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + HAS_REMAINING_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getHasRemaining());
        if (getLotteriesCount() > 0) {
            hash = (37 * hash) + LOTTERIES_FIELD_NUMBER;
            hash = (53 * hash) + getLotteriesList().hashCode();
        }
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * The default instance has nothing to copy, so it gets a bare Builder, while any other
     * instance is merged into a new one.
     */
    @Override
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    public ListLotteriesResp getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * At any moment exactly one list store is in use: either lotteries_, while lotteriesBuilder_
     * is null, or lotteriesBuilder_, while lotteries_ is null. Every list method checks
     * lotteriesBuilder_ to decide which store to use.
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            ListLotteriesRespOrBuilder {
        private boolean hasRemaining_;
        private List<Lottery> lotteries_ =
                Collections.emptyList();
        /**
         * Stays null until the first method that needs nested builders calls
         * getLotteriesFieldBuilder. After that, every list operation goes through it.
         */
        private RepeatedFieldBuilderV3<
                Lottery, Lottery.Builder, LotteryOrBuilder> lotteriesBuilder_;
        private int bitField0_;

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
            return ChatProto.internal_static_im_chat_ListLotteriesResp_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return ChatProto.internal_static_im_chat_ListLotteriesResp_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            ListLotteriesResp.class,
                            Builder.class);
        }

        /**
         * When the library flag alwaysUseFieldBuilders is set, the Builder starts out in
         * field-builder mode instead of plain-list mode.
         */
        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
                getLotteriesFieldBuilder();
            }
        }

        /**
         * Resets the flag and the list to their defaults. In field-builder mode the nested builder
         * is emptied in place rather than discarded.
         */
        @Override
        public Builder clear() {
            super.clear();
            hasRemaining_ = false;

            if (lotteriesBuilder_ == null) {
                lotteries_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000002);
            } else {
                lotteriesBuilder_.clear();
            }
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return ChatProto.internal_static_im_chat_ListLotteriesResp_descriptor;
        }

        @Override
        public ListLotteriesResp getDefaultInstanceForType() {
            return ListLotteriesResp.getDefaultInstance();
        }

        /**
         * Wraps buildPartial and throws if the result is not initialized. That cannot happen here,
         * so it behaves the same as buildPartial.
         */
        @Override
        public ListLotteriesResp build() {
            ListLotteriesResp result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        /**
         * In plain-list mode the list is frozen and its owned bit cleared before the new message
         * takes it. Any later change on this Builder therefore copies the list first and cannot
         * reach the built message.
         */
        @Override
        public ListLotteriesResp buildPartial() {
            ListLotteriesResp result = new ListLotteriesResp(this);
            result.hasRemaining_ = hasRemaining_;
            if (lotteriesBuilder_ == null) {
                if (((bitField0_ & 0x00000002) == 0x00000002)) {
                    lotteries_ = Collections.unmodifiableList(lotteries_);
                    bitField0_ = (bitField0_ & ~0x00000002);
                }
                result.lotteries_ = lotteries_;
            } else {
                result.lotteries_ = lotteriesBuilder_.build();
            }
            result.bitField0_ = 0;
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
         * Any message that is not this type goes to the superclass's reflective merge.
         */
        @Override
        public Builder mergeFrom(Message other) {
            if (other instanceof ListLotteriesResp) {
                return mergeFrom((ListLotteriesResp) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Merging the default instance changes nothing, so it returns at once.
         */
        public Builder mergeFrom(ListLotteriesResp other) {
            if (other == ListLotteriesResp.getDefaultInstance()) {
                return this;
            }
            // Only a true flag is copied, so merging a message whose flag is false never clears a
            // flag already set here.
            if (other.getHasRemaining()) {
                setHasRemaining(other.getHasRemaining());
            }
            if (lotteriesBuilder_ == null) {
                if (!other.lotteries_.isEmpty()) {
                    // An empty local list simply takes the other message's read-only list without
                    // copying it. The owned bit is cleared, so a later addition copies the list
                    // before changing it.
                    if (lotteries_.isEmpty()) {
                        lotteries_ = other.lotteries_;
                        bitField0_ = (bitField0_ & ~0x00000002);
                    } else {
                        ensureLotteriesIsMutable();
                        lotteries_.addAll(other.lotteries_);
                    }
                    onChanged();
                }
            } else {
                if (!other.lotteries_.isEmpty()) {
                    // If the nested builder is empty, it is dropped in favour of sharing the other
                    // list. It is recreated only when alwaysUseFieldBuilders demands it.
                    if (lotteriesBuilder_.isEmpty()) {
                        lotteriesBuilder_.dispose();
                        lotteriesBuilder_ = null;
                        lotteries_ = other.lotteries_;
                        bitField0_ = (bitField0_ & ~0x00000002);
                        lotteriesBuilder_ =
                                GeneratedMessageV3.alwaysUseFieldBuilders
                                        ? getLotteriesFieldBuilder() : null;
                    } else {
                        lotteriesBuilder_.addAllMessages(other.lotteries_);
                    }
                }
            }
            // Unknown fields from both sides are combined, not replaced.
            mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        /**
         * If parsing fails, the finally block still merges the partial message attached to the
         * error. Fields read before the failure are therefore kept, and the error is rethrown
         * afterwards.
         */
        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            ListLotteriesResp parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (ListLotteriesResp) e.getUnfinishedMessage();
                // unwrapIOException rethrows the underlying IOException when the parse error was
                // wrapping one.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        @Override
        public boolean getHasRemaining() {
            return hasRemaining_;
        }

        /**
         * onChanged lets a parent builder know that this nested builder has been modified.
         */
        public Builder setHasRemaining(boolean value) {
            hasRemaining_ = value;
            onChanged();
            return this;
        }

        public Builder clearHasRemaining() {
            hasRemaining_ = false;
            onChanged();
            return this;
        }

        // Bit 0x2 of bitField0_ marks lotteries_ as a private, mutable copy.
        private void ensureLotteriesIsMutable() {
            // For example, right after a shared list is merged in, the bit is clear. The first add
            // then copies that list into a new ArrayList and sets the bit, and later adds go
            // straight to the copy.
            if (!((bitField0_ & 0x00000002) == 0x00000002)) {
                lotteries_ = new ArrayList<Lottery>(lotteries_);
                bitField0_ |= 0x00000002;
            }
        }

        /**
         * In plain-list mode this returns a read-only view, so callers cannot bypass the Builder's
         * methods to change the list.
         */
        @Override
        public List<Lottery> getLotteriesList() {
            if (lotteriesBuilder_ == null) {
                return Collections.unmodifiableList(lotteries_);
            } else {
                return lotteriesBuilder_.getMessageList();
            }
        }

        @Override
        public int getLotteriesCount() {
            if (lotteriesBuilder_ == null) {
                return lotteries_.size();
            } else {
                return lotteriesBuilder_.getCount();
            }
        }

        @Override
        public Lottery getLotteries(int index) {
            if (lotteriesBuilder_ == null) {
                return lotteries_.get(index);
            } else {
                return lotteriesBuilder_.getMessage(index);
            }
        }

        /**
         * Replaces the element at index, which must already exist. A null value is rejected before
         * the list is copied.
         */
        public Builder setLotteries(
                int index, Lottery value) {
            if (lotteriesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureLotteriesIsMutable();
                lotteries_.set(index, value);
                onChanged();
            } else {
                lotteriesBuilder_.setMessage(index, value);
            }
            return this;
        }

        /**
         * Stores a snapshot built from builderForValue, so later edits to that builder do not
         * change the stored element.
         */
        public Builder setLotteries(
                int index, Lottery.Builder builderForValue) {
            if (lotteriesBuilder_ == null) {
                ensureLotteriesIsMutable();
                lotteries_.set(index, builderForValue.build());
                onChanged();
            } else {
                lotteriesBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * Appends to the end. Null is rejected in plain-list mode before the list is copied.
         */
        public Builder addLotteries(Lottery value) {
            if (lotteriesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureLotteriesIsMutable();
                lotteries_.add(value);
                onChanged();
            } else {
                lotteriesBuilder_.addMessage(value);
            }
            return this;
        }

        /**
         * Inserts at index and shifts later elements up. The index may equal the current count.
         */
        public Builder addLotteries(
                int index, Lottery value) {
            if (lotteriesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureLotteriesIsMutable();
                lotteries_.add(index, value);
                onChanged();
            } else {
                lotteriesBuilder_.addMessage(index, value);
            }
            return this;
        }

        public Builder addLotteries(
                Lottery.Builder builderForValue) {
            if (lotteriesBuilder_ == null) {
                ensureLotteriesIsMutable();
                lotteries_.add(builderForValue.build());
                onChanged();
            } else {
                lotteriesBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        public Builder addLotteries(
                int index, Lottery.Builder builderForValue) {
            if (lotteriesBuilder_ == null) {
                ensureLotteriesIsMutable();
                lotteries_.add(index, builderForValue.build());
                onChanged();
            } else {
                lotteriesBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * Copies the list first when it is shared, then appends the values in iteration order.
         */
        public Builder addAllLotteries(
                Iterable<? extends Lottery> values) {
            if (lotteriesBuilder_ == null) {
                ensureLotteriesIsMutable();
                AbstractMessageLite.Builder.addAll(
                        values, lotteries_);
                onChanged();
            } else {
                lotteriesBuilder_.addAllMessages(values);
            }
            return this;
        }

        /**
         * Puts back the shared empty list and clears the owned bit, so nothing is copied until the
         * next change.
         */
        public Builder clearLotteries() {
            if (lotteriesBuilder_ == null) {
                lotteries_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000002);
                onChanged();
            } else {
                lotteriesBuilder_.clear();
            }
            return this;
        }

        /**
         * Copies the list first if it is shared, then removes the element, shifting later elements
         * down.
         */
        public Builder removeLotteries(int index) {
            if (lotteriesBuilder_ == null) {
                ensureLotteriesIsMutable();
                lotteries_.remove(index);
                onChanged();
            } else {
                lotteriesBuilder_.remove(index);
            }
            return this;
        }

        /**
         * Calling this switches the Builder to field-builder mode for good, and returns a live
         * builder for the element at index.
         */
        public Lottery.Builder getLotteriesBuilder(
                int index) {
            return getLotteriesFieldBuilder().getBuilder(index);
        }

        @Override
        public LotteryOrBuilder getLotteriesOrBuilder(
                int index) {
            if (lotteriesBuilder_ == null) {
                return lotteries_.get(index);
            } else {
                return lotteriesBuilder_.getMessageOrBuilder(index);
            }
        }

        @Override
        public List<? extends LotteryOrBuilder>
        getLotteriesOrBuilderList() {
            if (lotteriesBuilder_ != null) {
                return lotteriesBuilder_.getMessageOrBuilderList();
            } else {
                return Collections.unmodifiableList(lotteries_);
            }
        }

        /**
         * Appends a default Lottery and returns its builder, whose edits show up in this Builder's
         * list.
         */
        public Lottery.Builder addLotteriesBuilder() {
            return getLotteriesFieldBuilder().addBuilder(
                    Lottery.getDefaultInstance());
        }

        public Lottery.Builder addLotteriesBuilder(
                int index) {
            return getLotteriesFieldBuilder().addBuilder(
                    index, Lottery.getDefaultInstance());
        }

        public List<Lottery.Builder>
        getLotteriesBuilderList() {
            return getLotteriesFieldBuilder().getBuilderList();
        }

        /**
         * Moves the current list into a new RepeatedFieldBuilderV3 and tells it whether that list
         * is already a private copy. Setting lotteries_ to null afterwards keeps the list stored
         * in only one place.
         */
        private RepeatedFieldBuilderV3<
                Lottery, Lottery.Builder, LotteryOrBuilder>
        getLotteriesFieldBuilder() {
            if (lotteriesBuilder_ == null) {
                lotteriesBuilder_ = new RepeatedFieldBuilderV3<
                        Lottery, Lottery.Builder, LotteryOrBuilder>(
                        lotteries_,
                        ((bitField0_ & 0x00000002) == 0x00000002),
                        getParentForChildren(),
                        isClean());
                lotteries_ = null;
            }
            return lotteriesBuilder_;
        }

        /**
         * The proto3 setter replaces the unknown fields of this Builder.
         */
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
}
