/*
 * Holds an immutable protobuf message with one repeated field, a list of StickerID messages on
 * field 1, plus any unknown fields read from the wire. Messages come either from the static
 * PARSER, whose parsePartialFrom runs the stream constructor, or from the nested Builder, which
 * collects entries and hands its list to the message in buildPartial. Serialization writes each
 * entry as field 1 and then the unknown fields. Size and hash are cached in inherited fields,
 * which works because the message does not change after construction. The Builder keeps entries
 * either in a plain list or in a RepeatedFieldBuilderV3, and never in both at once.
 */
package im.file;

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

import im.StickerID;
import im.StickerIDOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ListStickersReq extends GeneratedMessageV3 implements ListStickersReqOrBuilder {
    private static final long serialVersionUID = 0L;
    /**
     * With the length-delimited wire type 2 this gives tag (1 << 3) | 2 = 10, which is the case
     * the parsing constructor matches.
     */
    public static final int STICKER_IDS_FIELD_NUMBER = 1;
    private static final ListStickersReq DEFAULT_INSTANCE;
    private static final Parser<ListStickersReq> PARSER;
    /**
     * Fixed after construction: it is the shared empty list, an unmodifiable wrap made while
     * parsing, or the list handed over by Builder.buildPartial.
     */
    private List<StickerID> stickerIds_;
    /**
     * Cached isInitialized answer: -1 means not yet computed and 1 means true.
     */
    private byte memoizedIsInitialized;

    /**
     * Used by Builder.buildPartial, which assigns stickerIds_ directly after this returns, so the
     * list is not set here.
     */
    private ListStickersReq(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.memoizedIsInitialized = -1;
    }

    /**
     * Starts the default instance and the parsing constructor with the shared empty list, so an
     * absent field reads as zero entries.
     */
    private ListStickersReq() {
        this.memoizedIsInitialized = -1;
        this.stickerIds_ = Collections.emptyList();
    }

    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Reads tags until tag 0 (end of input) or until the unknown-field handler reports an
     * end-group tag. Each tag 10 appends one StickerID, so repeated occurrences build up in wire
     * order. Any other tag is kept in unknownFields. On failure the partly filled message is
     * attached to the exception so the caller can still recover it.
     */
    private ListStickersReq(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        // Rejects a null registry before any bytes are consumed.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Bit 1 records that stickerIds_ has been replaced by a private ArrayList, so the shared
        // empty list set by this() is never mutated.
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

        try {
            boolean done = false;
            while (!done) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    case 10:
                        // Allocates the list only at the first entry; a message with no entries
                        // keeps the shared empty list.
                        if ((mutable_bitField0_ & 1) != 1) {
                            this.stickerIds_ = new ArrayList<>();
                            mutable_bitField0_ |= 1;
                        }

                        this.stickerIds_.add(input.readMessage(StickerID.parser(), extensionRegistry));
                        break;
                    default:
                        // parseUnknownFieldProto3 returns false on an end-group tag, which ends
                        // this message.
                        if (!this.parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
        } finally {
            // Runs on both success and failure, so even an unfinished message attached to an
            // exception holds a read-only list and built unknown fields.
            if ((mutable_bitField0_ & 1) == 1) {
                this.stickerIds_ = Collections.unmodifiableList(this.stickerIds_);
            }

            this.unknownFields = unknownFields.build();
            this.makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return DownloadFileProto.internal_static_im_file_ListStickersReq_descriptor;
    }

    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return DownloadFileProto.internal_static_im_file_ListStickersReq_fieldAccessorTable.ensureFieldAccessorsInitialized(ListStickersReq.class, Builder.class);
    }

    /**
     * Returns the internal list itself; it is unmodifiable or the empty list, so callers cannot
     * change the message through it.
     */
    public List<StickerID> getStickerIdsList() {
        return this.stickerIds_;
    }

    public List<? extends StickerIDOrBuilder> getStickerIdsOrBuilderList() {
        return this.stickerIds_;
    }

    public int getStickerIdsCount() {
        return this.stickerIds_.size();
    }

    public StickerID getStickerIds(int index) {
        return this.stickerIds_.get(index);
    }

    public StickerIDOrBuilder getStickerIdsOrBuilder(int index) {
        return this.stickerIds_.get(index);
    }

    /**
     * No field is required, so once computed the cached answer is always true.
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

    /**
     * Writes entries in list order, each as field 1, then the preserved unknown fields;
     * getSerializedSize must count the same bytes.
     */
    public void writeTo(CodedOutputStream output) throws IOException {
        for(int i = 0; i < this.stickerIds_.size(); ++i) {
            output.writeMessage(1, this.stickerIds_.get(i));
        }

        this.unknownFields.writeTo(output);
    }

    /**
     * -1 marks the size as not yet computed. Each entry costs one tag byte, a varint length and
     * its payload, so a 5-byte StickerID adds 1 + 1 + 5 = 7 bytes.
     */
    public int getSerializedSize() {
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        } else {
            size = 0;

            for(int i = 0; i < this.stickerIds_.size(); ++i) {
                size += CodedOutputStream.computeMessageSize(1, this.stickerIds_.get(i));
            }

            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }
    }

    /**
     * Compares entries element by element through List.equals and then the unknown fields; an
     * object of another type goes to the superclass comparison.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof ListStickersReq)) {
            return super.equals(obj);
        } else {
            ListStickersReq other = (ListStickersReq)obj;
            boolean result = true;
            result = result && this.getStickerIdsList().equals(other.getStickerIdsList());
            result = result && this.unknownFields.equals(other.unknownFields);
            return result;
        }
    }

    /**
     * Zero stands for not yet computed, so a hash that really is 0 is recomputed on each call. The
     * field number and the list hash are mixed in only when the list is non-empty.
     */
    public int hashCode() {
        if (this.memoizedHashCode != 0) {
            return this.memoizedHashCode;
        } else {
            int hash = 41;
            hash = 19 * hash + getDescriptor().hashCode();
            if (this.getStickerIdsCount() > 0) {
                hash = 37 * hash + 1;
                hash = 53 * hash + this.getStickerIdsList().hashCode();
            }

            hash = 29 * hash + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }
    }

    /**
     * Every parseFrom overload delegates to PARSER, which fails with
     * InvalidProtocolBufferException on malformed input.
     */
    public static ListStickersReq parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ListStickersReq parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static ListStickersReq parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ListStickersReq parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static ListStickersReq parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ListStickersReq parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * The stream variants report read failures as IOException rather than wrapping them.
     */
    public static ListStickersReq parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static ListStickersReq parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix and then exactly that many bytes as the message, so several
     * messages can follow one another in one stream.
     */
    public static ListStickersReq parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static ListStickersReq parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static ListStickersReq parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static ListStickersReq parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Every new builder starts from the default instance, so it begins with no entries.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Copies the prototype's entries and unknown fields into a fresh builder.
     */
    public static Builder newBuilder(ListStickersReq prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * The default instance gives a fresh empty Builder. Any other message is merged in, and the
     * builder shares its immutable list until the builder is first edited.
     */
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE ? new Builder() : (new Builder()).mergeFrom(this);
    }

    protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
    }

    public static ListStickersReq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<ListStickersReq> parser() {
        return PARSER;
    }

    public Parser<ListStickersReq> getParserForType() {
        return PARSER;
    }

    public ListStickersReq getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    static {
        // The empty message returned by getDefaultInstance; toBuilder and Builder.mergeFrom
        // compare against it by identity.
        DEFAULT_INSTANCE = new ListStickersReq();
        // Creates messages only through the stream constructor; the AbstractParser base supplies
        // the parseFrom overloads used above.
        PARSER = new AbstractParser<ListStickersReq>() {
            public ListStickersReq parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new ListStickersReq(input, extensionRegistry);
            }
        };
    }

    /**
     * Mutable builder for ListStickersReq. Entries stay in stickerIds_ until a nested-builder
     * accessor calls getStickerIdsFieldBuilder. After that stickerIds_ is null and every operation
     * goes through stickerIdsBuilder_, so each method branches on whether stickerIdsBuilder_ is
     * null.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements ListStickersReqOrBuilder {
        /**
         * Bit 1 set means stickerIds_ is a private ArrayList owned by this builder. When it is
         * clear, the list may be shared, for example the empty list or another message's list, and
         * must be copied before any write.
         */
        private int bitField0_;
        private List<StickerID> stickerIds_;
        /**
         * Null until nested builders are first requested, or until alwaysUseFieldBuilders forces
         * its creation.
         */
        private RepeatedFieldBuilderV3<StickerID, StickerID.Builder, StickerIDOrBuilder> stickerIdsBuilder_;

        public static final Descriptors.Descriptor getDescriptor() {
            return DownloadFileProto.internal_static_im_file_ListStickersReq_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return DownloadFileProto.internal_static_im_file_ListStickersReq_fieldAccessorTable.ensureFieldAccessorsInitialized(ListStickersReq.class, Builder.class);
        }

        private Builder() {
            this.stickerIds_ = Collections.emptyList();
            this.maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.stickerIds_ = Collections.emptyList();
            this.maybeForceBuilderInitialization();
        }

        /**
         * When the library flag alwaysUseFieldBuilders is set, the builder switches to
         * field-builder mode at construction.
         */
        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                this.getStickerIdsFieldBuilder();
            }

        }

        /**
         * Resets to the shared empty list and clears bit 1 (-2 is ~1). When a field builder is
         * active, it empties that builder instead.
         */
        public Builder clear() {
            super.clear();
            if (this.stickerIdsBuilder_ == null) {
                this.stickerIds_ = Collections.emptyList();
                this.bitField0_ &= -2;
            } else {
                this.stickerIdsBuilder_.clear();
            }

            return this;
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return DownloadFileProto.internal_static_im_file_ListStickersReq_descriptor;
        }

        public ListStickersReq getDefaultInstanceForType() {
            return ListStickersReq.getDefaultInstance();
        }

        /**
         * isInitialized is always true here, so build returns exactly what buildPartial returns.
         */
        public ListStickersReq build() {
            ListStickersReq result = this.buildPartial();
            if (!result.isInitialized()) {
                throw AbstractMessage.Builder.newUninitializedMessageException(result);
            } else {
                return result;
            }
        }

        /**
         * Hands the list to the message without copying it. The list is wrapped as unmodifiable
         * and bit 1 is cleared, so later edits to this builder copy first instead of changing the
         * built message.
         */
        public ListStickersReq buildPartial() {
            ListStickersReq result = new ListStickersReq(this);
            int from_bitField0_ = this.bitField0_;
            if (this.stickerIdsBuilder_ == null) {
                if ((from_bitField0_ & 1) == 1) {
                    this.stickerIds_ = Collections.unmodifiableList(this.stickerIds_);
                    this.bitField0_ &= -2;
                }

                result.stickerIds_ = this.stickerIds_;
            } else {
                result.stickerIds_ = this.stickerIdsBuilder_.build();
            }

            this.onBuilt();
            return result;
        }

        public Builder clone() {
            return super.clone();
        }

        public Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return super.setField(field, value);
        }

        public Builder clearField(Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return super.addRepeatedField(field, value);
        }

        /**
         * Takes the typed path for a ListStickersReq and leaves any other message to the
         * superclass's field-by-field merge.
         */
        public Builder mergeFrom(Message other) {
            if (other instanceof ListStickersReq) {
                return this.mergeFrom((ListStickersReq)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Appends other's entries after this builder's. When this builder is empty, it adopts
         * other's immutable list by reference with bit 1 cleared, so the next edit copies it. For
         * example, [a] merged with [b, c] gives [a, b, c].
         */
        public Builder mergeFrom(ListStickersReq other) {
            if (other == ListStickersReq.getDefaultInstance()) {
                return this;
            } else {
                if (this.stickerIdsBuilder_ == null) {
                    if (!other.stickerIds_.isEmpty()) {
                        if (this.stickerIds_.isEmpty()) {
                            this.stickerIds_ = other.stickerIds_;
                            this.bitField0_ &= -2;
                        } else {
                            this.ensureStickerIdsIsMutable();
                            this.stickerIds_.addAll(other.stickerIds_);
                        }

                        this.onChanged();
                    }
                } else if (!other.stickerIds_.isEmpty()) {
                    if (this.stickerIdsBuilder_.isEmpty()) {
                        // An empty field builder is dropped and other's list is adopted directly;
                        // a new field builder is made only when the flag forces one.
                        this.stickerIdsBuilder_.dispose();
                        this.stickerIdsBuilder_ = null;
                        this.stickerIds_ = other.stickerIds_;
                        this.bitField0_ &= -2;
                        this.stickerIdsBuilder_ = GeneratedMessageV3.alwaysUseFieldBuilders ? this.getStickerIdsFieldBuilder() : null;
                    } else {
                        this.stickerIdsBuilder_.addAllMessages(other.stickerIds_);
                    }
                }

                // Unknown fields from other are merged even when it has no entries.
                this.mergeUnknownFields(other.unknownFields);
                this.onChanged();
                return this;
            }
        }

        public final boolean isInitialized() {
            return true;
        }

        /**
         * On a parse error the finally block still merges the partial message, and then the
         * unwrapped IOException propagates, so entries read before the failure are kept.
         */
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            ListStickersReq parsedMessage = null;

            try {
                parsedMessage = ListStickersReq.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (ListStickersReq)e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    this.mergeFrom(parsedMessage);
                }

            }

            return this;
        }

        /**
         * Copy-on-write guard: copies the current list into a new ArrayList only once. Lists
         * shared through mergeFrom or buildPartial are therefore never modified.
         */
        private void ensureStickerIdsIsMutable() {
            if ((this.bitField0_ & 1) != 1) {
                this.stickerIds_ = new ArrayList<>(this.stickerIds_);
                this.bitField0_ |= 1;
            }

        }

        public List<StickerID> getStickerIdsList() {
            // Read-only in both modes.
            return this.stickerIdsBuilder_ == null ? Collections.unmodifiableList(this.stickerIds_) : this.stickerIdsBuilder_.getMessageList();
        }

        public int getStickerIdsCount() {
            return this.stickerIdsBuilder_ == null ? this.stickerIds_.size() : this.stickerIdsBuilder_.getCount();
        }

        public StickerID getStickerIds(int index) {
            return this.stickerIdsBuilder_ == null ? this.stickerIds_.get(index) : this.stickerIdsBuilder_.getMessage(index);
        }

        /**
         * In plain-list mode null is rejected before the copy, so a failed call leaves the list
         * unchanged. The index must be from 0 to count - 1.
         */
        public Builder setStickerIds(int index, StickerID value) {
            if (this.stickerIdsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }

                this.ensureStickerIdsIsMutable();
                this.stickerIds_.set(index, value);
                this.onChanged();
            } else {
                this.stickerIdsBuilder_.setMessage(index, value);
            }

            return this;
        }

        /**
         * builderForValue is built at once, so later changes to it do not affect the stored entry.
         */
        public Builder setStickerIds(int index, StickerID.Builder builderForValue) {
            if (this.stickerIdsBuilder_ == null) {
                this.ensureStickerIdsIsMutable();
                this.stickerIds_.set(index, builderForValue.build());
                this.onChanged();
            } else {
                this.stickerIdsBuilder_.setMessage(index, builderForValue.build());
            }

            return this;
        }

        public Builder addStickerIds(StickerID value) {
            if (this.stickerIdsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }

                this.ensureStickerIdsIsMutable();
                this.stickerIds_.add(value);
                this.onChanged();
            } else {
                this.stickerIdsBuilder_.addMessage(value);
            }

            return this;
        }

        /**
         * index may be from 0 to count, inclusive. For example, adding x at 0 to [a] gives [x, a].
         */
        public Builder addStickerIds(int index, StickerID value) {
            if (this.stickerIdsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }

                this.ensureStickerIdsIsMutable();
                this.stickerIds_.add(index, value);
                this.onChanged();
            } else {
                this.stickerIdsBuilder_.addMessage(index, value);
            }

            return this;
        }

        public Builder addStickerIds(StickerID.Builder builderForValue) {
            if (this.stickerIdsBuilder_ == null) {
                this.ensureStickerIdsIsMutable();
                this.stickerIds_.add(builderForValue.build());
                this.onChanged();
            } else {
                this.stickerIdsBuilder_.addMessage(builderForValue.build());
            }

            return this;
        }

        public Builder addStickerIds(int index, StickerID.Builder builderForValue) {
            if (this.stickerIdsBuilder_ == null) {
                this.ensureStickerIdsIsMutable();
                this.stickerIds_.add(index, builderForValue.build());
                this.onChanged();
            } else {
                this.stickerIdsBuilder_.addMessage(index, builderForValue.build());
            }

            return this;
        }

        /**
         * Copies the current list first if it is shared, then appends values in iteration order.
         */
        public Builder addAllStickerIds(Iterable<? extends StickerID> values) {
            if (this.stickerIdsBuilder_ == null) {
                this.ensureStickerIdsIsMutable();
                AbstractMessageLite.Builder.addAll(values, this.stickerIds_);
                this.onChanged();
            } else {
                this.stickerIdsBuilder_.addAllMessages(values);
            }

            return this;
        }

        /**
         * The same reset as clear, but in plain-list mode it also calls onChanged.
         */
        public Builder clearStickerIds() {
            if (this.stickerIdsBuilder_ == null) {
                this.stickerIds_ = Collections.emptyList();
                this.bitField0_ &= -2;
                this.onChanged();
            } else {
                this.stickerIdsBuilder_.clear();
            }

            return this;
        }

        /**
         * Later entries shift down by one: removing index 0 from [a, b] gives [b].
         */
        public Builder removeStickerIds(int index) {
            if (this.stickerIdsBuilder_ == null) {
                this.ensureStickerIdsIsMutable();
                this.stickerIds_.remove(index);
                this.onChanged();
            } else {
                this.stickerIdsBuilder_.remove(index);
            }

            return this;
        }

        /**
         * This accessor and the three below it switch the builder to field-builder mode for good.
         */
        public StickerID.Builder getStickerIdsBuilder(int index) {
            return (StickerID.Builder)this.getStickerIdsFieldBuilder().getBuilder(index);
        }

        public StickerIDOrBuilder getStickerIdsOrBuilder(int index) {
            return this.stickerIdsBuilder_ == null ? this.stickerIds_.get(index) : this.stickerIdsBuilder_.getMessageOrBuilder(index);
        }

        public List<? extends StickerIDOrBuilder> getStickerIdsOrBuilderList() {
            return this.stickerIdsBuilder_ != null ? this.stickerIdsBuilder_.getMessageOrBuilderList() : Collections.unmodifiableList(this.stickerIds_);
        }

        public StickerID.Builder addStickerIdsBuilder() {
            return (StickerID.Builder)this.getStickerIdsFieldBuilder().addBuilder(StickerID.getDefaultInstance());
        }

        public StickerID.Builder addStickerIdsBuilder(int index) {
            return (StickerID.Builder)this.getStickerIdsFieldBuilder().addBuilder(index, StickerID.getDefaultInstance());
        }

        public List<StickerID.Builder> getStickerIdsBuilderList() {
            return this.getStickerIdsFieldBuilder().getBuilderList();
        }

        /**
         * Creates the field builder from the current list and tells it whether that list is
         * already privately owned (bit 1). It then sets stickerIds_ to null so the list has a
         * single owner.
         */
        private RepeatedFieldBuilderV3<StickerID, StickerID.Builder, StickerIDOrBuilder> getStickerIdsFieldBuilder() {
            if (this.stickerIdsBuilder_ == null) {
                this.stickerIdsBuilder_ = new RepeatedFieldBuilderV3<>(this.stickerIds_, (this.bitField0_ & 1) == 1, this.getParentForChildren(), this.isClean());
                this.stickerIds_ = null;
            }

            return this.stickerIdsBuilder_;
        }

        /**
         * Uses the proto3 variant of the superclass setter.
         */
        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return super.setUnknownFieldsProto3(unknownFields);
        }

        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
    }
}
