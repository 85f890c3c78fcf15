/*
 * Holds one protobuf message whose only declared content is a repeated list of PendingGroupMember
 * entries under field number 1. Bytes reach it through the static parse methods, which all hand
 * off to PARSER; PARSER runs the private stream constructor, which collects the entries and any
 * unknown fields and then freezes both. A built message is never changed, so its serialized size
 * and hash code are worked out once and cached. The nested Builder keeps the entries either as a
 * plain list or, once nested builders are requested, inside a RepeatedFieldBuilderV3, and
 * buildPartial hands the finished list to a new message.
 */
package im.group;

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

import im.PendingGroupMember;
import im.PendingGroupMemberOrBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance is immutable; change a copy through toBuilder and then build a new message.
 */
public final class ReadPendingGroupMembersReq extends
        GeneratedMessageV3 implements
        ReadPendingGroupMembersReqOrBuilder {
    private static final long serialVersionUID = 0L;

    // Use ReadPendingGroupMembersReq.newBuilder() to construct.
    private ReadPendingGroupMembersReq(GeneratedMessageV3.Builder<?> builder) {
        // Takes only the builder's unknown fields here; buildPartial sets pendingMembers_ on the
        // new object right after this returns.
        super(builder);
    }

    private ReadPendingGroupMembersReq() {
        // Starts with the shared empty list so that getters and writeTo never meet a null, both
        // for DEFAULT_INSTANCE and for parsed input that has no field 1.
        pendingMembers_ = java.util.Collections.emptyList();
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    private ReadPendingGroupMembersReq(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Runs the default constructor first, so the list is already the empty list if the input
        // has no entries. A null registry is rejected before any byte is read.
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }

        // Bit 0 records whether a private ArrayList has been allocated. The empty list set by
        // this() cannot be added to, so the first entry must replace it.
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // readTag returns 0 at the end of input, which ends the loop. A tag packs the
                // field number and wire type as (field << 3) | type, so field 1 with the
                // length-delimited type 2 gives 8 | 2 = 10.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default: {
                        // Any tag other than 10 is kept in unknownFields, so writeTo can emit it
                        // again. A false result, which comes from an end-group tag, stops the
                        // loop.
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 10: {
                        // The list is allocated only on the first entry. Later occurrences of
                        // field 1, duplicates included, are appended in the order they appear on
                        // the wire.
                        if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                            pendingMembers_ = new ArrayList<PendingGroupMember>();
                            mutable_bitField0_ |= 0x00000001;
                        }
                        pendingMembers_.add(
                                input.readMessage(PendingGroupMember.parser(), extensionRegistry));
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches the partly read message to the exception so that Builder.mergeFrom can
            // still merge whatever was decoded before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (java.io.IOException e) {
            // Other I/O failures are wrapped so that callers only have to handle
            // InvalidProtocolBufferException from this constructor.
            throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // Because this runs in finally, a partly parsed message also gets a read-only list and
            // built unknown fields. When nothing was allocated, the field is still the empty list
            // and needs no wrapping.
            if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                pendingMembers_ = java.util.Collections.unmodifiableList(pendingMembers_);
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        // The descriptor is shared with Builder.getDescriptor and feeds hashCode and the
        // reflective accessors.
        return GroupProtoDescriptors.internal_static_im_group_ReadPendingGroupMembersReq_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        // Binds the reflective field accessors to this class and its Builder; the call prepares
        // them on first use.
        return GroupProtoDescriptors.internal_static_im_group_ReadPendingGroupMembersReq_fieldAccessorTable.ensureFieldAccessorsInitialized(
                ReadPendingGroupMembersReq.class, Builder.class);
    }

    /**
     * Must agree with the tag 10 read during parsing and with the field number passed to
     * writeMessage and computeMessageSize.
     */
    public static final int PENDING_MEMBERS_FIELD_NUMBER = 1;
    private List<PendingGroupMember> pendingMembers_;

    /**
     * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
     */
    public List<PendingGroupMember> getPendingMembersList() {
        // Returns the stored list itself, with no copy made for the caller.
        return pendingMembers_;
    }

    /**
     * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
     */
    public List<? extends PendingGroupMemberOrBuilder>
    getPendingMembersOrBuilderList() {
        // The same list is returned typed as OrBuilder, which compiles because each
        // PendingGroupMember is a PendingGroupMemberOrBuilder.
        return pendingMembers_;
    }

    /**
     * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
     */
    public int getPendingMembersCount() {
        return pendingMembers_.size();
    }

    /**
     * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
     */
    public PendingGroupMember getPendingMembers(int index) {
        // Throws IndexOutOfBoundsException unless 0 <= index < getPendingMembersCount().
        return pendingMembers_.get(index);
    }

    /**
     * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
     */
    public PendingGroupMemberOrBuilder getPendingMembersOrBuilder(
            int index) {
        return pendingMembers_.get(index);
    }

    /**
     * Cache flag: -1 means not yet checked, 1 means initialized and 0 means not. This message has
     * no required fields, so isInitialized only ever stores 1.
     */
    private byte memoizedIsInitialized = -1;

    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }

    public void writeTo(CodedOutputStream output)
            throws java.io.IOException {
        // Each entry is written as a length-delimited field 1 in list order, and unknown fields go
        // last, so parsing and then writing keeps unrecognized data.
        for (int i = 0; i < pendingMembers_.size(); i++) {
            output.writeMessage(1, pendingMembers_.get(i));
        }
        unknownFields.writeTo(output);
    }

    public int getSerializedSize() {
        // -1 means the size has not been computed yet. Caching is sound because the fields never
        // change after construction.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        for (int i = 0; i < pendingMembers_.size(); i++) {
            // computeMessageSize adds the tag, the length prefix and the body. An entry with a
            // 5-byte body costs 1 + 1 + 5 = 7 bytes.
            size += CodedOutputStream
                    .computeMessageSize(1, pendingMembers_.get(i));
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ReadPendingGroupMembersReq)) {
            // For an object of another type, the comparison is left to the base class.
            return super.equals(obj);
        }
        ReadPendingGroupMembersReq other = (ReadPendingGroupMembersReq) obj;

        // List equality compares element by element in order, so the same members in a different
        // order are not equal.
        if (!getPendingMembersList()
                .equals(other.getPendingMembersList())) return false;
        if (!unknownFields.equals(other.unknownFields)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // 0 marks the hash as not yet computed, so a hash that happens to come out as 0 is worked
        // out again on every call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        // The field number and list hash are mixed in only for a non-empty list. An empty message
        // therefore hashes from the descriptor and unknown fields alone, in line with equals.
        if (getPendingMembersCount() > 0) {
            hash = (37 * hash) + PENDING_MEMBERS_FIELD_NUMBER;
            hash = (53 * hash) + getPendingMembersList().hashCode();
        }
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Every parseFrom overload hands off to PARSER and throws InvalidProtocolBufferException on
     * malformed input.
     */
    public static ReadPendingGroupMembersReq parseFrom(
            java.nio.ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ReadPendingGroupMembersReq parseFrom(
            java.nio.ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static ReadPendingGroupMembersReq parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ReadPendingGroupMembersReq parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static ReadPendingGroupMembersReq parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ReadPendingGroupMembersReq parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Stream overloads go through parseWithIOException, which turns a wrapped I/O failure back
     * into a plain IOException for the caller.
     */
    public static ReadPendingGroupMembersReq parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static ReadPendingGroupMembersReq parseFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * The empty message. getDefaultInstance returns it, and newBuilder starts from it.
     */
    private static final ReadPendingGroupMembersReq DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new ReadPendingGroupMembersReq();
    }

    /**
     * Reads a varint length prefix first and then parses exactly that many bytes, so several
     * messages can be read one after another from one stream.
     */
    public static ReadPendingGroupMembersReq parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static ReadPendingGroupMembersReq parseDelimitedFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static ReadPendingGroupMembersReq parseFrom(
            CodedInputStream input)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static ReadPendingGroupMembersReq parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    private static final Parser<ReadPendingGroupMembersReq>
            PARSER = new AbstractParser<ReadPendingGroupMembersReq>() {
        public ReadPendingGroupMembersReq parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Does not check isInitialized; with no required fields the result is complete
            // whenever parsing succeeds.
            return new ReadPendingGroupMembersReq(input, extensionRegistry);
        }
    };

    public static ReadPendingGroupMembersReq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<ReadPendingGroupMembersReq> parser() {
        return PARSER;
    }

    @Override
    public Parser<ReadPendingGroupMembersReq> getParserForType() {
        return PARSER;
    }

    public ReadPendingGroupMembersReq getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        // For the default instance, toBuilder returns a fresh empty Builder without merging
        // anything.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(ReadPendingGroupMembersReq prototype) {
        // The prototype's entries and unknown fields are merged into a fresh builder, whose list
        // starts as a shared reference (see mergeFrom).
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // Skips the merge for the default instance because it would add nothing.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            GeneratedMessageV3.BuilderParent parent) {
        // The parent lets a nested builder report changes up to an enclosing builder.
        return new Builder(parent);
    }

    /**
     * Not thread-safe by its own code: every mutator changes fields directly and returns this for
     * chaining.
     */
    public static final class Builder
            extends GeneratedMessageV3.Builder<Builder> implements
            ReadPendingGroupMembersReqOrBuilder {
        /**
         * Bit 0 is set only while pendingMembers_ is a private ArrayList this builder may change
         * in place. When it is clear, the list may be the shared empty list or another message's
         * list, so it must be copied before any change.
         */
        private int bitField0_;

        public static final Descriptors.Descriptor
        getDescriptor() {
            return GroupProtoDescriptors.internal_static_im_group_ReadPendingGroupMembersReq_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return GroupProtoDescriptors.internal_static_im_group_ReadPendingGroupMembersReq_fieldAccessorTable.ensureFieldAccessorsInitialized(
                    ReadPendingGroupMembersReq.class, Builder.class);
        }

        // Construct using im.group.ReadPendingGroupMembersReq.newBuilder()
        private Builder() {
            // Builders are created with their field builder only when the library-wide
            // alwaysUseFieldBuilders flag is set; otherwise list mode is used until a nested
            // builder is asked for.
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                getPendingMembersFieldBuilder();
            }
        }

        public Builder clear() {
            super.clear();
            // Clears whichever store is active. In list mode this drops the reference and the
            // ownership bit instead of emptying a list that a built message may share.
            if (pendingMembersBuilder_ == null) {
                pendingMembers_ = java.util.Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000001);
            } else {
                pendingMembersBuilder_.clear();
            }
            return this;
        }

        public Descriptors.Descriptor
        getDescriptorForType() {
            return GroupProtoDescriptors.internal_static_im_group_ReadPendingGroupMembersReq_descriptor;
        }

        public ReadPendingGroupMembersReq getDefaultInstanceForType() {
            return ReadPendingGroupMembersReq.getDefaultInstance();
        }

        public ReadPendingGroupMembersReq build() {
            // isInitialized always returns true here, so build never throws and returns the same
            // result as buildPartial.
            ReadPendingGroupMembersReq result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        public ReadPendingGroupMembersReq buildPartial() {
            ReadPendingGroupMembersReq result = new ReadPendingGroupMembersReq(this);
            int from_bitField0_ = bitField0_;
            if (pendingMembersBuilder_ == null) {
                // The list is frozen and the ownership bit cleared because the list is now shared
                // with the result. A later add on this builder then copies it first instead of
                // altering the built message.
                if (((bitField0_ & 0x00000001) == 0x00000001)) {
                    pendingMembers_ = java.util.Collections.unmodifiableList(pendingMembers_);
                    bitField0_ = (bitField0_ & ~0x00000001);
                }
                result.pendingMembers_ = pendingMembers_;
            } else {
                // In field-builder mode, the field builder builds each nested builder into a
                // message and returns the list of results.
                result.pendingMembers_ = pendingMembersBuilder_.build();
            }
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            return (Builder) super.clone();
        }

        public Builder setField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return (Builder) super.setField(field, value);
        }

        public Builder clearField(
                Descriptors.FieldDescriptor field) {
            return (Builder) super.clearField(field);
        }

        public Builder clearOneof(
                Descriptors.OneofDescriptor oneof) {
            return (Builder) super.clearOneof(oneof);
        }

        public Builder setRepeatedField(
                Descriptors.FieldDescriptor field,
                int index, Object value) {
            return (Builder) super.setRepeatedField(field, index, value);
        }

        public Builder addRepeatedField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return (Builder) super.addRepeatedField(field, value);
        }

        @Override
        public Builder mergeFrom(Message other) {
            // A message of this exact type takes the typed merge below; any other message goes
            // through the base class's descriptor-driven merge.
            if (other instanceof ReadPendingGroupMembersReq) {
                return mergeFrom((ReadPendingGroupMembersReq) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(ReadPendingGroupMembersReq other) {
            // Merging the default instance adds nothing, so the builder returns at once and is not
            // marked changed.
            if (other == ReadPendingGroupMembersReq.getDefaultInstance()) return this;
            if (pendingMembersBuilder_ == null) {
                if (!other.pendingMembers_.isEmpty()) {
                    // When this builder is empty, it adopts the other message's list by reference
                    // and clears the ownership bit. The next mutation then copies it, so the other
                    // message is never altered.
                    if (pendingMembers_.isEmpty()) {
                        pendingMembers_ = other.pendingMembers_;
                        bitField0_ = (bitField0_ & ~0x00000001);
                    } else {
                        // Otherwise the entries are appended after this builder's own. For
                        // example, a builder holding [a] merged with [b, c] ends with [a, b, c].
                        ensurePendingMembersIsMutable();
                        pendingMembers_.addAll(other.pendingMembers_);
                    }
                    onChanged();
                }
            } else {
                if (!other.pendingMembers_.isEmpty()) {
                    // An empty field builder is thrown away and the other list adopted in list
                    // mode. A field builder is recreated only if the library flag forces it.
                    if (pendingMembersBuilder_.isEmpty()) {
                        pendingMembersBuilder_.dispose();
                        pendingMembersBuilder_ = null;
                        pendingMembers_ = other.pendingMembers_;
                        bitField0_ = (bitField0_ & ~0x00000001);
                        pendingMembersBuilder_ =
                                GeneratedMessageV3.alwaysUseFieldBuilders ?
                                        getPendingMembersFieldBuilder() : null;
                    } else {
                        pendingMembersBuilder_.addAllMessages(other.pendingMembers_);
                    }
                }
            }
            // Unknown fields are merged as well, so data from fields unknown here survives the
            // merge.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        public final boolean isInitialized() {
            return true;
        }

        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            ReadPendingGroupMembersReq parsedMessage = null;
            try {
                // parsePartialFrom does not check required fields; any entries and unknown fields
                // read so far are merged even when parsing fails.
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // In the finally block below, the partial message is merged before the unwrapped
                // IOException reaches the caller, so entries read before the error stay in this
                // builder.
                parsedMessage = (ReadPendingGroupMembersReq) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Starts as the shared immutable empty list with bit 0 clear; the first mutation swaps it
         * for a private copy.
         */
        private List<PendingGroupMember> pendingMembers_ =
                java.util.Collections.emptyList();

        /**
         * Copy-on-write step: a list not yet owned is copied into a new ArrayList and marked
         * owned, so later changes leave the original untouched.
         */
        private void ensurePendingMembersIsMutable() {
            if (!((bitField0_ & 0x00000001) == 0x00000001)) {
                pendingMembers_ = new ArrayList<PendingGroupMember>(pendingMembers_);
                bitField0_ |= 0x00000001;
            }
        }

        /**
         * Null while in list mode. Once created it holds all the entries, pendingMembers_ is set
         * to null, and every accessor goes through it.
         */
        private RepeatedFieldBuilderV3<
                PendingGroupMember, PendingGroupMember.Builder, PendingGroupMemberOrBuilder> pendingMembersBuilder_;

        /**
         * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
         */
        public List<PendingGroupMember> getPendingMembersList() {
            if (pendingMembersBuilder_ == null) {
                // An unmodifiable view, so callers cannot change the builder's entries through the
                // returned list.
                return java.util.Collections.unmodifiableList(pendingMembers_);
            } else {
                return pendingMembersBuilder_.getMessageList();
            }
        }

        /**
         * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
         */
        public int getPendingMembersCount() {
            if (pendingMembersBuilder_ == null) {
                return pendingMembers_.size();
            } else {
                return pendingMembersBuilder_.getCount();
            }
        }

        /**
         * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
         */
        public PendingGroupMember getPendingMembers(int index) {
            if (pendingMembersBuilder_ == null) {
                return pendingMembers_.get(index);
            } else {
                return pendingMembersBuilder_.getMessage(index);
            }
        }

        /**
         * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
         */
        public Builder setPendingMembers(
                int index, PendingGroupMember value) {
            if (pendingMembersBuilder_ == null) {
                // In list mode a null value is rejected here before the list is copied or changed.
                if (value == null) {
                    throw new NullPointerException();
                }
                ensurePendingMembersIsMutable();
                pendingMembers_.set(index, value);
                onChanged();
            } else {
                pendingMembersBuilder_.setMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
         */
        public Builder setPendingMembers(
                int index, PendingGroupMember.Builder builderForValue) {
            if (pendingMembersBuilder_ == null) {
                ensurePendingMembersIsMutable();
                // builderForValue is built at call time, so later edits to that builder do not
                // reach the stored entry.
                pendingMembers_.set(index, builderForValue.build());
                onChanged();
            } else {
                pendingMembersBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
         */
        public Builder addPendingMembers(PendingGroupMember value) {
            if (pendingMembersBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensurePendingMembersIsMutable();
                pendingMembers_.add(value);
                onChanged();
            } else {
                pendingMembersBuilder_.addMessage(value);
            }
            return this;
        }

        /**
         * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
         */
        public Builder addPendingMembers(
                int index, PendingGroupMember value) {
            if (pendingMembersBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensurePendingMembersIsMutable();
                // Inserts at index, which must lie in 0..count, and shifts later entries up by
                // one.
                pendingMembers_.add(index, value);
                onChanged();
            } else {
                pendingMembersBuilder_.addMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
         */
        public Builder addPendingMembers(
                PendingGroupMember.Builder builderForValue) {
            if (pendingMembersBuilder_ == null) {
                ensurePendingMembersIsMutable();
                pendingMembers_.add(builderForValue.build());
                onChanged();
            } else {
                pendingMembersBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
         */
        public Builder addPendingMembers(
                int index, PendingGroupMember.Builder builderForValue) {
            if (pendingMembersBuilder_ == null) {
                ensurePendingMembersIsMutable();
                pendingMembers_.add(index, builderForValue.build());
                onChanged();
            } else {
                pendingMembersBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
         */
        public Builder addAllPendingMembers(
                Iterable<? extends PendingGroupMember> values) {
            if (pendingMembersBuilder_ == null) {
                ensurePendingMembersIsMutable();
                // Appends values in iteration order after the current entries.
                AbstractMessageLite.Builder.addAll(
                        values, pendingMembers_);
                onChanged();
            } else {
                pendingMembersBuilder_.addAllMessages(values);
            }
            return this;
        }

        /**
         * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
         */
        public Builder clearPendingMembers() {
            if (pendingMembersBuilder_ == null) {
                // Swaps in the shared empty list and clears the ownership bit, so the next add
                // allocates a fresh ArrayList.
                pendingMembers_ = java.util.Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000001);
                onChanged();
            } else {
                pendingMembersBuilder_.clear();
            }
            return this;
        }

        /**
         * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
         */
        public Builder removePendingMembers(int index) {
            if (pendingMembersBuilder_ == null) {
                ensurePendingMembersIsMutable();
                // Removing shifts later entries down, so an index read earlier may then point at a
                // different member.
                pendingMembers_.remove(index);
                onChanged();
            } else {
                pendingMembersBuilder_.remove(index);
            }
            return this;
        }

        /**
         * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
         */
        public PendingGroupMember.Builder getPendingMembersBuilder(
                int index) {
            // Calling this switches the builder to field-builder mode for good; edits to the
            // returned builder show up in the list when build runs.
            return getPendingMembersFieldBuilder().getBuilder(index);
        }

        /**
         * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
         */
        public PendingGroupMemberOrBuilder getPendingMembersOrBuilder(
                int index) {
            if (pendingMembersBuilder_ == null) {
                return pendingMembers_.get(index);
            } else {
                return pendingMembersBuilder_.getMessageOrBuilder(index);
            }
        }

        /**
         * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
         */
        public List<? extends PendingGroupMemberOrBuilder>
        getPendingMembersOrBuilderList() {
            if (pendingMembersBuilder_ != null) {
                return pendingMembersBuilder_.getMessageOrBuilderList();
            } else {
                return java.util.Collections.unmodifiableList(pendingMembers_);
            }
        }

        /**
         * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
         */
        public PendingGroupMember.Builder addPendingMembersBuilder() {
            // Appends a default-valued entry and returns its builder so the caller can fill it in
            // place.
            return getPendingMembersFieldBuilder().addBuilder(
                    PendingGroupMember.getDefaultInstance());
        }

        /**
         * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
         */
        public PendingGroupMember.Builder addPendingMembersBuilder(
                int index) {
            return getPendingMembersFieldBuilder().addBuilder(
                    index, PendingGroupMember.getDefaultInstance());
        }

        /**
         * <code>repeated .im.PendingGroupMember pending_members = 1;</code>
         */
        public List<PendingGroupMember.Builder>
        getPendingMembersBuilderList() {
            // Also forces field-builder mode. The returned builders stay live, so edits to them
            // change what build produces.
            return getPendingMembersFieldBuilder().getBuilderList();
        }

        private RepeatedFieldBuilderV3<
                PendingGroupMember, PendingGroupMember.Builder, PendingGroupMemberOrBuilder>
        getPendingMembersFieldBuilder() {
            if (pendingMembersBuilder_ == null) {
                // Passes the current list together with the ownership bit, so the field builder
                // knows whether it must copy the list before changing it. getParentForChildren
                // lets nested edits mark this builder changed.
                pendingMembersBuilder_ = new RepeatedFieldBuilderV3<
                        PendingGroupMember, PendingGroupMember.Builder, PendingGroupMemberOrBuilder>(
                        pendingMembers_,
                        ((bitField0_ & 0x00000001) == 0x00000001),
                        getParentForChildren(),
                        isClean());
                // Clearing the list reference makes field-builder mode permanent; the list-mode
                // branches test pendingMembersBuilder_ and are not taken again.
                pendingMembers_ = null;
            }
            return pendingMembersBuilder_;
        }

        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Uses the proto3 form of the base setter to replace this builder's unknown fields.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
    }

}
