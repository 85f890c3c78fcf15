/*
 * Immutable protocol-buffers message with three optional nested messages (a user and two photo
 * messages) and four boolean flags, plus a nested Builder that constructs and merges instances.
 * Parsing goes from the static parseFrom overloads through PARSER into the private stream
 * constructor, which reads one tagged field at a time and keeps any field it does not recognise in
 * unknownFields. writeTo and getSerializedSize emit only message fields that are set and booleans
 * that are true, so default values take no bytes on the wire. The Builder keeps each message field
 * either as a plain value or, once a nested builder is requested, inside a SingleFieldBuilderV3,
 * and buildPartial copies whichever one is active into a fresh instance.
 */
package im.notif;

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
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import im.AlternativePhotos;
import im.AlternativePhotosOrBuilder;
import im.PhotoSet;
import im.PhotoSetOrBuilder;
import im.User;
import im.UserOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Field values are assigned only by the constructors and by Builder.buildPartial on a new result.
 * Because nothing changes afterwards, the serialized size and hash code can be computed once and
 * cached.
 */
public final class UserUpdatedNotif extends
        GeneratedMessageV3 implements
        UserUpdatedNotifOrBuilder {
    private static final long serialVersionUID = 0L;

    // Use UserUpdatedNotif.newBuilder() to construct.
    private UserUpdatedNotif(GeneratedMessageV3.Builder<?> builder) {
        // The base constructor takes over the builder's unknown fields. buildPartial then copies
        // the remaining field values onto the new instance directly.
        super(builder);
    }

    /**
     * Message fields stay null here, which means "not set". This constructor backs
     * DEFAULT_INSTANCE and is the starting state for the parsing constructor.
     */
    private UserUpdatedNotif() {
        reportFocusStatus_ = false;
        allowNsfwContents_ = false;
        nsfwConfigurable_ = false;
        hideReaction_ = false;
    }

    /**
     * Reads fields until end of input or an end-group tag. Whatever was read before a failure is
     * attached to the thrown exception.
     */
    private UserUpdatedNotif(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        // A null registry is rejected before any bytes are consumed.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // A tag packs (fieldNumber << 3) | wireType. For example, 10 is field 1 with wire
                // type 2 (length-delimited), and 32 is field 4 with wire type 0 (varint). readTag
                // returns 0 at end of input, which ends the loop.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    case 10: {
                        // If field 1 occurs more than once in the input, each later occurrence is
                        // merged into the earlier value rather than replacing it. Fields 2 and 3
                        // below follow the same rule.
                        User.Builder subBuilder = null;
                        if (user_ != null) {
                            subBuilder = user_.toBuilder();
                        }
                        user_ = input.readMessage(User.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(user_);
                            user_ = subBuilder.buildPartial();
                        }
                        break;
                    }
                    case 18: {
                        PhotoSet.Builder subBuilder = null;
                        if (alternativePhoto_ != null) {
                            subBuilder = alternativePhoto_.toBuilder();
                        }
                        alternativePhoto_ = input.readMessage(PhotoSet.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(alternativePhoto_);
                            alternativePhoto_ = subBuilder.buildPartial();
                        }
                        break;
                    }
                    case 26: {
                        AlternativePhotos.Builder subBuilder = null;
                        if (alternativePhotos_ != null) {
                            subBuilder = alternativePhotos_.toBuilder();
                        }
                        alternativePhotos_ = input.readMessage(AlternativePhotos.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(alternativePhotos_);
                            alternativePhotos_ = subBuilder.buildPartial();
                        }
                        break;
                    }
                    case 32:
                        // For a boolean field that repeats in the input, the last value read wins.
                        reportFocusStatus_ = input.readBool();
                        break;
                    case 40:
                        allowNsfwContents_ = input.readBool();
                        break;
                    case 48:
                        nsfwConfigurable_ = input.readBool();
                        break;
                    case 56:
                        hideReaction_ = input.readBool();
                        break;
                    default:
                        // Unrecognised tags are stored in unknownFields so they survive
                        // re-serialization. A false result (an end-group tag) stops the loop.
                        if (!parseUnknownFieldProto3(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches the partly filled message so callers such as Builder.mergeFrom can recover
            // the fields read before the error.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Any other I/O failure is wrapped so the constructor throws only
            // InvalidProtocolBufferException.
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike, so even an unfinished message carries the
            // unknown fields read so far.
            this.unknownFields = unknownFieldsBuilder.build();
            makeExtensionsImmutable();
        }
    }

    /**
     * Shared with the Builder and mixed into hashCode. Reflection-based access uses this
     * descriptor.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return DescriptorTables.internal_static_im_notif_UserUpdatedNotif_descriptor;
    }

    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        // Binds the reflective accessors to this class and its Builder on first use.
        return DescriptorTables.internal_static_im_notif_UserUpdatedNotif_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        UserUpdatedNotif.class, UserUpdatedNotif.Builder.class);
    }

    /**
     * The field-number constants match the tags handled in the parse switch and the numbers passed
     * to writeTo.
     */
    public static final int USER_FIELD_NUMBER = 1;
    /**
     * Null means field 1 is unset. The getters below substitute User's default instance, so
     * callers never see null.
     */
    private User user_;

    @Override
    public boolean hasUser() {
        // Presence tells "never set" apart from "set to an empty User"; getUser alone cannot show
        // the difference.
        return user_ != null;
    }

    @Override
    public User getUser() {
        return user_ == null ? User.getDefaultInstance() : user_;
    }

    @Override
    public UserOrBuilder getUserOrBuilder() {
        return getUser();
    }

    public static final int ALTERNATIVE_PHOTO_FIELD_NUMBER = 2;
    private PhotoSet alternativePhoto_;

    @Override
    @Deprecated public boolean hasAlternativePhoto() {
        return alternativePhoto_ != null;
    }

    @Override
    @Deprecated public PhotoSet getAlternativePhoto() {
        return alternativePhoto_ == null ? PhotoSet.getDefaultInstance() : alternativePhoto_;
    }

    @Override
    @Deprecated public PhotoSetOrBuilder getAlternativePhotoOrBuilder() {
        return getAlternativePhoto();
    }

    public static final int ALTERNATIVE_PHOTOS_FIELD_NUMBER = 3;
    private AlternativePhotos alternativePhotos_;

    @Override
    public boolean hasAlternativePhotos() {
        return alternativePhotos_ != null;
    }

    @Override
    public AlternativePhotos getAlternativePhotos() {
        // Returns AlternativePhotos' default instance when unset, so chained reads on the result
        // never fail on null.
        return alternativePhotos_ == null ? AlternativePhotos.getDefaultInstance() : alternativePhotos_;
    }

    @Override
    public AlternativePhotosOrBuilder getAlternativePhotosOrBuilder() {
        return getAlternativePhotos();
    }

    public static final int REPORT_FOCUS_STATUS_FIELD_NUMBER = 4;
    /**
     * Boolean fields have no presence: false is both the default and what an absent field reads
     * as.
     */
    private boolean reportFocusStatus_;

    @Override
    public boolean getReportFocusStatus() {
        return reportFocusStatus_;
    }

    public static final int ALLOW_NSFW_CONTENTS_FIELD_NUMBER = 5;
    private boolean allowNsfwContents_;

    @Override
    public boolean getAllowNsfwContents() {
        return allowNsfwContents_;
    }

    public static final int NSFW_CONFIGURABLE_FIELD_NUMBER = 6;
    private boolean nsfwConfigurable_;

    @Override
    public boolean getNsfwConfigurable() {
        return nsfwConfigurable_;
    }

    public static final int HIDE_REACTION_FIELD_NUMBER = 7;
    private boolean hideReaction_;

    @Override
    public boolean getHideReaction() {
        return hideReaction_;
    }

    /**
     * Cache with three states: -1 means not yet computed, 1 means initialized, 0 means not
     * initialized.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // There are no required fields to check, so the first call stores 1 and returns true.
        // Nothing in this class ever stores 0.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Fields are written in field-number order. Unset messages and false booleans are skipped
        // entirely.
        if (user_ != null) {
            output.writeMessage(1, getUser());
        }
        if (alternativePhoto_ != null) {
            output.writeMessage(2, getAlternativePhoto());
        }
        if (alternativePhotos_ != null) {
            output.writeMessage(3, getAlternativePhotos());
        }
        if (reportFocusStatus_ != false) {
            output.writeBool(4, reportFocusStatus_);
        }
        if (allowNsfwContents_ != false) {
            output.writeBool(5, allowNsfwContents_);
        }
        if (nsfwConfigurable_ != false) {
            output.writeBool(6, nsfwConfigurable_);
        }
        if (hideReaction_ != false) {
            output.writeBool(7, hideReaction_);
        }
        // Unknown fields are written last, so data read from a newer schema is passed through
        // unchanged.
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // -1 means the size has not been computed yet. Example: with only reportFocusStatus true,
        // computeBoolSize(4, true) gives 2 (one tag byte for 32 plus one value byte), so the size
        // is 2 bytes.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (user_ != null) {
            size += CodedOutputStream.computeMessageSize(1, getUser());
        }
        if (alternativePhoto_ != null) {
            size += CodedOutputStream.computeMessageSize(2, getAlternativePhoto());
        }
        if (alternativePhotos_ != null) {
            size += CodedOutputStream.computeMessageSize(3, getAlternativePhotos());
        }
        if (reportFocusStatus_ != false) {
            size += CodedOutputStream.computeBoolSize(4, reportFocusStatus_);
        }
        if (allowNsfwContents_ != false) {
            size += CodedOutputStream.computeBoolSize(5, allowNsfwContents_);
        }
        if (nsfwConfigurable_ != false) {
            size += CodedOutputStream.computeBoolSize(6, nsfwConfigurable_);
        }
        if (hideReaction_ != false) {
            size += CodedOutputStream.computeBoolSize(7, hideReaction_);
        }
        size += unknownFields.getSerializedSize();
        // Caching is valid only because the fields never change after construction.
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UserUpdatedNotif)) {
            // Objects of other types are left to the base-class comparison rather than being
            // rejected outright.
            return super.equals(obj);
        }
        UserUpdatedNotif other = (UserUpdatedNotif) obj;

        // Presence is compared first, so an unset user and a user set to the default instance are
        // not equal.
        if (hasUser() != other.hasUser()) return false;
        if (hasUser()) {
            if (!getUser()
                    .equals(other.getUser())) return false;
        }
        if (hasAlternativePhoto() != other.hasAlternativePhoto()) return false;
        if (hasAlternativePhoto()) {
            if (!getAlternativePhoto()
                    .equals(other.getAlternativePhoto())) return false;
        }
        if (hasAlternativePhotos() != other.hasAlternativePhotos()) return false;
        if (hasAlternativePhotos()) {
            if (!getAlternativePhotos()
                    .equals(other.getAlternativePhotos())) return false;
        }
        // Booleans are compared by value only; there is no presence check for them.
        if (getReportFocusStatus()
                != other.getReportFocusStatus()) return false;
        if (getAllowNsfwContents()
                != other.getAllowNsfwContents()) return false;
        if (getNsfwConfigurable()
                != other.getNsfwConfigurable()) return false;
        if (getHideReaction()
                != other.getHideReaction()) return false;
        // Two messages with identical known fields but different unknown fields are not equal.
        if (!unknownFields.equals(other.unknownFields)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // 0 marks "not computed", so a hash that happens to come out as 0 is recomputed on every
        // call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        // Mixing in the descriptor's hash separates this type from other message types that hold
        // identical values.
        hash = (19 * hash) + getDescriptor().hashCode();
        if (hasUser()) {
            // The field number is mixed in before the value, so the same value in different fields
            // hashes differently. Unset message fields contribute nothing.
            hash = (37 * hash) + USER_FIELD_NUMBER;
            hash = (53 * hash) + getUser().hashCode();
        }
        if (hasAlternativePhoto()) {
            hash = (37 * hash) + ALTERNATIVE_PHOTO_FIELD_NUMBER;
            hash = (53 * hash) + getAlternativePhoto().hashCode();
        }
        if (hasAlternativePhotos()) {
            hash = (37 * hash) + ALTERNATIVE_PHOTOS_FIELD_NUMBER;
            hash = (53 * hash) + getAlternativePhotos().hashCode();
        }
        // Unlike the message fields, the booleans are hashed even when false, because they have no
        // presence.
        hash = (37 * hash) + REPORT_FOCUS_STATUS_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getReportFocusStatus());
        hash = (37 * hash) + ALLOW_NSFW_CONTENTS_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getAllowNsfwContents());
        hash = (37 * hash) + NSFW_CONFIGURABLE_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getNsfwConfigurable());
        hash = (37 * hash) + HIDE_REACTION_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getHideReaction());
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static UserUpdatedNotif parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        // The ByteBuffer, ByteString and byte[] overloads report malformed input as
        // InvalidProtocolBufferException.
        return PARSER.parseFrom(data);
    }

    public static UserUpdatedNotif parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static UserUpdatedNotif parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static UserUpdatedNotif parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static UserUpdatedNotif parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static UserUpdatedNotif parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static UserUpdatedNotif parseFrom(InputStream input)
            throws IOException {
        // The stream overloads go through parseWithIOException, which rethrows underlying stream
        // errors as plain IOException.
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static UserUpdatedNotif parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static UserUpdatedNotif parseDelimitedFrom(InputStream input)
            throws IOException {
        // Reads a varint length prefix first, then parses exactly that many bytes. This lets
        // several messages share one stream.
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static UserUpdatedNotif parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static UserUpdatedNotif parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static UserUpdatedNotif parseFrom(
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
        // DEFAULT_INSTANCE.toBuilder() takes the empty-Builder branch, so every call returns a
        // fresh, unset builder.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(UserUpdatedNotif prototype) {
        // Starts empty and merges the prototype, following the merge rules of Builder.mergeFrom.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // For the default instance there is nothing to copy, so the merge is skipped.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // The parent receives change notifications when this builder is nested inside another
        // message's builder.
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Mutable counterpart of the message. Each message field lives either in its plain field or in
     * its SingleFieldBuilderV3, never in both at once. Setters return this so calls can be
     * chained.
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            UserUpdatedNotifOrBuilder {
        public static final Descriptors.Descriptor
                getDescriptor() {
            return DescriptorTables.internal_static_im_notif_UserUpdatedNotif_descriptor;
        }

        @Override
        protected FieldAccessorTable
                internalGetFieldAccessorTable() {
            return DescriptorTables.internal_static_im_notif_UserUpdatedNotif_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            UserUpdatedNotif.class, Builder.class);
        }

        // Construct using im.notif.UserUpdatedNotif.newBuilder()
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        // Reads the field-builder flag; no field builders are created eagerly.
        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
            }
        }

        @Override
        public Builder clear() {
            // Message fields are reset and any field builders are dropped rather than cleared.
            // Nested builders handed out earlier therefore stop affecting this builder.
            super.clear();
            if (userBuilder_ == null) {
                user_ = null;
            } else {
                user_ = null;
                userBuilder_ = null;
            }
            if (alternativePhotoBuilder_ == null) {
                alternativePhoto_ = null;
            } else {
                alternativePhoto_ = null;
                alternativePhotoBuilder_ = null;
            }
            if (alternativePhotosBuilder_ == null) {
                alternativePhotos_ = null;
            } else {
                alternativePhotos_ = null;
                alternativePhotosBuilder_ = null;
            }
            // The booleans return to false, which is the same state as never having been set.
            reportFocusStatus_ = false;

            allowNsfwContents_ = false;

            nsfwConfigurable_ = false;

            hideReaction_ = false;

            return this;
        }

        @Override
        public Descriptors.Descriptor
                getDescriptorForType() {
            return DescriptorTables.internal_static_im_notif_UserUpdatedNotif_descriptor;
        }

        @Override
        public UserUpdatedNotif getDefaultInstanceForType() {
            return UserUpdatedNotif.getDefaultInstance();
        }

        @Override
        public UserUpdatedNotif build() {
            // This class's isInitialized always reports true, so this check never throws.
            UserUpdatedNotif result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public UserUpdatedNotif buildPartial() {
            // Each message field comes from its field builder when one exists, otherwise from the
            // plain field. The booleans are copied as they stand.
            UserUpdatedNotif result = new UserUpdatedNotif(this);
            if (userBuilder_ == null) {
                result.user_ = user_;
            } else {
                // build() snapshots the nested builder's current state. Later edits through
                // getUserBuilder do not reach this result.
                result.user_ = userBuilder_.build();
            }
            if (alternativePhotoBuilder_ == null) {
                result.alternativePhoto_ = alternativePhoto_;
            } else {
                result.alternativePhoto_ = alternativePhotoBuilder_.build();
            }
            if (alternativePhotosBuilder_ == null) {
                result.alternativePhotos_ = alternativePhotos_;
            } else {
                result.alternativePhotos_ = alternativePhotosBuilder_.build();
            }
            result.reportFocusStatus_ = reportFocusStatus_;
            result.allowNsfwContents_ = allowNsfwContents_;
            result.nsfwConfigurable_ = nsfwConfigurable_;
            result.hideReaction_ = hideReaction_;
            // Marks the builder clean for the parent-notification mechanism.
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
            // Instances of this type take the typed merge; any other Message falls back to the
            // base class's descriptor-driven merge.
            if (other instanceof UserUpdatedNotif) {
                return mergeFrom((UserUpdatedNotif)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(UserUpdatedNotif other) {
            // Merging the default instance would change nothing, so it returns at once.
            if (other == UserUpdatedNotif.getDefaultInstance()) return this;
            // Set message fields are merged recursively. Booleans overwrite only when the other
            // side is true, so merging never turns a true flag back to false: if this has
            // hideReaction true and other has it false, it stays true.
            if (other.hasUser()) {
                mergeUser(other.getUser());
            }
            if (other.hasAlternativePhoto()) {
                mergeAlternativePhoto(other.getAlternativePhoto());
            }
            if (other.hasAlternativePhotos()) {
                mergeAlternativePhotos(other.getAlternativePhotos());
            }
            if (other.getReportFocusStatus() != false) {
                setReportFocusStatus(other.getReportFocusStatus());
            }
            if (other.getAllowNsfwContents() != false) {
                setAllowNsfwContents(other.getAllowNsfwContents());
            }
            if (other.getNsfwConfigurable() != false) {
                setNsfwConfigurable(other.getNsfwConfigurable());
            }
            if (other.getHideReaction() != false) {
                setHideReaction(other.getHideReaction());
            }
            // Unknown fields are merged too, so both sides' unrecognised data is kept.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // There are no required fields, so a builder can always be built.
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            UserUpdatedNotif parsedMessage = null;
            try {
                // parsePartialFrom runs the message's stream constructor without an initialization
                // check.
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // On a parse error, the fields read before the failure are recovered here and
                // merged in the finally block before the exception propagates.
                parsedMessage = (UserUpdatedNotif) e.getUnfinishedMessage();
                // If the error wraps an underlying IOException, that original exception is
                // rethrown instead.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Holds field 1 until a field builder is created. From then on this stays null and
         * userBuilder_ owns the value.
         */
        private User user_;
        private SingleFieldBuilderV3<
                User, User.Builder, UserOrBuilder> userBuilder_;

        public boolean hasUser() {
            // Either holder counts as set, so a field builder obtained with getUserBuilder marks
            // the field as present even if it was never edited.
            return userBuilder_ != null || user_ != null;
        }

        public User getUser() {
            if (userBuilder_ == null) {
                return user_ == null ? User.getDefaultInstance() : user_;
            } else {
                // Builds a message from the nested builder's current state.
                return userBuilder_.getMessage();
            }
        }

        public Builder setUser(User value) {
            if (userBuilder_ == null) {
                // Null is rejected here only when no field builder exists; otherwise null handling
                // is left to setMessage.
                if (value == null) {
                    throw new NullPointerException();
                }
                user_ = value;
                onChanged();
            } else {
                userBuilder_.setMessage(value);
            }

            return this;
        }

        public Builder setUser(
                User.Builder builderForValue) {
            if (userBuilder_ == null) {
                // The passed builder is built once. Later changes to that builder do not reach
                // this one.
                user_ = builderForValue.build();
                onChanged();
            } else {
                userBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        public Builder mergeUser(User value) {
            if (userBuilder_ == null) {
                // With an existing value, the two are merged field by field. When unset, the
                // incoming value is adopted as is.
                if (user_ != null) {
                    user_ =
                            User.newBuilder(user_).mergeFrom(value).buildPartial();
                } else {
                    user_ = value;
                }
                onChanged();
            } else {
                userBuilder_.mergeFrom(value);
            }

            return this;
        }

        public Builder clearUser() {
            if (userBuilder_ == null) {
                user_ = null;
                onChanged();
            } else {
                // Dropping the field builder detaches any User.Builder previously returned by
                // getUserBuilder.
                user_ = null;
                userBuilder_ = null;
            }

            return this;
        }

        public User.Builder getUserBuilder() {

            // The returned builder is live: edits to it show up in later getUser and build calls
            // on this builder.
            onChanged();
            return getUserFieldBuilder().getBuilder();
        }

        /**
         * Returns the nested builder itself when one exists, which avoids building a message just
         * to read it.
         */
        public UserOrBuilder getUserOrBuilder() {
            if (userBuilder_ != null) {
                return userBuilder_.getMessageOrBuilder();
            } else {
                return user_ == null ?
                        User.getDefaultInstance() : user_;
            }
        }

        private SingleFieldBuilderV3<
                User, User.Builder, UserOrBuilder>
                getUserFieldBuilder() {
            if (userBuilder_ == null) {
                // The field builder starts from the current value (or the default instance when
                // unset) and reports changes to this builder's parent.
                userBuilder_ = new SingleFieldBuilderV3<>(
                        getUser(),
                        getParentForChildren(),
                        isClean());
                // After the hand-over, only the field builder holds the value, which keeps the
                // single-holder rule.
                user_ = null;
            }
            return userBuilder_;
        }

        /**
         * Field 2 follows the same plain-value or field-builder scheme as field 1.
         */
        private PhotoSet alternativePhoto_;
        private SingleFieldBuilderV3<
                PhotoSet, PhotoSet.Builder, PhotoSetOrBuilder> alternativePhotoBuilder_;

        @Deprecated public boolean hasAlternativePhoto() {
            return alternativePhotoBuilder_ != null || alternativePhoto_ != null;
        }

        @Deprecated public PhotoSet getAlternativePhoto() {
            if (alternativePhotoBuilder_ == null) {
                return alternativePhoto_ == null ?
                        PhotoSet.getDefaultInstance() : alternativePhoto_;
            } else {
                return alternativePhotoBuilder_.getMessage();
            }
        }

        @Deprecated public Builder setAlternativePhoto(PhotoSet value) {
            if (alternativePhotoBuilder_ == null) {
                // As with setUser, null is refused only while no field builder exists.
                if (value == null) {
                    throw new NullPointerException();
                }
                alternativePhoto_ = value;
                onChanged();
            } else {
                alternativePhotoBuilder_.setMessage(value);
            }

            return this;
        }

        @Deprecated public Builder setAlternativePhoto(
                PhotoSet.Builder builderForValue) {
            if (alternativePhotoBuilder_ == null) {
                alternativePhoto_ = builderForValue.build();
                onChanged();
            } else {
                alternativePhotoBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        @Deprecated public Builder mergeAlternativePhoto(PhotoSet value) {
            if (alternativePhotoBuilder_ == null) {
                // Merging into an existing PhotoSet combines the two; otherwise the value is
                // stored directly.
                if (alternativePhoto_ != null) {
                    alternativePhoto_ =
                            PhotoSet.newBuilder(alternativePhoto_).mergeFrom(value).buildPartial();
                } else {
                    alternativePhoto_ = value;
                }
                onChanged();
            } else {
                alternativePhotoBuilder_.mergeFrom(value);
            }

            return this;
        }

        @Deprecated public Builder clearAlternativePhoto() {
            if (alternativePhotoBuilder_ == null) {
                alternativePhoto_ = null;
                onChanged();
            } else {
                alternativePhoto_ = null;
                alternativePhotoBuilder_ = null;
            }

            return this;
        }

        @Deprecated public PhotoSet.Builder getAlternativePhotoBuilder() {

            // Switches field 2 permanently to its field builder; later reads go through
            // alternativePhotoBuilder_.
            onChanged();
            return getAlternativePhotoFieldBuilder().getBuilder();
        }

        @Deprecated public PhotoSetOrBuilder getAlternativePhotoOrBuilder() {
            if (alternativePhotoBuilder_ != null) {
                return alternativePhotoBuilder_.getMessageOrBuilder();
            } else {
                return alternativePhoto_ == null ?
                        PhotoSet.getDefaultInstance() : alternativePhoto_;
            }
        }

        private SingleFieldBuilderV3<
                PhotoSet, PhotoSet.Builder, PhotoSetOrBuilder>
                getAlternativePhotoFieldBuilder() {
            if (alternativePhotoBuilder_ == null) {
                alternativePhotoBuilder_ = new SingleFieldBuilderV3<>(
                        getAlternativePhoto(),
                        getParentForChildren(),
                        isClean());
                alternativePhoto_ = null;
            }
            return alternativePhotoBuilder_;
        }

        /**
         * Field 3 uses the same two-holder scheme as fields 1 and 2.
         */
        private AlternativePhotos alternativePhotos_;
        private SingleFieldBuilderV3<
                AlternativePhotos, AlternativePhotos.Builder, AlternativePhotosOrBuilder> alternativePhotosBuilder_;

        public boolean hasAlternativePhotos() {
            return alternativePhotosBuilder_ != null || alternativePhotos_ != null;
        }

        public AlternativePhotos getAlternativePhotos() {
            if (alternativePhotosBuilder_ == null) {
                return alternativePhotos_ == null ?
                        AlternativePhotos.getDefaultInstance() : alternativePhotos_;
            } else {
                return alternativePhotosBuilder_.getMessage();
            }
        }

        public Builder setAlternativePhotos(AlternativePhotos value) {
            if (alternativePhotosBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                alternativePhotos_ = value;
                onChanged();
            } else {
                alternativePhotosBuilder_.setMessage(value);
            }

            return this;
        }

        public Builder setAlternativePhotos(
                AlternativePhotos.Builder builderForValue) {
            if (alternativePhotosBuilder_ == null) {
                // The passed builder is built immediately, so this builder keeps a snapshot of it.
                alternativePhotos_ = builderForValue.build();
                onChanged();
            } else {
                alternativePhotosBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        public Builder mergeAlternativePhotos(AlternativePhotos value) {
            if (alternativePhotosBuilder_ == null) {
                if (alternativePhotos_ != null) {
                    // Combines the existing AlternativePhotos with the incoming one rather than
                    // replacing it.
                    alternativePhotos_ =
                            AlternativePhotos.newBuilder(alternativePhotos_).mergeFrom(value).buildPartial();
                } else {
                    alternativePhotos_ = value;
                }
                onChanged();
            } else {
                alternativePhotosBuilder_.mergeFrom(value);
            }

            return this;
        }

        public Builder clearAlternativePhotos() {
            if (alternativePhotosBuilder_ == null) {
                alternativePhotos_ = null;
                onChanged();
            } else {
                alternativePhotos_ = null;
                alternativePhotosBuilder_ = null;
            }

            return this;
        }

        public AlternativePhotos.Builder getAlternativePhotosBuilder() {

            // The returned builder stays bound to this one until clear or clearAlternativePhotos
            // drops it.
            onChanged();
            return getAlternativePhotosFieldBuilder().getBuilder();
        }

        public AlternativePhotosOrBuilder getAlternativePhotosOrBuilder() {
            if (alternativePhotosBuilder_ != null) {
                return alternativePhotosBuilder_.getMessageOrBuilder();
            } else {
                return alternativePhotos_ == null ?
                        AlternativePhotos.getDefaultInstance() : alternativePhotos_;
            }
        }

        private SingleFieldBuilderV3<
                AlternativePhotos, AlternativePhotos.Builder, AlternativePhotosOrBuilder>
                getAlternativePhotosFieldBuilder() {
            if (alternativePhotosBuilder_ == null) {
                // Seeded from getAlternativePhotos, so an unset field starts from the default
                // instance and not from null.
                alternativePhotosBuilder_ = new SingleFieldBuilderV3<>(
                        getAlternativePhotos(),
                        getParentForChildren(),
                        isClean());
                alternativePhotos_ = null;
            }
            return alternativePhotosBuilder_;
        }

        /**
         * Defaults to false, and false is never written to the wire.
         */
        private boolean reportFocusStatus_ ;

        @Override
        public boolean getReportFocusStatus() {
            return reportFocusStatus_;
        }

        public Builder setReportFocusStatus(boolean value) {

            // Setting false leaves the same serialized form as clearReportFocusStatus, since false
            // fields are omitted.
            reportFocusStatus_ = value;
            onChanged();
            return this;
        }

        public Builder clearReportFocusStatus() {

            reportFocusStatus_ = false;
            onChanged();
            return this;
        }

        private boolean allowNsfwContents_ ;

        @Override
        public boolean getAllowNsfwContents() {
            return allowNsfwContents_;
        }

        public Builder setAllowNsfwContents(boolean value) {

            // Any value is accepted; onChanged notifies a parent builder if there is one.
            allowNsfwContents_ = value;
            onChanged();
            return this;
        }

        public Builder clearAllowNsfwContents() {

            allowNsfwContents_ = false;
            onChanged();
            return this;
        }

        private boolean nsfwConfigurable_ ;

        @Override
        public boolean getNsfwConfigurable() {
            return nsfwConfigurable_;
        }

        public Builder setNsfwConfigurable(boolean value) {

            // Setting this to true makes mergeFrom and writeTo carry it; false is
            // indistinguishable from unset.
            nsfwConfigurable_ = value;
            onChanged();
            return this;
        }

        public Builder clearNsfwConfigurable() {

            nsfwConfigurable_ = false;
            onChanged();
            return this;
        }

        private boolean hideReaction_ ;

        @Override
        public boolean getHideReaction() {
            return hideReaction_;
        }

        public Builder setHideReaction(boolean value) {

            // Later merges from a message whose flag is false leave this value untouched.
            hideReaction_ = value;
            onChanged();
            return this;
        }

        public Builder clearHideReaction() {

            hideReaction_ = false;
            onChanged();
            return this;
        }
        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Uses the base class's proto3 handling when replacing the whole unknown-field set.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Merges into, rather than replaces, the unknown fields already held.
            return super.mergeUnknownFields(unknownFields);
        }

    }

    /**
     * Shared instance with every field unset. newBuilder, toBuilder and mergeFrom compare against
     * it by identity to skip needless work.
     */
    private static final UserUpdatedNotif DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new UserUpdatedNotif();
    }

    public static UserUpdatedNotif getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Every parse path ends here. parsePartialFrom builds through the stream constructor, and
     * AbstractParser's parseFrom variants add the initialization check.
     */
    private static final Parser<UserUpdatedNotif>
            PARSER = new AbstractParser<UserUpdatedNotif>() {
        @Override
        public UserUpdatedNotif parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new UserUpdatedNotif(input, extensionRegistry);
        }
    };

    public static Parser<UserUpdatedNotif> parser() {
        return PARSER;
    }

    @Override
    public Parser<UserUpdatedNotif> getParserForType() {
        return PARSER;
    }

    @Override
    public UserUpdatedNotif getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
      // Filled either by the parsing constructor's finally block or, for built instances, from the
      // builder by the base constructor.
      return this.unknownFields;
    }
}
