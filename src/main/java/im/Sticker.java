/*
 * Holds one sticker record as an immutable protobuf message with thirteen numbered fields: five
 * UTF-8 strings, two byte blobs, four int32 values, a flag, and an optional nested
 * AnimatedSticker. Bytes come in through PARSER, which runs the private stream constructor to read
 * tags one by one. Bytes go out through writeTo and getSerializedSize, and both skip every field
 * that holds its default. The nested Builder gathers values and buildPartial copies them into a
 * new Sticker. Each string field is stored as an Object that switches lazily between a String and
 * its UTF-8 ByteString, and the size and hash are cached because field values never change after
 * construction.
 */
package im;

import com.google.protobuf.AbstractMessage;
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
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Fields are set only by the constructors and by Builder.buildPartial, so a finished instance can
 * be shared. The getters may still swap a string field between its String and ByteString forms,
 * but both forms hold the same text.
 */
public final class Sticker extends GeneratedMessageV3 implements StickerOrBuilder {
    /**
     * One shared empty message, created in the static block. newBuilder, toBuilder and
     * Builder.mergeFrom recognise it by identity and take shortcuts for it.
     */
    private static final Sticker DEFAULT_INSTANCE;
    /**
     * Each field number is combined with a wire type to form the tags the parser switches on: tag
     * = number << 3 | wire type. For example, field 1 is length-delimited (type 2), which gives
     * tag 10.
     */
    public static final int STICKER_FILE_ID_FIELD_NUMBER = 1;
    public static final int THUMB_FILE_ID_FIELD_NUMBER = 2;
    public static final int AES_KEY_FIELD_NUMBER = 3;
    public static final int SHORTCUT_FIELD_NUMBER = 4;
    public static final int FILE_TYPE_FIELD_NUMBER = 5;
    public static final int WIDTH_FIELD_NUMBER = 6;
    public static final int HEIGHT_FIELD_NUMBER = 7;
    public static final int SIZE_FIELD_NUMBER = 8;
    public static final int CHECKSUM_FIELD_NUMBER = 9;
    public static final int STICKER_PACK_ID_FIELD_NUMBER = 10;
    public static final int ANIMATED_FIELD_NUMBER = 11;
    public static final int HINT_FIELD_NUMBER = 12;
    public static final int ANIMATED_FILE_FIELD_NUMBER = 13;
    private static final long serialVersionUID = 0L;
    /**
     * Every parseFrom overload and Builder.mergeFrom(CodedInputStream, ...) goes through this
     * parser, so they all decode the same way.
     */
    private static final Parser<Sticker> PARSER;
    /**
     * Holds either a String or a ByteString of UTF-8 bytes. The field is volatile so that a
     * conversion cached by one thread's getter is seen whole by other threads.
     */
    private volatile Object stickerFileId_;
    private volatile Object thumbFileId_;
    /**
     * Raw bytes with no UTF-8 check. ByteString.EMPTY means unset, and an unset value is not
     * serialized.
     */
    private ByteString aesKey_;
    private volatile Object shortcut_;
    private volatile Object fileType_;
    /**
     * In proto3 an int32 field has no presence: zero means both "unset" and "explicitly zero", and
     * zero is never written to the wire.
     */
    private int width_;
    private int height_;
    private int size_;
    private ByteString checksum_;
    private int stickerPackId_;
    private boolean animated_;
    private volatile Object hint_;
    /**
     * Null means the nested message is absent. This is the only field with real presence:
     * hasAnimatedFile tests it, and getAnimatedFile returns the default instance in its place.
     */
    private AnimatedSticker animatedFile_;
    /**
     * Cache for isInitialized: -1 means not yet checked and 1 means initialized. The only code
     * that writes it stores 1.
     */
    private byte memoizedIsInitialized = -1;

