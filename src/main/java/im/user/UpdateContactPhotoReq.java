/*
 * Defines a protobuf message that carries an int32 contact uid as field 1 and an optional PhotoSet
 * as field 2, together with a nested Builder that assembles it. Bytes reach the message through
 * the static PARSER, which calls the private stream constructor, and they leave through writeTo,
 * which writes only non-default fields and then any unknown fields that were kept. The message has
 * no setters, so all changes go through Builder, and buildPartial copies the builder's fields into
 * a new instance. Serialized size and hash code are computed on first use and cached in inherited
 * fields.
 */
package im.user;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import im.PhotoSet;
import im.PhotoSetOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class UpdateContactPhotoReq extends
    GeneratedMessageV3 implements
    UpdateContactPhotoReqOrBuilder {
    /**
     * Shared empty message, returned by getDefaultInstance and getDefaultInstanceForType;
     * toBuilder and Builder.mergeFrom test for it by identity to skip copying.
     */
    private static final UpdateContactPhotoReq DEFAULT_INSTANCE;
    public static final int CONTACT_UID_FIELD_NUMBER = 1;
    public static final int PHOTO_FIELD_NUMBER = 2;
    /**
     * Anonymous AbstractParser that hands every parse to the stream constructor; the static block
     * creates DEFAULT_INSTANCE before it.
     */
    private static final com.google.protobuf.Parser<UpdateContactPhotoReq> PARSER;
    private static final long serialVersionUID = 0L;
    private int contactUid_;
    /**
     * Tri-state cache for isInitialized: -1 not yet computed, 1 true, 0 false; every constructor
     * starts it at -1.
     */
    private byte memoizedIsInitialized;
    /**
     * Null means the photo is absent, which is what hasPhoto, writeTo and getSerializedSize test;
     * getPhoto never returns this null.
     */
    private PhotoSet photo_;

    static {
        DEFAULT_INSTANCE = new UpdateContactPhotoReq();
        PARSER = new com.google.protobuf.AbstractParser<UpdateContactPhotoReq>() {
            public UpdateContactPhotoReq parsePartialFrom(CodedInputStream input,
                                                          ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
                return new UpdateContactPhotoReq(input, extensionRegistry);
            }
        };
    }

    /**
     * Used by Builder.buildPartial, which assigns contactUid_ and photo_ on the new instance right
     * after this returns.
     */
    private UpdateContactPhotoReq(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        memoizedIsInitialized = -1;
    }

    private UpdateContactPhotoReq() {
        memoizedIsInitialized = -1;
        contactUid_ = 0;
    }

    /**
     * Reads tags until readTag returns 0 at end of input, or until the unknown-field parser
     * returns false. Each tag is field number shifted left by 3 OR wire type, so 8 is field 1 as a
     * varint and 18 is field 2 as length-delimited.
     */
    private UpdateContactPhotoReq(CodedInputStream input,
                                  ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
        this();
        // A null registry fails here, before any input is consumed.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        } else {
            com.google.protobuf.UnknownFieldSet.Builder unknownFields = com.google.protobuf.UnknownFieldSet.newBuilder();
            boolean done = false;
            try {
                while (!done) {
                    int tag = input.readTag();
                    if (tag != 0) {
                        if (tag == 8) {
                            // If field 1 occurs more than once, each read overwrites the last, so
                            // the final value wins.
                            contactUid_ = input.readInt32();
                            continue;
                        } else if (tag == 18) {
                            // If field 2 occurs more than once, the new PhotoSet is merged into
                            // the earlier one instead of replacing it, as protobuf merging
                            // requires for embedded messages.
                            PhotoSet.Builder subBuilder = null;
                            if (photo_ != null) {
                                subBuilder = photo_.toBuilder();
                            }
                            photo_ = input.readMessage(PhotoSet.parser(), extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(photo_);
                                photo_ = subBuilder.buildPartial();
                            }
                            continue;
                        }

                        // Any other tag is kept in unknownFields so writeTo can emit it again; a
                        // false return stops the loop.
                        if (parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                            continue;
                        }
                    }
                    done = true;
                }
            } catch (InvalidProtocolBufferException e) {
                // The partly filled message rides on the exception so Builder.mergeFrom can still
                // merge whatever was read.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
            } finally {
                // Runs on success and on failure, so even a partial message gets its unknown
                // fields attached.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return HandleContactRequestRespOuterClass.internal_static_im_user_UpdateContactPhotoReq_descriptor;
    }

    /**
     * Expects a varint length prefix before the message bytes, as written by writeDelimitedTo.
     */
    public static UpdateContactPhotoReq parseDelimitedFrom(InputStream input)
        throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static UpdateContactPhotoReq parseDelimitedFrom(InputStream input,
                                                           ExtensionRegistryLite extensionRegistry)
        throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER,
                                                                input, extensionRegistry);
    }

    public static UpdateContactPhotoReq parseFrom(ByteBuffer data)
        throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static UpdateContactPhotoReq parseFrom(ByteBuffer data,
                                                  ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static UpdateContactPhotoReq parseFrom(ByteString data)
        throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static UpdateContactPhotoReq parseFrom(InputStream input)
        throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static UpdateContactPhotoReq parseFrom(ByteString data,
                                                  ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static UpdateContactPhotoReq parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static UpdateContactPhotoReq parseFrom(byte[] data,
                                                  ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static UpdateContactPhotoReq parseFrom(InputStream input,
                                                  ExtensionRegistryLite extensionRegistry)
        throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static UpdateContactPhotoReq parseFrom(CodedInputStream input)
        throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static UpdateContactPhotoReq parseFrom(CodedInputStream input,
                                                  ExtensionRegistryLite extensionRegistry)
        throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static UpdateContactPhotoReq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(UpdateContactPhotoReq prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static Parser<UpdateContactPhotoReq> parser() {
        return PARSER;
    }

    /**
     * Compares contact uid, whether a photo is present, the photos only when both have one, and
     * the unknown fields; any other type is left to the superclass.
     */
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof UpdateContactPhotoReq)) {
            return super.equals(obj);
        } else {
            UpdateContactPhotoReq other = (UpdateContactPhotoReq) obj;
            boolean result = true;
            result = result && this.getContactUid() == other.getContactUid();
            result = result && this.hasPhoto() == other.hasPhoto();
            if (result && this.hasPhoto()) {
                result = result && this.getPhoto().equals(other.getPhoto());
            }

            result = result && this.unknownFields.equals(other.unknownFields);
            return result;
        }
    }

    public UpdateContactPhotoReq getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public int getContactUid() {
        return this.contactUid_;
    }

    public Parser<UpdateContactPhotoReq> getParserForType() {
        return PARSER;
    }

    public PhotoSet getPhoto() {
        // Falls back to the PhotoSet default instance, so callers never see null; use hasPhoto to
        // tell an absent photo from an empty one.
        return this.photo_ == null ? PhotoSet.getDefaultInstance() : this.photo_;
    }

    public PhotoSetOrBuilder getPhotoOrBuilder() {
        return this.getPhoto();
    }

    /**
     * Cached in memoizedSize, where -1 means not yet computed. A zero uid is skipped, matching
     * writeTo. For example, uid 5 with no photo and no unknown fields gives 1 tag byte plus 1
     * varint byte, so 2. A negative uid is sign-extended and takes 10 varint bytes.
     */
    public int getSerializedSize() {
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        } else {
            size = 0;
            if (this.contactUid_ != 0) {
                size += CodedOutputStream.computeInt32Size(1, this.contactUid_);
            }

            if (this.photo_ != null) {
                size += CodedOutputStream.computeMessageSize(2, this.getPhoto());
            }

            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }
    }

    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    public boolean hasPhoto() {
        return this.photo_ != null;
    }

    /**
     * Cached in memoizedHashCode, where 0 means not yet computed, so a hash that really is 0 is
     * recomputed on every call. The contact uid is always mixed in, but the photo only when
     * present, in line with equals.
     */
    public int hashCode() {
        if (this.memoizedHashCode != 0) {
            return this.memoizedHashCode;
        } else {
            int hash = 779;
            hash = 37 * hash + getDescriptor().hashCode();
            hash = 37 * hash + 1;
            hash = 53 * hash + this.getContactUid();
            if (this.hasPhoto()) {
                hash = 37 * hash + 2;
                hash = 53 * hash + this.getPhoto().hashCode();
            }

            hash = 29 * hash + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }
    }

    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return HandleContactRequestRespOuterClass.internal_static_im_user_UpdateContactPhotoReq_fieldAccessorTable.ensureFieldAccessorsInitialized(UpdateContactPhotoReq.class,
                                                                                     UpdateContactPhotoReq.Builder.class);
    }

    /**
     * The message has no required fields, so the first call stores 1 and returns true.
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

    public Builder toBuilder() {
        // A builder made from the default instance starts empty without running a merge; any other
        // instance is copied in through mergeFrom.
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Gives the new builder a parent, so edits made through it are reported up to the enclosing
     * builder.
     */
    protected Builder newBuilderForType(BuilderParent parent) {
        return new Builder(parent);
    }

    /**
     * Writes field 1, then field 2, then unknown fields, skipping the same defaults that
     * getSerializedSize skips; the two methods must stay in step or the sizes of length-delimited
     * outer messages break.
     */
    public void writeTo(CodedOutputStream output) throws IOException {
        if (this.contactUid_ != 0) {
            output.writeInt32(1, this.contactUid_);
        }

        if (this.photo_ != null) {
            output.writeMessage(2, this.getPhoto());
        }

        this.unknownFields.writeTo(output);
    }

    /**
     * Holds the photo in photo_ or in photoBuilder_, never both: once photoBuilder_ exists, photo_
     * is null and every photo read or write goes through the field builder.
     */
    public static final class Builder extends com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements UpdateContactPhotoReqOrBuilder {
        private int contactUid_;
        private SingleFieldBuilderV3<PhotoSet, PhotoSet.Builder, PhotoSetOrBuilder> photoBuilder_;
        private PhotoSet photo_ = null;

        private Builder() {
            this.maybeForceBuilderInitialization();
        }

        private Builder(BuilderParent parent) {
            super(parent);
            this.maybeForceBuilderInitialization();
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return HandleContactRequestRespOuterClass.internal_static_im_user_UpdateContactPhotoReq_descriptor;
        }

        /**
         * Creates the field builder on first use, seeded with the current photo or the default
         * instance, then clears photo_ so only one copy remains.
         */
        private SingleFieldBuilderV3<PhotoSet, PhotoSet.Builder, PhotoSetOrBuilder> getPhotoFieldBuilder() {
            if (this.photoBuilder_ == null) {
                this.photoBuilder_ = new SingleFieldBuilderV3<>(this.getPhoto(), this.getParentForChildren(), this.isClean());
                this.photo_ = null;
            }

            return this.photoBuilder_;
        }

        private void maybeForceBuilderInitialization() {
            // The photo field builder is created lazily, so nothing is forced here.
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
            }
        }

        public Builder addRepeatedField(final Descriptors.FieldDescriptor field, final Object value) {
            return (Builder) super.addRepeatedField(field, value);
        }

        /**
         * Wraps buildPartial; because isInitialized is always true here, the exception branch is
         * not reached for this message.
         */
        public UpdateContactPhotoReq build() {
            UpdateContactPhotoReq result = this.buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            } else {
                return result;
            }
        }

        /**
         * Takes the photo from the field builder when one exists, otherwise the plain photo_
         * reference, which may be null and so means no photo.
         */
        public UpdateContactPhotoReq buildPartial() {
            UpdateContactPhotoReq result = new UpdateContactPhotoReq(this);
            result.contactUid_ = this.contactUid_;
            if (this.photoBuilder_ == null) {
                result.photo_ = this.photo_;
            } else {
                result.photo_ = this.photoBuilder_.build();
            }

            this.onBuilt();
            return result;
        }

        /**
         * Resets both fields to their defaults and drops any field builder, so a later
         * getPhotoBuilder starts from an empty PhotoSet.
         */
        public Builder clear() {
            super.clear();
            this.contactUid_ = 0;
            if (this.photoBuilder_ == null) {
                this.photo_ = null;
            } else {
                this.photo_ = null;
                this.photoBuilder_ = null;
            }

            return this;
        }

        public Builder clearContactUid() {
            this.contactUid_ = 0;
            this.onChanged();
            return this;
        }

        public Builder clearField(final Descriptors.FieldDescriptor field) {
            return (Builder) super.clearField(field);
        }

        public Builder clearOneof(final Descriptors.OneofDescriptor oneof) {
            return (Builder) super.clearOneof(oneof);
        }

        /**
         * Drops the field builder as well as photo_, so builders handed out earlier by
         * getPhotoBuilder no longer affect this one.
         */
        public Builder clearPhoto() {
            if (this.photoBuilder_ == null) {
                this.photo_ = null;
                this.onChanged();
            } else {
                this.photo_ = null;
                this.photoBuilder_ = null;
            }

            return this;
        }

        public Builder clone() {
            return (Builder) super.clone();
        }

        public int getContactUid() {
            return this.contactUid_;
        }

        public UpdateContactPhotoReq getDefaultInstanceForType() {
            return UpdateContactPhotoReq.getDefaultInstance();
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return HandleContactRequestRespOuterClass.internal_static_im_user_UpdateContactPhotoReq_descriptor;
        }

        /**
         * With a field builder, returns that builder's current message; otherwise the stored
         * photo, or the default instance when none is set.
         */
        public PhotoSet getPhoto() {
            if (this.photoBuilder_ == null) {
                return this.photo_ == null ? PhotoSet.getDefaultInstance() : this.photo_;
            } else {
                return (PhotoSet) this.photoBuilder_.getMessage();
            }
        }

        /**
         * Switches the builder to field-builder mode; changes made later through the returned
         * PhotoSet.Builder appear in the next build. Just calling this makes hasPhoto true, even
         * if nothing is set on the returned builder.
         */
        public PhotoSet.Builder getPhotoBuilder() {
            this.onChanged();
            return (PhotoSet.Builder) this.getPhotoFieldBuilder().getBuilder();
        }

        public PhotoSetOrBuilder getPhotoOrBuilder() {
            if (this.photoBuilder_ != null) {
                return (PhotoSetOrBuilder) this.photoBuilder_.getMessageOrBuilder();
            } else {
                return this.photo_ == null ? PhotoSet.getDefaultInstance() : this.photo_;
            }
        }

        /**
         * True once a photo is set or merged, or once getPhotoBuilder has been called.
         */
        public boolean hasPhoto() {
            return this.photoBuilder_ != null || this.photo_ != null;
        }

        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return HandleContactRequestRespOuterClass.internal_static_im_user_UpdateContactPhotoReq_fieldAccessorTable.ensureFieldAccessorsInitialized(UpdateContactPhotoReq.class,
                                                                                        Builder.class);
        }

        public final boolean isInitialized() {
            return true;
        }

        /**
         * Messages of this same type take the typed, field-aware merge; any other message goes to
         * the reflective merge in the superclass.
         */
        public Builder mergeFrom(final Message other) {
            if (other instanceof UpdateContactPhotoReq) {
                return this.mergeFrom((UpdateContactPhotoReq) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Scalars follow proto3 rules: a zero uid in other leaves the current one alone, so
         * builder uid 7 merged with 0 stays 7, while merged with 3 it becomes 3. A present photo
         * is merged into the existing one, not swapped in.
         */
        public Builder mergeFrom(UpdateContactPhotoReq other) {
            if (other == UpdateContactPhotoReq.getDefaultInstance()) {
                return this;
            } else {
                if (other.getContactUid() != 0) {
                    this.setContactUid(other.getContactUid());
                }

                if (other.hasPhoto()) {
                    this.mergePhoto(other.getPhoto());
                }

                this.mergeUnknownFields(other.unknownFields);
                this.onChanged();
                return this;
            }
        }

        /**
         * On a parse error, whatever part of the message was read is still merged in the finally
         * block before the underlying IOException is rethrown, so this builder may hold partial
         * data after a failure.
         */
        public Builder mergeFrom(CodedInputStream input,
                                 ExtensionRegistryLite extensionRegistry) throws IOException {
            UpdateContactPhotoReq parsedMessage = null;

            try {
                parsedMessage = (UpdateContactPhotoReq) UpdateContactPhotoReq.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (UpdateContactPhotoReq) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    this.mergeFrom(parsedMessage);
                }

            }

            return this;
        }

        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder) super.mergeUnknownFields(unknownFields);
        }

        /**
         * When a photo is already stored, builds a new PhotoSet from it with value's set fields
         * laid on top; when none is stored, keeps value itself.
         */
        public Builder mergePhoto(PhotoSet value) {
            if (this.photoBuilder_ == null) {
                if (this.photo_ != null) {
                    this.photo_ = PhotoSet.newBuilder(this.photo_).mergeFrom(value).buildPartial();
                } else {
                    this.photo_ = value;
                }

                this.onChanged();
            } else {
                this.photoBuilder_.mergeFrom(value);
            }

            return this;
        }

        public Builder setContactUid(int value) {
            this.contactUid_ = value;
            this.onChanged();
            return this;
        }

        public Builder setField(final Descriptors.FieldDescriptor field, final Object value) {
            return (Builder) super.setField(field, value);
        }

        public Builder setRepeatedField(final Descriptors.FieldDescriptor field, final int index, final Object value) {
            return (Builder) super.setRepeatedField(field, index, value);
        }

        /**
         * Uses the proto3 variant of the superclass setter for unknown fields.
         */
        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder) super.setUnknownFieldsProto3(unknownFields);
        }

        /**
         * Replaces the whole photo rather than merging; with no field builder, a null value raises
         * NullPointerException before anything changes.
         */
        public Builder setPhoto(PhotoSet value) {
            if (this.photoBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }

                this.photo_ = value;
                this.onChanged();
            } else {
                this.photoBuilder_.setMessage(value);
            }

            return this;
        }

        /**
         * Builds the given builder right away, so later changes to builderForValue do not reach
         * this message.
         */
        public Builder setPhoto(im.PhotoSet.Builder builderForValue) {
            if (this.photoBuilder_ == null) {
                this.photo_ = (PhotoSet) builderForValue.build();
                this.onChanged();
            } else {
                this.photoBuilder_.setMessage((PhotoSet) builderForValue.build());
            }

            return this;
        }
    }
}
