/*
 * Defines the MessageReaction protocol buffer message with its nested Reaction and ReactionGroup
 * messages, their read-only OrBuilder interfaces, and one Builder per message. Bytes come in
 * through the static parseFrom methods, which give a CodedInputStream to each class's PARSER. The
 * parser runs a private constructor that reads tags in a loop and freezes every repeated list it
 * filled. Data goes out through writeTo, and getSerializedSize computes and caches its length;
 * ReactionGroup.writeTo depends on that call having stored the packed senders length first.
 * Builders collect field values in copy-on-write lists, and buildPartial freezes those lists and
 * shares them with the new message instead of copying them.
 */
package im;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.OneofDescriptor;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.LazyStringArrayList;
import com.google.protobuf.LazyStringList;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolStringList;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Immutable once built: every field is set either by the parsing constructor or by
 * Builder.buildPartial, and the scalar fields default to the empty string, 0, 0L and false.
 * Strings are held as a String or a ByteString and converted on demand. The serialized size and
 * the hash code are cached after they are first computed.
 */
public final class MessageReaction extends GeneratedMessageV3 implements MessageReactionOrBuilder {
    private static final long serialVersionUID = 0L;
    private int bitField0_;
    public static final int DIALOG_ID_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a UTF-8 ByteString. getDialogId and getDialogIdBytes each replace
     * it with the form they return, and volatile makes that swapped reference visible to other
     * threads reading the same message.
     */
    private volatile Object dialogId_;
    public static final int MESSAGE_ID_FIELD_NUMBER = 2;
    private int messageId_;
    public static final int LAST_UPDATED_FIELD_NUMBER = 3;
    private long lastUpdated_;
    public static final int DELETED_FIELD_NUMBER = 4;
    private boolean deleted_;
    public static final int GROUPS_FIELD_NUMBER = 6;
    /**
     * Entries of field 6. The empty list from the default constructor stays in place unless at
     * least one entry is parsed or a builder supplies a list.
     */
    private List<ReactionGroup> groups_;
    public static final int REACTIONS_FIELD_NUMBER = 7;
    private List<Reaction> reactions_;
    public static final int MY_REACTIONS_FIELD_NUMBER = 8;
    /**
     * Entries of field 8, each held as a String or a ByteString; the default is
     * LazyStringArrayList.EMPTY.
     */
    private LazyStringList myReactions_;
    public static final int WITH_MY_REACTIONS_FIELD_NUMBER = 9;
    private boolean withMyReactions_;
    public static final int LAST_REACTION_DELTA_FIELD_NUMBER = 10;
    private List<Reaction> lastReactionDelta_;
    /**
     * -1 means not yet checked and 1 means checked and true; isInitialized reads and updates it.
     */
    private byte memoizedIsInitialized;
    private static final MessageReaction DEFAULT_INSTANCE;
    private static final Parser<MessageReaction> PARSER;

    /**
     * Reads the stream tag by tag until readTag returns 0 at the end of input or an unknown field
     * ends the group. Each tag is the field number shifted left by three, with the wire type in
     * the low three bits. A scalar field that appears twice keeps the later value. A null
     * extension registry is rejected before any byte is read.
     */
    private MessageReaction(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        } else {
            // Records which repeated lists this parse has replaced with a fresh ArrayList. It uses
            // the same bits as Builder.bitField0_ (16 groups, 32 reactions, 64 myReactions, 256
            // lastReactionDelta), and the finally block uses it to decide which lists to freeze.
            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

            try {
                boolean done = false;

                while(!done) {
                    int tag = input.readTag();
                    switch(tag) {
                        // A 0 tag marks the end of input and ends the loop normally.
                        case 0:
                            done = true;
                            break;
                        // Tag 10 is field 1 with wire type 2 (1 << 3 | 2). readStringRequireUtf8
                        // throws InvalidProtocolBufferException on bytes that are not valid UTF-8,
                        // and the catch below turns that into an unfinished message.
                        case 10:
                            this.dialogId_ = input.readStringRequireUtf8();
                            break;
                        // Tag 16 is field 2 as a varint (2 << 3 | 0); tags 24 and 32 follow the
                        // same pattern for fields 3 and 4.
                        case 16:
                            this.messageId_ = input.readInt32();
                            break;
                        case 24:
                            this.lastUpdated_ = input.readInt64();
                            break;
                        case 32:
                            this.deleted_ = input.readBool();
                            break;
                        // Tag 50 is field 6, a length-delimited ReactionGroup. The first
                        // occurrence replaces the shared empty list with a new ArrayList and sets
                        // bit 16; each later occurrence appends. Three such tags in the input give
                        // a list of three groups in input order.
                        case 50:
                            if ((mutable_bitField0_ & 16) != 16) {
                                this.groups_ = new ArrayList();
                                mutable_bitField0_ |= 16;
                            }

                            this.groups_.add(input.readMessage(ReactionGroup.parser(), extensionRegistry));
                            break;
                        // Tag 58 is field 7; its Reaction entries are collected the same way as
                        // groups, tracked by bit 32, and each one is parsed by Reaction's own
                        // parser with the same extension registry.
                        case 58:
                            if ((mutable_bitField0_ & 32) != 32) {
                                this.reactions_ = new ArrayList();
                                mutable_bitField0_ |= 32;
                            }

                            this.reactions_.add(input.readMessage(MessageReaction.Reaction.parser(), extensionRegistry));
                            break;
                        // Tag 66 is field 8. The string is read and checked as UTF-8 before the
                        // list is created, so a decoding failure adds nothing for this entry.
                        case 66:
                            String s = input.readStringRequireUtf8();
                            if ((mutable_bitField0_ & 64) != 64) {
                                this.myReactions_ = new LazyStringArrayList();
                                mutable_bitField0_ |= 64;
                            }

                            this.myReactions_.add(s);
                            break;
                        case 72:
                            this.withMyReactions_ = input.readBool();
                            break;
                        // Tag 82 is field 10. Its Reaction entries go into a list separate from
                        // field 7, even though both hold the same message type.
                        case 82:
                            if ((mutable_bitField0_ & 256) != 256) {
                                this.lastReactionDelta_ = new ArrayList();
                                mutable_bitField0_ |= 256;
                            }

                            this.lastReactionDelta_.add(input.readMessage(MessageReaction.Reaction.parser(), extensionRegistry));
                            break;
                        // Every other tag goes to unknownFields so writeTo can emit it again. This
                        // includes a known field number that arrives with an unexpected wire type,
                        // because the switch matches whole tags. When parseUnknownFieldProto3
                        // returns false, parsing stops as if the input had ended.
                        default:
                            if (!this.parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // The partly filled message travels with the exception, so Builder.mergeFrom can
                // still merge the fields read before the failure.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                // Other I/O errors are wrapped so callers see a single exception type, which also
                // carries the partial message.
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
                // The finally block runs on success and on failure alike, so even a partial
                // message has unmodifiable lists and a built unknown-field set. Lists that were
                // never touched keep their shared empty default and need no wrapping.
                if ((mutable_bitField0_ & 16) == 16) {
                    this.groups_ = Collections.unmodifiableList(this.groups_);
                }

                if ((mutable_bitField0_ & 32) == 32) {
                    this.reactions_ = Collections.unmodifiableList(this.reactions_);
                }

                if ((mutable_bitField0_ & 64) == 64) {
                    this.myReactions_ = this.myReactions_.getUnmodifiableView();
                }

                if ((mutable_bitField0_ & 256) == 256) {
                    this.lastReactionDelta_ = Collections.unmodifiableList(this.lastReactionDelta_);
                }

                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }

        }
    }

    /**
     * Returns the descriptor held in DeviceMessageDescriptors; hashCode mixes it in, and
     * reflective access uses it.
     */
    public static final Descriptor getDescriptor() {
        return DeviceMessageDescriptors.internal_static_im_MessageReaction_descriptor;
    }

    /**
     * ensureFieldAccessorsInitialized ties the descriptor's fields to this class and its Builder
     * before reflective calls such as setField use them.
     */
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return DeviceMessageDescriptors.internal_static_im_MessageReaction_fieldAccessorTable.ensureFieldAccessorsInitialized(MessageReaction.class, MessageReaction.Builder.class);
    }

    /**
     * Returns the cached String when there is one. Otherwise it decodes the ByteString as UTF-8
     * and stores the String, so only the first call after the bytes form was stored pays for
     * decoding.
     */
    public String getDialogId() {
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

    /**
     * The mirror of getDialogId: it encodes a String to UTF-8 once and keeps the ByteString, which
     * writeTo and getSerializedSize then reuse through dialogId_.
     */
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

    public int getMessageId() {
        return this.messageId_;
    }

    public long getLastUpdated() {
        return this.lastUpdated_;
    }

    public boolean getDeleted() {
        return this.deleted_;
    }

    /**
     * Returns the stored list itself without copying; the parser and Builder.buildPartial wrap the
     * lists they own as unmodifiable before storing them.
     */
    public List<ReactionGroup> getGroupsList() {
        return this.groups_;
    }

    /**
     * The same list under a wider element type, which works because every ReactionGroup is a
     * ReactionGroupOrBuilder.
     */
    public List<? extends ReactionGroupOrBuilder> getGroupsOrBuilderList() {
        return this.groups_;
    }

    public int getGroupsCount() {
        return this.groups_.size();
    }

    /**
     * An index outside 0 to getGroupsCount() - 1 throws IndexOutOfBoundsException under the List
     * contract.
     */
    public ReactionGroup getGroups(int index) {
        return this.groups_.get(index);
    }

    public ReactionGroupOrBuilder getGroupsOrBuilder(int index) {
        return this.groups_.get(index);
    }

    /**
     * Field 7 accessors work like the groups accessors above and return the stored list without
     * copying.
     */
    public List<Reaction> getReactionsList() {
        return this.reactions_;
    }

    public List<? extends ReactionOrBuilder> getReactionsOrBuilderList() {
        return this.reactions_;
    }

    public int getReactionsCount() {
        return this.reactions_.size();
    }

    public Reaction getReactions(int index) {
        return this.reactions_.get(index);
    }

    public ReactionOrBuilder getReactionsOrBuilder(int index) {
        return this.reactions_.get(index);
    }

    /**
     * Returns the field itself: after parsing it is either the unmodifiable view from
     * getUnmodifiableView or the shared EMPTY list when no entry was read.
     */
    public ProtocolStringList getMyReactionsList() {
        return this.myReactions_;
    }

    public int getMyReactionsCount() {
        return this.myReactions_.size();
    }

    public String getMyReactions(int index) {
        return this.myReactions_.get(index);
    }

    /**
     * Returns the entry's UTF-8 bytes, converting it when it is held as a String.
     */
    public ByteString getMyReactionsBytes(int index) {
        return this.myReactions_.getByteString(index);
    }

    public boolean getWithMyReactions() {
        return this.withMyReactions_;
    }

    /**
     * Field 10 accessors return the stored list directly, as with the other repeated fields.
     */
    public List<Reaction> getLastReactionDeltaList() {
        return this.lastReactionDelta_;
    }

    public List<? extends ReactionOrBuilder> getLastReactionDeltaOrBuilderList() {
        return this.lastReactionDelta_;
    }

    public int getLastReactionDeltaCount() {
        return this.lastReactionDelta_.size();
    }

    public Reaction getLastReactionDelta(int index) {
        return this.lastReactionDelta_.get(index);
    }

    public ReactionOrBuilder getLastReactionDeltaOrBuilder(int index) {
        return this.lastReactionDelta_.get(index);
    }

    /**
     * Caches its answer in memoizedIsInitialized: the first call moves -1 to 1 and returns true,
     * and later calls return true at once. Nothing in this class stores 0, so every instance
     * reports true.
     */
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

    /**
     * Writes fields in field-number order and, following proto3 rules, leaves out scalars equal to
     * their defaults (empty string, 0, 0L, false). Each repeated entry gets its own tag, and
     * unknown fields come last. The byte count written here must match getSerializedSize, because
     * writeMessage puts that size in front of a nested message.
     */
    public void writeTo(CodedOutputStream output) throws IOException {
        // getDialogIdBytes is used for the emptiness check and, as a side effect, caches the
        // ByteString form that writeString then receives through dialogId_.
        if (!this.getDialogIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, this.dialogId_);
        }

        if (this.messageId_ != 0) {
            output.writeInt32(2, this.messageId_);
        }

        if (this.lastUpdated_ != 0L) {
            output.writeInt64(3, this.lastUpdated_);
        }

        // False is the default, so only true is written; withMyReactions_ below follows the same
        // rule.
        if (this.deleted_) {
            output.writeBool(4, this.deleted_);
        }

        int i;
        for(i = 0; i < this.groups_.size(); ++i) {
            output.writeMessage(6, this.groups_.get(i));
        }

        for(i = 0; i < this.reactions_.size(); ++i) {
            output.writeMessage(7, this.reactions_.get(i));
        }

        for(i = 0; i < this.myReactions_.size(); ++i) {
            // getRaw returns the entry in its stored form, String or ByteString, without
            // converting it.
            GeneratedMessageV3.writeString(output, 8, this.myReactions_.getRaw(i));
        }

        if (this.withMyReactions_) {
            output.writeBool(9, this.withMyReactions_);
        }

        for(i = 0; i < this.lastReactionDelta_.size(); ++i) {
            output.writeMessage(10, this.lastReactionDelta_.get(i));
        }

        this.unknownFields.writeTo(output);
    }

    /**
     * Returns the cached total when memoizedSize is not -1. Otherwise it adds up each field's tag
     * and payload size, using the same skip rules as writeTo, and caches the result. The cached
     * value stays correct because the fields do not change after construction.
     */
    public int getSerializedSize() {
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        } else {
            size = 0;
            if (!this.getDialogIdBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(1, this.dialogId_);
            }

            if (this.messageId_ != 0) {
                size += CodedOutputStream.computeInt32Size(2, this.messageId_);
            }

            if (this.lastUpdated_ != 0L) {
                size += CodedOutputStream.computeInt64Size(3, this.lastUpdated_);
            }

            if (this.deleted_) {
                size += CodedOutputStream.computeBoolSize(4, this.deleted_);
            }

            int i;
            for(i = 0; i < this.groups_.size(); ++i) {
                size += CodedOutputStream.computeMessageSize(6, this.groups_.get(i));
            }

            for(i = 0; i < this.reactions_.size(); ++i) {
                size += CodedOutputStream.computeMessageSize(7, this.reactions_.get(i));
            }

            // Field 8 is counted in two parts. dataSize covers each string's length prefix plus
            // its UTF-8 bytes, and then one byte per entry is added for tag 66, which fits in a
            // single varint byte because it is below 128. For entries "a" and "bc" this gives (1 +
            // 1) + (1 + 2) = 5, plus 2 tag bytes, for 7.
            int dataSize = 0;

            for(i = 0; i < this.myReactions_.size(); ++i) {
                dataSize += computeStringSizeNoTag(this.myReactions_.getRaw(i));
            }

            size += dataSize;
            size += 1 * this.getMyReactionsList().size();
            if (this.withMyReactions_) {
                size += CodedOutputStream.computeBoolSize(9, this.withMyReactions_);
            }

            for(i = 0; i < this.lastReactionDelta_.size(); ++i) {
                size += CodedOutputStream.computeMessageSize(10, this.lastReactionDelta_.get(i));
            }

            size += this.unknownFields.getSerializedSize();
            // Cached so later calls, including the ones writeMessage makes while nesting this
            // message, skip the whole computation.
            this.memoizedSize = size;
            return size;
        }
    }

