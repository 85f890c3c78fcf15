/*
 * Defines an immutable protobuf message carrying an ordered, repeated list of DialogAnchor entries
 * under field 1, plus its Builder. Bytes reach the private stream constructor through PARSER,
 * which collects each field-1 entry into a list, keeps unrecognised fields in unknownFields, and
 * seals the list unmodifiable. writeTo and getSerializedSize walk the same list to write it back
 * out. The Builder holds the entries in one of two forms: a plain list, or a
 * RepeatedFieldBuilderV3 once nested builders are requested. After that switch its plain list is
 * null and every accessor goes through the field builder. Size and hash are memoized because a
 * built message never changes.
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

import im.DialogAnchor;
import im.DialogAnchorOrBuilder;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Read-only request message; instances come only from the Builder, PARSER or the shared
 * DEFAULT_INSTANCE, and its single list field is never reassigned after construction.
 */
public  final class ListCombinedMessagesReq extends
        GeneratedMessageV3 implements
        ListCombinedMessagesReqOrBuilder {
private static final long serialVersionUID = 0L;
    // Use ListCombinedMessagesReq.newBuilder() to construct.
    private ListCombinedMessagesReq(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }
    private ListCombinedMessagesReq() {
        // Starting from an empty list means getters never see null; both DEFAULT_INSTANCE and the
        // parsing constructor (via this()) rely on that.
        messageId_ = java.util.Collections.emptyList();
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
        return this.unknownFields;
    }
    /**
     * Reads fields until end of input or an end-group tag, so an empty byte array yields a message
     * with an empty anchor list.
     */
    private ListCombinedMessagesReq(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        // A null registry is rejected before any bytes are consumed.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Bit 0x1 records whether a private ArrayList has been allocated yet; until the first
        // anchor arrives, messageId_ still points at the shared empty list, which must not be
        // added to.
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // readTag returns 0 once the input is exhausted, which ends the loop through case
                // 0.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default: {
                        // Unrecognised tags are copied into unknownFields so they survive a
                        // re-serialization; a false return signals an end-group tag and stops
                        // parsing.
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    // Tag 10 is field 1 with the length-delimited wire type ((1 << 3) | 2); each
                    // occurrence appends one more anchor, so repeated entries keep their wire
                    // order.
                    case 10: {
                        if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                            messageId_ = new java.util.ArrayList<DialogAnchor>();
                            mutable_bitField0_ |= 0x00000001;
                        }
                        messageId_.add(
                                input.readMessage(DialogAnchor.parser(), extensionRegistry));
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The half-built message travels with the exception so Builder.mergeFrom can still
            // merge whatever was read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (java.io.IOException e) {
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Runs on failure too, so even a partial message exposes only an unmodifiable list;
            // the wrap is skipped when no anchor was read, leaving the shared empty list.
            if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                messageId_ = java.util.Collections.unmodifiableList(messageId_);
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }
    public static final Descriptors.Descriptor
    getDescriptor() {
        return ChatProto.internal_static_im_chat_ListCombinedMessagesReq_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        return ChatProto.internal_static_im_chat_ListCombinedMessagesReq_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        ListCombinedMessagesReq.class, Builder.class);
    }

    /**
     * Wire field number of the anchor list; hashCode mixes it in so that lists under different
     * fields would hash apart.
     */
    public static final int MESSAGE_ID_FIELD_NUMBER = 1;
    private java.util.List<DialogAnchor> messageId_;
    @Override
    public java.util.List<DialogAnchor> getMessageIdList() {
        // Returns the stored list itself, not a copy; in a parsed message it is unmodifiable or
        // the shared empty list.
        return messageId_;
    }
    @Override
    public java.util.List<? extends DialogAnchorOrBuilder>
    getMessageIdOrBuilderList() {
        return messageId_;
    }
    @Override
    public int getMessageIdCount() {
        return messageId_.size();
    }
    @Override
    public DialogAnchor getMessageId(int index) {
        return messageId_.get(index);
    }
    @Override
    public DialogAnchorOrBuilder getMessageIdOrBuilder(
            int index) {
        return messageId_.get(index);
    }

    /**
     * Tri-state cache: -1 not yet checked, 0 false, 1 true. With no required fields the check
     * always ends at 1.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws java.io.IOException {
        // Each anchor is written as its own field-1 record in list order, and preserved unknown
        // fields follow, so a parse-then-write round trip keeps them.
        for (int i = 0; i < messageId_.size(); i++) {
            output.writeMessage(1, messageId_.get(i));
        }
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // -1 marks the size as not yet computed; caching is valid because the list and
        // unknownFields do not change after construction.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        for (int i = 0; i < messageId_.size(); i++) {
            // computeMessageSize counts the tag, the length prefix and the anchor's own bytes,
            // matching what writeTo emits for that entry.
            size += CodedOutputStream
                    .computeMessageSize(1, messageId_.get(i));
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        // Objects that are not this type fall through to the superclass comparison instead of
        // returning false here.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ListCombinedMessagesReq)) {
            return super.equals(obj);
        }
        ListCombinedMessagesReq other = (ListCombinedMessagesReq) obj;

        boolean result = true;
        // List equality is order-sensitive, so the same anchors in a different order make the
        // messages unequal.
        result = result && getMessageIdList()
                .equals(other.getMessageIdList());
        result = result && unknownFields.equals(other.unknownFields);
        return result;
    }

    @Override
    public int hashCode() {
        // Zero means not yet computed; a hash that genuinely works out to 0 is therefore
        // recomputed on every call, with the same result.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        // An empty list adds nothing, so an empty message hashes from the descriptor and unknown
        // fields alone.
        if (getMessageIdCount() > 0) {
            hash = (37 * hash) + MESSAGE_ID_FIELD_NUMBER;
            hash = (53 * hash) + getMessageIdList().hashCode();
        }
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static ListCombinedMessagesReq parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        // Every parseFrom overload funnels into PARSER, so all of them go through the stream
        // constructor above.
        return PARSER.parseFrom(data);
    }
    public static ListCombinedMessagesReq parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static ListCombinedMessagesReq parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static ListCombinedMessagesReq parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static ListCombinedMessagesReq parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static ListCombinedMessagesReq parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static ListCombinedMessagesReq parseFrom(InputStream input)
            throws java.io.IOException {
        // parseWithIOException lets a plain stream I/O failure surface as IOException instead of
        // being wrapped as an invalid-message error.
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static ListCombinedMessagesReq parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }
    public static ListCombinedMessagesReq parseDelimitedFrom(InputStream input)
            throws java.io.IOException {
        // Delimited parsing first reads a varint length and then consumes exactly that many bytes,
        // so several messages can sit back to back in one stream.
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }
    public static ListCombinedMessagesReq parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static ListCombinedMessagesReq parseFrom(
            CodedInputStream input)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static ListCombinedMessagesReq parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
        // The default instance's toBuilder yields a fresh, empty Builder without copying anything.
        return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(ListCombinedMessagesReq prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
        // Only non-default messages are merged in; for the default one an empty Builder is already
        // equivalent.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // The parent is notified of changes when this Builder is nested inside an enclosing
        // message's builder.
        Builder builder = new Builder(parent);
        return builder;
    }
    /**
     * Mutable counterpart of the message; call build or buildPartial to get an immutable snapshot,
     * and keep using the Builder afterwards if needed.
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            ListCombinedMessagesReqOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return ChatProto.internal_static_im_chat_ListCombinedMessagesReq_descriptor;
        }

        @Override
		protected FieldAccessorTable
                internalGetFieldAccessorTable() {
            return ChatProto.internal_static_im_chat_ListCombinedMessagesReq_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            ListCombinedMessagesReq.class, Builder.class);
        }

        // Construct using ListCombinedMessagesReq.newBuilder()
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }
        private void maybeForceBuilderInitialization() {
            // When the library flag is set, the field builder is created eagerly, so the Builder
            // starts in field-builder mode instead of list mode.
            if (GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
                getMessageIdFieldBuilder();
            }
        }
        @Override
        public Builder clear() {
            super.clear();
            // Clears whichever form currently holds the anchors; in list mode the reference is
            // dropped rather than cleared, since the old list may be shared with a built message.
            if (messageIdBuilder_ == null) {
                messageId_ = java.util.Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000001);
            } else {
                messageIdBuilder_.clear();
            }
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return ChatProto.internal_static_im_chat_ListCombinedMessagesReq_descriptor;
        }

        @Override
        public ListCombinedMessagesReq getDefaultInstanceForType() {
            return ListCombinedMessagesReq.getDefaultInstance();
        }

        @Override
        public ListCombinedMessagesReq build() {
            ListCombinedMessagesReq result = buildPartial();
            // isInitialized always returns true here, so this check never throws for this message.
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public ListCombinedMessagesReq buildPartial() {
            ListCombinedMessagesReq result = new ListCombinedMessagesReq(this);
            int from_bitField0_ = bitField0_;
            if (messageIdBuilder_ == null) {
                // The list is wrapped unmodifiable and its owned bit is cleared, so the next
                // mutation copies it instead of altering the list now held by the result.
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    messageId_ = java.util.Collections.unmodifiableList(messageId_);
                    bitField0_ = (bitField0_ & ~0x00000001);
                }
                result.messageId_ = messageId_;
            } else {
                // In field-builder mode, each nested builder is built into an immutable list for
                // the result.
                result.messageId_ = messageIdBuilder_.build();
            }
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
        @Override
        public Builder mergeFrom(Message other) {
            // A message of this exact type takes the typed merge below; any other Message goes
            // through the reflective superclass merge.
            if (other instanceof ListCombinedMessagesReq) {
                return mergeFrom((ListCombinedMessagesReq)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(ListCombinedMessagesReq other) {
            // Merging the default instance adds nothing, so it returns early, skipping even
            // onChanged.
            if (other == ListCombinedMessagesReq.getDefaultInstance()) return this;
            if (messageIdBuilder_ == null) {
                if (!other.messageId_.isEmpty()) {
                    // When this Builder is empty, the other message's immutable list is adopted
                    // without copying, and the owned bit is cleared. Example: merging three
                    // anchors into an empty Builder shares that list, and a later addMessageId
                    // copies all three into a new ArrayList before appending a fourth.
                    if (messageId_.isEmpty()) {
                        messageId_ = other.messageId_;
                        bitField0_ = (bitField0_ & ~0x00000001);
                    } else {
                        ensureMessageIdIsMutable();
                        messageId_.addAll(other.messageId_);
                    }
                    onChanged();
                }
            } else {
                if (!other.messageId_.isEmpty()) {
                    // An empty field builder is discarded so the other list can be adopted the
                    // same cheap way; a new field builder is created only if the library flag
                    // forces it.
                    if (messageIdBuilder_.isEmpty()) {
                        messageIdBuilder_.dispose();
                        messageIdBuilder_ = null;
                        messageId_ = other.messageId_;
                        bitField0_ = (bitField0_ & ~0x00000001);
                        messageIdBuilder_ =
                                GeneratedMessageV3.alwaysUseFieldBuilders ?
                                        getMessageIdFieldBuilder() : null;
                    } else {
                        // A non-empty field builder appends the other anchors after its own,
                        // keeping both orders.
                        messageIdBuilder_.addAllMessages(other.messageId_);
                    }
                }
            }
            // Unknown fields from the other message are merged as well, so they survive a merge
            // followed by serialization.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            // Whatever was parsed, complete or partial, is merged in the finally block before any
            // exception propagates, so a failed read can still leave earlier anchors in this
            // Builder.
            ListCombinedMessagesReq parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (ListCombinedMessagesReq) e.getUnfinishedMessage();
                // Rethrows the underlying IOException when the failure came from the stream rather
                // than from malformed bytes.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }
        /**
         * Bit 0x1 means messageId_ is a private ArrayList this Builder may change in place; when
         * clear, the list may be shared and must be copied first.
         */
        private int bitField0_;

        private java.util.List<DialogAnchor> messageId_ =
                java.util.Collections.emptyList();
        /**
         * Copy-on-write step called before every in-place change in list mode; it copies at most
         * once until buildPartial or a merge clears the bit again.
         */
        private void ensureMessageIdIsMutable() {
            if (!((bitField0_ & 0x00000001) == 0x00000001)) {
                messageId_ = new java.util.ArrayList<DialogAnchor>(messageId_);
                bitField0_ |= 0x00000001;
            }
        }

        /**
         * Null while the Builder is in list mode; once created it owns the anchors and messageId_
         * is set to null.
         */
        private RepeatedFieldBuilderV3<
                DialogAnchor, DialogAnchor.Builder, DialogAnchorOrBuilder> messageIdBuilder_;

        public java.util.List<DialogAnchor> getMessageIdList() {
            if (messageIdBuilder_ == null) {
                // An unmodifiable view keeps callers from bypassing the copy-on-write bit.
                return java.util.Collections.unmodifiableList(messageId_);
            } else {
                return messageIdBuilder_.getMessageList();
            }
        }
        public int getMessageIdCount() {
            if (messageIdBuilder_ == null) {
                return messageId_.size();
            } else {
                return messageIdBuilder_.getCount();
            }
        }
        public DialogAnchor getMessageId(int index) {
            if (messageIdBuilder_ == null) {
                return messageId_.get(index);
            } else {
                return messageIdBuilder_.getMessage(index);
            }
        }
        public Builder setMessageId(
                int index, DialogAnchor value) {
            if (messageIdBuilder_ == null) {
                // List mode checks for null itself; field-builder mode leaves the check to
                // RepeatedFieldBuilderV3.
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureMessageIdIsMutable();
                messageId_.set(index, value);
                onChanged();
            } else {
                messageIdBuilder_.setMessage(index, value);
            }
            return this;
        }
        public Builder setMessageId(
                int index, DialogAnchor.Builder builderForValue) {
            if (messageIdBuilder_ == null) {
                ensureMessageIdIsMutable();
                // The nested builder is built at call time, so later edits to builderForValue do
                // not reach this entry.
                messageId_.set(index, builderForValue.build());
                onChanged();
            } else {
                messageIdBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }
        public Builder addMessageId(DialogAnchor value) {
            if (messageIdBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureMessageIdIsMutable();
                messageId_.add(value);
                onChanged();
            } else {
                messageIdBuilder_.addMessage(value);
            }
            return this;
        }
        public Builder addMessageId(
                int index, DialogAnchor value) {
            if (messageIdBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureMessageIdIsMutable();
                // Inserts at the index and shifts later anchors; an index past the current size
                // throws from the list.
                messageId_.add(index, value);
                onChanged();
            } else {
                messageIdBuilder_.addMessage(index, value);
            }
            return this;
        }
        public Builder addMessageId(
                DialogAnchor.Builder builderForValue) {
            if (messageIdBuilder_ == null) {
                ensureMessageIdIsMutable();
                messageId_.add(builderForValue.build());
                onChanged();
            } else {
                messageIdBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }
        public Builder addMessageId(
                int index, DialogAnchor.Builder builderForValue) {
            if (messageIdBuilder_ == null) {
                ensureMessageIdIsMutable();
                messageId_.add(index, builderForValue.build());
                onChanged();
            } else {
                messageIdBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }
        public Builder addAllMessageId(
                Iterable<? extends DialogAnchor> values) {
            if (messageIdBuilder_ == null) {
                ensureMessageIdIsMutable();
                // The library helper appends every element of the iterable to the now-owned list.
                AbstractMessageLite.Builder.addAll(
                        values, messageId_);
                onChanged();
            } else {
                messageIdBuilder_.addAllMessages(values);
            }
            return this;
        }
        public Builder clearMessageId() {
            if (messageIdBuilder_ == null) {
                // The reference is swapped for the empty list rather than cleared in place,
                // because the current list may be shared.
                messageId_ = java.util.Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000001);
                onChanged();
            } else {
                messageIdBuilder_.clear();
            }
            return this;
        }
        public Builder removeMessageId(int index) {
            if (messageIdBuilder_ == null) {
                ensureMessageIdIsMutable();
                // Removal shifts later anchors down; an out-of-range index throws
                // IndexOutOfBoundsException.
                messageId_.remove(index);
                onChanged();
            } else {
                messageIdBuilder_.remove(index);
            }
            return this;
        }
        public DialogAnchor.Builder getMessageIdBuilder(
                int index) {
            // Asking for a nested builder moves the Builder into field-builder mode for the rest
            // of its life.
            return getMessageIdFieldBuilder().getBuilder(index);
        }
        public DialogAnchorOrBuilder getMessageIdOrBuilder(
                int index) {
            if (messageIdBuilder_ == null) {
                return messageId_.get(index);  } else {
                return messageIdBuilder_.getMessageOrBuilder(index);
            }
        }
        public java.util.List<? extends DialogAnchorOrBuilder>
        getMessageIdOrBuilderList() {
            if (messageIdBuilder_ != null) {
                return messageIdBuilder_.getMessageOrBuilderList();
            } else {
                return java.util.Collections.unmodifiableList(messageId_);
            }
        }
        public DialogAnchor.Builder addMessageIdBuilder() {
            // Appends a default DialogAnchor and returns its builder; edits made through it appear
            // in the next build.
            return getMessageIdFieldBuilder().addBuilder(
                    DialogAnchor.getDefaultInstance());
        }
        public DialogAnchor.Builder addMessageIdBuilder(
                int index) {
            return getMessageIdFieldBuilder().addBuilder(
                    index, DialogAnchor.getDefaultInstance());
        }
        public java.util.List<DialogAnchor.Builder>
        getMessageIdBuilderList() {
            return getMessageIdFieldBuilder().getBuilderList();
        }
        private RepeatedFieldBuilderV3<
                DialogAnchor, DialogAnchor.Builder, DialogAnchorOrBuilder>
        getMessageIdFieldBuilder() {
            // The conversion hands over the current list and whether it is owned, so the field
            // builder knows whether it must copy before changing it; messageId_ is nulled because
            // the field builder is now the only holder.
            if (messageIdBuilder_ == null) {
                messageIdBuilder_ = new RepeatedFieldBuilderV3<
                        DialogAnchor, DialogAnchor.Builder, DialogAnchorOrBuilder>(
                        messageId_,
                        ((bitField0_ & 0x00000001) == 0x00000001),
                        getParentForChildren(),
                        isClean());
                messageId_ = null;
            }
            return messageIdBuilder_;
        }
        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Replaces unknown fields using the proto3 variant of the superclass setter.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
    }

    /**
     * Shared empty message returned by getDefaultInstance; mergeFrom and toBuilder compare against
     * it by identity.
     */
    private static final ListCombinedMessagesReq DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new ListCombinedMessagesReq();
    }

    public static ListCombinedMessagesReq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Single parser instance; parsePartialFrom builds through the stream constructor, and the
     * parseFrom paths in the abstract parser add the completeness check on top.
     */
    private static final Parser<ListCombinedMessagesReq>
            PARSER = new AbstractParser<ListCombinedMessagesReq>() {
        @Override
        public ListCombinedMessagesReq parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new ListCombinedMessagesReq(input, extensionRegistry);
        }
    };

    /**
     * Exposes the same PARSER used by the static parseFrom methods, so messages can be read from
     * outside without a Builder.
     */
    public static Parser<ListCombinedMessagesReq> parser() {
        return PARSER;
    }

    @Override
    public Parser<ListCombinedMessagesReq> getParserForType() {
        return PARSER;
    }

    @Override
    public ListCombinedMessagesReq getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