    /**
     * Used only by Builder.buildPartial, which assigns every field of the new object right after
     * this call. The superclass constructor takes the builder's unknown fields.
     */
    private Sticker(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Sets the proto3 defaults. Both DEFAULT_INSTANCE and the parsing constructor start from here,
     * so any field absent from the input keeps its default.
     */
    private Sticker() {
        this.stickerFileId_ = "";
        this.thumbFileId_ = "";
        this.aesKey_ = ByteString.EMPTY;
        this.shortcut_ = "";
        this.fileType_ = "";
        this.width_ = 0;
        this.height_ = 0;
        this.size_ = 0;
        this.checksum_ = ByteString.EMPTY;
        this.stickerPackId_ = 0;
        this.animated_ = false;
        this.hint_ = "";
    }

    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Reads fields until readTag returns 0 at the end of input, or until parseUnknownFieldProto3
     * reports a tag that ends the message. When a scalar field appears more than once, the later
     * value overwrites the earlier one.
     */
    private Sticker(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        // A null registry is rejected before any byte is consumed.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        } else {
            // Tags this switch does not know are collected here, so writeTo can emit them again
            // unchanged.
            com.google.protobuf.UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done;
            try {
                for (done = false; !done; ) {
                    int tag = input.readTag();
                    AnimatedSticker.Builder subBuilder;
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // Tag 10 is field 1, wire type 2. readStringRequireUtf8 throws
                        // InvalidProtocolBufferException on malformed UTF-8, so a parsed string
                        // field always holds a valid String.
                        case 10:
                            this.stickerFileId_ = input.readStringRequireUtf8();
                            break;
                        case 18:
                            this.thumbFileId_ = input.readStringRequireUtf8();
                            break;
                        case 26:
                            // Tag 26 is field 3. The bytes are kept as read, with no UTF-8 check,
                            // unlike the string fields.
                            this.aesKey_ = input.readBytes();
                            break;
                        case 34:
                            this.shortcut_ = input.readStringRequireUtf8();
                            break;
                        case 42:
                            this.fileType_ = input.readStringRequireUtf8();
                            break;
                        // Tag 48 is field 6 with wire type 0, a varint. A negative width arrives
                        // as a ten-byte varint and still decodes to the same int.
                        case 48:
                            this.width_ = input.readInt32();
                            break;
                        case 56:
                            this.height_ = input.readInt32();
                            break;
                        case 64:
                            this.size_ = input.readInt32();
                            break;
                        case 74:
                            this.checksum_ = input.readBytes();
                            break;
                        case 80:
                            this.stickerPackId_ = input.readInt32();
                            break;
                        case 88:
                            // Tag 88 is field 11. readBool treats any nonzero varint as true.
                            this.animated_ = input.readBool();
                            break;
                        case 98:
                            this.hint_ = input.readStringRequireUtf8();
                            break;
                        // Tag 106 is field 13, wire type 2. A second occurrence is merged into the
                        // first instead of replacing it, as protobuf requires for embedded
                        // messages.
                        case 106:
                            // On the first occurrence animatedFile_ is still null, so no builder
                            // is made and the parsed message is stored directly.
                            subBuilder = this.animatedFile_ != null ? this.animatedFile_.toBuilder() : null;
                            this.animatedFile_ = input.readMessage(AnimatedSticker.parser(), extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(this.animatedFile_);
                                this.animatedFile_ = subBuilder.buildPartial();
                            }
                            break;
                        // Unknown tags are copied into unknownFields. A false return, given for a
                        // tag that ends a group, stops the loop just as tag 0 does.
                        default:
                            if (!this.parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Attaches the partly filled message, so Builder.mergeFrom can recover whatever
                // fields were read before the error.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                // Any other I/O failure is wrapped, so callers of this constructor see only
                // InvalidProtocolBufferException.
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
                // Runs on success and on failure alike, so even an unfinished message carries the
                // unknown fields read so far.
                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }

        }
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return DeviceMessageDescriptors.internal_static_im_Sticker_descriptor;
    }

    //贴纸文件ID
    public String getStickerFileId() {
        // After parsing, this field already holds a String. A ByteString appears here only after
        // getStickerFileIdBytes has cached one or a builder stored bytes. In that case the bytes
        // are decoded once and the String is stored back.
        Object ref = this.stickerFileId_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s;
            s = bs.toStringUtf8();
            this.stickerFileId_ = s;
            return s;
        }
    }

    //转码
    public ByteString getStickerFileIdBytes() {
        // Encodes once and caches the ByteString. writeTo and getSerializedSize both call this, so
        // after serialization the field holds bytes, and the next getStickerFileId decodes them
        // again.
        Object ref = this.stickerFileId_;
        if (ref instanceof String) {
            String s = (String) ref;
            ByteString b = ByteString.copyFromUtf8(s);
            this.stickerFileId_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    //缩略图ID
    public String getThumbFileId() {
        // Uses the same one-time decode-and-cache scheme as getStickerFileId.
        Object ref = this.thumbFileId_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s;
            s = bs.toStringUtf8();
            this.thumbFileId_ = s;
            return s;
        }
    }

    //转码
    public ByteString getThumbFileIdBytes() {
        // Caches the encoded form. Serialization always takes this path for field 2.
        Object ref = this.thumbFileId_;
        if (ref instanceof String) {
            String s = (String) ref;
            ByteString b = ByteString.copyFromUtf8(s);
            this.thumbFileId_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    //秘钥
    public ByteString getAesKey() {
        // Returns the stored bytes, which are ByteString.EMPTY when the field was absent.
        return this.aesKey_;
    }

    //表情便捷键
    public String getShortcut() {
        // Decodes the bytes at most once and keeps the String for later calls.
        Object ref = this.shortcut_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s;
            s = bs.toStringUtf8();
            this.shortcut_ = s;
            return s;
        }
    }

    public ByteString getShortcutBytes() {
        // The ByteString cached here is what writeTo hands to writeString for field 4.
        Object ref = this.shortcut_;
        if (ref instanceof String) {
            String s = (String) ref;
            ByteString b = ByteString.copyFromUtf8(s);
            this.shortcut_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public String getFileType() {
        // Uses the same lazy decode as the other string getters. It returns "" when the field is
        // absent.
        Object ref = this.fileType_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s;
            s = bs.toStringUtf8();
            this.fileType_ = s;
            return s;
        }
    }

    public ByteString getFileTypeBytes() {
        // Encodes once. An empty result makes writeTo and getSerializedSize skip field 5.
        Object ref = this.fileType_;
        if (ref instanceof String) {
            String s = (String) ref;
            ByteString b = ByteString.copyFromUtf8(s);
            this.fileType_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public int getWidth() {
        // Returns 0 both when the field was absent and when zero was sent.
        return this.width_;
    }

    public int getHeight() {
        return this.height_;
    }

    public int getSize() {
        return this.size_;
    }

    public ByteString getChecksum() {
        // ByteString.EMPTY when absent. The bytes are returned exactly as parsed or set.
        return this.checksum_;
    }

    public int getStickerPackId() {
        return this.stickerPackId_;
    }

    public boolean getAnimated() {
        // Returns false both when the field was absent and when it was sent as false, because
        // false is never written.
        return this.animated_;
    }

    public String getHint() {
        // Caches the decoded text in hint_ for later calls.
        Object ref = this.hint_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s;
            s = bs.toStringUtf8();
            this.hint_ = s;
            return s;
        }
    }

    public ByteString getHintBytes() {
        // Encodes once and caches the ByteString. writeTo uses it for field 12.
        Object ref = this.hint_;
        if (ref instanceof String) {
            String s = (String) ref;
            ByteString b = ByteString.copyFromUtf8(s);
            this.hint_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public boolean hasAnimatedFile() {
        // Because field 13 is a message, it is present even when the nested message holds only
        // defaults. This differs from the scalar fields, where the default and "absent" cannot be
        // told apart.
        return this.animatedFile_ != null;
    }

    public AnimatedSticker getAnimatedFile() {
        // Never returns null: an absent field yields AnimatedSticker's default instance.
        return this.animatedFile_ == null ? AnimatedSticker.getDefaultInstance() : this.animatedFile_;
    }

    public AnimatedStickerOrBuilder getAnimatedFileOrBuilder() {
        // An immutable message is its own read view, so this returns the message itself.
        return this.getAnimatedFile();
    }

    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        // ensureFieldAccessorsInitialized builds the reflection accessors on first use and reuses
        // them after that.
        return DeviceMessageDescriptors.internal_static_im_Sticker_fieldAccessorTable.ensureFieldAccessorsInitialized(Sticker.class, Builder.class);
    }

    public final boolean isInitialized() {
        // The message has no required fields, so the first check stores 1 and every later call
        // returns true from the cache.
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

    public void writeTo(CodedOutputStream output) throws IOException {
        // Converts the field to bytes first, so writeString receives a ByteString and does not
        // encode the text a second time.
        if (!this.getStickerFileIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, this.stickerFileId_);
        }

        if (!this.getThumbFileIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 2, this.thumbFileId_);
        }

        // Fields are written in field-number order. An empty value is skipped, because parsing
        // back an absent field already yields the default.
        if (!this.aesKey_.isEmpty()) {
            output.writeBytes(3, this.aesKey_);
        }

        if (!this.getShortcutBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 4, this.shortcut_);
        }

        if (!this.getFileTypeBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 5, this.fileType_);
        }

        // When width is 0 nothing is written. When width is 100, tag 48 and varint 100 take one
        // byte each.
        if (this.width_ != 0) {
            output.writeInt32(6, this.width_);
        }

        if (this.height_ != 0) {
            output.writeInt32(7, this.height_);
        }

        if (this.size_ != 0) {
            output.writeInt32(8, this.size_);
        }

        if (!this.checksum_.isEmpty()) {
            output.writeBytes(9, this.checksum_);
        }

        if (this.stickerPackId_ != 0) {
            output.writeInt32(10, this.stickerPackId_);
        }

        // Only true is written: one tag byte and one value byte.
        if (this.animated_) {
            output.writeBool(11, this.animated_);
        }

        if (!this.getHintBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 12, this.hint_);
        }

        // Presence controls this field, not content. A present but empty AnimatedSticker is still
        // written as tag 106 plus length 0, two bytes in all.
        if (this.animatedFile_ != null) {
            output.writeMessage(13, this.getAnimatedFile());
        }

        // Unknown fields read by the parser are appended after the known ones, so they survive a
        // round trip.
        this.unknownFields.writeTo(output);
    }

    protected Sticker.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        // The parent is notified when nested builders change, which lets this builder sit inside a
        // larger builder.
        return new Sticker.Builder(parent);
    }

    public static Sticker.Builder newBuilder() {
        // toBuilder on the default instance returns a fresh empty Builder without a merge.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Sticker.Builder newBuilder(Sticker prototype) {
        // Starts empty, then copies every non-default field of the prototype through
        // Builder.mergeFrom.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public Sticker.Builder toBuilder() {
        // Merging the default instance would change nothing, so that case skips the merge.
        return this == DEFAULT_INSTANCE ? new Builder() : (new Builder()).mergeFrom(this);
    }

    public Sticker.Builder newBuilderForType() {
        return newBuilder();
    }

    public Sticker getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public static Sticker getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public int getSerializedSize() {
        // -1 means not yet computed. Each condition below matches one check in writeTo; otherwise
        // the length prefixes written for nested Stickers would be wrong.
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        } else {
            size = 0;
            if (!this.getStickerFileIdBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(1, this.stickerFileId_);
            }

            if (!this.getThumbFileIdBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(2, this.thumbFileId_);
            }

            if (!this.aesKey_.isEmpty()) {
                size += CodedOutputStream.computeBytesSize(3, this.aesKey_);
            }

            if (!this.getShortcutBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(4, this.shortcut_);
            }

            if (!this.getFileTypeBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(5, this.fileType_);
            }

            if (this.width_ != 0) {
                // Example: width 300 is a two-byte varint, so the field takes 3 bytes. A negative
                // width is sign-extended to a ten-byte varint, so it takes 11 bytes.
                size += CodedOutputStream.computeInt32Size(6, this.width_);
            }

            if (this.height_ != 0) {
                size += CodedOutputStream.computeInt32Size(7, this.height_);
            }

            if (this.size_ != 0) {
                size += CodedOutputStream.computeInt32Size(8, this.size_);
            }

            if (!this.checksum_.isEmpty()) {
                size += CodedOutputStream.computeBytesSize(9, this.checksum_);
            }

            if (this.stickerPackId_ != 0) {
                size += CodedOutputStream.computeInt32Size(10, this.stickerPackId_);
            }

            if (this.animated_) {
                size += CodedOutputStream.computeBoolSize(11, this.animated_);
            }

            if (!this.getHintBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(12, this.hint_);
            }

            if (this.animatedFile_ != null) {
                // computeMessageSize counts the tag, the length prefix and the nested message's
                // own size.
                size += CodedOutputStream.computeMessageSize(13, this.getAnimatedFile());
            }

            size += this.unknownFields.getSerializedSize();
            // Caching is possible because no field changes after construction. The same holds for
            // memoizedHashCode.
            this.memoizedSize = size;
            return size;
        }
    }

