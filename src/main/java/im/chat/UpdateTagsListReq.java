/*
 * Holds a request message with one optional submessage field, field number 1, of type TagsList,
 * and the code to read, write, compare and build it with the protobuf runtime. Parsing runs
 * through PARSER into the stream-reading constructor, which fills tagsList_ and collects any other
 * fields into unknownFields. Once built, a message is not changed again, so its serialized size,
 * hash code and initialization state are cached in memo fields. Changes go through Builder, which
 * keeps the field either as a plain TagsList or, after getTagsListBuilder is called, inside a
 * SingleFieldBuilderV3. buildPartial copies whichever of the two is in use into a new message.
 */
package im.chat;

import com.google.protobuf.AbstractMessage;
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

import im.TagsList;
import im.TagsListOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class UpdateTagsListReq extends GeneratedMessageV3 implements UpdateTagsListReqOrBuilder {
    /**
     * Empty message whose tagsList_ is null. getDefaultInstance returns it, newBuilder starts from
     * it, and mergeFrom compares against it to skip work.
     */
    private static final UpdateTagsListReq DEFAULT_INSTANCE = new UpdateTagsListReq();
    /**
     * Every parseFrom and parseDelimitedFrom overload reaches this parser, which delegates all
     * decoding to the stream-reading constructor.
     */
    private static final Parser<UpdateTagsListReq> PARSER = new AbstractParser<UpdateTagsListReq>() {
        @Override
        public UpdateTagsListReq parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new UpdateTagsListReq(input, extensionRegistry);
        }
    };
    /**
     * Combined with wire type 2 (length-delimited), this field number gives the tag value 10
     * checked during parsing.
     */
    public static final int TAGS_LIST_FIELD_NUMBER = 1;
    private static final long serialVersionUID = 0L;
    /**
     * Uses -1 for not yet computed and 1 for initialized; both constructors start it at -1.
     */
    private byte memoizedIsInitialized;
    /**
     * A null value means the field is absent, which is what hasTagsList reports.
     */
    private TagsList tagsList_;

    // Use UpdateTagsListReq.newBuilder() to construct.
    private UpdateTagsListReq(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.memoizedIsInitialized = -1;
    }

    private UpdateTagsListReq() {
        this.memoizedIsInitialized = -1;
    }

    /**
     * Reads tags until the end of input (tag 0) or until parseUnknownFieldProto3 returns false,
     * for example on an end-group tag. A null extension registry is rejected before any bytes are
     * read.
     */
    private UpdateTagsListReq(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                int tag = input.readTag();
                if (tag != 0) {
                    // 10 = (1 << 3) | 2, which is field 1 with the length-delimited wire type.
                    if (tag == 10) {
                        // When field 1 occurs more than once, the earlier value is captured before
                        // readMessage overwrites tagsList_. The new value is then merged on top of
                        // it, so repeated occurrences combine instead of replacing one another.
                        TagsList.Builder subBuilder = this.tagsList_ != null ? this.tagsList_.toBuilder() : null;
                        this.tagsList_ = input.readMessage(TagsList.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(this.tagsList_);
                            this.tagsList_ = subBuilder.buildPartial();
                        }
                    } else if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                        done = true;
                    }
                } else {
                    done = true;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly read message is attached to the exception so that callers such as
            // Builder.mergeFrom can still recover the fields read before the error.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e2) {
            // A plain IOException is wrapped so the constructor only ever throws
            // InvalidProtocolBufferException.
            throw new InvalidProtocolBufferException(e2).setUnfinishedMessage(this);
        } finally {
            // This runs on failure as well, so the unfinished message attached above still carries
            // the unknown fields read up to the error.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return ChatProto.internal_static_im_chat_UpdateTagsListReq_descriptor;
    }

    public static UpdateTagsListReq parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static UpdateTagsListReq parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static Parser<UpdateTagsListReq> parser() {
        return PARSER;
    }

    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return ChatProto.internal_static_im_chat_UpdateTagsListReq_fieldAccessorTable.ensureFieldAccessorsInitialized(UpdateTagsListReq.class, Builder.class);
    }

    /**
     * No field is checked here, so the first call stores 1 and every later call returns true from
     * the cache.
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

    /**
     * Field 1 is written only when it is set, and the unknown fields follow it so that they
     * survive a round trip.
     */
    public void writeTo(CodedOutputStream output) throws IOException {
        if (this.tagsList_ != null) {
            output.writeMessage(1, getTagsList());
        }
        this.unknownFields.writeTo(output);
    }

    /**
     * A memoizedSize of -1 means not yet computed. The result is cached because the message never
     * changes after it is built.
     */
    public int getSerializedSize() {
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (this.tagsList_ != null) {
            size = 0 + CodedOutputStream.computeMessageSize(1, getTagsList());
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSize = size;
        return size;
    }

    /**
     * Presence is compared before value, so a message with no field differs from one explicitly
     * set to an empty TagsList. Unknown fields must also match. Objects of any other class fall
     * through to super.equals.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UpdateTagsListReq)) {
            return super.equals(obj);
        }
        boolean result = (hasTagsList() == ((UpdateTagsListReq) obj).hasTagsList()) && (!hasTagsList() || getTagsList().equals(((UpdateTagsListReq) obj).getTagsList()));
        return result && this.unknownFields.equals(((UpdateTagsListReq) obj).unknownFields);
    }

    /**
     * A memoizedHashCode of 0 means not yet computed. The hash mixes the descriptor, the field
     * number with 37 and 53, the field value, and the unknown fields with 29. A hash that happens
     * to come out as 0 is recomputed on every call.
     */
    public int hashCode() {
        int hash = this.memoizedHashCode;
        if (hash != 0) {
            return hash;
        }
        hash = 779 + getDescriptor().hashCode();
        if (hasTagsList()) {
            hash = ((hash * 37) + 1) * 53;
            hash += getTagsList().hashCode();
        }
        hash = (hash * 29) + this.unknownFields.hashCode();
        this.memoizedHashCode = hash;
        return hash;
    }

    public Parser<UpdateTagsListReq> getParserForType() {
        return PARSER;
    }

    public UpdateTagsListReq getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Never returns null. An absent field yields the TagsList default instance, so use hasTagsList
     * to tell an absent field from an empty one.
     */
    public TagsList getTagsList() {
        return this.tagsList_ == null ? TagsList.getDefaultInstance() : this.tagsList_;
    }

    public TagsListOrBuilder getTagsListOrBuilder() {
        return getTagsList();
    }

    public static UpdateTagsListReq parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    public static UpdateTagsListReq parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static UpdateTagsListReq parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public boolean hasTagsList() {
        return this.tagsList_ != null;
    }

    public static UpdateTagsListReq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static UpdateTagsListReq parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(UpdateTagsListReq prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * The default instance has nothing to copy, so it gets a bare Builder and skips the merge.
     */
    public Builder toBuilder() {
        return DEFAULT_INSTANCE == this ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * The parent is passed in when this builder sits inside another builder, so that changes made
     * here can be reported upward.
     */
    protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        return new Builder(parent);
    }

    public static UpdateTagsListReq parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix before the message body, which lets several messages share one
     * stream.
     */
    public static UpdateTagsListReq parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static UpdateTagsListReq parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static UpdateTagsListReq parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static UpdateTagsListReq parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static UpdateTagsListReq parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * The field lives either in tagsList_ or in tagsListBuilder_. Once getTagsListFieldBuilder
     * creates the field builder it sets tagsList_ to null, and from then on every accessor reads
     * the field builder instead.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements UpdateTagsListReqOrBuilder {
        private SingleFieldBuilderV3<TagsList, TagsList.Builder, TagsListOrBuilder> tagsListBuilder_;
        private TagsList tagsList_;

        public static final Descriptors.Descriptor getDescriptor() {
            return ChatProto.internal_static_im_chat_UpdateTagsListReq_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return ChatProto.internal_static_im_chat_UpdateTagsListReq_fieldAccessorTable.ensureFieldAccessorsInitialized(UpdateTagsListReq.class, Builder.class);
        }

        private Builder() {
            this.tagsList_ = null;
            maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.tagsList_ = null;
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
            }
        }

        /**
         * Drops both kinds of storage, so afterwards hasTagsList is false and getTagsList returns
         * the default instance.
         */
        public Builder clear() {
            super.clear();
            if (this.tagsListBuilder_ == null) {
                this.tagsList_ = null;
            } else {
                this.tagsList_ = null;
                this.tagsListBuilder_ = null;
            }
            return this;
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return ChatProto.internal_static_im_chat_UpdateTagsListReq_descriptor;
        }

        public UpdateTagsListReq getDefaultInstanceForType() {
            return UpdateTagsListReq.getDefaultInstance();
        }

        /**
         * isInitialized on a freshly built result always returns true, so this path does not
         * throw.
         */
        public UpdateTagsListReq build() {
            UpdateTagsListReq result = buildPartial();
            if (result.isInitialized()) {
                return result;
            }
            throw AbstractMessage.Builder.newUninitializedMessageException(result);
        }

        /**
         * Takes the value from whichever storage is in use and calls build on the field builder
         * when one exists. onBuilt then marks this builder as clean.
         */
        public UpdateTagsListReq buildPartial() {
            UpdateTagsListReq result = new UpdateTagsListReq(this);
            if (this.tagsListBuilder_ == null) {
                result.tagsList_ = this.tagsList_;
            } else {
                result.tagsList_ = this.tagsListBuilder_.build();
            }
            onBuilt();
            return result;
        }

        public Builder clone() {
            return super.clone();
        }

        public Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return super.setField(field, value);
        }

        public Builder clearField(Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return super.addRepeatedField(field, value);
        }

        /**
         * A message of this class takes the typed merge below; any other Message goes through the
         * library's descriptor-based merge.
         */
        public Builder mergeFrom(Message other) {
            if (other instanceof UpdateTagsListReq) {
                return mergeFrom((UpdateTagsListReq) other);
            }
            super.mergeFrom(other);
            return this;
        }

        /**
         * Merging the default instance returns at once. A set field is merged into the current
         * value rather than replacing it, and unknown fields are merged as well.
         */
        public Builder mergeFrom(UpdateTagsListReq other) {
            if (other == UpdateTagsListReq.getDefaultInstance()) {
                return this;
            }
            if (other.hasTagsList()) {
                mergeTagsList(other.getTagsList());
            }
            mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return super.setUnknownFieldsProto3(unknownFields);
        }

        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

        public final boolean isInitialized() {
            return true;
        }

        /**
         * Parses into a separate message and then merges it in. On a parse error the finally block
         * still merges the unfinished message before the IOException is rethrown, so this builder
         * keeps every field read before the failure.
         */
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            UpdateTagsListReq parsedMessage = null;
            try {
                parsedMessage = (UpdateTagsListReq) UpdateTagsListReq.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (UpdateTagsListReq) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        public boolean hasTagsList() {
            // True if either kind of storage holds the field.
            return (this.tagsListBuilder_ == null && this.tagsList_ == null) ? false : true;
        }

        public TagsList getTagsList() {
            if (this.tagsListBuilder_ == null) {
                return this.tagsList_ == null ? TagsList.getDefaultInstance() : this.tagsList_;
            } else {
                return this.tagsListBuilder_.getMessage();
            }
        }

        /**
         * Throws NullPointerException for a null value in plain-storage mode; when a field builder
         * is in use the value is passed to it.
         */
        public Builder setTagsList(TagsList value) {
            if (this.tagsListBuilder_ != null) {
                this.tagsListBuilder_.setMessage(value);
            } else if (value == null) {
                throw new NullPointerException();
            } else {
                this.tagsList_ = value;
                onChanged();
            }
            return this;
        }

        /**
         * builderForValue is built immediately, so later edits to it are not reflected here.
         */
        public Builder setTagsList(TagsList.Builder builderForValue) {
            if (this.tagsListBuilder_ == null) {
                this.tagsList_ = builderForValue.build();
                onChanged();
            } else {
                this.tagsListBuilder_.setMessage(builderForValue.build());
            }
            return this;
        }

        /**
         * An existing value is combined field by field with the new one through a temporary
         * TagsList builder. With no existing value, the argument is stored as it is.
         */
        public Builder mergeTagsList(TagsList value) {
            if (this.tagsListBuilder_ == null) {
                if (this.tagsList_ != null) {
                    this.tagsList_ = TagsList.newBuilder(this.tagsList_).mergeFrom(value).buildPartial();
                } else {
                    this.tagsList_ = value;
                }
                onChanged();
            } else {
                this.tagsListBuilder_.mergeFrom(value);
            }
            return this;
        }

        /**
         * Resets both kinds of storage, which returns the builder to plain-storage mode.
         */
        public Builder clearTagsList() {
            if (this.tagsListBuilder_ == null) {
                this.tagsList_ = null;
                onChanged();
            } else {
                this.tagsList_ = null;
                this.tagsListBuilder_ = null;
            }
            return this;
        }

        /**
         * Switches the builder into field-builder mode. Edits made to the returned builder appear
         * in the next build or buildPartial.
         */
        public TagsList.Builder getTagsListBuilder() {
            onChanged();
            return (TagsList.Builder) getTagsListFieldBuilder().getBuilder();
        }

        public TagsListOrBuilder getTagsListOrBuilder() {
            if (this.tagsListBuilder_ != null) {
                return this.tagsListBuilder_.getMessageOrBuilder();
            }
            return this.tagsList_ == null ? TagsList.getDefaultInstance() : this.tagsList_;
        }

        /**
         * Creates the field builder lazily, seeded with the current value, then sets tagsList_ to
         * null so the value is held in only one place.
         */
        private SingleFieldBuilderV3<TagsList, TagsList.Builder, TagsListOrBuilder> getTagsListFieldBuilder() {
            if (this.tagsListBuilder_ == null) {
                this.tagsListBuilder_ = new SingleFieldBuilderV3<>(getTagsList(), getParentForChildren(), isClean());
                this.tagsList_ = null;
            }
            return this.tagsListBuilder_;
        }
    }

}
