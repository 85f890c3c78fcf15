/*
 * Holds a protobuf response with three fields: an int64 offset (field 1), a bool remaining flag
 * (field 2) and a repeated list of DeviceMessage (field 3). Every static parse method goes through
 * PARSER into the stream constructor, which fills the fields tag by tag and then freezes the list.
 * writeTo and getSerializedSize apply the same rules: default scalars are skipped, then every list
 * entry is written, then unknown fields. The nested Builder keeps the list either as a
 * copy-on-write plain list tracked by bit 4, or inside a RepeatedFieldBuilderV3 once a nested
 * builder is requested. buildPartial passes the list to a new message and freezes it first.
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

import im.DeviceMessage;
import im.DeviceMessageOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class ListDeviceMessagesResp extends GeneratedMessageV3 implements ListDeviceMessagesRespOrBuilder {
  public static final int HAS_REMAINING_FIELD_NUMBER = 2;
  public static final int MESSAGES_FIELD_NUMBER = 3;
  public static final int OFFSET_FIELD_NUMBER = 1;
  private static final long serialVersionUID = 0L;
  /**
   * Has every field at its proto3 default. newBuilder starts from it, and Builder.mergeFrom checks
   * incoming messages against it by identity to skip work.
   */
  private static final ListDeviceMessagesResp DEFAULT_INSTANCE = new ListDeviceMessagesResp();
  /**
   * parsePartialFrom hands the stream to the private constructor, so a parse that fails partway
   * still carries the half-filled message on the thrown exception.
   */
  private static final Parser<ListDeviceMessagesResp> PARSER = new AbstractParser<ListDeviceMessagesResp>() {
    @Override
    public ListDeviceMessagesResp parsePartialFrom(CodedInputStream input,
                                                   ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return new ListDeviceMessagesResp(input, extensionRegistry);
    }
  };
  private int bitField0_;
  /**
   * -1 means not yet computed, 1 means initialized; isInitialized stores 1 on its first call.
   */
  private byte memoizedIsInitialized = -1;
  private boolean hasRemaining_;
  private List<DeviceMessage> messages_;
  /**
   * Zero is never written on the wire, so a sender's offset of 0 and an absent offset parse the
   * same.
   */
  private long offset_;

  /**
   * Only the base class takes state from the builder here; the three fields stay at Java defaults
   * (messages_ null) until buildPartial assigns them straight after.
   */
  private ListDeviceMessagesResp(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }

  /**
   * Sets proto3 defaults; used for DEFAULT_INSTANCE and as the first step of the stream
   * constructor.
   */
  private ListDeviceMessagesResp() {
    this.offset_ = 0L;
    this.hasRemaining_ = false;
    this.messages_ = Collections.emptyList();
  }

  private ListDeviceMessagesResp(CodedInputStream input,
                                 ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    // Runs the default constructor first, so any field missing from the input keeps its default
    // and messages_ starts as the shared immutable empty list.
    this();
    // A null registry fails with NullPointerException before any byte is read.
    Objects.requireNonNull(extensionRegistry);
    UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
    // bit 4 is set once messages_ holds a mutable list of its own
    int mutable_bitField0_ = 0;

    try {
      boolean done = false;
      // Stops on tag 0, which readTag returns at end of input or at the current limit, or when the
      // unknown-field handler returns false.
      while (!done) {
        int tag = input.readTag();
        // A tag is the field number shifted left three bits ORed with the wire type: offset 1<<3|0
        // = 8, flag 2<<3|0 = 16, messages 3<<3|2 = 26 (length-delimited).
        switch (tag) {
          case 0:
            done = true;
            break;
          case 8:
            // Reads a varint; a negative offset takes ten bytes on the wire.
            this.offset_ = Long.valueOf(input.readInt64());
            break;
          case 16:
            // Any nonzero varint reads as true.
            hasRemaining_ = Boolean.valueOf(input.readBool());

            break;
          case 26:

            // The first field-3 entry swaps the shared empty list for a fresh ArrayList. Later
            // entries append to it, so entries stay in wire order and duplicates are kept.
            if ((mutable_bitField0_ & 4) != 4) {
              this.messages_ = new ArrayList<>();
              mutable_bitField0_ |= 4;
            }

            // Reads the length prefix and parses one nested DeviceMessage within that limit, using
            // the same registry.
            this.messages_.add(input.readMessage(DeviceMessage.parser(), extensionRegistry));
            break;
          default:

            // Unrecognised tags are kept in unknownFields so writeTo emits them again. A false
            // return, given for an end-group tag, ends the loop.
            if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaches this partly filled object so callers such as Builder.mergeFrom can still merge
      // what was read before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      // Wraps plain I/O errors so every failure reaches the caller as
      // InvalidProtocolBufferException with the unfinished message.
      throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
    } finally {
      // Runs on failure too, so the unfinished message also has a frozen list and built unknown
      // fields. Only a list created above is wrapped; the default empty list is already immutable.
      if ((mutable_bitField0_ & 4) == 4) {
        this.messages_ = Collections.unmodifiableList(this.messages_);
      }


      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }

  }

  /**
   * Shared by hashCode and by reflection-based access through the field accessor table.
   */
  public static Descriptors.Descriptor getDescriptor() {
    return ChatProto.internal_static_im_chat_ListDeviceMessagesResp_descriptor;
  }

  @Override
  protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
    // Binds the reflection accessors on first use; setField, clearField and the other reflective
    // builder calls depend on them.
    return ChatProto.internal_static_im_chat_ListDeviceMessagesResp_fieldAccessorTable
        .ensureFieldAccessorsInitialized(ListDeviceMessagesResp.class, ListDeviceMessagesResp.Builder.class);
  }

  @Override
  public long getOffset() {
    return this.offset_;
  }

  @Override
  public boolean getHasRemaining() {
    return this.hasRemaining_;
  }

  @Override
  public List<DeviceMessage> getMessagesList() {
    return this.messages_;
  }

  /**
   * Same list, typed as the read-only view interface that DeviceMessage implements.
   */
  @Override
  public List<? extends DeviceMessageOrBuilder> getMessagesOrBuilderList() {
    return this.messages_;
  }

  @Override
  public int getMessagesCount() {
    return this.messages_.size();
  }

  @Override
  public DeviceMessage getMessages(int i) {
    // Throws IndexOutOfBoundsException for i outside 0 to getMessagesCount() minus 1.
    return this.messages_.get(i);
  }

  @Override
  public DeviceMessageOrBuilder getMessagesOrBuilder(int i) {
    return this.messages_.get(i);
  }

  @Override
  public final UnknownFieldSet getUnknownFields() {
    return this.unknownFields;
  }

  @Override
  public final boolean isInitialized() {
    // There are no required fields, so the first call records 1 and every later call returns true
    // from the cache.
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
    // Proto3 scalars are written only when non-default. For example, offset 300 gives tag byte 8
    // plus a two-byte varint, 3 bytes in all, while offset 0 gives nothing.
    if (this.offset_ != 0L) {
      output.writeInt64(1, this.offset_);
    }

    if (this.hasRemaining_) {
      output.writeBool(2, this.hasRemaining_);
    }

    // Each entry becomes its own length-delimited field-3 record, in list order.
    for (int i = 0; i < this.messages_.size(); ++i) {
      output.writeMessage(3, this.messages_.get(i));
    }

    // Written last, so fields this type does not know survive a parse and re-serialize.
    this.unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // -1 means not computed yet. The result is cached because the fields do not change once the
    // message is handed out.
    int size = this.memoizedSize;
    if (size != -1) {
      return size;
    } else {
      size = 0;
      // Must test exactly what writeTo tests, or length prefixes computed from this size would
      // disagree with the bytes written. Offset 300 with the flag true and no messages gives 3 + 2
      // = 5 bytes.
      if (this.offset_ != 0L) {
        size += CodedOutputStream.computeInt64Size(1, this.offset_);
      }

      if (this.hasRemaining_) {
        size += CodedOutputStream.computeBoolSize(2, this.hasRemaining_);
      }

      for (int i = 0; i < this.messages_.size(); ++i) {
        // Counts the tag, the length varint and the nested message's own size.
        size += CodedOutputStream.computeMessageSize(3, (Message) this.messages_.get(i));
      }

      size += this.unknownFields.getSerializedSize();
      this.memoizedSize = size;
      return size;
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    } else if (!(obj instanceof ListDeviceMessagesResp)) {
      // Objects of another class go to the base-class comparison.
      return super.equals(obj);
    } else {
      ListDeviceMessagesResp other = (ListDeviceMessagesResp) obj;
      boolean result = true;
      result = result && this.getOffset() == other.getOffset();
      result = result && this.getHasRemaining() == other.getHasRemaining();
      // List equality is element by element and ordered, so the same messages in a different order
      // compare unequal.
      result = result && this.getMessagesList().equals(other.getMessagesList());
      result = result && this.unknownFields.equals(other.unknownFields);
      return result;
    }
  }

  @Override
  public int hashCode() {
    // Zero marks not-yet-computed, so a hash that really comes out as 0 is recomputed on every
    // call.
    if (this.memoizedHashCode != 0) {
      return this.memoizedHashCode;
    } else {
      // Mixes in the descriptor, then each field number with its value. Offset and flag are mixed
      // in even at default; the list only when it is non-empty.
      int result = 779;
      result = 37 * result + getDescriptor().hashCode();
      result = 37 * result + 1;
      result = 53 * result + Internal.hashLong(this.getOffset());
      result = 37 * result + 2;
      result = 53 * result + Internal.hashBoolean(this.getHasRemaining());

      if (this.getMessagesCount() > 0) {
        result = 37 * result + 3;
        result = 53 * result + this.getMessagesList().hashCode();
      }

      result = 29 * result + this.unknownFields.hashCode();
      this.memoizedHashCode = result;
      return result;
    }
  }

  /**
   * Every parse overload forwards to PARSER. The byte-array, ByteString and ByteBuffer forms throw
   * InvalidProtocolBufferException; the stream forms surface the underlying IOException.
   */
  public static ListDeviceMessagesResp parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }

  @Override
  public ListDeviceMessagesResp getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

  public static ListDeviceMessagesResp.Builder newBuilder() {
    // The default instance's toBuilder returns an empty Builder without merging anything.
    return DEFAULT_INSTANCE.toBuilder();
  }

  public static ListDeviceMessagesResp.Builder newBuilder(ListDeviceMessagesResp prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }

  @Override
  public ListDeviceMessagesResp.Builder newBuilderForType() {
    return newBuilder();
  }

  @Override
  public ListDeviceMessagesResp.Builder toBuilder() {
    // Merging the default instance would change nothing, so it gets a bare Builder.
    return this == DEFAULT_INSTANCE ? new ListDeviceMessagesResp.Builder() : (new ListDeviceMessagesResp.Builder())
        .mergeFrom(this);
  }

  @Override
  protected ListDeviceMessagesResp.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
    // A builder made with a parent notifies that parent when it changes, which nested field
    // builders rely on.
    return new ListDeviceMessagesResp.Builder(parent);
  }

  public static ListDeviceMessagesResp parseFrom(ByteBuffer data,
                                                 ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }

  /**
   * Reads a varint length prefix first, so several messages can be read one after another from one
   * stream.
   */
  public static ListDeviceMessagesResp parseDelimitedFrom(InputStream input) throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
  }

  public static ListDeviceMessagesResp parseFrom(ByteString data) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }

  public static ListDeviceMessagesResp parseDelimitedFrom(InputStream input,
                                                          ExtensionRegistryLite extensionRegistry) throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }

  public static ListDeviceMessagesResp parseFrom(ByteString data,
                                                 ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }

  public static ListDeviceMessagesResp parseFrom(byte[] data) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }

  public static ListDeviceMessagesResp parseFrom(byte[] data,
                                                 ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }

  public static ListDeviceMessagesResp parseFrom(InputStream input) throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }

  public static ListDeviceMessagesResp parseFrom(InputStream input,
                                                 ExtensionRegistryLite extensionRegistry) throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static ListDeviceMessagesResp parseFrom(CodedInputStream input) throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }

  public static ListDeviceMessagesResp parseFrom(CodedInputStream input,
                                                 ExtensionRegistryLite extensionRegistry) throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static ListDeviceMessagesResp getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Parser<ListDeviceMessagesResp> parser() {
    return PARSER;
  }

  @Override
  public Parser<ListDeviceMessagesResp> getParserForType() {
    return PARSER;
  }

  /**
   * Mutable companion used to assemble or change a response. Its list state is either the plain
   * messages_ list or messagesBuilder_, never both, and every list method branches on
   * messagesBuilder_.
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<ListDeviceMessagesResp.Builder>
      implements ListDeviceMessagesRespOrBuilder {
    // bit 4 is set once messages_ holds a mutable list of its own
    private int bitField0_;
    private boolean hasRemaining_;
    /**
     * Null until a nested builder is requested. Once set, messages_ is null and all list work goes
     * through it.
     */
    private RepeatedFieldBuilderV3<DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> messagesBuilder_;
    private long offset_;
    /**
     * Starts as the shared immutable empty list with bit 4 clear, so the first write copies it.
     */
    private List<DeviceMessage> messages_ = Collections.emptyList();

    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(GeneratedMessageV3.BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }

    public static Descriptors.Descriptor getDescriptor() {
      return ChatProto.internal_static_im_chat_ListDeviceMessagesResp_descriptor;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      return ChatProto.internal_static_im_chat_ListDeviceMessagesResp_fieldAccessorTable
          .ensureFieldAccessorsInitialized(ListDeviceMessagesResp.class, ListDeviceMessagesResp.Builder.class);
    }

    private void maybeForceBuilderInitialization() {
      // When the library-wide flag is set, the field builder is created at once instead of on
      // first use.
      if (GeneratedMessageV3.alwaysUseFieldBuilders) {
        getMessagesFieldBuilder();
      }
    }

    public ListDeviceMessagesResp.Builder setField(Descriptors.FieldDescriptor field, Object value) {
      return (ListDeviceMessagesResp.Builder) super.setField(field, value);
    }

    public ListDeviceMessagesResp.Builder clearField(Descriptors.FieldDescriptor field) {
      return (ListDeviceMessagesResp.Builder) super.clearField(field);
    }

    public ListDeviceMessagesResp.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
      return (ListDeviceMessagesResp.Builder) super.clearOneof(oneof);
    }

    public ListDeviceMessagesResp.Builder setRepeatedField(Descriptors.FieldDescriptor field,
                                                           int index,
                                                           Object value) {
      return (ListDeviceMessagesResp.Builder) super.setRepeatedField(field, index, value);
    }

    public ListDeviceMessagesResp.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
      return (ListDeviceMessagesResp.Builder) super.addRepeatedField(field, value);
    }

    /**
     * A message of this exact type takes the typed merge below; any other message goes through the
     * reflection-based base merge.
     */
    public ListDeviceMessagesResp.Builder mergeFrom(Message other) {
      if (other instanceof ListDeviceMessagesResp) {
        return this.mergeFrom((ListDeviceMessagesResp) other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    @Override
    public final ListDeviceMessagesResp.Builder setUnknownFields(UnknownFieldSet unknownFieldSet) {
      // Uses the proto3 variant of the base setter.
      return super.setUnknownFieldsProto3(unknownFieldSet);
    }

    public final ListDeviceMessagesResp.Builder mergeUnknownFields(UnknownFieldSet unknownFieldSet) {
      return (ListDeviceMessagesResp.Builder) super.mergeUnknownFields(unknownFieldSet);
    }

    /**
     * Resets both scalars. In plain-list mode it drops the list and clears bit 4 (-5 is ~4) so the
     * next write copies; in field-builder mode it empties that builder and keeps it.
     */
    public ListDeviceMessagesResp.Builder clear() {
      super.clear();
      this.offset_ = 0L;
      hasRemaining_ = false;
      if (this.messagesBuilder_ == null) {
        this.messages_ = Collections.emptyList();
        this.bitField0_ &= -5;
      } else {
        this.messagesBuilder_.clear();
      }

      return (ListDeviceMessagesResp.Builder) this;
    }

    public Descriptors.Descriptor getDescriptorForType() {
      return ChatProto.internal_static_im_chat_ListDeviceMessagesResp_descriptor;
    }

    public ListDeviceMessagesResp getDefaultInstanceForType() {
      return ListDeviceMessagesResp.getDefaultInstance();
    }

    /**
     * isInitialized always returns true here, so the check passes and the result matches
     * buildPartial.
     */
    public ListDeviceMessagesResp build() {
      ListDeviceMessagesResp result = this.buildPartial();
      if (!result.isInitialized()) {
        throw AbstractMessage.Builder.newUninitializedMessageException(result);
      } else {
        return result;
      }
    }

    public ListDeviceMessagesResp buildPartial() {
      // The builder constructor copies only base-class state; each field is assigned below.
      ListDeviceMessagesResp result = new ListDeviceMessagesResp(this);
      int to_bitField0_ = 0;
      result.offset_ = this.offset_;
      result.hasRemaining_ = hasRemaining_;
      if (this.messagesBuilder_ == null) {
        // Freezing the owned list and clearing bit 4 lets the new message share it without
        // copying. A later edit in this builder goes through ensureMessagesIsMutable and copies
        // first, so the built message stays unchanged.
        if ((this.bitField0_ & 4) == 4) {
          this.messages_ = Collections.unmodifiableList(this.messages_);
          this.bitField0_ &= -5;
        }

        result.messages_ = this.messages_;
      } else {
        // The field builder assembles the current elements, building any nested builders into
        // messages.
        result.messages_ = this.messagesBuilder_.build();
      }

      // No presence bits are tracked, so the built message always gets 0.
      result.bitField0_ = to_bitField0_;
      this.onBuilt();
      return result;
    }

    public ListDeviceMessagesResp.Builder clone() {
      return (ListDeviceMessagesResp.Builder) super.clone();
    }

    /**
     * Scalars are copied only when the other side holds a non-default value. With offset 5 here,
     * merging offset 0 keeps 5 and merging 7 gives 7. Lists are concatenated, this list first.
     */
    public ListDeviceMessagesResp.Builder mergeFrom(ListDeviceMessagesResp other) {
      if (other == ListDeviceMessagesResp.getDefaultInstance()) {
        return this;
      } else {
        if (other.getOffset() != 0L) {
          this.setOffset(other.getOffset());
        }

        if (other.getHasRemaining()) {
          this.setHasRemaining(other.getHasRemaining());
        }

        if (this.messagesBuilder_ == null) {
          if (!other.messages_.isEmpty()) {
            // An empty local list adopts the other message's immutable list without copying. Bit 4
            // is cleared so a later write copies it.
            if (this.messages_.isEmpty()) {
              this.messages_ = other.messages_;
              this.bitField0_ &= -5;
            } else {
              // Otherwise the local list is made owned and mutable, and the other entries are
              // appended after the existing ones.
              this.ensureMessagesIsMutable();
              this.messages_.addAll(other.messages_);
            }

            this.onChanged();
          }
        } else if (!other.messages_.isEmpty()) {
          // An empty field builder is dropped so the other list can be adopted without copying.
          // The builder is created again only when the library flag forces it.
          if (this.messagesBuilder_.isEmpty()) {
            this.messagesBuilder_.dispose();
            this.messagesBuilder_ = null;
            this.messages_ = other.messages_;
            this.bitField0_ &= -5;
            this.messagesBuilder_ = GeneratedMessageV3.alwaysUseFieldBuilders ? this.getMessagesFieldBuilder() : null;
          } else {
            this.messagesBuilder_.addAllMessages(other.messages_);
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
     * Parses a whole message first and then merges it. On failure the finally block still merges
     * the partly read message, so fields read before the error stay in this builder.
     * unwrapIOException rethrows the original I/O error when one was wrapped.
     */
    public ListDeviceMessagesResp.Builder mergeFrom(CodedInputStream input,
                                                    ExtensionRegistryLite extensionRegistry) throws IOException {
      ListDeviceMessagesResp parsedMessage = null;

      try {
        parsedMessage = (ListDeviceMessagesResp) ListDeviceMessagesResp
            .PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (ListDeviceMessagesResp) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          this.mergeFrom(parsedMessage);
        }

      }

      return this;
    }

    @Override
    public long getOffset() {
      return this.offset_;
    }

    /**
     * Any value is accepted; 0 is the same as clearing, because zero is not serialized.
     */
    public ListDeviceMessagesResp.Builder setOffset(long value) {
      this.offset_ = value;
      this.onChanged();
      return (ListDeviceMessagesResp.Builder) this;
    }

    public ListDeviceMessagesResp.Builder clearOffset() {
      this.offset_ = 0L;
      this.onChanged();
      return (ListDeviceMessagesResp.Builder) this;
    }

    @Override
    public boolean getHasRemaining() {
      return hasRemaining_;
    }

    /**
     * Setting false matches clearHasRemaining, since false is not serialized.
     */
    public Builder setHasRemaining(boolean value) {
      hasRemaining_ = value;
      onChanged();
      return this;
    }

    public Builder clearHasRemaining() {
      hasRemaining_ = false;
      onChanged();
      return this;
    }

    /**
     * Copy-on-write: the current list may be shared with a built message or be the immutable empty
     * list. It is copied once into an ArrayList, and bit 4 then marks it owned so later calls skip
     * the copy.
     */
    private void ensureMessagesIsMutable() {
      if ((this.bitField0_ & 4) != 4) {
        this.messages_ = new ArrayList<>(this.messages_);
        this.bitField0_ |= 4;
      }

    }

    @Override
    public List<DeviceMessage> getMessagesList() {
      // Wrapped as unmodifiable so callers cannot edit the list around onChanged and the ownership
      // bit.
      if (this.messagesBuilder_ == null) {
        return Collections.unmodifiableList(this.messages_);
      } else {
        return this.messagesBuilder_.getMessageList();
      }
    }

    @Override
    public List<? extends DeviceMessageOrBuilder> getMessagesOrBuilderList() {
      if (this.messagesBuilder_ != null) {
        return this.messagesBuilder_.getMessageOrBuilderList();
      } else {
        return Collections.unmodifiableList(this.messages_);
      }
    }

    @Override
    public int getMessagesCount() {
      if (this.messagesBuilder_ == null) {
        return this.messages_.size();
      } else {
        return this.messagesBuilder_.getCount();
      }
    }

    @Override
    public DeviceMessage getMessages(int i) {
      if (this.messagesBuilder_ == null) {
        return this.messages_.get(i);
      } else {
        return this.messagesBuilder_.getMessage(i);
      }
    }

    /**
     * The null check comes before the copy. The index must already exist, or set throws
     * IndexOutOfBoundsException.
     */
    public ListDeviceMessagesResp.Builder setMessages(int index,
                                                      DeviceMessage value) {
      if (this.messagesBuilder_ == null) {
        Objects.requireNonNull(value);
        this.ensureMessagesIsMutable();
        this.messages_.set(index, value);
        this.onChanged();
      } else {
        this.messagesBuilder_.setMessage(index, value);
      }

      return this;
    }

    public ListDeviceMessagesResp.Builder setMessages(int index,
                                                      DeviceMessage.Builder builderForValue) {
      if (this.messagesBuilder_ == null) {
        this.ensureMessagesIsMutable();
        // Stores a snapshot built from the builder, so later edits to builderForValue do not reach
        // this list.
        this.messages_.set(index, builderForValue.build());
        this.onChanged();
      } else {
        this.messagesBuilder_.setMessage(index, builderForValue.build());
      }

      return this;
    }

    public ListDeviceMessagesResp.Builder addMessages(DeviceMessage value) {
      if (this.messagesBuilder_ == null) {
        Objects.requireNonNull(value);
        this.ensureMessagesIsMutable();
        this.messages_.add(value);
        this.onChanged();
      } else {
        this.messagesBuilder_.addMessage(value);
      }

      return this;
    }

    public ListDeviceMessagesResp.Builder addMessages(int index,
                                                      DeviceMessage value) {
      if (this.messagesBuilder_ == null) {
        Objects.requireNonNull(value);
        this.ensureMessagesIsMutable();
        // Index may range from 0 to the current count; later entries shift up by one.
        this.messages_.add(index, value);
        this.onChanged();
      } else {
        this.messagesBuilder_.addMessage(index, value);
      }

      return this;
    }

    public ListDeviceMessagesResp.Builder addMessages(DeviceMessage.Builder builderForValue) {
      if (this.messagesBuilder_ == null) {
        this.ensureMessagesIsMutable();
        this.messages_.add(builderForValue.build());
        this.onChanged();
      } else {
        this.messagesBuilder_.addMessage(builderForValue.build());
      }

      return this;
    }

    public ListDeviceMessagesResp.Builder addMessages(int index,
                                                      DeviceMessage.Builder builderForValue) {
      if (this.messagesBuilder_ == null) {
        this.ensureMessagesIsMutable();
        this.messages_.add(index, builderForValue.build());
        this.onChanged();
      } else {
        this.messagesBuilder_.addMessage(index, builderForValue.build());
      }

      return this;
    }

    /**
     * Makes the list owned first, then appends the values in iteration order.
     */
    public ListDeviceMessagesResp.Builder addAllMessages(Iterable<? extends DeviceMessage> values) {
      if (this.messagesBuilder_ == null) {
        this.ensureMessagesIsMutable();
        AbstractMessageLite.Builder.addAll(values, this.messages_);
        this.onChanged();
      } else {
        this.messagesBuilder_.addAllMessages(values);
      }

      return this;
    }

    public ListDeviceMessagesResp.Builder clearMessages() {
      if (this.messagesBuilder_ == null) {
        // Goes back to the shared empty list with bit 4 clear rather than clearing in place, since
        // the current list may be shared.
        this.messages_ = Collections.emptyList();
        this.bitField0_ &= -5;
        this.onChanged();
      } else {
        this.messagesBuilder_.clear();
      }

      return (ListDeviceMessagesResp.Builder) this;
    }

    public ListDeviceMessagesResp.Builder removeMessages(int index) {
      if (this.messagesBuilder_ == null) {
        this.ensureMessagesIsMutable();
        // Later entries shift down by one; an out-of-range index throws IndexOutOfBoundsException.
        this.messages_.remove(index);
        this.onChanged();
      } else {
        this.messagesBuilder_.remove(index);
      }

      return (ListDeviceMessagesResp.Builder) this;
    }

    public DeviceMessage.Builder getMessagesBuilder(int index) {
      // Switches this builder into field-builder mode for good, so the returned nested builder
      // stays linked to the list.
      return (DeviceMessage.Builder) this.getMessagesFieldBuilder().getBuilder(index);
    }

    @Override
    public DeviceMessageOrBuilder getMessagesOrBuilder(int index) {
      if (this.messagesBuilder_ == null) {
        return (DeviceMessageOrBuilder) this.messages_.get(index);
      } else {
        return (DeviceMessageOrBuilder) this.messagesBuilder_.getMessageOrBuilder(index);
      }
    }

    public DeviceMessage.Builder addMessagesBuilder() {
      // Appends a default DeviceMessage and returns its live builder; edits to it show up in later
      // builds.
      return (DeviceMessage.Builder) this.getMessagesFieldBuilder()
          .addBuilder(DeviceMessage.getDefaultInstance());
    }

    public DeviceMessage.Builder addMessagesBuilder(int index) {
      return (DeviceMessage.Builder) this.getMessagesFieldBuilder()
          .addBuilder(index, DeviceMessage.getDefaultInstance());
    }

    public List<DeviceMessage.Builder> getMessagesBuilderList() {
      // Also forces field-builder mode; the returned builders are live views of the list entries.
      return this.getMessagesFieldBuilder().getBuilderList();
    }

    private RepeatedFieldBuilderV3<DeviceMessage, DeviceMessage.Builder, DeviceMessageOrBuilder> getMessagesFieldBuilder() {
      if (this.messagesBuilder_ == null) {
        // Hands over the current list and whether this builder owns it (bit 4), so the field
        // builder knows whether it must copy before writing. Nulling messages_ afterwards keeps a
        // single holder of the list.
        this.messagesBuilder_ = new RepeatedFieldBuilderV3<>(this.messages_, (this.bitField0_ & 4) == 4,
            this.getParentForChildren(), this.isClean());
        this.messages_ = null;
      }

      return this.messagesBuilder_;
    }
  }
}