    public boolean equals(Object obj) {
        // Comparison goes through the getters, so a field cached as a ByteString compares equal to
        // the same text held as a String.
        if (obj == this) {
            return true;
        } else if (!(obj instanceof Sticker)) {
            // For any other type, the superclass comparison decides.
            return super.equals(obj);
        } else {
            Sticker other = (Sticker) obj;
            boolean result = true;
            result = result && this.getStickerFileId().equals(other.getStickerFileId());
            result = result && this.getThumbFileId().equals(other.getThumbFileId());
            result = result && this.getAesKey().equals(other.getAesKey());
            result = result && this.getShortcut().equals(other.getShortcut());
            result = result && this.getFileType().equals(other.getFileType());
            result = result && this.getWidth() == other.getWidth();
            result = result && this.getHeight() == other.getHeight();
            result = result && this.getSize() == other.getSize();
            result = result && this.getChecksum().equals(other.getChecksum());
            result = result && this.getStickerPackId() == other.getStickerPackId();
            result = result && this.getAnimated() == other.getAnimated();
            result = result && this.getHint().equals(other.getHint());
            // Presence is compared first, so an absent animated file differs from one set to a
            // default AnimatedSticker.
            result = result && this.hasAnimatedFile() == other.hasAnimatedFile();
            if (this.hasAnimatedFile()) {
                result = result && this.getAnimatedFile().equals(other.getAnimatedFile());
            }

            // Two messages with equal known fields are still unequal if their unknown fields
            // differ.
            result = result && this.unknownFields.equals(other.unknownFields);
            return result;
        }
    }

