/*
 * Holds one annotated span of message text as a Protocol Buffers message: an offset and length, a
 * kind taken from the nested Type enum, and further fields such as a mentioned user id, a
 * hyperlink, a video position, a group id and custom emoji ids. Instances expose no setters. The
 * nested Builder collects values, and buildPartial copies them into a new instance, while the
 * private stream constructor decodes wire data field by field; PARSER and every parseFrom overload
 * reach that constructor. writeTo and getSerializedSize emit fields in field-number order and skip
 * any field at its default, so an all-default entity writes nothing beyond its unknown fields.
 * Fields with unrecognized tags are kept and written back, and the hyperlink is cached as a String
 * or as its UTF-8 bytes, whichever form was last needed.
 */
package im.content;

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
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class TextEntity extends GeneratedMessageV3 implements TextEntityOrBuilder {
  private static final long serialVersionUID = 0L;

  /**
   * Used only by buildPartial, which copies the builder's field values into the new instance right
   * after this call.
   */
  private TextEntity(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }

  /**
   * Sets every field to its proto3 default of zero, false or the empty string. DEFAULT_INSTANCE
   * and the parsing constructor both start from this state, so any field absent from the input
   * keeps these values.
   */
  private TextEntity() {
    offset_ = 0;
    length_ = 0;
    type_ = 0;
    mentionUserId_ = 0;
    hyperlink_ = "";
    videoPosition_ = 0;
    isAnonymous_ = false;
    groupId_ = 0;
    disablePreview_ = false;
    customEmojiPackId_ = 0;
    customEmojiId_ = 0;
  }

  /**
   * Holds fields read with tags this class does not know, so writeTo can emit them again
   * unchanged.
   */
  @Override
  public final UnknownFieldSet getUnknownFields() {
    return this.unknownFields;
  }

  /**
   * Decodes one message by reading tags until the input ends. Each tag packs the field number and
   * wire type as number * 8 + type, so field 1 as a varint is 8 and field 5 as a length-delimited
   * string is 5 * 8 + 2 = 42. A repeated tag overwrites the earlier value, so the last occurrence
   * wins.
   */
  private TextEntity(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        int tag = input.readTag();
        switch (tag) {
          // readTag returns 0 once the input is exhausted, which ends the loop normally.
          case 0:
            done = true;
            break;
          case 8: {

            offset_ = input.readInt32();
            break;
          }
          case 16: {

            length_ = input.readInt32();
            break;
          }
          case 24: {
            int rawValue = input.readEnum();

            // The number is stored raw, without checking it against Type, so a number such as 99
            // survives parsing and re-serialization; getType reports it as UNRECOGNIZED.
            type_ = rawValue;
            break;
          }
          case 32: {

            mentionUserId_ = input.readInt32();
            break;
          }
          case 42: {
            // Invalid UTF-8 makes this read throw InvalidProtocolBufferException instead of
            // storing a damaged string.
            String s = input.readStringRequireUtf8();

            hyperlink_ = s;
            break;
          }
          case 48: {

            videoPosition_ = input.readInt32();
            break;
          }
          case 56: {

            isAnonymous_ = input.readBool();
            break;
          }
          case 64: {

            groupId_ = input.readInt32();
            break;
          }
          case 72: {

            disablePreview_ = input.readBool();
            break;
          }
          case 80: {

            customEmojiPackId_ = input.readInt32();
            break;
          }
          case 88: {

            customEmojiId_ = input.readInt32();
            break;
          }
          default: {
            // Unknown tags are copied into unknownFields. The call returns false on an end-group
            // tag, which also stops reading.
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaching the partly filled message lets callers recover the fields that were read before
      // the failure.
      throw e.setUnfinishedMessage(this);
    } catch (java.io.IOException e) {
      // Other I/O errors are wrapped, so this constructor throws only
      // InvalidProtocolBufferException.
      throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
    } finally {
      // Runs on success and on failure alike, so even an unfinished message carries the unknown
      // fields read so far.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    return GroupProtoDescriptors.internal_static_im_content_TextEntity_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return GroupProtoDescriptors.internal_static_im_content_TextEntity_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            TextEntity.class, Builder.class);
  }

  /**
   * Kinds of span. The number in parentheses is the value written on the wire; getType returns
   * UNRECOGNIZED for any stored number outside 0 to 16.
   */
  public enum Type
      implements ProtocolMessageEnum {
    UNKNOWN(0),

    URL(1),

    EMAIL(2),

    MENTION_NAME(3),

    MENTION_IM_ID(4),

    PHONE_NUMBER(5),


    HASH_TAG(6),


    BOLD(7),

    ITALIC(8),

    STRIKETHROUGH(9),

    MONOSPACE(10),


    HYPERLINK(11),

    UNDERLINE(12),


    BOT_COMMAND(13),

    VIDEO_POSITION(14),

    SPOILER(15),

    CUSTOM_EMOJI(16),

    /**
     * Has no wire number of its own and is returned only for numbers that forNumber does not list.
     */
    UNRECOGNIZED(-1),
    ;

    public static final int UNKNOWN_VALUE = 0;

    public static final int URL_VALUE = 1;

    public static final int EMAIL_VALUE = 2;

    public static final int MENTION_NAME_VALUE = 3;

    public static final int MENTION_IM_ID_VALUE = 4;

    public static final int PHONE_NUMBER_VALUE = 5;

    public static final int HASH_TAG_VALUE = 6;

    public static final int BOLD_VALUE = 7;

    public static final int ITALIC_VALUE = 8;

    public static final int STRIKETHROUGH_VALUE = 9;

    public static final int MONOSPACE_VALUE = 10;

    public static final int HYPERLINK_VALUE = 11;

    public static final int UNDERLINE_VALUE = 12;

    public static final int BOT_COMMAND_VALUE = 13;

    public static final int VIDEO_POSITION_VALUE = 14;

    public static final int SPOILER_VALUE = 15;

    public static final int CUSTOM_EMOJI_VALUE = 16;


    /**
     * Throws for UNRECOGNIZED because -1 is not a number that can be written. Passing UNRECOGNIZED
     * to Builder.setType therefore throws as well.
     */
    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    @Deprecated
    public static Type valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Maps a wire number to its constant and returns null, not UNRECOGNIZED, for anything outside
     * 0 to 16, so callers must handle null.
     */
    public static Type forNumber(int value) {
      switch (value) {
        case 0: return UNKNOWN;
        case 1: return URL;
        case 2: return EMAIL;
        case 3: return MENTION_NAME;
        case 4: return MENTION_IM_ID;
        case 5: return PHONE_NUMBER;
        case 6: return HASH_TAG;
        case 7: return BOLD;
        case 8: return ITALIC;
        case 9: return STRIKETHROUGH;
        case 10: return MONOSPACE;
        case 11: return HYPERLINK;
        case 12: return UNDERLINE;
        case 13: return BOT_COMMAND;
        case 14: return VIDEO_POSITION;
        case 15: return SPOILER;
        case 16: return CUSTOM_EMOJI;
        default: return null;
      }
    }

    public static Internal.EnumLiteMap<Type>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * Lets the library look up constants by number. It delegates to forNumber, so it also yields
     * null for unknown numbers.
     */
    private static final Internal.EnumLiteMap<
        Type> internalValueMap =
          new Internal.EnumLiteMap<Type>() {
            public Type findValueByNumber(int number) {
              return Type.forNumber(number);
            }
          };

    public final Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // Uses ordinal() as the index, which matches the descriptor's value list only while the
      // constants are declared in the same order as there.
      return getDescriptor().getValues().get(ordinal());
    }
    public final Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final Descriptors.EnumDescriptor
        getDescriptor() {
      return TextEntity.getDescriptor().getEnumTypes().get(0);
    }

    /**
     * Cached copy of values(), so valueOf does not allocate a new array on each call.
     */
    private static final Type[] VALUES = values();

    /**
     * Rejects a descriptor that belongs to another enum type. An index of -1 gives UNRECOGNIZED;
     * any other index is looked up by position in VALUES, which again depends on declaration order
     * matching the descriptor.
     */
    public static Type valueOf(
        Descriptors.EnumValueDescriptor desc) {
      if (desc.getType() != getDescriptor()) {
        throw new IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      if (desc.getIndex() == -1) {
        return UNRECOGNIZED;
      }
      return VALUES[desc.getIndex()];
    }

    private final int value;

    private Type(int value) {
      this.value = value;
    }
  }

  /**
   * Wire field numbers, also mixed into hashCode. They equal the literal numbers used in writeTo
   * and getSerializedSize, so the constants and those literals must be changed together.
   */
  public static final int OFFSET_FIELD_NUMBER = 1;
  private int offset_;

  public int getOffset() {
    return offset_;
  }

  public static final int LENGTH_FIELD_NUMBER = 2;
  private int length_;

  public int getLength() {
    return length_;
  }

  public static final int TYPE_FIELD_NUMBER = 3;
  private int type_;

  /**
   * Returns the raw stored number, which may be one that Type does not define.
   */
  public int getTypeValue() {
    return type_;
  }

  /**
   * Turns the null that the deprecated int lookup returns for an unknown number into UNRECOGNIZED,
   * so this never returns null. For example, a stored 99 gives UNRECOGNIZED here while
   * getTypeValue still returns 99.
   */
  public Type getType() {
    @SuppressWarnings("deprecation")
    Type result = Type.valueOf(type_);
    return result == null ? Type.UNRECOGNIZED : result;
  }

  public static final int MENTION_USER_ID_FIELD_NUMBER = 4;
  private int mentionUserId_;

  public int getMentionUserId() {
    return mentionUserId_;
  }

  public static final int HYPERLINK_FIELD_NUMBER = 5;
  /**
   * Holds either a String or a ByteString of UTF-8 bytes. Each getter converts on demand and
   * caches the converted form back into this field, and volatile makes that swap visible to other
   * threads.
   */
  private volatile Object hyperlink_;

  public String getHyperlink() {
    Object ref = hyperlink_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      // The cast holds because this field only ever contains a String or a ByteString.
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      // Storing the decoded String means later calls skip the conversion.
      hyperlink_ = s;
      return s;
    }
  }

  public ByteString
      getHyperlinkBytes() {
    Object ref = hyperlink_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      // Caching the encoded bytes lets writeTo and getSerializedSize, which both call this method,
      // encode the string only once.
      hyperlink_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int VIDEO_POSITION_FIELD_NUMBER = 6;
  private int videoPosition_;

  public int getVideoPosition() {
    return videoPosition_;
  }

  public static final int IS_ANONYMOUS_FIELD_NUMBER = 7;
  private boolean isAnonymous_;

  public boolean getIsAnonymous() {
    return isAnonymous_;
  }

  public static final int GROUP_ID_FIELD_NUMBER = 8;
  private int groupId_;

  public int getGroupId() {
    return groupId_;
  }

  public static final int DISABLE_PREVIEW_FIELD_NUMBER = 9;
  private boolean disablePreview_;

  public boolean getDisablePreview() {
    return disablePreview_;
  }

  public static final int CUSTOM_EMOJI_PACK_ID_FIELD_NUMBER = 10;
  private int customEmojiPackId_;

  public int getCustomEmojiPackId() {
    return customEmojiPackId_;
  }

  public static final int CUSTOM_EMOJI_ID_FIELD_NUMBER = 11;
  private int customEmojiId_;

  public int getCustomEmojiId() {
    return customEmojiId_;
  }

  /**
   * Cached answer: -1 means not yet computed, 0 means false and 1 means true.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // No field is required, so the check always succeeds and is cached as true.
    memoizedIsInitialized = 1;
    return true;
  }

  /**
   * Writes fields in ascending field-number order and skips any field equal to its default, so the
   * parser simply restores that default. For offset 3, length 5 and type BOLD the output is the
   * six bytes 8, 3, 16, 5, 24, 7.
   */
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    if (offset_ != 0) {
      output.writeInt32(1, offset_);
    }
    if (length_ != 0) {
      output.writeInt32(2, length_);
    }
    if (type_ != Type.UNKNOWN.getNumber()) {
      output.writeEnum(3, type_);
    }
    if (mentionUserId_ != 0) {
      output.writeInt32(4, mentionUserId_);
    }
    // Emptiness is tested on the cached bytes, which also leaves hyperlink_ holding a ByteString
    // for the write below.
    if (!getHyperlinkBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 5, hyperlink_);
    }
    if (videoPosition_ != 0) {
      output.writeInt32(6, videoPosition_);
    }
    if (isAnonymous_ != false) {
      output.writeBool(7, isAnonymous_);
    }
    if (groupId_ != 0) {
      output.writeInt32(8, groupId_);
    }
    if (disablePreview_ != false) {
      output.writeBool(9, disablePreview_);
    }
    if (customEmojiPackId_ != 0) {
      output.writeInt32(10, customEmojiPackId_);
    }
    if (customEmojiId_ != 0) {
      output.writeInt32(11, customEmojiId_);
    }
    // Unknown fields are written last, after all known ones.
    unknownFields.writeTo(output);
  }

  /**
   * Must count exactly the bytes that writeTo emits, under the same skip-default conditions. The
   * result is cached in memoizedSize, where -1 means not yet computed.
   */
  @Override
  public int getSerializedSize() {
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    // A negative int32 is encoded as a ten-byte varint, so an offset of -1 on its own adds 11
    // bytes: one tag byte plus ten.
    if (offset_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(1, offset_);
    }
    if (length_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(2, length_);
    }
    if (type_ != Type.UNKNOWN.getNumber()) {
      size += CodedOutputStream
        .computeEnumSize(3, type_);
    }
    if (mentionUserId_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(4, mentionUserId_);
    }
    if (!getHyperlinkBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(5, hyperlink_);
    }
    if (videoPosition_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(6, videoPosition_);
    }
    if (isAnonymous_ != false) {
      size += CodedOutputStream
        .computeBoolSize(7, isAnonymous_);
    }
    if (groupId_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(8, groupId_);
    }
    if (disablePreview_ != false) {
      size += CodedOutputStream
        .computeBoolSize(9, disablePreview_);
    }
    if (customEmojiPackId_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(10, customEmojiPackId_);
    }
    if (customEmojiId_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(11, customEmojiId_);
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  /**
   * Compares field by field and treats type_ as a raw number, so two unrecognized types are equal
   * only when their numbers match. An object of another class is handed to the superclass
   * comparison.
   */
  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof TextEntity)) {
      return super.equals(obj);
    }
    TextEntity other = (TextEntity) obj;

    if (getOffset()
        != other.getOffset()) return false;
    if (getLength()
        != other.getLength()) return false;
    if (type_ != other.type_) return false;
    if (getMentionUserId()
        != other.getMentionUserId()) return false;
    if (!getHyperlink()
        .equals(other.getHyperlink())) return false;
    if (getVideoPosition()
        != other.getVideoPosition()) return false;
    if (getIsAnonymous()
        != other.getIsAnonymous()) return false;
    if (getGroupId()
        != other.getGroupId()) return false;
    if (getDisablePreview()
        != other.getDisablePreview()) return false;
    if (getCustomEmojiPackId()
        != other.getCustomEmojiPackId()) return false;
    if (getCustomEmojiId()
        != other.getCustomEmojiId()) return false;
    // Unknown fields count too, so two messages that differ only in unrecognized data are unequal.
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  /**
   * Mixes in the descriptor, then each field number followed by its value, using fixed
   * multipliers. The result is cached in memoizedHashCode, where 0 means not yet computed, so a
   * hash that happens to be 0 is recomputed on every call.
   */
  @Override
  public int hashCode() {
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + OFFSET_FIELD_NUMBER;
    hash = (53 * hash) + getOffset();
    hash = (37 * hash) + LENGTH_FIELD_NUMBER;
    hash = (53 * hash) + getLength();
    hash = (37 * hash) + TYPE_FIELD_NUMBER;
    hash = (53 * hash) + type_;
    hash = (37 * hash) + MENTION_USER_ID_FIELD_NUMBER;
    hash = (53 * hash) + getMentionUserId();
    hash = (37 * hash) + HYPERLINK_FIELD_NUMBER;
    // Hashing the decoded String keeps the hash the same whichever form hyperlink_ currently
    // holds, in step with equals.
    hash = (53 * hash) + getHyperlink().hashCode();
    hash = (37 * hash) + VIDEO_POSITION_FIELD_NUMBER;
    hash = (53 * hash) + getVideoPosition();
    hash = (37 * hash) + IS_ANONYMOUS_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashBoolean(
        getIsAnonymous());
    hash = (37 * hash) + GROUP_ID_FIELD_NUMBER;
    hash = (53 * hash) + getGroupId();
    hash = (37 * hash) + DISABLE_PREVIEW_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashBoolean(
        getDisablePreview());
    hash = (37 * hash) + CUSTOM_EMOJI_PACK_ID_FIELD_NUMBER;
    hash = (53 * hash) + getCustomEmojiPackId();
    hash = (37 * hash) + CUSTOM_EMOJI_ID_FIELD_NUMBER;
    hash = (53 * hash) + getCustomEmojiId();
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * The ByteBuffer, ByteString and byte-array overloads hand off to PARSER and report malformed
   * input as InvalidProtocolBufferException.
   */
  public static TextEntity parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static TextEntity parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static TextEntity parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static TextEntity parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static TextEntity parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static TextEntity parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  /**
   * The stream overloads go through parseWithIOException, which lets a plain I/O failure surface
   * as IOException rather than as a parse error.
   */
  public static TextEntity parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static TextEntity parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix and then exactly that many bytes, so several messages can be read
   * one after another from the same stream.
   */
  public static TextEntity parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static TextEntity parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static TextEntity parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static TextEntity parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  /**
   * Starts from the default instance, so the new builder holds every field at its default.
   */
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  /**
   * Copies only the prototype's non-default fields, following the rules of mergeFrom, onto a fresh
   * builder.
   */
  public static Builder newBuilder(TextEntity prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance needs no merge because a new Builder already holds all defaults.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // Creates a builder tied to a parent builder, which the library notifies through onChanged
    // when this one is edited.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Mutable counterpart with its own copy of every field. Each setter and clearer calls onChanged,
   * so a parent builder, if there is one, learns of the edit.
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      TextEntityOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return GroupProtoDescriptors.internal_static_im_content_TextEntity_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return GroupProtoDescriptors.internal_static_im_content_TextEntity_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              TextEntity.class, Builder.class);
    }
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (GeneratedMessageV3
              .alwaysUseFieldBuilders) {
      }
    }
    @Override
    public Builder clear() {
      // Resets every field to the same defaults that the message's no-argument constructor uses.
      super.clear();
      offset_ = 0;

      length_ = 0;

      type_ = 0;

      mentionUserId_ = 0;

      hyperlink_ = "";

      videoPosition_ = 0;

      isAnonymous_ = false;

      groupId_ = 0;

      disablePreview_ = false;

      customEmojiPackId_ = 0;

      customEmojiId_ = 0;

      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return GroupProtoDescriptors.internal_static_im_content_TextEntity_descriptor;
    }

    @Override
    public TextEntity getDefaultInstanceForType() {
      return TextEntity.getDefaultInstance();
    }

    @Override
    public TextEntity build() {
      // isInitialized is always true for this message, so build never throws and behaves like
      // buildPartial.
      TextEntity result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public TextEntity buildPartial() {
      // Copies each field value into a new message, passing hyperlink_ in whichever form it holds.
      // The builder stays usable after this call.
      TextEntity result = new TextEntity(this);
      result.offset_ = offset_;
      result.length_ = length_;
      result.type_ = type_;
      result.mentionUserId_ = mentionUserId_;
      result.hyperlink_ = hyperlink_;
      result.videoPosition_ = videoPosition_;
      result.isAnonymous_ = isAnonymous_;
      result.groupId_ = groupId_;
      result.disablePreview_ = disablePreview_;
      result.customEmojiPackId_ = customEmojiPackId_;
      result.customEmojiId_ = customEmojiId_;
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
      // Another TextEntity takes the typed field-by-field path; any other message type is merged
      // by the superclass through descriptors.
      if (other instanceof TextEntity) {
        return mergeFrom((TextEntity)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    /**
     * Only fields whose value in other differs from the default overwrite this builder, so a merge
     * can never reset a field to zero, false or empty. For example, merging an entity with offset
     * 0 and length 4 into a builder holding offset 2 and length 1 gives offset 2 and length 4.
     */
    public Builder mergeFrom(TextEntity other) {
      // The default instance has no non-default fields, so merging it returns at once; the check
      // is by identity.
      if (other == TextEntity.getDefaultInstance()) return this;
      if (other.getOffset() != 0) {
        setOffset(other.getOffset());
      }
      if (other.getLength() != 0) {
        setLength(other.getLength());
      }
      // Compared as a raw number, so an unrecognized type is copied too.
      if (other.type_ != 0) {
        setTypeValue(other.getTypeValue());
      }
      if (other.getMentionUserId() != 0) {
        setMentionUserId(other.getMentionUserId());
      }
      if (!other.getHyperlink().isEmpty()) {
        // Copies the stored object directly, String or ByteString, without converting it.
        hyperlink_ = other.hyperlink_;
        onChanged();
      }
      if (other.getVideoPosition() != 0) {
        setVideoPosition(other.getVideoPosition());
      }
      if (other.getIsAnonymous() != false) {
        setIsAnonymous(other.getIsAnonymous());
      }
      if (other.getGroupId() != 0) {
        setGroupId(other.getGroupId());
      }
      if (other.getDisablePreview() != false) {
        setDisablePreview(other.getDisablePreview());
      }
      if (other.getCustomEmojiPackId() != 0) {
        setCustomEmojiPackId(other.getCustomEmojiPackId());
      }
      if (other.getCustomEmojiId() != 0) {
        setCustomEmojiId(other.getCustomEmojiId());
      }
      // Unknown fields are merged into the builder's existing unknown fields, not swapped for
      // them.
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    /**
     * Parses into a separate message and then merges it. On a parse error, the finally block still
     * merges the partial message before the error is rethrown, so this builder keeps the fields
     * read before the failure.
     */
    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      TextEntity parsedMessage = null;
      try {
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (TextEntity) e.getUnfinishedMessage();
        // Rethrows the underlying IOException when the parse error wrapped one; otherwise the
        // parse error itself is thrown.
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }

    private int offset_ ;

    public int getOffset() {
      return offset_;
    }

    public Builder setOffset(int value) {

      offset_ = value;
      onChanged();
      return this;
    }

    public Builder clearOffset() {

      offset_ = 0;
      onChanged();
      return this;
    }

    private int length_ ;

    public int getLength() {
      return length_;
    }

    public Builder setLength(int value) {

      length_ = value;
      onChanged();
      return this;
    }

    public Builder clearLength() {

      length_ = 0;
      onChanged();
      return this;
    }

    /**
     * Raw enum number. setTypeValue accepts any int, including numbers that Type does not define.
     */
    private int type_ = 0;

    public int getTypeValue() {
      return type_;
    }

    public Builder setTypeValue(int value) {
      type_ = value;
      onChanged();
      return this;
    }

    public Type getType() {
      @SuppressWarnings("deprecation")
      Type result = Type.valueOf(type_);
      return result == null ? Type.UNRECOGNIZED : result;
    }

    /**
     * Rejects null. UNRECOGNIZED also fails, because its getNumber throws, so only defined kinds
     * can be set through this method.
     */
    public Builder setType(Type value) {
      if (value == null) {
        throw new NullPointerException();
      }

      type_ = value.getNumber();
      onChanged();
      return this;
    }

    public Builder clearType() {

      type_ = 0;
      onChanged();
      return this;
    }

    private int mentionUserId_ ;

    public int getMentionUserId() {
      return mentionUserId_;
    }

    public Builder setMentionUserId(int value) {

      mentionUserId_ = value;
      onChanged();
      return this;
    }

    public Builder clearMentionUserId() {

      mentionUserId_ = 0;
      onChanged();
      return this;
    }

    /**
     * Same String-or-ByteString storage and lazy conversion as in the message, starting as the
     * empty string.
     */
    private Object hyperlink_ = "";

    public String getHyperlink() {
      Object ref = hyperlink_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        hyperlink_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }

    public ByteString
        getHyperlinkBytes() {
      Object ref = hyperlink_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        hyperlink_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public Builder setHyperlink(
        String value) {
      if (value == null) {
        throw new NullPointerException();
      }

      hyperlink_ = value;
      onChanged();
      return this;
    }

    public Builder clearHyperlink() {

      // Takes the default instance's value, which is the empty string.
      hyperlink_ = getDefaultInstance().getHyperlink();
      onChanged();
      return this;
    }

    public Builder setHyperlinkBytes(
        ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      // Throws IllegalArgumentException when the bytes are not valid UTF-8, so the field always
      // stays decodable as text.
      AbstractMessageLite.checkByteStringIsUtf8(value);

      hyperlink_ = value;
      onChanged();
      return this;
    }

    private int videoPosition_ ;

    public int getVideoPosition() {
      return videoPosition_;
    }

    public Builder setVideoPosition(int value) {

      videoPosition_ = value;
      onChanged();
      return this;
    }

    public Builder clearVideoPosition() {

      videoPosition_ = 0;
      onChanged();
      return this;
    }

    private boolean isAnonymous_ ;

    public boolean getIsAnonymous() {
      return isAnonymous_;
    }

    public Builder setIsAnonymous(boolean value) {

      isAnonymous_ = value;
      onChanged();
      return this;
    }

    public Builder clearIsAnonymous() {

      isAnonymous_ = false;
      onChanged();
      return this;
    }

    private int groupId_ ;

    public int getGroupId() {
      return groupId_;
    }

    public Builder setGroupId(int value) {

      groupId_ = value;
      onChanged();
      return this;
    }

    public Builder clearGroupId() {

      groupId_ = 0;
      onChanged();
      return this;
    }

    private boolean disablePreview_ ;

    public boolean getDisablePreview() {
      return disablePreview_;
    }

    public Builder setDisablePreview(boolean value) {

      disablePreview_ = value;
      onChanged();
      return this;
    }

    public Builder clearDisablePreview() {

      disablePreview_ = false;
      onChanged();
      return this;
    }

    private int customEmojiPackId_ ;

    public int getCustomEmojiPackId() {
      return customEmojiPackId_;
    }

    public Builder setCustomEmojiPackId(int value) {

      customEmojiPackId_ = value;
      onChanged();
      return this;
    }

    public Builder clearCustomEmojiPackId() {

      customEmojiPackId_ = 0;
      onChanged();
      return this;
    }

    private int customEmojiId_ ;

    public int getCustomEmojiId() {
      return customEmojiId_;
    }

    public Builder setCustomEmojiId(int value) {

      customEmojiId_ = value;
      onChanged();
      return this;
    }

    public Builder clearCustomEmojiId() {

      customEmojiId_ = 0;
      onChanged();
      return this;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Routes through the proto3 variant of the superclass setter.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }
  }

  /**
   * Shared all-defaults instance. getDefaultInstance and newBuilder start from it, and mergeFrom
   * compares against it by identity.
   */
  private static final TextEntity DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new TextEntity();
  }

  public static TextEntity getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Single parser whose parsePartialFrom runs the stream constructor. Every parseFrom and
   * parseDelimitedFrom overload, and Builder.mergeFrom, parse through it.
   */
  private static final Parser<TextEntity>
      PARSER = new AbstractParser<TextEntity>() {
    @Override
    public TextEntity parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return new TextEntity(input, extensionRegistry);
    }
  };

  public static Parser<TextEntity> parser() {
    return PARSER;
  }

  @Override
  public Parser<TextEntity> getParserForType() {
    return PARSER;
  }

  @Override
  public TextEntity getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
