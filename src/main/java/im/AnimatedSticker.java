/*
 * An immutable protobuf message holding a nested FileInfo, a file type string, and integer width
 * and height, plus a mutable Builder that assembles it. Every static parse method goes through
 * PARSER into the private stream constructor, which reads tags until the input ends. The Builder's
 * set and merge methods fill its own fields, and buildPartial copies them into a new message.
 * writeTo and getSerializedSize emit the fields in field-number order and skip any field at its
 * default. The cached size and hash code rely on a message's field values not changing after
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
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class AnimatedSticker extends GeneratedMessageV3 implements AnimatedStickerOrBuilder {
    /**
     * Field numbers used on the wire. The tags matched in the parsing constructor are each number
     * shifted left by three, plus the wire type: file is (1 << 3) | 2 = 10, and width is (3 << 3)
     * | 0 = 24.
     */
    public static final int FILE_FIELD_NUMBER = 1;
    public static final int FILE_TYPE_FIELD_NUMBER = 2;
    /**
     * Height is field 4 and width is field 3, so width is written and sized before height even
     * though height is declared first here.
     */
    public static final int HEIGHT_FIELD_NUMBER = 4;
    public static final int WIDTH_FIELD_NUMBER = 3;
    private static final long serialVersionUID = 0L;
    /**
     * Shared empty message with every field at its default. toBuilder and Builder.mergeFrom
     * compare against it by reference to skip needless work.
     */
    private static final AnimatedSticker DEFAULT_INSTANCE = new AnimatedSticker();
    /**
     * The single parser behind every static parse method. Each call creates a new message through
     * the stream constructor, which may throw with a partial message attached to the exception.
     */
    private static final Parser<AnimatedSticker> PARSER = new AbstractParser<AnimatedSticker>() {
        public AnimatedSticker parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new AnimatedSticker(input, extensionRegistry);
        }
    };
    /**
     * Holds either a String or a UTF-8 ByteString. The two getters convert between the forms on
     * demand and keep the last one requested; volatile makes a converted value written by one
     * thread visible to others.
     */
    private volatile Object fileType_;
    private int width_;
    private int height_;
    /**
     * Null means the file field is absent. In that case hasFile is false and getFile returns
     * FileInfo's default instance instead of null.
     */
    private FileInfo file_;
    /**
     * Cache for isInitialized: -1 means not yet checked, 0 means false, 1 means true.
     */
    private byte memoizedIsInitialized = -1;

    /**
     * Used only by Builder.buildPartial, which then copies the builder's field values into the new
     * instance.
     */
    private AnimatedSticker(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Sets each scalar to its proto3 default. This also runs first inside the parsing constructor,
     * so fields absent from the input keep these values.
     */
    private AnimatedSticker() {
        this.fileType_ = "";
        this.width_ = 0;
        this.height_ = 0;
    }

    public static AnimatedSticker getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return DeviceMessageDescriptors.internal_static_im_AnimatedSticker_descriptor;
    }

    public static AnimatedSticker.Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Returns a builder seeded with prototype's non-default fields through Builder.mergeFrom.
     */
    public static AnimatedSticker.Builder newBuilder(AnimatedSticker prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Reads a length prefix and then one message of that length, so several messages can be read
     * in sequence from the same stream.
     */
    public static AnimatedSticker parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static AnimatedSticker parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (AnimatedSticker) PARSER.parseFrom(data);
    }

    public static Parser<AnimatedSticker> parser() {
        return PARSER;
    }

    /**
     * Compares file presence and value, then file type, width, height and unknown fields, stopping
     * at the first mismatch. An argument that is not an AnimatedSticker falls back to the
     * superclass comparison.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AnimatedSticker)) {
            return super.equals(obj);
        }
        AnimatedSticker other = (AnimatedSticker) obj;
        boolean result;
        // Presence must match first, so an absent file differs from a file set to an empty
        // FileInfo.
        if (hasFile() != other.hasFile()) {
            result = false;
        } else {
            result = true;
        }
        if (hasFile()) {
            boolean z;
            if (!result || !getFile().equals(other.getFile())) {
                z = false;
            } else {
                z = true;
            }
            result = z;
        }
        if (result) {
            boolean z2;
            if (getFileType().equals(other.getFileType())) {
                z2 = true;
            } else {
                z2 = false;
            }
            result = z2;
        }
        if (result) {
            boolean z3;
            if (getWidth() == other.getWidth()) {
                z3 = true;
            } else {
                z3 = false;
            }
            result = z3;
        }
        if (result) {
            boolean z4;
            if (getHeight() == other.getHeight()) {
                z4 = true;
            } else {
                z4 = false;
            }
            result = z4;
        }
        // Unknown fields count too. Two messages with equal known fields still differ if only one
        // was parsed with extra fields.
        if (!result || !this.unknownFields.equals(other.unknownFields)) {
            return false;
        }
        return true;
    }

    public AnimatedSticker getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Never returns null. An absent file yields FileInfo's default instance, so use hasFile to
     * tell absent from empty.
     */
    public FileInfo getFile() {
        return this.file_ == null ? FileInfo.getDefaultInstance() : this.file_;
    }

    public FileInfoOrBuilder getFileOrBuilder() {
        return getFile();
    }

    /**
     * If the field still holds raw bytes from parsing, decodes them as UTF-8 once and stores the
     * String, so later calls skip decoding.
     */
    public String getFileType() {
        Object ref = this.fileType_;
        if (ref instanceof String) {
            return (String) ref;
        }
        String s = ((ByteString) ref).toStringUtf8();
        this.fileType_ = s;
        return s;
    }

    /**
     * The reverse of getFileType: encodes a String to UTF-8 once and stores the ByteString, the
     * form that sizing and writing read.
     */
    public ByteString getFileTypeBytes() {
        Object ref = this.fileType_;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString b = ByteString.copyFromUtf8((String) ref);
        this.fileType_ = b;
        return b;
    }

    public int getHeight() {
        return this.height_;
    }

    public Parser<AnimatedSticker> getParserForType() {
        return PARSER;
    }

    /**
     * Computes the encoded byte count once and stores it in memoizedSize, where -1 means not yet
     * computed. Each field adds its tag and payload size only when it is not at its default.
     */
    public int getSerializedSize() {
        int i = this.memoizedSize;
        if (i != -1) {
            return i;
        }
        i = 0;
        if (this.file_ != null) {
            // A nested message costs its tag, a length varint, and the FileInfo's own encoded
            // size.
            i = CodedOutputStream.computeMessageSize(1, getFile()) + 0;
        }
        // An empty file type counts as unset and adds nothing, matching the same check in writeTo.
        if (!getFileTypeBytes().isEmpty()) {
            i += GeneratedMessageV3.computeStringSize(2, this.fileType_);
        }
        // Example: width 300 adds one tag byte plus a two-byte varint, 3 bytes in total, while
        // width 0 adds nothing. A negative width takes ten payload bytes because int32 varints are
        // sign-extended.
        if (this.width_ != 0) {
            i += CodedOutputStream.computeInt32Size(3, this.width_);
        }
        if (this.height_ != 0) {
            i += CodedOutputStream.computeInt32Size(4, this.height_);
        }
        // Unknown fields kept from parsing are written back by writeTo, so their size is counted
        // here.
        i += this.unknownFields.getSerializedSize();
        this.memoizedSize = i;
        return i;
    }

    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    public int getWidth() {
        return this.width_;
    }

    public boolean hasFile() {
        return this.file_ != null;
    }

    /**
     * Caches the result in memoizedHashCode, treating 0 as not yet computed. For each field it
     * mixes in the field number times 37 and the value times 53, then the unknown fields times 29;
     * int overflow simply wraps.
     */
    public int hashCode() {
        int i = this.memoizedHashCode;
        if (i != 0) {
            return i;
        }
        int hash = 779 + getDescriptor().hashCode();
        // The file term is mixed in only when the file is present, matching equals, which treats
        // presence as significant.
        if (hasFile()) {
            hash = (((hash * 37) + 1) * 53) + getFile().hashCode();
        }
        hash = ((hash * 37) + 2) * 53;
        // Continues the same pattern for file type, width and the height field number. The height
        // value is added on the next two lines, where hash is briefly reused to hold it.
        int hash2 = (((((((hash + getFileType().hashCode()) * 37) + 3) * 53) + getWidth()) * 37) + 4) * 53;
        hash = getHeight();
        hash = (29 * (hash2 + hash)) + this.unknownFields.hashCode();
        this.memoizedHashCode = hash;
        return hash;
    }

    /**
     * Binds the descriptor's fields to the accessors of this class and Builder on first use, which
     * enables reflective calls such as setField by descriptor.
     */
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return DeviceMessageDescriptors.internal_static_im_AnimatedSticker_fieldAccessorTable.ensureFieldAccessorsInitialized(AnimatedSticker.class, AnimatedSticker.Builder.class);
    }

    /**
     * The first call finds -1, stores 1 and returns true. Nothing in this class stores 0, so the
     * result is always true.
     */
    public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }
        this.memoizedIsInitialized = 1;
        return true;
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Creates a builder attached to a parent builder, for editing this message as a nested field
     * so that changes are reported upward.
     */
    protected AnimatedSticker.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        return new AnimatedSticker.Builder(parent);
    }

    /**
     * The default instance needs no merge, because a fresh builder already holds the same values.
     */
    public AnimatedSticker.Builder toBuilder() {
        return this == DEFAULT_INSTANCE ? new AnimatedSticker.Builder() : new AnimatedSticker.Builder().mergeFrom(this);
    }

    /**
     * Writes the fields in ascending field-number order, each only when it is not at its default,
     * then any unknown fields. The bytes written must total exactly what getSerializedSize
     * reports.
     */
    public void writeTo(CodedOutputStream output) throws IOException {
        if (this.file_ != null) {
            output.writeMessage(1, getFile());
        }
        if (!getFileTypeBytes().isEmpty()) {
            // Passes the stored object. getFileTypeBytes in the check above has already cached it
            // as a ByteString.
            GeneratedMessageV3.writeString(output, 2, this.fileType_);
        }
        if (this.width_ != 0) {
            output.writeInt32(3, this.width_);
        }
        if (this.height_ != 0) {
            output.writeInt32(4, this.height_);
        }
        this.unknownFields.writeTo(output);
    }

    public static AnimatedSticker parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * The overloads that take a registry pass it through the parser to the nested FileInfo read.
     */
    public static AnimatedSticker parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (AnimatedSticker) PARSER.parseFrom(data, extensionRegistry);
    }

    public static AnimatedSticker parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (AnimatedSticker) PARSER.parseFrom(data);
    }

    public static AnimatedSticker parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (AnimatedSticker) PARSER.parseFrom(data, extensionRegistry);
    }

    public static AnimatedSticker parseFrom(CodedInputStream input) throws IOException {
        return (AnimatedSticker) GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static AnimatedSticker parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (AnimatedSticker) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static AnimatedSticker parseFrom(InputStream input) throws IOException {
        return (AnimatedSticker) GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static AnimatedSticker parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (AnimatedSticker) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * The array must hold exactly one message with no length prefix; length-prefixed streams go
     * through parseDelimitedFrom.
     */
    public static AnimatedSticker parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (AnimatedSticker) PARSER.parseFrom(data);
    }

    public static AnimatedSticker parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (AnimatedSticker) PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Reads tags until tag 0 at the end of input, or until parseUnknownFieldProto3 declines a tag.
     * The default constructor runs first, so absent fields keep their defaults.
     */
    private AnimatedSticker(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        // A null registry is rejected before any input is read.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        boolean done = false;
        while (!done) {
            try {
                try {
                    // A tag is the field number shifted left by three, combined with the wire
                    // type; 0 means the input is exhausted.
                    int tag = input.readTag();
                    if (tag == 0) {
                        done = true;
                    } else if (tag == 10) {
                        FileInfo.Builder subBuilder = null;
                        // If field 1 appears more than once, the later occurrence is merged into
                        // the earlier one rather than replacing it, as the protobuf encoding
                        // requires for message fields.
                        if (this.file_ != null) {
                            subBuilder = this.file_.toBuilder();
                        }
                        this.file_ = (FileInfo) input.readMessage(FileInfo.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(this.file_);
                            this.file_ = subBuilder.buildPartial();
                        }
                    } else if (tag == 18) {
                        // Invalid UTF-8 makes this read throw, so a parsed file type is always
                        // valid text.
                        this.fileType_ = input.readStringRequireUtf8();
                    } else if (tag == 24) {
                        // A repeated scalar occurrence simply overwrites the earlier value, so the
                        // last width on the wire wins; height behaves the same way.
                        this.width_ = input.readInt32();
                    } else if (tag == 32) {
                        this.height_ = input.readInt32();
                    } else if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                        done = true;
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Attaches the fields read so far to the exception, so that callers such as
                    // Builder.mergeFrom can still use them.
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e2) {
                    // Rewraps a plain I/O failure as the protobuf exception type, carrying the
                    // same partial message.
                    throw new InvalidProtocolBufferException(e2).setUnfinishedMessage(this);
                }
            } catch (Throwable th) {
                // Installs the unknown fields collected so far even on failure, so the partial
                // message attached to the exception includes them.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
                throw th;
            }
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
    }

    /**
     * The mutable counterpart of the message. The file lives either directly in file_ or, once a
     * nested builder is requested, inside fileBuilder_; the shown methods never leave both set.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<AnimatedSticker.Builder> implements AnimatedStickerOrBuilder {
        private SingleFieldBuilderV3<FileInfo, FileInfo.Builder, FileInfoOrBuilder> fileBuilder_;
        private FileInfo file_;
        private Object fileType_;
        private int height_;
        private int width_;

        /**
         * A top-level builder with no parent. The file is absent, the file type is empty, and
         * width and height start at Java's zero.
         */
        private Builder() {
            this.file_ = null;
            this.fileType_ = "";
            maybeForceBuilderInitialization();
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return DeviceMessageDescriptors.internal_static_im_AnimatedSticker_descriptor;
        }

        /**
         * Lazily moves the current file into a SingleFieldBuilderV3 and nulls file_. Every later
         * file operation then takes the builder path.
         */
        private SingleFieldBuilderV3<FileInfo, FileInfo.Builder, FileInfoOrBuilder> getFileFieldBuilder() {
            if (this.fileBuilder_ == null) {
                this.fileBuilder_ = new SingleFieldBuilderV3<>(getFile(), getParentForChildren(), isClean());
                this.file_ = null;
            }
            return this.fileBuilder_;
        }

        private void maybeForceBuilderInitialization() {
            boolean z = GeneratedMessageV3.alwaysUseFieldBuilders;
        }

        public AnimatedSticker.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return (AnimatedSticker.Builder) super.addRepeatedField(field, value);
        }

        /**
         * Works like buildPartial but throws if the result reports itself uninitialized. The
         * message's isInitialized always returns true, so this never throws.
         */
        public AnimatedSticker build() {
            AnimatedSticker result = buildPartial();
            if (result.isInitialized()) {
                return result;
            }
            throw AbstractMessage.Builder.newUninitializedMessageException(result);
        }

        /**
         * Copies the current values into a new message. fileType_ is shared in whichever form it
         * has, and the file is taken from the nested builder when one exists.
         */
        public AnimatedSticker buildPartial() {
            AnimatedSticker result = new AnimatedSticker(this);
            if (this.fileBuilder_ == null) {
                result.file_ = this.file_;
            } else {
                result.file_ = (FileInfo) this.fileBuilder_.build();
            }
            result.fileType_ = this.fileType_;
            result.width_ = this.width_;
            result.height_ = this.height_;
            onBuilt();
            return result;
        }

        /**
         * Resets every field to its default and drops any nested file builder, so later file calls
         * start on the direct path again.
         */
        public AnimatedSticker.Builder clear() {
            super.clear();
            if (this.fileBuilder_ == null) {
                this.file_ = null;
            } else {
                this.file_ = null;
                this.fileBuilder_ = null;
            }
            this.fileType_ = "";
            this.width_ = 0;
            this.height_ = 0;
            return this;
        }

        /**
         * Makes the file absent again and drops any nested builder, so the next getFile returns
         * FileInfo's default instance.
         */
        public AnimatedSticker.Builder clearFile() {
            if (this.fileBuilder_ == null) {
                this.file_ = null;
                onChanged();
            } else {
                this.file_ = null;
                this.fileBuilder_ = null;
            }
            return this;
        }

        public AnimatedSticker.Builder clearField(Descriptors.FieldDescriptor field) {
            return (AnimatedSticker.Builder) super.clearField(field);
        }

        /**
         * Resets the file type to the default instance's value, the empty string set in its
         * constructor.
         */
        public AnimatedSticker.Builder clearFileType() {
            this.fileType_ = AnimatedSticker.getDefaultInstance().getFileType();
            onChanged();
            return this;
        }

        public AnimatedSticker.Builder clearHeight() {
            this.height_ = 0;
            onChanged();
            return this;
        }

        public AnimatedSticker.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return (AnimatedSticker.Builder) super.clearOneof(oneof);
        }

        public AnimatedSticker.Builder clearWidth() {
            this.width_ = 0;
            onChanged();
            return this;
        }

        public AnimatedSticker.Builder clone() {
            return (AnimatedSticker.Builder) super.clone();
        }

        public AnimatedSticker getDefaultInstanceForType() {
            return AnimatedSticker.getDefaultInstance();
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return DeviceMessageDescriptors.internal_static_im_AnimatedSticker_descriptor;
        }

        /**
         * Returns the file from whichever holder is active, or FileInfo's default instance when
         * neither holds one; it never returns null.
         */
        public FileInfo getFile() {
            if (this.fileBuilder_ == null) {
                FileInfo file = this.file_;
                return file == null ? FileInfo.getDefaultInstance() : file;
            } else {
                return (FileInfo) this.fileBuilder_.getMessage();
            }
        }

        /**
         * Switches to the nested-builder path and returns a mutable FileInfo builder. Calling it
         * makes hasFile true even if nothing is edited.
         */
        public FileInfo.Builder getFileBuilder() {
            onChanged();
            return (FileInfo.Builder) getFileFieldBuilder().getBuilder();
        }

        public FileInfoOrBuilder getFileOrBuilder() {
            SingleFieldBuilderV3<FileInfo, FileInfo.Builder, FileInfoOrBuilder> singleFieldBuilderV3 = this.fileBuilder_;
            if (singleFieldBuilderV3 != null) {
                return (FileInfoOrBuilder) singleFieldBuilderV3.getMessageOrBuilder();
            }
            FileInfo fileInfo = this.file_;
            return fileInfo == null ? FileInfo.getDefaultInstance() : fileInfo;
        }

        public String getFileType() {
            Object ref = this.fileType_;
            if (ref instanceof String) {
                return (String) ref;
            }
            String s = ((ByteString) ref).toStringUtf8();
            this.fileType_ = s;
            return s;
        }

        public ByteString getFileTypeBytes() {
            Object ref = this.fileType_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.fileType_ = b;
            return b;
        }

        public int getHeight() {
            return this.height_;
        }

        public int getWidth() {
            return this.width_;
        }

        /**
         * The file counts as present if either holder is non-null, so a nested builder counts as
         * set even when its FileInfo is empty.
         */
        public boolean hasFile() {
            return (this.fileBuilder_ == null && this.file_ == null) ? false : true;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return DeviceMessageDescriptors.internal_static_im_AnimatedSticker_fieldAccessorTable.ensureFieldAccessorsInitialized(AnimatedSticker.class, AnimatedSticker.Builder.class);
        }

        /**
         * Always true, so no field has to be set before building.
         */
        public final boolean isInitialized() {
            return true;
        }

        /**
         * When a file already exists, the fields set in value are merged into a copy of it;
         * otherwise value is stored as given. Example: an existing file with one field set, merged
         * with a value that sets another, yields a file with both fields set.
         */
        public AnimatedSticker.Builder mergeFile(FileInfo value) {
            SingleFieldBuilderV3<FileInfo, FileInfo.Builder, FileInfoOrBuilder> singleFieldBuilderV3 = this.fileBuilder_;
            FileInfo fileInfo;
            if (singleFieldBuilderV3 == null) {
                fileInfo = this.file_;
                if (fileInfo != null) {
                    this.file_ = FileInfo.newBuilder(fileInfo).mergeFrom(value).buildPartial();
                } else {
                    this.file_ = value;
                }
                onChanged();
            } else {
                singleFieldBuilderV3.mergeFrom(value);
            }
            return this;
        }

        /**
         * Messages of the same type take the field-by-field merge below; any other message goes
         * through the superclass's generic merge.
         */
        public AnimatedSticker.Builder mergeFrom(com.google.protobuf.Message other) {
            if (other instanceof AnimatedSticker) {
                return mergeFrom((AnimatedSticker) other);
            }
            super.mergeFrom(other);
            return this;
        }

        /**
         * Only non-default values in other are applied, and the file is merged recursively.
         * Example: if this builder has width 5 and other has width 0, the width stays 5.
         */
        public AnimatedSticker.Builder mergeFrom(AnimatedSticker other) {
            if (other == AnimatedSticker.getDefaultInstance()) {
                return this;
            }
            if (other.hasFile()) {
                mergeFile(other.getFile());
            }
            if (!other.getFileType().isEmpty()) {
                // Copies the stored object directly. The getFileType call in the check has already
                // left it as a String, so no UTF-8 round trip is needed.
                this.fileType_ = other.fileType_;
                onChanged();
            }
            if (other.getWidth() != 0) {
                setWidth(other.getWidth());
            }
            if (other.getHeight() != 0) {
                setHeight(other.getHeight());
            }
            // Unknown fields from other are combined with this builder's own rather than replacing
            // them.
            mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        /**
         * Parses into a separate message and merges it in only after parsing returns. The error
         * path rethrows the underlying IOException when one caused the failure.
         */
        public AnimatedSticker.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            AnimatedSticker parsedMessage = null;
            AnimatedSticker parsedMessage2;
            try {
                try {
                    parsedMessage2 = (AnimatedSticker) AnimatedSticker.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    // The exception carries the state reached before the error, as set by the
                    // stream constructor's setUnfinishedMessage.
                    parsedMessage = (AnimatedSticker) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                }
            } catch (Throwable th) {
                // keep whatever was parsed before the failure
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
                throw th;
            }
            if (parsedMessage2 != null) {
                mergeFrom(parsedMessage2);
            }
            return this;
        }

        public final AnimatedSticker.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return (AnimatedSticker.Builder) super.mergeUnknownFields(unknownFields);
        }

        public AnimatedSticker.Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return (AnimatedSticker.Builder) super.setField(field, value);
        }

        /**
         * Replaces the file rather than merging it. On the direct path, a null value throws
         * NullPointerException.
         */
        public AnimatedSticker.Builder setFile(FileInfo value) {
            SingleFieldBuilderV3<FileInfo, FileInfo.Builder, FileInfoOrBuilder> singleFieldBuilderV3 = this.fileBuilder_;
            if (singleFieldBuilderV3 == null) {
                if (value != null) {
                    this.file_ = value;
                    onChanged();
                } else {
                    throw new NullPointerException();
                }
            } else {
                singleFieldBuilderV3.setMessage(value);
            }
            return this;
        }

        /**
         * Builds builderForValue immediately, so later edits to that builder do not reach this
         * field.
         */
        public AnimatedSticker.Builder setFile(FileInfo.Builder builderForValue) {
            SingleFieldBuilderV3<FileInfo, FileInfo.Builder, FileInfoOrBuilder> singleFieldBuilderV3 = this.fileBuilder_;
            if (singleFieldBuilderV3 == null) {
                this.file_ = builderForValue.build();
                onChanged();
            } else {
                singleFieldBuilderV3.setMessage(builderForValue.build());
            }
            return this;
        }

        public AnimatedSticker.Builder setFileType(String value) {
            if (value != null) {
                this.fileType_ = value;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        /**
         * Rejects bytes that are not valid UTF-8 before storing them, the same rule the parser
         * enforces on input.
         */
        public AnimatedSticker.Builder setFileTypeBytes(ByteString value) {
            if (value != null) {
                AbstractMessageLite.checkByteStringIsUtf8(value);
                this.fileType_ = value;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        public AnimatedSticker.Builder setHeight(int value) {
            this.height_ = value;
            onChanged();
            return this;
        }

        public AnimatedSticker.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return (AnimatedSticker.Builder) super.setRepeatedField(field, index, value);
        }

        public final AnimatedSticker.Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return (AnimatedSticker.Builder) super.setUnknownFieldsProto3(unknownFields);
        }

        public AnimatedSticker.Builder setWidth(int value) {
            this.width_ = value;
            onChanged();
            return this;
        }

        /**
         * A nested builder owned by a parent. Changes reported through onChanged reach that
         * parent.
         */
        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.file_ = null;
            this.fileType_ = "";
            maybeForceBuilderInitialization();
        }
    }
}
