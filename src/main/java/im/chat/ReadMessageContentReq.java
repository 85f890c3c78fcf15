/*
 * Defines a protocol buffers message that carries a repeated list of MessageId values (field 1)
 * and a 64-bit read time (field 2), along with a builder for making one. Every static parseFrom
 * and parseDelimitedFrom overload hands its input to PARSER, which runs the private stream
 * constructor; Builder.mergeFrom(CodedInputStream) uses the same PARSER. Built messages are not
 * changed after construction, while Builder holds the mutable state and turns it into a message
 * through build or buildPartial. A builder and the messages it builds or merges can share one id
 * list, and a bit flag makes the builder copy that list before editing one it does not own. Once
 * the builder creates a RepeatedFieldBuilderV3 for the ids, every list accessor and mutator goes
 * through that field builder instead of the plain list.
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
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import im.MessageId;
import im.MessageIdOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class ReadMessageContentReq extends GeneratedMessageV3 implements ReadMessageContentReqOrBuilder {
  /**
   * Shared empty message with an empty id list and read time 0; it is set up in the static block
   * and used as the starting point for every newBuilder call.
   */
  private static final ReadMessageContentReq DEFAULT_INSTANCE;
  /**
   * Wire field numbers; the tag is the field number shifted left three bits plus the wire type, so
   * field 1 (length-delimited) gives tag 10 and field 2 (varint) gives tag 16, which are the
   * values the parsing constructor tests.
   */
  public static final int MESSAGE_IDS_FIELD_NUMBER = 1;
  public static final int READ_TIME_FIELD_NUMBER = 2;
  /**
   * Single parser instance built in the static block; every static parse method and
   * Builder.mergeFrom route through it.
   */
  private static final Parser<ReadMessageContentReq> PARSER;
  private static final long serialVersionUID = 0;
  private int bitField0_;
  /**
   * Cache for isInitialized: -1 means not yet computed, 1 means initialized and 0 means not
   * initialized.
   */
  private byte memoizedIsInitialized = -1;
  /**
   * Either Collections.emptyList() or an unmodifiable list, so callers of getMessageIdsList cannot
   * change a built message through it.
   */
  private List<MessageId> messageIds_;
  /**
   * Zero means unset; a zero value is never written to the wire and is skipped when merging.
   */
  private long readTime_;

  private ReadMessageContentReq(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }

  public static im.chat.ReadMessageContentReq getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static final Descriptors.Descriptor getDescriptor() {
    return im.chat.ChatProto.internal_static_im_chat_ReadMessageContentReq_descriptor;
  }

  public static im.chat.ReadMessageContentReq.Builder newBuilder() {
    // Builds from the default instance, which toBuilder turns into a fresh Builder without merging
    // anything.
    return DEFAULT_INSTANCE.toBuilder();
  }

  public static im.chat.ReadMessageContentReq.Builder newBuilder(im.chat.ReadMessageContentReq prototype) {
    // Starts from an empty builder and copies in the prototype's ids, its read time if nonzero and
    // its unknown fields.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }

  public static im.chat.ReadMessageContentReq parseDelimitedFrom(InputStream inputStream) throws IOException {
    // Reads a varint length prefix and then exactly that many bytes, so several messages can be
    // read back to back from one stream.
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream);
  }

  public static im.chat.ReadMessageContentReq parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(byteBuffer);
  }

  public static Parser<im.chat.ReadMessageContentReq> parser() {
    return PARSER;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof im.chat.ReadMessageContentReq)) {
      // When the other object is not this type, the superclass's equality check decides the
      // result.
      return super.equals(obj);
    }
    im.chat.ReadMessageContentReq other = (im.chat.ReadMessageContentReq) obj;
    // List equality depends on order and on each MessageId's own equals; read times are compared
    // as raw longs.
    boolean fieldsEqual = getMessageIdsList().equals(other.getMessageIdsList()) && getReadTime() == other.getReadTime();
    boolean unknownFieldsEqual = true;
    if (!this.unknownFields.equals(other.unknownFields)) {
      unknownFieldsEqual = false;
    }
    return fieldsEqual && unknownFieldsEqual;
  }

  @Override
  public im.MessageId getMessageIds(int index) {
    return this.messageIds_.get(index);
  }

  @Override
  public int getMessageIdsCount() {
    return this.messageIds_.size();
  }

  @Override
  public List<im.MessageId> getMessageIdsList() {
    // Returns the message's own list, which is already unmodifiable or the empty list, so it is
    // not copied.
    return this.messageIds_;
  }

  @Override
  public im.MessageIdOrBuilder getMessageIdsOrBuilder(int index) {
    return this.messageIds_.get(index);
  }

  @Override
  public List<? extends im.MessageIdOrBuilder> getMessageIdsOrBuilderList() {
    // The same list can be returned as OrBuilder views because each MessageId also implements
    // MessageIdOrBuilder.
    return this.messageIds_;
  }

  @Override
  public Parser<im.chat.ReadMessageContentReq> getParserForType() {
    return PARSER;
  }

  @Override
  public long getReadTime() {
    return this.readTime_;
  }

  @Override
  public int getSerializedSize() {
    // A memoized size of -1 means the size has not been computed yet; after the first call the
    // cached value is returned.
    int cached = this.memoizedSize;
    if (cached != -1) {
      return cached;
    }
    int size = 0;
    for (int index = 0; index < this.messageIds_.size(); index++) {
      // Each element counts its tag, its length prefix and its body; an empty list adds nothing.
      size += CodedOutputStream.computeMessageSize(1, this.messageIds_.get(index));
    }
    long readTime = this.readTime_;
    // A zero read time adds nothing. For example, 5 costs 2 bytes (a one-byte tag and a one-byte
    // varint), and any negative value costs 11 bytes because a negative int64 always takes a
    // ten-byte varint.
    if (readTime != 0) {
      size += CodedOutputStream.computeInt64Size(2, readTime);
    }
    // Unknown fields kept from parsing are counted too, because writeTo sends them back out.
    int total = size + this.unknownFields.getSerializedSize();
    this.memoizedSize = total;
    return total;
  }

  @Override
  public final UnknownFieldSet getUnknownFields() {
    return this.unknownFields;
  }

  @Override
  public int hashCode() {
    // A cached value of 0 means the hash has not been computed, so a message whose hash happens to
    // be 0 is recomputed on every call.
    int cached = this.memoizedHashCode;
    if (cached != 0) {
      return cached;
    }
    int hash = 779 + getDescriptor().hashCode();
    // The id list only feeds the hash when it is non-empty, mixing in field number 1 first so that
    // different field layouts hash differently.
    if (getMessageIdsCount() > 0) {
      hash = (((hash * 37) + 1) * 53) + getMessageIdsList().hashCode();
    }
    // Read time (field 2) and the unknown fields are always mixed in. Internal.hashLong folds the
    // 64-bit value into an int.
    int hashLong = (((((hash * 37) + 2) * 53) + Internal.hashLong(getReadTime())) * 29) + this.unknownFields.hashCode();
    this.memoizedHashCode = hashLong;
    return hashLong;
  }

  @Override
  protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
    return im.chat.ChatProto.internal_static_im_chat_ReadMessageContentReq_fieldAccessorTable.ensureFieldAccessorsInitialized(im.chat.ReadMessageContentReq.class, im.chat.ReadMessageContentReq.Builder.class);
  }

  @Override
  public final boolean isInitialized() {
    // There are no required fields, so the check ends up true; the byte only saves repeating it.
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

  @Override
  public im.chat.ReadMessageContentReq.Builder newBuilderForType() {
    return newBuilder();
  }

  @Override
  protected im.chat.ReadMessageContentReq.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
    // Builders made this way report their changes to the given parent, which lets nested builders
    // mark an enclosing builder as changed.
    return new im.chat.ReadMessageContentReq.Builder(parent);
  }

  public static im.chat.ReadMessageContentReq parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream, extensionRegistryLite);
  }

  @Override
  public void writeTo(CodedOutputStream output) throws IOException {
    // Writes fields in ascending field-number order, matching what getSerializedSize counts, so
    // the two stay consistent.
    for (int index = 0; index < this.messageIds_.size(); index++) {
      output.writeMessage(1, this.messageIds_.get(index));
    }
    long readTime = this.readTime_;
    // Skips a zero read time, keeping the proto3 rule that default values are not written.
    if (readTime != 0) {
      output.writeInt64(2, readTime);
    }
    this.unknownFields.writeTo(output);
  }

  @Override
  public im.chat.ReadMessageContentReq.Builder toBuilder() {
    // The default instance has nothing to copy, so a new empty Builder is returned without the
    // merge step.
    return this == DEFAULT_INSTANCE ? new im.chat.ReadMessageContentReq.Builder() : new im.chat.ReadMessageContentReq.Builder().mergeFrom(this);
  }

  public static im.chat.ReadMessageContentReq parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(byteBuffer, extensionRegistryLite);
  }

  @Override
  public im.chat.ReadMessageContentReq getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

  private ReadMessageContentReq() {
    // Empty list and zero time form the default state; the parsing constructor starts here and
    // overwrites only the fields it finds.
    this.messageIds_ = Collections.emptyList();
    this.readTime_ = 0;
  }

  public static im.chat.ReadMessageContentReq parseFrom(byte[] data) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }

  public static im.chat.ReadMessageContentReq parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(byteString);
  }

  public static im.chat.ReadMessageContentReq parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(byteString, extensionRegistryLite);
  }

  public static im.chat.ReadMessageContentReq parseFrom(byte[] data, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistryLite);
  }

  public static im.chat.ReadMessageContentReq parseFrom(InputStream inputStream) throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, inputStream);
  }

  static {
    im.chat.ReadMessageContentReq defaultInstance = new im.chat.ReadMessageContentReq();
    DEFAULT_INSTANCE = defaultInstance;
    // The parser creates a new message straight from the stream; the checks for a complete message
    // are handled by the AbstractParser base methods.
    PARSER = new AbstractParser<im.chat.ReadMessageContentReq>() {
      @Override
      public im.chat.ReadMessageContentReq parsePartialFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return new im.chat.ReadMessageContentReq(codedInputStream, extensionRegistryLite);
      }
    };
  }

  /**
   * Reads tags until end of input (tag 0) or an end-group tag. A repeated read time tag overwrites
   * the earlier value, so the last one wins.
   */
  private ReadMessageContentReq(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    this();
    // Null registries are rejected up front, before any bytes are read.
    Objects.requireNonNull(extensionRegistry);
    UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
    boolean done = false;
    // Bit 1 records that messageIds_ has been swapped for a private ArrayList, so the first id
    // replaces the shared empty list and later ids append to it.
    int mutable_bitField0_ = 0;
    while (!done) {
      try {
        try {
          int tag = input.readTag();
          if (tag == 0) {
            done = true;
          } else if (tag == 10) {
            if ((mutable_bitField0_ & 1) != 1) {
              this.messageIds_ = new ArrayList();
              mutable_bitField0_ |= 1;
            }
            // Each tag-10 entry is a length-delimited MessageId read with its own parser and
            // appended in wire order; an empty MessageId is still added.
            this.messageIds_.add(input.readMessage(im.MessageId.parser(), extensionRegistry));
          } else if (tag == 16) {
            this.readTime_ = input.readInt64();
          } else if (!parseUnknownFieldProto3(input, unknownFieldsBuilder, extensionRegistry, tag)) {
            done = true;
          }
        } catch (InvalidProtocolBufferException e) {
          // Attaches this partly filled message to the exception so callers such as
          // Builder.mergeFrom can keep the fields read before the failure.
          throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
          // Plain I/O errors are wrapped so that every failure leaves as
          // InvalidProtocolBufferException carrying the partial message.
          throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        }
      } catch (Throwable t) {
        // On failure the list and unknown fields are frozen just as on success, so the partial
        // message attached to the exception is not left holding a mutable list.
        if ((mutable_bitField0_ & 1) == 1) {
          this.messageIds_ = Collections.unmodifiableList(this.messageIds_);
        }
        this.unknownFields = unknownFieldsBuilder.build();
        makeExtensionsImmutable();
        throw t;
      }
    }
    // Wraps the ArrayList only if one was created; with no ids the field stays the shared empty
    // list.
    if ((mutable_bitField0_ & 1) == 1) {
      this.messageIds_ = Collections.unmodifiableList(this.messageIds_);
    }
    this.unknownFields = unknownFieldsBuilder.build();
    makeExtensionsImmutable();
  }

  public static im.chat.ReadMessageContentReq parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, inputStream, extensionRegistryLite);
  }

  public static im.chat.ReadMessageContentReq parseFrom(CodedInputStream codedInputStream) throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream);
  }

  public static im.chat.ReadMessageContentReq parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream, extensionRegistryLite);
  }

  public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements im.chat.ReadMessageContentReqOrBuilder {
    /**
     * Bit 1 set means messageIds_ is a private ArrayList this builder may edit; cleared means the
     * list may be shared with a built message or another message and must be copied before any
     * edit.
     */
    private int bitField0_;
    /**
     * Null until a nested-builder accessor is called or alwaysUseFieldBuilders is on; once set,
     * messageIds_ is null and all list work goes through it.
     */
    private RepeatedFieldBuilderV3<im.MessageId, im.MessageId.Builder, im.MessageIdOrBuilder> messageIdsBuilder_;
    private List<im.MessageId> messageIds_ = Collections.emptyList();
    private long readTime_;

    public static final Descriptors.Descriptor getDescriptor() {
      return im.chat.ChatProto.internal_static_im_chat_ReadMessageContentReq_descriptor;
    }

    @Override
    public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
      return (Builder) super.addRepeatedField(field, value);
    }

    @Override
    public im.chat.ReadMessageContentReq build() {
      // isInitialized is always true here, so build behaves like buildPartial and the exception
      // path is not taken.
      im.chat.ReadMessageContentReq result = buildPartial();
      if (result.isInitialized()) {
        return result;
      }
      throw newUninitializedMessageException((Message) result);
    }

    @Override
    public im.chat.ReadMessageContentReq buildPartial() {
      im.chat.ReadMessageContentReq result = new im.chat.ReadMessageContentReq(this);
      int from_bitField0_ = this.bitField0_;
      RepeatedFieldBuilderV3<im.MessageId, im.MessageId.Builder, im.MessageIdOrBuilder> repeatedFieldBuilderV3 = this.messageIdsBuilder_;
      if (repeatedFieldBuilderV3 == null) {
        // Hands the list to the message as an unmodifiable view and clears bit 1, so a later edit
        // in this builder copies the list rather than changing the built message.
        if ((from_bitField0_ & 1) == 1) {
          this.messageIds_ = Collections.unmodifiableList(this.messageIds_);
          this.bitField0_ &= -2;
        }
        result.messageIds_ = this.messageIds_;
      } else {
        // The field builder produces its own list for the message, built from the current element
        // messages and builders.
        result.messageIds_ = repeatedFieldBuilderV3.build();
      }
      result.readTime_ = this.readTime_;
      // The message's bit field is reset because the message keeps no ownership flags.
      result.bitField0_ = 0;
      onBuilt();
      return result;
    }

    @Override
    public Builder clear() {
      super.clear();
      RepeatedFieldBuilderV3<im.MessageId, im.MessageId.Builder, im.MessageIdOrBuilder> repeatedFieldBuilderV3 = this.messageIdsBuilder_;
      // Without a field builder the list is reset to the shared empty list and bit 1 is cleared,
      // so the next add starts a fresh copy.
      if (repeatedFieldBuilderV3 == null) {
        this.messageIds_ = Collections.emptyList();
        this.bitField0_ &= -2;
      } else {
        repeatedFieldBuilderV3.clear();
      }
      // Resets read time to its default of 0, matching an empty message.
      this.readTime_ = 0;
      return this;
    }

    @Override
    public Builder clearField(Descriptors.FieldDescriptor field) {
      return (Builder) super.clearField(field);
    }

    public Builder clearMessageIds() {
      RepeatedFieldBuilderV3<im.MessageId, im.MessageId.Builder, im.MessageIdOrBuilder> repeatedFieldBuilderV3 = this.messageIdsBuilder_;
      if (repeatedFieldBuilderV3 == null) {
        // Swapping in the empty list is enough: the old list may be shared with a built message,
        // so it must not be cleared in place.
        this.messageIds_ = Collections.emptyList();
        this.bitField0_ &= -2;
        onChanged();
      } else {
        repeatedFieldBuilderV3.clear();
      }
      return this;
    }

    public Builder clearReadTime() {
      this.readTime_ = 0;
      onChanged();
      return this;
    }

    @Override
    public im.chat.ReadMessageContentReq getDefaultInstanceForType() {
      return im.chat.ReadMessageContentReq.getDefaultInstance();
    }

    @Override
    public Descriptors.Descriptor getDescriptorForType() {
      return im.chat.ChatProto.internal_static_im_chat_ReadMessageContentReq_descriptor;
    }

    @Override
    public im.MessageId getMessageIds(int index) {
      RepeatedFieldBuilderV3<im.MessageId, im.MessageId.Builder, im.MessageIdOrBuilder> repeatedFieldBuilderV3 = this.messageIdsBuilder_;
      if (repeatedFieldBuilderV3 == null) {
        return this.messageIds_.get(index);
      }
      return repeatedFieldBuilderV3.getMessage(index);
    }

    public im.MessageId.Builder getMessageIdsBuilder(int index) {
      // Calling this moves the builder into field-builder mode for good, so later calls use
      // messageIdsBuilder_ instead of messageIds_.
      return getMessageIdsFieldBuilder().getBuilder(index);
    }

    public List<im.MessageId.Builder> getMessageIdsBuilderList() {
      return getMessageIdsFieldBuilder().getBuilderList();
    }

    @Override
    public int getMessageIdsCount() {
      RepeatedFieldBuilderV3<im.MessageId, im.MessageId.Builder, im.MessageIdOrBuilder> repeatedFieldBuilderV3 = this.messageIdsBuilder_;
      if (repeatedFieldBuilderV3 == null) {
        return this.messageIds_.size();
      }
      return repeatedFieldBuilderV3.getCount();
    }

    @Override
    public List<im.MessageId> getMessageIdsList() {
      RepeatedFieldBuilderV3<im.MessageId, im.MessageId.Builder, im.MessageIdOrBuilder> repeatedFieldBuilderV3 = this.messageIdsBuilder_;
      if (repeatedFieldBuilderV3 == null) {
        // Wraps the list so that callers cannot skip the copy-on-write check by changing the
        // returned list directly.
        return Collections.unmodifiableList(this.messageIds_);
      }
      return repeatedFieldBuilderV3.getMessageList();
    }

    @Override
    public im.MessageIdOrBuilder getMessageIdsOrBuilder(int index) {
      RepeatedFieldBuilderV3<im.MessageId, im.MessageId.Builder, im.MessageIdOrBuilder> repeatedFieldBuilderV3 = this.messageIdsBuilder_;
      if (repeatedFieldBuilderV3 == null) {
        return this.messageIds_.get(index);
      }
      return repeatedFieldBuilderV3.getMessageOrBuilder(index);
    }

    @Override
    public List<? extends im.MessageIdOrBuilder> getMessageIdsOrBuilderList() {
      RepeatedFieldBuilderV3<im.MessageId, im.MessageId.Builder, im.MessageIdOrBuilder> repeatedFieldBuilderV3 = this.messageIdsBuilder_;
      if (repeatedFieldBuilderV3 != null) {
        return repeatedFieldBuilderV3.getMessageOrBuilderList();
      }
      return Collections.unmodifiableList(this.messageIds_);
    }

    @Override
    public long getReadTime() {
      return this.readTime_;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      return im.chat.ChatProto.internal_static_im_chat_ReadMessageContentReq_fieldAccessorTable.ensureFieldAccessorsInitialized(im.chat.ReadMessageContentReq.class, Builder.class);
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    @Override
    public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      // Holds the partial message taken from a failed parse, so the outer handler can merge
      // whatever was read before rethrowing.
      im.chat.ReadMessageContentReq parsedMessage = null;
      try {
        try {
          im.chat.ReadMessageContentReq parsedMessage2 = (im.chat.ReadMessageContentReq) im.chat.ReadMessageContentReq.PARSER.parsePartialFrom(input, extensionRegistry);
          if (parsedMessage2 != null) {
            // Values read are merged on top of the current content, so the ids are appended and a
            // nonzero read time replaces the current one.
            mergeFrom(parsedMessage2);
          }
          return this;
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (im.chat.ReadMessageContentReq) e.getUnfinishedMessage();
          // Rethrows an IOException that caused the failure as itself rather than as the wrapping
          // protocol buffer exception.
          throw e.unwrapIOException();
        }
      } catch (Throwable t) {
        if (parsedMessage != null) {
          // Fields read before the error are still merged into this builder before the exception
          // propagates.
          mergeFrom(parsedMessage);
        }
        throw t;
      }
    }

    public Builder removeMessageIds(int index) {
      RepeatedFieldBuilderV3<im.MessageId, im.MessageId.Builder, im.MessageIdOrBuilder> repeatedFieldBuilderV3 = this.messageIdsBuilder_;
      if (repeatedFieldBuilderV3 == null) {
        // Copies a shared list before removing, so a message built earlier keeps all its ids.
        ensureMessageIdsIsMutable();
        this.messageIds_.remove(index);
        onChanged();
      } else {
        repeatedFieldBuilderV3.remove(index);
      }
      return this;
    }

    public Builder setMessageIds(int index, im.MessageId value) {
      RepeatedFieldBuilderV3<im.MessageId, im.MessageId.Builder, im.MessageIdOrBuilder> repeatedFieldBuilderV3 = this.messageIdsBuilder_;
      if (repeatedFieldBuilderV3 == null) {
        // Null elements are rejected before the list is touched; in field-builder mode the field
        // builder does its own check.
        Objects.requireNonNull(value);
        ensureMessageIdsIsMutable();
        this.messageIds_.set(index, value);
        onChanged();
      } else {
        repeatedFieldBuilderV3.setMessage(index, value);
      }
      return this;
    }

    public Builder setReadTime(long value) {
      // Any long is accepted; 0 means unset and will not be serialized.
      this.readTime_ = value;
      onChanged();
      return this;
    }

    @Override
    public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
      return (Builder) setUnknownFieldsProto3(unknownFields);
    }

    private Builder() {
      // When alwaysUseFieldBuilders is on, the field builder is created right away, so the plain
      // list path is never used.
      maybeForceBuilderInitialization();
    }

    public Builder addMessageIds(im.MessageId value) {
      RepeatedFieldBuilderV3<im.MessageId, im.MessageId.Builder, im.MessageIdOrBuilder> repeatedFieldBuilderV3 = this.messageIdsBuilder_;
      if (repeatedFieldBuilderV3 == null) {
        Objects.requireNonNull(value);
        ensureMessageIdsIsMutable();
        // Appends at the end; adding the same MessageId twice keeps both copies.
        this.messageIds_.add(value);
        onChanged();
      } else {
        repeatedFieldBuilderV3.addMessage(value);
      }
      return this;
    }

    public im.MessageId.Builder addMessageIdsBuilder() {
      // Appends a new empty MessageId and returns its builder; changes made through it show up in
      // this builder's list.
      return getMessageIdsFieldBuilder().addBuilder(im.MessageId.getDefaultInstance());
    }

    @Override
    public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
      return (Builder) super.clearOneof(oneof);
    }

    @Override
    public Builder clone() {
      return (Builder) super.clone();
    }

    private void ensureMessageIdsIsMutable() {
      // Copies at most once per ownership change: after the copy the bit is set, and the copy is
      // only done again once buildPartial or mergeFrom clears it.
      if ((this.bitField0_ & 1) != 1) {
        this.messageIds_ = new ArrayList(this.messageIds_);
        this.bitField0_ |= 1;
      }
    }

    private RepeatedFieldBuilderV3<im.MessageId, im.MessageId.Builder, im.MessageIdOrBuilder> getMessageIdsFieldBuilder() {
      if (this.messageIdsBuilder_ == null) {
        // Passes whether the current list is privately owned, so the field builder knows whether
        // it must copy before editing; messageIds_ is then nulled so no code reads the stale list.
        this.messageIdsBuilder_ = new RepeatedFieldBuilderV3<>(this.messageIds_, (this.bitField0_ & 1) == 1, getParentForChildren(), isClean());
        this.messageIds_ = null;
      }
      return this.messageIdsBuilder_;
    }

    private void maybeForceBuilderInitialization() {
      if (GeneratedMessageV3.alwaysUseFieldBuilders) {
        getMessageIdsFieldBuilder();
      }
    }

    public Builder addAllMessageIds(Iterable<? extends im.MessageId> value) {
      RepeatedFieldBuilderV3<im.MessageId, im.MessageId.Builder, im.MessageIdOrBuilder> repeatedFieldBuilderV3 = this.messageIdsBuilder_;
      if (repeatedFieldBuilderV3 == null) {
        ensureMessageIdsIsMutable();
        // The protobuf addAll helper checks the elements for nulls while adding them to the owned
        // list.
        AbstractMessageLite.Builder.addAll(value, (List) this.messageIds_);
        onChanged();
      } else {
        repeatedFieldBuilderV3.addAllMessages(value);
      }
      return this;
    }

    public Builder addMessageIds(int index, im.MessageId value) {
      RepeatedFieldBuilderV3<im.MessageId, im.MessageId.Builder, im.MessageIdOrBuilder> repeatedFieldBuilderV3 = this.messageIdsBuilder_;
      if (repeatedFieldBuilderV3 == null) {
        Objects.requireNonNull(value);
        ensureMessageIdsIsMutable();
        // Inserts at the given position, shifting later ids right; an index outside 0 to size
        // makes the list throw.
        this.messageIds_.add(index, value);
        onChanged();
      } else {
        repeatedFieldBuilderV3.addMessage(index, value);
      }
      return this;
    }

    @Override
    public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
      return (Builder) super.mergeUnknownFields(unknownFields);
    }

    @Override
    public Builder setField(Descriptors.FieldDescriptor field, Object value) {
      return (Builder) super.setField(field, value);
    }

    @Override
    public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
      return (Builder) super.setRepeatedField(field, index, value);
    }

    public Builder setMessageIds(int index, im.MessageId.Builder builderForValue) {
      RepeatedFieldBuilderV3<im.MessageId, im.MessageId.Builder, im.MessageIdOrBuilder> repeatedFieldBuilderV3 = this.messageIdsBuilder_;
      if (repeatedFieldBuilderV3 == null) {
        ensureMessageIdsIsMutable();
        // Builds the nested value at once, so later changes to builderForValue do not reach this
        // list.
        this.messageIds_.set(index, builderForValue.build());
        onChanged();
      } else {
        repeatedFieldBuilderV3.setMessage(index, builderForValue.build());
      }
      return this;
    }

    private Builder(GeneratedMessageV3.BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }

    public Builder addMessageIds(im.MessageId.Builder builderForValue) {
      RepeatedFieldBuilderV3<im.MessageId, im.MessageId.Builder, im.MessageIdOrBuilder> repeatedFieldBuilderV3 = this.messageIdsBuilder_;
      if (repeatedFieldBuilderV3 == null) {
        ensureMessageIdsIsMutable();
        this.messageIds_.add(builderForValue.build());
        onChanged();
      } else {
        repeatedFieldBuilderV3.addMessage(builderForValue.build());
      }
      return this;
    }

    public Builder addMessageIds(int index, im.MessageId.Builder builderForValue) {
      RepeatedFieldBuilderV3<im.MessageId, im.MessageId.Builder, im.MessageIdOrBuilder> repeatedFieldBuilderV3 = this.messageIdsBuilder_;
      if (repeatedFieldBuilderV3 == null) {
        ensureMessageIdsIsMutable();
        this.messageIds_.add(index, builderForValue.build());
        onChanged();
      } else {
        repeatedFieldBuilderV3.addMessage(index, builderForValue.build());
      }
      return this;
    }

    public im.MessageId.Builder addMessageIdsBuilder(int index) {
      return getMessageIdsFieldBuilder().addBuilder(index, im.MessageId.getDefaultInstance());
    }

    @Override
    public Builder mergeFrom(Message other) {
      if (other instanceof im.chat.ReadMessageContentReq) {
        // A message of this exact type uses the typed merge; any other message falls back to the
        // descriptor-based merge in the superclass.
        return mergeFrom((im.chat.ReadMessageContentReq) other);
      }
      super.mergeFrom(other);
      return this;
    }

    public Builder mergeFrom(im.chat.ReadMessageContentReq other) {
      // Merging the default instance would change nothing, so it returns early without marking the
      // builder changed.
      if (other == im.chat.ReadMessageContentReq.getDefaultInstance()) {
        return this;
      }
      if (this.messageIdsBuilder_ == null) {
        if (!other.messageIds_.isEmpty()) {
          if (this.messageIds_.isEmpty()) {
            // When this builder has no ids, it adopts the other message's list as is and clears
            // bit 1, so a later edit copies it rather than changing the other message.
            this.messageIds_ = other.messageIds_;
            this.bitField0_ &= -2;
          } else {
            ensureMessageIdsIsMutable();
            // Otherwise the other ids are appended after the existing ones, in their original
            // order.
            this.messageIds_.addAll(other.messageIds_);
          }
          onChanged();
        }
      } else if (!other.messageIds_.isEmpty()) {
        // An empty field builder is dropped and replaced by the other message's list, the same way
        // the plain-list branch does.
        if (this.messageIdsBuilder_.isEmpty()) {
          this.messageIdsBuilder_.dispose();
          this.messageIdsBuilder_ = null;
          this.messageIds_ = other.messageIds_;
          this.bitField0_ &= -2;
          // The field builder is made again only when alwaysUseFieldBuilders requires it;
          // otherwise the builder stays in plain-list mode.
          this.messageIdsBuilder_ = GeneratedMessageV3.alwaysUseFieldBuilders ? getMessageIdsFieldBuilder() : null;
        } else {
          this.messageIdsBuilder_.addAllMessages(other.messageIds_);
        }
      }
      // A zero read time in the other message is treated as unset, so it never overwrites a
      // nonzero value already in this builder.
      if (other.getReadTime() != 0) {
        setReadTime(other.getReadTime());
      }
      // Unknown fields from the other message are merged in as well, so they are carried through
      // to the result.
      mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }
  }
}