    public int hashCode() {
        // 0 means not yet computed. A hash that happens to equal 0 is simply recomputed on each
        // call.
        if (this.memoizedHashCode != 0) {
            return this.memoizedHashCode;
        } else {
            int hash = 779;
            // Mixes the descriptor in first. Then, for each field, the field number is mixed with
            // factor 37 and the value with factor 53.
            hash = 37 * hash + getDescriptor().hashCode();
            hash = 37 * hash + 1;
            hash = 53 * hash + this.getStickerFileId().hashCode();
            hash = 37 * hash + 2;
            hash = 53 * hash + this.getThumbFileId().hashCode();
            hash = 37 * hash + 3;
            hash = 53 * hash + this.getAesKey().hashCode();
            hash = 37 * hash + 4;
            hash = 53 * hash + this.getShortcut().hashCode();
            hash = 37 * hash + 5;
            hash = 53 * hash + this.getFileType().hashCode();
            hash = 37 * hash + 6;
            hash = 53 * hash + this.getWidth();
            hash = 37 * hash + 7;
            hash = 53 * hash + this.getHeight();
            hash = 37 * hash + 8;
            hash = 53 * hash + this.getSize();
            hash = 37 * hash + 9;
            hash = 53 * hash + this.getChecksum().hashCode();
            hash = 37 * hash + 10;
            hash = 53 * hash + this.getStickerPackId();
            hash = 37 * hash + 11;
            // hashBoolean maps true and false to two fixed nonzero ints, the same values
            // Boolean.hashCode gives.
            hash = 53 * hash + Internal.hashBoolean(this.getAnimated());
            hash = 37 * hash + 12;
            hash = 53 * hash + this.getHint().hashCode();
            // Follows equals: the nested message is hashed only when present, so equal messages
            // get equal hashes.
            if (this.hasAnimatedFile()) {
                hash = 37 * hash + 13;
                hash = 53 * hash + this.getAnimatedFile().hashCode();
            }

            hash = 29 * hash + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }
    }

