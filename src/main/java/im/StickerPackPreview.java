/*
 * Defines an immutable Protocol Buffers message for a sticker pack preview with seven fields: an
 * int32 pack id, a UTF-8 name, an int32 sticker count, an optional nested Sticker cover, an int64
 * last-updated value, a boolean animated flag and a UTF-8 description. Bytes come in through the
 * static parseFrom overloads or Builder.mergeFrom, both of which reach PARSER and the private
 * stream constructor that reads one tag at a time. Bytes go out through writeTo and
 * getSerializedSize, which skip zero, false, empty and unset fields. Values are assembled in the
 * nested Builder and copied into a new instance by buildPartial, and string fields switch lazily
 * between String and ByteString form.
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
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class StickerPackPreview extends GeneratedMessageV3 implements StickerPackPreviewOrBuilder {
    /**
     * Each field number matches a tag in the parsing constructor as number times 8 plus wire type,
     * so ANIMATED_FIELD_NUMBER 6 with varint wire type 0 is read as tag 48.
     */
    public static final int ANIMATED_FIELD_NUMBER = 6;
    public static final int COVER_FIELD_NUMBER = 4;
    public static final int DESC_FIELD_NUMBER = 7;
    public static final int LAST_UPDATED_FIELD_NUMBER = 5;
    public static final int NAME_FIELD_NUMBER = 2;
    public static final int STICKER_COUNT_FIELD_NUMBER = 3;
    public static final int STICKER_PACK_ID_FIELD_NUMBER = 1;
    /**
     * Shared empty message: getDefaultInstance returns it, toBuilder checks for it to skip a
     * pointless merge, and Builder.mergeFrom returns early when handed it.
     */
    private static final StickerPackPreview DEFAULT_INSTANCE = new StickerPackPreview();
    /**
     * Stateless parser that every static parseFrom and parseDelimitedFrom goes through;
     * parsePartialFrom just runs the private stream constructor.
     */
    private static final Parser<StickerPackPreview> PARSER = new AbstractParser<StickerPackPreview>() {
        @Override
        public StickerPackPreview parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new StickerPackPreview(input, extensionRegistry);
        }
    };
    private static final long serialVersionUID = 0;
    private boolean animated_;
    /**
     * Null means the cover was never set; getCover hides this behind Sticker's default instance,
     * so only hasCover can tell the two apart.
     */
    private Sticker cover_;
    /**
     * Holds either a String or a ByteString; volatile so the representation swapped in by getDesc
     * or getDescBytes is seen by other threads.
     */
    private volatile Object desc_;
    private long lastUpdated_;
    /**
     * Cache for isInitialized: -1 means not yet computed and 1 means true.
     */
    private byte memoizedIsInitialized = -1;
    private volatile Object name_;
    private int stickerCount_;
    private int stickerPackId_;

    /**
     * Used by Builder.buildPartial, which copies every field across after this call; the
     * superclass constructor takes the builder's unknown fields.
     */
    private StickerPackPreview(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Sets the proto3 defaults and leaves cover_ null; the parsing constructor runs this first, so
     * fields missing from the input keep these values.
     */
    private StickerPackPreview() {
        this.stickerPackId_ = 0;
        this.name_ = "";
        this.stickerCount_ = 0;
        this.lastUpdated_ = 0;
        this.animated_ = false;
        this.desc_ = "";
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Reads fields until tag 0 marks the end of input or parseUnknownFieldProto3 reports an
     * end-group tag. A scalar field that appears twice keeps the later value, while a second cover
     * is merged into the first.
     */
    private StickerPackPreview(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        boolean done = false;
        // A null registry skips the loop and reaches the NullPointerException at the end, so
        // callers must pass at least an empty registry.
        if (extensionRegistry != null) {
            // Gathers fields with unrecognised tags so they are written back out unchanged by
            // writeTo.
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            while (!done) {
                try {
                    try {
                        // Each tag is (field number << 3) | wire type
                        int tag = input.readTag();
                        if (tag != 0) {
                            // Tag 8 is 1 << 3 | 0: field 1, varint.
                            if (tag == 8) {
                                this.stickerPackId_ = input.readInt32();
                            } else if (tag == 18) {
                                // Tag 18 is 2 << 3 | 2: field 2, length-delimited;
                                // readStringRequireUtf8 throws on invalid UTF-8 instead of
                                // substituting characters.
                                this.name_ = input.readStringRequireUtf8();
                            } else if (tag == 24) {
                                this.stickerCount_ = input.readInt32();
                            } else if (tag == 34) {
                                // Tag 34 is field 4, length-delimited. If a cover was already
                                // read, its builder is kept so the new occurrence can be merged
                                // over it, following the protobuf rule that repeated singular
                                // message fields merge.
                                Sticker.Builder subBuilder = null;
                                if (this.cover_ != null) {
                                    subBuilder = this.cover_.toBuilder();
                                }
                                // readMessage reads the length prefix and parses exactly that many
                                // bytes with Sticker's parser.
                                this.cover_ = (Sticker) input.readMessage(Sticker.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(this.cover_);
                                    this.cover_ = subBuilder.buildPartial();
                                }
                            } else if (tag == 40) {
                                // Tag 40 is 5 << 3 | 0; int64 travels as a plain varint, so any
                                // negative value takes ten bytes on the wire.
                                this.lastUpdated_ = input.readInt64();
                            } else if (tag == 48) {
                                this.animated_ = input.readBool();
                            } else if (tag == 58) {
                                // Tag 58 is 7 << 3 | 2: field 7, length-delimited.
                                this.desc_ = input.readStringRequireUtf8();
                            } else if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                        } else {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Attaches the partly filled message so Builder.mergeFrom can still merge
                        // what was read before the failure.
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e2) {
                        throw new InvalidProtocolBufferException(e2).setUnfinishedMessage(this);
                    }
                } catch (Throwable th) {
                    // Runs on every failure path before rethrowing, so the unfinished message
                    // attached to the exception carries the unknown fields gathered so far.
                    this.unknownFields = unknownFields.build();
                    makeExtensionsImmutable();
                    throw th;
                }
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
            return;
        }
        throw new NullPointerException();
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return DeviceMessageDescriptors.internal_static_im_StickerPackPreview_descriptor;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        // Binds reflective field access to this class and its Builder; the table is set up on
        // first use and reused afterwards.
        return DeviceMessageDescriptors.internal_static_im_StickerPackPreview_fieldAccessorTable.ensureFieldAccessorsInitialized(StickerPackPreview.class, Builder.class);
    }

    @Override
    public int getStickerPackId() {
        return this.stickerPackId_;
    }

    @Override
    public String getName() {
        // Decodes a ByteString read off the wire into a String once and stores it back in name_,
        // so later calls skip the UTF-8 decode.
        Object ref = this.name_;
        if (ref instanceof String) {
            return (String) ref;
        }
        String s = ((ByteString) ref).toStringUtf8();
        this.name_ = s;
        return s;
    }

    @Override
    public ByteString getNameBytes() {
        // Reverse of getName: encodes once and stores the bytes. writeTo and getSerializedSize
        // call this, so after serialization name_ holds a ByteString.
        Object ref = this.name_;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString b = ByteString.copyFromUtf8((String) ref);
        this.name_ = b;
        return b;
    }

    @Override
    public int getStickerCount() {
        return this.stickerCount_;
    }

    @Override
    public boolean hasCover() {
        return this.cover_ != null;
    }

    @Override
    public Sticker getCover() {
        // Never returns null: an unset cover gives Sticker's default instance.
        Sticker sticker = this.cover_;
        return sticker == null ? Sticker.getDefaultInstance() : sticker;
    }

    @Override
    public StickerOrBuilder getCoverOrBuilder() {
        return getCover();
    }

    @Override
    public long getLastUpdated() {
        return this.lastUpdated_;
    }

    @Override
    public boolean getAnimated() {
        return this.animated_;
    }

    @Override
    public String getDesc() {
        // Same lazy decode and store-back as getName, applied to desc_.
        Object ref = this.desc_;
        if (ref instanceof String) {
            return (String) ref;
        }
        String s = ((ByteString) ref).toStringUtf8();
        this.desc_ = s;
        return s;
    }

    @Override
    public ByteString getDescBytes() {
        // Same lazy encode and store-back as getNameBytes; serialization triggers it.
        Object ref = this.desc_;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString b = ByteString.copyFromUtf8((String) ref);
        this.desc_ = b;
        return b;
    }

    /**
     * No field is required, so the check always ends as true; the byte cache makes later calls
     * return at once.
     */
    @Override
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

    /**
     * Writes fields in ascending field number, leaving out zero numbers, empty strings, false and
     * a null cover, then appends the unknown fields as received. Example: pack id 5 with
     * everything else default writes tag 8 and then varint 5, two bytes in all.
     */
    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        int i = this.stickerPackId_;
        if (i != 0) {
            output.writeInt32(1, i);
        }
        // Tests emptiness on the byte form, which also stores the ByteString that writeString then
        // writes without encoding again.
        if (!getNameBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 2, this.name_);
        }
        int i2 = this.stickerCount_;
        if (i2 != 0) {
            output.writeInt32(3, i2);
        }
        // A set but empty cover is still written as tag 34 with length 0, unlike empty strings.
        if (this.cover_ != null) {
            output.writeMessage(4, getCover());
        }
        long j = this.lastUpdated_;
        if (j != 0) {
            output.writeInt64(5, j);
        }
        boolean z = this.animated_;
        if (z) {
            output.writeBool(6, z);
        }
        if (!getDescBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 7, this.desc_);
        }
        this.unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // The size is cached in memoizedSize, which holds because a built message does not change;
        // -1 means not yet computed.
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        // Mirrors writeTo field by field, so this total equals the number of bytes writeTo
        // produces.
        int size2 = 0;
        int i = this.stickerPackId_;
        if (i != 0) {
            // Example: pack id 300 costs 1 tag byte plus 2 varint bytes, giving 3.
            size2 = 0 + CodedOutputStream.computeInt32Size(1, i);
        }
        if (!getNameBytes().isEmpty()) {
            size2 += GeneratedMessageV3.computeStringSize(2, this.name_);
        }
        int i2 = this.stickerCount_;
        if (i2 != 0) {
            size2 += CodedOutputStream.computeInt32Size(3, i2);
        }
        if (this.cover_ != null) {
            size2 += CodedOutputStream.computeMessageSize(4, getCover());
        }
        long j = this.lastUpdated_;
        if (j != 0) {
            size2 += CodedOutputStream.computeInt64Size(5, j);
        }
        boolean z = this.animated_;
        if (z) {
            size2 += CodedOutputStream.computeBoolSize(6, z);
        }
        if (!getDescBytes().isEmpty()) {
            size2 += GeneratedMessageV3.computeStringSize(7, this.desc_);
        }
        // Unknown fields add their own encoded size, since writeTo appends them too.
        int size3 = size2 + this.unknownFields.getSerializedSize();
        this.memoizedSize = size3;
        return size3;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares values rather than representations, so a name held as ByteString equals the
        // same text held as String.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof StickerPackPreview)) {
            // Any other argument goes to the superclass comparison, which works through field
            // descriptors.
            return super.equals(obj);
        }
        StickerPackPreview other = (StickerPackPreview) obj;
        // Both sides must agree on whether a cover is set before the covers themselves are
        // compared.
        if (!(getStickerPackId() == other.getStickerPackId() && getName().equals(other.getName()) && getStickerCount() == other.getStickerCount() && hasCover() == other.hasCover())) {
            return false;
        }
        // Covers are compared only when set, and unknown fields must match as well.
        if ((!hasCover() || getCover().equals(other.getCover())) && getLastUpdated() == other.getLastUpdated() && getAnimated() == other.getAnimated() && getDesc().equals(other.getDesc()) && this.unknownFields.equals(other.unknownFields)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // 0 means not yet computed, so a message whose hash really is 0 gets recomputed on each
        // call.
        int i = this.memoizedHashCode;
        if (i != 0) {
            return i;
        }
        // Starts at 779 plus the descriptor hash; each field then multiplies by 37, adds its field
        // number, multiplies by 53 and adds its value's hash. Example: field 1 adds (h * 37 + 1) *
        // 53 + id, with int overflow wrapping silently.
        int hash = ((((((((779 + getDescriptor().hashCode()) * 37) + 1) * 53) + getStickerPackId()) * 37) + 2) * 53) + getName().hashCode();
        int hash2 = ((hash * 37) + 3) * 53;
        int hash3 = hash2 + getStickerCount();
        // The cover contributes only when set, which keeps hashCode consistent with equals
        // treating two unset covers as equal.
        if (hasCover()) {
            hash3 = (((hash3 * 37) + 4) * 53) + getCover().hashCode();
        }
        // hashLong and hashBoolean fold the long and boolean into ints; the last step multiplies
        // by 29 and adds the unknown-field hash.
        int hash4 = (((((((((((((hash3 * 37) + 5) * 53) + Internal.hashLong(getLastUpdated())) * 37) + 6) * 53) + Internal.hashBoolean(getAnimated())) * 37) + 7) * 53) + getDesc().hashCode()) * 29) + this.unknownFields.hashCode();
        this.memoizedHashCode = hash4;
        return hash4;
    }

    /**
     * Each whole-input overload parses one message through PARSER and throws
     * InvalidProtocolBufferException on malformed data.
     */
    public static StickerPackPreview parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static StickerPackPreview parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static StickerPackPreview parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static StickerPackPreview parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static StickerPackPreview parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static StickerPackPreview parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Stream overloads go through parseWithIOException, which lets IOExceptions from the stream
     * itself pass through unwrapped.
     */
    public static StickerPackPreview parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static StickerPackPreview parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix and then exactly that many bytes, so several messages can be
     * read in turn from one stream; returns null if the stream is already at its end.
     */
    public static StickerPackPreview parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static StickerPackPreview parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static StickerPackPreview parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static StickerPackPreview parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        // Starts from the default instance, so the new builder holds only default values.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(StickerPackPreview prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // The default instance has nothing to copy, so a bare Builder is returned without a merge.
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        // Builder tied to a parent builder, so its changes are reported upward through onChanged.
        return new Builder(parent);
    }

    /**
     * Mutable counterpart with the same fields. The cover lives in cover_ until getCoverBuilder is
     * called and then in coverBuilder_; getCoverFieldBuilder nulls cover_ when it takes over, so
     * only one of them holds it.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements StickerPackPreviewOrBuilder {
        private boolean animated_;
        private SingleFieldBuilderV3<Sticker, Sticker.Builder, StickerOrBuilder> coverBuilder_;
        private Sticker cover_;
        private Object desc_;
        private long lastUpdated_;
        private Object name_;
        private int stickerCount_;
        private int stickerPackId_;

        public static final Descriptors.Descriptor getDescriptor() {
            return DeviceMessageDescriptors.internal_static_im_StickerPackPreview_descriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return DeviceMessageDescriptors.internal_static_im_StickerPackPreview_fieldAccessorTable.ensureFieldAccessorsInitialized(StickerPackPreview.class, Builder.class);
        }

        private Builder() {
            this.name_ = "";
            this.cover_ = null;
            this.desc_ = "";
            maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.name_ = "";
            this.cover_ = null;
            this.desc_ = "";
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            // The cover field builder is created on demand in getCoverFieldBuilder rather than
            // here.
            boolean unused = StickerPackPreview.alwaysUseFieldBuilders;
        }

        @Override
        public Builder clear() {
            // Besides the fields, super.clear also drops unknown fields.
            super.clear();
            this.stickerPackId_ = 0;
            this.name_ = "";
            this.stickerCount_ = 0;
            if (this.coverBuilder_ == null) {
                this.cover_ = null;
            } else {
                // Dropping coverBuilder_ detaches any Sticker.Builder handed out earlier, so later
                // edits to it no longer reach this builder.
                this.cover_ = null;
                this.coverBuilder_ = null;
            }
            this.lastUpdated_ = 0;
            this.animated_ = false;
            this.desc_ = "";
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return DeviceMessageDescriptors.internal_static_im_StickerPackPreview_descriptor;
        }

        @Override
        public StickerPackPreview getDefaultInstanceForType() {
            return StickerPackPreview.getDefaultInstance();
        }

        @Override
        public StickerPackPreview build() {
            // isInitialized is always true for this type, so the exception branch is not reached
            // and build gives the same result as buildPartial.
            StickerPackPreview result = buildPartial();
            if (result.isInitialized()) {
                return result;
            }
            throw AbstractMessage.Builder.newUninitializedMessageException(result);
        }

        @Override
        public StickerPackPreview buildPartial() {
            // The String or ByteString objects are shared with the new message, which is sound
            // because both types are immutable.
            StickerPackPreview result = new StickerPackPreview(this);
            result.stickerPackId_ = this.stickerPackId_;
            result.name_ = this.name_;
            result.stickerCount_ = this.stickerCount_;
            SingleFieldBuilderV3<Sticker, Sticker.Builder, StickerOrBuilder> singleFieldBuilderV3 = this.coverBuilder_;
            if (singleFieldBuilderV3 == null) {
                result.cover_ = this.cover_;
            } else {
                // A live cover builder is built into a Sticker here, so later edits to that
                // builder leave this result unchanged.
                result.cover_ = singleFieldBuilderV3.build();
            }
            result.lastUpdated_ = this.lastUpdated_;
            result.animated_ = this.animated_;
            result.desc_ = this.desc_;
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            return (Builder) super.clone();
        }

        @Override
        public Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder) super.setField(field, value);
        }

        @Override
        public Builder clearField(Descriptors.FieldDescriptor field) {
            return (Builder) super.clearField(field);
        }

        @Override
        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return (Builder) super.clearOneof(oneof);
        }

        @Override
        public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return (Builder) super.setRepeatedField(field, index, value);
        }

        @Override
        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder) super.addRepeatedField(field, value);
        }

        @Override
        public Builder mergeFrom(Message other) {
            // Same-type messages take the typed path below; any other Message is merged field by
            // field through descriptors.
            if (other instanceof StickerPackPreview) {
                return mergeFrom((StickerPackPreview) other);
            }
            super.mergeFrom(other);
            return this;
        }

        /**
         * Proto3 merge: only non-default fields of other overwrite values here, so a zero id or
         * false animated in other cannot clear a value already set. Example: merging {id 0, count
         * 3} into {id 7, count 1} gives {id 7, count 3}. The cover is merged recursively and
         * unknown fields are appended.
         */
        public Builder mergeFrom(StickerPackPreview other) {
            if (other == StickerPackPreview.getDefaultInstance()) {
                return this;
            }
            if (other.getStickerPackId() != 0) {
                setStickerPackId(other.getStickerPackId());
            }
            if (!other.getName().isEmpty()) {
                // Copies the raw field so whichever form other holds is reused without encoding
                // again.
                this.name_ = other.name_;
                onChanged();
            }
            if (other.getStickerCount() != 0) {
                setStickerCount(other.getStickerCount());
            }
            if (other.hasCover()) {
                mergeCover(other.getCover());
            }
            if (other.getLastUpdated() != 0) {
                setLastUpdated(other.getLastUpdated());
            }
            if (other.getAnimated()) {
                setAnimated(other.getAnimated());
            }
            if (!other.getDesc().isEmpty()) {
                this.desc_ = other.desc_;
                onChanged();
            }
            mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            StickerPackPreview parsedMessage = null;
            StickerPackPreview parsedMessage2;
            try {
                try {
                    parsedMessage2 = (StickerPackPreview) StickerPackPreview.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    // The unfinished message was attached by the parsing constructor before it
                    // threw.
                    parsedMessage = (StickerPackPreview) e.getUnfinishedMessage();
                    // unwrapIOException rethrows the underlying IOException when the failure came
                    // from the stream rather than from bad data.
                    throw e.unwrapIOException();
                }
            } catch (Throwable th) {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
                throw th;
            }
            // Parsed input is merged, not assigned, so fields absent from the input keep this
            // builder's values.
            if (parsedMessage2 != null) {
                mergeFrom(parsedMessage2);
            }
            return this;
        }

        @Override
        public int getStickerPackId() {
            return this.stickerPackId_;
        }

        public Builder setStickerPackId(int value) {
            this.stickerPackId_ = value;
            onChanged();
            return this;
        }

        public Builder clearStickerPackId() {
            this.stickerPackId_ = 0;
            onChanged();
            return this;
        }

        @Override
        public String getName() {
            Object ref = this.name_;
            if (!(ref instanceof String)) {
                String s = ((ByteString) ref).toStringUtf8();
                this.name_ = s;
                return s;
            }
            return (String) ref;
        }

        @Override
        public ByteString getNameBytes() {
            Object ref = this.name_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.name_ = b;
            return b;
        }

        /**
         * Null is rejected; an empty string is accepted and has the same effect on output as
         * clearing, since empty strings are not written.
         */
        public Builder setName(String value) {
            if (value != null) {
                this.name_ = value;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        public Builder clearName() {
            // Resets to the default instance's value, which the private constructor sets.
            this.name_ = StickerPackPreview.getDefaultInstance().getName();
            onChanged();
            return this;
        }

        /**
         * UTF-8 is validated up front, so a later getName decode and a later parse of the written
         * bytes both succeed.
         */
        public Builder setNameBytes(ByteString value) {
            if (value != null) {
                AbstractMessageLite.checkByteStringIsUtf8(value);
                this.name_ = value;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        @Override
        public int getStickerCount() {
            return this.stickerCount_;
        }

        public Builder setStickerCount(int value) {
            this.stickerCount_ = value;
            onChanged();
            return this;
        }

        public Builder clearStickerCount() {
            this.stickerCount_ = 0;
            onChanged();
            return this;
        }

        @Override
        public boolean hasCover() {
            // True whether the cover sits in cover_ or in an active field builder.
            return this.coverBuilder_ != null || this.cover_ != null;
        }

        @Override
        public Sticker getCover() {
            SingleFieldBuilderV3<Sticker, Sticker.Builder, StickerOrBuilder> singleFieldBuilderV3 = this.coverBuilder_;
            if (singleFieldBuilderV3 == null) {
                Sticker sticker = this.cover_;
                return sticker == null ? Sticker.getDefaultInstance() : sticker;
            }
            return singleFieldBuilderV3.getMessage();
        }

        public Builder setCover(Sticker value) {
            SingleFieldBuilderV3<Sticker, Sticker.Builder, StickerOrBuilder> singleFieldBuilderV3 = this.coverBuilder_;
            if (singleFieldBuilderV3 != null) {
                // With an active field builder the value is handed over, and the field builder
                // does its own change notification.
                singleFieldBuilderV3.setMessage(value);
            } else if (value != null) {
                this.cover_ = value;
                onChanged();
            } else {
                throw new NullPointerException();
            }
            return this;
        }

        public Builder setCover(Sticker.Builder builderForValue) {
            SingleFieldBuilderV3<Sticker, Sticker.Builder, StickerOrBuilder> singleFieldBuilderV3 = this.coverBuilder_;
            if (singleFieldBuilderV3 == null) {
                // The sub-builder is built right away, so later edits to builderForValue are not
                // reflected here.
                this.cover_ = builderForValue.build();
                onChanged();
            } else {
                singleFieldBuilderV3.setMessage(builderForValue.build());
            }
            return this;
        }

        /**
         * Merges value field by field into an existing cover; with no cover yet, value is taken as
         * it is.
         */
        public Builder mergeCover(Sticker value) {
            SingleFieldBuilderV3<Sticker, Sticker.Builder, StickerOrBuilder> singleFieldBuilderV3 = this.coverBuilder_;
            if (singleFieldBuilderV3 == null) {
                Sticker sticker = this.cover_;
                if (sticker != null) {
                    // buildPartial keeps the merge from being rejected for an uninitialized nested
                    // state.
                    this.cover_ = Sticker.newBuilder(sticker).mergeFrom(value).buildPartial();
                } else {
                    this.cover_ = value;
                }
                onChanged();
            } else {
                singleFieldBuilderV3.mergeFrom(value);
            }
            return this;
        }

        public Builder clearCover() {
            // In builder mode the field builder is dropped rather than cleared, detaching any
            // Sticker.Builder returned earlier by getCoverBuilder.
            if (this.coverBuilder_ == null) {
                this.cover_ = null;
                onChanged();
            } else {
                this.cover_ = null;
                this.coverBuilder_ = null;
            }
            return this;
        }

        /**
         * Switches the cover into builder mode and returns the nested builder; edits to it show up
         * in this builder's getCover and in the next build.
         */
        public Sticker.Builder getCoverBuilder() {
            onChanged();
            return getCoverFieldBuilder().getBuilder();
        }

        @Override
        public StickerOrBuilder getCoverOrBuilder() {
            // Returns the live view when a field builder exists, which avoids building the nested
            // message.
            SingleFieldBuilderV3<Sticker, Sticker.Builder, StickerOrBuilder> singleFieldBuilderV3 = this.coverBuilder_;
            if (singleFieldBuilderV3 != null) {
                return singleFieldBuilderV3.getMessageOrBuilder();
            }
            Sticker sticker = this.cover_;
            return sticker == null ? Sticker.getDefaultInstance() : sticker;
        }

        private SingleFieldBuilderV3<Sticker, Sticker.Builder, StickerOrBuilder> getCoverFieldBuilder() {
            if (this.coverBuilder_ == null) {
                // Seeds the field builder with the current cover, or Sticker's default when unset,
                // and nulls cover_ so the field builder becomes the only holder.
                this.coverBuilder_ = new SingleFieldBuilderV3<>(getCover(), getParentForChildren(), isClean());
                this.cover_ = null;
            }
            return this.coverBuilder_;
        }

        @Override
        public long getLastUpdated() {
            return this.lastUpdated_;
        }

        public Builder setLastUpdated(long value) {
            this.lastUpdated_ = value;
            onChanged();
            return this;
        }

        public Builder clearLastUpdated() {
            this.lastUpdated_ = 0;
            onChanged();
            return this;
        }

        @Override
        public boolean getAnimated() {
            return this.animated_;
        }

        public Builder setAnimated(boolean value) {
            this.animated_ = value;
            onChanged();
            return this;
        }

        public Builder clearAnimated() {
            this.animated_ = false;
            onChanged();
            return this;
        }

        @Override
        public String getDesc() {
            Object ref = this.desc_;
            if (!(ref instanceof String)) {
                String s = ((ByteString) ref).toStringUtf8();
                this.desc_ = s;
                return s;
            }
            return (String) ref;
        }

        @Override
        public ByteString getDescBytes() {
            Object ref = this.desc_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.desc_ = b;
            return b;
        }

        /**
         * Same null rule as setName: null throws, and an empty string is not written on output.
         */
        public Builder setDesc(String value) {
            if (value != null) {
                this.desc_ = value;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        public Builder clearDesc() {
            // Resets to the default instance's description, as clearName does for the name.
            this.desc_ = StickerPackPreview.getDefaultInstance().getDesc();
            onChanged();
            return this;
        }

        /**
         * Validates UTF-8 before storing, as setNameBytes does.
         */
        public Builder setDescBytes(ByteString value) {
            if (value != null) {
                AbstractMessageLite.checkByteStringIsUtf8(value);
                this.desc_ = value;
                onChanged();
                return this;
            }
            throw new NullPointerException();
        }

        @Override
        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            // Uses the superclass's proto3 variant of setUnknownFields.
            return (Builder) super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            // Appends to the unknown fields already held; Builder.mergeFrom relies on this to
            // carry over the other message's unknown fields.
            return (Builder) super.mergeUnknownFields(unknownFields);
        }
    }

    public static StickerPackPreview getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<StickerPackPreview> parser() {
        return PARSER;
    }

    @Override
    public Parser<StickerPackPreview> getParserForType() {
        return PARSER;
    }

    @Override
    public StickerPackPreview getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }
}
