/*
 * ReadAllResp is a protobuf message that carries one repeated field: a list of DialogAnchor
 * entries under field number 1. Incoming bytes flow through PARSER into the private parsing
 * constructor, which collects entries into a list, keeps tags it does not recognise in
 * unknownFields, and then freezes both. Messages never change after construction, so writeTo,
 * getSerializedSize and hashCode can cache their results. The nested Builder keeps the entries
 * either as a plain list, whose bit 0x1 in bitField0_ marks ownership, or as a
 * RepeatedFieldBuilderV3 once nested builders are requested. buildPartial hands whichever form is
 * active to a new message.
 */
package im.chat;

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

import im.DialogAnchor;
import im.DialogAnchorOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ReadAllResp extends GeneratedMessageV3 implements
    ReadAllRespOrBuilder {
  private static final long serialVersionUID = 0L;
  /**
   * Leaves maxReadMessages_ unset, because buildPartial assigns it right after this constructor
   * returns.
   */
  private ReadAllResp(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Used for DEFAULT_INSTANCE and as the first step of parsing, so an empty message shares the
   * immutable empty list instead of allocating one.
   */
  private ReadAllResp() {
    maxReadMessages_ = Collections.emptyList();
  }

  @Override
  public final UnknownFieldSet getUnknownFields() {
    return this.unknownFields;
  }
  /**
   * Reads tags until tag 0 (end of input) or until parseUnknownFieldProto3 returns false, which
   * happens on an end-group tag.
   */
  private ReadAllResp(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    com.google.protobuf.UnknownFieldSet.Builder unknownFields =
        com.google.protobuf.UnknownFieldSet.newBuilder();
    // Bit 0x1 records that maxReadMessages_ has been replaced with a private ArrayList that may
    // still be appended to.
    int mutable_bitField0_ = 0;
    try {
      boolean done = false;
      while (!done) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          // Tag 10 is (field 1 << 3) | wire type 2, the length-delimited encoding used for
          // embedded messages: (1 << 3) | 2 = 10.
          case 10: {
            // The list is allocated only on the first entry, so input without field 1 keeps the
            // shared empty list.
            if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
              maxReadMessages_ = new ArrayList<DialogAnchor>();
              mutable_bitField0_ |= 0x00000001;
            }
            // Entries keep the order in which they appear in the input; repeated occurrences of
            // field 1 are appended, never replaced.
            maxReadMessages_.add(
                input.readMessage(DialogAnchor.parser(), extensionRegistry));
            break;
          }
          // Unrecognised tags are stored rather than dropped, so writeTo emits them again and a
          // round trip preserves them.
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
      // Attaching the partly filled message lets callers such as Builder.mergeFrom keep the
      // entries read before the error.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      throw new InvalidProtocolBufferException(e)
          .setUnfinishedMessage(this);
    } finally {
      // This runs on success and on failure, so even an unfinished message carries an unmodifiable
      // list and built unknown fields.
      if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
        maxReadMessages_ = Collections.unmodifiableList(maxReadMessages_);
      }
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    return ChatProto.internal_static_im_chat_ReadAllResp_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // The accessor table drives reflective field access by descriptor, and it is initialised
    // lazily on first use.
    return ChatProto.internal_static_im_chat_ReadAllResp_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            ReadAllResp.class, Builder.class);
  }

  public static final int MAX_READ_MESSAGES_FIELD_NUMBER = 1;
  /**
   * Assigned only in constructors or in Builder.buildPartial, and not changed after the message is
   * handed out.
   */
  private List<DialogAnchor> maxReadMessages_;
  @Override
  public List<DialogAnchor> getMaxReadMessagesList() {
    // Returns the stored list without copying it.
    return maxReadMessages_;
  }
  @Override
  public List<? extends DialogAnchorOrBuilder>
      getMaxReadMessagesOrBuilderList() {
    // The same list can be returned under this type because every DialogAnchor is also a
    // DialogAnchorOrBuilder.
    return maxReadMessages_;
  }
  @Override
  public int getMaxReadMessagesCount() {
    return maxReadMessages_.size();
  }
  @Override
  public DialogAnchor getMaxReadMessages(int index) {
    // An index outside 0 to count minus 1 throws IndexOutOfBoundsException from the list.
    return maxReadMessages_.get(index);
  }
  @Override
  public DialogAnchorOrBuilder getMaxReadMessagesOrBuilder(
      int index) {
    return maxReadMessages_.get(index);
  }

  /**
   * Holds -1 when not yet checked, 0 when known false and 1 when known true.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // There are no required fields to check, so the first call records 1 and returns true.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Each entry is written as field 1 in list order, followed by any unknown fields that were
    // kept during parsing.
    for (int i = 0; i < maxReadMessages_.size(); i++) {
      output.writeMessage(1, maxReadMessages_.get(i));
    }
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize starts at -1. Because the message is immutable, the first computed size stays
    // valid.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    for (int i = 0; i < maxReadMessages_.size(); i++) {
      // computeMessageSize counts the tag, the length prefix and the body of each entry.
      size += CodedOutputStream
        .computeMessageSize(1, maxReadMessages_.get(i));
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
    if (!(obj instanceof ReadAllResp)) {
      // Objects of another type are compared by the superclass instead of by the fields here.
      return super.equals(obj);
    }
    ReadAllResp other = (ReadAllResp) obj;

    boolean result = true;
    // List equality is element by element, so the same anchors in a different order are not equal.
    result = result && getMaxReadMessagesList()
        .equals(other.getMaxReadMessagesList());
    result = result && unknownFields.equals(other.unknownFields);
    return result;
  }

  @Override
  public int hashCode() {
    // The value 0 means no hash has been cached yet, so a hash that really comes out as 0 is
    // recomputed on every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    // An empty list adds nothing, so two empty messages hash alike whenever their unknown fields
    // do.
    if (getMaxReadMessagesCount() > 0) {
      hash = (37 * hash) + MAX_READ_MESSAGES_FIELD_NUMBER;
      hash = (53 * hash) + getMaxReadMessagesList().hashCode();
    }
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Each parseFrom overload delegates to PARSER. The byte, ByteBuffer and ByteString forms throw
   * InvalidProtocolBufferException, and the stream forms throw IOException.
   */
  public static ReadAllResp parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ReadAllResp parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ReadAllResp parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ReadAllResp parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ReadAllResp parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ReadAllResp parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ReadAllResp parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static ReadAllResp parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix first and then exactly that many bytes, so several messages can
   * follow one another on a single stream.
   */
  public static ReadAllResp parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static ReadAllResp parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static ReadAllResp parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static ReadAllResp parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Starting from the default instance gives a builder with no entries.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(ReadAllResp prototype) {
    // The builder begins empty and then appends every entry and unknown field of the prototype.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so the merge step is skipped for it.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // The parent is notified of changes, which lets this builder be edited while it is nested
    // inside an outer builder.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Accumulates entries and produces immutable ReadAllResp messages. The field storage switches
   * from a plain list to a field builder the first time a nested builder is requested, and it
   * stays switched.
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      ReadAllRespOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return ChatProto.internal_static_im_chat_ReadAllResp_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return ChatProto.internal_static_im_chat_ReadAllResp_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              ReadAllResp.class, Builder.class);
    }

    // Construct using im.chat.ReadAllResp.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      // When the library flag is set, the field builder is created immediately and the plain list
      // is never used.
      if (com.google.protobuf.GeneratedMessageV3
              .alwaysUseFieldBuilders) {
        getMaxReadMessagesFieldBuilder();
      }
    }
    @Override
    public Builder clear() {
      super.clear();
      if (maxReadMessagesBuilder_ == null) {
        maxReadMessages_ = Collections.emptyList();
        // Clearing the ownership bit means the next mutation copies into a fresh ArrayList instead
        // of writing to the shared empty list.
        bitField0_ = (bitField0_ & ~0x00000001);
      } else {
        maxReadMessagesBuilder_.clear();
      }
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return ChatProto.internal_static_im_chat_ReadAllResp_descriptor;
    }

    @Override
    public ReadAllResp getDefaultInstanceForType() {
      return ReadAllResp.getDefaultInstance();
    }

    @Override
    public ReadAllResp build() {
      ReadAllResp result = buildPartial();
      // isInitialized always returns true here, so build never throws for this message.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public ReadAllResp buildPartial() {
      ReadAllResp result = new ReadAllResp(this);
      int from_bitField0_ = bitField0_;
      if (maxReadMessagesBuilder_ == null) {
        // If this builder owns a mutable list, it is frozen and ownership is dropped, so later
        // edits copy it rather than change the message just built.
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          maxReadMessages_ = Collections.unmodifiableList(maxReadMessages_);
          bitField0_ = (bitField0_ & ~0x00000001);
        }
        result.maxReadMessages_ = maxReadMessages_;
      } else {
        // In field builder mode the message takes the list that maxReadMessagesBuilder_ builds
        // from its current elements.
        result.maxReadMessages_ = maxReadMessagesBuilder_.build();
      }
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
    @Override
    public Builder mergeFrom(Message other) {
      if (other instanceof ReadAllResp) {
        // Messages of the same type take the typed path below. Any other message is merged
        // reflectively by the superclass.
        return mergeFrom((ReadAllResp)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(ReadAllResp other) {
      // Merging the default instance would add nothing, so it returns at once.
      if (other == ReadAllResp.getDefaultInstance()) return this;
      if (maxReadMessagesBuilder_ == null) {
        // Plain list mode: if this list is empty, the other message's immutable list is shared
        // without copying and the ownership bit is cleared. Otherwise the entries are appended,
        // for example [a] merged with [b, c] gives [a, b, c].
        if (!other.maxReadMessages_.isEmpty()) {
          if (maxReadMessages_.isEmpty()) {
            maxReadMessages_ = other.maxReadMessages_;
            bitField0_ = (bitField0_ & ~0x00000001);
          } else {
            ensureMaxReadMessagesIsMutable();
            maxReadMessages_.addAll(other.maxReadMessages_);
          }
          onChanged();
        }
      } else {
        if (!other.maxReadMessages_.isEmpty()) {
          // An empty field builder is discarded so the other message's list can be shared, and it
          // is rebuilt only if the library flag demands field builders.
          if (maxReadMessagesBuilder_.isEmpty()) {
            maxReadMessagesBuilder_.dispose();
            maxReadMessagesBuilder_ = null;
            maxReadMessages_ = other.maxReadMessages_;
            bitField0_ = (bitField0_ & ~0x00000001);
            maxReadMessagesBuilder_ =
              com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getMaxReadMessagesFieldBuilder() : null;
          } else {
            maxReadMessagesBuilder_.addAllMessages(other.maxReadMessages_);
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

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      ReadAllResp parsedMessage = null;
      try {
        // If parsing fails, the partly parsed message is still merged in the finally block before
        // the exception propagates, so this builder keeps the entries read before the error.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (ReadAllResp) e.getUnfinishedMessage();
        // unwrapIOException rethrows the underlying IOException when the parse failure was caused
        // by one.
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    /**
     * Bit 0x1 is set while maxReadMessages_ is a private ArrayList that this builder may modify in
     * place.
     */
    private int bitField0_;

    private List<DialogAnchor> maxReadMessages_ =
      Collections.emptyList();
    /**
     * Copy on write: a shared or immutable list is copied into a new ArrayList once, and then
     * marked as owned.
     */
    private void ensureMaxReadMessagesIsMutable() {
      if (!((bitField0_ & 0x00000001) == 0x00000001)) {
        maxReadMessages_ = new ArrayList<DialogAnchor>(maxReadMessages_);
        bitField0_ |= 0x00000001;
       }
    }

    /**
     * Stays null until a nested builder is requested. From then on maxReadMessages_ is null and
     * every accessor goes through this field.
     */
    private RepeatedFieldBuilderV3<
        DialogAnchor, DialogAnchor.Builder, DialogAnchorOrBuilder> maxReadMessagesBuilder_;

    public List<DialogAnchor> getMaxReadMessagesList() {
      if (maxReadMessagesBuilder_ == null) {
        return Collections.unmodifiableList(maxReadMessages_);
      } else {
        return maxReadMessagesBuilder_.getMessageList();
      }
    }
    public int getMaxReadMessagesCount() {
      if (maxReadMessagesBuilder_ == null) {
        return maxReadMessages_.size();
      } else {
        return maxReadMessagesBuilder_.getCount();
      }
    }
    public DialogAnchor getMaxReadMessages(int index) {
      if (maxReadMessagesBuilder_ == null) {
        return maxReadMessages_.get(index);
      } else {
        return maxReadMessagesBuilder_.getMessage(index);
      }
    }
    public Builder setMaxReadMessages(
        int index, DialogAnchor value) {
      if (maxReadMessagesBuilder_ == null) {
        // In plain list mode a null value is rejected here, before the list is touched.
        if (value == null) {
          throw new NullPointerException();
        }
        ensureMaxReadMessagesIsMutable();
        maxReadMessages_.set(index, value);
        onChanged();
      } else {
        maxReadMessagesBuilder_.setMessage(index, value);
      }
      return this;
    }
    public Builder setMaxReadMessages(
        int index, DialogAnchor.Builder builderForValue) {
      if (maxReadMessagesBuilder_ == null) {
        ensureMaxReadMessagesIsMutable();
        // The value builder is built at the time of the call, so later changes to builderForValue
        // do not reach this list.
        maxReadMessages_.set(index, builderForValue.build());
        onChanged();
      } else {
        maxReadMessagesBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    public Builder addMaxReadMessages(DialogAnchor value) {
      if (maxReadMessagesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureMaxReadMessagesIsMutable();
        maxReadMessages_.add(value);
        onChanged();
      } else {
        maxReadMessagesBuilder_.addMessage(value);
      }
      return this;
    }
    public Builder addMaxReadMessages(
        int index, DialogAnchor value) {
      if (maxReadMessagesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureMaxReadMessagesIsMutable();
        maxReadMessages_.add(index, value);
        onChanged();
      } else {
        maxReadMessagesBuilder_.addMessage(index, value);
      }
      return this;
    }
    public Builder addMaxReadMessages(
        DialogAnchor.Builder builderForValue) {
      if (maxReadMessagesBuilder_ == null) {
        ensureMaxReadMessagesIsMutable();
        maxReadMessages_.add(builderForValue.build());
        onChanged();
      } else {
        maxReadMessagesBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    public Builder addMaxReadMessages(
        int index, DialogAnchor.Builder builderForValue) {
      if (maxReadMessagesBuilder_ == null) {
        ensureMaxReadMessagesIsMutable();
        maxReadMessages_.add(index, builderForValue.build());
        onChanged();
      } else {
        maxReadMessagesBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    public Builder addAllMaxReadMessages(
        Iterable<? extends DialogAnchor> values) {
      if (maxReadMessagesBuilder_ == null) {
        ensureMaxReadMessagesIsMutable();
        // Appends each element of values to the list this builder owns, after ownership has been
        // made sure of.
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, maxReadMessages_);
        onChanged();
      } else {
        maxReadMessagesBuilder_.addAllMessages(values);
      }
      return this;
    }
    public Builder clearMaxReadMessages() {
      if (maxReadMessagesBuilder_ == null) {
        // Resets to the shared empty list instead of clearing the current one, because the current
        // list may be shared with a built message.
        maxReadMessages_ = Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000001);
        onChanged();
      } else {
        maxReadMessagesBuilder_.clear();
      }
      return this;
    }
    public Builder removeMaxReadMessages(int index) {
      if (maxReadMessagesBuilder_ == null) {
        ensureMaxReadMessagesIsMutable();
        // Removing an index outside 0 to count minus 1 throws IndexOutOfBoundsException.
        maxReadMessages_.remove(index);
        onChanged();
      } else {
        maxReadMessagesBuilder_.remove(index);
      }
      return this;
    }
    public DialogAnchor.Builder getMaxReadMessagesBuilder(
        int index) {
      // Calling this switches the Builder into field builder mode for the rest of its life.
      return getMaxReadMessagesFieldBuilder().getBuilder(index);
    }
    public DialogAnchorOrBuilder getMaxReadMessagesOrBuilder(
        int index) {
      if (maxReadMessagesBuilder_ == null) {
        return maxReadMessages_.get(index);  } else {
        return maxReadMessagesBuilder_.getMessageOrBuilder(index);
      }
    }
    public List<? extends DialogAnchorOrBuilder>
         getMaxReadMessagesOrBuilderList() {
      if (maxReadMessagesBuilder_ != null) {
        return maxReadMessagesBuilder_.getMessageOrBuilderList();
      } else {
        return Collections.unmodifiableList(maxReadMessages_);
      }
    }
    public DialogAnchor.Builder addMaxReadMessagesBuilder() {
      // Appends a default DialogAnchor and returns its builder, so edits made through that builder
      // show up in this list.
      return getMaxReadMessagesFieldBuilder().addBuilder(
          DialogAnchor.getDefaultInstance());
    }
    public DialogAnchor.Builder addMaxReadMessagesBuilder(
        int index) {
      return getMaxReadMessagesFieldBuilder().addBuilder(
          index, DialogAnchor.getDefaultInstance());
    }
    public List<DialogAnchor.Builder>
         getMaxReadMessagesBuilderList() {
      return getMaxReadMessagesFieldBuilder().getBuilderList();
    }
    private RepeatedFieldBuilderV3<
        DialogAnchor, DialogAnchor.Builder, DialogAnchorOrBuilder>
        getMaxReadMessagesFieldBuilder() {
      if (maxReadMessagesBuilder_ == null) {
        // The current list is handed over together with its ownership flag, so the field builder
        // knows whether it must copy before it writes.
        maxReadMessagesBuilder_ = new RepeatedFieldBuilderV3<
            DialogAnchor, DialogAnchor.Builder, DialogAnchorOrBuilder>(
                maxReadMessages_,
                ((bitField0_ & 0x00000001) == 0x00000001),
                getParentForChildren(),
                isClean());
        // The plain list is set to null so that no code path keeps reading a list that the field
        // builder now controls.
        maxReadMessages_ = null;
      }
      return maxReadMessagesBuilder_;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Unknown fields are replaced through the superclass's proto3 variant of the setter.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }
  }

  /**
   * One shared, empty, immutable instance. It is returned for default requests and used as the
   * base of newBuilder.
   */
  private static final ReadAllResp DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new ReadAllResp();
  }

  public static ReadAllResp getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<ReadAllResp>
      PARSER = new AbstractParser<ReadAllResp>() {
    @Override
    public ReadAllResp parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return new ReadAllResp(input, extensionRegistry);
    }
  };

  /**
   * Returns the same shared parser that the static parseFrom methods use.
   */
  public static Parser<ReadAllResp> parser() {
    return PARSER;
  }

  @Override
  public Parser<ReadAllResp> getParserForType() {
    return PARSER;
  }

  @Override
  public ReadAllResp getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
