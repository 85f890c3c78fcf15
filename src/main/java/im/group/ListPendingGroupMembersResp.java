/*
 * Holds a protobuf message with one repeated field of PendingGroupMember entries (field number 1),
 * plus a nested Builder that assembles it. Incoming bytes pass through PARSER into the private
 * stream constructor, which gathers every tag-10 record into a list and freezes it; writeTo and
 * getSerializedSize emit the entries back, followed by any unknown fields kept from parsing. The
 * Builder keeps the entries either in a plain list or, once field builders are requested, in a
 * RepeatedFieldBuilderV3. In plain-list mode, bit 0x1 of bitField0_ marks a list the builder owns
 * and may edit, which gives copy-on-write sharing with built messages. Descriptors and reflective
 * accessors come from GroupProtoDescriptors.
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

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ListPendingGroupMembersResp extends
        GeneratedMessageV3 implements
        ListPendingGroupMembersRespOrBuilder {
    private static final long serialVersionUID = 0L;

    // Use ListPendingGroupMembersResp.newBuilder() to construct.
    private ListPendingGroupMembersResp(GeneratedMessageV3.Builder<?> builder) {
        // The list field is left unset here; buildPartial assigns result.pendingMembers_ right
        // after this constructor returns.
        super(builder);
    }

    private ListPendingGroupMembersResp() {
        // Starts from the shared empty immutable list, so the default instance and messages parsed
        // from input with no tag-10 records report zero members rather than null.
        pendingMembers_ = Collections.emptyList();
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return unknownFields;
    }

    private ListPendingGroupMembersResp(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Calling this() first leaves pendingMembers_ as the empty list when the input carries no
        // entries.
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Bit 0x1 records that pendingMembers_ has been swapped for a fresh ArrayList; without it
        // the first add would hit the immutable empty list.
        int mutable_bitField0_ = 0;
        com.google.protobuf.UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // readTag returns 0 at end of input; tag 10 is field 1 with wire type 2
                // (length-delimited), since (1 << 3) | 2 = 10.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default: {
                        // Any other tag is kept in the unknown field set so writeTo can write it
                        // back; a false result, such as an end-group tag, ends the loop.
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    // The position of this label after default does not matter in a switch; tag 10
                    // still lands here.
                    case 10: {
                        if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                            pendingMembers_ = new ArrayList<PendingGroupMember>();
                            mutable_bitField0_ |= 0x00000001;
                        }
                        // Entries are appended in wire order, so three tag-10 records yield a list
                        // of size 3 in the order they were read.
                        pendingMembers_.add(
                                input.readMessage(PendingGroupMember.parser(), extensionRegistry));
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaching this partially filled message lets Builder.mergeFrom recover the entries
            // read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e)
                    .setUnfinishedMessage(this);
        } finally {
            // Runs on success and failure alike, so even an unfinished message handed out with an
            // exception has an unmodifiable list and built unknown fields.
            if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                pendingMembers_ = Collections.unmodifiableList(pendingMembers_);
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        return GroupProtoDescriptors.internal_static_im_group_ListPendingGroupMembersResp_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        // Binds the reflective accessors to this class and its Builder the first time they are
        // needed.
        return GroupProtoDescriptors.internal_static_im_group_ListPendingGroupMembersResp_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        ListPendingGroupMembersResp.class, Builder.class);
    }

    /**
     * Also used as the field number in writeTo, getSerializedSize and hashCode.
     */
    public static final int PENDING_MEMBERS_FIELD_NUMBER = 1;

    /**
     * On the parse path and the plain-list builder path this is an immutable or unmodifiable list,
     * and the getters below return it directly.
     */
    private List<PendingGroupMember> pendingMembers_;

    @Override
    public List<PendingGroupMember> getPendingMembersList() {
        return pendingMembers_;
    }

    /**
     * The same list serves as the OrBuilder view because each PendingGroupMember is also a
     * PendingGroupMemberOrBuilder.
     */
    @Override
    public List<? extends PendingGroupMemberOrBuilder>
    getPendingMembersOrBuilderList() {
        return pendingMembers_;
    }

    @Override
    public int getPendingMembersCount() {
        return pendingMembers_.size();
    }

    @Override
    public PendingGroupMember getPendingMembers(int index) {
        // Out-of-range indexes fail with the list's IndexOutOfBoundsException.
        return pendingMembers_.get(index);
    }

    @Override
    public PendingGroupMemberOrBuilder getPendingMembersOrBuilder(
            int index) {
        return pendingMembers_.get(index);
    }

    /**
     * -1 means not yet computed and 1 means cached true.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }

        // The message has no required fields, so the first check stores 1 and returns true.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Each entry is written as field 1 in list order, and unknown fields follow the known
        // ones, so a round trip keeps unknown data but places it after the entries.
        for (int i = 0; i < pendingMembers_.size(); i++) {
            output.writeMessage(1, pendingMembers_.get(i));
        }
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // -1 means the size has not been computed; the message does not change after construction,
        // so the cached value stays valid.
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        for (int i = 0; i < pendingMembers_.size(); i++) {
            // Counts tag and length prefix too: a member whose own encoding is 5 bytes adds 1 tag
            // byte + 1 length byte + 5 = 7.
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
        if (!(obj instanceof ListPendingGroupMembersResp)) {
            // Objects of other types fall back to the base class comparison.
            return super.equals(obj);
        }
        ListPendingGroupMembersResp other = (ListPendingGroupMembersResp) obj;

        boolean result = true;
        // List equality is element by element in order, so the same members in a different order
        // are not equal.
        result = result && getPendingMembersList()
                .equals(other.getPendingMembersList());
        result = result && unknownFields.equals(other.unknownFields);
        return result;
    }

    @Override
    public int hashCode() {
        // 0 means not computed; a hash that really is 0 is recomputed on every call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        // The field contributes only when non-empty, so every message with no entries and equal
        // unknown fields hashes alike, matching equals.
        if (getPendingMembersCount() > 0) {
            hash = (37 * hash) + PENDING_MEMBERS_FIELD_NUMBER;
            hash = (53 * hash) + getPendingMembersList().hashCode();
        }
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Every parseFrom overload ends in PARSER and so in the private stream constructor.
     */
    public static ListPendingGroupMembersResp parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ListPendingGroupMembersResp parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static ListPendingGroupMembersResp parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ListPendingGroupMembersResp parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static ListPendingGroupMembersResp parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ListPendingGroupMembersResp parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static ListPendingGroupMembersResp parseFrom(InputStream input)
            throws IOException {
        // The InputStream and CodedInputStream variants report stream failures as IOException
        // rather than wrapping them.
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static ListPendingGroupMembersResp parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first and then exactly that many bytes, so several messages can
     * follow one another in one stream.
     */
    public static ListPendingGroupMembersResp parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static ListPendingGroupMembersResp parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static ListPendingGroupMembersResp parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static ListPendingGroupMembersResp parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        // Starts from the default instance, which yields a plain Builder with nothing merged.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(ListPendingGroupMembersResp prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // The default instance has nothing to copy; any other message is merged in, and its list
        // is shared rather than copied.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // A builder with a parent reports its changes to that parent builder.
        Builder builder = new Builder(parent);
        return builder;
    }

    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            ListPendingGroupMembersRespOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return GroupProtoDescriptors.internal_static_im_group_ListPendingGroupMembersResp_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return GroupProtoDescriptors.internal_static_im_group_ListPendingGroupMembersResp_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            ListPendingGroupMembersResp.class, Builder.class);
        }

        // Construct using im.group.ListPendingGroupMembersResp.newBuilder()
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        /**
         * When the library flag alwaysUseFieldBuilders is set, the builder switches to the
         * field-builder form at once.
         */
        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
                getPendingMembersFieldBuilder();
            }
        }

        @Override
        public Builder clear() {
            super.clear();
            // Clears whichever form currently holds the entries.
            if (pendingMembersBuilder_ == null) {
                pendingMembers_ = Collections.emptyList();
                // Clearing bit 0x1 marks the list as not owned, so the next edit copies before
                // changing it.
                bitField0_ = (bitField0_ & ~0x00000001);
            } else {
                pendingMembersBuilder_.clear();
            }
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return GroupProtoDescriptors.internal_static_im_group_ListPendingGroupMembersResp_descriptor;
        }

        @Override
        public ListPendingGroupMembersResp getDefaultInstanceForType() {
            return ListPendingGroupMembersResp.getDefaultInstance();
        }

        @Override
        public ListPendingGroupMembersResp build() {
            ListPendingGroupMembersResp result = buildPartial();
            // isInitialized always returns true for this type, so this check passes and build
            // returns what buildPartial made.
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public ListPendingGroupMembersResp buildPartial() {
            ListPendingGroupMembersResp result = new ListPendingGroupMembersResp(this);
            int from_bitField0_ = bitField0_;
            if (pendingMembersBuilder_ == null) {
                // An owned ArrayList is wrapped and the bit cleared, so message and builder share
                // one backing list; a later builder edit first copies it through
                // ensurePendingMembersIsMutable, leaving the built message unchanged.
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    pendingMembers_ = Collections.unmodifiableList(pendingMembers_);
                    bitField0_ = (bitField0_ & ~0x00000001);
                }
                result.pendingMembers_ = pendingMembers_;
            } else {
                // In field-builder mode the field builder assembles the final list itself.
                result.pendingMembers_ = pendingMembersBuilder_.build();
            }
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            return super.clone();
        }

        /**
         * These reflective overrides only delegate to the base class and return the same builder
         * typed as Builder.
         */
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
            // A message of this type uses the typed merge below; other messages go through the
            // reflective field-by-field merge.
            if (other instanceof ListPendingGroupMembersResp) {
                return mergeFrom((ListPendingGroupMembersResp) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(ListPendingGroupMembersResp other) {
            // Merging the shared default instance changes nothing, so it returns at once.
            if (other == ListPendingGroupMembersResp.getDefaultInstance()) {
                return this;
            }
            if (pendingMembersBuilder_ == null) {
                if (!other.pendingMembers_.isEmpty()) {
                    // An empty builder adopts the other message's list by reference and clears bit
                    // 0x1, so that list is copied before any edit.
                    if (pendingMembers_.isEmpty()) {
                        pendingMembers_ = other.pendingMembers_;
                        bitField0_ = (bitField0_ & ~0x00000001);
                    } else {
                        ensurePendingMembersIsMutable();
                        // Otherwise entries are appended: this builder holding [a, b] merged with
                        // [c] ends with [a, b, c].
                        pendingMembers_.addAll(other.pendingMembers_);
                    }
                    onChanged();
                }
            } else {
                if (!other.pendingMembers_.isEmpty()) {
                    // An empty field builder is dropped so the other list can be adopted without
                    // copying; a new field builder is made only when the library flag demands one.
                    if (pendingMembersBuilder_.isEmpty()) {
                        pendingMembersBuilder_.dispose();
                        pendingMembersBuilder_ = null;
                        pendingMembers_ = other.pendingMembers_;
                        bitField0_ = (bitField0_ & ~0x00000001);
                        pendingMembersBuilder_ =
                                GeneratedMessageV3.alwaysUseFieldBuilders
                                        ? getPendingMembersFieldBuilder() : null;
                    } else {
                        pendingMembersBuilder_.addAllMessages(other.pendingMembers_);
                    }
                }
            }
            // Unknown fields from the other message are merged as well, so they survive into the
            // next build.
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
                throws IOException {
            ListPendingGroupMembersResp parsedMessage = null;
            try {
                // parsePartialFrom builds the message without any initialization check.
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // The entries parsed before the error are recovered, and unwrapIOException
                // rethrows an underlying IOException as such when there is one.
                parsedMessage = (ListPendingGroupMembersResp) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                // The finally block merges whatever was parsed, so entries read before a failure
                // stay in this builder even though the exception propagates.
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Bit 0x1 is set only while pendingMembers_ is an ArrayList that this builder created and
         * may edit in place.
         */
        private int bitField0_;

        private List<PendingGroupMember> pendingMembers_ =
                Collections.emptyList();

        private void ensurePendingMembersIsMutable() {
            // Copy-on-write: after adopting another message's list, the first add copies it into a
            // new ArrayList, and the other message keeps its old contents.
            if (!((bitField0_ & 0x00000001) == 0x00000001)) {
                pendingMembers_ = new ArrayList<PendingGroupMember>(pendingMembers_);
                bitField0_ |= 0x00000001;
            }
        }

        /**
         * While non-null it holds the entries and pendingMembers_ is null, so each accessor checks
         * it first.
         */
        private RepeatedFieldBuilderV3<PendingGroupMember, PendingGroupMember.Builder, PendingGroupMemberOrBuilder> pendingMembersBuilder_;

        @Override
        public List<PendingGroupMember> getPendingMembersList() {
            if (pendingMembersBuilder_ == null) {
                // An unmodifiable view keeps callers from changing the list without onChanged
                // being called.
                return Collections.unmodifiableList(pendingMembers_);
            } else {
                return pendingMembersBuilder_.getMessageList();
            }
        }

        @Override
        public int getPendingMembersCount() {
            if (pendingMembersBuilder_ == null) {
                return pendingMembers_.size();
            } else {
                return pendingMembersBuilder_.getCount();
            }
        }

        @Override
        public PendingGroupMember getPendingMembers(int index) {
            if (pendingMembersBuilder_ == null) {
                return pendingMembers_.get(index);
            } else {
                return pendingMembersBuilder_.getMessage(index);
            }
        }

        public Builder setPendingMembers(
                int index, PendingGroupMember value) {
            if (pendingMembersBuilder_ == null) {
                // In plain-list mode a null value is rejected before the list is touched.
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

        public Builder setPendingMembers(
                int index, PendingGroupMember.Builder builderForValue) {
            if (pendingMembersBuilder_ == null) {
                ensurePendingMembersIsMutable();
                // The value is built at call time, so later edits to builderForValue are not
                // reflected here.
                pendingMembers_.set(index, builderForValue.build());
                onChanged();
            } else {
                pendingMembersBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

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

        public Builder addPendingMembers(
                int index, PendingGroupMember value) {
            if (pendingMembersBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensurePendingMembersIsMutable();
                // Inserting shifts later entries: adding v at index 0 to [a, b] gives [v, a, b].
                pendingMembers_.add(index, value);
                onChanged();
            } else {
                pendingMembersBuilder_.addMessage(index, value);
            }
            return this;
        }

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

        public Builder addAllPendingMembers(
                Iterable<? extends PendingGroupMember> values) {
            if (pendingMembersBuilder_ == null) {
                ensurePendingMembersIsMutable();
                // Appends each value in iteration order after the list has been made mutable.
                AbstractMessageLite.Builder.addAll(
                        values, pendingMembers_);
                onChanged();
            } else {
                pendingMembersBuilder_.addAllMessages(values);
            }
            return this;
        }

        public Builder clearPendingMembers() {
            if (pendingMembersBuilder_ == null) {
                // Replacing the list, rather than clearing it in place, leaves untouched any built
                // message that still shares the old list.
                pendingMembers_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000001);
                onChanged();
            } else {
                pendingMembersBuilder_.clear();
            }
            return this;
        }

        public Builder removePendingMembers(int index) {
            if (pendingMembersBuilder_ == null) {
                ensurePendingMembersIsMutable();
                pendingMembers_.remove(index);
                onChanged();
            } else {
                pendingMembersBuilder_.remove(index);
            }
            return this;
        }

        public PendingGroupMember.Builder getPendingMembersBuilder(
                int index) {
            // Calling this switches the builder to field-builder mode, and edits made through the
            // returned builder show up in this builder.
            return getPendingMembersFieldBuilder().getBuilder(index);
        }

        @Override
        public PendingGroupMemberOrBuilder getPendingMembersOrBuilder(
                int index) {
            if (pendingMembersBuilder_ == null) {
                return pendingMembers_.get(index);
            } else {
                return pendingMembersBuilder_.getMessageOrBuilder(index);
            }
        }

        @Override
        public List<? extends PendingGroupMemberOrBuilder>
        getPendingMembersOrBuilderList() {
            if (pendingMembersBuilder_ != null) {
                return pendingMembersBuilder_.getMessageOrBuilderList();
            } else {
                return Collections.unmodifiableList(pendingMembers_);
            }
        }

        public PendingGroupMember.Builder addPendingMembersBuilder() {
            // Appends a default member and returns its builder so the new entry can be filled in
            // place.
            return getPendingMembersFieldBuilder().addBuilder(
                    PendingGroupMember.getDefaultInstance());
        }

        public PendingGroupMember.Builder addPendingMembersBuilder(
                int index) {
            return getPendingMembersFieldBuilder().addBuilder(
                    index, PendingGroupMember.getDefaultInstance());
        }

        public List<PendingGroupMember.Builder>
        getPendingMembersBuilderList() {
            return getPendingMembersFieldBuilder().getBuilderList();
        }

        private RepeatedFieldBuilderV3<PendingGroupMember, PendingGroupMember.Builder, PendingGroupMemberOrBuilder>
        getPendingMembersFieldBuilder() {
            if (pendingMembersBuilder_ == null) {
                // The owned flag tells the field builder whether it may edit pendingMembers_
                // directly or must copy it first.
                pendingMembersBuilder_ = new RepeatedFieldBuilderV3<PendingGroupMember, PendingGroupMember.Builder, PendingGroupMemberOrBuilder>(
                        pendingMembers_,
                        ((bitField0_ & 0x00000001) == 0x00000001),
                        getParentForChildren(),
                        isClean());
                // Nulling the plain list sends all later access through the field builder, so the
                // two forms never hold entries at the same time.
                pendingMembers_ = null;
            }
            return pendingMembersBuilder_;
        }

        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Unknown fields are set with proto3 handling from the base builder.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
    }

    private static final ListPendingGroupMembersResp DEFAULT_INSTANCE;

    static {
        // Built once in the static initializer, with the empty list from the no-argument
        // constructor; newBuilder and the identity checks in toBuilder and mergeFrom rely on this
        // single instance.
        DEFAULT_INSTANCE = new ListPendingGroupMembersResp();
    }

    public static ListPendingGroupMembersResp getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static final Parser<ListPendingGroupMembersResp>
            PARSER = new AbstractParser<ListPendingGroupMembersResp>() {
        @Override
        public ListPendingGroupMembersResp parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Each parse builds a new message through the stream constructor, so a failure
            // surfaces there with the partial message attached.
            return new ListPendingGroupMembersResp(input, extensionRegistry);
        }
    };

    public static Parser<ListPendingGroupMembersResp> parser() {
        return PARSER;
    }

    @Override
    public Parser<ListPendingGroupMembersResp> getParserForType() {
        return PARSER;
    }

    @Override
    public ListPendingGroupMembersResp getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
