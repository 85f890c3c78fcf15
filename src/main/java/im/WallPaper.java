/*
 * Holds one wallpaper record as an immutable protocol buffers message with eleven fields: two text
 * identifiers, an update time, five flags, two nested messages and a byte thumbnail. Data comes in
 * either through the private stream-reading constructor, reached by way of PARSER and the static
 * parseFrom methods, or through the nested Builder, whose buildPartial copies its fields into a
 * new instance. On output, writeTo and getSerializedSize skip every field still at its default.
 * The cached size and hash rely on a built message never changing, so edits go through toBuilder
 * and a fresh build.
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
 * Implements WallPaperOrBuilder, so code that only reads fields can take either this message or
 * its Builder.
 */
public final class WallPaper extends GeneratedMessageV3 implements WallPaperOrBuilder {
    private static final long serialVersionUID = 0L;
    public static final int WALLPAPER_ID_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a ByteString of the same UTF-8 text. The getters swap in whichever
     * form was last asked for, and volatile lets other threads reading the same message see the
     * swapped reference.
     */
    private volatile Object wallpaperId_;
    public static final int LAST_UPDATED_FIELD_NUMBER = 2;
    /**
     * Written as a signed varint (int64), so a negative value takes ten bytes on the wire.
     */
    private long lastUpdated_;
    public static final int DELETED_FIELD_NUMBER = 3;
    private boolean deleted_;
    public static final int PHOTO_SET_FIELD_NUMBER = 4;
    /**
     * Null means absent. The getters return PhotoSet's default instance instead, and only
     * hasPhotoSet tells the two cases apart.
     */
    private PhotoSet photoSet_;
    public static final int OWN_FIELD_NUMBER = 5;
    private boolean own_;
    public static final int PRESET_FIELD_NUMBER = 6;
    private boolean preset_;
    public static final int PATTERN_FIELD_NUMBER = 7;
    private boolean pattern_;
    public static final int DARK_FIELD_NUMBER = 8;
    private boolean dark_;
    public static final int SETTING_FIELD_NUMBER = 9;
    /**
     * Null means absent, in the same way as photoSet_.
     */
    private WallPaperSetting setting_;
    public static final int THUMBNAIL_FIELD_NUMBER = 10;
    /**
     * Raw bytes that are never decoded as text. ByteString.EMPTY marks the field as unset, so
     * writeTo skips it.
     */
    private ByteString thumbnail_;
    public static final int CLIENT_WALLPAPER_ID_FIELD_NUMBER = 11;
    /**
     * Uses the same String-or-ByteString caching as wallpaperId_.
     */
    private volatile Object clientWallpaperId_;
    /**
     * Three-state cache for isInitialized: -1 not yet checked, 1 checked and true, 0 checked and
     * false.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Shared all-default instance. toBuilder and Builder.mergeFrom compare against it by reference
     * to skip work.
     */
    private static final WallPaper DEFAULT_INSTANCE = new WallPaper();
    /**
     * Backs every static parseFrom method. parsePartialFrom builds the message straight from the
     * stream through the private parsing constructor.
     */
    private static final Parser<WallPaper> PARSER = new AbstractParser<WallPaper>() {
        @Override
        public WallPaper parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new WallPaper(input, extensionRegistry);
        }
    };

    /**
     * Called only from Builder.buildPartial, which then assigns each field itself. The superclass
     * constructor takes over the builder's unknown fields.
     */
    private WallPaper(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Sets every field to its proto3 default and leaves both submessages null, so hasPhotoSet and
     * hasSetting start out false. The parsing constructor runs this first, so fields missing from
     * the input keep these values.
     */
    private WallPaper() {
        this.wallpaperId_ = "";
        this.lastUpdated_ = 0L;
        this.deleted_ = false;
        this.own_ = false;
        this.preset_ = false;
        this.pattern_ = false;
        this.dark_ = false;
        this.thumbnail_ = ByteString.EMPTY;
        this.clientWallpaperId_ = "";
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        // Contains the tags the parsing constructor did not recognise. writeTo writes them back
        // out, so they survive a read and write.
        return this.unknownFields;
    }

    /**
     * This is the same descriptor that Builder.getDescriptor and getDescriptorForType return.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return DeviceMessageDescriptors.internal_static_im_WallPaper_descriptor;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        // ensureFieldAccessorsInitialized binds the message and builder classes, so reflective
        // calls such as setField can find the accessors.
        return DeviceMessageDescriptors.internal_static_im_WallPaper_fieldAccessorTable.ensureFieldAccessorsInitialized(WallPaper.class, WallPaper.Builder.class);
    }

    @Override
    public String getWallpaperId() {
        Object ref = this.wallpaperId_;
        if (ref instanceof String) {
            return (String)ref;
        } else {
            ByteString bytes = (ByteString)ref;
            String value = bytes.toStringUtf8();
            this.wallpaperId_ = value;
            return value;
        }
    }

    @Override
    public ByteString getWallpaperIdBytes() {
        Object ref = this.wallpaperId_;
        if (ref instanceof String) {
            ByteString bytes = ByteString.copyFromUtf8((String)ref);
            this.wallpaperId_ = bytes;
            return bytes;
        } else {
            return (ByteString)ref;
        }
    }

    @Override
    public long getLastUpdated() {
        return this.lastUpdated_;
    }

    @Override
    public boolean getDeleted() {
        return this.deleted_;
    }

    @Override
    public boolean hasPhotoSet() {
        return this.photoSet_ != null;
    }

    @Override
    public PhotoSet getPhotoSet() {
        // Never returns null. An absent PhotoSet reads as the all-default instance.
        return this.photoSet_ == null ? PhotoSet.getDefaultInstance() : this.photoSet_;
    }

    @Override
    public PhotoSetOrBuilder getPhotoSetOrBuilder() {
        // The message is immutable, so it serves as its own read-only view.
        return this.getPhotoSet();
    }

    @Override
    public boolean getOwn() {
        return this.own_;
    }

    @Override
    public boolean getPreset() {
        return this.preset_;
    }

    @Override
    public boolean getPattern() {
        return this.pattern_;
    }

    @Override
    public boolean getDark() {
        return this.dark_;
    }

    @Override
    public boolean hasSetting() {
        return this.setting_ != null;
    }

    @Override
    public WallPaperSetting getSetting() {
        return this.setting_ == null ? WallPaperSetting.getDefaultInstance() : this.setting_;
    }

    @Override
    public WallPaperSettingOrBuilder getSettingOrBuilder() {
        return this.getSetting();
    }

    @Override
    public ByteString getThumbnail() {
        return this.thumbnail_;
    }

    @Override
    public String getClientWallpaperId() {
        Object ref = this.clientWallpaperId_;
        if (ref instanceof String) {
            return (String)ref;
        } else {
            ByteString bytes = (ByteString)ref;
            String value = bytes.toStringUtf8();
            this.clientWallpaperId_ = value;
            return value;
        }
    }

    @Override
    public ByteString getClientWallpaperIdBytes() {
        Object ref = this.clientWallpaperId_;
        if (ref instanceof String) {
            ByteString bytes = ByteString.copyFromUtf8((String)ref);
            this.clientWallpaperId_ = bytes;
            return bytes;
        } else {
            return (ByteString)ref;
        }
    }

    @Override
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

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // The emptiness check goes through getWallpaperIdBytes, which leaves the encoded bytes
        // cached, so writeString writes them without encoding the text again.
        if (!this.getWallpaperIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, this.wallpaperId_);
        }

        if (this.lastUpdated_ != 0L) {
            output.writeInt64(2, this.lastUpdated_);
        }

        if (this.deleted_) {
            output.writeBool(3, this.deleted_);
        }

        // A present PhotoSet is written even when all its fields are defaults. It then costs two
        // bytes: a one-byte tag and a zero length.
        if (this.photoSet_ != null) {
            output.writeMessage(4, this.getPhotoSet());
        }

        if (this.own_) {
            output.writeBool(5, this.own_);
        }

        if (this.preset_) {
            output.writeBool(6, this.preset_);
        }

        if (this.pattern_) {
            output.writeBool(7, this.pattern_);
        }

        if (this.dark_) {
            output.writeBool(8, this.dark_);
        }

        if (this.setting_ != null) {
            output.writeMessage(9, this.getSetting());
        }

        // Empty bytes are left out, in the same way as empty text.
        if (!this.thumbnail_.isEmpty()) {
            output.writeBytes(10, this.thumbnail_);
        }

        if (!this.getClientWallpaperIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 11, this.clientWallpaperId_);
        }

        // Unknown fields go after all known fields.
        this.unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        } else {
            size = 0;
            if (!this.getWallpaperIdBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(1, this.wallpaperId_);
            }

            if (this.lastUpdated_ != 0L) {
                size += CodedOutputStream.computeInt64Size(2, this.lastUpdated_);
            }

            if (this.deleted_) {
                size += CodedOutputStream.computeBoolSize(3, this.deleted_);
            }

            if (this.photoSet_ != null) {
                size += CodedOutputStream.computeMessageSize(4, this.getPhotoSet());
            }

            if (this.own_) {
                size += CodedOutputStream.computeBoolSize(5, this.own_);
            }

            if (this.preset_) {
                size += CodedOutputStream.computeBoolSize(6, this.preset_);
            }

            if (this.pattern_) {
                size += CodedOutputStream.computeBoolSize(7, this.pattern_);
            }

            if (this.dark_) {
                size += CodedOutputStream.computeBoolSize(8, this.dark_);
            }

            if (this.setting_ != null) {
                size += CodedOutputStream.computeMessageSize(9, this.getSetting());
            }

            if (!this.thumbnail_.isEmpty()) {
                size += CodedOutputStream.computeBytesSize(10, this.thumbnail_);
            }

            if (!this.getClientWallpaperIdBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(11, this.clientWallpaperId_);
            }

            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof WallPaper)) {
            return super.equals(obj);
        } else {
            final WallPaper other = (WallPaper)obj;
            boolean result = this.getWallpaperId().equals(other.getWallpaperId());
            result = result && this.getLastUpdated() == other.getLastUpdated();
            result = result && this.getDeleted() == other.getDeleted();
            result = result && this.hasPhotoSet() == other.hasPhotoSet();
            if (this.hasPhotoSet()) {
                result = result && this.getPhotoSet().equals(other.getPhotoSet());
            }

            result = result && this.getOwn() == other.getOwn();
            result = result && this.getPreset() == other.getPreset();
            result = result && this.getPattern() == other.getPattern();
            result = result && this.getDark() == other.getDark();
            result = result && this.hasSetting() == other.hasSetting();
            if (this.hasSetting()) {
                result = result && this.getSetting().equals(other.getSetting());
            }

            result = result && this.getThumbnail().equals(other.getThumbnail());
            result = result && this.getClientWallpaperId().equals(other.getClientWallpaperId());
            result = result && this.unknownFields.equals(other.unknownFields);
            return result;
        }
    }

    @Override
    public int hashCode() {
        int hash = this.memoizedHashCode;
        if (hash != 0) {
            return hash;
        } else {
            hash = 779;
            hash = hash * 37 + 1;
            hash = hash * 53 + this.getWallpaperId().hashCode();
            hash = hash * 37 + 2;
            hash = hash * 53 + Internal.hashLong(this.getLastUpdated());
            hash = hash * 37 + 3;
            hash = hash * 53 + Internal.hashBoolean(this.getDeleted());
            if (this.hasPhotoSet()) {
                hash = hash * 37 + 4;
                hash = hash * 53 + this.getPhotoSet().hashCode();
            }

            hash = hash * 37 + 5;
            hash = hash * 53 + Internal.hashBoolean(this.getOwn());
            hash = hash * 37 + 6;
            hash = hash * 53 + Internal.hashBoolean(this.getPreset());
            hash = hash * 37 + 7;
            hash = hash * 53 + Internal.hashBoolean(this.getPattern());
            hash = hash * 37 + 8;
            hash = hash * 53 + Internal.hashBoolean(this.getDark());
            if (this.hasSetting()) {
                hash = hash * 37 + 9;
                hash = hash * 53 + this.getSetting().hashCode();
            }

            hash = hash * 37 + 10;
            hash = hash * 53 + this.getThumbnail().hashCode();
            hash = hash * 37 + 11;
            hash = hash * 53 + this.getClientWallpaperId().hashCode();
            // Unknown fields take part in the hash, as they do in equals.
            hash = hash * 29 + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }
    }

    /**
     * Every byte-based parseFrom overload hands off to PARSER, which throws
     * InvalidProtocolBufferException on malformed input.
     */
    public static WallPaper parseFrom(final ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static WallPaper parseFrom(final ByteBuffer data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static WallPaper parseFrom(final ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static WallPaper parseFrom(final ByteString data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static WallPaper parseFrom(final byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static WallPaper parseFrom(final byte[] data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * parseWithIOException passes stream read failures to the caller as IOException instead of
     * wrapping them.
     */
    public static WallPaper parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static WallPaper parseFrom(final InputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix and then that many bytes, so several messages can sit one after
     * another in one stream.
     */
    public static WallPaper parseDelimitedFrom(final InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static WallPaper parseDelimitedFrom(final InputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static WallPaper parseFrom(final CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static WallPaper parseFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        // Calling toBuilder on the default instance skips the merge and returns an empty Builder.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(final WallPaper prototype) {
        // Copies the prototype by merging it in. Because the merge skips only fields left at their
        // defaults, the result matches the prototype field for field.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // Merging the default instance would change nothing, so that case just returns a fresh
        // Builder.
        return this == DEFAULT_INSTANCE ? new Builder() : (new Builder()).mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(final GeneratedMessageV3.BuilderParent parent) {
        // Returns a Builder tied to a parent builder, for when this message is edited as a nested
        // field of another one, so edits here reach the parent.
        return new Builder(parent);
    }

    public static WallPaper getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<WallPaper> parser() {
        return PARSER;
    }

    @Override
    public Parser<WallPaper> getParserForType() {
        return PARSER;
    }

    @Override
    public WallPaper getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Reads tags until readTag returns 0 at the end of input or parseUnknownFieldProto3 says to
     * stop. Each tag is the field number shifted left three bits plus the wire type: 34 = 4 << 3 |
     * 2 is field 4, length-delimited, and 16 = 2 << 3 | 0 is field 2, varint. If a scalar field
     * appears twice, the last value wins.
     */
    private WallPaper(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        // A null registry is rejected before any byte is read.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        } else {
            UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
            boolean done = false;

            try {
                while(!done) {
                    int tag = input.readTag();
                    switch(tag) {
                        case 0:
                            done = true;
                            break;
                        case 10:
                            // readStringRequireUtf8 throws on invalid UTF-8, so a parsed
                            // identifier always holds well-formed text.
                            this.wallpaperId_ = input.readStringRequireUtf8();
                            break;
                        case 16:
                            this.lastUpdated_ = input.readInt64();
                            break;
                        case 24:
                            this.deleted_ = input.readBool();
                            break;
                        case 34: {
                            PhotoSet.Builder photoSetBuilder = null;
                            // If PhotoSet appeared earlier in the input, the new occurrence is
                            // merged over the old one rather than replacing it. Example: a first
                            // occurrence that sets one field and a second that sets another leave
                            // both fields set.
                            if (this.photoSet_ != null) {
                                photoSetBuilder = this.photoSet_.toBuilder();
                            }

                            this.photoSet_ = input.readMessage(PhotoSet.parser(), extensionRegistry);
                            if (photoSetBuilder != null) {
                                photoSetBuilder.mergeFrom(this.photoSet_);
                                this.photoSet_ = photoSetBuilder.buildPartial();
                            }
                            break;
                        }
                        case 40:
                            this.own_ = input.readBool();
                            break;
                        case 48:
                            this.preset_ = input.readBool();
                            break;
                        case 56:
                            this.pattern_ = input.readBool();
                            break;
                        case 64:
                            this.dark_ = input.readBool();
                            break;
                        case 74: {
                            WallPaperSetting.Builder settingBuilder = null;
                            // The same merge-on-repeat rule applies as for PhotoSet.
                            if (this.setting_ != null) {
                                settingBuilder = this.setting_.toBuilder();
                            }

                            this.setting_ = input.readMessage(WallPaperSetting.parser(), extensionRegistry);
                            if (settingBuilder != null) {
                                settingBuilder.mergeFrom(this.setting_);
                                this.setting_ = settingBuilder.buildPartial();
                            }
                            break;
                        }
                        case 82:
                            // Bytes are kept exactly as read, with no UTF-8 check, unlike the two
                            // string fields.
                            this.thumbnail_ = input.readBytes();
                            break;
                        case 90:
                            this.clientWallpaperId_ = input.readStringRequireUtf8();
                            break;
                        default:
                            // Unrecognised tags are copied into unknownFieldsBuilder instead of
                            // being dropped. A false return ends the loop.
                            if (!this.parseUnknownFieldProto3(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // The partly filled message travels with the exception, so Builder.mergeFrom can
                // still merge what was read.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                // Other I/O failures are wrapped the same way, so callers see one exception type.
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
                // Runs on failure as well, so the unfinished message attached to the exception has
                // its unknown fields set.
                this.unknownFields = unknownFieldsBuilder.build();
                this.makeExtensionsImmutable();
            }

        }
    }

    /**
     * Mutable counterpart of WallPaper. For each submessage it holds either a plain value
     * (photoSet_, setting_) or, after the matching getXBuilder call, a SingleFieldBuilderV3 that
     * owns the value, and the switch nulls the plain value so only one form is in use. Setters
     * call onChanged so that a parent builder learns of the edit.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements WallPaperOrBuilder {
        /**
         * Same String-or-ByteString form as in the message. buildPartial passes on whichever form
         * is held.
         */
        private Object wallpaperId_;
        private long lastUpdated_;
        private boolean deleted_;
        private PhotoSet photoSet_;
        /**
         * Null until getPhotoSetFieldBuilder creates it. While it is non-null it holds the current
         * PhotoSet and photoSet_ stays null.
         */
        private SingleFieldBuilderV3<PhotoSet, PhotoSet.Builder, PhotoSetOrBuilder> photoSetBuilder_;
        private boolean own_;
        private boolean preset_;
        private boolean pattern_;
        private boolean dark_;
        private WallPaperSetting setting_;
        /**
         * Follows the same rule as photoSetBuilder_, but for setting_.
         */
        private SingleFieldBuilderV3<WallPaperSetting, WallPaperSetting.Builder, WallPaperSettingOrBuilder> settingBuilder_;
        private ByteString thumbnail_;
        private Object clientWallpaperId_;

        public static final Descriptors.Descriptor getDescriptor() {
            return DeviceMessageDescriptors.internal_static_im_WallPaper_descriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return DeviceMessageDescriptors.internal_static_im_WallPaper_fieldAccessorTable.ensureFieldAccessorsInitialized(WallPaper.class, WallPaper.Builder.class);
        }

        /**
         * Starts from the same defaults as WallPaper's no-argument constructor. The long and
         * boolean fields rely on Java's zero values.
         */
        private Builder() {
            this.wallpaperId_ = "";
            this.photoSet_ = null;
            this.setting_ = null;
            this.thumbnail_ = ByteString.EMPTY;
            this.clientWallpaperId_ = "";
            this.maybeForceBuilderInitialization();
        }

        private Builder(final GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.wallpaperId_ = "";
            this.photoSet_ = null;
            this.setting_ = null;
            this.thumbnail_ = ByteString.EMPTY;
            this.clientWallpaperId_ = "";
            this.maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            boolean alwaysUseFieldBuilders = GeneratedMessageV3.alwaysUseFieldBuilders;
        }

        @Override
        public Builder clear() {
            super.clear();
            this.wallpaperId_ = "";
            this.lastUpdated_ = 0L;
            this.deleted_ = false;
            if (this.photoSetBuilder_ == null) {
                this.photoSet_ = null;
            } else {
                this.photoSet_ = null;
                this.photoSetBuilder_ = null;
            }

            this.own_ = false;
            this.preset_ = false;
            this.pattern_ = false;
            this.dark_ = false;
            if (this.settingBuilder_ == null) {
                this.setting_ = null;
            } else {
                this.setting_ = null;
                this.settingBuilder_ = null;
            }

            this.thumbnail_ = ByteString.EMPTY;
            this.clientWallpaperId_ = "";
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return DeviceMessageDescriptors.internal_static_im_WallPaper_descriptor;
        }

        @Override
        public WallPaper getDefaultInstanceForType() {
            return WallPaper.getDefaultInstance();
        }

        @Override
        public WallPaper build() {
            WallPaper result = this.buildPartial();
            if (!result.isInitialized()) {
                throw AbstractMessage.Builder.newUninitializedMessageException(result);
            } else {
                return result;
            }
        }

        @Override
        public WallPaper buildPartial() {
            WallPaper result = new WallPaper(this);
            result.wallpaperId_ = this.wallpaperId_;
            result.lastUpdated_ = this.lastUpdated_;
            result.deleted_ = this.deleted_;
            if (this.photoSetBuilder_ == null) {
                result.photoSet_ = this.photoSet_;
            } else {
                result.photoSet_ = this.photoSetBuilder_.build();
            }

            result.own_ = this.own_;
            result.preset_ = this.preset_;
            result.pattern_ = this.pattern_;
            result.dark_ = this.dark_;
            if (this.settingBuilder_ == null) {
                result.setting_ = this.setting_;
            } else {
                result.setting_ = this.settingBuilder_.build();
            }

            result.thumbnail_ = this.thumbnail_;
            result.clientWallpaperId_ = this.clientWallpaperId_;
            this.onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            return super.clone();
        }

        @Override
        public Builder setField(final Descriptors.FieldDescriptor field, final Object value) {
            return super.setField(field, value);
        }

        @Override
        public Builder clearField(final Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        @Override
        public Builder clearOneof(final Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @Override
        public Builder setRepeatedField(final Descriptors.FieldDescriptor field, final int index, final Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @Override
        public Builder addRepeatedField(final Descriptors.FieldDescriptor field, final Object value) {
            return super.addRepeatedField(field, value);
        }

        @Override
        public Builder mergeFrom(final com.google.protobuf.Message other) {
            if (other instanceof WallPaper) {
                return this.mergeFrom((WallPaper)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Copies a scalar field only when other holds a non-default value, so defaults in other
         * never overwrite this builder. With lastUpdated 5 here, merging 0 keeps 5 and merging 7
         * gives 7, and a false flag cannot clear a true one. Submessages present in other are
         * merged field by field, and other's unknown fields are added to this builder's.
         */
        public Builder mergeFrom(final WallPaper other) {
            if (other == WallPaper.getDefaultInstance()) {
                return this;
            } else {
                if (!other.getWallpaperId().isEmpty()) {
                    // Copies the stored form, String or ByteString, as is, with no conversion.
                    this.wallpaperId_ = other.wallpaperId_;
                    this.onChanged();
                }

                if (other.getLastUpdated() != 0L) {
                    this.setLastUpdated(other.getLastUpdated());
                }

                if (other.getDeleted()) {
                    this.setDeleted(other.getDeleted());
                }

                if (other.hasPhotoSet()) {
                    this.mergePhotoSet(other.getPhotoSet());
                }

                if (other.getOwn()) {
                    this.setOwn(other.getOwn());
                }

                if (other.getPreset()) {
                    this.setPreset(other.getPreset());
                }

                if (other.getPattern()) {
                    this.setPattern(other.getPattern());
                }

                if (other.getDark()) {
                    this.setDark(other.getDark());
                }

                if (other.hasSetting()) {
                    this.mergeSetting(other.getSetting());
                }

                // The test compares against the ByteString.EMPTY reference itself, not the
                // content.
                if (other.getThumbnail() != ByteString.EMPTY) {
                    this.setThumbnail(other.getThumbnail());
                }

                if (!other.getClientWallpaperId().isEmpty()) {
                    this.clientWallpaperId_ = other.clientWallpaperId_;
                    this.onChanged();
                }

                this.mergeUnknownFields(other.unknownFields);
                this.onChanged();
                return this;
            }
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public Builder mergeFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
            WallPaper parsedMessage = null;

            try {
                parsedMessage = (WallPaper)WallPaper.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (WallPaper)e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    this.mergeFrom(parsedMessage);
                }

            }

            return this;
        }

        @Override
        public String getWallpaperId() {
            Object ref = this.wallpaperId_;
            if (!(ref instanceof String)) {
                ByteString bytes = (ByteString)ref;
                String value = bytes.toStringUtf8();
                this.wallpaperId_ = value;
                return value;
            } else {
                return (String)ref;
            }
        }

        @Override
        public ByteString getWallpaperIdBytes() {
            Object ref = this.wallpaperId_;
            if (ref instanceof String) {
                ByteString bytes = ByteString.copyFromUtf8((String)ref);
                this.wallpaperId_ = bytes;
                return bytes;
            } else {
                return (ByteString)ref;
            }
        }

        /**
         * Null is rejected. An empty string is allowed and acts like clearing, because writeTo
         * leaves out empty text.
         */
        public Builder setWallpaperId(final String value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.wallpaperId_ = value;
                this.onChanged();
                return this;
            }
        }

        public Builder clearWallpaperId() {
            this.wallpaperId_ = WallPaper.getDefaultInstance().getWallpaperId();
            this.onChanged();
            return this;
        }

        /**
         * Unlike setWallpaperId, this checks the bytes for valid UTF-8 and throws if they are not,
         * so getWallpaperId can decode them later.
         */
        public Builder setWallpaperIdBytes(final ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                AbstractMessageLite.checkByteStringIsUtf8(value);
                this.wallpaperId_ = value;
                this.onChanged();
                return this;
            }
        }

        @Override
        public long getLastUpdated() {
            return this.lastUpdated_;
        }

        /**
         * Any value is allowed, including negatives. Zero makes writeTo leave the field out.
         */
        public Builder setLastUpdated(final long value) {
            this.lastUpdated_ = value;
            this.onChanged();
            return this;
        }

        public Builder clearLastUpdated() {
            this.lastUpdated_ = 0L;
            this.onChanged();
            return this;
        }

        @Override
        public boolean getDeleted() {
            return this.deleted_;
        }

        public Builder setDeleted(boolean value) {
            this.deleted_ = value;
            this.onChanged();
            return this;
        }

        public Builder clearDeleted() {
            this.deleted_ = false;
            this.onChanged();
            return this;
        }

        @Override
        public boolean hasPhotoSet() {
            // Returns true if either form is in use. A field builder counts as present even with
            // nothing set on it, so calling getPhotoSetBuilder alone makes the field present.
            return this.photoSetBuilder_ != null || this.photoSet_ != null;
        }

        @Override
        public PhotoSet getPhotoSet() {
            // Never returns null. An absent value reads as the default instance.
            if (this.photoSetBuilder_ == null) {
                return this.photoSet_ == null ? PhotoSet.getDefaultInstance() : this.photoSet_;
            } else {
                return this.photoSetBuilder_.getMessage();
            }
        }

        /**
         * Null is rejected only in plain-value mode. When a field builder is active the value goes
         * to setMessage, and no onChanged call is made here.
         */
        public Builder setPhotoSet(PhotoSet value) {
            if (this.photoSetBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }

                this.photoSet_ = value;
                this.onChanged();
            } else {
                this.photoSetBuilder_.setMessage(value);
            }

            return this;
        }

        /**
         * Builds builderForValue right away, so later edits to it are not seen here.
         */
        public Builder setPhotoSet(PhotoSet.Builder builderForValue) {
            if (this.photoSetBuilder_ == null) {
                this.photoSet_ = builderForValue.build();
                this.onChanged();
            } else {
                this.photoSetBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * If a value already exists, value is merged over a copy of it; otherwise value is taken
         * as given. Example: an existing PhotoSet with one field set, merged with a value that
         * sets another field, ends up with both.
         */
        public Builder mergePhotoSet(PhotoSet value) {
            if (this.photoSetBuilder_ == null) {
                if (this.photoSet_ != null) {
                    this.photoSet_ = PhotoSet.newBuilder(this.photoSet_).mergeFrom(value).buildPartial();
                } else {
                    this.photoSet_ = value;
                }

                this.onChanged();
            } else {
                this.photoSetBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * Leaves no field builder behind, so hasPhotoSet becomes false.
         */
        public Builder clearPhotoSet() {
            if (this.photoSetBuilder_ == null) {
                this.photoSet_ = null;
                this.onChanged();
            } else {
                this.photoSet_ = null;
                this.photoSetBuilder_ = null;
            }

            return this;
        }

        /**
         * Switches this field into builder mode. Edits through the returned builder show up in
         * later getPhotoSet and buildPartial calls.
         */
        public PhotoSet.Builder getPhotoSetBuilder() {
            this.onChanged();
            return (PhotoSet.Builder)this.getPhotoSetFieldBuilder().getBuilder();
        }

        @Override
        public PhotoSetOrBuilder getPhotoSetOrBuilder() {
            // Reads through the field builder's view when one exists, so no message is built just
            // to read a field.
            if (this.photoSetBuilder_ != null) {
                return this.photoSetBuilder_.getMessageOrBuilder();
            } else {
                return this.photoSet_ == null ? PhotoSet.getDefaultInstance() : this.photoSet_;
            }
        }

        /**
         * On the first call this seeds a field builder with the current value, or the default, and
         * nulls photoSet_ so the builder is the only holder. Later calls return the same builder.
         */
        private SingleFieldBuilderV3<PhotoSet, PhotoSet.Builder, PhotoSetOrBuilder> getPhotoSetFieldBuilder() {
            if (this.photoSetBuilder_ == null) {
                this.photoSetBuilder_ = new SingleFieldBuilderV3<>(this.getPhotoSet(), this.getParentForChildren(), this.isClean());
                this.photoSet_ = null;
            }

            return this.photoSetBuilder_;
        }

        @Override
        public boolean getOwn() {
            return this.own_;
        }

        public Builder setOwn(boolean value) {
            this.own_ = value;
            this.onChanged();
            return this;
        }

        public Builder clearOwn() {
            this.own_ = false;
            this.onChanged();
            return this;
        }

        @Override
        public boolean getPreset() {
            return this.preset_;
        }

        public Builder setPreset(boolean value) {
            this.preset_ = value;
            this.onChanged();
            return this;
        }

        public Builder clearPreset() {
            this.preset_ = false;
            this.onChanged();
            return this;
        }

        @Override
        public boolean getPattern() {
            return this.pattern_;
        }

        public Builder setPattern(boolean value) {
            this.pattern_ = value;
            this.onChanged();
            return this;
        }

        public Builder clearPattern() {
            this.pattern_ = false;
            this.onChanged();
            return this;
        }

        @Override
        public boolean getDark() {
            return this.dark_;
        }

        public Builder setDark(boolean value) {
            this.dark_ = value;
            this.onChanged();
            return this;
        }

        public Builder clearDark() {
            this.dark_ = false;
            this.onChanged();
            return this;
        }

        @Override
        public boolean hasSetting() {
            // Uses the same two-form presence rule as hasPhotoSet.
            return this.settingBuilder_ != null || this.setting_ != null;
        }

        @Override
        public WallPaperSetting getSetting() {
            if (this.settingBuilder_ == null) {
                return this.setting_ == null ? WallPaperSetting.getDefaultInstance() : this.setting_;
            } else {
                return this.settingBuilder_.getMessage();
            }
        }

        /**
         * Follows the same plain-value and field-builder split as setPhotoSet, with null rejected
         * only in plain-value mode.
         */
        public Builder setSetting(WallPaperSetting value) {
            if (this.settingBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }

                this.setting_ = value;
                this.onChanged();
            } else {
                this.settingBuilder_.setMessage(value);
            }

            return this;
        }

        public Builder setSetting(WallPaperSetting.Builder builderForValue) {
            if (this.settingBuilder_ == null) {
                this.setting_ = builderForValue.build();
                this.onChanged();
            } else {
                this.settingBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * Merges over an existing WallPaperSetting, or takes value as given when none exists, in
         * the same way as mergePhotoSet.
         */
        public Builder mergeSetting(WallPaperSetting value) {
            if (this.settingBuilder_ == null) {
                if (this.setting_ != null) {
                    this.setting_ = WallPaperSetting.newBuilder(this.setting_).mergeFrom(value).buildPartial();
                } else {
                    this.setting_ = value;
                }

                this.onChanged();
            } else {
                this.settingBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * Discards any field builder, so hasSetting becomes false.
         */
        public Builder clearSetting() {
            if (this.settingBuilder_ == null) {
                this.setting_ = null;
                this.onChanged();
            } else {
                this.setting_ = null;
                this.settingBuilder_ = null;
            }

            return this;
        }

        /**
         * Switches setting into builder mode. Later edits through the returned builder show up in
         * getSetting and buildPartial.
         */
        public WallPaperSetting.Builder getSettingBuilder() {
            this.onChanged();
            return (WallPaperSetting.Builder)this.getSettingFieldBuilder().getBuilder();
        }

        @Override
        public WallPaperSettingOrBuilder getSettingOrBuilder() {
            if (this.settingBuilder_ != null) {
                return this.settingBuilder_.getMessageOrBuilder();
            } else {
                return this.setting_ == null ? WallPaperSetting.getDefaultInstance() : this.setting_;
            }
        }

        /**
         * On the first call this seeds the field builder from getSetting and nulls setting_. Later
         * calls reuse it.
         */
        private SingleFieldBuilderV3<WallPaperSetting, WallPaperSetting.Builder, WallPaperSettingOrBuilder> getSettingFieldBuilder() {
            if (this.settingBuilder_ == null) {
                this.settingBuilder_ = new SingleFieldBuilderV3<>(this.getSetting(), this.getParentForChildren(), this.isClean());
                this.setting_ = null;
            }

            return this.settingBuilder_;
        }

        @Override
        public ByteString getThumbnail() {
            return this.thumbnail_;
        }

        /**
         * Null is rejected. The bytes are not checked for content, since they are not treated as
         * text.
         */
        public Builder setThumbnail(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.thumbnail_ = value;
                this.onChanged();
                return this;
            }
        }

        public Builder clearThumbnail() {
            // Resets to the default instance's thumbnail, which is ByteString.EMPTY.
            this.thumbnail_ = WallPaper.getDefaultInstance().getThumbnail();
            this.onChanged();
            return this;
        }

        @Override
        public String getClientWallpaperId() {
            Object ref = this.clientWallpaperId_;
            if (!(ref instanceof String)) {
                ByteString bytes = (ByteString)ref;
                String value = bytes.toStringUtf8();
                this.clientWallpaperId_ = value;
                return value;
            } else {
                return (String)ref;
            }
        }

        @Override
        public ByteString getClientWallpaperIdBytes() {
            Object ref = this.clientWallpaperId_;
            if (ref instanceof String) {
                ByteString bytes = ByteString.copyFromUtf8((String)ref);
                this.clientWallpaperId_ = bytes;
                return bytes;
            } else {
                return (ByteString)ref;
            }
        }

        /**
         * Follows the same rules as setWallpaperId: null throws, and an empty string leaves the
         * field out of the output.
         */
        public Builder setClientWallpaperId(final String value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.clientWallpaperId_ = value;
                this.onChanged();
                return this;
            }
        }

        public Builder clearClientWallpaperId() {
            this.clientWallpaperId_ = WallPaper.getDefaultInstance().getClientWallpaperId();
            this.onChanged();
            return this;
        }

        /**
         * Checks the bytes for valid UTF-8 and throws if they are not, as setWallpaperIdBytes
         * does.
         */
        public Builder setClientWallpaperIdBytes(final ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                AbstractMessageLite.checkByteStringIsUtf8(value);
                this.clientWallpaperId_ = value;
                this.onChanged();
                return this;
            }
        }

        @Override
        public final Builder setUnknownFields(final UnknownFieldSet unknownFields) {
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
    }
}
