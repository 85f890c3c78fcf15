/*
 * Holds a request made of a dialog identifier and two ordered lists of tag messages, one of tags
 * to add and one of tags to remove, and converts it to and from the protocol buffer binary format.
 * Parsing goes through PARSER into the stream constructor, which fills the fields tag by tag,
 * freezes the lists and keeps unrecognised fields so writeTo emits them again. New values are
 * assembled in the nested Builder, whose buildPartial hands its lists to the immutable message.
 * Each list in the Builder is held either as a plain list or as a RepeatedFieldBuilderV3, never
 * both at once. Serialized size and hash code are computed once and then cached on the instance.
 */
package im.chat;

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
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import im.DialogTag;
import im.DialogTagOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class UpdateTagsOnDialogReq extends GeneratedMessageV3 implements UpdateTagsOnDialogReqOrBuilder {
    /**
     * Field numbers of the wire format; each one is shifted left by three and combined with wire
     * type 2 to form the tags the stream constructor matches.
     */
    public static final int ADDED_TAGS_FIELD_NUMBER = 2;
    public static final int DIALOG_ID_FIELD_NUMBER = 1;
    public static final int REMOVED_TAGS_FIELD_NUMBER = 3;
    /**
     * Shared empty message: dialog id "" and both lists empty; newBuilder and toBuilder start from
     * it, and mergeFrom treats it as "nothing to merge".
     */
    private static final UpdateTagsOnDialogReq DEFAULT_INSTANCE = new UpdateTagsOnDialogReq();
   /**
    * Every parseFrom and parseDelimitedFrom overload ends up here, so they all build through the
    * stream constructor below.
    */
   private static final Parser<UpdateTagsOnDialogReq> PARSER = new AbstractParser<UpdateTagsOnDialogReq>() {
      public UpdateTagsOnDialogReq parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return new UpdateTagsOnDialogReq(input, extensionRegistry);
      }
   };
    private static final long serialVersionUID = 0;
    private List<DialogTag> addedTags_;
    private int bitField0_;
    /**
     * Holds either a String or a ByteString of the same UTF-8 text; the getters swap one form for
     * the other on demand, and volatile makes the swapped reference visible to other threads.
     */
    private volatile Object dialogId_;
    /**
     * Cache for isInitialized: -1 means not yet computed, 1 means true, 0 means false.
     */
    private byte memoizedIsInitialized = -1;
    private List<DialogTag> removedTags_;

    /**
     * Defaults used by DEFAULT_INSTANCE and by the stream constructor; the shared immutable empty
     * lists stand in until a first element arrives.
     */
    private UpdateTagsOnDialogReq() {
        this.dialogId_ = "";
        this.addedTags_ = Collections.emptyList();
        this.removedTags_ = Collections.emptyList();
    }

    /**
     * Reads fields until the end of input, keeping the last dialog id seen and appending list
     * elements in input order.
     */
    private UpdateTagsOnDialogReq(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        // Sets the defaults first, so any field absent from the input stays "" or an empty list.
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
        boolean done = false;
        // Local bit set: bit 2 means addedTags_ is already a private ArrayList, bit 4 the same for
        // removedTags_; it decides both when to allocate and which lists to freeze afterwards.
        int i = 0;
        while (!done) {
            try {
                try {
                    // A tag of 0 means the input has ended.
                    int tag = input.readTag();
                    if (tag == 0) {
                        done = true;
                    } else if (tag == 10) {
                        this.dialogId_ = input.readStringRequireUtf8();
                    } else if (tag == 18) {
                        // The first element replaces the shared empty list with a new ArrayList;
                        // later elements append, so three occurrences of tag 18 give a list of
                        // three in input order.
                        if ((i & 2) != 2) {
                            this.addedTags_ = new ArrayList();
                            i |= 2;
                        }
                        this.addedTags_.add(input.readMessage(DialogTag.parser(), extensionRegistry));
                    } else if (tag == 26) {
                        if ((i & 4) != 4) {
                            this.removedTags_ = new ArrayList();
                            i |= 4;
                        }
                        this.removedTags_.add(input.readMessage(DialogTag.parser(), extensionRegistry));
                    } else if (!parseUnknownFieldProto3(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                        done = true;
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Attaches this partly filled message so Builder.mergeFrom can still merge
                    // whatever was read before the error.
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e2) {
                    // Other I/O errors are wrapped so that callers only see
                    // InvalidProtocolBufferException, with the partial message attached.
                    throw new InvalidProtocolBufferException(e2).setUnfinishedMessage(this);
                }
            } catch (Throwable th) {
                if ((i & 2) == 2) {
                    this.addedTags_ = Collections.unmodifiableList(this.addedTags_);
                }
                if ((i & 4) == 4) {
                    this.removedTags_ = Collections.unmodifiableList(this.removedTags_);
                }
                this.unknownFields = unknownFieldsBuilder.build();
                makeExtensionsImmutable();
                throw th;
            }
        }
        // Normal end of input: only lists that were actually allocated need wrapping; untouched
        // ones are still the immutable empty list.
        if ((i & 2) == 2) {
            this.addedTags_ = Collections.unmodifiableList(this.addedTags_);
        }
        if ((i & 4) == 4) {
            this.removedTags_ = Collections.unmodifiableList(this.removedTags_);
        }
        this.unknownFields = unknownFieldsBuilder.build();
        makeExtensionsImmutable();
    }

    /**
     * The superclass takes the builder's unknown fields; buildPartial assigns the field values
     * right after this constructor returns.
     */
    private UpdateTagsOnDialogReq(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    public static UpdateTagsOnDialogReq getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return ChatProto.internal_static_im_chat_UpdateTagsOnDialogReq_descriptor;
    }

    /**
     * Because toBuilder on DEFAULT_INSTANCE skips merging, this returns a fresh empty Builder.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * The result starts with a copy of the prototype's non-default values, merged by the rules of
     * Builder.mergeFrom.
     */
    public static Builder newBuilder(UpdateTagsOnDialogReq prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Expects a varint length prefix before the message bytes, so several messages can be read one
     * after another from the same stream.
     */
    public static UpdateTagsOnDialogReq parseDelimitedFrom(InputStream input) throws IOException {
        return (UpdateTagsOnDialogReq) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static UpdateTagsOnDialogReq parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (UpdateTagsOnDialogReq) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Parsing never fails over missing fields here, since isInitialized always reports true; only
     * malformed bytes cause an exception.
     */
    public static UpdateTagsOnDialogReq parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (UpdateTagsOnDialogReq) PARSER.parseFrom(data);
    }

    public static UpdateTagsOnDialogReq parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (UpdateTagsOnDialogReq) PARSER.parseFrom(data, extensionRegistry);
    }

    public static UpdateTagsOnDialogReq parseFrom(CodedInputStream input) throws IOException {
        return (UpdateTagsOnDialogReq) GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static UpdateTagsOnDialogReq parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (UpdateTagsOnDialogReq) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static UpdateTagsOnDialogReq parseFrom(InputStream input) throws IOException {
        return (UpdateTagsOnDialogReq) GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static UpdateTagsOnDialogReq parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (UpdateTagsOnDialogReq) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static UpdateTagsOnDialogReq parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (UpdateTagsOnDialogReq) PARSER.parseFrom(data);
    }

    public static UpdateTagsOnDialogReq parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (UpdateTagsOnDialogReq) PARSER.parseFrom(data, extensionRegistry);
    }

    public static UpdateTagsOnDialogReq parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (UpdateTagsOnDialogReq) PARSER.parseFrom(data);
    }

    public static UpdateTagsOnDialogReq parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (UpdateTagsOnDialogReq) PARSER.parseFrom(data, extensionRegistry);
    }

    public static Parser<UpdateTagsOnDialogReq> parser() {
        return PARSER;
    }

    /**
     * Messages of other classes fall back to the superclass comparison. Lists are compared in
     * order, so added tags [a, b] and [b, a] are unequal, and unknown fields must match as well.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UpdateTagsOnDialogReq)) {
            return super.equals(obj);
        }
        UpdateTagsOnDialogReq other = (UpdateTagsOnDialogReq) obj;
        // getDialogId compares the text, so equality holds whether each side currently stores a
        // String or a ByteString.
        if (!((getDialogId().equals(other.getDialogId())) && getAddedTagsList().equals(other.getAddedTagsList()))) {
            return false;
        }
        if (getRemovedTagsList().equals(other.getRemovedTagsList()) && this.unknownFields.equals(other.unknownFields)) {
            return true;
        }
        return false;
    }

    /**
     * An index outside 0 to getAddedTagsCount() - 1 throws from List.get.
     */
    public DialogTag getAddedTags(int index) {
        return (DialogTag) this.addedTags_.get(index);
    }

    public int getAddedTagsCount() {
        return this.addedTags_.size();
    }

    /**
     * Returns the stored list itself, not a copy; the constructors and buildPartial store either
     * an empty list, an unmodifiableList wrapper or a list from a RepeatedFieldBuilderV3.
     */
    public List<DialogTag> getAddedTagsList() {
        return this.addedTags_;
    }

    /**
     * On a built message each element is a DialogTag, so the cast to the OrBuilder view always
     * holds.
     */
    public DialogTagOrBuilder getAddedTagsOrBuilder(int index) {
        return (DialogTagOrBuilder) this.addedTags_.get(index);
    }

    public List<? extends DialogTagOrBuilder> getAddedTagsOrBuilderList() {
        return this.addedTags_;
    }

    /**
     * If the field holds bytes, they are decoded once and the String is written back, so later
     * calls return it directly; parsed messages already hold a String.
     */
    public String getDialogId() {
        Object ref = this.dialogId_;
        if (ref instanceof String) {
            return (String) ref;
        }
        String s = ((ByteString) ref).toStringUtf8();
        this.dialogId_ = s;
        return s;
    }

    /**
     * The reverse conversion: encodes the String to UTF-8 once and caches the bytes, which
     * getSerializedSize and writeTo both use.
     */
    public ByteString getDialogIdBytes() {
        Object ref = this.dialogId_;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString b = ByteString.copyFromUtf8((String) ref);
        this.dialogId_ = b;
        return b;
    }

    public UpdateTagsOnDialogReq getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public Parser<UpdateTagsOnDialogReq> getParserForType() {
        return PARSER;
    }

    public DialogTag getRemovedTags(int index) {
        return (DialogTag) this.removedTags_.get(index);
    }

    public int getRemovedTagsCount() {
        return this.removedTags_.size();
    }

    public List<DialogTag> getRemovedTagsList() {
        return this.removedTags_;
    }

    public DialogTagOrBuilder getRemovedTagsOrBuilder(int index) {
        return (DialogTagOrBuilder) this.removedTags_.get(index);
    }

    public List<? extends DialogTagOrBuilder> getRemovedTagsOrBuilderList() {
        return this.removedTags_;
    }

    /**
     * memoizedSize of -1 means not yet computed; the result is stored so later calls, including
     * those made while writing a parent message, return at once.
     */
    public int getSerializedSize() {
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        // An empty id adds nothing because proto3 omits default values; for example, id "ab" adds
        // one tag byte, one length byte and two data bytes, 4 in all.
        size = 0 + (getDialogIdBytes().isEmpty() ? 0 : GeneratedMessageV3.computeStringSize(1, this.dialogId_));
        // Each element costs its tag, a length prefix and its own serialized size; the order and
        // rules here must match writeTo exactly.
        for (int i = 0; i < this.addedTags_.size(); i++) {
            size += CodedOutputStream.computeMessageSize(2, this.addedTags_.get(i));
        }
        for (int i2 = 0; i2 < this.removedTags_.size(); i2++) {
            size += CodedOutputStream.computeMessageSize(3, this.removedTags_.get(i2));
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSize = size;
        return size;
    }

    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * memoizedHashCode of 0 means not yet computed, so a hash that happens to equal 0 is simply
     * recomputed on every call.
     */
    public int hashCode() {
        int i = this.memoizedHashCode;
        if (i != 0) {
            return i;
        }
        // Mixes in the descriptor and then field 1 with its number, always including the id even
        // when empty.
        int hash = ((((779 + getDescriptor().hashCode()) * 37) + 1) * 53) + getDialogId().hashCode();
        // Lists are mixed in only when non-empty, so two messages that are equal under equals also
        // produce the same hash.
        if (getAddedTagsCount() > 0) {
            hash = (((hash * 37) + 2) * 53) + getAddedTagsList().hashCode();
        }
        if (getRemovedTagsCount() > 0) {
            hash = (((hash * 37) + 3) * 53) + getRemovedTagsList().hashCode();
        }
        int hashCode = (hash * 29) + this.unknownFields.hashCode();
        this.memoizedHashCode = hashCode;
        return hashCode;
    }

    /**
     * Lets the reflective field access of GeneratedMessageV3 find the getters of this class and of
     * its Builder.
     */
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return ChatProto.internal_static_im_chat_UpdateTagsOnDialogReq_fieldAccessorTable.ensureFieldAccessorsInitialized(UpdateTagsOnDialogReq.class, Builder.class);
    }

    /**
     * No field is checked, so the first call stores 1 and every call returns true.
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
     * The returned builder is tied to a parent builder, so edits made through it are reported to
     * that parent.
     */
    protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        return new Builder(parent);
    }

    /**
     * For the default instance the merge is skipped, since it has nothing to copy.
     */
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * Writes field 1, then every element of field 2, then every element of field 3, then the
     * unknown fields; the empty id is skipped exactly as in getSerializedSize.
     */
    public void writeTo(CodedOutputStream output) throws IOException {
        if (!getDialogIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, this.dialogId_);
        }
        for (int i = 0; i < this.addedTags_.size(); i++) {
            output.writeMessage(2, this.addedTags_.get(i));
        }
        for (int i2 = 0; i2 < this.removedTags_.size(); i2++) {
            output.writeMessage(3, this.removedTags_.get(i2));
        }
        this.unknownFields.writeTo(output);
    }

    /**
     * Mutable counterpart of the message: setters, adders and merges change its state, and build
     * or buildPartial produce an immutable UpdateTagsOnDialogReq from it.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements UpdateTagsOnDialogReqOrBuilder {
        /**
         * Once created, this owns the added tags and addedTags_ is set to null; every method tests
         * this field first to pick which of the two forms to use.
         */
        private RepeatedFieldBuilderV3<DialogTag, DialogTag.Builder, DialogTagOrBuilder> addedTagsBuilder_;
        private List<DialogTag> addedTags_;
        /**
         * Bit 2 set means addedTags_ is an ArrayList owned by this builder and may be written in
         * place; bit 4 means the same for removedTags_. When a bit is clear the list may be shared
         * and must be copied before any write.
         */
        private int bitField0_;
        private Object dialogId_;
        private RepeatedFieldBuilderV3<DialogTag, DialogTag.Builder, DialogTagOrBuilder> removedTagsBuilder_;
        private List<DialogTag> removedTags_;

        /**
         * The lists begin as the shared immutable empty list, with both ownership bits clear.
         */
        private Builder() {
            this.dialogId_ = "";
            this.addedTags_ = Collections.emptyList();
            this.removedTags_ = Collections.emptyList();
            maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.dialogId_ = "";
            this.addedTags_ = Collections.emptyList();
            this.removedTags_ = Collections.emptyList();
            maybeForceBuilderInitialization();
        }

        /**
         * Copy on write: for example, after mergeFrom adopts another message's list with bit 2
         * clear, the first add copies it into a new ArrayList, so the other message is never
         * changed.
         */
        private void ensureAddedTagsIsMutable() {
            if ((this.bitField0_ & 2) != 2) {
                this.addedTags_ = new ArrayList(this.addedTags_);
                this.bitField0_ |= 2;
            }
        }

        private void ensureRemovedTagsIsMutable() {
            if ((this.bitField0_ & 4) != 4) {
                this.removedTags_ = new ArrayList(this.removedTags_);
                this.bitField0_ |= 4;
            }
        }

        /**
         * Switches the added tags to field-builder form; the ownership bit tells the field builder
         * whether it may reuse the list, and nulling addedTags_ leaves only one form in use.
         */
        private RepeatedFieldBuilderV3<DialogTag, DialogTag.Builder, DialogTagOrBuilder> getAddedTagsFieldBuilder() {
            if (this.addedTagsBuilder_ == null) {
                this.addedTagsBuilder_ = new RepeatedFieldBuilderV3(this.addedTags_, (this.bitField0_ & 2) == 2, getParentForChildren(), isClean());
                this.addedTags_ = null;
            }
            return this.addedTagsBuilder_;
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return ChatProto.internal_static_im_chat_UpdateTagsOnDialogReq_descriptor;
        }

        private RepeatedFieldBuilderV3<DialogTag, DialogTag.Builder, DialogTagOrBuilder> getRemovedTagsFieldBuilder() {
            if (this.removedTagsBuilder_ == null) {
                // Same switch for removed tags, using ownership bit 4.
                this.removedTagsBuilder_ = new RepeatedFieldBuilderV3(this.removedTags_, (this.bitField0_ & 4) == 4, getParentForChildren(), isClean());
                this.removedTags_ = null;
            }
            return this.removedTagsBuilder_;
        }

        /**
         * When the library flag alwaysUseFieldBuilders is set, both lists start in field-builder
         * form right away.
         */
        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                getAddedTagsFieldBuilder();
                getRemovedTagsFieldBuilder();
            }
        }

        /**
         * In list form a null value is rejected before the list is touched; the list is copied
         * first if it is shared.
         */
        public Builder addAddedTags(DialogTag value) {
            if (this.addedTagsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureAddedTagsIsMutable();
                this.addedTags_.add(value);
                onChanged();
            } else {
                this.addedTagsBuilder_.addMessage(value);
            }
            return this;
        }

        /**
         * Forces field-builder form, appends an element with default values and returns its
         * builder; changes made through that builder show up in this one.
         */
        public DialogTag.Builder addAddedTagsBuilder() {
            return (DialogTag.Builder) getAddedTagsFieldBuilder().addBuilder(DialogTag.getDefaultInstance());
        }

        /**
         * Appends the values in iteration order after any existing elements.
         */
        public Builder addAllAddedTags(Iterable<? extends DialogTag> values) {
            if (this.addedTagsBuilder_ == null) {
                ensureAddedTagsIsMutable();
                AbstractMessageLite.Builder.addAll(values, this.addedTags_);
                onChanged();
            } else {
                this.addedTagsBuilder_.addAllMessages(values);
            }
            return this;
        }

        public Builder addAllRemovedTags(Iterable<? extends DialogTag> values) {
            if (this.removedTagsBuilder_ == null) {
                ensureRemovedTagsIsMutable();
                AbstractMessageLite.Builder.addAll(values, this.removedTags_);
                onChanged();
            } else {
                this.removedTagsBuilder_.addAllMessages(values);
            }
            return this;
        }

        public Builder addRemovedTags(DialogTag value) {
            if (this.removedTagsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureRemovedTagsIsMutable();
                this.removedTags_.add(value);
                onChanged();
            } else {
                this.removedTagsBuilder_.addMessage(value);
            }
            return this;
        }

        public DialogTag.Builder addRemovedTagsBuilder() {
            return (DialogTag.Builder) getRemovedTagsFieldBuilder().addBuilder(DialogTag.getDefaultInstance());
        }

        /**
         * -3 is the bit pattern ~2, so only the ownership bit of the added list is cleared,
         * because the list now points to the shared empty list.
         */
        public Builder clearAddedTags() {
            if (this.addedTagsBuilder_ == null) {
                this.addedTags_ = Collections.emptyList();
                this.bitField0_ &= -3;
                onChanged();
            } else {
                this.addedTagsBuilder_.clear();
            }
            return this;
        }

        /**
         * Resets to the default instance's id, which is the empty string set by the private
         * constructor.
         */
        public Builder clearDialogId() {
            this.dialogId_ = UpdateTagsOnDialogReq.getDefaultInstance().getDialogId();
            onChanged();
            return this;
        }

        public Builder clearRemovedTags() {
            if (this.removedTagsBuilder_ == null) {
                this.removedTags_ = Collections.emptyList();
                this.bitField0_ &= -5;
                onChanged();
            } else {
                this.removedTagsBuilder_.clear();
            }
            return this;
        }

        /**
         * Reads from whichever form the list currently uses, so the result is the same before and
         * after a switch to field-builder form.
         */
        public DialogTag getAddedTags(int index) {
            if (this.addedTagsBuilder_ == null) {
                return (DialogTag) this.addedTags_.get(index);
            }
            return (DialogTag) this.addedTagsBuilder_.getMessage(index);
        }

        public DialogTag.Builder getAddedTagsBuilder(int index) {
            return (DialogTag.Builder) getAddedTagsFieldBuilder().getBuilder(index);
        }

        public List<DialogTag.Builder> getAddedTagsBuilderList() {
            return getAddedTagsFieldBuilder().getBuilderList();
        }

        public int getAddedTagsCount() {
            if (this.addedTagsBuilder_ == null) {
                return this.addedTags_.size();
            }
            return this.addedTagsBuilder_.getCount();
        }

        /**
         * In list form this is a read-only view of the builder's own list, so later adds through
         * this builder show up in it.
         */
        public List<DialogTag> getAddedTagsList() {
            if (this.addedTagsBuilder_ == null) {
                return Collections.unmodifiableList(this.addedTags_);
            }
            return this.addedTagsBuilder_.getMessageList();
        }

        public DialogTagOrBuilder getAddedTagsOrBuilder(int index) {
            if (this.addedTagsBuilder_ == null) {
                return (DialogTagOrBuilder) this.addedTags_.get(index);
            }
            return (DialogTagOrBuilder) this.addedTagsBuilder_.getMessageOrBuilder(index);
        }

        public List<? extends DialogTagOrBuilder> getAddedTagsOrBuilderList() {
            if (this.addedTagsBuilder_ != null) {
                return this.addedTagsBuilder_.getMessageOrBuilderList();
            }
            return Collections.unmodifiableList(this.addedTags_);
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return ChatProto.internal_static_im_chat_UpdateTagsOnDialogReq_descriptor;
        }

        /**
         * Same lazy String and ByteString swap as the message getter, but on the builder's own
         * non-volatile field.
         */
        public String getDialogId() {
            Object ref = this.dialogId_;
            if (ref instanceof String) {
                return (String) ref;
            }
            String s = ((ByteString) ref).toStringUtf8();
            this.dialogId_ = s;
            return s;
        }

        public ByteString getDialogIdBytes() {
            Object ref = this.dialogId_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.dialogId_ = b;
            return b;
        }

        public DialogTag getRemovedTags(int index) {
            if (this.removedTagsBuilder_ == null) {
                return (DialogTag) this.removedTags_.get(index);
            }
            return (DialogTag) this.removedTagsBuilder_.getMessage(index);
        }

        public DialogTag.Builder getRemovedTagsBuilder(int index) {
            return (DialogTag.Builder) getRemovedTagsFieldBuilder().getBuilder(index);
        }

        public List<DialogTag.Builder> getRemovedTagsBuilderList() {
            return getRemovedTagsFieldBuilder().getBuilderList();
        }

        public int getRemovedTagsCount() {
            if (this.removedTagsBuilder_ == null) {
                return this.removedTags_.size();
            }
            return this.removedTagsBuilder_.getCount();
        }

        public List<DialogTag> getRemovedTagsList() {
            if (this.removedTagsBuilder_ == null) {
                return Collections.unmodifiableList(this.removedTags_);
            }
            return this.removedTagsBuilder_.getMessageList();
        }

        public DialogTagOrBuilder getRemovedTagsOrBuilder(int index) {
            if (this.removedTagsBuilder_ == null) {
                return (DialogTagOrBuilder) this.removedTags_.get(index);
            }
            return (DialogTagOrBuilder) this.removedTagsBuilder_.getMessageOrBuilder(index);
        }

        public List<? extends DialogTagOrBuilder> getRemovedTagsOrBuilderList() {
            if (this.removedTagsBuilder_ != null) {
                return this.removedTagsBuilder_.getMessageOrBuilderList();
            }
            return Collections.unmodifiableList(this.removedTags_);
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return ChatProto.internal_static_im_chat_UpdateTagsOnDialogReq_fieldAccessorTable.ensureFieldAccessorsInitialized(UpdateTagsOnDialogReq.class, Builder.class);
        }

        /**
         * No field must be set, so build never fails on missing values.
         */
        public final boolean isInitialized() {
            return true;
        }

        /**
         * An index out of range throws from List.remove; a shared list is copied before the
         * removal.
         */
        public Builder removeAddedTags(int index) {
            if (this.addedTagsBuilder_ == null) {
                ensureAddedTagsIsMutable();
                this.addedTags_.remove(index);
                onChanged();
            } else {
                this.addedTagsBuilder_.remove(index);
            }
            return this;
        }

        public Builder removeRemovedTags(int index) {
            if (this.removedTagsBuilder_ == null) {
                ensureRemovedTagsIsMutable();
                this.removedTags_.remove(index);
                onChanged();
            } else {
                this.removedTagsBuilder_.remove(index);
            }
            return this;
        }

        public Builder setAddedTags(int index, DialogTag value) {
            if (this.addedTagsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureAddedTagsIsMutable();
                this.addedTags_.set(index, value);
                onChanged();
            } else {
                this.addedTagsBuilder_.setMessage(index, value);
            }
            return this;
        }

        /**
         * A null id is rejected; to reset the id use clearDialogId, which sets the empty string.
         */
        public Builder setDialogId(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.dialogId_ = value;
            onChanged();
            return this;
        }

        public Builder setDialogIdBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Bytes that are not valid UTF-8 make this throw before the field is changed, so the
            // stored id always decodes.
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.dialogId_ = value;
            onChanged();
            return this;
        }

        public Builder setRemovedTags(int index, DialogTag value) {
            if (this.removedTagsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureRemovedTagsIsMutable();
                this.removedTags_.set(index, value);
                onChanged();
            } else {
                this.removedTagsBuilder_.setMessage(index, value);
            }
            return this;
        }

        /**
         * Inserts at the index, shifting later elements right; an index above the current count
         * throws.
         */
        public Builder addAddedTags(int index, DialogTag value) {
            if (this.addedTagsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureAddedTagsIsMutable();
                this.addedTags_.add(index, value);
                onChanged();
            } else {
                this.addedTagsBuilder_.addMessage(index, value);
            }
            return this;
        }

        /**
         * The element is built right away, so changes made to builderForValue after this call are
         * not seen here.
         */
        public Builder addAddedTags(DialogTag.Builder builderForValue) {
            if (this.addedTagsBuilder_ == null) {
                ensureAddedTagsIsMutable();
                this.addedTags_.add(builderForValue.build());
                onChanged();
            } else {
                this.addedTagsBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        public Builder addAddedTags(int index, DialogTag.Builder builderForValue) {
            if (this.addedTagsBuilder_ == null) {
                ensureAddedTagsIsMutable();
                this.addedTags_.add(index, builderForValue.build());
                onChanged();
            } else {
                this.addedTagsBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        public Builder addRemovedTags(int index, DialogTag value) {
            if (this.removedTagsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureRemovedTagsIsMutable();
                this.removedTags_.add(index, value);
                onChanged();
            } else {
                this.removedTagsBuilder_.addMessage(index, value);
            }
            return this;
        }

        public Builder addRemovedTags(DialogTag.Builder builderForValue) {
            if (this.removedTagsBuilder_ == null) {
                ensureRemovedTagsIsMutable();
                this.removedTags_.add(builderForValue.build());
                onChanged();
            } else {
                this.removedTagsBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        public Builder addRemovedTags(int index, DialogTag.Builder builderForValue) {
            if (this.removedTagsBuilder_ == null) {
                ensureRemovedTagsIsMutable();
                this.removedTags_.add(index, builderForValue.build());
                onChanged();
            } else {
                this.removedTagsBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        public Builder setAddedTags(int index, DialogTag.Builder builderForValue) {
            if (this.addedTagsBuilder_ == null) {
                ensureAddedTagsIsMutable();
                this.addedTags_.set(index, builderForValue.build());
                onChanged();
            } else {
                this.addedTagsBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        public Builder setRemovedTags(int index, DialogTag.Builder builderForValue) {
            if (this.removedTagsBuilder_ == null) {
                ensureRemovedTagsIsMutable();
                this.removedTags_.set(index, builderForValue.build());
                onChanged();
            } else {
                this.removedTagsBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder) super.addRepeatedField(field, value);
        }

        /**
         * buildPartial always yields a message whose isInitialized is true, so the exception path
         * is not reached from this class's own checks.
         */
        public UpdateTagsOnDialogReq build() {
            UpdateTagsOnDialogReq result = buildPartial();
            if (result.isInitialized()) {
                return result;
            }
            throw AbstractMessage.Builder.newUninitializedMessageException(result);
        }

        /**
         * The result shares the builder's lists without copying. An owned list is wrapped as
         * unmodifiable and its ownership bit cleared, so the next write in this builder makes a
         * fresh copy, and the built message is never changed by later builder calls.
         */
        public UpdateTagsOnDialogReq buildPartial() {
            UpdateTagsOnDialogReq result = new UpdateTagsOnDialogReq((Builder) this);
            result.dialogId_ = this.dialogId_;
            if (this.addedTagsBuilder_ == null) {
                if ((this.bitField0_ & 2) == 2) {
                    this.addedTags_ = Collections.unmodifiableList(this.addedTags_);
                    this.bitField0_ &= -3;
                }
                result.addedTags_ = this.addedTags_;
            } else {
                // In field-builder form the list comes from the field builder's own build step.
                result.addedTags_ = this.addedTagsBuilder_.build();
            }
            if (this.removedTagsBuilder_ == null) {
                if ((this.bitField0_ & 4) == 4) {
                    this.removedTags_ = Collections.unmodifiableList(this.removedTags_);
                    this.bitField0_ &= -5;
                }
                result.removedTags_ = this.removedTags_;
            } else {
                result.removedTags_ = this.removedTagsBuilder_.build();
            }
            result.bitField0_ = 0;
            // Tells the superclass that a message was built from the current state.
            onBuilt();
            return result;
        }

        /**
         * super.clear resets the unknown fields; each list is then either pointed at the empty
         * list with its bit cleared, or cleared inside its field builder so that nested builders
         * handed out stay attached.
         */
        public Builder clear() {
            super.clear();
            this.dialogId_ = "";
            if (this.addedTagsBuilder_ == null) {
                this.addedTags_ = Collections.emptyList();
                this.bitField0_ &= -3;
            } else {
                this.addedTagsBuilder_.clear();
            }
            if (this.removedTagsBuilder_ == null) {
                this.removedTags_ = Collections.emptyList();
                this.bitField0_ &= -5;
            } else {
                this.removedTagsBuilder_.clear();
            }
            return this;
        }

        public Builder clearField(Descriptors.FieldDescriptor field) {
            return (Builder) super.clearField(field);
        }

        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return (Builder) super.clearOneof(oneof);
        }

        public Builder clone() {
            return (Builder) super.clone();
        }

        public UpdateTagsOnDialogReq getDefaultInstanceForType() {
            return UpdateTagsOnDialogReq.getDefaultInstance();
        }

        /**
         * Parses a complete message, then merges it. On a parse error the partial message attached
         * to the exception is still merged in the finally block before the underlying IOException
         * is rethrown, so fields read before the error are kept.
         */
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            UpdateTagsOnDialogReq parsedMessage = null;
            try {
                parsedMessage = (UpdateTagsOnDialogReq) UpdateTagsOnDialogReq.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (UpdateTagsOnDialogReq) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Other message types go through the reflective merge of the superclass.
         */
        public Builder mergeFrom(Message other) {
            if (other instanceof UpdateTagsOnDialogReq) {
                return mergeFrom((UpdateTagsOnDialogReq) other);
            }
            super.mergeFrom(other);
            return this;
        }

        /**
         * Proto3 merge rules: a non-empty id replaces this one, lists are appended. For example,
         * added [a] merged with added [b, c] gives [a, b, c], and an empty id in other leaves this
         * id as it was.
         */
        public Builder mergeFrom(UpdateTagsOnDialogReq other) {
            if (other != UpdateTagsOnDialogReq.getDefaultInstance()) {
                if (!other.getDialogId().isEmpty()) {
                    this.dialogId_ = other.dialogId_;
                    onChanged();
                }
                RepeatedFieldBuilderV3<DialogTag, DialogTag.Builder, DialogTagOrBuilder> repeatedFieldBuilderV3 = null;
                if (this.addedTagsBuilder_ == null) {
                    if (!other.addedTags_.isEmpty()) {
                        // When this list is empty, the other message's immutable list is adopted
                        // without copying and the ownership bit is cleared, so any later write
                        // copies it first.
                        if (this.addedTags_.isEmpty()) {
                            this.addedTags_ = other.addedTags_;
                            this.bitField0_ &= -3;
                        } else {
                            ensureAddedTagsIsMutable();
                            this.addedTags_.addAll(other.addedTags_);
                        }
                        onChanged();
                    }
                } else if (!other.addedTags_.isEmpty()) {
                    // An empty field builder is dropped and the other list adopted in list form;
                    // it is recreated only when alwaysUseFieldBuilders demands it.
                    if (this.addedTagsBuilder_.isEmpty()) {
                        this.addedTagsBuilder_.dispose();
                        this.addedTagsBuilder_ = null;
                        this.addedTags_ = other.addedTags_;
                        this.bitField0_ &= -3;
                        this.addedTagsBuilder_ = GeneratedMessageV3.alwaysUseFieldBuilders ? getAddedTagsFieldBuilder() : null;
                    } else {
                        this.addedTagsBuilder_.addAllMessages(other.addedTags_);
                    }
                }
                if (this.removedTagsBuilder_ == null) {
                    if (!other.removedTags_.isEmpty()) {
                        if (this.removedTags_.isEmpty()) {
                            this.removedTags_ = other.removedTags_;
                            this.bitField0_ &= -5;
                        } else {
                            ensureRemovedTagsIsMutable();
                            this.removedTags_.addAll(other.removedTags_);
                        }
                        onChanged();
                    }
                } else if (!other.removedTags_.isEmpty()) {
                    // Same handling for removed tags; the local variable stays null unless the
                    // flag requires a new field builder.
                    if (this.removedTagsBuilder_.isEmpty()) {
                        this.removedTagsBuilder_.dispose();
                        this.removedTagsBuilder_ = null;
                        this.removedTags_ = other.removedTags_;
                        this.bitField0_ &= -5;
                        if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                            repeatedFieldBuilderV3 = getRemovedTagsFieldBuilder();
                        }
                        this.removedTagsBuilder_ = repeatedFieldBuilderV3;
                    } else {
                        this.removedTagsBuilder_.addAllMessages(other.removedTags_);
                    }
                }
                // Unknown fields from other are merged into this builder's set rather than
                // replacing it.
                mergeUnknownFields(other.unknownFields);
                onChanged();
            }
            return this;
        }

        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder) super.mergeUnknownFields(unknownFields);
        }

        public Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder) super.setField(field, value);
        }

        public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return (Builder) super.setRepeatedField(field, index, value);
        }

        /**
         * Uses the proto3 variant of the superclass setter for unknown fields.
         */
        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder) super.setUnknownFieldsProto3(unknownFields);
        }

        /**
         * Inserts a default-valued element at the index in field-builder form and returns its
         * builder for editing in place.
         */
        public DialogTag.Builder addAddedTagsBuilder(int index) {
            return (DialogTag.Builder) getAddedTagsFieldBuilder().addBuilder(index, DialogTag.getDefaultInstance());
        }

        /**
         * Same insert for removed tags, which also switches that list to field-builder form.
         */
        public DialogTag.Builder addRemovedTagsBuilder(int index) {
            return (DialogTag.Builder) getRemovedTagsFieldBuilder().addBuilder(index, DialogTag.getDefaultInstance());
        }
    }
}
