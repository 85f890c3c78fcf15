/*
 * Defines a protocol buffers message, TopicMetadata, that carries a dialog id string as field 1
 * and an optional nested Categories message as field 2; Categories in turn holds a repeated list
 * of Category entries, each with an id and a name string. Each message type is parsed by a private
 * constructor that its static PARSER calls, writes itself through writeTo and getSerializedSize,
 * and is assembled by a mutable Builder that ends in build or buildPartial. A builder keeps a
 * nested value either in a plain field or, once a child builder is requested, in a protobuf field
 * builder, and from then on reads and writes go through that field builder. Descriptors and
 * accessor tables come from DeviceMessageDescriptors, which reflection-based calls such as
 * setField depend on.
 */
package im;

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
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An instance never changes once constructed; it comes from the Builder, from PARSER, or is the
 * shared DEFAULT_INSTANCE, since every constructor is private.
 */
public final class TopicMetadata extends GeneratedMessageV3 implements TopicMetadataOrBuilder{
    private static final long serialVersionUID = 0L;
    /**
     * Field numbers feed the wire tags as (number << 3) | 2 for length-delimited values, which
     * gives the tags 10 and 18 matched in the parsing constructor.
     */
    public static final int DIALOG_ID_FIELD_NUMBER = 1;
    public static final int CATEGORIES_FIELD_NUMBER = 2;
    /**
     * Holds either a String or a ByteString of the same text; the two getters convert on demand
     * and cache the converted form here, and volatile makes a cached value written by one thread
     * visible to others.
     */
    private volatile Object dialogId_;
    /**
     * Null means the field is absent; hasCategories and writeTo test this, while getCategories
     * substitutes the default instance.
     */
    private Categories categories_;
    /**
     * Caches isInitialized: -1 not yet computed, 1 initialized, 0 not; with no required fields
     * only 1 is ever stored.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Sets the proto3 default of an empty dialog id; used both for DEFAULT_INSTANCE and as the
     * first step of the parsing constructor.
     */
    private TopicMetadata(){
        dialogId_ = "";
    }
    /**
     * Reads tags until readTag returns 0 at the end of the input, or until parseUnknownFieldProto3
     * reports an end-group tag, filling fields as it goes.
     */
    private TopicMetadata(CodedInputStream input,ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        // The registry is required up front, before any byte is consumed.
        if (extensionRegistry == null){
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                int tag = input.readTag();
                switch (tag){
                    case 0:
                        done = true;
                        continue;
                    // Tag 10 is field 1 with wire type 2, (1 << 3) | 2; if the field appears twice
                    // the later value replaces the earlier, and readStringRequireUtf8 throws on
                    // bytes that are not valid UTF-8.
                    case 10:
                        dialogId_ = input.readStringRequireUtf8();
                        continue;
                    // Tag 18 is field 2, (2 << 3) | 2; a second occurrence is merged into the
                    // first rather than replacing it, so entries [A] followed by [B] end up as the
                    // list [A, B].
                    case 18:
                        Categories.Builder subBuilder = null;
                        if (categories_ != null) {
                            subBuilder = categories_.toBuilder();
                        }
                        categories_ = input.readMessage(Categories.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(categories_);
                            categories_ = subBuilder.buildPartial();
                        }
                        continue;
                    // Unknown tags break out of the switch to reach the unknown-field handling
                    // below, while the known cases use continue to skip it.
                    default:
                        break;
                }
                // Unknown fields are kept so that re-serializing the message writes them back; a
                // false return means an end-group tag was read and parsing stops.
                if (!parseUnknownFieldProto3(input,unknownFields,extensionRegistry,tag)){
                    done = true;
                }
            }
        }catch (InvalidProtocolBufferException e) {
            // The partly filled message rides on the exception so callers such as
            // Builder.mergeFrom can keep the fields read before the error.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Other IO errors are wrapped so that the constructor only ever throws
            // InvalidProtocolBufferException.
            throw new InvalidProtocolBufferException(e)
                    .setUnfinishedMessage(this);
        } finally {
            // Runs in finally so that even a message abandoned by an error has its unknown fields
            // set and can be merged by the caller.
            this.unknownFields = unknownFields.build();
            this.makeExtensionsImmutable();
        }

    }
    /**
     * Used by hashCode and by reflective access; the entry must exist in DeviceMessageDescriptors
     * before first use.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return DeviceMessageDescriptors.internal_static_im_TopicMetadata_descriptor;
    }
    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        // Binds the accessor table to this class and its Builder on first use so that the
        // reflective calls, such as setField and getField, can locate the accessors.
        return DeviceMessageDescriptors.internal_static_im_TopicMetadata_fieldAccessorTable.ensureFieldAccessorsInitialized(TopicMetadata.class, TopicMetadata.Builder.class);
    }
    @Override
    public final UnknownFieldSet getUnknownFields() {
        return unknownFields;
    }
    @Override
    public String getDialogId() {
        // When the stored value is a ByteString it is decoded from UTF-8 once and the String is
        // cached, so repeated calls skip decoding.
        Object ref = this.dialogId_;
        if (ref instanceof String) {
            return (String)ref;
        } else {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            this.dialogId_ = s;
            return s;
        }
    }
    @Override
    public ByteString getDialogIdBytes() {
        // Encodes a String to UTF-8 once and caches the bytes; writeTo and getSerializedSize call
        // this, so after serializing, the field holds a ByteString until getDialogId switches it
        // back.
        Object ref = this.dialogId_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String)ref);
            this.dialogId_ = b;
            return b;
        } else {
            return (ByteString)ref;
        }
    }
    @Override
    public boolean hasCategories() {
        // Unlike the dialog id, which has no presence, the nested message records presence: an
        // empty Categories set explicitly still counts as present.
        return categories_ != null;
    }
    @Override
    public Categories getCategories() {
        // Never returns null, so callers can read the nested list without checking hasCategories
        // first.
        return categories_ == null ? Categories.getDefaultInstance() : categories_;
    }
    @Override
    public CategoriesOrBuilder getCategoriesOrBuilder() {
        // A built message has no nested builder, so the message itself serves as the read view.
        return getCategories();
    }
    @Override
    public final boolean isInitialized() {
        // Any value other than 1 or 0 means not yet computed; the check then stores 1, since no
        // field here can make the message uninitialized.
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
        // Proto3 omits an empty string, so a dialog id of "" writes no bytes; writeString accepts
        // the cached field in either its String or ByteString form.
        if (!getDialogIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, this.dialogId_);
        }
        // Written only when present; a present but empty Categories still costs 2 bytes, tag 18
        // plus a zero length.
        if (categories_ != null) {
            output.writeMessage(2, getCategories());
        }
        // Unknown fields follow the known ones, preserving what the parser kept.
        unknownFields.writeTo(output);
    }
    @Override
    public int getSerializedSize() {
        // memoizedSize starts at -1; because the message never changes, the first computed size
        // stays valid. For dialog id "abc" and no categories: 1 tag byte + 1 length byte + 3 bytes
        // = 5.
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        } else {
            size = 0;
            if (!getDialogIdBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(1, this.dialogId_);
            }
            if (categories_ != null) {
                // Counts the tag, the varint length and the nested size; an empty Categories adds
                // 1 + 1 + 0 = 2, so with dialog id "abc" the total is 7.
                size += CodedOutputStream.computeMessageSize(2, getCategories());
            }
            size += unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }
    }
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof TopicMetadata)) {
            // Objects of other types fall back to the superclass comparison instead of returning
            // false at once.
            return super.equals(obj);
        } else {
            boolean result = true;
            TopicMetadata other = (TopicMetadata)obj;
            // Presence of categories is compared before the values, so an absent Categories and a
            // present empty one are unequal even though getCategories returns equal values for
            // both.
            result = result && getDialogId().equals(other.getDialogId());
            result = result && hasCategories() == other.hasCategories();
            if (hasCategories()) {
                result = result && getCategories().equals(other.getCategories());
            }

            // Unknown fields take part, so two messages with the same known fields but different
            // unknown ones differ.
            result = result && unknownFields.equals(other.unknownFields);
            return result;
        }
    }
    @Override
    public int hashCode() {
        // memoizedHashCode 0 means not yet computed; a hash that happens to be 0 is simply
        // recomputed on each call and stays correct.
        if (this.memoizedHashCode != 0) {
            return this.memoizedHashCode;
        } else {
            // Mixes in the descriptor, then each field number and value with multipliers 37 and
            // 53; the dialog id is always mixed, even when empty, and categories only when
            // present, matching equals.
            int hash = 779 + getDescriptor().hashCode();
            hash = 37 * hash + 1;
            hash = 53 * hash + this.getDialogId().hashCode();
            if (hasCategories()) {
                hash = 37 * hash + 2;
                hash = 53 * hash + getCategories().hashCode();
            }

            // Unknown fields enter last with multiplier 29, the same step the other message types
            // use.
            hash = 29 * hash + unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }
    }
    /**
     * Every parseFrom overload delegates to PARSER, which throws InvalidProtocolBufferException on
     * malformed input; the ByteBuffer, ByteString and byte array forms differ only in how the
     * bytes are supplied.
     */
    public static TopicMetadata parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (TopicMetadata)PARSER.parseFrom(data);
    }
    public static TopicMetadata parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (TopicMetadata)PARSER.parseFrom(data, extensionRegistry);
    }
    public static TopicMetadata parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (TopicMetadata)PARSER.parseFrom(data);
    }
    public static TopicMetadata parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (TopicMetadata)PARSER.parseFrom(data, extensionRegistry);
    }
    public static TopicMetadata parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (TopicMetadata)PARSER.parseFrom(data);
    }
    public static TopicMetadata parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (TopicMetadata)PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * The stream forms go through parseWithIOException so a failure of the stream itself surfaces
     * as the original IOException rather than a wrapped one.
     */
    public static TopicMetadata parseFrom(InputStream input) throws IOException {
        return (TopicMetadata)GeneratedMessageV3.parseWithIOException(PARSER, input);
    }
    public static TopicMetadata parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (TopicMetadata)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix first and then exactly that many bytes, so several messages can
     * follow one another in one stream; at end of stream before any prefix it returns null.
     */
    public static TopicMetadata parseDelimitedFrom(InputStream input) throws IOException {
        return (TopicMetadata)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }
    public static TopicMetadata parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (TopicMetadata)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Reads the message up to the end of the given coded stream or its current limit.
     */
    public static TopicMetadata parseFrom(CodedInputStream input) throws IOException {
        return (TopicMetadata)GeneratedMessageV3.parseWithIOException(PARSER, input);
    }
    public static TopicMetadata parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (TopicMetadata)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }
    @Override
    public TopicMetadata.Builder newBuilderForType() {
        return newBuilder();
    }
    /**
     * Starting from DEFAULT_INSTANCE takes the shortcut in toBuilder and yields an empty builder.
     */
    public static TopicMetadata.Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }
    public static TopicMetadata.Builder newBuilder(TopicMetadata prototype) {
        // Copies every non-default field of the prototype into a fresh builder, using the same
        // rules as Builder.mergeFrom.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    public TopicMetadata.Builder toBuilder() {
        // The default instance has nothing to copy, so merging is skipped for it.
        return this == DEFAULT_INSTANCE ? new TopicMetadata.Builder() : (new TopicMetadata.Builder()).mergeFrom(this);
    }
    /**
     * The parent is notified of edits, which lets this builder live inside another builder.
     */
    protected TopicMetadata.Builder newBuilderForType(BuilderParent parent) {
        TopicMetadata.Builder builder = new TopicMetadata.Builder(parent);
        return builder;
    }
    @Override
    public TopicMetadata getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }
    public static Parser<TopicMetadata> parser() {
        return PARSER;
    }
    public Parser<TopicMetadata> getParserForType() {
        return PARSER;
    }
    public static TopicMetadata getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    /**
     * Both statics are set in the static block below; DEFAULT_INSTANCE comes first so it exists
     * before any parse can run.
     */
    private static final TopicMetadata DEFAULT_INSTANCE;
    private static final Parser<TopicMetadata> PARSER;
    static {
        DEFAULT_INSTANCE = new TopicMetadata();
        // The parser only runs the parsing constructor; the public parse methods of AbstractParser
        // add the initialization check on top.
        PARSER = new AbstractParser<TopicMetadata>() {
            @Override
            public TopicMetadata parsePartialFrom(CodedInputStream input,ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new TopicMetadata(input,extensionRegistry);
            }
        };
    }
    /**
     * Mutable counterpart of TopicMetadata; the categories value lives in categories_ until a
     * field builder is requested, after which categories_ stays null and categoriesBuilder_ owns
     * it.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<TopicMetadata.Builder> implements TopicMetadataOrBuilder {
        /**
         * Holds a String or ByteString, cached the same way as in the message.
         */
        private Object dialogId_;
        private Categories categories_;
        /**
         * Created lazily by getCategoriesFieldBuilder; null until a nested builder is requested.
         */
        private SingleFieldBuilderV3<Categories, Categories.Builder, CategoriesOrBuilder> categoriesBuilder_;

        public static final Descriptors.Descriptor getDescriptor() {
            return DeviceMessageDescriptors.internal_static_im_TopicMetadata_descriptor;
        }
        @Override
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return DeviceMessageDescriptors.internal_static_im_TopicMetadata_fieldAccessorTable.ensureFieldAccessorsInitialized(TopicMetadata.class, TopicMetadata.Builder.class);
        }

        private Builder() {
            dialogId_ = "";
            maybeForceBuilderInitialization();
        }
        /**
         * A builder with a parent reports its changes upward so the enclosing builder knows it
         * must rebuild.
         */
        private Builder(BuilderParent parent) {
            super(parent);
            dialogId_ = "";
            maybeForceBuilderInitialization();
        }
        private void maybeForceBuilderInitialization() {
            if (com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders) {
            }
        }
        /**
         * Resets the dialog id and drops both the plain categories value and any field builder, so
         * hasCategories is false afterwards.
         */
        public TopicMetadata.Builder clear() {
            super.clear();
            dialogId_ = "";
            if (categoriesBuilder_ == null) {
                categories_ = null;
            } else {
                categories_ = null;
                categoriesBuilder_ = null;
            }
            return this;
        }
        public Descriptors.Descriptor getDescriptorForType() {
            return DeviceMessageDescriptors.internal_static_im_TopicMetadata_descriptor;
        }
        public TopicMetadata getDefaultInstanceForType() {
            return TopicMetadata.getDefaultInstance();
        }
        /**
         * With no required fields the initialization check always passes, so build returns what
         * buildPartial returns.
         */
        public TopicMetadata build() {
            TopicMetadata result = this.buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            } else {
                return result;
            }
        }
        /**
         * Copies the current values into a new message; the dialog id object is shared, being
         * immutable, and a field builder is asked to build its message.
         */
        public TopicMetadata buildPartial() {
            TopicMetadata result = new TopicMetadata(this);
            result.dialogId_ = dialogId_;
            if (categoriesBuilder_ == null) {
                result.categories_ = categories_;
            } else {
                result.categories_ = (Categories)categoriesBuilder_.build();
            }
            this.onBuilt();
            return result;
        }
        public TopicMetadata.Builder clone() {
            return (TopicMetadata.Builder)super.clone();
        }
        public TopicMetadata.Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return (TopicMetadata.Builder)super.setField(field, value);
        }
        public TopicMetadata.Builder clearField(Descriptors.FieldDescriptor field) {
            return (TopicMetadata.Builder)super.clearField(field);
        }
        public TopicMetadata.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return (TopicMetadata.Builder)super.clearOneof(oneof);
        }
        public TopicMetadata.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return (TopicMetadata.Builder)super.setRepeatedField(field, index, value);
        }
        public TopicMetadata.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return (TopicMetadata.Builder)super.addRepeatedField(field, value);
        }
        /**
         * A message of this type goes to the typed merge; any other message is merged field by
         * field through reflection in the superclass.
         */
        public TopicMetadata.Builder mergeFrom(com.google.protobuf.Message other) {
            if (other instanceof TopicMetadata) {
                return this.mergeFrom((TopicMetadata)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }
        /**
         * Merging the default instance is a no-op; otherwise a non-empty dialog id replaces ours
         * and categories merge recursively. With our dialog id "a", an other of "" keeps "a",
         * while an other of "b" gives "b".
         */
        public TopicMetadata.Builder mergeFrom(TopicMetadata other) {
            if (other == TopicMetadata.getDefaultInstance()) {
                return this;
            } else {
                if (!other.getDialogId().isEmpty()) {
                    // Copies the raw stored object, String or ByteString, which avoids a
                    // conversion.
                    dialogId_ = other.dialogId_;
                    this.onChanged();
                }
                if (other.hasCategories()) {
                    // Merges rather than replaces, so the categories lists are appended: ours [A]
                    // plus theirs [B] gives [A, B].
                    this.mergeCategories(other.getCategories());
                }

                this.mergeUnknownFields(other.unknownFields);
                this.onChanged();
                return this;
            }
        }
        public final boolean isInitialized() {
            return true;
        }
        /**
         * Parses a whole message and merges it in; on failure the partly read message is still
         * merged in the finally block before the exception leaves, so fields read before the error
         * are kept.
         */
        public TopicMetadata.Builder mergeFrom(CodedInputStream input,ExtensionRegistryLite extensionRegistry) throws IOException {
            TopicMetadata parsedMessage = null;
            try {
                parsedMessage = (TopicMetadata)PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (TopicMetadata)e.getUnfinishedMessage();
                // unwrapIOException rethrows the underlying IOException when that was the cause,
                // otherwise the protocol exception itself.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    this.mergeFrom(parsedMessage);
                }
            }
            return this;
        }
        public TopicMetadata.Builder clearDialogId() {
            // Resets to the default instance's value, the empty string, which writeTo omits.
            dialogId_ = TopicMetadata.getDefaultInstance().getDialogId();
            this.onChanged();
            return this;
        }
        /**
         * Null is rejected with NullPointerException; any String is accepted and encoded to UTF-8
         * only when needed.
         */
        public TopicMetadata.Builder setDialogId(String value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                dialogId_ = value;
                this.onChanged();
                return this;
            }
        }
        public TopicMetadata.Builder setDialogIdBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                // checkByteStringIsUtf8 throws IllegalArgumentException for bytes that are not
                // valid UTF-8, the same rule the parser applies to this field.
                checkByteStringIsUtf8(value);
                dialogId_ = value;
                this.onChanged();
                return this;
            }
        }
        @Override
        public String getDialogId() {
            // Same decode-and-cache scheme as the message getter, working on the builder's own
            // field.
            Object ref = this.dialogId_;
            if (ref instanceof String) {
                return (String)ref;
            } else {
                ByteString bs = (ByteString)ref;
                String s = bs.toStringUtf8();
                this.dialogId_ = s;
                return s;
            }
        }
        @Override
        public ByteString getDialogIdBytes() {
            Object ref = this.dialogId_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String)ref);
                this.dialogId_ = b;
                return b;
            } else {
                return (ByteString)ref;
            }
        }
        @Override
        public boolean hasCategories() {
            // Present if either holder has a value; requesting a nested builder through
            // getCategoriesBuilder makes the field present even if nothing is then set.
            return categoriesBuilder_ != null || categories_ != null;
        }
        @Override
        public Categories getCategories() {
            // Reads from whichever holder is active; the field builder returns its current
            // message.
            if (categoriesBuilder_ == null) {
                return categories_ == null ? Categories.getDefaultInstance() : categories_;
            } else {
                return (Categories)categoriesBuilder_.getMessage();
            }
        }
        /**
         * Replaces any existing value, not merges; on the plain path a null value throws before
         * anything changes.
         */
        public TopicMetadata.Builder setCategories(Categories value) {
            if (categoriesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }

                categories_ = value;
                this.onChanged();
            } else {
                categoriesBuilder_.setMessage(value);
            }
            return this;
        }
        /**
         * build() is called on the given builder at once, so later edits to that builder do not
         * reach this one.
         */
        public TopicMetadata.Builder setCategories(Categories.Builder builderForValue) {
            if (categoriesBuilder_ == null) {
                categories_ = builderForValue.build();
                this.onChanged();
            } else {
                categoriesBuilder_.setMessage(builderForValue.build());
            }
            return this;
        }
        /**
         * With an existing plain value the two are merged through a Categories builder, appending
         * lists: existing [A] with value [B] becomes [A, B]; with none, the value is stored as is.
         */
        public TopicMetadata.Builder mergeCategories(Categories value) {
            if (categoriesBuilder_ == null) {
                if (categories_ != null) {
                    categories_ = Categories.newBuilder(categories_).mergeFrom(value).buildPartial();
                } else {
                    categories_ = value;
                }
                this.onChanged();
            } else {
                categoriesBuilder_.mergeFrom(value);
            }
            return this;
        }
        /**
         * Makes the field absent again; on the field builder path the builder is dropped so the
         * next request starts fresh.
         */
        public TopicMetadata.Builder clearCategories() {
            if (categoriesBuilder_ == null) {
                categories_ = null;
                this.onChanged();
            } else {
                categories_ = null;
                categoriesBuilder_ = null;
            }
            return this;
        }
        /**
         * Switches to the field builder; edits made through the returned builder show up in this
         * builder and in its next build.
         */
        public Categories.Builder getCategoriesBuilder() {
            this.onChanged();
            return (Categories.Builder)getCategoriesFieldBuilder().getBuilder();
        }
        @Override
        public CategoriesOrBuilder getCategoriesOrBuilder() {
            // Returns the live builder view without building a message.
            if (categoriesBuilder_ != null) {
                return (CategoriesOrBuilder)categoriesBuilder_.getMessageOrBuilder();
            } else {
                return categories_ == null ? Categories.getDefaultInstance() : categories_;
            }
        }
        /**
         * Seeds the field builder with the current value, this builder's parent hook and its clean
         * state, then nulls categories_ so there is only one holder of the value.
         */
        private SingleFieldBuilderV3<Categories, Categories.Builder, CategoriesOrBuilder> getCategoriesFieldBuilder() {
            if (categoriesBuilder_ == null) {
                categoriesBuilder_ = new SingleFieldBuilderV3<>(this.getCategories(), this.getParentForChildren(), this.isClean());
                categories_ = null;
            }
            return categoriesBuilder_;
        }
        public final TopicMetadata.Builder setUnknownFields( final UnknownFieldSet unknownFields) {
            // Uses the proto3 setter of the superclass to replace the unknown fields wholesale.
            return (TopicMetadata.Builder)super.setUnknownFieldsProto3(unknownFields);
        }
        public final TopicMetadata.Builder mergeUnknownFields( final UnknownFieldSet unknownFields) {
            // Adds the given unknown fields to those already held rather than replacing them.
            return (TopicMetadata.Builder)super.mergeUnknownFields(unknownFields);
        }
    }
    /**
     * Wraps the repeated list of Category entries as field 1; an empty list is the default and
     * writes nothing.
     */
    public static final class Categories extends GeneratedMessageV3 implements CategoriesOrBuilder {
        private static final long serialVersionUID = 0L;
        public static final int CATEGORIES_FIELD_NUMBER = 1;
        /**
         * In a built message this is either the shared empty list or an unmodifiable list, so the
         * getters can hand it out directly.
         */
        private List<Category> categories_;
        private byte memoizedIsInitialized = -1;
        /**
         * Used by buildPartial, which assigns the list after construction.
         */
        private Categories(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }
        private Categories(){
            categories_ = Collections.emptyList();
        }
        private Categories(CodedInputStream input,ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null){
                throw new NullPointerException();
            }
            // Bit 0 records that a fresh ArrayList has replaced the shared empty list, so the
            // replacement happens once however many entries follow.
            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // Each tag 10 appends one Category in wire order; three such records give
                        // a three-element list.
                        case 10:
                            if ((mutable_bitField0_ & 1) != 1) {
                                categories_ = new ArrayList<Category>();
                                mutable_bitField0_ |= 1;
                            }
                            categories_.add(input.readMessage(Category.parser(), extensionRegistry));
                            break;
                        default:
                            if (!parseUnknownFieldProto3(input,unknownFields,extensionRegistry,tag)){
                                done = true;
                            }
                    }
                }
            }catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e)
                        .setUnfinishedMessage(this);
            } finally {
                // The list is sealed only if it was created; otherwise it is still the immutable
                // empty list. This runs in finally so a partly parsed message is sealed too.
                if ((mutable_bitField0_ & 1) == 1){
                    categories_ = Collections.unmodifiableList(categories_);
                }
                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }
        }
        public static final Descriptors.Descriptor getDescriptor() {
            return DeviceMessageDescriptors.internal_static_im_TopicMetadata_Categories_descriptor;
        }
        @Override
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return DeviceMessageDescriptors.internal_static_im_TopicMetadata_Categories_fieldAccessorTable.ensureFieldAccessorsInitialized(TopicMetadata.Categories.class, TopicMetadata.Categories.Builder.class);
        }
        @Override
        public final UnknownFieldSet getUnknownFields() {
            return unknownFields;
        }
        @Override
        public List<TopicMetadata.Category> getCategoriesList() {
            // Callers get the sealed list itself; attempts to change it throw
            // UnsupportedOperationException.
            return categories_;
        }
        @Override
        public List<? extends CategoryOrBuilder> getCategoriesOrBuilderList() {
            // Each Category also implements CategoryOrBuilder, so the same list serves as the
            // read-only view.
            return categories_;
        }
        @Override
        public int getCategoriesCount() {
            return categories_.size();
        }
        @Override
        public TopicMetadata.Category getCategories(int index) {
            // An index outside 0 to count - 1 throws IndexOutOfBoundsException from the list.
            return categories_.get(index);
        }
        @Override
        public CategoryOrBuilder getCategoriesOrBuilder(int index) {
            return categories_.get(index);
        }
        @Override
        public final boolean isInitialized() {
            // Never stores 0, because neither this message nor Category has required fields.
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
            // Each element is written as its own tag 10 record, in list order; an empty list
            // writes nothing.
            for (int i = 0; i < categories_.size(); i++) {
                output.writeMessage(1, this.categories_.get(i));
            }
            unknownFields.writeTo(output);
        }
        @Override
        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                // Sums one record per element: two entries of sizes 3 and 5 give (1 + 1 + 3) + (1
                // + 1 + 5) = 12, plus unknown fields.
                for (int i = 0; i < categories_.size(); i++) {
                    size += CodedOutputStream.computeMessageSize(1, this.categories_.get(i));
                }
                size += unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof TopicMetadata.Categories)) {
                return super.equals(obj);
            } else {
                boolean result = true;
                TopicMetadata.Categories other = (TopicMetadata.Categories)obj;
                // List equality is element by element and order-sensitive, so [A, B] and [B, A]
                // differ.
                result = result && this.getCategoriesList().equals(other.getCategoriesList());
                result = result && unknownFields.equals(other.unknownFields);
                return result;
            }
        }
        @Override
        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 779 + getDescriptor().hashCode();
                // The field enters the hash only when non-empty, in line with equals treating all
                // empty lists as equal.
                if (this.getCategoriesCount() > 0) {
                    hash = 37 * hash + 1;
                    hash = 53 * hash + this.getCategoriesList().hashCode();
                }
                hash = 29 * hash + unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }
        /**
         * These overloads work like those of TopicMetadata, delegating to this type's PARSER.
         */
        public static TopicMetadata.Categories parseFrom(ByteBuffer data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }
        public static TopicMetadata.Categories parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        public static TopicMetadata.Categories parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }
        public static TopicMetadata.Categories parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        public static TopicMetadata.Categories parseFrom(   byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }
        public static TopicMetadata.Categories parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        /**
         * Stream failures come back as the original IOException through parseWithIOException.
         */
        public static TopicMetadata.Categories parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }
        public static TopicMetadata.Categories parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }
        /**
         * Reads a varint length prefix and then that many bytes; returns null when the stream ends
         * before a prefix.
         */
        public static TopicMetadata.Categories parseDelimitedFrom(InputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input);
        }
        public static TopicMetadata.Categories parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }
        public static TopicMetadata.Categories parseFrom(CodedInputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }
        public static TopicMetadata.Categories parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }
        @Override
        public TopicMetadata.Categories.Builder newBuilderForType() {
            return newBuilder();
        }
        /**
         * An empty builder, because toBuilder on the default instance skips merging.
         */
        public static TopicMetadata.Categories.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }
        public static TopicMetadata.Categories.Builder newBuilder(TopicMetadata.Categories prototype) {
            // Copies the prototype's entries into a fresh builder by appending them to an empty
            // list.
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }
        @Override
        public TopicMetadata.Categories.Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new TopicMetadata.Categories.Builder() :  new TopicMetadata.Categories.Builder().mergeFrom(this);
        }
        @Override
        protected TopicMetadata.Categories.Builder newBuilderForType(
                BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }
        @Override
        public TopicMetadata.Categories getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }
        public static Parser<TopicMetadata.Categories> parser() {
            return PARSER;
        }
        @Override
        public Parser<TopicMetadata.Categories> getParserForType() {
            return PARSER;
        }
        public static TopicMetadata.Categories getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }
        private static final TopicMetadata.Categories DEFAULT_INSTANCE;
        private static final Parser<TopicMetadata.Categories> PARSER;
        static {
            // DEFAULT_INSTANCE is set before PARSER, both inside the static block.
            DEFAULT_INSTANCE = new TopicMetadata.Categories();
            PARSER = new AbstractParser<TopicMetadata.Categories>() {
                @Override
                public TopicMetadata.Categories parsePartialFrom(
                        CodedInputStream input,
                        ExtensionRegistryLite extensionRegistry)
                        throws InvalidProtocolBufferException {
                    return new TopicMetadata.Categories(input, extensionRegistry);
                }
            };
        }
        /**
         * Keeps the list either in categories_ or in categoriesBuilder_; bit 0 of bitField0_ means
         * categories_ is this builder's own ArrayList, and when clear the list may be shared or
         * immutable and must be copied before any write.
         */
        public static final class Builder extends GeneratedMessageV3.Builder<TopicMetadata.Categories.Builder> implements TopicMetadata.CategoriesOrBuilder {
            private int bitField0_;
            private List<TopicMetadata.Category> categories_;
            /**
             * Once created it holds the entries and categories_ stays null, except when mergeFrom
             * drops an empty field builder.
             */
            private RepeatedFieldBuilderV3<TopicMetadata.Category, TopicMetadata.Category.Builder, TopicMetadata.CategoryOrBuilder> categoriesBuilder_;

            public static final Descriptors.Descriptor getDescriptor() {
                return DeviceMessageDescriptors.internal_static_im_TopicMetadata_Categories_descriptor;
            }
            @Override
            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return DeviceMessageDescriptors.internal_static_im_TopicMetadata_Categories_fieldAccessorTable.ensureFieldAccessorsInitialized( TopicMetadata.Categories.class, TopicMetadata.Categories.Builder.class);
            }

            private Builder() {
                categories_ = Collections.emptyList();
                this.maybeForceBuilderInitialization();
            }
            private Builder(BuilderParent parent) {
                super(parent);
                categories_ = Collections.emptyList();
                this.maybeForceBuilderInitialization();
            }
            /**
             * When the library flag alwaysUseFieldBuilders is set, the repeated field builder is
             * created at once instead of on demand.
             */
            private void maybeForceBuilderInitialization() {
                if (com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders) {
                    this.getCategoriesFieldBuilder();
                }
            }
            /**
             * The plain path returns to the shared empty list and clears the ownership bit; the
             * field builder path empties the builder but keeps it.
             */
            public TopicMetadata.Categories.Builder clear() {
                super.clear();
                if (categoriesBuilder_ == null) {
                    categories_ = Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00000001);
                } else {
                    categoriesBuilder_.clear();
                }
                return this;
            }
            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return DeviceMessageDescriptors.internal_static_im_TopicMetadata_Categories_descriptor;
            }
            @Override
            public TopicMetadata.Categories getDefaultInstanceForType() {
                return TopicMetadata.Categories.getDefaultInstance();
            }
            @Override
            public TopicMetadata.Categories build() {
                TopicMetadata.Categories result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }
            @Override
            public TopicMetadata.Categories buildPartial() {
                TopicMetadata.Categories result = new TopicMetadata.Categories(this);
                // An owned list is sealed and the bit cleared, so the next edit copies the list
                // and the built message never sees it: add A, build gives [A], add B leaves the
                // builder at [A, B] and the message at [A].
                int from_bitField0_ = bitField0_;
                if (categoriesBuilder_ == null) {
                    if (((from_bitField0_ & 0x00000001) == 1)) {
                        categories_ = Collections.unmodifiableList(categories_);
                        bitField0_ = (bitField0_ & 0xFFFFFFFE);
                    }
                    result.categories_ = categories_;
                } else {
                    // The field builder supplies an immutable list of built entries.
                    result.categories_ = categoriesBuilder_.build();
                }
                onBuilt();
                return result;
            }
            @Override
            public TopicMetadata.Categories.Builder clone() {
                return (TopicMetadata.Categories.Builder) super.clone();
            }
            @Override
            public TopicMetadata.Categories.Builder setField( Descriptors.FieldDescriptor field, Object value) {
                return (TopicMetadata.Categories.Builder) super.setField(field, value);
            }
            @Override
            public TopicMetadata.Categories.Builder clearField( Descriptors.FieldDescriptor field) {
                return (TopicMetadata.Categories.Builder) super.clearField(field);
            }
            @Override
            public TopicMetadata.Categories.Builder clearOneof( Descriptors.OneofDescriptor oneof) {
                return (TopicMetadata.Categories.Builder) super.clearOneof(oneof);
            }
            @Override
            public TopicMetadata.Categories.Builder setRepeatedField( Descriptors.FieldDescriptor field, int index,  Object value) {
                return (TopicMetadata.Categories.Builder) super.setRepeatedField(field, index,value);
            }

            @Override
            public TopicMetadata.Categories.Builder addRepeatedField( Descriptors.FieldDescriptor field, Object value) {
                return (TopicMetadata.Categories.Builder) super.addRepeatedField(field, value);
            }
            @Override
            public TopicMetadata.Categories.Builder mergeFrom(com.google.protobuf.Message other) {
                if (other instanceof TopicMetadata.Categories) {
                    return this.mergeFrom((TopicMetadata.Categories)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }
            /**
             * Appends the other's entries; merging the default instance changes nothing, and
             * neither does an other with an empty list, apart from unknown fields.
             */
            public TopicMetadata.Categories.Builder mergeFrom(TopicMetadata.Categories other) {
                if (other == TopicMetadata.Categories.getDefaultInstance()) {
                    return this;
                } else {
                    if (this.categoriesBuilder_ == null) {
                        if (!other.categories_.isEmpty()) {
                            // When our list is empty the other's sealed list is shared without
                            // copying and the bit cleared, which defers any copy to the first
                            // edit.
                            if (this.categories_.isEmpty()) {
                                this.categories_ = other.categories_;
                                bitField0_ = (bitField0_ & ~0x00000001);
                            } else {
                                // Our list already has entries, so it is made private first and
                                // the other's appended: [A] merged with [B, C] becomes [A, B, C].
                                this.ensureCategoriesIsMutable();
                                this.categories_.addAll(other.categories_);
                            }
                            this.onChanged();
                        }
                    } else if (!other.categories_.isEmpty()) {
                        // An empty field builder is detached and dropped so the other's list can
                        // be shared as on the plain path; it is recreated only when
                        // alwaysUseFieldBuilders demands it.
                        if (this.categoriesBuilder_.isEmpty()) {
                            this.categoriesBuilder_.dispose();
                            this.categoriesBuilder_ = null;
                            this.categories_ = other.categories_;
                            bitField0_ = (bitField0_ & ~0x00000001);
                            this.categoriesBuilder_ = com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders ? this.getCategoriesFieldBuilder() : null;
                        } else {
                            // A non-empty field builder takes the other's entries at its end.
                            this.categoriesBuilder_.addAllMessages(other.categories_);
                        }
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
            public TopicMetadata.Categories.Builder mergeFrom( CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                TopicMetadata.Categories parsedMessage = null;
                try {
                    parsedMessage = (TopicMetadata.Categories) PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (TopicMetadata.Categories) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            /**
             * Copy on write: a shared or sealed list is copied into a new ArrayList and the bit
             * set, so later edits touch only this builder's copy.
             */
            private void ensureCategoriesIsMutable() {
                if (!((bitField0_ & 0x00000001) == 1)) {
                    this.categories_ = new ArrayList<>(this.categories_);
                    bitField0_ |= 0x00000001;
                }

            }
            @Override
            public List<TopicMetadata.Category> getCategoriesList() {
                // The plain path wraps the list in an unmodifiable view, so callers cannot bypass
                // ensureCategoriesIsMutable.
                return this.categoriesBuilder_ == null ? Collections.unmodifiableList(this.categories_) : this.categoriesBuilder_.getMessageList();
            }
            @Override
            public int getCategoriesCount() {
                return this.categoriesBuilder_ == null ? this.categories_.size() : this.categoriesBuilder_.getCount();
            }
            @Override
            public TopicMetadata.Category getCategories(int index) {
                return this.categoriesBuilder_ == null ? (TopicMetadata.Category) this.categories_.get(index) : (TopicMetadata.Category) this.categoriesBuilder_.getMessage(index);
            }

            /**
             * Replaces the element at an index that must already exist, otherwise
             * IndexOutOfBoundsException; the list is made private before the write.
             */
            public TopicMetadata.Categories.Builder setCategories(int index,  TopicMetadata.Category value) {
                if (this.categoriesBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    this.ensureCategoriesIsMutable();
                    this.categories_.set(index, value);
                    this.onChanged();
                } else {
                    this.categoriesBuilder_.setMessage(index, value);
                }
                return this;
            }
            /**
             * The given builder is built immediately, so later edits to it are not seen here.
             */
            public TopicMetadata.Categories.Builder setCategories( int index,  TopicMetadata.Category.Builder builderForValue) {
                if (this.categoriesBuilder_ == null) {
                    this.ensureCategoriesIsMutable();
                    this.categories_.set(index, builderForValue.build());
                    this.onChanged();
                } else {
                    this.categoriesBuilder_.setMessage(index, builderForValue.build());
                }
                return this;
            }
            /**
             * Appends to the end; a null value throws before the list is touched.
             */
            public TopicMetadata.Categories.Builder addCategories( TopicMetadata.Category value) {
                if (this.categoriesBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    this.ensureCategoriesIsMutable();
                    this.categories_.add(value);
                    this.onChanged();
                } else {
                    this.categoriesBuilder_.addMessage(value);
                }
                return this;
            }
            /**
             * Inserts at an index from 0 to the current count, shifting later entries up by one.
             */
            public TopicMetadata.Categories.Builder addCategories( int index,  TopicMetadata.Category value) {
                if (this.categoriesBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    this.ensureCategoriesIsMutable();
                    this.categories_.add(index, value);
                    this.onChanged();
                } else {
                    this.categoriesBuilder_.addMessage(index, value);
                }
                return this;
            }
            /**
             * Builds the given builder now and appends the result.
             */
            public Builder addCategories( TopicMetadata.Category.Builder builderForValue) {
                if (this.categoriesBuilder_ == null) {
                    this.ensureCategoriesIsMutable();
                    this.categories_.add(builderForValue.build());
                    this.onChanged();
                } else {
                    this.categoriesBuilder_.addMessage(builderForValue.build());
                }
                return this;
            }
            /**
             * Builds the given builder now and inserts the result at the index, shifting later
             * entries up.
             */
            public Builder addCategories( int index, TopicMetadata.Category.Builder builderForValue) {
                if (this.categoriesBuilder_ == null) {
                    this.ensureCategoriesIsMutable();
                    this.categories_.add(index, builderForValue.build());
                    this.onChanged();
                } else {
                    this.categoriesBuilder_.addMessage(index, builderForValue.build());
                }
                return this;
            }
            /**
             * AbstractMessageLite.Builder.addAll appends in iteration order and rejects null
             * elements with a NullPointerException.
             */
            public TopicMetadata.Categories.Builder addAllCategories( Iterable<? extends TopicMetadata.Category> values) {
                if (this.categoriesBuilder_ == null) {
                    this.ensureCategoriesIsMutable();
                    AbstractMessageLite.Builder.addAll(values, this.categories_);
                    this.onChanged();
                } else {
                    this.categoriesBuilder_.addAllMessages(values);
                }
                return this;
            }
            /**
             * The plain path returns to the shared empty list and clears the bit; the field
             * builder path empties the builder.
             */
            public TopicMetadata.Categories.Builder clearCategories() {
                if (this.categoriesBuilder_ == null) {
                    this.categories_ = Collections.emptyList();
                    this.bitField0_ = (this.bitField0_ & ~0x00000001);
                    this.onChanged();
                } else {
                    this.categoriesBuilder_.clear();
                }
                return this;
            }
            /**
             * Removes the entry and shifts later ones down; an index outside 0 to count - 1 throws
             * IndexOutOfBoundsException.
             */
            public TopicMetadata.Categories.Builder removeCategories(  int index) {
                if (this.categoriesBuilder_ == null) {
                    this.ensureCategoriesIsMutable();
                    this.categories_.remove(index);
                    this.onChanged();
                } else {
                    this.categoriesBuilder_.remove(index);
                }
                return this;
            }
            /**
             * Switches to the field builder and returns a builder for one entry, whose edits
             * appear in this builder's next build.
             */
            public TopicMetadata.Category.Builder getCategoriesBuilder( int index) {
                return (TopicMetadata.Category.Builder) this.getCategoriesFieldBuilder().getBuilder(index);
            }
            @Override
            public TopicMetadata.CategoryOrBuilder getCategoriesOrBuilder(int index) {
                // The field builder path gives a live view that reflects pending edits to that
                // entry.
                return this.categoriesBuilder_ == null ? this.categories_.get(index) : (TopicMetadata.CategoryOrBuilder) this.categoriesBuilder_.getMessageOrBuilder(index);
            }
            @Override
            public List<? extends TopicMetadata.CategoryOrBuilder> getCategoriesOrBuilderList() {
                return this.categoriesBuilder_ != null ? this.categoriesBuilder_.getMessageOrBuilderList() : Collections.unmodifiableList(this.categories_);
            }
            /**
             * Appends a default Category and returns its builder, switching to the field builder
             * if needed.
             */
            public TopicMetadata.Category.Builder addCategoriesBuilder() {
                return (TopicMetadata.Category.Builder) this.getCategoriesFieldBuilder().addBuilder(TopicMetadata.Category.getDefaultInstance());
            }
            /**
             * Inserts a default Category at the index, from 0 to count, and returns its builder.
             */
            public TopicMetadata.Category.Builder addCategoriesBuilder( int index) {
                return (TopicMetadata.Category.Builder) this.getCategoriesFieldBuilder().addBuilder( index, TopicMetadata.Category.getDefaultInstance());
            }
            public List<TopicMetadata.Category.Builder> getCategoriesBuilderList() {
                // Switches to the field builder and exposes one nested builder per entry.
                return this.getCategoriesFieldBuilder().getBuilderList();
            }
            private RepeatedFieldBuilderV3<TopicMetadata.Category, TopicMetadata.Category.Builder, TopicMetadata.CategoryOrBuilder> getCategoriesFieldBuilder() {
                if (this.categoriesBuilder_ == null) {
                    // Passes the current list and whether it is owned, so the field builder knows
                    // whether it may change the list in place or must copy it; categories_ is then
                    // nulled to leave one holder.
                    this.categoriesBuilder_ = new RepeatedFieldBuilderV3<>(  this.categories_, ((this.bitField0_ & 0x00000001) == 1),  this.getParentForChildren(), this.isClean());
                    this.categories_ = null;
                }
                return this.categoriesBuilder_;
            }
            @Override
            public final TopicMetadata.Categories.Builder setUnknownFields(final UnknownFieldSet unknownFields) {
                // Replaces the unknown fields with the given set through the proto3 setter.
                return (TopicMetadata.Categories.Builder) super.setUnknownFieldsProto3(unknownFields);
            }
            @Override
            public final TopicMetadata.Categories.Builder mergeUnknownFields( final UnknownFieldSet unknownFields) {
                return (TopicMetadata.Categories.Builder) super.mergeUnknownFields(unknownFields);
            }
        }
    }
    /**
     * Read interface shared by Categories and its Builder, so code can read entries from either
     * without building.
     */
    public interface CategoriesOrBuilder extends com.google.protobuf.MessageOrBuilder {
        List<TopicMetadata.Category> getCategoriesList();
        TopicMetadata.Category getCategories(int index);
        int getCategoriesCount();
        List<? extends TopicMetadata.CategoryOrBuilder>  getCategoriesOrBuilderList();
        TopicMetadata.CategoryOrBuilder getCategoriesOrBuilder( int index);
    }

    /**
     * A single entry with two string fields, id as field 1 and name as field 2; both default to
     * empty and have no presence.
     */
    public static final class Category extends GeneratedMessageV3 implements CategoryOrBuilder {
        private static final long serialVersionUID = 0L;
        public static final int ID_FIELD_NUMBER = 1;
        public static final int NAME_FIELD_NUMBER = 2;
        /**
         * Both string fields hold a String or a ByteString and are converted and cached by their
         * getters, as in TopicMetadata.
         */
        private volatile Object id_;
        private volatile Object name_;
        private byte memoizedIsInitialized = -1;
        private Category(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }
        private Category() {
            id_ = "";
            name_ = "";
        }
        /**
         * Tag 10 sets the id and tag 18 the name; a repeated tag replaces the earlier value, and
         * invalid UTF-8 throws.
         */
        private Category(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null){
                throw new NullPointerException();
            }
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag){
                        case 0:
                            done = true;
                            continue;
                        case 10:
                            id_ = input.readStringRequireUtf8();
                            continue;
                        case 18:
                            name_ = input.readStringRequireUtf8();
                            continue;
                        // Unknown tags drop through to the unknown-field handling; the known cases
                        // skip it with continue.
                        default:
                            break;
                    }
                    if (!parseUnknownFieldProto3(input,unknownFields,extensionRegistry,tag)){
                        done = true;
                    }
                }
            }catch (InvalidProtocolBufferException e) {
                // The partly read entry is attached so a merging builder can keep what was read.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e)
                        .setUnfinishedMessage(this);
            } finally {
                // Set in finally so an entry abandoned by an error still has its unknown fields.
                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }
        }
        public static final Descriptors.Descriptor getDescriptor() {
            return DeviceMessageDescriptors.internal_static_im_TopicMetadata_Category_descriptor;
        }
        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return DeviceMessageDescriptors.internal_static_im_TopicMetadata_Category_fieldAccessorTable.ensureFieldAccessorsInitialized( TopicMetadata.Category.class, TopicMetadata.Category.Builder.class);
        }
        @Override
        public final UnknownFieldSet getUnknownFields() {
            return unknownFields;
        }
        @Override
        public String getId() {
            // Decodes a cached ByteString once and keeps the String for later calls.
            Object ref = id_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                id_ = s;
                return s;
            }
        }
        @Override
        public ByteString getIdBytes() {
            // Encodes and caches the bytes; writeTo and getSerializedSize both call this.
            Object ref = id_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                id_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        @Override
        public String getName() {
            Object ref = name_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                name_ = s;
                return s;
            }
        }
        @Override
        public ByteString getNameBytes() {
            Object ref = name_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                name_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                memoizedIsInitialized = 1;
                return true;
            }
        }
        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            // An empty id writes nothing; otherwise the cached form of the field is written as
            // field 1.
            if (!getIdBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 1, id_);
            }
            if (!getNameBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 2, name_);
            }
            unknownFields.writeTo(output);
        }
        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                // For id "x" and name "ab" the size is (1 + 1 + 1) + (1 + 1 + 2) = 7 bytes.
                if (!getIdBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(1, id_);
                }
                if (!getNameBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(2, name_);
                }
                size += unknownFields.getSerializedSize();
                memoizedSize = size;
                return size;
            }
        }
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof TopicMetadata.Category)) {
                return super.equals(obj);
            } else {
                boolean result = true;
                TopicMetadata.Category other = (TopicMetadata.Category) obj;
                // Strings compare by content, so a String and a ByteString holding the same text
                // compare equal after the getters convert them.
                result = result && getId().equals(other.getId());
                result = result && getName().equals(other.getName());
                result = result && unknownFields.equals(other.unknownFields);
                return result;
            }
        }
        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            } else {
                // Both fields are mixed in even when empty, then unknown fields with multiplier
                // 29, the same step the other message types use inline.
                final int prime = 29;
                int hash = 779 + getDescriptor().hashCode();
                hash = (37 * hash) + ID_FIELD_NUMBER;
                hash = (53 * hash) + getId().hashCode();
                hash = (37 * hash) + NAME_FIELD_NUMBER;
                hash = (53 * hash) + getName().hashCode();
                hash = (prime * hash) + unknownFields.hashCode();
                memoizedHashCode = hash;
                return hash;
            }
        }
        /**
         * These overloads delegate to this type's PARSER, with the same behavior as those of
         * TopicMetadata.
         */
        public static Category parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }
        public static Category parseFrom(ByteBuffer data,ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        public static Category parseFrom(ByteString data)throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }
        public static Category parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        public static Category parseFrom(byte[] data)throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }
        public static Category parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        public static Category parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }
        public static Category parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }
        /**
         * Reads a varint length prefix and then that many bytes, returning null at end of stream.
         */
        public static Category parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }
        public static Category parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }
        public static Category parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }
        public static Category parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }
        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }
        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }
        public static Builder newBuilder(Category prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }
        @Override
        public Builder toBuilder() {
            // Only a non-default entry is merged into the new builder.
            return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
        }
        @Override
        protected Builder newBuilderForType(BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }
        @Override
        public Category getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }
        public static Parser<Category> parser() {
            return PARSER;
        }
        @Override
        public Parser<Category> getParserForType() {
            return PARSER;
        }
        public static Category getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }
        private static final Category DEFAULT_INSTANCE;
        private static final Parser<Category> PARSER;
        static {
            // DEFAULT_INSTANCE, with both strings empty, is created before PARSER.
            DEFAULT_INSTANCE = new Category();
            PARSER = new AbstractParser<Category>() {
                @Override
                public Category parsePartialFrom(CodedInputStream input,  ExtensionRegistryLite extensionRegistry)  throws InvalidProtocolBufferException {
                    return new Category(input, extensionRegistry);
                }
            };
        }
        /**
         * Mutable form of Category; both strings start empty and are copied into a new message by
         * buildPartial.
         */
        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements CategoryOrBuilder {
            private Object id_;
            private Object name_;
            public static final Descriptors.Descriptor getDescriptor() {
                return DeviceMessageDescriptors.internal_static_im_TopicMetadata_Category_descriptor;
            }
            @Override
            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return DeviceMessageDescriptors.internal_static_im_TopicMetadata_Category_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(TopicMetadata.Category.class, TopicMetadata.Category.Builder.class);
            }

            private Builder() {
                id_ = "";
                name_ = "";
                maybeForceBuilderInitialization();
            }
            private Builder(BuilderParent parent) {
                super(parent);
                id_ = "";
                name_ = "";
                maybeForceBuilderInitialization();
            }
            private void maybeForceBuilderInitialization() {
                if (com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders) {
                }
            }
            @Override
            public Builder clear() {
                // Resets both strings to empty, along with the state the superclass keeps.
                super.clear();
                id_ = "";
                name_ = "";
                return this;
            }
            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return DeviceMessageDescriptors.internal_static_im_TopicMetadata_Category_descriptor;
            }
            @Override
            public TopicMetadata.Category getDefaultInstanceForType() {
                return TopicMetadata.Category.getDefaultInstance();
            }
            @Override
            public TopicMetadata.Category build() {
                // Never throws for this type, since no field is required.
                TopicMetadata.Category result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }
            @Override
            public TopicMetadata.Category buildPartial() {
                // The stored String or ByteString objects are shared with the message, which is
                // fine because both types are immutable.
                TopicMetadata.Category result = new TopicMetadata.Category(this);
                result.id_ = id_;
                result.name_ = name_;
                onBuilt();
                return result;
            }
            @Override
            public Builder clone() {
                return (Builder) super.clone();
            }
            @Override
            public Builder setField( Descriptors.FieldDescriptor field,  Object value) {
                return (Builder) super.setField(field, value);
            }
            @Override
            public Builder clearField( Descriptors.FieldDescriptor field) {
                return (Builder) super.clearField(field);
            }
            @Override
            public Builder clearOneof( Descriptors.OneofDescriptor oneof) {
                return (Builder) super.clearOneof(oneof);
            }
            @Override
            public Builder setRepeatedField( Descriptors.FieldDescriptor field,  int index,  Object value) {
                return (Builder) super.setRepeatedField(field, index, value);
            }
            @Override
            public Builder addRepeatedField( Descriptors.FieldDescriptor field,  Object value) {
                return (Builder) super.addRepeatedField(field, value);
            }
            @Override
            public Builder mergeFrom(com.google.protobuf.Message other) {
                if (other instanceof TopicMetadata.Category) {
                    return mergeFrom((TopicMetadata.Category)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }
            /**
             * A non-empty id or name in the other entry replaces ours and an empty one leaves ours
             * alone: ours id "a" with other id "" stays "a".
             */
            public Builder mergeFrom(TopicMetadata.Category other) {
                if (other == TopicMetadata.Category.getDefaultInstance()) {
                    return this;
                }
                if (!other.getId().isEmpty()) {
                    id_ = other.id_;
                    onChanged();
                }
                if (!other.getName().isEmpty()) {
                    name_ = other.name_;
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
            public Builder mergeFrom( CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                TopicMetadata.Category parsedMessage = null;
                try {
                    parsedMessage = TopicMetadata.Category.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (TopicMetadata.Category) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }
            @Override
            public String getId() {
                Object ref = id_;
                // Same conversion as the message getter, written with the test inverted.
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    id_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }
            @Override
            public ByteString getIdBytes() {
                Object ref = id_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    id_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }
            /**
             * Rejects null; an empty string is allowed and makes writeTo omit the field.
             */
            public Builder setId( String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                id_ = value;
                onChanged();
                return this;
            }

            public Builder clearId() {
                // getDefaultInstance resolves to Category's default instance, so the id becomes
                // the empty string.
                id_ = getDefaultInstance().getId();
                onChanged();
                return this;
            }
            public Builder setIdBytes( ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                // Bytes must be valid UTF-8 or IllegalArgumentException is thrown, the rule the
                // parser also enforces.
                checkByteStringIsUtf8(value);
                id_ = value;
                onChanged();
                return this;
            }
            @Override
            public String getName() {
                Object ref = name_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    name_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            @Override
            public ByteString getNameBytes() {
                Object ref = name_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    name_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }
            /**
             * Rejects null; any other String is kept as given and encoded only when bytes are
             * needed.
             */
            public Builder setName( String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                name_ = value;
                onChanged();
                return this;
            }
            public Builder clearName() {
                name_ = getDefaultInstance().getName();
                onChanged();
                return this;
            }
            public Builder setNameBytes( ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                // Invalid UTF-8 is rejected here so the stored bytes can always be decoded by
                // getName.
                checkByteStringIsUtf8(value);
                name_ = value;
                onChanged();
                return this;
            }
            @Override
            public final Builder setUnknownFields(
                    final UnknownFieldSet unknownFields) {
                // Replaces the unknown fields through the proto3 setter of the superclass.
                return (Builder) super.setUnknownFieldsProto3(unknownFields);
            }
            @Override
            public final Builder mergeUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return (Builder) super.mergeUnknownFields(unknownFields);
            }
        }
    }

    /**
     * Read interface for Category and its Builder, exposing each string in both String and UTF-8
     * byte form.
     */
    public interface CategoryOrBuilder extends com.google.protobuf.MessageOrBuilder {
        String getId();
        ByteString getIdBytes();
        String getName();
        ByteString getNameBytes();
    }
    /**
     * Used by Builder.buildPartial, which fills in the fields after this; the superclass
     * constructor takes the builder's unknown fields.
     */
    private TopicMetadata(GeneratedMessageV3.Builder<?> builder){
        super(builder);
    }
}
