/*
 * Holds one sticker record as an immutable protocol buffer message: two nested file messages for
 * the thumbnail and the sticker file, three int32 values, two UTF-8 strings, an optional
 * animated-file message, and any unknown fields met while parsing. Bytes come in through the
 * static parse methods, which all go through PARSER and the private stream constructor. Values
 * come in through Builder, whose buildPartial copies its fields into a new instance. writeTo and
 * getSerializedSize walk the same fields in field-number order and skip default values, so the
 * size reported matches the bytes written. Both string fields are held as either a String or a
 * ByteString and converted lazily, with the converted form cached.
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

import im.AnimatedSticker;
import im.AnimatedStickerOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * After construction an instance changes only in cached state: the string form of shortcut_ and
 * hint_, and the memoized size, hash and initialization flag. To alter a value, call toBuilder(),
 * edit the Builder and build a new message.
 */
public final class Sticker extends
        GeneratedMessageV3 implements
        StickerOrBuilder {
    private static final long serialVersionUID = 0L;

    // Use Sticker.newBuilder() to construct.
    private Sticker(GeneratedMessageV3.Builder<?> builder) {
        // The superclass takes the builder's unknown fields here. The declared fields are copied
        // in afterwards by Builder.buildPartial.
        super(builder);
    }

    private Sticker() {
        // Sets the proto3 defaults: zeros and empty strings, with the three message fields left
        // null so the has-methods report them absent. Both DEFAULT_INSTANCE and the parsing
        // constructor start from this state.
        width_ = 0;
        height_ = 0;
        pid_ = 0;
        shortcut_ = "";
        hint_ = "";
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Fills the fields directly from tag/value pairs until the input ends. A null registry is
     * rejected up front, even when the input holds no extensions.
     */
    private Sticker(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        final UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            // Each tag is the field number shifted left three bits, ORed with the wire type. For
            // example, 10 = (1 << 3) | 2 is length-delimited field 1, and 24 = (3 << 3) | 0 is
            // varint field 3.
            while (!done) {
                final int tag = input.readTag();
                switch (tag) {
                    // readTag returns 0 at the end of the input, which ends the loop normally.
                    case 0:
                        done = true;
                        break;
                    default: {
                        // Undeclared fields are kept in unknownFields so they survive a
                        // parse-and-write round trip. A false return, such as for an end-group
                        // tag, also stops the loop.
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 10: {
                        FileThumb.Builder subBuilder = null;
                        // If field 1 already appeared earlier in the same input, the new
                        // occurrence is merged into the earlier one instead of replacing it. This
                        // is protobuf's rule for a singular message field seen more than once.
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
                    case 18: {
                        FileInfo.Builder subBuilder = null;
                        if (stickerFile_ != null) {
                            subBuilder = stickerFile_.toBuilder();
                        }
                        stickerFile_ = input.readMessage(FileInfo.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(stickerFile_);
                            stickerFile_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 24: {

                        // A scalar that appears more than once is simply overwritten, so the last
                        // value in the input wins. The same applies to height and pid below.
                        width_ = input.readInt32();
                        break;
                    }
                    case 32: {

                        height_ = input.readInt32();
                        break;
                    }
                    case 40: {

                        pid_ = input.readInt32();
                        break;
                    }
                    case 50: {
                        // readStringRequireUtf8 fails the whole parse on malformed UTF-8, so a
                        // parsed shortcut_ starts out as a valid String.
                        String s = input.readStringRequireUtf8();

                        shortcut_ = s;
                        break;
                    }
                    // Tag 58 is field 7, length-delimited, merged the same way as fields 1 and 2.
                    case 58: {
                        AnimatedSticker.Builder subBuilder = null;
                        if (animatedFile_ != null) {
                            subBuilder = animatedFile_.toBuilder();
                        }
                        animatedFile_ = input.readMessage(AnimatedSticker.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(animatedFile_);
                            animatedFile_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 66: {
                        String s = input.readStringRequireUtf8();

                        hint_ = s;
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly filled message is attached to the exception. Callers such as
            // Builder.mergeFrom can then still use the fields read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Plain I/O failures are wrapped into the protobuf exception type, keeping a single
            // checked exception for the constructor.
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure, so an unfinished message attached to an exception
            // still has its unknown fields in place.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        // hashCode mixes in this descriptor, and reflective access through the base class looks
        // fields up by it.
        return ImageProto.internal_static_im_content_Sticker_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        // ensureFieldAccessorsInitialized binds the shared table to this class and its Builder
        // before any reflective getField or setField call uses it.
        return ImageProto.internal_static_im_content_Sticker_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        Sticker.class, Sticker.Builder.class);
    }

    /**
     * This single parser backs every parseFrom overload and Builder.mergeFrom. It always
     * constructs through the stream constructor and returns the result without its own
     * initialization check.
     */
    @SuppressWarnings("serial")
    private static final Parser<Sticker> PARSER =
            new AbstractParser<Sticker>() {
                @Override
                public Sticker parsePartialFrom(
                        CodedInputStream input,
                        ExtensionRegistryLite extensionRegistry)
                        throws InvalidProtocolBufferException {
                    return new Sticker(input, extensionRegistry);
                }
            };

    public static final int THUMB_FIELD_NUMBER = 1;
    /**
     * Null means field 1 was never set. getThumb hides this by returning the default FileThumb, so
     * only hasThumb tells an absent value from an empty one.
     */
    private FileThumb thumb_;

    @Override
    public boolean
    hasThumb() {
        return thumb_ != null;
    }

    @Override
    public FileThumb
    getThumb() {
        return thumb_ == null ? FileThumb.getDefaultInstance() : thumb_;
    }

    @Override
    public FileThumbOrBuilder
    getThumbOrBuilder() {
        // The immutable message serves as its own read-only view.
        return getThumb();
    }

    public static final int STICKER_FILE_FIELD_NUMBER = 2;
    /**
     * Same presence scheme as thumb_, for field 2: null means absent.
     */
    private FileInfo stickerFile_;

    @Override
    public boolean
    hasStickerFile() {
        return stickerFile_ != null;
    }

    @Override
    public FileInfo
    getStickerFile() {
        return stickerFile_ == null ? FileInfo.getDefaultInstance() : stickerFile_;
    }

    @Override
    public FileInfoOrBuilder
    getStickerFileOrBuilder() {
        return getStickerFile();
    }

    public static final int WIDTH_FIELD_NUMBER = 3;
    /**
     * A proto3 scalar without presence: 0 is both the default and "not set", and a 0 is never
     * written to the output.
     */
    private int width_;

    @Override
    public int getWidth() {
        return width_;
    }

    public static final int HEIGHT_FIELD_NUMBER = 4;
    private int height_;

    @Override
    public int getHeight() {
        return height_;
    }

    public static final int PID_FIELD_NUMBER = 5;
    private int pid_;

    @Override
    public int getPid() {
        return pid_;
    }

    public static final int SHORTCUT_FIELD_NUMBER = 6;
    /**
     * Holds either a String or a ByteString. It is volatile so that a cached conversion stored by
     * one getter is visible to later reads.
     */
    private volatile Object shortcut_;

    @Override
    public String
    getShortcut() {
        // The field is read once into a local, so the type test and the cast see the same object
        // even if the other getter swaps the cached form in between.
        Object ref = shortcut_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            // Decodes once and caches the String, so later calls skip the UTF-8 decoding.
            String s = bs.toStringUtf8();
            shortcut_ = s;
            return s;
        }
    }

    @Override
    public ByteString
    getShortcutBytes() {
        Object ref = shortcut_;
        if (ref instanceof String) {
            // Encodes once and caches the bytes. writeTo and getSerializedSize call this on every
            // run to test for emptiness, so the cache spares them repeated encoding.
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            shortcut_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int ANIMATED_FILE_FIELD_NUMBER = 7;
    private AnimatedSticker animatedFile_;

    @Override
    public boolean
    hasAnimatedFile() {
        return animatedFile_ != null;
    }

    @Override
    public AnimatedSticker
    getAnimatedFile() {
        return animatedFile_ == null ? AnimatedSticker.getDefaultInstance() : animatedFile_;
    }

    @Override
    public AnimatedStickerOrBuilder
    getAnimatedFileOrBuilder() {
        return getAnimatedFile();
    }

    public static final int HINT_FIELD_NUMBER = 8;
    /**
     * Field 8 uses the same String-or-ByteString caching scheme as shortcut_.
     */
    private volatile Object hint_;

    @Override
    public String
    getHint() {
        Object ref = hint_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            hint_ = s;
            return s;
        }
    }

    @Override
    public ByteString
    getHintBytes() {
        Object ref = hint_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            hint_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * The value -1 means not yet computed, 1 means true and 0 means false. No field is required,
     * so the first call settles on 1 and later calls return early.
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
    public void
    writeTo(CodedOutputStream output)
            throws IOException {
        // Message fields are written only when present, and scalars and strings only when
        // non-default; these tests must stay in step with getSerializedSize. For example, a
        // Sticker holding only width 64 writes tag byte 24 and varint byte 64, two bytes in all.
        if (thumb_ != null) {
            output.writeMessage(1, getThumb());
        }
        if (stickerFile_ != null) {
            output.writeMessage(2, getStickerFile());
        }
        if (width_ != 0) {
            output.writeInt32(3, width_);
        }
        if (height_ != 0) {
            output.writeInt32(4, height_);
        }
        if (pid_ != 0) {
            output.writeInt32(5, pid_);
        }
        if (!getShortcutBytes().isEmpty()) {
            // getShortcutBytes has just cached a ByteString in shortcut_, so writeString usually
            // receives bytes here, though it accepts either type.
            GeneratedMessageV3.writeString(output, 6, shortcut_);
        }
        if (animatedFile_ != null) {
            output.writeMessage(7, getAnimatedFile());
        }
        if (!getHintBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 8, hint_);
        }
        // Unknown fields kept from parsing are written after all declared ones.
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize starts at -1 in the protobuf base class. The cache holds because the fields
        // never change after construction.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (thumb_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(1, getThumb());
        }
        if (stickerFile_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(2, getStickerFile());
        }
        if (width_ != 0) {
            // computeInt32Size counts the tag and the varint. Width 300 costs 1 tag byte plus 2
            // varint bytes, 3 in total. A negative value costs 1 plus 10 bytes, since int32
            // varints are sign-extended to 64 bits.
            size += CodedOutputStream
                    .computeInt32Size(3, width_);
        }
        if (height_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(4, height_);
        }
        if (pid_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(5, pid_);
        }
        // The same emptiness test as in writeTo; it also leaves shortcut_ cached as bytes for
        // computeStringSize.
        if (!getShortcutBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(6, shortcut_);
        }
        if (animatedFile_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(7, getAnimatedFile());
        }
        if (!getHintBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(8, hint_);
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
        if (!(obj instanceof Sticker)) {
            // Objects of any other class fall back to the inherited comparison.
            return super.equals(obj);
        }
        Sticker other = (Sticker) obj;

        // Presence is compared first, so an absent thumb differs from a present but empty one,
        // even though getThumb returns equal default values for both.
        if (hasThumb() != other.hasThumb()) return false;
        if (hasThumb()) {
            if (!getThumb()
                    .equals(other.getThumb())) return false;
        }
        if (hasStickerFile() != other.hasStickerFile()) return false;
        if (hasStickerFile()) {
            if (!getStickerFile()
                    .equals(other.getStickerFile())) return false;
        }
        // Scalars and strings have no presence, so an unset width equals an explicit 0.
        if (getWidth()
                != other.getWidth()) return false;
        if (getHeight()
                != other.getHeight()) return false;
        if (getPid()
                != other.getPid()) return false;
        if (!getShortcut()
                .equals(other.getShortcut())) return false;
        if (hasAnimatedFile() != other.hasAnimatedFile()) return false;
        if (hasAnimatedFile()) {
            if (!getAnimatedFile()
                    .equals(other.getAnimatedFile())) return false;
        }
        if (!getHint()
                .equals(other.getHint())) return false;
        // Unknown fields count too: two messages with equal declared values but different leftover
        // fields are unequal.
        if (!unknownFields.equals(other.unknownFields)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // The value 0 marks "not computed", so a hash that itself comes out 0 is recomputed on
        // each call, with the same result.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Mixes in the descriptor, then each field's number and value with fixed multipliers.
        // Absent message fields are skipped, matching equals. For example, the width step turns h
        // into 53 * (37 * h + 3) + width, wrapping on int overflow.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        if (hasThumb()) {
            hash = (37 * hash) + THUMB_FIELD_NUMBER;
            hash = (53 * hash) + getThumb().hashCode();
        }
        if (hasStickerFile()) {
            hash = (37 * hash) + STICKER_FILE_FIELD_NUMBER;
            hash = (53 * hash) + getStickerFile().hashCode();
        }
        hash = (37 * hash) + WIDTH_FIELD_NUMBER;
        hash = (53 * hash) + getWidth();
        hash = (37 * hash) + HEIGHT_FIELD_NUMBER;
        hash = (53 * hash) + getHeight();
        hash = (37 * hash) + PID_FIELD_NUMBER;
        hash = (53 * hash) + getPid();
        hash = (37 * hash) + SHORTCUT_FIELD_NUMBER;
        hash = (53 * hash) + getShortcut().hashCode();
        if (hasAnimatedFile()) {
            hash = (37 * hash) + ANIMATED_FILE_FIELD_NUMBER;
            hash = (53 * hash) + getAnimatedFile().hashCode();
        }
        hash = (37 * hash) + HINT_FIELD_NUMBER;
        hash = (53 * hash) + getHint().hashCode();
        // Unknown fields join last, in line with their role in equals.
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static Sticker parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        // The byte-source overloads hand the data to PARSER unchanged; the registry variants add
        // extension lookup.
        return PARSER.parseFrom(data);
    }

    public static Sticker parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Sticker parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Sticker parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Sticker parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Sticker parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Sticker parseFrom(InputStream input)
            throws IOException {
        // The stream overloads go through parseWithIOException, so a read failure reaches the
        // caller as the IOException that caused it rather than wrapped.
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static Sticker parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static Sticker parseDelimitedFrom(InputStream input)
            throws IOException {
        // Reads a varint length prefix first and parses only that many bytes, so several messages
        // can follow one another on one stream.
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static Sticker parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static Sticker parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static Sticker parseFrom(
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
        // Starts from the default instance, which toBuilder turns into an empty Builder without
        // merging.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(Sticker prototype) {
        // Copies every non-default field of prototype onto a fresh builder through
        // mergeFrom(Sticker).
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // The merge is skipped for the default instance, where it would copy nothing.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // Used when this message sits inside another message's builder. The parent is passed on so
        // that edits here can notify it.
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Mutable counterpart with the same eight fields. Each message field lives either in a plain
     * value field such as thumb_ or, once a nested builder is requested, in its
     * SingleFieldBuilderV3. The field builder setup nulls the plain value, so it is never held in
     * both.
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            StickerOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return ImageProto.internal_static_im_content_Sticker_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return ImageProto.internal_static_im_content_Sticker_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            Sticker.class, Builder.class);
        }

        // Construct using Sticker.newBuilder()
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            // Field builders are only created lazily on first use.
        }

        @Override
        public Builder clear() {
            // Resets every field to its default and drops the nested field builders. Any
            // FileThumb.Builder or similar handed out earlier no longer reaches this builder.
            super.clear();
            if (thumbBuilder_ == null) {
                thumb_ = null;
            } else {
                thumb_ = null;
                thumbBuilder_ = null;
            }
            if (stickerFileBuilder_ == null) {
                stickerFile_ = null;
            } else {
                stickerFile_ = null;
                stickerFileBuilder_ = null;
            }
            width_ = 0;

            height_ = 0;

            pid_ = 0;

            shortcut_ = "";

            if (animatedFileBuilder_ == null) {
                animatedFile_ = null;
            } else {
                animatedFile_ = null;
                animatedFileBuilder_ = null;
            }
            hint_ = "";

            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return ImageProto.internal_static_im_content_Sticker_descriptor;
        }

        @Override
        public Sticker getDefaultInstanceForType() {
            return Sticker.getDefaultInstance();
        }

        @Override
        public Sticker build() {
            // Sticker.isInitialized always returns true, so build never throws here and yields the
            // same as buildPartial.
            Sticker result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public Sticker buildPartial() {
            // Copies each field into a fresh Sticker. A nested field builder is built first, so
            // the result holds immutable messages. Strings pass through in whichever form is
            // cached, String or ByteString.
            Sticker result = new Sticker(this);
            if (thumbBuilder_ == null) {
                result.thumb_ = thumb_;
            } else {
                result.thumb_ = thumbBuilder_.build();
            }
            if (stickerFileBuilder_ == null) {
                result.stickerFile_ = stickerFile_;
            } else {
                result.stickerFile_ = stickerFileBuilder_.build();
            }
            result.width_ = width_;
            result.height_ = height_;
            result.pid_ = pid_;
            result.shortcut_ = shortcut_;
            if (animatedFileBuilder_ == null) {
                result.animatedFile_ = animatedFile_;
            } else {
                result.animatedFile_ = animatedFileBuilder_.build();
            }
            result.hint_ = hint_;
            // onBuilt marks this builder clean, so the next change notifies a parent again.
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
            // These overrides only narrow the return type to Builder for chaining; the reflective
            // base implementation does the work.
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
            // A Sticker takes the typed path below. Any other message goes through the base
            // class's descriptor-driven merge.
            if (other instanceof Sticker) {
                return mergeFrom((Sticker) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Follows proto3 merge rules. Present message fields are merged recursively. Scalars and
         * strings overwrite only when the source is non-default, so merging a Sticker whose width
         * is 0 keeps this builder's width. Unknown fields are combined.
         */
        public Builder mergeFrom(Sticker other) {
            // The default instance carries nothing to merge, so it returns without firing
            // onChanged.
            if (other == Sticker.getDefaultInstance()) return this;
            if (other.hasThumb()) {
                mergeThumb(other.getThumb());
            }
            if (other.hasStickerFile()) {
                mergeStickerFile(other.getStickerFile());
            }
            if (other.getWidth() != 0) {
                setWidth(other.getWidth());
            }
            if (other.getHeight() != 0) {
                setHeight(other.getHeight());
            }
            if (other.getPid() != 0) {
                setPid(other.getPid());
            }
            if (!other.getShortcut().isEmpty()) {
                // The raw object is shared rather than converted; both String and ByteString are
                // immutable.
                shortcut_ = other.shortcut_;
                onChanged();
            }
            if (other.hasAnimatedFile()) {
                mergeAnimatedFile(other.getAnimatedFile());
            }
            if (!other.getHint().isEmpty()) {
                hint_ = other.hint_;
                onChanged();
            }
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
            Sticker parsedMessage = null;
            try {
                // If parsing fails, the finally block still merges the fields read so far before
                // the exception leaves, so this builder can end up partly updated.
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (Sticker) e.getUnfinishedMessage();
                // unwrapIOException rethrows the underlying IOException when the stream caused the
                // failure; otherwise it rethrows the protobuf exception itself.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        private FileThumb thumb_;
        private SingleFieldBuilderV3<
                FileThumb, FileThumb.Builder, FileThumbOrBuilder> thumbBuilder_;

        public boolean
        hasThumb() {
            // This is true as soon as a field builder exists, even if nothing was set through it.
            // Calling getThumbBuilder alone is enough to make the field present.
            return thumbBuilder_ != null || thumb_ != null;
        }

        public FileThumb
        getThumb() {
            if (thumbBuilder_ == null) {
                return thumb_ == null ? FileThumb.getDefaultInstance() : thumb_;
            } else {
                // Once a field builder exists it holds the value, and getMessage builds the
                // current message from it.
                return thumbBuilder_.getMessage();
            }
        }

        public Builder setThumb(FileThumb value) {
            if (thumbBuilder_ == null) {
                // Null is rejected here only on the direct path; with a field builder in place,
                // the argument goes to setMessage.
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

        public Builder setThumb(
                FileThumb.Builder builderForValue) {
            if (thumbBuilder_ == null) {
                // The given builder is built now, so later edits to it do not reach this message.
                thumb_ = builderForValue.build();
                onChanged();
            } else {
                thumbBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        public Builder mergeThumb(FileThumb value) {
            if (thumbBuilder_ == null) {
                if (thumb_ != null) {
                    // Merges into the existing value field by field. With no value yet, value is
                    // stored as it is, without a copy.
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

        public Builder clearThumb() {
            // Dropping the field builder detaches any FileThumb.Builder obtained earlier; edits
            // made to it afterwards are lost.
            if (thumbBuilder_ == null) {
                thumb_ = null;
                onChanged();
            } else {
                thumb_ = null;
                thumbBuilder_ = null;
            }

            return this;
        }

        public FileThumb.Builder
        getThumbBuilder() {

            // Marks this builder changed up front, because the caller will edit the returned
            // nested builder directly.
            onChanged();
            return getThumbFieldBuilder().getBuilder();
        }

        public FileThumbOrBuilder
        getThumbOrBuilder() {
            // Returns a live view without building a message, which costs less than getThumb for
            // read-only use.
            if (thumbBuilder_ != null) {
                return thumbBuilder_.getMessageOrBuilder();
            } else {
                return thumb_ == null ?
                        FileThumb.getDefaultInstance() : thumb_;
            }
        }

        private SingleFieldBuilderV3<
                FileThumb, FileThumb.Builder, FileThumbOrBuilder>
        getThumbFieldBuilder() {
            if (thumbBuilder_ == null) {
                // The current value, or the default, seeds the field builder, and thumb_ is then
                // nulled. The field builder stays the only holder of field 1 until clearThumb or
                // clear. isClean tells it whether its edits must notify this builder's parent.
                thumbBuilder_ = new SingleFieldBuilderV3<>(
                        getThumb(),
                        getParentForChildren(),
                        isClean());
                thumb_ = null;
            }
            return thumbBuilder_;
        }

        /**
         * Field 2 uses the same value-or-field-builder scheme as thumb_.
         */
        private FileInfo stickerFile_;
        private SingleFieldBuilderV3<
                FileInfo, FileInfo.Builder, FileInfoOrBuilder> stickerFileBuilder_;

        public boolean
        hasStickerFile() {
            return stickerFileBuilder_ != null || stickerFile_ != null;
        }

        public FileInfo
        getStickerFile() {
            if (stickerFileBuilder_ == null) {
                return stickerFile_ == null ? FileInfo.getDefaultInstance() : stickerFile_;
            } else {
                return stickerFileBuilder_.getMessage();
            }
        }

        public Builder setStickerFile(FileInfo value) {
            if (stickerFileBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                stickerFile_ = value;
                onChanged();
            } else {
                stickerFileBuilder_.setMessage(value);
            }

            return this;
        }

        public Builder setStickerFile(
                FileInfo.Builder builderForValue) {
            if (stickerFileBuilder_ == null) {
                stickerFile_ = builderForValue.build();
                onChanged();
            } else {
                stickerFileBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        public Builder mergeStickerFile(FileInfo value) {
            if (stickerFileBuilder_ == null) {
                if (stickerFile_ != null) {
                    // Merges into an existing FileInfo field by field; an absent one is replaced
                    // by value as it is.
                    stickerFile_ =
                            FileInfo.newBuilder(stickerFile_).mergeFrom(value).buildPartial();
                } else {
                    stickerFile_ = value;
                }
                onChanged();
            } else {
                stickerFileBuilder_.mergeFrom(value);
            }

            return this;
        }

        public Builder clearStickerFile() {
            if (stickerFileBuilder_ == null) {
                stickerFile_ = null;
                onChanged();
            } else {
                stickerFile_ = null;
                stickerFileBuilder_ = null;
            }

            return this;
        }

        public FileInfo.Builder
        getStickerFileBuilder() {

            // Marks the change before handing out the nested builder, and makes field 2 count as
            // present from then on.
            onChanged();
            return getStickerFileFieldBuilder().getBuilder();
        }

        public FileInfoOrBuilder
        getStickerFileOrBuilder() {
            if (stickerFileBuilder_ != null) {
                return stickerFileBuilder_.getMessageOrBuilder();
            } else {
                return stickerFile_ == null ?
                        FileInfo.getDefaultInstance() : stickerFile_;
            }
        }

        private SingleFieldBuilderV3<
                FileInfo, FileInfo.Builder, FileInfoOrBuilder>
        getStickerFileFieldBuilder() {
            if (stickerFileBuilder_ == null) {
                // Moves the current FileInfo into the new field builder and nulls stickerFile_, so
                // only one of the two ever holds field 2.
                stickerFileBuilder_ = new SingleFieldBuilderV3<>(
                        getStickerFile(),
                        getParentForChildren(),
                        isClean());
                stickerFile_ = null;
            }
            return stickerFileBuilder_;
        }

        /**
         * A plain int with no presence, so setting 0 has the same effect as clearWidth.
         */
        private int width_;

        @Override
        public int getWidth() {
            return width_;
        }

        public Builder setWidth(int value) {

            // Any int32 is accepted, negatives included; no range is enforced here.
            width_ = value;
            onChanged();
            return this;
        }

        public Builder clearWidth() {

            width_ = 0;
            onChanged();
            return this;
        }

        private int height_;

        @Override
        public int getHeight() {
            return height_;
        }

        public Builder setHeight(int value) {

            height_ = value;
            onChanged();
            return this;
        }

        public Builder clearHeight() {

            height_ = 0;
            onChanged();
            return this;
        }

        /**
         * Like width and height, 0 here means unset and is never serialized.
         */
        private int pid_;

        @Override
        public int getPid() {
            return pid_;
        }

        public Builder setPid(int value) {

            pid_ = value;
            onChanged();
            return this;
        }

        public Builder clearPid() {

            pid_ = 0;
            onChanged();
            return this;
        }

        /**
         * Starts as the empty string, matching the message default, and holds a String or a
         * ByteString like the message field.
         */
        private Object shortcut_ = "";

        @Override
        public String
        getShortcut() {
            Object ref = shortcut_;
            // The same lazy conversion and caching as in the message class, with the branches in
            // reverse order.
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                shortcut_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        @Override
        public ByteString
        getShortcutBytes() {
            Object ref = shortcut_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                shortcut_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public Builder setShortcut(
                String value) {
            // Null is rejected; clearShortcut is the way back to the empty default.
            if (value == null) {
                throw new NullPointerException();
            }

            shortcut_ = value;
            onChanged();
            return this;
        }

        public Builder clearShortcut() {

            // The default instance's shortcut is the empty string set by its private constructor.
            shortcut_ = getDefaultInstance().getShortcut();
            onChanged();
            return this;
        }

        public Builder setShortcutBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // The bytes must already be valid UTF-8; checkByteStringIsUtf8 rejects anything else
            // before the field changes.
            checkByteStringIsUtf8(value);

            shortcut_ = value;
            onChanged();
            return this;
        }

        /**
         * Field 7 uses the same value-or-field-builder scheme as thumb_, with AnimatedSticker from
         * package im.
         */
        private AnimatedSticker animatedFile_;
        private SingleFieldBuilderV3<
                AnimatedSticker, AnimatedSticker.Builder, AnimatedStickerOrBuilder>
                animatedFileBuilder_;

        public boolean
        hasAnimatedFile() {
            return animatedFileBuilder_ != null || animatedFile_ != null;
        }

        public AnimatedSticker
        getAnimatedFile() {
            if (animatedFileBuilder_ == null) {
                return animatedFile_ == null ? AnimatedSticker.getDefaultInstance() : animatedFile_;
            } else {
                return animatedFileBuilder_.getMessage();
            }
        }

        public Builder setAnimatedFile(AnimatedSticker value) {
            if (animatedFileBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                animatedFile_ = value;
                onChanged();
            } else {
                animatedFileBuilder_.setMessage(value);
            }

            return this;
        }

        public Builder setAnimatedFile(
                AnimatedSticker.Builder builderForValue) {
            if (animatedFileBuilder_ == null) {
                animatedFile_ = builderForValue.build();
                onChanged();
            } else {
                animatedFileBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        public Builder mergeAnimatedFile(AnimatedSticker value) {
            if (animatedFileBuilder_ == null) {
                if (animatedFile_ != null) {
                    // Merges field by field into an existing AnimatedSticker; with none yet, value
                    // is stored directly.
                    animatedFile_ =
                            AnimatedSticker.newBuilder(animatedFile_).mergeFrom(value).buildPartial();
                } else {
                    animatedFile_ = value;
                }
                onChanged();
            } else {
                animatedFileBuilder_.mergeFrom(value);
            }

            return this;
        }

        public Builder clearAnimatedFile() {
            if (animatedFileBuilder_ == null) {
                animatedFile_ = null;
                onChanged();
            } else {
                animatedFile_ = null;
                animatedFileBuilder_ = null;
            }

            return this;
        }

        public AnimatedSticker.Builder
        getAnimatedFileBuilder() {

            onChanged();
            return getAnimatedFileFieldBuilder().getBuilder();
        }

        public AnimatedStickerOrBuilder
        getAnimatedFileOrBuilder() {
            if (animatedFileBuilder_ != null) {
                return animatedFileBuilder_.getMessageOrBuilder();
            } else {
                return animatedFile_ == null ?
                        AnimatedSticker.getDefaultInstance() : animatedFile_;
            }
        }

        private SingleFieldBuilderV3<
                AnimatedSticker, AnimatedSticker.Builder, AnimatedStickerOrBuilder>
        getAnimatedFileFieldBuilder() {
            if (animatedFileBuilder_ == null) {
                // Hands the current value to the new field builder and nulls animatedFile_,
                // keeping a single holder for field 7.
                animatedFileBuilder_ = new SingleFieldBuilderV3<>(
                        getAnimatedFile(),
                        getParentForChildren(),
                        isClean());
                animatedFile_ = null;
            }
            return animatedFileBuilder_;
        }

        /**
         * Field 8 in builder form, with the same String-or-ByteString scheme and empty default as
         * shortcut_.
         */
        private Object hint_ = "";

        @Override
        public String
        getHint() {
            Object ref = hint_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                hint_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        @Override
        public ByteString
        getHintBytes() {
            Object ref = hint_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                hint_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public Builder setHint(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            hint_ = value;
            onChanged();
            return this;
        }

        public Builder clearHint() {

            hint_ = getDefaultInstance().getHint();
            onChanged();
            return this;
        }

        public Builder setHintBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Invalid UTF-8 is rejected before hint_ is touched, so a failed call leaves the field
            // unchanged.
            checkByteStringIsUtf8(value);

            hint_ = value;
            onChanged();
            return this;
        }

        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Replaces the unknown fields as a whole, whereas mergeUnknownFields below combines
            // them with those already held.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
    }

    private static final Sticker DEFAULT_INSTANCE;

    static {
        // Created once when the class initializes. The identity checks in toBuilder and
        // Builder.mergeFrom depend on this being the only default instance.
        DEFAULT_INSTANCE = new Sticker();
    }

    public static Sticker getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<Sticker> parser() {
        // Exposes the same PARSER the static parse methods use, for generic code that parses by
        // type.
        return PARSER;
    }

    @Override
    public Parser<Sticker> getParserForType() {
        return PARSER;
    }

    @Override
    public Sticker getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