    public static Sticker parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        // AbstractParser.parseFrom parses and then checks isInitialized. That check is always true
        // here, so only malformed bytes fail.
        return PARSER.parseFrom(data);
    }

    public static Sticker parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Sticker parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Sticker parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Sticker parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Sticker parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Sticker parseFrom(InputStream input) throws IOException {
        // parseWithIOException rethrows an underlying IOException as itself instead of leaving it
        // wrapped in InvalidProtocolBufferException.
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static Sticker parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static Sticker parseDelimitedFrom(InputStream input) throws IOException {
        // Reads a varint length prefix before the message, so several Stickers can be read one
        // after another from one stream.
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static Sticker parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static Sticker parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static Sticker parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static Parser<Sticker> parser() {
        // Gives other messages' parsers, such as a containing message, access to this type's
        // parser.
        return PARSER;
    }

    public Parser<Sticker> getParserForType() {
        return PARSER;
    }

    static {
        // Must be created before any builder is requested, because newBuilder and the Builder's
        // clear methods read the default instance.
        DEFAULT_INSTANCE = new Sticker();
        PARSER = new AbstractParser<Sticker>() {
            // Parsing a Sticker always means running the streaming constructor. Partial results
            // reach callers through the exception's unfinished message.
            public Sticker parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new Sticker(input, extensionRegistry);
            }
        };
    }

    /**
     * A mutable copy of the message fields. The nested animated file is held either as a plain
     * message in animatedFile_ or inside animatedFileBuilder_. Once the field builder exists,
     * animatedFile_ stays null, so only one of the two is ever authoritative.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements StickerOrBuilder {
        private Object stickerFileId_;
        private Object thumbFileId_;
        private ByteString aesKey_;
        private Object shortcut_;
        private Object fileType_;
        private int width_;
        private int height_;
        private int size_;
        private ByteString checksum_;
        private int stickerPackId_;
        private boolean animated_;
        private Object hint_;
        private AnimatedSticker animatedFile_;
        /**
         * Created lazily by getAnimatedFileFieldBuilder. From then on it owns the nested value
         * until clear or clearAnimatedFile drops it.
         */
        private SingleFieldBuilderV3<AnimatedSticker, AnimatedSticker.Builder, AnimatedStickerOrBuilder> animatedFileBuilder_;

        public static final Descriptors.Descriptor getDescriptor() {
            return DeviceMessageDescriptors.internal_static_im_Sticker_descriptor;
        }


        protected FieldAccessorTable internalGetFieldAccessorTable() {
            // Uses the same accessor table as the message, registered with the message and builder
            // classes as a pair.
            return DeviceMessageDescriptors.internal_static_im_Sticker_fieldAccessorTable.ensureFieldAccessorsInitialized(Sticker.class, Sticker.Builder.class);
        }

        private Builder() {
            // Sets the same defaults as the message's no-argument constructor. The int and boolean
            // fields already start at Java's zero and false.
            this.stickerFileId_ = "";
            this.thumbFileId_ = "";
            this.aesKey_ = ByteString.EMPTY;
            this.shortcut_ = "";
            this.fileType_ = "";
            this.checksum_ = ByteString.EMPTY;
            this.hint_ = "";
            this.animatedFile_ = null;
            this.maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            // Used when this builder is nested inside another builder, which onChanged then
            // notifies of edits.
            super(parent);
            this.stickerFileId_ = "";
            this.thumbFileId_ = "";
            this.aesKey_ = ByteString.EMPTY;
            this.shortcut_ = "";
            this.fileType_ = "";
            this.checksum_ = ByteString.EMPTY;
            this.hint_ = "";
            this.animatedFile_ = null;
            this.maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
            }

        }

        public Sticker.Builder clear() {
            // Resets every field to its proto3 default and discards any nested field builder, so
            // the next access starts from the plain field again.
            super.clear();
            this.stickerFileId_ = "";
            this.thumbFileId_ = "";
            this.aesKey_ = ByteString.EMPTY;
            this.shortcut_ = "";
            this.fileType_ = "";
            this.width_ = 0;
            this.height_ = 0;
            this.size_ = 0;
            this.checksum_ = ByteString.EMPTY;
            this.stickerPackId_ = 0;
            this.animated_ = false;
            this.hint_ = "";
            if (this.animatedFileBuilder_ == null) {
                this.animatedFile_ = null;
            } else {
                this.animatedFile_ = null;
                this.animatedFileBuilder_ = null;
            }
            return this;
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return DeviceMessageDescriptors.internal_static_im_Sticker_descriptor;
        }

        public Sticker getDefaultInstanceForType() {
            return Sticker.getDefaultInstance();
        }

        public Sticker build() {
            // isInitialized is always true for this type, so build never throws here and returns
            // the same result as buildPartial.
            Sticker result = this.buildPartial();
            if (!result.isInitialized()) {
                throw AbstractMessage.Builder.newUninitializedMessageException(result);
            } else {
                return result;
            }
        }

        public Sticker buildPartial() {
            // References are copied as they are, so string fields keep whichever form, String or
            // ByteString, the builder held. If a nested field builder exists, its built message is
            // used.
            Sticker result = new Sticker(this);
            result.stickerFileId_ = this.stickerFileId_;
            result.thumbFileId_ = this.thumbFileId_;
            result.aesKey_ = this.aesKey_;
            result.shortcut_ = this.shortcut_;
            result.fileType_ = this.fileType_;
            result.width_ = this.width_;
            result.height_ = this.height_;
            result.size_ = this.size_;
            result.checksum_ = this.checksum_;
            result.stickerPackId_ = this.stickerPackId_;
            result.animated_ = this.animated_;
            result.hint_ = this.hint_;
            if (this.animatedFileBuilder_ == null) {
                result.animatedFile_ = this.animatedFile_;
            } else {
                result.animatedFile_ = this.animatedFileBuilder_.build();
            }

            // Marks the builder clean, so a later edit notifies the parent builder again.
            this.onBuilt();
            return result;
        }

        public Sticker.Builder clone() {
            return super.clone();
        }

        public Sticker.Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return super.setField(field, value);
        }

        public Sticker.Builder clearField(Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        public Sticker.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        public Sticker.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        public Sticker.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return super.addRepeatedField(field, value);
        }

        public Sticker.Builder mergeFrom(com.google.protobuf.Message other) {
            // A Sticker goes to the typed merge. Any other message type is merged field by field
            // through reflection in the superclass.
            if (other instanceof Sticker) {
                return this.mergeFrom((Sticker) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Sticker.Builder mergeFrom(Sticker other) {
            // Merging the shared default instance would copy nothing, so it returns at once.
            if (other == Sticker.getDefaultInstance()) {
                // Only values that differ from the default in other overwrite this builder. For
                // example, if this has width 50, an incoming width of 0 leaves it at 50, while an
                // incoming 80 replaces it.
                return this;
            } else {
                if (!other.getStickerFileId().isEmpty()) {
                    // Copies the raw Object, whichever form it is in, so no encoding or decoding
                    // happens during the merge.
                    this.stickerFileId_ = other.stickerFileId_;
                    this.onChanged();
                }

                if (!other.getThumbFileId().isEmpty()) {
                    this.thumbFileId_ = other.thumbFileId_;
                    this.onChanged();
                }

                // The comparison is by reference against the shared ByteString.EMPTY instance, so
                // any other ByteString instance is copied.
                if (other.getAesKey() != ByteString.EMPTY) {
                    this.setAesKey(other.getAesKey());
                }

                if (!other.getShortcut().isEmpty()) {
                    this.shortcut_ = other.shortcut_;
                    this.onChanged();
                }

                if (!other.getFileType().isEmpty()) {
                    this.fileType_ = other.fileType_;
                    this.onChanged();
                }

                if (other.getWidth() != 0) {
                    this.setWidth(other.getWidth());
                }

                if (other.getHeight() != 0) {
                    this.setHeight(other.getHeight());
                }

                if (other.getSize() != 0) {
                    this.setSize(other.getSize());
                }

                if (other.getChecksum() != ByteString.EMPTY) {
                    this.setChecksum(other.getChecksum());
                }

                if (other.getStickerPackId() != 0) {
                    this.setStickerPackId(other.getStickerPackId());
                }

                // Only true is carried over. A false in other cannot reset a true already set
                // here.
                if (other.getAnimated()) {
                    this.setAnimated(other.getAnimated());
                }

                if (!other.getHint().isEmpty()) {
                    this.hint_ = other.hint_;
                    this.onChanged();
                }

                if (other.hasAnimatedFile()) {
                    // Merges the nested message field by field instead of replacing it.
                    this.mergeAnimatedFile(other.getAnimatedFile());
                }

                // Unknown fields from other are added to this builder's set.
                this.mergeUnknownFields(other.unknownFields);
                this.onChanged();
                return this;
            }
        }

        public final boolean isInitialized() {
            return true;
        }

        public Sticker.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            // If parsing fails part way, the fields read so far are still merged in the finally
            // block before the IOException propagates.
            Sticker parsedMessage = null;

            try {
                parsedMessage = (Sticker) Sticker.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (Sticker) e.getUnfinishedMessage();
                // unwrapIOException rethrows the original IOException when the parse error wraps
                // one.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    this.mergeFrom(parsedMessage);
                }

            }

            return this;
        }

        public String getStickerFileId() {
            // Decodes cached bytes, for example from setStickerFileIdBytes, once and keeps the
            // String.
            Object ref = this.stickerFileId_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                this.stickerFileId_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        public ByteString getStickerFileIdBytes() {
            // Encodes once and keeps the bytes. buildPartial passes this form into the message
            // unchanged.
            Object ref = this.stickerFileId_;
            if (ref instanceof String) {
                String s = (String) ref;
                ByteString b = ByteString.copyFromUtf8(s);
                this.stickerFileId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public Sticker.Builder setStickerFileId(String value) {
            // Rejects null, so the field always holds a non-null String or ByteString.
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.stickerFileId_ = value;
                this.onChanged();
                return this;
            }
        }

        public Sticker.Builder setStickerFileIdBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                // Throws IllegalArgumentException for bytes that are not valid UTF-8, before the
                // field is changed.
                AbstractMessageLite.checkByteStringIsUtf8(value);
                this.stickerFileId_ = value;
                this.onChanged();
                return this;
            }
        }

        public Sticker.Builder clearStickerFileId() {
            // The default instance's value is "", so after this call the field is no longer
            // written on serialization.
            this.stickerFileId_ = getDefaultInstance().getStickerFileId();
            this.onChanged();
            return this;
        }

        public String getThumbFileId() {
            // Uses the same lazy decode as the other string getters.
            Object ref = this.thumbFileId_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                this.thumbFileId_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        public ByteString getThumbFileIdBytes() {
            // Caches the encoded form of the thumbnail ID for later reads and builds.
            Object ref = this.thumbFileId_;
            if (ref instanceof String) {
                String s = (String) ref;
                ByteString b = ByteString.copyFromUtf8(s);
                this.thumbFileId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public Sticker.Builder setThumbFileId(String value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.thumbFileId_ = value;
                this.onChanged();
                return this;
            }
        }

        public Sticker.Builder setThumbFileIdBytes(ByteString value) {
            // Null is rejected first, then the UTF-8 check runs, and only after both does the
            // field change.
            if (value == null) {
                throw new NullPointerException();
            } else {
                AbstractMessageLite.checkByteStringIsUtf8(value);
                this.thumbFileId_ = value;
                this.onChanged();
                return this;
            }
        }

        public Sticker.Builder clearThumbFileId() {
            this.thumbFileId_ = getDefaultInstance().getThumbFileId();
            this.onChanged();
            return this;
        }

        public ByteString getAesKey() {
            return this.aesKey_;
        }

        public Sticker.Builder setAesKey(ByteString value) {
            // Any bytes are accepted with no UTF-8 check. A null value throws and leaves the old
            // key in place.
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.aesKey_ = value;
                this.onChanged();
                return this;
            }
        }

        public Sticker.Builder clearAesKey() {
            // Resets to the default, which is empty, so field 3 is no longer serialized.
            this.aesKey_ = getDefaultInstance().getAesKey();
            this.onChanged();
            return this;
        }

        public String getShortcut() {
            // Decodes once and stores the String back in shortcut_.
            Object ref = this.shortcut_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                this.shortcut_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        public ByteString getShortcutBytes() {
            // Caches the encoded form of shortcut_.
            Object ref = this.shortcut_;
            if (ref instanceof String) {
                String s = (String) ref;
                ByteString b = ByteString.copyFromUtf8(s);
                this.shortcut_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public Sticker.Builder setShortcut(String value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.shortcut_ = value;
                this.onChanged();
                return this;
            }
        }

        public Sticker.Builder setShortcutBytes(ByteString value) {
            // Invalid UTF-8 throws before shortcut_ changes.
            if (value == null) {
                throw new NullPointerException();
            } else {
                AbstractMessageLite.checkByteStringIsUtf8(value);
                this.shortcut_ = value;
                this.onChanged();
                return this;
            }
        }

        public Sticker.Builder clearShortcut() {
            this.shortcut_ = getDefaultInstance().getShortcut();
            this.onChanged();
            return this;
        }

        public String getFileType() {
            // Decodes once and stores the String back in fileType_.
            Object ref = this.fileType_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                this.fileType_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        public ByteString getFileTypeBytes() {
            Object ref = this.fileType_;
            if (ref instanceof String) {
                String s = (String) ref;
                ByteString b = ByteString.copyFromUtf8(s);
                this.fileType_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public Sticker.Builder setFileType(String value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.fileType_ = value;
                this.onChanged();
                return this;
            }
        }

        public Sticker.Builder setFileTypeBytes(ByteString value) {
            // Rejects null and invalid UTF-8 before fileType_ changes.
            if (value == null) {
                throw new NullPointerException();
            } else {
                AbstractMessageLite.checkByteStringIsUtf8(value);
                this.fileType_ = value;
                this.onChanged();
                return this;
            }
        }

        public Sticker.Builder clearFileType() {
            this.fileType_ = getDefaultInstance().getFileType();
            this.onChanged();
            return this;
        }

        public int getWidth() {
            return this.width_;
        }

        public Sticker.Builder setWidth(int value) {
            // Any int is accepted, including negative values. Setting 0 is the same as clearing,
            // because zero is not serialized.
            this.width_ = value;
            this.onChanged();
            return this;
        }

        public Sticker.Builder clearWidth() {
            this.width_ = 0;
            this.onChanged();
            return this;
        }

        public int getHeight() {
            return this.height_;
        }

        public Sticker.Builder setHeight(int value) {
            this.height_ = value;
            this.onChanged();
            return this;
        }

        public Sticker.Builder clearHeight() {
            this.height_ = 0;
            this.onChanged();
            return this;
        }

        public int getSize() {
            return this.size_;
        }

        public Sticker.Builder setSize(int value) {
            // Any int is accepted and stored as is, with no range check.
            this.size_ = value;
            this.onChanged();
            return this;
        }

        public Sticker.Builder clearSize() {
            this.size_ = 0;
            this.onChanged();
            return this;
        }

        public ByteString getChecksum() {
            return this.checksum_;
        }

        public Sticker.Builder setChecksum(ByteString value) {
            // Any bytes are accepted. A null value throws and leaves the old checksum in place.
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.checksum_ = value;
                this.onChanged();
                return this;
            }
        }

        public Sticker.Builder clearChecksum() {
            this.checksum_ = getDefaultInstance().getChecksum();
            this.onChanged();
            return this;
        }

        public int getStickerPackId() {
            return this.stickerPackId_;
        }

        public Sticker.Builder setStickerPackId(int value) {
            // Zero means the field is not serialized, the same as clearWidth does for width.
            this.stickerPackId_ = value;
            this.onChanged();
            return this;
        }

        public Sticker.Builder clearStickerPackId() {
            this.stickerPackId_ = 0;
            this.onChanged();
            return this;
        }

        public boolean getAnimated() {
            return this.animated_;
        }

        public Sticker.Builder setAnimated(boolean value) {
            // Setting false has the same effect as clearAnimated, because false is never written.
            this.animated_ = value;
            this.onChanged();
            return this;
        }

        public Sticker.Builder clearAnimated() {
            this.animated_ = false;
            this.onChanged();
            return this;
        }

        public String getHint() {
            // Decodes once and stores the String back in hint_.
            Object ref = this.hint_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                this.hint_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        public ByteString getHintBytes() {
            Object ref = this.hint_;
            if (ref instanceof String) {
                String s = (String) ref;
                ByteString b = ByteString.copyFromUtf8(s);
                this.hint_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public Sticker.Builder setHint(String value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.hint_ = value;
                this.onChanged();
                return this;
            }
        }

        public Sticker.Builder setHintBytes(ByteString value) {
            // Rejects null and invalid UTF-8 before hint_ changes.
            if (value == null) {
                throw new NullPointerException();
            } else {
                AbstractMessageLite.checkByteStringIsUtf8(value);
                this.hint_ = value;
                this.onChanged();
                return this;
            }
        }

        public Sticker.Builder clearHint() {
            this.hint_ = getDefaultInstance().getHint();
            this.onChanged();
            return this;
        }

        public boolean hasAnimatedFile() {
            // Reports the field present as soon as a field builder exists, even if nothing was set
            // through it. Calling getAnimatedFileBuilder alone is enough.
            return this.animatedFileBuilder_ != null || this.animatedFile_ != null;
        }

        public AnimatedSticker getAnimatedFile() {
            // Reads the plain field when no field builder exists, and otherwise asks the field
            // builder for its current message.
            if (this.animatedFileBuilder_ == null) {
                return this.animatedFile_ == null ? AnimatedSticker.getDefaultInstance() : this.animatedFile_;
            } else {
                return this.animatedFileBuilder_.getMessage();
            }
        }

        public Sticker.Builder setAnimatedFile(AnimatedSticker value) {
            // With no field builder the value is stored directly; otherwise it is handed to the
            // field builder.
            if (this.animatedFileBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }

                this.animatedFile_ = value;
                this.onChanged();
            } else {
                this.animatedFileBuilder_.setMessage(value);
            }

            return this;
        }

        public Sticker.Builder setAnimatedFile(AnimatedSticker.Builder builderForValue) {
            if (this.animatedFileBuilder_ == null) {
                // Builds the given builder at once, so later changes to builderForValue do not
                // affect this field.
                this.animatedFile_ = builderForValue.build();
                this.onChanged();
            } else {
                this.animatedFileBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        public Sticker.Builder mergeAnimatedFile(AnimatedSticker value) {
            // If a value is already present, the two are combined through an AnimatedSticker
            // builder. Otherwise the incoming message is adopted as it is.
            if (this.animatedFileBuilder_ == null) {
                if (this.animatedFile_ != null) {
                    this.animatedFile_ = AnimatedSticker.newBuilder(this.animatedFile_).mergeFrom(value).buildPartial();
                } else {
                    this.animatedFile_ = value;
                }

                this.onChanged();
            } else {
                this.animatedFileBuilder_.mergeFrom(value);
            }

            return this;
        }

        public Sticker.Builder clearAnimatedFile() {
            // Afterwards hasAnimatedFile is false and field 13 is omitted from the built message.
            if (this.animatedFileBuilder_ == null) {
                this.animatedFile_ = null;
                this.onChanged();
            } else {
                this.animatedFile_ = null;
                this.animatedFileBuilder_ = null;
            }

            return this;
        }

        public AnimatedSticker.Builder getAnimatedFileBuilder() {
            // Creates the field builder on demand. From then on the nested message counts as
            // present and its edits flow back to this builder.
            this.onChanged();
            return (AnimatedSticker.Builder) this.getAnimatedFileFieldBuilder().getBuilder();
        }

        public AnimatedStickerOrBuilder getAnimatedFileOrBuilder() {
            // Prefers the live field builder's view, so pending nested edits are visible without
            // building.
            if (this.animatedFileBuilder_ != null) {
                return (AnimatedStickerOrBuilder) this.animatedFileBuilder_.getMessageOrBuilder();
            } else {
                return this.animatedFile_ == null ? AnimatedSticker.getDefaultInstance() : this.animatedFile_;
            }
        }

        private SingleFieldBuilderV3<AnimatedSticker, AnimatedSticker.Builder, AnimatedStickerOrBuilder> getAnimatedFileFieldBuilder() {
            // Seeds the new field builder with the current message, or the default if none is set.
            // animatedFile_ is then nulled so that the field builder is the only holder of the
            // value.
            if (this.animatedFileBuilder_ == null) {
                this.animatedFileBuilder_ = new SingleFieldBuilderV3<>(this.getAnimatedFile(), this.getParentForChildren(), this.isClean());
                this.animatedFile_ = null;
            }

            return this.animatedFileBuilder_;
        }

        public final Sticker.Builder setUnknownFields(UnknownFieldSet unknownFields) {
            // Replaces the unknown fields using the proto3 variant of the superclass call.
            return (Sticker.Builder) super.setUnknownFieldsProto3(unknownFields);
        }

        public final Sticker.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            // Adds the given fields to the unknown fields already held. Builder.mergeFrom(Sticker)
            // uses it.
            return (Sticker.Builder) super.mergeUnknownFields(unknownFields);
        }
    }

}
