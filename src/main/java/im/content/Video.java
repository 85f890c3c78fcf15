/*
 * Holds an immutable message with eight fields: thumbnail, video-file and caption sub-messages,
 * width, height and duration integers, and streaming and spoiler flags. Bytes come in through the
 * parseFrom and parseDelimitedFrom overloads, which pass them to PARSER and then to the private
 * stream constructor that reads the input tag by tag. Values go out through writeTo, which writes
 * only non-default fields in field-number order; getSerializedSize computes the same byte count.
 * The nested Builder collects values through setters and merges, and buildPartial copies them into
 * a fresh instance. DEFAULT_INSTANCE seeds new builders, absent sub-messages read as their own
 * types' default instances, and size and hash are cached because fields do not change after
 * construction.
 */
package im.content;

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

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * <pre>
 * Video
 * </pre>
 */
public final class Video extends
        GeneratedMessageV3 implements
        VideoOrBuilder {
    private static final long serialVersionUID = 0L;

    // Use Video.newBuilder() to construct.
    private Video(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Sets the scalar fields to their zero defaults and leaves the three sub-message fields null,
     * which is how "not present" is represented. It builds DEFAULT_INSTANCE and is also the first
     * step of the parsing constructor, so unset fields in parsed input keep these values.
     */
    private Video() {
        width_ = 0;
        height_ = 0;
        duration_ = 0;
        supportStreaming_ = false;
        spoiler_ = false;
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Parses one message from the stream. It reads tags until readTag returns 0 at end of input,
     * or until an unknown-field read reports an end-group tag. A tag packs field number and wire
     * type as number * 8 + type, so 10 is field 1 length-delimited, 24 is field 3 varint and 56 is
     * field 7 varint.
     */
    private Video(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        // The registry is passed on to every nested readMessage call, so a null one is rejected
        // before any reading starts.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // The position of default among the case labels does not matter in a Java
                    // switch. Tags with no matching case are kept in unknownFields, so
                    // re-serializing the message writes them back out. A false return means an
                    // end-group tag was read, which ends this message.
                    default: {
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    // Field 1, length-delimited. If a thumbnail was already read, the new
                    // occurrence is merged into the earlier one instead of replacing it. This is
                    // the protobuf rule for a singular message field that appears more than once:
                    // fields set in the later copy override, and the rest keep their earlier
                    // values.
                    case 10: {
                        FileThumb.Builder subBuilder = null;
                        if (thumb_ != null) {
                            subBuilder = thumb_.toBuilder();
                        }
                        thumb_ = input.readMessage(FileThumb.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(thumb_);
                            thumb_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    // Field 2 follows the same merge-on-repeat rule as the thumbnail.
                    case 18: {
                        FileInfo.Builder subBuilder = null;
                        if (videoFile_ != null) {
                            subBuilder = videoFile_.toBuilder();
                        }
                        videoFile_ = input.readMessage(FileInfo.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(videoFile_);
                            videoFile_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    // Field 3, varint. If the tag appears twice, the last value wins, because the
                    // field is simply overwritten.
                    case 24: {

                        width_ = input.readInt32();
                        break;
                    }
                    case 32: {

                        height_ = input.readInt32();
                        break;
                    }
                    // Field 5, the caption, is merged on repeat like the other two sub-messages.
                    case 42: {
                        Text.Builder subBuilder = null;
                        if (caption_ != null) {
                            subBuilder = caption_.toBuilder();
                        }
                        caption_ = input.readMessage(Text.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(caption_);
                            caption_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    // Field 6 and the two bool fields below are last-wins varints, like width and
                    // height.
                    case 48: {

                        duration_ = input.readInt32();
                        break;
                    }
                    case 56: {

                        supportStreaming_ = input.readBool();
                        break;
                    }
                    case 64: {

                        spoiler_ = input.readBool();
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches the partly filled object to the exception, so Builder.mergeFrom can recover
            // the fields read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Any other I/O failure is wrapped, so callers of the parser see one exception type
            // that carries the partial message.
            throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike, so even a partial message has its unknown
            // fields in place.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        // The descriptor comes from static state in ImageProto and describes the eight fields for
        // reflection-based access.
        return ImageProto.internal_static_im_content_Video_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        // Binds the accessor table to Video and its Builder on first use, so reflective get and
        // set calls resolve to the typed accessors below.
        return ImageProto.internal_static_im_content_Video_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        Video.class, Video.Builder.class);
    }

    /**
     * Field numbers must match the case tags in the parsing constructor and the numbers passed to
     * writeTo: tag = number * 8 + wire type.
     */
    public static final int THUMB_FIELD_NUMBER = 1;
    private FileThumb thumb_;

    /**
     * <pre>
     * File thumb
     * </pre>
     */
    public boolean hasThumb() {
        // Presence of a sub-message is tracked only by a non-null reference. Scalar fields have no
        // has-method, because they carry no presence.
        return thumb_ != null;
    }

    /**
     * <pre>
     * File thumb
     * </pre>
     */
    public FileThumb getThumb() {
        // Never returns null; an absent thumbnail reads as the FileThumb default instance, so use
        // hasThumb to tell absent from empty.
        return thumb_ == null ? FileThumb.getDefaultInstance() : thumb_;
    }

    /**
     * <pre>
     * File thumb
     * </pre>
     */
    public FileThumbOrBuilder getThumbOrBuilder() {
        return getThumb();
    }

    public static final int VIDEO_FILE_FIELD_NUMBER = 2;
    private FileInfo videoFile_;

    /**
     * <pre>
     * Video file
     * </pre>
     */
    public boolean hasVideoFile() {
        return videoFile_ != null;
    }

    /**
     * <pre>
     * Video file
     * </pre>
     */
    public FileInfo getVideoFile() {
        // Like getThumb, an absent video file reads as the FileInfo default instance rather than
        // null.
        return videoFile_ == null ? FileInfo.getDefaultInstance() : videoFile_;
    }

    /**
     * <pre>
     * Video file
     * </pre>
     */
    public FileInfoOrBuilder getVideoFileOrBuilder() {
        return getVideoFile();
    }

    public static final int WIDTH_FIELD_NUMBER = 3;
    /**
     * A width of 0 cannot be told apart from an unset width, because writeTo skips zero and
     * parsing leaves the default in place.
     */
    private int width_;

    /**
     * <pre>
     * Video width
     * </pre>
     */
    public int getWidth() {
        return width_;
    }

    public static final int HEIGHT_FIELD_NUMBER = 4;
    private int height_;

    /**
     * <pre>
     * Video height
     * </pre>
     */
    public int getHeight() {
        return height_;
    }

    public static final int CAPTION_FIELD_NUMBER = 5;
    private Text caption_;

    /**
     * <pre>
     * Caption
     * </pre>
     */
    public boolean hasCaption() {
        return caption_ != null;
    }

    /**
     * <pre>
     * Caption
     * </pre>
     */
    public Text getCaption() {
        // An absent caption reads as the Text default instance, never null.
        return caption_ == null ? Text.getDefaultInstance() : caption_;
    }

    /**
     * <pre>
     * Caption
     * </pre>
     */
    public TextOrBuilder getCaptionOrBuilder() {
        return getCaption();
    }

    public static final int DURATION_FIELD_NUMBER = 6;
    /**
     * Zero here is likewise both "unset" and the wire default, so it is never written.
     */
    private int duration_;

    /**
     * <pre>
     * Duration
     * </pre>
     */
    public int getDuration() {
        return duration_;
    }

    public static final int SUPPORT_STREAMING_FIELD_NUMBER = 7;
    /**
     * False is both the default and "not present"; only true is ever serialized.
     */
    private boolean supportStreaming_;

    /**
     * <pre>
     * If set to true, the video is suitable for streaming
     * </pre>
     */
    public boolean getSupportStreaming() {
        return supportStreaming_;
    }

    public static final int SPOILER_FIELD_NUMBER = 8;
    private boolean spoiler_;

    /**
     * <pre>
     * If set to true, the video is spoiler
     * </pre>
     */
    public boolean getSpoiler() {
        return spoiler_;
    }

    /**
     * Caches the initialization check: -1 means not yet computed, 1 means initialized, 0 means not
     * initialized.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // No field is checked, so the result is always true and is cached as 1.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Fields are written in ascending field-number order, and null sub-messages and zero or
        // false scalars are skipped. This must stay in step with getSerializedSize, because nested
        // messages are written with a length prefix taken from that size.
        if (thumb_ != null) {
            output.writeMessage(1, getThumb());
        }
        if (videoFile_ != null) {
            output.writeMessage(2, getVideoFile());
        }
        if (width_ != 0) {
            output.writeInt32(3, width_);
        }
        if (height_ != 0) {
            output.writeInt32(4, height_);
        }
        if (caption_ != null) {
            output.writeMessage(5, getCaption());
        }
        if (duration_ != 0) {
            output.writeInt32(6, duration_);
        }
        if (supportStreaming_ != false) {
            output.writeBool(7, supportStreaming_);
        }
        if (spoiler_ != false) {
            output.writeBool(8, spoiler_);
        }
        // Unknown fields kept from parsing go last, after all known fields.
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // A cached value of -1 means not yet computed. Caching is sound because the instance's
        // fields are fixed after construction.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (thumb_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(1, getThumb());
        }
        if (videoFile_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(2, getVideoFile());
        }
        // Worked example: width 1920 needs 11 bits, so it takes two varint bytes plus one tag
        // byte, 3 bytes in all. A negative int32 is sign-extended and always costs 10 varint bytes
        // plus the tag.
        if (width_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(3, width_);
        }
        if (height_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(4, height_);
        }
        if (caption_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(5, getCaption());
        }
        if (duration_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(6, duration_);
        }
        if (supportStreaming_ != false) {
            size += CodedOutputStream
                    .computeBoolSize(7, supportStreaming_);
        }
        if (spoiler_ != false) {
            size += CodedOutputStream
                    .computeBoolSize(8, spoiler_);
        }
        // Unknown fields are counted so the total matches what writeTo emits.
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // Objects that are not a Video fall back to the base class comparison.
        if (!(obj instanceof Video)) {
            return super.equals(obj);
        }
        Video other = (Video) obj;

        boolean result = true;
        // Presence is compared first, and sub-messages are compared by value only when present. A
        // present but empty sub-message is therefore not equal to an absent one.
        result = result && (hasThumb() == other.hasThumb());
        if (hasThumb()) {
            result = result && getThumb()
                    .equals(other.getThumb());
        }
        result = result && (hasVideoFile() == other.hasVideoFile());
        if (hasVideoFile()) {
            result = result && getVideoFile()
                    .equals(other.getVideoFile());
        }
        result = result && (getWidth()
                == other.getWidth());
        result = result && (getHeight()
                == other.getHeight());
        result = result && (hasCaption() == other.hasCaption());
        if (hasCaption()) {
            result = result && getCaption()
                    .equals(other.getCaption());
        }
        result = result && (getDuration()
                == other.getDuration());
        result = result && (getSupportStreaming()
                == other.getSupportStreaming());
        result = result && (getSpoiler()
                == other.getSpoiler());
        // Unknown fields take part, so two messages with the same known fields but different
        // unknown fields are not equal.
        result = result && unknownFields.equals(other.unknownFields);
        return result;
    }

    @Override
    public int hashCode() {
        // Zero marks "not computed". A hash that really comes out as 0 is recomputed on every
        // call, but the result is still correct.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        // Seeding with the descriptor hash separates this type from other message types with
        // matching field values.
        hash = (19 * hash) + getDescriptor().hashCode();
        // Sub-messages add to the hash only when present, matching equals. Scalars always add to
        // it, and equal values give equal hashes either way.
        if (hasThumb()) {
            hash = (37 * hash) + THUMB_FIELD_NUMBER;
            hash = (53 * hash) + getThumb().hashCode();
        }
        if (hasVideoFile()) {
            hash = (37 * hash) + VIDEO_FILE_FIELD_NUMBER;
            hash = (53 * hash) + getVideoFile().hashCode();
        }
        hash = (37 * hash) + WIDTH_FIELD_NUMBER;
        hash = (53 * hash) + getWidth();
        hash = (37 * hash) + HEIGHT_FIELD_NUMBER;
        hash = (53 * hash) + getHeight();
        if (hasCaption()) {
            hash = (37 * hash) + CAPTION_FIELD_NUMBER;
            hash = (53 * hash) + getCaption().hashCode();
        }
        hash = (37 * hash) + DURATION_FIELD_NUMBER;
        hash = (53 * hash) + getDuration();
        hash = (37 * hash) + SUPPORT_STREAMING_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getSupportStreaming());
        hash = (37 * hash) + SPOILER_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getSpoiler());
        // Unknown fields are folded in last, consistent with their part in equals.
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Each in-memory overload hands the data to PARSER and reports malformed input as
     * InvalidProtocolBufferException.
     */
    public static Video parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Video parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Video parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Video parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Video parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Video parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Stream overloads go through parseWithIOException, so read failures surface as IOException as
     * declared, not only as protocol errors.
     */
    public static Video parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static Video parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first and then exactly that many bytes. This allows several
     * messages to be read one after another from a single stream.
     */
    public static Video parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static Video parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static Video parseFrom(CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static Video parseFrom(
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
        // The default instance is empty, so toBuilder gives back a fresh empty Builder here.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(Video prototype) {
        // Starts empty and merges the prototype, so only its non-default scalars and present
        // sub-messages are copied.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // The default instance has nothing to copy, so the merge step is skipped for it.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // A builder created with a parent reports its changes upward, which lets it serve as a
        // nested builder inside another message's builder.
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * <pre>
     * Video
     * </pre>
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            VideoOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return ImageProto.internal_static_im_content_Video_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return ImageProto.internal_static_im_content_Video_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            Video.class, Video.Builder.class);
        }

        /**
         * The Builder holds mutable copies of the eight fields. Each sub-message is stored either
         * as a plain message reference or, once a nested builder has been asked for, as a
         * SingleFieldBuilderV3 that becomes the only source of that field.
         */
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
            }
        }

        @Override
        public Builder clear() {
            // Resets every field to its default and drops the nested field builders instead of
            // clearing them. Nested builders handed out earlier are then detached, and editing
            // them no longer affects this Builder.
            super.clear();
            if (thumbBuilder_ == null) {
                thumb_ = null;
            } else {
                thumb_ = null;
                thumbBuilder_ = null;
            }
            if (videoFileBuilder_ == null) {
                videoFile_ = null;
            } else {
                videoFile_ = null;
                videoFileBuilder_ = null;
            }

            width_ = 0;

            height_ = 0;

            if (captionBuilder_ == null) {
                caption_ = null;
            } else {
                caption_ = null;
                captionBuilder_ = null;
            }

            duration_ = 0;

            supportStreaming_ = false;

            spoiler_ = false;

            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return ImageProto.internal_static_im_content_Video_descriptor;
        }

        @Override
        public Video getDefaultInstanceForType() {
            return Video.getDefaultInstance();
        }

        @Override
        public Video build() {
            // Video.isInitialized always returns true, so this check never throws here and build
            // returns the same result as buildPartial.
            Video result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public Video buildPartial() {
            // Sub-messages are taken from the nested field builder when one exists, and otherwise
            // from the plain reference. Scalars are copied by value.
            Video result = new Video(this);
            if (thumbBuilder_ == null) {
                result.thumb_ = thumb_;
            } else {
                result.thumb_ = thumbBuilder_.build();
            }
            if (videoFileBuilder_ == null) {
                result.videoFile_ = videoFile_;
            } else {
                result.videoFile_ = videoFileBuilder_.build();
            }
            result.width_ = width_;
            result.height_ = height_;
            if (captionBuilder_ == null) {
                result.caption_ = caption_;
            } else {
                result.caption_ = captionBuilder_.build();
            }
            result.duration_ = duration_;
            result.supportStreaming_ = supportStreaming_;
            result.spoiler_ = spoiler_;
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
            // A Video goes to the typed merge below; any other message type is merged reflectively
            // by the base class.
            if (other instanceof Video) {
                return mergeFrom((Video) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(Video other) {
            // Merging the shared default instance changes nothing, so it returns at once.
            if (other == Video.getDefaultInstance()) return this;
            // Present sub-messages are merged recursively, and scalars are copied only when
            // non-default. Worked example: with width 640 here and 0 in other, width stays 640;
            // with 480 in other it becomes 480. A merge can therefore never reset a field to zero
            // or false.
            if (other.hasThumb()) {
                mergeThumb(other.getThumb());
            }
            if (other.hasVideoFile()) {
                mergeVideoFile(other.getVideoFile());
            }
            if (other.getWidth() != 0) {
                setWidth(other.getWidth());
            }
            if (other.getHeight() != 0) {
                setHeight(other.getHeight());
            }
            if (other.hasCaption()) {
                mergeCaption(other.getCaption());
            }
            if (other.getDuration() != 0) {
                setDuration(other.getDuration());
            }
            if (other.getSupportStreaming() != false) {
                setSupportStreaming(other.getSupportStreaming());
            }
            if (other.getSpoiler() != false) {
                setSpoiler(other.getSpoiler());
            }
            // Unknown fields from other are added to this Builder's own, not swapped in for them.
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
            Video parsedMessage = null;
            try {
                // If parsing fails, the partial message attached to the exception is still merged
                // in the finally block before the I/O cause is rethrown. The Builder then keeps
                // every field read before the error.
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (Video) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Only one of these two holds the thumbnail at a time: once thumbBuilder_ is created,
         * thumb_ is set to null and all reads and writes go through the nested builder.
         */
        private FileThumb thumb_ = null;
        private SingleFieldBuilderV3<
                FileThumb, FileThumb.Builder, FileThumbOrBuilder> thumbBuilder_;

        /**
         * <pre>
         * File thumb
         * </pre>
         */
        public boolean hasThumb() {
            // True as soon as a nested builder exists, even if nothing was set on it, so calling
            // getThumbBuilder alone marks the field present.
            return thumbBuilder_ != null || thumb_ != null;
        }

        /**
         * <pre>
         * File thumb
         * </pre>
         */
        public FileThumb getThumb() {
            if (thumbBuilder_ == null) {
                return thumb_ == null ? FileThumb.getDefaultInstance() : thumb_;
            } else {
                return thumbBuilder_.getMessage();
            }
        }

        /**
         * <pre>
         * File thumb
         * </pre>
         */
        public Builder setThumb(FileThumb value) {
            // On the plain path, null is rejected here. When a nested builder exists, the value
            // goes to it instead.
            if (thumbBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                thumb_ = value;
                onChanged();
            } else {
                thumbBuilder_.setMessage(value);
            }

            return this;
        }

        /**
         * <pre>
         * File thumb
         * </pre>
         */
        public Builder setThumb(
                FileThumb.Builder builderForValue) {
            if (thumbBuilder_ == null) {
                // The argument builder is built at this point, so later changes to it are not
                // reflected in this Builder.
                thumb_ = builderForValue.build();
                onChanged();
            } else {
                thumbBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * <pre>
         * File thumb
         * </pre>
         */
        public Builder mergeThumb(FileThumb value) {
            // With an existing thumbnail, the value is merged into a copy built from it, and the
            // copy replaces the reference. With none, the value is adopted as is.
            if (thumbBuilder_ == null) {
                if (thumb_ != null) {
                    thumb_ =
                            FileThumb.newBuilder(thumb_).mergeFrom(value).buildPartial();
                } else {
                    thumb_ = value;
                }
                onChanged();
            } else {
                thumbBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * <pre>
         * File thumb
         * </pre>
         */
        public Builder clearThumb() {
            // With a nested builder present, it is dropped instead of cleared, so builders handed
            // out earlier no longer write into this field.
            if (thumbBuilder_ == null) {
                thumb_ = null;
                onChanged();
            } else {
                thumb_ = null;
                thumbBuilder_ = null;
            }

            return this;
        }

        /**
         * <pre>
         * File thumb
         * </pre>
         */
        public FileThumb.Builder getThumbBuilder() {
            // Switches the field to the nested-builder form and returns a builder whose edits show
            // up directly in this Builder's thumbnail.
            onChanged();
            return getThumbFieldBuilder().getBuilder();
        }

        /**
         * <pre>
         * File thumb
         * </pre>
         */
        public FileThumbOrBuilder getThumbOrBuilder() {
            // Gives a read-only view without building a message, taken from the nested builder
            // when one exists.
            if (thumbBuilder_ != null) {
                return thumbBuilder_.getMessageOrBuilder();
            } else {
                return thumb_ == null ?
                        FileThumb.getDefaultInstance() : thumb_;
            }
        }

        /**
         * <pre>
         * File thumb
         * </pre>
         */
        private SingleFieldBuilderV3<
                FileThumb, FileThumb.Builder, FileThumbOrBuilder>
        getThumbFieldBuilder() {
            // Created on first request and seeded with the current thumbnail value and this
            // Builder as parent for change notices. The plain reference is then cleared so the
            // nested builder is the single source.
            if (thumbBuilder_ == null) {
                thumbBuilder_ = new SingleFieldBuilderV3<
                        FileThumb, FileThumb.Builder, FileThumbOrBuilder>(
                        getThumb(),
                        getParentForChildren(),
                        isClean());
                thumb_ = null;
            }
            return thumbBuilder_;
        }

        /**
         * Same two-form storage as the thumbnail: at most one of these holds the video file once
         * videoFileBuilder_ exists.
         */
        private FileInfo videoFile_ = null;
        private SingleFieldBuilderV3<
                FileInfo, FileInfo.Builder, FileInfoOrBuilder> videoFileBuilder_;

        /**
         * <pre>
         * Video file
         * </pre>
         */
        public boolean hasVideoFile() {
            // Becomes true once a nested builder exists, even if it is empty.
            return videoFileBuilder_ != null || videoFile_ != null;
        }

        /**
         * <pre>
         * Video file
         * </pre>
         */
        public FileInfo getVideoFile() {
            if (videoFileBuilder_ == null) {
                return videoFile_ == null ? FileInfo.getDefaultInstance() : videoFile_;
            } else {
                return videoFileBuilder_.getMessage();
            }
        }

        /**
         * <pre>
         * Video file
         * </pre>
         */
        public Builder setVideoFile(FileInfo value) {
            // Null is rejected on the plain path; otherwise the value goes to the nested builder.
            if (videoFileBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                videoFile_ = value;
                onChanged();
            } else {
                videoFileBuilder_.setMessage(value);
            }

            return this;
        }

        /**
         * <pre>
         * Video file
         * </pre>
         */
        public Builder setVideoFile(
                FileInfo.Builder builderForValue) {
            if (videoFileBuilder_ == null) {
                // Builds a snapshot of the argument, so later edits to that builder are not seen
                // here.
                videoFile_ = builderForValue.build();
                onChanged();
            } else {
                videoFileBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * <pre>
         * Video file
         * </pre>
         */
        public Builder mergeVideoFile(FileInfo value) {
            // Merges into a copy of the existing video file, or adopts the value when none is set.
            if (videoFileBuilder_ == null) {
                if (videoFile_ != null) {
                    videoFile_ =
                            FileInfo.newBuilder(videoFile_).mergeFrom(value).buildPartial();
                } else {
                    videoFile_ = value;
                }
                onChanged();
            } else {
                videoFileBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * <pre>
         * Video file
         * </pre>
         */
        public Builder clearVideoFile() {
            // Dropping the nested builder detaches any builder handed out before.
            if (videoFileBuilder_ == null) {
                videoFile_ = null;
                onChanged();
            } else {
                videoFile_ = null;
                videoFileBuilder_ = null;
            }

            return this;
        }

        /**
         * <pre>
         * Video file
         * </pre>
         */
        public FileInfo.Builder getVideoFileBuilder() {

            // After this call the video file is held only by the nested builder, and the field
            // counts as present.
            onChanged();
            return getVideoFileFieldBuilder().getBuilder();
        }

        /**
         * <pre>
         * Video file
         * </pre>
         */
        public FileInfoOrBuilder getVideoFileOrBuilder() {
            // Returns a live view without building a new message.
            if (videoFileBuilder_ != null) {
                return videoFileBuilder_.getMessageOrBuilder();
            } else {
                return videoFile_ == null ?
                        FileInfo.getDefaultInstance() : videoFile_;
            }
        }

        /**
         * <pre>
         * Video file
         * </pre>
         */
        private SingleFieldBuilderV3<
                FileInfo, FileInfo.Builder, FileInfoOrBuilder>
        getVideoFileFieldBuilder() {
            // Seeded with the current value, then the plain reference is cleared so reads cannot
            // see a stale copy.
            if (videoFileBuilder_ == null) {
                videoFileBuilder_ = new SingleFieldBuilderV3<
                        FileInfo, FileInfo.Builder, FileInfoOrBuilder>(
                        getVideoFile(),
                        getParentForChildren(),
                        isClean());
                videoFile_ = null;
            }
            return videoFileBuilder_;
        }

        /**
         * Any int is accepted, including negatives; only zero is treated as unset when the message
         * is written.
         */
        private int width_;

        /**
         * <pre>
         * Video width
         * </pre>
         */
        public int getWidth() {
            return width_;
        }

        /**
         * <pre>
         * Video width
         * </pre>
         */
        public Builder setWidth(int value) {

            // onChanged notifies a parent builder, if one exists, that this nested Builder's
            // content changed.
            width_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * Video width
         * </pre>
         */
        public Builder clearWidth() {

            width_ = 0;
            onChanged();
            return this;
        }

        /**
         * Like width, a value of 0 is never serialized.
         */
        private int height_;

        /**
         * <pre>
         * Video height
         * </pre>
         */
        public int getHeight() {
            return height_;
        }

        /**
         * <pre>
         * Video height
         * </pre>
         */
        public Builder setHeight(int value) {

            height_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * Video height
         * </pre>
         */
        public Builder clearHeight() {

            height_ = 0;
            onChanged();
            return this;
        }

        /**
         * Same two-form storage as the other sub-messages: plain reference or nested builder,
         * never both once the builder exists.
         */
        private Text caption_ = null;
        private SingleFieldBuilderV3<
                Text, Text.Builder, TextOrBuilder> captionBuilder_;

        /**
         * <pre>
         * Caption
         * </pre>
         */
        public boolean hasCaption() {
            // Becomes true once a nested builder exists, even if no caption text was set.
            return captionBuilder_ != null || caption_ != null;
        }

        /**
         * <pre>
         * Caption
         * </pre>
         */
        public Text getCaption() {
            if (captionBuilder_ == null) {
                return caption_ == null ? Text.getDefaultInstance() : caption_;
            } else {
                return captionBuilder_.getMessage();
            }
        }

        /**
         * <pre>
         * Caption
         * </pre>
         */
        public Builder setCaption(Text value) {
            // Null is rejected only when no nested builder exists yet.
            if (captionBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                caption_ = value;
                onChanged();
            } else {
                captionBuilder_.setMessage(value);
            }

            return this;
        }

        /**
         * <pre>
         * Caption
         * </pre>
         */
        public Builder setCaption(
                Text.Builder builderForValue) {
            if (captionBuilder_ == null) {
                // Stores a built snapshot, not a link to the argument builder.
                caption_ = builderForValue.build();
                onChanged();
            } else {
                captionBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * <pre>
         * Caption
         * </pre>
         */
        public Builder mergeCaption(Text value) {
            // Merges into a copy of the current caption, or adopts the value when no caption is
            // set.
            if (captionBuilder_ == null) {
                if (caption_ != null) {
                    caption_ =
                            Text.newBuilder(caption_).mergeFrom(value).buildPartial();
                } else {
                    caption_ = value;
                }
                onChanged();
            } else {
                captionBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * <pre>
         * Caption
         * </pre>
         */
        public Builder clearCaption() {
            // The nested builder is dropped rather than cleared, detaching builders handed out
            // earlier.
            if (captionBuilder_ == null) {
                caption_ = null;
                onChanged();
            } else {
                caption_ = null;
                captionBuilder_ = null;
            }

            return this;
        }

        /**
         * <pre>
         * Caption
         * </pre>
         */
        public Text.Builder getCaptionBuilder() {

            // Moves the caption into nested-builder form; edits to the returned builder change
            // this Builder's caption directly.
            onChanged();
            return getCaptionFieldBuilder().getBuilder();
        }

        /**
         * <pre>
         * Caption
         * </pre>
         */
        public TextOrBuilder getCaptionOrBuilder() {
            // A read-only view that avoids building a new message.
            if (captionBuilder_ != null) {
                return captionBuilder_.getMessageOrBuilder();
            } else {
                return caption_ == null ?
                        Text.getDefaultInstance() : caption_;
            }
        }

        /**
         * <pre>
         * Caption
         * </pre>
         */
        private SingleFieldBuilderV3<
                Text, Text.Builder, TextOrBuilder>
        getCaptionFieldBuilder() {
            // Seeded with the current caption and this Builder as parent; the plain reference is
            // cleared afterwards.
            if (captionBuilder_ == null) {
                captionBuilder_ = new SingleFieldBuilderV3<
                        Text, Text.Builder, TextOrBuilder>(
                        getCaption(),
                        getParentForChildren(),
                        isClean());
                caption_ = null;
            }
            return captionBuilder_;
        }

        /**
         * Zero means unset, and setDuration accepts any int value.
         */
        private int duration_;

        /**
         * <pre>
         * Duration
         * </pre>
         */
        public int getDuration() {
            return duration_;
        }

        /**
         * <pre>
         * Duration
         * </pre>
         */
        public Builder setDuration(int value) {

            duration_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * Duration
         * </pre>
         */
        public Builder clearDuration() {

            duration_ = 0;
            onChanged();
            return this;
        }

        /**
         * Only true is ever written out; setting false is the same as clearing the field.
         */
        private boolean supportStreaming_;

        /**
         * <pre>
         * If set to true, the video is suitable for streaming
         * </pre>
         */
        public boolean getSupportStreaming() {
            return supportStreaming_;
        }

        /**
         * <pre>
         * If set to true, the video is suitable for streaming
         * </pre>
         */
        public Builder setSupportStreaming(boolean value) {

            supportStreaming_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * If set to true, the video is suitable for streaming
         * </pre>
         */
        public Builder clearSupportStreaming() {

            supportStreaming_ = false;
            onChanged();
            return this;
        }

        /**
         * Same as the streaming flag: false equals unset on the wire.
         */
        private boolean spoiler_;

        /**
         * <pre>
         * If set to true, the video is spoiler
         * </pre>
         */
        public boolean getSpoiler() {
            return spoiler_;
        }

        /**
         * <pre>
         * If set to true, the video is spoiler
         * </pre>
         */
        public Builder setSpoiler(boolean value) {

            spoiler_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * If set to true, the video is spoiler
         * </pre>
         */
        public Builder clearSpoiler() {

            spoiler_ = false;
            onChanged();
            return this;
        }

        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Replaces the unknown fields wholesale, using the proto3 variant of the base method.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Adds to the existing unknown fields rather than replacing them;
            // Video.Builder.mergeFrom relies on this.
            return super.mergeUnknownFields(unknownFields);
        }
    }

    /**
     * One shared empty instance, created when the class loads. Builders compare against it by
     * identity to skip work, and parsing starts each new message from the same defaults.
     */
    private static final Video DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new Video();
    }

    public static Video getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static final Parser<Video>
            PARSER = new AbstractParser<Video>() {
        @Override
        public Video parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new Video(input, extensionRegistry);
        }
    };

    /**
     * Exposes the shared parser so other messages can read a Video as a nested field.
     */
    public static Parser<Video> parser() {
        return PARSER;
    }

    @Override
    public Parser<Video> getParserForType() {
        return PARSER;
    }

    @Override
    public Video getDefaultInstanceForType() {
        // Returns the same shared instance as getDefaultInstance.
        return DEFAULT_INSTANCE;
    }

}
