/*
 * Defines an immutable protobuf message that holds one repeated field, field 1, which is a list of
 * InlineKeyboardButton messages, together with any unknown fields read from the wire. Instances
 * are made in two ways: by the parsing constructor behind PARSER, which the static parseFrom and
 * parseDelimitedFrom overloads reach, or by Builder.buildPartial. Both paths leave the list in a
 * form that cannot be changed afterwards. The Builder keeps the list in one of two modes: a plain
 * list whose ownership is tracked by bit 0x1 of bitField0_, or a RepeatedFieldBuilderV3 once a
 * nested builder is requested. Its accessors branch on buttonsBuilder_ to pick the live store.
 * Serialized size and hash code are memoized the first time they are computed, which is correct
 * only because a built message never changes.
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
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**

 * <pre>
 * Row of inline keyboard
 * </pre>
 *
 * Protobuf type {@code InlineKeyboardButtonRow}
 */
public final class InlineKeyboardButtonRow extends
        GeneratedMessageV3 implements
        InlineKeyboardButtonRowOrBuilder {
    private static final long serialVersionUID = 0L;
    // Use InlineKeyboardButtonRow.newBuilder() to construct.
    private InlineKeyboardButtonRow(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
        // Leaves buttons_ unset here; buildPartial assigns it right after this constructor
        // returns.
        super(builder);
    }

    /**
     * Used for the default instance and as the first step of parsing, so buttons_ is never null in
     * a message.
     */
    private InlineKeyboardButtonRow() {
        buttons_ = Collections.emptyList();
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
        return unknownFields;
    }

    private InlineKeyboardButtonRow(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Starts from the shared empty list, so a stream with no tag 10 yields a row with zero
        // buttons.
        this();
        // The registry is rejected up front even though only nested button messages would use it.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Bit 0x1 records that buttons_ has been replaced by a fresh ArrayList; the empty list
        // from this() cannot be appended to.
        int mutable_bitField0_ = 0;
        // Fields this type does not know are collected here and frozen in the finally block, so
        // they can be written back out unchanged.
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // A tag of 0 means the input is exhausted, which ends the loop below.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default: {
                        // Any tag other than 0 or 10 is stored in unknownFields; a false return
                        // also ends the loop.
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    // Tag 10 is field 1 with wire type 2, length-delimited: (1 << 3) | 2 = 10.
                    case 10: {
                        // The first occurrence allocates the list; later occurrences append, so
                        // buttons spread across the stream keep their wire order.
                        if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                            buttons_ = new ArrayList<InlineKeyboardButton>();
                            mutable_bitField0_ |= 0x00000001;
                        }
                        buttons_.add(
                                input.readMessage(InlineKeyboardButton.parser(), extensionRegistry));
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches what was read so far, so a caller can recover the partial row from the
            // exception.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e)
                    .setUnfinishedMessage(this);
        } finally {
            // The finally block runs on failure as well, so even an unfinished message gets an
            // unmodifiable list and built unknown fields.
            if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                buttons_ = Collections.unmodifiableList(buttons_);
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    /**
     * The same descriptor also seeds hashCode below.
     */
    public static final Descriptors.Descriptor
    getDescriptor() {
        return ImageProto.internal_static_im_content_InlineKeyboardButtonRow_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        return ImageProto.internal_static_im_content_InlineKeyboardButtonRow_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        InlineKeyboardButtonRow.class, InlineKeyboardButtonRow.Builder.class);
    }

    /**
     * Matches tag 10 in the parser and the field number used by writeTo and getSerializedSize.
     */
    public static final int BUTTONS_FIELD_NUMBER = 1;
    private List<InlineKeyboardButton> buttons_;

    /**
     * Returns the stored list without copying; every path in this code that sets it stores either
     * the empty list, an unmodifiable list, or the nested builder's built list.
     */
    @Override
    public List<InlineKeyboardButton> getButtonsList() {
        return buttons_;
    }

    /**
     * The same list, typed as OrBuilder, since each built button serves as its own OrBuilder.
     */
    @Override
    public List<? extends InlineKeyboardButtonOrBuilder>
    getButtonsOrBuilderList() {
        return buttons_;
    }

    @Override
    public int getButtonsCount() {
        return buttons_.size();
    }

    /**
     * An index outside 0 to count minus 1 throws IndexOutOfBoundsException from the list.
     */
    @Override
    public InlineKeyboardButton getButtons(int index) {
        return buttons_.get(index);
    }

    @Override
    public InlineKeyboardButtonOrBuilder getButtonsOrBuilder(
            int index) {
        return buttons_.get(index);
    }

    /**
     * -1 means not yet computed, 0 means false, 1 means true.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }

        // There are no checks before this point, so the first call stores 1 and every call returns
        // true.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Each button is written as its own length-delimited field 1 record, in list order. The
        // unknown fields follow, so they survive a round trip.
        for (int i = 0; i < buttons_.size(); i++) {
            output.writeMessage(1, buttons_.get(i));
        }
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize stays -1 until the first call; later calls return the cached total.
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        for (int i = 0; i < buttons_.size(); i++) {
            // computeMessageSize counts the tag, the length prefix and the body. For example, a
            // button whose body is 5 bytes costs 1 + 1 + 5 = 7 bytes.
            size += CodedOutputStream
                    .computeMessageSize(1, buttons_.get(i));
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
        // Objects that are not rows are handed to the superclass comparison.
        if (!(obj instanceof InlineKeyboardButtonRow)) {
            return super.equals(obj);
        }
        InlineKeyboardButtonRow other = (InlineKeyboardButtonRow) obj;

        // List equality is element by element in order, so the same buttons in a different order
        // make the rows unequal.
        if (!getButtonsList()
                .equals(other.getButtonsList())) {
            return false;
        }
        // Unknown fields count as well, so rows with identical buttons but different extra wire
        // data are not equal.
        if (!unknownFields.equals(other.unknownFields)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // 0 marks the hash as not yet computed; a hash that happens to equal 0 is simply
        // recomputed each time, with the same result.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        // An empty list adds nothing, so an empty row's hash depends only on the descriptor and
        // the unknown fields.
        if (getButtonsCount() > 0) {
            hash = (37 * hash) + BUTTONS_FIELD_NUMBER;
            hash = (53 * hash) + getButtonsList().hashCode();
        }
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Every parseFrom overload delegates to PARSER. The byte-based inputs report bad data as
     * InvalidProtocolBufferException; the stream-based inputs go through parseWithIOException,
     * which lets I/O errors surface as IOException.
     */
    public static InlineKeyboardButtonRow parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static InlineKeyboardButtonRow parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static InlineKeyboardButtonRow parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static InlineKeyboardButtonRow parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static InlineKeyboardButtonRow parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static InlineKeyboardButtonRow parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static InlineKeyboardButtonRow parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static InlineKeyboardButtonRow parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first and then parses exactly that many bytes, so several rows
     * can be read one after another from one stream.
     */
    public static InlineKeyboardButtonRow parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static InlineKeyboardButtonRow parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static InlineKeyboardButtonRow parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static InlineKeyboardButtonRow parseFrom(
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
        // The default instance has nothing to copy, so toBuilder hands back an empty Builder.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(InlineKeyboardButtonRow prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // Skipping the merge for the default instance avoids copying an empty row.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // The parent is told about changes, which is how edits reach an enclosing message's
        // builder when this row is nested in one.
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     *
     * <pre>
     * Row of inline keyboard
     * </pre>
     *
     * Protobuf type {@code InlineKeyboardButtonRow}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            InlineKeyboardButtonRowOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return ImageProto.internal_static_im_content_InlineKeyboardButtonRow_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return ImageProto.internal_static_im_content_InlineKeyboardButtonRow_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            InlineKeyboardButtonRow.class, InlineKeyboardButtonRow.Builder.class);
        }

        private Builder() {
            // Creates the nested list builder eagerly only when the global alwaysUseFieldBuilders
            // flag is set; otherwise the plain list mode is used until a nested builder is asked
            // for.
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (com.google.protobuf.GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
                getButtonsFieldBuilder();
            }
        }

        @Override
        public Builder clear() {
            super.clear();
            // In list mode, clear swaps in the shared empty list and drops the ownership bit, so
            // the next edit makes a fresh copy instead of writing into a list a built row may
            // share.
            if (buttonsBuilder_ == null) {
                buttons_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000001);
            } else {
                buttonsBuilder_.clear();
            }
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return ImageProto.internal_static_im_content_InlineKeyboardButtonRow_descriptor;
        }

        @Override
        public InlineKeyboardButtonRow getDefaultInstanceForType() {
            return InlineKeyboardButtonRow.getDefaultInstance();
        }

        @Override
        public InlineKeyboardButtonRow build() {
            InlineKeyboardButtonRow result = buildPartial();
            // For this type isInitialized returns true, so build yields the same row as
            // buildPartial.
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public InlineKeyboardButtonRow buildPartial() {
            InlineKeyboardButtonRow result = new InlineKeyboardButtonRow(this);
            if (buttonsBuilder_ == null) {
                // Freezing the list and clearing the bit lets the new row and this builder share
                // one unmodifiable list. Any later edit goes through ensureButtonsIsMutable, which
                // copies the list, so the built row is not altered.
                if (((bitField0_ & 0x00000001) == 0x00000001)) {
                    buttons_ = Collections.unmodifiableList(buttons_);
                    bitField0_ = (bitField0_ & ~0x00000001);
                }
                result.buttons_ = buttons_;
            } else {
                // In nested-builder mode, the nested builder produces the list of built buttons.
                result.buttons_ = buttonsBuilder_.build();
            }
            // onBuilt is the inherited notification that a message was built from this builder.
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
            // These reflection overrides only narrow the return type to Builder and add no
            // behaviour.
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
            // A row of this type takes the typed merge below; any other Message goes through the
            // superclass's reflection-based merge.
            if (other instanceof InlineKeyboardButtonRow) {
                return mergeFrom((InlineKeyboardButtonRow) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(InlineKeyboardButtonRow other) {
            // Checked by identity: merging the default instance changes nothing.
            if (other == InlineKeyboardButtonRow.getDefaultInstance()) {
                return this;
            }
            if (buttonsBuilder_ == null) {
                if (!other.buttons_.isEmpty()) {
                    // If this builder is empty, it adopts the other row's list without copying and
                    // clears the bit to mark it as shared. Otherwise it copies and appends: [a]
                    // merged with [b, c] gives [a, b, c].
                    if (buttons_.isEmpty()) {
                        buttons_ = other.buttons_;
                        bitField0_ = (bitField0_ & ~0x00000001);
                    } else {
                        ensureButtonsIsMutable();
                        buttons_.addAll(other.buttons_);
                    }
                    onChanged();
                }
            } else {
                if (!other.buttons_.isEmpty()) {
                    // An empty nested builder is disposed and replaced by the other row's list. A
                    // new nested builder is made right away only when alwaysUseFieldBuilders is
                    // set.
                    if (buttonsBuilder_.isEmpty()) {
                        buttonsBuilder_.dispose();
                        buttonsBuilder_ = null;
                        buttons_ = other.buttons_;
                        bitField0_ = (bitField0_ & ~0x00000001);
                        buttonsBuilder_ =
                                com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders
                                        ? getButtonsFieldBuilder() : null;
                    } else {
                        // Otherwise the other row's buttons are appended after the ones already
                        // held.
                        buttonsBuilder_.addAllMessages(other.buttons_);
                    }
                }
            }
            // Unknown fields from the other row are merged in as well.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // This returns true without any checks, matching the message's isInitialized.
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            InlineKeyboardButtonRow parsedMessage = null;
            try {
                // Parsing happens into a separate row first; its contents are merged into this
                // builder in the finally block.
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // On bad input, the part parsed before the error is still merged by the finally
                // block before the exception propagates, so fields read before the failure stay in
                // this builder.
                parsedMessage = (InlineKeyboardButtonRow) e.getUnfinishedMessage();
                // unwrapIOException rethrows the underlying IOException when the parse error wraps
                // one.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Bit 0x1 is set only while buttons_ is an ArrayList owned by this builder alone.
         */
        private int bitField0_;

        private List<InlineKeyboardButton> buttons_ =
                Collections.emptyList();

        /**
         * Copy on write: a shared or immutable list is copied into a new ArrayList before the
         * first edit, and later edits reuse that copy.
         */
        private void ensureButtonsIsMutable() {
            if (!((bitField0_ & 0x00000001) == 0x00000001)) {
                buttons_ = new ArrayList<InlineKeyboardButton>(buttons_);
                bitField0_ |= 0x00000001;
            }
        }

        /**
         * Stays null until getButtonsFieldBuilder is called. From then on it holds the buttons and
         * buttons_ is null.
         */
        private RepeatedFieldBuilderV3<
                InlineKeyboardButton, InlineKeyboardButton.Builder, InlineKeyboardButtonOrBuilder> buttonsBuilder_;

        @Override
        public List<InlineKeyboardButton> getButtonsList() {
            if (buttonsBuilder_ == null) {
                // This is a read-only view; edits must go through the set, add and remove methods
                // so onChanged fires.
                return Collections.unmodifiableList(buttons_);
            } else {
                return buttonsBuilder_.getMessageList();
            }
        }

        @Override
        public int getButtonsCount() {
            if (buttonsBuilder_ == null) {
                return buttons_.size();
            } else {
                return buttonsBuilder_.getCount();
            }
        }

        @Override
        public InlineKeyboardButton getButtons(int index) {
            if (buttonsBuilder_ == null) {
                return buttons_.get(index);
            } else {
                return buttonsBuilder_.getMessage(index);
            }
        }

        public Builder setButtons(
                int index, InlineKeyboardButton value) {
            if (buttonsBuilder_ == null) {
                // In list mode, null is rejected before the list is copied, so a failed call
                // leaves the list untouched.
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureButtonsIsMutable();
                buttons_.set(index, value);
                onChanged();
            } else {
                buttonsBuilder_.setMessage(index, value);
            }
            return this;
        }

        public Builder setButtons(
                int index, InlineKeyboardButton.Builder builderForValue) {
            if (buttonsBuilder_ == null) {
                ensureButtonsIsMutable();
                // The builder is built at the time of this call; later edits to builderForValue do
                // not reach this row.
                buttons_.set(index, builderForValue.build());
                onChanged();
            } else {
                buttonsBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * Appends to the end; in list mode null is rejected before the list is copied.
         */
        public Builder addButtons(InlineKeyboardButton value) {
            if (buttonsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureButtonsIsMutable();
                buttons_.add(value);
                onChanged();
            } else {
                buttonsBuilder_.addMessage(value);
            }
            return this;
        }

        /**
         * Inserts at index and shifts later buttons right; index may range from 0 to the current
         * count.
         */
        public Builder addButtons(
                int index, InlineKeyboardButton value) {
            if (buttonsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureButtonsIsMutable();
                buttons_.add(index, value);
                onChanged();
            } else {
                buttonsBuilder_.addMessage(index, value);
            }
            return this;
        }

        public Builder addButtons(
                InlineKeyboardButton.Builder builderForValue) {
            if (buttonsBuilder_ == null) {
                ensureButtonsIsMutable();
                buttons_.add(builderForValue.build());
                onChanged();
            } else {
                buttonsBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        public Builder addButtons(
                int index, InlineKeyboardButton.Builder builderForValue) {
            if (buttonsBuilder_ == null) {
                ensureButtonsIsMutable();
                buttons_.add(index, builderForValue.build());
                onChanged();
            } else {
                buttonsBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * The values are appended in iteration order after the existing buttons.
         */
        public Builder addAllButtons(
                Iterable<? extends InlineKeyboardButton> values) {
            if (buttonsBuilder_ == null) {
                ensureButtonsIsMutable();
                addAll(
                        values, buttons_);
                onChanged();
            } else {
                buttonsBuilder_.addAllMessages(values);
            }
            return this;
        }

        public Builder clearButtons() {
            // Same reset as clear, but it also calls onChanged so a parent builder hears about it.
            if (buttonsBuilder_ == null) {
                buttons_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000001);
                onChanged();
            } else {
                buttonsBuilder_.clear();
            }
            return this;
        }

        /**
         * Removes the button at index and shifts later buttons left; an out-of-range index throws.
         */
        public Builder removeButtons(int index) {
            if (buttonsBuilder_ == null) {
                ensureButtonsIsMutable();
                buttons_.remove(index);
                onChanged();
            } else {
                buttonsBuilder_.remove(index);
            }
            return this;
        }

        /**
         * Switches this builder to nested-builder mode for good. Edits made through the returned
         * builder show up in this row.
         */
        public InlineKeyboardButton.Builder getButtonsBuilder(
                int index) {
            return getButtonsFieldBuilder().getBuilder(index);
        }

        @Override
        public InlineKeyboardButtonOrBuilder getButtonsOrBuilder(
                int index) {
            if (buttonsBuilder_ == null) {
                return buttons_.get(index);
            } else {
                return buttonsBuilder_.getMessageOrBuilder(index);
            }
        }

        @Override
        public List<? extends InlineKeyboardButtonOrBuilder>
        getButtonsOrBuilderList() {
            // Nested-builder mode gives live OrBuilder views. In list mode the result is a
            // read-only view of the stored buttons.
            if (buttonsBuilder_ != null) {
                return buttonsBuilder_.getMessageOrBuilderList();
            } else {
                return Collections.unmodifiableList(buttons_);
            }
        }

        /**
         * Appends a default button and returns its builder, so the new entry can be filled in
         * place.
         */
        public InlineKeyboardButton.Builder addButtonsBuilder() {
            return getButtonsFieldBuilder().addBuilder(
                    InlineKeyboardButton.getDefaultInstance());
        }

        public InlineKeyboardButton.Builder addButtonsBuilder(
                int index) {
            // Like the method above, but inserts at index, shifting later buttons right.
            return getButtonsFieldBuilder().addBuilder(
                    index, InlineKeyboardButton.getDefaultInstance());
        }

        public List<InlineKeyboardButton.Builder>
        getButtonsBuilderList() {
            // This also forces nested-builder mode and returns one builder for each button, in
            // order.
            return getButtonsFieldBuilder().getBuilderList();
        }

        private RepeatedFieldBuilderV3<
                InlineKeyboardButton, InlineKeyboardButton.Builder, InlineKeyboardButtonOrBuilder>
        getButtonsFieldBuilder() {
            if (buttonsBuilder_ == null) {
                // The mutability bit is passed along so the nested builder knows whether it
                // already owns the list or must copy it before writing.
                buttonsBuilder_ = new RepeatedFieldBuilderV3<>(
                        buttons_,
                        ((bitField0_ & 0x00000001) == 0x00000001),
                        getParentForChildren(),
                        isClean());
                // buttons_ is nulled because the nested builder now holds the data, and every
                // accessor checks buttonsBuilder_ before touching buttons_.
                buttons_ = null;
            }
            return buttonsBuilder_;
        }

        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Replaces the unknown fields using the proto3 rules of the superclass.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
    }

    /**
     * A shared empty row. toBuilder and both mergeFrom paths compare against it by identity to
     * skip work.
     */
    private static final InlineKeyboardButtonRow DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new InlineKeyboardButtonRow();
    }

    public static InlineKeyboardButtonRow getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * parsePartialFrom runs the parsing constructor; AbstractParser's parseFrom methods build on
     * it and also check isInitialized, which is always true here.
     */
    private static final Parser<InlineKeyboardButtonRow>
            PARSER = new AbstractParser<InlineKeyboardButtonRow>() {
        @Override
        public InlineKeyboardButtonRow parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new InlineKeyboardButtonRow(input, extensionRegistry);
        }
    };

    /**
     * This returns the same instance that getParserForType returns, for code that reads rows
     * nested inside other messages.
     */
    public static Parser<InlineKeyboardButtonRow> parser() {
        return PARSER;
    }

    @Override
    public Parser<InlineKeyboardButtonRow> getParserForType() {
        return PARSER;
    }

    @Override
    public InlineKeyboardButtonRow getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