    /**
     * Compares every field, the repeated lists element by element in order, and the unknown
     * fields; an object of another class goes to the superclass comparison. getDialogId is called
     * on both sides, so a String and a ByteString holding the same text compare equal.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof MessageReaction)) {
            return super.equals(obj);
        } else {
            MessageReaction other = (MessageReaction)obj;
            boolean result = true;
            result = result && this.getDialogId().equals(other.getDialogId());
            result = result && this.getMessageId() == other.getMessageId();
            result = result && this.getLastUpdated() == other.getLastUpdated();
            result = result && this.getDeleted() == other.getDeleted();
            result = result && this.getGroupsList().equals(other.getGroupsList());
            result = result && this.getReactionsList().equals(other.getReactionsList());
            result = result && this.getMyReactionsList().equals(other.getMyReactionsList());
            result = result && this.getWithMyReactions() == other.getWithMyReactions();
            result = result && this.getLastReactionDeltaList().equals(other.getLastReactionDeltaList());
            result = result && this.unknownFields.equals(other.unknownFields);
            return result;
        }
    }

    /**
     * Cached in memoizedHashCode, where 0 means not computed, so a hash that happens to be 0 is
     * recomputed on every call. Scalars are mixed in even at their default values. Each repeated
     * list adds its field number and its hash only when it is non-empty.
     */
    public int hashCode() {
        if (this.memoizedHashCode != 0) {
            return this.memoizedHashCode;
        } else {
            int hash = 41;
            hash = 19 * hash + getDescriptor().hashCode();
            hash = 37 * hash + 1;
            hash = 53 * hash + this.getDialogId().hashCode();
            hash = 37 * hash + 2;
            hash = 53 * hash + this.getMessageId();
            hash = 37 * hash + 3;
            hash = 53 * hash + Internal.hashLong(this.getLastUpdated());
            hash = 37 * hash + 4;
            hash = 53 * hash + Internal.hashBoolean(this.getDeleted());
            if (this.getGroupsCount() > 0) {
                hash = 37 * hash + 6;
                hash = 53 * hash + this.getGroupsList().hashCode();
            }

            if (this.getReactionsCount() > 0) {
                hash = 37 * hash + 7;
                hash = 53 * hash + this.getReactionsList().hashCode();
            }

            if (this.getMyReactionsCount() > 0) {
                hash = 37 * hash + 8;
                hash = 53 * hash + this.getMyReactionsList().hashCode();
            }

            hash = 37 * hash + 9;
            hash = 53 * hash + Internal.hashBoolean(this.getWithMyReactions());
            if (this.getLastReactionDeltaCount() > 0) {
                hash = 37 * hash + 10;
                hash = 53 * hash + this.getLastReactionDeltaList().hashCode();
            }

            hash = 29 * hash + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }
    }

    /**
     * The ByteBuffer, ByteString and byte-array variants call PARSER directly and throw
     * InvalidProtocolBufferException on malformed input.
     */
    public static MessageReaction parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static MessageReaction parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static MessageReaction parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static MessageReaction parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static MessageReaction parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static MessageReaction parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * The stream variants go through parseWithIOException, so an I/O failure reaches the caller as
     * an IOException instead of being wrapped.
     */
    public static MessageReaction parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static MessageReaction parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix and then parses exactly that many bytes, so several messages
     * can follow each other on one stream.
     */
    public static MessageReaction parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static MessageReaction parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static MessageReaction parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static MessageReaction parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Starts from DEFAULT_INSTANCE.toBuilder(), which skips the merge and returns an empty
     * Builder.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Copies in only the fields of prototype that differ from their defaults, following
     * Builder.mergeFrom.
     */
    public static Builder newBuilder(MessageReaction prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * The default instance has nothing to copy, so the merge is skipped for it; any other instance
     * is merged into a fresh Builder.
     */
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE ? new Builder() : (new Builder()).mergeFrom(this);
    }

