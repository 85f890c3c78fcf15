/*
 * Holds one audio content record as an immutable protocol buffers message with seven fields: an
 * audio file and a thumbnail file (both FileInfo messages), a title, authors, a duration, a Text
 * caption and raw thumbnail bytes. Encoded bytes reach it through the static parseFrom methods,
 * which all go through PARSER and the stream-reading constructor. Code builds instances through
 * the nested Builder, whose buildPartial copies its fields into a new Audio. writeTo and
 * getSerializedSize walk the fields in number order and skip default values, so an unset field and
 * one set to its default encode the same. Size and hash are cached in the instance after the first
 * call, which holds because its field values do not change after construction.
 */
package im.content;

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
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Audio extends
        GeneratedMessageV3 implements AudioOrBuilder {

    /**
     * Wire field numbers. Each tag read in the parsing constructor is the field number shifted
     * left three bits, with the wire type in the low three bits. For example, field 5, which is
     * length-delimited (type 2), arrives as tag (5 << 3) | 2 = 42.
     */
    public static final int AUDIO_FILE_FIELD_NUMBER = 1;
    public static final int AUTHORS_FIELD_NUMBER = 3;
    public static final int CAPTION_FIELD_NUMBER = 5;
    public static final int DURATION_FIELD_NUMBER = 4;
    public static final int THUMB_FILE_FIELD_NUMBER = 7;
    public static final int THUMB_NAIL_FIELD_NUMBER = 6;
    public static final int TITLE_FIELD_NUMBER = 2;

    /**
     * Shared empty instance whose getters all return defaults; toBuilder and Builder.mergeFrom
     * compare against it by reference to skip work.
     */
    private static final Audio DEFAULT_INSTANCE;

    /**
     * Stateless parser; parsePartialFrom only delegates to the stream constructor, and every
     * static parseFrom and parseDelimitedFrom method reaches that constructor through it.
     */
    private static final Parser<Audio> PARSER;
    private static final long serialVersionUID = 0L;
    /**
     * Null means the field is absent: hasAudioFile tests exactly this, and getAudioFile
     * substitutes FileInfo's default instance so callers never see null.
     */
    private FileInfo audioFile_;
    /**
     * Holds either a String or a UTF-8 ByteString. getAuthors and getAuthorsBytes swap in
     * whichever form was last asked for, and volatile makes the swapped reference visible to other
     * threads.
     */
    private volatile Object authors_;
    private Text caption_;
    private int duration_;
    /**
     * Cache for isInitialized: -1 means not yet computed, 1 means true, 0 means false.
     */
    private byte memoizedIsInitialized;
    private volatile Object title_;
    private FileInfo thumbFile_;
    /**
     * Raw bytes with ByteString.EMPTY as the default, so the isEmpty checks in writeTo and
     * getSerializedSize can treat empty as absent.
     */
    private ByteString thumbNail_;

    static {
        DEFAULT_INSTANCE = new im.content.Audio();
        PARSER = new AbstractParser<Audio>() {
            public Audio parsePartialFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
                return new Audio(codedInputStream, extensionRegistryLite);
            }
        };
    }

    /**
     * Used only by Builder.buildPartial, which assigns every field right after this call; the
     * builder's unknown fields are taken over by the superclass constructor.
     */
    private Audio(Builder builder) {
        super(builder);
        this.memoizedIsInitialized = -1;
    }

    /**
     * Sets the defaults of an empty message: empty strings, zero duration and empty bytes. The
     * three message fields stay null, meaning absent.
     */
    private Audio() {
        this.memoizedIsInitialized = -1;
        this.title_ = "";
        this.authors_ = "";
        this.duration_ = 0;
        this.thumbNail_ = ByteString.EMPTY;
    }

    /**
     * Reads tags until tag 0 (end of input) or until the unknown-field handler refuses a tag,
     * storing known fields and keeping every other field in an UnknownFieldSet so that writeTo can
     * emit it again. When a message field occurs more than once, the later copy is merged onto the
     * earlier one; for string, int and bytes fields the last value read wins.
     */
    private Audio(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        this();
        this.memoizedIsInitialized = -1;
        // A null registry is rejected before any bytes are read.
        if (extensionRegistryLite == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder newBuilder = UnknownFieldSet.newBuilder();
        boolean done = false;
        try {
            while (!done) {
                boolean stop;
                FileInfo.Builder fileInfoBuilder;
                Text.Builder textBuilder;
                // Each tag is (field number << 3) | wire type. For example, 32 is field 4 as a
                // varint (type 0), and 58 is field 7 length-delimited (type 2).
                int readTag = codedInputStream.readTag();
                switch (readTag) {
                    case 0:
                        stop = true;
                        done = stop;
                        break;
                    case 10:
                        // Captures any audio file already read so that a repeated field 1 is
                        // merged into it instead of replacing it. On a first occurrence the
                        // builder is null and the parsed value is kept as is.
                        fileInfoBuilder = this.audioFile_ != null ? this.audioFile_.toBuilder() : null;
                        this.audioFile_ = codedInputStream.readMessage(FileInfo.parser(), extensionRegistryLite);
                        if (fileInfoBuilder == null) {
                            break;
                        }
                        fileInfoBuilder.mergeFrom(this.audioFile_);
                        this.audioFile_ = fileInfoBuilder.buildPartial();
                        break;
                    case 18:
                        // readStringRequireUtf8 rejects malformed UTF-8 with
                        // InvalidProtocolBufferException, so title_ is valid text whenever parsing
                        // succeeds.
                        this.title_ = codedInputStream.readStringRequireUtf8();
                        break;
                    case 26:
                        this.authors_ = codedInputStream.readStringRequireUtf8();
                        break;
                    case 32:
                        // Scalar field: a later duration tag in the same input simply overwrites
                        // this value.
                        this.duration_ = codedInputStream.readInt32();
                        break;
                    case 42:
                        // Same merge-on-repeat rule as the audio file, applied to the caption.
                        textBuilder = this.caption_ != null ? this.caption_.toBuilder() : null;
                        this.caption_ = codedInputStream.readMessage(Text.parser(), extensionRegistryLite);
                        if (textBuilder == null) {
                            break;
                        }
                        textBuilder.mergeFrom(this.caption_);
                        this.caption_ = textBuilder.buildPartial();
                        break;
                    case 50:
                        this.thumbNail_ = codedInputStream.readBytes();
                        break;
                    case 58:
                        // Same merge-on-repeat rule, applied to the thumbnail file on field 7.
                        fileInfoBuilder = this.thumbFile_ != null ? this.thumbFile_.toBuilder() : null;
                        this.thumbFile_ = codedInputStream.readMessage(FileInfo.parser(), extensionRegistryLite);
                        if (fileInfoBuilder == null) {
                            break;
                        }
                        fileInfoBuilder.mergeFrom(this.thumbFile_);
                        this.thumbFile_ = fileInfoBuilder.buildPartial();
                        break;
                    default:
                        // parseUnknownFieldProto3 stores the field in newBuilder and returns true.
                        // A false return ends the loop in the same way tag 0 does.
                        if (parseUnknownFieldProto3(codedInputStream, newBuilder, extensionRegistryLite, readTag)) {
                            continue;
                        } else {
                            stop = true;
                        }
                        done = stop;
                        break;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly filled message travels with the exception so that callers such as
            // Builder.mergeFrom can still use what was read.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Plain I/O failures are wrapped so that every failure leaving this constructor is an
            // InvalidProtocolBufferException carrying the partial message.
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and failure alike, so the unfinished message attached above also has
            // its unknown fields set.
            this.unknownFields = newBuilder.build();
            makeExtensionsImmutable();
        }
    }

    public static Audio getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * hashCode mixes this descriptor's hash into its starting value, and reflective field access
     * goes through it.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return ImageProto.internal_static_im_content_Audio_descriptor;
    }

    public static Parser<Audio> parser() {
        return PARSER;
    }

    /**
     * The stream variants use parseWithIOException, so a failure of the stream itself reaches the
     * caller as an IOException rather than a protocol exception.
     */
    public static Audio parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static Audio parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static Audio parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Audio parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static Audio parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static Audio parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Audio parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Audio parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Audio parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Audio parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first, then exactly that many bytes as one message, so several
     * messages can follow one another on a single stream.
     */
    public static Audio parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static Audio parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        // Through toBuilder on the default instance, this yields a fresh empty Builder with no
        // merge step.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(Audio prototype) {
        // Merging into an empty builder copies every set or non-default field of prototype. A null
        // prototype fails inside mergeFrom when its first field is read.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    public Builder toBuilder() {
        // The default instance has nothing to copy, so the merge is skipped. Any other instance is
        // copied field by field.
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
    }

    protected Builder newBuilderForType(BuilderParent builderParent) {
        // The parent receives change notices when this builder is nested inside another message's
        // builder.
        return new Builder(builderParent);
    }

    public Audio getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public Parser<Audio> getParserForType() {
        return PARSER;
    }

    /**
     * Message fields match only when both are absent, or both are present with equal values.
     * Title, authors, duration and thumbnail bytes are compared by value, so an unset field equals
     * an explicit default. Unknown fields must match too, and objects that are not Audio fall back
     * to the superclass comparison.
     */
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Audio)) {
            return super.equals(obj);
        }
        Audio other = (Audio) obj;
        boolean equals;
        if (hasAudioFile() == other.hasAudioFile()) {
            equals = true;
        } else {
            equals = false;
        }
        if (hasAudioFile()) {
            equals = equals && getAudioFile().equals(other.getAudioFile());
        }
        equals = (equals && getTitle().equals(other.getTitle())) && getAuthors().equals(other.getAuthors());
        equals = equals && getDuration() == other.getDuration();
        equals = equals && hasCaption() == other.hasCaption();
        if (hasCaption()) {
            equals = equals && getCaption().equals(other.getCaption());
        }
        equals = (equals && getThumbNail().equals(other.getThumbNail())) && hasThumbFile() == other.hasThumbFile();
        if (hasThumbFile()) {
            equals = equals && getThumbFile().equals(other.getThumbFile());
        }
        return equals && this.unknownFields.equals(other.unknownFields);
    }

    /**
     * Never returns null. Use hasAudioFile to tell an absent file from one that is present but
     * empty.
     */
    public FileInfo getAudioFile() {
        if (this.audioFile_ == null) {
            return FileInfo.getDefaultInstance();
        }
        return this.audioFile_;
    }

    public FileInfoOrBuilder getAudioFileOrBuilder() {
        return getAudioFile();
    }

    /**
     * Decodes the bytes once and stores the String in place of the ByteString, so the next call
     * returns it directly.
     */
    public String getAuthors() {
        Object obj = this.authors_;
        if (obj instanceof String) {
            return (String) obj;
        }
        String stringUtf8 = ((ByteString) obj).toStringUtf8();
        this.authors_ = stringUtf8;
        return stringUtf8;
    }

    /**
     * Reverse of getAuthors: encodes the String once and stores the bytes. getSerializedSize and
     * writeTo call this before measuring or writing, so they see bytes.
     */
    public ByteString getAuthorsBytes() {
        Object obj = this.authors_;
        if (!(obj instanceof String)) {
            return (ByteString) obj;
        }
        ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) obj);
        this.authors_ = copyFromUtf8;
        return copyFromUtf8;
    }

    public Text getCaption() {
        if (this.caption_ == null) {
            return Text.getDefaultInstance();
        }
        return this.caption_;
    }

    public TextOrBuilder getCaptionOrBuilder() {
        return getCaption();
    }

    /**
     * Zero is both the default and the value of an unset duration; the two cannot be told apart.
     */
    public int getDuration() {
        return this.duration_;
    }

    /**
     * Adds up the tag, length and payload size of each non-default field, then the unknown fields,
     * and caches the total in memoizedSize. For example, title "Hi" adds 1 tag byte + 1 length
     * byte + 2 data bytes = 4, and duration 300 adds 1 tag byte + 2 varint bytes = 3.
     */
    public int getSerializedSize() {
        int cachedSize = this.memoizedSize;
        if (cachedSize != -1) {
            return cachedSize;
        }
        int computeMessageSize;
        if (this.audioFile_ != null) {
            computeMessageSize = CodedOutputStream.computeMessageSize(1, getAudioFile()) + 0;
        } else {
            computeMessageSize = 0;
        }
        // Calling getTitleBytes first leaves title_ as a ByteString, so computeStringSize measures
        // the bytes without encoding again.
        if (!getTitleBytes().isEmpty()) {
            computeMessageSize += GeneratedMessageV3.computeStringSize(2, this.title_);
        }
        if (!getAuthorsBytes().isEmpty()) {
            computeMessageSize += GeneratedMessageV3.computeStringSize(3, this.authors_);
        }
        // A zero duration takes no space, since a reader gets zero by default anyway.
        if (this.duration_ != 0) {
            computeMessageSize += CodedOutputStream.computeInt32Size(4, this.duration_);
        }
        if (this.caption_ != null) {
            computeMessageSize += CodedOutputStream.computeMessageSize(5, getCaption());
        }
        if (!this.thumbNail_.isEmpty()) {
            computeMessageSize += CodedOutputStream.computeBytesSize(6, this.thumbNail_);
        }
        if (this.thumbFile_ != null) {
            computeMessageSize += CodedOutputStream.computeMessageSize(7, getThumbFile());
        }
        // Unknown fields kept from parsing are counted so that this total matches what writeTo
        // emits.
        computeMessageSize = (computeMessageSize + this.unknownFields.getSerializedSize());
        this.memoizedSize = computeMessageSize;
        return computeMessageSize;
    }

    /**
     * Like getAudioFile: absence reads as FileInfo's default instance, and hasThumbFile tells the
     * cases apart.
     */
    public FileInfo getThumbFile() {
        if (this.thumbFile_ == null) {
            return FileInfo.getDefaultInstance();
        }
        return this.thumbFile_;
    }

    public FileInfoOrBuilder getThumbFileOrBuilder() {
        return getThumbFile();
    }

    public ByteString getThumbNail() {
        return this.thumbNail_;
    }

    /**
     * Same lazy String/ByteString swap as getAuthors, applied to title_.
     */
    public String getTitle() {
        Object obj = this.title_;
        if (obj instanceof String) {
            return (String) obj;
        }
        String stringUtf8 = ((ByteString) obj).toStringUtf8();
        this.title_ = stringUtf8;
        return stringUtf8;
    }

    public ByteString getTitleBytes() {
        Object obj = this.title_;
        if (!(obj instanceof String)) {
            return (ByteString) obj;
        }
        ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) obj);
        this.title_ = copyFromUtf8;
        return copyFromUtf8;
    }

    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Presence is tracked only for the three message fields; the other fields have no has method
     * and count as present when they are non-default.
     */
    public boolean hasAudioFile() {
        return this.audioFile_ != null;
    }

    public boolean hasCaption() {
        return this.caption_ != null;
    }

    public boolean hasThumbFile() {
        return this.thumbFile_ != null;
    }

    public int hashCode() {
        // 0 means not yet computed. The cached value stays valid because the field values do not
        // change after construction.
        int cachedHash = this.memoizedHashCode;
        if (cachedHash != 0) {
            return cachedHash;
        }
        // Starts from 779 plus the descriptor's hash. Each included field then folds in as (hash *
        // 37 + fieldNumber) * 53 + valueHash. Absent message fields add nothing, while title,
        // authors, duration and thumbnail bytes are always mixed in.
        int hash = 779 + getDescriptor().hashCode();
        if (hasAudioFile()) {
            hash = (((hash * 37) + 1) * 53) + getAudioFile().hashCode();
        }
        // The trailing * 37 belongs to field 4; the next line continues the same step with + 4.
        hash = ((((((((hash * 37) + 2) * 53) + getTitle().hashCode()) * 37) + 3) * 53) + getAuthors().hashCode()) * 37;
        hash = ((hash + 4) * 53) + getDuration();
        if (hasCaption()) {
            hash = (((hash * 37) + 5) * 53) + getCaption().hashCode();
        }
        hash = (((hash * 37) + 6) * 53) + getThumbNail().hashCode();
        if (hasThumbFile()) {
            hash = (((hash * 37) + 7) * 53) + getThumbFile().hashCode();
        }
        // Unknown fields are mixed in last, with factor 29 instead of the per-field pattern.
        hash = hash * 29 + this.unknownFields.hashCode();
        this.memoizedHashCode = hash;
        return hash;
    }

    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return ImageProto.internal_static_im_content_Audio_fieldAccessorTable.ensureFieldAccessorsInitialized(im.content.Audio.class, im.content.Audio.Builder.class);
    }

    /**
     * The cache is only ever set to 1 here, so after the first call this returns true without
     * further checks.
     */
    public final boolean isInitialized() {
        byte initialized = this.memoizedIsInitialized;
        if (initialized == 1) {
            return true;
        }
        if (initialized == 0) {
            return false;
        }
        this.memoizedIsInitialized = 1;
        return true;
    }

    /**
     * Writes fields in number order, each only when it differs from its default, matching
     * getSerializedSize field for field. The string fields are converted to ByteString by the same
     * getters before they are written.
     */
    public void writeTo(CodedOutputStream output) throws IOException {
        if (this.audioFile_ != null) {
            output.writeMessage(1, getAudioFile());
        }
        if (!getTitleBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 2, this.title_);
        }
        if (!getAuthorsBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 3, this.authors_);
        }
        if (this.duration_ != 0) {
            output.writeInt32(4, this.duration_);
        }
        if (this.caption_ != null) {
            output.writeMessage(5, getCaption());
        }
        if (!this.thumbNail_.isEmpty()) {
            output.writeBytes(6, this.thumbNail_);
        }
        if (this.thumbFile_ != null) {
            output.writeMessage(7, getThumbFile());
        }
        // Unknown fields collected while parsing are written back unchanged, after the known ones.
        this.unknownFields.writeTo(output);
    }

    /**
     * Mutable counterpart used to assemble an Audio. Each message field lives either in a plain
     * reference or, once a nested builder has been requested, inside a SingleFieldBuilderV3 with
     * the plain reference set to null; every accessor checks the field builder first. buildPartial
     * snapshots all fields into a new Audio, and onChanged passes change notices up to a parent
     * builder when there is one.
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements AudioOrBuilder {
        /**
         * Created only by getAudioFileFieldBuilder. While it is set, audioFile_ stays null and
         * this builder holds the value.
         */
        private SingleFieldBuilderV3<FileInfo, FileInfo.Builder, FileInfoOrBuilder> audioFileBuilder_;
        private FileInfo audioFile_ = null;
        /**
         * Same String-or-ByteString representation as the message's authors_.
         */
        private Object authors_ = "";
        private SingleFieldBuilderV3<Text, Text.Builder, TextOrBuilder> captionBuilder_;
        private Text caption_ = null;
        private int duration_;
        private SingleFieldBuilderV3<FileInfo, FileInfo.Builder, FileInfoOrBuilder> thumbFileBuilder_;
        private FileInfo thumbFile_ = null;
        private ByteString thumbNail_ = ByteString.EMPTY;
        private Object title_ = "";

        public static final Descriptors.Descriptor
        getDescriptor() {
            return ImageProto.internal_static_im_content_Audio_descriptor;
        }

        private void maybeForceBuilderInitialization() {
            // Field builders are created lazily on first use.
        }

        private Builder(BuilderParent builderParent) {
            super(builderParent);
            maybeForceBuilderInitialization();
        }

        private Builder() {
            maybeForceBuilderInitialization();
        }

        /**
         * Drops both the plain value and any field builder, so hasAudioFile returns false
         * afterwards.
         */
        public Builder clearAudioFile() {
            if (this.audioFileBuilder_ == null) {
                this.audioFile_ = null;
                onChanged();
            } else {
                this.audioFile_ = null;
                this.audioFileBuilder_ = null;
            }
            return this;
        }

        public Builder clearAuthors() {
            // Taking the default instance's value resets the field to the empty string.
            this.authors_ = im.content.Audio.getDefaultInstance().getAuthors();
            onChanged();
            return this;
        }

        public Builder clearCaption() {
            if (this.captionBuilder_ == null) {
                this.caption_ = null;
                onChanged();
            } else {
                this.caption_ = null;
                this.captionBuilder_ = null;
            }
            return this;
        }

        public Builder clearDuration() {
            this.duration_ = 0;
            onChanged();
            return this;
        }

        public Builder clearThumbFile() {
            if (this.thumbFileBuilder_ == null) {
                this.thumbFile_ = null;
                onChanged();
            } else {
                this.thumbFile_ = null;
                this.thumbFileBuilder_ = null;
            }
            return this;
        }

        public Builder clearThumbNail() {
            this.thumbNail_ = im.content.Audio.getDefaultInstance().getThumbNail();
            onChanged();
            return this;
        }

        public Builder clearTitle() {
            this.title_ = im.content.Audio.getDefaultInstance().getTitle();
            onChanged();
            return this;
        }

        /**
         * Reads through the field builder when one exists, otherwise the plain value, with
         * FileInfo's default instance standing in for absent.
         */
        public FileInfo getAudioFile() {
            if (this.audioFileBuilder_ == null) {
                if (this.audioFile_ == null) {
                    return FileInfo.getDefaultInstance();
                }
                return this.audioFile_;
            } else {
                return audioFileBuilder_.getMessage();
            }
        }

        /**
         * Calling this marks the field present. The field builder is seeded from the current value
         * or the default, so hasAudioFile returns true afterwards even if nothing is set on the
         * returned builder.
         */
        public FileInfo.Builder getAudioFileBuilder() {
            onChanged();
            return (FileInfo.Builder) getAudioFileFieldBuilder().getBuilder();
        }

        /**
         * Unlike getAudioFileBuilder, this never creates a field builder, so it leaves presence
         * unchanged.
         */
        public FileInfoOrBuilder getAudioFileOrBuilder() {
            if (this.audioFileBuilder_ != null) {
                return this.audioFileBuilder_.getMessageOrBuilder();
            }
            return this.audioFile_ == null ? FileInfo.getDefaultInstance() : this.audioFile_;
        }

        public String getAuthors() {
            Object obj = this.authors_;
            if (obj instanceof String) {
                return (String) obj;
            }
            String stringUtf8 = ((ByteString) obj).toStringUtf8();
            this.authors_ = stringUtf8;
            return stringUtf8;
        }

        public ByteString getAuthorsBytes() {
            Object obj = this.authors_;
            if (!(obj instanceof String)) {
                return (ByteString) obj;
            }
            ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) obj);
            this.authors_ = copyFromUtf8;
            return copyFromUtf8;
        }

        public Text getCaption() {
            if (this.captionBuilder_ == null) {
                if (this.caption_ == null) {
                    return Text.getDefaultInstance();
                }
                return this.caption_;
            } else {
                return captionBuilder_.getMessage();
            }
        }

        /**
         * Same rule as getAudioFileBuilder: the caption counts as present from this call on.
         */
        public Text.Builder getCaptionBuilder() {
            onChanged();
            return (Text.Builder) getCaptionFieldBuilder().getBuilder();
        }

        public TextOrBuilder getCaptionOrBuilder() {
            if (this.captionBuilder_ != null) {
                return this.captionBuilder_.getMessageOrBuilder();
            }
            return this.caption_ == null ? Text.getDefaultInstance() : this.caption_;
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return ImageProto.internal_static_im_content_Audio_descriptor;
        }

        public int getDuration() {
            return this.duration_;
        }

        public FileInfo getThumbFile() {
            if (this.thumbFileBuilder_ == null) {
                if (this.thumbFile_ == null) {
                    return FileInfo.getDefaultInstance();
                }
                return this.thumbFile_;
            } else {
                return thumbFileBuilder_.getMessage();
            }
        }

        public FileInfo.Builder getThumbFileBuilder() {
            onChanged();
            return (FileInfo.Builder) getThumbFileFieldBuilder().getBuilder();
        }

        public FileInfoOrBuilder getThumbFileOrBuilder() {
            if (this.thumbFileBuilder_ != null) {
                return this.thumbFileBuilder_.getMessageOrBuilder();
            }
            return this.thumbFile_ == null ? FileInfo.getDefaultInstance() : this.thumbFile_;
        }

        public ByteString getThumbNail() {
            return this.thumbNail_;
        }

        public String getTitle() {
            Object obj = this.title_;
            if (obj instanceof String) {
                return (String) obj;
            }
            String stringUtf8 = ((ByteString) obj).toStringUtf8();
            this.title_ = stringUtf8;
            return stringUtf8;
        }

        public ByteString getTitleBytes() {
            Object obj = this.title_;
            if (!(obj instanceof String)) {
                return (ByteString) obj;
            }
            ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) obj);
            this.title_ = copyFromUtf8;
            return copyFromUtf8;
        }

        /**
         * Present when either slot is filled; an existing field builder counts even if it still
         * holds the default value.
         */
        public boolean hasAudioFile() {
            return (this.audioFileBuilder_ == null && this.audioFile_ == null) ? false : true;
        }

        public boolean hasCaption() {
            return (this.captionBuilder_ == null && this.caption_ == null) ? false : true;
        }

        public boolean hasThumbFile() {
            return (this.thumbFileBuilder_ == null && this.thumbFile_ == null) ? false : true;
        }

        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return ImageProto.internal_static_im_content_Audio_fieldAccessorTable.ensureFieldAccessorsInitialized(im.content.Audio.class, im.content.Audio.Builder.class);
        }

        /**
         * Always true, so no field is ever required before building.
         */
        public final boolean isInitialized() {
            return true;
        }

        /**
         * If a value already exists, the two are merged field by field through a FileInfo builder,
         * with the set fields of value winning. Otherwise value is stored as is. When a field
         * builder is active, the merge happens inside it instead.
         */
        public Builder mergeAudioFile(FileInfo value) {
            if (this.audioFileBuilder_ == null) {
                if (this.audioFile_ != null) {
                    this.audioFile_ = FileInfo.newBuilder(this.audioFile_).mergeFrom(value).buildPartial();
                } else {
                    this.audioFile_ = value;
                }
                onChanged();
            } else {
                this.audioFileBuilder_.mergeFrom(value);
            }
            return this;
        }

        public Builder mergeCaption(Text value) {
            if (this.captionBuilder_ == null) {
                if (this.caption_ != null) {
                    this.caption_ = Text.newBuilder(this.caption_).mergeFrom(value).buildPartial();
                } else {
                    this.caption_ = value;
                }
                onChanged();
            } else {
                this.captionBuilder_.mergeFrom(value);
            }
            return this;
        }

        public Builder mergeThumbFile(FileInfo value) {
            if (this.thumbFileBuilder_ == null) {
                if (this.thumbFile_ != null) {
                    this.thumbFile_ = FileInfo.newBuilder(this.thumbFile_).mergeFrom(value).buildPartial();
                } else {
                    this.thumbFile_ = value;
                }
                onChanged();
            } else {
                this.thumbFileBuilder_.mergeFrom(value);
            }
            return this;
        }

        /**
         * builderForValue is built immediately, so later changes to it are not seen by this
         * builder.
         */
        public Builder setAudioFile(FileInfo.Builder builderForValue) {
            if (this.audioFileBuilder_ == null) {
                this.audioFile_ = builderForValue.build();
                onChanged();
            } else {
                this.audioFileBuilder_.setMessage(builderForValue.build());
            }
            return this;
        }

        /**
         * A null value throws NullPointerException when no field builder exists; otherwise it is
         * passed to setMessage.
         */
        public Builder setAudioFile(FileInfo value) {
            if (this.audioFileBuilder_ != null) {
                this.audioFileBuilder_.setMessage(value);
            } else if (value == null) {
                throw new NullPointerException();
            } else {
                this.audioFile_ = value;
                onChanged();
            }
            return this;
        }

        public Builder setAuthors(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.authors_ = value;
            onChanged();
            return this;
        }

        /**
         * checkByteStringIsUtf8 throws IllegalArgumentException for invalid UTF-8, which keeps the
         * field decodable by getAuthors.
         */
        public Builder setAuthorsBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);
            this.authors_ = value;
            onChanged();
            return this;
        }

        public Builder setCaption(Text.Builder builderForValue) {
            if (this.captionBuilder_ == null) {
                this.caption_ = builderForValue.build();
                onChanged();
            } else {
                this.captionBuilder_.setMessage(builderForValue.build());
            }
            return this;
        }

        public Builder setCaption(Text value) {
            if (this.captionBuilder_ != null) {
                this.captionBuilder_.setMessage(value);
            } else if (value == null) {
                throw new NullPointerException();
            } else {
                this.caption_ = value;
                onChanged();
            }
            return this;
        }

        /**
         * Any int is accepted, including negatives. Zero is the default and is not serialized.
         */
        public Builder setDuration(int value) {
            this.duration_ = value;
            onChanged();
            return this;
        }

        public Builder setThumbFile(FileInfo.Builder builderForValue) {
            if (this.thumbFileBuilder_ == null) {
                this.thumbFile_ = builderForValue.build();
                onChanged();
            } else {
                this.thumbFileBuilder_.setMessage(builderForValue.build());
            }
            return this;
        }

        public Builder setThumbFile(FileInfo value) {
            if (this.thumbFileBuilder_ != null) {
                this.thumbFileBuilder_.setMessage(value);
            } else if (value == null) {
                throw new NullPointerException();
            } else {
                this.thumbFile_ = value;
                onChanged();
            }
            return this;
        }

        /**
         * Empty bytes are accepted and behave like the unset default when serializing.
         */
        public Builder setThumbNail(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.thumbNail_ = value;
            onChanged();
            return this;
        }

        public Builder setTitle(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.title_ = value;
            onChanged();
            return this;
        }

        public Builder setTitleBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checkByteStringIsUtf8(value);
            this.title_ = value;
            onChanged();
            return this;
        }

        /**
         * On first use, moves the field into a SingleFieldBuilderV3 seeded with the current value
         * and sets audioFile_ to null, so only one slot holds the value. The builder is created
         * with getParentForChildren, so edits made through it mark this builder changed.
         */
        private SingleFieldBuilderV3<FileInfo, FileInfo.Builder, FileInfoOrBuilder> getAudioFileFieldBuilder() {
            if (this.audioFileBuilder_ == null) {
                this.audioFileBuilder_ = new SingleFieldBuilderV3<>(getAudioFile(), getParentForChildren(), isClean());
                this.audioFile_ = null;
            }
            return this.audioFileBuilder_;
        }

        private SingleFieldBuilderV3<Text, Text.Builder, TextOrBuilder> getCaptionFieldBuilder() {
            if (this.captionBuilder_ == null) {
                this.captionBuilder_ = new SingleFieldBuilderV3<>(getCaption(), getParentForChildren(), isClean());
                this.caption_ = null;
            }
            return this.captionBuilder_;
        }

        private SingleFieldBuilderV3<FileInfo, FileInfo.Builder, FileInfoOrBuilder> getThumbFileFieldBuilder() {
            if (this.thumbFileBuilder_ == null) {
                this.thumbFileBuilder_ = new SingleFieldBuilderV3<>(getThumbFile(), getParentForChildren(), isClean());
                this.thumbFile_ = null;
            }
            return this.thumbFileBuilder_;
        }

        public Builder addRepeatedField(Descriptors.FieldDescriptor field,
                                        Object value) {
            return super.addRepeatedField(field, value);
        }

        /**
         * Audio.isInitialized returns true here, so this returns the buildPartial result.
         */
        public im.content.Audio build() {
            im.content.Audio result = buildPartial();
            if (result.isInitialized()) {
                return result;
            }
            throw newUninitializedMessageException(result);
        }

        /**
         * Copies each field into a new Audio. Nested field builders are built at this point, while
         * String and ByteString values are shared by reference, which is sound because both are
         * immutable. The builder stays usable after the call.
         */
        public im.content.Audio buildPartial() {
            im.content.Audio result = new im.content.Audio(this);
            if (this.audioFileBuilder_ == null) {
                result.audioFile_ = this.audioFile_;
            } else {
                result.audioFile_ = this.audioFileBuilder_.build();
            }
            result.title_ = this.title_;
            result.authors_ = this.authors_;
            result.duration_ = this.duration_;
            if (this.captionBuilder_ == null) {
                result.caption_ = this.caption_;
            } else {
                result.caption_ = this.captionBuilder_.build();
            }
            result.thumbNail_ = this.thumbNail_;
            if (this.thumbFileBuilder_ == null) {
                result.thumbFile_ = this.thumbFile_;
            } else {
                result.thumbFile_ = this.thumbFileBuilder_.build();
            }
            // onBuilt records that the current state has been handed out, so later edits notify
            // the parent again.
            onBuilt();
            return result;
        }

        /**
         * Returns every field, including unknown fields through super.clear, to its default and
         * discards any field builders.
         */
        public Builder clear() {
            super.clear();
            if (this.audioFileBuilder_ == null) {
                this.audioFile_ = null;
            } else {
                this.audioFile_ = null;
                this.audioFileBuilder_ = null;
            }
            this.title_ = "";
            this.authors_ = "";
            this.duration_ = 0;
            if (this.captionBuilder_ == null) {
                this.caption_ = null;
            } else {
                this.caption_ = null;
                this.captionBuilder_ = null;
            }
            this.thumbNail_ = ByteString.EMPTY;
            if (this.thumbFileBuilder_ == null) {
                this.thumbFile_ = null;
            } else {
                this.thumbFile_ = null;
                this.thumbFileBuilder_ = null;
            }
            return this;
        }

        public Builder clearField(Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        public Builder clone() {
            return super.clone();
        }

        public im.content.Audio getDefaultInstanceForType() {
            return im.content.Audio.getDefaultInstance();
        }

        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

        public Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return super.setField(field, value);
        }

        public Builder setRepeatedField(Descriptors.FieldDescriptor field,
                                        int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        /**
         * Replaces the unknown fields instead of merging them.
         */
        public final Builder setUnknownFields(final UnknownFieldSet unknownFields) {
            return super.setUnknownFieldsProto3(unknownFields);
        }

        /**
         * Another Audio takes the typed path below; any other message goes through the
         * superclass's descriptor-based merge.
         */
        public Builder mergeFrom(Message other) {
            if (other instanceof im.content.Audio) {
                return mergeFrom((im.content.Audio) other);
            }
            super.mergeFrom(other);
            return this;
        }

        /**
         * Copies each field of other that is set or non-default. Message fields merge into the
         * current value, while title, authors, duration and thumbnail bytes overwrite it. Unknown
         * fields are merged in as well. Merging the default instance changes nothing and sends no
         * change notice.
         */
        public Builder mergeFrom(im.content.Audio other) {
            if (other == im.content.Audio.getDefaultInstance()) {
                return this;
            }
            if (other.hasAudioFile()) {
                mergeAudioFile(other.getAudioFile());
            }
            if (!other.getTitle().isEmpty()) {
                // other.title_ is copied in whichever form it currently holds, so no further
                // decoding or encoding happens here.
                this.title_ = other.title_;
                onChanged();
            }
            if (!other.getAuthors().isEmpty()) {
                this.authors_ = other.authors_;
                onChanged();
            }
            if (other.getDuration() != 0) {
                setDuration(other.getDuration());
            }
            if (other.hasCaption()) {
                mergeCaption(other.getCaption());
            }
            if (other.getThumbNail() != ByteString.EMPTY) {
                setThumbNail(other.getThumbNail());
            }
            if (other.hasThumbFile()) {
                mergeThumbFile(other.getThumbFile());
            }
            mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        /**
         * Parses a whole Audio from input and merges it into this builder. On a parse error, the
         * partial message taken from the exception is still merged in the finally block before the
         * error propagates, so fields read before the failure are kept.
         */
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            im.content.Audio parsedMessage = null;
            try {
                parsedMessage = (im.content.Audio) im.content.Audio.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (im.content.Audio) e.getUnfinishedMessage();
                // unwrapIOException rethrows the underlying IOException when the stream itself
                // failed; otherwise it rethrows the protocol exception.
                throw e.unwrapIOException();
            } finally {
                // Whatever was parsed, even partially, is merged in.
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }
    }
}
