/*
 * Holds an optional title and an ordered list of prizes, both Content messages, and converts them
 * to and from the protobuf wire format. Incoming bytes go from the static parseFrom methods
 * through PARSER into the stream constructor. writeTo and getSerializedSize emit the same two
 * fields in field-number order, followed by any unknown fields kept from parsing. A built Lottery
 * is never changed afterwards; edits go through the nested Builder, and buildPartial copies the
 * Builder's current state into a new message.
 */
package im.content;

import com.google.protobuf.AbstractMessageLite;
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
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Lottery extends
        GeneratedMessageV3 implements
        LotteryOrBuilder {
    /**
     * Wire field numbers. Combined with the length-delimited wire type 2 they give the tags 10 (1
     * << 3 | 2) and 18 (2 << 3 | 2) matched in the stream constructor, and hashCode mixes them in
     * so each field's contribution is distinct.
     */
    public static final int TITLE_FIELD_NUMBER = 1;
    public static final int PRIZES_FIELD_NUMBER = 2;
    private static final long serialVersionUID = 0L;
    /**
     * One shared empty message. getDefaultInstance returns it, and toBuilder and Builder.mergeFrom
     * check identity against it to skip copying or merging.
     */
    private static final Lottery DEFAULT_INSTANCE = new Lottery();
    /**
     * The single parser behind every static parseFrom overload; parsePartialFrom builds the
     * message directly with the stream constructor.
     */
    private static final Parser<Lottery> PARSER = new AbstractParser<Lottery>() {
        @Override
        public Lottery parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new Lottery(input, extensionRegistry);
        }
    };
    private int bitField0_;
    /**
     * A null title_ means the title is absent; getTitle then returns Content's default instance
     * rather than null.
     */
    private Content title_;
    /**
     * Set to emptyList or an unmodifiable list by every constructor path and by buildPartial, so a
     * finished message's prize list cannot be changed through this field.
     */
    private List<Content> prizes_;
    /**
     * Caches isInitialized: -1 means not yet computed and 1 means true.
     */
    private byte memoizedIsInitialized = -1;

    // Use Lottery.newBuilder() to construct.
    private Lottery(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Starts with an empty prize list so the getters never see null. DEFAULT_INSTANCE uses this
     * constructor, and the stream constructor calls it first through this().
     */
    private Lottery() {
        prizes_ = Collections.emptyList();
    }

    /**
     * Reads tags in a loop until tag 0 (end of input) or until the unknown-field handler reports
     * that the message ends. Title and prizes are filled in the order they appear in the stream.
     */
    private Lottery(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        // Checked up front so a missing registry fails before any input is consumed.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Bit 0x2 records that prizes_ now points to a fresh ArrayList, so only the first prize
        // allocates, and the finally block knows the list must be wrapped.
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
                    // Tag 10 is the title. If the title occurs more than once, the later copy is
                    // merged into the earlier one rather than replacing it. For example, a first
                    // occurrence setting one Content field and a second setting another yield a
                    // title with both fields set.
                    case 10: {
                        Content.Builder subBuilder = null;
                        if (title_ != null) {
                            subBuilder = title_.toBuilder();
                        }
                        title_ = input.readMessage(Content.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(title_);
                            title_ = subBuilder.buildPartial();
                        }
                        break;
                    }
                    // Tag 18 is one prize. Each occurrence appends one element, so prize order
                    // follows the stream and duplicates are kept.
                    case 18: {
                        if (!((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
                            prizes_ = new ArrayList<Content>();
                            mutable_bitField0_ |= 0x00000002;
                        }
                        prizes_.add(
                                input.readMessage(Content.parser(), extensionRegistry));
                        break;
                    }
                    // Unrecognised tags are stored in unknownFields, so writeTo reproduces them. A
                    // false return from the handler ends the loop.
                    default: {
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches the partly read message to the exception, so Builder.mergeFrom can still
            // merge the fields read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Other read failures are wrapped so callers see one exception type, again carrying
            // the unfinished message.
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike, so even an unfinished message has an
            // unmodifiable prize list and a built unknown-field set.
            if (((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
                prizes_ = Collections.unmodifiableList(prizes_);
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        return ImageProto.internal_static_im_content_Lottery_descriptor;
    }

    /**
     * Every parseFrom overload delegates to PARSER. The byte-array, ByteString and ByteBuffer
     * forms throw InvalidProtocolBufferException on malformed input.
     */
    public static Lottery parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Lottery parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Lottery parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Lottery parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Lottery parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Lottery parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * The stream forms go through parseWithIOException and declare IOException, because reading
     * the stream itself can fail as well as decoding.
     */
    public static Lottery parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static Lottery parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix and then exactly that many bytes as one Lottery, so several
     * messages can be read one after another from the same stream.
     */
    public static Lottery parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static Lottery parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static Lottery parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static Lottery parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * toBuilder on the default instance takes the branch that creates an empty Builder without a
     * merge.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Copies the prototype's title, prizes and unknown fields into a fresh Builder.
     */
    public static Builder newBuilder(Lottery prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static Lottery getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<Lottery> parser() {
        return PARSER;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Compares title presence, title value, the prize list and unknown fields. An object that is
     * not a Lottery goes to the superclass comparison.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Lottery)) {
            return super.equals(obj);
        }
        Lottery other = (Lottery) obj;

        boolean result = true;
        // Presence is compared first, so a message with no title differs from one holding an
        // explicitly set empty Content.
        result = result && (hasTitle() == other.hasTitle());
        if (hasTitle()) {
            result = result && getTitle()
                    .equals(other.getTitle());
        }
        // List equality is ordered, so the same prizes in a different order make the messages
        // unequal.
        result = result && getPrizesList()
                .equals(other.getPrizesList());
        result = result && unknownFields.equals(other.unknownFields);
        return result;
    }

    @Override
    public Lottery getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Builds the hash in a fixed order: descriptor, then title if present, then prizes if any,
     * then unknown fields. For an empty message it is 29 * (19 * 41 + descriptorHash) +
     * unknownFieldsHash. The result is cached in memoizedHashCode.
     */
    @Override
    public int hashCode() {
        // Zero means not yet computed, so a hash that happens to come out as 0 is recomputed on
        // each call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        if (hasTitle()) {
            hash = (37 * hash) + TITLE_FIELD_NUMBER;
            hash = (53 * hash) + getTitle().hashCode();
        }
        // Prizes are mixed in only when the list is non-empty, which keeps the hash consistent
        // with equals for messages that have no prizes.
        if (getPrizesCount() > 0) {
            hash = (37 * hash) + PRIZES_FIELD_NUMBER;
            hash = (53 * hash) + getPrizesList().hashCode();
        }
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    @Override
    public Parser<Lottery> getParserForType() {
        return PARSER;
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * The default instance gets a plain new Builder. Any other message is merged into a new
     * Builder so that its fields are carried over.
     */
    @Override
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable
    internalGetFieldAccessorTable() {
        return ImageProto.internal_static_im_content_Lottery_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        Lottery.class, Builder.class);
    }

    /**
     * The cache is only ever set to 1, so this always returns true. Neither field is checked,
     * because the message has no required content of its own.
     */
    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }

        memoizedIsInitialized = 1;
        return true;
    }

    /**
     * Writes the title first when present, then each prize as its own field-2 entry in list order,
     * and finally the stored unknown fields. An absent title writes no bytes at all.
     */
    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (title_ != null) {
            output.writeMessage(1, getTitle());
        }
        for (int i = 0; i < prizes_.size(); i++) {
            output.writeMessage(2, prizes_.get(i));
        }
        unknownFields.writeTo(output);
    }

    /**
     * Sums the encoded size of each written field plus the unknown fields, and caches the total in
     * memoizedSize, where -1 means not yet computed. For example, a title whose own encoding is 5
     * bytes adds 1 tag byte + 1 length byte + 5 = 7.
     */
    @Override
    public int getSerializedSize() {
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        if (title_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(1, getTitle());
        }
        for (int i = 0; i < prizes_.size(); i++) {
            size += CodedOutputStream
                    .computeMessageSize(2, prizes_.get(i));
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean hasTitle() {
        return title_ != null;
    }

    /**
     * Never returns null; an absent title reads as Content's default instance, so check hasTitle
     * to tell the two apart.
     */
    @Override
    public Content getTitle() {
        return title_ == null ? Content.getDefaultInstance() : title_;
    }

    @Override
    public ContentOrBuilder getTitleOrBuilder() {
        return getTitle();
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    @Override
    public List<Content> getPrizesList() {
        return prizes_;
    }

    @Override
    public List<? extends ContentOrBuilder>
    getPrizesOrBuilderList() {
        return prizes_;
    }

    @Override
    public int getPrizesCount() {
        return prizes_.size();
    }

    /**
     * An index outside 0..getPrizesCount()-1 throws from the underlying list.
     */
    @Override
    public Content getPrizes(int index) {
        return prizes_.get(index);
    }

    @Override
    public ContentOrBuilder getPrizesOrBuilder(
            int index) {
        return prizes_.get(index);
    }

    /**
     * Mutable counterpart of Lottery. Each field is held either as a plain value (title_, prizes_)
     * or, once a nested builder has been requested, inside a field builder (titleBuilder_,
     * prizesBuilder_). Only one of the pair is in use at a time, and every accessor checks which
     * one it is.
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            LotteryOrBuilder {
        /**
         * Bit 0x2 set means prizes_ is an ArrayList owned by this Builder and safe to change in
         * place. When the bit is clear, the list may be emptyList or a list shared with a built
         * message, and it must be copied before any change.
         */
        private int bitField0_;
        /**
         * While titleBuilder_ is non-null, title_ is kept null and the field builder holds the
         * title.
         */
        private Content title_ = null;
        private SingleFieldBuilderV3<
                Content, Content.Builder, ContentOrBuilder> titleBuilder_;
        /**
         * While prizesBuilder_ is non-null, prizes_ is null and all prize reads and writes go
         * through the field builder.
         */
        private List<Content> prizes_ = Collections.emptyList();
        private RepeatedFieldBuilderV3<
                Content, Content.Builder, ContentOrBuilder> prizesBuilder_;

        // Construct using im.content.Lottery.newBuilder()
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            return ImageProto.internal_static_im_content_Lottery_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return ImageProto.internal_static_im_content_Lottery_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            Lottery.class, Builder.class);
        }

        /**
         * When the library flag alwaysUseFieldBuilders is set, the prize field builder is created
         * at once instead of on first request.
         */
        private void maybeForceBuilderInitialization() {
            if (com.google.protobuf.GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
                getPrizesFieldBuilder();
            }
        }

        @Override
        public Builder clear() {
            super.clear();
            // Both branches drop the title. The second also discards the field builder, so the
            // title returns to plain-value mode.
            if (titleBuilder_ == null) {
                title_ = null;
            } else {
                title_ = null;
                titleBuilder_ = null;
            }
            // Resets to the shared emptyList and clears the ownership bit, so the next change
            // allocates a fresh list instead of writing into emptyList.
            if (prizesBuilder_ == null) {
                prizes_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000002);
            } else {
                prizesBuilder_.clear();
            }
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return ImageProto.internal_static_im_content_Lottery_descriptor;
        }

        @Override
        public Lottery getDefaultInstanceForType() {
            return Lottery.getDefaultInstance();
        }

        /**
         * Because Lottery.isInitialized returns true, this check passes and build gives the same
         * result as buildPartial.
         */
        @Override
        public Lottery build() {
            Lottery result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        /**
         * Copies the live form of each field into a new message: either the plain value or the
         * field builder's built result.
         */
        @Override
        public Lottery buildPartial() {
            Lottery result = new Lottery(this);
            if (titleBuilder_ == null) {
                result.title_ = title_;
            } else {
                result.title_ = titleBuilder_.build();
            }
            if (prizesBuilder_ == null) {
                // Wraps the list and clears the ownership bit, so the message and the Builder now
                // share a list that neither may change. A later add on the Builder copies first.
                // For example, add A, build message m, then add B: the Builder holds [A, B] while
                // m still holds [A].
                if (((bitField0_ & 0x00000002) == 0x00000002)) {
                    prizes_ = Collections.unmodifiableList(prizes_);
                    bitField0_ = (bitField0_ & ~0x00000002);
                }
                result.prizes_ = prizes_;
            } else {
                result.prizes_ = prizesBuilder_.build();
            }
            // Resets the message's bit field, which does not carry the Builder's ownership bits
            // over.
            result.bitField0_ = 0;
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

        /**
         * A Lottery takes the typed merge below; any other Message goes to the superclass's
         * descriptor-driven merge.
         */
        @Override
        public Builder mergeFrom(Message other) {
            if (other instanceof Lottery) {
                return mergeFrom((Lottery)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Merges rather than replaces: a present title is merged field by field into the current
         * one, prizes are appended after the existing ones, and unknown fields are combined.
         */
        public Builder mergeFrom(Lottery other) {
            // An identity check; the default instance has nothing to merge.
            if (other == Lottery.getDefaultInstance()) {
                return this;
            }
            if (other.hasTitle()) {
                mergeTitle(other.getTitle());
            }
            if (prizesBuilder_ == null) {
                if (!other.prizes_.isEmpty()) {
                    // When this Builder has no prizes yet, it reuses the other message's list
                    // without copying and clears the ownership bit. A later edit then copies the
                    // list first, so the other message's list is never touched.
                    if (prizes_.isEmpty()) {
                        prizes_ = other.prizes_;
                        bitField0_ = (bitField0_ & ~0x00000002);
                    } else {
                        ensurePrizesIsMutable();
                        prizes_.addAll(other.prizes_);
                    }
                    onChanged();
                }
            } else {
                if (!other.prizes_.isEmpty()) {
                    // An empty field builder is thrown away so the other list can be shared
                    // directly. It is recreated at once only when alwaysUseFieldBuilders is set.
                    if (prizesBuilder_.isEmpty()) {
                        prizesBuilder_.dispose();
                        prizesBuilder_ = null;
                        prizes_ = other.prizes_;
                        bitField0_ = (bitField0_ & ~0x00000002);
                        prizesBuilder_ = 
                                com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders ?
                                        getPrizesFieldBuilder() : null;
                    } else {
                        prizesBuilder_.addAllMessages(other.prizes_);
                    }
                }
            }
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        /**
         * Parses a complete Lottery from the stream and then merges it in, so repeated fields
         * append and the title merges, just as in mergeFrom(Lottery).
         */
        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            Lottery parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // Keeps the partly parsed message before rethrowing, so the finally block still
                // merges the fields read before the error.
                parsedMessage = (Lottery) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        @Override
        public boolean hasTitle() {
            // With a field builder present the title counts as set even if it still equals the
            // default, because getTitleBuilder creates one.
            return titleBuilder_ != null || title_ != null;
        }

        @Override
        public Content getTitle() {
            if (titleBuilder_ == null) {
                return title_ == null ? Content.getDefaultInstance() : title_;
            } else {
                return titleBuilder_.getMessage();
            }
        }

        /**
         * Replaces the title outright. Null is rejected with NullPointerException in plain-value
         * mode.
         */
        public Builder setTitle(Content value) {
            if (titleBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                title_ = value;
                onChanged();
            } else {
                titleBuilder_.setMessage(value);
            }

            return this;
        }

        /**
         * Stores builderForValue.build(), a snapshot; later edits to builderForValue do not reach
         * this Builder.
         */
        public Builder setTitle(
                Content.Builder builderForValue) {
            if (titleBuilder_ == null) {
                title_ = builderForValue.build();
                onChanged();
            } else {
                titleBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * With an existing title, builds a merged copy in which fields set in value override or
         * extend the old ones. With no title, value is adopted as is.
         */
        public Builder mergeTitle(Content value) {
            if (titleBuilder_ == null) {
                if (title_ != null) {
                    title_ = Content.newBuilder(title_).mergeFrom(value).buildPartial();
                } else {
                    title_ = value;
                }
                onChanged();
            } else {
                titleBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * Discards any field builder along with the value, so an earlier getTitleBuilder result is
         * no longer connected to this Builder.
         */
        public Builder clearTitle() {
            if (titleBuilder_ == null) {
                title_ = null;
                onChanged();
            } else {
                title_ = null;
                titleBuilder_ = null;
            }

            return this;
        }

        /**
         * Switches the title to field-builder mode for the rest of this Builder's life. Edits made
         * through the returned builder show up in later getTitle and build calls.
         */
        public Content.Builder getTitleBuilder() {

            onChanged();
            return getTitleFieldBuilder().getBuilder();
        }

        @Override
        public ContentOrBuilder getTitleOrBuilder() {
            if (titleBuilder_ != null) {
                return titleBuilder_.getMessageOrBuilder();
            } else {
                return title_ == null ?
                        Content.getDefaultInstance() : title_;
            }
        }

        /**
         * Seeds the field builder with the current title, or the default if absent, then nulls
         * title_ so the field builder is the only place the title is held.
         */
        private SingleFieldBuilderV3<
                Content, Content.Builder, ContentOrBuilder>
        getTitleFieldBuilder() {
            if (titleBuilder_ == null) {
                titleBuilder_ = new SingleFieldBuilderV3<Content, Content.Builder, ContentOrBuilder>(
                        getTitle(),
                        getParentForChildren(),
                        isClean());
                title_ = null;
            }
            return titleBuilder_;
        }

        /**
         * Copy-on-write step: if the list is not owned, it is replaced by a private ArrayList copy
         * and the ownership bit is set. Every in-place edit in plain mode runs this first.
         */
        private void ensurePrizesIsMutable() {
            if (!((bitField0_ & 0x00000002) == 0x00000002)) {
                prizes_ = new ArrayList<Content>(prizes_);
                bitField0_ |= 0x00000002;
            }
        }

        /**
         * In plain mode, callers get a read-only wrapper, so they cannot change the Builder's list
         * through it.
         */
        @Override
        public List<Content> getPrizesList() {
            if (prizesBuilder_ == null) {
                return Collections.unmodifiableList(prizes_);
            } else {
                return prizesBuilder_.getMessageList();
            }
        }

        @Override
        public int getPrizesCount() {
            if (prizesBuilder_ == null) {
                return prizes_.size();
            } else {
                return prizesBuilder_.getCount();
            }
        }

        @Override
        public Content getPrizes(int index) {
            if (prizesBuilder_ == null) {
                return prizes_.get(index);
            } else {
                return prizesBuilder_.getMessage(index);
            }
        }

        /**
         * Replaces an existing element; an index not in 0..count-1 throws from the list. Null is
         * rejected in plain mode.
         */
        public Builder setPrizes(
                int index, Content value) {
            if (prizesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensurePrizesIsMutable();
                prizes_.set(index, value);
                onChanged();
            } else {
                prizesBuilder_.setMessage(index, value);
            }
            return this;
        }

        /**
         * Stores a built snapshot of builderForValue at the index, like setTitle(Content.Builder).
         */
        public Builder setPrizes(
                int index, Content.Builder builderForValue) {
            if (prizesBuilder_ == null) {
                ensurePrizesIsMutable();
                prizes_.set(index, builderForValue.build());
                onChanged();
            } else {
                prizesBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * Appends to the end; null is rejected in plain mode.
         */
        public Builder addPrizes(Content value) {
            if (prizesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensurePrizesIsMutable();
                prizes_.add(value);
                onChanged();
            } else {
                prizesBuilder_.addMessage(value);
            }
            return this;
        }

        /**
         * Inserts before the element at index and shifts later prizes up. An index equal to the
         * count appends.
         */
        public Builder addPrizes(
                int index, Content value) {
            if (prizesBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensurePrizesIsMutable();
                prizes_.add(index, value);
                onChanged();
            } else {
                prizesBuilder_.addMessage(index, value);
            }
            return this;
        }

        public Builder addPrizes(
                Content.Builder builderForValue) {
            if (prizesBuilder_ == null) {
                ensurePrizesIsMutable();
                prizes_.add(builderForValue.build());
                onChanged();
            } else {
                prizesBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        public Builder addPrizes(
                int index, Content.Builder builderForValue) {
            if (prizesBuilder_ == null) {
                ensurePrizesIsMutable();
                prizes_.add(index, builderForValue.build());
                onChanged();
            } else {
                prizesBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * Appends every element of values in iteration order after the existing prizes.
         */
        public Builder addAllPrizes(
                Iterable<? extends Content> values) {
            if (prizesBuilder_ == null) {
                ensurePrizesIsMutable();
                AbstractMessageLite.Builder.addAll(
                        values, prizes_);
                onChanged();
            } else {
                prizesBuilder_.addAllMessages(values);
            }
            return this;
        }

        /**
         * In plain mode, resets to the shared emptyList with the ownership bit cleared, as clear()
         * does.
         */
        public Builder clearPrizes() {
            if (prizesBuilder_ == null) {
                prizes_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000002);
                onChanged();
            } else {
                prizesBuilder_.clear();
            }
            return this;
        }

        /**
         * Removes the element at index, so later prizes shift down by one.
         */
        public Builder removePrizes(int index) {
            if (prizesBuilder_ == null) {
                ensurePrizesIsMutable();
                prizes_.remove(index);
                onChanged();
            } else {
                prizesBuilder_.remove(index);
            }
            return this;
        }

        /**
         * Forces field-builder mode and returns a live builder for the prize at index.
         */
        public Content.Builder getPrizesBuilder(
                int index) {
            return getPrizesFieldBuilder().getBuilder(index);
        }

        @Override
        public ContentOrBuilder getPrizesOrBuilder(
                int index) {
            if (prizesBuilder_ == null) {
                return prizes_.get(index);  
            } else {
                return prizesBuilder_.getMessageOrBuilder(index);
            }
        }

        @Override
        public List<? extends ContentOrBuilder>
        getPrizesOrBuilderList() {
            if (prizesBuilder_ != null) {
                return prizesBuilder_.getMessageOrBuilderList();
            } else {
                return Collections.unmodifiableList(prizes_);
            }
        }

        /**
         * Appends a default Content and returns its builder, so the new prize can be filled in
         * place.
         */
        public Content.Builder addPrizesBuilder() {
            return getPrizesFieldBuilder().addBuilder(
                    Content.getDefaultInstance());
        }

        /**
         * Inserts a default Content at index, shifting later prizes, and returns its builder.
         */
        public Content.Builder addPrizesBuilder(
                int index) {
            return getPrizesFieldBuilder().addBuilder(
                    index, Content.getDefaultInstance());
        }

        public List<Content.Builder>
        getPrizesBuilderList() {
            return getPrizesFieldBuilder().getBuilderList();
        }

        /**
         * Hands the current list and its ownership bit to the field builder, so it knows whether
         * it may change the list in place or must copy it. prizes_ is then nulled, which leaves
         * the field builder as the only store.
         */
        private RepeatedFieldBuilderV3<
                Content, Content.Builder, ContentOrBuilder>
        getPrizesFieldBuilder() {
            if (prizesBuilder_ == null) {
                prizesBuilder_ = new RepeatedFieldBuilderV3<Content, Content.Builder, ContentOrBuilder>(
                        prizes_,
                        ((bitField0_ & 0x00000002) == 0x00000002),
                        getParentForChildren(),
                        isClean());
                prizes_ = null;
            }
            return prizesBuilder_;
        }

        /**
         * Routes through the proto3 variant of the superclass setter.
         */
        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
    }
}
