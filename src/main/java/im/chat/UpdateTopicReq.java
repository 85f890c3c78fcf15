/*
 * Defines the request message that carries a topic id, an operation time and exactly one optional
 * change to that topic: a Position, a closed flag, an archived flag, a new name or a mute-until
 * time. The five change members share one slot, field_, whose meaning is selected by fieldCase_,
 * so setting or parsing one member replaces any other. Instances are immutable once built; the
 * nested Builder collects values and buildPartial copies them across. Bytes enter through the
 * parsing constructor, which PARSER and every parseFrom overload route to, and leave through
 * writeTo and getSerializedSize. String fields hold either a String or a ByteString and convert
 * lazily, caching the converted form.
 */
package im.chat;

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

import im.Topic;

/**
 * Protobuf type {@code UpdateTopicReq}
 */
public final class UpdateTopicReq extends
        GeneratedMessageV3 implements
        UpdateTopicReqOrBuilder {
/**
 * Serialization identity is fixed at zero, so the Java serialized form depends on the protobuf
 * base classes rather than on this class's layout.
 */
private static final long serialVersionUID = 0L;
  // Use UpdateTopicReq.newBuilder() to construct.
  private UpdateTopicReq(GeneratedMessageV3.Builder<?> builder) {
    // The base constructor takes unknown fields from the builder; buildPartial fills in the
    // remaining fields right after this returns.
    super(builder);
  }
  /**
   * Used for DEFAULT_INSTANCE and as the start of parsing: topic id empty, op time zero, and no
   * oneof member set, because fieldCase_ starts at 0.
   */
  private UpdateTopicReq() {
    topicId_ = "";
    opTime_ = 0L;
  }

  /**
   * Returns whatever the parsing constructor collected (tags it did not recognise), or what the
   * builder carried. writeTo emits these again, so unknown data survives a parse-and-reserialize
   * round trip.
   */
  @Override
  public final UnknownFieldSet getUnknownFields() {
    return this.unknownFields;
  }
  private UpdateTopicReq(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
    // Starting from the defaults means any field absent from the input keeps its proto3 default
    // value.
    this();
    // A null registry is rejected up front, before anything is read from the stream.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    // Tags outside the known set are collected here rather than dropped, and attached to the
    // message in the finally block.
    UnknownFieldSet.Builder unknownFields =
            UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // Each tag is the field number shifted left by three, OR'd with the wire type. For
        // example, 10 is field 1 with wire type 2 (length-delimited), and 16 is field 2 with wire
        // type 0 (varint). A tag of 0 means the input is exhausted.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          // Field 1, topic id. The read fails with InvalidProtocolBufferException when the bytes
          // are not valid UTF-8, so topicId_ only ever holds decodable text.
          case 10: {
            java.lang.String s = input.readStringRequireUtf8();

            topicId_ = s;
            break;
          }
          // Field 2, op time, read as a varint-encoded signed 64-bit value; a later occurrence
          // overwrites an earlier one.
          case 16: {

            opTime_ = input.readInt64();
            break;
          }
          // Field 3, Position (tag 26 = 3<<3|2). If a Position was already read earlier in the
          // same stream, the new one is merged into it instead of replacing it. That matches
          // protobuf's rule that a repeated embedded message concatenates.
          case 26: {
            Topic.Position.Builder subBuilder = null;
            if (fieldCase_ == 3) {
              subBuilder = ((Topic.Position) field_).toBuilder();
            }
            field_ =
                    input.readMessage(Topic.Position.parser(), extensionRegistry);
            // buildPartial is used so a nested Position that is not fully initialized is still
            // kept.
            if (subBuilder != null) {
              subBuilder.mergeFrom((Topic.Position) field_);
              field_ = subBuilder.buildPartial();
            }
            fieldCase_ = 3;
            break;
          }
          // Field 4, closed (tag 32 = 4<<3|0). Assigning fieldCase_ here discards whatever member
          // a previous tag stored in field_, so the last oneof tag in the stream wins.
          case 32: {
            fieldCase_ = 4;
            field_ = input.readBool();
            break;
          }
          // Field 5, archived (tag 40 = 5<<3|0). The value is stored boxed as a Boolean in the
          // shared field_ slot.
          case 40: {
            fieldCase_ = 5;
            field_ = input.readBool();
            break;
          }
          // Field 6, name (tag 50 = 6<<3|2). UTF-8 is checked here, just as for the topic id.
          case 50: {
            java.lang.String s = input.readStringRequireUtf8();
            fieldCase_ = 6;
            field_ = s;
            break;
          }
          // Field 7, mute-until (tag 56 = 7<<3|0). The value is stored boxed as a Long;
          // getMuteUntil unboxes it.
          case 56: {
            fieldCase_ = 7;
            field_ = input.readInt64();
            break;
          }
          // Any other tag goes to the unknown-field set. A false return ends the loop, as tag 0
          // does.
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
      // The partially filled message travels with the exception, so a caller such as
      // Builder.mergeFrom can still merge what was read before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (java.io.IOException e) {
      // Plain I/O failures are wrapped so that every parse error reaches callers as
      // InvalidProtocolBufferException carrying the unfinished message.
      throw new InvalidProtocolBufferException(
              e).setUnfinishedMessage(this);
    } finally {
      // Runs on success and on failure alike, so even the unfinished message handed out with an
      // exception has its unknown fields set.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  /**
   * Schema descriptor for this message, held in ChatProto. Reflection-based operations use it, and
   * hashCode mixes it in.
   */
  public static final Descriptors.Descriptor
  getDescriptor() {
    return ChatProto.internal_static_im_chat_UpdateTopicReq_descriptor;
  }

  /**
   * Binds the descriptor's fields to this class and its Builder for reflective get/set; the table
   * is initialised on first use.
   */
  @Override
  protected FieldAccessorTable
  internalGetFieldAccessorTable() {
    return ChatProto.internal_static_im_chat_UpdateTopicReq_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                    UpdateTopicReq.class, UpdateTopicReq.Builder.class);
  }

  /**
   * Which oneof member field_ currently holds. 0 means none; 3 to 7 match the field numbers of
   * position, closed, archived, name and mute_until.
   */
  private int fieldCase_ = 0;
  /**
   * Holds Topic.Position, Boolean, String or ByteString, or Long, depending on fieldCase_. It is
   * null or stale when fieldCase_ is 0.
   */
  private Object field_;
  /**
   * Public view of fieldCase_. Each constant's number equals the field number of its oneof member,
   * and FIELD_NOT_SET is 0.
   */
  public enum FieldCase
          implements com.google.protobuf.Internal.EnumLite {
    POSITION(3),
    CLOSED(4),
    ARCHIVED(5),
    NAME(6),
    MUTE_UNTIL(7),
    FIELD_NOT_SET(0);
    private final int value;
    private FieldCase(int value) {
      this.value = value;
    }
    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static FieldCase valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Maps a raw case number to its constant. Numbers outside 0 and 3 to 7 give null rather than
     * an exception, for example forNumber(2) returns null.
     */
    public static FieldCase forNumber(int value) {
      switch (value) {
        case 3: return POSITION;
        case 4: return CLOSED;
        case 5: return ARCHIVED;
        case 6: return NAME;
        case 7: return MUTE_UNTIL;
        case 0: return FIELD_NOT_SET;
        default: return null;
      }
    }
    @Override
    public int getNumber() {
      return this.value;
    }
  };

  /**
   * Converts the internal int to the enum. Because fieldCase_ is only ever set to 0 or 3 to 7, the
   * result here is never null.
   */
  @Override
  public FieldCase
  getFieldCase() {
    return FieldCase.forNumber(
            fieldCase_);
  }

  public static final int TOPIC_ID_FIELD_NUMBER = 1;
  /**
   * Either a String or a UTF-8 ByteString; the getters swap it to whichever form was last asked
   * for. It is volatile so that a cached conversion written by one thread is seen whole by others.
   */
  private volatile Object topicId_;
  /**
   * <code>string topic_id = 1;</code>
   * @return The topicId.
   */
  @Override
  public String getTopicId() {
    // Parsed input starts as a String, because the parser decodes it, but a builder given a
    // ByteString passes that through. The first String request decodes the bytes and caches the
    // result.
    Object ref = topicId_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
              (ByteString) ref;
      String s = bs.toStringUtf8();
      topicId_ = s;
      return s;
    }
  }
  /**
   * <code>string topic_id = 1;</code>
   * @return The bytes for topicId.
   */
  @Override
  public ByteString
  getTopicIdBytes() {
    // Encodes the String to UTF-8 once and caches the bytes. writeTo and getSerializedSize call
    // this to test for emptiness, so after serialization the field holds bytes.
    Object ref = topicId_;
    if (ref instanceof String) {
      ByteString b =
              ByteString.copyFromUtf8(
                      (String) ref);
      topicId_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int OP_TIME_FIELD_NUMBER = 2;
  /**
   * A proto3 scalar with no presence: zero is indistinguishable from unset and is never written.
   */
  private long opTime_;
  /**
   * <code>int64 op_time = 2;</code>
   * @return The opTime.
   */
  @Override
  public long getOpTime() {
    return opTime_;
  }

  public static final int POSITION_FIELD_NUMBER = 3;
  /**
   * <code>Position position = 3;</code>
   * @return Whether the position field is set.
   */
  @Override
  public boolean hasPosition() {
    // Only the case number decides presence; a Position that is set but empty still reports true.
    return fieldCase_ == 3;
  }
  /**
   * <code>Position position = 3;</code>
   * @return The position.
   */
  @Override
  public Topic.Position getPosition() {
    // When position is not the active member, the shared default Position is returned rather than
    // null.
    if (fieldCase_ == 3) {
      return (Topic.Position) field_;
    }
    return Topic.Position.getDefaultInstance();
  }
  /**
   * <code>Position position = 3;</code>
   */
  @Override
  public Topic.PositionOrBuilder getPositionOrBuilder() {
    // A built message has no nested builder, so this always yields the stored Position or the
    // default instance.
    if (fieldCase_ == 3) {
       return (Topic.Position) field_;
    }
    return Topic.Position.getDefaultInstance();
  }

  public static final int CLOSED_FIELD_NUMBER = 4;
  /**
   * <code>bool closed = 4;</code>
   * @return The closed.
   */
  @Override
  public boolean getClosed() {
    // Returns false both when closed is unset and when it was set to false; use getFieldCase to
    // tell the two apart.
    if (fieldCase_ == 4) {
      return (boolean) ((Boolean) field_);
    }
    return false;
  }

  public static final int ARCHIVED_FIELD_NUMBER = 5;
  /**
   * <code>bool archived = 5;</code>
   * @return The archived.
   */
  @Override
  public boolean getArchived() {
    if (fieldCase_ == 5) {
      return (boolean) ((Boolean) field_);
    }
    return false;
  }

  public static final int NAME_FIELD_NUMBER = 6;
  /**
   * <code>string name = 6;</code>
   * @return The name.
   */
  @Override
  public String getName() {
    // The empty string stands in when name is not the active member. An empty String takes the
    // first branch, so the ByteString cast below only happens when field_ holds bytes.
    Object ref = "";
    if (fieldCase_ == 6) {
      ref = field_;
    }
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
              (ByteString) ref;
      String s = bs.toStringUtf8();
      // The decoded String is cached only while name is still the active member, so field_ is
      // never overwritten with a name value while it holds another member.
      if (fieldCase_ == 6) {
        field_ = s;
      }
      return s;
    }
  }
  /**
   * <code>string name = 6;</code>
   * @return The bytes for name.
   */
  @Override
  public ByteString
  getNameBytes() {
    // Same caching scheme as getName, in the other direction: a String is encoded once and the
    // bytes replace it in field_.
    Object ref = "";
    if (fieldCase_ == 6) {
      ref = field_;
    }
    if (ref instanceof String) {
      ByteString b =
              ByteString.copyFromUtf8(
                      (String) ref);
      if (fieldCase_ == 6) {
        field_ = b;
      }
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int MUTE_UNTIL_FIELD_NUMBER = 7;
  /**
   * <code>int64 mute_until = 7;</code>
   * @return The muteUntil.
   */
  @Override
  public long getMuteUntil() {
    // Unset reads as 0L, the same value as an explicit mute-until of zero.
    if (fieldCase_ == 7) {
      return (long) ((Long) field_);
    }
    return 0L;
  }

  /**
   * Memo for isInitialized: -1 means not yet computed, 1 means true, 0 means false.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    // The message has no required fields, so after the first call the answer is cached as true and
    // the memo never takes the value 0.
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
          throws java.io.IOException {
    // proto3 rule: an empty topic id is omitted from the output. Passing topicId_ lets writeString
    // handle either a String or a ByteString.
    if (!getTopicIdBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 1, topicId_);
    }
    // A zero op time is likewise omitted, so parsing the output gives back 0 anyway.
    if (opTime_ != 0L) {
      output.writeInt64(2, opTime_);
    }
    // Oneof members are written whenever their case is set, even with default values. For example,
    // setClosed(false) still emits tag 32 and a 0 byte, so the receiver sees that closed was
    // chosen. At most one of these five branches can match.
    if (fieldCase_ == 3) {
      output.writeMessage(3, (Topic.Position) field_);
    }
    if (fieldCase_ == 4) {
      output.writeBool(
              4, (boolean)((Boolean) field_));
    }
    if (fieldCase_ == 5) {
      output.writeBool(
              5, (boolean)((Boolean) field_));
    }
    if (fieldCase_ == 6) {
      GeneratedMessageV3.writeString(output, 6, field_);
    }
    if (fieldCase_ == 7) {
      output.writeInt64(
              7, (long)((Long) field_));
    }
    // Unknown fields go last, after all known fields in field-number order.
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize starts at -1. Once computed, the size is reused, which is sound because the
    // message is immutable.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    // Size is computed with exactly the same conditions as writeTo, so the two always agree. For
    // example, topic id "ab" costs 1 tag byte, 1 length byte and 2 data bytes, 4 in all.
    if (!getTopicIdBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(1, topicId_);
    }
    if (opTime_ != 0L) {
      size += CodedOutputStream
              .computeInt64Size(2, opTime_);
    }
    if (fieldCase_ == 3) {
      size += CodedOutputStream
              .computeMessageSize(3, (Topic.Position) field_);
    }
    if (fieldCase_ == 4) {
      size += CodedOutputStream
              .computeBoolSize(
                      4, (boolean)((Boolean) field_));
    }
    if (fieldCase_ == 5) {
      size += CodedOutputStream
              .computeBoolSize(
                      5, (boolean)((Boolean) field_));
    }
    if (fieldCase_ == 6) {
      size += GeneratedMessageV3.computeStringSize(6, field_);
    }
    if (fieldCase_ == 7) {
      size += CodedOutputStream
              .computeInt64Size(
                      7, (long)((Long) field_));
    }
    size += unknownFields.getSerializedSize();
    // Cached only after the full sum, so a concurrent caller at worst computes the same value
    // again.
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    // Identity check first as a shortcut; it also makes equals cheap for DEFAULT_INSTANCE.
    if (obj == this) {
      return true;
    }
    // Messages of other types are handed to the base class's descriptor-based comparison instead
    // of being rejected outright.
    if (!(obj instanceof UpdateTopicReq)) {
      return super.equals(obj);
    }
    UpdateTopicReq other = (UpdateTopicReq) obj;

    if (!getTopicId()
            .equals(other.getTopicId())) return false;
    if (getOpTime()
            != other.getOpTime()) return false;
    // The cases must match before the values are compared. Otherwise closed=false and
    // archived=false would look equal, since both getters return false.
    if (!getFieldCase().equals(other.getFieldCase())) return false;
    // Only the active member is compared; case 0 leaves nothing more to check.
    switch (fieldCase_) {
      case 3:
        if (!getPosition()
                .equals(other.getPosition())) return false;
        break;
      case 4:
        if (getClosed()
                != other.getClosed()) return false;
        break;
      case 5:
        if (getArchived()
                != other.getArchived()) return false;
        break;
      case 6:
        if (!getName()
                .equals(other.getName())) return false;
        break;
      case 7:
        if (getMuteUntil()
                != other.getMuteUntil()) return false;
        break;
      case 0:
      default:
    }
    // Unknown fields take part in equality, so two messages that differ only in unrecognised tags
    // are not equal.
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 means not yet computed. A hash that really comes out as 0 is simply recomputed on every
    // call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Each field mixes in its field number and then its value, so the same value under different
    // fields changes the hash. The multipliers 19, 37, 53 and 29 spread the bits between steps.
    int hash = 41;
    // Mixing in the descriptor separates this type from other message types with the same field
    // values.
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + TOPIC_ID_FIELD_NUMBER;
    hash = (53 * hash) + getTopicId().hashCode();
    hash = (37 * hash) + OP_TIME_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
            getOpTime());
    // Only the active oneof member contributes, which keeps hashCode consistent with equals.
    switch (fieldCase_) {
      case 3:
        hash = (37 * hash) + POSITION_FIELD_NUMBER;
        hash = (53 * hash) + getPosition().hashCode();
        break;
      case 4:
        hash = (37 * hash) + CLOSED_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getClosed());
        break;
      case 5:
        hash = (37 * hash) + ARCHIVED_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getArchived());
        break;
      case 6:
        hash = (37 * hash) + NAME_FIELD_NUMBER;
        hash = (53 * hash) + getName().hashCode();
        break;
      case 7:
        hash = (37 * hash) + MUTE_UNTIL_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
                getMuteUntil());
        break;
      case 0:
      default:
    }
    // Unknown fields are mixed in last, matching their role in equals.
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * All byte-based overloads go through PARSER, and so through the parsing constructor. Malformed
   * input surfaces as InvalidProtocolBufferException.
   */
  public static UpdateTopicReq parseFrom(
          java.nio.ByteBuffer data)
          throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static UpdateTopicReq parseFrom(
          java.nio.ByteBuffer data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static UpdateTopicReq parseFrom(
          ByteString data)
          throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static UpdateTopicReq parseFrom(
          ByteString data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static UpdateTopicReq parseFrom(byte[] data)
          throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static UpdateTopicReq parseFrom(
          byte[] data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  /**
   * Stream overloads pass I/O errors through as IOException rather than wrapping them.
   */
  public static UpdateTopicReq parseFrom(java.io.InputStream input)
          throws java.io.IOException {
    return GeneratedMessageV3
            .parseWithIOException(PARSER, input);
  }
  public static UpdateTopicReq parseFrom(
          java.io.InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
    return GeneratedMessageV3
            .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Delimited variants first read a varint length prefix and then parse exactly that many bytes,
   * so several messages can share one stream.
   */
  public static UpdateTopicReq parseDelimitedFrom(java.io.InputStream input)
          throws java.io.IOException {
    return GeneratedMessageV3
            .parseDelimitedWithIOException(PARSER, input);
  }
  public static UpdateTopicReq parseDelimitedFrom(
          java.io.InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
    return GeneratedMessageV3
            .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static UpdateTopicReq parseFrom(
          CodedInputStream input)
          throws java.io.IOException {
    return GeneratedMessageV3
            .parseWithIOException(PARSER, input);
  }
  public static UpdateTopicReq parseFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
    return GeneratedMessageV3
            .parseWithIOException(PARSER, input, extensionRegistry);
  }

  /**
   * A new builder starts from the default values, not from this instance's contents.
   */
  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  /**
   * Going through the default instance's toBuilder gives a fresh, empty Builder.
   */
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  /**
   * Seeds a builder with the prototype's non-default fields and its active oneof member.
   */
  public static Builder newBuilder(UpdateTopicReq prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so merging is skipped for it.
    return this == DEFAULT_INSTANCE
            ? new Builder() : new Builder().mergeFrom(this);
  }

  /**
   * Used when this message is nested in another builder: the parent is notified whenever this
   * builder changes.
   */
  @Override
  protected Builder newBuilderForType(
          GeneratedMessageV3.BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code UpdateTopicReq}
   */
  public static final class Builder extends
          GeneratedMessageV3.Builder<Builder> implements
          UpdateTopicReqOrBuilder {
    /**
     * Same descriptor as the message's own getDescriptor, exposed on the Builder for reflective
     * callers.
     */
    public static final Descriptors.Descriptor
    getDescriptor() {
      return ChatProto.internal_static_im_chat_UpdateTopicReq_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
      return ChatProto.internal_static_im_chat_UpdateTopicReq_fieldAccessorTable
              .ensureFieldAccessorsInitialized(
                      UpdateTopicReq.class, UpdateTopicReq.Builder.class);
    }

    // Construct using im.chat.UpdateTopicReq.newBuilder()
    private Builder() {
      // Nothing is created eagerly; the nested Position builder only appears when
      // getPositionFieldBuilder runs.
      maybeForceBuilderInitialization();
    }

    private Builder(
            GeneratedMessageV3.BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    /**
     * Intentionally empty, so the position builder stays lazy.
     */
    private void maybeForceBuilderInitialization() {
      // The position field builder is created lazily.
    }
    /**
     * Resets to the same state as DEFAULT_INSTANCE: empty topic id, zero op time and no oneof
     * member.
     */
    @Override
    public Builder clear() {
      super.clear();
      topicId_ = "";

      opTime_ = 0L;

      // Clearing the case together with the slot keeps the old member from being read as a
      // different one.
      fieldCase_ = 0;
      field_ = null;
      return this;
    }

    @Override
    public Descriptors.Descriptor
    getDescriptorForType() {
      return ChatProto.internal_static_im_chat_UpdateTopicReq_descriptor;
    }

    @Override
    public UpdateTopicReq getDefaultInstanceForType() {
      return UpdateTopicReq.getDefaultInstance();
    }

    /**
     * Since isInitialized always returns true, this never throws and behaves like buildPartial.
     */
    @Override
    public UpdateTopicReq build() {
      UpdateTopicReq result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    /**
     * Copies each field into a new message. The builder stays usable afterwards, and later changes
     * to it do not alter the returned message.
     */
    @Override
    public UpdateTopicReq buildPartial() {
      UpdateTopicReq result = new UpdateTopicReq(this);
      result.topicId_ = topicId_;
      // When a nested Position builder exists it owns the value, because field_ was nulled when it
      // was created, so the value must come from positionBuilder_.build().
      if (fieldCase_ == 3) {
        if (positionBuilder_ == null) {
          result.field_ = field_;
        } else {
          result.field_ = positionBuilder_.build();
        }
      }
      // The boxed and String members are immutable, so sharing the same reference with the message
      // is enough.
      if (fieldCase_ == 4) {
        result.field_ = field_;
      }
      if (fieldCase_ == 5) {
        result.field_ = field_;
      }
      if (fieldCase_ == 6) {
        result.field_ = field_;
      }
      if (fieldCase_ == 7) {
        result.field_ = field_;
      }
      // The case number is copied after the member, so result.field_ and result.fieldCase_ always
      // describe the same member.
      result.opTime_ = opTime_;
      result.fieldCase_ = fieldCase_;
      // Marks the builder as built, so a later edit notifies the parent builder, if one is
      // attached, again.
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
     * Fast path for this exact type; any other Message is merged field by field through reflection
     * in the base class.
     */
    @Override
    public Builder mergeFrom(Message other) {
      if (other instanceof UpdateTopicReq) {
        return mergeFrom((UpdateTopicReq)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    /**
     * Follows proto3 merge rules: only fields that differ from their defaults in other overwrite
     * this builder. For example, merging a message whose op time is 0 leaves this builder's op
     * time unchanged.
     */
    public Builder mergeFrom(UpdateTopicReq other) {
      // The default instance has no set fields, so it can be skipped by identity alone.
      if (other == UpdateTopicReq.getDefaultInstance()) {
        return this;
      }
      // Copies the raw reference, String or ByteString, to avoid converting between the two forms.
      if (!other.getTopicId().isEmpty()) {
        topicId_ = other.topicId_;
        onChanged();
      }
      if (other.getOpTime() != 0L) {
        setOpTime(other.getOpTime());
      }
      // The other's active member replaces this builder's active member. The exception is
      // POSITION, which merges into an existing Position field by field.
      switch (other.getFieldCase()) {
        case POSITION: {
          mergePosition(other.getPosition());
          break;
        }
        case CLOSED: {
          setClosed(other.getClosed());
          break;
        }
        case ARCHIVED: {
          setArchived(other.getArchived());
          break;
        }
        // Copies field_ directly rather than calling getName, so a ByteString name is carried over
        // without decoding.
        case NAME: {
          fieldCase_ = 6;
          field_ = other.field_;
          onChanged();
          break;
        }
        case MUTE_UNTIL: {
          setMuteUntil(other.getMuteUntil());
          break;
        }
        case FIELD_NOT_SET: {
          break;
        }
      }
      // Unknown fields are combined rather than replaced.
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    /**
     * There are no required fields, so any builder state is acceptable for build.
     */
    @Override
    public final boolean isInitialized() {
      return true;
    }

    /**
     * Parses a complete message and then merges it into this builder; existing values persist
     * wherever the input leaves fields at their defaults.
     */
    @Override
    public Builder mergeFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
      UpdateTopicReq parsedMessage = null;
      try {
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // On a parse error, whatever was decoded before the failure is still merged, in the
        // finally block, before the underlying exception is rethrown.
        parsedMessage = (UpdateTopicReq) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    /**
     * The builder's own copy of the oneof state, with the same meaning as the message's fieldCase_
     * and field_. When the case is 3 and positionBuilder_ exists, field_ is null.
     */
    private int fieldCase_ = 0;
    private Object field_;
    @Override
    public FieldCase
    getFieldCase() {
      return FieldCase.forNumber(
              fieldCase_);
    }

    /**
     * Removes whichever oneof member is active, whatever its kind. This no-argument overload is
     * separate from clearField(FieldDescriptor) above.
     */
    public Builder clearField() {
      fieldCase_ = 0;
      field_ = null;
      onChanged();
      return this;
    }


    /**
     * Same String-or-ByteString scheme as the message field, but not volatile, since builders are
     * used from one thread.
     */
    private Object topicId_ = "";
    /**
     * <code>string topic_id = 1;</code>
     * @return The topicId.
     */
    @Override
    public String getTopicId() {
      // Decodes a ByteString supplied through setTopicIdBytes or mergeFrom and caches the String.
      Object ref = topicId_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        topicId_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string topic_id = 1;</code>
     * @return The bytes for topicId.
     */
    @Override
    public ByteString
    getTopicIdBytes() {
      // Encodes to UTF-8 on demand and keeps the bytes in place of the String.
      Object ref = topicId_;
      if (ref instanceof String) {
        ByteString b =
                ByteString.copyFromUtf8(
                        (String) ref);
        topicId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string topic_id = 1;</code>
     * @param value The topicId to set.
     * @return This builder for chaining.
     */
    public Builder setTopicId(
            String value) {
      // Null is rejected; clearTopicId is the way to reset to empty.
      if (value == null) {
        throw new NullPointerException();
      }

      topicId_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>string topic_id = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearTopicId() {

      // Resets to the default instance's topic id, the empty string, which writeTo then omits.
      topicId_ = getDefaultInstance().getTopicId();
      onChanged();
      return this;
    }
    /**
     * <code>string topic_id = 1;</code>
     * @param value The bytes for topicId to set.
     * @return This builder for chaining.
     */
    public Builder setTopicIdBytes(
            ByteString value) {
      // Both null and invalid UTF-8 are rejected here, so build never produces a message holding
      // undecodable text.
      if (value == null) {
        throw new NullPointerException();
      }
      // Throws for bytes that are not valid UTF-8, before the builder is changed.
      checkByteStringIsUtf8(value);

      topicId_ = value;
      onChanged();
      return this;
    }

    /**
     * Defaults to 0, which is also the value that writeTo omits.
     */
    private long opTime_ ;
    /**
     * <code>int64 op_time = 2;</code>
     * @return The opTime.
     */
    @Override
    public long getOpTime() {
      return opTime_;
    }
    /**
     * <code>int64 op_time = 2;</code>
     * @param value The opTime to set.
     * @return This builder for chaining.
     */
    public Builder setOpTime(long value) {

      // Every value is accepted, including negatives and zero. A zero set here is not serialized.
      opTime_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>int64 op_time = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearOpTime() {

      // Same effect as setOpTime(0L).
      opTime_ = 0L;
      onChanged();
      return this;
    }

    /**
     * Created only on demand by getPositionFieldBuilder. Once it exists, every position access
     * goes through it instead of through field_.
     */
    private SingleFieldBuilderV3<
            Topic.Position, Topic.Position.Builder, Topic.PositionOrBuilder> positionBuilder_;
    /**
     * <code>Position position = 3;</code>
     * @return Whether the position field is set.
     */
    @Override
    public boolean hasPosition() {
      return fieldCase_ == 3;
    }
    /**
     * <code>Position position = 3;</code>
     * @return The position.
     */
    @Override
    public Topic.Position getPosition() {
      // Two storage modes: without a nested builder the Position sits in field_, and with one it
      // lives inside positionBuilder_. Either way, an inactive case returns the default instance.
      if (positionBuilder_ == null) {
        if (fieldCase_ == 3) {
          return (Topic.Position) field_;
        }
        return Topic.Position.getDefaultInstance();
      } else {
        if (fieldCase_ == 3) {
          return positionBuilder_.getMessage();
        }
        return Topic.Position.getDefaultInstance();
      }
    }
    /**
     * <code>Position position = 3;</code>
     */
    public Builder setPosition(Topic.Position value) {
      // Null is only checked explicitly in field_ mode; in builder mode the check is left to
      // setMessage. Either way the case becomes 3, replacing any other member.
      if (positionBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        field_ = value;
        onChanged();
      } else {
        positionBuilder_.setMessage(value);
      }
      fieldCase_ = 3;
      return this;
    }
    /**
     * <code>Position position = 3;</code>
     */
    public Builder setPosition(
            Topic.Position.Builder builderForValue) {
      // Builds the given builder immediately, so later edits to builderForValue do not reach this
      // builder.
      if (positionBuilder_ == null) {
        field_ = builderForValue.build();
        onChanged();
      } else {
        positionBuilder_.setMessage(builderForValue.build());
      }
      fieldCase_ = 3;
      return this;
    }
    /**
     * <code>Position position = 3;</code>
     */
    public Builder mergePosition(Topic.Position value) {
      // Merges into the current Position only when position is active and not the shared default;
      // otherwise the value simply replaces whatever member was active. For example, with closed
      // active, mergePosition(p) leaves position equal to p.
      if (positionBuilder_ == null) {
        // The identity test against the default instance skips a merge whose result would just be
        // the incoming value.
        if (fieldCase_ == 3 &&
                field_ != Topic.Position.getDefaultInstance()) {
          field_ = Topic.Position.newBuilder((Topic.Position) field_)
                  .mergeFrom(value).buildPartial();
        } else {
          field_ = value;
        }
        onChanged();
      } else {
        // In builder mode, an inactive case means the old builder content is stale, so it is
        // overwritten rather than merged.
        if (fieldCase_ == 3) {
          positionBuilder_.mergeFrom(value);
        } else {
          positionBuilder_.setMessage(value);
        }
      }
      fieldCase_ = 3;
      return this;
    }
    /**
     * <code>Position position = 3;</code>
     */
    public Builder clearPosition() {
      // Only removes the member when position is active; if another member is active, it is left
      // untouched.
      if (positionBuilder_ == null) {
        if (fieldCase_ == 3) {
          fieldCase_ = 0;
          field_ = null;
          onChanged();
        }
      } else {
        if (fieldCase_ == 3) {
          fieldCase_ = 0;
          field_ = null;
        }
        // The nested builder is cleared even when position was not active, so stale content cannot
        // come back if the case is later set to 3.
        positionBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>Position position = 3;</code>
     */
    public Topic.Position.Builder getPositionBuilder() {
      // Calling this makes position the active member, replacing any other, even if nothing is
      // edited afterwards.
      return getPositionFieldBuilder().getBuilder();
    }
    /**
     * <code>Position position = 3;</code>
     */
    @Override
    public Topic.PositionOrBuilder getPositionOrBuilder() {
      // Prefers the live nested builder view when one exists, so callers see edits that have not
      // been built yet.
      if ((fieldCase_ == 3) && (positionBuilder_ != null)) {
        return positionBuilder_.getMessageOrBuilder();
      } else {
        if (fieldCase_ == 3) {
          return (Topic.Position) field_;
        }
        return Topic.Position.getDefaultInstance();
      }
    }
    /**
     * <code>Position position = 3;</code>
     */
    private SingleFieldBuilderV3<
            Topic.Position, Topic.Position.Builder, Topic.PositionOrBuilder>
    getPositionFieldBuilder() {
      // Switches to builder mode. If position was not active, the builder is seeded with an empty
      // Position, discarding the previous member.
      if (positionBuilder_ == null) {
        if (!(fieldCase_ == 3)) {
          field_ = Topic.Position.getDefaultInstance();
        }
        // isClean tells the nested builder whether this builder has unreported changes, which
        // decides how change notifications flow upward.
        positionBuilder_ = new SingleFieldBuilderV3<
                Topic.Position, Topic.Position.Builder, Topic.PositionOrBuilder>(
                (Topic.Position) field_,
                getParentForChildren(),
                isClean());
        // The nested builder now owns the value; leaving field_ set would give the Position two
        // owners.
        field_ = null;
      }
      // Position becomes active unconditionally, and the change is reported to any parent.
      fieldCase_ = 3;
      onChanged();
      return positionBuilder_;
    }

    /**
     * <code>bool closed = 4;</code>
     * @return The closed.
     */
    @Override
    public boolean getClosed() {
      if (fieldCase_ == 4) {
        return (boolean) ((Boolean) field_);
      }
      return false;
    }
    /**
     * <code>bool closed = 4;</code>
     * @param value The closed to set.
     * @return This builder for chaining.
     */
    public Builder setClosed(boolean value) {
      // Any active member is replaced, including a Position or its nested builder content.
      fieldCase_ = 4;
      field_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>bool closed = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearClosed() {
      // A no-op unless closed is the active member, so this cannot erase a different member.
      if (fieldCase_ == 4) {
        fieldCase_ = 0;
        field_ = null;
        onChanged();
      }
      return this;
    }

    /**
     * <code>bool archived = 5;</code>
     * @return The archived.
     */
    @Override
    public boolean getArchived() {
      if (fieldCase_ == 5) {
        return (boolean) ((Boolean) field_);
      }
      return false;
    }
    /**
     * <code>bool archived = 5;</code>
     * @param value The archived to set.
     * @return This builder for chaining.
     */
    public Builder setArchived(boolean value) {
      // Replaces any active member. setArchived(false) still marks archived as chosen, and it is
      // serialized.
      fieldCase_ = 5;
      field_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>bool archived = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearArchived() {
      // Only clears when archived is active; otherwise nothing changes and no change is reported.
      if (fieldCase_ == 5) {
        fieldCase_ = 0;
        field_ = null;
        onChanged();
      }
      return this;
    }

    /**
     * <code>string name = 6;</code>
     * @return The name.
     */
    @Override
    public String getName() {
      // Same lazy decoding as the message's getName. The empty-string fallback covers an inactive
      // case.
      Object ref = "";
      if (fieldCase_ == 6) {
        ref = field_;
      }
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (fieldCase_ == 6) {
          field_ = s;
        }
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string name = 6;</code>
     * @return The bytes for name.
     */
    @Override
    public ByteString
    getNameBytes() {
      // Encodes the String once, and caches the bytes only while name is still the active member.
      Object ref = "";
      if (fieldCase_ == 6) {
        ref = field_;
      }
      if (ref instanceof String) {
        ByteString b =
                ByteString.copyFromUtf8(
                        (String) ref);
        if (fieldCase_ == 6) {
          field_ = b;
        }
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string name = 6;</code>
     * @param value The name to set.
     * @return This builder for chaining.
     */
    public Builder setName(
            String value) {
      // Null is rejected. An empty name is allowed, makes name the active member, and is still
      // written out.
      if (value == null) {
        throw new NullPointerException();
      }
      fieldCase_ = 6;
      field_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>string name = 6;</code>
     * @return This builder for chaining.
     */
    public Builder clearName() {
      if (fieldCase_ == 6) {
        fieldCase_ = 0;
        field_ = null;
        onChanged();
      }
      return this;
    }
    /**
     * <code>string name = 6;</code>
     * @param value The bytes for name to set.
     * @return This builder for chaining.
     */
    public Builder setNameBytes(
            ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      // Invalid UTF-8 is rejected before name becomes the active member, so a failed call leaves
      // the previous member in place.
      checkByteStringIsUtf8(value);
      fieldCase_ = 6;
      field_ = value;
      onChanged();
      return this;
    }

    /**
     * <code>int64 mute_until = 7;</code>
     * @return The muteUntil.
     */
    @Override
    public long getMuteUntil() {
      if (fieldCase_ == 7) {
        return (long) ((Long) field_);
      }
      return 0L;
    }
    /**
     * <code>int64 mute_until = 7;</code>
     * @param value The muteUntil to set.
     * @return This builder for chaining.
     */
    public Builder setMuteUntil(long value) {
      // Any long is accepted, including 0, which still marks mute-until as chosen and is written
      // out.
      fieldCase_ = 7;
      field_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>int64 mute_until = 7;</code>
     * @return This builder for chaining.
     */
    public Builder clearMuteUntil() {
      // Resets only when mute-until is active; clearing an inactive member has no effect.
      if (fieldCase_ == 7) {
        fieldCase_ = 0;
        field_ = null;
        onChanged();
      }
      return this;
    }
    /**
     * Replaces the unknown fields using proto3 semantics.
     */
    @Override
    public final Builder setUnknownFields(
            final UnknownFieldSet unknownFields) {
      return super.setUnknownFieldsProto3(unknownFields);
    }

    /**
     * Combines the given unknown fields with those already held; mergeFrom(UpdateTopicReq) relies
     * on this.
     */
    @Override
    public final Builder mergeUnknownFields(
            final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }
  }

  /**
   * The shared empty message, with no topic id, zero op time and no oneof member. Getters of other
   * messages return it in place of null.
   */
  private static final UpdateTopicReq DEFAULT_INSTANCE;
  static {
    // Created in the static initializer so that it exists before any parse or builder call uses
    // it.
    DEFAULT_INSTANCE = new UpdateTopicReq();
  }
  /**
   * Every call returns the same instance, so identity comparisons against it, as in mergeFrom, are
   * valid.
   */
  public static UpdateTopicReq getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * The single parser for this type. The parseFrom overloads and Builder.mergeFrom delegate to it.
   */
  private static final Parser<UpdateTopicReq>
          PARSER = new AbstractParser<UpdateTopicReq>() {
    @Override
    public UpdateTopicReq parsePartialFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
      // All parsing goes through the private stream constructor, which attaches the unfinished
      // message to any exception it throws.
      return new UpdateTopicReq(input, extensionRegistry);
    }
  };

  /**
   * Exposes the shared parser, for example so that containing messages can read this type from
   * their own streams.
   */
  public static Parser<UpdateTopicReq> parser() {
    return PARSER;
  }

  /**
   * Instance-level access to the same parser, for code that handles messages generically.
   */
  @Override
  public Parser<UpdateTopicReq> getParserForType() {
    return PARSER;
  }

  /**
   * Instance-level access to DEFAULT_INSTANCE, used by reflection and generic message code.
   */
  @Override
  public UpdateTopicReq getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