    /**
     * Creates a Builder tied to a parent, so changes made through it are reported upward by
     * onChanged.
     */
    protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
    }

    public static MessageReaction getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<MessageReaction> parser() {
        return PARSER;
    }

    public Parser<MessageReaction> getParserForType() {
        return PARSER;
    }

    public MessageReaction getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Sets every field to its default. It serves as DEFAULT_INSTANCE and as the first step of the
     * parsing constructor, which then overwrites the fields it reads.
     */
    private MessageReaction() {
        this.memoizedIsInitialized = -1;
        this.dialogId_ = "";
        this.messageId_ = 0;
        this.lastUpdated_ = 0L;
        this.deleted_ = false;
        this.groups_ = Collections.emptyList();
        this.reactions_ = Collections.emptyList();
        this.myReactions_ = LazyStringArrayList.EMPTY;
        this.withMyReactions_ = false;
        this.lastReactionDelta_ = Collections.emptyList();
    }

    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Called only by Builder.buildPartial, which assigns every field right after this constructor
     * returns.
     */
    private MessageReaction(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.memoizedIsInitialized = -1;
    }

    static {
        // DEFAULT_INSTANCE is created before PARSER, and every parse builds a new message through
        // the private stream constructor.
        DEFAULT_INSTANCE = new MessageReaction();
        PARSER = new AbstractParser<MessageReaction>() {
            public MessageReaction parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new MessageReaction(input, extensionRegistry);
            }
        };
    }

    /**
     * A nested message with an emoji string (field 1), a user id (field 2) and a cancelled flag
     * (field 3). It is the element type of both the reactions list and the lastReactionDelta list.
     */
    public static final class Reaction extends GeneratedMessageV3 implements ReactionOrBuilder {
        private static final long serialVersionUID = 0L;
        public static final int EMOJI_FIELD_NUMBER = 1;
        /**
         * A String or a ByteString, swapped in place by getEmoji and getEmojiBytes in the same way
         * as dialogId_.
         */
        private volatile Object emoji_;
        public static final int USER_ID_FIELD_NUMBER = 2;
        private int userId_;
        public static final int CANCELLED_FIELD_NUMBER = 3;
        private boolean cancelled_;
        private byte memoizedIsInitialized;
        private static final Reaction DEFAULT_INSTANCE = new Reaction();
        /**
         * Each parse creates a fresh Reaction through the stream constructor below.
         */
        private static final Parser<Reaction> PARSER = new AbstractParser<Reaction>() {
            public Reaction parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new Reaction(input, extensionRegistry);
            }
        };

        /**
         * The same loop as the outer parser, but with scalar fields only, so no list tracking is
         * needed; a tag that repeats overwrites the earlier value.
         */
        private Reaction(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            } else {
                UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

                try {
                    boolean done = false;

                    while(!done) {
                        int tag = input.readTag();
                        switch(tag) {
                            case 0:
                                done = true;
                                break;
                            // Tags 10, 16 and 24 are fields 1, 2 and 3 with wire types 2, 0 and 0;
                            // any other tag is kept as an unknown field.
                            case 10:
                                this.emoji_ = input.readStringRequireUtf8();
                                break;
                            case 16:
                                this.userId_ = input.readInt32();
                                break;
                            case 24:
                                this.cancelled_ = input.readBool();
                                break;
                            default:
                                if (!this.parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                                    done = true;
                                }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e) {
                    throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
                } finally {
                    // Built even when parsing fails, so a partial Reaction attached to the
                    // exception still has a usable unknown-field set.
                    this.unknownFields = unknownFields.build();
                    this.makeExtensionsImmutable();
                }

            }
        }

        public static final Descriptor getDescriptor() {
            return DeviceMessageDescriptors.internal_static_im_MessageReaction_Reaction_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return DeviceMessageDescriptors.internal_static_im_MessageReaction_Reaction_fieldAccessorTable.ensureFieldAccessorsInitialized(Reaction.class, Builder.class);
        }

        /**
         * Decodes the bytes once and caches the String, as the outer getDialogId does.
         */
        public String getEmoji() {
            Object ref = this.emoji_;
            if (ref instanceof String) {
                return (String)ref;
            } else {
                ByteString bs = (ByteString)ref;
                String s = bs.toStringUtf8();
                this.emoji_ = s;
                return s;
            }
        }

        public ByteString getEmojiBytes() {
            Object ref = this.emoji_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String)ref);
                this.emoji_ = b;
                return b;
            } else {
                return (ByteString)ref;
            }
        }

        public int getUserId() {
            return this.userId_;
        }

        public boolean getCancelled() {
            return this.cancelled_;
        }

        /**
         * Caches its answer in memoizedIsInitialized; nothing here stores 0, so every Reaction
         * reports true.
         */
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

        /**
         * Writes emoji, user id and cancelled only when they differ from empty, 0 and false, then
         * the unknown fields. A Reaction with all default values and no unknown fields writes no
         * bytes.
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            if (!this.getEmojiBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 1, this.emoji_);
            }

            if (this.userId_ != 0) {
                output.writeInt32(2, this.userId_);
            }

            if (this.cancelled_) {
                output.writeBool(3, this.cancelled_);
            }

            this.unknownFields.writeTo(output);
        }

        /**
         * Cached after the first computation. A user id of 5 costs one tag byte plus one varint
         * byte, while a negative int32 id is sign-extended to ten varint bytes.
         */
        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (!this.getEmojiBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(1, this.emoji_);
                }

                if (this.userId_ != 0) {
                    size += CodedOutputStream.computeInt32Size(2, this.userId_);
                }

                if (this.cancelled_) {
                    size += CodedOutputStream.computeBoolSize(3, this.cancelled_);
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        /**
         * Compares the emoji text, the user id, the cancelled flag and the unknown fields.
         */
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof Reaction)) {
                return super.equals(obj);
            } else {
                Reaction other = (Reaction)obj;
                boolean result = true;
                result = result && this.getEmoji().equals(other.getEmoji());
                result = result && this.getUserId() == other.getUserId();
                result = result && this.getCancelled() == other.getCancelled();
                result = result && this.unknownFields.equals(other.unknownFields);
                return result;
            }
        }

        /**
         * Uses the same caching and mixing scheme as MessageReaction.hashCode, seeded with the
         * Reaction descriptor.
         */
        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 41;
                hash = 19 * hash + getDescriptor().hashCode();
                hash = 37 * hash + 1;
                hash = 53 * hash + this.getEmoji().hashCode();
                hash = 37 * hash + 2;
                hash = 53 * hash + this.getUserId();
                hash = 37 * hash + 3;
                hash = 53 * hash + Internal.hashBoolean(this.getCancelled());
                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        /**
         * These parse entry points mirror the outer class and all go through Reaction.PARSER.
         */
        public static Reaction parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Reaction parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Reaction parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Reaction parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Reaction parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Reaction parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Reaction parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static Reaction parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static Reaction parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static Reaction parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static Reaction parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static Reaction parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Returns an empty Builder, because toBuilder on the default instance skips the merge.
         */
        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(Reaction prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        /**
         * Copies the non-default fields of this Reaction into a fresh Builder, and skips the merge
         * for the default instance.
         */
        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new Builder() : (new Builder()).mergeFrom(this);
        }

        protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        public static Reaction getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<Reaction> parser() {
            return PARSER;
        }

        public Parser<Reaction> getParserForType() {
            return PARSER;
        }

        public Reaction getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Default values used by DEFAULT_INSTANCE, and by the parsing constructor before it
         * overwrites fields.
         */
        private Reaction() {
            this.memoizedIsInitialized = -1;
            this.emoji_ = "";
            this.userId_ = 0;
            this.cancelled_ = false;
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        /**
         * Used by Builder.buildPartial, which then copies the three fields in.
         */
        private Reaction(Builder builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
        }

        /**
         * Mutable holder for a Reaction's three fields. Setters return the builder for chaining
         * and call onChanged, so a parent builder learns of each change.
         */
        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements ReactionOrBuilder {
            /**
             * A String or a ByteString, as in the message; setEmojiBytes stores the bytes form.
             */
            private Object emoji_;
            private int userId_;
            private boolean cancelled_;

            public static final Descriptor getDescriptor() {
                return DeviceMessageDescriptors.internal_static_im_MessageReaction_Reaction_descriptor;
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return DeviceMessageDescriptors.internal_static_im_MessageReaction_Reaction_fieldAccessorTable.ensureFieldAccessorsInitialized(Reaction.class, Builder.class);
            }

            /**
             * Both constructors start emoji as the empty string; userId_ and cancelled_ keep the
             * Java defaults 0 and false, which match the message defaults.
             */
            private Builder() {
                this.emoji_ = "";
                this.maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.emoji_ = "";
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                }

            }

            /**
             * Resets all three fields to their defaults after super.clear().
             */
            public Builder clear() {
                super.clear();
                this.emoji_ = "";
                this.userId_ = 0;
                this.cancelled_ = false;
                return this;
            }

            public Descriptor getDescriptorForType() {
                return DeviceMessageDescriptors.internal_static_im_MessageReaction_Reaction_descriptor;
            }

            public Reaction getDefaultInstanceForType() {
                return DEFAULT_INSTANCE;
            }

            /**
             * Builds with buildPartial and then checks isInitialized; a result reporting false
             * would be turned into newUninitializedMessageException.
             */
            public Reaction build() {
                Reaction result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            /**
             * Copies the three fields into a new Reaction, sharing emoji_ in whatever form it is
             * held, and then calls onBuilt.
             */
            public Reaction buildPartial() {
                Reaction result = new Reaction(this);
                result.emoji_ = this.emoji_;
                result.userId_ = this.userId_;
                result.cancelled_ = this.cancelled_;
                this.onBuilt();
                return result;
            }

            public Builder clone() {
                return super.clone();
            }

            public Builder setField(FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            public Builder clearField(FieldDescriptor field) {
                return super.clearField(field);
            }

            public Builder clearOneof(OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            public Builder setRepeatedField(FieldDescriptor field, int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            public Builder addRepeatedField(FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            /**
             * Takes the typed path for a Reaction; any other Message goes through the superclass's
             * generic merge.
             */
            public Builder mergeFrom(Message other) {
                if (other instanceof Reaction) {
                    return this.mergeFrom((Reaction)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Merging the default instance does nothing and is detected by identity. Otherwise
             * only non-default values overwrite. With this builder at userId 7 and cancelled true,
             * merging a Reaction with userId 3 and cancelled false gives userId 3 and cancelled
             * true, because false cannot be told apart from unset. Unknown fields are merged as
             * well.
             */
            public Builder mergeFrom(Reaction other) {
                if (other == MessageReaction.Reaction.getDefaultInstance()) {
                    return this;
                } else {
                    if (!other.getEmoji().isEmpty()) {
                        // After the getEmoji call above, other.emoji_ holds the decoded String,
                        // and that value is copied directly.
                        this.emoji_ = other.emoji_;
                        this.onChanged();
                    }

                    if (other.getUserId() != 0) {
                        this.setUserId(other.getUserId());
                    }

                    if (other.getCancelled()) {
                        this.setCancelled(other.getCancelled());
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
             * Parses a whole Reaction from the stream and merges it in. If parsing fails, the
             * finally block still merges the fields read before the failure. The exception is then
             * rethrown, unwrapped to its IOException cause when it has one.
             */
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                Reaction parsedMessage = null;

                try {
                    parsedMessage = (Reaction)MessageReaction.Reaction.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (Reaction)e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            /**
             * The builder's getter, with the same decode-and-cache behavior as Reaction.getEmoji.
             */
            public String getEmoji() {
                Object ref = this.emoji_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString)ref;
                    String s = bs.toStringUtf8();
                    this.emoji_ = s;
                    return s;
                } else {
                    return (String)ref;
                }
            }

            public ByteString getEmojiBytes() {
                Object ref = this.emoji_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String)ref);
                    this.emoji_ = b;
                    return b;
                } else {
                    return (ByteString)ref;
                }
            }

            /**
             * Null is rejected with NullPointerException. The empty string is accepted and means
             * the field is left out of the output.
             */
            public Builder setEmoji(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.emoji_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public Builder clearEmoji() {
                // Resets to the default instance's emoji, which is the empty string.
                this.emoji_ = MessageReaction.Reaction.getDefaultInstance().getEmoji();
                this.onChanged();
                return this;
            }

            /**
             * checkByteStringIsUtf8 refuses invalid UTF-8 at the moment the bytes are set instead
             * of later on.
             */
            public Builder setEmojiBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    AbstractMessageLite.checkByteStringIsUtf8(value);
                    this.emoji_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public int getUserId() {
                return this.userId_;
            }

            /**
             * Any int is accepted; 0 cannot be told apart from unset and is not written.
             */
            public Builder setUserId(int value) {
                this.userId_ = value;
                this.onChanged();
                return this;
            }

            public Builder clearUserId() {
                this.userId_ = 0;
                this.onChanged();
                return this;
            }

            public boolean getCancelled() {
                return this.cancelled_;
            }

            /**
             * Setting false has the same effect as clearing, because false is the default and is
             * not written.
             */
            public Builder setCancelled(boolean value) {
                this.cancelled_ = value;
                this.onChanged();
                return this;
            }

            public Builder clearCancelled() {
                this.cancelled_ = false;
                this.onChanged();
                return this;
            }

            /**
             * Uses the proto3 form of the superclass setter for unknown fields.
             */
            public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return super.setUnknownFieldsProto3(unknownFields);
            }

            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }
        }
    }

    /**
     * A read-only view implemented by Reaction and Reaction.Builder, so callers can read either
     * one without building first.
     */
    public interface ReactionOrBuilder extends MessageOrBuilder {
        String getEmoji();

        ByteString getEmojiBytes();

        int getUserId();

        boolean getCancelled();
    }

    /**
     * A nested message with an emoji (field 1), a count (field 2) and a list of int sender ids
     * (field 3) that writeTo emits in packed form.
     */
    public static final class ReactionGroup extends GeneratedMessageV3 implements ReactionGroupOrBuilder {
        private static final long serialVersionUID = 0L;
        private int bitField0_;
        public static final int EMOJI_FIELD_NUMBER = 1;
        private volatile Object emoji_;
        public static final int COUNT_FIELD_NUMBER = 2;
        private int count_;
        public static final int SENDERS_FIELD_NUMBER = 3;
        private List<Integer> senders_;
        /**
         * Byte length of the packed senders payload, not counting its tag and length prefix. It is
         * -1 until getSerializedSize fills it, and writeTo reads it as the length prefix.
         */
        private int sendersMemoizedSerializedSize;
        private byte memoizedIsInitialized;
        private static final ReactionGroup DEFAULT_INSTANCE = new ReactionGroup();
        private static final Parser<ReactionGroup> PARSER = new AbstractParser<ReactionGroup>() {
            public ReactionGroup parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new ReactionGroup(input, extensionRegistry);
            }
        };

        /**
         * Parses like the outer constructor and tracks the senders list with bit 4.
         */
        private ReactionGroup(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            } else {
                int mutable_bitField0_ = 0;
                UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

                try {
                    boolean done = false;

                    while(!done) {
                        int tag = input.readTag();
                        switch(tag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                this.emoji_ = input.readStringRequireUtf8();
                                break;
                            case 16:
                                this.count_ = input.readInt32();
                                break;
                            case 24:
                                // Tag 24 is field 3 as a single varint, the unpacked form. It is
                                // accepted alongside the packed tag 26, so either encoding, or a
                                // mix of both, produces one list.
                                if ((mutable_bitField0_ & 4) != 4) {
                                    this.senders_ = new ArrayList();
                                    mutable_bitField0_ |= 4;
                                }

                                this.senders_.add(input.readInt32());
                                break;
                            case 26:
                                // packed encoding of the senders field
                                int length = input.readRawVarint32();
                                // pushLimit restricts reads to the packed payload, so the loop
                                // below stops at its end instead of reading the fields that
                                // follow.
                                int limit = input.pushLimit(length);
                                // The list is created only for a non-empty payload, so a
                                // zero-length packed field keeps the shared empty list; if bit 4
                                // is already set, the values are appended to the existing list.
                                if ((mutable_bitField0_ & 4) != 4 && input.getBytesUntilLimit() > 0) {
                                    this.senders_ = new ArrayList();
                                    mutable_bitField0_ |= 4;
                                }

                                // Each varint in the payload is one sender id; a payload of length
                                // 2 holding the varints 2 and 5 gives [2, 5].
                                while(input.getBytesUntilLimit() > 0) {
                                    this.senders_.add(input.readInt32());
                                }

                                // Restores the outer limit so the main loop goes on with the next
                                // field.
                                input.popLimit(limit);
                                break;
                            default:
                                if (!this.parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                                    done = true;
                                }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e) {
                    throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
                } finally {
                    // Freezes senders only if this parse created the list.
                    if ((mutable_bitField0_ & 4) == 4) {
                        this.senders_ = Collections.unmodifiableList(this.senders_);
                    }

                    this.unknownFields = unknownFields.build();
                    this.makeExtensionsImmutable();
                }

            }
        }

        public static final Descriptor getDescriptor() {
            return DeviceMessageDescriptors.internal_static_im_MessageReaction_ReactionGroup_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return DeviceMessageDescriptors.internal_static_im_MessageReaction_ReactionGroup_fieldAccessorTable.ensureFieldAccessorsInitialized(ReactionGroup.class, ReactionGroup.Builder.class);
        }

        public String getEmoji() {
            Object ref = this.emoji_;
            if (ref instanceof String) {
                return (String)ref;
            } else {
                ByteString bs = (ByteString)ref;
                String s = bs.toStringUtf8();
                this.emoji_ = s;
                return s;
            }
        }

        public ByteString getEmojiBytes() {
            Object ref = this.emoji_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String)ref);
                this.emoji_ = b;
                return b;
            } else {
                return (ByteString)ref;
            }
        }

        public int getCount() {
            return this.count_;
        }

        /**
         * Returns the stored list itself without copying.
         */
        public List<Integer> getSendersList() {
            return this.senders_;
        }

        public int getSendersCount() {
            return this.senders_.size();
        }

        /**
         * Unboxes the Integer at index; an index outside the list throws
         * IndexOutOfBoundsException.
         */
        public int getSenders(int index) {
            return this.senders_.get(index);
        }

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

        /**
         * Calls getSerializedSize first so that sendersMemoizedSerializedSize holds the packed
         * payload length before it is written as the prefix.
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            this.getSerializedSize();
            if (!this.getEmojiBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 1, this.emoji_);
            }

            if (this.count_ != 0) {
                output.writeInt32(2, this.count_);
            }

            // 26 is field 3 with wire type 2, the packed form; it is followed by the payload
            // length and then by each value as a bare varint. An empty list writes nothing for
            // field 3.
            if (this.getSendersList().size() > 0) {
                output.writeUInt32NoTag(26);
                output.writeUInt32NoTag(this.sendersMemoizedSerializedSize);
            }

            for(int i = 0; i < this.senders_.size(); ++i) {
                output.writeInt32NoTag(this.senders_.get(i));
            }

            this.unknownFields.writeTo(output);
        }

        /**
         * Packed senders cost one tag byte, the varint size of the payload length, and the payload
         * itself. For senders [1, 300] the payload is 1 + 2 = 3 bytes, so field 3 adds 1 + 1 + 3 =
         * 5; each negative id takes ten bytes.
         */
        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (!this.getEmojiBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(1, this.emoji_);
                }

                if (this.count_ != 0) {
                    size += CodedOutputStream.computeInt32Size(2, this.count_);
                }

                int dataSize = 0;

                for(int i = 0; i < this.senders_.size(); ++i) {
                    dataSize += CodedOutputStream.computeInt32SizeNoTag(this.senders_.get(i));
                }

                size += dataSize;
                if (!this.getSendersList().isEmpty()) {
                    ++size;
                    size += CodedOutputStream.computeInt32SizeNoTag(dataSize);
                }

                // Stored on every computation, including 0 for an empty list, so writeTo can reuse
                // it.
                this.sendersMemoizedSerializedSize = dataSize;
                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        /**
         * Compares the emoji text, the count, the senders list element by element, and the unknown
         * fields.
         */
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof ReactionGroup)) {
                return super.equals(obj);
            } else {
                ReactionGroup other = (ReactionGroup)obj;
                boolean result = true;
                result = result && this.getEmoji().equals(other.getEmoji());
                result = result && this.getCount() == other.getCount();
                result = result && this.getSendersList().equals(other.getSendersList());
                result = result && this.unknownFields.equals(other.unknownFields);
                return result;
            }
        }

        /**
         * Senders contribute only when the list is non-empty; otherwise this uses the same scheme
         * as MessageReaction.hashCode.
         */
        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 41;
                hash = 19 * hash + getDescriptor().hashCode();
                hash = 37 * hash + 1;
                hash = 53 * hash + this.getEmoji().hashCode();
                hash = 37 * hash + 2;
                hash = 53 * hash + this.getCount();
                if (this.getSendersCount() > 0) {
                    hash = 37 * hash + 3;
                    hash = 53 * hash + this.getSendersList().hashCode();
                }

                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        /**
         * All of these parse entry points go through ReactionGroup.PARSER.
         */
        public static ReactionGroup parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static ReactionGroup parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static ReactionGroup parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static ReactionGroup parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static ReactionGroup parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static ReactionGroup parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static ReactionGroup parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static ReactionGroup parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static ReactionGroup parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static ReactionGroup parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static ReactionGroup parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static ReactionGroup parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(ReactionGroup prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        /**
         * Skips the merge for the default instance; any other instance has its non-default fields
         * merged into a fresh Builder.
         */
        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new Builder() : (new Builder()).mergeFrom(this);
        }

        protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        public static ReactionGroup getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<ReactionGroup> parser() {
            return PARSER;
        }

        public Parser<ReactionGroup> getParserForType() {
            return PARSER;
        }

        public ReactionGroup getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Besides the field defaults, marks the packed senders size as not yet computed.
         */
        private ReactionGroup() {
            this.sendersMemoizedSerializedSize = -1;
            this.memoizedIsInitialized = -1;
            this.emoji_ = "";
            this.count_ = 0;
            this.senders_ = Collections.emptyList();
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        /**
         * Used by Builder.buildPartial, which fills the fields afterwards; the packed size starts
         * out not computed.
         */
        private ReactionGroup(Builder builder) {
            super(builder);
            this.sendersMemoizedSerializedSize = -1;
            this.memoizedIsInitialized = -1;
        }

        /**
         * Bit 4 of bitField0_ means senders_ is a private ArrayList this builder may change. When
         * the bit is clear, senders_ may be shared with a built message or taken from another
         * message, so it is copied before any change.
         */
        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements ReactionGroupOrBuilder {
            private int bitField0_;
            private Object emoji_;
            private int count_;
            private List<Integer> senders_;

            public static final Descriptor getDescriptor() {
                return DeviceMessageDescriptors.internal_static_im_MessageReaction_ReactionGroup_descriptor;
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return DeviceMessageDescriptors.internal_static_im_MessageReaction_ReactionGroup_fieldAccessorTable.ensureFieldAccessorsInitialized(ReactionGroup.class, Builder.class);
            }

            /**
             * Both constructors start with an empty emoji and the shared empty senders list, with
             * no ownership bit set.
             */
            private Builder() {
                this.emoji_ = "";
                this.senders_ = Collections.emptyList();
                this.maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.emoji_ = "";
                this.senders_ = Collections.emptyList();
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                }

            }

            /**
             * -5 is the complement of 4, so the and-assignment clears only the senders ownership
             * bit while the list is reset.
             */
            public Builder clear() {
                super.clear();
                this.emoji_ = "";
                this.count_ = 0;
                this.senders_ = Collections.emptyList();
                this.bitField0_ &= -5;
                return this;
            }

            public Descriptor getDescriptorForType() {
                return DeviceMessageDescriptors.internal_static_im_MessageReaction_ReactionGroup_descriptor;
            }

            public ReactionGroup getDefaultInstanceForType() {
                return DEFAULT_INSTANCE;
            }

            /**
             * Runs buildPartial and then checks isInitialized on the result before returning it.
             */
            public ReactionGroup build() {
                ReactionGroup result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            /**
             * Wraps an owned senders list as unmodifiable and clears bit 4 before handing it over.
             * The built message and this builder then share one frozen list, and the next change
             * through the builder copies it first. The result's bitField0_ is set to zero.
             */
            public ReactionGroup buildPartial() {
                ReactionGroup result = new ReactionGroup(this);
                result.emoji_ = this.emoji_;
                result.count_ = this.count_;
                if ((this.bitField0_ & 4) == 4) {
                    this.senders_ = Collections.unmodifiableList(this.senders_);
                    this.bitField0_ &= -5;
                }

                result.senders_ = this.senders_;
                result.bitField0_ = 0;
                this.onBuilt();
                return result;
            }

            public Builder clone() {
                return super.clone();
            }

            public Builder setField(FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            public Builder clearField(FieldDescriptor field) {
                return super.clearField(field);
            }

            public Builder clearOneof(OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            public Builder setRepeatedField(FieldDescriptor field, int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            public Builder addRepeatedField(FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            /**
             * A ReactionGroup takes the typed merge; any other Message uses the superclass's
             * generic merge.
             */
            public Builder mergeFrom(Message other) {
                if (other instanceof ReactionGroup) {
                    return this.mergeFrom((ReactionGroup)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Identity with the default instance skips the merge. A non-empty emoji and a non-zero
             * count overwrite this builder's values; senders are appended.
             */
            public Builder mergeFrom(ReactionGroup other) {
                if (other == MessageReaction.ReactionGroup.getDefaultInstance()) {
                    return this;
                } else {
                    if (!other.getEmoji().isEmpty()) {
                        this.emoji_ = other.emoji_;
                        this.onChanged();
                    }

                    if (other.getCount() != 0) {
                        this.setCount(other.getCount());
                    }

                    // If this builder has no senders, it takes other's list without copying and
                    // clears bit 4, so a later change copies it. Otherwise the list is made
                    // private and other's values are appended. Merging [4] into [1, 2] gives [1,
                    // 2, 4].
                    if (!other.senders_.isEmpty()) {
                        if (this.senders_.isEmpty()) {
                            this.senders_ = other.senders_;
                            this.bitField0_ &= -5;
                        } else {
                            this.ensureSendersIsMutable();
                            this.senders_.addAll(other.senders_);
                        }

                        this.onChanged();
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
             * Parses a ReactionGroup and merges it in; on failure it still merges the partial
             * result and then rethrows the unwrapped exception.
             */
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                ReactionGroup parsedMessage = null;

                try {
                    parsedMessage = (ReactionGroup)MessageReaction.ReactionGroup.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (ReactionGroup)e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            /**
             * Decodes and caches the String, as the message getter does.
             */
            public String getEmoji() {
                Object ref = this.emoji_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString)ref;
                    String s = bs.toStringUtf8();
                    this.emoji_ = s;
                    return s;
                } else {
                    return (String)ref;
                }
            }

            public ByteString getEmojiBytes() {
                Object ref = this.emoji_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String)ref);
                    this.emoji_ = b;
                    return b;
                } else {
                    return (ByteString)ref;
                }
            }

            public Builder setEmoji(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.emoji_ = value;
                    this.onChanged();
                    return this;
                }
            }

            /**
             * Resets to the default instance's emoji, the empty string.
             */
            public Builder clearEmoji() {
                this.emoji_ = MessageReaction.ReactionGroup.getDefaultInstance().getEmoji();
                this.onChanged();
                return this;
            }

            /**
             * Invalid UTF-8 is refused here, when the bytes are set.
             */
            public Builder setEmojiBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    AbstractMessageLite.checkByteStringIsUtf8(value);
                    this.emoji_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public int getCount() {
                return this.count_;
            }

            /**
             * Any int is accepted; 0 means unset and is not written.
             */
            public Builder setCount(int value) {
                this.count_ = value;
                this.onChanged();
                return this;
            }

            public Builder clearCount() {
                this.count_ = 0;
                this.onChanged();
                return this;
            }

            /**
             * Copy-on-write: the first change after sharing or building copies senders into a new
             * ArrayList and sets bit 4, and later changes reuse that copy.
             */
            private void ensureSendersIsMutable() {
                if ((this.bitField0_ & 4) != 4) {
                    this.senders_ = new ArrayList(this.senders_);
                    this.bitField0_ |= 4;
                }

            }

            /**
             * Returns a read-only view over the current list; when the list is the builder's
             * private ArrayList, later builder changes show through the view.
             */
            public List<Integer> getSendersList() {
                return Collections.unmodifiableList(this.senders_);
            }

            public int getSendersCount() {
                return this.senders_.size();
            }

            public int getSenders(int index) {
                return this.senders_.get(index);
            }

            /**
             * Makes the list private first; an index at or beyond the current size throws
             * IndexOutOfBoundsException from ArrayList.set.
             */
            public Builder setSenders(int index, int value) {
                this.ensureSendersIsMutable();
                this.senders_.set(index, value);
                this.onChanged();
                return this;
            }

            public Builder addSenders(int value) {
                this.ensureSendersIsMutable();
                this.senders_.add(value);
                this.onChanged();
                return this;
            }

            /**
             * Makes the list private and appends the values in iteration order.
             */
            public Builder addAllSenders(Iterable<? extends Integer> values) {
                this.ensureSendersIsMutable();
                AbstractMessageLite.Builder.addAll(values, this.senders_);
                this.onChanged();
                return this;
            }

            /**
             * Drops the reference instead of emptying the list in place, because the list may be
             * shared with a built message.
             */
            public Builder clearSenders() {
                this.senders_ = Collections.emptyList();
                this.bitField0_ &= -5;
                this.onChanged();
                return this;
            }

            public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return super.setUnknownFieldsProto3(unknownFields);
            }

            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }
        }
    }

    /**
     * A read-only view implemented by ReactionGroup and its Builder.
     */
    public interface ReactionGroupOrBuilder extends MessageOrBuilder {
        String getEmoji();

        ByteString getEmojiBytes();

        int getCount();

        List<Integer> getSendersList();

        int getSendersCount();

        int getSenders(int index);
    }

    /**
     * Builder for the outer message. Each message-typed list (groups, reactions,
     * lastReactionDelta) is held either as a plain list with an ownership bit or, once a nested
     * builder is requested, by a RepeatedFieldBuilderV3. In that second mode the plain list field
     * is null, and every accessor branches on which mode is active.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements MessageReactionOrBuilder {
        /**
         * Ownership bits: 16 for groups_, 32 for reactions_, 64 for myReactions_ and 256 for
         * lastReactionDelta_. A set bit means the list is a private mutable copy; a clear bit
         * means it may be shared and must be copied before it is changed.
         */
        private int bitField0_;
        private Object dialogId_;
        private int messageId_;
        private long lastUpdated_;
        private boolean deleted_;
        private List<ReactionGroup> groups_;
        /**
         * Null until getGroupsFieldBuilder creates it; while it is non-null, groups_ is null and
         * holds no data.
         */
        private RepeatedFieldBuilderV3<ReactionGroup, ReactionGroup.Builder, ReactionGroupOrBuilder> groupsBuilder_;
        private List<Reaction> reactions_;
        private RepeatedFieldBuilderV3<Reaction, Reaction.Builder, ReactionOrBuilder> reactionsBuilder_;
        private LazyStringList myReactions_;
        private boolean withMyReactions_;
        private List<Reaction> lastReactionDelta_;
        private RepeatedFieldBuilderV3<Reaction, Reaction.Builder, ReactionOrBuilder> lastReactionDeltaBuilder_;

        public static final Descriptor getDescriptor() {
            return DeviceMessageDescriptors.internal_static_im_MessageReaction_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return DeviceMessageDescriptors.internal_static_im_MessageReaction_fieldAccessorTable.ensureFieldAccessorsInitialized(MessageReaction.class, Builder.class);
        }

        /**
         * Both constructors start every field at the message default and then let
         * maybeForceBuilderInitialization switch the lists to builder mode when needed.
         */
        private Builder() {
            this.dialogId_ = "";
            this.groups_ = Collections.emptyList();
            this.reactions_ = Collections.emptyList();
            this.myReactions_ = LazyStringArrayList.EMPTY;
            this.lastReactionDelta_ = Collections.emptyList();
            this.maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.dialogId_ = "";
            this.groups_ = Collections.emptyList();
            this.reactions_ = Collections.emptyList();
            this.myReactions_ = LazyStringArrayList.EMPTY;
            this.lastReactionDelta_ = Collections.emptyList();
            this.maybeForceBuilderInitialization();
        }

        /**
         * When the library's alwaysUseFieldBuilders flag is set, all three field builders are
         * created up front, so those lists are in builder mode from the start.
         */
        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                this.getGroupsFieldBuilder();
                this.getReactionsFieldBuilder();
                this.getLastReactionDeltaFieldBuilder();
            }

        }

        /**
         * Each message list is reset in whatever mode it is in. -17, -33, -65 and -257 are the
         * complements of 16, 32, 64 and 256, so each one clears a single ownership bit.
         */
        public Builder clear() {
            super.clear();
            this.dialogId_ = "";
            this.messageId_ = 0;
            this.lastUpdated_ = 0L;
            this.deleted_ = false;
            if (this.groupsBuilder_ == null) {
                this.groups_ = Collections.emptyList();
                this.bitField0_ &= -17;
            } else {
                this.groupsBuilder_.clear();
            }

            if (this.reactionsBuilder_ == null) {
                this.reactions_ = Collections.emptyList();
                this.bitField0_ &= -33;
            } else {
                this.reactionsBuilder_.clear();
            }

            this.myReactions_ = LazyStringArrayList.EMPTY;
            this.bitField0_ &= -65;
            this.withMyReactions_ = false;
            if (this.lastReactionDeltaBuilder_ == null) {
                this.lastReactionDelta_ = Collections.emptyList();
                this.bitField0_ &= -257;
            } else {
                this.lastReactionDeltaBuilder_.clear();
            }

            return this;
        }

        public Descriptor getDescriptorForType() {
            return DeviceMessageDescriptors.internal_static_im_MessageReaction_descriptor;
        }

        public MessageReaction getDefaultInstanceForType() {
            return MessageReaction.getDefaultInstance();
        }

        /**
         * Runs buildPartial and checks isInitialized on the result before returning it.
         */
        public MessageReaction build() {
            MessageReaction result = this.buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            } else {
                return result;
            }
        }

        /**
         * Copies the scalars, then for each list either freezes an owned plain list and shares it
         * with the result, or asks the field builder for its built list. The ownership bit is
         * cleared after freezing, so the next builder change copies the list instead of altering
         * the one the message now holds.
         */
        public MessageReaction buildPartial() {
            MessageReaction result = new MessageReaction(this);
            result.dialogId_ = this.dialogId_;
            result.messageId_ = this.messageId_;
            result.lastUpdated_ = this.lastUpdated_;
            result.deleted_ = this.deleted_;
            if (this.groupsBuilder_ == null) {
                if ((this.bitField0_ & 16) == 16) {
                    this.groups_ = Collections.unmodifiableList(this.groups_);
                    this.bitField0_ &= -17;
                }

                result.groups_ = this.groups_;
            } else {
                result.groups_ = this.groupsBuilder_.build();
            }

            if (this.reactionsBuilder_ == null) {
                if ((this.bitField0_ & 32) == 32) {
                    this.reactions_ = Collections.unmodifiableList(this.reactions_);
                    this.bitField0_ &= -33;
                }

                result.reactions_ = this.reactions_;
            } else {
                result.reactions_ = this.reactionsBuilder_.build();
            }

            // myReactions_ has no builder mode; an owned list is replaced by its unmodifiable view
            // before it is shared.
            if ((this.bitField0_ & 64) == 64) {
                this.myReactions_ = this.myReactions_.getUnmodifiableView();
                this.bitField0_ &= -65;
            }

            result.myReactions_ = this.myReactions_;
            result.withMyReactions_ = this.withMyReactions_;
            if (this.lastReactionDeltaBuilder_ == null) {
                if ((this.bitField0_ & 256) == 256) {
                    this.lastReactionDelta_ = Collections.unmodifiableList(this.lastReactionDelta_);
                    this.bitField0_ &= -257;
                }

                result.lastReactionDelta_ = this.lastReactionDelta_;
            } else {
                result.lastReactionDelta_ = this.lastReactionDeltaBuilder_.build();
            }

            // The built message's own bitField0_ is set to zero.
            result.bitField0_ = 0;
            this.onBuilt();
            return result;
        }

        public Builder clone() {
            return super.clone();
        }

        public Builder setField(FieldDescriptor field, Object value) {
            return super.setField(field, value);
        }

        public Builder clearField(FieldDescriptor field) {
            return super.clearField(field);
        }

        public Builder clearOneof(OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        public Builder setRepeatedField(FieldDescriptor field, int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        public Builder addRepeatedField(FieldDescriptor field, Object value) {
            return super.addRepeatedField(field, value);
        }

        /**
         * A MessageReaction takes the typed merge below; any other Message uses the superclass's
         * generic merge.
         */
        public Builder mergeFrom(Message other) {
            if (other instanceof MessageReaction) {
                return this.mergeFrom((MessageReaction)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Merging the default instance is skipped by identity. Scalars are overwritten only when
         * other's value is non-default, so a merge cannot reset deleted or withMyReactions to
         * false. Every list gets other's entries appended after this builder's own.
         */
        public Builder mergeFrom(MessageReaction other) {
            if (other == MessageReaction.getDefaultInstance()) {
                return this;
            } else {
                if (!other.getDialogId().isEmpty()) {
                    // After the getDialogId call above, other.dialogId_ holds the decoded String,
                    // which is copied directly.
                    this.dialogId_ = other.dialogId_;
                    this.onChanged();
                }

                if (other.getMessageId() != 0) {
                    this.setMessageId(other.getMessageId());
                }

                if (other.getLastUpdated() != 0L) {
                    this.setLastUpdated(other.getLastUpdated());
                }

                if (other.getDeleted()) {
                    this.setDeleted(other.getDeleted());
                }

                // In list mode, an empty list takes other's list without copying and clears bit
                // 16, so any later change copies it; otherwise the list is made private and
                // other's groups are appended. With 2 groups here and 3 in other, the result has
                // 5, in that order.
                if (this.groupsBuilder_ == null) {
                    if (!other.groups_.isEmpty()) {
                        if (this.groups_.isEmpty()) {
                            this.groups_ = other.groups_;
                            this.bitField0_ &= -17;
                        } else {
                            this.ensureGroupsIsMutable();
                            this.groups_.addAll(other.groups_);
                        }

                        this.onChanged();
                    }
                } else if (!other.groups_.isEmpty()) {
                    if (this.groupsBuilder_.isEmpty()) {
                        this.groupsBuilder_.dispose();
                        this.groupsBuilder_ = null;
                        this.groups_ = other.groups_;
                        this.bitField0_ &= -17;
                        this.groupsBuilder_ = GeneratedMessageV3.alwaysUseFieldBuilders ? this.getGroupsFieldBuilder() : null;
                    } else {
                        this.groupsBuilder_.addAllMessages(other.groups_);
                    }
                }

                // The same two-mode merge as groups, applied to reactions with bit 32.
                if (this.reactionsBuilder_ == null) {
                    if (!other.reactions_.isEmpty()) {
                        if (this.reactions_.isEmpty()) {
                            this.reactions_ = other.reactions_;
                            this.bitField0_ &= -33;
                        } else {
                            this.ensureReactionsIsMutable();
                            this.reactions_.addAll(other.reactions_);
                        }

                        this.onChanged();
                    }
                } else if (!other.reactions_.isEmpty()) {
                    if (this.reactionsBuilder_.isEmpty()) {
                        this.reactionsBuilder_.dispose();
                        this.reactionsBuilder_ = null;
                        this.reactions_ = other.reactions_;
                        this.bitField0_ &= -33;
                        this.reactionsBuilder_ = GeneratedMessageV3.alwaysUseFieldBuilders ? this.getReactionsFieldBuilder() : null;
                    } else {
                        this.reactionsBuilder_.addAllMessages(other.reactions_);
                    }
                }

                // myReactions merges as a plain list: it takes other's list when empty, and
                // otherwise copies and appends, under bit 64.
                if (!other.myReactions_.isEmpty()) {
                    if (this.myReactions_.isEmpty()) {
                        this.myReactions_ = other.myReactions_;
                        this.bitField0_ &= -65;
                    } else {
                        this.ensureMyReactionsIsMutable();
                        this.myReactions_.addAll(other.myReactions_);
                    }

                    this.onChanged();
                }

                if (other.getWithMyReactions()) {
                    this.setWithMyReactions(other.getWithMyReactions());
                }

                // The same two-mode merge as groups, applied to lastReactionDelta with bit 256.
                if (this.lastReactionDeltaBuilder_ == null) {
                    if (!other.lastReactionDelta_.isEmpty()) {
                        if (this.lastReactionDelta_.isEmpty()) {
                            this.lastReactionDelta_ = other.lastReactionDelta_;
                            this.bitField0_ &= -257;
                        } else {
                            this.ensureLastReactionDeltaIsMutable();
                            this.lastReactionDelta_.addAll(other.lastReactionDelta_);
                        }

                        this.onChanged();
                    }
                } else if (!other.lastReactionDelta_.isEmpty()) {
                    if (this.lastReactionDeltaBuilder_.isEmpty()) {
                        this.lastReactionDeltaBuilder_.dispose();
                        this.lastReactionDeltaBuilder_ = null;
                        this.lastReactionDelta_ = other.lastReactionDelta_;
                        this.bitField0_ &= -257;
                        this.lastReactionDeltaBuilder_ = GeneratedMessageV3.alwaysUseFieldBuilders ? this.getLastReactionDeltaFieldBuilder() : null;
                    } else {
                        this.lastReactionDeltaBuilder_.addAllMessages(other.lastReactionDelta_);
                    }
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
         * Parses a whole MessageReaction and merges it in. If parsing fails, the fields read so
         * far are merged in the finally block before the unwrapped exception is rethrown.
         */
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            MessageReaction parsedMessage = null;

            try {
                parsedMessage = (MessageReaction)MessageReaction.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (MessageReaction)e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    this.mergeFrom(parsedMessage);
                }

            }

            return this;
        }

        /**
         * Decodes and caches the String form, as the message getter does.
         */
        public String getDialogId() {
            Object ref = this.dialogId_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString)ref;
                String s = bs.toStringUtf8();
                this.dialogId_ = s;
                return s;
            } else {
                return (String)ref;
            }
        }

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

        /**
         * Null throws NullPointerException; an empty string is accepted and leaves field 1 out of
         * the output.
         */
        public Builder setDialogId(String value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.dialogId_ = value;
                this.onChanged();
                return this;
            }
        }

        /**
         * Resets to the default instance's dialog id, the empty string.
         */
        public Builder clearDialogId() {
            this.dialogId_ = MessageReaction.getDefaultInstance().getDialogId();
            this.onChanged();
            return this;
        }

        /**
         * Invalid UTF-8 is refused when set; valid bytes are stored as a ByteString and decoded
         * only when read as a String.
         */
        public Builder setDialogIdBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                AbstractMessageLite.checkByteStringIsUtf8(value);
                this.dialogId_ = value;
                this.onChanged();
                return this;
            }
        }

        public int getMessageId() {
            return this.messageId_;
        }

        /**
         * 0 is the default and is not written, so setting 0 has the same effect as clearing.
         */
        public Builder setMessageId(int value) {
            this.messageId_ = value;
            this.onChanged();
            return this;
        }

        public Builder clearMessageId() {
            this.messageId_ = 0;
            this.onChanged();
            return this;
        }

        public long getLastUpdated() {
            return this.lastUpdated_;
        }

        /**
         * 0L is the default and is left out of the output.
         */
        public Builder setLastUpdated(long value) {
            this.lastUpdated_ = value;
            this.onChanged();
            return this;
        }

        public Builder clearLastUpdated() {
            this.lastUpdated_ = 0L;
            this.onChanged();
            return this;
        }

        public boolean getDeleted() {
            return this.deleted_;
        }

        /**
         * false is the default, so setting false has the same effect as clearDeleted.
         */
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

        /**
         * Called only while groupsBuilder_ is null, when groups_ holds the data. It copies a
         * shared list into a private ArrayList and sets bit 16, and does nothing if the list is
         * already owned.
         */
        private void ensureGroupsIsMutable() {
            if ((this.bitField0_ & 16) != 16) {
                this.groups_ = new ArrayList(this.groups_);
                this.bitField0_ |= 16;
            }

        }

        /**
         * Returns a read-only view in list mode; in builder mode the field builder supplies the
         * message list.
         */
        public List<ReactionGroup> getGroupsList() {
            return this.groupsBuilder_ == null ? Collections.unmodifiableList(this.groups_) : this.groupsBuilder_.getMessageList();
        }

        /**
         * Counts from whichever store is active; this never switches modes.
         */
        public int getGroupsCount() {
            return this.groupsBuilder_ == null ? this.groups_.size() : this.groupsBuilder_.getCount();
        }

        public ReactionGroup getGroups(int index) {
            return this.groupsBuilder_ == null ? this.groups_.get(index) : this.groupsBuilder_.getMessage(index);
        }

        /**
         * Null is rejected here in list mode; in builder mode the value is passed to the field
         * builder's setMessage.
         */
        public Builder setGroups(int index, ReactionGroup value) {
            if (this.groupsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }

                this.ensureGroupsIsMutable();
                this.groups_.set(index, value);
                this.onChanged();
            } else {
                this.groupsBuilder_.setMessage(index, value);
            }

            return this;
        }

        /**
         * builderForValue is built at call time, so later changes to that builder do not affect
         * the stored element.
         */
        public Builder setGroups(int index, ReactionGroup.Builder builderForValue) {
            if (this.groupsBuilder_ == null) {
                this.ensureGroupsIsMutable();
                this.groups_.set(index, builderForValue.build());
                this.onChanged();
            } else {
                this.groupsBuilder_.setMessage(index, builderForValue.build());
            }

            return this;
        }

        /**
         * Appends at the end; in list mode the list is made private first.
         */
        public Builder addGroups(ReactionGroup value) {
            if (this.groupsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }

                this.ensureGroupsIsMutable();
                this.groups_.add(value);
                this.onChanged();
            } else {
                this.groupsBuilder_.addMessage(value);
            }

            return this;
        }

        /**
         * Inserts at index and shifts later elements right; in list mode an index above the
         * current size throws IndexOutOfBoundsException.
         */
        public Builder addGroups(int index, ReactionGroup value) {
            if (this.groupsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }

                this.ensureGroupsIsMutable();
                this.groups_.add(index, value);
                this.onChanged();
            } else {
                this.groupsBuilder_.addMessage(index, value);
            }

            return this;
        }

        /**
         * Builds the given builder immediately and appends the result.
         */
        public Builder addGroups(ReactionGroup.Builder builderForValue) {
            if (this.groupsBuilder_ == null) {
                this.ensureGroupsIsMutable();
                this.groups_.add(builderForValue.build());
                this.onChanged();
            } else {
                this.groupsBuilder_.addMessage(builderForValue.build());
            }

            return this;
        }

        public Builder addGroups(int index, ReactionGroup.Builder builderForValue) {
            if (this.groupsBuilder_ == null) {
                this.ensureGroupsIsMutable();
                this.groups_.add(index, builderForValue.build());
                this.onChanged();
            } else {
                this.groupsBuilder_.addMessage(index, builderForValue.build());
            }

            return this;
        }

        /**
         * Appends the values in iteration order to the active store.
         */
        public Builder addAllGroups(Iterable<? extends ReactionGroup> values) {
            if (this.groupsBuilder_ == null) {
                this.ensureGroupsIsMutable();
                AbstractMessageLite.Builder.addAll(values, this.groups_);
                this.onChanged();
            } else {
                this.groupsBuilder_.addAllMessages(values);
            }

            return this;
        }

        /**
         * In list mode this drops the reference instead of emptying in place, since the list may
         * be shared with a built message.
         */
        public Builder clearGroups() {
            if (this.groupsBuilder_ == null) {
                this.groups_ = Collections.emptyList();
                this.bitField0_ &= -17;
                this.onChanged();
            } else {
                this.groupsBuilder_.clear();
            }

            return this;
        }

        /**
         * Removes the element at index and shifts later elements left.
         */
        public Builder removeGroups(int index) {
            if (this.groupsBuilder_ == null) {
                this.ensureGroupsIsMutable();
                this.groups_.remove(index);
                this.onChanged();
            } else {
                this.groupsBuilder_.remove(index);
            }

            return this;
        }

        /**
         * Switches groups to builder mode for good and returns the nested builder at index; edits
         * made through it appear in the list that buildPartial produces later.
         */
        public ReactionGroup.Builder getGroupsBuilder(int index) {
            return (ReactionGroup.Builder)this.getGroupsFieldBuilder().getBuilder(index);
        }

        /**
         * Reads from the active store without forcing a switch to builder mode.
         */
        public ReactionGroupOrBuilder getGroupsOrBuilder(int index) {
            return this.groupsBuilder_ == null ? this.groups_.get(index) : this.groupsBuilder_.getMessageOrBuilder(index);
        }

        public List<? extends ReactionGroupOrBuilder> getGroupsOrBuilderList() {
            return this.groupsBuilder_ != null ? this.groupsBuilder_.getMessageOrBuilderList() : Collections.unmodifiableList(this.groups_);
        }

        /**
         * Appends a nested builder seeded from the default ReactionGroup, switching to builder
         * mode.
         */
        public ReactionGroup.Builder addGroupsBuilder() {
            return (ReactionGroup.Builder)this.getGroupsFieldBuilder().addBuilder(MessageReaction.ReactionGroup.getDefaultInstance());
        }

        /**
         * Inserts a nested builder at index, switching to builder mode.
         */
        public ReactionGroup.Builder addGroupsBuilder(int index) {
            return (ReactionGroup.Builder)this.getGroupsFieldBuilder().addBuilder(index, MessageReaction.ReactionGroup.getDefaultInstance());
        }

        /**
         * Switches to builder mode and returns the nested builders.
         */
        public List<ReactionGroup.Builder> getGroupsBuilderList() {
            return this.getGroupsFieldBuilder().getBuilderList();
        }

        /**
         * Creates the field builder from the current list, telling it through bit 16 whether that
         * list is already a private copy, and registers this builder as its parent. groups_ is
         * then nulled, so from here on only the field builder holds the entries.
         */
        private RepeatedFieldBuilderV3<ReactionGroup, ReactionGroup.Builder, ReactionGroupOrBuilder> getGroupsFieldBuilder() {
            if (this.groupsBuilder_ == null) {
                this.groupsBuilder_ = new RepeatedFieldBuilderV3(this.groups_, (this.bitField0_ & 16) == 16, this.getParentForChildren(), this.isClean());
                this.groups_ = null;
            }

            return this.groupsBuilder_;
        }

        /**
         * The same copy-on-write as ensureGroupsIsMutable, under bit 32, and called only while
         * reactionsBuilder_ is null.
         */
        private void ensureReactionsIsMutable() {
            if ((this.bitField0_ & 32) != 32) {
                this.reactions_ = new ArrayList(this.reactions_);
                this.bitField0_ |= 32;
            }

        }

        /**
         * Returns a read-only view in list mode, or the field builder's message list in builder
         * mode.
         */
        public List<Reaction> getReactionsList() {
            return this.reactionsBuilder_ == null ? Collections.unmodifiableList(this.reactions_) : this.reactionsBuilder_.getMessageList();
        }

        public int getReactionsCount() {
            return this.reactionsBuilder_ == null ? this.reactions_.size() : this.reactionsBuilder_.getCount();
        }

        public Reaction getReactions(int index) {
            return this.reactionsBuilder_ == null ? this.reactions_.get(index) : this.reactionsBuilder_.getMessage(index);
        }

        /**
         * Null is rejected in list mode; in builder mode the value goes to setMessage.
         */
        public Builder setReactions(int index, Reaction value) {
            if (this.reactionsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }

                this.ensureReactionsIsMutable();
                this.reactions_.set(index, value);
                this.onChanged();
            } else {
                this.reactionsBuilder_.setMessage(index, value);
            }

            return this;
        }

        /**
         * Builds builderForValue at once, so the stored Reaction does not change with that builder
         * later.
         */
        public Builder setReactions(int index, Reaction.Builder builderForValue) {
            if (this.reactionsBuilder_ == null) {
                this.ensureReactionsIsMutable();
                this.reactions_.set(index, builderForValue.build());
                this.onChanged();
            } else {
                this.reactionsBuilder_.setMessage(index, builderForValue.build());
            }

            return this;
        }

        /**
         * Appends a Reaction; in list mode the list is made private first.
         */
        public Builder addReactions(Reaction value) {
            if (this.reactionsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }

                this.ensureReactionsIsMutable();
                this.reactions_.add(value);
                this.onChanged();
            } else {
                this.reactionsBuilder_.addMessage(value);
            }

            return this;
        }

        public Builder addReactions(int index, Reaction value) {
            if (this.reactionsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }

                this.ensureReactionsIsMutable();
                this.reactions_.add(index, value);
                this.onChanged();
            } else {
                this.reactionsBuilder_.addMessage(index, value);
            }

            return this;
        }

        /**
         * Builds the given builder immediately and appends the result.
         */
        public Builder addReactions(Reaction.Builder builderForValue) {
            if (this.reactionsBuilder_ == null) {
                this.ensureReactionsIsMutable();
                this.reactions_.add(builderForValue.build());
                this.onChanged();
            } else {
                this.reactionsBuilder_.addMessage(builderForValue.build());
            }

            return this;
        }

        public Builder addReactions(int index, Reaction.Builder builderForValue) {
            if (this.reactionsBuilder_ == null) {
                this.ensureReactionsIsMutable();
                this.reactions_.add(index, builderForValue.build());
                this.onChanged();
            } else {
                this.reactionsBuilder_.addMessage(index, builderForValue.build());
            }

            return this;
        }

        public Builder addAllReactions(Iterable<? extends Reaction> values) {
            if (this.reactionsBuilder_ == null) {
                this.ensureReactionsIsMutable();
                AbstractMessageLite.Builder.addAll(values, this.reactions_);
                this.onChanged();
            } else {
                this.reactionsBuilder_.addAllMessages(values);
            }

            return this;
        }

        /**
         * In list mode this replaces the list with the shared empty list and clears bit 32.
         */
        public Builder clearReactions() {
            if (this.reactionsBuilder_ == null) {
                this.reactions_ = Collections.emptyList();
                this.bitField0_ &= -33;
                this.onChanged();
            } else {
                this.reactionsBuilder_.clear();
            }

            return this;
        }

        /**
         * Removes the Reaction at index and shifts the rest left.
         */
        public Builder removeReactions(int index) {
            if (this.reactionsBuilder_ == null) {
                this.ensureReactionsIsMutable();
                this.reactions_.remove(index);
                this.onChanged();
            } else {
                this.reactionsBuilder_.remove(index);
            }

            return this;
        }

        /**
         * Switches reactions to builder mode for good and returns the nested builder at index.
         */
        public Reaction.Builder getReactionsBuilder(int index) {
            return (Reaction.Builder)this.getReactionsFieldBuilder().getBuilder(index);
        }

        public ReactionOrBuilder getReactionsOrBuilder(int index) {
            return this.reactionsBuilder_ == null ? this.reactions_.get(index) : this.reactionsBuilder_.getMessageOrBuilder(index);
        }

        public List<? extends ReactionOrBuilder> getReactionsOrBuilderList() {
            return this.reactionsBuilder_ != null ? this.reactionsBuilder_.getMessageOrBuilderList() : Collections.unmodifiableList(this.reactions_);
        }

        /**
         * Adds a nested builder seeded from the default Reaction and switches to builder mode.
         */
        public Reaction.Builder addReactionsBuilder() {
            return (Reaction.Builder)this.getReactionsFieldBuilder().addBuilder(MessageReaction.Reaction.getDefaultInstance());
        }

        public Reaction.Builder addReactionsBuilder(int index) {
            return (Reaction.Builder)this.getReactionsFieldBuilder().addBuilder(index, MessageReaction.Reaction.getDefaultInstance());
        }

        public List<Reaction.Builder> getReactionsBuilderList() {
            return this.getReactionsFieldBuilder().getBuilderList();
        }

        /**
         * Hands the current list and its ownership bit 32 to a new field builder, then nulls
         * reactions_.
         */
        private RepeatedFieldBuilderV3<Reaction, Reaction.Builder, ReactionOrBuilder> getReactionsFieldBuilder() {
            if (this.reactionsBuilder_ == null) {
                this.reactionsBuilder_ = new RepeatedFieldBuilderV3(this.reactions_, (this.bitField0_ & 32) == 32, this.getParentForChildren(), this.isClean());
                this.reactions_ = null;
            }

            return this.reactionsBuilder_;
        }

        /**
         * Copies a shared list into a new LazyStringArrayList and sets bit 64; it does nothing
         * when the list is already owned.
         */
        private void ensureMyReactionsIsMutable() {
            if ((this.bitField0_ & 64) != 64) {
                this.myReactions_ = new LazyStringArrayList(this.myReactions_);
                this.bitField0_ |= 64;
            }

        }

        /**
         * An unmodifiable view over the current list; for an owned list, later additions show
         * through it.
         */
        public ProtocolStringList getMyReactionsList() {
            return this.myReactions_.getUnmodifiableView();
        }

        public int getMyReactionsCount() {
            return this.myReactions_.size();
        }

        public String getMyReactions(int index) {
            return this.myReactions_.get(index);
        }

        public ByteString getMyReactionsBytes(int index) {
            return this.myReactions_.getByteString(index);
        }

        /**
         * Null throws NullPointerException; otherwise the list is made private and the entry at
         * index is replaced.
         */
        public Builder setMyReactions(int index, String value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.ensureMyReactionsIsMutable();
                this.myReactions_.set(index, value);
                this.onChanged();
                return this;
            }
        }

        /**
         * Null throws NullPointerException; an empty string is kept as an entry and written with
         * tag 66 like any other.
         */
        public Builder addMyReactions(String value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.ensureMyReactionsIsMutable();
                this.myReactions_.add(value);
                this.onChanged();
                return this;
            }
        }

        /**
         * Makes the list private and appends the values in iteration order.
         */
        public Builder addAllMyReactions(Iterable<String> values) {
            this.ensureMyReactionsIsMutable();
            AbstractMessageLite.Builder.addAll(values, this.myReactions_);
            this.onChanged();
            return this;
        }

        /**
         * Goes back to the shared EMPTY list and clears bit 64 instead of emptying a list that may
         * be shared.
         */
        public Builder clearMyReactions() {
            this.myReactions_ = LazyStringArrayList.EMPTY;
            this.bitField0_ &= -65;
            this.onChanged();
            return this;
        }

        /**
         * Checks the bytes as UTF-8 before storing them; the entry stays a ByteString until it is
         * read as a String.
         */
        public Builder addMyReactionsBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                AbstractMessageLite.checkByteStringIsUtf8(value);
                this.ensureMyReactionsIsMutable();
                this.myReactions_.add(value);
                this.onChanged();
                return this;
            }
        }

        public boolean getWithMyReactions() {
            return this.withMyReactions_;
        }

        /**
         * false is the default and is not written, so only true reaches the output.
         */
        public Builder setWithMyReactions(boolean value) {
            this.withMyReactions_ = value;
            this.onChanged();
            return this;
        }

        public Builder clearWithMyReactions() {
            this.withMyReactions_ = false;
            this.onChanged();
            return this;
        }

        /**
         * Copy-on-write for lastReactionDelta_ under bit 256, called only while
         * lastReactionDeltaBuilder_ is null.
         */
        private void ensureLastReactionDeltaIsMutable() {
            if ((this.bitField0_ & 256) != 256) {
                this.lastReactionDelta_ = new ArrayList(this.lastReactionDelta_);
                this.bitField0_ |= 256;
            }

        }

        /**
         * Returns a read-only view in list mode, or the field builder's messages in builder mode.
         */
        public List<Reaction> getLastReactionDeltaList() {
            return this.lastReactionDeltaBuilder_ == null ? Collections.unmodifiableList(this.lastReactionDelta_) : this.lastReactionDeltaBuilder_.getMessageList();
        }

        public int getLastReactionDeltaCount() {
            return this.lastReactionDeltaBuilder_ == null ? this.lastReactionDelta_.size() : this.lastReactionDeltaBuilder_.getCount();
        }

        public Reaction getLastReactionDelta(int index) {
            return this.lastReactionDeltaBuilder_ == null ? this.lastReactionDelta_.get(index) : this.lastReactionDeltaBuilder_.getMessage(index);
        }

        /**
         * Null is rejected in list mode; in builder mode the value goes to setMessage.
         */
        public Builder setLastReactionDelta(int index, Reaction value) {
            if (this.lastReactionDeltaBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }

                this.ensureLastReactionDeltaIsMutable();
                this.lastReactionDelta_.set(index, value);
                this.onChanged();
            } else {
                this.lastReactionDeltaBuilder_.setMessage(index, value);
            }

            return this;
        }

        /**
         * Builds the given builder immediately, so later changes to it are not reflected.
         */
        public Builder setLastReactionDelta(int index, Reaction.Builder builderForValue) {
            if (this.lastReactionDeltaBuilder_ == null) {
                this.ensureLastReactionDeltaIsMutable();
                this.lastReactionDelta_.set(index, builderForValue.build());
                this.onChanged();
            } else {
                this.lastReactionDeltaBuilder_.setMessage(index, builderForValue.build());
            }

            return this;
        }

        /**
         * Appends a Reaction; in list mode the list is made private first.
         */
        public Builder addLastReactionDelta(Reaction value) {
            if (this.lastReactionDeltaBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }

                this.ensureLastReactionDeltaIsMutable();
                this.lastReactionDelta_.add(value);
                this.onChanged();
            } else {
                this.lastReactionDeltaBuilder_.addMessage(value);
            }

            return this;
        }

        public Builder addLastReactionDelta(int index, Reaction value) {
            if (this.lastReactionDeltaBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }

                this.ensureLastReactionDeltaIsMutable();
                this.lastReactionDelta_.add(index, value);
                this.onChanged();
            } else {
                this.lastReactionDeltaBuilder_.addMessage(index, value);
            }

            return this;
        }

        /**
         * Builds the given builder at call time and appends the result.
         */
        public Builder addLastReactionDelta(Reaction.Builder builderForValue) {
            if (this.lastReactionDeltaBuilder_ == null) {
                this.ensureLastReactionDeltaIsMutable();
                this.lastReactionDelta_.add(builderForValue.build());
                this.onChanged();
            } else {
                this.lastReactionDeltaBuilder_.addMessage(builderForValue.build());
            }

            return this;
        }

        public Builder addLastReactionDelta(int index, Reaction.Builder builderForValue) {
            if (this.lastReactionDeltaBuilder_ == null) {
                this.ensureLastReactionDeltaIsMutable();
                this.lastReactionDelta_.add(index, builderForValue.build());
                this.onChanged();
            } else {
                this.lastReactionDeltaBuilder_.addMessage(index, builderForValue.build());
            }

            return this;
        }

        /**
         * Appends the values in iteration order to whichever store is active.
         */
        public Builder addAllLastReactionDelta(Iterable<? extends Reaction> values) {
            if (this.lastReactionDeltaBuilder_ == null) {
                this.ensureLastReactionDeltaIsMutable();
                AbstractMessageLite.Builder.addAll(values, this.lastReactionDelta_);
                this.onChanged();
            } else {
                this.lastReactionDeltaBuilder_.addAllMessages(values);
            }

            return this;
        }

        /**
         * In list mode this goes back to the shared empty list and clears bit 256.
         */
        public Builder clearLastReactionDelta() {
            if (this.lastReactionDeltaBuilder_ == null) {
                this.lastReactionDelta_ = Collections.emptyList();
                this.bitField0_ &= -257;
                this.onChanged();
            } else {
                this.lastReactionDeltaBuilder_.clear();
            }

            return this;
        }

        /**
         * Removes the entry at index and shifts the remaining entries left.
         */
        public Builder removeLastReactionDelta(int index) {
            if (this.lastReactionDeltaBuilder_ == null) {
                this.ensureLastReactionDeltaIsMutable();
                this.lastReactionDelta_.remove(index);
                this.onChanged();
            } else {
                this.lastReactionDeltaBuilder_.remove(index);
            }

            return this;
        }

        /**
         * Switches lastReactionDelta to builder mode for good and returns the nested builder at
         * index.
         */
        public Reaction.Builder getLastReactionDeltaBuilder(int index) {
            return (Reaction.Builder)this.getLastReactionDeltaFieldBuilder().getBuilder(index);
        }

        public ReactionOrBuilder getLastReactionDeltaOrBuilder(int index) {
            return this.lastReactionDeltaBuilder_ == null ? this.lastReactionDelta_.get(index) : this.lastReactionDeltaBuilder_.getMessageOrBuilder(index);
        }

        public List<? extends ReactionOrBuilder> getLastReactionDeltaOrBuilderList() {
            return this.lastReactionDeltaBuilder_ != null ? this.lastReactionDeltaBuilder_.getMessageOrBuilderList() : Collections.unmodifiableList(this.lastReactionDelta_);
        }

        /**
         * Appends a nested builder seeded from the default Reaction, switching to builder mode.
         */
        public Reaction.Builder addLastReactionDeltaBuilder() {
            return (Reaction.Builder)this.getLastReactionDeltaFieldBuilder().addBuilder(MessageReaction.Reaction.getDefaultInstance());
        }

        public Reaction.Builder addLastReactionDeltaBuilder(int index) {
            return (Reaction.Builder)this.getLastReactionDeltaFieldBuilder().addBuilder(index, MessageReaction.Reaction.getDefaultInstance());
        }

        public List<Reaction.Builder> getLastReactionDeltaBuilderList() {
            return this.getLastReactionDeltaFieldBuilder().getBuilderList();
        }

        /**
         * Creates the field builder from the current list and its ownership bit 256, then nulls
         * lastReactionDelta_ so only the field builder holds the entries.
         */
        private RepeatedFieldBuilderV3<Reaction, Reaction.Builder, ReactionOrBuilder> getLastReactionDeltaFieldBuilder() {
            if (this.lastReactionDeltaBuilder_ == null) {
                this.lastReactionDeltaBuilder_ = new RepeatedFieldBuilderV3(this.lastReactionDelta_, (this.bitField0_ & 256) == 256, this.getParentForChildren(), this.isClean());
                this.lastReactionDelta_ = null;
            }

            return this.lastReactionDeltaBuilder_;
        }

        /**
         * Replaces the unknown fields through the proto3 setter of the superclass.
         */
        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return super.setUnknownFieldsProto3(unknownFields);
        }

        /**
         * Merges the given unknown fields into this builder's set; mergeFrom calls this with the
         * other message's unknown fields.
         */
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
    }
}
